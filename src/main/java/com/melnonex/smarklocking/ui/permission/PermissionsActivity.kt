/*
 * Walks the user through six system permissions in a fixed order, then starts the background
 * services and uploads the permission list. While the screen opens, it also starts several network
 * fetches that cache settings in MMKV and in the DAO tables. `step` selects the current
 * permission. `onNextClick` checks whether that permission is already granted. If it is,
 * `nextStep` advances and clicks the button again; if not, it opens the matching settings screen,
 * whose result comes back through `onActivityResult` keyed by the request codes. After step 6
 * succeeds, `startServices` uploads the permission list and `checkSecretAndProceed` leaves for the
 * main page or the password setup page.
 */
package com.melnonex.smarklocking.ui.permission

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.os.Process
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import com.core.network.BaseObserver
import com.core.network.RetrofitClient
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import com.core.utils.LogUtils
import com.core.utils.SharedPreferencesUtil
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.ConfirmPopupView
import com.melnonex.smarklocking.APP
import com.melnonex.smarklocking.R
import app.network.api.ApiService
import app.network.api.SoftListApi
import app.network.api.getSoftList
import app.network.api.getUsrTerminalType
import app.network.api.postTerminalPermission
import app.ui.BaseActivity
import com.melnonex.smarklocking.bean.request.RespSoftList
import com.melnonex.smarklocking.bean.response.LockConfigResp
import com.melnonex.smarklocking.bean.response.ReqTerminalPermission
import com.melnonex.smarklocking.bean.response.ReqTerminalPermissionInfo
import com.melnonex.smarklocking.bean.response.RespBiometric
import com.melnonex.smarklocking.bean.response.TodayPeriodConfigResp
import com.melnonex.smarklocking.bean.response.UserTerminalsContentResp
import com.melnonex.smarklocking.db.LockConfigEntity
import com.melnonex.smarklocking.db.LockTimeEntity
import com.melnonex.smarklocking.db.PeriodConfigEntity
import com.melnonex.smarklocking.db.WhiteListEntity
import com.melnonex.smarklocking.service.CoreService
import com.melnonex.smarklocking.service.GuardService
import com.melnonex.smarklocking.service.JobWakeUpService
import com.melnonex.smarklocking.ui.MainActivity
import com.melnonex.smarklocking.ui.mine.ForgetManagerPsdActivity
import com.melnonex.smarklocking.ui.widget.SegmentProgressBar
import com.melnonex.smarklocking.utils.OSUtils
import com.melnonex.smarklocking.utils.PowerBootUtil
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions
import java.util.Calendar

/**
 * 文件描述：授权
 */
class PermissionsActivity : BaseActivity(), EasyPermissions.PermissionCallbacks{

    /**
     * Created lazily by acquireWakeLock and set back to null only by releaseWakeLock, so a
     * non-null value means a lock was already requested during this screen's life.
     */
    private var wakeLock: PowerManager.WakeLock? = null // 唤醒锁

    /**
     * Kept so that showConfirmPopup can dismiss a popup that is still showing before it builds a
     * new one; at most one "did you enable it" popup is open at a time.
     */
    private var mConfirmPopup: ConfirmPopupView? = null
    /**
     * Collects the subscriptions from the fetches started in initData and is disposed in
     * onDestroy. It stays null until initData runs, and the safe calls in onSubscribe skip adding
     * while it is null.
     */
    private var disposable: CompositeDisposable? = null
    /**
     * Current permission step, from 1 to 6. It is read by onNextClick and only advanced by
     * nextStep, which never moves it past 6.
     */
    private var step = 1
    private val locationPermission = Manifest.permission.ACCESS_FINE_LOCATION

    companion object {
        private const val REQUEST_LOCATION_PERMISSION: Int = 1006 //权限请求码

        /**
         * The REQUEST_* codes are what onActivityResult and the popup handlers switch on; they are
         * a separate numbering from the permissionType values (2 to 7) passed to
         * showPermissionDialog.
         */
        private const val REQUEST_ACCESSIBILITY: Int = 101 // 无障碍权限请求码
        private const val REQUEST_OVERLAY: Int = 102 // 悬浮窗权限请求码
        private const val REQUEST_USAGE_ACCESS: Int = 103 // 使用情况访问权限请求码
        private const val REQUEST_BATTERY: Int = 104 // 忽略电池优化权限请求码
        private const val REQUEST_NOTIFICATION: Int = 105 // 通知权限请求码
        private const val REQUEST_AUTOSTART: Int = 107 // 自启权限请求码

        /**
         * 打开授权页，并关闭当前 Activity
         */
        fun start(context: Context?) {
            // A null context does nothing. The caller is finished only when it really is an
            // Activity, so other contexts stay as they are.
            context?.startActivity(Intent(context, PermissionsActivity::class.java))
            (context as? Activity)?.finish()
        }
    }

    override fun onDestroy() {
        // Stops any fetch still in flight so its callbacks no longer write to MMKV or the DAO
        // tables after the screen is gone.
        disposable?.dispose()
        releaseWakeLock()
        // Resets the "on the permission screen" flag that onCreate set to true, so the flag is
        // true only while this Activity exists.
        APP.instance.mmkv.encode(
            "SECRET_VALIDITY_BOOLEAN",
            false
        )// 标记是否在授权页
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permissions)
        // PERMISSION_FLAG is written to both the "SLS" SharedPreferences file and MMKV, so a
        // reader of either store sees it.
        SharedPreferencesUtil.putBase(this, "SLS", "PERMISSION_FLAG", true)
        APP.instance.mmkv.encode("PERMISSION_FLAG", true)
        APP.instance.mmkv.encode("SECRET_VALIDITY_BOOLEAN", true)    // 标记是否在授权页

        // The fetches start as soon as the screen is created, independently of the permission
        // steps, so their results can arrive while the user is still in a settings screen.
        initData()

        bindNextButton()
    }


    /**
     * 绑定“下一步”按钮的点击事件
     */
    private fun bindNextButton() {
        val nextButton = findViewById<TextView>(R.id.btn_next)
        // The listener passes the clicked view on, but onNextClick decides what to do only from
        // step.
        nextButton?.setOnClickListener { onNextClick(it) }
    }

    /**
     * 根据当前授权步骤请求相应权限并更新界面
     *
     * @param view 触发点击事件的视图
     */
    private fun onNextClick(view: View) {
        // Each branch updates the progress label and permission name first, then either advances
        // straight away (already granted) or asks the user. For example, if the overlay permission
        // is already granted at step 1, nextStep runs, step becomes 2, and the usage-access check
        // follows immediately.
        when (step) {
            1 -> {
                findViewById<TextView>(R.id.tv_step_progress)?.text = "正在获取第(${step}/6)权限"
                findViewById<TextView>(R.id.tv_permission_name)?.text = "悬浮窗权限"
                if (canDrawOverlays()) {
                    nextStep()
                } else {
                    showPermissionDialog("开启悬浮窗权限", 2)
                }
            }

            2 -> {
                findViewById<TextView>(R.id.tv_step_progress)?.text = "正在获取第(${step}/6)权限"
                findViewById<TextView>(R.id.tv_permission_name)?.text = "APP使用记录权限"
                if (hasUsageStatsPermission()) {
                    nextStep()
                } else {
                    showPermissionDialog("激活APP使用记录权限", 3)
                }
            }

            3 -> {
                findViewById<TextView>(R.id.tv_step_progress)?.text = "正在获取第(${step}/6)权限"
                findViewById<TextView>(R.id.tv_permission_name)?.text = "忽略电池优化"
                if (isBatteryOptimizationIgnored()) {
                    nextStep()
                } else {
                    // Battery optimization skips the confirm dialog and opens the system request
                    // directly; its result comes back as REQUEST_BATTERY.
                    requestIgnoreBatteryOptimization()
                }
            }

            4 -> {
                findViewById<TextView>(R.id.tv_step_progress)?.text = "正在获取第(${step}/6)权限"
                findViewById<TextView>(R.id.tv_permission_name)?.text = "通知使用权限"
                if (isNotificationEnabled()) {
                    nextStep()
                } else {
                    showPermissionDialog("开启通知使用权", 5)
                }
            }

            5 -> {
                findViewById<TextView>(R.id.tv_step_progress)?.text = "正在获取第(${step}/6)权限"
                findViewById<TextView>(R.id.tv_permission_name)?.text = "应用自启权限"
                // Auto-start has no check here, so this step always shows the dialog. The step
                // advances only when the user answers "已开启" in the popup shown after returning
                // with REQUEST_AUTOSTART.
                showPermissionDialog("设置应用自启权限", 7)
            }

            6 -> {
                findViewById<TextView>(R.id.tv_step_progress)?.text = "正在获取第(${step}/6)权限"
                findViewById<TextView>(R.id.tv_permission_name)?.text = "无障碍权限"
                // The last step never calls nextStep. Once accessibility is on, startServices
                // continues the flow to upload and navigation.
                if (isAccessibilityServiceEnabled()) {
                    // 调用服务
                    startServices()
                } else {
                    showPermissionDialog("设置无障碍权限", 6)
                }
            }
        }
    }

    /**
     * 根据权限类型打开对应的系统设置界面以请求权限
     *
     * @param permissionType 权限类型标识（2：悬浮窗，3：使用情况访问，4：忽略电池优化，5：通知，6：无障碍，7：自启）
     */
    private fun openPermissionSettings(permissionType: Int) {
        // Maps the permissionType from showPermissionDialog to the settings screen to open. Each
        // screen then reports back through onActivityResult with its own REQUEST_* code.
        when (permissionType) {
            2 -> { // 悬浮窗权限
                startActivityForResult(
                    Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:$packageName")
                    ),
                    REQUEST_OVERLAY
                )
            }

            3 -> { // 使用情况访问权限
                openUsageAccessSettings()
            }

            4 -> { // 忽略电池优化权限
                requestIgnoreBatteryOptimization()
            }

            5 -> { // 开启通知
                openNotificationSettings()
            }

            6 -> { // 授权无障碍
                openAccessibilitySettings()
            }

            7 -> { // 授权自启
                openAutoStartSettings()
            }
        }
    }

    /**
     * 忽略电池优化并请求权限
     */
    private fun requestIgnoreBatteryOptimization() {
        // Below API 23 nothing is started. The check that leads here,
        // isBatteryOptimizationIgnored, already returns true on those versions, so step 3 advances
        // there without a request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val intent = Intent().apply {
                action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                data = Uri.parse("package:$packageName")
            }
            startActivityForResult(intent, REQUEST_BATTERY)
        }
    }

    /**
     * 检查是否忽略电池优化
     */
    private fun isBatteryOptimizationIgnored(): Boolean {
        if (Build.VERSION.SDK_INT >= 23) {
            val pm = getSystemService(Context.POWER_SERVICE) as PowerManager
            return pm.isIgnoringBatteryOptimizations(packageName)
        }
        return true // API版本小于23时默认返回true
    }

    /**
     * 打开使用情况访问设置界面
     */
    private fun openUsageAccessSettings() {
        // Opens the general usage-access list rather than this app's entry; the grant is checked
        // again in onActivityResult under REQUEST_USAGE_ACCESS.
        val intent = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
        startActivityForResult(intent, REQUEST_USAGE_ACCESS)
    }

    /**
     * 检查使用情况访问权限
     */
    private fun hasUsageStatsPermission(): Boolean {
        // Usage access is an app op on every API level, so each branch asks AppOpsManager for
        // OPSTR_GET_USAGE_STATS (24 and 25, 23 and below, 26 and up).
        // Only MODE_ALLOWED counts there, so MODE_DEFAULT and MODE_IGNORED both mean not granted.
        if (Build.VERSION.SDK_INT > 23 && Build.VERSION.SDK_INT <= 25) {
            return (getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager).checkOpNoThrow(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), packageName
            ) == AppOpsManager.MODE_ALLOWED
        } else if (Build.VERSION.SDK_INT < 25) {
            return (getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager).checkOpNoThrow(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), packageName
            ) == AppOpsManager.MODE_ALLOWED
        } else {
            val appOps = getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            val uid = Process.myUid()
            val mode =
                appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, uid, packageName)
            return mode == AppOpsManager.MODE_ALLOWED
        }
    }

    /**
     * 检查应用是否有权限绘制在其他应用之上（悬浮窗）
     */
    private fun canDrawOverlays(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Settings.canDrawOverlays(this)
        } else true
    }

    /**
     * 检查本应用的无障碍服务是否已开启
     */
    private fun isAccessibilityServiceEnabled(): Boolean {
        // If the secure setting is absent (null), no service is enabled, so the result is false.
        val accessibilityEnabled = Settings.Secure.getString(
            contentResolver,
            Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
        ) ?: return false

        // The setting holds enabled services as flattened component names joined by ':'. Only an
        // entry equal to this app's full component string counts; for example,
        // "a/b:com.melnonex.smarklocking/com.melnonex.smarklocking.service.LBSAccessibilityService"
        // yields true on its second entry.
        val services = accessibilityEnabled.split(":")
        for (service in services) {
            if ("com.melnonex.smarklocking/com.melnonex.smarklocking.service.LBSAccessibilityService" == service) {
                return true
            }
        }
        return false
    }

    private fun isNotificationEnabled(): Boolean {
        val isEnabled: Boolean
        // On N and later the framework NotificationManager answers directly; older versions use
        // the compat helper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            isEnabled = notificationManager.areNotificationsEnabled()
        } else {
            isEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled()
        }
        return isEnabled
    }

    private fun nextStep() {
        // The bar is set to the step just completed, before it increments; for example, finishing
        // step 2 shows 2 segments and moves step to 3.
        findViewById<SegmentProgressBar>(R.id.segment_progress_bar)?.setProgress(step)
        if (step == 6) {
            step = 6  // 最大为 6
        } else {
            step++
        }
        // Clicking the button again starts the next step's check, so permissions that are already
        // granted are passed through in one chain without user taps.
        findViewById<TextView>(R.id.btn_next)?.performClick()
    }

    private fun showPermissionDialog(message: String, permissionType: Int) {
        // Only a confirm action is wired. Dismissing the dialog leaves step unchanged, and the
        // user taps "下一步" again to retry.
        XPopup.Builder(this)
            .asConfirm("授权提示", message, { openPermissionSettings(permissionType) })
            .show()
    }

    private fun onConfirmPopupPositive(requestCode: Int) {
        // Runs on the popup's confirm action. For accessibility it starts the services; for
        // auto-start it advances from step 5 to step 6.
        when (requestCode) {
            REQUEST_ACCESSIBILITY -> {// 调用服务
                startServices()
            }

            REQUEST_AUTOSTART -> {    // 自启动按钮触发后的操作
                nextStep()
            }
        }
    }

    private fun onConfirmPopupNegative(requestCode: Int) {
        // Runs on the popup's cancel action and reopens the relevant settings screen. Its result
        // comes back with the same request code, so the popup appears again until the user
        // confirms.
        when (requestCode) {
            REQUEST_ACCESSIBILITY -> {
                openAccessibilitySettings()
            }

            REQUEST_AUTOSTART -> {    // 自启动按钮触发后的操作
                PowerBootUtil.startToAutoStartSetting(this, REQUEST_AUTOSTART)
            }
        }
    }


    /**
     * 已设置管理密码时进入主页，否则提示设置管理密码
     */
    private fun checkSecretAndProceed() {
        // Written before the branch, so it is set whichever page comes next.
        APP.instance.mmkv.encode("KEY_FIRST_TIP", true)
        // An int of 1 under SECRET in the "SLS" file means a management password exists. Any other
        // value, including the default 0 when the key is missing, shows the prompt.
        if (SharedPreferencesUtil.getInt(this, "SLS", "SECRET", 0) == 1) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        } else {
            XPopup.Builder(this)
                .asConfirm(
                    "提示",
                    "防止任意修改软件设置的行为，\n请设置管理密码",
                    { openManagerPasswordSetup() },
                    { openMainActivity() }
                )
                .show()
        }
    }

    /**
     * 跳转到管理密码设置页面
     */
    private fun openManagerPasswordSetup() {
        // The false argument is passed to the password page's launcher, and this screen is
        // finished so Back does not return to the permission flow.
        ForgetManagerPsdActivity.launcher.start(this, false)
        finish()
    }

    /**
     * 跳转到主页面
     */
    private fun openMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        finish()
    }

    /**
     * 弹窗询问用户是否已按提示开启对应权限
     */
    private fun showConfirmPopup(requestCode: Int, permissionName: String) {
        // Dismissing a popup that is still showing avoids two stacked popups when a settings
        // screen returns again, for example after the cancel path reopens accessibility settings.
        if (mConfirmPopup?.isShow() == true) {
            mConfirmPopup?.dismiss()
        }
        // Touching outside and pressing Back are both disabled, so the user must pick one of the
        // two buttons. The first listener is the confirm action (positive handler) and the second
        // is the cancel action (negative handler).
        mConfirmPopup = XPopup.Builder(this)
            .dismissOnTouchOutside(false)
            .dismissOnBackPressed(false)
            .asConfirm(
                "提示", "是否按照屏幕提示开启了\n$permissionName",
                "未开启去设置", "已开启",
                { onConfirmPopupPositive(requestCode) },
                { onConfirmPopupNegative(requestCode) },
                false
            )
        mConfirmPopup?.show()
    }

    private fun initData() {
        // The container must exist before the fetches below subscribe, so that each onSubscribe
        // can register its Disposable for onDestroy.
        disposable = CompositeDisposable()
        // 指纹密钥检测
        fetchFingerprintSetting()
        refreshTerminalType()
        fetchLockConfig()
        fetchTodayPeriods()
        refreshAppWhitelist()
    }

    private fun fetchFingerprintSetting() {
        // The request is sent with the Android ID and the MMKV token; the result is delivered on
        // the main thread.
        RetrofitClient.instance.create(ApiService::class.java)
            .getBiometricSecret(
                OSUtils.getAndroidId(),
                APP.instance.mmkv.decodeString("TOKEN")
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<RespBiometric?>() {
                override fun onSuccess(biometric: RespBiometric?) {
                    // A null response leaves the stored SECRET_FINGER value untouched. A null
                    // fingerprintSecret inside a response is stored as false.
                    if (biometric != null) {
                        APP.instance.mmkv.encode(
                            "SECRET_FINGER",
                            biometric.fingerprintSecret ?: false
                        )
                    }
                }

                override fun onFailure(code: Int, msg: String?) {
                    super.onFailure(code, msg)
                    LogUtils.e("PermissionsActivity", "checkFingerPrint $msg")
                }

                override fun onSubscribe(d: Disposable) {
                    disposable?.add(d)
                }
            })
    }

    private fun refreshTerminalType() {
        val apiService = RetrofitClient.instance.create(
            ApiService::class.java
        )
        val terminalContentObservable =
            apiService.getUsrTerminalType(
                token = APP.instance.mmkv.decodeString("TOKEN"),
                terminalId = APP.instance.mmkv.decodeString("TERMINAL_ID")
            )
        terminalContentObservable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<UserTerminalsContentResp?>() {
                override fun onSuccess(terminalContentResp: UserTerminalsContentResp?) {
                    if (terminalContentResp == null) return

                    // The mapping is inverted: controller "1" stores CLIENT_TYPE "0", and any
                    // other value, including null, stores "1".
                    if ("1" == terminalContentResp.controller) {
                        APP.instance.mmkv.encode(
                            "CLIENT_TYPE",
                            "0"
                        )
                    } else {
                        APP.instance.mmkv.encode(
                            "CLIENT_TYPE",
                            "1"
                        )
                    }
                }

                override fun onFailure(code: Int, msg: String?) {
                    super.onFailure(code, msg)
                    LogUtils.e("PermissionsActivity", "refreshUsrTerminalType -- $msg")
                }

                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    disposable?.add(d)
                }
            })
    }

    private fun refreshAppWhitelist() {
        val softListObservable =
            RetrofitClient.instance.create(SoftListApi::class.java).getSoftList(
                terminalId = APP.instance.mmkv.decodeString("TERMINAL_ID"),
                type = 1
            )
        softListObservable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<List<RespSoftList>?>() {
                override fun onSuccess(list: List<RespSoftList>?) {
                    // The whole whitelist table is cleared before the new rows are inserted. A
                    // successful null or empty list therefore leaves it empty, while a failed
                    // request leaves the old rows in place.
                    val whiteListDao = APP.daoSession.whiteListEntityDao;
                    whiteListDao?.deleteAll()
                    list?.forEach {
                        val whiteListBean = WhiteListEntity()
                        whiteListBean.name = it.name
                        whiteListBean.identity = it.identity
                        whiteListBean.icon = it.icon
                        APP.daoSession.whiteListEntityDao.insertOrReplace(whiteListBean)
                    }
                }

                override fun onFailure(code: Int, msg: String?) {
                    super.onFailure(code, msg)
                    LogUtils.e("PermissionsActivity", "refreshWhiteListConfig -- $msg")
                }

                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    disposable?.add(d)
                }
            })
    }

    private fun fetchLockConfig() {
        // Unlike the MMKV-based fetches above, this one reads the token and terminal ID from the
        // "SLS" SharedPreferences file, with empty-string defaults.
        RetrofitClient.instance.create(ApiService::class.java)
            .getLockConfig(
                OSUtils.getAndroidId(),
                SharedPreferencesUtil.getString(
                    applicationContext,
                    "SLS",
                    "TOKEN",
                    ""
                ),
                SharedPreferencesUtil.getString(
                    applicationContext,
                    "SLS", "TERMINAL_ID", ""
                )
            )
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .subscribe(object : BaseObserver<LockConfigResp?>() {
                // Because both subscribeOn and observeOn use the io scheduler, this callback and
                // its DAO writes run off the main thread. No onFailure override is present, so
                // failures go to BaseObserver's handling.
                override fun onSuccess(cResp: LockConfigResp?) {
                    if (cResp == null) return
                    val cEntity = LockConfigEntity()
                    cEntity.terminalId = cResp.terminalId
                    cEntity.useTime = cResp.useTime
                    // Null fields fall back to fixed defaults: unlockRule 1, the day limits,
                    // urgentTime and status 0. Other fields are copied as they are, nulls
                    // included.
                    cEntity.unlockRule = cResp.unlockRule ?: 1
                    cEntity.goal = cResp.goal
                    cEntity.unlockDayLimit =
                        cResp.unlockDayLimit ?: 0
                    cEntity.urgentDayLimit =
                        cResp.urgentDayLimit ?: 0
                    cEntity.urgentTime = cResp.urgentTime ?: 0
                    cEntity.updateTime = cResp.updateTime
                    cEntity.createTime = cResp.createTime
                    cEntity.status = cResp.status ?: 0
                    APP.daoSession.lockConfigEntityDao.insertOrReplace(cEntity)
                    // Lock times are replaced wholesale. Every row is deleted and each list item
                    // is inserted with the response's terminalId; a null list leaves the table
                    // empty.
                    APP.daoSession.lockTimeEntityDao.deleteAll()
                    cResp.lockTimeList?.forEach {
                        val ltEntity = LockTimeEntity()
                        ltEntity.terminalId = cResp.terminalId
                        // A missing type is stored as -1.
                        ltEntity.type = it.type ?: -1
                        ltEntity.start = it.start
                        ltEntity.end = it.end
                        APP.daoSession.lockTimeEntityDao.insertOrReplace(ltEntity)
                    }
                }

                override fun onSubscribe(d: Disposable) {
                    disposable?.add(d)
                }
            })
    }

    private fun fetchTodayPeriods() {
        RetrofitClient.instance.create(ApiService::class.java)
            .getTodayPeriodConfigs(
                OSUtils.getAndroidId(),
                SharedPreferencesUtil.getString(
                    applicationContext,
                    "SLS",
                    "TOKEN",
                    ""
                )
            )
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .subscribe(object : BaseObserver<MutableList<TodayPeriodConfigResp>?>() {
                override fun onSuccess(list: MutableList<TodayPeriodConfigResp>?) {
                    // Rows are upserted without clearing the table first, so earlier period
                    // entries that are not in this response stay in place. A null type becomes -1.
                    list?.forEach {
                        val entity = PeriodConfigEntity()
                        entity.date = it.date
                        entity.type = it.type ?: -1
                        APP.daoSession.periodConfigEntityDao.insertOrReplace(entity)
                    }
                }

                override fun onSubscribe(d: Disposable) {
                    disposable?.add(d)
                }
            })
    }


    private fun startServices() {
        // The three services are started before the wake lock and the upload. The upload's
        // callbacks then leave this screen through checkSecretAndProceed.
        startService(Intent(this, CoreService::class.java))
        startService(Intent(this, GuardService::class.java))
        startService(Intent(this, JobWakeUpService::class.java))
        acquireWakeLock(this)
        uploadTerminalPermissions()
    }

    private fun openAccessibilitySettings() {
        val intent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
        startActivityForResult(intent, REQUEST_ACCESSIBILITY)
    }

    private fun openNotificationSettings() {
        val intent = Intent()
        // From O on, the app-notification settings screen takes the package in the framework
        // extra; earlier versions get the "app_package" and "app_uid" extras on the same action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //android 8.0引导
            intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
        } else {
            //8.0以下采取的措施
            intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            intent.putExtra("app_package", packageName)
            intent.putExtra("app_uid", applicationInfo.uid)
        }
        startActivityForResult(intent, REQUEST_NOTIFICATION)
    }

    private fun openAutoStartSettings() {
        PowerBootUtil.startToAutoStartSetting(this, REQUEST_AUTOSTART)
    }


    /**
     * 获取唤醒锁：7点至22点之间持有5分钟，其余时间持有5秒
     */
    @Synchronized
    private fun acquireWakeLock(context: Context) {
        // A lock is created and acquired only once per screen; later calls only log, even if the
        // timed lock has already expired.
        if (wakeLock == null) {
            val powerManager: PowerManager =
                context.getSystemService(Context.POWER_SERVICE) as PowerManager
            wakeLock = powerManager.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK,
                CoreService::class.java.name
            )
            // With reference counting, each acquire needs a matching release; the timed acquire
            // below also ends the hold by itself once its timeout runs out.
            wakeLock?.setReferenceCounted(true)
            val c: Calendar = Calendar.getInstance()
            c.timeInMillis = System.currentTimeMillis()
            val hour: Int = c.get(Calendar.HOUR_OF_DAY)
            // Hours 7 to 22 hold the lock for 300000 ms (5 minutes); hours 23 and 0 to 6 hold it
            // for 5000 ms. For example, at 14:30 the hour is 14, so the hold is 5 minutes; at
            // 23:10 the hour is 23, so it is 5 seconds.
            if (hour < 23 && hour > 6) {
                wakeLock?.acquire(300000L)
            } else {
                wakeLock?.acquire(5000L)
            }
        }
        LogUtils.e("PermissionsActivity", "getLock")
    }

    /**
     * 释放设置的唤醒锁
     */
    @Synchronized
    private fun releaseWakeLock() {
        if (wakeLock != null) {
            // The isHeld check matters because a timed lock may already have expired, and
            // releasing a reference-counted lock that is not held throws. The field is cleared
            // either way.
            if (wakeLock!!.isHeld()) {
                wakeLock!!.release()
                LogUtils.e("PermissionsActivity", "Lock release")
            }
            wakeLock = null
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // For overlay, usage access, battery and notifications, a permission that is still missing
        // does nothing here; the step stays the same, and the next tap of the button checks and
        // asks again.
        when (requestCode) {
            REQUEST_ACCESSIBILITY -> {// 无障碍授权
                if (isAccessibilityServiceEnabled()) {
                    // 调用服务
                    startServices()
                } else {
                    showConfirmPopup(REQUEST_ACCESSIBILITY, "无障碍权限")
                }
            }

            REQUEST_OVERLAY -> {// 悬浮窗
                // A granted result calls nextStep, whose performClick immediately runs the next
                // step's check.
                if (canDrawOverlays()) {
                    nextStep()
                }
            }

            REQUEST_USAGE_ACCESS -> {// 使用情况访问
                if (hasUsageStatsPermission()) {
                    nextStep()
                }
            }

            REQUEST_BATTERY -> {    // 忽略电池优化
                if (isBatteryOptimizationIgnored()) {
                    nextStep()
                }
            }

            REQUEST_NOTIFICATION -> {   // 开启通知使用权
                if (isNotificationEnabled()) {
                    nextStep()
                }
            }

            REQUEST_AUTOSTART -> {    // 自启动
                // Auto-start has no system check, so the user is asked to confirm in a popup; the
                // answer goes to onConfirmPopupPositive or onConfirmPopupNegative.
                showConfirmPopup(REQUEST_AUTOSTART, "自启动权限")
            }

            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // EasyPermissions turns the raw result into calls to onPermissionsGranted or
        // onPermissionsDenied on this Activity.
        EasyPermissions.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults,
            this
        )
    }

    override fun onPermissionsDenied(
        requestCode: Int, perms: List<String>
    ) {
        // Only a "don't ask again" denial shows the dialog that leads to the app's settings page.
        // An ordinary denial shows nothing.
        if (EasyPermissions.somePermissionPermanentlyDenied(
                this, perms
            )
        ) {
            AppSettingsDialog.Builder(this)
                .setTitle("权限申请提示")
                .setRationale("小蜡笔锁屏没有相关权限可能无法正常使用。")
                .setNegativeButton("取消")
                .setPositiveButton("去授权")
                .build().show()
        }
    }

    override fun onPermissionsGranted(
        requestCode: Int,
        perms: List<String>
    ) {
        // Only the location request code advances the step; grants with any other code are
        // ignored.
        when (requestCode) {
            REQUEST_LOCATION_PERMISSION -> {
                nextStep()
            }
        }
    }

    private fun uploadTerminalPermissions() {
        showLoading()
        // Builds a fixed list of nine permission names in this order and sends it as one request;
        // the names are not checked against what was actually granted.
        val reqTerminalPermission = ReqTerminalPermission()
        ReqTerminalPermissionInfo().apply {
            permission = "存储权限"
            reqTerminalPermission.terminalPermissions.add(this)
        }
        ReqTerminalPermissionInfo().apply {
            permission = "电话权限"
            reqTerminalPermission.terminalPermissions.add(this)
        }
        ReqTerminalPermissionInfo().apply {
            permission = "应用列表权限"
            reqTerminalPermission.terminalPermissions.add(this)
        }
        ReqTerminalPermissionInfo().apply {
            permission = "通知权限"
            reqTerminalPermission.terminalPermissions.add(this)
        }
        ReqTerminalPermissionInfo().apply {
            permission = "忽略电池优化"
            reqTerminalPermission.terminalPermissions.add(this)
        }
        ReqTerminalPermissionInfo().apply {
            permission = "使用情况访问权限"
            reqTerminalPermission.terminalPermissions.add(this)
        }
        ReqTerminalPermissionInfo().apply {
            permission = "无障碍权限"
            reqTerminalPermission.terminalPermissions.add(this)
        }
        ReqTerminalPermissionInfo().apply {
            permission = "悬浮窗、后台启动页面权限"
            reqTerminalPermission.terminalPermissions.add(this)
        }

        ReqTerminalPermissionInfo().apply {
            permission = "应用自启权限"
            reqTerminalPermission.terminalPermissions.add(this)
        }
        // The loading indicator shown above is dismissed in both callbacks below, and both then
        // continue to checkSecretAndProceed, so a failed upload does not block leaving this
        // screen.
        RetrofitClient.instance.create(ApiService::class.java).postTerminalPermission(
            terminalPermission = reqTerminalPermission
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<Any?>() {
                // On failure the message is logged after navigation has already started.
                override fun onFailure(code: Int, msg: String?) {
                    super.onFailure(code, msg)
                    dismissLoading()
                    checkSecretAndProceed()
                    LogUtils.e("PermissionsActivity", msg.toString())
                }

                override fun onSuccess(result: Any?) {
                    dismissLoading()
                    checkSecretAndProceed()
                }
            })

    }

}
