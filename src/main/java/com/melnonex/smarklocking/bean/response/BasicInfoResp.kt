/*
 * Holds an id and name, plus an optional list of BasicInfo.
 */
package com.melnonex.smarklocking.bean.response

data class BasicInfoResp (
    var id: String?,
    var name: String?,
    var gradeList: List<BasicInfo>?
)
