/*
 * Holds a login code with its nickname; validSecond is a string, not a number.
 */
package com.melnonex.smarklocking.bean.response

data class RespLoginCode(
  val id: String?,
  val loginCode: String?,
  val nickname: String?,
  val validSecond: String?
)
