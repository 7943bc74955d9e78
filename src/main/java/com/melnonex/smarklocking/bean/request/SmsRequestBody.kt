/*
 * Holds a phone-number request whose body-declared fields, including the device brand, are left
 * out of equals, hashCode, copy and toString.
 */
package com.melnonex.smarklocking.bean.request

import android.os.Build

data class SmsRequestBody(
    var phoneNumber: String,
) {

    val sendPlatform: Int = 2
    val sendModel: String = Build.BRAND


}
