/*
 * Lists the user's terminals in a swipe-to-refresh RecyclerView and lets each row be unbound or
 * opened for permissions. loadTerminals fetches page `page` with 100 rows per page, using the
 * Android ID and stored token, and replaces the adapter's rows. A confirmed delete calls
 * unbindTerminal, which sets page back to 1 and reloads on success. The adapter, the last delete
 * dialog and the page number are fields shared by these callbacks.
 */
package com.melnonex.smarklocking.ui.mine;

import io.reactivex.rxjava3.schedulers.Schedulers;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.core.network.BaseObserver;
import com.core.network.RetrofitClient;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import com.core.utils.SharedPreferencesUtil;
import com.core.utils.StatusBarUtil;
import com.melnonex.smarklocking.R;
import com.melnonex.smarklocking.bean.response.UserTerminalsContentResp;
import com.melnonex.smarklocking.bean.response.UserTerminalsResp;
import com.melnonex.smarklocking.ui.permission.PermissionListActivity;
import com.melnonex.smarklocking.utils.OSUtils;

import com.hjq.toast.ToastUtils;
import com.mylhyl.circledialog.BaseCircleDialog;
import com.mylhyl.circledialog.CircleDialog;
import app.adapter.UserTerminalAdapter;
import app.network.api.ApiService;
import app.ui.styleables.ViewIds;

import java.util.Collection;
import java.util.List;

public final class TerminalListActivity extends androidx.fragment.app.FragmentActivity {
    public static final Launcher launcher = new Launcher();

    public static final class Launcher {
        public final void start(Context ctx) {
            if (ctx != null) {
                ctx.startActivity(new Intent(ctx, TerminalListActivity.class));
            }
        }
    }

    /**
     * Created in initViews; loadTerminals and the row listener read it through null checks.
     */
    public UserTerminalAdapter adapter;
    public BaseCircleDialog deleteDialog;
    /**
     * Page number sent with every list request; it starts at 1, and a successful unbind sets it
     * back to 1.
     */
    public int page = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terminal_list);
        StatusBarUtil.setTranslucentForImageViewInFragment(this, 0, null);
        StatusBarUtil.setLightMode(this);
        initViews();
    }

    public final void initViews() {
        ImageView back = findViewById(ViewIds.ivBack);
        if (back != null) {
            back.setOnClickListener(v -> finish());
        }
        TextView bindDevice = findViewById(ViewIds.tvBindDevice);
        if (bindDevice != null) {
            bindDevice.setOnClickListener(v -> BindDeviceDetailActivity.launcher.start(this, null));
        }
        RecyclerView terminals = findViewById(ViewIds.rvTerminals);
        if (terminals != null) {
            // The RecyclerView is looked up again below to attach the adapter; both lookups return
            // the same view.
            terminals.setLayoutManager(new LinearLayoutManager(TerminalListActivity.this));
        }
        adapter = new UserTerminalAdapter(R.layout.item_terminal_list);
        RecyclerView terminalsView = findViewById(ViewIds.rvTerminals);
        if (terminalsView != null) {
            terminalsView.setAdapter(adapter);
        }
        if (adapter != null) {
            // Only clicks on these two child ids reach the child-click listener below.
            adapter.addChildClickViewIds(R.id.tvVIP, R.id.ivDelete);
        }
        if (adapter != null) {
            adapter.setOnItemChildClickListener((baseAdapter, v, position) -> {
                List data = adapter != null ? adapter.getData() : null;
                // The row is read from the adapter data at the clicked position, and a null
                // adapter or data gives a null item.
                UserTerminalsContentResp item = data != null ? (UserTerminalsContentResp) data.get(position) : null;
                int id = v.getId();
                if (id == R.id.ivDelete) {
                    // With a null item the message shows the text "null" in place of the model,
                    // and the positive action unbinds with a null id.
                    deleteDialog = new CircleDialog.Builder().setTitle("提示")
                            .setText("确认删除终端：" + (item == null ? null : item.getDeviceModel()) + "？")
                            .setPositive("确定", view -> {
                                unbindTerminal(item == null ? null : item.getId());
                                // The positive handler returns true to the dialog library after
                                // starting the unbind request.
                                return true;
                            }).setNegative("取消", null).show(getSupportFragmentManager());
                } else if (id == R.id.tvVIP) {
                    // Opens the permission list for the tapped terminal's id, or null when no item
                    // was found.
                    PermissionListActivity.launcher.launch(TerminalListActivity.this, item != null ? item.getId() : null);
                }
            });
        }
        SwipeRefreshLayout refreshLayout = findViewById(ViewIds.swipeRefresh);
        if (refreshLayout != null) {
            // A pull-to-refresh reloads the current page; the spinner stops in both result
            // callbacks.
            refreshLayout.setOnRefreshListener(() -> loadTerminals());
        }
        // First load when the screen opens.
        loadTerminals();
    }

    public final void unbindTerminal(String id) {
        RetrofitClient.Companion
                .getInstance()
                .create(ApiService.class)
                .unbindTerminal(OSUtils.INSTANCE.getAndroidId(),
                        SharedPreferencesUtil.INSTANCE.getString(this, "SLS", "TOKEN", null), id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>() {
                    @Override
                    public void onSuccess(Object t) {
                        ToastUtils.show("解绑成功");
                        // Resets the page to 1 so the reload starts from the first page after a
                        // row is removed.
                        page = 1;
                        loadTerminals();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        super.onFailure(code, msg);
                        // String.valueOf turns a null message into the text "null" instead of
                        // failing.
                        ToastUtils.show(String.valueOf(msg));
                    }
                });
    }

    public final void loadTerminals() {
        RetrofitClient.Companion.getInstance()
                .create(ApiService.class)
                .getUserTerminals(OSUtils.INSTANCE.getAndroidId(),
                        SharedPreferencesUtil.INSTANCE.getString(this, "SLS", "TOKEN", ""), page, 100)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<UserTerminalsResp>() {
                    @Override
                    public void onSuccess(UserTerminalsResp t) {
                        // The spinner is stopped before the result is checked, so an early return
                        // still stops it.
                        SwipeRefreshLayout layout = TerminalListActivity.this.findViewById(ViewIds.swipeRefresh);
                        if (layout != null) {
                            layout.setRefreshing(false);
                        }
                        Collection<?> content = t == null ? null : t.getContent();
                        // A null result returns early and leaves the rows already in the adapter as
                        // they are; an empty one empties the list.
                        if (content == null) {
                            return;
                        }
                        if (adapter != null) {
                            // setList replaces every row in the adapter.
                            adapter.setList(t.getContent());
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // A failure only stops the spinner and keeps the rows already shown.
                        super.onFailure(code, msg);
                        SwipeRefreshLayout layout = TerminalListActivity.this.findViewById(ViewIds.swipeRefresh);
                        if (layout != null) {
                            layout.setRefreshing(false);
                        }
                    }
                });
    }
}
