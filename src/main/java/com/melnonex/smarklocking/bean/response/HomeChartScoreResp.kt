/*
 * One chart point: a date with its highest and lowest scores, all nullable strings.
 */
package com.melnonex.smarklocking.bean.response

data class HomeChartScoreResp(
    val monthDay: String?,//日期
    val maxScore: String?,//最大分
    val minScore: String?,//最小分
)
