/*
 * Decodes an integer program from an encoded text and runs it through a
 * KernelCrashReportingFallbackSdkSentry bound to this object, acting on the negative codes that
 * executeOp returns. Class and method names are rebuilt by decode from the byte table set up in
 * the init block, so every member relies on that table. Code -2 makes the sentry call
 * createSdkMap, which copies KernelCrashReporting.dataMap while holding its lock. The two guard
 * fields hold results between codes from one loop iteration to a later one.
 */
package io.weldaria.softpos.kernelsdk

internal object SdkSentryProvider : Function0<Any?> {

    private var baseOffset = 0
    private var encodedData: ByteArray? = null

    init {
        // baseOffset and encodedData are declared above this block, so their initializers run
        // before initEncodedData replaces them.
        initEncodedData()
    }

    // Guard values exchanged with the sentry while the opcode program runs
    private var primaryGuard = 0
    private var secondaryGuard = 1

    override fun invoke(): Any? {
        // The sentry holds this provider so that code -2 can cast a popped value back to it.
        val sentry = KernelCrashReportingFallbackSdkSentry(this)
        val data = encodedData!!
        val source = decode((-data[173]).toShort(), data[11].toShort(), data[38].toInt())
        val separator = decode(
            (baseOffset or 0x19).toShort(),
            data[38].toShort(),
            (data[38].toInt() or 0x7e).toByte().toInt()
        )
        val typeSize = 111

        // Splits the encoded program text and parses every part into an opcode
        val opcodes = try {
            // Any error thrown inside a reflective call arrives wrapped, and the catch below
            // rethrows its cause.
            val parts = Class.forName(decode((baseOffset or 0x19).toShort(), (data[172] + 1).toByte().toShort(), typeSize))
                .getMethod(
                    decode((baseOffset or 0x28).toShort(), 71, (data[2] - 1).toByte().toInt()),
                    Class.forName(decode((baseOffset or 0x19).toShort(), (data[172] + 1).toByte().toShort(), typeSize))
                )
                .invoke(source, separator) as Array<*>
            val parsedOpcodes = IntArray(parts.size)
            for (i in parts.indices) {
                // Each part is parsed by a static reflective call, then converted by an instance
                // call on the parsed value and cast to Int.
                val parsed = Class.forName(decode(178, (data[172] + 1).toByte().toShort(), 110))
                    .getMethod(
                        decode(194, 74, 120),
                        Class.forName(decode((baseOffset or 0x19).toShort(), (data[172] + 1).toByte().toShort(), typeSize))
                    )
                    .invoke(null, parts[i])
                parsedOpcodes[i] = Class.forName(decode(178, (data[172] + 1).toByte().toShort(), 110))
                    .getMethod(decode(200, data[172].toShort(), 119))
                    .invoke(parsed) as Int
            }
            parsedOpcodes
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        // Runs the opcode program through the sentry
        var index = 0
        // Leaving this loop takes either the -5 return or an exception; running past the last
        // opcode throws.
        while (true) {
            val next = index + 1
            try {
                index = when (sentry.executeOp(opcodes[index])) {
                    -18 -> 36
                    -17 -> {
                        sentry.executeOp(23)
                        // A result of 4 jumps to index 7, and any other result jumps to index 32.
                        if (sentry.result != 4) 32 else 7
                    }
                    -16 -> {
                        sentry.executeOp(7)
                        // The value popped by op 7 is thrown as is; a non-Throwable makes the cast
                        // fail instead.
                        throw sentry.lastPopped as Throwable
                    }
                    -15 -> 37
                    -14 -> 39
                    -13 -> {
                        sentry.executeOp(19)
                        if (sentry.result == 0) 30 else next
                    }
                    -12 -> {
                        // Here -12 stores into secondaryGuard, which -6 reads back, while -7
                        // stores into primaryGuard, which -11 reads back.
                        sentry.stackOffset = 1
                        sentry.executeOp(1)
                        sentry.executeOp(15)
                        secondaryGuard = sentry.result
                        next
                    }
                    -11 -> {
                        sentry.stackOffset = primaryGuard
                        sentry.executeOp(9)
                        next
                    }
                    -10 -> 1
                    -9 -> 21
                    -8 -> {
                        sentry.executeOp(16)
                        if (sentry.result == 0) 20 else next
                    }
                    -7 -> {
                        sentry.stackOffset = 1
                        sentry.executeOp(1)
                        sentry.executeOp(15)
                        primaryGuard = sentry.result
                        next
                    }
                    -6 -> {
                        sentry.stackOffset = secondaryGuard
                        sentry.executeOp(9)
                        next
                    }
                    -5 -> {
                        sentry.executeOp(7)
                        return sentry.lastPopped
                    }
                    -4 -> 9
                    -3 -> 22
                    -2 -> {
                        sentry.stackOffset = 1
                        sentry.executeOp(1)
                        sentry.executeOp(2)
                        // The cast needs the popped value to be this provider; the resulting map
                        // is set as the seed before op 3 runs.
                        sentry.seed = (sentry.lastPopped as SdkSentryProvider).createSdkMap()
                        sentry.executeOp(3)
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
                sentry.seed = e
                sentry.executeOp(26)
                index = 31
            }
        }
    }

    fun createSdkMap(): Map<String, String> {
        // Holding the dataMap lock during the reflective construction keeps code that synchronizes
        // on that map from changing it while it is read.
        val created = synchronized(KernelCrashReporting.dataMap) {
            val source = KernelCrashReporting.dataMap
            try {
                val data = encodedData!!
                val offset = data[15].toShort()
                val mapClass = Class.forName(decode(offset, (offset.toInt() and 0x3e).toByte().toShort(), 104))
                val argumentClass = Class.forName(decode((-data[20]).toShort(), (data[172] + 1).toByte().toShort(), 114))
                // The first decoded class is built through a constructor taking one argument of
                // the second decoded class, with dataMap as that argument.
                mapClass.getDeclaredConstructor(argumentClass).newInstance(source)
            } catch (e: Throwable) {
                // The constructor's failure arrives wrapped, so its cause is rethrown when
                // present.
                throw e.cause ?: e
            }
        }
        // Entry types are not checked by this cast; a mismatch surfaces only when entries are
        // read.
        @Suppress("UNCHECKED_CAST")
        return created as Map<String, String>
    }

    private fun initEncodedData() {
        encodedData = byteArrayOf(22, 69, 123, -67, 13, -17, 25, 55, -67, 5, 15, 1, 66, -26, -25, -1, 7, 10, 5, 32, -21,
                -14, 15, 31, -16, -11, 13, -17, 25, 55, -67, 5, 15, 1, 66, -27, -16, -11, 0, 9, -4, 12, 3, -1, 10, 3,
                -2, 11, -5, 13, -6, 14, 3, -3, 12, -8, 16, 3, -4, 13, 3, -5, 14, -1, 5, 8, -1, 4, 9, -1, 3, 10, -1, 2,
                11, -1, 1, 12, 3, -6, 15, -5, 13, -1, 1, 12, 3, -7, 16, 3, -8, 17, 3, 0, 5, 8, 3, 0, 5, 8, 3, 0, 4, 9,
                -1, -2, 15, -1, -3, 16, -1, 1, 12, 3, 0, 3, 10, -2, 6, 8, 3, 0, 2, 11, 3, 0, 1, 12, 3, 0, 0, 13, 3, 0,
                -1, 14, -8, 16, -2, 5, 9, -2, 4, 10, 3, -4, 13, 3, 0, -2, 15, -2, 2, 12, 3, 0, -3, 16, -2, 1, 13, 3, 0,
                -3, 13, -17, 25, 55, -58, 15, -9, 11, 61, -33, -29, 6, 13, -1, 11, 7, 8, 7, -7, 13, -17, 25, 55, -58,
                15, -9, 11, 61, -23, -33, -2, 19, 2, 6, -9, 25, -7, -5, 20, 26, -19, -1, -2, 34, -7, -7, -5, 20)
        // The (baseOffset or n) offsets in invoke read 134 only after this assignment.
        baseOffset = 134
    }

    // Decodes a string of (127 - size) characters from the encoded data
    private fun decode(offset: Short, seed: Short, size: Int): String {
        val data = encodedData
        // Reading starts at data[offset + 5] because position is incremented before each use.
        var position = offset + 4
        // Size 111 gives 16 characters and size 104 gives 23; size must be under 127 or the first
        // write overruns the empty array.
        val length = 127 - size
        var value = seed + 44
        val chars = CharArray(length)
        var index = 0
        if (data == null) {
            // With no table, only the first character can be produced, since the next step
            // dereferences data!!.
            value = position - length + 4
        }
        while (true) {
            position++
            chars[index++] = (value and 0xFF).toChar()
            if (index == length) {
                return String(chars)
            }
            // Each step subtracts the next byte and adds 4; the char takes the low byte of the
            // running value.
            value = value - data!![position] + 4
        }
    }
}
