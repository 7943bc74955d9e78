/*
 * Handles the server reply to an authorization-code login sent by QRLoginActivity. Success and
 * failure follow AddTerminalLoginObserver: the device code is saved under "DEVICE_ID", the dialog
 * flag is cleared, and ClientTypeActivity opens, while code 4114 offers to unbind. No code is
 * stored here, because the retry calls back into the activity, which reads the input field again.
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

public final class QRLoginObserver extends BaseObserver<LoginResponse> {
    public final LoginRequestBody body;
    public final QRLoginActivity activity;

    public QRLoginObserver(LoginRequestBody body, QRLoginActivity activity){
        this.body = body;
        this.activity = activity;
    }

    /**
     * Resubmits with deleteOldBinding set to true. The text in the input field is read at this
     * moment, so an edit made while the dialog was open is what gets sent.
     */
    public static final void unbindAndResubmit(QRLoginActivity activity) {
        QRLoginActivity.submitAuthCodeFromDialog(activity, true);
    }

    @Override
    public void onSuccess(LoginResponse data) {

        // Saves the device code sent in the request, which is the Android ID, under "DEVICE_ID".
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
        if( 4114 ==  code ){

            // Confirming the dialog starts a new request. Cancelling it leaves the user on the
            // code screen with no toast.
            new XPopup.Builder(activity)
                    .asConfirm("提示", "本设备已绑定其他账号，是否解绑原账号？", () -> unbindAndResubmit(activity))
                    .show();
        } else {
            ToastUtils.show("登录失败：" + message);
        }

    }
}
