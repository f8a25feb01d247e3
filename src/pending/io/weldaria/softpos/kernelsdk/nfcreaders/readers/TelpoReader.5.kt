/*
 * TelpoReader is an NfcReader whose two main operations each build an int array from a string that
 * decodeString writes into a one-element out array, then step a program counter through that
 * array. Each entry goes to a KernelCrashReportingFallbackSdkSentry, and its negative results
 * trigger jumps, stored or passed values, or reflective calls. The string is split, and each part
 * is parsed to an Int, through methods found by reflection, with class and method names also taken
 * from decodeString using the companion stringTable and keyOffset. Both interpreters share the
 * companion savedValue and cachedValue across instances and calls, and isAvailable forwards its
 * inputs to dispatch.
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
    /**
     * Only opcode result -2 in runNfcTask reads this, after casting the sentry's object result to
     * TelpoReader and handing that reader's nfc to the sentry.
     */
    private val nfc: Nfc
    private val job: CompletableJob
    private val scope: CoroutineScope
    /**
     * Stays null until setCardListener reaches opcode result -2, which assigns it from the
     * sentry's object result; that cast allows null, so it can be cleared again.
     */
    private var cardListener: CardListener? = null
    var label: String? = null
    var context: Context? = null

    // Decodes the encoded opcode list and runs it on the sentry interpreter.
    private fun runNfcTask() {
        // A new sentry is made on every call and receives this reader; only its execute method and
        // its intArg, objectArg, intResult and objectResult fields are used here.
        val sentry = KernelCrashReportingFallbackSdkSentry(this)
        // Throws NullPointerException if stringTable was never set; lookups below index it as high
        // as 791, so a shorter table fails with ArrayIndexOutOfBoundsException.
        val table = stringTable!!
        // Negating a Byte widens it to Int and toByte wraps it back: for table[402] = -128 the
        // negation is 128, which wraps to -128 again.
        val programKey = (-table[402]).toByte()
        val programOut = arrayOfNulls<Any>(1)
        decodeString(217, 704.toShort(), programKey.toInt(), programOut)
        val program = programOut[0] as String
        val offset = keyOffset
        // The OR keeps the bits of 0x648 set whatever keyOffset holds, and toShort keeps only the
        // low 16 bits.
        val argumentKey = (offset or 0x648).toShort()
        val argumentOut = arrayOfNulls<Any>(1)
        // The AND keeps only bits of 0x1da and toByte then drops bit 8, leaving 0x48 plus any of
        // keyOffset's 0x92 bits; for keyOffset 0x10, 0x658 and 0x1da is 0x158, truncated to 0x58 =
        // 88.
        decodeString(336, argumentKey, (argumentKey.toInt() and 0x1da).toByte().toInt(), argumentOut)
        val methodArgument = argumentOut[0] as String

        // Splits the program into its parts through reflection.
        val parts: Array<*>
        try {
            val splitArgs = arrayOf<Any?>(methodArgument)
            val classNameOut = arrayOfNulls<Any>(1)
            decodeString(321, (offset or 0x648).toShort(), table[23].toInt(), classNameOut)
            val receiverClass = Class.forName(classNameOut[0] as String)
            val methodNameOut = arrayOfNulls<Any>(1)
            decodeString(332, 1632.toShort(), table[77].toInt(), methodNameOut)
            val methodName = methodNameOut[0] as String
            val paramTypes = arrayOfNulls<Class<*>>(1)
            val paramTypeOut = arrayOfNulls<Any>(1)
            // Same arguments as the receiver-class lookup, so the single parameter type is that
            // same class.
            decodeString(321, (offset or 0x648).toShort(), table[23].toInt(), paramTypeOut)
            paramTypes[0] = Class.forName(paramTypeOut[0] as String)
            // The program string is the receiver and methodArgument the only argument; the result
            // must be an array or the cast throws ClassCastException.
            parts = receiverClass.getMethod(methodName, *paramTypes).invoke(program, *splitArgs) as Array<*>
        } catch (e: Throwable) {
            // Unwraps the failure a reflective call wraps around the target's own exception, so
            // callers see the original error; errors without a cause are rethrown as they are.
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
                decodeString(320, 1628.toShort(), currentTable[23].toInt(), valueClassOut)
                val valueClass = Class.forName(valueClassOut[0] as String)
                val parseNameOut = arrayOfNulls<Any>(1)
                decodeString(330, 1612.toShort(), currentTable[34].toInt(), parseNameOut)
                val parseName = parseNameOut[0] as String
                val paramTypes = arrayOfNulls<Class<*>>(1)
                val paramKey = (keyOffset or 0x648).toShort()
                val paramTypeOut = arrayOfNulls<Any>(1)
                decodeString(321, paramKey, currentTable[23].toInt(), paramTypeOut)
                paramTypes[0] = Class.forName(paramTypeOut[0] as String)
                // Invoked with a null receiver, so the parse method has to be static; it runs once
                // per part.
                val parsed = valueClass.getMethod(parseName, *paramTypes).invoke(null, *parseArgs)
                val resultClassOut = arrayOfNulls<Any>(1)
                // Same arguments as the valueClass lookup, so the value is read through the class
                // that did the parsing.
                decodeString(320, 1628.toShort(), currentTable[23].toInt(), resultClassOut)
                val resultClass = Class.forName(resultClassOut[0] as String)
                val valueNameOut = arrayOfNulls<Any>(1)
                decodeString(329, 1606.toShort(), currentTable[46].toInt(), valueNameOut)
                // The no-argument method must return an Int, which becomes this part's opcode; one
                // part that fails stops the whole call before any opcode runs.
                code = resultClass.getMethod(valueNameOut[0] as String).invoke(parsed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            codes[index] = code
            index++
        }

        // pc indexes codes; a pc past the end makes codes[pc] throw, and the catch below rethrows
        // that unless it falls in the handled range.
        var pc = 0
        loop@ while (true) {
            // next is taken before the step runs so the catch can tell which step failed: next is
            // k + 1 for the entry at index k.
            val next = pc + 1
            try {
                // Non-negative results and negative ones without a case reach else and just
                // advance; the listed negative results pick a jump, a sentry exchange or an exit.
                when (sentry.execute(codes[pc])) {
                    -18 -> { pc = 13; continue@loop }
                    -17 -> { pc = 36; continue@loop }
                    -16 -> {
                        // An intResult of 0 after opcode 31 jumps to entry 35; any other value
                        // falls through to the next entry.
                        sentry.execute(31)
                        if (sentry.intResult == 0) {
                            pc = 35
                            continue@loop
                        }
                    }
                    -15 -> {
                        // intArg 1 then opcodes 3 and 8 leave an Int in intResult, kept in the
                        // companion savedValue, which the -9 case feeds back later.
                        sentry.intArg = 1
                        sentry.execute(3)
                        sentry.execute(8)
                        savedValue = sentry.intResult
                    }
                    -14 -> {
                        // Feeds back the companion cachedValue, stored by the -10 case here and by
                        // the -13 case in setCardListener.
                        sentry.intArg = cachedValue
                        sentry.execute(13)
                    }
                    -13 -> { pc = 1; continue@loop }
                    -12 -> { pc = 26; continue@loop }
                    -11 -> {
                        sentry.execute(18)
                        if (sentry.intResult == 0) {
                            pc = 25
                            continue@loop
                        }
                    }
                    -10 -> {
                        sentry.intArg = 1
                        sentry.execute(3)
                        sentry.execute(8)
                        cachedValue = sentry.intResult
                    }
                    -9 -> {
                        sentry.intArg = savedValue
                        sentry.execute(13)
                    }
                    -8 -> { pc = 15; continue@loop }
                    -7 -> return
                    -6 -> {
                        sentry.intArg = 1
                        sentry.execute(3)
                        sentry.execute(4)
                        // The String? cast throws ClassCastException for any non-String result;
                        // the logger's return value goes back to the sentry through objectArg and
                        // opcode 1.
                        sentry.objectArg = KernelLogger.log(sentry.objectResult as String?)
                        sentry.execute(1)
                    }
                    -5 -> {
                        sentry.intArg = 1
                        sentry.execute(3)
                        sentry.execute(4)
                        val target = sentry.objectResult
                        val result: Any?
                        try {
                            val currentTable = stringTable!!
                            val targetClassOut = arrayOfNulls<Any>(1)
                            // Same arguments as the handled-error lookup in the catch below, so
                            // the call target and the handled error type come from the same
                            // decodeString call.
                            decodeString(318, 582.toShort(), currentTable[23].toInt(), targetClassOut)
                            val targetClass = Class.forName(targetClassOut[0] as String)
                            val methodNameOut = arrayOfNulls<Any>(1)
                            decodeString(327, 564.toShort(), currentTable[412].toInt(), methodNameOut)
                            // The no-argument method's return value, which may be null, is passed
                            // back to the sentry.
                            result = targetClass.getMethod(methodNameOut[0] as String).invoke(target)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        sentry.objectArg = result
                        sentry.execute(1)
                    }
                    -4 -> { pc = 27; continue@loop }
                    -3 -> {
                        sentry.intArg = 1
                        sentry.execute(3)
                        sentry.execute(4)
                        val target = sentry.objectResult
                        try {
                            val classKey = (keyOffset or 0x110).toShort()
                            val currentTable = stringTable!!
                            val targetClassOut = arrayOfNulls<Any>(1)
                            // Here classKey drives both of the first two arguments; for keyOffset
                            // 0x10 it is 0x110 and the second becomes 0x110 or 0x4c8 = 0x5d8,
                            // while table[791] is the highest index read.
                            decodeString(classKey.toInt(), (classKey.toInt() or 0x4c8).toShort(), currentTable[791].toInt(), targetClassOut)
                            val targetClass = Class.forName(targetClassOut[0] as String)
                            val methodNameOut = arrayOfNulls<Any>(1)
                            decodeString(333, 585.toShort(), currentTable[6].toInt(), methodNameOut)
                            // The return value is discarded and nothing is passed back to the
                            // sentry.
                            targetClass.getMethod(methodNameOut[0] as String).invoke(target)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    -2 -> {
                        sentry.intArg = 1
                        sentry.execute(3)
                        sentry.execute(4)
                        // Throws ClassCastException unless the sentry's object result is a
                        // TelpoReader; that reader's nfc, not necessarily this one's, goes to the
                        // sentry.
                        sentry.objectArg = (sentry.objectResult as TelpoReader).nfc
                        sentry.execute(1)
                    }
                    -1 -> { pc = 9; continue@loop }
                    else -> {}
                }
                // Only cases that neither jump, return nor throw reach this advance.
                pc = next
            } catch (e: Throwable) {
                // Only errors of the expected type raised by the first steps are handed back to the interpreter.
                val handledClassOut = arrayOfNulls<Any>(1)
                decodeString(318, 582.toShort(), stringTable!![23].toInt(), handledClassOut)
                // Rethrows unless the error is an instance of the decoded class and came from an
                // entry at index 0 to 4; a handled error resumes at entry 5.
                if (!Class.forName(handledClassOut[0] as String).isInstance(e) || next < 1 || next > 5) {
                    throw e
                }
                // The error reaches the sentry through objectArg before opcode 25 runs, and pc is
                // reset only afterwards.
                sentry.objectArg = e
                sentry.execute(25)
                pc = 5
            }
        }
    }

    override fun setCardListener(listener: CardListener) {
        // This sentry also receives the listener, which the -2 case reads back.
        val sentry = KernelCrashReportingFallbackSdkSentry(this, listener)
        val table = stringTable!!
        val programKey = (-table[402]).toByte()
        val programOut = arrayOfNulls<Any>(1)
        // Differs from runNfcTask only in these decodeString arguments; the splitting and parsing
        // below repeat its steps.
        decodeString(158, 882.toShort(), programKey.toInt(), programOut)
        val program = programOut[0] as String
        val offset = keyOffset
        val argumentKey = (offset or 0x648).toShort()
        val argumentOut = arrayOfNulls<Any>(1)
        decodeString(336, argumentKey, (argumentKey.toInt() and 0x1da).toByte().toInt(), argumentOut)
        val methodArgument = argumentOut[0] as String

        // Splits the program into its parts through reflection.
        val parts: Array<*>
        try {
            val splitArgs = arrayOf<Any?>(methodArgument)
            val classNameOut = arrayOfNulls<Any>(1)
            decodeString(321, (offset or 0x648).toShort(), table[23].toInt(), classNameOut)
            val receiverClass = Class.forName(classNameOut[0] as String)
            val methodNameOut = arrayOfNulls<Any>(1)
            decodeString(332, 1632.toShort(), table[77].toInt(), methodNameOut)
            val methodName = methodNameOut[0] as String
            val paramTypes = arrayOfNulls<Class<*>>(1)
            val paramTypeOut = arrayOfNulls<Any>(1)
            decodeString(321, (offset or 0x648).toShort(), table[23].toInt(), paramTypeOut)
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
                decodeString(320, 1628.toShort(), currentTable[23].toInt(), valueClassOut)
                val valueClass = Class.forName(valueClassOut[0] as String)
                val parseNameOut = arrayOfNulls<Any>(1)
                decodeString(330, 1612.toShort(), currentTable[34].toInt(), parseNameOut)
                val parseName = parseNameOut[0] as String
                val paramTypes = arrayOfNulls<Class<*>>(1)
                val paramKey = (keyOffset or 0x648).toShort()
                val paramTypeOut = arrayOfNulls<Any>(1)
                decodeString(321, paramKey, currentTable[23].toInt(), paramTypeOut)
                paramTypes[0] = Class.forName(paramTypeOut[0] as String)
                val parsed = valueClass.getMethod(parseName, *paramTypes).invoke(null, *parseArgs)
                val resultClassOut = arrayOfNulls<Any>(1)
                decodeString(320, 1628.toShort(), currentTable[23].toInt(), resultClassOut)
                val resultClass = Class.forName(resultClassOut[0] as String)
                val valueNameOut = arrayOfNulls<Any>(1)
                decodeString(329, 1606.toShort(), currentTable[46].toInt(), valueNameOut)
                code = resultClass.getMethod(valueNameOut[0] as String).invoke(parsed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            codes[index] = code
            index++
        }

        // Jump targets here reach entry 54, so a shorter opcode list fails at codes[pc] when such
        // a jump is taken.
        var pc = 0
        loop@ while (true) {
            val next = pc + 1
            try {
                when (sentry.execute(codes[pc])) {
                    -20 -> { pc = 51; continue@loop }
                    -19 -> {
                        // A nonzero intResult jumps to entry 1 and zero jumps to entry 40; this
                        // case never falls through.
                        sentry.execute(22)
                        if (sentry.intResult != 0) {
                            pc = 1
                            continue@loop
                        }
                        pc = 40
                        continue@loop
                    }
                    -18 -> { pc = 46; continue@loop }
                    -17 -> {
                        // Branches on exactly 5: any other intResult goes to entry 22, while 5
                        // goes to entry 9.
                        sentry.execute(22)
                        if (sentry.intResult != 5) {
                            pc = 22
                            continue@loop
                        }
                        pc = 9
                        continue@loop
                    }
                    -16 -> { pc = 52; continue@loop }
                    -15 -> { pc = 54; continue@loop }
                    -14 -> {
                        // An intResult of 0 jumps to entry 38; otherwise the next entry runs.
                        sentry.execute(18)
                        if (sentry.intResult == 0) {
                            pc = 38
                            continue@loop
                        }
                    }
                    -13 -> {
                        sentry.intArg = 1
                        sentry.execute(3)
                        sentry.execute(8)
                        // Writes the companion cachedValue, read by runNfcTask's -14 case, so the
                        // value outlives this call and is seen by every instance.
                        cachedValue = sentry.intResult
                    }
                    -12 -> {
                        sentry.intArg = savedValue
                        sentry.execute(13)
                    }
                    -11 -> {
                        sentry.execute(11)
                        // The throw lands in this loop's own catch, so it is handled only if next
                        // falls in a guarded range; a non-Throwable result throws
                        // ClassCastException instead.
                        throw sentry.objectResult as Throwable
                    }
                    -10 -> { pc = 47; continue@loop }
                    -9 -> { pc = 49; continue@loop }
                    -8 -> {
                        sentry.execute(31)
                        if (sentry.intResult == 0) {
                            pc = 20
                            continue@loop
                        }
                    }
                    -7 -> {
                        sentry.intArg = 1
                        sentry.execute(3)
                        sentry.execute(8)
                        savedValue = sentry.intResult
                    }
                    -6 -> {
                        sentry.intArg = cachedValue
                        sentry.execute(13)
                    }
                    -5 -> return
                    -4 -> { pc = 27; continue@loop }
                    -3 -> { pc = 11; continue@loop }
                    -2 -> {
                        // intArg 2 then opcode 3, followed by two opcode 4 calls, reads two
                        // objects in turn: first the reader, then the listener.
                        sentry.intArg = 2
                        sentry.execute(3)
                        sentry.execute(4)
                        val reader = sentry.objectResult as TelpoReader
                        sentry.execute(4)
                        // The reader comes from the sentry, so the listener is stored on that
                        // reader, not necessarily this one; the nullable cast lets a null result
                        // clear it.
                        reader.cardListener = sentry.objectResult as CardListener?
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
                // The error reaches the sentry through objectArg before opcode 25 runs, after pc
                // already points at the resume entry.
                sentry.objectArg = e
                sentry.execute(25)
            }
        }
    }

    override fun isAvailable(): Boolean {
        val args = arrayOf<Any?>(this)
        // The start uptime is read twice around the priority read, each truncated to Int by toInt;
        // both readings and the uid go to dispatch.
        val startUptime = android.os.Process.getStartUptimeMillis().toInt()
        val priority = Thread.currentThread().priority
        val startUptimeAgain = android.os.Process.getStartUptimeMillis().toInt()
        // The result is cast to Boolean, so a null or non-Boolean return throws instead of
        // answering false.
        return dispatch(android.os.Process.myUid(), priority, -1715842437, 1715842437, args, startUptimeAgain, startUptime) as Boolean
    }

    companion object {
        /**
         * Must be set before runNfcTask or setCardListener runs, since every lookup there
         * dereferences it with !!.
         */
        private var stringTable: ByteArray? = null

        /**
         * ORed into decodeString keys, so only its bits outside those constants change a key.
         */
        private var keyOffset: Int = 0

        private var resultBuffer: IntArray? = null

        /**
         * Companion storage shared by every TelpoReader and both interpreters; one opcode case
         * writes it and another feeds it back to the sentry.
         */
        private var savedValue: Int = 0

        /**
         * Same sharing as savedValue; written by runNfcTask's -10 and setCardListener's -13 cases
         * and fed back by their -14 and -6 cases.
         */
        private var cachedValue: Int = 0

    }
}
