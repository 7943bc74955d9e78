/*
 * Wraps one page of CouponListContent records with paging counts, of which only totalPages is
 * numeric.
 */
package com.melnonex.smarklocking.bean.response

data class CouponListResp(
    val size:String?,
    val page:String?,
    val totalElements:String?,
    val totalPages:Int?,
    val content:List<CouponListContent>?
)
