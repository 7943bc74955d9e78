package com.melnonex.smarklocking.bean.response

/**
 * Lock settings of one terminal. useTime (minutes) and goal arrive as strings and are parsed by
 * callers; lockTimeList is mutable because the control page edits it in place.
 */
data class LockConfigResp(
    val terminalId: String?,
    val useTime: String?,
    val unlockRule: Int?,
    val goal: String?,
    val unlockDayLimit: Int?,
    val urgentDayLimit: Int?,
    val urgentTime: Int?,
    val updateTime: String?,
    val createTime: String?,
    val status: Int?,
    val lockTimeList: MutableList<LockTimeResp>?
)
