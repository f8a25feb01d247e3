/*
 * Builds a map through a reflectively resolved constructor and runs a reflectively built list of
 * integers through a KernelCrashReportingcreateSdkSentry2 instance, returning that instance's
 * object result. The init block fills a byte table, and decode turns slices of it into the class
 * and method names passed to Class.forName and getMethod. copyMap copies nothing itself: it locks
 * KernelCrashReporting.dataMap and hands it to a one-argument constructor. invoke converts decoded
 * text into integers, then steps through them, branching on each code sentry.execute returns.
 * state1 and state2 carry sentry flags between steps and across calls.
 */
package io.weldaria.softpos.kernelsdk

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

/**
 * A singleton, so data, seed, state1 and state2 are shared by every caller and keep their values
 * between invoke calls.
 */
internal object KernelCrashReportingCreateSentry8Action : Lambda<Any?>(0), Function0<Any?> {
    private var data: ByteArray? = null
    private var seed = 0
    private var state1 = 0
    private var state2 = 0

    /**
     * seed is set to 0 before initData, which sets it to 134, so seed is 134 after construction;
     * state1 starts at 0 and state2 at 1.
     */
    init {
        seed = 0
        initData()
        state1 = 0
        state2 = 1
    }

    @Suppress("UNCHECKED_CAST")
    fun copyMap(): Map<String, String> {
        // Holds dataMap's monitor while the resolved constructor receives the map, so other code
        // that locks the same map waits until construction ends.
        val created = synchronized(KernelCrashReporting.dataMap) {
            val map = KernelCrashReporting.dataMap
            try {
                val table = data!!
                val offset = table[15].toShort()
                val start = (offset.toInt() and 0x3e).toByte()
                val mapClass = Class.forName(decode(offset, start.toShort(), (start + 2).toByte().toInt()))
                val argumentClass = Class.forName(
                    decode((-table[20]).toShort(), (table[132] + 1).toByte().toShort(), 74)
                )
                mapClass.getDeclaredConstructor(argumentClass).newInstance(map)
            } catch (e: Throwable) {
                // Unwraps exceptions that reflection wraps, such as InvocationTargetException, so
                // callers see the underlying error; a throwable with no cause is rethrown
                // unchanged.
                throw e.cause ?: e
            }
        }
        // Only the Map type is checked at runtime; key and value types are not verified.
        return created as Map<String, String>
    }

    // Rebuilds an obfuscated string from the data table.
    private fun decode(s: Short, length: Short, index: Int): String {
        val source = data
        var position = s + 4
        val size = 87 - index
        var current = length + 44
        val bytes = ByteArray(size)
        var written = 0
        // When data is null, only a one-character result can return; any longer result reaches
        // source!! and throws NullPointerException.
        if (source == null) {
            current = position + -size + 4
        }
        while (true) {
            position++
            val next = written + 1
            // toByte keeps the low 8 bits, so the running sum wraps rather than overflowing, and
            // the 0xff mask maps each byte to a character from 0 to 255.
            bytes[written] = current.toByte()
            if (next == size) {
                return String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
            }
            current = current + -source!![position] + 4
            written = next
        }
    }

    private fun initData() {
        data = byteArrayOf(
            22,
            69,
            123,
            -67,
            13,
            -17,
            25,
            55,
            -67,
            5,
            15,
            1,
            66,
            -26,
            -25,
            -1,
            7,
            10,
            5,
            32,
            -21,
            -14,
            15,
            31,
            -16,
            -11,
            13,
            -17,
            25,
            55,
            -67,
            5,
            15,
            1,
            66,
            -27,
            -16,
            -11,
            0,
            9,
            -4,
            12,
            3,
            -1,
            10,
            3,
            -2,
            11,
            -5,
            13,
            -6,
            14,
            3,
            -3,
            12,
            -7,
            15,
            3,
            -4,
            13,
            3,
            -5,
            14,
            -1,
            5,
            8,
            -1,
            3,
            10,
            3,
            -6,
            15,
            -1,
            2,
            11,
            3,
            -7,
            16,
            3,
            -8,
            17,
            3,
            0,
            5,
            8,
            3,
            0,
            5,
            8,
            3,
            0,
            4,
            9,
            -1,
            0,
            13,
            -1,
            -1,
            14,
            -1,
            -2,
            15,
            3,
            0,
            3,
            10,
            -1,
            2,
            11,
            3,
            0,
            2,
            11,
            3,
            0,
            1,
            12,
            3,
            0,
            0,
            13,
            3,
            0,
            0,
            13,
            -17,
            25,
            55,
            -58,
            15,
            -9,
            11,
            61,
            -33,
            -29,
            6,
            13,
            -1,
            11,
            7,
            8,
            7,
            -7,
            13,
            -17,
            25,
            55,
            -58,
            15,
            -9,
            11,
            61,
            -23,
            -33,
            -2,
            19,
            2,
            6,
            -9,
            25,
            -7,
            -5,
            20,
            26,
            -19,
            -1,
            -2,
            34,
            -7,
            -7,
            -5,
            20
        )
        // seed is later used as decode's start offset for the method name, and seed + 4 for the
        // converter class.
        seed = 134
    }

    override fun invoke(): Any? {
        // A new sentry is created on each call and given this object, which case -2 expects to get
        // back in objectResult.
        val sentry = KernelCrashReportingcreateSdkSentry2(this)
        val table = data!!
        val receiverText = decode((-table[133]).toShort(), table[11].toShort(), table[38].toInt())
        val argumentKey = table[38]
        val argumentText = decode(119, argumentKey.toShort(), (argumentKey.toInt() or 0x56).toByte().toInt())

        val parts = try {
            // ownerClass and parameterClass come from identical decode arguments, so both name the
            // same class.
            val ownerClass = Class.forName(decode(119, (table[132] + 1).toByte().toShort(), 71))
            val methodName = decode(seed.toShort(), 71, 82)
            val parameterClass = Class.forName(decode(119, (table[132] + 1).toByte().toShort(), 71))
            // receiverText is the receiver and argumentText is the single argument; a result that
            // is not an array throws ClassCastException.
            ownerClass.getMethod(methodName, parameterClass).invoke(receiverText, argumentText) as Array<*>
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        val integers = IntArray(parts.size)
        for (i in parts.indices) {
            val part = parts[i]
            integers[i] = try {
                val converterClass = Class.forName(
                    decode((seed + 4).toShort(), (table[132] + 1).toByte().toShort(), (table[1] + 1).toByte().toInt())
                )
                val converterName = decode(154, 74, 80)
                val parameterClass = Class.forName(decode(119, (table[132] + 1).toByte().toShort(), 71))
                // The converter is called with a null receiver, so it must be static; its result
                // then goes through a no-argument method whose boxed result is cast to Int.
                val converted = converterClass.getMethod(converterName, parameterClass).invoke(null, part)
                val valueClass = Class.forName(
                    decode((seed + 4).toShort(), (table[132] + 1).toByte().toShort(), (table[1] + 1).toByte().toInt())
                )
                valueClass.getMethod(decode(160, table[132].toShort(), 79)).invoke(converted) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Runs the decoded instruction list against the sentry state machine.
        var p = 0
        // p indexes integers, and next defaults to p + 1. Jump codes set p directly and continue.
        // The loop leaves only through code -5 or an exception; a p past the end of integers
        // throws ArrayIndexOutOfBoundsException.
        while (true) {
            var next = p + 1
            when (sentry.execute(integers[p])) {
                -15 -> {
                    p = 7
                    continue
                }
                -14 -> {
                    p = 27
                    continue
                }
                -13 -> {
                    // Runs operation 18 and jumps to index 26 when the resulting flag is 0;
                    // otherwise execution falls through to the next index.
                    sentry.execute(18)
                    if (sentry.flag == 0) next = 26
                }
                -12 -> {
                    // Sets the operand to 1, runs operations 1 and 11, and stores the flag in
                    // state1, which code -6 later loads as the operand for operation 9.
                    sentry.intOperand = 1
                    sentry.execute(1)
                    sentry.execute(11)
                    state1 = sentry.flag
                }
                -11 -> {
                    sentry.intOperand = state2
                    sentry.execute(9)
                }
                -10 -> {
                    p = 1
                    continue
                }
                -9 -> {
                    p = 17
                    continue
                }
                -8 -> {
                    // Runs operation 14 and jumps to index 16 when the flag is 0.
                    sentry.execute(14)
                    if (sentry.flag == 0) next = 16
                }
                -7 -> {
                    // Stores the flag in state2, which code -11 later loads as the operand for
                    // operation 9.
                    sentry.intOperand = 1
                    sentry.execute(1)
                    sentry.execute(11)
                    state2 = sentry.flag
                }
                -6 -> {
                    sentry.intOperand = state1
                    sentry.execute(9)
                }
                -5 -> {
                    // The only normal exit: operation 8 runs, and whatever objectResult then holds
                    // is returned.
                    sentry.execute(8)
                    return sentry.objectResult
                }
                -4 -> {
                    p = 9
                    continue
                }
                -3 -> {
                    p = 18
                    continue
                }
                -2 -> {
                    sentry.intOperand = 1
                    sentry.execute(1)
                    sentry.execute(2)
                    // objectResult must be this object, or ClassCastException is thrown. The map
                    // from copyMap becomes objectInput before operation 3 runs.
                    sentry.objectInput = (sentry.objectResult as KernelCrashReportingCreateSentry8Action).copyMap()
                    sentry.execute(3)
                }
                -1 -> {
                    p = 4
                    continue
                }
                else -> {
                }
            }
            // Reached only by codes that do not jump, including unknown codes, which are ignored.
            p = next
        }
    }

    // Cursor steps of the string decoders that call them; the decoder is not in the tree.
    @JvmStatic
    fun advance(from: Any?, to: Any?): Unit = throw UnsupportedOperationException("hidden decoder not in the tree")

    /**
     * Like advance, this always throws UnsupportedOperationException, so a call never returns
     * normally.
     */
    @JvmStatic
    fun advanceLongCursor(from: Any?, to: Any?): Unit = throw UnsupportedOperationException("hidden decoder not in the tree")
}
