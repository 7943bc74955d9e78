/*
 * Holds one article list entry; ordinal is kept as text, not a number.
 */
package com.melnonex.smarklocking.bean.response

data class RespArticleList(
    val id: String?,
    val title: String?,
    val category: String?,
    val remark: String?,
    val ordinal: String?,
)
