/*
 * Wraps a page of report entries with total element and page counts.
 */
package com.melnonex.smarklocking.bean.response

data class RespReportList(
    val totalElements: Int?,
    val totalPages: Int?,
    val content: List<RespReportListContent>?
)
