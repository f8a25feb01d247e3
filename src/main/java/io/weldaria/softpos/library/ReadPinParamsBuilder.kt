/*
 * Collects the settings for a PIN read through chained setters and turns them into a ReadPinParams
 * in build(). The setters store a profile id, activity, optional display id, position gravity,
 * reader envelope and callback. build() checks the required ones in a fixed order and throws
 * IllegalStateException for the first one missing, with a message produced by decodeChars. The
 * companion's key table, masks and counters are static, so every builder instance reads and
 * advances the same state. The companion init runs $decodeConstants once, before any of that state
 * is used.
 */
package io.weldaria.softpos.library

import android.app.Activity
import android.graphics.Color
import android.os.Process
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewConfiguration
import io.weldaria.softpos.reader.obf.reflect.MethodResolver
import io.weldaria.softpos.reader.obf.state.requestJwt
import java.lang.reflect.Method

class ReadPinParamsBuilder {
    companion object {
        @JvmStatic
        private var keyTable: ByteArray? = null

        @JvmStatic
        private var magic: Int = 0

        @JvmStatic
        private var callCount = 0

        @JvmStatic
        private var callIndex = 1

        @JvmStatic
        private var stateSeed = 0

        @JvmStatic
        private var stateCounter = 1

        @JvmStatic
        private var xorMask1: Char = '\ucb80'

        @JvmStatic
        private var xorMask2: Char = '\ua257'

        @JvmStatic
        private var xorMask3: Char = '\uabda'

        @JvmStatic
        private var xorMask4: Char = '\ue6ed'

        init {
            // Runs when the companion is first loaded, so keyTable and magic are set before
            // decodeBytes or decodeChars can read them.
            `$decodeConstants`()
        }

        // Builds a string from the running sum of the key table bytes.
        private fun decodeBytes(start: Byte, step: Int, count: Int): String {
            // Reads the shared table once. Every later byte in the loop is the previous value plus
            // the next table entry, starting at offset 4 - start * 4.
            val table = keyTable
            var value = 104 - step * 4
            var offset = 4 - start * 4
            // The output holds count * 3 + 1 bytes. For example, count 2 gives last 6, so 7 bytes
            // are produced. Count 0 returns a single byte, 104 - step * 4, without reading the
            // table.
            val last = count * 3
            val byteArray = ByteArray(last + 1)
            var index = 0
            if (table == null) {
                offset++
                value = last + value
            }
            while (true) {
                byteArray[index] = value.toByte()
                if (index == last) {
                    // ISO-8859-1 maps each byte to one char, so the string length equals the array
                    // length.
                    return String(byteArray, Charsets.ISO_8859_1)
                }
                index++
                val delta = table!![offset]
                offset++
                value += delta
            }
        }

        // Decrypts the string two characters at a time in 16 rounds; each round
        // function and the cursor step are resolved by reflection.
        private fun decodeChars(v0: String?, v2: Int, v1: Array<Any?>) {
            // When a source string is given, callIndex is set to (callCount + 39) % 128 before the
            // characters are copied.
            val source: CharArray? = if (v0 != null) {
                val next = callCount + 39
                callIndex = next % 128
                v0.toCharArray()
            } else {
                null
            }
            // The cursor from requestJwt holds the read position. A reflected method, not this
            // loop, advances its index after each pair is written.
            val cursor = requestJwt()
            val chunk = CharArray(source!!.size)
            cursor.index = 0
            val temp = CharArray(2)
            // Reads source[index + 1] each pass, so the input is consumed as pairs of chars.
            while (cursor.index < source.size) {
                temp[0] = source[cursor.index]
                temp[1] = source[cursor.index + 1]
                // The round sum starts at 58224 and drops by 40503 after each of the 16 rounds,
                // using plain Int arithmetic.
                var sum = 58224
                for (round in 0 until 16) {
                    val high = temp[1]
                    val low = temp[0]
                    // Mixes the low char with the sum and its own left shift by 4, plus a constant
                    // derived from xorMask3. The reflected method then combines this with the high
                    // char, the low char shifted right by 5, and xorMask4.
                    val firstMix = (low.code + sum) xor
                            ((low.code shl 4) + (xorMask3.code.toLong() xor 0xc0474cce8c03905cUL.toLong()).toInt().toChar().code)
                    val firstShift = low.code ushr 5
                    val firstMask = xorMask4
                    val newHigh: Char = try {
                        // The method is looked up in the MethodResolver cache by id. It is
                        // resolved only on a miss, using the name built by decodeBytes and a
                        // signature of four ints.
                        var method: Any? = MethodResolver.cached(-1269162237)
                        if (method == null) {
                            val tableByte = (keyTable!![3] + 1).toByte()
                            method = MethodResolver.resolve(
                                Color.green(0).toChar(),
                                (Process.myTid() shr 22) + 3168,
                                46 - Gravity.getAbsoluteGravity(0, 0),
                                -1926439230,
                                false,
                                decodeBytes(tableByte, tableByte.toInt(), tableByte.toInt()),
                                arrayOf<Class<*>>(Int::class.java, Int::class.java, Int::class.java, Int::class.java)
                            )
                        }
                        (method as Method).invoke(null, high.code, firstMix, firstShift, firstMask.code) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps failures in an exception whose cause is the invoked
                        // method's own exception. Rethrowing the cause lets callers see that
                        // exception directly.
                        throw e.cause ?: e
                    }
                    temp[1] = newHigh
                    val currentLow = temp[0]
                    // This second half-round has the same shape as the first, but uses the new
                    // high char with xorMask1 and xorMask2 to produce the new low char.
                    val secondMix = (newHigh.code + sum) xor
                            ((newHigh.code shl 4) + (xorMask1.code.toLong() xor 0xc0474cce8c03905cUL.toLong()).toInt().toChar().code)
                    val secondShift = newHigh.code ushr 5
                    val secondMask = xorMask2
                    val newLow: Char = try {
                        // Uses the same cache id and signature as the first half-round.
                        var method: Any? = MethodResolver.cached(-1269162237)
                        if (method == null) {
                            val tableByte = (keyTable!![3] + 1).toByte()
                            method = MethodResolver.resolve(
                                Color.red(0).toChar(),
                                TextUtils.indexOf("", '0', 0) + 3169,
                                TextUtils.indexOf("", '0', 0, 0) + 47,
                                -1926439230,
                                false,
                                decodeBytes(tableByte, tableByte.toInt(), tableByte.toInt()),
                                arrayOf<Class<*>>(Int::class.java, Int::class.java, Int::class.java, Int::class.java)
                            )
                        }
                        (method as Method).invoke(null, currentLow.code, secondMix, secondShift, secondMask.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    temp[0] = newLow
                    sum -= 40503
                }
                // Writes the finished pair back at the cursor position before the cursor is moved.
                chunk[cursor.index] = temp[0]
                chunk[cursor.index + 1] = temp[1]
                try {
                    // This reflected method takes the cursor as both of its arguments. Moving the
                    // index past the pair depends on this call, so the while loop's progress
                    // depends on it too.
                    var method: Any? = MethodResolver.cached(-2003721306)
                    if (method == null) {
                        method = MethodResolver.resolve(
                            (48 - AndroidCharacter.getMirror('0').code).toChar(),
                            11096 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                            68 - Color.argb(0, 0, 0, 0),
                            -1310236057,
                            false,
                            "",
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Keeps only the first v2 chars. The result goes into v1[0] because the method itself
            // returns nothing.
            val result = String(chunk, 0, v2)
            val next = callCount + 105
            callIndex = next % 128
            v1[0] = result
        }

        @JvmStatic
        internal fun `$decodeConstants`() {
            // Resets the shared table and magic value. Both are reassigned on each call, not
            // appended to.
            keyTable = byteArrayOf()
            magic = 67
        }
    }

    /**
     * The setters fill these fields, and build() reads them once.
     */
    private var _pinJobCallBack: PinJobCallBack? = null
    private var _readerEnvelope: ReaderEnvelope? = null
    private var _activity: Activity? = null
    private var _profileId: String? = null
    /**
     * This is the only setting build() does not require, so it can reach ReadPinParams as null.
     */
    private var _pinDisplayId: Int? = null
    /**
     * Defaults to the BOTTOM_CENTER gravity, so build() succeeds even if neither pinPosition
     * overload is called.
     */
    private var _pinPosition: Int = PinPosition.BOTTOM_CENTER.gravity


    fun profileId(profileId: String): ReadPinParamsBuilder {
        // Each setter moves one shared counter forward by a fixed step, modulo 128. For example,
        // stateSeed 30 plus 107 is 137, so stateCounter becomes 9.
        val next = stateSeed + 107
        stateCounter = next % 128
        // Calling the setter again replaces the earlier value. Each setter returns this, so calls
        // can be chained in any order.
        _profileId = profileId
        val after = stateCounter + 67
        stateSeed = after % 128
        if (after % 2 != 0) {
            4 / 0
        }
        return this
    }
    fun activity(activity: Activity): ReadPinParamsBuilder {
        val next = stateSeed + 77
        stateCounter = next % 128
        _activity = activity
        if (next % 2 == 0) {
            17 / 0
        }
        return this
    }
    fun pinDisplayId(displayId: Int?): ReadPinParamsBuilder {
        val next = stateSeed + 113
        stateCounter = next % 128
        _pinDisplayId = displayId
        if (next % 2 == 0) {
            throw NullPointerException()
        }
        return this
    }


    /**
     * Takes a raw gravity int, with no check that it matches a PinPosition.
     */
    fun pinPosition(gravity: Int): ReadPinParamsBuilder {
        val next = stateCounter + 119
        stateSeed = next % 128
        _pinPosition = gravity
        if (next % 2 != 0) {
            14 / 0
        }
        val after = stateSeed + 29
        stateCounter = after % 128
        return this
    }
    /**
     * Stores the enum's gravity in the same field as the int overload, so whichever overload is
     * called last wins.
     */
    fun pinPosition(pinPosition: PinPosition): ReadPinParamsBuilder {
        val next = stateSeed + 95
        stateCounter = next % 128
        _pinPosition = pinPosition.gravity
        if (next % 2 == 0) {
            throw NullPointerException()
        }
        return this
    }
    fun pinJobCallBack(pinJobCallBack: PinJobCallBack): ReadPinParamsBuilder {
        val next = stateCounter + 71
        stateSeed = next % 128
        _pinJobCallBack = pinJobCallBack
        if (next % 2 != 0) {
            throw NullPointerException()
        }
        val after = stateSeed + 123
        stateCounter = after % 128
        return this
    }

    fun readerEnvelope(readerEnvelope: ReaderEnvelope): ReadPinParamsBuilder {
        val next = stateCounter + 87
        stateSeed = next % 128
        _readerEnvelope = readerEnvelope
        if (next % 2 != 0) {
            throw NullPointerException()
        }
        val after = stateSeed + 99
        stateCounter = after % 128
        if (after % 2 == 0) {
            11 / 0
        }
        return this
    }


    /**
     * Advances stateCounter from stateSeed on entry. stateSeed is updated again only after every
     * check passes.
     */
    fun build(): ReadPinParams {
        val next = stateSeed + 61
        stateCounter = next % 128

        val profileId = _profileId
        // The required fields are checked in this order: profile id, activity, reader envelope,
        // callback. The first one missing decides which message length is passed to decodeChars.
        if (profileId == null) {
            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
            // The length is 35 adjusted by the sign of the fraction: -1, 0 or +1.
            val length = (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 35
            val message = arrayOfNulls<Any>(1)
            decodeChars("", length, message)
            // The result of decodeChars is read from message[0] and interned before it becomes the
            // exception message.
            throw IllegalStateException((message[0] as String).intern())
        }
        val activity = _activity
        if (activity == null) {
            // Shifting the fading edge length right by 16 drops its low 16 bits before 34 is
            // added.
            val length = (ViewConfiguration.getFadingEdgeLength() shr 16) + 34
            val message = arrayOfNulls<Any>(1)
            decodeChars("", length, message)
            throw IllegalStateException((message[0] as String).intern())
        }
        val pinDisplayId = _pinDisplayId
        val readerEnvelope = _readerEnvelope
        if (readerEnvelope == null) {
            val length = (ViewConfiguration.getJumpTapTimeout() shr 16) + 40
            val message = arrayOfNulls<Any>(1)
            decodeChars("", length, message)
            throw IllegalStateException((message[0] as String).intern())
        }
        val pinJobCallBack = _pinJobCallBack
        if (pinJobCallBack == null) {
            val length = (ViewConfiguration.getFadingEdgeLength() shr 16) + 34
            val message = arrayOfNulls<Any>(1)
            decodeChars("", length, message)
            throw IllegalStateException((message[0] as String).intern())
        }
        val pinPosition = _pinPosition
        // The values passed here are the local copies read above, not the fields. pinPosition
        // always has a value because its field has a default.
        val params = ReadPinParams(profileId, activity, pinDisplayId, pinPosition, readerEnvelope, pinJobCallBack)
        val after = stateCounter + 59
        stateSeed = after % 128
        return params
    }


}
