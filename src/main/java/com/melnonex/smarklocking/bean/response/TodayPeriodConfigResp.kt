package com.melnonex.smarklocking.bean.response

/** 通过今天类型响应体 **/
data class TodayPeriodConfigResp(
    val date: String?,
    val type: Int?
)
