/*
 * Represents one installment choice: a count, a percentage, a plan label and a calculated total.
 * It can be serialized with kotlinx.serialization and passed between Android components as a
 * Parcelable, with writeToParcel and createFromParcel using the same field order.
 */
package io.weldaria.terminalsdk.data.dto

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
data class InstallmentOption(
    val installmentCount: Int,
    val installmentPercentage: Double,
    val paymentPlan: String,
    val totalCalculatedAmount: Double
) : Parcelable {

    /**
     * Write order must match the reads in createFromParcel; swapping the two doubles would
     * silently exchange percentage and total.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(installmentCount)
        parcel.writeDouble(installmentPercentage)
        parcel.writeString(paymentPlan)
        parcel.writeDouble(totalCalculatedAmount)
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<InstallmentOption> {
        override fun createFromParcel(parcel: Parcel): InstallmentOption {
            // The !! on the plan string throws if the parcel holds null at that position.
            return InstallmentOption(
                parcel.readInt(),
                parcel.readDouble(),
                parcel.readString()!!,
                parcel.readDouble()
            )
        }

        override fun newArray(size: Int): Array<InstallmentOption?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<InstallmentOption> = Creator()
    }
}
