/*
 * Carries a member level, two level end times as strings, and optional RespDisplayCoupon entries.
 */
package com.melnonex.smarklocking.bean.response

data class RespStarupMemberInfo(
    val level: Int?,
    val endTimeLevel2: String?,
    val endTimeLevel3: String?,
    val displayCoupons: List<RespDisplayCoupon>?
)
