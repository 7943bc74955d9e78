package com.melnonex.smarklocking.bean.response

/**
 * Every score and count is a nullable string and needs parsing before arithmetic.
 */
data class HomeSummaryAnswerResp(
    val terminalId:String?,//手表编码
    val dayMaxScore:String?,//当日最大分
    val dayMinScore:String?,//当日最小分
    val historyMaxScore:String?,//历史最大分
    val historyMinScore:String?,//历史最小分
    val dayAnswerCount:String?,//当日答题次数
    val historyAnswerCount:String?,//历史答题次数
)
