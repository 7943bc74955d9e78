/*
 * Both public entries pick an explicit activity component by the lowercased device brand. Where
 * the target page needs it, they add this app's package name as an extra. They then hand the
 * intent to one shared launcher, so the fallback and the delivery of the request code behave the
 * same for both.
 */
package com.melnonex.smarklocking.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.Locale;

/**
 * Opens the phone maker's own pages for auto start and for background pop-ups; where the maker's
 * page is not on the phone, the app's details page in the system settings. The result comes back
 * to the caller's onActivityResult under the given request code.
 */
public final class PowerBootUtil {

    private PowerBootUtil() {
    }

    /** 自启动管理页 */
    public static void startToAutoStartSetting(Activity activity, int requestCode) {
        // Locale.ROOT makes the lowercasing independent of the device's language setting, so the
        // brand string compares the same everywhere.
        String brand = Build.BRAND.toLowerCase(Locale.ROOT);
        Intent intent;
        if (brand.equals("xiaomi") || brand.equals("redmi")) {
            intent = component("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        } else if (brand.equals("huawei") || brand.equals("honor")) {
            intent = component("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
        } else if (brand.equals("oppo")) {
            intent = component("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity");
        } else if (brand.equals("vivo")) {
            intent = component("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity");
        } else {
            // Brands not listed leave intent null, which start() turns into the app-details page.
            intent = null;
        }
        start(activity, intent, requestCode);
    }

    /** 后台弹出界面等权限页 */
    public static void startToPermissionSetting(Activity activity, int requestCode) {
        String brand = Build.BRAND.toLowerCase(Locale.ROOT);
        Intent intent;
        if (brand.equals("xiaomi") || brand.equals("redmi")) {
            intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            // Each brand's page reads the package name under its own extra key, so the key
            // spellings differ between branches and must stay exactly as written.
            intent.putExtra("extra_pkgname", activity.getPackageName());
        } else if (brand.equals("vivo")) {
            intent = component("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity");
            intent.putExtra("packagename", activity.getPackageName());
        } else if (brand.equals("oppo")) {
            intent = component("com.coloros.securitypermission", "com.coloros.securitypermission.permission.PermissionAppAllPermissionActivity");
            intent.putExtra("packageName", activity.getPackageName());
        } else {
            // Other brands go straight to the app-details page, including the two that have a
            // branch only in the auto-start method.
            intent = null;
        }
        start(activity, intent, requestCode);
    }

    /**
     * Sets only the explicit component; whether that activity exists is checked later in start().
     */
    private static Intent component(String packageName, String className) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, className));
        return intent;
    }

    private static void start(Activity activity, Intent intent, int requestCode) {
        // resolveActivity returns null when no installed activity matches the component, for
        // example when the maker's app is absent. Falling back here avoids an
        // ActivityNotFoundException from startActivityForResult.
        if (intent == null || intent.resolveActivity(activity.getPackageManager()) == null) {
            // The package-scheme URI names this app, so the settings page opens on its own
            // details.
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
