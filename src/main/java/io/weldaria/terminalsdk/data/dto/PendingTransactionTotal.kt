/*
 * Holds a pending transaction's total, kept as a string, with its currency, for
 * kotlinx.serialization JSON and for Android parcels. The parcel form writes the total first and
 * then the currency's own fields, and Creator must read them back in that same order.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PendingTransactionTotal(
    @SerialName("total")
    val total: String,
    @SerialName("currency")
    val currency: LocalizationField
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PendingTransactionTotal> = Creator()
    }

    class Creator : Parcelable.Creator<PendingTransactionTotal> {
        override fun createFromParcel(parcel: Parcel): PendingTransactionTotal {
            // A null total string in the parcel throws here because of the non-null assertion.
            return PendingTransactionTotal(
                parcel.readString()!!,
                parcelableCreator<LocalizationField>().createFromParcel(parcel),
            )
        }

        override fun newArray(size: Int): Array<PendingTransactionTotal?> {
            return arrayOfNulls(size)
        }
    }


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(total)
        // Writes the currency's fields inline with no type tag, so Creator reads them straight
        // through the LocalizationField creator.
        currency.writeToParcel(parcel,flags)
    }

    override fun describeContents(): Int {
        return 0
    }
}
