/*
 * Holds nullable answer statistics for one terminal; dayMaxScore alone is an Int?, while the other
 * scores and counts are held as strings.
 */
package com.melnonex.smarklocking.bean.response

data class AnswerOverview (
    val terminalId: String?,
    val goal:String?,
    val dayMaxScore: Int?,
    val dayMinScore:String?,
    val historyMaxScore:String?,
    val historyMinScore:String?,
    val dayAnswerCount:String?,
    val historyAnswerCount:String?,
    val questionCount:String?,
    val correctCount:String?,
    val wrongCount:String?
)
