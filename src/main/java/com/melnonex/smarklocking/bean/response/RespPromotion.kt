/*
 * Wraps a single nullable token string and nothing else.
 */
package com.melnonex.smarklocking.bean.response

data class RespPromotion(
    val token: String?,
)
