/*
 * Holds one terminal permission entry; owned is nullable, so absent differs from false.
 */
package com.melnonex.smarklocking.bean.response

data class RespPermissionList(
    val id: String?,
    val terminalId: String?,
    val permission: String?,
    val owned: Boolean?,
    val createTime: String?
)
