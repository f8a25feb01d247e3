/*
 * TelpoReader is the NfcReader for Telpo hardware. It holds an optional card listener, an Nfc
 * handle and a coroutine scope on the IO dispatcher. Both initialize and runCardLoop follow the
 * same path. They obtain a program string and an argument string through decode and split the
 * program by a method found through reflection. Each part becomes an int opcode, and a program
 * counter steps through the opcodes on a KernelCrashReportingFallbackSdkSentry, acting on negative
 * results. Companion fields decodeKey, decodeSeed, stateA and stateB are shared by every instance,
 * and decodeKey must be set before either method runs.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers

import android.app.Activity
import com.common.apiutil.nfc.Nfc
import io.weldaria.softpos.kernelsdk.nfcreaders.CardListener
import io.weldaria.softpos.kernelsdk.nfcreaders.NfcReader
import io.weldaria.softpos.kernelsdk.utils.KernelLogger
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Hardware reader implementation for Telpo devices.
 */
class TelpoReader : NfcReader {

    /**
     * setCardListener overwrites this field, and passing null clears it.
     */
    private var cardListener: CardListener? = null
    /**
     * Opcode -2 in runCardLoop reads this handle through a TelpoReader cast and hands it to the
     * sentry.
     */
    private val nfc = Nfc()
    /**
     * Because this is a SupervisorJob, a failing child coroutine in scope does not cancel its
     * sibling coroutines or the scope itself.
     */
    private val job: CompletableJob = SupervisorJob()
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO + job)

    override fun setCardListener(cardListener: CardListener?) {
        this.cardListener = cardListener
    }

    /**
     * Returns true for any activity, so this check never rejects a context.
     */
    override fun isContextValid(activity: Activity): Boolean = true

    override fun initialize(activity: Activity) {
        // The sentry receives this reader and the activity, and opcode -2 later takes both back
        // out of it through objectOutput.
        val sentry = KernelCrashReportingFallbackSdkSentry(this, activity)
        val programCode: Short = 236
        // decodeKey!! throws NullPointerException if the companion key is still null. Negating and
        // then truncating wraps at the edge: a key byte of -128 negates to the Int 128, and toByte
        // turns that back into -128.
        val key = decodeKey!!
        val programKey = (-key[402]).toByte()
        val programOut = arrayOfNulls<Any>(1)
        // The second argument is 236 and 0x177. That is 0xEC and 0x177, which gives 0x64, or 100.
        decode(programCode.toInt(), (programCode.toInt() and 0x177).toShort(), programKey.toInt(), programOut)
        val programText = programOut[0] as String
        val seed = decodeSeed
        // toShort keeps only the low 16 bits, so any seed bits above bit 15 are dropped, while
        // every bit of 0x648 is always set.
        val argumentCode = (seed or 0x648).toShort()
        val argumentOut = arrayOfNulls<Any>(1)
        // After masking with 0x1da, toByte keeps only the low 8 bits, so the mask's 0x100 bit
        // never survives. For example, 0x648 and 0x1da gives 0x48, which is 72.
        decode(336, argumentCode, (argumentCode.toInt() and 0x1da).toByte().toInt(), argumentOut)
        val argumentText = argumentOut[0] as String
        val typeCode: Short = 321

        // Split the encoded program into its instruction list.
        val parts = try {
            // The same decode arguments are used again for paramOut, so the split method is looked
            // up with one parameter of this same class, with programText as the receiver and
            // argumentText as the argument.
            val typeOut = arrayOfNulls<Any>(1)
            decode(typeCode.toInt(), (seed or 0x648).toShort(), key[23].toInt(), typeOut)
            val type = Class.forName(typeOut[0] as String)
            val nameOut = arrayOfNulls<Any>(1)
            decode(332, 1632.toShort(), key[77].toInt(), nameOut)
            val name = nameOut[0] as String
            val paramOut = arrayOfNulls<Any>(1)
            decode(typeCode.toInt(), (seed or 0x648).toShort(), key[23].toInt(), paramOut)
            val paramType = Class.forName(paramOut[0] as String)
            // If the result is not an array, this cast throws ClassCastException.
            type.getMethod(name, paramType).invoke(programText, argumentText) as Array<*>
        } catch (e: Throwable) {
            // Method.invoke wraps whatever the called method throws, so the cause is rethrown to
            // surface the original exception. Lookup failures that have no cause are rethrown as
            // they are.
            throw e.cause ?: e
        }

        // There is one opcode per part. If parts is empty, opcodes[0] in the loop below throws
        // ArrayIndexOutOfBoundsException.
        val opcodes = IntArray(parts.size)
        for (index in parts.indices) {
            val part = parts[index]
            opcodes[index] = try {
                val elementKey = decodeKey!!
                val typeOut = arrayOfNulls<Any>(1)
                decode(320, 1628.toShort(), elementKey[23].toInt(), typeOut)
                val type = Class.forName(typeOut[0] as String)
                val nameOut = arrayOfNulls<Any>(1)
                decode(330, 1612.toShort(), elementKey[34].toInt(), nameOut)
                val name = nameOut[0] as String
                val paramOut = arrayOfNulls<Any>(1)
                decode(typeCode.toInt(), (decodeSeed or 0x648).toShort(), elementKey[23].toInt(), paramOut)
                // The static method is called with a null receiver on the part. Its result then
                // goes to a no-argument getter resolved on a class built from the same decode
                // arguments, and that getter's return value must be an Int.
                val parsed = type.getMethod(name, Class.forName(paramOut[0] as String)).invoke(null, part)
                val valueTypeOut = arrayOfNulls<Any>(1)
                decode(320, 1628.toShort(), elementKey[23].toInt(), valueTypeOut)
                val valueType = Class.forName(valueTypeOut[0] as String)
                val getterOut = arrayOfNulls<Any>(1)
                decode(329, 1606.toShort(), elementKey[46].toInt(), getterOut)
                valueType.getMethod(getterOut[0] as String).invoke(parsed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Run the instruction list on the sentry interpreter.
        var pc = 0
        // The loop leaves only through the -5 return or through an exception, and pc is always an
        // index into opcodes.
        loop@ while (true) {
            // next is taken before execute, so result codes that need no jump advance by one step,
            // while jumping codes set pc to an absolute index.
            val next = pc + 1
            // Negative results are control codes for this loop, and any other result falls to else
            // and moves on to next.
            when (sentry.execute(opcodes[pc])) {
                -15 -> { pc = 1; continue@loop }
                -14 -> { pc = 31; continue@loop }
                -13 -> {
                    sentry.execute(18)
                    // The loop jumps to 30 only when execute(18) leaves 0 in intOutput. Otherwise
                    // it falls through to next.
                    if (sentry.intOutput == 0) {
                        pc = 30
                        continue@loop
                    }
                }
                -12 -> {
                    // The sequence is intInput 1, then opcodes 3 and 8, with the output stored in
                    // the shared stateB. Branch -7 does the same into stateA, and branches -11 and
                    // -6 feed stateA and stateB back through opcode 13.
                    sentry.intInput = 1
                    sentry.execute(3)
                    sentry.execute(8)
                    stateB = sentry.intOutput
                }
                -11 -> {
                    sentry.intInput = stateA
                    sentry.execute(13)
                }
                -10 -> { pc = 10; continue@loop }
                -9 -> { pc = 21; continue@loop }
                -8 -> {
                    sentry.execute(31)
                    if (sentry.intOutput == 0) {
                        pc = 20
                        continue@loop
                    }
                }
                -7 -> {
                    sentry.intInput = 1
                    sentry.execute(3)
                    sentry.execute(8)
                    stateA = sentry.intOutput
                }
                -6 -> {
                    sentry.intInput = stateB
                    sentry.execute(13)
                }
                -5 -> return
                -4 -> { pc = 22; continue@loop }
                -3 -> { pc = 12; continue@loop }
                -2 -> {
                    // Opcode 3 runs with intInput 2, then each execute(4) leaves one object in
                    // objectOutput. A failed cast throws ClassCastException.
                    sentry.intInput = 2
                    sentry.execute(3)
                    sentry.execute(4)
                    // The interpreter pops the receiver before the activity.
                    sentry.objectOutput as NfcReader
                    sentry.execute(4)
                    // This calls the NfcReader interface's own initialize with the activity taken
                    // from the sentry.
                    super.initialize(sentry.objectOutput as Activity)
                }
                -1 -> { pc = 5; continue@loop }
                else -> {}
            }
            pc = next
        }
    }

    /**
     * This follows the same decode, split and parse steps as initialize, but the sentry gets only
     * the reader and the program comes from different decode arguments.
     */
    private fun runCardLoop() {
        val sentry = KernelCrashReportingFallbackSdkSentry(this)
        val key = decodeKey!!
        val programKey = (-key[402]).toByte()
        val programOut = arrayOfNulls<Any>(1)
        decode(228, 212.toShort(), programKey.toInt(), programOut)
        val programText = programOut[0] as String
        val seed = decodeSeed
        val argumentCode = (seed or 0x648).toShort()
        val argumentOut = arrayOfNulls<Any>(1)
        decode(336, argumentCode, (argumentCode.toInt() and 0x1da).toByte().toInt(), argumentOut)
        val argumentText = argumentOut[0] as String
        val typeCode: Short = 321
        // nameCode is also reused by opcode -3 when it looks up the method name.
        val nameCode: Short = 332

        // Split the encoded program into its instruction list.
        val parts = try {
            val typeOut = arrayOfNulls<Any>(1)
            decode(typeCode.toInt(), (seed or 0x648).toShort(), key[23].toInt(), typeOut)
            val type = Class.forName(typeOut[0] as String)
            val nameOut = arrayOfNulls<Any>(1)
            decode(nameCode.toInt(), 1632.toShort(), key[77].toInt(), nameOut)
            val name = nameOut[0] as String
            val paramOut = arrayOfNulls<Any>(1)
            decode(typeCode.toInt(), (seed or 0x648).toShort(), key[23].toInt(), paramOut)
            val paramType = Class.forName(paramOut[0] as String)
            type.getMethod(name, paramType).invoke(programText, argumentText) as Array<*>
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        val opcodes = IntArray(parts.size)
        for (index in parts.indices) {
            val part = parts[index]
            opcodes[index] = try {
                val elementKey = decodeKey!!
                val typeOut = arrayOfNulls<Any>(1)
                decode(320, 1628.toShort(), elementKey[23].toInt(), typeOut)
                val type = Class.forName(typeOut[0] as String)
                val nameOut = arrayOfNulls<Any>(1)
                decode(330, 1612.toShort(), elementKey[34].toInt(), nameOut)
                val name = nameOut[0] as String
                val paramOut = arrayOfNulls<Any>(1)
                decode(typeCode.toInt(), (decodeSeed or 0x648).toShort(), elementKey[23].toInt(), paramOut)
                val parsed = type.getMethod(name, Class.forName(paramOut[0] as String)).invoke(null, part)
                val valueTypeOut = arrayOfNulls<Any>(1)
                decode(320, 1628.toShort(), elementKey[23].toInt(), valueTypeOut)
                val valueType = Class.forName(valueTypeOut[0] as String)
                val getterOut = arrayOfNulls<Any>(1)
                decode(329, 1606.toShort(), elementKey[46].toInt(), getterOut)
                valueType.getMethod(getterOut[0] as String).invoke(parsed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Run the instruction list on the sentry interpreter; failures go to its handler ranges.
        var pc = 0
        loop@ while (true) {
            val next = pc + 1
            // Every step runs inside this try. A normal step ends at continue@loop, so failure is
            // only bound when something throws.
            val failure = try {
                when (sentry.execute(opcodes[pc])) {
                    -16 -> { pc = 30; continue@loop }
                    -15 -> {
                        sentry.execute(22)
                        // An intOutput of 18 after opcode 22 jumps to 24, and any other value
                        // jumps to 1.
                        if (sentry.intOutput != 18) {
                            pc = 1
                            continue@loop
                        }
                        pc = 24
                        continue@loop
                    }
                    -14 -> {
                        sentry.execute(11)
                        // The throwable taken from the sentry is caught just below and goes
                        // through the same handler ranges as any other failure.
                        throw sentry.objectOutput as Throwable
                    }
                    -13 -> { pc = 31; continue@loop }
                    -12 -> { pc = 33; continue@loop }
                    -11 -> {
                        sentry.execute(31)
                        if (sentry.intOutput == 0) {
                            pc = 22
                            continue@loop
                        }
                    }
                    -10 -> {
                        sentry.intInput = 1
                        sentry.execute(3)
                        sentry.execute(8)
                        stateA = sentry.intOutput
                    }
                    -9 -> {
                        sentry.intInput = stateB
                        sentry.execute(13)
                    }
                    -8 -> { pc = 14; continue@loop }
                    -7 -> return
                    -6 -> {
                        sentry.intInput = 1
                        sentry.execute(3)
                        sentry.execute(4)
                        // KernelLogger.log gets the string taken from the sentry, and its return
                        // value goes back in through objectInput and opcode 1.
                        sentry.objectInput = KernelLogger.log(sentry.objectOutput as String)
                        sentry.execute(1)
                    }
                    -5 -> {
                        sentry.intInput = 1
                        sentry.execute(3)
                        sentry.execute(4)
                        val target = sentry.objectOutput
                        val value = try {
                            val callKey = decodeKey!!
                            val typeOut = arrayOfNulls<Any>(1)
                            decode(318, 582.toShort(), callKey[23].toInt(), typeOut)
                            val type = Class.forName(typeOut[0] as String)
                            val nameOut = arrayOfNulls<Any>(1)
                            decode(327, 564.toShort(), callKey[412].toInt(), nameOut)
                            // A no-argument method is called on the object taken from the sentry,
                            // and its result is handed back through opcode 1. Its class comes from
                            // the same decode arguments as the handler's type check.
                            type.getMethod(nameOut[0] as String).invoke(target)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        sentry.objectInput = value
                        sentry.execute(1)
                    }
                    -4 -> { pc = 12; continue@loop }
                    -3 -> {
                        sentry.intInput = 1
                        sentry.execute(3)
                        sentry.execute(4)
                        val target = sentry.objectOutput
                        try {
                            // The two ORs together always set the bits of 0x5d8, because 0x110 or
                            // 0x4c8 is 0x5d8. The method's return value is discarded.
                            val callTypeCode = (decodeSeed or 0x110).toShort()
                            val callKey = decodeKey!!
                            val typeOut = arrayOfNulls<Any>(1)
                            decode(callTypeCode.toInt(), (callTypeCode.toInt() or 0x4c8).toShort(), callKey[791].toInt(), typeOut)
                            val type = Class.forName(typeOut[0] as String)
                            val nameOut = arrayOfNulls<Any>(1)
                            decode(nameCode.toInt(), 104.toShort(), callKey[791].toInt(), nameOut)
                            type.getMethod(nameOut[0] as String).invoke(target)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    -2 -> {
                        sentry.intInput = 1
                        sentry.execute(3)
                        sentry.execute(4)
                        // The object taken from the sentry must be a TelpoReader, or this cast
                        // throws.
                        sentry.objectInput = (sentry.objectOutput as TelpoReader).nfc
                        sentry.execute(1)
                    }
                    -1 -> { pc = 9; continue@loop }
                    else -> {}
                }
                pc = next
                continue@loop
            } catch (e: Throwable) {
                e
            }

            // The handler uses next, the index after the failing opcode. A matching failure with
            // next in 1..5 or 24..30 resumes at 5. A non-matching failure with next in 27..30
            // resumes at 23, and anything else is rethrown. For example, a matching failure at
            // index 25 resumes at 5, while a non-matching failure at index 25 is rethrown.
            val handlerKey = decodeKey!!
            val typeOut = arrayOfNulls<Any>(1)
            decode(318, 582.toShort(), handlerKey[23].toInt(), typeOut)
            val matches = Class.forName(typeOut[0] as String).isInstance(failure)
            pc = 5
            if (!matches || next < 1 || next > 5) {
                val secondTypeOut = arrayOfNulls<Any>(1)
                decode(318, 582.toShort(), handlerKey[23].toInt(), secondTypeOut)
                // Both decodes use identical arguments, so this isInstance check gives the same
                // answer as matches.
                if (!Class.forName(secondTypeOut[0] as String).isInstance(failure) || next < 24 || next > 30) {
                    if (next < 27 || next > 30) {
                        throw failure
                    }
                    pc = 23
                }
            }
            // The failure goes to the sentry through objectInput before opcode 25 runs, and the
            // loop then continues at the pc chosen above.
            sentry.objectInput = failure
            sentry.execute(25)
        }
    }

    /**
     * These fields are static, so every TelpoReader and every run of the two programs reads and
     * writes the same values.
     */
    companion object {
        /**
         * This stays null until it is assigned, and every use above dereferences it with !!.
         */
        private var decodeKey: ByteArray? = null
        private var decodeSeed: Int = 0
        private var stateA: Int = 0
        private var stateB: Int = 0
        private var stateTable: IntArray? = null

        @JvmStatic
        fun launchTask(reader: TelpoReader) {
            val args = arrayOf<Any?>(reader)
            // The process start uptime is read twice and truncated to Int. Both reads report the
            // same process start, so they give the same value.
            val uptime = android.os.Process.getStartUptimeMillis().toInt()
            val secondUptime = android.os.Process.getStartUptimeMillis().toInt()
            val elapsed = android.os.Process.getStartElapsedRealtime().toInt()
            // The reader goes in as the only element of args, and the current thread id is
            // truncated to Int before the call.
            dispatch(Thread.currentThread().id.toInt(), secondUptime, -918837792, 918837793, args, elapsed, uptime)
        }
    }
}
