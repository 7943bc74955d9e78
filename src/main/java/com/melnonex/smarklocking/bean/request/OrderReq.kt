package com.melnonex.smarklocking.bean.request

/**
 * Membership purchase. couponUserId is set only when a coupon is used; cashPlatform is
 * "WECHAT_PAY" or "ALIPAY".
 */
data class OrderReq(
    var memberProductId: String? = null,
    var finalPrice: String? = null,
    var couponUserId: String? = null,
    var cashPlatform: String? = null
)
