/*
 * Holds thirteen nullable, read-only String values; since even sex and privilege are text, callers
 * interpret and null-check each.
 */
package com.melnonex.smarklocking.bean.response

data class RespWechatInfo(
    val id: String?,
    val userId: String?,
    val newFlag: String?,
    val nickname: String?,
    val sex: String?,
    val province: String?,
    val city: String?,
    val country: String?,
    val headimgurl: String?,
    val privilege: String?,
    val channelNo: String?,
    val createTime: String?,
    val updateTime: String?
)
