/*
 * Reads a value-added-services record from a contactless card through a command and reply loop.
 * fetchVas sends each command through the device manager's transceive and passes every reply to
 * parseVasResponse, which picks the next command: SELECT, then the merchant request, then SELECT
 * again once tag 9F27 has arrived. The record goes into instance state. The fixed strings that the
 * commands and messages need are rebuilt at run time by two companion decoders, which read key
 * values that the companion's init block sets first.
 */
package io.weldaria.softpos.kernelsdk.vas

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import e.b.a.InternalReaderLoopExit
import e.b.a.InternalReadercancelReading1
import e.b.a.InternalReaderclearTransaction21

import io.weldaria.softpos.kernelsdk.Vas
import io.weldaria.softpos.kernelsdk.VasMerchant
import io.weldaria.softpos.kernelsdk.nfc.WeldariaDeviceManager
import io.weldaria.softpos.kernelsdk.nfc.devices.`DspreadDevice$posServiceListener$1`
import io.weldaria.softpos.kernelsdk.utils.CellSignal
import io.weldaria.softpos.kernelsdk.utils.KernelLogger
import io.weldaria.softpos.kernelsdk.utils.hexStringToByteArray
import io.weldaria.softpos.kernelsdk.utils.toHexString
import io.weldaria.spin.msg.SpinEMVMessageSignal
import com.payneteasy.tlv.BerTag
import com.payneteasy.tlv.BerTlv
import com.payneteasy.tlv.BerTlvBuilder
import com.payneteasy.tlv.BerTlvParser

import java.util.Random

/**
 * Each instance holds the state of one read, and fetchVas never resets vas or vasLoaded. A second
 * fetchVas on the same instance therefore sends one SELECT and, if the reply is non-empty, returns
 * the earlier record.
 */
class AppleVasProvider(private val merchant: VasMerchant) {

    /**
     * Set only in parseVasResponse, from the value of tag 9F27 paired with the merchant id; stays
     * null until then.
     */
    private var vas: Vas? = null
    /**
     * Once true, parseVasResponse returns null for any further reply, which ends the fetchVas
     * loop.
     */
    private var vasLoaded: Boolean = false

    init {
        // A null hash also fails, because null?.length is null and not 64. The failure is an
        // IllegalArgumentException whose message is decoded only when the check fails. The hash is
        // later counted as hex text, so 64 characters mean 32 bytes of request body.
        require(merchant.merchant_hash?.length == 64) {
            val output = arrayOfNulls<Any>(1)
            decryptString(
                (KeyEvent.getMaxKeyCode() shr 16) + 55,
                (103 - ExpandableListView.getPackedPositionGroup(0L)).toByte(),
                "",
                output
            )
            (output[0] as String).intern()
        }
    }


    /**
     * Returns null with no device manager, on an exception from transceive, or on an empty or null
     * reply. Otherwise it returns whatever vas holds when the loop ends, which is still null if
     * the card never sent tag 9F27.
     */
    fun fetchVas(transceiver: WeldariaDeviceManager?): Vas? {
        transceiver ?: return null

        var input: ByteArray? = null
        // Caps the exchange at five commands. A normal read uses three: SELECT, the merchant
        // request, then SELECT again after the record arrives. On the next pass parseVasResponse
        // returns null and the loop breaks.
        var retry = 5

        while (retry > 0) {
            // A null next command ends the loop. This happens after vas is loaded, or on a reply
            // that is not 90 00; in the second case vas keeps whatever it held.
            val nextAPDU = parseVasResponse(input) ?: break
            try {
                input = transceiver.transceive(nextAPDU)
            } catch (e: Throwable) {
                val output = arrayOfNulls<Any>(1)
                decodeString(
                    206 - ExpandableListView.getPackedPositionGroup(0L),
                    ExpandableListView.getPackedPositionGroup(0L) + 22,
                    "",
                    false,
                    PointF.length(0.0f, 0.0f).compareTo(0.0f) + 27,
                    output
                )
                // The decoded prefix is joined with the exception's text, and the read stops with
                // null instead of trying again.
                KernelLogger.logError(StringBuilder().append((output[0] as String).intern()).append(e).toString())
                return null
            }
            // An empty reply aborts with null even if an earlier reply already filled vas.
            if (input == null || input.isEmpty()) return null
            retry--
        }
        return vas
    }

    /**
     * Builds the next command to send from the last card response
     */
    private fun parseVasResponse(input: ByteArray?): ByteArray? {
        // No response yet: start with the SELECT command
        if (input == null) return buildSelectCommand()

        // VAS data was already read, nothing more to send
        if (vasLoaded) return null

        // Only a 90 00 status word is handled further
        if (!isSuccessResponse(input)) return null

        // Parse to find if the VAS data tag is present
        runCatching {
            // Parsing runs inside runCatching, so malformed TLV data yields null. That case, like
            // a missing tag, falls through to buildRequest.
            BerTlvParser().parse(input).find(BerTag(0x9F, 0x27))
        }.getOrNull()?.let { vasTlv ->
            vas = Vas(vasTlv.bytesValue.toHexString(), merchant.merchant_id)
            // Setting the flag before returning SELECT means the reply to that SELECT ends the
            // loop on the next pass.
            vasLoaded = true
            return buildSelectCommand()
        }

        // No VAS data yet, send the merchant request
        return buildRequest()
    }

    /**
     * Calls a member of the TLV builder in its first argument through a resolver that looks the
     * member up from a hidden table; the resolver is not in the tree.
     */
    private fun gl_4be632e8(a: Int, b: Int, args: Array<Any?>, c: Int, d: Int, e: Int, f: Int): Any? =
        throw UnsupportedOperationException("hidden decoder not in the tree")

    // Builds the request carrying the merchant hash and the merchant URL TLV
    private fun buildRequest(): ByteArray {
        // A missing URL becomes an empty string. The URL is converted with hexStringToByteArray,
        // so it must already be hex text.
        val merchantUrl = merchant.merchant_url ?: ""
        val urlTlv = arrayOfNulls<Any>(1)
        // Tag 9F29 wraps the URL bytes. The builder sits in a one-element array so that it can
        // travel through the generic argument list of gl_4be632e8.
        urlTlv[0] = BerTlvBuilder.from(BerTlv(BerTag(0x9F, 0x29), merchantUrl.hexStringToByteArray()))
        // These platform readings and the random seed are only arguments to gl_4be632e8; none of
        // them enters the request text directly.
        val cpuTime = Process.getElapsedCpuTime().toInt()
        val uptime = SystemClock.uptimeMillis().toInt()
        val seed = Random().nextInt(1897551718)
        val tlvBytes = gl_4be632e8(
            Process.getStartUptimeMillis().toInt(), cpuTime, urlTlv,
            812541840, uptime, -812541840, seed
        ) as ByteArray
        val tlvHex = tlvBytes.toHexString()

        val beforeHash = arrayOfNulls<Any>(1)
        decodeString(
            ImageFormat.getBitsPerPixel(0) + 164,
            8 - View.getDefaultSize(0, 0),
            "",
            false,
            17 - SystemClock.currentThreadTimeMillis().compareTo(-1L),
            beforeHash
        )
        val afterHash = arrayOfNulls<Any>(1)
        decodeString(
            Process.getElapsedCpuTime().compareTo(0L) + 161,
            Color.green(0) + 27,
            "",
            true,
            29 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L),
            afterHash
        )
        // The body is hex text made of a decoded prefix, the merchant hash, a decoded infix and
        // the URL TLV. Because it is hex, body.length / 2 is its size in bytes; for example, 200
        // characters give 100.
        val body = StringBuilder()
            .append((beforeHash[0] as String).intern())
            .append(merchant.merchant_hash)
            .append((afterHash[0] as String).intern())
            .append(tlvHex)
            .toString()
        // The length field counts only the body, not the head or tail added below.
        val lengthHex = formatLength(body.length / 2)

        val head = arrayOfNulls<Any>(1)
        decryptString(
            8 - PointF.length(0.0f, 0.0f).compareTo(0.0f),
            ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 57).toByte(),
            "",
            head
        )
        val tail = arrayOfNulls<Any>(1)
        decryptString(
            3 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L),
            (26 - Process.getElapsedCpuTime().compareTo(0L)).toByte(),
            "",
            tail
        )
        return StringBuilder()
            .append((head[0] as String).intern())
            .append(lengthHex)
            .append(body)
            .append((tail[0] as String).intern())
            .toString()
            .hexStringToByteArray()
    }

    /**
     * The decoders read alphabet, keyChar and transformKey, so these values must be in place
     * before any instance decodes a string.
     */
    companion object {
        private var keyChar: Char = '\u0000'
        private var alphabet: CharArray = charArrayOf()
        private var transformKey: Int = 0

        // Init block
        init {
            // Runs when the class loads, before any constructor. The decoder called from the
            // require message in the instance init block therefore already sees the key values.
            initStatics()
            val guard = ViewConfiguration.getDoubleTapTimeout()
            TextUtils.getOffsetBefore("", 0)
        }


        // Builds the SELECT command for the VAS application
        private fun buildSelectCommand(): ByteArray {
            val output = arrayOfNulls<Any>(1)
            decryptString(
                KeyEvent.getDeadChar(0, 0) + 20,
                (19 - PointF.length(0.0f, 0.0f).compareTo(0.0f)).toByte(),
                "",
                output
            )
            val aidHex = (output[0] as String).intern()
            val aidBytes = aidHex.hexStringToByteArray()
            // A SELECT by name: CLA 00, INS A4, P1 04, P2 00, then Lc holding the AID length, the
            // AID itself and Le 00. For a 7-byte AID the command is 13 bytes.
            val selectAPDU = byteArrayOf(
                0x00, 0xA4.toByte(), 0x04, 0x00, aidBytes.size.toByte(), *aidBytes, 0x00
            )
            return selectAPDU
        }

        // Formats the payload length as one byte, or as two bytes above 0xFF
        private fun formatLength(length: Int): String {
            var result = ""
            // Picks one of two decoded format strings. Lengths up to 255 are passed as a single
            // value. Larger lengths are split into two values; for example, 300 gives highByte
            // 0x01 and lowByte 0x2C.
            if (length > 0xFF) {
                val highByte = (length shr 8) and 0xFF
                val lowByte = length and 0xFF
                val output = arrayOfNulls<Any>(1)
                decryptString(
                    KeyEvent.keyCodeFromString("") + 10,
                    (TextUtils.indexOf("", "", 0, 0) + 33).toByte(),
                    "",
                    output
                )
                result = String.format((output[0] as String).intern(), highByte, lowByte)
            } else {
                val output = arrayOfNulls<Any>(1)
                decryptString(
                    4 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                    ((Process.myPid() shr 22) + 51).toByte(),
                    "",
                    output
                )
                result = String.format((output[0] as String).intern(), length)
            }
            return result
        }

        // Checks if response ends with the 90 00 status word
        private fun isSuccessResponse(input: ByteArray): Boolean {
            val result = when {
                // A reply shorter than two bytes has no status word and fails.
                input.size < 2 -> false
                else -> {
                    val swHigh = input[input.lastIndex]
                    val swLow = input[input.lastIndex - 1]
                    // swHigh holds the last byte and swLow the one before it. The check needs 0x90
                    // second to last and 0x00 last, so a reply ending 6A 82 fails.
                    val isGood = swLow == 0x90.toByte() && swHigh == 0x00.toByte()
                    isGood
                }
            }
            return result
        }

        // Decodes an obfuscated string constant with a digraph table cipher
        private fun decryptString(length: Int, keyCode: Byte, inputText: String?, output: Array<Any?>) {
            // buffer is forced non-null below, so a null inputText fails as soon as length is
            // positive.
            val buffer = inputText?.toCharArray()
            val exit = InternalReaderLoopExit()
            val cipher = alphabet
            val cipherSize = cipher.size
            // The table and the width value pass are both passed through CellSignal.mapChar first.
            // The cell at row r and column c sits at r * pass.code + c; with width 8, row 2 and
            // column 3 it is index 19.
            val cipherCopy = CharArray(cipherSize) { i ->
                CellSignal.mapChar(cipher[i])
            }

            val pass = CellSignal.mapChar(keyChar)
            var out = CharArray(length)

            var index = length
            // With an odd length, the last character belongs to no pair, so it is decoded on its
            // own by subtracting keyCode.
            if (length % 2 != 0) {
                index -= 1
                out[index] = (buffer!![index].code - keyCode).toChar()
            }

            if (index > 1) {
                exit.loopIndex = 0
                while (exit.loopIndex < index) {
                    exit.exitChar = buffer!![exit.loopIndex]
                    exit.exitFlag = buffer[exit.loopIndex + 1]

                    // Two equal characters are not looked up in the table; each is simply shifted
                    // back by keyCode.
                    if (exit.exitChar == exit.exitFlag) {
                        out[exit.loopIndex] = (exit.exitChar.code - keyCode).toChar()
                        out[exit.loopIndex + 1] = (exit.exitFlag.code - keyCode).toChar()
                    } else {
                        val computedIndex = CellSignal.pairCode(
                            exit, exit, pass,
                            exit, exit, pass,
                            exit, exit, pass,
                            exit, exit, pass,
                            exit
                        )
                        // When computedIndex equals exitEnd, the first output comes from the index
                        // that InternalReadercancelReading1.c returns. The second comes from row
                        // loopLimit, column exitEnd.
                        if (computedIndex == exit.exitEnd) {
                            val viaCancel = InternalReadercancelReading1.c(
                                exit, exit, pass.code, pass.code,
                                exit, exit, pass.code, pass.code,
                                exit, pass.code, exit
                            )
                            val srcIndex = exit.loopLimit * pass.code + exit.exitEnd
                            out[exit.loopIndex] = cipherCopy[viaCancel]
                            out[exit.loopIndex + 1] = cipherCopy[srcIndex]
                        } else if (exit.loopCount == exit.loopLimit) {
                            // Both columns step back by one with wraparound, because adding
                            // pass.code - 1 and taking the remainder turns column 0 into pass.code
                            // - 1.
                            exit.exitStart = (exit.exitStart + pass.code - 1) % pass.code
                            exit.exitEnd = (exit.exitEnd + pass.code - 1) % pass.code
                            out[exit.loopIndex] = cipherCopy[exit.loopCount * pass.code + exit.exitStart]
                            out[exit.loopIndex + 1] = cipherCopy[exit.loopLimit * pass.code + exit.exitEnd]
                        } else {
                            // In this case the columns cross over: the first output takes row
                            // loopCount with column exitEnd, and the second takes row loopLimit
                            // with column exitStart.
                            out[exit.loopIndex] = cipherCopy[exit.loopCount * pass.code + exit.exitEnd]
                            out[exit.loopIndex + 1] = cipherCopy[exit.loopLimit * pass.code + exit.exitStart]
                        }
                    }

                    exit.loopIndex += 2
                }
            }

            // Every character, from pairs and from the odd tail alike, is then XORed with one
            // fixed constant. The steps above therefore give an intermediate form, not the final
            // text.
            for (x in out.indices) {
                out[x] = (out[x].code xor 0x359a).toChar()
            }
            output[0] = String(out)
        }

        // Decodes an obfuscated string constant by shifting, mixing, rotating and optionally reversing it
        private fun decodeString(length: Int, shift: Int, input: String?, reverseFlag: Boolean, noiseFactor: Int, output: Array<Any?>) {
            val chars = input?.toCharArray()
            val transformCounter = InternalReaderclearTransaction21()
            // The output length is noiseFactor, not length. The length parameter is an offset
            // added to each input character before it is mixed with transformKey.
            var workingBuffer = CharArray(noiseFactor)

            transformCounter.clearStatus = 0

            while (transformCounter.clearStatus < noiseFactor) {
                // Reads the first noiseFactor characters of input, so input must hold at least
                // that many.
                transformCounter.clearFlag = chars!![transformCounter.clearStatus]
                workingBuffer[transformCounter.clearStatus] = transformCounter.clearFlag + length
                workingBuffer[transformCounter.clearStatus] = SpinEMVMessageSignal.mix(workingBuffer[transformCounter.clearStatus], transformKey)
                `DspreadDevice$posServiceListener$1`.advanceIndex(transformCounter, transformCounter)
            }

            // Rotates left by shift: with noiseFactor 5 and shift 2, ABCDE becomes CDEAB. shift
            // must not exceed noiseFactor, or the array copies go out of range.
            if (shift > 0) {
                transformCounter.clearCount = shift
                val tempArray = CharArray(noiseFactor)
                System.arraycopy(workingBuffer, 0, tempArray, 0, noiseFactor)
                System.arraycopy(tempArray, 0, workingBuffer, noiseFactor - transformCounter.clearCount, transformCounter.clearCount)
                System.arraycopy(tempArray, transformCounter.clearCount, workingBuffer, 0, noiseFactor - transformCounter.clearCount)
            }

            // Reversal runs after the rotation, so the example above would end as BAEDC.
            if (reverseFlag) {
                val reversedBuffer = CharArray(noiseFactor)
                transformCounter.clearStatus = 0

                while (transformCounter.clearStatus < noiseFactor) {
                    reversedBuffer[transformCounter.clearStatus] = workingBuffer[noiseFactor - transformCounter.clearStatus - 1]
                    `DspreadDevice$posServiceListener$1`.advanceIndex(transformCounter, transformCounter)
                }
                workingBuffer = reversedBuffer
            }

            output[0] = String(workingBuffer)
        }

        // initStatics
        private fun initStatics() {
            // Sets the values that both decoders read: the table and keyChar for decryptString,
            // and the mixing key for decodeString.
            alphabet = charArrayOf()
            keyChar = '\ue372'
            transformKey = -1797826106
        }



    }


}
