/*
 * Runs the suspend-lambda body for an NFC APDU result by having an InternalReaderinitReader1 step
 * through a list of integer opcodes, with this class doing on the Kotlin side whatever each
 * negative return code asks for. Each of the four entry points (invoke, invokeWithScope, create
 * and invokeSuspend) first rebuilds its own opcode list from the companion's byte table with
 * decodeString and reflection. It then loops: the reader executes the opcode at pc, and the
 * returned code either jumps, exchanges values with the reader through operand, operandInt, flag
 * and resultObject, or ends the call. invoke reaches invokeWithScope, which reaches create and
 * then invokeSuspend, following the usual create-then-invokeSuspend path of a two-argument suspend
 * lambda. The companion fields are shared by every instance, so savedResult and phase carry values
 * across calls. The suppressions are needed because SuspendLambda and the Result constructor are
 * internal to the Kotlin standard library.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package io.weldaria.softpos.kernelsdk.nfcreaders.readers

import io.weldaria.softpos.kernelsdk.utils.hexStringToByteArray
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

/**
 * Coroutine body for the APDU result callback. Every member decodes an opcode table at runtime
 * and drives [InternalReaderinitReader1] with it, doing the host-side work for each returned code.
 */
internal class OnReturnNfcApduResultContinuation(
    private var payload: String,
    private var outerReader: DspreadReader,
    continuation: Continuation<in OnReturnNfcApduResultContinuation>?
) : SuspendLambda(2, continuation as Continuation<Any?>?), Function2<Any?, Any?, Any?> {
    /**
     * Per-instance int that only code -21 of invokeSuspend writes, taking the reader's flag after
     * opcode 13. Only code -3 reads it back, handing it to the reader with opcode 6.
     */
    private var resultFlag: Int = 0

    /**
     * Static state held once for the class and shared by all instances and all four entry points.
     * The init block must fill encodedData before anything calls decodeString, since every opcode
     * list is built from it.
     */
    companion object {
        /**
         * Mixed into several decodeString offset keys with or. loadEncodedBytes sets it to 193
         * (0xC1), so for example stateSeed or 0x13C = 0x1FD = 509.
         */
        private var stateSeed: Int
        /**
         * Byte table that decodeString reads from. Single bytes such as encodedData[9] or
         * encodedData[153] are also passed as value keys, so the table sets both the decoded text
         * and some of the keys.
         */
        private var encodedData: ByteArray?
        private var savedResult: Int
        /**
         * phase is written by invoke, invokeWithScope and invokeSuspend and read by create and
         * invokeSuspend. savedResult is written by create and invokeSuspend and read by the other
         * three. A value left by one call is therefore seen by the next one, in any instance.
         */
        private var phase: Int

        /**
         * Order matters here. loadEncodedBytes overwrites stateSeed, so the 0 assigned first does
         * not survive, and savedResult and phase start at 0 and 1 only after the table is in
         * place.
         */
        init {
            stateSeed = 0
            encodedData = null
            loadEncodedBytes()
            savedResult = 0
            phase = 1
        }

        // Rebuilds a string from the encoded table; the three keys select its length, start and first value.
        private fun decodeString(lengthKey: Int, offsetKey: Int, valueKey: Byte, out: Array<Any?>) {
            // The output has 344 - lengthKey bytes, the first output byte is 118 - valueKey, and
            // reading starts just after index 870 - offsetKey.
            val data = encodedData
            // index is incremented before any read, so the first table byte used is at 871 -
            // offsetKey. With offsetKey 524 that is encodedData[347].
            var index: Int = 870 - offsetKey
            var current: Int = 118 - valueKey
            // Worked example: lengthKey 328 gives a 16-byte result, and lengthKey 343 gives a
            // single byte.
            val decoded: ByteArray = ByteArray(344 - lengthKey)
            val lastIndex: Int = 343 - lengthKey
            var position: Int
            if (data == null) {
                current = current + index - 6
                position = 0
            } else {
                position = 0
            }
            while (true) {
                index++
                decoded[position] = current.toByte()
                val nextPosition: Int = position + 1
                // The stop test comes after the store and before the next read, so a result of
                // length n reads exactly n - 1 table bytes. For lengthKey 343 the single byte 118
                // - valueKey is returned without touching the table.
                if (position == lastIndex) {
                    // ISO-8859-1 maps each byte to the char with the same code from 0 to 255, so
                    // the decoded bytes become the string's chars one for one.
                    out[0] = String(decoded, Charsets.ISO_8859_1)
                    return
                }
                // Each further byte is a running sum: the previous value plus the table byte minus
                // 6. The table byte is signed and toByte keeps only the low 8 bits, so sums above
                // 255 or below 0 wrap around.
                current = current + data!![index] - 6
                position = nextPosition
            }
        }

        /**
         * Gives encodedData a new 985-byte array through System.arraycopy and sets stateSeed to
         * 193. Only the init block calls it, before anything reads the table.
         */
        @JvmStatic
        private fun loadEncodedBytes() {
            val bytes: ByteArray = ByteArray(985)
            System.arraycopy("".toByteArray(Charsets.ISO_8859_1), 0, bytes, 0, 985)
            encodedData = bytes
            stateSeed = 193
        }
    }

    /**
     * Passes both lambda arguments and this instance to a new reader, so each call runs with its
     * own reader while still sharing the companion fields.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val reader = InternalReaderinitReader1(this, p1, p2)
        val seed = stateSeed
        val data = encodedData!!
        val lengthKey = data[8].toShort()
        val textOut = arrayOfNulls<Any?>(1)
        // The length key is 193 or 0x24 = 229, so the opcode text is 344 - 229 = 115 chars. Its
        // offset and first value come from table byte 8.
        decodeString((seed or 0x24).toShort().toInt(), lengthKey.toInt(), (lengthKey.toInt() or 0x49).toByte(), textOut)
        val opcodeText = textOut[0] as String
        val separatorOut = arrayOfNulls<Any?>(1)
        // lengthKey 343 yields a one-char separator whose code is 118 minus (data[0] - 1),
        // truncated to a byte.
        decodeString(343, 524, (data[0] - 1).toByte(), separatorOut)
        val separator = separatorOut[0] as String
        // Builds the int opcode list by reflection. A one-argument instance method, found by
        // decoded class and method names, is called on the opcode text with the separator and must
        // return an array. Each element is then passed to a static one-argument method, and a
        // no-argument method on that result must return an Int.
        val opcodes = try {
            val ownerOut = arrayOfNulls<Any?>(1)
            // The keys 328, 524 and data[9] are reused for the parameter type, so the owner class
            // and the parameter type are the same loaded class.
            decodeString(328, 524, data[9], ownerOut)
            val ownerClass = Class.forName(ownerOut[0] as String)
            val nameOut = arrayOfNulls<Any?>(1)
            decodeString(339, (seed or 0x13c).toShort().toInt(), data[153], nameOut)
            val methodName = nameOut[0] as String
            val parameterTypes = arrayOfNulls<Class<*>>(1)
            val typeOut = arrayOfNulls<Any?>(1)
            decodeString(328, 524, data[9], typeOut)
            parameterTypes[0] = Class.forName(typeOut[0] as String)
            val parts = ownerClass.getMethod(methodName, *parameterTypes).invoke(opcodeText, separator) as Array<Any?>
            val table = IntArray(parts.size)
            // All class and method names are decoded again for every element, so the cost grows
            // with the number of parts. An empty array gives an empty table, and reading
            // opcodes[0] then raises ArrayIndexOutOfBoundsException.
            for (index in parts.indices) {
                val elementSeed = stateSeed
                val elementData = encodedData!!
                val parserOut = arrayOfNulls<Any?>(1)
                decodeString(327, (elementSeed or 0x138).toShort().toInt(), elementData[9], parserOut)
                val parserClass = Class.forName(parserOut[0] as String)
                val parseNameOut = arrayOfNulls<Any?>(1)
                decodeString(337, (elementSeed or 0x128).toShort().toInt(), elementData[8], parseNameOut)
                val parseName = parseNameOut[0] as String
                val parseTypes = arrayOfNulls<Class<*>>(1)
                val parseTypeOut = arrayOfNulls<Any?>(1)
                decodeString(328, 524, elementData[9], parseTypeOut)
                parseTypes[0] = Class.forName(parseTypeOut[0] as String)
                // invoke(null, ...) requires the parse method to be static.
                val parsed = parserClass.getMethod(parseName, *parseTypes).invoke(null, parts[index])
                val valueClassOut = arrayOfNulls<Any?>(1)
                decodeString(327, (elementSeed or 0x138).toShort().toInt(), elementData[9], valueClassOut)
                val valueClass = Class.forName(valueClassOut[0] as String)
                val valueNameOut = arrayOfNulls<Any?>(1)
                decodeString(336, (elementSeed or 0x122).toShort().toInt(), elementData[11], valueNameOut)
                // The cast unboxes the returned value; anything other than an Integer fails with
                // ClassCastException.
                table[index] = valueClass.getMethod(valueNameOut[0] as String).invoke(parsed) as Int
            }
            table
        } catch (e: Throwable) {
            // Method.invoke and newInstance wrap exceptions from the called code in
            // InvocationTargetException, so rethrowing cause gives callers the original exception.
            // Exceptions without a cause are rethrown as they are.
            throw e.cause ?: e
        }
        // pc indexes the opcode list. next is computed before the opcode runs, so ordinary codes
        // advance by one, and the exception handler knows which instruction failed.
        var pc = 0
        while (true) {
            val next = pc + 1
            try {
                // The reader runs the opcode and returns a code. Negative codes matched below are
                // requests to this method, and any other code just moves on to next.
                val code = reader.execute(opcodes[pc])
                // pc is set to 13 before the when, so code -6, which continues without assigning
                // pc, restarts the loop at instruction 13. Every other case sets pc, leaves the
                // method, or reaches pc = next.
                pc = 13
                when (code) {
                    -15 -> {
                        pc = 32
                        continue
                    }
                    -14 -> {
                        // Opcode 7 leaves a branch value in flag. A value of 1 jumps to 23, and
                        // any other value, 0 included, jumps to 1.
                        reader.execute(7)
                        val branch = reader.flag
                        if (branch != 0 && branch == 1) {
                            pc = 23
                            continue
                        }
                        pc = 1
                        continue
                    }
                    -13 -> {
                        // Opcode 17 leaves an exception object in resultObject. Throwing it inside
                        // the try lets the handler below catch it when the instruction lies in the
                        // guarded range.
                        reader.execute(17)
                        throw reader.resultObject as Throwable
                    }
                    -12 -> {
                        pc = 33
                        continue
                    }
                    -11 -> {
                        pc = 35
                        continue
                    }
                    -10 -> {
                        // Opcode 25 sets flag. A result of 0 jumps to 21, and a nonzero result
                        // falls through to the next instruction.
                        reader.execute(25)
                        if (reader.flag == 0) {
                            pc = 21
                            continue
                        }
                    }
                    -9 -> {
                        // Count 1 with opcode 4, then opcode 13, leaves one int in flag, which is
                        // stored in the shared phase.
                        reader.operandInt = 1
                        reader.execute(4)
                        reader.execute(13)
                        phase = reader.flag
                    }
                    -8 -> {
                        // Hands the shared savedResult to the reader as an int through opcode 6.
                        reader.operandInt = savedResult
                        reader.execute(6)
                    }
                    -7 -> {
                        // The method's only normal exit; it returns whatever opcode 17 left in
                        // resultObject.
                        reader.execute(17)
                        return reader.resultObject
                    }
                    -6 -> continue
                    -5 -> {
                        pc = 11
                        continue
                    }
                    -4 -> {
                        // With operandInt 3 and opcode 4, the next three runs of opcode 5 each
                        // leave one value in resultObject. They are read in order as the lambda,
                        // the CoroutineScope and the continuation, and invokeWithScope's result
                        // goes back through operand and opcode 1.
                        reader.operandInt = 3
                        reader.execute(4)
                        reader.execute(5)
                        val lambda = reader.resultObject as OnReturnNfcApduResultContinuation
                        reader.execute(5)
                        val scope = reader.resultObject as CoroutineScope
                        reader.execute(5)
                        reader.operand = lambda.invokeWithScope(scope, reader.resultObject as Continuation<in Unit>)
                        reader.execute(1)
                    }
                    -3 -> {
                        // Codes -3 and -2 each take one value from the reader and hand it straight
                        // back, unchanged, through operand and opcode 1.
                        reader.operandInt = 1
                        reader.execute(4)
                        reader.execute(5)
                        reader.operand = reader.resultObject
                        reader.execute(1)
                    }
                    -2 -> {
                        reader.operandInt = 1
                        reader.execute(4)
                        reader.execute(5)
                        reader.operand = reader.resultObject
                        reader.execute(1)
                    }
                    -1 -> {
                        pc = 7
                        continue
                    }
                }
                pc = next
            } catch (e: Throwable) {
                // Only failures of instructions 28 to 31 (next 29 to 32) are caught. The exception
                // is given to the reader with opcode 39 and execution resumes at 22; any other
                // failure leaves the method.
                if (next < 29 || next > 32) {
                    throw e
                }
                reader.operand = e
                reader.execute(39)
                pc = 22
            }
        }
    }

    /**
     * Same loop shape as invoke, with its own opcode list and codes. Through codes -2 and -5 it
     * calls create and then invokeSuspend on an instance obtained from the reader.
     */
    fun invokeWithScope(p1: CoroutineScope, completion: Continuation<in Unit>): Any? {
        val reader = InternalReaderinitReader1(this, p1, completion)
        val seed = stateSeed
        val lengthKey = (seed or 0x16).toShort()
        val textOut = arrayOfNulls<Any?>(1)
        // 193 or 0x16 = 215, so the text has 344 - 215 = 129 chars. 215 and 0x3A0 = 128, so
        // reading starts after index 870 - 128 = 742.
        decodeString(lengthKey.toInt(), (lengthKey.toInt() and 0x3a0).toShort().toInt(), 73, textOut)
        val opcodeText = textOut[0] as String
        val data = encodedData!!
        val separatorOut = arrayOfNulls<Any?>(1)
        decodeString(343, 524, (data[0] - 1).toByte(), separatorOut)
        val separator = separatorOut[0] as String
        // Built exactly as in invoke; only the text keys above differ.
        val opcodes = try {
            val ownerOut = arrayOfNulls<Any?>(1)
            decodeString(328, 524, data[9], ownerOut)
            val ownerClass = Class.forName(ownerOut[0] as String)
            val nameOut = arrayOfNulls<Any?>(1)
            decodeString(339, (seed or 0x13c).toShort().toInt(), data[153], nameOut)
            val methodName = nameOut[0] as String
            val parameterTypes = arrayOfNulls<Class<*>>(1)
            val typeOut = arrayOfNulls<Any?>(1)
            decodeString(328, 524, data[9], typeOut)
            parameterTypes[0] = Class.forName(typeOut[0] as String)
            val parts = ownerClass.getMethod(methodName, *parameterTypes).invoke(opcodeText, separator) as Array<Any?>
            val table = IntArray(parts.size)
            for (index in parts.indices) {
                val elementSeed = stateSeed
                val elementData = encodedData!!
                val parserOut = arrayOfNulls<Any?>(1)
                decodeString(327, (elementSeed or 0x138).toShort().toInt(), elementData[9], parserOut)
                val parserClass = Class.forName(parserOut[0] as String)
                val parseNameOut = arrayOfNulls<Any?>(1)
                decodeString(337, (elementSeed or 0x128).toShort().toInt(), elementData[8], parseNameOut)
                val parseName = parseNameOut[0] as String
                val parseTypes = arrayOfNulls<Class<*>>(1)
                val parseTypeOut = arrayOfNulls<Any?>(1)
                decodeString(328, 524, elementData[9], parseTypeOut)
                parseTypes[0] = Class.forName(parseTypeOut[0] as String)
                val parsed = parserClass.getMethod(parseName, *parseTypes).invoke(null, parts[index])
                val valueClassOut = arrayOfNulls<Any?>(1)
                decodeString(327, (elementSeed or 0x138).toShort().toInt(), elementData[9], valueClassOut)
                val valueClass = Class.forName(valueClassOut[0] as String)
                val valueNameOut = arrayOfNulls<Any?>(1)
                decodeString(336, (elementSeed or 0x122).toShort().toInt(), elementData[11], valueNameOut)
                table[index] = valueClass.getMethod(valueNameOut[0] as String).invoke(parsed) as Int
            }
            table
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        var pc = 0
        while (true) {
            val next = pc + 1
            try {
                // Unlike invoke, pc is not preset, so every code that neither jumps, returns nor
                // throws ends at pc = next.
                when (reader.execute(opcodes[pc])) {
                    -16 -> {
                        pc = 36
                        continue
                    }
                    -15 -> {
                        // A flag of 1 jumps to 26; any other value jumps to 1.
                        reader.execute(7)
                        val branch = reader.flag
                        if (branch != 0 && branch == 1) {
                            pc = 26
                            continue
                        }
                        pc = 1
                        continue
                    }
                    -14 -> {
                        reader.execute(17)
                        throw reader.resultObject as Throwable
                    }
                    -13 -> {
                        pc = 37
                        continue
                    }
                    -12 -> {
                        pc = 39
                        continue
                    }
                    -11 -> {
                        // An opcode 25 result of 0 jumps to 24; a nonzero result continues to the
                        // next instruction.
                        reader.execute(25)
                        if (reader.flag == 0) {
                            pc = 24
                            continue
                        }
                    }
                    -10 -> {
                        // Here flag goes into phase, and code -9 hands savedResult back, as in
                        // invoke.
                        reader.operandInt = 1
                        reader.execute(4)
                        reader.execute(13)
                        phase = reader.flag
                    }
                    -9 -> {
                        reader.operandInt = savedResult
                        reader.execute(6)
                    }
                    -8 -> {
                        // Only normal exit; it returns what opcode 17 left in resultObject.
                        reader.execute(17)
                        return reader.resultObject
                    }
                    -7 -> {
                        pc = 13
                        continue
                    }
                    -6 -> {
                        pc = 11
                        continue
                    }
                    -5 -> {
                        // Count 2 yields the lambda and then the raw resume value. The value is
                        // wrapped in a Result before invokeSuspend is called on that lambda.
                        reader.operandInt = 2
                        reader.execute(4)
                        reader.execute(5)
                        val lambda = reader.resultObject as OnReturnNfcApduResultContinuation
                        reader.execute(5)
                        reader.operand = lambda.invokeSuspend(Result<Any?>(reader.resultObject))
                        reader.execute(1)
                    }
                    -4 -> {
                        val classOut = arrayOfNulls<Any?>(1)
                        // Reads a public static field, by decoded class and field names, and hands
                        // its value to the reader. invokeSuspend's code -27 uses the same keys, so
                        // both read the same field.
                        decodeString(333, 281, encodedData!![7], classOut)
                        val holderClass = Class.forName(classOut[0] as String)
                        val fieldOut = arrayOfNulls<Any?>(1)
                        decodeString(336, 271, encodedData!![596], fieldOut)
                        reader.operand = holderClass.getField(fieldOut[0] as String).get(null)
                        reader.execute(1)
                    }
                    -3 -> {
                        reader.operandInt = 1
                        reader.execute(4)
                        reader.execute(5)
                        // The cast checks that the value is an instance of this class, or null,
                        // before it is handed back.
                        reader.operand = reader.resultObject as OnReturnNfcApduResultContinuation?
                        reader.execute(1)
                    }
                    -2 -> {
                        // Three values arrive in order: the lambda, the value to pass on and the
                        // completion. The result of create goes back through operand.
                        reader.operandInt = 3
                        reader.execute(4)
                        reader.execute(5)
                        val lambda = reader.resultObject as OnReturnNfcApduResultContinuation
                        reader.execute(5)
                        val value = reader.resultObject
                        reader.execute(5)
                        reader.operand = lambda.create(value, reader.resultObject as Continuation<*>)
                        reader.execute(1)
                    }
                    -1 -> {
                        pc = 8
                        continue
                    }
                }
                pc = next
            } catch (e: Throwable) {
                // The guarded instructions are 31 to 35; their failures go to opcode 39, and
                // execution resumes at 25.
                if (next < 32 || next > 36) {
                    throw e
                }
                reader.operand = e
                reader.execute(39)
                pc = 25
            }
        }
    }

    /**
     * Through the reader, reads payload and outerReader from an instance (codes -2 and -3) and
     * constructs a new instance from a String, a DspreadReader and a continuation (code -4).
     * Returns what opcode 17 leaves as the resulting continuation.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val reader = InternalReaderinitReader1(this, value, completion)
        val seed = stateSeed
        val lengthKey = (seed or 0x2c).toShort()
        val textOut = arrayOfNulls<Any?>(1)
        // 193 or 0x2C = 237, so the text has 344 - 237 = 107 chars. Reading starts after index 870
        // - 234 = 636.
        decodeString(lengthKey.toInt(), (lengthKey - 3).toShort().toInt(), 73, textOut)
        val opcodeText = textOut[0] as String
        val data = encodedData!!
        val separatorOut = arrayOfNulls<Any?>(1)
        decodeString(343, 524, (data[0] - 1).toByte(), separatorOut)
        val separator = separatorOut[0] as String
        val opcodes = try {
            val ownerOut = arrayOfNulls<Any?>(1)
            decodeString(328, 524, data[9], ownerOut)
            val ownerClass = Class.forName(ownerOut[0] as String)
            val nameOut = arrayOfNulls<Any?>(1)
            decodeString(339, (seed or 0x13c).toShort().toInt(), data[153], nameOut)
            val methodName = nameOut[0] as String
            val parameterTypes = arrayOfNulls<Class<*>>(1)
            val typeOut = arrayOfNulls<Any?>(1)
            decodeString(328, 524, data[9], typeOut)
            parameterTypes[0] = Class.forName(typeOut[0] as String)
            val parts = ownerClass.getMethod(methodName, *parameterTypes).invoke(opcodeText, separator) as Array<Any?>
            val table = IntArray(parts.size)
            for (index in parts.indices) {
                val elementSeed = stateSeed
                val elementData = encodedData!!
                val parserOut = arrayOfNulls<Any?>(1)
                decodeString(327, (elementSeed or 0x138).toShort().toInt(), elementData[9], parserOut)
                val parserClass = Class.forName(parserOut[0] as String)
                val parseNameOut = arrayOfNulls<Any?>(1)
                decodeString(337, (elementSeed or 0x128).toShort().toInt(), elementData[8], parseNameOut)
                val parseName = parseNameOut[0] as String
                val parseTypes = arrayOfNulls<Class<*>>(1)
                val parseTypeOut = arrayOfNulls<Any?>(1)
                decodeString(328, 524, elementData[9], parseTypeOut)
                parseTypes[0] = Class.forName(parseTypeOut[0] as String)
                val parsed = parserClass.getMethod(parseName, *parseTypes).invoke(null, parts[index])
                val valueClassOut = arrayOfNulls<Any?>(1)
                decodeString(327, (elementSeed or 0x138).toShort().toInt(), elementData[9], valueClassOut)
                val valueClass = Class.forName(valueClassOut[0] as String)
                val valueNameOut = arrayOfNulls<Any?>(1)
                decodeString(336, (elementSeed or 0x122).toShort().toInt(), elementData[11], valueNameOut)
                table[index] = valueClass.getMethod(valueNameOut[0] as String).invoke(parsed) as Int
            }
            table
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        var pc = 0
        while (true) {
            val next = pc + 1
            try {
                when (reader.execute(opcodes[pc])) {
                    -16 -> {
                        pc = 29
                        continue
                    }
                    -15 -> {
                        // Here a branch value of 27 jumps to 25, and any other value jumps to 13.
                        reader.execute(7)
                        if (reader.flag != 27) {
                            pc = 13
                            continue
                        }
                        pc = 25
                        continue
                    }
                    -14 -> {
                        reader.execute(17)
                        throw reader.resultObject as Throwable
                    }
                    -13 -> {
                        pc = 30
                        continue
                    }
                    -12 -> {
                        pc = 32
                        continue
                    }
                    -11 -> {
                        // An opcode 12 result of 0 jumps to 23; a nonzero result continues.
                        reader.execute(12)
                        if (reader.flag == 0) {
                            pc = 23
                            continue
                        }
                    }
                    -10 -> {
                        // create stores this flag in savedResult rather than phase, and code -9
                        // hands phase back, the reverse of invoke.
                        reader.operandInt = 1
                        reader.execute(4)
                        reader.execute(13)
                        savedResult = reader.flag
                    }
                    -9 -> {
                        reader.operandInt = phase
                        reader.execute(6)
                    }
                    -8 -> {
                        reader.execute(17)
                        // Generic arguments are not checked at runtime, so this cast verifies only
                        // that the object is a Continuation.
                        return reader.resultObject as Continuation<Unit>
                    }
                    -7 -> {
                        pc = 1
                        continue
                    }
                    -6 -> {
                        pc = 15
                        continue
                    }
                    -5 -> {
                        reader.operandInt = 1
                        reader.execute(4)
                        reader.execute(5)
                        reader.operand = reader.resultObject
                        reader.execute(1)
                    }
                    -4 -> {
                        // The three values come in order as the String payload, the DspreadReader
                        // and the completion, matching the constructor's parameter order.
                        reader.operandInt = 3
                        reader.execute(4)
                        reader.execute(5)
                        val text = reader.resultObject as String
                        reader.execute(5)
                        val owner = reader.resultObject as DspreadReader
                        reader.execute(5)
                        reader.operand = OnReturnNfcApduResultContinuation(
                            text,
                            owner,
                            reader.resultObject as Continuation<in OnReturnNfcApduResultContinuation>?
                        )
                        reader.execute(1)
                    }
                    -3 -> {
                        reader.operandInt = 1
                        reader.execute(4)
                        reader.execute(5)
                        // Codes -3 and -2 read the private outerReader and payload of an instance
                        // supplied by the reader and hand them back.
                        reader.operand = (reader.resultObject as OnReturnNfcApduResultContinuation).outerReader
                        reader.execute(1)
                    }
                    -2 -> {
                        reader.operandInt = 1
                        reader.execute(4)
                        reader.execute(5)
                        reader.operand = (reader.resultObject as OnReturnNfcApduResultContinuation).payload
                        reader.execute(1)
                    }
                    -1 -> {
                        pc = 9
                        continue
                    }
                }
                pc = next
            } catch (e: Throwable) {
                // The guarded instructions are 25 to 28; execution resumes at 24 after opcode 39
                // takes the exception.
                if (next < 26 || next > 29) {
                    throw e
                }
                reader.operand = e
                reader.execute(39)
                pc = 24
            }
        }
    }

    /**
     * Runs the lambda body proper. Its codes convert a hex string to bytes, fetch the outer
     * reader's APDU result handler, call reflected methods and constructors, and move values
     * through resultFlag, savedResult and phase. Unlike the other three entry points, its loop has
     * no try, so any exception leaves the method.
     */
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // The reader gets only this instance and the resumed value, with no second argument.
        val reader = InternalReaderinitReader1(this, result.value)
        val data = encodedData!!
        // Both the length and offset keys come from table byte 8, so the list's length depends on
        // the table contents.
        val lengthKey = data[8].toShort()
        val textOut = arrayOfNulls<Any?>(1)
        decodeString(lengthKey.toInt(), (lengthKey.toInt() or 0x363).toShort().toInt(), 73, textOut)
        val opcodeText = textOut[0] as String
        val separatorOut = arrayOfNulls<Any?>(1)
        decodeString(343, 524, (data[0] - 1).toByte(), separatorOut)
        val separator = separatorOut[0] as String
        val opcodes = try {
            val ownerOut = arrayOfNulls<Any?>(1)
            decodeString(328, 524, data[9], ownerOut)
            val ownerClass = Class.forName(ownerOut[0] as String)
            val nameOut = arrayOfNulls<Any?>(1)
            decodeString(339, (stateSeed or 0x13c).toShort().toInt(), data[153], nameOut)
            val methodName = nameOut[0] as String
            val parameterTypes = arrayOfNulls<Class<*>>(1)
            val typeOut = arrayOfNulls<Any?>(1)
            decodeString(328, 524, data[9], typeOut)
            parameterTypes[0] = Class.forName(typeOut[0] as String)
            val parts = ownerClass.getMethod(methodName, *parameterTypes).invoke(opcodeText, separator) as Array<Any?>
            val table = IntArray(parts.size)
            for (index in parts.indices) {
                val elementSeed = stateSeed
                val elementData = encodedData!!
                val parserOut = arrayOfNulls<Any?>(1)
                decodeString(327, (elementSeed or 0x138).toShort().toInt(), elementData[9], parserOut)
                val parserClass = Class.forName(parserOut[0] as String)
                val parseNameOut = arrayOfNulls<Any?>(1)
                decodeString(337, (elementSeed or 0x128).toShort().toInt(), elementData[8], parseNameOut)
                val parseName = parseNameOut[0] as String
                val parseTypes = arrayOfNulls<Class<*>>(1)
                val parseTypeOut = arrayOfNulls<Any?>(1)
                decodeString(328, 524, elementData[9], parseTypeOut)
                parseTypes[0] = Class.forName(parseTypeOut[0] as String)
                val parsed = parserClass.getMethod(parseName, *parseTypes).invoke(null, parts[index])
                val valueClassOut = arrayOfNulls<Any?>(1)
                decodeString(327, (elementSeed or 0x138).toShort().toInt(), elementData[9], valueClassOut)
                val valueClass = Class.forName(valueClassOut[0] as String)
                val valueNameOut = arrayOfNulls<Any?>(1)
                decodeString(336, (elementSeed or 0x122).toShort().toInt(), elementData[11], valueNameOut)
                table[index] = valueClass.getMethod(valueNameOut[0] as String).invoke(parsed) as Int
            }
            table
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        var pc = 0
        while (true) {
            val next = pc + 1
            // Codes run from -1 to -49. The ones that only assign pc are fixed jumps into the
            // opcode list.
            when (reader.execute(opcodes[pc])) {
                -49 -> {
                    pc = 96
                    continue
                }
                -48 -> {
                    // A nonzero flag jumps to 42; zero jumps to 22.
                    reader.execute(7)
                    if (reader.flag != 0) {
                        pc = 42
                        continue
                    }
                    pc = 22
                    continue
                }
                -47 -> {
                    pc = 91
                    continue
                }
                -46 -> {
                    // pc is set to 17 before opcode 7 runs. It stays there only when flag is 50;
                    // otherwise it becomes 79.
                    pc = 17
                    reader.execute(7)
                    if (reader.flag != 50) {
                        pc = 79
                    }
                    continue
                }
                -45 -> {
                    pc = 15
                    continue
                }
                -44 -> {
                    pc = 90
                    continue
                }
                -43 -> {
                    // An opcode 25 result of 0 jumps to 89. Code -35 does the same test but jumps
                    // to 66.
                    reader.execute(25)
                    if (reader.flag == 0) {
                        pc = 89
                        continue
                    }
                }
                -42 -> {
                    pc = 51
                    continue
                }
                -41 -> {
                    pc = 78
                    continue
                }
                -40 -> {
                    // An opcode 12 result of 0 jumps to 77. Code -14 applies the same test but
                    // jumps to 21.
                    reader.execute(12)
                    if (reader.flag == 0) {
                        pc = 77
                        continue
                    }
                }
                -39 -> {
                    // Codes -39 and -34 store flag into savedResult and phase. Codes -38 and -33
                    // hand phase and savedResult back, so this method both reads and writes both
                    // shared fields.
                    reader.operandInt = 1
                    reader.execute(4)
                    reader.execute(13)
                    savedResult = reader.flag
                }
                -38 -> {
                    reader.operandInt = phase
                    reader.execute(6)
                }
                -37 -> {
                    pc = 37
                    continue
                }
                -36 -> {
                    pc = 67
                    continue
                }
                -35 -> {
                    reader.execute(25)
                    if (reader.flag == 0) {
                        pc = 66
                        continue
                    }
                }
                -34 -> {
                    reader.operandInt = 1
                    reader.execute(4)
                    reader.execute(13)
                    phase = reader.flag
                }
                -33 -> {
                    reader.operandInt = savedResult
                    reader.execute(6)
                }
                -32 -> {
                    pc = 1
                    continue
                }
                -31 -> {
                    reader.execute(17)
                    throw reader.resultObject as Throwable
                }
                -30 -> {
                    // Creates an object through a declared one-argument constructor of a decoded
                    // class, using a value from the reader. The keys 313 and 313 and 0x7CE = 264
                    // give a 31-char class name read from after index 606.
                    reader.operandInt = 1
                    reader.execute(4)
                    reader.execute(5)
                    val argument = reader.resultObject
                    val created = try {
                        val classOut = arrayOfNulls<Any?>(1)
                        decodeString(313, 313 and 0x7ce, data[9], classOut)
                        val targetClass = Class.forName(classOut[0] as String)
                        val parameterTypes = arrayOfNulls<Class<*>>(1)
                        val typeOut = arrayOfNulls<Any?>(1)
                        decodeString(328, 524, data[9], typeOut)
                        parameterTypes[0] = Class.forName(typeOut[0] as String)
                        targetClass.getDeclaredConstructor(*parameterTypes).newInstance(argument)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    reader.operand = created
                    reader.execute(1)
                }
                -29 -> {
                    // Hands the reader this fixed text, the wording the Kotlin coroutine runtime
                    // uses when a coroutine is resumed before invoke.
                    reader.operand = "call to 'resume' before 'invoke' with coroutine"
                    reader.execute(1)
                }
                -28 -> {
                    // Normal exit with whatever opcode 17 left in resultObject.
                    reader.execute(17)
                    return reader.resultObject
                }
                -27 -> {
                    val classOut = arrayOfNulls<Any?>(1)
                    decodeString(333, 281, data[7], classOut)
                    val holderClass = Class.forName(classOut[0] as String)
                    val fieldOut = arrayOfNulls<Any?>(1)
                    decodeString(336, 271, data[596], fieldOut)
                    reader.operand = holderClass.getField(fieldOut[0] as String).get(null)
                    reader.execute(1)
                }
                -26 -> {
                    pc = 68
                    continue
                }
                -25 -> {
                    pc = 42
                    continue
                }
                -24 -> {
                    pc = 57
                    continue
                }
                -23 -> {
                    // An opcode 16 result of 0 jumps to 36; a nonzero result continues.
                    reader.execute(16)
                    if (reader.flag == 0) {
                        pc = 36
                        continue
                    }
                }
                -22 -> {
                    // Three values arrive in order: the receiver and two arguments for a reflected
                    // two-parameter instance method. That method's return value goes back to the
                    // reader.
                    reader.operandInt = 3
                    reader.execute(4)
                    reader.execute(5)
                    val target = reader.resultObject
                    reader.execute(5)
                    val firstArgument = reader.resultObject
                    reader.execute(5)
                    val secondArgument = reader.resultObject
                    val returned = try {
                        val classOut = arrayOfNulls<Any?>(1)
                        decodeString(309, 347, data[7], classOut)
                        val targetClass = Class.forName(classOut[0] as String)
                        val nameOut = arrayOfNulls<Any?>(1)
                        decodeString(340, 313, data[153], nameOut)
                        val methodName = nameOut[0] as String
                        val parameterTypes = arrayOfNulls<Class<*>>(2)
                        val firstTypeOut = arrayOfNulls<Any?>(1)
                        decodeString(328, 388, data[9], firstTypeOut)
                        parameterTypes[0] = Class.forName(firstTypeOut[0] as String)
                        val secondTypeOut = arrayOfNulls<Any?>(1)
                        decodeString(314, 310, data[7], secondTypeOut)
                        parameterTypes[1] = Class.forName(secondTypeOut[0] as String)
                        targetClass.getMethod(methodName, *parameterTypes).invoke(target, firstArgument, secondArgument)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    reader.operand = returned
                    reader.execute(1)
                }
                -21 -> {
                    // Count 2 with opcode 4. The next opcode 5 gives the lambda, whose resultFlag
                    // then receives the flag left by opcode 13.
                    reader.operandInt = 2
                    reader.execute(4)
                    reader.execute(5)
                    val lambda = reader.resultObject as OnReturnNfcApduResultContinuation
                    reader.execute(13)
                    lambda.resultFlag = reader.flag
                }
                -20 -> {
                    reader.operandInt = 1
                    reader.execute(4)
                    reader.execute(5)
                    reader.operand = reader.resultObject
                    reader.execute(1)
                }
                -19 -> {
                    reader.operandInt = 1
                    reader.execute(4)
                    reader.execute(5)
                    // Converts a string from the reader with hexStringToByteArray and returns the
                    // bytes to the reader.
                    reader.operand = (reader.resultObject as String).hexStringToByteArray()
                    reader.execute(1)
                }
                -18 -> {
                    reader.operandInt = 1
                    reader.execute(4)
                    reader.execute(5)
                    // Passes a DspreadReader from the reader to
                    // DspreadReader.accessApduResultHandler and gives its result back.
                    reader.operand = DspreadReader.accessApduResultHandler(reader.resultObject as DspreadReader)
                    reader.execute(1)
                }
                -17 -> {
                    reader.operandInt = 1
                    reader.execute(4)
                    reader.execute(5)
                    // Reads the outer reader of the given instance. Code -6 reads the payload the
                    // same way.
                    reader.operand = (reader.resultObject as OnReturnNfcApduResultContinuation).outerReader
                    reader.execute(1)
                }
                -16 -> {
                    pc = 97
                    continue
                }
                -15 -> {
                    pc = 99
                    continue
                }
                -14 -> {
                    reader.execute(12)
                    if (reader.flag == 0) {
                        pc = 21
                        continue
                    }
                }
                -13 -> {
                    pc = 19
                    continue
                }
                -12 -> {
                    pc = 53
                    continue
                }
                -11 -> {
                    pc = 92
                    continue
                }
                -10 -> {
                    pc = 94
                    continue
                }
                -9 -> {
                    // An opcode 9 result of 0 jumps to 14; a nonzero result continues.
                    reader.execute(9)
                    if (reader.flag == 0) {
                        pc = 14
                        continue
                    }
                }
                -8 -> {
                    // Calls a reflected no-argument method on a value from the reader. Its Int
                    // result is handed over as an int with opcode 6.
                    reader.operandInt = 1
                    reader.execute(4)
                    reader.execute(5)
                    val receiver = reader.resultObject
                    val number = try {
                        val classOut = arrayOfNulls<Any?>(1)
                        decodeString(322, 373, data[9], classOut)
                        val receiverClass = Class.forName(classOut[0] as String)
                        val nameOut = arrayOfNulls<Any?>(1)
                        decodeString(338, 352, data[4], nameOut)
                        receiverClass.getMethod(nameOut[0] as String).invoke(receiver) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    reader.operandInt = number
                    reader.execute(6)
                }
                -7 -> {
                    reader.operandInt = 1
                    reader.execute(4)
                    reader.execute(5)
                    reader.operand = reader.resultObject
                    reader.execute(1)
                }
                -6 -> {
                    reader.operandInt = 1
                    reader.execute(4)
                    reader.execute(5)
                    reader.operand = (reader.resultObject as OnReturnNfcApduResultContinuation).payload
                    reader.execute(1)
                }
                -5 -> {
                    // Calls a static one-argument method on a value from the reader. Its return
                    // value is discarded, and nothing is handed back.
                    reader.operandInt = 1
                    reader.execute(4)
                    reader.execute(5)
                    val argument = reader.resultObject
                    try {
                        val classOut = arrayOfNulls<Any?>(1)
                        decodeString(329, 415, data[7], classOut)
                        val targetClass = Class.forName(classOut[0] as String)
                        val nameOut = arrayOfNulls<Any?>(1)
                        decodeString(330, 401, data[41], nameOut)
                        val methodName = nameOut[0] as String
                        val parameterTypes = arrayOfNulls<Class<*>>(1)
                        val typeOut = arrayOfNulls<Any?>(1)
                        decodeString(328, 388, data[9], typeOut)
                        parameterTypes[0] = Class.forName(typeOut[0] as String)
                        targetClass.getMethod(methodName, *parameterTypes).invoke(null, argument)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                -4 -> {
                    // Three-way branch on flag: 0 goes to 6, 1 goes to 39, and any other value
                    // goes to 44.
                    reader.execute(7)
                    val branch = reader.flag
                    if (branch != 0) {
                        if (branch != 1) {
                            pc = 44
                            continue
                        }
                        pc = 39
                        continue
                    }
                    pc = 6
                    continue
                }
                -3 -> {
                    reader.operandInt = 1
                    reader.execute(4)
                    reader.execute(5)
                    // Hands the instance's resultFlag, written earlier by code -21, to the reader
                    // as an int.
                    reader.operandInt = (reader.resultObject as OnReturnNfcApduResultContinuation).resultFlag
                    reader.execute(6)
                }
                -2 -> {
                    // Calls a static no-argument method of a decoded class and hands its result to
                    // the reader.
                    val value = try {
                        val classOut = arrayOfNulls<Any?>(1)
                        decodeString(303, 476, data[7], classOut)
                        val targetClass = Class.forName(classOut[0] as String)
                        val nameOut = arrayOfNulls<Any?>(1)
                        decodeString(322, 436, data[27], nameOut)
                        targetClass.getMethod(nameOut[0] as String).invoke(null)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    reader.operand = value
                    reader.execute(1)
                }
                -1 -> {
                    pc = 47
                    continue
                }
            }
            // Codes not matched above, and those that fall through their tests, advance to the
            // next instruction.
            pc = next
        }
    }
}
