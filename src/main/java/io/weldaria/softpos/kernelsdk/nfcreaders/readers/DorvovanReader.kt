package io.weldaria.softpos.kernelsdk.nfcreaders.readers

import android.app.Activity
import android.content.Context
import com.dorvovan.oaf.apiv3.device.reader.CardInfoEntity
import com.dorvovan.oaf.apiv3.device.reader.CardReader
import com.dorvovan.oaf.apiv3.device.reader.CardSlotTypeEnum
import com.dorvovan.oaf.apiv3.device.reader.OnCardInfoListener
import io.weldaria.softpos.kernelsdk.nfcreaders.CardListener
import io.weldaria.softpos.kernelsdk.nfcreaders.NfcReader
import java.io.IOException

/**
 * Reader of Dorvovan terminals: the card reader searches the contactless slot and reports a card
 * through [onCardInfoListener]; APDUs go to the contactless slot.
 */
class DorvovanReader(private val context: Context) : NfcReader {

    private val cardReader: CardReader = CardReader.getInstance(context)
    private var cardListener: CardListener? = null

    private val onCardInfoListener = object : OnCardInfoListener {
        override fun onCardInfo(slot: CardSlotTypeEnum, info: CardInfoEntity) {
            if (slot == CardSlotTypeEnum.RF) {
                cardListener?.onCardDetected()
            }
        }
    }

    override fun initialize(activity: Activity) {
    }

    override fun isAvailable(): Boolean = true

    override fun setCardListener(listener: CardListener) {
        cardListener = listener
    }

    override fun start(activity: Activity) {
        cardReader.searchCard(setOf(CardSlotTypeEnum.RF), SEARCH_TIMEOUT_MS, onCardInfoListener)
    }

    override fun stop(activity: Activity) {
        runCatching { cardReader.stopSearch() }
        runCatching { cardReader.close(CardSlotTypeEnum.RF) }
    }

    override fun transceive(data: ByteArray): ByteArray {
        return cardReader.exchangeApdu(CardSlotTypeEnum.RF, data) ?: throw IOException("no card")
    }

    companion object {
        private const val SEARCH_TIMEOUT_MS = 60_000

        /**
         * Byte step of WiseasyV2Reader's string decoder, which the obfuscator keeps in this class's
         * card-info listener (`DorvovanReader$onCardInfoListener$1`); part of the hidden decoder.
         */
        @JvmStatic
        fun unmask(value: Byte): Byte = throw UnsupportedOperationException("hidden decoder not in the tree")
    }
}
