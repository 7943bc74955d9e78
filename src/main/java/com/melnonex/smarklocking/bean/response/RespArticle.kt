/*
 * Holds one page of articles, with the total counts kept as strings and content possibly null.
 */
package com.melnonex.smarklocking.bean.response

data class RespArticle(
        val totalElements: String?,
        val totalPages: String?,
        val content: List<RespArticleList>?
)
