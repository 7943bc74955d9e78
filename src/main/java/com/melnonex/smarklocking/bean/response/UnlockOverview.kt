/*
 * Summarises a device's daily and historical unlock counts and total unlock time, all as nullable
 * strings.
 */
package com.melnonex.smarklocking.bean.response

data class UnlockOverview(
    val terminalId: String?,            // 设备id
    val dayUnlockCount: String?,        // 今日解锁次数
    val historyUnlockCount: String?,    // 历史累积解锁次数
    val totalUnlockUseTime: String?     // 总累积解锁时长
)
