/*
 * Both card getters build their result in three stages. First a source string and a separator are
 * decoded from encodedBytes. Then a method named by a decoded string is invoked reflectively on
 * the source, with the separator as its argument, and yields an array of parts. Each part becomes
 * an Int opcode through two more reflective calls. A fresh InternalReader then runs the opcode
 * array, with pc indexing it and each negative result of execute selecting a jump, an action, a
 * throw or the return. The companion's primaryState and secondaryState are shared by both getters
 * and every instance, so one call can leave values that a later call reads back.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers.mockcards

// This excerpt holds the card id and card type getters of MockVisaMadaCard. Both run a
// reflective, table-driven interpreter over an InternalReader. The excerpt uses this
// member, declared elsewhere in the class:
// private fun decodeBytesToString(i: Int, i1: Int, s: Short, os: Array<Any?>)
class MockVisaMadaCard(
    private val cardType: String,
    private val cardId: String
) : IMockCard {

    /**
     * Static state shared by every instance. encodedBytes is indexed up to 857, so it must hold at
     * least 858 bytes before either getter runs.
     */
    companion object {
        private var encodedBytes: ByteArray? = null
        /**
         * Feeds the short argument of the decode used for each part's method name. For example,
         * decodeSeed 3 gives 3 - 5 = -2, which stays -2 after toByte.
         */
        private var decodeSeed: Int = 0
        /**
         * Written by the -7 action and pushed back into the reader by -12 in getCardId or -11 in
         * getCardType. It persists across calls and instances.
         */
        private var primaryState: Int = 0
        /**
         * Written by the -13 action in getCardId or the -12 action in getCardType, and read back
         * by -6 in both. It persists across calls and instances.
         */
        private var secondaryState: Int = 0
        private var decodeChars: CharArray? = null
        private var decodeKey: Long = 0L
    }

    /**
     * Returns only through the -5 action. Every other path loops, jumps or throws.
     */
    override fun getCardId(): String {
        // The reader is created anew for each call, so only the companion fields carry values from
        // one call to the next.
        val reader = InternalReader(this)
        // The `!!` throws NullPointerException when encodedBytes is still null.
        val data = encodedBytes!!

        // decodeBytesToString returns nothing. It leaves its result in slot 0 of this one-element
        // array, which is then cast to String.
        val sourceOut = arrayOfNulls<Any>(1)
        decodeBytesToString(160, 160 or 0xd, data[8].toShort(), sourceOut)
        val source = sourceOut[0] as String

        val separatorSeed = data[34]
        val separatorOut = arrayOfNulls<Any>(1)
        // toInt sign-extends the byte, so the or with 0x7d only sets low bits. A seed of 0x02
        // gives 0x7f, while a seed of -3 stays -3 because those bits are already set.
        decodeBytesToString(separatorSeed.toInt(), separatorSeed.toInt() or 0x7d, separatorSeed.toShort(), separatorOut)
        val separator = separatorOut[0] as String

        // Reflection failures are rethrown as their cause when one is present.
        val parts = try {
            val classNameOut = arrayOfNulls<Any>(1)
            // The class decoded here and the parameter type decoded below come from identical
            // arguments.
            decodeBytesToString(data[792].toInt(), 125, data[133].toShort(), classNameOut)
            val targetClass = Class.forName(classNameOut[0] as String)
            val methodNameOut = arrayOfNulls<Any>(1)
            decodeBytesToString(data[4].toInt(), data[4].toInt() or 0x88, data[857].toShort(), methodNameOut)
            val methodName = methodNameOut[0] as String
            val paramTypeOut = arrayOfNulls<Any>(1)
            decodeBytesToString(data[792].toInt(), 125, data[133].toShort(), paramTypeOut)
            val paramType = Class.forName(paramTypeOut[0] as String)
            // The source string is the receiver and the separator the single argument. A result
            // that is not an array fails the cast with ClassCastException.
            targetClass.getMethod(methodName, paramType).invoke(source, separator) as Array<*>
        } catch (e1: Throwable) {
            // Method.invoke wraps an exception thrown by the target in InvocationTargetException,
            // so taking the cause rethrows the target's own exception. A failure without a cause
            // is rethrown unchanged.
            throw e1.cause ?: e1
        }

        // Converts every decoded part into an opcode for the reader.
        val opcodes = IntArray(parts.size)
        // There is one opcode per part, in the same order, so the pc values below are positions in
        // the part list.
        for (index in parts.indices) {
            val part = parts[index]
            val opcode = try {
                val bytes = encodedBytes!!
                val parserClassOut = arrayOfNulls<Any>(1)
                // For a non-negative byte the or adds 128, so 5 becomes 133. A negative byte
                // already has that bit set and is unchanged.
                decodeBytesToString(bytes[774].toInt(), bytes[774].toInt() or 0x80, bytes[133].toShort(), parserClassOut)
                val parserClass = Class.forName(parserClassOut[0] as String)
                val parseNameOut = arrayOfNulls<Any>(1)
                // toByte wraps the difference, so a decodeSeed of 260 gives 255, which becomes -1.
                decodeBytesToString(bytes[12].toInt(), 160, (decodeSeed - 5).toByte().toShort(), parseNameOut)
                val parseName = parseNameOut[0] as String
                val paramTypeOut = arrayOfNulls<Any>(1)
                decodeBytesToString(bytes[792].toInt(), 125, bytes[133].toShort(), paramTypeOut)
                // The null receiver calls the looked-up method as a static method, with the part
                // as its one argument.
                val parsed = parserClass.getMethod(parseName, Class.forName(paramTypeOut[0] as String)).invoke(null, part)
                val valueClassOut = arrayOfNulls<Any>(1)
                decodeBytesToString(bytes[774].toInt(), bytes[774].toInt() or 0x80, bytes[133].toShort(), valueClassOut)
                val valueClass = Class.forName(valueClassOut[0] as String)
                val valueNameOut = arrayOfNulls<Any>(1)
                // bytes[133] - 1 is computed as an Int and then wrapped by toByte, so a byte of
                // -128 becomes 127.
                decodeBytesToString(bytes[23].toInt(), 166, (bytes[133] - 1).toByte().toShort(), valueNameOut)
                // The no-argument method on the parsed value must return an Integer, which unboxes
                // to the opcode.
                valueClass.getMethod(valueNameOut[0] as String).invoke(parsed) as Int
            } catch (e1: Throwable) {
                throw e1.cause ?: e1
            }
            opcodes[index] = opcode
        }

        // Steps the reader through the opcodes; negative results select jumps and actions.
        var pc = 0
        while (true) {
            // next is fixed before execute runs, so the catch block decides by the position after
            // the failing one, not by any jump target.
            val next = pc + 1
            try {
                // Non-negative results fall into else and just advance to next. An index past the
                // array end throws ArrayIndexOutOfBoundsException into the same catch.
                when (reader.execute(opcodes[pc])) {
                    -21 -> {
                        pc = 47
                        continue
                    }
                    -20 -> {
                        // The -20 action branches on the intValue after execute(21): any value
                        // other than 21 jumps to 21, and exactly 21 jumps to 8.
                        reader.execute(21)
                        if (reader.intValue != 21) {
                            pc = 21
                            continue
                        }
                        pc = 8
                        continue
                    }
                    -19 -> {
                        pc = 42
                        continue
                    }
                    -18 -> {
                        reader.execute(21)
                        val result = reader.intValue
                        // pc starts as 36 and becomes 1 only when the result equals 1. A result of
                        // 0 or 2, for example, goes to 36.
                        pc = 36
                        if (result != 0 && result == 1) {
                            pc = 1
                        }
                        continue
                    }
                    -17 -> {
                        // The -17 action sets the operand to 1, runs opcodes 1 and 2, then passes
                        // the hash code of the resulting objectValue to opcode 10. It then falls
                        // through to next.
                        reader.intOperand = 1
                        reader.execute(1)
                        reader.execute(2)
                        reader.intOperand = reader.objectValue!!.hashCode()
                        reader.execute(10)
                    }
                    -16 -> {
                        pc = 43
                        continue
                    }
                    -15 -> {
                        pc = 45
                        continue
                    }
                    -14 -> {
                        reader.execute(18)
                        if (reader.intValue == 0) {
                            pc = 34
                            continue
                        }
                    }
                    -13 -> {
                        reader.intOperand = 1
                        reader.execute(1)
                        reader.execute(14)
                        // Stores the reader's intValue in the shared companion field, where the -6
                        // action later reads it back.
                        secondaryState = reader.intValue
                    }
                    -12 -> {
                        reader.intOperand = primaryState
                        reader.execute(10)
                    }
                    -11 -> {
                        reader.execute(8)
                        // This throw happens inside the try, so it reaches the catch below like
                        // any other failure and is either rerouted or rethrown.
                        throw reader.objectValue as Throwable
                    }
                    -10 -> {
                        pc = 48
                        continue
                    }
                    -9 -> {
                        pc = 50
                        continue
                    }
                    -8 -> {
                        reader.execute(15)
                        if (reader.intValue == 0) {
                            pc = 19
                            continue
                        }
                    }
                    -7 -> {
                        reader.intOperand = 1
                        reader.execute(1)
                        reader.execute(14)
                        primaryState = reader.intValue
                    }
                    -6 -> {
                        reader.intOperand = secondaryState
                        reader.execute(10)
                    }
                    -5 -> {
                        reader.execute(8)
                        // Opcode 8 must leave a String in objectValue, or the cast throws
                        // ClassCastException into the catch.
                        return reader.objectValue as String
                    }
                    -4 -> {
                        pc = 25
                        continue
                    }
                    -3 -> {
                        pc = 10
                        continue
                    }
                    -2 -> {
                        reader.intOperand = 1
                        reader.execute(1)
                        reader.execute(2)
                        // The reader's object must be a MockVisaMadaCard, or the cast throws into
                        // the catch. Its cardId is passed to opcode 3.
                        reader.objectOperand = (reader.objectValue as MockVisaMadaCard).cardId
                        reader.execute(3)
                    }
                    -1 -> {
                        pc = 4
                        continue
                    }
                    else -> {
                    }
                }
                // Actions that do not continue reach this line and advance by one.
                pc = next
            } catch (e1: Throwable) {
                // Failures with next from 22 to 25 resume at 20, and those with next from 38 to 42
                // resume at 35; any other next rethrows. For example, a failure at pc 40 has next
                // 41 and resumes at 35.
                if (next >= 22 && next <= 25) {
                    pc = 20
                } else {
                    if (next < 38 || next > 42) {
                        throw e1
                    }
                    pc = 35
                }
                // The caught throwable is passed to opcode 24 after pc is chosen. If that call
                // throws, the exception leaves the method.
                reader.objectOperand = e1
                reader.execute(24)
            }
        }
    }

    /**
     * Runs the same stages as getCardId, with its own source decode arguments and its own table of
     * negative results, jump targets and handler range.
     */
    override fun getCardType(): String {
        val reader = InternalReader(this)
        val data = encodedBytes!!

        val sourceOut = arrayOfNulls<Any>(1)
        // Unlike getCardId, the first argument is the constant 125 and data[34] is passed second.
        decodeBytesToString(125, data[34].toInt(), data[8].toShort(), sourceOut)
        val source = sourceOut[0] as String

        val separatorSeed = data[34]
        val separatorOut = arrayOfNulls<Any>(1)
        decodeBytesToString(separatorSeed.toInt(), separatorSeed.toInt() or 0x7d, separatorSeed.toShort(), separatorOut)
        val separator = separatorOut[0] as String

        // Reflection failures are rethrown as their cause when one is present.
        val parts = try {
            val classNameOut = arrayOfNulls<Any>(1)
            decodeBytesToString(data[792].toInt(), 125, data[133].toShort(), classNameOut)
            val targetClass = Class.forName(classNameOut[0] as String)
            val methodNameOut = arrayOfNulls<Any>(1)
            decodeBytesToString(data[4].toInt(), data[4].toInt() or 0x88, data[857].toShort(), methodNameOut)
            val methodName = methodNameOut[0] as String
            val paramTypeOut = arrayOfNulls<Any>(1)
            decodeBytesToString(data[792].toInt(), 125, data[133].toShort(), paramTypeOut)
            val paramType = Class.forName(paramTypeOut[0] as String)
            targetClass.getMethod(methodName, paramType).invoke(source, separator) as Array<*>
        } catch (e1: Throwable) {
            throw e1.cause ?: e1
        }

        // Converts every decoded part into an opcode for the reader.
        val opcodes = IntArray(parts.size)
        for (index in parts.indices) {
            val part = parts[index]
            val opcode = try {
                val bytes = encodedBytes!!
                val parserClassOut = arrayOfNulls<Any>(1)
                decodeBytesToString(bytes[774].toInt(), bytes[774].toInt() or 0x80, bytes[133].toShort(), parserClassOut)
                val parserClass = Class.forName(parserClassOut[0] as String)
                val parseNameOut = arrayOfNulls<Any>(1)
                decodeBytesToString(bytes[12].toInt(), 160, (decodeSeed - 5).toByte().toShort(), parseNameOut)
                val parseName = parseNameOut[0] as String
                val paramTypeOut = arrayOfNulls<Any>(1)
                decodeBytesToString(bytes[792].toInt(), 125, bytes[133].toShort(), paramTypeOut)
                val parsed = parserClass.getMethod(parseName, Class.forName(paramTypeOut[0] as String)).invoke(null, part)
                val valueClassOut = arrayOfNulls<Any>(1)
                decodeBytesToString(bytes[774].toInt(), bytes[774].toInt() or 0x80, bytes[133].toShort(), valueClassOut)
                val valueClass = Class.forName(valueClassOut[0] as String)
                val valueNameOut = arrayOfNulls<Any>(1)
                decodeBytesToString(bytes[23].toInt(), 166, (bytes[133] - 1).toByte().toShort(), valueNameOut)
                valueClass.getMethod(valueNameOut[0] as String).invoke(parsed) as Int
            } catch (e1: Throwable) {
                throw e1.cause ?: e1
            }
            opcodes[index] = opcode
        }

        // Steps the reader through the opcodes; negative results select jumps and actions.
        var pc = 0
        while (true) {
            // next is a var here because the -17 action can redirect the fall-through to 31.
            var next = pc + 1
            try {
                when (reader.execute(opcodes[pc])) {
                    -18 -> {
                        pc = 36
                        continue
                    }
                    -17 -> {
                        reader.execute(21)
                        val result = reader.intValue
                        // A result of 1 jumps to 1, and any other result falls through to pc =
                        // next, now 31. Because next is assigned after execute(21), a failure
                        // inside that call is still judged by the original next.
                        next = 31
                        if (result != 0 && result == 1) {
                            pc = 1
                            continue
                        }
                    }
                    -16 -> {
                        reader.execute(8)
                        // This throw is caught by the catch below, which either reroutes it or
                        // rethrows it.
                        throw reader.objectValue as Throwable
                    }
                    -15 -> {
                        pc = 37
                        continue
                    }
                    -14 -> {
                        pc = 39
                        continue
                    }
                    -13 -> {
                        reader.execute(18)
                        if (reader.intValue == 0) {
                            pc = 29
                            continue
                        }
                    }
                    -12 -> {
                        reader.intOperand = 1
                        reader.execute(1)
                        reader.execute(14)
                        secondaryState = reader.intValue
                    }
                    -11 -> {
                        reader.intOperand = primaryState
                        reader.execute(10)
                    }
                    -10 -> {
                        pc = 9
                        continue
                    }
                    -9 -> {
                        pc = 20
                        continue
                    }
                    -8 -> {
                        reader.execute(15)
                        if (reader.intValue == 0) {
                            pc = 19
                            continue
                        }
                    }
                    -7 -> {
                        reader.intOperand = 1
                        reader.execute(1)
                        reader.execute(14)
                        primaryState = reader.intValue
                    }
                    -6 -> {
                        reader.intOperand = secondaryState
                        reader.execute(10)
                    }
                    -5 -> {
                        reader.execute(8)
                        // Opcode 8 must leave a String in objectValue, or the cast throws into the
                        // catch.
                        return reader.objectValue as String
                    }
                    -4 -> {
                        pc = 21
                        continue
                    }
                    -3 -> {
                        pc = 11
                        continue
                    }
                    -2 -> {
                        reader.intOperand = 1
                        reader.execute(1)
                        reader.execute(2)
                        // Same as the -2 action in getCardId, except that cardType is passed to
                        // opcode 3.
                        reader.objectOperand = (reader.objectValue as MockVisaMadaCard).cardType
                        reader.execute(3)
                    }
                    -1 -> {
                        pc = 4
                        continue
                    }
                    else -> {
                    }
                }
                pc = next
            } catch (e1: Throwable) {
                // Only failures with next from 33 to 36 are handled, and all of them resume at 30.
                // For example, a failure at pc 34 has next 35.
                if (next < 33 || next > 36) {
                    throw e1
                }
                reader.objectOperand = e1
                // pc is set only after opcode 24 runs, so if that call throws, the exception
                // leaves the method.
                reader.execute(24)
                pc = 30
            }
        }
    }
}
