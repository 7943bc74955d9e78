/*
 * Wraps the AndroidX biometric library. isFingerprintAvailable asks BiometricManager whether
 * authentication can run. authenticateFingerprint builds a prompt from the given texts and shows
 * it, reporting through the caller's callback on the main-thread executor captured in the
 * constructor.
 */
package com.melnonex.smarklocking.utils;

import android.content.Context;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.Executor;

public final class FingerprintUtils {

    private final Context context;
    private final Executor executor;

    public FingerprintUtils(final Context context) {
        this.context = context;

        // Callbacks run on the main thread.
        this.executor = ContextCompat.getMainExecutor(context);
    }

    public final void authenticateFingerprint(
            final String title,
            final String subtitle,
            final String negativeButtonText,
            final BiometricPrompt.AuthenticationCallback callback
    ) {
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(title)
                .setSubtitle(subtitle)
                .setNegativeButtonText(negativeButtonText)
                .build();

        // The stored context must be a FragmentActivity; any other context makes this cast throw
        // ClassCastException.
        BiometricPrompt biometricPrompt = new BiometricPrompt((FragmentActivity) context, executor, callback);
        biometricPrompt.authenticate(promptInfo);
    }

    public final boolean isFingerprintAvailable() {
        BiometricManager biometricManager = BiometricManager.from(context);
        // Only BIOMETRIC_SUCCESS counts; every other status, such as no hardware or nothing
        // enrolled, yields false.
        return biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS;
    }

}
