package io.weldaria.softpos.kernelsdk.utils

import android.content.Context
import android.text.TextUtils
import android.util.DisplayMetrics
import android.widget.ExpandableListView
import io.weldaria.softpos.kernelsdk.VasState
import io.weldaria.softpos.kernelsdk.nfcreaders.readers.AmpReaderEnableDecoder
import io.weldaria.softpos.kernelsdk.nfcreaders.readers.WiseasyV1ReaderDecoder
import java.lang.reflect.Field
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import reader.InternalReaderonMessage1

object DeviceInfoHelpers {

    private var offsetBase: Int = 0
    private var stateSlot: Int = 1
    private var buffer: ByteArray? = null
    private var bufferState: Int = 0
    private var longState: Long = 0L
    private lateinit var charBuffer: CharArray

    private var floatSlot: Long = 0
    private var lowCounter: Int = 0
    private var highCounter: Int = 0
    private var auxLowCounter: Int = 0
    private var auxHighCounter: Int = 0

    init {
        bufferState = 0
        initCharBuffer()
        lowCounter = 0
        highCounter = 1
        auxLowCounter = 0
        auxHighCounter = 1
        initBuffer()
        val step = highCounter + 11
        lowCounter = step % 128
        val parity = step % 2
    }

    // Decodes a string from charBuffer, starting at offset, using keySeed and floatSlot
    private fun decryptString(
        offset: Int,
        length: Int,
        keySeed: Char,
        out: Array<Any?>
    ) {
        val parityCheck = 2 % 2
        val src = InternalReaderonMessage1()
        val tempArray = LongArray(length)
        src.index = 0
        while (src.index < length) {
            val step = offsetBase + 91
            stateSlot = step % 128
            if (step % 2 == 0) {
                val position = src.index
                tempArray[position] =
                    VasState.mix(
                        AmpReaderEnableDecoder.decodeChar(charBuffer[offset % position]),
                        position,
                        floatSlot,
                        keySeed
                    )
            } else {
                val position = src.index
                tempArray[position] =
                    VasState.mix(
                        AmpReaderEnableDecoder.decodeChar(charBuffer[offset + position]),
                        position,
                        floatSlot,
                        keySeed
                    )
            }
            WiseasyV1ReaderDecoder.advance(src, src)
        }

        val dst = CharArray(length)
        // The same counter is reused for the second pass, so it must restart at zero.
        src.index = 0
        while (src.index < length) {
            val step = offsetBase + 7
            stateSlot = step % 128
            val parity = step % 2
            // Narrowing to Int then Char keeps only the low 16 bits of each mixed value.
            dst[src.index] = tempArray[src.index].toInt().toChar()
            WiseasyV1ReaderDecoder.advance(src, src)
        }
        out[0] = String(dst)
    }

    // Decodes a string of length + 1 bytes from buffer, starting after offset
    private fun decryptBytes(offset: Short, start: Byte, length: Short, out: Array<Any?>) {
        // position is incremented before each read, so the first table byte used is at offset + 5.
        var position = offset + 4
        val table = buffer
        // The first output byte is start + 44 and needs no table read.
        var current = start + 44
        // The loop writes indices 0 through length and returns once index equals length.
        val result = ByteArray(length + 1)
        var index = -1
        if (table == null) {
            current = position + length - 3
        }
        while (true) {
            index++
            result[index] = current.toByte()
            position++
            if (index == length.toInt()) {
                // ISO_8859_1 maps each byte to one char, so the string has length + 1 chars.
                out[0] = String(result, StandardCharsets.ISO_8859_1)
                return
            }
            // Each output byte is the previous value plus the next table byte minus 3, so a value
            // of 50 followed by a table byte of 10 gives 57.
            current = current + table!![position] - 3
        }
    }

    @JvmStatic
    internal fun initBuffer() {
        try {
            val source: String = ""
            val charset: Charset = Charsets.ISO_8859_1
            val sourceBytes = source.toByteArray(charset)
            val bytes = ByteArray(10623)
            System.arraycopy(sourceBytes, 0, bytes, 0, 10623)
            buffer = bytes
            bufferState = 81
        } catch (thrown: Throwable) {
            throw rethrow(thrown)
        }
    }

    // Loads the char table that decryptString reads; the first commit holds it empty.
    private fun initCharBuffer() {
        charBuffer = charArrayOf()
    }

    // Rethrows a checked throwable unchanged (Kotlin has no checked exceptions).
    private fun rethrow(thrown: Throwable): RuntimeException = throw thrown

    // Companion state of the class pieces (opcode programs), shared by every member.
    private var intRegister: Int = 0
    private var index: Int = 0
    private var objectRegister: Long = 0
    private var bufferOffset: Int = 0
    private var outputBuffer: CharArray? = null
    private var stringKeyMask: Int = 0
    private var charTable: CharArray? = null
    private var longKey: Long = 0L
    private var intKey: Int = 0
    private var primaryCache: Int = 0
    private var secondaryCache: Int = 0
    private var shortSeed: Int = 0
    private var cachedValue: Int = 0
    private var cachedStatus: Int = 0

    // Resets the character table and the seed value.
    @JvmStatic
    internal fun initKeys() {
        outputBuffer = charArrayOf()
        objectRegister = 2338613458773932027L
    }

    // Builds the opcode table through reflection and runs it on the listener until it yields a result.
    private fun executeScript(): String? {
        val executor = InternalReadercardListener1(this)
        val table = buffer!!
        val targetKey = table[113]
        val targetOut = arrayOfNulls<Any>(1)
        decryptBytes(10283.toShort(), targetKey, (targetKey.toInt() or 0x114).toShort(), targetOut)
        var position = 0
        val target = targetOut[0] as String
        val typeNameId: Short = 5799
        val argumentKey = table[186]
        val argumentOut = arrayOfNulls<Any>(1)
        decryptBytes(typeNameId, argumentKey, argumentKey.toShort(), argumentOut)
        val argument = argumentOut[0] as String
        lateinit var error: Throwable
        run block@{
            val elements = try {
                val args = arrayOf<Any?>(argument)
                val classOut = arrayOfNulls<Any>(1)
                decryptBytes(typeNameId, table[5862], table[53].toShort(), classOut)
                val cls = Class.forName(classOut[0] as String)
                val nameOut = arrayOfNulls<Any>(1)
                decryptBytes(5814.toShort(), table[8682], table[5].toShort(), nameOut)
                val methodName = nameOut[0] as String
                val types = arrayOfNulls<Class<*>>(1)
                val typeOut = arrayOfNulls<Any>(1)
                decryptBytes(typeNameId, table[5862], table[53].toShort(), typeOut)
                types[0] = Class.forName(typeOut[0] as String)
                cls.getMethod(methodName, *types).invoke(target, *args) as Array<*>
            } catch (e: Throwable) {
                error = e
                return@block
            }
            val opcodes = IntArray(elements.size)
            var element = 0
            while (element < elements.size) {
                val item = elements[element]
                val opcode = try {
                    val args = arrayOf<Any?>(item)
                    val wrapperId: Short = 5818
                    val current = buffer!!
                    val classOut = arrayOfNulls<Any>(1)
                    decryptBytes(wrapperId, current[5862], current[27].toShort(), classOut)
                    val cls = Class.forName(classOut[0] as String)
                    val nameOut = arrayOfNulls<Any>(1)
                    decryptBytes(5834.toShort(), current[6621], current[74].toShort(), nameOut)
                    val methodName = nameOut[0] as String
                    val types = arrayOfNulls<Class<*>>(1)
                    val typeOut = arrayOfNulls<Any>(1)
                    decryptBytes(typeNameId, current[5862], current[53].toShort(), typeOut)
                    types[0] = Class.forName(typeOut[0] as String)
                    val converted = cls.getMethod(methodName, *types).invoke(null, *args)
                    val ownerOut = arrayOfNulls<Any>(1)
                    decryptBytes(wrapperId, current[5862], current[27].toShort(), ownerOut)
                    val ownerClass = Class.forName(ownerOut[0] as String)
                    val getterOut = arrayOfNulls<Any>(1)
                    decryptBytes(5840.toShort(), (-current[5857]).toByte(), current[6].toShort(), getterOut)
                    ownerClass.getMethod(getterOut[0] as String).invoke(converted) as Int
                } catch (e: Throwable) {
                    error = e
                    return@block
                }
                opcodes[element] = opcode
                element++
                position = 0
            }
            dispatch@ while (true) {
                val next = position + 1
                when (executor.execute(opcodes[position])) {
                    -20 -> {
                        position = 55
                        continue@dispatch
                    }
                    -19 -> {
                        position = 77
                        continue@dispatch
                    }
                    -18 -> {
                        executor.execute(223)
                        if (executor.intResult == 0) {
                            position = 76
                            continue@dispatch
                        }
                    }
                    -17 -> {
                        executor.argCount = 1
                        executor.execute(3)
                        executor.execute(7)
                        index = executor.intResult
                    }
                    -16 -> {
                        executor.argCount = intRegister
                        executor.execute(8)
                    }
                    -15 -> {
                        position = 1
                        continue@dispatch
                    }
                    -14 -> {
                        position = 67
                        continue@dispatch
                    }
                    -13 -> {
                        executor.execute(69)
                        if (executor.intResult == 0) {
                            position = 66
                            continue@dispatch
                        }
                    }
                    -12 -> {
                        executor.argCount = 1
                        executor.execute(3)
                        executor.execute(7)
                        intRegister = executor.intResult
                    }
                    -11 -> {
                        executor.argCount = index
                        executor.execute(8)
                    }
                    -10 -> {
                        executor.execute(118)
                        return executor.objectResult as String?
                    }
                    -9 -> {
                        position = 57
                        continue@dispatch
                    }
                    -8 -> {
                        position = 68
                        continue@dispatch
                    }
                    -7 -> {
                        executor.argCount = 6
                        executor.execute(3)
                        executor.execute(4)
                        val source = executor.objectResult
                        executor.execute(7)
                        val firstChar = executor.intResult.toChar()
                        executor.execute(7)
                        val secondChar = executor.intResult.toChar()
                        executor.execute(7)
                        val flag = executor.intResult != 0
                        executor.execute(7)
                        val number = executor.intResult
                        executor.execute(4)
                        val extra = executor.objectResult
                        val result = try {
                            val args = arrayOfNulls<Any>(6)
                            args[5] = extra
                            args[4] = number
                            args[3] = flag
                            args[2] = secondChar
                            args[1] = firstChar
                            args[0] = source
                            val current = buffer!!
                            val classOut = arrayOfNulls<Any>(1)
                            decryptBytes(8041.toShort(), current[5858], current[5893].toShort(), classOut)
                            val cls = Class.forName(classOut[0] as String)
                            val nameOut = arrayOfNulls<Any>(1)
                            decryptBytes(10604.toShort(), (-current[5989]).toByte(), current[50].toShort(), nameOut)
                            val methodName = nameOut[0] as String
                            val types = arrayOfNulls<Class<*>>(6)
                            val firstTypeOut = arrayOfNulls<Any>(1)
                            decryptBytes(typeNameId, current[5862], current[53].toShort(), firstTypeOut)
                            types[0] = Class.forName(firstTypeOut[0] as String)
                            types[1] = Char::class.javaPrimitiveType
                            types[2] = Char::class.javaPrimitiveType
                            types[3] = Boolean::class.javaPrimitiveType
                            types[4] = Int::class.javaPrimitiveType
                            val lastTypeOut = arrayOfNulls<Any>(1)
                            decryptBytes(5896.toShort(), current[5862], current[53].toShort(), lastTypeOut)
                            types[5] = Class.forName(lastTypeOut[0] as String)
                            cls.getMethod(methodName, *types).invoke(null, *args)
                        } catch (e: Throwable) {
                            error = e
                            return@block
                        }
                        executor.objectInput = result
                        executor.execute(2)
                    }
                    -6 -> {
                        executor.argCount = 2
                        executor.execute(3)
                        executor.execute(4)
                        val first = executor.objectResult
                        executor.execute(4)
                        val second = executor.objectResult
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = second
                            args[0] = first
                            val classId = (bufferOffset or 0x1686).toShort()
                            val current = buffer!!
                            val classOut = arrayOfNulls<Any>(1)
                            decryptBytes(classId, current[5858], current[6027].toShort(), classOut)
                            val cls = Class.forName(classOut[0] as String)
                            val nameOut = arrayOfNulls<Any>(1)
                            decryptBytes(6931.toShort(), current[6299], current[5844].toShort(), nameOut)
                            val methodName = nameOut[0] as String
                            val types = arrayOfNulls<Class<*>>(2)
                            val firstTypeOut = arrayOfNulls<Any>(1)
                            decryptBytes(5896.toShort(), current[5862], current[53].toShort(), firstTypeOut)
                            types[0] = Class.forName(firstTypeOut[0] as String)
                            val secondTypeOut = arrayOfNulls<Any>(1)
                            decryptBytes(typeNameId, current[5862], current[53].toShort(), secondTypeOut)
                            types[1] = Class.forName(secondTypeOut[0] as String)
                            cls.getMethod(methodName, *types).invoke(null, *args)
                        } catch (e: Throwable) {
                            error = e
                            return@block
                        }
                    }
                    -5 -> {
                        executor.objectInput = ""
                        executor.execute(2)
                    }
                    -4 -> {
                        executor.argCount = 1
                        executor.execute(3)
                        executor.execute(17)
                        val value = executor.longResult
                        val result = try {
                            val args = arrayOf<Any?>(value)
                            val current = buffer!!
                            val classOut = arrayOfNulls<Any>(1)
                            decryptBytes(10560.toShort(), current[7471], current[6314].toShort(), classOut)
                            val cls = Class.forName(classOut[0] as String)
                            val nameOut = arrayOfNulls<Any>(1)
                            decryptBytes(10588.toShort(), current[8579], current[27].toShort(), nameOut)
                            cls.getMethod(nameOut[0] as String, Long::class.javaPrimitiveType).invoke(null, *args)
                        } catch (e: Throwable) {
                            error = e
                            return@block
                        }
                        executor.objectInput = result
                        executor.execute(2)
                    }
                    -3 -> {
                        executor.longConstant = 1000L
                        executor.execute(22)
                    }
                    -2 -> {
                        val classId: Short = 6470
                        val value = try {
                            val current = buffer!!
                            val classOut = arrayOfNulls<Any>(1)
                            decryptBytes(classId, current[7471], current[5988].toShort(), classOut)
                            val cls = Class.forName(classOut[0] as String)
                            val nameId = (bufferOffset or 0x190a).toShort()
                            val nameOut = arrayOfNulls<Any>(1)
                            decryptBytes(nameId, current[7858], current[50].toShort(), nameOut)
                            cls.getMethod(nameOut[0] as String).invoke(null) as Long
                        } catch (e: Throwable) {
                            error = e
                            return@block
                        }
                        executor.longConstant = value
                        executor.execute(22)
                    }
                    -1 -> {
                        position = 52
                        continue@dispatch
                    }
                }
                position = next
            }
        }
        val cause = error.cause
        if (cause != null) {
            throw cause
        }
        throw error
    }

    // Builds the display metrics by running an encoded instruction list through
    // InternalReadercardListener1; every type and member is resolved by reflection
    // from names decoded out of the shared table.
    private fun getDisplayMetrics(context: Context): DisplayMetrics? {
        // The listener is created per call, so operand and register state never crosses calls.
        // Only the companion fields do.
        val listener = InternalReadercardListener1(this, context)
        // The companion table must be loaded before this runs, or !! throws NullPointerException.
        // Later steps read buffer again each time instead of reusing data.
        val data = buffer!!
        val programByte = data[113]
        // The third argument keeps every bit of 0x1BC. A byte of 0x05 gives 0x1BD, and a negative
        // byte is sign-extended first, so -1 stays -1.
        val programText = decodeString(9512, programByte, (programByte.toInt() or 0x1bc).toShort())
        val typeKey: Short = 5799
        val argumentByte = data[186]
        val programArgument = decodeString(typeKey, argumentByte, argumentByte.toShort())

        val parts: Array<*>
        try {
            val args = arrayOf<Any?>(programArgument)
            val owner = Class.forName(decodeString(typeKey, data[5862], data[53].toShort()))
            val methodName = decodeString(5814, data[8682], data[5].toShort())
            val parameterTypes = arrayOf<Class<*>?>(
                Class.forName(decodeString(typeKey, data[5862], data[53].toShort()))
            )
            // The decoded program text is the receiver of the lookup. The result must be an Array,
            // or the cast throws ClassCastException.
            parts = owner.getMethod(methodName, *parameterTypes).invoke(programText, *args) as Array<*>
        } catch (e: Throwable) {
            // Any throwable that carries a cause is replaced by that cause, not only
            // InvocationTargetException. Callers therefore see the failure of the reflected method
            // itself. A throwable without a cause is rethrown unchanged.
            throw e.cause ?: e
        }

        // Turn every part of the program text into an instruction number.
        val program = IntArray(parts.size)
        var i = 0
        while (i < parts.size) {
            val part = parts[i]
            val value: Int
            try {
                val args = arrayOf<Any?>(part)
                val numberKey: Short = 5818
                // The table is fetched again for every part, so it must stay non-null for the
                // whole conversion.
                val table = buffer!!
                val owner = Class.forName(decodeString(numberKey, table[5862], table[27].toShort()))
                val methodName = decodeString(5834, table[6621], table[74].toShort())
                val parameterTypes = arrayOf<Class<*>?>(
                    Class.forName(decodeString(typeKey, table[5862], table[53].toShort()))
                )
                // A null receiver means a static method is expected here. The boxed result is then
                // unboxed by calling a no-argument method on it, and that result must be an Int.
                val boxed = owner.getMethod(methodName, *parameterTypes).invoke(null, *args)
                val valueOwner = Class.forName(decodeString(numberKey, table[5862], table[27].toShort()))
                value = valueOwner.getMethod(
                    decodeString(5840, (-table[5857]).toByte(), table[6].toShort())
                ).invoke(boxed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            program[i] = value
            i++
        }

        // The loop has no exit condition. It ends only through the return under -39 or a thrown
        // exception. A pc past the end of program throws ArrayIndexOutOfBoundsException, and that
        // is rethrown unless next falls in the guarded range.
        var pc = 0
        while (true) {
            // next is taken before the instruction runs, for two reasons. Instructions that do not
            // jump fall through to pc + 1, and the catch below decides whether an exception is
            // guarded by looking at next, not pc.
            val next = pc + 1
            try {
                // Each instruction number goes to the listener. A negative result selects a host
                // action below, and any other result falls through to next. The results -53, -50,
                // -49, -45, -44, -40, -36, -14, -13 and -1 are unconditional jumps. They use
                // continue, so pc = next is skipped.
                when (listener.execute(program[pc])) {
                    -53 -> {
                        pc = 117
                        continue
                    }
                    -52 -> {
                        listener.execute(131)
                        // Only an intOperand of exactly 75 continues at 89. Every other value
                        // jumps to 113.
                        if (listener.intResult != 75) {
                            pc = 113
                            continue
                        }
                        pc = 89
                        continue
                    }
                    -51 -> {
                        listener.execute(118)
                        // The stored object must be a Throwable. A null or other value fails the
                        // cast instead. Because this happens inside the try, a throw at pc 113 to
                        // 116 is routed to the handler again.
                        throw listener.objectResult as Throwable
                    }
                    -50 -> {
                        pc = 118
                        continue
                    }
                    -49 -> {
                        pc = 120
                        continue
                    }
                    -48 -> {
                        listener.execute(69)
                        // A zero result jumps to 111. Any non-zero value falls through to the next
                        // instruction.
                        if (listener.intResult == 0) {
                            pc = 111
                            continue
                        }
                    }
                    -47 -> {
                        // Setting intRegister to n and then calling execute(3) comes before
                        // exactly n operand reads. The reads are execute(7) for int, execute(4)
                        // for object and execute(139) for float. Every action below keeps this
                        // count equal to the number of reads that follow.
                        listener.argCount = 1
                        listener.execute(3)
                        listener.execute(7)
                        // primaryCache and secondaryCache live in the companion object. A value
                        // stored here outlives this call and is seen by every DeviceInfoHelpers
                        // instance.
                        primaryCache = listener.intResult
                    }
                    -46 -> {
                        listener.argCount = secondaryCache
                        // Results go back through a typed register followed by a fixed listener
                        // call. The pairs are int with 8, object with 2, float with 34 and long
                        // with 22.
                        listener.execute(8)
                    }
                    -45 -> {
                        pc = 1
                        continue
                    }
                    -44 -> {
                        pc = 100
                        continue
                    }
                    -43 -> {
                        listener.execute(223)
                        if (listener.intResult == 0) {
                            pc = 99
                            continue
                        }
                    }
                    -42 -> {
                        listener.argCount = 1
                        listener.execute(3)
                        listener.execute(7)
                        secondaryCache = listener.intResult
                    }
                    -41 -> {
                        listener.argCount = primaryCache
                        listener.execute(8)
                    }
                    -40 -> {
                        pc = 91
                        continue
                    }
                    -39 -> {
                        listener.execute(118)
                        // This is the only normal return. A null operand is allowed and gives a
                        // null result.
                        return listener.objectResult as DisplayMetrics?
                    }
                    -38 -> {
                        listener.argCount = 2
                        listener.execute(3)
                        listener.execute(4)
                        // The first object read is the receiver and the second is the argument.
                        // Swapping the two reads would invoke the method on the wrong object.
                        val target = listener.objectResult
                        listener.execute(4)
                        val value = listener.objectResult
                        try {
                            val args = arrayOf<Any?>(value)
                            val table = buffer!!
                            val owner = Class.forName(decodeString(10255, table[7471], table[5880].toShort()))
                            val methodName = decodeString(10274, table[10577], table[12].toShort())
                            val parameterTypes = arrayOf<Class<*>?>(
                                Class.forName(decodeString(8775, table[7471], table[5844].toShort()))
                            )
                            owner.getMethod(methodName, *parameterTypes).invoke(target, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    -37 -> {
                        listener.argCount = 1
                        listener.execute(3)
                        listener.execute(4)
                        val target = listener.objectResult
                        val result: Any?
                        try {
                            val table = buffer!!
                            val owner = Class.forName(decodeString(9976, table[7471], table[6357].toShort()))
                            val methodName = decodeString(
                                (stringKeyMask or 0x27ae).toShort(), table[10577], table[27].toShort()
                            )
                            result = owner.getMethod(methodName).invoke(target)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        listener.objectInput = result
                        listener.execute(2)
                    }
                    -36 -> {
                        pc = 101
                        continue
                    }
                    -35 -> {
                        listener.argCount = 2
                        listener.execute(3)
                        listener.execute(4)
                        val target = listener.objectResult
                        listener.execute(7)
                        val value = listener.intResult
                        val table = buffer!!
                        val owner = Class.forName(decodeString(8775, table[7471], table[5844].toShort()))
                        val field: Field = owner.getField(decodeString(8807, table[6063], table[12].toShort()))
                        // getField finds only public fields, inherited ones included. A missing
                        // name throws NoSuchFieldException, which has no cause and is not caught
                        // here.
                        field.setInt(target, value)
                    }
                    -34 -> {
                        listener.argCount = 1
                        listener.execute(3)
                        listener.execute(4)
                        val target = listener.objectResult
                        val table = buffer!!
                        val owner = Class.forName(decodeString(8775, table[7471], table[5844].toShort()))
                        listener.argCount = owner.getField(
                            decodeString(8807, table[6063], table[12].toShort())
                        ).getInt(target)
                        listener.execute(8)
                    }
                    -33 -> {
                        listener.argCount = 2
                        listener.execute(3)
                        listener.execute(4)
                        val target = listener.objectResult
                        listener.execute(139)
                        val value = listener.floatResult
                        val table = buffer!!
                        val owner = Class.forName(decodeString(8775, table[7471], table[5844].toShort()))
                        owner.getField(decodeString(8801, table[6063], table[74].toShort()))
                            .setFloat(target, value)
                    }
                    -32 -> {
                        listener.argCount = 1
                        listener.execute(3)
                        listener.execute(4)
                        val target = listener.objectResult
                        val table = buffer!!
                        val owner = Class.forName(decodeString(8775, table[7471], table[5844].toShort()))
                        listener.floatInput = owner.getField(
                            decodeString(8801, table[6063], table[74].toShort())
                        ).getFloat(target)
                        listener.execute(34)
                    }
                    -31 -> {
                        listener.argCount = 1
                        listener.execute(3)
                        listener.execute(4)
                        val target = listener.objectResult
                        val result: Any?
                        try {
                            val table = buffer!!
                            val owner = Class.forName(decodeString(8662, table[7471], table[6314].toShort()))
                            val methodName = decodeString(10223, table[10577], table[27].toShort())
                            result = owner.getMethod(methodName).invoke(target)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        listener.objectInput = result
                        listener.execute(2)
                    }
                    -30 -> {
                        listener.argCount = 1
                        listener.execute(3)
                        listener.execute(4)
                        val target = listener.objectResult
                        val result: Any?
                        try {
                            val table = buffer!!
                            val owner = Class.forName(decodeString(6051, table[7471], table[5911].toShort()))
                            val methodName = decodeString(8651, table[10577], table[30].toShort())
                            result = owner.getMethod(methodName).invoke(target)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        listener.objectInput = result
                        listener.execute(2)
                    }
                    -29 -> {
                        listener.argCount = 2
                        listener.execute(3)
                        listener.execute(4)
                        val target = listener.objectResult
                        listener.execute(7)
                        val value = listener.intResult
                        val table = buffer!!
                        val owner = Class.forName(decodeString(8775, table[7471], table[5844].toShort()))
                        val field: Field = owner.getField(decodeString(8816, table[6558], table[30].toShort()))
                        field.setInt(target, value)
                    }
                    -28 -> {
                        listener.argCount = 1
                        listener.execute(3)
                        listener.execute(4)
                        val target = listener.objectResult
                        val table = buffer!!
                        val owner = Class.forName(decodeString(10182, table[7471], table[5911].toShort()))
                        listener.argCount = owner.getField(
                            decodeString(10218, table[5948], table[60].toShort())
                        ).getInt(target)
                        listener.execute(8)
                    }
                    -27 -> {
                        listener.argCount = 1
                        listener.execute(3)
                        listener.execute(4)
                        val target = listener.objectResult
                        val table = buffer!!
                        val owner = Class.forName(decodeString(10182, table[7471], table[5911].toShort()))
                        listener.argCount = owner.getField(
                            decodeString(10216, (-table[7047]).toByte(), table[33].toShort())
                        ).getInt(target)
                        listener.execute(8)
                    }
                    -26 -> {
                        listener.argCount = 1
                        listener.execute(3)
                        listener.execute(4)
                        val target = listener.objectResult
                        val value: Int
                        try {
                            val table = buffer!!
                            val owner = Class.forName(decodeString(10158, table[7471], table[5893].toShort()))
                            val methodName = decodeString(10211, table[6558], table[60].toShort())
                            value = owner.getMethod(methodName).invoke(target) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        listener.argCount = value
                        listener.execute(8)
                    }
                    -25 -> {
                        listener.argCount = 2
                        listener.execute(3)
                        listener.execute(4)
                        val target = listener.objectResult
                        listener.execute(7)
                        val value = listener.intResult
                        val table = buffer!!
                        val owner = Class.forName(decodeString(8775, table[7471], table[5844].toShort()))
                        val field: Field = owner.getField(
                            decodeString((stringKeyMask or 0x222a).toShort(), table[5985], table[17].toShort())
                        )
                        field.setInt(target, value)
                    }
                    -24 -> {
                        listener.argCount = 1
                        listener.execute(3)
                        listener.execute(4)
                        val target = listener.objectResult
                        val table = buffer!!
                        val owner = Class.forName(decodeString(10182, table[7471], table[5911].toShort()))
                        listener.argCount = owner.getField(
                            decodeString(
                                (stringKeyMask or 0x278e).toShort(), (-table[5989]).toByte(), table[5].toShort()
                            )
                        ).getInt(target)
                        listener.execute(8)
                    }
                    -23 -> {
                        listener.argCount = 1
                        listener.execute(3)
                        listener.execute(4)
                        val target = listener.objectResult
                        val table = buffer!!
                        val owner = Class.forName(decodeString(10182, table[7471], table[5911].toShort()))
                        val fieldKey: Short = 10204
                        listener.argCount = owner.getField(
                            decodeString(fieldKey, (fieldKey.toInt() and 0x60).toByte(), table[41].toShort())
                        ).getInt(target)
                        listener.execute(8)
                    }
                    -22 -> {
                        listener.argCount = 1
                        listener.execute(3)
                        listener.execute(4)
                        val target = listener.objectResult
                        val value: Int
                        try {
                            val table = buffer!!
                            val owner = Class.forName(decodeString(10158, table[7471], table[5893].toShort()))
                            val methodName = decodeString(10178, table[5985], table[5].toShort())
                            value = owner.getMethod(methodName).invoke(target) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        listener.argCount = value
                        listener.execute(8)
                    }
                    -21 -> {
                        val created: Any?
                        try {
                            val table = buffer!!
                            created = Class.forName(decodeString(8775, table[7471], table[5844].toShort()))
                                .getDeclaredConstructor().newInstance()
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        listener.objectInput = created
                        listener.execute(2)
                    }
                    -20 -> {
                        listener.argCount = 1
                        listener.execute(3)
                        listener.execute(4)
                        val target = listener.objectResult
                        val result: Any?
                        try {
                            val table = buffer!!
                            val owner = Class.forName(decodeString(10023, table[7471], table[6357].toShort()))
                            val methodName = decodeString(10150, table[10577], table[9].toShort())
                            result = owner.getMethod(methodName).invoke(target)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        listener.objectInput = result
                        listener.execute(2)
                    }
                    -19 -> {
                        listener.argCount = 2
                        listener.execute(3)
                        listener.execute(4)
                        val target = listener.objectResult
                        listener.execute(7)
                        val value = listener.intResult
                        val result: Any?
                        try {
                            val args = arrayOf<Any?>(value)
                            val table = buffer!!
                            val owner = Class.forName(decodeString(10100, table[7471], table[5805].toShort()))
                            val methodName = decodeString(10124, table[10577], table[5844].toShort())
                            // javaPrimitiveType selects the overload that takes a primitive int.
                            // The boxed value in args is unboxed by invoke.
                            result = owner.getMethod(methodName, Int::class.javaPrimitiveType).invoke(target, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        listener.objectInput = result
                        listener.execute(2)
                    }
                    -18 -> {
                        val value: Int
                        try {
                            val table = buffer!!
                            val owner = Class.forName(decodeString(10062, table[7471], table[6027].toShort()))
                            val methodName = decodeString(10091, table[8682], table[12].toShort())
                            // A null receiver calls a static method. A null result fails the cast
                            // to Int.
                            value = owner.getMethod(methodName).invoke(null) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        listener.argCount = value
                        listener.execute(8)
                    }
                    -17 -> {
                        listener.argCount = 1
                        listener.execute(3)
                        listener.execute(4)
                        val target = listener.objectResult
                        val result: Any?
                        try {
                            val table = buffer!!
                            val owner = Class.forName(decodeString(10023, table[7471], table[6357].toShort()))
                            val methodName = decodeString(10048, table[10577], table[50].toShort())
                            result = owner.getMethod(methodName).invoke(target)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        listener.objectInput = result
                        listener.execute(2)
                    }
                    -16 -> {
                        listener.argCount = 2
                        listener.execute(3)
                        listener.execute(4)
                        val first = listener.objectResult
                        listener.execute(4)
                        val second = listener.objectResult
                        try {
                            val args = arrayOf<Any?>(first, second)
                            val ownerKey = (stringKeyMask or 0x1686).toShort()
                            val table = buffer!!
                            val owner = Class.forName(decodeString(ownerKey, table[5858], table[6027].toShort()))
                            val methodName = decodeString(6931, table[6299], table[5844].toShort())
                            val parameterTypes = arrayOf<Class<*>?>(
                                Class.forName(decodeString(5896, table[5862], table[53].toShort())),
                                Class.forName(decodeString(typeKey, table[5862], table[53].toShort()))
                            )
                            // Both parameter types are resolved before the lookup. A
                            // ClassNotFoundException for either one aborts the instruction.
                            owner.getMethod(methodName, *parameterTypes).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    -15 -> {
                        listener.argCount = 1
                        listener.execute(3)
                        listener.execute(4)
                        val target = listener.objectResult
                        val result: Any?
                        try {
                            val table = buffer!!
                            val owner = Class.forName(decodeString(9976, table[7471], table[6357].toShort()))
                            val methodName = decodeString(10001, table[10577], table[5911].toShort())
                            result = owner.getMethod(methodName).invoke(target)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        listener.objectInput = result
                        listener.execute(2)
                    }
                    -14 -> {
                        pc = 77
                        continue
                    }
                    -13 -> {
                        pc = 25
                        continue
                    }
                    -12 -> {
                        listener.execute(163)
                        if (listener.intResult == 0) {
                            pc = 24
                            continue
                        }
                    }
                    -11 -> {
                        val table = buffer!!
                        val owner = Class.forName(decodeString(7450, table[7471], table[5961].toShort()))
                        listener.argCount = owner.getField(
                            decodeString(7473, table[5925], table[74].toShort())
                        ).getInt(null)
                        listener.execute(8)
                    }
                    -10 -> {
                        listener.argCount = 1
                        listener.execute(3)
                        listener.execute(4)
                        listener.objectInput = listener.objectResult
                        listener.execute(2)
                    }
                    -9 -> {
                        listener.argCount = 2
                        listener.execute(3)
                        listener.execute(4)
                        val first = listener.objectResult
                        listener.execute(4)
                        val second = listener.objectResult
                        try {
                            val args = arrayOf<Any?>(first, second)
                            val ownerKey = (stringKeyMask or 0x1686).toShort()
                            val table = buffer!!
                            val owner = Class.forName(decodeString(ownerKey, table[5858], table[6027].toShort()))
                            val methodName = decodeString(6088, table[6299], table[30].toShort())
                            val parameterTypes = arrayOf<Class<*>?>(
                                Class.forName(decodeString(5896, table[5862], table[53].toShort())),
                                Class.forName(decodeString(typeKey, table[5862], table[53].toShort()))
                            )
                            owner.getMethod(methodName, *parameterTypes).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    -8 -> {
                        listener.objectInput = ""
                        listener.execute(2)
                    }
                    -7 -> {
                        listener.argCount = 2
                        listener.execute(3)
                        listener.execute(4)
                        val target = listener.objectResult
                        listener.execute(4)
                        val value = listener.objectResult
                        val result: Any?
                        try {
                            val args = arrayOf<Any?>(value)
                            val table = buffer!!
                            val owner = Class.forName(decodeString(6051, table[7471], table[5911].toShort()))
                            val methodName = decodeString(6073, table[10577], table[53].toShort())
                            val parameterTypes = arrayOf<Class<*>?>(
                                Class.forName(decodeString(typeKey, table[5862], table[53].toShort()))
                            )
                            result = owner.getMethod(methodName, *parameterTypes).invoke(target, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        listener.objectInput = result
                        listener.execute(2)
                    }
                    -6 -> {
                        listener.argCount = 1
                        listener.execute(3)
                        listener.execute(4)
                        val target = listener.objectResult
                        val result: Any?
                        try {
                            val table = buffer!!
                            val owner = Class.forName(decodeString(typeKey, table[5862], table[53].toShort()))
                            val methodName = decodeString(6046, (-table[5857]).toByte(), table[60].toShort())
                            result = owner.getMethod(methodName).invoke(target)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        listener.objectInput = result
                        listener.execute(2)
                    }
                    -5 -> {
                        listener.argCount = 3
                        listener.execute(3)
                        listener.execute(7)
                        val first = listener.intResult
                        listener.execute(7)
                        val second = listener.intResult
                        listener.execute(7)
                        // Int.toChar keeps the low 16 bits, so 65 becomes 'A' and 65601 also
                        // becomes 'A'.
                        val symbol = listener.intResult.toChar()
                        val out = arrayOfNulls<Any>(1)
                        decryptString(first, second, symbol, out)
                        // The first slot of out carries the result. A slot left empty gives a null
                        // string.
                        listener.objectInput = out[0] as String?
                        listener.execute(2)
                    }
                    -4 -> {
                        listener.argCount = 2
                        listener.execute(3)
                        listener.execute(7)
                        val first = listener.intResult
                        listener.execute(7)
                        val second = listener.intResult
                        val value: Int
                        try {
                            val args = arrayOf<Any?>(first, second)
                            // stringKeyMask is read at each use, so the name that is resolved
                            // depends on its current value.
                            val ownerKey = (stringKeyMask or 0x1728).toShort()
                            val table = buffer!!
                            val owner = Class.forName(decodeString(ownerKey, table[7471], table[5893].toShort()))
                            val methodName = decodeString(8747, table[10577], table[17].toShort())
                            // Both parameters are declared as primitive int so that getMethod
                            // matches the int overload, not a boxed one.
                            value = owner.getMethod(
                                methodName, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                            ).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        listener.argCount = value
                        listener.execute(8)
                    }
                    -3 -> {
                        val value: Long
                        try {
                            val table = buffer!!
                            val owner = Class.forName(decodeString(6470, table[7471], table[5988].toShort()))
                            val methodName = decodeString(9957, table[7858], table[5880].toShort())
                            // The static result must be a Long, which is handed back through
                            // longRegister.
                            value = owner.getMethod(methodName).invoke(null) as Long
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        listener.longConstant = value
                        listener.execute(22)
                    }
                    -2 -> {
                        listener.argCount = 1
                        listener.execute(3)
                        listener.execute(7)
                        val argument = listener.intResult
                        val value: Int
                        try {
                            val args = arrayOf<Any?>(argument)
                            val table = buffer!!
                            val owner = Class.forName(decodeString(6546, table[7471], table[5988].toShort()))
                            val methodName = decodeString(6567, table[5948], table[41].toShort())
                            value = owner.getMethod(methodName, Int::class.javaPrimitiveType)
                                .invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        listener.argCount = value
                        listener.execute(8)
                    }
                    -1 -> {
                        pc = 85
                        continue
                    }
                    else -> {
                    }
                }
                pc = next
            } catch (e: Throwable) {
                // Only instructions 113 to 116 are guarded; their failures go to the handler at 112.
                if (next < 114 || next > 117) {
                    throw e
                }
                // The throwable is handed to the listener before resuming so that code from 112
                // onward can read it. Only -51 rethrows the stored object.
                listener.objectInput = e
                listener.execute(353)
                // Resuming at 112 skips the rest of the guarded instructions.
                pc = 112
            }
        }
    }

    // Decodes one name from the shared table.
    private fun decodeString(s: Short, b: Byte, s1: Short): String? {
        val out = arrayOfNulls<Any>(1)
        // The function returns whatever decryptBytes leaves in slot 0. A slot left unset comes
        // back as null.
        decryptBytes(s, b, s1, out)
        return out[0] as String?
    }

    // Builds an opcode list through reflection and runs it on an InternalReadercardListener1
    // interpreter until an opcode returns the interpreter's int result or throws.
    private fun runProgram(): Int {
        // The interpreter is built with this helper as its argument and is used for the whole run.
        val listener = InternalReadercardListener1(this)
        // buffer must be filled before runProgram, or !! throws NullPointerException. Every
        // decryptBytes call below indexes into it.
        val table = buffer!!
        val receiverTag = table[113]
        val receiverOut = arrayOfNulls<Any>(1)
        // The key is the tag OR 0x1f0. For example, tag 0x05 gives 0x1F5 (501). A negative byte
        // sign-extends first, so the result stays negative.
        decryptBytes(9008, receiverTag, (receiverTag.toInt() or 0x1f0).toShort(), receiverOut)
        val receiver = receiverOut[0] as String
        val baseKey: Short = 5799
        val argumentTag = table[186]
        val argumentOut = arrayOfNulls<Any>(1)
        decryptBytes(baseKey, argumentTag, argumentTag.toShort(), argumentOut)
        val argument = argumentOut[0] as String
        val src = try {
            val args = arrayOf<Any?>(argument)
            // The class and the single parameter type come from identical decryptBytes arguments,
            // so the method takes an argument of its own declaring type.
            val targetClass = Class.forName(arrayOfNulls<Any>(1).also { decryptBytes(baseKey, table[5862], table[53].toShort(), it) }[0] as String)
            val methodName = arrayOfNulls<Any>(1).also { decryptBytes(5814, table[8682], table[5].toShort(), it) }[0] as String
            val paramTypes = arrayOf<Class<*>>(
                Class.forName(arrayOfNulls<Any>(1).also { decryptBytes(baseKey, table[5862], table[53].toShort(), it) }[0] as String)
            )
            // invoke needs receiver to be an instance of targetClass. Exceptions thrown by the
            // target method arrive wrapped, and the catch rethrows the wrapped cause so callers
            // see the original.
            targetClass.getMethod(methodName, *paramTypes).invoke(receiver, *args) as Array<Any?>
        } catch (e: Throwable) {
            // Exceptions with no cause, such as a failed lookup, are rethrown unchanged.
            throw e.cause ?: e
        }
        // Each element goes through a static conversion, then a no-arg method that must return
        // Int. The program length equals src.size, and ip values index into it.
        val bytes = IntArray(src.size) {
            val element = src[it]
            val elementKey: Short = 5818
            val data = buffer!!
            val converted = try {
                val args = arrayOf<Any?>(element)
                val targetClass = Class.forName(arrayOfNulls<Any>(1).also { out -> decryptBytes(elementKey, data[5862], data[27].toShort(), out) }[0] as String)
                val methodName = arrayOfNulls<Any>(1).also { out -> decryptBytes(5834, data[6621], data[74].toShort(), out) }[0] as String
                val paramTypes = arrayOf<Class<*>>(
                    Class.forName(arrayOfNulls<Any>(1).also { out -> decryptBytes(baseKey, data[5862], data[53].toShort(), out) }[0] as String)
                )
                // Static call: the receiver is null and the element is the only argument.
                targetClass.getMethod(methodName, *paramTypes).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            try {
                val targetClass = Class.forName(arrayOfNulls<Any>(1).also { out -> decryptBytes(elementKey, data[5862], data[27].toShort(), out) }[0] as String)
                val methodName = arrayOfNulls<Any>(1).also { out -> decryptBytes(5840, (-data[5857]).toByte(), data[6].toShort(), out) }[0] as String
                targetClass.getMethod(methodName).invoke(converted) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Execution always starts at ip 0.
        var ip = 0
        while (true) {
            // next is taken before executing, so the catch block sees the faulting ip + 1. For
            // example, a fault at ip 29 gives next 30 and falls in the 30..37 range.
            val next = ip + 1
            try {
                // execute returns an opcode. Negative codes are dispatched below, and any other
                // value just advances to next.
                when (listener.execute(bytes[ip])) {
                    -52 -> {
                        ip = 128
                        continue
                    }

                    -51 -> {
                        listener.execute(131)
                        // Two-way branch on the int left by execute(131): 39 resumes at 75,
                        // anything else at 118.
                        ip = if (listener.intResult != 39) 118 else 75
                        continue
                    }

                    -50 -> {
                        ip = 123
                        continue
                    }

                    -49 -> {
                        listener.execute(131)
                        // Two-way branch: 48 resumes at 99, anything else at 42.
                        ip = if (listener.intResult != 48) 42 else 99
                        continue
                    }

                    -48 -> {
                        listener.argCount = 1
                        listener.execute(3)
                        listener.execute(4)
                        // argCount is reused to hand an int to execute(8); here it carries the
                        // popped object's hashCode.
                        listener.argCount = listener.objectResult!!.hashCode()
                        listener.execute(8)
                    }

                    -47 -> {
                        ip = 129
                        continue
                    }

                    -46 -> {
                        ip = 131
                        continue
                    }

                    -45 -> {
                        listener.execute(69)
                        // Conditional jump: zero goes to 116, non-zero falls through to the next
                        // ip. -42, -34, -39 and -18 follow the same pattern with their own
                        // targets.
                        if (listener.intResult == 0) {
                            ip = 116
                            continue
                        }
                    }

                    -44 -> {
                        ip = 37
                        continue
                    }

                    -43 -> {
                        ip = 107
                        continue
                    }

                    -42 -> {
                        listener.execute(69)
                        if (listener.intResult == 0) {
                            ip = 106
                            continue
                        }
                    }

                    -41 -> {
                        ip = 59
                        continue
                    }

                    -40 -> {
                        ip = 98
                        continue
                    }

                    -39 -> {
                        listener.execute(223)
                        if (listener.intResult == 0) {
                            ip = 97
                            continue
                        }
                    }

                    -38 -> {
                        listener.argCount = 1
                        listener.execute(3)
                        listener.execute(7)
                        // Stored in a companion field, so the value outlives this run and is
                        // shared by every instance. -32 reads it back.
                        cachedStatus = listener.intResult
                    }

                    -37 -> {
                        listener.argCount = cachedValue
                        listener.execute(8)
                    }

                    -36 -> {
                        ip = 71
                        continue
                    }

                    -35 -> {
                        ip = 88
                        continue
                    }

                    -34 -> {
                        listener.execute(69)
                        if (listener.intResult == 0) {
                            ip = 87
                            continue
                        }
                    }

                    -33 -> {
                        listener.argCount = 1
                        listener.execute(3)
                        listener.execute(7)
                        // Also a companion field shared across runs. -37 reads it back.
                        cachedValue = listener.intResult
                    }

                    -32 -> {
                        listener.argCount = cachedStatus
                        listener.execute(8)
                    }

                    -31 -> {
                        listener.execute(374)
                        // This is the only normal exit: the int left by execute(374) becomes the
                        // return value.
                        return listener.intResult
                    }

                    -30 -> {
                        ip = 1
                        continue
                    }

                    -29 -> {
                        ip = 108
                        continue
                    }

                    -28 -> {
                        ip = 65
                        continue
                    }

                    -27 -> {
                        ip = 77
                        continue
                    }

                    -26 -> {
                        listener.execute(118)
                        // The thrown object goes to the catch block below like any other fault. A
                        // non-Throwable fails the cast with ClassCastException, which is handled
                        // the same way.
                        throw listener.objectResult as Throwable
                    }

                    -25 -> {
                        ip = 89
                        continue
                    }

                    -24 -> {
                        listener.argCount = 2
                        listener.execute(3)
                        listener.execute(4)
                        val a = listener.objectResult
                        listener.execute(4)
                        val b = listener.objectResult
                        try {
                            val args = arrayOf<Any?>(a, b)
                            val data = buffer!!
                            val targetClass = Class.forName(arrayOfNulls<Any>(1).also { decryptBytes(6957, data[5858], data[5893].toShort(), it) }[0] as String)
                            val methodName = arrayOfNulls<Any>(1).also { decryptBytes(6977, data[6299], data[30].toShort(), it) }[0] as String
                            val paramTypes = arrayOf<Class<*>>(
                                Class.forName(arrayOfNulls<Any>(1).also { decryptBytes(6988, data[5862], data[27].toShort(), it) }[0] as String),
                                Class.forName(arrayOfNulls<Any>(1).also { decryptBytes(7004, data[5862], data[5898].toShort(), it) }[0] as String)
                            )
                            // Static call; its return value is discarded and nothing is pushed.
                            targetClass.getMethod(methodName, *paramTypes).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }

                    -23 -> {
                        ip = 45
                        continue
                    }

                    -22 -> {
                        listener.argCount = 1
                        listener.execute(3)
                        listener.execute(4)
                        val a = listener.objectResult
                        val value = try {
                            val args = arrayOf<Any?>(a)
                            val data = buffer!!
                            val targetClass = Class.forName(arrayOfNulls<Any>(1).also { decryptBytes(5818, data[5862], data[27].toShort(), it) }[0] as String)
                            val methodName = arrayOfNulls<Any>(1).also { decryptBytes(9505, data[6149], data[6].toShort(), it) }[0] as String
                            val paramTypes = arrayOf<Class<*>>(
                                Class.forName(arrayOfNulls<Any>(1).also { decryptBytes(baseKey, data[5862], data[53].toShort(), it) }[0] as String)
                            )
                            // The static call must return an Int. A null or another type fails the
                            // cast inside this try and is rethrown as is.
                            targetClass.getMethod(methodName, *paramTypes).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        listener.argCount = value
                        listener.execute(8)
                    }

                    -21 -> {
                        listener.argCount = 2
                        listener.execute(3)
                        listener.execute(4)
                        val a = listener.objectResult
                        listener.execute(4)
                        val b = listener.objectResult
                        try {
                            val args = arrayOf<Any?>(a, b)
                            // The same scheme with 0x1686; shortSeed 0 gives 5766.
                            val classKey = (shortSeed or 0x1686).toShort()
                            val data = buffer!!
                            val targetClass = Class.forName(arrayOfNulls<Any>(1).also { decryptBytes(classKey, data[5858], data[6027].toShort(), it) }[0] as String)
                            val methodName = arrayOfNulls<Any>(1).also { decryptBytes(6931, data[6299], data[5844].toShort(), it) }[0] as String
                            val paramTypes = arrayOf<Class<*>>(
                                Class.forName(arrayOfNulls<Any>(1).also { decryptBytes(5896, data[5862], data[53].toShort(), it) }[0] as String),
                                Class.forName(arrayOfNulls<Any>(1).also { decryptBytes(baseKey, data[5862], data[53].toShort(), it) }[0] as String)
                            )
                            // Static call with two object operands popped in order; the result is
                            // discarded.
                            targetClass.getMethod(methodName, *paramTypes).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }

                    -20 -> {
                        ip = 124
                        continue
                    }

                    -19 -> {
                        ip = 126
                        continue
                    }

                    -18 -> {
                        listener.execute(26)
                        if (listener.intResult == 0) {
                            ip = 36
                            continue
                        }
                    }

                    -17 -> {
                        listener.argCount = 1
                        listener.execute(3)
                        listener.execute(4)
                        val a = listener.objectResult
                        val classKey: Short = 6868
                        val result = try {
                            val data = buffer!!
                            val targetClass = Class.forName(arrayOfNulls<Any>(1).also { decryptBytes(classKey, data[5862], data[5988].toShort(), it) }[0] as String)
                            val methodName = arrayOfNulls<Any>(1).also { decryptBytes(6902, (-data[5989]).toByte(), data[6].toShort(), it) }[0] as String
                            targetClass.getMethod(methodName).invoke(a)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        listener.objectInput = result
                        listener.execute(2)
                    }

                    -16 -> {
                        listener.argCount = 1
                        listener.execute(3)
                        listener.execute(4)
                        listener.objectInput = listener.objectResult
                        listener.execute(2)
                    }

                    -15 -> {
                        listener.argCount = 1
                        listener.execute(3)
                        listener.execute(4)
                        listener.objectInput = listener.objectResult
                        listener.execute(2)
                    }

                    -14 -> {
                        listener.argCount = 2
                        listener.execute(3)
                        listener.execute(4)
                        val a = listener.objectResult
                        listener.execute(7)
                        val b = listener.intResult
                        val result = try {
                            val args = arrayOf<Any?>(a, b)
                            val data = buffer!!
                            val targetClass = Class.forName(arrayOfNulls<Any>(1).also { decryptBytes(6868, data[5862], data[5988].toShort(), it) }[0] as String)
                            val paramTypes = arrayOf<Class<*>>(
                                Class.forName(arrayOfNulls<Any>(1).also { decryptBytes(6889, data[5862], data[19].toShort(), it) }[0] as String),
                                Int::class.java
                            )
                            // Looks up a constructor taking (resolved class, int); the int is
                            // boxed when passed through args.
                            targetClass.getDeclaredConstructor(*paramTypes).newInstance(*args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        listener.objectInput = result
                        listener.execute(2)
                    }

                    -13 -> {
                        listener.argCount = 1
                        listener.execute(3)
                        listener.execute(4)
                        listener.objectInput = listener.objectResult
                        listener.execute(2)
                    }

                    -12 -> {
                        listener.argCount = 2
                        listener.execute(3)
                        listener.execute(4)
                        val a = listener.objectResult
                        listener.execute(4)
                        val b = listener.objectResult
                        val result = try {
                            val args = arrayOf<Any?>(a, b)
                            val data = buffer!!
                            val targetClass = Class.forName(arrayOfNulls<Any>(1).also { decryptBytes(6803, data[5862], data[5805].toShort(), it) }[0] as String)
                            val paramTypes = arrayOf<Class<*>>(
                                Class.forName(arrayOfNulls<Any>(1).also { decryptBytes(6827, data[5862], data[5898].toShort(), it) }[0] as String),
                                Class.forName(arrayOfNulls<Any>(1).also { decryptBytes(6845, data[5862], data[5961].toShort(), it) }[0] as String)
                            )
                            targetClass.getDeclaredConstructor(*paramTypes).newInstance(*args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        listener.objectInput = result
                        listener.execute(2)
                    }

                    -11 -> {
                        listener.argCount = 1
                        listener.execute(3)
                        listener.execute(4)
                        listener.objectInput = listener.objectResult
                        listener.execute(2)
                    }

                    -10 -> {
                        listener.argCount = 1
                        listener.execute(3)
                        listener.execute(4)
                        val a = listener.objectResult
                        val result = try {
                            val args = arrayOf<Any?>(a)
                            // The key is shortSeed OR 0x1a2c, so it changes with shortSeed. For
                            // example, shortSeed 0 gives 0x1a2c (6700).
                            val classKey = (shortSeed or 0x1a2c).toShort()
                            val data = buffer!!
                            val targetClass = Class.forName(arrayOfNulls<Any>(1).also { decryptBytes(classKey, data[5862], data[5911].toShort(), it) }[0] as String)
                            val paramTypes = arrayOf<Class<*>>(
                                Class.forName(arrayOfNulls<Any>(1).also { decryptBytes(6173, data[5862], data[30].toShort(), it) }[0] as String)
                            )
                            targetClass.getDeclaredConstructor(*paramTypes).newInstance(*args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        listener.objectInput = result
                        listener.execute(2)
                    }

                    -9 -> {
                        val data = buffer!!
                        val fieldOwner = Class.forName(arrayOfNulls<Any>(1).also { decryptBytes(6758, data[5858], data[5880].toShort(), it) }[0] as String)
                        val fieldKey = (shortSeed or 0x1a28).toShort()
                        val fieldName = arrayOfNulls<Any>(1).also { decryptBytes(fieldKey, data[6081], data[5].toShort(), it) }[0] as String
                        // get(null) reads a static field. An instance field would throw here and
                        // go to the catch block.
                        listener.objectInput = fieldOwner.getField(fieldName).get(null)
                        listener.execute(2)
                    }

                    -8 -> {
                        listener.argCount = 1
                        listener.execute(3)
                        listener.execute(4)
                        val a = listener.objectResult
                        val result = try {
                            val args = arrayOf<Any?>(a)
                            val data = buffer!!
                            val targetClass = Class.forName(arrayOfNulls<Any>(1).also { decryptBytes(6173, data[5862], data[30].toShort(), it) }[0] as String)
                            val paramTypes = arrayOf<Class<*>>(
                                Class.forName(arrayOfNulls<Any>(1).also { decryptBytes(baseKey, data[5862], data[53].toShort(), it) }[0] as String)
                            )
                            targetClass.getDeclaredConstructor(*paramTypes).newInstance(*args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        listener.objectInput = result
                        listener.execute(2)
                    }

                    -7 -> {
                        listener.argCount = 1
                        listener.execute(3)
                        listener.execute(4)
                        val a = listener.objectResult
                        val result = try {
                            val data = buffer!!
                            val targetClass = Class.forName(arrayOfNulls<Any>(1).also { decryptBytes(baseKey, data[5862], data[53].toShort(), it) }[0] as String)
                            val methodName = arrayOfNulls<Any>(1).also { decryptBytes(6046, (-data[5857]).toByte(), data[60].toShort(), it) }[0] as String
                            targetClass.getMethod(methodName).invoke(a)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        listener.objectInput = result
                        listener.execute(2)
                    }

                    -6 -> {
                        listener.argCount = 3
                        listener.execute(3)
                        listener.execute(7)
                        val i = listener.intResult
                        listener.execute(7)
                        val j = listener.intResult
                        listener.execute(7)
                        // The third int is truncated to a UTF-16 char before decryptString.
                        val c = listener.intResult.toChar()
                        val out = arrayOfNulls<Any>(1)
                        decryptString(i, j, c, out)
                        listener.objectInput = out[0] as String
                        listener.execute(2)
                    }

                    -5 -> {
                        listener.argCount = 2
                        listener.execute(3)
                        listener.execute(7)
                        val y = listener.intResult
                        listener.execute(7)
                        // getPackedPositionForChild packs the two ints into one long, group then
                        // child. getPackedPositionChild in -4 recovers the child; for example,
                        // packing (3, 7) and reading it back gives 7.
                        listener.longConstant = ExpandableListView.getPackedPositionForChild(
                            y,
                            listener.intResult
                        )
                        listener.execute(22)
                    }

                    -4 -> {
                        listener.argCount = 1
                        listener.execute(3)
                        listener.execute(17)
                        listener.argCount =
                            ExpandableListView.getPackedPositionChild(listener.longResult)
                        listener.execute(8)
                    }

                    -3 -> {
                        listener.argCount = 4
                        listener.execute(3)
                        listener.execute(4)
                        val cS = listener.objectResult as CharSequence
                        listener.execute(7)
                        val ch = listener.intResult.toChar()
                        listener.execute(7)
                        val start = listener.intResult
                        listener.execute(7)
                        // Operands are popped in order: text, char, start, end. The result is the
                        // index of the char in [start, end), or -1 if it is absent.
                        listener.argCount =
                            TextUtils.indexOf(cS, ch, start, listener.intResult)
                        listener.execute(8)
                    }

                    -2 -> {
                        listener.objectInput = ""
                        listener.execute(2)
                    }

                    -1 -> {
                        ip = 67
                        continue
                    }

                    else -> {}
                }
                // Only reached by cases that fall through. Jump cases use continue so this
                // assignment is skipped.
                ip = next
            } catch (e: Throwable) {
                // The class resolved with key 7004 is also the second parameter type at -24; the
                // one resolved with key 8964 is the second class tested.
                val handledKey: Short = 7004
                val data = buffer!!
                // The first class with next in 30..37 resumes at 51; any other exception in that
                // range resumes at 55 (the else below).
                if (!Class.forName(arrayOfNulls<Any>(1).also { decryptBytes(handledKey, data[5862], data[5898].toShort(), it) }[0] as String).isInstance(e) || next < 30 || next > 37) {
                    if (next < 30 || next > 37) {
                        val otherKey: Short = 8964
                        val isOther = Class.forName(arrayOfNulls<Any>(1).also { decryptBytes(otherKey, data[5862], data[5898].toShort(), it) }[0] as String).isInstance(e)
                        // Default resume point: the second class with next in 1..29, 47..51 or
                        // 56..62 keeps 62.
                        ip = 62
                        if (!isOther || next < 1 || next > 37) {
                            // For next in 38..46, the first class resumes at 51 and any other
                            // exception at 55.
                            if (Class.forName(arrayOfNulls<Any>(1).also { decryptBytes(handledKey, data[5862], data[5898].toShort(), it) }[0] as String).isInstance(e) && next >= 37 && next <= 42) {
                                ip = 51
                            } else if (next < 37 || next > 42) {
                                if (!Class.forName(arrayOfNulls<Any>(1).also { decryptBytes(otherKey, data[5862], data[5898].toShort(), it) }[0] as String).isInstance(e) || next < 37 || next > 42) {
                                    if (Class.forName(arrayOfNulls<Any>(1).also { decryptBytes(handledKey, data[5862], data[5898].toShort(), it) }[0] as String).isInstance(e) && next >= 42 && next <= 45) {
                                        ip = 51
                                    } else if (next < 42 || next > 45) {
                                        if (!Class.forName(arrayOfNulls<Any>(1).also { decryptBytes(otherKey, data[5862], data[5898].toShort(), it) }[0] as String).isInstance(e) || next < 42 || next > 45) {
                                            if (Class.forName(arrayOfNulls<Any>(1).also { decryptBytes(handledKey, data[5862], data[5898].toShort(), it) }[0] as String).isInstance(e) && next >= 45 && next <= 46) {
                                                ip = 51
                                            } else if (next < 45 || next > 46) {
                                                if (!Class.forName(arrayOfNulls<Any>(1).also { decryptBytes(otherKey, data[5862], data[5898].toShort(), it) }[0] as String).isInstance(e) || next < 45 || next > 51) {
                                                    // For next in 51..55, every class not already
                                                    // matched resumes at 55.
                                                    if (next < 51 || next > 55) {
                                                        if (!Class.forName(arrayOfNulls<Any>(1).also { decryptBytes(otherKey, data[5862], data[5898].toShort(), it) }[0] as String).isInstance(e) || next < 51 || next > 55) {
                                                            if (!Class.forName(arrayOfNulls<Any>(1).also { decryptBytes(otherKey, data[5862], data[5898].toShort(), it) }[0] as String).isInstance(e) || next < 55 || next > 59) {
                                                                if (!Class.forName(arrayOfNulls<Any>(1).also { decryptBytes(otherKey, data[5862], data[5898].toShort(), it) }[0] as String).isInstance(e) || next < 59 || next > 62) {
                                                                    // Outside the ranges above, only next in 119..123 is
                                                                    // handled, resuming at 117; anything else is
                                                                    // rethrown unchanged.
                                                                    if (next < 119 || next > 123) {
                                                                        throw e
                                                                    }
                                                                    ip = 117
                                                                }
                                                            }
                                                        }
                                                    } else {
                                                        ip = 55
                                                    }
                                                }
                                            } else {
                                                ip = 55
                                            }
                                        }
                                    } else {
                                        ip = 55
                                    }
                                }
                            } else {
                                ip = 55
                            }
                        }
                    } else {
                        ip = 55
                    }
                } else {
                    ip = 51
                }
                // The caught exception is passed to execute(353) before the loop continues at the
                // chosen ip. A failure inside this block is not caught again and leaves
                // runProgram.
                listener.objectInput = e
                listener.execute(353)
            }
        }
    }
}
