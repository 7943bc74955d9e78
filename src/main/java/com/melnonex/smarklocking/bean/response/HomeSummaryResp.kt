package com.melnonex.smarklocking.bean.response

/**
 * Both chart lists and both overviews are nullable, so each may be absent.
 */
data class HomeSummaryResp(
    val terminalId:String?,//手表编码
    val useDay:String?,//使用天数
    val dayActiveCount:String?,//今日解锁
    val answerOverview:AnswerOverview?,//今日答题情况
    val unlockOverview:UnlockOverview?,//今日总解锁时长
    val scoreCharts:List<ScoreCharts>?,//答题情况
    val unlockCharts:List<UnlockCharts>?,//解锁时长分析
)
