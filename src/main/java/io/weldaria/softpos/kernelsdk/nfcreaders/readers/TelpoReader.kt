package io.weldaria.softpos.kernelsdk.nfcreaders.readers

import android.app.Activity
import android.content.Context
import android.widget.ExpandableListView
import com.common.apiutil.nfc.Nfc
import io.weldaria.softpos.kernelsdk.KernelCrashReportingSentry7
import io.weldaria.softpos.kernelsdk.nfcreaders.CardListener
import io.weldaria.softpos.kernelsdk.nfcreaders.NfcReader
import io.weldaria.softpos.kernelsdk.nfcreaders.readers.mockcards.MockVisaCard
import io.weldaria.softpos.kernelsdk.utils.KernelLogger
import strings.cipher.reader.CipherState
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

/**
 * Holds one Nfc handle, one coroutine scope and the current CardListener. The interpreted steps
 * read nfc and cardListener back from whichever TelpoReader the interpreter hands them, so the
 * instance that is started must be the one whose listener was set.
 */
class TelpoReader(
    @JvmField var context: Context
) : NfcReader {

    @JvmField
    var label: String

    /**
     * Built from context in init. The -4 step of transceive and the -2 steps of runNfcTask and
     * runCardLoop push this handle into the interpreter, read from a TelpoReader that the
     * interpreter supplies.
     */
    private val nfc: Nfc
    /**
     * Parent of every coroutine launched from scope. stop cancels only its children, never the job
     * itself, so scope stays usable and a later start can launch a new loop.
     */
    private val job: CompletableJob
    /**
     * Work launched here runs on Dispatchers.IO under job, so the blocking card loop runs off the
     * thread that calls start.
     */
    private val scope: CoroutineScope
    /**
     * Written only by the -2 step of setCardListener, which reads it from the interpreter as a
     * nullable value. It is read by the -8 step of runCardLoop and stays null until a listener has
     * been set.
     */
    private var cardListener: CardListener? = null

    /** Advanced by [stop]; a card loop started under an older value returns at its next step. */
    @Volatile
    private var loopGeneration = 0

    init {

        // Six ints that decodeString reads two at a time. Each int yields two 16-bit chars, so 12
        // chars come out and the first 11 become label.
        val encryptedValues = intArrayOf(
            -493779049, -42898419, 1416694514, -1473881424,
            918849009, -2091815763
        )


        // decodeString needs keySchedule, which the companion initializer has already set, because
        // a class is initialized before its first instance is constructed.
        label = run {
            // getPackedPositionGroup masks the group bits out of a packed position of 0 and
            // returns 0, so extractedIndex is 11, the number of chars kept for label.
            val extractedIndex = ExpandableListView.getPackedPositionGroup(0L) + 11
            // decodeString writes its result into slot 0 of this one-element array, and the cast
            // on the next line reads it back as a String.
            val decryptedOutput = arrayOfNulls<Any?>(1)
            decodeString( encryptedValues, extractedIndex, decryptedOutput)
            (decryptedOutput[0] as String).intern()
        }
        nfc = Nfc(context)
        job = Job()
        scope = CoroutineScope(Dispatchers.IO + job)
    }

    override fun isContextValid(activity: Activity): Boolean = true

    /**
     * Decodes a program and an argument string, converts the program to integer codes with
     * reflectively found methods, and runs it. The only host action outside the shared flags is
     * the -2 step, which calls the NfcReader default initialize with an activity read from the
     * interpreter. Returns when a step yields -5. Nothing here catches errors, so any failure,
     * including an index past the end of opcodes, propagates to the caller.
     */
    override fun initialize(activity: Activity) {
        // The interpreter receives this reader and the activity at construction, and the -2 step
        // later reads an NfcReader and an Activity back out of it.
        val sentry = KernelCrashReportingFallbackSdkSentry(this, activity)
        val programCode: Short = 236
        // Throws NullPointerException if stringTable has not been set. The indexes used in this
        // class reach 791, so the key needs at least 792 bytes.
        val key = stringTable!!
        // Negating a Byte yields an Int, and toByte wraps it back into range: a table byte of -128
        // gives 128, which wraps back to -128.
        val programKey = (-key[402]).toByte()
        val programOut = arrayOfNulls<Any>(1)
        // programCode and 0x177 is 100, so the program starts after table index 1776 - 100 = 1676
        // and is 337 - 236 = 101 characters long, reading table bytes 1677 through 1776.
        decodeTableString(programCode.toInt(), (programCode.toInt() and 0x177).toShort(), programKey.toInt(), programOut)
        val programText = programOut[0] as String
        val seed = stringSeed
        // If stringSeed is 39, the value initCipherTable sets, this is 1608 or 39 = 1647, because
        // the two values share no set bits.
        val argumentCode = (seed or 0x648).toShort()
        val argumentOut = arrayOfNulls<Any>(1)
        // With lengthOffset 336 the result is a single character computed from the key argument
        // alone, so no table byte is read for it.
        decodeTableString(336, argumentCode, (argumentCode.toInt() and 0x1da).toByte().toInt(), argumentOut)
        val argumentText = argumentOut[0] as String
        val typeCode: Short = 321

        // Split the encoded program into its instruction list.
        val parts = try {
            val typeOut = arrayOfNulls<Any>(1)
            // The type and the parameter type are decoded from identical arguments, so both name
            // the same class. The method found under the decoded name is invoked on programText
            // with argumentText, and it must return an array.
            decodeTableString(typeCode.toInt(), (seed or 0x648).toShort(), key[23].toInt(), typeOut)
            val type = Class.forName(typeOut[0] as String)
            val nameOut = arrayOfNulls<Any>(1)
            decodeTableString(332, 1632.toShort(), key[77].toInt(), nameOut)
            val name = nameOut[0] as String
            val paramOut = arrayOfNulls<Any>(1)
            decodeTableString(typeCode.toInt(), (seed or 0x648).toShort(), key[23].toInt(), paramOut)
            val paramType = Class.forName(paramOut[0] as String)
            type.getMethod(name, paramType).invoke(programText, argumentText) as Array<*>
        } catch (e: Throwable) {
            // Reflection wraps the callee's exception in InvocationTargetException, so rethrowing
            // the cause surfaces the original error. An error that has no cause, such as a failed
            // lookup, is rethrown as it is.
            throw e.cause ?: e
        }

        // One code per part, kept in order. If parts were empty, opcodes would be empty and the
        // first fetch at index 0 below would throw ArrayIndexOutOfBoundsException.
        val opcodes = IntArray(parts.size)
        for (index in parts.indices) {
            val part = parts[index]
            // Each part goes through a static method on a decoded class, invoked with a null
            // receiver, and then through a no-argument method on that result. The final value must
            // be an Int.
            opcodes[index] = try {
                val elementKey = stringTable!!
                val typeOut = arrayOfNulls<Any>(1)
                decodeTableString(320, 1628.toShort(), elementKey[23].toInt(), typeOut)
                val type = Class.forName(typeOut[0] as String)
                val nameOut = arrayOfNulls<Any>(1)
                decodeTableString(330, 1612.toShort(), elementKey[34].toInt(), nameOut)
                val name = nameOut[0] as String
                val paramOut = arrayOfNulls<Any>(1)
                decodeTableString(typeCode.toInt(), (stringSeed or 0x648).toShort(), elementKey[23].toInt(), paramOut)
                val parsed = type.getMethod(name, Class.forName(paramOut[0] as String)).invoke(null, part)
                val valueTypeOut = arrayOfNulls<Any>(1)
                decodeTableString(320, 1628.toShort(), elementKey[23].toInt(), valueTypeOut)
                val valueType = Class.forName(valueTypeOut[0] as String)
                val getterOut = arrayOfNulls<Any>(1)
                decodeTableString(329, 1606.toShort(), elementKey[46].toInt(), getterOut)
                valueType.getMethod(getterOut[0] as String).invoke(parsed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Run the instruction list on the sentry interpreter.
        var pc = 0
        // Starts at code 0. Each step hands one code to the interpreter. A result with no case
        // here falls through to the next index, while negative results jump, branch on
        // compareResult, or run a host action and then fall through. Only -5 leaves the loop.
        loop@ while (true) {
            val next = pc + 1
            when (sentry.execute(opcodes[pc])) {
                -15 -> { pc = 1; continue@loop }
                -14 -> { pc = 31; continue@loop }
                -13 -> {
                    // -13 runs interpreter code 18 and jumps to index 30 only when compareResult
                    // is 0. Any other value falls through to next.
                    sentry.execute(18)
                    if (sentry.compareResult == 0) {
                        pc = 30
                        continue@loop
                    }
                }
                -12 -> {
                    // -12 reads one value out of the interpreter with codes 3 and 8 and stores
                    // compareResult in the companion's stateFlag, which every instance and every
                    // routine sees.
                    sentry.operand = 1
                    sentry.execute(3)
                    sentry.execute(8)
                    stateFlag = sentry.compareResult
                }
                -11 -> {
                    // -11 hands the shared stateRegister to the interpreter through operand before
                    // code 13. -6 below does the same with stateFlag.
                    sentry.operand = stateRegister
                    sentry.execute(13)
                }
                -10 -> { pc = 10; continue@loop }
                -9 -> { pc = 21; continue@loop }
                -8 -> {
                    // -8 runs code 31 and jumps to index 20 when compareResult is 0; otherwise
                    // execution continues at next.
                    sentry.execute(31)
                    if (sentry.compareResult == 0) {
                        pc = 20
                        continue@loop
                    }
                }
                -7 -> {
                    // -7 mirrors -12 but stores the value in stateRegister, so this one program
                    // writes both shared companion fields.
                    sentry.operand = 1
                    sentry.execute(3)
                    sentry.execute(8)
                    stateRegister = sentry.compareResult
                }
                -6 -> {
                    sentry.operand = stateFlag
                    sentry.execute(13)
                }
                -5 -> return
                -4 -> { pc = 22; continue@loop }
                -3 -> { pc = 12; continue@loop }
                -2 -> {
                    // operand 2 matches the two code-4 reads that follow, one for the receiver and
                    // one for the activity.
                    sentry.operand = 2
                    sentry.execute(3)
                    sentry.execute(4)
                    // The interpreter pops the receiver before the activity.
                    sentry.output as NfcReader
                    sentry.execute(4)
                    // Calls the interface's own initialize on the activity read back from the
                    // interpreter. This is the only step in this program that acts outside the
                    // interpreter and the shared flags.
                    super.initialize(sentry.output as Activity)
                }
                -1 -> { pc = 5; continue@loop }
                else -> {}
            }
            pc = next
        }
    }

    // Decodes the encoded opcode list and runs it on the sentry interpreter.
    private fun runNfcTask() {
        // Uses the same decode-and-run pattern as initialize, with a 120-character program read
        // after table index 1776 - 704 = 1072. Host steps log a string through KernelLogger, call
        // a reflected no-argument method on a value and push its result, call another without
        // keeping its result, and push a reader's nfc handle. It returns on -7.
        val sentry = KernelCrashReportingFallbackSdkSentry(this)
        val table = stringTable!!
        val programKey = (-table[402]).toByte()
        val programOut = arrayOfNulls<Any>(1)
        decodeTableString(217, 704.toShort(), programKey.toInt(), programOut)
        val program = programOut[0] as String
        val offset = stringSeed
        // With stringSeed 0 this is 0x648 (1608). toShort drops any bits of stringSeed above 16.
        val argumentKey = (offset or 0x648).toShort()
        val argumentOut = arrayOfNulls<Any>(1)
        decodeTableString(336, argumentKey, (argumentKey.toInt() and 0x1da).toByte().toInt(), argumentOut)
        val methodArgument = argumentOut[0] as String

        // Splits the program into its parts through reflection.
        val parts: Array<*>
        try {
            val splitArgs = arrayOf<Any?>(methodArgument)
            val classNameOut = arrayOfNulls<Any>(1)
            decodeTableString(321, (offset or 0x648).toShort(), table[23].toInt(), classNameOut)
            val receiverClass = Class.forName(classNameOut[0] as String)
            val methodNameOut = arrayOfNulls<Any>(1)
            decodeTableString(332, 1632.toShort(), table[77].toInt(), methodNameOut)
            val methodName = methodNameOut[0] as String
            val paramTypes = arrayOfNulls<Class<*>>(1)
            val paramTypeOut = arrayOfNulls<Any>(1)
            decodeTableString(321, (offset or 0x648).toShort(), table[23].toInt(), paramTypeOut)
            paramTypes[0] = Class.forName(paramTypeOut[0] as String)
            // The reflected method is invoked on program with methodArgument, and its array result
            // supplies one element per code.
            parts = receiverClass.getMethod(methodName, *paramTypes).invoke(program, *splitArgs) as Array<*>
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        // Converts every part into an integer opcode.
        val codes = IntArray(parts.size)
        var index = 0
        // Failures while converting parts happen before the guarded loop starts, so they always
        // reach the caller of start and prevent the card loop from being launched.
        while (index < parts.size) {
            val part = parts[index]
            val code: Int
            try {
                val parseArgs = arrayOf<Any?>(part)
                val currentTable = stringTable!!
                val valueClassOut = arrayOfNulls<Any>(1)
                decodeTableString(320, 1628.toShort(), currentTable[23].toInt(), valueClassOut)
                val valueClass = Class.forName(valueClassOut[0] as String)
                val parseNameOut = arrayOfNulls<Any>(1)
                decodeTableString(330, 1612.toShort(), currentTable[34].toInt(), parseNameOut)
                val parseName = parseNameOut[0] as String
                val paramTypes = arrayOfNulls<Class<*>>(1)
                val paramKey = (stringSeed or 0x648).toShort()
                val paramTypeOut = arrayOfNulls<Any>(1)
                decodeTableString(321, paramKey, currentTable[23].toInt(), paramTypeOut)
                paramTypes[0] = Class.forName(paramTypeOut[0] as String)
                // The static conversion method is invoked with a null receiver. Its result is then
                // unwrapped by the no-argument method decoded from lengthOffset 329.
                val parsed = valueClass.getMethod(parseName, *paramTypes).invoke(null, *parseArgs)
                val resultClassOut = arrayOfNulls<Any>(1)
                decodeTableString(320, 1628.toShort(), currentTable[23].toInt(), resultClassOut)
                val resultClass = Class.forName(resultClassOut[0] as String)
                val valueNameOut = arrayOfNulls<Any>(1)
                decodeTableString(329, 1606.toShort(), currentTable[46].toInt(), valueNameOut)
                code = resultClass.getMethod(valueNameOut[0] as String).invoke(parsed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            codes[index] = code
            index++
        }

        var pc = 0
        loop@ while (true) {
            val next = pc + 1
            // The try also covers the code fetch, so running past the end of codes raises
            // ArrayIndexOutOfBoundsException inside it, and that error goes through the handler's
            // checks below.
            try {
                when (sentry.execute(codes[pc])) {
                    -18 -> { pc = 13; continue@loop }
                    -17 -> { pc = 36; continue@loop }
                    -16 -> {
                        // -16 runs code 31 and jumps to index 35 on a compareResult of 0; -11 does
                        // the same with code 18 and index 25.
                        sentry.execute(31)
                        if (sentry.compareResult == 0) {
                            pc = 35
                            continue@loop
                        }
                    }
                    -15 -> {
                        sentry.operand = 1
                        sentry.execute(3)
                        sentry.execute(8)
                        // stateFlag and stateRegister live in the companion, so every TelpoReader
                        // instance and both programs share them.
                        stateFlag = sentry.compareResult
                    }
                    -14 -> {
                        sentry.operand = stateRegister
                        sentry.execute(13)
                    }
                    -13 -> { pc = 1; continue@loop }
                    -12 -> { pc = 26; continue@loop }
                    -11 -> {
                        sentry.execute(18)
                        if (sentry.compareResult == 0) {
                            pc = 25
                            continue@loop
                        }
                    }
                    -10 -> {
                        sentry.operand = 1
                        sentry.execute(3)
                        sentry.execute(8)
                        stateRegister = sentry.compareResult
                    }
                    -9 -> {
                        sentry.operand = stateFlag
                        sentry.execute(13)
                    }
                    -8 -> { pc = 15; continue@loop }
                    -7 -> return
                    -6 -> {
                        sentry.operand = 1
                        sentry.execute(3)
                        sentry.execute(4)
                        // -6 reads one value, which may be null, logs it through KernelLogger and
                        // pushes log's return value back with code 1.
                        sentry.input = KernelLogger.log(sentry.output as String?)
                        sentry.execute(1)
                    }
                    -5 -> {
                        sentry.operand = 1
                        sentry.execute(3)
                        sentry.execute(4)
                        val target = sentry.output
                        val result: Any?
                        try {
                            val currentTable = stringTable!!
                            val targetClassOut = arrayOfNulls<Any>(1)
                            // This class name comes from the same arguments as the one the catch
                            // below tests errors against. A no-argument method named from offset
                            // 327 is invoked on the value read from the interpreter, and its
                            // result is pushed.
                            decodeTableString(318, 582.toShort(), currentTable[23].toInt(), targetClassOut)
                            val targetClass = Class.forName(targetClassOut[0] as String)
                            val methodNameOut = arrayOfNulls<Any>(1)
                            decodeTableString(327, 564.toShort(), currentTable[412].toInt(), methodNameOut)
                            result = targetClass.getMethod(methodNameOut[0] as String).invoke(target)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        sentry.input = result
                        sentry.execute(1)
                    }
                    -4 -> { pc = 27; continue@loop }
                    -3 -> {
                        sentry.operand = 1
                        sentry.execute(3)
                        sentry.execute(4)
                        val target = sentry.output
                        try {
                            val classKey = (stringSeed or 0x110).toShort()
                            val currentTable = stringTable!!
                            val targetClassOut = arrayOfNulls<Any>(1)
                            // classKey serves as both the index and the key base. With stringSeed 0
                            // the index is 0x110 (272) and the key is 0x5d8 (1496).
                            decodeTableString(classKey.toInt(), (classKey.toInt() or 0x4c8).toShort(), currentTable[791].toInt(), targetClassOut)
                            val targetClass = Class.forName(targetClassOut[0] as String)
                            val methodNameOut = arrayOfNulls<Any>(1)
                            decodeTableString(333, 585.toShort(), currentTable[6].toInt(), methodNameOut)
                            // -3 invokes a no-argument method on the value read from the
                            // interpreter and keeps no result. Its class is decoded the same way
                            // as in the -4 step of runCardLoop and the -5 step of transceive.
                            targetClass.getMethod(methodNameOut[0] as String).invoke(target)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    -2 -> {
                        sentry.operand = 1
                        sentry.execute(3)
                        sentry.execute(4)
                        // Pushes the nfc handle of the TelpoReader read from the interpreter,
                        // which need not be this instance.
                        sentry.input = (sentry.output as TelpoReader).nfc
                        sentry.execute(1)
                    }
                    -1 -> { pc = 9; continue@loop }
                    else -> {}
                }
                pc = next
            } catch (e: Throwable) {
                // Only errors of the expected type raised by the first steps are handed back to the interpreter.
                val handledClassOut = arrayOfNulls<Any>(1)
                decodeTableString(318, 582.toShort(), stringTable!![23].toInt(), handledClassOut)
                // next in 1..5 means the failing step sat at index 0..4. For example, an error of
                // the expected type at index 2 has next 3, goes to code 25, and the program
                // continues at index 5. Every other error ends runNfcTask.
                if (!Class.forName(handledClassOut[0] as String).isInstance(e) || next < 1 || next > 5) {
                    throw e
                }
                sentry.input = e
                sentry.execute(25)
                pc = 5
            }
        }
    }

    /**
     * Runs a 179-character program read after table index 1776 - 882 = 894, with this reader and
     * listener as the interpreter's starting values. Its -2 step stores a listener read back from
     * the interpreter into the reader that is also read from it. Returns on -5.
     */
    override fun setCardListener(listener: CardListener) {
        val sentry = KernelCrashReportingFallbackSdkSentry(this, listener)
        val table = stringTable!!
        val programKey = (-table[402]).toByte()
        val programOut = arrayOfNulls<Any>(1)
        decodeTableString(158, 882.toShort(), programKey.toInt(), programOut)
        val program = programOut[0] as String
        val offset = stringSeed
        val argumentKey = (offset or 0x648).toShort()
        val argumentOut = arrayOfNulls<Any>(1)
        decodeTableString(336, argumentKey, (argumentKey.toInt() and 0x1da).toByte().toInt(), argumentOut)
        val methodArgument = argumentOut[0] as String

        // Splits the program into its parts through reflection.
        val parts: Array<*>
        try {
            val splitArgs = arrayOf<Any?>(methodArgument)
            val classNameOut = arrayOfNulls<Any>(1)
            decodeTableString(321, (offset or 0x648).toShort(), table[23].toInt(), classNameOut)
            val receiverClass = Class.forName(classNameOut[0] as String)
            val methodNameOut = arrayOfNulls<Any>(1)
            decodeTableString(332, 1632.toShort(), table[77].toInt(), methodNameOut)
            val methodName = methodNameOut[0] as String
            val paramTypes = arrayOfNulls<Class<*>>(1)
            val paramTypeOut = arrayOfNulls<Any>(1)
            decodeTableString(321, (offset or 0x648).toShort(), table[23].toInt(), paramTypeOut)
            paramTypes[0] = Class.forName(paramTypeOut[0] as String)
            parts = receiverClass.getMethod(methodName, *paramTypes).invoke(program, *splitArgs) as Array<*>
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        // Converts every part into an integer opcode.
        val codes = IntArray(parts.size)
        var index = 0
        while (index < parts.size) {
            val part = parts[index]
            val code: Int
            try {
                val parseArgs = arrayOf<Any?>(part)
                val currentTable = stringTable!!
                val valueClassOut = arrayOfNulls<Any>(1)
                decodeTableString(320, 1628.toShort(), currentTable[23].toInt(), valueClassOut)
                val valueClass = Class.forName(valueClassOut[0] as String)
                val parseNameOut = arrayOfNulls<Any>(1)
                decodeTableString(330, 1612.toShort(), currentTable[34].toInt(), parseNameOut)
                val parseName = parseNameOut[0] as String
                val paramTypes = arrayOfNulls<Class<*>>(1)
                val paramKey = (stringSeed or 0x648).toShort()
                val paramTypeOut = arrayOfNulls<Any>(1)
                decodeTableString(321, paramKey, currentTable[23].toInt(), paramTypeOut)
                paramTypes[0] = Class.forName(paramTypeOut[0] as String)
                val parsed = valueClass.getMethod(parseName, *paramTypes).invoke(null, *parseArgs)
                val resultClassOut = arrayOfNulls<Any>(1)
                decodeTableString(320, 1628.toShort(), currentTable[23].toInt(), resultClassOut)
                val resultClass = Class.forName(resultClassOut[0] as String)
                val valueNameOut = arrayOfNulls<Any>(1)
                decodeTableString(329, 1606.toShort(), currentTable[46].toInt(), valueNameOut)
                code = resultClass.getMethod(valueNameOut[0] as String).invoke(parsed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            codes[index] = code
            index++
        }

        var pc = 0
        loop@ while (true) {
            val next = pc + 1
            try {
                when (sentry.execute(codes[pc])) {
                    -20 -> { pc = 51; continue@loop }
                    -19 -> {
                        // -19 runs code 22. Any nonzero compareResult jumps to index 1, and 0
                        // jumps to index 40.
                        sentry.execute(22)
                        if (sentry.compareResult != 0) {
                            pc = 1
                            continue@loop
                        }
                        pc = 40
                        continue@loop
                    }
                    -18 -> { pc = 46; continue@loop }
                    -17 -> {
                        // -17 runs code 22. Any compareResult other than 5 jumps to index 22, and
                        // exactly 5 jumps to index 9.
                        sentry.execute(22)
                        if (sentry.compareResult != 5) {
                            pc = 22
                            continue@loop
                        }
                        pc = 9
                        continue@loop
                    }
                    -16 -> { pc = 52; continue@loop }
                    -15 -> { pc = 54; continue@loop }
                    -14 -> {
                        sentry.execute(18)
                        if (sentry.compareResult == 0) {
                            pc = 38
                            continue@loop
                        }
                    }
                    -13 -> {
                        sentry.operand = 1
                        sentry.execute(3)
                        sentry.execute(8)
                        stateRegister = sentry.compareResult
                    }
                    -12 -> {
                        sentry.operand = stateFlag
                        sentry.execute(13)
                    }
                    -11 -> {
                        // -11 throws the interpreter's output, which must be a Throwable. Because
                        // the throw is inside the try, it can be handed back to the interpreter if
                        // next falls in a guarded range.
                        sentry.execute(11)
                        throw sentry.output as Throwable
                    }
                    -10 -> { pc = 47; continue@loop }
                    -9 -> { pc = 49; continue@loop }
                    -8 -> {
                        sentry.execute(31)
                        if (sentry.compareResult == 0) {
                            pc = 20
                            continue@loop
                        }
                    }
                    -7 -> {
                        sentry.operand = 1
                        sentry.execute(3)
                        sentry.execute(8)
                        stateFlag = sentry.compareResult
                    }
                    -6 -> {
                        sentry.operand = stateRegister
                        sentry.execute(13)
                    }
                    -5 -> return
                    -4 -> { pc = 27; continue@loop }
                    -3 -> { pc = 11; continue@loop }
                    -2 -> {
                        sentry.operand = 2
                        sentry.execute(3)
                        sentry.execute(4)
                        val reader = sentry.output as TelpoReader
                        sentry.execute(4)
                        // The listener is read as nullable, so this step can clear cardListener as
                        // well as set it.
                        reader.cardListener = sentry.output as CardListener?
                    }
                    -1 -> { pc = 4; continue@loop }
                    else -> {}
                }
                pc = next
            } catch (e: Throwable) {
                // Errors raised inside the guarded step ranges are handed back to the interpreter.
                if (next >= 23 && next <= 27) {
                    pc = 21
                } else {
                    if (next < 43 || next > 46) {
                        throw e
                    }
                    pc = 39
                }
                sentry.input = e
                sentry.execute(25)
            }
        }
    }

    /**
     * Hands this reader to dispatch together with the process uid, the current thread's priority
     * and the process start uptime, read twice so both reads match. The third and fourth arguments
     * sum to 0. Returns dispatch's result cast to Boolean.
     */
    override fun isAvailable(): Boolean {
        val args = arrayOf<Any?>(this)
        val startUptime = android.os.Process.getStartUptimeMillis().toInt()
        val priority = Thread.currentThread().priority
        val startUptimeAgain = android.os.Process.getStartUptimeMillis().toInt()
        return dispatch(android.os.Process.myUid(), priority, -1715842437, 1715842437, args, startUptimeAgain, startUptime) as Boolean
    }

    /** Prepares the reader, then reads cards in a coroutine launched in [scope]. **/
    override fun start(activity: Activity) {
        // runNfcTask runs to completion on the caller's thread first. If it throws, the exception
        // reaches the caller and no card loop is launched.
        runNfcTask()
        // runCardLoop never suspends, so cancelling this coroutine cannot interrupt it once it
        // runs; the loopGeneration check ends it instead. Each call to start launches another
        // loop.
        scope.launch {
            runCardLoop()
        }
    }

    /** Stops reading: cancels the card loop running in [scope]. */
    override fun stop(activity: Activity) {
        // Advancing the generation is what ends a running loop, because runCardLoop is blocking
        // code with no suspension point. cancelChildren prevents only loops that have not started
        // yet, and it keeps job active for later starts.
        loopGeneration++
        job.cancelChildren()
    }

    // Decodes the operation list and runs it on the sentry interpreter until an operation returns.
    private fun runCardLoop() {
        // Decodes a program whose length, 337 minus table byte 34, and whose start both depend on
        // table contents, converts it to codes, and runs it on an interpreter that holds this
        // reader. Host steps push the nfc handle, poll through a reflected method with an Int
        // parameter, log through KernelLogger, and call onCardDetected or onCardRemoved. It
        // returns on -14, or once loopGeneration differs from the value captured at entry.
        val sentry = KernelCrashReportingFallbackSdkSentry(this)
        // Captured once at entry. stop changes loopGeneration, and each step compares against this
        // copy.
        val generation = loopGeneration
        val table = stringTable!!
        // The table byte widened to Short sets both the program's length and its start offset:
        // sourceShift or 0x22B, subtracted from 1776.
        val sourceShift = table[34].toShort()
        val sourceKey = (-table[402]).toByte()
        val returnArray = arrayOfNulls<Any>(1)
        decodeTableString(
            sourceShift.toInt(),
            (sourceShift.toInt() or 0x22B).toShort(),
            sourceKey.toInt(),
            returnArray,
        )
        val source = returnArray[0] as String
        val key = stringSeed
        val argumentShift = (key or 0x648).toShort()
        val args = arrayOfNulls<Any>(1)
        decodeTableString(
            336,
            argumentShift,
            (argumentShift.toInt() and 0x1DA).toByte().toInt(),
            args,
        )
        val argument = args[0] as String

        val raw = try {
            val classOut = arrayOfNulls<Any>(1)
            decodeTableString(321, (key or 0x648).toShort(), table[23].toInt(), classOut)
            val cls = Class.forName(classOut[0] as String)
            val methodOut = arrayOfNulls<Any>(1)
            decodeTableString(332, 1632, table[77].toInt(), methodOut)
            val methodName = methodOut[0] as String
            val typeOut = arrayOfNulls<Any>(1)
            decodeTableString(321, (key or 0x648).toShort(), table[23].toInt(), typeOut)
            cls.getMethod(methodName, Class.forName(typeOut[0] as String)).invoke(source, argument) as Array<*>
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        // Converts each decoded element into an operation code.
        val cards = IntArray(raw.size)
        // Each element goes through two separately guarded reflected calls, a static conversion
        // and then a no-argument getter whose result must be an Int. A failure in either reaches
        // the caller before the loop starts.
        for (i in raw.indices) {
            val element = raw[i]
            val valueTable = stringTable!!
            val parsed = try {
                val classOut = arrayOfNulls<Any>(1)
                decodeTableString(320, 1628, valueTable[23].toInt(), classOut)
                val valueClass = Class.forName(classOut[0] as String)
                val methodOut = arrayOfNulls<Any>(1)
                decodeTableString(330, 1612, valueTable[34].toInt(), methodOut)
                val methodName = methodOut[0] as String
                val typeOut = arrayOfNulls<Any>(1)
                decodeTableString(321, (stringSeed or 0x648).toShort(), valueTable[23].toInt(), typeOut)
                valueClass.getMethod(methodName, Class.forName(typeOut[0] as String)).invoke(null, element)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val value = try {
                val classOut = arrayOfNulls<Any>(1)
                decodeTableString(320, 1628, valueTable[23].toInt(), classOut)
                val valueClass = Class.forName(classOut[0] as String)
                val methodOut = arrayOfNulls<Any>(1)
                decodeTableString(329, 1606, valueTable[46].toInt(), methodOut)
                valueClass.getMethod(methodOut[0] as String).invoke(parsed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            cards[i] = value
        }

        var pc = 0
        while (true) {
            // Checked before every step, including after jumps and after handled errors, so a stop
            // takes effect within one step. A step already blocked inside a reflected call
            // finishes first.
            if (generation != loopGeneration) return
            val step = pc + 1
            val error = try {
                when (sentry.execute(cards[pc])) {
                    -46 -> { pc = 95; continue }
                    -45 -> {
                        sentry.execute(22)
                        // -45 runs code 22. A nonzero compareResult jumps to index 18, and 0 jumps
                        // to index 8.
                        pc = if (sentry.compareResult != 0) 18 else 8
                        continue
                    }
                    -44 -> { pc = 90; continue }
                    -43 -> {
                        sentry.execute(22)
                        val cr = sentry.compareResult
                        // cr != 0 && cr == 1 holds only for 1, so a compareResult of 1 jumps to
                        // index 16 and any other value, 0 included, jumps to index 14.
                        pc = if (cr != 0 && cr == 1) 16 else 14
                        continue
                    }
                    -42 -> { pc = 85; continue }
                    -41 -> {
                        sentry.execute(22)
                        // -41 runs code 22. Any compareResult but 16 jumps to index 1, and exactly
                        // 16 jumps to index 75.
                        pc = if (sentry.compareResult != 16) 1 else 75
                        continue
                    }
                    -40 -> { pc = 96; continue }
                    -39 -> { pc = 98; continue }
                    -38 -> {
                        // The -38, -19, -15, -9 and -5 cases all run code 57 and jump only when
                        // compareResult is 0, to indexes 84, 33, 23, 13 and 7 respectively.
                        sentry.execute(57)
                        if (sentry.compareResult == 0) { pc = 84; continue }
                    }
                    -37 -> {
                        sentry.execute(11)
                        // The thrown output lands in this loop's own catch, so it may be handed
                        // back to the interpreter if its step falls in a guarded range.
                        throw sentry.output as Throwable
                    }
                    -36 -> { pc = 86; continue }
                    -35 -> { pc = 88; continue }
                    -34 -> {
                        sentry.execute(18)
                        if (sentry.compareResult == 0) { pc = 73; continue }
                    }
                    -33 -> {
                        sentry.operand = 1
                        sentry.execute(3)
                        sentry.execute(8)
                        stateRegister = sentry.compareResult
                    }
                    -32 -> {
                        sentry.operand = stateFlag
                        sentry.execute(13)
                    }
                    -31 -> { pc = 46; continue }
                    -30 -> { pc = 59; continue }
                    -29 -> {
                        sentry.execute(31)
                        if (sentry.compareResult == 0) { pc = 58; continue }
                    }
                    -28 -> {
                        sentry.operand = 1
                        sentry.execute(3)
                        sentry.execute(8)
                        stateFlag = sentry.compareResult
                    }
                    -27 -> {
                        sentry.operand = stateRegister
                        sentry.execute(13)
                    }
                    -26 -> { pc = 62; continue }
                    -25 -> {
                        sentry.operand = 1
                        sentry.execute(3)
                        sentry.execute(4)
                        // Unlike the -6 step of runNfcTask, the value is cast to a non-null String
                        // before it is logged.
                        sentry.input = KernelLogger.log(sentry.output as String)
                        sentry.execute(1)
                    }
                    -24 -> {
                        sentry.operand = 1
                        sentry.execute(3)
                        sentry.execute(4)
                        val target = sentry.output
                        val result = try {
                            val callTable = stringTable!!
                            val classOut = arrayOfNulls<Any>(1)
                            decodeTableString(318, 582, callTable[23].toInt(), classOut)
                            val targetClass = Class.forName(classOut[0] as String)
                            val methodOut = arrayOfNulls<Any>(1)
                            decodeTableString(327, 564, callTable[412].toInt(), methodOut)
                            // Same class and method decoding as the -5 step of runNfcTask: a
                            // no-argument method is invoked on the value read from the
                            // interpreter, and its result is pushed back with code 1.
                            targetClass.getMethod(methodOut[0] as String).invoke(target)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        sentry.input = result
                        sentry.execute(1)
                    }
                    -23 -> { pc = 38; continue }
                    -22 -> { pc = 51; continue }
                    -21 -> { pc = 36; continue }
                    -20 -> { pc = 34; continue }
                    -19 -> {
                        sentry.execute(57)
                        if (sentry.compareResult == 0) { pc = 33; continue }
                    }
                    -18 -> {
                        sentry.operand = 1
                        sentry.execute(3)
                        // The listener callbacks run on the loop's thread: a Dispatchers.IO thread
                        // when started through start, or the caller's thread when reached through
                        // executeVoidRoutine.
                        sentry.execute(4)
                        (sentry.output as CardListener).onCardDetected()
                    }
                    -17 -> { pc = 26; continue }
                    -16 -> { pc = 24; continue }
                    -15 -> {
                        sentry.execute(57)
                        if (sentry.compareResult == 0) { pc = 23; continue }
                    }
                    -14 -> return
                    -13 -> { pc = 49; continue }
                    -12 -> {
                        sentry.operand = 1
                        sentry.execute(3)
                        sentry.execute(4)
                        (sentry.output as CardListener).onCardRemoved()
                    }
                    -11 -> { pc = 91; continue }
                    -10 -> { pc = 93; continue }
                    -9 -> {
                        sentry.execute(57)
                        if (sentry.compareResult == 0) { pc = 13; continue }
                    }
                    -8 -> {
                        sentry.operand = 1
                        sentry.execute(3)
                        sentry.execute(4)
                        // Pushes the reader's cardListener, which is still null if setCardListener
                        // has not stored one.
                        sentry.input = (sentry.output as TelpoReader).cardListener
                        sentry.execute(1)
                    }
                    -7 -> { pc = 18; continue }
                    -6 -> { pc = 8; continue }
                    -5 -> {
                        sentry.execute(57)
                        if (sentry.compareResult == 0) { pc = 7; continue }
                    }
                    -4 -> {
                        // operand 2 matches one code-4 read and one code-8 read. The first value
                        // becomes the receiver of the reflected method, and the second, taken from
                        // compareResult, becomes its Int argument.
                        sentry.operand = 2
                        sentry.execute(3)
                        sentry.execute(4)
                        val nfcManager = sentry.output

                        sentry.execute(8)
                        val pollArgument = sentry.compareResult
                        val nfcCard = try {
                            val shift = (stringSeed or 0x110).toShort()
                            val deviceTable = stringTable!!
                            val device = arrayOfNulls<Any>(1)
                            decodeTableString(
                                shift.toInt(),
                                (shift.toInt() or 0x4C8).toShort(),
                                deviceTable[791].toInt(),
                                device,
                            )
                            val nfcCardClass = Class.forName(device[0] as String)
                            val methodOut = arrayOfNulls<Any>(1)
                            decodeTableString(329, 219, deviceTable[414].toInt(), methodOut)
                            // The method is looked up with a primitive int parameter. Its result,
                            // the polled value, is pushed back with code 1.
                            nfcCardClass
                                .getMethod(methodOut[0] as String, Int::class.javaPrimitiveType)
                                .invoke(nfcManager, pollArgument)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }

                        sentry.input = nfcCard
                        sentry.execute(1)
                    }
                    -3 -> {
                        // -3 hands 150000 to the interpreter through operand before code 13.
                        sentry.operand = 150000
                        sentry.execute(13)
                    }
                    -2 -> {
                        sentry.operand = 1
                        sentry.execute(3)
                        sentry.execute(4)
                        val readerRef = sentry.output as TelpoReader
                        sentry.input = readerRef.nfc
                        sentry.execute(1)
                    }
                    -1 -> { pc = 43; continue }
                }
                // Reaching this point means the step completed. continue skips the error handling
                // below, so error is bound only when the try threw.
                pc = step
                continue
            } catch (e: Throwable) {
                e
            }

            // Errors of the expected type inside the guarded ranges are handed to the interpreter.
            val handlerTable = stringTable!!
            // Each call decodes the class name again and runs Class.forName; the nested checks
            // below call it again instead of reusing matches.
            val isExpected = {
                val checkArgs = arrayOfNulls<Any>(1)
                decodeTableString(318, 582, handlerTable[23].toInt(), checkArgs)
                Class.forName(checkArgs[0] as String).isInstance(error)
            }
            val matches = isExpected()
            // The default target is 28. An error of the expected type with step in 1..28 (the
            // adjoining ranges leave no gap) or in 75..85 resumes at 28. Any other error with step
            // in 79..85 resumes at 74, and the rest are rethrown. For example, an expected error
            // at step 80 resumes at 28, a different kind at step 80 resumes at 74, and any error
            // at step 40 is rethrown.
            pc = 28
            if (!matches || step < 1 || step > 8) {
                if (!isExpected() || step < 8 || step > 14) {
                    if (!isExpected() || step < 14 || step > 16) {
                        if (!isExpected() || step < 16 || step > 18) {
                            if (!isExpected() || step < 18 || step > 24) {
                                if (!isExpected() || step < 24 || step > 26) {
                                    if (!isExpected() || step < 26 || step > 28) {
                                        if (!isExpected() || step < 75 || step > 85) {
                                            if (step < 79 || step > 85) {
                                                throw error
                                            }
                                            pc = 74
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // input is set before code 25 so the interpreter receives the caught error. The loop
            // then resumes at the chosen pc after the generation check.
            sentry.input = error
            sentry.execute(25)
        }
    }

    /**
     * Runs a 127-character program read after table index 1776 - 1773 = 3, with this reader and
     * data as the interpreter's starting values. The -5 step invokes a reflected method taking a
     * ByteArray and an Int and pushes its response, -8 returns the interpreter's output as the
     * result, and -14 throws the output.
     */
    override fun transceive(data: ByteArray): ByteArray {
        val crashReportingFallback = KernelCrashReportingFallbackSdkSentry(this, data)
        // stringTable must be set before transceive is called. Otherwise the !! throws
        // NullPointerException.
        val baseByteArray = stringTable!!
        val slotOffset = (-baseByteArray[402]).toByte()
        val varargs = arrayOfNulls<Any>(1)
        decodeTableString(210, 1773, slotOffset.toInt(), varargs)
        val thisStr = varargs[0] as String
        val StringTmpShort1 = ((stringSeed or 0x0648).toShort())
        val varargs1 = arrayOfNulls<Any>(1)
        decodeTableString(336, StringTmpShort1, (StringTmpShort1.toInt() and 0x01DA).toByte().toInt(), varargs1)
        val encryptedString = varargs1[0] as String
        val externalStringLoader = try {
            val classNameArgs = arrayOfNulls<Any>(1)
            decodeTableString(321, (stringSeed or 0x0648).toShort(), baseByteArray[23].toInt(), classNameArgs)
            val loaderClass = Class.forName(classNameArgs[0] as String)
            val methodNameArgs = arrayOfNulls<Any>(1)
            decodeTableString(332, 1632, baseByteArray[77].toInt(), methodNameArgs)
            val methodName = methodNameArgs[0] as String
            val paramTypeArgs = arrayOfNulls<Any>(1)
            decodeTableString(321, (stringSeed or 0x0648).toShort(), baseByteArray[23].toInt(), paramTypeArgs)
            val paramType = Class.forName(paramTypeArgs[0] as String)
            loaderClass.getMethod(methodName, paramType).invoke(thisStr, encryptedString) as Array<*>
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val intArray = IntArray(externalStringLoader.size)
        // Uses baseByteArray, captured at entry, rather than rereading stringTable on each element
        // as the other conversion loops do.
        for (index in externalStringLoader.indices)
            try {
                val classNameArgs = arrayOfNulls<Any>(1)
                decodeTableString(320, 1628, baseByteArray[23].toInt(), classNameArgs)
                val converterClass = Class.forName(classNameArgs[0] as String)
                val methodNameArgs = arrayOfNulls<Any>(1)
                decodeTableString(330, 1612, baseByteArray[34].toInt(), methodNameArgs)
                val methodName = methodNameArgs[0] as String
                val paramTypeArgs = arrayOfNulls<Any>(1)
                decodeTableString(321, (stringSeed or 0x0648).toShort(), baseByteArray[23].toInt(), paramTypeArgs)
                val paramType = Class.forName(paramTypeArgs[0] as String)
                val converted = converterClass.getMethod(methodName, paramType).invoke(null, externalStringLoader[index])
                val valueClassArgs = arrayOfNulls<Any>(1)
                decodeTableString(320, 1628, baseByteArray[23].toInt(), valueClassArgs)
                val valueClass = Class.forName(valueClassArgs[0] as String)
                val valueMethodArgs = arrayOfNulls<Any>(1)
                decodeTableString(329, 1606, baseByteArray[46].toInt(), valueMethodArgs)
                intArray[index] = valueClass.getMethod(valueMethodArgs[0] as String).invoke(converted) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        // Runs the instruction list; jumps set the next index, errors in slots 35..38 resume at 26
        var i = 0
        while (true) {
            var next = i + 1
            // failure holds a Throwable only when the try threw, since every path that completes
            // normally ends in continue or return.
            val failure = try {
                when (crashReportingFallback.execute(intArray[i])) {
                -16 -> {
                    i = 38
                    continue
                }
                -15 -> {
                    crashReportingFallback.execute(22)
                    val result = crashReportingFallback.compareResult
                    // next is set to 27 before the test, so a compareResult of 1 jumps to index 1
                    // and any other value continues at index 27 through the fall-through below.
                    next = 27
                    if (result != 0 && result == 1) {
                        i = 1
                        continue
                    }
                }
                -14 -> {
                    crashReportingFallback.execute(11)
                    throw crashReportingFallback.output as Throwable
                }
                -13 -> {
                    i = 39
                    continue
                }
                -12 -> {
                    i = 41
                    continue
                }
                -11 -> {
                    crashReportingFallback.execute(18)
                    // -11 runs code 18 and jumps to index 25 when compareResult is 0.
                    if (crashReportingFallback.compareResult == 0) {
                        i = 25
                        continue
                    }
                }
                -10 -> {
                    crashReportingFallback.operand = 1
                    crashReportingFallback.execute(3)
                    crashReportingFallback.execute(8)
                    // The result is written to stateFlag, which is shared by every instance.
                    stateFlag = crashReportingFallback.compareResult
                }
                -9 -> {
                    crashReportingFallback.operand = stateRegister
                    crashReportingFallback.execute(13)
                }
                -8 -> {
                    crashReportingFallback.execute(11)
                    // The only normal exit. The interpreter's output after code 11 is cast to
                    // ByteArray and becomes the response.
                    return crashReportingFallback.output as ByteArray
                }
                -7 -> {
                    i = 16
                    continue
                }
                -6 -> {
                    i = 14
                    continue
                }
                -5 -> {
                    // operand 3 matches the three reads that follow: the call's receiver, a
                    // nullable ByteArray and an Int taken from compareResult.
                    crashReportingFallback.operand = 3
                    crashReportingFallback.execute(3)
                    crashReportingFallback.execute(4)
                    val local0 = crashReportingFallback.output
                    crashReportingFallback.execute(4)
                    val local1 = crashReportingFallback.output as ByteArray?
                    crashReportingFallback.execute(8)
                    val local2 = crashReportingFallback.compareResult
                    val response = try {
                        val classOffset = (stringSeed or 0x0110).toShort()
                        val classNameArgs = arrayOfNulls<Any>(1)
                        // The class name is decoded the same way as in the -4 step of runCardLoop
                        // and the -3 step of runNfcTask, so all three steps call methods of one
                        // class.
                        decodeTableString(classOffset.toInt(), (classOffset.toInt() or 0x04C8).toShort(), baseByteArray[791].toInt(), classNameArgs)
                        val targetClass = Class.forName(classNameArgs[0] as String)
                        val methodNameArgs = arrayOfNulls<Any>(1)
                        decodeTableString(329, 1510, baseByteArray[8].toInt(), methodNameArgs)
                        // The method is looked up with ByteArray and primitive int parameter
                        // types, so the target must accept exactly those two. The boxed local2 is
                        // unboxed by invoke.
                        targetClass.getMethod(methodNameArgs[0] as String, ByteArray::class.java, Int::class.javaPrimitiveType)
                            .invoke(local0, local1, local2)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    crashReportingFallback.input = response
                    crashReportingFallback.execute(1)
                }
                -4 -> {
                    crashReportingFallback.operand = 1
                    crashReportingFallback.execute(3)
                    crashReportingFallback.execute(4)
                    crashReportingFallback.input = (crashReportingFallback.output as TelpoReader).nfc
                    crashReportingFallback.execute(1)
                }
                -3 -> {
                    crashReportingFallback.operand = 2
                    crashReportingFallback.execute(3)
                    crashReportingFallback.execute(4)
                    val local0 = crashReportingFallback.output
                    crashReportingFallback.execute(4)
                    val local1 = crashReportingFallback.output
                    try {
                        val classNameArgs = arrayOfNulls<Any>(1)
                        // -3 calls a static method, with a null receiver, on a class decoded from
                        // lengthOffset 307. Its two parameter types are decoded separately, and
                        // its return value is dropped.
                        decodeTableString(307, (stringSeed or 0x0618).toShort(), baseByteArray[21].toInt(), classNameArgs)
                        val targetClass = Class.forName(classNameArgs[0] as String)
                        val methodNameArgs = arrayOfNulls<Any>(1)
                        decodeTableString(316, 1570, baseByteArray[791].toInt(), methodNameArgs)
                        val methodName = methodNameArgs[0] as String
                        val firstTypeArgs = arrayOfNulls<Any>(1)
                        decodeTableString(321, 1550, baseByteArray[23].toInt(), firstTypeArgs)
                        val firstType = Class.forName(firstTypeArgs[0] as String)
                        val secondTypeArgs = arrayOfNulls<Any>(1)
                        decodeTableString(321, (stringSeed or 0x0648).toShort(), baseByteArray[23].toInt(), secondTypeArgs)
                        val secondType = Class.forName(secondTypeArgs[0] as String)
                        targetClass.getMethod(methodName, firstType, secondType).invoke(null, local0, local1)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                -2 -> {
                    crashReportingFallback.input = ""
                    crashReportingFallback.execute(1)
                }
                -1 -> {
                    i = 11
                    continue
                }
                }
                i = next
                continue
            } catch (e: Throwable) {
                e
            }
            if (next < 35 || next > 38) {
                throw failure
            }
            crashReportingFallback.input = failure
            crashReportingFallback.execute(25)
            i = 26
        }
    }

    /**
     * Holds state shared by every instance: the byte table and seed read by each decode call, the
     * key schedule for decodeString, and the two flags the programs read and write. Its
     * initializer runs once, when TelpoReader is first used and before any instance is built.
     */
    companion object {
        private var opaqueBase = 0
        private var opaqueState = 1
        /**
         * Filled with 1904 bytes by initCipherTable. Any direct index such as [402] or [791], and
         * any decodeTableString call that reads past its first character, needs it to be non-null.
         */
        private var stringTable: ByteArray? = null
        /**
         * Set to 0 at the start of the initializer and to 39 by initCipherTable. It is ORed into
         * table offsets and lengths; for example, 39 or 0x648 is 1647.
         */
        private var stringSeed = 0
        /**
         * Starts at 0 and stateFlag at 1 after the initializer. Steps in the interpreted routines
         * hand both to the interpreter and overwrite them, across all instances.
         */
        private var stateRegister = 0
        private var stateFlag = 0
        /**
         * Eighteen ints. decodeString passes each through MockVisaCard.transform, uses entries 0
         * to 15 in its 16 rounds, and uses 16 and 17 for the final xor.
         */
        private var keySchedule: IntArray? = null

        /**
         * Order matters: the native library is loaded before anything can call b, and
         * initCipherTable sets stringTable and replaces stringSeed's 0 with 39. keySchedule is
         * assigned before any instance init reaches decodeString.
         */
        init {
            stringSeed = 0
            // If the library cannot be loaded, UnsatisfiedLinkError fails class initialization,
            // and later uses of TelpoReader in the process fail too.
            System.loadLibrary("ea7f62")
            initCipherTable()
            stateRegister = 0
            stateFlag = 1
            keySchedule = intArrayOf(
                541962702, -782998621, -1980304467, 662891067, -1910825074, 1129561457, 185802332,
                214767097, 28106101, 80395822, 33177014, -935512457, -58540407, 962858524, -1249169919, 1435523152,
                290735826, -2035901254
            )
        }

        /**
         * Picks one of the two encoded routines from an opaque arithmetic check on its arguments.
         */
        @JvmStatic
        fun dispatch(first: Int, second: Int, third: Int, fourth: Int, args: Array<Any?>, fifth: Int, sixth: Int): Any? {
            // Mixes its integer arguments through bit selections and a polynomial that includes
            // the square of a linear combination and the square of the polynomial itself. Int
            // products wrap modulo 2^32, so the comparison with 1 works in exact modular
            // arithmetic. A result other than 1 runs executeBooleanRoutine and 1 runs
            // executeVoidRoutine, with args passed through unchanged; args[0] must be a
            // TelpoReader.
            val invFourth = fourth.inv()
            val invSixth = sixth.inv()
            val invThird = third.inv()
            // Takes each bit from fourth where sixth has a 1 and from third where sixth has a 0.
            // For fourth 1100, third 1010 and sixth 0110 in binary, blend is 1100.
            val blend = (invFourth or invSixth).inv() or (invThird or sixth).inv()
            // Bits that are 0 in both fourth and third. blendComplement selects the other way
            // round (fourth where sixth is 0, third where sixth is 1) and also includes these
            // bits.
            val neither = (fourth or third).inv()
            val blendComplement = (sixth or invFourth).inv() or (invSixth or invThird).inv() or neither
            val combined = neither or blend
            // Overflow wraps silently here and in linearSquared, which the test below relies on.
            val linear = fourth + third + second + -1585779005 * fifth + 640148872 * first
            val linearSquared = linear * linear
            val polynomial = fourth * -1291220770 + 263398195 + third * -1291220770 + blend * -1802 +
                    blendComplement * -901 + combined * 901 + second * -1291221671 + fifth * -1079815989 +
                    first * 669414472 + linearSquared * 145489920
            if (fourth * 308833806 + 153878528 + 308833806 * third + -448846874 * blend +
                -224423437 * blendComplement + 224423437 * combined + 84410368 * second + 1159200768 * fifth +
                -734003200 * first + 2089549824 * linearSquared + polynomial * polynomial * -1699479552 != 1
            ) {
                return executeBooleanRoutine(args)
            }
            return executeVoidRoutine(args)
        }

        /**
         * Method to decode string data from encrypted arrays.
         *
         * @param keys - Encrypted encryptedValues array
         * @param outputLength - Expected output length
         * @param output - Output parameter for result
         */
        @JvmStatic
        private fun decodeString(
            keys: IntArray,
            outputLength: Int,
            output: Array<Any?>
        ) {
            // Decodes keys two ints at a time with a 16-round routine keyed by the 18 transformed
            // keySchedule entries. It writes four chars per pair into outputChars and stores the
            // first outputLength chars as a String in output[0]. keys needs an even size, and an
            // outputLength above keys.size * 2 makes the String constructor throw
            // StringIndexOutOfBoundsException.
            val baseParity = 2 % 2

            // Create cipher state
            val state = CipherState()

            // Input character array
            val inputChars = CharArray(4)

            // Output character array
            val outputChars = CharArray(keys.size * 2)

            // Transformed copy of the key schedule, only used for its size
            var transformedKeys = keySchedule
            if (transformedKeys != null) {
                val size = transformedKeys.size
                val transformed = IntArray(size)
                val step = opaqueBase + 91
                opaqueState = step % 128
                val stepParity = step % 2
                for (index in 0 until size) {
                    transformed[index] = MockVisaCard.transform(transformedKeys[index])
                }
                transformedKeys = transformed
            }
            // keyCount is 18 with the companion's schedule. If keySchedule were null, the !! would
            // throw NullPointerException before any block is decoded.
            val keyCount = transformedKeys!!.size
            val keyArray = IntArray(keyCount)

            // Array for tables
            var tableData = keySchedule
            // This second transformed copy supplies the values copied into keyArray. Both copies
            // come from the same schedule, so their sizes match keyCount.
            if (tableData != null) {
                val size = tableData.size
                val transformed = IntArray(size)
                var index = 0
                while (index < size) {
                    val step = opaqueBase + 33
                    opaqueState = step % 128
                    val stepParity = step % 2
                    transformed[index] = MockVisaCard.transform(tableData[index])
                    index++
                    val nextStep = opaqueBase + 93
                    opaqueState = nextStep % 128
                    val nextParity = nextStep % 2
                }
                val endStep = opaqueBase + 105
                opaqueState = endStep % 128
                val endParity = endStep % 2
                tableData = transformed
            }

            // Copy table values
            System.arraycopy(tableData, 0, keyArray, 0, keyCount)

            // Process all blocks
            state.index = 0
            while (state.index < keys.size) {

                // Fill input array from encryptedValues
                inputChars[0] = (keys[state.index] shr 16).toChar()
                inputChars[1] = keys[state.index].toChar()
                // Reads keys[state.index + 1], so an odd keys size would index past the end on the
                // last pair.
                inputChars[2] = (keys[state.index + 1] shr 16).toChar()
                inputChars[3] = keys[state.index + 1].toChar()

                // Load into state
                state.left = (inputChars[0].code shl 16) + inputChars[1].code
                state.right = (inputChars[2].code shl 16) + inputChars[3].code

                // expandKeys is applied to keyArray before each block's rounds and again after
                // them.
                CipherState.expandKeys(keyArray)

                // 16 transformation rounds
                var round = 0
                while (round < 16) {

                    // Apply key
                    state.left = state.left xor keyArray[round]

                    // F-function
                    val rval = KernelCrashReportingSentry7.mixRound(
                        state,
                        CipherState.roundF(state.left), state,
                        state
                    )

                    // The halves swap every round: the old right becomes left and the round value
                    // becomes right.
                    state.left = state.right
                    state.right = rval
                    round++
                }


                // Swap final result
                val temp = state.left
                state.left = state.right
                state.right = temp

                state.right = state.right xor keyArray[16]
                state.left = state.left xor keyArray[17]

                state.left
                state.right

                // Fill input array from cipher state
                inputChars[0] = (state.left ushr 16).toChar()
                inputChars[1] = state.left.toChar()
                inputChars[2] = (state.right ushr 16).toChar()
                inputChars[3] = state.right.toChar()

                CipherState.expandKeys(keyArray)

                // Copy to output array
                outputChars[state.index * 2] = inputChars[0]
                outputChars[state.index * 2 + 1] = inputChars[1]
                outputChars[state.index * 2 + 2] = inputChars[2]
                outputChars[state.index * 2 + 3] = inputChars[3]

                // Advance the state to the next block
                CipherState.store(state, state)
            }
            // Encode result to string
            val result = String(outputChars, 0, outputLength)
            output[0] = result
        }

        /**
         * Decodes an instruction stream and runs it on the reader; the routine has no result.
         */
        @JvmStatic
        private fun executeVoidRoutine(args: Array<Any?>): Any? {
            // Decodes a 128-character program whose start depends on table byte 34, converts it,
            // and runs it with the reader as the only starting value. The -2 step calls
            // runCardLoop on the current thread, so this routine blocks until that loop returns,
            // and stop can still end it because runCardLoop captures loopGeneration itself.
            // Returns null on -5.
            var position = 0
            // args[0] must be a TelpoReader, or the cast throws ClassCastException before anything
            // is decoded.
            val reader = args[0] as TelpoReader
            val sentry = KernelCrashReportingFallbackSdkSentry(reader)
            val table = stringTable
            val programSeed = table!![34].toShort()
            val programKey = (-table[402]).toByte()
            val programOut = arrayOfNulls<Any>(1)
            decodeTableString(209, programSeed, programKey.toInt(), programOut)
            val programText = programOut[0] as String
            val seed = stringSeed
            val separatorSeed = (seed or 0x648).toShort()
            val separatorOut = arrayOfNulls<Any>(1)
            decodeTableString(336, separatorSeed, (separatorSeed.toInt() and 0x1da).toByte().toInt(), separatorOut)
            val separator = separatorOut[0] as String

            // Break the program text into tokens by reflection
            val tokens: Array<*>
            try {
                val methodArguments = arrayOf<Any?>(separator)
                val targetClassOut = arrayOfNulls<Any>(1)
                decodeTableString(321, (seed or 0x648).toShort(), table[23].toInt(), targetClassOut)
                val targetClass = Class.forName(targetClassOut[0] as String)
                val methodNameOut = arrayOfNulls<Any>(1)
                decodeTableString(332, 1632, table[77].toInt(), methodNameOut)
                val methodName = methodNameOut[0] as String
                val parameterTypes = arrayOfNulls<Class<*>>(1)
                val parameterTypeOut = arrayOfNulls<Any>(1)
                decodeTableString(321, (seed or 0x648).toShort(), table[23].toInt(), parameterTypeOut)
                parameterTypes[0] = Class.forName(parameterTypeOut[0] as String)
                tokens = targetClass.getMethod(methodName, *parameterTypes)
                    .invoke(programText, *methodArguments) as Array<*>
            } catch (e: Throwable) {
                // Rethrows the reflected call's cause when there is one, as the other decode loops
                // do.
                val cause = e.cause
                if (cause != null) throw cause
                throw e
            }

            // Convert every token into an instruction code by reflection
            val program = IntArray(tokens.size)
            for (index in tokens.indices) {
                val token = tokens[index]
                val code: Int
                try {
                    val convertArguments = arrayOf<Any?>(token)
                    val currentTable = stringTable
                    val converterClassOut = arrayOfNulls<Any>(1)
                    decodeTableString(320, 1628, currentTable!![23].toInt(), converterClassOut)
                    val converterClass = Class.forName(converterClassOut[0] as String)
                    val convertNameOut = arrayOfNulls<Any>(1)
                    decodeTableString(330, 1612, currentTable[34].toInt(), convertNameOut)
                    val convertName = convertNameOut[0] as String
                    val convertTypes = arrayOfNulls<Class<*>>(1)
                    val typeSeed = (stringSeed or 0x648).toShort()
                    val convertTypeOut = arrayOfNulls<Any>(1)
                    decodeTableString(321, typeSeed, currentTable[23].toInt(), convertTypeOut)
                    convertTypes[0] = Class.forName(convertTypeOut[0] as String)
                    val converted = converterClass.getMethod(convertName, *convertTypes)
                        .invoke(null, *convertArguments)
                    val valueClassOut = arrayOfNulls<Any>(1)
                    decodeTableString(320, 1628, currentTable[23].toInt(), valueClassOut)
                    val valueClass = Class.forName(valueClassOut[0] as String)
                    val valueNameOut = arrayOfNulls<Any>(1)
                    decodeTableString(329, 1606, currentTable[46].toInt(), valueNameOut)
                    code = valueClass.getMethod(valueNameOut[0] as String).invoke(converted) as Int
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) throw cause
                    throw e
                }
                program[index] = code
            }

            // Run the instruction stream; errors at positions 32..35 go to the handler at 29
            while (true) {
                var next = position + 1
                try {
                    when (sentry.execute(program[position])) {
                        -18 -> {
                            position = 35
                            continue
                        }
                        -17 -> {
                            // next becomes 30 first. result != 23 && result == 96 holds only for
                            // 96, which jumps to index 1; any other value continues at 30.
                            sentry.execute(22)
                            val result = sentry.compareResult
                            next = 30
                            if (result != 23 && result == 96) {
                                position = 1
                                continue
                            }
                        }
                        -16 -> {
                            sentry.execute(11)
                            throw sentry.output as Throwable
                        }
                        -15 -> {
                            position = 36
                            continue
                        }
                        -14 -> {
                            position = 38
                            continue
                        }
                        -13 -> {
                            // -13 jumps to index 28 when compareResult after code 18 is 0, and
                            // otherwise moves to next directly; -8 does the same with code 31 and
                            // index 18.
                            sentry.execute(18)
                            if (sentry.compareResult == 0) {
                                position = 28
                                continue
                            }
                            position = next
                            continue
                        }
                        -12 -> {
                            sentry.operand = 1
                            sentry.execute(3)
                            sentry.execute(8)
                            stateFlag = sentry.compareResult
                        }
                        -11 -> {
                            sentry.operand = stateRegister
                            sentry.execute(13)
                        }
                        -10 -> {
                            position = 8
                            continue
                        }
                        -9 -> {
                            position = 19
                            continue
                        }
                        -8 -> {
                            sentry.execute(31)
                            if (sentry.compareResult == 0) {
                                position = 18
                                continue
                            }
                            position = next
                            continue
                        }
                        -7 -> {
                            sentry.operand = 1
                            sentry.execute(3)
                            sentry.execute(8)
                            stateRegister = sentry.compareResult
                        }
                        -6 -> {
                            sentry.operand = stateFlag
                            sentry.execute(13)
                        }
                        -5 -> return null
                        -4 -> {
                            position = 20
                            continue
                        }
                        -3 -> {
                            position = 10
                            continue
                        }
                        -2 -> {
                            sentry.operand = 1
                            sentry.execute(3)
                            sentry.execute(4)
                            (sentry.output as TelpoReader).runCardLoop()
                        }
                        -1 -> {
                            position = 4
                            continue
                        }
                        else -> {
                        }
                    }
                    position = next
                } catch (e: Throwable) {
                    // next in 32..35 means the failing step sat at index 31..34. For example, a
                    // failure at index 33 has next 34, goes to code 25 and resumes at 29; others
                    // propagate to dispatch's caller.
                    if (next < 32 || next > 35) {
                        throw e
                    }
                    sentry.input = e
                    sentry.execute(25)
                    position = 29
                }
            }
        }

        /**
         * Decodes an instruction stream and runs it on the reader; the routine yields a boolean.
         */
        @JvmStatic
        private fun executeBooleanRoutine(args: Array<Any?>): Any? {
            // Runs a 77-character program read after table index 1776 - (260 or 0x2ba) = 1776 -
            // 958 = 818. It has no error handling, so any failure reaches the caller. It returns
            // on -4, with true exactly when compareResult after code 41 is nonzero.
            var position = 0
            val reader = args[0] as TelpoReader
            val sentry = KernelCrashReportingFallbackSdkSentry(reader)
            val programCode: Short = 260
            val table = stringTable
            val programKey = (-table!![402]).toByte()
            val programOut = arrayOfNulls<Any>(1)
            decodeTableString(programCode.toInt(), (programCode.toInt() or 0x2ba).toShort(), programKey.toInt(), programOut)
            val programText = programOut[0] as String
            val seed = stringSeed
            val separatorSeed = (seed or 0x648).toShort()
            val separatorOut = arrayOfNulls<Any>(1)
            decodeTableString(336, separatorSeed, (separatorSeed.toInt() and 0x1da).toByte().toInt(), separatorOut)
            val separator = separatorOut[0] as String

            // Break the program text into tokens by reflection
            val tokens: Array<*>
            try {
                val methodArguments = arrayOf<Any?>(separator)
                val targetClassOut = arrayOfNulls<Any>(1)
                decodeTableString(321, (seed or 0x648).toShort(), table[23].toInt(), targetClassOut)
                val targetClass = Class.forName(targetClassOut[0] as String)
                val methodNameOut = arrayOfNulls<Any>(1)
                decodeTableString(332, 1632, table[77].toInt(), methodNameOut)
                val methodName = methodNameOut[0] as String
                val parameterTypes = arrayOfNulls<Class<*>>(1)
                val parameterTypeOut = arrayOfNulls<Any>(1)
                decodeTableString(321, (seed or 0x648).toShort(), table[23].toInt(), parameterTypeOut)
                parameterTypes[0] = Class.forName(parameterTypeOut[0] as String)
                tokens = targetClass.getMethod(methodName, *parameterTypes)
                    .invoke(programText, *methodArguments) as Array<*>
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) throw cause
                throw e
            }

            // Convert every token into an instruction code by reflection
            val program = IntArray(tokens.size)
            for (index in tokens.indices) {
                val token = tokens[index]
                val code: Int
                try {
                    val convertArguments = arrayOf<Any?>(token)
                    val currentTable = stringTable
                    val converterClassOut = arrayOfNulls<Any>(1)
                    decodeTableString(320, 1628, currentTable!![23].toInt(), converterClassOut)
                    val converterClass = Class.forName(converterClassOut[0] as String)
                    val convertNameOut = arrayOfNulls<Any>(1)
                    decodeTableString(330, 1612, currentTable[34].toInt(), convertNameOut)
                    val convertName = convertNameOut[0] as String
                    val convertTypes = arrayOfNulls<Class<*>>(1)
                    val typeSeed = (stringSeed or 0x648).toShort()
                    val convertTypeOut = arrayOfNulls<Any>(1)
                    decodeTableString(321, typeSeed, currentTable[23].toInt(), convertTypeOut)
                    convertTypes[0] = Class.forName(convertTypeOut[0] as String)
                    val converted = converterClass.getMethod(convertName, *convertTypes)
                        .invoke(null, *convertArguments)
                    val valueClassOut = arrayOfNulls<Any>(1)
                    decodeTableString(320, 1628, currentTable[23].toInt(), valueClassOut)
                    val valueClass = Class.forName(valueClassOut[0] as String)
                    val valueNameOut = arrayOfNulls<Any>(1)
                    decodeTableString(329, 1606, currentTable[46].toInt(), valueNameOut)
                    code = valueClass.getMethod(valueNameOut[0] as String).invoke(converted) as Int
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) throw cause
                    throw e
                }
                program[index] = code
            }

            // Run the instruction stream
            while (true) {
                val next = position + 1
                when (sentry.execute(program[position])) {
                    -11 -> {
                        position = 20
                        continue
                    }
                    -10 -> {
                        sentry.execute(22)
                        val result = sentry.compareResult
                        // result != 0 && result == 1 holds only for 1. A compareResult of 1 jumps
                        // to index 1, and any other value, 0 included, jumps to index 18.
                        if (result != 0 && result == 1) {
                            position = 1
                            continue
                        }
                        position = 18
                        continue
                    }
                    -9 -> {
                        position = 21
                        continue
                    }
                    -8 -> {
                        position = 23
                        continue
                    }
                    -7 -> {
                        sentry.execute(18)
                        if (sentry.compareResult == 0) {
                            position = 17
                            continue
                        }
                    }
                    -6 -> {
                        sentry.operand = 1
                        sentry.execute(3)
                        sentry.execute(8)
                        stateFlag = sentry.compareResult
                    }
                    -5 -> {
                        sentry.operand = stateRegister
                        sentry.execute(13)
                    }
                    -4 -> {
                        sentry.execute(41)
                        return sentry.compareResult != 0
                    }
                    -3 -> {
                        position = 9
                        continue
                    }
                    -2 -> {
                        position = 7
                        continue
                    }
                    -1 -> {
                        position = 3
                        continue
                    }
                    else -> {
                    }
                }
                position = next
            }
        }

        // Builds a string by walking the byte table as running deltas from a seed character.
        private fun decodeTableString(lengthOffset: Int, tableOffset: Short, seed: Int, out: Array<Any?>) {
            // The output is 337 - lengthOffset bytes long, and its first byte is 118 - seed. Each
            // later byte adds table[tableIndex] - 1 to the previous one, with tableIndex starting
            // at 1777 - tableOffset. For lengthOffset 320 and tableOffset 1628 the result has 17
            // chars built from table bytes 149 through 164. The running value wraps when it is
            // stored as a byte, and ISO_8859_1 maps each byte to one char.
            var tableIndex = 1776 - tableOffset
            val table = stringTable
            var current = 118 - seed
            val chars = ByteArray(337 - lengthOffset)
            val lastIndex = 336 - lengthOffset
            var index: Int
            // With no table, current is seeded from lastIndex and tableIndex instead of seed. A
            // one-char result returns without touching the table, and a longer one throws
            // NullPointerException at table!!.
            if (table == null) {
                current = lastIndex + tableIndex - 1
                index = 0
            } else {
                index = 0
            }
            while (true) {
                chars[index] = current.toByte()
                if (index == lastIndex) {
                    out[0] = String(chars, Charsets.ISO_8859_1)
                    return
                }
                // Pre-increment means the byte at 1776 - tableOffset itself is never read, only
                // those after it.
                tableIndex++
                index++
                current = current + table!![tableIndex] - 1
            }
        }

        /**
         * Allocates the 1904-byte table and copies 1904 bytes of source into it. Only after the
         * copy does it publish the table to stringTable and set stringSeed to 39, so no reader
         * sees a partly filled table.
         */
        @JvmStatic
        internal fun initCipherTable(): Unit {
            val table = ByteArray(1904)
            val source: String = ""
            val sourceBytes = source.toByteArray(Charsets.ISO_8859_1)
            run {
                System.arraycopy(sourceBytes, 0, table, 0, 1904)
            }
            stringTable = table
            stringSeed = 39
        }

        /**
         * Runs dispatch on the caller's thread with the reader as the only argument. It passes the
         * thread id, the process start uptime (read twice, so both reads match) and the process
         * start elapsed realtime; the third and fourth arguments sum to 1. Whichever routine runs,
         * its result is dropped.
         */
        @JvmStatic
        fun launchTask(reader: TelpoReader) {
            val args = arrayOf<Any?>(reader)
            val uptime = android.os.Process.getStartUptimeMillis().toInt()
            val secondUptime = android.os.Process.getStartUptimeMillis().toInt()
            val elapsed = android.os.Process.getStartElapsedRealtime().toInt()
            dispatch(Thread.currentThread().id.toInt(), secondUptime, -918837792, 918837793, args, elapsed, uptime)
        }

        /**
         * Declared external, so its body is bound from a loaded native library at the first call.
         * A call with no native binding throws UnsatisfiedLinkError.
         */
        @JvmStatic
        external fun b(v: Any?, `in`: Any?, funcId: Int, out: Any?, funcId2: Any?, stackOffset: Int, esp: Any?, funcId3: Any?, funcId4: Int, ebx: Any?, ecx: Any?, returnAddr: Int, edx: Any?): Int

        // The digraph decoders' cell lookup, called under these names by KozenReader and
        // KernelSDKDelegate: it is [b].
        @JvmStatic
        fun locateDigraph(
            p1: Any?, p2: Any?, p3: Char, p4: Any?, p5: Any?, p6: Char, p7: Any?, p8: Any?, p9: Char, p10: Any?,
            p11: Any?, p12: Char, p13: Any?
        ): Int = b(p1, p2, p3.code, p4, p5, p6.code, p7, p8, p9.code, p10, p11, p12.code, p13)

        /**
         * Identical to locateDigraph: it passes the thirteen arguments to b in order, turns each
         * Char into its code so the ints at positions 3, 6, 9 and 12 are char codes, and returns
         * b's Int unchanged.
         */
        @JvmStatic
        fun locatePair(
            p1: Any?, p2: Any?, p3: Char, p4: Any?, p5: Any?, p6: Char, p7: Any?, p8: Any?, p9: Char, p10: Any?,
            p11: Any?, p12: Char, p13: Any?
        ): Int = b(p1, p2, p3.code, p4, p5, p6.code, p7, p8, p9.code, p10, p11, p12.code, p13)

    }
}
