/*
 * Holds a software entry whose fields are all nullable; release is the only var, so it alone can
 * change after construction.
 */
package com.melnonex.smarklocking.bean.request

data class RespSoftList(
    val id: String?,
    val userId: String?,
    val terminalId: String?,
     var release: Int?,
    val name: String?,
    val identity: String?,
    val icon: String?,
    val bootPath: String?,
    val platform: String?,
    val installStatus: String?,
    val createTime: String?
)
