/*
 * Runs a suspend body as a coroutine continuation that first builds an array of integer codes and
 * then feeds them one by one to an Interpreter, acting on the negative values it returns. The
 * strings this setup needs are rebuilt at run time from the companion's byte table by the local
 * decodeString, and the classes and methods they name are reached through reflection. In the
 * dispatch loop, results jump to fixed positions, move values between the interpreter and fields
 * of this class or its companion, or make a cached reflective call that takes a Continuation. The
 * companion's flag and lastValue are shared by every instance, so one run sees values left by
 * another. The file-level suppressions let the class extend the library-internal ContinuationImpl
 * and read Result.value.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "UNCHECKED_CAST")

package io.weldaria.softpos.trustsdk.c.c

import support.reflect.lookup.cache.ReflectionCache

import android.text.TextUtils
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * input is read back only by result -6; the continuation is cast and handed to ContinuationImpl as
 * the completion it resumes once invokeSuspend returns a final value.
 */
class ReflectiveContinuation(private var input: Any?, continuation: Continuation<in ReflectiveContinuation>?) :
    ContinuationImpl(continuation as Continuation<Any?>?) {
    /**
     * Written by result -2 with an object taken from the interpreter; JvmField exposes it as a
     * plain public field.
     */
    @JvmField
    var pending: Any? = null
    /**
     * Written by result -5 and read by result -3, which passes it to execute(6).
     */
    @JvmField
    var counter = 0
    @JvmField
    var slot: Any? = null
    @JvmField
    var mode: Any? = null

    companion object {
        /**
         * Written by result -18 and read by result -12; being in the companion, it persists across
         * instances and calls.
         */
        private var flag = 1
        /**
         * Written by result -13 and read by result -17, with the same sharing as flag.
         */
        private var lastValue = 0
        /**
         * Source of most decodeString offsets through bitwise masks, so changing it shifts every
         * string built from it.
         */
        private var decodeKey = 251
        /**
         * Read both by decodeString and directly at fixed indexes for offsets; invokeSuspend reads
         * it with !!, so a null table throws NullPointerException there.
         */
        private var decodeTable: ByteArray? = byteArrayOf(44, -27, 107, 21, -2, 7, -5, 9, 1, -3, 8, -6, 10, -7, 11, 1, -4, 9, 1, -5, 10, -9, 13, 1, -6, 11, -6, 10, 1, -7, 12, -3, 3, 6, -3, 2, 7, 1, -8, 13, 1, -9, 14, 1, -10, 15, -3, 1, 8, -3, 0, 9, 1, -2, 3, 6, -3, -2, 11, 1, -2, 2, 7, 1, -2, 1, 8, -3, -3, 12, -3, -4, 13, -3, -5, 14, -3, -6, 15, 1, -2, 0, 9, -4, 4, 6, -3, -6, 15, 1, -2, -1, 10, 1, -2, -2, 11, 1, -2, -3, 12, 1, -2, -3, 12, 1, -2, -4, 13, -4, 2, 8, -4, 1, 9, -3, -6, 15, 1, -2, -5, 14, -4, 0, 10, 1, -2, -6, 15, 1, -3, 4, 6, 1, -3, 3, 7, 1, -3, 3, 11, -19, 23, 53, -60, 13, -11, 9, 59, -35, -31, 4, 11, -3, 9, 5, 6, 5, -9, 11, -19, 23, 53, -60, 13, -11, 9, 59, -25, -35, -4, 17, 0, 4, -11, 23, -9, -7, 18, 24, -21, -3, -4, 32, -9, -9, -7, 18)
    }

    /**
     * The only normal return is from result -11; any exception raised by decoding, reflection or
     * casts propagates to the caller.
     */
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // Each byte after the first is the previous one minus a table entry plus 2
        fun decodeString(indexOffset: Short, lengthOffset: Short, valueOffset: Short, out: Array<Any?>) {
            // Each offset is subtracted from a fixed base, so the byte count comes from
            // lengthOffset: 132 yields 137 - 132 = 5 bytes.
            var index = 181 - indexOffset
            var value = 118 - valueOffset
            val table = decodeTable
            val length = 137 - lengthOffset
            val bytes = ByteArray(length)
            var position = 0
            var step: Int

            if (table == null) {
                value = index
                step = length
            } else {
                // The first byte is the start value itself, so a one-byte string is finished
                // before the table is read.
                bytes[position] = value.toByte()
                if (++position == length) {
                    // ISO_8859_1 maps every byte to exactly one char, so the string has length
                    // chars, and negative bytes become chars 128 to 255.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                step = table[index].toInt()
            }

            while (true) {
                // value stays an Int, and toByte keeps only its low 8 bits, so drift past the byte
                // range wraps.
                value = value - step + 2
                index++
                bytes[position] = value.toByte()
                if (++position == length) {
                    break
                }
                step = table!![index].toInt()
            }

            out[0] = String(bytes, Charsets.ISO_8859_1)
        }

        // result.value is the value this continuation was resumed with, handed to the interpreter
        // together with this.
        val vm = Interpreter(this, result.value)
        val key = decodeKey
        val table = decodeTable!!

        val tableValue = table[50].toShort()
        val targetOut = arrayOfNulls<Any>(1)
        // These two strings are built outside the try, so a failure here is not passed through the
        // unwrapping catch.
        decodeString((key and 0x3b5).toShort(), tableValue, (tableValue.toInt() or 0x49).toByte().toShort(), targetOut)
        val target = targetOut[0] as String
        val argumentOut = arrayOfNulls<Any>(1)
        decodeString((key and 0x2d).toShort(), (key and 0x38c).toShort(), (key and 0x14e).toByte().toShort(), argumentOut)
        val argument = argumentOut[0] as String

        // Calls a decoded method on the decoded target with the decoded argument; a non-array
        // result fails the cast inside the try.
        val parts = try {
            val typeIndex = (key and 0x2d).toShort()
            val typeOut = arrayOfNulls<Any>(1)
            decodeString(typeIndex, (typeIndex.toInt() or 0x50).toShort(), table[30].toShort(), typeOut)
            val type = Class.forName(typeOut[0] as String)
            val nameOut = arrayOfNulls<Any>(1)
            decodeString((key and 0x1e).toShort(), 132.toShort(), table[32].toShort(), nameOut)
            val methodName = nameOut[0] as String
            val parameterIndex = (key and 0x2d).toShort()
            val parameterOut = arrayOfNulls<Any>(1)
            decodeString(parameterIndex, (parameterIndex.toInt() or 0x50).toShort(), table[30].toShort(), parameterOut)
            val parameterType = Class.forName(parameterOut[0] as String)
            type.getMethod(methodName, parameterType).invoke(target, argument) as Array<*>
        } catch (e: Throwable) {
            // Method.invoke wraps errors in InvocationTargetException, so rethrowing the cause
            // surfaces the callee's own exception; exceptions without a cause are rethrown
            // unchanged.
            throw e.cause ?: e
        }

        // One code per part; each iteration repeats the class and method lookups, with no caching.
        val codes = IntArray(parts.size)
        var i = 0
        while (i < parts.size) {
            val part = parts[i]
            val code = try {
                val ownerIndex = (table[142] - 1).toShort()
                val ownerOut = arrayOfNulls<Any>(1)
                decodeString(ownerIndex, (key and 0x17c).toShort(), table[30].toShort(), ownerOut)
                val owner = Class.forName(ownerOut[0] as String)
                val parseIndex = table[33].toShort()
                val parseOut = arrayOfNulls<Any>(1)
                decodeString(parseIndex, (key and 0x386).toShort(), table[50].toShort(), parseOut)
                val parseName = parseOut[0] as String
                val parameterIndex = (key and 0x2d).toShort()
                val parameterOut = arrayOfNulls<Any>(1)
                decodeString(parameterIndex, (parameterIndex.toInt() or 0x50).toShort(), table[30].toShort(), parameterOut)
                val parameterType = Class.forName(parameterOut[0] as String)
                // A null receiver means the looked-up method must be static, and it receives the
                // part.
                val parsed = owner.getMethod(parseName, parameterType).invoke(null, part)
                val valueOwnerIndex = (table[142] - 1).toShort()
                val valueOwnerOut = arrayOfNulls<Any>(1)
                decodeString(valueOwnerIndex, (key and 0x17c).toShort(), table[30].toShort(), valueOwnerOut)
                val valueOwner = Class.forName(valueOwnerOut[0] as String)
                val valueIndex = table[50].toShort()
                val valueOut = arrayOfNulls<Any>(1)
                decodeString(valueIndex, (valueIndex.toInt() or 0x81).toShort(), table[22].toShort(), valueOut)
                // A no-argument method is called on that first result, and its return value is
                // cast to Int.
                valueOwner.getMethod(valueOut[0] as String).invoke(parsed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            codes[i] = code
            i++
        }

        // Runs the decoded opcodes; negative results of execute() are handled here, others go to the next opcode
        var position = 0
        // next is fixed before execute runs, so branches without continue advance one slot, while
        // continue jumps to a fixed index: -1 at position 5 moves to 16 rather than 6. Values not
        // listed, including non-negative ones, just advance.
        while (true) {
            val next = position + 1
            when (vm.execute(codes[position])) {
                -21 -> {
                    position = 19
                    continue
                }
                -20 -> {
                    position = 42
                    continue
                }
                -19 -> {
                    // Runs a further fixed code and jumps to 41 only if it leaves intResult at
                    // zero; otherwise execution goes on to the next position.
                    vm.execute(25)
                    if (vm.intResult == 0) {
                        position = 41
                        continue
                    }
                }
                -18 -> {
                    // In every branch shown, the count written to intRegister before execute(1)
                    // equals the number of execute(2) and execute(8) reads that follow; here one
                    // int read becomes flag.
                    vm.intRegister = 1
                    vm.execute(1)
                    vm.execute(8)
                    flag = vm.intResult
                }
                -17 -> {
                    vm.intRegister = lastValue
                    vm.execute(6)
                }
                -16 -> {
                    position = 1
                    continue
                }
                -15 -> {
                    position = 32
                    continue
                }
                -14 -> {
                    // Same conditional pattern as -19, jumping to 31 when intResult is zero.
                    vm.execute(21)
                    if (vm.intResult == 0) {
                        position = 31
                        continue
                    }
                }
                -13 -> {
                    vm.intRegister = 1
                    vm.execute(1)
                    vm.execute(8)
                    lastValue = vm.intResult
                }
                -12 -> {
                    vm.intRegister = flag
                    vm.execute(6)
                }
                -11 -> {
                    // execute(14) prepares objectRegister, whose value ends the coroutine step as
                    // this method's result.
                    vm.execute(14)
                    return vm.objectRegister
                }
                -10 -> {
                    position = 21
                    continue
                }
                -9 -> {
                    position = 33
                    continue
                }
                -8 -> {
                    // Four reads follow in order: receiver, name, value, callback.
                    vm.intRegister = 4
                    vm.execute(1)
                    vm.execute(2)
                    val receiver = vm.objectRegister
                    vm.execute(2)
                    val name = vm.objectRegister as String?
                    vm.execute(2)
                    val value = vm.objectRegister
                    vm.execute(2)
                    val callback = vm.objectRegister as Continuation<*>?
                    val returned = try {
                        // Filled to match the parameter types String, the resolved class and
                        // Continuation.
                        val args = arrayOfNulls<Any>(3)
                        args[2] = callback
                        args[1] = value
                        args[0] = name
                        // The method is looked up by id and resolved only on a cache miss.
                        var method = ReflectionCache.getCached(-753066891)
                        if (method == null) {
                            method = ReflectionCache.resolveMethod(
                                ExpandableListView.getPackedPositionType(0L) + 10319,
                                (((android.os.Process.getThreadPriority(0) + 20) shr 6) + 50164).toChar(),
                                TextUtils.lastIndexOf("", '0', 0, 0) + 48,
                                -174810243, false, "ts_d8be693f",
                                arrayOf<Class<*>>(
                                    String::class.java,
                                    ReflectionCache.resolveClass(
                                        1020 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                                        (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar(),
                                        41 - (ViewConfiguration.getScrollBarSize() shr 8)
                                    ) as Class<*>,
                                    Continuation::class.java
                                )
                            )
                        }
                        (method as Method).invoke(receiver, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // Whatever the reflective call returns goes back to the interpreter through
                    // execute(9).
                    vm.objectArgument = returned
                    vm.execute(9)
                }
                -7 -> {
                    vm.intRegister = 1
                    vm.execute(1)
                    vm.execute(2)
                    vm.objectArgument = vm.objectRegister
                    vm.execute(9)
                }
                -6 -> {
                    vm.intRegister = 1
                    vm.execute(1)
                    vm.execute(2)
                    // The popped object must be a ReflectiveContinuation, or the cast throws
                    // ClassCastException.
                    vm.objectArgument = (vm.objectRegister as ReflectiveContinuation).input
                    vm.execute(9)
                }
                -5 -> {
                    vm.intRegister = 2
                    vm.execute(1)
                    vm.execute(2)
                    val owner = vm.objectRegister as ReflectiveContinuation
                    vm.execute(8)
                    // Writes counter on the popped instance, which need not be this.
                    owner.counter = vm.intResult
                }
                -4 -> {
                    // Passes Int.MIN_VALUE to execute(6).
                    vm.intRegister = Int.MIN_VALUE
                    vm.execute(6)
                }
                -3 -> {
                    vm.intRegister = 1
                    vm.execute(1)
                    vm.execute(2)
                    vm.intRegister = (vm.objectRegister as ReflectiveContinuation).counter
                    vm.execute(6)
                }
                -2 -> {
                    vm.intRegister = 2
                    vm.execute(1)
                    vm.execute(2)
                    val owner = vm.objectRegister as ReflectiveContinuation
                    vm.execute(2)
                    owner.pending = vm.objectRegister
                }
                -1 -> {
                    position = 16
                    continue
                }
            }
            // Reached by every branch without continue.
            position = next
        }
    }
}
