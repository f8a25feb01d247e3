/*
 * Adapts a POSDeviceManager and PICCCardDevice pair to the NfcReader interface, with most of its
 * behaviour held in integer programs that are rebuilt from byte tables at run time and stepped
 * through by interpreter objects. start, transceive, the two dispatch functions and the four
 * StateMachineLambda methods each follow the same pattern. Each decodes a program string and a
 * separator, splits and parses them into int codes through reflection, and then loops while the
 * interpreter runs the current code and its return value picks a jump, a special action or a plain
 * step forward. The special actions move values between the interpreter and Kotlin, set or read
 * deviceManager and piccDevice, and make reflective calls whose class and member names are decoded
 * the same way. Companion fields hold the tables and small values shared by every instance and
 * call, and constructing a reader immediately launches the coroutine program on Dispatchers.IO.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package io.weldaria.softpos.kernelsdk.nfcreaders.readers

import android.app.Activity
import android.content.Context
import android.graphics.Color
import com.melvelia.basesdk.POSDeviceManager
import com.melvelia.basesdk.device.picc.PICCCardDevice
import io.weldaria.softpos.kernelsdk.KernelState
import io.weldaria.softpos.kernelsdk.nfcreaders.CardListener
import io.weldaria.softpos.kernelsdk.nfcreaders.NfcReader
import java.nio.charset.Charset
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import support.reader.transaction.InternalReaderclearTransaction1

/**
 * Construction has a side effect: the init block starts a background coroutine, and that
 * coroutine's invokeSuspend program is where a non-null deviceManager gets stored, so
 * isAvailable() can turn true some time after the constructor returns and before start() is ever
 * called.
 */
class MelveliaReader(var context: Context) : NfcReader {

    /**
     * Stored as non-null only by invokeSuspend's -9 branch and set back to null by stop();
     * isAvailable() reports whether it is currently non-null. The write happens on the IO
     * coroutine and the read on whichever thread calls isAvailable().
     */
    private var deviceManager: POSDeviceManager? = null
    /**
     * Holds the listener given to setCardListener; each later call replaces the earlier listener.
     */
    private var cardListener: CardListener? = null

    /**
     * Stores the listener and nothing more: it starts no reading and does not call the listener.
     */
    override fun setCardListener(cardListener: CardListener) {
        this.cardListener = cardListener
    }

    /**
     * Assigned by invokeSuspend's -17 branch on the background coroutine; start() and transceive()
     * read it in their branches, so a read that happens before that assignment sees null.
     */
    private var piccDevice: PICCCardDevice? = null

    /**
     * Computed once per instance by decodeChars and then interned, so equal results share one
     * String instance. The key argument works out as Color.rgb(0, 0, 0), which is 0xFF000000 or
     * -16777216, plus 16791735, giving 14519.
     */
    var deviceName: String = (arrayOfNulls<Any>(1).also { decodeChars("", Color.rgb(0, 0, 0) + 16791735, it) }[0] as String).intern()

    /**
     * Bound to the IO dispatcher; stop() does not cancel it, so the program launched from init
     * keeps its own lifetime independent of start() and stop().
     */
    private val coroutineScope = CoroutineScope(Dispatchers.IO)

    init {
        // The instance is cast to a suspend receiver lambda and handed to launch; the coroutine
        // machinery asks it for a continuation through create(), whose -3 branch builds a new
        // StateMachineLambda for this reader, and then drives that continuation's invokeSuspend().
        coroutineScope.launch(block = StateMachineLambda(this, null) as suspend CoroutineScope.() -> Unit)
    }

    // Ops are decoded from a string table and run one by one through the sentry;
    // the sentry's result picks what the lambda does next.
    @Suppress("UNCHECKED_CAST")
    private class StateMachineLambda(private var reader: MelveliaReader, completion: Continuation<Any?>?) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
        /**
         * Starts at 0 and is fed to the sentry as an int operand by invokeSuspend's -3 branch,
         * which reads it from whichever lambda the sentry supplies.
         */
        private var stepIndex: Int = 0

        /**
         * Runs the flow program for a lambda, a scope and a completion that invoke()'s -4 branch
         * takes from its sentry. A fresh sentry is built for each call, so interpreter state never
         * carries from one call to the next; only the companion fields do.
         */
        fun executeFlow(scope: CoroutineScope, completion: Continuation<Unit>): Any? {
            val sentry = KernelCrashReportingSdkSentry(this, scope, completion)
            // The program text and every reflective name are decoded again on each call; nothing
            // is cached, so each call repeats the decoding and the reflective lookups before its
            // first op runs.
            val programSeed = 73
            val program = arrayOfNulls<Any>(1).also { decodeString(programSeed, (programSeed or 0x24).toShort().toInt(), 184, it) }[0] as String
            // tableIndex is read once here and reused for the separator seed and both type seeds
            // of the split, so those three derive from the same key value within this call.
            val key = tableIndex
            // Or-ing with 0x133 and narrowing to Short gives the start seed; decodeString reads
            // its first delta at table index 800 - seed, so a seed above 800 would need a negative
            // index.
            val separatorSeed = (key or 0x133).toShort().toInt()
            // The third argument is a length code: decodeString returns 294 - length bytes, so the
            // and-mask decides how long the separator is.
            val separator = arrayOfNulls<Any>(1).also { decodeString(74, separatorSeed, (separatorSeed and 0x72d).toShort().toInt(), it) }[0] as String
            // The split is a reflective instance call on the program string with the separator as
            // its one argument; its result must be an array, or the cast throws ClassCastException
            // inside the try.
            val parts = try {
                // The table must already be prepared; a null table makes the !! throw a
                // NullPointerException, which has no cause and is therefore rethrown as it is.
                val table = transformTable!!
                val classSeed = (key or 0x133).toShort().toInt()
                // The owner class and the parameter type are decoded from identical arguments, so
                // the method looked up takes one parameter of the same class that declares it.
                val ownerClass = Class.forName(arrayOfNulls<Any>(1).also { decodeString(table[30].toInt(), classSeed, (classSeed and 0x71e).toShort().toInt(), it) }[0] as String)
                val methodName = arrayOfNulls<Any>(1).also { decodeString(table[201].toInt(), 488, 289, it) }[0] as String
                val paramSeed = (key or 0x133).toShort().toInt()
                val paramType = Class.forName(arrayOfNulls<Any>(1).also { decodeString(table[30].toInt(), paramSeed, (paramSeed and 0x71e).toShort().toInt(), it) }[0] as String)
                // Because the receiver passed to invoke is the program string itself, the returned
                // array is the list of program parts, one per code.
                ownerClass.getMethod(methodName, paramType).invoke(program, separator) as Array<*>
            } catch (e: Throwable) {
                // Method.invoke wraps an exception thrown by the target in
                // InvocationTargetException; rethrowing its cause surfaces the original error,
                // while lookup errors that carry no cause are rethrown unchanged.
                throw e.cause ?: e
            }
            // One int per part; every part must parse, since a single failure aborts the call
            // before the first op runs.
            val ops = IntArray(parts.size)
            for (i in parts.indices) {
                val part = parts[i]
                ops[i] = try {
                    val table = transformTable!!
                    val partKey = tableIndex
                    // The owner class here and the value class below are decoded from the same
                    // arguments, so one type does both jobs: a static call with the part builds an
                    // object, and a no-argument call on that object yields the Int.
                    val ownerClass = Class.forName(arrayOfNulls<Any>(1).also { decodeString(table[30].toInt(), (partKey or 0x120).toShort().toInt(), 277, it) }[0] as String)
                    val parseSeed = table[58].toInt()
                    val parseName = arrayOfNulls<Any>(1).also { decodeString(parseSeed, (parseSeed or 0x1d4).toShort().toInt(), 287, it) }[0] as String
                    val paramSeed = (partKey or 0x133).toShort().toInt()
                    val paramType = Class.forName(arrayOfNulls<Any>(1).also { decodeString(table[30].toInt(), paramSeed, (paramSeed and 0x71e).toShort().toInt(), it) }[0] as String)
                    // invoke(null, part) only works because the parse method is static; an
                    // instance method would need a receiver and throw.
                    val parsed = ownerClass.getMethod(parseName, paramType).invoke(null, part)
                    val valueClass = Class.forName(arrayOfNulls<Any>(1).also { decodeString(table[30].toInt(), (partKey or 0x120).toShort().toInt(), 277, it) }[0] as String)
                    val valueName = arrayOfNulls<Any>(1).also { decodeString(table[39].toInt(), (partKey or 0x10a).toShort().toInt(), 286, it) }[0] as String
                    // The cast needs a boxed Integer; any other return type throws
                    // ClassCastException, which has no cause and is rethrown as it is.
                    valueClass.getMethod(valueName).invoke(parsed) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Execution starts at op 0. Each pass computes next first, so any code that is not one
            // of the listed negative values, and any branch that neither jumps nor returns, moves
            // on to the following op.
            var index = 0
            while (true) {
                val next = index + 1
                try {
                    // Return values from -16 to -1 have handlers; jumps reach op 33, so the
                    // program must have at least 34 ops whenever that jump is taken, or ops[index]
                    // throws.
                    when (sentry.executeOpcode(ops[index])) {
                        -16 -> {
                            // continue skips the index = next step at the bottom, so the assigned
                            // index is the next op run.
                            index = 30
                            continue
                        }
                        -15 -> {
                            // Op 28 leaves its answer in comparisonResult: any nonzero value jumps
                            // back to op 1, zero jumps to op 22.
                            sentry.executeOpcode(28)
                            if (sentry.comparisonResult != 0) {
                                index = 1
                                continue
                            }
                            index = 22
                            continue
                        }
                        -14 -> {
                            sentry.executeOpcode(14)
                            // Op 14 leaves the value in result, and it must be a Throwable here;
                            // because the throw is inside the try, the catch below sees it and
                            // hands it back to the sentry when next is 27 to 30.
                            throw sentry.result as Throwable
                        }
                        -13 -> {
                            index = 31
                            continue
                        }
                        -12 -> {
                            index = 33
                            continue
                        }
                        -11 -> {
                            // Op 19 sets comparisonResult; zero jumps to op 20, and any other
                            // value falls through to the next op.
                            sentry.executeOpcode(19)
                            if (sentry.comparisonResult == 0) {
                                index = 20
                                continue
                            }
                        }
                        -10 -> {
                            // Setting intOperand to 1 before op 4 prepares exactly one value for
                            // op 17, which turns it into comparisonResult; that number is kept in
                            // the shared scheduleMode for later runs of invokeSuspend and create.
                            sentry.intOperand = 1
                            sentry.executeOpcode(4)
                            sentry.executeOpcode(17)
                            scheduleMode = sentry.comparisonResult
                        }
                        -9 -> {
                            // Feeds the shared stepIntervalValue through op 6; it holds whatever
                            // invokeSuspend or create stored last, or 1 if neither has stored
                            // anything yet.
                            sentry.intOperand = stepIntervalValue
                            sentry.executeOpcode(6)
                        }
                        -8 -> {
                            sentry.executeOpcode(14)
                            // This is the only normal exit from executeFlow: op 14 leaves the
                            // value to return in result.
                            return sentry.result
                        }
                        -7 -> {
                            index = 12
                            continue
                        }
                        -6 -> {
                            index = 10
                            continue
                        }
                        -5 -> {
                            // Count 2 with op 4 is followed by two op-5 reads, giving a lambda and
                            // then a Result; that lambda's invokeSuspend runs synchronously on
                            // this thread and its return value is handed back through op 1.
                            sentry.intOperand = 2
                            sentry.executeOpcode(4)
                            sentry.executeOpcode(5)
                            val lambda = sentry.result as StateMachineLambda
                            sentry.executeOpcode(5)
                            sentry.inputValue = lambda.invokeSuspend(sentry.result as Result<Any?>)
                            sentry.executeOpcode(1)
                        }
                        -4 -> {
                            val table = transformTable!!
                            // Reads a static field reflectively: getField finds only public
                            // fields, and get(null) requires the field to be static.
                            val ownerClass = Class.forName(arrayOfNulls<Any>(1).also { decodeString(table[17].toInt(), tableIndex.toShort().toInt(), 283, it) }[0] as String)
                            // table[579] - 1 is Int arithmetic; toByte() wraps it back into
                            // -128..127, so a stored -128 gives -129 and then 127.
                            val fieldSeed = (table[579] - 1).toByte().toInt()
                            val field = ownerClass.getField(arrayOfNulls<Any>(1).also { decodeString(fieldSeed, 186, 286, it) }[0] as String)
                            sentry.inputValue = field.get(null)
                            sentry.executeOpcode(1)
                        }
                        -3 -> {
                            // Takes one value and hands it straight back through op 1, but the
                            // cast first requires it to be a StateMachineLambda.
                            sentry.intOperand = 1
                            sentry.executeOpcode(4)
                            sentry.executeOpcode(5)
                            sentry.inputValue = sentry.result as StateMachineLambda
                            sentry.executeOpcode(1)
                        }
                        -2 -> {
                            // Count 3 gives a lambda, a receiver value and a continuation, in that
                            // order; create() builds a continuation from them, which is handed
                            // back through op 1 rather than started.
                            sentry.intOperand = 3
                            sentry.executeOpcode(4)
                            sentry.executeOpcode(5)
                            val lambda = sentry.result as StateMachineLambda
                            sentry.executeOpcode(5)
                            val value = sentry.result
                            sentry.executeOpcode(5)
                            sentry.inputValue = lambda.create(value, sentry.result as Continuation<*>)
                            sentry.executeOpcode(1)
                        }
                        -1 -> {
                            index = 7
                            continue
                        }
                    }
                } catch (e: Throwable) {
                    // Failures are handed back to the sentry only while ops 26 to 29 run, which is
                    // when next is 27 to 30. A failure at op 28 gives next 29 and resumes at op
                    // 21; one at op 30 gives next 31 and leaves executeFlow.
                    if (next < 27 || next > 30) {
                        throw e
                    }
                    // The Throwable goes into inputValue before op 33 so the sentry receives it,
                    // and the run then resumes at op 21.
                    sentry.inputValue = e
                    sentry.executeOpcode(33)
                    index = 21
                    continue
                }
                index = next
            }
        }

        /**
         * These four fields belong to the class, not to any lambda instance, so every reader and
         * every coroutine run reads and overwrites the same values.
         */
        companion object {
            /**
             * Holds the key that many decodeString seeds and lengths are mixed with; it is 0 until
             * prepareTransformTable sets it to 0xC4 (196).
             */
            private var tableIndex: Int = 0
            /**
             * Starts at 1; invokeSuspend's -31 branch and create's -9 branch store into it, and
             * executeFlow's -9, invoke's -8 and invokeSuspend's -22 branches feed it back.
             */
            private var stepIntervalValue: Int = 1
            /**
             * Byte source for decodeString and for the direct table reads; it holds 0x388 (904)
             * bytes, so every direct index such as 579 and every running position in decodeString
             * must stay below 904.
             */
            private var transformTable: ByteArray? = null
            /**
             * executeFlow's -10, invoke's -9 and invokeSuspend's -23 branches store into it, and
             * invokeSuspend's -30 and create's -8 branches read it, so one run's result steers
             * later runs.
             */
            private var scheduleMode: Int = 0

            /**
             * tableIndex is first set to 0 and becomes 0xC4 only if preparation completes. If
             * preparation throws, class initialization fails and StateMachineLambda cannot be used
             * at all, and the two counters below are then never set.
             */
            init {
                tableIndex = 0
                transformTable = null
                prepareTransformTable()
                scheduleMode = 0
                stepIntervalValue = 1
            }

            /**
             * Allocates 0x388 bytes and copies that many from the encoded source; the table and
             * tableIndex are only published after the copy, so a source shorter than 0x388 makes
             * System.arraycopy throw IndexOutOfBoundsException and leaves both fields untouched.
             */
            private fun prepareTransformTable() {
                val gen = "".toByteArray(Charset.forName(""))
                val ar = ByteArray(0x388)
                System.arraycopy(gen, 0, ar, 0, 0x388)
                transformTable = ar
                tableIndex = 0xC4
            }

            /**
             * Builds a string of 294 - length bytes. The first byte is 118 - p, and each later
             * byte is the previous one minus the table byte at the next position, starting from
             * table[800 - seed]. For example, length 290 gives 4 bytes built from three deltas,
             * table[800 - seed] to table[802 - seed]. length must be at most 293, and only length
             * 293, which reads no delta, completes without a table.
             */
            @JvmStatic
            private fun decodeString(p: Int, seed: Int, length: Int, output: Array<Any?>) {
                // pos is incremented before each read, so the first delta comes from 800 - seed
                // rather than 799 - seed.
                var pos = 799 - seed
                val table = transformTable
                // value is a plain Int; toByte() keeps only its low 8 bits, so a running value of
                // 260 is stored as 4 and -130 as 126.
                var value = 118 - p
                val region = ByteArray(294 - length)
                val last = 293 - length
                var writeIndex = 0
                // With no table, value is lowered by last; any result longer than one byte then
                // reaches table!! and throws NullPointerException.
                if (table == null) {
                    value += -last
                }
                while (true) {
                    region[writeIndex] = value.toByte()
                    pos++
                    val nextIndex = writeIndex + 1
                    if (writeIndex == last) {
                        // every byte becomes one char with a zero high byte
                        output[0] = String(region, Charsets.ISO_8859_1)
                        return
                    }
                    // Table bytes are signed, so subtracting a stored -5 raises the running value
                    // by 5.
                    value += -table!![pos]
                    writeIndex = nextIndex
                }
            }
        }

        /**
         * Function2 entry point taking a receiver and a completion; it runs its own program with a
         * fresh sentry and returns what op 14 leaves in result. Unlike executeFlow and
         * invokeSuspend, its loop has no catch, so any failure in a branch leaves the method at
         * once.
         */
        override fun invoke(p: Any?, completion: Any?): Any? {
            val sentry = KernelCrashReportingSdkSentry(this, p, completion)
            val table = transformTable!!
            // table[58] serves as the seed and, or-ed with 0xbd, as the length code, so one table
            // byte decides both where the program text starts and how long it is.
            val programSeed = table[58].toShort().toInt()
            val program = arrayOfNulls<Any>(1).also { decodeString(73, programSeed, (programSeed or 0xbd).toShort().toInt(), it) }[0] as String
            val key = tableIndex
            val separatorSeed = (key or 0x133).toShort().toInt()
            val separator = arrayOfNulls<Any>(1).also { decodeString(74, separatorSeed, (separatorSeed and 0x72d).toShort().toInt(), it) }[0] as String
            // The split and the parse below use the same seeds and masks as executeFlow, so both
            // methods look up the same reflective members.
            val parts = try {
                val classSeed = (key or 0x133).toShort().toInt()
                val ownerClass = Class.forName(arrayOfNulls<Any>(1).also { decodeString(table[30].toInt(), classSeed, (classSeed and 0x71e).toShort().toInt(), it) }[0] as String)
                val methodName = arrayOfNulls<Any>(1).also { decodeString(table[201].toInt(), 488, 289, it) }[0] as String
                val paramSeed = (key or 0x133).toShort().toInt()
                val paramType = Class.forName(arrayOfNulls<Any>(1).also { decodeString(table[30].toInt(), paramSeed, (paramSeed and 0x71e).toShort().toInt(), it) }[0] as String)
                ownerClass.getMethod(methodName, paramType).invoke(program, separator) as Array<*>
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val ops = IntArray(parts.size)
            for (i in parts.indices) {
                val part = parts[i]
                ops[i] = try {
                    val partKey = tableIndex
                    val ownerClass = Class.forName(arrayOfNulls<Any>(1).also { decodeString(table[30].toInt(), (partKey or 0x120).toShort().toInt(), 277, it) }[0] as String)
                    val parseSeed = table[58].toInt()
                    val parseName = arrayOfNulls<Any>(1).also { decodeString(parseSeed, (parseSeed or 0x1d4).toShort().toInt(), 287, it) }[0] as String
                    val paramSeed = (partKey or 0x133).toShort().toInt()
                    val paramType = Class.forName(arrayOfNulls<Any>(1).also { decodeString(table[30].toInt(), paramSeed, (paramSeed and 0x71e).toShort().toInt(), it) }[0] as String)
                    val parsed = ownerClass.getMethod(parseName, paramType).invoke(null, part)
                    val valueClass = Class.forName(arrayOfNulls<Any>(1).also { decodeString(table[30].toInt(), (partKey or 0x120).toShort().toInt(), 277, it) }[0] as String)
                    val valueName = arrayOfNulls<Any>(1).also { decodeString(table[39].toInt(), (partKey or 0x10a).toShort().toInt(), 286, it) }[0] as String
                    valueClass.getMethod(valueName).invoke(parsed) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            var index = 0
            while (true) {
                val next = index + 1
                // Return values -15 to -1 have handlers; jumps reach op 32, so the program needs
                // at least 33 ops for that jump.
                when (sentry.executeOpcode(ops[index])) {
                    -15 -> {
                        index = 1
                        continue
                    }
                    -14 -> {
                        index = 32
                        continue
                    }
                    -13 -> {
                        // Op 19 sets comparisonResult; zero jumps to op 31, and any other value
                        // continues with the next op.
                        sentry.executeOpcode(19)
                        if (sentry.comparisonResult == 0) {
                            index = 31
                            continue
                        }
                    }
                    -12 -> {
                        index = 11
                        continue
                    }
                    -11 -> {
                        index = 21
                        continue
                    }
                    -10 -> {
                        // Same test as the -13 branch but with target op 20.
                        sentry.executeOpcode(19)
                        if (sentry.comparisonResult == 0) {
                            index = 20
                            continue
                        }
                    }
                    -9 -> {
                        // Same pattern as executeFlow's -10 branch: one value becomes
                        // comparisonResult and is stored in the shared scheduleMode.
                        sentry.intOperand = 1
                        sentry.executeOpcode(4)
                        sentry.executeOpcode(17)
                        scheduleMode = sentry.comparisonResult
                    }
                    -8 -> {
                        // Feeds the shared stepIntervalValue through op 6, as executeFlow's -9
                        // branch does.
                        sentry.intOperand = stepIntervalValue
                        sentry.executeOpcode(6)
                    }
                    -7 -> {
                        sentry.executeOpcode(14)
                        // The only exit from invoke's loop.
                        return sentry.result
                    }
                    -6 -> {
                        index = 22
                        continue
                    }
                    -5 -> {
                        index = 13
                        continue
                    }
                    -4 -> {
                        // Takes a lambda, a CoroutineScope and a continuation, in that order, and
                        // runs executeFlow on that lambda directly; its return value is handed
                        // back through op 1.
                        sentry.intOperand = 3
                        sentry.executeOpcode(4)
                        sentry.executeOpcode(5)
                        val lambda = sentry.result as StateMachineLambda
                        sentry.executeOpcode(5)
                        val scope = sentry.result as CoroutineScope
                        sentry.executeOpcode(5)
                        val result = lambda.executeFlow(scope, sentry.result as Continuation<Unit>)
                        sentry.inputValue = result
                        sentry.executeOpcode(1)
                    }
                    -3, -2 -> {
                        // Both codes take one value and hand it straight back with no type check.
                        sentry.intOperand = 1
                        sentry.executeOpcode(4)
                        sentry.executeOpcode(5)
                        val result = sentry.result
                        sentry.inputValue = result
                        sentry.executeOpcode(1)
                    }
                    -1 -> {
                        index = 7
                        continue
                    }
                }
                index = next
            }
        }

        /**
         * The coroutine body. Its branches store and read deviceManager and piccDevice on a
         * reader, make reflective static and instance calls, and move the shared scheduleMode and
         * stepIntervalValue. The result passed in goes only to the sentry constructor; the
         * returned value goes back to the coroutine machinery that resumed this lambda.
         */
        override fun invokeSuspend(result: Result<Any?>): Any? {
            val sentry = KernelCrashReportingSdkSentry(this, result)
            val table = transformTable!!
            // Here table[58] is only the length code, and the fixed seed 796 puts the first delta
            // at table[4].
            val programLength = table[58].toShort().toInt()
            val program = arrayOfNulls<Any>(1).also { decodeString(73, 796, programLength, it) }[0] as String
            val key = tableIndex
            val separatorSeed = (key or 0x133).toShort().toInt()
            val separator = arrayOfNulls<Any>(1).also { decodeString(74, separatorSeed, (separatorSeed and 0x72d).toShort().toInt(), it) }[0] as String
            val parts = try {
                val classSeed = (key or 0x133).toShort().toInt()
                val ownerClass = Class.forName(arrayOfNulls<Any>(1).also { decodeString(table[30].toInt(), classSeed, (classSeed and 0x71e).toShort().toInt(), it) }[0] as String)
                val methodName = arrayOfNulls<Any>(1).also { decodeString(table[201].toInt(), 488, 289, it) }[0] as String
                val paramSeed = (key or 0x133).toShort().toInt()
                val paramType = Class.forName(arrayOfNulls<Any>(1).also { decodeString(table[30].toInt(), paramSeed, (paramSeed and 0x71e).toShort().toInt(), it) }[0] as String)
                ownerClass.getMethod(methodName, paramType).invoke(program, separator) as Array<*>
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val ops = IntArray(parts.size)
            for (i in parts.indices) {
                val part = parts[i]
                ops[i] = try {
                    val partKey = tableIndex
                    val ownerClass = Class.forName(arrayOfNulls<Any>(1).also { decodeString(table[30].toInt(), (partKey or 0x120).toShort().toInt(), 277, it) }[0] as String)
                    val parseSeed = table[58].toInt()
                    val parseName = arrayOfNulls<Any>(1).also { decodeString(parseSeed, (parseSeed or 0x1d4).toShort().toInt(), 287, it) }[0] as String
                    val paramSeed = (partKey or 0x133).toShort().toInt()
                    val paramType = Class.forName(arrayOfNulls<Any>(1).also { decodeString(table[30].toInt(), paramSeed, (paramSeed and 0x71e).toShort().toInt(), it) }[0] as String)
                    val parsed = ownerClass.getMethod(parseName, paramType).invoke(null, part)
                    val valueClass = Class.forName(arrayOfNulls<Any>(1).also { decodeString(table[30].toInt(), (partKey or 0x120).toShort().toInt(), 277, it) }[0] as String)
                    val valueName = arrayOfNulls<Any>(1).also { decodeString(table[39].toInt(), (partKey or 0x10a).toShort().toInt(), 286, it) }[0] as String
                    valueClass.getMethod(valueName).invoke(parsed) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            var index = 0
            while (true) {
                // next is a var here because the -38 branch replaces it.
                var next = index + 1
                try {
                    // Return values -39 to -1 have handlers; jumps reach op 88, so the program
                    // needs at least 89 ops whenever that jump is taken.
                    when (sentry.executeOpcode(ops[index])) {
                        -39 -> {
                            index = 85
                            continue
                        }
                        -38 -> {
                            // flag != 0 && flag == 1 reduces to flag == 1, which jumps to op 23;
                            // any other value continues at op 72 through next, not at index + 1.
                            sentry.executeOpcode(28)
                            val flag = sentry.comparisonResult
                            next = 72
                            if (flag != 0 && flag == 1) {
                                index = 23
                                continue
                            }
                        }
                        -37 -> {
                            index = 80
                            continue
                        }
                        -36 -> {
                            // flag != 12 && flag == 21 reduces to flag == 21, which jumps to op
                            // 61; any other value jumps to op 28.
                            sentry.executeOpcode(28)
                            val flag = sentry.comparisonResult
                            if (flag != 12 && flag == 21) {
                                index = 61
                                continue
                            }
                            index = 28
                            continue
                        }
                        -35 -> {
                            sentry.executeOpcode(14)
                            // Thrown inside the try, so the catch below returns it to the sentry
                            // when next is 76 to 80 and otherwise lets it leave invokeSuspend.
                            throw sentry.result as Throwable
                        }
                        -34 -> {
                            index = 86
                            continue
                        }
                        -33 -> {
                            index = 88
                            continue
                        }
                        -32 -> {
                            // Op 26 sets comparisonResult; zero jumps to op 70, otherwise the run
                            // continues with the next op.
                            sentry.executeOpcode(26)
                            if (sentry.comparisonResult == 0) {
                                index = 70
                                continue
                            }
                        }
                        -31 -> {
                            // Stores one value as the shared stepIntervalValue, which executeFlow,
                            // invoke and this method's -22 branch later feed back.
                            sentry.intOperand = 1
                            sentry.executeOpcode(4)
                            sentry.executeOpcode(17)
                            stepIntervalValue = sentry.comparisonResult
                        }
                        -30 -> {
                            // Feeds the shared scheduleMode, last stored by executeFlow, invoke or
                            // this method's -23 branch, or 0 before any of them.
                            sentry.intOperand = scheduleMode
                            sentry.executeOpcode(6)
                        }
                        -29 -> {
                            index = 1
                            continue
                        }
                        -28 -> {
                            index = 60
                            continue
                        }
                        -27 -> {
                            // Op 19 sets comparisonResult; zero jumps to op 59.
                            sentry.executeOpcode(19)
                            if (sentry.comparisonResult == 0) {
                                index = 59
                                continue
                            }
                        }
                        -26 -> {
                            index = 39
                            continue
                        }
                        -25 -> {
                            index = 50
                            continue
                        }
                        -24 -> {
                            // Same test with target op 49.
                            sentry.executeOpcode(19)
                            if (sentry.comparisonResult == 0) {
                                index = 49
                                continue
                            }
                        }
                        -23 -> {
                            // Stores one value as scheduleMode, which the -30 branch and create's
                            // -8 branch read back.
                            sentry.intOperand = 1
                            sentry.executeOpcode(4)
                            sentry.executeOpcode(17)
                            scheduleMode = sentry.comparisonResult
                        }
                        -22 -> {
                            sentry.intOperand = stepIntervalValue
                            sentry.executeOpcode(6)
                        }
                        -21 -> {
                            sentry.executeOpcode(14)
                            // The only normal exit from this loop; op 14 leaves the value to
                            // return in result.
                            return sentry.result
                        }
                        -20 -> {
                            index = 51
                            continue
                        }
                        -19 -> {
                            index = 41
                            continue
                        }
                        -18 -> {
                            // Same static-field read as executeFlow's -4 branch, with the same
                            // class, field name and table arguments, so both read the same field.
                            val ownerClass = Class.forName(arrayOfNulls<Any>(1).also { decodeString(table[17].toInt(), tableIndex.toShort().toInt(), 283, it) }[0] as String)
                            val fieldSeed = (table[579] - 1).toByte().toInt()
                            val field = ownerClass.getField(arrayOfNulls<Any>(1).also { decodeString(fieldSeed, 186, 286, it) }[0] as String)
                            sentry.inputValue = field.get(null)
                            sentry.executeOpcode(1)
                        }
                        -17 -> {
                            // Takes a reader and then a value and stores the value as that
                            // reader's piccDevice; null is accepted, while any other
                            // non-PICCCardDevice throws ClassCastException.
                            sentry.intOperand = 2
                            sentry.executeOpcode(4)
                            sentry.executeOpcode(5)
                            val owner = sentry.result as MelveliaReader
                            sentry.executeOpcode(5)
                            owner.piccDevice = sentry.result as PICCCardDevice?
                        }
                        -16 -> {
                            // Takes one object and calls a no-argument method on it; the class is
                            // decoded separately, so the object must be an instance of that class
                            // or invoke throws IllegalArgumentException.
                            sentry.intOperand = 1
                            sentry.executeOpcode(4)
                            sentry.executeOpcode(5)
                            val target = sentry.result
                            val found = try {
                                val ownerClass = Class.forName(arrayOfNulls<Any>(1).also { decodeString(table[489].toInt(), 352, 258, it) }[0] as String)
                                // tableIndex or 0x10 gives the seed; with tableIndex at 196 it is
                                // 212, so the name's first delta is table[588].
                                val nameSeed = (tableIndex or 0x10).toShort().toInt()
                                val methodName = arrayOfNulls<Any>(1).also { decodeString(table[328].toInt(), nameSeed, 277, it) }[0] as String
                                ownerClass.getMethod(methodName).invoke(target)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            sentry.inputValue = found
                            sentry.executeOpcode(1)
                        }
                        -15 -> {
                            index = 28
                            continue
                        }
                        -14 -> {
                            // Takes one object and passes it to a static one-argument method; the
                            // return value is dropped and nothing is handed back to the sentry.
                            sentry.intOperand = 1
                            sentry.executeOpcode(4)
                            sentry.executeOpcode(5)
                            val target = sentry.result
                            try {
                                val ownerClass = Class.forName(arrayOfNulls<Any>(1).also { decodeString(table[17].toInt(), 307, 264, it) }[0] as String)
                                val currentKey = tableIndex
                                val nameSeed = (currentKey or 0x38).toShort().toInt()
                                // The length code is nameSeed + 1, so seed and length move
                                // together: a larger key starts the read earlier in the table and
                                // also makes the name one byte shorter per step.
                                val methodName = arrayOfNulls<Any>(1).also { decodeString(table[118].toInt(), nameSeed, (nameSeed + 1).toShort().toInt(), it) }[0] as String
                                val paramSeed = (currentKey or 0x133).toShort().toInt()
                                val paramType = Class.forName(arrayOfNulls<Any>(1).also { decodeString(table[30].toInt(), paramSeed, (paramSeed and 0x71e).toShort().toInt(), it) }[0] as String)
                                ownerClass.getMethod(methodName, paramType).invoke(null, target)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                        }
                        -13 -> {
                            index = 81
                            continue
                        }
                        -12 -> {
                            index = 83
                            continue
                        }
                        -11 -> {
                            // Op 9 sets comparisonResult; zero jumps to op 22.
                            sentry.executeOpcode(9)
                            if (sentry.comparisonResult == 0) {
                                index = 22
                                continue
                            }
                        }
                        -10 -> {
                            sentry.intOperand = 1
                            sentry.executeOpcode(4)
                            sentry.executeOpcode(5)
                            // Takes a reader and hands back its current deviceManager, which may
                            // be null.
                            sentry.inputValue = (sentry.result as MelveliaReader).deviceManager
                            sentry.executeOpcode(1)
                        }
                        -9 -> {
                            sentry.intOperand = 2
                            sentry.executeOpcode(4)
                            sentry.executeOpcode(5)
                            val owner = sentry.result as MelveliaReader
                            sentry.executeOpcode(5)
                            // Takes a reader and then a value and stores the value as that
                            // reader's deviceManager; a non-null value is what makes isAvailable()
                            // return true.
                            owner.deviceManager = sentry.result as POSDeviceManager?
                        }
                        -8 -> {
                            // Takes two values and passes them, in the order taken, to a static
                            // two-argument method; the result is dropped.
                            sentry.intOperand = 2
                            sentry.executeOpcode(4)
                            sentry.executeOpcode(5)
                            val first = sentry.result
                            sentry.executeOpcode(5)
                            val second = sentry.result
                            try {
                                val ownerClass = Class.forName(arrayOfNulls<Any>(1).also { decodeString(table[17].toInt(), 307, 264, it) }[0] as String)
                                val nameSeed = 278
                                val methodName = arrayOfNulls<Any>(1).also { decodeString(table[489].toInt(), nameSeed, 267, it) }[0] as String
                                val firstSeed = table[30].toInt()
                                // The first parameter type reuses nameSeed, 278, as its length
                                // code, so changing nameSeed changes both the method name and this
                                // type name.
                                val firstType = Class.forName(arrayOfNulls<Any>(1).also { decodeString(firstSeed, (firstSeed or 0x163).toShort().toInt(), nameSeed, it) }[0] as String)
                                val secondSeed = (tableIndex or 0x133).toShort().toInt()
                                val secondType = Class.forName(arrayOfNulls<Any>(1).also { decodeString(table[30].toInt(), secondSeed, (secondSeed and 0x71e).toShort().toInt(), it) }[0] as String)
                                ownerClass.getMethod(methodName, firstType, secondType).invoke(null, first, second)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                        }
                        -7 -> {
                            sentry.inputValue = ""
                            sentry.executeOpcode(1)
                        }
                        -6 -> {
                            // Static no-argument call whose return value is handed to the sentry
                            // through op 1, as in the -2 branch.
                            val found = try {
                                val ownerClass = Class.forName(arrayOfNulls<Any>(1).also { decodeString(table[489].toInt(), 352, 258, it) }[0] as String)
                                val methodName = arrayOfNulls<Any>(1).also { decodeString(table[328].toInt(), 317, 283, it) }[0] as String
                                ownerClass.getMethod(methodName).invoke(null)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            sentry.inputValue = found
                            sentry.executeOpcode(1)
                        }
                        -5 -> {
                            sentry.intOperand = 1
                            sentry.executeOpcode(4)
                            sentry.executeOpcode(5)
                            // Takes a lambda and hands back the reader it was built for, not
                            // necessarily this lambda's reader.
                            sentry.inputValue = (sentry.result as StateMachineLambda).reader
                            sentry.executeOpcode(1)
                        }
                        -4 -> {
                            sentry.intOperand = 1
                            sentry.executeOpcode(4)
                            sentry.executeOpcode(5)
                            val target = sentry.result
                            try {
                                // Takes one object for a static one-argument call; the result is
                                // dropped.
                                val ownerClass = Class.forName(arrayOfNulls<Any>(1).also { decodeString(table[17].toInt(), 394, 279, it) }[0] as String)
                                val nameSeed = 380
                                // 380 and 0x79a is 280, so the method name is 294 - 280 = 14 bytes
                                // long.
                                val methodName = arrayOfNulls<Any>(1).also { decodeString(table[118].toInt(), nameSeed, (nameSeed and 0x79a).toShort().toInt(), it) }[0] as String
                                val paramSeed = table[30].toInt()
                                val paramType = Class.forName(arrayOfNulls<Any>(1).also { decodeString(paramSeed, (paramSeed or 0x163).toShort().toInt(), 278, it) }[0] as String)
                                ownerClass.getMethod(methodName, paramType).invoke(null, target)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                        }
                        -3 -> {
                            sentry.intOperand = 1
                            sentry.executeOpcode(4)
                            sentry.executeOpcode(5)
                            // Feeds the stepIndex of the lambda the sentry supplies, which may be
                            // another instance than this one.
                            sentry.intOperand = (sentry.result as StateMachineLambda).stepIndex
                            sentry.executeOpcode(6)
                        }
                        -2 -> {
                            val found = try {
                                val currentKey = tableIndex
                                // Both the seed and the length of the class name mix in
                                // tableIndex, so this name depends entirely on the current key.
                                val ownerClass = Class.forName(arrayOfNulls<Any>(1).also { decodeString(table[17].toInt(), (currentKey or 0x103).toShort().toInt(), (currentKey or 0x39).toShort().toInt(), it) }[0] as String)
                                val nameKey = table[328].toInt()
                                val nameSeed = (nameKey or 0x190).toShort().toInt()
                                val methodName = arrayOfNulls<Any>(1).also { decodeString(nameKey, nameSeed, (nameSeed and 0x770).toShort().toInt(), it) }[0] as String
                                ownerClass.getMethod(methodName).invoke(null)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            sentry.inputValue = found
                            sentry.executeOpcode(1)
                        }
                        -1 -> {
                            index = 35
                            continue
                        }
                    }
                } catch (e: Throwable) {
                    // Only failures while ops 75 to 79 run (next 76 to 80) go back to the sentry,
                    // which then resumes at op 71; a failure at op 79 is kept, one at op 80 leaves
                    // invokeSuspend.
                    if (next < 76 || next > 80) {
                        throw e
                    }
                    sentry.inputValue = e
                    sentry.executeOpcode(33)
                    index = 71
                    continue
                }
                index = next
            }
        }

        /**
         * Produces the continuation that the coroutine machinery resumes. Its -3 branch builds a
         * new StateMachineLambda from a reader and a completion, and its -7 branch returns what op
         * 14 leaves in result, which must be a Continuation or the cast throws ClassCastException.
         * Its loop has no catch, so any failure leaves create() at once.
         */
        override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
            val sentry = KernelCrashReportingSdkSentry(this, value, completion)
            val key = tableIndex
            // The length code key or 0x1b depends on tableIndex, so the program text's length
            // follows the key.
            val program = arrayOfNulls<Any>(1).also { decodeString(73, 179, (key or 0x1b).toShort().toInt(), it) }[0] as String
            // Declared early but only read by the loop below, which starts at op 0.
            var index = 0
            val separatorSeed = (key or 0x133).toShort().toInt()
            val separator = arrayOfNulls<Any>(1).also { decodeString(74, separatorSeed, (separatorSeed and 0x72d).toShort().toInt(), it) }[0] as String
            val parts = try {
                val table = transformTable!!
                val classSeed = (key or 0x133).toShort().toInt()
                val ownerClass = Class.forName(arrayOfNulls<Any>(1).also { decodeString(table[30].toInt(), classSeed, (classSeed and 0x71e).toShort().toInt(), it) }[0] as String)
                val methodName = arrayOfNulls<Any>(1).also { decodeString(table[201].toInt(), 488, 289, it) }[0] as String
                val paramSeed = (key or 0x133).toShort().toInt()
                val paramType = Class.forName(arrayOfNulls<Any>(1).also { decodeString(table[30].toInt(), paramSeed, (paramSeed and 0x71e).toShort().toInt(), it) }[0] as String)
                ownerClass.getMethod(methodName, paramType).invoke(program, separator) as Array<*>
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val ops = IntArray(parts.size)
            for (i in parts.indices) {
                val part = parts[i]
                ops[i] = try {
                    val table = transformTable!!
                    val partKey = tableIndex
                    val ownerClass = Class.forName(arrayOfNulls<Any>(1).also { decodeString(table[30].toInt(), (partKey or 0x120).toShort().toInt(), 277, it) }[0] as String)
                    val parseSeed = table[58].toInt()
                    val parseName = arrayOfNulls<Any>(1).also { decodeString(parseSeed, (parseSeed or 0x1d4).toShort().toInt(), 287, it) }[0] as String
                    val paramSeed = (partKey or 0x133).toShort().toInt()
                    val paramType = Class.forName(arrayOfNulls<Any>(1).also { decodeString(table[30].toInt(), paramSeed, (paramSeed and 0x71e).toShort().toInt(), it) }[0] as String)
                    val parsed = ownerClass.getMethod(parseName, paramType).invoke(null, part)
                    val valueClass = Class.forName(arrayOfNulls<Any>(1).also { decodeString(table[30].toInt(), (partKey or 0x120).toShort().toInt(), 277, it) }[0] as String)
                    val valueName = arrayOfNulls<Any>(1).also { decodeString(table[39].toInt(), (partKey or 0x10a).toShort().toInt(), 286, it) }[0] as String
                    valueClass.getMethod(valueName).invoke(parsed) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            while (true) {
                val next = index + 1
                // Return values -12 to -1 have handlers; jumps reach op 22, so the program needs
                // at least 23 ops for that jump.
                when (sentry.executeOpcode(ops[index])) {
                    -12 -> {
                        index = 10
                        continue
                    }
                    -11 -> {
                        index = 22
                        continue
                    }
                    -10 -> {
                        // Op 26 sets comparisonResult; zero jumps to op 21, otherwise the run
                        // continues with the next op.
                        sentry.executeOpcode(26)
                        if (sentry.comparisonResult == 0) {
                            index = 21
                            continue
                        }
                    }
                    -9 -> {
                        // Stores one value as the shared stepIntervalValue, just like
                        // invokeSuspend's -31 branch.
                        sentry.intOperand = 1
                        sentry.executeOpcode(4)
                        sentry.executeOpcode(17)
                        stepIntervalValue = sentry.comparisonResult
                    }
                    -8 -> {
                        // Feeds the shared scheduleMode last stored by executeFlow, invoke or
                        // invokeSuspend.
                        sentry.intOperand = scheduleMode
                        sentry.executeOpcode(6)
                    }
                    -7 -> {
                        sentry.executeOpcode(14)
                        return sentry.result as Continuation<Unit>
                    }
                    -6 -> {
                        index = 1
                        continue
                    }
                    -5 -> {
                        index = 12
                        continue
                    }
                    -4 -> {
                        // Takes one value and hands it back unchanged.
                        sentry.intOperand = 1
                        sentry.executeOpcode(4)
                        sentry.executeOpcode(5)
                        sentry.inputValue = sentry.result
                        sentry.executeOpcode(1)
                    }
                    -3 -> {
                        // Takes a reader and then a completion, which may be null, and builds a
                        // new lambda for them; each launch gets its own lambda instance this way,
                        // with stepIndex back at 0.
                        sentry.intOperand = 2
                        sentry.executeOpcode(4)
                        sentry.executeOpcode(5)
                        val owner = sentry.result as MelveliaReader
                        sentry.executeOpcode(5)
                        val lambda = StateMachineLambda(owner, sentry.result as Continuation<Any?>?)
                        sentry.inputValue = lambda
                        sentry.executeOpcode(1)
                    }
                    -2 -> {
                        // Hands back the reader of the lambda taken from the sentry.
                        sentry.intOperand = 1
                        sentry.executeOpcode(4)
                        sentry.executeOpcode(5)
                        sentry.inputValue = (sentry.result as StateMachineLambda).reader
                        sentry.executeOpcode(1)
                    }
                    -1 -> {
                        index = 7
                        continue
                    }
                }
                index = next
            }
        }
    }


    /**
     * True from the moment the coroutine's -9 branch stores a manager until stop() clears it;
     * before the coroutine gets that far it is false.
     */
    override fun isAvailable(): Boolean {
        return deviceManager != null
    }


    /**
     * Runs the start program with an interpreter built from this reader and the activity, and
     * returns only through the -13 branch. Unlike transceive, it hands no failure back to the
     * interpreter, so an exception from a step, a cast or a reflective call leaves start()
     * directly.
     */
    override fun start(activity: Activity) {
        val interpreter = KernelCrashReportingcreateSdkSentry2(this, activity)
        // encodedTableHolder must be set before start() runs, or the !! throws NullPointerException.
        val table = encodedTableHolder!!
        val receiverOut = arrayOfNulls<Any>(1)
        // table[378] - 1 is Int arithmetic narrowed to Short and used as the tail, so the receiver
        // text has 232 minus that value bytes.
        decodeBytes(table[8].toShort(), 1340, (table[378] - 1).toShort(), receiverOut)
        val receiverText = receiverOut[0] as String
        val argumentKey = table[51]
        val argumentOut = arrayOfNulls<Any>(1)
        // argumentKey is both the start value, key + 44, and, or-ed with 0x630, the offset, so one
        // table byte controls where the text is read and what it starts with.
        decodeBytes(argumentKey.toShort(), argumentKey.toInt() or 0x630, 231, argumentOut)
        val argumentText = argumentOut[0] as String
        // Offset 1584 with tail 216 and seed table[204] always produce the same type name; the
        // split's owner class, its parameter type and the -7 branch's parameter type all use it,
        // so all of them name one class.
        val paramTypeCode: Short = 1584
        val paramTypeMark: Short = 216

        // Reflective calls rethrow the underlying cause when one is present
        val values = try {
            val args = arrayOf<Any?>(argumentText)
            val classOut = arrayOfNulls<Any>(1)
            decodeBytes(table[204].toShort(), paramTypeCode.toInt(), paramTypeMark, classOut)
            val targetClass = Class.forName(classOut[0] as String)
            val nameOut = arrayOfNulls<Any>(1)
            decodeBytes((table[355] + 1).toByte().toShort(), 1569, 227, nameOut)
            val methodName = nameOut[0] as String
            val typeOut = arrayOfNulls<Any>(1)
            decodeBytes(table[204].toShort(), paramTypeCode.toInt(), paramTypeMark, typeOut)
            val paramType = Class.forName(typeOut[0] as String)
            // The method is called on receiverText with argumentText as its one argument; it must
            // return an array, whose entries become the codes.
            targetClass.getMethod(methodName, paramType).invoke(receiverText, *args) as Array<*>
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        // One code per entry; any parse failure aborts start() before the first code runs.
        val codes = IntArray(values.size)
        for (i in values.indices) {
            val value = values[i]
            val code: Int
            try {
                val args = arrayOf<Any?>(value)
                // The table is read again for each entry; it stays the same array unless
                // prepareEncodedTable runs again meanwhile.
                val loopTable = encodedTableHolder!!
                val wrapperCode: Short = 1565
                val wrapperMark: Short = 215
                val classOut = arrayOfNulls<Any>(1)
                decodeBytes(loopTable[204].toShort(), wrapperCode.toInt(), wrapperMark, classOut)
                val wrapperClass = Class.forName(classOut[0] as String)
                val nameOut = arrayOfNulls<Any>(1)
                decodeBytes(74, 1549, 225, nameOut)
                val methodName = nameOut[0] as String
                val typeOut = arrayOfNulls<Any>(1)
                decodeBytes(loopTable[204].toShort(), paramTypeCode.toInt(), paramTypeMark, typeOut)
                val paramType = Class.forName(typeOut[0] as String)
                // The null receiver means a static method builds the object; the wrapper class is
                // decoded twice from identical arguments, so the Int-returning call below is
                // looked up on the same class.
                val wrapped = wrapperClass.getMethod(methodName, paramType).invoke(null, *args)
                val valueClassOut = arrayOfNulls<Any>(1)
                decodeBytes(loopTable[204].toShort(), wrapperCode.toInt(), wrapperMark, valueClassOut)
                val valueClass = Class.forName(valueClassOut[0] as String)
                val valueNameOut = arrayOfNulls<Any>(1)
                // Negating a Byte yields an Int, and toByte() wraps it back, so a stored -128
                // becomes 128 and then -128 again.
                decodeBytes((-loopTable[370]).toByte().toShort(), 1543, 224, valueNameOut)
                code = valueClass.getMethod(valueNameOut[0] as String).invoke(wrapped) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            codes[i] = code
        }

        // Each code is executed by the interpreter; the result selects the next step
        var pc = 0
        // next is taken from the current pc before the branch runs, so a branch that assigns pc
        // without continuing is overridden by pc = next at the bottom.
        while (true) {
            var next = pc + 1
            // Return values -27 to -1 have handlers; jumps reach code 49, so the program needs at
            // least 50 codes for that jump.
            when (interpreter.execute(codes[pc])) {
                -27 -> {
                    pc = 46
                    continue
                }
                -26 -> {
                    // Op 25 sets branchFlag: exactly 1 jumps to code 12, and any other value
                    // carries on to code 35 through next.
                    interpreter.execute(25)
                    val flag = interpreter.branchFlag
                    next = 35
                    if (flag != 0 && flag == 1) {
                        pc = 12
                        continue
                    }
                }
                -25 -> {
                    pc = 7
                    continue
                }
                -24 -> {
                    pc = 45
                    continue
                }
                -23 -> {
                    // Op 23 sets branchFlag; zero jumps to code 44, otherwise the run continues
                    // with the next code.
                    interpreter.execute(23)
                    if (interpreter.branchFlag == 0) {
                        pc = 44
                        continue
                    }
                }
                -22 -> {
                    // One value becomes branchFlag and is kept in the shared decodeFlag, which the
                    // -16 branch here and transceive's -15 branch feed back.
                    interpreter.operandCount = 1
                    interpreter.execute(3)
                    interpreter.execute(17)
                    decodeFlag = interpreter.branchFlag
                }
                -21 -> {
                    // Feeds decodeStep, which starts at 1 and is rewritten by this method's -17
                    // branch and transceive's -16 branch.
                    interpreter.operandCount = decodeStep
                    interpreter.execute(14)
                }
                -20 -> {
                    pc = 22
                    continue
                }
                -19 -> {
                    pc = 34
                    continue
                }
                -18 -> {
                    // Op 20 sets branchFlag; zero jumps to code 33.
                    interpreter.execute(20)
                    if (interpreter.branchFlag == 0) {
                        pc = 33
                        continue
                    }
                }
                -17 -> {
                    // Mirrors -22 but stores into decodeStep, which -21 later passes back.
                    interpreter.operandCount = 1
                    interpreter.execute(3)
                    interpreter.execute(17)
                    decodeStep = interpreter.branchFlag
                }
                -16 -> {
                    // Feeds the shared decodeFlag to op 14, so a value stored by another reader or
                    // a transceive call is used here.
                    interpreter.operandCount = decodeFlag
                    interpreter.execute(14)
                }
                -15 -> {
                    pc = 12
                    continue
                }
                -14 -> {
                    pc = 1
                    continue
                }
                -13 -> return
                -12 -> {
                    // Takes three values: a target, an argument and a third value that op 17 turns
                    // into an int through branchFlag. The target's method taking the argument type
                    // and an int is then called with them, and its result is dropped.
                    interpreter.operandCount = 3
                    interpreter.execute(3)
                    interpreter.execute(4)
                    val target = interpreter.result
                    interpreter.execute(4)
                    val argument = interpreter.result
                    interpreter.execute(17)
                    val intArgument = interpreter.branchFlag
                    try {
                        val args = arrayOf<Any?>(argument, intArgument)
                        val callTable = encodedTableHolder!!
                        val classOut = arrayOfNulls<Any>(1)
                        // Negating then narrowing wraps 128 to -128, so a stored -128 gives the
                        // same seed as before negation.
                        decodeBytes((-callTable[377]).toByte().toShort(), 1432, 186, classOut)
                        val targetClass = Class.forName(classOut[0] as String)
                        val nameOut = arrayOfNulls<Any>(1)
                        // The third argument depends on tableKey, so changing tableKey changes the
                        // decoded name.
                        decodeBytes((-callTable[253]).toByte().toShort(), 1174, (tableKey or 0xd0).toShort(), nameOut)
                        val methodName = nameOut[0] as String
                        val typeOut = arrayOfNulls<Any>(1)
                        decodeBytes((-callTable[377]).toByte().toShort(), 1162, 176, typeOut)
                        val argumentType = Class.forName(typeOut[0] as String)
                        // Int::class.javaPrimitiveType is int.class, so the method must declare a
                        // primitive int parameter; the boxed Int in args is unboxed by invoke.
                        targetClass.getMethod(methodName, argumentType, Int::class.javaPrimitiveType)
                            .invoke(target, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                -11 -> {
                    // A fixed operand is used here, unlike the -16 and -21 branches, which feed
                    // shared fields to the same op 14.
                    interpreter.operandCount = 60000
                    interpreter.execute(14)
                }
                -10 -> {
                    // Takes one value and hands it back unchanged.
                    interpreter.operandCount = 1
                    interpreter.execute(3)
                    interpreter.execute(4)
                    interpreter.inputValue = interpreter.result
                    interpreter.execute(2)
                }
                -9 -> {
                    interpreter.operandCount = 1
                    interpreter.execute(3)
                    interpreter.execute(4)
                    // The lambda reads piccDevice each time it is invoked rather than now, so it
                    // can see a device the coroutine stores later.
                    val reader = interpreter.result as MelveliaReader
                    interpreter.inputValue = { reader.piccDevice }
                    interpreter.execute(2)
                }
                -8 -> {
                    pc = 25
                    continue
                }
                -7 -> {
                    // Takes one argument for a static one-argument call; the result is dropped.
                    interpreter.operandCount = 1
                    interpreter.execute(3)
                    interpreter.execute(4)
                    val argument = interpreter.result
                    try {
                        val args = arrayOf<Any?>(argument)
                        val callTable = encodedTableHolder!!
                        val classOut = arrayOfNulls<Any>(1)
                        decodeBytes((-callTable[257]).toByte().toShort(), 1536, 202, classOut)
                        val targetClass = Class.forName(classOut[0] as String)
                        val nameOut = arrayOfNulls<Any>(1)
                        // With tableKey at 11, tableKey or 0xb4 is 191, so the method name has 232
                        // - 191 = 41 bytes.
                        decodeBytes(72, 1472, (tableKey or 0xb4).toShort(), nameOut)
                        val methodName = nameOut[0] as String
                        val typeOut = arrayOfNulls<Any>(1)
                        decodeBytes(callTable[204].toShort(), paramTypeCode.toInt(), paramTypeMark, typeOut)
                        val paramType = Class.forName(typeOut[0] as String)
                        targetClass.getMethod(methodName, paramType).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                -6 -> {
                    interpreter.inputValue = ""
                    interpreter.execute(2)
                }
                -5 -> {
                    pc = 47
                    continue
                }
                -4 -> {
                    pc = 49
                    continue
                }
                -3 -> {
                    // pc is set to 6, but next already holds the old pc + 1, so code 6 is reached
                    // only when op 6 leaves branchFlag at 0; any other flag lets pc = next
                    // override the 6.
                    pc = 6
                    interpreter.execute(6)
                    if (interpreter.branchFlag == 0) {
                        continue
                    }
                }
                -2 -> {
                    // Hands back piccDevice as it is now, which is null if the coroutine has not
                    // stored it yet.
                    interpreter.operandCount = 1
                    interpreter.execute(3)
                    interpreter.execute(4)
                    interpreter.inputValue = (interpreter.result as MelveliaReader).piccDevice
                    interpreter.execute(2)
                }
                -1 -> {
                    pc = 18
                    continue
                }
                else -> {
                }
            }
            pc = next
        }
    }

    // The transceive path runs a decoded step program through a step machine and returns
    // the resulting bytes.
    override fun transceive(arg0: ByteArray): ByteArray {
        // The command bytes reach the step machine only through the sentry's constructor; no step
        // below passes arg0 on directly.
        val sentry = KernelCrashReportingcreateSdkSentry2(this, arg0)
        // encodedTableHolder must be set before the first transceive; if it is still null, the `!!`
        // throws NullPointerException before any step runs.
        val table = encodedTableHolder!!

        // Local wrapper around decodeBytes' one-element output array; each call decodes again from
        // the current table.
        fun decoded(key: Byte, offset: Int, seed: Short): String {
            val out = arrayOfNulls<Any>(1)
            decodeBytes(key.toShort(), offset, seed, out)
            return out[0] as String
        }

        // Offset 1780 puts the first delta at table[4], and table[1] as the tail makes the program
        // 232 minus that byte long, so a stored 100 gives 132 bytes.
        val programText = decoded(table[8], 1780, table[1].toShort())
        val separatorKey = table[51]
        // As in start(), one table byte is both the start value and, or-ed with 0x630, the offset
        // of the separator.
        val partSeparator = decoded(separatorKey, (separatorKey.toInt() or 0x630).toShort().toInt(), 231)

        val paramTypeOffset = 1584
        val paramTypeSeed: Short = 216

        // Splits the decoded program text into its parts.
        val parts = try {
            val ownerClass = Class.forName(decoded(table[204], paramTypeOffset, paramTypeSeed))
            val methodName = decoded((table[355] + 1).toByte(), 1569, 227)
            val paramType = Class.forName(decoded(table[204], paramTypeOffset, paramTypeSeed))
            // The split is called on programText with partSeparator as its one argument, and its
            // result must be an array.
            ownerClass.getMethod(methodName, paramType).invoke(programText, partSeparator) as Array<*>
        } catch (t: Throwable) {
            throw t.cause ?: t
        }

        // Converts each part into an int step code.
        val steps = IntArray(parts.size)
        for (i in parts.indices) {
            val value = try {
                val valueClass = Class.forName(decoded(table[204], 1565, 215))
                val parseName = decoded(74, 1549, 225)
                val paramType = Class.forName(decoded(table[204], paramTypeOffset, paramTypeSeed))
                // Static parse with the part; the no-argument method on the result must return an
                // Int, or the cast throws.
                val boxed = valueClass.getMethod(parseName, paramType).invoke(null, parts[i])
                val unboxClass = Class.forName(decoded(table[204], 1565, 215))
                val unboxName = decoded((-table[370]).toByte(), 1543, 224)
                unboxClass.getMethod(unboxName).invoke(boxed) as Int
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
            steps[i] = value
        }

        // Branches here only assign next, and index = next at the bottom applies it; steps without
        // a handler advance by one.
        var index = 0
        while (true) {
            var next = index + 1
            try {
                // Return values -29 to -1 have handlers; jumps reach step 59, so the program needs
                // at least 60 steps for that jump.
                when (sentry.execute(steps[index])) {
                    -29 -> next = 56
                    -28 -> {
                        // Op 25 sets branchFlag: exactly 1 selects step 15, and any other value
                        // selects step 35.
                        sentry.execute(25)
                        next = if (sentry.branchFlag == 1) 15 else 35
                    }
                    -27 -> next = 51
                    -26 -> {
                        sentry.execute(25)
                        // Any nonzero branchFlag selects step 45, zero selects step 10.
                        next = if (sentry.branchFlag != 0) 45 else 10
                    }
                    -25 -> {
                        sentry.execute(13)
                        // Thrown inside the try, so the catch keeps it in the step machine only
                        // when next is 49 to 51 and otherwise lets it leave transceive.
                        throw sentry.result as Throwable
                    }
                    -24 -> next = 52
                    -23 -> next = 54
                    -22 -> {
                        // Op 23 sets branchFlag; zero selects step 43, otherwise the run goes on
                        // to the next step.
                        sentry.execute(23)
                        if (sentry.branchFlag == 0) {
                            next = 43
                        }
                    }
                    -21 -> {
                        sentry.operandCount = 1
                        sentry.execute(3)
                        sentry.execute(17)
                        // decodeFlag is shared by all readers and calls, so overlapping
                        // transceive calls see each other's values.
                        decodeFlag = sentry.branchFlag
                    }
                    -20 -> {
                        // Feeds decodeStep, which may have been stored last by start() or by
                        // another reader's transceive, since the field is shared.
                        sentry.operandCount = decodeStep
                        sentry.execute(14)
                    }
                    -19 -> next = 23
                    -18 -> next = 34
                    -17 -> {
                        // Op 20 sets branchFlag; zero selects step 33.
                        sentry.execute(20)
                        if (sentry.branchFlag == 0) {
                            next = 33
                        }
                    }
                    -16 -> {
                        // Stores one value as the shared decodeStep, which start, transceive and
                        // both dispatch functions feed back.
                        sentry.operandCount = 1
                        sentry.execute(3)
                        sentry.execute(17)
                        decodeStep = sentry.branchFlag
                    }
                    -15 -> {
                        // Feeds the shared decodeFlag to op 14.
                        sentry.operandCount = decodeFlag
                        sentry.execute(14)
                    }
                    -14 -> {
                        sentry.execute(13)
                        // The only normal exit: op 13 must leave a ByteArray in result, and a null
                        // or another type makes the cast throw inside the try.
                        return sentry.result as ByteArray
                    }
                    -13 -> next = 1
                    -12 -> next = 25
                    -11 -> {
                        // Takes a target and a byte array, which may be null, and calls the
                        // target's method that takes one ByteArray; its result is handed back
                        // through op 2.
                        sentry.operandCount = 2
                        sentry.execute(3)
                        sentry.execute(4)
                        val target = sentry.result
                        sentry.execute(4)
                        val data = sentry.result as ByteArray?
                        val result = try {
                            val ownerClass = Class.forName(decoded((-table[377]).toByte(), 1378, 200))
                            // ByteArray::class.java is byte[].class, so the method must declare
                            // exactly one byte array parameter.
                            ownerClass.getMethod(decoded(72, 1347, 224), ByteArray::class.java)
                                .invoke(target, data)
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                        sentry.inputValue = result
                        sentry.execute(2)
                    }
                    -10 -> {
                        // Takes a target and hands back the result of a no-argument method on it;
                        // a target of the wrong class makes invoke throw IllegalArgumentException.
                        sentry.operandCount = 1
                        sentry.execute(3)
                        sentry.execute(4)
                        val target = sentry.result
                        val result = try {
                            val ownerClass = Class.forName(decoded((-table[377]).toByte(), 1432, 186))
                            // With tableKey at 11 the offset is 11 or 0x560 = 1387, so the method
                            // name's deltas start at table[397].
                            val methodName = decoded(table[258], (tableKey or 0x560).toShort().toInt(), 222)
                            ownerClass.getMethod(methodName).invoke(target)
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                        sentry.inputValue = result
                        sentry.execute(2)
                    }
                    -9 -> next = 15
                    -8 -> {
                        // Takes one argument for a static one-argument call; the result is
                        // dropped.
                        sentry.operandCount = 1
                        sentry.execute(3)
                        sentry.execute(4)
                        val argument = sentry.result
                        try {
                            val ownerClass = Class.forName(decoded((-table[257]).toByte(), 1536, 202))
                            val methodName = decoded(72, 1472, (tableKey or 0xb4).toShort())
                            val paramType = Class.forName(decoded(table[204], paramTypeOffset, paramTypeSeed))
                            ownerClass.getMethod(methodName, paramType).invoke(null, argument)
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                    }
                    -7 -> next = 57
                    -6 -> next = 59
                    -5 -> {
                        // Op 6 sets branchFlag; zero selects step 9.
                        sentry.execute(6)
                        if (sentry.branchFlag == 0) {
                            next = 9
                        }
                    }
                    -4 -> {
                        sentry.operandCount = 1
                        sentry.execute(3)
                        sentry.execute(4)
                        // The popped object must be a MelveliaReader, or a ClassCastException
                        // follows. piccDevice may still be null here.
                        sentry.inputValue = (sentry.result as MelveliaReader).piccDevice
                        sentry.execute(2)
                    }
                    -3 -> {
                        // Takes two values, in the order taken, for a static two-argument call;
                        // the result is dropped.
                        sentry.operandCount = 2
                        sentry.execute(3)
                        sentry.execute(4)
                        val first = sentry.result
                        sentry.execute(4)
                        val second = sentry.result
                        try {
                            val ownerClass = Class.forName(decoded((-table[257]).toByte(), 1536, 202))
                            val methodName = decoded((-table[377]).toByte(), 1507, 211)
                            // The first parameter type's offset mixes in tableKey, 11 or 0x5c4 =
                            // 1487, while the second uses the plain 1584, so the two parameter
                            // types can be different classes.
                            val firstType = Class.forName(
                                decoded(table[204], (tableKey or 0x5c4).toShort().toInt(), paramTypeSeed)
                            )
                            val secondType = Class.forName(decoded(table[204], paramTypeOffset, paramTypeSeed))
                            ownerClass.getMethod(methodName, firstType, secondType).invoke(null, first, second)
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                    }
                    -2 -> {
                        sentry.inputValue = ""
                        sentry.execute(2)
                    }
                    -1 -> next = 19
                }
            } catch (t: Throwable) {
                // Only failures of steps 48 to 50 are handed back to the step machine.
                if (next < 49 || next > 51) {
                    throw t
                }
                // The Throwable is handed over before op 28 and the run resumes at step 44;
                // failures outside the range are rethrown to the caller.
                sentry.inputValue = t
                sentry.execute(28)
                next = 44
            }
            index = next
        }
    }

    /**
     * Clears only deviceManager: piccDevice, the listener and the running coroutine stay as they
     * are, and isAvailable() returns false afterwards.
     */
    override fun stop(context: Activity) {
        this.deviceManager = null
    }

    /**
     * State shared by every MelveliaReader: the byte table for decodeBytes, its key, and the flag
     * and step values that start, transceive and the dispatch functions pass between one another.
     */
    companion object {
        /**
         * Written by decodeChars as (decodeParity + 41) % 128 and (decodeParity + 81) % 128; with
         * decodeParity at 1 these are 42 and 82.
         */
        private var decodeCount = 0
        /**
         * Starts at 1 and feeds only the two decodeCount formulas in decodeChars.
         */
        private var decodeParity = 1
        /**
         * Filled by prepareEncodedTable with 1874 bytes; direct reads go up to index 378, and
         * decodeBytes' running position must stay below 1874.
         */
        private var encodedTableHolder: ByteArray? = null
        /**
         * Set to 11 by prepareEncodedTable and or-ed into several decodeBytes arguments, so every
         * name built from those arguments depends on it.
         */
        private var tableKey = 0
        /**
         * Stored by branches of start, transceive and both dispatch functions and fed back by
         * start and transceive; being static, one caller's value is seen by all readers.
         */
        private var decodeFlag = 0
        /**
         * Set to 1 in init and fed to op 14 by start, transceive and both dispatch functions;
         * start's -17 and transceive's -16 branches rewrite it.
         */
        private var decodeStep = 0
        /**
         * Mixed into every char that decodeChars produces; init sets it once.
         */
        private var decodeSeed = 0L

        /**
         * tableKey is reset to 0 before preparation sets it to 11; decodeFlag, decodeStep and
         * decodeSeed are assigned afterwards, so if preparation throws, the class fails to
         * initialize before those are set.
         */
        init {
            tableKey = 0
            prepareEncodedTable()
            decodeFlag = 0
            decodeStep = 1
            decodeSeed = 1525841993270072067L
        }

        // Picks one of two targets from an opaque check over the arguments.
        @JvmStatic
        fun execute(p0: Int, p1: Int, p2: Int, p3: Int, p4: Int, p5: Int, args: Array<Any?>): Any? {
            // p0 to p5 only choose the branch and are not passed on; args alone reaches the chosen
            // function.
            val notP2 = p2.inv()
            val mixA = (notP2 or p4 or p0).inv()
            val mixB = (p0.inv() or p4).inv() or (p4 or p2).inv()
            // All products and sums here are 32-bit Int and wrap on overflow, so seedSquared and
            // the test below are exact arithmetic modulo 2^32.
            val seed = p4 + p2 + p3 + 32217706 * p1 + 238734613 * p5
            val seedSquared = seed * seed
            val check = p4 * 1127137324 - 440746823 + p2 * 1127135646 + mixA * 839 + notP2 * -839 + mixB * 839 + p3 * 1127136485 +
                    p1 * 976419026 + p5 * 1106960329 + seedSquared * 279773184
            // When the combined value equals 1, dispatchPrimary runs and returns a boxed Boolean;
            // any other value runs dispatchSecondary, which also needs args[1] to be an Activity
            // and returns null.
            if (-3446596 * p4 - 528416768 + 677943110 * p2 + mixA * 1806788795 + -1806788795 * notP2 + 1806788795 * mixB +
                -1810235392 * p3 + -154927104 * p1 + -131989504 * p5 + -1876361216 * seedSquared + check * check * -1943076864 != 1
            ) {
                return dispatchSecondary(args)
            }
            return dispatchPrimary(args)
        }

        // Copies the embedded 1874-byte table into the table holder and sets the table key.
        @JvmStatic
        internal fun prepareEncodedTable() {
            // The copy fills all 1874 bytes or throws; tableKey is set only after
            // encodedTableHolder has been published.
            try {
                val bs = ByteArray(1874)
                System.arraycopy("".toByteArray(charset("ISO-8859-1")), 0, bs, 0, 1874)
                encodedTableHolder = bs
                tableKey = 11
            } catch (e: Throwable) {
                // Rethrows the same Throwable unchanged; when called from the companion's init it
                // ends that initialization.
                throw e
            }
        }

        // Decodes a char-encoded string with the given key and stores it in out[0].
        @JvmStatic
        private fun decodeChars(text: String?, key: Int, out: Array<Any?>) {
            // text must be non-null: a null leaves chars null and the chars!! below throws
            // NullPointerException.
            var chars: CharArray? = null
            if (text != null) {
                val next = decodeParity + 41
                decodeCount = next % 128
                chars = text.toCharArray()
            }
            // The transaction object carries the key and the running index that both loops use.
            val transaction = InternalReaderclearTransaction1()
            transaction.key = key
            // An empty text gives an empty result without calling mixChar.
            val length = chars!!.size
            val values = LongArray(length)
            transaction.index = 0
            // Both loops depend on WiseasyV2Reader.advance to move transaction.index forward, and
            // each ends once that index reaches the char count.
            while (transaction.index < chars.size) {
                val next = decodeParity + 81
                decodeCount = next % 128
                // decodeSeed is read for every char, so changing it between calls changes every
                // later result of this function.
                values[transaction.index] =
                    KernelState.mixChar(chars[transaction.index], transaction, transaction) xor
                            (decodeSeed xor 0x4f1b28cd8acb22d0L)
                WiseasyV2Reader.advance(transaction, transaction)
            }
            val decoded = CharArray(length)
            transaction.index = 0
            while (transaction.index < chars.size) {
                // toInt().toChar() keeps only the low 16 bits of each long, so 0x10041 becomes
                // char code 0x41.
                decoded[transaction.index] = values[transaction.index].toInt().toChar()
                WiseasyV2Reader.advance(transaction, transaction)
            }
            out[0] = String(decoded)
        }

        // Splits the encoded step list, then runs the steps that start the reader with the activity.
        @JvmStatic
        private fun dispatchSecondary(args: Array<Any?>): Any? {
            // pos is the program counter; the parse loop below sets it back to 0, so the run
            // starts at code 0.
            var pos = 0
            // args[0] must be a MelveliaReader and args[1] an Activity, or the casts throw
            // ClassCastException.
            val reader = args[0] as MelveliaReader
            val activity = args[1] as Activity
            val sentry = KernelCrashReportingcreateSdkSentry2(reader, activity)
            val table = encodedTableHolder
            val textSeed = table!![8]
            val textOut = arrayOfNulls<Any>(1)
            // Offset 640 with tail 142 gives a 90-byte program text whose deltas start at
            // table[1144].
            decodeBytes(textSeed.toShort(), 640, 142.toShort(), textOut)
            val text = textOut[0] as String
            val separatorSeed = table[51]
            val separatorOut = arrayOfNulls<Any>(1)
            decodeBytes(
                separatorSeed.toShort(),
                (separatorSeed.toInt() or 0x630).toShort().toInt(),
                231.toShort(),
                separatorOut
            )
            val separator = separatorOut[0] as String
            val typeOffset = 1584
            val typeTail: Short = 216
            val parts = try {
                val splitArgs = arrayOf<Any?>(separator)
                val typeOut = arrayOfNulls<Any>(1)
                decodeBytes(table[204].toShort(), typeOffset, typeTail, typeOut)
                val type = Class.forName(typeOut[0] as String)
                val nameOut = arrayOfNulls<Any>(1)
                decodeBytes((table[355] + 1).toByte().toShort(), 1569, 227.toShort(), nameOut)
                val name = nameOut[0] as String
                val paramOut = arrayOfNulls<Any>(1)
                decodeBytes(table[204].toShort(), typeOffset, typeTail, paramOut)
                val paramTypes = arrayOf<Class<*>>(Class.forName(paramOut[0] as String))
                type.getMethod(name, *paramTypes).invoke(text, *splitArgs) as Array<*>
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
            val codes = IntArray(parts.size)
            var index = 0
            // Every part is parsed to an Int before any code runs, so a single bad part aborts the
            // call.
            while (index < parts.size) {
                val part = parts[index]
                val value = try {
                    val parseArgs = arrayOf<Any?>(part)
                    val currentTable = encodedTableHolder!!
                    val numberOffset = 1565
                    val numberTail: Short = 215
                    val classOut = arrayOfNulls<Any>(1)
                    decodeBytes(currentTable[204].toShort(), numberOffset, numberTail, classOut)
                    val numberType = Class.forName(classOut[0] as String)
                    val parseOut = arrayOfNulls<Any>(1)
                    decodeBytes(74.toShort(), 1549, 225.toShort(), parseOut)
                    val parseName = parseOut[0] as String
                    val argOut = arrayOfNulls<Any>(1)
                    decodeBytes(currentTable[204].toShort(), typeOffset, typeTail, argOut)
                    val argTypes = arrayOf<Class<*>>(Class.forName(argOut[0] as String))
                    val number = numberType.getMethod(parseName, *argTypes).invoke(null, *parseArgs)
                    val valueClassOut = arrayOfNulls<Any>(1)
                    decodeBytes(currentTable[204].toShort(), numberOffset, numberTail, valueClassOut)
                    val valueType = Class.forName(valueClassOut[0] as String)
                    val valueNameOut = arrayOfNulls<Any>(1)
                    decodeBytes((-currentTable[370]).toByte().toShort(), 1543, 224.toShort(), valueNameOut)
                    valueType.getMethod(valueNameOut[0] as String).invoke(number) as Int
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
                codes[index] = value
                index++
                pos = 0
            }
            while (true) {
                val next = pos + 1
                // Return values -13 to -1 have handlers and -5 is the only exit, returning null;
                // jumps reach code 28.
                when (sentry.execute(codes[pos])) {
                    -13 -> {
                        pos = 8
                        continue
                    }
                    -12 -> {
                        pos = 28
                        continue
                    }
                    -11 -> {
                        // Op 23 sets branchFlag; zero jumps to code 27.
                        sentry.execute(23)
                        if (sentry.branchFlag == 0) {
                            pos = 27
                            continue
                        }
                    }
                    -10 -> {
                        pos = 1
                        continue
                    }
                    -9 -> {
                        pos = 19
                        continue
                    }
                    -8 -> {
                        // Same test with target code 18.
                        sentry.execute(23)
                        if (sentry.branchFlag == 0) {
                            pos = 18
                            continue
                        }
                    }
                    -7 -> {
                        sentry.operandCount = 1
                        sentry.execute(3)
                        sentry.execute(17)
                        // decodeFlag lives in the companion, so this value is shared by every
                        // MelveliaReader instance.
                        decodeFlag = sentry.branchFlag
                    }
                    -6 -> {
                        // Feeds the shared decodeStep to op 14.
                        sentry.operandCount = decodeStep
                        sentry.execute(14)
                    }
                    -5 -> return null
                    -4 -> {
                        pos = 10
                        continue
                    }
                    -3 -> {
                        pos = 20
                        continue
                    }
                    -2 -> {
                        // Takes an NfcReader and then an Activity and calls initialize on that
                        // reader; the reader is whichever one the interpreter supplies, not
                        // necessarily args[0].
                        sentry.operandCount = 2
                        sentry.execute(3)
                        sentry.execute(4)
                        val nfcReader = sentry.result as NfcReader
                        sentry.execute(4)
                        nfcReader.initialize(sentry.result as Activity)
                    }
                    -1 -> {
                        pos = 5
                        continue
                    }
                    else -> {
                    }
                }
                pos = next
            }
        }

        // Splits the encoded step list, then runs the steps that tell whether the reader is ready.
        @JvmStatic
        private fun dispatchPrimary(args: Array<Any?>): Any? {
            // The interpreter is built from the reader alone, since no Activity is passed on this
            // path.
            var pos = 0
            val reader = args[0] as MelveliaReader
            val sentry = KernelCrashReportingcreateSdkSentry2(reader)
            val table = encodedTableHolder
            val textSeed = table!![8]
            val textOut = arrayOfNulls<Any>(1)
            // Same layout as dispatchSecondary, but offset 862 puts the first delta at table[922],
            // giving a different 90-byte program text.
            decodeBytes(textSeed.toShort(), 862, 142.toShort(), textOut)
            val text = textOut[0] as String
            val separatorSeed = table[51]
            val separatorOut = arrayOfNulls<Any>(1)
            decodeBytes(
                separatorSeed.toShort(),
                (separatorSeed.toInt() or 0x630).toShort().toInt(),
                231.toShort(),
                separatorOut
            )
            val separator = separatorOut[0] as String
            val typeOffset = 1584
            val typeTail: Short = 216
            val parts = try {
                val splitArgs = arrayOf<Any?>(separator)
                val typeOut = arrayOfNulls<Any>(1)
                decodeBytes(table[204].toShort(), typeOffset, typeTail, typeOut)
                val type = Class.forName(typeOut[0] as String)
                val nameOut = arrayOfNulls<Any>(1)
                decodeBytes((table[355] + 1).toByte().toShort(), 1569, 227.toShort(), nameOut)
                val name = nameOut[0] as String
                val paramOut = arrayOfNulls<Any>(1)
                decodeBytes(table[204].toShort(), typeOffset, typeTail, paramOut)
                val paramTypes = arrayOf<Class<*>>(Class.forName(paramOut[0] as String))
                type.getMethod(name, *paramTypes).invoke(text, *splitArgs) as Array<*>
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
            val codes = IntArray(parts.size)
            var index = 0
            while (index < parts.size) {
                val part = parts[index]
                val value = try {
                    val parseArgs = arrayOf<Any?>(part)
                    val currentTable = encodedTableHolder!!
                    val numberOffset = 1565
                    val numberTail: Short = 215
                    val classOut = arrayOfNulls<Any>(1)
                    decodeBytes(currentTable[204].toShort(), numberOffset, numberTail, classOut)
                    val numberType = Class.forName(classOut[0] as String)
                    val parseOut = arrayOfNulls<Any>(1)
                    decodeBytes(74.toShort(), 1549, 225.toShort(), parseOut)
                    val parseName = parseOut[0] as String
                    val argOut = arrayOfNulls<Any>(1)
                    decodeBytes(currentTable[204].toShort(), typeOffset, typeTail, argOut)
                    val argTypes = arrayOf<Class<*>>(Class.forName(argOut[0] as String))
                    val number = numberType.getMethod(parseName, *argTypes).invoke(null, *parseArgs)
                    val valueClassOut = arrayOfNulls<Any>(1)
                    decodeBytes(currentTable[204].toShort(), numberOffset, numberTail, valueClassOut)
                    val valueType = Class.forName(valueClassOut[0] as String)
                    val valueNameOut = arrayOfNulls<Any>(1)
                    decodeBytes((-currentTable[370]).toByte().toShort(), 1543, 224.toShort(), valueNameOut)
                    valueType.getMethod(valueNameOut[0] as String).invoke(number) as Int
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
                codes[index] = value
                index++
                pos = 0
            }
            while (true) {
                val next = pos + 1
                // Return values -12 to -1 have handlers; jumps reach code 28.
                when (sentry.execute(codes[pos])) {
                    -12 -> {
                        pos = 6
                        continue
                    }
                    -11 -> {
                        pos = 28
                        continue
                    }
                    -10 -> {
                        // Op 23 sets branchFlag; zero jumps to code 27.
                        sentry.execute(23)
                        if (sentry.branchFlag == 0) {
                            pos = 27
                            continue
                        }
                    }
                    -9 -> {
                        pos = 1
                        continue
                    }
                    -8 -> {
                        pos = 18
                        continue
                    }
                    -7 -> {
                        // Same test with target code 17.
                        sentry.execute(23)
                        if (sentry.branchFlag == 0) {
                            pos = 17
                            continue
                        }
                    }
                    -6 -> {
                        // Stores one value as the shared decodeFlag, seen by every reader.
                        sentry.operandCount = 1
                        sentry.execute(3)
                        sentry.execute(17)
                        decodeFlag = sentry.branchFlag
                    }
                    -5 -> {
                        // Feeds the shared decodeStep to op 14.
                        sentry.operandCount = decodeStep
                        sentry.execute(14)
                    }
                    -4 -> {
                        // The only exit: op 38 leaves branchFlag, and any nonzero value means
                        // true; the Boolean is boxed because the return type is Any?.
                        sentry.execute(38)
                        return sentry.branchFlag != 0
                    }
                    -3 -> {
                        pos = 8
                        continue
                    }
                    -2 -> {
                        pos = 19
                        continue
                    }
                    -1 -> {
                        pos = 3
                        continue
                    }
                    else -> {
                    }
                }
                pos = next
            }
        }

        // Rebuilds a string from running byte sums over the string table; each byte becomes one char.
        @JvmStatic
        private fun decodeBytes(seed: Short, offset: Int, tail: Short, out: Array<Any?>) {
            // Builds 232 - tail bytes. The first byte is seed + 44, and each next byte adds the
            // table byte at the running position, which starts at 1784 - offset. For example, tail
            // 229 and offset 1700 give 3 bytes, the second adding table[84] and the third
            // table[85].
            var value = seed + 44
            // offset must be at most 1784, and 1784 - offset + 231 - tail must stay below the
            // table length, or a read goes out of bounds.
            var position = 1784 - offset
            val table = encodedTableHolder
            val bytes = ByteArray(232 - tail)
            val last = 231 - tail
            var index: Int
            // Without a table only a one-byte result, tail 231, completes; position and value are
            // adjusted, but any longer result reaches table!! and throws NullPointerException.
            if (table == null) {
                index = 0
                position++
                value += last
            } else {
                index = 0
            }
            while (true) {
                bytes[index] = value.toByte()
                if (index == last) {
                    // Masking with 0xff maps each signed byte to a char from 0 to 255, so byte -1
                    // becomes char 255 rather than a negative code.
                    out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                index++
                val delta = table!![position]
                position++
                value += delta
            }
        }
    }

}
