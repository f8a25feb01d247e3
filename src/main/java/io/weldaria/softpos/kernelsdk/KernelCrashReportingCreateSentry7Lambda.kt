/*
 * Runs a stream of numeric instructions and returns what that stream produces. invoke decodes a
 * program string and a separator from the byte table and splits the program by reflection. It
 * parses each part into an Int, then executes the parts one at a time through a
 * KernelCrashReportingFallbackSdkSentryPieces instance, and the value each execute call returns
 * picks the next index. Negative control codes jump, branch on pieces.condition, move values
 * between pieces and the two state fields, or end the run by returning pieces.resultObject. Every
 * reflected class and method name comes from decode, so the init block must fill the table before
 * any call. One step calls snapshotReports, which passes KernelCrashReporting.dataMap to a
 * reflected constructor while holding that map's lock.
 */
package io.weldaria.softpos.kernelsdk

import kotlin.jvm.internal.Lambda

/**
 * Singleton function object of arity zero, so it can be passed where a Function0 is expected;
 * calling it runs invoke.
 */
internal object KernelCrashReportingCreateSentry7Lambda : Lambda<Any?>(0), Function0<Any?> {
    private var decodeSeed = 0
    /**
     * Byte table read by decode; every decode call dereferences it, so it must be filled before
     * use.
     */
    private var encodedBytes: ByteArray? = null

    /**
     * Must stay after the two declarations above, because Kotlin runs property initializers and
     * init blocks in textual order; placed earlier, the = null initializer would erase the loaded
     * table.
     */
    init {
        loadEncodedBytes()
    }

    // Values kept between runs of the instruction stream.
    private var firstState = 0
    private var secondState = 1

    fun snapshotReports(): Map<String, String> {
        // Holds the monitor of KernelCrashReporting.dataMap while a one-argument constructor,
        // found by reflection, receives that map, so code locking the same map cannot change it
        // during construction.
        val result = synchronized(KernelCrashReporting.dataMap) {
            val map = KernelCrashReporting.dataMap
            try {
                val args = arrayOf<Any?>(map)
                val bytes = encodedBytes!!
                val typeStart = bytes[15].toShort()
                val typeKey = (bytes[1] + 1).toByte()
                val type = Class.forName(
                    decode(typeStart.toInt(), (typeStart.toInt() and 0x3e).toByte().toInt(), typeKey.toInt())
                )
                val paramStart = (-bytes[20]).toShort()
                val paramSeed = (bytes[138] + 1).toByte()
                val paramType = Class.forName(decode(paramStart.toInt(), paramSeed.toInt(), 80))
                type.getDeclaredConstructor(paramType).newInstance(*args)
            } catch (e: Throwable) {
                // Reflection wraps a callee's exception in InvocationTargetException, so
                // rethrowing the cause surfaces the real error; an exception without a cause is
                // rethrown unchanged.
                throw e.cause ?: e
            }
        }
        // At runtime only the Map type is checked; key and value types are not, so a non-String
        // entry fails later, where it is read.
        @Suppress("UNCHECKED_CAST")
        return result as Map<String, String>
    }

    /** Decodes an obfuscated string stored in [encodedBytes]. */
    private fun decode(start: Int, seed: Int, lengthKey: Int): String {
        val bytes = encodedBytes
        // The first character comes only from seed+44, and each later one is the previous code
        // minus the next table byte plus 4, with reads starting at start+5. For example,
        // decode(140, 71, 88) yields 93-88 = 5 characters and reads bytes 145 through 148.
        // lengthKey must be below 93 so that at least one byte is written.
        var index = start + 4
        val length = 93 - lengthKey
        var value = seed + 44
        val out = ByteArray(length)
        var position = 0
        if (bytes == null) {
            value = index + -length + 4
        }
        while (true) {
            index++
            val next = position + 1
            out[position] = value.toByte()
            if (next == length) {
                // ISO-8859-1 maps each byte to exactly one char, so the string has exactly length
                // characters.
                return String(out, Charsets.ISO_8859_1)
            }
            value = value + -bytes!![index] + 4
            position = next
        }
    }

    /**
     * Runs once from the init block; nothing else in this object assigns the table.
     */
    private fun loadEncodedBytes() {
        encodedBytes = byteArrayOf(22, 69, 123, -67, 13, -17, 25, 55, -67, 5, 15, 1, 66, -26, -25, -1, 7, 10, 5, 32, -21,
                -14, 15, 31, -16, -11, 13, -17, 25, 55, -67, 5, 15, 1, 66, -27, -16, -11, 0, 9, -1, 9, 3, -1, 10, 3, -2,
                11, -5, 13, -6, 14, 3, -3, 12, -8, 16, 3, -4, 13, 3, -5, 14, -1, 5, 8, -1, 4, 9, -1, 3, 10, 3, -6, 15,
                -1, 1, 12, -1, 3, 10, 3, -7, 16, 3, -8, 17, 3, 0, 5, 8, 3, 0, 5, 8, 3, 0, 4, 9, -1, -1, 14, -1, -2, 15,
                3, 0, 3, 10, -1, 1, 12, -1, 3, 10, 3, 0, 2, 11, 3, 0, 1, 12, 3, 0, 0, 13, 3, 0, 0, 13, -17, 25, 55, -58,
                15, -9, 11, 61, -33, -29, 6, 13, -1, 11, 7, 8, 7, -7, 13, -17, 25, 55, -58, 15, -9, 11, 61, -23, -33,
                -2, 19, 2, 6, -9, 25, -7, -5, 20, 26, -19, -1, -2, 34, -7, -7, -5, 20)
        decodeSeed = 134
    }

    /** @suppress */
    override fun invoke(): Any? {
        // A new pieces instance per call carries operand, condition, inputObject and resultObject
        // for this run only; it receives this object as its argument.
        val pieces = KernelCrashReportingFallbackSdkSentryPieces(this)
        val bytes = encodedBytes!!
        val programStart = (-bytes[139]).toShort()
        val programSeed = bytes[11]
        val programKey = bytes[38]
        val program = decode(programStart.toInt(), programSeed.toInt(), programKey.toInt())
        var index = 0
        val separatorStart: Short = 125
        val separatorSeed = bytes[38]
        val separator = decode(
            separatorStart.toInt(),
            separatorSeed.toInt(),
            (separatorSeed.toInt() or 0x5c).toByte().toInt()
        )
        // 125 ushr 1 gives 62, the seed shared by the class name decoded at start 125.
        val typeSeed = (separatorStart.toInt() ushr 1).toByte()
        val typeKey: Byte = 77

        // Splits the decoded program into its parts.
        val parts = try {
            val args = arrayOf<Any?>(separator)
            val type = Class.forName(decode(separatorStart.toInt(), typeSeed.toInt(), typeKey.toInt()))
            val methodName = decode(140, 71, 88)
            // Decoded with the same arguments as type, so the method takes an argument of its
            // receiver's own class, here the separator.
            val paramType = Class.forName(decode(separatorStart.toInt(), typeSeed.toInt(), typeKey.toInt()))
            type.getMethod(methodName, paramType).invoke(program, *args) as Array<*>
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        // Turns every part into a numeric instruction.
        val instructions = IntArray(parts.size)
        var position = 0
        while (position < parts.size) {
            val part = parts[position]
            val instruction = try {
                val args = arrayOf<Any?>(part)
                val parserStart: Short = 144
                val table = encodedBytes!!
                val parserSeed = (table[138] + 1).toByte()
                val parserKey: Byte = 76
                val parserType = Class.forName(decode(parserStart.toInt(), parserSeed.toInt(), parserKey.toInt()))
                val parseName = decode(160, 74, 86)
                val paramType = Class.forName(decode(separatorStart.toInt(), typeSeed.toInt(), typeKey.toInt()))
                // Invoked with a null receiver, so this is a static method taking one part; the
                // call below turns its result into an Int.
                val parsed = parserType.getMethod(parseName, paramType).invoke(null, *args)
                val valueSeed = (table[138] + 1).toByte()
                val valueType = Class.forName(decode(parserStart.toInt(), valueSeed.toInt(), parserKey.toInt()))
                // 134 or 0x20 gives 166, the start index of the method name decoded below.
                val valueStart = (decodeSeed or 0x20).toShort()
                val valueKey = table[138]
                valueType.getMethod(decode(valueStart.toInt(), valueKey.toInt(), 85)).invoke(parsed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            instructions[position] = instruction
            position++
            index = 0
        }

        // Runs the instruction stream; each step yields a control code for the next jump.
        loop@ while (true) {
            // next defaults to the following instruction; codes with no case go to else and simply
            // advance, while jumping cases use continue, which skips index = next.
            var next = index + 1
            when (pieces.execute(instructions[index])) {
                -15 -> {
                    index = 7
                    continue@loop
                }
                -14 -> {
                    index = 29
                    continue@loop
                }
                -13 -> {
                    // A zero condition after execute(18) moves the run to 28; otherwise it moves
                    // to index+1. For example, at index 5 a nonzero condition continues at 6.
                    pieces.execute(18)
                    if (pieces.condition == 0) {
                        next = 28
                    }
                }
                -12 -> {
                    pieces.operand = 1
                    pieces.execute(2)
                    pieces.execute(13)
                    // Kept for a later -6 step, which feeds it back as operand before execute(9).
                    secondState = pieces.condition
                }
                -11 -> {
                    pieces.operand = firstState
                    pieces.execute(9)
                }
                -10 -> {
                    index = 1
                    continue@loop
                }
                -9 -> {
                    index = 19
                    continue@loop
                }
                -8 -> {
                    // A zero condition jumps to 18; any other value advances by one.
                    pieces.execute(15)
                    if (pieces.condition == 0) {
                        index = 18
                        continue@loop
                    }
                }
                -7 -> {
                    pieces.operand = 1
                    pieces.execute(2)
                    pieces.execute(13)
                    // Kept for a later -11 step, which feeds it back as operand before execute(9).
                    firstState = pieces.condition
                }
                -6 -> {
                    pieces.operand = secondState
                    pieces.execute(9)
                }
                -5 -> {
                    pieces.execute(7)
                    // The loop's only normal exit, so the stream must reach a -5 step to return a
                    // value.
                    return pieces.resultObject
                }
                -4 -> {
                    index = 9
                    continue@loop
                }
                -3 -> {
                    index = 20
                    continue@loop
                }
                -2 -> {
                    pieces.operand = 1
                    pieces.execute(2)
                    pieces.execute(3)
                    // resultObject must hold a KernelCrashReportingCreateSentry7Lambda here, or
                    // the cast throws ClassCastException; the result of snapshotReports goes into
                    // inputObject before execute(4).
                    pieces.inputObject = (pieces.resultObject as KernelCrashReportingCreateSentry7Lambda).snapshotReports()
                    pieces.execute(4)
                }
                -1 -> {
                    index = 4
                    continue@loop
                }
                else -> {}
            }
            index = next
        }
    }

    // Round step of the block decoders that call it; the decoder is not in the tree.
    @JvmStatic
    fun mixRound(state: Any?, value: Int, from: Any?, to: Any?): Int = throw UnsupportedOperationException("hidden decoder not in the tree")

    /**
     * Like mixRound, it throws UnsupportedOperationException on every call and never returns a
     * value.
     */
    @JvmStatic
    fun combine(state: Any?, value: Int, from: Any?, to: Any?): Int = throw UnsupportedOperationException("hidden decoder not in the tree")
}
