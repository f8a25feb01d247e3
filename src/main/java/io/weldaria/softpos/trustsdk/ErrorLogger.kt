/*
 * Passes an error message and its Throwable to a static method that MethodResolver supplies and
 * that is then called through reflection. invoke first asks MethodResolver.cachedMethod for a
 * fixed id. If that returns null, it builds a name with decodeName from encodedName and passes
 * that name to resolveMethod, together with seed values and the parameter types (String,
 * Throwable). initNameTable fills encodedName from the init block, so the table is set before the
 * first call.
 */
package io.weldaria.softpos.trustsdk

import android.os.SystemClock
import android.view.View
import android.view.ViewConfiguration
import io.weldaria.softpos.trustsdk.obf.reflect.MethodResolver
import java.lang.reflect.Method

object ErrorLogger : (String, Throwable) -> Unit {
    private var encodedName: ByteArray? = null
    private var decoderValue = 0

    init {
        initNameTable()
    }

    // Looks up the target method by id, resolving it reflectively when it is not known yet.
    override operator fun invoke(message: String, cause: Throwable) {
        try {
            val args = arrayOfNulls<Any>(2)
            args[1] = cause
            args[0] = message
            var method: Any? = MethodResolver.cachedMethod(-1018985038)
            if (method == null) {
                val seedChar = (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar()
                val elapsedRealtime = SystemClock.elapsedRealtime()
                // This takes the sign of elapsedRealtime, so on a device that has been running the
                // seed is 1 + 43 = 44.
                val seedFirst = (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 43
                val seedSecond = View.getDefaultSize(0, 0) + 8090
                val first: Byte = 0
                val second: Byte = first
                val nameOut = arrayOfNulls<Any>(1)
                decodeName(first.toInt(), second.toShort(), second.toShort(), nameOut)
                method = MethodResolver.resolveMethod(
                    seedChar, seedFirst, seedSecond, -446855672, false, nameOut[0] as String,
                    arrayOf<Class<*>>(String::class.java, Throwable::class.java)
                )
            }
            (method as Method).invoke(null, *args)
        } catch (e: Throwable) {
            // Method.invoke wraps a failure inside the target in InvocationTargetException, so
            // rethrowing its cause hands the caller the target's own exception; a throwable
            // without a cause is rethrown as is.
            val reason = e.cause
            if (reason != null) {
                throw reason
            }
            throw e
        }
    }

    // Decodes the string handed to the method resolver from the encoded table.
    private fun decodeName(base: Int, start: Short, length: Short, out: Array<Any?>) {
        // With the all-zero arguments passed from invoke, reading starts at table index 4 and the
        // output holds 11 bytes starting with 116. Each later byte is the previous one minus the
        // table byte plus 2.
        var index = 4 - start * 4
        val size = length * 4 + 11
        var value = 116 - base * 2
        val table = encodedName
        val result = ByteArray(size)
        var pos: Int
        if (table == null) {
            index++
            value = size + -value + 2
            pos = 0
        } else {
            pos = 0
        }
        while (true) {
            result[pos] = value.toByte()
            if (++pos == size) {
                out[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            val next = table!![index]
            index++
            value = value + -next + 2
        }
    }

    internal fun initNameTable() {
        encodedName = byteArrayOf()
        decoderValue = 80
    }
}
