/*
 * Holds one month of report data and parcels it by hand: writeToParcel and
 * Creator.createFromParcel must handle currency, month and days in the same order, or reads go out
 * of step.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
data class ReportMonth(
    val currency: LocalizationField,
    val month: String,
    val days: List<ReportDay>
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        currency.writeToParcel(dest, flags)
        dest.writeString(month)
        // The day count goes first so createFromParcel knows how many ReportDay entries follow; an
        // empty list writes 0.
        dest.writeInt(days.size)
        days.forEach { it.writeToParcel(dest, flags) }
    }

    companion object {
        /**
         * Exposes CREATOR as a static field, which Android's Parcelable lookup requires.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ReportMonth> = Creator()
    }

    class Creator : Parcelable.Creator<ReportMonth> {
        override fun createFromParcel(parcel: Parcel): ReportMonth {
            val currency = parcelableCreator<LocalizationField>().createFromParcel(parcel)
            val month = parcel.readString()!!
            val daysSize = parcel.readInt()
            val days = (0 until daysSize).map {
                parcelableCreator<ReportDay>().createFromParcel(parcel)
            }
            return ReportMonth(currency, month, days)
        }

        override fun newArray(size: Int): Array<ReportMonth?> = arrayOfNulls(size)
    }
}
