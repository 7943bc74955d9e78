/*
 * Drives a phone-number login screen: the user asks for an SMS code, types it and logs in, while a
 * promotional banner loads from the server. Tapping the get-code view checks for phone-state
 * permission, then sendSmsCode stores the returned idCode and starts a 60-second countdown on that
 * same view. The login button checks that phone, code, idCode and the privacy box are all filled
 * in before calling login, whose success opens ClientTypeActivity. The SMS, login and countdown
 * subscriptions go into one CompositeDisposable that onDestroy disposes.
 */
package com.melnonex.smarklocking.ui.login

import io.reactivex.rxjava3.schedulers.Schedulers
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import app.ui.BaseActivity
import app.network.api.ApiService
import com.baidu.mobads.action.BaiduAction
import com.core.network.BaseObserver
import com.core.network.RetrofitClient
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import com.core.utils.SharedPreferencesUtil
import com.core.utils.StatusBarUtil
import com.stx.xhb.androidx.XBanner
import com.melnonex.smarklocking.APP
import com.melnonex.smarklocking.R
import com.melnonex.smarklocking.bean.request.LoginRequestBody
import com.melnonex.smarklocking.bean.request.SmsRequestBody
import com.melnonex.smarklocking.bean.response.LoginResponse
import com.melnonex.smarklocking.bean.response.RespAdInfo
import com.melnonex.smarklocking.bean.response.SmsResponse
import com.melnonex.smarklocking.ui.ClientTypeActivity
import com.melnonex.smarklocking.ui.MainActivity
import com.melnonex.smarklocking.ui.web.WebViewActivity
import com.melnonex.smarklocking.utils.IntentUtil
import com.melnonex.smarklocking.utils.OSUtils
import com.melnonex.smarklocking.utils.ParamsUtil
import com.hjq.toast.ToastUtils
import com.lxj.xpopup.XPopup
import io.reactivex.rxjava3.disposables.Disposable
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import app.network.api.ApiServiceDefaults
import com.bumptech.glide.Glide
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.AppSettingsDialog
import java.util.concurrent.TimeUnit

class LoginActivity : BaseActivity(), EasyPermissions.PermissionCallbacks {

    companion object {
        /**
         * A null context makes this do nothing, because the safe call skips startActivity.
         */
        fun start(context: Context?) {
            context?.startActivity(Intent(context, LoginActivity::class.java))
        }
    }

    /**
     * Empty until an SMS request succeeds; the login button refuses to proceed while it is empty,
     * and login sends it with the typed code.
     */
    private var idCode = ""
    /**
     * Once disposed in onDestroy, RxJava's CompositeDisposable disposes anything added later
     * straight away, so late subscriptions stop at once.
     */
    private var disposables = io.reactivex.rxjava3.disposables.CompositeDisposable()
    private val phonePermissions = arrayOf("android.permission.READ_PHONE_STATE")
    /**
     * Each view is looked up on first use and the result is cached, so none may be read before
     * setContentView in onCreate, or a null would be cached for good.
     */
    private val ivQuit: View? by lazy { findViewById(R.id.ivQuit) }
    private val llBluetooth: View? by lazy { findViewById(R.id.llBluetooth) }
    private val tvGainCode: TextView? by lazy { findViewById(R.id.tvGainCode) }
    private val edPhoneNum: EditText? by lazy { findViewById(R.id.edPhoneNum) }
    private val edVerifyCode: EditText? by lazy { findViewById(R.id.edVerifyCode) }
    private val btnLogin: View? by lazy { findViewById(R.id.btnLogin) }
    private val cbPrivacy: CheckBox? by lazy { findViewById(R.id.cbPrivacy) }
    private val tvPrivacy: View? by lazy { findViewById(R.id.tvPrivacy) }
    private val tvUserService: View? by lazy { findViewById(R.id.tvUserService) }
    private val vBanners: XBanner? by lazy { findViewById(R.id.vBanners) }

    override fun onBackPressed() {
        // Back opens MainActivity before the default handling finishes this screen, so leaving by
        // back lands on the main screen.
        startActivity(Intent(this, MainActivity::class.java))
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        StatusBarUtil.setLightMode(this)
        super.onCreate(savedInstanceState)
        StatusBarUtil.setColor(this, resources.getColor(R.color.white), 0)
        setContentView(R.layout.activity_login)
        ivQuit?.setOnClickListener { finish() }
        llBluetooth?.setOnClickListener { AddTerminalActivity.Companion.start(this) }
        // An empty phone field stops here with a toast; otherwise the permission check decides
        // whether the SMS request goes out now or after the permission prompt.
        tvGainCode?.setOnClickListener {
            if (edPhoneNum?.text.isNullOrEmpty()) {
                ToastUtils.show(R.string.login_null_phone)
                return@setOnClickListener
            }
            ensureReadPhonePermission()
        }
        btnLogin?.setOnClickListener {
            if (edPhoneNum?.text.isNullOrEmpty()) {
                ToastUtils.show(R.string.login_null_phone)
                return@setOnClickListener
            }
            if ("" == tvGainCode?.text) {
                ToastUtils.show(R.string.login_null_code1)
                return@setOnClickListener
            }
            // Both a typed code and a server idCode are needed, so typing a code without first
            // requesting one still fails here.
            if (edVerifyCode?.text.isNullOrEmpty() || idCode.isEmpty()) {
                ToastUtils.show(R.string.login_null_code2)
                return@setOnClickListener
            }
            if (cbPrivacy?.isChecked != true) {
                ToastUtils.show(R.string.login_null_policy)
                return@setOnClickListener
            }
            // The first attempt never asks to remove an old binding; only the confirm dialog in
            // onFailure retries with true.
            login(false)
        }
        tvPrivacy?.setOnClickListener {
            WebViewActivity.launcher.launch(this, 0, "", null)
        }
        tvUserService?.setOnClickListener {
            WebViewActivity.launcher.launch(this, 5, "", null)
        }
        IntentUtil.INSTANCE.clearSP()
        loadBanners()
    }

    private fun loadBanners() {
        RetrofitClient.getInstance()
                .create(ApiService::class.java)
                .let { ApiServiceDefaults.`getAdInfo$default`(it, OSUtils.getAndroidId(), SharedPreferencesUtil.getString(
                        this@LoginActivity, "SLS", "TOKEN", ""
                ), null, 231, 4, null) }
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<List<RespAdInfo>>() {
                    override fun onSuccess(list: List<RespAdInfo>?) {
                        // An empty or null list leaves the banner untouched; position in the
                        // callbacks below indexes the same list given to setBannerData.
                        if (!list.isNullOrEmpty()) {
                            vBanners?.setBannerData(list)
                            // Each page's view is cast to ImageView, and the same drawable serves
                            // as placeholder and error image, so a failed load still shows a
                            // picture.
                            vBanners?.loadImage { _: XBanner?, _: Any?, view: View?, position: Int ->
                                Glide.with(this@LoginActivity)
                                        .load(list[position].imgUrl)
                                        .placeholder(R.drawable.ic_home_banner)
                                        .error(R.drawable.ic_home_banner)
                                        .into(
                                                view as ImageView
                                        )
                            }
                            vBanners?.setOnItemClickListener { _, _, _, position ->
                                // 1-打开外部浏览器，2-打开小程序内浏览器
                                when (list[position].type) {
                                    2 -> WebViewActivity.launcher.launch(this@LoginActivity,
                                            1,
                                            null, list[position].jumpUrl
                                    )
                                    1 -> IntentUtil.INSTANCE.open(this@LoginActivity,
                                            list[position].jumpUrl, false)
                                }
                            }
                        }
                    }
                })
    }

    /**
     * 获取验证码
     */
    private fun sendSmsCode() {
        RetrofitClient.getInstance()
                .create(ApiService::class.java)
                .sendSms(SmsRequestBody(phoneNumber = edPhoneNum!!.text!!.toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<SmsResponse>() {
                    override fun onSuccess(bean: SmsResponse?) {
                        // A success with no idCode is treated like a failure: idCode is left
                        // unchanged and no countdown starts.
                        if (bean?.idCode.isNullOrEmpty()) {
                            ToastUtils.show(R.string.login_sms_error)
                            return
                        }
                        // The double-bang cannot fail here, because the check above already
                        // returned when idCode was null or empty.
                        idCode = bean?.idCode!!
                        startCountdown()
                    }

                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        disposables.add(d)
                    }

                    // Runs BaseObserver's own failure handling first, then always shows the SMS
                    // error toast.
                    override fun onFailure(code: Int, msg: String?) {
                        super.onFailure(code, msg)
                        ToastUtils.show(R.string.login_sms_error)
                    }
                })
    }

    /**
     * 登录
     */
    private fun login(deleteOldBinding: Boolean) {
        val requestBody = LoginRequestBody()
        requestBody.deviceCode = OSUtils.getAndroidId()
        // The double-bang calls rely on the login button having already rejected an empty phone
        // field and an empty code.
        requestBody.phoneNumber = edPhoneNum!!.text!!.toString()
        requestBody.idCode = idCode
        requestBody.deleteOldBinding = deleteOldBinding
        requestBody.verifyCode = edVerifyCode!!.text!!.toString()
        requestBody.oaid = SharedPreferencesUtil.getString(this, "", "KEY_OAID", "")
        requestBody.imei = OSUtils.getImei(this)
        RetrofitClient.getInstance()
                .create(ApiService::class.java)
                .loginByVerifyCode(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<LoginResponse>() {
                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        disposables.add(d)
                    }

                    override fun onSuccess(bean: LoginResponse?) {
                        ParamsUtil.STATUS_PSD_DIALOG = false
                        // Saves the device id that was sent with the request, so later reads see
                        // the id this login was bound to.
                        APP.app.mmkv.encode("DEVICE_ID", requestBody.deviceCode)
                        if ("Andr00000000007" == "Andr169519308732" && bean != null &&
                                bean.newUser == true) {
                            BaiduAction.logAction("REGISTER")
                        }
                        // The whole response, possibly null, goes to ClientTypeActivity; this
                        // screen does not finish itself here.
                        ClientTypeActivity.Companion.start(this@LoginActivity, bean)
                    }

                    override fun onFailure(code: Int, msg: String?) {
                        super.onFailure(code, msg)
                        // Code 4114 brings up a confirm dialog instead of a toast; confirming
                        // calls login(true), which asks the server to remove the device's old
                        // binding. Other codes toast the server message, and a null message
                        // becomes the text "null".
                        if (4114 == code) {
                            val dialog = XPopup.Builder(this@LoginActivity)
                                    .asConfirm("", "本设备已绑定其他账号，是否解绑原账号？") {
                                        login(true)
                                    }
                            dialog.show()
                            return
                        }
                        ToastUtils.show("" + msg)
                    }
                })

    }

    /**
     * 检测电话信息权限
     */
    private fun ensureReadPhonePermission() {
        // Shared by the click handler and onPermissionsGranted, so after the user grants the
        // permission the SMS request goes out without a second tap.
        if (EasyPermissions.hasPermissions(this, *phonePermissions)) {
            sendSmsCode()
        } else {
            requestPhonePermission()
        }
    }

    private fun requestPhonePermission() {
        // Request code 1001 comes back through onRequestPermissionsResult, which hands it to
        // EasyPermissions; EasyPermissions then calls one of the two callbacks below.
        EasyPermissions.requestPermissions(this,
                "小蜡笔锁屏需要使用电话、存储权限",
                1001, *phonePermissions
        )
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        ensureReadPhonePermission()
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // Denied permissions: offer the app settings dialog
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder(this)
                    .setTitle("")
                    .setRationale("小蜡笔锁屏没有相关权限可能无法正常使用。")
                    .setNegativeButton("")
                    .setPositiveButton("")
                    .build()
                    .show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any running countdown and pending SMS or login call, so their callbacks cannot
        // touch views after the screen is gone.
        disposables.dispose()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Without this forward, EasyPermissions would never call onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
        if ("Andr00000000007" == "Andr169519308732") {
            if (permissions.contains("android.permission.READ_PHONE_STATE")) {
                BaiduAction.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    /**
     * 倒计时
     */
    private fun startCountdown() {
        // interval emits 0, 1, 2 and so on each second starting at once; take(60) stops after
        // 0..59, and the map turns them into 60, 59, … 1. onComplete then re-enables the view and
        // clears its text.
        io.reactivex.rxjava3.core.Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(60)
                .map { 60 - (it ?: 0L) }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // Disables the view as soon as the subscription starts, before the first tick,
                    // so a second SMS request cannot start during the countdown.
                    tvGainCode?.isEnabled = false
                }
                .subscribe(object : io.reactivex.rxjava3.core.Observer<Long> {
                    override fun onNext(t: Long) {
                        tvGainCode?.text = t.toString()
                    }

                    override fun onError(e: Throwable) {
                    }

                    override fun onComplete() {
                        tvGainCode?.isEnabled = true
                        tvGainCode?.text = ""
                    }

                    override fun onSubscribe(d: Disposable) {
                        // Added to the shared container so onDestroy ends the countdown timer
                        // along with the network calls.
                        disposables.add(d)
                    }
                })
    }
}
