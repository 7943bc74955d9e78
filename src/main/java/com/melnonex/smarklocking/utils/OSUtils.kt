/*
 * Reads two device identifiers as strings: the Android ID through the application instance's
 * content resolver, and the IMEI through a passed context.
 */
package com.melnonex.smarklocking.utils

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import android.telephony.TelephonyManager
import com.melnonex.smarklocking.APP

object OSUtils {
    @SuppressLint("HardwareIds")
    fun getAndroidId(): String =
        Settings.Secure.getString(APP.instance.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /**
     * A SecurityException gives an empty string, the same as a null IMEI, so callers never receive
     * null.
     */
    @SuppressLint("MissingPermission", "HardwareIds")
    fun getImei(context: Context): String = try {
        (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).imei ?: ""
    } catch (e: SecurityException) {
        ""
    }
}
