/*
 * Holds seven private transaction values: amount, other amount, an optional currency numeric code,
 * fraction digits, type, timestamp and timestamp offset. copy, component7 and component6 follow
 * the same path. Each passes its inputs to cancelReading and builds a list of int step codes with
 * decodeString and reflection. It then feeds each code to the returned reader's execute, whose
 * negative result picks a jump, a local action, a return or a throw. All three methods share the
 * companion fields, and encodedTable must be non-null before any of them is called.
 */
package io.weldaria.softpos.kernelsdk

/**
 * Every constructor value is a private val, so the values can be read only inside this class, as
 * component6 and component7 do on an instance read back from the reader.
 */
class KernelTransactionData(
    private val amount: Long,
    private val otherAmount: Long,
    private val currencyNumericCode: Int?,
    private val currencyDefaultFractionDigits: Int,
    private val transactionType: KernelTransactionType,
    private val transactionTimeStamp: Long,
    private val transactionTimestampOffsetSeconds: Int
) {

    /**
     * Inside this method the parameter names shadow the properties, so amount and the rest mean
     * the arguments. No parameter has a default, so callers must pass all seven values, and the
     * result is the object the step loop builds at code -4 and returns at code -7.
     */
    fun copy(
        amount: Long,
        otherAmount: Long,
        currencyNumericCode: Int?,
        currencyDefaultFractionDigits: Int,
        transactionType: KernelTransactionType,
        transactionTimeStamp: Long,
        transactionTimestampOffsetSeconds: Int
    ): KernelTransactionData {
        // The reader gets this instance followed by the seven arguments in constructor order;
        // every later execute call reads from or writes to this one reader.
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
        // The !! throws NullPointerException when encodedTable is unset, and this method reads
        // table indexes up to 3094 here and 3162 in step -3, so a shorter table fails with
        // ArrayIndexOutOfBoundsException.
        val table = encodedTable!!
        val receiverOut = arrayOfNulls<Any>(1)
        // decodeString returns nothing directly; it writes its String into slot 0 of the
        // one-element array, which is read and cast on the next line.
        decodeString((-table[1]).toShort(), 2405, table[8], receiverOut)
        val receiver = receiverOut[0] as String
        val argumentKey = table[33]
        val argumentSeed = argumentKey.toShort()
        val argumentOut = arrayOfNulls<Any>(1)
        // The key byte is widened to Short with sign extension before the OR, so a key byte of 1
        // gives 4021 (0xfb5), while -1 stays -1 because every bit is already set.
        decodeString(argumentSeed, argumentSeed.toInt() or 0xfb4, argumentKey, argumentOut)
        val argument = argumentOut[0] as String

        // The step codes are decoded as a list of strings, each converted to an int through reflection.
        val entries = try {
            // The reflected method is called on the decoded receiver String with one String
            // argument, and its result must be an array or the cast throws ClassCastException.
            val args = arrayOf<Any?>(argument)
            val typeOut = arrayOfNulls<Any>(1)
            decodeString(table[1898].toShort(), 4020, table[133], typeOut)
            val type = Class.forName(typeOut[0] as String)
            val nameSeed = table[4].toShort()
            val nameOut = arrayOfNulls<Any>(1)
            decodeString(nameSeed, nameSeed.toInt() or 0xfa1, (table[3094] - 1).toByte(), nameOut)
            val methodName = nameOut[0] as String
            val parameterTypes = arrayOfNulls<Class<*>>(1)
            val parameterOut = arrayOfNulls<Any>(1)
            decodeString(table[1898].toShort(), 4020, table[133], parameterOut)
            parameterTypes[0] = Class.forName(parameterOut[0] as String)
            type.getMethod(methodName, *parameterTypes).invoke(receiver, *args) as Array<*>
        } catch (e: Throwable) {
            // Method.invoke wraps failures of the called method in an exception whose cause is the
            // real error, so unwrapping makes callers see that error; failures without a cause,
            // such as a missing class or method, are rethrown as they are.
            throw e.cause ?: e
        }

        // One int slot per entry; an empty entry list leaves ops empty, and the first ops[0] in
        // the step loop then throws ArrayIndexOutOfBoundsException.
        val ops = IntArray(entries.size)
        var index = 0
        while (index < entries.size) {
            val entry = entries[index]
            // Each entry goes through two reflected calls: a static factory on the decoded holder
            // type, called with a null receiver, and then a no-argument getter on the boxed
            // result, whose return value must be an Int.
            val value: Int = try {
                val args = arrayOf<Any?>(entry)
                // The table and every class and method name are read and decoded again for each
                // entry, so a change to encodedTable during the loop affects later entries.
                val loopTable = encodedTable!!
                val holderOut = arrayOfNulls<Any>(1)
                decodeString(loopTable[1880].toShort(), 4001, loopTable[133], holderOut)
                val holderType = Class.forName(holderOut[0] as String)
                val factoryOut = arrayOfNulls<Any>(1)
                decodeString(loopTable[12].toShort(), 3985, 74, factoryOut)
                val factoryName = factoryOut[0] as String
                val factoryTypes = arrayOfNulls<Class<*>>(1)
                val factoryParameterOut = arrayOfNulls<Any>(1)
                decodeString(loopTable[1898].toShort(), 4020, loopTable[133], factoryParameterOut)
                factoryTypes[0] = Class.forName(factoryParameterOut[0] as String)
                val boxed = holderType.getMethod(factoryName, *factoryTypes).invoke(null, *args)
                val valueTypeOut = arrayOfNulls<Any>(1)
                decodeString(loopTable[1880].toShort(), 4001, loopTable[133], valueTypeOut)
                val valueType = Class.forName(valueTypeOut[0] as String)
                val getterOut = arrayOfNulls<Any>(1)
                decodeString(loopTable[19].toShort(), 3979, (loopTable[133] - 1).toByte(), getterOut)
                valueType.getMethod(getterOut[0] as String).invoke(boxed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            ops[index] = value
            index++
        }

        // A failure at steps 27 to 29 is handed to the reader and resumes at step 26.
        var state = 0
        // The loop ends only through a return at code -7 or a thrown exception; state is an index
        // into ops and must stay inside it.
        while (true) {
            // nextState is fixed before execute runs so that the catch below can tell which step
            // failed, even when a branch jumps elsewhere.
            val nextState = state + 1
            try {
                // Codes that no branch lists, and branches that do not jump, fall through to state
                // = nextState. Codes -15, -12, -11, -6, -5 and -1 only move to a fixed step.
                when (reading.execute(ops[state])) {
                    -15 -> {
                        state = 30
                        continue
                    }
                    -14 -> {
                        // The reader's int after code 21 picks the branch. The condition holds
                        // only for 83, so 83 goes to step 14, and 76 or any other value goes to
                        // step 27.
                        reading.execute(21)
                        val result = reading.intResult
                        if (result != 76 && result == 83) {
                            state = 14
                            continue
                        }
                        state = 27
                        continue
                    }
                    -13 -> {
                        reading.execute(19)
                        // The Throwable comes from the reader's object result. The throw is inside
                        // the try, so the catch below still sees it and hands it back to the
                        // reader when the current step is 27 to 29.
                        throw reading.objectResult as Throwable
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
                        // A zero result from code 15 jumps to step 25; any other value moves on to
                        // the next step.
                        if (reading.intResult == 0) {
                            state = 25
                            continue
                        }
                    }
                    -9 -> {
                        reading.intOperand = 1
                        reading.execute(1)
                        reading.execute(12)
                        // cachedResult is a companion field, so the value stored here is visible
                        // to every instance and to the other two methods.
                        cachedResult = reading.intResult
                    }
                    -8 -> {
                        // cachedOperand is written by component6 at its code -7, not by this
                        // method.
                        reading.intOperand = cachedOperand
                        reading.execute(9)
                    }
                    -7 -> {
                        reading.execute(19)
                        // The object result must be a KernelTransactionData, or the cast throws
                        // ClassCastException.
                        return reading.objectResult as KernelTransactionData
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
                        // The reads must follow constructor order: long, long, nullable Int, int,
                        // type, long, int. Moving any execute call shifts values into the wrong
                        // parameter, such as swapping amount and otherAmount.
                        reading.intOperand = 7
                        reading.execute(1)
                        reading.execute(93)
                        val readLong = reading.longResult
                        reading.execute(93)
                        val readLong2 = reading.longResult
                        reading.execute(2)
                        // The cast to Int? lets a null currency code pass through, matching the
                        // nullable constructor parameter.
                        val readObject = reading.objectResult as Int?
                        reading.execute(12)
                        val readInt = reading.intResult
                        reading.execute(2)
                        val readObject1 = reading.objectResult as KernelTransactionType
                        reading.execute(93)
                        val readLong3 = reading.longResult
                        reading.execute(12)
                        reading.objectOperand = KernelTransactionData(
                            readLong, readLong2, readObject, readInt, readObject1, readLong3, reading.intResult
                        )
                        // The new object goes to the reader as its object operand through code 33;
                        // the method returns it later at code -7.
                        reading.execute(33)
                    }
                    -3 -> {
                        // Two objects are read in order and passed to a static reflected method
                        // with two parameters, in the order first, second. Its return value is
                        // discarded.
                        reading.intOperand = 2
                        reading.execute(1)
                        reading.execute(2)
                        val first = reading.objectResult
                        reading.execute(2)
                        val second = reading.objectResult
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = second
                            args[0] = first
                            val callTable = encodedTable!!
                            val ownerOut = arrayOfNulls<Any>(1)
                            decodeString(
                                callTable[3162].toShort(),
                                (decodeSalt or 0x828).toShort().toInt(),
                                (-callTable[1861]).toByte(),
                                ownerOut
                            )
                            val ownerType = Class.forName(ownerOut[0] as String)
                            val nameSeed = callTable[3109].toShort()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeString(nameSeed, nameSeed.toInt() or 0x8c8, 55, nameOut)
                            val methodName = nameOut[0] as String
                            val parameterTypes = arrayOfNulls<Class<*>>(2)
                            val firstTypeOut = arrayOfNulls<Any>(1)
                            decodeString(callTable[1898].toShort(), 2248, callTable[133], firstTypeOut)
                            parameterTypes[0] = Class.forName(firstTypeOut[0] as String)
                            val secondTypeOut = arrayOfNulls<Any>(1)
                            decodeString(callTable[1898].toShort(), 4020, callTable[133], secondTypeOut)
                            parameterTypes[1] = Class.forName(secondTypeOut[0] as String)
                            ownerType.getMethod(methodName, *parameterTypes).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    -2 -> {
                        // The String is handed over through code 33, the same code step -4 uses to
                        // hand over the rebuilt object.
                        reading.objectOperand = ""
                        reading.execute(33)
                    }
                    -1 -> {
                        state = 10
                        continue
                    }
                }
            } catch (e: Throwable) {
                // Only failures at steps 27 to 29 are handled here; failures at any other step,
                // including exceptions from reflection in step -3, leave the method unchanged.
                if (nextState < 28 || nextState > 30) {
                    throw e
                }
                reading.objectOperand = e
                // Code 24 runs outside the try, so an exception it throws is not handled here and
                // leaves the method.
                reading.execute(24)
                state = 26
                continue
            }
            state = nextState
        }
    }

    /**
     * Returns an Int through the same reader mechanism, with a reader built from this instance
     * alone. Step -2 passes this object's timestamp offset to the reader, and step -5 returns the
     * reader's int after code 45.
     */
    internal fun component7(): Int {
        val reading = cancelReading(this)
        val table = encodedTable!!
        val receiverOut = arrayOfNulls<Any>(1)
        // The receiver's seed and second value differ from copy's, so this method gets its own
        // step list, while the argument below is decoded from the same inputs as in copy.
        decodeString(92, 2497, table[8], receiverOut)
        val receiver = receiverOut[0] as String
        val argumentKey = table[33]
        val argumentSeed = argumentKey.toShort()
        val argumentOut = arrayOfNulls<Any>(1)
        decodeString(argumentSeed, argumentSeed.toInt() or 0xfb4, argumentKey, argumentOut)
        val argument = argumentOut[0] as String

        // The step codes are decoded as a list of strings, each converted to an int through reflection.
        val entries = try {
            val args = arrayOf<Any?>(argument)
            val typeOut = arrayOfNulls<Any>(1)
            decodeString(table[1898].toShort(), 4020, table[133], typeOut)
            val type = Class.forName(typeOut[0] as String)
            val nameSeed = table[4].toShort()
            val nameOut = arrayOfNulls<Any>(1)
            decodeString(nameSeed, nameSeed.toInt() or 0xfa1, (table[3094] - 1).toByte(), nameOut)
            val methodName = nameOut[0] as String
            val parameterTypes = arrayOfNulls<Class<*>>(1)
            val parameterOut = arrayOfNulls<Any>(1)
            decodeString(table[1898].toShort(), 4020, table[133], parameterOut)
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
                val loopTable = encodedTable!!
                val holderOut = arrayOfNulls<Any>(1)
                decodeString(loopTable[1880].toShort(), 4001, loopTable[133], holderOut)
                val holderType = Class.forName(holderOut[0] as String)
                val factoryOut = arrayOfNulls<Any>(1)
                decodeString(loopTable[12].toShort(), 3985, 74, factoryOut)
                val factoryName = factoryOut[0] as String
                val factoryTypes = arrayOfNulls<Class<*>>(1)
                val factoryParameterOut = arrayOfNulls<Any>(1)
                decodeString(loopTable[1898].toShort(), 4020, loopTable[133], factoryParameterOut)
                factoryTypes[0] = Class.forName(factoryParameterOut[0] as String)
                val boxed = holderType.getMethod(factoryName, *factoryTypes).invoke(null, *args)
                val valueTypeOut = arrayOfNulls<Any>(1)
                decodeString(loopTable[1880].toShort(), 4001, loopTable[133], valueTypeOut)
                val valueType = Class.forName(valueTypeOut[0] as String)
                val getterOut = arrayOfNulls<Any>(1)
                decodeString(loopTable[19].toShort(), 3979, (loopTable[133] - 1).toByte(), getterOut)
                valueType.getMethod(getterOut[0] as String).invoke(boxed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            ops[index] = value
            index++
        }

        var state = 0
        // No try surrounds this loop, so any exception from execute or a cast leaves the method at
        // once.
        while (true) {
            val nextState = state + 1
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
                    // A zero from code 15 jumps to step 28; otherwise the loop moves on to the
                    // next step.
                    reading.execute(15)
                    if (reading.intResult == 0) {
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
                    // Same test as step -11, but a zero jumps to step 17 instead.
                    reading.execute(15)
                    if (reading.intResult == 0) {
                        state = 17
                        continue
                    }
                }
                -7 -> {
                    reading.intOperand = 1
                    reading.execute(1)
                    reading.execute(12)
                    // Writes the shared companion cachedResult, as copy does at its code -9.
                    cachedResult = reading.intResult
                }
                -6 -> {
                    // Reads the companion cachedOperand, which component6 writes at its code -7.
                    reading.intOperand = cachedOperand
                    reading.execute(9)
                }
                -5 -> {
                    reading.execute(45)
                    return reading.intResult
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
                    reading.intOperand = 1
                    reading.execute(1)
                    reading.execute(2)
                    // The cast works because the reader returns a KernelTransactionData, and the
                    // private field can be read here because this code is inside the class.
                    reading.intOperand =
                        (reading.objectResult as KernelTransactionData).transactionTimestampOffsetSeconds
                    reading.execute(9)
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
     * Returns a Long through the same reader mechanism. Step -2 passes this object's timestamp to
     * the reader, and step -5 returns the reader's long after code 8.
     */
    internal fun component6(): Long {
        val reading = cancelReading(this)
        val table = encodedTable!!
        val receiverOut = arrayOfNulls<Any>(1)
        // The byte minus 1 is an Int before toShort, so a byte of -128 gives -129 rather than
        // wrapping to 127.
        decodeString((table[0] - 1).toShort(), 2600, table[8], receiverOut)
        val receiver = receiverOut[0] as String
        val argumentKey = table[33]
        val argumentSeed = argumentKey.toShort()
        val argumentOut = arrayOfNulls<Any>(1)
        decodeString(argumentSeed, argumentSeed.toInt() or 0xfb4, argumentKey, argumentOut)
        val argument = argumentOut[0] as String

        // The step codes are decoded as a list of strings, each converted to an int through reflection.
        val entries = try {
            val args = arrayOf<Any?>(argument)
            val typeOut = arrayOfNulls<Any>(1)
            decodeString(table[1898].toShort(), 4020, table[133], typeOut)
            val type = Class.forName(typeOut[0] as String)
            val nameSeed = table[4].toShort()
            val nameOut = arrayOfNulls<Any>(1)
            decodeString(nameSeed, nameSeed.toInt() or 0xfa1, (table[3094] - 1).toByte(), nameOut)
            val methodName = nameOut[0] as String
            val parameterTypes = arrayOfNulls<Class<*>>(1)
            val parameterOut = arrayOfNulls<Any>(1)
            decodeString(table[1898].toShort(), 4020, table[133], parameterOut)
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
                val loopTable = encodedTable!!
                val holderOut = arrayOfNulls<Any>(1)
                decodeString(loopTable[1880].toShort(), 4001, loopTable[133], holderOut)
                val holderType = Class.forName(holderOut[0] as String)
                val factoryOut = arrayOfNulls<Any>(1)
                decodeString(loopTable[12].toShort(), 3985, 74, factoryOut)
                val factoryName = factoryOut[0] as String
                val factoryTypes = arrayOfNulls<Class<*>>(1)
                val factoryParameterOut = arrayOfNulls<Any>(1)
                decodeString(loopTable[1898].toShort(), 4020, loopTable[133], factoryParameterOut)
                factoryTypes[0] = Class.forName(factoryParameterOut[0] as String)
                val boxed = holderType.getMethod(factoryName, *factoryTypes).invoke(null, *args)
                val valueTypeOut = arrayOfNulls<Any>(1)
                decodeString(loopTable[1880].toShort(), 4001, loopTable[133], valueTypeOut)
                val valueType = Class.forName(valueTypeOut[0] as String)
                val getterOut = arrayOfNulls<Any>(1)
                decodeString(loopTable[19].toShort(), 3979, (loopTable[133] - 1).toByte(), getterOut)
                valueType.getMethod(getterOut[0] as String).invoke(boxed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            ops[index] = value
            index++
        }

        var state = 0
        while (true) {
            // nextState is a var here because step -13 changes it instead of jumping with
            // continue.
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
                    if (reading.intResult == 0) {
                        // Setting nextState to 31 reaches step 31 through the common state =
                        // nextState line, the same result as a jump; a nonzero result just moves
                        // on.
                        nextState = 31
                    }
                }
                -12 -> {
                    reading.intOperand = 1
                    reading.execute(1)
                    reading.execute(12)
                    cachedResult = reading.intResult
                }
                -11 -> {
                    reading.intOperand = cachedOperand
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
                    // A zero from code 29 jumps to step 19; any other value moves on to the next
                    // step.
                    if (reading.intResult == 0) {
                        state = 19
                        continue
                    }
                }
                -7 -> {
                    reading.intOperand = 1
                    reading.execute(1)
                    reading.execute(12)
                    // This is the only place these methods write cachedOperand, the value copy and
                    // component7 read back at their codes -8 and -6.
                    cachedOperand = reading.intResult
                }
                -6 -> {
                    // The roles are swapped from steps -12 and -11 here: cachedResult is fed to
                    // the reader, and step -7 fills cachedOperand.
                    reading.intOperand = cachedResult
                    reading.execute(9)
                }
                -5 -> {
                    reading.execute(8)
                    return reading.longResult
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
                    reading.intOperand = 1
                    reading.execute(1)
                    reading.execute(2)
                    // The timestamp goes to the reader as a long operand through code 3, unlike
                    // the int offset in component7, which goes through code 9.
                    reading.longOperand = (reading.objectResult as KernelTransactionData).transactionTimeStamp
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
     * Companion fields are shared by every instance and by all three methods, so a value stored
     * during one call is what the next call reads.
     */
    companion object {
        /**
         * Must be set before copy, component6 or component7 runs; each method dereferences it with
         * !!.
         */
        private var encodedTable: ByteArray? = null
        /**
         * Only step -3 of copy reads this field.
         */
        private var decodeSalt: Int = 0
        private var cachedResult: Int = 0
        private var cachedOperand: Int = 0
        private var cachedState: Int = 0
    }
}
