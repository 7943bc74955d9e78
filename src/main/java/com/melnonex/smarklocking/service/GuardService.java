/*
 * Keeps a lock-screen guard running as a foreground service that checks whether the phone should
 * be locked. Each start command posts the notification, binds to CoreService and registers a 5000
 * ms timer task. The task reads the granted lock time from MMKV, warns when about a minute is
 * left, and calls init(false) once that time has run out while another app is in front. init
 * reloads the token and IDs, starts the server refreshes that fill MMKV and the greenDAO tables,
 * then runs scheduleLockCheck, which reads those tables and may open AnswerActivity. Network
 * subscriptions share one CompositeDisposable that onDestroy disposes; onDestroy and
 * GuardConnection both restart and rebind CoreService.
 */
package com.melnonex.smarklocking.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.core.network.BaseObserver;
import com.core.network.RetrofitClient;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import com.core.utils.LogUtils;
import com.core.utils.TimeUtils;
import com.melnonex.smarklocking.APP;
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
import app.network.api.ApiService;
import app.network.api.ApiServiceDefaults;
import app.network.api.SoftListApi;
import app.network.api.SoftListApiDefaults;
import app.notify.NoticeUtil;
import app.notify.NotificationHelper;
import app.notify.TimerScheduler;
import app.coupon.sheet.SecretVerifier;
import com.melnonex.smarklocking.db.LockConfigEntity;
import com.melnonex.smarklocking.db.LockTimeEntity;
import com.melnonex.smarklocking.db.PeriodConfigEntity;
import com.melnonex.smarklocking.db.WhiteListEntity;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class GuardService extends Service {
    public static final Companion companion = new Companion();
    /**
     * Holds the subscriptions of the network refreshes so onDestroy can cancel them; it stays null
     * until the first onStartCommand, and observers skip adding to it while it is null.
     */
    private CompositeDisposable disposables;

    /**
     * Kept in a field so onDestroy can unregister the same instance that onCreate registered.
     */
    private LockScreenReceiver lockScreenReceiver;

    //终端ID
    private String terminalId;
    //TOP窗口包名
    private String topWindow;
    //AndroidID
    private String androidId;
    /**
     * Login token from MMKV; when it is null or empty, init stops before any network request.
     */
    private String token;
    /**
     * Granted usage time in minutes, turned into milliseconds as lockTime * 60 * 1000 when it is
     * compared with the clock.
     */
    private int lockTime;
    /**
     * Epoch milliseconds when the granted time began; it is added to the granted duration and
     * compared with System.currentTimeMillis().
     */
    private long lockTimeStart;
    private GuardBinder binder;
    /**
     * The same connection object is passed to every bindService call, so rebinding from onDestroy
     * or onServiceDisconnected reuses one callback.
     */
    private GuardConnection guardConnection;

    public GuardService() {
    }

    /**
     * Returns the binder made in onCreate; a client can only ask it for the service name.
     */
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void onCreate() {
        super.onCreate();
        // The null checks keep the binder and connection that already exist instead of replacing
        // them.
        if (binder == null) {
            binder = new GuardBinder();
        }
        if (guardConnection == null) {
            guardConnection = new GuardConnection();
        }
        // 注册屏幕锁定广播接收器
        lockScreenReceiver = new LockScreenReceiver();
        // Listens for screen-off and user-present broadcasts while the service lives; onDestroy
        // must unregister it.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(lockScreenReceiver, filter);
        //读取Token
        loadPreferences();
    }

    public void onDestroy() {
        super.onDestroy();
        LogUtils.INSTANCE.e("GuardService", "onDestroy：远程服务被关闭");
        // Cancels the tick under the key used in onStartCommand, so no tick calls init after the
        // service is gone.
        TimerScheduler.INSTANCE.cancel("SERVICE_ID_GUARD");
        // 取消广播接收器注册
        if (lockScreenReceiver != null) {
            unregisterReceiver(lockScreenReceiver);
        }
        if (disposables != null) {
            disposables.dispose();
        }
        SecretVerifier.INSTANCE.dismissDialog();
        // Passes true, undoing the false that onStartCommand set.
        IntentUtil.INSTANCE.appEnableSetting(this, true);
        // Starts and rebinds CoreService as the guard shuts down, so the partner service keeps
        // running.
        startService(new Intent(this, CoreService.class));
        bindService(new Intent(this, CoreService.class), guardConnection, BIND_NOT_FOREGROUND);
    }

    /**
     * Can run several times; each call posts the notification again, rebinds and schedules again
     * under the same key, and the disposables container is made only once.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationHelper.startForegroundNotice(this, "小蜡笔锁屏", "小蜡笔锁屏核心通知服务", "小蜡笔锁屏服务开启中", "");
        bindService(new Intent(this, CoreService.class), guardConnection, BIND_NOT_FOREGROUND);
        // Passes false for as long as the guard runs; onDestroy passes true.
        IntentUtil.INSTANCE.appEnableSetting(this, false);
        // Created before scheduling, so the network observers started from the tick find a
        // container to add to; a later start command keeps it, so onDestroy disposes them all.
        if (disposables == null) disposables = new CompositeDisposable();
        TimerScheduler.INSTANCE.schedule("SERVICE_ID_GUARD", 5000L, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                // Read again on every tick, not taken from the fields, because other code writes
                // these MMKV keys between ticks.
                lockTime = APP.Companion.getApp().getMmkv().getInt("KEY_LOCK_TIME", 0);
                topWindow = APP.Companion.getApp().getMmkv().decodeString("TOP_WINDOW");
                LogUtils.INSTANCE.i("GuardService", "lock_time = " + lockTime);
                if (lockTime != 0) {
                    //是否属于当前APP
                    if (!(topWindow != null && topWindow.contains("com.melnonex.smarklocking"))) {
                        lockTimeStart = APP.Companion.getApp().getMmkv().getLong("KEY_LOCK_TIME_START", 0L);
                        LogUtils.INSTANCE.i("GuardService", "lock_time_start = " + lockTimeStart);
                        // Example: lockTime 30 gives 1,800,000 ms; if now is lockTimeStart +
                        // 1,738,000, residueTime is 62,000, inside the 60,000 to 65,000 window, so
                        // the one-minute notice shows. The 5-second window matches the 5000 ms
                        // value given to the scheduler.
                        long residueTime = lockTime * 60 * 1000 + lockTimeStart - System.currentTimeMillis();
                        if (60000L <= residueTime && residueTime <= 65000L) {
                            NoticeUtil.INSTANCE.showNotice(GuardService.this, "小蜡笔锁屏提示", "解锁时间剩余一分钟");
                        }
                        // A negative remainder means the granted time has run out; init(false)
                        // refreshes the data and then runs the lock check.
                        if (lockTime * 60 * 1000 + lockTimeStart - System.currentTimeMillis() < 0) {
                            init(false);
                        }
                    }
                }
                return Unit.INSTANCE;
            }
        });
        // START_STICKY asks the system to recreate the service after it kills the process.
        return Service.START_STICKY;
    }

    /**
     * Refreshes all server data and, unless skipLockCheck is true, checks at once whether to lock;
     * the tick passes false.
     */
    public void init(boolean skipLockCheck) {
        token = APP.Companion.getApp().getMmkv().decodeString("TOKEN");
        terminalId = APP.Companion.getApp().getMmkv().decodeString("TERMINAL_ID");
        androidId = OSUtils.INSTANCE.getAndroidId();
        // Without a token the notification is switched to the stopped text and nothing is fetched
        // or checked.
        if (token == null || token.length() == 0) {
            NotificationHelper.startForegroundNotice(this, "小蜡笔锁屏", "小蜡笔锁屏通知服务", "小蜡笔锁屏服务已停止", "小蜡笔锁屏服务已停止");
            return;
        }
        // The five refreshes are started one after another but none waits for the others, so their
        // results arrive in any order.
        fetchBiometric();
        refreshUserTerminalType();
        refreshLockConfig();
        refreshTodayPeriods();
        refreshWhiteList();
        // The lock check starts right after the requests go out, so it reads the tables as they
        // were before these refreshes finish.
        if (!skipLockCheck) {
            scheduleLockCheck();
        }
    }

    private void fetchBiometric() {
        if (token == null || token.length() == 0)
            return;
        RetrofitClient.Companion.getInstance().create(ApiService.class)
                .getBiometricSecret(androidId, token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<RespBiometric>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        if (disposables != null) {
                            disposables.add(d);
                        }
                    }

                    @Override
                    public void onSuccess(RespBiometric resp) {
                        if (resp != null) {
                            // Stores the fingerprint-secret flag from the response, or false when
                            // the field is absent.
                            APP.Companion.getApp().getMmkv().encode("SECRET_FINGER", resp.getFingerprintSecret() != null ? resp.getFingerprintSecret() : false);
                        }
                    }
                });
    }

    /**
     * Reads MMKV and the local tables on an I/O thread and emits true only when every rule says
     * the phone must be locked; the result is handled on the main thread.
     */
    private void scheduleLockCheck() {
        Observable<Boolean> observable = Observable.create((ObservableEmitter<Boolean> emitter) -> {
            try {
                lockTime = APP.Companion.getApp().getMmkv().getInt("KEY_LOCK_TIME", 0);
                lockTimeStart = APP.Companion.getApp().getMmkv().getLong("KEY_LOCK_TIME_START", 0);
                // A non-negative remainder means time is still granted, so the check ends with
                // false before touching the database.
                long residueTime = lockTime * 60 * 1000 + lockTimeStart - System.currentTimeMillis();
                /*
                 *   判定顺序：
                 *   1.是否到了锁定时间
                 *   2.是否属于白名单
                 *   3.锁屏配置是否开启
                 * */
                if (residueTime >= 0) {
                    emitter.onNext(false);
                    return;
                }
                // The top window counts as white-listed when its package string equals an entry's
                // identity exactly; any match is enough to skip locking.
                List<WhiteListEntity> whiteList = APP.Companion.getDaoSession().getWhiteListEntityDao().queryBuilder().list();
                topWindow = APP.Companion.getApp().getMmkv().decodeString("TOP_WINDOW");
                List<WhiteListEntity> filterList = null;
                if (whiteList != null) {
                    filterList = new ArrayList<>();
                    for (WhiteListEntity item : whiteList) {
                        if (Objects.equals(topWindow, item.getIdentity())) {
                            filterList.add(item);
                        }
                    }
                }
                boolean isWhite = (filterList != null && !filterList.isEmpty());
                if (isWhite) {
                    emitter.onNext(false);
                    return;
                }
                // Looks up the single lock config for this terminal, using an empty string when no
                // terminal ID is stored.
                LockConfigEntity lockConfig = APP.Companion.getDaoSession().getLockConfigEntityDao().queryBuilder()
                        .where(LockConfigEntityDao.Properties.TerminalId.eq(terminalId != null ? terminalId : ""))
                        .build().unique();

                // Only status 1 lets the check go on; refreshLockConfig stores 0 when the server
                // sends no status.
                if (lockConfig.getStatus() != 1) {
                    emitter.onNext(false);
                    return;
                }

                List<LockTimeEntity> lockTimes = APP.Companion.getDaoSession().getLockTimeEntityDao().queryBuilder().list();
                PeriodConfigEntity todayPeriod = APP.Companion.getDaoSession().getPeriodConfigEntityDao().queryBuilder()
                        .where(PeriodConfigEntityDao.Properties.Date.eq(TimeUtils.INSTANCE.getCurrentDate(TimeUtils.INSTANCE.getFORMAT_YMD())))
                        .build().unique();
                // Time as HHmm parsed to a number, e.g. 09:30 becomes 930; entries whose type
                // matches today's period type lock when start <= 930 <= end, so "0800" to "1200"
                // locks and both ends count.
                long currentTime = Long.parseLong(TimeUtils.INSTANCE.getCurrentDate("HHmm"));
                boolean locked = false;
                if (lockTimes != null) {
                    for (LockTimeEntity t : lockTimes) {
                        if (t.getType() == todayPeriod.getType()) {
                            if (currentTime >= Long.parseLong(t.getStart()) &&
                                    currentTime <= Long.parseLong(t.getEnd())) {
                                locked = true;
                            }
                        }
                    }
                }
                emitter.onNext(locked);
            } catch (Exception e) {
                // Any exception in the checks goes to the error consumer, which only logs the
                // message.
                emitter.onError(e);
            }
        });
        // Handled on the main thread because the result starts an activity.
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((Boolean isLocked) -> {
            if (isLocked) {
                showAnswerActivity();
            }
        }, (Throwable throwable) -> {
            LogUtils.INSTANCE.e("GuardService", String.valueOf(throwable.getMessage()));
        });
    }

    private void showAnswerActivity() {
        // Opens the answer screen with the arguments 1 and null.
        AnswerActivity.Companion.start(this, 1, null);
    }

    /**
     * Both subscribeOn and observeOn use the I/O scheduler, so the database writes in onSuccess
     * run off the main thread.
     */
    private void refreshLockConfig() {
        RetrofitClient.Companion.getInstance().create(ApiService.class)
                .getLockConfig(androidId, token, terminalId)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseObserver<LockConfigResp>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        if (disposables != null) {
                            disposables.add(d);
                        }
                    }

                    @Override
                    public void onSuccess(LockConfigResp lockConfigResp) {
                        if (lockConfigResp == null)
                            return;
                        LockConfigEntity config = new LockConfigEntity();
                        config.setTerminalId(lockConfigResp.getTerminalId());
                        config.setUseTime(lockConfigResp.getUseTime());
                        // Missing fields get defaults: unlock rule 1, the day limits and urgent
                        // time 0, status 0.
                        config.setUnlockRule(lockConfigResp.getUnlockRule() != null ? lockConfigResp.getUnlockRule() : 1);
                        config.setGoal(lockConfigResp.getGoal());
                        config.setUnlockDayLimit(lockConfigResp.getUnlockDayLimit() != null ? lockConfigResp.getUnlockDayLimit() : 0);
                        config.setUrgentDayLimit(lockConfigResp.getUrgentDayLimit() != null ? lockConfigResp.getUrgentDayLimit() : 0);
                        config.setUrgentTime(lockConfigResp.getUrgentTime() != null ? lockConfigResp.getUrgentTime() : 0);
                        config.setUpdateTime(lockConfigResp.getUpdateTime());
                        config.setCreateTime(lockConfigResp.getCreateTime());
                        config.setStatus(lockConfigResp.getStatus() != null ? lockConfigResp.getStatus() : 0);
                        APP.Companion.getDaoSession().getLockConfigEntityDao().insertOrReplace(config);
                        // 删除所有旧的 LockTimeEntity 数据
                        APP.Companion.getDaoSession().getLockTimeEntityDao().deleteAll();
                        // 插入新的数据
                        List<LockTimeResp> lockTimeList = lockConfigResp.getLockTimeList();
                        if (lockTimeList != null) {
                            for (LockTimeResp item : lockTimeList) {
                                LockTimeEntity lockTime = new LockTimeEntity();
                                lockTime.setTerminalId(lockConfigResp.getTerminalId());
                                // A missing type is stored as -1.
                                lockTime.setType(item.getType() != null ? item.getType() : -1);
                                lockTime.setStart(item.getStart());
                                lockTime.setEnd(item.getEnd());
                                APP.Companion.getDaoSession().getLockTimeEntityDao().insertOrReplace(lockTime);
                            }
                        }
                    }
                });

    }

    /**
     * Saves one PeriodConfigEntity per returned date; rows are only inserted or replaced, so rows
     * from earlier days stay.
     */
    private void refreshTodayPeriods() {
        RetrofitClient.Companion.getInstance().create(ApiService.class)
                .getTodayPeriodConfigs(androidId, token)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseObserver<List<TodayPeriodConfigResp>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        if (disposables != null) {
                            disposables.add(d);
                        }
                    }

                    @Override
                    public void onSuccess(List<TodayPeriodConfigResp> todayPeriodConfig) {
                        if (todayPeriodConfig != null) {
                            for (TodayPeriodConfigResp item : todayPeriodConfig) {
                                PeriodConfigEntity entity = new PeriodConfigEntity();
                                entity.setDate(item.getDate());
                                // A missing type is stored as -1.
                                entity.setType((item.getType() != null ? item.getType() : -1));
                                APP.Companion.getDaoSession().getPeriodConfigEntityDao().insertOrReplace(entity);
                            }
                        }
                    }
                });
    }

    /**
     * Stores in CLIENT_TYPE whether this device acts as the controller, based on the terminal
     * record for the current token and terminal ID.
     */
    private void refreshUserTerminalType() {
        // 第一个和第四个参数使用默认值
        ApiServiceDefaults.getUsrTerminalType$default(RetrofitClient.Companion.getInstance().create(ApiService.class),
                        null, token, terminalId, null, 9, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<UserTerminalsContentResp>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        if (disposables != null) {
                            disposables.add(d);
                        }
                    }

                    @Override
                    public void onSuccess(UserTerminalsContentResp contentResp) {
                        if (contentResp == null)
                            return;
                        // A controller value of "1" stores "0"; any other value, null included,
                        // stores "1".
                        if ("1".equals(contentResp.getController())) {
                            APP.Companion.getApp().getMmkv().encode("CLIENT_TYPE", "0");
                        } else {
                            APP.Companion.getApp().getMmkv().encode("CLIENT_TYPE", "1");
                        }
                    }

                    @Override
                    public void onFailure(int code, String errorMessage) {
                        super.onFailure(code, errorMessage);
                        LogUtils.INSTANCE.e("GuardService", "refreshUsrTerminalType -- " + errorMessage);
                    }
                });
    }

    /**
     * Fetches the white-listed apps for this terminal; because results are observed on the main
     * thread, the inserts in onSuccess run there.
     */
    private void refreshWhiteList() {
        // 前两个参数使用默认值
        SoftListApiDefaults.getSoftList$default(RetrofitClient.Companion.getInstance().create(SoftListApi.class),
                        null, null, terminalId, 1, 3, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<RespSoftList>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        if (disposables != null) {
                            disposables.add(d);
                        }
                    }

                    @Override
                    public void onSuccess(List<RespSoftList> whiteList) {
                        // Entries are only inserted or replaced, never deleted, so apps dropped
                        // from the server list stay in the table.
                        if (whiteList != null) {
                            for (RespSoftList item : whiteList) {
                                WhiteListEntity entity = new WhiteListEntity();
                                entity.setName(item.getName());
                                entity.setIdentity(item.getIdentity());
                                entity.setIcon(item.getIcon());
                                APP.Companion.getDaoSession().getWhiteListEntityDao().insertOrReplace(entity);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, String errorMessage) {
                        super.onFailure(code, errorMessage);
                        LogUtils.INSTANCE.e("GuardService", "refreshWhiteListConfig -- " + errorMessage);
                    }
                });
    }

    /**
     * 加载MMKV中保存的数据
     */
    private void loadPreferences() {
        // Reads the same keys that init and the tick read again later; the Android ID is filled in
        // only by init.
        token = APP.Companion.getApp().getMmkv().decodeString("TOKEN");
        terminalId = APP.Companion.getApp().getMmkv().decodeString("TERMINAL_ID");
        lockTime = APP.Companion.getApp().getMmkv().getInt("KEY_LOCK_TIME", 0);
        lockTimeStart = APP.Companion.getApp().getMmkv().getLong("KEY_LOCK_TIME_START", 0);
    }

    /**
     * Binder handed to clients; its one call returns the simple class name "GuardService".
     */
    public final class GuardBinder extends IRemoteService.ServiceStub {
        @Override
        public String getServiceName() throws RemoteException {
            return GuardService.class.getSimpleName();
        }
    }

    /**
     * Watches the binding to CoreService and starts and rebinds that service when the connection
     * drops.
     */
    public final class GuardConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            LogUtils.INSTANCE.e("GuardService", "GuardService：绑定上了远程服务");
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            LogUtils.INSTANCE.e("GuardService", "GuardService：远程服务被关闭");
            // Restarts CoreService before binding so the new binding finds a running service.
            startService(new Intent(GuardService.this, CoreService.class));
            bindService(new Intent(GuardService.this, CoreService.class), guardConnection, BIND_NOT_FOREGROUND);
        }
    }

    /**
     * Empty holder with a private constructor; its only instance is the static companion field.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
