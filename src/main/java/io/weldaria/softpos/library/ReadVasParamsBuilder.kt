/*
 * Collects six values for a VAS read (profile id, merchant id, merchant hash, merchant URL, an
 * Activity and a ReadVasCallBack) through chained setters, and build() turns them into a
 * ReadVasParams. build() checks the values in that order and throws IllegalStateException for the
 * first one still null. Each setter stores its value, then updates callCounter and callParity in
 * the companion, which every builder instance shares; on some parities the setter throws after
 * storing. The error messages are produced at runtime by two private decoders. The decoders run
 * per-character transforms through methods looked up in MethodCache by numeric id and invoked
 * reflectively, with methodName assembling a name from nameBytes for some of those lookups.
 */
package io.weldaria.softpos.library

import android.app.Activity
import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.weldaria.softpos.reader.obf.cipher.CardEnvelope
import io.weldaria.softpos.reader.obf.cipher.CharCipher
import io.weldaria.softpos.reader.obf.runtime.MethodCache
import java.lang.reflect.Method

/**
 * Instances only hold values until build(); the companion holds the decoders and the counters, so
 * counter state carries over between builders and between calls.
 */
class ReadVasParamsBuilder {
    companion object {
        /**
         * Table read by methodName; initNames sets it to an empty array, so it is non-null after
         * class initialisation.
         */
        private var nameBytes: ByteArray? = null
        private var nameSeed = 0

        /**
         * Companion initialisers run in declaration order, so this runs before the counters and
         * keys below are assigned; initNames only touches the two fields declared above it.
         */
        init {
            initNames()
        }

        // عدادات تمويه مسار التنفيذ
        private var decodeParity = 0
        /**
         * decodeCounter starts odd, and its only write (in decryptKeyed) adds 32 modulo 128, so it
         * stays odd; decodeParity is read only to derive that new decodeCounter.
         */
        private var decodeCounter = 1
        /**
         * These start at 0 and 1; the traces in the setters below assume these starting values.
         */
        private var callCounter = 0
        private var callParity = 1

        // مفاتيح فك تشفير النصوص
        private var keySeed = -4023216744676550154L
        /**
         * None of these is used as is: decryptKeyed xors keySeed with a constant for expand and
         * passes it raw per character, and decryptMixed xors each mask with one shared 64-bit
         * constant before use.
         */
        private var maskLong = 1758322346357768830L
        private var maskInt = -1488371074
        private var maskChar = '\ucea6'

        /**
         * يفك تشفير نص مموّه ويضع الناتج في out[0].
         */
        private fun decryptKeyed(text: String?, shift: Int, out: Array<Any?>) {
            // Because decodeCounter is always odd, step is even and the NullPointerException
            // branch is skipped; on the first call 1 + 5 = 6, so decodeParity becomes 6.
            val step = decodeCounter + 5
            decodeParity = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            val source: CharArray?
            if (text != null) {
                source = text.toCharArray()
                val next = decodeParity + 27
                // decodeCounter becomes (old + 32) mod 128, for example 1 to 33, which keeps it
                // odd.
                decodeCounter = next % 128
            } else {
                source = null
            }
            val cipher = CharCipher()
            // The first four chars of the expanded array act as a header: they are xored into the
            // payload via position % 4 and are dropped from the returned string.
            val chars = CharCipher.expand(keySeed xor 0x1142163394006fbeL, source, shift)
            // Decoding starts at index 4, and offset is kept at position - 4, the index into the
            // payload.
            cipher.position = 4
            while (cipher.position < chars.size) {
                val next = decodeCounter + 15
                decodeParity = next % 128
                cipher.offset = cipher.position - 4
                val position = cipher.position
                // Each payload char is xored with header char position % 4, then passed with its
                // payload offset and keySeed to the method under id 704710395, whose Char result
                // overwrites the char in place.
                val mixed = (chars[cipher.position].code xor chars[cipher.position % 4].code).toLong()
                val offset = cipher.offset.toLong()
                val seed = keySeed
                try {
                    // MethodCache.get returns null when nothing is held for the id; resolve is
                    // then called with values computed from platform queries and the parameter
                    // types the target method takes.
                    var decode = MethodCache.get(704710395)
                    if (decode == null) {
                        val mode = View.MeasureSpec.getMode(0).toChar()
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        decode = MethodCache.resolve(
                            mode,
                            9127 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1),
                            88 - AndroidCharacter.getMirror('0').code, 326616890, false, "",
                            arrayOf(Long::class.javaPrimitiveType, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType)
                        )
                    }
                    chars[position] = (decode as Method).invoke(null, mixed, offset, seed) as Char
                    // This call receives the cipher object twice, and nothing else in the loop
                    // changes cipher.position, so the loop can end only through this call.
                    var advance = MethodCache.get(-514164990)
                    if (advance == null) {
                        advance = MethodCache.resolve(
                            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar(),
                            7764 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                            ExpandableListView.getPackedPositionType(0L) + 45, -668158269, false, "",
                            arrayOf(Any::class.java, Any::class.java)
                        )
                    }
                    (advance as Method).invoke(null, cipher, cipher)
                } catch (e: Throwable) {
                    // Method.invoke wraps exceptions from the target in InvocationTargetException;
                    // rethrowing the cause lets callers see the original exception.
                    throw e.cause ?: e
                }
            }
            out[0] = String(chars, 4, chars.size - 4)
        }

        /**
         * يفك تشفير نص مموّه بمفتاح وجدول ويضع الناتج في out[0].
         */
        private fun decryptMixed(keyText: String?, shift: Int, tableText: String?, data: String?, salt: Char, out: Array<Any?>) {
            // Only decodeParity is written here, never decodeCounter, so this method leaves
            // decodeCounter odd.
            val step = decodeCounter + 55
            decodeParity = step % 128
            val input = data?.toCharArray()
            val table: CharArray?
            if (tableText != null) {
                table = tableText.toCharArray()
                val next = decodeCounter + 37
                decodeParity = next % 128
            } else {
                table = null
            }
            val key: CharArray?
            if (keyText != null) {
                val next = decodeCounter + 113
                decodeParity = next % 128
                // With decodeCounter odd, next is even and this branch is not taken.
                if (next % 2 != 0) {
                    keyText.toCharArray()
                    throw NullPointerException()
                }
                key = keyText.toCharArray()
            } else {
                key = null
            }
            val envelope = CardEnvelope()
            // key, table and data must be non-null here; a null one throws NullPointerException at
            // its !!.
            val keyLength = key!!.size
            // The copies keep the caller's arrays untouched by the salt xor on key char 0, the
            // shift added to table char 2 and the writes in the loop. table needs at least three
            // chars; key needs at least one, and four once the input reaches four chars, since the
            // loop reads keyCopy[index % 4].
            val keyCopy = CharArray(keyLength)
            val tableLength = table!!.size
            val tableCopy = CharArray(tableLength)
            System.arraycopy(key, 0, keyCopy, 0, keyLength)
            System.arraycopy(table, 0, tableCopy, 0, tableLength)
            keyCopy[0] = (keyCopy[0].code xor salt.code).toChar()
            tableCopy[2] += shift
            val inputLength = input!!.size
            val output = CharArray(inputLength)
            envelope.index = 0
            // One output char is produced per input char, and envelope.index drives both the loop
            // and the position written.
            while (envelope.index < inputLength) {
                try {
                    var first = MethodCache.get(637248363)
                    if (first == null) {
                        val mark = (58698 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toChar()
                        val id = MotionEvent.axisFromString("") + 4046
                        val size = TextUtils.lastIndexOf("", '0') + 49
                        val zero: Byte = 0
                        first = MethodCache.resolve(mark, id, size, 479027882, false, methodName(7, zero, zero),
                            arrayOf(Any::class.java))
                    }
                    // tableIndex and keyIndex are computed from envelope by reflective calls, and
                    // both must fall inside the bounds of the copied arrays.
                    val tableIndex = (first as Method).invoke(null, envelope) as Int
                    var second = MethodCache.get(1858476014)
                    if (second == null) {
                        val mark = (TextUtils.indexOf("", "", 0, 0) + 41081).toChar()
                        val id = 855 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
                        val size = TextUtils.lastIndexOf("", '0', 0, 0) + 45
                        val two: Byte = 2
                        val zero = (two - 2).toByte()
                        second = MethodCache.resolve(mark, id, size, 1471206959, false, methodName(two, zero, zero),
                            arrayOf(Any::class.java))
                    }
                    val keyIndex = (second as Method).invoke(null, envelope) as Int
                    // The key char at index % 4 is multiplied by 32718 and passed, with the table
                    // char, to the mix call together with envelope.
                    val scrambled = keyCopy[envelope.index % 4].code * 32718
                    val tableChar = tableCopy[tableIndex]
                    var mix = MethodCache.get(-2008213293)
                    if (mix == null) {
                        mix = MethodCache.resolve(
                            ((ViewConfiguration.getEdgeSlop() shr 16) + 4486).toChar(),
                            ((Process.getThreadPriority(0) + 20) shr 6) + 11630,
                            TextUtils.lastIndexOf("", '0') + 51, -1321477870, false, "",
                            arrayOf(Any::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        )
                    }
                    (mix as Method).invoke(null, envelope, scrambled, tableChar.code)
                    val keyScrambled = keyCopy[keyIndex].code * 32718
                    val pairedChar = tableCopy[tableIndex]
                    var combine = MethodCache.get(-1878306956)
                    if (combine == null) {
                        val mark = Color.blue(0).toChar()
                        val uptimeMillis = SystemClock.uptimeMillis()
                        val id = 3354 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1)
                        val size = 46 - View.resolveSizeAndState(0, 0, 0)
                        val zero: Byte = 0
                        combine = MethodCache.resolve(mark, id, size, -1451389259, false, methodName(zero, zero, zero),
                            arrayOf(Int::class.javaPrimitiveType, Int::class.javaPrimitiveType))
                    }
                    // The combine result replaces the table char at keyIndex, and the key char at
                    // keyIndex is then taken from envelope.carry, so both arrays change as the
                    // loop advances.
                    tableCopy[keyIndex] = (combine as Method).invoke(null, keyScrambled, pairedChar.code) as Char
                    keyCopy[keyIndex] = envelope.carry
                    val position = envelope.index
                    val current = input[envelope.index]
                    // Each mask is recovered by xoring its stored field with the same constant;
                    // intMask and charMask truncate that result to 32 and 16 bits.
                    val longMask = maskLong xor 0x1866d0dba749427eL
                    val intMask = (maskInt.toLong() xor 0x1866d0dba749427eL).toInt()
                    val charMask = (maskChar.code.toLong() xor 0x1866d0dba749427eL).toInt().toChar()
                    // The output char is the updated key char xor the input char xor all three
                    // masks, cut to 16 bits by toInt().toChar().
                    val mixed = (keyCopy[keyIndex].code xor current.code).toLong() xor longMask xor intMask.toLong() xor charMask.code.toLong()
                    output[position] = mixed.toInt().toChar()
                    envelope.index++
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            out[0] = String(output)
        }

        /**
         * يبني اسم الطريقة المحمّلة من جدول البايتات.
         */
        private fun methodName(seed: Byte, offset: Byte, count: Byte): String {
            // The array holds 1 - 4 * count bytes, so count must be zero or negative: count 0
            // gives one byte and count -1 gives five; a positive count makes the size negative and
            // the allocation throws.
            var value = 119 - seed
            val scaledCount = count * 4
            val source = nameBytes
            var position = 4 - offset * 2
            val bytes = ByteArray(1 - scaledCount)
            val last = 0 - scaledCount
            var index = 0
            // Only when nameBytes is null is the start value lowered by the initial position and
            // position advanced; after initNames it is an empty array, so this step is skipped.
            if (source == null) {
                val step = position
                position++
                value += -step
            }
            // Each pass writes the current value as a byte, returns once index reaches the last
            // slot, and otherwise subtracts the next nameBytes entry; with count 0 it returns
            // after the first byte without reading nameBytes.
            while (true) {
                bytes[index] = value.toByte()
                if (index == last) {
                    return String(bytes, Charsets.ISO_8859_1)
                }
                val delta = source!![position]
                index++
                position++
                value += -delta
            }
        }

        @JvmStatic
        internal fun initNames() {
            nameBytes = byteArrayOf()
            nameSeed = 140
        }
    }

    /**
     * Each of these fields stays null until its setter runs, and build reports them in this
     * declaration order.
     */
    private var _profileId: String? = null

    private var _merchantId: String? = null

    private var _merchantHash: String? = null

    private var _merchantUrl: String? = null

    private var _activity: Activity? = null

    private var _readVasCallBack: ReadVasCallBack? = null

    /**
     * مُعرّف الملف الشخصي.
     */
    fun profileId(profileId: String): ReadVasParamsBuilder {
        // step is odd exactly when callCounter is even, and only then does the setter return;
        // callCounter then advances by 92 mod 128. From the start: 0 + 101 = 101, callParity
        // becomes 101, next is 220, callCounter becomes 92.
        val step = callCounter + 101
        callParity = step % 128
        if (step % 2 == 0) {
            _profileId = profileId
            throw NullPointerException()
        }
        _profileId = profileId
        val next = callParity + 119
        callCounter = next % 128
        return this
    }

    /**
     * مُعرّف التاجر.
     */
    fun merchantId(merchantId: String): ReadVasParamsBuilder {
        // Same pattern: callCounter advances by 53 + 67 = 120 mod 128, which keeps its parity;
        // from 0, callParity becomes 53 and callCounter 120.
        val step = callCounter + 53
        callParity = step % 128
        if (step % 2 == 0) {
            _merchantId = merchantId
            throw NullPointerException()
        }
        _merchantId = merchantId
        val next = callParity + 67
        callCounter = next % 128
        return this
    }

    /**
     * تجزئة التاجر.
     */
    fun merchantHash(merchantHash: String): ReadVasParamsBuilder {
        // Both sums add an odd constant to callCounter, which this setter never writes, so both
        // tests agree: the value is always stored, and the method returns only when callCounter is
        // even (0 + 35 = 35, 0 + 101 = 101).
        val step = callCounter + 35
        callParity = step % 128
        if (step % 2 == 0) {
            _merchantHash = merchantHash
            throw ArithmeticException("/ by zero")
        } else {
            _merchantHash = merchantHash
        }
        val next = callCounter + 101
        callParity = next % 128
        if (next % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        return this
    }

    /**
     * عنوان URL للتاجر.
     */
    fun merchantUrl(merchantUrl: String): ReadVasParamsBuilder {
        // The value is stored before any check; callCounter ends as (old + 202) mod 128, for
        // example 0 to 74, and the method returns only when that result is even, that is, when
        // callCounter was even.
        val step = callCounter + 121
        callParity = step % 128
        _merchantUrl = merchantUrl
        val next = callParity + 81
        callCounter = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
        return this
    }

    /**
     * فئة النشاط الحالية.
     */
    fun activity(activity: Activity): ReadVasParamsBuilder {
        // Unlike the other setters, this one reads callParity and writes callCounter from it. From
        // the starting callParity of 1, step is 84, so the value is stored, callCounter becomes 84
        // and callParity becomes 87.
        val step = callParity + 83
        callCounter = step % 128
        if (step % 2 == 0) {
            _activity = activity
            val next = callCounter + 3
            callParity = next % 128
            return this
        }
        _activity = activity
        throw NullPointerException()
    }

    /**
     * يضبط رد الاستدعاء.
     */
    fun callback(vasCallBack: ReadVasCallBack): ReadVasParamsBuilder {
        // The method returns when callCounter is even: step is then odd, so step + 73 is even and
        // the inner test passes, and callCounter advances by 134 mod 128, that is, 6. When
        // callCounter is odd, the value is still stored before the throw.
        val step = callCounter + 61
        callParity = step % 128
        if (step % 2 != 0) {
            _readVasCallBack = vasCallBack
            val next = callParity + 73
            callCounter = next % 128
            if (next % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            return this
        }
        _readVasCallBack = vasCallBack
        throw NullPointerException()
    }

    /**
     * إنشاء معلمات القراءة بعد التحقق من ضبط جميع القيم.
     */
    fun build(): ReadVasParams {
        // Since 21 is odd, build continues only when callCounter is even.
        val step = callCounter + 21
        callParity = step % 128
        val profileId = _profileId
        if (step % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        // Only the first null field is reported; its message is decoded at runtime from shift and
        // salt values computed from platform queries, and interned before it is thrown.
        if (profileId == null) {
            val shift = ViewConfiguration.getMinimumFlingVelocity() shr 16
            val out = arrayOfNulls<Any>(1)
            decryptKeyed("", shift, out)
            throw IllegalStateException((out[0] as String).intern())
        }
        val merchantId = _merchantId
        if (merchantId == null) {
            val maxVolume = AudioTrack.getMaxVolume()
            val shift = (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) - 1
            val out = arrayOfNulls<Any>(1)
            decryptKeyed("", shift, out)
            throw IllegalStateException((out[0] as String).intern())
        }
        val merchantHash = _merchantHash
        if (merchantHash == null) {
            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
            val shift = if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1
            val salt = TextUtils.indexOf("", "").toChar()
            val out = arrayOfNulls<Any>(1)
            decryptMixed("", shift, "", "", salt, out)
            throw IllegalStateException((out[0] as String).intern())
        }
        val merchantUrl = _merchantUrl
        if (merchantUrl == null) {
            val shift = View.resolveSizeAndState(0, 0, 0)
            val out = arrayOfNulls<Any>(1)
            decryptKeyed("", shift, out)
            throw IllegalStateException((out[0] as String).intern())
        }
        val activity = _activity
        if (activity == null) {
            val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
            val shift = (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) - 1
            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
            val salt = (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1).toChar()
            val out = arrayOfNulls<Any>(1)
            decryptMixed("", shift, "", "", salt, out)
            throw IllegalStateException((out[0] as String).intern())
        }
        val callBack = _readVasCallBack
        if (callBack == null) {
            val shift = -16777216 - Color.rgb(0, 0, 0)
            val salt = (ViewConfiguration.getJumpTapTimeout() shr 16).toChar()
            val out = arrayOfNulls<Any>(1)
            decryptMixed("", shift, "", "", salt, out)
            throw IllegalStateException((out[0] as String).intern())
        }
        // All six values are non-null here and are passed in the order they were checked;
        // afterwards only callParity is updated, so build leaves callCounter as it was.
        val params = ReadVasParams(profileId, merchantId, merchantHash, merchantUrl, activity, callBack)
        val next = callCounter + 61
        callParity = next % 128
        return params
    }
}
