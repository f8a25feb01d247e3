/*
 * Adapts the JalteDex SDK's card reader to the kernel's NfcReader interface. Creating the reader
 * starts SDK initialization, and its finish callback sets the readiness flag that isAvailable
 * reports. start, stop and transceive pass straight to the SDK card reader fetched during
 * construction, and SDK card events go to the listener given through setCardListener.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers

import android.app.Activity
import android.content.Context
import android.util.Log
import com.jaltedex.smartpos.InitPosSdkListener
import com.jaltedex.smartpos.JalteDexSdk
import com.jaltedex.smartpos.cardreader.CardReader
import io.weldaria.softpos.kernelsdk.nfcreaders.CardListener
import io.weldaria.softpos.kernelsdk.nfcreaders.NfcReader
import java.io.UnsupportedEncodingException

class WiseasyV1Reader @Throws(UnsupportedEncodingException::class) constructor(context: Context) : NfcReader {

    @JvmField
    var tag: String = ""
    override fun isAvailable(): Boolean {
        // Stays false until the SDK init callback reports success, so a failed init leaves the
        // reader unavailable.
        return isReady
    }

    private var isReady = false
    override fun setCardListener(cardListener: CardListener) {
        this@WiseasyV1Reader.cardListener = cardListener
    }

    private var cardListener: CardListener? = null

    // Bridges card events from the Jaltedex SDK to the kernel's listener
    private val wiseasyCardListener = object : com.jaltedex.smartpos.cardreader.CardListener {
        override fun onSuccess(payload: Map<String, String>) {
            Log.i("WiseasyV1Reader", "onSuccess")
            // Adds a "source" entry, replacing any existing value under that key. Events that
            // arrive before a listener is set are dropped.
            cardListener?.onSuccess(payload + ("source" to "wiseasy"))
        }

        override fun onError(error: Int, description: String) {
            Log.i("WiseasyV1Reader", "onError: $error, $description")
            cardListener?.onError(error, description)
        }

    }


    /**
     * Fetched from the SDK singleton during construction, before the init block below calls
     * initPosSdk.
     */
    private var cardReader: CardReader = JalteDexSdk.getInstance().cardReader

    init {
        // Completion comes through the callback, so the constructor can return before readiness is
        // known.
        JalteDexSdk.getInstance().initPosSdk(context,object: InitPosSdkListener {
            override fun onInitPosSdkStart() {
                Log.i("CF", "onInitPosSdkStart")
            }

            override fun onInitPosSdkFinish(success: Boolean) {
                Log.i("CF", "onInitPosSdkFinish $success")
                // A false result leaves isReady unchanged rather than resetting it.
                if(success) {
                    isReady = true
                }

            }
        })
    }



   override fun start(activity: Activity) {
        cardReader.start(activity);
    }

    override fun stop(activity: Activity) {
        cardReader.stop();
    }

    override fun initialize(activity: Activity) {
        super.initialize(activity)
    }

    override fun transceive(data: ByteArray): ByteArray {
        // Sends the command bytes unchanged and returns the SDK's response as is.
        return cardReader.transceive(data);
    }

    companion object {
        /** The listener of the reader (read by [WiseasyCardListener]). */
        @JvmStatic
        fun getCardListener(reader: WiseasyV1Reader): CardListener? = reader.cardListener

        /** Sets the reader's readiness (called by the SDK-init listener [WiseasyV1Reader1]). */
        @JvmStatic
        fun setReady(reader: WiseasyV1Reader?, ready: Boolean) {
            // Throws NullPointerException when reader is null.
            reader!!.isReady = ready
        }
    }

}
