package io.weldaria.softpos.kernelsdk.utils

import android.content.Context
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import reader.InternalReaderonDeclinedOutcome1
import reader.InternalReaderinitReader11 as ReaderCipher

external fun y(p0: Int, p1: Int): Char
external fun v(p0: Int, p1: Int, p2: Int, p3: Int): Char

private var toggleCounter = 0
private var toggleIndex = 1
private var encodedTable: ByteArray? = null
private var tableSeed = 0
private var bufferPos = 0
private var startIndex = 1
private var xorKey = -6389016253446347073L

// Runs after the fields above are set, so the loaded table is not reset afterwards
private val nativeInit = run {
    System.loadLibrary("")
    loadEncodedTable()
}

fun loadEncodedTable() {
    encodedTable = "".toByteArray(charset("")).copyInto(ByteArray(876), 0, 0, 876)
    tableSeed = 113
}

private fun decodeString(input: String?, baseOffset: Int, result: Array<Any?>) {
    var source: Any? = input
    val unusedParity = 2 % 2
    if (input != null) {
        val next = toggleIndex + 83
        toggleCounter = next % 128
        val parity = next % 2
        source = input.toCharArray()
    }
    val encoded = source as CharArray?
    val outcome = InternalReaderonDeclinedOutcome1()
    val lengthResult = InternalReaderonDeclinedOutcome1.createBuffer(xorKey xor 0x2352afcd87350586L, encoded, baseOffset)

    // XOR decryption loop; the first four chars are the key stream seed
    outcome.index = 4
    while (outcome.index < lengthResult.size) {
        val next = toggleCounter + 59
        toggleIndex = next % 128
        val parity = next % 2
        outcome.offset = outcome.index - 4
        lengthResult[outcome.index] = ReaderCipher.decodeChar(
            lengthResult[outcome.index].code xor lengthResult[outcome.index % 4].code,
            outcome.offset,
            xorKey
        )
        ReaderCipher.advance(outcome, outcome)
    }

    result[0] = String(lengthResult, 4, lengthResult.size - 4)
}

private fun decodeBytes(offset: Int, key: Short, length: Short, result: Array<Any?>) {
    var encoded = ByteArray(464 - length)
    var checksum = 118 - offset
    var tableIndex = 858 - key

    if (encodedTable == null) {
        checksum = checksum + tableIndex - 6
        tableIndex++
    }

    var loopIndex = 0
    while (true) {
        // Build encoded array
        encoded[loopIndex] = checksum.toByte()
        loopIndex++

        // Break when complete
        if (loopIndex == encoded.size) {
            break
        }

        checksum = checksum + encodedTable!![tableIndex++] - 6
    }

    // Each byte maps to the char with the same low byte
    result[0] = String(encoded, Charsets.ISO_8859_1)
}

fun Context.getSdkInfo(): String {
    val reader = InternalReaderinitReader11(this)
    val table = encodedTable!!

    // Decodes one name from the encoded table
    fun decodeName(offset: Int, key: Short, length: Short): String {
        val holder = arrayOfNulls<Any>(1)
        decodeBytes(offset, key, length, holder)
        return holder[0] as String
    }

    val programText = decodeName((table[674] + 1).toByte().toInt(), 854, table[7].toShort())
    val typeKey: Short = 391
    val programArgument = decodeName(74, typeKey, (typeKey.toInt() or 0x48).toShort())
    val typeLength: Short = 448

    val parts: Array<*>
    try {
        val programClass = Class.forName(decodeName(table[6].toInt(), typeKey, typeLength))
        val methodName = decodeName(table[180].toInt(), 376, 459)
        val parameterType = Class.forName(decodeName(table[6].toInt(), typeKey, typeLength))
        parts = programClass.getMethod(methodName, parameterType).invoke(programText, programArgument) as Array<*>
    } catch (e: Throwable) {
        throw e.cause ?: e
    }

    val decodedOpCodes = IntArray(parts.size)
    for (idx in decodedOpCodes.indices) {
        val part = parts[idx]
        val converted: Any?
        try {
            val converterClass = Class.forName(decodeName(table[6].toInt(), 372, 447))
            val converterKey = table[7]
            val converterName = decodeName(converterKey.toInt(), (converterKey.toInt() or 0x164).toShort(), 457)
            val parameterType = Class.forName(decodeName(table[6].toInt(), typeKey, typeLength))
            converted = converterClass.getMethod(converterName, parameterType).invoke(null, part)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val intValue: Int
        try {
            val converterClass = Class.forName(decodeName(table[6].toInt(), 372, 447))
            val valueName = decodeName(table[15].toInt(), 350, 456)
            intValue = converterClass.getMethod(valueName).invoke(converted) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        decodedOpCodes[idx] = intValue
    }

    // Tests whether a failure is of the type the program may recover from
    fun isGuarded(error: Throwable): Boolean {
        val guardKey = table[7].toShort()
        val guardType = Class.forName(decodeName(table[6].toInt(), guardKey, (guardKey.toInt() or 0x1bd).toShort()))
        return guardType.isInstance(error)
    }

    // Interprets the decoded opcode program
    var pc = 0
    while (true) {
        val nextPc = pc + 1
        try {
            when (reader.executeOp(decodedOpCodes[pc])) {
                -55 -> { pc = 129; continue }
                -54 -> {
                    reader.executeOp(41)
                    pc = if (reader.condition != 26) 18 else 9
                    continue
                }
                -53 -> { pc = 124; continue }
                -52 -> {
                    reader.executeOp(41)
                    pc = if (reader.condition != 0) 18 else 9
                    continue
                }
                -51 -> { pc = 119; continue }
                -50 -> {
                    reader.executeOp(41)
                    val value = reader.condition
                    pc = if (value != 0 && value == 1) 41 else 74
                    continue
                }
                -49 -> { pc = 114; continue }
                -48 -> {
                    reader.executeOp(41)
                    val value = reader.condition
                    pc = if (value != 46 && value == 62) 106 else 1
                    continue
                }
                -47 -> { pc = 125; continue }
                -46 -> { pc = 127; continue }
                -45 -> {
                    reader.executeOp(6)
                    if (reader.condition == 0) { pc = 113; continue }
                }
                -44 -> { pc = 115; continue }
                -43 -> { pc = 117; continue }
                -42 -> {
                    reader.executeOp(33)
                    if (reader.condition == 0) { pc = 105; continue }
                }
                -41 -> {
                    reader.executeOp(16)
                    if (reader.condition == 0) { pc = 93; continue }
                }
                -40 -> { pc = 30; continue }
                -39 -> { pc = 83; continue }
                -38 -> {
                    reader.executeOp(33)
                    if (reader.condition == 0) { pc = 82; continue }
                }
                -37 -> {
                    reader.intOperand = 1
                    reader.executeOp(3)
                    reader.executeOp(11)
                    bufferPos = reader.condition
                }
                -36 -> {
                    reader.intOperand = startIndex
                    reader.executeOp(5)
                }
                -35 -> { pc = 94; continue }
                -34 -> {
                    reader.executeOp(27)
                    return reader.result as String
                }
                -33 -> {
                    reader.intOperand = ViewConfiguration.getKeyRepeatDelay()
                    reader.executeOp(5)
                }
                -32 -> {
                    reader.intOperand = 1
                    reader.executeOp(3)
                    reader.executeOp(4)
                    reader.seed = KernelLogger.log(reader.result as String)
                    reader.executeOp(1)
                }
                -31 -> {
                    reader.intOperand = 2
                    reader.executeOp(3)
                    reader.executeOp(22)
                    val first = reader.floatResult
                    reader.executeOp(22)
                    val second = reader.floatResult
                    val floatOutcome = try {
                        val targetClass = Class.forName(decodeName(table[561].toInt(), table[468].toShort(), 441))
                        val methodName = decodeName(table[4].toInt(), table[40].toShort(), 458)
                        targetClass.getMethod(methodName, Float::class.javaPrimitiveType, Float::class.javaPrimitiveType)
                            .invoke(null, first, second) as Float
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    reader.floatRegister = floatOutcome
                    reader.executeOp(23)
                }
                -30 -> {
                    reader.seed = ""
                    reader.executeOp(1)
                }
                -29 -> { pc = 72; continue }
                -28 -> {
                    reader.intOperand = ViewConfiguration.getMaximumFlingVelocity()
                    reader.executeOp(5)
                }
                -27 -> {
                    reader.seed = ""
                    reader.executeOp(1)
                }
                -26 -> { pc = 50; continue }
                -25 -> { pc = 41; continue }
                -24 -> {
                    reader.executeOp(16)
                    if (reader.condition == 0) { pc = 40; continue }
                }
                -23 -> {
                    reader.intOperand = 2
                    reader.executeOp(3)
                    reader.executeOp(4)
                    val target = reader.result
                    reader.executeOp(4)
                    val argument = reader.result
                    reader.seed = try {
                        val classKey = (-table[475]).toShort()
                        val targetClass = Class.forName(decodeName(table[561].toInt(), classKey, (classKey.toInt() or 0x18c).toShort()))
                        val methodName = decodeName(table[23].toInt(), table[692].toShort(), 455)
                        val parameterType = Class.forName(decodeName(table[6].toInt(), typeKey, typeLength))
                        targetClass.getMethod(methodName, parameterType).invoke(target, argument)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    reader.executeOp(1)
                }
                -22 -> {
                    reader.intOperand = 1
                    reader.executeOp(3)
                    reader.executeOp(4)
                    val target = reader.result
                    reader.seed = try {
                        val targetClass = Class.forName(decodeName(table[6].toInt(), typeKey, typeLength))
                        val methodName = decodeName(table[15].toInt(), table[595].toShort(), 458)
                        targetClass.getMethod(methodName).invoke(target)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    reader.executeOp(1)
                }
                -21 -> {
                    reader.intOperand = 2
                    reader.executeOp(3)
                    reader.executeOp(4)
                    val encodedText = reader.result as String?
                    reader.executeOp(11)
                    val offset = reader.condition
                    val holder = arrayOfNulls<Any>(1)
                    decodeString(encodedText, offset, holder)
                    reader.seed = holder[0] as String
                    reader.executeOp(1)
                }
                -20 -> {
                    reader.intOperand = 1
                    reader.executeOp(3)
                    reader.executeOp(9)
                    reader.intOperand = ExpandableListView.getPackedPositionType(reader.longResult)
                    reader.executeOp(5)
                }
                -19 -> {
                    reader.seed = ""
                    reader.executeOp(1)
                }
                -18 -> { pc = 120; continue }
                -17 -> { pc = 122; continue }
                -16 -> {
                    reader.executeOp(12)
                    if (reader.condition == 0) { pc = 29; continue }
                }
                -15 -> {
                    reader.intOperand = 3
                    reader.executeOp(3)
                    reader.executeOp(4)
                    val target = reader.result
                    reader.executeOp(4)
                    val argument = reader.result
                    reader.executeOp(11)
                    val count = reader.condition
                    reader.seed = try {
                        val targetClass = Class.forName(decodeName(table[561].toInt(), 145, 431))
                        val methodName = decodeName(table[23].toInt(), tableSeed.toShort(), 446)
                        val parameterType = Class.forName(decodeName(table[6].toInt(), typeKey, typeLength))
                        targetClass.getMethod(methodName, parameterType, Int::class.javaPrimitiveType)
                            .invoke(target, argument, count)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    reader.executeOp(1)
                }
                -14 -> { pc = 26; continue }
                -13 -> {
                    reader.intOperand = 1
                    reader.executeOp(3)
                    reader.executeOp(4)
                    val target = reader.result
                    val fieldClass = Class.forName(decodeName(table[561].toInt(), (tableSeed and 0x1e8).toShort(), 430))
                    val fieldName = decodeName(table[56].toInt(), table[838].toShort(), 456)
                    reader.seed = fieldClass.getField(fieldName).get(target)
                    reader.executeOp(1)
                }
                -12 -> {
                    reader.intOperand = 3
                    reader.executeOp(3)
                    reader.executeOp(4)
                    val target = reader.result
                    reader.executeOp(4)
                    val firstArgument = reader.result
                    reader.executeOp(4)
                    val secondArgument = reader.result
                    reader.seed = try {
                        val targetClass = Class.forName(decodeName(table[561].toInt(), 145, 431))
                        val methodName = decodeName(table[23].toInt(), tableSeed.toShort(), 446)
                        val firstType = Class.forName(decodeName(table[6].toInt(), typeKey, typeLength))
                        val secondType = Class.forName(decodeName(table[561].toInt(), 199, 410))
                        targetClass.getMethod(methodName, firstType, secondType)
                            .invoke(target, firstArgument, secondArgument)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    reader.executeOp(1)
                }
                -11 -> {
                    reader.intOperand = 1
                    reader.executeOp(3)
                    reader.executeOp(9)
                    val longArgument = reader.longResult
                    reader.seed = try {
                        val targetClass = Class.forName(decodeName(table[561].toInt(), 199, 410))
                        val methodName = decodeName(table[8].toInt(), 146, 462)
                        targetClass.getMethod(methodName, Long::class.javaPrimitiveType).invoke(null, longArgument)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    reader.executeOp(1)
                }
                -10 -> {
                    reader.longRegister = 128L
                    reader.executeOp(8)
                }
                -9 -> {
                    reader.intOperand = 1
                    reader.executeOp(3)
                    reader.executeOp(4)
                    val target = reader.result
                    reader.seed = try {
                        val targetClass = Class.forName(decodeName(table[561].toInt(), 250, 441))
                        val methodName = decodeName(table[23].toInt(), 212, 450)
                        targetClass.getMethod(methodName).invoke(target)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    reader.executeOp(1)
                }
                -8 -> {
                    reader.intOperand = 1
                    reader.executeOp(3)
                    reader.executeOp(4)
                    val target = reader.result
                    reader.seed = try {
                        val targetClass = Class.forName(decodeName(table[561].toInt(), 250, 441))
                        val methodName = decodeName(table[23].toInt(), 228, 447)
                        targetClass.getMethod(methodName).invoke(target)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    reader.executeOp(1)
                }
                -7 -> { pc = 130; continue }
                -6 -> { pc = 132; continue }
                -5 -> {
                    reader.executeOp(6)
                    if (reader.condition == 0) { pc = 8; continue }
                }
                -4 -> {
                    val classKey = table[561]
                    val fieldClass = Class.forName(decodeName(classKey.toInt(), (classKey.toInt() or 0x102).toShort(), 440))
                    val nameKey: Short = 256
                    val fieldName = decodeName(table[692].toInt(), nameKey, (nameKey.toInt() or 0xc9).toShort())
                    reader.intOperand = fieldClass.getField(fieldName).getInt(null)
                    reader.executeOp(5)
                }
                -3 -> {
                    reader.intOperand = 2
                    reader.executeOp(3)
                    reader.executeOp(4)
                    val first = reader.result
                    reader.executeOp(4)
                    val second = reader.result
                    try {
                        val targetClass = Class.forName(decodeName(table[9].toInt(), 343, 434))
                        val nameKey: Short = 314
                        val methodName = decodeName(table[473].toInt(), nameKey, (nameKey.toInt() or 0x81).toShort())
                        val firstType = Class.forName(decodeName(table[6].toInt(), 294, typeLength))
                        val secondType = Class.forName(decodeName(table[6].toInt(), typeKey, typeLength))
                        targetClass.getMethod(methodName, firstType, secondType).invoke(null, first, second)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                -2 -> {
                    reader.seed = ""
                    reader.executeOp(1)
                }
                -1 -> { pc = 69; continue }
                else -> {}
            }
            pc = nextPc
        } catch (error: Throwable) {
            // Only failures inside the guarded instruction ranges are handed back to the program
            val handled = (isGuarded(error) && nextPc in 4..9) ||
                (isGuarded(error) && nextPc in 9..18) ||
                (isGuarded(error) && nextPc in 18..26) ||
                (isGuarded(error) && nextPc in 26..30) ||
                (isGuarded(error) && nextPc in 30..41) ||
                (isGuarded(error) && nextPc in 41..50) ||
                (isGuarded(error) && nextPc in 50..51) ||
                (isGuarded(error) && nextPc in 83..94) ||
                (isGuarded(error) && nextPc in 109..114)
            if (!handled) {
                throw error
            }
            reader.seed = error
            reader.executeOp(47)
            pc = 51
        }
    }
}
