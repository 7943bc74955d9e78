/*
 * Per-watch unlock counts for today and all time, plus total unlocked usage time, all nullable
 * strings.
 */
package com.melnonex.smarklocking.bean.response

data class HomeSummaryUnlockResp(
    val terminalId:String?,//手表编码
    val dayUnlockCount:String?,//今日解锁次数
    val historyUnlockCount:String?,//历史解锁次数
    val totalUnlockUseTime:String?,//总解锁使用时长
)
