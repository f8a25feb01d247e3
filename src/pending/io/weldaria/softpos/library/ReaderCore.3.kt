/*
 * Runs two small opcode programs, one from invoke and one from checkState, each through its own
 * Interpreter built around this object and the call's argument. Every program text, program
 * argument and reflected class or method name is rebuilt at call time from the step table in
 * encodedData by decode and decodeString. loadOpcodes then turns a program text into an IntArray
 * by reflection. Each run loop hands the current opcode to Interpreter.execute and uses the
 * returned code to jump, to move values between the interpreter's registers and results, or to
 * leave with a result. invoke's program can call checkState, and both programs read registerSeed
 * and write resultFlag, so these fields persist between runs of this singleton.
 */
package io.weldaria.softpos.library

import io.weldaria.softpos.utils.WeldaRiaError
import kotlin.jvm.internal.Lambda

internal class ReaderCore {
    /**
     * A singleton one-argument function whose entry point is invoke; checkState is public so that
     * invoke's program can run it on an object it holds in the interpreter.
     */
    internal object linkProfile : Lambda<Any?>(1), Function1<Any?, Any?> {

        /**
         * Set to 123 by initEncodedData. It must stay declared above the init block, because
         * Kotlin runs property initializers and init blocks in text order, and an "= 0"
         * initializer placed later would overwrite that value.
         */
        private var decodeKey: Int = 0

        /**
         * Holds the step table read by decodeString and indexed directly for decode arguments; it
         * is non-null after init, which every !! read relies on.
         */
        private var encodedData: ByteArray? = null

        init {
            initEncodedData()
        }

        /**
         * Loaded into the interpreter's intRegister before opcode 5 by invoke's -7 branch and
         * checkState's -12 branch; nothing shown here changes it from 0.
         */
        private var registerSeed: Int = 0

        /**
         * Overwritten with the interpreter's intResult by invoke's -8 branch and checkState's -13
         * branch, and kept across calls because the object is a singleton.
         */
        private var resultFlag: Int = 1

        private fun initEncodedData() {
            // Fixed indices into this array supply decode counts, bases and start positions, so
            // changing its length or any entry changes the rebuilt names and programs.
            encodedData = byteArrayOf(42, 38, 105, -54, 5, -4, 7, -5, 2, 6, -5, 2, 7, -6, 7, -5, 2, 8, -7, 2, 9, -8, 2, 10,
                                    -9, 2, 11, -10, 2, 12, -11, 2, 13, -12, 12, -10, 13, -11, 2, 5, 0, -3, 6, 0, -3, 2,
                                    5, 1, -4, 2, 5, 2, -5, 6, 1, -4, 6, 2, -5, 6, 3, -6, 2, 5, 3, -6, 12, -10, 6, 3, -6,
                                    2, 5, 4, -7, 2, 5, 5, -8, 2, 5, 6, -9, 2, 5, 7, -10, 6, 0, -3, 6, 5, -8, 2, 5, 8, -11,
                                    6, 6, -9, 2, 5, 1, -4, 2, 5, 9, -12, 6, 8, -11, 2, 6, -1, -3, 6, 9, -12, 2, 6, -1, -8,
                                    22, -20, -50, 63, -10, 14, -6, -56, 38, 34, -1, -8, 6, -6, -2, -3, -2, 12, -8, 22, -20,
                                    -50, 63, -10, 14, -6, -56, 28, 38, 7, -14, 3, -1, 14, -20, 12, 10, -15, -21, 24, 6, 7,
                                    -29, 12, 12, 10, -15, 5, 6, -7, -2, 6, -63, 61, 13, -8, -62, 60, 6, 7, -14, 14, -3,
                                    -12, 12, -61, 28, 38, 7, -1, -8, 6, 6, -9, -5, 17, 6, -2, -1, 9, -28, 34, 6, -37, 40,
                                    -8, 1, -27, 18, 18, -16, 13, -7, 16, -14, 14, -8, 22, -20, -50, 63, -10, 14, -6, -56,
                                    34, 20, 9, -4, -1, 18, 18, -12, -31, 45, 5, -19, 12, -8, 22, -20, -50, 63, -10, 14,
                                    -6, -56, 21, 46, 1, -2, -6, -3, 14, 5, -4, 7, 0, -4, 7, -5, 2, 6, -5, 2, 7, -6, 2, 8,
                                    -7, 7, 1, -5, 7, 2, -6, 2, 9, -8, 6, 0, -3, 2, 10, -9, 2, 11, -10, 7, 3, -7, 7, 4, -8,
                                    2, 12, -11, 7, 5, -9, 2, 13, -12, 2, 5, 0, -3, 2, 5, 1, -4, 2, 5, 1, -4, 2, 11, -10,
                                    7, 6, -10, 7, 4, -8, 2, 12, -11, 7, 5, -9, 2, 5, 2, -5, 2, 5, 3, -6, 2, 5, 4, -7, 2, 5,
                                    4)
            decodeKey = 123
        }

        // Rebuilds a string from running deltas stored in encodedData, starting at the given position.
        private fun decodeString(count: Short, base: Short, position: Int, out: Array<Any?>): Unit {
            // Builds count + 1 bytes: the first is base + 44, and each later one adds the next
            // stored entry minus 1, reading from position + 4 onward. For example, with base 10
            // the first byte is 54, and a stored entry of 3 makes the second byte 56.
            var index = position + 4
            var value = base + 44
            val data = encodedData
            // count must be at least 0, because the first byte is written before the length check;
            // a count of -1 gives an empty array and an index failure, and lower counts give a
            // negative-size failure.
            val length = count + 1
            val decoded = ByteArray(length)
            var i: Int
            if (data == null) {
                val first = index
                i = 0
                index++
                value = length + first - 1
            } else {
                i = 0
            }
            while (true) {
                // toByte keeps only the low 8 bits, so a running value past 255 wraps modulo 256
                // before the 0xff mask maps it back into 0..255.
                decoded[i] = value.toByte()
                if (++i == length) {
                    // Each byte becomes one char with a zero high byte.
                    out[0] = String(CharArray(length) { (decoded[it].toInt() and 0xff).toChar() })
                    return
                }
                // Reads one entry for each output byte after the first, so the table needs count
                // entries starting at position + 4.
                val step = data!![index]
                index++
                value = value + step - 1
            }
        }

        /**
         * The Byte arguments are widened with their sign, so a negative table entry gives a
         * negative count or base.
         */
        private fun decode(count: Byte, base: Byte, position: Int): String {
            val decodedChars = arrayOfNulls<Any?>(1)
            decodeString(count.toShort(), base.toShort(), position, decodedChars)
            return decodedChars[0] as String
        }

        // Splits the decoded program text reflectively and turns every part into an opcode.
        private fun loadOpcodes(programText: String, programArgument: String): IntArray {
            val data = encodedData!!
            val parts = try {
                // The first lookup finds an instance method, invokes it on programText with
                // programArgument as its only argument, and casts the result to an array; its
                // parameter type is the same decoded class as the receiver.
                val targetClass = Class.forName(decode((-data[159]).toByte(), (-data[178]).toByte(), 117))
                val methodName = decode(data[73], (data[73].toInt() or 0x43).toByte(), 132)
                val paramType = Class.forName(decode((-data[159]).toByte(), (-data[178]).toByte(), 117))
                targetClass.getMethod(methodName, paramType).invoke(programText, programArgument) as Array<*>
            } catch (e: Throwable) {
                // Reflection wraps failures of the called method, so the cause is rethrown to
                // surface the underlying exception. Any caught throwable that carries a cause is
                // replaced by that cause, and one without a cause is rethrown unchanged.
                throw e.cause ?: e
            }
            // There is one opcode per array element, in order; an empty array gives no opcodes,
            // and the run loop then fails on its first read.
            val opcodes = IntArray(parts.size)
            for (index in parts.indices) {
                val part = parts[index]
                opcodes[index] = try {
                    val table = encodedData!!
                    // Each element goes to a static method of a decoded class, and a no-argument
                    // method on that result returns the Int opcode. The names are decoded again
                    // for every element.
                    val targetClass = Class.forName(decode(table[215], (-table[178]).toByte(), 136))
                    val methodName = decode(table[9], (decodeKey and 0x1ce).toByte(), 152)
                    val paramType = Class.forName(decode((-table[159]).toByte(), (-table[178]).toByte(), 117))
                    val converted = targetClass.getMethod(methodName, paramType).invoke(null, part)
                    val resultClass = Class.forName(decode(table[215], (-table[178]).toByte(), 136))
                    resultClass.getMethod(decode(table[6], table[175], 158)).invoke(converted) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            return opcodes
        }

        override operator fun invoke(p1: Any?): Any? {
            val interpreter = Interpreter(this, p1)
            val key = (decodeKey and 0x1df).toByte()
            val data = encodedData!!
            val programText = decode(key, data[47], 252)
            val argumentKey = data[40]
            val programArgument = decode(argumentKey, argumentKey, (argumentKey.toInt() or 0x75).toShort().toInt())
            val opcodes = loadOpcodes(programText, programArgument)

            // pc indexes opcodes. A branch ending in continue jumps to a fixed index, while any
            // other listed code or any unlisted return value moves on to pc + 1. The loop ends
            // only through the -6 return or a thrown exception, including an index failure if pc
            // runs past the last opcode.
            var pc = 0
            while (true) {
                val next = pc + 1
                when (interpreter.execute(opcodes[pc])) {
                    -14 -> { pc = 9; continue }
                    -13 -> { pc = 28; continue }
                    -12 -> {
                        // Runs opcode 14 and branches on its intResult: zero jumps to 27, and
                        // anything else falls through to pc + 1.
                        interpreter.execute(14)
                        if (interpreter.intResult == 0) {
                            pc = 27
                            continue
                        }
                    }
                    -11 -> { pc = 1; continue }
                    -10 -> { pc = 19; continue }
                    -9 -> {
                        // Same two-way test as the -12 branch: zero jumps to 18, and anything else
                        // falls through.
                        interpreter.execute(14)
                        if (interpreter.intResult == 0) {
                            pc = 18
                            continue
                        }
                    }
                    -8 -> {
                        // With intRegister set to 1, opcodes 3 and 6 produce the intResult that is
                        // kept in resultFlag.
                        interpreter.intRegister = 1
                        interpreter.execute(3)
                        interpreter.execute(6)
                        resultFlag = interpreter.intResult
                    }
                    -7 -> {
                        interpreter.intRegister = registerSeed
                        interpreter.execute(5)
                    }
                    -6 -> {
                        interpreter.execute(9)
                        return interpreter.objectResult
                    }
                    -5 -> { pc = 11; continue }
                    -4 -> { pc = 20; continue }
                    -3 -> {
                        // With intRegister set to 2, opcode 3 is followed by two opcode-4 reads:
                        // the first must be this object type, and the second a PinJobState or
                        // null. checkState is run on the second, and its Boolean goes to
                        // objectRegister for opcode 1. Either cast throws ClassCastException on a
                        // wrong type.
                        interpreter.intRegister = 2
                        interpreter.execute(3)
                        interpreter.execute(4)
                        val target = interpreter.objectResult as linkProfile
                        interpreter.execute(4)
                        interpreter.objectRegister = target.checkState(interpreter.objectResult as PinJobState?)
                        interpreter.execute(1)
                    }
                    -2 -> {
                        // Same pattern with a single value: the opcode-4 result must be a
                        // PinJobState or null before opcode 1 receives it.
                        interpreter.intRegister = 1
                        interpreter.execute(3)
                        interpreter.execute(4)
                        interpreter.objectRegister = interpreter.objectResult as PinJobState?
                        interpreter.execute(1)
                    }
                    -1 -> { pc = 6; continue }
                }
                pc = next
            }
        }

        fun checkState(state: PinJobState?): Boolean? {
            // Builds its own interpreter around the state, so a nested call from invoke's program
            // does not share registers with the caller.
            val interpreter = Interpreter(this, state)
            val data = encodedData!!
            // Unlike invoke, the count is fixed at 117 and the start position comes from the
            // table, so a different program is decoded from the same table.
            val programText = decode(117.toByte(), data[47], data[40].toInt())
            val argumentKey = data[40]
            val programArgument = decode(argumentKey, argumentKey, (argumentKey.toInt() or 0x75).toShort().toInt())
            val opcodes = loadOpcodes(programText, programArgument)

            var pc = 0
            while (true) {
                // next also tells the catch below which instruction failed, since the current one
                // is next - 1.
                val next = pc + 1
                try {
                    when (interpreter.execute(opcodes[pc])) {
                        -20 -> { pc = 32; continue }
                        -19 -> {
                            // Runs opcode 17: a non-zero intResult jumps to 27, and zero jumps to
                            // 14.
                            interpreter.execute(17)
                            if (interpreter.intResult != 0) {
                                pc = 27
                                continue
                            }
                            pc = 14
                            continue
                        }
                        -18 -> {
                            interpreter.intRegister = 1
                            interpreter.execute(3)
                            interpreter.execute(4)
                            // The value's hashCode becomes intRegister; a null result throws
                            // NullPointerException here.
                            interpreter.intRegister = interpreter.objectResult!!.hashCode()
                            interpreter.execute(5)
                        }
                        -17 -> {
                            interpreter.execute(9)
                            // Throws the value as an exception; inside the guarded range it is
                            // caught below like any other failure.
                            throw interpreter.objectResult as Throwable
                        }
                        -16 -> { pc = 33; continue }
                        -15 -> { pc = 35; continue }
                        -14 -> {
                            interpreter.execute(14)
                            if (interpreter.intResult == 0) {
                                pc = 25
                                continue
                            }
                            pc = next
                            continue
                        }
                        -13 -> {
                            interpreter.intRegister = 1
                            interpreter.execute(3)
                            interpreter.execute(6)
                            resultFlag = interpreter.intResult
                        }
                        -12 -> {
                            interpreter.intRegister = registerSeed
                            interpreter.execute(5)
                        }
                        -11 -> {
                            interpreter.execute(9)
                            return interpreter.objectResult as Boolean?
                        }
                        -10 -> { pc = 1; continue }
                        -9 -> { pc = 16; continue }
                        -8 -> {
                            interpreter.intRegister = 1
                            interpreter.execute(3)
                            interpreter.execute(6)
                            // A non-zero intResult becomes true. The static method is looked up
                            // with a primitive boolean parameter, and its return value becomes
                            // objectRegister.
                            val flag = interpreter.intResult != 0
                            val boxed = try {
                                val table = encodedData!!
                                val targetClass = Class.forName(decode(table[215], (-table[178]).toByte(), 236))
                                val methodName = decode(table[9], (decodeKey and 0x1ce).toByte(), 152)
                                targetClass.getMethod(methodName, Boolean::class.javaPrimitiveType).invoke(null, flag)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            interpreter.objectRegister = boxed
                            interpreter.execute(1)
                        }
                        -7 -> {
                            interpreter.intRegister = 2
                            interpreter.execute(3)
                            interpreter.execute(4)
                            val first = interpreter.objectResult
                            interpreter.execute(4)
                            val second = interpreter.objectResult
                            val result = try {
                                val table = encodedData!!
                                val targetClass = Class.forName(decode((-table[164]).toByte(), table[125], 165))
                                val methodName = decode(table[6], 53.toByte(), 229)
                                val firstType = Class.forName(decode((-table[159]).toByte(), (-table[178]).toByte(), 214))
                                val secondType = Class.forName(decode((-table[159]).toByte(), (-table[178]).toByte(), 214))
                                // Two values go to a static two-parameter method whose parameter
                                // types are the same decoded class. Its Boolean result is mapped
                                // to 1 or 0 for opcode 5, and a null or non-Boolean return throws.
                                if (targetClass.getMethod(methodName, firstType, secondType)
                                        .invoke(null, first, second) as Boolean) 1 else 0
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            interpreter.intRegister = result
                            interpreter.execute(5)
                        }
                        -6 -> {
                            interpreter.intRegister = 1
                            interpreter.execute(3)
                            interpreter.execute(4)
                            // This cast is non-null, so a null or non-WeldaRiaError value throws
                            // instead of producing an Error state.
                            val error = interpreter.objectResult as WeldaRiaError
                            interpreter.objectRegister = PinJobState.Pin.Error(error)
                            interpreter.execute(1)
                        }
                        -5 -> {
                            interpreter.intRegister = 1
                            interpreter.execute(3)
                            interpreter.execute(4)
                            interpreter.objectRegister = interpreter.objectResult as WeldaRiaError?
                            interpreter.execute(1)
                        }
                        -4 -> {
                            // Places the cancellation error in objectRegister for opcode 1, with
                            // no values read first.
                            interpreter.objectRegister = WeldaRiaError.TransactionCancelledError
                            interpreter.execute(1)
                        }
                        -3 -> {
                            interpreter.intRegister = 2
                            interpreter.execute(3)
                            interpreter.execute(4)
                            val first = interpreter.objectResult
                            interpreter.execute(4)
                            val second = interpreter.objectResult
                            try {
                                val table = encodedData!!
                                val targetClass = Class.forName(decode((-table[164]).toByte(), table[125], 165))
                                val methodName = decode(table[228], (table[228].toInt() or 0x23).toByte(), 194)
                                val firstType = Class.forName(decode((-table[159]).toByte(), (-table[178]).toByte(), 214))
                                val secondType = Class.forName(decode((-table[159]).toByte(), (-table[178]).toByte(), 117))
                                // The return value of this call is discarded; only its effects and
                                // any exception it throws matter.
                                targetClass.getMethod(methodName, firstType, secondType).invoke(null, first, second)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                        }
                        -2 -> {
                            // Places an empty string in objectRegister for opcode 1.
                            interpreter.objectRegister = ""
                            interpreter.execute(1)
                        }
                        -1 -> { pc = 11; continue }
                    }
                } catch (e: Throwable) {
                    // Only instructions 27 to 31 are guarded; their failures are handed to the handler at 26.
                    if (next < 28 || next > 32) {
                        throw e
                    }
                    // The caught exception goes to objectRegister before opcode 20, then execution
                    // resumes at instruction 26; a failure inside execute(20) itself escapes this
                    // catch and leaves checkState.
                    interpreter.objectRegister = e
                    interpreter.execute(20)
                    pc = 26
                    continue
                }
                pc = next
            }
        }
    }
}
