// Stand-in for Toaster's ToastUtils (com.hjq.toast), not served on Maven Central: only the
// members the app calls, handing the work to android.widget.Toast with the application context.
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class ToastUtils {

    private static Application application;
    private static Toast current;

    private ToastUtils() {
    }

    /** Must run once, from Application.onCreate, before any show. */
    public static void init(Application app) {
        application = app;
    }

    public static void show(CharSequence text) {
        if (application == null) {
            throw new IllegalStateException("ToastUtils.init(Application) has not been called");
        }
        if (text == null || text.length() == 0) {
            return;
        }
        Runnable task = () -> {
            // A new toast replaces the one still showing.
            if (current != null) {
                current.cancel();
            }
            current = Toast.makeText(application, text,
                    text.length() > 20 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            current.show();
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    public static void show(int id) {
        if (application == null) {
            throw new IllegalStateException("ToastUtils.init(Application) has not been called");
        }
        show(application.getResources().getText(id));
    }
}
