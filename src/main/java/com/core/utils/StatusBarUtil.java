/*
 * Sets the window's status bar colour and toggles the light-status-bar flag on the decor view,
 * keeping the other visibility flags by or-ing or masking.
 */
package com.core.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;

/** Colours the status bar and chooses dark or light status bar icons. */
public final class StatusBarUtil {
    private StatusBarUtil() {
    }

    public static void setColor(Activity activity, int color, int alpha) {
        // alpha is how much to fade: the colour's own alpha is scaled by (255 - alpha) / 255. An
        // opaque colour with alpha 0 stays 255, with 255 becomes 0, and with 128 becomes 255 * 127
        // / 255 = 127.
        int a = 255 - alpha;
        activity.getWindow().setStatusBarColor(Color.argb(Color.alpha(color) * a / 255, Color.red(color), Color.green(color), Color.blue(color)));
    }

    public static void setLightMode(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static void setDarkMode(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static void setTranslucent(Activity activity, int alpha) {
        // setTransparent runs after the black fade, so the bar ends transparent with content laid
        // out beneath it.
        setColor(activity, Color.BLACK, 255 - alpha);
        setTransparent(activity);
    }

    public static void setTransparent(Activity activity) {
        Window window = activity.getWindow();
        window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public static void setTranslucentForImageViewInFragment(Activity activity, int alpha, View needOffsetView) {
        setTranslucent(activity, alpha);
    }
}
