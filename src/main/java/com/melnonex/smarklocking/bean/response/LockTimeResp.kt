/*
 * Parcels a lock period field by field; createFromParcel reads in the same order writeToParcel
 * writes, as the Parcel holds no names.
 */
package com.melnonex.smarklocking.bean.response

import android.os.Parcel
import android.os.Parcelable

/**
 * One lock period. start and end are "HHmm" strings; type is the 1-based day type.
 * Parcelable because LockTimeOptionSheet passes the list through its arguments.
 */
data class LockTimeResp(
    val id: String?,
    val terminalId: String?,
    val type: Int?,
    val start: String?,
    val end: String?
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(terminalId)
        // writeValue keeps a null type null on the way back, which writeInt could not do.
        dest.writeValue(type)
        dest.writeString(start)
        dest.writeString(end)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LockTimeResp> = object : Parcelable.Creator<LockTimeResp> {
            // Order is id, terminalId, tagged type, start, end; a change on one side must be
            // matched on the other.
            override fun createFromParcel(source: Parcel): LockTimeResp = LockTimeResp(
                source.readString(),
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readString(),
                source.readString()
            )

            override fun newArray(size: Int): Array<LockTimeResp?> = arrayOfNulls(size)
        }
    }
}
