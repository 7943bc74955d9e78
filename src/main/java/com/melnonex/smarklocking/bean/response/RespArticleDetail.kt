/*
 * Holds one article's fields, including its body as HTML, all nullable.
 */
package com.melnonex.smarklocking.bean.response

data class RespArticleDetail(
    val id: String?,
    val title: String?,
    val category: String?,
    val htmlBody: String?
)
