/*
 * Holds one transaction's amounts, currency code, fraction digits, type and time values, and
 * serves several of them, equality and copying by running step programs on a frame returned by
 * cancelReading. Each such member first decodes strings from the companion byte table through
 * decodeBytesToString and uses them to find and call methods reflectively. The array that call
 * returns is turned into an int program, and a loop hands each code to frame.execute, treating
 * negative results as local actions such as reading a field, branching, throwing or returning. The
 * companion must have filled encodedStrings before any of these members runs. Integer fields in
 * the companion carry values between steps and between calls, and every instance shares them.
 */
package io.weldaria.softpos.kernelsdk

import io.weldaria.softpos.kernelsdk.utils.KernelBuildConfig
import io.weldaria.softpos.kernelsdk.utils.KernelError
import reader.nfc.runner.InternalReadernfcCommunicationRunner1

/**
 * Holds the values of one transaction. The amounts and the currency code are read, compared and
 * copied through step programs run on a [cancelReading] frame.
 */
public class KernelTransactionData(
    private val amountValue: Long,
    private val otherAmountValue: Long,
    private val currencyNumericCodeValue: Int?,
    val currencyDefaultFractionDigits: Int,
    val transactionType: KernelTransactionType?,
    val transactionTimeStamp: Long,
    val transactionTimestampOffsetSeconds: Int
) {
    /**
     * Returns the nullable currency code by running a step program on a frame built from this
     * instance. Step -2 reads the private currencyNumericCodeValue of the frame's object and hands
     * it over through context and code 33. Step -5 takes the answer back through code 19 and casts
     * resultObject to Int?. Both equals and copy$default read the code through this getter, so
     * each of their steps that needs it runs this whole program again.
     */
    val currencyNumericCode: Int?
        get() {
            // The frame receives only this instance; later steps fetch it back by setting intParam
            // to 1, running code 1 and then reading one object with code 2.
            val reading = cancelReading(this)
            // Throws NullPointerException if the companion has not stored a table yet; the
            // companion init block fills it through loadBuffer when the class is initialized.
            val encoded = encodedStrings!!
            val sourceKey = encoded[8]
            val sourceOut = arrayOfNulls<Any>(1)
            // The length argument picks the start position in the table: 4149 - 3874 = 275. Offset
            // 158 asks for 158 + 1 = 159 output bytes.
            decodeBytesToString(158.toShort(), 3874, sourceKey, sourceOut)
            val source = sourceOut[0] as String?
            val argumentByte = encoded[33]
            val argumentIndex = argumentByte.toShort()
            val argumentOut = arrayOfNulls<Any>(1)
            // One table byte serves as both the offset and the key, and the length is that byte
            // ORed with 0xfb4. A byte of 5, for example, gives 5 | 4020 = 4021, a start index of
            // 4149 - 4021 = 128 and 6 output bytes.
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
                // The length is the offset ORed with 0xfa1 (4001). An offset of 2, for example,
                // gives 4003, a start index of 146 and 3 output bytes. The key is one less than a
                // table byte, truncated back to a byte.
                decodeBytesToString(methodNameIndex, (methodNameIndex.toInt() or 0xfa1).toShort().toInt(), methodNameKey, methodNameOut)
                val methodName = methodNameOut[0] as String?
                val parameterTypeOut = arrayOfNulls<Any>(1)
                decodeBytesToString(encoded[1898].toShort(), stringClassKey, encoded[133], parameterTypeOut)
                val parameterType = Class.forName(parameterTypeOut[0] as String?)
                // The decoded method is called on the decoded source string with the decoded
                // argument, and its result must be an array. Each element later becomes one step
                // code, so the array length is the program length.
                targetClass.getMethod(methodName, parameterType).invoke(source, *callArgs) as Array<*>
            } catch (e1: Throwable) {
                // Reflection wraps an exception thrown by the invoked method in an
                // InvocationTargetException whose cause is the original. Rethrowing the cause lets
                // callers see that original, while an exception without a cause passes through as
                // is.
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
                    // Unlike the other decodes here, the key is the literal 74, not a byte taken
                    // from the table.
                    decodeBytesToString(table[12].toShort(), 3985, 74.toByte(), factoryNameOut)
                    val factoryName = factoryNameOut[0] as String?
                    val argTypeOut = arrayOfNulls<Any>(1)
                    decodeBytesToString(table[1898].toShort(), stringClassKey, table[133], argTypeOut)
                    val argType = Class.forName(argTypeOut[0] as String?)
                    // The static factory is called with the array element; a null receiver in
                    // invoke is what makes it a static call.
                    val boxed = valueClass.getMethod(factoryName, argType).invoke(null, *valueArgs)
                    val boxedClassOut = arrayOfNulls<Any>(1)
                    decodeBytesToString(table[1880].toShort(), valueClassKey, table[133], boxedClassOut)
                    val boxedClass = Class.forName(boxedClassOut[0] as String?)
                    val valueNameOut = arrayOfNulls<Any>(1)
                    decodeBytesToString(table[19].toShort(), 3979, (table[133] - 1).toByte(), valueNameOut)
                    // A no-argument getter on the factory's result yields the int code; the cast
                    // to Int throws ClassCastException if that getter returns another type.
                    boxedClass.getMethod(valueNameOut[0] as String?).invoke(boxed) as Int
                } catch (e1: Throwable) {
                    throw e1.cause ?: e1
                }
                // Codes keep the array's order, so pc values used in the loop below index straight
                // into this array.
                codes[index] = code
            }
            // Runs the decoded steps; negative results jump to another step.
            var pc = 0
            // Runs codes from pc 0 until a step returns or throws. Any result not listed in the
            // when, and every case that ends without continue (such as -7, -6 and -2), falls
            // through to pc = next at the bottom. The -7 step stores an int read from the frame
            // into the companion field floatParam, and -6 hands back readState, which the amount
            // getter writes.
            loop@ while (true) {
                var next = pc + 1
                try {
                    // The frame interprets each code and returns an int, and only results from -18
                    // to -1 trigger local work here. A result of -4, for example, sets pc to 24,
                    // so the next code run is codes[24]. A pc beyond the array throws
                    // ArrayIndexOutOfBoundsException.
                    when (reading.execute(codes[pc])) {
                        -18 -> { pc = 46; continue@loop }
                        -17 -> {
                            reading.execute(21)
                            // Code 21 leaves a value in resultInt. A value of 84 continues at step
                            // 7; anything else goes to step 20.
                            if (reading.resultInt != 84) { pc = 20; continue@loop }
                            pc = 7; continue@loop
                        }
                        -16 -> { pc = 41; continue@loop }
                        -15 -> {
                            reading.execute(21)
                            val result = reading.resultInt
                            // Only a result of 95 passes both tests and jumps to step 1; every
                            // other value, 73 included, goes to step 35.
                            if (result != 73 && result == 95) { pc = 1; continue@loop }
                            pc = 35; continue@loop
                        }
                        -14 -> { pc = 42; continue@loop }
                        -13 -> { pc = 44; continue@loop }
                        -12 -> {
                            reading.execute(29)
                            // Zero from code 29 jumps to step 33. A nonzero result leaves the when
                            // without continue and reaches pc = next.
                            if (reading.resultInt == 0) { pc = 33; continue@loop }
                        }
                        -11 -> { reading.execute(19); throw reading.resultObject as Throwable }
                        -10 -> { pc = 47; continue@loop }
                        -9 -> { pc = 49; continue@loop }
                        -8 -> {
                            reading.execute(29)
                            if (reading.resultInt == 0) { pc = 18; continue@loop }
                            // Jumps to the following step explicitly, which has the same effect as
                            // the fall-through in -12.
                            pc = next; continue@loop
                        }
                        -7 -> { reading.intParam = 1; reading.execute(1); reading.execute(12); floatParam = reading.resultInt }
                        -6 -> { reading.intParam = readState; reading.execute(9) }
                        -5 -> { reading.execute(19); return reading.resultObject as Int? }
                        -4 -> { pc = 24; continue@loop }
                        -3 -> { pc = 9; continue@loop }
                        -2 -> {
                            reading.intParam = 1
                            reading.execute(1)
                            reading.execute(2)
                            // Reads the private field directly, bypassing this getter, so the step
                            // cannot recurse into itself. The value may be null and goes to the
                            // frame through context and code 33; the cast throws
                            // ClassCastException if the frame's object is of another type.
                            reading.context = (reading.resultObject as KernelTransactionData).currencyNumericCodeValue
                            reading.execute(33)
                        }
                        -1 -> { pc = 4; continue@loop }
                    }
                } catch (e1: Throwable) {
                    // A throw from pc 20 to 23 (next 21 to 24) resumes at step 19, and one from pc
                    // 36 to 40 (next 37 to 41) resumes at step 34. Throws from any other step,
                    // including the exception rethrown by -11, leave the getter.
                    if (next in 21..24) {
                        next = 19
                    } else {
                        if (next < 37 || next > 41) throw e1
                        next = 34
                    }
                    // The caught exception is handed to the frame through context and code 24
                    // before the handler step runs.
                    reading.context = e1
                    reading.execute(24)
                }
                // Reached after a step that did not jump, and after a handled exception, where
                // next was replaced by the handler step.
                pc = next
            }
        }

    /**
     * Returns amountValue through the same kind of program. Step -2 copies the private field into
     * longParamA and runs code 3, and step -5 runs code 8 and returns resultLong. Its -7 step
     * writes readState and its -6 step reads floatParam, the reverse of the currencyNumericCode
     * and otherAmount getters, so the three getters exchange values through these shared companion
     * fields.
     */
    internal val amount: Long
        get() {
            // As in the other getters, the frame holds only this instance.
            val reading = cancelReading(this)
            val encoded = encodedStrings!!
            val sourceKey = encoded[8]
            val sourceOut = arrayOfNulls<Any>(1)
            // The source for this program starts at table index 4149 - 4145 = 4 and is 126 bytes
            // long.
            decodeBytesToString(125.toShort(), 4145, sourceKey, sourceOut)
            val source = sourceOut[0] as String?
            val argumentByte = encoded[33]
            val argumentIndex = argumentByte.toShort()
            val argumentOut = arrayOfNulls<Any>(1)
            // Decoded with the same arguments as in currencyNumericCode, so every getter passes
            // the same argument string to the reflective call.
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
            // One int per array element. An empty array gives an empty program, and the first
            // execute then throws ArrayIndexOutOfBoundsException at pc 0.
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
                // A val here, because no case in this loop changes the default next step.
                val next = pc + 1
                try {
                    // Results from -17 to -1 are handled; all others keep the pc = next assignment
                    // inside the try.
                    when (reading.execute(codes[pc])) {
                        -17 -> { pc = 36; continue@loop }
                        -16 -> {
                            reading.execute(21)
                            val result = reading.resultInt
                            // Only a result of 80 jumps to step 30; 68 and every other value go to
                            // step 1.
                            if (result != 68 && result == 80) { pc = 30; continue@loop }
                            pc = 1; continue@loop
                        }
                        -15 -> {
                            reading.intParam = 1
                            reading.execute(1)
                            reading.execute(2)
                            // Hands the hash code of the frame's first object over as an int. If
                            // that slot holds null, resultObject!! throws NullPointerException,
                            // which the guard below sees like any other failure.
                            reading.intParam = reading.resultObject!!.hashCode()
                            reading.execute(9)
                        }
                        -14 -> { reading.execute(19); throw reading.resultObject as Throwable }
                        -13 -> { pc = 37; continue@loop }
                        -12 -> { pc = 39; continue@loop }
                        -11 -> {
                            reading.execute(15)
                            // Zero from code 15 jumps to step 28; anything else continues at the
                            // following step.
                            if (reading.resultInt == 0) { pc = 28; continue@loop }
                            pc = next; continue@loop
                        }
                        -10 -> { pc = 7; continue@loop }
                        -9 -> { pc = 19; continue@loop }
                        -8 -> {
                            reading.execute(15)
                            // Same test as -11 with a different target: zero jumps to step 18.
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
                            // Reads the private amountValue rather than calling this getter, then
                            // passes it over with longParamA and code 3.
                            reading.longParamA = (reading.resultObject as KernelTransactionData).amountValue
                            reading.execute(3)
                        }
                        -1 -> { pc = 4; continue@loop }
                    }
                    // Here pc advances inside the try, so a throwing step never advances by
                    // itself: it either leaves the getter or lands in the handler.
                    pc = next
                } catch (e1: Throwable) {
                    // Only steps at pc 31 to 35 (next 32 to 36) are guarded. Their exception goes
                    // to the frame with code 24, and the program resumes at step 29.
                    if (next < 32 || next > 36) throw e1
                    reading.context = e1
                    reading.execute(24)
                    pc = 29
                }
            }
        }

    /**
     * Returns otherAmountValue. Step -2 copies the private field into longParamA with code 3, and
     * step -5 returns the long that code 8 leaves. Like currencyNumericCode, its -7 step writes
     * floatParam and its -6 step reads readState.
     */
    internal val otherAmount: Long
        get() {
            val reading = cancelReading(this)
            val encoded = encodedStrings!!
            val sourceKey = encoded[8]
            val sourceOut = arrayOfNulls<Any>(1)
            // The source starts at 4149 - 3972 = 177 and is 99 bytes long.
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
                // A var, because the -12 step overrides the default next step.
                var next = pc + 1
                try {
                    when (reading.execute(codes[pc])) {
                        -13 -> { pc = 28; continue@loop }
                        -12 -> {
                            reading.execute(21)
                            val result = reading.resultInt
                            // Sets next to 22 before the test. A result of 1 jumps to step 1, and
                            // any other value leaves the when and continues at step 22 instead of
                            // the following step.
                            next = 22
                            if (result != 0 && result == 1) { pc = 1; continue@loop }
                        }
                        -11 -> { reading.execute(19); throw reading.resultObject as Throwable }
                        -10 -> { pc = 29; continue@loop }
                        -9 -> { pc = 31; continue@loop }
                        -8 -> {
                            reading.execute(29)
                            // Zero from code 29 jumps to step 20; otherwise the following step
                            // runs.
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
                            // Reads otherAmountValue directly and passes it as a long through
                            // longParamA and code 3.
                            reading.longParamA = (reading.resultObject as KernelTransactionData).otherAmountValue
                            reading.execute(3)
                        }
                        -1 -> { pc = 4; continue@loop }
                    }
                    // As in amount, pc advances only when the step did not throw.
                    pc = next
                } catch (e1: Throwable) {
                    // Only pc 23 to 27 (next 24 to 28) are guarded. Their exception is handed to
                    // the frame, and the program resumes at step 21.
                    if (next < 24 || next > 28) throw e1
                    reading.context = e1
                    reading.execute(24)
                    pc = 21
                }
            }
        }

    // Equality is decided by running a decoded instruction table on a frame holding this and other.
    final override fun equals(other: Any?): Boolean {
        // The outer catch rethrows anything unchanged through rethrow, so equals can end with any
        // exception a step throws, checked ones included.
        try {
            // Both this and other go to the frame. Step -6 later reads one object back and hands 1
            // or 0 depending on whether it is a KernelTransactionData, and -10 passes a read
            // object on as a nullable KernelTransactionData.
            val frame = cancelReading(this, other)
            val classNameSeed: Short = 537
            val table = encodedStrings!!
            val classNameKey = table[8]
            val classNameHolder = arrayOfNulls<Any>(1)
            // The seed 537 serves as both offset and length, giving 538 bytes from index 4149 -
            // 537 = 3612.
            decodeBytesToString(classNameSeed, classNameSeed.toInt(), classNameKey, classNameHolder)
            val className = classNameHolder[0] as String
            val selfFieldNameKey = table[33]
            val selfFieldNameSeed = selfFieldNameKey.toShort()
            val selfFieldNameHolder = arrayOfNulls<Any>(1)
            // Decoded with the same arguments as the argument string in the getters.
            decodeBytesToString(
                selfFieldNameSeed,
                (selfFieldNameSeed.toInt() or 0xfb4).toShort().toInt(),
                selfFieldNameKey,
                selfFieldNameHolder
            )
            val selfFieldName = selfFieldNameHolder[0] as String
            val paramTypeKey: Short = 4020
            // Holds the array returned by the reflective call; each of its elements becomes one
            // entry of methodIndices.
            val fieldPathDtoKt = try {
                val reflectiveGetArgs = arrayOf<Any?>(selfFieldName)
                val targetClassHolder = arrayOfNulls<Any>(1)
                decodeBytesToString(table[1898].toShort(), paramTypeKey.toInt(), table[133], targetClassHolder)
                val targetClassPrimary = Class.forName(targetClassHolder[0] as String)
                val targetMethodSeed = table[4].toShort()
                val targetMethodNameHolder = arrayOfNulls<Any>(1)
                decodeBytesToString(
                    targetMethodSeed,
                    (targetMethodSeed.toInt() or 0xfa1).toShort().toInt(),
                    (table[3094] - 1).toByte(),
                    targetMethodNameHolder
                )
                val pascalCaseTargetMethodName = targetMethodNameHolder[0] as String
                val paramClassHolder = arrayOfNulls<Any>(1)
                decodeBytesToString(table[1898].toShort(), paramTypeKey.toInt(), table[133], paramClassHolder)
                val reflectiveParamTypes = arrayOf<Class<*>?>(Class.forName(paramClassHolder[0] as String))
                // Called on className with the decoded argument, in the same way as the getters
                // call their source string.
                targetClassPrimary.getMethod(pascalCaseTargetMethodName, *reflectiveParamTypes)
                    .invoke(className, *reflectiveGetArgs) as Array<*>
            } catch (e: Throwable) {
                // Unwraps the reflective wrapper's cause as the getters do.
                throw e.cause ?: e
            }
            // Despite its name, classReplacedMethodName is only the loop counter over the array.
            val methodIndices = IntArray(fieldPathDtoKt.size)
            var classReplacedMethodName = 0
            while (classReplacedMethodName < fieldPathDtoKt.size) {
                val paramObj = fieldPathDtoKt[classReplacedMethodName]
                val intValue = try {
                    val parseArgs = arrayOf<Any?>(paramObj)
                    val rowTable = encodedStrings!!
                    val parserClassKey: Short = 4001
                    val parserClassHolder = arrayOfNulls<Any>(1)
                    decodeBytesToString(rowTable[1880].toShort(), parserClassKey.toInt(), rowTable[133], parserClassHolder)
                    val parserClass = Class.forName(parserClassHolder[0] as String)
                    val methodNameHolder = arrayOfNulls<Any>(1)
                    // The factory name uses the literal key 74, as in the other members.
                    decodeBytesToString(rowTable[12].toShort(), 3985, 74, methodNameHolder)
                    val methodName = methodNameHolder[0] as String
                    val classHolderString = arrayOfNulls<Any>(1)
                    decodeBytesToString(rowTable[1898].toShort(), paramTypeKey.toInt(), rowTable[133], classHolderString)
                    val paramTypes = arrayOf<Class<*>?>(Class.forName(classHolderString[0] as String))
                    val parsedValue = parserClass.getMethod(methodName, *paramTypes).invoke(null, *parseArgs)
                    val valueClassHolder = arrayOfNulls<Any>(1)
                    decodeBytesToString(rowTable[1880].toShort(), parserClassKey.toInt(), rowTable[133], valueClassHolder)
                    val javaClass = Class.forName(valueClassHolder[0] as String)
                    val intValueMethodHolder = arrayOfNulls<Any>(1)
                    decodeBytesToString(rowTable[19].toShort(), 3979, (rowTable[133] - 1).toByte(), intValueMethodHolder)
                    // The int getter on the parsed value; its result becomes the step code at this
                    // position.
                    javaClass.getMethod(intValueMethodHolder[0] as String).invoke(parsedValue) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                methodIndices[classReplacedMethodName] = intValue
                classReplacedMethodName++
            }
            // processedIndex is the step index; caughtException holds the index of the following
            // step and serves both as the default next step and in the handler range test.
            var processedIndex = 0
            while (true) {
                val caughtException = processedIndex + 1
                try {
                    // Results from -65 to -1 are handled. The else branch, and every case that
                    // ends without continue, falls through to processedIndex = caughtException.
                    when (frame.execute(methodIndices[processedIndex])) {
                        -65 -> { processedIndex = 149; continue }
                        -64 -> {
                            frame.execute(21)
                            // A nonzero result of code 21 goes to step 44, and zero to step 131.
                            processedIndex = if (frame.resultInt != 0) 44 else 131
                            continue
                        }
                        -63 -> { processedIndex = 144; continue }
                        -62 -> {
                            frame.execute(21)
                            // A result of 8 from code 21 goes to step 72, and any other value to
                            // step 142.
                            processedIndex = if (frame.resultInt != 8) 142 else 72
                            continue
                        }
                        -61 -> { processedIndex = 145; continue }
                        -60 -> { processedIndex = 147; continue }
                        -59 -> {
                            frame.execute(29)
                            // Codes 29, 15, 163, 164 and 159 are each followed by a zero test in
                            // this loop. Zero jumps to the listed step, and nonzero continues at
                            // the following step.
                            if (frame.resultInt == 0) { processedIndex = 141; continue }
                        }
                        -58 -> { processedIndex = 150; continue }
                        -57 -> { processedIndex = 152; continue }
                        -56 -> {
                            frame.execute(29)
                            if (frame.resultInt == 0) { processedIndex = 130; continue }
                        }
                        -55 -> { processedIndex = 93; continue }
                        -54 -> { processedIndex = 121; continue }
                        -53 -> {
                            frame.execute(15)
                            // Zero from code 15 jumps to step 120.
                            if (frame.resultInt == 0) { processedIndex = 120; continue }
                        }
                        -52 -> {
                            frame.intParam = 1
                            frame.execute(1)
                            frame.execute(12)
                            // Stores an int read from the frame in primarySavedResult, which -45
                            // hands back later. Because it is a companion field, a nested equals
                            // call run by a step in between, such as one inside a compared field,
                            // can replace the value first.
                            primarySavedResult = frame.resultInt
                        }
                        -51 -> {
                            // Hands back secondarySavedResult, which -46 stores, so the program
                            // pairs -52 with -45 and -46 with -51.
                            frame.intParam = secondarySavedResult
                            frame.execute(9)
                        }
                        -50 -> {
                            frame.execute(19)
                            throw frame.resultObject as Throwable
                        }
                        -49 -> { processedIndex = 91; continue }
                        -48 -> { processedIndex = 107; continue }
                        -47 -> {
                            frame.execute(29)
                            if (frame.resultInt == 0) { processedIndex = 105; continue }
                        }
                        -46 -> {
                            frame.intParam = 1
                            frame.execute(1)
                            frame.execute(12)
                            secondarySavedResult = frame.resultInt
                        }
                        -45 -> {
                            frame.intParam = primarySavedResult
                            frame.execute(9)
                        }
                        -44 -> { processedIndex = 1; continue }
                        -43 -> { processedIndex = 89; continue }
                        -42 -> { processedIndex = 97; continue }
                        -41 -> { processedIndex = 83; continue }
                        -40 -> { processedIndex = 81; continue }
                        -39 -> {
                            // Code 163 occurs only in this member and is tested the same way as
                            // code 29.
                            frame.execute(163)
                            if (frame.resultInt == 0) { processedIndex = 80; continue }
                        }
                        -38 -> {
                            frame.intParam = 1
                            frame.execute(1)
                            frame.execute(2)
                            // Passes the offset in seconds of the frame's object as an int through
                            // code 9.
                            frame.intParam = (frame.resultObject as KernelTransactionData).transactionTimestampOffsetSeconds
                            frame.execute(9)
                        }
                        -37 -> { processedIndex = 74; continue }
                        -36 -> { processedIndex = 133; continue }
                        -35 -> {
                            frame.execute(15)
                            if (frame.resultInt == 0) { processedIndex = 71; continue }
                        }
                        -34 -> {
                            frame.intParam = 1
                            frame.execute(1)
                            frame.execute(2)
                            // Passes the timestamp as a long through longParamA and code 3.
                            frame.longParamA = (frame.resultObject as KernelTransactionData).transactionTimeStamp
                            frame.execute(3)
                        }
                        -33 -> { processedIndex = 64; continue }
                        -32 -> { processedIndex = 62; continue }
                        -31 -> {
                            frame.execute(164)
                            // Code 164 is tested like 163, with a jump target of 61.
                            if (frame.resultInt == 0) { processedIndex = 61; continue }
                        }
                        -30 -> {
                            frame.intParam = 1
                            frame.execute(1)
                            frame.execute(2)
                            // The transaction type may be null and goes to the frame as an object
                            // through context.
                            frame.context = (frame.resultObject as KernelTransactionData).transactionType
                            frame.execute(33)
                        }
                        -29 -> { processedIndex = 95; continue }
                        -28 -> { processedIndex = 55; continue }
                        -27 -> { processedIndex = 53; continue }
                        -26 -> {
                            frame.execute(163)
                            if (frame.resultInt == 0) { processedIndex = 52; continue }
                        }
                        -25 -> {
                            frame.intParam = 1
                            frame.execute(1)
                            frame.execute(2)
                            // The fraction digits are read from the public field and passed as an
                            // int.
                            frame.intParam = (frame.resultObject as KernelTransactionData).currencyDefaultFractionDigits
                            frame.execute(9)
                        }
                        -24 -> { processedIndex = 46; continue }
                        -23 -> { processedIndex = 122; continue }
                        -22 -> {
                            frame.execute(29)
                            if (frame.resultInt == 0) { processedIndex = 43; continue }
                        }
                        -21 -> {
                            // Reads two objects back from the frame and compares them through a
                            // static two-parameter method whose class and name are decoded from
                            // the table. The Boolean it returns becomes 1 or 0 for code 9.
                            frame.intParam = 2
                            frame.execute(1)
                            frame.execute(2)
                            val firstValue = frame.resultObject
                            frame.execute(2)
                            val secondValue = frame.resultObject
                            // The values are placed in argument order, first then second, before
                            // the reflective call.
                            val booleanValue = try {
                                val comparedValues = arrayOfNulls<Any>(2)
                                comparedValues[1] = secondValue
                                comparedValues[0] = firstValue
                                val compareTable = encodedStrings!!
                                val comparerClassHolder = arrayOfNulls<Any>(1)
                                // The length is stringKeyMask ORed with 0x828. With stringKeyMask
                                // at its initial 0 that is 2088, a start index of 2061. The key is
                                // the negated table byte, truncated to a byte.
                                decodeBytesToString(
                                    compareTable[3162].toShort(),
                                    (stringKeyMask or 0x828).toShort().toInt(),
                                    (-compareTable[1861]).toByte(),
                                    comparerClassHolder
                                )
                                val comparerClass = Class.forName(comparerClassHolder[0] as String)
                                val compareNameSeed = compareTable[19].toShort()
                                val compareNameKey = compareTable[33].toShort()
                                val compareNameHolder = arrayOfNulls<Any>(1)
                                decodeBytesToString(
                                    compareNameSeed,
                                    compareNameKey.toInt(),
                                    (compareNameKey.toInt() or 0x35).toByte(),
                                    compareNameHolder
                                )
                                val compareMethodName = compareNameHolder[0] as String
                                val compareTypeKey: Short = 2248
                                val firstTypeHolder = arrayOfNulls<Any>(1)
                                // Both parameter types come from identical decodes, so the method
                                // takes two parameters of the same type.
                                decodeBytesToString(compareTable[1898].toShort(), compareTypeKey.toInt(), compareTable[133], firstTypeHolder)
                                val firstType = Class.forName(firstTypeHolder[0] as String)
                                val secondTypeHolder = arrayOfNulls<Any>(1)
                                decodeBytesToString(compareTable[1898].toShort(), compareTypeKey.toInt(), compareTable[133], secondTypeHolder)
                                val compareTypes = arrayOf<Class<*>?>(firstType, Class.forName(secondTypeHolder[0] as String))
                                // A null receiver makes this a static call, and the result must be
                                // a Boolean or the cast throws.
                                if (comparerClass.getMethod(compareMethodName, *compareTypes)
                                        .invoke(null, *comparedValues) as Boolean
                                ) 1 else 0
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            // True becomes 1 and false 0.
                            frame.intParam = booleanValue
                            frame.execute(9)
                        }
                        -20 -> {
                            frame.intParam = 1
                            frame.execute(1)
                            frame.execute(2)
                            // Goes through the currencyNumericCode getter, so this step runs that
                            // getter's whole program on a frame from cancelReading for the read
                            // object.
                            frame.context = (frame.resultObject as KernelTransactionData).currencyNumericCode
                            frame.execute(33)
                        }
                        -19 -> { processedIndex = 112; continue }
                        -18 -> { processedIndex = 36; continue }
                        -17 -> { processedIndex = 34; continue }
                        -16 -> {
                            frame.execute(15)
                            if (frame.resultInt == 0) { processedIndex = 33; continue }
                        }
                        -15 -> {
                            frame.intParam = 1
                            frame.execute(1)
                            frame.execute(2)
                            // Calls the otherAmount getter, which runs its own program for the
                            // read object.
                            frame.longParamA = (frame.resultObject as KernelTransactionData).otherAmount
                            frame.execute(3)
                        }
                        -14 -> { processedIndex = 26; continue }
                        -13 -> { processedIndex = 24; continue }
                        -12 -> {
                            frame.execute(15)
                            if (frame.resultInt == 0) { processedIndex = 23; continue }
                        }
                        -11 -> {
                            frame.intParam = 1
                            frame.execute(1)
                            frame.execute(2)
                            // Calls the amount getter, which also runs its own program.
                            frame.longParamA = (frame.resultObject as KernelTransactionData).amount
                            frame.execute(3)
                        }
                        -10 -> {
                            frame.intParam = 1
                            frame.execute(1)
                            frame.execute(2)
                            // Passes the read object itself, possibly null, back through context
                            // and code 33.
                            frame.context = frame.resultObject as KernelTransactionData?
                            frame.execute(33)
                        }
                        -9 -> { processedIndex = 14; continue }
                        -8 -> { processedIndex = 12; continue }
                        -7 -> {
                            frame.execute(29)
                            if (frame.resultInt == 0) { processedIndex = 11; continue }
                        }
                        -6 -> {
                            frame.intParam = 1
                            frame.execute(1)
                            frame.execute(2)
                            // The type test hands 1 for a KernelTransactionData and 0 for anything
                            // else, null included.
                            frame.intParam = if (frame.resultObject is KernelTransactionData) 1 else 0
                            frame.execute(9)
                        }
                        -5 -> {
                            frame.execute(45)
                            // Ends equals. Code 45 leaves the answer in resultInt, and any nonzero
                            // value counts as equal.
                            return frame.resultInt != 0
                        }
                        -4 -> { processedIndex = 7; continue }
                        -3 -> { processedIndex = 5; continue }
                        -2 -> {
                            frame.execute(159)
                            // Code 159 is tested for zero like the other checks; zero jumps to
                            // step 4.
                            if (frame.resultInt == 0) { processedIndex = 4; continue }
                        }
                        -1 -> { processedIndex = 85; continue }
                        else -> {}
                    }
                } catch (exception: Throwable) {
                    // Instructions 107 to 111 are guarded by the handler that starts at 106.
                    if (caughtException < 108 || caughtException > 112) {
                        // Outside the guarded steps the exception leaves the loop and reaches the
                        // outer catch, which rethrows it unchanged.
                        throw exception
                    }
                    // Handing the exception to the frame with code 24 comes before the jump to
                    // handler step 106.
                    frame.context = exception
                    frame.execute(24)
                    processedIndex = 106
                    continue
                }
                // Reached by every step that neither jumped, returned nor threw.
                processedIndex = caughtException
            }
        } catch (undeclared: Throwable) {
            // rethrow throws the caught value itself, so the throw in front of it is never
            // reached.
            throw rethrow<RuntimeException>(undeclared)
        }
    }

    /**
     * Returns the instance the program builds. The frame receives this and the seven new values,
     * and step -4 reads them back in constructor order: two longs through code 93, an object, an
     * int through code 12, an object, a long and an int. It builds a new KernelTransactionData
     * from them and passes it on through context and code 33, and step -7 returns it from
     * resultObject after code 19.
     */
    fun copy(
        amount: Long,
        otherAmount: Long,
        currencyNumericCode: Int?,
        currencyDefaultFractionDigits: Int,
        transactionType: KernelTransactionType?,
        transactionTimeStamp: Long,
        transactionTimestampOffsetSeconds: Int
    ): KernelTransactionData {
        // The frame holds eight values in this order: the receiver followed by the seven
        // arguments.
        val reading = cancelReading(
            this,
            amount,
            otherAmount,
            currencyNumericCode,
            currencyDefaultFractionDigits,
            transactionType,
            transactionTimeStamp,
            transactionTimestampOffsetSeconds
        )
        // encodedStrings must be set before any method here runs, or !! throws NullPointerException.
        val table = encodedStrings!!
        val receiverOut = arrayOfNulls<Any>(1)
        // The offset is a negated table byte, and the length 2405 gives a start index of 4149 -
        // 2405 = 1744.
        decodeBytesToString((-table[1]).toShort(), 2405, table[8], receiverOut)
        val receiver = receiverOut[0] as String
        val argumentKey = table[33]
        val argumentSeed = argumentKey.toShort()
        val argumentOut = arrayOfNulls<Any>(1)
        // The same argument decoding as every other program member.
        decodeBytesToString(argumentSeed, argumentSeed.toInt() or 0xfb4, argumentKey, argumentOut)
        val argument = argumentOut[0] as String

        // The step codes are decoded as a list of strings, each converted to an int through reflection.
        val entries = try {
            val args = arrayOf<Any?>(argument)
            val typeOut = arrayOfNulls<Any>(1)
            decodeBytesToString(table[1898].toShort(), 4020, table[133], typeOut)
            val type = Class.forName(typeOut[0] as String)
            val nameSeed = table[4].toShort()
            val nameOut = arrayOfNulls<Any>(1)
            decodeBytesToString(nameSeed, nameSeed.toInt() or 0xfa1, (table[3094] - 1).toByte(), nameOut)
            val methodName = nameOut[0] as String
            val parameterTypes = arrayOfNulls<Class<*>>(1)
            val parameterOut = arrayOfNulls<Any>(1)
            decodeBytesToString(table[1898].toShort(), 4020, table[133], parameterOut)
            parameterTypes[0] = Class.forName(parameterOut[0] as String)
            type.getMethod(methodName, *parameterTypes).invoke(receiver, *args) as Array<*>
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        // Each reflective conversion below re-reads the table, so it sees the same array that was
        // used to decode the method.
        val ops = IntArray(entries.size)
        var index = 0
        while (index < entries.size) {
            val entry = entries[index]
            val value: Int = try {
                val args = arrayOf<Any?>(entry)
                val loopTable = encodedStrings!!
                val holderOut = arrayOfNulls<Any>(1)
                decodeBytesToString(loopTable[1880].toShort(), 4001, loopTable[133], holderOut)
                val holderType = Class.forName(holderOut[0] as String)
                val factoryOut = arrayOfNulls<Any>(1)
                decodeBytesToString(loopTable[12].toShort(), 3985, 74, factoryOut)
                val factoryName = factoryOut[0] as String
                val factoryTypes = arrayOfNulls<Class<*>>(1)
                val factoryParameterOut = arrayOfNulls<Any>(1)
                decodeBytesToString(loopTable[1898].toShort(), 4020, loopTable[133], factoryParameterOut)
                factoryTypes[0] = Class.forName(factoryParameterOut[0] as String)
                val boxed = holderType.getMethod(factoryName, *factoryTypes).invoke(null, *args)
                val valueTypeOut = arrayOfNulls<Any>(1)
                decodeBytesToString(loopTable[1880].toShort(), 4001, loopTable[133], valueTypeOut)
                val valueType = Class.forName(valueTypeOut[0] as String)
                val getterOut = arrayOfNulls<Any>(1)
                decodeBytesToString(loopTable[19].toShort(), 3979, (loopTable[133] - 1).toByte(), getterOut)
                valueType.getMethod(getterOut[0] as String).invoke(boxed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            ops[index] = value
            index++
        }

        // A failure at steps 27 to 29 is handed to the reader and resumes at step 26.
        var state = 0
        while (true) {
            // nextState is fixed per step; this loop changes the position only through continue or
            // the handler.
            val nextState = state + 1
            try {
                when (reading.execute(ops[state])) {
                    -15 -> {
                        state = 30
                        continue
                    }
                    -14 -> {
                        reading.execute(21)
                        val result = reading.resultInt
                        // Only 83 jumps to step 14; 76 and every other value go to step 27.
                        if (result != 76 && result == 83) {
                            state = 14
                            continue
                        }
                        state = 27
                        continue
                    }
                    -13 -> {
                        reading.execute(19)
                        throw reading.resultObject as Throwable
                    }
                    -12 -> {
                        state = 31
                        continue
                    }
                    -11 -> {
                        state = 33
                        continue
                    }
                    -10 -> {
                        reading.execute(15)
                        // Zero from code 15 jumps to step 25; otherwise the following step runs.
                        if (reading.resultInt == 0) {
                            state = 25
                            continue
                        }
                    }
                    -9 -> {
                        reading.intParam = 1
                        reading.execute(1)
                        reading.execute(12)
                        // Writes the shared companion field cachedResult, which component7,
                        // component6 and copy$default also write.
                        cachedResult = reading.resultInt
                    }
                    -8 -> {
                        // cachedOperand is written only by component6's -7 step, so the value
                        // handed over here depends on an earlier component6 call.
                        reading.intParam = cachedOperand
                        reading.execute(9)
                    }
                    -7 -> {
                        reading.execute(19)
                        return reading.resultObject as KernelTransactionData
                    }
                    -6 -> {
                        state = 1
                        continue
                    }
                    -5 -> {
                        state = 16
                        continue
                    }
                    -4 -> {
                        // The count of 7 matches the seven reads below, which follow the
                        // constructor's parameter order.
                        reading.intParam = 7
                        reading.execute(1)
                        reading.execute(93)
                        val readLong = reading.resultLong
                        reading.execute(93)
                        val readLong2 = reading.resultLong
                        reading.execute(2)
                        val readObject = reading.resultObject as Int?
                        reading.execute(12)
                        val readInt = reading.resultInt
                        reading.execute(2)
                        val readObject1 = reading.resultObject as KernelTransactionType?
                        reading.execute(93)
                        val readLong3 = reading.resultLong
                        reading.execute(12)
                        // The last constructor argument is read directly from resultInt after the
                        // final code 12.
                        reading.context = KernelTransactionData(
                            readLong, readLong2, readObject, readInt, readObject1, readLong3, reading.resultInt
                        )
                        reading.execute(33)
                    }
                    -3 -> {
                        // Reads two objects and calls a static two-parameter method on them. The
                        // two parameter types come from decodes with different lengths, 2248 and
                        // 4020.
                        reading.intParam = 2
                        reading.execute(1)
                        reading.execute(2)
                        val first = reading.resultObject
                        reading.execute(2)
                        val second = reading.resultObject
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = second
                            args[0] = first
                            val callTable = encodedStrings!!
                            val ownerOut = arrayOfNulls<Any>(1)
                            // The length is decodeSalt ORed with 0x828, which is 2088 while
                            // decodeSalt keeps its initial 0.
                            decodeBytesToString(
                                callTable[3162].toShort(),
                                (decodeSalt or 0x828).toShort().toInt(),
                                (-callTable[1861]).toByte(),
                                ownerOut
                            )
                            val ownerType = Class.forName(ownerOut[0] as String)
                            val nameSeed = callTable[3109].toShort()
                            val nameOut = arrayOfNulls<Any>(1)
                            // The name uses the literal key 55 and a length of the seed ORed with
                            // 0x8c8 (2248).
                            decodeBytesToString(nameSeed, nameSeed.toInt() or 0x8c8, 55, nameOut)
                            val methodName = nameOut[0] as String
                            val parameterTypes = arrayOfNulls<Class<*>>(2)
                            val firstTypeOut = arrayOfNulls<Any>(1)
                            decodeBytesToString(callTable[1898].toShort(), 2248, callTable[133], firstTypeOut)
                            parameterTypes[0] = Class.forName(firstTypeOut[0] as String)
                            val secondTypeOut = arrayOfNulls<Any>(1)
                            decodeBytesToString(callTable[1898].toShort(), 4020, callTable[133], secondTypeOut)
                            parameterTypes[1] = Class.forName(secondTypeOut[0] as String)
                            // The return value is dropped, so the call affects the program only
                            // through its side effects or an exception.
                            ownerType.getMethod(methodName, *parameterTypes).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    -2 -> {
                        reading.context = ""
                        reading.execute(33)
                    }
                    -1 -> {
                        state = 10
                        continue
                    }
                }
            } catch (e: Throwable) {
                if (nextState < 28 || nextState > 30) {
                    throw e
                }
                // Steps 27 to 29 hand their exception to the frame before resuming at step 26.
                reading.context = e
                reading.execute(24)
                state = 26
                continue
            }
            // Every step that does not jump goes on to the following one.
            state = nextState
        }
    }

    /**
     * Returns transactionTimestampOffsetSeconds through a program. Step -2 reads the field from
     * the frame's object and passes it with code 9, and step -5 returns the int that code 45
     * leaves. No try surrounds this loop, so any step that throws ends the call with that
     * exception.
     */
    internal fun component7(): Int {
        val reading = cancelReading(this)
        val table = encodedStrings!!
        val receiverOut = arrayOfNulls<Any>(1)
        // Offset 92 gives 93 bytes, and length 2497 a start index of 4149 - 2497 = 1652.
        decodeBytesToString(92, 2497, table[8], receiverOut)
        val receiver = receiverOut[0] as String
        val argumentKey = table[33]
        val argumentSeed = argumentKey.toShort()
        val argumentOut = arrayOfNulls<Any>(1)
        decodeBytesToString(argumentSeed, argumentSeed.toInt() or 0xfb4, argumentKey, argumentOut)
        val argument = argumentOut[0] as String

        // The step codes are decoded as a list of strings, each converted to an int through reflection.
        val entries = try {
            val args = arrayOf<Any?>(argument)
            val typeOut = arrayOfNulls<Any>(1)
            decodeBytesToString(table[1898].toShort(), 4020, table[133], typeOut)
            val type = Class.forName(typeOut[0] as String)
            val nameSeed = table[4].toShort()
            val nameOut = arrayOfNulls<Any>(1)
            decodeBytesToString(nameSeed, nameSeed.toInt() or 0xfa1, (table[3094] - 1).toByte(), nameOut)
            val methodName = nameOut[0] as String
            val parameterTypes = arrayOfNulls<Class<*>>(1)
            val parameterOut = arrayOfNulls<Any>(1)
            decodeBytesToString(table[1898].toShort(), 4020, table[133], parameterOut)
            parameterTypes[0] = Class.forName(parameterOut[0] as String)
            type.getMethod(methodName, *parameterTypes).invoke(receiver, *args) as Array<*>
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        val ops = IntArray(entries.size)
        var index = 0
        while (index < entries.size) {
            val entry = entries[index]
            val value: Int = try {
                val args = arrayOf<Any?>(entry)
                val loopTable = encodedStrings!!
                val holderOut = arrayOfNulls<Any>(1)
                decodeBytesToString(loopTable[1880].toShort(), 4001, loopTable[133], holderOut)
                val holderType = Class.forName(holderOut[0] as String)
                val factoryOut = arrayOfNulls<Any>(1)
                decodeBytesToString(loopTable[12].toShort(), 3985, 74, factoryOut)
                val factoryName = factoryOut[0] as String
                val factoryTypes = arrayOfNulls<Class<*>>(1)
                val factoryParameterOut = arrayOfNulls<Any>(1)
                decodeBytesToString(loopTable[1898].toShort(), 4020, loopTable[133], factoryParameterOut)
                factoryTypes[0] = Class.forName(factoryParameterOut[0] as String)
                val boxed = holderType.getMethod(factoryName, *factoryTypes).invoke(null, *args)
                val valueTypeOut = arrayOfNulls<Any>(1)
                decodeBytesToString(loopTable[1880].toShort(), 4001, loopTable[133], valueTypeOut)
                val valueType = Class.forName(valueTypeOut[0] as String)
                val getterOut = arrayOfNulls<Any>(1)
                decodeBytesToString(loopTable[19].toShort(), 3979, (loopTable[133] - 1).toByte(), getterOut)
                valueType.getMethod(getterOut[0] as String).invoke(boxed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            ops[index] = value
            index++
        }

        var state = 0
        while (true) {
            val nextState = state + 1
            // Handles results -13 to -1; every other value reaches state = nextState.
            when (reading.execute(ops[state])) {
                -13 -> {
                    state = 7
                    continue
                }
                -12 -> {
                    state = 29
                    continue
                }
                -11 -> {
                    // Zero from code 15 jumps to step 28, and nonzero falls through to the
                    // following step.
                    reading.execute(15)
                    if (reading.resultInt == 0) {
                        state = 28
                        continue
                    }
                }
                -10 -> {
                    state = 1
                    continue
                }
                -9 -> {
                    state = 18
                    continue
                }
                -8 -> {
                    reading.execute(15)
                    if (reading.resultInt == 0) {
                        state = 17
                        continue
                    }
                }
                -7 -> {
                    reading.intParam = 1
                    reading.execute(1)
                    reading.execute(12)
                    // Writes cachedResult, the same companion field that copy, component6 and
                    // copy$default use.
                    cachedResult = reading.resultInt
                }
                -6 -> {
                    // Reads cachedOperand, which only component6's -7 step writes.
                    reading.intParam = cachedOperand
                    reading.execute(9)
                }
                -5 -> {
                    reading.execute(45)
                    // The int left by code 45 is the result.
                    return reading.resultInt
                }
                -4 -> {
                    state = 9
                    continue
                }
                -3 -> {
                    state = 19
                    continue
                }
                -2 -> {
                    reading.intParam = 1
                    reading.execute(1)
                    reading.execute(2)
                    // The cast throws ClassCastException if the frame's first object is not a
                    // KernelTransactionData.
                    reading.intParam =
                        (reading.resultObject as KernelTransactionData).transactionTimestampOffsetSeconds
                    reading.execute(9)
                }
                -1 -> {
                    state = 4
                    continue
                }
            }
            // Advances to the following step when the result did not jump.
            state = nextState
        }
    }

    /**
     * Returns transactionTimeStamp through a program. Step -2 passes the field as a long through
     * code 3, and step -5 returns the long left by code 8. No try surrounds this loop. It both
     * writes and reads cachedResult and cachedOperand, so those companion fields link its steps
     * and those of the other members.
     */
    internal fun component6(): Long {
        val reading = cancelReading(this)
        val table = encodedStrings!!
        val receiverOut = arrayOfNulls<Any>(1)
        // The offset is one less than table byte 0; length 2600 gives a start index of 4149 - 2600
        // = 1549.
        decodeBytesToString((table[0] - 1).toShort(), 2600, table[8], receiverOut)
        val receiver = receiverOut[0] as String
        val argumentKey = table[33]
        val argumentSeed = argumentKey.toShort()
        val argumentOut = arrayOfNulls<Any>(1)
        decodeBytesToString(argumentSeed, argumentSeed.toInt() or 0xfb4, argumentKey, argumentOut)
        val argument = argumentOut[0] as String

        // The step codes are decoded as a list of strings, each converted to an int through reflection.
        val entries = try {
            val args = arrayOf<Any?>(argument)
            val typeOut = arrayOfNulls<Any>(1)
            decodeBytesToString(table[1898].toShort(), 4020, table[133], typeOut)
            val type = Class.forName(typeOut[0] as String)
            val nameSeed = table[4].toShort()
            val nameOut = arrayOfNulls<Any>(1)
            decodeBytesToString(nameSeed, nameSeed.toInt() or 0xfa1, (table[3094] - 1).toByte(), nameOut)
            val methodName = nameOut[0] as String
            val parameterTypes = arrayOfNulls<Class<*>>(1)
            val parameterOut = arrayOfNulls<Any>(1)
            decodeBytesToString(table[1898].toShort(), 4020, table[133], parameterOut)
            parameterTypes[0] = Class.forName(parameterOut[0] as String)
            type.getMethod(methodName, *parameterTypes).invoke(receiver, *args) as Array<*>
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        val ops = IntArray(entries.size)
        var index = 0
        while (index < entries.size) {
            val entry = entries[index]
            val value: Int = try {
                val args = arrayOf<Any?>(entry)
                val loopTable = encodedStrings!!
                val holderOut = arrayOfNulls<Any>(1)
                decodeBytesToString(loopTable[1880].toShort(), 4001, loopTable[133], holderOut)
                val holderType = Class.forName(holderOut[0] as String)
                val factoryOut = arrayOfNulls<Any>(1)
                decodeBytesToString(loopTable[12].toShort(), 3985, 74, factoryOut)
                val factoryName = factoryOut[0] as String
                val factoryTypes = arrayOfNulls<Class<*>>(1)
                val factoryParameterOut = arrayOfNulls<Any>(1)
                decodeBytesToString(loopTable[1898].toShort(), 4020, loopTable[133], factoryParameterOut)
                factoryTypes[0] = Class.forName(factoryParameterOut[0] as String)
                val boxed = holderType.getMethod(factoryName, *factoryTypes).invoke(null, *args)
                val valueTypeOut = arrayOfNulls<Any>(1)
                decodeBytesToString(loopTable[1880].toShort(), 4001, loopTable[133], valueTypeOut)
                val valueType = Class.forName(valueTypeOut[0] as String)
                val getterOut = arrayOfNulls<Any>(1)
                decodeBytesToString(loopTable[19].toShort(), 3979, (loopTable[133] - 1).toByte(), getterOut)
                valueType.getMethod(getterOut[0] as String).invoke(boxed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            ops[index] = value
            index++
        }

        var state = 0
        while (true) {
            // A var, because -13 changes the fall-through target without jumping.
            var nextState = state + 1
            when (reading.execute(ops[state])) {
                -15 -> {
                    state = 8
                    continue
                }
                -14 -> {
                    state = 32
                    continue
                }
                -13 -> {
                    reading.execute(15)
                    if (reading.resultInt == 0) {
                        // Zero from code 15 sends control to step 31 through the state = nextState
                        // at the bottom; nonzero keeps the following step.
                        nextState = 31
                    }
                }
                -12 -> {
                    reading.intParam = 1
                    reading.execute(1)
                    reading.execute(12)
                    // Stores an int read from the frame in cachedResult, and -6 hands cachedResult
                    // back later.
                    cachedResult = reading.resultInt
                }
                -11 -> {
                    // Hands back cachedOperand, which -7 stores.
                    reading.intParam = cachedOperand
                    reading.execute(9)
                }
                -10 -> {
                    state = 1
                    continue
                }
                -9 -> {
                    state = 20
                    continue
                }
                -8 -> {
                    reading.execute(29)
                    if (reading.resultInt == 0) {
                        state = 19
                        continue
                    }
                }
                -7 -> {
                    reading.intParam = 1
                    reading.execute(1)
                    reading.execute(12)
                    // The only write to cachedOperand in this class; copy and component7 read what
                    // it leaves.
                    cachedOperand = reading.resultInt
                }
                -6 -> {
                    reading.intParam = cachedResult
                    reading.execute(9)
                }
                -5 -> {
                    reading.execute(8)
                    // Code 8 leaves the long result in resultLong.
                    return reading.resultLong
                }
                -4 -> {
                    state = 10
                    continue
                }
                -3 -> {
                    state = 21
                    continue
                }
                -2 -> {
                    reading.intParam = 1
                    reading.execute(1)
                    reading.execute(2)
                    // Passes the timestamp field of the frame's object as a long.
                    reading.longParamA = (reading.resultObject as KernelTransactionData).transactionTimeStamp
                    reading.execute(3)
                }
                -1 -> {
                    state = 4
                    continue
                }
            }
            state = nextState
        }
    }

    /**
     * Holds the byte table, its two decoding helpers and the mutable integer fields that the step
     * programs of every instance read and write.
     */
    companion object {
        /**
         * cachedInt and cachedStrInt are counters that decipherString keeps in the range 0 to 127
         * by reducing them mod 128.
         */
        private var cachedInt: Int = 0
        private var cachedStrInt: Int = 1
        /**
         * Null until loadBuffer runs. decodeBytesToString reads from it, and every step-program
         * member dereferences it with !!.
         */
        private var encodedStrings: ByteArray? = null
        /**
         * pos1, pos2 and marker are set by the init block.
         */
        private var pos1: Int = 0
        private var pos2: Int = 0
        private var marker: Int = 0
        /**
         * Passed to transformChar for each character decipherString produces.
         */
        private var state: Int = 0

        /**
         * Runs when the class is initialized, so loadBuffer has stored the table before any
         * instance exists or any member needs it.
         */
        init {
            pos1 = 0
            loadBuffer()
            pos2 = 0
            marker = 1
            state = 812701258
        }

        // Decodes an obfuscated string and stores the result in runners[0].
        private fun decipherString(identifier: String?, length: Int, padding: Int, reverse: Boolean,
                                   compareIdentifier: Int, runners: Array<Any?>) {
            val shift = 2 % 2
            val chars: CharArray? = identifier?.toCharArray()
            // Holds the loop index, the current character code and the rotation amount as fields
            // of one working object.
            val byteBuffer = InternalReadernfcCommunicationRunner1()

            // A var, because the reverse step replaces it with a new array.
            var decodedChars = CharArray(length)
            byteBuffer.index = 0
            // The loop ends only once advance has moved byteBuffer.index up to length.
            while (byteBuffer.index < length) {
                val step = cachedInt + 89
                // For example, cachedInt 50 gives 50 + 89 = 139, and 139 % 128 stores 11 in
                // cachedStrInt.
                cachedStrInt = step % 128
                val parity = step % 2
                byteBuffer.current = chars!![byteBuffer.index].code
                // The character code is shifted by compareIdentifier: 'A' (65) with 2 becomes 'C'
                // (67). The sum is truncated to 16 bits by toChar.
                decodedChars[byteBuffer.index] = (byteBuffer.current + compareIdentifier).toChar()
                val index = byteBuffer.index
                // Each shifted character also goes through transformChar with the companion state
                // value.
                decodedChars[index] = KernelBuildConfig.Companion.transformChar(decodedChars[index], state)
                KernelError.UnSupportedTransactionTypeError.advance(byteBuffer, byteBuffer)
            }

            // A positive padding rotates the characters left by that amount, so "abcde" with
            // padding 2 becomes "cdeab"; zero or a negative value leaves them as they are.
            if (padding > 0) {
                byteBuffer.shift = padding

                val tempArray = CharArray(length)
                System.arraycopy(decodedChars, 0, tempArray, 0, length)
                // Copies the first shift characters to the end; the next line moves the rest to
                // the front.
                System.arraycopy(tempArray, 0, decodedChars, length - byteBuffer.shift, byteBuffer.shift)
                System.arraycopy(tempArray, byteBuffer.shift, decodedChars, 0, length - byteBuffer.shift)
            }

            // When reverse is set, the characters are written into a new array in reverse order.
            if (reverse) {
                val step = cachedStrInt + 97
                cachedInt = step % 128
                val parity = step % 2

                val reversedChars = CharArray(length)

                byteBuffer.index = 0
                while (byteBuffer.index < length) {
                    val loopStep = cachedStrInt + 47
                    cachedInt = loopStep % 128
                    if (loopStep % 2 != 0) {
                        reversedChars[byteBuffer.index] = decodedChars[(length shl byteBuffer.index) - 1]
                    } else {
                        // Mirrors the array: with length 4, position 0 takes character 3 and
                        // position 3 takes character 0.
                        reversedChars[byteBuffer.index] = decodedChars[length - byteBuffer.index - 1]
                    }
                    KernelError.UnSupportedTransactionTypeError.advance(byteBuffer, byteBuffer)
                }
                // The reversed array replaces the decoded one before the string is built.
                decodedChars = reversedChars
            }

            val toString = String(decodedChars)
            val step = cachedStrInt + 119
            cachedInt = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            // The result is passed back through the caller's one-element array instead of a return
            // value.
            runners[0] = toString
        }

        // Builds a string from the byte table and stores it in decoded_strings[0].
        private fun decodeBytesToString(offset: Short, length: Int, key: Byte, decoded_strings: Array<Any?>) {
            // Produces offset + 1 bytes, so even an offset of 0 yields one byte.
            val countC = offset + 1
            val buffer = encodedStrings
            // The start position in the table counts back from 4149. A length of 4020, for
            // example, starts at 129.
            var index = 4149 - length
            // The running value starts at key + 44 as an Int. A key of 10 gives 54, and a key of
            // -100 gives -56.
            var keyIndex = key + 44
            val decodedArr = ByteArray(countC)
            var i: Int
            if (buffer == null) {
                var next = index
                next++
                keyIndex = index + keyIndex
                index = next
                i = 0
            } else {
                i = 0
            }
            while (true) {
                val j = i + 1
                // Each output byte is the low 8 bits of the running sum. With key 10 and table
                // bytes 3 and -5 at the start, the output is 54, 57, 52.
                decodedArr[i] = keyIndex.toByte()
                // The check comes after the store, so exactly countC bytes are written and the
                // last table byte read feeds the final output byte.
                if (j == countC) {
                    // java.lang.String(bytes, 0) makes each byte one char with a zero high byte,
                    // so negative bytes become chars U+0080 to U+00FF.
                    decoded_strings[0] = java.lang.String(decodedArr, 0)
                    return
                }
                // Reads offset table bytes from start onward, so start + offset may not exceed
                // 4156, the table length, or this throws ArrayIndexOutOfBoundsException.
                val value = buffer!![index]
                index++
                keyIndex = value + keyIndex
                i = j
            }
        }

        private var initMarker = 0
        private var pendingIndex = 0
        /**
         * stringKeyMask and decodeSalt are ORed into decode lengths by equals and copy.
         */
        private var stringKeyMask = 0
        /**
         * Used only by equals, to hold an int between its -52 and -45 steps and between its -46
         * and -51 steps.
         */
        private var primarySavedResult = 0
        private var secondarySavedResult = 0
        private var interpreterRegister = 0
        private var sharedFlag: Int = 0
        /**
         * Shared by copy, component7, component6 and copy$default through their save and hand-back
         * steps.
         */
        private var cachedResult: Int = 0
        /**
         * Written and read only by copy$default's -39 and -51 steps.
         */
        private var cachedState: Int = 0
        private var sharedCounter: Int = 0
        private var decodeSalt: Int = 0
        /**
         * Written only by component6 and read by copy, component7 and component6.
         */
        private var cachedOperand: Int = 0
        /**
         * Written by the amount getter and read by the currencyNumericCode and otherAmount
         * getters.
         */
        private var readState: Int = 0
        /**
         * Written by the currencyNumericCode and otherAmount getters and read by the amount
         * getter.
         */
        private var floatParam: Int = 0
        private var savedIndex: Int = 0

        /**
         * Fills encodedStrings and sets initMarker; the companion init block calls it before
         * anything decodes.
         */
        @JvmStatic
        internal fun loadBuffer() {
            try {
                // 4156 bytes, the table size that the start positions in decodeBytesToString
                // assume.
                val bs = ByteArray(4156)
                System.arraycopy(""
                        .toByteArray(charset("ISO-8859-1")), 0, bs, 0, 4156)
                // The table is stored only after the copy succeeds, so a failed copy leaves
                // encodedStrings null.
                encodedStrings = bs
                initMarker = 209
            } catch (undeclared: Throwable) {
                // Any failure, including one from the charset lookup or the copy, leaves the class
                // initializer through rethrow.
                throw rethrow<RuntimeException>(undeclared)
            }
        }

        // Rethrows a checked throwable unchanged (Kotlin has no checked exceptions).
        private fun <T : Throwable> rethrow(thrown: Throwable): RuntimeException = throw thrown

        // Interprets an encoded instruction program that reads the fields of the source
        // instance and returns the result of copy.
        @JvmStatic
        fun `copy$default`(
            data: KernelTransactionData,
            amount: Long,
            otherAmount: Long,
            currencyNumericCode: Int?,
            currencyDefaultFractionDigits: Int,
            transactionType: KernelTransactionType?,
            transactionTimeStamp: Long,
            transactionTimestampOffsetSeconds: Int,
            mask: Int,
            marker: Any?
        ): KernelTransactionData {
            // The frame receives the source instance, the seven new values, mask and marker in
            // that order; how mask selects defaults is left to the program.
            val reading = cancelReading(
                data, amount, otherAmount, currencyNumericCode, currencyDefaultFractionDigits,
                transactionType, transactionTimeStamp, transactionTimestampOffsetSeconds, mask, marker
            )
            // encodedStrings must be set before the first call, or this throws NullPointerException
            // before any instruction runs.
            val table = encodedStrings!!
            val targetOffset = table[8]
            val decodedTarget = arrayOfNulls<Any>(1)
            // Offset 606 gives 607 bytes, and length 2233 a start index of 4149 - 2233 = 1916.
            decodeBytesToString(606.toShort(), 2233, targetOffset, decodedTarget)
            // Declared before the conversion loop, which sets it to 0 again for each element, so
            // the program always starts at step 0.
            var pc = 0
            val target = decodedTarget[0] as String?
            val argumentByte = table[33]
            val argumentOffset = argumentByte.toShort()
            val decodedArgument = arrayOfNulls<Any>(1)
            decodeBytesToString(
                argumentOffset,
                (argumentOffset.toInt() or 0xfb4).toShort().toInt(),
                argumentByte,
                decodedArgument
            )
            val argument = decodedArgument[0] as String?

            // Decode the instruction program from the string table through reflection.
            val program = try {
                val ownerName = arrayOfNulls<Any>(1)
                decodeBytesToString(table[1898].toShort(), 4020, table[133], ownerName)
                val owner = Class.forName(ownerName[0] as String)
                val methodOffset = table[4].toShort()
                val methodName = arrayOfNulls<Any>(1)
                decodeBytesToString(
                    methodOffset,
                    (methodOffset.toInt() or 0xfa1).toShort().toInt(),
                    (table[3094] - 1).toByte(),
                    methodName
                )
                val parameterName = arrayOfNulls<Any>(1)
                decodeBytesToString(table[1898].toShort(), 4020, table[133], parameterName)
                val parameterType = Class.forName(parameterName[0] as String)
                // As in the other members, the decoded method is called on the decoded target
                // string and must return an array.
                val parts = owner.getMethod(methodName[0] as String, parameterType)
                    .invoke(target, argument) as Array<*>

                val codes = IntArray(parts.size)
                for (index in parts.indices) {
                    val part = parts[index]
                    val entryTable = encodedStrings!!
                    val converterName = arrayOfNulls<Any>(1)
                    decodeBytesToString(entryTable[1880].toShort(), 4001, entryTable[133], converterName)
                    val converter = Class.forName(converterName[0] as String)
                    val convertName = arrayOfNulls<Any>(1)
                    decodeBytesToString(entryTable[12].toShort(), 3985, 74.toByte(), convertName)
                    val convertParameterName = arrayOfNulls<Any>(1)
                    decodeBytesToString(entryTable[1898].toShort(), 4020, entryTable[133], convertParameterName)
                    val convertParameterType = Class.forName(convertParameterName[0] as String)
                    // Converting each element happens inside the same try as the lookup, so a
                    // failure here is unwrapped by the same catch.
                    val converted = converter.getMethod(convertName[0] as String, convertParameterType)
                        .invoke(null, part)
                    val valueTypeName = arrayOfNulls<Any>(1)
                    decodeBytesToString(entryTable[1880].toShort(), 4001, entryTable[133], valueTypeName)
                    val valueType = Class.forName(valueTypeName[0] as String)
                    val valueMethodName = arrayOfNulls<Any>(1)
                    decodeBytesToString(
                        entryTable[19].toShort(),
                        3979,
                        (entryTable[133] - 1).toByte(),
                        valueMethodName
                    )
                    // The getter's result becomes the step code at the element's position.
                    codes[index] = valueType.getMethod(valueMethodName[0] as String).invoke(converted) as Int
                    // Repeated for each element; it keeps pc at 0 for the first execute.
                    pc = 0
                }
                codes
            } catch (e: Throwable) {
                // The cause of a reflective wrapper is thrown in place of the wrapper; anything
                // else is rethrown as it is.
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }

            // Handles results from -66 to -1. The else branch, and the cases that end without
            // continue, reach pc = next at the bottom.
            while (true) {
                var next = pc + 1
                try {
                    // An empty program or a jump past its end throws
                    // ArrayIndexOutOfBoundsException, which the guard below passes on unless next
                    // is in a handled range.
                    when (reading.execute(program[pc])) {
                        -66 -> {
                            pc = 169
                            continue
                        }
                        -65 -> {
                            reading.execute(21)
                            val flag = reading.resultInt
                            // Only a result of 1 jumps to step 124; 0 and every other value go to
                            // step 57.
                            if (flag != 0 && flag == 1) {
                                pc = 124
                                continue
                            }
                            pc = 57
                            continue
                        }
                        -64 -> {
                            pc = 164
                            continue
                        }
                        -63 -> {
                            reading.execute(21)
                            val flag = reading.resultInt
                            // Only 83 jumps to step 61; every other value goes to step 65.
                            if (flag != 79 && flag == 83) {
                                pc = 61
                                continue
                            }
                            pc = 65
                            continue
                        }
                        -62 -> {
                            pc = 159
                            continue
                        }
                        -61 -> {
                            reading.execute(21)
                            val flag = reading.resultInt
                            // Only a result of 1 jumps to step 117; every other value goes to step
                            // 34.
                            if (flag != 0 && flag == 1) {
                                pc = 117
                                continue
                            }
                            pc = 34
                            continue
                        }
                        -60 -> {
                            pc = 154
                            continue
                        }
                        -59 -> {
                            reading.execute(21)
                            // A result of 24 goes to step 99, and any other value to step 6.
                            if (reading.resultInt != 24) {
                                pc = 6
                                continue
                            }
                            pc = 99
                            continue
                        }
                        -58 -> {
                            pc = 16
                            continue
                        }
                        -57 -> {
                            pc = 153
                            continue
                        }
                        -56 -> {
                            reading.execute(29)
                            // Zero from code 29 jumps to step 152; otherwise the following step
                            // runs.
                            if (reading.resultInt == 0) {
                                pc = 152
                                continue
                            }
                            pc = next
                            continue
                        }
                        -55 -> {
                            pc = 1
                            continue
                        }
                        -54 -> {
                            pc = 144
                            continue
                        }
                        -53 -> {
                            reading.execute(15)
                            if (reading.resultInt == 0) {
                                pc = 143
                                continue
                            }
                            pc = next
                            continue
                        }
                        -52 -> {
                            reading.intParam = 1
                            reading.execute(1)
                            reading.execute(12)
                            // Writes the shared cachedResult, which -38 hands back later in this
                            // program.
                            cachedResult = reading.resultInt
                        }
                        -51 -> {
                            // Hands back cachedState, which -39 writes.
                            reading.intParam = cachedState
                            reading.execute(9)
                        }
                        -50 -> {
                            pc = 53
                            continue
                        }
                        -49 -> {
                            pc = 133
                            continue
                        }
                        -48 -> {
                            reading.execute(29)
                            if (reading.resultInt == 0) {
                                pc = 132
                                continue
                            }
                            pc = next
                            continue
                        }
                        -47 -> {
                            reading.intParam = 1
                            reading.execute(1)
                            reading.execute(2)
                            // The hash code of the frame's first object is passed as an int; a
                            // null object throws NullPointerException here.
                            reading.intParam = reading.resultObject!!.hashCode()
                            reading.execute(9)
                        }
                        -46 -> {
                            pc = 160
                            continue
                        }
                        -45 -> {
                            pc = 162
                            continue
                        }
                        -44 -> {
                            reading.execute(29)
                            if (reading.resultInt == 0) {
                                pc = 115
                                continue
                            }
                            pc = next
                            continue
                        }
                        -43 -> {
                            reading.execute(19)
                            // The frame's object is thrown as is, and the guard below catches it
                            // only when this step lies in a handled range.
                            throw reading.resultObject as Throwable
                        }
                        -42 -> {
                            pc = 155
                            continue
                        }
                        -41 -> {
                            pc = 157
                            continue
                        }
                        -40 -> {
                            reading.execute(29)
                            if (reading.resultInt == 0) {
                                pc = 97
                                continue
                            }
                            pc = next
                            continue
                        }
                        -39 -> {
                            reading.intParam = 1
                            reading.execute(1)
                            reading.execute(12)
                            // Stores an int in cachedState, which -51 hands back.
                            cachedState = reading.resultInt
                        }
                        -38 -> {
                            reading.intParam = cachedResult
                            reading.execute(9)
                        }
                        -37 -> {
                            reading.execute(19)
                            // Returns the instance left in resultObject after code 19; the cast
                            // throws if the frame holds another type.
                            return reading.resultObject as KernelTransactionData
                        }
                        -36 -> {
                            pc = 57
                            continue
                        }
                        -35 -> {
                            pc = 134
                            continue
                        }
                        -34 -> {
                            pc = 82
                            continue
                        }
                        -33 -> {
                            // The count of 8 matches the reads below: the source object followed
                            // by the seven values in constructor order.
                            reading.intParam = 8
                            reading.execute(1)
                            reading.execute(2)
                            val source = reading.resultObject as KernelTransactionData
                            reading.execute(93)
                            val newAmount = reading.resultLong
                            reading.execute(93)
                            val newOtherAmount = reading.resultLong
                            reading.execute(2)
                            val newCurrencyNumericCode = reading.resultObject as Int?
                            reading.execute(12)
                            val newFractionDigits = reading.resultInt
                            reading.execute(2)
                            val newTransactionType = reading.resultObject as KernelTransactionType?
                            reading.execute(93)
                            val newTimeStamp = reading.resultLong
                            reading.execute(12)
                            // Calls copy on the source, so its own program runs on a frame built
                            // from these values and the copy it returns goes back to the frame.
                            reading.context = source.copy(
                                newAmount, newOtherAmount, newCurrencyNumericCode,
                                newFractionDigits, newTransactionType, newTimeStamp, reading.resultInt
                            )
                            reading.execute(33)
                        }
                        -32 -> {
                            pc = 65
                            continue
                        }
                        -31 -> {
                            reading.intParam = 1
                            reading.execute(1)
                            reading.execute(2)
                            // Passes the offset in seconds of the frame's object as an int.
                            reading.intParam = (reading.resultObject as KernelTransactionData).transactionTimestampOffsetSeconds
                            reading.execute(9)
                        }
                        -30 -> {
                            pc = 165
                            continue
                        }
                        -29 -> {
                            pc = 167
                            continue
                        }
                        -28 -> {
                            reading.execute(15)
                            if (reading.resultInt == 0) {
                                pc = 60
                                continue
                            }
                            pc = next
                            continue
                        }
                        -27 -> {
                            pc = 77
                            continue
                        }
                        -26 -> {
                            reading.intParam = 1
                            reading.execute(1)
                            reading.execute(2)
                            reading.longParamA = (reading.resultObject as KernelTransactionData).transactionTimeStamp
                            reading.execute(3)
                        }
                        -25 -> {
                            pc = 170
                            continue
                        }
                        -24 -> {
                            pc = 172
                            continue
                        }
                        -23 -> {
                            reading.execute(15)
                            if (reading.resultInt == 0) {
                                pc = 52
                                continue
                            }
                            pc = next
                            continue
                        }
                        -22 -> {
                            reading.intParam = 1
                            reading.execute(1)
                            reading.execute(2)
                            // The nullable transaction type goes to the frame as an object through
                            // context and code 33.
                            reading.context = (reading.resultObject as KernelTransactionData).transactionType
                            reading.execute(33)
                        }
                        -21 -> {
                            pc = 47
                            continue
                        }
                        -20 -> {
                            pc = 43
                            continue
                        }
                        -19 -> {
                            reading.execute(15)
                            if (reading.resultInt == 0) {
                                pc = 42
                                continue
                            }
                            pc = next
                            continue
                        }
                        -18 -> {
                            pc = 84
                            continue
                        }
                        -17 -> {
                            reading.intParam = 1
                            reading.execute(1)
                            reading.execute(2)
                            reading.intParam = (reading.resultObject as KernelTransactionData).currencyDefaultFractionDigits
                            reading.execute(9)
                        }
                        -16 -> {
                            pc = 38
                            continue
                        }
                        -15 -> {
                            pc = 105
                            continue
                        }
                        -14 -> {
                            reading.execute(15)
                            if (reading.resultInt == 0) {
                                pc = 33
                                continue
                            }
                            pc = next
                            continue
                        }
                        -13 -> {
                            reading.intParam = 1
                            reading.execute(1)
                            reading.execute(2)
                            // Goes through the currencyNumericCode getter, so that getter's
                            // program runs for the read object.
                            reading.context = (reading.resultObject as KernelTransactionData).currencyNumericCode
                            reading.execute(33)
                        }
                        -12 -> {
                            pc = 29
                            continue
                        }
                        -11 -> {
                            pc = 25
                            continue
                        }
                        -10 -> {
                            reading.execute(15)
                            if (reading.resultInt == 0) {
                                pc = 24
                                continue
                            }
                            pc = next
                            continue
                        }
                        -9 -> {
                            reading.intParam = 1
                            reading.execute(1)
                            reading.execute(2)
                            // Calls the otherAmount getter, which runs its own program, and passes
                            // the long through code 3.
                            reading.longParamA = (reading.resultObject as KernelTransactionData).otherAmount
                            reading.execute(3)
                        }
                        -8 -> {
                            pc = 20
                            continue
                        }
                        -7 -> {
                            pc = 145
                            continue
                        }
                        -6 -> {
                            reading.execute(15)
                            if (reading.resultInt == 0) {
                                pc = 15
                                continue
                            }
                            pc = next
                            continue
                        }
                        -5 -> {
                            reading.intParam = 1
                            reading.execute(1)
                            reading.execute(2)
                            // Calls the amount getter, which also runs its own program.
                            reading.longParamA = (reading.resultObject as KernelTransactionData).amount
                            reading.execute(3)
                        }
                        -4 -> {
                            pc = 10
                            continue
                        }
                        -3 -> {
                            pc = 89
                            continue
                        }
                        -2 -> {
                            reading.execute(15)
                            if (reading.resultInt == 0) {
                                pc = 5
                                continue
                            }
                            pc = next
                            continue
                        }
                        -1 -> {
                            pc = 73
                            continue
                        }
                        else -> {
                        }
                    }
                } catch (e: Throwable) {
                    // Exceptions raised inside the guarded ranges jump to their handlers.
                    if (next in 102..105) {
                        // A throw from pc 101 to 104 (next 102 to 105) resumes at step 98, and one
                        // from pc 119 to 123 (next 120 to 124) resumes at step 116; every other
                        // throw leaves copy$default.
                        next = 98
                    } else {
                        if (next < 120 || next > 124) {
                            throw e
                        }
                        next = 116
                    }
                    // The exception reaches the frame through context and code 24 before the
                    // handler step runs.
                    reading.context = e
                    reading.execute(24)
                }
                // Moves to the following step, or to the handler step chosen in the catch.
                pc = next
            }
        }
    }
}
