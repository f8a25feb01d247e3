/*
 * Adapts the terminal's card manager to the kernel's device-manager interface. startPolling opens
 * the contactless reader and loops on detect in an IO coroutine. On the first successful detection
 * it records the card type as contactless and notifies the listener. transceive then sends each
 * APDU to the contactless or contact reader according to that recorded type and joins the two
 * response buffers. bindActivity, which also runs when polling is disabled, cancels the
 * coroutines, removes and closes the contactless reader and resets the type, so transceive throws
 * until the next detection.
 */
package io.weldaria.softpos.kernelsdk.nfc.devices

import android.app.Activity
import android.content.Context
import codec.strings.state.heldValue
import com.pos.sdk.cardreader.POICardManager
import com.pos.sdk.cardreader.PosIccCardReader
import com.pos.sdk.cardreader.PosPiccCardReader
import com.pos.sdk.utils.PosByteArray
import io.weldaria.softpos.kernelsdk.KernelUiActionOption
import io.weldaria.softpos.kernelsdk.VasKt
import io.weldaria.softpos.kernelsdk.data.CardType
import io.weldaria.softpos.kernelsdk.nfc.CardListener
import io.weldaria.softpos.kernelsdk.nfc.ReaderException
import io.weldaria.spin.SpinEMVTransactionData
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

internal class KozenDevice(context: Context) : io.weldaria.softpos.kernelsdk.nfc.WeldariaDeviceManager() {
    private var cardListener: CardListener? = null

    /**
     * Loop condition for the polling coroutine; a detection or bindActivity clears it, which ends
     * polling after the current detect call returns.
     */
    private var readerEnabled = false

    /**
     * Computed once at construction by decode and interned; getDeviceName returns it unchanged.
     */
    private val deviceName: String = run {
        val out = arrayOfNulls<Any>(1)
        decode("", false, intArrayOf(), out)
        (out[0] as String).intern()
    }

    private val cM: POICardManager = POICardManager.getDefault(context)

    /**
     * Parent job of both scopes, so cancelChildren in bindActivity cancels coroutines launched
     * from either scope.
     */
    private val job: CompletableJob = Job()

    private val ioScope = CoroutineScope(Dispatchers.IO + job)

    private val readerScope = CoroutineScope(Dispatchers.IO + job)

    /**
     * Set only by a contactless detection and reset by bindActivity; transceive throws for any
     * value other than CONTACT or CONTACTLESS.
     */
    private var cardType: io.weldaria.softpos.kernelsdk.data.CardType =
        io.weldaria.softpos.kernelsdk.data.CardType.UNDETERMINED

    private var readerOpened = AtomicBoolean(false)

    private var detecting = AtomicBoolean(false)

    private var cardPresent = AtomicBoolean(false)

    private var closing = AtomicBoolean(false)

    private var iccReader: PosIccCardReader? = cM.iccCardReader
    private var piccReader: PosPiccCardReader? = cM.piccCardReader

    companion object {
        private val decodeTable = CharArray(0)

        // Rebuilds an encoded string constant from the char table and stores it in out[0].
        private fun decode(data: String?, reverse: Boolean, params: IntArray, out: Array<Any?>) {
            val bytes = data?.toByteArray(charset(""))
            val cursor = heldValue()
            // params must hold at least four entries, read in order as start offset into the
            // table, result length, per-character subtraction and rotation count.
            val start = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            var table = decodeTable
            val mapped = CharArray(table.size)
            // Every table character is mapped through translateChar first, so start and length
            // index into the mapped table, not the raw one.
            for (i in table.indices) {
                mapped[i] = `MelveliaDevice$enableReader$2`.translateChar(table[i])
            }
            table = mapped
            var chars = CharArray(length)
            System.arraycopy(table, start, chars, 0, length)
            // When data is given, its bytes act as per-position flags: a byte of 1 selects
            // chainFlaggedChar, any other byte selects decodeChar, and each result becomes
            // previous for the next position, so positions must be processed in order.
            if (bytes != null) {
                val unmasked = CharArray(length)
                cursor.position = 0
                var previous = '\u0000'
                while (cursor.position < length) {
                    if (bytes[cursor.position] == 1.toByte()) {
                        unmasked[cursor.position] =
                            SpinEMVTransactionData.chainFlaggedChar(chars[cursor.position], previous)
                    } else {
                        unmasked[cursor.position] =
                            KernelUiActionOption.decodeChar(chars[cursor.position], previous)
                    }
                    previous = unmasked[cursor.position]
                    VasKt.advance(cursor, cursor)
                }
                chars = unmasked
            }
            // Rotates left by rotation places; with length 5 and rotation 2, abcde becomes cdeab.
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            // Reversal runs after rotation, so the two steps cannot be swapped without changing
            // the result.
            if (reverse) {
                val reversed = CharArray(length)
                cursor.position = 0
                while (cursor.position < length) {
                    reversed[cursor.position] = chars[length - cursor.position - 1]
                    cursor.position++
                }
                chars = reversed
            }
            // The subtraction runs last, after unmasking, rotation and reversal.
            if (shift > 0) {
                cursor.position = 0
                while (cursor.position < length) {
                    chars[cursor.position] = chars[cursor.position] - params[2]
                    cursor.position++
                }
            }
            out[0] = String(chars)
        }
    }

    override fun getDeviceName(): String = deviceName

    override fun isReady(): Boolean = true

    override fun transceive(bytes: ByteArray): ByteArray {
        val part1 = PosByteArray()
        val part2 = PosByteArray()
        // Picks the reader from the type recorded at detection; a null reader skips the call
        // entirely.
        when (cardType) {
            CardType.CONTACTLESS -> piccReader?.transmitApdu(bytes, part1, part2)

            CardType.CONTACT -> iccReader?.transmitApdu(bytes, part1, part2)

            else -> {
                val out = arrayOfNulls<Any>(1)
                decode("", true, intArrayOf(), out)
                throw ReaderException((out[0] as String).intern())
            }
        }

        // The result is part1 followed by part2, or part2 alone when part1 has no buffer.
        return if (part1.buffer == null) {
            part2.buffer
        } else {
            part1.buffer + part2.buffer
        }
    }

    override fun setCardListener(cardlistener: CardListener?) {
        cardListener = cardlistener
    }

    override fun bindActivity(activity: Activity?) {
        // Cancels any polling coroutine before removing the card and closing the contactless
        // reader; the activity argument is not used.
        job.cancelChildren()
        cM.piccCardReader.removeCard()
        cM.piccCardReader.close()
        readerEnabled = false
        // After this reset, transceive throws until another detection sets the type again.
        cardType = io.weldaria.softpos.kernelsdk.data.CardType.UNDETERMINED
    }

    override fun supportsPolling() = true

    override fun startPolling(enabled: Boolean, activityIN: Activity?) {
        if (enabled) {
            readerEnabled = true
            ioScope.launch {
                val ret = (cM.piccCardReader.open())
                // An open result of 0 or 1 counts as success; any other value ends the coroutine
                // without polling.
                if (ret == 0 || ret == 1) {
                    while (readerEnabled) {
                        val resultDetection = cM.piccCardReader.detect()
                        // A detect result of -1 ends polling and 0 means a card was found; any
                        // other value repeats the loop.
                        if (resultDetection == -1) break
                        if (resultDetection == 0) {
                            // readerEnabled is cleared before the listener is notified, so the
                            // loop ends after this pass and reports only one card.
                            readerEnabled = false
                            cardType = CardType.CONTACTLESS
                            cardListener?.onCardDetected()
                        }
                    }
                }
            }
        } else {
            // Disabling polling reuses the same teardown as bindActivity.
            bindActivity(activityIN)
        }
    }
}
