/*
 * Handles a failure callback by assembling a list of integer codes at run time and running it
 * through a small interpreter driven by InvokeState. handleFailure first obtains strings from
 * decodeString, keyed by the companion's seed and codeTable. It then calls a reflectively located
 * method to get an array of values and converts each value into an Int through two further
 * reflective calls. The loop feeds each code to InvokeState.execute, whose return value picks a
 * jump, a reflective static call, a return or a throw. codeTable must be assigned before any call,
 * and firstSlot and secondSlot carry values from one run into the next.
 */
package io.weldaria.softpos.trustsdk.common.a

internal class ReflectiveInvoker(
    private val label: String, private val mapSupplier: () -> Map<String, String>
) : OpcodeExecutor.onFailure {

    /**
     * Each call builds its own InvokeState around the given map. The method ends only by returning
     * on action -6 or by throwing.
     */
    override fun handleFailure(map: Map<String, String>) {
        val stateMachine = InvokeState(this, map)
        val seedValue = seed
        val table = codeTable
        // decodeString writes into a one-element array that the caller supplies; slot 0 is read
        // back and cast to String.
        val receiverOut = arrayOfNulls<Any>(1)
        // The first two keys are seed combined by OR with a constant. With seed 0 they are 0x139b
        // (5019) and 0x7a (122).
        decodeString(
            (seedValue or 0x139b).toShort(),
            (seedValue or 0x7a).toShort(),
            table[5].toShort(),
            receiverOut
        )
        val receiver = receiverOut[0] as String
        val classKey: Short = 4897
        val classSeed = table[36].toShort()
        val argumentOut = arrayOfNulls<Any>(1)
        // classSeed comes from a byte, so toByte().toShort() returns it unchanged and the second
        // and third arguments are equal.
        decodeString(classKey, classSeed, classSeed.toByte().toShort(), argumentOut)
        val argument = argumentOut[0] as String

        // Reflectively obtain the array of values that drive the interpreter below
        val values = try {
            val ownerOut = arrayOfNulls<Any>(1)
            decodeString(classKey, table[982].toShort(), table[3834].toShort(), ownerOut)
            val ownerClass = Class.forName(ownerOut[0] as String)
            val seedShort = seedValue.toShort()
            val nameOut = arrayOfNulls<Any>(1)
            // The third argument keeps only the low byte of seed OR 0x43. With seed 0 it is 0x43
            // (67).
            decodeString(4882, seedShort, (seedShort.toInt() or 0x43).toByte().toShort(), nameOut)
            val methodName = nameOut[0] as String
            val parameterOut = arrayOfNulls<Any>(1)
            // This call uses the same three arguments as the owner-class lookup above.
            decodeString(classKey, table[982].toShort(), table[3834].toShort(), parameterOut)
            val parameterType = Class.forName(parameterOut[0] as String)
            // The method is invoked on the receiver string with one argument, and its result must
            // be an array or the cast throws.
            ownerClass.getMethod(methodName, parameterType).invoke(receiver, argument) as Array<*>
        } catch (e: Throwable) {
            // This unwraps the cause, such as the target exception of a reflective invocation, so
            // callers see the underlying error. A throwable with no cause is rethrown unchanged.
            throw e.cause ?: e
        }

        // Each value is turned into an opcode through two reflective calls
        val codes = IntArray(values.size)
        for (i in values.indices) {
            val value = values[i]
            codes[i] = try {
                // seed and codeTable are read again for each value rather than taken from the
                // values captured at the start.
                val seedNow = seed
                val tableNow = codeTable
                val converterOut = arrayOfNulls<Any>(1)
                decodeString(
                    (seedNow or 0x130a).toShort(),
                    (-tableNow[47]).toShort(),
                    tableNow[3834].toShort(),
                    converterOut
                )
                val converterClass = Class.forName(converterOut[0] as String)
                val converterNameOut = arrayOfNulls<Any>(1)
                decodeString(
                    (seedNow or 0x12fa).toShort(),
                    tableNow[20].toShort(),
                    tableNow[4718].toShort(),
                    converterNameOut
                )
                val converterName = converterNameOut[0] as String
                val parameterOut = arrayOfNulls<Any>(1)
                decodeString(classKey, tableNow[982].toShort(), tableNow[3834].toShort(), parameterOut)
                val parameterType = Class.forName(parameterOut[0] as String)
                // The converter is static, so the receiver is null and the raw value is its only
                // argument.
                val converted = converterClass.getMethod(converterName, parameterType).invoke(null, value)
                val valueClassOut = arrayOfNulls<Any>(1)
                decodeString(
                    (seedNow or 0x130a).toShort(),
                    (-tableNow[47]).toShort(),
                    tableNow[3834].toShort(),
                    valueClassOut
                )
                val valueClass = Class.forName(valueClassOut[0] as String)
                val getterOut = arrayOfNulls<Any>(1)
                decodeString(4856, tableNow[25].toShort(), tableNow[2].toShort(), getterOut)
                // A no-argument method on the converted object yields the code, and the cast
                // unboxes it to Int.
                valueClass.getMethod(getterOut[0] as String).invoke(converted) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Interpreter loop: the state machine maps each code to an action, jumps set pc directly
        var pc = 0
        while (true) {
            var next = pc + 1
            try {
                // Any return value outside -19..-1 does nothing and simply advances.
                when (stateMachine.execute(codes[pc])) {
                    -19 -> {
                        pc = 36
                        continue
                    }

                    -18 -> {
                        stateMachine.execute(21)
                        val result = stateMachine.intResult
                        // next is forced to 30 here, so an intResult of 1 goes to 1 and any other
                        // value goes to 30.
                        next = 30
                        if (result != 0 && result == 1) {
                            pc = 1
                            continue
                        }
                    }

                    -17 -> {
                        stateMachine.execute(19)
                        // Whether this throw is recovered depends only on next. A throw at pc 34
                        // is handed back because next is 35, while a throw at pc 10 escapes
                        // because next is 11.
                        throw stateMachine.objectResult as Throwable
                    }

                    -16 -> {
                        pc = 37
                        continue
                    }

                    -15 -> {
                        pc = 39
                        continue
                    }

                    -14 -> {
                        stateMachine.execute(18)
                        // An intResult of 0 jumps to 28, and any other value falls through.
                        if (stateMachine.intResult == 0) {
                            pc = 28
                            continue
                        }
                    }

                    -13 -> {
                        stateMachine.operand = 1
                        stateMachine.execute(3)
                        stateMachine.execute(12)
                        // The result is kept in secondSlot. Action -7 later feeds it back as
                        // operand before executing 8.
                        secondSlot = stateMachine.intResult
                    }

                    -12 -> {
                        stateMachine.operand = firstSlot
                        stateMachine.execute(8)
                    }

                    -11 -> {
                        pc = 8
                        continue
                    }

                    -10 -> {
                        pc = 19
                        continue
                    }

                    -9 -> {
                        stateMachine.execute(13)
                        if (stateMachine.intResult == 0) {
                            pc = 18
                            continue
                        }
                    }

                    -8 -> {
                        stateMachine.operand = 1
                        stateMachine.execute(3)
                        stateMachine.execute(12)
                        // This mirrors action -13, but the result goes to firstSlot, which action
                        // -12 reads back.
                        firstSlot = stateMachine.intResult
                    }

                    -7 -> {
                        stateMachine.operand = secondSlot
                        stateMachine.execute(8)
                    }

                    -6 -> return

                    -5 -> {
                        pc = 20
                        continue
                    }

                    -4 -> {
                        pc = 10
                        continue
                    }

                    -3 -> {
                        // Operand 2 comes before execute(3), after which two execute(4) calls
                        // yield the two objects passed to the static call. The call's return value
                        // is discarded.
                        stateMachine.operand = 2
                        stateMachine.execute(3)
                        stateMachine.execute(4)
                        val first = stateMachine.objectResult
                        stateMachine.execute(4)
                        val second = stateMachine.objectResult
                        try {
                            val tableNow = codeTable
                            val targetOut = arrayOfNulls<Any>(1)
                            decodeString(4849, tableNow[4025].toShort(), tableNow[3825].toShort(), targetOut)
                            val targetClass = Class.forName(targetOut[0] as String)
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeString(
                                (seed or 0x12d0).toShort(),
                                tableNow[943].toShort(),
                                (-tableNow[934]).toByte().toShort(),
                                nameOut
                            )
                            val methodName = nameOut[0] as String
                            val firstTypeOut = arrayOfNulls<Any>(1)
                            decodeString(4800, tableNow[982].toShort(), tableNow[3834].toShort(), firstTypeOut)
                            val firstType = Class.forName(firstTypeOut[0] as String)
                            val secondTypeOut = arrayOfNulls<Any>(1)
                            decodeString(classKey, tableNow[982].toShort(), tableNow[3834].toShort(), secondTypeOut)
                            val secondType = Class.forName(secondTypeOut[0] as String)
                            targetClass.getMethod(methodName, firstType, secondType).invoke(null, first, second)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }

                    -2 -> {
                        stateMachine.objectArg = ""
                        stateMachine.execute(1)
                    }

                    -1 -> {
                        pc = 5
                        continue
                    }

                    else -> {}
                }
                pc = next
            } catch (e: Throwable) {
                // Only failures raised inside the guarded range are handed back to the state machine
                if (next < 33 || next > 36) {
                    throw e
                }
                // The exception goes into objectArg, then code 24 runs, and interpretation resumes
                // at 29.
                stateMachine.objectArg = e
                stateMachine.execute(24)
                pc = 29
            }
        }
    }

    companion object {
        /**
         * Each decodeString key is built from this value combined by OR with a constant. It starts
         * at 0.
         */
        private var seed = 0
        /**
         * This must be assigned before handleFailure runs, because reading a lateinit property
         * first throws UninitializedPropertyAccessException.
         */
        private lateinit var codeTable: ByteArray

        // Integer results kept between runs of the interpreter
        private var firstSlot = 0
        /**
         * As companion fields, both slots are shared by every ReflectiveInvoker instance, not only
         * across runs of one.
         */
        private var secondSlot = 0
    }
}
