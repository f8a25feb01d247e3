/*
 * Runs a small interpreter that drives a session through a CardOption built from the given context
 * and a 1/0 flag. startSession decodes strings to look up methods by reflection, uses them to turn
 * a decoded program text into an int array, then feeds each int in turn to cardOption.execute. A
 * negative result picks an action: a jump to another step, moving a value between the CardOption
 * registers and this object's fields, building a reader, throwing, or returning. The fields
 * persist across calls because this is a singleton, and byteTable must be assigned before
 * startSession runs. Errors thrown inside two guarded step ranges are passed to the CardOption and
 * resume at a handler step; any other error leaves the method.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders

import android.content.Context
import kotlin.jvm.JvmStatic

object NfcManager {

    /**
     * OR'ed with fixed constants to form decode keys, both when parsing opcodes and in the -3
     * action.
     */
    private var decodeKey: Int = 0
    private lateinit var charTable: CharArray
    /**
     * Written by the -8 action from the CardOption object register; the nullable cast lets a null
     * register clear it.
     */
    private var nfcReader: NfcReader? = null
    /**
     * Read on the first lines of startSession, so an unassigned table throws
     * UninitializedPropertyAccessException before any work is done.
     */
    private lateinit var byteTable: ByteArray
    private var seed: Long = 0L
    private var counter: Int = 0
    /**
     * Set by the -13 action from the CardOption int result and handed back as the stack offset by
     * the -21 action.
     */
    private var lastStatus: Int = 0
    /**
     * Set by the -22 action and handed back as the stack offset by the -12 action, the same
     * pattern as lastStatus.
     */
    private var mode: Int = 0

    /**
     * Builds the opcode array once, then loops until an action returns or an error escapes the
     * guarded ranges.
     */
    @JvmStatic
    fun startSession(context: Context, isNfcRead: Boolean) {

        val cardOption = CardOption(context, if (isNfcRead) 1 else 0)
        val table: ByteArray = byteTable
        val programOut = arrayOfNulls<Any>(1)
        // decodeString hands its result back through a one-slot array, which is read right after
        // as a nullable String.
        decodeString(2583, table[3004], 852, programOut)
        val programText = programOut[0] as String?
        val keyCode: Int = 1594
        val argumentOut = arrayOfNulls<Any>(1)
        // Adding one widens the byte to Int, and converting back to Byte wraps, so 127 becomes
        // -128.
        decodeString(2827, (table[3004] + 1).toByte(), keyCode, argumentOut)
        val methodArgument = argumentOut[0] as String?
        val typeCode: Int = 2812

        // Splits the decoded program text into its opcode elements.
        val rawOpcodes: Array<Any?> = try {
            val args = arrayOf<Any?>(methodArgument)
            val ownerOut = arrayOfNulls<Any>(1)
            // Class.forName throws if the decoded name is unknown; the catch below rethrows it.
            decodeString(typeCode, table[31], keyCode, ownerOut)
            val clazz = Class.forName(ownerOut[0] as String)
            val nameByte = table[144]
            val nameOut = arrayOfNulls<Any>(1)
            // The key mixes the table byte with 0x628; byte 5 gives 0x62D, which is 1581, while a
            // negative byte is sign-extended, so -1 stays -1.
            decodeString(2823, nameByte, (nameByte.toInt() or 0x628).toShort().toInt(), nameOut)
            val methodName = nameOut[0] as String
            val typeOut = arrayOfNulls<Any>(1)
            // Decoded with the same arguments as the owner class on the line above the method-name
            // lookup.
            decodeString(typeCode, table[31], keyCode, typeOut)
            val parameterTypes = arrayOf<Class<*>>(Class.forName(typeOut[0] as String))
            @Suppress("UNCHECKED_CAST")
            clazz.getMethod(methodName, *parameterTypes).invoke(programText, *args) as Array<Any?>
        } catch (e: Throwable) {
            // Reflection wraps the callee's exception, so its cause is rethrown to surface the
            // real error; with no cause the exception itself is rethrown.
            throw e.cause ?: e
        }

        // Converts every element into its integer opcode.
        val opcodes = IntArray(rawOpcodes.size)
        // The opcode array has the same length as the split result; an empty result leaves it
        // empty, so step 0 fails on the first read.
        for (index in rawOpcodes.indices) {
            val element = rawOpcodes[index]
            opcodes[index] = try {
                val args = arrayOf<Any?>(element)
                // Read again for each element, so every element is parsed with the current key.
                val salt = decodeKey
                val bytes: ByteArray = byteTable
                val ownerKey: Int = 1575
                val parserOut = arrayOfNulls<Any>(1)
                decodeString((salt or 0xa62).toShort().toInt(), bytes[31], ownerKey, parserOut)
                val parserClass = Class.forName(parserOut[0] as String)
                val parseByte = bytes[43]
                val parseOut = arrayOfNulls<Any>(1)
                decodeString(2821, parseByte, (parseByte.toInt() or 0x617).toShort().toInt(), parseOut)
                val parseName = parseOut[0] as String
                val typeOut = arrayOfNulls<Any>(1)
                decodeString(typeCode, bytes[31], keyCode, typeOut)
                val parameterTypes = arrayOf<Class<*>>(Class.forName(typeOut[0] as String))
                // Invoked with a null receiver, so the parse method is called as a static method.
                val parsed = parserClass.getMethod(parseName, *parameterTypes).invoke(null, *args)
                val valueOut = arrayOfNulls<Any>(1)
                decodeString((salt or 0xa62).toShort().toInt(), bytes[31], ownerKey, valueOut)
                val valueClass = Class.forName(valueOut[0] as String)
                val getterOut = arrayOfNulls<Any>(1)
                decodeString(2820, bytes[36], 1553, getterOut)
                // The value is cast to Int; any other type throws ClassCastException, which the
                // catch rethrows.
                valueClass.getMethod(getterOut[0] as String).invoke(parsed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Interpreter loop: negative results of cardOption select the next step,
        // errors inside guarded step ranges jump to their handler step.
        var step: Int = 0
        // Left only by the -10 return or by an exception that no guarded range covers.
        while (true) {
            // The default is to run the next opcode; jump actions replace it by setting step and
            // continuing.
            var nextStep = step + 1
            var failure: Throwable? = null
            try {
                // Each result not listed below falls to the empty else and moves on one step. A
                // step past the array end throws an index error, which is handled like any other
                // failure.
                when (cardOption.execute(opcodes[step])) {

                    -31 -> {
                        // continue skips both the failure check and the step = nextStep assignment
                        // at the end of the loop.
                        step = 64
                        continue
                    }

                    -30 -> {
                        cardOption.execute(104)
                        // Two-way branch on the result of execute(104): 38 goes to step 10, any
                        // other value to 12.
                        step = if (cardOption.intResult != 38) 12 else 10
                        continue
                    }

                    -29 -> {
                        step = 59
                        continue
                    }

                    -28 -> {
                        cardOption.execute(104)
                        // A zero result from execute(104) restarts at step 1; any other value goes
                        // to step 29.
                        step = if (cardOption.intResult != 0) 29 else 1
                        continue
                    }

                    -27 -> {
                        step = 54
                        continue
                    }

                    -26 -> {
                        cardOption.execute(104)
                        // The mirror of -30 with 33 as the test value: 33 goes to step 12,
                        // anything else to 10.
                        step = if (cardOption.intResult != 33) 10 else 12
                        continue
                    }

                    -25 -> {
                        step = 17
                        continue
                    }

                    -24 -> {
                        step = 51
                        continue
                    }

                    -23 -> {
                        cardOption.execute(17)
                        // Only a zero result jumps; otherwise the action falls through to the next
                        // step.
                        if (cardOption.intResult == 0) {
                            step = 49
                            continue
                        }
                    }

                    -22 -> {
                        // The stack offset is set before execute(3), and execute(13) then leaves
                        // the int that is stored in mode.
                        cardOption.stackOffset = 1
                        cardOption.execute(3)
                        cardOption.execute(13)
                        mode = cardOption.intResult
                    }

                    -21 -> {
                        cardOption.stackOffset = lastStatus
                        // lastStatus becomes the stack offset for execute(14).
                        cardOption.execute(14)
                    }

                    -20 -> {
                        step = 65
                        continue
                    }

                    -19 -> {
                        step = 67
                        continue
                    }

                    -18 -> {
                        cardOption.execute(5)
                        if (cardOption.intResult == 0) {
                            step = 39
                            continue
                        }
                    }

                    -17 -> {
                        cardOption.execute(6)
                        // The object register is thrown directly, so it goes through the
                        // guarded-range check like any other error.
                        throw cardOption.objectRegister as Throwable
                    }

                    -16 -> {
                        step = 60
                        continue
                    }

                    -15 -> {
                        step = 62
                        continue
                    }

                    -14 -> {
                        cardOption.execute(11)
                        if (cardOption.intResult == 0) {
                            step = 27
                            continue
                        }
                    }

                    -13 -> {
                        cardOption.stackOffset = 1
                        cardOption.execute(3)
                        cardOption.execute(13)
                        // Same sequence as -22, but the int goes into lastStatus.
                        lastStatus = cardOption.intResult
                    }

                    -12 -> {
                        cardOption.stackOffset = mode
                        // mode becomes the stack offset for execute(14).
                        cardOption.execute(14)
                    }

                    -11 -> {
                        step = 19
                        continue
                    }

                    -10 -> return

                    -9 -> {
                        step = 40
                        continue
                    }

                    -8 -> {
                        cardOption.stackOffset = 1
                        cardOption.execute(3)
                        cardOption.execute(4)
                        // Offset 1, then execute(4), fills the object register that is stored as
                        // the reader.
                        nfcReader = cardOption.objectRegister as NfcReader?
                    }

                    -7 -> {
                        step = 55
                        continue
                    }

                    -6 -> {
                        step = 57
                        continue
                    }

                    -5 -> {
                        cardOption.execute(5)
                        if (cardOption.intResult == 0) {
                            step = 9
                            continue
                        }
                    }

                    -4 -> {
                        cardOption.stackOffset = 2
                        cardOption.execute(3)
                        cardOption.execute(4)
                        val readerContext = cardOption.objectRegister as Context
                        cardOption.execute(13)
                        // A nonzero int result means true. The reader built from the register
                        // context is passed back as inputObject before execute(2).
                        cardOption.inputObject = createReader(readerContext, cardOption.intResult != 0)
                        cardOption.execute(2)
                    }

                    -3 -> {
                        cardOption.stackOffset = 2
                        cardOption.execute(3)
                        cardOption.execute(4)
                        val first = cardOption.objectRegister
                        cardOption.execute(4)
                        val second = cardOption.objectRegister
                        // Calls a static two-argument method on the two register objects; the
                        // first parameter type is decoded with a key mixed from decodeKey, the
                        // second with keyCode.
                        try {
                            val args = arrayOf<Any?>(first, second)
                            val bytes: ByteArray = byteTable
                            val ownerOut = arrayOfNulls<Any>(1)
                            decodeString(2798, bytes[25], 1546, ownerOut)
                            val owner = Class.forName(ownerOut[0] as String)
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeString(2807, bytes[3024], 1517, nameOut)
                            val methodName = nameOut[0] as String
                            val firstTypeOut = arrayOfNulls<Any>(1)
                            decodeString(typeCode, bytes[31], (decodeKey or 0x540).toShort().toInt(), firstTypeOut)
                            val firstType = Class.forName(firstTypeOut[0] as String)
                            val secondTypeOut = arrayOfNulls<Any>(1)
                            decodeString(typeCode, bytes[31], keyCode, secondTypeOut)
                            val secondType = Class.forName(secondTypeOut[0] as String)
                            owner.getMethod(methodName, firstType, secondType).invoke(null, *args)
                        } catch (e: Throwable) {
                            // Unwraps the reflective wrapper, as in the opcode parsing above.
                            throw e.cause ?: e
                        }
                    }

                    -2 -> {
                        cardOption.inputObject = ""
                        cardOption.execute(2)
                    }

                    -1 -> {
                        step = 14
                        continue
                    }

                    else -> {
                    }
                }
            } catch (e: Throwable) {
                // The error is held rather than rethrown so that the step it came from can be
                // checked against the guarded ranges.
                failure = e
            }

            if (failure != null) {
                // The ranges test nextStep, which is step + 1, so the guarded steps are 34 to 39
                // and 51 to 53. An error at step 36 gives nextStep 37 and resumes at 28.
                nextStep = when (nextStep) {
                    in 35..40 -> 28
                    in 52..54 -> 50
                    else -> throw failure
                }
                cardOption.inputObject = failure
                // The error is handed to the CardOption through inputObject before the jump; this
                // call is outside the try, so an error it throws leaves the loop.
                cardOption.execute(110)
            }
            step = nextStep
        }
    }
}
