package com.melnonex.smarklocking.bean.request

/**
 * One lock period to save: day type plus "HHmm" start and end.
 */
data class LockTimeReq(
    var type: Int? = null,
    var start: String? = null,
    var end: String? = null
)
