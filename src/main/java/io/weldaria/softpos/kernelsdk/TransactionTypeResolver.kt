/*
 * Maps a type code and a country to a KernelTransactionType by running a program of int opcodes
 * against a context object. decodeString rebuilds strings from the shared byte table. Those
 * strings name the classes, methods and argument types used in reflective calls. One reflective
 * call splits a decoded string into parts, and each part is parsed into one opcode. The resulting
 * array is then stepped through by position: some opcodes jump, some move values through the
 * context, one returns the result and one throws. initTable fills the table and seed during object
 * initialisation, and every decode depends on that having happened.
 */
package io.weldaria.softpos.kernelsdk

object TransactionTypeResolver {
    /**
     * Masked with constants to derive the lengths and keys passed to decodeString.
     */
    private var seed: Int = 0
    /**
     * Read by every decodeString call and dereferenced with !!, so it must be filled before any
     * decoding.
     */
    private var table: ByteArray? = null
    init {
        // Runs after the initialisers of seed and table, so the values set here are not
        // overwritten by those defaults.
        initTable()
    }
    /**
     * Holds the context flag captured by opcode -10.
     */
    private var savedRegister: Int = 0
    /**
     * Operand handed to the context by opcode -9.
     */
    private var initialMode: Int = 1

    // Decodes one string from the table and stores it in results[0]
    private fun decodeString(length: Short, offset: Int, keyIndex: Int, results: Array<Any?>) {
        val data = table
        // The first output byte is offset + 44, truncated to eight bits.
        var current = offset + 44
        // Each later byte is the previous value minus data[cursor] minus one, so cursor walks
        // forward from 212 - keyIndex, using one table entry per character after the first.
        var cursor = 212 - keyIndex
        // Output is 112 - length bytes; for example, length 110 gives two characters, because the
        // loop stops once produced reaches 111 - length.
        val buffer = ByteArray(112 - length)
        val last = 111 - length
        var produced: Int
        if (data == null) {
            current = last + -cursor - 1
            cursor++
            produced = 0
        } else {
            produced = 0
        }
        while (true) {
            // toByte keeps the low eight bits, so current may drift below zero or past 255 and
            // still wrap; ISO-8859-1 then maps each byte to exactly one character.
            buffer[produced] = current.toByte()
            val next = produced + 1
            if (produced == last) {
                // results is an out-parameter, so callers read the decoded value from index 0.
                results[0] = String(buffer, Charsets.ISO_8859_1)
                return
            }
            current = current + -data!![cursor] - 1
            cursor++
            produced = next
        }
    }

    /**
     * Sets the table and seed; decodeString reads entries by index, so the entry positions must
     * stay consistent with every offset and key used in resolveReaderTypeFromByte.
     */
    internal fun initTable() {
        table = byteArrayOf(93, 52, 28, 114, -5, 4, -6, 4, -2, -6, 5, -2, -7, 6, -2, -8, 7, -11, 9, -2, -9, 8, -2, -10, 9, -12, 10, -13, 11, -14, 12, -2, -11, 10, -6, 0, 3, -2, -12, 11, -2, -13, 12, -6, -3, 6, -6, -4, 7, -2, -5, 0, 3, -13, 11, -2, -5, -1, 4, -2, -5, -2, 5, -2, -5, -3, 6, -2, -5, -4, 7, -6, 4, -2, -6, 5, -2, -7, 6, -2, -8, 7, -11, 9, -2, -9, 8, -6, -6, 9, -6, -7, 10, -14, 12, -2, -10, 9, -2, -5, -5, 8, -6, -9, 12, -2, -5, -6, 9, -7, 1, 3, -2, -5, -6, 8, -22, 20, 50, -63, 10, -14, 6, 56, -38, -34, 1, 8, -6, 6, 2, 3, 2, -12, 8, -22, 20, 50, -63, 10, -14, 6, 56, -28, -38, -7, 14, -3, 1, -14, 20, -12, -10, 15, 21, -24, -6, -7, 29, -12, -12, -10, 15, -5, -6, 7, 2, -6, 63, -61, -13, 8, 62, -60, -6, -7, 14, -14, 3, 12, -12, 61, -28, -38, -7, 1, 8, -6, -6, 9, 5, -17, -6, 2, 1, -9, 28, -34, -6, 37, -40, 8, -1, 27, -18, -18, 16, -13, 7, -16, 14, -14, 8, -22, 20, 50, -63, 10, -14, 6, 56, -34, -20, -9, 4, 1, -18)
        seed = 238
    }

    fun resolveReaderTypeFromByte(code: Byte, country: KernelCountry): KernelTransactionType {
        // Every opcode runs through this context, whose flag, result, input and operand fields
        // carry values between opcodes.
        val context = context(this, code.toInt(), country)
        val data = table!!
        val receiverLength = data[35]
        val receiverOffset = data[110]
        val receiverResult = arrayOfNulls<Any>(1)
        decodeString(receiverLength.toShort(), receiverOffset.toInt(), 208, receiverResult)
        val receiver = receiverResult[0] as String
        val separatorOffset = data[35]
        val separatorResult = arrayOfNulls<Any>(1)
        // The key is the offset byte ORed with 0x61.
        decodeString(111.toShort(), separatorOffset.toInt(), (separatorOffset.toInt() or 0x61).toShort().toInt(), separatorResult)
        val separator = separatorResult[0] as String
        val argumentTypeKey: Short = 97

        // Each element of the reflective call's result becomes one opcode of the state machine below
        val parts: Array<*>
        try {
            val key = seed
            val classResult = arrayOfNulls<Any>(1)
            decodeString((key and 0x170).toByte().toShort(), data[172].toInt(), argumentTypeKey.toInt(), classResult)
            val targetClass = Class.forName(classResult[0] as String)
            val methodResult = arrayOfNulls<Any>(1)
            decodeString(107.toShort(), 71, 82, methodResult)
            val methodName = methodResult[0] as String
            val typeResult = arrayOfNulls<Any>(1)
            // Uses the same arguments as the class decode above, so the parameter type resolves to
            // the same class as the target.
            decodeString((key and 0x170).toByte().toShort(), data[172].toInt(), argumentTypeKey.toInt(), typeResult)
            val parameterType = Class.forName(typeResult[0] as String)
            // Invoked on the decoded receiver string with the separator as argument, and the
            // result must be an array.
            parts = targetClass.getMethod(methodName, parameterType).invoke(receiver, separator) as Array<*>
        } catch (e: Throwable) {
            // Reflection wraps exceptions from the invoked method in InvocationTargetException, so
            // the cause is rethrown to surface the original error.
            throw e.cause ?: e
        }

        // Holds one opcode per part, in the same order as the parts.
        val opcodes = IntArray(parts.size)
        var index = 0
        while (index < parts.size) {
            val part = parts[index]
            val opcode: Int
            try {
                val classLength: Byte = 95
                val key = seed
                val classResult = arrayOfNulls<Any>(1)
                decodeString(classLength.toShort(), data[172].toInt(), (key and 0x15f).toShort().toInt(), classResult)
                val parserClass = Class.forName(classResult[0] as String)
                val methodResult = arrayOfNulls<Any>(1)
                decodeString(105.toShort(), (key and 0x15b).toByte().toInt(), data[172].toInt(), methodResult)
                val methodName = methodResult[0] as String
                val typeResult = arrayOfNulls<Any>(1)
                decodeString((key and 0x170).toByte().toShort(), data[172].toInt(), argumentTypeKey.toInt(), typeResult)
                val parameterType = Class.forName(typeResult[0] as String)
                // A static invocation with a null receiver, applied to one part.
                val parsed = parserClass.getMethod(methodName, parameterType).invoke(null, part)
                val valueClassResult = arrayOfNulls<Any>(1)
                // Uses the same arguments as the parser class decode, so the parsed value is read
                // through that same class.
                decodeString(classLength.toShort(), data[172].toInt(), (key and 0x15f).toShort().toInt(), valueClassResult)
                val valueClass = Class.forName(valueClassResult[0] as String)
                val getterResult = arrayOfNulls<Any>(1)
                decodeString((key and 0x178).toByte().toShort(), data[181].toInt(), data[123].toInt(), getterResult)
                // A no-argument getter on the parsed value yields the opcode, and any result other
                // than an Int fails the cast.
                opcode = valueClass.getMethod(getterResult[0] as String).invoke(parsed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            opcodes[index] = opcode
            index++
        }

        // Runs the opcodes; a failure at positions 29 to 33 is handed to the context instead of thrown
        var position = 0
        while (true) {
            // next is fixed before dispatch, so both the failure range check and the fall-through
            // advance refer to the position after the current one.
            val next = position + 1
            // The default of 33 is the target for -16; -15 overwrites it with 23.
            var jump = 33
            var failure: Throwable? = null
            try {
                // The return value of execute selects a branch, and any value outside -16 to -1
                // simply advances.
                when (context.execute(opcodes[position])) {
                    -16 -> {
                        position = jump
                        continue
                    }
                    -15 -> {
                        context.execute(18)
                        val register = context.flag
                        jump = 23
                        // Jumps back to position 1 only when the flag is 46; any other flag goes
                        // to 23.
                        if (register != 17 && register == 46) {
                            position = 1
                            continue
                        }
                        position = jump
                        continue
                    }
                    -14 -> {
                        context.execute(11)
                        // result must hold a Throwable, and because it is thrown inside the try,
                        // it is caught below and faces the same range check.
                        throw context.result as Throwable
                    }
                    -13 -> {
                        position = 34
                        continue
                    }
                    -12 -> {
                        position = 36
                        continue
                    }
                    -11 -> {
                        context.execute(15)
                        // A zero flag jumps to 21; otherwise control leaves the when and advances
                        // to next.
                        if (context.flag == 0) {
                            position = 21
                            continue
                        }
                    }
                    -10 -> {
                        context.operand = 1
                        context.execute(3)
                        context.execute(5)
                        savedRegister = context.flag
                    }
                    -9 -> {
                        context.operand = initialMode
                        context.execute(12)
                    }
                    -8 -> {
                        context.execute(11)
                        // The only normal exit, and result must be a KernelTransactionType.
                        return context.result as KernelTransactionType
                    }
                    -7 -> {
                        position = 14
                        continue
                    }
                    -6 -> {
                        position = 12
                        continue
                    }
                    -5 -> {
                        context.operand = 3
                        context.execute(3)
                        context.execute(4)
                        // result is read after each execute(4) and flag after execute(5), so the
                        // registry, type byte and country are taken in that order; the looked-up
                        // type goes back through input and execute(2).
                        val registry = context.result as TransactionTypeByteRegistry
                        context.execute(5)
                        val typeByte = context.flag.toByte()
                        context.execute(4)
                        context.input = registry.lookupType(typeByte, context.result as KernelCountry)
                        context.execute(2)
                    }
                    -4 -> {
                        // Passes the registry object itself as input.
                        context.input = TransactionTypeByteRegistry
                        context.execute(2)
                    }
                    -3 -> {
                        context.operand = 2
                        context.execute(3)
                        context.execute(4)
                        val first = context.result
                        context.execute(4)
                        val second = context.result
                        try {
                            val classOffset = data[168]
                            val classResult = arrayOfNulls<Any>(1)
                            decodeString(82.toShort(), classOffset.toInt(), (classOffset.toInt() and 0xf1).toShort().toInt(), classResult)
                            val handlerClass = Class.forName(classResult[0] as String)
                            val methodResult = arrayOfNulls<Any>(1)
                            decodeString(91.toShort(), (data[123] - 1).toByte().toInt(), data[117].toInt(), methodResult)
                            val methodName = methodResult[0] as String
                            val key = seed
                            val firstTypeResult = arrayOfNulls<Any>(1)
                            decodeString((key and 0x170).toByte().toShort(), data[172].toInt(), data[35].toInt(), firstTypeResult)
                            val firstType = Class.forName(firstTypeResult[0] as String)
                            val secondTypeResult = arrayOfNulls<Any>(1)
                            decodeString((key and 0x170).toByte().toShort(), data[172].toInt(), argumentTypeKey.toInt(), secondTypeResult)
                            val secondType = Class.forName(secondTypeResult[0] as String)
                            // A static call with the two values just read from the context as
                            // arguments.
                            handlerClass.getMethod(methodName, firstType, secondType).invoke(null, first, second)
                        } catch (e: Throwable) {
                            // Unlike the other reflective failures, this one is recorded rather
                            // than rethrown, so it passes through the range check below.
                            failure = e.cause ?: e
                        }
                    }
                    -2 -> {
                        // Hands an empty string to the context as input.
                        context.input = ""
                        context.execute(2)
                    }
                    -1 -> {
                        position = 8
                        continue
                    }
                    else -> {}
                }
            } catch (e: Throwable) {
                failure = e
            }
            if (failure != null) {
                // The check uses next, so it covers opcodes at positions 28 to 32; a failure at
                // position 30 gives next 31 and is passed to the context, while one at position 33
                // is rethrown.
                if (next < 29 || next > 33) {
                    throw failure
                }
                context.input = failure
                // The failure is stored as input and execute(21) runs before the program resumes
                // at position 22.
                context.execute(21)
                position = 22
                continue
            }
            position = next
        }
    }
}
