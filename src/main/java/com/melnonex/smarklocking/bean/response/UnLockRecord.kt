/*
 * Holds one unlock record; every field is a nullable string.
 */
package com.melnonex.smarklocking.bean.response

data class UnLockRecord(
    var id: String?,            // 记录id
    var status: String?,        // 状态
    var type: String?,          // 类型
    var realUseTime: String?    // 解锁时长
)
