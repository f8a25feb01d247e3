/*
 * Handles NFC tag discovery by rebuilding a list of integer instructions at runtime and stepping
 * through them against a frame object built from this callback and the tag. The frame's answer for
 * each instruction picks a branch: a jump, a conditional jump, a reflective call, or a call into
 * the reader, listener or Android view APIs. Reflection targets come from strings rebuilt from a
 * byte table as running differences (decodeText) or from a char table through a keyed mix
 * (decodeChars). Companion state is static and shared by every instance and callback, and
 * loadTable must run, as the companion init does, before any table lookup.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers

import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.SystemClock
import android.view.View
import android.view.ViewConfiguration
import decoder.loop.state.LoopCounter
import io.weldaria.softpos.kernelsdk.VasState
import io.weldaria.softpos.kernelsdk.nfcreaders.CardListener

/**
 * NfcAdapter.ReaderCallback whose only field is the AndroidReader; opcode -18 hands that reader to
 * the frame, so it reaches the instruction stream only through that branch.
 */
class AndroidReaderCallback internal constructor(private val reader: AndroidReader) :
    NfcAdapter.ReaderCallback {

    /**
     * Fields here live once per class load, so values written during one tag callback
     * (storedValue, storedFlag) are still present for later callbacks and instances.
     */
    companion object {
        private var predicateBase = 0
        private var predicateState = 1
        /**
         * Source bytes for decodeText; onTagDiscovered reads it with !!, so it depends on
         * loadTable having filled it first.
         */
        private var stringTable: ByteArray? = null
        private var tableKey = 0
        /**
         * Written by opcode -34 and pushed back to the frame by -27; it starts at 0 and keeps its
         * value between callbacks.
         */
        private var storedValue = 0
        /**
         * Written by opcode -28 and pushed back by -33, so it travels on the opposite pair from
         * storedValue; it starts at 1.
         */
        private var storedFlag = 0
        private var charTable = charArrayOf()
        /**
         * Mixed into every character in decodeChars together with the per-call key and the
         * character's position.
         */
        private var charKey = 0L

        /**
         * Runs once when the companion is first used, so stringTable and tableKey are set before
         * any decode reads them.
         */
        init {
            tableKey = 0
            loadTable()
            storedValue = 0
            storedFlag = 1
            charTable = charArrayOf()
            charKey = 6768460925126780619L
        }

        // Decodes a string from the character table, one keyed value per character.
        private fun decodeChars(start: Int, length: Int, key: Char, out: Array<Any?>) {
            val remainder = 2 % 2
            val counter = LoopCounter()
            // First pass stores one Long per output character, indexed from 0 while reading
            // charTable from start onward, so start + length must not pass the end of charTable.
            val values = LongArray(length)
            counter.index = 0
            val firstStep = predicateBase + 41
            predicateState = firstStep % 128
            val firstParity = firstStep % 2
            while (counter.index < length) {
                val step = predicateBase + 61
                predicateState = step % 128
                // Both branches make the same mixChar call, so the parity of step does not change
                // the stored value.
                if (step % 2 == 0) {
                    val index = counter.index
                    values[index] = VasState.mixChar(
                        AmpReaderEnableReader1.charCode(charTable[start + index]), index, charKey, key
                    )
                } else {
                    val index = counter.index
                    values[index] = VasState.mixChar(
                        AmpReaderEnableReader1.charCode(charTable[start + index]), index, charKey, key
                    )
                }
                WiseasyV1Reader1.increment(counter, counter)
            }
            // Second pass narrows each Long to Int and then to Char, which keeps the low 16 bits;
            // a stored 65 becomes 'A'.
            val chars = CharArray(length)
            counter.index = 0
            while (counter.index < length) {
                val step = predicateBase + 69
                predicateState = step % 128
                val parity = step % 2
                chars[counter.index] = values[counter.index].toInt().toChar()
                WiseasyV1Reader1.increment(counter, counter)
            }
            // The string is handed back through out[0] instead of a return value, and opcode -11
            // reads it from there.
            out[0] = String(chars)
        }

        // Decodes a string from the byte table as running differences.
        private fun decodeText(length: Int, base: Int, offset: Short, out: Array<Any?>) {
            // The output holds length + 1 bytes, so a length of 0 still yields a one-character
            // string.
            val size = length + 1
            // The read position in the table is 578 - offset; offset 574 starts reading at index
            // 4.
            var index = 578 - offset
            val table = stringTable
            // The first output byte is 118 - base; for base 73 it is 45.
            var value = 118 - base
            val bytes = ByteArray(size)
            var position: Int
            if (table == null) {
                value = value + -index + 1
                index++
                position = 0
            } else {
                position = 0
            }
            while (true) {
                val nextPosition = position + 1
                // toByte keeps only the low 8 bits, so a running value of 300 is stored as 44.
                bytes[position] = value.toByte()
                if (nextPosition == size) {
                    // ISO-8859-1 maps every byte to exactly one char from 0 to 255, so the string
                    // length equals size.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                // Each following byte is the previous value plus 1 minus the next table byte; with
                // value 45 and a table byte of 3 the next byte is 43.
                value = value + -table!![index] + 1
                index++
                position = nextPosition
            }
        }

        /**
         * Wraps decodeText so callers get a String back; offset is narrowed to Short before
         * decodeText subtracts it from 578.
         */
        private fun decoded(length: Int, base: Int, offset: Int): String {
            val out = arrayOfNulls<Any>(1)
            decodeText(length, base, offset.toShort(), out)
            return out[0] as String
        }

        /**
         * Fills stringTable with 585 bytes and sets tableKey to 50, which the later tableKey or
         * ... offsets depend on.
         */
        internal fun loadTable() {
            val bytes = ByteArray(585)
            System.arraycopy("".toByteArray(charset("ISO-8859-1")), 0, bytes, 0, 585)
            stringTable = bytes
            tableKey = 50
        }
    }

    /**
     * Runs the program once per discovered tag, in four steps: build the frame, decode the program
     * and argument strings, turn the program into ints through reflective calls, then interpret
     * until opcode -25 returns or an exception escapes.
     */
    override fun onTagDiscovered(tag: Tag) {
        val frame = PickingMockCardAlertKt(this, tag)
        // With tableKey 50, tableKey or 0x20c is 0x23e (574), so decoding starts at table index
        // 578 - 574 = 4 and produces 321 characters.
        val program = decoded(320, 73, tableKey or 0x20c)
        val table = stringTable!!
        // The argument's length is read from table byte 8, and its base is that length OR 0x4a
        // squeezed to a signed byte, which can be negative.
        val argumentLength = table[8].toInt()
        val argumentBase = (argumentLength or 0x4a).toByte().toInt()
        val argument = decoded(argumentLength, argumentBase, argumentBase or 0xb4)

        // Split the decoded program into its instruction values
        val parts = try {
            val ownerClass = Class.forName(decoded(-table[400], table[34].toInt(), table[34].toInt() or 0xf2))
            val methodName = decoded(table[195].toInt(), table[109].toInt(), table[109].toInt() or 0xec)
            val parameterType = Class.forName(decoded(-table[400], table[34].toInt(), table[34].toInt() or 0xf2))
            // invoke is given program as the receiver and argument as the single parameter, and
            // its result must be an array; each element becomes one instruction.
            ownerClass.getMethod(methodName, parameterType).invoke(program, argument) as Array<*>
        } catch (e: Throwable) {
            // Reflection wraps a failure inside the called method in an exception whose cause is
            // the real one, so this rethrows that cause; failures without a cause are rethrown
            // unchanged.
            throw e.cause ?: e
        }
        // Holds one int per array element, in the same order, so an element's position is the pc
        // value that reaches it.
        val instructions = IntArray(parts.size)
        for (position in parts.indices) {
            val element = parts[position]
            instructions[position] = try {
                val table = stringTable!!
                val convertClass = Class.forName(decoded(table[355].toInt(), table[34].toInt(), 235))
                val convertMethod = decoded(table[5].toInt(), table[8].toInt(), table[8].toInt() or 0xdb)
                val convertParameter =
                    Class.forName(decoded(-table[400], table[34].toInt(), table[34].toInt() or 0xf2))
                val converted = convertClass.getMethod(convertMethod, convertParameter).invoke(null, element)
                val valueClass = Class.forName(decoded(table[355].toInt(), table[34].toInt(), 235))
                val valueMethod = decoded(table[7].toInt(), table[37].toInt(), 213)
                valueClass.getMethod(valueMethod).invoke(converted) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Interpret the instructions; failures inside the guarded ranges jump to their handlers
        var pc = 0
        while (true) {
            // next defaults to pc + 1, so any branch that does not continue falls through to the
            // following instruction.
            var next = pc + 1
            try {
                // The value frame.execute returns for the current instruction chooses the branch;
                // values with no branch simply move on to pc + 1.
                when (frame.execute(instructions[pc])) {
                    -43 -> {
                        pc = 90
                        continue
                    }
                    -42 -> {
                        frame.execute(32)
                        // Conditional jump: after execute(32), a flag of 60 goes to 75 and any
                        // other flag to 47.
                        pc = if (frame.flag != 60) 47 else 75
                        continue
                    }
                    -41 -> {
                        pc = 85
                        continue
                    }
                    -40 -> {
                        frame.execute(32)
                        pc = if (frame.flag != 29) 40 else 49
                        continue
                    }
                    -39 -> {
                        pc = 80
                        continue
                    }
                    -38 -> {
                        frame.execute(32)
                        val operand = frame.flag
                        // The test reduces to operand == 1, so a flag of 1 jumps to 61 and 0 or
                        // any other value jumps to 38.
                        pc = if (operand != 0 && operand == 1) 61 else 38
                        continue
                    }
                    -37 -> {
                        pc = 91
                        continue
                    }
                    -36 -> {
                        pc = 93
                        continue
                    }
                    -35 -> {
                        frame.execute(29)
                        // A flag of 0 jumps to 73; any other flag falls through to pc + 1. Opcodes
                        // -29, -21 and -14 follow the same pattern with different execute codes
                        // and targets.
                        if (frame.flag == 0) {
                            pc = 73
                            continue
                        }
                    }
                    -34 -> {
                        // In every handler shown, the number written to operand before execute(3)
                        // matches how many execute(4) or execute(7) reads follow; here one
                        // execute(7) read supplies storedValue.
                        frame.operand = 1
                        frame.execute(3)
                        frame.execute(7)
                        storedValue = frame.flag
                    }
                    -33 -> {
                        frame.operand = storedFlag
                        frame.execute(8)
                    }
                    -32 -> {
                        frame.execute(24)
                        // The thrown value comes from the frame after execute(24) and is handled
                        // by the catch below like any other failure.
                        throw frame.result as Throwable
                    }
                    -31 -> {
                        pc = 81
                        continue
                    }
                    -30 -> {
                        pc = 83
                        continue
                    }
                    -29 -> {
                        frame.execute(14)
                        if (frame.flag == 0) {
                            pc = 59
                            continue
                        }
                    }
                    -28 -> {
                        frame.operand = 1
                        frame.execute(3)
                        frame.execute(7)
                        storedFlag = frame.flag
                    }
                    -27 -> {
                        frame.operand = storedValue
                        frame.execute(8)
                    }
                    -26 -> {
                        pc = 1
                        continue
                    }
                    -25 -> return
                    -24 -> {
                        frame.operand = 1
                        frame.execute(3)
                        frame.execute(4)
                        (frame.result as CardListener).onCardDetected()
                    }
                    -23 -> {
                        pc = 86
                        continue
                    }
                    -22 -> {
                        pc = 88
                        continue
                    }
                    -21 -> {
                        frame.execute(16)
                        if (frame.flag == 0) {
                            pc = 37
                            continue
                        }
                    }
                    -20 -> {
                        frame.operand = 1
                        frame.execute(3)
                        frame.execute(4)
                        // Results passed back to the frame go through input plus execute(1) for
                        // objects and through operand plus execute(8) for ints, as in the other
                        // handlers.
                        frame.input = AndroidReader.readField(frame.result as AndroidReader)
                        frame.execute(1)
                    }
                    -19 -> {
                        frame.operand = 2
                        frame.execute(3)
                        frame.execute(4)
                        val arguments = arrayOfNulls<Any>(2)
                        arguments[0] = frame.result as AndroidReader
                        frame.execute(4)
                        arguments[1] = frame.result as Tag
                        val freeMemory = Runtime.getRuntime().freeMemory().toInt()
                        val maxMemory = Runtime.getRuntime().maxMemory().toInt()
                        val threadId = android.os.Process.myTid()
                        // The reader and tag are passed as a two-element array, together with the
                        // elapsed time, free and max heap sizes narrowed to Int, and the current
                        // thread id.
                        AndroidReader.dispatchState(
                            283629243,
                            SystemClock.elapsedRealtime().toInt(), freeMemory,
                            arguments, -283629242, maxMemory, threadId
                        )
                    }
                    -18 -> {
                        frame.operand = 1
                        frame.execute(3)
                        frame.execute(4)
                        frame.input = (frame.result as AndroidReaderCallback).reader
                        frame.execute(1)
                    }
                    -17 -> {
                        pc = 65
                        continue
                    }
                    -16 -> {
                        pc = 27
                        continue
                    }
                    -15 -> {
                        pc = 26
                        continue
                    }
                    -14 -> {
                        frame.execute(14)
                        if (frame.flag == 0) {
                            pc = 25
                            continue
                        }
                    }
                    -13 -> {
                        frame.operand = 2
                        frame.execute(3)
                        frame.execute(4)
                        val target = frame.result
                        frame.execute(4)
                        val value = frame.result
                        val result = try {
                            val table = stringTable!!
                            val classLength = table[37].toInt()
                            val ownerClass = Class.forName(decoded(classLength, table[34].toInt(), classLength))
                            val methodName = decoded(
                                table[7].toInt(), (table[581] - 1).toByte().toInt(), table[8].toInt()
                            )
                            val parameterType =
                                Class.forName(decoded(-table[400], table[34].toInt(), table[34].toInt() or 0x91))
                            // The reflective call's Boolean result is turned into 1 or 0 so it can
                            // return to the frame as an int through operand.
                            if (ownerClass.getMethod(methodName, parameterType).invoke(target, value) as Boolean) 1 else 0
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        frame.operand = result
                        frame.execute(8)
                    }
                    -12 -> {
                        frame.operand = 1
                        frame.execute(3)
                        frame.execute(4)
                        val target = frame.result
                        val result = try {
                            val table = stringTable!!
                            val ownerClass =
                                Class.forName(decoded(-table[400], table[34].toInt(), table[34].toInt() or 0xf2))
                            val methodName = decoded(table[42].toInt(), table[37].toInt(), table[415].toInt())
                            ownerClass.getMethod(methodName).invoke(target)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        frame.input = result
                        frame.execute(1)
                    }
                    -11 -> {
                        frame.operand = 3
                        frame.execute(3)
                        frame.execute(7)
                        val start = frame.flag
                        frame.execute(7)
                        val length = frame.flag
                        frame.execute(7)
                        val key = frame.flag.toChar()
                        val out = arrayOfNulls<Any>(1)
                        // The three ints read just before become the start, the length and the key
                        // char for decodeChars.
                        decodeChars(start, length, key, out)
                        frame.input = out[0] as String
                        frame.execute(1)
                    }
                    -10 -> {
                        // Pushes the platform's double-tap timeout in milliseconds as an int
                        // value.
                        frame.operand = ViewConfiguration.getDoubleTapTimeout()
                        frame.execute(8)
                    }
                    -9 -> {
                        frame.operand = 2
                        frame.execute(3)
                        frame.execute(7)
                        val size = frame.flag
                        frame.execute(7)
                        // Packs the two popped ints into one measure spec: the first as the size
                        // and the second as the mode.
                        frame.operand = View.MeasureSpec.makeMeasureSpec(size, frame.flag)
                        frame.execute(8)
                    }
                    -8 -> {
                        frame.operand = ViewConfiguration.getScrollBarFadeDuration()
                        frame.execute(8)
                    }
                    -7 -> {
                        frame.operand = 1
                        frame.execute(3)
                        frame.execute(4)
                        val value = frame.result
                        val result = try {
                            val table = stringTable!!
                            val ownerClass =
                                Class.forName(decoded(table[367].toInt(), table[28].toInt(), table[446].toInt()))
                            val methodName = decoded(table[42].toInt(), table[20].toInt(), table[363].toInt())
                            val parameterLength = table[415].toInt()
                            val parameterType =
                                Class.forName(decoded(parameterLength, (parameterLength or 9).toByte().toInt(), 72))
                            // A static call with one argument; its result, null included, goes
                            // back to the frame as an object.
                            ownerClass.getMethod(methodName, parameterType).invoke(null, value)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        frame.input = result
                        frame.execute(1)
                    }
                    -6 -> {
                        frame.operand = 2
                        frame.execute(3)
                        frame.execute(4)
                        val value = frame.result
                        frame.execute(7)
                        val number = frame.flag
                        val result = try {
                            val table = stringTable!!
                            val ownerClass =
                                Class.forName(decoded(-table[400], table[34].toInt(), table[34].toInt() or 0x50))
                            val methodName = decoded(table[42].toInt(), (table[581] - 1).toByte().toInt(), 77)
                            val parameterLength = table[415].toInt()
                            val firstParameter =
                                Class.forName(decoded(parameterLength, (parameterLength or 9).toByte().toInt(), 72))
                            // The second parameter is looked up as a primitive int, so the number
                            // is boxed by invoke and unboxed by the target method.
                            ownerClass.getMethod(methodName, firstParameter, Int::class.javaPrimitiveType)
                                .invoke(null, value, number)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        frame.input = result
                        frame.execute(1)
                    }
                    -5 -> {
                        frame.operand = 2
                        frame.execute(3)
                        frame.execute(4)
                        val first = frame.result
                        frame.execute(4)
                        val second = frame.result
                        try {
                            val table = stringTable!!
                            val ownerClass = Class.forName(decoded(table[412].toInt(), table[28].toInt(), 206))
                            val methodName = decoded(
                                -table[352], (table[581] - 1).toByte().toInt(), tableKey or 0x44
                            )
                            val firstParameter =
                                Class.forName(decoded(-table[400], table[34].toInt(), table[34].toInt() or 0x91))
                            val secondParameter =
                                Class.forName(decoded(-table[400], table[34].toInt(), table[34].toInt() or 0xf2))
                            // A static two-argument call whose result is discarded; opcode -3 does
                            // the same with a differently decoded method name.
                            ownerClass.getMethod(methodName, firstParameter, secondParameter)
                                .invoke(null, first, second)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    -4 -> {
                        frame.operand = 1
                        frame.execute(3)
                        frame.execute(4)
                        val target = frame.result
                        val result = try {
                            val table = stringTable!!
                            val ownerClass = Class.forName(
                                decoded(table[39].toInt(), (table[326] - 1).toByte().toInt(), 142)
                            )
                            val methodName = decoded(table[20].toInt(), (-table[400]).toByte().toInt(), 128)
                            ownerClass.getMethod(methodName).invoke(target)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        frame.input = result
                        frame.execute(1)
                    }
                    -3 -> {
                        frame.operand = 2
                        frame.execute(3)
                        frame.execute(4)
                        val first = frame.result
                        frame.execute(4)
                        val second = frame.result
                        try {
                            val table = stringTable!!
                            val ownerClass = Class.forName(decoded(table[412].toInt(), table[28].toInt(), 206))
                            val nameLength = table[581].toInt()
                            val methodName = decoded(nameLength, (nameLength - 1).toByte().toInt(), 177)
                            val firstParameter =
                                Class.forName(decoded(-table[400], table[34].toInt(), table[34].toInt() or 0x91))
                            val secondParameter =
                                Class.forName(decoded(-table[400], table[34].toInt(), table[34].toInt() or 0xf2))
                            ownerClass.getMethod(methodName, firstParameter, secondParameter)
                                .invoke(null, first, second)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    -2 -> {
                        frame.input = ""
                        frame.execute(1)
                    }
                    -1 -> {
                        pc = 42
                        continue
                    }
                    else -> {}
                }
            } catch (e: Throwable) {
                // Recovery depends on where the failure happened: if next is 62 to 65 (a failure
                // at pc 61 to 64), execution resumes at 60, and if next is 76 to 80 it resumes at
                // 74.
                next = if (next in 62..65) {
                    60
                } else {
                    if (next < 76 || next > 80) {
                        // A failure outside both ranges leaves onTagDiscovered with the original
                        // exception.
                        throw e
                    }
                    74
                }
                // The caught exception is handed to the frame before resuming, so the code at the
                // handler target can reach it; a failure at pc 63 resumes at 60.
                frame.input = e
                frame.execute(39)
            }
            // Branches that continue skip this assignment because they set pc themselves; all
            // other paths, recovered failures included, advance to next.
            pc = next
        }
    }
}
