/*
 * Runs a two-argument suspend lambda whose four entry points (the untyped invoke, the typed
 * invoke, create and invokeSuspend) each work the same way: they decode an opcode program from the
 * companion's byte table, turn it into an int array with loadOpcodes, and step through it against
 * a fresh InternalReadertryAgain1 frame. The value returned by frame.runOpcode picks a branch. A
 * branch can jump to another index, move values between the frame's operand, input, result and
 * intRegister and the shared storedInt and storedFlag, reach a class member by reflection, or
 * return or throw frame.result. The untyped invoke calls the typed invoke, which calls create and
 * invokeSuspend, and create builds new instances. The companion's init must fill stringData before
 * any of this runs.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package io.weldaria.softpos.kernelsdk.nfcreaders.readers

import io.weldaria.softpos.kernelsdk.utils.Beeper
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

/**
 * Arity 2 given to SuspendLambda matches the Function2 interface, so the coroutine machinery
 * treats instances as two-argument suspend lambdas; the continuation is the completion that create
 * passes to the constructor.
 */
internal class DorvovanReaderSuspendLambda2(continuation: Continuation<Any?>?) : SuspendLambda(
    2,
    continuation
), Function2<Any?, Any?, Any?> {
    /**
     * Only read in this class, by the -3 branch of invokeSuspend, which copies it from an instance
     * taken from the frame into frame.operand.
     */
    private var label = 0

    /**
     * The untyped Function2 entry: its program ends at the -7 return, and its -4 branch forwards
     * the call to the typed invoke.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // Each call gets its own frame built from this instance and both arguments, so no step
        // state survives between calls except the companion fields.
        val frame = InternalReadertryAgain1(this, p1, p2)
        val data = stringData!!
        // The value read into length is passed as decode's offset; OR-ing it with 0x84 gives the
        // count argument, so those bits are always set in the count.
        val length = data[140].toInt()
        val program = decode(data[1].toInt(), length, (length or 0x84).toShort().toInt())
        val opcodes = loadOpcodes(program)
        var index = 0
        // Each opcode is run by the frame; its result selects the next step.
        loop@ while (true) {
            // next is fixed before dispatch so the catch block can tell which step was running; a
            // branch that neither jumps, returns nor throws falls through to index = next.
            val next = index + 1
            // Used only by the -19 branch: it jumps to 34 when intRegister equals 37 and to 10 for
            // any other value.
            var target = 34
            try {
                // Any return value not matched below, including every non-negative one, just
                // advances to the next opcode.
                when (frame.runOpcode(opcodes[index])) {
                    -20 -> {
                        index = 38
                        continue@loop
                    }
                    -19 -> {
                        frame.runOpcode(31)
                        if (frame.intRegister != 37) {
                            target = 10
                        }
                        index = target
                        continue@loop
                    }
                    -18 -> {
                        frame.runOpcode(10)
                        // The throw lands in this loop's own catch, so it reaches the caller
                        // unless next is one of the steps that catch hands back to the frame.
                        throw frame.result as Throwable
                    }
                    -17 -> {
                        index = 39
                        continue@loop
                    }
                    -16 -> {
                        index = 41
                        continue@loop
                    }
                    -15 -> {
                        frame.runOpcode(16)
                        if (frame.intRegister == 0) {
                            index = 32
                            continue@loop
                        }
                    }
                    -14 -> {
                        // The -14 and -9 branches store intRegister after opcodes 4 and 15 (into
                        // storedFlag and storedInt), and -13 and -8 feed those values back through
                        // opcode 6; the fields live in the companion, so every instance sees the
                        // last value stored.
                        frame.operand = 1
                        frame.runOpcode(4)
                        frame.runOpcode(15)
                        storedFlag = frame.intRegister
                    }
                    -13 -> {
                        frame.operand = storedInt
                        frame.runOpcode(6)
                    }
                    -12 -> {
                        index = 1
                        continue@loop
                    }
                    -11 -> {
                        index = 22
                        continue@loop
                    }
                    -10 -> {
                        frame.runOpcode(19)
                        if (frame.intRegister == 0) {
                            index = 21
                            continue@loop
                        }
                    }
                    -9 -> {
                        frame.operand = 1
                        frame.runOpcode(4)
                        frame.runOpcode(15)
                        storedInt = frame.intRegister
                    }
                    -8 -> {
                        frame.operand = storedFlag
                        frame.runOpcode(6)
                    }
                    -7 -> {
                        frame.runOpcode(10)
                        return frame.result
                    }
                    -6 -> {
                        index = 12
                        continue@loop
                    }
                    -5 -> {
                        index = 23
                        continue@loop
                    }
                    -4 -> {
                        // Operand 3 comes before three opcode-5 reads, which give the receiver,
                        // the scope and the continuation in that order; the typed invoke's reply
                        // goes to frame.input before opcode 1.
                        frame.operand = 3
                        frame.runOpcode(4)
                        frame.runOpcode(5)
                        val lambda = frame.result as DorvovanReaderSuspendLambda2
                        frame.runOpcode(5)
                        val scope = frame.result as CoroutineScope?
                        frame.runOpcode(5)
                        frame.input = lambda.invoke(scope, frame.result as Continuation<Unit>?)
                        frame.runOpcode(1)
                    }
                    -3 -> {
                        // The -3 and -2 branches do the same thing: one opcode-5 read is copied
                        // from result to input before opcode 1.
                        frame.operand = 1
                        frame.runOpcode(4)
                        frame.runOpcode(5)
                        frame.input = frame.result
                        frame.runOpcode(1)
                    }
                    -2 -> {
                        frame.operand = 1
                        frame.runOpcode(4)
                        frame.runOpcode(5)
                        frame.input = frame.result
                        frame.runOpcode(1)
                    }
                    -1 -> {
                        index = 7
                        continue@loop
                    }
                }
                index = next
            } catch (e: Throwable) {
                // Only steps 35..38 hand the error back to the frame; others propagate it.
                if (next < 35 || next > 38) {
                    throw e
                }
                // The caught error becomes frame.input for opcode 34, and the loop resumes at step
                // 33. Example: a throw at index 36 gives next 37, inside 35..38, so it is handled;
                // a throw at index 10 gives next 11 and propagates.
                frame.input = e
                frame.runOpcode(34)
                index = 33
            }
        }
    }

    /**
     * The typed entry: its -2 branch calls create and its -5 branch calls invokeSuspend, and it
     * returns through -8.
     */
    fun invoke(scope: CoroutineScope?, continuation: Continuation<in Unit>?): Any? {
        val frame = InternalReadertryAgain1(this, scope, continuation)
        val data = stringData!!
        val seed = data[1].toInt()
        // The seed OR 0x8a is used both as decode's offset and as its count; for a seed of 1 both
        // would be 0x8b.
        val length = (seed or 0x8a).toShort().toInt()
        val program = decode(seed, length, length)
        val opcodes = loadOpcodes(program)
        var index = 0
        loop@ while (true) {
            var next = index + 1
            try {
                when (frame.runOpcode(opcodes[index])) {
                    -21 -> {
                        index = 39
                        continue@loop
                    }
                    -20 -> {
                        frame.runOpcode(31)
                        val value = frame.intRegister
                        next = 25
                        // value != 0 && value == 1 reduces to value == 1: 1 jumps to 13, and any
                        // other value continues at 25 instead of the next step.
                        if (value != 0 && value == 1) {
                            index = 13
                            continue@loop
                        }
                    }
                    -19 -> {
                        index = 1
                        continue@loop
                    }
                    -18 -> {
                        index = 38
                        continue@loop
                    }
                    -17 -> {
                        frame.runOpcode(16)
                        if (frame.intRegister == 0) {
                            index = 37
                            continue@loop
                        }
                    }
                    -16 -> {
                        frame.operand = 1
                        frame.runOpcode(4)
                        frame.runOpcode(15)
                        storedFlag = frame.intRegister
                    }
                    -15 -> {
                        frame.operand = storedInt
                        frame.runOpcode(6)
                    }
                    -14 -> {
                        frame.runOpcode(10)
                        throw frame.result as Throwable
                    }
                    -13 -> {
                        index = 40
                        continue@loop
                    }
                    -12 -> {
                        index = 42
                        continue@loop
                    }
                    -11 -> {
                        frame.runOpcode(19)
                        if (frame.intRegister == 0) {
                            index = 23
                            continue@loop
                        }
                    }
                    -10 -> {
                        frame.operand = 1
                        frame.runOpcode(4)
                        frame.runOpcode(15)
                        storedInt = frame.intRegister
                    }
                    -9 -> {
                        frame.operand = storedFlag
                        frame.runOpcode(6)
                    }
                    -8 -> {
                        frame.runOpcode(10)
                        return frame.result
                    }
                    -7 -> {
                        index = 29
                        continue@loop
                    }
                    -6 -> {
                        index = 15
                        continue@loop
                    }
                    -5 -> {
                        frame.operand = 2
                        frame.runOpcode(4)
                        frame.runOpcode(5)
                        val lambda = frame.result as DorvovanReaderSuspendLambda2
                        frame.runOpcode(5)
                        // The second read is wrapped in a Result and passed straight to
                        // invokeSuspend; the Result constructor is internal to the standard
                        // library, which is why the file suppresses the invisible-member checks.
                        frame.input = lambda.invokeSuspend(Result<Any?>(frame.result))
                        frame.runOpcode(1)
                    }
                    -4 -> {
                        val lookupData = stringData!!
                        val ownerClass = Class.forName(
                            decode((lookupData[190] + 1).toByte().toInt(), 222, lookupData[11].toInt())
                        )
                        // Passing null to get reads a static field, whose class and field names
                        // are decoded from the table on every pass through this branch.
                        frame.input = ownerClass.getField(
                            decode(lookupData[224].toInt(), 212, lookupData[4].toInt())
                        ).get(null)
                        frame.runOpcode(1)
                    }
                    -3 -> {
                        frame.operand = 1
                        frame.runOpcode(4)
                        frame.runOpcode(5)
                        frame.input = frame.result as DorvovanReaderSuspendLambda2?
                        frame.runOpcode(1)
                    }
                    -2 -> {
                        frame.operand = 3
                        frame.runOpcode(4)
                        frame.runOpcode(5)
                        val lambda = frame.result as DorvovanReaderSuspendLambda2
                        frame.runOpcode(5)
                        val value = frame.result
                        frame.runOpcode(5)
                        // Operand 3 leads to three reads (receiver, value, completion), matching
                        // create's parameters in order.
                        frame.input = lambda.create(value, frame.result as Continuation<*>)
                        frame.runOpcode(1)
                    }
                    -1 -> {
                        index = 9
                        continue@loop
                    }
                }
                index = next
            } catch (e: Throwable) {
                // Only steps 26..29 hand the error back to the frame; others propagate it.
                if (next < 26 || next > 29) {
                    throw e
                }
                frame.input = e
                frame.runOpcode(34)
                // Same hand-back as in the untyped invoke, with steps 26..29 and resume point 24:
                // a throw at index 27 gives next 28 and is handled.
                index = 24
            }
        }
    }

    /**
     * Unlike both invokes, create has no catch, so any exception from the frame or the loader goes
     * straight to the caller; it returns only through the -6 branch.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val frame = InternalReadertryAgain1(this, value, completion)
        val data = stringData!!
        val seed = data[1].toInt()
        // Here the count comes from table byte 283 rather than from the seed.
        val program = decode(seed, (seed or 0xcc).toShort().toInt(), data[283].toInt())
        val opcodes = loadOpcodes(program)
        var index = 0
        loop@ while (true) {
            var next = index + 1
            // The -11, -10 and -9 branches set next instead of index, so they act through the
            // index = next at the bottom: -11 goes to 8, -10 to 22, and -9 to 21 when intRegister
            // is 0.
            when (frame.runOpcode(opcodes[index])) {
                -11 -> next = 8
                -10 -> next = 22
                -9 -> {
                    frame.runOpcode(16)
                    if (frame.intRegister == 0) {
                        next = 21
                    }
                }
                -8 -> {
                    frame.operand = 1
                    frame.runOpcode(4)
                    frame.runOpcode(15)
                    storedFlag = frame.intRegister
                }
                -7 -> {
                    frame.operand = storedInt
                    frame.runOpcode(6)
                }
                -6 -> {
                    frame.runOpcode(10)
                    return frame.result as Continuation<Unit>
                }
                -5 -> {
                    index = 1
                    continue@loop
                }
                -4 -> {
                    index = 10
                    continue@loop
                }
                -3 -> {
                    frame.operand = 1
                    frame.runOpcode(4)
                    frame.runOpcode(5)
                    frame.input = frame.result
                    frame.runOpcode(1)
                }
                -2 -> {
                    frame.operand = 1
                    frame.runOpcode(4)
                    frame.runOpcode(5)
                    // A fresh instance is built around the continuation read from the frame, so
                    // each created continuation has its own label and frame.
                    frame.input = DorvovanReaderSuspendLambda2(frame.result as Continuation<Any?>?)
                    frame.runOpcode(1)
                }
                -1 -> {
                    index = 5
                    continue@loop
                }
            }
            index = next
        }
    }

    /**
     * Decodes its program at a fixed offset of 520 and has no catch, so reflective failures are
     * unwrapped inside each branch and then reach the caller.
     */
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // The frame receives the raw value held by the Result, read through its internal value
        // property, together with this instance.
        val frame = InternalReadertryAgain1(this, result.value)
        val data = stringData!!
        // With decodeSeed at 104 (0x68), OR 0x11 gives 0x79 = 121, so the program has 122
        // characters; offset 520 starts decode at position 3.
        val program = decode(data[1].toInt(), 520, (decodeSeed or 0x11).toShort().toInt())
        val opcodes = loadOpcodes(program)
        var index = 0
        loop@ while (true) {
            var next = index + 1
            when (frame.runOpcode(opcodes[index])) {
                -20 -> {
                    index = 16
                    continue@loop
                }
                -19 -> next = 40
                -18 -> {
                    frame.runOpcode(19)
                    if (frame.intRegister == 0) {
                        next = 39
                    }
                }
                -17 -> {
                    frame.operand = 1
                    frame.runOpcode(4)
                    frame.runOpcode(15)
                    storedInt = frame.intRegister
                }
                -16 -> {
                    frame.operand = storedFlag
                    frame.runOpcode(6)
                }
                -15 -> {
                    index = 1
                    continue@loop
                }
                -14 -> {
                    index = 29
                    continue@loop
                }
                -13 -> {
                    frame.runOpcode(16)
                    if (frame.intRegister == 0) {
                        index = 28
                        continue@loop
                    }
                }
                -12 -> {
                    frame.operand = 1
                    frame.runOpcode(4)
                    frame.runOpcode(15)
                    storedFlag = frame.intRegister
                }
                -11 -> {
                    frame.operand = storedInt
                    frame.runOpcode(6)
                }
                -10 -> {
                    frame.runOpcode(10)
                    return frame.result
                }
                -9 -> {
                    index = 18
                    continue@loop
                }
                -8 -> {
                    index = 30
                    continue@loop
                }
                -7 -> {
                    val lookupData = stringData!!
                    val ownerClass = Class.forName(
                        decode((lookupData[190] + 1).toByte().toInt(), 222, lookupData[11].toInt())
                    )
                    frame.input = ownerClass.getField(
                        decode(lookupData[224].toInt(), 212, lookupData[4].toInt())
                    ).get(null)
                    frame.runOpcode(1)
                }
                -6 -> {
                    frame.operand = 1
                    frame.runOpcode(4)
                    frame.runOpcode(5)
                    val target = frame.result
                    try {
                        val lookupData = stringData!!
                        val ownerClass = Class.forName(
                            decode(
                                53,
                                (decodeSeed or 0x90).toShort().toInt(),
                                (lookupData[126] - 1).toShort().toInt()
                            )
                        )
                        // A no-argument instance method is called on the value read from the
                        // frame; its return value is dropped.
                        ownerClass.getMethod(decode(71, 225, lookupData[45].toInt())).invoke(target)
                    } catch (e: Throwable) {
                        // Method.invoke wraps the callee's exception in InvocationTargetException;
                        // rethrowing its cause gives the caller the original error.
                        throw e.cause ?: e
                    }
                }
                -5 -> {
                    // The Beeper object itself is put into frame.input before opcode 1.
                    frame.input = Beeper
                    frame.runOpcode(1)
                }
                -4 -> {
                    frame.operand = 1
                    frame.runOpcode(4)
                    frame.runOpcode(5)
                    val argument = frame.result
                    try {
                        val lookupData = stringData!!
                        val ownerClass = Class.forName(
                            decode((lookupData[190] + 1).toByte().toInt(), 290, lookupData[16].toInt())
                        )
                        val methodName = decode(
                            (decodeSeed and 0x1de).toByte().toInt(),
                            276,
                            lookupData[28].toInt()
                        )
                        val parameterClass = Class.forName(
                            decode(lookupData[190].toInt(), 263, lookupData[33].toInt())
                        )
                        // The null receiver means a static method is called, taking the single
                        // value read from the frame.
                        ownerClass.getMethod(methodName, parameterClass).invoke(null, argument)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                -3 -> {
                    frame.operand = 1
                    frame.runOpcode(4)
                    frame.runOpcode(5)
                    // The label of an instance taken from the frame becomes the operand for opcode
                    // 6, so the program can branch on that instance's state.
                    frame.operand = (frame.result as DorvovanReaderSuspendLambda2).label
                    frame.runOpcode(6)
                }
                -2 -> {
                    val value: Any?
                    try {
                        val lookupData = stringData!!
                        val ownerClass = Class.forName(
                            decode((lookupData[190] + 1).toByte().toInt(), 351, lookupData[134].toInt())
                        )
                        // 311 AND 0x5d is 21, so the method name has 22 characters; it is a static
                        // method with no parameters.
                        value = ownerClass.getMethod(decode(59, 311, 311 and 0x5d)).invoke(null)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    frame.input = value
                    frame.runOpcode(1)
                }
                -1 -> {
                    index = 11
                    continue@loop
                }
            }
            index = next
        }
    }

    companion object {
        /**
         * Set by loadData and mixed into several decode seeds and offsets, so it has to be set
         * before any entry point runs.
         */
        private var decodeSeed = 0
        /**
         * Every decode and every entry point reads this table, and the entry points use !! on it.
         */
        private var stringData: ByteArray? = null

        /**
         * Runs when the companion is first used, before any entry point reads stringData.
         */
        init {
            loadData()
        }

        /**
         * Declared after the init block, so these start values are assigned after loadData runs;
         * being companion fields, they are shared by every instance and every call.
         */
        private var storedInt = 0
        private var storedFlag = 1

        /**
         * Decodes a string from the packed data table, starting at [offset] and
         * producing [length] + 1 characters.
         */
        private fun decode(seed: Int, offset: Int, length: Int): String {
            // Each output byte is the previous one plus the next table byte minus 3, starting from
            // seed + 44: a seed of 53 gives a first byte of 97 before any table byte is read.
            val data = stringData
            var value = seed + 44
            // The table is walked upward from position 523 - offset; with offset 520 the first
            // delta is read at index 4.
            var position = 523 - offset
            // The result has length + 1 characters, because the loop writes one byte before
            // checking whether index has reached length.
            val bytes = ByteArray(length + 1)
            var index = 0
            if (data == null) {
                value = length + position - 3
            }
            while (true) {
                position++
                bytes[index] = value.toByte()
                if (index == length) {
                    // Masking with 0xff maps each byte to a char from 0 to 255, so negative bytes
                    // become chars 128..255 rather than being sign-extended.
                    return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                }
                val delta = data!![position]
                index++
                value = value + delta - 3
            }
        }

        /**
         * Fills stringData with a 656-byte table and sets decodeSeed to 104, the value the seed
         * and offset arithmetic elsewhere is computed from.
         */
        private fun loadData() {
            val bytes = ByteArray(656)
            System.arraycopy("".toByteArray(charset("ISO-8859-1")), 0, bytes, 0, 656)
            stringData = bytes
            decodeSeed = 104
        }

        /**
         * Turns the encoded [program] into the opcode list run by the frame.
         * Reflection failures are rethrown as their cause when there is one.
         */
        private fun loadOpcodes(program: String): IntArray {
            val data = stringData!!
            val length = data[140].toInt()
            // The decoded argument is the second argument of the reflective call that splits
            // program into pieces.
            val argument = decode(length, (length or 0x18f).toShort().toInt(), length)
            try {
                // ownerClass and parameterClass come from identical decode calls, so the method is
                // looked up on the same class it takes as its parameter, and it is invoked with
                // program as the receiver.
                val ownerClass = Class.forName(decode(data[190].toInt(), 399, data[33].toInt()))
                val methodName = decode(71, 384, data[6].toInt())
                val parameterClass = Class.forName(decode(data[190].toInt(), 399, data[33].toInt()))
                val parts = ownerClass.getMethod(methodName, parameterClass).invoke(program, argument) as Array<Any?>
                val opcodes = IntArray(parts.size)
                // Each piece goes through a static conversion method, and then a no-argument
                // method is called on the converted value, whose result is cast to Int; a piece
                // that fails either step aborts the whole load.
                for (index in parts.indices) {
                    val seed = decodeSeed
                    // Both lookups repeat the same decode arguments on every pass, so each
                    // iteration resolves the same class and methods.
                    val convertClass = Class.forName(
                        decode(data[190].toInt(), (seed or 0x114).toShort().toInt(), data[37].toInt())
                    )
                    val convertName = decode(74, (seed or 0x104).toShort().toInt(), data[62].toInt())
                    val convertParameter = Class.forName(decode(data[190].toInt(), 399, data[33].toInt()))
                    val converted = convertClass.getMethod(convertName, convertParameter).invoke(null, parts[index])
                    val resultClass = Class.forName(
                        decode(data[190].toInt(), (seed or 0x114).toShort().toInt(), data[37].toInt())
                    )
                    // Negating the byte gives an Int, and toByte narrows it back, so a table byte
                    // of -128 stays -128.
                    val resultName = decode((-data[178]).toByte().toInt(), 358, data[4].toInt())
                    opcodes[index] = resultClass.getMethod(resultName).invoke(converted) as Int
                }
                return opcodes
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }
}
