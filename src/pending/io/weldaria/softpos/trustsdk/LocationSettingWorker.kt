/*
 * Resumes a suspend call on a LocationSettingWorker by running a small opcode program in place of
 * a plain state machine. invokeSuspend builds class and method names with decode from the
 * companion's byte table, fetches an array of pieces by reflection, turns each piece into an Int
 * opcode, and then steps through those opcodes with an Interpreter. Negative results from the
 * interpreter either jump to another position or read and write this frame's label and result,
 * call doWork, throw, or return. The table, seed, savedState and state live in the companion and
 * are shared by every frame, and the companion's init fills the table before decode can run.
 */
@file:Suppress(
    "INVISIBLE_MEMBER",
    "INVISIBLE_REFERENCE",
    "CANNOT_OVERRIDE_INVISIBLE_MEMBER",
    "EXPOSED_SUPER_CLASS",
    "UNCHECKED_CAST"
)

package io.weldaria.softpos.trustsdk

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class `LocationSettingWorker$getOverallOk`(
    private val worker: LocationSettingWorker,
    continuation: Continuation<in `LocationSettingWorker$getOverallOk`>
) : ContinuationImpl(continuation as Continuation<Any?>) {

    /**
     * Holds the last resumed value; only the -2 case writes it.
     */
    @JvmField
    internal var result: Any? = null

    /**
     * Resume point of this frame: the -3 case reads it and the -5 case writes it.
     */
    @JvmField
    internal var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // The interpreter gets this frame and the raw resumed value, so its opcodes can reach
        // both.
        val interpreter = Interpreter(this, result.value)
        val table = data
        // All three decode inputs come from the table itself, so the source string depends on the
        // table contents.
        val source = decode(table!![78].toShort(), table[8].toShort().toInt(), table[57])
        var pc = 0
        val sourceArgument = decode(167, 166, table[78])

        val pieces = try {
            // The owner class, the method name and the parameter type are all built by decode; the
            // call runs on source with sourceArgument, and its result must be an array or the cast
            // throws ClassCastException.
            val ownerClass = Class.forName(decode(152, 166, 62))
            val methodName = decode(163, 181, 71)
            val parameterType = Class.forName(decode(152, 166, 62))
            ownerClass.getMethod(methodName, parameterType).invoke(source, sourceArgument) as Array<*>
        } catch (e: Throwable) {
            // Reflective calls wrap the thrown exception, so its cause is rethrown; a lookup
            // failure with no cause, such as a missing class, is rethrown as is.
            throw e.cause ?: e
        }

        // Turn every piece into an opcode for the interpreter.
        val opcodes = IntArray(pieces.size)
        for (position in pieces.indices) {
            val piece = pieces[position]
            // Each piece goes through a static call on a decoded class, and a no-argument method
            // on that result yields the Int opcode; a failure anywhere stops the whole resume.
            opcodes[position] = try {
                val converterClass = Class.forName(decode(151, 185, 62))
                val convertName = decode(161, 201, 74)
                val parameterType = Class.forName(decode(152, 166, 62))
                val converted = converterClass.getMethod(convertName, parameterType).invoke(null, piece)
                val convertedClass = Class.forName(decode(151, 185, 62))
                // The offset is seed OR 0x45, which is 138 OR 69 = 207 while seed keeps its
                // initial value.
                val intMethodName = decode(160, (seed or 0x45).toShort().toInt(), (data!![175] + 1).toByte())
                convertedClass.getMethod(intMethodName).invoke(converted) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Runs the opcodes; each opcode either jumps or works on the interpreter's registers.
        while (true) {
            // next is fixed before the opcode runs, so cases that don't jump fall through to it,
            // and the catch block uses it to decide whether an exception is handled.
            val next = pc + 1
            try {
                when (interpreter.execute(opcodes[pc])) {
                    -22 -> {
                        pc = 47
                        continue
                    }
                    -21 -> {
                        interpreter.execute(25)
                        // After opcode 25, a register value of 47 sends control to position 19;
                        // any other value sends it to 31.
                        if (interpreter.register != 47) {
                            pc = 31
                            continue
                        }
                        pc = 19
                        continue
                    }
                    -20 -> {
                        pc = 1
                        continue
                    }
                    -19 -> {
                        pc = 46
                        continue
                    }
                    -18 -> {
                        // Opcode 17 runs first; a zero register jumps to 45, and any other value
                        // falls through to the following position.
                        interpreter.execute(17)
                        if (interpreter.register == 0) {
                            pc = 45
                            continue
                        }
                    }
                    -17 -> {
                        interpreter.execute(13)
                        // This throw is caught by the handler below, so it only leaves the method
                        // when pc is outside 31 to 34; inside that range it is routed back to
                        // position 30.
                        throw interpreter.operand as Throwable
                    }
                    -16 -> {
                        pc = 48
                        continue
                    }
                    -15 -> {
                        pc = 50
                        continue
                    }
                    -14 -> {
                        interpreter.execute(17)
                        if (interpreter.register == 0) {
                            pc = 29
                            continue
                        }
                    }
                    -13 -> {
                        // With argument 1, the register produced by opcodes 2 and 7 is stored in
                        // the companion's state, which every frame shares.
                        interpreter.argument = 1
                        interpreter.execute(2)
                        interpreter.execute(7)
                        state = interpreter.register
                    }
                    -12 -> {
                        // savedState is passed to opcode 4; only initData's declaration sets it
                        // here, so it stays 0 unless other code changes it.
                        interpreter.argument = savedState
                        interpreter.execute(4)
                    }
                    -11 -> {
                        interpreter.execute(13)
                        // Ends the loop and hands the operand back as the result of invokeSuspend.
                        return interpreter.operand
                    }
                    -10 -> {
                        pc = 35
                        continue
                    }
                    -9 -> {
                        pc = 21
                        continue
                    }
                    -8 -> {
                        // Argument 2 comes before opcode 2, then two opcode 3 calls supply the
                        // worker and the continuation in that order; doWork's return value goes to
                        // output and is consumed by opcode 9.
                        interpreter.argument = 2
                        interpreter.execute(2)
                        interpreter.execute(3)
                        val target = interpreter.operand as LocationSettingWorker
                        interpreter.execute(3)
                        interpreter.output = (LocationSettingWorker::doWork as (LocationSettingWorker, Continuation<*>) -> Any?)(
                            target,
                            interpreter.operand as Continuation<*>
                        )
                        interpreter.execute(9)
                    }
                    -7 -> {
                        interpreter.argument = 1
                        interpreter.execute(2)
                        interpreter.execute(3)
                        interpreter.output = interpreter.operand
                        interpreter.execute(9)
                    }
                    -6 -> {
                        interpreter.argument = 1
                        interpreter.execute(2)
                        interpreter.execute(3)
                        // Passes the worker captured in the constructor to the interpreter through
                        // output.
                        interpreter.output = (interpreter.operand as `LocationSettingWorker$getOverallOk`).worker
                        interpreter.execute(9)
                    }
                    -5 -> {
                        interpreter.argument = 2
                        interpreter.execute(2)
                        interpreter.execute(3)
                        // The first opcode 3 operand must be a frame of this class; the register
                        // from opcode 7 becomes its new label.
                        val frame = interpreter.operand as `LocationSettingWorker$getOverallOk`
                        interpreter.execute(7)
                        frame.label = interpreter.register
                    }
                    -4 -> {
                        // Int.MIN_VALUE is given to opcode 4, in the same slot that the -3 case
                        // fills with the frame's label.
                        interpreter.argument = Int.MIN_VALUE
                        interpreter.execute(4)
                    }
                    -3 -> {
                        interpreter.argument = 1
                        interpreter.execute(2)
                        interpreter.execute(3)
                        interpreter.argument = (interpreter.operand as `LocationSettingWorker$getOverallOk`).label
                        interpreter.execute(4)
                    }
                    -2 -> {
                        interpreter.argument = 2
                        interpreter.execute(2)
                        interpreter.execute(3)
                        // The first operand is the frame and the second becomes its result field.
                        val frame = interpreter.operand as `LocationSettingWorker$getOverallOk`
                        interpreter.execute(3)
                        frame.result = interpreter.operand
                    }
                    -1 -> {
                        pc = 14
                        continue
                    }
                    else -> {
                    }
                }
                // Only cases that did not continue reach this line and move to the following
                // position.
                pc = next
            } catch (e: Throwable) {
                // Exceptions are handled only for positions 31 to 34, where next is 32 to 35; any
                // other position rethrows unchanged.
                if (next < 32 || next > 35) {
                    throw e
                }
                // The exception goes to the interpreter through output, opcode 28 runs, and
                // execution resumes at position 30.
                interpreter.output = e
                interpreter.execute(28)
                pc = 30
            }
        }
    }

    private companion object {
        /**
         * Filled once by initData when the companion is first used; decode and invokeSuspend both
         * read it.
         */
        private var data: ByteArray? = null
        private var seed = 0
        private var savedState = 0
        /**
         * Starts at 1 and is overwritten only by the -13 case.
         */
        private var state = 1

        init {
            initData()
        }

        private fun initData() {
            data = byteArrayOf(
                93, 52, 28, 114, 2, 249.toByte(), 3, 249.toByte(), 255.toByte(), 3, 248.toByte(), 7,
                245.toByte(), 255.toByte(), 4, 247.toByte(), 255.toByte(), 5, 246.toByte(), 8,
                244.toByte(), 255.toByte(), 6, 245.toByte(), 10, 242.toByte(), 255.toByte(), 7,
                244.toByte(), 10, 242.toByte(), 255.toByte(), 8, 243.toByte(), 255.toByte(), 9,
                242.toByte(), 255.toByte(), 10, 241.toByte(), 3, 253.toByte(), 250.toByte(), 3,
                253.toByte(), 250.toByte(), 3, 254.toByte(), 249.toByte(), 3, 255.toByte(), 248.toByte(),
                255.toByte(), 2, 253.toByte(), 250.toByte(), 3, 1, 246.toByte(), 255.toByte(), 2, 254.toByte(),
                249.toByte(), 255.toByte(), 2, 255.toByte(), 248.toByte(), 3, 2, 245.toByte(), 3, 3,
                244.toByte(), 3, 254.toByte(), 249.toByte(), 255.toByte(), 2, 0, 247.toByte(), 3,
                5, 242.toByte(), 255.toByte(), 2, 1, 246.toByte(), 255.toByte(), 2, 2, 245.toByte(),
                255.toByte(), 2, 3, 244.toByte(), 255.toByte(), 2, 4, 243.toByte(), 3, 1, 246.toByte(),
                3, 6, 241.toByte(), 4, 252.toByte(), 250.toByte(), 255.toByte(), 2, 254.toByte(), 249.toByte(),
                255.toByte(), 2, 255.toByte(), 248.toByte(), 4, 253.toByte(), 249.toByte(), 4, 254.toByte(),
                248.toByte(), 4, 255.toByte(), 247.toByte(), 4, 0, 246.toByte(), 255.toByte(), 2,
                0, 247.toByte(), 3, 253.toByte(), 250.toByte(), 3, 254.toByte(), 249.toByte(), 255.toByte(),
                2, 5, 242.toByte(), 255.toByte(), 2, 6, 241.toByte(), 255.toByte(), 3, 252.toByte(),
                250.toByte(), 255.toByte(), 3, 252.toByte(), 250.toByte(), 255.toByte(), 3, 253.toByte(),
                249.toByte(), 4, 2, 244.toByte(), 255.toByte(), 3, 254.toByte(), 248.toByte(), 4,
                3, 243.toByte(), 255.toByte(), 3, 254.toByte(), 245.toByte(), 19, 233.toByte(), 203.toByte(),
                60, 243.toByte(), 11, 247.toByte(), 197.toByte(), 35, 31, 252.toByte(), 245.toByte(), 3,
                247.toByte(), 251.toByte(), 250.toByte(), 251.toByte(), 9, 245.toByte(), 19, 233.toByte(),
                203.toByte(), 60, 243.toByte(), 11, 247.toByte(), 197.toByte(), 25, 35, 4, 239.toByte(),
                0, 252.toByte(), 11, 233.toByte(), 9, 7, 238.toByte(), 232.toByte(), 21, 3, 4,
                224.toByte(), 9, 9, 7, 238.toByte()
            )
            seed = 138
        }

        // Builds a string from a running sum over the table entries, starting at the given offset.
        private fun decode(lengthKey: Short, offset: Int, initial: Byte): String {
            // For example, a lengthKey of 152 gives 168 - 152 = 16 output bytes.
            val length = 168 - lengthKey
            val output: ByteArray
            // The first byte is initial plus 44, and the first table entry read is at offset + 5.
            var value: Int = initial + 44
            var nextIndex: Int
            var index: Int = offset + 4
            val table = data
            output = ByteArray(length)
            var position = 0
            // With no table, the start value is shifted, but every later step still dereferences
            // table, so only a one-byte result avoids the null access.
            if (table == null) {

                value = value + index + 2

            }
            // index holds the table cursor, but inside the loop it briefly holds the written
            // count, and nextIndex restores the cursor afterwards.
            while (true) {
                nextIndex = index + 1
                // Only the low eight bits of the running sum are kept for each byte.
                output[position] = value.toByte()
                index = position + 1
                if (index == length) {
                    // ISO_8859_1 maps each byte to exactly one char, so the string length equals
                    // length.
                    return String(output, Charsets.ISO_8859_1)
                }
                position = index
                // Each following byte is the previous sum plus the next table entry plus 2; for
                // instance, an entry of 3 raises the sum by 5.
                value = value + table!![nextIndex].toInt() + 2
                index = nextIndex
            }
        }
    }
}
