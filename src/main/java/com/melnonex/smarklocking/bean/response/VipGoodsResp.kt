/*
 * Describes one purchasable item: its prices as strings, period, level, description and coupon
 * lists, all nullable.
 */
package com.melnonex.smarklocking.bean.response

/**
 * selectStatus is the only mutable field and defaults to false, so it can be toggled after the
 * object is built.
 */
data class VipGoodsResp(
    val id: String?,
    val title: String?,
    val memberLevel: String?,
    val price: String?,
    val discountPrice: String?,
    val discountDesc: String?,
    val type: String?,
    val time: String?,
    val unit: String?,
    val description: String?,
    val startDay: String?,
    val endDay: String?,
    var selectStatus: Boolean? = false,
    val couponPrices: ArrayList<CouponPricesResp>?,

    val coupons: ArrayList<CouponsResp>?,
)
