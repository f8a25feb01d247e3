/*
 * ReadCardParamsBuilder sets its activity and card scheme by running a small interpreter rather
 * than by assigning fields directly. Each setter builds a frame with result, fetches an array of
 * entries by reflection, converts each entry to an Int opcode, and steps through those opcodes
 * with executeOpcode, branching on the negative codes it returns. Every class name, method name
 * and string used for reflection comes from buildDecodedString, fed a key, an offset and a length
 * taken from lookupTable, keyOffset or constants. The two setters share top-level state: activity
 * writes cachedValue and reads savedIndex, while scheme writes savedIndex and reads cachedValue,
 * so what each one pushes depends on whether the other has already run. lookupTable must be filled
 * before either setter is called, and every failure leaves through rethrow.
 */
package io.weldaria.softpos.library

import android.app.Activity

/**
 * Builder with two nullable fields; only the handlers inside the opcode loops write them, and no
 * reader of them is shown.
 */
class ReadCardParamsBuilder {
    /**
     * Set only by the -5 handler in activity, from the second object the frame yields; it stays
     * null until that handler runs.
     */
    private var _activity: Activity? = null
    /**
     * Set only by the -3 handler in scheme, in the same way as _activity.
     */
    private var _scheme: PaymentCardScheme? = null

    /**
     * Stores the activity on the builder. The work is done by an operation list that is
     * read through reflection and then run on an interpreter frame.
     */
    fun activity(activity: Activity?): ReadCardParamsBuilder {
        // Every throwable, including the ones raised on purpose in the failure tail, lands in the
        // catch at the end and leaves through rethrow's return value.
        try {
            // The frame wraps this builder and the argument; the handlers later read them back
            // with opcode 4, builder first and argument second.
            val id = result(this, activity)
            // The !! throws NullPointerException if lookupTable has not been assigned, and that
            // exception goes through rethrow like any other failure.
            val table = lookupTable!!
            val targetKey = table[8]
            val targetOut = arrayOfNulls<Any>(1)
            // buildDecodedString fills slot 0 of the out array, and the cast on the next line
            // needs a String there or throws ClassCastException; the key is the byte table[8]
            // widened with its sign kept.
            buildDecodedString(targetKey.toShort(), 114, 1222, targetOut)
            val target = targetOut[0] as String
            val argumentKey = table[72]
            val argumentOffset = argumentKey.toShort()
            val argumentOut = arrayOfNulls<Any>(1)
            // The length is the offset ORed with 0x88e: an offset of 1 gives 0x88f (2191), while a
            // byte of -2 stays -2 because all of its high bits are already set.
            buildDecodedString(argumentKey.toShort(), argumentOffset.toInt(), (argumentOffset.toInt() or 0x88e).toShort(), argumentOut)
            val argument = argumentOut[0] as String
            var failure: Throwable? = null
            // The labelled block lets a failure jump past the interpreter with return@block and
            // reach the throw below; the only normal way out is the return in the -8 handler.
            run block@{
                val sharedLength: Short
                val entries: Array<*>
                try {
                    val callArgs = arrayOf<Any?>(argument)
                    val classKey = table[180]
                    val classOffset = table[270].toShort()
                    // sharedLength is fixed at 2190 and reused for every parameter-class lookup,
                    // including the per-entry loop and the -3 handler, so it is declared outside
                    // the try.
                    sharedLength = 2190
                    val classOut = arrayOfNulls<Any>(1)
                    buildDecodedString(classKey.toShort(), classOffset.toInt(), sharedLength, classOut)
                    // Class.forName throws ClassNotFoundException if the decoded name does not
                    // resolve; the catch below records it as failure.
                    val type = Class.forName(classOut[0] as String)
                    val methodKey = table[2335]
                    val methodOffset = table[4].toShort()
                    val methodOut = arrayOfNulls<Any>(1)
                    // The length is again derived from the offset, this time ORed with 0x87b, and
                    // both come from the same table byte.
                    buildDecodedString(methodKey.toShort(), methodOffset.toInt(), (methodOffset.toInt() or 0x87b).toShort(), methodOut)
                    val methodName = methodOut[0] as String
                    val paramTypes = arrayOfNulls<Class<*>>(1)
                    val paramKey = table[180]
                    val paramOffset = table[270].toShort()
                    val paramOut = arrayOfNulls<Any>(1)
                    // Uses the same key, offset and length as the class at 37, so the method takes
                    // one argument of that same type.
                    buildDecodedString(paramKey.toShort(), paramOffset.toInt(), sharedLength, paramOut)
                    paramTypes[0] = Class.forName(paramOut[0] as String)
                    // Called with the decoded target string as receiver and the decoded argument,
                    // and the result must be an array or the cast throws. Reflection wraps
                    // exceptions from inside the method in InvocationTargetException, and the
                    // failure tail unwraps them.
                    entries = type.getMethod(methodName, *paramTypes).invoke(target, *callArgs) as Array<*>
                } catch (e: Throwable) {
                    // Recording the exception instead of rethrowing it lets the common tail choose
                    // between the cause and the exception itself.
                    failure = e
                    return@block
                }
                // One opcode slot per entry. An empty array gives an empty IntArray, so the
                // interpreter's first read of opcodes[0] throws ArrayIndexOutOfBoundsException,
                // which escapes through the outer catch.
                val opcodes = IntArray(entries.size)
                var i = 0
                // While i is below the entry count, each pass converts one entry; after that the
                // pass drops into the interpreter, which never comes back to this loop. break@loop
                // in the -3 handler leaves both.
                loop@ while (true) {
                    if (i < entries.size) {
                        val entry = entries[i]
                        val intValue: Int
                        try {
                            val callArgs = arrayOf<Any?>(entry)
                            // lookupTable is read again for each entry instead of reusing table,
                            // so a reassignment made during the loop is seen here.
                            val currentTable = lookupTable!!
                            val classKey = currentTable[180]
                            val classOffset = currentTable[252].toShort()
                            val classOut = arrayOfNulls<Any>(1)
                            buildDecodedString(classKey.toShort(), classOffset.toInt(), (classOffset.toInt() or 0x86b).toShort(), classOut)
                            val type = Class.forName(classOut[0] as String)
                            // keyOffset minus 2 wraps when narrowed to Byte: 1 gives -1 and 130
                            // gives -128.
                            val methodKey = (keyOffset - 2).toByte()
                            val methodOffset = currentTable[6].toShort()
                            val methodOut = arrayOfNulls<Any>(1)
                            buildDecodedString(methodKey.toShort(), methodOffset.toInt(), 2155, methodOut)
                            val methodName = methodOut[0] as String
                            val paramTypes = arrayOfNulls<Class<*>>(1)
                            val paramKey = currentTable[180]
                            val paramOffset = currentTable[270].toShort()
                            val paramOut = arrayOfNulls<Any>(1)
                            buildDecodedString(paramKey.toShort(), paramOffset.toInt(), sharedLength, paramOut)
                            paramTypes[0] = Class.forName(paramOut[0] as String)
                            // Invoked with a null receiver, so the method must be static; it takes
                            // the raw entry and returns the object whose getter yields the opcode.
                            val converted = type.getMethod(methodName, *paramTypes).invoke(null, *callArgs)
                            val valueClassKey = currentTable[180]
                            val valueClassOffset = currentTable[252].toShort()
                            val valueClassOut = arrayOfNulls<Any>(1)
                            buildDecodedString(valueClassKey.toShort(), valueClassOffset.toInt(), (valueClassOffset.toInt() or 0x86b).toShort(), valueClassOut)
                            // Resolves the same class as at 68 (same table slots, same length), so
                            // the getter is looked up on the type the converter returned.
                            val valueClass = Class.forName(valueClassOut[0] as String)
                            // Subtracting 1 promotes the byte to Int and toByte wraps the result,
                            // so a byte of -128 becomes 127.
                            val getterKey = (currentTable[180] - 1).toByte()
                            val getterOffset = currentTable[19].toShort()
                            val getterOut = arrayOfNulls<Any>(1)
                            buildDecodedString(getterKey.toShort(), getterOffset.toInt(), 2149, getterOut)
                            // The no-argument getter's result is unboxed as Int; any other type
                            // throws ClassCastException and ends conversion through break.
                            intValue = valueClass.getMethod(getterOut[0] as String).invoke(converted) as Int
                        } catch (e: Throwable) {
                            failure = e
                            // This break leaves the loop labelled loop, so conversion and
                            // interpretation both stop with failure set.
                            break
                        }
                        opcodes[i] = intValue
                        i++
                        continue
                    }
                    // Interpretation starts at slot 0 and runs until a handler returns or a
                    // failure breaks out.
                    var index = 0
                    while (true) {
                        // The default successor is the next slot. A handler either overwrites
                        // next, which is applied at the bottom, or sets index and uses continue,
                        // which skips that assignment.
                        var next = index + 1
                        // The Int that executeOpcode returns picks the handler; any value outside
                        // -16..-1 falls to the empty else and just moves on to the next slot.
                        when (id.executeOpcode(opcodes[index])) {
                            -16 -> next = 15
                            -15 -> next = 36
                            -14 -> {
                                // A conditional branch: only a zero left in intResult by opcode 18
                                // jumps to slot 35, and anything else continues at index + 1.
                                id.executeOpcode(18)
                                if (id.intResult == 0) {
                                    next = 35
                                }
                            }
                            -13 -> {
                                // Jumps straight to slot 1; continue keeps next from being
                                // applied.
                                index = 1
                                continue
                            }
                            -12 -> next = 26
                            -11 -> {
                                id.executeOpcode(18)
                                if (id.intResult == 0) {
                                    next = 25
                                }
                            }
                            -10 -> {
                                // Sets operand 1 before opcode 3, then keeps the Int that opcode
                                // 16 yields in the top-level cachedValue, which the scheme
                                // interpreter reads in its -7 handler.
                                id.intOperand = 1
                                id.executeOpcode(3)
                                id.executeOpcode(16)
                                cachedValue = id.intResult
                            }
                            -9 -> {
                                // Pushes savedIndex, which the scheme interpreter's -8 handler
                                // writes; it is still 0 if scheme has not run.
                                id.intOperand = savedIndex
                                id.executeOpcode(13)
                            }
                            -8 -> {
                                id.executeOpcode(11)
                                // The normal exit. Opcode 11 must leave a ReadCardParamsBuilder in
                                // objectResult, or the cast throws ClassCastException.
                                return id.objectResult as ReadCardParamsBuilder
                            }
                            -7 -> next = 17
                            -6 -> next = 27
                            -5 -> {
                                // Sets operand 2, then reads twice with opcode 4: the first object
                                // is taken as the builder and the second as the activity, in the
                                // order they were given to result.
                                id.intOperand = 2
                                id.executeOpcode(3)
                                id.executeOpcode(4)
                                val builder = id.objectResult as ReadCardParamsBuilder?
                                id.executeOpcode(4)
                                // The nullable cast lets a null activity be stored, but a null
                                // builder throws at the !!.
                                builder!!._activity = id.objectResult as Activity?
                            }
                            -4 -> {
                                // Sets operand 1 and reads once with opcode 4 to fetch only the
                                // builder, which goes back to the frame as objectOperand before
                                // opcode 1.
                                id.intOperand = 1
                                id.executeOpcode(3)
                                id.executeOpcode(4)
                                id.objectOperand = id.objectResult as ReadCardParamsBuilder?
                                id.executeOpcode(1)
                            }
                            -3 -> {
                                id.intOperand = 2
                                id.executeOpcode(3)
                                id.executeOpcode(4)
                                // The two objects are read in order and passed as the first and
                                // second arguments of the static call below.
                                val first = id.objectResult
                                id.executeOpcode(4)
                                val second = id.objectResult
                                // Failures here are recorded and break@loop ends the interpreter;
                                // exceptions from the other handlers escape straight to the outer
                                // catch instead.
                                try {
                                    val callArgs = arrayOfNulls<Any>(2)
                                    callArgs[1] = second
                                    callArgs[0] = first
                                    val currentTable = lookupTable!!
                                    // Negating a byte and narrowing it again wraps: -128 negates
                                    // to 128, which toByte turns back into -128.
                                    val classKey = (-currentTable[233]).toByte()
                                    val classOffset = (-currentTable[257]).toShort()
                                    // keyOffset is ORed with 0x812 and truncated to 16 bits by
                                    // toShort.
                                    val classLength = (keyOffset or 0x812).toShort()
                                    val classOut = arrayOfNulls<Any>(1)
                                    buildDecodedString(classKey.toShort(), classOffset.toInt(), classLength, classOut)
                                    val type = Class.forName(classOut[0] as String)
                                    val methodOffset = currentTable[2187].toShort()
                                    val methodOut = arrayOfNulls<Any>(1)
                                    // The key here is the constant 55, not a table byte.
                                    buildDecodedString(55, methodOffset.toInt(), 2113, methodOut)
                                    val methodName = methodOut[0] as String
                                    val paramTypes = arrayOfNulls<Class<*>>(2)
                                    val firstParamKey = currentTable[180]
                                    val firstParamOffset = currentTable[270].toShort()
                                    val firstParamOut = arrayOfNulls<Any>(1)
                                    // The first parameter class uses length 2093 and the second
                                    // uses sharedLength, so the two types can differ even though
                                    // they share a key and offset.
                                    buildDecodedString(firstParamKey.toShort(), firstParamOffset.toInt(), 2093, firstParamOut)
                                    paramTypes[0] = Class.forName(firstParamOut[0] as String)
                                    val secondParamKey = currentTable[180]
                                    val secondParamOffset = currentTable[270].toShort()
                                    val secondParamOut = arrayOfNulls<Any>(1)
                                    buildDecodedString(secondParamKey.toShort(), secondParamOffset.toInt(), sharedLength, secondParamOut)
                                    paramTypes[1] = Class.forName(secondParamOut[0] as String)
                                    // A static call with a null receiver; its return value is
                                    // discarded.
                                    type.getMethod(methodName, *paramTypes).invoke(null, *callArgs)
                                } catch (e: Throwable) {
                                    failure = e
                                    break@loop
                                }
                            }
                            -2 -> {
                                // Passes an empty string literal as the object operand for opcode
                                // 1.
                                id.objectOperand = ""
                                id.executeOpcode(1)
                            }
                            -1 -> {
                                // Jumps straight to slot 12.
                                index = 12
                                continue
                            }
                            else -> {}
                        }
                        index = next
                    }
                }
            }
            // Reached only after failure is set. A cause, such as the one an
            // InvocationTargetException carries from a reflected call, is thrown in place of the
            // wrapper.
            val cause = failure!!.cause
            if (cause != null) {
                throw cause
            }
            // Both throws are caught by the catch just below, so the caller only ever sees what
            // rethrow returns.
            throw failure!!
        } catch (thrown: Throwable) {
            // The value rethrow returns is what gets thrown, so rethrow decides the final
            // exception type.
            throw rethrow(thrown)
        }
    }

    /**
     * Stores the card scheme on the builder. The work is done by an operation list that is
     * read through reflection and then run on an interpreter frame.
     */
    fun scheme(scheme: PaymentCardScheme?): ReadCardParamsBuilder {
        // The same pipeline as activity, except that the target string is built with offset 116
        // and length 1338 instead of 114 and 1222; only the opcode handlers differ.
        try {
            val id = result(this, scheme)
            val table = lookupTable!!
            val targetKey = table[8]
            val targetOut = arrayOfNulls<Any>(1)
            buildDecodedString(targetKey.toShort(), 116, 1338, targetOut)
            // index lives outside the loops and is reset to 0 after each converted entry, so
            // interpretation starts at slot 0 once every entry is converted.
            var index = 0
            val target = targetOut[0] as String
            val argumentKey = table[72]
            val argumentOffset = argumentKey.toShort()
            val argumentOut = arrayOfNulls<Any>(1)
            buildDecodedString(argumentKey.toShort(), argumentOffset.toInt(), (argumentOffset.toInt() or 0x88e).toShort(), argumentOut)
            val argument = argumentOut[0] as String
            var failure: Throwable? = null
            run block@{
                val sharedLength: Short
                val entries: Array<*>
                try {
                    val callArgs = arrayOf<Any?>(argument)
                    val classKey = table[180]
                    val classOffset = table[270].toShort()
                    sharedLength = 2190
                    val classOut = arrayOfNulls<Any>(1)
                    buildDecodedString(classKey.toShort(), classOffset.toInt(), sharedLength, classOut)
                    val type = Class.forName(classOut[0] as String)
                    val methodKey = table[2335]
                    val methodOffset = table[4].toShort()
                    val methodOut = arrayOfNulls<Any>(1)
                    buildDecodedString(methodKey.toShort(), methodOffset.toInt(), (methodOffset.toInt() or 0x87b).toShort(), methodOut)
                    val methodName = methodOut[0] as String
                    val paramTypes = arrayOfNulls<Class<*>>(1)
                    val paramKey = table[180]
                    val paramOffset = table[270].toShort()
                    val paramOut = arrayOfNulls<Any>(1)
                    buildDecodedString(paramKey.toShort(), paramOffset.toInt(), sharedLength, paramOut)
                    paramTypes[0] = Class.forName(paramOut[0] as String)
                    entries = type.getMethod(methodName, *paramTypes).invoke(target, *callArgs) as Array<*>
                } catch (e: Throwable) {
                    failure = e
                    return@block
                }
                val opcodes = IntArray(entries.size)
                var i = 0
                // This loop has no label, so a conversion failure breaks out of it alone; the
                // block then ends and control reaches the failure tail.
                while (true) {
                    if (i < entries.size) {
                        val entry = entries[i]
                        val intValue: Int
                        try {
                            val callArgs = arrayOf<Any?>(entry)
                            val currentTable = lookupTable!!
                            val classKey = currentTable[180]
                            val classOffset = currentTable[252].toShort()
                            val classOut = arrayOfNulls<Any>(1)
                            buildDecodedString(classKey.toShort(), classOffset.toInt(), (classOffset.toInt() or 0x86b).toShort(), classOut)
                            val type = Class.forName(classOut[0] as String)
                            val methodKey = (keyOffset - 2).toByte()
                            val methodOffset = currentTable[6].toShort()
                            val methodOut = arrayOfNulls<Any>(1)
                            buildDecodedString(methodKey.toShort(), methodOffset.toInt(), 2155, methodOut)
                            val methodName = methodOut[0] as String
                            val paramTypes = arrayOfNulls<Class<*>>(1)
                            val paramKey = currentTable[180]
                            val paramOffset = currentTable[270].toShort()
                            val paramOut = arrayOfNulls<Any>(1)
                            buildDecodedString(paramKey.toShort(), paramOffset.toInt(), sharedLength, paramOut)
                            paramTypes[0] = Class.forName(paramOut[0] as String)
                            val converted = type.getMethod(methodName, *paramTypes).invoke(null, *callArgs)
                            val valueClassKey = currentTable[180]
                            val valueClassOffset = currentTable[252].toShort()
                            val valueClassOut = arrayOfNulls<Any>(1)
                            buildDecodedString(valueClassKey.toShort(), valueClassOffset.toInt(), (valueClassOffset.toInt() or 0x86b).toShort(), valueClassOut)
                            val valueClass = Class.forName(valueClassOut[0] as String)
                            val getterKey = (currentTable[180] - 1).toByte()
                            val getterOffset = currentTable[19].toShort()
                            val getterOut = arrayOfNulls<Any>(1)
                            buildDecodedString(getterKey.toShort(), getterOffset.toInt(), 2149, getterOut)
                            intValue = valueClass.getMethod(getterOut[0] as String).invoke(converted) as Int
                        } catch (e: Throwable) {
                            failure = e
                            break
                        }
                        opcodes[i] = intValue
                        i++
                        index = 0
                        continue
                    }
                    while (true) {
                        val next = index + 1
                        try {
                            // The try means exceptions from any handler, or from executeOpcode
                            // itself, reach the position check in the catch below.
                            when (id.executeOpcode(opcodes[index])) {
                                -15 -> {
                                    index = 34
                                    continue
                                }
                                -14 -> {
                                    id.executeOpcode(26)
                                    // Opcode 26 leaves a value that is compared with 50. Any other
                                    // value sets index to 24 and loops again, and exactly 50 jumps
                                    // to slot 1.
                                    if (id.intResult != 50) {
                                        index = 24
                                    } else {
                                        index = 1
                                        continue
                                    }
                                }
                                -13 -> {
                                    id.intOperand = 1
                                    id.executeOpcode(3)
                                    id.executeOpcode(4)
                                    // Pushes the builder's hashCode as the Int operand; a null
                                    // object throws NullPointerException here, and that exception
                                    // is subject to the 30..34 check.
                                    id.intOperand = id.objectResult!!.hashCode()
                                    id.executeOpcode(13)
                                    index = next
                                }
                                -12 -> {
                                    id.executeOpcode(11)
                                    // Throws the frame's object as an exception; when next is in
                                    // 30..34, the catch below hands it back to the frame instead
                                    // of letting it escape.
                                    throw id.objectResult as Throwable
                                }
                                -11 -> {
                                    index = 35
                                    continue
                                }
                                -10 -> {
                                    index = 37
                                    continue
                                }
                                -9 -> {
                                    index = 22
                                    // index is set to 22 before the test, so a zero result from
                                    // opcode 22 jumps there and a nonzero one advances.
                                    id.executeOpcode(22)
                                    if (id.intResult != 0) {
                                        index = next
                                    }
                                }
                                -8 -> {
                                    id.intOperand = 1
                                    id.executeOpcode(3)
                                    id.executeOpcode(16)
                                    // Saved in the top-level savedIndex, which the activity
                                    // interpreter's -9 handler reads.
                                    savedIndex = id.intResult
                                    index = next
                                }
                                -7 -> {
                                    // Pushes cachedValue, which activity's -10 handler sets; it is
                                    // 0 if that handler has not run.
                                    id.intOperand = cachedValue
                                    id.executeOpcode(13)
                                    index = next
                                }
                                -6 -> {
                                    id.executeOpcode(11)
                                    // The normal exit, with the same cast rule as activity's -8
                                    // handler.
                                    return id.objectResult as ReadCardParamsBuilder
                                }
                                -5 -> {
                                    index = 14
                                    continue
                                }
                                -4 -> {
                                    index = 12
                                    continue
                                }
                                -3 -> {
                                    id.intOperand = 2
                                    id.executeOpcode(3)
                                    id.executeOpcode(4)
                                    val builder = id.objectResult as ReadCardParamsBuilder?
                                    id.executeOpcode(4)
                                    // The second object is stored as the scheme; null is allowed,
                                    // but a null builder throws.
                                    builder!!._scheme = id.objectResult as PaymentCardScheme?
                                    index = next
                                }
                                -2 -> {
                                    id.intOperand = 1
                                    id.executeOpcode(3)
                                    id.executeOpcode(4)
                                    id.objectOperand = id.objectResult as ReadCardParamsBuilder?
                                    id.executeOpcode(1)
                                    index = next
                                }
                                -1 -> {
                                    index = 9
                                    continue
                                }
                                else -> index = next
                            }
                        } catch (e: Throwable) {
                            // Only failures raised at positions 30..34 are handed back to the frame.
                            if (next < 30 || next > 34) {
                                // An exception rethrown here leaves the interpreter and goes
                                // through rethrow, bypassing the failure tail.
                                throw e
                            }
                            // The caught exception becomes the object operand for opcode 29, and
                            // execution then resumes at slot 23.
                            id.objectOperand = e
                            id.executeOpcode(29)
                            index = 23
                        }
                    }
                }
            }
            // Unwraps the cause in the same way as the activity tail.
            val cause = failure!!.cause
            if (cause != null) {
                throw cause
            }
            throw failure!!
        } catch (thrown: Throwable) {
            // As in activity, the result of rethrow is what reaches the caller.
            throw rethrow(thrown)
        }
    }
}

/**
 * Shared by both setters and read through !!. Indexes up to 2335 are used, so an array shorter
 * than 2336 bytes throws ArrayIndexOutOfBoundsException.
 */
private var lookupTable: ByteArray? = null
/**
 * Used only in key arithmetic: minus 2 for method-name keys and ORed with 0x812 for one class
 * length.
 */
private var keyOffset: Int = 0
/**
 * Written by activity's -10 handler and read by scheme's -7 handler; it starts at 0.
 */
private var cachedValue: Int = 0
/**
 * Written by scheme's -8 handler and read by activity's -9 handler; it starts at 0.
 */
private var savedIndex: Int = 0
private var cipherKeyLong: Long = 0
private var cacheSlots: IntArray? = null
