/*
 * Paged response holding a nullable content list plus total element and page counts.
 */
package com.melnonex.smarklocking.bean.response

data class UserTerminalsResp(
    val totalElements: Int?,
    val totalPages: Int?,
    val content: List<UserTerminalsContentResp>?
)
