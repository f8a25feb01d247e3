/*
 * Holds the inputs of one card read as internal read-only properties and renders them as text in
 * toString. toString appends fixed text pieces, each produced at run time by decryptString or
 * decryptBlocks, between the field values, and passes the profile id through a static method
 * invoked by reflection. Both decoders and decodeName live in the private companion and read its
 * constant fields. Each helper they call is looked up in MethodResolver by a numeric id, resolved
 * from extra arguments on a miss, and invoked with a null receiver. The class keeps no mutable
 * state, so every toString call repeats all decoding.
 */
package io.weldaria.softpos.library

import android.app.Activity
import android.graphics.Color
import android.graphics.PointF
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import io.weldaria.softpos.kernelsdk.VasMerchant
import io.weldaria.softpos.reader.obf.resolver.MethodResolver
import io.weldaria.softpos.reader.obf.cipher.CardEnvelope
import io.weldaria.softpos.reader.obf.cipher.CheckDeviceResult
import java.lang.reflect.Method

/**
 * Parameters for reading a card.
 */
class ReadCardParams(
    internal val profileId: String,
    internal val type: TransactionType,
    internal val amount: Long,
    internal val otherAmount: Long,
    internal val currencyNumericCode: Int?,
    internal val currencyDefaultFractionDigits: Int,
    internal val scheme: PaymentCardScheme?,
    internal val activity: Activity,
    internal val pinPosition: Int,
    internal val readerJobCallBack: ReaderJobCallBack,
    internal val transactionUiActionHandler: TransactionUiActionHandler? = null,
    internal val pinDisplayId: Int? = null,
    internal val vasMerchant: VasMerchant? = null
) {

    /**
     * Every text piece is decoded again on each call and then interned, so repeated calls return
     * equal strings but pay the full decoding cost each time; the order of the appends sets the
     * order of the fields in the result.
     */
    override fun toString(): String {
        val builder = StringBuilder()
        // The shift and seed come from platform calls evaluated when toString runs, so
        // decryptString receives whatever those calls return on the running device.
        val prefixShift = ViewConfiguration.getScrollBarSize() shr 8
        val prefixSeed = (MotionEvent.axisFromString("") + 27894).toChar()
        val prefix = arrayOfNulls<Any>(1)
        // decryptString puts its result in prefix[0]; the one-element array serves as an out
        // parameter, and the cast to String throws if nothing was stored there.
        decryptString("", prefixShift, "\u0000\u0000\u0000\u0000", "", prefixSeed, prefix)
        builder.append((prefix[0] as String).intern())

        val formattedProfileId = try {
            // The lookup by id comes first, and the long resolve call runs only on a miss; its
            // parameter-type array must match the eight arguments passed to invoke below, in order
            // and type, and the null receiver requires a static method.
            var method = MethodResolver.getCached(-924995704)
            if (method == null) {
                method = MethodResolver.resolve(
                    TextUtils.indexOf("", "", 0).toChar(), MotionEvent.axisFromString("") + 13906,
                    47 - Color.argb(0, 0, 0, 0), -240423351, false, "",
                    arrayOf<Class<*>>(
                        String::class.java, Int::class.java, Int::class.java, Int::class.java,
                        String::class.java, String::class.java, Int::class.java, Any::class.java
                    )
                )
            }
            (method as Method).invoke(null, profileId, 0, 0, 0, null, null, 31, null) as String
        } catch (e: Throwable) {
            // Method.invoke wraps anything the target throws in an InvocationTargetException;
            // rethrowing its cause surfaces the original exception, and any other throwable, such
            // as a failed lookup, is rethrown unchanged.
            throw e.cause ?: e
        }
        // The profile id never appears raw; it appears only in the form that the reflective call
        // returns.
        builder.append(formattedProfileId)

        val typeLabel = arrayOfNulls<Any>(1)
        // decryptBlocks takes packed ints, the number of chars to keep and the out array; here the
        // data is empty and the length is a small constant plus a platform value shifted right by
        // 16.
        decryptBlocks(intArrayOf(), (ViewConfiguration.getEdgeSlop() shr 16) + 8, typeLabel)
        builder.append((typeLabel[0] as String).intern()).append(type)

        val amountLabel = arrayOfNulls<Any>(1)
        decryptBlocks(intArrayOf(), (ViewConfiguration.getFadingEdgeLength() shr 16) + 9, amountLabel)
        builder.append((amountLabel[0] as String).intern()).append(amount)

        val otherAmountLabel = arrayOfNulls<Any>(1)
        decryptBlocks(intArrayOf(), 14 - (Process.myPid() shr 22), otherAmountLabel)
        builder.append((otherAmountLabel[0] as String).intern()).append(otherAmount)

        val currencyLabel = arrayOfNulls<Any>(1)
        decryptBlocks(intArrayOf(), View.getDefaultSize(0, 0) + 22, currencyLabel)
        // currencyNumericCode is nullable, as are scheme and pinDisplayId further down, and append
        // writes the text null for each of them when it is absent.
        builder.append((currencyLabel[0] as String).intern()).append(currencyNumericCode)

        val fractionLabel = arrayOfNulls<Any>(1)
        decryptBlocks(intArrayOf(), (KeyEvent.getMaxKeyCode() shr 16) + 32, fractionLabel)
        builder.append((fractionLabel[0] as String).intern()).append(currencyDefaultFractionDigits)

        val schemeLabel = arrayOfNulls<Any>(1)
        decryptBlocks(intArrayOf(), 9 - TextUtils.indexOf("", "", 0, 0), schemeLabel)
        builder.append((schemeLabel[0] as String).intern()).append(scheme)

        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        // The zoom-controls timeout contributes only its sign (-1, 0 or 1); with a positive
        // timeout the shift is 1825789447, and decryptString later keeps only its low 16 bits.
        val activityShift = (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 1825789446
        val activitySeed = (-16777216 - Color.rgb(0, 0, 0)).toChar()
        val activityLabel = arrayOfNulls<Any>(1)
        decryptString("", activityShift, "\u0000\u0000\u0000\u0000", "", activitySeed, activityLabel)
        // The activity appears through its own toString, so this part of the text depends on the
        // Activity subclass in use.
        builder.append((activityLabel[0] as String).intern()).append(activity)

        val pinPositionShift = (Process.getThreadPriority(0) + 20) shr 6
        val pinPositionSeed = (26671 - TextUtils.getOffsetAfter("", 0)).toChar()
        val pinPositionLabel = arrayOfNulls<Any>(1)
        decryptString("", pinPositionShift, "\u0000\u0000\u0000\u0000", "", pinPositionSeed, pinPositionLabel)
        builder.append((pinPositionLabel[0] as String).intern()).append(pinPosition)

        val pinDisplayLabel = arrayOfNulls<Any>(1)
        decryptBlocks(intArrayOf(), (ViewConfiguration.getLongPressTimeout() shr 16) + 15, pinDisplayLabel)
        builder.append((pinDisplayLabel[0] as String).intern()).append(pinDisplayId)

        val complexToFloat = TypedValue.complexToFloat(0)
        // complexToFloat(0) is compared with zero only to get a sign, so this shift is -1, 0 or 1.
        val merchantShift = if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1
        val merchantSeed = (TextUtils.getCapsMode("", 0, 0) + 60941).toChar()
        val merchantLabel = arrayOfNulls<Any>(1)
        decryptString("", merchantShift, "\u0000\u0000\u0000\u0000", "", merchantSeed, merchantLabel)
        builder.append((merchantLabel[0] as String).intern())

        // Whenever the safe call yields null, at least whenever vasMerchant is null, a fallback
        // string from decryptString takes the place of the merchant id.
        val merchantId = vasMerchant?.merchant_id ?: run {
            val emptyShift = -1 - TextUtils.lastIndexOf("", '0', 0)
            val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
            val emptySeed = (8323 - (if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1)).toChar()
            val emptyLabel = arrayOfNulls<Any>(1)
            decryptString("", emptyShift, "\u0000\u0000\u0000\u0000", "", emptySeed, emptyLabel)
            (emptyLabel[0] as String).intern()
        }
        // The closing parenthesis is the only literal text in the result; every other char is
        // either decoded or comes from a field value.
        builder.append(merchantId).append(')')
        return builder.toString()
    }

    private companion object {
        /**
         * streamKey, streamMask and streamChar are each xored inside decryptString with the same
         * 64-bit constant and serve only to build the per-char output mask there.
         */
        private val streamKey = 1758322346357768830L
        private val streamMask = -1488371074
        private val streamChar = '\u2cf6'
        /**
         * blockKeys supplies the raw round keys for decryptBlocks, which maps each entry through a
         * reflective one-int method before use, and nameBytes holds the deltas that decodeName
         * adds between output bytes.
         */
        private val blockKeys = intArrayOf()
        private val nameBytes = byteArrayOf()

        // Decodes an obfuscated string made of two-char blocks into out[0].
        private fun decryptBlocks(data: IntArray, length: Int, out: Array<Any?>) {
            // state holds the block position (index) and the two 32-bit halves (left, right) and
            // is passed to the reflective helpers inside the loop.
            val state = CheckDeviceResult()
            val block = CharArray(4)
            // Each int in data packs two 16-bit chars, so the output holds twice as many chars as
            // data holds ints.
            val output = CharArray(data.size * 2)

            var keys = blockKeys
            val firstPass = IntArray(keys.size)
            for (index in keys.indices) {
                val decoded = try {
                    var method = MethodResolver.getCached(562106016)
                    if (method == null) {
                        val seed = ((Process.getThreadPriority(0) + 20) shr 6).toChar()
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val offset = 2826 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)
                        val size = 44 - TextUtils.indexOf("", "")
                        val zero: Byte = 0
                        method = MethodResolver.resolve(
                            seed, offset, size, 418893665, false, decodeName(56, zero, zero.toInt()),
                            arrayOf<Class<*>>(Int::class.java)
                        )
                    }
                    (method as Method).invoke(null, keys[index]) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                firstPass[index] = decoded
            }
            keys = firstPass

            val length1 = keys.size
            val roundKeys = IntArray(length1)
            // The round keys in use come from mapping blockKeys through the method with cache id
            // 562106016 and copying the results into roundKeys; the rounds read entries 0 to 17,
            // so at least 18 keys are needed.
            var sourceKeys = blockKeys
            val secondPass = IntArray(sourceKeys.size)
            for (index in sourceKeys.indices) {
                val decoded = try {
                    var method = MethodResolver.getCached(562106016)
                    if (method == null) {
                        val uptimeMillis = SystemClock.uptimeMillis()
                        val seed = ((if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) - 1).toChar()
                        val offset = TextUtils.getOffsetBefore("", 0) + 2825
                        val size = (Process.myPid() shr 22) + 44
                        val zero: Byte = 0
                        method = MethodResolver.resolve(
                            seed, offset, size, 418893665, false, decodeName(56, zero, zero.toInt()),
                            arrayOf<Class<*>>(Int::class.java)
                        )
                    }
                    (method as Method).invoke(null, sourceKeys[index]) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                secondPass[index] = decoded
            }
            sourceKeys = secondPass
            System.arraycopy(sourceKeys, 0, roundKeys, 0, length1)

            state.index = 0
            // A block is two consecutive ints, which is four chars or 64 bits, and
            // data[state.index + 1] is read for every block, so data needs an even number of ints.
            while (state.index < data.size) {
                // Splitting each int into its high and low chars and joining them again at the
                // next step gives back the same int, so left and right start as data[index] and
                // data[index + 1].
                block[0] = (data[state.index] shr 16).toChar()
                block[1] = data[state.index].toChar()
                block[2] = (data[state.index + 1] shr 16).toChar()
                block[3] = data[state.index + 1].toChar()
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                // swapKeyOrder runs on roundKeys once before the 16 rounds and once after them, so
                // these two calls bracket every block.
                CheckDeviceResult.swapKeyOrder(roundKeys)
                // Each round xors left with one round key, passes the result through
                // CheckDeviceResult.substitute and a reflective helper, then moves right into left
                // and the helper's result into right, so over 16 rounds each half goes through the
                // keyed step eight times.
                for (round in 0 until 16) {
                    state.left = state.left xor roundKeys[round]
                    val substituted = CheckDeviceResult.substitute(state.left)
                    val next = try {
                        var method = MethodResolver.getCached(-1493086535)
                        if (method == null) {
                            val complexToFloat = TypedValue.complexToFloat(0)
                            val seed = (14583 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)).toChar()
                            val offset = 10475 - TextUtils.indexOf("", "", 0, 0)
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            method = MethodResolver.resolve(
                                seed, offset,
                                41 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1),
                                -1636331656, false, "",
                                arrayOf<Class<*>>(Any::class.java, Int::class.java, Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, state, substituted, state, state) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = next
                }
                // After the last round the halves are swapped back and xored with roundKeys[16]
                // and roundKeys[17], two keys that no round uses.
                val swap = state.left
                state.left = state.right
                state.right = swap
                state.right = state.right xor roundKeys[16]
                state.left = state.left xor roundKeys[17]
                // The halves are split back into four chars, high char first, in the same layout
                // in which they were read.
                block[0] = (state.left ushr 16).toChar()
                block[1] = state.left.toChar()
                block[2] = (state.right ushr 16).toChar()
                block[3] = state.right.toChar()
                CheckDeviceResult.swapKeyOrder(roundKeys)
                // Output positions start at state.index * 2, so for blocks to tile the output the
                // index must step by 2 per block: index 0 fills chars 0 to 3 and index 2 fills
                // chars 4 to 7.
                output[state.index * 2] = block[0]
                output[state.index * 2 + 1] = block[1]
                output[state.index * 2 + 2] = block[2]
                output[state.index * 2 + 3] = block[3]
                // Nothing else in this loop changes state.index, so this call, which receives
                // state, has to advance it or the loop never ends.
                try {
                    var method = MethodResolver.getCached(-221722812)
                    if (method == null) {
                        val pointLength = PointF.length(0.0f, 0.0f)
                        val seed = (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1).toChar()
                        val offset = 3260 - TextUtils.getTrimmedLength("")
                        val size = 48 - (ViewConfiguration.getWindowTouchSlop() shr 8)
                        val zero: Byte = 0
                        method = MethodResolver.resolve(
                            seed, offset, size, -876738939, false, decodeName(zero.toShort(), zero, zero.toInt()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first length chars are kept, which trims a last block that is longer than
            // needed; with 3 blocks (12 chars) and a length of 9, the last 3 chars are dropped.
            out[0] = String(output, 0, length)
        }

        // Decodes an obfuscated string from a key, a table and the encoded chars into out[0].
        private fun decryptString(key: String, shift: Int, table: String, data: String, seed: Char, out: Array<Any?>) {
            val dataChars = data.toCharArray()
            val tableChars = table.toCharArray()
            val keyChars = key.toCharArray()
            // envelope holds the current position (index) and a current char and goes to each
            // reflective helper, while keyCopy and tableCopy are working arrays that change in
            // place as decoding proceeds.
            val envelope = CardEnvelope()
            val keyLength = keyChars.size
            val keyCopy = CharArray(keyLength)
            val tableLength = tableChars.size
            val tableCopy = CharArray(tableLength)
            System.arraycopy(keyChars, 0, keyCopy, 0, keyLength)
            System.arraycopy(tableChars, 0, tableCopy, 0, tableLength)
            // Only the first key char is mixed with seed, and only table position 2 is offset by
            // shift, so the table needs at least three chars.
            keyCopy[0] = (keyCopy[0].code xor seed.code).toChar()
            // shift.toChar() keeps just the low 16 bits of shift, and the outer toChar cuts the
            // sum to 16 bits again, so two shifts that differ by a multiple of 65536 produce the
            // same table.
            tableCopy[2] = (tableCopy[2].code + shift.toChar().code).toChar()
            val dataLength = dataChars.size
            val output = CharArray(dataLength)
            envelope.index = 0
            while (envelope.index < dataLength) {
                // For each data char, two helpers that take only envelope return the indexes first
                // and second; first indexes tableCopy and second indexes keyCopy and tableCopy, so
                // both must stay within those arrays.
                val first = try {
                    var method = MethodResolver.getCached(637248363)
                    if (method == null) {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val methodSeed = (58698 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)).toChar()
                        val offset = 4045 - TextUtils.getOffsetAfter("", 0)
                        val size = 48 - (ViewConfiguration.getScrollBarSize() shr 8)
                        val zero: Byte = 0
                        method = MethodResolver.resolve(
                            methodSeed, offset, size, 479027882, false, decodeName(47, zero, zero.toInt()),
                            arrayOf<Class<*>>(Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, envelope) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val second = try {
                    var method = MethodResolver.getCached(1858476014)
                    if (method == null) {
                        val methodSeed = ((ViewConfiguration.getFadingEdgeLength() shr 16) + 41081).toChar()
                        val offset = 854 - TextUtils.indexOf("", '0', 0, 0)
                        val size = 44 - View.MeasureSpec.getMode(0)
                        val zero: Byte = 0
                        method = MethodResolver.resolve(
                            methodSeed, offset, size, 1471206959, false, decodeName(52, zero, zero.toInt()),
                            arrayOf<Class<*>>(Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, envelope) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Key chars are used in rotation through index % 4, so position 5 reads
                // keyCopy[1].
                val product = keyCopy[envelope.index % 4].code * 32718
                val tableChar = tableCopy[first]
                // The call's return value is discarded; of its arguments, only envelope is read
                // again later in this loop.
                try {
                    var method = MethodResolver.getCached(-2008213293)
                    if (method == null) {
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        method = MethodResolver.resolve(
                            (4487 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)).toChar(),
                            TextUtils.indexOf("", '0', 0) + 11631, Color.argb(0, 0, 0, 0) + 50, -1321477870,
                            false, "", arrayOf<Class<*>>(Any::class.java, Int::class.java, Int::class.java)
                        )
                    }
                    (method as Method).invoke(null, envelope, product, tableChar.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val secondProduct = keyCopy[second].code * 32718
                val secondTableChar = tableCopy[first]
                val replaced = try {
                    var method = MethodResolver.getCached(-1878306956)
                    if (method == null) {
                        val methodSeed = (-1 - TextUtils.indexOf("", '0')).toChar()
                        val offset = 3353 - TextUtils.getTrimmedLength("")
                        val size = 46 - View.getDefaultSize(0, 0)
                        val zero: Byte = 0
                        method = MethodResolver.resolve(
                            methodSeed, offset, size, -1451389259, false, decodeName(54, zero, zero.toInt()),
                            arrayOf<Class<*>>(Int::class.java, Int::class.java)
                        )
                    }
                    (method as Method).invoke(null, secondProduct, secondTableChar.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // tableCopy[second] and keyCopy[second] are rewritten for every char, so the
                // working arrays change as decoding proceeds and the chars must be handled front
                // to back.
                tableCopy[second] = replaced
                keyCopy[second] = envelope.currentChar
                val position = envelope.index
                val dataChar = dataChars[envelope.index]
                // The output char is the updated key char xored with the data char and with a mask
                // built from the three stream constants; the mask is the same for every char, and
                // only its low 16 bits survive the final toChar.
                output[position] = ((keyCopy[second].code xor dataChar.code).toLong()
                        xor (streamKey xor 0x1866d0dba749427eL)
                        xor (streamMask.toLong() xor 0x1866d0dba749427eL).toInt().toLong()
                        xor (streamChar.code.toLong() xor 0x1866d0dba749427eL).toInt().toChar().code.toLong())
                    .toInt().toChar()
                // envelope.index advances here by one per char, and because output was sized to
                // data, the result always has data.size chars.
                envelope.index++
            }
            out[0] = String(output)
        }

        // Builds a method name from the name bytes table.
        private fun decodeName(seed: Short, count: Byte, offset: Int): String {
            // The first output byte is seed + 65, and each later byte adds the next nameBytes
            // entry to the previous value, so a count of 2 gives a five-byte name built from four
            // deltas.
            var value = seed + 65
            val source = nameBytes
            // Reading starts at nameBytes[4 - offset * 4], so offset 1 starts at entry 0 and
            // offset 0 starts at entry 4, and nameBytes must hold count * 2 entries from that
            // point on.
            var position = 4 - offset * 4
            val last = count * 2
            val result = ByteArray(last + 1)
            var index = 0
            while (true) {
                result[index] = value.toByte()
                val next = index + 1
                // With a count of 0 the single seed byte is returned before nameBytes is read, so
                // an empty table is never accessed.
                if (index == last) {
                    // Each value keeps only its low 8 bits through toByte, and ISO-8859-1 maps
                    // every byte to exactly one char in the range 0 to 255.
                    return String(result, Charsets.ISO_8859_1)
                }
                val delta = source[position]
                position++
                value += delta
                index = next
            }
        }
    }
}
