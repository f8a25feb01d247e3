package io.weldaria.softpos.trustsdk.common.a

/**
 * Runs a small instruction loop whose working values live in a SettingLambda. The keys and cached
 * values it reads are companion fields, so they are shared by every instance.
 */
internal class ReflectiveInvoker(
    private val name: String,
    private val mapSupplier: () -> Map<String, String>
) : TrustComponent.onFailure {

    // Parses instruction codes through reflective calls and runs them on a SettingLambda.
    // A failing reflective call rethrows its cause when it has one.
    private fun resolveValue(): String? {
        try {
            // A new SettingLambda is made on each call, so its frame and result fields never carry
            // over between calls. The companion fields do carry over.
            val lambda = SettingLambda(this)
            val key = baseKey
            val table = codeTable
            val sourceHolder = arrayOfNulls<Any>(1)
            decode((key or 0xe8).toShort(), (key or 0xb9).toShort(), table[5].toShort(), sourceHolder)
            val source = sourceHolder[0] as String
            val typeKey: Short = 4897
            val argumentKey = table[36].toShort()
            val argumentHolder = arrayOfNulls<Any>(1)
            // toByte() keeps only the low 8 bits, sign-extended. For example, 0x1F3 becomes 0xF3,
            // which is -13.
            decode(typeKey, argumentKey, argumentKey.toByte().toShort(), argumentHolder)
            val argument = argumentHolder[0] as String
            val instructions = try {
                val classHolder = arrayOfNulls<Any>(1)
                decode(typeKey, table[982].toShort(), table[3834].toShort(), classHolder)
                val targetClass = Class.forName(classHolder[0] as String)
                val nameKey = key.toShort()
                val methodHolder = arrayOfNulls<Any>(1)
                decode(4882.toShort(), nameKey, (nameKey.toInt() or 0x43).toByte().toShort(), methodHolder)
                val methodName = methodHolder[0] as String
                val paramHolder = arrayOfNulls<Any>(1)
                decode(typeKey, table[982].toShort(), table[3834].toShort(), paramHolder)
                // The decoded source string is the receiver and the decoded argument is the only
                // parameter. A result that is not an array fails the cast inside this try and is
                // rethrown as is, because it has no cause.
                targetClass.getMethod(methodName, Class.forName(paramHolder[0] as String))
                    .invoke(source, argument) as Array<*>
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
            // Each instruction becomes one Int at the same index. A static call on the element
            // comes first, then a no-arg call on its result that must return Int.
            val constants = IntArray(instructions.size) { index ->
                try {
                    val elementKey = baseKey
                    val elementTable = codeTable
                    val classHolder = arrayOfNulls<Any>(1)
                    decode(
                        (elementKey or 0x130a).toShort(),
                        (-elementTable[47]).toShort(),
                        elementTable[3834].toShort(),
                        classHolder
                    )
                    val parserClass = Class.forName(classHolder[0] as String)
                    val methodHolder = arrayOfNulls<Any>(1)
                    decode(
                        (elementKey or 0x12fa).toShort(),
                        elementTable[20].toShort(),
                        elementTable[4718].toShort(),
                        methodHolder
                    )
                    val methodName = methodHolder[0] as String
                    val paramHolder = arrayOfNulls<Any>(1)
                    decode(typeKey, elementTable[982].toShort(), elementTable[3834].toShort(), paramHolder)
                    val mapper = parserClass.getMethod(methodName, Class.forName(paramHolder[0] as String))
                        .invoke(null, instructions[index])
                    val valueClassHolder = arrayOfNulls<Any>(1)
                    decode(
                        (elementKey or 0x130a).toShort(),
                        (-elementTable[47]).toShort(),
                        elementTable[3834].toShort(),
                        valueClassHolder
                    )
                    val valueClass = Class.forName(valueClassHolder[0] as String)
                    val valueMethodHolder = arrayOfNulls<Any>(1)
                    decode(4856.toShort(), elementTable[25].toShort(), elementTable[2].toShort(), valueMethodHolder)
                    val tracker = valueClass.getMethod(valueMethodHolder[0] as String)
                        .invoke(mapper) as Int
                    tracker
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            }

            // Execution always starts at the first constant.
            var instructionPointer = 0
            while (true) {
                // The pointer moves past the opcode before dispatch. A branch that assigns
                // instructionPointer replaces that step of one, and any other result falls through
                // to the next constant.
                val opcode = constants[instructionPointer++]

                // The value returned by execute selects the host-side action. Results not listed
                // here do nothing extra.
                when (lambda.execute(opcode)) {
                    -18 -> instructionPointer = 50
                    -17 -> {
                        lambda.execute(21)
                        // The pointer goes to 1 unless the condition is 51, which sends it to 33.
                        // A condition of 18 also stays at 1.
                        var nextInstruction = 1
                        if (lambda.condition != 18) {
                            if (lambda.condition == 51) nextInstruction = 33
                        }
                        instructionPointer = nextInstruction
                    }
                    -16 -> instructionPointer = 51
                    -15 -> instructionPointer = 53
                    -14 -> {
                        lambda.execute(18)
                        // Only a zero condition jumps. Any other value continues in sequence.
                        if (lambda.condition == 0) instructionPointer = 32
                    }
                    -13 -> {
                        // frameSize is set before execute(3) in each branch, matching the number
                        // of values read right after it. Here that is one, in -8 and -5 it is two.
                        lambda.frameSize = 1
                        lambda.execute(3)
                        lambda.execute(12)
                        // This is stored in a companion field, so later calls on any instance see
                        // it.
                        cachedStatus = lambda.condition
                    }
                    -12 -> {
                        // This reads a companion value that no branch here writes, so it depends
                        // on whatever state that field already holds.
                        lambda.frameSize = cachedResult
                        lambda.execute(8)
                    }
                    -11 -> {
                        lambda.execute(19)
                        // This is the only normal exit from the loop. Every other way out is a
                        // thrown exception, and the result may be null.
                        return lambda.resultObject as String?
                    }
                    -10 -> instructionPointer = 24
                    -9 -> instructionPointer = 22
                    -8 -> {
                        lambda.frameSize = 2
                        lambda.execute(3)
                        lambda.execute(4)
                        // Both operands are read before the call, in the order they go to the
                        // static method. The call's return value is dropped.
                        val firstArg = lambda.resultObject
                        lambda.execute(4)
                        val secondArg = lambda.resultObject

                        try {
                            val classHolder = arrayOfNulls<Any>(1)
                            decode(
                                4849.toShort(),
                                codeTable[4025].toShort(),
                                codeTable[3825].toShort(),
                                classHolder
                            )
                            val targetClass = Class.forName(classHolder[0] as String)
                            val methodHolder = arrayOfNulls<Any>(1)
                            decode(
                                4105.toShort(),
                                codeTable[173].toShort(),
                                (-codeTable[934]).toByte().toShort(),
                                methodHolder
                            )
                            val methodName = methodHolder[0] as String
                            val firstParamHolder = arrayOfNulls<Any>(1)
                            decode(
                                4800.toShort(),
                                codeTable[982].toShort(),
                                codeTable[3834].toShort(),
                                firstParamHolder
                            )
                            val firstParamType = Class.forName(firstParamHolder[0] as String)
                            val secondParamHolder = arrayOfNulls<Any>(1)
                            decode(typeKey, codeTable[982].toShort(), codeTable[3834].toShort(), secondParamHolder)
                            val secondParamType = Class.forName(secondParamHolder[0] as String)
                            targetClass.getMethod(methodName, firstParamType, secondParamType)
                                .invoke(null, firstArg, secondArg)
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                    }
                    -7 -> {
                        // An empty string is pushed through the same input and execute(1) path
                        // that -6 and -5 use for their results.
                        lambda.input = ""
                        lambda.execute(1)
                    }
                    -6 -> {
                        lambda.frameSize = 1
                        lambda.execute(3)
                        lambda.execute(4)
                        val sourceObject = lambda.resultObject

                        val result = try {
                            val classKey = (-codeTable[47]).toShort()
                            val classHolder = arrayOfNulls<Any>(1)
                            decode(classKey, classKey, codeTable[3834].toShort(), classHolder)
                            val targetClass = Class.forName(classHolder[0] as String)
                            val methodHolder = arrayOfNulls<Any>(1)
                            decode(
                                (baseKey or 0x378).toShort(),
                                codeTable[25].toShort(),
                                codeTable[2661].toShort(),
                                methodHolder
                            )
                            targetClass.getMethod(methodHolder[0] as String).invoke(sourceObject)
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                        lambda.input = result
                        lambda.execute(1)
                    }
                    -5 -> {
                        lambda.frameSize = 2
                        lambda.execute(3)
                        lambda.execute(129)
                        // Two longs are read in order and passed to a static (long, long) method.
                        // Its boxed result is pushed as input.
                        val firstLong = lambda.longResult
                        lambda.execute(129)
                        val secondLong = lambda.longResult

                        val result = try {
                            val classKey = (-codeTable[47]).toShort()
                            val classHolder = arrayOfNulls<Any>(1)
                            decode(classKey, classKey, codeTable[3834].toShort(), classHolder)
                            val targetClass = Class.forName(classHolder[0] as String)
                            val methodHolder = arrayOfNulls<Any>(1)
                            decode(
                                codeTable[36].toShort(),
                                codeTable[168].toShort(),
                                (codeTable[2527] + 1).toByte().toShort(),
                                methodHolder
                            )
                            targetClass.getMethod(
                                methodHolder[0] as String,
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType
                            )
                                .invoke(null, firstLong, secondLong)
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                        lambda.input = result
                        lambda.execute(1)
                    }
                    -4 -> {
                        // Each of the -4, -3 and -2 branches sets longValue before execute(122).
                        // Here it is a fixed value, while -2 takes it from a reflective call.
                        lambda.longValue = 1000000L
                        lambda.execute(122)
                    }
                    -3 -> {
                        lambda.longValue = 1000L
                        lambda.execute(122)
                    }
                    -2 -> {
                        try {
                            val classHolder = arrayOfNulls<Any>(1)
                            decode(
                                codeTable[133].toShort(),
                                codeTable[982].toShort(),
                                codeTable[3834].toShort(),
                                classHolder
                            )
                            val targetClass = Class.forName(classHolder[0] as String)
                            val methodHolder = arrayOfNulls<Any>(1)
                            decode(
                                codeTable[3986].toShort(),
                                (-codeTable[47]).toShort(),
                                (-codeTable[934]).toByte().toShort(),
                                methodHolder
                            )
                            // A null return fails the cast to Long, and that failure is rethrown
                            // by the catch below.
                            lambda.longValue = (targetClass.getMethod(methodHolder[0] as String)
                                .invoke(null) as Long)
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }

                        lambda.execute(122)
                    }
                    -1 -> instructionPointer = 18
                }
            }
        } catch (undeclared: Throwable) {
            // Using throw with the return value lets the compiler treat this path as ending.
            // Anything thrown above, checked or not, leaves through here.
            throw rethrowUnchecked(undeclared)
        }
    }

    companion object {
        private var baseKey = 0
        /**
         * lateinit means reading this before it is assigned throws
         * UninitializedPropertyAccessException on the first decode.
         */
        private lateinit var codeTable: ByteArray
        private var cachedResult = 0
        private var cachedStatus = 0
    }
}
