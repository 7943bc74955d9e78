// Stand-in for XBanner (com.stx.xhb.androidx), not served on Maven Central: only the members the
// app calls. The item type a banner shows.
package com.stx.xhb.androidx.entity;

public interface BaseBannerInfo {
    /** The image source of the item (a URL for the app's items). */
    Object getXBannerUrl();

    String getXBannerTitle();
}
