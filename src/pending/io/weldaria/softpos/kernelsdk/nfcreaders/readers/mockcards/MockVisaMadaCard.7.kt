/*
 * Answers card commands and card reads for a mock card by running a small opcode program on an
 * InternalReader. processResponse and readData each rebuild their program from a string that
 * decryptString writes into a holder. That string is split by a separator through a method found
 * by reflection, and each part is turned into an Int by two more reflective calls. The loop then
 * passes each opcode to the reader. A negative result selects a handler that jumps, calls a
 * platform or reflective helper, or returns the reader's object register. The two methods share
 * primaryState and secondaryState in the companion object, so a value one stores can be read by
 * the other.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers.mockcards

import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.weldaria.softpos.kernelsdk.utils.hexStringToByteArray

/**
 * Implements IMockCard with two entry points that both run an opcode program on a new
 * InternalReader. processResponse gives the reader the command bytes; readData does not.
 */
class MockVisaMadaCard : IMockCard {

    private val cardType: String = ""
    private val cardLabel: String = ""

    /**
     * The opcode program is rebuilt on every call. The method returns only through the handler for
     * result -13, which reads the object register as a ByteArray; every other way out is an
     * exception.
     */
    override fun processResponse(cmd: ByteArray): ByteArray {
        // The reader gets this card and the command, so opcodes can reach cmd through it.
        val reader = InternalReader(this, cmd)
        // keyTable is asserted non-null, so while the companion's table is still null this throws
        // NullPointerException before any opcode runs.
        val keys = keyTable!!
        val programHolder = arrayOfNulls<Any>(1)
        // decryptString returns nothing. Its output arrives in slot 0 of a one-element holder, and
        // every string below is fetched the same way.
        decryptString(197, 545, keys[8].toShort(), programHolder)
        val encodedProgram = programHolder[0] as String
        val separatorKey = keys[34]
        val separatorHolder = arrayOfNulls<Any>(1)
        // One table byte is used three ways: as the first argument, ORed with 0x7d as the second,
        // and widened to Short as the third. A byte of 2 gives 2 or 0x7d = 0x7f, while a byte of
        // -1 sign-extends and stays -1.
        decryptString(separatorKey.toInt(), separatorKey.toInt() or 0x7d, separatorKey.toShort(), separatorHolder)
        val separator = separatorHolder[0] as String

        // The opcode list is an encrypted string that is split and parsed reflectively
        val classNameKey = 125
        // parts is assigned only if the reflective call succeeds; any failure leaves the method
        // through the catch.
        val parts: Array<*>
        try {
            val classHolder = arrayOfNulls<Any>(1)
            decryptString(keys[792].toInt(), classNameKey, keys[133].toShort(), classHolder)
            val clazz = Class.forName(classHolder[0] as String)
            val methodKey = keys[4].toInt()
            val methodHolder = arrayOfNulls<Any>(1)
            decryptString(methodKey, methodKey or 0x88, keys[857].toShort(), methodHolder)
            val methodName = methodHolder[0] as String
            val typeHolder = arrayOfNulls<Any>(1)
            decryptString(keys[792].toInt(), classNameKey, keys[133].toShort(), typeHolder)
            val parameterTypes = arrayOf<Class<*>>(Class.forName(typeHolder[0] as String))
            // The method is invoked with encodedProgram as receiver and separator as its one
            // argument. Its result must be an Array, or the cast throws ClassCastException.
            parts = clazz.getMethod(methodName, *parameterTypes).invoke(encodedProgram, separator) as Array<*>
        } catch (e: Throwable) {
            // Reflection wraps exceptions thrown by the invoked method in
            // InvocationTargetException, so rethrowing the cause surfaces the underlying
            // exception. Lookup failures with no cause are rethrown as they are.
            throw e.cause ?: e
        }

        // One Int per part. An empty parts array gives an empty program, and program[0] in the
        // loop then throws ArrayIndexOutOfBoundsException.
        val program = IntArray(parts.size)
        for (index in parts.indices) {
            val part = parts[index]
            val value: Int
            try {
                val table = keyTable!!
                val parserKey = table[774].toInt()
                val parserHolder = arrayOfNulls<Any>(1)
                decryptString(parserKey, parserKey or 0x80, table[133].toShort(), parserHolder)
                val parserClass = Class.forName(parserHolder[0] as String)
                val parseNameHolder = arrayOfNulls<Any>(1)
                // toByte keeps only the low eight bits of keyOffset - 5, so a keyOffset of 3 gives
                // -2 and a keyOffset of 261 gives 0.
                decryptString(table[12].toInt(), 160, (keyOffset - 5).toByte().toShort(), parseNameHolder)
                val parseName = parseNameHolder[0] as String
                val typeHolder = arrayOfNulls<Any>(1)
                decryptString(table[792].toInt(), classNameKey, table[133].toShort(), typeHolder)
                val parameterTypes = arrayOf<Class<*>>(Class.forName(typeHolder[0] as String))
                // Each part goes to a static method, invoked with a null receiver, of a class
                // named by decryptString. A no-argument method is then called on the returned
                // object to get an Int. The lookups repeat for every part.
                val parsed = parserClass.getMethod(parseName, *parameterTypes).invoke(null, part)
                val valueKey = table[774].toInt()
                val valueClassHolder = arrayOfNulls<Any>(1)
                decryptString(valueKey, valueKey or 0x80, table[133].toShort(), valueClassHolder)
                val valueClass = Class.forName(valueClassHolder[0] as String)
                val valueNameHolder = arrayOfNulls<Any>(1)
                decryptString(table[23].toInt(), 166, (table[133] - 1).toByte().toShort(), valueNameHolder)
                // The cast throws ClassCastException if the method returns anything other than an
                // Int.
                value = valueClass.getMethod(valueNameHolder[0] as String).invoke(parsed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            program[index] = value
        }

        // Runs the decoded opcodes on the reader; negative results are handled here
        var i = 0
        // i is the program counter and must stay inside program. The loop ends only through the
        // return or an exception.
        while (true) {
            // next is the fall-through address. Handlers that do not jump end with i = next at the
            // bottom of the loop.
            val next = i + 1
            // Non-negative results and unlisted negatives reach else and just advance. Each listed
            // negative is work the reader hands back to this method, and the numbers mean
            // different things in readData.
            when (reader.execute(program[i])) {
                -20 -> {
                    // Jump handlers set i directly, and continue skips the i = next at the bottom.
                    i = 59
                    continue
                }
                -19 -> {
                    // Runs opcode 21 and branches on intRegister: 7 resumes at index 1, and any
                    // other value resumes at index 38.
                    reader.execute(21)
                    if (reader.intRegister != 7) {
                        i = 38
                        continue
                    }
                    i = 1
                    continue
                }
                -18 -> {
                    i = 60
                    continue
                }
                -17 -> {
                    i = 62
                    continue
                }
                -16 -> {
                    // Runs opcode 15. When intRegister is then 0 execution moves to 37; otherwise
                    // it falls through to next.
                    reader.execute(15)
                    if (reader.intRegister == 0) {
                        i = 37
                        continue
                    }
                }
                -15 -> {
                    // With intOperand set to 1, opcodes 1 and 14 run, and the intRegister value
                    // read afterward is stored in the shared primaryState, which readData pushes
                    // under -17.
                    reader.intOperand = 1
                    reader.execute(1)
                    reader.execute(14)
                    primaryState = reader.intRegister
                }
                -14 -> {
                    // secondaryState is written only by readData under -18, so it stays 0 until
                    // readData has run that handler.
                    val state = secondaryState
                    reader.intOperand = state
                    reader.execute(10)
                }
                -13 -> {
                    reader.execute(8)
                    // The object register must hold a ByteArray here, or the cast throws
                    // ClassCastException.
                    return reader.objectRegister as ByteArray
                }
                -12 -> {
                    i = 27
                    continue
                }
                -11 -> {
                    i = 25
                    continue
                }
                -10 -> {
                    // Opcode 1 runs with intOperand 1, then opcode 2 yields an object. The String
                    // in objectRegister is converted with hexStringToByteArray and handed back
                    // through objectOperand and opcode 3.
                    reader.intOperand = 1
                    reader.execute(1)
                    reader.execute(2)
                    reader.objectOperand = hexStringToByteArray(reader.objectRegister as String)
                    reader.execute(3)
                }
                -9 -> {
                    reader.intOperand = 1
                    reader.execute(1)
                    reader.execute(2)
                    val target = reader.objectRegister
                    val result: Any?
                    try {
                        val table = keyTable!!
                        val classHolder = arrayOfNulls<Any>(1)
                        decryptString(table[792].toInt(), classNameKey, table[133].toShort(), classHolder)
                        val clazz = Class.forName(classHolder[0] as String)
                        val methodHolder = arrayOfNulls<Any>(1)
                        decryptString(table[9].toInt(), 540, (table[133] - 1).toByte().toShort(), methodHolder)
                        // A no-argument instance method, named by decryptString, is called on the
                        // object taken from the reader, and its result is handed back through
                        // objectOperand.
                        result = clazz.getMethod(methodHolder[0] as String).invoke(target)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    reader.objectOperand = result
                    reader.execute(3)
                }
                -8 -> {
                    // Opcode 14 runs three times. The first two intRegister values become the int
                    // arguments of decodeChars, and the third, narrowed to a Char, becomes its
                    // key. The nullable String result is handed back.
                    reader.intOperand = 3
                    reader.execute(1)
                    reader.execute(14)
                    val first = reader.intRegister
                    reader.execute(14)
                    val second = reader.intRegister
                    reader.execute(14)
                    // Int.toChar keeps the low 16 bits, so both 65 and 65601 become 'A'.
                    val key = reader.intRegister.toChar()
                    val textHolder = arrayOfNulls<Any>(1)
                    decodeChars(first, second, key, textHolder)
                    reader.objectOperand = textHolder[0] as String?
                    reader.execute(3)
                }
                -7 -> {
                    // Reads one int with opcode 14 and two floats with opcode 66, calls a static
                    // method taking (int, float, float) through reflection, and pushes the Float
                    // result with opcode 39.
                    reader.intOperand = 3
                    reader.execute(1)
                    reader.execute(14)
                    val intArgument = reader.intRegister
                    reader.execute(66)
                    val firstFloat = reader.floatRegister
                    reader.execute(66)
                    val secondFloat = reader.floatRegister
                    val floatValue: Float
                    try {
                        val table = keyTable!!
                        val classHolder = arrayOfNulls<Any>(1)
                        // Negating a Byte widens it to Int first, so a byte of -128 gives 128. In
                        // the third argument, a byte of 127 plus 1 is 128, which toByte wraps to
                        // -128.
                        decryptString(-table[168], 846, (table[2516] + 1).toByte().toShort(), classHolder)
                        val clazz = Class.forName(classHolder[0] as String)
                        val methodHolder = arrayOfNulls<Any>(1)
                        decryptString(table[774].toInt(), 868, table[2422].toShort(), methodHolder)
                        val method = clazz.getMethod(
                            methodHolder[0] as String,
                            Integer.TYPE,
                            java.lang.Float.TYPE,
                            java.lang.Float.TYPE
                        )
                        floatValue = method.invoke(null, intArgument, firstFloat, secondFloat) as Float
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    reader.floatOperand = floatValue
                    reader.execute(39)
                }
                -6 -> {
                    // Pushes the fixed value 61606 with opcode 10, the same opcode the state
                    // handlers use for ints.
                    val state = 61606
                    reader.intOperand = state
                    reader.execute(10)
                }
                -5 -> {
                    val longValue: Long
                    try {
                        val table = keyTable!!
                        val classHolder = arrayOfNulls<Any>(1)
                        decryptString(table[130].toInt(), 806, (table[2516] + 1).toByte().toShort(), classHolder)
                        val clazz = Class.forName(classHolder[0] as String)
                        val methodKey = table[805].toInt()
                        val methodHolder = arrayOfNulls<Any>(1)
                        decryptString(methodKey, methodKey or 0x328, table[2543].toShort(), methodHolder)
                        // A static no-argument method must return a Long. That value is stored
                        // with opcode 62.
                        longValue = clazz.getMethod(methodHolder[0] as String).invoke(null) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    reader.longOperand = longValue
                    reader.execute(62)
                }
                -4 -> {
                    reader.intOperand = 1
                    reader.execute(1)
                    reader.execute(59)
                    // getPackedPositionType treats the long from opcode 59 as a packed list
                    // position and returns its type flag, which opcode 10 stores.
                    val state = ExpandableListView.getPackedPositionType(reader.longRegister)
                    reader.intOperand = state
                    reader.execute(10)
                }
                -3 -> {
                    // Two objects are taken in order and passed to a static two-argument method.
                    // Its return value is discarded and nothing is pushed.
                    reader.intOperand = 2
                    reader.execute(1)
                    reader.execute(2)
                    val first = reader.objectRegister
                    reader.execute(2)
                    val second = reader.objectRegister
                    try {
                        val table = keyTable!!
                        val classHolder = arrayOfNulls<Any>(1)
                        decryptString(table[2426].toInt(), 742, table[2509].toShort(), classHolder)
                        val clazz = Class.forName(classHolder[0] as String)
                        val methodHolder = arrayOfNulls<Any>(1)
                        decryptString(table[2421].toInt(), 771, table[2422].toShort(), methodHolder)
                        val methodName = methodHolder[0] as String
                        val firstTypeHolder = arrayOfNulls<Any>(1)
                        // The first parameter type uses 791 where the second uses 125, so the two
                        // parameter types can differ.
                        decryptString(table[792].toInt(), 791, table[133].toShort(), firstTypeHolder)
                        val firstType = Class.forName(firstTypeHolder[0] as String)
                        val secondTypeHolder = arrayOfNulls<Any>(1)
                        decryptString(table[792].toInt(), classNameKey, table[133].toShort(), secondTypeHolder)
                        val secondType = Class.forName(secondTypeHolder[0] as String)
                        clazz.getMethod(methodName, firstType, secondType).invoke(null, first, second)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                -2 -> {
                    // Hands back the empty string through opcode 3.
                    reader.objectOperand = ""
                    reader.execute(3)
                }
                -1 -> {
                    i = 20
                    continue
                }
                else -> {}
            }
            i = next
        }
    }

    /**
     * Takes the same decoding steps as processResponse but uses its own program string and its own
     * map from results to handlers. The same number therefore acts differently: -20 jumps to 59
     * there and to 65 here. The method returns only through -11.
     */
    override fun readData(): ByteArray {
        // This reader is built without command bytes.
        val reader = InternalReader(this)
        // or 0x80 sets bit 7, and the round trip through Short keeps the low 16 bits. For example,
        // 0x10005 becomes 0x10085 and then 0x85.
        val programKey = (keyOffset or 0x80).toShort().toInt()
        val keys = keyTable!!
        val programHolder = arrayOfNulls<Any>(1)
        decryptString(programKey, 333, keys[8].toShort(), programHolder)
        val encodedProgram = programHolder[0] as String
        val separatorKey = keys[34]
        val separatorHolder = arrayOfNulls<Any>(1)
        decryptString(separatorKey.toInt(), separatorKey.toInt() or 0x7d, separatorKey.toShort(), separatorHolder)
        val separator = separatorHolder[0] as String

        // The opcode list is an encrypted string that is split and parsed reflectively
        val classNameKey = 125
        val parts: Array<*>
        try {
            val classHolder = arrayOfNulls<Any>(1)
            decryptString(keys[792].toInt(), classNameKey, keys[133].toShort(), classHolder)
            val clazz = Class.forName(classHolder[0] as String)
            val methodKey = keys[4].toInt()
            val methodHolder = arrayOfNulls<Any>(1)
            decryptString(methodKey, methodKey or 0x88, keys[857].toShort(), methodHolder)
            val methodName = methodHolder[0] as String
            val typeHolder = arrayOfNulls<Any>(1)
            decryptString(keys[792].toInt(), classNameKey, keys[133].toShort(), typeHolder)
            val parameterTypes = arrayOf<Class<*>>(Class.forName(typeHolder[0] as String))
            parts = clazz.getMethod(methodName, *parameterTypes).invoke(encodedProgram, separator) as Array<*>
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        val program = IntArray(parts.size)
        for (index in parts.indices) {
            val part = parts[index]
            val value: Int
            try {
                val table = keyTable!!
                val parserKey = table[774].toInt()
                val parserHolder = arrayOfNulls<Any>(1)
                decryptString(parserKey, parserKey or 0x80, table[133].toShort(), parserHolder)
                val parserClass = Class.forName(parserHolder[0] as String)
                val parseNameHolder = arrayOfNulls<Any>(1)
                decryptString(table[12].toInt(), 160, (keyOffset - 5).toByte().toShort(), parseNameHolder)
                val parseName = parseNameHolder[0] as String
                val typeHolder = arrayOfNulls<Any>(1)
                decryptString(table[792].toInt(), classNameKey, table[133].toShort(), typeHolder)
                val parameterTypes = arrayOf<Class<*>>(Class.forName(typeHolder[0] as String))
                val parsed = parserClass.getMethod(parseName, *parameterTypes).invoke(null, part)
                val valueKey = table[774].toInt()
                val valueClassHolder = arrayOfNulls<Any>(1)
                decryptString(valueKey, valueKey or 0x80, table[133].toShort(), valueClassHolder)
                val valueClass = Class.forName(valueClassHolder[0] as String)
                val valueNameHolder = arrayOfNulls<Any>(1)
                decryptString(table[23].toInt(), 166, (table[133] - 1).toByte().toShort(), valueNameHolder)
                value = valueClass.getMethod(valueNameHolder[0] as String).invoke(parsed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            program[index] = value
        }

        // Runs the decoded opcodes on the reader; negative results are handled here
        var i = 0
        while (true) {
            // next is a var here because the -22 handler replaces it.
            var next = i + 1
            when (reader.execute(program[i])) {
                -23 -> {
                    i = 62
                    continue
                }
                -22 -> {
                    reader.execute(21)
                    val check = reader.intRegister
                    // Runs opcode 21: a value of 5 resumes at index 1, and any other value
                    // continues at 44 instead of the following index.
                    next = 44
                    if (check != 2 && check == 5) {
                        i = 1
                        continue
                    }
                }
                -21 -> {
                    i = 63
                    continue
                }
                -20 -> {
                    i = 65
                    continue
                }
                -19 -> {
                    // Runs opcode 18 and goes to 43 when intRegister is 0; otherwise it falls
                    // through to next.
                    reader.execute(18)
                    if (reader.intRegister == 0) {
                        i = 43
                        continue
                    }
                }
                -18 -> {
                    reader.intOperand = 1
                    reader.execute(1)
                    reader.execute(14)
                    // Stores into secondaryState, which processResponse pushes under -14.
                    secondaryState = reader.intRegister
                }
                -17 -> {
                    // Pushes primaryState, which is written by processResponse under -15 and by
                    // this method under -13, so its value depends on call order.
                    val state = primaryState
                    reader.intOperand = state
                    reader.execute(10)
                }
                -16 -> {
                    i = 21
                    continue
                }
                -15 -> {
                    i = 33
                    continue
                }
                -14 -> {
                    // Runs opcode 15 and goes to 32 when intRegister is 0; otherwise it falls
                    // through.
                    reader.execute(15)
                    if (reader.intRegister == 0) {
                        i = 32
                        continue
                    }
                }
                -13 -> {
                    reader.intOperand = 1
                    reader.execute(1)
                    reader.execute(14)
                    primaryState = reader.intRegister
                }
                -12 -> {
                    val state = secondaryState
                    reader.intOperand = state
                    reader.execute(10)
                }
                -11 -> {
                    reader.execute(8)
                    // The object register must hold a ByteArray, or the cast throws
                    // ClassCastException.
                    return reader.objectRegister as ByteArray
                }
                -10 -> {
                    i = 34
                    continue
                }
                -9 -> {
                    i = 23
                    continue
                }
                -8 -> {
                    reader.intOperand = 1
                    reader.execute(1)
                    reader.execute(2)
                    reader.objectOperand = hexStringToByteArray(reader.objectRegister as String)
                    reader.execute(3)
                }
                -7 -> {
                    reader.intOperand = 1
                    reader.execute(1)
                    reader.execute(2)
                    val target = reader.objectRegister
                    val result: Any?
                    try {
                        val table = keyTable!!
                        val classHolder = arrayOfNulls<Any>(1)
                        decryptString(table[792].toInt(), classNameKey, table[133].toShort(), classHolder)
                        val clazz = Class.forName(classHolder[0] as String)
                        val methodHolder = arrayOfNulls<Any>(1)
                        decryptString(table[9].toInt(), 540, (table[133] - 1).toByte().toShort(), methodHolder)
                        result = clazz.getMethod(methodHolder[0] as String).invoke(target)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    reader.objectOperand = result
                    reader.execute(3)
                }
                -6 -> {
                    reader.intOperand = 3
                    reader.execute(1)
                    reader.execute(14)
                    val first = reader.intRegister
                    reader.execute(14)
                    val second = reader.intRegister
                    reader.execute(14)
                    val key = reader.intRegister.toChar()
                    val textHolder = arrayOfNulls<Any>(1)
                    decodeChars(first, second, key, textHolder)
                    reader.objectOperand = textHolder[0] as String?
                    reader.execute(3)
                }
                -5 -> {
                    // Pushes the platform's scroll friction as a float through opcode 39, the same
                    // opcode processResponse uses for its reflective float result.
                    reader.floatOperand = ViewConfiguration.getScrollFriction()
                    val pushFloat = 39
                    reader.execute(pushFloat)
                }
                -4 -> {
                    reader.intOperand = 1
                    reader.execute(1)
                    reader.execute(14)
                    // convertQuartSecToDecDegrees divides the quarter-second count by 14400, so
                    // 14400 gives 1.0 and 7200 gives 0.5. The double is pushed with opcode 36.
                    reader.doubleOperand = CdmaCellLocation.convertQuartSecToDecDegrees(reader.intRegister)
                    val pushDouble = 36
                    reader.execute(pushDouble)
                }
                -3 -> {
                    reader.intOperand = 2
                    reader.execute(1)
                    reader.execute(2)
                    val text = reader.objectRegister as CharSequence?
                    reader.execute(2)
                    // TextUtils.indexOf gives the first position of the second sequence inside the
                    // first, or -1 when it is absent. That position is pushed with opcode 10.
                    val position = TextUtils.indexOf(text, reader.objectRegister as CharSequence?)
                    reader.intOperand = position
                    reader.execute(10)
                }
                -2 -> {
                    reader.objectOperand = ""
                    reader.execute(3)
                }
                -1 -> {
                    i = 18
                    continue
                }
                else -> {}
            }
            i = next
        }
    }

    /**
     * These fields live in the companion, so every MockVisaMadaCard instance shares them. The two
     * state fields carry values between the two methods and across calls.
     */
    companion object {
        // Source bytes for the string decryption parameters
        private var keyTable: ByteArray? = null
        /**
         * keyOffset feeds the decryption arguments as the low byte of keyOffset - 5 and as the
         * Short of keyOffset or 0x80.
         */
        private var keyOffset = 0
        /**
         * Both state fields start at 0. Being private, they change only through the handlers that
         * assign them above.
         */
        private var primaryState = 0
        private var secondaryState = 0
        private var charTable: CharArray? = null
        private var charSeed = 0L
    }
}
