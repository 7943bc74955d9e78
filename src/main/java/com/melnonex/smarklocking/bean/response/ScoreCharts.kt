/*
 * Holds three nullable Strings; scores stay text and need parsing to compare.
 */
package com.melnonex.smarklocking.bean.response

data class ScoreCharts(
    val monthDay: String?,
    val maxScore: String?,
    val minScore: String?
)
