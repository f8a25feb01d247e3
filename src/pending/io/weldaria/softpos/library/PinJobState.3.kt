/*
 * Result's toString builds its text by running a list of step codes on a machine object returned
 * by getReaderJobCallBackreader_release. It first gets one string from decodeString and splits it
 * into an array of parts through a reflective call. It then turns each part into an Int code with
 * two more reflective calls. A loop feeds the codes to machine.execute by position, and the value
 * execute returns picks the branch. A branch either jumps to another position, or makes a
 * reflective or decryptString call and hands the value back through machine.input, or ends the
 * method by returning or throwing machine.output. The companion's constantTable must be set before
 * toString runs, and operatorResult and storedOperand carry values between calls.
 */
package io.weldaria.softpos.library

internal sealed class PinJobState {
    sealed class Pin : PinJobState() {
        /**
         * Holds a private ReaderEnvelope that branch -8 reads when the machine's output is a
         * Result; nested code can reach it because it is in the same class.
         */
        class Result(private val value: ReaderEnvelope) : Pin() {

            // Decodes a list of step codes and runs them on a getReaderJobCallBackreader_release
            // machine, which picks the branch taken for each step.
            override fun toString(): String {
                // A new machine is made for each call from this Result; every branch below talks
                // to it only through its operand, input, output and result fields and the Int
                // returned by execute.
                val machine = getReaderJobCallBackreader_release(this)
                val codeKey = 134.toShort()
                val codeOut = arrayOfNulls<Any>(1)
                // The second key comes from a bitwise OR, so 134 or 0x228 gives 686; decodeString
                // writes its String into slot 0 of codeOut, which the next line casts.
                decodeString(codeKey, (codeKey.toInt() or 0x228).toShort(), 73.toByte(), codeOut)
                val codeText = codeOut[0] as String
                // The !! throws NullPointerException if constantTable was never set; indexes up to
                // 412 are read later, so the table must hold at least 413 bytes or an
                // ArrayIndexOutOfBoundsException follows.
                val table = constantTable!!
                // Byte to Short widening keeps the sign, so a table byte above 127 gives a
                // negative key before the OR with 0x77.
                val argumentKey = table[5].toShort()
                val argumentOut = arrayOfNulls<Any>(1)
                decodeString(argumentKey, (argumentKey.toInt() or 0x77).toShort(), 74.toByte(), argumentOut)
                val codeArgument = argumentOut[0] as String
                val typeKey: Short = 119
                // The receiver class and the parameter class are both decoded from table[16],
                // typeKey and table[19], so the method looked up takes an argument of its own
                // receiver's type; it is invoked on codeText with codeArgument, and anything other
                // than an array fails the cast.
                val parts = try {
                    val args = arrayOf<Any?>(codeArgument)
                    val classOut = arrayOfNulls<Any>(1)
                    decodeString(table[16].toShort(), typeKey, table[19], classOut)
                    val type = Class.forName(classOut[0] as String)
                    val nameKey = table[30].toShort()
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeString(nameKey, (nameKey.toInt() or 0x82).toShort(), table[134], nameOut)
                    val name = nameOut[0] as String
                    val types = arrayOfNulls<Class<*>>(1)
                    val paramOut = arrayOfNulls<Any>(1)
                    decodeString(table[16].toShort(), typeKey, table[19], paramOut)
                    types[0] = Class.forName(paramOut[0] as String)
                    type.getMethod(name, *types).invoke(codeText, *args) as Array<*>
                } catch (e: Throwable) {
                    // Any caught exception that has a cause is replaced by that cause, which
                    // unwraps the InvocationTargetException that Method.invoke throws around a
                    // failure inside the called method; exceptions with no cause are rethrown
                    // unchanged.
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }

                // One code per part. An empty parts array makes codes empty, so the first codes[0]
                // read throws, and since next is then 1 the outer catch rethrows it.
                val codes = IntArray(parts.size)
                for (index in parts.indices) {
                    val part = parts[index]
                    // Two reflective steps: a static call (receiver null) that takes the part,
                    // then a no-argument call on the value it returned, whose result must be an
                    // Int. Both classes are decoded from the same keys[44], 138 and keys[19].
                    val code = try {
                        val args = arrayOf(part)
                        val keys = constantTable!!
                        val numberKey: Short = 138
                        val classOut = arrayOfNulls<Any>(1)
                        decodeString(keys[44].toShort(), numberKey, keys[19], classOut)
                        val type = Class.forName(classOut[0] as String)
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeString(keys[8].toShort(), 154.toShort(), keys[5], nameOut)
                        val name = nameOut[0] as String
                        val types = arrayOfNulls<Class<*>>(1)
                        val paramOut = arrayOfNulls<Any>(1)
                        decodeString(keys[16].toShort(), typeKey, keys[19], paramOut)
                        types[0] = Class.forName(paramOut[0] as String)
                        val parsed = type.getMethod(name, *types).invoke(null, *args)
                        val valueClassOut = arrayOfNulls<Any>(1)
                        decodeString(keys[44].toShort(), numberKey, keys[19], valueClassOut)
                        val valueType = Class.forName(valueClassOut[0] as String)
                        val valueNameOut = arrayOfNulls<Any>(1)
                        decodeString(keys[83].toShort(), 160.toShort(), keys[6], valueNameOut)
                        valueType.getMethod(valueNameOut[0] as String).invoke(parsed) as Int
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    codes[index] = code
                }

                // position indexes codes; next is the default successor, used by every branch that
                // neither jumps, returns nor throws.
                var position = 0
                loop@ while (true) {
                    val next = position + 1
                    try {
                        // A returned value outside -22 to -1 matches no branch and simply advances
                        // to next; the machine's own state decides which step comes after each
                        // call.
                        when (machine.execute(codes[position])) {
                            -22 -> {
                                position = 37
                                continue@loop
                            }
                            -21 -> {
                                // Example: if execute(20) leaves result 5 the walk goes to
                                // position 33, and if it leaves 0 it goes to 19.
                                machine.execute(20)
                                if (machine.result != 0) {
                                    position = 33
                                    continue@loop
                                }
                                position = 19
                                continue@loop
                            }
                            -20 -> {
                                machine.execute(7)
                                // This throw happens inside the try, so when next is 34 to 37 it
                                // is caught below and handed back to the machine. It fails with a
                                // cast error if output is not a Throwable.
                                throw machine.output as Throwable
                            }
                            -19 -> {
                                position = 38
                                continue@loop
                            }
                            -18 -> {
                                position = 40
                                continue@loop
                            }
                            -17 -> {
                                machine.execute(13)
                                // A zero result jumps to 31; any other value falls through to
                                // next.
                                if (machine.result == 0) {
                                    position = 31
                                    continue@loop
                                }
                            }
                            -16 -> {
                                machine.operand = 1
                                machine.execute(1)
                                machine.execute(11)
                                // operatorResult is a companion field, so the value is shared by
                                // every Result and kept between calls.
                                operatorResult = machine.result
                            }
                            -15 -> {
                                // Loads the companion's storedOperand into the machine before
                                // execute(9).
                                machine.operand = storedOperand
                                machine.execute(9)
                            }
                            -14 -> {
                                machine.execute(7)
                                // The normal exit. The cast throws if output is null or not a
                                // String.
                                return machine.output as String
                            }
                            -13 -> {
                                position = 1
                                continue@loop
                            }
                            -12 -> {
                                position = 21
                                continue@loop
                            }
                            -11 -> {
                                machine.operand = 1
                                machine.execute(1)
                                machine.execute(2)
                                // The !! throws NullPointerException if output is null; otherwise
                                // its toString text is handed back through input before
                                // execute(3).
                                machine.input = machine.output!!.toString()
                                machine.execute(3)
                            }
                            -10 -> {
                                // Operand 2 goes with two values taken from the machine: output
                                // read after execute(2) is the receiver, and result read after
                                // execute(11) is the argument.
                                machine.operand = 2
                                machine.execute(1)
                                machine.execute(2)
                                val target = machine.output
                                machine.execute(11)
                                // Int.toChar keeps the low 16 bits, so a result of 65 gives 'A'.
                                val symbol = machine.result.toChar()
                                val invoked = try {
                                    val args = arrayOf<Any?>(symbol)
                                    val keys = constantTable!!
                                    val classOut = arrayOfNulls<Any>(1)
                                    // The receiver class is decoded from keys[412], 820 and
                                    // keys[19], the same decode used in branches -9, -7 and -2;
                                    // the method takes a primitive char.
                                    decodeString(keys[412].toShort(), 820.toShort(), keys[19], classOut)
                                    val type = Class.forName(classOut[0] as String)
                                    val nameOut = arrayOfNulls<Any>(1)
                                    decodeString(keys[55].toShort(), 881.toShort(), keys[399], nameOut)
                                    type.getMethod(nameOut[0] as String, Char::class.javaPrimitiveType)
                                        .invoke(target, *args)
                                } catch (e: Throwable) {
                                    val cause = e.cause
                                    if (cause != null) {
                                        throw cause
                                    }
                                    throw e
                                }
                                machine.input = invoked
                                machine.execute(3)
                            }
                            -9 -> {
                                // Two reads of output after two execute(2) calls: the first gives
                                // the receiver and the second the argument.
                                machine.operand = 2
                                machine.execute(1)
                                machine.execute(2)
                                val target = machine.output
                                machine.execute(2)
                                val argument = machine.output
                                val invoked = try {
                                    val args = arrayOf<Any?>(argument)
                                    val keys = constantTable!!
                                    val classOut = arrayOfNulls<Any>(1)
                                    decodeString(keys[412].toShort(), 820.toShort(), keys[19], classOut)
                                    val type = Class.forName(classOut[0] as String)
                                    val nameOut = arrayOfNulls<Any>(1)
                                    decodeString(keys[55].toShort(), 881.toShort(), keys[399], nameOut)
                                    val name = nameOut[0] as String
                                    val types = arrayOfNulls<Class<*>>(1)
                                    val paramOut = arrayOfNulls<Any>(1)
                                    // Unlike branch -7, the parameter type here is decoded with
                                    // 416 rather than typeKey, so the same method name may resolve
                                    // to a different overload.
                                    decodeString(keys[16].toShort(), 416.toShort(), keys[19], paramOut)
                                    types[0] = Class.forName(paramOut[0] as String)
                                    type.getMethod(name, *types).invoke(target, *args)
                                } catch (e: Throwable) {
                                    val cause = e.cause
                                    if (cause != null) {
                                        throw cause
                                    }
                                    throw e
                                }
                                machine.input = invoked
                                machine.execute(3)
                            }
                            -8 -> {
                                machine.operand = 1
                                machine.execute(1)
                                machine.execute(2)
                                // Throws ClassCastException unless output is a Result; the wrapped
                                // ReaderEnvelope is handed to the machine.
                                machine.input = (machine.output as Result).value
                                machine.execute(3)
                            }
                            -7 -> {
                                machine.operand = 2
                                machine.execute(1)
                                machine.execute(2)
                                val target = machine.output
                                machine.execute(2)
                                val argument = machine.output
                                val invoked = try {
                                    val args = arrayOf<Any?>(argument)
                                    val keys = constantTable!!
                                    val classOut = arrayOfNulls<Any>(1)
                                    decodeString(keys[412].toShort(), 820.toShort(), keys[19], classOut)
                                    val type = Class.forName(classOut[0] as String)
                                    val nameOut = arrayOfNulls<Any>(1)
                                    decodeString(keys[55].toShort(), 881.toShort(), keys[399], nameOut)
                                    val name = nameOut[0] as String
                                    val types = arrayOfNulls<Class<*>>(1)
                                    val paramOut = arrayOfNulls<Any>(1)
                                    // The parameter type uses the same decode as the receiver
                                    // class of the parts step, keys[16] with typeKey 119 and
                                    // keys[19].
                                    decodeString(keys[16].toShort(), typeKey, keys[19], paramOut)
                                    types[0] = Class.forName(paramOut[0] as String)
                                    type.getMethod(name, *types).invoke(target, *args)
                                } catch (e: Throwable) {
                                    val cause = e.cause
                                    if (cause != null) {
                                        throw cause
                                    }
                                    throw e
                                }
                                machine.input = invoked
                                machine.execute(3)
                            }
                            -6 -> {
                                machine.operand = 1
                                machine.execute(1)
                                machine.execute(2)
                                // One value is taken from the machine and a no-argument method is
                                // called on it; that method's class is decoded with keys[16],
                                // typeKey and keys[19].
                                val target = machine.output
                                val invoked = try {
                                    val keys = constantTable!!
                                    val classOut = arrayOfNulls<Any>(1)
                                    decodeString(keys[16].toShort(), typeKey, keys[19], classOut)
                                    val type = Class.forName(classOut[0] as String)
                                    val nameOut = arrayOfNulls<Any>(1)
                                    decodeString(keys[55].toShort(), 876.toShort(), keys[6], nameOut)
                                    type.getMethod(nameOut[0] as String).invoke(target)
                                } catch (e: Throwable) {
                                    val cause = e.cause
                                    if (cause != null) {
                                        throw cause
                                    }
                                    throw e
                                }
                                machine.input = invoked
                                machine.execute(3)
                            }
                            -5 -> {
                                machine.operand = 2
                                machine.execute(1)
                                machine.execute(2)
                                // The first value must be a String and the shift comes from result
                                // after execute(11); decryptString writes its answer into slot 0
                                // of textOut.
                                val text = machine.output as String
                                machine.execute(11)
                                val shift = machine.result
                                val textOut = arrayOfNulls<Any>(1)
                                decryptString(text, shift, textOut)
                                // The nullable cast lets a null answer pass through to the machine
                                // instead of failing.
                                machine.input = textOut[0] as String?
                                machine.execute(3)
                            }
                            -4 -> {
                                machine.operand = 1
                                machine.execute(1)
                                machine.execute(11)
                                // The Int read from the machine is passed to a static method that
                                // takes a primitive int, and that method's Int return becomes the
                                // operand for execute(9).
                                val number = machine.result
                                val converted = try {
                                    val args = arrayOf<Any?>(number)
                                    val keys = constantTable!!
                                    val classOut = arrayOfNulls<Any>(1)
                                    decodeString(keys[163].toShort(), 842.toShort(), keys[399], classOut)
                                    val type = Class.forName(classOut[0] as String)
                                    val nameKey = keys[8].toShort()
                                    val nameOut = arrayOfNulls<Any>(1)
                                    // The name key is keys[8] with bits 0x360 ORed in, after sign
                                    // extension from the byte.
                                    decodeString(nameKey, (nameKey.toInt() or 0x360).toShort(), keys[16], nameOut)
                                    type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                        .invoke(null, *args) as Int
                                } catch (e: Throwable) {
                                    val cause = e.cause
                                    if (cause != null) {
                                        throw cause
                                    }
                                    throw e
                                }
                                machine.operand = converted
                                machine.execute(9)
                            }
                            -3 -> {
                                // Hands the machine an empty string before execute(3).
                                machine.input = ""
                                machine.execute(3)
                            }
                            -2 -> {
                                val created = try {
                                    val keys = constantTable!!
                                    val classOut = arrayOfNulls<Any>(1)
                                    decodeString(keys[412].toShort(), 820.toShort(), keys[19], classOut)
                                    // Builds a new instance through the declared no-argument
                                    // constructor of the class decoded as in branches -10, -9 and
                                    // -7; NoSuchMethodException follows if that class has none.
                                    Class.forName(classOut[0] as String).getDeclaredConstructor().newInstance()
                                } catch (e: Throwable) {
                                    val cause = e.cause
                                    if (cause != null) {
                                        throw cause
                                    }
                                    throw e
                                }
                                machine.input = created
                                machine.execute(3)
                            }
                            -1 -> {
                                position = 15
                                continue@loop
                            }
                        }
                        // Reached only by branches that do not jump, return or throw.
                        position = next
                    } catch (e: Throwable) {
                        // A failure in steps 33 to 36 is handed to the machine, which resumes at step 32.
                        if (next < 34 || next > 37) {
                            // Example: a throw while running position 35 has next 36 and is kept,
                            // so the machine gets it and the walk resumes at 32; a throw at
                            // position 37 has next 38 and leaves toString.
                            throw e
                        }
                        machine.input = e
                        // The exception object goes in through input before execute(23), so the
                        // machine can inspect it before the walk goes on.
                        machine.execute(23)
                        position = 32
                    }
                }
            }

            companion object {
                /**
                 * Byte table read by every decode step; it is indexed as unsigned positions but
                 * its bytes are widened with sign to Short keys.
                 */
                private var constantTable: ByteArray? = null
                private var stateWord = 0
                /**
                 * Written by branch -16 from the machine's result.
                 */
                private var operatorResult = 0
                /**
                 * Read by branch -15 as the machine's operand.
                 */
                private var storedOperand = 0
                private var stateStamp = 0L
            }
        }
    }
}
