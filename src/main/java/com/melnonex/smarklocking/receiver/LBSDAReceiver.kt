package com.melnonex.smarklocking.receiver

import android.app.admin.DeviceAdminReceiver
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.core.utils.LogUtils

class LBSDAReceiver : DeviceAdminReceiver() {

    var devicePolicyManager: DevicePolicyManager? = null
    override fun onDisabled(context: Context, intent: Intent) {
        LogUtils.i(TAG, "设备管理：onDisabled")
    }

    override fun onEnabled(context: Context, intent: Intent) {
        super.onEnabled(context, intent)
        LogUtils.i(TAG, "设备管理：onEnabled")
    }

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        // super.onReceive has already dispatched to onEnabled or onDisabled, so those callbacks
        // run before this field is set.
        devicePolicyManager =
            context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
    }

    companion object {

        private const val TAG = "LBSDAReceiver"

        fun getComponentName(context: Context): ComponentName {
            // Built from the application context so the name is the same whichever context the
            // caller passes.
            return ComponentName(context.applicationContext, LBSDAReceiver::class.java)
        }

        /**
         * 检测管理员激活状态
         */
        fun isAdminActive(context: Context): Boolean {

            val devicePolicyManager =
                context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
            return devicePolicyManager.isAdminActive(getComponentName(context))
        }
    }
}
