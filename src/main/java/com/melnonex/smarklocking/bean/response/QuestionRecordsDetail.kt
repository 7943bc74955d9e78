/*
 * Holds one question with its topic, up to five options, answer forms, parsing, classification and
 * result, every field a nullable String.
 */
package com.melnonex.smarklocking.bean.response

/**
 * Being a data class, equality, hashCode and copy cover all nineteen fields.
 */
data class QuestionRecordsDetail(
    var id: String?,
    var topic: String?,
    var optionA: String?,
    var optionB: String?,
    var optionC: String?,
    var optionD: String?,
    var optionE: String?,
    //纯答案
    var pureAnswer: String?,
    var labelAnswer: String?,
    var parsing: String?,
    var type: String?,
    var level: String?,
    var gradeId: String?,
    var subjectId: String?,
    var year: String?,
    var knowledge: String?,
    var result: String?,
    var resultFlag: String?,
    var platform: String?
)
