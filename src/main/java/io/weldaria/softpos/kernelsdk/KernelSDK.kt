/*
 * Every public entry point here runs the same pipeline: the NFC check, the VAS and card reads on
 * KernelSDK, and each setter on the nested Builder. Each call wraps its receiver and arguments in
 * a frame object and decodes an instruction string from a static byte table. It splits that string
 * and turns every piece into an int through methods looked up by reflection from further decoded
 * names. It then steps a program counter over the int array, passing each value to frame.execute
 * and letting negative results choose a Kotlin action such as a jump, a return, a delegate call or
 * a field store. Static fields in both companions are shared by every instance and call, and the
 * byte tables must be filled before any decode runs.
 */
package io.weldaria.softpos.kernelsdk

import android.app.Activity
import android.content.Context

/**
 * The constructor is internal, so only code in the same module can create an instance. None of
 * these methods calls delegate directly. The delegate is reached only through interpreter cases
 * that cast a frame result back to KernelSDK and push its delegate, or that cast a frame result to
 * KernelSDKDelegate and call it.
 */
class KernelSDK internal constructor(
    private val delegate: KernelSDKDelegate
) {
    /**
     * The fields below are static, so one value is seen by every KernelSDK instance and persists
     * from one call to the next.
     */
    companion object {
        private var branchFlag: Int = 0
        /**
         * Written by case -8 of isNfcEnabled from the frame's intResult and read back as
         * stackOffset by case -12, so a later call starts with whatever the previous run left
         * here.
         */
        private var cachedCounter: Int = 0
        /**
         * Starts at 1 and is paired with cachedCounter: case -13 of isNfcEnabled overwrites it
         * from intResult and case -7 feeds it back as stackOffset.
         */
        private var cachedFlag: Int = 1
        /**
         * Null until loadEncodedTable runs; every decodeByte call and every `encodedTable!!` read
         * in the methods below depends on it having been filled.
         */
        private var encodedTable: ByteArray? = null
        /**
         * Read only as `(stringKey - 5).toByte()`, the seed of the method-name decode in the -3
         * cases of readVas and readCard; the subtraction happens in Int and is then truncated, so
         * 260 gives 255, stored as byte -1.
         */
        private var stringKey = 0
        /**
         * Shared by readVas and readCard: cases -15 and -10 store intResult here and cases -9 and
         * -14 push it back as stackOffset, so a value written by one method can be read by the
         * other.
         */
        private var primaryState = 0
        private var secondaryState = 0
        private lateinit var sharedTable: ByteArray
        private var sharedIndex: Int = 0

        /**
         * Runs once, when the companion is first initialised, so the table exists before any
         * instance method can reach decodeByte.
         */
        init {
            loadEncodedTable()
        }

        // Decodes offset + 1 bytes from the encoded table, starting after start + 4, into out[0].
        @JvmStatic
        private fun decodeByte(offset: Int, start: Short, seed: Short, out: Array<Any?>) {
            // The index is bumped before each use, so table reads begin at start + 5 and end at
            // start + 4 + offset; for start 117 and offset 3 the bytes read are data[122],
            // data[123] and data[124].
            var tableIndex = start + 4
            val data = encodedTable
            // The first output byte never touches the table: seed 100 gives 144, which toByte
            // stores as -112.
            var decodedByte = seed + 44
            // offset is the index of the last output byte, not a length, so offset 0 gives a
            // one-character string and reads no table byte; table bytes are signed, so a negative
            // offset taken from the table makes this allocation or the first store fail.
            val result = ByteArray(offset + 1)
            var byteIndex = 0
            if (data == null) {
                decodedByte = offset + -decodedByte - 1
            }
            while (true) {
                tableIndex++
                result[byteIndex] = decodedByte.toByte()
                val nextIndex = byteIndex + 1
                // The end test runs after the store, so exactly offset + 1 bytes are written
                // before the string is built.
                if (byteIndex == offset) {
                    // ISO-8859-1 maps each byte to the char of the same unsigned value one to one,
                    // so the string length always equals offset + 1 and no byte is lost or merged.
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                // Each next byte is the previous value minus the current table byte minus one. If
                // the previous value is 44 and data[start + 5] is 3, the next stored byte is 40. A
                // running sum is formed, so changing one table byte shifts every later character.
                decodedByte = decodedByte + -data!![tableIndex] - 1
                byteIndex = nextIndex
            }
        }

        /**
         * Called only from the companion init block. The table length fixes the highest index any
         * decodeByte call may reach.
         */
        @JvmStatic
        private fun loadEncodedTable() {
            // Indices 0 to 1038 are valid, so every decode must keep start + 4 + offset at or
            // below 1038.
            val bytes = ByteArray(1039)
            // arraycopy needs at least 1039 bytes in the encoded source, otherwise it throws
            // IndexOutOfBoundsException and the companion fails to initialise.
            System.arraycopy(""
                .toByteArray(charset("ISO-8859-1")), 0, bytes, 0, 1039)
            encodedTable = bytes
            branchFlag = 60
        }

    }


    /**
     * Gives its answer only through case -6, which returns true when the frame's intResult after
     * execute(47) is nonzero. The run can instead end by throwing: through case -17, through a
     * reflection failure, or through any error raised outside the guarded range.
     */
    fun isNfcEnabled(): Boolean {
        // Unlike readVas and readCard, the frame here is built from the receiver alone, because
        // this method takes no arguments.
        val ctx = KernelCrashReportingcreateSentry7lvlFromName1(this@KernelSDK)
        // The `!!` throws NullPointerException if the table was never filled; this read sits
        // outside every try, so that error reaches the caller unchanged.
        val table1 = encodedTable!!
        var params = arrayOfNulls<Any?>(1)
        // With start 899 and offset 135 the decode reads up to index 899 + 4 + 135 = 1038, the
        // last slot of the 1039-byte table.
        decodeByte(135, 899.toShort(), table1[117].toShort(), params)
        val targetText = params[0] as String

        // The same signed table byte is used as the output offset and as the seed. The start is
        // that byte OR 0x75, so for any non-negative byte the start is at least 117.
        val lengthByte = table1[55].toShort()
        params = arrayOfNulls(1)
        // The same separator decode appears in readVas and readCard, so changing table[55] changes
        // all three methods together.
        decodeByte(lengthByte.toInt(), (lengthByte.toInt() or 0x75).toShort(), lengthByte, params)
        val argumentText = params[0] as String

        // Start 117 is reused for every parameter-type decode below, so the split owner class and
        // its parameter type come from identical decode calls.
        val typeStart: Short = 117
        // Exceptions from lookup or invocation are unwrapped to their cause and rethrown at once;
        // this method has no deferred failure path like readVas.
        val parts = try {
            val targetArgs = arrayOf<Any?>(argumentText)
            params = arrayOfNulls(1)
            decodeByte(table1[160].toInt(), typeStart, table1[179].toShort(), params)
            val targetClass = Class.forName(params[0] as String)
            val methodLength = table1[5].toShort()
            params = arrayOfNulls(1)
            decodeByte(methodLength.toInt(), (methodLength.toInt() or 0x80).toShort(), 71.toShort(), params)
            val methodName = params[0] as String
            val parameterTypes = arrayOfNulls<Class<*>>(1)
            params = arrayOfNulls(1)
            decodeByte(table1[160].toInt(), typeStart, table1[179].toShort(), params)
            parameterTypes[0] = Class.forName(params[0] as String)
            // The decoded method is invoked on targetText with argumentText as its only argument,
            // so it must be an instance method with one parameter of the decoded type, and its
            // result must be an array or the cast throws.
            targetClass.getMethod(methodName, *parameterTypes).invoke(targetText, *targetArgs) as Array<Any?>
        } catch (e: Throwable) {
            // Method.invoke wraps anything the target throws in InvocationTargetException, and
            // rethrowing the cause surfaces the original error; exceptions with no cause are
            // rethrown as they are.
            throw e.cause ?: e
        }

        // One int per part, in order. An empty parts array leaves tValues empty, so the first step
        // fails on tValues[0] with nextIndex 1, outside the guarded range, and the error is
        // rethrown.
        val tValues = IntArray(parts.size)

        for (i in parts.indices) {
            val part = parts[i]
            // Each part goes through two reflective calls: a static one-argument method whose
            // result is then passed to a no-argument method, and the result of that is cast to
            // Int.
            tValues[i] = try {
                val convertArgs = arrayOf<Any?>(part)
                val table2 = encodedTable!!
                params = arrayOfNulls(1)
                decodeByte(table2[213].toInt(), 136.toShort(), table2[179].toShort(), params)
                val converterClass = Class.forName(params[0] as String)
                params = arrayOfNulls(1)
                decodeByte(table2[13].toInt(), 152.toShort(), (table2[0] - 1).toByte().toShort(), params)
                val converterName = params[0] as String
                val converterTypes = arrayOfNulls<Class<*>>(1)
                params = arrayOfNulls(1)
                decodeByte(table2[160].toInt(), typeStart, table2[179].toShort(), params)
                converterTypes[0] = Class.forName(params[0] as String)
                // The null receiver means the decoded method must be static; a non-static method
                // makes invoke throw NullPointerException.
                val converted = converterClass.getMethod(converterName, *converterTypes).invoke(null, *convertArgs)
                params = arrayOfNulls(1)
                decodeByte(table2[213].toInt(), 136.toShort(), table2[179].toShort(), params)
                val resultClass = Class.forName(params[0] as String)
                params = arrayOfNulls(1)
                decodeByte(table2[18].toInt(), 158.toShort(), table2[188].toShort(), params)
                // The cast to Int accepts only a boxed Integer; any other return type throws
                // ClassCastException, which the catch below rethrows unchanged because it has no
                // cause.
                resultClass.getMethod(params[0] as String).invoke(converted) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Runs the decoded instruction sequence through ctx until one of them returns or throws.
        var tIndex = 0

        // The loop ends only through case -6's return or a throw; every other branch sets tIndex
        // and goes round again.
        while (true) {
            val nextIndex = tIndex + 1
            // Only branches that neither continue nor throw reach the assignment after the when:
            // case -19, and case -18 when its code is not 31. Case -19 therefore moves to index
            // 39, and case -18 to 31.
            var fallbackIndex = 39
            try {
                // execute returns an int for each instruction. Negative results listed here
                // trigger the Kotlin action beside them, and any other value falls to the else
                // branch and advances by one.
                when (ctx.execute(tValues[tIndex])) {
                    -19 -> {}

                    -18 -> {
                        // Execute(18) runs first, then its intResult decides where control goes.
                        // The test `code != 26 && code == 31` is true only for 31: 31 jumps to
                        // index 1, and any other value, 26 included, goes to index 31 through
                        // fallbackIndex.
                        ctx.execute(18)
                        val code = ctx.intResult
                        fallbackIndex = 31
                        if (code != 26 && code == 31) {
                            tIndex = 1
                            continue
                        }
                    }

                    -17 -> {
                        // Execute(16) runs before the read, and the object it leaves is thrown. A
                        // non-Throwable makes the cast throw ClassCastException instead, and
                        // either error then goes through the catch below.
                        ctx.execute(16)
                        throw ctx.objectResult as Throwable
                    }

                    -16 -> {
                        // Jump targets are fixed indices into tValues; a target at or beyond
                        // tValues.size makes the next step throw ArrayIndexOutOfBoundsException.
                        tIndex = 40
                        continue
                    }

                    -15 -> {
                        tIndex = 42
                        continue
                    }

                    -14 -> {
                        // Zero from execute(15) jumps to index 29; any other value continues with
                        // the next instruction.
                        ctx.execute(15)
                        if (ctx.intResult == 0) {
                            tIndex = 29
                            continue
                        }
                        tIndex = nextIndex
                        continue
                    }

                    -13 -> {
                        // Stack offset 1 is set, then execute(3) and execute(13) run in that
                        // order, and the intResult left after execute(13) is kept in the static
                        // cachedFlag for case -7 to push later.
                        ctx.stackOffset = 1
                        ctx.execute(3)
                        ctx.execute(13)
                        cachedFlag = ctx.intResult
                        tIndex = nextIndex
                        continue
                    }

                    -12 -> {
                        // This pushes the value case -8 stored; before case -8 has ever run,
                        // cachedCounter still holds its initial 0.
                        ctx.stackOffset = cachedCounter
                        ctx.execute(10)
                        tIndex = nextIndex
                        continue
                    }

                    -11 -> {
                        tIndex = 8
                        continue
                    }

                    -10 -> {
                        tIndex = 19
                        continue
                    }

                    -9 -> {
                        // Zero from execute(28) jumps to index 18; any other value advances by
                        // one.
                        ctx.execute(28)
                        if (ctx.intResult == 0) {
                            tIndex = 18
                            continue
                        }
                        tIndex = nextIndex
                        continue
                    }

                    -8 -> {
                        // This follows the same three-step sequence as case -13, but the result is
                        // stored in cachedCounter, which is read by case -12.
                        ctx.stackOffset = 1
                        ctx.execute(3)
                        ctx.execute(13)
                        cachedCounter = ctx.intResult
                        tIndex = nextIndex
                        continue
                    }

                    -7 -> {
                        // This pushes the value case -13 stored; before case -13 has ever run,
                        // cachedFlag still holds its initial 1.
                        ctx.stackOffset = cachedFlag
                        ctx.execute(10)
                        tIndex = nextIndex
                        continue
                    }

                    -6 -> {
                        ctx.execute(47)
                        // This is the only normal exit. Any nonzero intResult after execute(47)
                        // means true, not just 1.
                        return ctx.intResult != 0
                    }

                    -5 -> {
                        tIndex = 20
                        continue
                    }

                    -4 -> {
                        tIndex = 10
                        continue
                    }

                    -3 -> {
                        // The frame result is read as KernelSDKDelegate and its isReaderReady
                        // answer is pushed as 1 or 0 through stackOffset before execute(10). A
                        // result of any other type throws ClassCastException.
                        ctx.stackOffset = 1
                        ctx.execute(3)
                        ctx.execute(4)
                        ctx.stackOffset = if ((ctx.objectResult as KernelSDKDelegate).isReaderReady()) 1 else 0
                        ctx.execute(10)
                        tIndex = nextIndex
                        continue
                    }

                    -2 -> {
                        // The frame result must be a KernelSDK; its private delegate is handed to
                        // the frame through objectInput and then consumed by execute(1).
                        ctx.stackOffset = 1
                        ctx.execute(3)
                        ctx.execute(4)
                        ctx.objectInput = (ctx.objectResult as KernelSDK).delegate
                        ctx.execute(1)
                        tIndex = nextIndex
                        continue
                    }

                    -1 -> {
                        tIndex = 5
                        continue
                    }

                    else -> {
                        // Non-negative and unlisted negative results are plain instructions that
                        // move on to the next index.
                        tIndex = nextIndex
                        continue
                    }
                }
                tIndex = fallbackIndex
            } catch (e: Throwable) {
                // Guarded positions are those with nextIndex from 34 to 39, which means
                // instructions at indices 33 to 38. If index 35 fails, nextIndex is 36, so the
                // error goes to the frame through execute(21) and the run resumes at 30. A failure
                // at index 39 has nextIndex 40 and is rethrown.
                if (nextIndex < 34 || nextIndex > 39) {
                    throw e
                }
                // The throwable is handed to the frame before execute(21), so the handler code can
                // read it.
                ctx.objectInput = e
                ctx.execute(21)
                tIndex = 30
            }
        }
    }

    // Decodes the instruction stream for this call and runs it on an interpreter frame.
    public fun readVas(vasMerchant: VasMerchant, activity: Activity, vasCallBack: VasCallBack) {
        // The frame receives the receiver and all three arguments. Case -5 later reads four
        // objects back, as delegate, merchant, activity and callback, and passes the last three to
        // startVasPayment.
        val frame = KernelCrashReportingcreateSentry7lvlFromName1(this, vasMerchant, activity, vasCallBack)
        // 158 serves as the output offset of the program decode and also as the start of the
        // unbox-name decode inside the token loop.
        val commonSeed: Short = 158
        // encodedTable!! is lateinit, and this read sits outside every try in this method. An
        // unassigned table therefore reaches the caller directly as
        // UninitializedPropertyAccessException.
        val data = encodedTable!!
        val programOut = arrayOfNulls<Any>(1)
        // With start 396 and offset 158 the highest index read is 396 + 4 + 158 = 558, well inside
        // the 1039-byte table.
        decodeByte(commonSeed.toInt(), 396, data[117].toShort(), programOut)
        val encodedProgram = programOut[0] as String
        val separatorKey = data[55]
        val separatorSeed = separatorKey.toShort()
        val separatorOut = arrayOfNulls<Any>(1)
        // This is the same separator decode as in isNfcEnabled and readCard.
        decodeByte(separatorSeed.toInt(), (separatorSeed.toInt() or 0x75).toShort(), separatorKey.toShort(), separatorOut)
        val separator = separatorOut[0] as String
        // Assigned only just before break@decode. The interpreter below leaves only by return or
        // throw, so the rethrow tail after the block is reached only once this has a value.
        lateinit var failure: Throwable
        // The block runs exactly once; its label lets a split or parse failure skip straight to
        // the shared rethrow tail instead of throwing inside the catch.
        decode@ do {
            val classSeed: Short = 117
            val parts = try {
                val partsArgs = arrayOf<Any?>(separator)
                val classOut = arrayOfNulls<Any>(1)
                decodeByte(data[160].toInt(), classSeed, data[179].toShort(), classOut)
                val textClass = Class.forName(classOut[0] as String)
                val methodSeed = data[5].toShort()
                val methodOut = arrayOfNulls<Any>(1)
                decodeByte(methodSeed.toInt(), (methodSeed.toInt() or 0x80).toShort(), 71, methodOut)
                val partsMethodName = methodOut[0] as String
                val partsTypes = arrayOfNulls<Class<*>>(1)
                val typeOut = arrayOfNulls<Any>(1)
                decodeByte(data[160].toInt(), classSeed, data[179].toShort(), typeOut)
                partsTypes[0] = Class.forName(typeOut[0] as String)
                // This is the same reflective split as in isNfcEnabled: an instance method with
                // one argument is called on encodedProgram with the separator and must return an
                // array.
                textClass.getMethod(partsMethodName, *partsTypes).invoke(encodedProgram, *partsArgs) as Array<*>
            } catch (e: Throwable) {
                failure = e
                break@decode
            }
            // The size matches the token count; an empty token list makes the first step index
            // past the end.
            val program = IntArray(parts.size)
            var index = 0
            while (index < parts.size) {
                val part = parts[index]
                // Any lookup, invocation or cast failure for a token stops the whole decode.
                // Tokens already parsed are discarded, and the error surfaces only through the
                // tail.
                val opcode = try {
                    val parseArgs = arrayOf<Any?>(part)
                    val table = encodedTable!!
                    val valueSeed: Short = 136
                    val ownerOut = arrayOfNulls<Any>(1)
                    decodeByte(table[213].toInt(), valueSeed, table[179].toShort(), ownerOut)
                    val ownerClass = Class.forName(ownerOut[0] as String)
                    val parseOut = arrayOfNulls<Any>(1)
                    decodeByte(table[13].toInt(), 152, (table[0] - 1).toByte().toShort(), parseOut)
                    val parseName = parseOut[0] as String
                    val parseTypes = arrayOfNulls<Class<*>>(1)
                    val parseTypeOut = arrayOfNulls<Any>(1)
                    decodeByte(table[160].toInt(), classSeed, table[179].toShort(), parseTypeOut)
                    parseTypes[0] = Class.forName(parseTypeOut[0] as String)
                    val parsed = ownerClass.getMethod(parseName, *parseTypes).invoke(null, *parseArgs)
                    val valueOut = arrayOfNulls<Any>(1)
                    decodeByte(table[213].toInt(), valueSeed, table[179].toShort(), valueOut)
                    val valueClass = Class.forName(valueOut[0] as String)
                    val unboxOut = arrayOfNulls<Any>(1)
                    decodeByte(table[18].toInt(), commonSeed, table[188].toShort(), unboxOut)
                    // The result must be a boxed Integer or the cast fails, and that failure also
                    // goes through the failure path.
                    valueClass.getMethod(unboxOut[0] as String).invoke(parsed) as Int
                } catch (e: Throwable) {
                    failure = e
                    break@decode
                }
                program[index] = opcode
                index++
            }
            var pc = 0
            // This label lets continue statements inside the nested try skip the handler check
            // that follows it.
            interpreter@ while (true) {
                val next = pc + 1
                // Every branch of the try ends in continue, return or throw, so caught only ever
                // holds a throwable from the catch branch.
                val caught: Throwable = try {
                    when (frame.execute(program[pc])) {
                        -21 -> {
                            pc = 46
                            continue@interpreter
                        }
                        -20 -> {
                            // Execute(18) runs first; a nonzero intResult jumps to 20 and zero
                            // jumps to 42.
                            frame.execute(18)
                            if (frame.intResult != 0) {
                                pc = 20
                                continue@interpreter
                            }
                            pc = 42
                            continue@interpreter
                        }
                        -19 -> {
                            frame.execute(16)
                            // The object left by execute(16) must be a Throwable. It is thrown
                            // inside the try, so whether it escapes depends on the guarded range
                            // below.
                            throw frame.objectResult as Throwable
                        }
                        -18 -> {
                            pc = 47
                            continue@interpreter
                        }
                        -17 -> {
                            pc = 49
                            continue@interpreter
                        }
                        -16 -> {
                            // Zero from execute(28) jumps to index 40; any other value advances.
                            frame.execute(28)
                            if (frame.intResult == 0) {
                                pc = 40
                                continue@interpreter
                            }
                            pc = next
                            continue@interpreter
                        }
                        -15 -> {
                            // Stack offset 1, execute(3) and execute(13) run in that order, and
                            // the resulting intResult is stored in the static primaryState shared
                            // with readCard.
                            frame.stackOffset = 1
                            frame.execute(3)
                            frame.execute(13)
                            primaryState = frame.intResult
                        }
                        -14 -> {
                            // This pushes the shared secondaryState, which either this method or
                            // readCard may have written last.
                            frame.stackOffset = secondaryState
                            frame.execute(10)
                        }
                        -13 -> {
                            pc = 1
                            continue@interpreter
                        }
                        -12 -> {
                            pc = 30
                            continue@interpreter
                        }
                        -11 -> {
                            // Zero from execute(15) jumps to index 29; any other value advances.
                            frame.execute(15)
                            if (frame.intResult == 0) {
                                pc = 29
                                continue@interpreter
                            }
                            pc = next
                            continue@interpreter
                        }
                        -10 -> {
                            // This is the same sequence as case -15, but it stores into
                            // secondaryState, which case -14 reads.
                            frame.stackOffset = 1
                            frame.execute(3)
                            frame.execute(13)
                            secondaryState = frame.intResult
                        }
                        -9 -> {
                            // This pushes the shared primaryState written by case -15 here or by
                            // case -10 of readCard.
                            frame.stackOffset = primaryState
                            frame.execute(10)
                        }
                        -8 -> return
                        -7 -> {
                            pc = 22
                            continue@interpreter
                        }
                        -6 -> {
                            pc = 31
                            continue@interpreter
                        }
                        -5 -> {
                            // Stack offset 4 is set before execute(3), and four execute(4) calls
                            // follow. The casts require the objects to come back as delegate,
                            // merchant, activity and callback in that order, so reordering the
                            // reads breaks them.
                            frame.stackOffset = 4
                            frame.execute(3)

                            frame.execute(4)
                            val instance = frame.objectResult as KernelSDKDelegate

                            frame.execute(4)
                            val arg0 = frame.objectResult as VasMerchant

                            frame.execute(4)
                            val arg1 = frame.objectResult as Activity

                            frame.execute(4)
                            instance.startVasPayment(arg0, arg1, frame.objectResult as VasCallBack)
                        }
                        -4 -> {
                            frame.stackOffset = 1
                            frame.execute(3)
                            frame.execute(4)
                            // As in isNfcEnabled, the frame result must be a KernelSDK, and its
                            // delegate goes to the frame through objectInput and execute(1).
                            frame.objectInput = (frame.objectResult as KernelSDK).delegate
                            frame.execute(1)
                        }
                        -3 -> {
                            // Stack offset 2 is set before execute(3), and two execute(4) calls
                            // yield the two arguments for the static call below. Their order in
                            // callArgs matches the order read.
                            frame.stackOffset = 2
                            frame.execute(3)
                            frame.execute(4)
                            val arg0 = frame.objectResult
                            frame.execute(4)
                            val arg1 = frame.objectResult
                            try {
                                val callArgs = arrayOfNulls<Any>(2)
                                callArgs[1] = arg1
                                callArgs[0] = arg0
                                val table = encodedTable!!
                                val ownerOut = arrayOfNulls<Any>(1)
                                // The owner class is decoded with start 165, so table indices 170
                                // to 169 + table[165] are read.
                                decodeByte(table[165].toInt(), 165, table[175].toShort(), ownerOut)
                                val ownerClass = Class.forName(ownerOut[0] as String)
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeByte(table[124].toInt(), 194, (stringKey - 5).toByte().toShort(), nameOut)
                                val callName = nameOut[0] as String
                                val callTypes = arrayOfNulls<Class<*>>(2)
                                val firstTypeOut = arrayOfNulls<Any>(1)
                                decodeByte(table[160].toInt(), 214, table[179].toShort(), firstTypeOut)
                                callTypes[0] = Class.forName(firstTypeOut[0] as String)
                                val secondTypeOut = arrayOfNulls<Any>(1)
                                decodeByte(table[160].toInt(), classSeed, table[179].toShort(), secondTypeOut)
                                callTypes[1] = Class.forName(secondTypeOut[0] as String)
                                // The null receiver means the decoded method must be static, and
                                // its return value is ignored.
                                ownerClass.getMethod(callName, *callTypes).invoke(null, *callArgs)
                            } catch (e: Throwable) {
                                // A wrapped error is unwrapped and rethrown inside the outer try,
                                // so it still passes through the guarded-range check rather than
                                // leaving the method at once.
                                val cause = e.cause
                                if (cause != null) {
                                    throw cause
                                }
                                throw e
                            }
                        }
                        -2 -> {
                            // This hands an empty string to the frame through objectInput and then
                            // consumes it with execute(1).
                            frame.objectInput = ""
                            frame.execute(1)
                        }
                        -1 -> {
                            pc = 16
                            continue@interpreter
                        }
                        else -> {}
                    }
                    // Cases that neither jump nor return end here and move on to the next
                    // instruction.
                    pc = next
                    continue@interpreter
                } catch (e: Throwable) {
                    e
                }
                // Guarded positions are those with next from 43 to 46, which means instructions at
                // indices 42 to 45. A failure at index 44 is handed to execute(21) and resumes at
                // 41, while a failure at index 46 has next 47 and is rethrown.
                if (next < 43 || next > 46) {
                    throw caught
                }
                frame.objectInput = caught
                frame.execute(21)
                pc = 41
            }
        } while (false)
        // This tail is reached only through break@decode. It rethrows the underlying cause when
        // reflection wrapped one, and otherwise the failure itself.
        val cause = failure.cause
        if (cause != null) {
            throw cause
        }
        throw failure
    }

    // Decodes the instruction stream for this call and runs it on an interpreter frame.
    public fun readCard(kernelTransactionData: KernelTransactionData, activity: Activity, kernelCallBack: KernelCallBack) {
        // The frame holds the receiver and the three arguments. Case -5 reads them back as
        // delegate, transaction data, activity and callback, and calls startTransaction.
        val frame = KernelCrashReportingcreateSentry7lvlFromName1(this, kernelTransactionData, activity, kernelCallBack)
        val data = encodedTable!!
        val programOut = arrayOfNulls<Any>(1)
        // With start 229 and offset 167 the highest table index read is 229 + 4 + 167 = 400.
        decodeByte(167, 229, data[117].toShort(), programOut)
        val encodedProgram = programOut[0] as String
        val separatorKey = data[55]
        val separatorSeed = separatorKey.toShort()
        val separatorOut = arrayOfNulls<Any>(1)
        decodeByte(separatorSeed.toInt(), (separatorSeed.toInt() or 0x75).toShort(), separatorKey.toShort(), separatorOut)
        val separator = separatorOut[0] as String
        // The failure handling works as in readVas: it is assigned only before break@decode and
        // rethrown, unwrapped, by the tail after the block.
        lateinit var failure: Throwable
        decode@ do {
            val classSeed: Short = 117
            val parts = try {
                val partsArgs = arrayOf<Any?>(separator)
                val classOut = arrayOfNulls<Any>(1)
                decodeByte(data[160].toInt(), classSeed, data[179].toShort(), classOut)
                val textClass = Class.forName(classOut[0] as String)
                val methodSeed = data[5].toShort()
                val methodOut = arrayOfNulls<Any>(1)
                decodeByte(methodSeed.toInt(), (methodSeed.toInt() or 0x80).toShort(), 71, methodOut)
                val partsMethodName = methodOut[0] as String
                val partsTypes = arrayOfNulls<Class<*>>(1)
                val typeOut = arrayOfNulls<Any>(1)
                decodeByte(data[160].toInt(), classSeed, data[179].toShort(), typeOut)
                partsTypes[0] = Class.forName(typeOut[0] as String)
                // This is the same reflective split as in readVas: an instance method on
                // encodedProgram taking the separator, whose result must be an array.
                textClass.getMethod(partsMethodName, *partsTypes).invoke(encodedProgram, *partsArgs) as Array<*>
            } catch (e: Throwable) {
                failure = e
                break@decode
            }
            val program = IntArray(parts.size)
            var index = 0
            while (index < parts.size) {
                val part = parts[index]
                val opcode = try {
                    val parseArgs = arrayOf<Any?>(part)
                    val table = encodedTable!!
                    val valueSeed: Short = 136
                    val ownerOut = arrayOfNulls<Any>(1)
                    decodeByte(table[213].toInt(), valueSeed, table[179].toShort(), ownerOut)
                    val ownerClass = Class.forName(ownerOut[0] as String)
                    val parseOut = arrayOfNulls<Any>(1)
                    decodeByte(table[13].toInt(), 152, (table[0] - 1).toByte().toShort(), parseOut)
                    val parseName = parseOut[0] as String
                    val parseTypes = arrayOfNulls<Class<*>>(1)
                    val parseTypeOut = arrayOfNulls<Any>(1)
                    decodeByte(table[160].toInt(), classSeed, table[179].toShort(), parseTypeOut)
                    parseTypes[0] = Class.forName(parseTypeOut[0] as String)
                    val parsed = ownerClass.getMethod(parseName, *parseTypes).invoke(null, *parseArgs)
                    val valueOut = arrayOfNulls<Any>(1)
                    decodeByte(table[213].toInt(), valueSeed, table[179].toShort(), valueOut)
                    val valueClass = Class.forName(valueOut[0] as String)
                    val unboxOut = arrayOfNulls<Any>(1)
                    decodeByte(table[18].toInt(), 158, table[188].toShort(), unboxOut)
                    // Every token must become a boxed Integer; the first failure stops decoding
                    // and goes to the tail.
                    valueClass.getMethod(unboxOut[0] as String).invoke(parsed) as Int
                } catch (e: Throwable) {
                    failure = e
                    break@decode
                }
                program[index] = opcode
                index++
            }
            var pc = 0
            interpreter@ while (true) {
                // This is a var because case -16 overwrites it. That new value is both the next
                // instruction and the position the handler range is checked against.
                var next = pc + 1
                try {
                    // Unlike readVas, no continue follows the when here, so pc = next below runs
                    // for every case that does not jump, return or throw.
                    when (frame.execute(program[pc])) {
                        -17 -> {
                            pc = 52
                            continue@interpreter
                        }
                        -16 -> {
                            // Execute(18) runs first. The test reduces to intResult == 93: 93
                            // jumps to index 1, and any other value, 18 included, proceeds to
                            // index 34 through the changed next.
                            frame.execute(18)
                            val intResult = frame.intResult
                            next = 34
                            if (intResult != 18 && intResult == 93) {
                                pc = 1
                                continue@interpreter
                            }
                        }
                        -15 -> {
                            frame.stackOffset = 1
                            frame.execute(3)
                            frame.execute(4)
                            // The frame result's hash code is pushed through stackOffset. Kotlin's
                            // hashCode on a nullable value gives 0 for null, so a null result
                            // pushes 0.
                            frame.stackOffset = frame.objectResult.hashCode()
                            frame.execute(10)
                        }
                        -14 -> {
                            frame.execute(16)
                            // Execute(16) runs first, and its object result is thrown. A
                            // non-Throwable fails the cast, and either error meets the handler
                            // check below.
                            throw frame.objectResult as Throwable
                        }
                        -13 -> {
                            pc = 53
                            continue@interpreter
                        }
                        -12 -> {
                            pc = 55
                            continue@interpreter
                        }
                        -11 -> {
                            // Zero from execute(28) jumps to index 32; any other value advances.
                            frame.execute(28)
                            if (frame.intResult == 0) {
                                pc = 32
                                continue@interpreter
                            }
                            pc = next
                            continue@interpreter
                        }
                        -10 -> {
                            frame.stackOffset = 1
                            frame.execute(3)
                            frame.execute(13)
                            // This stores into primaryState, the same static field readVas uses,
                            // so the two methods see each other's values.
                            primaryState = frame.intResult
                        }
                        -9 -> {
                            // This pushes the shared secondaryState, last written by readVas or by
                            // whatever readCard path stored it.
                            frame.stackOffset = secondaryState
                            frame.execute(10)
                        }
                        -8 -> return
                        -7 -> {
                            pc = 23
                            continue@interpreter
                        }
                        -6 -> {
                            pc = 21
                            continue@interpreter
                        }
                        -5 -> {
                            // The four objects must come back in the order delegate, transaction
                            // data, activity and callback, or the casts throw ClassCastException.
                            frame.stackOffset = 4
                            frame.execute(3)

                            frame.execute(4)
                            val instance = frame.objectResult as KernelSDKDelegate

                            frame.execute(4)
                            val arg0 = frame.objectResult as KernelTransactionData

                            frame.execute(4)
                            val arg1 = frame.objectResult as Activity

                            frame.execute(4)
                            instance.startTransaction(arg0, arg1, frame.objectResult as KernelCallBack)
                        }
                        -4 -> {
                            frame.stackOffset = 1
                            frame.execute(3)
                            frame.execute(4)
                            // The frame result must be a KernelSDK, and its delegate is handed
                            // over through objectInput and consumed by execute(1).
                            frame.objectInput = (frame.objectResult as KernelSDK).delegate
                            frame.execute(1)
                        }
                        -3 -> {
                            // This case matches readVas case -3 step for step, including the
                            // stringKey-derived seed and the two parameter-type starts 214 and
                            // 117.
                            frame.stackOffset = 2
                            frame.execute(3)
                            frame.execute(4)
                            val arg0 = frame.objectResult
                            frame.execute(4)
                            val arg1 = frame.objectResult
                            try {
                                val callArgs = arrayOfNulls<Any>(2)
                                callArgs[1] = arg1
                                callArgs[0] = arg0
                                val table = encodedTable!!
                                val ownerOut = arrayOfNulls<Any>(1)
                                decodeByte(table[165].toInt(), 165, table[175].toShort(), ownerOut)
                                val ownerClass = Class.forName(ownerOut[0] as String)
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeByte(table[124].toInt(), 194, (stringKey - 5).toByte().toShort(), nameOut)
                                val callName = nameOut[0] as String
                                val callTypes = arrayOfNulls<Class<*>>(2)
                                val firstTypeOut = arrayOfNulls<Any>(1)
                                decodeByte(table[160].toInt(), 214, table[179].toShort(), firstTypeOut)
                                callTypes[0] = Class.forName(firstTypeOut[0] as String)
                                val secondTypeOut = arrayOfNulls<Any>(1)
                                decodeByte(table[160].toInt(), classSeed, table[179].toShort(), secondTypeOut)
                                callTypes[1] = Class.forName(secondTypeOut[0] as String)
                                // The null receiver requires a static method. Its return value is
                                // discarded, and any wrapped error is unwrapped before the handler
                                // check.
                                ownerClass.getMethod(callName, *callTypes).invoke(null, *callArgs)
                            } catch (e: Throwable) {
                                val cause = e.cause
                                if (cause != null) {
                                    throw cause
                                }
                                throw e
                            }
                        }
                        -2 -> {
                            // An empty string goes to the frame through objectInput and is
                            // consumed by execute(1).
                            frame.objectInput = ""
                            frame.execute(1)
                        }
                        -1 -> {
                            pc = 16
                            continue@interpreter
                        }
                        else -> {}
                    }
                    pc = next
                } catch (e: Throwable) {
                    // Guarded positions are those with next from 48 to 52. A failure at index 50
                    // has next 51, so the throwable goes to execute(21) and the run resumes at 33,
                    // while a failure at index 52 has next 53 and is rethrown.
                    if (next < 48 || next > 52) {
                        throw e
                    }
                    frame.objectInput = e
                    frame.execute(21)
                    pc = 33
                }
            }
        } while (false)
        // Reached only after break@decode. It prefers the wrapped cause, so callers see the
        // original reflection target error.
        val cause = failure.cause
        if (cause != null) {
            throw cause
        }
        throw failure
    }

    /**
     * Each setter stores its argument into one of these fields only through an interpreter case
     * that reads the Builder back from the frame. It returns the Builder the frame yields after
     * execute(11).
     */
    class Builder {
        /**
         * All five fields start as null. Environment, reader version and mock flag are stored
         * through nullable casts, while country and context go through non-null casts that throw
         * if the frame hands back null.
         */
        private var _environment: KernelEnvironment? = null
        private var _readerVersion: String? = null
        private var _shouldMockNfc: Boolean? = null
        private var _context: Context? = null
        private var _country: KernelCountry? = null

        /**
         * Runs the same split, parse and step pipeline as the KernelSDK methods, using decodeBytes
         * and decodeTable from this class's companion. No try encloses the interpreter loop here,
         * so errors from execute reach the caller directly; only the failures recorded in failure
         * are unwrapped by the tail.
         */
        fun shouldMockNfc(shouldMockNfc: Boolean): Builder {
            // The flag enters the frame as 1 or 0, not as a Boolean; case -3 later turns a frame
            // test result back into a boolean.
            val frame = KernelCrashReportingcreateSentry81(this, if (shouldMockNfc) 1 else 0)
            // decodeTable is lateinit, so reading it before initPayload has run throws
            // UninitializedPropertyAccessException.
            val table = decodeTable
            val sourceOut = arrayOfNulls<Any>(1)
            decodeBytes(757, 637.toShort(), table[41], sourceOut)
            var pc = 0
            val programSource = sourceOut[0] as String
            val seed = decodeSeed
            val argumentOut = arrayOfNulls<Any>(1)
            decodeBytes(869, (seed - 5).toShort(), table[78], argumentOut)
            val programArgument = argumentOut[0] as String
            lateinit var failure: Throwable
            // This loop never runs a second time. The interpreter inside leaves only by return or
            // throw, so reaching the end of an iteration is impossible, and break@load is the only
            // other exit.
            load@ while (true) {
                val stringTypeKey = 854
                // Split the encoded program into its opcode tokens.
                val tokens = try {
                    val ownerOut = arrayOfNulls<Any>(1)
                    decodeBytes(stringTypeKey, (seed - 5).toShort(), table[216], ownerOut)
                    val owner = Class.forName(ownerOut[0] as String)
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeBytes(865, 161.toShort(), 71.toByte(), nameOut)
                    val methodName = nameOut[0] as String
                    val paramOut = arrayOfNulls<Any>(1)
                    decodeBytes(stringTypeKey, (seed - 5).toShort(), table[216], paramOut)
                    val paramType = Class.forName(paramOut[0] as String)
                    // The decoded method is called on programSource with programArgument as its
                    // only parameter, and the result must be an array of tokens.
                    owner.getMethod(methodName, paramType).invoke(programSource, programArgument) as Array<*>
                } catch (e: Throwable) {
                    failure = e
                    break@load
                }
                // Turn each token into an opcode.
                val program = IntArray(tokens.size)
                for (index in tokens.indices) {
                    val token = tokens[index]
                    // Each token goes through a static one-argument call and then a no-argument
                    // call whose result must be a boxed Integer.
                    val opcode = try {
                        val intTypeKey = 853
                        val intTypeSeed: Short = 165
                        val table1 = decodeTable
                        val ownerOut = arrayOfNulls<Any>(1)
                        decodeBytes(intTypeKey, intTypeSeed, table1[216], ownerOut)
                        val owner = Class.forName(ownerOut[0] as String)
                        val parseOut = arrayOfNulls<Any>(1)
                        // The addition is done in Int and then truncated, so a table byte of 127
                        // gives 128, stored as -128.
                        decodeBytes(863, 181.toShort(), (table1[1762] + 1).toByte(), parseOut)
                        val parseName = parseOut[0] as String
                        val stringSeed = (decodeSeed - 5).toShort()
                        val parseTypeOut = arrayOfNulls<Any>(1)
                        decodeBytes(stringTypeKey, stringSeed, table1[216], parseTypeOut)
                        val parsed = owner.getMethod(parseName, Class.forName(parseTypeOut[0] as String)).invoke(null, token)
                        val valueOwnerOut = arrayOfNulls<Any>(1)
                        decodeBytes(intTypeKey, intTypeSeed, table1[216], valueOwnerOut)
                        val valueOwner = Class.forName(valueOwnerOut[0] as String)
                        val valueOut = arrayOfNulls<Any>(1)
                        // This wraps the other way: a table byte of -128 minus 1 is -129, stored
                        // as 127.
                        decodeBytes(862, 187.toShort(), (table1[216] - 1).toByte(), valueOut)
                        valueOwner.getMethod(valueOut[0] as String).invoke(parsed) as Int
                    } catch (e: Throwable) {
                        failure = e
                        break@load
                    }
                    program[index] = opcode
                }
                // Run the opcodes on the frame.
                interpret@ while (true) {
                    val next = pc + 1
                    // As in the KernelSDK methods, negative execute results listed here pick an
                    // action and every other value advances by one.
                    when (frame.execute(program[pc])) {
                        -17 -> {
                            pc = 1
                            continue@interpret
                        }
                        -16 -> {
                            pc = 35
                            continue@interpret
                        }
                        -15 -> {
                            // Zero from execute(32) jumps to index 34; nonzero falls through to
                            // the next instruction.
                            frame.execute(32)
                            if (frame.testResult == 0) {
                                pc = 34
                                continue@interpret
                            }
                        }
                        -14 -> {
                            // Operand 1, execute(3) and execute(18) run in that order, and the
                            // test result is stored in the static checkValueB that every Builder
                            // shares.
                            frame.operand = 1
                            frame.execute(3)
                            frame.execute(18)
                            checkValueB = frame.testResult
                        }
                        -13 -> {
                            // This pushes checkValueA, written by case -9 of this or another
                            // setter.
                            frame.operand = checkValueA
                            frame.execute(13)
                        }
                        -12 -> {
                            pc = 14
                            continue@interpret
                        }
                        -11 -> {
                            pc = 25
                            continue@interpret
                        }
                        -10 -> {
                            // Zero from execute(20) jumps to index 24; nonzero falls through.
                            frame.execute(20)
                            if (frame.testResult == 0) {
                                pc = 24
                                continue@interpret
                            }
                        }
                        -9 -> {
                            // This is the same sequence as case -14, but it writes checkValueA,
                            // which case -13 reads.
                            frame.operand = 1
                            frame.execute(3)
                            frame.execute(18)
                            checkValueA = frame.testResult
                        }
                        -8 -> {
                            frame.operand = checkValueB
                            frame.execute(13)
                        }
                        -7 -> {
                            // This is the normal exit. The result of execute(11) must be a
                            // Builder, or the cast throws.
                            frame.execute(11)
                            return frame.result as Builder
                        }
                        -6 -> {
                            pc = 26
                            continue@interpret
                        }
                        -5 -> {
                            pc = 16
                            continue@interpret
                        }
                        -4 -> {
                            // Operand 2, then two execute(4) reads: first the Builder, then the
                            // value, which is stored as a nullable Boolean.
                            frame.operand = 2
                            frame.execute(3)
                            frame.execute(4)
                            val builder = frame.result as Builder
                            frame.execute(4)
                            builder._shouldMockNfc = frame.result as Boolean?
                        }
                        -3 -> {
                            // A nonzero test result is taken as true. The decoded static method
                            // must accept a primitive boolean, and what it returns goes back to
                            // the frame through input and execute(1).
                            frame.operand = 1
                            frame.execute(3)
                            frame.execute(18)
                            val flag = frame.testResult != 0
                            val boxed = try {
                                val table1 = decodeTable
                                val ownerOut = arrayOfNulls<Any>(1)
                                decodeBytes(853, 749.toShort(), table1[216], ownerOut)
                                val owner = Class.forName(ownerOut[0] as String)
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeBytes(863, 181.toShort(), (table1[1762] + 1).toByte(), nameOut)
                                owner.getMethod(nameOut[0] as String, Boolean::class.javaPrimitiveType).invoke(null, flag)
                            } catch (e: Throwable) {
                                failure = e
                                break@load
                            }
                            frame.input = boxed
                            frame.execute(1)
                        }
                        -2 -> {
                            frame.operand = 1
                            frame.execute(3)
                            frame.execute(4)
                            // The frame result is handed back to the frame after a nullable
                            // Builder cast, then consumed by execute(1).
                            frame.input = frame.result as Builder?
                            frame.execute(1)
                        }
                        -1 -> {
                            pc = 11
                            continue@interpret
                        }
                        else -> {
                        }
                    }
                    pc = next
                }
            }
            // Reached only through break@load. It rethrows the cause when one exists, otherwise
            // the failure itself.
            val cause = failure.cause
            if (cause != null) {
                throw cause
            }
            throw failure
        }

        /**
         * This setter is private, and it is the only one whose interpreter sits inside a try with
         * a guarded range.
         */
        private fun readerVersion(version: String?): Builder {
            // The version may be null; it is passed to the frame as it is, and case -3 stores it
            // back through a nullable String cast.
            val frame = KernelCrashReportingcreateSentry81(this, version)
            val table = decodeTable
            val sourceOut = arrayOfNulls<Any>(1)
            decodeBytes(725, 493.toShort(), table[41], sourceOut)
            var pc = 0
            val programSource = sourceOut[0] as String
            val seed = decodeSeed
            val argumentOut = arrayOfNulls<Any>(1)
            decodeBytes(869, (seed - 5).toShort(), table[78], argumentOut)
            val programArgument = argumentOut[0] as String
            lateinit var failure: Throwable
            load@ while (true) {
                val stringTypeKey = 854
                // Split the encoded program into its opcode tokens.
                val tokens = try {
                    val ownerOut = arrayOfNulls<Any>(1)
                    decodeBytes(stringTypeKey, (seed - 5).toShort(), table[216], ownerOut)
                    val owner = Class.forName(ownerOut[0] as String)
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeBytes(865, 161.toShort(), 71.toByte(), nameOut)
                    val methodName = nameOut[0] as String
                    val paramOut = arrayOfNulls<Any>(1)
                    decodeBytes(stringTypeKey, (seed - 5).toShort(), table[216], paramOut)
                    val paramType = Class.forName(paramOut[0] as String)
                    // This is the same reflective split as in shouldMockNfc.
                    owner.getMethod(methodName, paramType).invoke(programSource, programArgument) as Array<*>
                } catch (e: Throwable) {
                    failure = e
                    break@load
                }
                // Turn each token into an opcode.
                val program = IntArray(tokens.size)
                for (index in tokens.indices) {
                    val token = tokens[index]
                    val opcode = try {
                        val intTypeKey = 853
                        val intTypeSeed: Short = 165
                        val table1 = decodeTable
                        val ownerOut = arrayOfNulls<Any>(1)
                        decodeBytes(intTypeKey, intTypeSeed, table1[216], ownerOut)
                        val owner = Class.forName(ownerOut[0] as String)
                        val parseOut = arrayOfNulls<Any>(1)
                        decodeBytes(863, 181.toShort(), (table1[1762] + 1).toByte(), parseOut)
                        val parseName = parseOut[0] as String
                        val stringSeed = (decodeSeed - 5).toShort()
                        val parseTypeOut = arrayOfNulls<Any>(1)
                        decodeBytes(stringTypeKey, stringSeed, table1[216], parseTypeOut)
                        val parsed = owner.getMethod(parseName, Class.forName(parseTypeOut[0] as String)).invoke(null, token)
                        val valueOwnerOut = arrayOfNulls<Any>(1)
                        decodeBytes(intTypeKey, intTypeSeed, table1[216], valueOwnerOut)
                        val valueOwner = Class.forName(valueOwnerOut[0] as String)
                        val valueOut = arrayOfNulls<Any>(1)
                        decodeBytes(862, 187.toShort(), (table1[216] - 1).toByte(), valueOut)
                        // Any failure here goes to the failure tail and abandons the whole setter.
                        valueOwner.getMethod(valueOut[0] as String).invoke(parsed) as Int
                    } catch (e: Throwable) {
                        failure = e
                        break@load
                    }
                    program[index] = opcode
                }
                // Run the opcodes on the frame; errors raised inside the guarded range go to its handler.
                interpret@ while (true) {
                    val next = pc + 1
                    try {
                        // Every branch that neither jumps nor exits ends at pc = next after the
                        // when.
                        when (frame.execute(program[pc])) {
                            -18 -> {
                                pc = 43
                                continue@interpret
                            }
                            -17 -> {
                                // Execute(24) runs first; any result other than 47 jumps to 27,
                                // and 47 jumps to 13.
                                frame.execute(24)
                                if (frame.testResult != 47) {
                                    pc = 27
                                    continue@interpret
                                }
                                pc = 13
                                continue@interpret
                            }
                            -16 -> {
                                pc = 1
                                continue@interpret
                            }
                            -15 -> {
                                pc = 42
                                continue@interpret
                            }
                            -14 -> {
                                // Zero from execute(20) jumps to index 41; nonzero falls through.
                                frame.execute(20)
                                if (frame.testResult == 0) {
                                    pc = 41
                                    continue@interpret
                                }
                            }
                            -13 -> {
                                frame.operand = 1
                                frame.execute(3)
                                frame.execute(4)
                                // The `!!` throws NullPointerException when the frame result is
                                // null. The throw happens inside the try, so it is handled only
                                // inside the guarded range.
                                frame.operand = frame.result!!.hashCode()
                                frame.execute(13)
                            }
                            -12 -> {
                                // Execute(11) runs first, and the resulting object is thrown. A
                                // non-Throwable makes the cast fail instead.
                                frame.execute(11)
                                throw frame.result as Throwable
                            }
                            -11 -> {
                                pc = 44
                                continue@interpret
                            }
                            -10 -> {
                                pc = 46
                                continue@interpret
                            }
                            -9 -> {
                                // This is the same test as case -14, but a zero result jumps to
                                // index 25.
                                frame.execute(20)
                                if (frame.testResult == 0) {
                                    pc = 25
                                    continue@interpret
                                }
                            }
                            -8 -> {
                                frame.operand = 1
                                frame.execute(3)
                                frame.execute(18)
                                // checkValueA is shared static state, also written by
                                // shouldMockNfc and environment.
                                checkValueA = frame.testResult
                            }
                            -7 -> {
                                frame.operand = checkValueB
                                frame.execute(13)
                            }
                            -6 -> {
                                frame.execute(11)
                                return frame.result as Builder
                            }
                            -5 -> {
                                pc = 32
                                continue@interpret
                            }
                            -4 -> {
                                pc = 15
                                continue@interpret
                            }
                            -3 -> {
                                frame.operand = 2
                                frame.execute(3)
                                frame.execute(4)
                                val builder = frame.result as Builder
                                frame.execute(4)
                                // The Builder is read first and the value second; a null version
                                // is allowed by the cast.
                                builder._readerVersion = frame.result as String?
                            }
                            -2 -> {
                                frame.operand = 1
                                frame.execute(3)
                                frame.execute(4)
                                frame.input = frame.result as Builder?
                                frame.execute(1)
                            }
                            -1 -> {
                                pc = 9
                                continue@interpret
                            }
                            else -> {
                            }
                        }
                        pc = next
                    } catch (e: Throwable) {
                        // Guarded positions are those with next from 28 to 32. A failure at index
                        // 29 has next 30 and resumes at 26 after execute(27), while a failure at
                        // index 32 has next 33 and is rethrown.
                        if (next < 28 || next > 32) {
                            throw e
                        }
                        frame.input = e
                        frame.execute(27)
                        pc = 26
                    }
                }
            }
            val cause = failure.cause
            if (cause != null) {
                throw cause
            }
            throw failure
        }

        /**
         * This follows the pipeline of shouldMockNfc. Its -3 case makes a two-argument static
         * reflective call, and a failure there goes to the failure tail.
         */
        fun environment(environment: KernelEnvironment?): Builder {
            val frame = KernelCrashReportingcreateSentry81(this, environment)
            val sourceKey: Short = 751
            val table = decodeTable
            val sourceOut = arrayOfNulls<Any>(1)
            // The start is the key shifted right by one: 751 ushr 1 = 375.
            decodeBytes(sourceKey.toInt(), (sourceKey.toInt() ushr 1).toShort(), table[41], sourceOut)
            var pc = 0
            val programSource = sourceOut[0] as String
            val seed = decodeSeed
            val argumentOut = arrayOfNulls<Any>(1)
            decodeBytes(869, (seed - 5).toShort(), table[78], argumentOut)
            val programArgument = argumentOut[0] as String
            lateinit var failure: Throwable
            load@ while (true) {
                val stringTypeKey = 854
                // Split the encoded program into its opcode tokens.
                val tokens = try {
                    val ownerOut = arrayOfNulls<Any>(1)
                    decodeBytes(stringTypeKey, (seed - 5).toShort(), table[216], ownerOut)
                    val owner = Class.forName(ownerOut[0] as String)
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeBytes(865, 161.toShort(), 71.toByte(), nameOut)
                    val methodName = nameOut[0] as String
                    val paramOut = arrayOfNulls<Any>(1)
                    decodeBytes(stringTypeKey, (seed - 5).toShort(), table[216], paramOut)
                    val paramType = Class.forName(paramOut[0] as String)
                    // This is the same reflective split as in the other setters.
                    owner.getMethod(methodName, paramType).invoke(programSource, programArgument) as Array<*>
                } catch (e: Throwable) {
                    failure = e
                    break@load
                }
                // Turn each token into an opcode.
                val program = IntArray(tokens.size)
                for (index in tokens.indices) {
                    val token = tokens[index]
                    val opcode = try {
                        val intTypeKey = 853
                        val intTypeSeed: Short = 165
                        val table1 = decodeTable
                        val ownerOut = arrayOfNulls<Any>(1)
                        decodeBytes(intTypeKey, intTypeSeed, table1[216], ownerOut)
                        val owner = Class.forName(ownerOut[0] as String)
                        val parseOut = arrayOfNulls<Any>(1)
                        decodeBytes(863, 181.toShort(), (table1[1762] + 1).toByte(), parseOut)
                        val parseName = parseOut[0] as String
                        val stringSeed = (decodeSeed - 5).toShort()
                        val parseTypeOut = arrayOfNulls<Any>(1)
                        decodeBytes(stringTypeKey, stringSeed, table1[216], parseTypeOut)
                        val parsed = owner.getMethod(parseName, Class.forName(parseTypeOut[0] as String)).invoke(null, token)
                        val valueOwnerOut = arrayOfNulls<Any>(1)
                        decodeBytes(intTypeKey, intTypeSeed, table1[216], valueOwnerOut)
                        val valueOwner = Class.forName(valueOwnerOut[0] as String)
                        val valueOut = arrayOfNulls<Any>(1)
                        decodeBytes(862, 187.toShort(), (table1[216] - 1).toByte(), valueOut)
                        // Any failure here abandons the setter through the tail.
                        valueOwner.getMethod(valueOut[0] as String).invoke(parsed) as Int
                    } catch (e: Throwable) {
                        failure = e
                        break@load
                    }
                    program[index] = opcode
                }
                // Run the opcodes on the frame.
                interpret@ while (true) {
                    val next = pc + 1
                    when (frame.execute(program[pc])) {
                        -18 -> {
                            pc = 16
                            continue@interpret
                        }
                        -17 -> {
                            pc = 38
                            continue@interpret
                        }
                        -16 -> {
                            // Zero from execute(32) jumps to index 37; nonzero falls through.
                            frame.execute(32)
                            if (frame.testResult == 0) {
                                pc = 37
                                continue@interpret
                            }
                        }
                        -15 -> {
                            frame.operand = 1
                            frame.execute(3)
                            frame.execute(18)
                            // This stores into the shared checkValueB.
                            checkValueB = frame.testResult
                        }
                        -14 -> {
                            frame.operand = checkValueA
                            frame.execute(13)
                        }
                        -13 -> {
                            pc = 1
                            continue@interpret
                        }
                        -12 -> {
                            pc = 28
                            continue@interpret
                        }
                        -11 -> {
                            // Zero from execute(20) jumps to index 27; nonzero falls through.
                            frame.execute(20)
                            if (frame.testResult == 0) {
                                pc = 27
                                continue@interpret
                            }
                        }
                        -10 -> {
                            frame.operand = 1
                            frame.execute(3)
                            frame.execute(18)
                            // This stores into the shared checkValueA.
                            checkValueA = frame.testResult
                        }
                        -9 -> {
                            frame.operand = checkValueB
                            frame.execute(13)
                        }
                        -8 -> {
                            frame.execute(11)
                            // The normal exit returns the Builder left by execute(11).
                            return frame.result as Builder
                        }
                        -7 -> {
                            pc = 18
                            continue@interpret
                        }
                        -6 -> {
                            pc = 29
                            continue@interpret
                        }
                        -5 -> {
                            frame.operand = 2
                            frame.execute(3)
                            frame.execute(4)
                            val builder = frame.result as Builder
                            frame.execute(4)
                            // The environment is stored through a nullable cast, so a null
                            // argument is kept as null.
                            builder._environment = frame.result as KernelEnvironment?
                        }
                        -4 -> {
                            frame.operand = 1
                            frame.execute(3)
                            frame.execute(4)
                            frame.input = frame.result as Builder?
                            frame.execute(1)
                        }
                        -3 -> {
                            // Operand 2, then two execute(4) reads provide the two arguments, in
                            // the same order as the parameter types decoded below.
                            frame.operand = 2
                            frame.execute(3)
                            frame.execute(4)
                            val first = frame.result
                            frame.execute(4)
                            val second = frame.result
                            try {
                                val table1 = decodeTable
                                val ownerOut = arrayOfNulls<Any>(1)
                                decodeBytes(840, 194.toShort(), table1[207], ownerOut)
                                val owner = Class.forName(ownerOut[0] as String)
                                val seed1 = decodeSeed
                                val nameOut = arrayOfNulls<Any>(1)
                                // This index is the last slot of the 1863-byte table filled by
                                // initPayload.
                                decodeBytes(849, (seed1 or 0x48).toShort(), table1[1862], nameOut)
                                val methodName = nameOut[0] as String
                                val firstTypeOut = arrayOfNulls<Any>(1)
                                decodeBytes(stringTypeKey, 243.toShort(), table1[216], firstTypeOut)
                                val firstType = Class.forName(firstTypeOut[0] as String)
                                val secondTypeOut = arrayOfNulls<Any>(1)
                                decodeBytes(stringTypeKey, (seed1 - 5).toShort(), table1[216], secondTypeOut)
                                val secondType = Class.forName(secondTypeOut[0] as String)
                                // The null receiver requires a static method; its return value is
                                // ignored.
                                owner.getMethod(methodName, firstType, secondType).invoke(null, first, second)
                            } catch (e: Throwable) {
                                failure = e
                                break@load
                            }
                        }
                        -2 -> {
                            // An empty string goes to the frame through input and is consumed by
                            // execute(1).
                            frame.input = ""
                            frame.execute(1)
                        }
                        -1 -> {
                            pc = 12
                            continue@interpret
                        }
                        else -> {
                        }
                    }
                    pc = next
                }
            }
            // Reached only through break@load. The wrapped cause is preferred over the recorded
            // failure.
            val cause = failure.cause
            if (cause != null) {
                throw cause
            }
            throw failure
        }


        /**
         * This runs the same pipeline, but it rethrows every reflection failure at once,
         * unwrapped, instead of deferring it. No try encloses its interpreter loop.
         */
        fun country(country: KernelCountry): Builder {
            // The country is non-null here, and case -5 stores it back through a non-null cast.
            val sentry = KernelCrashReportingcreateSentry81(this, country)
            val table = decodeTable
            val os = arrayOfNulls<Any>(1)
            decodeBytes(752, 258.toShort(), table[41], os)
            val s = os[0] as String
            val offset = decodeSeed
            val os1 = arrayOfNulls<Any>(1)
            decodeBytes(869, (offset - 5).toShort(), table[78], os1)
            val s1 = os1[0] as String
            val classIndex: Short = 854

            // Break the encoded program text into its parts via reflection
            val parts = try {
                // The separator s1 is the argument, and the split is invoked on s, the program
                // text.
                val args = arrayOf<Any?>(s1)
                val os4 = arrayOfNulls<Any>(1)
                decodeBytes(classIndex.toInt(), (offset - 5).toShort(), table[216], os4)
                val c = Class.forName(os4[0] as String)
                val os5 = arrayOfNulls<Any>(1)
                decodeBytes(865, 161.toShort(), 71.toByte(), os5)
                val methodName = os5[0] as String
                val cs = arrayOfNulls<Class<*>>(1)
                val os6 = arrayOfNulls<Any>(1)
                decodeBytes(classIndex.toInt(), (offset - 5).toShort(), table[216], os6)
                cs[0] = Class.forName(os6[0] as String)
                c.getMethod(methodName, *cs).invoke(s, *args) as Array<*>
            } catch (t: Throwable) {
                // Unwrapping happens immediately, so a split failure leaves the method before any
                // token is parsed.
                throw t.cause ?: t
            }

            // Turn each part into an int code
            val codes = IntArray(parts.size)
            for (index in parts.indices) {
                val o = parts[index]
                codes[index] = try {
                    val args = arrayOf<Any?>(o)
                    val nameIndex: Short = 853
                    val nameKey: Short = 165
                    val table1 = decodeTable
                    val os4 = arrayOfNulls<Any>(1)
                    decodeBytes(nameIndex.toInt(), nameKey, table1[216], os4)
                    val c = Class.forName(os4[0] as String)
                    val os5 = arrayOfNulls<Any>(1)
                    decodeBytes(863, 181.toShort(), (table1[1762] + 1).toByte(), os5)
                    val methodName = os5[0] as String
                    val cs = arrayOfNulls<Class<*>>(1)
                    val key = (decodeSeed - 5).toShort()
                    val os6 = arrayOfNulls<Any>(1)
                    decodeBytes(classIndex.toInt(), key, table1[216], os6)
                    cs[0] = Class.forName(os6[0] as String)
                    val value = c.getMethod(methodName, *cs).invoke(null, *args)
                    val os7 = arrayOfNulls<Any>(1)
                    decodeBytes(nameIndex.toInt(), nameKey, table1[216], os7)
                    val c1 = Class.forName(os7[0] as String)
                    val os8 = arrayOfNulls<Any>(1)
                    decodeBytes(862, 187.toShort(), (table1[216] - 1).toByte(), os8)
                    // The result must be a boxed Integer; otherwise the ClassCastException is
                    // rethrown as it is, because it has no cause.
                    c1.getMethod(os8[0] as String).invoke(value) as Int
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            }

            // Run the codes through the interpreter
            var i = 0
            while (true) {
                val next = i + 1
                // Negative results listed here pick an action; other values advance through i =
                // next.
                when (sentry.execute(codes[i])) {
                    -18 -> {
                        i = 15
                        continue
                    }
                    -17 -> {
                        i = 38
                        continue
                    }
                    -16 -> {
                        // Zero from execute(32) jumps to index 37; nonzero falls through.
                        sentry.execute(32)
                        if (sentry.testResult == 0) {
                            i = 37
                            continue
                        }
                    }
                    -15 -> {
                        sentry.operand = 1
                        sentry.execute(3)
                        sentry.execute(18)
                        // secondStatus and firstStatus are static, so they are shared with the
                        // context setter.
                        secondStatus = sentry.testResult
                    }
                    -14 -> {
                        sentry.operand = firstStatus
                        sentry.execute(13)
                    }
                    -13 -> {
                        i = 1
                        continue
                    }
                    -12 -> {
                        i = 28
                        continue
                    }
                    -11 -> {
                        // Zero from execute(20) jumps to index 27; nonzero falls through.
                        sentry.execute(20)
                        if (sentry.testResult == 0) {
                            i = 27
                            continue
                        }
                    }
                    -10 -> {
                        sentry.operand = 1
                        sentry.execute(3)
                        sentry.execute(18)
                        firstStatus = sentry.testResult
                    }
                    -9 -> {
                        sentry.operand = secondStatus
                        sentry.execute(13)
                    }
                    -8 -> {
                        sentry.execute(11)
                        // This is the normal exit; the frame result must be a Builder.
                        return sentry.result as Builder
                    }
                    -7 -> {
                        i = 17
                        continue
                    }
                    -6 -> {
                        i = 29
                        continue
                    }
                    -5 -> {
                        sentry.operand = 2
                        sentry.execute(3)
                        sentry.execute(4)
                        val builder = sentry.result as Builder
                        sentry.execute(4)
                        // The cast is to a non-null KernelCountry, so a null frame result throws
                        // here and is not stored.
                        builder._country = sentry.result as KernelCountry
                    }
                    -4 -> {
                        sentry.operand = 1
                        sentry.execute(3)
                        sentry.execute(4)
                        // The non-null cast means a null frame result throws instead of being
                        // passed on.
                        sentry.input = sentry.result as Builder
                        sentry.execute(1)
                    }
                    -3 -> {
                        // Operand 2, then two reads supply the arguments, matching the order of
                        // the parameter types decoded below.
                        sentry.operand = 2
                        sentry.execute(3)
                        sentry.execute(4)
                        val first = sentry.result
                        sentry.execute(4)
                        val second = sentry.result
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = second
                            args[0] = first
                            val table1 = decodeTable
                            val os4 = arrayOfNulls<Any>(1)
                            decodeBytes(840, 194.toShort(), table1[207], os4)
                            val c = Class.forName(os4[0] as String)
                            val offset1 = decodeSeed
                            val os5 = arrayOfNulls<Any>(1)
                            decodeBytes(849, (offset1 or 0x48).toShort(), table1[1862], os5)
                            val methodName = os5[0] as String
                            val cs = arrayOfNulls<Class<*>>(2)
                            val os6 = arrayOfNulls<Any>(1)
                            decodeBytes(classIndex.toInt(), 243.toShort(), table1[216], os6)
                            cs[0] = Class.forName(os6[0] as String)
                            val os7 = arrayOfNulls<Any>(1)
                            decodeBytes(classIndex.toInt(), (offset1 - 5).toShort(), table1[216], os7)
                            cs[1] = Class.forName(os7[0] as String)
                            c.getMethod(methodName, *cs).invoke(null, *args)
                        } catch (t: Throwable) {
                            // A wrapped error is unwrapped and thrown straight to the caller,
                            // since nothing here catches it.
                            throw t.cause ?: t
                        }
                    }
                    -2 -> {
                        // An empty string goes to the frame through input and is consumed by
                        // execute(1).
                        sentry.input = ""
                        sentry.execute(1)
                    }
                    -1 -> {
                        i = 12
                        continue
                    }
                    else -> {
                    }
                }
                i = next
            }
        }

        /**
         * This is the same pipeline as country, plus a guarded range in which errors are handed
         * back to the frame instead of escaping.
         */
        fun context(context: Context): Builder {
            val sentry = KernelCrashReportingcreateSentry81(this, context)
            val table = decodeTable
            val key0 = table[78].toShort()
            val os = arrayOfNulls<Any>(1)
            // The start comes from a table byte, table[78], and not from a literal as in the other
            // setters.
            decodeBytes(723, key0, table[41], os)
            val s1 = os[0] as String
            val offset = decodeSeed
            val os1 = arrayOfNulls<Any>(1)
            decodeBytes(869, (offset - 5).toShort(), table[78], os1)
            val s2 = os1[0] as String
            val classIndex: Short = 854

            // Break the encoded program text into its parts via reflection
            val parts = try {
                val args = arrayOf<Any?>(s2)
                val os4 = arrayOfNulls<Any>(1)
                decodeBytes(classIndex.toInt(), (offset - 5).toShort(), table[216], os4)
                val c = Class.forName(os4[0] as String)
                val os5 = arrayOfNulls<Any>(1)
                decodeBytes(865, 161.toShort(), 71.toByte(), os5)
                val methodName = os5[0] as String
                val cs = arrayOfNulls<Class<*>>(1)
                val os6 = arrayOfNulls<Any>(1)
                decodeBytes(classIndex.toInt(), (offset - 5).toShort(), table[216], os6)
                cs[0] = Class.forName(os6[0] as String)
                // The split is invoked on s1 with s2 as the argument, and must return an array.
                c.getMethod(methodName, *cs).invoke(s1, *args) as Array<*>
            } catch (t: Throwable) {
                throw t.cause ?: t
            }

            // Turn each part into an int code
            val codes = IntArray(parts.size)
            for (index in parts.indices) {
                val o = parts[index]
                codes[index] = try {
                    val args = arrayOf<Any?>(o)
                    val nameIndex: Short = 853
                    val nameKey: Short = 165
                    val table1 = decodeTable
                    val os4 = arrayOfNulls<Any>(1)
                    decodeBytes(nameIndex.toInt(), nameKey, table1[216], os4)
                    val c = Class.forName(os4[0] as String)
                    val os5 = arrayOfNulls<Any>(1)
                    decodeBytes(863, 181.toShort(), (table1[1762] + 1).toByte(), os5)
                    val methodName = os5[0] as String
                    val cs = arrayOfNulls<Class<*>>(1)
                    val key = (decodeSeed - 5).toShort()
                    val os6 = arrayOfNulls<Any>(1)
                    decodeBytes(classIndex.toInt(), key, table1[216], os6)
                    cs[0] = Class.forName(os6[0] as String)
                    val value = c.getMethod(methodName, *cs).invoke(null, *args)
                    val os7 = arrayOfNulls<Any>(1)
                    decodeBytes(nameIndex.toInt(), nameKey, table1[216], os7)
                    val c1 = Class.forName(os7[0] as String)
                    val os8 = arrayOfNulls<Any>(1)
                    decodeBytes(862, 187.toShort(), (table1[216] - 1).toByte(), os8)
                    c1.getMethod(os8[0] as String).invoke(value) as Int
                } catch (t: Throwable) {
                    // A token that fails to parse stops the setter at once, with the unwrapped
                    // error.
                    throw t.cause ?: t
                }
            }

            // Run the codes through the interpreter; codes 41 to 43 hand errors back to it
            var i = 0
            while (true) {
                val next = i + 1
                // Every branch in the try ends in continue, return or throw, so error only ever
                // takes a value from the catch branch.
                val error: Throwable = try {
                    when (sentry.execute(codes[i])) {
                        -19 -> {
                            i = 43
                            continue
                        }
                        -18 -> {
                            // Execute(24) runs first; any result other than 35 jumps to 40, and 35
                            // jumps to 17.
                            sentry.execute(24)
                            if (sentry.testResult != 35) {
                                i = 40
                                continue
                            }
                            i = 17
                            continue
                        }
                        -17 -> {
                            sentry.execute(11)
                            // The object left by execute(11) is thrown inside the try, so it may
                            // be caught by the guarded range.
                            throw sentry.result as Throwable
                        }
                        -16 -> {
                            i = 44
                            continue
                        }
                        -15 -> {
                            i = 46
                            continue
                        }
                        -14 -> {
                            // Cases -14 and -11 run the same execute(20) test but branch to
                            // different targets: zero jumps to 38 here and to 29 in case -11.
                            sentry.execute(20)
                            if (sentry.testResult == 0) {
                                i = 38
                                continue
                            }
                        }
                        -13 -> {
                            i = 1
                            continue
                        }
                        -12 -> {
                            i = 30
                            continue
                        }
                        -11 -> {
                            sentry.execute(20)
                            if (sentry.testResult == 0) {
                                i = 29
                                continue
                            }
                        }
                        -10 -> {
                            sentry.operand = 1
                            sentry.execute(3)
                            sentry.execute(18)
                            // This writes the shared firstStatus, also written by country.
                            firstStatus = sentry.testResult
                        }
                        -9 -> {
                            sentry.operand = secondStatus
                            // This pushes the shared secondStatus, which only the country setter
                            // writes in this code.
                            sentry.execute(13)
                        }
                        -8 -> {
                            sentry.execute(11)
                            return sentry.result as Builder
                        }
                        -7 -> {
                            i = 19
                            continue
                        }
                        -6 -> {
                            i = 31
                            continue
                        }
                        -5 -> {
                            sentry.operand = 2
                            sentry.execute(3)
                            sentry.execute(4)
                            val builder = sentry.result as Builder
                            sentry.execute(4)
                            // The non-null cast means a null frame result throws instead of being
                            // stored.
                            builder._context = sentry.result as Context
                        }
                        -4 -> {
                            sentry.operand = 1
                            sentry.execute(3)
                            sentry.execute(4)
                            sentry.input = sentry.result as Builder
                            sentry.execute(1)
                        }
                        -3 -> {
                            sentry.operand = 2
                            sentry.execute(3)
                            sentry.execute(4)
                            val first = sentry.result
                            sentry.execute(4)
                            val second = sentry.result
                            try {
                                val args = arrayOfNulls<Any>(2)
                                args[1] = second
                                args[0] = first
                                val table1 = decodeTable
                                val os4 = arrayOfNulls<Any>(1)
                                decodeBytes(840, 194.toShort(), table1[207], os4)
                                val c = Class.forName(os4[0] as String)
                                val offset1 = decodeSeed
                                val os5 = arrayOfNulls<Any>(1)
                                decodeBytes(849, (offset1 or 0x48).toShort(), table1[1862], os5)
                                val methodName = os5[0] as String
                                val cs = arrayOfNulls<Class<*>>(2)
                                val os6 = arrayOfNulls<Any>(1)
                                decodeBytes(classIndex.toInt(), 243.toShort(), table1[216], os6)
                                cs[0] = Class.forName(os6[0] as String)
                                val os7 = arrayOfNulls<Any>(1)
                                decodeBytes(classIndex.toInt(), (offset1 - 5).toShort(), table1[216], os7)
                                cs[1] = Class.forName(os7[0] as String)
                                // The null receiver requires a static method. A wrapped error is
                                // unwrapped and rethrown inside the try, so it meets the
                                // guarded-range check.
                                c.getMethod(methodName, *cs).invoke(null, *args)
                            } catch (t: Throwable) {
                                throw t.cause ?: t
                            }
                        }
                        -2 -> {
                            sentry.input = ""
                            sentry.execute(1)
                        }
                        -1 -> {
                            i = 12
                            continue
                        }
                        else -> {
                        }
                    }
                    i = next
                    continue
                } catch (t: Throwable) {
                    t
                }
                // Guarded positions are those with next from 41 to 43. A failure at index 40 has
                // next 41, so it goes to the frame through execute(27) and the run resumes at 39,
                // while a failure at index 43 has next 44 and is rethrown.
                if (next < 41 || next > 43) {
                    throw error
                }
                sentry.input = error
                sentry.execute(27)
                i = 39
            }
        }

        companion object {
            /**
             * It takes part in decode starts only through `decodeSeed - 5` and `decodeSeed or
             * 0x48`; the setters read it afresh on every call.
             */
            private var decodeSeed: Int = 0
            /**
             * This is lateinit and is assigned only by initPayload, so any setter that runs first
             * fails with UninitializedPropertyAccessException.
             */
            private lateinit var decodeTable: ByteArray
            /**
             * checkValueA and checkValueB are static and shared by every Builder instance; a
             * setter writes one and later cases in the same or another setter push it back.
             */
            private var checkValueA: Int = 0
            private var checkValueB: Int = 0
            private lateinit var charTable: CharArray
            private lateinit var keyChars: CharArray
            /**
             * firstStatus and secondStatus are static as well, and country and context share them.
             */
            private var firstStatus: Int = 0
            private var secondStatus: Int = 0
            private lateinit var charKey: CharArray
            private var initFlag: Int = 0
            private var charBuffer: CharArray? = null

            @JvmStatic
            external fun D(target: Any?, first: Int, second: Int)

            // Fills the byte table from its embedded ISO-8859-1 string.
            @JvmStatic
            internal fun initPayload() {
                // Any failure during the copy is rethrown unchanged through rethrow, with no
                // wrapping.
                try {
                    // Indices 0 to 1862 are valid, so table[1862], used by environment, country
                    // and context, is the last slot.
                    val rawPayloadBits = ByteArray(1863)
                    val byteSequence = "".toByteArray(Charsets.ISO_8859_1)
                    // The encoded source must hold at least 1863 bytes, or arraycopy throws
                    // IndexOutOfBoundsException.
                    System.arraycopy(byteSequence, 0, rawPayloadBits, 0, 1863)
                    decodeTable = rawPayloadBits
                    initFlag = 151
                } catch (undeclared: Throwable) {
                    // rethrow never returns; its declared RuntimeException return type only lets
                    // this line read as a throw to the compiler.
                    throw rethrow<RuntimeException>(undeclared)
                }
            }

            // Byte-table string decoder of the setters; the decoder is not in the tree.
            @JvmStatic
            private fun decodeBytes(length: Int, start: Short, key: Byte, out: Array<Any?>): Unit =
                throw UnsupportedOperationException("hidden decoder not in the tree")

            // Rethrows a checked throwable unchanged (Kotlin has no checked exceptions).
            private fun <T : Throwable> rethrow(thrown: Throwable): RuntimeException = throw thrown
        }
    }
}
