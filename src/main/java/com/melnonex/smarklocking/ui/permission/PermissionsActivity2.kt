/*
 * Walks the user through seven system permission screens in a fixed order, then starts the app's
 * background services and records the permission state on a server. While it runs, it also fetches
 * fingerprint, terminal-type, lock-config, period-config and whitelist data in the background and
 * stores the results in MMKV or the local DAO tables. Progress is tracked in currentStep. Tapping
 * tv_open_step checks the permission for that step and either advances or shows a dialog that
 * opens the matching settings screen. The result returns through onActivityResult, where a
 * matching request code re-checks the permission and calls advanceStep. After the last step,
 * openService and postTerminalPermission run, and routeAfterPermissions chooses the next screen.
 */
package com.melnonex.smarklocking.ui.permission

import io.reactivex.rxjava3.schedulers.Schedulers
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
import android.widget.TextView

import com.core.network.BaseObserver
import com.core.network.RetrofitClient
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import com.core.utils.LogUtils
import com.core.utils.SharedPreferencesUtil
import com.lxj.xpopup.impl.ConfirmPopupView
import com.melnonex.smarklocking.APP
import com.melnonex.smarklocking.R
import com.melnonex.smarklocking.bean.request.RespSoftList
import com.melnonex.smarklocking.bean.response.LockConfigResp
import com.melnonex.smarklocking.bean.response.ReqTerminalPermission
import com.melnonex.smarklocking.bean.response.ReqTerminalPermissionInfo
import com.melnonex.smarklocking.bean.response.RespBiometric
import com.melnonex.smarklocking.bean.response.TodayPeriodConfigResp
import com.melnonex.smarklocking.bean.response.UserTerminalsContentResp
import com.melnonex.smarklocking.service.CoreService
import com.melnonex.smarklocking.service.GuardService
import com.melnonex.smarklocking.service.JobWakeUpService
import com.melnonex.smarklocking.ui.MainActivity
import com.melnonex.smarklocking.ui.mine.ForgetManagerPsdActivity
import com.melnonex.smarklocking.ui.widget.SegmentProgressBar
import com.melnonex.smarklocking.utils.OSUtils
import com.melnonex.smarklocking.utils.PowerBootUtil

import androidx.core.app.NotificationManagerCompat

import com.lxj.xpopup.XPopup

import com.melnonex.smarklocking.db.LockConfigEntity
import com.melnonex.smarklocking.db.LockTimeEntity
import com.melnonex.smarklocking.db.PeriodConfigEntity
import com.melnonex.smarklocking.db.WhiteListEntity
import app.network.api.ApiService
import app.network.api.SoftListApi
import app.network.api.getSoftList
import app.network.api.getUsrTerminalType
import app.network.api.postTerminalPermission
import app.ui.BaseActivity

import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

import java.util.Calendar

import pub.devrel.easypermissions.EasyPermissions

import pub.devrel.easypermissions.AppSettingsDialog

class PermissionsActivity2 : BaseActivity(), EasyPermissions.PermissionCallbacks {

    /**
     * Created in initData before any request subscribes, so each onSubscribe override can add its
     * Disposable; all of them are disposed together in onDestroy.
     */
    private var disposables: CompositeDisposable? = null
    /**
     * Set only by getLock and cleared by releaseWakeLock; it stays null until the accessibility
     * step finishes.
     */
    private var wakeLock: PowerManager.WakeLock? = null

    /**
     * Ranges from 1 to 7 and selects the branch in bindStepButton. advanceStep is the only place
     * it is incremented, and after step 7 openService runs instead, so it never reaches 8.
     */
    private var currentStep = 1

    /**
     * Held so that showRetryDialog can dismiss an earlier retry popup before building a new one,
     * which keeps at most one retry popup on screen.
     */
    private var confirmPopup: ConfirmPopupView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permissions2)
        // The same PERMISSION_FLAG is written to both SharedPreferences and MMKV.
        // SECRET_VALIDITY_BOOLEAN stays true only while this activity lives and is reset in
        // onDestroy.
        SharedPreferencesUtil.putBase(this, "SLS", "PERMISSION_FLAG", true)
        APP.app.mmkv.encode("PERMISSION_FLAG", true)
        APP.app.mmkv.encode("SECRET_VALIDITY_BOOLEAN", true)
        // initData must run before bindStepButton is used, because it creates the
        // CompositeDisposable that the network observers add to.
        initData()
        bindStepButton()
    }

    override fun onDestroy() {
        // Cancels any requests that are still in flight, but only those whose onSubscribe added
        // them to disposables.
        disposables?.dispose()
        releaseWakeLock()
        APP.app.mmkv.encode("SECRET_VALIDITY_BOOLEAN", false)
        super.onDestroy()
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Handles the return from each settings screen by its request code: 101 accessibility, 102
     * overlay, 103 usage stats, 104 battery optimisation, 105 notifications, 107 auto-start, 108
     * background pop-up. If a check fails, nothing happens and currentStep is unchanged, so the
     * next tap on the button shows the same step's dialog again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            101 -> {
                // On success this leads straight to openService, because accessibility is the last
                // step.
                if (isAccessibilityServiceEnabled()) {
                    openService()
                } else {
                    showRetryDialog(101, "无障碍权限")
                }
            }
            // advanceStep re-clicks the step button, so a granted permission here moves straight
            // on to the next step's check.
            102 -> if (canDrawOverlay()) advanceStep()
            103 -> if (hasUsageStatsPermission()) advanceStep()
            104 -> if (isIgnoringBatteryOptimizations()) advanceStep()
            105 -> if (isNotificationEnabled()) advanceStep()
            // The app cannot read auto-start or background pop-up state, so codes 107 and 108
            // always ask the user to confirm by hand through showRetryDialog.
            107 -> showRetryDialog(107, "自启动权限")
            108 -> showRetryDialog(108, "后台启动页面权限")
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        //权限申请成功
        when (requestCode) {
            // A grant under request code 1006 moves the flow on one step, like a successful
            // settings check.
            1006 -> {
                advanceStep()
            }
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        //权限申请失败
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder(this)
                .setTitle("权限申请提示")
                .setRationale("小蜡笔锁屏没有相关权限可能无法正常使用。")
                .setNegativeButton("取消")
                .setPositiveButton("去授权")
                .build().show()
        }
    }

    private fun initData() {
        // A new CompositeDisposable is created here, replacing any earlier one.
        disposables = CompositeDisposable()
        // The five requests below are independent and all start at once; none of them waits for
        // another or for the permission steps.
        checkFingerPrint()
        getUsrTerminalType()
        getLockConfig()
        getTodayPeriodConfig()
        refreshWhiteList()
    }

    private fun checkFingerPrint() {
        RetrofitClient.getInstance()
            .create(ApiService::class.java)
            .getBiometricSecret(OSUtils.getAndroidId(), APP.app.mmkv.decodeString("TOKEN"))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<RespBiometric>() {
                override fun onSuccess(t: RespBiometric?) {
                    t?.let {
                        // A null fingerprintSecret is stored as false; if the whole response is
                        // null, nothing is written.
                        APP.app.mmkv.encode("SECRET_FINGER", it.fingerprintSecret ?: false)
                    }
                }

                override fun onSubscribe(d: Disposable) {
                    disposables?.add(d)
                }

                override fun onFailure(code: Int, msg: String?) {
                    super.onFailure(code, msg)
                    LogUtils.e("PermissionsActivity2", "checkFingerPrint $msg")
                }
            })
    }

    /**
     * 开启通知使用权限
     */
    private fun openNotificationSettings() {
        val intent = Intent()
        // Both branches use the same action. Before Android O the package and uid are also passed
        // as the extras app_package and app_uid.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
        } else {
            intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            intent.putExtra("app_package", packageName)
            intent.putExtra("app_uid", applicationInfo.uid)
        }
        // Request code 105 is what onActivityResult uses to re-check notifications.
        startActivityForResult(intent, 105)
    }

    /**
     * Each tap updates the step label and permission name, then either advances (permission
     * already held) or shows the authorization dialog. The dialog type number differs from the
     * step number. For example, step 1 uses type 2, which leads to request 102, and step 7 uses
     * type 6, which leads to request 101.
     */
    private fun bindStepButton() {
        findViewById<TextView>(R.id.tv_open_step)?.setOnClickListener {
            when (currentStep) {
                1 -> {
                    findViewById<TextView>(R.id.tv_now_step)?.text = "正在获取第(${currentStep}/7)权限"
                    findViewById<TextView>(R.id.tv_name_rights)?.text = "悬浮窗权限"
                    if (canDrawOverlay()) {
                        advanceStep()
                    } else {
                        showAuthorizationDialog("开启悬浮窗权限", 2)
                    }
                }
                2 -> {
                    findViewById<TextView>(R.id.tv_now_step)?.text = "正在获取第(${currentStep}/7)权限"
                    findViewById<TextView>(R.id.tv_name_rights)?.text = "APP使用记录权限"
                    if (hasUsageStatsPermission()) {
                        advanceStep()
                    } else {
                        showAuthorizationDialog("激活APP使用记录权限", 3)
                    }
                }
                3 -> {
                    findViewById<TextView>(R.id.tv_now_step)?.text = "正在获取第(${currentStep}/7)权限"
                    findViewById<TextView>(R.id.tv_name_rights)?.text = "忽略电池优化"
                    if (isIgnoringBatteryOptimizations()) {
                        advanceStep()
                    } else {
                        showAuthorizationDialog("忽略电池优化", 4)
                    }
                }
                4 -> {
                    findViewById<TextView>(R.id.tv_now_step)?.text = "正在获取第(${currentStep}/7)权限"
                    findViewById<TextView>(R.id.tv_name_rights)?.text = "通知使用权限"
                    if (isNotificationEnabled()) {
                        advanceStep()
                    } else {
                        showAuthorizationDialog("开启通知使用权", 5)
                    }
                }
                5 -> {
                    findViewById<TextView>(R.id.tv_now_step)?.text = "正在获取第(${currentStep}/7)权限"
                    findViewById<TextView>(R.id.tv_name_rights)?.text = "应用自启权限"
                    // Steps 5 and 6 have no check the app can run, so they always show the dialog,
                    // and the user confirms the outcome later in showRetryDialog.
                    showAuthorizationDialog("设置应用自启权限", 7)
                }
                6 -> {
                    findViewById<TextView>(R.id.tv_now_step)?.text = "正在获取第(${currentStep}/7)权限"
                    findViewById<TextView>(R.id.tv_name_rights)?.text = "后台弹出界面权限"
                    showAuthorizationDialog("开启后台弹出界面权限", 8)
                }
                7 -> {
                    findViewById<TextView>(R.id.tv_now_step)?.text = "正在获取第(${currentStep}/7)权限"
                    findViewById<TextView>(R.id.tv_name_rights)?.text = "无障碍权限"
                    // If accessibility is already on, the flow finishes here without opening
                    // settings again.
                    if (isAccessibilityServiceEnabled()) {
                        openService()
                    } else {
                        showAuthorizationDialog("设置无障碍权限", 6)
                    }
                }
            }
        }
    }

    /**
     * Final action of the flow. It starts three services, takes a timed wake lock, then posts the
     * permission report. That report's callbacks leave this screen whether the post succeeds or
     * fails.
     */
    private fun openService() {
        startService(Intent(this, CoreService::class.java))
        startService(Intent(this, GuardService::class.java))
        startService(Intent(this, JobWakeUpService::class.java))
        getLock(this)
        postTerminalPermission()
    }

    /**
     * 判断 悬浮窗口权限是否打开
     */
    private fun canDrawOverlay(): Boolean {
        // Before Android M overlay drawing needs no runtime grant, so the check reports true.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Settings.canDrawOverlays(this)
        } else {
            true
        }
    }


    /**
     * type picks the settings screen that opens when the user confirms. Cancelling closes the
     * popup and leaves currentStep unchanged.
     */
    private fun showAuthorizationDialog(title: String, type: Int) {
        XPopup.Builder(this)
            .asConfirm("授权提示", title, {
                when (type) {
                    2 -> {
                        //悬浮窗权限
                        val intent = Intent(
                            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + this.packageName)
                        )
                        startActivityForResult(intent, 102)
                    }
                    3 -> {
                        //使用详情权限
                        openUsageAccessSettings()
                    }
                    4 -> {
                        //电池白名单
                        requestIgnoreBatteryOptimization()
                    }
                    5 -> {
                        //通知权限
                        openNotificationSettings()
                    }
                    6 -> {
                        //无障碍权限
                        openAccessibilitySettings()
                    }
                    7 -> {
                        //自启动权限
                        openAutoStartSetting()
                    }
                    8 -> {
                        //启动后台页面权限
                        openBackgroundPopupSetting()
                    }
                }
            })
            .show()
    }

    /**
     * Marks the finished step on the progress bar before incrementing. It then clicks the step
     * button in code, so the next step is checked at once. This chains through every permission
     * that is already granted. For example, if steps 2 and 3 are both held, one call moves
     * currentStep from 2 to 4 and shows the notification dialog.
     */
    private fun advanceStep() {
        findViewById<SegmentProgressBar>(R.id.progressBar)?.setProgress(currentStep)
        currentStep++
        findViewById<TextView>(R.id.tv_open_step)?.performClick()
    }

    /**
     * 授权界面
     * 无障碍权限
     */
    private fun openAccessibilitySettings() {
        startActivityForResult(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), 101)
    }

    /**
     * 打开自启动权限
     */
    private fun openAutoStartSetting() {
        // PowerBootUtil opens the auto-start screen and reports back under request code 107.
        PowerBootUtil.startToAutoStartSetting(this, 107)
    }

    /**
     * 申请忽略电池优化
     */
    private fun requestIgnoreBatteryOptimization() {
        // Below Android M nothing is launched, so no result arrives under code 104.
        // isIgnoringBatteryOptimizations returns true there anyway, so step 3 advances before this
        // is ever reached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val intent = Intent()
            intent.action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
            intent.data = Uri.parse("package:$packageName")
            startActivityForResult(intent, 104)
        }

    }

    private fun openBackgroundPopupSetting() {
        // Reports back under request code 108.
        PowerBootUtil.startToPermissionSetting(this, 108)
    }

    /**
     * 设置允许使用权限的应用(有权查看使用权限的应用程序)
     */
    private fun openUsageAccessSettings() {
        startActivityForResult(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), 103)
    }

    /**
     * 判断是 是否拥有 对用的权限或是 是否打开了相关的设置
     */
    private fun isAccessibilityServiceEnabled(): Boolean {
        // Reads the secure setting that lists enabled accessibility services as component names
        // separated by colons; a null value means none are enabled.
        val accessibilityEnabled: String =
            Settings.Secure.getString(
                contentResolver,
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
            )
                ?: return false
        // Only an exact match on the fully qualified component string counts. A short-form name
        // such as one starting with a slash after the package would not match.
        return accessibilityEnabled
            .split(":")
            .any { service ->
                service == "com.melnonex.smarklocking/com.melnonex.smarklocking.service.LBSAccessibilityService"
            }
    }

    private fun hasUsageStatsPermission(): Boolean {
        // Every branch asks AppOpsManager for OPSTR_GET_USAGE_STATS for this uid and package. Only
        // MODE_ALLOWED counts as granted, so MODE_DEFAULT or MODE_IGNORED returns false.
        return if (Build.VERSION.SDK_INT in 24..25) {
            //Android 7.0 7.1
            (this.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager).checkOpNoThrow(
                AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), this.packageName
            ) == AppOpsManager.MODE_ALLOWED
        } else {
            if (Build.VERSION.SDK_INT >= 25) {
                val appOps = this.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
                appOps.checkOpNoThrow(
                    AppOpsManager.OPSTR_GET_USAGE_STATS,
                    Process.myUid(), this.packageName
                ) == AppOpsManager.MODE_ALLOWED
            } else {
                //Android N 以下
                (this.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager).checkOpNoThrow(
                    AppOpsManager.OPSTR_GET_USAGE_STATS,
                    Process.myUid(), this.packageName
                ) == AppOpsManager.MODE_ALLOWED
            }
        }
    }

    /**
     * 查看 通知权限是否获取
     */
    private fun isNotificationEnabled(): Boolean {
        var notificationEnabled = false
        // From Android N onward it asks NotificationManager directly; older versions go through
        // NotificationManagerCompat.
        notificationEnabled = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            val isOpened: Boolean = notificationManager.areNotificationsEnabled()
            isOpened
        } else {
            NotificationManagerCompat.from(this).areNotificationsEnabled()
        }
        return notificationEnabled
    }

    private fun isIgnoringBatteryOptimizations(): Boolean {
        var isIgnoring = false
        // Before Android M there is no battery optimisation whitelist, so the step is treated as
        // already satisfied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val powerManager = getSystemService(POWER_SERVICE) as PowerManager
            isIgnoring = powerManager.isIgnoringBatteryOptimizations(packageName)
        } else {
            isIgnoring = true
        }
        return isIgnoring
    }

    /**
     * 跳转到设置
     * 自启动权限需要再次确认
     */
    private fun showRetryDialog(requestCode: Int, message: String) {
        // Dismisses any earlier retry popup, so returning from settings several times never stacks
        // popups.
        confirmPopup?.let {
            if (it.isShow()) it.dismiss()
        }
        confirmPopup = XPopup.Builder(this)
            .dismissOnTouchOutside(false)
            .dismissOnBackPressed(false)
            .asConfirm("提示", "是否按照屏幕提示开启了\n$message", "未开启去设置", "已开启", {
                when (requestCode) {
                    108 -> advanceStep()
                    // For accessibility, confirming leads to openService without checking the
                    // setting again.
                    101 -> openService()
                    107 -> advanceStep()
                }
            }, {
                when (requestCode) {
                    108 -> PowerBootUtil.startToPermissionSetting(this, 108)
                    101 -> openAccessibilitySettings()
                    107 -> PowerBootUtil.startToAutoStartSetting(this, 107)
                }
            }, false)
        confirmPopup?.show()
    }

    /**
     * 提交终端权限信息
     */
    private fun postTerminalPermission() {
        // The loading indicator stays until one of the observer callbacks calls dismissLoading.
        showLoading()
        val reqTerminalPermission = ReqTerminalPermission()
        val reqTerminalPermissionInfo = ReqTerminalPermissionInfo()
        // The report is a fixed list of nine permission names. It is built the same way every time
        // and does not depend on which permissions were actually granted.
        reqTerminalPermissionInfo.permission = "存储权限"
        reqTerminalPermission.terminalPermissions.add(reqTerminalPermissionInfo)
        val reqTerminalPermissionInfo1 = ReqTerminalPermissionInfo()
        reqTerminalPermissionInfo1.permission = "电话权限"
        reqTerminalPermission.terminalPermissions.add(reqTerminalPermissionInfo1)
        val reqTerminalPermissionInfo2 = ReqTerminalPermissionInfo()
        reqTerminalPermissionInfo2.permission = "应用列表权限"
        reqTerminalPermission.terminalPermissions.add(reqTerminalPermissionInfo2)
        val reqTerminalPermissionInfo3 = ReqTerminalPermissionInfo()
        reqTerminalPermissionInfo3.permission = "通知权限"
        reqTerminalPermission.terminalPermissions.add(reqTerminalPermissionInfo3)
        val reqTerminalPermissionInfo4 = ReqTerminalPermissionInfo()
        reqTerminalPermissionInfo4.permission = "忽略电池优化"
        reqTerminalPermission.terminalPermissions.add(reqTerminalPermissionInfo4)
        val reqTerminalPermissionInfo5 = ReqTerminalPermissionInfo()
        reqTerminalPermissionInfo5.permission = "使用情况访问权限"
        reqTerminalPermission.terminalPermissions.add(reqTerminalPermissionInfo5)
        val reqTerminalPermissionInfo6 = ReqTerminalPermissionInfo()
        reqTerminalPermissionInfo6.permission = "无障碍权限"
        reqTerminalPermission.terminalPermissions.add(reqTerminalPermissionInfo6)
        val reqTerminalPermissionInfo7 = ReqTerminalPermissionInfo()
        reqTerminalPermissionInfo7.permission = "悬浮窗、后台启动页面权限"
        reqTerminalPermission.terminalPermissions.add(reqTerminalPermissionInfo7)
        val reqTerminalPermissionInfo8 = ReqTerminalPermissionInfo()
        reqTerminalPermissionInfo8.permission = "应用自启权限"
        reqTerminalPermission.terminalPermissions.add(reqTerminalPermissionInfo8)
        RetrofitClient.getInstance().create(ApiService::class.java)
            .postTerminalPermission(
                terminalPermission = reqTerminalPermission
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<Any>() {
                // A failed post still routes onward, so a network error cannot leave the user
                // stuck on this screen.
                override fun onFailure(code: Int, msg: String?) {
                    super.onFailure(code, msg)
                    dismissLoading()
                    routeAfterPermissions()
                    LogUtils.e("PermissionsActivity2", msg.toString())
                }

                override fun onSuccess(t: Any?) {
                    dismissLoading()
                    routeAfterPermissions()
                }
            })
    }

    /**
     * 设置密码的页面
     */
    private fun routeAfterPermissions() {
        // When the SLS SECRET int equals 1, the password prompt is skipped and MainActivity opens;
        // any other value, including the default 0, shows the prompt.
        APP.app.mmkv.encode("KEY_FIRST_TIP", true)
        if (SharedPreferencesUtil.getInt(
                this,
                "SLS",
                "SECRET",
                0
            ) == 1
        ) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
            return
        }
        // Both choices finish this activity. Confirming opens the password activity with false,
        // and cancelling opens MainActivity.
        XPopup.Builder(this)
            .asConfirm("提示", "防止任意修改软件设置的行为，\n请设置管理密码", {
                //设置密码
                ForgetManagerPsdActivity.launcher.start(this@PermissionsActivity2, false)
                finish()
            }, {
                //稍后设置
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }).show()
    }

    /**
     * 获取设备电源锁
     */
    private fun getLock(context: Context) {
        // The lock is created only when the field is null, so repeated calls neither create a
        // second lock nor acquire this one again.
        synchronized(this) {
            if (wakeLock == null) {
                val mgr = context.getSystemService(POWER_SERVICE) as PowerManager
                wakeLock = mgr.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK,
                    CoreService::class.java.name
                )
                // Reference counting is on, so each acquire needs a matching release.
                wakeLock?.setReferenceCounted(true)
                val c = Calendar.getInstance()
                c.timeInMillis = System.currentTimeMillis()
                val hour = c[Calendar.HOUR_OF_DAY]
                // The timeout depends on the local hour, including both ends of the range. At
                // 22:59 the hour is 22, so the lock lasts 300000 ms (five minutes); at 23:00 it
                // lasts only 5000 ms.
                if (hour in 7..22) {
                    wakeLock?.acquire(300000L)
                } else {
                    wakeLock?.acquire(5000L)
                }
            }
            LogUtils.e("PermissionsActivity2", "getLock")
        }
    }

    /**
     *  释放设备电源锁
     */
    @Synchronized
    private fun releaseWakeLock() {
        wakeLock?.let {
            // A timed lock may already have expired, so release is called only while it is still
            // held. The field is cleared either way, so a later getLock creates a new one.
            if (it.isHeld) {
                wakeLock?.release()
                LogUtils.e("PermissionsActivity2", "Lock release")
            }
            wakeLock = null
        }

    }

    /**
     * Both observeOn and subscribeOn use the io scheduler, so the DAO writes run off the main
     * thread. This observer does not add its subscription to disposables. The token and terminal
     * id come from SharedPreferences, with an empty-string default.
     */
    private fun getLockConfig() {
        RetrofitClient.getInstance().create(ApiService::class.java)
            .getLockConfig(
                OSUtils.getAndroidId(),
                SharedPreferencesUtil.getString(applicationContext, "SLS", "TOKEN", ""),
                SharedPreferencesUtil.getString(applicationContext, "SLS", "TERMINAL_ID", "")
            )
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .subscribe(object : BaseObserver<LockConfigResp>() {
                override fun onSuccess(t: LockConfigResp?) {
                    // A null response returns early, before any table is touched, so the existing
                    // lock times are kept.
                    if (t == null) return
                    val config = LockConfigEntity().apply {
                        terminalId = t.terminalId
                        useTime = t.useTime
                        // Missing values are filled in: unlockRule defaults to 1, the limits,
                        // urgentTime and status default to 0.
                        unlockRule = t.unlockRule ?: 1
                        goal = t.goal
                        unlockDayLimit = t.unlockDayLimit ?: 0
                        urgentDayLimit = t.urgentDayLimit ?: 0
                        urgentTime = t.urgentTime ?: 0
                        updateTime = t.updateTime
                        createTime = t.createTime
                        status = t.status ?: 0
                    }
                    APP.daoSession.lockConfigEntityDao.insertOrReplace(config)
                    // All lock time rows are deleted before the new list is inserted, so the table
                    // holds only this response. If lockTimeList is null, the table is left empty.
                    APP.daoSession.lockTimeEntityDao.deleteAll()
                    t.lockTimeList?.forEach {
                        APP.daoSession.lockTimeEntityDao.insertOrReplace(LockTimeEntity().apply {
                            terminalId = t.terminalId
                            // A missing lock time type is stored as -1.
                            type = it.type ?: -1
                            start = it.start
                            end = it.end
                        })
                    }
                }
            })
    }

    /**
     * Like getLockConfig, this runs entirely on io threads and is not added to disposables.
     */
    private fun getTodayPeriodConfig() {
        RetrofitClient.getInstance().create(ApiService::class.java)
            .getTodayPeriodConfigs(
                OSUtils.getAndroidId(),
                SharedPreferencesUtil.getString(applicationContext, "SLS", "TOKEN", "")
            )
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .subscribe(object : BaseObserver<List<TodayPeriodConfigResp>>() {
                override fun onSuccess(t: List<TodayPeriodConfigResp>?) {
                    // Rows are upserted without clearing the table first, so rows the response
                    // does not replace remain. A missing type is stored as -1.
                    t?.forEach {
                        APP.daoSession.periodConfigEntityDao.insertOrReplace(PeriodConfigEntity().apply {
                            date = it.date
                            type = it.type ?: -1
                        })
                    }
                }
            })
    }

    /**
     * The token and terminal id are read from MMKV here, while getLockConfig reads them from
     * SharedPreferences.
     */
    private fun getUsrTerminalType() {
        RetrofitClient.getInstance()
            .create(ApiService::class.java)
            .getUsrTerminalType(
                token = APP.app.mmkv.decodeString("TOKEN"),
                terminalId = APP.app.mmkv.decodeString("TERMINAL_ID")
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<UserTerminalsContentResp>() {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    disposables?.add(d)
                }

                override fun onSuccess(t: UserTerminalsContentResp?) {
                    if (t == null) return
                    // The mapping is inverted: controller "1" stores CLIENT_TYPE "0", and any
                    // other value stores "1".
                    if (t.controller.equals("1")) {
                        APP.app.mmkv.encode("CLIENT_TYPE", "0")
                    } else {
                        APP.app.mmkv.encode("CLIENT_TYPE", "1")
                    }
                }

                override fun onFailure(code: Int, msg: String?) {
                    super.onFailure(code, msg)
                    LogUtils.e("PermissionsActivity2", "refreshUsrTerminalType -- $msg")
                }
            })
    }

    /**
     * Requests the list with type 1 and replaces the local whitelist table with the result on the
     * main thread.
     */
    private fun refreshWhiteList(){
        RetrofitClient.getInstance().create(SoftListApi::class.java)
            .getSoftList(
                terminalId = APP.app.mmkv.decodeString("TERMINAL_ID"), type = 1
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<List<RespSoftList>?>() {
                override fun onSuccess(t: List<RespSoftList>?) {
                    // The table is cleared before the null check, so a successful response with a
                    // null body leaves the whitelist empty. A failed request leaves it unchanged.
                    APP.daoSession.whiteListEntityDao?.deleteAll()
                    t?.forEach {
                        APP.daoSession.whiteListEntityDao.insertOrReplace(WhiteListEntity().apply {
                            name = it.name
                            identity = it.identity
                            icon = it.icon
                        })
                    }
                }

                override fun onFailure(code: Int, msg: String?) {
                    super.onFailure(code, msg)
                    LogUtils.e("PermissionsActivity2", "refreshWhiteListConfig -- $msg")
                }

                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    disposables?.add(d)
                }
            })
    }


    companion object {
        /**
         * A null context does nothing. When the caller is an Activity, it is finished after the
         * launch, so this screen replaces it.
         */
        fun start(context: Context?) {
            context?.startActivity(Intent(context, PermissionsActivity2::class.java))
            if (context is Activity)
                context.finish()
        }
    }
}
