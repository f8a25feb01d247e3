/*
 * Declares a Throwable that wraps a cause, whose companion holds four static dispatchers that
 * forward their arguments to a method found through MethodResolver. Each dispatcher packs its
 * parameters, in order, into an Object array and asks MethodResolver.findCached for a method under
 * a fixed key. Only when that returns null does it call MethodResolver.resolve with values derived
 * from system calls, a fixed id and a name built by decode. The method is invoked with no
 * receiver, its result is cast to the dispatcher's return type, and any exception is unwrapped to
 * its cause before being rethrown.
 */
package io.weldaria.softpos.utils

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.ViewConfiguration
import secure.core.android.reflect.lookup.MethodResolver
import java.lang.reflect.Method

/**
 * Holds only a cause, so its message is taken from that cause by Throwable's constructor.
 */
class IncorrectCredentialsException(cause: Throwable) : Throwable(cause) {
    companion object {
        private val DECODE_TABLE = byteArrayOf()
        /**
         * Base for the offset each dispatcher passes to decode: used as is, plus 2, or OR'd with
         * 0xb.
         */
        private val DECODE_SEED: Int = 32

        // Builds the name of the method that is resolved reflectively
        private fun decode(offset: Int, step: Byte, countSeed: Int): String {
            val table = DECODE_TABLE
            var value = offset + 66
            // Every caller passes countSeed 0, which gives a length of 1, so the loop writes a
            // single byte and returns on its first pass without reading the table.
            val length = 1 - countSeed * 3
            var index = 3 - step * 2
            val out = ByteArray(length)
            if (table == null) {
                value = length + index
            }
            var position = 0
            while (true) {
                val next = position + 1
                // Only the low 8 bits of value are kept, and ISO-8859-1 maps each byte to exactly
                // one char.
                out[position] = value.toByte()
                index++
                if (next == length) {
                    return String(out, Charsets.ISO_8859_1)
                }
                // For longer outputs each byte is the previous value plus the next table entry;
                // index is advanced before it is read.
                value += table[index]
                position = next
            }
        }

        /**
         * Boxes its arguments as (Long, Long, Long, Int) to match the parameter types passed to
         * resolve, and returns the Long result.
         */
        @JvmStatic
        fun dispatchLong(first: Long, second: Long, third: Long, fourth: Int): Long {
            try {
                val args = arrayOfNulls<Any>(4)
                args[3] = fourth
                args[2] = third
                args[1] = second
                args[0] = first
                // The cache lookup comes first, so resolve runs only when nothing is cached under
                // this key.
                var method = MethodResolver.findCached(-521886699)
                if (method == null) {
                    val threadTime = SystemClock.currentThreadTimeMillis()
                    // This is 1 minus a sign of -1, 0 or 1, so any thread time above -1 gives a
                    // kind of 0.
                    val kind = 1 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)
                    // Shifting right by 16 bits means that any pressed-state duration under 65536
                    // yields char 0.
                    val key = (ViewConfiguration.getPressedStateDuration() shr 16).toChar()
                    val size = 36 - TextUtils.indexOf("", '0', 0)
                    val offset = (DECODE_SEED + 2).toByte()
                    val step = 0.toByte()
                    method = MethodResolver.resolve(
                        kind, key, size, 1650151758, false, decode(offset.toInt(), step, step.toInt()),
                        arrayOf<Class<*>>(Long::class.java, Long::class.java, Long::class.java, Int::class.java)
                    )
                }
                // The null receiver makes this a static call.
                return (method as Method).invoke(null, *args) as Long
            } catch (e: Throwable) {
                // Method.invoke wraps the target's exceptions in InvocationTargetException, so
                // rethrowing the cause surfaces the original one, while a throwable with no cause
                // is rethrown unchanged.
                throw e.cause ?: e
            }
        }

        /**
         * Forwards one Int and casts the result to Char.
         */
        @JvmStatic
        fun dispatchChar(first: Int): Char {
            try {
                val args = arrayOf<Any?>(first)
                var method = MethodResolver.findCached(1888990899)
                if (method == null) {
                    val kind = ViewConfiguration.getScrollDefaultDelay() shr 16
                    val uptime = SystemClock.uptimeMillis()
                    // The sign of uptime minus 1 gives char 0 for any positive uptime.
                    val key = ((if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) - 1).toChar()
                    val cpuTime = Process.getElapsedCpuTime()
                    // 38 minus the sign of CPU time: 37 when the time is positive and 38 when it
                    // is zero.
                    val size = 38 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1)
                    val offset = DECODE_SEED.toByte()
                    val step = 0.toByte()
                    method = MethodResolver.resolve(
                        kind, key, size, -232242200, false, decode(offset.toInt(), step, step.toInt()),
                        arrayOf<Class<*>>(Int::class.java)
                    )
                }
                return (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        /**
         * Forwards two objects and discards whatever the invoked method returns.
         */
        @JvmStatic
        fun dispatchVoid(first: Any?, second: Any?) {
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = second
                args[0] = first
                var method = MethodResolver.findCached(-1060475107)
                if (method == null) {
                    val kind = ViewConfiguration.getKeyRepeatDelay() shr 16
                    val threadTime = SystemClock.currentThreadTimeMillis()
                    val key = (1 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)).toChar()
                    val size = TextUtils.getTrimmedLength("") + 37
                    // 32 OR 0xb gives an offset of 43.
                    val offset = (DECODE_SEED or 0xb).toByte()
                    val step = 0.toByte()
                    method = MethodResolver.resolve(
                        kind, key, size, 1115003462, false, decode(offset.toInt(), step, step.toInt()),
                        arrayOf<Class<*>>(Any::class.java, Any::class.java)
                    )
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        /**
         * Forwards eleven mixed object and int arguments in their declared order and returns an
         * Int.
         */
        @JvmStatic
        fun dispatchInt(
            first: Any?, second: Any?, third: Int, fourth: Int, fifth: Any?, sixth: Any?,
            seventh: Int, eighth: Int, ninth: Any?, tenth: Int, eleventh: Any?
        ): Int {
            try {
                val args = arrayOfNulls<Any>(11)
                args[10] = eleventh
                args[9] = tenth
                args[8] = ninth
                args[7] = eighth
                args[6] = seventh
                args[5] = sixth
                args[4] = fifth
                args[3] = fourth
                args[2] = third
                args[1] = second
                args[0] = first
                var method = MethodResolver.findCached(1415506899)
                if (method == null) {
                    val kind = -1 - TextUtils.lastIndexOf("", '0', 0, 0)
                    // The alpha channel of color 0 is 0, so the key is char 0.
                    val key = Color.alpha(0).toChar()
                    val realtime = SystemClock.elapsedRealtime()
                    // 36 plus the sign of elapsed realtime, which gives 37 once any time has
                    // elapsed.
                    val size = (if (realtime < 0L) -1 else if (realtime == 0L) 0 else 1) + 36
                    val offset = 0.toByte()
                    // Both the offset and the step are 0, so decode also gets 0 as its countSeed.
                    val step = offset
                    method = MethodResolver.resolve(
                        kind, key, size, -689889656, false, decode(offset.toInt(), step, step.toInt()),
                        arrayOf<Class<*>>(
                            Any::class.java, Any::class.java, Int::class.java, Int::class.java, Any::class.java,
                            Any::class.java, Int::class.java, Int::class.java, Any::class.java, Int::class.java,
                            Any::class.java
                        )
                    )
                }
                return (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }
}
