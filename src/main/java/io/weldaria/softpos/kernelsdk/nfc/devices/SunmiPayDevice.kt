/*
 * Drives a Sunmi payment terminal's card reader for the kernel SDK. It binds to the SunmiPayKernel
 * service, starts card detection through ReadCardOptV2.checkCard, and relays APDUs to whichever
 * card interface was detected. Connecting runs on the main looper: scheduleConnect posts
 * initKernel, the connect callback stores the reader handle and starts any detection that
 * startPolling left pending in payStatus, and a check posted 3 s later reports a failure to the
 * card listener if no handle arrived. The detection callback records the card type that transceive
 * later uses to pick the channel, and it restarts detection after errors. Volatile flags shared
 * between these callbacks and the public methods decide whether detection may restart and whether
 * a message is waiting for a listener.
 */
package io.weldaria.softpos.kernelsdk.nfc.devices

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.os.RemoteException
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.sunmi.pay.hardware.aidl.AidlConstants
import com.sunmi.pay.hardware.aidlv2.readcard.CheckCardCallbackV2
import com.sunmi.pay.hardware.aidlv2.readcard.ReadCardOptV2

import cipher.decode.state.BlockCursor
import cipher.decode.state.ChainCursor
import cipher.decode.state.CursorSteps
import cipher.decode.state.LongCursor
import cipher.decode.state.PairCursor
import cipher.decode.state.RotationCursor

import io.weldaria.softpos.kernelsdk.`KernelCrashReporting$createSentry8$1`
import io.weldaria.softpos.kernelsdk.KernelUiActionOption
import io.weldaria.softpos.kernelsdk.VasReader
import io.weldaria.softpos.kernelsdk.advanceChainCursor
import io.weldaria.softpos.kernelsdk.data.CardSwipeData
import io.weldaria.softpos.kernelsdk.data.CardType
import io.weldaria.softpos.kernelsdk.nfc.CardListener
import io.weldaria.softpos.kernelsdk.nfc.WeldariaDeviceManager
import io.weldaria.softpos.kernelsdk.nfc.ReaderException
import io.weldaria.softpos.kernelsdk.utils.CellInfoList
import io.weldaria.softpos.kernelsdk.utils.KernelLogger
import io.weldaria.spin.SpinEMVTransactionData
import io.weldaria.spin.msg.SpinEMVMessageSignal
import io.weldaria.spin.msg.SpinEMVOption

import java.util.concurrent.atomic.AtomicInteger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

import sunmi.paylib.SunmiPayKernel

/**
 * Reader device backed by the Sunmi pay service. Construction immediately starts connecting, and
 * the given Context is the one passed to initPaySDK on every connect attempt.
 */
class SunmiPayDevice(private var context: Context) : WeldariaDeviceManager() {
    companion object {
        /**
         * Character table that decodeString slices from; each entry is unmasked before use.
         */
        private lateinit var charTable: CharArray
        /**
         * Masked round keys for decodeKey; each entry is unmasked through
         * CardType.Companion.unmaskKey before use.
         */
        private lateinit var keySchedule: IntArray

        /**
         * Runs once when the companion is first loaded, so both tables are set before any decode
         * helper reads them.
         */
        init {
            initTables()
        }

        @JvmStatic
        private fun initTables() {
            charTable = charArrayOf()
            keySchedule = intArrayOf()
        }

        // Decodes an obfuscated string (block cipher over params) into out[0].
        private fun decodeKey(params: IntArray, length: Int, out: Array<Any?>) {
            val cursor = BlockCursor()
            val block = CharArray(4)
            val chars = CharArray(params.size * 2)
            val maskedKeys = keySchedule
            val keys = IntArray(maskedKeys.size) { CardType.Companion.unmaskKey(maskedKeys[it]) }
            val roundKeys = IntArray(keys.size)
            val maskedSource = keySchedule
            val source = IntArray(maskedSource.size) { CardType.Companion.unmaskKey(maskedSource[it]) }
            System.arraycopy(source, 0, roundKeys, 0, keys.size)
            cursor.index = 0
            // Each pair of params ints forms one block: the two 16-bit chars in each int are
            // recombined into the 32-bit halves left and right, run through 16 keyed rounds,
            // swapped and mixed with the last two round keys, and then written out as four chars.
            while (cursor.index < params.size) {
                block[0] = (params[cursor.index] shr 16).toChar()
                block[1] = params[cursor.index].toChar()
                block[2] = (params[cursor.index + 1] shr 16).toChar()
                block[3] = params[cursor.index + 1].toChar()
                cursor.left = (block[0].code shl 16) + block[1].code
                cursor.right = (block[2].code shl 16) + block[3].code
                // swapKeyOrder is applied to roundKeys once before the rounds and once after the
                // block is finished, for every block.
                BlockCursor.swapKeyOrder(roundKeys)
                // Each round mixes left with roundKeys[round] and derives the next value through
                // feistelRound from the round-function output. Right then moves into left and the
                // new value into right, so the halves trade places every round.
                for (round in 0 until 16) {
                    cursor.left = cursor.left xor roundKeys[round]
                    val next = `MelveliaDevice$enableReader$3`.feistelRound(
                        cursor,
                        BlockCursor.roundFunction(cursor.left),
                        cursor,
                        cursor
                    )
                    cursor.left = cursor.right
                    cursor.right = next
                }
                // After the 16th round the halves are swapped once more, and the two remaining
                // keys, 16 and 17, are applied to right and left respectively.
                val swap = cursor.left
                cursor.left = cursor.right
                cursor.right = swap
                cursor.right = cursor.right xor roundKeys[16]
                cursor.left = cursor.left xor roundKeys[17]
                block[0] = (cursor.left ushr 16).toChar()
                block[1] = cursor.left.toChar()
                block[2] = (cursor.right ushr 16).toChar()
                block[3] = cursor.right.toChar()
                BlockCursor.swapKeyOrder(roundKeys)
                // A block read at params index i lands at chars[2i] through chars[2i+3]. The
                // buffer of params.size*2 chars is cut to the requested length when the string is
                // built.
                chars[cursor.index * 2] = block[0]
                chars[cursor.index * 2 + 1] = block[1]
                chars[cursor.index * 2 + 2] = block[2]
                chars[cursor.index * 2 + 3] = block[3]
                CursorSteps.advance(cursor, cursor)
            }
            out[0] = String(chars, 0, length)
        }

        // Decodes an obfuscated string (table slice, chaining, rotation, reversal, shift) into out[0].
        private fun decodeString(s: String?, reverse: Boolean, params: IntArray, out: Array<Any?>) {
            val bytes = s?.toByteArray(charset(""))
            val cursor = ChainCursor()
            // params carries four values in order: the table start, the length, a per-char shift
            // and a left rotation. For example, start 10 with length 4 copies table[10] through
            // table[13].
            val start = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            val maskedTable = charTable
            val table = CharArray(maskedTable.size) { `MelveliaDevice$enableReader$2`.unmaskTableChar(maskedTable[it]) }
            var chars = CharArray(length)
            System.arraycopy(table, start, chars, 0, length)
            if (bytes != null) {
                val decoded = CharArray(length)
                cursor.index = 0
                var previous = '\u0000'
                while (cursor.index < length) {
                    if (bytes[cursor.index].toInt() == 1) {
                        decoded[cursor.index] = SpinEMVTransactionData.chainFlagged(chars[cursor.index], previous)
                    } else {
                        decoded[cursor.index] = KernelUiActionOption.chainPlain(chars[cursor.index], previous)
                    }
                    previous = decoded[cursor.index]
                    advanceChainCursor(cursor, cursor)
                }
                chars = decoded
            }
            // Rotates left by rotation. With length 5 and rotation 2, split is 3: copy[0..1] moves
            // to the end and copy[2..4] moves to the front, so "abcde" becomes "cdeab".
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            // Reversal runs after rotation, so the order of the two steps matters; "cdeab" would
            // become "baedc".
            if (reverse) {
                val reversed = CharArray(length)
                cursor.index = 0
                while (cursor.index < length) {
                    reversed[cursor.index] = chars[length - cursor.index - 1]
                    cursor.index++
                }
                chars = reversed
            }
            // Subtracts the shift from each char code; params[2] is the same value as shift.
            if (shift > 0) {
                cursor.index = 0
                while (cursor.index < length) {
                    chars[cursor.index] = chars[cursor.index] - params[2]
                    cursor.index++
                }
            }
            out[0] = String(chars)
        }
    }
    /**
     * Sunmi kernel singleton, set by initKernel and used to fetch the reader handle when
     * readCardOpt is still null.
     */
    private var kernel: SunmiPayKernel? = null
    /**
     * Card-type mask that startPolling wanted detected but could not yet request because no reader
     * handle existed. A value of 0 means nothing is pending, and onConnectPaySDK consumes the
     * mask.
     */
    @Volatile private var payStatus = 0
    /**
     * Set by bindActivity and cleared by startPolling. While it is set, the connect callback, the
     * timeout check and the error restart do not start detection.
     */
    @Volatile private var readerClosed = false
    /**
     * Receives card data and card-type events; while it is null, messages wait in pendingMessage.
     */
    @Volatile private var cardListener: CardListener? = null
    /**
     * Limits delivery to one message until bindActivity or a new SDK connection clears it.
     */
    @Volatile private var notifying = false
    @Volatile private var job: Job? = null
    /**
     * Message produced while no listener was set; setCardListener delivers it.
     */
    @Volatile private var pendingMessage: String? = null
    /**
     * Checked before detection restarts in onConnectPaySDK and onErrorEx; bindActivity sets it to
     * false.
     */
    @Volatile private var readerAvailable = false
    /**
     * True from scheduleConnect until the attempt resolves, so startPolling does not start a
     * second attempt.
     */
    @Volatile private var retryScheduled = false
    /**
     * Set when the connect timeout fires without a reader handle. startPolling then reports that
     * failure to the listener instead of polling, until a later connection clears the flag.
     */
    @Volatile private var readerReady = false
    /**
     * Reader handle from the connected kernel. It is null before connection and after a
     * disconnect, which turns every safe call through it into a no-op.
     */
    @Volatile private var readCardOpt: ReadCardOptV2? = null
    /**
     * Device name computed once per instance and interned; getDeviceName returns it.
     */
    private val tag: String = run {
        val out = arrayOfNulls<Any>(1)
        decodeString("", false, intArrayOf(), out)
        (out[0] as String).intern()
    }
    /**
     * Callback passed to initPaySDK. On connect it stores the reader handle and resumes pending
     * detection; on disconnect it drops the handle and schedules a retry.
     */
    private val connectCallback = object : SunmiPayKernel.ConnectCallback {
        private val charKey = -1797826302

        // Resets the delivery and failure flags first, so a successful connection undoes an
        // earlier timeout report.
        override fun onConnectPaySDK() {
            readCardOpt = kernel?.mReadCardOptV2
            readerReady = false
            notifying = false
            pendingMessage = null
            retryScheduled = false
            val out = arrayOfNulls<Any>(1)
            decodeRotated(
                35 - ExpandableListView.getPackedPositionGroup(0L),
                false,
                259 - ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L),
                6 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                "",
                out
            )
            KernelLogger.logInfo((out[0] as String).intern())

            var version = payStatus

            // A payStatus of 0 means startPolling never asked for detection while disconnected, so
            // connecting alone starts nothing.
            if (version == 0) return

            if (!readerClosed) {
                if (!readerAvailable) {
                    // Cleared before checkCard so the pending request is consumed once, even if
                    // checkCard throws.
                    payStatus = 0

                    try{
                        readCardOpt?.checkCard(version, checkCardCallback, 120)
                    }catch (err: Throwable){
                        val errorOut = arrayOfNulls<Any>(1)
                        decodeRotated(
                            42 - Color.red(0),
                            true,
                            264 - (ViewConfiguration.getLongPressTimeout() shr 16),
                            (Process.myTid() shr 22) + 17,
                            "",
                            errorOut
                        )
                        KernelLogger.logInfo((errorOut[0] as String).intern() + err)
                    }

                }
            }
        }

        // Drops the handle, then schedules a reconnect 2 s later. Its timeout check follows 3 s
        // after that, which is 5 s from the disconnect.
        override fun onDisconnectPaySDK() {
            val out = arrayOfNulls<Any>(1)
            decodeRotated(
                TextUtils.getCapsMode("", 0, 0) + 38,
                true,
                ExpandableListView.getPackedPositionGroup(0L) + 261,
                18 - Process.getElapsedCpuTime().compareTo(0L),
                "",
                out
            )
            KernelLogger.logInfo((out[0] as String).intern())
            readCardOpt = null
            delayReconnect()
        }

        // Decodes an obfuscated string (offset, scramble, rotation, reversal) into out[0].
        private fun decodeRotated(length: Int, reverse: Boolean, offset: Int, rotation: Int, s: String, out: Array<Any?>) {
            // Each char of s is shifted by offset and then mixed with charKey, so s must hold at
            // least length chars.
            val source = s.toCharArray()
            val cursor = RotationCursor()
            var chars = CharArray(length)
            cursor.index = 0
            while (cursor.index < length) {
                cursor.current = source[cursor.index]
                chars[cursor.index] = cursor.current + offset
                chars[cursor.index] = SpinEMVMessageSignal.mix(chars[cursor.index], charKey)
                `DspreadDevice$posServiceListener$1`.advanceRotationCursor(cursor, cursor)
            }
            // Left rotation as in decodeString: length 4 with rotation 1 turns "abcd" into "bcda",
            // and reversal is applied afterwards.
            if (rotation > 0) {
                cursor.rotation = rotation
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                System.arraycopy(copy, 0, chars, length - cursor.rotation, cursor.rotation)
                System.arraycopy(copy, cursor.rotation, chars, 0, length - cursor.rotation)
            }
            if (reverse) {
                val reversed = CharArray(length)
                cursor.index = 0
                while (cursor.index < length) {
                    reversed[cursor.index] = chars[length - cursor.index - 1]
                    `DspreadDevice$posServiceListener$1`.advanceRotationCursor(cursor, cursor)
                }
                chars = reversed
            }
            out[0] = String(chars)
        }
    }

    /**
     * Called only from onDisconnectPaySDK.
     */
    private fun delayReconnect() {
        scheduleConnect(2000)
    }
    /**
     * Called from init, and from startPolling when no handle exists and no attempt is in flight.
     */
    private fun connectNow() {
        scheduleConnect(0L)
    }
    private fun scheduleConnect(delay: Long) {
        // Each attempt takes a new number that its timeout check compares with the counter. If
        // connectNow runs twice (numbers 1 and 2), the check for attempt 1 sees 2 and does
        // nothing, so only the latest attempt reports.
        val version = retryCounter.incrementAndGet()
        retryScheduled = true
        // Posted to the main looper, so initKernel and the later check run on the main thread
        // whatever thread called this.
        Handler(Looper.getMainLooper()).postDelayed({ initKernel(version) }, delay)
    }
    /**
     * Failures from getInstance or initPaySDK are only logged. The timeout check is still
     * scheduled, so a failed init ends in a reported failure.
     */
    private fun initKernel(version: Int) {
        try {
            val instance = SunmiPayKernel.getInstance()
            kernel = instance
            instance?.initPaySDK(context, connectCallback)
        } catch (err: Throwable) {
            val out = arrayOfNulls<Any>(1)
            decodeString("", false, intArrayOf(), out)
            KernelLogger.logError((out[0] as String).intern() + err)
        }
        scheduleCheck(version)
    }
    /**
     * Gives the service 3 s to call onConnectPaySDK.
     */
    private fun scheduleCheck(version: Int) {
        Handler(Looper.getMainLooper()).postDelayed({ retryConnect(version) }, 3000L)
    }
    // Runs after the connect timeout; reports a failure if the reader never became available.
    private fun retryConnect(counter: Int) {
        // A newer attempt has superseded this check.
        if (retryCounter.get() != counter) return
        // The connection succeeded in time.
        if (readCardOpt != null) {
            retryScheduled = false
            return
        }
        // Reading was stopped, so no failure is reported.
        if (readerClosed) {
            retryScheduled = false
            return
        }
        // Marks the connect failure so startPolling repeats the report. payStatus is cleared so
        // that a late connection does not start the abandoned request.
        readerReady = true
        retryScheduled = false
        payStatus = 0
        val messageOut = arrayOfNulls<Any>(1)
        decodeKey(intArrayOf(), KeyEvent.getModifierMetaStateMask().toByte() + 73, messageOut)
        val message = (messageOut[0] as String).intern()
        val prefixOut = arrayOfNulls<Any>(1)
        decodeString("", false, intArrayOf(), prefixOut)
        val logArgs = arrayOfNulls<Any>(1)
        logArgs[0] = (prefixOut[0] as String).intern() + message
        val priority = Thread.currentThread().priority
        KernelLogger.dispatch(
            Runtime.getRuntime().maxMemory().toInt(),
            Thread.currentThread().priority,
            priority,
            logArgs,
            Thread.currentThread().id.toInt(),
            -311688057,
            311688058
        )
        // The same message goes to the listener, or waits in pendingMessage if none is set.
        notifyCardListener(message)
    }
    /**
     * Delivers at most one message until notifying is reset. Without a listener, the newest
     * message replaces any earlier pending one.
     */
    private fun notifyCardListener(data: String) {
        if (notifying) return
        val tmp = cardListener
        if (tmp == null) {
            pendingMessage = data
            return
        }
        notifying = true
        pendingMessage = null
        tmp.onCardData(data)
    }
    @Volatile
    private var cardType = CardType.UNDETERMINED
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * Guards the readerClosed changes in startPolling and bindActivity.
     */
    private val lock = Any()
    /**
     * Attempt counter shared by scheduleConnect and retryConnect.
     */
    private val retryCounter = AtomicInteger()
    /**
     * Detection callback given to checkCard. Contact and contactless hits record cardType and pass
     * its id to the listener through onError.
     */
    private val checkCardCallback = object : CheckCardCallbackV2.Stub() {
        private val codeTable = charArrayOf()
        private val longKey = 1195669234632187780L
        private val key0 = '\u7445'
        private val key1 = '\u735f'
        private val key2 = '\ua6d3'
        private val key3 = '\u5d23'

        // Decodes an obfuscated string from the code table into out[0].
        private fun decodeLongs(key: Char, length: Int, offset: Int, out: Array<Any?>) {
            val cursor = LongCursor()
            val values = LongArray(length)
            cursor.index = 0
            // Each output char comes from codeTable[offset + i], widened and then unmasked with
            // its position i, longKey and key. The table must hold offset + length entries.
            while (cursor.index < length) {
                val index = cursor.index
                values[index] = CellInfoList.Companion.unmaskLong(
                    CardSwipeData.widenChar(codeTable[offset + index]),
                    index,
                    longKey,
                    key
                )
                `KernelCrashReporting$createSentry8$1`.advanceLongCursor(cursor, cursor)
            }
            val chars = CharArray(length)
            cursor.index = 0
            while (cursor.index < length) {
                // Only the low 16 bits of each long survive: 0x10041 becomes the Int 65601 and
                // then the Char 'A' (0x0041).
                chars[cursor.index] = values[cursor.index].toInt().toChar()
                `KernelCrashReporting$createSentry8$1`.advanceLongCursor(cursor, cursor)
            }
            out[0] = String(chars)
        }

        // Decodes an obfuscated string two chars at a time (16 mixing rounds each) into out[0].
        private fun decodePairs(s: String, length: Int, out: Array<Any?>) {
            val source = s.toCharArray()
            val cursor = PairCursor()
            val decoded = CharArray(source.size)
            cursor.index = 0
            val pair = CharArray(2)
            // Works on two chars per step and reads source[index + 1], so s needs an even number
            // of chars; the result is cut to length.
            while (cursor.index < source.size) {
                pair[0] = source[cursor.index]
                pair[1] = source[cursor.index + 1]
                // Each pair runs 16 rounds. The second char is updated from the first, then the
                // first from the updated second, each with its own pair of keys, while sum starts
                // at a fixed value and drops by a fixed step every round.
                var sum = 58224
                for (round in 0 until 16) {
                    val high = pair[1]
                    val low = pair[0]
                    val mixedHigh = SpinEMVOption.z(
                        high.code,
                        (low.code + sum) xor ((low.code shl 4) +
                            (key2.code.toLong() xor 0xb036beee08ab37ecuL.toLong()).toInt().toChar().code),
                        low.code ushr 5,
                        key3.code
                    )
                    pair[1] = mixedHigh
                    pair[0] = SpinEMVOption.z(
                        pair[0].code,
                        (mixedHigh.code + sum) xor ((mixedHigh.code shl 4) +
                            (key0.code.toLong() xor 0xb036beee08ab37ecuL.toLong()).toInt().toChar().code),
                        mixedHigh.code ushr 5,
                        key1.code
                    )
                    sum -= 40503
                }
                decoded[cursor.index] = pair[0]
                decoded[cursor.index + 1] = pair[1]
                VasReader.advancePairCursor(cursor, cursor)
            }
            out[0] = String(decoded, 0, length)
        }

        // Magnetic-stripe detection is only logged. cardType is not set, so this event never
        // selects the MAGNETIC branch in transceive.
        override fun findMagCard(info: Bundle?) {
            val out = arrayOfNulls<Any>(1)
            decodeLongs(
                (View.MeasureSpec.makeMeasureSpec(0, 0) + 9496).toChar(),
                View.resolveSize(0, 0) + 31,
                TextUtils.indexOf("", ""),
                out
            )
            KernelLogger.logInfo((out[0] as String).intern())
        }

        // Plain IC hits are ignored; only findICCardEx records a contact card.
        override fun findICCard(atr: String?) {}

        override fun findRFCard(uuid: String?) {
            val out = arrayOfNulls<Any>(1)
            decodePairs("", 31 - SystemClock.currentThreadTimeMillis().compareTo(-1L), out)
            KernelLogger.logInfo((out[0] as String).intern())
        }

        // Logs the code and message only; unlike onErrorEx, it does not restart detection.
        override fun onError(code: Int, msg: String?) {
            val prefixOut = arrayOfNulls<Any>(1)
            decodeLongs(
                (MotionEvent.axisFromString("") + 9294).toChar(),
                SystemClock.elapsedRealtime().compareTo(0L) + 29,
                31 - ExpandableListView.getPackedPositionGroup(0L),
                prefixOut
            )
            val prefix = (prefixOut[0] as String).intern()
            val infixOut = arrayOfNulls<Any>(1)
            decodePairs("", TextUtils.indexOf("", "", 0) + 6, infixOut)
            KernelLogger.logInfo(prefix + code + (infixOut[0] as String).intern() + msg)
        }

        // Records a contact card and hands its type id to the listener through onError, which is
        // how the caller learns which interface holds the card.
        override fun findICCardEx(info: Bundle?) {
            val out = arrayOfNulls<Any>(1)
            decodePairs("", TextUtils.getCapsMode("", 0, 0) + 32, out)
            KernelLogger.logInfo((out[0] as String).intern())
            cardType = CardType.CONTACT
            cardListener?.onError(CardType.CONTACT.id)
        }

        // Same as findICCardEx, but for a contactless card.
        override fun findRFCardEx(info: Bundle?) {
            val out = arrayOfNulls<Any>(1)
            decodeLongs(
                (ViewConfiguration.getFadingEdgeLength() shr 16).toChar(),
                TextUtils.indexOf("", "") + 32,
                61 - View.MeasureSpec.getMode(0),
                out
            )
            KernelLogger.logInfo((out[0] as String).intern())
            cardType = CardType.CONTACTLESS
            cardListener?.onError(CardType.CONTACTLESS.id)
        }

        @Throws(RemoteException::class)
        override fun onErrorEx(info: Bundle?) {
            // Reads the error code and message from the Bundle using decoded keys. A null Bundle
            // gives code 0 and an empty message.
            val code = if (info != null) {
                val keyOut = arrayOfNulls<Any>(1)
                decodeLongs(
                    (19876 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toChar(),
                    4 - ExpandableListView.getPackedPositionGroup(0L),
                    View.resolveSizeAndState(0, 0, 0) + 93,
                    keyOut
                )
                info.getInt((keyOut[0] as String).intern())
            } else {
                0
            }
            val string = if (info != null) {
                val keyOut = arrayOfNulls<Any>(1)
                decodePairs("", 8 - SystemClock.uptimeMillis().compareTo(0L), keyOut)
                info.getString((keyOut[0] as String).intern())
            } else {
                null
            }
            val message = string ?: ""
            val complexToFloat = TypedValue.complexToFloat(0)
            val prefixOut = arrayOfNulls<Any>(1)
            decodeLongs(
                ((if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 22730).toChar(),
                View.combineMeasuredStates(0, 0) + 38,
                97 - View.MeasureSpec.makeMeasureSpec(0, 0),
                prefixOut
            )
            val prefix = (prefixOut[0] as String).intern()
            val infixOut = arrayOfNulls<Any>(1)
            decodeLongs(
                TextUtils.getTrimmedLength("").toChar(),
                KeyEvent.keyCodeFromString("") + 8,
                183 - AndroidCharacter.getMirror('0').code,
                infixOut
            )
            KernelLogger.logInfo(prefix + code + (infixOut[0] as String).intern() + message)
            // Powers off both card interfaces and cancels the current check before deciding
            // whether to restart.
            readCardOpt?.cardOff(AidlConstants.CardType.NFC.value or AidlConstants.CardType.IC.value)
            readCardOpt?.cancelCheckCard()
            // No restart happens after bindActivity has stopped reading. The restart requests NFC
            // and IC only, without magnetic, and reuses this same callback.
            if (readerAvailable || readerClosed) return
            readCardOpt?.checkCard(
                AidlConstants.CardType.NFC.value or AidlConstants.CardType.IC.value,
                this,
                120
            )
        }


    }

    /**
     * Declared after all properties. Kotlin runs initializers in order, so retryCounter and both
     * callbacks exist before the first connect.
     */
    init {
        connectNow()
    }

    override fun getDeviceName(): String {
        return tag
    }

    override fun transceive(data: ByteArray): ByteArray {
        // Fixed 1024-byte response buffer. transmitApdu returns how many bytes it filled, or a
        // negative code.
        val resp = ByteArray(1024)
        val out = arrayOfNulls<Any>(1)
        decodeKey(intArrayOf(), 33 - (Process.myPid() shr 22), out)
        KernelLogger.logInfo((out[0] as String).intern() + resp)
        val tmp: Int
        // If readCardOpt is null, the call yields 0 and the method returns an empty array without
        // error.
        tmp = when (cardType) {
            CardType.CONTACTLESS -> {
                readCardOpt?.transmitApdu(AidlConstants.CardType.NFC.value, data, resp)?:0
            }
            CardType.CONTACT -> {
                readCardOpt?.transmitApdu(AidlConstants.CardType.IC.value, data, resp)?:0
            }
            CardType.MAGNETIC -> {
                readCardOpt?.transmitApdu(AidlConstants.CardType.MAGNETIC.value, data, resp)?:0
            }
            else -> {
                val errorOut = arrayOfNulls<Any>(1)
                decodeKey(intArrayOf(), 18 - KeyEvent.getModifierMetaStateMask().toByte(), errorOut)
                throw ReaderException((errorOut[0] as String).intern())
            }
        }
        val resultOut = arrayOfNulls<Any>(1)
        decodeKey(intArrayOf(), 29 - ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L), resultOut)
        KernelLogger.logInfo((resultOut[0] as String).intern() + tmp)
        // A negative length becomes a ReaderException carrying that code. A result of 2 returns
        // resp[0] and resp[1].
        if (tmp < 0) throw ReaderException(tmp.toString())
        return resp.copyOfRange(0, tmp)
    }

    /**
     * With isFinite false, polling is stopped through bindActivity; otherwise all three interfaces
     * are requested.
     */
    override fun startPolling(isFinite: Boolean, activity: Activity?) {
        if (!isFinite) {
            val out = arrayOfNulls<Any>(1)
            decodeString("", false, intArrayOf(), out)
            KernelLogger.logInfo((out[0] as String).intern())
            bindActivity(activity)
            return
        }

        var types =
            AidlConstants.CardType.NFC.value or AidlConstants.CardType.IC.value or AidlConstants.CardType.MAGNETIC.value
        
        synchronized(lock) {
            readerClosed = false
        }
        val out = arrayOfNulls<Any>(1)
        decodeString("", true, intArrayOf(), out)
        KernelLogger.logInfo((out[0] as String).intern())
        // A connect timeout has already happened, so the listener gets a failure message instead
        // of a detection attempt.
        if (readerReady) {
            val messageOut = arrayOfNulls<Any>(1)
            decodeKey(intArrayOf(), ExpandableListView.getPackedPositionChild(0L) + 156, messageOut)
            notifyCardListener((messageOut[0] as String).intern())
            return
        }
        // Falls back to the kernel's current handle and caches it when present.
        val tmp = readCardOpt ?: kernel?.let{
            val kernResp = it.mReadCardOptV2
            if(kernResp != null) readCardOpt=kernResp
            kernResp
        }
        // Not connected: the mask is stored in payStatus so onConnectPaySDK starts it, and a new
        // attempt starts only if none is in flight.
        if (tmp == null) {
            payStatus = types
            if (!retryScheduled) {
                connectNow()
            }
            return
        }
        try{
            // payStatus is cleared because the request is made directly. A checkCard failure is
            // logged, not thrown.
            payStatus = 0
            tmp.checkCard(types, checkCardCallback, 120)
        }catch (e: Throwable){
            val errorOut = arrayOfNulls<Any>(1)
            decodeKey(intArrayOf(), View.MeasureSpec.getMode(0) + 20, errorOut)
            val prefix = (errorOut[0] as String).intern()
            e.printStackTrace()
            KernelLogger.logInfo(prefix + e)
        }
    }

    /**
     * Marks the reader closed under the lock so callbacks stop restarting detection. It then
     * powers off all three interfaces, cancels detection and clears the card type, the pending
     * mask and the delivery state, so the next session starts fresh.
     */
    override fun bindActivity(activity: Activity?) {
        synchronized(lock) {
            readerClosed = true
            job = null
            readerAvailable = false
        }
            readCardOpt?.cardOff(
                AidlConstants.CardType.NFC.value or AidlConstants.CardType.IC.value or AidlConstants.CardType.MAGNETIC.value
            )
            readCardOpt?.cancelCheckCard()
            cardType = CardType.UNDETERMINED
            payStatus = 0
            notifying = false
            pendingMessage = null
    }

    /**
     * Setting a listener delivers any waiting message immediately, and only once; a null listener
     * leaves the message waiting.
     */
    override fun setCardListener(listener: CardListener?) {
        cardListener = listener
        val tmp = pendingMessage
        if(listener ==null || tmp == null) return
        if (!notifying) {
            notifying = true
            pendingMessage = null
            listener.onCardData(tmp)
        }
    }

    override fun supportsPolling(): Boolean {
        return true
    }

    /**
     * Restarts detection for the contact interface only. NFC is powered off and the check is
     * cancelled first, and the old card type is cleared so transceive refuses until a new card is
     * found. Exceptions propagate unchanged.
     */
    override fun attachActivity(activity: Activity?) {
        try {
            readCardOpt?.cardOff(AidlConstants.CardType.NFC.value)
            readCardOpt?.cancelCheckCard()
            cardType = CardType.UNDETERMINED
            readCardOpt?.checkCard(AidlConstants.CardType.IC.value, checkCardCallback, 120)
        } catch (e: Throwable) {
            throw e
        }
    }

    /**
     * Returns true whatever the connection state; a connect failure reaches the caller only
     * through the listener.
     */
    override fun isReady(): Boolean {
        return true
    }


}
