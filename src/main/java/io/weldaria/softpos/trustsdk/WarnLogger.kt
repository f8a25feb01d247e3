/*
 * Sends a warning message to a static method obtained from MethodResolver and calls it through
 * reflection. invoke checks MethodResolver.cachedMethod for a fixed id first. On a miss it derives
 * a start value from encodedName, builds a name with decodeName, and passes that name to
 * resolveMethod with seed values and the parameter type String. initNameTable assigns the table
 * from the init block before any call.
 */
package io.weldaria.softpos.trustsdk

import android.graphics.PointF
import android.view.ViewConfiguration
import io.weldaria.softpos.trustsdk.obf.reflect.MethodResolver
import java.lang.reflect.Method

object WarnLogger : (String) -> Unit {
    private var encodedName: ByteArray? = null
    private var decoderValue = 0

    init {
        initNameTable()
    }

    // Looks up the target method by id, resolving it reflectively when it is not known yet.
    override operator fun invoke(message: String) {
        try {
            val args = arrayOf<Any?>(message)
            var method: Any? = MethodResolver.cachedMethod(-1989417376)
            if (method == null) {
                val seedChar = (android.os.Process.myPid() shr 22).toChar()
                val length = PointF.length(0.0f, 0.0f)
                // PointF.length(0, 0) is 0, so the sign term is 0 and seedFirst is 44.
                val seedFirst = 44 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1)
                val seedSecond = 8090 - (ViewConfiguration.getEdgeSlop() shr 16)
                val first = (encodedName!![4] + 1).toByte()
                val second: Byte = first
                val nameOut = arrayOfNulls<Any>(1)
                decodeName(first.toShort(), second.toShort(), second.toInt(), nameOut)
                method = MethodResolver.resolveMethod(
                    seedChar, seedFirst, seedSecond, -1351227942, false, nameOut[0] as String,
                    arrayOf<Class<*>>(String::class.java)
                )
            }
            (method as Method).invoke(null, *args)
        } catch (e: Throwable) {
            // The target's own exception is rethrown when the reflective wrapper carries one as
            // its cause.
            val reason = e.cause
            if (reason != null) {
                throw reason
            }
            throw e
        }
    }

    // Decodes the string handed to the method resolver from the encoded table.
    private fun decodeName(start: Short, length: Short, base: Int, out: Array<Any?>) {
        val table = encodedName
        // Reading starts at start * 2 + 4 and the output holds 11 - 2 * length bytes. The first
        // byte is 116 - base * 2, and each later byte adds the next table byte to the previous
        // value.
        var index = start * 2 + 4
        var value = 116 - base * 2
        val doubled = length * 2
        val result = ByteArray(11 - doubled)
        val last = 10 - doubled
        var pos = -1
        if (table == null) {
            value = index + last
            index++
        }
        while (true) {
            pos++
            result[pos] = value.toByte()
            if (pos == last) {
                out[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            value += table!![index]
            index++
        }
    }

    internal fun initNameTable() {
        encodedName = byteArrayOf()
        decoderValue = 20
    }
}
