package com.melnonex.smarklocking.bean.request

/**
 * 订单返回数据
 */
data class OrderResp(
    val id: String?,
    val title: String?,
    val orderNo: String?,
    val userId: String?,
    val skuId: String?,
    val quantity: String?,
    val memberUpdateRecordId: String?,
    val prepayResult: PrepayResultResp?
)
