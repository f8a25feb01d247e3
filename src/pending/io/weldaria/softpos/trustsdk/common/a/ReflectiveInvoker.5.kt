/*
 * Turns an encoded program string into an array of integer step codes and drives a StepInterpreter
 * through them until a step returns the finished JSONObject or an error escapes. buildPayload
 * first uses decodeString and reflection to find a one-argument method, which it applies to the
 * program with a decoded separator to get the parts. It then finds a converter that turns each
 * part into an Int, and execution begins only after every part has converted. Each code that
 * execute returns is matched in a large when. Some codes jump to another step index, some test an
 * interpreter result and branch, and the rest exchange values with the interpreter through
 * intArgument, objectArgument, intResult and objectResult, often calling a reflectively resolved
 * method in between. Two companion integers carry values between steps and across calls, and every
 * error leaving the method is passed to rethrow.
 */
package io.weldaria.softpos.trustsdk.common.a

import org.json.JSONObject

// Builds a JSON payload by decoding a list of steps and running them on a StepInterpreter,
// resolving classes, methods and fields through reflection.
internal class ReflectiveInvoker(
    private val stringSupplier: () -> String,
    private val mapSupplier: () -> Map<String, String>
) : EventReporter.onFailure {
    /**
     * Companion state belongs to the class, not to an instance, so every ReflectiveInvoker reads
     * and changes the same four values.
     */
    companion object {
        /**
         * OR-ed with constants to form several decodeString keys. OR only sets bits, so each key
         * has at least the constant's bits; for example, a seed of 0x10 with 0xd2b gives 0xd3b,
         * which is 3387.
         */
        private var stringSeed: Int = 0
        /**
         * Read at fixed positions up to 4718 throughout buildPayload. Because it is lateinit,
         * reading it before assignment throws UninitializedPropertyAccessException inside the
         * outer try, which hands it to rethrow.
         */
        private lateinit var stringTable: ByteArray
        /**
         * Written by step code -84 from an interpreter int result and read back by -90. Because it
         * is static, the value survives between buildPayload calls and is shared by all instances.
         */
        private var cachedState: Int = 0
        /**
         * Written by step code -91 and read back by -83, with the same sharing across calls and
         * instances as cachedState.
         */
        private var cachedResult: Int = 0
    }

    /**
     * Returns normally only from step code -80, since the step loop has no exit test. An error
     * while reading the program is kept in failure and thrown after the parse block, and every
     * error from either phase is finally passed to rethrow.
     */
    private fun buildPayload(): JSONObject? {
        try {
            // A new interpreter is created for each call. The branches below pass values to it
            // only through intArgument and objectArgument and read back intResult and
            // objectResult, so nothing carries over from an earlier call except through the
            // companion fields.
            val interpreter = StepInterpreter(this)
            // stringSeed is read once here for the program and method-name keys. Later branches
            // read the companion field again each time they decode.
            val seed = stringSeed
            // The OR is done on Int and then narrowed to Short, so seed bits above bit 15 are
            // dropped; seed 0x10 gives 0xd3b, 3387.
            val programKey = (seed or 0xd2b).toShort()
            val table = stringTable
            val programByte = table[5]
            val programOut = arrayOfNulls<Any>(1)
            // The second key is the first shifted right by two without sign fill, so 3387 ushr 2
            // is 846. The byte read from the table is sign-extended by toShort, so a byte 0xF0
            // becomes -16, not 240.
            decodeString(programKey, (programKey.toInt() ushr 2).toShort(), programByte.toShort(), programOut)
            // decodeString reports its result through the one-slot out array. The cast fails with
            // ClassCastException if the slot holds anything but a String, and the outer catch
            // handles that.
            val program = programOut[0] as String
            // The same constant is the first key for many lookups below, including the parameter
            // types of the parse and conversion methods and of step codes -10 and -9.
            val commonSeed: Short = 4897
            val separatorKey = table[36].toShort()
            val separatorOut = arrayOfNulls<Any>(1)
            // separatorKey came from a byte, so toByte().toShort() yields separatorKey again, and
            // the last two key arguments are equal.
            decodeString(commonSeed, separatorKey, separatorKey.toByte().toShort(), separatorOut)
            val separator = separatorOut[0] as String
            // Set only inside the parse block, when a reflective lookup or call during parsing
            // fails. The first such error stops parsing.
            var failure: Throwable? = null
            // The label lets a parse failure leave the block with return@parse and reach the throw
            // after it, instead of running the step loop.
            run parse@{
                // The result is typed as a nullable array. A null here is not caught by this try;
                // it surfaces as a NullPointerException at parts!! below, which only the outer
                // catch handles.
                val parts: Array<*>? = try {
                    val partsArgs = arrayOf<Any?>(separator)
                    val classOut = arrayOfNulls<Any>(1)
                    // The same three arguments are decoded again below for the parameter type, so
                    // the method is looked up on a class and takes an instance of that same class
                    // as its only parameter.
                    decodeString(commonSeed, table[982].toShort(), table[3834].toShort(), classOut)
                    val target = Class.forName(classOut[0] as String)
                    val seedShort = seed.toShort()
                    val methodOut = arrayOfNulls<Any>(1)
                    // The third key keeps only the low eight bits of seed OR 0x43 and sign-extends
                    // them. Seed 0x10 gives 0x53, which is 83, while seed 0x80 gives 0xC3, which
                    // becomes -61.
                    decodeString(4882.toShort(), seedShort, (seedShort.toInt() or 0x43).toByte().toShort(), methodOut)
                    val methodName = methodOut[0] as String
                    val types = arrayOfNulls<Class<*>>(1)
                    val typeOut = arrayOfNulls<Any>(1)
                    decodeString(commonSeed, table[982].toShort(), table[3834].toShort(), typeOut)
                    types[0] = Class.forName(typeOut[0] as String)
                    // Invokes the resolved method on program itself, with the separator as the
                    // only argument. A non-array result fails the cast and is recorded as the
                    // parse failure.
                    target.getMethod(methodName, *types).invoke(program, *partsArgs) as Array<*>?
                } catch (e2: Throwable) {
                    failure = e2
                    return@parse
                }
                // One Int slot per part. An empty array gives an empty steps array, and the first
                // steps[i1] read in the loop then fails with an index error inside the step try.
                val steps = IntArray(parts!!.size)
                var i = 0
                // Parts are converted in order, and the first one that fails aborts the whole
                // parse, so a partially filled steps array is never executed.
                while (i < parts.size) {
                    val element = parts[i]
                    val intValue: Int
                    try {
                        val args = arrayOf<Any?>(element)
                        val classOut = arrayOfNulls<Any>(1)
                        // Unlike the byte keys elsewhere, the negated byte here is narrowed only
                        // to Short, so a byte of -128 yields 128 rather than wrapping back to
                        // -128.
                        decodeString((stringSeed or 0x130a).toShort(), (-stringTable[47]).toShort(), stringTable[3834].toShort(), classOut)
                        // The key arguments are recomputed from the companion fields on every
                        // pass, so this class is looked up once per part. The decode arguments
                        // here and for boxedClass below are identical.
                        val parser = Class.forName(classOut[0] as String)
                        val methodOut = arrayOfNulls<Any>(1)
                        decodeString((stringSeed or 0x12fa).toShort(), stringTable[20].toShort(), stringTable[4718].toShort(), methodOut)
                        val methodName = methodOut[0] as String
                        val types = arrayOfNulls<Class<*>>(1)
                        val typeOut = arrayOfNulls<Any>(1)
                        decodeString(commonSeed, stringTable[982].toShort(), stringTable[3834].toShort(), typeOut)
                        types[0] = Class.forName(typeOut[0] as String)
                        // Called as a static method with the part as its argument. The returned
                        // object is then unboxed by a no-argument method resolved on the class
                        // decoded from the same arguments as parser.
                        val boxed = parser.getMethod(methodName, *types).invoke(null, *args)
                        val boxedClassOut = arrayOfNulls<Any>(1)
                        decodeString((stringSeed or 0x130a).toShort(), (-stringTable[47]).toShort(), stringTable[3834].toShort(), boxedClassOut)
                        val boxedClass = Class.forName(boxedClassOut[0] as String)
                        val valueOut = arrayOfNulls<Any>(1)
                        decodeString(4856.toShort(), stringTable[25].toShort(), stringTable[2].toShort(), valueOut)
                        // The cast to Int fails unless the conversion yields an Int. Any failure
                        // in this chain is stored and ends parsing.
                        intValue = boxedClass.getMethod(valueOut[0] as String).invoke(boxed) as Int
                    } catch (e2: Throwable) {
                        failure = e2
                        return@parse
                    }
                    steps[i] = intValue
                    i++
                }
                // Each step's result either selects the next step index or performs an action.
                var i1 = 0
                // i1 is the index of the step about to run and i2 its default successor. The loop
                // ends only by the return in code -80 or by an exception that the step handler
                // does not absorb.
                while (true) {
                    // Set to i1 + 1 before the step runs, so branches that leave the when without
                    // continue, and the error handler, both start from the following step.
                    var i2 = i1 + 1
                    try {
                        // steps[i1] is read inside the try, so a jump past the end of steps raises
                        // ArrayIndexOutOfBoundsException and goes through the same handler as a
                        // failing step. Codes not listed below reach the empty else and simply
                        // advance to i2.
                        when (interpreter.execute(steps[i1])) {
                            -103 -> {
                                // Jump codes replace the index outright. continue skips the i1 =
                                // i2 at the bottom, so the target step runs next whatever i2
                                // holds.
                                i1 = 241
                                continue
                            }
                            -102 -> {
                                // Execute code 21 leaves a value in intResult. Only a result of
                                // exactly 1 takes the jump to step 50; any other value goes to
                                // 190.
                                interpreter.execute(21)
                                val state = interpreter.intResult
                                if (state != 0 && state == 1) {
                                    i1 = 50
                                    continue
                                }
                                i1 = 190
                                continue
                            }
                            -101 -> {
                                i1 = 236
                                continue
                            }
                            -100 -> {
                                interpreter.execute(21)
                                val state = interpreter.intResult
                                // Same test as -102 with other targets: a result of 1 leads to
                                // step 123, and any other value to 117.
                                if (state != 0 && state == 1) {
                                    i1 = 123
                                    continue
                                }
                                i1 = 117
                                continue
                            }
                            -99 -> {
                                i1 = 231
                                continue
                            }
                            -98 -> {
                                interpreter.execute(21)
                                val state = interpreter.intResult
                                // This branch needs a result of 97. A result of 97 jumps to step
                                // 112, and every other value, zero included, goes to 210.
                                if (state != 0 && state == 97) {
                                    i1 = 112
                                    continue
                                }
                                i1 = 210
                                continue
                            }
                            -97 -> {
                                i1 = 130
                                continue
                            }
                            -96 -> {
                                i1 = 229
                                continue
                            }
                            -95 -> {
                                // Execute code 13 serves as a test. A zero result jumps to step
                                // 228; a nonzero result leaves the when and advances to i1 + 1 at
                                // the bottom of the loop.
                                interpreter.execute(13)
                                if (interpreter.intResult == 0) {
                                    i1 = 228
                                    continue
                                }
                            }
                            -94 -> {
                                i1 = 82
                                continue
                            }
                            -93 -> {
                                i1 = 219
                                continue
                            }
                            -92 -> {
                                // Execute code 18 as a test: zero jumps to step 218, and anything
                                // else continues with the next step.
                                interpreter.execute(18)
                                if (interpreter.intResult == 0) {
                                    i1 = 218
                                    continue
                                }
                            }
                            -91 -> {
                                // In every branch here, the count set before execute code 3 equals
                                // the number of code 4 and code 12 reads that follow. Here it is 1
                                // for a single int read, which is kept in the shared cachedResult.
                                interpreter.intArgument = 1
                                interpreter.execute(3)
                                interpreter.execute(12)
                                cachedResult = interpreter.intResult
                            }
                            -90 -> {
                                // Hands back the stored cachedState through execute code 8. If no
                                // -84 step has ever run, this is the initial 0; otherwise it is
                                // the last value stored, possibly during an earlier call.
                                interpreter.intArgument = cachedState
                                interpreter.execute(8)
                            }
                            -89 -> {
                                // Reads one object and passes its hashCode as an int. The !!
                                // throws NullPointerException for a null object, and that goes to
                                // the step handler.
                                interpreter.intArgument = 1
                                interpreter.execute(3)
                                interpreter.execute(4)
                                interpreter.intArgument = interpreter.objectResult!!.hashCode()
                                interpreter.execute(8)
                            }
                            -88 -> {
                                // Execute code 19 leaves an object to be thrown. Throwing it
                                // inside the step try sends it through the recovery windows, and
                                // an object that is not a Throwable fails the cast and goes the
                                // same way.
                                interpreter.execute(19)
                                throw interpreter.objectResult as Throwable
                            }
                            -87 -> {
                                i1 = 44
                                continue
                            }
                            -86 -> {
                                i1 = 201
                                continue
                            }
                            -85 -> {
                                // Same test as -95 using execute code 13, jumping to step 199 on
                                // zero.
                                interpreter.execute(13)
                                if (interpreter.intResult == 0) {
                                    i1 = 199
                                    continue
                                }
                            }
                            -84 -> {
                                // Same shape as -91, but the int read is stored in cachedState,
                                // the value later handed back by -90.
                                interpreter.intArgument = 1
                                interpreter.execute(3)
                                interpreter.execute(12)
                                cachedState = interpreter.intResult
                            }
                            -83 -> {
                                // Hands back cachedResult, which -91 set in this call or an
                                // earlier one.
                                interpreter.intArgument = cachedResult
                                interpreter.execute(8)
                            }
                            -82 -> {
                                i1 = 123
                                continue
                            }
                            -81 -> {
                                // Jumping back to step 1 lets a program repeat earlier steps; only
                                // a later -80 or an unhandled error ends the repetition.
                                i1 = 1
                                continue
                            }
                            -80 -> {
                                // Execute code 19's object result is returned. A null result
                                // passes the nullable cast, while any other non-JSONObject raises
                                // ClassCastException inside the step try.
                                interpreter.execute(19)
                                return interpreter.objectResult as JSONObject?
                            }
                            -79 -> {
                                // Literal strings are handed over through objectArgument and
                                // execute code 1, the same way computed values are at the end of
                                // the other branches.
                                interpreter.objectArgument = "breadcrumbs"
                                interpreter.execute(1)
                            }
                            -78 -> {
                                interpreter.objectArgument = "values"
                                interpreter.execute(1)
                            }
                            -77 -> {
                                // Count 2: the first object read is the receiver, and the second
                                // is the only argument of a method on the class decoded from the
                                // same arguments as the one -69 instantiates.
                                interpreter.intArgument = 2
                                interpreter.execute(3)
                                interpreter.execute(4)
                                val receiver = interpreter.objectResult
                                interpreter.execute(4)
                                val value = interpreter.objectResult
                                // The call's result, which may be null, is handed back with
                                // execute code 1.
                                val result = try {
                                    val args = arrayOf<Any?>(value)
                                    val classOut = arrayOfNulls<Any>(1)
                                    decodeString(3658.toShort(), stringTable[0].toShort(), (stringTable[2527] + 1).toByte().toShort(), classOut)
                                    val target = Class.forName(classOut[0] as String)
                                    val methodOut = arrayOfNulls<Any>(1)
                                    decodeString((stringSeed or 0x1023).toShort(), stringTable[7].toShort(), (-stringTable[2544]).toByte().toShort(), methodOut)
                                    val methodName = methodOut[0] as String
                                    val types = arrayOfNulls<Class<*>>(1)
                                    val typeOut = arrayOfNulls<Any>(1)
                                    decodeString(4800.toShort(), stringTable[982].toShort(), stringTable[3834].toShort(), typeOut)
                                    types[0] = Class.forName(typeOut[0] as String)
                                    target.getMethod(methodName, *types).invoke(receiver, *args)
                                } catch (e3: Throwable) {
                                    // Method.invoke wraps an exception thrown by the called method
                                    // in InvocationTargetException. Rethrowing its cause lets the
                                    // step handler test the original exception class, and errors
                                    // without a cause are rethrown unchanged.
                                    throw e3.cause ?: e3
                                }
                                interpreter.objectArgument = result
                                interpreter.execute(1)
                            }
                            -76 -> {
                                // Reads one object and hands it straight back. Codes -76, -70,
                                // -60, -46, -37 and -29 all do exactly this.
                                interpreter.intArgument = 1
                                interpreter.execute(3)
                                interpreter.execute(4)
                                interpreter.objectArgument = interpreter.objectResult
                                interpreter.execute(1)
                            }
                            -75 -> {
                                i1 = 160
                                continue
                            }
                            -74 -> {
                                i1 = 152
                                continue
                            }
                            -73 -> {
                                // Zero from execute code 13 jumps to step 151; otherwise the next
                                // step runs. The other branches that end with i1 = i2 work the
                                // same way.
                                interpreter.execute(13)
                                if (interpreter.intResult == 0) {
                                    i1 = 151
                                    continue
                                }
                                i1 = i2
                                continue
                            }
                            -72 -> {
                                i1 = 147
                                continue
                            }
                            -71 -> {
                                // Calls a no-argument method on the object read. The method name
                                // is decoded from the same arguments as in -39, but on a
                                // differently decoded class.
                                interpreter.intArgument = 1
                                interpreter.execute(3)
                                interpreter.execute(4)
                                val receiver = interpreter.objectResult
                                val classSeed: Short = 2337
                                val result = try {
                                    val classOut = arrayOfNulls<Any>(1)
                                    decodeString(classSeed, stringTable[0].toShort(), stringTable[3834].toShort(), classOut)
                                    val target = Class.forName(classOut[0] as String)
                                    val methodOut = arrayOfNulls<Any>(1)
                                    decodeString(2411.toShort(), stringTable[25].toShort(), stringTable[2].toShort(), methodOut)
                                    target.getMethod(methodOut[0] as String).invoke(receiver)
                                } catch (e3: Throwable) {
                                    throw e3.cause ?: e3
                                }
                                interpreter.objectArgument = result
                                interpreter.execute(1)
                            }
                            -70 -> {
                                interpreter.intArgument = 1
                                interpreter.execute(3)
                                interpreter.execute(4)
                                interpreter.objectArgument = interpreter.objectResult
                                interpreter.execute(1)
                            }
                            -69 -> {
                                // Instantiates the decoded class through its declared no-argument
                                // constructor. A class without one throws NoSuchMethodException,
                                // which then goes to the step handler.
                                val collectionSeed: Short = 3658
                                val created = try {
                                    val classOut = arrayOfNulls<Any>(1)
                                    decodeString(collectionSeed, stringTable[0].toShort(), (stringTable[2527] + 1).toByte().toShort(), classOut)
                                    Class.forName(classOut[0] as String).getDeclaredConstructor().newInstance()
                                } catch (e3: Throwable) {
                                    throw e3.cause ?: e3
                                }
                                interpreter.objectArgument = created
                                interpreter.execute(1)
                            }
                            -68 -> {
                                i1 = 170
                                continue
                            }
                            -67 -> {
                                i1 = 137
                                continue
                            }
                            -66 -> {
                                interpreter.execute(13)
                                if (interpreter.intResult == 0) {
                                    i1 = 136
                                    continue
                                }
                                i1 = i2
                                continue
                            }
                            -65 -> {
                                i1 = 134
                                continue
                            }
                            -64 -> {
                                i1 = 132
                                continue
                            }
                            -63 -> {
                                i1 = 220
                                continue
                            }
                            -62 -> {
                                // Execute code 18 as a test: zero jumps to step 129, and anything
                                // else goes to the next step.
                                interpreter.execute(18)
                                if (interpreter.intResult == 0) {
                                    i1 = 129
                                    continue
                                }
                                i1 = i2
                                continue
                            }
                            -61 -> {
                                interpreter.intArgument = 1
                                interpreter.execute(3)
                                interpreter.execute(4)
                                val receiver = interpreter.objectResult
                                // The Boolean result becomes 1 or 0 before execute code 8. A null
                                // or non-Boolean return fails the cast inside the try and is
                                // rethrown as it is.
                                val flag = try {
                                    val classOut = arrayOfNulls<Any>(1)
                                    decodeString((stringSeed or 0xfeb).toShort(), (-stringTable[224]).toShort(), stringTable[3834].toShort(), classOut)
                                    val target = Class.forName(classOut[0] as String)
                                    val methodOut = arrayOfNulls<Any>(1)
                                    decodeString((stringSeed or 0x923).toShort(), stringTable[20].toShort(), stringTable[2].toShort(), methodOut)
                                    if (target.getMethod(methodOut[0] as String).invoke(receiver) as Boolean) 1 else 0
                                } catch (e3: Throwable) {
                                    throw e3.cause ?: e3
                                }
                                interpreter.intArgument = flag
                                interpreter.execute(8)
                            }
                            -60 -> {
                                interpreter.intArgument = 1
                                interpreter.execute(3)
                                interpreter.execute(4)
                                interpreter.objectArgument = interpreter.objectResult
                                interpreter.execute(1)
                            }
                            -59 -> {
                                // The object read must be a ReflectiveInvoker, and its breadcrumbs
                                // property is handed over. An object of any other type fails the
                                // cast.
                                interpreter.intArgument = 1
                                interpreter.execute(3)
                                interpreter.execute(4)
                                interpreter.objectArgument = (interpreter.objectResult as ReflectiveInvoker).breadcrumbs
                                interpreter.execute(1)
                            }
                            -58 -> {
                                i1 = 180
                                continue
                            }
                            -57 -> {
                                interpreter.objectArgument = "tags"
                                interpreter.execute(1)
                            }
                            -56 -> {
                                i1 = 237
                                continue
                            }
                            -55 -> {
                                i1 = 239
                                continue
                            }
                            -54 -> {
                                // Execute code 79 as a test: zero jumps to step 116, and anything
                                // else goes to the next step.
                                interpreter.execute(79)
                                if (interpreter.intResult == 0) {
                                    i1 = 116
                                    continue
                                }
                                i1 = i2
                                continue
                            }
                            -53 -> {
                                interpreter.intArgument = 1
                                interpreter.execute(3)
                                interpreter.execute(4)
                                val receiver = interpreter.objectResult
                                // The no-argument call must return an Int, which is passed with
                                // execute code 8. The class is decoded from the same arguments as
                                // the one -2 creates and the one -10 calls on.
                                val classSeed: Short = 4153
                                val number = try {
                                    val classOut = arrayOfNulls<Any>(1)
                                    decodeString(classSeed, stringTable[169].toShort(), (stringTable[2527] + 1).toByte().toShort(), classOut)
                                    val target = Class.forName(classOut[0] as String)
                                    val methodOut = arrayOfNulls<Any>(1)
                                    decodeString((stringSeed or 0x928).toShort(), stringTable[18].toShort(), (-stringTable[184]).toByte().toShort(), methodOut)
                                    target.getMethod(methodOut[0] as String).invoke(receiver) as Int
                                } catch (e3: Throwable) {
                                    throw e3.cause ?: e3
                                }
                                interpreter.intArgument = number
                                interpreter.execute(8)
                            }
                            -52 -> {
                                interpreter.intArgument = 1
                                interpreter.execute(3)
                                interpreter.execute(4)
                                val value = interpreter.objectResult
                                // -52 and -51 pass the object read to a static one-argument method
                                // (null receiver) and hand back its result. The parameter type
                                // here is decoded from the same arguments as the class the step
                                // handler tests errors against.
                                val result = try {
                                    val args = arrayOf<Any?>(value)
                                    val classOut = arrayOfNulls<Any>(1)
                                    decodeString(4026.toShort(), stringTable[916].toShort(), stringTable[3825].toShort(), classOut)
                                    val target = Class.forName(classOut[0] as String)
                                    val methodOut = arrayOfNulls<Any>(1)
                                    decodeString((stringSeed or 0xfa8).toShort(), stringTable[168].toShort(), (-stringTable[934]).toByte().toShort(), methodOut)
                                    val methodName = methodOut[0] as String
                                    val types = arrayOfNulls<Class<*>>(1)
                                    val typeOut = arrayOfNulls<Any>(1)
                                    decodeString(4000.toShort(), stringTable[169].toShort(), stringTable[3834].toShort(), typeOut)
                                    types[0] = Class.forName(typeOut[0] as String)
                                    target.getMethod(methodName, *types).invoke(null, *args)
                                } catch (e3: Throwable) {
                                    throw e3.cause ?: e3
                                }
                                interpreter.objectArgument = result
                                interpreter.execute(1)
                            }
                            -51 -> {
                                interpreter.intArgument = 1
                                interpreter.execute(3)
                                interpreter.execute(4)
                                val value = interpreter.objectResult
                                val result = try {
                                    val args = arrayOf<Any?>(value)
                                    val classOut = arrayOfNulls<Any>(1)
                                    // Uses the class decoded from the same arguments as in -49,
                                    // which reads a static field of it.
                                    decodeString((stringSeed or 0x1049).toShort(), stringTable[168].toShort(), stringTable[3825].toShort(), classOut)
                                    val target = Class.forName(classOut[0] as String)
                                    val methodOut = arrayOfNulls<Any>(1)
                                    decodeString(4041.toShort(), stringTable[982].toShort(), (-stringTable[934]).toByte().toShort(), methodOut)
                                    val methodName = methodOut[0] as String
                                    val types = arrayOfNulls<Class<*>>(1)
                                    val typeOut = arrayOfNulls<Any>(1)
                                    decodeString(4800.toShort(), stringTable[982].toShort(), stringTable[3834].toShort(), typeOut)
                                    types[0] = Class.forName(typeOut[0] as String)
                                    target.getMethod(methodName, *types).invoke(null, *args)
                                } catch (e3: Throwable) {
                                    throw e3.cause ?: e3
                                }
                                interpreter.objectArgument = result
                                interpreter.execute(1)
                            }
                            -50 -> {
                                interpreter.intArgument = 1
                                interpreter.execute(3)
                                interpreter.execute(4)
                                // Differs from the plain pass-through codes only in its cast:
                                // anything other than null or a ReflectiveInvoker raises
                                // ClassCastException.
                                interpreter.objectArgument = interpreter.objectResult as ReflectiveInvoker?
                                interpreter.execute(1)
                            }
                            -49 -> {
                                val classOut = arrayOfNulls<Any>(1)
                                decodeString((stringSeed or 0x1049).toShort(), stringTable[168].toShort(), stringTable[3825].toShort(), classOut)
                                val target = Class.forName(classOut[0] as String)
                                val fieldOut = arrayOfNulls<Any>(1)
                                decodeString(4161.toShort(), stringTable[42].toShort(), stringTable[3918].toShort(), fieldOut)
                                // getField finds only public fields, inherited ones included, and
                                // get(null) needs the field to be static. The value is handed over
                                // unchanged.
                                interpreter.objectArgument = target.getField(fieldOut[0] as String).get(null)
                                interpreter.execute(1)
                            }
                            -48 -> {
                                interpreter.intArgument = 1
                                interpreter.execute(3)
                                interpreter.execute(4)
                                val receiver = interpreter.objectResult
                                val classSeed: Short = 2378
                                // -48 and -47 call two differently decoded no-argument methods on
                                // the same decoded class.
                                val result = try {
                                    val classOut = arrayOfNulls<Any>(1)
                                    decodeString(classSeed, stringTable[169].toShort(), stringTable[3834].toShort(), classOut)
                                    val target = Class.forName(classOut[0] as String)
                                    val methodOut = arrayOfNulls<Any>(1)
                                    decodeString(2355.toShort(), stringTable[25].toShort(), stringTable[187].toShort(), methodOut)
                                    target.getMethod(methodOut[0] as String).invoke(receiver)
                                } catch (e3: Throwable) {
                                    throw e3.cause ?: e3
                                }
                                interpreter.objectArgument = result
                                interpreter.execute(1)
                            }
                            -47 -> {
                                interpreter.intArgument = 1
                                interpreter.execute(3)
                                interpreter.execute(4)
                                val receiver = interpreter.objectResult
                                val classSeed: Short = 2378
                                val result = try {
                                    val classOut = arrayOfNulls<Any>(1)
                                    decodeString(classSeed, stringTable[169].toShort(), stringTable[3834].toShort(), classOut)
                                    val target = Class.forName(classOut[0] as String)
                                    val methodOut = arrayOfNulls<Any>(1)
                                    decodeString(2360.toShort(), stringTable[18].toShort(), stringTable[187].toShort(), methodOut)
                                    target.getMethod(methodOut[0] as String).invoke(receiver)
                                } catch (e3: Throwable) {
                                    throw e3.cause ?: e3
                                }
                                interpreter.objectArgument = result
                                interpreter.execute(1)
                            }
                            -46 -> {
                                interpreter.intArgument = 1
                                interpreter.execute(3)
                                interpreter.execute(4)
                                interpreter.objectArgument = interpreter.objectResult
                                interpreter.execute(1)
                            }
                            -45 -> {
                                interpreter.intArgument = 1
                                interpreter.execute(3)
                                interpreter.execute(4)
                                val receiver = interpreter.objectResult
                                // -45 and -41 share a decoded class. -45 hands back the call's
                                // object result, while -41 turns a Boolean result into 1 or 0.
                                val result = try {
                                    val classOut = arrayOfNulls<Any>(1)
                                    decodeString((stringSeed or 0x960).toShort(), stringTable[0].toShort(), stringTable[3834].toShort(), classOut)
                                    val target = Class.forName(classOut[0] as String)
                                    val methodOut = arrayOfNulls<Any>(1)
                                    decodeString((stringSeed or 0x949).toShort(), stringTable[13].toShort(), stringTable[2527].toShort(), methodOut)
                                    target.getMethod(methodOut[0] as String).invoke(receiver)
                                } catch (e3: Throwable) {
                                    throw e3.cause ?: e3
                                }
                                interpreter.objectArgument = result
                                interpreter.execute(1)
                            }
                            -44 -> {
                                i1 = 232
                                continue
                            }
                            -43 -> {
                                i1 = 234
                                continue
                            }
                            -42 -> {
                                // Zero from execute code 13 jumps to step 81; otherwise the next
                                // step runs.
                                interpreter.execute(13)
                                if (interpreter.intResult == 0) {
                                    i1 = 81
                                    continue
                                }
                                i1 = i2
                                continue
                            }
                            -41 -> {
                                interpreter.intArgument = 1
                                interpreter.execute(3)
                                interpreter.execute(4)
                                val receiver = interpreter.objectResult
                                val flag = try {
                                    val classOut = arrayOfNulls<Any>(1)
                                    decodeString((stringSeed or 0x960).toShort(), stringTable[0].toShort(), stringTable[3834].toShort(), classOut)
                                    val target = Class.forName(classOut[0] as String)
                                    val methodOut = arrayOfNulls<Any>(1)
                                    decodeString(2387.toShort(), stringTable[20].toShort(), stringTable[183].toShort(), methodOut)
                                    if (target.getMethod(methodOut[0] as String).invoke(receiver) as Boolean) 1 else 0
                                } catch (e3: Throwable) {
                                    throw e3.cause ?: e3
                                }
                                interpreter.intArgument = flag
                                interpreter.execute(8)
                            }
                            -40 -> {
                                i1 = 77
                                continue
                            }
                            -39 -> {
                                interpreter.intArgument = 1
                                interpreter.execute(3)
                                interpreter.execute(4)
                                val receiver = interpreter.objectResult
                                // -39 and -38 call no-argument methods on classes decoded with
                                // different first keys but the same table positions.
                                val result = try {
                                    val classOut = arrayOfNulls<Any>(1)
                                    decodeString((stringSeed or 0x973).toShort(), stringTable[168].toShort(), stringTable[3834].toShort(), classOut)
                                    val target = Class.forName(classOut[0] as String)
                                    val methodOut = arrayOfNulls<Any>(1)
                                    decodeString(2411.toShort(), stringTable[25].toShort(), stringTable[2].toShort(), methodOut)
                                    target.getMethod(methodOut[0] as String).invoke(receiver)
                                } catch (e3: Throwable) {
                                    throw e3.cause ?: e3
                                }
                                interpreter.objectArgument = result
                                interpreter.execute(1)
                            }
                            -38 -> {
                                interpreter.intArgument = 1
                                interpreter.execute(3)
                                interpreter.execute(4)
                                val receiver = interpreter.objectResult
                                val classSeed: Short = 2442
                                val result = try {
                                    val classOut = arrayOfNulls<Any>(1)
                                    decodeString(classSeed, stringTable[168].toShort(), stringTable[3834].toShort(), classOut)
                                    val target = Class.forName(classOut[0] as String)
                                    val methodOut = arrayOfNulls<Any>(1)
                                    decodeString((stringSeed or 0x97a).toShort(), stringTable[25].toShort(), (-stringTable[4120]).toByte().toShort(), methodOut)
                                    target.getMethod(methodOut[0] as String).invoke(receiver)
                                } catch (e3: Throwable) {
                                    throw e3.cause ?: e3
                                }
                                interpreter.objectArgument = result
                                interpreter.execute(1)
                            }
                            -37 -> {
                                interpreter.intArgument = 1
                                interpreter.execute(3)
                                interpreter.execute(4)
                                interpreter.objectArgument = interpreter.objectResult
                                interpreter.execute(1)
                            }
                            -36 -> {
                                interpreter.intArgument = 1
                                interpreter.execute(3)
                                interpreter.execute(4)
                                // Hands over the mapSupplier function itself, not the map it would
                                // produce. -27 does the same with stringSupplier.
                                interpreter.objectArgument = (interpreter.objectResult as ReflectiveInvoker).mapSupplier
                                interpreter.execute(1)
                            }
                            -35 -> {
                                i1 = 183
                                continue
                            }
                            -34 -> {
                                i1 = 68
                                continue
                            }
                            -33 -> {
                                interpreter.objectArgument = "server_name"
                                interpreter.execute(1)
                            }
                            -32 -> {
                                i1 = 66
                                continue
                            }
                            -31 -> {
                                i1 = 60
                                continue
                            }
                            -30 -> {
                                // Execute code 32 as a test: zero jumps to step 59. -21 and -14
                                // use the same test with targets 43 and 28.
                                interpreter.execute(32)
                                if (interpreter.intResult == 0) {
                                    i1 = 59
                                    continue
                                }
                                i1 = i2
                                continue
                            }
                            -29 -> {
                                interpreter.intArgument = 1
                                interpreter.execute(3)
                                interpreter.execute(4)
                                interpreter.objectArgument = interpreter.objectResult
                                interpreter.execute(1)
                            }
                            -28 -> {
                                interpreter.intArgument = 1
                                interpreter.execute(3)
                                interpreter.execute(4)
                                val receiver = interpreter.objectResult
                                // Calls a no-argument method on the object read and hands back its
                                // result.
                                val result = try {
                                    val classOut = arrayOfNulls<Any>(1)
                                    decodeString((stringSeed or 0x9a8).toShort(), stringTable[4025].toShort(), stringTable[3825].toShort(), classOut)
                                    val target = Class.forName(classOut[0] as String)
                                    val methodOut = arrayOfNulls<Any>(1)
                                    decodeString((stringSeed or 0x98b).toShort(), stringTable[18].toShort(), stringTable[2].toShort(), methodOut)
                                    target.getMethod(methodOut[0] as String).invoke(receiver)
                                } catch (e3: Throwable) {
                                    throw e3.cause ?: e3
                                }
                                interpreter.objectArgument = result
                                interpreter.execute(1)
                            }
                            -27 -> {
                                interpreter.intArgument = 1
                                interpreter.execute(3)
                                interpreter.execute(4)
                                interpreter.objectArgument = (interpreter.objectResult as ReflectiveInvoker).stringSupplier
                                interpreter.execute(1)
                            }
                            -26 -> {
                                i1 = 52
                                continue
                            }
                            -25 -> {
                                i1 = 186
                                continue
                            }
                            -24 -> {
                                interpreter.objectArgument = "environment"
                                interpreter.execute(1)
                            }
                            -23 -> {
                                i1 = 242
                                continue
                            }
                            -22 -> {
                                i1 = 244
                                continue
                            }
                            -21 -> {
                                interpreter.execute(32)
                                if (interpreter.intResult == 0) {
                                    i1 = 43
                                    continue
                                }
                                i1 = i2
                                continue
                            }
                            -20 -> {
                                interpreter.intArgument = 1
                                interpreter.execute(3)
                                interpreter.execute(4)
                                // The object comes from the interpreter, so these properties
                                // belong to whichever ReflectiveInvoker it supplies, not
                                // necessarily to this one.
                                interpreter.objectArgument = (interpreter.objectResult as ReflectiveInvoker).environment
                                interpreter.execute(1)
                            }
                            -19 -> {
                                i1 = 38
                                continue
                            }
                            -18 -> {
                                i1 = 177
                                continue
                            }
                            -17 -> {
                                interpreter.objectArgument = "release"
                                interpreter.execute(1)
                            }
                            -16 -> {
                                i1 = 36
                                continue
                            }
                            -15 -> {
                                i1 = 29
                                continue
                            }
                            -14 -> {
                                interpreter.execute(32)
                                if (interpreter.intResult == 0) {
                                    i1 = 28
                                    continue
                                }
                                i1 = i2
                                continue
                            }
                            -13 -> {
                                interpreter.intArgument = 1
                                interpreter.execute(3)
                                interpreter.execute(4)
                                interpreter.objectArgument = (interpreter.objectResult as ReflectiveInvoker).release
                                interpreter.execute(1)
                            }
                            -12 -> {
                                interpreter.intArgument = 1
                                interpreter.execute(3)
                                interpreter.execute(4)
                                // Calls currentTimestamp on the ReflectiveInvoker read and hands
                                // over the result.
                                interpreter.objectArgument = (interpreter.objectResult as ReflectiveInvoker)
                                    .currentTimestamp()
                                interpreter.execute(1)
                            }
                            -11 -> {
                                interpreter.objectArgument = "timestamp"
                                interpreter.execute(1)
                            }
                            -10 -> {
                                // Count 3: receiver, key and value are read in that order and then
                                // passed as a two-argument call on the receiver. The method name
                                // matches -77's decode arguments, but it takes two parameter types
                                // instead of one.
                                interpreter.intArgument = 3
                                interpreter.execute(3)
                                interpreter.execute(4)
                                val receiver = interpreter.objectResult
                                interpreter.execute(4)
                                val key = interpreter.objectResult
                                interpreter.execute(4)
                                val value = interpreter.objectResult
                                val result = try {
                                    val args = arrayOfNulls<Any>(2)
                                    args[1] = value
                                    args[0] = key
                                    val classOut = arrayOfNulls<Any>(1)
                                    decodeString(4153.toShort(), stringTable[169].toShort(), (stringTable[2527] + 1).toByte().toShort(), classOut)
                                    val target = Class.forName(classOut[0] as String)
                                    val methodOut = arrayOfNulls<Any>(1)
                                    decodeString((stringSeed or 0x1023).toShort(), stringTable[7].toShort(), (-stringTable[2544]).toByte().toShort(), methodOut)
                                    val methodName = methodOut[0] as String
                                    val types = arrayOfNulls<Class<*>>(2)
                                    val firstTypeOut = arrayOfNulls<Any>(1)
                                    decodeString(commonSeed, stringTable[982].toShort(), stringTable[3834].toShort(), firstTypeOut)
                                    types[0] = Class.forName(firstTypeOut[0] as String)
                                    val secondTypeOut = arrayOfNulls<Any>(1)
                                    decodeString(4800.toShort(), stringTable[982].toShort(), stringTable[3834].toShort(), secondTypeOut)
                                    types[1] = Class.forName(secondTypeOut[0] as String)
                                    target.getMethod(methodName, *types).invoke(receiver, *args)
                                } catch (e3: Throwable) {
                                    throw e3.cause ?: e3
                                }
                                interpreter.objectArgument = result
                                interpreter.execute(1)
                            }
                            -9 -> {
                                // Count 6 covers four object reads and two int reads. The first
                                // int becomes a Boolean by comparison with zero, so any nonzero
                                // value, for example 5, means true.
                                interpreter.intArgument = 6
                                interpreter.execute(3)
                                interpreter.execute(4)
                                val callTarget = interpreter.objectResult
                                interpreter.execute(4)
                                val callFirst = interpreter.objectResult
                                interpreter.execute(4)
                                val callSecond = interpreter.objectResult
                                interpreter.execute(12)
                                val callFlag = interpreter.intResult != 0
                                interpreter.execute(12)
                                val callMask = interpreter.intResult
                                interpreter.execute(4)
                                val callLast = interpreter.objectResult
                                val result = try {
                                    val args = arrayOfNulls<Any>(6)
                                    args[5] = callLast
                                    args[4] = callMask
                                    args[3] = callFlag
                                    args[2] = callSecond
                                    args[1] = callFirst
                                    args[0] = callTarget
                                    val classOut = arrayOfNulls<Any>(1)
                                    decodeString((stringSeed or 0x9ca).toShort(), stringTable[943].toShort(), stringTable[3825].toShort(), classOut)
                                    val target = Class.forName(classOut[0] as String)
                                    val methodOut = arrayOfNulls<Any>(1)
                                    decodeString(2490.toShort(), stringTable[916].toShort(), (stringSeed or 0x42).toByte().toShort(), methodOut)
                                    val methodName = methodOut[0] as String
                                    val types = arrayOfNulls<Class<*>>(6)
                                    val firstTypeOut = arrayOfNulls<Any>(1)
                                    decodeString(commonSeed, stringTable[982].toShort(), stringTable[3834].toShort(), firstTypeOut)
                                    types[0] = Class.forName(firstTypeOut[0] as String)
                                    val secondTypeOut = arrayOfNulls<Any>(1)
                                    decodeString(commonSeed, stringTable[982].toShort(), stringTable[3834].toShort(), secondTypeOut)
                                    types[1] = Class.forName(secondTypeOut[0] as String)
                                    val thirdTypeOut = arrayOfNulls<Any>(1)
                                    decodeString(commonSeed, stringTable[982].toShort(), stringTable[3834].toShort(), thirdTypeOut)
                                    types[2] = Class.forName(thirdTypeOut[0] as String)
                                    // getMethod matches parameter types exactly, so the primitive
                                    // class objects are needed here; invoke unboxes the Boolean
                                    // and Integer held in args.
                                    types[3] = Boolean::class.javaPrimitiveType
                                    types[4] = Int::class.javaPrimitiveType
                                    val lastTypeOut = arrayOfNulls<Any>(1)
                                    decodeString(4800.toShort(), stringTable[982].toShort(), stringTable[3834].toShort(), lastTypeOut)
                                    types[5] = Class.forName(lastTypeOut[0] as String)
                                    target.getMethod(methodName, *types).invoke(null, *args)
                                } catch (e3: Throwable) {
                                    throw e3.cause ?: e3
                                }
                                interpreter.objectArgument = result
                                interpreter.execute(1)
                            }
                            -8 -> {
                                interpreter.objectArgument = "-"
                                interpreter.execute(1)
                            }
                            -7 -> {
                                // Reads two objects and calls a static two-argument method. Its
                                // return value is dropped, so the step matters only for what the
                                // call does or throws.
                                interpreter.intArgument = 2
                                interpreter.execute(3)
                                interpreter.execute(4)
                                val first = interpreter.objectResult
                                interpreter.execute(4)
                                val second = interpreter.objectResult
                                try {
                                    val args = arrayOfNulls<Any>(2)
                                    args[1] = second
                                    args[0] = first
                                    val classOut = arrayOfNulls<Any>(1)
                                    decodeString(4849.toShort(), stringTable[4025].toShort(), stringTable[3825].toShort(), classOut)
                                    val target = Class.forName(classOut[0] as String)
                                    val methodOut = arrayOfNulls<Any>(1)
                                    decodeString(4105.toShort(), stringTable[173].toShort(), (-stringTable[934]).toByte().toShort(), methodOut)
                                    val methodName = methodOut[0] as String
                                    val types = arrayOfNulls<Class<*>>(2)
                                    val firstTypeOut = arrayOfNulls<Any>(1)
                                    decodeString(4800.toShort(), stringTable[982].toShort(), stringTable[3834].toShort(), firstTypeOut)
                                    types[0] = Class.forName(firstTypeOut[0] as String)
                                    val secondTypeOut = arrayOfNulls<Any>(1)
                                    decodeString(commonSeed, stringTable[982].toShort(), stringTable[3834].toShort(), secondTypeOut)
                                    types[1] = Class.forName(secondTypeOut[0] as String)
                                    target.getMethod(methodName, *types).invoke(null, *args)
                                } catch (e3: Throwable) {
                                    throw e3.cause ?: e3
                                }
                            }
                            -6 -> {
                                interpreter.objectArgument = ""
                                interpreter.execute(1)
                            }
                            -5 -> {
                                // Hands over the toString() of the object read. A null object
                                // fails !! with NullPointerException.
                                interpreter.intArgument = 1
                                interpreter.execute(3)
                                interpreter.execute(4)
                                interpreter.objectArgument = interpreter.objectResult!!.toString()
                                interpreter.execute(1)
                            }
                            -4 -> {
                                // Calls a static no-argument method and hands over its result. No
                                // object is read first, so no count is set.
                                val result = try {
                                    val classOut = arrayOfNulls<Any>(1)
                                    decodeString((stringSeed or 0x9e0).toShort(), stringTable[221].toShort(), stringTable[3834].toShort(), classOut)
                                    val target = Class.forName(classOut[0] as String)
                                    val methodOut = arrayOfNulls<Any>(1)
                                    decodeString((stringSeed or 0x9d3).toShort(), stringTable[33].toShort(), (stringSeed or 0x42).toByte().toShort(), methodOut)
                                    target.getMethod(methodOut[0] as String).invoke(null)
                                } catch (e3: Throwable) {
                                    throw e3.cause ?: e3
                                }
                                interpreter.objectArgument = result
                                interpreter.execute(1)
                            }
                            -3 -> {
                                interpreter.objectArgument = "event_id"
                                interpreter.execute(1)
                            }
                            -2 -> {
                                // Creates an instance of the same decoded class that -53 and -10
                                // call methods on.
                                val payloadSeed: Short = 4153
                                val created = try {
                                    val classOut = arrayOfNulls<Any>(1)
                                    decodeString(payloadSeed, stringTable[169].toShort(), (stringTable[2527] + 1).toByte().toShort(), classOut)
                                    Class.forName(classOut[0] as String).getDeclaredConstructor().newInstance()
                                } catch (e3: Throwable) {
                                    throw e3.cause ?: e3
                                }
                                interpreter.objectArgument = created
                                interpreter.execute(1)
                            }
                            -1 -> {
                                i1 = 172
                                continue
                            }
                            else -> {
                            }
                        }
                    } catch (e2: Throwable) {
                        // Route the failure to its recovery step, or rethrow it when no step covers it.
                        val handlerSeed: Short = 4000
                        // The handler class is decoded from the same arguments as the parameter
                        // type of -52's static call.
                        val handlerOut = arrayOfNulls<Any>(1)
                        decodeString(handlerSeed, stringTable[169].toShort(), stringTable[3834].toShort(), handlerOut)
                        // Recovery depends on i2, the failing index plus one. An instance of the
                        // decoded class failing at steps 93 to 104 resumes at 105, and any
                        // throwable failing at steps 205 to 209 resumes at 200. For example, a
                        // failure at step 100 gives i2 101 and restarts at 105, while a failure at
                        // step 150 is rethrown.
                        if (Class.forName(handlerOut[0] as String).isInstance(e2) && i2 >= 94 && i2 <= 105) {
                            i2 = 105
                        } else {
                            if (i2 < 206 || i2 > 210) {
                                // A rethrown error leaves the loop and reaches the outer catch,
                                // which passes it to rethrow without checking the recovery windows
                                // again.
                                throw e2
                            }
                            i2 = 200
                        }
                        // The caught error is handed over with execute code 24 before execution
                        // resumes at the chosen index.
                        interpreter.objectArgument = e2
                        interpreter.execute(24)
                    }
                    // Common end for every step that did not continue: it advances to i2, which is
                    // i1 + 1 unless the handler moved it.
                    i1 = i2
                }
            }
            // Reached only after a parse failure, because the loop exits only by return or throw,
            // so failure is set here. A wrapped reflective error is unwrapped to its cause first.
            val thrown = failure!!
            throw thrown.cause ?: thrown
        } catch (undeclared: Throwable) {
            // Every throwable from either phase is passed to rethrow, and the value it returns is
            // what gets thrown.
            throw rethrow(undeclared)
        }
    }
}
