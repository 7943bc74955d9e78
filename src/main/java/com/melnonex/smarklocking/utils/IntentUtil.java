/*
 * Singleton helpers for signing out and for routing. clearSP resets the request headers and wipes
 * local storage while keeping a few values. open maps a route path string to the screen it starts,
 * and sends users who are not logged in to the login screen for the user routes.
 */
package com.melnonex.smarklocking.utils;

import android.content.Context;

import com.core.network.HeaderConfig;
import com.core.utils.SharedPreferencesUtil;
import com.melnonex.smarklocking.APP;
import com.melnonex.smarklocking.ui.home.StatDetailActivity;
import com.melnonex.smarklocking.ui.login.LoginActivity;
import com.melnonex.smarklocking.ui.mine.BindWechatActivity;
import com.melnonex.smarklocking.ui.mine.CooperationActivity;
import com.melnonex.smarklocking.ui.mine.MemberActivity;
import com.melnonex.smarklocking.ui.mine.ShareActivity;

public final class IntentUtil {
    public static final IntentUtil INSTANCE = new IntentUtil();
    private static final String PATH_USER_STAT = "user/stat";
    private static final String PATH_USER_WECHAT = "user/bindWechat";
    private static final String PATH_USER_MEMBER = "user/member";
    private static final String PATH_COMMON_SHARE = "common/share";
    private static final String PATH_COMMON_BUSINESS = "common/business";

    private IntentUtil() {}

    public final void clearSP() {
        // After the reset, the device version and Android ID are set again so later requests still
        // carry the device's identity.
        HeaderConfig.INSTANCE.reset();
        HeaderConfig.INSTANCE.setDeviceApVersion("1.0.3.4");//记录APK版本号
        HeaderConfig.INSTANCE.setDeviceCode(OSUtils.INSTANCE.getAndroidId());
        SharedPreferencesUtil.INSTANCE.removeKeyName(APP.companion.getApp(), "SLS", "TOKEN");
        SharedPreferencesUtil.INSTANCE.removeKeyName(APP.companion.getApp(), "SLS", "CLIENT_TYPE");
        // These values are read before clear() wipes the store; reading them afterwards would lose
        // them.
        String sp_version = APP.companion.getApp().getMmkv().decodeString("CLIENT_VERSION");//记录APK版本号
        String sp_token = APP.companion.getApp().getMmkv().decodeString("TOKEN_PROMOTION");//记录推广员token
        boolean agreementStatus = APP.companion.getApp().getMmkv().decodeBool("KEY_AGREEMENT_STATUS");//存储 隐私协议 状态
        APP.companion.getApp().getMmkv().clear();
        // Null or empty values are not written back, so those keys stay absent after the wipe.
        if (!(sp_version == null || sp_version.length() == 0)) {
            APP.companion.getApp().getMmkv().encode("CLIENT_VERSION", sp_version);
        }
        if (!(sp_token == null || sp_token.length() == 0)) {
            APP.companion.getApp().getMmkv().encode("TOKEN_PROMOTION", sp_token);
        }
        // Only a true agreement status is restored; false is simply left out.
        if (agreementStatus) {
            APP.companion.getApp().getMmkv().encode("KEY_AGREEMENT_STATUS", true);
        }
    }

    /**
     * A null path returns at once, and a path matching no case does nothing because the switch has
     * no default branch.
     */
    public final void open(Context context, String path, boolean isLogin) {
        if (path == null) {
            return;
        }
        switch (path) {
            // The two common routes open without any login check.
            case PATH_COMMON_BUSINESS:
                CooperationActivity.Companion.start(context);
                break;
            case PATH_COMMON_SHARE:
                ShareActivity.launcher.start(context);
                break;
            case PATH_USER_STAT:
                // For user routes, a logged-out caller gets the login screen instead; for example,
                // open(ctx, "user/member", false) starts LoginActivity rather than MemberActivity.
                if (isLogin) {
                    StatDetailActivity.starter.start(context);
                } else {
                    LoginActivity.Companion.start(context);
                }
                break;
            case PATH_USER_MEMBER:
                if (isLogin) {
                    MemberActivity.Companion.start(context);
                } else {
                    LoginActivity.Companion.start(context);
                }
                break;
            case PATH_USER_WECHAT:
                if (isLogin) {
                    BindWechatActivity.Companion.start(context);
                } else {
                    LoginActivity.Companion.start(context);
                }
                break;
        }
    }

    public final void appEnableSetting(Context context, boolean enabled) {
    }
}
