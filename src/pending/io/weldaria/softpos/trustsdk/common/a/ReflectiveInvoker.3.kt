package io.weldaria.softpos.trustsdk.common.a

/**
 * This interpreter builds an int program from reflective calls on decoded names and runs it on an
 * ExecutionContext. It returns the Triple produced by the program, or null.
 */
internal class ReflectiveInvoker(
    private val source: String,
    private val stringSupplier: () -> String,
    private val mapSupplier: () -> Map<String, String>
) : TrustComponents.onFailure {

    // Builds the opcode program from the decoded source, then runs it on an ExecutionContext.
    @Suppress("UNCHECKED_CAST")
    private fun resolveTriple(key: String): Triple<String, String, String>? {
        // decodeString writes into a one-slot array, so the result stays null if nothing is
        // written.
        fun decoded(first: Short, second: Short, third: Short): String? {
            val result = arrayOfNulls<Any>(1)
            decodeString(first, second, third, result)
            return result[0] as String?
        }

        // The context receives this instance and the key, and it holds all state the instructions
        // share.
        val ctx = ExecutionContext(this, key)
        val target = decoded(635, 313, codeTable[5].toShort())
        val typeKey: Short = 4897
        val second = codeTable[36].toShort()
        // toByte keeps only the low 8 bits and toShort sign-extends them, so 0x80 becomes -128.
        val argument = decoded(typeKey, second, second.toByte().toShort())

        val elements = try {
            val owner = Class.forName(decoded(typeKey, codeTable[982].toShort(), codeTable[3834].toShort()))
            val seedValue = seed.toShort()
            // OR with 0x43 always sets bits 0, 1 and 6. If bit 7 is also set, the byte is
            // negative: for 0x80 the result is 0xC3, which becomes -61.
            val methodName = decoded(4882, seedValue, (seedValue.toInt() or 0x43).toByte().toShort())
            val parameterType = Class.forName(decoded(typeKey, codeTable[982].toShort(), codeTable[3834].toShort()))
            // The invoked method's result must be an array, or this cast throws. Its length fixes
            // the program length.
            owner.getMethod(methodName, parameterType).invoke(target, argument) as Array<*>
        } catch (thrown: Throwable) {
            // Reflection wraps a failure of the invoked method in an exception whose cause is the
            // real error, so the cause is rethrown. A throwable with no cause, such as a failed
            // class lookup, is rethrown as is.
            throw thrown.cause ?: thrown
        }

        // Each element is converted reflectively and unboxed into one opcode.
        val program = IntArray(elements.size)
        for (i in elements.indices) {
            val element = elements[i]
            val opcode = try {
                val converterClass = Class.forName(
                    decoded((seed or 0x130a).toShort(), (-codeTable[47]).toShort(), codeTable[3834].toShort())
                )
                val converterName = decoded((seed or 0x12fa).toShort(), codeTable[20].toShort(), codeTable[4718].toShort())
                val converterParameter = Class.forName(decoded(typeKey, codeTable[982].toShort(), codeTable[3834].toShort()))
                // The converter is static (null receiver). Its result is then unboxed through a
                // no-argument method to the Int stored as the opcode.
                val converted = converterClass.getMethod(converterName, converterParameter).invoke(null, element)
                val valueClass = Class.forName(
                    decoded((seed or 0x130a).toShort(), (-codeTable[47]).toShort(), codeTable[3834].toShort())
                )
                valueClass.getMethod(decoded(4856, codeTable[25].toShort(), codeTable[2].toShort()))
                    .invoke(converted) as Int
            } catch (thrown: Throwable) {
                throw thrown.cause ?: thrown
            }
            program[i] = opcode
        }

        var index = 0
        // The loop has no exit condition. It ends only through the return under -24 or by a throw
        // that the catch rethrows.
        while (true) {
            // This is computed before the instruction runs, so every branch that yields nextIndex
            // falls through to the following slot. The catch below also uses it to decide whether
            // a failure is handled.
            val nextIndex = index + 1
            try {
                // Results that match no negative case fall through to nextIndex. Branches that
                // yield a bare number jump to that program slot, for example -34 to slot 87.
                index = when (ctx.execute(program[index])) {
                    -34 -> 87
                    -33 -> {
                        ctx.execute(21)
                        val condition = ctx.condition
                        // The first test adds nothing, so this is 58 exactly when condition is 1
                        // and 77 for every other value, including 0.
                        if (condition != 0 && condition == 1) 58 else 77
                    }
                    -32 -> 56
                    -31 -> 86
                    -30 -> {
                        ctx.execute(13)
                        // This jumps when condition is 0 and otherwise falls through. -27 and -17
                        // follow the same rule with other targets.
                        if (ctx.condition == 0) 85 else nextIndex
                    }
                    -29 -> 65
                    -28 -> 76
                    -27 -> {
                        ctx.execute(13)
                        if (ctx.condition == 0) 75 else nextIndex
                    }
                    -26 -> {
                        // frameSize is set to the number of operands read right after opcode 3.
                        // Here one value goes through opcode 12 into condition. It is then copied
                        // to the shared storedCondition, so a later call on any instance sees it.
                        ctx.frameSize = 1
                        ctx.execute(3)
                        ctx.execute(12)
                        storedCondition = ctx.condition
                        nextIndex
                    }
                    -25 -> {
                        // This restores frameSize from the shared defaultFrameSize before opcode 8
                        // runs.
                        ctx.frameSize = defaultFrameSize
                        ctx.execute(8)
                        nextIndex
                    }
                    -24 -> {
                        ctx.execute(19)
                        // This is the only normal exit. The cast is unchecked, so a non-null
                        // result of another type is not caught here. Null is returned as null.
                        return ctx.resultObject as Triple<String, String, String>?
                    }
                    -23 -> 1
                    -22 -> 67
                    -21 -> {
                        ctx.frameSize = 1
                        ctx.execute(3)
                        ctx.execute(4)
                        ctx.input = ctx.resultObject
                        ctx.execute(1)
                        nextIndex
                    }
                    -20 -> 60
                    -19 -> 88
                    -18 -> 90
                    -17 -> {
                        ctx.execute(13)
                        if (ctx.condition == 0) 55 else nextIndex
                    }
                    -16 -> {
                        ctx.frameSize = 1
                        ctx.execute(3)
                        ctx.execute(4)
                        val operand = ctx.resultObject
                        val flag = try {
                            val owner = Class.forName(
                                decoded((seed or 0x1049).toShort(), codeTable[168].toShort(), codeTable[3825].toShort())
                            )
                            val name = decoded(249, codeTable[221].toShort(), codeTable[2].toShort())
                            val parameter = Class.forName(decoded(4800, codeTable[982].toShort(), codeTable[3834].toShort()))
                            if (owner.getMethod(name, parameter).invoke(null, operand) as Boolean) 1 else 0
                        } catch (thrown: Throwable) {
                            throw thrown.cause ?: thrown
                        }
                        // frameSize carries the Boolean result as 1 or 0 into opcode 8, not an
                        // operand count.
                        ctx.frameSize = flag
                        ctx.execute(8)
                        nextIndex
                    }
                    -15 -> {
                        ctx.frameSize = 1
                        ctx.execute(3)
                        ctx.execute(4)
                        val operand = ctx.resultObject
                        val value = try {
                            val owner = Class.forName(decoded(4026, codeTable[916].toShort(), codeTable[3825].toShort()))
                            val name = decoded(
                                (seed or 0xfa8).toShort(),
                                codeTable[168].toShort(),
                                (-codeTable[934]).toByte().toShort()
                            )
                            val parameter = Class.forName(decoded(4000, codeTable[169].toShort(), codeTable[3834].toShort()))
                            owner.getMethod(name, parameter).invoke(null, operand)
                        } catch (thrown: Throwable) {
                            throw thrown.cause ?: thrown
                        }
                        ctx.input = value
                        ctx.execute(1)
                        nextIndex
                    }
                    -14 -> 50
                    -13 -> {
                        ctx.frameSize = 1
                        ctx.execute(3)
                        ctx.execute(4)
                        val operand = ctx.resultObject
                        val value = try {
                            val owner = Class.forName(
                                decoded((seed or 0x1049).toShort(), codeTable[168].toShort(), codeTable[3825].toShort())
                            )
                            val name = decoded(4041, codeTable[982].toShort(), (-codeTable[934]).toByte().toShort())
                            val parameter = Class.forName(decoded(4800, codeTable[982].toShort(), codeTable[3834].toShort()))
                            owner.getMethod(name, parameter).invoke(null, operand)
                        } catch (thrown: Throwable) {
                            throw thrown.cause ?: thrown
                        }
                        ctx.input = value
                        ctx.execute(1)
                        nextIndex
                    }
                    -12 -> {
                        // Three operands are read in call order and passed to a three-argument
                        // constructor. getDeclaredConstructor also finds a constructor that is not
                        // public.
                        ctx.frameSize = 3
                        ctx.execute(3)
                        ctx.execute(4)
                        val first = ctx.resultObject
                        ctx.execute(4)
                        val middle = ctx.resultObject
                        ctx.execute(4)
                        val last = ctx.resultObject
                        val value = try {
                            val owner = Class.forName(
                                decoded((seed or 0x4c2).toShort(), codeTable[168].toShort(), codeTable[3825].toShort())
                            )
                            val firstType = Class.forName(decoded(4800, codeTable[982].toShort(), codeTable[3834].toShort()))
                            val middleType = Class.forName(decoded(4800, codeTable[982].toShort(), codeTable[3834].toShort()))
                            val lastType = Class.forName(decoded(4800, codeTable[982].toShort(), codeTable[3834].toShort()))
                            owner.getDeclaredConstructor(firstType, middleType, lastType).newInstance(first, middle, last)
                        } catch (thrown: Throwable) {
                            throw thrown.cause ?: thrown
                        }
                        ctx.input = value
                        ctx.execute(1)
                        nextIndex
                    }
                    -11 -> {
                        // The first operand becomes the receiver of an instance method, and the
                        // second becomes its argument.
                        ctx.frameSize = 2
                        ctx.execute(3)
                        ctx.execute(4)
                        val receiver = ctx.resultObject
                        ctx.execute(4)
                        val operand = ctx.resultObject
                        val value = try {
                            val owner = Class.forName(decoded(typeKey, codeTable[982].toShort(), codeTable[3834].toShort()))
                            val name = decoded(
                                (seed or 0xfa).toShort(),
                                codeTable[18].toShort(),
                                (-codeTable[934]).toByte().toShort()
                            )
                            val parameter = Class.forName(decoded(typeKey, codeTable[982].toShort(), codeTable[3834].toShort()))
                            owner.getMethod(name, parameter).invoke(receiver, operand)
                        } catch (thrown: Throwable) {
                            throw thrown.cause ?: thrown
                        }
                        ctx.input = value
                        ctx.execute(1)
                        nextIndex
                    }
                    -10 -> {
                        ctx.frameSize = 1
                        ctx.execute(3)
                        ctx.execute(4)
                        val operand = ctx.resultObject
                        val value = try {
                            val owner = Class.forName(decoded(typeKey, codeTable[982].toShort(), codeTable[3834].toShort()))
                            val name = decoded((seed or 0x12fa).toShort(), codeTable[20].toShort(), codeTable[4718].toShort())
                            val parameter = Class.forName(decoded(4800, codeTable[982].toShort(), codeTable[3834].toShort()))
                            owner.getMethod(name, parameter).invoke(null, operand)
                        } catch (thrown: Throwable) {
                            throw thrown.cause ?: thrown
                        }
                        ctx.input = value
                        ctx.execute(1)
                        nextIndex
                    }
                    -9 -> {
                        // This pushes a fixed literal through the same input and opcode 1 path
                        // that computed values use.
                        ctx.input = "https://"
                        ctx.execute(1)
                        nextIndex
                    }
                    -8 -> {
                        // Five operands are read in call order. The second and fourth come through
                        // opcode 12 as ints, and the second is narrowed to its low 16 bits as a
                        // Char, so 65 becomes 'A'.
                        ctx.frameSize = 5
                        ctx.execute(3)
                        ctx.execute(4)
                        val first = ctx.resultObject
                        ctx.execute(12)
                        val character = ctx.condition.toChar()
                        ctx.execute(4)
                        val third = ctx.resultObject
                        ctx.execute(12)
                        val number = ctx.condition
                        ctx.execute(4)
                        val fifth = ctx.resultObject
                        val value = try {
                            val owner = Class.forName(
                                decoded((seed or 0x9ca).toShort(), codeTable[943].toShort(), codeTable[3825].toShort())
                            )
                            val name = decoded(
                                (seed or 0x113).toShort(),
                                codeTable[211].toShort(),
                                (seed or 0x43).toByte().toShort()
                            )
                            val firstType = Class.forName(decoded(typeKey, codeTable[982].toShort(), codeTable[3834].toShort()))
                            val thirdType = Class.forName(decoded(typeKey, codeTable[982].toShort(), codeTable[3834].toShort()))
                            val fifthType = Class.forName(decoded(4800, codeTable[982].toShort(), codeTable[3834].toShort()))
                            owner.getMethod(name, firstType, Char::class.java, thirdType, Int::class.java, fifthType)
                                .invoke(null, first, character, third, number, fifth)
                        } catch (thrown: Throwable) {
                            throw thrown.cause ?: thrown
                        }
                        ctx.input = value
                        ctx.execute(1)
                        nextIndex
                    }
                    -7 -> {
                        ctx.frameSize = 5
                        ctx.execute(3)
                        ctx.execute(4)
                        val first = ctx.resultObject
                        ctx.execute(12)
                        val character = ctx.condition.toChar()
                        ctx.execute(4)
                        val third = ctx.resultObject
                        ctx.execute(12)
                        val number = ctx.condition
                        ctx.execute(4)
                        val fifth = ctx.resultObject
                        val value = try {
                            val owner = Class.forName(
                                decoded((seed or 0x9ca).toShort(), codeTable[943].toShort(), codeTable[3825].toShort())
                            )
                            val name = decoded(322, (-codeTable[219]).toShort(), (seed or 0x43).toByte().toShort())
                            val firstType = Class.forName(decoded(typeKey, codeTable[982].toShort(), codeTable[3834].toShort()))
                            val thirdType = Class.forName(decoded(typeKey, codeTable[982].toShort(), codeTable[3834].toShort()))
                            val fifthType = Class.forName(decoded(4800, codeTable[982].toShort(), codeTable[3834].toShort()))
                            owner.getMethod(name, firstType, Char::class.java, thirdType, Int::class.java, fifthType)
                                .invoke(null, first, character, third, number, fifth)
                        } catch (thrown: Throwable) {
                            throw thrown.cause ?: thrown
                        }
                        ctx.input = value
                        ctx.execute(1)
                        nextIndex
                    }
                    -6 -> {
                        ctx.frameSize = 5
                        ctx.execute(3)
                        ctx.execute(4)
                        val first = ctx.resultObject
                        ctx.execute(12)
                        val character = ctx.condition.toChar()
                        ctx.execute(4)
                        val third = ctx.resultObject
                        ctx.execute(12)
                        val number = ctx.condition
                        ctx.execute(4)
                        val fifth = ctx.resultObject
                        val value = try {
                            val owner = Class.forName(
                                decoded((seed or 0x9ca).toShort(), codeTable[943].toShort(), codeTable[3825].toShort())
                            )
                            val name = decoded(
                                (seed or 0x129).toShort(),
                                codeTable[4200].toShort(),
                                (seed or 0x43).toByte().toShort()
                            )
                            val firstType = Class.forName(decoded(typeKey, codeTable[982].toShort(), codeTable[3834].toShort()))
                            val thirdType = Class.forName(decoded(typeKey, codeTable[982].toShort(), codeTable[3834].toShort()))
                            val fifthType = Class.forName(decoded(4800, codeTable[982].toShort(), codeTable[3834].toShort()))
                            owner.getMethod(name, firstType, Char::class.java, thirdType, Int::class.java, fifthType)
                                .invoke(null, first, character, third, number, fifth)
                        } catch (thrown: Throwable) {
                            throw thrown.cause ?: thrown
                        }
                        ctx.input = value
                        ctx.execute(1)
                        nextIndex
                    }
                    -5 -> {
                        ctx.frameSize = 5
                        ctx.execute(3)
                        ctx.execute(4)
                        val first = ctx.resultObject
                        ctx.execute(4)
                        val secondValue = ctx.resultObject
                        ctx.execute(4)
                        val third = ctx.resultObject
                        ctx.execute(12)
                        val number = ctx.condition
                        ctx.execute(4)
                        val fifth = ctx.resultObject
                        val value = try {
                            val owner = Class.forName(
                                decoded((seed or 0x9ca).toShort(), codeTable[943].toShort(), codeTable[3825].toShort())
                            )
                            val name = decoded(322, (-codeTable[219]).toShort(), (seed or 0x43).toByte().toShort())
                            val firstType = Class.forName(decoded(typeKey, codeTable[982].toShort(), codeTable[3834].toShort()))
                            val secondType = Class.forName(decoded(typeKey, codeTable[982].toShort(), codeTable[3834].toShort()))
                            val thirdType = Class.forName(decoded(typeKey, codeTable[982].toShort(), codeTable[3834].toShort()))
                            val fifthType = Class.forName(decoded(4800, codeTable[982].toShort(), codeTable[3834].toShort()))
                            owner.getMethod(name, firstType, secondType, thirdType, Int::class.java, fifthType)
                                .invoke(null, first, secondValue, third, number, fifth)
                        } catch (thrown: Throwable) {
                            throw thrown.cause ?: thrown
                        }
                        ctx.input = value
                        ctx.execute(1)
                        nextIndex
                    }
                    -4 -> {
                        ctx.input = "://"
                        ctx.execute(1)
                        nextIndex
                    }
                    -3 -> {
                        ctx.frameSize = 1
                        ctx.execute(3)
                        ctx.execute(4)
                        // This cast lets null through, but any other non-ReflectiveInvoker value
                        // throws ClassCastException.
                        ctx.input = ctx.resultObject as ReflectiveInvoker?
                        ctx.execute(1)
                        nextIndex
                    }
                    -2 -> {
                        val owner = Class.forName(
                            decoded((seed or 0x1049).toShort(), codeTable[168].toShort(), codeTable[3825].toShort())
                        )
                        // This reads a static field, so there is no receiver, and the value is
                        // pushed through opcode 1.
                        ctx.input = owner.getField(decoded(4161, codeTable[42].toShort(), codeTable[3918].toShort()))
                            .get(null)
                        ctx.execute(1)
                        nextIndex
                    }
                    -1 -> 62
                    else -> nextIndex
                }
            } catch (thrown: Throwable) {
                // Errors of the decoded type raised by instructions 2..41 resume the program at instruction 42.
                val handledType = Class.forName(decoded(4000, codeTable[169].toShort(), codeTable[3834].toShort()))
                // nextIndex is index + 1 and was taken before the instruction ran, so this range
                // test is on the failing slot plus one. A failure at slot 2 gives 3 and is
                // handled; one at slot 42 gives 43 and is rethrown unchanged.
                if (!handledType.isInstance(thrown) || nextIndex < 3 || nextIndex > 42) {
                    throw thrown
                }
                // The caught throwable is handed to the context before opcode 24 runs, and the
                // loop then resumes at 42 rather than at nextIndex.
                ctx.input = thrown
                ctx.execute(24)
                index = 42
            }
        }
    }

    /**
     * These values live on the class, not on an instance, so every instance and thread sees the
     * same values. Reading codeTable before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    companion object {
        private var seed = 0
        private lateinit var codeTable: ByteArray
        private var storedCondition = 0
        private var defaultFrameSize = 0
    }
}
