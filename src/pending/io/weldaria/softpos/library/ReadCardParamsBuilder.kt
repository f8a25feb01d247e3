package io.weldaria.softpos.library

import android.app.Activity
import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import protection.strings.cipher.runtime.reflection.MethodResolver
import protection.strings.cipher.BlockCipherState
import protection.strings.cipher.StringCipherState

import java.lang.reflect.Method

/**
 * Builds read-card parameters; the companion holds shared state for the string helpers below, and
 * the instance fields hold the builder's values.
 */
class ReadCardParamsBuilder {

    companion object {
        private var stringKeyBytes: ByteArray? = null
        private const val stringKey = 0
        private var lookupTable: ByteArray? = null
        private var keyOffset: Int = 0
        private var callCounterA: Int = 0
        private var callCounterB: Int = 0
        private var cachedValue: Int = 0
        private var savedIndex: Int = 0
        private var cipherKeyLong: Long = 0L
        private var cacheSlots: IntArray? = null

        /**
         * initialize() and loadStringBytes() run before the counters, cachedValue, savedIndex,
         * cipherKeyLong and cacheSlots are assigned, so any value they give those fields is
         * replaced here. The helpers below read stringKeyBytes with !!, so a method lookup throws
         * NullPointerException while it is still null.
         */
        init {
            keyOffset = 0
            initialize()
            callCounterA = 0
            callCounterB = 1
            loadStringBytes()
            cachedValue = 0
            savedIndex = 1
            cipherKeyLong = 711753552843092228L
            // decryptBlocks reads expanded[0] to expanded[15] in its rounds and then expanded[16]
            // and expanded[17], so this array needs at least 18 words.
            cacheSlots = intArrayOf(-362576738, -1090989759, -465707582, 648236170, -1651709926, -323140452,
                -719109183, -1905763011, -1299505465, 1076276937, 1338048020, -315809990, 1850913191,
                -1856789257, -1891042834, -1415905001, -1280652653, -18151124)
        }

        // Decrypts [s] character by character through reflectively resolved helpers and
        // stores the plain text, without its four leading key characters, in results[0].
        private fun decryptChars(s: String?, offset: Int, results: Array<Any?>) {
            var tmp0 = 2 % 2
            try {
                val source: CharArray?
                if (s != null) {
                    // An even step makes a non-null input throw NullPointerException, which the
                    // outer catch passes to rethrowUnchecked.
                    val step = callCounterA + 45
                    callCounterB = step % 128
                    if (step % 2 == 0) {
                        s.toCharArray()
                        throw NullPointerException()
                    }
                    source = s.toCharArray()
                } else {
                    source = null
                }
                val state = StringCipherState()
                // This key is cipherKeyLong xored with a constant; the per-character helper below
                // gets the raw cipherKeyLong.
                val thisChars = StringCipherState.decrypt_(cipherKeyLong xor 0xED0B7229F5726791UL.toLong(), source, offset)
                // The first four characters act as a repeating key, so decoding starts at index 4.
                state.index = 4
                val step = callCounterB + 7
                callCounterA = step % 128
                val parity = step % 2
                // The body never changes state.index itself; the loop ends only because the second
                // reflective call, which receives state, advances it.
                while (state.index < thisChars.size) {
                    val loopStep = callCounterA + 97
                    callCounterB = loopStep % 128
                    val loopParity = loopStep % 2
                    state.offset = state.index - 4
                    val position = state.index
                    // Each character is combined with key character index % 4. For example, index
                    // 9 uses character 1 and gets block offset 5.
                    val mixed = (thisChars[state.index].code xor thisChars[state.index % 4].code).toLong()
                    val blockOffset = state.offset.toLong()
                    val key = cipherKeyLong
                    val decoded = try {
                        val args = arrayOfNulls<Any>(3)
                        args[2] = key
                        args[1] = blockOffset
                        args[0] = mixed
                        // The Method is resolved only on a cache miss; later calls reuse the
                        // cached one.
                        var method = MethodResolver.cachedMethod(860906442)
                        if (method == null) {
                            val first = Color.rgb(0, 0, 0) + 16777216
                            val marker = (android.os.Process.myPid() shr 22).toChar()
                            val maxVolume = AudioTrack.getMaxVolume()
                            val third = 38 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
                            val b = (stringKeyBytes!![2] + 1).toByte()
                            val b1 = (b + 1).toByte()
                            method = MethodResolver.lookupMethod(first, marker, third, -1309698415, false,
                                decodeString(b.toShort(), b1.toShort(), (b1.toInt() or 0xa).toByte().toInt()),
                                arrayOf<Class<*>>(java.lang.Long.TYPE, java.lang.Long.TYPE, java.lang.Long.TYPE))
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflective invoke wraps failures in InvocationTargetException;
                        // rethrowing the cause surfaces the helper's own exception.
                        throw e.cause ?: e
                    }
                    // Writes happen only at index 4 and above, so the four key characters read
                    // through index % 4 stay unchanged for the whole loop.
                    thisChars[position] = decoded
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = state
                        args[0] = state
                        var method = MethodResolver.cachedMethod(-636828385)
                        if (method == null) {
                            val resolveSize = View.resolveSize(0, 0)
                            val threadTime = SystemClock.currentThreadTimeMillis()
                            val marker = ((if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) - 1).toChar()
                            val third = Color.rgb(0, 0, 0) + 16777253
                            val b = (stringKeyBytes!![2] + 1).toByte()
                            val b1 = (b + 1).toByte()
                            method = MethodResolver.lookupMethod(resolveSize, marker, third, 1488269380, false,
                                decodeString(b.toShort(), b1.toShort(), (b1 + 5).toByte().toInt()),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java))
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // The four key characters are dropped. A result of exactly 4 characters yields an
                // empty string, and fewer than 4 makes the String constructor throw.
                results[0] = String(thisChars, 4, thisChars.size - 4)
            } catch (thrown: Throwable) {
                throw rethrowUnchecked(thrown)
            }
        }

        // Decrypts pairs of ints as 64-bit blocks with an 18-word key schedule (16 rounds)
        // and stores the first [count] characters in results[0].
        private fun decryptBlocks(ints: IntArray?, count: Int, results: Array<Any?>) {
            var tmp0 = 2 % 2
            try {
                val copy = BlockCipherState()
                val chars = CharArray(4)
                // Each int gives two characters, so the output has room for ints.size * 2. ints
                // must have an even size because each block reads ints[offset + 1].
                val result = CharArray(ints!!.size * 2)
                var keys = cacheSlots
                if (keys != null) {
                    val keyCount = keys.size
                    val transformed = IntArray(keyCount)
                    val step = callCounterA + 55
                    callCounterB = step % 128
                    val parity = step % 2
                    var index = 0
                    while (index < keyCount) {
                        val loopStep = callCounterB + 15
                        callCounterA = loopStep % 128
                        if (loopStep % 2 != 0) {
                            val word = keys[index]
                            val value = try {
                                val args = arrayOf<Any?>(word)
                                var method = MethodResolver.cachedMethod(1889437764)
                                if (method == null) {
                                    val first = ViewConfiguration.getTouchSlop() shr 8
                                    val marker = (ViewConfiguration.getLongPressTimeout() shr 16).toChar()
                                    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                    val third = 37 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)
                                    val b = (stringKeyBytes!![2] + 1).toByte()
                                    val b1 = (b + 1).toByte()
                                    method = MethodResolver.lookupMethod(first, marker, third, -232686305, false,
                                        decodeString(b.toShort(), b1.toShort(), (b1 + 3).toByte().toInt()),
                                        arrayOf<Class<*>>(java.lang.Integer.TYPE))
                                }
                                (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            transformed[index] = value
                            index %= 0
                            continue
                        }
                        val word = keys[index]
                        val value = try {
                            val args = arrayOf<Any?>(word)
                            var method = MethodResolver.cachedMethod(1889437764)
                            if (method == null) {
                                val first = ViewConfiguration.getEdgeSlop() shr 16
                                val marker = Color.blue(0).toChar()
                                val third = 37 - ((android.os.Process.getThreadPriority(0) + 20) shr 6)
                                val b = (stringKeyBytes!![2] + 1).toByte()
                                val b1 = (b + 1).toByte()
                                method = MethodResolver.lookupMethod(first, marker, third, -232686305, false,
                                    decodeString(b.toShort(), b1.toShort(), (b1 + 3).toByte().toInt()),
                                    arrayOf<Class<*>>(java.lang.Integer.TYPE))
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        transformed[index] = value
                        index++
                    }
                    // Only the local keys changes; cacheSlots keeps its original words, and keys
                    // is used later only for its size.
                    keys = transformed
                }
                // The size comes from cacheSlots, so a null cacheSlots throws here.
                val keyCount = keys!!.size
                val expanded = IntArray(keyCount)
                var source = cacheSlots
                if (source != null) {
                    val sourceCount = source.size
                    val transformed = IntArray(sourceCount)
                    var index = 0
                    while (index < sourceCount) {
                        val loopStep = callCounterA + 115
                        callCounterB = loopStep % 128
                        if (loopStep % 2 == 0) {
                            val word = source[index]
                            val value = try {
                                val args = arrayOf<Any?>(word)
                                var method = MethodResolver.cachedMethod(1889437764)
                                if (method == null) {
                                    val actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                    val first = (if (actionTimeout < 0L) -1 else if (actionTimeout == 0L) 0 else 1) - 1
                                    val marker = View.MeasureSpec.getMode(0).toChar()
                                    val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                                    val third = (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 38
                                    val b = (stringKeyBytes!![2] + 1).toByte()
                                    val b1 = (b + 1).toByte()
                                    method = MethodResolver.lookupMethod(first, marker, third, -232686305, false,
                                        decodeString(b.toShort(), b1.toShort(), (b1 + 3).toByte().toInt()),
                                        arrayOf<Class<*>>(java.lang.Integer.TYPE))
                                }
                                (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            transformed[index] = value
                            continue
                        }
                        val word = source[index]
                        val value = try {
                            val args = arrayOf<Any?>(word)
                            var method = MethodResolver.cachedMethod(1889437764)
                            if (method == null) {
                                val realtime = SystemClock.elapsedRealtimeNanos()
                                val first = (if (realtime < 0L) -1 else if (realtime == 0L) 0 else 1) - 1
                                val complexValue = TypedValue.complexToFloat(0)
                                val marker = (if (complexValue > 0.0f) 1 else if (complexValue == 0.0f) 0 else -1).toChar()
                                val third = AndroidCharacter.getMirror('0').code - 11
                                val b = (stringKeyBytes!![2] + 1).toByte()
                                val b1 = (b + 1).toByte()
                                method = MethodResolver.lookupMethod(first, marker, third, -232686305, false,
                                    decodeString(b.toShort(), b1.toShort(), (b1 + 3).toByte().toInt()),
                                    arrayOf<Class<*>>(java.lang.Integer.TYPE))
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        transformed[index] = value
                        index++
                    }
                    source = transformed
                }
                // The schedule used by the rounds is copied from the second transformed pass over
                // cacheSlots.
                System.arraycopy(source, 0, expanded, 0, keyCount)
                copy.offset = 0
                // copy.offset is never changed in this body; the reflective call at the end of
                // each block, which receives copy, has to advance it.
                while (copy.offset < ints.size) {
                    // Splitting into 16-bit halves and joining them again gives back the same int.
                    // For example, 0x12345678 becomes 0x1234 and 0x5678, which rebuild 0x12345678.
                    chars[0] = (ints[copy.offset] shr 16).toChar()
                    chars[1] = ints[copy.offset].toChar()
                    chars[2] = (ints[copy.offset + 1] shr 16).toChar()
                    chars[3] = ints[copy.offset + 1].toChar()
                    copy.gain = (chars[0].code shl 16) + chars[1].code
                    copy.scale = (chars[2].code shl 16) + chars[3].code
                    // This call is paired with the one after the block, so every block calls it
                    // twice on the shared expanded array.
                    BlockCipherState.reverseInts(expanded)
                    for (round in 0 until 16) {
                        copy.gain = copy.gain xor expanded[round]
                        val mixed = BlockCipherState.mixWord(copy.gain)
                        val roundValue = try {
                            val args = arrayOfNulls<Any>(4)
                            args[3] = copy
                            args[2] = copy
                            args[1] = mixed
                            args[0] = copy
                            var method = MethodResolver.cachedMethod(772221203)
                            if (method == null) {
                                val first = -16777216 - Color.rgb(0, 0, 0)
                                val marker = (-1 - android.os.Process.getGidForName("")).toChar()
                                val third = TextUtils.indexOf("", "", 0) + 37
                                val b = stringKeyBytes!![2]
                                val b1 = (b + 1).toByte()
                                method = MethodResolver.lookupMethod(first, marker, third, -1397171128, false,
                                    decodeString(b1.toShort(), (b1 + 1).toByte().toShort(), (-b).toByte().toInt()),
                                    arrayOf<Class<*>>(Any::class.java, java.lang.Integer.TYPE, Any::class.java, Any::class.java))
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // The halves swap after every round; the swap after the loop undoes the
                        // last one before the final two key words are applied.
                        copy.gain = copy.scale
                        copy.scale = roundValue
                    }
                    val swap = copy.gain
                    copy.gain = copy.scale
                    copy.scale = swap
                    // The two halves use the words after the 16 round keys, 16 and 17, in crossed
                    // order.
                    copy.scale = copy.scale xor expanded[16]
                    copy.gain = copy.gain xor expanded[17]
                    val finalGain = copy.gain
                    val finalScale = copy.scale
                    chars[0] = (copy.gain ushr 16).toChar()
                    chars[1] = copy.gain.toChar()
                    chars[2] = (copy.scale ushr 16).toChar()
                    chars[3] = copy.scale.toChar()
                    BlockCipherState.reverseInts(expanded)
                    // Block i writes characters 2i to 2i+3. With offset advancing by 2, blocks at
                    // offsets 0 and 2 fill positions 0–3 and 4–7.
                    result[copy.offset * 2] = chars[0]
                    result[copy.offset * 2 + 1] = chars[1]
                    result[copy.offset * 2 + 2] = chars[2]
                    result[copy.offset * 2 + 3] = chars[3]
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = copy
                        args[0] = copy
                        var method = MethodResolver.cachedMethod(-1725195228)
                        if (method == null) {
                            val cpuTime = android.os.Process.getElapsedCpuTime()
                            val first = 1 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1)
                            val marker = KeyEvent.normalizeMetaState(0).toChar()
                            val actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val third = (if (actionTimeout < 0L) -1 else if (actionTimeout == 0L) 0 else 1) + 36
                            val b = (stringKeyBytes!![2] + 1).toByte()
                            val b1 = (b + 1).toByte()
                            method = MethodResolver.lookupMethod(first, marker, third, 462711167, false,
                                decodeString(b.toShort(), b1.toShort(), b1.toInt()),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java))
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // Only the first count characters are kept, so trailing characters of the last
                // block are dropped. count must not exceed ints.size * 2.
                results[0] = String(result, 0, count)
            } catch (thrown: Throwable) {
                throw rethrowUnchecked(thrown)
            }
        }

        // Builds a string of length + 1 bytes by running sums over the lookup table,
        // starting at index 2366 - skip; each byte becomes one character.
        private fun buildDecodedString(start: Short, length: Int, skip: Short, results: Array<Any?>) {
            val table = lookupTable
            // pos is incremented before it is used, so the first table byte read is at 2366 -
            // skip.
            var pos = 2365 - skip
            // The first output byte is start + 44. For example, start 0 gives 44. Each later byte
            // adds the next table byte to the running value.
            var value = start + 44
            // The buffer holds length + 1 bytes because the loop stores a byte before it checks k
            // == length.
            val decoded = ByteArray(length + 1)
            var k: Int
            if (table == null) {
                k = 0
                value = length + value
            } else {
                k = 0
            }
            while (true) {
                pos++
                decoded[k] = value.toByte()
                if (k == length) {
                    // This constructor with hibyte 0 maps each byte to one character from 0 to 255
                    // and applies no charset decoding.
                    results[0] = java.lang.String(decoded, 0).toString()
                    return
                }
                k++
                value += table!![pos]
            }
        }
    }

    private var _profileId: String? = null
    private var _readerJobCallBack: ReaderJobCallBack? = null
    private var _amount: Long? = null
    private var _otherAmount: Long? = null
    private var _currencyNumericCode: Int? = null
    private var _currencyDefaultFractionDigits: Int? = null
    private var _activity: Activity? = null
    private var _type: TransactionType? = null
    /**
     * This is the only builder field with a non-null default; the others stay null until they are
     * set.
     */
    private var _pinPosition: Int = 80
    private var _scheme: PaymentCardScheme? = null
}
