package com.melnonex.smarklocking.bean.response

/**
 * Membership goods, split into the VIP and super-VIP lists; either may be null.
 */
data class MemberGoodsResp(
    val vip: List<VipGoodsResp>?,
    val superVip: List<VipGoodsResp>?
)
