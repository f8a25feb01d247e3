package io.weldaria.softpos.kernelsdk.nfc.devices.feitian

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.ftpos.library.smartpos.emv.OnSearchCardCallback
import com.ftpos.library.smartpos.nfcreader.NfcReader as FtNfcReader
import io.weldaria.softpos.kernelsdk.data.CardType
import io.weldaria.softpos.kernelsdk.nfc.CardListener
import io.weldaria.softpos.kernelsdk.nfc.WeldariaDeviceManager
import io.weldaria.softpos.kernelsdk.utils.KernelLogger

/**
 * Card reader of Feitian terminals. A card search runs on the terminal's EMV service through
 * [FeitianOnCardSearch], with this device as its [OnSearchCardCallback]: a card inserted (1),
 * tapped (2) or swiped (3, or its track data through [restoreState]) becomes the card type the
 * listener hears of, as the other devices report it. Commands go to the card through the Feitian
 * NFC reader.
 */
class FeitianDevice(private val context: Context) : WeldariaDeviceManager(), OnSearchCardCallback {

    private val nfcReader: FtNfcReader = FtNfcReader.getInstance(context)
    private var cardListener: CardListener? = null
    private var cardType: CardType = CardType.UNDETERMINED

    /** Track data of the last swiped card. */
    private var swipeData: Bundle? = null

    override fun getDeviceName(): String = DEVICE_NAME

    override fun isReady(): Boolean = true

    override fun supportsPolling(): Boolean = true

    override fun setCardListener(listener: CardListener?) {
        cardListener = listener
    }

    override fun startPolling(isMifare: Boolean, activity: Activity?) {
        if (!isMifare) {
            bindActivity(activity)
            return
        }
        cardType = CardType.UNDETERMINED
        FeitianOnCardSearch.startSearch(context, this)
    }

    override fun bindActivity(activity: Activity?) {
        nfcReader.close()
        cardType = CardType.UNDETERMINED
        swipeData = null
    }

    override fun transceive(data: ByteArray): ByteArray? = nfcReader.sendApdu(data)

    override fun onSuccess(cardType: Int, data: Bundle?) {
        this.cardType = when (cardType) {
            1 -> CardType.CONTACT
            2 -> CardType.CONTACTLESS
            else -> CardType.MAGNETIC
        }
        cardListener?.onError(this.cardType.id)
    }

    override fun onError(errorCode: Int) {
        KernelLogger.logVerbose("FeitianDevice card search failed: $errorCode")
    }

    /** Takes the track data of a swiped card (called by the card search). */
    fun restoreState(data: Bundle) {
        swipeData = data
        cardType = CardType.MAGNETIC
        cardListener?.onError(cardType.id)
    }

    companion object {
        private const val DEVICE_NAME = "Feitian"
    }
}
