/*
 * Carries an integer type code and a string result, both nullable and reassignable.
 */
package com.melnonex.smarklocking.bean.web

data class WebParams(
    var type: Int?,
    var result: String?
)
