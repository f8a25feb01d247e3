/*
 * Result compares and hashes its wrapped ReaderEnvelope by running small integer programs rather
 * than by reading fields directly. Both equals and hashCode build their program the same way. A
 * string from decodeString is split by a method found through reflection, and each piece becomes
 * an Int through two more reflective calls. A ReaderJobCallback then steps through the resulting
 * IntArray: its execute returns either an ordinary step code or a negative code that Result
 * handles itself, by jumping, branching on result, comparing values, or reading and writing the
 * companion's cached fields. codeTable must be filled before either method runs, and the cached
 * fields are shared by every Result.
 */
package io.weldaria.softpos.library

/**
 * Sealed root state; Pin narrows it, and Pin.Result carries a ReaderEnvelope whose equality and
 * hash come from the programs run in Result.
 */
sealed class PinJobState {

    sealed class Pin : PinJobState() {

        /**
         * Holds the envelope; equals and hashCode read value only indirectly, in the steps that
         * cast the callback's output to Result and hand its value to step 3.
         */
        class Result(val value: ReaderEnvelope) : Pin() {

            companion object {

                /**
                 * Byte table that supplies decodeString start offsets and keys at fixed indexes
                 * from 5 up to 399, so it must be set, and hold at least 400 bytes, before opcode
                 * -12 in equals runs; a null table fails with NullPointerException at the first
                 * codeTable!! read.
                 */
                private var codeTable: ByteArray? = null

                /**
                 * Seed read only in equals: or-ed with 0x402 to form the span of the program
                 * string, and used directly as the start of the class name in opcode -12.
                 */
                private var tableSeed = 0

                /**
                 * Written by opcode -25 in equals from the callback's result after steps 1 and 11
                 * with operand 1, and read back by opcode -19 in equals and -7 in hashCode; it
                 * lives in the companion, so every Result and every call see the same value.
                 */
                private var cachedStateA = 0

                /**
                 * Written the same way by opcode -20 in equals and by -8 in hashCode; opcode -24
                 * in equals passes it back to the callback through step 9.
                 */
                private var cachedResult = 0

                private var cachedStamp = 0L
            }

            // Decodes an operation list reflectively and runs it through ReaderJobCallback;
            // each step's result selects the next operation.
            override fun equals(other: Any?): Boolean {
                // The callback receives both the receiver and the compared object, so comparing
                // against null or an unrelated type is left entirely to the program.
                val backreader = ReaderJobCallback(this, other)
                // The span is tableSeed with bits 0x402 forced on; for example, a seed of 0x10
                // gives 0x412, which is 1042.
                val textSeed = (tableSeed or 0x402).toShort()
                val textHolder = arrayOfNulls<Any>(1)
                // decodeString writes its string into slot 0 of the holder; the program text uses
                // the fixed start 276 and key 73 rather than values from codeTable.
                decodeString(276.toShort(), textSeed, 73.toByte(), textHolder)
                val encodedText = textHolder[0] as String
                // This read sits outside the try, so a missing table throws NullPointerException
                // straight out of equals instead of going through failure.
                val table = codeTable!!
                // Widening a byte to Short keeps its sign; a table byte of -3 gives a start of -3.
                val argumentStart = table[5].toShort()
                val argumentHolder = arrayOfNulls<Any>(1)
                // The span is the start with bits 0x77 forced on; for example, a start of 8 gives
                // 0x7F, which is 127.
                decodeString(argumentStart, (argumentStart.toInt() or 0x77).toShort(), 74.toByte(), argumentHolder)
                val argumentText = argumentHolder[0] as String
                // Every catch assigns this before break@failing, and apart from return or an
                // uncaught throw that break is the only way out of the block, so the reads after
                // the loop always find a value.
                lateinit var failure: Throwable
                // The labelled do/while(false) gives every reflective failure one shared exit,
                // which leads to the rethrow at the end.
                failing@ do {
                    val typeSpan: Short
                    val parts: Array<*>
                    try {
                        val splitArguments = arrayOf<Any?>(argumentText)
                        val typeStart = table[16].toShort()
                        // typeSpan is fixed at 119 and reused by every later parameter-type lookup
                        // in the conversion loop.
                        typeSpan = 119.toShort()
                        val typeKey = table[19]
                        val typeHolder = arrayOfNulls<Any>(1)
                        decodeString(typeStart, typeSpan, typeKey, typeHolder)
                        // Class.forName throws ClassNotFoundException for a name it cannot find;
                        // the catch below stores it in failure.
                        val textClass = Class.forName(typeHolder[0] as String)
                        val methodStart = table[30].toShort()
                        val methodKey = table[134]
                        val methodHolder = arrayOfNulls<Any>(1)
                        // As with the argument string, the span is the start with bits forced on,
                        // here 0x82.
                        decodeString(methodStart, (methodStart.toInt() or 0x82).toShort(), methodKey, methodHolder)
                        val methodName = methodHolder[0] as String
                        val parameterTypes = arrayOfNulls<Class<*>>(1)
                        val parameterStart = table[16].toShort()
                        val parameterKey = table[19]
                        val parameterHolder = arrayOfNulls<Any>(1)
                        // The parameter type uses the same start, span and key as textClass, so
                        // the split method is looked up with one parameter of that class.
                        decodeString(parameterStart, typeSpan, parameterKey, parameterHolder)
                        parameterTypes[0] = Class.forName(parameterHolder[0] as String)
                        // The method is invoked on encodedText with argumentText, and its result
                        // must be an array or a ClassCastException lands in failure; an empty
                        // array gives an empty program, and the first program[pc] read then throws
                        // ArrayIndexOutOfBoundsException straight out of equals.
                        parts = textClass.getMethod(methodName, *parameterTypes)
                            .invoke(encodedText, *splitArguments) as Array<*>
                    } catch (e: Throwable) {
                        // Method.invoke wraps an exception thrown by its target in
                        // InvocationTargetException; the code after the loop throws that cause
                        // instead when one exists.
                        failure = e
                        break@failing
                    }
                    // One Int per piece, in the same order as the split result.
                    val program = IntArray(parts.size)
                    var index = 0
                    while (true) {
                        // Fill phase: while index is below parts.size each piece is converted, and
                        // once the array is full control falls into the interpreter below, which
                        // never comes back here.
                        if (index < parts.size) {
                            val part = parts[index]
                            val intValue: Int
                            try {
                                val convertArguments = arrayOf<Any?>(part)
                                val innerTable = codeTable!!
                                val ownerStart = innerTable[44].toShort()
                                val ownerSpan = 138.toShort()
                                val ownerKey = innerTable[19]
                                val ownerHolder = arrayOfNulls<Any>(1)
                                // The owner class and its static factory are resolved again for
                                // every piece; nothing is cached between iterations.
                                decodeString(ownerStart, ownerSpan, ownerKey, ownerHolder)
                                val ownerClass = Class.forName(ownerHolder[0] as String)
                                val factoryStart = innerTable[8].toShort()
                                val factoryKey = innerTable[5]
                                val factoryHolder = arrayOfNulls<Any>(1)
                                decodeString(factoryStart, 154.toShort(), factoryKey, factoryHolder)
                                val factoryName = factoryHolder[0] as String
                                val factoryTypes = arrayOfNulls<Class<*>>(1)
                                val factoryTypeStart = innerTable[16].toShort()
                                val factoryTypeKey = innerTable[19]
                                val factoryTypeHolder = arrayOfNulls<Any>(1)
                                decodeString(factoryTypeStart, typeSpan, factoryTypeKey, factoryTypeHolder)
                                factoryTypes[0] = Class.forName(factoryTypeHolder[0] as String)
                                // A null receiver means factoryName must name a static method;
                                // otherwise invoke throws NullPointerException, which the catch
                                // stores in failure.
                                val converted = ownerClass.getMethod(factoryName, *factoryTypes)
                                    .invoke(null, *convertArguments)
                                val valueOwnerStart = innerTable[44].toShort()
                                val valueOwnerKey = innerTable[19]
                                val valueOwnerHolder = arrayOfNulls<Any>(1)
                                decodeString(valueOwnerStart, ownerSpan, valueOwnerKey, valueOwnerHolder)
                                // This class is decoded from the same start, span and key as
                                // ownerClass, so the Int is read from the factory's result through
                                // a no-argument method of that class.
                                val valueOwnerClass = Class.forName(valueOwnerHolder[0] as String)
                                val readerStart = innerTable[83].toShort()
                                val readerKey = innerTable[6]
                                val readerHolder = arrayOfNulls<Any>(1)
                                decodeString(readerStart, 160.toShort(), readerKey, readerHolder)
                                // The cast to Int throws ClassCastException if the method returns
                                // another type or null; the catch records it like any reflective
                                // failure.
                                intValue = valueOwnerClass.getMethod(readerHolder[0] as String)
                                    .invoke(converted) as Int
                            } catch (e: Throwable) {
                                failure = e
                                break@failing
                            }
                            program[index] = intValue
                            index++
                            continue
                        }
                        // Interpreter phase: execute(program[pc]) returns a dispatch code; the
                        // negative codes below are handled here, and every other code just moves
                        // on to pc + 1.
                        var pc = 0
                        while (true) {
                            // next is the default successor; a case either replaces pc outright
                            // or, as in -29, changes next first and then uses it.
                            var next = pc + 1
                            // Cases that produce a value fall through to the shared tail, which
                            // passes it to step 9; every other case sets pc itself and continues.
                            val pushed: Int = when (backreader.execute(program[pc])) {
                                -35 -> {
                                    // Jump targets are fixed; a target at or past the program's
                                    // end makes the next program[pc] read throw
                                    // ArrayIndexOutOfBoundsException out of equals.
                                    pc = 79
                                    continue
                                }
                                -34 -> {
                                    // Step 20 runs as a test: a nonzero result jumps to 63 and
                                    // zero jumps to 15.
                                    backreader.execute(20)
                                    pc = if (backreader.result != 0) 63 else 15
                                    continue
                                }
                                -33 -> {
                                    pc = 74
                                    continue
                                }
                                -32 -> {
                                    backreader.execute(20)
                                    // Only a result of exactly 28 goes to 26; anything else,
                                    // including 0, goes to 50.
                                    pc = if (backreader.result != 28) 50 else 26
                                    continue
                                }
                                -31 -> {
                                    pc = 13
                                    continue
                                }
                                -30 -> {
                                    pc = 73
                                    continue
                                }
                                -29 -> {
                                    // Step 19 acts as a test: result 0 sets next to 72, and any
                                    // other value leaves next at pc + 1.
                                    backreader.execute(19)
                                    if (backreader.result == 0) {
                                        next = 72
                                    }
                                    pc = next
                                    continue
                                }
                                -28 -> {
                                    pc = 37
                                    continue
                                }
                                -27 -> {
                                    pc = 62
                                    continue
                                }
                                -26 -> {
                                    // Same pattern with step 13: result 0 jumps to 61, and
                                    // anything else falls through.
                                    backreader.execute(13)
                                    pc = if (backreader.result == 0) 61 else next
                                    continue
                                }
                                -25 -> {
                                    // Operand 1 is set before step 1, as in every case here that
                                    // calls step 1; step 11 then supplies the value kept in
                                    // cachedStateA.
                                    backreader.operand = 1
                                    backreader.execute(1)
                                    backreader.execute(11)
                                    cachedStateA = backreader.result
                                    pc = next
                                    continue
                                }
                                -24 -> cachedResult
                                -23 -> {
                                    pc = 75
                                    continue
                                }
                                -22 -> {
                                    pc = 77
                                    continue
                                }
                                -21 -> {
                                    // Step 19 again, this time with target 49 when the result is
                                    // 0.
                                    backreader.execute(19)
                                    pc = if (backreader.result == 0) 49 else next
                                    continue
                                }
                                -20 -> {
                                    backreader.operand = 1
                                    backreader.execute(1)
                                    backreader.execute(11)
                                    // Same sequence as -25, but the value goes to cachedResult,
                                    // which -24 hands back later.
                                    cachedResult = backreader.result
                                    pc = next
                                    continue
                                }
                                -19 -> cachedStateA
                                -18 -> {
                                    pc = 1
                                    continue
                                }
                                -17 -> {
                                    pc = 52
                                    continue
                                }
                                -16 -> {
                                    pc = 35
                                    continue
                                }
                                -15 -> {
                                    pc = 28
                                    continue
                                }
                                -14 -> {
                                    pc = 39
                                    continue
                                }
                                -13 -> {
                                    // Step 19 with target 25 when the result is 0.
                                    backreader.execute(19)
                                    pc = if (backreader.result == 0) 25 else next
                                    continue
                                }
                                -12 -> {
                                    // Operand 2 is set before step 1, then step 2 runs twice and
                                    // output is read after each call, giving first and then
                                    // second.
                                    backreader.operand = 2
                                    backreader.execute(1)
                                    backreader.execute(2)
                                    val first = backreader.output
                                    backreader.execute(2)
                                    val second = backreader.output
                                    try {
                                        val compareArguments = arrayOfNulls<Any>(2)
                                        compareArguments[1] = second
                                        // The arguments are filled in reverse index order but end
                                        // up as first, second.
                                        compareArguments[0] = first
                                        // Unlike the other lookups, the class start here is
                                        // tableSeed itself, with span 367 and the key at index 12.
                                        val ownerStart = tableSeed.toShort()
                                        val innerTable = codeTable!!
                                        val ownerKey = innerTable[12]
                                        val ownerHolder = arrayOfNulls<Any>(1)
                                        decodeString(ownerStart, 367.toShort(), ownerKey, ownerHolder)
                                        val ownerClass = Class.forName(ownerHolder[0] as String)
                                        val methodStart = innerTable[83].toShort()
                                        // Index 399 is the highest table index used anywhere, so
                                        // codeTable must hold at least 400 bytes when this case
                                        // runs.
                                        val methodKey = innerTable[399]
                                        val methodHolder = arrayOfNulls<Any>(1)
                                        decodeString(methodStart, 1331.toShort(), methodKey, methodHolder)
                                        val methodName = methodHolder[0] as String
                                        val parameterTypes = arrayOfNulls<Class<*>>(2)
                                        val firstTypeStart = innerTable[16].toShort()
                                        // Both parameter types come from identical decode inputs,
                                        // so the static method is looked up with two parameters of
                                        // the same class.
                                        val parameterSpan = 416.toShort()
                                        val firstTypeKey = innerTable[19]
                                        val firstTypeHolder = arrayOfNulls<Any>(1)
                                        decodeString(firstTypeStart, parameterSpan, firstTypeKey, firstTypeHolder)
                                        parameterTypes[0] = Class.forName(firstTypeHolder[0] as String)
                                        val secondTypeStart = innerTable[16].toShort()
                                        val secondTypeKey = innerTable[19]
                                        val secondTypeHolder = arrayOfNulls<Any>(1)
                                        decodeString(secondTypeStart, parameterSpan, secondTypeKey, secondTypeHolder)
                                        parameterTypes[1] = Class.forName(secondTypeHolder[0] as String)
                                        // The static result is cast to Boolean and becomes 1 for
                                        // true or 0 for false, which the shared tail passes to
                                        // step 9; a null or non-Boolean result throws and is
                                        // stored in failure.
                                        if (ownerClass.getMethod(methodName, *parameterTypes)
                                                .invoke(null, *compareArguments) as Boolean
                                        ) 1 else 0
                                    } catch (e: Throwable) {
                                        failure = e
                                        break@failing
                                    }
                                }
                                -11 -> {
                                    backreader.operand = 1
                                    backreader.execute(1)
                                    backreader.execute(2)
                                    // This cast is unchecked and not inside a try, so an output
                                    // that is not a Result throws ClassCastException straight out
                                    // of equals; otherwise the wrapped envelope goes to step 3.
                                    val value = (backreader.output as Result).value
                                    backreader.input = value
                                    backreader.execute(3)
                                    pc = next
                                    continue
                                }
                                -10 -> {
                                    backreader.operand = 1
                                    backreader.execute(1)
                                    backreader.execute(2)
                                    // The nullable cast lets a null output through, and here input
                                    // receives the Result itself rather than its value; a non-null
                                    // object of another type still throws.
                                    val value = backreader.output as Result?
                                    backreader.input = value
                                    backreader.execute(3)
                                    pc = next
                                    continue
                                }
                                -9 -> {
                                    pc = 80
                                    continue
                                }
                                -8 -> {
                                    pc = 82
                                    continue
                                }
                                -7 -> {
                                    backreader.execute(19)
                                    // Step 19 with target 12 when the result is 0.
                                    pc = if (backreader.result == 0) 12 else next
                                    continue
                                }
                                -6 -> {
                                    backreader.operand = 1
                                    backreader.execute(1)
                                    backreader.execute(2)
                                    // The type test becomes 1 or 0 for step 9, so this case never
                                    // throws, whether the output is null or of another type.
                                    backreader.operand = if (backreader.output is Result) 1 else 0
                                    backreader.execute(9)
                                    pc = next
                                    continue
                                }
                                -5 -> {
                                    // Step 49 supplies the final value: equals returns true
                                    // exactly when it is nonzero, so a result of 0 gives false and
                                    // 5 gives true.
                                    backreader.execute(49)
                                    return backreader.result != 0
                                }
                                -4 -> {
                                    pc = 8
                                    continue
                                }
                                -3 -> {
                                    pc = 6
                                    continue
                                }
                                -2 -> {
                                    // Step 56 result 0 jumps to 5; any other value moves on to the
                                    // next step.
                                    backreader.execute(56)
                                    if (backreader.result == 0) {
                                        pc = 5
                                        continue
                                    }
                                    pc = next
                                    continue
                                }
                                -1 -> {
                                    pc = 30
                                    continue
                                }
                                else -> {
                                    // Codes of 0 and above, and negative codes outside -35..-1,
                                    // are treated as plain steps.
                                    pc = next
                                    continue
                                }
                            }
                            // Shared tail for -24, -19 and -12: the produced value becomes the
                            // operand of step 9.
                            backreader.operand = pushed
                            backreader.execute(9)
                            pc = next
                        }
                    }
                } while (false)
                // Reached only after break@failing. An InvocationTargetException's cause is
                // rethrown, so callers see the target's own exception; a failure without a cause,
                // such as ClassNotFoundException, is thrown as it is.
                val cause = failure.cause
                if (cause != null) {
                    throw cause
                }
                throw failure
            }

            /**
             * Builds its program exactly as equals does, but from a different string (start 169,
             * span 886, key 73) and with a callback made from the receiver alone; error handling
             * inside the program and the returned value differ.
             */
            override fun hashCode(): Int {
                val backreader = ReaderJobCallback(this)
                val textHolder = arrayOfNulls<Any>(1)
                // Unlike equals, the program string's span here is the fixed 886 rather than one
                // derived from tableSeed.
                decodeString(169.toShort(), 886.toShort(), 73.toByte(), textHolder)
                var pc = 0
                val encodedText = textHolder[0] as String
                // Same table requirements as equals for the build phase, and this read is outside
                // the try in the same way.
                val table = codeTable!!
                val argumentStart = table[5].toShort()
                val argumentHolder = arrayOfNulls<Any>(1)
                decodeString(argumentStart, (argumentStart.toInt() or 0x77).toShort(), 74.toByte(), argumentHolder)
                val argumentText = argumentHolder[0] as String
                lateinit var failure: Throwable
                failing@ do {
                    val typeSpan: Short
                    val parts: Array<*>
                    try {
                        val splitArguments = arrayOf<Any?>(argumentText)
                        val typeStart = table[16].toShort()
                        typeSpan = 119.toShort()
                        val typeKey = table[19]
                        val typeHolder = arrayOfNulls<Any>(1)
                        decodeString(typeStart, typeSpan, typeKey, typeHolder)
                        val textClass = Class.forName(typeHolder[0] as String)
                        val methodStart = table[30].toShort()
                        val methodKey = table[134]
                        val methodHolder = arrayOfNulls<Any>(1)
                        decodeString(methodStart, (methodStart.toInt() or 0x82).toShort(), methodKey, methodHolder)
                        val methodName = methodHolder[0] as String
                        val parameterTypes = arrayOfNulls<Class<*>>(1)
                        val parameterStart = table[16].toShort()
                        val parameterKey = table[19]
                        val parameterHolder = arrayOfNulls<Any>(1)
                        decodeString(parameterStart, typeSpan, parameterKey, parameterHolder)
                        parameterTypes[0] = Class.forName(parameterHolder[0] as String)
                        // As in equals, the split result must be an array; a failure here skips
                        // the interpreter and goes to the rethrow.
                        parts = textClass.getMethod(methodName, *parameterTypes)
                            .invoke(encodedText, *splitArguments) as Array<*>
                    } catch (e: Throwable) {
                        failure = e
                        break@failing
                    }
                    val program = IntArray(parts.size)
                    var index = 0
                    while (true) {
                        if (index < parts.size) {
                            val part = parts[index]
                            val intValue: Int
                            try {
                                val convertArguments = arrayOf<Any?>(part)
                                val innerTable = codeTable!!
                                val ownerStart = innerTable[44].toShort()
                                val ownerSpan = 138.toShort()
                                val ownerKey = innerTable[19]
                                val ownerHolder = arrayOfNulls<Any>(1)
                                decodeString(ownerStart, ownerSpan, ownerKey, ownerHolder)
                                val ownerClass = Class.forName(ownerHolder[0] as String)
                                val factoryStart = innerTable[8].toShort()
                                val factoryKey = innerTable[5]
                                val factoryHolder = arrayOfNulls<Any>(1)
                                decodeString(factoryStart, 154.toShort(), factoryKey, factoryHolder)
                                val factoryName = factoryHolder[0] as String
                                val factoryTypes = arrayOfNulls<Class<*>>(1)
                                val factoryTypeStart = innerTable[16].toShort()
                                val factoryTypeKey = innerTable[19]
                                val factoryTypeHolder = arrayOfNulls<Any>(1)
                                decodeString(factoryTypeStart, typeSpan, factoryTypeKey, factoryTypeHolder)
                                factoryTypes[0] = Class.forName(factoryTypeHolder[0] as String)
                                // The factory must be static, as in equals, because it is invoked
                                // with a null receiver.
                                val converted = ownerClass.getMethod(factoryName, *factoryTypes)
                                    .invoke(null, *convertArguments)
                                val valueOwnerStart = innerTable[44].toShort()
                                val valueOwnerKey = innerTable[19]
                                val valueOwnerHolder = arrayOfNulls<Any>(1)
                                decodeString(valueOwnerStart, ownerSpan, valueOwnerKey, valueOwnerHolder)
                                val valueOwnerClass = Class.forName(valueOwnerHolder[0] as String)
                                val readerStart = innerTable[83].toShort()
                                val readerKey = innerTable[6]
                                val readerHolder = arrayOfNulls<Any>(1)
                                decodeString(readerStart, 160.toShort(), readerKey, readerHolder)
                                intValue = valueOwnerClass.getMethod(readerHolder[0] as String)
                                    .invoke(converted) as Int
                            } catch (e: Throwable) {
                                failure = e
                                break@failing
                            }
                            // After each conversion pc is reset to 0, so once the array is full
                            // interpretation starts at the first step.
                            program[index] = intValue
                            index++
                            pc = 0
                            continue
                        }
                        while (true) {
                            var next = pc + 1
                            try {
                                // The whole dispatch sits inside the try, so exceptions from
                                // execute and from the case bodies, including the deliberate throw
                                // in -12, reach the handler below.
                                when (backreader.execute(program[pc])) {
                                    -19 -> {
                                        pc = 50
                                        continue
                                    }
                                    -18 -> {
                                        // Step 20 as a test: nonzero jumps to 9 and zero to 22.
                                        backreader.execute(20)
                                        if (backreader.result != 0) {
                                            pc = 9
                                            continue
                                        }
                                        pc = 22
                                        continue
                                    }
                                    -17 -> {
                                        pc = 45
                                        continue
                                    }
                                    -16 -> {
                                        // Step 20 as a test: nonzero jumps to 40 and zero to 1.
                                        backreader.execute(20)
                                        if (backreader.result != 0) {
                                            pc = 40
                                            continue
                                        }
                                        pc = 1
                                        continue
                                    }
                                    -15 -> {
                                        pc = 46
                                        continue
                                    }
                                    -14 -> {
                                        pc = 48
                                        continue
                                    }
                                    -13 -> {
                                        // Step 19 result 0 jumps to 38; otherwise the case ends
                                        // and pc becomes next.
                                        backreader.execute(19)
                                        if (backreader.result == 0) {
                                            pc = 38
                                            continue
                                        }
                                    }
                                    -12 -> {
                                        // Step 7 supplies the exception object, and throwing it
                                        // sends it into the catch below, which either resumes the
                                        // program or rethrows; an output that is not a Throwable
                                        // raises ClassCastException, which is handled the same
                                        // way.
                                        backreader.execute(7)
                                        throw backreader.output as Throwable
                                    }
                                    -11 -> {
                                        pc = 51
                                        continue
                                    }
                                    -10 -> {
                                        pc = 53
                                        continue
                                    }
                                    -9 -> {
                                        // Step 19 result 0 jumps to 20; otherwise execution moves
                                        // on to the next step.
                                        backreader.execute(19)
                                        if (backreader.result == 0) {
                                            pc = 20
                                            continue
                                        }
                                    }
                                    -8 -> {
                                        backreader.operand = 1
                                        backreader.execute(1)
                                        backreader.execute(11)
                                        // The same cachedResult that equals writes, so equals and
                                        // hashCode calls overwrite each other's stored value.
                                        cachedResult = backreader.result
                                    }
                                    -7 -> {
                                        // Passes the shared cachedStateA, which opcode -25 in
                                        // equals writes, to step 9.
                                        backreader.operand = cachedStateA
                                        backreader.execute(9)
                                    }
                                    -6 -> {
                                        // Step 49's result is returned unchanged as the hash code.
                                        backreader.execute(49)
                                        return backreader.result
                                    }
                                    -5 -> {
                                        pc = 28
                                        continue
                                    }
                                    -4 -> {
                                        pc = 11
                                        continue
                                    }
                                    -3 -> {
                                        backreader.operand = 1
                                        backreader.execute(1)
                                        backreader.execute(2)
                                        // The hash code of step 2's output goes to step 9; a null
                                        // output throws NullPointerException, which the catch
                                        // handles like any other error.
                                        backreader.operand = backreader.output!!.hashCode()
                                        backreader.execute(9)
                                    }
                                    -2 -> {
                                        backreader.operand = 1
                                        backreader.execute(1)
                                        backreader.execute(2)
                                        // The envelope itself, not the Result, is handed to step
                                        // 3.
                                        backreader.input = (backreader.output as Result).value
                                        backreader.execute(3)
                                    }
                                    -1 -> {
                                        pc = 5
                                        continue
                                    }
                                    else -> {
                                    }
                                }
                            } catch (e: Throwable) {
                                // Only steps inside the guarded ranges hand the error back to the machine.
                                if (next in 23..28) {
                                    // An error at pc 24 gives next 25, which falls in 23..28, so
                                    // the program resumes at 21.
                                    next = 21
                                } else {
                                    // An error at pc 42 gives next 43 and resumes at 39, while an
                                    // error at pc 10 gives next 11 and is rethrown out of
                                    // hashCode.
                                    if (next < 43 || next > 45) {
                                        throw e
                                    }
                                    next = 39
                                }
                                // Before jumping, the caught error is placed in input and step 23
                                // runs with it.
                                backreader.input = e
                                backreader.execute(23)
                            }
                            // Normal steps and handled errors both continue at next.
                            pc = next
                        }
                    }
                } while (false)
                // Reached only when building the program failed; it unwraps the cause in the same
                // way as equals.
                val cause = failure.cause
                if (cause != null) {
                    throw cause
                }
                throw failure
            }
        }
    }
}
