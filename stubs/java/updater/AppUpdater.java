// Stand-in for the app-update library (packages update/updater), not served on Maven Central:
// only the members the app calls, handing the work to Android and OkHttp. start() shows the offer
// in an AlertDialog; its update button downloads the APK from its URL on a background thread to
// apkSavePath/apkSaveName.
package updater;

import android.app.AlertDialog;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import update.UpdateOptions;
import update.UpdateUiOptions;

public final class AppUpdater {

    private static final String TAG = "AppUpdater";
    private static final AppUpdater INSTANCE = new AppUpdater();

    private final OkHttpClient client = new OkHttpClient();
    private String apkUrl;
    private String title;
    private String content;
    private UpdateUiOptions uiOptions = new UpdateUiOptions();
    private UpdateOptions options = new UpdateOptions();
    private volatile boolean downloading;

    private AppUpdater() {
    }

    public static AppUpdater getInstance() {
        return INSTANCE;
    }

    public AppUpdater setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
        return this;
    }

    public AppUpdater setTitle(String title) {
        this.title = title;
        return this;
    }

    public AppUpdater setContent(String content) {
        this.content = content;
        return this;
    }

    public AppUpdater setUiOptions(UpdateUiOptions uiOptions) {
        this.uiOptions = uiOptions != null ? uiOptions : new UpdateUiOptions();
        return this;
    }

    public AppUpdater setOptions(UpdateOptions options) {
        this.options = options != null ? options : new UpdateOptions();
        return this;
    }

    /** The current options; never null (AppUtils reads its debug flag). */
    public UpdateOptions getOptions() {
        return options;
    }

    /**
     * Shows the offer over the activity on screen: the title, the content, the logo and the cancel
     * text given (no cancel for a forced update). Its update button starts the download, its
     * cancel button does nothing.
     */
    public void start() {
        if (apkUrl == null || apkUrl.trim().isEmpty()) {
            throw new IllegalArgumentException("apkUrl is empty");
        }
        UpdateOptions opts = options;
        if (opts.getApkSavePath() == null || opts.getApkSaveName() == null) {
            throw new IllegalStateException("apkSavePath and apkSaveName must be set");
        }
        String url = apkUrl;
        new AlertDialog.Builder(GlobalContextProvider.getResumedActivity())
                .setIcon(uiOptions.getLogoRes() != null ? uiOptions.getLogoRes() : 0)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton("立即更新", (dialog, which) -> download(url, opts))
                .setNegativeButton(opts.isForce() ? null : uiOptions.getCancelText(), null)
                .setCancelable(!opts.isForce())
                .show();
    }

    /**
     * Starts downloading the APK to apkSavePath/apkSaveName on a background thread. A start while
     * a download runs is ignored.
     */
    private void download(String url, UpdateOptions opts) {
        if (downloading) {
            return;
        }
        downloading = true;
        File target = new File(opts.getApkSavePath(), opts.getApkSaveName());
        boolean debug = opts.isDebug();
        Thread thread = new Thread(() -> {
            try {
                download(url, target);
                if (debug) {
                    Log.d(TAG, "downloaded " + url + " to " + target);
                }
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "download of " + url + " failed", e);
            } finally {
                downloading = false;
            }
        }, "AppUpdater-download");
        thread.start();
    }

    private void download(String url, File target) throws IOException {
        File dir = target.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File partial = new File(target.getPath() + ".part");
        Request request = new Request.Builder().url(url).build();
        try (Response response = client.newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(partial)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
        }
        if (target.exists() && !target.delete()) {
            throw new IOException("cannot replace " + target);
        }
        if (!partial.renameTo(target)) {
            throw new IOException("cannot move " + partial + " to " + target);
        }
    }
}
