/*
 * Carries one answering record's details as nullable strings (user, terminal, textbook, grade,
 * subjects, score, timing, status), plus its question list.
 */
package com.melnonex.smarklocking.bean.response

/**
 * Being a data class, its equality and copy use all thirteen read-only properties, including the
 * question list.
 */
data class QuestionRecordDetail(
    val id: String?,
    val userId: String?,
    val terminalId: String?,
    val textbookId: String?,
    val gradeId: String?,
    val subjectIds: String?,
    val score: String?,
    val time: String?,
    val status: String?,
    val createTime: String?,
    val startTime: String?,
    val endTime: String?,
    val questionList: List<RespQuestionList>?
)
