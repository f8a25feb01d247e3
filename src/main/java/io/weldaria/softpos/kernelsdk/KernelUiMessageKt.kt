/*
 * Turns a SpinEMVMessageSignal into a KernelUiMessage by running a list of integer instructions
 * through the runner that country returns, while host code here carries out the steps the runner
 * hands back. Both entry points build their instruction list the same way: decodeBytes derives the
 * program text, its separator and every reflected class and method name from the byte table that
 * loadData installs while the file's properties initialise. Each loop calls runner.execute on the
 * current instruction. A negative result selects a host action or a jump, and anything else moves
 * on to the next instruction. lastId, savedValue and the scramble counters are file-wide, so calls
 * to either program read and change the same values.
 */
package io.weldaria.softpos.kernelsdk

import android.content.Context
import android.os.Process
import android.text.TextUtils
import io.weldaria.softpos.R
import io.weldaria.softpos.kernelsdk.nfcreaders.readers.WiseasyV2Reader
import io.weldaria.spin.msg.SpinEMVMessageIdentifier
import io.weldaria.spin.msg.SpinEMVMessageSignal
import runtime.cipher.reader.ReaderTransaction

/**
 * Two counters kept modulo 128 and updated several times per decodeChars call. The parity of each
 * sum decides which xor branch a character takes, so decoded output depends on how many decodes
 * ran before.
 */
private var scramble = 0
private var scrambleSeed = 1
/**
 * Byte table that decodeBytes reads. It is null until loadData runs during property
 * initialisation, and the data!! reads in both entry points rely on that having happened first.
 */
private var data: ByteArray? = null
/**
 * Set to 130 by loadData and OR-ed into offsets and spans by the entry points. For example, 130 or
 * 0x321 gives 0x3A3 (931), 130 or 0x330 gives 0x3B2 (946), and 130 or 0x31d gives 0x39F (927), a
 * 5-byte span.
 */
private var dataKey = 0

// The table is loaded after dataKey is reset and before the remaining fields get their values.
private var lastId = run {
    loadData()
    0
}
/**
 * Starts at 1. Instruction -73 here and -15 in resolveString store a runner int into it, and -82
 * hands it back to the runner as argCount.
 */
private var savedValue = 1
/**
 * Key mixed into characters in decodeChars. Its magnitude is smaller than the divisor used in the
 * even branch, so that integer division yields 0.
 */
private var charKey = -4090385813322409260L

/**
 * Decodes text one character at a time with key. Each char goes through KernelState.mixChar
 * together with a ReaderTransaction that holds the key and the running index. The resulting long
 * is xored according to the branch chosen for that step, and its low 16 bits become the output
 * char, so the output has the same length as text.
 */
private fun decodeChars(text: String?, key: Int): String {
    // The counters alternate roles: scrambleSeed feeds scramble here and inside the loop scramble
    // feeds scrambleSeed, so every step moves both forward.
    val first = scrambleSeed + 83
    scramble = first % 128
    if (first % 2 != 0) {
        36 / 0
    }
    // A null text makes this cast to a non-null CharArray throw instead of producing an empty
    // string.
    val chars = text?.toCharArray() as CharArray
    // A single ReaderTransaction carries both the key and the loop index. It is passed as both
    // arguments to mixChar and nextIndex, and its index is reset to 0 before each of the two
    // passes.
    val transaction = ReaderTransaction()
    transaction.key = key
    val length = chars.size
    // Holds the mixed value of each character as a long, so the xor with 64-bit constants keeps
    // every bit until the final narrowing in the second pass.
    val mixed = LongArray(length)
    transaction.index = 0
    val second = scrambleSeed + 29
    scramble = second % 128
    while (transaction.index < chars.size) {
        // Each character advances scrambleSeed from scramble. An even step takes the first branch
        // and an odd step the second.
        val step = scramble + 81
        scrambleSeed = step % 128
        if (step % 2 == 0) {
            // charKey / 5700194616629469904L divides a value of smaller magnitude, so the quotient
            // is 0 and this branch stores the mixChar result unchanged.
            mixed[transaction.index] = KernelState.mixChar(chars[transaction.index], transaction, transaction) xor
                (charKey / 5700194616629469904L)
        } else {
            val index = transaction.index
            val value = KernelState.mixChar(chars[transaction.index], transaction, transaction)
            // Odd steps xor the mixChar result with both the fixed constant and charKey.
            mixed[index] = 0x4f1b28cd8acb22d0L xor charKey xor value
        }
        // The loop condition reads transaction.index, so this call is what moves the loop toward
        // chars.size.
        WiseasyV2Reader.nextIndex(transaction, transaction)
    }
    val result = CharArray(length)
    transaction.index = 0
    // The second pass narrows each long: toInt() keeps the low 32 bits and toChar() the low 16.
    // For example, 0x100000041 becomes 0x41, the char 'A'.
    while (transaction.index < chars.size) {
        result[transaction.index] = mixed[transaction.index].toInt().toChar()
        WiseasyV2Reader.nextIndex(transaction, transaction)
    }
    val decoded = String(result)
    val last = scrambleSeed + 89
    scramble = last % 128
    if (last % 2 != 0) {
        throw NullPointerException()
    }
    return decoded
}

/**
 * Builds a string of 932 - span bytes. The first byte is base + 44, and each following byte is the
 * previous value minus the next table byte minus 2, reading the table from start + 4 onward. For
 * example, base 10 gives 54 first; with table bytes 3 and 5 the next two are 54 - 3 - 2 = 49 and
 * 49 - 5 - 2 = 42. ISO-8859-1 maps each byte to exactly one char.
 */
private fun decodeBytes(base: Byte, start: Short, span: Int): String {
    val first = base + 44
    var offset = start + 4
    val table = data
    // span must stay below 932 so the first write fits. For example, span 916 gives a 16-byte
    // array whose last index is 15.
    val bytes = ByteArray(932 - span)
    val last = 931 - span
    // Index of the last byte written. It starts at -1 so the first increment lands on 0.
    var written = -1
    var position: Int
    var delta: Int
    if (table == null) {
        position = offset
        delta = last
    } else {
        written++
        bytes[written] = first.toByte()
        // A one-byte result (span 931) returns here without reading the table.
        if (written == last) {
            return String(bytes, Charsets.ISO_8859_1)
        }
        // The first delta is read before the loop, so the loop can subtract first and fetch
        // afterwards, keeping table reads one position ahead of writes.
        delta = table[offset].toInt()
        position = offset
        offset = first
    }
    // Each pass writes one byte and checks for the end before the next table read. An n-byte
    // result therefore reads the table n - 1 times, from start + 4 through start + n + 2.
    while (true) {
        // offset carries the previous value as an Int and only toByte() truncates it. The running
        // value may go negative while the stored bytes wrap modulo 256.
        position++
        offset = offset - delta - 2
        written++
        bytes[written] = offset.toByte()
        if (written == last) {
            break
        }
        delta = table!![position].toInt()
    }
    return String(bytes, Charsets.ISO_8859_1)
}

/**
 * Installs a fresh 1674-byte table and sets dataKey. Decodes must keep start + length + 2 below
 * 1674; for example, start 1644 with span 905 gives 27 bytes read up to index 1673, and the
 * largest fixed index used directly is 1660.
 */
private fun loadData() {
    val bytes = ByteArray(1674)
    System.arraycopy("".toByteArray(charset("ISO-8859-1")), 0, bytes, 0, 1674)
    data = bytes
    dataKey = 130
}

// Runs the encoded instruction program on the runner; the program text and the
// separator between its numbers are decoded from the table.
private fun resolveString(context: Context?, id: Int, text: String?): String? {
    // country builds the runner from this call's context, id and text. Every later step exchanges
    // values with it only through its registers and operands.
    val runner = country(context, id, text)
    val table = data!!
    // The program text starts at table[258] OR 0x556 and is 932 - 788 = 144 bytes long.
    val programBase = table[258]
    val programText = decodeBytes(programBase, (programBase.toInt() or 0x556).toShort(), 788)
    val separatorBase = table[135]
    val separatorStart = (separatorBase.toInt() or 0x3a3).toShort()
    // The separator's start doubles as its span, so its length is 932 minus that start.
    val separator = decodeBytes(separatorBase, separatorStart, separatorStart.toInt())
    // Splits the program text on the separator through a one-argument instance method found by
    // reflection. The result must be an array, or the cast throws.
    val parts = try {
        // ownerClass and argClass are decoded from identical arguments, so the split method takes
        // a parameter of its own class.
        val ownerClass = Class.forName(decodeBytes(table[988], (dataKey or 0x321).toShort(), 916))
        val methodName = decodeBytes((-table[3]).toByte(), (dataKey or 0x330).toShort(), dataKey or 0x31d)
        val argClass = Class.forName(decodeBytes(table[988], (dataKey or 0x321).toShort(), 916))
        ownerClass.getMethod(methodName, argClass).invoke(programText, separator) as Array<*>
    } catch (e: Throwable) {
        // Reflection wraps exceptions thrown by the invoked method. Rethrowing the cause passes
        // the original exception to the caller, falling back to the wrapper itself when there is
        // no cause.
        throw e.cause ?: e
    }
    // One Int per part: a static method turns the part into a boxed value, and a no-argument
    // method on that value unboxes it. A part that fails to convert aborts the whole call.
    val instructions = IntArray(parts.size)
    for (index in parts.indices) {
        val part = parts[index]
        instructions[index] = try {
            // The parsing class and the value class come from the same decode, so the static
            // method and the unboxing method live on one class.
            val ownerClass = Class.forName(decodeBytes(table[988], (dataKey or 0x334).toShort(), dataKey or 0x311))
            val methodName = decodeBytes((table[1056] + 1).toByte(), (dataKey or 0x344).toShort(), 925)
            val argClass = Class.forName(decodeBytes(table[988], (dataKey or 0x321).toShort(), 916))
            val boxed = ownerClass.getMethod(methodName, argClass).invoke(null, part)
            val valueClass = Class.forName(decodeBytes(table[988], (dataKey or 0x334).toShort(), dataKey or 0x311))
            valueClass.getMethod(decodeBytes(table[992], 972.toShort(), 924)).invoke(boxed) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }
    // pc indexes instructions. Each case below returns, throws, or yields the next pc, and a pc
    // past the end of the array throws ArrayIndexOutOfBoundsException.
    var pc = 0
    while (true) {
        // next is computed before execute, so the catch block can still tell which instruction was
        // running when something failed.
        val next = pc + 1
        pc = try {
            // Negative results are host requests; plain numbers in the branches are jump targets,
            // and any other result falls through to next.
            when (runner.execute(instructions[pc])) {
                -21 -> 39
                -20 -> {
                    runner.execute(15)
                    // execute(15) leaves a value in intRegister; a non-zero value jumps to 22 and
                    // zero jumps to 34.
                    if (runner.intRegister != 0) 22 else 34
                }
                -19 -> {
                    runner.execute(43)
                    // Throws the Throwable the runner holds. Because this throw sits inside the
                    // try, the catch range below may still hand it back to the runner.
                    throw runner.objectRegister as Throwable
                }
                -18 -> 40
                -17 -> 42
                -16 -> {
                    runner.execute(51)
                    // A zero from execute(51) jumps to 32; anything else continues in order.
                    if (runner.intRegister == 0) 32 else next
                }
                -15 -> {
                    // Pulls one int from the runner and stores it in the file-wide savedValue,
                    // which toKernelUiMessage hands back at -82.
                    runner.argCount = 1
                    runner.execute(3)
                    runner.execute(16)
                    savedValue = runner.intRegister
                    next
                }
                -14 -> {
                    // Pushes the file-wide lastId, set by -83 in toKernelUiMessage, back to the
                    // runner through argCount and execute(12).
                    runner.argCount = lastId
                    runner.execute(12)
                    next
                }
                -13 -> {
                    runner.execute(43)
                    // Returns the program's result: whatever object the runner holds, cast to
                    // String?. A non-String value throws ClassCastException.
                    return runner.objectRegister as String?
                }
                -12 -> 1
                -11 -> 24
                -10 -> {
                    // Sets argCount to the number of values wanted and calls execute(3), then
                    // reads one object per execute(4). Both objects go to a static two-argument
                    // method whose return value is discarded.
                    runner.argCount = 2
                    runner.execute(3)
                    runner.execute(4)
                    val first = runner.objectRegister
                    runner.execute(4)
                    val second = runner.objectRegister
                    try {
                        val ownerClass = Class.forName(
                            decodeBytes(table[1048], (dataKey or 0x351).toShort(), dataKey or 0x304)
                        )
                        val methodName = decodeBytes(table[943], 1644.toShort(), 905)
                        val firstClass = Class.forName(decodeBytes(table[988], 1028.toShort(), 916))
                        val secondClass = Class.forName(decodeBytes(table[988], (dataKey or 0x321).toShort(), 916))
                        ownerClass.getMethod(methodName, firstClass, secondClass).invoke(null, first, second)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    next
                }
                -9 -> {
                    // Hands an empty string to the runner through initialObject and execute(2),
                    // the route every host result below also takes.
                    runner.initialObject = ""
                    runner.execute(2)
                    next
                }
                -8 -> {
                    // Pulls a target object and an int, calls a method taking one int on the
                    // target, and hands its return value back.
                    runner.argCount = 2
                    runner.execute(3)
                    runner.execute(4)
                    val target = runner.objectRegister
                    runner.execute(16)
                    val value = runner.intRegister
                    val result = try {
                        val ownerClass = Class.forName(
                            decodeBytes((-table[1660]).toByte(), 1521.toShort(), dataKey or 0x305)
                        )
                        val methodName = decodeBytes((table[1001] - 1).toByte(), 1153.toShort(), dataKey or 0x319)
                        ownerClass.getMethod(methodName, Int::class.java).invoke(target, value)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    runner.initialObject = result
                    runner.execute(2)
                    next
                }
                -7 -> {
                    // Like -8, but the second pulled value is an object and the method parameter
                    // type is decoded from the table.
                    runner.argCount = 2
                    runner.execute(3)
                    runner.execute(4)
                    val target = runner.objectRegister
                    runner.execute(4)
                    val argument = runner.objectRegister
                    val result = try {
                        val ownerClass = Class.forName(decodeBytes((-table[1660]).toByte(), 1131.toShort(), 909))
                        val methodName = decodeBytes(table[943], 1619.toShort(), dataKey or 0x308)
                        val argClass = Class.forName(
                            decodeBytes((-table[1660]).toByte(), 1564.toShort(), dataKey or 0x301)
                        )
                        ownerClass.getMethod(methodName, argClass).invoke(target, argument)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    runner.initialObject = result
                    runner.execute(2)
                    next
                }
                -6 -> {
                    // Calls a one-argument method on the target only for its effect; nothing is
                    // handed back to the runner.
                    runner.argCount = 2
                    runner.execute(3)
                    runner.execute(4)
                    val target = runner.objectRegister
                    runner.execute(4)
                    val argument = runner.objectRegister
                    try {
                        val ownerClass = Class.forName(
                            decodeBytes((-table[1660]).toByte(), 1564.toShort(), dataKey or 0x301)
                        )
                        val methodName = decodeBytes((-table[3]).toByte(), 1611.toShort(), dataKey or 0x319)
                        val argClass = Class.forName(decodeBytes(table[988], 1596.toShort(), 916))
                        ownerClass.getMethod(methodName, argClass).invoke(target, argument)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    next
                }
                -5 -> {
                    // Creates an instance through a reflected one-argument constructor and hands
                    // the new object to the runner.
                    runner.argCount = 1
                    runner.execute(3)
                    runner.execute(4)
                    val argument = runner.objectRegister
                    val result = try {
                        val ownerClass = Class.forName(decodeBytes(table[988], 1596.toShort(), 916))
                        val argClass = Class.forName(decodeBytes(table[988], (dataKey or 0x321).toShort(), 916))
                        ownerClass.getDeclaredConstructor(argClass).newInstance(argument)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    runner.initialObject = result
                    runner.execute(2)
                    next
                }
                -4 -> {
                    // Same as -5, but the constructor's class and its parameter class are decoded
                    // from identical arguments, so the class is built from an instance of itself.
                    runner.argCount = 1
                    runner.execute(3)
                    runner.execute(4)
                    val argument = runner.objectRegister
                    val result = try {
                        val ownerClass = Class.forName(
                            decodeBytes((-table[1660]).toByte(), 1564.toShort(), dataKey or 0x301)
                        )
                        val argClass = Class.forName(
                            decodeBytes((-table[1660]).toByte(), 1564.toShort(), dataKey or 0x301)
                        )
                        ownerClass.getDeclaredConstructor(argClass).newInstance(argument)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    runner.initialObject = result
                    runner.execute(2)
                    next
                }
                -3 -> {
                    // Calls a no-argument method on the pulled object and hands its result back;
                    // -2 does the same with another class and method.
                    runner.argCount = 1
                    runner.execute(3)
                    runner.execute(4)
                    val target = runner.objectRegister
                    val result = try {
                        val ownerClass = Class.forName(
                            decodeBytes((-table[1660]).toByte(), 1521.toShort(), dataKey or 0x305)
                        )
                        ownerClass.getMethod(decodeBytes((table[1001] - 1).toByte(), 1549.toShort(), 916))
                            .invoke(target)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    runner.initialObject = result
                    runner.execute(2)
                    next
                }
                -2 -> {
                    runner.argCount = 1
                    runner.execute(3)
                    runner.execute(4)
                    val target = runner.objectRegister
                    val result = try {
                        val ownerClass = Class.forName(decodeBytes((-table[1660]).toByte(), 1131.toShort(), 909))
                        ownerClass.getMethod(
                            decodeBytes((table[1001] - 1).toByte(), (dataKey or 0x564).toShort(), 920)
                        ).invoke(target)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    runner.initialObject = result
                    runner.execute(2)
                    next
                }
                -1 -> 18
                else -> next
            }
        } catch (e: Throwable) {
            // Only a failure while running instructions 34 to 38 (next 35 to 39) is caught: the
            // throwable goes to the runner through execute(67), and execution resumes at 33. Any
            // other failure leaves the function.
            if (next < 35 || next > 39) {
                throw e
            }
            runner.initialObject = e
            runner.execute(67)
            33
        }
    }
}

// Runs the encoded instruction program on the runner; the program text and the
// separator between its numbers are decoded from the table.
fun SpinEMVMessageSignal.toKernelUiMessage(context: Context): KernelUiMessage {
    // The receiver signal and the context seed the runner; unlike resolveString, no text argument
    // is passed.
    val runner = country(this, context, null)
    val table = data!!
    // table[135] supplies both the start and the span of the program text, so its length is 932
    // minus that byte's value. The separator is decoded exactly as in resolveString.
    val programStart = table[135].toShort()
    val programText = decodeBytes(table[258], programStart, programStart.toInt())
    val separatorBase = table[135]
    val separatorStart = (separatorBase.toInt() or 0x3a3).toShort()
    val separator = decodeBytes(separatorBase, separatorStart, separatorStart.toInt())
    // Uses the same split-and-parse steps as resolveString, so a malformed part fails the call
    // with the unwrapped exception.
    val parts = try {
        val ownerClass = Class.forName(decodeBytes(table[988], (dataKey or 0x321).toShort(), 916))
        val methodName = decodeBytes((-table[3]).toByte(), (dataKey or 0x330).toShort(), dataKey or 0x31d)
        val argClass = Class.forName(decodeBytes(table[988], (dataKey or 0x321).toShort(), 916))
        ownerClass.getMethod(methodName, argClass).invoke(programText, separator) as Array<*>
    } catch (e: Throwable) {
        throw e.cause ?: e
    }
    val instructions = IntArray(parts.size)
    for (index in parts.indices) {
        val part = parts[index]
        instructions[index] = try {
            val ownerClass = Class.forName(decodeBytes(table[988], (dataKey or 0x334).toShort(), dataKey or 0x311))
            val methodName = decodeBytes((table[1056] + 1).toByte(), (dataKey or 0x344).toShort(), 925)
            val argClass = Class.forName(decodeBytes(table[988], (dataKey or 0x321).toShort(), 916))
            val boxed = ownerClass.getMethod(methodName, argClass).invoke(null, part)
            val valueClass = Class.forName(decodeBytes(table[988], (dataKey or 0x334).toShort(), dataKey or 0x311))
            valueClass.getMethod(decodeBytes(table[992], 972.toShort(), 924)).invoke(boxed) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }
    var pc = 0
    while (true) {
        val next = pc + 1
        pc = try {
            // The same dispatch scheme as resolveString, with a larger set of host requests and
            // jump targets.
            when (runner.execute(instructions[pc])) {
                -97 -> 271
                -96 -> {
                    runner.execute(15)
                    // An intRegister of 36 jumps to 17; any other value jumps to 20.
                    if (runner.intRegister != 36) 20 else 17
                }
                -95 -> 266
                -94 -> {
                    runner.execute(15)
                    val value = runner.intRegister
                    // value != 57 && value == 75 reduces to value == 75. For example, 75 jumps to
                    // 192, while 57 or 0 jumps to 252.
                    if (value != 57 && value == 75) 192 else 252
                }
                -93 -> 261
                -92 -> {
                    runner.execute(15)
                    if (runner.intRegister != 10) 213 else 1
                }
                -91 -> 256
                -90 -> {
                    runner.execute(15)
                    if (runner.intRegister != 45) 144 else 181
                }
                -89 -> 267
                -88 -> 269
                -87 -> {
                    runner.execute(51)
                    if (runner.intRegister == 0) 251 else next
                }
                -86 -> 129
                -85 -> 241
                -84 -> {
                    runner.execute(56)
                    // A zero from execute(56) jumps to 240; anything else continues in order.
                    if (runner.intRegister == 0) 240 else next
                }
                -83 -> {
                    runner.argCount = 1
                    runner.execute(3)
                    runner.execute(16)
                    // Stores a runner int in the file-wide lastId, which resolveString hands back
                    // at its -14. The order of calls between the two programs therefore affects
                    // what each one sees.
                    lastId = runner.intRegister
                    next
                }
                -82 -> {
                    // Pushes savedValue, last written by -73 here or by -15 in resolveString.
                    runner.argCount = savedValue
                    runner.execute(12)
                    next
                }
                -81 -> 272
                -80 -> 274
                -79 -> {
                    runner.execute(9)
                    if (runner.intRegister == 0) 231 else next
                }
                -78 -> {
                    runner.argCount = 1
                    runner.execute(3)
                    runner.execute(4)
                    // Pushes the pulled object's hashCode as the int argument. A null object fails
                    // at !! with NullPointerException.
                    runner.argCount = runner.objectRegister!!.hashCode()
                    runner.execute(12)
                    next
                }
                -77 -> {
                    runner.execute(43)
                    // Throws the runner's Throwable, which the catch block may route back to the
                    // runner if next is in the protected range.
                    throw runner.objectRegister as Throwable
                }
                -76 -> 262
                -75 -> 264
                -74 -> {
                    runner.execute(51)
                    if (runner.intRegister == 0) 211 else next
                }
                -73 -> {
                    runner.argCount = 1
                    runner.execute(3)
                    runner.execute(16)
                    savedValue = runner.intRegister
                    next
                }
                -72 -> {
                    runner.argCount = lastId
                    runner.execute(12)
                    next
                }
                -71 -> 181
                -70 -> 202
                -69 -> {
                    runner.execute(43)
                    // Returns the final result: the object the runner holds, which must be a
                    // KernelUiMessage, such as one built at -68, or the cast throws.
                    return runner.objectRegister as KernelUiMessage
                }
                -68 -> {
                    // Pulls three Strings and, through execute(42), one long, and builds the
                    // KernelUiMessage from them in that order. A pulled value that is not a String
                    // fails its cast.
                    runner.argCount = 4
                    runner.execute(3)
                    runner.execute(4)
                    val first = runner.objectRegister as String
                    runner.execute(4)
                    val second = runner.objectRegister as String
                    runner.execute(4)
                    val third = runner.objectRegister as String
                    runner.execute(42)
                    val number = runner.longRegister
                    runner.initialObject = KernelUiMessage(first, second, third, number)
                    runner.execute(2)
                    next
                }
                -67 -> {
                    runner.argCount = 1
                    runner.execute(3)
                    runner.execute(4)
                    val target = runner.objectRegister
                    val value = try {
                        // Calls a no-argument method returning Long on the pulled object and
                        // passes the value to the runner through longOperand and execute(41).
                        val ownerClass = Class.forName(decodeBytes(table[992], 1043.toShort(), 892))
                        ownerClass.getMethod(decodeBytes((table[1001] - 1).toByte(), 1357.toShort(), 921))
                            .invoke(target) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    runner.longOperand = value
                    runner.execute(41)
                    next
                }
                -66 -> 242
                -65 -> {
                    runner.argCount = 2
                    runner.execute(3)
                    runner.execute(4)
                    val sequence = runner.objectRegister as CharSequence?
                    runner.execute(16)
                    // TextUtils.getOffsetAfter returns the text offset just after the character at
                    // the given offset. That offset goes back to the runner as argCount.
                    runner.argCount = TextUtils.getOffsetAfter(sequence, runner.intRegister)
                    runner.execute(12)
                    next
                }
                -64 -> {
                    // Pushes a fixed int through argCount and execute(12), the same route the
                    // string resource ids below use.
                    runner.argCount = 57637
                    runner.execute(12)
                    next
                }
                -63 -> {
                    runner.initialObject = ""
                    runner.execute(2)
                    next
                }
                -62 -> {
                    // Calls a static no-argument method returning Float and passes the value
                    // through floatOperand and execute(36).
                    val value = try {
                        val ownerClass = Class.forName(decodeBytes((-table[1660]).toByte(), 1323.toShort(), 908))
                        ownerClass.getMethod(decodeBytes((table[1001] - 1).toByte(), 1346.toShort(), 920))
                            .invoke(null) as Float
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    runner.floatOperand = value
                    runner.execute(36)
                    next
                }
                -61 -> {
                    runner.initialObject = ""
                    runner.execute(2)
                    next
                }
                -60 -> {
                    // Pulls a Context, an int id and a String, runs resolveString's program on
                    // them, and hands the resulting String? back. Because resolveString shares
                    // savedValue and lastId with this loop, it can change both mid-run.
                    runner.argCount = 3
                    runner.execute(3)
                    runner.execute(4)
                    val runnerContext = runner.objectRegister as Context?
                    runner.execute(16)
                    val id = runner.intRegister
                    runner.execute(4)
                    runner.initialObject = resolveString(runnerContext, id, runner.objectRegister as String?)
                    runner.execute(2)
                    next
                }
                -59 -> {
                    runner.argCount = 1
                    runner.execute(3)
                    runner.execute(4)
                    val target = runner.objectRegister
                    val result = try {
                        val ownerClass = Class.forName(decodeBytes(table[988], (dataKey or 0x321).toShort(), 916))
                        ownerClass.getMethod(decodeBytes(table[992], 1318.toShort(), dataKey or 0x31c))
                            .invoke(target)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    runner.initialObject = result
                    runner.execute(2)
                    next
                }
                -58 -> {
                    runner.argCount = 2
                    runner.execute(3)
                    runner.execute(4)
                    val encoded = runner.objectRegister as String?
                    runner.execute(16)
                    val key = runner.intRegister
                    // Decodes the pulled string with the pulled int key through decodeChars, which
                    // also advances the scramble counters.
                    runner.initialObject = decodeChars(encoded, key)
                    runner.execute(2)
                    next
                }
                -57 -> {
                    runner.argCount = 1
                    runner.execute(3)
                    runner.execute(16)
                    // Process.getThreadPriority takes a thread id and returns that thread's
                    // priority, which is pushed back as an int.
                    runner.argCount = Process.getThreadPriority(runner.intRegister)
                    runner.execute(12)
                    next
                }
                -56 -> {
                    runner.argCount = 46133
                    runner.execute(12)
                    next
                }
                -55 -> {
                    runner.initialObject = ""
                    runner.execute(2)
                    next
                }
                -54 -> {
                    runner.argCount = 1
                    runner.execute(3)
                    runner.execute(4)
                    val target = runner.objectRegister
                    val value = try {
                        // Calls a no-argument method returning Int on the pulled object and pushes
                        // the value back through argCount and execute(12).
                        val ownerClass = Class.forName(decodeBytes(table[992], 1236.toShort(), 888))
                        ownerClass.getMethod(decodeBytes((table[1001] - 1).toByte(), 1308.toShort(), 921))
                            .invoke(target) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    runner.argCount = value
                    runner.execute(12)
                    next
                }
                -53 -> 257
                -52 -> 259
                -51 -> {
                    runner.execute(9)
                    // A zero from execute(9) jumps to 143; anything else continues in order.
                    if (runner.intRegister == 0) 143 else next
                }
                -50 -> 140
                -49 -> {
                    runner.execute(25)
                    if (runner.intRegister == 0) 139 else next
                }
                -48 -> 144
                -47 -> 136
                -46 -> {
                    runner.execute(25)
                    if (runner.intRegister == 0) 135 else next
                }
                -45 -> {
                    // Reads a static field through reflection and hands its value to the runner.
                    // get(null) only works for a static field.
                    val ownerClass = Class.forName(decodeBytes(table[992], 1236.toShort(), 888))
                    val fieldBase = table[1070]
                    runner.initialObject = ownerClass.getField(
                        decodeBytes(fieldBase, (fieldBase.toInt() or 0x4d8).toShort(), dataKey or 0x304)
                    ).get(null)
                    runner.execute(2)
                    next
                }
                -44 -> 232
                -43 -> {
                    runner.execute(22)
                    if (runner.intRegister == 0) 128 else next
                }
                -42 -> {
                    val ownerClass = Class.forName(decodeBytes(table[992], 1169.toShort(), dataKey or 0x301))
                    // Reads another static field the same way, from a different class and field
                    // name.
                    runner.initialObject = ownerClass.getField(decodeBytes(table[1070], 1201.toShort(), 896))
                        .get(null)
                    runner.execute(2)
                    next
                }
                -41 -> {
                    runner.argCount = 1
                    runner.execute(3)
                    runner.execute(4)
                    val target = runner.objectRegister
                    val result = try {
                        val ownerClass = Class.forName(decodeBytes(table[992], 1043.toShort(), 892))
                        ownerClass.getMethod(
                            decodeBytes((table[1001] - 1).toByte(), 1161.toShort(), dataKey or 0x319)
                        ).invoke(target)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    runner.initialObject = result
                    runner.execute(2)
                    next
                }
                -40 -> {
                    // Opcodes -40 to -14 each push one string resource id through argCount and
                    // execute(12). There are three per message (the _tr, plain and _ar names), and
                    // the program's own instructions decide which of them are reached.
                    runner.argCount = R.string.reader_core_processing_error_tr
                    runner.execute(12)
                    next
                }
                -39 -> {
                    runner.argCount = R.string.reader_core_processing_error
                    runner.execute(12)
                    next
                }
                -38 -> {
                    runner.argCount = R.string.reader_core_processing_error_ar
                    runner.execute(12)
                    next
                }
                -37 -> {
                    runner.argCount = R.string.reader_core_try_again_tr
                    runner.execute(12)
                    next
                }
                -36 -> {
                    runner.argCount = R.string.reader_core_try_again
                    runner.execute(12)
                    next
                }
                -35 -> {
                    runner.argCount = R.string.reader_core_try_again_ar
                    runner.execute(12)
                    next
                }
                -34 -> {
                    runner.argCount = R.string.reader_core_insert_card_tr
                    runner.execute(12)
                    next
                }
                -33 -> {
                    runner.argCount = R.string.reader_core_insert_card
                    runner.execute(12)
                    next
                }
                -32 -> {
                    runner.argCount = R.string.reader_core_insert_card_ar
                    runner.execute(12)
                    next
                }
                -31 -> {
                    runner.argCount = R.string.reader_core_please_wait_tr
                    runner.execute(12)
                    next
                }
                -30 -> {
                    runner.argCount = R.string.reader_core_please_wait
                    runner.execute(12)
                    next
                }
                -29 -> {
                    runner.argCount = R.string.reader_core_please_wait_ar
                    runner.execute(12)
                    next
                }
                -28 -> 199
                -27 -> {
                    runner.argCount = R.string.reader_core_present_card_or_device_tr
                    runner.execute(12)
                    next
                }
                -26 -> {
                    runner.argCount = R.string.reader_core_present_card_or_device
                    runner.execute(12)
                    next
                }
                -25 -> {
                    runner.argCount = R.string.reader_core_present_card_or_device_ar
                    runner.execute(12)
                    next
                }
                -24 -> {
                    runner.argCount = R.string.reader_core_remove_card_tr
                    runner.execute(12)
                    next
                }
                -23 -> {
                    runner.argCount = R.string.reader_core_remove_card
                    runner.execute(12)
                    next
                }
                -22 -> {
                    runner.argCount = R.string.reader_core_remove_card_ar
                    runner.execute(12)
                    next
                }
                -21 -> {
                    runner.argCount = R.string.reader_core_enter_pin_message_tr
                    runner.execute(12)
                    next
                }
                -20 -> {
                    runner.argCount = R.string.reader_core_enter_pin_message
                    runner.execute(12)
                    next
                }
                -19 -> {
                    runner.argCount = R.string.reader_core_enter_pin_message_ar
                    runner.execute(12)
                    next
                }
                -18 -> 132
                -17 -> {
                    runner.argCount = R.string.reader_core_approved_tr
                    runner.execute(12)
                    next
                }
                -16 -> {
                    runner.argCount = R.string.reader_core_approved
                    runner.execute(12)
                    next
                }
                -15 -> {
                    runner.argCount = 2
                    runner.execute(3)
                    runner.execute(4)
                    val target = runner.objectRegister
                    runner.execute(16)
                    val value = runner.intRegister
                    val result = try {
                        val ownerClass = Class.forName(decodeBytes((-table[1660]).toByte(), 1131.toShort(), 909))
                        val methodName = decodeBytes((table[1001] - 1).toByte(), 1153.toShort(), dataKey or 0x319)
                        ownerClass.getMethod(methodName, Int::class.java).invoke(target, value)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    runner.initialObject = result
                    runner.execute(2)
                    next
                }
                -14 -> {
                    runner.argCount = R.string.reader_core_approved_ar
                    runner.execute(12)
                    next
                }
                -13 -> {
                    runner.execute(15)
                    // Branches on an int from execute(15). Cases 1 to 10 match the numbers stored
                    // in WhenMappings.switchMap, with targets 12 apart. For example, 3, set for
                    // SP_MSG_IDENTIFIER_PLEASE_REMOVE_CARD, jumps to 50; 4 and 5 share 62; and 0
                    // or any other value falls to 132.
                    when (runner.intRegister) {
                        1 -> 26
                        2 -> 38
                        3 -> 50
                        4, 5 -> 62
                        6 -> 74
                        7 -> 86
                        8 -> 98
                        9 -> 110
                        10 -> 122
                        else -> 132
                    }
                }
                -12 -> 25
                -11 -> {
                    runner.argCount = 1
                    runner.execute(3)
                    runner.execute(4)
                    val target = runner.objectRegister
                    val value = try {
                        val ownerClass = Class.forName(decodeBytes(table[988], 1112.toShort(), dataKey or 0x314))
                        // Calls a no-argument method returning Int on the pulled object and pushes
                        // the result back as argCount.
                        ownerClass.getMethod(decodeBytes(table[1543], 1125.toShort(), 925)).invoke(target) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    runner.argCount = value
                    runner.execute(12)
                    next
                }
                -10 -> {
                    // Hands the switchMap array itself to the runner; its numbers 1 to 10 are the
                    // values compared at -13.
                    runner.initialObject = WhenMappings.switchMap
                    runner.execute(2)
                    next
                }
                -9 -> 196
                -8 -> 20
                -7 -> 17
                -6 -> {
                    runner.execute(9)
                    // A zero from execute(9) jumps to 16; anything else continues in order.
                    if (runner.intRegister == 0) 16 else next
                }
                -5 -> {
                    runner.argCount = 1
                    runner.execute(3)
                    runner.execute(4)
                    val target = runner.objectRegister
                    val result = try {
                        val ownerClass = Class.forName(decodeBytes(table[992], 1043.toShort(), 892))
                        ownerClass.getMethod(decodeBytes((table[1001] - 1).toByte(), 1093.toShort(), 912))
                            .invoke(target)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    runner.initialObject = result
                    runner.execute(2)
                    next
                }
                -4 -> {
                    runner.argCount = 1
                    runner.execute(3)
                    runner.execute(4)
                    val target = runner.objectRegister
                    val result = try {
                        val ownerClass = Class.forName(decodeBytes(table[992], 1043.toShort(), 892))
                        ownerClass.getMethod(decodeBytes((table[1001] - 1).toByte(), 1082.toShort(), 920))
                            .invoke(target)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    runner.initialObject = result
                    runner.execute(2)
                    next
                }
                -3 -> {
                    // Pulls two objects and passes them to a static two-argument method from the
                    // same class as resolveString's -10, but under a different method name. The
                    // return value is discarded.
                    runner.argCount = 2
                    runner.execute(3)
                    runner.execute(4)
                    val first = runner.objectRegister
                    runner.execute(4)
                    val second = runner.objectRegister
                    try {
                        val ownerClass = Class.forName(
                            decodeBytes(table[1048], (dataKey or 0x351).toShort(), dataKey or 0x304)
                        )
                        val methodName = decodeBytes(table[943], 1008.toShort(), dataKey or 0x30d)
                        val firstClass = Class.forName(decodeBytes(table[988], 1028.toShort(), 916))
                        val secondClass = Class.forName(decodeBytes(table[988], (dataKey or 0x321).toShort(), 916))
                        ownerClass.getMethod(methodName, firstClass, secondClass).invoke(null, first, second)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    next
                }
                -2 -> {
                    // Hands an empty string to the runner, like -55, -61 and -63.
                    runner.initialObject = ""
                    runner.execute(2)
                    next
                }
                -1 -> 189
                else -> next
            }
        } catch (e: Throwable) {
            // Only failures with next in 226 to 232, that is while running instructions 225 to
            // 231, go to the runner through execute(67) and resume at 212. Any other failure
            // propagates out of toKernelUiMessage.
            if (next < 226 || next > 232) {
                throw e
            }
            runner.initialObject = e
            runner.execute(67)
            212
        }
    }
}

/**
 * Maps SpinEMVMessageIdentifier ordinals to case numbers 1 to 10. The array has one slot per enum
 * constant, and constants not assigned here keep 0, which the -13 branch sends to its default
 * target 132.
 */
object WhenMappings {
    /**
     * Exposes switchMap as a plain static field with no getter, so it is built once when
     * WhenMappings is first used.
     */
    @JvmField
    val switchMap: IntArray = IntArray(SpinEMVMessageIdentifier.values().size).apply {
        this[SpinEMVMessageIdentifier.SP_MSG_IDENTIFIER_APPROVED.ordinal] = 1
        this[SpinEMVMessageIdentifier.SP_MSG_IDENTIFIER_PLEASE_ENTER_YOUR_PIN.ordinal] = 2
        this[SpinEMVMessageIdentifier.SP_MSG_IDENTIFIER_PLEASE_REMOVE_CARD.ordinal] = 3
        // INSERT_OR_SWIPE_CARD and PRESENT_CARD get distinct numbers here, but the -13 branch
        // sends both 4 and 5 to the same target, 62.
        this[SpinEMVMessageIdentifier.SP_MSG_IDENTIFIER_INSERT_OR_SWIPE_CARD.ordinal] = 4
        this[SpinEMVMessageIdentifier.SP_MSG_IDENTIFIER_PRESENT_CARD.ordinal] = 5
        this[SpinEMVMessageIdentifier.SP_MSG_IDENTIFIER_AUTHORIZING_PLEASE_WAIT.ordinal] = 6
        this[SpinEMVMessageIdentifier.SP_MSG_IDENTIFIER_PLEASE_INSERT_CARD.ordinal] = 7
        this[SpinEMVMessageIdentifier.SP_MSG_IDENTIFIER_PRESENT_CARD_AGAIN.ordinal] = 8
        this[SpinEMVMessageIdentifier.SP_MSG_IDENTIFIER_PROCESSING_ERROR.ordinal] = 9
        // CLEAR gets 10, the highest number, which the -13 branch sends to 122.
        this[SpinEMVMessageIdentifier.SP_MSG_IDENTIFIER_CLEAR.ordinal] = 10
    }
}
