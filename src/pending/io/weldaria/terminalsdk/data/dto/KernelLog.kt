/*
 * Carries a terminal's kernel log, which can travel both as kotlinx-serialized data and through an
 * Android Parcel. The Parcel form is a fixed sequence: each nullable list, number or nested object
 * gets an int flag, 1 for present and 0 for absent, followed by its contents. createFromParcel
 * must read fields in exactly the order writeToParcel writes them.
 */
package io.weldaria.terminalsdk.data.dto

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class KernelLog(
    val apdu: List<Apdu>? = null,
    val terminal_id: String,
    val profile_hash: String,
    val state: Int? = null,
    @SerialName("transaction_details")
    val transactionDetails: TransactionDetails? = null,
    val transaction_id:String?=null
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<KernelLog> = Creator()
    }

    class Creator : Parcelable.Creator<KernelLog> {
        /**
         * Reads both required strings with !!, so a null there throws NullPointerException.
         */
        override fun createFromParcel(parcel: Parcel): KernelLog {
            return KernelLog(
                // A presence flag precedes the list size
                parcel.readInt().let { flag ->
                    if (flag == 0) null else List(parcel.readInt()) {
                        Apdu.CREATOR.createFromParcel(parcel)
                    }
                },
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() },
                parcel.readInt()
                    .takeIf { it != 0 }?.let { TransactionDetails.CREATOR.createFromParcel(parcel) },
                parcel.readString()
            )
        }

        /**
         * Returns an all-null array of the requested size.
         */
        override fun newArray(size: Int): Array<KernelLog?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            apdu?.let {
                writeInt(1)
                writeInt(it.size)
                it.forEach { apdu ->
                    apdu.writeToParcel(this, flags)
                }
            } ?: writeInt(0)

            writeString(terminal_id)
            writeString(profile_hash)

            // The flag keeps a real state of 0 distinct from null: present 0 is written as 1 and
            // then 0, and is read back as 0.
            state?.let {
                writeInt(1)
                writeInt(it)
            } ?: writeInt(0)

            transactionDetails?.let {
                writeInt(1)
                it.writeToParcel(this, flags)
            } ?: writeInt(0)

            // No flag is needed here because writeString already encodes null.
            writeString(transaction_id)
        }
    }

    override fun describeContents(): Int {
        return 0
    }
}
