/*
 * Turns an encoded text into an integer program and runs it through a
 * KernelCrashReportingFallbackSdkSentryCrumb bound to this object, acting on the negative codes
 * that executed instructions return. Every class and method name it needs is rebuilt by decode
 * from the byte table that the init block installs, so all other members depend on initEncodedData
 * having run first. The program reaches createSdkMap through code -2, which gives the crumb a map
 * built from KernelCrashReporting.dataMap. The two guard fields carry results from one code to a
 * later one across loop iterations.
 */
package io.weldaria.softpos.kernelsdk

internal object SdkSentryCrumbProvider : Function0<Any?> {

    private var baseOffset = 0
    private var encodedData: ByteArray? = null

    init {
        // These two fields are declared before this block, so their initializers run first and
        // initEncodedData then overwrites them; if they were declared after it, they would reset
        // encodedData to null and baseOffset to 0.
        initEncodedData()
    }

    // Guard values exchanged with the crumb while the opcode program runs
    private var primaryGuard = 0
    private var secondaryGuard = 1

    override fun invoke(): Any? {
        // The crumb gets this object so that the program can later push it and code -2 can cast it
        // back to call createSdkMap.
        val crumb = KernelCrashReportingFallbackSdkSentryCrumb(this)
        val data = encodedData!!
        val source = decode((-data[169]).toShort(), data[11].toShort(), data[38].toInt())
        val typeOffset: Short = 155
        // With data[38] and the size passed in, length is 123 minus the size, so the separator's
        // length follows from that byte.
        val separator = decode(typeOffset, data[38].toShort(), (data[38].toInt() or 0x7a).toByte().toInt())
        val typeSize = 107

        // Splits the encoded program text and parses every part into an opcode
        val opcodes = try {
            // Reflection calls throw wrapped exceptions; the catch below rethrows the cause so
            // callers see the underlying error.
            val parts = Class.forName(decode(typeOffset, (data[168] + 1).toByte().toShort(), typeSize))
                .getMethod(
                    decode(170, 71, 118),
                    Class.forName(decode(typeOffset, (data[168] + 1).toByte().toShort(), typeSize))
                )
                .invoke(source, separator) as Array<*>
            val parsedOpcodes = IntArray(parts.size)
            for (i in parts.indices) {
                // Each part goes through two reflective calls: a static one that parses the text,
                // then an instance call on its result whose value is cast to Int.
                val parsed = Class.forName(decode((baseOffset or 0x28).toShort(), (data[168] + 1).toByte().toShort(), 106))
                    .getMethod(
                        decode((baseOffset or 0x38).toShort(), 74, 116),
                        Class.forName(decode(typeOffset, (data[168] + 1).toByte().toShort(), typeSize))
                    )
                    .invoke(null, parts[i])
                parsedOpcodes[i] = Class.forName(decode((baseOffset or 0x28).toShort(), (data[168] + 1).toByte().toShort(), 106))
                    .getMethod(decode(196, data[168].toShort(), 115))
                    .invoke(parsed) as Int
            }
            parsedOpcodes
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        // Runs the opcode program through the crumb
        var index = 0
        // The loop exits only through the -5 return or a throw; an index past the end of opcodes
        // throws like any other failure.
        while (true) {
            val next = index + 1
            try {
                // A negative code selects a jump target or an extra step, and any other code falls
                // through to the following instruction.
                index = when (crumb.executeInstruction(opcodes[index])) {
                    -18 -> 36
                    -17 -> {
                        crumb.executeInstruction(20)
                        val code = crumb.result
                        // The first test adds nothing, so the program jumps to 1 only when result
                        // is 67 (for example, 9 or 0 go to 31).
                        if (code != 9 && code == 67) 1 else 31
                    }
                    -16 -> {
                        crumb.executeInstruction(8)
                        // Instruction 8 leaves the value in lastPopped, and the program rethrows
                        // it; this fails with a ClassCastException if that value is not a
                        // Throwable.
                        throw crumb.lastPopped as Throwable
                    }
                    -15 -> 37
                    -14 -> 39
                    -13 -> {
                        crumb.executeInstruction(18)
                        if (crumb.result == 0) 29 else next
                    }
                    -12 -> {
                        // Codes -12 and -7 share these steps and differ only in the guard they
                        // fill; -6 later reads primaryGuard and -11 reads secondaryGuard back into
                        // stackOffset.
                        crumb.stackOffset = 1
                        crumb.executeInstruction(2)
                        crumb.executeInstruction(13)
                        primaryGuard = crumb.result
                        next
                    }
                    -11 -> {
                        crumb.stackOffset = secondaryGuard
                        crumb.executeInstruction(10)
                        next
                    }
                    -10 -> 9
                    -9 -> 19
                    -8 -> {
                        crumb.executeInstruction(15)
                        if (crumb.result == 0) 18 else next
                    }
                    -7 -> {
                        crumb.stackOffset = 1
                        crumb.executeInstruction(2)
                        crumb.executeInstruction(13)
                        secondaryGuard = crumb.result
                        next
                    }
                    -6 -> {
                        crumb.stackOffset = primaryGuard
                        crumb.executeInstruction(10)
                        next
                    }
                    -5 -> {
                        crumb.executeInstruction(8)
                        return crumb.lastPopped
                    }
                    -4 -> 20
                    -3 -> 11
                    -2 -> {
                        crumb.stackOffset = 1
                        crumb.executeInstruction(2)
                        crumb.executeInstruction(3)
                        // The popped value must be this provider, or the cast throws; the map
                        // becomes the seed that instruction 4 then consumes.
                        crumb.seed = (crumb.lastPopped as SdkSentryCrumbProvider).createSdkMap()
                        crumb.executeInstruction(4)
                        next
                    }
                    -1 -> 4
                    else -> next
                }
            } catch (e: Throwable) {
                // Only the guarded block of the program handles its own failures
                if (next < 33 || next > 36) {
                    throw e
                }
                crumb.seed = e
                crumb.executeInstruction(23)
                index = 30
            }
        }
    }

    fun createSdkMap(): Map<String, String> {
        // The lock on dataMap is held while the new map is built from it, so writers that lock the
        // same object cannot change it mid-copy.
        val created = synchronized(KernelCrashReporting.dataMap) {
            val source = KernelCrashReporting.dataMap
            try {
                val data = encodedData!!
                val offset = data[15].toShort()
                val mapClass = Class.forName(decode(offset, (offset.toInt() and 0x3e).toByte().toShort(), 100))
                val argumentClass = Class.forName(decode((-data[20]).toShort(), (data[168] + 1).toByte().toShort(), 110))
                // This looks up a one-argument constructor whose parameter type is the second
                // decoded class and passes dataMap to it.
                mapClass.getDeclaredConstructor(argumentClass).newInstance(source)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // The cast is unchecked; wrong entry types would only fail later, when entries are read.
        @Suppress("UNCHECKED_CAST")
        return created as Map<String, String>
    }

    private fun initEncodedData() {
        encodedData = byteArrayOf(22, 69, 123, -67, 13, -17, 25, 55, -67, 5, 15, 1, 66, -26, -25, -1, 7, 10, 5, 32, -21,
                -14, 15, 31, -16, -11, 13, -17, 25, 55, -67, 5, 15, 1, 66, -27, -16, -11, 0, 9, -1, 9, 3, -1, 10, 3, -2,
                11, -5, 13, -5, 13, -6, 14, -7, 15, 3, -3, 12, -9, 17, 3, -4, 13, 3, -5, 14, -1, 4, 9, -1, 3, 10, 3, -6,
                15, -1, 1, 12, 3, -7, 16, 3, -8, 17, 3, 0, 5, 8, 3, 0, 5, 8, 3, 0, 4, 9, -1, -1, 14, -1, -2, 15, -1, 3,
                10, 3, 0, 3, 10, -5, 13, -6, 14, 3, 0, 2, 11, 3, 0, 1, 12, 3, 0, 0, 13, 3, 0, -1, 14, -1, 9, 3, -1, 10,
                -1, -4, 17, -7, 15, 3, -2, 11, 3, 0, -2, 15, -2, 5, 9, 3, 0, -3, 16, -2, 4, 10, 3, 0, -3, 13, -17, 25,
                55, -58, 15, -9, 11, 61, -33, -29, 6, 13, -1, 11, 7, 8, 7, -7, 13, -17, 25, 55, -58, 15, -9, 11, 61,
                -23, -33, -2, 19, 2, 6, -9, 25, -7, -5, 20, 26, -19, -1, -2, 34, -7, -7, -5, 20)
        // The base value for the (baseOffset or n) offsets in invoke is set here, after the table,
        // and is 0 until init runs.
        baseOffset = 134
    }

    // Decodes a string of (123 - size) characters from the encoded data
    private fun decode(offset: Short, seed: Short, size: Int): String {
        val data = encodedData
        // position starts at offset + 4 and is incremented before each read, so the first byte
        // used is data[offset + 5]; for example, offset 155 reads from index 160 onward.
        var position = offset + 4
        // For size 107 this yields 16 characters; size must stay below 123, since a zero-length
        // array would overflow on the first write.
        val length = 123 - size
        var value = seed + 44
        val chars = CharArray(length)
        var index = 0
        // Without a table, the first character comes from position and length, and any later step
        // fails on data!!.
        if (data == null) {
            value = position - length + 4
        }
        while (true) {
            position++
            chars[index++] = (value and 0xFF).toChar()
            if (index == length) {
                return String(chars)
            }
            // Each further character is the previous value minus the next byte plus 4, and only
            // its low 8 bits are emitted.
            value = value - data!![position] + 4
        }
    }
}
