/*
 * Holds a record that can be changed in place, including its nullable mutable list of SubjectInfo
 * entries.
 */
package com.melnonex.smarklocking.bean.response

data class BasicInfo(
    var id: String?,
    var stageId: String?,
    var name: String?,
    var levelNumber: String?,
    var supportedSubjects: String?,
    var subjectList: MutableList<SubjectInfo>?
)
