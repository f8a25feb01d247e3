package io.weldaria.softpos.kernelsdk.nfcreaders.readers

import android.content.Context
import android.widget.ExpandableListView
import com.common.apiutil.nfc.Nfc
import io.weldaria.softpos.kernelsdk.KernelCrashReportingSentry7
import io.weldaria.softpos.kernelsdk.nfcreaders.CardListener
import io.weldaria.softpos.kernelsdk.nfcreaders.NfcReader
import io.weldaria.softpos.kernelsdk.nfcreaders.readers.mockcards.MockVisaCard
import strings.cipher.reader.CipherState
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

/**
 * NfcReader backed by the Nfc from com.common.apiutil. Every instance decodes its own label and
 * builds its own Nfc, Job and scope.
 */
class TelpoReader(
    @JvmField var context: Context
) : NfcReader {

    @JvmField
    var label: String

    private val nfc: Nfc
    private val job: CompletableJob
    private val scope: CoroutineScope
    /**
     * Stays null until a listener is set. Nothing in the constructor assigns it.
     */
    private var cardListener: CardListener? = null

    init {

        // Each int becomes two chars, so these six ints decode to twelve chars.
        val encryptedValues = intArrayOf(
            -493779049, -42898419, 1416694514, -1473881424,
            918849009, -2091815763
        )


        label = run {
            // For packed position 0, getPackedPositionGroup returns group 0, so extractedIndex is
            // 11. The label keeps the first 11 of the 12 decoded chars.
            val extractedIndex = ExpandableListView.getPackedPositionGroup(0L) + 11
            val decryptedOutput = arrayOfNulls<Any?>(1)
            // decodeString reports its result through the one-slot array rather than a return
            // value.
            decodeString( encryptedValues, extractedIndex, decryptedOutput)
            (decryptedOutput[0] as String).intern()
        }
        // The label is decoded before the Nfc is built, so a failure in decodeString means no Nfc
        // is ever created.
        nfc = Nfc(context)
        job = Job()
        // Work in this scope runs on the IO pool. Cancelling job cancels every coroutine started
        // in it.
        scope = CoroutineScope(Dispatchers.IO + job)
    }

    companion object {
        private var opaqueBase = 0
        private var opaqueState = 1
        private var stringTable: ByteArray? = null
        private var stringSeed = 0
        private var stateRegister = 0
        private var stateFlag = 0
        private var keySchedule: IntArray? = null

        /**
         * Runs once, on class initialization, before any instance init. The instance init calls
         * decodeString, and decodeString reads keySchedule, so keySchedule is already set by then.
         */
        init {
            stringSeed = 0
            // If the library is missing, loadLibrary throws UnsatisfiedLinkError. Class
            // initialization then fails, and every later use of the class fails with it.
            System.loadLibrary("ea7f62")
            initCipherTable()
            stateRegister = 0
            stateFlag = 1
            // Eighteen entries: keyArray[0..15] are the per-round keys, and keyArray[16] and
            // keyArray[17] are applied after the last round.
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
            val invFourth = fourth.inv()
            val invSixth = sixth.inv()
            val invThird = third.inv()
            val blend = (invFourth or invSixth).inv() or (invThird or sixth).inv()
            val neither = (fourth or third).inv()
            val blendComplement = (sixth or invFourth).inv() or (invSixth or invThird).inv() or neither
            val combined = neither or blend
            // All products and sums wrap on Int overflow. The check depends only on the six
            // integer arguments. args is passed through untouched.
            val linear = fourth + third + second + -1585779005 * fifth + 640148872 * first
            val linearSquared = linear * linear
            val polynomial = fourth * -1291220770 + 263398195 + third * -1291220770 + blend * -1802 +
                    blendComplement * -901 + combined * 901 + second * -1291221671 + fifth * -1079815989 +
                    first * 669414472 + linearSquared * 145489920
            // When the check differs from 1, the boolean routine runs; otherwise the void routine
            // runs.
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
            // keySchedule is set in the companion init, so the !! only fails if this runs before
            // that init. keyCount is 18.
            val keyCount = transformedKeys!!.size
            val keyArray = IntArray(keyCount)

            // Array for tables
            var tableData = keySchedule
            // keySchedule is only read, never written, so every call rebuilds keyArray from the
            // same 18 values.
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
            // Each pass reads keys[state.index] and keys[state.index + 1], so keys needs an even
            // length.
            while (state.index < keys.size) {

                // Fill input array from encryptedValues
                inputChars[0] = (keys[state.index] shr 16).toChar()
                // toChar keeps the low 16 bits, and shr 16 gives the high half. For example,
                // 0x12345678 splits into 0x1234 and 0x5678.
                inputChars[1] = keys[state.index].toChar()
                inputChars[2] = (keys[state.index + 1] shr 16).toChar()
                inputChars[3] = keys[state.index + 1].toChar()

                // Load into state
                state.left = (inputChars[0].code shl 16) + inputChars[1].code
                state.right = (inputChars[2].code shl 16) + inputChars[3].code

                CipherState.expandKeys(keyArray)

                // 16 transformation rounds
                var round = 0
                // Feistel rounds. Each round's output becomes the new right half, and the old
                // right half becomes the left half.
                while (round < 16) {

                    // Apply key
                    state.left = state.left xor keyArray[round]

                    // F-function
                    val rval = KernelCrashReportingSentry7.mixRound(
                        state,
                        CipherState.roundF(state.left), state,
                        state
                    )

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
            var position = 0
            // args[0] must be a TelpoReader, or this throws ClassCastException.
            val reader = args[0] as TelpoReader
            val sentry = KernelCrashReportingFallbackSdkSentry(reader)
            val table = stringTable
            // stringTable must already be filled by initCipherTable, or the !! throws.
            val programSeed = table!![34].toShort()
            val programKey = (-table[402]).toByte()
            val programOut = arrayOfNulls<Any>(1)
            decodeTableString(209, programSeed, programKey.toInt(), programOut)
            val programText = programOut[0] as String
            val seed = stringSeed
            // stringSeed is only ever set to 0, so this is 0x648. The key below is then 0x648 and
            // 0x1DA, which is 0x048.
            val separatorSeed = (seed or 0x648).toShort()
            val separatorOut = arrayOfNulls<Any>(1)
            decodeTableString(336, separatorSeed, (separatorSeed.toInt() and 0x1da).toByte().toInt(), separatorOut)
            val separator = separatorOut[0] as String

            // Break the program text into tokens by reflection
            val tokens: Array<*>
            // Rethrowing the cause unwraps reflective wrappers such as InvocationTargetException,
            // so callers see the exception the invoked method threw.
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
                // Called with programText as the receiver and the separator as the one argument.
                tokens = targetClass.getMethod(methodName, *parameterTypes)
                    .invoke(programText, *methodArguments) as Array<*>
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) throw cause
                throw e
            }

            // Convert every token into an instruction code by reflection
            val program = IntArray(tokens.size)
            // Each token goes through a static call (null receiver), then a no-argument call on
            // the result that must return an Int.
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
                // next is fixed before the instruction runs. Both the fallthrough and the error
                // check use it.
                var next = position + 1
                try {
                    // Negative results are control codes. Any other result just advances to next.
                    when (sentry.execute(program[position])) {
                        -18 -> {
                            position = 35
                            continue
                        }
                        -17 -> {
                            sentry.execute(22)
                            val result = sentry.result
                            next = 30
                            // This reduces to result == 96. If so, jump to 1. Otherwise next is
                            // 30, and the code continues there.
                            if (result != 23 && result == 96) {
                                position = 1
                                continue
                            }
                        }
                        -16 -> {
                            sentry.execute(11)
                            // Throws whatever the sentry holds. The catch below handles it only if
                            // next is 32..35.
                            throw sentry.reference as Throwable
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
                            sentry.execute(18)
                            // A zero result jumps to 28. Anything else moves on to next.
                            if (sentry.result == 0) {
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
                            // stateFlag and stateRegister live in the companion, so every reader
                            // shares them.
                            stateFlag = sentry.result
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
                            if (sentry.result == 0) {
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
                            stateRegister = sentry.result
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
                            // After these steps, reference must be a TelpoReader for the card loop
                            // call.
                            sentry.operand = 1
                            sentry.execute(3)
                            sentry.execute(4)
                            (sentry.reference as TelpoReader).runCardLoop()
                        }
                        -1 -> {
                            position = 4
                            continue
                        }
                        else -> {
                        }
                    }
                    // Only the -5 code leaves this loop normally, returning null.
                    position = next
                } catch (e: Throwable) {
                    // Only failures where next is 32..35 are handled, meaning the instruction at
                    // position 31 through 34 failed. Every other error propagates.
                    if (next < 32 || next > 35) {
                        throw e
                    }
                    sentry.caughtError = e
                    sentry.execute(25)
                    // The handler starts at 29, after the sentry records the error and runs 25.
                    position = 29
                }
            }
        }

        /**
         * Decodes an instruction stream and runs it on the reader; the routine yields a boolean.
         */
        @JvmStatic
        private fun executeBooleanRoutine(args: Array<Any?>): Any? {
            var position = 0
            val reader = args[0] as TelpoReader
            val sentry = KernelCrashReportingFallbackSdkSentry(reader)
            // The decode seed is 260 or 0x2BA, which is 0x3BE, or 958.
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
                // This loop has no catch, so any error reaches the caller of dispatch.
                when (sentry.execute(program[position])) {
                    -11 -> {
                        position = 20
                        continue
                    }
                    -10 -> {
                        sentry.execute(22)
                        val result = sentry.result
                        // This reduces to result == 1. If so, jump to 1; otherwise jump to 18.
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
                        // A zero result jumps to 17. Anything else falls through to next.
                        if (sentry.result == 0) {
                            position = 17
                            continue
                        }
                    }
                    -6 -> {
                        sentry.operand = 1
                        sentry.execute(3)
                        sentry.execute(8)
                        stateFlag = sentry.result
                    }
                    -5 -> {
                        sentry.operand = stateRegister
                        sentry.execute(13)
                    }
                    -4 -> {
                        // The only exit from this routine. It yields true exactly when the sentry
                        // result is nonzero.
                        sentry.execute(41)
                        return sentry.result != 0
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
    }
}
