/*
 * Runs the lock page. onCreate reads the token and terminal id from MMKV, blocks the back key, and
 * loads the bundled page with the bridge exposed as slClient. It then wires the three ways out,
 * which are shown only for type 1. The manager-password route ends on a PsdUnlockEvent from the
 * bus and the urgent route ends on a server reply. Both call unlock() with minutes looked up in
 * this terminal's LockConfigEntity, then finish(). getStartTime and getEndTime bracket the time
 * spent on the page.
 */
package com.melnonex.smarklocking.ui.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentActivity;

import com.core.network.BaseObserver;
import com.core.network.RetrofitClient;
import com.core.utils.TimeUtils;
import com.hjq.toast.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.melnonex.smarklocking.APP;
import com.melnonex.smarklocking.R;
import com.melnonex.smarklocking.bean.request.ReqUrgentUnlock;
import com.melnonex.smarklocking.db.LockConfigEntity;
import com.melnonex.smarklocking.rxbus.event.ForgetManagerPsdEvent;
import com.melnonex.smarklocking.rxbus.event.PsdUnlockEvent;
import com.melnonex.smarklocking.ui.mine.ForgetManagerPsdActivity;
import com.melnonex.smarklocking.ui.widget.PasswordConfirmDialog;
import com.melnonex.smarklocking.ui.widget.WhiteListPicker;
import com.melnonex.smarklocking.utils.OSUtils;
import com.melnonex.smartlocking.greendao.LockConfigEntityDao;
import com.tencent.mmkv.MMKV;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import app.answer.AnswerWebBridge;
import app.network.api.ApiService;
import app.rxbus.RxBus;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * The lock page: the answer page (assets/dist) in an X5 WebView with AnswerWebBridge, plus the
 * ways out that do not need answers: a white-listed app, the manager password, an urgent unlock.
 * An unlock stores KEY_LOCK_TIME (minutes), KEY_LOCK_TIME_START (ms) and KEY_LOCK_TYPE
 * (1 answers, 2 manager password, 3 urgent), which the guard services read.
 */
public final class AnswerActivity extends FragmentActivity {

    /**
     * One shared instance, so callers reach start() as AnswerActivity.Companion.start(...).
     */
    public static final Companion Companion = new Companion();

    public static final class Companion {

        /** type 1 is the lock; recordId is handed to the bridge for the record view. */
        public final void start(Context context, int type, String recordId) {
            Intent intent = new Intent(context, AnswerActivity.class);
            intent.putExtra("PARAM_TYPE", type);
            intent.putExtra("PARAM_ID", recordId);
            // FLAG_ACTIVITY_NEW_TASK lets start() be called with a non-Activity Context, such as a
            // service's; without the flag startActivity would throw there.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private final CompositeDisposable disposables = new CompositeDisposable();
    private WebView webView;
    private long startTime;
    private String token;
    private String terminalId;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer);
        // Taken on each creation, so a recreated activity restarts the clock.
        startTime = System.currentTimeMillis();
        // A missing extra defaults to 1, the lock.
        int type = getIntent().getIntExtra("PARAM_TYPE", 1);
        String recordId = getIntent().getStringExtra("PARAM_ID");
        // Either value may be null when nothing is stored yet; lockConfig() matches a null
        // terminal id as an empty string.
        token = APP.Companion.getApp().getMmkv().decodeString("TOKEN");
        terminalId = APP.Companion.getApp().getMmkv().decodeString("TERMINAL_ID");

        // The lock page is left by unlocking, not by the back key.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            // An enabled callback with an empty body consumes the press, so the dispatcher never
            // falls back to finishing the activity.
            @Override
            public void handleOnBackPressed() {
            }
        });

        webView = findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps navigation inside this WebView instead of handing links to
        // an outside browser.
        webView.setWebViewClient(new WebViewClient());
        // Registered before loadUrl, so the slClient object already exists when the page's scripts
        // first run.
        webView.addJavascriptInterface(new AnswerWebBridge(this, webView, token,
                OSUtils.INSTANCE.getAndroidId(), terminalId, recordId, type), "slClient");
        // The type also goes into the hash route's query, so the page learns its mode from the URL
        // while the bridge holds the same value.
        webView.loadUrl("file:///android_asset/dist/index.html#/answer?type=" + type);

        // Only the lock (type 1) shows the escape routes; any other type shows the page alone.
        findViewById(R.id.lockBar).setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        findViewById(R.id.tvWhiteList).setOnClickListener(v -> new XPopup.Builder(this)
                .asCustom(new WhiteListPicker(this, getString(R.string.answer_white_list), terminalId, false, null))
                .show());
        // On this page, it is a PsdUnlockEvent, handled below, that unlocks and closes the lock
        // page.
        findViewById(R.id.tvPsdUnlock).setOnClickListener(v -> new XPopup.Builder(this)
                .asCustom(new PasswordConfirmDialog(this, OSUtils.INSTANCE.getAndroidId(), token, 4))
                .show());
        findViewById(R.id.tvUrgentUnlock).setOnClickListener(v -> urgentUnlock());

        // Subscriptions are collected in disposables so onDestroy can cut them; otherwise a late
        // event would call finish() on a destroyed activity and keep it referenced. Results are
        // delivered on the main thread before MMKV and finish() are touched.
        disposables.add(RxBus.getInstance().toObservable(PsdUnlockEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    LockConfigEntity config = lockConfig();
                    // A missing config row or a null useTime gives null, which unlock() stores as
                    // 0 minutes; a useTime of 30 stores 30.
                    unlock(2, config == null || config.getUseTime() == null ? null
                            : Integer.valueOf(config.getUseTime()));
                    finish();
                }));
        // Opens the reset screen on top of the lock page, which stays underneath.
        disposables.add(RxBus.getInstance().toObservable(ForgetManagerPsdEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> ForgetManagerPsdActivity.launcher.start(this, true)));
    }

    @Override
    protected void onDestroy() {
        // Disposed before the WebView is torn down, so no bus handler runs against a destroyed
        // page.
        disposables.dispose();
        if (webView != null) {
            // The null check covers a second call, and nulling drops the reference to the
            // destroyed view.
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    public final long getStartTime() {
        return startTime;
    }

    /** The page's answers end when they are handed in, which is when this is read. */
    public final long getEndTime() {
        return System.currentTimeMillis();
    }

    /** Leaves the phone unlocked for the given minutes from now. */
    public final void unlock(int lockType, Integer minutes) {
        MMKV mmkv = APP.Companion.getApp().getMmkv();
        mmkv.encode("KEY_LOCK_TIME", minutes == null ? 0 : minutes);
        mmkv.encode("KEY_LOCK_TIME_START", System.currentTimeMillis());
        mmkv.encode("KEY_LOCK_TYPE", lockType);
    }

    private LockConfigEntity lockConfig() {
        // Looks up this terminal's config row. unique() returns null when no row matches and
        // throws when more than one does.
        return APP.Companion.getDaoSession().getLockConfigEntityDao().queryBuilder()
                .where(LockConfigEntityDao.Properties.TerminalId.eq(terminalId != null ? terminalId : ""))
                .build().unique();
    }

    /** The server counts urgent unlocks against the day's limit; each lasts the urgent time. */
    private void urgentUnlock() {
        ReqUrgentUnlock req = new ReqUrgentUnlock();
        // The request carries the current device time, formatted with TimeUtils' year-to-second
        // pattern.
        req.setStartTime(TimeUtils.INSTANCE.getCurrentDate(TimeUtils.INSTANCE.getFORMAT_YMDHMS()));
        req.setStatus(1);
        // The request runs on the io scheduler and reports on the main thread, so onSuccess may
        // touch MMKV, the DAO and finish().
        RetrofitClient.Companion.getInstance().create(ApiService.class)
                .urgentUnlock(OSUtils.INSTANCE.getAndroidId(), token, req)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>() {
                    @Override
                    public void onSuccess(Object model) {
                        // The length comes from the local config, not from the server reply; a
                        // missing row stores 0 minutes.
                        LockConfigEntity config = lockConfig();
                        unlock(3, config == null ? null : config.getUrgentTime());
                        finish();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        super.onFailure(code, msg);
                        // After BaseObserver's own handling, the server's message is shown and the
                        // lock page stays open.
                        ToastUtils.show(msg);
                    }
                });
    }
}
