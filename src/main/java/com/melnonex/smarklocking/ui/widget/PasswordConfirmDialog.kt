/*
 * Shows a centred popup that asks for a management password, typed or confirmed by fingerprint,
 * and checks it with the server for the given device. onCreate wires the forget-password link, the
 * confirm button and the optional fingerprint prompt, then loads a banner. The typed path and the
 * fingerprint path each build a ValidateSecretReq and both end in validateSecret. Only a true
 * answer from the server sets ParamsUtil.STATUS_PSD_DIALOG, runs the follow-up action chosen by
 * type and dismisses the popup.
 */
package com.melnonex.smarklocking.ui.widget

import io.reactivex.rxjava3.schedulers.Schedulers
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.biometric.BiometricPrompt
import com.core.network.BaseObserver
import com.core.network.RetrofitClient
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import com.lxj.xpopup.core.CenterPopupView
import com.stx.xhb.androidx.XBanner
import com.melnonex.smarklocking.APP
import com.melnonex.smarklocking.R
import com.melnonex.smarklocking.bean.request.ValidateSecretReq
import com.melnonex.smarklocking.bean.response.RespAdInfo
import com.melnonex.smarklocking.rxbus.event.ForgetManagerPsdEvent
import com.melnonex.smarklocking.rxbus.event.PsdUnlockEvent
import com.melnonex.smarklocking.rxbus.event.PsdUnlockMainEvent
import com.melnonex.smarklocking.rxbus.event.ReqLogoutEvent
import com.melnonex.smarklocking.rxbus.event.SwitchControlTabEvent
import com.melnonex.smarklocking.ui.mine.ForgetManagerPsdActivity
import com.melnonex.smarklocking.ui.mine.ManagerPsdActivity
import com.melnonex.smarklocking.ui.web.WebViewActivity
import com.melnonex.smarklocking.utils.FingerprintUtils
import com.melnonex.smarklocking.utils.IntentUtil
import com.melnonex.smarklocking.utils.OSUtils
import com.melnonex.smarklocking.utils.ParamsUtil
import app.network.api.ApiServiceDefaults
import com.bumptech.glide.Glide
import com.hjq.toast.ToastUtils
import app.network.api.ApiService
import app.rxbus.RxBus

/**
 * deviceCode and token go into every request. type picks the forget-password route and the action
 * taken after a successful check; null or any value outside 0–7 still validates and dismisses, but
 * posts nothing.
 */
class PasswordConfirmDialog(
    val mContext: Context, val deviceCode: String, val token: String?, val type: Int?
) : CenterPopupView(mContext) {

    override fun getImplLayoutId(): Int {
        return R.layout.widget_password_confirm
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.tv_forget_password)?.setOnClickListener {
            // Only type 4 posts ForgetManagerPsdEvent. Null and every other value open
            // ForgetManagerPsdActivity, and both routes dismiss the popup.
            if (type == null || type != 4) {
                ForgetManagerPsdActivity.launcher.start(mContext)
            } else {
                RxBus.getInstance().post(ForgetManagerPsdEvent(type))
            }
            dismiss()
        }
        findViewById<TextView>(R.id.tv_confirm)?.setOnClickListener {
            val psd = findViewById<EditText>(R.id.et_management_password)?.text?.toString()
            // A missing or empty field stops here with a prompt, so no request is sent.
            if (psd.isNullOrEmpty()) {
                ToastUtils.show("请输入管理密码")
                return@setOnClickListener
            }
            // Any length other than six, for example five digits, is rejected locally with an
            // error toast before any network call.
            if (6 != psd.length) {
                ToastUtils.show("管理密码错误，请重试！")
                return@setOnClickListener
            }
            // The typed path sets only secret and leaves req.type unset; the fingerprint path does
            // the reverse and sets type 3 with no secret.
            val req = ValidateSecretReq()
            req.secret = psd
            validateSecret(req)
        }
        val fingerprintUtils = FingerprintUtils(mContext)
        // The fingerprint option appears only when the hardware is available, SECRET_FINGER is
        // stored as true in mmkv, and CLIENT_TYPE is "0". CLIENT_TYPE falls back to "0" when
        // absent, so a missing key does not hide the icon.
        val showFingerprint = (fingerprintUtils.isFingerprintAvailable()
                && APP.app.mmkv.decodeBool("SECRET_FINGER")
                && APP.app.mmkv.decodeString("CLIENT_TYPE", "0") == "0")
        if (showFingerprint) {
            findViewById<ImageView>(R.id.fl_fingerprint_img)?.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.fl_fingerprint_img)?.setOnClickListener {
                authenticateFingerprint(fingerprintUtils)
            }
            // The prompt starts as soon as the popup opens. The icon lets the user start it again
            // after cancelling.
            authenticateFingerprint(fingerprintUtils)
        } else {
            findViewById<ImageView>(R.id.fl_fingerprint_img)?.visibility = View.GONE
        }
        // The banner loads for every type and whether or not the password check succeeds.
        getAdInfo()
    }


    /**
     * 获取广告
     * */
    private fun getAdInfo() {
        // The request runs on the io scheduler, and results come back on the main thread because
        // onSuccess touches views.
        RetrofitClient.getInstance().create(ApiService::class.java)
            .let { ApiServiceDefaults.`getAdInfo$default`(it, OSUtils.getAndroidId(), token, null, 251, 4, null) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<MutableList<RespAdInfo>?>() {
                override fun onSuccess(t: MutableList<RespAdInfo>?) {
                    t?.apply {
                        // A null or empty list leaves the banner unconfigured.
                        if(this.isNotEmpty()){
                            findViewById<XBanner>(R.id.banner)?.setBannerData(this)
                            // Each image is read from the captured list by position. The same
                            // drawable serves as the placeholder while loading and as the image on
                            // failure.
                            findViewById<XBanner>(R.id.banner)?.loadImage { banner, model, view, position ->
                                Glide.with(mContext).load(this[position].imgUrl).placeholder(R.drawable.ic_home_banner).error(R.drawable.ic_home_banner).into(view as ImageView)
                            }
                            findViewById<XBanner>(R.id.banner)?.setOnItemClickListener { banner, model, view, position ->
                                when (this[position].type) {
                                    1 -> {
                                        IntentUtil.INSTANCE.open(mContext, this[position].jumpUrl, true)
                                    }
                                    2 -> {
                                        WebViewActivity.launcher.launch(activity, 1, null, this[position].jumpUrl)
                                    }
                                }
                            }
                        }
                    }
                }
            })
    }

    fun authenticateFingerprint(fingerprintUtils: FingerprintUtils) {
        fingerprintUtils.authenticateFingerprint("指纹验证", "使用指纹进行权限验证", "取消", object :
            BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                super.onAuthenticationError(errorCode, errString)
                // This callback also fires when the user cancels. The system message is shown and
                // the popup stays open, so the typed password still works.
                ToastUtils.show(errString)
            }

            override fun onAuthenticationFailed() {
                super.onAuthenticationFailed()
                // A rejected fingerprint is not final; BiometricPrompt keeps its prompt up for
                // another try, so this only informs the user.
                ToastUtils.show("指纹认证失败！")
            }

            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)
                val req = ValidateSecretReq()
                // A fingerprint match is not trusted locally; the server still has to accept the
                // request.
                req.type = 3
                validateSecret(req)
            }
        })
    }

    fun validateSecret(req: ValidateSecretReq) {
        RetrofitClient.getInstance().create(ApiService::class.java)
            .validateSecret(deviceCode, token, req)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<Boolean>() {
                override fun onSuccess(t: Boolean?) {
                    // Both null and false take the else branch.
                    if (t == true) {
                        // The flag is set before dispatch, for every type, including types that
                        // have no branch.
                        ParamsUtil.STATUS_PSD_DIALOG = true
                        // 0 opens ManagerPsdActivity, 1 and 2 switch the control tab, 3 requests
                        // logout, 4 posts PsdUnlockEvent, and 5–7 post PsdUnlockMainEvent.
                        when (type) {
                            0 -> {
                                ManagerPsdActivity.launcher.start(mContext)
                            }
                            1, 2 -> {
                                RxBus.getInstance().post(SwitchControlTabEvent())
                            }
                            3 -> {
                                RxBus.getInstance().post(ReqLogoutEvent())
                            }
                            4 -> {
                                RxBus.getInstance().post(PsdUnlockEvent())
                            }
                            5, 6, 7 -> {
                                RxBus.getInstance().post(PsdUnlockMainEvent())
                            }
                        }
                        // The popup closes only here. A false result or an error leaves it open
                        // for another attempt.
                        dismiss()
                    } else {
                        ToastUtils.show("权限验证失败！")
                    }
                }

                override fun onFailure(errorCode: Int, msg: String?) {
                    super.onFailure(errorCode, msg)
                    // Runs after the base handling and shows the server message; the popup stays
                    // open.
                    ToastUtils.show("提示：${msg}")
                }
            })
    }


}
