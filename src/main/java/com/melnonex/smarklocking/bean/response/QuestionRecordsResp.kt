/*
 * One page of QuestionRecord items, where only totalPages is an Int.
 */
package com.melnonex.smarklocking.bean.response

data class QuestionRecordsResp(
    var size: String?,
    var totalPages: Int?,
    var totalElements:String?,
    var content: List<QuestionRecord>?
)
