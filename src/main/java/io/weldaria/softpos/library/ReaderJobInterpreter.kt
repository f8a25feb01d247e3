/*
 * Runs reader jobs by interpreting a list of integer steps. Each step goes to a ReaderJobContext
 * frame, and the code that step returns picks an extra action or a jump. Each entry point rebuilds
 * its step list on every call. It decodes names from the byte table with decodeString, then makes
 * reflective calls that split a text into parts and turn each part into an Int. The -3 case in
 * invoke can call runJob on a ReaderJobState and store the result in the frame. The singleton
 * keeps counter and savedMode between calls, so the values one job sees depend on which jobs ran
 * before it.
 */
package io.weldaria.softpos.library

import io.weldaria.softpos.utils.WeldaRiaError
import kotlin.jvm.internal.Lambda

@Suppress("warnings")
internal object ReaderJobInterpreter : Lambda<Any?>(1), (Any?) -> Any? {
    /**
     * Byte table read by decodeString. It stays null until initOpcodes runs, and every entry point
     * dereferences it with !!, so it must be set before any call.
     */
    private var opcodes: ByteArray? = null
    /**
     * Source for the masked lengths, start values and offsets passed to decodeString. After init
     * it holds 123, and changing it changes which table entries are read.
     */
    private var mode: Int = 0
    /**
     * Written by the -8 case in invoke from frame.compareResult. Read by the -12 case in runJob as
     * the frame's argCount. It starts at 0.
     */
    private var counter: Int = 0
    /**
     * Written by the -13 case in runJob and read by the -7 case in invoke. It starts at 1, so an
     * invoke that reaches -7 before any runJob has hit -13 passes 1.
     */
    private var savedMode: Int = 1

    init {
        // The reset runs before initOpcodes, which sets mode to 123. Moving it after that call
        // would leave mode at 0 and change every masked decodeString argument.
        mode = 0
        initOpcodes()
        counter = 0
        savedMode = 1
    }

    /**
     * Stores in [from_score] a string of [length] + 1 characters. The first one is [startValue] + 44,
     * each following one adds the next table entry minus one, reading the table from [offset] + 4.
     */
    private fun decodeString(length: Short, startValue: Short, offset: Int, from_score: Array<String?>) {
        // Reads length entries starting four past offset. The range offset + 4 through offset + 3
        // + length must stay inside the table, or the read throws ArrayIndexOutOfBoundsException.
        var index = offset + 4
        // Example: startValue 20, length 2 and entries 3 and 5 give the codes 64, 66 and 70,
        // because each step adds the entry minus one.
        var value = startValue + 44
        val opcodes = opcodes
        // The result has length + 1 characters. A length of 0 yields one character and reads no
        // table entry.
        val size = length + 1
        val chars = ByteArray(size)
        var i: Int
        if (opcodes == null) {
            val start = index
            i = 0
            index++
            value = size + start - 1
        } else {
            i = 0
        }
        while (true) {
            // toByte keeps the low eight bits, and ISO-8859-1 maps each byte to the code point
            // with the same unsigned value. A running value of 300 therefore becomes character 44.
            chars[i] = value.toByte()
            if (++i == size) {
                // The string is passed back through the one-element array, not returned. Callers
                // read index 0 and cast it to String.
                from_score[0] = String(chars, Charsets.ISO_8859_1)
                return
            }
            val step = opcodes!![index]
            index++
            value = value + step - 1
        }
    }

    private fun initOpcodes() {
        opcodes = byteArrayOf(42,38,105,-54,5,-4,7,-5,2,6,-5,2,7,-6,7,-5,2,8,-7,2,9,-8,2,10,-9,2,11,-10,2,12,-11,2,13,-12,12,-10,12,-10,13,-11,2,5,0,-3,6,0,-3,2,5,1,-4,2,5,2,-5,6,1,-4,6,2,-5,6,3,-6,6,4,-7,6,5,-8,2,5,3,-6,6,6,-9,2,5,4,-7,2,5,5,-8,2,5,6,-9,2,5,6,-8,22,-20,-50,63,-10,14,-6,-56,38,34,-1,-8,6,-6,-2,-3,-2,12,-8,22,-20,-50,63,-10,14,-6,-56,28,38,7,-14,3,-1,14,-20,12,10,-15,-21,24,6,7,-29,12,12,10,-15,5,6,-7,-2,6,-63,61,13,-8,-62,60,6,7,-14,14,-3,-12,12,-61,28,38,7,-1,-8,6,6,-9,-5,17,6,-2,-1,9,-28,34,6,-37,40,-8,1,-27,18,18,-16,13,-7,16,-14,14,-8,22,-20,-50,63,-10,14,-6,-56,34,20,9,-4,-1,18,18,-12,-31,45,5,-19,12,-8,22,-20,-50,63,-10,14,-6,-56,21,46,1,-2,-6,-3,14,5,-4,6,8,-11,2,6,-5,2,7,-6,2,8,-7,12,-10,12,-10,13,-11,2,9,-8,6,0,-3,2,10,-9,2,11,-10,6,9,-12,7,-1,-3,2,12,-11,6,6,-9,2,13,-12,2,5,0,-3,2,5,1,-4,2,5,2,-5,7,1,-5,7,-5,2,6,-5,2,7,-6,7,2,-6,2,5,3,-6,7,3,-7,2,8,-7,2,5,4,-7,7,5,-9,2,5,5,-8,7,6,-10,2,5,5)
        // Setting mode here gives the masks in invoke and runJob their values. It works only
        // because the init block resets mode before calling this method.
        mode = 123
    }

    override fun invoke(inputValue: Any?): Any? {
        // The frame carries the input plus argCount, resultValue, compareResult and inputValue,
        // which the cases below read and write around frame.execute.
        val frame = ReaderJobContext(this, inputValue)
        val table = opcodes!!
        val receiverStart = table[49]
        val receiverOut = arrayOfNulls<String>(1)
        // For the receiver text, the same table entry supplies the start value and, ORed with a
        // constant, the offset.
        decodeString(100.toShort(), receiverStart.toShort(), receiverStart.toInt() or 0xde, receiverOut)
        val pc_error_string = receiverOut[0] as String
        val argumentStart = table[42]
        val argumentOut = arrayOfNulls<String>(1)
        decodeString(argumentStart.toShort(), argumentStart.toShort(), argumentStart.toInt() or 0x58, argumentOut)
        val argumentText = argumentOut[0] as String

        // Calls a reflectively found method on the decoded receiver string with the decoded
        // argument. The result must be an array, and each of its elements becomes one step.
        val parts = try {
            val arguments = arrayOf<Any?>(argumentText)
            val currentMode = mode
            val classOut = arrayOfNulls<String>(1)
            decodeString((-table[130]).toByte().toShort(), (-table[149]).toByte().toShort(), currentMode and 0x1dc, classOut)
            val targetClass = Class.forName(classOut[0] as String)
            val nameStart = table[65]
            val nameValue = (nameStart.toInt() or 0x43).toByte()
            val nameOut = arrayOfNulls<String>(1)
            decodeString(nameStart.toShort(), nameValue.toShort(), nameValue.toInt() or 0x20, nameOut)
            val methodName = nameOut[0] as String
            val argTypesReader = arrayOfNulls<Class<*>>(1)
            val typeOut = arrayOfNulls<String>(1)
            decodeString((-table[130]).toByte().toShort(), (-table[149]).toByte().toShort(), currentMode and 0x1dc, typeOut)
            argTypesReader[0] = Class.forName(typeOut[0] as String)
            targetClass.getMethod(methodName, *argTypesReader).invoke(pc_error_string, *arguments) as Array<*>
        } catch (e: Throwable) {
            // On any failure, the cause is rethrown when there is one, so a reflective wrapper
            // exception reaches the caller as the exception it wraps.
            throw e.cause ?: e
        }

        // Each part goes through a static one-argument method looked up by decoded names, then
        // through a no-argument method on the parsed value, which must return an Int.
        val opcodeArray = IntArray(parts.size)
        for (index in parts.indices) {
            opcodeArray[index] = try {
                val loopTable = opcodes!!
                val currentMode = mode
                val classOut = arrayOfNulls<String>(1)
                decodeString(loopTable[186].toShort(), (-loopTable[149]).toByte().toShort(), currentMode and 0x1ef, classOut)
                val parserClass = Class.forName(classOut[0] as String)
                val methodOut = arrayOfNulls<String>(1)
                decodeString(loopTable[9].toShort(), (currentMode and 0x1ce).toByte().toShort(), currentMode.toShort().toInt(), methodOut)
                val methodName = methodOut[0] as String
                val typeOut = arrayOfNulls<String>(1)
                decodeString((-loopTable[130]).toByte().toShort(), (-loopTable[149]).toByte().toShort(), currentMode and 0x1dc, typeOut)
                val parsed = parserClass.getMethod(methodName, Class.forName(typeOut[0] as String)).invoke(null, parts[index])
                val valueClassOut = arrayOfNulls<String>(1)
                decodeString(loopTable[186].toShort(), (-loopTable[149]).toByte().toShort(), currentMode and 0x1ef, valueClassOut)
                val valueClass = Class.forName(valueClassOut[0] as String)
                val valueMethodOut = arrayOfNulls<String>(1)
                decodeString(loopTable[6].toShort(), loopTable[146].toShort(), 129, valueMethodOut)
                valueClass.getMethod(valueMethodOut[0] as String).invoke(parsed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // pc indexes opcodeArray. A case that continues sets pc itself; every other case falls
        // through to pc + 1.
        var pc = 0
        dispatch@ while (true) {
            val next = pc + 1
            // The -12 case throws from inside this try. Its Throwable therefore also reaches the
            // handler below and is diverted there when next lies in the window.
            try {
                // Codes without a case just advance. -6 runs step 9 and returns resultValue. -3
                // pops a ReaderJobInterpreter and a ReaderJobState, runs runJob and stores the
                // result as inputValue. -8 copies compareResult into counter, where later runJob
                // calls read it.
                when (frame.execute(opcodeArray[pc])) {
                    -15 -> { pc = 28; continue@dispatch }
                    -14 -> {
                        // Step 25 runs first, then compareResult picks the branch: 35 goes to
                        // index 1, and any other value goes to index 20.
                        frame.execute(25)
                        if (frame.compareResult != 35) { pc = 20; continue@dispatch }
                        pc = 1
                        continue@dispatch
                    }
                    -13 -> { frame.argCount = 1; frame.execute(3); frame.execute(4); frame.argCount = frame.resultValue!!.hashCode(); frame.execute(5) }
                    -12 -> { frame.execute(9); throw frame.resultValue as Throwable }
                    -11 -> { pc = 29; continue@dispatch }
                    -10 -> { pc = 31; continue@dispatch }
                    -9 -> { frame.execute(21); if (frame.compareResult == 0) { pc = 18; continue@dispatch } }
                    -8 -> { frame.argCount = 1; frame.execute(3); frame.execute(6); counter = frame.compareResult }
                    -7 -> { frame.argCount = savedMode; frame.execute(5) }
                    -6 -> { frame.execute(9); return frame.resultValue }
                    -5 -> { pc = 11; continue@dispatch }
                    -4 -> { pc = 9; continue@dispatch }
                    -3 -> { frame.argCount = 2; frame.execute(3); frame.execute(4); val job = frame.resultValue as ReaderJobInterpreter; frame.execute(4); frame.inputValue = job.runJob(frame.resultValue as ReaderJobState?); frame.execute(1) }
                    -2 -> { frame.argCount = 1; frame.execute(3); frame.execute(4); frame.inputValue = frame.resultValue as ReaderJobState?; frame.execute(1) }
                    -1 -> { pc = 5; continue@dispatch }
                }
                // Reached only when a case did not continue, so execution moves to the step after
                // the one just run.
                pc = next
            } catch (classNotFoundException_: Throwable) {
                // A failure at steps 24..28 (counted from one) resumes at the handler at step 19
                if (next < 24 || next > 28) {
                    // Outside the window the throwable leaves invoke unchanged, including one
                    // raised by the -12 case.
                    throw classNotFoundException_
                }
                // The caught throwable is handed to the frame as inputValue before step 28 runs.
                frame.inputValue = classNotFoundException_
                frame.execute(28)
                pc = 19
            }
        }
    }

    /**
     * Runs a nested job for the -3 case in invoke. It builds its step list the way invoke does,
     * but its dispatch has no catch, so any failure leaves runJob directly.
     */
    fun runJob(inputValue: ReaderJobState?): Boolean? {
        val frame = ReaderJobContext(this, inputValue)
        val currentMode = mode
        val table = opcodes!!
        val receiverStart = table[49]
        val receiverOffset = table[42].toShort()
        val receiverOut = arrayOfNulls<String>(1)
        // The receiver's length and offset come from other expressions than in invoke, with mode
        // and 0x1dc as the length and table[42] as the offset.
        decodeString((currentMode and 0x1dc).toByte().toShort(), receiverStart.toShort(), receiverOffset.toInt(), receiverOut)
        val pc_error_string = receiverOut[0] as String
        val argumentStart = table[42]
        val argumentOut = arrayOfNulls<String>(1)
        decodeString(argumentStart.toShort(), argumentStart.toShort(), argumentStart.toInt() or 0x58, argumentOut)
        val argumentText = argumentOut[0] as String

        val parts = try {
            val arguments = arrayOf<Any?>(argumentText)
            val classOut = arrayOfNulls<String>(1)
            decodeString((-table[130]).toByte().toShort(), (-table[149]).toByte().toShort(), currentMode and 0x1dc, classOut)
            val targetClass = Class.forName(classOut[0] as String)
            val nameStart = table[65]
            val nameValue = (nameStart.toInt() or 0x43).toByte()
            val nameOut = arrayOfNulls<String>(1)
            decodeString(nameStart.toShort(), nameValue.toShort(), nameValue.toInt() or 0x20, nameOut)
            val str = nameOut[0] as String
            val argTypesReader = arrayOfNulls<Class<*>>(1)
            val typeOut = arrayOfNulls<String>(1)
            decodeString((-table[130]).toByte().toShort(), (-table[149]).toByte().toShort(), currentMode and 0x1dc, typeOut)
            argTypesReader[0] = Class.forName(typeOut[0] as String)
            targetClass.getMethod(str, *argTypesReader).invoke(pc_error_string, *arguments) as Array<*>
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        // Converts parts to Ints the same way invoke does, written as an index loop.
        val opcodeArray = IntArray(parts.size)
        var index2 = 0
        while (index2 < parts.size) {
            opcodeArray[index2] = try {
                val loopTable = opcodes!!
                val loopMode = mode
                val classOut = arrayOfNulls<String>(1)
                decodeString(loopTable[186].toShort(), (-loopTable[149]).toByte().toShort(), loopMode and 0x1ef, classOut)
                val parserClass = Class.forName(classOut[0] as String)
                val methodOut = arrayOfNulls<String>(1)
                decodeString(loopTable[9].toShort(), (loopMode and 0x1ce).toByte().toShort(), loopMode.toShort().toInt(), methodOut)
                val methodName = methodOut[0] as String
                val typeOut = arrayOfNulls<String>(1)
                decodeString((-loopTable[130]).toByte().toShort(), (-loopTable[149]).toByte().toShort(), loopMode and 0x1dc, typeOut)
                val parsed = parserClass.getMethod(methodName, Class.forName(typeOut[0] as String)).invoke(null, parts[index2])
                val valueClassOut = arrayOfNulls<String>(1)
                decodeString(loopTable[186].toShort(), (-loopTable[149]).toByte().toShort(), loopMode and 0x1ef, valueClassOut)
                val valueClass = Class.forName(valueClassOut[0] as String)
                val valueMethodOut = arrayOfNulls<String>(1)
                decodeString(loopTable[6].toShort(), loopTable[146].toShort(), 129, valueMethodOut)
                valueClass.getMethod(valueMethodOut[0] as String).invoke(parsed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            index2++
        }

        var pc = 0
        dispatch@ while (true) {
            // next is mutable here. -16, -15 and -14 only change where the fall-through goes,
            // while -10, -9 and -1 jump directly.
            var next = pc + 1
            // -11 returns resultValue cast to Boolean?, the only normal exit. -13 stores
            // compareResult in savedMode for invoke, and -12 passes counter as argCount to step 5.
            when (frame.execute(opcodeArray[pc])) {
                -16 -> next = 15
                -15 -> next = 28
                -14 -> { frame.execute(17); if (frame.compareResult == 0) next = 27 }
                -13 -> { frame.argCount = 1; frame.execute(3); frame.execute(6); savedMode = frame.compareResult }
                -12 -> { frame.argCount = counter; frame.execute(5) }
                -11 -> { frame.execute(9); return frame.resultValue as Boolean? }
                -10 -> { pc = 1; continue@dispatch }
                -9 -> { pc = 17; continue@dispatch }
                -8 -> {
                    frame.argCount = 1; frame.execute(3); frame.execute(6)
                    // A nonzero compareResult becomes true. The value is then boxed through a
                    // static method that takes a primitive boolean.
                    val flag = frame.compareResult != 0
                    val boxed = try {
                        val caseTable = opcodes!!
                        val classOut = arrayOfNulls<String>(1)
                        decodeString(caseTable[186].toShort(), (-caseTable[149]).toByte().toShort(), 207, classOut)
                        val boxClass = Class.forName(classOut[0] as String)
                        val caseMode = mode
                        val methodOut = arrayOfNulls<String>(1)
                        decodeString(caseTable[9].toShort(), (caseMode and 0x1ce).toByte().toShort(), caseMode.toShort().toInt(), methodOut)
                        boxClass.getMethod(methodOut[0] as String, Boolean::class.javaPrimitiveType).invoke(null, flag)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The boxed value is pushed as inputValue before step 1.
                    frame.inputValue = boxed
                    frame.execute(1)
                }
                -7 -> {
                    frame.argCount = 2; frame.execute(3); frame.execute(4)
                    val first = frame.resultValue
                    frame.execute(4)
                    val second = frame.resultValue
                    // The two popped values go to a static two-argument helper. Its Boolean result
                    // becomes argCount 1 or 0 for step 5.
                    val matches = try {
                        val caseTable = opcodes!!
                        val classOut = arrayOfNulls<String>(1)
                        decodeString((-caseTable[135]).toByte().toShort(), caseTable[96].toShort(), 136, classOut)
                        val helperClass = Class.forName(classOut[0] as String)
                        val methodOut = arrayOfNulls<String>(1)
                        decodeString(caseTable[6].toShort(), 53.toShort(), 200, methodOut)
                        val methodName = methodOut[0] as String
                        val firstTypeOut = arrayOfNulls<String>(1)
                        decodeString((-caseTable[130]).toByte().toShort(), (-caseTable[149]).toByte().toShort(), 185, firstTypeOut)
                        val firstType = Class.forName(firstTypeOut[0] as String)
                        val secondTypeOut = arrayOfNulls<String>(1)
                        decodeString((-caseTable[130]).toByte().toShort(), (-caseTable[149]).toByte().toShort(), 185, secondTypeOut)
                        val secondType = Class.forName(secondTypeOut[0] as String)
                        // Calling invoke with null as the receiver requires the found method to be
                        // static. An instance method would throw here.
                        if (helperClass.getMethod(methodName, firstType, secondType).invoke(null, first, second) as Boolean) 1 else 0
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    frame.argCount = matches
                    frame.execute(5)
                }
                -6 -> { frame.argCount = 1; frame.execute(3); frame.execute(4); val error = frame.resultValue as WeldaRiaError; frame.inputValue = ReaderJobState.Reader.Error(error); frame.execute(1) }
                -5 -> { frame.argCount = 1; frame.execute(3); frame.execute(4); frame.inputValue = frame.resultValue as WeldaRiaError?; frame.execute(1) }
                -4 -> { frame.inputValue = WeldaRiaError.TransactionCancelledError; frame.execute(1) }
                -3 -> {
                    // Pops two values the same way -7 does, but this helper's return value is
                    // discarded.
                    frame.argCount = 2; frame.execute(3); frame.execute(4)
                    val first = frame.resultValue
                    frame.execute(4)
                    val second = frame.resultValue
                    try {
                        val caseTable = opcodes!!
                        val classOut = arrayOfNulls<String>(1)
                        decodeString((-caseTable[135]).toByte().toShort(), caseTable[96].toShort(), 136, classOut)
                        val helperClass = Class.forName(classOut[0] as String)
                        val nameStart = caseTable[199]
                        val methodOut = arrayOfNulls<String>(1)
                        decodeString(nameStart.toShort(), (nameStart.toInt() or 0x23).toByte().toShort(), 165, methodOut)
                        val methodName = methodOut[0] as String
                        val firstTypeOut = arrayOfNulls<String>(1)
                        decodeString((-caseTable[130]).toByte().toShort(), (-caseTable[149]).toByte().toShort(), 185, firstTypeOut)
                        val firstType = Class.forName(firstTypeOut[0] as String)
                        val secondTypeOut = arrayOfNulls<String>(1)
                        decodeString((-caseTable[130]).toByte().toShort(), (-caseTable[149]).toByte().toShort(), mode and 0x1dc, secondTypeOut)
                        val secondType = Class.forName(secondTypeOut[0] as String)
                        helperClass.getMethod(methodName, firstType, secondType).invoke(null, first, second)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                -2 -> { frame.inputValue = ""; frame.execute(1) }
                -1 -> { pc = 11; continue@dispatch }
            }
            // Cases -6, -5, -4 and -2 push an error, a wrapped ReaderJobState.Reader.Error or a
            // string as inputValue, run step 1, then fall through here.
            pc = next
        }
    }
}
