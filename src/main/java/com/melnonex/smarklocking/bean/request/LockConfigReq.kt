package com.melnonex.smarklocking.bean.request

/**
 * status is 1 when locking is on, else 0. useTime is in minutes; the numbers are sent as the
 * strings typed on the page.
 */
data class LockConfigReq(
    var status: Int? = null,
    var terminalId: String? = null,
    var useTime: String? = null,
    var goal: String? = null,
    var unlockDayLimit: String? = null,
    var urgentDayLimit: String? = null,
    var urgentTime: String? = null
)
