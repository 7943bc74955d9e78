/*
 * Holds a grade's ids, name, level and subjects as mutable nullable strings.
 */
package com.melnonex.smarklocking.bean.response

data class GradeInfoResp(
    var id: String?,
    var stageId: String?,
    var name: String?,
    var levelNumber: String?,
    var supportedSubjects: String?,
)
