/*
 * Lets the user open a device binding: tapping confirm sends the stored terminal ID and token to
 * the server to create a login code. On success it shows a toast, opens BindDeviceDetailActivity
 * with the returned code and finishes; on failure it shows the server message in a toast. The
 * terminal list link opens TerminalListActivity, and Companion.start launches this screen from a
 * non-null Context.
 */
package com.melnonex.smarklocking.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.network.BaseObserver;
import com.core.network.RetrofitClient;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import com.core.utils.SharedPreferencesUtil;
import com.core.utils.StatusBarUtil;
import com.melnonex.smarklocking.R;
import com.melnonex.smarklocking.bean.request.ReqLoginCode;
import com.melnonex.smarklocking.bean.response.RespLoginCode;
import com.melnonex.smarklocking.utils.OSUtils;

import com.hjq.toast.ToastUtils;
import app.ui.styleables.ViewIds;
import app.network.api.ApiService;
import app.ui.BaseActivity;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * 绑定设备
 */
public final class BindDeviceActivity extends BaseActivity {
    /**
     * Static holder whose start method launches this screen.
     */
    public static final BindDeviceActivity.Companion Companion = new BindDeviceActivity.Companion();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_bind_device);
        StatusBarUtil.setTranslucentForImageViewInFragment(this, 0, (View)null);
        StatusBarUtil.setLightMode(this);
        ImageView ivBack = (ImageView)this.findViewById(ViewIds.ivBack);
        if (ivBack != null) {
            ivBack.setOnClickListener((v) -> {
                BindDeviceActivity.onBackClick(this, v);
            });
        }

        TextView tvTerminalList = (TextView)this.findViewById(ViewIds.tvTerminalList);
        if (tvTerminalList != null) {
            tvTerminalList.setOnClickListener((v) -> {
                BindDeviceActivity.onTerminalListClick(this, v);
            });
        }

        TextView tvConfirm = (TextView)this.findViewById(ViewIds.tvConfirm);
        if (tvConfirm != null) {
            tvConfirm.setOnClickListener((v) -> {
                BindDeviceActivity.bindDevice(this, v);
            });
        }

    }
    
    public static final void onBackClick(BindDeviceActivity activity, View view) {
        activity.finish();
    }
    
    public static final void onTerminalListClick(BindDeviceActivity activity, View view) {
        TerminalListActivity.launcher.start(activity);
    }
    
    /**
     * The terminal ID and token come from the SLS preferences file, and both default to an empty
     * string when unset. A null ID is also turned into an empty string before the request is
     * built.
     */
    public static final void bindDevice(BindDeviceActivity activity, View view) {
        SharedPreferencesUtil util = SharedPreferencesUtil.INSTANCE;
        String terminalId = util.getString(activity, "SLS", "TERMINAL_ID", "");
        if (terminalId == null) {
            terminalId = "";
        }
		String token = util.getString(activity, "SLS", "TOKEN", "");
        // The request runs on the IO scheduler, and results arrive on the main thread, where the
        // toast and the activity start happen.
        RetrofitClient.Companion.getInstance()
			.create(ApiService.class)
			.createLoginCode(OSUtils.INSTANCE.getAndroidId(), token, new ReqLoginCode(terminalId, null)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<RespLoginCode>() {
                @Override
                public void onSuccess(RespLoginCode response) {
                    ToastUtils.show("开通成功");
                    // A null response passes a null login code to the detail screen.
                    BindDeviceDetailActivity.launcher.start(activity, response != null ? response.getLoginCode() : null);
                    // Finishing here removes this screen from the back stack after a successful
                    // binding, so back does not return to it.
                    activity.finish();
                }

                @Override
                public void onFailure(int code, String msg) {
                    // The base observer's handling runs first, and then the server message is
                    // shown after the failure prefix.
                    super.onFailure(code, msg);
                  	ToastUtils.show("开通失败：" + msg);
                }
            });
    }
    
    public static final class Companion {
        public Companion() {
        }

        public final void start(Context context) {
            // A null context is ignored.
            if (context != null) {
                context.startActivity(new Intent(context, BindDeviceActivity.class));
            }
        }
    }
}
