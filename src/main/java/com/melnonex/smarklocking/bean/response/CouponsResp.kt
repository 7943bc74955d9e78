/*
 * Flattens a coupon into a Parcel and back. writeToParcel and createFromParcel must keep the same
 * field order, because the Parcel carries no names; a new field goes at the same position in both.
 */
package com.melnonex.smarklocking.bean.response

import android.os.Parcel
import android.os.Parcelable

/**
 * A coupon offered with a membership goods item. Amounts and prices are strings; type 1, 2 and 3
 * select how amount is shown. isSelected is set on the client only, so it is mutable.
 * Parcelable because CouponOptionSheet receives the list through its arguments.
 */
data class CouponsResp(
    val id: String?,
    val name: String?,
    val description: String?,
    val type: Int?,
    val amount: String?,
    val fullAmount: String?,
    val couponPrice: String?,
    val effectiveEndTime: String?,
    var isSelected: Boolean? = false
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeString(description)
        // writeValue tags the value, so a null type or isSelected comes back as null rather than 0
        // or false.
        dest.writeValue(type)
        dest.writeString(amount)
        dest.writeString(fullAmount)
        dest.writeString(couponPrice)
        dest.writeString(effectiveEndTime)
        dest.writeValue(isSelected)
    }

    /**
     * No file descriptors are written, so no flags are reported.
     */
    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CouponsResp> = object : Parcelable.Creator<CouponsResp> {
            // Reads in write order: four strings, the tagged type, four more strings, then the
            // tagged isSelected.
            override fun createFromParcel(source: Parcel): CouponsResp = CouponsResp(
                source.readString(),
                source.readString(),
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readValue(Boolean::class.java.classLoader) as Boolean?
            )

            override fun newArray(size: Int): Array<CouponsResp?> = arrayOfNulls(size)
        }
    }
}
