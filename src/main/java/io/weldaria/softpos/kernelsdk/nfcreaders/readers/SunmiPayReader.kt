package io.weldaria.softpos.kernelsdk.nfcreaders.readers

import android.app.Activity
import android.content.Context
import com.sunmi.pay.hardware.aidl.AidlConstants
import com.sunmi.pay.hardware.aidlv2.readcard.ReadCardOptV2
import io.weldaria.softpos.kernelsdk.nfcreaders.CardListener
import io.weldaria.softpos.kernelsdk.nfcreaders.NfcReader
import sunmi.paylib.SunmiPayKernel
import java.io.IOException

/**
 * Reader of Sunmi terminals: the pay SDK is bound through [SunmiPayKernel]; once it is connected
 * ([SunmiPayReaderConnectCallback1]) its card-reading service searches for a card and reports to
 * [SunmiPayReaderCheckCardCallback]; APDUs go through the same service.
 */
class SunmiPayReader(private val context: Context) : NfcReader {

    private val sunmiPayKernel: SunmiPayKernel = SunmiPayKernel.getInstance()
    private var readCardOpt: ReadCardOptV2? = null
    private var cardListener: CardListener? = null

    override fun initialize(activity: Activity) {
        sunmiPayKernel.initPaySDK(context, SunmiPayReaderConnectCallback1(this))
    }

    override fun isAvailable(): Boolean = true

    override fun setCardListener(listener: CardListener) {
        cardListener = listener
    }

    override fun start(activity: Activity) {
        val opt = readCardOpt ?: run {
            initialize(activity)
            return
        }
        opt.checkCard(AidlConstants.CardType.NFC.value, SunmiPayReaderCheckCardCallback(this), SEARCH_TIMEOUT_S)
    }

    override fun stop(activity: Activity) {
        runCatching { readCardOpt?.cancelCheckCard() }
    }

    override fun transceive(data: ByteArray): ByteArray {
        val opt = readCardOpt ?: throw IOException("no card")
        val out = ByteArray(APDU_BUFFER)
        val length = opt.smartCardExchange(AidlConstants.CardType.NFC.value, data, out)
        if (length < 0) {
            throw IOException("card exchange failed: $length")
        }
        return out.copyOf(length)
    }

    companion object {
        private const val SEARCH_TIMEOUT_S = 60
        private const val APDU_BUFFER = 260

        /** The card-reading service of the reader (read by [SunmiPayReaderCheckCardCallback]). */
        @JvmStatic
        fun propertyOf(reader: SunmiPayReader): ReadCardOptV2? = reader.readCardOpt

        /** The listener of the reader. */
        @JvmStatic
        fun cardListenerOf(reader: SunmiPayReader): CardListener? = reader.cardListener

        /** Keeps the card-reading service that the connected pay SDK hands out. */
        @JvmStatic
        fun assignReadCardOpt(reader: SunmiPayReader, opt: ReadCardOptV2) {
            reader.readCardOpt = opt
        }

        /** The pay SDK of the reader; args holds the reader. */
        @JvmStatic
        fun obtainSunmiPayKernel(first: Int, second: Int, third: Int, args: Array<Any?>, fourth: Int, fifth: Int, sixth: Int): Any? {
            return (args[0] as SunmiPayReader).sunmiPayKernel
        }
    }
}
