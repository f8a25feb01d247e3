/*
 * Builds an ISpinEMV from device-info JSON by turning table-decoded text into an array of integer
 * codes and stepping through them with a PickingMockCardAlertKt instance, acting on each value
 * that instance returns. Class names, method names and strings come from a 781-byte table read by
 * decodeTable, or from keyed text read by decodeKeyed, and many actions call the named methods
 * through reflection. The loop and the machine exchange data through paramCount, intResult,
 * objectResult and context, each set or read around numbered execute calls. File-level state is
 * initialized in declaration order and shared across the functions.
 */
package io.weldaria.softpos.kernelsdk

import android.text.TextUtils
import io.weldaria.softpos.kernelsdk.utils.KernelLogger
import io.weldaria.spin.ISpinEMV
import org.json.JSONObject
import strings.cipher.support.CharDecoder
import strings.cipher.support.DecodeCursor

/**
 * flowState and flowSeed are the step counters that decodeKeyed advances; every assignment takes
 * its sum modulo 128, so both stay within 0..127.
 */
private var flowState = 0
/**
 * flowSeed starts odd and each update keeps it odd: odd + 35 is even, an even sum mod 128 stays
 * even, and even + 15 is odd, so seedStep in decodeKeyed is even at its check.
 */
private var flowSeed = 1
/**
 * Set to 226 by loadStringTable. It must be declared before stringTable, because top-level
 * initializers run in textual order and a later initializer would overwrite the 226 with 0.
 */
private var tableBase = 0

// Encoded name table read by decodeTable
private var stringTable: ByteArray? = loadStringTable()
/**
 * Receives machine.intResult in the -31 action of createSpinEmv.
 */
private var savedInt = 0
/**
 * Passed as paramCount by the -30 action; no shown code changes it from 1.
 */
private var sharedFlag = 1
/**
 * Used twice per decodeKeyed call: XORed with a fixed constant for DecodeCursor.prepare, and
 * passed unchanged to CharDecoder.decodeChar.
 */
private var cipherKey = 7973101827960813569L

// Decodes a keyed string into out[0]
private fun decodeKeyed(text: String?, key: Int, out: Array<Any?>) {
    val parity = 2 % 2
    val seedStep = flowSeed + 35
    flowState = seedStep % 128
    if (seedStep % 2 != 0) {
        throw NullPointerException()
    }
    val chars: CharArray? = text?.toCharArray()
    val cursor = DecodeCursor()
    // The first four chars of the prepared array act as a repeating mask: each later char is XORed
    // with decoded[index % 4] before decodeChar, and those four chars are left out of the result.
    val decoded = DecodeCursor.prepare(cipherKey xor 0x2352afcd87350586L, chars, key)
    // Starting at index 4 skips the mask chars. offset counts from 0 within the payload, so index
    // 6 gives offset 2.
    cursor.index = 4
    while (cursor.index < decoded.size) {
        cursor.offset = cursor.index - 4
        decoded[cursor.index] = CharDecoder.decodeChar(
            decoded[cursor.index].code xor decoded[cursor.index % 4].code, cursor.offset, cipherKey
        )
        // The loop ends only when CharDecoder.advance moves cursor.index to decoded.size or
        // beyond, because nothing else here changes the index.
        CharDecoder.advance(cursor, cursor)
        val stateStep = flowState + 15
        flowSeed = stateStep % 128
        val stateParity = stateStep % 2
    }
    // decoded.size - 4 must not be negative, so prepare has to return at least the four mask
    // chars.
    out[0] = String(decoded, 4, decoded.size - 4)
}

// Decodes a string of length + 1 chars from the name table into out[0]
private fun decodeTable(start: Int, length: Int, seed: Byte, out: Array<Any?>) {
    val table = stringTable
    // One char per byte: size counts the seed-derived first byte plus length table-driven bytes,
    // so length must be at least 0.
    val size = length + 1
    // Table reads walk upward from 755 - start. For example, start 408 begins at index 347, and
    // byte k (k ≥ 1) is byte k - 1 plus table[754 - start + k] minus 2.
    var position = 755 - start
    val bytes = ByteArray(size)
    // The first output byte is seed + 44 cut to 8 bits by toByte; seed 10 gives byte 54.
    var delta = seed + 44
    var count: Int
    var value: Int
    var finished = false
    if (table == null) {
        count = 0
        value = position
    } else {
        value = delta
        bytes[0] = value.toByte()
        count = 1
        // With length 0 only the seed byte is produced and the table is never read.
        if (count == size) {
            finished = true
        } else {
            delta = table[position].toInt()
        }
    }
    while (!finished) {
        // position moves up by one per byte, and the delta fetched at the end of an iteration
        // feeds the byte built in the next one.
        position++
        value = value + delta - 2
        bytes[count++] = value.toByte()
        // Breaking here skips a fetch no later byte would use, so the highest index read is 754 -
        // start + length.
        if (count == size) {
            break
        }
        delta = table!![position].toInt()
    }
    // ISO_8859_1 maps each byte 0..255 to the char with the same code, so the string has exactly
    // size chars.
    out[0] = String(bytes, Charsets.ISO_8859_1)
}

/**
 * Supplies the 781-byte array that decodeTable indexes and sets tableBase as a side effect; it
 * runs once, from the stringTable initializer.
 */
private fun loadStringTable(): ByteArray {
    val bytes = ByteArray(781)
    System.arraycopy(("" as java.lang.String).getBytes(""), 0, bytes, 0, 781)
    tableBase = 226
    return bytes
}

/**
 * Decodes two strings from the table, turns a reflective call on them into an array of Int codes,
 * then steps through the codes with machine until an action returns an ISpinEMV or a failure
 * escapes the handler ranges. Reflection failures are unwrapped to their cause before being
 * rethrown.
 */
@Throws(SpinInitializingException::class)
fun createSpinEmv(devInfo: JSONObject): ISpinEMV? {
    // machine is built from devInfo before any decoding and is the only object the dispatch loop
    // feeds codes to.
    val machine = PickingMockCardAlertKt(devInfo)
    // !! throws if stringTable is null. Every table index below reads from this one array.
    val table = stringTable!!
    val receiverOut = arrayOfNulls<Any>(1)
    // tableBase is 226 here, and 226 or 0x20d is 751, so reading starts at 755 - 751 = 4 and
    // yields 344 chars.
    decodeTable((tableBase or 0x20d).toShort().toInt(), 343, table[40], receiverOut)
    val receiverText = receiverOut[0] as String
    // One table byte supplies both the length and the seed of the argument decode.
    val argumentLength = table[104].toInt()
    val argumentOut = arrayOfNulls<Any>(1)
    decodeTable(408, argumentLength, argumentLength.toByte(), argumentOut)
    val argumentText = argumentOut[0] as String

    // The decoded class and its parameter type use identical decode arguments, so both name the
    // same class. The method runs on receiverText with argumentText and must return an array, or
    // the cast fails.
    val parts = try {
        val classOut = arrayOfNulls<Any>(1)
        decodeTable(408, table[50].toInt(), table[401], classOut)
        val cls = Class.forName(classOut[0] as String)
        val nameOut = arrayOfNulls<Any>(1)
        decodeTable(393, table[65].toInt(), table[469], nameOut)
        val methodName = nameOut[0] as String
        val typeOut = arrayOfNulls<Any>(1)
        decodeTable(408, table[50].toInt(), table[401], typeOut)
        val paramType = Class.forName(typeOut[0] as String)
        cls.getMethod(methodName, paramType).invoke(receiverText, argumentText) as Array<*>
    } catch (e: Throwable) {
        // Method.invoke wraps an exception thrown by the target in InvocationTargetException, and
        // throwing its cause re-raises the original. A failure with no cause is rethrown as it is.
        throw e.cause ?: e
    }

    // Instruction codes parsed from the decoded parts
    val codes = IntArray(parts.size)
    // Each element becomes one Int through two calls on the same decoded class: a static
    // one-argument method returns a value, then a no-argument method on that value returns the
    // Int.
    for (i in parts.indices) {
        val element = parts[i]
        val code = try {
            val classOut = arrayOfNulls<Any>(1)
            decodeTable(389, table[618].toInt(), table[401], classOut)
            val cls = Class.forName(classOut[0] as String)
            val nameOut = arrayOfNulls<Any>(1)
            decodeTable(373, table[4].toInt(), (table[623] + 1).toByte(), nameOut)
            val methodName = nameOut[0] as String
            val typeOut = arrayOfNulls<Any>(1)
            decodeTable(408, table[50].toInt(), table[401], typeOut)
            val paramType = Class.forName(typeOut[0] as String)
            val boxed = cls.getMethod(methodName, paramType).invoke(null, element)
            val valueClassOut = arrayOfNulls<Any>(1)
            decodeTable(389, table[618].toInt(), table[401], valueClassOut)
            val valueClass = Class.forName(valueClassOut[0] as String)
            val valueNameOut = arrayOfNulls<Any>(1)
            decodeTable(367, table[6].toInt(), table[2], valueNameOut)
            valueClass.getMethod(valueNameOut[0] as String).invoke(boxed) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // codes keeps the order of parts, so codes[pc] follows the array returned above.
        codes[i] = code
    }

    // Runs the instruction codes; failures go to the handler ranges below
    var pc = 0
    while (true) {
        // next is fixed before execute runs, so the failure ranges below test the position after
        // the failing code, not a jump target.
        val next = pc + 1
        try {
            // A negative result selects an action, and any other value falls through to pc = next.
            // Actions ending in continue jump to a fixed index, and the rest also advance to next.
            // An index past codes.size throws inside the try and reaches the handler.
            when (machine.execute(codes[pc])) {
                -40 -> {
                    pc = 100
                    continue
                }
                -39 -> {
                    machine.execute(29)
                    val value = machine.intResult
                    // The test reduces to value == 1: only 1 jumps to 93, and 0 or any other value
                    // goes to 31.
                    if (value != 0 && value == 1) {
                        pc = 93
                        continue
                    }
                    pc = 31
                    continue
                }
                -38 -> {
                    // Operand protocol used throughout: paramCount is set to the number of
                    // operands the action then reads, and execute(3) is called. Each operand is
                    // then read with execute(4) into objectResult or execute(7) into intResult.
                    machine.paramCount = 1
                    machine.execute(3)
                    machine.execute(4)
                    // An Int goes back to machine by setting paramCount and calling execute(8).
                    // Here that Int is the operand's hashCode, and a null operand throws at !! and
                    // is routed to the handler.
                    machine.paramCount = machine.objectResult!!.hashCode()
                    machine.execute(8)
                }
                -37 -> {
                    pc = 101
                    continue
                }
                -36 -> {
                    pc = 103
                    continue
                }
                -35 -> {
                    // Only intResult 0 after execute(24) jumps to 91; any other value continues at
                    // next.
                    machine.execute(24)
                    if (machine.intResult == 0) {
                        pc = 91
                        continue
                    }
                }
                -34 -> {
                    pc = 53
                    continue
                }
                -33 -> {
                    pc = 81
                    continue
                }
                -32 -> {
                    // Same test as the -35 action, with jump target 80.
                    machine.execute(24)
                    if (machine.intResult == 0) {
                        pc = 80
                        continue
                    }
                }
                -31 -> {
                    machine.paramCount = 1
                    machine.execute(3)
                    machine.execute(7)
                    // The int operand is kept in file-level savedInt instead of being handed back
                    // to machine.
                    savedInt = machine.intResult
                }
                -30 -> {
                    machine.paramCount = sharedFlag
                    machine.execute(8)
                }
                -29 -> {
                    pc = 71
                    continue
                }
                -28 -> {
                    pc = 82
                    continue
                }
                -27 -> {
                    machine.execute(12)
                    // This is the only normal exit. A null objectResult is returned as null, while
                    // a value of another type fails the cast inside the try and goes to the
                    // handler.
                    return machine.objectResult as ISpinEMV?
                }
                -26 -> {
                    pc = 1
                    continue
                }
                -25 -> {
                    pc = 61
                    continue
                }
                -24 -> {
                    // -24 and -3 decode the same class and parameter types and differ only in the
                    // method-name decode. Both call a static two-argument method and discard its
                    // result.
                    machine.paramCount = 2
                    machine.execute(3)
                    machine.execute(4)
                    val first = machine.objectResult
                    machine.execute(4)
                    val second = machine.objectResult
                    try {
                        val classOut = arrayOfNulls<Any>(1)
                        decodeTable(360, table[375].toInt(), (-table[460]).toByte(), classOut)
                        val cls = Class.forName(classOut[0] as String)
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeTable(table[104].toInt(), table[467].toInt(), (-table[355]).toByte(), nameOut)
                        val methodName = nameOut[0] as String
                        val firstTypeOut = arrayOfNulls<Any>(1)
                        decodeTable(311, table[50].toInt(), table[401], firstTypeOut)
                        val firstType = Class.forName(firstTypeOut[0] as String)
                        val secondTypeOut = arrayOfNulls<Any>(1)
                        decodeTable(408, table[50].toInt(), table[401], secondTypeOut)
                        val secondType = Class.forName(secondTypeOut[0] as String)
                        cls.getMethod(methodName, firstType, secondType).invoke(null, first, second)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                -23 -> {
                    // Two int operands go to a static (int, int) method, and its Int result
                    // returns to machine through paramCount and execute(8).
                    machine.paramCount = 2
                    machine.execute(3)
                    machine.execute(7)
                    val first = machine.intResult
                    machine.execute(7)
                    val second = machine.intResult
                    val result = try {
                        val classOut = arrayOfNulls<Any>(1)
                        decodeTable(table[482].toInt(), table[547].toInt(), table[487], classOut)
                        val cls = Class.forName(classOut[0] as String)
                        val nameLength = table[31].toInt()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeTable(nameLength, nameLength, (table[469] - 1).toByte(), nameOut)
                        cls.getMethod(
                            nameOut[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        ).invoke(null, first, second) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    machine.paramCount = result
                    machine.execute(8)
                }
                -22 -> {
                    // Actions that produce an object store it in machine.context and then call
                    // execute(2); -22, -10 and -2 store an empty string this way.
                    machine.context = ""
                    machine.execute(2)
                }
                -21 -> {
                    pc = 67
                    continue
                }
                -20 -> {
                    machine.paramCount = 1
                    machine.execute(3)
                    machine.execute(4)
                    val argument = machine.objectResult
                    val result = try {
                        val classOut = arrayOfNulls<Any>(1)
                        decodeTable(88, table[375].toInt(), table[2], classOut)
                        val cls = Class.forName(classOut[0] as String)
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeTable(table[716].toInt(), table[31].toInt(), (-table[355]).toByte(), nameOut)
                        val methodName = nameOut[0] as String
                        val typeOut = arrayOfNulls<Any>(1)
                        // This parameter-type decode uses the same arguments as the class decode
                        // in the -4 action.
                        decodeTable(296, -table[390], table[2], typeOut)
                        val paramType = Class.forName(typeOut[0] as String)
                        cls.getMethod(methodName, paramType).invoke(null, argument)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    machine.context = result
                    machine.execute(2)
                }
                -19 -> {
                    machine.execute(12)
                    // The throw happens inside the try, so the catch below routes it like any
                    // other failure, and it escapes only outside the handler ranges.
                    throw machine.objectResult as Throwable
                }
                -18 -> {
                    machine.context = SpinInitializingException
                    machine.execute(2)
                }
                -17 -> {
                    machine.paramCount = 1
                    machine.execute(3)
                    machine.execute(4)
                    // The value returned by KernelLogger.log, not the message itself, becomes
                    // context.
                    machine.context = KernelLogger.log(machine.objectResult as String)
                    machine.execute(2)
                }
                -16 -> {
                    machine.paramCount = 1
                    machine.execute(3)
                    machine.execute(4)
                    machine.context = machine.objectResult!!.toString()
                    machine.execute(2)
                }
                -15 -> {
                    machine.paramCount = 1
                    machine.execute(3)
                    machine.execute(4)
                    val argument = machine.objectResult
                    val result = try {
                        val classOut = arrayOfNulls<Any>(1)
                        decodeTable(139, table[50].toInt(), table[487], classOut)
                        val cls = Class.forName(classOut[0] as String)
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeTable(124, table[423].toInt(), table[716], nameOut)
                        val methodName = nameOut[0] as String
                        val typeOut = arrayOfNulls<Any>(1)
                        // This type decode matches the one used by all three class checks in the
                        // catch block.
                        decodeTable(106, table[423].toInt(), table[401], typeOut)
                        val paramType = Class.forName(typeOut[0] as String)
                        cls.getMethod(methodName, paramType).invoke(null, argument)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    machine.context = result
                    machine.execute(2)
                }
                -14 -> {
                    machine.paramCount = 2
                    machine.execute(3)
                    machine.execute(4)
                    val target = machine.objectResult
                    machine.execute(4)
                    val argument = machine.objectResult
                    val result = try {
                        val classOut = arrayOfNulls<Any>(1)
                        // -9 and -14 decode the class with the same arguments, so -14 calls a
                        // method of the class that -9 instantiates.
                        decodeTable(171, table[0].toInt(), table[401], classOut)
                        val cls = Class.forName(classOut[0] as String)
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeTable(144, table[69].toInt(), table[487], nameOut)
                        val methodName = nameOut[0] as String
                        val typeOut = arrayOfNulls<Any>(1)
                        decodeTable(408, table[50].toInt(), table[401], typeOut)
                        val paramType = Class.forName(typeOut[0] as String)
                        // target must be an instance of cls. Otherwise invoke throws
                        // IllegalArgumentException, which has no cause and is rethrown as is.
                        cls.getMethod(methodName, paramType).invoke(target, argument)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    machine.context = result
                    machine.execute(2)
                }
                -13 -> {
                    machine.paramCount = 1
                    machine.execute(3)
                    machine.execute(4)
                    val target = machine.objectResult
                    val result = try {
                        val classOut = arrayOfNulls<Any>(1)
                        decodeTable(408, table[50].toInt(), table[401], classOut)
                        val cls = Class.forName(classOut[0] as String)
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeTable(149, table[69].toInt(), table[2], nameOut)
                        cls.getMethod(nameOut[0] as String).invoke(target)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    machine.context = result
                    machine.execute(2)
                }
                -12 -> {
                    machine.paramCount = 2
                    machine.execute(3)
                    machine.execute(4)
                    val text = machine.objectResult as String?
                    machine.execute(7)
                    val key = machine.intResult
                    val textOut = arrayOfNulls<Any>(1)
                    // decodeKeyed runs on the text operand with the int operand as key, and its
                    // result becomes context.
                    decodeKeyed(text, key, textOut)
                    machine.context = textOut[0] as String
                    machine.execute(2)
                }
                -11 -> {
                    machine.paramCount = 3
                    machine.execute(3)
                    machine.execute(4)
                    val haystack = machine.objectResult as CharSequence?
                    machine.execute(4)
                    val needle = machine.objectResult as CharSequence?
                    machine.execute(7)
                    // TextUtils.indexOf searches haystack for needle starting at the third
                    // operand's index and returns -1 when needle is absent; that Int goes back
                    // through execute(8).
                    machine.paramCount = TextUtils.indexOf(haystack, needle, machine.intResult)
                    machine.execute(8)
                }
                -10 -> {
                    machine.context = ""
                    machine.execute(2)
                }
                -9 -> {
                    val result = try {
                        val classOut = arrayOfNulls<Any>(1)
                        decodeTable(171, table[0].toInt(), table[401], classOut)
                        // getDeclaredConstructor finds a no-argument constructor of any
                        // visibility, but newInstance still needs it to be accessible from here.
                        Class.forName(classOut[0] as String).getDeclaredConstructor().newInstance()
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    machine.context = result
                    machine.execute(2)
                }
                -8 -> {
                    pc = 63
                    continue
                }
                -7 -> {
                    machine.paramCount = 1
                    machine.execute(3)
                    machine.execute(4)
                    val target = machine.objectResult
                    val result = try {
                        val classOut = arrayOfNulls<Any>(1)
                        // -7 and -6 share this class decode: -7 calls a no-argument method on the
                        // operand, and -6 calls a one-argument method.
                        decodeTable(237, table[571] - 1, table[2], classOut)
                        val cls = Class.forName(classOut[0] as String)
                        val nameLength = table[65].toInt()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeTable(175, nameLength, (nameLength or 0x32).toByte(), nameOut)
                        cls.getMethod(nameOut[0] as String).invoke(target)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    machine.context = result
                    machine.execute(2)
                }
                -6 -> {
                    machine.paramCount = 2
                    machine.execute(3)
                    machine.execute(4)
                    val target = machine.objectResult
                    machine.execute(4)
                    val argument = machine.objectResult
                    val result = try {
                        val classOut = arrayOfNulls<Any>(1)
                        decodeTable(237, table[571] - 1, table[2], classOut)
                        val cls = Class.forName(classOut[0] as String)
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeTable(195, -table[386], table[469], nameOut)
                        val methodName = nameOut[0] as String
                        val typeOut = arrayOfNulls<Any>(1)
                        decodeTable(408, table[50].toInt(), table[401], typeOut)
                        val paramType = Class.forName(typeOut[0] as String)
                        cls.getMethod(methodName, paramType).invoke(target, argument)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    machine.context = result
                    machine.execute(2)
                }
                -5 -> {
                    machine.paramCount = 1
                    machine.execute(3)
                    machine.execute(4)
                    val target = machine.objectResult
                    val result = try {
                        val classOut = arrayOfNulls<Any>(1)
                        decodeTable(262, table[423].toInt(), (-table[724]).toByte(), classOut)
                        val cls = Class.forName(classOut[0] as String)
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeTable(244, table[6].toInt(), (table[623] - 1).toByte(), nameOut)
                        cls.getMethod(nameOut[0] as String).invoke(target)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    machine.context = result
                    machine.execute(2)
                }
                -4 -> {
                    val result = try {
                        val classOut = arrayOfNulls<Any>(1)
                        decodeTable(296, -table[390], table[2], classOut)
                        val cls = Class.forName(classOut[0] as String)
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeTable(268, table[4].toInt(), table[0], nameOut)
                        // invoke(null) calls a static no-argument method.
                        cls.getMethod(nameOut[0] as String).invoke(null)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    machine.context = result
                    machine.execute(2)
                }
                -3 -> {
                    machine.paramCount = 2
                    machine.execute(3)
                    machine.execute(4)
                    val first = machine.objectResult
                    machine.execute(4)
                    val second = machine.objectResult
                    try {
                        val classOut = arrayOfNulls<Any>(1)
                        decodeTable(360, table[375].toInt(), (-table[460]).toByte(), classOut)
                        val cls = Class.forName(classOut[0] as String)
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeTable(331, -table[386], (-table[355]).toByte(), nameOut)
                        val methodName = nameOut[0] as String
                        val firstTypeOut = arrayOfNulls<Any>(1)
                        decodeTable(311, table[50].toInt(), table[401], firstTypeOut)
                        val firstType = Class.forName(firstTypeOut[0] as String)
                        val secondTypeOut = arrayOfNulls<Any>(1)
                        decodeTable(408, table[50].toInt(), table[401], secondTypeOut)
                        val secondType = Class.forName(secondTypeOut[0] as String)
                        cls.getMethod(methodName, firstType, secondType).invoke(null, first, second)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                -2 -> {
                    machine.context = ""
                    machine.execute(2)
                }
                -1 -> {
                    pc = 58
                    continue
                }
                else -> {
                }
            }
        } catch (failure: Throwable) {
            // All three checks decode with the same arguments, so they test one class. A failure
            // of that class maps next 4..11 to 11, and next 31..35 or 93..100 to 35. Otherwise, a
            // failure of any class with next in 96..100 goes to 92, and all others are rethrown.
            val typeOut = arrayOfNulls<Any>(1)
            decodeTable(106, table[423].toInt(), table[401], typeOut)
            if (Class.forName(typeOut[0] as String).isInstance(failure) && next >= 4 && next <= 11) {
                pc = 11
            } else {
                val secondTypeOut = arrayOfNulls<Any>(1)
                decodeTable(106, table[423].toInt(), table[401], secondTypeOut)
                // For example, a failure of the checked class while running codes[32] has next 33
                // and resumes at 35, while a failure of another class at codes[97] has next 98 and
                // resumes at 92.
                if (!Class.forName(secondTypeOut[0] as String).isInstance(failure) || next < 31 || next > 35) {
                    val thirdTypeOut = arrayOfNulls<Any>(1)
                    decodeTable(106, table[423].toInt(), table[401], thirdTypeOut)
                    if (!Class.forName(thirdTypeOut[0] as String).isInstance(failure) || next < 93 || next > 100) {
                        if (next < 96 || next > 100) {
                            throw failure
                        }
                        pc = 92
                    } else {
                        pc = 35
                    }
                } else {
                    pc = 35
                }
            }
            // The caught Throwable is given to machine as context before execute(30). The loop
            // then resumes at the chosen pc and skips the pc = next step.
            machine.context = failure
            machine.execute(30)
            continue
        }
        pc = next
    }
}
