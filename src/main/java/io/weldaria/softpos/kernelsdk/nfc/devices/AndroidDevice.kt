/*
 * Adapts the platform NFC adapter to the kernel's device-manager interface. startPolling turns on
 * reader mode with readerCallback, which filters each discovered tag by a technology name,
 * connects through IsoDep and notifies the registered CardListener; transceive then forwards
 * command bytes to that IsoDep. bindActivity turns reader mode off and closes the IsoDep on an IO
 * coroutine, then calls releaseIsoDep. The isoDep and listener fields are read and written from
 * the caller's thread, the reader callback and the IO scope, with no locking shown, while
 * companion helpers rebuild the device name, a bundle key and the tag technology name from
 * character tables at run time.
 */
package io.weldaria.softpos.kernelsdk.nfc.devices

import android.app.Activity
import android.content.Context
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.IsoDep
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import textcodec.cursor.state.DecodeCursor
import e.b.a.InternalReaderReadFailureAction
import io.weldaria.softpos.kernelsdk.KernelUiActionOption
import io.weldaria.softpos.kernelsdk.advanceCursor
import io.weldaria.softpos.kernelsdk.nfc.CardListener
import io.weldaria.softpos.kernelsdk.nfc.WeldariaDeviceManager
import io.weldaria.softpos.kernelsdk.utils.KernelError
import io.weldaria.softpos.kernelsdk.utils.KernelLogger
import io.weldaria.spin.SpinEMVTransactionData
import java.util.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The context is used only to look up the default NFC adapter at construction.
 */
internal class AndroidDevice(context: Context) : WeldariaDeviceManager() {

    /**
     * Computed once per instance and interned; the mode argument is the pressed-state duration
     * shifted right by 16, plus 127.
     */
    private val deviceName = decodeString(
        null, "", null, (ViewConfiguration.getPressedStateDuration() shr 16) + 127
    ).intern()

    /**
     * Construction needs a device with NFC: a null from getDefaultAdapter fails the Kotlin null
     * check on this non-null property.
     */
    private val nfcAdapter: NfcAdapter = NfcAdapter.getDefaultAdapter(context)

    /**
     * Applied to each IsoDep in connect before connect() is called, so every exchange with a card
     * uses a 600 ms timeout.
     */
    private val timeoutMillis = 600

    private val scope = CoroutineScope(Dispatchers.IO)

    private var listener: CardListener? = null

    /**
     * Set by connect and cleared by clearIsoDep; while it is null, transceive returns null instead
     * of sending anything.
     */
    private var isoDep: IsoDep? = null

    override fun getDeviceName(): String = deviceName

    /**
     * Exceptions thrown by IsoDep.transceive, such as on tag loss, reach the caller unchanged.
     */
    override fun transceive(bytes: ByteArray): ByteArray? = isoDep?.transceive(bytes)

    /**
     * Does nothing for a null or destroyed activity; enable set to false turns reader mode off
     * through bindActivity.
     */
    override fun startPolling(enable: Boolean, activity: Activity?) {
        if (activity != null && !activity.isDestroyed) {

            if (!enable) {
                bindActivity(activity)
                return
            }

            // Passed unchanged to enableReaderMode as its flags argument.
            val readerModeFlags = 387
            // The bundle holds a single int, 5000, under a key rebuilt by decodeString with mode
            // 127 minus the packed-position type of 0.
            val options = Bundle().apply {
                putInt(
                    decodeString(
                        null, "",
                        null, 127 - ExpandableListView.getPackedPositionType(0L)
                    ).intern(), 5000
                )
            }
            nfcAdapter.enableReaderMode(activity, readerCallback, readerModeFlags, options)
        }
    }

    /**
     * Schedules the IsoDep close before disabling reader mode; any Throwable from either step is
     * logged at debug level and not rethrown.
     */
    override fun bindActivity(activity: Activity?) {
        if (activity == null || activity.isDestroyed) return
        try {
            closeIsoDepAsynchronously()
            nfcAdapter.disableReaderMode(activity)
        } catch (maybeNullPointerException: Throwable) {
            KernelLogger.logDebug(Log.getStackTraceString(maybeNullPointerException))
        }
    }

    /**
     * The returned Job is ignored by bindActivity, so the close runs concurrently with
     * disableReaderMode; finally makes releaseIsoDep run even when close throws.
     */
    private fun closeIsoDepAsynchronously(): Job =
        scope.launch {
            try {
                isoDep?.close()
            } catch (maybeNullPointerException: Throwable) {
                KernelLogger.logDebug(Log.getStackTraceString(maybeNullPointerException))
            } finally {
                releaseIsoDep(this@AndroidDevice)
            }
        }

    override fun isReady(): Boolean = nfcAdapter.isEnabled

    override fun supportsPolling(): Boolean = false

    override fun setCardListener(cardListener: CardListener?) {
        listener = cardListener
    }

    /**
     * Called by the platform once per discovered tag while reader mode is on.
     */
    private val readerCallback = object : NfcAdapter.ReaderCallback {
        override fun onTagDiscovered(tag: Tag) {

            // The required technology name is rebuilt from callbackTable on every discovery.
            val requiredTech = decodeTag("", false, intArrayOf()).intern()

            // A tag lacking that technology is dropped silently, and the listener is not called.
            if (!tag.techList.toSet().contains(requiredTech)) return

            // On failure connect has already reported onCardLost, so nothing more is done here.
            if (!connect(tag)) return

            getCardListener(this@AndroidDevice)?.onCardDetected()
        }
    }

    /**
     * Stores the IsoDep before connecting; if IsoDep.get returns null the field is cleared,
     * connect() is skipped by the safe call and true is still returned.
     */
    private fun connect(tag: Tag): Boolean {
        val dep = IsoDep.get(tag)
        isoDep = dep
        dep?.timeout = timeoutMillis
        try {
            isoDep?.connect()
        } catch (e: Throwable) {
            // Any Throwable from connect() counts as a lost card; the unconnected IsoDep stays in
            // the field.
            listener?.onCardLost()
            return false
        }
        return true
    }

    companion object {
        /**
         * Both tables are read by the decode helpers; each character is unmasked on every call
         * before use.
         */
        private var stringTable = charArrayOf()
        private var callbackTable = charArrayOf()
        /**
         * Turned into the value subtracted from every decoded character by keyFromSeed.
         */
        private var keySeed = 179549501
        /**
         * useByteMode is tested first in decodeString, so with both flags true the key-byte branch
         * is chosen.
         */
        private var useCharMode = true
        private var useByteMode = true

        // Opaque check over the selector arguments: if it does not hold, the IsoDep is cleared,
        // otherwise the device's card listener is returned.
        fun guardedDispatch(
            args: Array<Any?>,
            noiseA: Int,
            noiseB: Int,
            noiseC: Int,
            selector: Int,
            selectorComplement: Int,
            noiseD: Int
        ): Any? {
            // Derives bit masks and weighted sums from the selector pair and the noise arguments;
            // the noise values come from thread ids, clocks, memory and a Random.
            val notEither = (selector or noiseB).inv()
            val maskOr = selectorComplement or notEither
            val maskMix = (noiseB or selectorComplement.inv()).inv() or selector
            // All arithmetic is Int and wraps on overflow, so every product and sum is taken
            // modulo 2^32.
            val sum = selector + selectorComplement + noiseC + -1932811043 * noiseA + 1521317780 * noiseD
            val sumSquared = sum * sum
            val mixed = selector * 1794637580 + 2133191799 + selectorComplement * 1794637580 +
                notEither * -161 + maskOr * 161 + maskMix * 161 + noiseC * 1794637741 +
                noiseA * -1844343719 + noiseD * -1188939004 + sumSquared * -394526720
            if (selector * -919556932 - 154402816 + -919556932 * selectorComplement +
                -1121407813 * notEither + maskOr * 1121407813 + 1121407813 * maskMix +
                201850880 * noiseC + -2098724864 * noiseA + -1398800384 * noiseD +
                -1444151296 * sumSquared + mixed * mixed * 821297152 != 1
            ) {
                // On this branch the result is null, which getCardListener turns into a null
                // listener.
                return clearIsoDep(args)
            }
            // args[0] must be an AndroidDevice, or the cast throws ClassCastException.
            val device = args[0] as AndroidDevice
            return device.listener
        }

        /**
         * Only drops the reference; the IsoDep itself is not closed here.
         */
        private fun clearIsoDep(args: Array<Any?>): Any? {
            val device = args[0] as AndroidDevice
            device.isoDep = null
            return null
        }

        /**
         * Each call passes fresh noise values, with the fixed selector pair deciding the outcome
         * together with them.
         */
        fun getCardListener(device: AndroidDevice): CardListener? =
            guardedDispatch(
                arrayOf<Any?>(device),
                android.os.Process.myTid(),
                SystemClock.uptimeMillis().toInt(),
                Random().nextInt(),
                664305182,
                -664305181,
                android.os.Process.myUid()
            ) as CardListener?

        fun releaseIsoDep(device: AndroidDevice) {
            // The result is discarded; only the clearing side effect matters here.
            guardedDispatch(
                arrayOf<Any?>(device),
                Thread.currentThread().id.toInt(),
                Runtime.getRuntime().totalMemory().toInt(),
                android.os.Process.myTid(),
                -109225408,
                109225408,
                SystemClock.elapsedRealtime().toInt()
            )
        }

        // Rebuilds a string from the callback table: slice, per-char chaining, rotation,
        // optional reversal and a final shift.
        private fun decodeTag(encoded: String?, reverse: Boolean, params: IntArray): String {
            // params must hold at least four entries, start plus count must fit the table, and
            // encoded, when given, must have at least count bytes.
            val flags = encoded?.toByteArray(Charsets.ISO_8859_1)
            val cursor = DecodeCursor()
            val start = params[0]
            val count = params[1]
            val shift = params[2]
            val rotation = params[3]
            val table = callbackTable.map { `MelveliaDevice$enableReader$2`.unmaskChar(it) }.toCharArray()
            var chars = CharArray(count)
            System.arraycopy(table, start, chars, 0, count)
            if (flags != null) {
                val chained = CharArray(count)
                cursor.position = 0
                var previous = '\u0000'
                while (cursor.position < count) {
                    chained[cursor.position] = if (flags[cursor.position].toInt() == 1) {
                        SpinEMVTransactionData.chainFlaggedChar(chars[cursor.position], previous)
                    } else {
                        KernelUiActionOption.chainPlainChar(chars[cursor.position], previous)
                    }
                    previous = chained[cursor.position]
                    advanceCursor(cursor, cursor)
                }
                chars = chained
            }
            // Rotates left by rotation: with count 5 and "abcde", rotation 2 gives tail 3, moving
            // "ab" to the end and "cde" to the front, so "cdeab".
            if (rotation > 0) {
                val copy = CharArray(count)
                System.arraycopy(chars, 0, copy, 0, count)
                val tail = count - rotation
                System.arraycopy(copy, 0, chars, tail, rotation)
                System.arraycopy(copy, rotation, chars, 0, tail)
            }
            // Continuing the example, "cdeab" reversed becomes "baedc".
            if (reverse) {
                val reversed = CharArray(count)
                cursor.position = 0
                while (cursor.position < count) {
                    reversed[cursor.position] = chars[count - cursor.position - 1]
                    cursor.position++
                }
                chars = reversed
            }
            // Subtracts params[2] from each character code, so 'e' (101) with shift 3 becomes 'b'
            // (98); toChar wraps results below zero.
            if (shift > 0) {
                cursor.position = 0
                while (cursor.position < count) {
                    chars[cursor.position] = (chars[cursor.position].code - params[2]).toChar()
                    cursor.position++
                }
            }
            return String(chars)
        }

        // Maps each source value, read back to front and offset by mode, through the string table.
        private fun decodeString(ct: String?, key: String?, offsets: IntArray?, mode: Int): String {
            // The branch comes from the companion flags, not the arguments; each branch reads only
            // one of key, ct or offsets and ignores the other two.
            val effectiveMode = when {
                useByteMode -> 0
                useCharMode -> 1
                else -> 2
            }
            val keyBytes = key?.toByteArray(Charsets.ISO_8859_1)
            val ctChars = ct?.toCharArray()
            val loopVar = InternalReaderReadFailureAction()
            val decoded = stringTable.map { `TianyuDevice$1`.unmaskTableChar(it) }.toCharArray()
            val seed = KernelError.UnexpectedError.keyFromSeed(keySeed)
            return when (effectiveMode) {
                0 -> {
                    // Requires a non-null key; an empty key gives an empty result.
                    loopVar.failureCount = keyBytes!!.size
                    val result = CharArray(loopVar.failureCount)
                    loopVar.failureCode = 0
                    while (loopVar.failureCode < loopVar.failureCount) {
                        // Reads key bytes back to front: with bytes [10, 20] and mode 127,
                        // result[0] uses decoded[147] and result[1] uses decoded[137]. Bytes of
                        // 0x80 or above are negative when converted, and the index drops
                        // accordingly.
                        val cipherIndex = keyBytes[loopVar.failureCount - 1 - loopVar.failureCode].toInt() + mode
                        val rawCipher = decoded[cipherIndex].code

                        // The subtraction wraps modulo 65536 when converted to Char.
                        result[loopVar.failureCode] = (rawCipher - seed).toChar()
                        InternalReaderReadFailureAction.advance(loopVar, loopVar)
                    }
                    String(result)
                }

                1 -> {
                    loopVar.failureCount = ctChars!!.size
                    val result = CharArray(loopVar.failureCount)
                    loopVar.failureCode = 0
                    while (loopVar.failureCode < loopVar.failureCount) {
                        // Unlike the byte branch, mode is subtracted from each character code of
                        // ct.
                        val cipherIndex = ctChars[loopVar.failureCount - 1 - loopVar.failureCode].code - mode
                        val rawCipher = decoded[cipherIndex].code

                        result[loopVar.failureCode] = (rawCipher - seed).toChar()
                        InternalReaderReadFailureAction.advance(loopVar, loopVar)
                    }
                    String(result)
                }

                else -> {
                    val offsetList = offsets!!
                    loopVar.failureCount = offsetList.size
                    val result = CharArray(loopVar.failureCount)
                    loopVar.failureCode = 0
                    while (loopVar.failureCode < loopVar.failureCount) {
                        // Offsets are also read back to front with mode subtracted, and the
                        // counter is stepped directly instead of through advance.
                        val cipherIndex = offsetList[loopVar.failureCount - 1 - loopVar.failureCode] - mode
                        val rawCipher = decoded[cipherIndex].code

                        result[loopVar.failureCode] = (rawCipher - seed).toChar()
                        loopVar.failureCode++
                    }
                    String(result)
                }
            }
        }
    }
}
