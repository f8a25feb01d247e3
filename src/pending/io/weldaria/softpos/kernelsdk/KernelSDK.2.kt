/*
 * Exposes two entry points, readVas and readCard, that each rebuild an integer program from text
 * decoded out of the shared stringTable and then step through it with an InterpreterFrame built
 * from the call's arguments. Each frame.execute call returns a code: unlisted codes just advance
 * the program counter, while the listed negative codes trigger jumps, conditional branches, thrown
 * exceptions, writes to the companion's primaryState and secondaryState, a reflective static call,
 * or the hand-off to KernelSDKDelegate. Decoding goes through decodeString, which writes its
 * result into slot 0 of a one-element array, and through reflection over classes and methods whose
 * names are themselves decoded. Inside the interpreter the only normal exit is code -8; failures
 * while building the program are rethrown after unwrapping their cause.
 */
package io.weldaria.softpos.kernelsdk

import android.app.Activity

/**
 * Wraps a KernelSDKDelegate that only the interpreter reaches, through code -4 feeding it to the
 * frame and code -5 calling into it; the internal constructor keeps construction inside this
 * module.
 */
public class KernelSDK internal constructor(
    private val delegate: KernelSDKDelegate
) {
    // Decodes the instruction stream for this call and runs it on an interpreter frame.
    public fun readVas(vasMerchant: VasMerchant, activity: Activity, vasCallBack: VasCallBack) {
        // The frame receives this SDK and the three arguments, and the branches below read objects
        // back only through execute and objectResult, never from the parameters directly.
        val frame = InterpreterFrame(this, vasMerchant, activity, vasCallBack)
        val commonSeed: Short = 158
        val data = stringTable
        val programOut = arrayOfNulls<Any>(1)
        // The program text is decoded first; its seed 158 is reused below when decoding the name
        // of the method that turns each part into an Int.
        decodeString(commonSeed.toInt(), 396, data[117].toShort(), programOut)
        val encodedProgram = programOut[0] as String
        val separatorKey = data[55]
        val separatorSeed = separatorKey.toShort()
        val separatorOut = arrayOfNulls<Any>(1)
        // The separator's seed and key both come from stringTable[55], with the second argument
        // being that value ORed with 0x75; readCard decodes it identically, so both methods pass
        // the same separator text.
        decodeString(separatorSeed.toInt(), (separatorSeed.toInt() or 0x75).toShort(), separatorKey.toShort(), separatorOut)
        val separator = separatorOut[0] as String
        // failure is assigned only on the two break@decode paths; the interpreter loop leaves only
        // by return or throw, so the code after the do-while runs only after one of those
        // assignments.
        lateinit var failure: Throwable
        // The do-while(false) body runs once and exists so break@decode can jump straight to the
        // rethrow at the end.
        decode@ do {
            val classSeed: Short = 117
            val parts = try {
                val partsArgs = arrayOf<Any?>(separator)
                val classOut = arrayOfNulls<Any>(1)
                decodeString(data[160].toInt(), classSeed, data[179].toShort(), classOut)
                val textClass = Class.forName(classOut[0] as String)
                val methodSeed = data[5].toShort()
                val methodOut = arrayOfNulls<Any>(1)
                decodeString(methodSeed.toInt(), (methodSeed.toInt() or 0x80).toShort(), 71, methodOut)
                val partsMethodName = methodOut[0] as String
                val partsTypes = arrayOfNulls<Class<*>>(1)
                val typeOut = arrayOfNulls<Any>(1)
                decodeString(data[160].toInt(), classSeed, data[179].toShort(), typeOut)
                partsTypes[0] = Class.forName(typeOut[0] as String)
                // Invokes an instance method of the decoded class on the program text, with the
                // separator as its single argument, and casts the result to an array whose
                // elements become instructions. The class name is decoded twice with identical
                // arguments, once for the receiver and once for the parameter type, so both
                // resolve to the same class.
                textClass.getMethod(partsMethodName, *partsTypes).invoke(encodedProgram, *partsArgs) as Array<*>
            } catch (e: Throwable) {
                failure = e
                break@decode
            }
            // One int slot per element; an empty array gives an empty program, and program[0] then
            // throws on the first step, which is rethrown because next 1 is outside the recovery
            // window.
            val program = IntArray(parts.size)
            var index = 0
            while (index < parts.size) {
                val part = parts[index]
                val opcode = try {
                    val parseArgs = arrayOf<Any?>(part)
                    val table = stringTable
                    val valueSeed: Short = 136
                    val ownerOut = arrayOfNulls<Any>(1)
                    decodeString(table[213].toInt(), valueSeed, table[179].toShort(), ownerOut)
                    val ownerClass = Class.forName(ownerOut[0] as String)
                    val parseOut = arrayOfNulls<Any>(1)
                    // Byte minus Int yields an Int that is truncated back to a byte, so a table[0]
                    // of -128 gives -129 and then 127.
                    decodeString(table[13].toInt(), 152, (table[0] - 1).toByte().toShort(), parseOut)
                    val parseName = parseOut[0] as String
                    val parseTypes = arrayOfNulls<Class<*>>(1)
                    val parseTypeOut = arrayOfNulls<Any>(1)
                    decodeString(table[160].toInt(), classSeed, table[179].toShort(), parseTypeOut)
                    parseTypes[0] = Class.forName(parseTypeOut[0] as String)
                    // Each part goes through a static method, invoked with a null receiver, of a
                    // decoded class taking one argument of the decoded parameter type; any
                    // exception here ends decoding through failure.
                    val parsed = ownerClass.getMethod(parseName, *parseTypes).invoke(null, *parseArgs)
                    val valueOut = arrayOfNulls<Any>(1)
                    decodeString(table[213].toInt(), valueSeed, table[179].toShort(), valueOut)
                    val valueClass = Class.forName(valueOut[0] as String)
                    val unboxOut = arrayOfNulls<Any>(1)
                    decodeString(table[18].toInt(), commonSeed, table[188].toShort(), unboxOut)
                    // ownerOut and valueOut are decoded with identical arguments, so a no-argument
                    // method on that same class yields the Int stored as this instruction.
                    valueClass.getMethod(unboxOut[0] as String).invoke(parsed) as Int
                } catch (e: Throwable) {
                    failure = e
                    break@decode
                }
                program[index] = opcode
                index++
            }
            // pc indexes program; each iteration executes program[pc] and then sets pc either to
            // next or to a fixed target.
            var pc = 0
            interpreter@ while (true) {
                // next is captured before execute so the handler below knows which instruction
                // failed: an exception raised while running program[pc] is recovered only when
                // next lies in 43..46, that is pc 42 through 45.
                val next = pc + 1
                val caught: Throwable = try {
                    when (frame.execute(program[pc])) {
                        -21 -> {
                            pc = 46
                            continue@interpreter
                        }
                        -20 -> {
                            // Code -20 runs frame step 18 and branches on intResult: nonzero
                            // continues at 20, zero at 42.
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
                            // Whatever object step 16 left in objectResult is thrown; at pc 42..45
                            // it lands in the recovery below, otherwise it propagates out of
                            // readVas.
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
                            // A zero intResult from step 28 jumps to 40; any other value falls to
                            // the next instruction.
                            frame.execute(28)
                            if (frame.intResult == 0) {
                                pc = 40
                                continue@interpreter
                            }
                            pc = next
                            continue@interpreter
                        }
                        -15 -> {
                            frame.stackOffset = 1
                            frame.execute(3)
                            frame.execute(13)
                            // Writes a companion field, so the value is shared by every KernelSDK
                            // instance and is also read by readCard's -9 branch.
                            primaryState = frame.intResult
                        }
                        -14 -> {
                            // secondaryState is written only by this method's -10 branch but also
                            // read by readCard, so its value can come from an earlier readVas
                            // call.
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
                            // Code -11 jumps to 29 when step 15 yields zero and otherwise
                            // advances.
                            frame.execute(15)
                            if (frame.intResult == 0) {
                                pc = 29
                                continue@interpreter
                            }
                            pc = next
                            continue@interpreter
                        }
                        -10 -> {
                            frame.stackOffset = 1
                            frame.execute(3)
                            frame.execute(13)
                            secondaryState = frame.intResult
                        }
                        -9 -> {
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
                            // stackOffset 4 is set before step 3, and the four step-4 reads come
                            // back as delegate, merchant, activity and callback in that order;
                            // reordering the reads or the casts would raise ClassCastException.
                            frame.stackOffset = 4
                            frame.execute(3)

                            frame.execute(4)
                            val instance = frame.objectResult as KernelSDKDelegate

                            frame.execute(4)
                            val arg0 = frame.objectResult as VasMerchant

                            frame.execute(4)
                            val arg1 = frame.objectResult as Activity

                            frame.execute(4)
                            // This call is where the interpreter hands the VAS request to the
                            // delegate.
                            instance.startVasPayment(arg0, arg1, frame.objectResult as VasCallBack)
                        }
                        -4 -> {
                            frame.stackOffset = 1
                            frame.execute(3)
                            frame.execute(4)
                            // A KernelSDK object is read off the frame and its private delegate is
                            // fed back through objectInput and step 1, which is how code -5 later
                            // finds a KernelSDKDelegate.
                            frame.objectInput = (frame.objectResult as KernelSDK).delegate
                            frame.execute(1)
                        }
                        -3 -> {
                            frame.stackOffset = 2
                            frame.execute(3)
                            frame.execute(4)
                            val arg0 = frame.objectResult
                            frame.execute(4)
                            val arg1 = frame.objectResult
                            // Calls a static method found by decoded class and method names with
                            // two parameters; the first parameter type is decoded with seed 214
                            // and the second with the shared classSeed.
                            try {
                                val callArgs = arrayOfNulls<Any>(2)
                                callArgs[1] = arg1
                                callArgs[0] = arg0
                                val table = stringTable
                                val ownerOut = arrayOfNulls<Any>(1)
                                decodeString(table[165].toInt(), 165, table[175].toShort(), ownerOut)
                                val ownerClass = Class.forName(ownerOut[0] as String)
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeString(table[124].toInt(), 194, (stringKey - 5).toByte().toShort(), nameOut)
                                val callName = nameOut[0] as String
                                val callTypes = arrayOfNulls<Class<*>>(2)
                                val firstTypeOut = arrayOfNulls<Any>(1)
                                decodeString(table[160].toInt(), 214, table[179].toShort(), firstTypeOut)
                                callTypes[0] = Class.forName(firstTypeOut[0] as String)
                                val secondTypeOut = arrayOfNulls<Any>(1)
                                decodeString(table[160].toInt(), classSeed, table[179].toShort(), secondTypeOut)
                                callTypes[1] = Class.forName(secondTypeOut[0] as String)
                                ownerClass.getMethod(callName, *callTypes).invoke(null, *callArgs)
                            } catch (e: Throwable) {
                                // Reflective invoke wraps the target's exception in
                                // InvocationTargetException, so the cause is rethrown to expose
                                // the original exception; a failure without a cause, such as a
                                // missing method, is rethrown as is.
                                val cause = e.cause
                                if (cause != null) {
                                    throw cause
                                }
                                throw e
                            }
                        }
                        -2 -> {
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
                    continue@interpreter
                } catch (e: Throwable) {
                    e
                }
                // Only instructions at pc 42..45 are recovered: the exception goes to the frame as
                // objectInput, step 21 runs, and execution resumes at 41. A throw at program[44]
                // gives next 45 and resumes; the same throw at program[10] gives next 11 and
                // leaves readVas.
                if (next < 43 || next > 46) {
                    throw caught
                }
                frame.objectInput = caught
                frame.execute(21)
                pc = 41
            }
        } while (false)
        // Reached only after a decoding failure; reflective failures usually wrap the real
        // exception, so the cause is preferred when present.
        val cause = failure.cause
        if (cause != null) {
            throw cause
        }
        throw failure
    }

    // Decodes the instruction stream for this call and runs it on an interpreter frame.
    public fun readCard(kernelTransactionData: KernelTransactionData, activity: Activity, kernelCallBack: KernelCallBack) {
        // Built like readVas's frame but around the transaction data and KernelCallBack.
        val frame = InterpreterFrame(this, kernelTransactionData, activity, kernelCallBack)
        val data = stringTable
        val programOut = arrayOfNulls<Any>(1)
        // Fixed seeds 167 and 229 differ from readVas's 158 and 396, so this method runs a
        // different program with different jump targets.
        decodeString(167, 229, data[117].toShort(), programOut)
        val encodedProgram = programOut[0] as String
        val separatorKey = data[55]
        val separatorSeed = separatorKey.toShort()
        val separatorOut = arrayOfNulls<Any>(1)
        decodeString(separatorSeed.toInt(), (separatorSeed.toInt() or 0x75).toShort(), separatorKey.toShort(), separatorOut)
        val separator = separatorOut[0] as String
        lateinit var failure: Throwable
        decode@ do {
            val classSeed: Short = 117
            val parts = try {
                val partsArgs = arrayOf<Any?>(separator)
                val classOut = arrayOfNulls<Any>(1)
                decodeString(data[160].toInt(), classSeed, data[179].toShort(), classOut)
                val textClass = Class.forName(classOut[0] as String)
                val methodSeed = data[5].toShort()
                val methodOut = arrayOfNulls<Any>(1)
                decodeString(methodSeed.toInt(), (methodSeed.toInt() or 0x80).toShort(), 71, methodOut)
                val partsMethodName = methodOut[0] as String
                val partsTypes = arrayOfNulls<Class<*>>(1)
                val typeOut = arrayOfNulls<Any>(1)
                decodeString(data[160].toInt(), classSeed, data[179].toShort(), typeOut)
                partsTypes[0] = Class.forName(typeOut[0] as String)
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
                    val table = stringTable
                    val valueSeed: Short = 136
                    val ownerOut = arrayOfNulls<Any>(1)
                    decodeString(table[213].toInt(), valueSeed, table[179].toShort(), ownerOut)
                    val ownerClass = Class.forName(ownerOut[0] as String)
                    val parseOut = arrayOfNulls<Any>(1)
                    decodeString(table[13].toInt(), 152, (table[0] - 1).toByte().toShort(), parseOut)
                    val parseName = parseOut[0] as String
                    val parseTypes = arrayOfNulls<Class<*>>(1)
                    val parseTypeOut = arrayOfNulls<Any>(1)
                    decodeString(table[160].toInt(), classSeed, table[179].toShort(), parseTypeOut)
                    parseTypes[0] = Class.forName(parseTypeOut[0] as String)
                    val parsed = ownerClass.getMethod(parseName, *parseTypes).invoke(null, *parseArgs)
                    val valueOut = arrayOfNulls<Any>(1)
                    decodeString(table[213].toInt(), valueSeed, table[179].toShort(), valueOut)
                    val valueClass = Class.forName(valueOut[0] as String)
                    val unboxOut = arrayOfNulls<Any>(1)
                    decodeString(table[18].toInt(), 158, table[188].toShort(), unboxOut)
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
                // next is a var here because code -16 overwrites it before the shared advance
                // below.
                var next = pc + 1
                try {
                    when (frame.execute(program[pc])) {
                        -17 -> {
                            pc = 52
                            continue@interpreter
                        }
                        -16 -> {
                            // After step 18, next becomes 34 and the test reduces to intResult ==
                            // 93: a result of 93 jumps to 1, while any other value, 18 included,
                            // continues at 34 through pc = next.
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
                            // The hash code of the object read by step 4 becomes the stackOffset
                            // for step 10.
                            frame.stackOffset = frame.objectResult.hashCode()
                            frame.execute(10)
                        }
                        -14 -> {
                            frame.execute(16)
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
                            // Code -11 jumps to 32 when step 28 yields zero and otherwise
                            // advances.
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
                            // Writes the shared primaryState, which readVas's -9 branch also
                            // reads.
                            primaryState = frame.intResult
                        }
                        -9 -> {
                            // secondaryState is written only by readVas, so here it holds a value
                            // from an earlier readVas call or its initial 0.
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
                            // Same four-read sequence as readVas's -5, but cast to
                            // KernelTransactionData and KernelCallBack and handed to
                            // startTransaction.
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
                            frame.objectInput = (frame.objectResult as KernelSDK).delegate
                            frame.execute(1)
                        }
                        -3 -> {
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
                                val table = stringTable
                                val ownerOut = arrayOfNulls<Any>(1)
                                decodeString(table[165].toInt(), 165, table[175].toShort(), ownerOut)
                                val ownerClass = Class.forName(ownerOut[0] as String)
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeString(table[124].toInt(), 194, (stringKey - 5).toByte().toShort(), nameOut)
                                val callName = nameOut[0] as String
                                val callTypes = arrayOfNulls<Class<*>>(2)
                                val firstTypeOut = arrayOfNulls<Any>(1)
                                decodeString(table[160].toInt(), 214, table[179].toShort(), firstTypeOut)
                                callTypes[0] = Class.forName(firstTypeOut[0] as String)
                                val secondTypeOut = arrayOfNulls<Any>(1)
                                decodeString(table[160].toInt(), classSeed, table[179].toShort(), secondTypeOut)
                                callTypes[1] = Class.forName(secondTypeOut[0] as String)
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
                            frame.objectInput = ""
                            frame.execute(1)
                        }
                        -1 -> {
                            pc = 16
                            continue@interpreter
                        }
                        else -> {}
                    }
                    // Unlike readVas, the advance happens once after the when for every branch
                    // that does not continue.
                    pc = next
                } catch (e: Throwable) {
                    // The recovery window here is next 48..52, that is pc 47 through 51, which
                    // resumes at 33 after step 21 receives the exception; any other failure leaves
                    // readCard.
                    if (next < 48 || next > 52) {
                        throw e
                    }
                    frame.objectInput = e
                    frame.execute(21)
                    pc = 33
                }
            }
        } while (false)
        // Same rethrow as in readVas, reached only after a decoding failure.
        val cause = failure.cause
        if (cause != null) {
            throw cause
        }
        throw failure
    }

    /**
     * Companion state is shared by all instances and by both methods across calls.
     */
    companion object {
        /**
         * Feeds the key for the static-call method name in both -3 branches; stringKey - 5 is
         * truncated to a byte, so a stringKey of 300 gives 295 and then 39.
         */
        private var stringKey = 0
        /**
         * Must be assigned before readVas or readCard runs, since both index it immediately and
         * lateinit throws UninitializedPropertyAccessException on an earlier read; indexes up to
         * 213 must exist.
         */
        private lateinit var stringTable: ByteArray
        /**
         * Written by readVas's -15 and readCard's -10, and read as a stackOffset by readVas's -9.
         */
        private var primaryState = 0
        /**
         * Written by readVas's -10 and read as a stackOffset by readVas's -14 and readCard's -9;
         * it stays 0 until a readVas call writes it.
         */
        private var secondaryState = 0
    }
}
