package io.weldaria.softpos.kernelsdk.nfcreaders.readers.mockcards

import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.weldaria.softpos.kernelsdk.VasState
import io.weldaria.softpos.kernelsdk.nfcreaders.readers.AmpReaderEnableReader1
import io.weldaria.softpos.kernelsdk.nfcreaders.readers.WiseasyV1Reader1
import io.weldaria.softpos.kernelsdk.utils.KernelLogger
import io.weldaria.softpos.kernelsdk.utils.hexStringToByteArray
import io.weldaria.softpos.kernelsdk.utils.toHexString
import java.nio.ByteBuffer
import sdk.reader.message.InternalReaderonMessage1

class MockVisaMadaCard : IMockCard {
    private val cardLabel: String
    private val cardType: String

    companion object {
        private var savedValue = 0
        private var pendingValue = 1
        private var cachedBytes: ByteArray? = null
        private var cardDataState = 0
        private var flowIndex = 0
        private var flowStep = 0
        private lateinit var charTable: CharArray
        private var baseTime = 0L
        private var program: ByteArray? = null

        init {
            try {
                cardDataState = 0
                initCardData()
                flowIndex = 0
                flowStep = 1
                // Unpacks the ISO-8859-1 bytes into the character table
                val c = CharArray(2049)
                ByteBuffer.wrap("".toByteArray(charset("ISO-8859-1"))).asCharBuffer().get(c, 0, 2049)
                charTable = c
                baseTime = 1627852901751202732L
            } catch (undeclared: Throwable) {
                throw rethrow<RuntimeException>(undeclared)
            }
        }

        // Builds a string from a running sum over the byte program, starting at the given index.
        private fun decodeBytesToString(
            offset: Int,
            length: Int,
            csum: Short,
            objectOut: Array<Any?>,
        ) {
            var address = csum + 44
            var index = length + 4
            val last = offset + 1
            val prog = program
            // The result holds offset + 1 chars. For example, offset 2 yields 3 chars and reads 2
            // program bytes.
            val data = ByteArray(last)
            if (prog == null) {
                address += last
                index++
            }
            var i = 0

            while (true) {
                // Only the low 8 bits of the sum are kept, so overflow wraps.
                data[i] = address.toByte()
                i++
                if (i == last) {
                    // ISO-8859-1 maps each byte to the char of the same code, giving one char per
                    // byte.
                    objectOut[0] = String(data, Charsets.ISO_8859_1)
                    return
                }
                // Each step adds the next program byte to the running sum, so output byte n is the
                // start value plus the first n program bytes.
                address += prog!![index].toInt()
                index += 1
            }
        }

        // Decodes a slice of the char table into a string using the base time and key char.
        private fun decodeCharsToString(
            offset: Int,
            length: Int,
            param: Char,
            objectOut: Array<Any?>,
        ) {
            val mpiis = InternalReaderonMessage1()
            val values = LongArray(length)
            mpiis.counter = 0
            lastIndex = (activeFlag + 85) % 128
            // The loop ends only once incrementCounter has moved counter up to length.
            while (mpiis.counter < length) {
                val idx = mpiis.counter
                values[idx] = VasState.decodeValue(
                    AmpReaderEnableReader1.charToLong(charTable[offset + idx]),
                    idx,
                    baseTime,
                    param,
                )
                WiseasyV1Reader1.incrementCounter(mpiis, mpiis)
            }

            val chars = CharArray(length)
            mpiis.counter = 0
            while (mpiis.counter < length) {
                // toInt().toChar() keeps only the low 16 bits of each decoded value.
                chars[mpiis.counter] = values[mpiis.counter].toInt().toChar()
                WiseasyV1Reader1.incrementCounter(mpiis, mpiis)
                lastIndex = (activeFlag + 87) % 128
            }

            objectOut[0] = String(chars)
        }
        private var lastIndex = 0
        private var activeFlag = 1

        private val cardData: String = ""

        private const val STR_OFFSET_REAL: Int = 0x4F // 79

        // Copies the first 2787 ISO-8859-1 bytes of the embedded data into the program buffer.
        internal fun initCardData() {
            val bytes = ByteArray(2787)
            System.arraycopy(cardData.toByteArray(charset("ISO-8859-1")), 0, bytes, 0, 2787)
            program = bytes
            cardDataState = STR_OFFSET_REAL
        }
        // Counters of the other pieces of this class.
        private var accumulator = 0
        private var firstStoredValue: Int = 0
        private var secondStoredValue: Int = 0
        private var primaryState = 0
        private var secondaryState = 0

        // Throws the given throwable unchanged, checked or not.
        private fun <T : Throwable> rethrow(thrown: Throwable): T = throw thrown
    }

    init {
        // A one-element array receives the decoder's result.
        val obj = arrayOfNulls<Any>(1)
        decodeCharsToString(
            TextUtils.getCapsMode("", 0, 0),
            9 - (ViewConfiguration.getLongPressTimeout() shr 16),
            (android.os.Process.getGidForName("") + 1).toChar(),
            obj,
        )
        cardLabel = (obj[0] as String).intern()
        val obj1 = arrayOfNulls<Any>(1)
        decodeCharsToString(
            TextUtils.indexOf("", "", 0) + 9,
            AndroidCharacter.getMirror('0').code - 44,
            (SystemClock.elapsedRealtimeNanos()
                .compareTo(
                    0L,
                ) + 6930).toChar(),
            obj1,
        )
        cardType = (obj1[0] as String).intern()
    }

    /**
     * Returns the card id by running an opcode table through a fresh InternalReader. The only normal
     * exit is result -5, which returns the reader's object value as a String.
     */
    override fun getCardId(): String {
        val reader = InternalReader(this)
        // Throws NullPointerException until program is set. It is read at indexes up to 857,
        // so it must hold at least 858 bytes.
        val data = program!!

        val sourceOut = arrayOfNulls<Any>(1)
        // The second argument is 160 or 0xd = 173.
        decodeBytesToString(160, 160 or 0xd, data[8].toShort(), sourceOut)
        val source = sourceOut[0] as String

        val separatorSeed = data[34]
        val separatorOut = arrayOfNulls<Any>(1)
        // For example, seed 2 gives 2 or 0x7d = 0x7f = 127. A negative seed keeps its high bits,
        // so -1 stays -1.
        decodeBytesToString(separatorSeed.toInt(), separatorSeed.toInt() or 0x7d, separatorSeed.toShort(), separatorOut)
        val separator = separatorOut[0] as String

        // Reflection failures are rethrown as their cause when one is present.
        val parts = try {
            val classNameOut = arrayOfNulls<Any>(1)
            decodeBytesToString(data[792].toInt(), 125, data[133].toShort(), classNameOut)
            val targetClass = Class.forName(classNameOut[0] as String)
            val methodNameOut = arrayOfNulls<Any>(1)
            decodeBytesToString(data[4].toInt(), data[4].toInt() or 0x88, data[857].toShort(), methodNameOut)
            val methodName = methodNameOut[0] as String
            val paramTypeOut = arrayOfNulls<Any>(1)
            decodeBytesToString(data[792].toInt(), 125, data[133].toShort(), paramTypeOut)
            val paramType = Class.forName(paramTypeOut[0] as String)
            // The decoded method is called on source with separator as its argument, and the
            // result must be an array. Each element becomes one opcode.
            targetClass.getMethod(methodName, paramType).invoke(source, separator) as Array<*>
        } catch (e1: Throwable) {
            // Method.invoke wraps exceptions thrown by the target in InvocationTargetException.
            // Unwrapping rethrows the target's own exception, while lookup or cast failures have
            // no cause and are rethrown unchanged.
            throw e1.cause ?: e1
        }

        // Converts every decoded part into an opcode for the reader.
        val opcodes = IntArray(parts.size)
        for (index in parts.indices) {
            val part = parts[index]
            val opcode = try {
                val bytes = program!!
                val parserClassOut = arrayOfNulls<Any>(1)
                decodeBytesToString(bytes[774].toInt(), bytes[774].toInt() or 0x80, bytes[133].toShort(), parserClassOut)
                val parserClass = Class.forName(parserClassOut[0] as String)
                val parseNameOut = arrayOfNulls<Any>(1)
                // Byte truncation keeps the low 8 bits. For example, cardDataState 260 gives 255,
                // which becomes -1, and cardDataState 3 gives -2.
                decodeBytesToString(bytes[12].toInt(), 160, (cardDataState - 5).toByte().toShort(), parseNameOut)
                val parseName = parseNameOut[0] as String
                val paramTypeOut = arrayOfNulls<Any>(1)
                decodeBytesToString(bytes[792].toInt(), 125, bytes[133].toShort(), paramTypeOut)
                // The receiver is null, so the decoded method must be static.
                val parsed = parserClass.getMethod(parseName, Class.forName(paramTypeOut[0] as String)).invoke(null, part)
                val valueClassOut = arrayOfNulls<Any>(1)
                decodeBytesToString(bytes[774].toInt(), bytes[774].toInt() or 0x80, bytes[133].toShort(), valueClassOut)
                val valueClass = Class.forName(valueClassOut[0] as String)
                val valueNameOut = arrayOfNulls<Any>(1)
                // bytes[133] - 1 is computed as an Int and then wrapped to a byte. For example,
                // -128 becomes 127.
                decodeBytesToString(bytes[23].toInt(), 166, (bytes[133] - 1).toByte().toShort(), valueNameOut)
                // The result must unbox to Int, or a ClassCastException is rethrown.
                valueClass.getMethod(valueNameOut[0] as String).invoke(parsed) as Int
            } catch (e1: Throwable) {
                throw e1.cause ?: e1
            }
            opcodes[index] = opcode
        }

        // Steps the reader through the opcodes; negative results select jumps and actions.
        var pc = 0
        while (true) {
            // next is fixed before execute runs, so the handler ranges below test the slot after
            // the failing one. An out-of-range pc also fails inside the try.
            val next = pc + 1
            try {
                when (reader.execute(opcodes[pc])) {
                    -21 -> {
                        pc = 47
                        continue
                    }
                    -20 -> {
                        reader.execute(21)
                        if (reader.result != 21) {
                            pc = 21
                            continue
                        }
                        pc = 8
                        continue
                    }
                    -19 -> {
                        pc = 42
                        continue
                    }
                    -18 -> {
                        reader.execute(21)
                        val result = reader.result
                        pc = 36
                        // Jumps to 1 only when the result is exactly 1; any other value goes to
                        // 36.
                        if (result != 0 && result == 1) {
                            pc = 1
                        }
                        continue
                    }
                    -17 -> {
                        reader.frameSize = 1
                        reader.execute(1)
                        reader.execute(2)
                        // The hash of the loaded object becomes the operand for step 10.
                        reader.frameSize = reader.refValue!!.hashCode()
                        reader.execute(10)
                    }
                    -16 -> {
                        pc = 43
                        continue
                    }
                    -15 -> {
                        pc = 45
                        continue
                    }
                    -14 -> {
                        reader.execute(18)
                        if (reader.result == 0) {
                            pc = 34
                            continue
                        }
                    }
                    -13 -> {
                        reader.frameSize = 1
                        reader.execute(1)
                        reader.execute(14)
                        // secondaryState lives in the companion and is shared by every instance
                        // and call. It is read back by case -6.
                        secondaryState = reader.result
                    }
                    -12 -> {
                        reader.frameSize = primaryState
                        reader.execute(10)
                    }
                    -11 -> {
                        reader.execute(8)
                        // This throw is inside the try, so it is caught when next falls in a
                        // handled range.
                        throw reader.refValue as Throwable
                    }
                    -10 -> {
                        pc = 48
                        continue
                    }
                    -9 -> {
                        pc = 50
                        continue
                    }
                    -8 -> {
                        reader.execute(15)
                        if (reader.result == 0) {
                            pc = 19
                            continue
                        }
                    }
                    -7 -> {
                        reader.frameSize = 1
                        reader.execute(1)
                        reader.execute(14)
                        primaryState = reader.result
                    }
                    -6 -> {
                        reader.frameSize = secondaryState
                        reader.execute(10)
                    }
                    -5 -> {
                        reader.execute(8)
                        return reader.refValue as String
                    }
                    -4 -> {
                        pc = 25
                        continue
                    }
                    -3 -> {
                        pc = 10
                        continue
                    }
                    -2 -> {
                        reader.frameSize = 1
                        reader.execute(1)
                        reader.execute(2)
                        // The loaded object must be a MockVisaMadaCard, or a ClassCastException
                        // reaches the handler. Its cardId is stored through step 3.
                        reader.inputObject = (reader.refValue as MockVisaMadaCard).cardLabel
                        reader.execute(3)
                    }
                    -1 -> {
                        pc = 4
                        continue
                    }
                    else -> {
                    }
                }
                pc = next
            } catch (e1: Throwable) {
                // Failures with next in 22..25 resume at 20, and those in 38..42 resume at 35. All
                // others propagate to the caller.
                if (next >= 22 && next <= 25) {
                    pc = 20
                } else {
                    if (next < 38 || next > 42) {
                        throw e1
                    }
                    pc = 35
                }
                // The caught Throwable is handed to the reader before resuming.
                reader.inputObject = e1
                reader.execute(24)
            }
        }
    }

    /**
     * Uses the same decoding and opcode pipeline as getCardId, with its own jump targets and
     * handler range, and returns cardType.
     */
    override fun getCardType(): String {
        val reader = InternalReader(this)
        val data = program!!

        val sourceOut = arrayOfNulls<Any>(1)
        // The source string here is decoded with different arguments from getCardId, so the opcode
        // table differs.
        decodeBytesToString(125, data[34].toInt(), data[8].toShort(), sourceOut)
        val source = sourceOut[0] as String

        val separatorSeed = data[34]
        val separatorOut = arrayOfNulls<Any>(1)
        decodeBytesToString(separatorSeed.toInt(), separatorSeed.toInt() or 0x7d, separatorSeed.toShort(), separatorOut)
        val separator = separatorOut[0] as String

        // Reflection failures are rethrown as their cause when one is present.
        val parts = try {
            val classNameOut = arrayOfNulls<Any>(1)
            decodeBytesToString(data[792].toInt(), 125, data[133].toShort(), classNameOut)
            val targetClass = Class.forName(classNameOut[0] as String)
            val methodNameOut = arrayOfNulls<Any>(1)
            decodeBytesToString(data[4].toInt(), data[4].toInt() or 0x88, data[857].toShort(), methodNameOut)
            val methodName = methodNameOut[0] as String
            val paramTypeOut = arrayOfNulls<Any>(1)
            decodeBytesToString(data[792].toInt(), 125, data[133].toShort(), paramTypeOut)
            val paramType = Class.forName(paramTypeOut[0] as String)
            targetClass.getMethod(methodName, paramType).invoke(source, separator) as Array<*>
        } catch (e1: Throwable) {
            throw e1.cause ?: e1
        }

        // Converts every decoded part into an opcode for the reader.
        val opcodes = IntArray(parts.size)
        for (index in parts.indices) {
            val part = parts[index]
            val opcode = try {
                val bytes = program!!
                val parserClassOut = arrayOfNulls<Any>(1)
                decodeBytesToString(bytes[774].toInt(), bytes[774].toInt() or 0x80, bytes[133].toShort(), parserClassOut)
                val parserClass = Class.forName(parserClassOut[0] as String)
                val parseNameOut = arrayOfNulls<Any>(1)
                decodeBytesToString(bytes[12].toInt(), 160, (cardDataState - 5).toByte().toShort(), parseNameOut)
                val parseName = parseNameOut[0] as String
                val paramTypeOut = arrayOfNulls<Any>(1)
                decodeBytesToString(bytes[792].toInt(), 125, bytes[133].toShort(), paramTypeOut)
                val parsed = parserClass.getMethod(parseName, Class.forName(paramTypeOut[0] as String)).invoke(null, part)
                val valueClassOut = arrayOfNulls<Any>(1)
                decodeBytesToString(bytes[774].toInt(), bytes[774].toInt() or 0x80, bytes[133].toShort(), valueClassOut)
                val valueClass = Class.forName(valueClassOut[0] as String)
                val valueNameOut = arrayOfNulls<Any>(1)
                decodeBytesToString(bytes[23].toInt(), 166, (bytes[133] - 1).toByte().toShort(), valueNameOut)
                valueClass.getMethod(valueNameOut[0] as String).invoke(parsed) as Int
            } catch (e1: Throwable) {
                throw e1.cause ?: e1
            }
            opcodes[index] = opcode
        }

        // Steps the reader through the opcodes; negative results select jumps and actions.
        var pc = 0
        while (true) {
            // next is a var because case -17 redirects fall-through to 31.
            var next = pc + 1
            try {
                when (reader.execute(opcodes[pc])) {
                    -18 -> {
                        pc = 36
                        continue
                    }
                    -17 -> {
                        reader.execute(21)
                        val result = reader.result
                        next = 31
                        // Result 1 jumps to 1. Any other result continues at 31 through next.
                        if (result != 0 && result == 1) {
                            pc = 1
                            continue
                        }
                    }
                    -16 -> {
                        reader.execute(8)
                        throw reader.refValue as Throwable
                    }
                    -15 -> {
                        pc = 37
                        continue
                    }
                    -14 -> {
                        pc = 39
                        continue
                    }
                    -13 -> {
                        reader.execute(18)
                        if (reader.result == 0) {
                            pc = 29
                            continue
                        }
                    }
                    -12 -> {
                        reader.frameSize = 1
                        reader.execute(1)
                        reader.execute(14)
                        secondaryState = reader.result
                    }
                    -11 -> {
                        reader.frameSize = primaryState
                        reader.execute(10)
                    }
                    -10 -> {
                        pc = 9
                        continue
                    }
                    -9 -> {
                        pc = 20
                        continue
                    }
                    -8 -> {
                        reader.execute(15)
                        if (reader.result == 0) {
                            pc = 19
                            continue
                        }
                    }
                    -7 -> {
                        reader.frameSize = 1
                        reader.execute(1)
                        reader.execute(14)
                        // primaryState lives in the companion, shared across calls, and is read
                        // back by case -11.
                        primaryState = reader.result
                    }
                    -6 -> {
                        reader.frameSize = secondaryState
                        reader.execute(10)
                    }
                    -5 -> {
                        reader.execute(8)
                        return reader.refValue as String
                    }
                    -4 -> {
                        pc = 21
                        continue
                    }
                    -3 -> {
                        pc = 11
                        continue
                    }
                    -2 -> {
                        reader.frameSize = 1
                        reader.execute(1)
                        reader.execute(2)
                        // The loaded object must be a MockVisaMadaCard. Its cardType is stored
                        // through step 3.
                        reader.inputObject = (reader.refValue as MockVisaMadaCard).cardType
                        reader.execute(3)
                    }
                    -1 -> {
                        pc = 4
                        continue
                    }
                    else -> {
                    }
                }
                pc = next
            } catch (e1: Throwable) {
                // Only failures with next in 33..36 are handled; they hand over the Throwable and
                // resume at 30. All others propagate.
                if (next < 33 || next > 36) {
                    throw e1
                }
                reader.inputObject = e1
                reader.execute(24)
                pc = 30
            }
        }
    }

    override fun processResponse(cmd: ByteArray?): ByteArray {
        // The command bytes go to the reader. readData builds its reader without them.
        val reader = InternalReader(this, cmd)
        // The !! throws NullPointerException while program is still null, before any opcode runs.
        val keys = program!!
        val programHolder = arrayOfNulls<Any>(1)
        decodeBytesToString(197, 545, keys[8].toShort(), programHolder)
        val encodedProgram = programHolder[0] as String
        val separatorKey = keys[34]
        val separatorHolder = arrayOfNulls<Any>(1)
        // This uses the same key, derivation and table index as readData, so both methods use the
        // same separator.
        decodeBytesToString(separatorKey.toInt(), separatorKey.toInt() or 0x7d, separatorKey.toShort(), separatorHolder)
        val separator = separatorHolder[0] as String

        // The opcode list is an encrypted string that is split and parsed reflectively
        val classNameKey = 125
        val parts: Array<*>
        try {
            val classHolder = arrayOfNulls<Any>(1)
            decodeBytesToString(keys[792].toInt(), classNameKey, keys[133].toShort(), classHolder)
            val clazz = Class.forName(classHolder[0] as String)
            val methodKey = keys[4].toInt()
            val methodHolder = arrayOfNulls<Any>(1)
            decodeBytesToString(methodKey, methodKey or 0x88, keys[857].toShort(), methodHolder)
            val methodName = methodHolder[0] as String
            val typeHolder = arrayOfNulls<Any>(1)
            // These are the same arguments as the class name above, so the single parameter type
            // is that same class.
            decodeBytesToString(keys[792].toInt(), classNameKey, keys[133].toShort(), typeHolder)
            val parameterTypes = arrayOf<Class<*>>(Class.forName(typeHolder[0] as String))
            // The decrypted program string is the receiver and the separator is the only argument.
            // A non-array result fails the cast.
            parts = clazz.getMethod(methodName, *parameterTypes).invoke(encodedProgram, separator) as Array<*>
        } catch (e: Throwable) {
            // Method.invoke wraps anything the target throws in InvocationTargetException.
            // Rethrowing the cause surfaces the original exception, and errors with no cause are
            // rethrown unchanged.
            throw e.cause ?: e
        }

        // One opcode per part, kept in the same order as the parts.
        val program = IntArray(parts.size)
        for (index in parts.indices) {
            val part = parts[index]
            val value: Int
            try {
                // The table is re-read and every name re-decrypted for each part, so the cost
                // grows with the number of parts.
                val table = program!!
                val parserKey = table[774].toInt()
                val parserHolder = arrayOfNulls<Any>(1)
                decodeBytesToString(parserKey, parserKey or 0x80, table[133].toShort(), parserHolder)
                val parserClass = Class.forName(parserHolder[0] as String)
                val parseNameHolder = arrayOfNulls<Any>(1)
                // The subtraction is narrowed to a byte and wraps. For example, cardDataState 0 gives
                // -5 and cardDataState -124 gives 127.
                decodeBytesToString(table[12].toInt(), 160, (cardDataState - 5).toByte().toShort(), parseNameHolder)
                val parseName = parseNameHolder[0] as String
                val typeHolder = arrayOfNulls<Any>(1)
                decodeBytesToString(table[792].toInt(), classNameKey, table[133].toShort(), typeHolder)
                val parameterTypes = arrayOf<Class<*>>(Class.forName(typeHolder[0] as String))
                // A null receiver means a static method, called with the part as its only
                // argument.
                val parsed = parserClass.getMethod(parseName, *parameterTypes).invoke(null, part)
                val valueKey = table[774].toInt()
                val valueClassHolder = arrayOfNulls<Any>(1)
                decodeBytesToString(valueKey, valueKey or 0x80, table[133].toShort(), valueClassHolder)
                val valueClass = Class.forName(valueClassHolder[0] as String)
                val valueNameHolder = arrayOfNulls<Any>(1)
                // The subtraction wraps on toByte, so -128 - 1 becomes 127.
                decodeBytesToString(table[23].toInt(), 166, (table[133] - 1).toByte().toShort(), valueNameHolder)
                // A non-Int result throws ClassCastException.
                value = valueClass.getMethod(valueNameHolder[0] as String).invoke(parsed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            program[index] = value
        }

        // Runs the decoded opcodes on the reader; negative results are handled here
        var i = 0
        // This loop only ends through the ByteArray return or an exception. If i runs past the end
        // of program, or the list is empty, program[i] throws ArrayIndexOutOfBoundsException.
        while (true) {
            // next is taken before the opcode runs. Handlers without a jump fall through to the
            // following opcode, and handlers that jump skip it with continue.
            val next = i + 1
            when (reader.execute(program[i])) {
                -20 -> {
                    i = 59
                    continue
                }
                -19 -> {
                    reader.execute(21)
                    if (reader.result != 7) {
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
                    reader.execute(15)
                    if (reader.result == 0) {
                        i = 37
                        continue
                    }
                }
                -15 -> {
                    reader.frameSize = 1
                    reader.execute(1)
                    reader.execute(14)
                    // primaryState lives in the companion and is shared by every instance. It is
                    // also written by readData and read by readData, so results depend on the
                    // order of earlier calls.
                    primaryState = reader.result
                }
                -14 -> {
                    // secondaryState is only written by readData. Before any readData call it
                    // still holds its initial 0.
                    val state = secondaryState
                    reader.frameSize = state
                    reader.execute(10)
                }
                -13 -> {
                    reader.execute(8)
                    // The reader's object register must hold a ByteArray at this point, or the
                    // cast throws.
                    return reader.refValue as ByteArray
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
                    reader.frameSize = 1
                    reader.execute(1)
                    reader.execute(2)
                    // The popped value must be a String, or the cast throws ClassCastException
                    // before any conversion.
                    reader.inputObject = (reader.refValue as String).hexStringToByteArray()
                    reader.execute(3)
                }
                -9 -> {
                    reader.frameSize = 1
                    reader.execute(1)
                    reader.execute(2)
                    val target = reader.refValue
                    val result: Any?
                    try {
                        val table = program!!
                        val classHolder = arrayOfNulls<Any>(1)
                        decodeBytesToString(table[792].toInt(), classNameKey, table[133].toShort(), classHolder)
                        val clazz = Class.forName(classHolder[0] as String)
                        val methodHolder = arrayOfNulls<Any>(1)
                        decodeBytesToString(table[9].toInt(), 540, (table[133] - 1).toByte().toShort(), methodHolder)
                        result = clazz.getMethod(methodHolder[0] as String).invoke(target)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    reader.inputObject = result
                    reader.execute(3)
                }
                -8 -> {
                    // The count of 3 matches the three execute(14) reads that follow.
                    reader.frameSize = 3
                    reader.execute(1)
                    reader.execute(14)
                    val first = reader.result
                    reader.execute(14)
                    val second = reader.result
                    reader.execute(14)
                    // toChar keeps only the low 16 bits. For example, 65601 (0x10041) becomes 'A'
                    // (0x41).
                    val key = reader.result.toChar()
                    val textHolder = arrayOfNulls<Any>(1)
                    decodeCharsToString(first, second, key, textHolder)
                    reader.inputObject = textHolder[0] as String?
                    reader.execute(3)
                }
                -7 -> {
                    reader.frameSize = 3
                    reader.execute(1)
                    reader.execute(14)
                    val intArgument = reader.result
                    reader.execute(66)
                    val firstFloat = reader.floatValue
                    reader.execute(66)
                    val secondFloat = reader.floatValue
                    val floatValue: Float
                    try {
                        val table = program!!
                        val classHolder = arrayOfNulls<Any>(1)
                        // Negating a Byte gives an Int, so -(-128) is 128. The +1 wraps on toByte,
                        // so 127 + 1 becomes -128.
                        decodeBytesToString(-table[168], 846, (table[2516] + 1).toByte().toShort(), classHolder)
                        val clazz = Class.forName(classHolder[0] as String)
                        val methodHolder = arrayOfNulls<Any>(1)
                        decodeBytesToString(table[774].toInt(), 868, table[2422].toShort(), methodHolder)
                        val method = clazz.getMethod(
                            methodHolder[0] as String,
                            Integer.TYPE,
                            java.lang.Float.TYPE,
                            java.lang.Float.TYPE
                        )
                        // Static call with boxed Int, Float and Float arguments. The result must
                        // be a Float.
                        floatValue = method.invoke(null, intArgument, firstFloat, secondFloat) as Float
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    reader.floatOperand = floatValue
                    reader.execute(39)
                }
                -6 -> {
                    val state = 61606
                    reader.frameSize = state
                    reader.execute(10)
                }
                -5 -> {
                    val longValue: Long
                    try {
                        val table = program!!
                        val classHolder = arrayOfNulls<Any>(1)
                        decodeBytesToString(table[130].toInt(), 806, (table[2516] + 1).toByte().toShort(), classHolder)
                        val clazz = Class.forName(classHolder[0] as String)
                        val methodKey = table[805].toInt()
                        val methodHolder = arrayOfNulls<Any>(1)
                        decodeBytesToString(methodKey, methodKey or 0x328, table[2543].toShort(), methodHolder)
                        // Static no-argument call. Its result must be a boxed Long.
                        longValue = clazz.getMethod(methodHolder[0] as String).invoke(null) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    reader.longValue = longValue
                    reader.execute(62)
                }
                -4 -> {
                    reader.frameSize = 1
                    reader.execute(1)
                    reader.execute(59)
                    // The packed long's top bit selects the type: 0 for a group, 1 for a child,
                    // and 2 only for the packed null value 0x00000000FFFFFFFF.
                    val state = ExpandableListView.getPackedPositionType(reader.longResult)
                    reader.frameSize = state
                    reader.execute(10)
                }
                -3 -> {
                    reader.frameSize = 2
                    reader.execute(1)
                    reader.execute(2)
                    val first = reader.refValue
                    reader.execute(2)
                    val second = reader.refValue
                    try {
                        val table = program!!
                        val classHolder = arrayOfNulls<Any>(1)
                        decodeBytesToString(table[2426].toInt(), 742, table[2509].toShort(), classHolder)
                        val clazz = Class.forName(classHolder[0] as String)
                        val methodHolder = arrayOfNulls<Any>(1)
                        decodeBytesToString(table[2421].toInt(), 771, table[2422].toShort(), methodHolder)
                        val methodName = methodHolder[0] as String
                        val firstTypeHolder = arrayOfNulls<Any>(1)
                        decodeBytesToString(table[792].toInt(), 791, table[133].toShort(), firstTypeHolder)
                        val firstType = Class.forName(firstTypeHolder[0] as String)
                        val secondTypeHolder = arrayOfNulls<Any>(1)
                        decodeBytesToString(table[792].toInt(), classNameKey, table[133].toShort(), secondTypeHolder)
                        val secondType = Class.forName(secondTypeHolder[0] as String)
                        // Static call with both popped objects as arguments. The return value is
                        // discarded.
                        clazz.getMethod(methodName, firstType, secondType).invoke(null, first, second)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                -2 -> {
                    reader.inputObject = ""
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

    override fun sendRequest(cla: Byte, command: Byte, params: ByteArray?): ByteArray {
        // A fresh reader per request means no reader state carries over between calls. Only the
        // companion values do.
        val reader = InternalReader(this, cla.toInt(), command.toInt(), params)

        // The table byte is sign-extended, so 0xF0 comes back as -16. This throws
        // NullPointerException while program is null.
        fun tableByte(index: Int): Int = program!![index].toInt()

        fun decoded(first: Int, second: Int, key: Int): String {
            val out = arrayOfNulls<Any>(1)
            // The arguments are narrowed before decoding. The key keeps only its low 8 bits, so a
            // table byte of 127 plus one gives 128, which becomes -128. cardDataState and 0x1f6 also
            // loses bit 8, leaving 0xF6, which is -10.
            decodeBytesToString(first, second, key.toShort(), out)
            // The decoder must fill out[0] with a String, or this cast throws.
            return out[0] as String
        }

        // Failures of reflective calls are reported with their cause when there is one.
        fun fail(e: Throwable): Nothing = throw e.cause ?: e

        // Values reach the reader through a typed field followed by a fixed opcode: 10 for ints,
        // 62 for longs and 3 for objects.
        fun pushInt(value: Int) {
            reader.frameSize = value
            reader.execute(10)
        }

        fun pushLong(value: Long) {
            reader.longValue = value
            reader.execute(62)
        }

        fun pushObject(value: Any?) {
            reader.inputObject = value
            reader.execute(3)
        }

        val script = decoded(1221, 1177, tableByte(8))
        val delimiterKey = tableByte(34)
        val delimiter = decoded(delimiterKey, delimiterKey or 0x7d, delimiterKey)

        // Split the script into its parts.
        val parts: Array<Any?> = try {
            // The lookup uses the same decoded class as its parameter type. The method is invoked
            // on the script with the delimiter, and its result must be an array.
            val scriptClass = Class.forName(decoded(tableByte(792), 125, tableByte(133)))
            scriptClass.getMethod(
                decoded(tableByte(4), tableByte(4) or 0x88, tableByte(857)),
                Class.forName(decoded(tableByte(792), 125, tableByte(133)))
            ).invoke(script, delimiter) as Array<Any?>
        } catch (e: Throwable) {
            // Reflective calls wrap the real exception in an InvocationTargetException, so
            // rethrowing the cause surfaces the exception the target itself raised.
            fail(e)
        }

        // Turn every part into an opcode.
        val opcodes = IntArray(parts.size)
        // There is one opcode per part. A part that fails to parse aborts the whole request
        // through fail.
        for (position in parts.indices) {
            val part = parts[position]
            opcodes[position] = try {
                val parserClass = Class.forName(decoded(tableByte(774), tableByte(774) or 0x80, tableByte(133)))
                // This is invoked with a null receiver, so the looked-up method must be static.
                val parsed = parserClass.getMethod(
                    decoded(tableByte(12), 160, cardDataState - 5),
                    Class.forName(decoded(tableByte(792), 125, tableByte(133)))
                ).invoke(null, part)
                val numberClass = Class.forName(decoded(tableByte(774), tableByte(774) or 0x80, tableByte(133)))
                // The cast to Int unboxes the returned value, and a null result throws.
                numberClass.getMethod(decoded(tableByte(23), 166, tableByte(133) - 1)).invoke(parsed) as Int
            } catch (e: Throwable) {
                fail(e)
            }
        }

        // Jump targets are absolute positions in opcodes. A target or fall-through past the last
        // opcode throws ArrayIndexOutOfBoundsException, because the loop has no bound of its own.
        var index = 0
        while (true) {
            // Every step advances by one unless its case below overwrites next.
            var next = index + 1
            // The value returned by execute picks the host action. Codes -87 through -1 are
            // handled below, and any other value just advances to the next opcode.
            when (reader.execute(opcodes[index])) {
                -87 -> next = 331
                -86 -> {
                    reader.execute(21)
                    val value = reader.result
                    // This jumps to 96 only when the popped value is 90. Every other value,
                    // including 83, goes to 261.
                    next = if (value != 83 && value == 90) 96 else 261
                }
                -85 -> next = 326
                -84 -> {
                    reader.execute(21)
                    val value = reader.result
                    // Only 32 jumps to 113, and any other value goes to 250.
                    next = if (value != 15 && value == 32) 113 else 250
                }
                -83 -> next = 321
                -82 -> {
                    reader.execute(21)
                    // A nonzero value goes to 188 and zero goes to 169.
                    next = if (reader.result != 0) 188 else 169
                }
                -81 -> next = 208
                -80 -> next = 320
                -79 -> {
                    reader.execute(18)
                    // On zero this jumps to 319. Otherwise it falls through to the next opcode.
                    if (reader.result == 0) next = 319
                }
                -78 -> next = 58
                -77 -> next = 290
                -76 -> {
                    reader.execute(18)
                    if (reader.result == 0) next = 289
                }
                -75 -> {
                    // The count written before execute(1) matches the number of values popped
                    // afterwards. Every argument-taking case below keeps that pairing.
                    reader.frameSize = 1
                    reader.execute(1)
                    reader.execute(14)
                    // Opcode 14 yields an int in poppedInt. The value is kept on the companion and
                    // pushed back by -69, even in a later request.
                    secondStoredValue = reader.result
                }
                -74 -> pushInt(firstStoredValue)
                -73 -> next = 332
                -72 -> next = 334
                -71 -> {
                    reader.execute(15)
                    if (reader.result == 0) next = 260
                }
                -70 -> {
                    reader.frameSize = 1
                    reader.execute(1)
                    reader.execute(14)
                    // This is stored the same way, for later use by -74.
                    firstStoredValue = reader.result
                }
                -69 -> pushInt(secondStoredValue)
                -68 -> next = 1
                -67 -> next = 246
                -66 -> {
                    reader.frameSize = 4
                    reader.execute(1)
                    reader.execute(2)
                    // Arguments are popped in a fixed order: text, pattern, start, end. Changing
                    // the pop order swaps the arguments. The pushed result is -1 when the pattern
                    // is not found.
                    val text = reader.refValue as CharSequence
                    reader.execute(2)
                    val pattern = reader.refValue as CharSequence
                    reader.execute(14)
                    val start = reader.result
                    reader.execute(14)
                    pushInt(TextUtils.indexOf(text, pattern, start, reader.result))
                }
                -65 -> {
                    reader.frameSize = 1
                    reader.execute(1)
                    reader.execute(14)
                    val value = reader.result
                    val result = try {
                        Class.forName(decoded(tableByte(130), 2532, tableByte(2516) + 1))
                            .getMethod(decoded(tableByte(40), 2592, cardDataState and 0x1f6), Int::class.javaPrimitiveType)
                            .invoke(null, value) as Int
                    } catch (e: Throwable) {
                        fail(e)
                    }
                    pushInt(result)
                }
                -64 -> {
                    reader.frameSize = 1
                    reader.execute(1)
                    reader.execute(14)
                    val value = reader.result
                    val result = try {
                        Class.forName(decoded(tableByte(2421), 2555, tableByte(2516) + 1))
                            .getMethod(decoded(tableByte(787), 2575, cardDataState and 0x1f2), Int::class.javaPrimitiveType)
                            .invoke(null, value) as Int
                    } catch (e: Throwable) {
                        fail(e)
                    }
                    pushInt(result)
                }
                -63 -> next = 222
                -62 -> next = 310
                -61 -> {
                    reader.execute(15)
                    if (reader.result == 0) next = 207
                }
                -60 -> {
                    reader.frameSize = 1
                    reader.execute(1)
                    reader.execute(2)
                    val value = reader.refValue
                    // A thrown exception is unwrapped and rethrown by fail, so nothing is pushed
                    // and the request ends.
                    val result = try {
                        Class.forName(decoded(tableByte(169), 1141, 1141 and 0xbf))
                            .getMethod(decoded(tableByte(25), 1164, tableByte(2516) + 1), String::class.java)
                            .invoke(null, value) as Int
                    } catch (e: Throwable) {
                        fail(e)
                    }
                    pushInt(result)
                }
                -59 -> pushInt(41388)
                -58 -> pushInt(ViewConfiguration.getScrollBarSize())
                -57 -> {
                    reader.frameSize = 2
                    reader.execute(1)
                    reader.execute(2)
                    val text = reader.refValue as CharSequence
                    reader.execute(2)
                    pushInt(TextUtils.indexOf(text, reader.refValue as CharSequence))
                }
                -56 -> {
                    reader.frameSize = 3
                    reader.execute(1)
                    reader.execute(14)
                    val first = reader.result
                    reader.execute(14)
                    val second = reader.result
                    reader.execute(14)
                    val third = reader.result
                    val result = try {
                        Class.forName(decoded(tableByte(130), 2532, tableByte(2516) + 1))
                            .getMethod(
                                decoded(tableByte(40), 2553, cardDataState and 0x1f6),
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            .invoke(null, first, second, third) as Int
                    } catch (e: Throwable) {
                        fail(e)
                    }
                    pushInt(result)
                }
                -55 -> pushInt(-16776886)
                -54 -> next = 322
                -53 -> next = 324
                -52 -> {
                    reader.execute(15)
                    if (reader.result == 0) next = 168
                }
                -51 -> pushLong(ViewConfiguration.getZoomControlsTimeout())
                -50 -> pushLong(Process.getElapsedCpuTime())
                -49 -> {
                    reader.frameSize = 1
                    reader.execute(1)
                    reader.execute(14)
                    // getMirror returns the character itself when it has no mirrored form, and the
                    // pushed value is its char code.
                    pushInt(AndroidCharacter.getMirror(reader.result.toChar()).code)
                }
                -48 -> pushInt(ViewConfiguration.getJumpTapTimeout())
                -47 -> {
                    val result = try {
                        Class.forName(decoded(tableByte(169), 2498, tableByte(2516) + 1))
                            .getMethod(decoded(tableByte(20), 2521, tableByte(756)))
                            .invoke(null) as Float
                    } catch (e: Throwable) {
                        fail(e)
                    }
                    // Floats are handed over through floatResult and opcode 39.
                    reader.floatOperand = result
                    reader.execute(39)
                }
                -46 -> next = 148
                -45 -> next = 133
                -44 -> {
                    reader.execute(15)
                    if (reader.result == 0) next = 132
                }
                -43 -> {
                    reader.frameSize = 1
                    reader.execute(1)
                    reader.execute(14)
                    pushInt(Process.getThreadPriority(reader.result))
                }
                -42 -> {
                    reader.frameSize = 2
                    reader.execute(1)
                    reader.execute(14)
                    val group = reader.result
                    reader.execute(14)
                    // The group is popped before the child, and the pushed long packs both values.
                    pushLong(ExpandableListView.getPackedPositionForChild(group, reader.result))
                }
                -41 -> {
                    reader.execute(8)
                    // This is the only normal way out of the loop. Opcode 8 must leave a byte
                    // array in poppedObject, since null or any other type makes the cast throw.
                    return reader.refValue as ByteArray
                }
                -40 -> {
                    reader.floatOperand = ViewConfiguration.getScrollFriction()
                    reader.execute(39)
                }
                -39 -> pushInt(ViewConfiguration.getScrollDefaultDelay())
                -38 -> {
                    reader.frameSize = 3
                    reader.execute(1)
                    reader.execute(2)
                    val text = reader.refValue as CharSequence
                    reader.execute(2)
                    val pattern = reader.refValue as CharSequence
                    reader.execute(14)
                    pushInt(TextUtils.indexOf(text, pattern, reader.result))
                }
                -37 -> next = 327
                -36 -> next = 329
                -35 -> {
                    reader.execute(15)
                    if (reader.result == 0) next = 95
                }
                -34 -> {
                    reader.frameSize = 2
                    reader.execute(1)
                    reader.execute(14)
                    val gravity = reader.result
                    reader.execute(14)
                    // The gravity is popped first, then the layout direction.
                    pushInt(Gravity.getAbsoluteGravity(gravity, reader.result))
                }
                -33 -> {
                    reader.frameSize = 1
                    reader.execute(1)
                    reader.execute(14)
                    pushLong(ExpandableListView.getPackedPositionForGroup(reader.result))
                }
                -32 -> {
                    reader.frameSize = 2
                    reader.execute(1)
                    reader.execute(14)
                    val size = reader.result
                    reader.execute(14)
                    // The size is popped first, then the mode bits.
                    pushInt(View.MeasureSpec.makeMeasureSpec(size, reader.result))
                }
                -31 -> next = 248
                -30 -> {
                    reader.frameSize = 1
                    reader.execute(1)
                    reader.execute(2)
                    // The popped object must be a String, or the cast throws ClassCastException.
                    pushObject((reader.refValue as String).hexStringToByteArray())
                }
                -29 -> {
                    reader.frameSize = 4
                    reader.execute(1)
                    reader.execute(2)
                    val text = reader.refValue as CharSequence
                    reader.execute(14)
                    // toChar keeps only the low 16 bits, so 0x10041 becomes 'A' (0x0041).
                    val ch = reader.result.toChar()
                    reader.execute(14)
                    val start = reader.result
                    reader.execute(14)
                    pushInt(TextUtils.indexOf(text, ch, start, reader.result))
                }
                -28 -> pushInt(63028)
                -27 -> pushInt(ViewConfiguration.getLongPressTimeout())
                -26 -> {
                    reader.frameSize = 2
                    reader.execute(1)
                    reader.execute(2)
                    val text = reader.refValue as CharSequence
                    reader.execute(14)
                    pushInt(TextUtils.lastIndexOf(text, reader.result.toChar()))
                }
                -25 -> next = 76
                -24 -> next = 281
                -23 -> {
                    reader.execute(15)
                    if (reader.result == 0) next = 57
                }
                -22 -> {
                    reader.frameSize = 2
                    reader.execute(1)
                    reader.execute(2)
                    val first = reader.refValue
                    reader.execute(2)
                    val second = reader.refValue
                    val result = try {
                        val targetClass = Class.forName(decoded(tableByte(2426), 742, tableByte(2509)))
                        val matches = targetClass.getMethod(
                            decoded(tableByte(23), 2491, tableByte(2516) + 1),
                            Class.forName(decoded(tableByte(792), 791, tableByte(133))),
                            Class.forName(decoded(tableByte(792), 791, tableByte(133)))
                        ).invoke(null, first, second) as Boolean
                        // The Boolean result is turned into 1 or 0 so it can travel as an int.
                        if (matches) 1 else 0
                    } catch (e: Throwable) {
                        fail(e)
                    }
                    pushInt(result)
                }
                -21 -> {
                    reader.frameSize = 1
                    reader.execute(1)
                    // Opcode 59 pops a long, which matches getPackedPositionType's parameter.
                    reader.execute(59)
                    pushInt(ExpandableListView.getPackedPositionType(reader.longResult))
                }
                -20 -> pushLong(ViewConfiguration.getGlobalActionKeyTimeout())
                -19 -> pushInt(ViewConfiguration.getFadingEdgeLength())
                -18 -> {
                    reader.frameSize = 1
                    reader.execute(1)
                    reader.execute(2)
                    pushObject(KernelLogger.formatMessage(reader.refValue as String))
                }
                -17 -> {
                    reader.frameSize = 1
                    reader.execute(1)
                    reader.execute(2)
                    // A null object makes !! throw NullPointerException.
                    pushObject(reader.refValue!!.toString())
                }
                -16 -> {
                    reader.frameSize = 1
                    reader.execute(1)
                    reader.execute(2)
                    pushObject((reader.refValue as ByteArray).toHexString())
                }
                -15 -> {
                    reader.frameSize = 2
                    reader.execute(1)
                    reader.execute(2)
                    val receiver = reader.refValue
                    reader.execute(2)
                    val argument = reader.refValue
                    val result = try {
                        val targetClass = Class.forName(decoded(-tableByte(168), 2450, tableByte(133)))
                        targetClass.getMethod(
                            decoded(tableByte(9), 2486, tableByte(2516) + 1),
                            Class.forName(decoded(tableByte(792), 125, tableByte(133)))
                        ).invoke(receiver, argument)
                    } catch (e: Throwable) {
                        fail(e)
                    }
                    pushObject(result)
                }
                -14 -> {
                    reader.frameSize = 1
                    reader.execute(1)
                    reader.execute(2)
                    val receiver = reader.refValue
                    // The method lookup and the call are guarded separately, but both go through
                    // fail, so either failure ends the request.
                    val method = try {
                        Class.forName(decoded(tableByte(792), 125, tableByte(133)))
                            .getMethod(decoded(tableByte(9), 540, tableByte(133) - 1))
                    } catch (e: Throwable) {
                        fail(e)
                    }
                    val result = try {
                        method.invoke(receiver)
                    } catch (e: Throwable) {
                        fail(e)
                    }
                    pushObject(result)
                }
                -13 -> {
                    reader.frameSize = 3
                    reader.execute(1)
                    reader.execute(14)
                    val first = reader.result
                    reader.execute(14)
                    val second = reader.result
                    reader.execute(14)
                    // The key is truncated to 16 bits before decoding.
                    val key = reader.result.toChar()
                    val out = arrayOfNulls<Any>(1)
                    decodeCharsToString(first, second, key, out)
                    pushObject(out[0] as String)
                }
                -12 -> {
                    reader.frameSize = 1
                    reader.execute(1)
                    reader.execute(2)
                    pushInt(Process.getGidForName(reader.refValue as String))
                }
                -11 -> pushInt(33117)
                -10 -> pushInt(ViewConfiguration.getPressedStateDuration())
                -9 -> {
                    val result = try {
                        Class.forName(decoded(tableByte(130), 806, tableByte(2516) + 1))
                            .getMethod(decoded(tableByte(812), 2472, tableByte(2543)))
                            .invoke(null) as Long
                    } catch (e: Throwable) {
                        fail(e)
                    }
                    pushLong(result)
                }
                -8 -> {
                    val result = try {
                        Class.forName(decoded(-tableByte(168), 2450, tableByte(133)))
                            .getDeclaredConstructor()
                            .newInstance()
                    } catch (e: Throwable) {
                        fail(e)
                    }
                    pushObject(result)
                }
                -7 -> {
                    reader.frameSize = 1
                    reader.execute(1)
                    reader.execute(2)
                    val receiver = reader.refValue
                    val method = try {
                        Class.forName(decoded(-tableByte(3), 2398, tableByte(2509)))
                            .getMethod(decoded(tableByte(12), 2444, tableByte(1152)))
                    } catch (e: Throwable) {
                        fail(e)
                    }
                    val result = try {
                        method.invoke(receiver)
                    } catch (e: Throwable) {
                        fail(e)
                    }
                    pushObject(result)
                }
                -6 -> {
                    reader.frameSize = 2
                    reader.execute(1)
                    reader.execute(2)
                    val receiver = reader.refValue
                    reader.execute(2)
                    val argument = reader.refValue
                    // The call's result is discarded, and nothing is pushed for this opcode.
                    try {
                        val targetClass = Class.forName(decoded(-tableByte(3), 2398, tableByte(2509)))
                        targetClass.getMethod(
                            decoded(tableByte(6), 2436, tableByte(2516) + 1),
                            Class.forName(decoded(tableByte(792), 791, tableByte(133)))
                        ).invoke(receiver, argument)
                    } catch (e: Throwable) {
                        fail(e)
                    }
                }
                -5 -> {
                    reader.frameSize = 2
                    reader.execute(1)
                    reader.execute(2)
                    val receiver = reader.refValue
                    reader.execute(14)
                    val value = reader.result
                    try {
                        val targetClass = Class.forName(decoded(-tableByte(3), 2398, tableByte(2509)))
                        val nameKey = tableByte(40)
                        targetClass.getMethod(
                            decoded(nameKey, nameKey or 0x980, tableByte(2516) + 1),
                            Byte::class.javaPrimitiveType
                        ).invoke(receiver, value.toByte())
                    } catch (e: Throwable) {
                        fail(e)
                    }
                }
                -4 -> {
                    reader.frameSize = 1
                    reader.execute(1)
                    reader.execute(14)
                    val value = reader.result
                    val result = try {
                        Class.forName(decoded(-tableByte(3), 2398, tableByte(2509)))
                            .getDeclaredConstructor(Int::class.javaPrimitiveType)
                            .newInstance(value)
                    } catch (e: Throwable) {
                        fail(e)
                    }
                    pushObject(result)
                }
                -3 -> {
                    reader.frameSize = 2
                    reader.execute(1)
                    reader.execute(2)
                    val first = reader.refValue
                    reader.execute(2)
                    val second = reader.refValue
                    try {
                        val targetClass = Class.forName(decoded(tableByte(2426), 742, tableByte(2509)))
                        targetClass.getMethod(
                            decoded(tableByte(2421), 771, tableByte(2422)),
                            Class.forName(decoded(tableByte(792), 791, tableByte(133))),
                            Class.forName(decoded(tableByte(792), 125, tableByte(133)))
                        ).invoke(null, first, second)
                    } catch (e: Throwable) {
                        fail(e)
                    }
                }
                -2 -> pushObject("")
                -1 -> next = 242
                else -> {
                }
            }
            // A negative result code never changes index except through next.
            index = next
        }
    }

    override fun sendCommand(cla: Byte, ins: Byte, param: ByteArray?): ByteArray {
        // A new InternalReader is made per command, so only the companion fields outlive a single
        // call.
        val internalReader = InternalReader(this, cla.toInt(), ins.toInt(), param)
        // Throws NullPointerException if program has not been set. Index 2516 is the highest one
        // read below, so program must hold at least 2517 bytes.
        val bytes = program!!
        val textKey = bytes[8]
        val textOut = arrayOfNulls<Any>(1)
        // decodeBytesToString delivers its result in slot 0 of the out array. The cast below fails
        // if that slot is not a String.
        decodeBytesToString(257, 884, textKey.toShort(), textOut)
        val opcodeText = textOut[0] as String
        val argumentKey = bytes[34]
        val argumentStart = argumentKey.toShort()
        val argumentOut = arrayOfNulls<Any>(1)
        decodeBytesToString(
            argumentStart.toInt(),
            (argumentStart.toInt() or 0x7d).toShort().toInt(),
            argumentKey.toShort(),
            argumentOut
        )
        val listArgument = argumentOut[0] as String

        // Split the encoded opcode text through reflection
        val argumentTypeCode: Short
        val opcodeParts: Array<Any?>
        try {
            val invokeArgs = arrayOf<Any?>(listArgument)
            val classStart = bytes[792].toShort()
            // This is assigned before any reflective call, and every catch rethrows, so it is
            // always set when read by the later steps.
            argumentTypeCode = 125
            val classKey = bytes[133]
            val classOut = arrayOfNulls<Any>(1)
            decodeBytesToString(classStart.toInt(), argumentTypeCode.toInt(), classKey.toShort(), classOut)
            val targetClass = Class.forName(classOut[0] as String)
            val methodStart = bytes[4].toShort()
            val methodKey = bytes[857]
            val methodOut = arrayOfNulls<Any>(1)
            decodeBytesToString(
                methodStart.toInt(),
                (methodStart.toInt() or 0x88).toShort().toInt(),
                methodKey.toShort(),
                methodOut
            )
            val methodName = methodOut[0] as String
            val parameterTypes = arrayOfNulls<Class<*>>(1)
            val parameterStart = bytes[792].toShort()
            val parameterKey = bytes[133]
            val parameterOut = arrayOfNulls<Any>(1)
            decodeBytesToString(parameterStart.toInt(), argumentTypeCode.toInt(), parameterKey.toShort(), parameterOut)
            parameterTypes[0] = Class.forName(parameterOut[0] as String)
            // Invoked with opcodeText as receiver, so the target is an instance method. Its result
            // must be an array, or the cast throws.
            opcodeParts = targetClass.getMethod(methodName, *parameterTypes)
                .invoke(opcodeText, *invokeArgs) as Array<Any?>
        } catch (throwable: Throwable) {
            val cause = throwable.cause
            if (cause != null) {
                throw cause
            }
            throw throwable
        }

        // Convert each opcode entry to an int through reflection
        val opcodes = IntArray(opcodeParts.size)
        var index = 0
        while (index < opcodeParts.size) {
            val part = opcodeParts[index]
            val opcode: Int
            try {
                val invokeArgs = arrayOf<Any?>(part)
                val table = program!!
                val classStart = table[774].toShort()
                val classKey = table[133]
                val classOut = arrayOfNulls<Any>(1)
                decodeBytesToString(
                    classStart.toInt(),
                    (classStart.toInt() or 0x80).toShort().toInt(),
                    classKey.toShort(),
                    classOut
                )
                val targetClass = Class.forName(classOut[0] as String)
                val methodStart = table[12].toShort()
                // The key depends on cardDataState. With cardDataState at its initial 0 this is
                // -5, and any other state decodes a different name.
                val methodKey = (cardDataState - 5).toByte()
                val methodOut = arrayOfNulls<Any>(1)
                decodeBytesToString(methodStart.toInt(), 160, methodKey.toShort(), methodOut)
                val methodName = methodOut[0] as String
                val parameterTypes = arrayOfNulls<Class<*>>(1)
                val parameterStart = table[792].toShort()
                val parameterKey = table[133]
                val parameterOut = arrayOfNulls<Any>(1)
                decodeBytesToString(parameterStart.toInt(), argumentTypeCode.toInt(), parameterKey.toShort(), parameterOut)
                parameterTypes[0] = Class.forName(parameterOut[0] as String)
                // Invoked with a null receiver, so the target must be a static method.
                val boxed = targetClass.getMethod(methodName, *parameterTypes).invoke(null, *invokeArgs)
                val boxedClassStart = table[774].toShort()
                val boxedClassKey = table[133]
                val boxedClassOut = arrayOfNulls<Any>(1)
                decodeBytesToString(
                    boxedClassStart.toInt(),
                    (boxedClassStart.toInt() or 0x80).toShort().toInt(),
                    boxedClassKey.toShort(),
                    boxedClassOut
                )
                val boxedClass = Class.forName(boxedClassOut[0] as String)
                val valueMethodStart = table[23].toShort()
                // Byte minus Int yields Int, and toByte wraps it. For example, -128 - 1 = -129
                // becomes 127.
                val valueMethodKey = (table[133] - 1).toByte()
                val valueMethodOut = arrayOfNulls<Any>(1)
                decodeBytesToString(valueMethodStart.toInt(), 166, valueMethodKey.toShort(), valueMethodOut)
                // A no-argument method on the boxed value gives the opcode. A result that is not
                // an Int throws ClassCastException.
                opcode = boxedClass.getMethod(valueMethodOut[0] as String).invoke(boxed) as Int
            } catch (throwable: Throwable) {
                val cause = throwable.cause
                if (cause != null) {
                    throw cause
                }
                throw throwable
            }
            opcodes[index] = opcode
            index++
        }

        // Run the opcodes; the value returned by execute selects the action for each step
        var pc = 0
        // The loop leaves only by returning at -13 or by a throw. A pc past the end of opcodes
        // throws ArrayIndexOutOfBoundsException, which the catch below handles like any other
        // error.
        while (true) {
            // nextPc is fixed before dispatch so the catch can tell which step failed.
            val nextPc = pc + 1
            try {
                // The when has no else. Return values not listed, and handlers that do not
                // continue, advance to the next step.
                when (internalReader.execute(opcodes[pc])) {
                    -28 -> {
                        pc = 76
                        continue
                    }

                    -27 -> {
                        // A conditional branch: step 24 when the result is 31, step 37 otherwise.
                        internalReader.execute(21)
                        if (internalReader.result != 31) {
                            pc = 37
                            continue
                        }
                        pc = 24
                        continue
                    }

                    -26 -> {
                        pc = 71
                        continue
                    }

                    -25 -> {
                        // Step 1 when the result is 0, step 51 otherwise.
                        internalReader.execute(21)
                        if (internalReader.result != 0) {
                            pc = 51
                            continue
                        }
                        pc = 1
                        continue
                    }

                    -24 -> {
                        pc = 72
                        continue
                    }

                    -23 -> {
                        pc = 74
                        continue
                    }

                    -22 -> {
                        // Jumps to step 50 only when the result is 0. Otherwise it falls through
                        // to the next step.
                        internalReader.execute(15)
                        if (internalReader.result == 0) {
                            pc = 50
                            continue
                        }
                    }

                    -21 -> {
                        // Stores the value in the shared savedValue. Step -14 pushes it back
                        // later, possibly in another call.
                        internalReader.frameSize = 1
                        internalReader.execute(1)
                        internalReader.execute(14)
                        savedValue = internalReader.result
                    }

                    -20 -> {
                        // Pushes the value that -15 last stored, which may come from an earlier
                        // command.
                        internalReader.frameSize = pendingValue
                        internalReader.execute(10)
                    }

                    -19 -> {
                        internalReader.execute(8)
                        // refValue must be a Throwable, or this throws ClassCastException instead.
                        // A throw from a step in the recovered range is caught below like any
                        // other error.
                        throw internalReader.refValue as Throwable
                    }

                    -18 -> {
                        pc = 77
                        continue
                    }

                    -17 -> {
                        pc = 79
                        continue
                    }

                    -16 -> {
                        internalReader.execute(18)
                        if (internalReader.result == 0) {
                            pc = 35
                            continue
                        }
                    }

                    -15 -> {
                        internalReader.frameSize = 1
                        internalReader.execute(1)
                        internalReader.execute(14)
                        pendingValue = internalReader.result
                    }

                    -14 -> {
                        internalReader.frameSize = savedValue
                        internalReader.execute(10)
                    }

                    -13 -> {
                        internalReader.execute(8)
                        // This is the only normal exit. refValue must be a ByteArray.
                        return internalReader.refValue as ByteArray
                    }

                    -12 -> {
                        pc = 42
                        continue
                    }

                    -11 -> {
                        pc = 26
                        continue
                    }

                    -10 -> {
                        internalReader.frameSize = 1
                        internalReader.execute(1)
                        internalReader.execute(2)
                        // The String taken from refValue is converted to bytes before being handed
                        // back with execute(3).
                        internalReader.inputObject =
                            (internalReader.refValue as String).hexStringToByteArray()
                        internalReader.execute(3)
                    }

                    -9 -> {
                        internalReader.frameSize = 1
                        internalReader.execute(1)
                        internalReader.execute(2)
                        val refValue = internalReader.refValue
                        val converted: Any?
                        try {
                            val table = program!!
                            val classStart = table[792].toShort()
                            val classKey = table[133]
                            val classOut = arrayOfNulls<Any>(1)
                            decodeBytesToString(classStart.toInt(), argumentTypeCode.toInt(), classKey.toShort(), classOut)
                            val targetClass = Class.forName(classOut[0] as String)
                            val methodStart = table[9].toShort()
                            val methodKey = (table[133] - 1).toByte()
                            val methodOut = arrayOfNulls<Any>(1)
                            decodeBytesToString(methodStart.toInt(), 540, methodKey.toShort(), methodOut)
                            converted = targetClass.getMethod(methodOut[0] as String).invoke(refValue)
                        } catch (throwable: Throwable) {
                            val cause = throwable.cause
                            if (cause != null) {
                                throw cause
                            }
                            throw throwable
                        }
                        internalReader.inputObject = converted
                        internalReader.execute(3)
                    }

                    -8 -> {
                        internalReader.frameSize = 3
                        internalReader.execute(1)
                        internalReader.execute(14)
                        val firstValue = internalReader.result
                        internalReader.execute(14)
                        val secondValue = internalReader.result
                        internalReader.execute(14)
                        val charValue = internalReader.result.toChar()
                        val decodedOut = arrayOfNulls<Any>(1)
                        decodeCharsToString(firstValue, secondValue, charValue, decodedOut)
                        internalReader.inputObject = decodedOut[0] as String?
                        internalReader.execute(3)
                    }

                    -7 -> {
                        internalReader.frameSize = 1
                        internalReader.execute(1)
                        internalReader.execute(2)
                        val refValue = internalReader.refValue
                        val parsed: Int
                        try {
                            val invokeArgs = arrayOf<Any?>(refValue)
                            val table = program!!
                            val classStart = table[169].toShort()
                            // The key is derived from this length. 1141 is 0x475, and 0x475 and
                            // 0xbf = 0x35 = 53.
                            val classLength: Short = 1141
                            val classOut = arrayOfNulls<Any>(1)
                            decodeBytesToString(
                                classStart.toInt(),
                                classLength.toInt(),
                                (classLength.toInt() and 0xbf).toByte().toShort(),
                                classOut
                            )
                            val targetClass = Class.forName(classOut[0] as String)
                            val methodStart = table[25].toShort()
                            // This reads index 2516, the largest index used on program.
                            val methodKey = (table[2516] + 1).toByte()
                            val methodOut = arrayOfNulls<Any>(1)
                            decodeBytesToString(methodStart.toInt(), 1164, methodKey.toShort(), methodOut)
                            // A static method taking one String and returning Int. Its result
                            // becomes the next frameSize.
                            parsed = targetClass.getMethod(methodOut[0] as String, String::class.java)
                                .invoke(null, *invokeArgs) as Int
                        } catch (throwable: Throwable) {
                            val cause = throwable.cause
                            if (cause != null) {
                                throw cause
                            }
                            throw throwable
                        }
                        internalReader.frameSize = parsed
                        internalReader.execute(10)
                    }

                    -6 -> {
                        internalReader.frameSize = 43778
                        internalReader.execute(10)
                    }

                    -5 -> {
                        internalReader.frameSize = 2
                        internalReader.execute(1)
                        internalReader.execute(2)
                        val refValue = internalReader.refValue as CharSequence
                        internalReader.execute(14)
                        // Steps back one character from the offset, treating a surrogate pair as
                        // one unit. For example, "abc" at offset 2 gives 1, and offset 0 stays 0.
                        internalReader.frameSize = TextUtils.getOffsetBefore(
                            refValue,
                            internalReader.result
                        )
                        internalReader.execute(10)
                    }

                    -4 -> {
                        // The platform default scroll delay, in milliseconds, is pushed as a
                        // value.
                        internalReader.frameSize = ViewConfiguration.getScrollDefaultDelay()
                        internalReader.execute(10)
                    }

                    -3 -> {
                        internalReader.frameSize = 2
                        internalReader.execute(1)
                        internalReader.execute(2)
                        val firstRef = internalReader.refValue
                        internalReader.execute(2)
                        val secondRef = internalReader.refValue
                        try {
                            // The value read first goes to argument slot 0 and the second to slot
                            // 1. The decoded parameter types must match this order.
                            val invokeArgs = arrayOfNulls<Any>(2)
                            invokeArgs[1] = secondRef
                            invokeArgs[0] = firstRef
                            val table = program!!
                            val classStart = table[2426].toShort()
                            val classKey = table[2509]
                            val classOut = arrayOfNulls<Any>(1)
                            decodeBytesToString(classStart.toInt(), 742, classKey.toShort(), classOut)
                            val targetClass = Class.forName(classOut[0] as String)
                            val methodStart = table[2421].toShort()
                            val methodKey = table[2422]
                            val methodOut = arrayOfNulls<Any>(1)
                            decodeBytesToString(methodStart.toInt(), 771, methodKey.toShort(), methodOut)
                            val methodName = methodOut[0] as String
                            val parameterTypes = arrayOfNulls<Class<*>>(2)
                            val firstTypeStart = table[792].toShort()
                            val firstTypeKey = table[133]
                            val firstTypeOut = arrayOfNulls<Any>(1)
                            decodeBytesToString(firstTypeStart.toInt(), 791, firstTypeKey.toShort(), firstTypeOut)
                            parameterTypes[0] = Class.forName(firstTypeOut[0] as String)
                            val secondTypeStart = table[792].toShort()
                            val secondTypeKey = table[133]
                            val secondTypeOut = arrayOfNulls<Any>(1)
                            decodeBytesToString(
                                secondTypeStart.toInt(),
                                argumentTypeCode.toInt(),
                                secondTypeKey.toShort(),
                                secondTypeOut
                            )
                            parameterTypes[1] = Class.forName(secondTypeOut[0] as String)
                            // A static method is invoked, and its return value is discarded.
                            targetClass.getMethod(methodName, *parameterTypes).invoke(null, *invokeArgs)
                        } catch (throwable: Throwable) {
                            val cause = throwable.cause
                            if (cause != null) {
                                throw cause
                            }
                            throw throwable
                        }
                    }

                    -2 -> {
                        internalReader.inputObject = ""
                        internalReader.execute(3)
                    }

                    -1 -> {
                        pc = 21
                        continue
                    }
                }
                pc = nextPc
            } catch (throwable: Throwable) {
                // Only failures at steps 37 to 41 (nextPc 38 to 42) are recovered. The throwable
                // is handed over with execute(24), and execution resumes at step 36. Every other
                // failure propagates to the caller.
                if (nextPc < 38 || nextPc > 42) {
                    throw throwable
                }
                internalReader.inputObject = throwable
                internalReader.execute(24)
                pc = 36
            }
        }
    }

    override fun readRecord(cla: Byte, ins: Byte, data: ByteArray?): ByteArray {
        val reader = InternalReader(this, cla.toInt(), ins.toInt(), data)
        // The decoded receiver and argument come from fixed offsets in this table, so the table
        // must be at least as long as the highest offset read below.
        val table = program!!
        val receiverOut = arrayOfNulls<Any>(1)
        decodeBytesToString(189, 2594, table[8].toShort(), receiverOut)
        val receiver = receiverOut[0] as String
        val seed = table[34]
        val seedKey = seed.toShort()
        val argumentOut = arrayOfNulls<Any>(1)
        decodeBytesToString(seedKey.toInt(), seedKey.toInt() or 0x7d, seed.toShort(), argumentOut)
        val argument = argumentOut[0] as String
        lateinit var error: Throwable
        // A failing reflective call leaves this block; its cause (or itself) is rethrown below.
        failure@ do {
            val typeKey = 125
            val elements = try {
                val args = arrayOf<Any?>(argument)
                val classOut = arrayOfNulls<Any>(1)
                decodeBytesToString(table[792].toInt(), typeKey, table[133].toShort(), classOut)
                val targetClass = Class.forName(classOut[0] as String)
                val nameKey = table[4].toShort()
                val nameOut = arrayOfNulls<Any>(1)
                decodeBytesToString(nameKey.toInt(), nameKey.toInt() or 0x88, table[857].toShort(), nameOut)
                val methodName = nameOut[0] as String
                val paramTypes = arrayOfNulls<Class<*>>(1)
                val typeOut = arrayOfNulls<Any>(1)
                decodeBytesToString(table[792].toInt(), typeKey, table[133].toShort(), typeOut)
                paramTypes[0] = Class.forName(typeOut[0] as String)
                // The reflective call must return an array; any other result fails this cast and
                // is handled like any other reflective failure.
                targetClass.getMethod(methodName, *paramTypes).invoke(receiver, *args) as Array<*>
            } catch (t: Throwable) {
                error = t
                break@failure
            }
            // An empty array still reaches codes[0] below, which throws
            // ArrayIndexOutOfBoundsException outside any catch, so it is not unwrapped like the
            // reflective failures.
            val codes = IntArray(elements.size)
            for (index in elements.indices) {
                val element = elements[index]
                val code = try {
                    val args = arrayOf<Any?>(element)
                    val entries = program!!
                    val classKey = entries[774].toShort()
                    val classOut = arrayOfNulls<Any>(1)
                    decodeBytesToString(classKey.toInt(), classKey.toInt() or 0x80, entries[133].toShort(), classOut)
                    val convertClass = Class.forName(classOut[0] as String)
                    val convertOut = arrayOfNulls<Any>(1)
                    // The subtraction wraps through Byte before widening. For example, savedValue
                    // 3 gives -2, and savedValue 0 gives -5.
                    decodeBytesToString(entries[12].toInt(), 160, (savedValue - 5).toByte().toShort(), convertOut)
                    val convertName = convertOut[0] as String
                    val paramTypes = arrayOfNulls<Class<*>>(1)
                    val typeOut = arrayOfNulls<Any>(1)
                    decodeBytesToString(entries[792].toInt(), typeKey, entries[133].toShort(), typeOut)
                    paramTypes[0] = Class.forName(typeOut[0] as String)
                    val converted = convertClass.getMethod(convertName, *paramTypes).invoke(null, *args)
                    val valueClassKey = entries[774].toShort()
                    val valueClassOut = arrayOfNulls<Any>(1)
                    decodeBytesToString(valueClassKey.toInt(), valueClassKey.toInt() or 0x80, entries[133].toShort(), valueClassOut)
                    val valueClass = Class.forName(valueClassOut[0] as String)
                    val valueOut = arrayOfNulls<Any>(1)
                    // Byte minus one is computed as an Int and then truncated, so -128 becomes 127
                    // rather than -129.
                    decodeBytesToString(entries[23].toInt(), 166, (entries[133] - 1).toByte().toShort(), valueOut)
                    valueClass.getMethod(valueOut[0] as String).invoke(converted) as Int
                } catch (t: Throwable) {
                    error = t
                    break@failure
                }
                codes[index] = code
            }
            var i = 0
            // Each pass runs codes[i]. The negative codes listed here either jump by setting i and
            // continuing, or run their step and move on to next. Any other result has no branch
            // and simply advances to i + 1.
            while (true) {
                var next = i + 1
                when (reader.execute(codes[i])) {
                    -19 -> {
                        i = 52
                        continue
                    }

                    -18 -> {
                        reader.execute(21)
                        val result = reader.result
                        next = 35
                        // Only a result of 1 jumps to index 1. Any other value falls through to
                        // next, which is 35.
                        if (result != 0 && result == 1) {
                            i = 1
                            continue
                        }
                    }

                    -17 -> {
                        i = 53
                        continue
                    }

                    -16 -> {
                        i = 55
                        continue
                    }

                    -15 -> {
                        reader.execute(18)
                        // Only a zero result jumps to 34. Any other value continues at i + 1.
                        if (reader.result == 0) {
                            i = 34
                            continue
                        }
                    }

                    -14 -> {
                        // frameSize matches the number of values read after execute(1). Here that
                        // is one; code -3 sets two and reads two refValues, and code -7 sets three
                        // and reads three intResults.
                        reader.frameSize = 1
                        reader.execute(1)
                        reader.execute(14)
                        // The value is stored in shared companion state and is kept after this
                        // call returns.
                        accumulator = reader.result
                    }

                    -13 -> {
                        reader.frameSize = pendingValue
                        reader.execute(10)
                    }

                    -12 -> {
                        reader.execute(8)
                        // This is the only normal exit. refValue must be a ByteArray at this
                        // point, or the cast throws.
                        return reader.refValue as ByteArray
                    }

                    -11 -> {
                        i = 25
                        continue
                    }

                    -10 -> {
                        i = 23
                        continue
                    }

                    -9 -> {
                        reader.frameSize = 1
                        reader.execute(1)
                        reader.execute(2)
                        // refValue must be a String of hex digits here.
                        reader.inputObject = (reader.refValue as String).hexStringToByteArray()
                        reader.execute(3)
                    }

                    -8 -> {
                        reader.frameSize = 1
                        reader.execute(1)
                        reader.execute(2)
                        val target = reader.refValue
                        val value = try {
                            val entries = program!!
                            val classOut = arrayOfNulls<Any>(1)
                            decodeBytesToString(entries[792].toInt(), typeKey, entries[133].toShort(), classOut)
                            val targetClass = Class.forName(classOut[0] as String)
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeBytesToString(entries[9].toInt(), 540, (entries[133] - 1).toByte().toShort(), nameOut)
                            targetClass.getMethod(nameOut[0] as String).invoke(target)
                        } catch (t: Throwable) {
                            error = t
                            break@failure
                        }
                        reader.inputObject = value
                        reader.execute(3)
                    }

                    -7 -> {
                        reader.frameSize = 3
                        reader.execute(1)
                        reader.execute(14)
                        val first = reader.result
                        reader.execute(14)
                        val second = reader.result
                        reader.execute(14)
                        val key = reader.result.toChar()
                        val out = arrayOfNulls<Any>(1)
                        decodeCharsToString(first, second, key, out)
                        reader.inputObject = out[0] as String
                        reader.execute(3)
                    }

                    -6 -> {
                        reader.frameSize = ViewConfiguration.getScrollBarFadeDuration()
                        reader.execute(10)
                    }

                    -5 -> {
                        reader.frameSize = ViewConfiguration.getLongPressTimeout()
                        reader.execute(10)
                    }

                    -4 -> {
                        reader.frameSize = ViewConfiguration.getMaximumDrawingCacheSize()
                        reader.execute(10)
                    }

                    -3 -> {
                        reader.frameSize = 2
                        reader.execute(1)
                        reader.execute(2)
                        val firstArg = reader.refValue
                        reader.execute(2)
                        val secondArg = reader.refValue
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = secondArg
                            // The slots are filled out of order, but each argument lands at the
                            // index of its matching parameter type.
                            args[0] = firstArg
                            val entries = program!!
                            val classOut = arrayOfNulls<Any>(1)
                            decodeBytesToString(entries[2426].toInt(), 742, entries[2509].toShort(), classOut)
                            val targetClass = Class.forName(classOut[0] as String)
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeBytesToString(entries[2421].toInt(), 771, entries[2422].toShort(), nameOut)
                            val methodName = nameOut[0] as String
                            val paramTypes = arrayOfNulls<Class<*>>(2)
                            val firstTypeOut = arrayOfNulls<Any>(1)
                            decodeBytesToString(entries[792].toInt(), 791, entries[133].toShort(), firstTypeOut)
                            paramTypes[0] = Class.forName(firstTypeOut[0] as String)
                            val secondTypeOut = arrayOfNulls<Any>(1)
                            decodeBytesToString(entries[792].toInt(), typeKey, entries[133].toShort(), secondTypeOut)
                            paramTypes[1] = Class.forName(secondTypeOut[0] as String)
                            // The target is called with no receiver and its return value is
                            // discarded; only a failure affects control flow.
                            targetClass.getMethod(methodName, *paramTypes).invoke(null, *args)
                        } catch (t: Throwable) {
                            error = t
                            break@failure
                        }
                    }

                    -2 -> {
                        reader.inputObject = ""
                        reader.execute(3)
                    }

                    -1 -> {
                        i = 19
                        continue
                    }
                }
                i = next
            }
        } while (false)
        // Reflection wraps an exception thrown inside the invoked method in an
        // InvocationTargetException, so the cause is rethrown first and callers see the original
        // exception. This line is reached only after a catch block has set error and left the
        // block, because the loop exits normally only through the return for code -12.
        val cause = error.cause
        if (cause != null) {
            throw cause
        }
        throw error
    }

    /**
     * This decodes a different opcode list from processResponse (different program key) and maps
     * results differently. Here -11 returns the response.
     */
    override fun readData(): ByteArray {
        val reader = InternalReader(this)
        // The key is narrowed to 16 bits with its sign. cardDataState 0 gives 128, while 0x18000 gives
        // 0x8000, which is -32768.
        val programKey = (cardDataState or 0x80).toShort().toInt()
        val keys = program!!
        val programHolder = arrayOfNulls<Any>(1)
        decodeBytesToString(programKey, 333, keys[8].toShort(), programHolder)
        val encodedProgram = programHolder[0] as String
        val separatorKey = keys[34]
        val separatorHolder = arrayOfNulls<Any>(1)
        decodeBytesToString(separatorKey.toInt(), separatorKey.toInt() or 0x7d, separatorKey.toShort(), separatorHolder)
        val separator = separatorHolder[0] as String

        // The opcode list is an encrypted string that is split and parsed reflectively
        val classNameKey = 125
        val parts: Array<*>
        try {
            val classHolder = arrayOfNulls<Any>(1)
            decodeBytesToString(keys[792].toInt(), classNameKey, keys[133].toShort(), classHolder)
            val clazz = Class.forName(classHolder[0] as String)
            val methodKey = keys[4].toInt()
            val methodHolder = arrayOfNulls<Any>(1)
            decodeBytesToString(methodKey, methodKey or 0x88, keys[857].toShort(), methodHolder)
            val methodName = methodHolder[0] as String
            val typeHolder = arrayOfNulls<Any>(1)
            decodeBytesToString(keys[792].toInt(), classNameKey, keys[133].toShort(), typeHolder)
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
                val table = program!!
                val parserKey = table[774].toInt()
                val parserHolder = arrayOfNulls<Any>(1)
                decodeBytesToString(parserKey, parserKey or 0x80, table[133].toShort(), parserHolder)
                val parserClass = Class.forName(parserHolder[0] as String)
                val parseNameHolder = arrayOfNulls<Any>(1)
                decodeBytesToString(table[12].toInt(), 160, (cardDataState - 5).toByte().toShort(), parseNameHolder)
                val parseName = parseNameHolder[0] as String
                val typeHolder = arrayOfNulls<Any>(1)
                decodeBytesToString(table[792].toInt(), classNameKey, table[133].toShort(), typeHolder)
                val parameterTypes = arrayOf<Class<*>>(Class.forName(typeHolder[0] as String))
                val parsed = parserClass.getMethod(parseName, *parameterTypes).invoke(null, part)
                val valueKey = table[774].toInt()
                val valueClassHolder = arrayOfNulls<Any>(1)
                decodeBytesToString(valueKey, valueKey or 0x80, table[133].toShort(), valueClassHolder)
                val valueClass = Class.forName(valueClassHolder[0] as String)
                val valueNameHolder = arrayOfNulls<Any>(1)
                decodeBytesToString(table[23].toInt(), 166, (table[133] - 1).toByte().toShort(), valueNameHolder)
                value = valueClass.getMethod(valueNameHolder[0] as String).invoke(parsed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            program[index] = value
        }

        // Runs the decoded opcodes on the reader; negative results are handled here
        var i = 0
        while (true) {
            // next is a var here because one handler redirects the fall-through target.
            var next = i + 1
            when (reader.execute(program[i])) {
                -23 -> {
                    i = 62
                    continue
                }
                -22 -> {
                    reader.execute(21)
                    val check = reader.result
                    next = 44
                    // When the register holds 5, execution restarts at 1. Any other value falls
                    // through to 44 through next.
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
                    reader.execute(18)
                    if (reader.result == 0) {
                        i = 43
                        continue
                    }
                }
                -18 -> {
                    reader.frameSize = 1
                    reader.execute(1)
                    reader.execute(14)
                    // This is the only writer of secondaryState, which processResponse reads.
                    secondaryState = reader.result
                }
                -17 -> {
                    // This reads the value most recently stored by either method, or 0 if none has
                    // been stored yet.
                    val state = primaryState
                    reader.frameSize = state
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
                    reader.execute(15)
                    if (reader.result == 0) {
                        i = 32
                        continue
                    }
                }
                -13 -> {
                    reader.frameSize = 1
                    reader.execute(1)
                    reader.execute(14)
                    primaryState = reader.result
                }
                -12 -> {
                    val state = secondaryState
                    reader.frameSize = state
                    reader.execute(10)
                }
                -11 -> {
                    reader.execute(8)
                    return reader.refValue as ByteArray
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
                    reader.frameSize = 1
                    reader.execute(1)
                    reader.execute(2)
                    reader.inputObject = (reader.refValue as String).hexStringToByteArray()
                    reader.execute(3)
                }
                -7 -> {
                    reader.frameSize = 1
                    reader.execute(1)
                    reader.execute(2)
                    val target = reader.refValue
                    val result: Any?
                    try {
                        val table = program!!
                        val classHolder = arrayOfNulls<Any>(1)
                        decodeBytesToString(table[792].toInt(), classNameKey, table[133].toShort(), classHolder)
                        val clazz = Class.forName(classHolder[0] as String)
                        val methodHolder = arrayOfNulls<Any>(1)
                        decodeBytesToString(table[9].toInt(), 540, (table[133] - 1).toByte().toShort(), methodHolder)
                        result = clazz.getMethod(methodHolder[0] as String).invoke(target)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    reader.inputObject = result
                    reader.execute(3)
                }
                -6 -> {
                    reader.frameSize = 3
                    reader.execute(1)
                    reader.execute(14)
                    val first = reader.result
                    reader.execute(14)
                    val second = reader.result
                    reader.execute(14)
                    val key = reader.result.toChar()
                    val textHolder = arrayOfNulls<Any>(1)
                    decodeCharsToString(first, second, key, textHolder)
                    reader.inputObject = textHolder[0] as String?
                    reader.execute(3)
                }
                -5 -> {
                    // Pushes the platform's scroll friction as the float operand.
                    reader.floatOperand = ViewConfiguration.getScrollFriction()
                    val pushFloat = 39
                    reader.execute(pushFloat)
                }
                -4 -> {
                    reader.frameSize = 1
                    reader.execute(1)
                    reader.execute(14)
                    // Converts quarter-seconds to decimal degrees by dividing by 14400. For
                    // example, 28800 gives 2.0.
                    reader.doubleOperand = CdmaCellLocation.convertQuartSecToDecDegrees(reader.result)
                    val pushDouble = 36
                    reader.execute(pushDouble)
                }
                -3 -> {
                    reader.frameSize = 2
                    reader.execute(1)
                    reader.execute(2)
                    val text = reader.refValue as CharSequence?
                    reader.execute(2)
                    // Returns -1 when the second sequence is not found in the first. A null first
                    // sequence throws when its length is taken.
                    val position = TextUtils.indexOf(text, reader.refValue as CharSequence?)
                    reader.frameSize = position
                    reader.execute(10)
                }
                -2 -> {
                    reader.inputObject = ""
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
}
