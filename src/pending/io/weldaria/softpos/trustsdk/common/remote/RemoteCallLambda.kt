/*
 * Drives a two-argument suspend lambda through four entry points: invoke, invokeInScope, create
 * and invokeSuspend. Each builds a VmFrame, turns a string from decode into an int program with
 * parseProgram, and runs it in a loop. In that loop the value returned by frame.step either
 * advances the program counter or triggers a jump or an inline action: casts, nested calls,
 * reflective calls or building new lambdas. invoke reaches invokeInScope, which reaches create and
 * invokeSuspend, in the usual create-then-resume order of Kotlin suspend lambdas. All four read
 * the companion's shared data array and two slot indices, so loadData must have run before any of
 * them.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package io.weldaria.softpos.trustsdk.common.remote

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

/**
 * Arity 2 is passed to SuspendLambda to match the (Any?, Any?) -> Any? function type; captured is
 * the single value copied into new instances by create and read back by invokeSuspend.
 */
class RemoteCallLambda(
    private val captured: Any?,
    continuation: Continuation<Any?>?
) : SuspendLambda(2, continuation), (Any?, Any?) -> Any? {

    /**
     * Resume point of this instance: invokeSuspend writes it through another instance reference
     * and later reads it to choose which branch of the program runs next.
     */
    private var state = 0

    /**
     * Result comes only from the -7 branch, which returns frame.objectResult; the -13 branch
     * throws it instead, and any other exit is an exception.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val frame = VmFrame(this, p1, p2)
        // The program is rebuilt from data on every call; nothing caches the parsed IntArray
        // between invocations.
        val program = parseProgram(decode(769, 142, 73))
        // Runs the decoded opcode program against the frame.
        var pc = 0
        // The loop has no exit of its own: it ends only by return, by throw, or by an
        // IndexOutOfBoundsException once pc leaves the program.
        while (true) {
            val next = pc + 1
            try {
                // Negative step results with a bare number are jumps, for example -19 sends pc to
                // 40; non-negative results and unlisted codes fall to the else branch and simply
                // run the next instruction.
                pc = when (frame.step(program[pc])) {
                    -19 -> 40
                    -18 -> {
                        frame.step(6)
                        // Two-way branch on the integer left by step(6): any value other than 25
                        // jumps to 11, exactly 25 jumps to 23.
                        if (frame.intResult != 25) 11 else 23
                    }
                    -17 -> 1
                    -16 -> 39
                    -15 -> {
                        frame.step(22)
                        if (frame.intResult == 0) 38 else next
                    }
                    -14 -> {
                        frame.intArg = 1
                        frame.step(3)
                        frame.step(4)
                        // Stores the hash code of the fetched object as the next integer argument;
                        // a null object here throws NullPointerException, which the catch below
                        // handles only inside its window.
                        frame.intArg = frame.objectResult!!.hashCode()
                        frame.step(5)
                        next
                    }
                    -13 -> {
                        frame.step(15)
                        // The object produced by step(15) is thrown as-is; a non-Throwable value
                        // fails with ClassCastException instead.
                        throw frame.objectResult as Throwable
                    }
                    -12 -> 41
                    -11 -> 43
                    -10 -> {
                        frame.step(22)
                        if (frame.intResult == 0) 21 else next
                    }
                    -9 -> {
                        frame.intArg = 1
                        frame.step(3)
                        frame.step(10)
                        // secondarySlot is a companion field, so this write is visible to every
                        // RemoteCallLambda and to the other three entry points, not just this
                        // frame.
                        secondarySlot = frame.intResult
                        next
                    }
                    -8 -> {
                        frame.intArg = primarySlot
                        frame.step(5)
                        next
                    }
                    -7 -> {
                        frame.step(15)
                        return frame.objectResult
                    }
                    -6 -> 28
                    -5 -> 13
                    -4 -> {
                        frame.intArg = 3
                        frame.step(3)
                        frame.step(4)
                        // Three values are pulled in order after setting intArg to 3: the target
                        // lambda, then the scope, then the continuation; the order of the step(4)
                        // calls fixes which value lands in which cast.
                        val target = frame.objectResult as RemoteCallLambda?
                        frame.step(4)
                        val scope = frame.objectResult as CoroutineScope?
                        frame.step(4)
                        // Hands control to invokeInScope on the fetched target and feeds its
                        // return value back into the frame through objectArg and step(1).
                        frame.objectArg = target!!.invokeInScope(
                            scope,
                            frame.objectResult as Continuation<in Enum<*>>?
                        )
                        frame.step(1)
                        next
                    }
                    -3 -> {
                        frame.intArg = 1
                        frame.step(3)
                        frame.step(4)
                        frame.objectArg = frame.objectResult
                        frame.step(1)
                        next
                    }
                    -2 -> {
                        frame.intArg = 1
                        frame.step(3)
                        frame.step(4)
                        frame.objectArg = frame.objectResult
                        frame.step(1)
                        next
                    }
                    -1 -> 8
                    else -> next
                }
            } catch (e: Throwable) {
                // Only exceptions raised while next is 24 through 28, that is pc 23 to 27, are
                // handled; pc 30 (next 31) rethrows while pc 25 (next 26) recovers.
                if (next < 24 || next > 28) {
                    throw e
                }
                // The caught exception becomes the frame's object argument before step(35), and
                // execution resumes at instruction 22 as a fixed handler entry.
                frame.objectArg = e
                frame.step(35)
                pc = 22
            }
        }
    }

    /**
     * Second stage reached from invoke: it pulls a target, value and continuation from the frame,
     * calls create and then invokeSuspend, and returns what the -8 branch yields; it has no catch,
     * so every exception propagates.
     */
    fun invokeInScope(scope: CoroutineScope?, continuation: Continuation<in Enum<*>>?): Any? {
        val frame = VmFrame(this, scope, continuation)
        val program = parseProgram(decode(646, 106, 73))
        var pc = 0
        while (true) {
            val next = pc + 1
            pc = when (frame.step(program[pc])) {
                -16 -> 1
                -15 -> 32
                -14 -> {
                    frame.step(22)
                    if (frame.intResult == 0) 31 else next
                }
                -13 -> 11
                -12 -> 23
                -11 -> {
                    frame.step(22)
                    if (frame.intResult == 0) 22 else next
                }
                -10 -> {
                    frame.intArg = 1
                    frame.step(3)
                    frame.step(10)
                    secondarySlot = frame.intResult
                    next
                }
                -9 -> {
                    frame.intArg = primarySlot
                    frame.step(5)
                    next
                }
                -8 -> {
                    frame.step(15)
                    return frame.objectResult
                }
                -7 -> 24
                -6 -> 13
                -5 -> {
                    frame.intArg = 2
                    frame.step(3)
                    frame.step(4)
                    val target = frame.objectResult as RemoteCallLambda?
                    frame.step(4)
                    // The fetched object is wrapped in Result.success before resuming, so
                    // invokeSuspend always receives a successful result from this path.
                    frame.objectArg = target!!.invokeSuspend(Result.success(frame.objectResult))
                    frame.step(1)
                    next
                }
                -4 -> {
                    val bytes = data!!
                    // Loads a class and reads a static field from it by name, with both names
                    // built by decode from offsets and lengths stored in data; get(null) works
                    // only for a static field.
                    val owner = Class.forName(decode(752, bytes[4].toInt(), bytes[7].toInt()))
                    frame.objectArg = owner.getField(decode(762, bytes[6].toInt(), bytes[762].toInt())).get(null)
                    frame.step(1)
                    next
                }
                -3 -> {
                    frame.intArg = 1
                    frame.step(3)
                    frame.step(4)
                    frame.objectArg = frame.objectResult as RemoteCallLambda?
                    frame.step(1)
                    next
                }
                -2 -> {
                    frame.intArg = 3
                    frame.step(3)
                    frame.step(4)
                    val target = frame.objectResult as RemoteCallLambda?
                    frame.step(4)
                    val value = frame.objectResult
                    frame.step(4)
                    // Builds the fresh continuation through create on the fetched target, passing
                    // the value and completion in the order they were pulled from the frame.
                    frame.objectArg = target!!.create(value, frame.objectResult as Continuation<*>)
                    frame.step(1)
                    next
                }
                -1 -> 8
                else -> next
            }
        }
    }

    /**
     * Overrides BaseContinuationImpl.create and must return a Continuation<Unit>; the -7 branch
     * casts the frame's object result, so a wrong type fails with ClassCastException at return.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val frame = VmFrame(this, value, completion)
        val program = parseProgram(decode(543, 103, 73))
        var pc = 0
        while (true) {
            val next = pc + 1
            try {
                pc = when (frame.step(program[pc])) {
                    -15 -> 28
                    -14 -> {
                        frame.step(6)
                        val result = frame.intResult
                        // The condition reduces to result == 79, because 58 can never equal 79: 79
                        // jumps to 22 and every other value, 58 included, jumps to 10.
                        if (result != 58 && result == 79) 22 else 10
                    }
                    -13 -> {
                        frame.step(15)
                        throw frame.objectResult as Throwable
                    }
                    -12 -> 29
                    -11 -> 31
                    -10 -> {
                        frame.step(30)
                        if (frame.intResult == 0) 20 else next
                    }
                    -9 -> {
                        frame.intArg = 1
                        frame.step(3)
                        frame.step(10)
                        // create writes primarySlot while invoke writes secondarySlot, so the two
                        // slot indices swap roles between the call stages.
                        primarySlot = frame.intResult
                        next
                    }
                    -8 -> {
                        frame.intArg = secondarySlot
                        frame.step(5)
                        next
                    }
                    -7 -> {
                        frame.step(15)
                        return frame.objectResult as Continuation<Unit>
                    }
                    -6 -> 1
                    -5 -> 12
                    -4 -> {
                        frame.intArg = 1
                        frame.step(3)
                        frame.step(4)
                        frame.objectArg = frame.objectResult
                        frame.step(1)
                        next
                    }
                    -3 -> {
                        frame.intArg = 2
                        frame.step(3)
                        frame.step(4)
                        val capturedValue = frame.objectResult
                        frame.step(4)
                        // Creates the new coroutine instance with the captured value and
                        // completion fetched from the frame, matching the primary constructor
                        // order.
                        frame.objectArg = RemoteCallLambda(
                            capturedValue,
                            frame.objectResult as Continuation<Any?>?
                        )
                        frame.step(1)
                        next
                    }
                    -2 -> {
                        frame.intArg = 1
                        frame.step(3)
                        frame.step(4)
                        // Reads captured from another instance pulled off the frame; it is
                        // private, but access works here because the code is inside the same
                        // class.
                        frame.objectArg = (frame.objectResult as RemoteCallLambda?)!!.captured
                        frame.step(1)
                        next
                    }
                    -1 -> 7
                    else -> next
                }
            } catch (e: Throwable) {
                // The handled window here is next 23 through 28, and recovery restarts at
                // instruction 21.
                if (next < 23 || next > 28) {
                    throw e
                }
                frame.objectArg = e
                frame.step(35)
                pc = 21
            }
        }
    }

    /**
     * State-machine body of the coroutine: it reads state to pick a resume branch, makes
     * reflective calls, builds a RemoteCallNestedLambda, and returns or throws the object from
     * step(15).
     */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        val frame = VmFrame(this, result.value)
        val first = data!![8].toInt()
        // Start and length both come from data[8]: if that byte were 5, the length would be 5 or
        // 0x101 = 261, and decode would produce 262 bytes.
        val program = parseProgram(decode(first, first or 0x101, 73))
        var pc = 0
        while (true) {
            val next = pc + 1
            try {
                pc = when (frame.step(program[pc])) {
                    -35 -> 74
                    -34 -> {
                        frame.step(6)
                        // Any value other than 29 jumps to 28, and 29 jumps to 22.
                        if (frame.intResult != 29) 28 else 22
                    }
                    -33 -> 69
                    -32 -> {
                        frame.step(6)
                        // A non-zero integer jumps to 66, zero jumps to 35.
                        if (frame.intResult != 0) 66 else 35
                    }
                    -31 -> 70
                    -30 -> 72
                    -29 -> {
                        frame.step(30)
                        if (frame.intResult == 0) 65 else next
                    }
                    -28 -> {
                        frame.intArg = 1
                        frame.step(3)
                        frame.step(10)
                        primarySlot = frame.intResult
                        next
                    }
                    -27 -> {
                        frame.intArg = secondarySlot
                        frame.step(5)
                        next
                    }
                    -26 -> 1
                    -25 -> 49
                    -24 -> {
                        frame.step(22)
                        if (frame.intResult == 0) 47 else next
                    }
                    -23 -> {
                        frame.intArg = 1
                        frame.step(3)
                        frame.step(10)
                        secondarySlot = frame.intResult
                        next
                    }
                    -22 -> {
                        frame.intArg = primarySlot
                        frame.step(5)
                        next
                    }
                    -21 -> 28
                    -20 -> 38
                    -19 -> {
                        frame.step(15)
                        throw frame.objectResult as Throwable
                    }
                    -18 -> {
                        frame.intArg = 1
                        frame.step(3)
                        frame.step(4)
                        val argument = frame.objectResult
                        // Builds an object through a one-parameter declared constructor, with the
                        // class and parameter type named by decoded strings and the frame's object
                        // as the argument.
                        val created = try {
                            val bytes = data!!
                            val owner = Class.forName(decode(513, bytes[479].toInt(), bytes[9].toInt()))
                            val paramType = Class.forName(decode(257, bytes[25].toInt(), bytes[9].toInt()))
                            owner.getDeclaredConstructor(paramType).newInstance(argument)
                        } catch (e: Throwable) {
                            // Reflection wraps errors raised inside the invoked code in
                            // InvocationTargetException; rethrowing the cause surfaces the
                            // original exception, and errors with no cause are rethrown
                            // themselves.
                            throw e.cause ?: e
                        }
                        frame.objectArg = created
                        frame.step(1)
                        next
                    }
                    -17 -> {
                        // Stores the message Kotlin coroutines use when resume comes before
                        // invoke, making it available to the next steps, for example as a thrown
                        // exception's text.
                        frame.objectArg = "call to 'resume' before 'invoke' with coroutine"
                        frame.step(1)
                        next
                    }
                    -16 -> 55
                    -15 -> {
                        frame.step(15)
                        return frame.objectResult
                    }
                    -14 -> 75
                    -13 -> 77
                    -12 -> {
                        frame.step(13)
                        // Zero from step(13) jumps to 21; any other value runs the next
                        // instruction.
                        if (frame.intResult == 0) 21 else next
                    }
                    -11 -> {
                        frame.intArg = 2
                        frame.step(3)
                        frame.step(4)
                        val firstArgument = frame.objectResult
                        frame.step(4)
                        val secondArgument = frame.objectResult
                        val returned = try {
                            val bytes = data!!
                            // The length argument here is the negated byte at index 347, unlike
                            // the other calls, so decode gets one more than that negated value as
                            // its output size.
                            val owner = Class.forName(decode(408, -bytes[347].toInt(), bytes[7].toInt()))
                            val methodName = decode(442, bytes[15].toInt(), bytes[27].toInt())
                            val firstType = Class.forName(decode(455, bytes[301].toInt(), bytes[7].toInt()))
                            val secondType = Class.forName(decode(484, bytes[301].toInt(), bytes[7].toInt()))
                            // Calls a static two-parameter method, because invoke gets a null
                            // receiver, and passes the two frame values in the order they were
                            // pulled.
                            owner.getMethod(methodName, firstType, secondType)
                                .invoke(null, firstArgument, secondArgument)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        frame.objectArg = returned
                        frame.step(1)
                        next
                    }
                    -10 -> {
                        frame.intArg = 2
                        frame.step(3)
                        frame.step(4)
                        val target = frame.objectResult as RemoteCallLambda?
                        frame.step(10)
                        // Writes the resume point into the fetched instance rather than into this,
                        // so the next invokeSuspend on that instance reads the new value.
                        target!!.state = frame.intResult
                        next
                    }
                    -9 -> {
                        frame.intArg = 1
                        frame.step(3)
                        frame.step(4)
                        frame.objectArg = frame.objectResult
                        frame.step(1)
                        next
                    }
                    -8 -> {
                        frame.intArg = 1
                        frame.step(3)
                        frame.step(4)
                        frame.objectArg = frame.objectResult
                        frame.step(1)
                        next
                    }
                    -7 -> {
                        frame.intArg = 2
                        frame.step(3)
                        frame.step(4)
                        val capturedValue = frame.objectResult
                        frame.step(4)
                        val nestedContinuation = frame.objectResult as Continuation<Any?>?
                        frame.objectArg = RemoteCallNestedLambda(capturedValue, nestedContinuation)
                        frame.step(1)
                        next
                    }
                    -6 -> {
                        frame.intArg = 1
                        frame.step(3)
                        frame.step(4)
                        frame.objectArg = (frame.objectResult as RemoteCallLambda?)!!.captured
                        frame.step(1)
                        next
                    }
                    -5 -> {
                        frame.intArg = 1
                        frame.step(3)
                        frame.step(4)
                        val argument = frame.objectResult
                        // Calls a one-argument static method for its side effect only: the return
                        // value is dropped and objectArg is left unchanged.
                        try {
                            val bytes = data!!
                            val owner = Class.forName(decode(366, bytes[20].toInt(), bytes[7].toInt()))
                            val methodName = decode(380, bytes[15].toInt(), bytes[48].toInt())
                            val paramType = Class.forName(decode(393, bytes[25].toInt(), bytes[9].toInt()))
                            owner.getMethod(methodName, paramType).invoke(null, argument)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        next
                    }
                    -4 -> {
                        frame.step(6)
                        // Three-way dispatch on the integer from step(6), in the style of a label
                        // switch: 0 goes to 5, 1 goes to 24, and every other value goes to 29.
                        when (frame.intResult) {
                            0 -> 5
                            1 -> 24
                            else -> 29
                        }
                    }
                    -3 -> {
                        frame.intArg = 1
                        frame.step(3)
                        frame.step(4)
                        // Copies the fetched instance's state into intArg so that step(5) can act
                        // on the current resume point.
                        frame.intArg = (frame.objectResult as RemoteCallLambda?)!!.state
                        frame.step(5)
                        next
                    }
                    -2 -> {
                        val returned = try {
                            val bytes = data!!
                            // bytes[527] - 1 is computed in Int after Byte minus Int promotion, so
                            // a byte of -128 gives -129.
                            val owner = Class.forName(decode(305, bytes[527] - 1, bytes[7].toInt()))
                            owner.getMethod(decode(345, bytes[350].toInt(), bytes[25].toInt())).invoke(null)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        frame.objectArg = returned
                        frame.step(1)
                        next
                    }
                    -1 -> 32
                    else -> next
                }
            } catch (e: Throwable) {
                // Recovery covers next 52 through 55 only and resumes at instruction 48.
                if (next < 52 || next > 55) {
                    throw e
                }
                frame.objectArg = e
                frame.step(35)
                pc = 48
            }
        }
    }

    companion object {
        /**
         * Shared by every instance and every entry point; decode and parseProgram dereference it,
         * so it must be set by loadData before any call.
         */
        private var data: ByteArray? = null
        /**
         * Set to 230 by loadData.
         */
        private var dataMarker = 0
        /**
         * primarySlot is 0 and secondarySlot is 1 after init; the stages rewrite them from frame
         * results, and there is no synchronisation around these writes.
         */
        private var primarySlot = 0
        private var secondarySlot = 0

        /**
         * loadData runs before the slots are set, so data is in place by the time the companion
         * finishes initialising.
         */
        init {
            loadData()
            primarySlot = 0
            secondarySlot = 1
        }

        /**
         * Produces length + 1 bytes: the first is 118 - seed, and each later byte adds the next
         * data byte from index + 4 onward and subtracts 6, so the running sum carries from byte to
         * byte.
         */
        private fun decode(index: Int, length: Int, seed: Int): String {
            var position = index + 4
            var current = 118 - seed
            val bytes = data
            val size = length + 1
            val out = ByteArray(size)
            // With no data loaded, the start value is taken from size and position instead of
            // seed, and position moves forward by one.
            if (bytes == null) {
                val advanced = position + 1
                current = size + position - 6
                position = advanced
            }
            var written = 0
            while (true) {
                val nextWritten = written + 1
                // toByte keeps only the low 8 bits of the running sum, so values outside -128..127
                // wrap, for example 300 becomes 44.
                out[written] = current.toByte()
                if (nextWritten == size) {
                    // ISO-8859-1 maps each byte to exactly one char, so the string length always
                    // equals length + 1.
                    return String(out, Charsets.ISO_8859_1)
                }
                val b = bytes!![position]
                position++
                current = current + b - 6
                written = nextWritten
            }
        }

        // Splits the encoded program and converts each token to an opcode.
        private fun parseProgram(encoded: String): IntArray {
            val bytes = data!!
            // The separator's seed comes from data[8] or 0x4a, narrowed back to a signed byte
            // before decode uses it.
            val separator = decode(257, bytes[8].toInt(), (bytes[8].toInt() or 0x4a).toByte().toInt())
            val tokens = try {
                val owner = Class.forName(decode(257, bytes[25].toInt(), bytes[9].toInt()))
                val methodName = decode(272, bytes[110].toInt(), bytes[210].toInt())
                val paramType = Class.forName(decode(257, bytes[25].toInt(), bytes[9].toInt()))
                // Invokes a one-parameter method on the encoded string with the separator as its
                // argument, and expects an array of tokens back.
                owner.getMethod(methodName, paramType).invoke(encoded, separator) as Array<*>
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // One opcode is produced per token, so the program length equals the token count; an
            // empty token array gives an empty program.
            val program = IntArray(tokens.size)
            for (index in tokens.indices) {
                program[index] = try {
                    val current = data!!
                    val owner = Class.forName(decode(276, current[30].toInt(), current[9].toInt()))
                    val methodName = decode(292, current[43].toInt(), current[8].toInt())
                    val paramType = Class.forName(decode(257, current[25].toInt(), current[9].toInt()))
                    // Each token is passed to a static one-argument method whose boxed result is
                    // then unwrapped by a no-argument method into an Int; a token that fails
                    // conversion propagates its original exception.
                    val boxed = owner.getMethod(methodName, paramType).invoke(null, tokens[index])
                    val valueClass = Class.forName(decode(276, current[30].toInt(), current[9].toInt()))
                    valueClass.getMethod(decode(298, current[6].toInt(), current[15].toInt())).invoke(boxed) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            return program
        }

        @JvmStatic
        internal fun loadData() {
            // Holds exactly 915 bytes; every index used elsewhere, up to 762, must fall below that
            // size.
            val bytes = ByteArray(915)
            // arraycopy copies 915 bytes from the ISO-8859-1 encoding of the literal, and it
            // throws IndexOutOfBoundsException if that encoding is shorter than 915 bytes.
            System.arraycopy("".toByteArray(charset("ISO-8859-1")), 0, bytes, 0, 915)
            data = bytes
            // dataMarker is set here, and none of the methods above read it.
            dataMarker = 230
        }
    }
}
