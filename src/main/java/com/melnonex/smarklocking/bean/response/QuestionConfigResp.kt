/*
 * Describes one question configuration; every property defaults to null, so an instance can be
 * built with no arguments.
 */
package com.melnonex.smarklocking.bean.response

data class QuestionConfigResp(
    val subjectSet: List<Int>? = null,
    val id: String? = null,
    val terminalId: String? = null,
    val gradeName: String? = null,
    val subjects: String? = null,
    val subjectList: List<SubjectResp>? = null,
    val level: Int? = null,
    val gradeId: Int? = null,
    val areaId: Int? = null,
    val areaName: String? = null,
    var provinceName: String? = null,
    var provinceId: String? = null,
    val createTime: String? = null,
    val updateTime: String? = null
)
