package app.coupon.sheet

import io.reactivex.rxjava3.schedulers.Schedulers
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.core.network.BaseObserver
import com.melnonex.smarklocking.APP
import com.melnonex.smarklocking.R
import com.melnonex.smarklocking.bean.request.ValidateSecretReq
import com.hjq.toast.ToastUtils
import app.network.api.ApiService

/**
 * One dialog reference serves both variants, so at most one verification overlay exists at a time
 * and either dismiss path clears it.
 */
object SecretVerifier {
    private var dialog: AlertDialog? = null

    // 验证密码请求
    fun validateSecret(req: ValidateSecretReq) {
        // 获取 RetrofitClient 实例
        val apiService = com.core.network.RetrofitClient.getInstance().create(ApiService::class.java)
        // The request runs off the main thread. The result comes back on the main thread because a
        // success dismisses the dialog.
        apiService.validateSecret(
            APP.app.mmkv.decodeString("DEVICE_ID"),
            APP.app.mmkv.decodeString("TOKEN"),
            req
        ).subscribeOn(Schedulers.io())
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()) // 回到主线程处理结果
            .subscribe(ValidateObserver())
    }

    // 验证密码结果的回调
    class ValidateObserver : BaseObserver<Boolean>() {
        override fun onSuccess(t: Boolean?) {
            // A null result counts as a wrong password, the same as false.
            if (t == true) {
                // 密码验证成功
                APP.app.mmkv.encode("SECRET_VALIDITY", System.currentTimeMillis()) // 设置密码有效期
                dismissDialog()
            } else {
                // 密码验证失败
                ToastUtils.show("密码错误")
            }
        }

        override fun onFailure(code: Int, msg: String?) {
            super.onFailure(code, msg)
            ToastUtils.show("提示：$msg")
        }
    }

    // 隐藏对话框的方法
    fun dismissDialog() {
        dialog?.dismiss()
        // Clearing the reference makes the next show call build a fresh dialog instead of treating
        // this one as still present.
        dialog = null
    }

    // 执行返回桌面的操作
    fun goToHomeScreen(context: Context) {
        val homeIntent = Intent(Intent.ACTION_MAIN)
        homeIntent.addCategory(Intent.CATEGORY_HOME)
        // A Service is not an Activity, so starting the home screen needs a new task.
        homeIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(homeIntent)
    }

    // 显示验证对话框
    fun showVerificationDialog(serviceContext: Service) {
        // Stops repeated calls from stacking overlays on top of each other.
        if (dialog?.isShowing == true) return // 如果对话框已经显示，则直接返回

        val currentTime = System.currentTimeMillis()
        val lastVerificationTime = APP.app.mmkv.decodeLong("SECRET_VALIDITY")
        val validityFlag = APP.app.mmkv.decodeBool("SECRET_VALIDITY_BOOLEAN")
        val keyLockType = APP.app.mmkv.decodeInt("KEY_LOCK_TYPE")
        // 如果超过五分钟(300000毫秒)，显示对话框
        if (!validityFlag && currentTime - lastVerificationTime >= 5 * 60 * 1000 && keyLockType != 2) {
            val windowManager =
                serviceContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager

            // 创建对话框布局
            val inflater = LayoutInflater.from(serviceContext)
            val dialogView =
                inflater.inflate(R.layout.activity_startup_verification, null)
            // 找到密码输入框和按钮
            val btnSubmit: TextView = dialogView.findViewById(R.id.btnSubmit)!!
            val etPassword: EditText = dialogView.findViewById(R.id.etPassword)!!
            val btnCancel: TextView = dialogView.findViewById(R.id.btnCancel)!!

            // 创建对话框
            dialog = AlertDialog.Builder(
                serviceContext,
                androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog
            ).setView(dialogView).setCancelable(false) // 不可点击背景或返回键关闭
                .create()

            // 设置窗口类型
            val layoutParamsType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // With only a Service context there is no activity window to attach to, so the
                // dialog must be a system overlay. From Android O this is the only allowed overlay
                // type.
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            } else {
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
            }
            dialog?.window?.setType(layoutParamsType)
            dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

            // 设置对话框窗口的位置
            val layoutParams = dialog?.window?.attributes
            layoutParams?.gravity = Gravity.CENTER

            // 准备窗口以显示
            dialog?.window?.let {
                it.attributes = layoutParams
            }

            // 提交按钮的点击事件
            btnSubmit.setOnClickListener {
                submitPassword(etPassword, it)
            }

            // 点击取消按钮返回桌面
            btnCancel.setOnClickListener {
                onCancelClicked(serviceContext, it)
            }

            dialog?.show()
        }
    }

    fun showVerification(serviceContext: Service) {
        // Xiaomi and Redmi brands get the button-only variant, which leaves nowhere to enter a
        // password. All other brands get the password form.
        if (Build.BRAND.contains("xiaomi", ignoreCase = true) || Build.BRAND.contains(
                "redmi", ignoreCase = true
            )
        ) {
            showMiuiVerificationDialog(serviceContext)
        } else {//叠加悬浮窗检测口令效果
            showVerificationDialog(serviceContext)
        }
    }

    //小米/红米手机使用的对话框，只有一个返回桌面的按钮
    fun showMiuiVerificationDialog(serviceContext: Service) {
        if (dialog?.isShowing == true) return // 如果对话框已经显示，则直接返回

        val currentTime = System.currentTimeMillis()
        val lastVerificationTime = APP.app.mmkv.decodeLong("SECRET_VALIDITY")
        val validityFlag = APP.app.mmkv.decodeBool("SECRET_VALIDITY_BOOLEAN")
        val keyLockType = APP.app.mmkv.decodeInt("KEY_LOCK_TYPE")
        // 如果超过五分钟(300000毫秒)，显示对话框
        if (!validityFlag && currentTime - lastVerificationTime >= 5 * 60 * 1000 && keyLockType != 2) {
            val windowManager =
                serviceContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager

            // 创建对话框布局
            val inflater = LayoutInflater.from(serviceContext)
            val dialogView =
                inflater.inflate(R.layout.activity_startup_verification_miui, null)
            // 找到按钮
            val btnSubmit: TextView = dialogView.findViewById(R.id.btnSubmit)!!

            // 创建对话框
            dialog = AlertDialog.Builder(
                serviceContext,
                androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog
            ).setView(dialogView).setCancelable(false) // 不可点击背景或返回键关闭
                .create()

            // 设置窗口类型
            val layoutParamsType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            } else {
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
            }
            dialog?.window?.setType(layoutParamsType)
            dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

            // 设置对话框窗口的位置
            val layoutParams = dialog?.window?.attributes
            layoutParams?.gravity = Gravity.CENTER

            // 准备窗口以显示
            dialog?.window?.let {
                it.attributes = layoutParams
            }

            // 点击按钮返回桌面
            btnSubmit.setOnClickListener {
                onCancelMiuiClicked(serviceContext, it)
            }

            dialog?.show()
        }
    }

    // 提交按钮的点击事件处理逻辑
    private fun submitPassword(etPassword: EditText, element: View) {
        val secret = etPassword.text?.toString()
        // Only input of exactly six characters is sent. Anything else shows a hint and makes no
        // request.
        if (!secret.isNullOrEmpty() && secret.length == 6) {
            val req = ValidateSecretReq()
            req.secret = secret
            validateSecret(req)
        } else {
            ToastUtils.show("请输入正确的管理密码")
        }
    }

    // 取消按钮的点击事件处理逻辑
    private fun onCancelClicked(serviceContext: Service, element: View) {
        // The home screen starts first, and then the overlay is removed.
        goToHomeScreen(serviceContext)
        dismissDialog()
    }

    // 按钮的点击事件处理逻辑 <- 小米手机
    private fun onCancelMiuiClicked(serviceContext: Service, element: View) {
        goToHomeScreen(serviceContext)
        dismissDialog()
    }
}
