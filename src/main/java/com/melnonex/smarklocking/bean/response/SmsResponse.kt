/*
 * Every field is a mutable var defaulting to null, allowing no-argument construction.
 */
package com.melnonex.smarklocking.bean.response

data class SmsResponse(
    var idCode: String? = null,
    var msg: String? = null,
    var status: Boolean? = null,
    var successCount: String? = null
)
