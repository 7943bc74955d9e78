/*
 * Holds four nullable, read-only text values; callers must null-check each.
 */
package com.melnonex.smarklocking.bean.response

data class RespUserSettingContent(
    val id: String?,
    val terminalName: String?,
    val description: String?,
    val logTime: String?
)
