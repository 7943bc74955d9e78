/*
 * Holds one coupon record, with every field nullable so that any value can be absent.
 */
package com.melnonex.smarklocking.bean.response

data class CouponListContent (
    val couponPrice:String?,
    val ruleType:String?,
    val refId:String?,
    val refDesc:String?,
    val id:String?,
    val name:String?,
    val description:String?,
    val userId:String?,
    val couponId:String?,
    val couponType:Int?,
    val type:Int?,
    val codeNo:String?,
    val amount:String?,
    val fullAmount:String?,
    val effectiveStartTime:String?,
    val effectiveEndTime:String?,
    val status:String?,
    val useTime:String?,
    val createTime:String?,
    val updateTime:String?,
)
