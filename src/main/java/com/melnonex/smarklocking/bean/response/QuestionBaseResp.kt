/*
 * Groups grade lists, subject lists and a lock config with questions stored as a list of lists.
 */
package com.melnonex.smarklocking.bean.response

data class QuestionBaseResp(
        val gradeList: List<GradeInfoResp>?,
        val subjectList: List<SubjectsInfoResp>?,
        val questions: List<List<QuestionResp>>?,
        val lockConfig: LockConfigResp?
)
