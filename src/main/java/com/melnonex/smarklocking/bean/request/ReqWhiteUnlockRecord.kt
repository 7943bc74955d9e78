/*
 * Holds mutable request data whose identity and startTime may both be null.
 */
package com.melnonex.smarklocking.bean.request

data class ReqWhiteUnlockRecord(
   var identity: String?,
   var startTime: String?,
)
