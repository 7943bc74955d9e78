/*
 * Listens for window changes and keeps the latest front package in MMKV, overwriting it on every
 * switch.
 */
package com.melnonex.smarklocking.service;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

import com.melnonex.smarklocking.APP;

import app.coupon.sheet.SecretVerifier;

/**
 * Records the package of the window in front under TOP_WINDOW, which the lock check reads (a
 * white-listed app in front is not locked). The system settings in front ask for the manager
 * password (SecretVerifier).
 */
public final class LBSAccessibilityService extends AccessibilityService {

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Only window-state changes that carry a package name count; content or scroll events and
        // nameless windows leave TOP_WINDOW unchanged.
        if (event == null || event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
                || event.getPackageName() == null) {
            return;
        }
        String packageName = event.getPackageName().toString();
        APP.Companion.getApp().getMmkv().encode("TOP_WINDOW", packageName);
        // The match is exact, so a package with any other name does not prompt; the prompt appears
        // on every switch into settings.
        if ("com.android.settings".equals(packageName)) {
            SecretVerifier.INSTANCE.showVerification(this);
        }
    }

    @Override
    public void onInterrupt() {
    }
}
