/*
 * Shows the About screen: it fills in the fixed version name, wires each row to its action, and on
 * creation asks the server for the latest version. When checkVersion finds a newer build, it
 * stores the result in downloadUrl and latestVersion, and the version-status tap needs these
 * before showUpdateDialog opens the updater. The logoff row checks for a stored token, then shows
 * a confirm popup held in logoffPopup; confirming opens LogoffActivity, and both buttons dismiss
 * that same popup. The web rows each open WebViewActivity with a different first argument, and
 * Companion.start launches this screen from any non-null Context.
 */
package com.melnonex.smarklocking.ui.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.network.BaseObserver;
import com.core.network.RetrofitClient;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import com.core.utils.FileUtils;
import com.core.utils.SharedPreferencesUtil;
import com.core.utils.StatusBarUtil;
import com.lxj.xpopup.core.BasePopupView;
import com.melnonex.smarklocking.APP;
import com.melnonex.smarklocking.R;
import com.melnonex.smarklocking.bean.response.RespVersion;
import com.melnonex.smarklocking.ui.home.LogcatActivity;
import com.melnonex.smarklocking.ui.web.WebViewActivity;
import com.melnonex.smarklocking.utils.OSUtils;

import java.util.Objects;

import com.hjq.toast.ToastUtils;
import app.ui.styleables.ViewIds;
import app.network.api.ApiService;
import app.network.api.ApiServiceDefaults;
import com.lxj.xpopup.XPopup;
import io.reactivex.rxjava3.schedulers.Schedulers;
import update.UpdateOptions;
import update.UpdateUiOptions;
import updater.AppUpdater;

/**
 * 关于
 */
public final class AboutActivity extends Activity {
    /**
     * Static holder whose start method is the entry point for launching this screen.
     */
    public static final Companion Companion = new Companion();
    /**
     * Set only when checkVersion finds a newer build and stays null otherwise, which keeps
     * onVersionClick from opening the updater.
     */
    public String downloadUrl;
    /**
     * Latest version record from the server, set together with downloadUrl; showUpdateDialog reads
     * its force flag, version string and description.
     */
    public RespVersion latestVersion;
    /**
     * Most recent logoff confirm popup; it is replaced on each showLogoffDialog call and dismissed
     * by either of its buttons.
     */
    public BasePopupView logoffPopup;

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        StatusBarUtil.setLightMode(this);
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.mine_09d0b2), 0);
        setContentView(R.layout.activity_about);
        initViews();
    }
    
    /**
     * Each view is null-checked, so a layout missing one of these ids skips that binding instead
     * of failing. The version check starts last, after every listener is in place.
     */
    public final void initViews() {
        ImageView imageView = (ImageView) findViewById(ViewIds.ivBack);
        if (imageView != null) {
            imageView.setOnClickListener((v) -> {
                onBackClick(this, v);
            });
        }
        TextView textView = (TextView) findViewById(ViewIds.tvWebLink);
        if (textView != null) {
            textView.setOnClickListener((v) -> {
                openWebPage(this, v);
            });
        }
        TextView textView2 = (TextView) findViewById(ViewIds.tvVersionName);
        if (textView2 != null) {
            // Hard-coded display name; checkVersion compares the server's version string against
            // this same text and against its own build code 1034.
            textView2.setText("1.0.3.4");
        }
        FrameLayout frameLayout = (FrameLayout) findViewById(ViewIds.flNoopItem);
        if (frameLayout != null) {
            frameLayout.setOnClickListener((v) -> onNoopClick(v));
        }
        FrameLayout frameLayout2 = (FrameLayout) findViewById(ViewIds.flAgreement);
        if (frameLayout2 != null) {
            frameLayout2.setOnClickListener((v) -> {
                openAgreement(this, v);
            });
        }
        FrameLayout frameLayout3 = (FrameLayout) findViewById(ViewIds.flHelp);
        if (frameLayout3 != null) {
            frameLayout3.setOnClickListener((v) -> {
                openHelp(this, v);
            });
        }
        FrameLayout frameLayout4 = (FrameLayout) findViewById(ViewIds.flDeviceInfo);
        if (frameLayout4 != null) {
            // Long press only; showDeviceInfo returns true, so the event is consumed.
            frameLayout4.setOnLongClickListener((v) -> {
                return showDeviceInfo(this, v);
            });
        }
        TextView textView3 = (TextView) findViewById(ViewIds.tvVersionStatus);
        if (textView3 != null) {
            textView3.setOnClickListener((v) -> {
                onVersionClick(this, v);
            });
        }
        TextView infoView = (TextView) findViewById(ViewIds.tvDeviceInfo);
        if (infoView != null) {
            // The device info shown by the long press leads on to the app's log.
            infoView.setOnClickListener((v) -> LogcatActivity.companion.start(this));
        }
        FrameLayout frameLayout5 = (FrameLayout) findViewById(ViewIds.flLogoff);
        if (frameLayout5 != null) {
            frameLayout5.setOnClickListener((v) -> {
                onLogoutClick(this, v);
            });
        }
        FrameLayout frameLayout6 = (FrameLayout) findViewById(ViewIds.flSupport);
        if (frameLayout6 != null) {
            frameLayout6.setOnClickListener((v) -> {
                openSupport(this, v);
            });
        }
        checkVersion();
    }
    
    public final void checkVersion() {
        // Queries the version endpoint with the Android ID and the token stored under SLS/TOKEN,
        // which is null when absent. The call runs on the IO scheduler, and the result is
        // delivered on the main thread so the view updates below can touch the UI.
        ApiServiceDefaults.checkVersion$default(RetrofitClient.Companion.getInstance().create(ApiService.class), OSUtils.INSTANCE.getAndroidId(),
                SharedPreferencesUtil.INSTANCE.getString(this, "SLS", "TOKEN", null), null, null, null, null, 60, null)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<RespVersion>() {
                    @Override
                    public void onSuccess(RespVersion resp) {
                        Integer versionCode = resp != null ? resp.getVersionCode() : null;
                        // version code of this build
                        int currentVersionCode = 1034;
                        // A null response or a null code falls back to 1, which is never above
                        // 1034, so such a reply is shown as up to date.
                        int serverVersionCode = versionCode != null ? versionCode : 1;
                        if (serverVersionCode <= currentVersionCode || Objects.equals(resp != null ? resp.getVersion() : null, "1.0.3.4")) {
                            TextView statusView = AboutActivity.this.findViewById(ViewIds.tvVersionStatus);
                            if (statusView != null) {
                                statusView.setText("当前已是最新版本");
                            }

                            TextView colorView = AboutActivity.this.findViewById(ViewIds.tvVersionStatus);
                            if (colorView != null) {
                                colorView.setTextColor(AboutActivity.this.getResources().getColor(R.color.black_666666));
                            }
                        } else {
                            TextView statusView = AboutActivity.this.findViewById(ViewIds.tvVersionStatus);
                            if (statusView != null) {
                                statusView.setText("发现新版本,点击下载更新");
                            }

                            TextView colorView = AboutActivity.this.findViewById(ViewIds.tvVersionStatus);
                            if (colorView != null) {
                                colorView.setTextColor(AboutActivity.this.getResources().getColor(R.color.mine_09d0b2));
                            }

                            // The URL can still be null here if the response lacks it, in which
                            // case onVersionClick does nothing.
                            AboutActivity.setDownloadUrl(AboutActivity.this, resp != null ? resp.getFullPackageDownloadUrl() : null);
                            AboutActivity.setLatestVersion(AboutActivity.this, resp);
                        }

                    }
                });

    }
    
    /**
     * Builds the dialog's look and the download options from latestVersion, then hands both, with
     * downloadUrl, to the AppUpdater singleton.
     */
    public final void showUpdateDialog() {
        UpdateUiOptions ui = new UpdateUiOptions();
        ui.setUiType("PLENTIFUL");
        ui.setCancelText("暂不更新");
        ui.setLogoRes(R.drawable.ic_version_update);
        ui.setUpdateButtonBackground(R.drawable.shape_green_20);
        ui.setCancelButtonBackground(R.drawable.shape_stroke_green_20);
        ui.setTitleColor(Color.BLACK);
        ui.setTitleSize(18.0F);
        ui.setCancelTextColor(getResources().getColor(R.color.mine_09d0b2));
        UpdateOptions cfg = new UpdateOptions();
        RespVersion version = this.latestVersion;
        // The update is forced only when the server flag is exactly Boolean.TRUE; a null flag or a
        // missing version lets the user decline.
        cfg.setForce(version != null && Boolean.TRUE.equals(version.isForceUpdate()));
        cfg.setShowNotification(true);
        cfg.setCheckWifi(false);
        cfg.setAlwaysShowDownloadDialog(true);
        cfg.setNotifyImageRes(R.mipmap.ic_launcher);
        // The APK is saved in a LaBiSuo folder under the path FileUtils returns and is named after
        // the server version string.
        cfg.setApkSavePath(FileUtils.INSTANCE.getSDCardPath(this) + "/LaBiSuo/");
        RespVersion savedVersion = this.latestVersion;
        cfg.setApkSaveName("LaBiSuo_v" + (savedVersion != null ? savedVersion.getVersion() : null));

        // Any exception thrown while configuring or starting the updater is caught and shown as a
        // toast with its message, and the screen stays open.
        try {
            AppUpdater updater = AppUpdater.getInstance();

            updater
                .setApkUrl(this.downloadUrl)
                .setTitle("发现新版本：v" + (latestVersion != null ? latestVersion.getVersion() : null))
                .setContent(String.valueOf(latestVersion != null ? latestVersion.getVersionDesc() : null))
                .setUiOptions(ui).setOptions(cfg)
                .start();
        } catch (Exception e) {
            ToastUtils.show("更新失败:" + e.getMessage());
        }
        
    }
    
    /**
     * Static setters that the network callback uses to store its results on the activity instance.
     */
    public static final void setDownloadUrl(AboutActivity activity, String downloadUrl) {
        activity.downloadUrl = downloadUrl;
    }
    
    public static final void setLatestVersion(AboutActivity activity, RespVersion latestVersion) {
        activity.latestVersion = latestVersion;
    }
    
    /**
     * A still-visible earlier popup is dismissed first, so repeated taps do not stack two dialogs.
     * The new popup cannot be closed by touching outside it, and the final false keeps its cancel
     * button; confirm goes to confirmLogoff and cancel goes to dismissPopup.
     */
    public final void showLogoffDialog() {
        BasePopupView shownPopup = this.logoffPopup;
        if (shownPopup != null && shownPopup.isShow()) {
            BasePopupView currentPopup = this.logoffPopup;
            if (currentPopup != null) {
                currentPopup.dismiss();
            }
        }
        final AboutActivity activity = this;
        BasePopupView logoffPopup = new XPopup.Builder(this).dismissOnTouchOutside(Boolean.FALSE).asConfirm(
                "重要提醒",
                "提交注销前，请仔细阅读以下信息：\n" +
                "\n" +
                "注销操作将会清除掉您在本平台服务器上的所有信息，并且此操作不可逆。注销后你的账号信息，会员信息，设备使用信息，微信绑定信息将不可找回。",
                "取消",
                "继续注销",
                () -> {
                    confirmLogoff(activity);
                },
                () -> {
                    dismissPopup(activity);
                },
                false);
        this.logoffPopup = logoffPopup;

        if (logoffPopup != null) {
            logoffPopup.show();
        }
    }
    
    /**
     * Empty handler: the row accepts clicks but does nothing.
     */
    public static final void onNoopClick(View view) {
    }
    
    public static final void onBackClick(AboutActivity activity, View view) {
        activity.finish();
    }
    
    public static final void openWebPage(AboutActivity activity, View view) {
        // The four WebViewActivity rows differ only in the first argument they pass: -1 here, then
        // 0, 5 and 100 below.
        WebViewActivity.Launcher.launchDefault(WebViewActivity.launcher, activity, -1, null, null, 12, null);
    }
    
    public static final void openAgreement(AboutActivity activity, View view) {
        WebViewActivity.Launcher.launchDefault(WebViewActivity.launcher, activity, 0, null, null, 12, null);
    }
    
    public static final void openHelp(AboutActivity activity, View view) {
        WebViewActivity.Launcher.launchDefault(WebViewActivity.launcher, activity, 5, null, null, 12, null);
    }
    
    /**
     * Fills the device info text with the Android ID, a fixed channel string, the stored OAID
     * (empty when unset) and the IMEI; tapping that text view then opens the log screen.
     */
    public static final boolean showDeviceInfo(AboutActivity activity, View view) {
        TextView infoView = (TextView) activity.findViewById(ViewIds.tvDeviceInfo);
        if (infoView != null) {
            OSUtils osUtils = OSUtils.INSTANCE;
            infoView.setText("DeviceId:" + osUtils.getAndroidId() + "\nCHANNEL:Andr00000000007\nOAID:"
                    + SharedPreferencesUtil.INSTANCE.getString(activity, "SLS", "KEY_OAID", "") + "\nIMEI:"
                    + osUtils.getImei(activity));
        }

        return true;
    }
    
    /**
     * Acts only when checkVersion stored a non-empty download URL; after an up-to-date result or a
     * failed check, the tap is ignored.
     */
    public static final void onVersionClick(AboutActivity activity, View view) {
        CharSequence url = activity.downloadUrl;
        if (!(url == null || url.length() == 0)) {
            activity.showUpdateDialog();
        }

    }
    
    public static final void onLogoutClick(AboutActivity activity, View view) {
        // The token is read from the app's MMKV store, not from the SharedPreferences entry that
        // checkVersion uses. A missing or empty token shows a please-log-in toast instead of the
        // dialog.
        CharSequence token = APP.Companion.getInstance().getMmkv().decodeString("TOKEN");
        if (token == null || token.length() == 0) {
            ToastUtils.show("请先登录！");
        } else {
            activity.showLogoffDialog();
        }

    }
    
    public static final void openSupport(AboutActivity activity, View view) {
        WebViewActivity.Launcher.launchDefault(WebViewActivity.launcher, activity, 100, null, null, 12, null);
    }
    
    public static final void dismissPopup(AboutActivity activity) {
        BasePopupView popup = activity.logoffPopup;
        if (popup != null) {
            popup.dismiss();
        }

    }
    
    /**
     * Starts LogoffActivity, then dismisses the confirm popup so it is gone when the user returns.
     */
    public static final void confirmLogoff(AboutActivity activity) {
        LogoffActivity.launcher.start(activity);
        BasePopupView popup = activity.logoffPopup;
        if (popup != null) {
            popup.dismiss();
        }

    }
    
    public static final class Companion {
        public Companion() {
        }
        
        /**
         * A null context is ignored rather than causing a failure.
         */
        public final void start(Context context) {
            if (context != null) {
                context.startActivity(new Intent(context, AboutActivity.class));
            }

        }
    }
}
