/*
 * Holds a card envelope with an optional PIN envelope and optional Vas, and turns them into JSON
 * or text. Every key and label is built at run time by decodeString, which runs decryptString to
 * shift each char by an offset, map it through a method found by MethodResolver, then rotate and
 * maybe reverse the array. The companion's init sets lookupKey before any char mapping, and
 * decodeLiteral builds the name argument passed to MethodResolver.resolve.
 */
package io.weldaria.softpos.library

import android.os.Process
import android.os.SystemClock
import io.weldaria.softpos.kernelsdk.Vas
import io.weldaria.softpos.reader.obf.decode.DecodeState
import io.weldaria.softpos.reader.obf.reflect.MethodResolver
import org.json.JSONObject
import java.lang.reflect.Method
import kotlin.math.sign

/**
 * vas defaults to null, so callers may pass only the two envelopes; as a data class, equals,
 * hashCode and copy cover all three fields.
 */
data class ReaderEnvelope(
    val card_envelope: CardEnvelope,
    val pin_envelope: PinEnvelope?,
    val vas: Vas? = null,
) {

    fun toJson(): JSONObject {
        val json = JSONObject()

        // The card envelope key is always written, while the PIN and Vas keys are added only when
        // those values are non-null, so an absent one leaves no key at all.
        json.put(decodeString(174, 4, false, "", 13),
            card_envelope.toJson())
        pin_envelope?.run {
            json.put(decodeString(176, 10, false, "", 12),
                toJson())
        }
        vas?.run {
            json.put(decodeString(179, 2, false, "", 3),
                toJson())
        }

        return json
    }

    override fun toString(): String {
        return StringBuilder().apply {
            append(decodeString(168, 21, true, "", 29)).append(card_envelope)
            // A non-negative Long has sign 0 or 1, so the length passed here is 14 or 15.
            append(decodeString(163, 5, false, "", Process.getElapsedCpuTime().sign + 14)).append(pin_envelope)
            // As above, the sign of uptime makes this length 5 or 6.
            append(decodeString(146, 4, true, "", SystemClock.uptimeMillis().sign + 5)).append(vas)
            append(')')
        }.toString()
    }

    // Shifts each char by the offset, maps it through a resolved helper, then rotates and optionally reverses the result.
    private fun decryptString(offset: Int, shift: Int, reverse: Boolean, s: String?, length: Int, out: Array<Any?>) {
        val chars: CharArray? = s?.toCharArray()
        val result = DecodeState()

        var cs1 = CharArray(length)
        result.middle = 0
        while (result.middle < length) {
            result.right = chars!![result.middle].code
            // The sum keeps only its low 16 bits, so it wraps: offset 174 plus code 0xFFF0 gives
            // 0x009E.
            cs1[result.middle] = ((offset + (result.right) ) and 0xFFFF).toChar()
            cs1[result.middle] = invokeCharHelper(cs1[result.middle], lookupKey)
            // Nothing else in the loop changes result.middle, so the loop ends only through this
            // call's effect on the shared state.
            this.invokeHelper(result, result)
        }
        // Rotates left by shift, moving the first shift chars to the end: with length 5 and shift
        // 2, abcde becomes cdeab.
        if (shift > 0) {
            result.left = shift
            val cs2 = CharArray(length)
            System.arraycopy(cs1, 0, cs2, 0, length)
            System.arraycopy(cs2, 0, cs1, length - (result.left), result.left)
            System.arraycopy(cs2, result.left, cs1, 0, length - (result.left))
        }
        // Reversal runs after the rotation, so both steps apply when both are requested.
        if (reverse) {
            val cs2 = CharArray(length)
            result.middle = 0
            while (result.middle < length) {
                cs2[result.middle] = cs1[length - result.middle - 1]
                this.invokeHelper(result, result)
            }
            cs1 = cs2
        }
        out[0] = String(cs1)
    }

    // Advances the decode state through a reflectively resolved method.
    private fun invokeHelper(a: Any, b: Any) {
        try {
            val m = MethodResolver.getCached(1272935651)
                ?: MethodResolver.resolve('\u0000', 1323, 45, 1923724578, false, decodeLiteral(0, 0, 1),
                    arrayOf<Class<*>>(Any::class.java, Any::class.java))
            (m as Method).invoke(null, a, b)
        } catch (e: Throwable) {
            // Reflection wraps a thrown exception in InvocationTargetException, so rethrowing the
            // cause passes on the helper's own exception.
            throw e.cause ?: e
        }
    }

    // Maps a single char with the lookup key through a reflectively resolved method.
    private fun invokeCharHelper(c: Char, key: Int): Char {
        try {
            // The cache is checked by id first. compareTo(-1L) is 1 for any non-negative thread
            // time, giving 3214 here.
            val m = MethodResolver.getCached(473983125)
                ?: MethodResolver.resolve('\u0000', 3215 - SystemClock.currentThreadTimeMillis().compareTo(-1L),
                    Process.getElapsedCpuTime().sign + 45, 624339284, false, decodeLiteral(0, 0, 0),
                    arrayOf<Class<*>>(Int::class.java, Int::class.java))
            // The boxed result is cast to Char, so a return of another type throws
            // ClassCastException.
            return (m as Method).invoke(null, c.code, key) as Char
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }

    private fun decodeString(offset: Int, shift: Int, reverse: Boolean, s: String?, length: Int): String {
        val out = arrayOfNulls<Any>(1)
        decryptString(offset, shift, reverse, s, length, out)
        // Interning makes equal decoded strings share one pooled instance.
        return (out[0] as String).intern()
    }


    companion object {
        private var tableBytes: ByteArray? = byteArrayOf()

        /**
         * Passed to every char mapping; the companion init sets it when the class is first loaded.
         */
        private var lookupKey: Int = 0

        internal fun initLookupKey() {
            lookupKey = -1661734088
        }

        init {
            initLookupKey()
        }

        // Builds a short string from the byte table; each byte keeps only its low 8 bits as a char.
        private fun decodeLiteral(b: Byte, s: Short, s1: Short): String {
            // With s 0, count and last are 0 and b1 holds one byte, so the loop returns on its
            // first pass: 115 for s1 0, 113 for s1 1.
            var value = 115 - s1 * 2
            val table = tableBytes
            val count = s * 4
            var displacement = b * 3 + 4
            val b1 = ByteArray(1 - count)
            val last = 0 - count
            var index = 0

            if (table == null) {
                value = -displacement + last
                displacement++
            }
            while (true) {
                b1[index] = value.toByte()
                if (index == last) {
                    // Masking with 0xFF maps a negative byte to 128..255 rather than a
                    // sign-extended char.
                    return String(CharArray(b1.size) { (b1[it].toInt() and 0xFF).toChar() })
                }
                index++
                value = -table!![displacement] + value
                displacement++
            }
        }
    }
}
