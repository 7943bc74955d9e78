package com.melnonex.smarklocking.bean.request

/**
 * 预支付结果
 */
data class PrepayResultResp(
    val success: String?,
    val msg: String?,
    val qrCode: String?,
    val prepayId: String?,
    val prepayInfoStr: String?,
    val prepayInfo: PrepayInfoResp?
)
