package com.melnonex.smarklocking.bean

/**
 * 我的列表数据类
 * icon 图标
 * name 名称
 */
data class MineMenuBean (
    val icon: Int,
    var name: String
)
