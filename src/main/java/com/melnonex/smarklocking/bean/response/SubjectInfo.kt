/*
 * Holds two mutable, nullable Strings; equality compares both id and name.
 */
package com.melnonex.smarklocking.bean.response

data class SubjectInfo(
    var id: String?,
    var name: String?
)
