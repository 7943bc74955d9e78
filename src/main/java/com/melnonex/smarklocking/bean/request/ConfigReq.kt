package com.melnonex.smarklocking.bean.request

/**
 * Whole terminal configuration saved from the control page; any part may be left null.
 */
data class ConfigReq(
    var terminal: TerminalConfigReq? = null,
    var lockConfig: LockConfigReq? = null,
    var lockTimeList: MutableList<LockTimeReq>? = null,
    var questionConfig: QuestionConfigReq? = null
)
