package io.weldaria.softpos.kernelsdk.nfcreaders.readers

import android.app.Activity
import android.content.Context
import com.whty.smartpos.tysmartposapi.NPITYSmartPosApi
import io.weldaria.softpos.kernelsdk.nfcreaders.CardListener
import io.weldaria.softpos.kernelsdk.nfcreaders.NfcReader
import java.io.IOException

/**
 * Reader of Tianyu (WHTY) terminals: the smart-POS API searches for a card and reports it to
 * [TianyuReaderCardSearchedListener]; APDUs go to the contactless card through `transmitRF`.
 */
class TianyuReader(private val context: Context) : NfcReader {

    private val posApi = NPITYSmartPosApi.get(context)
    private var cardListener: CardListener? = null

    init {
        posApi.setOnCardSearchListener(TianyuReaderCardSearchedListener(this))
    }

    override fun initialize(activity: Activity) {
    }

    override fun isAvailable(): Boolean = true

    override fun setCardListener(listener: CardListener) {
        cardListener = listener
    }

    override fun start(activity: Activity) {
        posApi.openNFC()
    }

    override fun stop(activity: Activity) {
        posApi.closeNFC()
    }

    override fun transceive(data: ByteArray): ByteArray {
        val result = posApi.transmitRF(data)
        if (result.statusCode != 0) {
            throw IOException("card exchange failed: ${result.statusCode}")
        }
        // decode pair by pair so leading zero bytes are kept
        val hex = result.data.let { if (it.length % 2 != 0) "0$it" else it }
        return ByteArray(hex.length / 2) { hex.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
    }

    companion object {
        /** The listener of the reader (read by [TianyuReaderCardSearchedListener]). */
        @JvmStatic
        fun fetchCardListener(reader: TianyuReader): CardListener? = reader.cardListener
    }
}
