/*
 * Reads NFC cards by running a list of integer operation codes on a
 * KernelCrashReportingFallbackSdkSentry instance, with Telpo's Nfc class as the device handle.
 * runCardLoop builds the code list from two strings returned by decodeString, combined by a
 * reflective call and converted element by element into ints. It then steps through the codes,
 * jumping, calling the CardListener or returning, based on what the sentry returns. The companion
 * fields are shared by every reader, and stringTable must be set before runCardLoop runs, because
 * every lookup dereferences it with !!.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers

import android.content.Context
import com.common.apiutil.nfc.Nfc
import io.weldaria.softpos.kernelsdk.nfcreaders.CardListener
import io.weldaria.softpos.kernelsdk.nfcreaders.NfcReader
import io.weldaria.softpos.kernelsdk.utils.KernelLogger
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope

class TelpoReader : NfcReader {

    companion object {
        /**
         * Written by case -28 from the sentry's compareResult and passed back as the operand in
         * case -32; as a companion field it keeps its value across calls and across readers.
         */
        private var savedValue = 0
        /**
         * Written by case -33 and read as the operand in case -27, the mirror of savedValue.
         */
        private var cachedValue = 0
        /**
         * ORed into the first two decodeString arguments (with 0x648 and 0x110), so changing it
         * changes which strings those calls produce for all readers.
         */
        private var keyOffset = 0
        /**
         * Indexed at fixed positions up to 791, so it needs at least 792 entries or those reads
         * throw ArrayIndexOutOfBoundsException.
         */
        private var stringTable: ByteArray? = null
        private var resultBuffer: IntArray? = null
    }

    /**
     * Read by case -8 through the reader reference the sentry returns; if it is null, the
     * CardListener casts in cases -18 and -12 throw.
     */
    private var cardListener: CardListener? = null
    private val scope: CoroutineScope
    private val job: CompletableJob
    @JvmField
    var context: Context? = null
    /**
     * Pushed into the sentry's input by case -2, and later used as the receiver of the polling
     * call in case -4.
     */
    private val nfc: Nfc

    // Decodes the operation list and runs it on the sentry interpreter until an operation returns.
    private fun runCardLoop() {
        // The reader is handed to the sentry, and cases -2 and -8 later cast the sentry output
        // back to TelpoReader to reach its private fields.
        val sentry = KernelCrashReportingFallbackSdkSentry(this)
        val table = stringTable!!
        val sourceShift = table[34].toShort()
        // Negating and narrowing wraps, so a table byte of -128 gives 128, which toByte turns back
        // into -128.
        val sourceKey = (-table[402]).toByte()
        val returnArray = arrayOfNulls<Any>(1)
        decodeString(
            sourceShift.toInt(),
            (sourceShift.toInt() or 0x22B).toShort(),
            sourceKey.toInt(),
            returnArray,
        )
        val source = returnArray[0] as String
        val key = keyOffset
        // With keyOffset 1 this is 1609, and the key at the next call is 1609 and 0x1DA, which is
        // 72.
        val argumentShift = (key or 0x648).toShort()
        val args = arrayOfNulls<Any>(1)
        decodeString(
            336,
            argumentShift,
            (argumentShift.toInt() and 0x1DA).toByte().toInt(),
            args,
        )
        val argument = args[0] as String

        // The class and method names come from decodeString; the method is invoked on source with
        // argument, and its result must be an array or the cast throws.
        val raw = try {
            val classOut = arrayOfNulls<Any>(1)
            // The class here and the parameter type at the later call use identical decodeString
            // arguments, so the method is looked up with its own declaring class as the parameter
            // type.
            decodeString(321, (key or 0x648).toShort(), table[23].toInt(), classOut)
            val cls = Class.forName(classOut[0] as String)
            val methodOut = arrayOfNulls<Any>(1)
            decodeString(332, 1632, table[77].toInt(), methodOut)
            val methodName = methodOut[0] as String
            val typeOut = arrayOfNulls<Any>(1)
            decodeString(321, (key or 0x648).toShort(), table[23].toInt(), typeOut)
            cls.getMethod(methodName, Class.forName(typeOut[0] as String)).invoke(source, argument) as Array<*>
        } catch (e: Throwable) {
            // Reflection wraps failures in InvocationTargetException, so the cause is rethrown to
            // surface the original exception; a throwable with no cause is rethrown unchanged.
            throw e.cause ?: e
        }

        // Converts each decoded element into an operation code.
        val cards = IntArray(raw.size)
        for (i in raw.indices) {
            val element = raw[i]
            val valueTable = stringTable!!
            // A static method (invoked with a null receiver) turns each element into an object,
            // and a no-argument method on that object yields the Int; both lookups decode the same
            // class name.
            val parsed = try {
                val classOut = arrayOfNulls<Any>(1)
                decodeString(320, 1628, valueTable[23].toInt(), classOut)
                val valueClass = Class.forName(classOut[0] as String)
                val methodOut = arrayOfNulls<Any>(1)
                decodeString(330, 1612, valueTable[34].toInt(), methodOut)
                val methodName = methodOut[0] as String
                val typeOut = arrayOfNulls<Any>(1)
                decodeString(321, (keyOffset or 0x648).toShort(), valueTable[23].toInt(), typeOut)
                valueClass.getMethod(methodName, Class.forName(typeOut[0] as String)).invoke(null, element)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val value = try {
                val classOut = arrayOfNulls<Any>(1)
                decodeString(320, 1628, valueTable[23].toInt(), classOut)
                val valueClass = Class.forName(classOut[0] as String)
                val methodOut = arrayOfNulls<Any>(1)
                decodeString(329, 1606, valueTable[46].toInt(), methodOut)
                valueClass.getMethod(methodOut[0] as String).invoke(parsed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            cards[i] = value
        }

        // pc indexes cards; step is the default next index, used whenever a case neither jumps nor
        // returns.
        var pc = 0
        while (true) {
            val step = pc + 1
            val error = try {
                // Codes the when does not list, and conditional cases whose test fails, fall
                // through to pc = step.
                when (sentry.execute(cards[pc])) {
                    -46 -> { pc = 95; continue }
                    -45 -> {
                        sentry.execute(22)
                        // A compareResult of 0 after execute(22) jumps to 8, and anything else
                        // jumps to 18.
                        pc = if (sentry.compareResult != 0) 18 else 8
                        continue
                    }
                    -44 -> { pc = 90; continue }
                    -43 -> {
                        sentry.execute(22)
                        val cr = sentry.compareResult
                        // Only a compareResult of exactly 1 reaches 16; 0, 2 and every other value
                        // go to 14.
                        pc = if (cr != 0 && cr == 1) 16 else 14
                        continue
                    }
                    -42 -> { pc = 85; continue }
                    -41 -> {
                        sentry.execute(22)
                        // Only a compareResult of 16 jumps to 75; every other value restarts at 1.
                        pc = if (sentry.compareResult != 16) 1 else 75
                        continue
                    }
                    -40 -> { pc = 96; continue }
                    -39 -> { pc = 98; continue }
                    -38 -> {
                        sentry.execute(57)
                        if (sentry.compareResult == 0) { pc = 84; continue }
                    }
                    -37 -> {
                        sentry.execute(11)
                        // This throw, or a ClassCastException if the output is not a Throwable, is
                        // caught at the bottom of the loop and routed like any other error.
                        throw sentry.output as Throwable
                    }
                    -36 -> { pc = 86; continue }
                    -35 -> { pc = 88; continue }
                    -34 -> {
                        sentry.execute(18)
                        if (sentry.compareResult == 0) { pc = 73; continue }
                    }
                    -33 -> {
                        // Pushes operand 1 and runs operations 3 and 8, then keeps the resulting
                        // compareResult in cachedValue for case -27.
                        sentry.operand = 1
                        sentry.execute(3)
                        sentry.execute(8)
                        cachedValue = sentry.compareResult
                    }
                    -32 -> {
                        sentry.operand = savedValue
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
                        savedValue = sentry.compareResult
                    }
                    -27 -> {
                        sentry.operand = cachedValue
                        sentry.execute(13)
                    }
                    -26 -> { pc = 62; continue }
                    -25 -> {
                        sentry.operand = 1
                        sentry.execute(3)
                        sentry.execute(4)
                        // The sentry's string output goes through KernelLogger.decodeString, and
                        // the result becomes the input for operation 1.
                        sentry.input = KernelLogger.decodeString(sentry.output as String)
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
                            // These decodeString arguments match those of the error-type check
                            // below, so the no-argument method is looked up on the same class that
                            // errors are tested against.
                            decodeString(318, 582, callTable[23].toInt(), classOut)
                            val targetClass = Class.forName(classOut[0] as String)
                            val methodOut = arrayOfNulls<Any>(1)
                            decodeString(327, 564, callTable[412].toInt(), methodOut)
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
                        // Reading the private cardListener works here because the cast reference
                        // is of this same class.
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
                        sentry.operand = 2
                        sentry.execute(3)
                        sentry.execute(4)
                        val nfcManager = sentry.output

                        sentry.execute(8)
                        // The compareResult after operation 8 becomes the int argument of the
                        // polling call.
                        val pollArgument = sentry.compareResult
                        val nfcCard = try {
                            val shift = (keyOffset or 0x110).toShort()
                            val deviceTable = stringTable!!
                            val device = arrayOfNulls<Any>(1)
                            decodeString(
                                shift.toInt(),
                                (shift.toInt() or 0x4C8).toShort(),
                                deviceTable[791].toInt(),
                                device,
                            )
                            val nfcCardClass = Class.forName(device[0] as String)
                            val methodOut = arrayOfNulls<Any>(1)
                            decodeString(329, 219, deviceTable[414].toInt(), methodOut)
                            // The method is looked up with a primitive int parameter; the boxed
                            // pollArgument is unboxed by reflection when invoked.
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
                // Default advance for codes that fall through the when.
                pc = step
                continue
            } catch (e: Throwable) {
                // Errors from the operations, from reflection or from cards[pc] itself are kept as
                // a value so the routing below can choose where to resume.
                e
            }

            // Errors of the expected type inside the guarded ranges are handed to the interpreter.
            val handlerTable = stringTable!!
            // Each call repeats the decodeString call and Class.forName, so the chained conditions
            // below redo this check up to eight times.
            val isExpected = {
                val checkArgs = arrayOfNulls<Any>(1)
                decodeString(318, 582, handlerTable[23].toInt(), checkArgs)
                Class.forName(checkArgs[0] as String).isInstance(error)
            }
            val matches = isExpected()
            // 28 is the resume point for an error of the expected type whose step lies in 1..28 or
            // 75..85; for example, step 10 resumes at 28.
            pc = 28
            if (!matches || step < 1 || step > 8) {
                if (!isExpected() || step < 8 || step > 14) {
                    if (!isExpected() || step < 14 || step > 16) {
                        if (!isExpected() || step < 16 || step > 18) {
                            if (!isExpected() || step < 18 || step > 24) {
                                if (!isExpected() || step < 24 || step > 26) {
                                    if (!isExpected() || step < 26 || step > 28) {
                                        if (!isExpected() || step < 75 || step > 85) {
                                            // An error of any type with a step in 79..85 resumes
                                            // at 74 instead; for example, step 80 goes to 74 when
                                            // the type does not match, while step 50 rethrows.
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
            // The error becomes the sentry's input for operation 25, and the loop then continues
            // from the chosen pc.
            sentry.input = error
            sentry.execute(25)
        }
    }

}
