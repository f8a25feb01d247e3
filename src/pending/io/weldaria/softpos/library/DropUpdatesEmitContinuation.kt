// ContinuationImpl and Result.value are internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package io.weldaria.softpos.library

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * [Continuation] for [DropUpdatesAfterEndedState.emit]
 */
internal class DropUpdatesEmitContinuation internal constructor(
    @JvmField internal val outer: DropUpdatesAfterEndedState,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    /**
     * Resume point stored by opcode -5 and read back by opcode -3, so it carries state between
     * resumptions of this continuation.
     */
    @JvmField internal var label = 0
    /**
     * Filled by opcode -2 from the reader's object register.
     */
    @JvmField internal var result: Any? = null
    @JvmField internal var spilledA: Any? = null
    @JvmField internal var spilledB: Any? = null

    /**
     * Runs in three stages: it decodes a program text and splits it reflectively into parts,
     * converts each part to an Int instruction, then interprets those instructions with the reader
     * until an opcode returns or throws.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        // The reader is built from this continuation and the raw resumed value, and all later
        // opcodes exchange data with it through its int and object registers and operands.
        val reader = PinPositionReader(this, result.value)
        val table = encryptedTable
        val programSeed = table!![8]
        val programLength = table[75].toShort()
        val programText = decodeString(206, programSeed, programLength)
        val key = encodedStrings
        val argumentSeed = table[75]
        // With encodedStrings at 46, the index key here is 41, so decoding starts at table index
        // 210 - 41 = 169.
        val argumentText = decodeString((key - 5).toShort(), argumentSeed, (argumentSeed.toInt() or 0xa5).toShort())

        val parts: Array<Any?>
        try {
            // The owner class and the parameter class come from the same decodeString call, so the
            // method is looked up on one class taking that same type; a length key of 150 yields
            // 166 - 150 = 16 characters.
            val ownerClass = Class.forName(decodeString((key - 5).toShort(), (key or 0x10).toByte(), 150))
            val methodName = decodeString(26, 71, 161)
            val parameterClass = Class.forName(decodeString((key - 5).toShort(), (key or 0x10).toByte(), 150))
            @Suppress("UNCHECKED_CAST")
            parts = ownerClass.getMethod(methodName, parameterClass).invoke(programText, argumentText) as Array<Any?>
        } catch (e: Throwable) {
            // Method.invoke wraps failures in InvocationTargetException, so the underlying cause
            // is rethrown when one exists; otherwise the original error propagates unchanged.
            throw e.cause ?: e
        }

        // Each decoded part becomes one instruction of the program below.
        val code = IntArray(parts.size)
        // Each part passes through two reflective steps: a static call with a null receiver
        // converts the part, then a no-argument method on that result yields the Int.
        var index = 0
        while (index < parts.size) {
            val element = parts[index]
            val value: Int
            try {
                val classKey = (table[171] - 1).toShort()
                // The class key is table[171] - 1, and its seed is that key OR 0x28, so both
                // inputs to the decoder come from a single table entry.
                val converterClass = Class.forName(decodeString(classKey, (classKey.toInt() or 0x28).toByte(), 149))
                val convertKey = table[31].toShort()
                val convertName = decodeString(convertKey, 74, 159)
                val convertParameter = Class.forName(decodeString((key - 5).toShort(), (key or 0x10).toByte(), 150))
                val converted = converterClass.getMethod(convertName, convertParameter).invoke(null, element)
                val readClassKey = (table[171] - 1).toShort()
                val readClass = Class.forName(decodeString(readClassKey, (readClassKey.toInt() or 0x28).toByte(), 149))
                val readKey = table[75].toShort()
                value = readClass.getMethod(decodeString(readKey, (readKey.toInt() or 0x3d).toByte(), 158)).invoke(converted) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Instructions keep the same order as the parts, so pc indexes parts and code alike.
            code[index] = value
            index++
        }

        // Runs the program; each case acts on the value the reader returns for the current instruction.
        var pc = 0
        while (true) {
            // Next defaults to the following instruction; jump cases set pc and use continue,
            // which skips the pc = next assignment at the bottom.
            var next = pc + 1
            try {
                // The reader returns the opcode for the current instruction; values that match no
                // case fall into else and just advance.
                when (reader.dispatch(code[pc])) {
                    -25 -> {
                        // Pure jump; the opcodes -25, -23, -22, -16, -15, -10, -9 and -1 do
                        // nothing else.
                        pc = 46
                        continue
                    }
                    -24 -> {
                        reader.dispatch(25)
                        val flag = reader.intRegister
                        // After this case, execution resumes at 18 unless the branch below is
                        // taken.
                        next = 18
                        // Jumps to 30 only when the register holds 1; any other value falls
                        // through to 18.
                        if (flag != 0 && flag == 1) {
                            pc = 30
                            continue
                        }
                    }
                    -23 -> {
                        pc = 1
                        continue
                    }
                    -22 -> {
                        pc = 45
                        continue
                    }
                    -21 -> {
                        reader.dispatch(24)
                        // A zero register jumps to 44; otherwise execution advances to the next
                        // instruction.
                        if (reader.intRegister == 0) {
                            pc = 44
                            continue
                        }
                    }
                    -20 -> {
                        reader.intOperand = 1
                        reader.dispatch(1)
                        reader.dispatch(7)
                        // secondSlot lives in the companion, so the value is shared by every
                        // instance and survives across resumptions.
                        secondSlot = reader.intRegister
                    }
                    -19 -> {
                        reader.intOperand = firstSlot
                        reader.dispatch(5)
                    }
                    -18 -> {
                        reader.intOperand = 1
                        reader.dispatch(1)
                        reader.dispatch(2)
                        // The object's hash code becomes the int operand for dispatch(5), so the
                        // object itself is not passed on.
                        reader.intOperand = reader.objectRegister!!.hashCode()
                        reader.dispatch(5)
                    }
                    -17 -> {
                        reader.dispatch(13)
                        // The object register must hold a Throwable here, and it leaves
                        // invokeSuspend through the handler below.
                        throw reader.objectRegister as Throwable
                    }
                    -16 -> {
                        pc = 47
                        continue
                    }
                    -15 -> {
                        pc = 49
                        continue
                    }
                    -14 -> {
                        reader.dispatch(19)
                        if (reader.intRegister == 0) {
                            pc = 28
                            continue
                        }
                    }
                    -13 -> {
                        reader.intOperand = 1
                        reader.dispatch(1)
                        reader.dispatch(7)
                        // firstSlot is later read back by opcode -19.
                        firstSlot = reader.intRegister
                    }
                    -12 -> {
                        reader.intOperand = secondSlot
                        reader.dispatch(5)
                    }
                    -11 -> {
                        reader.dispatch(13)
                        // Only this opcode returns normally, ending this resumption step with the
                        // object register's value.
                        return reader.objectRegister
                    }
                    -10 -> {
                        pc = 35
                        continue
                    }
                    -9 -> {
                        pc = 20
                        continue
                    }
                    -8 -> {
                        reader.intOperand = 3
                        reader.dispatch(1)
                        reader.dispatch(2)
                        // Three values come off the reader in order: the collector, then the
                        // state, then the continuation passed to emit.
                        val collector = reader.objectRegister as DropUpdatesAfterEndedState
                        reader.dispatch(2)
                        val state = reader.objectRegister as PinJobState
                        reader.dispatch(2)
                        @Suppress("UNCHECKED_CAST")
                        reader.objectOperand = collector.emit(state, reader.objectRegister as Continuation<Any?>)
                        reader.dispatch(9)
                    }
                    -7 -> {
                        reader.intOperand = 1
                        reader.dispatch(1)
                        reader.dispatch(2)
                        reader.objectOperand = reader.objectRegister
                        reader.dispatch(9)
                    }
                    -6 -> {
                        reader.intOperand = 1
                        reader.dispatch(1)
                        reader.dispatch(2)
                        // The outer collector this continuation was created for is forwarded to
                        // the reader.
                        reader.objectOperand = (reader.objectRegister as DropUpdatesEmitContinuation).outer
                        reader.dispatch(9)
                    }
                    -5 -> {
                        reader.intOperand = 2
                        reader.dispatch(1)
                        reader.dispatch(2)
                        val continuation = reader.objectRegister as DropUpdatesEmitContinuation
                        reader.dispatch(7)
                        // The label is taken from the int register only after the continuation has
                        // been taken from the reader.
                        continuation.label = reader.intRegister
                    }
                    -4 -> {
                        // The fixed Int.MIN_VALUE is passed as the operand for dispatch(5).
                        reader.intOperand = Int.MIN_VALUE
                        reader.dispatch(5)
                    }
                    -3 -> {
                        reader.intOperand = 1
                        reader.dispatch(1)
                        reader.dispatch(2)
                        // The stored label is forwarded as the int operand, letting the program
                        // branch on the resume point.
                        reader.intOperand = (reader.objectRegister as DropUpdatesEmitContinuation).label
                        reader.dispatch(5)
                    }
                    -2 -> {
                        reader.intOperand = 2
                        reader.dispatch(1)
                        reader.dispatch(2)
                        val continuation = reader.objectRegister as DropUpdatesEmitContinuation
                        reader.dispatch(2)
                        continuation.result = reader.objectRegister
                    }
                    -1 -> {
                        pc = 15
                        continue
                    }
                    else -> {}
                }
                pc = next
            } catch (e: Throwable) {
                // Only failures raised while next is within 31 to 35 are handled; for example, an
                // error at pc 32 gives next 33, so it is passed to dispatch(28) and execution
                // resumes at 29, and any other failure propagates.
                if (next < 31 || next > 35) {
                    throw e
                }
                reader.objectOperand = e
                reader.dispatch(28)
                pc = 29
            }
        }
    }

    private companion object {
        /**
         * Set to 46 by initTable and used as the base key for class and method names.
         */
        private var encodedStrings = 0
        private var encryptedTable: ByteArray? = null

        /**
         * Property initializers and init blocks run in textual order, so initTable runs after
         * encodedStrings and encryptedTable take their defaults; moving it above them would let
         * those defaults overwrite the table.
         */
        init {
            initTable()
        }

        /**
         * These two companion values are written by opcodes -13 and -20 and read by -19 and -12,
         * and they start at 0 and 1.
         */
        private var firstSlot = 0
        private var secondSlot = 1

        /**
         * Decodes a string from [encryptedTable].
         */
        private fun decodeString(indexKey: Short, seed: Byte, lengthKey: Short): String {
            val table = encryptedTable
            // The first output byte is seed + 44, truncated to a byte.
            var value = seed + 44
            var index = 210 - indexKey
            val bytes = ByteArray(166 - lengthKey)
            val last = 165 - lengthKey
            var position: Int
            if (table == null) {
                var nextIndex = index
                nextIndex++
                value = value + -index + 2
                index = nextIndex
                position = 0
            } else {
                position = 0
            }
            while (true) {
                bytes[position] = value.toByte()
                // The loop writes a byte before checking position against last, so a lengthKey of
                // 165 still produces one character.
                if (position == last) {
                    return String(bytes, Charsets.ISO_8859_1)
                }
                position++
                val step = table!![index]
                index++
                value = value + -step + 2
            }
        }

        private fun initTable() {
            encryptedTable = byteArrayOf(
                19, 98, 20, 5, -2, 7, -5, 9, 1, -3, 8, -6, 10, 1, -4, 9, 1, -5, 10, -8, 12, 1, -6, 11,
                -10, 14, 1, -7, 12, -3, 3, 6, -10, 14, 1, -8, 13, 1, -9, 14, 1, -10, 15, -3, 2, 7, -3, 1, 8, 1, -2, 3,
                6, -3, -1, 10, 1, -2, 2, 7, 1, -2, 1, 8, -3, -2, 11, -3, -3, 12, -3, -4, 13, 1, -2, 0, 9, -3, -5, 14, 1,
                -2, -1, 10, 1, -2, -2, 11, 1, -2, -3, 12, 1, -2, -4, 13, -3, -1, 10, -3, 3, 6, 1, -2, -5, 14, -4, 4, 6,
                1, -2, 2, 7, 1, -2, -6, 15, -4, 3, 7, -3, -3, 12, -4, 2, 8, -4, 1, 9, 1, -3, 4, 6, -3, -5, 14, 1, -3, 3,
                7, 1, -3, 2, 8, 1, -3, 1, 9, 1, -3, 1, 9, 1, -3, 0, 10, -4, -2, 12, 1, -3, -1, 11, -4, -3, 13, 1, -3,
                -1, 11, -19, 23, 53, -60, 13, -11, 9, 59, -35, -31, 4, 11, -3, 9, 5, 6, 5, -9, 11, -19, 23, 53, -60, 13,
                -11, 9, 59, -25, -35, -4, 17, 0, 4, -11, 23, -9, -7, 18, 24, -21, -3, -4, 32, -9, -9, -7, 18,
            )
            // The key of 46 gives 46 OR 0x10 = 62 as the seed and 46 - 5 = 41 as the index key in
            // invokeSuspend.
            encodedStrings = 46
        }
    }
}
