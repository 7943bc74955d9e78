/*
 * Shows a settings screen with one row per permission or system grant it checks: storage, phone,
 * overlay, notifications, battery-optimization exemption, usage access, accessibility service,
 * device admin and app list. Each row pairs a status ImageView, selected when the grant is
 * present, with a TextView button that opens the matching request and is hidden once granted.
 * onCreate binds the buttons. onResume calls refreshAllStates, so every row is re-read whenever
 * the user comes back from a system screen or dialog. EasyPermissions callbacks also refresh after
 * a runtime grant. A boolean in the app's mmkv store is true while the activity exists and false
 * after onDestroy.
 */
package com.melnonex.smarklocking.ui.setting

import android.Manifest
import android.app.AppOpsManager
import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.core.utils.LogUtils
import com.core.utils.StatusBarUtil
import com.melnonex.smarklocking.APP
import com.melnonex.smarklocking.R
import com.melnonex.smarklocking.receiver.LBSDAReceiver
import com.melnonex.smarklocking.utils.PowerBootUtil

import androidx.core.app.NotificationManagerCompat

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

import androidx.fragment.app.FragmentActivity

/**
 * Implements PermissionCallbacks so that runtime permission results forwarded from
 * onRequestPermissionsResult land in onPermissionsGranted or onPermissionsDenied.
 */
class SettingActivity : FragmentActivity(), EasyPermissions.PermissionCallbacks {

    companion object {
        private const val TAG = "SettingActivity"
        /**
         * Request codes for runtime permission requests and startActivityForResult launches. The
         * results of the settings-screen launches are not read here; their effect shows up through
         * the onResume refresh instead.
         */
        private const val REQUEST_CODE_STORAGE = 1001
        private const val REQUEST_CODE_LOCATION = 1002
        private const val REQUEST_CODE_PHONE = 1003
        private const val REQUEST_CODE_PERMISSION_SETTINGS = 1004
        private const val REQUEST_CODE_BATTERY_OPTIMIZATION = 1007
        private const val REQUEST_CODE_USAGE_ACCESS_SETTINGS = 1008
        private const val REQUEST_CODE_ACCESSIBILITY_SETTINGS = 1009
        private const val REQUEST_CODE_DEVICE_ADMIN = 1010
        private const val REQUEST_CODE_AUTO_START_SETTINGS = 1011
        private const val REQUEST_CODE_APP_LIST_SETTINGS = 1012

        /**
         * Does nothing when context is null, because the safe call skips startActivity.
         */
        fun launch(context: Context?) {
            context?.startActivity(Intent(context, SettingActivity::class.java))
        }
    }

    /**
     * The storage row counts as granted only if both entries are held, since hasPermissions checks
     * every permission it is given.
     */
    val storagePermissions = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    val phonePermission = Manifest.permission.READ_PHONE_STATE
    val locationPermission = Manifest.permission.ACCESS_FINE_LOCATION
    val usageStatsPermission = Manifest.permission.PACKAGE_USAGE_STATS
    /**
     * Checked only on Android 11 (R) and above; below that, updateAppListState shows the row as
     * granted without any check.
     */
    val appListPermission = Manifest.permission.QUERY_ALL_PACKAGES

    fun onBackClick(view: View) {
        finish()
    }

    fun openSystemSettings(view: View) {
        val intent = Intent(Settings.ACTION_SETTINGS)
        startActivity(intent)
    }

    /**
     * Asks the system to activate the admin component supplied by LBSDAReceiver, with an
     * explanation text on the consent screen. The outcome is read back through
     * LBSDAReceiver.isAdminActive in updateAdminState on the next onResume.
     */
    fun requestDeviceAdmin(view: View) {
        val intent = Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
        intent.putExtra(
            DevicePolicyManager.EXTRA_DEVICE_ADMIN,
            LBSDAReceiver.getComponentName(this)
        )
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "激活设备管理器")
        startActivityForResult(intent, REQUEST_CODE_DEVICE_ADMIN)
    }

    fun openAutoStartSettings(view: View) {
        PowerBootUtil.startToAutoStartSetting(this, REQUEST_CODE_AUTO_START_SETTINGS)
    }

    fun requestAppListPermission(view: View) {
        // EasyPermissions may show the rationale text before the system dialog. The answer returns
        // through onRequestPermissionsResult to the callbacks at the end of the class.
        EasyPermissions.requestPermissions(
            this,
            "小蜡笔锁屏需要应用列表权限",
            REQUEST_CODE_APP_LIST_SETTINGS,
            appListPermission
        )
    }

    fun requestStoragePermission(view: View) {
        // The spread sends both storage permissions in one request, so a single dialog flow covers
        // both and the callbacks receive whichever were granted or denied.
        EasyPermissions.requestPermissions(
            this,
            "小蜡笔锁屏需要使用存储权限",
            REQUEST_CODE_STORAGE,
            *storagePermissions
        )
    }

    fun requestLocationPermission(view: View) {
        EasyPermissions.requestPermissions(
            this,
            "小蜡笔锁屏需要使用位置权限",
            REQUEST_CODE_LOCATION,
            locationPermission
        )
    }

    fun requestPhonePermission(view: View) {
        EasyPermissions.requestPermissions(
            this,
            "小蜡笔锁屏需要使用电话权限",
            REQUEST_CODE_PHONE,
            phonePermission
        )
    }

    fun openPermissionSettings(view: View) {
        // Bound to the open_overlay button, so this is the route the overlay row uses to ask for
        // its grant.
        PowerBootUtil.startToPermissionSetting(this, REQUEST_CODE_PERMISSION_SETTINGS)
    }

    fun openNotificationSettings(view: View) {
        openNotificationSettingsFor(this)
    }

    fun requestIgnoreBatteryOptimization(view: View) {
        // Below M nothing is launched, which matches isIgnoringBatteryOptimizations returning true
        // there, so the button is already hidden on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
            // The package URI tells the system dialog which app to exempt, here this app's own
            // package.
            intent.data = Uri.parse("package:$packageName")
            startActivityForResult(intent, REQUEST_CODE_BATTERY_OPTIMIZATION)
        }
    }

    fun openUsageAccessSettings(view: View) {
        startActivityForResult(
            Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS),
            REQUEST_CODE_USAGE_ACCESS_SETTINGS
        )
    }

    fun openAccessibilitySettingsClick(view: View) {
        openAccessibilitySettings()
    }

    /**
     * Below M overlays need no runtime grant, so the result is true. From O_MR1 canDrawOverlays is
     * taken as final. On M through O, a false canDrawOverlays is double-checked by actually adding
     * a window: success means the grant is present, and any exception is printed and yields false.
     */
    fun hasOverlayPermission(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            return Settings.canDrawOverlays(context)
        }

        if (Settings.canDrawOverlays(context)) return true

        // Probe by adding and removing an overlay view
        try {
            val mgr = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val viewToAdd = View(context)
            // A 0 by 0 window that is neither touchable nor focusable, so the probe never shows
            // anything or takes input.
            val params = WindowManager.LayoutParams(
                0,
                0,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                } else {
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
                },
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSPARENT
            )
            viewToAdd.layoutParams = params
            mgr.addView(viewToAdd, params)
            // Removed straight away so the probe leaves no window attached.
            mgr.removeView(viewToAdd)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Every update*State method follows this pattern. A true check selects the status icon and
     * hides the open button with INVISIBLE, which keeps its layout space. A false check reverses
     * both. The ?.let calls skip any view the layout does not contain.
     */
    fun updateAccessibilityState() {
        if (isAccessibilityServiceEnabled()) {
            findViewById<ImageView>(R.id.status_accessibility_icon)?.let {
                it.isSelected = true
            }
            findViewById<TextView>(R.id.open_accessibility)?.let {
                it.visibility = View.INVISIBLE
            }
        } else {
            findViewById<ImageView>(R.id.status_accessibility_icon)?.let {
                it.isSelected = false
            }
            findViewById<TextView>(R.id.open_accessibility)?.let {
                it.visibility = View.VISIBLE
            }
        }
    }

    fun updateBatteryState() {
        if (isIgnoringBatteryOptimizations(this)) {
            findViewById<ImageView>(R.id.status_battery_icon)?.let {
                it.isSelected = true
            }
            findViewById<TextView>(R.id.open_battery)?.let {
                it.visibility = View.INVISIBLE
            }
        } else {
            findViewById<ImageView>(R.id.status_battery_icon)?.let {
                it.isSelected = false
            }
            findViewById<TextView>(R.id.open_battery)?.let {
                it.visibility = View.VISIBLE
            }
        }
    }

    fun updateAdminState() {
        if (LBSDAReceiver.isAdminActive(this)) {
            findViewById<ImageView>(R.id.status_admin_icon)?.let {
                it.isSelected = true
            }
            findViewById<TextView>(R.id.open_admin)?.let {
                it.visibility = View.INVISIBLE
            }
        } else {
            findViewById<ImageView>(R.id.status_admin_icon)?.let {
                it.isSelected = false
            }
            findViewById<TextView>(R.id.open_admin)?.let {
                it.visibility = View.VISIBLE
            }
        }
    }

    fun updateOverlayState() {
        if (hasOverlayPermission(this)) {
            findViewById<ImageView>(R.id.status_overlay_icon)?.let {
                it.isSelected = true
            }
            findViewById<TextView>(R.id.open_overlay)?.let {
                it.visibility = View.INVISIBLE
            }
        } else {
            findViewById<ImageView>(R.id.status_overlay_icon)?.let {
                it.isSelected = false
            }
            findViewById<TextView>(R.id.open_overlay)?.let {
                it.visibility = View.VISIBLE
            }
        }
    }

    fun updateNotificationState() {
        if (isNotificationEnabled(this)) {
            findViewById<ImageView>(R.id.status_notification_icon)?.let {
                it.isSelected = true
            }
            findViewById<TextView>(R.id.open_notification)?.let {
                it.visibility = View.INVISIBLE
            }
        } else {
            findViewById<ImageView>(R.id.status_notification_icon)?.let {
                it.isSelected = false
            }
            findViewById<TextView>(R.id.open_notification)?.let {
                it.visibility = View.VISIBLE
            }
        }
    }

    fun updatePhoneState() {
        if (EasyPermissions.hasPermissions(this, phonePermission)) {
            findViewById<ImageView>(R.id.status_phone_icon)?.let {
                it.isSelected = true
            }
            findViewById<TextView>(R.id.open_phone)?.let {
                it.visibility = View.INVISIBLE
            }
        } else {
            findViewById<ImageView>(R.id.status_phone_icon)?.let {
                it.isSelected = false
            }
            findViewById<TextView>(R.id.open_phone)?.let {
                it.visibility = View.VISIBLE
            }
        }
    }

    fun updateAppListState() {
        // QUERY_ALL_PACKAGES is only requested and checked from R. Older versions land in the else
        // branch and are shown as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (EasyPermissions.hasPermissions(
                    this,
                    appListPermission
                )
            ) {
                findViewById<ImageView>(R.id.status_global_applist_icon)?.let {
                    it.isSelected = true
                }
                findViewById<TextView>(R.id.open_global_applist)?.let {
                    it.visibility = View.INVISIBLE
                }
            } else {
                findViewById<ImageView>(R.id.status_global_applist_icon)?.let {
                    it.isSelected = false
                }
                findViewById<TextView>(R.id.open_global_applist)?.let {
                    it.visibility = View.VISIBLE
                }
            }
        } else {
            findViewById<ImageView>(R.id.status_global_applist_icon)?.let {
                it.isSelected = true
            }
            findViewById<TextView>(R.id.open_global_applist)?.let {
                it.visibility = View.INVISIBLE
            }
        }
    }

    fun updateUsageStatsState() {
        if (hasUsageStatsPermission(this)) {
            findViewById<ImageView>(R.id.status_usage_stats_icon)?.let {
                it.isSelected = true
            }
            findViewById<TextView>(R.id.open_usage_stats)?.let {
                it.visibility = View.INVISIBLE
            }
        } else {
            findViewById<ImageView>(R.id.status_usage_stats_icon)?.let {
                it.isSelected = false
            }
            findViewById<TextView>(R.id.open_usage_stats)?.let {
                it.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Runs the same check against the same two views as updateUsageStatsState; refreshAllStates
     * calls both.
     */
    fun updateUsageStatsStateAgain() {
        if (hasUsageStatsPermission(this)) {
            findViewById<ImageView>(R.id.status_usage_stats_icon)?.let {
                it.isSelected = true
            }
            findViewById<TextView>(R.id.open_usage_stats)?.let {
                it.visibility = View.INVISIBLE
            }
        } else {
            findViewById<ImageView>(R.id.status_usage_stats_icon)?.let {
                it.isSelected = false
            }
            findViewById<TextView>(R.id.open_usage_stats)?.let {
                it.visibility = View.VISIBLE
            }
        }
    }

    fun updateStorageState() {
        if (EasyPermissions.hasPermissions(
                this,
                *storagePermissions
            )
        ) {
            findViewById<ImageView>(R.id.status_storage_icon)?.let {
                it.isSelected = true
            }
            findViewById<TextView>(R.id.open_store)?.let {
                it.visibility = View.INVISIBLE
            }
        } else {
            findViewById<ImageView>(R.id.status_storage_icon)?.let {
                it.isSelected = false
            }
            findViewById<TextView>(R.id.open_store)?.let {
                it.visibility = View.VISIBLE
            }
        }
    }

    // Has no state to refresh.
    fun updateReservedState() {}

    // === Accessibility open & state ===
    fun openAccessibilitySettings() {
        val intent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
        startActivityForResult(intent, REQUEST_CODE_ACCESSIBILITY_SETTINGS)
    }

    /**
     * The secure setting holds enabled services as a colon-separated list of component strings,
     * and a null setting returns false. For example,
     * "x/y.Z:com.melnonex.smarklocking/com.melnonex.smarklocking.service.LBSAccessibilityService"
     * splits into two entries, and only the second equals the target.
     */
    fun isAccessibilityServiceEnabled(): Boolean {
        val enabledServices = Settings.Secure.getString(
            contentResolver,
            Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
        ) ?: return false
        val services = enabledServices.split(":")
        val target = "com.melnonex.smarklocking/com.melnonex.smarklocking.service.LBSAccessibilityService"
        return services.any { it == target }
    }

    /**
     * Below M there is no battery optimization to be exempted from, so the result is true. Any
     * exception is logged and read as not exempt, which keeps the open button visible.
     */
    fun isIgnoringBatteryOptimizations(context: Context): Boolean {
        return try {
            val pm = getSystemService(Context.POWER_SERVICE) as PowerManager
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                pm.isIgnoringBatteryOptimizations(packageName)
            } else {
                true
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, e.message.toString())
            false
        }
    }

    /**
     * Any exception counts as notifications being off, so the row falls back to showing its open
     * button.
     */
    fun isNotificationEnabled(context: Context): Boolean {
        return try {
            NotificationManagerCompat.from(context).areNotificationsEnabled()
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Picks the settings screen by version. From O it uses the public EXTRA_APP_PACKAGE extra. On
     * Lollipop through N_MR1 the same action reads the "app_package" and "app_uid" extras. Older
     * versions get the app details page. FLAG_ACTIVITY_NEW_TASK lets this start from a context
     * that is not an activity.
     */
    fun openNotificationSettingsFor(context: Context) {
        val intent = Intent()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            intent.putExtra("app_package", context.packageName)
            intent.putExtra("app_uid", context.applicationInfo.uid)
        } else {
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.data = Uri.fromParts("package", context.packageName, null)
        }
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    /**
     * Reads the GET_USAGE_STATS app-op for this app's uid and package. checkOpNoThrow returns a
     * mode instead of throwing. Only MODE_ALLOWED counts as granted, and a missing package record
     * gives false.
     */
    fun hasUsageStatsPermission(context: Context): Boolean {
        return try {
            val info = context.packageManager.getApplicationInfo(context.packageName, 0)
            val mode = (context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager)
                .checkOpNoThrow(
                    AppOpsManager.OPSTR_GET_USAGE_STATS,
                    info.uid,
                    info.packageName
                )
            mode == AppOpsManager.MODE_ALLOWED
        } catch (_: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * setContentView must run before bindClickListeners. Otherwise every findViewById there
     * returns null and the ?. calls would silently bind nothing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        StatusBarUtil.setLightMode(this)
        super.onCreate(savedInstanceState)
        StatusBarUtil.setColor(this, resources.getColor(R.color.home_common_bg), 0)
        setContentView(R.layout.activity_setting)
        // Set true as the screen is created; onDestroy writes false, so the stored value tracks
        // whether this activity is alive.
        APP.app.mmkv.putBoolean("SECRET_VALIDITY_BOOLEAN", true)
        bindClickListeners()
    }

    override fun onDestroy() {
        APP.app.mmkv.putBoolean("SECRET_VALIDITY_BOOLEAN", false)
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding to EasyPermissions is what routes the result to onPermissionsGranted and
        // onPermissionsDenied with the matching request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onResume() {
        super.onResume()
        // Every row is re-read here because the screen comes back to the foreground after each
        // settings page, dialog or consent screen it launched.
        refreshAllStates()
    }

    /**
     * Each update reads live system state, and none depends on another, so the order only decides
     * which views are touched first.
     */
    fun refreshAllStates() {
        updateStorageState()
        updatePhoneState()
        updateOverlayState()
        updateReservedState()
        updateNotificationState()
        updateBatteryState()
        updateUsageStatsState()
        updateAccessibilityState()
        updateUsageStatsStateAgain()
        updateAdminState()
        updateAppListState()
    }

    /**
     * Maps each row's button to its action. open_overlay goes to openPermissionSettings and
     * open_background to openAutoStartSettings. open_location, open_settings and open_background
     * have no status update in refreshAllStates.
     */
    fun bindClickListeners() {
        findViewById<ImageView>(R.id.back)?.setOnClickListener { onBackClick(it) }
        findViewById<TextView>(R.id.open_settings)?.setOnClickListener { openSystemSettings(it) }
        findViewById<TextView>(R.id.open_store)?.setOnClickListener { requestStoragePermission(it) }
        findViewById<TextView>(R.id.open_location)?.setOnClickListener { requestLocationPermission(it) }
        findViewById<TextView>(R.id.open_phone)?.setOnClickListener { requestPhonePermission(it) }
        findViewById<TextView>(R.id.open_overlay)?.setOnClickListener { openPermissionSettings(it) }
        findViewById<TextView>(R.id.open_notification)?.setOnClickListener { openNotificationSettings(it) }
        findViewById<TextView>(R.id.open_battery)?.setOnClickListener { requestIgnoreBatteryOptimization(it) }
        findViewById<TextView>(R.id.open_usage_stats)?.setOnClickListener { openUsageAccessSettings(it) }
        findViewById<TextView>(R.id.open_accessibility)?.setOnClickListener { openAccessibilitySettingsClick(it) }
        findViewById<TextView>(R.id.open_admin)?.setOnClickListener { requestDeviceAdmin(it) }
        findViewById<TextView>(R.id.open_background)?.setOnClickListener { openAutoStartSettings(it) }
        findViewById<TextView>(R.id.open_global_applist)?.setOnClickListener { requestAppListPermission(it) }
    }

    /**
     * EasyPermissions calls this for the denied subset of a request. Only when some permission is
     * permanently denied does a dialog appear, leading to the app's settings page. An ordinary
     * denial changes nothing, and its row stays unselected.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        if (EasyPermissions.somePermissionPermanentlyDenied(
                this,
                perms
            )
        ) {
            AppSettingsDialog.Builder(this)
                .setTitle("权限申请提示")
                .setRationale("小蜡笔锁屏没有相关权限可能无法正常使用。")
                .setNegativeButton("取消")
                .setPositiveButton("去授权")
                .build()
                .show()
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // Logs the request code and granted list at error level, then refreshes every row. For a
        // partly granted request, the denied rest arrives separately in onPermissionsDenied.
        LogUtils.e(TAG, "$requestCode -- $perms")
        refreshAllStates()
    }
}
