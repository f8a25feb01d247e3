/*
 * Adapts a WHTY smart POS reader to the WeldariaDeviceManager contract. APDUs go out through
 * transmitRF, and the reply's hex string is turned back into bytes. Card presence arrives through
 * a CardSearchListener that posApi calls back, which forwards it to the stored CardListener. The
 * device name comes from decode, which maps stored codes through a native lookup loaded by
 * CardSearchListener.
 */
package io.weldaria.softpos.kernelsdk.nfc.devices

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import com.whty.smartpos.tysmartposapi.NPITYSmartPosApi
import com.whty.smartpos.tysmartposapi.ccid.listener.TYCardSearchedListener
import e.b.a.InternalReaderReadFailureAction
import io.weldaria.softpos.kernelsdk.nfc.CardListener
import io.weldaria.softpos.kernelsdk.nfc.WeldariaDeviceManager
import io.weldaria.softpos.kernelsdk.utils.KernelError

internal class TianyuDevice(context: Context) : WeldariaDeviceManager() {

    companion object {
        /**
         * Source table for decode; each entry is remapped through the native lookup y before use.
         */
        private val decodeTable = charArrayOf()
        private val keySeed = 179549445
        private val decodeFromChars = true
        private val decodeFromBytes = true

        // Reads the encoded input back to front and maps each code through the native lookup table
        private fun decode(chars: String?, bytes: String?, ints: IntArray?, offset: Int): String {
            // ISO_8859_1 turns each char into one byte, so the input keeps one entry per char.
            val input = bytes?.toByteArray(Charsets.ISO_8859_1)
            val encoded = chars?.toCharArray()
            val state = InternalReaderReadFailureAction()
            var table = decodeTable
            // The table is remapped on every call rather than cached, so each decode goes through
            // the native y.
            val mapped = CharArray(table.size)
            for (i in table.indices) {
                mapped[i] = CardSearchListener.y(table[i].code)
            }
            table = mapped
            // The same key is subtracted from every output char.
            val key = KernelError.UnexpectedError.deriveKey(keySeed)
            // With decodeFromBytes set, this path is taken and the char and int paths that follow
            // are not reached.
            if (decodeFromBytes) {
                state.length = input!!.size
                val result = CharArray(state.length)
                state.index = 0
                while (state.index < state.length) {
                    // Output is the input read back to front: for a length of 3, result[0] comes
                    // from input[2] and result[2] from input[0], each shifted by offset before the
                    // table lookup.
                    result[state.index] = table[input[state.length - 1 - state.index] + offset] - key
                    InternalReaderReadFailureAction.advance(state, state)
                }
                return String(result)
            }
            if (decodeFromChars) {
                state.length = encoded!!.size
                val result = CharArray(state.length)
                state.index = 0
                while (state.index < state.length) {
                    result[state.index] = table[encoded[state.length - 1 - state.index].code - offset] - key
                    InternalReaderReadFailureAction.advance(state, state)
                }
                return String(result)
            }
            // The int path steps its index directly instead of through advance.
            state.length = ints!!.size
            val result = CharArray(state.length)
            state.index = 0
            while (state.index < state.length) {
                result[state.index] = table[ints[state.length - 1 - state.index] - offset] - key
                state.index = state.index + 1
            }
            return String(result)
        }
    }

    /**
     * Declared before init, so posApi is set when the listener is registered.
     */
    private val posApi = NPITYSmartPosApi.get(context)
    private var cardListener: CardListener? = null
    /**
     * resolveOpacity returns its argument when both are equal, so the offset here is 127.
     */
    private val label = decode(null, "", null, 127 - Drawable.resolveOpacity(0, 0)).intern()

    init {
        posApi.setOnCardSearchListener(CardSearchListener(this))
    }

    override fun getDeviceName(): String = label

    override fun transceive(data: ByteArray): ByteArray? {
        val result = posApi.transmitRF(data)
        // Any non-zero statusCode yields null instead of a response.
        return if (result.statusCode == 0) {
            // decode pair by pair so leading zero bytes are kept and no sign byte is added
            val hex = result.data.let { if (it.length % 2 != 0) "0$it" else it }
            ByteArray(hex.length / 2) { hex.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
        } else null
    }

    /**
     * Stopping goes through bindActivity, which closes NFC and ignores the activity.
     */
    override fun startPolling(isPolling: Boolean, activity: Activity?) {
        if (isPolling)
            posApi.openNFC()
        else
            bindActivity(activity)
    }

    override fun isReady(): Boolean {
        return true
    }

    override fun setCardListener(listener: CardListener?) {
        cardListener = listener
    }

    override fun bindActivity(activity: Activity?) {
        posApi.closeNFC()
    }

    /**
     * Holds the device so callbacks can reach its current cardListener, which may change after
     * registration.
     */
    private class CardSearchListener(private var that: TianyuDevice) : TYCardSearchedListener {

        companion object {
            init {
                // Runs once when the companion is first used, before y can be called.
                System.loadLibrary("")
            }

            @JvmStatic
            external fun y(code: Int): Char
        }

        override fun onRFCardSearched(status: Int) {
            // Only RF status 18 notifies the listener; IC and magnetic-stripe callbacks do
            // nothing.
            if (status == 18)
                that.cardListener?.apply { onCardDetected() }
        }

        override fun onICCardSearched(status: Int) {
        }

        override fun onMAGCardSearched(data: ByteArray?) {
        }
    }
}
