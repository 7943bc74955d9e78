// Stand-in for the app-update library (packages update/updater), not served on Maven Central:
// only the members the app calls. Plain bean: how the update runs; AppUpdater
// uses apkSavePath/apkSaveName (where the APK is saved) and debug (logging).
package update;

/** How an update runs: where the APK is saved, and the debug flag AppUtils reads. */
public class UpdateOptions {
    private boolean force;
    private boolean showNotification;
    private boolean checkWifi;
    private boolean alwaysShowDownloadDialog;
    private int notifyImageRes;
    private String apkSavePath;
    private String apkSaveName;
    private boolean debug;

    public UpdateOptions() {
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public boolean isShowNotification() {
        return showNotification;
    }

    public void setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
    }

    public boolean isCheckWifi() {
        return checkWifi;
    }

    public void setCheckWifi(boolean checkWifi) {
        this.checkWifi = checkWifi;
    }

    public boolean isAlwaysShowDownloadDialog() {
        return alwaysShowDownloadDialog;
    }

    public void setAlwaysShowDownloadDialog(boolean alwaysShowDownloadDialog) {
        this.alwaysShowDownloadDialog = alwaysShowDownloadDialog;
    }

    public int getNotifyImageRes() {
        return notifyImageRes;
    }

    public void setNotifyImageRes(int notifyImageRes) {
        this.notifyImageRes = notifyImageRes;
    }

    public String getApkSavePath() {
        return apkSavePath;
    }

    public void setApkSavePath(String apkSavePath) {
        this.apkSavePath = apkSavePath;
    }

    public String getApkSaveName() {
        return apkSaveName;
    }

    public void setApkSaveName(String apkSaveName) {
        this.apkSaveName = apkSaveName;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}
