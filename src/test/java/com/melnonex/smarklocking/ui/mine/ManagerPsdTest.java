/*
 * Covers the admin secret and fingerprint settings: setting the secret after SMS verification,
 * changing it with the old one, refusing a wrong old secret or a short new one, and turning
 * fingerprint unlock on or backing out. Each test logs in under its own device id through
 * PsdSession, then drives the screens and checks the result both on screen and at the server
 * through validateSecret or getBiometricSecret. The biometric tests configure Robolectric's
 * BiometricManager shadow before the screen is built and complete the prompt by hand.
 */
package com.melnonex.smarklocking.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Switch;

import com.core.utils.SharedPreferencesUtil;
import com.melnonex.smarklocking.APP;
import com.melnonex.smarklocking.bean.request.UserSecretReq;
import com.melnonex.smarklocking.bean.request.ValidateSecretReq;
import com.melnonex.smarklocking.bean.response.RespBiometric;
import com.melnonex.smarklocking.ui.StartupVerificationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowToast;

import harness.AppTestBase;

public class ManagerPsdTest extends AppTestBase {

    private static ManagerPsdActivity openManagerPsd() {
        return Robolectric.buildActivity(ManagerPsdActivity.class).setup().get();
    }

    private static void type(Activity activity, String id, String text) {
        AppTestBase.<EditText>view(activity, id).setText(text);
    }

    private static boolean secretIs(String secret) {
        ValidateSecretReq req = new ValidateSecretReq();
        req.setSecret(secret);
        // Asks the server whether the given secret matches the one stored for the logged-in token,
        // blocking on the first response.
        return PsdSession.api().validateSecret("", PsdSession.token(), req).blockingFirst().getData();
    }

    @Test
    public void setBySmsThenChangeWithOldOne() {
        PsdSession.login("psd-dev-1");
        ManagerPsdActivity managerPsd = openManagerPsd();
        click(managerPsd, "tvForgetPsd");
        ForgetManagerPsdActivity forget = startNext(ForgetManagerPsdActivity.class);
        click(forget, "tv_get_sms_code");
        // idCode becomes non-null once the SMS request returns.
        waitFor(() -> forget.idCode != null);
        // The code is looked up by the phone number that the login stored in SLS.
        type(forget, "et_sms", smsCode(SharedPreferencesUtil.INSTANCE.getString(forget, "SLS", "PHONE_NUMBER", "")));
        type(forget, "et_new_secret", "123456");
        click(forget, "btn_submit");
        waitFor(() -> "成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // After the secret is set, the SLS SECRET flag must read 1.
        assertEquals(1, SharedPreferencesUtil.INSTANCE.getInt(forget, "SLS", "SECRET", 0));
        assertTrue(secretIs("123456"));

        // A new ManagerPsdActivity is opened, so the change runs on a screen built after the
        // secret exists.
        ManagerPsdActivity change = openManagerPsd();
        type(change, "etOldPsd", "123456");
        type(change, "etNewPsd", "654321");
        click(change, "tvConfirm");
        waitFor(() -> "修改密码成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(secretIs("654321"));
    }

    @Test
    public void wrongOldPasswordShowsServerMessageAndShortNewIsRefused() {
        PsdSession.login("psd-dev-2");
        UserSecretReq set = new UserSecretReq();
        set.setNewPassword("112233");
        // The secret 112233 is set at the server directly, so the screen starts with a known old
        // secret.
        PsdSession.api().putUserSecret("", PsdSession.token(), set).blockingFirst();

        ManagerPsdActivity managerPsd = openManagerPsd();
        type(managerPsd, "etOldPsd", "000000");
        type(managerPsd, "etNewPsd", "445566");
        click(managerPsd, "tvConfirm");
        waitFor(() -> "修改密码失败：旧密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        // A five-digit new secret is refused on the device before any request, so the toast is
        // asserted without waiting and the server still holds 112233.
        type(managerPsd, "etOldPsd", "112233");
        type(managerPsd, "etNewPsd", "12345");
        click(managerPsd, "tvConfirm");
        assertEquals("请输入6位新密码", ShadowToast.getTextOfLatestToast());
        assertTrue(secretIs("112233"));
    }

    @Test
    public void aRecognisedFingerPassesTheStartupGate() {
        PsdSession.login("psd-dev-4");
        // Stores the biometric setting at the server for this device, which the gate reads when it
        // opens.
        PsdSession.api().putBiometricSecret("psd-dev-4", PsdSession.token(), new RespBiometric(true, false)).blockingFirst();
        ShadowBiometricManager biometric = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class));
        // The shadow reports strong biometrics as usable, so the app's capability check passes.
        biometric.setCanAuthenticate(true);
        biometric.setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG);

        StartupVerificationActivity gate = Robolectric.buildActivity(StartupVerificationActivity.class).setup().get();
        waitFor(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        // Completes the prompt as if a finger matched; the gate must then finish.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        waitFor(gate::isFinishing);
    }

    @Test
    public void fingerprintSwitchStoresFlagAtServer() {
        PsdSession.login("psd-dev-3");
        ShadowBiometricManager biometric = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class));
        biometric.setCanAuthenticate(true);
        biometric.setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG);

        ManagerPsdActivity managerPsd = openManagerPsd();
        click(managerPsd, "tvFingerPrint");
        FingerPrintActivity finger = startNext(FingerPrintActivity.class);
        click(finger, "switchFingerprint");
        // Confirming leads to the prompt, and success must set SECRET_FINGER in MMKV and the flag
        // at the server, and leave the switch on.
        confirmPopup(finger).getConfirmTextView().performClick();
        waitFor(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        waitFor(finger::isFinishing);

        assertTrue(APP.companion.getInstance().getMmkv().decodeBool("SECRET_FINGER"));
        assertTrue(PsdSession.api().getBiometricSecret("psd-dev-3", PsdSession.token()).blockingFirst().getData().getFingerprintSecret());
        assertTrue(AppTestBase.<Switch>view(finger, "switchFingerprint").isChecked());
    }

    @Test
    public void aSwitchPutBackStartsNothing() {
        PsdSession.login("psd-dev-5");
        ShadowBiometricManager biometric = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class));
        biometric.setCanAuthenticate(false); // no finger enrolled

        ManagerPsdActivity managerPsd = openManagerPsd();
        click(managerPsd, "tvFingerPrint");
        FingerPrintActivity finger = startNext(FingerPrintActivity.class);
        Switch fingerSwitch = view(finger, "switchFingerprint");
        click(finger, "switchFingerprint");
        // Cancelling must turn the switch back off and close the popup.
        confirmPopup(finger).getCancelTextView().performClick();
        // Runs pending main-thread work, so the switch and popup state are settled before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(fingerSwitch.isChecked());
        assertNull(confirmPopup(finger));

        click(finger, "switchFingerprint");
        // Confirming with no usable biometrics must give the toast, leave the switch off and close
        // the popup.
        confirmPopup(finger).getConfirmTextView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("本机不支持或者尚未录入指纹，无法管理指纹状态！", ShadowToast.getTextOfLatestToast());
        assertFalse(fingerSwitch.isChecked());
        assertNull(confirmPopup(finger));
    }
}
