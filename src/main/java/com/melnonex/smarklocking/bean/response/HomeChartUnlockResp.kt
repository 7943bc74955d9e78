/*
 * One unlock-time chart point per watch, keyed by that week's Monday date.
 */
package com.melnonex.smarklocking.bean.response

data class HomeChartUnlockResp(
    val terminalId:String?,//手表编码
    val weekMonday:String?,//星期一的日期
    val unlockTime:String?,//解锁时长
)
