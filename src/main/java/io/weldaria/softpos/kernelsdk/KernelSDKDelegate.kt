/*
 * Exposes NFC readiness and adapter checks, NFC setup, a background reader job, VAS and EMV
 * payment start, and kernel configuration, and every one of them works by running an instruction
 * program. Each public method builds a fresh machine around its arguments, has loadProgram turn a
 * string read from the shared byte table into an int array of codes, and steps a program counter
 * through that array. A negative code returned by the machine is handled here: the method jumps,
 * calls Android, SDK or reflected methods with values read back from the machine, or returns. The
 * companion object holds the byte table, the two shared predicate slots and the text decoders that
 * all methods rely on. The instance holds the country, the enabled flag, the reader and the SPIN
 * EMV object, which programs read and write through handler codes.
 */
package io.weldaria.softpos.kernelsdk

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.weldaria.softpos.kernelsdk.nfcreaders.NfcManager
import io.weldaria.softpos.kernelsdk.nfcreaders.readers.TelpoReader
import io.weldaria.softpos.kernelsdk.nfcreaders.readers.`MelveliaReader$enableReader$1`
import io.weldaria.softpos.kernelsdk.nfcreaders.readers.mockcards.MockVisaCard
import io.weldaria.softpos.kernelsdk.utils.KernelBuildConfig
import io.weldaria.softpos.kernelsdk.utils.KernelError
import io.weldaria.softpos.kernelsdk.utils.KernelLogger
import io.weldaria.spin.ISpinEMV
import io.weldaria.spin.SpinEMVTransactionData
import kotlinx.coroutines.Job
import org.json.JSONObject
import reader.InternalReaderinitReader1
import reader.InternalReaderonCardDataRetrieved1
import reader.InternalReader as ReaderInternalReader

/**
 * Holds the per-instance state that programs reach through handler codes. country and enabled are
 * fixed at construction, while spinEmv and reader start out null and are written only by handlers
 * inside the setConfig and startTransaction programs.
 */
class KernelSDKDelegate(
    context: Context,
    private val country: KernelCountry,
    private val enabled: Boolean
) {

    /**
     * Built from the constructor context only so that init can pass it to KernelLogger.configure;
     * the context itself is not stored.
     */
    private val buildConfig = KernelBuildConfig(context)

    /**
     * Written only by setConfig's -14 handler and read only by startTransaction's -9 handler. A
     * transaction program therefore sees null here until a setConfig program on the same delegate
     * has stored a value.
     */
    private var spinEmv: ISpinEMV? = null
    /**
     * Written only by startTransaction's -48 handler and read by runBootstrap's -8 handler.
     * runBootstrap therefore gets null until a transaction program has stored a reader.
     */
    private var reader: InternalReader? = null

    /**
     * KernelLogger.log is called with the decrypted text before KernelLogger.configure receives
     * buildConfig, so this first message is logged before configuration.
     */
    init {
        val data = intArrayOf()
        val uptime = SystemClock.uptimeMillis()
        // The sign of the uptime adds -1, 0 or 1 to 21. uptimeMillis counts from boot, so a
        // positive reading asks decryptBlocks for 22 characters.
        val length = (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 21
        // decryptBlocks reports its text through this one-slot array instead of a return value,
        // and the same out-array pattern is used by decodePairs and readTableString.
        val out = arrayOfNulls<Any>(1)
        decryptBlocks(data, length, out)
        // The cast assumes decryptBlocks stored a String in slot 0. The text is interned before it
        // is logged.
        KernelLogger.log((out[0] as String).intern())
        KernelLogger.configure(buildConfig)
    }

    // Each public method runs an encoded instruction sequence on the machine until it returns.
    fun isReaderReady(): Boolean {
        // A fresh machine is built on every call, with this delegate as its only argument, so
        // handlers such as the enabled and reader reads can get the delegate back from it.
        val machine = KernelCrashReportingcreateSentry8lvlFromName1(this)
        // stringTable is filled by the companion init, which runs before any delegate exists. The
        // !! throws if loading left it null.
        val table = stringTable!!
        // The program key is the negated table byte at 259, cut to a byte. Every public method
        // except startTransaction selects its program with this same key expression.
        val key = (-table[259]).toByte()
        // The offset is the key OR 0x604, and the end of 226 makes readTableString produce 378 -
        // 226 = 152 bytes of program text. loadProgram turns that text into instruction codes.
        val ops = loadProgram(tableString(key, (key.toInt() or 0x604).toShort(), 226))
        // pc indexes ops. Codes run in order unless a handler moves pc and continues.
        var pc = 0
        // The loop ends only through the return in the -5 handler or through a throw that the
        // catch block does not absorb.
        while (true) {
            // next defaults to the following instruction. The catch block reads next, not pc, to
            // decide whether an exception falls inside a guarded range.
            var next = pc + 1
            try {
                // Codes that are zero, positive or not listed need no work here and fall through
                // to pc = next. Negative codes ask this method to branch or to do work on the
                // values the machine holds.
                when (machine.execute(ops[pc])) {
                    -20 -> { pc = 42; continue }
                    -19 -> {
                        // Two-way branch: execute(63) leaves an int in compareResult, a nonzero
                        // value sends control to instruction 1, and zero sends it to 33.
                        machine.execute(63)
                        pc = if (machine.compareResult != 0) 1 else 33
                        continue
                    }
                    -18 -> { pc = 37; continue }
                    -17 -> {
                        // Same branch shape as -19, with 6 as the target for nonzero and 18 for
                        // zero.
                        machine.execute(63)
                        pc = if (machine.compareResult != 0) 6 else 18
                        continue
                    }
                    -16 -> { pc = 43; continue }
                    -15 -> { pc = 45; continue }
                    -14 -> {
                        // Conditional jump: if compareResult is zero after execute(22), control
                        // goes to 31. Otherwise execution goes on at next.
                        machine.execute(22)
                        if (machine.compareResult == 0) {
                            pc = 31
                            continue
                        }
                    }
                    -13 -> {
                        // Reads one int argument. The handler sets frameSize to the argument count
                        // and calls execute(3), then takes the int from compareResult after
                        // execute(8). Every handler in this class that reads arguments uses this
                        // sequence, with execute(4) and objectResult for objects and execute(33)
                        // and longResult for longs.
                        machine.frameSize = 1
                        machine.execute(3)
                        machine.execute(8)
                        // predicateHigh is a companion field, so every delegate and every running
                        // program shares the stored value; it is not kept per call.
                        predicateHigh = machine.compareResult
                    }
                    -12 -> {
                        // Pushes the shared predicateLow back to the machine. frameSize carries
                        // the int and execute(9) hands it over, and every int result in this class
                        // is returned through this same pair.
                        machine.frameSize = predicateLow
                        machine.execute(9)
                    }
                    -11 -> {
                        // After execute(60), objectResult holds a throwable, which is rethrown at
                        // once. Whether the catch below absorbs it depends only on next.
                        machine.execute(60)
                        throw machine.objectResult as Throwable
                    }
                    -10 -> { pc = 38; continue }
                    -9 -> { pc = 40; continue }
                    -8 -> {
                        // If compareResult is zero after execute(59), control jumps to 16. A
                        // nonzero value falls through to next.
                        machine.execute(59)
                        if (machine.compareResult == 0) {
                            pc = 16
                            continue
                        }
                    }
                    -7 -> {
                        // Same read as -13, but into predicateLow. Together with -13, -12 and -6,
                        // this lets a program put two ints into the shared slots and push them
                        // back later, even from another call.
                        machine.frameSize = 1
                        machine.execute(3)
                        machine.execute(8)
                        predicateLow = machine.compareResult
                    }
                    -6 -> {
                        machine.frameSize = predicateHigh
                        machine.execute(9)
                    }
                    -5 -> {
                        // The only exit from this loop: execute(77) leaves the answer in
                        // compareResult, and any nonzero value becomes true.
                        machine.execute(77)
                        return machine.compareResult != 0
                    }
                    -4 -> { pc = 22; continue }
                    -3 -> { pc = 8; continue }
                    -2 -> {
                        // The one real NFC query. NfcManager's answer is pushed to the machine as
                        // 1 or 0, so the value returned in the end is whatever the program
                        // computes at code -5.
                        machine.frameSize = if (NfcManager.isReaderReady()) 1 else 0
                        machine.execute(9)
                    }
                    -1 -> { pc = 3; continue }
                    else -> {}
                }
            } catch (t: Throwable) {
                // Exceptions raised while next is 19 to 22 resume at instruction 17, so a failure
                // at pc 20 (next 21) goes to 17. Those raised while next is 34 to 37 resume at 32.
                // Any other exception propagates to the caller.
                if (next >= 19 && next <= 22) {
                    next = 17
                } else {
                    if (next < 34 || next > 37) throw t
                    next = 32
                }
                // The caught throwable is handed to the machine through input and execute(53)
                // before execution resumes at the chosen next.
                machine.input = t
                machine.execute(53)
            }
            pc = next
        }
    }

    fun hasNfcAdapter(): Boolean {
        // The machine is built the same way as in isReaderReady but runs a different program. No
        // catch block surrounds this loop, so any exception from the machine or a handler reaches
        // the caller.
        val machine = KernelCrashReportingcreateSentry8lvlFromName1(this)
        val table = stringTable!!
        val key = (-table[259]).toByte()
        // The offset is the key OR 0x5a4, and the end of 281 gives a program text of 378 - 281 =
        // 97 bytes.
        val ops = loadProgram(tableString(key, (key.toInt() or 0x5a4).toShort(), 281))
        var pc = 0
        while (true) {
            // No handler here changes next. Every jump sets pc directly and continues.
            val next = pc + 1
            when (machine.execute(ops[pc])) {
                -15 -> { pc = 1; continue }
                -14 -> { pc = 29; continue }
                -13 -> {
                    // If compareResult is zero after execute(59), control jumps to 28. A nonzero
                    // value falls through.
                    machine.execute(59)
                    if (machine.compareResult == 0) {
                        pc = 28
                        continue
                    }
                }
                -12 -> {
                    // Reads one int into the shared predicateLow. -7 does the same into
                    // predicateHigh, and -11 and -6 push the two values back.
                    machine.frameSize = 1
                    machine.execute(3)
                    machine.execute(8)
                    predicateLow = machine.compareResult
                }
                -11 -> {
                    machine.frameSize = predicateHigh
                    machine.execute(9)
                }
                -10 -> { pc = 6; continue }
                -9 -> { pc = 19; continue }
                -8 -> {
                    // If compareResult is zero after execute(22), control jumps to 18.
                    machine.execute(22)
                    if (machine.compareResult == 0) {
                        pc = 18
                        continue
                    }
                }
                -7 -> {
                    machine.frameSize = 1
                    machine.execute(3)
                    machine.execute(8)
                    predicateHigh = machine.compareResult
                }
                -6 -> {
                    machine.frameSize = predicateLow
                    machine.execute(9)
                }
                -5 -> {
                    // The only return: a nonzero compareResult after execute(77) means true.
                    machine.execute(77)
                    return machine.compareResult != 0
                }
                -4 -> { pc = 20; continue }
                -3 -> { pc = 8; continue }
                -2 -> {
                    // The only call to NfcManager.hasNfcAdapter. Its answer reaches the program as
                    // 1 or 0.
                    machine.frameSize = if (NfcManager.hasNfcAdapter()) 1 else 0
                    machine.execute(9)
                }
                -1 -> { pc = 3; continue }
                else -> {}
            }
            pc = next
        }
    }

    fun setupNfc(context: Context) {
        // The machine receives the delegate and the context. The -5 handler later reads the
        // context back and passes it to NfcManager.
        val machine = KernelCrashReportingcreateSentry8lvlFromName1(this, context)
        val table = stringTable!!
        val key = (-table[259]).toByte()
        // The end of 261 gives 378 - 261 = 117 bytes of program text. There is no catch block, so
        // every exception propagates.
        val ops = loadProgram(tableString(key, (key.toInt() or 0x530).toShort(), 261))
        var pc = 0
        while (true) {
            // Several handlers here set next instead of pc. The jump then takes effect at pc =
            // next after the handler finishes.
            var next = pc + 1
            when (machine.execute(ops[pc])) {
                -18 -> { pc = 1; continue }
                -17 -> next = 35
                -16 -> {
                    machine.execute(22)
                    // If compareResult is zero after execute(22), next becomes 34. A nonzero value
                    // keeps the following instruction.
                    if (machine.compareResult == 0) next = 34
                }
                -15 -> {
                    // Reads one int into the shared predicateHigh. -14 and -9 push predicateLow
                    // and predicateHigh back.
                    machine.frameSize = 1
                    machine.execute(3)
                    machine.execute(8)
                    predicateHigh = machine.compareResult
                }
                -14 -> {
                    machine.frameSize = predicateLow
                    machine.execute(9)
                }
                -13 -> next = 12
                -12 -> next = 24
                -11 -> {
                    machine.execute(59)
                    // If compareResult is zero after execute(59), next becomes 23.
                    if (machine.compareResult == 0) next = 23
                }
                -10 -> {
                    // Reads one int into the shared predicateLow, the counterpart of -15.
                    machine.frameSize = 1
                    machine.execute(3)
                    machine.execute(8)
                    predicateLow = machine.compareResult
                }
                -9 -> {
                    machine.frameSize = predicateHigh
                    machine.execute(9)
                }
                -8 -> return
                -7 -> next = 25
                -6 -> next = 14
                -5 -> {
                    // Reads two arguments in order, an object cast to Context and an int used as a
                    // flag (nonzero means true), and calls NfcManager.setupNfc with them. If the
                    // first value is not a Context, the cast throws ClassCastException and the
                    // call is never made.
                    machine.frameSize = 2
                    machine.execute(3)
                    machine.execute(4)
                    val nfcContext = machine.objectResult as Context
                    machine.execute(8)
                    NfcManager.setupNfc(nfcContext, machine.compareResult != 0)
                }
                -4 -> {
                    // Reads the delegate back from the machine and pushes its enabled flag as 1 or
                    // 0.
                    machine.frameSize = 1
                    machine.execute(3)
                    machine.execute(4)
                    machine.frameSize = if ((machine.objectResult as KernelSDKDelegate).enabled) 1 else 0
                    machine.execute(9)
                }
                -3 -> {
                    // Reads two objects in order and passes them to invokeStaticPair, which calls
                    // a static two-parameter method resolved by name at run time. Nothing is
                    // pushed back.
                    machine.frameSize = 2
                    machine.execute(3)
                    machine.execute(4)
                    val first = machine.objectResult
                    machine.execute(4)
                    val second = machine.objectResult
                    invokeStaticPair(first, second)
                }
                -2 -> {
                    // Pushes an empty string. Every handler in this class hands its object result
                    // back by setting input and calling execute(1).
                    machine.input = ""
                    machine.execute(1)
                }
                -1 -> { pc = 8; continue }
                else -> {}
            }
            pc = next
        }
    }

    fun runBootstrap() {
        // Only the delegate is passed in. The program reads the reader field through -8 and can
        // start a job from a reader through -15.
        val machine = KernelCrashReportingcreateSentry8lvlFromName1(this)
        val table = stringTable!!
        val key = (-table[259]).toByte()
        // tableOffset is 146 once the table is loaded, so the end value is 144 and the program
        // text is 378 - 144 = 234 bytes long.
        val offset = tableOffset
        val ops = loadProgram(tableString(key, 1141, (offset - 2).toShort()))
        var pc = 0
        while (true) {
            var next = pc + 1
            try {
                when (machine.execute(ops[pc])) {
                    -31 -> { pc = 64; continue }
                    -30 -> {
                        // Here execute(63) leaves a value in compareResult. A value of 79 jumps to
                        // 29, and every other value, 7 included, jumps to 54.
                        machine.execute(63)
                        val value = machine.compareResult
                        pc = if (value != 7 && value == 79) 29 else 54
                        continue
                    }
                    -29 -> { pc = 59; continue }
                    -28 -> {
                        // next is set to 31 first. A value of 1 then jumps straight to 24, and any
                        // other value, 0 included, leaves the when and goes to 31.
                        machine.execute(63)
                        val value = machine.compareResult
                        next = 31
                        if (value != 0 && value == 1) {
                            pc = 24
                            continue
                        }
                    }
                    -27 -> {
                        // Rethrows the throwable held in objectResult. The catch absorbs it only
                        // if next lies between 55 and 59.
                        machine.execute(60)
                        throw machine.objectResult as Throwable
                    }
                    -26 -> { pc = 65; continue }
                    -25 -> { pc = 67; continue }
                    -24 -> {
                        // If compareResult is zero after execute(22), control jumps to 52.
                        machine.execute(22)
                        if (machine.compareResult == 0) {
                            pc = 52
                            continue
                        }
                    }
                    -23 -> { pc = 21; continue }
                    -22 -> { pc = 41; continue }
                    -21 -> {
                        // If compareResult is zero after execute(22), control jumps to 40.
                        machine.execute(22)
                        if (machine.compareResult == 0) {
                            pc = 40
                            continue
                        }
                    }
                    -20 -> {
                        // Reads one int into the shared predicateHigh. -19 pushes predicateLow
                        // back.
                        machine.frameSize = 1
                        machine.execute(3)
                        machine.execute(8)
                        predicateHigh = machine.compareResult
                    }
                    -19 -> {
                        machine.frameSize = predicateLow
                        machine.execute(9)
                    }
                    -18 -> { pc = 1; continue }
                    -17 -> return
                    -16 -> { pc = 42; continue }
                    -15 -> {
                        // Reads a possibly null InternalReader and starts a job through
                        // InternalReader.launchJob. The job, which may be null, is pushed back as
                        // the result.
                        machine.frameSize = 1
                        machine.execute(3)
                        machine.execute(4)
                        val args = arrayOf<Any?>(machine.objectResult as InternalReader?)
                        // Thread priority and runtime memory figures are read again on every pass
                        // and handed to launchJob together with two fixed constants. toInt keeps
                        // only the low 32 bits of each byte count.
                        val totalMemory = Runtime.getRuntime().totalMemory().toInt()
                        val priority = Thread.currentThread().priority
                        val freeMemory = Runtime.getRuntime().freeMemory().toInt()
                        machine.input = InternalReader.launchJob(
                            args, priority,
                            Runtime.getRuntime().totalMemory().toInt(), freeMemory, totalMemory, 72027239, -72027231
                        ) as Job?
                        machine.execute(1)
                    }
                    -14 -> { pc = 60; continue }
                    -13 -> { pc = 62; continue }
                    -12 -> {
                        // If compareResult is zero after execute(41), control jumps to 20.
                        machine.execute(41)
                        if (machine.compareResult == 0) {
                            pc = 20
                            continue
                        }
                    }
                    -11 -> {
                        // Logs the string argument and pushes whatever KernelLogger.log returns.
                        machine.frameSize = 1
                        machine.execute(3)
                        machine.execute(4)
                        machine.input = KernelLogger.log(machine.objectResult as String)
                        machine.execute(1)
                    }
                    -10 -> {
                        // Pushes the toString of the argument. A null argument throws
                        // NullPointerException at the !!.
                        machine.frameSize = 1
                        machine.execute(3)
                        machine.execute(4)
                        machine.input = machine.objectResult!!.toString()
                        machine.execute(1)
                    }
                    -9 -> {
                        // Reads a target and one argument and calls a one-parameter instance
                        // method whose class, name and parameter type are all read from the table.
                        // -7 does the same with a different parameter type offset, 232 here and
                        // 135 there.
                        machine.frameSize = 2
                        machine.execute(3)
                        machine.execute(4)
                        val target = machine.objectResult
                        machine.execute(4)
                        val argument = machine.objectResult
                        val result: Any?
                        try {
                            val current = stringTable!!
                            val classKey = current[46]
                            val ownerClass = Class.forName(tableString(classKey, (classKey.toInt() or 0x552).toShort(), 355))
                            val methodOffset: Short = 1396
                            val methodName = tableString(current[179], methodOffset, (methodOffset.toInt() and 0x3ff).toShort())
                            val parameterType = Class.forName(tableString(current[46], 232, 362))
                            result = ownerClass.getMethod(methodName, parameterType).invoke(target, argument)
                        } catch (t: Throwable) {
                            // Reflection wraps an exception thrown by the callee in
                            // InvocationTargetException. Rethrowing the cause surfaces the
                            // callee's own exception, and a lookup failure with no cause is
                            // rethrown unchanged. Every reflective call in this class follows this
                            // pattern.
                            throw t.cause ?: t
                        }
                        machine.input = result
                        machine.execute(1)
                    }
                    -8 -> {
                        machine.frameSize = 1
                        machine.execute(3)
                        machine.execute(4)
                        // Pushes this delegate's reader field, which stays null until
                        // startTransaction's -48 handler stores one.
                        machine.input = (machine.objectResult as KernelSDKDelegate).reader
                        machine.execute(1)
                    }
                    -7 -> {
                        machine.frameSize = 2
                        machine.execute(3)
                        machine.execute(4)
                        val target = machine.objectResult
                        machine.execute(4)
                        val argument = machine.objectResult
                        val result: Any?
                        try {
                            val current = stringTable!!
                            val classKey = current[46]
                            val ownerClass = Class.forName(tableString(classKey, (classKey.toInt() or 0x552).toShort(), 355))
                            val methodOffset: Short = 1396
                            val methodName = tableString(current[179], methodOffset, (methodOffset.toInt() and 0x3ff).toShort())
                            // The only difference from -9 is this parameter type, read from offset
                            // 135.
                            val parameterType = Class.forName(tableString(current[46], 135, 362))
                            result = ownerClass.getMethod(methodName, parameterType).invoke(target, argument)
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                        machine.input = result
                        machine.execute(1)
                    }
                    -6 -> {
                        machine.frameSize = 1
                        machine.execute(3)
                        machine.execute(4)
                        val target = machine.objectResult
                        // invokeStringMethod calls a no-argument method on the target, and its
                        // result is pushed back.
                        machine.input = invokeStringMethod(target)
                        machine.execute(1)
                    }
                    -5 -> {
                        machine.frameSize = 2
                        machine.execute(3)
                        machine.execute(4)
                        // Reads an int array and a length in that order and pushes the text that
                        // decryptBlocks produces from them.
                        val encoded = machine.objectResult as IntArray
                        machine.execute(8)
                        val length = machine.compareResult
                        val out = arrayOfNulls<Any>(1)
                        decryptBlocks(encoded, length, out)
                        machine.input = out[0] as String
                        machine.execute(1)
                    }
                    -4 -> {
                        // Reads a gravity and a layout direction and pushes
                        // Gravity.getAbsoluteGravity of them. Relative START and END bits become
                        // LEFT or RIGHT according to the direction.
                        machine.frameSize = 2
                        machine.execute(3)
                        machine.execute(8)
                        val gravity = machine.compareResult
                        machine.execute(8)
                        machine.frameSize = Gravity.getAbsoluteGravity(gravity, machine.compareResult)
                        machine.execute(9)
                    }
                    -3 -> {
                        // Pushes a new empty int array.
                        machine.input = intArrayOf()
                        machine.execute(1)
                    }
                    -2 -> {
                        // Creates an instance of a class named in the table through its declared
                        // no-argument constructor and pushes it. A missing constructor fails with
                        // the lookup exception itself.
                        val created: Any
                        try {
                            val classKey = stringTable!![46]
                            created = Class.forName(tableString(classKey, (classKey.toInt() or 0x552).toShort(), 355))
                                .getDeclaredConstructor().newInstance()
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                        machine.input = created
                        machine.execute(1)
                    }
                    -1 -> { pc = 26; continue }
                    else -> {}
                }
            } catch (t: Throwable) {
                // Only exceptions raised while next is 55 to 59 are absorbed. The throwable is
                // handed to the machine and execution resumes at 53, so a failure at pc 56 (next
                // 57) goes to 53, while one at pc 60 propagates.
                if (next < 55 || next > 59) throw t
                machine.input = t
                pc = 53
                machine.execute(53)
                continue
            }
            pc = next
        }
    }

    fun startVasPayment(
        merchant: VasMerchant,
        activity: Activity,
        callBack: VasCallBack
    ) {
        // The machine gets the delegate, merchant, activity and callback. The -10 handler reads
        // the last three back to build a VasReader.
        val machine = KernelCrashReportingcreateSentry8lvlFromName1(this, merchant, activity, callBack)
        val table = stringTable!!
        val key = (-table[259]).toByte()
        // The program text is read from the fixed offset 976 with an end of 212, which gives 378 -
        // 212 = 166 bytes.
        val ops = loadProgram(tableString(key, 976, 212))
        var pc = 0
        while (true) {
            val next = pc + 1
            try {
                when (machine.execute(ops[pc])) {
                    -21 -> { pc = 47; continue }
                    -20 -> {
                        // A value of 4 from execute(63) jumps to 43, and any other value jumps to
                        // 30.
                        machine.execute(63)
                        pc = if (machine.compareResult != 4) 30 else 43
                        continue
                    }
                    -19 -> {
                        // Rethrows the throwable held in objectResult. It is absorbed only if next
                        // lies between 44 and 47.
                        machine.execute(60)
                        throw machine.objectResult as Throwable
                    }
                    -18 -> { pc = 48; continue }
                    -17 -> { pc = 50; continue }
                    -16 -> {
                        // If compareResult is zero after execute(59), control jumps to 41.
                        machine.execute(59)
                        if (machine.compareResult == 0) {
                            pc = 41
                            continue
                        }
                    }
                    -15 -> {
                        // Reads one int into the shared predicateLow. -14 pushes predicateHigh
                        // back.
                        machine.frameSize = 1
                        machine.execute(3)
                        machine.execute(8)
                        predicateLow = machine.compareResult
                    }
                    -14 -> {
                        machine.frameSize = predicateHigh
                        machine.execute(9)
                    }
                    -13 -> return
                    -12 -> { pc = 1; continue }
                    -11 -> { pc = 32; continue }
                    -10 -> {
                        // Reads four arguments in this order: merchant, activity, an int flag and
                        // callback. The new VasReader is neither stored nor pushed back, so the
                        // only effect is whatever its constructor does.
                        machine.frameSize = 4
                        machine.execute(3)
                        machine.execute(4)
                        val vasMerchant = machine.objectResult as VasMerchant
                        machine.execute(4)
                        val vasActivity = machine.objectResult as Activity
                        machine.execute(8)
                        val flag = machine.compareResult != 0
                        machine.execute(4)
                        val vasCallBack = machine.objectResult as VasCallBack
                        VasReader(vasMerchant, vasActivity, flag, vasCallBack)
                    }
                    -9 -> {
                        // Reads the delegate and pushes its enabled flag as 1 or 0.
                        machine.frameSize = 1
                        machine.execute(3)
                        machine.execute(4)
                        machine.frameSize = if ((machine.objectResult as KernelSDKDelegate).enabled) 1 else 0
                        machine.execute(9)
                    }
                    -8 -> {
                        // Logs the string argument and pushes KernelLogger.log's return value.
                        machine.frameSize = 1
                        machine.execute(3)
                        machine.execute(4)
                        machine.input = KernelLogger.log(machine.objectResult as String)
                        machine.execute(1)
                    }
                    -7 -> {
                        // Calls invokeStringMethod on the argument and pushes its result.
                        machine.frameSize = 1
                        machine.execute(3)
                        machine.execute(4)
                        val target = machine.objectResult
                        machine.input = invokeStringMethod(target)
                        machine.execute(1)
                    }
                    -6 -> {
                        // Reads an int array and a length and pushes the text that decryptBlocks
                        // builds from them.
                        machine.frameSize = 2
                        machine.execute(3)
                        machine.execute(4)
                        val encoded = machine.objectResult as IntArray
                        machine.execute(8)
                        val length = machine.compareResult
                        val out = arrayOfNulls<Any>(1)
                        decryptBlocks(encoded, length, out)
                        machine.input = out[0] as String
                        machine.execute(1)
                    }
                    -5 -> {
                        // Reads a CharSequence and an offset and pushes TextUtils.getOffsetBefore,
                        // the character boundary before that offset. An offset of 0 is returned as
                        // 0.
                        machine.frameSize = 2
                        machine.execute(3)
                        machine.execute(4)
                        val text = machine.objectResult as CharSequence
                        machine.execute(8)
                        machine.frameSize = TextUtils.getOffsetBefore(text, machine.compareResult)
                        machine.execute(9)
                    }
                    -4 -> {
                        // Pushes a new empty int array.
                        machine.input = intArrayOf()
                        machine.execute(1)
                    }
                    -3 -> {
                        // Reads two objects and passes them to invokeStaticPair. Nothing is pushed
                        // back.
                        machine.frameSize = 2
                        machine.execute(3)
                        machine.execute(4)
                        val first = machine.objectResult
                        machine.execute(4)
                        val second = machine.objectResult
                        invokeStaticPair(first, second)
                    }
                    -2 -> {
                        // Pushes an empty string.
                        machine.input = ""
                        machine.execute(1)
                    }
                    -1 -> { pc = 27; continue }
                    else -> {}
                }
            } catch (t: Throwable) {
                // Only exceptions raised while next is 44 to 47 are absorbed. The throwable is
                // handed to the machine and execution resumes at 42, so a failure at pc 45 (next
                // 46) goes to 42.
                if (next < 44 || next > 47) throw t
                machine.input = t
                machine.execute(53)
                pc = 42
                continue
            }
            pc = next
        }
    }

    fun startTransaction(
        kernelTransactionData: KernelTransactionData,
        activity: Activity,
        callBack: KernelCallBack
    ) {
        // The machine gets the delegate, the transaction data, the activity and the callback. The
        // handlers below read fields of the data object and of the delegate back from it.
        val machine = KernelCrashReportingcreateSentry8lvlFromName1(this, kernelTransactionData, activity, callBack)
        val table = stringTable!!
        // Unlike in the other public methods, both the key (byte 760) and the end (byte 27) come
        // straight from the table, so the program length is 378 minus byte 27.
        val key = table[760]
        val end = table[27].toShort()
        val ops = loadProgram(tableString(key, 363, end))
        var pc = 0
        while (true) {
            val next = pc + 1
            try {
                when (machine.execute(ops[pc])) {
                    -48 -> {
                        // Reads the delegate and a possibly null InternalReader and stores the
                        // reader in the delegate. This is the only write to that field.
                        machine.frameSize = 2
                        machine.execute(3)
                        machine.execute(4)
                        val delegate = machine.objectResult as KernelSDKDelegate
                        machine.execute(4)
                        delegate.reader = machine.objectResult as InternalReader?
                    }
                    -47 -> {
                        // Reads six arguments in a fixed order: SPIN EMV object, SPIN transaction
                        // data, activity, int flag, callback and int flag. It pushes a new
                        // InternalReader built from them, and -48 can store that reader in the
                        // delegate.
                        machine.frameSize = 6
                        machine.execute(3)
                        machine.execute(4)
                        val spin = machine.objectResult as ISpinEMV
                        machine.execute(4)
                        val spinData = machine.objectResult as SpinEMVTransactionData
                        machine.execute(4)
                        val readerActivity = machine.objectResult as Activity
                        machine.execute(8)
                        val firstFlag = machine.compareResult != 0
                        machine.execute(4)
                        val readerCallBack = machine.objectResult as KernelCallBack
                        machine.execute(8)
                        val secondFlag = machine.compareResult != 0
                        machine.input = InternalReader(
                            spin, spinData, readerActivity, firstFlag, readerCallBack, secondFlag
                        )
                        machine.execute(1)
                    }
                    -46 -> {
                        // Reads the delegate and pushes its enabled flag as 1 or 0.
                        machine.frameSize = 1
                        machine.execute(3)
                        machine.execute(4)
                        machine.frameSize = if ((machine.objectResult as KernelSDKDelegate).enabled) 1 else 0
                        machine.execute(9)
                    }
                    -45 -> { pc = 103; continue }
                    -44 -> {
                        // If compareResult is zero after execute(46), control jumps to 102.
                        machine.execute(46)
                        if (machine.compareResult == 0) {
                            pc = 102
                            continue
                        }
                    }
                    -43 -> {
                        // Pushes the PURCHASE_WITH_CASHBACK constant itself.
                        machine.input = KernelTransactionType.PURCHASE_WITH_CASHBACK
                        machine.execute(1)
                    }
                    -42 -> {
                        // Reads ten values in the order long, long, int, int, object, long, int,
                        // flag, object, object and passes them to a ten-parameter constructor of a
                        // class named in the table. The types array must list the same order, or
                        // getDeclaredConstructor fails to find it.
                        machine.frameSize = 10
                        machine.execute(3)
                        machine.execute(33)
                        val firstLong = machine.longResult
                        machine.execute(33)
                        val secondLong = machine.longResult
                        machine.execute(8)
                        val firstInt = machine.compareResult
                        machine.execute(8)
                        val secondInt = machine.compareResult
                        machine.execute(4)
                        val firstObject = machine.objectResult
                        machine.execute(33)
                        val thirdLong = machine.longResult
                        machine.execute(8)
                        val thirdInt = machine.compareResult
                        machine.execute(8)
                        val flag = machine.compareResult != 0
                        machine.execute(4)
                        val secondObject = machine.objectResult
                        machine.execute(4)
                        val thirdObject = machine.objectResult
                        val created: Any
                        try {
                            val args = arrayOf<Any?>(
                                firstLong, secondLong, firstInt, secondInt, firstObject,
                                thirdLong, thirdInt, flag, secondObject, thirdObject
                            )
                            val current = stringTable!!
                            val ownerClass = Class.forName(tableString(current[314], 898, 340))
                            val types = arrayOfNulls<Class<*>>(10)
                            types[0] = Long::class.javaPrimitiveType
                            types[1] = Long::class.javaPrimitiveType
                            types[2] = Int::class.javaPrimitiveType
                            types[3] = Int::class.javaPrimitiveType
                            types[4] = Class.forName(tableString(current[46], 837, 364))
                            types[5] = Long::class.javaPrimitiveType
                            types[6] = Int::class.javaPrimitiveType
                            types[7] = Boolean::class.javaPrimitiveType
                            types[8] = Class.forName(tableString(current[314], 935, 354))
                            types[9] = Class.forName(tableString(current[46], 885, 364))
                            // newInstance boxes and unboxes the primitive arguments to match
                            // types. A longResult passed where types holds a primitive long must
                            // therefore really be a Long.
                            created = ownerClass.getDeclaredConstructor(*types).newInstance(*args)
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                        machine.input = created
                        machine.execute(1)
                    }
                    -41 -> {
                        // Reads one long and calls a static method taking a primitive long, found
                        // by name on a class named in the table. The result is pushed back.
                        machine.frameSize = 1
                        machine.execute(3)
                        machine.execute(33)
                        val longArgument = machine.longResult
                        val result: Any?
                        try {
                            val current = stringTable!!
                            val ownerClass = Class.forName(tableString(current[46], 885, 364))
                            val methodKey = current[27]
                            val methodName = tableString(methodKey, (methodKey.toInt() or 0xaa).toShort(), 371)
                            result = ownerClass.getMethod(methodName, Long::class.javaPrimitiveType)
                                .invoke(null, longArgument)
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                        machine.input = result
                        machine.execute(1)
                    }
                    -40 -> {
                        // Calls a static no-argument method and pushes its result. No values are
                        // read from the machine.
                        val result: Any?
                        try {
                            val current = stringTable!!
                            val ownerClass = Class.forName(tableString(current[314], 850, 350))
                            // Here the name key is the negated table byte at 262, cut to a byte.
                            val methodName = tableString((-current[262]).toByte(), 877, 369)
                            result = ownerClass.getMethod(methodName).invoke(null)
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                        machine.input = result
                        machine.execute(1)
                    }
                    -39 -> {
                        // Reads the transaction data and pushes transactionTimestampOffsetSeconds
                        // as an int.
                        machine.frameSize = 1
                        machine.execute(3)
                        machine.execute(4)
                        machine.frameSize =
                            (machine.objectResult as KernelTransactionData).transactionTimestampOffsetSeconds
                        machine.execute(9)
                    }
                    -38 -> {
                        // Long values go back by setting savedLong and calling execute(39), just
                        // as -30 and -29 do for otherAmount and amount.
                        machine.frameSize = 1
                        machine.execute(3)
                        machine.execute(4)
                        machine.savedLong = (machine.objectResult as KernelTransactionData).transactionTimeStamp
                        machine.execute(39)
                    }
                    -37 -> {
                        // The int argument is cut to a byte before the static call, so only its
                        // low 8 bits reach the callee; 300, for example, arrives as 44.
                        machine.frameSize = 1
                        machine.execute(3)
                        machine.execute(8)
                        val byteArgument = machine.compareResult.toByte()
                        val result: Any?
                        try {
                            val current = stringTable!!
                            val ownerClass = Class.forName(tableString(current[46], 837, 364))
                            val methodKey = current[27]
                            val methodName = tableString(methodKey, (methodKey.toInt() or 0xaa).toShort(), 371)
                            result = ownerClass.getMethod(methodName, Byte::class.javaPrimitiveType)
                                .invoke(null, byteArgument)
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                        machine.input = result
                        machine.execute(1)
                    }
                    -36 -> {
                        // Reads the transaction data and pushes currencyDefaultFractionDigits as
                        // an int.
                        machine.frameSize = 1
                        machine.execute(3)
                        machine.execute(4)
                        machine.frameSize =
                            (machine.objectResult as KernelTransactionData).currencyDefaultFractionDigits
                        machine.execute(9)
                    }
                    -35 -> {
                        // Calls a no-argument instance method on the argument and pushes the
                        // result as an int. If the callee does not return an Int, the cast fails.
                        machine.frameSize = 1
                        machine.execute(3)
                        machine.execute(4)
                        val target = machine.objectResult
                        val value: Int
                        try {
                            val current = stringTable!!
                            val ownerClass = Class.forName(tableString(current[314], 286, 354))
                            val methodName = tableString(current[178], 816, 356)
                            value = ownerClass.getMethod(methodName).invoke(target) as Int
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                        machine.frameSize = value
                        machine.execute(9)
                    }
                    -34 -> { pc = 79; continue }
                    -33 -> {
                        // Same shape as -35, but with the owner class and method name read from
                        // other table offsets.
                        machine.frameSize = 1
                        machine.execute(3)
                        machine.execute(4)
                        val target = machine.objectResult
                        val value: Int
                        try {
                            val current = stringTable!!
                            val ownerClass = Class.forName(tableString(current[46], 801, 362))
                            val methodName = tableString(current[314], 176, 370)
                            value = ownerClass.getMethod(methodName).invoke(target) as Int
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                        machine.frameSize = value
                        machine.execute(9)
                    }
                    -32 -> {
                        // If compareResult is zero after execute(41), control jumps to 76.
                        machine.execute(41)
                        if (machine.compareResult == 0) {
                            pc = 76
                            continue
                        }
                    }
                    -31 -> {
                        // Pushes the transaction data's currencyNumericCode as an object.
                        machine.frameSize = 1
                        machine.execute(3)
                        machine.execute(4)
                        machine.input = (machine.objectResult as KernelTransactionData).currencyNumericCode
                        machine.execute(1)
                    }
                    -30 -> {
                        machine.frameSize = 1
                        machine.execute(3)
                        machine.execute(4)
                        machine.savedLong = (machine.objectResult as KernelTransactionData).otherAmount
                        machine.execute(39)
                    }
                    -29 -> {
                        machine.frameSize = 1
                        machine.execute(3)
                        machine.execute(4)
                        machine.savedLong = (machine.objectResult as KernelTransactionData).amount
                        machine.execute(39)
                    }
                    -28 -> {
                        // Wraps the string argument in UnSupportedTransactionTypeError and pushes
                        // the error object. The handler does not throw it.
                        machine.frameSize = 1
                        machine.execute(3)
                        machine.execute(4)
                        val type = machine.objectResult as String
                        machine.input = KernelError.UnSupportedTransactionTypeError(type)
                        machine.execute(1)
                    }
                    -27 -> {
                        // Calls a no-argument instance method on the argument and pushes whatever
                        // it returns, null included.
                        machine.frameSize = 1
                        machine.execute(3)
                        machine.execute(4)
                        val target = machine.objectResult
                        val result: Any?
                        try {
                            val current = stringTable!!
                            val ownerClass = Class.forName(tableString(current[46], 774, 359))
                            val methodName = tableString(current[178], 792, 368)
                            result = ownerClass.getMethod(methodName).invoke(target)
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                        machine.input = result
                        machine.execute(1)
                    }
                    -26 -> {
                        // Reads two ints and calls a static method taking two primitive ints. The
                        // result, which must be an Int, is pushed back.
                        machine.frameSize = 2
                        machine.execute(3)
                        machine.execute(8)
                        val first = machine.compareResult
                        machine.execute(8)
                        val second = machine.compareResult
                        val value: Int
                        try {
                            val current = stringTable!!
                            val classKey = current[179]
                            val ownerClass = Class.forName(tableString(classKey, (classKey.toInt() or 0xe2).toShort(), 361))
                            val methodKey = current[5]
                            val methodName = tableString(methodKey, (methodKey.toInt() or 0x2f8).toShort(), 367)
                            value = ownerClass.getMethod(
                                methodName, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                            ).invoke(null, first, second) as Int
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                        machine.frameSize = value
                        machine.execute(9)
                    }
                    -25 -> {
                        machine.input = intArrayOf()
                        machine.execute(1)
                    }
                    -24 -> { pc = 65; continue }
                    -23 -> {
                        // Reads the registry, transaction type and country in that order and
                        // pushes the registry's byte for that pair. toInt keeps the sign, so a
                        // byte of -1 is pushed as -1.
                        machine.frameSize = 3
                        machine.execute(3)
                        machine.execute(4)
                        val registry = machine.objectResult as TransactionTypeByteRegistry
                        machine.execute(4)
                        val type = machine.objectResult as KernelTransactionType
                        machine.execute(4)
                        machine.frameSize = registry.lookupByte(type, machine.objectResult as KernelCountry).toInt()
                        machine.execute(9)
                    }
                    -22 -> {
                        // Pushes the delegate's country as given to the constructor.
                        machine.frameSize = 1
                        machine.execute(3)
                        machine.execute(4)
                        machine.input = (machine.objectResult as KernelSDKDelegate).country
                        machine.execute(1)
                    }
                    -21 -> {
                        // Pushes the transaction data's transactionType.
                        machine.frameSize = 1
                        machine.execute(3)
                        machine.execute(4)
                        machine.input = (machine.objectResult as KernelTransactionData).transactionType
                        machine.execute(1)
                    }
                    -20 -> {
                        // Pushes the TransactionTypeByteRegistry object itself, which is the type
                        // -23 casts its first argument to.
                        machine.input = TransactionTypeByteRegistry
                        machine.execute(1)
                    }
                    -19 -> return
                    -18 -> {
                        // Reads a callback and a KernelState and calls updateReaderState directly.
                        // Nothing is pushed back.
                        machine.frameSize = 2
                        machine.execute(3)
                        machine.execute(4)
                        val stateCallBack = machine.objectResult as KernelCallBack
                        machine.execute(4)
                        stateCallBack.updateReaderState(machine.objectResult as KernelState)
                    }
                    -17 -> {
                        // Pushes the argument after a nullable cast, so null passes through and
                        // any value that is not a KernelState throws ClassCastException.
                        machine.frameSize = 1
                        machine.execute(3)
                        machine.execute(4)
                        machine.input = machine.objectResult as KernelState?
                        machine.execute(1)
                    }
                    -16 -> {
                        // Wraps the KernelError argument in KernelState.Error and pushes the new
                        // state.
                        machine.frameSize = 1
                        machine.execute(3)
                        machine.execute(4)
                        val error = machine.objectResult as KernelError
                        machine.input = KernelState.Error(error)
                        machine.execute(1)
                    }
                    -15 -> {
                        // Same nullable cast as -17, but for KernelError.
                        machine.frameSize = 1
                        machine.execute(3)
                        machine.execute(4)
                        machine.input = machine.objectResult as KernelError?
                        machine.execute(1)
                    }
                    -14 -> {
                        // Pushes the SpinInitializingError object.
                        machine.input = KernelError.SpinInitializingError
                        machine.execute(1)
                    }
                    -13 -> {
                        // Reads an int array and a length and pushes the text that decryptBlocks
                        // builds from them.
                        machine.frameSize = 2
                        machine.execute(3)
                        machine.execute(4)
                        val encoded = machine.objectResult as IntArray
                        machine.execute(8)
                        val length = machine.compareResult
                        val out = arrayOfNulls<Any>(1)
                        decryptBlocks(encoded, length, out)
                        machine.input = out[0] as String
                        machine.execute(1)
                    }
                    -12 -> {
                        // Reads a long and pushes ExpandableListView.getPackedPositionGroup of it,
                        // which takes the group from the upper bits of a packed position. A packed
                        // value of 5L shl 32, for example, gives group 5.
                        machine.frameSize = 1
                        machine.execute(3)
                        machine.execute(33)
                        machine.frameSize = ExpandableListView.getPackedPositionGroup(machine.longResult)
                        machine.execute(9)
                    }
                    -11 -> {
                        // Pushes a new empty int array.
                        machine.input = intArrayOf()
                        machine.execute(1)
                    }
                    -10 -> {
                        // If compareResult is zero after execute(30), control jumps to 38.
                        machine.execute(30)
                        if (machine.compareResult == 0) {
                            pc = 38
                            continue
                        }
                    }
                    -9 -> {
                        // Pushes the delegate's spinEmv, which is null unless setConfig's -14
                        // handler has stored one.
                        machine.frameSize = 1
                        machine.execute(3)
                        machine.execute(4)
                        machine.input = (machine.objectResult as KernelSDKDelegate).spinEmv
                        machine.execute(1)
                    }
                    -8 -> {
                        // Logs the string argument and pushes KernelLogger.log's return value.
                        machine.frameSize = 1
                        machine.execute(3)
                        machine.execute(4)
                        machine.input = KernelLogger.log(machine.objectResult as String)
                        machine.execute(1)
                    }
                    -7 -> {
                        // Calls invokeStringMethod on the argument and pushes its result.
                        machine.frameSize = 1
                        machine.execute(3)
                        machine.execute(4)
                        val target = machine.objectResult
                        machine.input = invokeStringMethod(target)
                        machine.execute(1)
                    }
                    -6 -> {
                        // Reads a string, a shift and a length in that order and pushes the text
                        // that decodePairs builds. The shift is cut to a byte first, so only its
                        // low 8 bits count.
                        machine.frameSize = 3
                        machine.execute(3)
                        machine.execute(4)
                        val encoded = machine.objectResult as String
                        machine.execute(8)
                        val shift = machine.compareResult.toByte()
                        machine.execute(8)
                        val length = machine.compareResult
                        val out = arrayOfNulls<Any>(1)
                        decodePairs(encoded, shift, length, out)
                        machine.input = out[0] as String
                        machine.execute(1)
                    }
                    -5 -> {
                        // Pushes the system long-press timeout in milliseconds. No arguments are
                        // read.
                        machine.frameSize = ViewConfiguration.getLongPressTimeout()
                        machine.execute(9)
                    }
                    -4 -> {
                        // Reads one int and calls a static method taking a primitive int. The Int
                        // result is pushed back.
                        machine.frameSize = 1
                        machine.execute(3)
                        machine.execute(8)
                        val argument = machine.compareResult
                        val value: Int
                        try {
                            val current = stringTable!!
                            val ownerClass = Class.forName(tableString(current[179], 740, 356))
                            val methodName = tableString(current[142], 761, 374)
                            value = ownerClass.getMethod(methodName, Int::class.javaPrimitiveType)
                                .invoke(null, argument) as Int
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                        machine.frameSize = value
                        machine.execute(9)
                    }
                    -3 -> {
                        // Pushes an empty string.
                        machine.input = ""
                        machine.execute(1)
                    }
                    -2 -> {
                        // Reads two objects and passes them to invokeStaticPair. Nothing is pushed
                        // back.
                        machine.frameSize = 2
                        machine.execute(3)
                        machine.execute(4)
                        val first = machine.objectResult
                        machine.execute(4)
                        val second = machine.objectResult
                        invokeStaticPair(first, second)
                    }
                    -1 -> {
                        machine.input = ""
                        machine.execute(1)
                    }
                    else -> {}
                }
            } catch (t: Throwable) {
                // An exception is absorbed only if it is an instance of a class named in the table
                // and next lies in 38 to 45. The throwable then goes to the machine and execution
                // resumes at 46, so a matching failure at pc 40 (next 41) goes to 46, and any
                // other exception propagates.
                val classKey = stringTable!![46]
                val handledClass = Class.forName(tableString(classKey, (classKey.toInt() or 0x3b2).toShort(), 359))
                if (!handledClass.isInstance(t) || next < 38 || next > 45) throw t
                machine.input = t
                machine.execute(53)
                pc = 46
                continue
            }
            pc = next
        }
    }

    fun setConfig(kernelConfig: JSONObject) {
        // The machine gets the delegate and the JSON config. The -10 handler builds the EMV object
        // from a JSON argument, and -14 stores an ISpinEMV into the delegate.
        val machine = KernelCrashReportingcreateSentry8lvlFromName1(this, kernelConfig)
        val table = stringTable!!
        val key = (-table[259]).toByte()
        // The offset is the table byte at 30, and the end is that offset masked with 0xf1. A byte
        // of 0x20, for example, keeps end 0x20 and gives a program of 378 - 32 = 346 bytes.
        val offset = table[30].toShort()
        val ops = loadProgram(tableString(key, offset, (offset.toInt() and 0xf1).toShort()))
        var pc = 0
        while (true) {
            // As in setupNfc, some handlers set next instead of pc. No catch block surrounds the
            // loop.
            var next = pc + 1
            when (machine.execute(ops[pc])) {
                -22 -> { pc = 30; continue }
                -21 -> next = 42
                -20 -> {
                    // If compareResult is zero after execute(22), next becomes 41.
                    machine.execute(22)
                    if (machine.compareResult == 0) next = 41
                }
                -19 -> {
                    // Reads one int into the shared predicateHigh. -18 pushes predicateLow back.
                    machine.frameSize = 1
                    machine.execute(3)
                    machine.execute(8)
                    predicateHigh = machine.compareResult
                }
                -18 -> {
                    machine.frameSize = predicateLow
                    machine.execute(9)
                }
                -17 -> return
                -16 -> { pc = 1; continue }
                -15 -> next = 32
                -14 -> {
                    // Reads the delegate and a possibly null ISpinEMV and stores it in spinEmv.
                    // This is the only write to that field.
                    machine.frameSize = 2
                    machine.execute(3)
                    machine.execute(4)
                    val delegate = machine.objectResult as KernelSDKDelegate
                    machine.execute(4)
                    delegate.spinEmv = machine.objectResult as ISpinEMV?
                }
                -13 -> {
                    // Reads a target and one argument and calls a one-parameter instance method by
                    // reflection. Its result is discarded and nothing is pushed back.
                    machine.frameSize = 2
                    machine.execute(3)
                    machine.execute(4)
                    val target = machine.objectResult
                    machine.execute(4)
                    val argument = machine.objectResult
                    try {
                        val current = stringTable!!
                        val ownerClass = Class.forName(tableString(current[314], 286, 354))
                        val methodName = tableString(current[28], 309, 360)
                        val parameterType = Class.forName(tableString(current[314], 326, 340))
                        ownerClass.getMethod(methodName, parameterType).invoke(target, argument)
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                }
                -12 -> {
                    // Pushes its single argument back unchanged.
                    machine.frameSize = 1
                    machine.execute(3)
                    machine.execute(4)
                    machine.input = machine.objectResult
                    machine.execute(1)
                }
                -11 -> {
                    // Pushes a new instance of the nested setConfig$1 class, which declares no
                    // members of its own.
                    machine.input = `KernelSDKDelegate$setConfig$1`()
                    machine.execute(1)
                }
                -10 -> {
                    // Reads a JSONObject and pushes the result of createEmv for it.
                    machine.frameSize = 1
                    machine.execute(3)
                    machine.execute(4)
                    machine.input = createEmv(machine.objectResult as JSONObject)
                    machine.execute(1)
                }
                -9 -> {
                    machine.frameSize = 1
                    machine.execute(3)
                    machine.execute(4)
                    machine.input = KernelLogger.log(machine.objectResult as String)
                    machine.execute(1)
                }
                -8 -> {
                    // Calls invokeStringMethod on the argument and pushes its result.
                    machine.frameSize = 1
                    machine.execute(3)
                    machine.execute(4)
                    val target = machine.objectResult
                    machine.input = invokeStringMethod(target)
                    machine.execute(1)
                }
                -7 -> {
                    // Reads a string, a shift and a length and pushes the text that decodePairs
                    // builds. Only the low 8 bits of the shift are kept.
                    machine.frameSize = 3
                    machine.execute(3)
                    machine.execute(4)
                    val encoded = machine.objectResult as String
                    machine.execute(8)
                    val shift = machine.compareResult.toByte()
                    machine.execute(8)
                    val length = machine.compareResult
                    val out = arrayOfNulls<Any>(1)
                    decodePairs(encoded, shift, length, out)
                    machine.input = out[0] as String
                    machine.execute(1)
                }
                -6 -> {
                    // Reads a gravity and a layout direction and pushes Gravity.getAbsoluteGravity
                    // of them.
                    machine.frameSize = 2
                    machine.execute(3)
                    machine.execute(8)
                    val gravity = machine.compareResult
                    machine.execute(8)
                    machine.frameSize = Gravity.getAbsoluteGravity(gravity, machine.compareResult)
                    machine.execute(9)
                }
                -5 -> {
                    // Reads three ints and calls a static method taking three primitive ints. The
                    // method name's offset is the key byte OR 0x103, and its end is that offset OR
                    // 0x60.
                    machine.frameSize = 3
                    machine.execute(3)
                    machine.execute(8)
                    val first = machine.compareResult
                    machine.execute(8)
                    val second = machine.compareResult
                    machine.execute(8)
                    val third = machine.compareResult
                    val value: Int
                    try {
                        val current = stringTable!!
                        val classKey = current[179]
                        val ownerClass = Class.forName(tableString(classKey, (classKey.toInt() or 0xe2).toShort(), 361))
                        val methodKey = current[5]
                        val methodOffset = (methodKey.toInt() or 0x103).toShort()
                        val methodName = tableString(methodKey, methodOffset, (methodOffset.toInt() or 0x60).toShort())
                        value = ownerClass.getMethod(
                            methodName,
                            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                        ).invoke(null, first, second, third) as Int
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                    machine.frameSize = value
                    machine.execute(9)
                }
                -4 -> {
                    machine.input = ""
                    machine.execute(1)
                }
                -3 -> {
                    // Reads two objects and passes them to invokeStaticPair.
                    machine.frameSize = 2
                    machine.execute(3)
                    machine.execute(4)
                    val first = machine.objectResult
                    machine.execute(4)
                    val second = machine.objectResult
                    invokeStaticPair(first, second)
                }
                -2 -> {
                    machine.input = ""
                    machine.execute(1)
                }
                -1 -> { pc = 26; continue }
                else -> {}
            }
            pc = next
        }
    }

    /**
     * Holds the state that all delegates share: the byte table from which every program and
     * reflected name is read, the two predicate slots programs keep across calls, and the key
     * material and counters of the two text decoders.
     */
    companion object {
        /**
         * cycleCounter and cycleSeed are only ever set to a non-negative sum mod 128, so both stay
         * between 0 and 127.
         */
        private var cycleCounter = 0
        private var cycleSeed = 1
        private var tableOffset = 0
        /**
         * Stays null until loadStringTable runs. Every decoder and public method dereferences it
         * with !!.
         */
        private var stringTable: ByteArray? = null

        /**
         * Runs when the class is first initialised, before any delegate's init reads the table.
         * The fields declared below are assigned after this call, in source order.
         */
        init {
            loadStringTable()
        }

        /**
         * Two int slots that the pop handlers fill and the push handlers hand back. Being
         * companion fields, they are shared by every delegate and every call running at the same
         * time.
         */
        private var predicateLow = 0
        private var predicateHigh = 1
        /**
         * Key words for decryptBlocks. Each element passes through MockVisaCard.decodeKey before
         * use, and the round loop needs at least 18 of them.
         */
        private var blockKey: IntArray? = intArrayOf()
        /**
         * Character grid for decodePairs. Each element is decoded with
         * ReaderInternalReader.decodeChar before any lookup.
         */
        private var charTable: CharArray? = charArrayOf()
        /**
         * The grid width, stored encoded. decodePairs decodes it with decodeChar and uses its code
         * as the column count.
         */
        private var charTableWidth = '\u5fc1'

        // Decrypts pairs of ints in a 16-round Feistel network keyed by blockKey.
        private fun decryptBlocks(data: IntArray, length: Int, out: Array<Any?>) {
            // The cipher object carries the block index and the two 32-bit halves between the
            // helper calls.
            val cipher = InternalReaderonCardDataRetrieved1()
            val block = CharArray(4)
            // Each input int becomes two chars, so result holds twice data.size chars. The final
            // String takes only the first length of them.
            val result = CharArray(data.size * 2)
            // If blockKey is null, key stays null and the !! below throws. The decoded copy is
            // used only for its size.
            var key: IntArray? = blockKey
            if (key != null) {
                val size = key.size
                val decoded = IntArray(size)
                var index = 0
                while (index < size) {
                    val mix = cycleSeed + 13
                    cycleCounter = mix % 128
                    if (mix % 2 != 0) {
                        decoded[index] = MockVisaCard.decodeKey(key[index])
                        continue
                    }
                    decoded[index] = MockVisaCard.decodeKey(key[index])
                    index++
                }
                val mix = cycleSeed + 95
                cycleCounter = mix % 128
                key = decoded
            }
            // keyLength sets how many round keys are copied. The rounds and the final whitening
            // read indexes 0 to 17, so the key needs at least 18 words.
            val keyLength = key!!.size
            val roundKeys = IntArray(keyLength)
            // roundKeys is filled from a second, separate decode of blockKey, not from the decoded
            // array in key.
            var source: IntArray? = blockKey
            if (source != null) {
                val mix = cycleCounter + 37
                cycleSeed = mix % 128
                val size = source.size
                val decoded = IntArray(size)
                for (index in 0 until size) {
                    decoded[index] = MockVisaCard.decodeKey(source[index])
                }
                val mix2 = cycleSeed + 33
                cycleCounter = mix2 % 128
                source = decoded
            }
            System.arraycopy(source, 0, roundKeys, 0, keyLength)
            // Each pass takes two ints, data[index] and data[index + 1], so data needs an even
            // length. advance moves the index on.
            cipher.index = 0
            while (cipher.index < data.size) {
                // Each int is split into its high and low 16 bits as two chars, and the halves are
                // rebuilt from them. The int 0x00010002, for example, gives chars 1 and 2 and
                // rebuilds left as 0x00010002.
                block[0] = (data[cipher.index] shr 16).toChar()
                block[1] = data[cipher.index].toChar()
                block[2] = (data[cipher.index + 1] shr 16).toChar()
                block[3] = data[cipher.index + 1].toChar()
                cipher.left = (block[0].code shl 16) + block[1].code
                cipher.right = (block[2].code shl 16) + block[3].code
                // The keys are reversed before the rounds and reversed back after them, so each
                // block uses them in the opposite order and roundKeys is in its starting order for
                // the next block.
                InternalReaderonCardDataRetrieved1.reverseKeys(roundKeys)
                // In each of the sixteen rounds, left is xored with the round key and passed
                // through roundFunction and mixRound, and then the two halves swap.
                for (round in 0 until 16) {
                    cipher.left = cipher.left xor roundKeys[round]
                    val mixed = `KernelCrashReporting$createSentry7$1`.mixRound(
                        cipher, InternalReaderonCardDataRetrieved1.roundFunction(cipher.left), cipher, cipher
                    )
                    cipher.left = cipher.right
                    cipher.right = mixed
                }
                // Undoes the swap from the last round, then xors right with key 16 and left with
                // key 17.
                val swapped = cipher.left
                cipher.left = cipher.right
                cipher.right = swapped
                cipher.right = cipher.right xor roundKeys[16]
                cipher.left = cipher.left xor roundKeys[17]
                // ushr fills with zeros, so each 32-bit half splits into two 16-bit chars even
                // when its sign bit is set.
                block[0] = (cipher.left ushr 16).toChar()
                block[1] = cipher.left.toChar()
                block[2] = (cipher.right ushr 16).toChar()
                block[3] = cipher.right.toChar()
                InternalReaderonCardDataRetrieved1.reverseKeys(roundKeys)
                // The four chars of the block starting at data index i are written to result
                // positions 2i to 2i + 3.
                result[cipher.index * 2] = block[0]
                result[cipher.index * 2 + 1] = block[1]
                result[cipher.index * 2 + 2] = block[2]
                result[cipher.index * 2 + 3] = block[3]
                InternalReaderonCardDataRetrieved1.advance(cipher, cipher)
            }
            // Only the first length chars become text. A length larger than result makes the
            // String constructor throw.
            val text = String(result, 0, length)
            val mix = cycleCounter + 107
            cycleSeed = mix % 128
            if (mix % 2 == 0) {
                throw NullPointerException()
            }
            out[0] = text
        }

        // Decodes the text two characters at a time against charTable, then removes the xor mask.
        private fun decodePairs(text: String?, shift: Byte, length: Int, out: Array<Any?>) {
            // text may be null only when length is 0. Any other length reaches chars!! and throws.
            val chars = text?.toCharArray()
            // The cursor holds the pair position, the two chars, and the rows and columns that
            // locatePair fills in for them.
            val cursor = InternalReaderinitReader1()
            val table = charTable
            val decodedTable: CharArray?
            if (table != null) {
                // Each grid char is decoded into a new array, so charTable itself stays unchanged
                // between calls.
                val mix = cycleSeed + 7
                cycleCounter = mix % 128
                val size = table.size
                decodedTable = CharArray(size)
                for (index in 0 until size) {
                    decodedTable[index] = ReaderInternalReader.decodeChar(table[index])
                }
                val mix2 = cycleCounter + 107
                cycleSeed = mix2 % 128
            } else {
                decodedTable = table
            }
            // width.code is the number of columns, and every grid index below is row * width +
            // column.
            val width = ReaderInternalReader.decodeChar(charTableWidth)
            val output = CharArray(length)
            val pairLength: Int
            // With an odd length, the last char is left out of the pairs and only shifted back. A
            // length of 5, for example, decodes pairs 0-1 and 2-3 and shifts char 4.
            if (length % 2 != 0) {
                pairLength = length - 1
                output[pairLength] = (chars!![pairLength].code - shift).toChar()
                val mix = cycleCounter + 91
                cycleSeed = mix % 128
            } else {
                pairLength = length
            }
            if (pairLength > 1) {
                cursor.position = 0
                while (cursor.position < pairLength) {
                    cursor.first = chars!![cursor.position]
                    cursor.second = chars[cursor.position + 1]
                    // When both chars of a pair are equal, each is only shifted back by shift and
                    // nothing is looked up in the grid.
                    if (cursor.first == cursor.second) {
                        output[cursor.position] = (cursor.first.code - shift).toChar()
                        output[cursor.position + 1] = (cursor.second.code - shift).toChar()
                    } else if (TelpoReader.locatePair(
                            cursor, cursor, width, cursor, cursor, width, cursor, cursor, width, cursor, cursor,
                            width, cursor
                        ) == cursor.secondColumn
                    ) {
                        // When locatePair reports the pair's second column, the first char comes
                        // from sameColumnIndex and the second from its own row and column.
                        val mix = cycleSeed + 111
                        cycleCounter = mix % 128
                        val firstIndex = `MelveliaReader$enableReader$1`.sameColumnIndex(
                            cursor, cursor, width, width, cursor, cursor, width, width, cursor, width, cursor
                        )
                        val secondIndex = cursor.secondRow * width.code + cursor.secondColumn
                        output[cursor.position] = decodedTable!![firstIndex]
                        output[cursor.position + 1] = decodedTable[secondIndex]
                    } else if (cursor.firstRow == cursor.secondRow) {
                        // Same row: both columns move one place to the left and wrap around. With
                        // a width of 5, for example, column 0 becomes (0 + 5 - 1) % 5 = 4.
                        cursor.firstColumn = (cursor.firstColumn + width.code - 1) % width.code
                        cursor.secondColumn = (cursor.secondColumn + width.code - 1) % width.code
                        val firstIndex = cursor.firstRow * width.code + cursor.firstColumn
                        val secondIndex = cursor.secondRow * width.code + cursor.secondColumn
                        output[cursor.position] = decodedTable!![firstIndex]
                        output[cursor.position + 1] = decodedTable[secondIndex]
                    } else {
                        // Otherwise each char takes the other's column in its own row. With width
                        // w, for example, (row 1, col 2) and (row 3, col 0) give indexes 1 * w + 0
                        // and 3 * w + 2.
                        val firstIndex = cursor.firstRow * width.code + cursor.secondColumn
                        val secondIndex = cursor.secondRow * width.code + cursor.firstColumn
                        output[cursor.position] = decodedTable!![firstIndex]
                        output[cursor.position + 1] = decodedTable[secondIndex]
                    }
                    cursor.position += 2
                    val mix = cycleCounter + 37
                    cycleSeed = mix % 128
                }
            }
            // Every output char, shifted ones included, is xored with the fixed mask 0x359a as the
            // last step.
            for (index in 0 until length) {
                output[index] = (output[index].code xor 0x359a).toChar()
            }
            out[0] = String(output)
        }

        // Builds a string by walking stringTable from the given offset.
        private fun readTableString(key: Byte, offset: Short, end: Short, out: Array<Any?>) {
            val table = stringTable
            // index starts four bytes past offset and is moved on before each table read, so the
            // first table byte read is at offset + 5.
            var index = offset + 4
            // The first output byte is 118 - key, taken before any table byte is read. Each later
            // byte is the previous value minus the table byte minus 1: key 10 gives 108 first, and
            // a table byte of 3 then gives 108 - 3 - 1 = 104.
            var value = 118 - key
            // The output length is 378 - end, so end 362 gives 16 bytes. An end of 378 or more
            // leaves no room and fails at the first store.
            val size = 378 - end
            val bytes = ByteArray(size)
            var position = 0
            // With a null table, only a one-byte result can be produced, because every later byte
            // reads the table through !!.
            if (table == null) {
                value = size + -value - 1
            }
            while (true) {
                val nextPosition = position + 1
                bytes[position] = value.toByte()
                index++
                if (nextPosition == size) {
                    // ISO-8859-1 maps each byte to one char, so the String has exactly size chars,
                    // and bytes with the sign bit set become chars 128 to 255.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                value = value + -table!![index] - 1
                position = nextPosition
            }
        }

        /**
         * Wraps readTableString so callers get the String directly. Every class name, method name
         * and program in this class comes through here.
         */
        private fun tableString(key: Byte, offset: Short, end: Short): String {
            val out = arrayOfNulls<Any>(1)
            readTableString(key, offset, end, out)
            return out[0] as String
        }

        /**
         * Fills stringTable with 1769 bytes and sets tableOffset. Callers index the table up to
         * byte 760, so it must be this long before any decoding.
         */
        @JvmStatic
        internal fun loadStringTable() {
            val bytes = ByteArray(1769)
            System.arraycopy("".toByteArray(charset("")), 0, bytes, 0, 1769)
            stringTable = bytes
            // tableOffset is set only here. runBootstrap uses 146 - 2 = 144, loadProgram uses 146
            // + 4 = 150 and 146 or 8 = 154, and invokeStaticPair uses 146 or 0x25 = 183.
            tableOffset = 146
        }

        // Turns the encoded program into instruction codes by reflection.
        private fun loadProgram(program: String): IntArray {
            val table = stringTable!!
            // The separator is a table string of 378 - 377 = 1 byte.
            val separator = tableString(table[300], 135, 377)
            val parts: Array<*>
            try {
                val ownerClass = Class.forName(tableString(table[46], 135, 362))
                val methodName = tableString(table[28], (tableOffset + 4).toShort(), 373)
                val parameterType = Class.forName(tableString(table[46], 135, 362))
                // A reflective instance call on the program text, with the separator as its
                // argument, must return an array. Each element of that array becomes one
                // instruction code.
                parts = ownerClass.getMethod(methodName, parameterType).invoke(program, separator) as Array<*>
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
            val ops = IntArray(parts.size)
            var index = 0
            // Each part goes through a static one-argument method and then a no-argument method
            // whose result is cast to Int. ops therefore holds exactly one code per part, in the
            // same order.
            while (index < parts.size) {
                val part = parts[index]
                val value: Int
                try {
                    val current = stringTable!!
                    val offset = tableOffset
                    // With tableOffset 146, the class offset is 146 or 8 = 154. The same class is
                    // resolved for the parse step and for the int conversion.
                    val valueClass = Class.forName(tableString(current[46], (offset or 8).toShort(), 361))
                    val methodKey = current[27]
                    val methodName = tableString(methodKey, (methodKey.toInt() or 0xaa).toShort(), 371)
                    val parameterType = Class.forName(tableString(current[46], 135, 362))
                    val boxed = valueClass.getMethod(methodName, parameterType).invoke(null, part)
                    val resultClass = Class.forName(tableString(current[46], (offset or 8).toShort(), 361))
                    value = resultClass.getMethod(tableString(current[314], 176, 370)).invoke(boxed) as Int
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
                ops[index] = value
                index++
            }
            return ops
        }

        /**
         * Calls a static two-parameter method on a class named in the table, with first and second
         * in that order, and discards the result. With tableOffset 146 the class offset is 183,
         * and an exception from the callee is rethrown unwrapped.
         */
        private fun invokeStaticPair(first: Any?, second: Any?) {
            try {
                val args = arrayOf(first, second)
                val current = stringTable!!
                val ownerClass = Class.forName(tableString(current[43], (tableOffset or 0x25).toShort(), 348))
                val methodName = tableString((-current[262]).toByte(), 212, 357)
                val firstType = Class.forName(tableString(current[46], 232, 362))
                val secondType = Class.forName(tableString(current[46], 135, 362))
                ownerClass.getMethod(methodName, firstType, secondType).invoke(null, *args)
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
        }

        /**
         * Calls a no-argument method, resolved by name on a class named in the table, on target
         * and returns its result. A null target makes Method.invoke throw NullPointerException,
         * which has no cause and is rethrown as is.
         */
        private fun invokeStringMethod(target: Any?): Any? {
            try {
                val current = stringTable!!
                val ownerClass = Class.forName(tableString(current[46], 135, 362))
                val methodName = tableString(current[314], 281, 372)
                return ownerClass.getMethod(methodName).invoke(target)
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
        }
    }
}

/**
 * The object that setConfig's program creates and hands to the call it decodes at run time; the
 * program (and with it what the object does) is not in the tree.
 */
internal class `KernelSDKDelegate$setConfig$1`
