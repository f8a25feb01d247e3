/*
 * Two fluent setters store an Int into one of this builder's two private nullable fields and
 * return a builder, but neither writes the field directly. Each one decodes a step string and a
 * separator-like argument through buildDecodedString, splits the steps reflectively, and converts
 * each step to an int opcode. It then runs a dispatch loop that hands each opcode to an
 * OpcodeRunner, and the runner's return code chooses a jump, a register write, the field store or
 * the return. binaryTable and decodeSeed must be set before either method is called. firstRegister
 * and secondRegister are companion state, so both methods and all instances share them.
 */
package io.weldaria.softpos.library

/**
 * A builder with two nullable currency values; each setter returns a ReadCardParamsBuilder taken
 * from the runner, not necessarily this.
 */
class ReadCardParamsBuilder {
    companion object {
        /**
         * Byte table read at fixed indexes (8, 72, 180, 270, 4, 2335, 252, 6, 19) to derive
         * buildDecodedString arguments; it must be non-null and at least 2336 bytes long, or the
         * setters fail with NullPointerException or ArrayIndexOutOfBoundsException.
         */
        @JvmStatic
        private var binaryTable: ByteArray? = null

        /**
         * Mixed into decode keys: ORed with 0x602 in currencyNumericCode, and reduced by 2 then
         * narrowed to a byte in the opcode conversion, so 300 becomes 298 and then 42.
         */
        @JvmStatic
        private var decodeSeed: Int = 0

        /**
         * Written by code -9 in either setter and read by code -15 in currencyNumericCode; because
         * it lives in the companion, a value left by one call is seen by the next.
         */
        @JvmStatic
        private var firstRegister: Int = 0

        /**
         * Written only by code -16 of currencyNumericCode but read by code -8 of both setters.
         */
        @JvmStatic
        private var secondRegister: Int = 0

        @JvmStatic
        private var longState: Long = 0

        @JvmStatic
        private var intTable: IntArray? = null
    }

    /**
     * Stays null until code -4 stores into it; the `as Int?` cast lets a null runner result clear
     * it again.
     */
    private var _currencyNumericCode: Int? = null

    /**
     * Set only by code -4 of currencyDefaultFractionDigits, with the same null handling as
     * _currencyNumericCode.
     */
    private var _currencyDefaultFractionDigits: Int? = null

    /**
     * Stores the value through a step sequence that is decoded at run time and executed
     * by an [OpcodeRunner].
     */
    fun currencyNumericCode(currencyNumericCode: Int): ReadCardParamsBuilder {
        // Any Throwable from decoding, reflection or the step loop reaches the outer catch and is
        // passed to rethrow, whose result is what the caller sees.
        try {
            // The runner holds this builder and the argument; later branches fetch them back
            // through runCode calls rather than using the parameters directly.
            val runner = OpcodeRunner(this, currencyNumericCode)
            // If binaryTable was never assigned, this `!!` throws NullPointerException, which is
            // then passed through rethrow like any other failure.
            val table = binaryTable!!
            val receiverLead = table[8]
            // The key is decodeSeed ORed with 0x602 and narrowed to Short; decodeSeed 0x10 gives
            // 0x612.
            val receiverKey = (decodeSeed or 0x602).toShort()
            val receiverOut = arrayOfNulls<Any>(1)
            // buildDecodedString reports its result in slot 0 of a one-element array; the cast on
            // the next line fails if that slot is left null or holds a non-String.
            buildDecodedString(receiverLead.toShort(), receiverLead.toInt() or 0x8a, receiverKey, receiverOut)
            val encodedSteps = receiverOut[0] as String
            val argumentLead = table[72]
            val argumentKey = argumentLead.toShort()
            val argumentOut = arrayOfNulls<Any>(1)
            // The third argument ORs the sign-extended byte with 0x88e: a lead of 0x10 gives
            // 0x89e, while any negative lead stays negative.
            buildDecodedString(argumentLead.toShort(), argumentKey.toInt(), (argumentKey.toInt() or 0x88e).toShort(), argumentOut)
            val stepsArgument = argumentOut[0] as String
            // The same three inputs are decoded at each use of typeKey, so the class looked up for
            // the call and its parameter type come from identical output.
            val typeKey: Short = 2190
            val rawSteps = try {
                val typeOut = arrayOfNulls<Any>(1)
                buildDecodedString(table[180].toShort(), table[270].toInt(), typeKey, typeOut)
                // Class.forName throws ClassNotFoundException when the decoded name matches no
                // loadable class.
                val stepsClass = Class.forName(typeOut[0] as String)
                val nameKey = table[4].toShort()
                val nameOut = arrayOfNulls<Any>(1)
                buildDecodedString(table[2335].toShort(), nameKey.toInt(), (nameKey.toInt() or 0x87b).toShort(), nameOut)
                val stepsMethodName = nameOut[0] as String
                val parameterTypes = arrayOfNulls<Class<*>>(1)
                val parameterOut = arrayOfNulls<Any>(1)
                buildDecodedString(table[180].toShort(), table[270].toInt(), typeKey, parameterOut)
                parameterTypes[0] = Class.forName(parameterOut[0] as String)
                // The decoded method is invoked with encodedSteps as receiver and stepsArgument as
                // its single argument, and the result must be an array whose elements become the
                // steps.
                stepsClass.getMethod(stepsMethodName, *parameterTypes).invoke(encodedSteps, stepsArgument) as Array<*>
            } catch (e: Throwable) {
                // Reflective calls wrap the real failure as the cause, so unwrapping here lets the
                // original exception propagate; failures without a cause are rethrown unchanged.
                throw e.cause ?: e
            }
            // Each decoded step is converted to its opcode number.
            val opcodes = IntArray(rawSteps.size)
            var index = 0
            while (index < rawSteps.size) {
                val step = rawSteps[index]
                // Each step goes to a static method (null receiver) on a decoded class, and a
                // no-argument method is then called on that result; the final `as Int` fails for
                // any other type.
                val opcode = try {
                    val current = binaryTable!!
                    val boxKey = current[252].toShort()
                    val boxOut = arrayOfNulls<Any>(1)
                    buildDecodedString(current[180].toShort(), boxKey.toInt(), (boxKey.toInt() or 0x86b).toShort(), boxOut)
                    val boxClass = Class.forName(boxOut[0] as String)
                    val convertOut = arrayOfNulls<Any>(1)
                    // The byte subtraction wraps: a decodeSeed of 300 narrows to 42, and a value
                    // of 129 narrows to 127.
                    buildDecodedString((decodeSeed - 2).toByte().toShort(), current[6].toInt(), 2155.toShort(), convertOut)
                    val convertMethodName = convertOut[0] as String
                    val parameterTypes = arrayOfNulls<Class<*>>(1)
                    val parameterOut = arrayOfNulls<Any>(1)
                    buildDecodedString(current[180].toShort(), current[270].toInt(), typeKey, parameterOut)
                    parameterTypes[0] = Class.forName(parameterOut[0] as String)
                    val converted = boxClass.getMethod(convertMethodName, *parameterTypes).invoke(null, step)
                    val valueKey = current[252].toShort()
                    val valueClassOut = arrayOfNulls<Any>(1)
                    buildDecodedString(current[180].toShort(), valueKey.toInt(), (valueKey.toInt() or 0x86b).toShort(), valueClassOut)
                    val valueClass = Class.forName(valueClassOut[0] as String)
                    val valueNameOut = arrayOfNulls<Any>(1)
                    // The byte is widened before subtracting one and narrowed after, so a stored
                    // -128 becomes 127.
                    buildDecodedString((current[180] - 1).toByte().toShort(), current[19].toInt(), 2149.toShort(), valueNameOut)
                    valueClass.getMethod(valueNameOut[0] as String).invoke(converted) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                opcodes[index] = opcode
                index++
            }
            // Execution starts at opcode 0; each pass computes next as the default successor, and
            // jump branches use continue to skip the `position = next` step.
            var position = 0
            while (true) {
                val next = position + 1
                try {
                    // runCode returns a control code; any value without a branch, such as 0 or a
                    // positive number, simply advances to the next opcode.
                    when (runner.runCode(opcodes[position])) {
                        -21 -> {
                            position = 38
                            continue
                        }
                        -20 -> {
                            // Code -20 asks the runner for a test result: nonzero jumps to 24 and
                            // zero jumps to 12.
                            runner.runCode(26)
                            if (runner.intResult != 0) {
                                position = 24
                                continue
                            }
                            position = 12
                            continue
                        }
                        -19 -> {
                            position = 1
                            continue
                        }
                        -18 -> {
                            position = 37
                            continue
                        }
                        -17 -> {
                            // Code -17 jumps to 36 only when runCode(22) leaves intResult at 0;
                            // otherwise it falls through to the next opcode.
                            runner.runCode(22)
                            if (runner.intResult == 0) {
                                position = 36
                                continue
                            }
                        }
                        -16 -> {
                            // Code -16 fetches an int through the runner and saves it in
                            // secondRegister for a later -8.
                            runner.intOperand = 1
                            runner.runCode(3)
                            runner.runCode(16)
                            secondRegister = runner.intResult
                        }
                        -15 -> {
                            // Code -15 feeds the saved firstRegister back to the runner as the
                            // operand of runCode(13).
                            runner.intOperand = firstRegister
                            runner.runCode(13)
                        }
                        -14 -> {
                            // Code -14 passes the hash code of the fetched object to runCode(13);
                            // a null objectResult throws NullPointerException here.
                            runner.intOperand = 1
                            runner.runCode(3)
                            runner.runCode(4)
                            runner.intOperand = runner.objectResult!!.hashCode()
                            runner.runCode(13)
                        }
                        -13 -> {
                            // Code -13 throws the runner's object, which then reaches the
                            // guarded-range catch below.
                            runner.runCode(11)
                            throw runner.objectResult as Throwable
                        }
                        -12 -> {
                            position = 39
                            continue
                        }
                        -11 -> {
                            position = 41
                            continue
                        }
                        -10 -> {
                            // Code -10 jumps to 22 only when runCode(18) yields 0.
                            runner.runCode(18)
                            if (runner.intResult == 0) {
                                position = 22
                                continue
                            }
                        }
                        -9 -> {
                            // Code -9 stores the fetched int in the shared firstRegister.
                            runner.intOperand = 1
                            runner.runCode(3)
                            runner.runCode(16)
                            firstRegister = runner.intResult
                        }
                        -8 -> {
                            runner.intOperand = secondRegister
                            runner.runCode(13)
                        }
                        -7 -> {
                            // This is the only normal exit from the loop: runCode(11) supplies the
                            // builder that is returned, and a different type fails the cast.
                            runner.runCode(11)
                            return runner.objectResult as ReadCardParamsBuilder
                        }
                        -6 -> {
                            position = 29
                            continue
                        }
                        -5 -> {
                            position = 14
                            continue
                        }
                        -4 -> {
                            // Code -4 reads objectResult after each of the two runCode(4) calls,
                            // so the first read gives the target builder and the second the value;
                            // swapping the calls would swap the two.
                            runner.intOperand = 2
                            runner.runCode(3)
                            runner.runCode(4)
                            val target = runner.objectResult as ReadCardParamsBuilder
                            runner.runCode(4)
                            // The store goes to the builder taken from the runner, which need not
                            // be this.
                            target._currencyNumericCode = runner.objectResult as Int?
                        }
                        -3 -> {
                            // Code -3 fetches an int, boxes it through a reflective static call
                            // and hands the box to runCode(1) via inputObject.
                            runner.intOperand = 1
                            runner.runCode(3)
                            runner.runCode(16)
                            val value = runner.intResult
                            val boxed = try {
                                val current = binaryTable!!
                                val boxKey = current[252].toShort()
                                val boxOut = arrayOfNulls<Any>(1)
                                buildDecodedString(current[180].toShort(), boxKey.toInt(), (boxKey.toInt() or 0x86b).toShort(), boxOut)
                                val boxClass = Class.forName(boxOut[0] as String)
                                val convertOut = arrayOfNulls<Any>(1)
                                buildDecodedString((decodeSeed - 2).toByte().toShort(), current[6].toInt(), 2155.toShort(), convertOut)
                                // Passing Int::class.javaPrimitiveType selects the overload that
                                // takes a primitive int.
                                boxClass.getMethod(convertOut[0] as String, Int::class.javaPrimitiveType).invoke(null, value)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            runner.inputObject = boxed
                            runner.runCode(1)
                        }
                        -2 -> {
                            // Code -2 fetches the builder and passes it back to the runner as
                            // inputObject for runCode(1).
                            runner.intOperand = 1
                            runner.runCode(3)
                            runner.runCode(4)
                            runner.inputObject = runner.objectResult as ReadCardParamsBuilder
                            runner.runCode(1)
                        }
                        -1 -> {
                            position = 9
                            continue
                        }
                    }
                    // This line is reached after every non-jump branch and after any unlisted
                    // return code.
                    position = next
                } catch (e: Throwable) {
                    // Only failures inside the guarded step range are handed to the handler steps.
                    if (next < 25 || next > 29) throw e
                    // For example, a failure at position 26 gives next 27 and is handled, while
                    // one at position 29 gives next 30 and is rethrown; a handled failure goes to
                    // runCode(29) and execution resumes at 23.
                    runner.inputObject = e
                    runner.runCode(29)
                    position = 23
                }
            }
        } catch (undeclared: Throwable) {
            // The result of rethrow is thrown; its RuntimeException type argument only satisfies
            // the declared throw type.
            throw rethrow<RuntimeException>(undeclared)
        }
    }

    /**
     * Stores the value through a step sequence that is decoded at run time and executed
     * by an [OpcodeRunner].
     */
    fun currencyDefaultFractionDigits(currencyDefaultFractionDigits: Int): ReadCardParamsBuilder {
        // This setter follows the same decode, convert and dispatch path as currencyNumericCode,
        // but it has its own step string, jump targets and guarded range.
        try {
            val runner = OpcodeRunner(this, currencyDefaultFractionDigits)
            val table = binaryTable!!
            val receiverLead = table[8]
            val receiverOut = arrayOfNulls<Any>(1)
            // Unlike the other setter, this one uses a fixed third key of 1475 and ORs the lead
            // with 0x88, so it decodes a different step string.
            buildDecodedString(receiverLead.toShort(), receiverLead.toInt() or 0x88, 1475.toShort(), receiverOut)
            val encodedSteps = receiverOut[0] as String
            val argumentLead = table[72]
            val argumentKey = argumentLead.toShort()
            val argumentOut = arrayOfNulls<Any>(1)
            buildDecodedString(argumentLead.toShort(), argumentKey.toInt(), (argumentKey.toInt() or 0x88e).toShort(), argumentOut)
            val stepsArgument = argumentOut[0] as String
            val typeKey: Short = 2190
            val rawSteps = try {
                val typeOut = arrayOfNulls<Any>(1)
                buildDecodedString(table[180].toShort(), table[270].toInt(), typeKey, typeOut)
                val stepsClass = Class.forName(typeOut[0] as String)
                val nameKey = table[4].toShort()
                val nameOut = arrayOfNulls<Any>(1)
                buildDecodedString(table[2335].toShort(), nameKey.toInt(), (nameKey.toInt() or 0x87b).toShort(), nameOut)
                val stepsMethodName = nameOut[0] as String
                val parameterTypes = arrayOfNulls<Class<*>>(1)
                val parameterOut = arrayOfNulls<Any>(1)
                buildDecodedString(table[180].toShort(), table[270].toInt(), typeKey, parameterOut)
                parameterTypes[0] = Class.forName(parameterOut[0] as String)
                stepsClass.getMethod(stepsMethodName, *parameterTypes).invoke(encodedSteps, stepsArgument) as Array<*>
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Each decoded step is converted to its opcode number.
            val opcodes = IntArray(rawSteps.size)
            var index = 0
            while (index < rawSteps.size) {
                val step = rawSteps[index]
                val opcode = try {
                    val current = binaryTable!!
                    val boxKey = current[252].toShort()
                    val boxOut = arrayOfNulls<Any>(1)
                    buildDecodedString(current[180].toShort(), boxKey.toInt(), (boxKey.toInt() or 0x86b).toShort(), boxOut)
                    val boxClass = Class.forName(boxOut[0] as String)
                    val convertOut = arrayOfNulls<Any>(1)
                    buildDecodedString((decodeSeed - 2).toByte().toShort(), current[6].toInt(), 2155.toShort(), convertOut)
                    val convertMethodName = convertOut[0] as String
                    val parameterTypes = arrayOfNulls<Class<*>>(1)
                    val parameterOut = arrayOfNulls<Any>(1)
                    buildDecodedString(current[180].toShort(), current[270].toInt(), typeKey, parameterOut)
                    parameterTypes[0] = Class.forName(parameterOut[0] as String)
                    val converted = boxClass.getMethod(convertMethodName, *parameterTypes).invoke(null, step)
                    val valueKey = current[252].toShort()
                    val valueClassOut = arrayOfNulls<Any>(1)
                    buildDecodedString(current[180].toShort(), valueKey.toInt(), (valueKey.toInt() or 0x86b).toShort(), valueClassOut)
                    val valueClass = Class.forName(valueClassOut[0] as String)
                    val valueNameOut = arrayOfNulls<Any>(1)
                    buildDecodedString((current[180] - 1).toByte().toShort(), current[19].toInt(), 2149.toShort(), valueNameOut)
                    valueClass.getMethod(valueNameOut[0] as String).invoke(converted) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                opcodes[index] = opcode
                index++
            }
            var position = 0
            while (true) {
                val next = position + 1
                try {
                    // This dispatch has no branches for codes below -16, so such codes simply
                    // advance to the next opcode.
                    when (runner.runCode(opcodes[position])) {
                        -16 -> {
                            position = 41
                            continue
                        }
                        -15 -> {
                            // The condition holds only when intResult is exactly 1, which jumps to
                            // 29; any other value, such as 0 or 2, jumps to 1.
                            runner.runCode(26)
                            val result = runner.intResult
                            if (result != 0 && result == 1) {
                                position = 29
                                continue
                            }
                            position = 1
                            continue
                        }
                        -14 -> {
                            runner.intOperand = 1
                            runner.runCode(3)
                            runner.runCode(4)
                            runner.intOperand = runner.objectResult!!.hashCode()
                            runner.runCode(13)
                        }
                        -13 -> {
                            runner.runCode(11)
                            throw runner.objectResult as Throwable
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
                            // Code -10 jumps to 27 only when runCode(18) yields 0.
                            runner.runCode(18)
                            if (runner.intResult == 0) {
                                position = 27
                                continue
                            }
                        }
                        -9 -> {
                            // This setter writes firstRegister but has no branch that reads it;
                            // the value is seen by code -15 of currencyNumericCode.
                            runner.intOperand = 1
                            runner.runCode(3)
                            runner.runCode(16)
                            firstRegister = runner.intResult
                        }
                        -8 -> {
                            // This setter never writes secondRegister, so the value comes from an
                            // earlier -16 in currencyNumericCode, or is 0 if none has run.
                            runner.intOperand = secondRegister
                            runner.runCode(13)
                        }
                        -7 -> {
                            runner.runCode(11)
                            return runner.objectResult as ReadCardParamsBuilder
                        }
                        -6 -> {
                            position = 18
                            continue
                        }
                        -5 -> {
                            position = 16
                            continue
                        }
                        -4 -> {
                            runner.intOperand = 2
                            runner.runCode(3)
                            runner.runCode(4)
                            val target = runner.objectResult as ReadCardParamsBuilder
                            runner.runCode(4)
                            // The fraction-digits value is stored on the builder taken from the
                            // runner, using the same two-read order as code -4 above.
                            target._currencyDefaultFractionDigits = runner.objectResult as Int?
                        }
                        -3 -> {
                            runner.intOperand = 1
                            runner.runCode(3)
                            runner.runCode(16)
                            val value = runner.intResult
                            val boxed = try {
                                val current = binaryTable!!
                                val boxKey = current[252].toShort()
                                val boxOut = arrayOfNulls<Any>(1)
                                buildDecodedString(current[180].toShort(), boxKey.toInt(), (boxKey.toInt() or 0x86b).toShort(), boxOut)
                                val boxClass = Class.forName(boxOut[0] as String)
                                val convertOut = arrayOfNulls<Any>(1)
                                buildDecodedString((decodeSeed - 2).toByte().toShort(), current[6].toInt(), 2155.toShort(), convertOut)
                                boxClass.getMethod(convertOut[0] as String, Int::class.javaPrimitiveType).invoke(null, value)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            runner.inputObject = boxed
                            runner.runCode(1)
                        }
                        -2 -> {
                            runner.intOperand = 1
                            runner.runCode(3)
                            runner.runCode(4)
                            // The cast fails with ClassCastException if the runner's object is not
                            // a ReadCardParamsBuilder.
                            runner.inputObject = runner.objectResult as ReadCardParamsBuilder
                            runner.runCode(1)
                        }
                        -1 -> {
                            position = 11
                            continue
                        }
                    }
                    position = next
                } catch (e: Throwable) {
                    // Only failures inside the guarded step range are handed to the handler steps.
                    if (next < 37 || next > 41) throw e
                    // Only failures whose next lies between 37 and 41, that is at positions 36 to
                    // 40, are handled here; they pass through runCode(29) and execution resumes at
                    // 28.
                    runner.inputObject = e
                    runner.runCode(29)
                    position = 28
                }
            }
        } catch (undeclared: Throwable) {
            // As in the other setter, every failure, checked or not, leaves through rethrow.
            throw rethrow<RuntimeException>(undeclared)
        }
    }
}
