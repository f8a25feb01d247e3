/*
 * Handles the contact-card search result. When the result code is 1, it marks the shared
 * MelveliaDevice as CONTACT, connects the ICC CPU card handler, and reports the contact type id to
 * the device's card listener.
 */
package io.weldaria.softpos.kernelsdk.nfc.devices

import com.melvelia.basesdk.device.icc.ICCCardSearchResult
import com.melvelia.basesdk.device.icc.OnICCCardHandlerListener
import io.weldaria.softpos.kernelsdk.data.CardType

class IccCardHandler(private val device: MelveliaDevice) : OnICCCardHandlerListener() {

    override fun handleCardReaderResult(resultCode: Int, result: ICCCardSearchResult?) {
        // Only result code 1 is acted on. Any other code leaves cardType and the listener
        // untouched.
        if (resultCode == 1) {
            device.cardType = CardType.CONTACT
            val cpuCardHandler = device.iccDevice.cpuCardHandler
            cpuCardHandler.connect()
            device.cardListener?.onError(CardType.CONTACT.id)
        }
    }

    companion object {
        init {
            System.loadLibrary("")
        }

        @JvmStatic
        external fun q(index: Int): Char
    }

}
