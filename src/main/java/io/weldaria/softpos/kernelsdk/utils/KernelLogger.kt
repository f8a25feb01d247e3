/*
 * Runs logging, crash reporting and configuration as small interpreted programs. Each method
 * decodes a program string from the shared encoded table with decodeBytes, turns it into an opcode
 * array with loadOpcodes, and steps a program counter through that array. Every opcode goes to an
 * InternalReaderrestartTrx1 built from the method's arguments, and the Int it returns picks a
 * branch of the method's when, which jumps, tests a condition, moves values between that instance
 * and this object's fields, or calls out by reflection. init must fill encodedTable, tableVersion
 * and the key chars before any program is decoded. Until applyBuildConfig's program stores them,
 * logMessage and reportCrash see enabledFlag and debugEnabled as false and defaultLimit as 6.
 */
package io.weldaria.softpos.kernelsdk.utils

import android.util.Log
import android.view.View
import android.view.ViewConfiguration
import cipher.runtime.state.InternalReadercancelReading1
import io.weldaria.softpos.kernelsdk.KernelCrashReporting
import io.weldaria.softpos.kernelsdk.VasReader
import java.lang.reflect.InvocationTargetException

/**
 * A Kotlin object, so each field below exists once per process and is shared by every caller and
 * every thread that logs; no method here synchronizes on it.
 */
object KernelLogger {

    /**
     * decodeString steps both rotor indexes on every char pair, each taking the other index plus a
     * constant modulo 128, so both stay within 0..127.
     */
    private var rotorIndexA: Int = 0
    private var rotorIndexB: Int = 1

    /**
     * initEncodedTable sets this once to a 1911-byte array. decodeBytes reads it at a running
     * index, and the program methods read single bytes from it at fixed positions, up to 1058, to
     * build decodeBytes arguments.
     */
    private var encodedTable: ByteArray? = null

    /**
     * Only applyBuildConfig's -8 branch writes this, treating any nonzero condition result as
     * true; logMessage and reportCrash push it as 1 or 0 in their -2 branch.
     */
    private var enabledFlag: Boolean = false

    /**
     * initKeyChars fixes all four key chars. In each decodeString round, A and B go into the XOR
     * term, while D and C are passed as the key argument to decodeTableString.
     */
    private var keyCharA: Char = '\u0000'
    private var keyCharB: Char = '\u0000'
    private var keyCharC: Char = '\u0000'
    private var keyCharD: Char = '\u0000'

    /**
     * Only applyBuildConfig's -11 branch writes this, from a nonzero condition result;
     * logMessage's -16 branch and reportCrash's -13 branch push it as 1 or 0.
     */
    private var debugEnabled: Boolean = false

    /**
     * initEncodedTable sets this to 55, and several call sites mask it into decodeBytes arguments,
     * for example 55 or 0x4c0 = 1271, 55 or 0x408 = 1087 and 55 and 0x5d = 21.
     */
    private var tableVersion: Int = 0
    /**
     * Only init writes the counter slots.
     */
    private var counterSlotA: Int = 0
    private var counterSlotB: Int = 0
    /**
     * Several programs share savedRegister and savedIndex. applyBuildConfig, handleThrowable,
     * executeScript, runDeviceProgram, runLogProgram, logMessage and reportCrash store a condition
     * result into savedRegister and push savedIndex. runConfigProgram, runLogProgram and
     * logMessage store into savedIndex and push savedRegister. A value one run stores is therefore
     * what a later run of another program loads.
     */
    private var savedRegister: Int = 0
    /**
     * savedIndex starts at 1 and savedRegister at 0, both reset by init before any program can
     * run.
     */
    private var savedIndex: Int = 0

    /**
     * init sets this to 6 and applyBuildConfig's -9 branch replaces it; logMessage's -6 branch
     * pushes it.
     */
    private var defaultLimit: Int = 0

    /**
     * The order matters here: initEncodedTable must finish before anything reads encodedTable or
     * tableVersion, and the assignments after it put the counters and saved slots at their
     * starting values before the first program runs.
     */
    init {
        // tableVersion holds 0 only until initEncodedTable sets it to 55 on the next line.
        tableVersion = 0
        initEncodedTable()
        counterSlotA = 0
        counterSlotB = 1
        savedRegister = 0
        savedIndex = 1
        initKeyChars()
        // A static platform call whose result is not kept.
        View.combineMeasuredStates(0, 0)
        defaultLimit = 6
        // counterSlotB is 1 at this point, so mixed is 120, counterSlotA becomes 120 % 128 = 120,
        // and parity is 0.
        val mixed = counterSlotB + 119
        counterSlotA = mixed % 128
        val parity = mixed % 2
    }

    /**
     * Copies exactly 1911 bytes into a fresh array, so every fixed table index the program methods
     * use is in range once this returns.
     */
    private fun initEncodedTable() {
        val bytes = ByteArray(1911)
        System.arraycopy(("" as java.lang.String).getBytes(""), 0, bytes, 0, 1911)
        // The array is stored, and tableVersion set, only after the copy has completed.
        encodedTable = bytes
        tableVersion = 55
    }

    /**
     * Sets the four chars that decodeString mixes into every round; init calls this before any
     * method of the object can run.
     */
    private fun initKeyChars() {
        keyCharB = '\u75b2'
        keyCharC = '\ub4b4'
        keyCharA = '\ud130'
        keyCharD = '\u35a0'
    }

    // Deciphers the input two chars at a time over 16 rounds keyed by the key chars.
    private fun decodeString(input: String?, length: Int, output: Array<Any?>) {
        // A null input passes the safe call but then fails at chars!! with a NullPointerException,
        // so callers must pass a non-null string.
        val chars = input?.toCharArray()
        val cursor = InternalReadercancelReading1()
        // result has the same length as the input, and every pair written back lands at the same
        // two positions it was read from.
        val result = CharArray(chars!!.size)
        cursor.index = 0
        val pair = CharArray(2)
        // Each pass reads two chars, so the input must have an even length; with an odd length,
        // chars[cursor.index + 1] runs past the end on the last pass.
        while (cursor.index < chars.size) {
            // Worked example: if rotorIndexB is 1 on entry, rotorIndexA becomes 82 and the next
            // step sets rotorIndexB to 119.
            val mixA = rotorIndexB + 81
            rotorIndexA = mixA % 128
            val parityA = mixA % 2
            pair[0] = chars[cursor.index]
            pair[1] = chars[cursor.index + 1]
            val mixB = rotorIndexA + 37
            rotorIndexB = mixB % 128
            if (mixB % 2 == 0) {
                val quotient = 5 / 4
            }
            // j starts at 58224 and drops by 40503 after each of the 16 rounds, so the second
            // round uses 17721 and the sixteenth uses -549321; it stays within Int range.
            var j = 58224
            var k = 0
            while (k < 16) {
                val mixC = rotorIndexA + 9
                rotorIndexB = mixC % 128
                val parityC = mixC % 2
                val right = pair[1]
                val left = pair[0]
                // Updates the right char from the left one. The mix value is (left + j) xor ((left
                // shl 4) + the low 16 bits of keyCharA xor the constant), the shift argument is
                // left ushr 5, and keyCharD is the key.
                val mixed = decodeTableString(
                    right,
                    (left.code + j) xor ((left.code shl 4) +
                        (keyCharA.code.toLong() xor 0x6c5e0b1f75d870cdL).toInt().toChar().code),
                    left.code ushr 5,
                    keyCharD
                )
                pair[1] = mixed
                // Updates the left char the same way, now from the new right char with keyCharB
                // and keyCharC. This must follow the pair[1] write, because it reads the value
                // that step just produced.
                pair[0] = decodeTableString(
                    pair[0],
                    (mixed.code + j) xor ((mixed.code shl 4) +
                        (keyCharB.code.toLong() xor 0x6c5e0b1f75d870cdL).toInt().toChar().code),
                    mixed.code ushr 5,
                    keyCharC
                )
                j -= 40503
                k++
            }
            // The two processed chars go back into result at the positions they came from.
            result[cursor.index] = pair[0]
            result[cursor.index + 1] = pair[1]
            VasReader.B(cursor, cursor)
        }
        // Only the first length chars are kept; a length larger than the input size makes the
        // String constructor throw an index exception.
        output[0] = String(result, 0, length)
    }

    /**
     * Builds a string of 374 - offset bytes. The first byte is 118 - availCount, and each later
     * byte is the previous running value plus the next encodedTable entry plus 1, with reads
     * starting at index subtractAmount + 5. Worked example: offset 370 gives 4 bytes, reading
     * table entries subtractAmount + 5 through subtractAmount + 7. Each byte keeps only the low 8
     * bits of the running Int, so sums wrap without error.
     */
    private fun decodeBytes(
        availCount: Short,
        offset: Int,
        subtractAmount: Short,
        output: Array<Any?>
    ) {
        // 118 - availCount => first letter code
        val firstCode = 118 - availCount

        // Offsets up to 373 give at least one byte. Offset 374 gives an empty array that the first
        // write overruns, and larger offsets give a negative size; both throw.
        val bytes = ByteArray(374 - offset)

        // incrementEnd is the last valid index of bytes, so the loop writes exactly bytes.size
        // values.
        val incrementEnd = 373 - offset

        // idx starts at -1 because it is incremented before each write, which makes the first
        // write land at index 0.
        var idx = -1
        var adjust = firstCode
        // keyIndex is also incremented before use, so the first table read happens at
        // subtractAmount + 5, not subtractAmount + 4.
        var keyIndex = subtractAmount + 4
        val tableRef = encodedTable // local capture for null check and array access

        // With a null table, only a one-byte result (offset 373) completes, its byte being
        // incrementEnd + firstCode + 1; any longer result reaches tableRef!! and throws.
        if (tableRef == null) {
            adjust = incrementEnd + adjust + 1
        }

        while (true) {
            idx++
            bytes[idx] = adjust.toByte()

            // keyIndex advances before the end test, so the final pass moves it once more without
            // a read; the last entry read is subtractAmount + 4 + (bytes.size - 1).
            keyIndex += 1

            // stop when loop reached incrementEnd
            if (idx == incrementEnd) {
                // Stopping right after writing the last index keeps the loop from reading a table
                // entry that no byte would use.
                break
            }

            // add the next byte from encodedTable
            adjust += tableRef!![keyIndex]
            // The extra 1 per step means a run of zero table entries still gives consecutive
            // codes, for example 40, 41, 42.
            adjust += 1
        }

        // Each char is the byte with a zero high byte
        @Suppress("DEPRECATION")
        output[0] = java.lang.String(bytes, 0)
    }

    // Turns a decoded program into the opcodes its interpreter loop runs.
    private fun loadOpcodes(program: String): IntArray {
        // programArgument is decoded once and passed as the only argument of the reflective call
        // on program below.
        val argumentOut = arrayOfNulls<Any>(1)
        decodeBytes(74, 373, 221, argumentOut)
        val programArgument = argumentOut[0] as String
        // Resolves an owner class, a method name and a parameter type through decodeBytes, then
        // calls that method on the program string itself. The result must be an array with one
        // element per opcode; anything else fails the cast with a ClassCastException.
        val parts = try {
            val table = encodedTable!!
            val ownerOut = arrayOfNulls<Any>(1)
            decodeBytes(table[33].toShort(), 358, 221, ownerOut)
            val ownerClass = Class.forName(ownerOut[0] as String)
            val nameOut = arrayOfNulls<Any>(1)
            decodeBytes(table[4].toShort(), 369, 236, nameOut)
            val methodName = nameOut[0] as String
            val typeOut = arrayOfNulls<Any>(1)
            // The arguments are identical to those used for ownerClass above, so the parameter
            // type resolves to the same class.
            decodeBytes(table[33].toShort(), 358, 221, typeOut)
            val parameterType = Class.forName(typeOut[0] as String)
            ownerClass.getMethod(methodName, parameterType).invoke(program, programArgument) as Array<*>
        } catch (t: Throwable) {
            // Any failure is rethrown as its cause when it has one, so for an
            // InvocationTargetException the caller sees the invoked method's own exception.
            throw t.cause ?: t
        }
        // One opcode per array element, in the same order.
        val opcodes = IntArray(parts.size)
        var index = 0
        while (index < parts.size) {
            val part = parts[index]
            // Each element passes through two reflective calls: a static method that takes the
            // element, then a no-argument method on that method's return value, whose result is
            // cast to Int. All these lookups are repeated for every element.
            val value = try {
                val table = encodedTable!!
                val firstClassOut = arrayOfNulls<Any>(1)
                // firstClass and secondClass below come from identical decodeBytes arguments
                // (table[33], 357, 240), so they name the same class.
                decodeBytes(table[33].toShort(), 357, 240, firstClassOut)
                val firstClass = Class.forName(firstClassOut[0] as String)
                val firstNameByte = table[8]
                // For a non-negative table byte, firstNameOffset lies between 0x16f and 0x17f (367
                // to 383), and firstNameOffset and 0x780 is always 0x100 = 256.
                val firstNameOffset = (firstNameByte.toInt() or 0x16f).toShort()
                val firstNameOut = arrayOfNulls<Any>(1)
                decodeBytes(
                    firstNameByte.toShort(),
                    firstNameOffset.toInt(),
                    (firstNameOffset.toInt() and 0x780).toShort(),
                    firstNameOut
                )
                val firstName = firstNameOut[0] as String
                val typeOut = arrayOfNulls<Any>(1)
                // These are the same arguments as the parameter type and owner class in the block
                // above, so the same class is resolved again.
                decodeBytes(table[33].toShort(), 358, 221, typeOut)
                val parameterType = Class.forName(typeOut[0] as String)
                val converted = firstClass.getMethod(firstName, parameterType).invoke(null, part)
                val secondClassOut = arrayOfNulls<Any>(1)
                decodeBytes(table[33].toShort(), 357, 240, secondClassOut)
                val secondClass = Class.forName(secondClassOut[0] as String)
                // 366 and 0x797 = 0x106 = 262 becomes the subtract argument, and offset 366 yields
                // an 8-byte name.
                val secondNameOffset: Short = 366
                val secondNameOut = arrayOfNulls<Any>(1)
                decodeBytes(
                    table[718].toShort(),
                    secondNameOffset.toInt(),
                    (secondNameOffset.toInt() and 0x797).toShort(),
                    secondNameOut
                )
                secondClass.getMethod(secondNameOut[0] as String).invoke(converted) as Int
            } catch (t: Throwable) {
                // As above, the cause is rethrown in place of the wrapper, so a conversion failure
                // surfaces as the converting method's own exception.
                throw t.cause ?: t
            }
            opcodes[index] = value
            index++
        }
        return opcodes
    }

    /**
     * Runs the configuration program over an instance built from this object and config. Its
     * branches push config.isDebugEnabled as 1 or 0 and copy condition results into enabledFlag,
     * debugEnabled, defaultLimit and savedRegister. It ends normally only through the -12 branch.
     */
    fun applyBuildConfig(config: KernelBuildConfig) {
        val trx = InternalReaderrestartTrx1(this, config)
        val table = encodedTable
        // The program's subtract argument is read from table[46], so the program text depends on
        // that table byte.
        val programSubtract = table!![46].toShort()
        val programOut = arrayOfNulls<Any>(1)
        // Offset 151 gives a 223-byte program string.
        decodeBytes(73, 151, programSubtract, programOut)
        val opcodes = loadOpcodes(programOut[0] as String)
        var pc = 0
        while (true) {
            // next defaults to the following opcode; branches that assign pc and continue bypass
            // the pc = next step at the bottom of the loop.
            var next = pc + 1
            try {
                // execute returns a dispatch code. Codes not listed go to else and simply advance
                // to next, and any exception thrown inside the when goes to the catch below.
                when (trx.execute(opcodes[pc])) {
                    -28 -> {
                        pc = 65
                        continue
                    }
                    -27 -> {
                        // Runs execute(21) and branches two ways: a nonzero condition result jumps
                        // to 21, zero jumps to 34.
                        trx.execute(21)
                        if (trx.conditionResult != 0) {
                            pc = 21
                            continue
                        }
                        pc = 34
                        continue
                    }
                    -26 -> {
                        pc = 60
                        continue
                    }
                    -25 -> {
                        trx.execute(21)
                        val value = trx.conditionResult
                        // value != 0 && value == 1 is the same as value == 1: a 1 jumps to 50, and
                        // any other value, including 0 or 2, jumps to 1.
                        if (value != 0 && value == 1) {
                            pc = 50
                            continue
                        }
                        pc = 1
                        continue
                    }
                    -24 -> {
                        // A zero condition result from execute(6) jumps to 59; nonzero falls
                        // through to next.
                        trx.execute(6)
                        if (trx.conditionResult == 0) {
                            pc = 59
                            continue
                        }
                    }
                    -23 -> {
                        pc = 61
                        continue
                    }
                    -22 -> {
                        pc = 63
                        continue
                    }
                    -21 -> {
                        trx.execute(6)
                        if (trx.conditionResult == 0) {
                            pc = 48
                            continue
                        }
                    }
                    -20 -> {
                        // Throughout these programs, setting operand to N and running execute(3)
                        // is followed by exactly N reads, each through execute(4) into result or
                        // execute(7) into conditionResult. Here one value is read and its hashCode
                        // is pushed; a null result throws at the !! before any push.
                        trx.operand = 1
                        trx.execute(3)
                        trx.execute(4)
                        trx.operand = trx.result!!.hashCode()
                        trx.execute(5)
                    }
                    -19 -> {
                        // The value from execute(16) is thrown. It must be a Throwable or the cast
                        // fails, and either way the catch below handles it like any other failure.
                        trx.execute(16)
                        throw trx.result as Throwable
                    }
                    -18 -> {
                        pc = 66
                        continue
                    }
                    -17 -> {
                        pc = 68
                        continue
                    }
                    -16 -> {
                        trx.execute(6)
                        if (trx.conditionResult == 0) {
                            pc = 32
                            continue
                        }
                    }
                    -15 -> {
                        // Reads one value through execute(7) and keeps the condition result in
                        // savedRegister for later programs.
                        trx.operand = 1
                        trx.execute(3)
                        trx.execute(7)
                        savedRegister = trx.conditionResult
                    }
                    -14 -> {
                        // Pushes savedIndex through execute(5).
                        trx.operand = savedIndex
                        trx.execute(5)
                    }
                    -13 -> {
                        pc = 39
                        continue
                    }
                    -12 -> return
                    -11 -> {
                        trx.operand = 1
                        trx.execute(3)
                        trx.execute(7)
                        // Any nonzero value turns debugEnabled on; it stays as set until the next
                        // configuration run.
                        debugEnabled = trx.conditionResult != 0
                    }
                    -10 -> {
                        pc = 23
                        continue
                    }
                    -9 -> {
                        trx.operand = 1
                        trx.execute(3)
                        trx.execute(7)
                        // defaultLimit takes the raw condition result, with no range check.
                        defaultLimit = trx.conditionResult
                    }
                    -8 -> {
                        trx.operand = 1
                        trx.execute(3)
                        trx.execute(7)
                        // Any nonzero value turns enabledFlag on.
                        enabledFlag = trx.conditionResult != 0
                    }
                    -7 -> {
                        pc = 14
                        continue
                    }
                    -6 -> {
                        pc = 9
                        continue
                    }
                    -5 -> {
                        trx.execute(6)
                        if (trx.conditionResult == 0) {
                            pc = 8
                            continue
                        }
                    }
                    -4 -> {
                        trx.operand = 1
                        trx.execute(3)
                        trx.execute(4)
                        // The value read here must be the KernelBuildConfig, or the cast throws;
                        // its flag is pushed as 1 or 0.
                        trx.operand = if ((trx.result as KernelBuildConfig).isDebugEnabled) 1 else 0
                        trx.execute(5)
                    }
                    -3 -> {
                        // Reads two values and passes them to a static two-argument method
                        // resolved by decodeBytes; its return value is not kept.
                        trx.operand = 2
                        trx.execute(3)
                        trx.execute(4)
                        val first = trx.result
                        trx.execute(4)
                        val second = trx.result
                        try {
                            val codes = encodedTable!!
                            val classOut = arrayOfNulls<Any>(1)
                            // The parameter types below come from table[33] and offset 358 with
                            // subtract 318 and 221, so they may resolve to different classes.
                            decodeBytes(codes[28].toShort(), 344, 269, classOut)
                            val ownerClass = Class.forName(classOut[0] as String)
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeBytes(codes[1058].toShort(), 353, 298, nameOut)
                            val methodName = nameOut[0] as String
                            val firstTypeOut = arrayOfNulls<Any>(1)
                            decodeBytes(codes[33].toShort(), 358, 318, firstTypeOut)
                            val firstType = Class.forName(firstTypeOut[0] as String)
                            val secondTypeOut = arrayOfNulls<Any>(1)
                            decodeBytes(codes[33].toShort(), 358, 221, secondTypeOut)
                            val secondType = Class.forName(secondTypeOut[0] as String)
                            ownerClass.getMethod(methodName, firstType, secondType).invoke(null, first, second)
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                    }
                    -2 -> {
                        // Pushes an empty string through execute(1).
                        trx.input = ""
                        trx.execute(1)
                    }
                    -1 -> {
                        pc = 17
                        continue
                    }
                    else -> {}
                }
            } catch (error: Throwable) {
                // The handler is chosen by next, the index after the opcode that failed. Worked
                // example: a failure at pc 36 gives next 37, which is in 35..39, so next becomes
                // 33; a failure at pc 56 gives next 57, which is in 55..60, so next becomes 49;
                // any other position rethrows the error.
                if (next >= 35 && next <= 39) {
                    next = 33
                } else {
                    if (next < 55 || next > 60) {
                        throw error
                    }
                    next = 49
                }
                // The error is handed over through execute(23), and then, unlike the other
                // methods, control falls through to pc = next instead of continuing directly.
                trx.input = error
                trx.execute(23)
            }
            pc = next
        }
    }

    @JvmStatic
    fun handleThrowable(t: Throwable) {
        // Runs the crash program over an instance built from t. Its -5 branch reads a KernelLogger
        // and a Throwable and calls reportCrash, which is how a logged throwable reaches
        // reportCrash.
        val trx = InternalReaderrestartTrx1(t)
        val code: Byte = 73
        val programOut = arrayOfNulls<Any>(1)
        // 73 or 0xb0 = 249, so the program string has 125 bytes, with table reads from index 1787
        // through 1910, the last entry of the table.
        decodeBytes(code.toShort(), (code.toInt() or 0xb0).toShort().toInt(), 1782, programOut)
        val opcodes = loadOpcodes(programOut[0] as String)
        var pc = 0
        while (true) {
            var next = pc + 1
            try {
                when (trx.execute(opcodes[pc])) {
                    -16 -> {
                        pc = 35
                        continue
                    }
                    -15 -> {
                        trx.execute(21)
                        val value = trx.conditionResult
                        // next is set to 26 before the test, so only a value of 79 jumps to 1, and
                        // any other value resumes at 26 rather than at pc + 1.
                        next = 26
                        if (value != 73 && value == 79) {
                            pc = 1
                            continue
                        }
                    }
                    -14 -> {
                        // Throws the value from execute(16); it goes through the catch below like
                        // any other failure.
                        trx.execute(16)
                        throw trx.result as Throwable
                    }
                    -13 -> {
                        pc = 36
                        continue
                    }
                    -12 -> {
                        pc = 38
                        continue
                    }
                    -11 -> {
                        // A zero condition result from execute(6) jumps to 24; nonzero falls
                        // through.
                        trx.execute(6)
                        if (trx.conditionResult == 0) {
                            pc = 24
                            continue
                        }
                    }
                    -10 -> {
                        trx.operand = 1
                        trx.execute(3)
                        trx.execute(7)
                        // The stored value is visible to any later program that pushes
                        // savedRegister.
                        savedRegister = trx.conditionResult
                    }
                    -9 -> {
                        trx.operand = savedIndex
                        trx.execute(5)
                    }
                    -8 -> return
                    -7 -> {
                        pc = 13
                        continue
                    }
                    -6 -> {
                        pc = 11
                        continue
                    }
                    -5 -> {
                        trx.operand = 2
                        trx.execute(3)
                        trx.execute(4)
                        // Two reads: a KernelLogger and then a nullable Throwable, passed on to
                        // reportCrash.
                        val logger = trx.result as KernelLogger
                        trx.execute(4)
                        logger.reportCrash(trx.result as Throwable?)
                    }
                    -4 -> {
                        // Pushes the KernelLogger object itself through execute(1).
                        trx.input = KernelLogger
                        trx.execute(1)
                    }
                    -3 -> {
                        // Calls the same static two-argument method as applyBuildConfig's -3
                        // branch, resolved from identical decodeBytes arguments.
                        trx.operand = 2
                        trx.execute(3)
                        trx.execute(4)
                        val first = trx.result
                        trx.execute(4)
                        val second = trx.result
                        try {
                            val table = encodedTable!!
                            val classOut = arrayOfNulls<Any>(1)
                            decodeBytes(table[28].toShort(), 344, 269, classOut)
                            val ownerClass = Class.forName(classOut[0] as String)
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeBytes(table[1058].toShort(), 353, 298, nameOut)
                            val methodName = nameOut[0] as String
                            val firstTypeOut = arrayOfNulls<Any>(1)
                            decodeBytes(table[33].toShort(), 358, 318, firstTypeOut)
                            val firstType = Class.forName(firstTypeOut[0] as String)
                            val secondTypeOut = arrayOfNulls<Any>(1)
                            decodeBytes(table[33].toShort(), 358, 221, secondTypeOut)
                            val secondType = Class.forName(secondTypeOut[0] as String)
                            ownerClass.getMethod(methodName, firstType, secondType).invoke(null, first, second)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    -2 -> {
                        trx.input = ""
                        trx.execute(1)
                    }
                    -1 -> {
                        pc = 8
                        continue
                    }
                    else -> {}
                }
            } catch (error: Throwable) {
                // Only failures whose next lies in 32..35, meaning pc 31 to 34, are handled; they
                // resume at 25 after the error passes through execute(23). All others propagate to
                // the caller.
                if (next < 32 || next > 35) {
                    throw error
                }
                trx.input = error
                trx.execute(23)
                pc = 25
                continue
            }
            pc = next
        }
    }

    @JvmStatic
    fun executeScript(script: String): Unit? {
        // Runs a program over an instance built from script. It can return the -8 branch's result
        // as Unit?, read a public static field by reflection in -7, and log through logMessage in
        // -6.
        val trx = InternalReaderrestartTrx1(script)
        val programOut = arrayOfNulls<Any>(1)
        // Offset 193 gives a 181-byte program string, with table reads from index 1607 through
        // 1786.
        decodeBytes(73, 193, 1602, programOut)
        val opcodes = loadOpcodes(programOut[0] as String)
        var pc = 0
        while (true) {
            val next = pc + 1
            try {
                when (trx.execute(opcodes[pc])) {
                    -23 -> {
                        pc = 51
                        continue
                    }
                    -22 -> {
                        // A nonzero condition result jumps to 16, zero jumps to 29.
                        trx.execute(21)
                        if (trx.conditionResult != 0) {
                            pc = 16
                            continue
                        }
                        pc = 29
                        continue
                    }
                    -21 -> {
                        pc = 46
                        continue
                    }
                    -20 -> {
                        // A nonzero condition result jumps to 10, zero jumps to 5.
                        trx.execute(21)
                        if (trx.conditionResult != 0) {
                            pc = 10
                            continue
                        }
                        pc = 5
                        continue
                    }
                    -19 -> {
                        pc = 1
                        continue
                    }
                    -18 -> {
                        pc = 45
                        continue
                    }
                    -17 -> {
                        // A zero condition result from execute(6) jumps to 44; nonzero falls
                        // through.
                        trx.execute(6)
                        if (trx.conditionResult == 0) {
                            pc = 44
                            continue
                        }
                    }
                    -16 -> {
                        // Throws the value from execute(16), which the catch below handles by
                        // position.
                        trx.execute(16)
                        throw trx.result as Throwable
                    }
                    -15 -> {
                        pc = 52
                        continue
                    }
                    -14 -> {
                        pc = 54
                        continue
                    }
                    -13 -> {
                        // A zero condition result from execute(6) jumps to 27; nonzero falls
                        // through.
                        trx.execute(6)
                        if (trx.conditionResult == 0) {
                            pc = 27
                            continue
                        }
                    }
                    -12 -> {
                        trx.operand = 1
                        trx.execute(3)
                        trx.execute(7)
                        savedRegister = trx.conditionResult
                    }
                    -11 -> {
                        trx.operand = savedIndex
                        trx.execute(5)
                    }
                    -10 -> {
                        pc = 33
                        continue
                    }
                    -9 -> {
                        pc = 18
                        continue
                    }
                    -8 -> {
                        trx.execute(16)
                        // Returns the value from execute(16); a non-null value that is not Unit
                        // fails the cast with a ClassCastException.
                        return trx.result as Unit?
                    }
                    -7 -> {
                        // The class name's length depends on table[28]: its offset is that byte or
                        // 0x160.
                        val classByte = encodedTable!![28]
                        val classOut = arrayOfNulls<Any>(1)
                        decodeBytes(classByte.toShort(), (classByte.toInt() or 0x160).toShort().toInt(), 1261, classOut)
                        val ownerClass = Class.forName(classOut[0] as String)
                        // tableVersion or 0x4c0 is 1271 once initEncodedTable has run.
                        val fieldSubtract = (tableVersion or 0x4c0).toShort()
                        val fieldOut = arrayOfNulls<Any>(1)
                        decodeBytes(45, 366, fieldSubtract, fieldOut)
                        val field = ownerClass.getField(fieldOut[0] as String)
                        // get(null) reads a static field; the value is pushed through execute(1).
                        trx.input = field.get(null)
                        trx.execute(1)
                    }
                    -6 -> {
                        // Three reads: the KernelLogger, the level as a condition result, then the
                        // message.
                        trx.operand = 3
                        trx.execute(3)
                        trx.execute(4)
                        val logger = trx.result as KernelLogger
                        trx.execute(7)
                        val level = trx.conditionResult
                        trx.execute(4)
                        logger.logMessage(level, trx.result as String?)
                    }
                    -5 -> {
                        trx.input = KernelLogger
                        trx.execute(1)
                    }
                    -4 -> {
                        pc = 47
                        continue
                    }
                    -3 -> {
                        pc = 49
                        continue
                    }
                    -2 -> {
                        // A zero condition result from execute(62) jumps to 4; nonzero falls
                        // through.
                        trx.execute(62)
                        if (trx.conditionResult == 0) {
                            pc = 4
                            continue
                        }
                    }
                    -1 -> {
                        pc = 12
                        continue
                    }
                    else -> {}
                }
            } catch (error: Throwable) {
                // Only failures whose next lies in 30..33 are handled; they resume at 28 after the
                // error passes through execute(23). Others propagate.
                if (next < 30 || next > 33) {
                    throw error
                }
                trx.input = error
                trx.execute(23)
                pc = 28
                continue
            }
            pc = next
        }
    }

    @JvmStatic
    fun runConfigProgram(script: String): Unit? {
        val trx = InternalReaderrestartTrx1(script)
        val programOut = arrayOfNulls<Any>(1)
        // Offset 200 gives a 174-byte program string, with table reads from index 1434 through
        // 1606.
        decodeBytes(73, 200, 1429, programOut)
        val opcodes = loadOpcodes(programOut[0] as String)
        var pc = 0
        while (true) {
            var next = pc + 1
            val dispatch = trx.execute(opcodes[pc])
            // pc is set to 28 right after each dispatch, so a branch that continues without
            // assigning pc resumes at 28, while the rest end at pc = next.
            pc = 28
            var fallback = 5
            when (dispatch) {
                -22 -> next = 48
                -21 -> {
                    trx.execute(21)
                    val value = trx.conditionResult
                    // A value of 1 jumps to 37; any other value keeps fallback 5.
                    if (value != 0 && value == 1) {
                        fallback = 37
                    }
                    pc = fallback
                    continue
                }
                -20 -> next = 43
                -19 -> {
                    trx.execute(21)
                    val value = trx.conditionResult
                    // The test reduces to value == 65: only 65 jumps to 11, and every other value
                    // resumes at the preset 28.
                    if (value != 3 && value == 65) {
                        pc = 11
                    }
                    continue
                }
                -18 -> next = 49
                -17 -> next = 51
                -16 -> {
                    // A zero condition result from execute(35) sets next to 36; nonzero keeps pc +
                    // 1.
                    trx.execute(35)
                    if (trx.conditionResult == 0) {
                        next = 36
                    }
                }
                -15 -> {
                    pc = 16
                    continue
                }
                -14 -> next = 27
                -13 -> {
                    trx.execute(35)
                    if (trx.conditionResult == 0) {
                        next = 26
                    }
                }
                -12 -> {
                    trx.operand = 1
                    trx.execute(3)
                    trx.execute(7)
                    // Stores the condition result in savedIndex, which other programs later push.
                    savedIndex = trx.conditionResult
                }
                -11 -> {
                    trx.operand = savedRegister
                    trx.execute(5)
                }
                -10 -> {
                    pc = 1
                    continue
                }
                -9 -> next = 18
                -8 -> {
                    trx.execute(16)
                    // Returns the value from execute(16) cast to Unit?.
                    return trx.result as Unit?
                }
                -7 -> {
                    val classByte = encodedTable!![28]
                    val classOut = arrayOfNulls<Any>(1)
                    // These are the same arguments as executeScript's -7 branch, so the same
                    // static field is read.
                    decodeBytes(classByte.toShort(), (classByte.toInt() or 0x160).toShort().toInt(), 1261, classOut)
                    val ownerClass = Class.forName(classOut[0] as String)
                    val fieldSubtract = (tableVersion or 0x4c0).toShort()
                    val fieldOut = arrayOfNulls<Any>(1)
                    decodeBytes(45, 366, fieldSubtract, fieldOut)
                    trx.input = ownerClass.getField(fieldOut[0] as String).get(null)
                    trx.execute(1)
                }
                -6 -> {
                    trx.operand = 3
                    trx.execute(3)
                    trx.execute(4)
                    val logger = trx.result as KernelLogger
                    trx.execute(7)
                    val level = trx.conditionResult
                    trx.execute(4)
                    // Three reads: logger, level, then message.
                    logger.logMessage(level, trx.result as String?)
                }
                -5 -> {
                    trx.input = KernelLogger
                    trx.execute(1)
                }
                -4 -> {
                    pc = 44
                    continue
                }
                -3 -> {
                    pc = 46
                    continue
                }
                -2 -> {
                    trx.execute(62)
                    // A zero condition result from execute(62) jumps to 4.
                    if (trx.conditionResult == 0) {
                        pc = 4
                        continue
                    }
                }
                -1 -> {
                    pc = 13
                    continue
                }
                else -> {}
            }
            pc = next
        }
    }

    @JvmStatic
    fun runLogProgram(script: String): Unit? {
        // Also has no try/catch, so exceptions propagate straight to the caller.
        val trx = InternalReaderrestartTrx1(script)
        val programOffset: Short = 222
        val programOut = arrayOfNulls<Any>(1)
        // 222 or 0x420 = 1278, giving a 152-byte program string with table reads from index 1283
        // through 1433.
        decodeBytes(73, programOffset.toInt(), (programOffset.toInt() or 0x420).toShort(), programOut)
        val opcodes = loadOpcodes(programOut[0] as String)
        var pc = 0
        while (true) {
            var next = pc + 1
            when (trx.execute(opcodes[pc])) {
                -22 -> next = 41
                -21 -> {
                    trx.execute(21)
                    val value = trx.conditionResult
                    // pc is preset to 11, and only a value of 59 moves it to 30.
                    pc = 11
                    if (value != 42 && value == 59) {
                        pc = 30
                    }
                    continue
                }
                -20 -> {
                    pc = 5
                    continue
                }
                -19 -> next = 40
                -18 -> {
                    // A zero condition result from execute(35) sets next to 39.
                    trx.execute(35)
                    if (trx.conditionResult == 0) {
                        next = 39
                    }
                }
                -17 -> {
                    trx.operand = 1
                    trx.execute(3)
                    trx.execute(7)
                    // This program both stores into savedIndex here and into savedRegister in -12,
                    // so it writes both shared slots.
                    savedIndex = trx.conditionResult
                }
                -16 -> {
                    trx.operand = savedRegister
                    trx.execute(5)
                }
                -15 -> {
                    pc = 1
                    continue
                }
                -14 -> next = 29
                -13 -> {
                    // A zero condition result from execute(6) sets next to 28.
                    trx.execute(6)
                    if (trx.conditionResult == 0) {
                        next = 28
                    }
                }
                -12 -> {
                    trx.operand = 1
                    trx.execute(3)
                    trx.execute(7)
                    savedRegister = trx.conditionResult
                }
                -11 -> {
                    trx.operand = savedIndex
                    trx.execute(5)
                }
                -10 -> next = 19
                -9 -> next = 17
                -8 -> {
                    trx.execute(16)
                    // Returns the value from execute(16) cast to Unit?.
                    return trx.result as Unit?
                }
                -7 -> {
                    val classByte = encodedTable!![28]
                    val classOut = arrayOfNulls<Any>(1)
                    // These are the same arguments as in executeScript, so the same static field
                    // is read.
                    decodeBytes(classByte.toShort(), (classByte.toInt() or 0x160).toShort().toInt(), 1261, classOut)
                    val ownerClass = Class.forName(classOut[0] as String)
                    val fieldSubtract = (tableVersion or 0x4c0).toShort()
                    val fieldOut = arrayOfNulls<Any>(1)
                    decodeBytes(45, 366, fieldSubtract, fieldOut)
                    trx.input = ownerClass.getField(fieldOut[0] as String).get(null)
                    trx.execute(1)
                }
                -6 -> {
                    trx.operand = 3
                    trx.execute(3)
                    trx.execute(4)
                    val logger = trx.result as KernelLogger
                    trx.execute(7)
                    val level = trx.conditionResult
                    trx.execute(4)
                    // Three reads: logger, level, then message.
                    logger.logMessage(level, trx.result as String?)
                }
                -5 -> {
                    trx.input = KernelLogger
                    trx.execute(1)
                }
                -4 -> {
                    pc = 42
                    continue
                }
                -3 -> {
                    pc = 44
                    continue
                }
                -2 -> {
                    trx.execute(62)
                    // A zero condition result from execute(62) jumps to 4.
                    if (trx.conditionResult == 0) {
                        pc = 4
                        continue
                    }
                }
                -1 -> {
                    pc = 13
                    continue
                }
                else -> {}
            }
            pc = next
        }
    }

    @JvmStatic
    fun runDeviceProgram(script: String): Unit? {
        // Runs the device program over an instance built from script, with the same branch set as
        // executeScript but different jump targets.
        val trx = InternalReaderrestartTrx1(script)
        // 55 or 0x408 = 1087 is the subtract argument; offset 199 gives a 175-byte string with
        // table reads from index 1092 through 1265.
        val programSubtract = (tableVersion or 0x408).toShort()
        val programOut = arrayOfNulls<Any>(1)
        decodeBytes(73, 199, programSubtract, programOut)
        val opcodes = loadOpcodes(programOut[0] as String)
        var pc = 0
        while (true) {
            val next = pc + 1
            try {
                when (trx.execute(opcodes[pc])) {
                    -23 -> {
                        pc = 48
                        continue
                    }
                    -22 -> {
                        trx.execute(21)
                        // Any value other than 67 jumps to 28; only 67 jumps to 16.
                        if (trx.conditionResult != 67) {
                            pc = 28
                            continue
                        }
                        pc = 16
                        continue
                    }
                    -21 -> {
                        pc = 43
                        continue
                    }
                    -20 -> {
                        trx.execute(21)
                        // Any value other than 34 jumps to 10; only 34 jumps to 5.
                        if (trx.conditionResult != 34) {
                            pc = 10
                            continue
                        }
                        pc = 5
                        continue
                    }
                    -19 -> {
                        pc = 1
                        continue
                    }
                    -18 -> {
                        pc = 42
                        continue
                    }
                    -17 -> {
                        // A zero condition result from execute(6) jumps to 41.
                        trx.execute(6)
                        if (trx.conditionResult == 0) {
                            pc = 41
                            continue
                        }
                    }
                    -16 -> {
                        // Throws the value from execute(16); the catch below decides by position
                        // whether to handle it.
                        trx.execute(16)
                        throw trx.result as Throwable
                    }
                    -15 -> {
                        pc = 49
                        continue
                    }
                    -14 -> {
                        pc = 51
                        continue
                    }
                    -13 -> {
                        // A zero condition result from execute(6) jumps to 26.
                        trx.execute(6)
                        if (trx.conditionResult == 0) {
                            pc = 26
                            continue
                        }
                    }
                    -12 -> {
                        trx.operand = 1
                        trx.execute(3)
                        trx.execute(7)
                        savedRegister = trx.conditionResult
                    }
                    -11 -> {
                        trx.operand = savedIndex
                        trx.execute(5)
                    }
                    -10 -> {
                        pc = 33
                        continue
                    }
                    -9 -> {
                        pc = 18
                        continue
                    }
                    -8 -> {
                        trx.execute(16)
                        // Returns the value from execute(16) cast to Unit?.
                        return trx.result as Unit?
                    }
                    -7 -> {
                        val classByte = encodedTable!![28]
                        val classOut = arrayOfNulls<Any>(1)
                        // These are the same arguments as in executeScript, so the same static
                        // field is read.
                        decodeBytes(classByte.toShort(), (classByte.toInt() or 0x160).toShort().toInt(), 1261, classOut)
                        val ownerClass = Class.forName(classOut[0] as String)
                        val fieldSubtract = (tableVersion or 0x4c0).toShort()
                        val fieldOut = arrayOfNulls<Any>(1)
                        decodeBytes(45, 366, fieldSubtract, fieldOut)
                        val field = ownerClass.getField(fieldOut[0] as String)
                        trx.input = field.get(null)
                        trx.execute(1)
                    }
                    -6 -> {
                        trx.operand = 3
                        trx.execute(3)
                        trx.execute(4)
                        val logger = trx.result as KernelLogger
                        trx.execute(7)
                        val level = trx.conditionResult
                        trx.execute(4)
                        // Three reads: logger, level, then message.
                        logger.logMessage(level, trx.result as String?)
                    }
                    -5 -> {
                        trx.input = KernelLogger
                        trx.execute(1)
                    }
                    -4 -> {
                        pc = 44
                        continue
                    }
                    -3 -> {
                        pc = 46
                        continue
                    }
                    -2 -> {
                        trx.execute(62)
                        // A zero condition result from execute(62) jumps to 4.
                        if (trx.conditionResult == 0) {
                            pc = 4
                            continue
                        }
                    }
                    -1 -> {
                        pc = 12
                        continue
                    }
                    else -> {}
                }
            } catch (error: Throwable) {
                // Only failures whose next lies in 29..33 are handled; they resume at 27 after the
                // error passes through execute(23). Others propagate.
                if (next < 29 || next > 33) {
                    throw error
                }
                trx.input = error
                trx.execute(23)
                pc = 27
                continue
            }
            pc = next
        }
    }

    private fun logMessage(level: Int, message: String?) {
        // Runs the logging program over an instance built from this object, level and message. It
        // reads most of the logger's state: enabledFlag (-2), debugEnabled (-16) and defaultLimit
        // (-6). It can forward to KernelCrashReporting (-21) and ends normally at -15.
        val trx = InternalReaderrestartTrx1(this, level, message)
        val table = encodedTable
        // Both the offset and the subtract argument come from table[8]; the subtract is that
        // offset or 0x14d.
        val programOffset = table!![8].toShort()
        val programOut = arrayOfNulls<Any>(1)
        decodeBytes(73, programOffset.toInt(), (programOffset.toInt() or 0x14d).toShort(), programOut)
        val opcodes = loadOpcodes(programOut[0] as String)
        var pc = 0
        while (true) {
            var next = pc + 1
            // No try/catch here, so exceptions propagate to the caller.
            val dispatch = trx.execute(opcodes[pc])
            var fallback = 25
            // pc is preset to 21 after each dispatch, so branches that continue without assigning
            // pc, including -5, resume at 21. fallback is used only by -40.
            pc = 21
            when (dispatch) {
                -45 -> next = 105
                -44 -> {
                    trx.execute(21)
                    // Any value other than 36 jumps to 67; only 36 resumes at the preset 21.
                    if (trx.conditionResult != 36) {
                        pc = 67
                    }
                    continue
                }
                -43 -> next = 100
                -42 -> {
                    trx.execute(21)
                    val value = trx.conditionResult
                    // pc is preset to 77, and only a value of 73 moves it to 10.
                    pc = 77
                    if (value != 20 && value == 73) {
                        pc = 10
                    }
                    continue
                }
                -41 -> next = 95
                -40 -> {
                    trx.execute(21)
                    val value = trx.conditionResult
                    // A value of 1 jumps to 32; any other value uses fallback 25.
                    if (value != 0 && value == 1) {
                        fallback = 32
                    }
                    pc = fallback
                    continue
                }
                -39 -> next = 90
                -38 -> {
                    trx.execute(21)
                    // Unlike the jumping branches, this one only picks next: a nonzero condition
                    // result goes to 37, zero to 63.
                    next = if (trx.conditionResult != 0) 37 else 63
                }
                -37 -> next = 101
                -36 -> next = 103
                -35 -> {
                    trx.execute(6)
                    // A zero condition result from execute(6) sets next to 76.
                    if (trx.conditionResult == 0) {
                        next = 76
                    }
                }
                -34 -> {
                    trx.operand = 1
                    trx.execute(3)
                    trx.execute(7)
                    savedRegister = trx.conditionResult
                }
                -33 -> {
                    trx.operand = savedIndex
                    trx.execute(5)
                }
                -32 -> next = 91
                -31 -> {
                    pc = 93
                    continue
                }
                -30 -> {
                    // A zero condition result from execute(35) sets next to 62.
                    trx.execute(35)
                    if (trx.conditionResult == 0) {
                        next = 62
                    }
                }
                -29 -> {
                    pc = 5
                    continue
                }
                -28 -> next = 52
                -27 -> {
                    // A zero condition result from execute(35) sets next to 51.
                    trx.execute(35)
                    if (trx.conditionResult == 0) {
                        next = 51
                    }
                }
                -26 -> {
                    trx.operand = 1
                    trx.execute(3)
                    trx.execute(7)
                    savedIndex = trx.conditionResult
                }
                -25 -> {
                    trx.operand = savedRegister
                    trx.execute(5)
                }
                -24 -> {
                    pc = 32
                    continue
                }
                -23 -> {
                    pc = 1
                    continue
                }
                -22 -> next = 53
                -21 -> {
                    // Six reads: receiver, tag, code, text, defaults mask, and a sixth value
                    // passed as the bridge's trailing Object argument. Only
                    // InvocationTargetException is unwrapped here; lookup failures such as
                    // NoSuchMethodException propagate unchanged.
                    trx.operand = 6
                    trx.execute(3)
                    trx.execute(4)
                    val reporting = trx.result as KernelCrashReporting?
                    trx.execute(4)
                    val tag = trx.result as String?
                    trx.execute(7)
                    val code = trx.conditionResult
                    trx.execute(4)
                    val text = trx.result as String?
                    trx.execute(7)
                    val defaultsMask = trx.conditionResult
                    trx.execute(4)
                    // Goes through the default-argument bridge of record so the mask picks the defaults
                    try {
                        KernelCrashReporting::class.java.getMethod(
                            "record\$default",
                            KernelCrashReporting::class.java,
                            String::class.java,
                            Int::class.javaPrimitiveType,
                            String::class.java,
                            Int::class.javaPrimitiveType,
                            Any::class.java
                        ).invoke(null, reporting, tag, code, text, defaultsMask, trx.result)
                    } catch (e: InvocationTargetException) {
                        throw e.cause ?: e
                    }
                }
                -20 -> {
                    // Pushes KernelCrashReporting itself through execute(1), ready to be read as
                    // the receiver of a later record call.
                    trx.input = KernelCrashReporting
                    trx.execute(1)
                }
                -19 -> {
                    pc = 96
                    continue
                }
                -18 -> {
                    pc = 98
                    continue
                }
                -17 -> {
                    trx.execute(6)
                    // A zero condition result from execute(6) jumps to 24.
                    if (trx.conditionResult == 0) {
                        pc = 24
                        continue
                    }
                }
                -16 -> {
                    // debugEnabled is pushed as 1 or 0.
                    trx.operand = if (debugEnabled) 1 else 0
                    trx.execute(5)
                }
                -15 -> return
                -14 -> {
                    // Three reads, an Int followed by two values, are passed to a static method
                    // that takes (int, type, type); its Int result is pushed through execute(5).
                    trx.operand = 3
                    trx.execute(3)
                    trx.execute(7)
                    val value = trx.conditionResult
                    trx.execute(4)
                    val first = trx.result
                    trx.execute(4)
                    val second = trx.result
                    val result = try {
                        val classOut = arrayOfNulls<Any>(1)
                        // tableVersion and 0x5d is 21, used as availCount; offset 358 gives a
                        // 16-byte class name.
                        decodeBytes((tableVersion and 0x5d).toByte().toShort(), 358, 711, classOut)
                        val ownerClass = Class.forName(classOut[0] as String)
                        val codes = encodedTable!!
                        val nameByte = codes[17]
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(nameByte.toShort(), (nameByte.toInt() or 0x169).toShort().toInt(), 726, nameOut)
                        val methodName = nameOut[0] as String
                        val firstTypeOut = arrayOfNulls<Any>(1)
                        // Both parameter types use identical arguments, so they resolve to the
                        // same class.
                        decodeBytes(codes[33].toShort(), 358, 221, firstTypeOut)
                        val firstType = Class.forName(firstTypeOut[0] as String)
                        val secondTypeOut = arrayOfNulls<Any>(1)
                        decodeBytes(codes[33].toShort(), 358, 221, secondTypeOut)
                        val secondType = Class.forName(secondTypeOut[0] as String)
                        ownerClass.getMethod(methodName, Int::class.javaPrimitiveType, firstType, secondType)
                            .invoke(null, value, first, second) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    trx.operand = result
                    trx.execute(5)
                }
                -13 -> {
                    // Reads one value and calls a no-argument method on it by reflection, then
                    // pushes the return value. The owner class comes from the same arguments as
                    // loadOpcodes' parameter type.
                    trx.operand = 1
                    trx.execute(3)
                    trx.execute(4)
                    val target = trx.result
                    val result = try {
                        val codes = encodedTable!!
                        val classOut = arrayOfNulls<Any>(1)
                        decodeBytes(codes[33].toShort(), 358, 221, classOut)
                        val ownerClass = Class.forName(classOut[0] as String)
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(codes[718].toShort(), 368, 706, nameOut)
                        ownerClass.getMethod(nameOut[0] as String).invoke(target)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    trx.input = result
                    trx.execute(1)
                }
                -12 -> {
                    // Reads a string and a length, runs decodeString on them, and pushes the
                    // result. A null string or an odd-length one fails inside decodeString.
                    trx.operand = 2
                    trx.execute(3)
                    trx.execute(4)
                    val encoded = trx.result as String?
                    trx.execute(7)
                    val length = trx.conditionResult
                    val decodedOut = arrayOfNulls<Any>(1)
                    decodeString(encoded, length, decodedOut)
                    trx.input = decodedOut[0] as String
                    trx.execute(1)
                }
                -11 -> {
                    // The platform tap timeout, in milliseconds, is pushed as an Int.
                    val tapTimeout = ViewConfiguration.getTapTimeout()
                    trx.operand = tapTimeout
                    trx.execute(5)
                }
                -10 -> {
                    // Pushes an empty string through execute(1).
                    trx.input = ""
                    trx.execute(1)
                }
                -9 -> {
                    pc = 106
                    continue
                }
                -8 -> {
                    pc = 108
                    continue
                }
                -7 -> {
                    // A zero condition result from execute(25) jumps to 9.
                    trx.execute(25)
                    if (trx.conditionResult == 0) {
                        pc = 9
                        continue
                    }
                }
                -6 -> {
                    // defaultLimit is 6 unless applyBuildConfig has replaced it.
                    trx.operand = defaultLimit
                    trx.execute(5)
                }
                -5 -> continue
                -4 -> {
                    pc = 41
                    continue
                }
                -3 -> {
                    trx.execute(6)
                    // A zero condition result from execute(6) jumps to 4.
                    if (trx.conditionResult == 0) {
                        pc = 4
                        continue
                    }
                }
                -2 -> {
                    // enabledFlag is pushed as 1 or 0.
                    trx.operand = if (enabledFlag) 1 else 0
                    trx.execute(5)
                }
                -1 -> {
                    pc = 33
                    continue
                }
                else -> {}
            }
            pc = next
        }
    }

    private fun reportCrash(e: Throwable?) {
        // Runs the crash-report program over an instance built from this object and e. It pushes
        // enabledFlag and debugEnabled, can pass a Long from a static call through longValue, and
        // can call KernelCrashReporting's record bridge.
        val trx = InternalReaderrestartTrx1(this, e)
        val programOut = arrayOfNulls<Any>(1)
        // Offset 115 gives a 259-byte program string, with table reads from index 737 through 994.
        decodeBytes(73, 115, 732, programOut)
        val opcodes = loadOpcodes(programOut[0] as String)
        var pc = 0
        while (true) {
            val next = pc + 1
            try {
                when (trx.execute(opcodes[pc])) {
                    -38 -> {
                        pc = 71
                        continue
                    }
                    -37 -> {
                        trx.execute(21)
                        val value = trx.conditionResult
                        // Only a value of 1 jumps to 21; any other value jumps to 32.
                        if (value != 0 && value == 1) {
                            pc = 21
                            continue
                        }
                        pc = 32
                        continue
                    }
                    -36 -> {
                        pc = 66
                        continue
                    }
                    -35 -> {
                        trx.execute(21)
                        val value = trx.conditionResult
                        // The test reduces to value == 82: only 82 jumps to 49, and any other
                        // value jumps to 1.
                        if (value != 73 && value == 82) {
                            pc = 49
                            continue
                        }
                        pc = 1
                        continue
                    }
                    -34 -> {
                        pc = 36
                        continue
                    }
                    -33 -> {
                        pc = 65
                        continue
                    }
                    -32 -> {
                        trx.execute(6)
                        // A zero condition result from execute(6) jumps to 64.
                        if (trx.conditionResult == 0) {
                            pc = 64
                            continue
                        }
                    }
                    -31 -> {
                        trx.execute(6)
                        // A zero condition result from execute(6) jumps to 55.
                        if (trx.conditionResult == 0) {
                            pc = 55
                            continue
                        }
                    }
                    -30 -> {
                        trx.operand = 1
                        trx.execute(3)
                        trx.execute(4)
                        // A null value throws at the !! before anything is pushed.
                        trx.operand = trx.result!!.hashCode()
                        trx.execute(5)
                    }
                    -29 -> {
                        trx.execute(16)
                        // Throws the value from execute(16); the catch below decides by position
                        // whether to handle it.
                        throw trx.result as Throwable
                    }
                    -28 -> {
                        pc = 67
                        continue
                    }
                    -27 -> {
                        pc = 69
                        continue
                    }
                    -26 -> {
                        trx.execute(6)
                        // A zero condition result from execute(6) jumps to 47.
                        if (trx.conditionResult == 0) {
                            pc = 47
                            continue
                        }
                    }
                    -25 -> {
                        trx.operand = 1
                        trx.execute(3)
                        trx.execute(7)
                        savedRegister = trx.conditionResult
                    }
                    -24 -> {
                        trx.operand = savedIndex
                        trx.execute(5)
                    }
                    -23 -> {
                        pc = 38
                        continue
                    }
                    -22 -> {
                        pc = 56
                        continue
                    }
                    -21 -> {
                        pc = 32
                        continue
                    }
                    -20 -> {
                        // This has the same six-read layout and bridge call as logMessage's -21
                        // branch; here too only InvocationTargetException is unwrapped.
                        trx.operand = 6
                        trx.execute(3)
                        trx.execute(4)
                        val reporting = trx.result as KernelCrashReporting?
                        trx.execute(4)
                        val tag = trx.result as String?
                        trx.execute(7)
                        val code = trx.conditionResult
                        trx.execute(4)
                        val text = trx.result as String?
                        trx.execute(7)
                        val defaultsMask = trx.conditionResult
                        trx.execute(4)
                        // Goes through the default-argument bridge of record so the mask picks the defaults
                        try {
                            KernelCrashReporting::class.java.getMethod(
                                "record\$default",
                                KernelCrashReporting::class.java,
                                String::class.java,
                                Int::class.javaPrimitiveType,
                                String::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java
                            ).invoke(null, reporting, tag, code, text, defaultsMask, trx.result)
                        } catch (t: InvocationTargetException) {
                            throw t.cause ?: t
                        }
                    }
                    -19 -> {
                        trx.operand = 2
                        trx.execute(3)
                        trx.execute(4)
                        val first = trx.result
                        trx.execute(4)
                        val second = trx.result
                        try {
                            val table = encodedTable!!
                            val classOut = arrayOfNulls<Any>(1)
                            decodeBytes(table[28].toShort(), 344, 269, classOut)
                            val ownerClass = Class.forName(classOut[0] as String)
                            val nameByte = table[1058]
                            val nameOut = arrayOfNulls<Any>(1)
                            // The method name's offset is table[1058] or 0x148 and its subtract is
                            // 1061, which differs from the -3 branches of applyBuildConfig and
                            // handleThrowable, so the method looked up may differ.
                            decodeBytes(nameByte.toShort(), (nameByte.toInt() or 0x148).toShort().toInt(), 1061, nameOut)
                            val methodName = nameOut[0] as String
                            val firstTypeOut = arrayOfNulls<Any>(1)
                            decodeBytes(table[33].toShort(), 358, 318, firstTypeOut)
                            val firstType = Class.forName(firstTypeOut[0] as String)
                            val secondTypeOut = arrayOfNulls<Any>(1)
                            decodeBytes(table[33].toShort(), 358, 221, secondTypeOut)
                            val secondType = Class.forName(secondTypeOut[0] as String)
                            ownerClass.getMethod(methodName, firstType, secondType).invoke(null, first, second)
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                    }
                    -18 -> {
                        trx.input = ""
                        trx.execute(1)
                    }
                    -17 -> {
                        trx.input = KernelCrashReporting
                        trx.execute(1)
                    }
                    -16 -> {
                        pc = 72
                        continue
                    }
                    -15 -> {
                        pc = 74
                        continue
                    }
                    -14 -> {
                        trx.execute(6)
                        // A zero condition result from execute(6) jumps to 20.
                        if (trx.conditionResult == 0) {
                            pc = 20
                            continue
                        }
                    }
                    -13 -> {
                        trx.operand = if (debugEnabled) 1 else 0
                        trx.execute(5)
                    }
                    -12 -> return
                    -11 -> {
                        trx.operand = 3
                        trx.execute(3)
                        trx.execute(7)
                        val value = trx.conditionResult
                        trx.execute(4)
                        val first = trx.result
                        trx.execute(4)
                        val second = trx.result
                        // These are the same lookup arguments as logMessage's -14 branch, so the
                        // same static (int, type, type) method is called and its Int result
                        // pushed.
                        val result = try {
                            val classOut = arrayOfNulls<Any>(1)
                            decodeBytes((tableVersion and 0x5d).toByte().toShort(), 358, 711, classOut)
                            val ownerClass = Class.forName(classOut[0] as String)
                            val table = encodedTable!!
                            val nameByte = table[17]
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeBytes(nameByte.toShort(), (nameByte.toInt() or 0x169).toShort().toInt(), 726, nameOut)
                            val methodName = nameOut[0] as String
                            val firstTypeOut = arrayOfNulls<Any>(1)
                            decodeBytes(table[33].toShort(), 358, 221, firstTypeOut)
                            val firstType = Class.forName(firstTypeOut[0] as String)
                            val secondTypeOut = arrayOfNulls<Any>(1)
                            decodeBytes(table[33].toShort(), 358, 221, secondTypeOut)
                            val secondType = Class.forName(secondTypeOut[0] as String)
                            ownerClass.getMethod(methodName, Int::class.javaPrimitiveType, firstType, secondType)
                                .invoke(null, value, first, second) as Int
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                        trx.operand = result
                        trx.execute(5)
                    }
                    -10 -> {
                        trx.operand = 1
                        trx.execute(3)
                        trx.execute(4)
                        val argument = trx.result
                        // Calls a static one-argument method with the value read and pushes its
                        // return value through execute(1).
                        val result = try {
                            val classOut = arrayOfNulls<Any>(1)
                            decodeBytes((tableVersion and 0x5d).toByte().toShort(), 358, 711, classOut)
                            val ownerClass = Class.forName(classOut[0] as String)
                            val table = encodedTable!!
                            val nameOut = arrayOfNulls<Any>(1)
                            // The name comes from table[302] with offset 355, giving 19 bytes.
                            decodeBytes(table[302].toShort(), 355, 1025, nameOut)
                            val methodName = nameOut[0] as String
                            val typeOut = arrayOfNulls<Any>(1)
                            decodeBytes(table[33].toShort(), 355, 1043, typeOut)
                            val parameterType = Class.forName(typeOut[0] as String)
                            ownerClass.getMethod(methodName, parameterType).invoke(null, argument)
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                        trx.input = result
                        trx.execute(1)
                    }
                    -9 -> {
                        trx.operand = 1
                        trx.execute(3)
                        trx.execute(4)
                        val target = trx.result
                        // These are the same arguments as logMessage's -13 branch: a no-argument
                        // method on the value read, with its return value pushed.
                        val result = try {
                            val table = encodedTable!!
                            val classOut = arrayOfNulls<Any>(1)
                            decodeBytes(table[33].toShort(), 358, 221, classOut)
                            val ownerClass = Class.forName(classOut[0] as String)
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeBytes(table[718].toShort(), 368, 706, nameOut)
                            ownerClass.getMethod(nameOut[0] as String).invoke(target)
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                        trx.input = result
                        trx.execute(1)
                    }
                    -8 -> {
                        trx.operand = 2
                        trx.execute(3)
                        trx.execute(4)
                        val encoded = trx.result as String?
                        trx.execute(7)
                        val length = trx.conditionResult
                        val decodedOut = arrayOfNulls<Any>(1)
                        // Same as logMessage's -12 branch: decodeString needs a non-null,
                        // even-length string and a length no larger than the decoded array.
                        decodeString(encoded, length, decodedOut)
                        trx.input = decodedOut[0] as String
                        trx.execute(1)
                    }
                    -7 -> {
                        val result = try {
                            val classOut = arrayOfNulls<Any>(1)
                            decodeBytes((tableVersion and 0x5d).toByte().toShort(), 352, 990, classOut)
                            val ownerClass = Class.forName(classOut[0] as String)
                            // Negating a table byte flips its sign, for example 5 becomes -5,
                            // while -128 stays -128 because 128 wraps back on toByte.
                            val nameByte = (-encodedTable!![264]).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeBytes(nameByte.toShort(), 359, 1011, nameOut)
                            // The static call must return a Long or the cast throws; the value
                            // goes to longValue and is consumed by execute(53).
                            ownerClass.getMethod(nameOut[0] as String).invoke(null) as Long
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                        trx.longValue = result
                        trx.execute(53)
                    }
                    -6 -> {
                        trx.input = ""
                        trx.execute(1)
                    }
                    -5 -> {
                        pc = 17
                        continue
                    }
                    -4 -> {
                        pc = 5
                        continue
                    }
                    -3 -> {
                        trx.execute(6)
                        // A zero condition result from execute(6) jumps to 4.
                        if (trx.conditionResult == 0) {
                            pc = 4
                            continue
                        }
                    }
                    -2 -> {
                        trx.operand = if (enabledFlag) 1 else 0
                        trx.execute(5)
                    }
                    -1 -> {
                        pc = 33
                        continue
                    }
                    else -> {}
                }
            } catch (error: Throwable) {
                // Only failures whose next lies in 50..56, meaning pc 49 to 55, are handled; they
                // resume at 48 after the error passes through execute(23). Others propagate to the
                // caller, which for handleThrowable's -5 branch is the crash program's own catch.
                if (next < 50 || next > 56) {
                    throw error
                }
                trx.input = error
                trx.execute(23)
                pc = 48
                continue
            }
            pc = next
        }
    }

    // TEA round of decodeString; the decoder is not in the tree.
    private fun decodeTableString(value: Char, mix: Int, shift: Int, key: Char): Char =
        throw UnsupportedOperationException("hidden decoder not in the tree")

    /** Hands the build configuration (debug flag) to the logger. */
    @JvmStatic
    fun configure(config: KernelBuildConfig) = applyBuildConfig(config)

    /**
     * Uses Log.DEBUG, the same level as logDebug, so log and logDebug behave identically.
     */
    @JvmStatic
    fun log(message: String?) = logMessage(Log.DEBUG, message)

    @JvmStatic
    fun logVerbose(message: String?) = logMessage(Log.VERBOSE, message)

    @JvmStatic
    fun logDebug(message: String?) = logMessage(Log.DEBUG, message)

    @JvmStatic
    fun logInfo(message: String?) = logMessage(Log.INFO, message)

    @JvmStatic
    fun logWarning(message: String?) = logMessage(Log.WARN, message)

    /**
     * The message is logged first at Log.ERROR, and only then is a non-null throwable run through
     * handleThrowable; an exception from logMessage means the throwable is never handled.
     */
    @JvmStatic
    fun logError(message: String?, throwable: Throwable? = null) {
        logMessage(Log.ERROR, message)
        if (throwable != null) handleThrowable(throwable)
    }

    /**
     * Sends the throwable through handleThrowable only, with no message logged.
     */
    @JvmStatic
    fun logThrowable(throwable: Throwable) = handleThrowable(throwable)

    // The debug log under the names the device readers call it by.

    @JvmStatic
    fun formatMessage(message: String?) = log(message)

    /**
     * Passes the message to log unchanged, so it is logged at Log.DEBUG.
     */
    @JvmStatic
    fun formatTag(message: String?) = log(message)

    /**
     * Passes the message to log unchanged, so it is logged at Log.DEBUG.
     */
    @JvmStatic
    fun fromString(message: String?) = log(message)

    /**
     * Calls one of the logger's members through a resolver that looks the member up from a hidden
     * table; the resolver is not in the tree.
     */
    @JvmStatic
    fun dispatch(a: Int, b: Int, c: Int, args: Array<*>, d: Int, e: Int, f: Int): Any? =
        throw UnsupportedOperationException("hidden decoder not in the tree")
}
