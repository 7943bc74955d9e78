/*
 * Holds two nullable flags for fingerprint and face, each false when omitted.
 */
package com.melnonex.smarklocking.bean.response

data class RespBiometric(val fingerprintSecret: Boolean? = false, val faceSecret: Boolean? = false)
