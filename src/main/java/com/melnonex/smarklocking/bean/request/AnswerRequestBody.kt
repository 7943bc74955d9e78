package com.melnonex.smarklocking.bean.request

import com.melnonex.smarklocking.bean.response.RespQuestionList

/**
 * Quiz result posted by the answer page (parsed from its JSON) and forwarded to the server with
 * the unlock record filled in on the client.
 */
data class AnswerRequestBody(
    val score: String?,
    val startTime: String?,
    val time: String?,
    val questionList: List<RespQuestionList>?,
    var unlockRecord: ReqUnlockRecord? = null
)
