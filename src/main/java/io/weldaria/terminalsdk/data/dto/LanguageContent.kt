/*
 * Holds optional Arabic, English and Turkish text, serializable with kotlinx.serialization and
 * passable between Android components as a Parcelable.
 */
package io.weldaria.terminalsdk.data.dto

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
data class LanguageContent(
    val arabic: String?,
    val english: String?,
    val turkish: String? = null
) : Parcelable {

    /**
     * Order is arabic, english, turkish; createFromParcel reads positionally, so reordering one
     * side alone swaps languages.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(arabic)
        parcel.writeString(english)
        parcel.writeString(turkish)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<LanguageContent> {
        override fun createFromParcel(parcel: Parcel): LanguageContent {
            return LanguageContent(
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<LanguageContent?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LanguageContent> = Creator()
    }
}
