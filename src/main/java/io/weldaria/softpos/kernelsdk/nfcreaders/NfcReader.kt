package io.weldaria.softpos.kernelsdk.nfcreaders

import android.app.Activity

/**
 * A card reader of the SDK: the NFC reader of the phone, the reader of a payment terminal, or the
 * SDK's MockReader. NfcManager picks one for the device and the kernel drives it.
 */
interface NfcReader {
    /** Prepares the reader for the given activity; a reader with nothing to prepare keeps this. */
    fun initialize(activity: Activity) {
    }

    /** Whether the reader can work with the given activity; a reader that takes any keeps this. */
    fun isContextValid(activity: Activity): Boolean = true

    /** Whether the reader can be used on this device; a reader that is always there keeps this. */
    fun isAvailable(): Boolean = true

    /** The listener that hears of cards found and lost and of reader errors. */
    fun setCardListener(listener: CardListener)

    /** Starts looking for a card. */
    fun start(activity: Activity)

    /** Stops looking for a card and releases the reader. */
    fun stop(activity: Activity)

    /** Sends one command APDU to the card and returns its response. */
    fun transceive(data: ByteArray): ByteArray
}
