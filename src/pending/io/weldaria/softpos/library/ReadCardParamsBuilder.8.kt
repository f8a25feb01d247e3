/*
 * Builds read-card parameters by holding a profile id and a transaction type, but neither setter
 * assigns its field directly; each one runs a list of integer instruction codes against a per-call
 * frame. A setter first obtains an array of entries through a reflective call whose class, method
 * and argument strings come from buildDecodedString. It turns each entry into an int through two
 * more reflective calls, then steps a program counter through those codes. Negative results from
 * frame.execute are mapped by a when block onto jumps, field writes, reflective calls, a return or
 * a throw. The companion object holds the byte table the setters index and two int slots that
 * opcodes read and write, shared by every instance and by both setters.
 */
package io.weldaria.softpos.library

/**
 * Both setters return whatever builder object opcode -8 pops from the frame, which is not
 * necessarily this instance.
 */
class ReadCardParamsBuilder {

    /**
     * Written only by opcode -5 inside profileId(String), from a popped frame value that may be
     * null.
     */
    private var _profileId: String? = null

    /**
     * Written only by opcode -5 inside transactionType, from a popped frame value that may be
     * null.
     */
    private var _type: TransactionType? = null

    /**
     * Records the transaction type by running an instruction list rather than by assigning it; the
     * value reaches _type only if the codes reach opcode -5 with the right builder and value on
     * the frame, and the method returns only through opcode -8.
     */
    fun transactionType(type: TransactionType): ReadCardParamsBuilder {
        try {
            // The package qualifier selects the package-level profileId function with two
            // arguments, not this class's one-argument profileId member; its frame carries all
            // interpreter state for this call.
            val frame = io.weldaria.softpos.library.profileId(this, type)
            // The companion byte table must be set before any setter runs; if it is null, this
            // throws NullPointerException, which the outer catch passes on unchanged.
            val table = constantBytes!!
            // buildDecodedString returns its string in slot 0 of a one-element array, and every
            // call in this class reads the result back from that slot.
            val receiverOut = arrayOfNulls<Any>(1)
            buildDecodedString(table[8].toShort(), 158, 2078, receiverOut)
            val receiver = receiverOut[0] as String?
            val argumentKey = table[72]
            val argumentKeyShort = argumentKey.toShort()
            val argumentOut = arrayOfNulls<Any>(1)
            buildDecodedString(argumentKey.toShort(), argumentKeyShort.toInt(), (argumentKeyShort.toInt() or 0x88e).toShort(), argumentOut)
            val argument = argumentOut[0] as String?
            val stringTypeCode: Short = 2190
            // failure works as a flag: once it is set, every later stage is skipped, and it is
            // thrown at the end.
            var failure: Throwable? = null
            var entries: Array<*>? = null
            // Resolve the opcode list reflectively before running it on the frame.
            try {
                val callArgs = arrayOf<Any?>(argument)
                val ownerOut = arrayOfNulls<Any>(1)
                buildDecodedString(table[180].toShort(), table[270].toInt(), stringTypeCode, ownerOut)
                val owner = Class.forName(ownerOut[0] as String)
                val nameKey = table[4].toShort()
                val nameOut = arrayOfNulls<Any>(1)
                buildDecodedString(table[2335].toShort(), nameKey.toInt(), (nameKey.toInt() or 0x87b).toShort(), nameOut)
                val methodName = nameOut[0] as String
                val typeOut = arrayOfNulls<Any>(1)
                buildDecodedString(table[180].toShort(), table[270].toInt(), stringTypeCode, typeOut)
                val parameterTypes = arrayOf<Class<*>>(Class.forName(typeOut[0] as String))
                // A failed lookup or a throwing target lands in failure, including
                // InvocationTargetException, whose cause is unwrapped at 221; a null array result
                // passes this catch and fails later at 43.
                entries = owner.getMethod(methodName, *parameterTypes).invoke(receiver, *callArgs) as Array<*>?
            } catch (e: Throwable) {
                failure = e
            }
            if (failure == null) {
                val entryList = entries!!
                // Parallel to entries: codes[i] holds the int derived from entries[i]. An empty
                // list gives an empty array, so the first codes[0] read throws outside the handler
                // range and propagates.
                val codes = IntArray(entryList.size)
                var index = 0
                while (index < entryList.size) {
                    val code = try {
                        val valueArgs = arrayOf<Any?>(entryList[index])
                        val valueTable = constantBytes!!
                        val boxKey = valueTable[252].toShort()
                        val boxOwnerOut = arrayOfNulls<Any>(1)
                        buildDecodedString(valueTable[180].toShort(), boxKey.toInt(), (boxKey.toInt() or 0x86b).toShort(), boxOwnerOut)
                        val boxOwner = Class.forName(boxOwnerOut[0] as String)
                        val convertNameOut = arrayOfNulls<Any>(1)
                        buildDecodedString((decodeOffset - 2).toByte().toShort(), valueTable[6].toInt(), 2155, convertNameOut)
                        val convertName = convertNameOut[0] as String
                        val convertTypeOut = arrayOfNulls<Any>(1)
                        buildDecodedString(valueTable[180].toShort(), valueTable[270].toInt(), stringTypeCode, convertTypeOut)
                        val convertTypes = arrayOf<Class<*>>(Class.forName(convertTypeOut[0] as String))
                        // invoke with a null receiver, so the conversion method resolved here must
                        // be static; its single argument is the current entry.
                        val boxed = boxOwner.getMethod(convertName, *convertTypes).invoke(null, *valueArgs)
                        val valueKey = valueTable[252].toShort()
                        val valueOwnerOut = arrayOfNulls<Any>(1)
                        buildDecodedString(valueTable[180].toShort(), valueKey.toInt(), (valueKey.toInt() or 0x86b).toShort(), valueOwnerOut)
                        val valueOwner = Class.forName(valueOwnerOut[0] as String)
                        val valueNameOut = arrayOfNulls<Any>(1)
                        buildDecodedString((valueTable[180] - 1).toByte().toShort(), valueTable[19].toInt(), 2149, valueNameOut)
                        // The second call is a no-argument method on the converted value; a
                        // non-Int result fails the cast and is caught below like any reflective
                        // error.
                        valueOwner.getMethod(valueNameOut[0] as String).invoke(boxed) as Int
                    } catch (e: Throwable) {
                        // The first bad entry stops the conversion, and the partly filled codes
                        // array is never run.
                        failure = e
                        break
                    }
                    codes[index] = code
                    index++
                }
                if (failure == null) {
                    // pc indexes codes; the loop ends only through opcode -8's return or a throw,
                    // never by falling off the end.
                    var pc = 0
                    while (true) {
                        // next is fixed before the step runs, so the handler check at 211 tests
                        // the failing step's own position plus one even after a case has changed
                        // pc.
                        val next = pc + 1
                        try {
                            // Results not listed here fall into else and simply advance pc. Listed
                            // negatives either jump by setting pc and continuing, or do extra
                            // frame work and then advance. For example, a step that returns -19
                            // moves execution to codes[47].
                            when (frame.execute(codes[pc])) {
                                -19 -> {
                                    pc = 47
                                    continue
                                }
                                -18 -> {
                                    // Conditional branch: opcode 26's intResult picks the target,
                                    // going to 41 when it equals 23 and to 15 for any other value.
                                    frame.execute(26)
                                    if (frame.intResult != 23) {
                                        pc = 15
                                        continue
                                    }
                                    pc = 41
                                    continue
                                }
                                -17 -> {
                                    frame.execute(11)
                                    // The popped value must be a Throwable or the cast throws
                                    // instead. Either exception is still subject to the handler
                                    // range check at 211.
                                    throw frame.popped as Throwable
                                }
                                -16 -> {
                                    pc = 48
                                    continue
                                }
                                -15 -> {
                                    pc = 50
                                    continue
                                }
                                -14 -> {
                                    // Opcode 22's intResult of 0 jumps to 39; any other value
                                    // falls through to pc = next.
                                    frame.execute(22)
                                    if (frame.intResult == 0) {
                                        pc = 39
                                        continue
                                    }
                                }
                                -13 -> {
                                    pc = 1
                                    continue
                                }
                                -12 -> {
                                    pc = 29
                                    continue
                                }
                                -11 -> {
                                    // Same test as -14 but with the jump target 28, so a zero
                                    // intResult skips ahead and a nonzero one continues in
                                    // sequence.
                                    frame.execute(22)
                                    if (frame.intResult == 0) {
                                        pc = 28
                                        continue
                                    }
                                }
                                -10 -> {
                                    // Runs opcode 3 with argument 1 and then opcode 16, saving the
                                    // result in the shared storedSlotB so that later steps, or
                                    // later calls, can read it.
                                    frame.intArgument = 1
                                    frame.execute(3)
                                    frame.execute(16)
                                    storedSlotB = frame.intResult
                                }
                                -9 -> {
                                    // Feeds the shared storedSlotA back into the frame through
                                    // opcode 13. In this method nothing writes storedSlotA, so it
                                    // holds whatever profileId last left there.
                                    frame.intArgument = storedSlotA
                                    frame.execute(13)
                                }
                                -8 -> {
                                    frame.execute(11)
                                    // The only normal exit; a null or non-builder popped value
                                    // makes the cast throw rather than return.
                                    return frame.popped as ReadCardParamsBuilder
                                }
                                -7 -> {
                                    pc = 17
                                    continue
                                }
                                -6 -> {
                                    pc = 30
                                    continue
                                }
                                -5 -> {
                                    frame.intArgument = 2
                                    frame.execute(3)
                                    frame.execute(4)
                                    // Pop order matters: the first pop after opcodes 3 and 4 is
                                    // the target builder, and the second pop is the value stored
                                    // into its _type.
                                    val target = frame.popped as ReadCardParamsBuilder
                                    frame.execute(4)
                                    target._type = frame.popped as TransactionType?
                                }
                                -4 -> {
                                    frame.intArgument = 1
                                    frame.execute(3)
                                    frame.execute(4)
                                    // Hands the popped builder, or null, back to the frame as
                                    // objectArgument for opcode 1.
                                    frame.objectArgument = frame.popped as ReadCardParamsBuilder?
                                    frame.execute(1)
                                }
                                -3 -> {
                                    frame.intArgument = 2
                                    frame.execute(3)
                                    frame.execute(4)
                                    // first becomes argument 0 and second argument 1 of the
                                    // reflective call, matching firstType and secondType.
                                    val first = frame.popped
                                    frame.execute(4)
                                    val second = frame.popped
                                    try {
                                        val callArgs = arrayOfNulls<Any>(2)
                                        callArgs[1] = second
                                        callArgs[0] = first
                                        val callTable = constantBytes!!
                                        val ownerOut = arrayOfNulls<Any>(1)
                                        buildDecodedString((-callTable[233]).toByte().toShort(), -callTable[257], (decodeOffset or 0x812).toShort(), ownerOut)
                                        val owner = Class.forName(ownerOut[0] as String)
                                        val nameOut = arrayOfNulls<Any>(1)
                                        buildDecodedString(55, callTable[2187].toInt(), 2113, nameOut)
                                        val methodName = nameOut[0] as String
                                        val firstTypeOut = arrayOfNulls<Any>(1)
                                        buildDecodedString(callTable[180].toShort(), callTable[270].toInt(), 2093, firstTypeOut)
                                        val firstType = Class.forName(firstTypeOut[0] as String)
                                        val secondTypeOut = arrayOfNulls<Any>(1)
                                        buildDecodedString(callTable[180].toShort(), callTable[270].toInt(), stringTypeCode, secondTypeOut)
                                        val secondType = Class.forName(secondTypeOut[0] as String)
                                        val parameterTypes = arrayOf<Class<*>>(firstType, secondType)
                                        // invoke on a null receiver, so the resolved two-parameter
                                        // method must be static; any return value is discarded.
                                        owner.getMethod(methodName, *parameterTypes).invoke(null, *callArgs)
                                    } catch (e: Throwable) {
                                        // Reflection wraps a target's exception as the cause, so
                                        // throwing the cause exposes the target's own exception to
                                        // the handler check at 211.
                                        val cause = e.cause
                                        if (cause != null) {
                                            throw cause
                                        }
                                        throw e
                                    }
                                }
                                -2 -> {
                                    // Same hand-off as -4, but opcode 1 receives a String literal
                                    // instead of a popped object.
                                    frame.objectArgument = ""
                                    frame.execute(1)
                                }
                                -1 -> {
                                    pc = 12
                                    continue
                                }
                                else -> {}
                            }
                            // Reached only by cases that neither continued nor exited, so they
                            // advance by exactly one code.
                            pc = next
                        } catch (e: Throwable) {
                            // Only a throw from pc 41 through 46 is handled. For example, a
                            // failure at pc 44 gives next 45, so the exception goes to opcode 29
                            // and execution resumes at 40; a failure at pc 47 gives next 48 and
                            // propagates.
                            if (next < 42 || next > 47) {
                                throw e
                            }
                            frame.objectArgument = e
                            frame.execute(29)
                            pc = 40
                        }
                    }
                }
            }
            // Reached only when failure is set, because the interpreter loop leaves only by
            // returning or throwing.
            val cause = failure!!.cause
            if (cause != null) {
                throw cause
            }
            throw failure
        } catch (e: Throwable) {
            // rethrow throws e itself under an erased cast, so the original exception, checked or
            // not, reaches the caller and the RuntimeException return is never used.
            throw rethrow<RuntimeException>(e)
        }
    }

    /**
     * Mirrors transactionType except in its codes and opcode numbering. Here -5 writes _profileId,
     * -10 and -15 fill storedSlotA and storedSlotB, -9 and -14 read them back, and the handler
     * range and resume point differ.
     */
    fun profileId(profile: String): ReadCardParamsBuilder {
        try {
            // Same frame factory as transactionType, here given the profile string as its second
            // argument.
            val frame = io.weldaria.softpos.library.profileId(this, profile)
            val table = constantBytes!!
            val receiverOut = arrayOfNulls<Any>(1)
            // Same setup as transactionType apart from the two literal arguments passed here.
            buildDecodedString(table[8].toShort(), 172, 2362, receiverOut)
            val receiver = receiverOut[0] as String?
            val argumentKey = table[72]
            val argumentKeyShort = argumentKey.toShort()
            val argumentOut = arrayOfNulls<Any>(1)
            buildDecodedString(argumentKey.toShort(), argumentKeyShort.toInt(), (argumentKeyShort.toInt() or 0x88e).toShort(), argumentOut)
            val argument = argumentOut[0] as String?
            val stringTypeCode: Short = 2190
            var failure: Throwable? = null
            var entries: Array<*>? = null
            // Resolve the opcode list reflectively before running it on the frame.
            try {
                val callArgs = arrayOf<Any?>(argument)
                val ownerOut = arrayOfNulls<Any>(1)
                buildDecodedString(table[180].toShort(), table[270].toInt(), stringTypeCode, ownerOut)
                val owner = Class.forName(ownerOut[0] as String)
                val nameKey = table[4].toShort()
                val nameOut = arrayOfNulls<Any>(1)
                buildDecodedString(table[2335].toShort(), nameKey.toInt(), (nameKey.toInt() or 0x87b).toShort(), nameOut)
                val methodName = nameOut[0] as String
                val typeOut = arrayOfNulls<Any>(1)
                buildDecodedString(table[180].toShort(), table[270].toInt(), stringTypeCode, typeOut)
                val parameterTypes = arrayOf<Class<*>>(Class.forName(typeOut[0] as String))
                // Reflective lookup and call identical to transactionType's; failures are recorded
                // in failure instead of being thrown here.
                entries = owner.getMethod(methodName, *parameterTypes).invoke(receiver, *callArgs) as Array<*>?
            } catch (e: Throwable) {
                failure = e
            }
            if (failure == null) {
                val entryList = entries!!
                val codes = IntArray(entryList.size)
                var index = 0
                while (index < entryList.size) {
                    // Each entry goes through the same static conversion and no-argument value
                    // method as in transactionType, and the result must be an Int.
                    val code = try {
                        val valueArgs = arrayOf<Any?>(entryList[index])
                        val valueTable = constantBytes!!
                        val boxKey = valueTable[252].toShort()
                        val boxOwnerOut = arrayOfNulls<Any>(1)
                        buildDecodedString(valueTable[180].toShort(), boxKey.toInt(), (boxKey.toInt() or 0x86b).toShort(), boxOwnerOut)
                        val boxOwner = Class.forName(boxOwnerOut[0] as String)
                        val convertNameOut = arrayOfNulls<Any>(1)
                        buildDecodedString((decodeOffset - 2).toByte().toShort(), valueTable[6].toInt(), 2155, convertNameOut)
                        val convertName = convertNameOut[0] as String
                        val convertTypeOut = arrayOfNulls<Any>(1)
                        buildDecodedString(valueTable[180].toShort(), valueTable[270].toInt(), stringTypeCode, convertTypeOut)
                        val convertTypes = arrayOf<Class<*>>(Class.forName(convertTypeOut[0] as String))
                        val boxed = boxOwner.getMethod(convertName, *convertTypes).invoke(null, *valueArgs)
                        val valueKey = valueTable[252].toShort()
                        val valueOwnerOut = arrayOfNulls<Any>(1)
                        buildDecodedString(valueTable[180].toShort(), valueKey.toInt(), (valueKey.toInt() or 0x86b).toShort(), valueOwnerOut)
                        val valueOwner = Class.forName(valueOwnerOut[0] as String)
                        val valueNameOut = arrayOfNulls<Any>(1)
                        buildDecodedString((valueTable[180] - 1).toByte().toShort(), valueTable[19].toInt(), 2149, valueNameOut)
                        valueOwner.getMethod(valueNameOut[0] as String).invoke(boxed) as Int
                    } catch (e: Throwable) {
                        failure = e
                        break
                    }
                    codes[index] = code
                    index++
                }
                if (failure == null) {
                    var pc = 0
                    while (true) {
                        val next = pc + 1
                        try {
                            // Same dispatch scheme, but the jump targets are shifted: for example,
                            // -22 goes to 52 and -1 still goes to 12.
                            when (frame.execute(codes[pc])) {
                                -22 -> {
                                    pc = 52
                                    continue
                                }
                                -21 -> {
                                    // Branches on opcode 26: a nonzero intResult jumps to 39, and
                                    // zero goes to 1.
                                    frame.execute(26)
                                    if (frame.intResult != 0) {
                                        pc = 39
                                        continue
                                    }
                                    pc = 1
                                    continue
                                }
                                -20 -> {
                                    frame.intArgument = 1
                                    frame.execute(3)
                                    frame.execute(4)
                                    // Passes the popped object's hashCode as the int argument of
                                    // opcode 13; a null popped value throws at !! instead.
                                    frame.intArgument = frame.popped!!.hashCode()
                                    frame.execute(13)
                                }
                                -19 -> {
                                    frame.execute(11)
                                    throw frame.popped as Throwable
                                }
                                -18 -> {
                                    pc = 53
                                    continue
                                }
                                -17 -> {
                                    pc = 55
                                    continue
                                }
                                -16 -> {
                                    frame.execute(22)
                                    if (frame.intResult == 0) {
                                        pc = 37
                                        continue
                                    }
                                }
                                -15 -> {
                                    frame.intArgument = 1
                                    frame.execute(3)
                                    frame.execute(16)
                                    storedSlotB = frame.intResult
                                }
                                -14 -> {
                                    frame.intArgument = storedSlotA
                                    frame.execute(13)
                                }
                                -13 -> {
                                    pc = 16
                                    continue
                                }
                                -12 -> {
                                    pc = 28
                                    continue
                                }
                                -11 -> {
                                    // Uses opcode 18, not 22, for this zero test: a zero result
                                    // jumps to 27, and otherwise execution advances.
                                    frame.execute(18)
                                    if (frame.intResult == 0) {
                                        pc = 27
                                        continue
                                    }
                                }
                                -10 -> {
                                    frame.intArgument = 1
                                    frame.execute(3)
                                    frame.execute(16)
                                    // Only this method writes storedSlotA, so its value persists
                                    // in the companion and is visible to transactionType's opcode
                                    // -9 on any later call.
                                    storedSlotA = frame.intResult
                                }
                                -9 -> {
                                    frame.intArgument = storedSlotB
                                    frame.execute(13)
                                }
                                -8 -> {
                                    frame.execute(11)
                                    return frame.popped as ReadCardParamsBuilder
                                }
                                -7 -> {
                                    pc = 29
                                    continue
                                }
                                -6 -> {
                                    pc = 18
                                    continue
                                }
                                -5 -> {
                                    frame.intArgument = 2
                                    frame.execute(3)
                                    frame.execute(4)
                                    val target = frame.popped as ReadCardParamsBuilder
                                    frame.execute(4)
                                    // The value popped second becomes the target's _profileId,
                                    // mirroring -5 in transactionType.
                                    target._profileId = frame.popped as String?
                                }
                                -4 -> {
                                    frame.intArgument = 1
                                    frame.execute(3)
                                    frame.execute(4)
                                    frame.objectArgument = frame.popped as ReadCardParamsBuilder?
                                    frame.execute(1)
                                }
                                -3 -> {
                                    frame.intArgument = 2
                                    frame.execute(3)
                                    frame.execute(4)
                                    val first = frame.popped
                                    frame.execute(4)
                                    val second = frame.popped
                                    try {
                                        val callArgs = arrayOfNulls<Any>(2)
                                        callArgs[1] = second
                                        callArgs[0] = first
                                        val callTable = constantBytes!!
                                        val ownerOut = arrayOfNulls<Any>(1)
                                        buildDecodedString((-callTable[233]).toByte().toShort(), -callTable[257], (decodeOffset or 0x812).toShort(), ownerOut)
                                        val owner = Class.forName(ownerOut[0] as String)
                                        val nameOut = arrayOfNulls<Any>(1)
                                        buildDecodedString(55, callTable[2187].toInt(), 2113, nameOut)
                                        val methodName = nameOut[0] as String
                                        val firstTypeOut = arrayOfNulls<Any>(1)
                                        buildDecodedString(callTable[180].toShort(), callTable[270].toInt(), 2093, firstTypeOut)
                                        val firstType = Class.forName(firstTypeOut[0] as String)
                                        val secondTypeOut = arrayOfNulls<Any>(1)
                                        buildDecodedString(callTable[180].toShort(), callTable[270].toInt(), stringTypeCode, secondTypeOut)
                                        val secondType = Class.forName(secondTypeOut[0] as String)
                                        val parameterTypes = arrayOf<Class<*>>(firstType, secondType)
                                        owner.getMethod(methodName, *parameterTypes).invoke(null, *callArgs)
                                    } catch (e: Throwable) {
                                        val cause = e.cause
                                        if (cause != null) {
                                            throw cause
                                        }
                                        throw e
                                    }
                                }
                                -2 -> {
                                    frame.objectArgument = ""
                                    frame.execute(1)
                                }
                                -1 -> {
                                    pc = 12
                                    continue
                                }
                                else -> {}
                            }
                            pc = next
                        } catch (e: Throwable) {
                            // Handled range here is next 48 to 52, meaning pc 47 to 51. A throw at
                            // pc 50 gives next 51, passes the exception to opcode 29 and resumes
                            // at 38.
                            if (next < 48 || next > 52) {
                                throw e
                            }
                            frame.objectArgument = e
                            frame.execute(29)
                            pc = 38
                        }
                    }
                }
            }
            val cause = failure!!.cause
            if (cause != null) {
                throw cause
            }
            throw failure
        } catch (e: Throwable) {
            // Same unchanged rethrow as in transactionType.
            throw rethrow<RuntimeException>(e)
        }
    }

    companion object {
        /**
         * Read by decodeChars; initDecodeDeltas replaces it.
         */
        private var decodeDeltas: ByteArray? = null
        private var decodeSeed = 0
        /**
         * Indexed by both setters at fixed positions up to 2335, so it must be at least that long
         * once set.
         */
        private var constantBytes: ByteArray? = null
        /**
         * Mixed into two string lookups, once as decodeOffset - 2 and once ORed with 0x812.
         */
        private var decodeOffset = 0
        /**
         * Companion-level, so both slots are shared by every builder and persist between setter
         * calls.
         */
        private var storedSlotA = 0
        private var storedSlotB = 0
        private var storedLong = 0L
        private var storedInts: IntArray? = null

        // Builds a string by walking the delta table from a start offset.
        private fun decodeChars(start: Short, halfLength: Short, base: Int): String {
            // Output length is 1 - 2 * halfLength, so halfLength must be zero or negative. For
            // example, halfLength -2 gives doubled -4, a 5-byte buffer and last 4. The first byte
            // is 116 - base, and each later byte subtracts deltas[start + 5 + i] from the previous
            // one.
            val deltas = decodeDeltas
            val doubled = halfLength * 2
            var value = 116 - base
            var position = start + 4
            val out = ByteArray(1 - doubled)
            val last = 0 - doubled
            var index = -1
            if (deltas == null) {
                value += -last
            }
            while (true) {
                index++
                position++
                out[index] = value.toByte()
                if (index == last) {
                    // ISO-8859-1 maps each byte to exactly one char, so the string length equals
                    // the buffer size.
                    return String(out, Charsets.ISO_8859_1)
                }
                value += -deltas!![position]
            }
        }

        /**
         * Fixes the delta table and seed that decodeChars reads.
         */
        internal fun initDecodeDeltas() {
            decodeDeltas = byteArrayOf()
            decodeSeed = 167
        }

        @Suppress("UNCHECKED_CAST")
        private fun <T : Throwable> rethrow(thrown: Throwable): RuntimeException {
            throw thrown as T
        }
    }
}
