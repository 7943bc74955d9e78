/*
 * Describes one question record with user, terminal, textbook, score and timing fields as nullable
 * strings, plus its questions.
 */
package com.melnonex.smarklocking.bean.response

/**
 * questionList may be null, distinct from an empty list.
 */
data class QuestionRecordsDetailResp(
    var id: String?,
    var userId: String?,
    var terminalId: String?,
    var textbookId: String?,
    var gradeId: String?,
    var subjectIds: String?,
    var score: String?,
    var time: String?,
    var status: String?,
    var createTime: String?,
    var startTime: String?,
    var endTime: String?,
    var questionList: List<QuestionRecordsDetail>?
)
