package io.weldaria.softpos.kernelsdk.nfcreaders.readers

import android.app.Activity
import android.content.Context
import io.weldaria.softpos.kernelsdk.nfcreaders.CardListener
import io.weldaria.softpos.kernelsdk.nfcreaders.NfcReader
import java.io.IOException

/**
 * Reader NfcManager picks for AMP terminals. Only its name (and that of its enableReader lambda)
 * is in the tree: no AMP device SDK is. It reports itself unavailable and finds no card.
 */
class AmpReader(private val context: Context) : NfcReader {

    private var cardListener: CardListener? = null

    override fun initialize(activity: Activity) {
    }

    override fun isAvailable(): Boolean = false

    override fun setCardListener(listener: CardListener) {
        cardListener = listener
    }

    override fun start(activity: Activity) {
    }

    override fun stop(activity: Activity) {
    }

    override fun transceive(data: ByteArray): ByteArray = throw IOException("no card")
}
