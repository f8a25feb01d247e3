/*
 * Drives a Wiseasy BankCard reader for the WeldariaDeviceManager contract. startPolling opens the
 * contactless reader and then blocks, retrying detection until the reader reports status 0x07,
 * when it notifies the CardListener. transceive sends an APDU, and the reply lands in a shared
 * 1024-byte buffer. That buffer is also the detection buffer, so the two calls must not overlap.
 * The device name and a detection argument come from decode, which shifts, mixes, rotates and
 * reverses chars.
 */
package io.weldaria.softpos.kernelsdk.nfc.devices

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Process
import android.view.ViewConfiguration
import kernel.internal.reader.StringDecodeState
import io.weldaria.softpos.kernelsdk.nfc.CardListener
import io.weldaria.softpos.kernelsdk.nfc.WeldariaDeviceManager
import io.weldaria.spin.msg.SpinEMVMessageSignal
import wangpos.sdk4.libbasebinder.BankCard

internal class WiseasyV2Device(context: Context) : WeldariaDeviceManager() {

    companion object {
        private val charKey = -1797826083

        /**
         * Called only from init, after the bankCard initializer has run, so the null initializer
         * does not overwrite it.
         */
        private fun setBankCard(param: WiseasyV2Device, param2: BankCard?) { param.bankCard = param2 }

        // Shifts and transforms each char, then optionally rotates and reverses the result
        private fun decode(length: Int, reverse: Boolean, offset: Int, rotation: Int, text: String?): String {
            val chars = text?.toCharArray()
            // The loop index and current char live in this state object, which advance steps.
            val state = StringDecodeState()
            var result = CharArray(length)
            state.index = 0
            while (state.index < length) {
                // text must hold at least length chars.
                state.current = chars!![state.index]
                result[state.index] = state.current + offset
                val index = state.index
                // Each shifted char is passed through mix with the fixed charKey.
                result[index] = SpinEMVMessageSignal.mix(result[index], charKey)
                `DspreadDevice$posServiceListener$1`.advance(state, state)
            }
            // Rotates left by rotation, which must not exceed length: "abcde" with rotation 2
            // becomes "cdeab", and reversing then gives "baedc".
            if (rotation > 0) {
                state.rotation = rotation
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                System.arraycopy(copy, 0, result, length - state.rotation, state.rotation)
                System.arraycopy(copy, state.rotation, result, 0, length - state.rotation)
            }
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    reversed[state.index] = result[length - state.index - 1]
                    `DspreadDevice$posServiceListener$1`.advance(state, state)
                }
                result = reversed
            }
            return String(result)
        }
    }

    /**
     * Length, offset and rotation are computed from platform constants when the object is built.
     */
    private val label = decode(
        (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 15,
        true,
        214 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
        13 - ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L),
        ""
    ).intern()
    private var bankCard: BankCard? = null
    /**
     * Last status values, truncated to a byte; 0xFF stands in when bankCard is null.
     */
    private var openStatus: Byte = 0xFF.toByte()
    private var detectStatus: Byte = 0xFF.toByte()
    /**
     * Shared by transceive and cardReaderDetact; responseLength is the one-element in/out count
     * beside it.
     */
    private val responseBuff = ByteArray(1024)
    private val responseLength = IntArray(1)
    override fun getDeviceName(): String = label

    init {
        setBankCard(this, BankCard(context))
    }

    override fun transceive(data: ByteArray): ByteArray {
        // Resets the count to full capacity before each send, because the previous call shrank it
        // to that reply's length.
        responseLength[0] = responseBuff.size
        bankCard?.sendAPDU(0x200, data, data.size, responseBuff, responseLength)
        bankCard?.piccDetect()
        // The copy is needed because responseBuff is reused by the next exchange.
        return responseBuff.copyOfRange(0, responseLength[0])
    }

    override fun startPolling(isPolling: Boolean, activity: Activity?) {
        if (!isPolling) {
            bindActivity(activity)
            return
        } else {
            // Repeats until opening reports 0, blocking the calling thread meanwhile.
            do {
                openStatus = bankCard?.openCloseCardReader(2, 1)?.toByte() ?: 0xFF.toByte()
            } while (openStatus != 0x00.toByte())
            // Retries detection until status 0x07; the listener fires once, on the pass that ends
            // the loop.
            do {
                val mi =
                    bankCard?.cardReaderDetact(
                        0, 2, 0, responseBuff, responseLength,
                        decode(
                            ((Process.getThreadPriority(0) + 20) shr 6) + 4,
                            true,
                            208 - Color.red(0),
                            3 - (ViewConfiguration.getScrollBarSize() shr 8),
                            ""
                        ).intern()
                    )
                detectStatus = mi?.toByte() ?: 0xFF.toByte()
                if (detectStatus == 0x07.toByte()) {
                    cardListener?.apply { onCardDetected() }
                }

            } while (detectStatus != 0x07.toByte())
        }
    }

    override fun isReady(): Boolean {
        return true
    }

    private var cardListener: CardListener? = null
    override fun setCardListener(listener: CardListener?) {
        cardListener = listener
    }

    override fun bindActivity(activity: Activity?) {
        // Mode 2 closes the reader that startPolling opened with mode 1.
        openStatus = bankCard?.openCloseCardReader(2, 2)?.toByte() ?: 0xFF.toByte()
    }
}
