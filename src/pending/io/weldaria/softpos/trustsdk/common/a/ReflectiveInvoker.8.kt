/*
 * Handles a reported failure by running a stored opcode program against an InterpreterState built
 * from this invoker and the error. onFailure first gets a program text and an argument from
 * decodeArgs, turns the text into an IntArray through reflective calls, and then steps through
 * that array with a program counter. Each opcode goes to state.execute, and the value it returns
 * picks a branch here: a jump, a reflective or direct call on values read from the state, or a
 * value stored in state.pending for a later execute(1). Values shared between steps live in the
 * state's pending, current, operand and result, and in two companion fields that outlast a single
 * call. The loop ends only by the -29 return or by a throw, and any exception that escapes is
 * passed to rethrow.
 */
package io.weldaria.softpos.trustsdk.common.a

import org.json.JSONObject

// The failure handler of ReflectiveInvoker: it decodes an opcode program and runs it as a
// dispatch loop on an InterpreterState, which records the outcome for the thrown error.
// Members used here but declared in other parts of the class:
//   private fun decodeArgs(s: Short, s1: Short, s2: Short, os: Array<Any?>)
//   private fun rethrow(thrown: Throwable): RuntimeException
//   extraData, snapshot(), submit(JSONObject)
internal class ReflectiveInvoker(
    private val stringSupplier: () -> String,
    private val mapSupplier: () -> Map<String, String>,
) : ErrorReporter.onFailure {

    /**
     * Works in three phases: decode the program text and its argument, build the opcode array,
     * then interpret it from index 0.
     */
    override fun onFailure(e: Throwable) {
        // Any Throwable from decoding, reflection or interpretation, including those the loop's
        // own catch rethrows, reaches the outer catch and is replaced by the RuntimeException that
        // rethrow returns.
        try {
            val state = InterpreterState(this, e)
            // decodeArgs writes its result into slot 0 of a fresh one-element array, and the
            // String cast throws if the slot is left null or holds another type; every class and
            // method name below is obtained the same way.
            val programText = arrayOfNulls<Any>(1).also {
                // Reading codeTable before it is assigned throws
                // UninitializedPropertyAccessException, which ends the handler through the outer
                // catch.
                decodeArgs((baseKey or 0xf8a).toShort(), (baseKey or 0x140).toShort(), codeTable[5].toShort(), it)
            }[0] as String
            // commonKey is the first decodeArgs argument for the class lookups in the program
            // build and for one parameter class in each of the -12 and -3 branches.
            val commonKey: Short = 4897
            // The same table byte is passed as both the second and the third decodeArgs argument.
            val programArgumentKey = codeTable[36].toShort()
            val programArgument = arrayOfNulls<Any>(1).also {
                decodeArgs(commonKey, programArgumentKey, programArgumentKey, it)
            }[0] as String

            // The result has one opcode per element of the array the reflective call returns; an
            // empty array gives an empty program, so the first program[0] read throws and, with
            // next at 1, is rethrown.
            val program = try {
                val receiverClass = Class.forName(arrayOfNulls<Any>(1).also {
                    decodeArgs(commonKey, codeTable[982].toShort(), codeTable[3834].toShort(), it)
                }[0] as String)
                val partsMethodName = arrayOfNulls<Any>(1).also {
                    val seed = baseKey.toShort()
                    // The or with 0x43 is cut to a byte and sign-extended back to a short, so only
                    // the low eight bits survive: a seed of 0x100 gives 0x143, then 0x43 (67).
                    decodeArgs(4882, seed, (seed.toInt() or 0x43).toByte().toShort(), it)
                }[0] as String
                // argumentClass is decoded from exactly the same three arguments as receiverClass.
                val argumentClass = Class.forName(arrayOfNulls<Any>(1).also {
                    decodeArgs(commonKey, codeTable[982].toShort(), codeTable[3834].toShort(), it)
                }[0] as String)
                // getMethod finds a public method with one argumentClass parameter; it is called
                // on programText itself with programArgument, and its return value must be an
                // array or the cast throws.
                val parts = receiverClass.getMethod(partsMethodName, argumentClass)
                    .invoke(programText, programArgument) as Array<*>
                val opcodes = IntArray(parts.size)
                for (i in parts.indices) {
                    val part = parts[i]
                    // These names are decoded again on every pass. The converter is called as a
                    // static method, with a null receiver, on the current part, and the
                    // no-argument value method is then called on what it returns.
                    val converterClass = Class.forName(arrayOfNulls<Any>(1).also {
                        decodeArgs((baseKey or 0x130a).toShort(), (-codeTable[47]).toShort(), codeTable[3834].toShort(), it)
                    }[0] as String)
                    val converterMethodName = arrayOfNulls<Any>(1).also {
                        decodeArgs((baseKey or 0x12fa).toShort(), codeTable[20].toShort(), codeTable[4718].toShort(), it)
                    }[0] as String
                    val converterArgumentClass = Class.forName(arrayOfNulls<Any>(1).also {
                        decodeArgs(commonKey, codeTable[982].toShort(), codeTable[3834].toShort(), it)
                    }[0] as String)
                    val converted = converterClass.getMethod(converterMethodName, converterArgumentClass)
                        .invoke(null, part)
                    val valueClass = Class.forName(arrayOfNulls<Any>(1).also {
                        decodeArgs((baseKey or 0x130a).toShort(), (-codeTable[47]).toShort(), codeTable[3834].toShort(), it)
                    }[0] as String)
                    val valueMethodName = arrayOfNulls<Any>(1).also {
                        decodeArgs(4856, codeTable[25].toShort(), codeTable[2].toShort(), it)
                    }[0] as String
                    // The value method's result is unboxed as Int, so any other return type throws
                    // ClassCastException and ends the handler through the outer catch.
                    opcodes[i] = valueClass.getMethod(valueMethodName).invoke(converted) as Int
                }
                opcodes
            } catch (t: Throwable) {
                // Reflection wraps exceptions from the called code in InvocationTargetException;
                // throwing the cause, when there is one, lets the underlying exception through
                // instead of the wrapper. Every reflective call below unwraps in the same way.
                throw t.cause ?: t
            }

            // pc indexes program and changes only by a jump branch or by taking next; a pc past
            // the end makes program[pc] throw inside the try.
            var pc = 0
            while (true) {
                // next is pc + 1 unless -41 changes it, and the catch tests it to decide whether a
                // failure is handled.
                var next = pc + 1
                try {
                    // Jump branches set pc and continue, which skips both the execute(1) check and
                    // pc = next. The other branches yield true when they have put a value in
                    // state.pending that execute(1) must take next, or false otherwise; return
                    // values with no branch fall to else and just advance.
                    val pushes = when (state.execute(program[pc])) {
                        -44 -> {
                            pc = 91
                            continue
                        }
                        -43 -> {
                            state.execute(21)
                            // Any nonzero result of execute(21) jumps to 28, and zero jumps to 80.
                            pc = if (state.result != 0) 28 else 80
                            continue
                        }
                        -42 -> {
                            pc = 86
                            continue
                        }
                        -41 -> {
                            state.execute(21)
                            val result = state.result
                            // Here the fall-through target becomes 70, so a result other than 1
                            // continues at 70 rather than at pc + 1.
                            next = 70
                            // Only a result of exactly 1 jumps to 31; 0, 2 or a negative value all
                            // take the fall-through.
                            if (result != 0 && result == 1) {
                                pc = 31
                                continue
                            }
                            false
                        }
                        -40 -> {
                            state.execute(19)
                            // execute(19) must leave a Throwable in state.current or the cast
                            // itself throws; either exception goes to the catch below and is
                            // handled only when next is in its range.
                            throw state.current as Throwable
                        }
                        -39 -> {
                            pc = 92
                            continue
                        }
                        -38 -> {
                            pc = 94
                            continue
                        }
                        -37 -> {
                            state.execute(13)
                            // A zero result of execute(13) jumps to 78; any other result falls
                            // through to pc + 1.
                            if (state.result == 0) {
                                pc = 78
                                continue
                            }
                            false
                        }
                        -36 -> {
                            state.operand = 1
                            state.execute(3)
                            state.execute(12)
                            // execute(12)'s result is kept in a companion field, so it is shared
                            // by every invoker and survives between onFailure calls; -30 later
                            // feeds it back as the operand of execute(8).
                            primarySavedResult = state.result
                            false
                        }
                        -35 -> {
                            // This restores the value saved by -31, not by -36; -30 is the branch
                            // that restores -36's value.
                            state.operand = secondarySavedResult
                            state.execute(8)
                            false
                        }
                        -34 -> {
                            pc = 57
                            continue
                        }
                        -33 -> {
                            pc = 69
                            continue
                        }
                        -32 -> {
                            state.execute(18)
                            // A zero result of execute(18) jumps to 68; any other result falls
                            // through.
                            if (state.result == 0) {
                                pc = 68
                                continue
                            }
                            false
                        }
                        -31 -> {
                            state.operand = 1
                            state.execute(3)
                            state.execute(12)
                            secondarySavedResult = state.result
                            false
                        }
                        -30 -> {
                            state.operand = primarySavedResult
                            state.execute(8)
                            false
                        }
                        -29 -> return
                        -28 -> {
                            pc = 1
                            continue
                        }
                        -27 -> {
                            pc = 59
                            continue
                        }
                        -26 -> {
                            // Call branches set operand to the number of values wanted and call
                            // execute(3) once, then each execute(4) leaves the next value in
                            // state.current. Here the single value is the receiver of a
                            // no-argument method whose return value is dropped.
                            state.operand = 1
                            state.execute(3)
                            state.execute(4)
                            val receiver = state.current
                            try {
                                val targetClass = Class.forName(arrayOfNulls<Any>(1).also {
                                    decodeArgs(3632, codeTable[221].toShort(), codeTable[3834].toShort(), it)
                                }[0] as String)
                                val methodName = arrayOfNulls<Any>(1).also {
                                    decodeArgs(3619, baseKey.toShort(), (-codeTable[934]).toByte().toShort(), it)
                                }[0] as String
                                targetClass.getMethod(methodName).invoke(receiver)
                            } catch (t: Throwable) {
                                throw t.cause ?: t
                            }
                            false
                        }
                        -25 -> {
                            state.operand = 1
                            state.execute(3)
                            state.execute(4)
                            // The value must be a ReflectiveInvoker; its extraData is stored and
                            // execute(1) is called directly, which has the same effect as
                            // returning true.
                            state.pending = (state.current as ReflectiveInvoker).extraData
                            state.execute(1)
                            false
                        }
                        -24 -> {
                            // Two values are read in order: the first must be a ReflectiveInvoker
                            // and the second a JSONObject that is handed to its submit, and a
                            // wrong type at either position throws ClassCastException.
                            state.operand = 2
                            state.execute(3)
                            state.execute(4)
                            val invoker = state.current as ReflectiveInvoker
                            state.execute(4)
                            invoker.submit(state.current as JSONObject)
                            false
                        }
                        -23 -> {
                            // The literal branches -23, -22, -21, -13, -9, -7 and -5 only put a
                            // fixed string in pending and return true, so execute(1) takes it
                            // next.
                            state.pending = "error"
                            true
                        }
                        -22 -> {
                            state.pending = "level"
                            true
                        }
                        -21 -> {
                            state.pending = "threads"
                            true
                        }
                        -20 -> {
                            // Reads a receiver and then one argument, calls a one-parameter method
                            // on the receiver and keeps its return value. The target class is
                            // decoded from the same three decodeArgs arguments as the class that
                            // -8 instantiates.
                            state.operand = 2
                            state.execute(3)
                            state.execute(4)
                            val receiver = state.current
                            state.execute(4)
                            val argument = state.current
                            state.pending = try {
                                val targetClass = Class.forName(arrayOfNulls<Any>(1).also {
                                    // Adding 1 and converting to a byte wraps at the byte limit: a
                                    // table byte of 127 gives 128, which becomes -128.
                                    decodeArgs(3658, codeTable[0].toShort(), (codeTable[2527] + 1).toByte().toShort(), it)
                                }[0] as String)
                                val methodName = arrayOfNulls<Any>(1).also {
                                    decodeArgs((baseKey or 0x1023).toShort(), codeTable[7].toShort(), (-codeTable[2544]).toByte().toShort(), it)
                                }[0] as String
                                val parameterClass = Class.forName(arrayOfNulls<Any>(1).also {
                                    decodeArgs(4800, codeTable[982].toShort(), codeTable[3834].toShort(), it)
                                }[0] as String)
                                targetClass.getMethod(methodName, parameterClass).invoke(receiver, argument)
                            } catch (t: Throwable) {
                                throw t.cause ?: t
                            }
                            true
                        }
                        -19 -> {
                            pc = 31
                            continue
                        }
                        -18 -> {
                            state.operand = 1
                            state.execute(3)
                            state.execute(4)
                            // The !! throws NullPointerException when state.current is null, and
                            // like any failure here that goes to the catch below.
                            state.pending = state.current!!.toString()
                            true
                        }
                        -17 -> {
                            pc = 87
                            continue
                        }
                        -16 -> {
                            pc = 89
                            continue
                        }
                        -15 -> {
                            state.execute(58)
                            // A zero result of execute(58) jumps to 27; any other result falls
                            // through.
                            if (state.result == 0) {
                                pc = 27
                                continue
                            }
                            false
                        }
                        -14 -> {
                            state.operand = 1
                            state.execute(3)
                            state.execute(4)
                            val receiver = state.current
                            state.pending = try {
                                val targetClass = Class.forName(arrayOfNulls<Any>(1).also {
                                    decodeArgs(4000, codeTable[169].toShort(), codeTable[3834].toShort(), it)
                                }[0] as String)
                                val methodName = arrayOfNulls<Any>(1).also {
                                    decodeArgs(3641, codeTable[33].toShort(), codeTable[187].toShort(), it)
                                }[0] as String
                                targetClass.getMethod(methodName).invoke(receiver)
                            } catch (t: Throwable) {
                                throw t.cause ?: t
                            }
                            true
                        }
                        -13 -> {
                            state.pending = "value"
                            true
                        }
                        -12 -> {
                            // Three values are read: the receiver first, then the two arguments in
                            // order. The method name is decoded as in -20, but this lookup takes
                            // two parameter classes, whose decode keys come in the reverse order
                            // of those in -3.
                            state.operand = 3
                            state.execute(3)
                            state.execute(4)
                            val receiver = state.current
                            state.execute(4)
                            val first = state.current
                            state.execute(4)
                            val second = state.current
                            state.pending = try {
                                val targetClass = Class.forName(arrayOfNulls<Any>(1).also {
                                    decodeArgs(4153, codeTable[169].toShort(), (codeTable[2527] + 1).toByte().toShort(), it)
                                }[0] as String)
                                val methodName = arrayOfNulls<Any>(1).also {
                                    decodeArgs((baseKey or 0x1023).toShort(), codeTable[7].toShort(), (-codeTable[2544]).toByte().toShort(), it)
                                }[0] as String
                                val firstParameterClass = Class.forName(arrayOfNulls<Any>(1).also {
                                    decodeArgs(commonKey, codeTable[982].toShort(), codeTable[3834].toShort(), it)
                                }[0] as String)
                                val secondParameterClass = Class.forName(arrayOfNulls<Any>(1).also {
                                    decodeArgs(4800, codeTable[982].toShort(), codeTable[3834].toShort(), it)
                                }[0] as String)
                                targetClass.getMethod(methodName, firstParameterClass, secondParameterClass)
                                    .invoke(receiver, first, second)
                            } catch (t: Throwable) {
                                throw t.cause ?: t
                            }
                            true
                        }
                        -11 -> {
                            state.operand = 1
                            state.execute(3)
                            state.execute(4)
                            // The value must be a Class, and its name, not the Class object, is
                            // stored.
                            state.pending = (state.current as Class<*>).name
                            true
                        }
                        -10 -> {
                            state.operand = 1
                            state.execute(3)
                            state.execute(4)
                            // Stores the runtime class of the value; a null value throws at the
                            // !!.
                            state.pending = state.current!!.javaClass
                            true
                        }
                        -9 -> {
                            state.pending = "type"
                            true
                        }
                        -8 -> {
                            // Instantiates the class that -20 decodes through its no-argument
                            // constructor; a missing constructor throws NoSuchMethodException, and
                            // an exception from the constructor is unwrapped.
                            state.pending = try {
                                Class.forName(arrayOfNulls<Any>(1).also {
                                    decodeArgs(3658, codeTable[0].toShort(), (codeTable[2527] + 1).toByte().toShort(), it)
                                }[0] as String).getDeclaredConstructor().newInstance()
                            } catch (t: Throwable) {
                                throw t.cause ?: t
                            }
                            true
                        }
                        -7 -> {
                            state.pending = "values"
                            true
                        }
                        -6 -> {
                            // Does the same for the class that -12 decodes.
                            state.pending = try {
                                Class.forName(arrayOfNulls<Any>(1).also {
                                    decodeArgs(4153, codeTable[169].toShort(), (codeTable[2527] + 1).toByte().toShort(), it)
                                }[0] as String).getDeclaredConstructor().newInstance()
                            } catch (t: Throwable) {
                                throw t.cause ?: t
                            }
                            true
                        }
                        -5 -> {
                            state.pending = "exception"
                            true
                        }
                        -4 -> {
                            state.operand = 1
                            state.execute(3)
                            state.execute(4)
                            // The value must be a ReflectiveInvoker, and its snapshot() result
                            // becomes pending.
                            state.pending = (state.current as ReflectiveInvoker).snapshot()
                            true
                        }
                        -3 -> {
                            // Both values become arguments of a static method, since invoke gets a
                            // null receiver; its return value is dropped, so the branch yields
                            // false.
                            state.operand = 2
                            state.execute(3)
                            state.execute(4)
                            val first = state.current
                            state.execute(4)
                            val second = state.current
                            try {
                                val targetClass = Class.forName(arrayOfNulls<Any>(1).also {
                                    decodeArgs(4849, codeTable[4025].toShort(), codeTable[3825].toShort(), it)
                                }[0] as String)
                                val methodName = arrayOfNulls<Any>(1).also {
                                    // Negating a byte gives an Int and toByte wraps it: a table
                                    // byte of -128 becomes 128 and wraps back to -128.
                                    decodeArgs((baseKey or 0x12d0).toShort(), codeTable[943].toShort(), (-codeTable[934]).toByte().toShort(), it)
                                }[0] as String
                                val firstParameterClass = Class.forName(arrayOfNulls<Any>(1).also {
                                    decodeArgs(4800, codeTable[982].toShort(), codeTable[3834].toShort(), it)
                                }[0] as String)
                                val secondParameterClass = Class.forName(arrayOfNulls<Any>(1).also {
                                    decodeArgs(commonKey, codeTable[982].toShort(), codeTable[3834].toShort(), it)
                                }[0] as String)
                                targetClass.getMethod(methodName, firstParameterClass, secondParameterClass)
                                    .invoke(null, first, second)
                            } catch (t: Throwable) {
                                throw t.cause ?: t
                            }
                            false
                        }
                        -2 -> {
                            // Calls execute(1) itself and returns false, so execute(1) does not
                            // run twice.
                            state.pending = ""
                            state.execute(1)
                            false
                        }
                        -1 -> {
                            pc = 53
                            continue
                        }
                        else -> false
                    }
                    // Runs only after a branch returned true; it sits inside the try, so its
                    // failures are treated like those of the branch.
                    if (pushes) {
                        state.execute(1)
                    }
                } catch (t: Throwable) {
                    // Only failures of the instructions before 83..86 go to the program's handler at 79.
                    if (next < 83 || next > 86) {
                        // Outside that range the failure leaves the loop and reaches the outer
                        // catch.
                        throw t
                    }
                    // A handled failure is stored in pending and execute(24) runs before the jump.
                    // For example, an instruction at pc 84 has next 85, so its failure continues
                    // at 79; one at pc 86 has next 87 and is rethrown.
                    state.pending = t
                    state.execute(24)
                    pc = 79
                    continue
                }
                // Reached only when no jump was taken and nothing was thrown.
                pc = next
            }
        } catch (undeclared: Throwable) {
            // rethrow returns the exception to throw and gets the original throwable unchanged;
            // this throw is what ends the handler.
            throw rethrow(undeclared)
        }
    }

    /**
     * These fields belong to the class, not to an instance, so every ReflectiveInvoker and every
     * onFailure call reads the same values.
     */
    companion object {
        /**
         * baseKey enters decodeArgs keys either directly or through a bitwise or with a constant;
         * onFailure reads it but never writes it.
         */
        private var baseKey = 0
        /**
         * Indexes here reach 4718, so codeTable must be assigned and hold at least 4719 bytes
         * before onFailure runs.
         */
        private lateinit var codeTable: ByteArray
        /**
         * Written by -36 and read by -30.
         */
        private var primarySavedResult = 0
        /**
         * Written by -31 and read by -35.
         */
        private var secondarySavedResult = 0
    }
}
