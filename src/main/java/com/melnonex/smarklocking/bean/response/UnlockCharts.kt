/*
 * One chart point: a device's weekly unlock total, dated by Monday.
 */
package com.melnonex.smarklocking.bean.response

data class UnlockCharts(
    val terminalId: String?,    // 设备id
    val weekMonday: String?,    // 日期(周一)
    val unlockTime: String?     // 本周总解锁时长
)
