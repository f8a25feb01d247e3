/*
 * Holds three encrypted-payload strings and builds a JSONObject from them by running a list of int
 * codes rather than through direct calls. toJson first gets an array of parts from a reflective
 * call on a decoded string, turns each part into an int code, then walks those codes with a
 * program counter. Each code goes to the execute method of the object returned by onResult(this),
 * and negative results select an action: a jump, a branch on intRegister, a reflective call, or a
 * read of one of the three fields. Every class name, method name and most literals come from
 * decodeString, which reads the shared keySeed and byteTable, so byteTable must be assigned before
 * toJson runs. The JSONObject is returned only by the -31 action, and the -37 action throws
 * whatever objectRegister holds.
 */
package io.weldaria.softpos.trustsdk

import org.json.JSONObject

/**
 * With a private constructor, instances can only be created from within this class body; the three
 * strings are read only by the -11, -17 and -18 actions in toJson.
 */
class TrustEncryptedData private constructor(
    private val encryptedData: String,
    private val iv: String,
    private val authTag: String
) {


    /**
     * Convert to JSON object
     */
    fun toJson(): JSONObject {
        // Every execute call below reads and writes the registers and operands of this one object;
        // the field-reading actions cast its objectRegister to TrustEncryptedData and throw
        // ClassCastException if another value is there.
        val result = onResult(this)
        // The first read of byteTable throws UninitializedPropertyAccessException if the lateinit
        // field was never assigned.
        val table = byteTable
        // encoded becomes the receiver and argument the only argument of the reflective call
        // below; all three inputs to decodeString mix constants, keySeed bits and table bytes.
        val encoded = decodeString(355, table[874].toInt(), table[33].toShort())
        val argument = decodeString((keySeed or 0x41).toShort().toInt(), (table[874] + 1).toByte().toInt(), 435)
        // typeKey is reused everywhere the class name built from (keySeed or 0x41, table[52]) is
        // decoded, so those lookups all pass the same arguments.
        val typeKey: Short = 420

        // Split the encoded text and turn every part into an opcode.
        val parts = try {
            // The method is invoked on encoded with argument as its single parameter, and its
            // result must be an array, or the cast throws ClassCastException.
            val args = arrayOf<Any?>(argument)
            val targetClass = Class.forName(decodeString((keySeed or 0x41).toShort().toInt(), table[52].toInt(), typeKey))
            val nameByte = table[113]
            val methodName = decodeString(108, nameByte.toInt(), (nameByte.toInt() or 0x1ac).toShort())
            val paramTypes = arrayOfNulls<Class<*>>(1)
            // The parameter type is decoded with exactly the arguments used for targetClass above.
            paramTypes[0] = Class.forName(decodeString((keySeed or 0x41).toShort().toInt(), table[52].toInt(), typeKey))
            targetClass.getMethod(methodName, *paramTypes).invoke(encoded, *args) as Array<*>
        } catch (e: Throwable) {
            // Method.invoke wraps anything thrown by the called method in
            // InvocationTargetException, so rethrowing the cause surfaces the original error;
            // failures that carry no cause are rethrown as they are.
            throw e.cause ?: e
        }

        // One code per part, in the same order; with zero parts codes is empty, the first
        // codes[pc] read throws ArrayIndexOutOfBoundsException, and because next is then 1 the
        // catch rethrows it.
        val codes = IntArray(parts.size)
        for (index in parts.indices) {
            val part = parts[index]
            val code = try {
                // Each part goes through a static one-argument call (null receiver), then a
                // no-argument instance method on the returned value, whose result is cast to Int.
                val targetClass = Class.forName(decodeString((keySeed shl 2).toShort().toInt(), table[52].toInt(), 419))
                val nameByte = table[33]
                val methodName = decodeString(128, nameByte.toInt(), (nameByte.toInt() or 0x1ad).toShort())
                val paramTypes = arrayOfNulls<Class<*>>(1)
                paramTypes[0] = Class.forName(decodeString((keySeed or 0x41).toShort().toInt(), table[52].toInt(), typeKey))
                val converted = targetClass.getMethod(methodName, *paramTypes).invoke(null, part)
                val valueClass = Class.forName(decodeString((keySeed shl 2).toShort().toInt(), table[52].toInt(), 419))
                valueClass.getMethod(decodeString(134, table[55].toInt(), 428)).invoke(converted) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            codes[index] = code
        }

        // Run the opcodes on the interpreter state until one of them returns or throws.
        var pc = 0
        // The loop ends only by the return in the -31 case or by a thrown exception; jump cases
        // set pc directly and continue@loop skips the pc = next step.
        loop@ while (true) {
            // next is fixed before execute runs, so the catch block can tell which code failed
            // even after a case has changed state.
            val next = pc + 1
            try {
                // Results from -48 to -1 are handled here; any other value takes the empty else
                // branch and simply advances to the next code.
                when (result.execute(codes[pc])) {
                    -48 -> {
                        pc = 126
                        continue@loop
                    }
                    -47 -> {
                        result.execute(19)
                        // Two-way branch after execute(19): intRegister 37 goes to 60 and any
                        // other value to 88.
                        pc = if (result.intRegister != 37) 88 else 60
                        continue@loop
                    }
                    -46 -> {
                        pc = 121
                        continue@loop
                    }
                    -45 -> {
                        result.execute(19)
                        // Same two-way pattern with 0 as the tested value: 0 goes to 68, anything
                        // else to 84.
                        pc = if (result.intRegister != 0) 84 else 68
                        continue@loop
                    }
                    -44 -> {
                        pc = 116
                        continue@loop
                    }
                    -43 -> {
                        result.execute(19)
                        // Here 32 goes to 98 and every other value to 43.
                        pc = if (result.intRegister != 32) 43 else 98
                        continue@loop
                    }
                    -42 -> {
                        pc = 117
                        continue@loop
                    }
                    -41 -> {
                        pc = 119
                        continue@loop
                    }
                    -40 -> {
                        result.execute(55)
                        // Only 0 jumps to 97; a nonzero intRegister is not a jump here, so control
                        // leaves the when and continues at next.
                        if (result.intRegister == 0) {
                            pc = 97
                            continue@loop
                        }
                    }
                    -39 -> {
                        // In every case of this method the count put in numberOperand before
                        // execute(1) equals the number of values read afterwards; here one int is
                        // read through execute(15).
                        result.numberOperand = 1
                        result.execute(1)
                        result.execute(15)
                        // The saved slots cross over: this case fills secondarySavedInt, which -32
                        // hands back, while -38 hands back primarySavedInt, filled by -33.
                        secondarySavedInt = result.intRegister
                    }
                    -38 -> {
                        // A saved int re-enters through numberOperand and execute(9), the same
                        // step used for every int result in this method.
                        result.numberOperand = primarySavedInt
                        result.execute(9)
                    }
                    -37 -> {
                        result.execute(8)
                        // This throw sits inside the try, so when pc is 84 to 87 it is caught and
                        // routed to the handler at 83 instead of leaving toJson.
                        throw result.objectRegister as Throwable
                    }
                    -36 -> {
                        pc = 122
                        continue@loop
                    }
                    -35 -> {
                        pc = 124
                        continue@loop
                    }
                    -34 -> {
                        result.execute(16)
                        if (result.intRegister == 0) {
                            pc = 82
                            continue@loop
                        }
                    }
                    -33 -> {
                        result.numberOperand = 1
                        result.execute(1)
                        result.execute(15)
                        primarySavedInt = result.intRegister
                    }
                    -32 -> {
                        result.numberOperand = secondarySavedInt
                        result.execute(9)
                    }
                    -31 -> {
                        result.execute(8)
                        // After execute(8) the object register must hold a JSONObject, or the cast
                        // throws ClassCastException.
                        return result.objectRegister as JSONObject
                    }
                    -30 -> {
                        pc = 1
                        continue@loop
                    }
                    -29 -> {
                        pc = 73
                        continue@loop
                    }
                    -28 -> {
                        pc = 70
                        continue@loop
                    }
                    -27 -> {
                        pc = 62
                        continue@loop
                    }
                    -26 -> {
                        val value = try {
                            val targetClass = Class.forName(decodeString(858, table[100].toInt(), 406))
                            val methodName = decodeString(965, table[129].toInt(), 417)
                            // Static no-argument call whose Int result is fed back with
                            // execute(9); -16 and -13 use the same class arguments with different
                            // method names.
                            targetClass.getMethod(methodName).invoke(null) as Int
                        } catch (e2: Throwable) {
                            throw e2.cause ?: e2
                        }
                        result.numberOperand = value
                        result.execute(9)
                    }
                    -25 -> {
                        // Object results, including these empty strings, are handed back through
                        // objectOperand and execute(3).
                        result.objectOperand = ""
                        result.execute(3)
                    }
                    -24 -> {
                        result.objectOperand = ""
                        result.execute(3)
                    }
                    -23 -> {
                        result.numberOperand = 2
                        result.execute(1)
                        result.execute(2)
                        // Two values are read in order, an object through execute(2) and then an
                        // int through execute(15), and become the arguments of a static call typed
                        // (decoded class, int).
                        val target = result.objectRegister
                        result.execute(15)
                        val amount = result.intRegister
                        val value = try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = amount
                            args[0] = target
                            val targetClass = Class.forName(decodeString(910, table[100].toInt(), (keySeed or 0x182).toShort()))
                            val methodName = decodeString(931, table[129].toInt(), 422)
                            val paramTypes = arrayOfNulls<Class<*>>(2)
                            val typeByte = table[52]
                            paramTypes[0] = Class.forName(decodeString(944, typeByte.toInt(), (typeByte.toInt() or 0x192).toShort()))
                            // Int::class.javaPrimitiveType is the primitive int class, so the
                            // lookup matches an int parameter, not Integer.
                            paramTypes[1] = Int::class.javaPrimitiveType
                            targetClass.getMethod(methodName, *paramTypes).invoke(null, *args) as Int
                        } catch (e2: Throwable) {
                            throw e2.cause ?: e2
                        }
                        result.numberOperand = value
                        result.execute(9)
                    }
                    -22 -> {
                        result.objectOperand = ""
                        result.execute(3)
                    }
                    -21 -> {
                        pc = 127
                        continue@loop
                    }
                    -20 -> {
                        pc = 129
                        continue@loop
                    }
                    -19 -> {
                        result.execute(45)
                        if (result.intRegister == 0) {
                            pc = 42
                            continue@loop
                        }
                    }
                    -18 -> {
                        result.numberOperand = 1
                        result.execute(1)
                        result.execute(2)
                        // The cast lets this case read the private authTag of whatever instance
                        // sits in objectRegister, not only this one.
                        result.objectOperand = (result.objectRegister as TrustEncryptedData).authTag
                        result.execute(3)
                    }
                    -17 -> {
                        result.numberOperand = 1
                        result.execute(1)
                        result.execute(2)
                        result.objectOperand = (result.objectRegister as TrustEncryptedData).iv
                        result.execute(3)
                    }
                    -16 -> {
                        val value = try {
                            val targetClass = Class.forName(decodeString(858, table[100].toInt(), 406))
                            val methodName = decodeString(898, table[129].toInt(), 423)
                            targetClass.getMethod(methodName).invoke(null) as Int
                        } catch (e2: Throwable) {
                            throw e2.cause ?: e2
                        }
                        result.numberOperand = value
                        result.execute(9)
                    }
                    -15 -> {
                        result.objectOperand = ""
                        result.execute(3)
                    }
                    -14 -> {
                        result.objectOperand = ""
                        result.execute(3)
                    }
                    -13 -> {
                        val value = try {
                            val targetClass = Class.forName(decodeString(858, table[100].toInt(), 406))
                            val methodName = decodeString(887, table[129].toInt(), 424)
                            targetClass.getMethod(methodName).invoke(null) as Int
                        } catch (e2: Throwable) {
                            throw e2.cause ?: e2
                        }
                        result.numberOperand = value
                        result.execute(9)
                    }
                    -12 -> {
                        // Three objects are read: the receiver first, then the two arguments,
                        // which go into args in that same order.
                        result.numberOperand = 3
                        result.execute(1)
                        result.execute(2)
                        val target = result.objectRegister
                        result.execute(2)
                        val first = result.objectRegister
                        result.execute(2)
                        val second = result.objectRegister
                        val value = try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = second
                            args[0] = first
                            val targetClass = Class.forName(decodeString(790, table[13].toInt(), 417))
                            val methodName = decodeString(841, table[10].toInt(), 433)
                            val paramTypes = arrayOfNulls<Class<*>>(2)
                            paramTypes[0] = Class.forName(decodeString((keySeed or 0x41).toShort().toInt(), table[52].toInt(), typeKey))
                            paramTypes[1] = Class.forName(decodeString(843, table[52].toInt(), typeKey))
                            // Instance call on target; its result, of any type, is handed back as
                            // an object.
                            targetClass.getMethod(methodName, *paramTypes).invoke(target, *args)
                        } catch (e2: Throwable) {
                            throw e2.cause ?: e2
                        }
                        result.objectOperand = value
                        result.execute(3)
                    }
                    -11 -> {
                        result.numberOperand = 1
                        result.execute(1)
                        result.execute(2)
                        result.objectOperand = (result.objectRegister as TrustEncryptedData).encryptedData
                        result.execute(3)
                    }
                    -10 -> {
                        result.numberOperand = 1
                        result.execute(1)
                        result.execute(2)
                        // The single value read becomes the receiver of a no-argument method on
                        // the class decoded with typeKey.
                        val target = result.objectRegister
                        val value = try {
                            val targetClass = Class.forName(decodeString((keySeed or 0x41).toShort().toInt(), table[52].toInt(), typeKey))
                            val methodName = decodeString(836, table[55].toInt(), 430)
                            targetClass.getMethod(methodName).invoke(target)
                        } catch (e2: Throwable) {
                            throw e2.cause ?: e2
                        }
                        result.objectOperand = value
                        result.execute(3)
                    }
                    -9 -> {
                        result.numberOperand = 5
                        result.execute(1)
                        result.execute(2)
                        // Five values are read in fixed order: text, an int key, two optional
                        // strings and an int count, and decryptChars writes its result into
                        // out[0].
                        val text = result.objectRegister as String?
                        result.execute(15)
                        // toChar keeps the low 16 bits, so an intRegister of 65601 (65536 + 65)
                        // gives the char with code 65.
                        val key = result.intRegister.toChar()
                        result.execute(2)
                        val firstExtra = result.objectRegister as String?
                        result.execute(2)
                        val secondExtra = result.objectRegister as String?
                        result.execute(15)
                        val count = result.intRegister
                        val out = arrayOfNulls<Any>(1)
                        decryptChars(text, key, firstExtra, secondExtra, count, out)
                        // out starts as null, so if decryptChars writes nothing, null is handed
                        // back.
                        result.objectOperand = out[0] as String?
                        result.execute(3)
                    }
                    -8 -> {
                        result.numberOperand = 1
                        result.execute(1)
                        result.execute(15)
                        val argumentValue = result.intRegister
                        val value = try {
                            val args = arrayOf<Any?>(argumentValue)
                            val targetClass = Class.forName(decodeString(808, table[100].toInt(), (keySeed or 0x182).toShort()))
                            val methodName = decodeString(833, table[2225].toInt(), 432)
                            // Static int-to-int call; -4 uses the same class arguments with a
                            // differently decoded method name.
                            targetClass.getMethod(methodName, Int::class.javaPrimitiveType).invoke(null, *args) as Int
                        } catch (e2: Throwable) {
                            throw e2.cause ?: e2
                        }
                        result.numberOperand = value
                        result.execute(9)
                    }
                    -7 -> {
                        // A fixed int handed back through execute(9) without change.
                        result.numberOperand = 1856760730
                        result.execute(9)
                    }
                    -6 -> {
                        result.objectOperand = ""
                        result.execute(3)
                    }
                    -5 -> {
                        result.objectOperand = ""
                        result.execute(3)
                    }
                    -4 -> {
                        result.numberOperand = 1
                        result.execute(1)
                        result.execute(15)
                        val argumentValue = result.intRegister
                        val value = try {
                            val args = arrayOf<Any?>(argumentValue)
                            val seed = keySeed
                            val targetClass = Class.forName(decodeString(808, table[100].toInt(), (seed or 0x182).toShort()))
                            val methodName = decodeString((seed or 0x321).toShort().toInt(), table[100].toInt(), 431)
                            targetClass.getMethod(methodName, Int::class.javaPrimitiveType).invoke(null, *args) as Int
                        } catch (e2: Throwable) {
                            throw e2.cause ?: e2
                        }
                        result.numberOperand = value
                        result.execute(9)
                    }
                    -3 -> {
                        // A four-character string of NUL characters handed back as an object.
                        result.objectOperand = "\u0000\u0000\u0000\u0000"
                        result.execute(3)
                    }
                    -2 -> {
                        val value = try {
                            // Builds an instance through the no-argument constructor of the class
                            // that -12 decodes from the same arguments (790, table[13], 417).
                            Class.forName(decodeString(790, table[13].toInt(), 417))
                                .getDeclaredConstructor().newInstance()
                        } catch (e2: Throwable) {
                            throw e2.cause ?: e2
                        }
                        result.objectOperand = value
                        result.execute(3)
                    }
                    -1 -> {
                        pc = 64
                        continue@loop
                    }
                    else -> {
                    }
                }
                // Reached by every case that did not jump, return or throw.
                pc = next
            } catch (e1: Throwable) {
                // Failures of the instructions before 85..88 go to the handler at 83.
                if (next < 85 || next > 88) {
                    throw e1
                }
                // Example: a failure at pc 86 has next 87, so it is caught, stored in
                // objectOperand, passed to execute(22), and execution resumes at 83; a failure at
                // pc 90 has next 91 and leaves toJson.
                result.objectOperand = e1
                result.execute(22)
                pc = 83
            }
        }
    }

    companion object {
        private var longState: Long = 0
        /**
         * keySeed feeds decodeString inputs through or and shl; with keySeed 2, keySeed or 0x41
         * gives 67 and keySeed shl 2 gives 8.
         */
        private var keySeed: Int = 0
        /**
         * toJson reads indexes up to 2225, so the table must be assigned and at least 2226 bytes
         * long, or the read throws.
         */
        private lateinit var byteTable: ByteArray
        private var bytecodeKey: Char = '\u0000'
        private var intState: Int = 0
        /**
         * These two slots live in the companion, so every instance and every toJson call shares
         * them, and they keep their values between calls.
         */
        private var primarySavedInt: Int = 0
        private var secondarySavedInt: Int = 0

        /**
         * Turns decodeBytes, which writes into a one-slot array, into a plain return; the slot
         * starts null, so null is returned when nothing is written there.
         */
        private fun decodeString(i: Int, i1: Int, s: Short): String? {
            val out = arrayOfNulls<Any>(1)
            decodeBytes(i, i1, s, out)
            return out[0] as String?
        }
    }
}
