/*
 * Answers a command by building a list of integer codes at run time and stepping through them with
 * an InternalReader. The codes come from a reflective call whose class, method and argument names
 * come from decodeString, which reads keys from the shared cardDataState table. Each returned
 * element is then converted to an Int by two more reflective calls. A loop passes each code to
 * reader.execute, and negative results select inline actions such as jumps, handing values to the
 * reader through inputObject, or further reflective calls. Result -12 returns the reader's
 * reference value as the response, and cardDataState must be set before any call.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers.mockcards

import android.view.ViewConfiguration
import io.weldaria.softpos.kernelsdk.utils.hexStringToByteArray

/**
 * Mock implementation for the Visa
 */
class MockVisaMadaCard : IMockCard {

    private val cardType: String = ""

    /**
     * The response comes back only through the -12 branch. Failures inside the reflective try
     * blocks are stored in error and rethrown after the labelled block. Exceptions from
     * reader.execute or from casts outside those blocks propagate directly.
     */
    override fun processCommand(cla: Byte, ins: Byte, data: ByteArray): ByteArray {
        // A new reader is made for each call. It holds the frame size, integer result, reference
        // value and input object that the dispatch branches set and read.
        val reader = InternalReader(this, cla, ins, data)
        // Throws NullPointerException if the companion table is unset. Indices up to 857 are read
        // before the loop, and up to 2509 in the -3 branch.
        val table = cardDataState!!
        // decodeString writes its result into slot 0 of a one-element array instead of returning
        // it, so each decode below allocates one and casts slot 0 to String.
        val receiverOut = arrayOfNulls<Any>(1)
        decodeString(189, 2594, table[8].toShort(), receiverOut)
        val receiver = receiverOut[0] as String
        // Byte 34 feeds both the first and the third key, and the second key is that value ORed
        // with 0x7d. For example, a byte of 0x02 gives keys 2 and 0x7f.
        val seed = table[34]
        val seedKey = seed.toShort()
        val argumentOut = arrayOfNulls<Any>(1)
        decodeString(seedKey.toInt(), seedKey.toInt() or 0x7d, seed.toShort(), argumentOut)
        val argument = argumentOut[0] as String
        // Assigned on every path that reaches break@failure. The loop otherwise leaves only by
        // return or by an exception, so the read after the block always sees a value.
        lateinit var error: Throwable
        // A failing reflective call leaves this block; its cause (or itself) is rethrown below.
        failure@ do {
            // Reused as the second key for the parameter-type decode in most places. The -3 branch
            // uses 791 for its first parameter type instead.
            val typeKey = 125
            val elements = try {
                val args = arrayOf<Any?>(argument)
                val classOut = arrayOfNulls<Any>(1)
                // The target class here and the parameter type below are decoded with identical
                // arguments.
                decodeString(table[792].toInt(), typeKey, table[133].toShort(), classOut)
                val targetClass = Class.forName(classOut[0] as String)
                val nameKey = table[4].toShort()
                val nameOut = arrayOfNulls<Any>(1)
                decodeString(nameKey.toInt(), nameKey.toInt() or 0x88, table[857].toShort(), nameOut)
                val methodName = nameOut[0] as String
                val paramTypes = arrayOfNulls<Class<*>>(1)
                val typeOut = arrayOfNulls<Any>(1)
                decodeString(table[792].toInt(), typeKey, table[133].toShort(), typeOut)
                paramTypes[0] = Class.forName(typeOut[0] as String)
                // The result must be an Array, and its size fixes how many positions in codes
                // exist for the loop and its jumps.
                targetClass.getMethod(methodName, *paramTypes).invoke(receiver, *args) as Array<*>
            } catch (t: Throwable) {
                error = t
                break@failure
            }
            // Each element becomes an Int in two steps: a static one-argument call on a decoded
            // class, then a no-argument method on the converted value.
            val codes = IntArray(elements.size)
            for (index in elements.indices) {
                val element = elements[index]
                val code = try {
                    val args = arrayOf<Any?>(element)
                    val entries = cardDataState!!
                    val classKey = entries[774].toShort()
                    val classOut = arrayOfNulls<Any>(1)
                    decodeString(classKey.toInt(), classKey.toInt() or 0x80, entries[133].toShort(), classOut)
                    val convertClass = Class.forName(classOut[0] as String)
                    val convertOut = arrayOfNulls<Any>(1)
                    // The third key is savedValue minus 5 truncated to a byte. A savedValue of 3
                    // gives -2, and 260 gives 255, which truncates to -1.
                    decodeString(entries[12].toInt(), 160, (savedValue - 5).toByte().toShort(), convertOut)
                    val convertName = convertOut[0] as String
                    val paramTypes = arrayOfNulls<Class<*>>(1)
                    val typeOut = arrayOfNulls<Any>(1)
                    decodeString(entries[792].toInt(), typeKey, entries[133].toShort(), typeOut)
                    paramTypes[0] = Class.forName(typeOut[0] as String)
                    val converted = convertClass.getMethod(convertName, *paramTypes).invoke(null, *args)
                    val valueClassKey = entries[774].toShort()
                    val valueClassOut = arrayOfNulls<Any>(1)
                    decodeString(valueClassKey.toInt(), valueClassKey.toInt() or 0x80, entries[133].toShort(), valueClassOut)
                    val valueClass = Class.forName(valueClassOut[0] as String)
                    val valueOut = arrayOfNulls<Any>(1)
                    // The subtraction happens in Int and is truncated back to a byte, so a stored
                    // byte of -128 wraps to 127.
                    decodeString(entries[23].toInt(), 166, (entries[133] - 1).toByte().toShort(), valueOut)
                    valueClass.getMethod(valueOut[0] as String).invoke(converted) as Int
                } catch (t: Throwable) {
                    error = t
                    break@failure
                }
                codes[index] = code
            }
            // i indexes codes, and next defaults to i + 1. A branch either overrides next or jumps
            // with continue, which skips the final assignment.
            var i = 0
            while (true) {
                var next = i + 1
                // Only results -19 through -1 have branches. Any other result just advances to the
                // next code.
                when (reader.execute(codes[i])) {
                    -19 -> {
                        // Jumps go to absolute positions in codes. For example, -16 needs index 55
                        // to exist, or codes[i] throws on the next pass.
                        i = 52
                        continue
                    }

                    -18 -> {
                        // Runs code 21 and then continues at 35, unless the integer result is 1,
                        // in which case it restarts at position 1.
                        reader.execute(21)
                        val result = reader.intResult
                        next = 35
                        if (result != 0 && result == 1) {
                            i = 1
                            continue
                        }
                    }

                    -17 -> {
                        i = 53
                        continue
                    }

                    -16 -> {
                        i = 55
                        continue
                    }

                    -15 -> {
                        // Jumps to 34 when code 18 leaves a zero result. Otherwise it falls
                        // through to the next code.
                        reader.execute(18)
                        if (reader.intResult == 0) {
                            i = 34
                            continue
                        }
                    }

                    -14 -> {
                        // Runs codes 1 and 14 with frame size 1 and stores the integer result in
                        // the companion accumulator, which outlives this call.
                        reader.frameSize = 1
                        reader.execute(1)
                        reader.execute(14)
                        accumulator = reader.intResult
                    }

                    -13 -> {
                        // The companion pendingValue supplies the frame size for code 10, much as
                        // the -4 to -6 branches do with ViewConfiguration values.
                        reader.frameSize = pendingValue
                        reader.execute(10)
                    }

                    -12 -> {
                        // The only normal exit. refValue must be a ByteArray after code 8, or a
                        // ClassCastException escapes.
                        reader.execute(8)
                        return reader.refValue as ByteArray
                    }

                    -11 -> {
                        i = 25
                        continue
                    }

                    -10 -> {
                        i = 23
                        continue
                    }

                    -9 -> {
                        reader.frameSize = 1
                        reader.execute(1)
                        reader.execute(2)
                        // The string reference from code 2 is parsed with hexStringToByteArray and
                        // passed to code 3 through inputObject.
                        reader.inputObject = (reader.refValue as String).hexStringToByteArray()
                        reader.execute(3)
                    }

                    -8 -> {
                        reader.frameSize = 1
                        reader.execute(1)
                        reader.execute(2)
                        // Calls a no-argument method, found on the class decoded from indices 792
                        // and 133, on this reference and passes its result to code 3.
                        val target = reader.refValue
                        val value = try {
                            val entries = cardDataState!!
                            val classOut = arrayOfNulls<Any>(1)
                            decodeString(entries[792].toInt(), typeKey, entries[133].toShort(), classOut)
                            val targetClass = Class.forName(classOut[0] as String)
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeString(entries[9].toInt(), 540, (entries[133] - 1).toByte().toShort(), nameOut)
                            targetClass.getMethod(nameOut[0] as String).invoke(target)
                        } catch (t: Throwable) {
                            error = t
                            break@failure
                        }
                        reader.inputObject = value
                        reader.execute(3)
                    }

                    -7 -> {
                        reader.frameSize = 3
                        reader.execute(1)
                        reader.execute(14)
                        val first = reader.intResult
                        reader.execute(14)
                        val second = reader.intResult
                        reader.execute(14)
                        // The third integer becomes a Char key. decodeChars combines it with the
                        // first two integers to build the string handed to code 3.
                        val key = reader.intResult.toChar()
                        val out = arrayOfNulls<Any>(1)
                        decodeChars(first, second, key, out)
                        reader.inputObject = out[0] as String
                        reader.execute(3)
                    }

                    -6 -> {
                        // These ViewConfiguration static getters return platform default values,
                        // used here as the frame size for code 10.
                        reader.frameSize = ViewConfiguration.getScrollBarFadeDuration()
                        reader.execute(10)
                    }

                    -5 -> {
                        reader.frameSize = ViewConfiguration.getLongPressTimeout()
                        reader.execute(10)
                    }

                    -4 -> {
                        reader.frameSize = ViewConfiguration.getMaximumDrawingCacheSize()
                        reader.execute(10)
                    }

                    -3 -> {
                        // Two references are fetched in order and become the first and second
                        // arguments of a static method. The class comes from indices 2426 and
                        // 2509, and the return value is discarded.
                        reader.frameSize = 2
                        reader.execute(1)
                        reader.execute(2)
                        val firstArg = reader.refValue
                        reader.execute(2)
                        val secondArg = reader.refValue
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = secondArg
                            args[0] = firstArg
                            val entries = cardDataState!!
                            val classOut = arrayOfNulls<Any>(1)
                            decodeString(entries[2426].toInt(), 742, entries[2509].toShort(), classOut)
                            val targetClass = Class.forName(classOut[0] as String)
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeString(entries[2421].toInt(), 771, entries[2422].toShort(), nameOut)
                            val methodName = nameOut[0] as String
                            val paramTypes = arrayOfNulls<Class<*>>(2)
                            val firstTypeOut = arrayOfNulls<Any>(1)
                            decodeString(entries[792].toInt(), 791, entries[133].toShort(), firstTypeOut)
                            paramTypes[0] = Class.forName(firstTypeOut[0] as String)
                            val secondTypeOut = arrayOfNulls<Any>(1)
                            decodeString(entries[792].toInt(), typeKey, entries[133].toShort(), secondTypeOut)
                            paramTypes[1] = Class.forName(secondTypeOut[0] as String)
                            targetClass.getMethod(methodName, *paramTypes).invoke(null, *args)
                        } catch (t: Throwable) {
                            error = t
                            break@failure
                        }
                    }

                    -2 -> {
                        // An empty string is handed to code 3 through inputObject.
                        reader.inputObject = ""
                        reader.execute(3)
                    }

                    -1 -> {
                        i = 19
                        continue
                    }
                }
                i = next
            }
        } while (false)
        // Method.invoke wraps exceptions from the called method in InvocationTargetException, so
        // its cause is thrown here. Errors without a cause are thrown as they are.
        val cause = error.cause
        if (cause != null) {
            throw cause
        }
        throw error
    }

    companion object {
        /**
         * The byte table that every decode key above is read from. It must be assigned before
         * processCommand runs.
         */
        private var cardDataState: ByteArray? = null
        /**
         * Feeds the third key of the conversion-method decode in the element loop.
         */
        private var savedValue = 0
        /**
         * Read as the frame size in the -13 branch.
         */
        private var pendingValue = 0
        /**
         * Overwritten by the -14 branch with the reader's integer result.
         */
        private var accumulator = 0
        private var charTable: CharArray? = null
        private var noise: Long = 0
    }
}
