/*
 * Answers a card command given as class byte, instruction byte and data by running an integer
 * opcode program on an EmvKt interpreter and returning the bytes it yields. The program text and
 * its token separator come from decodeString. The text is split and each token is parsed into an
 * int through methods looked up by reflection. A loop then feeds ops[pc] to emv.execute. Each
 * negative code it returns makes the host jump, call a reflective or TextUtils helper, or move
 * values in and out of the interpreter through frameSize, objectInput, result and funIntResult.
 * Code -17 returns a result; code -23 throws one. Failures can be redirected to pc 46, and the
 * companion object holds state shared by every instance.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers.mockcards

import android.text.TextUtils
import io.weldaria.softpos.kernelsdk.utils.hexStringToByteArray

// Members used here and declared elsewhere in this class:
// private fun decodeAlias(i: Int, s: Short, b: Byte, i1: Int, i2: Int, os: Array<Any?>)
// private fun decodeString(s: Short, s1: Short, b: Byte, os: Array<Any?>)
// private fun <T : Throwable> rethrow(thrown: Throwable): RuntimeException
class MockMasterCard : IMockCard {
    private val cardData: String

    // Decodes an opcode program and runs it on an EmvKt interpreter for the given command.
    override fun sendCommand(
        cla: Byte,
        ins: Byte,
        data: ByteArray
    ): ByteArray? {
        // Any throwable escaping the whole run, including one the interpreter loop does not
        // handle, ends up in rethrow at the bottom and is thrown from there.
        try {
            // One interpreter per call, bound to this card and the incoming command, so no program
            // state carries over between commands except the companion fields.
            val emv = EmvKt(this, cla, ins, data)
            val base = decodeBase
            val keys = decodeKeys
            // decodeString returns nothing and writes its output into slot 0 of the array it is
            // given, so every decoded value uses a fresh one-element holder like this.
            val programOut = arrayOfNulls<Any>(1)
            decodeString(335.toShort(), (base or 0x2c8).toShort(), keys[999], programOut)
            val program = programOut[0] as String
            val separatorOut = arrayOfNulls<Any>(1)
            decodeString(555.toShort(), (-keys[2]).toShort(), (keys[999] + 1).toByte(), separatorOut)
            val separator = separatorOut[0] as String
            // The same key is used again for the method name decoded in the -6 branch.
            val methodKey: Short = 551

            // Split the program text into its opcode tokens.
            val parts = try {
                val args = arrayOf<Any?>(separator)
                val classOut = arrayOfNulls<Any>(1)
                decodeString((base or 0x208).toShort(), (-keys[2]).toShort(), keys[22], classOut)
                val targetClass = Class.forName(classOut[0] as String)
                val nameOut = arrayOfNulls<Any>(1)
                decodeString(methodKey, 104.toShort(), keys[109], nameOut)
                val methodName = nameOut[0] as String
                val paramOut = arrayOfNulls<Any>(1)
                decodeString((base or 0x208).toShort(), (-keys[2]).toShort(), keys[22], paramOut)
                val paramClass = Class.forName(paramOut[0] as String)
                // The decoded method is invoked on the program string itself with the separator as
                // its only argument, and its result is taken as an array of tokens.
                targetClass.getMethod(methodName, paramClass).invoke(program, *args) as Array<*>
            } catch (e: Throwable) {
                // Reflection wraps a failure thrown by the target in an exception whose cause is
                // the real error, so the cause is rethrown; if there is no cause, the caught
                // throwable itself is rethrown.
                throw e.cause ?: e
            }

            // Turn every token into an integer opcode.
            val ops = IntArray(parts.size)
            for (i in parts.indices) {
                val part = parts[i]
                // Each token goes through two reflective steps: a static method on the decoded
                // class gets the token as its argument, then a no-argument method is called on
                // that returned object, and its value is cast to Int.
                ops[i] = try {
                    val args = arrayOf<Any?>(part)
                    val boxOut = arrayOfNulls<Any>(1)
                    decodeString(539.toShort(), 108.toShort(), keys[22], boxOut)
                    val boxClass = Class.forName(boxOut[0] as String)
                    val parseOut = arrayOfNulls<Any>(1)
                    decodeString(549.toShort(), (base or 0x68).toShort(), keys[33], parseOut)
                    val parseName = parseOut[0] as String
                    val paramOut = arrayOfNulls<Any>(1)
                    decodeString((base or 0x208).toShort(), (-keys[2]).toShort(), keys[22], paramOut)
                    val paramClass = Class.forName(paramOut[0] as String)
                    val boxed = boxClass.getMethod(parseName, paramClass).invoke(null, *args)
                    val unboxOut = arrayOfNulls<Any>(1)
                    decodeString(539.toShort(), 108.toShort(), keys[22], unboxOut)
                    val unboxClass = Class.forName(unboxOut[0] as String)
                    val valueOut = arrayOfNulls<Any>(1)
                    decodeString(548.toShort(), 130.toShort(), keys[52], valueOut)
                    unboxClass.getMethod(valueOut[0] as String).invoke(boxed) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // The program counter starts at the first opcode, and the loop only ends by a return
            // or a throw.
            var pc = 0
            while (true) {
                // next defaults to the following opcode. A branch either overrides it or jumps at
                // once with pc plus continue, which skips the pc = next step at the bottom.
                var next = pc + 1
                try {
                    // emv.execute returns a code. Codes -1 through -28 pick a host action below;
                    // any other code falls through, so pc simply advances to next.
                    when (emv.execute(ops[pc])) {
                        -28 -> {
                            pc = 62
                            continue
                        }
                        -27 -> {
                            // The two conditions reduce to value == 18. Example: 18 jumps to pc
                            // 35, while 5 or any other value falls through to pc 47, because next
                            // was set to 47 just before.
                            emv.execute(27)
                            val value = emv.funIntResult
                            next = 47
                            if (value != 5 && value == 18) {
                                pc = 35
                                continue
                            }
                        }
                        -26 -> {
                            pc = 1
                            continue
                        }
                        -25 -> {
                            pc = 61
                            continue
                        }
                        -24 -> {
                            // A zero result from execute(15) jumps to pc 60; any other value
                            // continues at the next opcode.
                            emv.execute(15)
                            if (emv.funIntResult == 0) {
                                pc = 60
                                continue
                            }
                        }
                        -23 -> {
                            emv.execute(7)
                            // This throw is caught by the handler just below with next = pc + 1.
                            // It is recovered only when that lands in 48..51; otherwise it leaves
                            // sendCommand.
                            throw emv.result as Throwable
                        }
                        -22 -> {
                            pc = 63
                            continue
                        }
                        -21 -> {
                            pc = 65
                            continue
                        }
                        -20 -> {
                            // Same test as the -24 branch, but a zero result jumps to pc 45.
                            emv.execute(15)
                            if (emv.funIntResult == 0) {
                                pc = 45
                                continue
                            }
                        }
                        -19 -> {
                            emv.frameSize = 1
                            emv.execute(1)
                            emv.execute(14)
                            // The int read from the interpreter is stored in a companion field, so
                            // it is seen by every MockMasterCard instance, not just this one.
                            lastIntResult = emv.funIntResult
                        }
                        -18 -> {
                            // Hands the interpreter the int kept in the companion field via
                            // frameSize before execute(9); nothing in this method writes that
                            // field.
                            emv.frameSize = presetFrameSize
                            emv.execute(9)
                        }
                        -17 -> {
                            emv.execute(7)
                            // The normal exit: the interpreter's current result is returned as the
                            // response bytes, and it may be null.
                            return emv.result as ByteArray?
                        }
                        -16 -> {
                            pc = 51
                            continue
                        }
                        -15 -> {
                            pc = 37
                            continue
                        }
                        -14 -> {
                            emv.frameSize = 1
                            emv.execute(1)
                            emv.execute(2)
                            // The string taken from the interpreter is converted from hex text
                            // into bytes. That byte array is handed back through objectInput and
                            // execute(3).
                            emv.objectInput = hexStringToByteArray(emv.result as String)
                            emv.execute(3)
                        }
                        -13 -> {
                            emv.frameSize = 1
                            emv.execute(1)
                            emv.execute(2)
                            val target = emv.result
                            val value = try {
                                val classOut = arrayOfNulls<Any>(1)
                                decodeString((base or 0x208).toShort(), (-keys[2]).toShort(), keys[22], classOut)
                                val targetClass = Class.forName(classOut[0] as String)
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeString(550.toShort(), (base or 0x163).toShort(), keys[52], nameOut)
                                // A no-argument method, found by a decoded name on a decoded
                                // class, is called on the object just taken from the interpreter,
                                // and its return value is pushed back.
                                targetClass.getMethod(nameOut[0] as String).invoke(target)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            emv.objectInput = value
                            emv.execute(3)
                        }
                        -12 -> {
                            emv.frameSize = 5
                            emv.execute(1)
                            emv.execute(14)
                            val first = emv.funIntResult
                            emv.execute(14)
                            // Five ints are read in order and narrowed to fit decodeAlias's
                            // parameters. Example: 70000.toShort() gives 4464, and 300.toByte() in
                            // the next step gives 44.
                            val second = emv.funIntResult.toShort()
                            emv.execute(14)
                            val third = emv.funIntResult.toByte()
                            emv.execute(14)
                            val fourth = emv.funIntResult
                            emv.execute(14)
                            val fifth = emv.funIntResult
                            val aliasOut = arrayOfNulls<Any>(1)
                            decodeAlias(first, second, third, fourth, fifth, aliasOut)
                            // The decoded alias may be null; it is passed back to the interpreter
                            // as is.
                            emv.objectInput = aliasOut[0] as String?
                            emv.execute(3)
                        }
                        -11 -> {
                            emv.frameSize = 2
                            emv.execute(1)
                            emv.execute(2)
                            val text = emv.result as CharSequence?
                            emv.execute(14)
                            // TextUtils.getOffsetAfter gives the offset just past the character at
                            // the given offset, stepping over a whole surrogate pair. That offset
                            // goes back to the interpreter through frameSize and execute(9).
                            emv.frameSize = TextUtils.getOffsetAfter(text, emv.funIntResult)
                            emv.execute(9)
                        }
                        -10 -> {
                            // Constant ints are handed to the interpreter the same way in the -8
                            // and -4 branches.
                            emv.frameSize = -1894550986
                            emv.execute(9)
                        }
                        -9 -> {
                            emv.frameSize = 1
                            emv.execute(1)
                            emv.execute(2)
                            val argument = emv.result
                            val value = try {
                                val args = arrayOf<Any?>(argument)
                                val classKey = (base or 0x200).toShort()
                                val classOut = arrayOfNulls<Any>(1)
                                decodeString(classKey, (classKey.toInt() or 0x1c3).toShort(), keys[96], classOut)
                                val targetClass = Class.forName(classOut[0] as String)
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeString((base or 0x20a).toShort(), 1006.toShort(), keys[96], nameOut)
                                // A static method taking one String is invoked with the object
                                // taken from the interpreter, and its Int result is passed back
                                // through frameSize.
                                targetClass.getMethod(nameOut[0] as String, String::class.java)
                                    .invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            emv.frameSize = value
                            emv.execute(9)
                        }
                        -8 -> {
                            emv.frameSize = 1519322593
                            emv.execute(9)
                        }
                        -7 -> {
                            emv.frameSize = 2
                            emv.execute(1)
                            emv.execute(55)
                            // Floats travel through execute(55) and funFloat, and the float result
                            // goes back through floatResult and execute(56), not through
                            // frameSize.
                            val first = emv.funFloat
                            emv.execute(55)
                            val second = emv.funFloat
                            val value = try {
                                val args = arrayOf<Any?>(first, second)
                                val classOut = arrayOfNulls<Any>(1)
                                decodeString((base or 0x201).toShort(), (base or 0x3a8).toShort(), keys[96], classOut)
                                val targetClass = Class.forName(classOut[0] as String)
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeString(550.toShort(), 978.toShort(), keys[17], nameOut)
                                targetClass.getMethod(
                                    nameOut[0] as String,
                                    Float::class.javaPrimitiveType,
                                    Float::class.javaPrimitiveType
                                ).invoke(null, *args) as Float
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            emv.floatResult = value
                            emv.execute(56)
                        }
                        -6 -> {
                            emv.frameSize = 1
                            emv.execute(1)
                            emv.execute(14)
                            val argument = emv.funIntResult
                            val value = try {
                                val args = arrayOf<Any?>(argument)
                                val classOut = arrayOfNulls<Any>(1)
                                decodeString((base or 0x202).toShort(), 709.toShort(), keys[96], classOut)
                                val targetClass = Class.forName(classOut[0] as String)
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeString(methodKey, 952.toShort(), keys[125], nameOut)
                                // Like the -9 branch, but the static method takes a primitive int,
                                // and the argument is read with execute(14) instead of execute(2).
                                targetClass.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                    .invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            emv.frameSize = value
                            emv.execute(9)
                        }
                        -5 -> {
                            emv.frameSize = 3
                            emv.execute(1)
                            emv.execute(2)
                            val text = emv.result as CharSequence?
                            emv.execute(14)
                            // The int is narrowed to a Char by code point, so 65 becomes 'A'.
                            val ch = emv.funIntResult.toChar()
                            emv.execute(14)
                            // TextUtils.lastIndexOf searches backward for ch from the given index
                            // and yields -1 when it is absent; that index is passed back to the
                            // interpreter.
                            emv.frameSize = TextUtils.lastIndexOf(text, ch, emv.funIntResult)
                            emv.execute(9)
                        }
                        -4 -> {
                            emv.frameSize = 1465032850
                            emv.execute(9)
                        }
                        -3 -> {
                            emv.frameSize = 2
                            emv.execute(1)
                            emv.execute(2)
                            val first = emv.result
                            emv.execute(2)
                            val second = emv.result
                            try {
                                val args = arrayOf<Any?>(first, second)
                                val classOut = arrayOfNulls<Any>(1)
                                decodeString(526.toShort(), 602.toShort(), keys[43], classOut)
                                val targetClass = Class.forName(classOut[0] as String)
                                val nameKey = (base or 0x203).toShort()
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeString(nameKey, (nameKey.toInt() or 0x60).toShort(), keys[1696], nameOut)
                                val methodName = nameOut[0] as String
                                val firstParamOut = arrayOfNulls<Any>(1)
                                decodeString((base or 0x208).toShort(), 651.toShort(), keys[22], firstParamOut)
                                val firstParam = Class.forName(firstParamOut[0] as String)
                                val secondParamOut = arrayOfNulls<Any>(1)
                                decodeString((base or 0x208).toShort(), (-keys[2]).toShort(), keys[22], secondParamOut)
                                val secondParam = Class.forName(secondParamOut[0] as String)
                                // The static two-argument call is made for its effect only; its
                                // return value is discarded and nothing is passed back to the
                                // interpreter.
                                targetClass.getMethod(methodName, firstParam, secondParam).invoke(null, *args)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                        }
                        -2 -> {
                            // Hands the interpreter an empty string as its next object.
                            emv.objectInput = ""
                            emv.execute(3)
                        }
                        -1 -> {
                            pc = 31
                            continue
                        }
                        else -> {
                        }
                    }
                } catch (e: Throwable) {
                    // Only the handler range 48..51 takes over a failure; anything else propagates.
                    if (next < 48 || next > 51) {
                        throw e
                    }
                    // Example: if next is 49, the throwable is handed to the interpreter,
                    // execute(30) is run and the program resumes at pc 46. If next is 52, the
                    // throwable leaves the loop.
                    emv.objectInput = e
                    emv.execute(30)
                    pc = 46
                    continue
                }
                // Reached only when no branch jumped or returned: advances to next, which is pc +
                // 1 unless the -27 branch set it.
                pc = next
            }
        } catch (undeclared: Throwable) {
            // rethrow builds the exception to throw from any caught throwable, so sendCommand
            // needs no checked-exception declarations.
            throw rethrow<RuntimeException>(undeclared)
        }
    }

    /**
     * Fields here are static, shared by all instances and written with no synchronization, so
     * commands sent to different cards at once can see each other's values.
     */
    companion object {
        private val decodeBase: Int
        private val decodeKeys: ByteArray
        private var shortTable: ShortArray? = null
        /**
         * Read by the -18 branch as the int handed to the interpreter.
         */
        private var presetFrameSize = 0
        /**
         * Overwritten by every -19 opcode; it keeps only the latest value across all cards.
         */
        private var lastIntResult = 0
        private var charTable: CharArray? = null
        private var charTableIndex = 0
        private var shortTableIndex = 0
        private var byteTableIndex = 0
        private var byteTable: ByteArray? = null
    }
}
