/*
 * Carries one ad record and adapts it to XBanner's BaseBannerInfo so a banner can show it as a
 * page.
 */
package com.melnonex.smarklocking.bean.response

import com.stx.xhb.androidx.entity.BaseBannerInfo

data class RespAdInfo(
        val id: String?,
        val title: String?,
        val description: String?,
        val imgUrl: String?,
        val position: String?,
        val platform: String?,
        val needLogin: Boolean? = false,
        val type: Int?,
        val jumpUrl: String?
) : BaseBannerInfo {
    override fun getXBannerTitle(): String? {
        return title
    }

    /**
     * The banner's image address comes from imgUrl, and a null imgUrl is returned as it is.
     */
    override fun getXBannerUrl(): String? {
        return imgUrl
    }
}
