package com.melnonex.smarklocking.bean.request

/**
 * Body of both login calls: phone login fills phoneNumber, idCode and verifyCode; code login
 * fills loginCode. deleteOldBinding is true only when the user agreed to unbind the old account.
 */
data class LoginRequestBody(
    var deviceCode: String? = null,
    var phoneNumber: String? = null,
    var idCode: String? = null,
    var verifyCode: String? = null,
    var loginCode: String? = null,
    var deleteOldBinding: Boolean? = false,
    var oaid: String? = null,
    var imei: String? = null
)
