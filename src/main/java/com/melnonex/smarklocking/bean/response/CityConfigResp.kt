/*
 * A recursive record in which each entry can hold a nested cityList of the same type.
 */
package com.melnonex.smarklocking.bean.response

data class CityConfigResp(
    val id: String?,
    val name: String?,
    val cityList: List<CityConfigResp>?
)
