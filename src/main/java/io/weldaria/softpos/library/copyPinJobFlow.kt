/*
 * Runs a two-argument coroutine lambda over a MutableSharedFlow of PinJobState. It does so by
 * driving each entry point through a table-driven dispatch loop instead of straight-line code.
 * Each of invoke, runHealthCheck, create and invokeSuspend builds a trustKeystorePassword frame
 * from its arguments, decodes its own opcode string from the shared encodedData table, and turns
 * that string into an IntArray through reflection. It then executes the opcodes one at a time,
 * treating negative results as jumps, host calls, throws or returns. The cases can chain the way
 * suspend lambdas normally do: invoke can call runHealthCheck, which can call create to copy
 * sticks and mellow into a fresh instance and then call invokeSuspend on it. The companion's table
 * and registers are shared by every instance and method, so the companion init must have run
 * loadData before any decode.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "UNCHECKED_CAST")

package io.weldaria.softpos.library

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Serves only as an enclosing scope for HealthCheckServiceApi and holds no state or members of its
 * own.
 */
class copyPinJobFlow {
    /**
     * Suspend lambda over a [MutableSharedFlow] of [PinJobState]. Every member decodes an opcode
     * list and runs it through a [trustKeystorePassword] frame.
     */
    class HealthCheckServiceApi(
        private var sticks: MutableSharedFlow<PinJobState>?,
        private var mellow: Any?,
        continuation: Continuation<in HealthCheckServiceApi>?
    ) : SuspendLambda(2, continuation as Continuation<Any?>?), Function2<Any?, Any?, Any?> {
        /**
         * Suspend state read by invokeSuspend case -3 and written by case -11. It starts at 0 for
         * every instance, including those built by create, so a new instance's first invokeSuspend
         * pass sees state 0.
         */
        private var label: Int = 0

        /**
         * Holds the decode table and two integer registers shared by all instances. The dispatch
         * loops push vmFlag and vmRegister into frames and store frame ints back into them, so one
         * run's writes are visible to the next run, even on another instance.
         */
        companion object {
            /**
             * Stays null until loadData runs. decode and every reflective lookup index into it
             * through !!, so a call made before loadData fails with NullPointerException.
             */
            private var encodedData: ByteArray? = null
            /**
             * Set to 143 by loadData; invoke derives its program length from it.
             */
            private var decodeBase = 0
            /**
             * Written from a frame by cases -14 in invoke, -10 in runHealthCheck and create, and
             * -30 in invokeSuspend. Pushed back by -8 in invoke and -24 in invokeSuspend.
             */
            private var vmRegister = 0
            /**
             * Starts at 1 after init. It is written by cases -9 in invoke and -25 in
             * invokeSuspend, and pushed into frames by -13, -9 and -29.
             */
            private var vmFlag = 0

            /**
             * The order matters: loadData must place the table before anything can decode, and the
             * zero written to decodeBase first is replaced by loadData's 143.
             */
            init {
                decodeBase = 0
                loadData()
                vmRegister = 0
                vmFlag = 1
            }

            // Rebuilds a string by walking the encoded table from the given offset.
            private fun decode(offset: Int, seed: Int, length: Int): String {
                // The four bytes after the offset are skipped, so decode(275, ...) takes its first
                // step from table index 279.
                var index = offset + 4
                // One byte more than the length argument: the first byte comes from the seed, and
                // each remaining byte consumes one table entry.
                val size = length + 1
                // Worked example: a seed of 73 gives 45 for the first byte. A following table
                // entry of 3 gives 45 - 3 - 6 = 36 for the second byte, and each later byte is
                // derived the same way from the one before.
                var value = 118 - seed
                val table = encodedData
                val bytes = ByteArray(size)
                var position: Int
                // Without a table, the first byte is derived from size and index instead of the
                // seed.
                if (table == null) {
                    val start = size + -index
                    index++
                    value = start - 6
                    position = 0
                } else {
                    position = 0
                }
                while (true) {
                    val nextPosition = position + 1
                    // toByte keeps only the low eight bits, so value can drift below zero or above
                    // 255 without changing the stored byte.
                    bytes[position] = value.toByte()
                    if (nextPosition == size) {
                        // ISO_8859_1 maps each byte to the character with the same code, so the
                        // result has exactly size characters.
                        return String(bytes, Charsets.ISO_8859_1)
                    }
                    val step = table!![index]
                    index++
                    value = value + -step - 6
                    position = nextPosition
                }
            }

            /**
             * Publishes a 962-byte table as encodedData and then sets decodeBase. Every offset
             * plus length used by decode and the reflective lookups must stay inside those 962
             * bytes.
             */
            internal fun loadData() {
                val bytes = ByteArray(962)
                System.arraycopy("".toByteArray(Charsets.ISO_8859_1), 0, bytes, 0, 962)
                encodedData = bytes
                decodeBase = 143
            }

            // Turns the decoded text into the opcode list; reflection failures surface their cause.
            private fun readOpcodes(encoded: String): IntArray {
                // Decodes the second argument for the reflective call below. Its length comes from
                // table byte 8, the same byte invokeSuspend uses as its decode offset.
                val argument = decode(275, 74, encodedData!![8].toInt())
                val tokens: Array<*>
                try {
                    val table = encodedData!!
                    // The receiver type and the parameter type are decoded with the same offset,
                    // seed and length, so they name the same class.
                    val type = Class.forName(decode(275, table[460].toInt(), table[281].toInt()))
                    val methodName = decode(290, table[10].toInt(), table[26].toInt())
                    val parameterType = Class.forName(decode(275, table[460].toInt(), table[281].toInt()))
                    // The looked-up method is invoked on encoded and must return an array. Each
                    // element becomes one opcode, so the array's length fixes the program's
                    // length.
                    tokens = type.getMethod(methodName, parameterType).invoke(encoded, argument) as Array<*>
                } catch (e: Throwable) {
                    // Method.invoke wraps anything the target throws in InvocationTargetException.
                    // Rethrowing the cause surfaces the original exception, while lookup errors
                    // that have no cause are rethrown unchanged.
                    throw e.cause ?: e
                }
                // Same size as tokens; every slot is filled or the method throws.
                val opcodes = IntArray(tokens.size)
                for (index in tokens.indices) {
                    try {
                        val table = encodedData!!
                        // Each token goes through a static one-argument method, giving a boxed
                        // object. A no-argument method on that object then yields the Int stored
                        // as the opcode. A token either step rejects makes readOpcodes throw, and
                        // no partial array is returned.
                        val type = Class.forName(decode(294, table[460].toInt(), table[318].toInt()))
                        val methodName = decode(310, table[8].toInt(), table[23].toInt())
                        val parameterType = Class.forName(decode(275, table[460].toInt(), table[281].toInt()))
                        val boxed = type.getMethod(methodName, parameterType).invoke(null, tokens[index])
                        val valueType = Class.forName(decode(294, table[460].toInt(), table[318].toInt()))
                        opcodes[index] = valueType.getMethod(decode(316, table[456].toInt(), table[37].toInt()))
                            .invoke(boxed) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // Nothing caches this array, so every entry point decodes and converts its program
                // again on each call.
                return opcodes
            }
        }

        /**
         * Entry point of the two-argument lambda. p1 and p2 go into a new frame, and the program
         * runs until a case returns or an exception escapes the handler.
         */
        override fun invoke(p1: Any?, p2: Any?): Any? {
            val frame = trustKeystorePassword(this, p1, p2)
            // With decodeBase at 143, the length is 141 and decode yields 142 characters; toShort
            // leaves a value this small unchanged.
            val encoded = decode(817, 73, (decodeBase - 2).toShort().toInt())
            val opcodes = readOpcodes(encoded)
            var pc = 0
            // Negative results jump or act on the frame; anything else moves to the next opcode.
            while (true) {
                // Computed before dispatch so the catch block can identify the failing
                // instruction: next is always the failing pc plus one.
                val next = pc + 1
                try {
                    // Results of zero or above reach the else branch and only advance pc.
                    when (frame.execute(opcodes[pc])) {
                        -21 -> {
                            pc = 38
                            continue
                        }
                        -20 -> {
                            // Runs instruction 6 and branches on the frame's int. The value != 15
                            // test is implied by value == 72, so only 72 jumps to 33, and every
                            // other value, 15 included, goes to 10.
                            frame.execute(6)
                            val value = frame.intValue
                            if (value != 15 && value == 72) {
                                pc = 33
                                continue
                            }
                            pc = 10
                            continue
                        }
                        -19 -> {
                            // Takes one object from the frame and pushes its hashCode as an int. A
                            // null object raises NullPointerException, which the catch block
                            // handles only inside its pc range.
                            frame.intOperand = 1
                            frame.execute(2)
                            frame.execute(3)
                            frame.intOperand = frame.objectValue!!.hashCode()
                            frame.execute(4)
                        }
                        -18 -> {
                            // Takes an object from the frame and throws it. An object that is not
                            // a Throwable fails the cast with ClassCastException instead.
                            frame.execute(13)
                            throw frame.objectValue as Throwable
                        }
                        -17 -> {
                            pc = 39
                            continue
                        }
                        -16 -> {
                            pc = 41
                            continue
                        }
                        -15 -> {
                            frame.execute(26)
                            if (frame.intValue == 0) {
                                pc = 31
                                continue
                            }
                        }
                        -14 -> {
                            // Takes one int with instruction 9 and stores it in the shared
                            // vmRegister, where -8 here or -24 in invokeSuspend can push it back
                            // later.
                            frame.intOperand = 1
                            frame.execute(2)
                            frame.execute(9)
                            vmRegister = frame.intValue
                        }
                        -13 -> {
                            // Pushes the shared vmFlag, which is 1 unless a -9 or -25 case has
                            // stored another value.
                            frame.intOperand = vmFlag
                            frame.execute(4)
                        }
                        -12 -> {
                            pc = 1
                            continue
                        }
                        -11 -> {
                            pc = 21
                            continue
                        }
                        -10 -> {
                            frame.execute(22)
                            if (frame.intValue == 0) {
                                pc = 20
                                continue
                            }
                        }
                        -9 -> {
                            // Same pattern as -14, but the int taken from the frame replaces the
                            // shared vmFlag.
                            frame.intOperand = 1
                            frame.execute(2)
                            frame.execute(9)
                            vmFlag = frame.intValue
                        }
                        -8 -> {
                            frame.intOperand = vmRegister
                            frame.execute(4)
                        }
                        -7 -> {
                            // Ends the run and returns whatever object instruction 13 leaves on
                            // the frame.
                            frame.execute(13)
                            return frame.objectValue
                        }
                        -6 -> {
                            pc = 12
                            continue
                        }
                        -5 -> {
                            pc = 22
                            continue
                        }
                        -4 -> {
                            // Takes three objects in order (the lambda, the scope and the
                            // continuation), calls runHealthCheck, and hands its result back to
                            // the frame through instruction 1.
                            frame.intOperand = 3
                            frame.execute(2)
                            frame.execute(3)
                            val lambda = frame.objectValue as HealthCheckServiceApi
                            frame.execute(3)
                            val scope = frame.objectValue as CoroutineScope?
                            frame.execute(3)
                            frame.objectOperand = lambda.runHealthCheck(scope, frame.objectValue as Continuation<Unit>?)
                            frame.execute(1)
                        }
                        -3 -> {
                            // Cases -3 and -2 run the same sequence: they take one object and pass
                            // it straight back through instruction 1.
                            frame.intOperand = 1
                            frame.execute(2)
                            frame.execute(3)
                            frame.objectOperand = frame.objectValue
                            frame.execute(1)
                        }
                        -2 -> {
                            frame.intOperand = 1
                            frame.execute(2)
                            frame.execute(3)
                            frame.objectOperand = frame.objectValue
                            frame.execute(1)
                        }
                        -1 -> {
                            pc = 7
                            continue
                        }
                        else -> {}
                    }
                    pc = next
                } catch (e: Throwable) {
                    // Only failures at pc 33 through 37 (next 34 to 38) are handled. The exception
                    // becomes the object operand, instruction 32 runs, and execution resumes at
                    // 32. For example, a failure at pc 35 is handled, while one at pc 10
                    // propagates to the caller.
                    if (next < 34 || next > 38) {
                        throw e
                    }
                    frame.objectOperand = e
                    pc = 32
                    frame.execute(32)
                }
            }
        }

        /**
         * Second stage. It runs a program over scope and continuation whose cases can call create
         * and then invokeSuspend on the instance create returns, and a return case hands back the
         * frame's current object.
         */
        fun runHealthCheck(scope: CoroutineScope?, continuation: Continuation<in Unit>?): Any? {
            val frame = trustKeystorePassword(this, scope, continuation)
            // 73 is binary 1001001, and ORing in 0x30 adds 32 and 16, giving 121, so decode
            // returns 122 characters.
            val encoded = decode(679, 73, 73 or 0x30)
            val opcodes = readOpcodes(encoded)
            var pc = 0
            while (true) {
                val next = pc + 1
                try {
                    when (frame.execute(opcodes[pc])) {
                        -17 -> {
                            pc = 34
                            continue
                        }
                        -16 -> {
                            frame.execute(6)
                            val value = frame.intValue
                            // As in invoke, the first test is implied by the second: only 1 jumps
                            // to 24, and any other value goes to 1.
                            if (value != 0 && value == 1) {
                                pc = 24
                                continue
                            }
                            pc = 1
                            continue
                        }
                        -15 -> {
                            frame.intOperand = 1
                            frame.execute(2)
                            frame.execute(3)
                            // Pushes the hashCode of one object taken from the frame; a null
                            // object raises NullPointerException.
                            frame.intOperand = frame.objectValue!!.hashCode()
                            frame.execute(4)
                        }
                        -14 -> {
                            frame.execute(13)
                            throw frame.objectValue as Throwable
                        }
                        -13 -> {
                            pc = 35
                            continue
                        }
                        -12 -> {
                            pc = 37
                            continue
                        }
                        -11 -> {
                            frame.execute(26)
                            if (frame.intValue == 0) {
                                pc = 22
                                continue
                            }
                        }
                        -10 -> {
                            frame.intOperand = 1
                            frame.execute(2)
                            frame.execute(9)
                            // Stores a frame int in the shared vmRegister, the same register
                            // invoke and invokeSuspend use.
                            vmRegister = frame.intValue
                        }
                        -9 -> {
                            frame.intOperand = vmFlag
                            frame.execute(4)
                        }
                        -8 -> {
                            frame.execute(13)
                            return frame.objectValue
                        }
                        -7 -> {
                            pc = 15
                            continue
                        }
                        -6 -> {
                            pc = 13
                            continue
                        }
                        -5 -> {
                            frame.intOperand = 2
                            frame.execute(2)
                            frame.execute(3)
                            val lambda = frame.objectValue as HealthCheckServiceApi
                            frame.execute(3)
                            // Takes the lambda and a value, wraps the value in a Result and calls
                            // invokeSuspend directly instead of going through resumeWith. The
                            // file-level INVISIBLE_MEMBER suppression is what permits the Result
                            // constructor call.
                            frame.objectOperand = lambda.invokeSuspend(Result<Any?>(frame.objectValue))
                            frame.execute(1)
                        }
                        -4 -> {
                            val table = encodedData!!
                            val type = Class.forName(decode(800, table[560].toInt(), table[317].toInt()))
                            // The field is read with get(null), so it must be static on the
                            // decoded class; its value is pushed as an object.
                            frame.objectOperand = type.getField(decode(810, table[282].toInt(), table[37].toInt()))
                                .get(null)
                            frame.execute(1)
                        }
                        -3 -> {
                            frame.intOperand = 1
                            frame.execute(2)
                            frame.execute(3)
                            // The cast accepts null but rejects objects of any other type with
                            // ClassCastException, which is handled only at pc 29 to 33.
                            frame.objectOperand = frame.objectValue as HealthCheckServiceApi?
                            frame.execute(1)
                        }
                        -2 -> {
                            frame.intOperand = 3
                            frame.execute(2)
                            frame.execute(3)
                            // Takes the lambda, a value and a completion in that order, then
                            // pushes the Continuation that create returns; a third object that is
                            // not a Continuation fails the cast.
                            val lambda = frame.objectValue as HealthCheckServiceApi
                            frame.execute(3)
                            val value = frame.objectValue
                            frame.execute(3)
                            frame.objectOperand = lambda.create(value, frame.objectValue as Continuation<*>)
                            frame.execute(1)
                        }
                        -1 -> {
                            pc = 9
                            continue
                        }
                        else -> {}
                    }
                    pc = next
                } catch (e: Throwable) {
                    // Only failures at pc 29 through 33 (next 30 to 34) are handled. The exception
                    // is handed to the frame, instruction 32 runs, and pc resets to 23.
                    if (next < 30 || next > 34) {
                        throw e
                    }
                    frame.objectOperand = e
                    frame.execute(32)
                    pc = 23
                }
            }
        }

        /**
         * Builds the instance that actually runs. Its program can read sticks and mellow from an
         * instance on the frame and construct a new HealthCheckServiceApi with them, so each run
         * gets its own label starting at 0.
         */
        override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
            val frame = trustKeystorePassword(this, value, completion)
            // 73 is binary 1001001, and ORing in 6 sets bits 2 and 4, giving 79, so decode returns
            // 80 characters.
            val encoded = decode(600, 73, 73 or 6)
            val opcodes = readOpcodes(encoded)
            var pc = 0
            // Unlike the other three loops, this one has no try block, so any failure, including a
            // bad cast, goes straight to the caller.
            while (true) {
                val next = pc + 1
                when (frame.execute(opcodes[pc])) {
                    -13 -> {
                        pc = 13
                        continue
                    }
                    -12 -> {
                        pc = 25
                        continue
                    }
                    -11 -> {
                        frame.execute(26)
                        if (frame.intValue == 0) {
                            pc = 24
                            continue
                        }
                    }
                    -10 -> {
                        frame.intOperand = 1
                        frame.execute(2)
                        frame.execute(9)
                        vmRegister = frame.intValue
                    }
                    -9 -> {
                        frame.intOperand = vmFlag
                        frame.execute(4)
                    }
                    -8 -> {
                        frame.execute(13)
                        // The cast is unchecked because of erasure, so any non-null object passes
                        // it here and a mismatch only shows up where the continuation is used.
                        return frame.objectValue as Continuation<Unit>
                    }
                    -7 -> {
                        pc = 1
                        continue
                    }
                    -6 -> {
                        pc = 15
                        continue
                    }
                    -5 -> {
                        frame.intOperand = 1
                        frame.execute(2)
                        frame.execute(3)
                        frame.objectOperand = frame.objectValue
                        frame.execute(1)
                    }
                    -4 -> {
                        frame.intOperand = 3
                        frame.execute(2)
                        frame.execute(3)
                        // Objects are taken in constructor order: flow, captured value,
                        // continuation. Swapping the reads would place the continuation in mellow.
                        val flow = frame.objectValue as MutableSharedFlow<PinJobState>?
                        frame.execute(3)
                        val captured = frame.objectValue
                        frame.execute(3)
                        frame.objectOperand = HealthCheckServiceApi(
                            flow, captured,
                            frame.objectValue as Continuation<in HealthCheckServiceApi>?
                        )
                        frame.execute(1)
                    }
                    -3 -> {
                        frame.intOperand = 1
                        frame.execute(2)
                        frame.execute(3)
                        // Cases -3 and -2 copy mellow and sticks out of an existing instance so
                        // they can be passed to the constructor in case -4.
                        frame.objectOperand = (frame.objectValue as HealthCheckServiceApi).mellow
                        frame.execute(1)
                    }
                    -2 -> {
                        frame.intOperand = 1
                        frame.execute(2)
                        frame.execute(3)
                        frame.objectOperand = (frame.objectValue as HealthCheckServiceApi).sticks
                        frame.execute(1)
                    }
                    -1 -> {
                        pc = 9
                        continue
                    }
                    else -> {}
                }
                pc = next
            }
        }

        /**
         * State-machine body. It runs a program over the resumed value that can read and set
         * label, wrap the captured collector, make reflective calls, and return the frame's object
         * or throw.
         */
        public override fun invokeSuspend(result: Result<Any?>): Any? {
            // Only result.value goes into the frame, so a failed Result reaches the program as its
            // internal failure wrapper rather than being thrown here.
            val frame = trustKeystorePassword(this, result.value)
            // Table byte 8 serves as both the offset and, ORed with 0x49 (73), the seed, with
            // toByte keeping the seed in byte range. For example, an offset of 2 gives a seed of
            // 75. The fixed length of 275 yields 276 characters.
            val offset = encodedData!![8].toInt()
            val encoded = decode(offset, (offset or 0x49).toByte().toInt(), 275)
            val opcodes = readOpcodes(encoded)
            var pc = 0
            while (true) {
                // Declared var because case -36 overrides it before falling through to pc = next.
                var next = pc + 1
                try {
                    when (frame.execute(opcodes[pc])) {
                        -37 -> {
                            pc = 79
                            continue
                        }
                        -36 -> {
                            // Runs instruction 6; only 1 jumps to 37. Any other value continues at
                            // 52, because next was overwritten before the test.
                            frame.execute(6)
                            val value = frame.intValue
                            next = 52
                            if (value != 0 && value == 1) {
                                pc = 37
                                continue
                            }
                        }
                        -35 -> {
                            pc = 74
                            continue
                        }
                        -34 -> {
                            // Runs instruction 6; exactly 51 goes to 23, and every other value
                            // goes to 28.
                            frame.execute(6)
                            if (frame.intValue != 51) {
                                pc = 28
                                continue
                            }
                            pc = 23
                            continue
                        }
                        -33 -> {
                            pc = 1
                            continue
                        }
                        -32 -> {
                            pc = 67
                            continue
                        }
                        -31 -> {
                            // Runs instruction 26 and jumps to 65 only when the resulting int is
                            // zero; otherwise it falls through to the next instruction.
                            frame.execute(26)
                            if (frame.intValue == 0) {
                                pc = 65
                                continue
                            }
                        }
                        -30 -> {
                            frame.intOperand = 1
                            frame.execute(2)
                            frame.execute(9)
                            // Stores a frame int in the shared vmRegister; case -24 below pushes
                            // it back.
                            vmRegister = frame.intValue
                        }
                        -29 -> {
                            frame.intOperand = vmFlag
                            frame.execute(4)
                        }
                        -28 -> {
                            pc = 80
                            continue
                        }
                        -27 -> {
                            pc = 82
                            continue
                        }
                        -26 -> {
                            frame.execute(22)
                            if (frame.intValue == 0) {
                                pc = 51
                                continue
                            }
                        }
                        -25 -> {
                            frame.intOperand = 1
                            frame.execute(2)
                            frame.execute(9)
                            // Stores a frame int in the shared vmFlag, which every method's
                            // flag-pushing case then reads.
                            vmFlag = frame.intValue
                        }
                        -24 -> {
                            frame.intOperand = vmRegister
                            frame.execute(4)
                        }
                        -23 -> {
                            pc = 28
                            continue
                        }
                        -22 -> {
                            pc = 56
                            continue
                        }
                        -21 -> {
                            frame.intOperand = 1
                            frame.execute(2)
                            frame.execute(3)
                            // Takes one object and passes it to a one-argument constructor of a
                            // decoded class. The length -table[499] negates a signed table byte,
                            // so that byte must be negative or zero.
                            val argument = frame.objectValue
                            val produced: Any?
                            try {
                                val table = encodedData!!
                                val type = Class.forName(decode(570, table[460].toInt(), -table[499]))
                                val parameterType = Class.forName(decode(275, table[460].toInt(), table[281].toInt()))
                                produced = type.getDeclaredConstructor(parameterType).newInstance(argument)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            frame.objectOperand = produced
                            frame.execute(1)
                        }
                        -20 -> {
                            // Pushes the message Kotlin's generated suspend lambdas use for an
                            // unexpected resume. It is only a value here; it becomes an exception
                            // only if later instructions construct and throw one, as -21 and -19
                            // can.
                            frame.objectOperand = "call to 'resume' before 'invoke' with coroutine"
                            frame.execute(1)
                        }
                        -19 -> {
                            frame.execute(13)
                            throw frame.objectValue as Throwable
                        }
                        -18 -> {
                            val produced: Any?
                            try {
                                val table = encodedData!!
                                // Creates an instance of a decoded class through its no-argument
                                // constructor, unwrapping any reflective cause, and pushes it.
                                produced = Class.forName(decode(537, table[560].toInt(), -table[307]))
                                    .getDeclaredConstructor().newInstance()
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            frame.objectOperand = produced
                            frame.execute(1)
                        }
                        -17 -> {
                            pc = 41
                            continue
                        }
                        -16 -> {
                            frame.execute(13)
                            return frame.objectValue
                        }
                        -15 -> {
                            pc = 75
                            continue
                        }
                        -14 -> {
                            pc = 77
                            continue
                        }
                        -13 -> {
                            // Runs instruction 12 and jumps to 22 when the resulting int is zero.
                            frame.execute(12)
                            if (frame.intValue == 0) {
                                pc = 22
                                continue
                            }
                        }
                        -12 -> {
                            // Takes a target and two arguments in that order, then calls a
                            // two-parameter instance method whose name and parameter types are
                            // decoded. Whatever the method returns is pushed back.
                            frame.intOperand = 3
                            frame.execute(2)
                            frame.execute(3)
                            val target = frame.objectValue
                            frame.execute(3)
                            val firstArgument = frame.objectValue
                            frame.execute(3)
                            val secondArgument = frame.objectValue
                            val produced: Any?
                            try {
                                val table = encodedData!!
                                val type = Class.forName(decode(426, table[560].toInt(), 40))
                                val methodName = decode(466, table[590].toInt(), table[23].toInt())
                                val firstType = Class.forName(decode(472, table[560].toInt(), table[400] + 1))
                                val secondType = Class.forName(decode(508, table[560].toInt(), -table[319]))
                                produced = type.getMethod(methodName, firstType, secondType)
                                    .invoke(target, firstArgument, secondArgument)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            frame.objectOperand = produced
                            frame.execute(1)
                        }
                        -11 -> {
                            frame.intOperand = 2
                            frame.execute(2)
                            frame.execute(3)
                            // Takes the lambda and then an int, and stores the int as that
                            // lambda's label, so a later -3 pass reads the new state.
                            val lambda = frame.objectValue as HealthCheckServiceApi
                            frame.execute(9)
                            lambda.label = frame.intValue
                        }
                        -10 -> {
                            frame.intOperand = 1
                            frame.execute(2)
                            frame.execute(3)
                            frame.objectOperand = frame.objectValue
                            frame.execute(1)
                        }
                        -9 -> {
                            frame.intOperand = 1
                            frame.execute(2)
                            frame.execute(3)
                            frame.objectOperand = frame.objectValue
                            frame.execute(1)
                        }
                        -8 -> {
                            frame.intOperand = 1
                            frame.execute(2)
                            frame.execute(3)
                            val captured = frame.objectValue
                            // Wraps the captured object in a FlowCollector that forwards each
                            // value to its emit and suspends whenever that emit does. A captured
                            // object that is not a FlowCollector fails only at the first emit, not
                            // here.
                            frame.objectOperand = FlowCollector<Any?> { value ->
                                (captured as FlowCollector<Any?>).emit(value)
                            }
                            frame.execute(1)
                        }
                        -7 -> {
                            frame.intOperand = 1
                            frame.execute(2)
                            frame.execute(3)
                            // Cases -7 and -6 push the mellow and sticks fields of an instance
                            // taken from the frame.
                            frame.objectOperand = (frame.objectValue as HealthCheckServiceApi).mellow
                            frame.execute(1)
                        }
                        -6 -> {
                            frame.intOperand = 1
                            frame.execute(2)
                            frame.execute(3)
                            frame.objectOperand = (frame.objectValue as HealthCheckServiceApi).sticks
                            frame.execute(1)
                        }
                        -5 -> {
                            frame.intOperand = 1
                            frame.execute(2)
                            frame.execute(3)
                            val argument = frame.objectValue
                            try {
                                val table = encodedData!!
                                val type = Class.forName(decode(384, table[560].toInt(), table[536].toInt()))
                                val methodName = decode(398, table[16].toInt(), table[456].toInt())
                                val parameterType = Class.forName(decode(411, table[460].toInt(), table[281].toInt()))
                                // Calls a static one-argument method for its side effect; the
                                // return value is dropped and nothing is pushed.
                                type.getMethod(methodName, parameterType).invoke(null, argument)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                        }
                        -4 -> {
                            // Switches on the int from instruction 6: 0 jumps to 5, 1 jumps to 25,
                            // and any other value, for example 2, jumps to 30.
                            frame.execute(6)
                            val value = frame.intValue
                            if (value != 0) {
                                if (value != 1) {
                                    pc = 30
                                    continue
                                }
                                pc = 25
                                continue
                            }
                            pc = 5
                            continue
                        }
                        -3 -> {
                            frame.intOperand = 1
                            frame.execute(2)
                            frame.execute(3)
                            // Pushes an instance's label as an int so the program can branch on
                            // the current suspend state.
                            frame.intOperand = (frame.objectValue as HealthCheckServiceApi).label
                            frame.execute(4)
                        }
                        -2 -> {
                            val produced: Any?
                            try {
                                val table = encodedData!!
                                val type = Class.forName(decode(323, table[560].toInt(), 40))
                                // Calls a static no-argument method of a decoded class and pushes
                                // its result; the method name's length is again a negated table
                                // byte.
                                produced = type.getMethod(decode(363, table[281].toInt(), -table[368])).invoke(null)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            frame.objectOperand = produced
                            frame.execute(1)
                        }
                        -1 -> {
                            pc = 33
                            continue
                        }
                        else -> {}
                    }
                    pc = next
                } catch (e: Throwable) {
                    // Only failures at pc 70 through 73 (next 71 to 74) are handled. The exception
                    // is handed to the frame, instruction 32 runs, and execution resumes at 66,
                    // while failures elsewhere escape to the caller.
                    if (next < 71 || next > 74) {
                        throw e
                    }
                    frame.objectOperand = e
                    frame.execute(32)
                    pc = 66
                }
            }
        }
    }
}
