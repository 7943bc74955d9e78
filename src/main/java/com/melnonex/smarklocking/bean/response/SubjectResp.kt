package com.melnonex.smarklocking.bean.response

// 科目的数据模型
data class SubjectResp(
    val id: Int?,
    val name: String?,
    val createTime: String?
)
