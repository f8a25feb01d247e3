/*
 * Implements a FlowCollector whose emit and processUiMessage follow one pattern: decode a program
 * string and an argument from the companion's byte table, turn them into an array through methods
 * found by reflection, convert each element to an Int opcode, then loop feeding opcodes to a
 * PinJobStatePinResult built from the receiver, the input value and the continuation. The Int that
 * step returns selects a case: a jump, a branch on intOperand, a call, a throw or a return of
 * operand. One of emit's cases calls processUiMessage with a collector, message and continuation
 * read back from the state object. Among processUiMessage's cases are reading a collector's
 * callback and calling onTransactionUiMessage on a PinJobCallBack. The companion init must fill
 * the table and key before any decrypt runs, and status and defaultArgCount live in the companion,
 * shared by every instance.
 */
package io.weldaria.softpos.library

import android.graphics.Color
import android.text.TextUtils
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.weldaria.softpos.runtime.MethodResolver
import java.lang.reflect.Method
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.flow.FlowCollector

/**
 * Stores callback for the collector's lifetime; the only read in this file is the processUiMessage
 * case that loads it from a collector operand. Opcode cases in both methods also write the
 * companion's status, so instances are not independent of each other.
 */
internal class TransactionUiCollector<T> internal constructor(private val callback: Any?) : FlowCollector<T> {

    /**
     * Runs inside suspendCoroutineUninterceptedOrReturn, so the value the return case yields
     * decides the outcome: COROUTINE_SUSPENDED suspends the caller, and any other value completes
     * emit at once.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: T): Unit = suspendCoroutineUninterceptedOrReturn { continuation ->
        val result = PinJobStatePinResult(this, value, continuation)
        // stringKey is 255 after initStringTable, so every key and mask below keeps just the
        // mask's low eight bits, for example key and 0x3ce is 0xce.
        val key = stringKey
        // Throws NullPointerException if encodedStrings is null when emit runs.
        val data = encodedStrings!!
        val seed = data[40].toInt()
        // decrypt returns nothing and writes its string into slot 0 of a one-element array, so
        // each decoded value is read back with a cast to String.
        val programOut = arrayOfNulls<Any>(1)
        decrypt((key and 0x162).toShort().toInt(), seed, (seed or 0x49).toByte().toInt(), programOut)
        val programText = programOut[0] as String
        val argumentOut = arrayOfNulls<Any>(1)
        // Decoded with exactly the same arguments as the argument string in processUiMessage, so
        // both methods pass the same argument to the reflective call.
        decrypt((key and 0x3ce).toShort().toInt(), (key and 0x141).toShort().toInt(), (key and 0x14a).toByte().toInt(), argumentOut)
        val argument = argumentOut[0] as String

        // Turn the encoded program text into its opcode list
        val elements = try {
            // The receiver class and the parameter type decode from identical arguments, so
            // getMethod looks up a method on that class taking one parameter of the same class; it
            // runs on programText with argument, and a non-array result fails the cast with
            // ClassCastException.
            val targetClassOut = arrayOfNulls<Any>(1)
            decrypt((key and 0x3bf).toShort().toInt(), (key and 0x141).toShort().toInt(), data[37].toInt(), targetClassOut)
            val targetClass = Class.forName(targetClassOut[0] as String)
            val methodNameOut = arrayOfNulls<Any>(1)
            decrypt((key and 0x3ca).toShort().toInt(), data[213].toInt(), data[41].toInt(), methodNameOut)
            val methodName = methodNameOut[0] as String
            val parameterOut = arrayOfNulls<Any>(1)
            decrypt((key and 0x3bf).toShort().toInt(), (key and 0x141).toShort().toInt(), data[37].toInt(), parameterOut)
            val parameterType = Class.forName(parameterOut[0] as String)
            targetClass.getMethod(methodName, parameterType).invoke(programText, argument) as Array<*>
        } catch (e: Throwable) {
            // Rethrows the cause when there is one, so an exception raised inside the invoked
            // method surfaces as itself rather than wrapped in InvocationTargetException.
            throw e.cause ?: e
        }
        // One opcode per element, kept in order; an empty array gives an empty program, and the
        // first program[pc] then throws ArrayIndexOutOfBoundsException, which the catch rethrows
        // because next is 1.
        val program = IntArray(elements.size)
        var index = 0
        while (index < elements.size) {
            val element = elements[index]
            val opcode = try {
                // converterClass and valueClass decode from the same arguments, so the static
                // converter and the Int getter come from one class; convertParamType repeats
                // targetClass's arguments.
                val converterBase = (key and 0x3be).toShort().toInt()
                val converterOut = arrayOfNulls<Any>(1)
                decrypt(converterBase, (converterBase and 0x6f).toShort().toInt(), data[37].toInt(), converterOut)
                val converterClass = Class.forName(converterOut[0] as String)
                val convertNameOut = arrayOfNulls<Any>(1)
                decrypt((key and 0x3c8).toShort().toInt(), (key and 0x1e).toShort().toInt(), data[40].toInt(), convertNameOut)
                val convertName = convertNameOut[0] as String
                val convertParamOut = arrayOfNulls<Any>(1)
                decrypt((key and 0x3bf).toShort().toInt(), (key and 0x141).toShort().toInt(), data[37].toInt(), convertParamOut)
                val convertParamType = Class.forName(convertParamOut[0] as String)
                // A null receiver in Method.invoke calls the converter as a static method with the
                // element as its only argument.
                val converted = converterClass.getMethod(convertName, convertParamType).invoke(null, element)
                val valueClassOut = arrayOfNulls<Any>(1)
                decrypt(converterBase, (converterBase and 0x6f).toShort().toInt(), data[37].toInt(), valueClassOut)
                val valueClass = Class.forName(valueClassOut[0] as String)
                val intGetterOut = arrayOfNulls<Any>(1)
                decrypt((key and 0x3c7).toShort().toInt(), (-data[250]).toShort().toInt(), (-data[33]).toByte().toInt(), intGetterOut)
                // The no-argument getter's boxed result is unboxed to Int; a null or non-Integer
                // result fails the cast.
                valueClass.getMethod(intGetterOut[0] as String).invoke(converted) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            program[index] = opcode
            index++
        }

        // Run the opcodes against the state object
        var pc = 0
        // Each pass feeds program[pc] to step: a matching jump case sets pc and restarts the loop,
        // and any value without a case, including non-negative ones, falls through to pc = next.
        // The loop is left only by the return case or an exception escaping the catch.
        interpreter@ while (true) {
            // next is computed before the step runs, so the catch can use it to tell which
            // instruction failed.
            val next = pc + 1
            try {
                when (result.step(program[pc])) {
                    -14 -> {
                        pc = 31
                        continue@interpreter
                    }
                    -13 -> {
                        // step(24) loads the flag; a value of 64 sends pc to 1, and any other
                        // value sends it to 21.
                        result.step(24)
                        val flag = result.intOperand
                        pc = 21
                        if (flag != 30 && flag == 64) {
                            pc = 1
                        }
                        continue@interpreter
                    }
                    -12 -> {
                        // The throw happens inside the try, so it still goes through the catch
                        // range check below; an operand that is not a Throwable fails the cast
                        // instead.
                        result.step(9)
                        throw result.operand as Throwable
                    }
                    -11 -> {
                        pc = 32
                        continue@interpreter
                    }
                    -10 -> {
                        pc = 34
                        continue@interpreter
                    }
                    -9 -> {
                        // Branch: a zero intOperand after step(18) jumps to 19, and a nonzero one
                        // falls through to the next opcode.
                        result.step(18)
                        if (result.intOperand == 0) {
                            pc = 19
                            continue@interpreter
                        }
                    }
                    -8 -> {
                        // The intOperand left by step(17) is written to the companion's status,
                        // which every collector shares.
                        result.argCount = 1
                        result.step(1)
                        result.step(17)
                        status = result.intOperand
                    }
                    -7 -> {
                        // defaultArgCount is private and never reassigned, so this case always
                        // sets argCount to 0 before step(13).
                        result.argCount = defaultArgCount
                        result.step(13)
                    }
                    -6 -> {
                        result.step(9)
                        // Labelled return from the suspend block: this operand becomes emit's
                        // result, or its suspension if it is COROUTINE_SUSPENDED.
                        return@suspendCoroutineUninterceptedOrReturn result.operand
                    }
                    -5 -> {
                        pc = 11
                        continue@interpreter
                    }
                    -4 -> {
                        pc = 9
                        continue@interpreter
                    }
                    -3 -> {
                        // The three step(2) reads are taken in order as collector, message and
                        // continuation; processUiMessage's return value goes to pendingValue
                        // before step(3).
                        result.argCount = 3
                        result.step(1)
                        result.step(2)
                        val collector = result.operand as TransactionUiCollector<*>?
                        result.step(2)
                        val message = result.operand as TransactionUiMessage?
                        result.step(2)
                        // collector!! throws NullPointerException when the first operand is null;
                        // a null message or continuation is passed on unchanged.
                        result.pendingValue = collector!!.processUiMessage(message, result.operand as Continuation<in Unit>?)
                        result.step(3)
                    }
                    -2 -> {
                        // With one argument, the single step(2) read is cast to a message and
                        // stored as pendingValue before step(3).
                        result.argCount = 1
                        result.step(1)
                        result.step(2)
                        result.pendingValue = result.operand as TransactionUiMessage?
                        result.step(3)
                    }
                    -1 -> {
                        pc = 6
                        continue@interpreter
                    }
                }
                pc = next
            } catch (e: Throwable) {
                // Only failures whose next falls in 26 to 31, meaning pc 25 to 30, are handled in
                // the program: the exception goes into pendingValue, step(27) runs and execution
                // resumes at 20. Example: a failure at pc 27 gives next 28 and resumes at 20,
                // while one at pc 5 gives next 6 and leaves emit.
                if (next < 26 || next > 31) {
                    throw e
                }
                result.pendingValue = e
                result.step(27)
                pc = 20
            }
        }
    }

    /**
     * Not suspend itself: emit calls it with the continuation read from the state object and
     * stores its return in pendingValue. It repeats emit's decode and interpret sequence with its
     * own program text and ends through the case that returns operand.
     */
    fun processUiMessage(message: TransactionUiMessage?, continuation: Continuation<in Unit>?): Any? {
        val result = PinJobStatePinResult(this, message, continuation)
        val data = encodedStrings!!
        val seed = data[40].toInt()
        val key = stringKey
        val programOut = arrayOfNulls<Any>(1)
        // The program text decodes from different arguments than emit's, so this method runs its
        // own opcode list; the argument string is the same.
        decrypt(seed, (seed or 0x10f).toShort().toInt(), (key and 0x149).toByte().toInt(), programOut)
        val programText = programOut[0] as String
        val argumentOut = arrayOfNulls<Any>(1)
        decrypt((key and 0x3ce).toShort().toInt(), (key and 0x141).toShort().toInt(), (key and 0x14a).toByte().toInt(), argumentOut)
        val argument = argumentOut[0] as String

        // Turn the encoded program text into its opcode list
        val elements = try {
            val targetClassOut = arrayOfNulls<Any>(1)
            decrypt((key and 0x3bf).toShort().toInt(), (key and 0x141).toShort().toInt(), data[37].toInt(), targetClassOut)
            val targetClass = Class.forName(targetClassOut[0] as String)
            val methodNameOut = arrayOfNulls<Any>(1)
            decrypt((key and 0x3ca).toShort().toInt(), data[213].toInt(), data[41].toInt(), methodNameOut)
            val methodName = methodNameOut[0] as String
            val parameterOut = arrayOfNulls<Any>(1)
            decrypt((key and 0x3bf).toShort().toInt(), (key and 0x141).toShort().toInt(), data[37].toInt(), parameterOut)
            val parameterType = Class.forName(parameterOut[0] as String)
            targetClass.getMethod(methodName, parameterType).invoke(programText, argument) as Array<*>
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val program = IntArray(elements.size)
        var index = 0
        while (index < elements.size) {
            val element = elements[index]
            val opcode = try {
                val converterBase = (key and 0x3be).toShort().toInt()
                val converterOut = arrayOfNulls<Any>(1)
                decrypt(converterBase, (converterBase and 0x6f).toShort().toInt(), data[37].toInt(), converterOut)
                val converterClass = Class.forName(converterOut[0] as String)
                val convertNameOut = arrayOfNulls<Any>(1)
                decrypt((key and 0x3c8).toShort().toInt(), (key and 0x1e).toShort().toInt(), data[40].toInt(), convertNameOut)
                val convertName = convertNameOut[0] as String
                val convertParamOut = arrayOfNulls<Any>(1)
                decrypt((key and 0x3bf).toShort().toInt(), (key and 0x141).toShort().toInt(), data[37].toInt(), convertParamOut)
                val convertParamType = Class.forName(convertParamOut[0] as String)
                val converted = converterClass.getMethod(convertName, convertParamType).invoke(null, element)
                val valueClassOut = arrayOfNulls<Any>(1)
                decrypt(converterBase, (converterBase and 0x6f).toShort().toInt(), data[37].toInt(), valueClassOut)
                val valueClass = Class.forName(valueClassOut[0] as String)
                val intGetterOut = arrayOfNulls<Any>(1)
                decrypt((key and 0x3c7).toShort().toInt(), (-data[250]).toShort().toInt(), (-data[33]).toByte().toInt(), intGetterOut)
                valueClass.getMethod(intGetterOut[0] as String).invoke(converted) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            program[index] = opcode
            index++
        }

        // Run the opcodes against the state object
        var pc = 0
        interpreter@ while (true) {
            val next = pc + 1
            try {
                // Opcodes are decoded the same way as in emit; each case below either jumps,
                // branches on intOperand or runs one call.
                when (result.step(program[pc])) {
                    -28 -> {
                        pc = 60
                        continue@interpreter
                    }
                    -27 -> {
                        // Two-way branch: a nonzero intOperand after step(24) goes to 18, and zero
                        // goes to 51.
                        result.step(24)
                        if (result.intOperand != 0) {
                            pc = 18
                            continue@interpreter
                        }
                        pc = 51
                        continue@interpreter
                    }
                    -26 -> {
                        pc = 55
                        continue@interpreter
                    }
                    -25 -> {
                        // Same shape as the case above with targets 8 for nonzero and 11 for zero.
                        result.step(24)
                        if (result.intOperand != 0) {
                            pc = 8
                            continue@interpreter
                        }
                        pc = 11
                        continue@interpreter
                    }
                    -24 -> {
                        pc = 61
                        continue@interpreter
                    }
                    -23 -> {
                        pc = 63
                        continue@interpreter
                    }
                    -22 -> {
                        result.step(18)
                        if (result.intOperand == 0) {
                            pc = 50
                            continue@interpreter
                        }
                    }
                    -21 -> {
                        pc = 56
                        continue@interpreter
                    }
                    -20 -> {
                        pc = 58
                        continue@interpreter
                    }
                    -19 -> {
                        // The one-way branches here differ only in which step loads intOperand (5
                        // or 18) and the jump target; zero jumps, and nonzero continues with the
                        // next opcode.
                        result.step(5)
                        if (result.intOperand == 0) {
                            pc = 40
                            continue@interpreter
                        }
                    }
                    -18 -> {
                        result.step(9)
                        throw result.operand as Throwable
                    }
                    -17 -> {
                        pc = 1
                        continue@interpreter
                    }
                    -16 -> {
                        pc = 32
                        continue@interpreter
                    }
                    -15 -> {
                        result.step(18)
                        if (result.intOperand == 0) {
                            pc = 30
                            continue@interpreter
                        }
                    }
                    -14 -> {
                        // Writes the companion's status as emit's matching case does, so a value
                        // set by either method is visible to both.
                        result.argCount = 1
                        result.step(1)
                        result.step(17)
                        status = result.intOperand
                    }
                    -13 -> {
                        result.argCount = defaultArgCount
                        result.step(13)
                    }
                    -12 -> {
                        pc = 22
                        continue@interpreter
                    }
                    -11 -> {
                        result.step(9)
                        // Plain return, since this method is not inside a suspend block; the
                        // operand after step(9) is its result.
                        return result.operand
                    }
                    -10 -> {
                        val holderOut = arrayOfNulls<Any>(1)
                        // The holder class and field name come from the string table; getField
                        // finds only public fields, and get(null) reads the field as static.
                        decrypt((key and 0x3c4).toShort().toInt(), (key and 0x11).toShort().toInt(), data[32].toInt(), holderOut)
                        val holderClass = Class.forName(holderOut[0] as String)
                        val fieldNameOut = arrayOfNulls<Any>(1)
                        decrypt((key and 0x3c7).toShort().toInt(), data[7].toInt(), (key and 0x2d).toByte().toInt(), fieldNameOut)
                        result.pendingValue = holderClass.getField(fieldNameOut[0] as String).get(null)
                        result.step(3)
                    }
                    -9 -> {
                        pc = 41
                        continue@interpreter
                    }
                    -8 -> {
                        pc = 13
                        continue@interpreter
                    }
                    -7 -> {
                        // Two arguments read in order as a PinJobCallBack and a message; a null
                        // callback fails on !! and a null message fails the non-null cast.
                        result.argCount = 2
                        result.step(1)
                        result.step(2)
                        val callBack = result.operand as PinJobCallBack?
                        result.step(2)
                        callBack!!.onTransactionUiMessage(result.operand as TransactionUiMessage)
                    }
                    -6 -> {
                        pc = 11
                        continue@interpreter
                    }
                    -5 -> {
                        pc = 8
                        continue@interpreter
                    }
                    -4 -> {
                        result.step(5)
                        if (result.intOperand == 0) {
                            pc = 7
                            continue@interpreter
                        }
                    }
                    -3 -> {
                        result.argCount = 1
                        result.step(1)
                        result.step(2)
                        val target = result.operand
                        val invoked = try {
                            // The Method is looked up in MethodResolver's cache under a fixed id
                            // and built by resolveMethod on a miss, with a single parameter type
                            // from resolveClass. invoke(null, target) calls it as static, and its
                            // result goes to pendingValue.
                            var method = MethodResolver.cachedMethod(-1769675949)
                            if (method == null) {
                                method = MethodResolver.resolveMethod(
                                    TextUtils.indexOf("", "", 0) + 3844,
                                    Color.red(0).toChar(),
                                    41 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                                    41243160,
                                    false,
                                    "rs_9c18c120",
                                    arrayOf<Class<*>>(
                                        MethodResolver.resolveClass(
                                            3844 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                                            ExpandableListView.getPackedPositionType(0L).toChar(),
                                            40 - android.os.Process.getGidForName("")
                                        ) as Class<*>
                                    )
                                )
                            }
                            (method as Method).invoke(null, target)
                        } catch (e: Throwable) {
                            // Unwraps InvocationTargetException so the invoked method's own
                            // exception propagates.
                            throw e.cause ?: e
                        }
                        result.pendingValue = invoked
                        result.step(3)
                    }
                    -2 -> {
                        result.argCount = 1
                        result.step(1)
                        result.step(2)
                        // Reads the callback passed to the constructor of the collector operand; a
                        // null collector throws NullPointerException.
                        result.pendingValue = (result.operand as TransactionUiCollector<*>?)!!.callback
                        result.step(3)
                    }
                    -1 -> {
                        pc = 15
                        continue@interpreter
                    }
                }
                pc = next
            } catch (e: Throwable) {
                // Handled range for this program: next 36 to 41, meaning pc 35 to 40, stores the
                // exception, runs step(27) and resumes at 31; anything else leaves the method.
                if (next < 36 || next > 41) {
                    throw e
                }
                result.pendingValue = e
                result.step(27)
                pc = 31
            }
        }
    }

    companion object {
        /**
         * Stays null until initStringTable runs; decrypt and both instance methods read it.
         */
        private var encodedStrings: ByteArray? = null
        private var stringKey = 0

        /**
         * Companion initializers run in textual order, so this init must stay after encodedStrings
         * and stringKey; placed above them, their null and 0 initializers would overwrite what
         * initStringTable writes.
         */
        init {
            initStringTable()
        }

        /**
         * Initialized after the init block; neither value is read during initStringTable.
         */
        private var defaultArgCount = 0
        /**
         * Starts at 1 and is overwritten by the status-setting cases in either method.
         */
        private var status = 1

        // Decodes one string from the table as a running difference chain starting at a seed
        private fun decrypt(lengthKey: Int, indexKey: Int, seedKey: Int, out: Array<Any?>) {
            // For example, seedKey 18 makes the first byte 100 and lengthKey 204 gives length 3;
            // if the two entries read from 275 - indexKey onward are 4 and -2, each later byte is
            // the previous minus the entry minus 1, giving 100, 95 and 96.
            var index = 275 - indexKey
            var value = 118 - seedKey
            val data = encodedStrings
            // Requires lengthKey below 207: 207 gives an empty array that fails at bytes[0], and
            // anything larger throws NegativeArraySizeException. The table must also hold length -
            // 1 entries from the start index.
            val length = 207 - lengthKey
            val bytes = ByteArray(length)
            var position = 0
            var delta = length
            var finished = false
            if (data == null) {
                value = index
            } else {
                bytes[position] = value.toByte()
                finished = ++position == length
                if (!finished) {
                    delta = data[index].toInt()
                }
            }
            while (!finished) {
                // The arithmetic is on Int, and toByte keeps only the low eight bits, so wrapping
                // past the byte range does not change the stored result.
                value = value - delta - 1
                index++
                bytes[position] = value.toByte()
                finished = ++position == length
                if (!finished) {
                    delta = data!![index].toInt()
                }
            }
            // Each byte becomes one Latin-1 character
            out[0] = String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
        }

        /**
         * JvmStatic also exposes it as a static method on the outer class; calling it again
         * assigns a new array with the same contents and resets stringKey.
         */
        @JvmStatic
        internal fun initStringTable() {
            encodedStrings = byteArrayOf(53, 95, -118, -67, -5, 4, -9, 7, -2, -6, 5, -2, -7, 6, -11, 9, -2, -8, 7, -2, -9, 8,
                -2, -10, 9, -12, 10, -2, -11, 10, -2, -12, 11, -13, 11, -2, -13, 12, -2, -5, 0, 3, -2, -5, -1, 4, -6, 0,
                3, -13, 11, -2, -5, -2, 5, -6, -1, 4, -6, -2, 5, -13, 11, -2, -12, 11, -2, -5, -3, 6, -6, -4, 7, -6, -5,
                8, -6, -6, 9, -2, -5, -4, 7, -6, -2, 5, -2, -5, -5, 8, -2, -5, -6, 9, -2, -5, -7, 10, -2, -5, -8, 11,
                -9, 7, -2, -6, 5, -2, -7, 6, -11, 9, -6, -9, 12, -13, 11, -2, -5, -9, 12, -2, -6, 1, 3, -2, -6, 0, 4,
                -2, -5, -3, 6, -7, 1, 3, -7, 0, 4, -7, -1, 5, -2, -5, -4, 7, -6, -1, 4, -6, -6, 9, -2, -6, -1, 5, -2,
                -6, -2, 6, -2, -6, -3, 7, -7, -2, 6, -6, -6, 9, -13, 11, -2, -12, 11, -2, -6, -4, 8, -7, -4, 8, -2, -6,
                -5, 9, -7, -5, 9, -2, -6, -5, 9, -2, -6, -6, 10, -7, -5, 9, -2, -6, -7, 11, -7, -4, 8, -2, -6, -7, 8,
                -22, 20, 50, -63, 10, -14, 6, 56, -38, -34, 1, 8, -6, 6, 2, 3, 2, -12, 8, -22, 20, 50, -63, 10, -14, 6,
                56, -28, -38, -7, 14, -3, 1, -14, 20, -12, -10, 15, 21, -24, -6, -7, 29, -12, -12, -10, 15, -5, -6, 7,
                2, -6, 63, -40, -26, 4, -12, -6, -6, -2, 18, -14, 10, -3, -5, 4, -7, -7, 11, -2, -6, 5, -7, -8, 12, -2,
                -7, 6, -2, -8, 7, -6, 0, 3, -13, 11, -2, -9, 8, -8, 2, 3, -2, -10, 9, -2, -11, 10, -8, 1, 4, -7, -1, 5,
                -2, -12, 11, -6, -1, 4, -6, -6, 9, -2, -13, 12, -2, -5, 0, 3, -2, -5, -1, 4, -2, -5, -2, 5, -9, 7, -12,
                10, -2, -6, 5, -7, -8, 12, -2, -7, 6, -8, 0, 5, -8, -1, 6, -8, -2, 7, -13, 11, -2, -8, 7, -2, -5, -3, 6,
                -8, -3, 8, -2, -5, -4, 7, -8, -4, 9, -2, -5, -4)
            // Every key and mask expression in both instance methods depends on this value, so it
            // must be set together with the table.
            stringKey = 255
        }
    }
}
