/*
 * Runs a value-added-services exchange with a contactless card and returns the Vas it records, or
 * null. parseVas loops up to three times: it asks parseResponse for the next command from the
 * previous card reply, sends it through the device manager, and feeds the reply back.
 * parseResponse sends a SELECT first. On a reply ending 90 00, it either records a Vas from tag
 * 9F27 and selects again, or builds a command from the merchant hash and a 9F29 TLV holding the
 * merchant URL. lastVas is shared object state, cleared when parseVas starts and returned when it
 * ends. Log text and command text are built at run time by unmaskString and lookupString from the
 * tables that initTables sets.
 */
package io.weldaria.softpos.kernelsdk

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import reader.decode.state.DecodeCursor
import e.b.a.InternalReaderReadFailureAction
import io.weldaria.softpos.kernelsdk.data.CardSwipeData
import io.weldaria.softpos.kernelsdk.nfc.WeldariaDeviceManager
import io.weldaria.softpos.kernelsdk.nfc.devices.`TianyuDevice$1`
import io.weldaria.softpos.kernelsdk.utils.CellInfoList
import io.weldaria.softpos.kernelsdk.utils.KernelError
import io.weldaria.softpos.kernelsdk.utils.KernelLogger
import io.weldaria.softpos.kernelsdk.utils.hexStringToByteArray
import io.weldaria.softpos.kernelsdk.utils.toHexString
import com.payneteasy.tlv.BerTag
import com.payneteasy.tlv.BerTlv
import com.payneteasy.tlv.BerTlvBuilder
import com.payneteasy.tlv.BerTlvParser
import java.util.Random

object VasParser {

    /**
     * Source characters for unmaskString, read at offset plus position.
     */
    private var tableA: CharArray = CharArray(0)
    /**
     * Mixed with every character in unmaskString.
     */
    private var keySeed: Long = 0L
    /**
     * Selects the chars branch of lookupString, which is only reached when useBytePath is false.
     */
    private var useCharPath: Boolean = false
    /**
     * Each entry goes through decodeChar before a lookup; null skips that pass.
     */
    private var tableB: CharArray? = null
    /**
     * Turned by shiftFor into the amount subtracted from each looked-up character.
     */
    private var keyTag: Int = 0
    /**
     * Checked first in lookupString, so while it is true the bytes argument must be non-null.
     */
    private var useBytePath: Boolean = false

    /**
     * Read carries the next command to send; Invalid has a null payload and makes parseVas return
     * null.
     */
    sealed class VasOutcome(var payload: ByteArray?) {
        class Read(payload: ByteArray) : VasOutcome(payload)
        class Invalid : VasOutcome(null)
    }

    /**
     * Written by parseResponse when a reply holds tag 9F27, and returned by parseVas after the
     * third exchange.
     */
    private var lastVas: Vas? = null

    /**
     * Runs once, on first use of the object, so the tables are set before any string is built.
     */
    init {
        initTables()
    }

    /**
     * Returns null on an Invalid outcome, an empty command, a null or empty card reply, or any
     * throwable. With a null deviceManager, the transceive step yields null, which ends in null.
     * On success, replies 1 and 2 shape commands 2 and 3, and reply 3 is never parsed.
     */
    @JvmStatic
    fun parseVas(deviceManager: WeldariaDeviceManager?, vasMerchant: VasMerchant): Vas? {
        // Logs merchant id, hash and URL between strings built at run time.
        KernelLogger.logInfo(
            unmaskString(
                (ViewConfiguration.getScrollBarSize() shr 8).toChar(),
                floatSign(AudioTrack.getMaxVolume()) + 21,
                ViewConfiguration.getScrollDefaultDelay() shr 16
            ).intern() + vasMerchant.merchant_id +
                lookupString(null, null, "", (ViewConfiguration.getPressedStateDuration() shr 16) + 127).intern() +
                vasMerchant.merchant_hash +
                unmaskString(
                    (5893 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar(),
                    16 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                    KeyEvent.getModifierMetaStateMask().toByte() + 23
                ).intern() + vasMerchant.merchant_url
        )
        // Clears any earlier result, so a run that never sees tag 9F27 returns null rather than a
        // Vas from a previous call.
        lastVas = null
        var attempt = 0
        // A null reply tells parseResponse to start with the SELECT command.
        var vasResponse: ByteArray? = null
        // Each card response is fed back into the next command, for up to three exchanges.
        while (true) {
            KernelLogger.logDebug(
                unmaskString(
                    (13945 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toChar(),
                    TextUtils.getCapsMode("", 0, 0) + 22,
                    38 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                ).intern()
            )
            // Counted before the exchange, so the check below sees 1, 2 and then 3.
            attempt++
            try {
                val outcome = parseResponse(vasResponse, vasMerchant)
                val response = outcome.payload
                // Since Read and Invalid are the only subclasses, this reduces to the outcome
                // being Invalid.
                if (outcome !is VasOutcome.Read && outcome is VasOutcome.Invalid) return null

                KernelLogger.logInfo(
                    unmaskString(
                        KeyEvent.getDeadChar(0, 0).toChar(),
                        22 - (ViewConfiguration.getPressedStateDuration() shr 16),
                        floatSign(ViewConfiguration.getScrollFriction()) + 59
                    ).intern() + response?.toHexString() +
                        lookupString(null, null, "", 126 - TextUtils.indexOf("", '0', 0, 0)).intern()
                )
                // A missing or empty command ends the exchange without contacting the card.
                if (response == null) return null

                if (response.isEmpty()) return null
                vasResponse = deviceManager?.transceive(response)

                // Throwing sends control to the catch below, which logs the error and returns
                // null.
                if (vasResponse == null || vasResponse.isEmpty()) {
                    throw Throwable(
                        lookupString(null, null, "", ((Process.getThreadPriority(0) + 20) shr 6) + 127).intern()
                    )
                }
                KernelLogger.logInfo(
                    unmaskString(
                        (MotionEvent.axisFromString("") + 61124).toChar(),
                        20 - Gravity.getAbsoluteGravity(0, 0),
                        82 - View.MeasureSpec.getSize(0)
                    ).intern() + vasResponse.toHexString() +
                        lookupString(null, null, "", (ViewConfiguration.getKeyRepeatDelay() shr 16) + 127).intern()
                )

                // After replies 1 and 2 the loop goes round again; after reply 3 it returns
                // lastVas.
                if (attempt < 3) continue
                return lastVas
            } catch (t: Throwable) {
                // Catches failures from parseResponse, the command builder, hex conversion and
                // transceive alike.
                KernelLogger.logInfo(
                    lookupString(null, null, "", 127 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).intern() + t
                )
                return null
            }
        }
    }

    /**
     * Nothing else writes these fields. Because useBytePath stays true, lookupString always takes
     * its bytes branch.
     */
    private fun initTables() {
        tableA = charArrayOf()
        keySeed = 4223027137803173222L
        tableB = charArrayOf()
        keyTag = 179549583
        useCharPath = true
        useBytePath = true
    }

    /**
     * Null reply: the SELECT. Reply ending 90 00 with tag 9F27: the Vas is recorded and another
     * SELECT is returned. Reply ending 90 00 without 9F27: a merchant command. Anything else:
     * Invalid.
     */
    private fun parseResponse(response: ByteArray?, vasMerchant: VasMerchant): VasOutcome {
        if (response == null) {
            // Only the sign of the CPU time is used, to form the key character.
            val elapsedCpuTime = Process.getElapsedCpuTime()
            // SELECT command for the VAS application
            return VasOutcome.Read(
                unmaskString(
                    (longSign(elapsedCpuTime) - 1).toChar(),
                    21 - floatSign(ViewConfiguration.getScrollFriction()),
                    Drawable.resolveOpacity(0, 0) + 102
                ).intern().hexStringToByteArray()
                    .let { parsedBody ->
                        ByteArray(parsedBody.size + 6).apply {
                            // The array is the body size plus 6: five header bytes, then the body,
                            // then Le. For example, a 10-byte body gives 16 bytes with Le at index
                            // 15.
                            this[0] = 0x00 // CLA
                            this[1] = 0xA4.toByte() // INS: SELECT
                            this[2] = 0x04 // P1: select by name
                            this[3] = 0x00 // P2
                            this[4] = 0x0A // Lc
                            parsedBody.copyInto(this, 5)
                            this[parsedBody.size + 5] = 0x00 // Le
                        }
                    }
            )
        }
        // Only responses ending with status word 90 00 are handled
        if (response.size > 2 && response[response.lastIndex - 1] == 0x90.toByte() && response[response.lastIndex] == 0x00.toByte()) {
            // The whole reply, status word included, goes to the TLV parser; find gives the first
            // 9F27 or null.
            val tlv = BerTlvParser().parse(response).find(BerTag(0x9F, 0x27))
            if (tlv != null) {
                val parsedBody = tlv.bytesValue
                // The Vas keeps the tag value as hex together with the merchant id, and parseVas
                // returns it later.
                lastVas = Vas(parsedBody.toHexString(), vasMerchant.merchant_id)
                return VasOutcome.Read(
                    unmaskString(
                        Color.argb(0, 0, 0, 0).toChar(),
                        20 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                        TextUtils.indexOf("", '0') + 103
                    ).intern().hexStringToByteArray()
                        .let { parsedBody ->
                            ByteArray(parsedBody.size + 6).apply {
                                this[0] = 0x00 // CLA
                                this[1] = 0xA4.toByte() // INS: SELECT
                                this[2] = 0x04 // P1: select by name
                                this[3] = 0x00 // P2
                                this[4] = 0x0A // Lc
                                parsedBody.copyInto(this, 5)
                                this[parsedBody.size + 5] = 0x00 // Le
                            }
                        }
                )
            }

            // Without tag 9F27, the merchant URL, parsed as hex, becomes the value of a 9F29 TLV.
            val wellKnownTags = arrayOfNulls<Any>(1)
            val tag = BerTag(0x9F, 0x29)
            val urlBytes = vasMerchant.merchant_url.hexStringToByteArray()
            wellKnownTags[0] = BerTlvBuilder.from(BerTlv(tag, urlBytes))
            // These timing values and the random number go with the TLV and the constants to the
            // builder call. An exception there, or a result that is not a ByteArray, reaches
            // parseVas's catch and gives null.
            val elapsedCpuTime = Process.getElapsedCpuTime().toInt()
            val uptime = SystemClock.uptimeMillis().toInt()
            val nextInt = Random().nextInt(1897551718)
            val command71 = gl_4be632e8(
                Process.getStartUptimeMillis().toInt(), elapsedCpuTime,
                wellKnownTags, 812541840, uptime, -812541840, nextInt
            ) as ByteArray
            // The built TLV is spliced into the command as hex text.
            val tlvHex = command71.toHexString()

            // The command text is a built prefix, then the merchant hash, a built middle piece,
            // the TLV hex and a built suffix.
            val commandHex = unmaskString(
                (KeyEvent.keyCodeFromString("") + 53406).toChar(),
                49 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                floatSign(ViewConfiguration.getScrollFriction()) + 121
            ).intern() + vasMerchant.merchant_hash +
                lookupString(null, null, "", TextUtils.getOffsetBefore("", 0) + 127).intern() +
                tlvHex +
                lookupString(null, null, "", 127 - floatSign(TypedValue.complexToFraction(0, 0.0f, 0.0f))).intern()
            val uptimeMillis = SystemClock.uptimeMillis()
            // Every occurrence of this separator is removed before the text is turned into bytes.
            val separator = unmaskString(
                (1 - longSign(uptimeMillis)).toChar(),
                -TextUtils.lastIndexOf("", '0'),
                (ViewConfiguration.getWindowTouchSlop() shr 8) + 171
            ).intern()
            return VasOutcome.Read(commandHex.replace(separator, "").hexStringToByteArray())
        }
        // Reached when the reply is two bytes or shorter, or does not end in 90 00.
        return VasOutcome.Invalid()
    }

    /**
     * Calls a member of the TLV builder in its first argument through a resolver that looks the
     * member up from a hidden table; the resolver is not in the tree.
     */
    private fun gl_4be632e8(a: Int, b: Int, args: Array<Any?>, c: Int, d: Int, e: Int, f: Int): Any? =
        throw UnsupportedOperationException("hidden decoder not in the tree")

    // Decodes a string of the given length from tableA, starting at offset.
    private fun unmaskString(key: Char, length: Int, offset: Int): String {
        // The first loop mixes each tableA character with its position, keySeed and the key into a
        // Long. The second loop narrows each Long to a Char. A length of 0 gives an empty string.
        val cursor = DecodeCursor()
        val values = LongArray(length)
        cursor.index = 0
        while (cursor.index < length) {
            val index = cursor.index
            values[index] = CellInfoList.Companion.mixChar(CardSwipeData.charCode(tableA[offset + index]), index, keySeed, key)
            `KernelCrashReporting$createSentry8$1`.advance(cursor, cursor)
        }
        val chars = CharArray(length)
        cursor.index = 0
        while (cursor.index < length) {
            chars[cursor.index] = values[cursor.index].toInt().toChar()
            `KernelCrashReporting$createSentry8$1`.advance(cursor, cursor)
        }
        return String(chars)
    }

    // Decodes a string by looking up the given codes, read back to front, in tableB.
    private fun lookupString(chars: String?, codes: IntArray?, bytes: String?, shift: Int): String {
        val byteCodes = bytes?.toByteArray(charset(""))
        val charCodes = chars?.toCharArray()
        val state = InternalReaderReadFailureAction()
        // The decodeChar pass writes into a fresh array, so tableB itself is left unchanged.
        var table = tableB
        if (table != null) {
            val length = table.size
            val decoded = CharArray(length)
            for (i in 0 until length) {
                decoded[i] = `TianyuDevice$1`.decodeChar(table[i])
            }
            table = decoded
        }
        val offset = KernelError.UnexpectedError.shiftFor(keyTag)
        // The codes are read back to front, so result[0] uses the last byte. Each byte is shifted
        // up; for example, a byte 5 with shift 127 reads table[132], minus offset.
        if (useBytePath) {
            state.length = byteCodes!!.size
            val result = CharArray(state.length)
            state.index = 0
            while (state.index < state.length) {
                result[state.index] = (table!![byteCodes[state.length - 1 - state.index] + shift].code - offset).toChar()
                InternalReaderReadFailureAction.advance(state, state)
            }
            return String(result)
        }
        if (useCharPath) {
            // Same as the bytes branch, but each character code is shifted down.
            state.length = charCodes!!.size
            val result = CharArray(state.length)
            state.index = 0
            while (state.index < state.length) {
                result[state.index] = (table!![charCodes[state.length - 1 - state.index].code - shift].code - offset).toChar()
                InternalReaderReadFailureAction.advance(state, state)
            }
            return String(result)
        }
        // Int codes shifted down; the index advances by one directly.
        state.length = codes!!.size
        val result = CharArray(state.length)
        state.index = 0
        while (state.index < state.length) {
            result[state.index] = (table!![codes[state.length - 1 - state.index] - shift].code - offset).toChar()
            state.index++
        }
        return String(result)
    }

    /**
     * NaN and negatives give -1, and -0.0f gives 0. For example, a friction of 0.015f gives 1.
     */
    private fun floatSign(value: Float): Int = if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1

    /**
     * Gives -1, 0 or 1 by sign; for example, a positive uptime gives 1.
     */
    private fun longSign(value: Long): Int = if (value < 0L) -1 else if (value == 0L) 0 else 1
}
