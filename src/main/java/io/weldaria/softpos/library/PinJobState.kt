/*
 * Models the stages of a PIN job as a sealed hierarchy: a start marker, an entry marker, a Result
 * wrapping a ReaderEnvelope and an Error wrapping a WeldaRiaError. Result's equals, hashCode and
 * toString, and Error's equals, hashCode, component1 and value getter, each build an integer code
 * list at runtime and step through it on an interpreter object. For each code, the interpreter's
 * return value picks a jump, an exit or a host-side action such as a reflective call. Strings and
 * class names come from decoders over companion byte tables, and those tables and scratch fields
 * are shared by every instance and every call.
 */
package io.weldaria.softpos.library

import io.weldaria.softpos.utils.WeldaRiaError

/**
 * Sealed root of the job states, so a when expression over a PinJobState can be exhaustive over
 * JobStarted, Pin.Entering, Pin.Result and Pin.Error without an else branch.
 */
sealed class PinJobState {

    /** The PIN job has started. */
    object JobStarted : PinJobState()

    /**
     * Groups the entry and result states. Error is declared inside Pin but extends PinJobState
     * directly, so a when over a Pin value covers only Entering and Result.
     */
    sealed class Pin : PinJobState() {

        /** The cardholder is entering the PIN. */
        object Entering : Pin()

        /**
         * The PIN was read; [value] holds the card and PIN envelopes. Equality and hash are computed
         * by running decoded step lists through ReaderJobCallback, toString on a
         * getReaderJobCallBackreader_release machine.
         */
        class Result(val value: ReaderEnvelope) : Pin() {
            // Decodes an operation list reflectively and runs it through ReaderJobCallback;
            // each step's result selects the next operation.
            override fun equals(other: Any?): Boolean {
                // Both this and the compared object go to the callback when it is built. No step
                // below touches other directly; objects are only read back through
                // backreader.output after execute(2).
                val backreader = ReaderJobCallback(this, other)
                // Once loadTable has run, tableSeed is 29, and 29 or 0x402 gives 1055 as the table
                // offset for the code text. decodeString then builds 277 characters from table
                // bytes 1059 to 1334, which lies inside the 1342-byte table.
                val textSeed = (tableSeed or 0x402).toShort()
                val textHolder = arrayOfNulls<Any>(1)
                decodeString(276.toShort(), textSeed, 73.toByte(), textHolder)
                val encodedText = textHolder[0] as String
                // codeTable is read with !!, and this happens before the labelled block. A null
                // table therefore throws NullPointerException straight out of equals rather than
                // going through the failure path below.
                val table = codeTable!!
                val argumentStart = table[5].toShort()
                val argumentHolder = arrayOfNulls<Any>(1)
                // The table offset is the start byte with 0x77 ORed in. For a start of 8, for
                // example, 0b1000 or 0b1110111 gives 0x7F, so the offset is 127.
                decodeString(argumentStart, (argumentStart.toInt() or 0x77).toShort(), 74.toByte(), argumentHolder)
                val argumentText = argumentHolder[0] as String
                // lateinit is enough here because failure is read only after a break out of the
                // labelled block, and every break assigns it first. The normal way out is the
                // return in the -5 case.
                lateinit var failure: Throwable
                // The block runs once. A break@failing from any catch below skips straight to the
                // error exit after the block, so decoding and interpreting share one exit for
                // stored failures.
                failing@ do {
                    val typeSpan: Short
                    val parts: Array<*>
                    try {
                        // The code list comes from a reflective call. A method named by a decoded
                        // string is looked up on a decoded class and invoked on encodedText with
                        // argumentText as its only argument, and the result is cast to an Array.
                        val splitArguments = arrayOf<Any?>(argumentText)
                        val typeStart = table[16].toShort()
                        typeSpan = 119.toShort()
                        val typeKey = table[19]
                        val typeHolder = arrayOfNulls<Any>(1)
                        // typeHolder is decoded from table[16], 119 and table[19], exactly the
                        // arguments used for parameterHolder below. decodeString depends only on
                        // its arguments and the table, so both names come out equal.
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
                        // Because this decode repeats the class-name decode above, the method on
                        // textClass is looked up with one parameter whose type is textClass
                        // itself.
                        decodeString(parameterStart, typeSpan, parameterKey, parameterHolder)
                        parameterTypes[0] = Class.forName(parameterHolder[0] as String)
                        // If anything fails here, the error is stored and the block ends. That
                        // includes a ClassCastException when the call does not return an Array. An
                        // exception thrown inside the invoked method arrives wrapped in
                        // InvocationTargetException, and its cause is what equals finally throws.
                        parts = textClass.getMethod(methodName, *parameterTypes)
                            .invoke(encodedText, *splitArguments) as Array<*>
                    } catch (e: Throwable) {
                        failure = e
                        break@failing
                    }
                    // The array holds one int per part, filled in part order. The interpreter
                    // indexes program directly by pc, so every jump target in the cases below has
                    // to lie within its size.
                    val program = IntArray(parts.size)
                    var index = 0
                    // This loop has two phases. While index is below parts.size, it converts one
                    // part and continues. After the last part it falls into the interpreter loop
                    // and never comes back to conversion.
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
                                // ownerClass and valueOwnerClass below are decoded from the same
                                // arguments: innerTable[44], 138 and innerTable[19]. The
                                // int-reading method is therefore looked up on the same class that
                                // owns the static factory.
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
                                // The factory's parameter type uses the same decode as textClass
                                // above. So the factory is looked up as taking one argument of the
                                // text class, and each part is passed to it as that argument.
                                decodeString(factoryTypeStart, typeSpan, factoryTypeKey, factoryTypeHolder)
                                factoryTypes[0] = Class.forName(factoryTypeHolder[0] as String)
                                // invoke with a null receiver calls the factory as a static
                                // method. Its return value is the object whose int is read next.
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
                                // A no-argument method is called on the converted object, and its
                                // return must be an Int; any other type throws ClassCastException
                                // and ends the run through the catch. The returned Int becomes the
                                // code for this part.
                                intValue = valueOwnerClass.getMethod(readerHolder[0] as String)
                                    .invoke(converted) as Int
                            } catch (e: Throwable) {
                                failure = e
                                break@failing
                            }
                            // Codes are stored at the same index as their part, so program[0] is
                            // the first entry point of the interpreter.
                            program[index] = intValue
                            index++
                            continue
                        }
                        // Execution starts at code 0. The loop is left only through the -5 return
                        // or an exception, so the code list has to lead to a -5 selector to
                        // produce a result.
                        var pc = 0
                        while (true) {
                            // next defaults to the following code. Jumping cases overwrite pc and
                            // continue, which skips both the push at the bottom and the pc = next
                            // advance.
                            var next = pc + 1
                            // execute runs one code and returns a selector. Only -24, -19 and -12
                            // produce a value for pushed; every other case continues or returns,
                            // so the shared push after the when runs only for those three.
                            val pushed: Int = when (backreader.execute(program[pc])) {
                                -35 -> {
                                    pc = 79
                                    continue
                                }
                                -34 -> {
                                    backreader.execute(20)
                                    // A conditional jump on execute(20). A result of 0 sends
                                    // execution to code 15, and any other value to code 63.
                                    pc = if (backreader.result != 0) 63 else 15
                                    continue
                                }
                                -33 -> {
                                    pc = 74
                                    continue
                                }
                                -32 -> {
                                    backreader.execute(20)
                                    // Execution goes to code 26 only when execute(20) leaves
                                    // exactly 28 in result. Any other value, 0 included, goes to
                                    // code 50.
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
                                    // This case changes next rather than pc. With a zero result
                                    // from execute(19), the following code becomes 72; otherwise
                                    // it stays pc + 1.
                                    backreader.execute(19)
                                    if (backreader.result == 0) {
                                        next = 72
                                    }
                                    // Assigning pc from next here keeps the fall-through and the
                                    // jump on one path, because the continue skips the advance at
                                    // the bottom.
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
                                    // With a zero result from execute(13), execution jumps to 61.
                                    // Any non-zero result moves on to the next code.
                                    backreader.execute(13)
                                    pc = if (backreader.result == 0) 61 else next
                                    continue
                                }
                                -25 -> {
                                    // operand is set to 1 before execute(1), and execute(11) then
                                    // leaves an int in result. That int is saved in the companion
                                    // field cachedStateA, where -19 in this method and -7 in
                                    // hashCode read it later, on any instance.
                                    backreader.operand = 1
                                    backreader.execute(1)
                                    backreader.execute(11)
                                    // cachedStateA is shared by every Result. A value saved during
                                    // one call stays there until the next -25 overwrites it, and
                                    // the -19 selector pushes it as is.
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
                                    backreader.execute(19)
                                    // A zero result from execute(19) jumps to code 49. Any other
                                    // value falls through to the next code.
                                    pc = if (backreader.result == 0) 49 else next
                                    continue
                                }
                                -20 -> {
                                    // Same operand, execute(1), execute(11) sequence as -25, but
                                    // the int is saved in cachedResult. The -24 selector in this
                                    // method pushes it, and -8 in hashCode writes the same field.
                                    backreader.operand = 1
                                    backreader.execute(1)
                                    backreader.execute(11)
                                    // Whatever is stored here is what a later -24 hands to the
                                    // shared push, so the order in which -20 and -24 appear in the
                                    // code list decides which value is pushed.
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
                                    backreader.execute(19)
                                    // A zero result from execute(19) jumps to code 25. Otherwise
                                    // execution moves to pc + 1.
                                    pc = if (backreader.result == 0) 25 else next
                                    continue
                                }
                                -12 -> {
                                    // operand 2 goes in before execute(1). Each execute(2) after
                                    // that yields one object in output, read here as first and
                                    // then second.
                                    backreader.operand = 2
                                    backreader.execute(1)
                                    backreader.execute(2)
                                    val first = backreader.output
                                    backreader.execute(2)
                                    val second = backreader.output
                                    try {
                                        val compareArguments = arrayOfNulls<Any>(2)
                                        // The argument array ends up as [first, second]. Slot 1 is
                                        // filled before slot 0, but the static method receives
                                        // first as its first argument.
                                        compareArguments[1] = second
                                        compareArguments[0] = first
                                        // The owner class offset is tableSeed itself, which is 29
                                        // once loadTable has run. The code text offset derived
                                        // from it above is 1055.
                                        val ownerStart = tableSeed.toShort()
                                        val innerTable = codeTable!!
                                        val ownerKey = innerTable[12]
                                        val ownerHolder = arrayOfNulls<Any>(1)
                                        decodeString(ownerStart, 367.toShort(), ownerKey, ownerHolder)
                                        val ownerClass = Class.forName(ownerHolder[0] as String)
                                        val methodStart = innerTable[83].toShort()
                                        val methodKey = innerTable[399]
                                        val methodHolder = arrayOfNulls<Any>(1)
                                        decodeString(methodStart, 1331.toShort(), methodKey, methodHolder)
                                        val methodName = methodHolder[0] as String
                                        val parameterTypes = arrayOfNulls<Class<*>>(2)
                                        val firstTypeStart = innerTable[16].toShort()
                                        // parameterSpan 416 is shared by both parameter-type
                                        // decodes, and so are innerTable[16] and innerTable[19].
                                        // Both parameter types are therefore the same class.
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
                                        // The static method must return a Boolean. true pushes 1
                                        // and false pushes 0; any other return type throws
                                        // ClassCastException and ends the run through the catch
                                        // below.
                                        if (ownerClass.getMethod(methodName, *parameterTypes)
                                                .invoke(null, *compareArguments) as Boolean
                                        ) 1 else 0
                                    } catch (e: Throwable) {
                                        // Failures of this comparison are stored and end the run
                                        // as well. After the block, a wrapped error is unwrapped
                                        // to its cause before it is thrown.
                                        failure = e
                                        break@failing
                                    }
                                }
                                -11 -> {
                                    backreader.operand = 1
                                    backreader.execute(1)
                                    backreader.execute(2)
                                    // The object popped here must be a non-null Result. Anything
                                    // else throws ClassCastException or NullPointerException. No
                                    // try surrounds this case, so that error leaves equals
                                    // unwrapped.
                                    val value = (backreader.output as Result).value
                                    // -11 hands back the ReaderEnvelope inside the Result, while
                                    // -10 hands back the Result object itself.
                                    backreader.input = value
                                    backreader.execute(3)
                                    pc = next
                                    continue
                                }
                                -10 -> {
                                    backreader.operand = 1
                                    backreader.execute(1)
                                    backreader.execute(2)
                                    // The nullable cast lets a null output through, and input then
                                    // carries null. A non-null object of any other type still
                                    // throws ClassCastException.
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
                                    pc = if (backreader.result == 0) 12 else next
                                    continue
                                }
                                -6 -> {
                                    backreader.operand = 1
                                    backreader.execute(1)
                                    backreader.execute(2)
                                    // The pushed value is 1 when the popped object is a Result and
                                    // 0 otherwise, null included. It goes out through operand and
                                    // execute(9), the same two steps the shared push at the bottom
                                    // uses.
                                    backreader.operand = if (backreader.output is Result) 1 else 0
                                    backreader.execute(9)
                                    pc = next
                                    continue
                                }
                                -5 -> {
                                    // The only normal return of equals. After execute(49), a
                                    // non-zero result means equal and zero means not equal.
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
                                    // A zero result from execute(56) sends execution to code 5.
                                    // Any other value continues with the next code.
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
                                    // Any selector that is not matched above, whether non-negative
                                    // or below -35, just advances to the next code.
                                    pc = next
                                    continue
                                }
                            }
                            // The shared push used by -24, -19 and -12. The value goes into
                            // operand, and execute(9) consumes it before moving on.
                            backreader.operand = pushed
                            backreader.execute(9)
                            pc = next
                        }
                    }
                } while (false)
                // This point is reached only after a break. A reflective failure usually wraps the
                // real error as its cause, and that cause is thrown in its place. A failure
                // without a cause is thrown as it is.
                val cause = failure.cause
                if (cause != null) {
                    throw cause
                }
                throw failure
            }

            /**
             * Follows the same decode-then-interpret scheme as equals, but the callback receives
             * only this. The code text is 170 characters built from table bytes 890 to 1058, just
             * below the 1059 to 1334 range that equals reads. Unlike equals, every interpreted
             * step runs inside a try, so errors raised while stepping, including those the machine
             * itself hands out, can be routed back into it.
             */
            override fun hashCode(): Int {
                val backreader = ReaderJobCallback(this)
                val textHolder = arrayOfNulls<Any>(1)
                decodeString(169.toShort(), 886.toShort(), 73.toByte(), textHolder)
                // pc is declared before decoding because the conversion loop resets it. That makes
                // the interpreter start at code 0 however many parts there are.
                var pc = 0
                val encodedText = textHolder[0] as String
                // hashCode reads its keys from codeTable, just as equals does. A null codeTable
                // throws NullPointerException before any decoding or interpreting starts.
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
                        parts = textClass.getMethod(methodName, *parameterTypes)
                            .invoke(encodedText, *splitArguments) as Array<*>
                    } catch (e: Throwable) {
                        failure = e
                        break@failing
                    }
                    // One code per part, in part order. The interpreter below indexes this array
                    // directly with pc.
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
                            // After each stored code, pc is put back to 0 and the loop continues,
                            // so leaving the conversion phase always starts the interpreter at the
                            // first code.
                            program[index] = intValue
                            index++
                            pc = 0
                            continue
                        }
                        // Each selector either jumps, performs a host-side action and falls
                        // through to pc = next, returns, or throws. The catch after the when
                        // decides which thrown errors stay inside the run.
                        while (true) {
                            var next = pc + 1
                            try {
                                when (backreader.execute(program[pc])) {
                                    -19 -> {
                                        pc = 50
                                        continue
                                    }
                                    -18 -> {
                                        backreader.execute(20)
                                        // A non-zero result from execute(20) goes to code 9, and a
                                        // zero result goes to code 22.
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
                                        // Same test as -18 with different targets: non-zero goes
                                        // to code 40, and zero goes to code 1.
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
                                        // Unlike the equals version, a non-zero result here falls
                                        // out of the when to pc = next instead of being assigned
                                        // in the case.
                                        backreader.execute(19)
                                        if (backreader.result == 0) {
                                            pc = 38
                                            continue
                                        }
                                    }
                                    -12 -> {
                                        // execute(7) leaves a Throwable in output, and it is
                                        // thrown inside the try. The catch then decides by
                                        // position whether the machine gets it back or it leaves
                                        // hashCode. A non-Throwable output throws
                                        // ClassCastException, which is handled the same way.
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
                                        backreader.execute(19)
                                        if (backreader.result == 0) {
                                            pc = 20
                                            continue
                                        }
                                    }
                                    -8 -> {
                                        // Writes cachedResult, the same companion field that
                                        // equals' -20 writes and -24 pushes. Calls on different
                                        // instances therefore see each other's values.
                                        backreader.operand = 1
                                        backreader.execute(1)
                                        backreader.execute(11)
                                        cachedResult = backreader.result
                                    }
                                    -7 -> {
                                        // Pushes cachedStateA, the value most recently saved by
                                        // equals' -25 step on any Result.
                                        backreader.operand = cachedStateA
                                        backreader.execute(9)
                                    }
                                    -6 -> {
                                        // The only normal return of hashCode. The int left in
                                        // result by execute(49) is the hash.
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
                                        // The hashCode of the popped object is pushed. A null
                                        // output makes the !! throw NullPointerException, which
                                        // the catch treats like any other failure at this
                                        // position.
                                        backreader.operand = backreader.output!!.hashCode()
                                        backreader.execute(9)
                                    }
                                    -2 -> {
                                        backreader.operand = 1
                                        backreader.execute(1)
                                        backreader.execute(2)
                                        // The popped object must be a Result. Its ReaderEnvelope
                                        // goes back to the machine through input and execute(3).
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
                                    // Worked case: a failure while running code 24 gives next 25.
                                    // That lies in 23..28, so the machine gets the error and
                                    // execution resumes at code 21.
                                    next = 21
                                } else {
                                    // A failure at code 43 gives next 44, which lies in 43..45,
                                    // and resumes at code 39. A failure at code 41 gives next 42,
                                    // outside both ranges, and is rethrown unchanged.
                                    if (next < 43 || next > 45) {
                                        throw e
                                    }
                                    next = 39
                                }
                                // input has to hold the error before execute(23) runs, because
                                // that command is what hands it to the machine.
                                backreader.input = e
                                backreader.execute(23)
                            }
                            // After a handled error, pc is the resume point chosen above. After a
                            // normal step, it is simply pc + 1.
                            pc = next
                        }
                    }
                } while (false)
                // Only the decoding phase breaks out to here. Interpreter failures are either fed
                // back to the machine or thrown directly from the catch.
                val cause = failure.cause
                if (cause != null) {
                    throw cause
                }
                throw failure
            }
        

            // Decodes a list of step codes and runs them on a getReaderJobCallBackreader_release
            // machine, which picks the branch taken for each step.
            override fun toString(): String {
                // The machine is produced by getReaderJobCallBackreader_release from this alone.
                // Every object the steps work on is read back through machine.output.
                val machine = getReaderJobCallBackreader_release(this)
                val codeKey = 134.toShort()
                val codeOut = arrayOfNulls<Any>(1)
                // The code text offset is 134 ORed with 0x228. That is 0x86 or 0x228, which gives
                // 0x2AE, or 686, and 135 characters are built from table bytes 690 to 823.
                decodeString(codeKey, (codeKey.toInt() or 0x228).toShort(), 73.toByte(), codeOut)
                val codeText = codeOut[0] as String
                // Unlike equals and hashCode, toString takes its keys from constantTable, not
                // codeTable. This table is also read with !!, and every key index used below is at
                // most 412.
                val table = constantTable!!
                val argumentKey = table[5].toShort()
                val argumentOut = arrayOfNulls<Any>(1)
                decodeString(argumentKey, (argumentKey.toInt() or 0x77).toShort(), 74.toByte(), argumentOut)
                val codeArgument = argumentOut[0] as String
                // typeKey 119 is the same span equals and hashCode use for the text class, and it
                // is reused below for several parameter types.
                val typeKey: Short = 119
                // Failures are not collected here. The cause of a wrapped reflective error, or the
                // error itself when there is no cause, is thrown at once.
                val parts = try {
                    val args = arrayOf<Any?>(codeArgument)
                    val classOut = arrayOfNulls<Any>(1)
                    decodeString(table[16].toShort(), typeKey, table[19], classOut)
                    val type = Class.forName(classOut[0] as String)
                    val nameKey = table[30].toShort()
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeString(nameKey, (nameKey.toInt() or 0x82).toShort(), table[134], nameOut)
                    val name = nameOut[0] as String
                    val types = arrayOfNulls<Class<*>>(1)
                    val paramOut = arrayOfNulls<Any>(1)
                    decodeString(table[16].toShort(), typeKey, table[19], paramOut)
                    types[0] = Class.forName(paramOut[0] as String)
                    // As in equals, the split method's class and its one parameter type are
                    // decoded from the same table[16], 119 and table[19] arguments, so they are
                    // the same class.
                    type.getMethod(name, *types).invoke(codeText, *args) as Array<*>
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }

                // Unlike the equals and hashCode loops, a plain indexed for fills the codes, and
                // no separate failure flag is kept.
                val codes = IntArray(parts.size)
                for (index in parts.indices) {
                    val part = parts[index]
                    val code = try {
                        val args = arrayOf(part)
                        val keys = constantTable!!
                        val numberKey: Short = 138
                        val classOut = arrayOfNulls<Any>(1)
                        decodeString(keys[44].toShort(), numberKey, keys[19], classOut)
                        val type = Class.forName(classOut[0] as String)
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeString(keys[8].toShort(), 154.toShort(), keys[5], nameOut)
                        val name = nameOut[0] as String
                        val types = arrayOfNulls<Class<*>>(1)
                        val paramOut = arrayOfNulls<Any>(1)
                        decodeString(keys[16].toShort(), typeKey, keys[19], paramOut)
                        types[0] = Class.forName(paramOut[0] as String)
                        val parsed = type.getMethod(name, *types).invoke(null, *args)
                        val valueClassOut = arrayOfNulls<Any>(1)
                        decodeString(keys[44].toShort(), numberKey, keys[19], valueClassOut)
                        val valueType = Class.forName(valueClassOut[0] as String)
                        val valueNameOut = arrayOfNulls<Any>(1)
                        decodeString(keys[83].toShort(), 160.toShort(), keys[6], valueNameOut)
                        // The static factory and the int-reading method are looked up on the same
                        // class, decoded from keys[44], 138 and keys[19]. The Int returned becomes
                        // this part's code.
                        valueType.getMethod(valueNameOut[0] as String).invoke(parsed) as Int
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    codes[index] = code
                }

                // Execution starts at code 0. The loop is left through the -14 return or through
                // an exception thrown out of the catch below.
                var position = 0
                loop@ while (true) {
                    // next is a val here, so no case can redirect the fall-through. Conditional
                    // cases either jump with continue@loop or end up at position = next.
                    val next = position + 1
                    try {
                        when (machine.execute(codes[position])) {
                            -22 -> {
                                position = 37
                                continue@loop
                            }
                            -21 -> {
                                // A non-zero result from execute(20) jumps to code 33. Zero jumps
                                // to code 19.
                                machine.execute(20)
                                if (machine.result != 0) {
                                    position = 33
                                    continue@loop
                                }
                                position = 19
                                continue@loop
                            }
                            -20 -> {
                                // execute(7) leaves a Throwable in output, and it is thrown inside
                                // the try. Whether it reaches the caller depends on the position
                                // check in the catch.
                                machine.execute(7)
                                throw machine.output as Throwable
                            }
                            -19 -> {
                                position = 38
                                continue@loop
                            }
                            -18 -> {
                                position = 40
                                continue@loop
                            }
                            -17 -> {
                                // A zero result from execute(13) jumps to code 31. Any other value
                                // falls through to the next code.
                                machine.execute(13)
                                if (machine.result == 0) {
                                    position = 31
                                    continue@loop
                                }
                            }
                            -16 -> {
                                machine.operand = 1
                                machine.execute(1)
                                machine.execute(11)
                                // operatorResult is a companion field, so the int saved here is
                                // shared by every Result and survives between calls.
                                operatorResult = machine.result
                            }
                            -15 -> {
                                // Pushes storedOperand through operand and execute(9). This is the
                                // only use of storedOperand in the class.
                                machine.operand = storedOperand
                                machine.execute(9)
                            }
                            -14 -> {
                                // The only normal return of toString. execute(7) leaves the text
                                // in output, and a null or non-String output throws before
                                // anything is returned.
                                machine.execute(7)
                                return machine.output as String
                            }
                            -13 -> {
                                position = 1
                                continue@loop
                            }
                            -12 -> {
                                position = 21
                                continue@loop
                            }
                            -11 -> {
                                machine.operand = 1
                                machine.execute(1)
                                machine.execute(2)
                                // The popped object's toString is pushed back. A null output
                                // throws NullPointerException at the !! before toString is called.
                                machine.input = machine.output!!.toString()
                                machine.execute(3)
                            }
                            -10 -> {
                                // Two operands are popped. The first execute(2) gives the receiver
                                // object, and execute(11) gives an int that becomes a char.
                                machine.operand = 2
                                machine.execute(1)
                                machine.execute(2)
                                val target = machine.output
                                machine.execute(11)
                                // Int.toChar keeps the low 16 bits as a UTF-16 code unit. A result
                                // of 65 becomes 'A', and 65601 becomes 'A' as well.
                                val symbol = machine.result.toChar()
                                val invoked = try {
                                    val args = arrayOf<Any?>(symbol)
                                    val keys = constantTable!!
                                    val classOut = arrayOfNulls<Any>(1)
                                    // The receiver class is decoded from keys[412], 820 and
                                    // keys[19]. The -9, -7 and -2 steps decode the same class, so
                                    // these steps can act on the object that -2 creates.
                                    decodeString(keys[412].toShort(), 820.toShort(), keys[19], classOut)
                                    val type = Class.forName(classOut[0] as String)
                                    val nameOut = arrayOfNulls<Any>(1)
                                    decodeString(keys[55].toShort(), 881.toShort(), keys[399], nameOut)
                                    // The method is looked up with the primitive char type, so
                                    // only an overload taking char matches, not one taking
                                    // Character.
                                    type.getMethod(nameOut[0] as String, Char::class.javaPrimitiveType)
                                        .invoke(target, *args)
                                } catch (e: Throwable) {
                                    val cause = e.cause
                                    if (cause != null) {
                                        throw cause
                                    }
                                    throw e
                                }
                                // The invoked method's return value, null included, goes back to
                                // the machine through input and execute(3).
                                machine.input = invoked
                                machine.execute(3)
                            }
                            -9 -> {
                                // Pops a receiver and one argument object. Then it calls the same
                                // decoded method name as -10 and -7, but looks it up with a
                                // parameter type decoded with span 416.
                                machine.operand = 2
                                machine.execute(1)
                                machine.execute(2)
                                val target = machine.output
                                machine.execute(2)
                                val argument = machine.output
                                val invoked = try {
                                    val args = arrayOf<Any?>(argument)
                                    val keys = constantTable!!
                                    val classOut = arrayOfNulls<Any>(1)
                                    decodeString(keys[412].toShort(), 820.toShort(), keys[19], classOut)
                                    val type = Class.forName(classOut[0] as String)
                                    val nameOut = arrayOfNulls<Any>(1)
                                    decodeString(keys[55].toShort(), 881.toShort(), keys[399], nameOut)
                                    val name = nameOut[0] as String
                                    val types = arrayOfNulls<Class<*>>(1)
                                    val paramOut = arrayOfNulls<Any>(1)
                                    decodeString(keys[16].toShort(), 416.toShort(), keys[19], paramOut)
                                    types[0] = Class.forName(paramOut[0] as String)
                                    // The argument is passed as an Object. If its runtime type
                                    // does not fit the looked-up parameter type, invoke throws
                                    // IllegalArgumentException, which is thrown out of the step.
                                    type.getMethod(name, *types).invoke(target, *args)
                                } catch (e: Throwable) {
                                    val cause = e.cause
                                    if (cause != null) {
                                        throw cause
                                    }
                                    throw e
                                }
                                machine.input = invoked
                                machine.execute(3)
                            }
                            -8 -> {
                                machine.operand = 1
                                machine.execute(1)
                                machine.execute(2)
                                machine.input = (machine.output as Result).value
                                machine.execute(3)
                            }
                            -7 -> {
                                // Same receiver class and method name as -9. The only difference
                                // is the parameter type, decoded with typeKey 119, the same span
                                // used for the text class.
                                machine.operand = 2
                                machine.execute(1)
                                machine.execute(2)
                                val target = machine.output
                                machine.execute(2)
                                val argument = machine.output
                                val invoked = try {
                                    val args = arrayOf<Any?>(argument)
                                    val keys = constantTable!!
                                    val classOut = arrayOfNulls<Any>(1)
                                    decodeString(keys[412].toShort(), 820.toShort(), keys[19], classOut)
                                    val type = Class.forName(classOut[0] as String)
                                    val nameOut = arrayOfNulls<Any>(1)
                                    decodeString(keys[55].toShort(), 881.toShort(), keys[399], nameOut)
                                    val name = nameOut[0] as String
                                    val types = arrayOfNulls<Class<*>>(1)
                                    val paramOut = arrayOfNulls<Any>(1)
                                    decodeString(keys[16].toShort(), typeKey, keys[19], paramOut)
                                    types[0] = Class.forName(paramOut[0] as String)
                                    type.getMethod(name, *types).invoke(target, *args)
                                } catch (e: Throwable) {
                                    val cause = e.cause
                                    if (cause != null) {
                                        throw cause
                                    }
                                    throw e
                                }
                                machine.input = invoked
                                machine.execute(3)
                            }
                            -6 -> {
                                // Pops one object and calls a no-argument method on it. The
                                // method's class is decoded from keys[16], typeKey and keys[19],
                                // like the text class, so the receiver has to be an instance of
                                // that class.
                                machine.operand = 1
                                machine.execute(1)
                                machine.execute(2)
                                val target = machine.output
                                val invoked = try {
                                    val keys = constantTable!!
                                    val classOut = arrayOfNulls<Any>(1)
                                    decodeString(keys[16].toShort(), typeKey, keys[19], classOut)
                                    val type = Class.forName(classOut[0] as String)
                                    val nameOut = arrayOfNulls<Any>(1)
                                    // The method name uses keys[6] as its last key, while the -10,
                                    // -9 and -7 names use keys[399].
                                    decodeString(keys[55].toShort(), 876.toShort(), keys[6], nameOut)
                                    type.getMethod(nameOut[0] as String).invoke(target)
                                } catch (e: Throwable) {
                                    val cause = e.cause
                                    if (cause != null) {
                                        throw cause
                                    }
                                    throw e
                                }
                                machine.input = invoked
                                machine.execute(3)
                            }
                            -5 -> {
                                machine.operand = 2
                                machine.execute(1)
                                machine.execute(2)
                                // Pops a String and then an int shift. A non-String output throws
                                // ClassCastException before decryptString is called.
                                val text = machine.output as String
                                machine.execute(11)
                                val shift = machine.result
                                val textOut = arrayOfNulls<Any>(1)
                                // decryptString writes its answer into textOut[0]. The value is
                                // cast to String? and pushed, so a null result is allowed through.
                                decryptString(text, shift, textOut)
                                machine.input = textOut[0] as String?
                                machine.execute(3)
                            }
                            -4 -> {
                                // Pops one int through execute(11) and passes it to a static
                                // method on a decoded class, looked up with a primitive int
                                // parameter. That method's Int return is pushed back.
                                machine.operand = 1
                                machine.execute(1)
                                machine.execute(11)
                                val number = machine.result
                                val converted = try {
                                    val args = arrayOf<Any?>(number)
                                    val keys = constantTable!!
                                    val classOut = arrayOfNulls<Any>(1)
                                    decodeString(keys[163].toShort(), 842.toShort(), keys[399], classOut)
                                    val type = Class.forName(classOut[0] as String)
                                    val nameKey = keys[8].toShort()
                                    val nameOut = arrayOfNulls<Any>(1)
                                    // The name offset is keys[8] ORed with 0x360. For a key byte
                                    // of 8, for example, 0x008 or 0x360 gives 0x368, which is 872.
                                    decodeString(nameKey, (nameKey.toInt() or 0x360).toShort(), keys[16], nameOut)
                                    type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                        .invoke(null, *args) as Int
                                } catch (e: Throwable) {
                                    val cause = e.cause
                                    if (cause != null) {
                                        throw cause
                                    }
                                    throw e
                                }
                                // The converted int is pushed as an operand with execute(9), not
                                // as an object through input.
                                machine.operand = converted
                                machine.execute(9)
                            }
                            -3 -> {
                                // An empty string is pushed through input and execute(3). A later
                                // -11, -9 or -7 step can then receive it as an object operand.
                                machine.input = ""
                                machine.execute(3)
                            }
                            -2 -> {
                                // A new instance is created with the decoded class's no-argument
                                // constructor and pushed. Reflection throws if the class has no
                                // such constructor or it cannot be accessed.
                                val created = try {
                                    val keys = constantTable!!
                                    val classOut = arrayOfNulls<Any>(1)
                                    decodeString(keys[412].toShort(), 820.toShort(), keys[19], classOut)
                                    // This is the same class that -10, -9 and -7 call methods on,
                                    // decoded from keys[412], 820 and keys[19].
                                    Class.forName(classOut[0] as String).getDeclaredConstructor().newInstance()
                                } catch (e: Throwable) {
                                    val cause = e.cause
                                    if (cause != null) {
                                        throw cause
                                    }
                                    throw e
                                }
                                machine.input = created
                                machine.execute(3)
                            }
                            -1 -> {
                                position = 15
                                continue@loop
                            }
                        }
                        // Reached after every non-jumping step, including the reflective ones, so
                        // each of them advances by exactly one code.
                        position = next
                    } catch (e: Throwable) {
                        // A failure in steps 33 to 36 is handed to the machine, which resumes at step 32.
                        if (next < 34 || next > 37) {
                            // Worked case: a failure at code 35 gives next 36, which is handled. A
                            // failure at code 37 gives next 38 and leaves toString unchanged.
                            throw e
                        }
                        // input has to carry the error before execute(23), the same hand-back
                        // command that hashCode uses.
                        machine.input = e
                        machine.execute(23)
                        position = 32
                    }
                }
            }

            /**
             * The companion holds the tables, the seed and the scratch fields of every Result. Its
             * fields are static storage, so interpreter values saved by one call are visible to
             * every later call on any instance.
             */
            companion object {
                // Hidden-string decoder of toString; it is not in the tree.
                private fun decryptString(text: String, shift: Int, out: Array<Any?>): Unit = throw UnsupportedOperationException("hidden decoder not in the tree")

                /**
                 * The generic return type lets a call site write throw rethrow(e) for any
                 * Throwable. The function throws its argument unchanged, so the outer throw never
                 * runs, and checked exceptions pass through without being declared.
                 */
                private fun <T : Throwable> rethrow(thrown: Throwable): T = throw thrown


                /**
                 * The byte table read by decodeString. It is null until loadTable stores a copy.
                 */
                private var table: ByteArray? = null
                /**
                 * Set to 29 by loadTable. equals ORs it with 0x402 for its code-text offset and
                 * uses it directly as the owner-class offset in its -12 step.
                 */
                private var tableSeed = 0
                private var state = 0

                // Decodes lastIndex + 1 bytes, starting at tableOffset + 4 in the byte table, into out[0].
                private fun decodeString(lastIndex: Short, tableOffset: Short, seed: Byte, out: Array<Any?>) {
                    // The first output byte is 118 - seed; a seed of 100 would give 18. Each later
                    // byte is the previous byte plus a signed table byte minus 5. From 18, a table
                    // byte of 10 gives 23.
                    val value = 118 - seed
                    // lastIndex is the last output position, so the result has lastIndex + 1
                    // characters. lastIndex must be at least 0, because position 0 is always
                    // written.
                    val predictedLength = lastIndex + 1
                    // Table reading starts four bytes past tableOffset. With tableOffset 886, for
                    // example, the first step byte is table[890].
                    var currentValue = tableOffset + 4
                    // The table is read once into a local. A loadTable that runs while a decode is
                    // in progress therefore does not change which array this decode walks.
                    val currentTable = table
                    val byteArray = ByteArray(predictedLength)

                    run decode@{
                        var step: Int
                        var arrayIndex: Int
                        var currentByte: Int
                        // Without a table, the loop still writes position 0, but as tableOffset +
                        // 4 + (118 - seed) - 5 rather than 118 - seed. A longer string then throws
                        // NullPointerException at the !! on the next table read.
                        if (currentTable == null) {
                            step = value
                            arrayIndex = 0
                            currentByte = currentValue
                        } else {
                            arrayIndex = 1
                            // The seed-derived byte fills position 0 directly. For lastIndex 0 the
                            // decode stops right here without touching the table, and
                            // return@decode leaves only the run block, so the string is still
                            // built.
                            byteArray[0] = value.toByte()
                            if (arrayIndex == predictedLength)
                                return@decode
                            // The first step byte is table[tableOffset + 4]. From this point on,
                            // currentByte tracks the table index and currentValue holds the
                            // running byte value.
                            step = currentTable[currentValue].toInt()
                            currentByte = currentValue
                            currentValue = value
                        }

                        while (true) {
                            // currentByte advances before the next read. The table is walked one
                            // byte per output character after the first, so lastIndex bytes are
                            // read in total.
                            currentByte++
                            currentValue = currentValue + step - 5
                            // toByte keeps the low eight bits of the running value. A running
                            // value of 300 is stored as 44, and the sum keeps growing from 300,
                            // not from 44.
                            byteArray[arrayIndex] = currentValue.toByte()
                            arrayIndex++

                            if (arrayIndex == predictedLength)
                                // The loop stops right after filling the last position, so it
                                // never reads a step byte it would not use.
                                break

                            step = currentTable!![currentByte].toInt()
                        }
                    }

                    // ISO-8859-1 maps each byte to one char from 0 to 255, and negative bytes
                    // become chars 128 to 255. The string therefore always has exactly lastIndex +
                    // 1 characters.
                    val decodedString =
                        String(byteArray, Charsets.ISO_8859_1)
                    out[0] = decodedString
                }

                /**
                 * Fills table with a fresh 1342-byte array and sets tableSeed to 29. Both fields
                 * are assigned only after the copy, so a failed copy leaves their earlier values,
                 * and the failure goes through rethrow unchanged.
                 */
                internal fun loadTable() {
                    try {
                        val tableSize = 1342
                        val bytes = ByteArray(tableSize)
                        val byteArray = "".toByteArray(Charsets.ISO_8859_1)
                        var i = 0

                        // System.arraycopy copies tableSize bytes from index 0. It throws if the
                        // source array is shorter than 1342 bytes.
                        System.arraycopy(
                            byteArray,
                            i,
                            bytes,
                            i,
                            tableSize
                        )
                        table = bytes
                        tableSeed = 29
                    } catch (undeclared: Throwable) {
                        throw rethrow(undeclared)
                    }
                }
            

                /**
                 * The key table that equals and hashCode index with !!. Indexes up to 399 are
                 * read, so it needs at least 400 bytes.
                 */
                private var codeTable: ByteArray? = null

                /**
                 * Scratch int saved by equals' -25 step and pushed by equals' -19 and hashCode's
                 * -7.
                 */
                private var cachedStateA = 0

                /**
                 * Scratch int saved by equals' -20 and hashCode's -8 steps and pushed by equals'
                 * -24.
                 */
                private var cachedResult = 0

                private var cachedStamp = 0L
            
                /**
                 * The key table of toString, read with !!. Indexes up to 412 are read, so it needs
                 * at least 413 bytes.
                 */
                private var constantTable: ByteArray? = null
                private var stateWord = 0
                /**
                 * Written by toString's -16 step from the machine's result after operand 1,
                 * execute(1) and execute(11).
                 */
                private var operatorResult = 0
                /**
                 * Read by toString's -15 step and pushed onto the machine as an operand.
                 */
                private var storedOperand = 0
                private var stateStamp = 0L
            }
        }

        /**
         * The PIN read failed. Both accessors of the error decode their instruction list through
         * reflection and run it on an ActivityReader interpreter; equals and hashCode run theirs on
         * a StateRunner.
         */
        class Error(
            private val errValue: WeldaRiaError
        ) : PinJobState() {


            // equals and hashCode decode their opcodes at runtime and run them on a StateRunner.
            override fun equals(other: Any?): Boolean {
                // Everything runs inside one try whose catch passes any Throwable to rethrow.
                // rethrow throws it unchanged, so errors leave equals exactly as they were thrown.
                try {
                    // The runner gets this and the compared object. The steps below read objects
                    // back only through runner.objResult after execute(2).
                    val runner = StateRunner(this, other)
                    val data = table!!
                    val opsKey = data[887]
                    // Starts as true and becomes false only in the -5 case, when execute(67)
                    // leaves 0 in intResult.
                    var result = true
                    val opsText = arrayOfNulls<Any?>(1)
                    // equals decodes its code text with a first argument of 1217, where hashCode
                    // uses 1077. The argument and class decodes that follow are the same in both
                    // methods.
                    decodeText(1217, 274.toShort(), opsKey.toShort(), opsText)
                    val encodedOps = opsText[0] as String
                    val classKey = 120
                    val argumentKey = data[33].toShort()
                    val argumentText = arrayOfNulls<Any?>(1)
                    // The third key keeps only the low eight bits of argumentKey or 0x4a. A table
                    // byte of 0x30, for example, gives 0x7A.
                    decodeText(classKey, argumentKey, (argumentKey.toInt() or 0x4a).toByte().toShort(), argumentText)
                    val opArgument = argumentText[0] as String
                    lateinit var failure: Throwable
                    failed@ do {
                        val parts = try {
                            val splitArgs = arrayOf<Any?>(opArgument)
                            val ownerName = arrayOfNulls<Any?>(1)
                            // The owner class and the split method's parameter type are decoded
                            // from identical arguments (120, data[156], data[46]). The method is
                            // therefore looked up as taking one argument of its own class.
                            decodeText(classKey, data[156].toShort(), data[46].toShort(), ownerName)
                            val owner = Class.forName(ownerName[0] as String)
                            val splitName = arrayOfNulls<Any?>(1)
                            decodeText(135, data[31].toShort(), data[140].toShort(), splitName)
                            val splitMethod = splitName[0] as String
                            val splitTypes = arrayOfNulls<Class<*>>(1)
                            val splitTypeName = arrayOfNulls<Any?>(1)
                            decodeText(classKey, data[156].toShort(), data[46].toShort(), splitTypeName)
                            splitTypes[0] = Class.forName(splitTypeName[0] as String)
                            // The split result must be an Array. A failure here is stored, and the
                            // block ends.
                            owner.getMethod(splitMethod, *splitTypes).invoke(encodedOps, *splitArgs) as Array<*>
                        } catch (e: Throwable) {
                            failure = e
                            break@failed
                        }
                        val ops = IntArray(parts.size)
                        var index = 0
                        // A plain while loop converts every part, then execution continues into
                        // the interpreter once index reaches parts.size.
                        while (index < parts.size) {
                            val part = parts[index]
                            val opValue = try {
                                val convertArgs = arrayOf<Any?>(part)
                                val converterKey = 139
                                val converterName = arrayOfNulls<Any?>(1)
                                // The converter class and the result type below are decoded from
                                // the same 139, data[163] and data[46] arguments, so the
                                // int-reading method is looked up on the converter's own class.
                                decodeText(converterKey, data[163].toShort(), data[46].toShort(), converterName)
                                val converter = Class.forName(converterName[0] as String)
                                val convertName = arrayOfNulls<Any?>(1)
                                decodeText(155, data[10].toShort(), data[33].toShort(), convertName)
                                val convertMethod = convertName[0] as String
                                val convertTypes = arrayOfNulls<Class<*>>(1)
                                val convertTypeName = arrayOfNulls<Any?>(1)
                                decodeText(classKey, data[156].toShort(), data[46].toShort(), convertTypeName)
                                convertTypes[0] = Class.forName(convertTypeName[0] as String)
                                val converted = converter.getMethod(convertMethod, *convertTypes).invoke(null, *convertArgs)
                                val resultTypeName = arrayOfNulls<Any?>(1)
                                decodeText(converterKey, data[163].toShort(), data[46].toShort(), resultTypeName)
                                val resultType = Class.forName(resultTypeName[0] as String)
                                val valueName = arrayOfNulls<Any?>(1)
                                // Only the bits of keyBase that are set in 0x3BD survive the mask.
                                // A keyBase of 0x3FF, for example, gives 0x3BD.
                                decodeText(keyBase and 0x3bd, data[13].toShort(), data[49].toShort(), valueName)
                                resultType.getMethod(valueName[0] as String).invoke(converted) as Int
                            } catch (e: Throwable) {
                                failure = e
                                break@failed
                            }
                            ops[index] = opValue
                            index++
                        }
                        // Execution starts at code 0. The loop ends only through the -5 return or
                        // an exception.
                        var pc = 0
                        while (true) {
                            // next is a var here because the -34 case changes the fall-through
                            // target.
                            var next = pc + 1
                            try {
                                when (runner.execute(ops[pc])) {
                                    -35 -> {
                                        pc = 77
                                        continue
                                    }
                                    -34 -> {
                                        // A worked case of the -34 branch. The code check on 1077
                                        // amounts to code == 1, because the added code != 0 test
                                        // cannot change that outcome.
                                        runner.execute(22)
                                        val code = runner.intResult
                                        // The fall-through becomes 60 before the test, so every
                                        // code other than 1 continues at 60, not at pc + 1.
                                        next = 60
                                        // code 1 jumps to 7; codes 0, 2 and every other value go
                                        // to 60.
                                        if (code != 0 && code == 1) {
                                            pc = 7
                                            continue
                                        }
                                    }
                                    -33 -> {
                                        pc = 72
                                        continue
                                    }
                                    -32 -> {
                                        runner.execute(22)
                                        // An intResult of exactly 11 goes to code 31. Any other
                                        // value goes to code 43.
                                        if (runner.intResult != 11) {
                                            pc = 43
                                            continue
                                        }
                                        pc = 31
                                        continue
                                    }
                                    -31 -> {
                                        pc = 5
                                        continue
                                    }
                                    -30 -> {
                                        pc = 70
                                        continue
                                    }
                                    -29 -> {
                                        // A zero intResult from execute(15) jumps to 69. A
                                        // non-zero value falls through to pc = next.
                                        runner.execute(15)
                                        if (runner.intResult == 0) {
                                            pc = 69
                                            continue
                                        }
                                    }
                                    -28 -> {
                                        pc = 12
                                        continue
                                    }
                                    -27 -> {
                                        pc = 59
                                        continue
                                    }
                                    -26 -> {
                                        runner.execute(15)
                                        if (runner.intResult == 0) {
                                            pc = 58
                                            continue
                                        }
                                    }
                                    -25 -> {
                                        // intArg 1 is set before execute(1), and execute(12)
                                        // leaves an int that is saved in firstSlot. The -18 step
                                        // in this method and -7 in hashCode push that field later.
                                        runner.intArg = 1
                                        runner.execute(1)
                                        runner.execute(12)
                                        firstSlot = runner.intResult
                                    }
                                    -24 -> {
                                        // Pushes secondSlot, the value saved by -19 here or -8 in
                                        // hashCode, on any Error instance.
                                        runner.intArg = secondSlot
                                        runner.execute(9)
                                    }
                                    -23 -> {
                                        // execute(8) leaves a Throwable in objResult, and it is
                                        // thrown inside the step's try. Only codes whose next lies
                                        // in 44..47 keep it inside the run.
                                        runner.execute(8)
                                        throw runner.objResult as Throwable
                                    }
                                    -22 -> {
                                        pc = 73
                                        continue
                                    }
                                    -21 -> {
                                        pc = 75
                                        continue
                                    }
                                    -20 -> {
                                        // A zero intResult from execute(37) jumps to 41. Otherwise
                                        // execution falls through to the next code.
                                        runner.execute(37)
                                        if (runner.intResult == 0) {
                                            pc = 41
                                            continue
                                        }
                                    }
                                    -19 -> {
                                        runner.intArg = 1
                                        runner.execute(1)
                                        runner.execute(12)
                                        // secondSlot is companion storage, so this value is shared
                                        // by every Error and replaces any earlier one.
                                        secondSlot = runner.intResult
                                    }
                                    -18 -> {
                                        // Pushes firstSlot through intArg and execute(9).
                                        runner.intArg = firstSlot
                                        runner.execute(9)
                                    }
                                    -17 -> {
                                        pc = 1
                                        continue
                                    }
                                    -16 -> {
                                        pc = 26
                                        continue
                                    }
                                    -15 -> {
                                        pc = 24
                                        continue
                                    }
                                    -14 -> {
                                        runner.execute(37)
                                        if (runner.intResult == 0) {
                                            pc = 23
                                            continue
                                        }
                                    }
                                    -13 -> {
                                        // intArg 2 is set before execute(1). Each of the two
                                        // execute(2) calls that follow yields one object, taken in
                                        // order as first and second.
                                        runner.intArg = 2
                                        runner.execute(1)
                                        runner.execute(2)
                                        val first = runner.objResult
                                        runner.execute(2)
                                        val second = runner.objResult
                                        val same = try {
                                            val compareArgs = arrayOfNulls<Any?>(2)
                                            compareArgs[1] = second
                                            compareArgs[0] = first
                                            val helperName = arrayOfNulls<Any?>(1)
                                            // The helper class is decoded with 401, data[1] and
                                            // data[22]. The comparison method's name is decoded
                                            // with 1491, data[13] and data[127].
                                            decodeText(401, data[1].toShort(), data[22].toShort(), helperName)
                                            val helper = Class.forName(helperName[0] as String)
                                            val compareName = arrayOfNulls<Any?>(1)
                                            decodeText(1491, data[13].toShort(), data[127].toShort(), compareName)
                                            val compareMethod = compareName[0] as String
                                            val compareTypes = arrayOfNulls<Class<*>>(2)
                                            // Both parameter types are decoded with objectKey 450,
                                            // data[156] and data[46], so the static comparison
                                            // takes two parameters of one type.
                                            val objectKey = 450
                                            val firstTypeName = arrayOfNulls<Any?>(1)
                                            decodeText(objectKey, data[156].toShort(), data[46].toShort(), firstTypeName)
                                            compareTypes[0] = Class.forName(firstTypeName[0] as String)
                                            val secondTypeName = arrayOfNulls<Any?>(1)
                                            decodeText(objectKey, data[156].toShort(), data[46].toShort(), secondTypeName)
                                            compareTypes[1] = Class.forName(secondTypeName[0] as String)
                                            // A true return pushes 1 and false pushes 0. A
                                            // non-Boolean return throws ClassCastException.
                                            if (helper.getMethod(compareMethod, *compareTypes).invoke(null, *compareArgs) as Boolean) 1 else 0
                                        } catch (e: Throwable) {
                                            // Here the cause is thrown at once rather than stored.
                                            // It then lands in this step's catch below, where the
                                            // position decides whether the runner gets it.
                                            val cause = e.cause
                                            if (cause != null) {
                                                throw cause
                                            }
                                            throw e
                                        }
                                        // The 1 or 0 goes out through intArg and execute(9), the
                                        // same push used by -24, -18 and -6.
                                        runner.intArg = same
                                        runner.execute(9)
                                    }
                                    -12 -> {
                                        runner.intArg = 1
                                        runner.execute(1)
                                        runner.execute(2)
                                        // The step reads value, not errValue, so it runs the value
                                        // getter's own code list on the popped Error. A non-Error
                                        // object throws ClassCastException.
                                        runner.objArg = (runner.objResult as Error).value
                                        runner.execute(3)
                                    }
                                    -11 -> {
                                        runner.intArg = 1
                                        runner.execute(1)
                                        runner.execute(2)
                                        // Pushes the popped Error object itself, where -12 pushes
                                        // the error it wraps.
                                        runner.objArg = runner.objResult as Error
                                        runner.execute(3)
                                    }
                                    -10 -> {
                                        pc = 33
                                        continue
                                    }
                                    -9 -> {
                                        pc = 14
                                        continue
                                    }
                                    -8 -> {
                                        pc = 47
                                        continue
                                    }
                                    -7 -> {
                                        runner.execute(37)
                                        if (runner.intResult == 0) {
                                            pc = 11
                                            continue
                                        }
                                    }
                                    -6 -> {
                                        runner.intArg = 1
                                        runner.execute(1)
                                        runner.execute(2)
                                        // Pushes 1 when the popped object is an Error and 0
                                        // otherwise, null included.
                                        runner.intArg = if (runner.objResult is Error) 1 else 0
                                        runner.execute(9)
                                    }
                                    -5 -> {
                                        // The only normal return of equals. The method answers
                                        // false when execute(67) leaves 0 and true for any other
                                        // value.
                                        runner.execute(67)
                                        if (runner.intResult == 0) {
                                            result = false
                                        }
                                        return result
                                    }
                                    -4 -> {
                                        pc = 78
                                        continue
                                    }
                                    -3 -> {
                                        pc = 80
                                        continue
                                    }
                                    -2 -> {
                                        // A zero intResult from execute(72) jumps to code 4. Any
                                        // other value continues with the next code.
                                        runner.execute(72)
                                        if (runner.intResult == 0) {
                                            pc = 4
                                            continue
                                        }
                                    }
                                    -1 -> {
                                        pc = 28
                                        continue
                                    }
                                    else -> {}
                                }
                                // Reached after every non-jumping step, so actions and unmatched
                                // selectors advance by one code.
                                pc = next
                            } catch (e: Throwable) {
                                // Only opcodes in this range have a handler; others propagate.
                                if (next < 44 || next > 47) {
                                    throw e
                                }
                                // Worked case: a failure while running code 44 gives next 45, so
                                // the error goes to the runner through objArg and execute(25), and
                                // execution resumes at 42. A failure at code 47 gives next 48 and
                                // is rethrown.
                                runner.objArg = e
                                runner.execute(25)
                                pc = 42
                            }
                        }
                    } while (false)
                    // Only the decoding phase breaks out to here. The cause of a wrapped
                    // reflective failure is thrown, or the failure itself when it has none.
                    val cause = failure.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw failure
                } catch (undeclared: Throwable) {
                    // Any Throwable from the body, including the rethrows above, passes through
                    // rethrow unchanged.
                    throw rethrow<RuntimeException>(undeclared)
                }
            }

            /**
             * Runs the same decode-then-interpret scheme as equals on a runner that gets only
             * this. The code text is decoded with 1077 where equals uses 1217, and the
             * interpreter's jump table and handled range differ. The result is the int left by
             * execute(67) at selector -6.
             */
            override fun hashCode(): Int {
                try {
                    // A one-argument runner. Unlike equals, there is no other object for the steps
                    // to read back.
                    val runner = StateRunner(this)
                    val data = table!!
                    val opsKey = data[887]
                    val opsText = arrayOfNulls<Any?>(1)
                    decodeText(1077, 140.toShort(), opsKey.toShort(), opsText)
                    val encodedOps = opsText[0] as String
                    val classKey = 120
                    val argumentKey = data[33].toShort()
                    val argumentText = arrayOfNulls<Any?>(1)
                    decodeText(classKey, argumentKey, (argumentKey.toInt() or 0x4a).toByte().toShort(), argumentText)
                    val opArgument = argumentText[0] as String
                    lateinit var failure: Throwable
                    failed@ do {
                        val parts = try {
                            val splitArgs = arrayOf<Any?>(opArgument)
                            val ownerName = arrayOfNulls<Any?>(1)
                            decodeText(classKey, data[156].toShort(), data[46].toShort(), ownerName)
                            val owner = Class.forName(ownerName[0] as String)
                            val splitName = arrayOfNulls<Any?>(1)
                            decodeText(135, data[31].toShort(), data[140].toShort(), splitName)
                            val splitMethod = splitName[0] as String
                            val splitTypes = arrayOfNulls<Class<*>>(1)
                            val splitTypeName = arrayOfNulls<Any?>(1)
                            decodeText(classKey, data[156].toShort(), data[46].toShort(), splitTypeName)
                            splitTypes[0] = Class.forName(splitTypeName[0] as String)
                            owner.getMethod(splitMethod, *splitTypes).invoke(encodedOps, *splitArgs) as Array<*>
                        } catch (e: Throwable) {
                            failure = e
                            break@failed
                        }
                        val ops = IntArray(parts.size)
                        var index = 0
                        while (index < parts.size) {
                            val part = parts[index]
                            val opValue = try {
                                val convertArgs = arrayOf<Any?>(part)
                                val converterKey = 139
                                val converterName = arrayOfNulls<Any?>(1)
                                decodeText(converterKey, data[163].toShort(), data[46].toShort(), converterName)
                                val converter = Class.forName(converterName[0] as String)
                                val convertName = arrayOfNulls<Any?>(1)
                                decodeText(155, data[10].toShort(), data[33].toShort(), convertName)
                                val convertMethod = convertName[0] as String
                                val convertTypes = arrayOfNulls<Class<*>>(1)
                                val convertTypeName = arrayOfNulls<Any?>(1)
                                decodeText(classKey, data[156].toShort(), data[46].toShort(), convertTypeName)
                                convertTypes[0] = Class.forName(convertTypeName[0] as String)
                                val converted = converter.getMethod(convertMethod, *convertTypes).invoke(null, *convertArgs)
                                val resultTypeName = arrayOfNulls<Any?>(1)
                                decodeText(converterKey, data[163].toShort(), data[46].toShort(), resultTypeName)
                                val resultType = Class.forName(resultTypeName[0] as String)
                                val valueName = arrayOfNulls<Any?>(1)
                                decodeText(keyBase and 0x3bd, data[13].toShort(), data[49].toShort(), valueName)
                                resultType.getMethod(valueName[0] as String).invoke(converted) as Int
                            } catch (e: Throwable) {
                                failure = e
                                break@failed
                            }
                            ops[index] = opValue
                            index++
                        }
                        var pc = 0
                        while (true) {
                            // next is a val here, so conditional cases either jump or fall through
                            // to pc + 1.
                            val next = pc + 1
                            try {
                                when (runner.execute(ops[pc])) {
                                    -17 -> {
                                        pc = 41
                                        continue
                                    }
                                    -16 -> {
                                        // A worked case of the -16 branch. The code test amounts
                                        // to code == 82, because the code != 67 test cannot change
                                        // that outcome.
                                        runner.execute(22)
                                        val code = runner.intResult
                                        // code 82 jumps to 34; 67 and every other value go to code
                                        // 1.
                                        if (code != 67 && code == 82) {
                                            pc = 34
                                            continue
                                        }
                                        pc = 1
                                        continue
                                    }
                                    -15 -> {
                                        // The Throwable from execute(8) is thrown inside the try.
                                        // The handled range 37..41 decides whether it stays inside
                                        // the run.
                                        runner.execute(8)
                                        throw runner.objResult as Throwable
                                    }
                                    -14 -> {
                                        pc = 42
                                        continue
                                    }
                                    -13 -> {
                                        pc = 44
                                        continue
                                    }
                                    -12 -> {
                                        // A zero intResult from execute(37) jumps to 32. Otherwise
                                        // execution falls through.
                                        runner.execute(37)
                                        if (runner.intResult == 0) {
                                            pc = 32
                                            continue
                                        }
                                    }
                                    -11 -> {
                                        pc = 8
                                        continue
                                    }
                                    -10 -> {
                                        pc = 22
                                        continue
                                    }
                                    -9 -> {
                                        runner.execute(37)
                                        if (runner.intResult == 0) {
                                            pc = 21
                                            continue
                                        }
                                    }
                                    -8 -> {
                                        // Writes secondSlot, the field that equals' -24 pushes.
                                        runner.intArg = 1
                                        runner.execute(1)
                                        runner.execute(12)
                                        secondSlot = runner.intResult
                                    }
                                    -7 -> {
                                        // Pushes firstSlot, the value last saved by equals' -25 on
                                        // any Error.
                                        runner.intArg = firstSlot
                                        runner.execute(9)
                                    }
                                    -6 -> {
                                        // The only normal return of hashCode. The hash is the int
                                        // that execute(67) leaves in intResult.
                                        runner.execute(67)
                                        return runner.intResult
                                    }
                                    -5 -> {
                                        pc = 23
                                        continue
                                    }
                                    -4 -> {
                                        pc = 10
                                        continue
                                    }
                                    -3 -> {
                                        runner.intArg = 1
                                        runner.execute(1)
                                        runner.execute(2)
                                        // The hashCode of the popped object is pushed. A null
                                        // objResult throws NullPointerException at the !!.
                                        runner.intArg = runner.objResult!!.hashCode()
                                        runner.execute(9)
                                    }
                                    -2 -> {
                                        runner.intArg = 1
                                        runner.execute(1)
                                        runner.execute(2)
                                        // Pushes the popped Error's value, which runs the value
                                        // getter's code list, so a hash over an Error can call
                                        // into that getter.
                                        runner.objArg = (runner.objResult as Error).value
                                        runner.execute(3)
                                    }
                                    -1 -> {
                                        pc = 5
                                        continue
                                    }
                                    else -> {}
                                }
                                pc = next
                            } catch (e: Throwable) {
                                // Only opcodes in this range have a handler; others propagate.
                                if (next < 37 || next > 41) {
                                    throw e
                                }
                                // Worked case: a failure at code 36 gives next 37, so the runner
                                // gets the error and execution resumes at code 33. A failure at
                                // code 41 gives next 42 and is rethrown.
                                runner.objArg = e
                                runner.execute(25)
                                pc = 33
                            }
                        }
                    } while (false)
                    // Reached only when decoding fails. The cause of a wrapped reflective failure
                    // is thrown in place of the wrapper.
                    val cause = failure.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw failure
                } catch (undeclared: Throwable) {
                    throw rethrow<RuntimeException>(undeclared)
                }
            }



            /**
             * Returns the wrapped error by running its own code list on an ActivityReader built
             * from this. Keys come from the Error companion's constantTable. The only normal
             * return is selector -5, which yields objectRegister cast to WeldaRiaError.
             */
            fun component1(): WeldaRiaError {
                val reader = ActivityReader(this)
                val table = constantTable!!
                val firstKey = table[887]
                val targetOut = arrayOfNulls<Any>(1)
                // component1 decodes its code text with 168 and 126, where the value getter
                // derives both arguments from constantTable[8]. The two accessors therefore run
                // different code lists.
                decodeString(168, 126, firstKey.toShort(), targetOut)
                // index is declared before decoding because the conversion loop resets it to 0
                // after each part, so interpretation starts at the first code.
                var index = 0
                val target = targetOut[0] as String
                val classKey: Short = 120
                val argumentKey = table[33].toShort()
                val argumentOut = arrayOfNulls<Any>(1)
                // The argument decode uses the same 120, table[33] and (table[33] or 0x4a)
                // arguments as equals and hashCode.
                decodeString(classKey.toInt(), argumentKey, (argumentKey.toInt() or 0x4a).toByte().toShort(), argumentOut)
                val argument = argumentOut[0] as String

                val items: Array<*> = try {
                    val args = arrayOf<Any?>(argument)
                    val classOut = arrayOfNulls<Any>(1)
                    decodeString(classKey.toInt(), table[156].toShort(), table[46].toShort(), classOut)
                    val cls = Class.forName(classOut[0] as String)
                    val methodOut = arrayOfNulls<Any>(1)
                    decodeString(135, table[31].toShort(), table[140].toShort(), methodOut)
                    val methodName = methodOut[0] as String
                    val typeOut = arrayOfNulls<Any>(1)
                    decodeString(classKey.toInt(), table[156].toShort(), table[46].toShort(), typeOut)
                    val types = arrayOf<Class<*>>(Class.forName(typeOut[0] as String))
                    cls.getMethod(methodName, *types).invoke(target, *args) as Array<*>
                } catch (e: Throwable) {
                    // The elvis operator unwraps a reflective wrapper at once. The cause is thrown
                    // when there is one, otherwise the error itself.
                    throw e.cause ?: e
                }

                val codes = IntArray(items.size)
                var position = 0
                while (position < items.size) {
                    val item = items[position]
                    val intValue: Int = try {
                        val args = arrayOf<Any?>(item)
                        val ownerKey: Short = 139
                        val loopTable = constantTable!!
                        val ownerOut = arrayOfNulls<Any>(1)
                        decodeString(ownerKey.toInt(), loopTable[163].toShort(), loopTable[46].toShort(), ownerOut)
                        val owner = Class.forName(ownerOut[0] as String)
                        val factoryOut = arrayOfNulls<Any>(1)
                        decodeString(155, loopTable[10].toShort(), loopTable[33].toShort(), factoryOut)
                        val factoryName = factoryOut[0] as String
                        val typeOut = arrayOfNulls<Any>(1)
                        decodeString(classKey.toInt(), loopTable[156].toShort(), loopTable[46].toShort(), typeOut)
                        val types = arrayOf<Class<*>>(Class.forName(typeOut[0] as String))
                        val boxed = owner.getMethod(factoryName, *types).invoke(null, *args)
                        val boxedClassOut = arrayOfNulls<Any>(1)
                        decodeString(ownerKey.toInt(), loopTable[163].toShort(), loopTable[46].toShort(), boxedClassOut)
                        val boxedClass = Class.forName(boxedClassOut[0] as String)
                        // Only bits of keyMask that are set in 0x3BD survive. A keyMask of 0x3FF,
                        // for example, gives 0x3BD.
                        val getterKey = (keyMask and 0x3bd).toShort()
                        val getterOut = arrayOfNulls<Any>(1)
                        decodeString(getterKey.toInt(), loopTable[13].toShort(), loopTable[49].toShort(), getterOut)
                        boxedClass.getMethod(getterOut[0] as String).invoke(boxed) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // Codes are stored at their part's index, so codes[0] is where interpretation
                    // begins.
                    codes[position] = intValue
                    position++
                    index = 0
                }

                // Each code is run by the interpreter; negative results are jumps or exits.
                while (true) {
                    // next is a val here, so conditional cases either jump or fall through to
                    // index + 1.
                    val next = index + 1
                    try {
                        when (reader.execute(codes[index])) {
                            -16 -> {
                                index = 36
                                continue
                            }
                            -15 -> {
                                reader.execute(22)
                                // Only an intRegister of exactly 34 goes to code 1. Every other
                                // value, 0 included, goes to code 31.
                                if (reader.intRegister != 34) {
                                    index = 31
                                    continue
                                }
                                index = 1
                                continue
                            }
                            -14 -> {
                                // execute(8) leaves a Throwable in objectRegister, and it is
                                // thrown inside the try. Whether it is kept inside the run depends
                                // on the check on next in the catch.
                                reader.execute(8)
                                throw reader.objectRegister as Throwable
                            }
                            -13 -> {
                                index = 37
                                continue
                            }
                            -12 -> {
                                index = 39
                                continue
                            }
                            -11 -> {
                                // A zero intRegister from execute(15) jumps to 29. Any other value
                                // falls through to the next code.
                                reader.execute(15)
                                if (reader.intRegister == 0) {
                                    index = 29
                                    continue
                                }
                            }
                            -10 -> {
                                index = 7
                                continue
                            }
                            -9 -> {
                                index = 19
                                continue
                            }
                            -8 -> {
                                reader.execute(15)
                                if (reader.intRegister == 0) {
                                    index = 18
                                    continue
                                }
                            }
                            -7 -> {
                                reader.arity = 1
                                reader.execute(1)
                                reader.execute(12)
                                // arity 1 is set before execute(1), and execute(12) leaves an int
                                // that is saved in the companion field lastResult. The value
                                // getter's -7 writes the same field.
                                lastResult = reader.intRegister
                            }
                            -6 -> {
                                // Pushes callArity through arity and execute(9).
                                reader.arity = callArity
                                reader.execute(9)
                            }
                            -5 -> {
                                // The only normal return. A null or non-WeldaRiaError
                                // objectRegister throws instead of returning.
                                reader.execute(8)
                                return reader.objectRegister as WeldaRiaError
                            }
                            -4 -> {
                                index = 20
                                continue
                            }
                            -3 -> {
                                index = 9
                                continue
                            }
                            -2 -> {
                                reader.arity = 1
                                reader.execute(1)
                                reader.execute(2)
                                // Reads errValue directly rather than value, so this step does not
                                // start the value getter's code list.
                                reader.operand = (reader.objectRegister as Error).errValue
                                reader.execute(3)
                            }
                            -1 -> {
                                index = 4
                                continue
                            }
                            else -> {
                            }
                        }
                        index = next
                    } catch (e: Throwable) {
                        // Worked case: a failure at code 32 gives next 33, which is handled, and
                        // execution resumes at code 30. A failure at code 36 gives next 37 and is
                        // rethrown.
                        if (next < 33 || next > 36) {
                            throw e
                        }
                        // operand has to hold the error before execute(25), the command that hands
                        // it to the reader.
                        reader.operand = e
                        reader.execute(25)
                        index = 30
                    }
                }
            }

            /**
             * Exposes the wrapped error by running a code list on an ActivityReader. It uses the
             * same argument decode and code conversion as component1, but different code text,
             * jump targets and handled range, so its steps are not interchangeable with
             * component1's.
             */
            val value: WeldaRiaError
                get() {
                    // Each read of value builds a new reader and decodes its code list again, so a
                    // second read repeats all the reflective work.
                    val reader = ActivityReader(this)
                    val table = constantTable!!
                    val targetKey = table[8].toShort()
                    val firstKey = table[887]
                    val targetOut = arrayOfNulls<Any>(1)
                    // The offset is the key byte ANDed with 0x79. A byte of 0x2C, for example,
                    // gives 0x28, which is 40.
                    decodeString(targetKey.toInt(), (targetKey.toInt() and 0x79).toShort(), firstKey.toShort(), targetOut)
                    val target = targetOut[0] as String
                    val classKey: Short = 120
                    val argumentKey = table[33].toShort()
                    val argumentOut = arrayOfNulls<Any>(1)
                    decodeString(classKey.toInt(), argumentKey, (argumentKey.toInt() or 0x4a).toByte().toShort(), argumentOut)
                    val argument = argumentOut[0] as String

                    val items: Array<*> = try {
                        val args = arrayOf<Any?>(argument)
                        val classOut = arrayOfNulls<Any>(1)
                        decodeString(classKey.toInt(), table[156].toShort(), table[46].toShort(), classOut)
                        val cls = Class.forName(classOut[0] as String)
                        val methodOut = arrayOfNulls<Any>(1)
                        decodeString(135, table[31].toShort(), table[140].toShort(), methodOut)
                        val methodName = methodOut[0] as String
                        val typeOut = arrayOfNulls<Any>(1)
                        decodeString(classKey.toInt(), table[156].toShort(), table[46].toShort(), typeOut)
                        val types = arrayOf<Class<*>>(Class.forName(typeOut[0] as String))
                        cls.getMethod(methodName, *types).invoke(target, *args) as Array<*>
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }

                    // One code per part, in part order, read by index during interpretation.
                    val codes = IntArray(items.size)
                    var position = 0
                    while (position < items.size) {
                        val item = items[position]
                        val intValue: Int = try {
                            val args = arrayOf<Any?>(item)
                            val ownerKey: Short = 139
                            val loopTable = constantTable!!
                            val ownerOut = arrayOfNulls<Any>(1)
                            decodeString(ownerKey.toInt(), loopTable[163].toShort(), loopTable[46].toShort(), ownerOut)
                            val owner = Class.forName(ownerOut[0] as String)
                            val factoryOut = arrayOfNulls<Any>(1)
                            decodeString(155, loopTable[10].toShort(), loopTable[33].toShort(), factoryOut)
                            val factoryName = factoryOut[0] as String
                            val typeOut = arrayOfNulls<Any>(1)
                            decodeString(classKey.toInt(), loopTable[156].toShort(), loopTable[46].toShort(), typeOut)
                            val types = arrayOf<Class<*>>(Class.forName(typeOut[0] as String))
                            val boxed = owner.getMethod(factoryName, *types).invoke(null, *args)
                            val boxedClassOut = arrayOfNulls<Any>(1)
                            decodeString(ownerKey.toInt(), loopTable[163].toShort(), loopTable[46].toShort(), boxedClassOut)
                            val boxedClass = Class.forName(boxedClassOut[0] as String)
                            val getterKey = (keyMask and 0x3bd).toShort()
                            val getterOut = arrayOfNulls<Any>(1)
                            decodeString(getterKey.toInt(), loopTable[13].toShort(), loopTable[49].toShort(), getterOut)
                            boxedClass.getMethod(getterOut[0] as String).invoke(boxed) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        codes[position] = intValue
                        position++
                    }

                    // Each code is run by the interpreter; negative results are jumps or exits.
                    var index = 0
                    while (true) {
                        // next is a val here, so conditional cases either jump or fall through to
                        // index + 1.
                        val next = index + 1
                        try {
                            when (reader.execute(codes[index])) {
                                -16 -> {
                                    index = 35
                                    continue
                                }
                                -15 -> {
                                    reader.execute(22)
                                    // Unlike component1's test for 34, any non-zero intRegister
                                    // here goes to code 30, and only 0 goes to code 7.
                                    if (reader.intRegister != 0) {
                                        index = 30
                                        continue
                                    }
                                    index = 7
                                    continue
                                }
                                -14 -> {
                                    reader.execute(8)
                                    throw reader.objectRegister as Throwable
                                }
                                -13 -> {
                                    index = 36
                                    continue
                                }
                                -12 -> {
                                    index = 38
                                    continue
                                }
                                -11 -> {
                                    reader.execute(15)
                                    // A zero intRegister from execute(15) jumps to 28. Otherwise
                                    // execution falls through.
                                    if (reader.intRegister == 0) {
                                        index = 28
                                        continue
                                    }
                                }
                                -10 -> {
                                    index = 1
                                    continue
                                }
                                -9 -> {
                                    index = 18
                                    continue
                                }
                                -8 -> {
                                    reader.execute(15)
                                    if (reader.intRegister == 0) {
                                        index = 17
                                        continue
                                    }
                                }
                                -7 -> {
                                    reader.arity = 1
                                    reader.execute(1)
                                    reader.execute(12)
                                    // Writes the same companion lastResult as component1's -7
                                    // step.
                                    lastResult = reader.intRegister
                                }
                                -6 -> {
                                    reader.arity = callArity
                                    reader.execute(9)
                                }
                                -5 -> {
                                    reader.execute(8)
                                    // The only normal return of the getter. objectRegister must
                                    // hold a WeldaRiaError here.
                                    return reader.objectRegister as WeldaRiaError
                                }
                                -4 -> {
                                    index = 9
                                    continue
                                }
                                -3 -> {
                                    index = 19
                                    continue
                                }
                                -2 -> {
                                    reader.arity = 1
                                    reader.execute(1)
                                    reader.execute(2)
                                    // Reads errValue rather than value. Reading value here would
                                    // call this getter again and start its code list over.
                                    reader.operand = (reader.objectRegister as Error).errValue
                                    reader.execute(3)
                                }
                                -1 -> {
                                    index = 4
                                    continue
                                }
                                else -> {
                                }
                            }
                            index = next
                        } catch (e: Throwable) {
                            // Worked case: a failure at code 30 gives next 31, which is handled,
                            // and execution resumes at 29. A failure at code 35 gives next 36 and
                            // is rethrown.
                            if (next < 31 || next > 35) {
                                throw e
                            }
                            reader.operand = e
                            reader.execute(25)
                            index = 29
                        }
                    }
                }

            /**
             * Storage for every Error: byte tables, key values and the slots the interpreters save
             * into and push from. It is static, so it is shared across instances and calls.
             */
            private companion object {
                // Hidden-string decoders of the accessors; they are not in the tree.
                private fun decodeText(start: Number, key: Number, seed: Number, out: Array<Any?>): Unit = throw UnsupportedOperationException("hidden decoder not in the tree")

                private fun decodeString(start: Number, key: Number, seed: Number, out: Array<Any?>): Unit = throw UnsupportedOperationException("hidden decoder not in the tree")

                /**
                 * Throws its argument unchanged. The generic return type lets throw rethrow(e)
                 * compile for any Throwable.
                 */
                private fun <T : Throwable> rethrow(thrown: Throwable): T = throw thrown


                /**
                 * Set only by loadTable, to a 1503-byte copy.
                 */
                private var tableBytes: ByteArray? = null
                /**
                 * Set to 227 by loadTable, together with tableBytes.
                 */
                private var tableKey: Int = 0
                private var cachedBytes: ByteArray? = null

                // Copies the byte table out of its ISO-8859-1 string literal.
                @JvmStatic
                internal fun loadTable() {
                    // tableBytes and tableKey are assigned only after the copy succeeds, so a
                    // failed copy leaves both unchanged. The failure is rethrown unchanged through
                    // rethrow.
                    try {
                        // The copy length matches the array size. A source shorter than 1503 bytes
                        // makes System.arraycopy throw.
                        val bs = ByteArray(1503)
                        System.arraycopy(
                            "".toByteArray(charset("ISO-8859-1")), 0, bs, 0, 1503
                        )
                        tableBytes = bs
                        tableKey = 227
                    } catch (undeclared: Throwable) {
                        throw rethrow(undeclared)
                    }
                }
            
                private val table: ByteArray? = null
                /**
                 * Masked with 0x3BD to form the name key of the int-reading method in equals and
                 * hashCode.
                 */
                private var keyBase: Int = 0
                /**
                 * Saved by equals' -25 step and pushed by equals' -18 and hashCode's -7.
                 */
                private var firstSlot: Int = 0
                /**
                 * Saved by equals' -19 and hashCode's -8 steps and pushed by equals' -24.
                 */
                private var secondSlot: Int = 0
                private var pendingValue: Int = 0
                private var pendingResult: Int = 0
                private var loadedData: ByteArray? = null
            
                private var nameBytes: ByteArray? = null
                private var nameSeed = 0
                /**
                 * The key table of component1 and the value getter, read with !!. Index 887 is
                 * read, so it needs at least 888 bytes.
                 */
                private var constantTable: ByteArray? = null
                /**
                 * Masked with 0x3BD by both accessors for the int-reading method's name key.
                 */
                private var keyMask = 0
                /**
                 * Written by the -7 steps of component1 and the value getter from the reader's
                 * intRegister.
                 */
                private var lastResult = 0
                /**
                 * Pushed by the -6 steps of both accessors through arity and execute(9).
                 */
                private var callArity = 0
                private var stateIndex = 0
                private var stateCode = 0
                private var programBytes: ByteArray? = null

                // Builds a string whose characters are running sums over nameBytes.
                private fun decodeName(count: Int, offset: Int, start: Short): String {
                    // start is scaled by -4 and offset by 4: start 0 begins at index 4, and start
                    // -2 at index 12.
                    var index = 4 - start * 4
                    val source = nameBytes
                    // The first character's value is 104 - offset. An offset of 4, for example,
                    // gives 100.
                    var value = 104 - offset
                    // length = 1 - 2 * count, so count 0 gives one byte and count -3 gives seven.
                    // A count of 1 or more produces a negative size and
                    // NegativeArraySizeException.
                    val length = 1 - count * 2
                    val result = ByteArray(length)
                    var position: Int
                    // Without nameBytes, the first value becomes index + length instead of 104 -
                    // offset. Any string longer than one character then throws
                    // NullPointerException at source!!.
                    if (source == null) {
                        val previous = index
                        index++
                        value = previous + length
                        position = 0
                    } else {
                        position = 0
                    }
                    while (true) {
                        val next = position + 1
                        // Each position takes the current running value, with only its low eight
                        // bits kept by toByte.
                        result[position] = value.toByte()
                        // The check on next comes after the write, so the last position is filled
                        // before the return and no extra delta is read.
                        if (next == length) {
                            // Each byte becomes the char with the same low eight bits.
                            return String(result, Charsets.ISO_8859_1)
                        }
                        // Deltas are signed bytes, so the running value can fall as well as rise.
                        // From 100, a delta of -3 gives 97 for the next character.
                        val delta = source!![index]
                        index++
                        value += delta
                        position = next
                    }
                }

                /**
                 * Assigns nameBytes, which decodeName reads when it is not null, and sets nameSeed
                 * to 172.
                 */
                private fun initNames() {
                    nameBytes = byteArrayOf()
                    nameSeed = 172
                }
            }
        }
    }
}
