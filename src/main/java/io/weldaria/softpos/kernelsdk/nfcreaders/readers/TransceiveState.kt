/*
 * Runs a two-argument coroutine lambda that carries a DspreadReader and a byte array through a
 * small opcode interpreter instead of direct Kotlin control flow. Each entry point (invoke,
 * transceiveBytes, create, invokeSuspend) builds an InternalReadernfcCommunicationRunner1 over its
 * arguments, decodes an integer opcode program from the shared companion byte table, and loops on
 * a program counter. Negative codes returned by the runner are handled in the method as jumps,
 * branches, reflective calls or returns, and any other code simply advances. The companion fields
 * savedIndex and stateMode are static, so all instances and all calls read and write the same two
 * values. The companion table must be loaded before any method decodes a program.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package io.weldaria.softpos.kernelsdk.nfcreaders.readers

import io.weldaria.softpos.kernelsdk.utils.toHexString
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

/**
 * Suspend lambda used by [DspreadReader] for a transceive call. Each entry point
 * decodes an opcode list and lets [InternalReadernfcCommunicationRunner1] execute it.
 */
internal class TransceiveState(
    private val reader: DspreadReader,
    private val data: ByteArray,
    continuation: Continuation<in TransceiveState>?
) : SuspendLambda(2, continuation as Continuation<Any?>?), Function2<Any?, Any?, Any?> {

    /**
     * Resume position of this lambda; opcode -18 in invokeSuspend writes it from the runner's
     * flag, and opcode -3 pushes it back so the program can branch on it.
     */
    private var label: Int = 0

    /**
     * Entry point called with the two lambda arguments; it returns either the value produced
     * through transceiveBytes or whatever the program leaves in runner.result when it reaches
     * opcode -7.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // The runner receives this lambda plus both raw arguments, so later opcodes can read them
        // back through runner.result.
        val runner = InternalReadernfcCommunicationRunner1(this, p1, p2)
        val table = stringTable!!
        val key = table[48].toInt()
        // The program is decoded on every call from table byte 48, used both as the key and, OR-ed
        // with 0x49, as the length argument, so a change to that table byte changes both.
        val program = decodeProgram(decoded(236, key, key or 0x49))
        var pc = 0
        while (true) {
            val next = pc + 1
            // Each iteration executes program[pc]; pc must stay inside the decoded array, because
            // no bounds check is made here and an index past the end throws.
            when (runner.execute(program[pc])) {
                -15 -> pc = 12
                -14 -> pc = 33
                -13 -> {
                    // Opcode 30 sets runner.flag; a zero flag jumps to 32 and anything else falls
                    // through to the next entry.
                    runner.execute(30)
                    pc = if (runner.flag == 0) 32 else next
                }
                -12 -> pc = 1
                -11 -> pc = 23
                -10 -> {
                    runner.execute(30)
                    pc = if (runner.flag == 0) 22 else next
                }
                -9 -> {
                    // Reads one value through the runner and copies its integer flag into the
                    // shared savedIndex, which every other instance sees as well.
                    runner.operand = 1
                    runner.execute(3)
                    runner.execute(11)
                    savedIndex = runner.flag
                    pc = next
                }
                -8 -> {
                    // Hands the shared stateMode to the runner as an operand, so the branch taken
                    // later depends on what any earlier call stored there.
                    runner.operand = stateMode
                    runner.execute(5)
                    pc = next
                }
                -7 -> {
                    // Opcode 18 produces the final value, which is returned unchanged, including a
                    // coroutine suspension marker if the runner yields one.
                    runner.execute(18)
                    return runner.result
                }
                -6 -> pc = 14
                -5 -> pc = 24
                -4 -> {
                    // Three values are read in order: the lambda, the scope and the continuation;
                    // the order must match the transceiveBytes parameters exactly or the casts
                    // fail.
                    runner.operand = 3
                    runner.execute(3)
                    runner.execute(4)
                    val lambda = runner.result as TransceiveState
                    runner.execute(4)
                    val scope = runner.result as CoroutineScope
                    runner.execute(4)
                    val value = lambda.transceiveBytes(scope, runner.result as Continuation<in ByteArray>)
                    runner.input = value
                    runner.execute(1)
                    pc = next
                }
                -3, -2 -> {
                    // Codes -3 and -2 share one path: a single value is read and pushed straight
                    // back as the runner's input.
                    runner.operand = 1
                    runner.execute(3)
                    runner.execute(4)
                    runner.input = runner.result
                    runner.execute(1)
                    pc = next
                }
                -1 -> pc = 7
                else -> pc = next
            }
        }
    }

    /**
     * Runs a second interpreted program that reaches create and invokeSuspend through opcodes -2
     * and -5, which is how a plain call is turned into a started coroutine body.
     */
    fun transceiveBytes(
        scope:
        CoroutineScope,
        continuation: Continuation<in ByteArray>
    ): Any? {
        val runner = InternalReadernfcCommunicationRunner1(this, scope, continuation)
        val table = stringTable!!
        // This program uses fixed offset 226 and key 135, with the length argument taken as table
        // byte 544 minus one.
        val program = decodeProgram(decoded(226, 135, table[544] - 1))
        var pc = 0
        while (true) {
            val next = pc + 1
            when (runner.execute(program[pc])) {
                -18 -> pc = 1
                -17 -> pc = 36
                -16 -> {
                    // Opcode 25 sets the flag tested here; zero jumps to 35, otherwise execution
                    // continues at the next entry.
                    runner.execute(25)
                    pc = if (runner.flag == 0) 35 else next
                }
                -15 -> {
                    // Stores the flag of the value just read into the shared stateMode, which
                    // invoke, create and invokeSuspend later hand to the runner.
                    runner.operand = 1
                    runner.execute(3)
                    runner.execute(11)
                    stateMode = runner.flag
                    pc = next
                }
                -14 -> {
                    // Passes the shared savedIndex as the operand, so this step depends on
                    // whatever value a previous -9 or -10 step stored.
                    runner.operand = savedIndex
                    runner.execute(5)
                    pc = next
                }
                -13 -> pc = 14
                -12 -> pc = 25
                -11 -> {
                    runner.execute(30)
                    pc = if (runner.flag == 0) 24 else next
                }
                -10 -> {
                    runner.operand = 1
                    runner.execute(3)
                    runner.execute(11)
                    savedIndex = runner.flag
                    pc = next
                }
                -9 -> {
                    runner.operand = stateMode
                    runner.execute(5)
                    pc = next
                }
                -8 -> {
                    runner.execute(18)
                    return runner.result
                }
                -7 -> pc = 26
                -6 -> pc = 16
                -5 -> {
                    // Two values are read, a lambda and a result, and the lambda's invokeSuspend
                    // is called directly with a successful Result wrapping the second value.
                    runner.operand = 2
                    runner.execute(3)
                    runner.execute(4)
                    val lambda = runner.result as TransceiveState
                    runner.execute(4)
                    runner.input = lambda.invokeSuspend(Result.success<Any?>(runner.result))
                    runner.execute(1)
                    pc = next
                }
                -4 -> {
                    // Loads a class whose name is decoded from the table and reads a public static
                    // field from it; get(null) works only for a static field.
                    val currentTable = stringTable!!
                    val holderClass = Class.forName(
                        decoded(334, currentTable[577].toInt(), currentTable[31].toInt())
                    )
                    val fieldName = decoded(337, currentTable[15].toInt(), 45)
                    runner.input = holderClass.getField(fieldName).get(null)
                    runner.execute(1)
                    pc = next
                }
                -3 -> {
                    // Reads one value, requires it to be a TransceiveState by cast, and pushes it
                    // back.
                    runner.operand = 1
                    runner.execute(3)
                    runner.execute(4)
                    runner.input = runner.result as TransceiveState
                    runner.execute(1)
                    pc = next
                }
                -2 -> {
                    // Reads the lambda, an argument value and a completion continuation, and calls
                    // create on them; the cast to Continuation fails if the third value has
                    // another type.
                    runner.operand = 3
                    runner.execute(3)
                    runner.execute(4)
                    val lambda = runner.result as TransceiveState
                    runner.execute(4)
                    val value = runner.result
                    runner.execute(4)
                    runner.input = lambda.create(value, runner.result as Continuation<*>)
                    runner.execute(1)
                    pc = next
                }
                -1 -> pc = 9
                else -> pc = next
            }
        }
    }

    /**
     * Builds a new TransceiveState for a completion continuation; its program copies reader and
     * data from an existing instance into the new one, and any error outside the guarded range
     * propagates.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val runner = InternalReadernfcCommunicationRunner1(this, value, completion)
        // The length argument comes from tempCode, which loadStringTable sets to 177, so here it
        // is 177 OR 0x46, which is 247.
        val length = tempCode or 0x46
        val table = stringTable!!
        val program = decodeProgram(decoded(232, length, table[544] - 1))
        var pc = 0
        while (true) {
            val next = pc + 1
            // fallback is reset to 31 on every pass, so opcode -16 always jumps to 31 even though
            // -15 assigns 27 just before deciding.
            var fallback = 31
            try {
                when (runner.execute(program[pc])) {
                    -16 -> pc = fallback
                    -15 -> {
                        runner.execute(7)
                        val code = runner.flag
                        fallback = 27
                        // The first test is redundant: the program moves to 12 only when the flag
                        // is 37, and to 27 in every other case.
                        pc = if (code != 10 && code == 37) 12 else fallback
                    }
                    -14 -> {
                        // Opcode 18 supplies a Throwable that is rethrown; the catch below handles
                        // it only when the current entry lies in the guarded range.
                        runner.execute(18)
                        throw runner.result as Throwable
                    }
                    -13 -> pc = 32
                    -12 -> pc = 34
                    -11 -> {
                        runner.execute(30)
                        pc = if (runner.flag == 0) 25 else next
                    }
                    -10 -> {
                        runner.operand = 1
                        runner.execute(3)
                        runner.execute(11)
                        savedIndex = runner.flag
                        pc = next
                    }
                    -9 -> {
                        runner.operand = stateMode
                        runner.execute(5)
                        pc = next
                    }
                    -8 -> {
                        runner.execute(18)
                        return runner.result as Continuation<Unit>
                    }
                    -7 -> pc = 1
                    -6 -> pc = 14
                    -5 -> {
                        runner.operand = 1
                        runner.execute(3)
                        runner.execute(4)
                        runner.input = runner.result
                        runner.execute(1)
                        pc = next
                    }
                    -4 -> {
                        // Three values are read in order (reader, data, continuation) and become
                        // the new instance; the reader and data come from opcodes -2 and -3 on the
                        // source instance.
                        runner.operand = 3
                        runner.execute(3)
                        runner.execute(4)
                        val newReader = runner.result as DspreadReader
                        runner.execute(4)
                        val newData = runner.result as ByteArray
                        runner.execute(4)
                        runner.input = TransceiveState(
                            newReader, newData,
                            runner.result as Continuation<in TransceiveState>?
                        )
                        runner.execute(1)
                        pc = next
                    }
                    -3 -> {
                        runner.operand = 1
                        runner.execute(3)
                        runner.execute(4)
                        // Exposes the private data of the instance just read, which the program
                        // needs in order to copy it into the new lambda.
                        runner.input = (runner.result as TransceiveState).data
                        runner.execute(1)
                        pc = next
                    }
                    -2 -> {
                        runner.operand = 1
                        runner.execute(3)
                        runner.execute(4)
                        // Exposes the private reader field in the same way, for the constructor
                        // call in opcode -4.
                        runner.input = (runner.result as TransceiveState).reader
                        runner.execute(1)
                        pc = next
                    }
                    -1 -> pc = 9
                    else -> pc = next
                }
            } catch (e: Throwable) {
                // Only failures while pc is 27 to 30 are handled: the Throwable goes to the runner
                // through opcode 37 and the program resumes at 26; any other failure leaves
                // create.
                if (next < 28 || next > 31) {
                    throw e
                }
                runner.input = e
                runner.execute(37)
                pc = 26
            }
        }
    }

    /**
     * Runs the coroutine body: it reads the label, uses the reader's handle and session, converts
     * data to hex, makes reflective calls, and either returns a value or throws.
     */
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // Only the raw result value goes to the runner; the Result wrapper is dropped here, so a
        // failed Result has to be detected through its value by the program itself.
        val runner = InternalReadernfcCommunicationRunner1(this, result.value)
        val table = stringTable!!
        val key = table[48].toInt()
        // Table byte 48 serves as the offset and, OR-ed with 0x370, as the length argument for
        // this program.
        val program = decodeProgram(decoded(key, key or 0x370, table[544] - 1))
        var pc = 0
        while (true) {
            val next = pc + 1
            try {
                when (runner.execute(program[pc])) {
                    -45 -> pc = 99
                    -44 -> {
                        runner.execute(7)
                        // After opcode 7, a flag other than 1 jumps to 64 and a flag of 1 jumps to
                        // 42.
                        pc = if (runner.flag != 1) 64 else 42
                    }
                    -43 -> pc = 94
                    -42 -> {
                        runner.execute(7)
                        // A flag of 93 jumps to 88, and every other flag restarts the program at
                        // entry 1.
                        pc = if (runner.flag != 93) 1 else 88
                    }
                    -41 -> pc = 95
                    -40 -> pc = 97
                    -39 -> {
                        runner.execute(25)
                        pc = if (runner.flag == 0) 86 else next
                    }
                    -38 -> pc = 36
                    -37 -> pc = 76
                    -36 -> {
                        runner.execute(30)
                        pc = if (runner.flag == 0) 75 else next
                    }
                    -35 -> {
                        runner.operand = 1
                        runner.execute(3)
                        runner.execute(11)
                        savedIndex = runner.flag
                        pc = next
                    }
                    -34 -> {
                        runner.operand = stateMode
                        runner.execute(5)
                        pc = next
                    }
                    -33 -> pc = 15
                    -32 -> pc = 63
                    -31 -> {
                        runner.execute(25)
                        pc = if (runner.flag == 0) 62 else next
                    }
                    -30 -> {
                        runner.operand = 1
                        runner.execute(3)
                        runner.execute(11)
                        stateMode = runner.flag
                        pc = next
                    }
                    -29 -> {
                        runner.operand = savedIndex
                        runner.execute(5)
                        pc = next
                    }
                    -28 -> pc = 77
                    -27 -> {
                        // Throws the Throwable the runner produced; it is caught below only when
                        // pc is in the guarded range.
                        runner.execute(18)
                        throw runner.result as Throwable
                    }
                    -26 -> {
                        // Creates an object reflectively from a class whose name is decoded,
                        // passing the one value just read to a one-argument constructor; opcode
                        // -25 supplies the message string it is fed.
                        runner.operand = 1
                        runner.execute(3)
                        runner.execute(4)
                        val message = runner.result
                        val created = try {
                            val currentTable = stringTable!!
                            val createdClass = Class.forName(decoded(314, 277, currentTable[20].toInt()))
                            val argumentClass = Class.forName(decoded(329, 536, currentTable[20].toInt()))
                            createdClass.getDeclaredConstructor(argumentClass).newInstance(message)
                        } catch (e: Throwable) {
                            // Reflection wraps errors thrown by the target, so the cause is
                            // rethrown when one is present, and the original error otherwise.
                            throw e.cause ?: e
                        }
                        runner.input = created
                        runner.execute(1)
                        pc = next
                    }
                    -25 -> {
                        // Pushes the message used when the body is resumed with a label it does
                        // not expect; opcode -26 then turns it into an object that -27 can throw.
                        runner.input = "call to 'resume' before 'invoke' with coroutine"
                        runner.execute(1)
                        pc = next
                    }
                    -24 -> pc = 42
                    -23 -> {
                        runner.execute(18)
                        return runner.result
                    }
                    -22 -> pc = 100
                    -21 -> pc = 102
                    -20 -> {
                        // Opcode 15 decides whether to jump to 35; a nonzero flag continues at the
                        // next entry.
                        runner.execute(15)
                        pc = if (runner.flag == 0) 35 else next
                    }
                    -19 -> {
                        // Calls a single-argument instance method found reflectively on a decoded
                        // class name; the target and the argument are the two values read, in that
                        // order.
                        runner.operand = 2
                        runner.execute(3)
                        runner.execute(4)
                        val target = runner.result
                        runner.execute(4)
                        val argument = runner.result
                        val returned = try {
                            val currentTable = stringTable!!
                            val targetClass = Class.forName(decoded(310, 346, currentTable[31].toInt()))
                            val methodName = decoded(338, 312, currentTable[43].toInt())
                            val nameOffset = 315
                            val argumentClass = Class.forName(
                                decoded(nameOffset, nameOffset and 0x7f6, currentTable[31].toInt())
                            )
                            targetClass.getMethod(methodName, argumentClass).invoke(target, argument)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        runner.input = returned
                        runner.execute(1)
                        pc = next
                    }
                    -18 -> {
                        // Writes the runner's flag into the label of the lambda that was read, not
                        // necessarily this one, recording where the body resumes next.
                        runner.operand = 2
                        runner.execute(3)
                        runner.execute(4)
                        val lambda = runner.result as TransceiveState
                        runner.execute(11)
                        lambda.label = runner.flag
                        pc = next
                    }
                    -17 -> {
                        runner.operand = 1
                        runner.execute(3)
                        runner.execute(4)
                        runner.input = runner.result
                        runner.execute(1)
                        pc = next
                    }
                    -16 -> {
                        runner.operand = 1
                        runner.execute(3)
                        runner.execute(4)
                        // Pushes the handle that DspreadReader.accessHandle returns for the reader
                        // just read.
                        runner.input = DspreadReader.accessHandle(runner.result as DspreadReader)
                        runner.execute(1)
                        pc = next
                    }
                    -15 -> pc = 23
                    -14 -> pc = 51
                    -13 -> {
                        // Reads a target, an argument and an integer, then calls a two-parameter
                        // method whose second parameter is a primitive int; its return value is
                        // discarded.
                        runner.operand = 3
                        runner.execute(3)
                        runner.execute(4)
                        val target = runner.result
                        runner.execute(4)
                        val argument = runner.result
                        runner.execute(11)
                        val number = runner.flag
                        try {
                            val currentTable = stringTable!!
                            val targetClass = Class.forName(decoded(317, 385, currentTable[625].toInt()))
                            val methodName = decoded(332, 358, currentTable[187].toInt())
                            val argumentClass = Class.forName(decoded(329, 536, currentTable[20].toInt()))
                            targetClass.getMethod(methodName, argumentClass, Int::class.javaPrimitiveType)
                                .invoke(target, argument, number)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        pc = next
                    }
                    -12 -> {
                        runner.operand = 1
                        runner.execute(3)
                        runner.execute(4)
                        // Converts the byte array that was read into text with the project's
                        // toHexString helper.
                        runner.input = (runner.result as ByteArray).toHexString()
                        runner.execute(1)
                        pc = next
                    }
                    -11 -> {
                        runner.operand = 1
                        runner.execute(3)
                        runner.execute(4)
                        runner.input = (runner.result as TransceiveState).data
                        runner.execute(1)
                        pc = next
                    }
                    -10 -> pc = 21
                    -9 -> pc = 54
                    -8 -> {
                        runner.execute(10)
                        pc = if (runner.flag == 0) 14 else next
                    }
                    -7 -> {
                        runner.operand = 1
                        runner.execute(3)
                        runner.execute(4)
                        // Pushes the session that DspreadReader.accessSession returns for the
                        // reader just read.
                        runner.input = DspreadReader.accessSession(runner.result as DspreadReader)
                        runner.execute(1)
                        pc = next
                    }
                    -6 -> {
                        runner.operand = 1
                        runner.execute(3)
                        runner.execute(4)
                        runner.input = (runner.result as TransceiveState).reader
                        runner.execute(1)
                        pc = next
                    }
                    -5 -> {
                        // Calls a static single-argument method reflectively (invoke receives null
                        // as the target) and ignores its result.
                        runner.operand = 1
                        runner.execute(3)
                        runner.execute(4)
                        val argument = runner.result
                        try {
                            val currentTable = stringTable!!
                            val targetClass = Class.forName(decoded(330, 427, currentTable[31].toInt()))
                            val methodName = decoded(331, 413, currentTable[105].toInt())
                            val argumentClass = Class.forName(decoded(329, 400, currentTable[20].toInt()))
                            targetClass.getMethod(methodName, argumentClass).invoke(null, argument)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        pc = next
                    }
                    -4 -> {
                        // Three-way branch on the flag: 0 goes to 6, 1 goes to 38, and any other
                        // value goes to 43.
                        runner.execute(7)
                        pc = when (runner.flag) {
                            0 -> 6
                            1 -> 38
                            else -> 43
                        }
                    }
                    -3 -> {
                        runner.operand = 1
                        runner.execute(3)
                        runner.execute(4)
                        // Gives the label of the instance that was read to the runner as an
                        // operand, so the program can choose a resume path.
                        runner.operand = (runner.result as TransceiveState).label
                        runner.execute(5)
                        pc = next
                    }
                    -2 -> {
                        // Calls a static method that takes no arguments, found on a decoded class
                        // name, and pushes its return value.
                        val returned = try {
                            val currentTable = stringTable!!
                            val targetClass = Class.forName(decoded(304, 488, currentTable[31].toInt()))
                            val methodName = decoded(323, 448, currentTable[379].toInt())
                            targetClass.getMethod(methodName).invoke(null)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        runner.input = returned
                        runner.execute(1)
                        pc = next
                    }
                    -1 -> pc = 46
                    else -> pc = next
                }
            } catch (e: Throwable) {
                // Only failures while pc is 90 to 93 are handled: the error goes to the runner
                // through opcode 37 and execution resumes at 87; any other failure leaves
                // invokeSuspend.
                if (next < 91 || next > 94) {
                    throw e
                }
                runner.input = e
                runner.execute(37)
                pc = 87
            }
        }
    }

    /**
     * Shared state for every instance: the decoded table plus three integers that all programs
     * read and write, with no synchronization.
     */
    companion object {
        /**
         * Stays null until loadStringTable runs; every method dereferences it with !!, so use
         * before loading throws.
         */
        private var stringTable: ByteArray? = null
        /**
         * Mixed into decode lengths in create and decodeProgram, so the value loadStringTable sets
         * to it is part of decoding.
         */
        private var tempCode: Int = 0
        /**
         * Written by opcodes that copy the runner's flag, and read back as an operand by other
         * opcodes in any instance.
         */
        private var savedIndex: Int = 0
        /**
         * Starts at 1 and is reset to 1 after loading; transceiveBytes and invokeSuspend overwrite
         * it from the runner's flag.
         */
        private var stateMode: Int = 1

        /**
         * The table must be loaded before savedIndex and stateMode are reset, and loading
         * overwrites the tempCode of 0 set just above.
         */
        init {
            // Initialize table
            tempCode = 0
            loadStringTable()
            savedIndex = 0
            stateMode = 1
        }

        /** Decodes a string from [stringTable] into outArray[0]. */
        private fun decodeString(offset: Short, length: Short, xorKey: Byte, outArray: Array<Any?>) {
            // Builds a string of 345 minus offset bytes: the first byte comes from the key, and
            // each later byte subtracts the next table byte, starting at index 884 minus length.
            // Offset 344 yields a single byte, and offset 236 yields 109.
            var accumulator = 118 - xorKey
            var tableIndex = 884 - length
            val buffer = ByteArray(345 - offset)
            val endIndex = 344 - offset
            var i = 0

            if (stringTable == null) {
                accumulator = tableIndex + -endIndex
                tableIndex++
            }

            while (true) {
                // toByte keeps only the low eight bits, so the running total can go past the byte
                // range and still wrap to a valid byte.
                buffer[i] = accumulator.toByte()
                if (i == endIndex) {
                    break
                }
                i++
                accumulator += -stringTable!![tableIndex].toInt()
                tableIndex++
            }

            // ISO_8859_1 maps each byte to one character, so the string length always equals the
            // buffer size.
            outArray[0] = String(buffer, Charsets.ISO_8859_1)
        }

        /**
         * Narrows the Int arguments to Short and Byte for decodeString and returns the single
         * decoded string it produced.
         */
        private fun decoded(offset: Int, length: Int, key: Int): String {
            val out = arrayOfNulls<Any>(1)
            decodeString(offset.toShort(), length.toShort(), key.toByte(), out)
            return out[0] as String
        }

        /**
         * Fills a 992-byte table and sets tempCode to 177; the copy requires the source to hold at
         * least 992 bytes.
         */
        private fun loadStringTable() {
            val data = ByteArray(992)
            val encoded = ""
            val encodedBytes = encoded.toByteArray(Charsets.ISO_8859_1)

            System.arraycopy(encodedBytes, 0, data, 0, 992)
            stringTable = data
            tempCode = 177
        }

        /** Turns an encoded [program] into the opcodes executed by [InternalReadernfcCommunicationRunner1]. */
        private fun decodeProgram(program: String): IntArray {
            // Decodes a separator, splits the program text on it through a reflective call, then
            // turns each piece into an Int through two further reflective calls.
            val table = stringTable!!
            val separator = decoded(344, 536, table[544].toInt())
            // The program string is the receiver of the reflective call and the separator is its
            // only argument; the call must return an Array or the cast fails.
            val entries = try {
                val listClass = Class.forName(decoded(329, 536, table[20].toInt()))
                val listMethod = decoded(340, 521, table[187].toInt())
                val argumentClass = Class.forName(decoded(329, 536, table[20].toInt()))
                listClass.getMethod(listMethod, argumentClass).invoke(program, separator) as Array<*>
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // One opcode per split entry, so the program's length and the valid pc range come from
            // the number of pieces.
            val opcodes = IntArray(entries.size)
            for (index in entries.indices) {
                val entry = entries[index]
                // A static call converts each entry to a number object, and an instance method
                // with no arguments then yields the primitive Int.
                opcodes[index] = try {
                    val numberClass = Class.forName(decoded(328, 517, table[20].toInt()))
                    val convertName = decoded(338, tempCode or 0x144, table[48].toInt())
                    val argumentClass = Class.forName(decoded(329, 536, table[20].toInt()))
                    val number = numberClass.getMethod(convertName, argumentClass).invoke(null, entry)
                    val valueClass = Class.forName(decoded(328, 517, table[20].toInt()))
                    valueClass.getMethod(decoded(337, 495, table[33].toInt())).invoke(number) as Int
                } catch (e: Throwable) {
                    // Errors from the reflective calls, such as an entry that cannot be converted,
                    // surface as their underlying cause rather than the reflection wrapper.
                    throw e.cause ?: e
                }
            }
            return opcodes
        }
    }
}
