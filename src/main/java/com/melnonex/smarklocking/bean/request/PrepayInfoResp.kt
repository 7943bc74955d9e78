package com.melnonex.smarklocking.bean.request

/**
 * 预支付信息
 */
data class PrepayInfoResp(
    val appId: String?,
    val partnerId: String?,
    val prepayId: String?,
    val nonceStr: String?,
    val timeStamp: String?,
    val packageValue: String?,
    val sign: String?
)
