/*
 * Builds a single hidden callable that takes one argument and hands it, together with itself, to
 * getPinJobCallBackreader_release, then drives the returned object through a list of integer
 * codes. Both entry points, invoke and checkReaderHealth, follow the same path: they decode a
 * program string and a one-character separator from cipherTable with decodeString, turn them
 * reflectively into an array of parts, and convert each part reflectively into an Int code. They
 * then loop over the codes, passing each to execute and using the returned value to pick a local
 * action, a jump or an exit. cipherTable and cipherKey are set once during object initialization
 * and must exist before any decode. lastResultFlag and pendingResultFlag live on the singleton, so
 * they are shared by both methods and keep their values between calls.
 */
package io.weldaria.softpos.library

import kotlin.jvm.internal.Lambda

/**
 * ReaderCore itself has no state or members of its own; all behaviour sits in the private nested
 * object.
 */
internal class ReaderCore {
    /**
     * As a Kotlin object this is one instance for the whole process, so its mutable fields are
     * shared by every call. It extends Lambda with arity 1 and implements (Any?) -> Any?, which
     * lets it be passed anywhere a one-argument function is expected, with invoke as the entry
     * point.
     */
    private object HealthCheckServiceApi : Lambda<Any?>(1), (Any?) -> Any? {

        /**
         * The initializer to 0 runs before the init block below, and initCipherTable then
         * overwrites it with 76. Because the init block comes after this declaration, the 76
         * survives; if the block were moved above it, this initializer would reset the key to 0
         * and every start derived from it would shift.
         */
        private var cipherKey = 0
        /**
         * Stays null until initCipherTable runs; the !! reads in invoke and checkReaderHealth rely
         * on init having run first.
         */
        private var cipherTable: ByteArray? = null

        /**
         * Kotlin runs property initializers and init blocks in the order they appear, so the table
         * and key are in place before any method of the object can be called.
         */
        init {
            initCipherTable()
        }

        /**
         * Both flags are read and written by steps in invoke and checkReaderHealth, and because
         * the object is a singleton, a value stored by one call is what the next call reads. They
         * start at 0 and 1.
         */
        private var lastResultFlag = 0
        private var pendingResultFlag = 1

        // Decodes one string from the cipher table into output[0].
        private fun decodeString(size: Short, start: Short, seed: Short, output: Array<Any?>) {
            // The first output byte is 118 - seed, so the seed alone fixes character 0. Seeds that
            // came from a byte are sign-extended to Short first, so a negative seed raises this
            // value.
            var current = 118 - seed
            val table = cipherTable
            // Table reads begin four entries after start; byte i for i >= 1 is byte i-1 minus
            // table[start+3+i] minus 1. For example, with seed 10 and table[start+4] = 5, the
            // bytes would begin 108, then 108 - 5 - 1 = 102.
            var position = start + 4
            // The output length is 147 - size, so size must be at most 146. At 147 the array is
            // empty and the first write throws; above 147 the array size is negative and the
            // allocation throws. Size 131, for example, gives 16 bytes.
            val bytes = ByteArray(147 - size)
            // Last index to write. The loop stops right after writing it, so exactly 147 - size
            // bytes are produced and table entries up to start+3+last are read, which must lie
            // inside cipherTable.
            val last = 146 - size
            run decode@{
                var delta: Int
                var count: Int
                // With no table the loop still writes one more byte using last as the delta. This
                // completes only when last is 0 (size 146); any longer string reaches the table!!
                // read and throws.
                if (table == null) {
                    delta = last
                    count = 0
                } else {
                    val written = 0
                    bytes[written] = current.toByte()
                    count = written + 1
                    // With a one-byte result (size 146) the labelled return skips the loop, so the
                    // table is never read and only the seed matters.
                    if (written == last) {
                        return@decode
                    }
                    delta = table[position].toInt()
                }
                while (true) {
                    position++
                    current = current - delta - 1
                    val written = count
                    bytes[written] = current.toByte()
                    count = written + 1
                    if (written == last) {
                        break
                    }
                    delta = table!![position].toInt()
                }
            }
            // ISO-8859-1 maps each byte to exactly one char, so the string length equals the byte
            // count computed above.
            output[0] = String(bytes, Charsets.ISO_8859_1)
        }

        /**
         * Installs the table and the key together. Every decodeString call with a non-null table
         * depends on both values, so nothing may decode before this runs.
         */
        private fun initCipherTable() {
            cipherTable = byteArrayOf(
                42,
                38,
                105,
                -54,
                -5,
                4,
                -7,
                5,
                -2,
                -6,
                5,
                -2,
                -7,
                6,
                -7,
                5,
                -2,
                -8,
                7,
                -2,
                -9,
                8,
                -2,
                -10,
                9,
                -12,
                10,
                -13,
                11,
                -2,
                -11,
                10,
                -6,
                0,
                3,
                -2,
                -12,
                11,
                -2,
                -13,
                12,
                -6,
                -1,
                4,
                -6,
                -2,
                5,
                -6,
                -3,
                6,
                -6,
                -4,
                7,
                -2,
                -5,
                0,
                3,
                -6,
                -6,
                9,
                -2,
                -5,
                -1,
                4,
                -2,
                -5,
                -2,
                5,
                -2,
                -5,
                -3,
                6,
                -2,
                -5,
                -3,
                6,
                -2,
                -13,
                12,
                -6,
                -7,
                10,
                -6,
                -3,
                6,
                -6,
                -4,
                7,
                -2,
                -5,
                0,
                3,
                -6,
                -8,
                11,
                -6,
                -4,
                7,
                -2,
                -5,
                -4,
                7,
                -2,
                -5,
                -5,
                8,
                -2,
                -5,
                -6,
                9,
                -2,
                -5,
                -6,
                8,
                -22,
                20,
                50,
                -63,
                10,
                -14,
                6,
                56,
                -38,
                -34,
                1,
                8,
                -6,
                6,
                2,
                3,
                2,
                -12,
                8,
                -22,
                20,
                50,
                -63,
                10,
                -14,
                6,
                56,
                -28,
                -38,
                -7,
                14,
                -3,
                1,
                -14,
                20,
                -12,
                -10,
                15,
                21,
                -24,
                -6,
                -7,
                29,
                -12,
                -12,
                -10,
                15,
                -5,
                -6,
                7,
                2,
                -6,
                63,
                -61,
                -13,
                8,
                62,
                -60,
                -6,
                -7,
                14,
                -14,
                3,
                12,
                -12,
                61,
                -28,
                -38,
                -7,
                1,
                8,
                -6,
                -6,
                9,
                5,
                -17,
                -6,
                2,
                1,
                -9,
                28,
                -34,
                -6,
                37,
                -40,
                8,
                -1,
                27,
                -18,
                -18,
                16,
                -13,
                7,
                -16,
                14,
                -14,
                8,
                -22,
                20,
                50,
                -63,
                10,
                -14,
                6,
                56,
                -34,
                -20,
                -9,
                4,
                1,
                -18,
                8,
                -22,
                20,
                50,
                -63,
                10,
                -14,
                6,
                56,
                -21,
                -46,
                -1,
                2,
                6,
                3,
                -14,
                -5,
                4,
                -6,
                -9,
                12,
                -2,
                -6,
                5,
                -2,
                -7,
                6,
                -2,
                -8,
                7,
                -12,
                10,
                -13,
                11,
                -2,
                -9,
                8,
                -6,
                0,
                3,
                -2,
                -10,
                9,
                -2,
                -11,
                10,
                -7,
                1,
                3,
                -7,
                0,
                4,
                -7,
                -1,
                5,
                -6,
                -3,
                6,
                -6,
                -4,
                7,
                -2,
                -12,
                11,
                -6,
                -8,
                11,
                -6,
                -4,
                7,
                -2,
                -13,
                12,
                -2,
                -5,
                0,
                3,
                -2,
                -5,
                -1,
                4,
                -2,
                -5,
                -1,
                4,
                -2,
                -5,
                -2,
                5,
                -7,
                -2,
                6,
                -6,
                -2,
                5,
                -6,
                -3,
                6,
                -6,
                -4,
                7,
                -2,
                -5,
                -3,
                6,
                -6,
                -6,
                9,
                -2,
                -5,
                -4,
                7,
                -2,
                -5,
                -5,
                8,
                -2,
                -5,
                -6,
                9,
                -2,
                -5,
                -7,
                10,
                -6,
                -9,
                12,
                -2,
                -6,
                5,
                -2,
                -7,
                6,
                -7,
                -4,
                8,
                -2,
                -5,
                -8,
                11,
                -13,
                11,
                -2,
                -8,
                7,
                -2,
                -5,
                -9,
                12,
                -7,
                -6,
                10,
                -2,
                -6,
                1,
                3,
                -7,
                -7,
                11,
                -2,
                -6,
                1
            )
            // Starts used by later decodes are built from this key, for example 76 or 0x21 = 109,
            // 76 or 0x30 = 124 and 76 or 0x91 = 221, and key ushr 2 = 19 serves as a seed.
            cipherKey = 76
        }

        /**
         * Runs the program whose codes are decoded below against the object built from this and
         * value. It returns only when a step yields -6, and it otherwise ends by throwing.
         */
        override fun invoke(value: Any?): Any? {
            // Every step below goes through this object's execute, operand, input, result and
            // objectRegister; the method keeps no other working state apart from the two shared
            // flags.
            val backreader_release = getPinJobCallBackreader_release(this, value)
            val table = cipherTable!!
            val size = table[33].toShort()
            // OR-ing with 0xED forces those bits on, so the start index depends on the table byte
            // read just above and can never have those bits clear.
            val start = (size.toInt() or 0xed).toShort()
            val decodedProgram = arrayOfNulls<Any>(1)
            // The seed keeps only the bits of start that are also in 0x15B. It is then cut to a
            // byte, so a result with the high bit set becomes negative, and it is sign-extended
            // back to Short.
            decodeString(size, start, (start.toInt() and 0x15b).toByte().toShort(), decodedProgram)
            val encodedProgram = decodedProgram[0] as String
            val key = cipherKey
            val decodedSeparator = arrayOfNulls<Any>(1)
            // Size 146 gives a one-byte string (147 - 146 = 1). Per decodeString, only the seed
            // derived from cipherKey determines it, and the start argument is never used to read
            // the table.
            decodeString(146, (key or 0x21).toShort(), (key - 2).toByte().toShort(), decodedSeparator)
            val separator = decodedSeparator[0] as String

            // 147 - 131 = 16, so every decode using this size yields a 16-character name.
            val classNameSize: Short = 131
            val parts = try {
                val splitArgs = arrayOf<Any?>(separator)
                val decodedClass = arrayOfNulls<Any>(1)
                // This decode and the parameter-type decode below use identical arguments, so the
                // method looked up takes one parameter whose type is this same class.
                decodeString(classNameSize, (key or 0x21).toShort(), table[40].toShort(), decodedClass)
                val targetClass = Class.forName(decodedClass[0] as String)
                val decodedMethod = arrayOfNulls<Any>(1)
                // Size 142 gives a 5-character method name, read from the table starting at 124 +
                // 4.
                decodeString(142, (key or 0x30).toShort(), table[34].toShort(), decodedMethod)
                val methodName = decodedMethod[0] as String
                val parameterTypes = arrayOfNulls<Class<*>>(1)
                val decodedParameter = arrayOfNulls<Any>(1)
                decodeString(classNameSize, (key or 0x21).toShort(), table[40].toShort(), decodedParameter)
                parameterTypes[0] = Class.forName(decodedParameter[0] as String)
                // The program string is the receiver and the separator the sole argument. The
                // result must be an Array, or the cast throws ClassCastException, which the catch
                // then rethrows unchanged because it has no cause.
                targetClass.getMethod(methodName, *parameterTypes).invoke(encodedProgram, *splitArgs) as Array<*>
            } catch (e: Throwable) {
                // Method.invoke wraps a failure of the target in InvocationTargetException, so
                // rethrowing the cause surfaces the target's own exception. Any other caught
                // throwable that happens to carry a cause is replaced by that cause as well.
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }

            // One code per part, in the same order, so an instruction index below is a position in
            // the parts array.
            val codes = IntArray(parts.size)
            for (index in parts.indices) {
                val part = parts[index]
                // Every part repeats all five decodes and three Class.forName lookups, so the
                // setup cost grows with the number of parts.
                val code = try {
                    val parseArgs = arrayOf<Any?>(part)
                    val currentTable = cipherTable!!
                    val decodedClass = arrayOfNulls<Any>(1)
                    // Size 130 gives a 17-character class name; this same decode is repeated at
                    // the value-class step, so the parse result and the value extraction use the
                    // same class.
                    decodeString(130, 128, currentTable[40].toShort(), decodedClass)
                    val parserClass = Class.forName(decodedClass[0] as String)
                    val decodedMethod = arrayOfNulls<Any>(1)
                    decodeString(140, 144, currentTable[33].toShort(), decodedMethod)
                    val methodName = decodedMethod[0] as String
                    val parameterTypes = arrayOfNulls<Class<*>>(1)
                    val decodedParameter = arrayOfNulls<Any>(1)
                    decodeString(classNameSize, (cipherKey or 0x21).toShort(), currentTable[40].toShort(), decodedParameter)
                    parameterTypes[0] = Class.forName(decodedParameter[0] as String)
                    // invoke with a null receiver means the method found here must be static; it
                    // receives the part as its only argument.
                    val parsed = parserClass.getMethod(methodName, *parameterTypes).invoke(null, *parseArgs)
                    val decodedValueClass = arrayOfNulls<Any>(1)
                    decodeString(130, 128, currentTable[40].toShort(), decodedValueClass)
                    val valueClass = Class.forName(decodedValueClass[0] as String)
                    val decodedValueMethod = arrayOfNulls<Any>(1)
                    // Size 139 gives an 8-character name; the seed is the negated table byte, cut
                    // back to a byte.
                    decodeString(139, 150, (-currentTable[27]).toByte().toShort(), decodedValueMethod)
                    // Calls a no-argument method on the parsed object; the as Int cast throws if
                    // it returns null or a non-integer.
                    valueClass.getMethod(decodedValueMethod[0] as String).invoke(parsed) as Int
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
                codes[index] = code
            }

            // Runs the virtualized instructions; each dispatch code selects the next step.
            var dir = 0
            while (true) {
                // Computed before the step runs, so both the fall-through and the catch below know
                // the index of the step that was executing.
                val next = dir + 1
                try {
                    // Values not listed here fall through to dir = next, so execute alone decides
                    // everything for those steps.
                    when (backreader_release.execute(codes[dir])) {
                        -20 -> {
                            dir = 41
                            continue
                        }
                        -19 -> {
                            // Result 1 jumps to 34; any other result, whether 0 or 2, goes to 1.
                            // The result != 0 test adds nothing beyond result == 1.
                            backreader_release.execute(26)
                            val result = backreader_release.result
                            if (result != 0 && result == 1) {
                                dir = 34
                                continue
                            }
                            dir = 1
                            continue
                        }
                        -18 -> {
                            // Operand 1 then execute(3) and execute(4) bring one value into
                            // objectRegister; its hashCode is passed back through execute(5). A
                            // null value throws at the !!.
                            backreader_release.operand = 1
                            backreader_release.execute(3)
                            backreader_release.execute(4)
                            backreader_release.operand = backreader_release.objectRegister!!.hashCode()
                            backreader_release.execute(5)
                        }
                        -17 -> {
                            backreader_release.execute(9)
                            // Throws the value held in objectRegister; a non-Throwable fails the
                            // cast instead. When raised from steps 36 to 40 it is caught below
                            // like any other failure.
                            throw backreader_release.objectRegister as Throwable
                        }
                        -16 -> {
                            dir = 42
                            continue
                        }
                        -15 -> {
                            dir = 44
                            continue
                        }
                        -14 -> {
                            // A result of 0 jumps to 32; anything else falls through to the next
                            // code.
                            backreader_release.execute(24)
                            if (backreader_release.result == 0) {
                                dir = 32
                                continue
                            }
                        }
                        -13 -> {
                            // Stores the result in the shared pendingResultFlag, which step -7
                            // here and step -9 in checkReaderHealth later pass back as an operand.
                            backreader_release.operand = 1
                            backreader_release.execute(3)
                            backreader_release.execute(6)
                            pendingResultFlag = backreader_release.result
                        }
                        -12 -> {
                            // Feeds back the value last stored by a -8 step, from this call or an
                            // earlier one.
                            backreader_release.operand = lastResultFlag
                            backreader_release.execute(5)
                        }
                        -11 -> {
                            dir = 8
                            continue
                        }
                        -10 -> {
                            dir = 22
                            continue
                        }
                        -9 -> {
                            // A result of 0 jumps to 21; otherwise execution continues with the
                            // next code.
                            backreader_release.execute(15)
                            if (backreader_release.result == 0) {
                                dir = 21
                                continue
                            }
                        }
                        -8 -> {
                            // Same sequence as -13, but the result goes into lastResultFlag, which
                            // -12 reads back.
                            backreader_release.operand = 1
                            backreader_release.execute(3)
                            backreader_release.execute(6)
                            lastResultFlag = backreader_release.result
                        }
                        -7 -> {
                            // Passes back the value most recently stored by a -13 step.
                            backreader_release.operand = pendingResultFlag
                            backreader_release.execute(5)
                        }
                        -6 -> {
                            // The only normal exit: whatever execute(9) leaves in objectRegister
                            // is returned as is, possibly null.
                            backreader_release.execute(9)
                            return backreader_release.objectRegister
                        }
                        -5 -> {
                            dir = 23
                            continue
                        }
                        -4 -> {
                            dir = 10
                            continue
                        }
                        -3 -> {
                            // Operand 2 then two execute(4) calls take two values in turn. The
                            // first must be this object's type and the second a ReaderJobState or
                            // null, or the casts throw. The Boolean? from checkReaderHealth is
                            // passed back through input and execute(1).
                            backreader_release.operand = 2
                            backreader_release.execute(3)
                            backreader_release.execute(4)
                            val target = backreader_release.objectRegister as HealthCheckServiceApi
                            backreader_release.execute(4)
                            backreader_release.input =
                                target.checkReaderHealth(backreader_release.objectRegister as ReaderJobState?)
                            backreader_release.execute(1)
                        }
                        -2 -> {
                            // Takes one value, checks that it is a ReaderJobState or null, and
                            // passes it straight back through input and execute(1).
                            backreader_release.operand = 1
                            backreader_release.execute(3)
                            backreader_release.execute(4)
                            backreader_release.input = backreader_release.objectRegister as ReaderJobState?
                            backreader_release.execute(1)
                        }
                        -1 -> {
                            dir = 5
                            continue
                        }
                    }
                    // Reached by every step that neither jumped, returned nor threw, including -14
                    // and -9 when their result is nonzero.
                    dir = next
                } catch (e: Throwable) {
                    // Only failures of steps 36 to 40 (next in 37..41) are recovered: the
                    // throwable is handed over through input and execute(29), and execution
                    // resumes at 33. For example, a failure at step 38 resumes at 33, while one at
                    // step 41 is rethrown.
                    if (next < 37 || next > 41) {
                        throw e
                    }
                    backreader_release.input = e
                    backreader_release.execute(29)
                    dir = 33
                }
            }
        }

        /**
         * Same set-up as invoke but with a different program. Its dispatch loop has no catch, so
         * any failure in a step propagates to the caller. It returns only through a -8 step.
         */
        fun checkReaderHealth(state: ReaderJobState?): Boolean? {
            val backreader_release = getPinJobCallBackreader_release(this, state)
            val table = cipherTable!!
            // The program length comes from the table byte at 197 and the start from the one at
            // 33. The seed ORs start with 0x49 before cutting it to a byte.
            val size = table[197].toShort()
            val start = table[33].toShort()
            val decodedProgram = arrayOfNulls<Any>(1)
            decodeString(size, start, (start.toInt() or 0x49).toByte().toShort(), decodedProgram)
            val encodedProgram = decodedProgram[0] as String
            val key = cipherKey
            val decodedSeparator = arrayOfNulls<Any>(1)
            decodeString(146, (key or 0x21).toShort(), (key - 2).toByte().toShort(), decodedSeparator)
            val separator = decodedSeparator[0] as String

            // All setup from here to the code array matches invoke step for step, so any change to
            // one copy must be made in the other.
            val classNameSize: Short = 131
            val parts = try {
                val splitArgs = arrayOf<Any?>(separator)
                val decodedClass = arrayOfNulls<Any>(1)
                decodeString(classNameSize, (key or 0x21).toShort(), table[40].toShort(), decodedClass)
                val targetClass = Class.forName(decodedClass[0] as String)
                val decodedMethod = arrayOfNulls<Any>(1)
                decodeString(142, (key or 0x30).toShort(), table[34].toShort(), decodedMethod)
                val methodName = decodedMethod[0] as String
                val parameterTypes = arrayOfNulls<Class<*>>(1)
                val decodedParameter = arrayOfNulls<Any>(1)
                decodeString(classNameSize, (key or 0x21).toShort(), table[40].toShort(), decodedParameter)
                parameterTypes[0] = Class.forName(decodedParameter[0] as String)
                targetClass.getMethod(methodName, *parameterTypes).invoke(encodedProgram, *splitArgs) as Array<*>
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }

            val codes = IntArray(parts.size)
            for (index in parts.indices) {
                val part = parts[index]
                val code = try {
                    val parseArgs = arrayOf<Any?>(part)
                    val currentTable = cipherTable!!
                    val decodedClass = arrayOfNulls<Any>(1)
                    decodeString(130, 128, currentTable[40].toShort(), decodedClass)
                    val parserClass = Class.forName(decodedClass[0] as String)
                    val decodedMethod = arrayOfNulls<Any>(1)
                    decodeString(140, 144, currentTable[33].toShort(), decodedMethod)
                    val methodName = decodedMethod[0] as String
                    val parameterTypes = arrayOfNulls<Class<*>>(1)
                    val decodedParameter = arrayOfNulls<Any>(1)
                    decodeString(classNameSize, (cipherKey or 0x21).toShort(), currentTable[40].toShort(), decodedParameter)
                    parameterTypes[0] = Class.forName(decodedParameter[0] as String)
                    val parsed = parserClass.getMethod(methodName, *parameterTypes).invoke(null, *parseArgs)
                    val decodedValueClass = arrayOfNulls<Any>(1)
                    decodeString(130, 128, currentTable[40].toShort(), decodedValueClass)
                    val valueClass = Class.forName(decodedValueClass[0] as String)
                    val decodedValueMethod = arrayOfNulls<Any>(1)
                    decodeString(139, 150, (-currentTable[27]).toByte().toShort(), decodedValueMethod)
                    valueClass.getMethod(decodedValueMethod[0] as String).invoke(parsed) as Int
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
                codes[index] = code
            }

            // Runs the virtualized instructions; each dispatch code selects the next step.
            var pc = 0
            while (true) {
                val next = pc + 1
                // Unlike invoke, no try surrounds the step, so execute failures and reflective
                // errors end the call.
                when (backreader_release.execute(codes[pc])) {
                    -16 -> {
                        pc = 11
                        continue
                    }
                    -15 -> {
                        pc = 34
                        continue
                    }
                    -14 -> {
                        // A result of 0 jumps to 33; otherwise execution continues with the next
                        // code.
                        backreader_release.execute(15)
                        if (backreader_release.result == 0) {
                            pc = 33
                            continue
                        }
                    }
                    -13 -> {
                        pc = 1
                        continue
                    }
                    -12 -> {
                        pc = 23
                        continue
                    }
                    -11 -> {
                        // Same test as -14 but jumps to 22.
                        backreader_release.execute(15)
                        if (backreader_release.result == 0) {
                            pc = 22
                            continue
                        }
                    }
                    -10 -> {
                        // Writes the shared lastResultFlag, the same field the -8 step in invoke
                        // writes.
                        backreader_release.operand = 1
                        backreader_release.execute(3)
                        backreader_release.execute(6)
                        lastResultFlag = backreader_release.result
                    }
                    -9 -> {
                        // Reads pendingResultFlag, which only invoke's -13 step writes, so its
                        // value here depends on earlier invoke calls (initially 1).
                        backreader_release.operand = pendingResultFlag
                        backreader_release.execute(5)
                    }
                    -8 -> {
                        // Returns objectRegister cast to Boolean?; any other non-null type throws
                        // ClassCastException.
                        backreader_release.execute(9)
                        return backreader_release.objectRegister as Boolean?
                    }
                    -7 -> {
                        pc = 13
                        continue
                    }
                    -6 -> {
                        pc = 24
                        continue
                    }
                    -5 -> {
                        backreader_release.operand = 1
                        backreader_release.execute(3)
                        backreader_release.execute(6)
                        // Any nonzero result counts as true; for example 2 becomes true and 0
                        // becomes false.
                        val flag = backreader_release.result != 0
                        val boxed = try {
                            val boxArgs = arrayOf<Any?>(flag)
                            val currentTable = cipherTable!!
                            val decodedClass = arrayOfNulls<Any>(1)
                            // The class start is 221 (76 or 0x91). The method name is decoded with
                            // the same arguments as the parse method name above, so the two
                            // lookups use the same 7-character name on different classes.
                            decodeString(130, (cipherKey or 0x91).toShort(), currentTable[40].toShort(), decodedClass)
                            val boxClass = Class.forName(decodedClass[0] as String)
                            val decodedMethod = arrayOfNulls<Any>(1)
                            decodeString(140, 144, currentTable[33].toShort(), decodedMethod)
                            // Looked up with primitive boolean as the parameter type and called
                            // with a null receiver, so it must be a static method; its result
                            // becomes the next input.
                            boxClass.getMethod(decodedMethod[0] as String, Boolean::class.javaPrimitiveType)
                                .invoke(null, *boxArgs)
                        } catch (e: Throwable) {
                            val cause = e.cause
                            if (cause != null) {
                                throw cause
                            }
                            throw e
                        }
                        backreader_release.input = boxed
                        backreader_release.execute(1)
                    }
                    -4 -> {
                        // Turns a type test into an operand: 1 when the value is a
                        // ReaderJobState.Reader.Error and 0 otherwise, including when it is null.
                        backreader_release.operand = 1
                        backreader_release.execute(3)
                        backreader_release.execute(4)
                        backreader_release.operand =
                            if (backreader_release.objectRegister is ReaderJobState.Reader.Error) {
                                1
                            } else {
                                0
                            }
                        backreader_release.execute(5)
                    }
                    -3 -> {
                        backreader_release.operand = 2
                        backreader_release.execute(3)
                        backreader_release.execute(4)
                        // The first value taken becomes argument 0 and the second argument 1;
                        // swapping the order would also swap the parameter types they are matched
                        // against.
                        val firstArgument = backreader_release.objectRegister
                        backreader_release.execute(4)
                        val secondArgument = backreader_release.objectRegister
                        try {
                            val callArgs = arrayOfNulls<Any>(2)
                            callArgs[1] = secondArgument
                            callArgs[0] = firstArgument
                            val currentTable = cipherTable!!
                            val decodedClass = arrayOfNulls<Any>(1)
                            // Size 117 gives a 30-character class name read from start 157.
                            decodeString(117, 157, currentTable[28].toShort(), decodedClass)
                            val targetClass = Class.forName(decodedClass[0] as String)
                            val currentKey = cipherKey
                            val decodedMethod = arrayOfNulls<Any>(1)
                            // Size 76 or 0x32 = 126 gives a 21-character name, read from start 186
                            // with seed 19.
                            decodeString((currentKey or 0x32).toShort(), 186, (currentKey ushr 2).toByte().toShort(), decodedMethod)
                            val methodName = decodedMethod[0] as String
                            val parameterTypes = arrayOfNulls<Class<*>>(2)
                            val decodedFirstType = arrayOfNulls<Any>(1)
                            // The two parameter types use starts 206 (76 or 0x82) and 109; the
                            // second is the same type used by the parse and array steps above.
                            decodeString(classNameSize, (currentKey or 0x82).toShort(), currentTable[40].toShort(), decodedFirstType)
                            parameterTypes[0] = Class.forName(decodedFirstType[0] as String)
                            val decodedSecondType = arrayOfNulls<Any>(1)
                            decodeString(classNameSize, (currentKey or 0x21).toShort(), currentTable[40].toShort(), decodedSecondType)
                            parameterTypes[1] = Class.forName(decodedSecondType[0] as String)
                            // Static call with both values; its return value is discarded, so the
                            // step acts only through the call's side effects.
                            targetClass.getMethod(methodName, *parameterTypes).invoke(null, *callArgs)
                        } catch (e: Throwable) {
                            val cause = e.cause
                            if (cause != null) {
                                throw cause
                            }
                            throw e
                        }
                    }
                    -2 -> {
                        // A step that needs no earlier value: it sets input directly and hands it
                        // over through execute(1).
                        backreader_release.input = ""
                        backreader_release.execute(1)
                    }
                    -1 -> {
                        pc = 8
                        continue
                    }
                }
                // There is no bound check, so this loop leaves only through a -8 return or an
                // exception.
                pc = next
            }
        }
    }
}
