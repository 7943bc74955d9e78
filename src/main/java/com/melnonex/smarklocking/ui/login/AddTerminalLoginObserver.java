/*
 * Handles the server reply to a login-code request sent by AddTerminalActivity. On success it
 * saves the submitted device code under "DEVICE_ID" in the app's MMKV store, clears a dialog flag
 * in ParamsUtil and opens ClientTypeActivity with the response. Failure code 4114 shows a confirm
 * dialog, and confirming resends the same login code with deleteOldBinding set to true. Any other
 * failure shows the server message in a toast.
 */
package com.melnonex.smarklocking.ui.login;

import com.baidu.mobads.action.BaiduAction;
import com.core.network.BaseObserver;
import com.hjq.toast.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.melnonex.smarklocking.APP;
import com.melnonex.smarklocking.bean.request.LoginRequestBody;
import com.melnonex.smarklocking.bean.response.LoginResponse;
import com.melnonex.smarklocking.ui.ClientTypeActivity;
import com.melnonex.smarklocking.utils.ParamsUtil;

public final class AddTerminalLoginObserver extends BaseObserver<LoginResponse>{

    public final LoginRequestBody body;
    public final AddTerminalActivity activity;
    /**
     * Holds the scanned login code, not a status code, so that the unbind retry can resend exactly
     * what was scanned.
     */
    public final String code;

    public AddTerminalLoginObserver(LoginRequestBody body, AddTerminalActivity activity, String code){

        this.body = body;
        this.activity = activity;
        this.code = code;

    }

    public static final void unbindAndRetry(AddTerminalActivity activity, String loginCode) {
        AddTerminalActivity.submitScannedCode(activity, loginCode, true);
    }

    @Override
    public void onSuccess(LoginResponse data) {

        // Saves the device code that was sent in the request, which is the Android ID set in
        // submitLogin, not a value from the response.
        APP.Companion.getInstance().getMmkv().encode("DEVICE_ID", body.getDeviceCode());
        ParamsUtil.INSTANCE.setSTATUS_PSD_DIALOG(false);
        if ("Andr00000000007".equals("Andr169519308732")) {
            if (data != null ? Boolean.TRUE.equals(data.getNewUser()) : false) {
                BaiduAction.logAction("REGISTER");
            }
        }
        ClientTypeActivity.Companion.start(activity, data);

    }

    @Override
    public void onFailure(int code, String message) {
        super.onFailure(code, message);

        // device already bound to another account
        if( 4114 ==  code){

            // The lambda reads this.code because onFailure's parameter named code hides the field.
            // Using plain code here would pass 4114 instead of the login code.
            new XPopup.Builder(activity)
                    .asConfirm("提示", "本设备已绑定其他账号，是否解绑原账号？", () -> unbindAndRetry(activity, this.code))
                    .show();
        } else {
            ToastUtils.show("登录失败：" + message);
        }

    }
}
