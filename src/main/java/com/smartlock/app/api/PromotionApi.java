/*
 * Declares the promotion report calls for Retrofit: each posts its request object as the JSON body
 * and emits one wrapped RespPromotion per subscription.
 */
package com.smartlock.app.api;

import com.core.network.BaseResponse;
import com.melnonex.smarklocking.bean.request.ReqPromotionBegin;
import com.melnonex.smarklocking.bean.request.ReqPromotionRenew;
import com.melnonex.smarklocking.bean.response.RespPromotion;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Install and upgrade report of the promotion channel: the first report gets a ticket, an upgrade
 * reports the old and new version with that ticket.
 */
public interface PromotionApi {
    @POST("api/smartlocking/customer/promotion/begin")
    Observable<BaseResponse<RespPromotion>> beginPromotion(@Body ReqPromotionBegin request);

    /**
     * The method name differs from the path: updatePromotion posts to the renew endpoint.
     */
    @POST("api/smartlocking/customer/promotion/renew")
    Observable<BaseResponse<RespPromotion>> updatePromotion(@Body ReqPromotionRenew request);
}
