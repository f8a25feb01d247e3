/*
 * Runs a suspendable step as a table-driven program. invokeSuspend derives a list of integer
 * opcodes through reflection, using names decoded from the companion byte table, then walks that
 * list with an AmountReader built from this continuation and the incoming result. The reader can
 * return a code below zero, which this class handles as a jump, a conditional branch, a reflective
 * call, a field read or write, a return or a throw; any other code simply advances to the next
 * opcode. The companion holds the table, the decoder and two integer slots, state and savedState,
 * which every instance shares. The file-level suppressions allow extending the stdlib-internal
 * ContinuationImpl and the unchecked cast of the parent continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package io.weldaria.softpos.library

import android.view.KeyEvent
import android.view.ViewConfiguration
import io.weldaria.softpos.b.MethodLookup
import java.lang.reflect.Method
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * outerInput is stored only so that opcode -6 can hand it back. The parent continuation is cast to
 * Continuation<Any?>? because the ContinuationImpl constructor takes that type.
 */
internal class ReadPinContinuation(
    private val outerInput: Any?,
    continuation: Continuation<in ReadPinContinuation>?
) : ContinuationImpl(continuation as Continuation<Any?>?) {

    @JvmField
    var lastValue: Any? = null
    /**
     * Written only by opcode -2, which stores the second value the reader yields there.
     */
    @JvmField
    var savedResult: Any? = null
    /**
     * Written by opcode -5 from the reader's flag, and read back by opcode -3 as an operand for op
     * 5; it starts at 0.
     */
    @JvmField
    var resultCode = 0
    @JvmField
    var stashedValue: Any? = null

    /**
     * Each invocation rebuilds the opcode list from scratch, so every call pays the full
     * reflective lookup cost before the first opcode runs.
     */
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // One reader per invocation; all opcode execution and the operand, flag, objectResult and
        // initialValue exchanges go through it.
        val reader = AmountReader(this, result)

        val data = table
        // strA and strB take their decode arguments from table entries, so editing the table
        // changes these strings as well as every later lookup.
        val strA = decodeStr(data!![5].toInt(), 316, data[9].toInt())
        val keyByte = data[9]
        // OR with 0x80 sets bit 7 before narrowing to Short; a further OR with 0x3c then gives the
        // length key.
        val keyIndex = (keyByte.toInt() or 0x80).toShort()
        val strB = decodeStr(keyByte.toInt(), keyIndex, (keyIndex.toInt() or 0x3c).toShort().toInt())

        val classKey: Byte = 62
        val paramKey: Short = 128
        // 128 or 0x2d is 173, so this name decodes to 189 - 173 = 16 bytes.
        val paramLength = (paramKey.toInt() or 0x2d).toShort()

        // clazz and paramClass come from identical decode arguments, so they are the same class.
        // The method is invoked on strA with strB and must return an array, or the cast fails.
        val parts = try {
            val clazz = Class.forName(decodeStr(classKey.toInt(), paramKey, paramLength.toInt()))
            val methodName = decodeStr(71, 113, 184)
            val paramClass = Class.forName(decodeStr(classKey.toInt(), paramKey, paramLength.toInt()))
            clazz.getMethod(methodName, paramClass)
                .invoke(strA, strB) as Array<Any?>
        } catch (ex: Throwable) {
            // Method.invoke wraps whatever the target throws in InvocationTargetException, so
            // rethrowing the cause surfaces the original exception; a lookup failure without a
            // cause is rethrown unchanged.
            throw ex.cause ?: ex
        }

        // Yields one opcode per element, in order. Each element goes to a static method, a
        // no-argument method is then called on that result, and its Int value becomes the opcode.
        val ops = IntArray(parts.size) { i ->
            val elem = parts[i]
            try {
                val numberKey: Short = 109
                // 172 yields a 17-byte class name; boxedClass reuses the same arguments, so both
                // lookups name one class.
                val numberLength: Short = 172
                val clazz = Class.forName(decodeStr(classKey.toInt(), numberKey, numberLength.toInt()))
                val methodName = decodeStr(74, (table!![1] - 1).toShort(), 182)
                val paramClass = Class.forName(decodeStr(classKey.toInt(), paramKey, paramLength.toInt()))
                val boxed = clazz.getMethod(methodName, paramClass).invoke(null, elem)
                val boxedClass = Class.forName(decodeStr(classKey.toInt(), numberKey, numberLength.toInt()))
                boxedClass.getMethod(decodeStr(61, 87, 181)).invoke(boxed) as Int
            } catch (ex: Throwable) {
                throw ex.cause ?: ex
            }
        }

        // Runs the decoded opcode program; a failure at steps 49..52 is handed to the reader and resumes at step 47.
        var index = 0
        // The loop has no exit of its own. It ends only through -13's return, -27's throw, or an
        // exception the handler rethrows, including an index past the end of ops.
        while (true) {
            // next is captured before dispatch, so the handler judges recovery by the position of
            // the opcode that failed, not by any jump target.
            val next = index + 1
            try {
                when (reader.execute(ops[index])) {
                    -29 -> {
                        index = 52
                        continue
                    }
                    -28 -> {
                        reader.execute(29)
                        // A flag of 42 after op 29 branches to index 25; any other value goes to
                        // index 48.
                        index = if (reader.flag != 42) 48 else 25
                        continue
                    }
                    -27 -> {
                        reader.execute(13)
                        // If objectResult is not a Throwable, the cast raises ClassCastException,
                        // which the handler below treats like any other failure.
                        throw reader.objectResult as Throwable
                    }
                    -26 -> {
                        index = 53
                        continue
                    }
                    -25 -> {
                        index = 55
                        continue
                    }
                    -24 -> {
                        reader.execute(25)
                        // The same pattern appears in -19 and -10: a zero flag jumps, and a
                        // nonzero flag falls through to next.
                        if (reader.flag == 0) {
                            index = 46
                            continue
                        }
                    }
                    -23 -> {
                        // Setting the operand to n and running op 3 precedes each block that then
                        // pulls values with op 4 or op 8; in every such block the number of pulls
                        // equals n.
                        reader.operand = 1
                        reader.execute(3)
                        reader.execute(8)
                        // state and savedState live in the companion, so what -23 and -18 store is
                        // seen by every instance and outlasts this call. -17 feeds state back to
                        // op 5 and -22 feeds savedState.
                        state = reader.flag
                    }
                    -22 -> {
                        reader.operand = savedState
                        reader.execute(5)
                    }
                    -21 -> {
                        index = 1
                        continue
                    }
                    -20 -> {
                        index = 36
                        continue
                    }
                    -19 -> {
                        reader.execute(20)
                        if (reader.flag == 0) {
                            index = 35
                            continue
                        }
                    }
                    -18 -> {
                        reader.operand = 1
                        reader.execute(3)
                        reader.execute(8)
                        savedState = reader.flag
                    }
                    -17 -> {
                        reader.operand = state
                        reader.execute(5)
                    }
                    -16 -> {
                        index = 27
                        continue
                    }
                    -15 -> {
                        index = 37
                        continue
                    }
                    -14 -> {
                        reader.operand = 1
                        reader.execute(3)
                        reader.execute(4)
                        val value = reader.objectResult
                        // The pulled value is the only argument to a decoded static method. Every
                        // branch that assigns initialValue runs op 9 next.
                        reader.initialValue = try {
                            val current = table
                            // The class key is the negated table byte at index 256, narrowed back
                            // to Byte.
                            val valueClassKey = (-current!![256]).toByte()
                            val classIndex = current[198].toShort()
                            val clazz = Class.forName(decodeStr(valueClassKey.toInt(), classIndex, 176))
                            val nameIndex = current[10].toShort()
                            val methodName = decodeStr(54, nameIndex, 181)
                            val paramIndex = current[9].toShort()
                            val paramClass = Class.forName(
                                decodeStr(
                                    classKey.toInt(),
                                    paramIndex,
                                    (paramIndex.toInt() or 0xad).toShort().toInt()
                                )
                            )
                            clazz.getMethod(methodName, paramClass).invoke(null, value)
                        } catch (ex: Throwable) {
                            throw ex.cause ?: ex
                        }
                        reader.execute(9)
                    }
                    -13 -> {
                        reader.execute(13)
                        return reader.objectResult
                    }
                    -12 -> {
                        index = 20
                        continue
                    }
                    -11 -> {
                        index = 19
                        continue
                    }
                    -10 -> {
                        reader.execute(12)
                        if (reader.flag == 0) {
                            index = 18
                            continue
                        }
                    }
                    -9 -> {
                        reader.initialValue = try {
                            val current = table
                            val singletonClassKey = (-current!![256]).toByte()
                            val clazz = Class.forName(decodeStr(singletonClassKey.toInt(), 80, 148))
                            val nameKey = current[246]
                            // tableSize is 35 after initTable, and 35 or 0x84 is 167, which gives
                            // a 22-byte method name.
                            val nameLength = (tableSize or 0x84).toShort()
                            val methodName = decodeStr(
                                nameKey.toInt(),
                                (nameKey.toInt() and 0xec).toShort(),
                                nameLength.toInt()
                            )
                            // A static call with no arguments, so the receiver is null.
                            clazz.getMethod(methodName).invoke(null)
                        } catch (ex: Throwable) {
                            throw ex.cause ?: ex
                        }
                        reader.execute(9)
                    }
                    -8 -> {
                        reader.operand = 3
                        reader.execute(3)
                        reader.execute(4)
                        val target = reader.objectResult
                        reader.execute(4)
                        val params = reader.objectResult as ReadPinParams?
                        reader.execute(4)
                        val cont = reader.objectResult as Continuation<*>?
                        reader.initialValue = try {
                            val args = arrayOf<Any?>(params, cont)
                            // The cached method is tried first; resolveMethod runs only on a miss,
                            // with the ReadPinParams and Continuation parameter types that the
                            // invoke below passes.
                            var method = MethodLookup.cachedMethod(-2113476698)
                            if (method == null) {
                                // Each shifted value is zero while the pid stays below 2^22 and
                                // the key-repeat delay and max key code stay below 2^16. That
                                // leaves 3844, character 0 and 41.
                                method = MethodLookup.resolveMethod(
                                    3844 - (android.os.Process.myPid() shr 22),
                                    (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar(),
                                    41 - (KeyEvent.getMaxKeyCode() shr 16),
                                    385308397,
                                    false,
                                    "rs_9c18c120",
                                    arrayOf<Class<*>>(ReadPinParams::class.java, Continuation::class.java)
                                )
                            }
                            (method as Method).invoke(target, *args)
                        } catch (ex: Throwable) {
                            throw ex.cause ?: ex
                        }
                        reader.execute(9)
                    }
                    -7 -> {
                        reader.operand = 1
                        reader.execute(3)
                        reader.execute(4)
                        reader.initialValue = reader.objectResult
                        reader.execute(9)
                    }
                    -6 -> {
                        reader.operand = 1
                        reader.execute(3)
                        reader.execute(4)
                        // The pulled object must be a ReadPinContinuation, not necessarily this
                        // one, and its outerInput is what gets passed on.
                        reader.initialValue = (reader.objectResult as ReadPinContinuation).outerInput
                        reader.execute(9)
                    }
                    -5 -> {
                        reader.operand = 2
                        reader.execute(3)
                        reader.execute(4)
                        val cont = reader.objectResult as ReadPinContinuation
                        reader.execute(8)
                        // Writes into whichever continuation the reader yielded, which need not be
                        // this one.
                        cont.resultCode = reader.flag
                    }
                    -4 -> {
                        // Int.MIN_VALUE is the only fixed operand sent to op 5 without a preceding
                        // op 3.
                        reader.operand = Int.MIN_VALUE
                        reader.execute(5)
                    }
                    -3 -> {
                        reader.operand = 1
                        reader.execute(3)
                        reader.execute(4)
                        reader.operand = (reader.objectResult as ReadPinContinuation).resultCode
                        reader.execute(5)
                    }
                    -2 -> {
                        reader.operand = 2
                        reader.execute(3)
                        reader.execute(4)
                        val cont = reader.objectResult as ReadPinContinuation
                        reader.execute(4)
                        cont.savedResult = reader.objectResult
                    }
                    -1 -> {
                        index = 22
                        continue
                    }
                    else -> {}
                }
            } catch (ex: Throwable) {
                // Because the test is on next, ops at indices 48 through 51 are covered. An
                // exception raised by op 32 itself escapes, since it falls outside this try.
                if (next < 49 || next > 52) throw ex
                reader.initialValue = ex
                reader.execute(32)
                index = 47
                continue
            }
            index = next
        }
    }

    companion object {

        /**
         * Set to 35 by initTable; only opcode -9 reads it, to form a length key.
         */
        private var tableSize = 0

        /**
         * Filled during companion initialization; every decode reads its deltas from it by index.
         */
        private var table: ByteArray? = null

        private var savedState = 0

        private var state = 1

        // Decodes an obfuscated string from [table] into output[0].
        @JvmStatic
        private fun decodeString(offset: Int, keyIndex: Short, lengthKey: Int, output: Array<Any?>) {
            // The first byte is offset + 44, and each later byte adds table[key] - 6 to the
            // previous one, with key stepping upward from 320 - keyIndex.
            var value = offset + 44
            var key = 320 - keyIndex
            val data = table
            // The length is 189 - lengthKey, so lengthKey must be at most 188. For example,
            // lengthKey 184 with keyIndex 113 gives 5 bytes, and the four after the first use
            // table[207] through table[210].
            val bytes = ByteArray(189 - lengthKey)
            val last = 188 - lengthKey
            var pos: Int
            if (data == null) {
                pos = 0
                value = last + value - 6
                key++
            } else {
                pos = 0
            }
            while (true) {
                // toByte keeps only the low 8 bits, so value may drift outside a byte's range
                // without affecting the output.
                bytes[pos] = value.toByte()
                if (pos == last) {
                    // ISO-8859-1 maps each byte to the char with the same code, so the string
                    // length equals the byte count.
                    output[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                pos++
                value = value + data!![key] - 6
                key++
            }
        }

        /**
         * Supplies the one-slot output array and casts its content back to String.
         */
        private fun decodeStr(offset: Int, keyIndex: Short, lengthKey: Int): String {
            val output = arrayOfNulls<Any>(1)
            decodeString(offset, keyIndex, lengthKey, output)
            return output[0] as String
        }

        private fun initTable() {
            // invokeSuspend also reads entries directly at indices 1, 5, 9, 10, 198, 246 and 256,
            // so changing any entry alters keys as well as decoded names.
            table = byteArrayOf(33, 94, 36, -36, 10, 1, 11, 1, 12, 0, 7, 11, 0, 16, -4, 7, 12, -1, 7, 13, -2, 17, -5,
                7, 14, -3, 11, 1, 7, 15, -4, 11, 5, 2, 7, 16, -5, 7, 17, -6, 11, 6, 1, 7, 18, -7, 7, 10, 5, 2, 7, 10, 6,
                1, 7, 10, 7, 0, 7, 10, 8, -1, 7, 10, 9, -2, 7, 10, 10, -3, 11, 9, -2, 11, 10, -3, 7, 10, 11, -4, 11, 11,
                -4, 7, 10, 8, -1, 7, 10, 12, -5, 11, 12, -5, 11, 13, -6, 7, 10, 13, -6, 11, 14, -7, 12, 5, 1, 7, 10, 14,
                -7, 7, 11, 4, 2, 7, 11, 5, 1, 7, 11, 5, 1, 7, 11, 6, 0, 12, 6, 0, 12, 7, -1, 12, 8, -2, 12, 5, 1, 7, 11,
                7, -1, 12, 10, -4, 7, 11, 8, -2, 7, 11, 9, -3, 7, 11, 10, -4, 7, 11, 11, -5, 11, 11, -4, 12, 11, -5, 12,
                12, -6, 7, 10, 8, -1, 7, 11, 12, -6, 13, 3, 2, 7, 11, 13, -7, 13, 4, 1, 7, 11, 13, -3, 27, -15, -45, 68,
                -5, 19, -1, -51, 43, 39, 4, -3, 11, -1, 3, 2, 3, 17, -3, 27, -15, -45, 68, -5, 19, -1, -51, 33, 43, 12,
                -9, 8, 4, 19, -15, 17, 15, -10, -16, 29, 11, 12, -24, 17, 17, 15, -10, 10, 11, -2, 3, 11, -58, 59, 18,
                9, 3, 12, 5, -5, 11, -3, 20, -63, 65, 11, 12, 4, -3, 11, 11, -4, 0, 22, -63, 33, 43, 12, 4, -3, 11, 11,
                -4, 0, 22, -34, 47, 4, 21, -43, 18, 9, 3, 12, 5, -5, 11, -3, 32, -6, 8, 4, 3, -5, 15, -4, 7, 5, 10, 11,
                -2, 3, 11, -58, 42, 25, 20, 8, -3, 14, 19, 15, -69, 66, 10, 9, 2, -3, 27, -15, -45, 68, -5, 19, -1, -51,
                39, 25, 14, 1, 4, 23)
            tableSize = 35
        }

        /**
         * Property initializers run first, in declaration order, then this block, so table is set
         * before invokeSuspend can call decodeStr. The reassignments here give the same values the
         * initializers already set.
         */
        init {
            initTable()
            savedState = 0
            state = 1
        }
    }
}
