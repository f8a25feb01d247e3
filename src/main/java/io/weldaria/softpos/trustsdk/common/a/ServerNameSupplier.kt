/*
 * Produces a server name through an opcode-driven interpreter. invoke decodes a program and
 * argument string from the private byte table. A reflectively named method on the program yields
 * an array, and each element becomes an Int through a static converter and an Int reader. A
 * GcmLocationSetting executes the Ints, and result codes choose jumps, store state in savedStateA
 * or savedStateB, or return objectResult on -5. Opcode -2 calls getServerName, which, under a lock
 * from a cached static method, asks a second object for the "server_name" entry.
 */
package io.weldaria.softpos.trustsdk.common.a

import loader.reflect.method.cache.onFailure

import android.text.TextUtils
import android.view.KeyEvent

import java.lang.reflect.Method

import kotlin.jvm.internal.Lambda

object ServerNameSupplier : Lambda<Any?>(0), () -> Any? {
    override fun invoke(): Any? {
        val channelp = GcmLocationSetting(this)
        val bs = encodedStrings!!
        val programKey = bs[11]
        val programOut = arrayOfNulls<Any>(1)
        // Offset 37 makes table reads begin at index 41. Length 90 yields 91 characters, and the
        // first byte is the key byte from index 11 plus 44.
        decodeString(37, 90, programKey, programOut)
        var pc = 0
        val encodedProgram = programOut[0] as String
        // The offset 127 is shared by the argument decode and by every decode of the string
        // parameter type.
        val stringTypeOffset: Short = 127
        val argumentLength = bs[41]
        val argumentOut = arrayOfNulls<Any>(1)
        // The table byte at index 41 serves as both the length and the key.
        decodeString(stringTypeOffset, argumentLength, argumentLength, argumentOut)
        val programArgument = argumentOut[0] as String
        // Break the decoded program into its parts
        val parts = try {
            val args = arrayOf<Any?>(programArgument)
            val typeOut = arrayOfNulls<Any>(1)
            // The same call decodes the parameter type below, so receiver and parameter are the
            // same class.
            decodeString(stringTypeOffset, bs[10], (bs[34] + 1).toByte(), typeOut)
            val type = Class.forName(typeOut[0] as String)
            val nameLength = bs[71]
            val nameOut = arrayOfNulls<Any>(1)
            // The key is the length byte with bits 0x43 set.
            decodeString(142, nameLength, (nameLength.toInt() or 0x43).toByte(), nameOut)
            val name = nameOut[0] as String
            val paramTypes = arrayOfNulls<Class<*>>(1)
            val paramOut = arrayOfNulls<Any>(1)
            decodeString(stringTypeOffset, bs[10], (bs[34] + 1).toByte(), paramOut)
            paramTypes[0] = Class.forName(paramOut[0] as String)
            type.getMethod(name, *paramTypes).invoke(encodedProgram, *args) as Array<*>
        } catch (e: Throwable) {
            // Rethrowing the cause of InvocationTargetException surfaces the callee's own
            // exception.
            throw e.cause ?: e
        }
        // Turn every part into an opcode
        val opcodes = IntArray(parts.size)
        var index = 0
        while (index < parts.size) {
            val part = parts[index]
            val opcode = try {
                val args = arrayOf<Any?>(part)
                val valueTypeOffset: Short = 146
                val bs1 = encodedStrings!!
                val valueTypeLength = bs1[86]
                val valueTypeOut = arrayOfNulls<Any>(1)
                decodeString(valueTypeOffset, valueTypeLength, (valueTypeLength.toInt() or 0x2e).toByte(), valueTypeOut)
                val valueType = Class.forName(valueTypeOut[0] as String)
                val converterLength = bs1[17]
                // With stringSeed 0xCA the key is 0xCA and 0x17F = 0x4A (74).
                val converterKey = (stringSeed and 0x17f).toByte()
                val converterOut = arrayOfNulls<Any>(1)
                decodeString(162, converterLength, converterKey, converterOut)
                val converterName = converterOut[0] as String
                val paramTypes = arrayOfNulls<Class<*>>(1)
                val paramOut = arrayOfNulls<Any>(1)
                decodeString(stringTypeOffset, bs1[10], (bs1[34] + 1).toByte(), paramOut)
                paramTypes[0] = Class.forName(paramOut[0] as String)
                // The null receiver requires the converter to be static. Its result is read by a
                // no-argument method of the value-type class, cast to Int.
                val converted = valueType.getMethod(converterName, *paramTypes).invoke(null, *args)
                val resultTypeLength = bs1[86]
                val resultTypeOut = arrayOfNulls<Any>(1)
                decodeString(valueTypeOffset, resultTypeLength, (resultTypeLength.toInt() or 0x2e).toByte(), resultTypeOut)
                val resultType = Class.forName(resultTypeOut[0] as String)
                val readerOut = arrayOfNulls<Any>(1)
                // Offset 168 makes reads begin at index 172. Length and key come from table
                // indexes 146 and 34.
                decodeString(168, bs1[146], bs1[34], readerOut)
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
            // next is taken before execute runs, so every branch that does not jump advances from
            // the opcode that actually executed.
            val next = pc + 1
            // There is no exception handling here, so any failure in execute or a branch leaves
            // invoke directly.
            when (channelp.execute(opcodes[pc])) {
                -15 -> {
                    pc = 1; continue@interpreter
                }
                -14 -> {
                    pc = 30; continue@interpreter
                }
                -13 -> {
                    channelp.execute(18)
                    // Result 0 jumps to opcode 29, and any other value falls through to next.
                    if (channelp.result == 0) {
                        pc = 29; continue@interpreter
                    }
                }
                -12 -> {
                    channelp.operand = 1
                    channelp.execute(2)
                    channelp.execute(13)
                    // -12 and -7 store into savedStateB and savedStateA. -6 and -11 load
                    // savedStateB and savedStateA respectively into operand, and the values
                    // persist across invoke calls.
                    savedStateB = channelp.result
                }
                -11 -> {
                    channelp.operand = savedStateA
                    channelp.execute(10)
                }
                -10 -> {
                    pc = 9; continue@interpreter
                }
                -9 -> {
                    pc = 20; continue@interpreter
                }
                -8 -> {
                    channelp.execute(15)
                    // Result 0 jumps to opcode 19, and any other value falls through to next.
                    if (channelp.result == 0) {
                        pc = 19; continue@interpreter
                    }
                }
                -7 -> {
                    channelp.operand = 1
                    channelp.execute(2)
                    channelp.execute(13)
                    savedStateA = channelp.result
                }
                -6 -> {
                    channelp.operand = savedStateB
                    channelp.execute(10)
                }
                -5 -> {
                    channelp.execute(8)
                    // This is the only normal exit, returning what opcode 8 left in objectResult.
                    return channelp.objectResult
                }
                -4 -> {
                    pc = 21; continue@interpreter
                }
                -3 -> {
                    pc = 11; continue@interpreter
                }
                -2 -> {
                    channelp.operand = 1
                    channelp.execute(2)
                    channelp.execute(3)

                    // objectResult must be this singleton or the cast throws. The name, possibly
                    // null, reaches opcode 4 through floatOperand.
                    channelp.floatOperand = (channelp.objectResult as ServerNameSupplier).getServerName()
                    channelp.execute(4)
                }
                -1 -> {
                    pc = 4; continue@interpreter
                }
            }
            // Unmatched results and non-jumping branches continue with the following opcode.
            pc = next
        }
    }

    private var encodedStrings: ByteArray? = null
    private var stringSeed = 0
    /**
     * Declaration order matters: this runs after the null and zero initializers above, so the
     * table and seed stay set.
     */
    init {

        initEncodedStrings()
    }

    private var savedStateA = 0
    private var savedStateB = 1

    // Rebuilds a string from the encoded table
    private fun decodeString(
        offset: Short,
        length: Byte,
        key: Byte,
        dest: Array<Any?>
    ) {
        // Reads begin at offset + 4, and the first byte is key + 44. Each later byte is the
        // previous one minus the table byte plus 4, truncated to a byte.
        var position = offset + 4
        var previousValue = key + 44
        val encoded = encodedStrings
        // The output holds length + 1 bytes. A negative length byte makes the array size invalid
        // and throws.
        val result = ByteArray(length + 1)
        var resultIndex = -1
        if (encoded == null) {
            val start = length + -position
            position++
            previousValue = start + 4
            resultIndex = -1
        }
        while (true) {
            resultIndex++
            result[resultIndex] = previousValue.toByte()
            // The loop stops after writing index length, so length 90 produces 91 characters from
            // 90 table reads.
            if (resultIndex == length.toInt()) {
                dest[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            val keyChar = encoded!![position]
            position++
            previousValue = previousValue + -keyChar + 4
        }
    }

    private fun initEncodedStrings() {
        encodedStrings = byteArrayOf(
            40, 109, 44, -70, 13, -17, 25, 55, -67, 5, 15, 1, 66,
            -15, -29, -13, 3, 6, 21, 2, -13, 43, -16, -11, 6,
            -11, 13, -17, 25, 55, -58, 15, -9, 11, 61, -29, -15,
            -4, 9, 6, -13, 0, 9, -1, 9, 3, -1, 10, 3, -2,
            11, -5, 13, -5, 13, -6, 14, -7, 15, 3, -3, 12,
            -9, 17, 3, -4, 13, 3, -5, 14, -1, 4, 9, -1, 3,
            10, -6, 14, 3, -6, 15, -1, 1, 12, 3, -7, 16,
            3, -8, 17, 3, 0, 5, 8, 3, 0, 5, 8, 3, 0,
            4, 9, -1, -1, 14, -1, -2, 15, 3, 0, 3, 10,
            -5, 13, -6, 14, 3, 0, 2, 11, 3, 0, 1, 12,
            3, 0, 0, 13, 3, 0, 0, 13, -17, 25, 55, -58,
            15, -9, 11, 61, -33, -29, 6, 13, -1, 11, 7, 8,
            7, -7, 13, -17, 25, 55, -58, 15, -9, 11, 61, -23,
            -33, -2, 19, 2, 6, -9, 25, -7, -5, 20, 26, -19,
            -1, -2, 34, -7, -7, -5, 20
        )
        // The seed is used only in the converter key arithmetic inside invoke.
        stringSeed = 0xCA
    }

    /**
     * Both reflective lookups use the same cached-method id. The first supplies the lock and the
     * second, taken while holding it, supplies the object queried for "server_name".
     */
    public fun getServerName(): String? {
        val lock = try {
            val cached = onFailure.getCachedMethod(-1817214487)
            ((cached ?: onFailure.loadMethod(
                8608 - android.os.Process.getGidForName(""),
                (56688 - TextUtils.indexOf("", '0', 0, 0)).toChar(), 52 - TextUtils.indexOf("", '0'), -1255799071,
                false, "ts_802e9889", arrayOf<Class<*>>()
            )) as Method).invoke(null)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        return synchronized(lock) {
            val source = try {
                val cached = onFailure.getCachedMethod(-1817214487)
                ((cached ?: onFailure.loadMethod(
                    KeyEvent.getModifierMetaStateMask().toByte() + 8610,
                    (56688 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
                    53 - TextUtils.getCapsMode("", 0, 0), -1255799071, false, "ts_802e9889", arrayOf<Class<*>>()
                )) as Method).invoke(null)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val value = try {
                // The literal key is the single argument to the decoded method called on source.
                val args = arrayOf<Any?>("server_name")
                val bs = encodedStrings!!
                val typeOffset = bs[41].toShort()
                // The table byte at index 169 is the type's length here and the method name's
                // offset on the next decode.
                val typeLength = bs[169]
                val typeOut = arrayOfNulls<Any>(1)
                decodeString(typeOffset, typeLength, (typeLength.toInt() or 0x2a).toByte(), typeOut)
                val type = Class.forName(typeOut[0] as String)
                val nameOffset = bs[169].toShort()
                val nameLength = bs[19]
                val nameOut = arrayOfNulls<Any>(1)
                decodeString(nameOffset, nameLength, (nameLength.toInt() or 0x39).toByte(), nameOut)
                val name = nameOut[0] as String
                val paramTypes = arrayOfNulls<Class<*>>(1)
                // The offset is the table byte at index 18 plus one. Length and key match the
                // other string-parameter decodes, so the same class results.
                val paramOffset = (bs[18] + 1).toShort()
                val paramLength = bs[10]
                val paramKey = (bs[34] + 1).toByte()
                val paramOut = arrayOfNulls<Any>(1)
                decodeString(paramOffset, paramLength, paramKey, paramOut)
                paramTypes[0] = Class.forName(paramOut[0] as String)
                // The method is invoked on source with one parameter of the decoded type, and the
                // callee's exception surfaces through the catch.
                type.getMethod(name, *paramTypes).invoke(source, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // A null value passes this cast. A non-String throws ClassCastException outside the
            // try, so it escapes unchanged.
            value as String?
        }
    }
}
