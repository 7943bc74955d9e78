package com.melnonex.smarklocking.bean.response

/**
 * Element type of VipGoodsResp.couponPrices. No caller reads any of its fields yet.
 */
class CouponPricesResp
