/*
 * A bottom popup that loads a terminal's software list from the server and works in one of two
 * modes. In white-list mode the user ticks entries and submits them as the terminal's white list.
 * In the other mode the user taps an entry to open that app. onCreate wires the title, adapter and
 * buttons, then calls loadSoftList, which fills the adapter on success or closes the popup on
 * failure. A row tap goes through submitUnlockRecord, which reports the unlock and then, whatever
 * the outcome, calls launchPackage to start the app, store its package name and close the popup;
 * network calls run on the io scheduler and deliver results on the main thread.
 */
package com.melnonex.smarklocking.ui.widget;

import io.reactivex.rxjava3.schedulers.Schedulers;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.styleables.ViewIds;
import app.network.api.SoftListApi;
import app.network.api.SoftListApiDefaults;
import app.adapter.SoftListAdapter;

import com.core.network.BaseObserver;
import com.core.network.RetrofitClient;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import com.core.utils.LogUtils;
import com.core.utils.TimeUtils;
import com.lxj.xpopup.core.BottomPopupView;
import com.melnonex.smarklocking.APP;
import com.melnonex.smarklocking.R;
import com.melnonex.smarklocking.bean.request.ReqWhiteListUpdate;
import com.melnonex.smarklocking.bean.request.ReqWhiteUnlockRecord;
import com.melnonex.smarklocking.bean.request.RespSoftList;
import com.melnonex.smarklocking.ui.web.AnswerActivity;
import com.melnonex.smarklocking.utils.OSUtils;

import com.hjq.toast.ToastUtils;
import java.util.List;

public final class WhiteListPicker extends BottomPopupView {
    /**
     * Kept apart from the view so launchPackage can reach the package manager, start activities
     * and finish the host when it is an AnswerActivity.
     */
    public final Context context;
    public final String title;
    public final String terminalId;
    public final boolean isWhiteListMode;
    /**
     * Receives true only after a white-list update succeeds, and false on cancel; other exits
     * close the popup without calling it.
     */
    public final ResultListener listener;
    /**
     * Created in onCreate, so it is null until the popup is first shown, which is why the handlers
     * and loadSoftList check it.
     */
    public SoftListAdapter adapter;

    public interface ResultListener {
        void onResult(boolean success);
    }

    public WhiteListPicker(@NonNull Context context,
                           String title,
                           String terminalId,
                           boolean isWhiteListMode,
                           ResultListener listener) {
        super(context);
        this.context = context;
        this.title = title;
        this.terminalId = terminalId;
        this.isWhiteListMode = isWhiteListMode;
        this.listener = listener;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.widget_white_list;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        TextView tvTitle = findViewById(ViewIds.tvTitle);
        if (tvTitle != null) {
            tvTitle.setText(title);
        }

        adapter = new SoftListAdapter(isWhiteListMode);
        RecyclerView rvList = findViewById(ViewIds.rvList);
        if (rvList != null) {
            rvList.setAdapter(adapter);
        }
        if (adapter != null) {
            adapter.addChildClickViewIds(R.id.checkBox);
            // Row taps act only outside white-list mode; a missing row or null identity is
            // ignored. For example, tapping position 2 reports and launches the identity of the
            // third row.
            adapter.setOnItemClickListener((adapter1, view, position) -> {
                if (!isWhiteListMode) {
                    List<RespSoftList> data = adapter != null ? adapter.getData() : null;
                    RespSoftList listEntity = data != null ? data.get(position) : null;
                    if (listEntity != null && listEntity.getIdentity() != null) {
                        submitUnlockRecord(listEntity.getIdentity());
                    }
                }
            });
            adapter.setOnItemChildClickListener((adapter1, view, position) -> {
                if (view.getId() == R.id.checkBox) {
                    RespSoftList listEntity;
                    // The box's state after the click decides the flag: checked stores release 1
                    // and unchecked stores 0. The row is then redrawn from that stored flag.
                    if (((CheckBox) view).isChecked()) {
                        listEntity = adapter != null && adapter.getData() != null ? adapter.getData().get(position) : null;
                        if (listEntity != null) {
                            listEntity.setRelease(1);
                        }
                    } else {
                        listEntity = adapter != null && adapter.getData() != null ? adapter.getData().get(position) : null;
                        if (listEntity != null) {
                            listEntity.setRelease(0);
                        }
                    }
                    if (adapter != null) adapter.notifyItemChanged(position);
                }
            }
            );
        }

        TextView btnCancel = findViewById(ViewIds.btnCancel);
        if (btnCancel != null) {
            // Cancel reports false before dismissing.
            btnCancel.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onResult(false);
                }
                dismiss();
            });
        }

        TextView btnSubmit = findViewById(ViewIds.btnSubmit);
        if (btnSubmit != null) {
            btnSubmit.setOnClickListener(v -> {
                // Outside white-list mode, submit only closes the popup and the listener is not
                // called.
                if (!isWhiteListMode) {
                    dismiss();
                } else {
                    ReqWhiteListUpdate reqWhiteListUpdate = new ReqWhiteListUpdate();
                    reqWhiteListUpdate.setTerminalId(terminalId);
                    List<RespSoftList> datas = adapter != null ? adapter.getData() : null;
                    if (datas != null) {
                        for (RespSoftList bean : datas) {
                            // Only rows whose release is exactly 1 are sent, and a null release
                            // counts as unticked. With rows flagged 1, null and 0, only the first
                            // identity goes into the request.
                            if (bean.getRelease() != null && bean.getRelease() == 1) {
                                reqWhiteListUpdate.getIdentity().add(bean.getIdentity());
                            }
                        }
                    }
                    // mask 3: the first two parameters take their default values
                    SoftListApiDefaults.updateWhiteList$default(
                                    RetrofitClient.Companion.getInstance().create(SoftListApi.class),
                                    null, null, reqWhiteListUpdate, 3, null)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new BaseObserver<Object>() {
                                @Override
                                public void onSuccess(@Nullable Object response) {
                                    ToastUtils.show("设置白名单成功");
                                    if (listener != null) {
                                        listener.onResult(true);
                                    }
                                    dismiss();
                                }

                                @Override
                                public void onFailure(int code, @Nullable String message) {
                                    super.onFailure(code, message);
                                    ToastUtils.show(message);
                                }
                            });
                }
            });
        }

        // Called after the adapter exists so the response has an adapter to fill.
        loadSoftList();
    }

    /**
     * Fetches this terminal's software list; the mode is sent as 0 in white-list mode and 1
     * otherwise.
     */
    public final void loadSoftList() {
        // mask 3: the first two parameters take their default values
        SoftListApiDefaults.getSoftList$default(
                        RetrofitClient.Companion.getInstance().create(SoftListApi.class),
                        null,
                        null,
                        terminalId,
                        isWhiteListMode ? 0 : 1,
                        3,
                        null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<RespSoftList>>() {
                    @Override
                    public void onSuccess(@Nullable List<RespSoftList> response) {
                        RecyclerView rv = findViewById(ViewIds.rvList);
                        if (rv != null) {
                            rv.setVisibility(View.VISIBLE);
                        }
                        ProgressBar progressBar = findViewById(ViewIds.pbLoading);
                        progressBar.setVisibility(View.GONE);
                        if (adapter != null) {
                            adapter.setList(response);
                        }
                    }

                    @Override
                    public void onFailure(int code, @Nullable String message) {
                        super.onFailure(code, message);
                        ToastUtils.show("获取软件列表信息失败，请重试！");
                        dismiss();
                    }
                });
    }

    /**
     * Reports that the app with this identity is being unlocked, sending the terminal id, the
     * device's Android ID and the current time in TimeUtils' FORMAT_YMDHMS format.
     */
    public final void submitUnlockRecord(String packageName) {
        ReqWhiteUnlockRecord reqWhiteUnlockRecord =
                new ReqWhiteUnlockRecord(
                        packageName,
                        TimeUtils.INSTANCE.getCurrentDate(TimeUtils.INSTANCE.getFORMAT_YMDHMS())
                );
        RetrofitClient.Companion.getInstance().create(SoftListApi.class)
                .reportUnlockRecord(terminalId, OSUtils.INSTANCE.getAndroidId(), reqWhiteUnlockRecord)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>() {
                    @Override
                    public void onSuccess(@Nullable Object response) {
                        // Success and failure both launch the app, so a failed report never blocks
                        // opening it.
                        launchPackage(packageName);
                    }

                    @Override
                    public void onFailure(int code, @Nullable String message) {
                        launchPackage(packageName);
                    }
                });
    }

    public final void launchPackage(String packageName) {
        // Any exception from the lookup or the start is logged and swallowed. Because the later
        // steps come after startActivity, the package name is then not stored and the popup stays
        // open.
        try {
            Intent packageIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            context.startActivity(packageIntent);
            APP.companion.getApp().getMmkv().encode("KEY_WHITE_PACKAGE_NAME", packageName);
            dismiss();
            if (context instanceof AnswerActivity) {
                ((AnswerActivity) context).finish();
            }
        } catch (Exception e) {
            LogUtils.INSTANCE.e("WhiteListPicker", String.valueOf(e.getMessage()));
        }
    }

    public final boolean isWhiteListMode() {
        return isWhiteListMode;
    }

    public final ResultListener getListener() {
        return listener;
    }

    public final Context getMContext() {
        return context;
    }

    public final String getTerminalId() {
        return terminalId;
    }

    public final String getTitle() {
        return title;
    }
}
