/*
 * Holds one member record as a data class; every property is nullable, so any value may be absent
 * and read as null.
 */
package com.melnonex.smarklocking.bean.response

data class MemberInfoResp(
    val id: String?,
    val userId: String?,
    val level: Int?,
    val endTimeLevel2: String?,
    val endTimeLevel3: String?,
    val maxTerminalCount: String?,
    val subjectNum: String?,
    val maxQuestionLevel: String?,
    val maxSoftwareWhiteList: String?,
    val integralNum: String?,
    val lockedIntegral: String?,
    val shareNum: String?
)
