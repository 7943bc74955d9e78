/*
 * Parcels the login result in a fixed field order shared by writeToParcel and createFromParcel.
 * The two Boolean flags and the secret may each be null and stay null across the trip.
 */
package com.melnonex.smarklocking.bean.response

import android.os.Parcel
import android.os.Parcelable
import java.math.BigDecimal

/**
 * Login result, handed to ClientTypeActivity as a Parcelable extra. secret is parcelled as its
 * decimal string and comes back as a BigDecimal.
 */
data class LoginResponse(
    val token: String?,
    val terminalId: String?,
    val terminalName: String?,
    val username: String?,
    val userId: String?,
    val phoneNumber: String?,
    val level: String?,
    val secret: Number?,
    val fingerprintSecret: Boolean?,
    val newUser: Boolean?
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(token)
        dest.writeString(terminalId)
        dest.writeString(terminalName)
        dest.writeString(username)
        dest.writeString(userId)
        dest.writeString(phoneNumber)
        dest.writeString(level)
        // Number has no parcel form, so it travels as text: an Integer 42 is written as "42" and
        // read back as BigDecimal 42, which is not equal to the Integer. A null secret writes null
        // and reads back as null.
        dest.writeString(secret?.toString())
        dest.writeValue(fingerprintSecret)
        dest.writeValue(newUser)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LoginResponse> = object : Parcelable.Creator<LoginResponse> {
            // Eight strings are read first; the eighth becomes the secret only when it is
            // non-null.
            override fun createFromParcel(source: Parcel): LoginResponse = LoginResponse(
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString()?.let { BigDecimal(it) },
                source.readValue(Boolean::class.java.classLoader) as Boolean?,
                source.readValue(Boolean::class.java.classLoader) as Boolean?
            )

            override fun newArray(size: Int): Array<LoginResponse?> = arrayOfNulls(size)
        }
    }
}
