// ContinuationImpl and Result.value are internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package io.weldaria.softpos.library

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Coroutine continuation for a PinJob: invokeSuspend runs a list of int opcodes through a
 * PinJobStatePin, and the result and label fields hold a value and a step number that the opcode
 * steps write and read back.
 */
internal class PinJobContinuation(
    private val job: PinJob,
    continuation: Continuation<Any?>?
) : ContinuationImpl(continuation) {

    /**
     * Written by the -2 step with a value taken from the pin; JvmField makes it a plain field with
     * no accessors.
     */
    @JvmField
    var result: Any? = null

    /**
     * Step number set by the -5 step from the pin's int value and pushed back to the pin by the -3
     * step.
     */
    @JvmField
    var label: Int = 0

    /**
     * Decodes a program string, splits it into tokens and parses each token into an int opcode,
     * all through reflective calls whose class and method names come from decode; it then runs the
     * opcodes, returning only from the -13 step or ending by a throw.
     */
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // The pin gets this continuation and the raw resumed value, so later steps can reach job,
        // label and result through it.
        val pin = PinJobStatePin(this, result.value)
        val programShift: Byte = 73
        val programOut = arrayOfNulls<Any>(1)
        // Offset 73 or 0x100 is 329, so decode starts at table index 332 - 329 = 3 and builds 202
        // characters.
        decode(programShift, (programShift.toInt() or 0x100).toShort(), 201, programOut)
        val program = programOut[0] as String
        // Offset 128 makes each decode below that uses it start at table index 332 - 128 = 204.
        val offset: Short = 128
        // Non-null here because the companion init block has already run initTable.
        val table = stringTable!!
        // The table entry is used as an inclusive lastIndex, so the separator has that many
        // characters plus one.
        val separatorLength = table[9].toShort()
        val separatorOut = arrayOfNulls<Any>(1)
        decode(74, offset, separatorLength, separatorOut)
        val separator = separatorOut[0] as String

        val tokens: Array<*>
        try {
            val splitArgs = arrayOf<Any?>(separator)
            val typeOut = arrayOfNulls<Any>(1)
            decode(table[8], offset, table[15].toShort(), typeOut)
            val type = Class.forName(typeOut[0] as String)
            val nameOut = arrayOfNulls<Any>(1)
            decode(table[220], (seed - 5).toShort(), table[123].toShort(), nameOut)
            val name = nameOut[0] as String
            val parameterOut = arrayOfNulls<Any>(1)
            decode(table[8], offset, table[15].toShort(), parameterOut)
            val parameterType = Class.forName(parameterOut[0] as String)
            // getMethod finds only public methods; the call runs on program with the separator as
            // its one argument, and a result that is not an array makes the cast throw.
            tokens = type.getMethod(name, parameterType).invoke(program, *splitArgs) as Array<*>
        } catch (e: Throwable) {
            // Reflective calls wrap failures in InvocationTargetException, so the cause is
            // rethrown when present, else the exception itself.
            throw e.cause ?: e
        }

        // One opcode per token, kept in token order, which is the order that positions in the run
        // loop refer to.
        val opcodes = IntArray(tokens.size)
        var i = 0
        while (i < tokens.size) {
            val token = tokens[i]
            val opcode: Int
            try {
                val parseArgs = arrayOf<Any?>(token)
                val typeOut = arrayOfNulls<Any>(1)
                decode(table[8], table[3].toShort(), table[37].toShort(), typeOut)
                val type = Class.forName(typeOut[0] as String)
                val nameShift = table[9]
                val nameOut = arrayOfNulls<Any>(1)
                decode(nameShift, (nameShift.toInt() or 0x5d).toShort(), table[53].toShort(), nameOut)
                val name = nameOut[0] as String
                val parameterOut = arrayOfNulls<Any>(1)
                decode(table[8], offset, table[15].toShort(), parameterOut)
                val parameterType = Class.forName(parameterOut[0] as String)
                // Invoked with a null receiver, so the looked-up method must be static; it turns
                // one token into an object.
                val parsed = type.getMethod(name, parameterType).invoke(null, *parseArgs)
                val valueTypeOut = arrayOfNulls<Any>(1)
                decode(table[8], table[3].toShort(), table[37].toShort(), valueTypeOut)
                val valueType = Class.forName(valueTypeOut[0] as String)
                val valueNameOut = arrayOfNulls<Any>(1)
                decode(table[21], 87, table[10].toShort(), valueNameOut)
                // A no-argument method on the parsed object yields the opcode; a non-Int result
                // throws ClassCastException.
                opcode = valueType.getMethod(valueNameOut[0] as String).invoke(parsed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            opcodes[i] = opcode
            i++
        }

        // Runs the decoded opcode list through the state pin; negative results select the step to take.
        var position = 0
        // Exits only by the return in step -13 or by a throw; each pass runs opcodes[position] and
        // then moves to next or to a jump target.
        while (true) {
            // Default successor; steps that jump set position and continue, which skips the
            // advance at the end of the pass.
            var next = position + 1
            try {
                var callArgument: Any? = null
                var callsStatic = false
                // execute returns a selector; any value without a branch here just advances to
                // next.
                when (pin.execute(opcodes[position])) {
                    -29 -> {
                        position = 57
                        continue
                    }
                    -28 -> {
                        // Step 25 loads a flag; next is forced to 41, and only a flag of exactly 1
                        // jumps to 28 instead.
                        pin.execute(25)
                        val flag = pin.intValue
                        next = 41
                        if (flag != 0 && flag == 1) {
                            position = 28
                            continue
                        }
                    }
                    -27 -> {
                        position = 1
                        continue
                    }
                    -26 -> {
                        position = 56
                        continue
                    }
                    -25 -> {
                        // A zero int value from step 24 jumps to 55; any other value advances
                        // normally.
                        pin.execute(24)
                        if (pin.intValue == 0) {
                            position = 55
                            continue
                        }
                    }
                    -24 -> {
                        // Loads one value with steps 3 and 7 and keeps it in firstRegister, which
                        // lives in the companion and is shared by all instances.
                        pin.intArgument = 1
                        pin.execute(3)
                        pin.execute(7)
                        firstRegister = pin.intValue
                    }
                    -23 -> {
                        // Hands secondRegister back to the pin through step 6, the mirror of the
                        // -17 step for firstRegister.
                        pin.intArgument = secondRegister
                        pin.execute(6)
                    }
                    -22 -> {
                        pin.execute(12)
                        // Ends the run with the pin's object value as the thrown exception.
                        throw pin.objectValue as Throwable
                    }
                    -21 -> {
                        position = 58
                        continue
                    }
                    -20 -> {
                        position = 60
                        continue
                    }
                    -19 -> {
                        // Same test as -25 but with step 20, jumping to 39 on zero.
                        pin.execute(20)
                        if (pin.intValue == 0) {
                            position = 39
                            continue
                        }
                    }
                    -18 -> {
                        pin.intArgument = 1
                        pin.execute(3)
                        pin.execute(7)
                        // Stores into secondRegister the way -24 stores into firstRegister.
                        secondRegister = pin.intValue
                    }
                    -17 -> {
                        pin.intArgument = firstRegister
                        pin.execute(6)
                    }
                    -16 -> {
                        position = 45
                        continue
                    }
                    -15 -> {
                        position = 30
                        continue
                    }
                    -14 -> {
                        pin.intArgument = 1
                        pin.execute(3)
                        pin.execute(4)
                        // Only records the argument; the static call itself runs after the when,
                        // guarded by callsStatic.
                        callArgument = pin.objectValue
                        callsStatic = true
                    }
                    -13 -> {
                        pin.execute(12)
                        // The only normal exit: whatever object the pin holds after step 12
                        // becomes the invokeSuspend result.
                        return pin.objectValue
                    }
                    -12 -> {
                        position = 21
                        continue
                    }
                    -11 -> {
                        position = 20
                        continue
                    }
                    -10 -> {
                        pin.execute(11)
                        if (pin.intValue == 0) {
                            position = 19
                            continue
                        }
                    }
                    -9 -> {
                        val staticValue: Any?
                        try {
                            val typeOut = arrayOfNulls<Any>(1)
                            // With seed 118, 118 and 0x1d8 is 80, giving offset 80 and lastIndex
                            // 40, so 41 characters starting at index 252.
                            val typeOffset = (seed and 0x1d8).toShort()
                            decode(table[6], typeOffset, (typeOffset.toInt() ushr 1).toShort(), typeOut)
                            val type = Class.forName(typeOut[0] as String)
                            val nameOut = arrayOfNulls<Any>(1)
                            decode(table[15], (table[215] + 1).toShort(), table[294].toShort(), nameOut)
                            // The return value of a no-argument static method is handed to the pin
                            // through step 9.
                            staticValue = type.getMethod(nameOut[0] as String).invoke(null)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        pin.objectArgument = staticValue
                        pin.execute(9)
                    }
                    -8 -> {
                        // Sets argument 3 for step 3, then three step-4 reads supply the job, its
                        // parameters and a continuation, in that order.
                        pin.intArgument = 3
                        pin.execute(3)
                        pin.execute(4)
                        val pinJob = pin.objectValue as PinJob?
                        pin.execute(4)
                        val params = pin.objectValue as ReadPinParams?
                        pin.execute(4)
                        // Starts pinJob.start(params) with that continuation; the call returns the
                        // lambda's result, or COROUTINE_SUSPENDED if it suspended, and either is
                        // passed to the pin by step 9. A null job or params throws here.
                        pin.objectArgument = (suspend { pinJob!!.start(params!!) })
                            .startCoroutineUninterceptedOrReturn(pin.objectValue as Continuation<Result<Unit>>)
                        pin.execute(9)
                    }
                    -7 -> {
                        pin.intArgument = 1
                        pin.execute(3)
                        pin.execute(4)
                        pin.objectArgument = pin.objectValue
                        pin.execute(9)
                    }
                    -6 -> {
                        pin.intArgument = 1
                        pin.execute(3)
                        pin.execute(4)
                        // Reads this class's job field, so the object from step 4 must be a
                        // PinJobContinuation or the cast throws.
                        pin.objectArgument = (pin.objectValue as PinJobContinuation).job
                        pin.execute(9)
                    }
                    -5 -> {
                        pin.intArgument = 2
                        pin.execute(3)
                        pin.execute(4)
                        val continuation = pin.objectValue as PinJobContinuation?
                        pin.execute(7)
                        // Stores the pin's int value as the label of the continuation read above;
                        // a null continuation throws.
                        continuation!!.label = pin.intValue
                    }
                    -4 -> {
                        pin.intArgument = Int.MIN_VALUE
                        pin.execute(6)
                    }
                    -3 -> {
                        pin.intArgument = 1
                        pin.execute(3)
                        pin.execute(4)
                        // Pushes the label of the continuation read by step 4 through step 6.
                        pin.intArgument = (pin.objectValue as PinJobContinuation).label
                        pin.execute(6)
                    }
                    -2 -> {
                        pin.intArgument = 2
                        pin.execute(3)
                        pin.execute(4)
                        val continuation = pin.objectValue as PinJobContinuation?
                        pin.execute(4)
                        // Stores the next object from the pin as that continuation's result field.
                        continuation!!.result = pin.objectValue
                    }
                    -1 -> {
                        position = 23
                        continue
                    }
                    else -> {}
                }
                // Runs only after -14 set callsStatic; the result goes to the pin through step 9,
                // as in the -9 step.
                if (callsStatic) {
                    val staticResult: Any?
                    try {
                        val callArgs = arrayOf<Any?>(callArgument)
                        val typeOut = arrayOfNulls<Any>(1)
                        decode(table[6], table[211].toShort(), table[8].toShort(), typeOut)
                        val type = Class.forName(typeOut[0] as String)
                        val nameOffset = table[10].toShort()
                        val nameOut = arrayOfNulls<Any>(1)
                        decode(table[268], nameOffset, nameOffset, nameOut)
                        val name = nameOut[0] as String
                        val parameterOut = arrayOfNulls<Any>(1)
                        decode(table[8], table[9].toShort(), table[15].toShort(), parameterOut)
                        val parameterType = Class.forName(parameterOut[0] as String)
                        // Static one-argument call with the value that -14 took from the pin.
                        staticResult = type.getMethod(name, parameterType).invoke(null, *callArgs)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    pin.objectArgument = staticResult
                    pin.execute(9)
                }
                // Reached only when no branch jumped.
                position = next
            } catch (e: Throwable) {
                // An exception is handled only when the successor lies in 42 through 45; then the
                // pin gets it via step 28 and the run resumes at position 40, otherwise it
                // propagates out of invokeSuspend.
                if (next < 42 || next > 45) {
                    throw e
                }
                pin.objectArgument = e
                pin.execute(28)
                position = 40
            }
        }
    }

    companion object {
        /**
         * Set to 118 by initTable and used to derive decode offsets; for example, seed - 5 is 113
         * in the name lookup before the opcode loop.
         */
        private var seed = 0
        /**
         * Delta table read by decode; null until initTable runs.
         */
        private var stringTable: ByteArray? = null

        /**
         * Runs after seed and stringTable get 0 and null, so initTable's values stick; declaring
         * those two below this block would reset them.
         */
        init {
            initTable()
        }

        /**
         * Start at 0 and 1; shared by every instance because they live in the companion, and
         * written by the -24 and -18 steps.
         */
        private var firstRegister = 0
        private var secondRegister = 1

        // Rebuilds a string from the encoded table, starting at the given offset.
        private fun decode(shift: Byte, offset: Short, lastIndex: Short, out: Array<Any?>) {
            // Worked number: offset 128 gives index 204, and the first delta is read from
            // table[205] because index is incremented before each read.
            var index = 332 - offset
            // lastIndex is inclusive, so it must be at least 0 or the first store at bytes[0]
            // fails.
            val length = lastIndex + 1
            // The first character comes from the shift alone; each later one adds table[index] - 6
            // to the previous value.
            var value = 118 - shift
            val table = stringTable
            val bytes = ByteArray(length)
            var position: Int
            if (table == null) {
                position = 0
                value = value + length - 6
            } else {
                position = 0
            }
            while (true) {
                // toByte keeps the low 8 bits, and ISO_8859_1 maps each byte to one character, so
                // every character is in 0 to 255.
                bytes[position] = value.toByte()
                if (++position == length) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                index++
                value = value + table!![index] - 6
            }
        }

        /**
         * Internal and JvmStatic, so code in the same module can call it again; each call replaces
         * the table and resets seed.
         */
        @JvmStatic
        internal fun initTable() {
            // Read only by decode, one delta per character after the first, starting at 332 minus
            // the offset; every decode call must stay within its length.
            stringTable = byteArrayOf(
                44, -21, -35, 109, 10, 1, 11, 1, 12, 0, 7, 11, 0, 11, 1, 15, -3, 7, 12, -1, 7, 13, -2,
                18, -6, 7, 14, -3, 11, 1, 7, 15, -4, 11, 5, 2, 7, 16, -5, 7, 17, -6, 15, -3, 7, 18, -7, 7, 10, 5, 2, 7,
                10, 6, 1, 7, 10, 7, 0, 7, 10, 8, -1, 7, 10, 9, -2, 7, 10, 10, -3, 11, 8, -1, 11, 8, -1, 11, 9, -2, 11,
                10, -3, 7, 10, 11, -4, 11, 11, -4, 7, 10, 8, -1, 7, 10, 12, -5, 11, 12, -5, 11, 13, -6, 11, 14, -7, 11,
                9, -2, 7, 10, 13, -6, 12, 5, 1, 7, 10, 14, -7, 7, 11, 4, 2, 7, 11, 5, 1, 7, 11, 6, 0, 11, 11, -4, 12, 6,
                0, 11, 10, -3, 7, 10, 8, -1, 7, 11, 7, -1, 12, 7, -1, 11, 13, -6, 11, 14, -7, 11, 9, -2, 7, 11, 8, -2,
                11, 8, -1, 11, 9, -2, 7, 11, 9, -3, 7, 11, 10, -4, 7, 11, 11, -5, 7, 11, 11, -5, 7, 11, 12, -6, 12, 10,
                -4, 7, 11, 13, -7, 12, 11, -5, 7, 11, 13, -3, 27, -15, -45, 68, -5, 19, -1, -51, 43, 39, 4, -3, 11, -1,
                3, 2, 3, 17, -3, 27, -15, -45, 68, -5, 19, -1, -51, 33, 43, 12, -9, 8, 4, 19, -15, 17, 15, -10, -16, 29,
                11, 12, -24, 17, 17, 15, -10, 10, 11, -2, 3, 11, -58, 59, 18, 9, 3, 12, 5, -5, 11, -3, 20, -63, 65, 11,
                12, 4, -3, 11, 11, -4, 0, 22, -63, 33, 43, 12, 4, -3, 11, 11, -4, 0, 22, -34, 47, 4, 21, -43, 18, 9, 3,
                12, 5, -5, 11, -3, 32, -6, 8, 4, 3, -5, 15, -4, 7, 5, 10, 11, -2, 3, 11, -58, 42, 25, 20, 8, -3, 14, 19,
                15, -69, 66, 10, 9, 2, -3, 27, -15, -45, 68, -5, 19, -1, -51, 39, 25, 14, 1, 4, 23
            )
            // Set after the table; the -9 step and the name lookup at seed - 5 depend on this
            // value.
            seed = 118
        }
    }
}
