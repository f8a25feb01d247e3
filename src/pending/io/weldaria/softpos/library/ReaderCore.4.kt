/*
 * Runs a one-argument function and a companion check as small table-driven interpreters. Each
 * builds an Int instruction list at run time, then loops: an Interpreter runs each entry, and the
 * code reacts to the negative codes it returns. Every class and method name the code needs is
 * rebuilt from encodedTable by decodeString and resolved by reflection, so init must load the
 * table before invoke or evaluateState runs. The object is a singleton, so stateCode, savedValue
 * and defaultMode are shared by all calls, and invoke reaches evaluateState through one of its
 * steps.
 */
package io.weldaria.softpos.library

import kotlin.jvm.internal.Lambda

internal class ReaderCore {

    /**
     * Arity 1 passed to Lambda matches the single-argument invoke below; being an object, it has
     * exactly one instance for the whole process.
     */
    internal object valueOf : Lambda<Any?>(1), (Any?) -> Any? {
        /**
         * Null until initTable runs; invoke and evaluateState read it with !!, so use before init
         * throws NullPointerException.
         */
        private var encodedTable: ByteArray? = null
        /**
         * Ends as 76 after init, and string offsets derive from it: 76 - 3 = 73 and 76 - 2 = 74 in
         * invoke, 76 ushr 2 = 19 in evaluateState.
         */
        private var stateCode = 0
        /**
         * Written by step -14 in invoke and read by -7 in invoke and -9 in evaluateState; as an
         * object field it carries over between calls.
         */
        private var savedValue = 0
        /**
         * Starts at 1, is overwritten by step -8 in invoke and -10 in evaluateState, and is read
         * by -13 in invoke, so one call's result can change the next call's input.
         */
        private var defaultMode = 0

        init {
            // initTable assigns 76 after this zero, so the final value is 76; moving this
            // assignment below initTable would reset it to 0 and shift every derived offset.
            stateCode = 0
            initTable()
            savedValue = 0
            defaultMode = 1
        }

        // Rebuilds a string from the table; each byte becomes one char.
        private fun decodeString(s: Short, s1: Short, s2: Short, os: Array<Any?>) {
            var i = 118 - s2
            val table = encodedTable
            var i1 = s1 + 4
            // An s above 172 gives a negative size and throws NegativeArraySizeException; s = 172
            // gives an empty array that the first write overruns.
            val bs = ByteArray(172 - s)
            val i2 = 171 - s
            run l1@ {
                var i3: Int
                var i4: Int
                if (table == null) {
                    i3 = i2
                    i4 = 0
                } else {
                    val i5 = 0
                    // toByte keeps only the low 8 bits, and ISO-8859-1 maps each byte 0..255 to
                    // the char with that code, so arithmetic that wraps still yields one char.
                    bs[i5] = i.toByte()
                    i4 = i5 + 1
                    // When the last index is 0, the single char is already written and the loop is
                    // skipped.
                    if (i5 == i2) return@l1
                    i3 = table[i1].toInt()
                }

                while (true) {
                    i1++
                    i = i + -i3 - 1
                    val i5 = i4
                    bs[i5] = i.toByte()
                    i4 = i5 + 1
                    // The check comes after the write, so the array is filled through its last
                    // index, 171 - s.
                    if (i5 == i2) break
                    i3 = table!![i1].toInt()
                }
            }
            // The result is stored in the caller's array rather than returned.
            os[0] = String(bs, Charsets.ISO_8859_1)
        }

        private fun initTable() {
            // Each byte serves as a step between neighbouring char codes, read from the offsets
            // the callers pass.
            encodedTable = byteArrayOf(
                42, 38, 105, -54, -5, 4, -7, 5, -2, -6, 5, -2, -7, 6, -7, 5, -2, -8, 7, -2, -9, 8, -2,
                -10, 9, -12, 10, -13, 11, -2, -11, 10, -14, 12, -2, -12, 11, -2, -13, 12, -6, -1, 4, -6, -2, 5, -6, -3,
                6, -2, -5, 0, 3, -6, -5, 8, -2, -5, -1, 4, -2, -5, -2, 5, -2, -5, -3, 6, -2, -5, -4, 7, -14, 12, -6, -6,
                9, -2, -5, -5, 8, -6, -7, 10, -2, -12, 11, -2, -13, 12, -6, -8, 11, -6, -2, 5, -6, -9, 12, -7, 1, 3, -2,
                -5, 0, 3, -12, 10, -7, 1, 3, -2, -5, -6, 9, -2, -5, -7, 10, -2, -5, -8, 11, -2, -5, -8, 11, -2, -5, -9,
                12, -7, -1, 5, -2, -6, 1, 3, -7, -2, 6, -2, -6, 1, 8, -22, 20, 50, -63, 10, -14, 6, 56, -38, -34, 1, 8,
                -6, 6, 2, 3, 2, -12, 8, -22, 20, 50, -63, 10, -14, 6, 56, -28, -38, -7, 14, -3, 1, -14, 20, -12, -10,
                15, 21, -24, -6, -7, 29, -12, -12, -10, 15, -5, -6, 7, 2, -6, 63, -61, -13, 8, 62, -60, -6, -7, 14, -14,
                3, 12, -12, 61, -28, -38, -7, 1, 8, -6, -6, 9, 5, -17, -6, 2, 1, -9, 28, -34, -6, 37, -40, 8, -1, 27,
                -18, -18, 16, -13, 7, -16, 14, -14, 8, -22, 20, 50, -63, 10, -14, 6, 56, -34, -20, -9, 4, 1, -18, 8,
                -22, 20, 50, -63, 10, -14, 6, 56, -21, -46, -1, 2, 6, 3, -14, -5, 4, -7, -4, 8, -7, 5, -2, -6, 5, -2,
                -7, 6, -2, -8, 7, -12, 10, -12, 10, -7, -5, 9, -2, -9, 8, -14, 12, -2, -10, 9, -2, -11, 10, -7, -6, 10,
                -7, -7, 11, -7, -8, 12, -7, 1, 3, -2, -12, 11, -6, -5, 8, -2, -13, 12, -2, -5, 0, 3, -2, -5, -1, 4, -2,
                -5, -2, 5, -14, 12, -8, 2, 3, -6, -7, 10, -2, -10, 9, -2, -5, -3, 6, -8, 1, 4, -8, 0, 5, -2, -5, -4, 7,
                -12, 10, -7, 1, 3, -2, -5, -5, 8, -2, -5, -6, 9, -2, -5, -7, 10, -2, -5, -2, 5, -7, -4, 8, -7, 5, -2,
                -6, 5, -2, -7, 6, -8, -2, 7, -8, -3, 8, -6, -7, 10, -2, -8, 7, -2, -5, -8, 11, -8, -4, 9, -2, -5, -9,
                12, -8, -5, 10, -2, -5, -9, 12, -2, -6, 1, 3, -8, -6, 11, -2, -6, 0, 4, -8, -7, 12, -2, -6, 0
            )
            // Set here rather than in its declaration, so initTable must run before any offset is
            // derived from stateCode.
            stateCode = 76
        }

        override fun invoke(input: Any?): Any? {
            // The engine is created per call with the argument as its input; its operand, input
            // and result fields are per call, unlike this object's fields.
            val engine = Interpreter(this, input)
            val enc = encodedTable!!
            val s = enc[51].toShort()
            val currentState = stateCode
            val os = arrayOfNulls<Any>(1)
            // The first string's index and length come from enc[51]; its seed comes from 76 - 3 =
            // 73.
            decodeString(s, (s.toInt() or 0x10c).toShort(), (currentState - 3).toByte().toShort(), os)
            val methodA = os[0] as String
            val os1 = arrayOfNulls<Any>(1)
            decodeString(171, 140, (currentState - 2).toByte().toShort(), os1)
            val methodB = os1[0] as String

            val s3: Short = 156
            // 156 and 0x3ef is 140, so every call built from s3 and s4 yields the same class name.
            val s4 = (s3.toInt() and 0x3ef).toShort()
            val s5: Short = 155
            val evaluateMethod = try {
                val os4 = arrayOfNulls<Any>(1)
                decodeString(s3, s4, enc[33].toShort(), os4)
                val c = Class.forName(os4[0] as String)
                val os5 = arrayOfNulls<Any>(1)
                decodeString(167, s5, enc[52].toShort(), os5)
                val s6 = os5[0] as String
                val os6 = arrayOfNulls<Any>(1)
                decodeString(s3, s4, enc[33].toShort(), os6)
                val cs = arrayOf<Class<*>>(Class.forName(os6[0] as String))
                // methodA is the receiver and methodB the argument of the resolved method, whose
                // result must be an array or the cast throws ClassCastException.
                c.getMethod(s6, *cs).invoke(methodA, methodB) as Array<*>
            } catch (e: Throwable) {
                // Method.invoke wraps failures in InvocationTargetException, so rethrowing its
                // cause surfaces the underlying exception; errors without a cause are rethrown as
                // they are.
                throw e.cause ?: e
            }

            // One Int per array element. Each element goes to a static method, and a no-argument
            // method on the returned object produces the Int.
            val code = IntArray(evaluateMethod.size)
            for (index in evaluateMethod.indices) {
                val part = evaluateMethod[index]
                val intValue = try {
                    // 155 + 4 = 159, 165 or 0xa = 175 and 164 or 0x11 = 181 are the offsets used
                    // for the conversion names.
                    val s6 = (s5 + 4).toShort()
                    val enc1 = encodedTable!!
                    val os4 = arrayOfNulls<Any>(1)
                    decodeString(s5, s6, enc1[33].toShort(), os4)
                    val c = Class.forName(os4[0] as String)
                    val s7: Short = 165
                    val os5 = arrayOfNulls<Any>(1)
                    decodeString(s7, (s7.toInt() or 0xa).toShort(), enc1[51].toShort(), os5)
                    val s8 = os5[0] as String
                    val os6 = arrayOfNulls<Any>(1)
                    decodeString(s3, s4, enc1[33].toShort(), os6)
                    val cs = arrayOf<Class<*>>(Class.forName(os6[0] as String))
                    // A null receiver means the resolved method must be static.
                    val boxed = c.getMethod(s8, *cs).invoke(null, part)
                    val os7 = arrayOfNulls<Any>(1)
                    decodeString(s5, s6, enc1[33].toShort(), os7)
                    val c1 = Class.forName(os7[0] as String)
                    val s9: Short = 164
                    val os8 = arrayOfNulls<Any>(1)
                    decodeString(s9, (s9.toInt() or 0x11).toShort(), (-enc1[27]).toByte().toShort(), os8)
                    // The returned value must be an Int; anything else throws ClassCastException.
                    c1.getMethod(os8[0] as String).invoke(boxed) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                code[index] = intValue
            }

            // Runs the decoded instruction table; the result of each step picks the next one.
            var ip = 0
            // The loop ends only by the return in step -6 or by an exception that the catch does
            // not handle.
            while (true) {
                // Codes not listed below, and the steps that do not jump, resume at next, which
                // the catch may redirect.
                var next = ip + 1
                try {
                    // The -19 step jumps to 45 directly; -20 starts from this value but always
                    // replaces it.
                    var target = 45
                    when (engine.execute(code[ip])) {
                        -21 -> {
                            ip = 50
                            continue
                        }
                        -20 -> {
                            engine.execute(21)
                            val value = engine.intResult
                            target = 37
                            // A result of 93 jumps to 1; any other result jumps to 37.
                            if (value != 66 && value == 93) {
                                target = 1
                            }
                            ip = target
                            continue
                        }
                        -19 -> {
                            ip = target
                            continue
                        }
                        -18 -> {
                            engine.execute(21)
                            // A result of 88 jumps to 23; any other result jumps to 10.
                            ip = if (engine.intResult != 88) 10 else 23
                            continue
                        }
                        -17 -> {
                            ip = 51
                            continue
                        }
                        -16 -> {
                            ip = 53
                            continue
                        }
                        -15 -> {
                            engine.execute(33)
                            // Zero jumps to 35; any other value goes on to the next step.
                            ip = if (engine.intResult == 0) 35 else next
                            continue
                        }
                        -14 -> {
                            engine.operand = 1
                            engine.execute(3)
                            engine.execute(6)
                            // Stored in the object, so the value reaches later calls through -7
                            // here and -9 in evaluateState.
                            savedValue = engine.intResult
                        }
                        -13 -> {
                            engine.operand = defaultMode
                            engine.execute(5)
                        }
                        -12 -> {
                            engine.execute(10)
                            // This throw is caught by the catch of the same iteration, so it
                            // reaches a handler when next lies in a protected range.
                            throw engine.objectResult as Throwable
                        }
                        -11 -> {
                            ip = 46
                            continue
                        }
                        -10 -> {
                            ip = 48
                            continue
                        }
                        -9 -> {
                            engine.execute(14)
                            if (engine.intResult == 0) {
                                ip = 21
                                continue
                            }
                        }
                        -8 -> {
                            engine.operand = 1
                            engine.execute(3)
                            engine.execute(6)
                            defaultMode = engine.intResult
                        }
                        -7 -> {
                            engine.operand = savedValue
                            engine.execute(5)
                        }
                        -6 -> {
                            engine.execute(10)
                            // The only normal way out of invoke.
                            return engine.objectResult
                        }
                        -5 -> {
                            ip = 27
                            continue
                        }
                        -4 -> {
                            ip = 12
                            continue
                        }
                        -3 -> {
                            engine.operand = 2
                            engine.execute(3)
                            engine.execute(4)
                            // The first read is the receiver and the second the PinJobState
                            // argument; a null receiver fails at the !! below.
                            val receiver = engine.objectResult as valueOf?
                            engine.execute(4)
                            // The Boolean? from evaluateState is handed to the engine through
                            // input before execute(1).
                            engine.input = receiver!!.evaluateState(engine.objectResult as PinJobState?)
                            engine.execute(1)
                        }
                        -2 -> {
                            engine.operand = 1
                            engine.execute(3)
                            engine.execute(4)
                            // A value that is not a PinJobState throws ClassCastException here,
                            // which the catch may route.
                            engine.input = engine.objectResult as PinJobState?
                            engine.execute(1)
                        }
                        -1 -> {
                            ip = 6
                            continue
                        }
                    }
                } catch (e: Throwable) {
                    // Steps inside a protected range continue at their handler with the exception pushed.
                    if (next >= 24 && next <= 27) {
                        next = 22
                    } else {
                        if (next < 41 || next > 45) throw e
                        next = 36
                    }
                    engine.input = e
                    // The exception is handed to the engine before execution resumes at the
                    // handler index.
                    engine.execute(24)
                }
                ip = next
            }
        }

        /**
         * Builds its instructions the same way as invoke, but from a different first string, and
         * returns the Boolean? produced at step -8. Its state argument becomes the engine's input.
         */
        fun evaluateState(state: PinJobState?): Boolean? {
            val engine = Interpreter(this, state)
            val enc = encodedTable!!
            val s = enc[51].toShort()
            val os = arrayOfNulls<Any>(1)
            // Both the start index and the seed of this first string derive from enc[51].
            decodeString(31, s, (s.toInt() or 0x49).toByte().toShort(), os)
            val k = os[0] as String
            // 76 - 2 = 74, the same seed invoke uses, so iclass equals invoke's second string.
            val b = (stateCode - 2).toByte()
            val os1 = arrayOfNulls<Any>(1)
            decodeString(171, 140, b.toShort(), os1)
            val iclass = os1[0] as String

            val s3: Short = 156
            val s4 = (s3.toInt() and 0x3ef).toShort()
            val s5: Short = 155
            val evaluateMethod = try {
                val os4 = arrayOfNulls<Any>(1)
                decodeString(s3, s4, enc[33].toShort(), os4)
                val c = Class.forName(os4[0] as String)
                val os5 = arrayOfNulls<Any>(1)
                decodeString(167, s5, enc[52].toShort(), os5)
                val s6 = os5[0] as String
                val os6 = arrayOfNulls<Any>(1)
                decodeString(s3, s4, enc[33].toShort(), os6)
                val cs = arrayOf<Class<*>>(Class.forName(os6[0] as String))
                c.getMethod(s6, *cs).invoke(k, iclass) as Array<*>
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            val code = IntArray(evaluateMethod.size)
            for (index in evaluateMethod.indices) {
                val part = evaluateMethod[index]
                val intValue = try {
                    val s6 = (s5 + 4).toShort()
                    val enc1 = encodedTable!!
                    val os4 = arrayOfNulls<Any>(1)
                    decodeString(s5, s6, enc1[33].toShort(), os4)
                    val c = Class.forName(os4[0] as String)
                    val s7: Short = 165
                    val os5 = arrayOfNulls<Any>(1)
                    decodeString(s7, (s7.toInt() or 0xa).toShort(), enc1[51].toShort(), os5)
                    val s8 = os5[0] as String
                    val os6 = arrayOfNulls<Any>(1)
                    decodeString(s3, s4, enc1[33].toShort(), os6)
                    val cs = arrayOf<Class<*>>(Class.forName(os6[0] as String))
                    val boxed = c.getMethod(s8, *cs).invoke(null, part)
                    val os7 = arrayOfNulls<Any>(1)
                    decodeString(s5, s6, enc1[33].toShort(), os7)
                    val c1 = Class.forName(os7[0] as String)
                    val s9: Short = 164
                    val os8 = arrayOfNulls<Any>(1)
                    decodeString(s9, (s9.toInt() or 0x11).toShort(), (-enc1[27]).toByte().toShort(), os8)
                    c1.getMethod(os8[0] as String).invoke(boxed) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                code[index] = intValue
            }

            // Runs the decoded instruction table; the result of each step picks the next one.
            var ip = 0
            while (true) {
                var next = ip + 1
                try {
                    when (engine.execute(code[ip])) {
                        -20 -> {
                            ip = 40
                            continue
                        }
                        -19 -> {
                            engine.execute(21)
                            val value = engine.intResult
                            // A result of 1 jumps to 23; any other result continues at 11 through
                            // next.
                            next = 11
                            if (value != 0 && value == 1) {
                                ip = 23
                                continue
                            }
                        }
                        -18 -> {
                            ip = 1
                            continue
                        }
                        -17 -> {
                            ip = 39
                            continue
                        }
                        -16 -> {
                            engine.execute(14)
                            if (engine.intResult == 0) {
                                ip = 38
                                continue
                            }
                        }
                        -15 -> {
                            engine.operand = 1
                            engine.execute(3)
                            engine.execute(4)
                            // Hashes the object read from the engine; a null result fails at !!
                            // with NullPointerException.
                            engine.operand = engine.objectResult!!.hashCode()
                            engine.execute(5)
                        }
                        -14 -> {
                            engine.execute(10)
                            throw engine.objectResult as Throwable
                        }
                        -13 -> {
                            ip = 41
                            continue
                        }
                        -12 -> {
                            ip = 43
                            continue
                        }
                        -11 -> {
                            engine.execute(14)
                            if (engine.intResult == 0) {
                                ip = 21
                                continue
                            }
                        }
                        -10 -> {
                            engine.operand = 1
                            engine.execute(3)
                            engine.execute(6)
                            defaultMode = engine.intResult
                        }
                        -9 -> {
                            engine.operand = savedValue
                            engine.execute(5)
                        }
                        -8 -> {
                            engine.execute(10)
                            // The result must be a Boolean or null, otherwise ClassCastException
                            // is thrown.
                            return engine.objectResult as Boolean?
                        }
                        -7 -> {
                            ip = 28
                            continue
                        }
                        -6 -> {
                            ip = 13
                            continue
                        }
                        -5 -> {
                            engine.operand = 1
                            engine.execute(3)
                            engine.execute(6)
                            // Any non-zero Int counts as true for the primitive boolean parameter
                            // below.
                            val z = engine.intResult != 0
                            val o = try {
                                // 76 or 0xb0 = 252 is the offset of the class name for this call.
                                val s6 = (stateCode or 0xb0).toShort()
                                val enc1 = encodedTable!!
                                val os4 = arrayOfNulls<Any>(1)
                                decodeString(s5, s6, enc1[33].toShort(), os4)
                                val c = Class.forName(os4[0] as String)
                                val s7: Short = 165
                                val os5 = arrayOfNulls<Any>(1)
                                decodeString(s7, (s7.toInt() or 0xa).toShort(), enc1[51].toShort(), os5)
                                c.getMethod(os5[0] as String, Boolean::class.javaPrimitiveType).invoke(null, z)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            engine.input = o
                            engine.execute(1)
                        }
                        -4 -> {
                            engine.operand = 1
                            engine.execute(3)
                            engine.execute(4)
                            // A null result is not a PinJobState.Pin.Result, so it yields 0.
                            engine.operand = if (engine.objectResult is PinJobState.Pin.Result) 1 else 0
                            engine.execute(5)
                        }
                        -3 -> {
                            engine.operand = 2
                            engine.execute(3)
                            engine.execute(4)
                            // The two objects are read in order and passed in that order to a
                            // static two-parameter method; its return value is dropped.
                            val first = engine.objectResult
                            engine.execute(4)
                            val second = engine.objectResult
                            try {
                                val enc1 = encodedTable!!
                                val os4 = arrayOfNulls<Any>(1)
                                decodeString(142, 188, enc1[28].toShort(), os4)
                                val c = Class.forName(os4[0] as String)
                                val currentState = stateCode
                                val os5 = arrayOfNulls<Any>(1)
                                // 76 ushr 2 = 19 seeds the method name.
                                decodeString(151, 217, (currentState ushr 2).toByte().toShort(), os5)
                                val s6 = os5[0] as String
                                val os6 = arrayOfNulls<Any>(1)
                                // 76 or 0xa1 = 237 selects the first parameter type; the second
                                // type is the same one used when building the instruction list.
                                decodeString(s3, (currentState or 0xa1).toShort(), enc1[33].toShort(), os6)
                                val firstType = Class.forName(os6[0] as String)
                                val os7 = arrayOfNulls<Any>(1)
                                decodeString(s3, s4, enc1[33].toShort(), os7)
                                val cs = arrayOf<Class<*>>(firstType, Class.forName(os7[0] as String))
                                c.getMethod(s6, *cs).invoke(null, first, second)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                        }
                        -2 -> {
                            // The empty string is handed to the engine as input before execute(1).
                            engine.input = ""
                            engine.execute(1)
                        }
                        -1 -> {
                            ip = 8
                            continue
                        }
                    }
                } catch (e: Throwable) {
                    // Steps inside the protected range continue at the handler with the exception pushed.
                    if (next < 24 || next > 28) throw e
                    engine.input = e
                    engine.execute(24)
                    ip = 22
                    continue
                }
                ip = next
            }
        }
    }
}
