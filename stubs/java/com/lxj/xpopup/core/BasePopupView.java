// Stand-in for XPopup (com.lxj.xpopup), not served on Maven Central: only the members the app
// calls, handing the work to Android. A popup is a full-screen overlay in a window of its own (a
// Dialog over the activity and over any dialog already open), with a dim background and its content
// centred or at the bottom; dismiss() closes it again.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;

/**
 * Shows and dismisses at once, with no animation, unlike XPopup, which animates the dim background
 * and the content in and out; a popup is therefore already showing when show() has run on the main
 * thread, and isDismiss() turns true as soon as dismiss() has.
 */
public abstract class BasePopupView extends FrameLayout {

    private static final int SHADOW_COLOR = 0x7F000000;

    /** Options set by the builder; a popup shown without a builder uses the defaults. */
    public PopupInfo popupInfo;

    private boolean created;
    private boolean showing;
    private boolean downOutside;
    private OnBackPressedCallback backCallback;
    private Dialog window;
    private final Rect hitRect = new Rect();

    public BasePopupView(Context context) {
        super(context);
        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /** The layout a Center/BottomPopupView inflates into itself; 0 when the view is built in code. */
    protected int getImplLayoutId() {
        return 0;
    }

    /** Builds the popup's content view once, before the first {@link #onCreate()}. */
    protected void initPopupContent() {
    }

    /** Called once, the first time the popup is shown, after its content exists. */
    protected void onCreate() {
    }

    /** Called each time the popup has been shown. */
    protected void onShow() {
    }

    /** Called each time the popup has been dismissed. */
    protected void onDismiss() {
    }

    /** The content view (the container the implementation layout lives in). */
    public View getPopupImplView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    /** The activity this popup is shown over, found from the context. */
    public Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public BasePopupView show() {
        runOnMain(this::doShow);
        return this;
    }

    public void dismiss() {
        runOnMain(this::doDismiss);
    }

    public boolean isShow() {
        return showing;
    }

    public boolean isDismiss() {
        return !showing;
    }

    private PopupInfo info() {
        if (popupInfo == null) {
            popupInfo = new PopupInfo();
        }
        return popupInfo;
    }

    private void doShow() {
        if (showing) {
            return;
        }
        Activity activity = getActivity();
        if (activity == null) {
            throw new IllegalStateException("A popup needs an Activity context to be shown");
        }
        if (activity.isFinishing()) {
            return;
        }
        PopupInfo info = info();
        if (!created) {
            initPopupContent();
        }
        setBackgroundColor(Boolean.FALSE.equals(info.hasShadowBg) ? 0 : SHADOW_COLOR);
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        window = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        window.setCancelable(false); // the popup's own options decide on back and outside touches
        window.setContentView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        window.show();
        showing = true;
        if (activity instanceof ComponentActivity) {
            backCallback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    onBackPressedInPopup();
                }
            };
            ((ComponentActivity) activity).getOnBackPressedDispatcher().addCallback(backCallback);
        }
        if (!created) {
            created = true;
            onCreate();
        }
        requestFocus();
        if (Boolean.TRUE.equals(info.autoOpenSoftInput)) {
            openSoftInput(this);
        }
        onShow();
    }

    private void doDismiss() {
        if (!showing) {
            return;
        }
        showing = false;
        if (backCallback != null) {
            backCallback.remove();
            backCallback = null;
        }
        InputMethodManager imm =
                (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        window.dismiss();
        onDismiss();
        if (info().isDestroyOnDismiss) {
            removeAllViews();
            created = false;
        }
    }

    private void onBackPressedInPopup() {
        if (!Boolean.FALSE.equals(info().isDismissOnBackPressed)) {
            dismiss();
        }
    }

    private boolean openSoftInput(View view) {
        if (view instanceof EditText) {
            view.requestFocus();
            InputMethodManager imm =
                    (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (openSoftInput(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (showing && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // The popup takes every back key while it shows; the flag decides whether it closes.
            if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                onBackPressedInPopup();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private boolean isOutsideContent(MotionEvent event) {
        View impl = getPopupImplView();
        if (impl == null) {
            return true;
        }
        impl.getHitRect(hitRect);
        return !hitRect.contains((int) event.getX(), (int) event.getY());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches the content did not take land here; the overlay swallows them all so the
        // activity underneath never sees them.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downOutside = isOutsideContent(event);
                break;
            case MotionEvent.ACTION_UP:
                if (downOutside && isOutsideContent(event)
                        && !Boolean.FALSE.equals(info().isDismissOnTouchOutside)) {
                    dismiss();
                }
                downOutside = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                downOutside = false;
                break;
            default:
                break;
        }
        return true;
    }

    private static void runOnMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            new Handler(Looper.getMainLooper()).post(action);
        }
    }
}
