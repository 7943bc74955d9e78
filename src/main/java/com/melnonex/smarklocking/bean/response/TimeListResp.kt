/*
 * Holds a time span's start, end, description and remark, each nullable.
 */
package com.melnonex.smarklocking.bean.response

data class TimeListResp(
    val start: String?,
    val end: String?,
    val description: String?,
    val remark: String?
)
