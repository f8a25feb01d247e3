/*
 * Sends a single message string to a static method obtained from MethodResolver and calls it
 * through reflection. invoke checks MethodResolver.cachedMethod for a fixed id first. On a miss it
 * takes a byte from encodedName, uses it as every argument to decodeName to build a name, and
 * hands that name to resolveMethod with seed values and the parameter type String. initNameTable
 * runs from the init block, so encodedName is assigned before invoke can read it.
 */
package io.weldaria.softpos.trustsdk

import android.graphics.Color
import android.view.View
import android.widget.ExpandableListView
import io.weldaria.softpos.trustsdk.obf.reflect.MethodResolver
import java.lang.reflect.Method

object InfoLogger : (String) -> Unit {
    private var encodedName: ByteArray? = null
    private var decoderValue = 0

    init {
        initNameTable()
    }

    // Looks up the target method by id, resolving it reflectively when it is not known yet.
    override operator fun invoke(message: String) {
        try {
            val args = arrayOf<Any?>(message)
            var method: Any? = MethodResolver.cachedMethod(738533919)
            if (method == null) {
                val seedChar = (ExpandableListView.getPackedPositionChild(0L) + 1).toChar()
                // Color.red(0) and View.combineMeasuredStates(0, 0) are both 0, so seedFirst is 44
                // and seedSecond is 8090.
                val seedFirst = Color.red(0) + 44
                val seedSecond = View.combineMeasuredStates(0, 0) + 8090
                val first: Byte = encodedName!![4]
                val second: Byte = first
                val nameOut = arrayOfNulls<Any>(1)
                decodeName(first.toShort(), second.toInt(), second, nameOut)
                method = MethodResolver.resolveMethod(
                    seedChar, seedFirst, seedSecond, 169550245, false, nameOut[0] as String,
                    arrayOf<Class<*>>(String::class.java)
                )
            }
            (method as Method).invoke(null, *args)
        } catch (e: Throwable) {
            // Exceptions from the reflective call come wrapped, so the cause is rethrown when
            // there is one and the caught throwable otherwise.
            val reason = e.cause
            if (reason != null) {
                throw reason
            }
            throw e
        }
    }

    // Decodes the string handed to the method resolver from the encoded table.
    private fun decodeName(length: Short, base: Int, start: Byte, out: Array<Any?>) {
        // The output holds 11 - 2 * length bytes, so its last index is 10 - 2 * length. The first
        // byte is base * 3 + 116, and each later byte is the previous byte minus the current table
        // byte minus 1, reading forward from start * -2 + 4.
        val doubled = length * 2
        var addend = base * 3 + 116
        var accumulator = 4 - start * 2
        val table = encodedName
        val result = ByteArray(11 - doubled)
        val last = 10 - doubled
        run decode@{
            var readIndex: Int
            var writeIndex: Int
            if (table == null) {
                readIndex = accumulator
                writeIndex = 0
            } else {
                val current = 0
                result[current] = addend.toByte()
                writeIndex = current + 1
                if (current == last) {
                    return@decode
                }
                val next = table[accumulator]
                readIndex = accumulator
                accumulator = addend
                addend = next.toInt()
            }
            while (true) {
                readIndex++
                accumulator = accumulator + -addend - 1
                val current = writeIndex
                result[current] = accumulator.toByte()
                writeIndex = current + 1
                if (current == last) {
                    break
                }
                addend = table!![readIndex].toInt()
            }
        }
        out[0] = String(result, Charsets.ISO_8859_1)
    }

    internal fun initNameTable() {
        encodedName = byteArrayOf()
        decoderValue = 173
    }
}
