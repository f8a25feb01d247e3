/*
 * Stores an amount and an other amount on a builder, but each of the two methods does this by
 * running a small opcode program. Each method decodes a program string, splits it into tokens and
 * turns every token into an int through reflective calls whose class and method names come from
 * decodeString reading the companion's lookupTable. It then steps a VmFrame through those opcodes.
 * Negative results from execute select inline handlers that jump, branch on frame registers, write
 * the builder's fields, pass values through companion fields or return. Companion state is shared
 * by every builder, so a call to amount can change what a later otherAmount call sees, and the
 * reverse.
 */
package io.weldaria.softpos.library

class ReadCardParamsBuilder {
    /**
     * Null until the program in amount reaches its -4 handler; the value stored is whatever Long?
     * the frame yields at that point, cast as it stands.
     */
    private var _amount: Long? = null
    /**
     * Same as _amount but written only by the -4 handler of otherAmount.
     */
    private var _otherAmount: Long? = null

    companion object {
        /**
         * Feeds key derivation: method-name keys use (keyOffset - 2) wrapped to a byte, so
         * keyOffset 1 gives -1 and keyOffset 0 gives -2, and the -3 handler ORs it with 0x6a0 to
         * form an end bound.
         */
        private var keyOffset: Int = 0
        private var cacheSlots: IntArray? = null
        /**
         * Source of every decodeString key and start; both methods dereference it with !! before
         * anything else, so it must be non-null before either is called or a NullPointerException
         * is thrown.
         */
        private var lookupTable: ByteArray? = null
        /**
         * Written by the -16 handler in amount and read by the -8 handler in both methods, so its
         * value carries over between calls and between builder instances.
         */
        private var cachedValue: Int = 0
        private var cipherKeyLong: Long = 0
        /**
         * Written by the -9 handler in both methods and read only by the -15 handler in amount.
         */
        private var savedIndex: Int = 0
    }

    /**
     * Returns the builder the program leaves in the frame's object register when it reaches -7;
     * any exception outside the handler window escapes to the caller.
     */
    fun otherAmount(otherAmount: Long): ReadCardParamsBuilder {
        // The frame starts with this builder and the raw argument; the opcodes move them into
        // registers and operands.
        val frame = VmFrame(this, otherAmount)
        val table = lookupTable!!
        val programKey = table[8]
        // The byte is sign-extended before the OR, so key 3 gives start 0x93 (147) and end 0x93 or
        // 0x64e = 0x6df (1759), while any negative key stays negative after OR with 0x90.
        val programStart = (programKey.toInt() or 0x90).toShort()
        val programOut = arrayOfNulls<Any>(1)
        // decodeString returns its result through the one-slot array, which is why every lookup
        // allocates a fresh array and reads slot 0.
        decodeString(programKey.toShort(), programStart.toInt(), (programStart.toInt() or 0x64e).toShort(), programOut)
        val program = programOut[0] as String
        val delimiterKey = table[72]
        val delimiterStart = delimiterKey.toShort()
        val delimiterOut = arrayOfNulls<Any>(1)
        // Uses the same key, start and end as the delimiter lookup in amount.
        decodeString(delimiterKey.toShort(), delimiterStart.toInt(), (delimiterStart.toInt() or 0x88e).toShort(), delimiterOut)
        val delimiter = delimiterOut[0] as String
        // Shared end bound for the receiver-class and parameter-type lookups of both the split and
        // parse steps.
        val argumentClassEnd: Short = 2190

        // Splits the encoded program into its opcode tokens
        val parts = try {
            val splitClassKey = table[180]
            val splitClassStart = table[270].toShort()
            val splitClassOut = arrayOfNulls<Any>(1)
            // Called with the same three inputs as the parameter-type lookup further down,
            // table[180], table[270] and 2190.
            decodeString(splitClassKey.toShort(), splitClassStart.toInt(), argumentClassEnd, splitClassOut)
            val splitClass = Class.forName(splitClassOut[0] as String)
            val splitNameKey = table[2335]
            val splitNameStart = table[4].toShort()
            val splitNameOut = arrayOfNulls<Any>(1)
            decodeString(splitNameKey.toShort(), splitNameStart.toInt(), (splitNameStart.toInt() or 0x87b).toShort(), splitNameOut)
            val splitName = splitNameOut[0] as String
            val parameterKey = table[180]
            val parameterStart = table[270].toShort()
            val parameterOut = arrayOfNulls<Any>(1)
            decodeString(parameterKey.toShort(), parameterStart.toInt(), argumentClassEnd, parameterOut)
            val parameterType = Class.forName(parameterOut[0] as String)
            // The program string is the receiver and the delimiter the single argument; the result
            // must be an array or the cast throws.
            splitClass.getMethod(splitName, parameterType).invoke(program, delimiter) as Array<*>
        } catch (e: Throwable) {
            // Reflective calls wrap the callee's exception in an InvocationTargetException, so its
            // cause is rethrown; lookup failures without a cause are rethrown unchanged.
            throw e.cause ?: e
        }

        // Parses every token into an int opcode
        val opcodes = IntArray(parts.size)
        for (index in parts.indices) {
            val part = parts[index]
            val opcode = try {
                // Re-read on every token, so the table must stay non-null for the whole parse
                // loop.
                val loopTable = lookupTable!!
                val parseClassKey = loopTable[180]
                val parseClassStart = loopTable[252].toShort()
                val parseClassOut = arrayOfNulls<Any>(1)
                decodeString(parseClassKey.toShort(), parseClassStart.toInt(), (parseClassStart.toInt() or 0x86b).toShort(), parseClassOut)
                val parseClass = Class.forName(parseClassOut[0] as String)
                // Wraps to a byte before widening to a short, so keyOffset 130 gives 128, which
                // becomes -128.
                val parseNameKey = (keyOffset - 2).toByte()
                val parseNameStart = loopTable[6].toShort()
                val parseNameOut = arrayOfNulls<Any>(1)
                decodeString(parseNameKey.toShort(), parseNameStart.toInt(), 2155.toShort(), parseNameOut)
                val parseName = parseNameOut[0] as String
                val parameterKey = loopTable[180]
                val parameterStart = loopTable[270].toShort()
                val parameterOut = arrayOfNulls<Any>(1)
                decodeString(parameterKey.toShort(), parameterStart.toInt(), argumentClassEnd, parameterOut)
                val parameterType = Class.forName(parameterOut[0] as String)
                // Invoked with a null receiver, so the decoded method must be static and take one
                // parameter of the decoded type.
                val parsed = parseClass.getMethod(parseName, parameterType).invoke(null, part)
                val intClassKey = loopTable[180]
                val intClassStart = loopTable[252].toShort()
                val intClassOut = arrayOfNulls<Any>(1)
                decodeString(intClassKey.toShort(), intClassStart.toInt(), (intClassStart.toInt() or 0x86b).toShort(), intClassOut)
                val intClass = Class.forName(intClassOut[0] as String)
                // A Byte minus an Int is an Int, then wrapped: a table byte of -128 gives -129,
                // which becomes 127.
                val intNameKey = (loopTable[180] - 1).toByte()
                val intNameStart = loopTable[19].toShort()
                val intNameOut = arrayOfNulls<Any>(1)
                decodeString(intNameKey.toShort(), intNameStart.toInt(), 2149.toShort(), intNameOut)
                // The second call takes no arguments and runs on the parsed value; a result that
                // is not an Int throws ClassCastException.
                intClass.getMethod(intNameOut[0] as String).invoke(parsed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            opcodes[index] = opcode
        }

        // Runs the opcode program on the frame
        var position = 0
        // The loop ends only through the -7 return or an exception; there is no bound on the
        // number of steps.
        while (true) {
            // Captured before the step runs, so the catch block tests the step after the one that
            // failed.
            val next = position + 1
            try {
                // Non-negative results and unlisted negatives fall through to the next step; an
                // index past the opcode array throws inside the try and is treated like any other
                // failure.
                when (frame.execute(opcodes[position])) {
                    -19 -> {
                        position = 41
                        continue
                    }
                    -18 -> {
                        // Runs one extra opcode, then chooses step 13 when the int register is
                        // non-zero and step 25 otherwise.
                        frame.execute(26)
                        if (frame.intRegister != 0) {
                            position = 13
                            continue
                        }
                        position = 25
                        continue
                    }
                    -17 -> {
                        position = 1
                        continue
                    }
                    -16 -> {
                        position = 40
                        continue
                    }
                    -15 -> {
                        // Jumps to 39 only on zero; a non-zero result falls through to the
                        // following step.
                        frame.execute(22)
                        if (frame.intRegister == 0) {
                            position = 39
                            continue
                        }
                    }
                    -14 -> {
                        frame.intArgument = 1
                        frame.execute(3)
                        frame.execute(4)
                        // Replaces the int argument with the hash of the fetched object; a null
                        // object throws at the !!.
                        frame.intArgument = frame.objectRegister!!.hashCode()
                        frame.execute(13)
                    }
                    -13 -> {
                        frame.execute(11)
                        // This throw is inside the try, so when next is in 26..30 it goes to the
                        // program's handler rather than to the caller.
                        throw frame.objectRegister as Throwable
                    }
                    -12 -> {
                        position = 42
                        continue
                    }
                    -11 -> {
                        position = 44
                        continue
                    }
                    -10 -> {
                        frame.execute(22)
                        if (frame.intRegister == 0) {
                            position = 23
                            continue
                        }
                    }
                    -9 -> {
                        frame.intArgument = 1
                        frame.execute(3)
                        frame.execute(16)
                        // Saved in the companion, so later calls on any builder see it.
                        savedIndex = frame.intRegister
                    }
                    -8 -> {
                        frame.intArgument = cachedValue
                        frame.execute(13)
                    }
                    -7 -> {
                        frame.execute(11)
                        // The only normal exit; a non-builder object here throws
                        // ClassCastException.
                        return frame.objectRegister as ReadCardParamsBuilder
                    }
                    -6 -> {
                        position = 30
                        continue
                    }
                    -5 -> {
                        position = 15
                        continue
                    }
                    -4 -> {
                        // The first fetch yields the target builder and the second the value, so
                        // the order of the two execute(4) calls matters.
                        frame.intArgument = 2
                        frame.execute(3)
                        frame.execute(4)
                        val target = frame.objectRegister as ReadCardParamsBuilder
                        frame.execute(4)
                        // A non-Long object throws ClassCastException; a null reference clears the
                        // field.
                        target._otherAmount = frame.objectRegister as Long?
                    }
                    -3 -> {
                        frame.intArgument = 1
                        frame.execute(3)
                        frame.execute(44)
                        // Read right after execute(44), which must leave the long register set.
                        val longValue = frame.longRegister
                        val boxed = try {
                            val boxTable = lookupTable!!
                            val boxClassKey = boxTable[180]
                            val boxClassStart = boxTable[36].toShort()
                            val offset = keyOffset
                            val boxClassOut = arrayOfNulls<Any>(1)
                            decodeString(boxClassKey.toShort(), boxClassStart.toInt(), (offset or 0x6a0).toShort(), boxClassOut)
                            val boxClass = Class.forName(boxClassOut[0] as String)
                            val boxNameStart = boxTable[6].toShort()
                            val boxNameOut = arrayOfNulls<Any>(1)
                            decodeString((offset - 2).toByte().toShort(), boxNameStart.toInt(), 2155.toShort(), boxNameOut)
                            // Static method found by decoded class and method names taking one
                            // primitive long; its result becomes the object operand.
                            boxClass.getMethod(boxNameOut[0] as String, Long::class.javaPrimitiveType).invoke(null, longValue)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        frame.objectOperand = boxed
                        frame.execute(1)
                    }
                    -2 -> {
                        frame.intArgument = 1
                        frame.execute(3)
                        frame.execute(4)
                        // The cast checks the fetched object is a builder before it is handed back
                        // to the frame.
                        frame.objectOperand = frame.objectRegister as ReadCardParamsBuilder
                        frame.execute(1)
                    }
                    -1 -> {
                        position = 10
                        continue
                    }
                    else -> {
                    }
                }
                // Reached only by steps that do not jump, so jumps skip this increment.
                position = next
            } catch (e: Throwable) {
                // Only steps 26..30 are covered by the program's exception handler
                if (next < 26 || next > 30) {
                    // Failures outside the window propagate unchanged to the caller of
                    // otherAmount.
                    throw e
                }
                // The caught exception is handed to the frame, opcode 29 runs, and the program
                // resumes at step 24.
                frame.objectOperand = e
                frame.execute(29)
                position = 24
            }
        }
    }

    /**
     * Same structure as otherAmount, but with different bounds for the program string, renumbered
     * handlers, a wider jump table and the window 27..31 with resume step 25.
     */
    fun amount(amount: Long): ReadCardParamsBuilder {
        val frame = VmFrame(this, amount)
        val table = lookupTable!!
        val programKey = table[8]
        val programOut = arrayOfNulls<Any>(1)
        // Uses fixed start 148 and end 1920 instead of bounds derived from the key byte.
        decodeString(programKey.toShort(), 148, 1920.toShort(), programOut)
        val program = programOut[0] as String
        val delimiterKey = table[72]
        val delimiterStart = delimiterKey.toShort()
        val delimiterOut = arrayOfNulls<Any>(1)
        decodeString(delimiterKey.toShort(), delimiterStart.toInt(), (delimiterStart.toInt() or 0x88e).toShort(), delimiterOut)
        val delimiter = delimiterOut[0] as String
        val argumentClassEnd: Short = 2190

        // Splits the encoded program into its opcode tokens
        val parts = try {
            val splitClassKey = table[180]
            val splitClassStart = table[270].toShort()
            val splitClassOut = arrayOfNulls<Any>(1)
            decodeString(splitClassKey.toShort(), splitClassStart.toInt(), argumentClassEnd, splitClassOut)
            val splitClass = Class.forName(splitClassOut[0] as String)
            val splitNameKey = table[2335]
            val splitNameStart = table[4].toShort()
            val splitNameOut = arrayOfNulls<Any>(1)
            decodeString(splitNameKey.toShort(), splitNameStart.toInt(), (splitNameStart.toInt() or 0x87b).toShort(), splitNameOut)
            val splitName = splitNameOut[0] as String
            val parameterKey = table[180]
            val parameterStart = table[270].toShort()
            val parameterOut = arrayOfNulls<Any>(1)
            decodeString(parameterKey.toShort(), parameterStart.toInt(), argumentClassEnd, parameterOut)
            val parameterType = Class.forName(parameterOut[0] as String)
            splitClass.getMethod(splitName, parameterType).invoke(program, delimiter) as Array<*>
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        // Parses every token into an int opcode
        val opcodes = IntArray(parts.size)
        for (index in parts.indices) {
            val part = parts[index]
            val opcode = try {
                val loopTable = lookupTable!!
                val parseClassKey = loopTable[180]
                val parseClassStart = loopTable[252].toShort()
                val parseClassOut = arrayOfNulls<Any>(1)
                decodeString(parseClassKey.toShort(), parseClassStart.toInt(), (parseClassStart.toInt() or 0x86b).toShort(), parseClassOut)
                val parseClass = Class.forName(parseClassOut[0] as String)
                val parseNameKey = (keyOffset - 2).toByte()
                val parseNameStart = loopTable[6].toShort()
                val parseNameOut = arrayOfNulls<Any>(1)
                decodeString(parseNameKey.toShort(), parseNameStart.toInt(), 2155.toShort(), parseNameOut)
                val parseName = parseNameOut[0] as String
                val parameterKey = loopTable[180]
                val parameterStart = loopTable[270].toShort()
                val parameterOut = arrayOfNulls<Any>(1)
                decodeString(parameterKey.toShort(), parameterStart.toInt(), argumentClassEnd, parameterOut)
                val parameterType = Class.forName(parameterOut[0] as String)
                val parsed = parseClass.getMethod(parseName, parameterType).invoke(null, part)
                val intClassKey = loopTable[180]
                val intClassStart = loopTable[252].toShort()
                val intClassOut = arrayOfNulls<Any>(1)
                decodeString(intClassKey.toShort(), intClassStart.toInt(), (intClassStart.toInt() or 0x86b).toShort(), intClassOut)
                val intClass = Class.forName(intClassOut[0] as String)
                val intNameKey = (loopTable[180] - 1).toByte()
                val intNameStart = loopTable[19].toShort()
                val intNameOut = arrayOfNulls<Any>(1)
                decodeString(intNameKey.toShort(), intNameStart.toInt(), 2149.toShort(), intNameOut)
                intClass.getMethod(intNameOut[0] as String).invoke(parsed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            opcodes[index] = opcode
        }

        // Runs the opcode program on the frame
        var position = 0
        while (true) {
            val next = position + 1
            try {
                when (frame.execute(opcodes[position])) {
                    -21 -> {
                        position = 41
                        continue
                    }
                    -20 -> {
                        // Position is set before the extra opcode runs; a non-zero register keeps
                        // step 26, zero moves to 13, and if execute throws, the catch replaces the
                        // position anyway.
                        position = 26
                        frame.execute(26)
                        if (frame.intRegister != 0) {
                            continue
                        }
                        position = 13
                        continue
                    }
                    -19 -> {
                        position = 1
                        continue
                    }
                    -18 -> {
                        position = 40
                        continue
                    }
                    -17 -> {
                        // Unlike its counterpart in otherAmount this runs opcode 18, then jumps to
                        // 39 only on zero.
                        frame.execute(18)
                        if (frame.intRegister == 0) {
                            position = 39
                            continue
                        }
                    }
                    -16 -> {
                        frame.intArgument = 1
                        frame.execute(3)
                        frame.execute(16)
                        // The only writer of cachedValue, which otherAmount's -8 handler later
                        // reads.
                        cachedValue = frame.intRegister
                    }
                    -15 -> {
                        // Reads the companion value left by a -9 handler in either method,
                        // possibly from an earlier call.
                        frame.intArgument = savedIndex
                        frame.execute(13)
                    }
                    -14 -> {
                        frame.intArgument = 1
                        frame.execute(3)
                        frame.execute(4)
                        frame.intArgument = frame.objectRegister!!.hashCode()
                        frame.execute(13)
                    }
                    -13 -> {
                        frame.execute(11)
                        throw frame.objectRegister as Throwable
                    }
                    -12 -> {
                        position = 42
                        continue
                    }
                    -11 -> {
                        position = 44
                        continue
                    }
                    -10 -> {
                        frame.execute(22)
                        if (frame.intRegister == 0) {
                            // Jumps to 24 here, where the matching handler in otherAmount uses 23.
                            position = 24
                            continue
                        }
                    }
                    -9 -> {
                        frame.intArgument = 1
                        frame.execute(3)
                        frame.execute(16)
                        savedIndex = frame.intRegister
                    }
                    -8 -> {
                        frame.intArgument = cachedValue
                        frame.execute(13)
                    }
                    -7 -> {
                        frame.execute(11)
                        return frame.objectRegister as ReadCardParamsBuilder
                    }
                    -6 -> {
                        // Jumps to 31, one step later than the -6 handler in otherAmount.
                        position = 31
                        continue
                    }
                    -5 -> {
                        position = 15
                        continue
                    }
                    -4 -> {
                        frame.intArgument = 2
                        frame.execute(3)
                        frame.execute(4)
                        val target = frame.objectRegister as ReadCardParamsBuilder
                        frame.execute(4)
                        // Writes _amount using the same two-fetch order as otherAmount's -4
                        // handler.
                        target._amount = frame.objectRegister as Long?
                    }
                    -3 -> {
                        frame.intArgument = 1
                        frame.execute(3)
                        frame.execute(44)
                        val longValue = frame.longRegister
                        val boxed = try {
                            val boxTable = lookupTable!!
                            val boxClassKey = boxTable[180]
                            val boxClassStart = boxTable[36].toShort()
                            val offset = keyOffset
                            val boxClassOut = arrayOfNulls<Any>(1)
                            decodeString(boxClassKey.toShort(), boxClassStart.toInt(), (offset or 0x6a0).toShort(), boxClassOut)
                            val boxClass = Class.forName(boxClassOut[0] as String)
                            val boxNameStart = boxTable[6].toShort()
                            val boxNameOut = arrayOfNulls<Any>(1)
                            decodeString((offset - 2).toByte().toShort(), boxNameStart.toInt(), 2155.toShort(), boxNameOut)
                            boxClass.getMethod(boxNameOut[0] as String, Long::class.javaPrimitiveType).invoke(null, longValue)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        frame.objectOperand = boxed
                        frame.execute(1)
                    }
                    -2 -> {
                        frame.intArgument = 1
                        frame.execute(3)
                        frame.execute(4)
                        frame.objectOperand = frame.objectRegister as ReadCardParamsBuilder
                        frame.execute(1)
                    }
                    -1 -> {
                        position = 10
                        continue
                    }
                    else -> {
                    }
                }
                position = next
            } catch (e: Throwable) {
                // Only steps 27..31 are covered by the program's exception handler
                if (next < 27 || next > 31) {
                    throw e
                }
                frame.objectOperand = e
                frame.execute(29)
                // Resumes one step later than otherAmount, matching its window, which is also
                // shifted by one.
                position = 25
            }
        }
    }
}
