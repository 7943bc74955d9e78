/*
 * Handles the server's reply to a fingerprint on/off request from FingerPrintActivity, holding the
 * requested state and the activity that sent it. Success stores that state under SECRET_FINGER and
 * closes the activity, while failure shows the message and sets the switch back to the opposite
 * state.
 */
package com.melnonex.smarklocking.ui.mine;

import android.widget.Switch;

import com.core.network.BaseObserver;
import com.melnonex.smarklocking.APP;

import com.hjq.toast.ToastUtils;
import app.ui.styleables.ViewIds;

public final class FingerprintStateObserver extends BaseObserver<Object> {
    public final FingerPrintActivity activity;
    public final boolean enabled;

    public FingerprintStateObserver(boolean enabled, FingerPrintActivity fingerPrintActivity) {
        this.enabled = enabled;
        this.activity = fingerPrintActivity;
    }

    @Override
    public void onSuccess(Object result) {
        // The local flag changes only after the server has accepted the new state.
        APP.companion.getInstance().getMmkv().encode("SECRET_FINGER", this.enabled);
        ToastUtils.show("成功");
        this.activity.finish();
    }

    @Override
    public void onFailure(int code, String message) {
        super.onFailure(code, message);
        ToastUtils.show(String.valueOf(message));
        Switch fingerSwitch = (Switch) this.activity.findViewById(ViewIds.switchFingerprint);
        if (fingerSwitch != null) {
            // The stored flag still holds the old value, so the activity's listener returns at
            // once and no new prompt starts.
            fingerSwitch.setChecked(!this.enabled);
        }
    }
}
