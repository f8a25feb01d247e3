/*
 * Builds a configuration map through an opcode-driven interpreter. invoke decodes a program string
 * and an argument string from the private byte table. It calls a reflectively named method on the
 * program with that argument to get an array, and turns each element into an Int. The Ints run
 * through a SingleArgumentInterpreter until one opcode yields -5, which returns the interpreter's
 * objectResult. Opcode -2 calls back into getConfigMap, which synchronizes on an object from a
 * cached static method, gets a second object the same way, and passes it to a reflectively chosen
 * constructor whose instance is returned as the map.
 */
package io.weldaria.softpos.trustsdk.common.a

import loader.reflect.method.cache.onFailure

import android.graphics.Color
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration

import java.lang.reflect.Method

import kotlin.jvm.internal.Lambda

object ConfigMapSupplier : Lambda<Any?>(0), () -> Any? {
    /**
     * The only normal exit is opcode result -5. Result -11 throws, and an exception raised outside
     * the guarded range leaves invoke unhandled.
     */
    override fun invoke(): Any? {
        val channelp = io.weldaria.softpos.trustsdk.common.vm.SingleArgumentInterpreter(this)
        val bs = encodedStrings!!
        val programOffset = bs[15]
        val programLength = bs[38]
        val programOut = arrayOfNulls<Any>(1)
        // decodeString returns 89 minus its length argument in characters, so the table byte at
        // index 38 sets both the program's size and, below, the argument string's offset.
        decodeString(programOffset.toShort(), programLength.toShort(), (programLength.toInt() or 0x81).toShort().toInt(), programOut)
        var pc = 0
        val encodedProgram = programOut[0] as String
        val argumentOffset = bs[38]
        val seed = stringSeed
        val argumentOut = arrayOfNulls<Any>(1)
        // With stringSeed 0x39 the key is 0x39 and 0xEF = 0x29 (41), so decodeString starts its
        // table reads at index 166 - 41 + 1 = 126.
        decodeString(argumentOffset.toShort(), (argumentOffset.toInt() or 0x58).toByte().toShort(), (seed and 0xef).toShort().toInt(), argumentOut)
        val programArgument = argumentOut[0] as String
        // A length of 73 yields 89 - 73 = 16 characters. The same offset, length and key decode
        // both the receiver type and the parameter type below.
        val stringTypeLength: Short = 73
        // Break the decoded program into its parts
        val parts = try {
            val args = arrayOf<Any?>(programArgument)
            val typeOut = arrayOfNulls<Any>(1)
            decodeString((seed + 5).toByte().toShort(), stringTypeLength, (seed and 0xef).toShort().toInt(), typeOut)
            val type = Class.forName(typeOut[0] as String)
            val nameKey = bs[13].toInt()
            val nameOut = arrayOfNulls<Any>(1)
            // The fixed length 84 gives a five-character method name, and its key comes from table
            // index 13.
            decodeString(71, 84, nameKey, nameOut)
            val name = nameOut[0] as String
            val paramTypes = arrayOfNulls<Class<*>>(1)
            val paramOut = arrayOfNulls<Any>(1)
            // These arguments match the type lookup at the start of this block, so the single
            // parameter type is the same class as the receiver type.
            decodeString((seed + 5).toByte().toShort(), stringTypeLength, (seed and 0xef).toShort().toInt(), paramOut)
            paramTypes[0] = Class.forName(paramOut[0] as String)
            type.getMethod(name, *paramTypes).invoke(encodedProgram, *args) as Array<*>
        } catch (e: Throwable) {
            // Method.invoke wraps callee failures in InvocationTargetException. Rethrowing the
            // cause surfaces the original exception, while exceptions without a cause, such as
            // ClassNotFoundException, pass through unchanged.
            throw e.cause ?: e
        }
        // Turn every part into an opcode
        val opcodes = IntArray(parts.size)
        var index = 0
        while (index < parts.size) {
            val part = parts[index]
            val opcode = try {
                val args = arrayOf<Any?>(part)
                val elementSeed = stringSeed
                val valueTypeLength: Short = 72
                val bs1 = encodedStrings!!
                // Table byte 154 minus one keys both the value-type and result-type decodes. With
                // the same offset and length, both resolve to the same class.
                val valueTypeKey = (bs1[154] - 1).toShort().toInt()
                val valueTypeOut = arrayOfNulls<Any>(1)
                decodeString((elementSeed + 5).toByte().toShort(), valueTypeLength, valueTypeKey, valueTypeOut)
                val valueType = Class.forName(valueTypeOut[0] as String)
                val converterKey = bs1[52].toInt()
                val converterOut = arrayOfNulls<Any>(1)
                decodeString(74, 82, converterKey, converterOut)
                val converterName = converterOut[0] as String
                val paramTypes = arrayOfNulls<Class<*>>(1)
                val paramOut = arrayOfNulls<Any>(1)
                decodeString((elementSeed + 5).toByte().toShort(), stringTypeLength, (elementSeed and 0xef).toShort().toInt(), paramOut)
                paramTypes[0] = Class.forName(paramOut[0] as String)
                // The null receiver requires the converter to be a static method. Its result is
                // read by a no-argument method of the same class.
                val converted = valueType.getMethod(converterName, *paramTypes).invoke(null, *args)
                val resultTypeKey = (bs1[154] - 1).toShort().toInt()
                val resultTypeOut = arrayOfNulls<Any>(1)
                decodeString((elementSeed + 5).toByte().toShort(), valueTypeLength, resultTypeKey, resultTypeOut)
                val resultType = Class.forName(resultTypeOut[0] as String)
                // The offset is the negated table byte at index 134, truncated to a byte.
                val readerOffset = (-bs1[134]).toByte()
                val readerKey = bs1[38].toInt()
                val readerOut = arrayOfNulls<Any>(1)
                decodeString(readerOffset.toShort(), 81, readerKey, readerOut)
                // The reader's return is cast to Int. A non-Integer result throws
                // ClassCastException, which has no cause and so is rethrown as is.
                resultType.getMethod(readerOut[0] as String).invoke(converted) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            opcodes[index] = opcode
            index++
            pc = 0
        }
        // Runs the opcodes through the channel until one of them returns
        interpreter@ while (true) {
            // next is captured before the opcode runs, so the fall-through step and the catch
            // range test both use the index after the opcode that executed.
            val next = pc + 1
            try {
                val result = channelp.execute(opcodes[pc])
                // This value survives only when a branch continues without reassigning pc, that is
                // in the -8 case with result 0, which then resumes at opcode 18. Every other path
                // overwrites it.
                pc = 18
                when (result) {
                    -13 -> {
                        pc = 26
                        continue@interpreter
                    }
                    -12 -> {
                        channelp.execute(18)
                        val flag = channelp.result
                        pc = 20
                        // Only a flag of exactly 1 resumes at opcode 1. Any other value, zero
                        // included, resumes at 20.
                        if (flag != 0 && flag == 1) {
                            pc = 1
                        }
                        continue@interpreter
                    }
                    -11 -> {
                        channelp.execute(9)
                        // This throw is caught just below, so it reaches the channel only when
                        // next lies between 22 and 26. Otherwise it propagates out of invoke.
                        throw channelp.objectResult as Throwable
                    }
                    -10 -> {
                        pc = 27
                        continue@interpreter
                    }
                    -9 -> {
                        pc = 29
                        continue@interpreter
                    }
                    -8 -> {
                        channelp.execute(14)
                        if (channelp.result == 0) {
                            continue@interpreter
                        }
                    }
                    -7 -> {
                        channelp.operand = 1
                        channelp.execute(1)
                        channelp.execute(13)
                        // savedStateA and savedStateB live in the singleton, so values stored here
                        // persist across calls to invoke.
                        savedStateA = channelp.result
                    }
                    -6 -> {
                        channelp.operand = savedStateB
                        channelp.execute(10)
                    }
                    -5 -> {
                        channelp.execute(9)
                        return channelp.objectResult
                    }
                    -4 -> {
                        pc = 11
                        continue@interpreter
                    }
                    -3 -> {
                        pc = 9
                        continue@interpreter
                    }
                    -2 -> {
                        channelp.operand = 1
                        channelp.execute(1)
                        channelp.execute(2)
                        // objectResult must be this singleton or the cast throws. The map from
                        // getConfigMap is handed to opcode 3 through input.
                        channelp.input = (channelp.objectResult as ConfigMapSupplier).getConfigMap()
                        channelp.execute(3)
                    }
                    -1 -> {
                        pc = 4
                        continue@interpreter
                    }
                }
                // Results with no branch, including all non-negative ones, and the -8, -7, -6 and
                // -2 branches that finish without a jump all advance to the following opcode.
                pc = next
            } catch (e: Throwable) {
                // Only failures inside the guarded opcode range are handed back to the channel
                if (next < 22 || next > 26) {
                    throw e
                }
                channelp.input = e
                channelp.execute(21)
                pc = 19
            }
        }
    }

    /**
     * Holds the encoded table. It is null until initEncodedStrings runs, and every decode reads
     * from it.
     */
    private var encodedStrings: ByteArray? = null

    private var stringSeed = 0

    /**
     * Kotlin runs property initializers and init blocks in declaration order. This block must
     * follow the two fields above, or their defaults would overwrite the table and seed.
     */
    init {
        initEncodedStrings()
    }

    @Suppress("UNCHECKED_CAST")
    public fun getConfigMap(): Map<String, String> {
        val lock = try {
            // The Method cached under this id is used when present, otherwise loadMethod supplies
            // it. It is invoked with a null receiver as a static method.
            val cached = onFailure.getCachedMethod(-1817214487)
            ((cached ?: onFailure.loadMethod(
                KeyEvent.normalizeMetaState(0) + 8609,
                (Color.rgb(0, 0, 0) + 16833905).toChar(), TextUtils.getOffsetBefore("", 0) + 53, -1255799071,
                false, "ts_802e9889", arrayOf<Class<*>>()
            )) as Method).invoke(null)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        // The source lookup and construction happen while holding the object returned above.
        val created = synchronized(lock) {
            val source = try {
                val cached = onFailure.getCachedMethod(-1817214487)
                ((cached ?: onFailure.loadMethod(
                    View.MeasureSpec.getSize(0) + 8609,
                    (TextUtils.getOffsetBefore("", 0) + 56689).toChar(),
                    53 - (ViewConfiguration.getKeyRepeatTimeout() shr 16), -1255799071, false, "ts_802e9889",
                    arrayOf<Class<*>>()
                )) as Method).invoke(null)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            try {
                val args = arrayOf<Any?>(source)
                val seed = stringSeed
                // The type name length is the negated table byte at index 12, truncated to a byte.
                val typeLength = (-encodedStrings!![12]).toByte()
                val typeOut = arrayOfNulls<Any>(1)
                // The fixed key 163 makes table reads begin at index 166 - 163 + 1 = 4.
                decodeString((seed + 5).toByte().toShort(), typeLength.toShort(), 163, typeOut)
                val type = Class.forName(typeOut[0] as String)
                val paramTypes = arrayOfNulls<Class<*>>(1)
                val paramOut = arrayOfNulls<Any>(1)
                decodeString((seed + 5).toByte().toShort(), 76, 141, paramOut)
                paramTypes[0] = Class.forName(paramOut[0] as String)
                // The constructor takes one parameter of the second decoded class and receives
                // source. The resulting instance is the method's return value.
                type.getDeclaredConstructor(*paramTypes).newInstance(*args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Generic arguments are erased, so this cast checks only for Map. Wrong key or value types
        // surface when entries are read.
        return created as Map<String, String>
    }

    private var savedStateA = 0
    private var savedStateB = 1

    // Rebuilds a string from the encoded table
    private fun decodeString(
        offset: Short,
        length: Short,
        key: Int,
        dest: Array<Any?>
    ) {
        // Each output byte equals the previous byte plus the next table byte plus 4, truncated to
        // a byte. The first byte is offset + 44, and the bytes are read as ISO-8859-1, one char
        // each.
        var previousValue = offset + 44
        var position = 166 - key
        val encoded = encodedStrings
        // A length argument of 84 gives a 5-byte buffer with lastIndex 4. A length above 89 makes
        // the size negative and throws.
        val result = ByteArray(89 - length)
        val lastIndex = 88 - length
        var resultIndex: Int
        if (encoded == null) {
            resultIndex = 0
            previousValue = lastIndex + previousValue + 4
        } else {
            resultIndex = 0
        }
        while (true) {
            position++
            result[resultIndex] = previousValue.toByte()
            if (resultIndex == lastIndex) {
                dest[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            // Table reads start at index 167 - key and advance one byte per output character.
            val keyChar = encoded!![position]
            resultIndex++
            previousValue = previousValue + keyChar + 4
        }
    }

    private fun initEncodedStrings() {
        encodedStrings = byteArrayOf(
            102, 79, -15, 122, -13, 17, -25, -55, 67, -5, -15, -1, -66, 26, 25,
            1, -7, -10, -5, -32, 21, 14, -15, -31, 16, 11, -13, 17, -25, -55,
            67, -5, -15, -1, -66, 27, 16, 11, 0, -9, 4, -12, -3, 1, -10, -3,
            2, -11, 5, -13, 5, -13, 6, -14, 7, -15, -3, 3, -12, 8, -16, -3, 4,
            -13, -3, 5, -14, 1, -4, -9, 1, -3, -10, -3, 6, -15, 1, 0, -13, -3,
            7, -16, -3, 8, -17, -3, 0, -5, -8, -3, 0, -4, -9, 4, -12, -3, 1,
            -10, 1, 1, -14, 1, 2, -15, 7, -15, -3, 2, -11, -3, 0, -3, -10, 1,
            4, -17, -3, 0, -2, -11, 2, -6, -8, -3, 0, -2, -13, 17, -25, -55,
            58, -15, 9, -11, -61, 33, 29, -6, -13, 1, -11, -7, -8, -7, 7, -13,
            17, -25, -55, 58, -15, 9, -11, -61, 23, 33, 2, -19, -2, -6, 9, -25,
            7, 5, -20, -26, 19, 1, 2, -34, 7, 7, 5, -20
        )
        // The seed feeds the key and offset arithmetic used by invoke and getConfigMap.
        stringSeed = 0x39
    }
}
