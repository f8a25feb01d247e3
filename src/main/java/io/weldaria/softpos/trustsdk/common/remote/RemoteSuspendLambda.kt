/*
 * Runs a two-argument suspend lambda whose four entry points (invoke, interpretSuspend, create and
 * invokeSuspend) behave alike. Each one rebuilds an instruction list from the shared byte table
 * through decode and parseProgram, then steps through it with an InterpreterFrame. The int
 * returned by frame.execute selects a case. A case may jump to a fixed index, call another entry
 * point, move values between the frame and the companion's stateFlag and cachedMode, reach a
 * member by reflection, or return or throw the frame's popped value. The entry points call one
 * another in a chain: invoke reaches interpretSuspend, which reaches create and invokeSuspend. The
 * companion's static initializer must have filled stringTable first, since every entry point reads
 * it with !!.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "UNCHECKED_CAST")

package io.weldaria.softpos.trustsdk.common.remote

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Field
import java.lang.reflect.Method
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import protect.runtime.reflect.access.MemberLookup

/**
 * SuspendLambda with arity 2 plus Function2 lets coroutine builders call invoke(p1, p2), create
 * and invokeSuspend on this object. res is the single captured value; it is read back by case -2
 * in create and case -18 in invokeSuspend, and create's case -3 builds a fresh instance around
 * whatever value the program supplies.
 */
class RemoteSuspendLambda(private val res: Any?, continuation: Continuation<Any?>?) :
    SuspendLambda(2, continuation), Function2<Any?, Any?, Any?> {

    /**
     * State in this companion is static, so all instances and all threads share the table and the
     * two int slots below.
     */
    companion object {
        /**
         * Source bytes for every decoded class name, member name and program text. Readers in the
         * entry points dereference it with !!, so calling any of them before initialization throws
         * NullPointerException.
         */
        private var stringTable: ByteArray? = null
        /**
         * OR-ed into the start or length argument of many decode calls. With its post-init value
         * of 44, keyOffset or 0x143 gives 0x16F = 367, which makes decodeString produce 383 - 367
         * = 16 bytes.
         */
        private var keyOffset: Int = 0
        /**
         * Cases that precede execute(4) copy this value into frame.intOperand, and cases that
         * follow execute(18) overwrite it from frame.poppedInt. Because the value is static, a
         * write made by one running program is seen by all the others.
         */
        private var stateFlag: Int = 0
        /**
         * Handled the same way as stateFlag but starts at 1. Each entry point has its own case
         * numbers for reading it into intOperand and for storing poppedInt into it.
         */
        private var cachedMode: Int = 0

        /**
         * Runs once when the class loads. keyOffset is zeroed before initStringTable raises it to
         * 44, so after init the values are keyOffset 44, stateFlag 0 and cachedMode 1.
         */
        init {
            keyOffset = 0
            initStringTable()
            stateFlag = 0
            cachedMode = 1
        }

        @JvmStatic
        internal fun initStringTable() {
            // The table has a fixed size of 1010. Every index the decoders use, such as table[586]
            // or 867 - start, must stay within 0..1009.
            val bs = ByteArray(1010)
            System.arraycopy("".toByteArray(charset("")), 0, bs, 0, 1010)
            stringTable = bs
            // Set here as well as in init, so running this method on its own also leaves keyOffset
            // at 44 for the decode calls that depend on it.
            keyOffset = 44
        }

        // Rebuilds a string from the shared byte table.
        private fun decodeString(start: Short, lengthKey: Short, seed: Byte, out: Array<Any?>) {
            // Reads the field once, so the whole decode uses a single table snapshot even if
            // another thread replaces it.
            val table = stringTable
            // The first output byte is seed + 44, truncated to eight bits when stored. For
            // example, seed 71 gives 115.
            val value = seed + 44
            // Table reads begin at 867 - start and move forward one byte per output byte. For
            // example, start 466 reads from index 401 onward.
            var current = 867 - start
            // The output length is 383 - lengthKey. For example, lengthKey 378 gives 5 bytes and
            // lengthKey 382 gives 1. A lengthKey of 383 gives an empty array, and the first write
            // then throws ArrayIndexOutOfBoundsException.
            val result = ByteArray(383 - lengthKey)
            // last is the final output index. Both loops stop as soon as outIndex reaches it.
            val last = 382 - lengthKey
            var outIndex = -1
            var delta: Int
            var position: Int
            // With no table, the first step subtracts seed + 44 from 867 - start. Any result
            // longer than one byte then fails at table!! inside the loop.
            if (table == null) {
                delta = value
                position = current
            } else {
                // In the populated path, the first byte is written straight from the seed before
                // the running-difference loop starts.
                outIndex++
                result[outIndex] = value.toByte()
                // A one-byte result finishes here without entering the loop.
                if (outIndex == last) {
                    // each byte becomes the char with the same low eight bits
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                // Table bytes are signed, so each delta lies in -128..127. The running value is
                // kept as an Int and only its low eight bits survive toByte.
                delta = table[current].toInt()
                position = current
                // From here on, current holds the previous output value rather than a table index.
                // position takes over the table walk.
                current = value
            }
            while (true) {
                position++
                current = current - delta - 3
                outIndex++
                result[outIndex] = current.toByte()
                if (outIndex == last) {
                    break
                }
                // The delta for the next step is read only after the check above, so the final
                // byte never causes a read beyond the needed range.
                delta = table!![position].toInt()
            }
            // each byte becomes the char with the same low eight bits
            out[0] = String(result, Charsets.ISO_8859_1)
        }

        /**
         * Converts the Int arguments to Short and Byte before decoding, so a seed such as
         * -table[451] wraps. For example, 128 becomes -128. The one-element out array carries the
         * String back from decodeString.
         */
        private fun decode(start: Int, lengthKey: Int, seed: Int): String {
            val out = arrayOfNulls<Any>(1)
            decodeString(start.toShort(), lengthKey.toShort(), seed.toByte(), out)
            return out[0] as String
        }

        // Turns the decoded program text into its instruction codes.
        private fun parseProgram(text: String): IntArray {
            // Fails with NullPointerException if called before the table is set.
            val table = stringTable!!
            val offset = keyOffset
            // The argument passed to the instance method below is itself a decoded string.
            val argument = decode(481, offset or 0x152, table[179].toInt())
            val parts: Array<*>
            try {
                // The owner class and the parameter type come from identical decode calls, so the
                // method is looked up on the same class it accepts.
                val ownerClass = Class.forName(decode(481, offset or 0x143, -table[451]))
                val methodName = decode(466, 378, 71)
                val parameterType = Class.forName(decode(481, offset or 0x143, -table[451]))
                // Calls a public one-argument instance method, found by decoded names, on text.
                // The result must be an Array, or a ClassCastException follows.
                parts = ownerClass.getMethod(methodName, parameterType).invoke(text, argument) as Array<*>
            } catch (e: Throwable) {
                // Reflection wraps exceptions thrown by the target in an exception whose cause is
                // the original. Rethrowing the cause lets callers see the real failure. Lookup
                // failures with no cause are rethrown as they are.
                throw e.cause ?: e
            }
            // Produces one instruction code per array element, in the same order.
            val program = IntArray(parts.size)
            for (i in parts.indices) {
                val part = parts[i]
                val code: Int
                try {
                    // keyOffset and stringTable are re-read on each element, so a change made
                    // mid-parse affects the following lookups.
                    val currentOffset = keyOffset
                    val currentTable = stringTable!!
                    val converterClass = Class.forName(decode(462, currentOffset or 0x142, -currentTable[451]))
                    val converterName = decode(currentOffset or 0x192, 376, 74)
                    val parameterType = Class.forName(decode(481, currentOffset or 0x143, -currentTable[451]))
                    // A static one-argument method turns each element into an object. A
                    // no-argument getter on that object, found by another decoded name, then
                    // yields the Int code. A non-Int result throws ClassCastException.
                    val converted = converterClass.getMethod(converterName, parameterType).invoke(null, part)
                    val valueClass = Class.forName(decode(462, currentOffset or 0x142, -currentTable[451]))
                    val valueGetter = decode(440, 375, currentTable[439].toInt())
                    code = valueClass.getMethod(valueGetter).invoke(converted) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                program[i] = code
            }
            return program
        }
    }

    /**
     * Written only by case -20 of invokeSuspend and read only by its case -3. Each instance keeps
     * its own value.
     */
    private var label: Int = 0

    override fun invoke(p1: Any?, p2: Any?): Any? {
        // The frame receives this instance and both call arguments. The program reaches them
        // through execute and the frame's operand fields.
        val frame = InterpreterFrame(this, p1, p2)
        val table = stringTable!!
        val head = table[179].toInt()
        // The program is decoded and parsed again on each call. Nothing is cached between
        // invocations.
        val program = parseProgram(decode(head, head or 0xef, table[39].toInt()))
        var index = 0
        // Executes the decoded program one instruction at a time.
        dispatch@ while (true) {
            // next is fixed before execute runs. Cases that do not jump fall through to index + 1,
            // and the exception handler below uses next to decide whether an error is guarded.
            val next = index + 1
            try {
                // Codes that return a negative number listed here get extra handling in Kotlin.
                // Any other value simply advances to next.
                when (frame.execute(program[index])) {
                    -21 -> {
                        index = 39
                        continue@dispatch
                    }
                    -20 -> {
                        // Branches on the int that execute(6) leaves in poppedInt: nonzero jumps
                        // to 34, zero jumps to 11.
                        frame.execute(6)
                        if (frame.poppedInt != 0) {
                            index = 34
                            continue@dispatch
                        }
                        index = 11
                        continue@dispatch
                    }
                    -19 -> {
                        // The value obtained by execute(3) is replaced by its hashCode before
                        // execute(4). A null popped value throws NullPointerException here.
                        frame.intOperand = 1
                        frame.execute(2)
                        frame.execute(3)
                        frame.intOperand = frame.poppedObject.hashCode()
                        frame.execute(4)
                    }
                    -18 -> {
                        frame.execute(21)
                        // The popped object must be a Throwable. Because this throw happens inside
                        // the try, it can be caught by the handler below when next lies in the
                        // guarded range.
                        throw frame.poppedObject as Throwable
                    }
                    -17 -> {
                        index = 40
                        continue@dispatch
                    }
                    -16 -> {
                        index = 42
                        continue@dispatch
                    }
                    -15 -> {
                        // A zero result from execute(33) jumps to 32. A nonzero result falls
                        // through to next.
                        frame.execute(33)
                        if (frame.poppedInt == 0) {
                            index = 32
                            continue@dispatch
                        }
                    }
                    -14 -> {
                        frame.intOperand = 1
                        frame.execute(2)
                        frame.execute(18)
                        // Stores the program's int into the shared companion slot, so later reads
                        // in any instance see it.
                        cachedMode = frame.poppedInt
                    }
                    -13 -> {
                        frame.intOperand = stateFlag
                        frame.execute(4)
                    }
                    -12 -> {
                        index = 1
                        continue@dispatch
                    }
                    -11 -> {
                        index = 22
                        continue@dispatch
                    }
                    -10 -> {
                        // A zero result from execute(36) jumps to 21. A nonzero result falls
                        // through.
                        frame.execute(36)
                        if (frame.poppedInt == 0) {
                            index = 21
                            continue@dispatch
                        }
                    }
                    -9 -> {
                        frame.intOperand = 1
                        frame.execute(2)
                        frame.execute(18)
                        stateFlag = frame.poppedInt
                    }
                    -8 -> {
                        frame.intOperand = cachedMode
                        frame.execute(4)
                    }
                    -7 -> {
                        frame.execute(21)
                        // The usual way out of invoke: the frame's popped object becomes the
                        // return value.
                        return frame.poppedObject
                    }
                    -6 -> {
                        index = 13
                        continue@dispatch
                    }
                    -5 -> {
                        index = 23
                        continue@dispatch
                    }
                    -4 -> {
                        // Three values are taken in a fixed order: the lambda, then the
                        // CoroutineScope, then the continuation. Reordering the execute(3) calls
                        // would mix up the arguments.
                        frame.intOperand = 3
                        frame.execute(2)
                        frame.execute(3)
                        val lambda = frame.poppedObject as RemoteSuspendLambda
                        frame.execute(3)
                        val scope = frame.poppedObject as CoroutineScope?
                        frame.execute(3)
                        // The result of interpretSuspend is handed back to the program through
                        // pushedObject and execute(1).
                        frame.pushedObject = lambda.interpretSuspend(scope,
                            frame.poppedObject as Continuation<in Enum<*>>?)
                        frame.execute(1)
                    }
                    -3 -> {
                        frame.intOperand = 1
                        frame.execute(2)
                        frame.execute(3)
                        // Passes the popped value through unchanged via pushedObject and
                        // execute(1).
                        frame.pushedObject = frame.poppedObject
                        frame.execute(1)
                    }
                    -2 -> {
                        frame.intOperand = 1
                        frame.execute(2)
                        frame.execute(3)
                        frame.pushedObject = frame.poppedObject
                        frame.execute(1)
                    }
                    -1 -> {
                        index = 8
                        continue@dispatch
                    }
                    else -> {
                    }
                }
                index = next
            } catch (e: Throwable) {
                // Only failures whose next lies in 35..39, that is, instructions at indices
                // 34..38, are handed back to the program. All others propagate to the caller of
                // invoke.
                if (next < 35 || next > 39) {
                    throw e
                }
                // The caught Throwable is given to the program through pushedObject and
                // execute(41), and execution resumes at index 33.
                frame.pushedObject = e
                frame.execute(41)
                index = 33
            }
        }
    }

    fun interpretSuspend(scope: CoroutineScope?, continuation: Continuation<in Enum<*>>?): Any? {
        // This method has no try/catch, so any exception from execute or from the reflective calls
        // propagates directly.
        val frame = InterpreterFrame(this, scope, continuation)
        val table = stringTable!!
        // Like every entry point, this one parses its own program text, chosen by its own decode
        // arguments.
        val program = parseProgram(decode(137, 262, table[39].toInt()))
        var index = 0
        // Executes the decoded program one instruction at a time.
        dispatch@ while (true) {
            val next = index + 1
            when (frame.execute(program[index])) {
                -18 -> {
                    index = 12
                    continue@dispatch
                }
                -17 -> {
                    index = 36
                    continue@dispatch
                }
                -16 -> {
                    // A zero result from execute(33) jumps to 35. A nonzero result falls through.
                    frame.execute(33)
                    if (frame.poppedInt == 0) {
                        index = 35
                        continue@dispatch
                    }
                }
                -15 -> {
                    frame.intOperand = 1
                    frame.execute(2)
                    frame.execute(18)
                    // Writes the shared cachedMode from the program's int result.
                    cachedMode = frame.poppedInt
                }
                -14 -> {
                    frame.intOperand = stateFlag
                    frame.execute(4)
                }
                -13 -> {
                    index = 1
                    continue@dispatch
                }
                -12 -> {
                    index = 26
                    continue@dispatch
                }
                -11 -> {
                    // A zero result from execute(36) jumps to 25. A nonzero result falls through.
                    frame.execute(36)
                    if (frame.poppedInt == 0) {
                        index = 25
                        continue@dispatch
                    }
                }
                -10 -> {
                    frame.intOperand = 1
                    frame.execute(2)
                    frame.execute(18)
                    stateFlag = frame.poppedInt
                }
                -9 -> {
                    frame.intOperand = cachedMode
                    frame.execute(4)
                }
                -8 -> {
                    frame.execute(21)
                    // Returns the popped object as the suspend result.
                    return frame.poppedObject
                }
                -7 -> {
                    index = 14
                    continue@dispatch
                }
                -6 -> {
                    index = 27
                    continue@dispatch
                }
                -5 -> {
                    // Takes two values in order: the target lambda, then the raw value. The value
                    // is wrapped as a successful Result.
                    frame.intOperand = 2
                    frame.execute(2)
                    frame.execute(3)
                    val lambda = frame.poppedObject as RemoteSuspendLambda
                    frame.execute(3)
                    // The Result constructor is called directly, so the value is stored as-is and
                    // read back through result.value in invokeSuspend.
                    frame.pushedObject = lambda.invokeSuspend(Result<Any?>(frame.poppedObject))
                    frame.execute(1)
                }
                -4 -> {
                    val table = stringTable!!
                    // Class.forName failures are not wrapped here and propagate as
                    // ClassNotFoundException.
                    val ownerClass = Class.forName(decode(-table[449], 372, -table[574]))
                    val fieldKey = table[24].toInt()
                    // getField finds only public fields, and get(null) requires the field to be
                    // static.
                    frame.pushedObject = ownerClass.getField(decode(fieldKey, fieldKey or 0x170, table[558].toInt()))
                        .get(null)
                    frame.execute(1)
                }
                -3 -> {
                    frame.intOperand = 1
                    frame.execute(2)
                    frame.execute(3)
                    // The cast makes a non-RemoteSuspendLambda value fail with ClassCastException
                    // before it is passed on.
                    frame.pushedObject = frame.poppedObject as RemoteSuspendLambda
                    frame.execute(1)
                }
                -2 -> {
                    // Takes three values in order: the lambda, the captured value and the
                    // completion continuation, which are handed to that lambda's create.
                    frame.intOperand = 3
                    frame.execute(2)
                    frame.execute(3)
                    val lambda = frame.poppedObject as RemoteSuspendLambda
                    frame.execute(3)
                    val value = frame.poppedObject
                    frame.execute(3)
                    // A null or non-Continuation completion throws ClassCastException at this
                    // cast, because the parameter is non-nullable.
                    frame.pushedObject = lambda.create(value, frame.poppedObject as Continuation<*>)
                    frame.execute(1)
                }
                -1 -> {
                    index = 7
                    continue@dispatch
                }
                else -> {
                }
            }
            index = next
        }
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        // value and completion reach the program through the frame, in the same way as invoke's
        // arguments.
        val frame = InterpreterFrame(this, value, completion)
        val table = stringTable!!
        val program = parseProgram(decode(211, 308, table[39].toInt()))
        var index = 0
        // Executes the decoded program one instruction at a time.
        dispatch@ while (true) {
            val next = index + 1
            when (frame.execute(program[index])) {
                -12 -> {
                    index = 11
                    continue@dispatch
                }
                -11 -> {
                    index = 23
                    continue@dispatch
                }
                -10 -> {
                    // A zero result from execute(33) jumps to 22. A nonzero result falls through.
                    frame.execute(33)
                    if (frame.poppedInt == 0) {
                        index = 22
                        continue@dispatch
                    }
                }
                -9 -> {
                    frame.intOperand = 1
                    frame.execute(2)
                    frame.execute(18)
                    cachedMode = frame.poppedInt
                }
                -8 -> {
                    frame.intOperand = stateFlag
                    frame.execute(4)
                }
                -7 -> {
                    frame.execute(21)
                    // The cast checks only that the object is a Continuation. The type argument is
                    // erased, so a Continuation of another type passes.
                    return frame.poppedObject as Continuation<Unit>
                }
                -6 -> {
                    index = 1
                    continue@dispatch
                }
                -5 -> {
                    index = 13
                    continue@dispatch
                }
                -4 -> {
                    frame.intOperand = 1
                    frame.execute(2)
                    frame.execute(3)
                    frame.pushedObject = frame.poppedObject
                    frame.execute(1)
                }
                -3 -> {
                    // Takes the captured value, then the continuation, and builds a new instance
                    // around them.
                    frame.intOperand = 2
                    frame.execute(2)
                    frame.execute(3)
                    val captured = frame.poppedObject
                    frame.execute(3)
                    frame.pushedObject = RemoteSuspendLambda(captured, frame.poppedObject as Continuation<Any?>?)
                    frame.execute(1)
                }
                -2 -> {
                    frame.intOperand = 1
                    frame.execute(2)
                    frame.execute(3)
                    // Hands back the res of the popped instance. If that value is not a
                    // RemoteSuspendLambda, the cast fails.
                    frame.pushedObject = (frame.poppedObject as RemoteSuspendLambda).res
                    frame.execute(1)
                }
                -1 -> {
                    index = 7
                    continue@dispatch
                }
                else -> {
                }
            }
            index = next
        }
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // result.value is Result's internal slot: either the plain value or its failure holder. A
        // failed Result therefore reaches the program as that holder instead of being thrown here.
        val frame = InterpreterFrame(this, result.value)
        val table = stringTable!!
        // The start and seed arguments both come from the table, so this program depends on bytes
        // 179 and 39.
        val program = parseProgram(decode(863, table[179].toInt(), table[39].toInt()))
        var index = 0
        // Executes the decoded program one instruction at a time.
        dispatch@ while (true) {
            // next also selects which exception handler range applies, as in invoke.
            val next = index + 1
            try {
                when (frame.execute(program[index])) {
                    -53 -> {
                        index = 107
                        continue@dispatch
                    }
                    -52 -> {
                        // A poppedInt of 1 jumps to 38. Any other value jumps to 44.
                        frame.execute(6)
                        val flag = frame.poppedInt
                        if (flag != 0 && flag == 1) {
                            index = 38
                            continue@dispatch
                        }
                        index = 44
                        continue@dispatch
                    }
                    -51 -> {
                        index = 102
                        continue@dispatch
                    }
                    -50 -> {
                        // A nonzero result from execute(6) jumps to 21. Zero jumps to 25.
                        frame.execute(6)
                        if (frame.poppedInt != 0) {
                            index = 21
                            continue@dispatch
                        }
                        index = 25
                        continue@dispatch
                    }
                    -49 -> {
                        index = 56
                        continue@dispatch
                    }
                    -48 -> {
                        index = 101
                        continue@dispatch
                    }
                    -47 -> {
                        // A zero result from execute(33) jumps to 100. A nonzero result falls
                        // through.
                        frame.execute(33)
                        if (frame.poppedInt == 0) {
                            index = 100
                            continue@dispatch
                        }
                    }
                    -46 -> {
                        index = 13
                        continue@dispatch
                    }
                    -45 -> {
                        index = 91
                        continue@dispatch
                    }
                    -44 -> {
                        // A zero result from execute(36) jumps to 90. A nonzero result falls
                        // through.
                        frame.execute(36)
                        if (frame.poppedInt == 0) {
                            index = 90
                            continue@dispatch
                        }
                    }
                    -43 -> {
                        frame.intOperand = 1
                        frame.execute(2)
                        frame.execute(18)
                        stateFlag = frame.poppedInt
                    }
                    -42 -> {
                        frame.intOperand = cachedMode
                        frame.execute(4)
                    }
                    -41 -> {
                        index = 1
                        continue@dispatch
                    }
                    -40 -> {
                        index = 81
                        continue@dispatch
                    }
                    -39 -> {
                        // A zero result from execute(33) jumps to 80. A nonzero result falls
                        // through.
                        frame.execute(33)
                        if (frame.poppedInt == 0) {
                            index = 80
                            continue@dispatch
                        }
                    }
                    -38 -> {
                        frame.intOperand = 1
                        frame.execute(2)
                        frame.execute(18)
                        cachedMode = frame.poppedInt
                    }
                    -37 -> {
                        frame.intOperand = stateFlag
                        frame.execute(4)
                    }
                    -36 -> {
                        index = 70
                        continue@dispatch
                    }
                    -35 -> {
                        frame.intOperand = 1
                        frame.execute(2)
                        frame.execute(3)
                        val argument = frame.poppedObject
                        val created: Any?
                        try {
                            val table = stringTable!!
                            val ownerClass = Class.forName(decode(259, 352, -table[451]))
                            val parameterType = Class.forName(decode(481, keyOffset or 0x143, -table[451]))
                            // Builds an instance of a decoded class through its declared
                            // one-argument constructor. getDeclaredConstructor can also find
                            // non-public constructors, but newInstance still enforces access.
                            created = ownerClass.getDeclaredConstructor(parameterType).newInstance(argument)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        frame.pushedObject = created
                        frame.execute(1)
                    }
                    -34 -> {
                        frame.pushedObject = ""
                        frame.execute(1)
                    }
                    -33 -> {
                        index = 68
                        continue@dispatch
                    }
                    -32 -> {
                        frame.execute(21)
                        // Throws the popped object from inside the try, so the handler below can
                        // route it back into the program when its type and index match.
                        throw frame.poppedObject as Throwable
                    }
                    -31 -> {
                        index = 92
                        continue@dispatch
                    }
                    -30 -> {
                        frame.intOperand = 1
                        frame.execute(2)
                        // execute(24) supplies the long argument through poppedLong.
                        frame.execute(24)
                        val longArgument = frame.poppedLong
                        try {
                            // The member is resolved only when MemberLookup.getCached returns null
                            // for this key. Later calls with the same key reuse the cached member.
                            var member = MemberLookup.getCached(1455259166)
                            if (member == null) {
                                val base = (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 6549
                                val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                                member = MemberLookup.resolveMember(base,
                                    ((if (currentThreadTimeMillis < -1L) -1
                                    else if (currentThreadTimeMillis == -1L) 0 else 1) - 1).toChar(),
                                    57 - Color.green(0), 1882519830, false,
                                    "", arrayOf<Class<*>?>(Long::class.javaPrimitiveType))
                            }
                            (member as Method).invoke(null, longArgument)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    -29 -> {
                        frame.intOperand = 1
                        frame.execute(2)
                        frame.execute(3)
                        val argument = frame.poppedObject
                        try {
                            var member = MemberLookup.getCached(117926952)
                            if (member == null) {
                                member = MemberLookup.resolveMember(TextUtils.indexOf("", '0') + 6550,
                                    (-1 - TextUtils.indexOf("", '0', 0, 0)).toChar(),
                                    TextUtils.indexOf("", "", 0, 0) + 57,
                                    563014432, false, "",
                                    arrayOf<Class<*>?>(MemberLookup.resolveClass(
                                        (ViewConfiguration.getEdgeSlop() shr 16) + 6499,
                                        (KeyEvent.normalizeMetaState(0) + 49869).toChar(),
                                        View.getDefaultSize(0, 0) + 50) as Class<*>?))
                            }
                            (member as Method).invoke(null, argument)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    -28 -> {
                        var member = MemberLookup.getCached(-1287936191)
                        if (member == null) {
                            val minVolume = AudioTrack.getMinVolume()
                            member = MemberLookup.resolveMember((if (minVolume > 0.0f) 1
                                else if (minVolume == 0.0f) 0 else -1) + 6549,
                                (KeyEvent.getMaxKeyCode() shr 16).toChar(),
                                57 - View.MeasureSpec.makeMeasureSpec(0, 0),
                                -1783488439, false,
                                "", null)
                        }
                        // Reads a static field resolved through the cache and hands its value to
                        // the program.
                        frame.pushedObject = (member as Field).get(null)
                        frame.execute(1)
                    }
                    -27 -> {
                        frame.intOperand = 1
                        frame.execute(2)
                        frame.execute(3)
                        frame.pushedObject = frame.poppedObject
                        frame.execute(1)
                    }
                    -26 -> {
                        index = 44
                        continue@dispatch
                    }
                    -25 -> {
                        frame.execute(21)
                        return frame.poppedObject
                    }
                    -24 -> {
                        index = 108
                        continue@dispatch
                    }
                    -23 -> {
                        index = 110
                        continue@dispatch
                    }
                    -22 -> {
                        // A zero result from execute(19) jumps to 37. A nonzero result falls
                        // through.
                        frame.execute(19)
                        if (frame.poppedInt == 0) {
                            index = 37
                            continue@dispatch
                        }
                    }
                    -21 -> {
                        // Takes an argument and then a continuation, and passes both to a static
                        // two-parameter method whose second parameter is Continuation.
                        frame.intOperand = 2
                        frame.execute(2)
                        frame.execute(3)
                        val argument = frame.poppedObject
                        frame.execute(3)
                        val argumentContinuation = frame.poppedObject as Continuation<*>?
                        val returned: Any?
                        try {
                            var member = MemberLookup.getCached(852116235)
                            if (member == null) {
                                val complexToFloat = TypedValue.complexToFloat(0)
                                member = MemberLookup.resolveMember(6549
                                    - (if (complexToFloat > 0.0f) 1
                                    else if (complexToFloat == 0.0f) 0 else -1),
                                    (android.os.Process.myTid() shr 22).toChar(),
                                    56 - TextUtils.lastIndexOf("", '0'),
                                    339985411, false, "",
                                    arrayOf<Class<*>?>(MemberLookup.resolveClass(6549
                                        - TextUtils.indexOf("", "", 0, 0),
                                        (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar(),
                                        android.os.Process.getGidForName("") + 58) as Class<*>?,
                                        Continuation::class.java))
                            }
                            returned = (member as Method).invoke(null, argument, argumentContinuation)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // Whatever the static call returns, including a suspension marker, goes
                        // back to the program unchanged.
                        frame.pushedObject = returned
                        frame.execute(1)
                    }
                    -20 -> {
                        // intOperand 2 precedes a pop of the target lambda. execute(18) then
                        // supplies the int stored into that lambda's label.
                        frame.intOperand = 2
                        frame.execute(2)
                        frame.execute(3)
                        val lambda = frame.poppedObject as RemoteSuspendLambda
                        frame.execute(18)
                        lambda.label = frame.poppedInt
                    }
                    -19 -> {
                        frame.intOperand = 1
                        frame.execute(2)
                        frame.execute(3)
                        frame.pushedObject = frame.poppedObject
                        frame.execute(1)
                    }
                    -18 -> {
                        frame.intOperand = 1
                        frame.execute(2)
                        frame.execute(3)
                        frame.pushedObject = (frame.poppedObject as RemoteSuspendLambda).res
                        frame.execute(1)
                    }
                    -17 -> {
                        index = 66
                        continue@dispatch
                    }
                    -16 -> {
                        frame.intOperand = 1
                        frame.execute(2)
                        frame.execute(3)
                        val argument = frame.poppedObject
                        try {
                            val table = stringTable!!
                            val ownerClass = Class.forName(decode(299, 353, -table[574]))
                            val methodName = decode(270, 371, table[394] + 1)
                            val parameterType = Class.forName(decode(345, keyOffset or 0x143, -table[451]))
                            ownerClass.getMethod(methodName, parameterType).invoke(null, argument)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    -15 -> {
                        index = 103
                        continue@dispatch
                    }
                    -14 -> {
                        index = 105
                        continue@dispatch
                    }
                    -13 -> {
                        // A zero result from execute(14) jumps to 20. A nonzero result falls
                        // through.
                        frame.execute(14)
                        if (frame.poppedInt == 0) {
                            index = 20
                            continue@dispatch
                        }
                    }
                    -12 -> {
                        // The constant is handed to the program as a long through pushedLong and
                        // execute(8).
                        frame.pushedLong = 600000L
                        frame.execute(8)
                    }
                    -11 -> {
                        val value: Long
                        try {
                            var member = MemberLookup.getCached(2125153842)
                            if (member == null) {
                                val base = TextUtils.indexOf("", "") + 6549
                                val key = (TextUtils.lastIndexOf("", '0', 0) + 1).toChar()
                                val elapsedRealtime = SystemClock.elapsedRealtime()
                                member = MemberLookup.resolveMember(base, key,
                                    (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 56,
                                    1478672698, false, "", arrayOf<Class<*>?>())
                            }
                            // The static no-argument method must return a Long, or the cast throws
                            // ClassCastException.
                            value = (member as Method).invoke(null) as Long
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        frame.pushedLong = value
                        frame.execute(8)
                    }
                    -10 -> {
                        index = 25
                        continue@dispatch
                    }
                    -9 -> {
                        index = 82
                        continue@dispatch
                    }
                    -8 -> {
                        // A zero result from execute(10) jumps to 12. A nonzero result falls
                        // through.
                        frame.execute(10)
                        if (frame.poppedInt == 0) {
                            index = 12
                            continue@dispatch
                        }
                    }
                    -7 -> {
                        val value: Any?
                        try {
                            var member = MemberLookup.getCached(261334848)
                            if (member == null) {
                                val base = 6549 - ((android.os.Process.getThreadPriority(0) + 20) shr 6)
                                val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                val length = PointF.length(0.0f, 0.0f)
                                member = MemberLookup.resolveMember(base,
                                    (1 - (if (globalActionKeyTimeout < 0L) -1
                                    else if (globalActionKeyTimeout == 0L) 0 else 1)).toChar(),
                                    (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 57,
                                    689578056, false, "", arrayOf<Class<*>?>())
                            }
                            value = (member as Method).invoke(null)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        frame.pushedObject = value
                        frame.execute(1)
                    }
                    -6 -> {
                        val value: Long
                        try {
                            val classKey = 330
                            val table = stringTable!!
                            val ownerClass = Class.forName(decode(classKey, classKey or 0x25, -table[451]))
                            val methodName = decode(315, keyOffset or 0x142, table[394] + 1)
                            // Static no-argument call found by decoded names. The result must be a
                            // Long before it is passed on through pushedLong.
                            value = ownerClass.getMethod(methodName).invoke(null) as Long
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        frame.pushedLong = value
                        frame.execute(8)
                    }
                    -5 -> {
                        frame.intOperand = 1
                        frame.execute(2)
                        frame.execute(3)
                        val argument = frame.poppedObject
                        try {
                            val classKey = 372
                            val table = stringTable!!
                            val ownerClass = Class.forName(decode(classKey, classKey - 4, -table[574]))
                            val methodName = decode(358, 369, 72)
                            val parameterType = Class.forName(decode(345, keyOffset or 0x143, -table[451]))
                            // Static one-argument call on a decoded class. Its result is
                            // discarded.
                            ownerClass.getMethod(methodName, parameterType).invoke(null, argument)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    -4 -> {
                        // Three-way branch on poppedInt: 0 jumps to 5, 1 jumps to 40, and any
                        // other value jumps to 58.
                        frame.execute(6)
                        val flag = frame.poppedInt
                        if (flag != 0) {
                            if (flag != 1) {
                                index = 58
                                continue@dispatch
                            }
                            index = 40
                            continue@dispatch
                        }
                        index = 5
                        continue@dispatch
                    }
                    -3 -> {
                        frame.intOperand = 1
                        frame.execute(2)
                        frame.execute(3)
                        // Reads label from the popped instance, which is the counterpart of case
                        // -20's write.
                        frame.intOperand = (frame.poppedObject as RemoteSuspendLambda).label
                        frame.execute(4)
                    }
                    -2 -> {
                        val value: Any?
                        try {
                            val table = stringTable!!
                            val ownerClass = Class.forName(decode(433, 342, -table[574]))
                            val methodName = decode(393, 361, table[586].toInt())
                            // Static no-argument call whose result, possibly null, is handed to
                            // the program.
                            value = ownerClass.getMethod(methodName).invoke(null)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        frame.pushedObject = value
                        frame.execute(1)
                    }
                    -1 -> {
                        index = 61
                        continue@dispatch
                    }
                    else -> {
                    }
                }
                index = next
            } catch (e: Throwable) {
                // Only the listed exception type, raised inside one of the guarded ranges, is handed back to the program.
                val offset = keyOffset
                val table = stringTable!!
                // The same decoded class gates three index ranges: next 25..33, 40..44 and 44..55.
                // For example, a matching exception at index 30 has next 31 and is handled, while
                // one at index 60 has next 61 and is rethrown. If Class.forName itself fails here,
                // its exception replaces e.
                if (!Class.forName(decode(229, offset or 0x140, -table[451])).isInstance(e) || next < 25 || next > 33) {
                    if (!Class.forName(decode(229, offset or 0x140, -table[451])).isInstance(e) || next < 40 || next > 44) {
                        if (!Class.forName(decode(229, offset or 0x140, -table[451])).isInstance(e) || next < 44 || next > 55) {
                            throw e
                        }
                    }
                }
                // A handled Throwable goes to the program through pushedObject and execute(41),
                // and execution resumes at index 55 whichever range caught it.
                frame.pushedObject = e
                frame.execute(41)
                index = 55
            }
        }
    }
}
