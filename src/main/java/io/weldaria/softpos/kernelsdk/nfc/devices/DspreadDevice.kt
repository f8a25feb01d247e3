package io.weldaria.softpos.kernelsdk.nfc.devices

import android.app.Activity
import android.content.Context
import io.weldaria.softpos.kernelsdk.data.CardType
import io.weldaria.softpos.kernelsdk.nfc.CardListener
import io.weldaria.softpos.kernelsdk.nfc.WeldariaDeviceManager
import io.weldaria.softpos.kernelsdk.nfcreaders.NfcReader
import io.weldaria.softpos.kernelsdk.nfcreaders.readers.DspreadReader
import io.weldaria.softpos.kernelsdk.utils.KernelLogger
import io.weldaria.softpos.kernelsdk.nfcreaders.CardListener as ReaderCardListener

/**
 * Card reader of Dspread terminals. The QPOS work (USB device, QPOS service and its listener) is
 * done by the SDK's [DspreadReader]; this device starts and stops it and hands on what it
 * reports: a card found is a contactless card for the device's listener, a card lost is lost.
 */
class DspreadDevice(context: Context) : WeldariaDeviceManager() {

    private val reader = DspreadReader(context)
    private var cardListener: CardListener? = null

    init {
        reader.setCardListener(object : ReaderCardListener {
            override fun onCardDetected() {
                cardListener?.onError(CardType.CONTACTLESS.id)
            }

            override fun onCardRemoved() {
                cardListener?.onCardLost()
            }

            override fun onError(errorCode: Int) {
                KernelLogger.logVerbose("DspreadDevice reader error $errorCode")
            }

            override fun onReaderStopped(reader: NfcReader) {
            }

            override fun onCardError() {
                cardListener?.onCardLost()
            }

            override fun onSuccess(payload: Map<String, String>) {
            }

            override fun onError(errorCode: Int, description: String) {
                KernelLogger.logVerbose("DspreadDevice reader error $errorCode: $description")
            }
        })
    }

    override fun getDeviceName(): String = reader.label

    override fun isReady(): Boolean = reader.isAvailable()

    override fun supportsPolling(): Boolean = true

    override fun setCardListener(listener: CardListener?) {
        cardListener = listener
    }

    override fun startPolling(isMifare: Boolean, activity: Activity?) {
        if (!isMifare || activity == null) {
            bindActivity(activity)
            return
        }
        reader.start(activity)
    }

    override fun bindActivity(activity: Activity?) {
        if (activity != null) {
            reader.stop(activity)
        }
    }

    override fun transceive(data: ByteArray): ByteArray? = reader.transceive(data)
}
