/*
 * Runs as a sticky foreground service that keeps the phone's lock state in step with a server and
 * the app's local stores. On each start command it binds a companion GuardService and schedules a
 * task under SERVICE_ID_CORE that reads the unlock window from MMKV. When that window has run out,
 * init reloads token and terminal and fires network refreshes that rewrite the greenDAO tables for
 * lock config, lock times, today's periods and the white list, then runs the lock check. The check
 * reads those tables on an io thread and, on the main thread, opens AnswerActivity when the phone
 * should be locked. Request subscriptions go into a shared CompositeDisposable that onDestroy
 * disposes.
 */
package com.melnonex.smarklocking.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;

import com.core.network.BaseObserver;
import com.core.network.RetrofitClient;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import com.core.utils.LogUtils;
import com.core.utils.TimeUtils;
import com.melnonex.smarklocking.APP;
import com.melnonex.smarklocking.bean.request.ReqUpdateAppList;
import com.melnonex.smarklocking.bean.request.ReqUploadAppList;
import com.melnonex.smarklocking.bean.request.RespSoftList;
import com.melnonex.smarklocking.bean.response.LockConfigResp;
import com.melnonex.smarklocking.bean.response.LockTimeResp;
import com.melnonex.smarklocking.bean.response.RespBiometric;
import com.melnonex.smarklocking.bean.response.TodayPeriodConfigResp;
import com.melnonex.smarklocking.bean.response.UserTerminalsContentResp;
import com.melnonex.smarklocking.receiver.LockScreenReceiver;
import com.melnonex.smarklocking.ui.web.AnswerActivity;
import com.melnonex.smarklocking.utils.IntentUtil;
import com.melnonex.smarklocking.utils.OSUtils;
import com.melnonex.smartlocking.greendao.LockConfigEntityDao;
import com.melnonex.smartlocking.greendao.PeriodConfigEntityDao;

import com.melnonex.smarklocking.service.IRemoteService;
import com.melnonex.smarklocking.db.LockConfigEntity;
import com.melnonex.smarklocking.db.LockTimeEntity;
import com.melnonex.smarklocking.db.PeriodConfigEntity;
import com.melnonex.smarklocking.db.WhiteListEntity;
import app.network.api.ApiService;
import app.network.api.ApiServiceDefaults;
import app.network.api.SoftListApi;
import app.network.api.SoftListApiDefaults;
import app.notify.NoticeUtil;
import app.notify.NotificationHelper;
import app.notify.TimerScheduler;
import app.coupon.sheet.SecretVerifier;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.greenrobot.greendao.AbstractDao;

import java.util.ArrayList;
import java.util.List;

public final class CoreService extends Service {

    /**
     * Holds no state; the marker constructor only delegates to the no-argument one.
     */
    public static final Companion companion = new Companion(null);


    /**
     * Registered in onCreate for screen-off and user-present broadcasts and unregistered in
     * onDestroy.
     */
    public LockScreenReceiver lockScreenReceiver;
    /**
     * Read from the MMKV keys TOKEN and TERMINAL_ID by loadPreferences and init and sent with each
     * request; a null or empty token makes init, fetchBiometric and scheduleLockCheck return
     * without doing anything.
     */
    public String token, terminalId;
    /**
     * Last value read from the MMKV key TOP_WINDOW; compared with white-list identities in
     * checkLockState and with this app's package name in the scheduled task.
     */
    public String topWindow;

    /**
     * Set only in init, so it stays null until init has run once.
     */
    public String androidId;
    /**
     * Unlock time in minutes from KEY_LOCK_TIME; it is multiplied by 60000 to get milliseconds,
     * and 0 makes the scheduled task skip its checks.
     */
    public int lockTime;
    /**
     * Epoch milliseconds at which the unlock window began, from KEY_LOCK_TIME_START; the window
     * ends at lockTimeStart + lockTime * 60000.
     */
    public long lockTimeStart;
    /**
     * Null until the first onStartCommand, so each onSubscribe checks for null and a subscription
     * made before then is not tracked.
     */
    public CompositeDisposable disposables;
    public ServiceBinder binder;
    /**
     * One instance is reused for every bindService call, from onStartCommand, onDestroy and its
     * own disconnect callback.
     */
    public GuardConnection guardConnection;


    public static final class Companion {

        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Logs when GuardService connects; on disconnect it starts GuardService again and rebinds with
     * this same connection.
     */
    public final class GuardConnection implements ServiceConnection {

        public GuardConnection() {

        }


        @Override
        public void onServiceConnected(final ComponentName componentName, final IBinder binder) {
            LogUtils.INSTANCE.e("CoreService", "CoreService：绑定上了远程服务");
        }


        @Override
        public void onServiceDisconnected(final ComponentName componentName) {
            LogUtils.INSTANCE.e("CoreService", "CoreService：远程服务被关闭了");
            // Starting as well as binding keeps GuardService running as a started service even if
            // the binding later goes away.
            CoreService.this.startService(new Intent(CoreService.this, GuardService.class));
            CoreService.this.bindService(new Intent(CoreService.this, GuardService.class), guardConnection, Context.BIND_IMPORTANT);
        }

    }

    public CoreService() {
    }


    /**
     * Binder handed out by onBind; getServiceName answers with the simple class name,
     * "CoreService".
     */
    public final class ServiceBinder extends IRemoteService.ServiceStub {


        @Override
        public String getServiceName() throws RemoteException {
            return CoreService.class.getSimpleName();
        }
    }


    @Override
    public IBinder onBind(final Intent intent) {
        // Returns the binder built in onCreate, which runs before any bind reaches the service.
        return binder;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // The binder and connection are created here, before onStartCommand binds GuardService or
        // a client binds to this service.
        binder = new ServiceBinder();
        guardConnection = new GuardConnection();
        lockScreenReceiver = new LockScreenReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(lockScreenReceiver, filter);

        // Fills token, terminalId, lockTime and lockTimeStart; androidId stays unset until init
        // runs.
        loadPreferences();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        LogUtils.INSTANCE.e("CoreService", "onDestroy：CoreService 远程服务被关闭");
        // Cancels the scheduled task first, so it cannot call init on a service that is being torn
        // down.
        TimerScheduler.INSTANCE.cancel("SERVICE_ID_CORE");
        if (lockScreenReceiver != null)
            unregisterReceiver(lockScreenReceiver);
        if (disposables != null) {
            // Disposing cancels any network request still in flight, so its onSuccess will not
            // write to the database afterwards.
            disposables.dispose();
        }

        SecretVerifier.INSTANCE.dismissDialog();
        // Passes true, the opposite flag to the one onStartCommand passes.
        IntentUtil.INSTANCE.appEnableSetting(this, true);
        NotificationHelper.stopForegroundNotice(this);
        LogUtils.INSTANCE.e("CoreService", "onDestroy：远程服务被关闭了");
        // Restarts and rebinds GuardService, the same way GuardConnection does when GuardService
        // disconnects.
        startService(new Intent(this, GuardService.class));
        bindService(new Intent(this, GuardService.class), guardConnection, Context.BIND_IMPORTANT);
    }


    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // The foreground notice is posted before any other work on each start command.
        NotificationHelper.startForegroundNotice(this, "小蜡笔锁屏", "小蜡笔锁屏通知服务", "小蜡笔锁屏核心服务开启中", "小蜡笔锁屏服务开启中");

        bindService(new Intent(this, GuardService.class), guardConnection, Context.BIND_IMPORTANT);

        IntentUtil.INSTANCE.appEnableSetting(this, false);

        // The first start command creates the container; later ones keep it. Request
        // subscriptions are added to it and disposed in onDestroy.
        if (disposables == null) disposables = new CompositeDisposable();

        // Each run rereads lockTime and topWindow from MMKV instead of relying on fields set
        // earlier, so changes written by other parts of the app are seen on the next run.
        TimerScheduler.INSTANCE.schedule("SERVICE_ID_CORE", 5000L, () -> {
            lockTime = APP.Companion.getApp().getMmkv().getInt("KEY_LOCK_TIME", 0);
            LogUtils.INSTANCE.i("CoreService", "lock_time = " + lockTime);
            topWindow = APP.Companion.getApp().getMmkv().decodeString("TOP_WINDOW");
            if (lockTime != 0) {
                // Ticks are skipped while TOP_WINDOW, tested with StringsKt.contains against this app's
                // own package name, matches. That keeps the check from firing over this app's own
                // screens.
                if (!(topWindow != null &&
                        StringsKt.contains(topWindow, "com.melnonex.smarklocking", false))) {
                    lockTimeStart = APP.Companion.getApp().getMmkv().getLong("KEY_LOCK_TIME_START", 0);
                    LogUtils.INSTANCE.i("CoreService", "lock_time_start = " + lockTimeStart);
                    // Example: lockTimeStart 1,000,000 and lockTime 5 give an end of 1,300,000; at
                    // now 1,238,000 the remainder is 62,000, inside the notice band. The band from
                    // 60000 to 65000 is 5000 ms wide, the same as the value passed to schedule.
                    long remaining = lockTimeStart + lockTime * 60000 - System.currentTimeMillis();
                    if (60000 <= remaining && remaining <= 65000) { // about one minute of unlock time left
                        NoticeUtil.INSTANCE.showNotice(CoreService.this, "小蜡笔锁屏提示", "解锁时间剩余一分钟");
                    }
                    // At now 1,300,001 in that example the remainder is -1, so init(false) reloads
                    // credentials, refreshes the stores and runs the lock check. This happens on
                    // every run while the window stays expired and lockTime stays nonzero.
                    if ((lockTimeStart + lockTime * 60000 - System.currentTimeMillis()) < 0) {
                        init(false);
                    }
                }
            }
            // The lambda must return kotlin.Unit because TimerScheduler takes a Kotlin function.
            return Unit.INSTANCE;
        });

        // START_STICKY makes the system recreate the service after it is killed and call
        // onStartCommand again.
        return START_STICKY;
    }

    public void showAnswerActivity() {
        // Opens AnswerActivity with the arguments 1 and null.
        AnswerActivity.Companion.start(this, 1, null);
    }


    /**
     * Fetches the lock config for androidId, token and terminalId and stores it as one
     * LockConfigEntity keyed by insertOrReplace. Missing numbers default to 1 for unlockRule, 0
     * for the limits, urgent time and status, and -1 for a lock-time type. Results are observed on
     * io, so the database writes stay off the main thread.
     */
    public void refreshLockConfig() {
        RetrofitClient.Companion.getInstance().create(ApiService.class)
                .getLockConfig(this.androidId, this.token, this.terminalId)
                .observeOn(Schedulers.io()).subscribeOn(Schedulers.io())
                .subscribe(new BaseObserver<LockConfigResp>() {

                    @Override
                    public void onSuccess(LockConfigResp data) {
                        if (data == null) {
                            return;
                        }
                        LockConfigEntity entity = new LockConfigEntity();
                        entity.setTerminalId(data.getTerminalId());
                        entity.setUseTime(data.getUseTime());
                        entity.setUnlockRule(data.getUnlockRule() == null ? 1 : data.getUnlockRule());
                        entity.setGoal(data.getGoal());
                        entity.setUnlockDayLimit(data.getUnlockDayLimit() == null ? 0 : data.getUnlockDayLimit());
                        entity.setUrgentDayLimit(data.getUrgentDayLimit() == null ? 0 : data.getUrgentDayLimit());
                        entity.setUrgentTime(data.getUrgentTime() == null ? 0 : data.getUrgentTime());
                        entity.setUpdateTime(data.getUpdateTime());
                        entity.setCreateTime(data.getCreateTime());
                        entity.setStatus(data.getStatus() == null ? 0 : data.getStatus());
                        APP.Companion.getDaoSession().getLockConfigEntityDao().insertOrReplace(entity);
                        // Every old lock time is deleted before the new ones are inserted, so
                        // ranges from an earlier config never remain. A null list leaves the table
                        // empty, and checkLockState then finds no active range.
                        APP.Companion.getDaoSession().getLockTimeEntityDao().deleteAll();
                        if (data.getLockTimeList() != null) {
                            for (
                                    LockTimeResp config :
                                    data.getLockTimeList()) {
                                LockTimeEntity timeEntity = new LockTimeEntity();
                                timeEntity.setTerminalId(data.getTerminalId());
                                // A missing type becomes -1, so such a range only matches a day
                                // whose period type is also -1.
                                timeEntity.setType(config.getType() == null ? -1 : config.getType());
                                timeEntity.setStart(config.getStart());
                                timeEntity.setEnd(config.getEnd());
                                APP.Companion.getDaoSession().getLockTimeEntityDao().insertOrReplace(timeEntity);
                            }
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        super.onSubscribe(disposable);
                        if (disposables != null) {
                            disposables.add(disposable);
                        }
                    }

                });
    }

    /**
     * Stores each returned date with its type; there is no deleteAll, so rows for other dates
     * stay, and checkLockState looks up only today's date.
     */
    public void refreshTodayPeriods() {
        RetrofitClient.Companion.getInstance().create(ApiService.class)
                .getTodayPeriodConfigs(this.androidId, this.token)
                .observeOn(Schedulers.io()).subscribeOn(Schedulers.io())
                .subscribe(new BaseObserver<List<TodayPeriodConfigResp>>() {

                    @Override
                    public void onSuccess(List<TodayPeriodConfigResp> data) {
                        if (data != null) {
                            for (
                                    TodayPeriodConfigResp config :
                                    data) {
                                PeriodConfigEntity entity = new PeriodConfigEntity();
                                entity.setDate(config.getDate());
                                // A missing type becomes -1, the same default used for lock-time
                                // types.
                                entity.setType(config.getType() == null ? -1 : config.getType());
                                APP.Companion.getDaoSession().getPeriodConfigEntityDao().insertOrReplace(entity);
                            }
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        super.onSubscribe(disposable);
                        if (disposables != null) {
                            disposables.add(disposable);
                        }
                    }

                });
    }

    public void refreshUserTerminalType() {
        ApiService apiService = RetrofitClient.Companion.getInstance().create(ApiService.class);

        // In the Kotlin default-argument mask 9, bits 0 and 3 are set, so the first and fourth
        // parameters take their defaults and the nulls passed in those positions are ignored.
        ApiServiceDefaults.getUsrTerminalType$default(apiService, null, token, terminalId, null, 9, null)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<UserTerminalsContentResp>() {

                    @Override
                    public void onSuccess(UserTerminalsContentResp resp) {
                        if (resp == null) {
                            return;
                        }
                        // A controller value of "1" stores CLIENT_TYPE "0"; any other value,
                        // including null, stores "1".
                        if (Intrinsics.areEqual(resp.getController(), "1")) {
                            APP.Companion.getApp().getMmkv().encode("CLIENT_TYPE", "0");
                        } else {
                            APP.Companion.getApp().getMmkv().encode("CLIENT_TYPE", "1");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        super.onFailure(statusCode, errorMsg);
                        LogUtils.INSTANCE.e("CoreService", "refreshUsrTerminalType -- " + errorMsg);
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        super.onSubscribe(disposable);
                        if (disposables != null) {
                            disposables.add(disposable);
                        }
                    }

                });
    }

    public void refreshWhiteList() {
        // With the mask 3, the first two parameters take their defaults, so only terminalId and
        // the list type 1 are passed through.
        SoftListApiDefaults.getSoftList$default(RetrofitClient.Companion.getInstance().create(SoftListApi.class),
                null, null, this.terminalId, 1, 3, null)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<RespSoftList>>() {

                    @Override
                    public void onSuccess(List<RespSoftList> allowList) {

                        AbstractDao whiteListDao = APP.Companion.getDaoSession().getWhiteListEntityDao();

                        if (whiteListDao != null) {
                            // The white list is cleared before reinserting, so an app dropped on
                            // the server is no longer allowed. A null list leaves the table empty,
                            // and then no front app counts as allowed in checkLockState.
                            whiteListDao.deleteAll();
                        }

                        if (allowList != null) {
                            for (RespSoftList resp : allowList) {
                                WhiteListEntity entity = new WhiteListEntity();
                                entity.setName(resp.getName());
                                entity.setIdentity(resp.getIdentity());
                                entity.setIcon(resp.getIcon());
                                // Runs on the main thread because this chain observes on
                                // AndroidSchedulers.mainThread().
                                APP.Companion.getDaoSession().getWhiteListEntityDao().insertOrReplace(entity);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        super.onFailure(statusCode, errorMsg);
                        LogUtils.INSTANCE.e("CoreService", "refreshWhiteListConfig -- " + errorMsg);
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        super.onSubscribe(disposable);
                        if (disposables != null) {
                            disposables.add(disposable);
                        }
                    }
                });
    }


    /**
     * Sends the phone's launchable apps that the terminal's soft list (type 0) lacks as addList and
     * the listed ones no longer installed as deleteList; nothing when both agree.
     */
    public void uploadAppList() {
        SoftListApiDefaults.getSoftList$default(RetrofitClient.Companion.getInstance().create(SoftListApi.class),
                null, null, this.terminalId, 0, 3, null)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<RespSoftList>>() {

                    @Override
                    public void onSuccess(List<RespSoftList> softList) {
                        // listed holds identities from the server; installed records each package
                        // already seen, so a package with several launcher activities is added
                        // only once.
                        List<String> listed = new ArrayList<>(), installed = new ArrayList<>();
                        if (softList != null) {
                            for (RespSoftList resp : softList) listed.add(resp.getIdentity());
                        }
                        ReqUpdateAppList req = new ReqUpdateAppList();
                        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
                        for (ResolveInfo info : getPackageManager().queryIntentActivities(launcher, 0)) {
                            String identity = info.activityInfo.packageName;
                            // Example: the server lists a and b, and the launcher query returns a,
                            // c and c again. The addList gets c once, and the deleteList gets b.
                            if (!listed.contains(identity) && !installed.contains(identity)) {
                                req.getAddList().add(new ReqUploadAppList(String.valueOf(info.loadLabel(getPackageManager())),
                                        identity, null, info.activityInfo.name));
                            }
                            installed.add(identity);
                        }
                        for (String identity : listed) {
                            if (!installed.contains(identity)) req.getDeleteList().add(identity);
                        }
                        // When both lists are empty, no update request is sent.
                        if (req.getAddList().isEmpty() && req.getDeleteList().isEmpty()) return;
                        // This inner request is not added to disposables, so onDestroy does not
                        // cancel it.
                        RetrofitClient.Companion.getInstance().create(SoftListApi.class)
                                .updateAppList(androidId, token, terminalId, req)
                                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new BaseObserver<Object>() {
                                    @Override
                                    public void onSuccess(Object result) {
                                    }

                                    @Override
                                    public void onFailure(int statusCode, String errorMsg) {
                                        super.onFailure(statusCode, errorMsg);
                                        LogUtils.INSTANCE.e("CoreService", "uploadAppList -- " + errorMsg);
                                    }
                                });
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        super.onFailure(statusCode, errorMsg);
                        LogUtils.INSTANCE.e("CoreService", "uploadAppList -- " + errorMsg);
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        super.onSubscribe(disposable);
                        if (disposables != null) {
                            disposables.add(disposable);
                        }
                    }
                });
    }

    /**
     * Reloads credentials and androidId, then fires every refresh. The requests run concurrently
     * and in no fixed order, because each one subscribes at once and writes its own table.
     */
    public void init(final boolean skipLockCheck) {
        this.token = APP.Companion.getApp().getMmkv().decodeString("TOKEN");
        this.terminalId = APP.Companion.getApp().getMmkv().decodeString("TERMINAL_ID");
        this.androidId = OSUtils.INSTANCE.getAndroidId();
        // Without a token, the foreground notice is replaced with a stopped message and no request
        // or lock check runs.
        final boolean isEmpty = this.token == null || this.token.length() == 0;
        if (isEmpty) {
            NotificationHelper.startForegroundNotice(this, "小蜡笔锁屏", "小蜡笔锁屏通知服务", "小蜡笔锁屏服务已停止", "");
            return;
        }
        fetchBiometric();
        refreshUserTerminalType();
        refreshLockConfig();
        refreshTodayPeriods();
        refreshWhiteList();
        uploadAppList();
        // With skipLockCheck false, the lock check starts right after the requests are issued and does
        // not wait for their results. It reads whatever the local stores already hold.
        if (!skipLockCheck) {
            scheduleLockCheck();
        }
    }

    /**
     * Stores the fingerprint flag from the server under SECRET_FINGER; a null flag is stored as
     * false, and a null response writes nothing.
     */
    public void fetchBiometric() {
        final boolean isEmpty = this.token == null || this.token.length() == 0;
        if (isEmpty) return;

        RetrofitClient.Companion.getInstance().create(ApiService.class)
                .getBiometricSecret(this.androidId, this.token)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<RespBiometric>() {

                    @Override
                    public void onSuccess(RespBiometric data) {
                        if (data != null) {
                            APP.Companion.getApp().getMmkv().encode("SECRET_FINGER",
                                    data.getFingerprintSecret() == null ? false
                                            : data.getFingerprintSecret());
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        if (disposables != null) {
                            disposables.add(disposable);
                        }
                    }
                });
    }

    /**
     * Runs checkLockState on an io thread and delivers its single result on the main thread. A
     * true result opens AnswerActivity, and any thrown exception is only logged.
     */
    public void scheduleLockCheck() {
        if (token == null || token.length() == 0) return;
        Observable.<Boolean>create(emitter -> checkLockState(CoreService.this, emitter))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(isLocked -> onLockStateChecked(CoreService.this, isLocked),
                        e -> logError(e));
    }

    /**
     * The result is true only when four conditions all hold: the unlock window has expired, the
     * front app is not on the white list, the stored config for terminalId has status 1, and the
     * current time falls inside a lock range whose type equals today's period type. An exception
     * anywhere, for example from calling getStatus with no stored config or getType with no period
     * row for today, goes to onError, so no lock is shown.
     */
    private static void checkLockState(CoreService svc, final ObservableEmitter<Boolean> emitter) {
        try {
            svc.lockTime = APP.Companion.getApp().getMmkv().getInt("KEY_LOCK_TIME", 0);
            svc.lockTimeStart = APP.Companion.getApp().getMmkv().getLong("KEY_LOCK_TIME_START", 0);
            long remaining = svc.lockTimeStart + svc.lockTime * 60000 - System.currentTimeMillis();
            Boolean isLocked = false;

            if (remaining < 0) {
                List whiteList = APP.Companion.getDaoSession().getWhiteListEntityDao()
                        .queryBuilder().list();
                svc.topWindow = APP.Companion.getApp().getMmkv().decodeString("TOP_WINDOW");
                // When the query returns null, matchedAllow stays null and is treated as having no
                // match.
                List matchedAllow = whiteList == null ? null : new ArrayList();

                if (whiteList != null) {
                    for (Object item : whiteList) {
                        WhiteListEntity allow = (WhiteListEntity) item;
                        if (Intrinsics.areEqual(svc.topWindow, allow.getIdentity())) {
                            matchedAllow.add(item);
                        }
                    }
                }

                // only lock when the app in front is not on the white list
                boolean noMatchedAllow = matchedAllow == null || matchedAllow.isEmpty();
                if (noMatchedAllow) {
                    LockConfigEntity config = APP.Companion.getDaoSession().getLockConfigEntityDao()
                            .queryBuilder()
                            .where(LockConfigEntityDao.Properties.TerminalId.eq(svc.terminalId != null ? svc.terminalId : ""))
                            .build().unique();

                    if (config.getStatus() == 1) {
                        List lockTimes = APP.Companion.getDaoSession().getLockTimeEntityDao()
                                .queryBuilder().list();
                        PeriodConfigEntity period = APP.Companion.getDaoSession().getPeriodConfigEntityDao()
                                .queryBuilder()
                                .where(PeriodConfigEntityDao.Properties.Date.eq(TimeUtils.INSTANCE.getCurrentDate(TimeUtils.INSTANCE.getFORMAT_YMD())))
                                .build().unique();

                        // The time is parsed from its HHmm digits, so 09:05 becomes 905. Because
                        // hours times 100 plus minutes only grows through a day, numeric
                        // comparison orders times correctly.
                        long currentMinutes = Long.parseLong(TimeUtils.INSTANCE.getCurrentDate("HHmm"));
                        Boolean anyActive = false;
                        if (lockTimes != null) {
                            for (Object elem : lockTimes) {
                                LockTimeEntity range = (LockTimeEntity) elem;
                                if (range.getType() == period.getType()) {
                                    long start = Long.parseLong(range.getStart());
                                    long end = Long.parseLong(range.getEnd());
                                    // Both bounds are inclusive: with the range "0900" to "1200"
                                    // and a time of 930, the check gives 900 ≤ 930 ≤ 1200, so it
                                    // is active. A range whose start is after its end, such as
                                    // 2200 to 0600, never matches.
                                    if (currentMinutes <= end && start <= currentMinutes) {
                                        anyActive = true;
                                    }
                                }
                            }
                        }
                        isLocked = anyActive;
                    } else {
                        isLocked = false;
                    }
                } else {
                    isLocked = false;
                }

                emitter.onNext(isLocked);
            } else {
                // While the unlock window is still open, the result is false without reading any
                // table.
                emitter.onNext(false);
            }
        } catch (Exception e) {
            emitter.onError(e);
        }
    }

    private static void onLockStateChecked(CoreService svc, final Boolean isLocked) {
        // Nothing happens on false; an already open AnswerActivity is not closed here.
        if (isLocked) {
            svc.showAnswerActivity();
        }
    }

    private static void logError(final Throwable e) {
        // String.valueOf makes a null message log as "null" instead of failing.
        LogUtils.INSTANCE.e("CoreService", String.valueOf(e.getMessage()));
    }


    /**
     * Called from onCreate so the scheduled task and requests have stored values before init runs;
     * it does not read androidId.
     */
    public void loadPreferences() {
        this.token = APP.Companion.getApp().getMmkv().decodeString("TOKEN");
        this.terminalId = APP.Companion.getApp().getMmkv().decodeString("TERMINAL_ID");
        this.lockTime = APP.Companion.getApp().getMmkv().getInt("KEY_LOCK_TIME", 0);
        this.lockTimeStart = APP.Companion.getApp().getMmkv().getLong("KEY_LOCK_TIME_START", 0);
    }
}
