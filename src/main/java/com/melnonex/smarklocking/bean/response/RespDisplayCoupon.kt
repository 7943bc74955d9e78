/*
 * Holds one coupon's fields; amounts and times are kept as strings, type as a nullable Int.
 */
package com.melnonex.smarklocking.bean.response

data class RespDisplayCoupon(
    val id: String?,
    val name: String?,
    val description: String?,
    val type: Int?,
    val amount: String?,
    val fullAmount: String?,
    val effectiveStartTime: String?,
    val effectiveEndTime: String?,
    val createTime: String?
)
