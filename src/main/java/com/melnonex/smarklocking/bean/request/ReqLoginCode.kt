/*
 * Holds login-code request data: terminalId is required, while nickname may be null.
 */
package com.melnonex.smarklocking.bean.request

data class ReqLoginCode(
    val terminalId: String,
    val nickname: String?
)
