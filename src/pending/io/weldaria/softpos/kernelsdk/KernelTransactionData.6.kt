/*
 * Holds an amount, an other amount and an optional currency numeric code, and exposes each one
 * through a getter that does not read its field directly but runs a step program on the object
 * returned by cancelReading(this). Each getter decodes a source string and an argument string with
 * decodeBytesToString, turns them through reflective calls into an IntArray of step codes, and
 * then loops, passing codes to reading.execute. In that loop, negative results choose jumps,
 * private field reads, a return or a throw. All three getters share the companion's encodedStrings
 * table, which must be non-null and at least 3095 bytes long. They also share readState and
 * floatParam, which one getter writes and another reads, so a result can depend on earlier reads
 * on any instance.
 */
package io.weldaria.softpos.kernelsdk

/**
 * The constructor values stay private, and outside code reaches them only through the getters
 * below. Each getter reads its field by casting reading.resultObject back to
 * KernelTransactionData.
 */
class KernelTransactionData(
    private val amountValue: Long,
    private val otherAmountValue: Long,
    private val currencyNumericCodeValue: Int?
) {

    val currencyNumericCode: Int?
        get() {
            // All later steps pass values through this one object: intParam, longParamA and
            // context are set before an execute call, and resultInt, resultLong and resultObject
            // are read after it.
            val reading = cancelReading(this)
            // The !! throws NullPointerException if the companion table has not been filled before
            // the first read of any getter.
            val encoded = encodedStrings!!
            val sourceKey = encoded[8]
            val sourceOut = arrayOfNulls<Any>(1)
            // decodeBytesToString writes its result into slot 0 of the one-element array instead
            // of returning it, and every decoded name below follows the same pattern.
            decodeBytesToString(158.toShort(), 3874, sourceKey, sourceOut)
            val source = sourceOut[0] as String?
            val argumentByte = encoded[33]
            val argumentIndex = argumentByte.toShort()
            val argumentOut = arrayOfNulls<Any>(1)
            // The second argument is the index with bits 0xfb4 set. An index of 5 gives 0xfb5,
            // which is 4021, while a byte of -1 stays -1 because all of its bits are already set.
            decodeBytesToString(argumentIndex, (argumentIndex.toInt() or 0xfb4).toShort().toInt(), argumentByte, argumentOut)
            val argument = argumentOut[0] as String?
            val stringClassKey = 4020
            // Turns the decoded source into a table of step codes.
            val parts = try {
                val callArgs = arrayOf<Any?>(argument)
                val targetClassOut = arrayOfNulls<Any>(1)
                decodeBytesToString(encoded[1898].toShort(), stringClassKey, encoded[133], targetClassOut)
                // If decoding yields no loadable name, Class.forName fails, and the catch below
                // rethrows that error.
                val targetClass = Class.forName(targetClassOut[0] as String?)
                val methodNameIndex = encoded[4].toShort()
                // Byte minus Int is an Int, so a byte of -128 gives -129, which toByte wraps to
                // 127.
                val methodNameKey = (encoded[3094] - 1).toByte()
                val methodNameOut = arrayOfNulls<Any>(1)
                decodeBytesToString(methodNameIndex, (methodNameIndex.toInt() or 0xfa1).toShort().toInt(), methodNameKey, methodNameOut)
                val methodName = methodNameOut[0] as String?
                val parameterTypeOut = arrayOfNulls<Any>(1)
                // This is decoded with the same index and keys as targetClass, so the lookup asks
                // for a method of that class that takes one argument of the same class.
                decodeBytesToString(encoded[1898].toShort(), stringClassKey, encoded[133], parameterTypeOut)
                val parameterType = Class.forName(parameterTypeOut[0] as String?)
                // source is the receiver and argument the single parameter. A result that is not
                // an array fails the cast with ClassCastException.
                targetClass.getMethod(methodName, parameterType).invoke(source, *callArgs) as Array<*>
            } catch (e1: Throwable) {
                // Reflection wraps errors thrown inside the called method in
                // InvocationTargetException, so rethrowing the cause surfaces the original error.
                // Errors with no cause pass through as they are.
                throw e1.cause ?: e1
            }
            // The table holds one code per part, in the same order. An empty parts array gives an
            // empty table, and the first codes[pc] read then throws
            // ArrayIndexOutOfBoundsException, which leaves the getter because next is 1.
            val codes = IntArray(parts.size)
            for (index in parts.indices) {
                val code = try {
                    val valueArgs = arrayOf<Any?>(parts[index])
                    val table = encodedStrings!!
                    val valueClassKey = 4001
                    val valueClassOut = arrayOfNulls<Any>(1)
                    // The value class uses index table[1880] with key 4001, while the argument
                    // type at the lookup below reuses the target-class name from the first stage.
                    decodeBytesToString(table[1880].toShort(), valueClassKey, table[133], valueClassOut)
                    val valueClass = Class.forName(valueClassOut[0] as String?)
                    val factoryNameOut = arrayOfNulls<Any>(1)
                    decodeBytesToString(table[12].toShort(), 3985, 74.toByte(), factoryNameOut)
                    val factoryName = factoryNameOut[0] as String?
                    val argTypeOut = arrayOfNulls<Any>(1)
                    decodeBytesToString(table[1898].toShort(), stringClassKey, table[133], argTypeOut)
                    val argType = Class.forName(argTypeOut[0] as String?)
                    // A static call with a null receiver turns the part into an object, and a
                    // no-argument method decoded from table[19] is then called on that object to
                    // get the Int code.
                    val boxed = valueClass.getMethod(factoryName, argType).invoke(null, *valueArgs)
                    val boxedClassOut = arrayOfNulls<Any>(1)
                    decodeBytesToString(table[1880].toShort(), valueClassKey, table[133], boxedClassOut)
                    val boxedClass = Class.forName(boxedClassOut[0] as String?)
                    val valueNameOut = arrayOfNulls<Any>(1)
                    decodeBytesToString(table[19].toShort(), 3979, (table[133] - 1).toByte(), valueNameOut)
                    // The cast needs an Integer result; any other type throws ClassCastException,
                    // which the catch rethrows unchanged.
                    boxedClass.getMethod(valueNameOut[0] as String?).invoke(boxed) as Int
                } catch (e1: Throwable) {
                    throw e1.cause ?: e1
                }
                codes[index] = code
            }
            // Runs the decoded steps; negative results jump to another step.
            var pc = 0
            // pc indexes codes, and each pass executes one code. Results that no case lists, and
            // cases that do not jump, fall through to pc + 1.
            loop@ while (true) {
                // next is a var because the catch may redirect it before it is stored into pc.
                var next = pc + 1
                try {
                    when (reading.execute(codes[pc])) {
                        -18 -> { pc = 46; continue@loop }
                        -17 -> {
                            reading.execute(21)
                            // After step 21, a resultInt of 84 continues at step 7 and any other
                            // value at step 20.
                            if (reading.resultInt != 84) { pc = 20; continue@loop }
                            pc = 7; continue@loop
                        }
                        -16 -> { pc = 41; continue@loop }
                        -15 -> {
                            reading.execute(21)
                            val result = reading.resultInt
                            // The first test is implied by the second, so only 95 reaches step 1,
                            // and every other result, 73 included, goes to step 35.
                            if (result != 73 && result == 95) { pc = 1; continue@loop }
                            pc = 35; continue@loop
                        }
                        -14 -> { pc = 42; continue@loop }
                        -13 -> { pc = 44; continue@loop }
                        -12 -> {
                            reading.execute(29)
                            // A non-zero result leaves the when and moves on to pc + 1.
                            if (reading.resultInt == 0) { pc = 33; continue@loop }
                        }
                        -11 -> { reading.execute(19); throw reading.resultObject as Throwable }
                        -10 -> { pc = 47; continue@loop }
                        -9 -> { pc = 49; continue@loop }
                        -8 -> {
                            reading.execute(29)
                            // After step 29, zero jumps to step 18 and any other value goes to pc
                            // + 1.
                            if (reading.resultInt == 0) { pc = 18; continue@loop }
                            pc = next; continue@loop
                        }
                        -7 -> { reading.intParam = 1; reading.execute(1); reading.execute(12); floatParam = reading.resultInt }
                        -6 -> { reading.intParam = readState; reading.execute(9) }
                        -5 -> { reading.execute(19); return reading.resultObject as Int? }
                        -4 -> { pc = 24; continue@loop }
                        -3 -> { pc = 9; continue@loop }
                        -2 -> {
                            // This reads the private currencyNumericCodeValue of resultObject,
                            // which must be a KernelTransactionData or the cast throws. A null
                            // code is handed to step 33 as null in context.
                            reading.intParam = 1
                            reading.execute(1)
                            reading.execute(2)
                            reading.context = (reading.resultObject as KernelTransactionData).currencyNumericCodeValue
                            reading.execute(33)
                        }
                        -1 -> { pc = 4; continue@loop }
                    }
                } catch (e1: Throwable) {
                    // Errors raised while next is 21 to 24 resume at step 19, and those raised
                    // while next is 37 to 41 resume at step 34; for example, a failure at pc 22
                    // gives next 23 and resumes at 19. All others leave the getter, and this also
                    // covers the Throwable thrown by the -11 case.
                    if (next in 21..24) {
                        next = 19
                    } else {
                        if (next < 37 || next > 41) throw e1
                        next = 34
                    }
                    // The caught error reaches step 24 through context before the loop continues.
                    reading.context = e1
                    reading.execute(24)
                }
                // This line is reached after every case that does not jump and after every handled
                // error.
                pc = next
            }
        }

    internal val amount: Long
        get() {
            // The setup here matches currencyNumericCode step for step, except for the source
            // index and key passed to the first decode.
            val reading = cancelReading(this)
            val encoded = encodedStrings!!
            val sourceKey = encoded[8]
            val sourceOut = arrayOfNulls<Any>(1)
            // Index 125 with key 4145 selects the source for this getter, so its step table
            // differs from the other two getters.
            decodeBytesToString(125.toShort(), 4145, sourceKey, sourceOut)
            val source = sourceOut[0] as String?
            val argumentByte = encoded[33]
            val argumentIndex = argumentByte.toShort()
            val argumentOut = arrayOfNulls<Any>(1)
            decodeBytesToString(argumentIndex, (argumentIndex.toInt() or 0xfb4).toShort().toInt(), argumentByte, argumentOut)
            val argument = argumentOut[0] as String?
            val stringClassKey = 4020
            // Turns the decoded source into a table of step codes.
            val parts = try {
                val callArgs = arrayOf<Any?>(argument)
                val targetClassOut = arrayOfNulls<Any>(1)
                decodeBytesToString(encoded[1898].toShort(), stringClassKey, encoded[133], targetClassOut)
                val targetClass = Class.forName(targetClassOut[0] as String?)
                val methodNameIndex = encoded[4].toShort()
                val methodNameKey = (encoded[3094] - 1).toByte()
                val methodNameOut = arrayOfNulls<Any>(1)
                decodeBytesToString(methodNameIndex, (methodNameIndex.toInt() or 0xfa1).toShort().toInt(), methodNameKey, methodNameOut)
                val methodName = methodNameOut[0] as String?
                val parameterTypeOut = arrayOfNulls<Any>(1)
                decodeBytesToString(encoded[1898].toShort(), stringClassKey, encoded[133], parameterTypeOut)
                val parameterType = Class.forName(parameterTypeOut[0] as String?)
                targetClass.getMethod(methodName, parameterType).invoke(source, *callArgs) as Array<*>
            } catch (e1: Throwable) {
                throw e1.cause ?: e1
            }
            val codes = IntArray(parts.size)
            for (index in parts.indices) {
                val code = try {
                    val valueArgs = arrayOf<Any?>(parts[index])
                    val table = encodedStrings!!
                    val valueClassKey = 4001
                    val valueClassOut = arrayOfNulls<Any>(1)
                    decodeBytesToString(table[1880].toShort(), valueClassKey, table[133], valueClassOut)
                    val valueClass = Class.forName(valueClassOut[0] as String?)
                    val factoryNameOut = arrayOfNulls<Any>(1)
                    decodeBytesToString(table[12].toShort(), 3985, 74.toByte(), factoryNameOut)
                    val factoryName = factoryNameOut[0] as String?
                    val argTypeOut = arrayOfNulls<Any>(1)
                    decodeBytesToString(table[1898].toShort(), stringClassKey, table[133], argTypeOut)
                    val argType = Class.forName(argTypeOut[0] as String?)
                    val boxed = valueClass.getMethod(factoryName, argType).invoke(null, *valueArgs)
                    val boxedClassOut = arrayOfNulls<Any>(1)
                    decodeBytesToString(table[1880].toShort(), valueClassKey, table[133], boxedClassOut)
                    val boxedClass = Class.forName(boxedClassOut[0] as String?)
                    val valueNameOut = arrayOfNulls<Any>(1)
                    decodeBytesToString(table[19].toShort(), 3979, (table[133] - 1).toByte(), valueNameOut)
                    boxedClass.getMethod(valueNameOut[0] as String?).invoke(boxed) as Int
                } catch (e1: Throwable) {
                    throw e1.cause ?: e1
                }
                codes[index] = code
            }
            // Runs the decoded steps; negative results jump to another step.
            var pc = 0
            loop@ while (true) {
                // next is a val because the catch picks its own resume point instead of editing
                // next.
                val next = pc + 1
                try {
                    when (reading.execute(codes[pc])) {
                        -17 -> { pc = 36; continue@loop }
                        -16 -> {
                            reading.execute(21)
                            val result = reading.resultInt
                            // Only 80 reaches step 30, and any other result, 68 included, goes to
                            // step 1.
                            if (result != 68 && result == 80) { pc = 30; continue@loop }
                            pc = 1; continue@loop
                        }
                        -15 -> {
                            reading.intParam = 1
                            reading.execute(1)
                            reading.execute(2)
                            // resultObject must be non-null or the !! throws NullPointerException,
                            // and its hashCode goes to step 9 as intParam.
                            reading.intParam = reading.resultObject!!.hashCode()
                            reading.execute(9)
                        }
                        -14 -> { reading.execute(19); throw reading.resultObject as Throwable }
                        -13 -> { pc = 37; continue@loop }
                        -12 -> { pc = 39; continue@loop }
                        -11 -> {
                            reading.execute(15)
                            // After step 15, zero jumps to step 28 and any other value goes to pc
                            // + 1.
                            if (reading.resultInt == 0) { pc = 28; continue@loop }
                            pc = next; continue@loop
                        }
                        -10 -> { pc = 7; continue@loop }
                        -9 -> { pc = 19; continue@loop }
                        -8 -> {
                            reading.execute(15)
                            // The test matches the -11 case but jumps to step 18 on zero.
                            if (reading.resultInt == 0) { pc = 18; continue@loop }
                            pc = next; continue@loop
                        }
                        -7 -> { reading.intParam = 1; reading.execute(1); reading.execute(12); readState = reading.resultInt }
                        -6 -> { reading.intParam = floatParam; reading.execute(9) }
                        -5 -> { reading.execute(8); return reading.resultLong }
                        -4 -> { pc = 20; continue@loop }
                        -3 -> { pc = 9; continue@loop }
                        -2 -> {
                            reading.intParam = 1
                            reading.execute(1)
                            reading.execute(2)
                            // amountValue goes in through longParamA before step 3, and the -5
                            // case later returns resultLong after step 8.
                            reading.longParamA = (reading.resultObject as KernelTransactionData).amountValue
                            reading.execute(3)
                        }
                        -1 -> { pc = 4; continue@loop }
                    }
                    // Cases that jump continue the loop before this line, so pc advances by one
                    // only for cases that do not jump.
                    pc = next
                } catch (e1: Throwable) {
                    // Errors raised while next is 32 to 36, that is at pc 31 to 35, go to step 24
                    // through context and resume at step 29. Any other error, including the one
                    // thrown by the -14 case outside that range, leaves the getter.
                    if (next < 32 || next > 36) throw e1
                    reading.context = e1
                    reading.execute(24)
                    pc = 29
                }
            }
        }

    internal val otherAmount: Long
        get() {
            val reading = cancelReading(this)
            val encoded = encodedStrings!!
            val sourceKey = encoded[8]
            val sourceOut = arrayOfNulls<Any>(1)
            // Index 98 with key 3972 selects the source for this getter; the rest of the setup
            // matches the other two getters.
            decodeBytesToString(98.toShort(), 3972, sourceKey, sourceOut)
            val source = sourceOut[0] as String?
            val argumentByte = encoded[33]
            val argumentIndex = argumentByte.toShort()
            val argumentOut = arrayOfNulls<Any>(1)
            decodeBytesToString(argumentIndex, (argumentIndex.toInt() or 0xfb4).toShort().toInt(), argumentByte, argumentOut)
            val argument = argumentOut[0] as String?
            val stringClassKey = 4020
            // Turns the decoded source into a table of step codes.
            val parts = try {
                val callArgs = arrayOf<Any?>(argument)
                val targetClassOut = arrayOfNulls<Any>(1)
                decodeBytesToString(encoded[1898].toShort(), stringClassKey, encoded[133], targetClassOut)
                val targetClass = Class.forName(targetClassOut[0] as String?)
                val methodNameIndex = encoded[4].toShort()
                val methodNameKey = (encoded[3094] - 1).toByte()
                val methodNameOut = arrayOfNulls<Any>(1)
                decodeBytesToString(methodNameIndex, (methodNameIndex.toInt() or 0xfa1).toShort().toInt(), methodNameKey, methodNameOut)
                val methodName = methodNameOut[0] as String?
                val parameterTypeOut = arrayOfNulls<Any>(1)
                decodeBytesToString(encoded[1898].toShort(), stringClassKey, encoded[133], parameterTypeOut)
                val parameterType = Class.forName(parameterTypeOut[0] as String?)
                targetClass.getMethod(methodName, parameterType).invoke(source, *callArgs) as Array<*>
            } catch (e1: Throwable) {
                throw e1.cause ?: e1
            }
            val codes = IntArray(parts.size)
            for (index in parts.indices) {
                val code = try {
                    val valueArgs = arrayOf<Any?>(parts[index])
                    val table = encodedStrings!!
                    val valueClassKey = 4001
                    val valueClassOut = arrayOfNulls<Any>(1)
                    decodeBytesToString(table[1880].toShort(), valueClassKey, table[133], valueClassOut)
                    val valueClass = Class.forName(valueClassOut[0] as String?)
                    val factoryNameOut = arrayOfNulls<Any>(1)
                    decodeBytesToString(table[12].toShort(), 3985, 74.toByte(), factoryNameOut)
                    val factoryName = factoryNameOut[0] as String?
                    val argTypeOut = arrayOfNulls<Any>(1)
                    decodeBytesToString(table[1898].toShort(), stringClassKey, table[133], argTypeOut)
                    val argType = Class.forName(argTypeOut[0] as String?)
                    val boxed = valueClass.getMethod(factoryName, argType).invoke(null, *valueArgs)
                    val boxedClassOut = arrayOfNulls<Any>(1)
                    decodeBytesToString(table[1880].toShort(), valueClassKey, table[133], boxedClassOut)
                    val boxedClass = Class.forName(boxedClassOut[0] as String?)
                    val valueNameOut = arrayOfNulls<Any>(1)
                    decodeBytesToString(table[19].toShort(), 3979, (table[133] - 1).toByte(), valueNameOut)
                    boxedClass.getMethod(valueNameOut[0] as String?).invoke(boxed) as Int
                } catch (e1: Throwable) {
                    throw e1.cause ?: e1
                }
                codes[index] = code
            }
            // Runs the decoded steps; negative results jump to another step.
            var pc = 0
            loop@ while (true) {
                // next is a var here because the -12 case overrides it.
                var next = pc + 1
                try {
                    when (reading.execute(codes[pc])) {
                        -13 -> { pc = 28; continue@loop }
                        -12 -> {
                            reading.execute(21)
                            val result = reading.resultInt
                            // Because next is set to 22 before the test, a result other than 1
                            // moves to step 22 instead of pc + 1. A result of 1 jumps to step 1,
                            // and the first test is implied by the second.
                            next = 22
                            if (result != 0 && result == 1) { pc = 1; continue@loop }
                        }
                        -11 -> { reading.execute(19); throw reading.resultObject as Throwable }
                        -10 -> { pc = 29; continue@loop }
                        -9 -> { pc = 31; continue@loop }
                        -8 -> {
                            reading.execute(29)
                            // After step 29, zero jumps to step 20 and any other value goes to pc
                            // + 1.
                            if (reading.resultInt == 0) { pc = 20; continue@loop }
                            pc = next; continue@loop
                        }
                        -7 -> { reading.intParam = 1; reading.execute(1); reading.execute(12); floatParam = reading.resultInt }
                        -6 -> { reading.intParam = readState; reading.execute(9) }
                        -5 -> { reading.execute(8); return reading.resultLong }
                        -4 -> { pc = 10; continue@loop }
                        -3 -> { pc = 8; continue@loop }
                        -2 -> {
                            reading.intParam = 1
                            reading.execute(1)
                            reading.execute(2)
                            // otherAmountValue goes in through longParamA before step 3, in the
                            // same way amount feeds amountValue.
                            reading.longParamA = (reading.resultObject as KernelTransactionData).otherAmountValue
                            reading.execute(3)
                        }
                        -1 -> { pc = 4; continue@loop }
                    }
                    // Only cases that do not jump reach this line, including -12 with its
                    // redirected next of 22.
                    pc = next
                } catch (e1: Throwable) {
                    // Errors raised while next is 24 to 28 go to step 24 through context and
                    // resume at step 21. All others propagate, including a failure right after the
                    // -12 case, since its next of 22 is outside that range.
                    if (next < 24 || next > 28) throw e1
                    reading.context = e1
                    reading.execute(24)
                    pc = 21
                }
            }
        }

    companion object {

        /**
         * This table is shared by all instances and all three getters. It must be set before the
         * first read and hold at least 3095 bytes, because index 3094 is read.
         */
        private var encodedStrings: ByteArray? = null
        private var initMarker: Int = 0

        /**
         * amount writes this field in its -7 case, and currencyNumericCode and otherAmount read it
         * in their -6 case. Because it lives in the companion, its value carries over between
         * instances and calls.
         */
        private var readState: Int = 0
        /**
         * This is the reverse pairing: currencyNumericCode and otherAmount write it in their -7
         * case, and amount reads it in its -6 case.
         */
        private var floatParam: Int = 0
        private var savedIndex: Int = 0
    }
}
