package io.weldaria.softpos.kernelsdk.nfcreaders.readers

import android.app.Activity
import android.content.Context
import com.ftpos.library.smartpos.nfcreader.NfcReader as FtNfcReader
import io.weldaria.softpos.kernelsdk.nfcreaders.CardListener
import io.weldaria.softpos.kernelsdk.nfcreaders.NfcReader
import java.io.IOException

/**
 * Reader of Feitian terminals: the Feitian smart-POS NFC reader opens the card and reports it to
 * [EnableReaderCallback]; APDUs go through the same reader.
 */
class FeitianReader(private val context: Context) : NfcReader {

    private val nfcReader: FtNfcReader = FtNfcReader.getInstance(context)
    private var cardListener: CardListener? = null

    override fun initialize(activity: Activity) {
    }

    override fun isAvailable(): Boolean = true

    override fun setCardListener(listener: CardListener) {
        cardListener = listener
    }

    override fun start(activity: Activity) {
        nfcReader.openCard(SEARCH_TIMEOUT_MS, EnableReaderCallback(this))
    }

    override fun stop(activity: Activity) {
        nfcReader.close()
    }

    override fun transceive(data: ByteArray): ByteArray {
        return nfcReader.sendApdu(data) ?: throw IOException("no card")
    }

    companion object {
        private const val SEARCH_TIMEOUT_MS = 60_000L

        /** The listener of the reader (read by [EnableReaderCallback]). */
        @JvmStatic
        fun getCardListener(reader: FeitianReader): CardListener? = reader.cardListener

        /** Index step of WiseasyV2Reader's string decoder; part of the hidden decoder. */
        @JvmStatic
        fun combine(first: Int, second: Int): Int = throw UnsupportedOperationException("hidden decoder not in the tree")
    }
}
