/*
 * Runs a suspend lambda holding an InternalReader and a SpinEMVOutcomeSet, where each of its four
 * entry points loops over an int sequence decoded from the companion's shared byte table. The
 * runner executes the current entry, and a negative return value selects a local handler that
 * jumps, returns, throws, or performs a concrete step such as a reflective call, stopping or
 * resetting the reader, or reporting a KernelState to the reader's KernelCallBack. Handlers of the
 * untyped invoke can call the typed invoke, and the typed invoke's handlers can call create, which
 * builds a fresh instance carrying the same reader and outcome set, and invokeSuspend. Values pass
 * between handlers and the runner through its operand, input, condition and result fields, and the
 * companion's table, offset and two slots are shared by every instance. The file-level
 * suppressions allow Result to be built directly and Result.value to be read.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package io.weldaria.softpos.kernelsdk

import android.os.Process
import android.os.SystemClock
import io.weldaria.softpos.kernelsdk.utils.toHexString
import io.weldaria.spin.msg.SpinEMVOutcomeSet
import kotlinx.coroutines.CoroutineScope
import java.util.Random
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

// Coroutine body whose steps are driven by an encoded opcode sequence executed through the runner.
internal class InternalReaderOnCardDataRetrieved1(
    private val reader: InternalReader,
    private val outcomeSet: SpinEMVOutcomeSet,
    continuation: Continuation<in InternalReaderOnCardDataRetrieved1>?
) : SuspendLambda(2, continuation as Continuation<Any?>?), Function2<Any?, Any?, Any?> {

    /**
     * Starts at 0; the -3 handler of invokeSuspend passes it to the runner as an int through
     * operand and execute(5).
     */
    private var label: Int = 0

    /**
     * Untyped Function2 entry point; its -4 handler is where the typed invoke(CoroutineScope,
     * Continuation) gets called, with all three values read back from the runner.
     */
    override fun invoke(scope: Any?, completion: Any?): Any? {
        // The runner gets this instance plus both raw arguments, so handlers below can read them
        // back through execute(4).
        val runner = InternalReadernfcCommunicationRunner1(this, scope, completion)
        // With dataOffset at 166 (0xA6), the offset is 0xA6 or 0x419 = 0x4BF, which is 1215; if
        // dataOffset were still 0 it would be 1049.
        val opcodes = loadOpcodes(124, (dataOffset or 0x419).toShort())
        var index = 0
        // The loop ends only through a return or a throw from a handler; no other exit exists.
        while (true) {
            // next is fixed before the entry runs, so any handler that falls through advances by
            // exactly one, and the catch below tests this value rather than index.
            val next = index + 1
            try {
                // Non-negative results reach the else branch and only advance; each negative
                // result is a local handler, and the ones that just set index are plain jumps.
                when (runner.execute(opcodes[index])) {
                    -15 -> { index = 35; continue }
                    -14 -> {
                        // After execute(40), a condition other than 5 jumps to entry 1 and 5 jumps
                        // to 24; the other entry points compare against 0 here instead.
                        runner.execute(40)
                        if (runner.condition != 5) { index = 1; continue }
                        index = 24
                        continue
                    }
                    -13 -> {
                        // Whatever the runner leaves in result after execute(31) is cast to
                        // Throwable and thrown, so a non-Throwable there surfaces as
                        // ClassCastException.
                        runner.execute(31)
                        throw runner.result as Throwable
                    }
                    -12 -> { index = 36; continue }
                    -11 -> { index = 38; continue }
                    -10 -> {
                        // A zero condition after execute(8) jumps to entry 22; any other value
                        // falls through to the next entry.
                        runner.execute(8)
                        if (runner.condition == 0) { index = 22; continue }
                    }
                    -9 -> {
                        // Reads one value back as an int through execute(25) and stores it in the
                        // shared secondSlot, which every instance sees.
                        runner.operand = 1
                        runner.execute(3)
                        runner.execute(25)
                        secondSlot = runner.condition
                    }
                    -8 -> {
                        // Hands the current shared firstSlot back to the runner as an int.
                        runner.operand = firstSlot
                        runner.execute(5)
                    }
                    -7 -> {
                        // Normal exit: the runner's result after execute(31) becomes the return
                        // value.
                        runner.execute(31)
                        return runner.result
                    }
                    -6 -> { index = 13; continue }
                    -5 -> { index = 11; continue }
                    -4 -> {
                        // Operand 3 matches the three execute(4) reads that follow: the lambda,
                        // then the scope, then the continuation, in that order.
                        runner.operand = 3
                        runner.execute(3)
                        runner.execute(4)
                        val lambda = runner.result as InternalReaderOnCardDataRetrieved1
                        runner.execute(4)
                        val coroutineScope = runner.result as CoroutineScope
                        runner.execute(4)
                        // Calls the typed overload below, not this one, because the arguments are
                        // cast to CoroutineScope and Continuation; its return value goes back to
                        // the runner through input and execute(1).
                        runner.input = lambda.invoke(coroutineScope, runner.result as Continuation<in Unit>)
                        runner.execute(1)
                    }
                    -3 -> {
                        // Reads one value from the runner and hands it straight back through input
                        // and execute(1); the -2 handler below does the same.
                        runner.operand = 1
                        runner.execute(3)
                        runner.execute(4)
                        runner.input = runner.result
                        runner.execute(1)
                    }
                    -2 -> {
                        runner.operand = 1
                        runner.execute(3)
                        runner.execute(4)
                        runner.input = runner.result
                        runner.execute(1)
                    }
                    -1 -> { index = 7; continue }
                    else -> {}
                }
                // Reached after every handler that neither jumped, returned nor threw.
                index = next
            } catch (e: Throwable) {
                // Only failures whose next lies in 30..35 are handed to the runner; anything
                // thrown outside that range leaves invoke unchanged.
                if (next < 30 || next > 35) throw e
                runner.input = e
                // The caught Throwable is passed in through input before execute(48), and
                // execution then resumes at entry 23.
                runner.execute(48)
                index = 23
            }
        }
    }

    /**
     * Typed entry point; its handlers reach create (-2) and invokeSuspend (-5), and read one value
     * back as an instance of this class (-3).
     */
    fun invoke(scope: CoroutineScope, continuation: Continuation<in Unit>): Any? {
        val runner = InternalReadernfcCommunicationRunner1(this, scope, continuation)
        // Uses a fixed offset of 1094 instead of one derived from dataOffset.
        val opcodes = loadOpcodes(121, 1094)
        var index = 0
        while (true) {
            val next = index + 1
            try {
                when (runner.execute(opcodes[index])) {
                    -16 -> { index = 34; continue }
                    -15 -> {
                        runner.execute(40)
                        // After execute(40), a non-zero condition jumps to entry 1 and zero jumps
                        // to 24.
                        if (runner.condition != 0) { index = 1; continue }
                        index = 24
                        continue
                    }
                    -14 -> {
                        runner.execute(31)
                        throw runner.result as Throwable
                    }
                    -13 -> { index = 35; continue }
                    -12 -> { index = 37; continue }
                    -11 -> {
                        // A zero condition after execute(8) jumps to entry 22; otherwise execution
                        // falls through.
                        runner.execute(8)
                        if (runner.condition == 0) { index = 22; continue }
                    }
                    -10 -> {
                        runner.operand = 1
                        runner.execute(3)
                        runner.execute(25)
                        secondSlot = runner.condition
                    }
                    -9 -> {
                        runner.operand = firstSlot
                        runner.execute(5)
                    }
                    -8 -> {
                        runner.execute(31)
                        return runner.result
                    }
                    -7 -> { index = 14; continue }
                    -6 -> { index = 12; continue }
                    -5 -> {
                        // Operand 2 matches the two reads: the lambda to resume, then the value
                        // wrapped into a Result and passed to its invokeSuspend.
                        runner.operand = 2
                        runner.execute(3)
                        runner.execute(4)
                        val lambda = runner.result as InternalReaderOnCardDataRetrieved1
                        runner.execute(4)
                        // Builds the Result directly from the raw value, which the file-level
                        // suppressions permit.
                        runner.input = lambda.invokeSuspend(Result<Any?>(runner.result))
                        runner.execute(1)
                    }
                    -4 -> {
                        // Loads a class by a name decoded from the table and reads one of its
                        // public static fields, passing the value back; the same lookup appears as
                        // the -45 handler of invokeSuspend.
                        val bytes = data!!
                        val type = Class.forName(decode(bytes[42].toInt(), 968, bytes[703]))
                        val fieldName = decode(bytes[23].toInt(), 978, (-bytes[579]).toByte())
                        runner.input = type.getField(fieldName).get(null)
                        runner.execute(1)
                    }
                    -3 -> {
                        runner.operand = 1
                        runner.execute(3)
                        runner.execute(4)
                        // The cast fails with ClassCastException unless the value is an instance
                        // of this class.
                        runner.input = runner.result as InternalReaderOnCardDataRetrieved1
                        runner.execute(1)
                    }
                    -2 -> {
                        // Three reads in order: the lambda, the value and the completion,
                        // forwarded to that lambda's create.
                        runner.operand = 3
                        runner.execute(3)
                        runner.execute(4)
                        val lambda = runner.result as InternalReaderOnCardDataRetrieved1
                        runner.execute(4)
                        val value = runner.result
                        runner.execute(4)
                        runner.input = lambda.create(value, runner.result as Continuation<*>)
                        runner.execute(1)
                    }
                    -1 -> { index = 9; continue }
                    else -> {}
                }
                index = next
            } catch (e: Throwable) {
                // Failures are handed to the runner only for next in 30..34, one entry narrower
                // than the untyped invoke; resumption is again at entry 23.
                if (next < 30 || next > 34) throw e
                runner.input = e
                runner.execute(48)
                index = 23
            }
        }
    }

    /**
     * Returns a new instance for a fresh run; the -2 and -3 handlers read reader and outcomeSet
     * from an existing instance, and -4 builds the new one from three values read back.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val runner = InternalReadernfcCommunicationRunner1(this, value, completion)
        // Fixed offset 985; the sequence decoded here has its own jump targets, which differ from
        // those of both invoke overloads.
        val opcodes = loadOpcodes(109, 985)
        var index = 0
        while (true) {
            val next = index + 1
            try {
                when (runner.execute(opcodes[index])) {
                    -16 -> { index = 30; continue }
                    -15 -> {
                        runner.execute(40)
                        // After execute(40), a non-zero condition jumps to entry 13 and zero jumps
                        // to 25.
                        if (runner.condition != 0) { index = 13; continue }
                        index = 25
                        continue
                    }
                    -14 -> {
                        runner.execute(31)
                        throw runner.result as Throwable
                    }
                    -13 -> { index = 31; continue }
                    -12 -> { index = 33; continue }
                    -11 -> {
                        runner.execute(8)
                        // A zero condition after execute(8) jumps to entry 23 here, one later than
                        // in the invoke overloads.
                        if (runner.condition == 0) { index = 23; continue }
                    }
                    -10 -> {
                        runner.operand = 1
                        runner.execute(3)
                        runner.execute(25)
                        secondSlot = runner.condition
                    }
                    -9 -> {
                        runner.operand = firstSlot
                        runner.execute(5)
                    }
                    -8 -> {
                        runner.execute(31)
                        // The result is cast unchecked to Continuation<Unit>, so a wrong type
                        // fails only where the caller uses it.
                        return runner.result as Continuation<Unit>
                    }
                    -7 -> { index = 1; continue }
                    -6 -> { index = 15; continue }
                    -5 -> {
                        runner.operand = 1
                        runner.execute(3)
                        runner.execute(4)
                        runner.input = runner.result
                        runner.execute(1)
                    }
                    -4 -> {
                        runner.operand = 3
                        runner.execute(3)
                        runner.execute(4)
                        // The reader, outcome set and completion are read in that order and must
                        // be an InternalReader, a SpinEMVOutcomeSet and a Continuation or null, or
                        // the casts throw.
                        val newReader = runner.result as InternalReader
                        runner.execute(4)
                        val newOutcomeSet = runner.result as SpinEMVOutcomeSet
                        runner.execute(4)
                        runner.input = InternalReaderOnCardDataRetrieved1(
                            newReader, newOutcomeSet,
                            runner.result as Continuation<in InternalReaderOnCardDataRetrieved1>?
                        )
                        runner.execute(1)
                    }
                    -3 -> {
                        runner.operand = 1
                        runner.execute(3)
                        runner.execute(4)
                        // Reads the outcomeSet of the instance taken from the runner, which need
                        // not be this one.
                        runner.input = (runner.result as InternalReaderOnCardDataRetrieved1).outcomeSet
                        runner.execute(1)
                    }
                    -2 -> {
                        runner.operand = 1
                        runner.execute(3)
                        runner.execute(4)
                        runner.input = (runner.result as InternalReaderOnCardDataRetrieved1).reader
                        runner.execute(1)
                    }
                    -1 -> { index = 9; continue }
                    else -> {}
                }
                index = next
            } catch (e: Throwable) {
                // The window is 26..30 and resumption is at entry 24, unlike the invoke overloads.
                if (next < 26 || next > 30) throw e
                runner.input = e
                runner.execute(48)
                index = 24
            }
        }
    }

    /**
     * Main body; unlike the other entry points it has no catch around the loop, so any exception
     * from the runner or a handler propagates straight out of invokeSuspend.
     */
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // Passes Result.value, the raw held value, to the runner instead of unwrapping with
        // getOrThrow, so a failure is not thrown at this point.
        val runner = InternalReadernfcCommunicationRunner1(this, result.value)
        // The offset is the signed table byte at index 48 widened to Short, so it lies between
        // -128 and 127.
        val opcodes = loadOpcodes(547, data!![48].toShort())
        var index = 0
        while (true) {
            val next = index + 1
            when (runner.execute(opcodes[index])) {
                -62 -> { index = 157; continue }
                -61 -> {
                    // After execute(40), a non-zero condition jumps to entry 138 and zero to 122;
                    // the -59 handler below uses targets 30 and 24 instead.
                    runner.execute(40)
                    if (runner.condition != 0) { index = 138; continue }
                    index = 122
                    continue
                }
                -60 -> { index = 152; continue }
                -59 -> {
                    runner.execute(40)
                    if (runner.condition != 0) { index = 30; continue }
                    index = 24
                    continue
                }
                -58 -> { index = 126; continue }
                -57 -> { index = 151; continue }
                -56 -> {
                    // A zero condition after execute(8) jumps to entry 150.
                    runner.execute(8)
                    if (runner.condition == 0) { index = 150; continue }
                }
                -55 -> {
                    // Stores an int read from the runner in secondSlot; -50 below stores into
                    // firstSlot the same way.
                    runner.operand = 1
                    runner.execute(3)
                    runner.execute(25)
                    secondSlot = runner.condition
                }
                -54 -> {
                    runner.operand = firstSlot
                    runner.execute(5)
                }
                -53 -> { index = 158; continue }
                -52 -> { index = 160; continue }
                -51 -> {
                    // The -51, -30, -22 and -18 handlers all test the condition after execute(9),
                    // each with its own zero-case target: 137, 49, 37 and 29.
                    runner.execute(9)
                    if (runner.condition == 0) { index = 137; continue }
                }
                -50 -> {
                    runner.operand = 1
                    runner.execute(3)
                    runner.execute(25)
                    firstSlot = runner.condition
                }
                -49 -> {
                    // Passes secondSlot back, while -54 passes firstSlot; both are shared through
                    // the companion across all instances.
                    runner.operand = secondSlot
                    runner.execute(5)
                }
                -48 -> {
                    runner.execute(31)
                    return runner.result
                }
                -47 -> { index = 1; continue }
                -46 -> { index = 141; continue }
                -45 -> {
                    val bytes = data!!
                    val type = Class.forName(decode(bytes[42].toInt(), 968, bytes[703]))
                    val fieldName = decode(bytes[23].toInt(), 978, (-bytes[579]).toByte())
                    runner.input = type.getField(fieldName).get(null)
                    runner.execute(1)
                }
                -44 -> {
                    // Calls a public no-argument method on the value read back and discards its
                    // return value, so nothing is handed to the runner.
                    runner.operand = 1
                    runner.execute(3)
                    runner.execute(4)
                    val target = runner.result
                    try {
                        val bytes = data!!
                        val type = Class.forName(decode(bytes[862].toInt(), 697, bytes[835]))
                        val methodName = decode(bytes[18].toInt(), 962, (bytes[559] + 1).toByte())
                        type.getMethod(methodName).invoke(target)
                    } catch (e: Throwable) {
                        // Method.invoke wraps exceptions from the called method in
                        // InvocationTargetException; rethrowCause unwraps that so the original
                        // exception escapes.
                        rethrowCause(e)
                    }
                }
                -43 -> {
                    // Two reads: the target object, then an int through execute(25) that becomes
                    // the boolean argument, true for any non-zero value.
                    runner.operand = 2
                    runner.execute(3)
                    runner.execute(4)
                    val target = runner.result
                    runner.execute(25)
                    val flag = runner.condition
                    try {
                        val bytes = data!!
                        val type = Class.forName(decode(-bytes[729], 920, bytes[604]))
                        val methodName = decode(bytes[49].toInt(), 960, (-bytes[712]).toByte())
                        type.getMethod(methodName, Boolean::class.javaPrimitiveType).invoke(target, flag != 0)
                    } catch (e: Throwable) {
                        rethrowCause(e)
                    }
                }
                -42 -> {
                    // Wraps the reader in a one-element array for InternalReader.getAtomicFlag,
                    // together with two back-to-back uptime readings, elapsed CPU time, and a
                    // random value in 0 until 2127855164.
                    runner.operand = 1
                    runner.execute(3)
                    runner.execute(4)
                    val arguments = arrayOf<Any?>(runner.result as InternalReader)
                    val firstUptime = SystemClock.uptimeMillis().toInt()
                    val secondUptime = SystemClock.uptimeMillis().toInt()
                    val randomValue = Random().nextInt(2127855164)
                    // The result must be an AtomicBoolean or the cast throws; it goes back to the
                    // runner through input.
                    runner.input = InternalReader.getAtomicFlag(
                        arguments, secondUptime, Process.getElapsedCpuTime().toInt(), randomValue,
                        firstUptime, 1346792568, -1346792567
                    ) as AtomicBoolean
                    runner.execute(1)
                }
                -41 -> {
                    // The byte array and the two strings are read in that order and passed to
                    // ReaderResult in the same order; -39 builds PinRequested identically.
                    runner.operand = 3
                    runner.execute(3)
                    runner.execute(4)
                    val bytes = runner.result as ByteArray
                    runner.execute(4)
                    val first = runner.result as String
                    runner.execute(4)
                    val second = runner.result as String
                    runner.input = KernelState.ReaderResult(bytes, first, second)
                    runner.execute(1)
                }
                -40 -> { index = 108; continue }
                -39 -> {
                    runner.operand = 3
                    runner.execute(3)
                    runner.execute(4)
                    val bytes = runner.result as ByteArray
                    runner.execute(4)
                    val first = runner.result as String
                    runner.execute(4)
                    val second = runner.result as String
                    runner.input = KernelState.PinRequested(bytes, first, second)
                    runner.execute(1)
                }
                -38 -> {
                    // Reads a public byte field from the target by reflection; this lookup is not
                    // wrapped, so reflective failures escape as thrown.
                    runner.operand = 1
                    runner.execute(3)
                    runner.execute(4)
                    val target = runner.result
                    val bytes = data!!
                    val typeLength = bytes[739].toInt()
                    // Both decode offsets come from OR-ing the decoded length with a constant, so
                    // the length byte affects where decoding starts as well as how many characters
                    // it yields.
                    val type = Class.forName(decode(typeLength, (typeLength or 0x354).toShort(), bytes[835]))
                    val nameLength = bytes[160].toInt()
                    val fieldName = decode(nameLength, (nameLength or 0x322).toShort(), bytes[835])
                    runner.operand = type.getField(fieldName).getByte(target).toInt()
                    runner.execute(5)
                }
                -37 -> {
                    // Calls a no-argument method on the target and hands its return value, of any
                    // type, back to the runner; -33 does the same with a different decoded method
                    // name.
                    runner.operand = 1
                    runner.execute(3)
                    runner.execute(4)
                    val target = runner.result
                    val value = try {
                        val bytes = data!!
                        val type = Class.forName(decode(bytes[862].toInt(), 697, bytes[835]))
                        val method = type.getMethod(decode(bytes[42].toInt(), 876, (bytes[844] - 1).toByte()))
                        method.invoke(target)
                    } catch (e: Throwable) {
                        rethrowCause(e)
                    }
                    runner.input = value
                    runner.execute(1)
                }
                -36 -> {
                    runner.operand = 1
                    runner.execute(3)
                    runner.execute(4)
                    // Converts the byte array read back to its hex string form through the utils
                    // extension.
                    runner.input = (runner.result as ByteArray).toHexString()
                    runner.execute(1)
                }
                -35 -> {
                    // Calls a public static two-parameter method with the two values read back;
                    // the second parameter type is decoded with the same arguments loadOpcodes
                    // uses for its parameter type, and the return value is dropped.
                    runner.operand = 2
                    runner.execute(3)
                    runner.execute(4)
                    val first = runner.result
                    runner.execute(4)
                    val second = runner.result
                    try {
                        val bytes = data!!
                        val type = Class.forName(decode(-bytes[579], 821, bytes[703]))
                        val methodName = decode(bytes[748].toInt(), 850, bytes[559])
                        val firstParameter = Class.forName(decode(bytes[731].toInt(), 682, bytes[604]))
                        val secondParameter = Class.forName(decode(bytes[731].toInt(), 546, bytes[604]))
                        type.getMethod(methodName, firstParameter, secondParameter).invoke(null, first, second)
                    } catch (e: Throwable) {
                        rethrowCause(e)
                    }
                }
                -34 -> {
                    runner.input = ""
                    runner.execute(1)
                }
                -33 -> {
                    runner.operand = 1
                    runner.execute(3)
                    runner.execute(4)
                    val target = runner.result
                    val value = try {
                        val bytes = data!!
                        val type = Class.forName(decode(bytes[862].toInt(), 697, bytes[835]))
                        val method = type.getMethod(decode(bytes[825].toInt(), 809, (bytes[844] - 1).toByte()))
                        method.invoke(target)
                    } catch (e: Throwable) {
                        rethrowCause(e)
                    }
                    runner.input = value
                    runner.execute(1)
                }
                -32 -> { index = 80; continue }
                -31 -> { index = 50; continue }
                -30 -> {
                    runner.execute(9)
                    if (runner.condition == 0) { index = 49; continue }
                }
                -29 -> { index = 45; continue }
                -28 -> {
                    runner.operand = 1
                    runner.execute(3)
                    runner.execute(4)
                    val target = runner.result
                    val value = try {
                        val bytes = data!!
                        val type = Class.forName(decode(bytes[862].toInt(), 697, bytes[835]))
                        // The method's return is cast to Byte and widened to Int, so a negative
                        // byte such as -1 reaches the runner as -1, not 255.
                        val methodName = decode(bytes[13].toInt(), 804, (bytes[844] - 1).toByte())
                        (type.getMethod(methodName).invoke(target) as Byte).toInt()
                    } catch (e: Throwable) {
                        rethrowCause(e)
                    }
                    runner.operand = value
                    runner.execute(5)
                }
                -27 -> { index = 128; continue }
                -26 -> {
                    runner.operand = 1
                    runner.execute(3)
                    runner.execute(4)
                    val target = runner.result
                    val bytes = data!!
                    // With dataOffset at 166, the class-name offset is 0xA6 or 0x249 = 0x2EF,
                    // which is 751; -25 below decodes its class name the same way.
                    val type = Class.forName(decode(-bytes[579], (dataOffset or 0x249).toShort(), bytes[835]))
                    val nameLength = bytes[160].toInt()
                    val fieldName = decode(nameLength, (nameLength or 0x322).toShort(), bytes[835])
                    runner.operand = type.getField(fieldName).getByte(target).toInt()
                    runner.execute(5)
                }
                -25 -> {
                    val bytes = data!!
                    val type = Class.forName(decode(-bytes[579], (dataOffset or 0x249).toShort(), bytes[835]))
                    val fieldName = decode(-bytes[552], 780, bytes[672])
                    runner.input = type.getField(fieldName).get(null)
                    runner.execute(1)
                }
                -24 -> { index = 41; continue }
                -23 -> { index = 38; continue }
                -22 -> {
                    runner.execute(9)
                    if (runner.condition == 0) { index = 37; continue }
                }
                -21 -> { index = 34; continue }
                -20 -> { index = 32; continue }
                -19 -> { index = 30; continue }
                -18 -> {
                    runner.execute(9)
                    if (runner.condition == 0) { index = 29; continue }
                }
                -17 -> {
                    runner.operand = 1
                    runner.execute(3)
                    runner.execute(4)
                    // Maps InternalReader.isFlagSet for the reader read back to 1 or 0 before
                    // handing it over as an int.
                    runner.operand = if (InternalReader.isFlagSet(runner.result as InternalReader)) 1 else 0
                    runner.execute(5)
                }
                -16 -> { index = 153; continue }
                -15 -> { index = 155; continue }
                -14 -> {
                    runner.execute(8)
                    if (runner.condition == 0) { index = 23; continue }
                }
                -13 -> {
                    runner.operand = 1
                    runner.execute(3)
                    runner.execute(4)
                    val target = runner.result
                    val value = try {
                        val bytes = data!!
                        val type = Class.forName(decode(bytes[862].toInt(), 697, bytes[835]))
                        val methodName = decode(-bytes[625], 733, bytes[835])
                        // Calls a no-argument method that must return Boolean and passes 1 for
                        // true and 0 for false.
                        if (type.getMethod(methodName).invoke(target) as Boolean) 1 else 0
                    } catch (e: Throwable) {
                        rethrowCause(e)
                    }
                    runner.operand = value
                    runner.execute(5)
                }
                -12 -> {
                    runner.operand = 1
                    runner.execute(3)
                    runner.execute(4)
                    runner.input = (runner.result as InternalReaderOnCardDataRetrieved1).outcomeSet
                    runner.execute(1)
                }
                -11 -> {
                    // Two reads: the KernelCallBack first, then the KernelState given to
                    // updateReaderState; nothing is handed back to the runner.
                    runner.operand = 2
                    runner.execute(3)
                    runner.execute(4)
                    val callBack = runner.result as KernelCallBack
                    runner.execute(4)
                    callBack.updateReaderState(runner.result as KernelState)
                }
                -10 -> {
                    runner.operand = 1
                    runner.execute(3)
                    runner.execute(4)
                    runner.input = runner.result as KernelState
                    runner.execute(1)
                }
                -9 -> {
                    // Hands the KernelState.Finished object to the runner, ready to be read back
                    // as a state for an update.
                    runner.input = KernelState.Finished
                    runner.execute(1)
                }
                -8 -> {
                    runner.operand = 1
                    runner.execute(3)
                    runner.execute(4)
                    // Obtains the reader's KernelCallBack through the InternalReader companion
                    // accessor, so -11 can later report states to it.
                    runner.input = InternalReader.getCallBack(runner.result as InternalReader)
                    runner.execute(1)
                }
                -7 -> {
                    runner.operand = 1
                    runner.execute(3)
                    runner.execute(4)
                    // Stops the reader read back; like -6 with resetReader, it returns nothing to
                    // the runner, so the order of these handlers depends entirely on the decoded
                    // sequence.
                    InternalReader.stopReader(runner.result as InternalReader)
                }
                -6 -> {
                    runner.operand = 1
                    runner.execute(3)
                    runner.execute(4)
                    InternalReader.resetReader(runner.result as InternalReader)
                }
                -5 -> {
                    runner.operand = 1
                    runner.execute(3)
                    runner.execute(4)
                    runner.input = (runner.result as InternalReaderOnCardDataRetrieved1).reader
                    runner.execute(1)
                }
                -4 -> {
                    runner.operand = 1
                    runner.execute(3)
                    runner.execute(4)
                    val argument = runner.result
                    try {
                        val bytes = data!!
                        val typeLength = bytes[589].toInt()
                        // The decoded length byte at 589 also sets the start offset via OR with
                        // 0x281; the method is static, takes one parameter, and its return value
                        // is dropped.
                        val type = Class.forName(decode(typeLength, (typeLength or 0x281).toShort(), bytes[703]))
                        val nameLength = bytes[582].toInt()
                        val methodName = decode(nameLength, (nameLength or 0x290).toShort(), (bytes[711] - 1).toByte())
                        val parameterType = Class.forName(decode(bytes[731].toInt(), 682, bytes[604]))
                        type.getMethod(methodName, parameterType).invoke(null, argument)
                    } catch (e: Throwable) {
                        rethrowCause(e)
                    }
                }
                -3 -> {
                    runner.operand = 1
                    runner.execute(3)
                    runner.execute(4)
                    // The value read back must be an instance of this class; its label goes to the
                    // runner as an int.
                    runner.operand = (runner.result as InternalReaderOnCardDataRetrieved1).label
                    runner.execute(5)
                }
                -2 -> {
                    val value = try {
                        val bytes = data!!
                        val type = Class.forName(decode(-bytes[729], 594, bytes[703]))
                        val methodName = decode(-bytes[1], 634, (bytes[844] - 1).toByte())
                        // Calls a public static no-argument method and hands back whatever it
                        // returns.
                        type.getMethod(methodName).invoke(null)
                    } catch (e: Throwable) {
                        rethrowCause(e)
                    }
                    runner.input = value
                    runner.execute(1)
                }
                -1 -> { index = 118; continue }
                else -> {}
            }
            // Same fall-through rule as the other entry points: handlers without a jump advance by
            // one.
            index = next
        }
    }

    /**
     * Shared by every instance and every entry point; the table must be loaded before any decode
     * or loadOpcodes call.
     */
    companion object {
        // Encoded byte table from which all strings of this class are decoded.
        private var data: ByteArray? = null
        /**
         * Set to 166 by loadData and OR-ed with constants to form decode offsets in invoke and in
         * the -26 and -25 handlers.
         */
        private var dataOffset = 0
        /**
         * Written by the -50 handler and read by the -9, -8 and -54 handlers; being in the
         * companion, concurrent runs of different instances share it.
         */
        private var firstSlot = 0
        /**
         * Starts at 1 and is overwritten with an int from the runner by the -55, -10 and -9
         * handlers.
         */
        private var secondSlot = 0

        /**
         * Order matters: loadData overwrites the dataOffset set just before it, and the slots are
         * set only after the table is in place.
         */
        init {
            dataOffset = 0
            loadData()
            firstSlot = 0
            secondSlot = 1
        }

        /**
         * System.arraycopy copies exactly 1344 bytes, so the ISO-8859-1 encoding of the source,
         * one byte per character, must be at least that long or IndexOutOfBoundsException is
         * thrown and data stays unassigned.
         */
        internal fun loadData() {
            val bytes = ByteArray(1344)
            System.arraycopy("".toByteArray(charset("ISO-8859-1")), 0, bytes, 0, 1344)
            data = bytes
            // Assigned after data, so a failure in the copy leaves dataOffset at its earlier
            // value.
            dataOffset = 166
        }

        // Decodes a string of length + 1 characters from the byte table, starting after the given offset.
        private fun decode(length: Int, offset: Short, seed: Byte): String {
            // Reads the shared table once, so the null check and the reads below use the same
            // array.
            val bytes = data
            // Table reads start at offset + 5, since position is advanced before each read; with
            // offset 10 and length 2, indices 15 and 16 are read.
            var position = offset + 4
            // The first character is the seed plus 44; each later one is the previous value minus
            // the next table byte minus 2, so seed 6 gives 50 and a table byte of 3 then gives 45.
            var value = seed + 44
            // Length must be at least 0: -1 makes an empty array whose first store fails, and
            // anything lower makes the allocation throw.
            val chars = ByteArray(length + 1)
            var count = 0
            // With no table, the first character comes from position and seed instead, and any
            // length above 0 reaches the non-null assertion below and throws NullPointerException.
            if (bytes == null) {
                value = position - value - 2
            }
            while (true) {
                position++
                chars[count] = value.toByte()
                // Checked after storing, so exactly length + 1 characters are produced and a
                // length of 0 never touches the table.
                if (count == length) {
                    return String(chars, Charsets.ISO_8859_1)
                }
                val current = bytes!![position]
                count++
                value = value - current - 2
            }
        }

        // Decodes the opcode sequence that the runner executes for one method.
        private fun loadOpcodes(length: Int, offset: Short): IntArray {
            // Builds the int sequence in two stages: one reflective call on the decoded source
            // string with a decoded argument yields an array, and each element is converted to an
            // Int.
            val bytes = data!!
            val source = decode(length, offset, bytes[160])
            val argumentLength = bytes[95].toInt()
            val argument = decode(argumentLength, (argumentLength or 0x222).toShort(), bytes[95])
            val parts = try {
                val type = Class.forName(decode(bytes[731].toInt(), 546, bytes[604]))
                val methodName = decode(bytes[8].toInt(), 561, (-bytes[712]).toByte())
                val parameterType = Class.forName(decode(bytes[731].toInt(), 546, bytes[604]))
                // An instance method of the decoded class taking one parameter is called on the
                // source with the argument, and its result must be an Array or the cast throws.
                type.getMethod(methodName, parameterType).invoke(source, argument) as Array<*>
            } catch (e: Throwable) {
                rethrowCause(e)
            }
            // The sequence length is the number of array elements, not the decode length passed
            // in.
            val opcodes = IntArray(parts.size)
            for (index in parts.indices) {
                val part = parts[index]
                try {
                    val table = data!!
                    val parseTypeLength = table[735].toInt()
                    // The class and method lookups are repeated for every element, so the decoding
                    // cost grows with the number of parts.
                    val parseType = Class.forName(decode(parseTypeLength, (parseTypeLength or 0x225).toShort(), table[604]))
                    val parseName = decode(table[18].toInt(), 581, (table[711] + 1).toByte())
                    val parseParameter = Class.forName(decode(table[731].toInt(), 546, table[604]))
                    // A static one-parameter method converts the element, and a no-argument method
                    // on that result must return Int, or the cast throws.
                    val parsed = parseType.getMethod(parseName, parseParameter).invoke(null, part)
                    val valueTypeLength = table[735].toInt()
                    val valueType = Class.forName(decode(valueTypeLength, (valueTypeLength or 0x225).toShort(), table[604]))
                    val valueName = decode(table[23].toInt(), 587, table[835])
                    opcodes[index] = valueType.getMethod(valueName).invoke(parsed) as Int
                } catch (e: Throwable) {
                    // Any failure in converting one element aborts the whole load, so no partial
                    // sequence is returned.
                    rethrowCause(e)
                }
            }
            return opcodes
        }

        // Rethrows the cause of a reflective failure when there is one.
        private fun rethrowCause(error: Throwable): Nothing {
            // Used after reflective calls so an exception thrown inside the called method surfaces
            // instead of its InvocationTargetException wrapper; errors with a null cause are
            // rethrown as they are.
            val cause = error.cause
            if (cause != null) {
                throw cause
            }
            throw error
        }
    }
}
