/*
 * Orders CouponsResp items by couponPrice using Kotlin's compareValues, which puts a null price
 * before any non-null one; any other element type fails the cast.
 */
package com.melnonex.smarklocking.ui.mine;

import com.melnonex.smarklocking.bean.response.CouponsResp;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

public final class CouponPriceComparator<T> implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        return ComparisonsKt.compareValues(((CouponsResp) first).getCouponPrice(), ((CouponsResp) second).getCouponPrice());
    }
}
