/*
 * Receives the result of the first-run promotion registration that GuideActivity starts. On
 * success it logs the response, stores its token under TOKEN_PROMOTION (null if the response is
 * null) and records the current version as CLIENT_VERSION, so later launches skip the guide.
 * Failures go to the base handler and are logged.
 */
package com.melnonex.smarklocking.ui;

import com.core.network.BasePromotionObserver;
import com.core.utils.LogUtils;
import com.melnonex.smarklocking.APP;
import com.melnonex.smarklocking.bean.response.RespPromotion;

public final class GuidePromotionObserver extends BasePromotionObserver<RespPromotion> {
    @Override
    public void onSuccess(final RespPromotion response) {
        LogUtils.INSTANCE.e("GuideActivity",String.valueOf(response));
        String promotionTicket = (response == null ? null : response.getToken());
        APP.companion.getApp().getMmkv().putString("TOKEN_PROMOTION", promotionTicket);
        APP.companion.getApp().getMmkv().putString("CLIENT_VERSION", "1.0.3.4");
    }

    @Override
    public void onFailure(int errorCode , String errorMsg) {
        super.onFailure(errorCode,errorMsg);
        LogUtils.INSTANCE.e("GuideActivity", errorCode +" - "+ errorMsg);
    }
}
