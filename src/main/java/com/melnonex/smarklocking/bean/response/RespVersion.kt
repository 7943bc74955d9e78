/*
 * Holds nine nullable, read-only values; versionCode is the only Int and isForceUpdate the only
 * Boolean.
 */
package com.melnonex.smarklocking.bean.response

data class RespVersion(
    val id: String?,
    val platform: String?,
    val name: String?,
    val version: String?,
    val versionCode: Int?,
    val versionDesc: String?,
    val isForceUpdate: Boolean?,
    val fullPackageDownloadUrl: String?,
    val createTime: String?
)
