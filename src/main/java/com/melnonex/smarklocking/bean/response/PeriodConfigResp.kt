/*
 * Pairs a nullable numeric type with a nullable list of TimeListResp entries.
 */
package com.melnonex.smarklocking.bean.response

data class PeriodConfigResp(
    val type: Int?,
    val timeList: List<TimeListResp>?
)
