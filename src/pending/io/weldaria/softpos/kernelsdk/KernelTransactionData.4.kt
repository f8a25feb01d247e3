/*
 * KernelTransactionData holds one transaction's values: two Long amounts, an optional currency
 * code, the fraction digit count, an optional type, a timestamp and its offset. Its companion's
 * copy$default first creates a reading object from the source instance and every argument through
 * cancelReading. It then builds an Int program by reflective calls whose class and method names
 * come from the shared stringTable, and walks a program counter through that program. Each step
 * passes a code to reading.execute; the step talks to reading only through its intInput,
 * longInput, objectInput and intResult, longResult, objectResult slots. The call ends when reading
 * yields a KernelTransactionData to return or a Throwable to throw.
 */
package io.weldaria.softpos.kernelsdk

/**
 * The seven constructor properties are read back one at a time by the interpreter's opcodes, and
 * the copy opcode calls this constructor with all seven in the same order.
 */
class KernelTransactionData(

    val amount: Long,

    val otherAmount: Long,

    val currencyNumericCode: Int?,

    val currencyDefaultFractionDigits: Int,

    val transactionType: KernelTransactionType?,

    val transactionTimeStamp: Long,

    val transactionTimestampOffsetSeconds: Int) {

    /**
     * The companion fields are shared by every call of copy$default, so cachedResult and
     * cachedState keep their values from one call to the next.
     */
    companion object {
        /**
         * Source for every byte offset and argument used to build reflective names; it is indexed
         * as high as 3094, so it needs at least 3095 bytes or an ArrayIndexOutOfBoundsException is
         * thrown.
         */
        private var stringTable: ByteArray? = null
        private var sharedFlag: Int = 0
        /**
         * Written by opcode -52 from an Int that execute(12) reads, and pushed back into
         * execute(9) by opcode -38.
         */
        private var cachedResult: Int = 0
        /**
         * Written by opcode -39 in the same way as cachedResult, and pushed back into execute(9)
         * by opcode -51.
         */
        private var cachedState: Int = 0
        private var sharedCounter: Int = 0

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
            // reading gets every argument, including mask and marker, and each later opcode works
            // only through this object.
            val reading = cancelReading(
                data, amount, otherAmount, currencyNumericCode, currencyDefaultFractionDigits,
                transactionType, transactionTimeStamp, transactionTimestampOffsetSeconds, mask, marker
            )
            // If stringTable is still null here, !! throws NullPointerException after
            // cancelReading has run but before any opcode executes.
            val table = stringTable!!
            val targetOffset = table[8]
            // Each decodeBytesToString call takes a one-element array as its output slot, and the
            // caller reads index 0 back as a String.
            val decodedTarget = arrayOfNulls<Any>(1)
            decodeBytesToString(606.toShort(), 2233, targetOffset, decodedTarget)
            var pc = 0
            // target is the receiver of the reflective invoke below, and argument is the single
            // value passed to it.
            val target = decodedTarget[0] as String?
            val argumentByte = table[33]
            val argumentOffset = argumentByte.toShort()
            val decodedArgument = arrayOfNulls<Any>(1)
            // The second argument ORs the offset with 0xfb4 (4020). Example: an argumentByte of 16
            // gives 4020 or 16 = 4020, since that bit is already set, while a byte of -1
            // sign-extends through toShort and gives -1.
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
                // Class.forName throws ClassNotFoundException if the name does not resolve, and
                // the catch below rethrows it.
                val owner = Class.forName(ownerName[0] as String)
                val methodOffset = table[4].toShort()
                val methodName = arrayOfNulls<Any>(1)
                // table[3094] - 1 is computed as an Int and then wrapped by toByte, so a stored
                // -128 becomes 127.
                decodeBytesToString(
                    methodOffset,
                    (methodOffset.toInt() or 0xfa1).toShort().toInt(),
                    (table[3094] - 1).toByte(),
                    methodName
                )
                val parameterName = arrayOfNulls<Any>(1)
                decodeBytesToString(table[1898].toShort(), 4020, table[133], parameterName)
                val parameterType = Class.forName(parameterName[0] as String)
                // The method is looked up by name and one parameter type on owner, then called on
                // target with argument; its result must be an array, and the array's length sets
                // the program's length.
                val parts = owner.getMethod(methodName[0] as String, parameterType)
                    .invoke(target, argument) as Array<*>

                // Each array element is turned into one Int code in two steps: a static method on
                // converter (invoked with a null receiver) converts the element, then a
                // no-argument method on valueType turns the converted value into an Int.
                val codes = IntArray(parts.size)
                for (index in parts.indices) {
                    val part = parts[index]
                    val entryTable = stringTable!!
                    val converterName = arrayOfNulls<Any>(1)
                    decodeBytesToString(entryTable[1880].toShort(), 4001, entryTable[133], converterName)
                    val converter = Class.forName(converterName[0] as String)
                    val convertName = arrayOfNulls<Any>(1)
                    decodeBytesToString(entryTable[12].toShort(), 3985, 74.toByte(), convertName)
                    val convertParameterName = arrayOfNulls<Any>(1)
                    decodeBytesToString(entryTable[1898].toShort(), 4020, entryTable[133], convertParameterName)
                    val convertParameterType = Class.forName(convertParameterName[0] as String)
                    // The class and method names are looked up again for every element, so the
                    // lookup cost grows with the length of the program.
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
                    codes[index] = valueType.getMethod(valueMethodName[0] as String).invoke(converted) as Int
                    pc = 0
                }
                codes
            } catch (e: Throwable) {
                // A reflective call that throws wraps the exception, so the cause is rethrown to
                // surface the underlying error; a Throwable with no cause is rethrown as it is.
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }

            // Each pass runs the code at pc and switches on the value execute returns. A branch
            // that sets pc and continues skips the final pc = next, while a branch that falls out
            // of the when moves on by one.
            while (true) {
                // next is the fall-through target, and the catch below also uses it to tell which
                // guarded range raised an exception.
                var next = pc + 1
                try {
                    // Any returned value that is not listed here has no host action, and control
                    // simply moves on to pc + 1.
                    when (reading.execute(program[pc])) {
                        -66 -> {
                            pc = 169
                            continue
                        }
                        -65 -> {
                            // execute(21) produces an Int flag; the test reduces to flag == 1.
                            // Example: a flag of 1 jumps to 124, and a flag of 0 or 2 jumps to 57.
                            reading.execute(21)
                            val flag = reading.intResult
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
                            val flag = reading.intResult
                            // The test reduces to flag == 83, which jumps to 61; any other flag,
                            // 79 included, jumps to 65.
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
                            val flag = reading.intResult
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
                            // An Int other than 24 jumps to 6, and exactly 24 jumps to 99.
                            if (reading.intResult != 24) {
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
                            // execute(29) acts as a test: a zero result jumps to the listed
                            // target, and any other result falls through to pc + 1. The -48, -44
                            // and -40 branches follow the same pattern, and so do the execute(15)
                            // tests.
                            reading.execute(29)
                            if (reading.intResult == 0) {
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
                            if (reading.intResult == 0) {
                                pc = 143
                                continue
                            }
                            pc = next
                            continue
                        }
                        -52 -> {
                            // Pushes 1 and runs execute(1), then reads an Int with execute(12) and
                            // keeps it in cachedResult for a later -38.
                            reading.intInput = 1
                            reading.execute(1)
                            reading.execute(12)
                            cachedResult = reading.intResult
                        }
                        -51 -> {
                            // Pushes the cachedState saved by an earlier -39 through execute(9);
                            // if no -39 has run yet, the value is the one left by a previous call,
                            // or 0.
                            reading.intInput = cachedState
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
                            if (reading.intResult == 0) {
                                pc = 132
                                continue
                            }
                            pc = next
                            continue
                        }
                        -47 -> {
                            reading.intInput = 1
                            reading.execute(1)
                            reading.execute(2)
                            // Only the object's hashCode is pushed as an Int, so a null
                            // objectResult makes !! throw, and that throw goes to the catch below.
                            reading.intInput = reading.objectResult!!.hashCode()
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
                            if (reading.intResult == 0) {
                                pc = 115
                                continue
                            }
                            pc = next
                            continue
                        }
                        -43 -> {
                            // This throw happens inside the try, so it reaches the handler check
                            // too: it is caught only when next falls in a guarded range, and
                            // otherwise it leaves the method.
                            reading.execute(19)
                            throw reading.objectResult as Throwable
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
                            if (reading.intResult == 0) {
                                pc = 97
                                continue
                            }
                            pc = next
                            continue
                        }
                        -39 -> {
                            reading.intInput = 1
                            reading.execute(1)
                            reading.execute(12)
                            cachedState = reading.intResult
                        }
                        -38 -> {
                            reading.intInput = cachedResult
                            reading.execute(9)
                        }
                        -37 -> {
                            // Normal exit: the object reading has produced is returned as the
                            // copy's result.
                            reading.execute(19)
                            return reading.objectResult as KernelTransactionData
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
                            // Pushes 8 before execute(1), then reads the source object. Next come
                            // seven values in constructor order, each read by the execute matching
                            // its type: 93 for Long, 2 for a nullable object, 12 for Int.
                            reading.intInput = 8
                            reading.execute(1)
                            reading.execute(2)
                            val source = reading.objectResult as KernelTransactionData
                            reading.execute(93)
                            val newAmount = reading.longResult
                            reading.execute(93)
                            val newOtherAmount = reading.longResult
                            reading.execute(2)
                            val newCurrencyNumericCode = reading.objectResult as Int?
                            reading.execute(12)
                            val newFractionDigits = reading.intResult
                            reading.execute(2)
                            val newTransactionType = reading.objectResult as KernelTransactionType?
                            reading.execute(93)
                            val newTimeStamp = reading.longResult
                            reading.execute(12)
                            // The new instance is built from the values read above and is handed
                            // back through objectInput and execute(33). It is not returned
                            // directly here.
                            reading.objectInput = KernelTransactionData(
                                newAmount, newOtherAmount, newCurrencyNumericCode,
                                newFractionDigits, newTransactionType, newTimeStamp, reading.intResult
                            )
                            reading.execute(33)
                        }
                        -32 -> {
                            pc = 65
                            continue
                        }
                        -31 -> {
                            // The field readers -31, -26, -22, -17, -13, -9 and -5 share one
                            // pattern: push 1, run execute(1), fetch the instance with execute(2),
                            // then pass one field back. Int fields go through intInput and
                            // execute(9), Long fields through longInput and execute(3), and
                            // nullable objects through objectInput and execute(33).
                            reading.intInput = 1
                            reading.execute(1)
                            reading.execute(2)
                            // The cast throws ClassCastException if objectResult is not a
                            // KernelTransactionData, and that exception is handled by the catch
                            // like any other.
                            reading.intInput = (reading.objectResult as KernelTransactionData).transactionTimestampOffsetSeconds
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
                            if (reading.intResult == 0) {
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
                            reading.intInput = 1
                            reading.execute(1)
                            reading.execute(2)
                            reading.longInput = (reading.objectResult as KernelTransactionData).transactionTimeStamp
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
                            if (reading.intResult == 0) {
                                pc = 52
                                continue
                            }
                            pc = next
                            continue
                        }
                        -22 -> {
                            reading.intInput = 1
                            reading.execute(1)
                            reading.execute(2)
                            reading.objectInput = (reading.objectResult as KernelTransactionData).transactionType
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
                            if (reading.intResult == 0) {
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
                            reading.intInput = 1
                            reading.execute(1)
                            reading.execute(2)
                            reading.intInput = (reading.objectResult as KernelTransactionData).currencyDefaultFractionDigits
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
                            if (reading.intResult == 0) {
                                pc = 33
                                continue
                            }
                            pc = next
                            continue
                        }
                        -13 -> {
                            reading.intInput = 1
                            reading.execute(1)
                            reading.execute(2)
                            reading.objectInput = (reading.objectResult as KernelTransactionData).currencyNumericCode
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
                            if (reading.intResult == 0) {
                                pc = 24
                                continue
                            }
                            pc = next
                            continue
                        }
                        -9 -> {
                            reading.intInput = 1
                            reading.execute(1)
                            reading.execute(2)
                            reading.longInput = (reading.objectResult as KernelTransactionData).otherAmount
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
                            if (reading.intResult == 0) {
                                pc = 15
                                continue
                            }
                            pc = next
                            continue
                        }
                        -5 -> {
                            reading.intInput = 1
                            reading.execute(1)
                            reading.execute(2)
                            reading.longInput = (reading.objectResult as KernelTransactionData).amount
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
                            if (reading.intResult == 0) {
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
                        next = 98
                    } else {
                        // Exceptions raised outside both ranges leave the method unchanged.
                        if (next < 120 || next > 124) {
                            throw e
                        }
                        next = 116
                    }
                    // The caught Throwable is handed to reading through objectInput and
                    // execute(24) before control moves to the handler.
                    reading.objectInput = e
                    reading.execute(24)
                }
                // Reached only by branches that did not continue, and by handled exceptions, which
                // resume at the handler address.
                pc = next
            }
        }
    }

}
