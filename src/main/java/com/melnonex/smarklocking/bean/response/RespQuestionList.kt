/*
 * Holds one question record from a response: topic, five option strings, answers, parsing and
 * numeric classification codes.
 */
package com.melnonex.smarklocking.bean.response

/**
 * Every property may be null; only options is a var, so it alone can be reassigned after
 * construction.
 */
data class RespQuestionList(
    val id: String?,
    val imgBaseUrl: String?,
    var options: Int?,
    val topic: String?,
    val optionA: String?,
    val optionB: String?,
    val optionC: String?,
    val optionD: String?,
    val optionE: String?,
    val pureAnswer: String?,
    val labelAnswer: String?,
    val parsing: String?,
    val type: Int?,
    val level: Int?,
    val gradeId: Int?,
    val subjectId: Int?,
    val year: String?,
    val knowledge: String?,
    val result: String?,
    val resultFlag: Boolean?,
    val showLevel: Int?,
    val showGradeld: Int?,
    val platform: Int?
)
