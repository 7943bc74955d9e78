/*
 * Shows the permissions the current user holds for one terminal, whose id arrives as the
 * PARAM_TERMINAL_ID extra that Launcher.launch sets. onCreate prepares the status bar and layout,
 * then initView wires the back button, builds the adapter with animation and an empty-state
 * layout, and attaches it to the RecyclerView. initView then calls loadPermissions, which shows a
 * loading indicator and fetches the list on the io scheduler. The result is delivered on the main
 * thread: success fills the adapter and failure shows a toast, and both paths dismiss the
 * indicator.
 */
package com.melnonex.smarklocking.ui.permission;

import io.reactivex.rxjava3.schedulers.Schedulers;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.core.network.BaseObserver;
import com.core.network.RetrofitClient;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import com.core.utils.StatusBarUtil;
import com.melnonex.smarklocking.R;
import com.melnonex.smarklocking.bean.response.RespPermissionList;

import app.ui.styleables.ViewIds;
import app.network.api.ApiService;
import app.network.api.ApiServiceDefaults;
import app.ui.BaseActivity;
import app.adapter.PermissionListAdapter;

import com.hjq.toast.ToastUtils;
import java.util.List;

/**
 * 获取当前用户关于当前锁的权限
 */
public final class PermissionListActivity extends BaseActivity {
    /**
     * Created in initView before loadPermissions runs, so the success callback normally finds it;
     * the null check there only skips the list update.
     */
    public PermissionListAdapter adapter;
    public final void loadPermissions(){
        showLoading();
        // A new ApiService proxy is created from the shared RetrofitClient on every call; the
        // terminal id passed below is null when there is no intent or no extra.
        final ApiService api = RetrofitClient.Companion.getInstance().create(ApiService.class);
        // 3：前两个参数取默认值
        ApiServiceDefaults
                .getTerminalPermission$default(
                        api,
                        null,
                        null,
                        getIntent()==null? null : getIntent().getStringExtra("PARAM_TERMINAL_ID"),
                        3,
                        null
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new BaseObserver<List<RespPermissionList>>() {
                            @Override
                            public void onSuccess(List<RespPermissionList> permissions) {
                                // The indicator is dismissed before the list is applied, so it
                                // goes away even when the adapter is null.
                                dismissLoading();
                                if(adapter !=null){
                                    adapter.setList(permissions);
                                }
                            }
                            @Override
                            public void onFailure(int code, String message) {
                                // BaseObserver's own failure handling runs first; String.valueOf
                                // turns a null message into the text "null" instead of throwing.
                                super.onFailure(code, message);
                                dismissLoading();
                                ToastUtils.show(String.valueOf(message));
                            }
                        }
                );
    }


    private void onBackClick(View view) {
        finish();
    }

    public final void initView(){
        ImageView backButton = findViewById(ViewIds.ivBack);
        if(null != backButton){
            backButton.setOnClickListener(this::onBackClick);
        }
        adapter = new PermissionListAdapter();
        // The adapter was constructed on the line above, so this and the next null check always
        // pass.
        if(adapter !=null){
            adapter.setAnimationEnable(true);

        }
        if(adapter !=null){
            adapter.setEmptyView(R.layout.empty_view);
        }
        final RecyclerView recyclerView = findViewById(ViewIds.recyclerView);
        if(null != recyclerView){
            recyclerView.setAdapter(adapter);
        }
        // Loading starts only after the adapter is attached, so the result always has a list to
        // fill.
        loadPermissions();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        StatusBarUtil.setLightMode(this);
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.mine_common_bg),0);
        setContentView(R.layout.activity_permission_list);
        initView();
    }

    public static final Launcher launcher = new Launcher();

    public static final class Launcher {

        public Launcher(){}

        public final void launch(final Context context,String terminalId) {
            final Intent intent = new Intent(context, PermissionListActivity.class);
            intent.putExtra("PARAM_TERMINAL_ID",terminalId);
            // The intent is built and the extra stored even when terminalId is null; a null
            // context only skips the start.
            if(null != context) {
                context.startActivity(intent);
            }

        }

    }

}
