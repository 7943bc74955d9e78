/*
 * Describes one report entry; dates, type, year and period number stay unparsed nullable strings.
 */
package com.melnonex.smarklocking.bean.response

data class RespReportListContent(
    val id: String?,
    val startDate: String?,
    val endDate: String?,
    val createTime: String?,
    val type: String?,
    val year: String?,
    val periodNo: String?
)
