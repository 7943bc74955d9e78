/*
 * Wraps a nullable list of RespUserSettingContent entries; null and empty differ.
 */
package com.melnonex.smarklocking.bean.response

data class RespUserSetting(
    val content: List<RespUserSettingContent>?
)
