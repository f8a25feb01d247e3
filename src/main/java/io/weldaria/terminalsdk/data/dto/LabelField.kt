package io.weldaria.terminalsdk.data.dto

import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
data class LabelField<T : Any>(val label: LocalizationField, val value: T) : Parcelable{
    /**
     * Label is written before value, and createFromParcel must read them back in this same order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        label.writeToParcel(parcel,flags)
        // writeValue stores a type tag with the value, so value must be a type that Parcel
        // supports.
        parcel.writeValue(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LabelField<*>> = Creator()
    }

    class Creator : Parcelable.Creator<LabelField<*>> {
        /**
         * T is not kept in the parcel, so reading yields LabelField<*>, and a null value fails the
         * !! check.
         */
        override fun createFromParcel(parcel: Parcel): LabelField<*> =
            LabelField(
                label = parcelableCreator<LocalizationField>().createFromParcel(parcel),
                value = parcel.readValue(LabelField::class.java.classLoader)!!
            )

        override fun newArray(size: Int): Array<LabelField<*>?> {
            return arrayOfNulls(size)
        }
    }
}
