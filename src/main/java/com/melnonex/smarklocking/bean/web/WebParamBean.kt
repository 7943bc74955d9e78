/*
 * Pairs a callback string with a WebParams payload; both fields are nullable and reassignable.
 */
package com.melnonex.smarklocking.bean.web

data class WebParamBean(
    var callback: String?,
    var params: WebParams?
)
