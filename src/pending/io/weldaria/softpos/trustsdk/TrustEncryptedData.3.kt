/*
 * Compares and hashes encrypted payloads (ciphertext, IV and auth tag strings) by running a small
 * instruction program instead of using generated data-class logic. Both equals and hashCode take
 * an interpreter object from onResult, decode two strings with decodeBytes, and use reflection to
 * turn the first string into an array of parts. Each part is then converted through two more
 * reflected calls into an Int op code. A loop sends each op to result.execute and branches on the
 * value it returns: jumps, pushes through opcode 9, field reads, or a return. Companion fields
 * hold the byte table and two scratch integers that both methods share across all instances, and
 * byteTable must be assigned before either method runs.
 */
package io.weldaria.softpos.trustsdk

// equals and hashCode decode an instruction stream and run it on an onResult interpreter.
internal data class TrustEncryptedData(
    val encryptedData: String,
    val iv: String,
    val authTag: String
) {
    /**
     * Equality is computed entirely inside the interpreter loop, and the result comes only from
     * the -10 branch. Any reflective failure while building the program is rethrown instead of
     * producing false.
     */
    override fun equals(other: Any?): Boolean {
        // The interpreter is created with both operands. Every later step talks to it through
        // execute, flag, argInt, objArg and objResult, so its internal stack is the only place the
        // two objects are compared.
        val result = onResult(this, other)
        val table = byteTable
        val sourceOut = arrayOfNulls<Any>(1)
        // decodeBytes writes its output into slot 0 of the one-element array, and the code reads
        // that slot back as a String. The result becomes the receiver of the reflected call on the
        // first line of the parts step.
        decodeBytes(2488, table[874].toInt(), 98, sourceOut)
        var pc = 0
        val source = sourceOut[0] as String
        val base = tableBase
        val argumentOut = arrayOfNulls<Any>(1)
        // The first argument folds tableBase with 0x41 and narrows it to Short; for example, base
        // 0 gives 65. The second argument wraps at one byte, so a table byte of 127 plus 1 becomes
        // -128.
        decodeBytes((base or 0x41).toShort().toInt(), (table[874] + 1).toByte().toInt(), 435, argumentOut)
        val argument = argumentOut[0] as String
        val paramClassCode: Short = 420
        var failure: Throwable
        // This labelled loop ends in only two ways: the interpreter returns from inside it, or a
        // caught Throwable sets failure and breaks to the rethrow code after it.
        body@ while (true) {
            // Split the encoded program into its parts.
            val parts = try {
                val invokeArgs = arrayOf<Any?>(argument)
                val classNameOut = arrayOfNulls<Any>(1)
                // The class name and the parameter type on the reflected-call parameter line are
                // decoded with identical inputs, so the method is looked up as taking an argument
                // of its own declaring class.
                decodeBytes((base or 0x41).toShort().toInt(), table[52].toInt(), paramClassCode, classNameOut)
                val targetClass = Class.forName(classNameOut[0] as String)
                val nameByte = table[113]
                val methodNameOut = arrayOfNulls<Any>(1)
                decodeBytes(108, nameByte.toInt(), (nameByte.toInt() or 0x1ac).toShort(), methodNameOut)
                val methodName = methodNameOut[0] as String
                val paramTypes = arrayOfNulls<Class<*>>(1)
                val paramNameOut = arrayOfNulls<Any>(1)
                decodeBytes((base or 0x41).toShort().toInt(), table[52].toInt(), paramClassCode, paramNameOut)
                paramTypes[0] = Class.forName(paramNameOut[0] as String)
                // The reflected instance call runs on the decoded source string. A result that is
                // not an array fails the cast inside the try, so it is captured as failure like
                // any other reflective error.
                targetClass.getMethod(methodName, *paramTypes).invoke(source, *invokeArgs) as Array<*>
            } catch (e: Throwable) {
                failure = e
                break@body
            }
            // Turn each part into an instruction code.
            val ops = IntArray(parts.size)
            for (index in parts.indices) {
                val part = parts[index]
                val value = try {
                    val invokeArgs = arrayOf<Any?>(part)
                    val currentBase = tableBase
                    val currentTable = byteTable
                    val convertClassCode: Short = 419
                    val convertClassOut = arrayOfNulls<Any>(1)
                    // The base is shifted left by 2 and then truncated to Short, so high bits are
                    // lost; for example, a base of 0x4000 shifts to 0x10000 and narrows to 0.
                    decodeBytes((currentBase shl 2).toShort().toInt(), currentTable[52].toInt(), convertClassCode, convertClassOut)
                    val convertClass = Class.forName(convertClassOut[0] as String)
                    val convertByte = currentTable[33]
                    val convertNameOut = arrayOfNulls<Any>(1)
                    decodeBytes(128, convertByte.toInt(), (convertByte.toInt() or 0x1ad).toShort(), convertNameOut)
                    val convertName = convertNameOut[0] as String
                    val paramTypes = arrayOfNulls<Class<*>>(1)
                    val paramNameOut = arrayOfNulls<Any>(1)
                    decodeBytes((currentBase or 0x41).toShort().toInt(), currentTable[52].toInt(), paramClassCode, paramNameOut)
                    paramTypes[0] = Class.forName(paramNameOut[0] as String)
                    // The converter is invoked with a null receiver, so it must be a static method
                    // that takes one part. The no-arg method on the following lines then extracts
                    // an Int from the converted object.
                    val converted = convertClass.getMethod(convertName, *paramTypes).invoke(null, *invokeArgs)
                    val valueClassOut = arrayOfNulls<Any>(1)
                    decodeBytes((currentBase shl 2).toShort().toInt(), currentTable[52].toInt(), convertClassCode, valueClassOut)
                    val valueClass = Class.forName(valueClassOut[0] as String)
                    val valueByte = currentTable[55]
                    val valueNameOut = arrayOfNulls<Any>(1)
                    decodeBytes(134, valueByte.toInt(), 428, valueNameOut)
                    valueClass.getMethod(valueNameOut[0] as String).invoke(converted) as Int
                } catch (e: Throwable) {
                    failure = e
                    break@body
                }
                ops[index] = value
                // pc is reset on every pass, so when the loop finishes the interpreter starts from
                // the first op.
                pc = 0
            }
            // Run the instruction stream; pushed values go to the interpreter through opcode 9.
            while (true) {
                // By default the next op is the following one. A branch either overrides next, or
                // sets pc and uses continue, which skips both the push step and the pc = next
                // assignment.
                var next = pc + 1
                var push = false
                var pushValue = 0
                // execute receives the raw op code, and its return value picks the branch. Any
                // value outside -42 to -1 lands in the empty else branch and simply advances.
                when (result.execute(ops[pc])) {
                    -42 -> next = 92
                    -41 -> {
                        result.execute(19)
                        // After opcode 19, a nonzero flag jumps to 14 and zero jumps to 12; for
                        // example, a flag of 3 sends control to op 14.
                        next = if (result.flag != 0) 14 else 12
                    }
                    -40 -> next = 87
                    -39 -> {
                        result.execute(19)
                        next = if (result.flag != 0) 76 else 7
                    }
                    -38 -> next = 5
                    -37 -> next = 86
                    -36 -> {
                        result.execute(16)
                        // Only a zero flag redirects to 85; any other flag keeps the default next
                        // of pc + 1.
                        if (result.flag == 0) next = 85
                    }
                    -35 -> {
                        pc = 1
                        continue
                    }
                    -34 -> next = 75
                    -33 -> {
                        result.execute(55)
                        if (result.flag == 0) next = 74
                    }
                    -32 -> {
                        result.argInt = 1
                        result.execute(1)
                        result.execute(15)
                        // One value is popped through opcodes 1 and 15, and the resulting flag is
                        // parked in the companion's savedValue. The -26 branch later pushes it
                        // back.
                        savedValue = result.flag
                    }
                    -31 -> {
                        // This pushes the value last stored by the -27 branch. Because storedValue
                        // lives in the companion, a concurrent call on any instance can overwrite
                        // it between the store and this push.
                        pushValue = storedValue
                        push = true
                    }
                    -30 -> {
                        pc = 52
                        continue
                    }
                    -29 -> {
                        pc = 65
                        continue
                    }
                    -28 -> {
                        result.execute(16)
                        if (result.flag == 0) {
                            pc = 64
                            continue
                        }
                    }
                    -27 -> {
                        result.argInt = 1
                        result.execute(1)
                        result.execute(15)
                        storedValue = result.flag
                    }
                    -26 -> {
                        pushValue = savedValue
                        push = true
                    }
                    -25 -> {
                        pc = 66
                        continue
                    }
                    -24 -> {
                        pc = 47
                        continue
                    }
                    -23 -> {
                        pc = 45
                        continue
                    }
                    -22 -> {
                        result.execute(55)
                        if (result.flag == 0) {
                            pc = 44
                            continue
                        }
                    }
                    -21 -> {
                        result.argInt = 1
                        result.execute(1)
                        result.execute(2)
                        // One object is popped and cast to TrustEncryptedData, and its authTag is
                        // handed to opcode 3 through objArg. A non-matching or null object makes
                        // the cast throw outside the try.
                        result.objArg = (result.objResult as TrustEncryptedData).authTag
                        result.execute(3)
                    }
                    -20 -> {
                        pc = 37
                        continue
                    }
                    -19 -> {
                        pc = 35
                        continue
                    }
                    -18 -> {
                        result.execute(55)
                        if (result.flag == 0) {
                            pc = 34
                            continue
                        }
                    }
                    -17 -> {
                        result.argInt = 1
                        result.execute(1)
                        result.execute(2)
                        result.objArg = (result.objResult as TrustEncryptedData).iv
                        result.execute(3)
                    }
                    -16 -> {
                        pc = 27
                        continue
                    }
                    -15 -> {
                        pc = 25
                        continue
                    }
                    -14 -> {
                        result.execute(55)
                        if (result.flag == 0) {
                            pc = 24
                            continue
                        }
                    }
                    -13 -> {
                        // Compares the two topmost values through a reflected static method.
                        result.argInt = 2
                        // Two values are popped in sequence: the first pop fills slot 0 of
                        // invokeArgs and the second fills slot 1.
                        result.execute(1)
                        result.execute(2)
                        val first = result.objResult
                        result.execute(2)
                        val second = result.objResult
                        try {
                            val invokeArgs = arrayOfNulls<Any>(2)
                            invokeArgs[1] = second
                            invokeArgs[0] = first
                            val currentTable = byteTable
                            val classByte = currentTable[22]
                            val classNameOut = arrayOfNulls<Any>(1)
                            // The class name and the method name are decoded from their own table
                            // bytes and constants. Both parameter types are decoded with identical
                            // inputs, so the method is looked up with two parameters of the same
                            // class.
                            decodeBytes(1410, classByte.toInt(), 406, classNameOut)
                            val compareClass = Class.forName(classNameOut[0] as String)
                            val nameByte = currentTable[100]
                            val methodNameOut = arrayOfNulls<Any>(1)
                            decodeBytes(2825, nameByte.toInt(), 428, methodNameOut)
                            val methodName = methodNameOut[0] as String
                            val paramTypes = arrayOfNulls<Class<*>>(2)
                            val paramClassBase = 843
                            val firstParamOut = arrayOfNulls<Any>(1)
                            decodeBytes(paramClassBase, currentTable[52].toInt(), paramClassCode, firstParamOut)
                            paramTypes[0] = Class.forName(firstParamOut[0] as String)
                            val secondParamOut = arrayOfNulls<Any>(1)
                            decodeBytes(paramClassBase, currentTable[52].toInt(), paramClassCode, secondParamOut)
                            paramTypes[1] = Class.forName(secondParamOut[0] as String)
                            // The reflected static call must return a Boolean, which is pushed as
                            // 1 for true and 0 for false. A non-Boolean result fails the cast
                            // inside the try and is captured as failure.
                            pushValue = if (compareClass.getMethod(methodName, *paramTypes).invoke(null, *invokeArgs) as Boolean) 1 else 0
                            push = true
                        } catch (e: Throwable) {
                            failure = e
                            break@body
                        }
                    }
                    -12 -> {
                        result.argInt = 1
                        result.execute(1)
                        result.execute(2)
                        result.objArg = (result.objResult as TrustEncryptedData).encryptedData
                        result.execute(3)
                    }
                    -11 -> {
                        result.argInt = 1
                        result.execute(1)
                        result.execute(2)
                        // The nullable cast accepts null or a TrustEncryptedData, and any other
                        // type throws ClassCastException directly out of equals.
                        result.objArg = result.objResult as TrustEncryptedData?
                        result.execute(3)
                    }
                    -10 -> {
                        result.execute(105)
                        // This is the only normal exit from equals: opcode 105 leaves a flag, and
                        // any nonzero flag means equal.
                        return result.flag != 0
                    }
                    -9 -> {
                        pc = 93
                        continue
                    }
                    -8 -> {
                        pc = 95
                        continue
                    }
                    -7 -> {
                        result.execute(55)
                        if (result.flag == 0) {
                            pc = 11
                            continue
                        }
                    }
                    -6 -> {
                        result.argInt = 1
                        result.execute(1)
                        result.execute(2)
                        // This pushes 1 if the popped object is a TrustEncryptedData and 0
                        // otherwise, including when it is null, so a foreign or null operand can
                        // be rejected before any field cast runs.
                        result.argInt = if (result.objResult is TrustEncryptedData) 1 else 0
                        result.execute(9)
                    }
                    -5 -> {
                        pc = 54
                        continue
                    }
                    -4 -> {
                        pc = 88
                        continue
                    }
                    -3 -> {
                        pc = 90
                        continue
                    }
                    -2 -> {
                        result.execute(114)
                        if (result.flag == 0) {
                            pc = 4
                            continue
                        }
                    }
                    -1 -> {
                        pc = 49
                        continue
                    }
                    else -> {
                    }
                }
                // Branches that produce a value share this push path: argInt carries the value and
                // opcode 9 delivers it to the interpreter.
                if (push) {
                    result.argInt = pushValue
                    result.execute(9)
                }
                pc = next
            }
        }
        // Reflective calls wrap exceptions thrown by the invoked method in
        // InvocationTargetException, so the cause, when present, is that method's own exception.
        // Otherwise the captured Throwable itself is thrown.
        val cause = failure.cause
        if (cause != null) {
            throw cause
        }
        throw failure
    }

    /**
     * The hash is built by the same decode-and-interpret pipeline as equals, with only this
     * instance passed to onResult. The value returned is whatever flag opcode 105 leaves.
     */
    override fun hashCode(): Int {
        val result = onResult(this)
        val table = byteTable
        val sourceOut = arrayOfNulls<Any>(1)
        decodeBytes(2233, table[874].toInt(), 180, sourceOut)
        var pc = 0
        val source = sourceOut[0] as String
        val base = tableBase
        val argumentOut = arrayOfNulls<Any>(1)
        decodeBytes((base or 0x41).toShort().toInt(), (table[874] + 1).toByte().toInt(), 435, argumentOut)
        val argument = argumentOut[0] as String
        val paramClassCode: Short = 420
        var failure: Throwable
        body@ while (true) {
            // Split the encoded program into its parts.
            val parts = try {
                val invokeArgs = arrayOf<Any?>(argument)
                val classNameOut = arrayOfNulls<Any>(1)
                decodeBytes((base or 0x41).toShort().toInt(), table[52].toInt(), paramClassCode, classNameOut)
                val targetClass = Class.forName(classNameOut[0] as String)
                val nameByte = table[113]
                val methodNameOut = arrayOfNulls<Any>(1)
                decodeBytes(108, nameByte.toInt(), (nameByte.toInt() or 0x1ac).toShort(), methodNameOut)
                val methodName = methodNameOut[0] as String
                val paramTypes = arrayOfNulls<Class<*>>(1)
                val paramNameOut = arrayOfNulls<Any>(1)
                decodeBytes((base or 0x41).toShort().toInt(), table[52].toInt(), paramClassCode, paramNameOut)
                paramTypes[0] = Class.forName(paramNameOut[0] as String)
                targetClass.getMethod(methodName, *paramTypes).invoke(source, *invokeArgs) as Array<*>
            } catch (e: Throwable) {
                failure = e
                break@body
            }
            // Turn each part into an instruction code.
            val ops = IntArray(parts.size)
            for (index in parts.indices) {
                val part = parts[index]
                val value = try {
                    val invokeArgs = arrayOf<Any?>(part)
                    val currentBase = tableBase
                    val currentTable = byteTable
                    val convertClassCode: Short = 419
                    val convertClassOut = arrayOfNulls<Any>(1)
                    decodeBytes((currentBase shl 2).toShort().toInt(), currentTable[52].toInt(), convertClassCode, convertClassOut)
                    val convertClass = Class.forName(convertClassOut[0] as String)
                    val convertByte = currentTable[33]
                    val convertNameOut = arrayOfNulls<Any>(1)
                    decodeBytes(128, convertByte.toInt(), (convertByte.toInt() or 0x1ad).toShort(), convertNameOut)
                    val convertName = convertNameOut[0] as String
                    val paramTypes = arrayOfNulls<Class<*>>(1)
                    val paramNameOut = arrayOfNulls<Any>(1)
                    decodeBytes((currentBase or 0x41).toShort().toInt(), currentTable[52].toInt(), paramClassCode, paramNameOut)
                    paramTypes[0] = Class.forName(paramNameOut[0] as String)
                    val converted = convertClass.getMethod(convertName, *paramTypes).invoke(null, *invokeArgs)
                    val valueClassOut = arrayOfNulls<Any>(1)
                    decodeBytes((currentBase shl 2).toShort().toInt(), currentTable[52].toInt(), convertClassCode, valueClassOut)
                    val valueClass = Class.forName(valueClassOut[0] as String)
                    val valueByte = currentTable[55]
                    val valueNameOut = arrayOfNulls<Any>(1)
                    decodeBytes(134, valueByte.toInt(), 428, valueNameOut)
                    valueClass.getMethod(valueNameOut[0] as String).invoke(converted) as Int
                } catch (e: Throwable) {
                    failure = e
                    break@body
                }
                ops[index] = value
                pc = 0
            }
            // Run the instruction stream; branches that jump without a target fall back to 13.
            while (true) {
                var next = pc + 1
                val opcode = result.execute(ops[pc])
                // pc is set to 13 before branching, so any branch that uses continue without
                // setting pc resumes at op 13 rather than at pc + 1.
                pc = 13
                var fallback = 42
                when (opcode) {
                    -27 -> next = 72
                    -26 -> {
                        result.execute(19)
                        val flag = result.flag
                        // The condition reduces to flag == 71: a flag of 71 jumps to op 1, and any
                        // other flag jumps to op 42.
                        if (flag != 63 && flag == 71) {
                            fallback = 1
                        }
                        pc = fallback
                        continue
                    }
                    -25 -> next = 67
                    -24 -> {
                        result.execute(19)
                        val flag = result.flag
                        // A flag of 96 jumps to op 15, and every other flag restarts at op 13
                        // because of the earlier assignment.
                        if (flag != 42 && flag == 96) {
                            pc = 15
                        }
                        continue
                    }
                    -23 -> next = 26
                    -22 -> next = 66
                    -21 -> {
                        result.execute(55)
                        if (result.flag == 0) {
                            next = 65
                        }
                    }
                    -20 -> {
                        pc = 68
                        continue
                    }
                    -19 -> {
                        pc = 70
                        continue
                    }
                    -18 -> {
                        result.execute(104)
                        if (result.flag == 0) {
                            pc = 56
                            continue
                        }
                    }
                    -17 -> {
                        pc = 73
                        continue
                    }
                    -16 -> {
                        pc = 75
                        continue
                    }
                    -15 -> {
                        result.execute(55)
                        if (result.flag == 0) {
                            pc = 41
                            continue
                        }
                    }
                    -14 -> {
                        result.argInt = 1
                        result.execute(1)
                        result.execute(15)
                        // This stores the popped flag in the shared savedValue, the same field the
                        // equals interpreter writes in its -32 branch.
                        savedValue = result.flag
                    }
                    -13 -> {
                        // This pushes storedValue, which only the -27 branch of equals assigns, so
                        // its value depends on earlier equals calls on any instance.
                        val pushValue = storedValue
                        result.argInt = pushValue
                        result.execute(9)
                    }
                    -12 -> {
                        pc = 31
                        continue
                    }
                    -11 -> {
                        result.execute(105)
                        // The flag left by opcode 105 is returned unchanged as the hash code, with
                        // no further mixing.
                        return result.flag
                    }
                    -10 -> {
                        pc = 19
                        continue
                    }
                    -9 -> {
                        pc = 57
                        continue
                    }
                    -8 -> {
                        pc = 15
                        continue
                    }
                    -7 -> continue
                    -6 -> {
                        result.execute(104)
                        if (result.flag == 0) {
                            pc = 12
                            continue
                        }
                    }
                    -5 -> {
                        result.argInt = 1
                        result.execute(1)
                        result.execute(2)
                        result.objArg = (result.objResult as TrustEncryptedData).authTag
                        result.execute(3)
                    }
                    -4 -> {
                        result.argInt = 1
                        result.execute(1)
                        result.execute(2)
                        result.objArg = (result.objResult as TrustEncryptedData).iv
                        result.execute(3)
                    }
                    -3 -> {
                        result.argInt = 1
                        result.execute(1)
                        result.execute(2)
                        // The popped object's own hashCode is pushed. A null object makes the !!
                        // throw NullPointerException outside the try.
                        val pushValue = result.objResult!!.hashCode()
                        result.argInt = pushValue
                        result.execute(9)
                    }
                    -2 -> {
                        result.argInt = 1
                        result.execute(1)
                        result.execute(2)
                        result.objArg = (result.objResult as TrustEncryptedData).encryptedData
                        result.execute(3)
                    }
                    -1 -> {
                        pc = 21
                        continue
                    }
                    else -> {
                    }
                }
                pc = next
            }
        }
        val cause = failure.cause
        if (cause != null) {
            throw cause
        }
        throw failure
    }

    companion object {
        /**
         * The companion's fields are static state shared by every instance and every call, with no
         * locking in this class.
         */
        private var longSeed: Long = 0
        private var tableBase: Int = 0
        /**
         * Reading byteTable before it has been assigned throws
         * UninitializedPropertyAccessException, and both methods read it on their first lines.
         */
        private lateinit var byteTable: ByteArray
        private var intSeed: Int = 0
        private var charSeed: Char = '\u0000'
        private var auxState: Int = 0
        /**
         * storedValue and savedValue carry intermediate results between interpreter branches. They
         * survive across calls, so a later call can see values left by an earlier one.
         */
        private var storedValue: Int = 0
        private var savedValue: Int = 0

        @JvmStatic
        internal fun initConstants() {
            longSeed = -8588608202521337844L
            intSeed = -1149088144
            charSeed = '\ua00c'
        }
    }
}
