/*
 * Runs a small table-driven script. executeScript reads key bytes from the companion's static
 * buffer and passes them to decryptBytes to get class names, method names and strings. It then
 * uses reflection to turn a decoded string into an array, and each element of that array into an
 * integer opcode. The opcodes go one at a time to an InternalReadercardListener1, and its negative
 * return codes select jumps, branches, updates to the shared intRegister and index, or further
 * reflective calls whose results go back to the listener. buffer must be assigned before
 * executeScript runs. The run ends only with a returned string or a thrown exception.
 */
package io.weldaria.softpos.kernelsdk.utils

class DeviceInfoHelpers {

    companion object {
        /**
         * Registers live in the companion, so every instance and every call shares them; -12 and
         * -17 write intRegister and index, and -16 and -11 later hand them to the listener as
         * argCount.
         */
        private var intRegister: Int = 0
        private var index: Int = 0
        private var objectRegister: Long = 0
        /**
         * Read at fixed indexes throughout executeScript and dereferenced with !!, so it must be
         * assigned first; the first dereference sits outside any try, so a null here throws
         * NullPointerException directly rather than through error.
         */
        private var buffer: ByteArray? = null
        /**
         * OR-ed into the decryptBytes ids used by codes -6 and -2, so any bit it sets changes the
         * id passed; for example 1 turns 0x1686 (5766) into 0x1687 (5767).
         */
        private var bufferOffset: Int = 0
        private var outputBuffer: CharArray? = null

        // Resets the character table and the seed value.
        @JvmStatic
        internal fun initKeys() {
            outputBuffer = charArrayOf()
            objectRegister = 2338613458773932027L
        }
    }

    // Builds the opcode table through reflection and runs it on the listener until it yields a result.
    private fun executeScript(): String? {
        // The listener both interprets each opcode and carries operands and results: argCount,
        // objectOperand and longOperand are set before an execute call, and intResult, longResult
        // and objectResult are read after it.
        val executor = InternalReadercardListener1(this)
        val table = buffer!!
        val targetKey = table[113]
        // Each decryptBytes call fills slot 0 of a one-element array, which the code then casts to
        // String.
        val targetOut = arrayOfNulls<Any>(1)
        // The Byte widens to Int with sign extension before the OR, so a key of 3 gives 0x117
        // (279), while a key of -1 stays -1 through the OR and toShort.
        decryptBytes(10283.toShort(), targetKey, (targetKey.toInt() or 0x114).toShort(), targetOut)
        var position = 0
        val target = targetOut[0] as String
        val typeNameId: Short = 5799
        val argumentKey = table[186]
        val argumentOut = arrayOfNulls<Any>(1)
        decryptBytes(typeNameId, argumentKey, argumentKey.toShort(), argumentOut)
        val argument = argumentOut[0] as String
        // Assigned only in the catch blocks below, and each leaves the block right after assigning
        // it; every other exit is a return or an uncaught throw, so error is always set when read
        // after the block.
        lateinit var error: Throwable
        run block@{
            val elements = try {
                val args = arrayOf<Any?>(argument)
                val classOut = arrayOfNulls<Any>(1)
                decryptBytes(typeNameId, table[5862], table[53].toShort(), classOut)
                val cls = Class.forName(classOut[0] as String)
                val nameOut = arrayOfNulls<Any>(1)
                decryptBytes(5814.toShort(), table[8682], table[5].toShort(), nameOut)
                val methodName = nameOut[0] as String
                val types = arrayOfNulls<Class<*>>(1)
                val typeOut = arrayOfNulls<Any>(1)
                // These inputs are identical to the class lookup above, so the resolved method
                // takes a parameter of its own declaring class.
                decryptBytes(typeNameId, table[5862], table[53].toShort(), typeOut)
                types[0] = Class.forName(typeOut[0] as String)
                // The method is called on the decoded target string with the decoded argument; a
                // non-array result fails the cast and is captured as error like any reflection
                // failure.
                cls.getMethod(methodName, *types).invoke(target, *args) as Array<*>
            } catch (e: Throwable) {
                error = e
                return@block
            }
            // Each element yields one opcode at the same position; an empty array leaves opcodes
            // empty, and the first opcodes[position] read then throws
            // ArrayIndexOutOfBoundsException, which is not captured.
            val opcodes = IntArray(elements.size)
            var element = 0
            while (element < elements.size) {
                val item = elements[element]
                // Conversion takes two steps: a static method maps the element to an object, then
                // a no-argument getter on that object must yield an Int, or the cast failure ends
                // the run through error.
                val opcode = try {
                    val args = arrayOf<Any?>(item)
                    val wrapperId: Short = 5818
                    val current = buffer!!
                    val classOut = arrayOfNulls<Any>(1)
                    decryptBytes(wrapperId, current[5862], current[27].toShort(), classOut)
                    val cls = Class.forName(classOut[0] as String)
                    val nameOut = arrayOfNulls<Any>(1)
                    decryptBytes(5834.toShort(), current[6621], current[74].toShort(), nameOut)
                    val methodName = nameOut[0] as String
                    val types = arrayOfNulls<Class<*>>(1)
                    val typeOut = arrayOfNulls<Any>(1)
                    decryptBytes(typeNameId, current[5862], current[53].toShort(), typeOut)
                    types[0] = Class.forName(typeOut[0] as String)
                    val converted = cls.getMethod(methodName, *types).invoke(null, *args)
                    val ownerOut = arrayOfNulls<Any>(1)
                    decryptBytes(wrapperId, current[5862], current[27].toShort(), ownerOut)
                    val ownerClass = Class.forName(ownerOut[0] as String)
                    val getterOut = arrayOfNulls<Any>(1)
                    // Negating a Byte gives an Int that toByte wraps, so 5 becomes -5 and -128
                    // comes back as -128.
                    decryptBytes(5840.toShort(), (-current[5857]).toByte(), current[6].toShort(), getterOut)
                    ownerClass.getMethod(getterOut[0] as String).invoke(converted) as Int
                } catch (e: Throwable) {
                    error = e
                    return@block
                }
                opcodes[element] = opcode
                // The position reset that follows keeps dispatch starting at the first opcode.
                element++
                position = 0
            }
            dispatch@ while (true) {
                // next is fixed before dispatch, so a code that does not jump, and any return
                // value outside -20 to -1, moves on to the following opcode.
                val next = position + 1
                when (executor.execute(opcodes[position])) {
                    -20 -> {
                        // Jumps set position and skip the step to next; a target at or beyond
                        // opcodes.size throws on the next read.
                        position = 55
                        continue@dispatch
                    }
                    -19 -> {
                        position = 77
                        continue@dispatch
                    }
                    -18 -> {
                        // A branch: after opcode 223, a zero intResult jumps to 76 and any other
                        // value falls through to next; -13 follows the same pattern with opcode 69
                        // and target 66.
                        executor.execute(223)
                        if (executor.intResult == 0) {
                            position = 76
                            continue@dispatch
                        }
                    }
                    -17 -> {
                        // argCount 1 goes in before opcode 3, then opcode 7 yields the int saved
                        // in index for use by code -11.
                        executor.argCount = 1
                        executor.execute(3)
                        executor.execute(7)
                        index = executor.intResult
                    }
                    -16 -> {
                        // The count comes from whatever -12 last stored, which may be left from an
                        // earlier call or be the initial 0.
                        executor.argCount = intRegister
                        executor.execute(8)
                    }
                    -15 -> {
                        position = 1
                        continue@dispatch
                    }
                    -14 -> {
                        position = 67
                        continue@dispatch
                    }
                    -13 -> {
                        executor.execute(69)
                        if (executor.intResult == 0) {
                            position = 66
                            continue@dispatch
                        }
                    }
                    -12 -> {
                        executor.argCount = 1
                        executor.execute(3)
                        executor.execute(7)
                        intRegister = executor.intResult
                    }
                    -11 -> {
                        executor.argCount = index
                        executor.execute(8)
                    }
                    -10 -> {
                        executor.execute(118)
                        // The only normal exit is here; a non-null objectResult that is not a
                        // String throws ClassCastException at this cast.
                        return executor.objectResult as String?
                    }
                    -9 -> {
                        position = 57
                        continue@dispatch
                    }
                    -8 -> {
                        position = 68
                        continue@dispatch
                    }
                    -7 -> {
                        // Six values are read in sequence and placed in args in that order, so
                        // reordering the reads changes which parameter gets which value; an
                        // intResult of 65 becomes the char 'A', and any non-zero int becomes true.
                        executor.argCount = 6
                        executor.execute(3)
                        executor.execute(4)
                        val source = executor.objectResult
                        executor.execute(7)
                        val firstChar = executor.intResult.toChar()
                        executor.execute(7)
                        val secondChar = executor.intResult.toChar()
                        executor.execute(7)
                        val flag = executor.intResult != 0
                        executor.execute(7)
                        val number = executor.intResult
                        executor.execute(4)
                        val extra = executor.objectResult
                        val result = try {
                            val args = arrayOfNulls<Any>(6)
                            args[5] = extra
                            args[4] = number
                            args[3] = flag
                            args[2] = secondChar
                            args[1] = firstChar
                            args[0] = source
                            val current = buffer!!
                            val classOut = arrayOfNulls<Any>(1)
                            decryptBytes(8041.toShort(), current[5858], current[5893].toShort(), classOut)
                            val cls = Class.forName(classOut[0] as String)
                            val nameOut = arrayOfNulls<Any>(1)
                            decryptBytes(10604.toShort(), (-current[5989]).toByte(), current[50].toShort(), nameOut)
                            val methodName = nameOut[0] as String
                            val types = arrayOfNulls<Class<*>>(6)
                            val firstTypeOut = arrayOfNulls<Any>(1)
                            decryptBytes(typeNameId, current[5862], current[53].toShort(), firstTypeOut)
                            types[0] = Class.forName(firstTypeOut[0] as String)
                            // These fixed primitive types match the boxed char, char, boolean and
                            // int in args, and the first type reuses the class decoded for the
                            // initial method.
                            types[1] = Char::class.javaPrimitiveType
                            types[2] = Char::class.javaPrimitiveType
                            types[3] = Boolean::class.javaPrimitiveType
                            types[4] = Int::class.javaPrimitiveType
                            val lastTypeOut = arrayOfNulls<Any>(1)
                            decryptBytes(5896.toShort(), current[5862], current[53].toShort(), lastTypeOut)
                            types[5] = Class.forName(lastTypeOut[0] as String)
                            cls.getMethod(methodName, *types).invoke(null, *args)
                        } catch (e: Throwable) {
                            error = e
                            return@block
                        }
                        // The static call's return value, possibly null, goes back to the listener
                        // through objectOperand and opcode 2.
                        executor.objectOperand = result
                        executor.execute(2)
                    }
                    -6 -> {
                        // Two objects go to a static method whose result is discarded; unlike -7
                        // and -4, nothing is handed back to the listener.
                        executor.argCount = 2
                        executor.execute(3)
                        executor.execute(4)
                        val first = executor.objectResult
                        executor.execute(4)
                        val second = executor.objectResult
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = second
                            args[0] = first
                            val classId = (bufferOffset or 0x1686).toShort()
                            val current = buffer!!
                            val classOut = arrayOfNulls<Any>(1)
                            decryptBytes(classId, current[5858], current[6027].toShort(), classOut)
                            val cls = Class.forName(classOut[0] as String)
                            val nameOut = arrayOfNulls<Any>(1)
                            decryptBytes(6931.toShort(), current[6299], current[5844].toShort(), nameOut)
                            val methodName = nameOut[0] as String
                            val types = arrayOfNulls<Class<*>>(2)
                            val firstTypeOut = arrayOfNulls<Any>(1)
                            decryptBytes(5896.toShort(), current[5862], current[53].toShort(), firstTypeOut)
                            types[0] = Class.forName(firstTypeOut[0] as String)
                            val secondTypeOut = arrayOfNulls<Any>(1)
                            decryptBytes(typeNameId, current[5862], current[53].toShort(), secondTypeOut)
                            types[1] = Class.forName(secondTypeOut[0] as String)
                            cls.getMethod(methodName, *types).invoke(null, *args)
                        } catch (e: Throwable) {
                            error = e
                            return@block
                        }
                    }
                    -5 -> {
                        // The listener gets an empty string through the same objectOperand path
                        // that -7 and -4 use.
                        executor.objectOperand = ""
                        executor.execute(2)
                    }
                    -4 -> {
                        executor.argCount = 1
                        executor.execute(3)
                        executor.execute(17)
                        val value = executor.longResult
                        val result = try {
                            // The long is boxed in args, and reflection unboxes it to match the
                            // primitive long parameter.
                            val args = arrayOf<Any?>(value)
                            val current = buffer!!
                            val classOut = arrayOfNulls<Any>(1)
                            decryptBytes(10560.toShort(), current[7471], current[6314].toShort(), classOut)
                            val cls = Class.forName(classOut[0] as String)
                            val nameOut = arrayOfNulls<Any>(1)
                            decryptBytes(10588.toShort(), current[8579], current[27].toShort(), nameOut)
                            cls.getMethod(nameOut[0] as String, Long::class.javaPrimitiveType).invoke(null, *args)
                        } catch (e: Throwable) {
                            error = e
                            return@block
                        }
                        executor.objectOperand = result
                        executor.execute(2)
                    }
                    -3 -> {
                        // Opcode 22 receives the constant 1000; code -2 feeds the same opcode a
                        // value from a static call.
                        executor.longOperand = 1000L
                        executor.execute(22)
                    }
                    -2 -> {
                        val classId: Short = 6470
                        val value = try {
                            val current = buffer!!
                            val classOut = arrayOfNulls<Any>(1)
                            decryptBytes(classId, current[7471], current[5988].toShort(), classOut)
                            val cls = Class.forName(classOut[0] as String)
                            val nameId = (bufferOffset or 0x190a).toShort()
                            val nameOut = arrayOfNulls<Any>(1)
                            decryptBytes(nameId, current[7858], current[50].toShort(), nameOut)
                            // The no-argument static method must return a Long; anything else
                            // fails the cast and is captured as error.
                            cls.getMethod(nameOut[0] as String).invoke(null) as Long
                        } catch (e: Throwable) {
                            error = e
                            return@block
                        }
                        executor.longOperand = value
                        executor.execute(22)
                    }
                    -1 -> {
                        position = 52
                        continue@dispatch
                    }
                }
                position = next
            }
        }
        // When error has a cause, that cause is thrown instead; for an InvocationTargetException
        // from Method.invoke, this surfaces the exception the invoked method threw.
        val cause = error.cause
        if (cause != null) {
            throw cause
        }
        throw error
    }
}
