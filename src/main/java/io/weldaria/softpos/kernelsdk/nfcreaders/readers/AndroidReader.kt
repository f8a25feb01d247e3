package io.weldaria.softpos.kernelsdk.nfcreaders.readers

import android.app.Activity
import android.content.Context
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.IsoDep
import io.weldaria.softpos.kernelsdk.nfcreaders.CardListener
import io.weldaria.softpos.kernelsdk.nfcreaders.NfcReader
import java.io.IOException

/**
 * Reader over the phone's own NFC controller: reader mode delivers each tag to
 * [AndroidReaderCallback], and the card's ISO-DEP channel carries the APDUs.
 */
class AndroidReader(private val context: Context) : NfcReader {

    private val nfcAdapter: NfcAdapter? = NfcAdapter.getDefaultAdapter(context)
    private var cardListener: CardListener? = null
    private var isoDep: IsoDep? = null

    override fun initialize(activity: Activity) {
    }

    override fun isAvailable(): Boolean = nfcAdapter != null

    override fun setCardListener(listener: CardListener) {
        cardListener = listener
    }

    override fun start(activity: Activity) {
        nfcAdapter?.enableReaderMode(
            activity,
            AndroidReaderCallback(this),
            NfcAdapter.FLAG_READER_NFC_A or NfcAdapter.FLAG_READER_NFC_B or NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK,
            null
        )
    }

    override fun stop(activity: Activity) {
        nfcAdapter?.disableReaderMode(activity)
        closeCard()
    }

    override fun transceive(data: ByteArray): ByteArray {
        val card = isoDep ?: throw IOException("no card")
        return card.transceive(data)
    }

    private fun onTag(tag: Tag) {
        val card = IsoDep.get(tag) ?: return
        closeCard()
        card.connect()
        isoDep = card
        cardListener?.onCardDetected()
    }

    private fun closeCard() {
        runCatching { isoDep?.close() }
        isoDep = null
    }

    companion object {
        /** The listener of the reader (read by [AndroidReaderCallback]). */
        @JvmStatic
        fun readField(reader: AndroidReader): CardListener? = reader.cardListener

        /** Hands a discovered tag to its reader; args holds the reader and the tag. */
        @JvmStatic
        fun dispatchState(first: Int, second: Int, third: Int, args: Array<Any?>, fourth: Int, fifth: Int, sixth: Int): Any? {
            (args[0] as AndroidReader).onTag(args[1] as Tag)
            return null
        }
    }
}
