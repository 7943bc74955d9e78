package com.melnonex.smarklocking.bean.request

/**
 * Account write-off request; idCode is the id returned when the SMS code was sent.
 */
data class ReqLogoff(
    var phoneNumber: String? = null,
    var idCode: String? = null,
    var verifyCode: String? = null
)
