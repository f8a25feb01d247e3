/*
 * Runs a two-argument suspend lambda whose body can turn an EMV message signal into a UI message,
 * hand it to the reader's KernelCallBack and fetch short or long beeps from Beeper. Each of the
 * four members rebuilds its own instruction string from the companion's byte table, turns it into
 * integer opcodes with decodeProgram, and steps a program counter through them, passing each
 * opcode to a frame object. Negative status codes from the frame trigger Kotlin-side actions:
 * jumps, casts, direct or reflective calls, and returns. The bridge invoke can call the typed
 * invoke, which can call create and invokeSuspend, and create can build fresh instances carrying a
 * signal and reader. The companion's init loads the table before any member reads it, and two
 * shared integers carry values between calls of every instance; the suppressions let the code cast
 * continuations and read Result's internal value.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package io.weldaria.softpos.kernelsdk

import android.content.Context
import io.weldaria.softpos.kernelsdk.utils.Beeper
import io.weldaria.spin.msg.SpinEMVMessageSignal
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * Holds the signal and reader for one run; the arity 2 passed to SuspendLambda matches the
 * Function2 it also implements, and the completion is cast to Continuation<Any?> because the
 * superclass constructor takes that type.
 */
internal class InternalReaderOnUpdateUIRequested1(
    private val signal: SpinEMVMessageSignal,
    private val reader: InternalReader,
    continuation: Continuation<in InternalReaderOnUpdateUIRequested1>?,
) : SuspendLambda(2, continuation as Continuation<Any?>?), Function2<Any?, Any?, Any?> {

    /**
     * Read only in invokeSuspend case -3, where a drawn instance's label is handed to the frame as
     * the operand of opcode 5.
     */
    private var label = 0

    // Each member runs an encoded instruction stream on a frame; negative codes are handled here.
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // The frame receives this instance and both raw arguments; the values the negative cases
        // later pull out of frame.result come from it.
        val frame = InternalReaderonUpdateUIRequested1(this, p1, p2)
        val table = stringTable!!
        val out = arrayOfNulls<Any>(1)
        // The same table byte seeds both the first character and the start offset; with a seed of
        // 0 the start is 0x41c, 1052, and lengthKey 242 gives a 117-character string.
        val seed = table[45].toInt()
        decode(242, seed, (seed or 0x41c).toShort().toInt(), out)
        val program = decodeProgram(out[0] as String)
        var pc = 0
        while (true) {
            // next is fixed before the opcode runs, so action-only cases fall through to pc =
            // next, jump cases overwrite pc and continue past it, and the catch block tests this
            // value.
            val next = pc + 1
            try {
                // Any status without a branch here needs no Kotlin-side work, so the loop just
                // advances to the next opcode.
                when (frame.executeOp(program[pc])) {
                    -15 -> { pc = 33; continue }
                    -14 -> {
                        frame.executeOp(28)
                        val flag = frame.flag
                        // The first test adds nothing: only a flag of 59 jumps to 24, and every
                        // other value goes to 1.
                        if (flag != 32 && flag == 59) {
                            pc = 24
                            continue
                        }
                        pc = 1
                        continue
                    }
                    -13 -> {
                        frame.executeOp(12)
                        // Rethrows whatever opcode 12 left in result; whether it is recovered
                        // depends on the range check in the catch block.
                        throw frame.result as Throwable
                    }
                    -12 -> { pc = 34; continue }
                    -11 -> { pc = 36; continue }
                    -10 -> {
                        frame.executeOp(20)
                        if (frame.flag == 0) {
                            pc = 22
                            continue
                        }
                    }
                    -9 -> {
                        // Opcode 18 leaves a value in flag that is stored in the companion, so it
                        // is shared by every instance and every later call.
                        frame.operand = 1
                        frame.executeOp(3)
                        frame.executeOp(18)
                        opaqueLow = frame.flag
                    }
                    -8 -> {
                        // Feeds the shared opaqueHigh back to the frame as the operand of opcode
                        // 5.
                        frame.operand = opaqueHigh
                        frame.executeOp(5)
                    }
                    -7 -> {
                        frame.executeOp(12)
                        // Returns whatever opcode 12 left in result; this is the only normal exit
                        // from the loop.
                        return frame.result
                    }
                    -6 -> { pc = 12; continue }
                    -5 -> { pc = 10; continue }
                    -4 -> {
                        // Three values are drawn in a fixed order (target, scope, continuation),
                        // then the typed invoke runs on the target and its return value goes back
                        // to the frame through input and opcode 1.
                        frame.operand = 3
                        frame.executeOp(3)
                        frame.executeOp(4)
                        val target = frame.result as InternalReaderOnUpdateUIRequested1
                        frame.executeOp(4)
                        val scope = frame.result as CoroutineScope
                        frame.executeOp(4)
                        frame.input = target.invoke(scope, frame.result as Continuation<Unit>)
                        frame.executeOp(1)
                    }
                    -3 -> {
                        // Draws one value and hands it straight back as input; case -2 does
                        // exactly the same.
                        frame.operand = 1
                        frame.executeOp(3)
                        frame.executeOp(4)
                        frame.input = frame.result
                        frame.executeOp(1)
                    }
                    -2 -> {
                        frame.operand = 1
                        frame.executeOp(3)
                        frame.executeOp(4)
                        frame.input = frame.result
                        frame.executeOp(1)
                    }
                    -1 -> { pc = 7; continue }
                    else -> {}
                }
                pc = next
            } catch (e: Throwable) {
                // Only throwables raised while next is 30 to 33, that is with pc 29 to 32, are
                // recovered by giving them to the frame through opcode 41 and resuming at 23;
                // everything else propagates to the caller.
                if (next < 30 || next > 33) {
                    throw e
                }
                frame.input = e
                frame.executeOp(41)
                pc = 23
            }
        }
    }

    /**
     * Typed entry point with the same loop as the bridge invoke but its own program and no catch
     * block, so any throwable leaves the method.
     */
    fun invoke(scope: CoroutineScope, continuation: Continuation<in Unit>): Any? {
        val frame = InternalReaderonUpdateUIRequested1(this, scope, continuation)
        val table = stringTable!!
        val out = arrayOfNulls<Any>(1)
        val seed = table[45].toInt()
        // With a seed of 0 this program starts at 0x3a8, 936, and is also 117 characters long.
        decode(242, seed, (seed or 0x3a8).toShort().toInt(), out)
        val program = decodeProgram(out[0] as String)
        var pc = 0
        while (true) {
            val next = pc + 1
            when (frame.executeOp(program[pc])) {
                -18 -> { pc = 12; continue }
                -17 -> { pc = 35; continue }
                -16 -> {
                    // Opcode 27 sets flag; zero jumps to 34, any other value falls through to the
                    // next opcode.
                    frame.executeOp(27)
                    if (frame.flag == 0) {
                        pc = 34
                        continue
                    }
                }
                -15 -> {
                    frame.operand = 1
                    frame.executeOp(3)
                    frame.executeOp(18)
                    // Unlike the bridge invoke's -9, this case writes opaqueHigh, so the two
                    // members exchange values through the companion.
                    opaqueHigh = frame.flag
                }
                -14 -> {
                    frame.operand = opaqueLow
                    frame.executeOp(5)
                }
                -13 -> { pc = 1; continue }
                -12 -> { pc = 24; continue }
                -11 -> {
                    frame.executeOp(20)
                    if (frame.flag == 0) {
                        pc = 23
                        continue
                    }
                }
                -10 -> {
                    frame.operand = 1
                    frame.executeOp(3)
                    frame.executeOp(18)
                    opaqueLow = frame.flag
                }
                -9 -> {
                    frame.operand = opaqueHigh
                    frame.executeOp(5)
                }
                -8 -> {
                    frame.executeOp(12)
                    return frame.result
                }
                -7 -> { pc = 14; continue }
                -6 -> { pc = 25; continue }
                -5 -> {
                    // Draws the target and one value, wraps the value in Result.success and runs
                    // invokeSuspend on the target, passing its return value back to the frame.
                    frame.operand = 2
                    frame.executeOp(3)
                    frame.executeOp(4)
                    val target = frame.result as InternalReaderOnUpdateUIRequested1
                    frame.executeOp(4)
                    frame.input = target.invokeSuspend(Result.success(frame.result))
                    frame.executeOp(1)
                }
                -4 -> {
                    // Loads a class and reads one of its public fields by reflection, with both
                    // names rebuilt from the table; get(null) needs a static field, and a missing
                    // class or field throws here with nothing to recover it.
                    decode(348, (-table[561]).toByte().toInt(), 810, out)
                    val ownerClass = Class.forName(out[0] as String)
                    decode(351, (-table[461]).toByte().toInt(), 820, out)
                    frame.input = ownerClass.getField(out[0] as String).get(null)
                    frame.executeOp(1)
                }
                -3 -> {
                    frame.operand = 1
                    frame.executeOp(3)
                    frame.executeOp(4)
                    // The cast checks the drawn value's type before it becomes input; a value of
                    // any other type throws ClassCastException.
                    frame.input = frame.result as InternalReaderOnUpdateUIRequested1
                    frame.executeOp(1)
                }
                -2 -> {
                    // Draws target, value and completion in that order and calls create on the
                    // target.
                    frame.operand = 3
                    frame.executeOp(3)
                    frame.executeOp(4)
                    val target = frame.result as InternalReaderOnUpdateUIRequested1
                    frame.executeOp(4)
                    val value = frame.result
                    frame.executeOp(4)
                    frame.input = target.create(value, frame.result as Continuation<*>)
                    frame.executeOp(1)
                }
                -1 -> { pc = 9; continue }
                else -> {}
            }
            pc = next
        }
    }

    /**
     * Builds the continuation for a run; exceptions are recovered only for pc 25 to 30, resuming
     * at 24.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val frame = InternalReaderonUpdateUIRequested1(this, value, completion)
        val table = stringTable!!
        val out = arrayOfNulls<Any>(1)
        val seed = table[45].toInt()
        // With a seed of 0 the start is 0x33a, 826, and lengthKey 248 gives 111 characters.
        decode(248, seed, (seed or 0x33a).toShort().toInt(), out)
        val program = decodeProgram(out[0] as String)
        var pc = 0
        while (true) {
            val next = pc + 1
            try {
                when (frame.executeOp(program[pc])) {
                    -16 -> { pc = 31; continue }
                    -15 -> {
                        frame.executeOp(28)
                        // Both outcomes jump: a nonzero flag goes to 25 and zero goes to 13.
                        if (frame.flag != 0) {
                            pc = 25
                            continue
                        }
                        pc = 13
                        continue
                    }
                    -14 -> {
                        frame.executeOp(12)
                        throw frame.result as Throwable
                    }
                    -13 -> { pc = 32; continue }
                    -12 -> { pc = 34; continue }
                    -11 -> {
                        frame.executeOp(27)
                        if (frame.flag == 0) {
                            pc = 23
                            continue
                        }
                    }
                    -10 -> {
                        frame.operand = 1
                        frame.executeOp(3)
                        frame.executeOp(18)
                        opaqueHigh = frame.flag
                    }
                    -9 -> {
                        frame.operand = opaqueLow
                        frame.executeOp(5)
                    }
                    -8 -> {
                        frame.executeOp(12)
                        // The cast is unchecked at the generic level, so only a non-Continuation
                        // result fails here.
                        return frame.result as Continuation<Unit>
                    }
                    -7 -> { pc = 1; continue }
                    -6 -> { pc = 15; continue }
                    -5 -> {
                        frame.operand = 1
                        frame.executeOp(3)
                        frame.executeOp(4)
                        frame.input = frame.result
                        frame.executeOp(1)
                    }
                    -4 -> {
                        frame.operand = 3
                        frame.executeOp(3)
                        frame.executeOp(4)
                        val newSignal = frame.result as SpinEMVMessageSignal
                        frame.executeOp(4)
                        val newReader = frame.result as InternalReader
                        frame.executeOp(4)
                        // Builds a new instance from a signal, a reader and a completion drawn in
                        // that order, so the continuation returned can be a different object from
                        // this.
                        frame.input = InternalReaderOnUpdateUIRequested1(
                            newSignal,
                            newReader,
                            frame.result as Continuation<InternalReaderOnUpdateUIRequested1>?
                        )
                        frame.executeOp(1)
                    }
                    -3 -> {
                        frame.operand = 1
                        frame.executeOp(3)
                        frame.executeOp(4)
                        // Reads the reader of a drawn instance, which need not be this one; case
                        // -2 does the same for signal.
                        frame.input = (frame.result as InternalReaderOnUpdateUIRequested1).reader
                        frame.executeOp(1)
                    }
                    -2 -> {
                        frame.operand = 1
                        frame.executeOp(3)
                        frame.executeOp(4)
                        frame.input = (frame.result as InternalReaderOnUpdateUIRequested1).signal
                        frame.executeOp(1)
                    }
                    -1 -> { pc = 9; continue }
                    else -> {}
                }
                pc = next
            } catch (e: Throwable) {
                // next from 26 to 31 means pc 25 to 30; throwables outside that window, including
                // the throw from case -14, propagate.
                if (next < 26 || next > 31) {
                    throw e
                }
                frame.input = e
                frame.executeOp(41)
                pc = 24
            }
        }
    }

    /**
     * Runs the lambda body; the frame gets Result's raw stored value, read through the
     * INVISIBLE_MEMBER suppression, so a failed Result is not rethrown here.
     */
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val frame = InternalReaderonUpdateUIRequested1(this, result.value)
        val table = stringTable!!
        val out = arrayOfNulls<Any>(1)
        // Unlike the other members, all three decode arguments come from table bytes, so the
        // program length is 359 minus the value of byte 168.
        decode(table[168].toShort(), table[45].toInt(), table[99].toInt(), out)
        val program = decodeProgram(out[0] as String)
        var pc = 0
        while (true) {
            val next = pc + 1
            when (frame.executeOp(program[pc])) {
                -50 -> { pc = 101; continue }
                -49 -> {
                    frame.executeOp(28)
                    val flag = frame.flag
                    // Only a flag of 1 jumps to 31; every other value goes to 36.
                    if (flag != 0 && flag == 1) {
                        pc = 31
                        continue
                    }
                    pc = 36
                    continue
                }
                -48 -> { pc = 96; continue }
                -47 -> {
                    frame.executeOp(28)
                    val flag = frame.flag
                    // Only a flag of 56 jumps to 70; every other value goes to 55.
                    if (flag != 1 && flag == 56) {
                        pc = 70
                        continue
                    }
                    pc = 55
                    continue
                }
                -46 -> { pc = 58; continue }
                -45 -> { pc = 95; continue }
                -44 -> {
                    frame.executeOp(27)
                    if (frame.flag == 0) {
                        pc = 94
                        continue
                    }
                }
                -43 -> {
                    frame.operand = 1
                    frame.executeOp(3)
                    frame.executeOp(18)
                    opaqueHigh = frame.flag
                }
                -42 -> {
                    frame.operand = opaqueLow
                    frame.executeOp(5)
                }
                -41 -> { pc = 1; continue }
                -40 -> { pc = 84; continue }
                -39 -> {
                    frame.executeOp(20)
                    if (frame.flag == 0) {
                        pc = 83
                        continue
                    }
                }
                -38 -> { pc = 97; continue }
                -37 -> { pc = 99; continue }
                -36 -> {
                    frame.executeOp(20)
                    if (frame.flag == 0) {
                        pc = 69
                        continue
                    }
                }
                -35 -> {
                    frame.operand = 1
                    frame.executeOp(3)
                    frame.executeOp(18)
                    opaqueLow = frame.flag
                }
                -34 -> {
                    frame.operand = opaqueHigh
                    frame.executeOp(5)
                }
                -33 -> { pc = 36; continue }
                -32 -> { pc = 74; continue }
                -31 -> {
                    frame.executeOp(12)
                    return frame.result
                }
                -30 -> {
                    decode(348, (-table[561]).toByte().toInt(), 810, out)
                    val ownerClass = Class.forName(out[0] as String)
                    decode(351, (-table[461]).toByte().toInt(), 820, out)
                    frame.input = ownerClass.getField(out[0] as String).get(null)
                    frame.executeOp(1)
                }
                -29 -> { pc = 85; continue }
                -28 -> {
                    // Hands the short beep from Beeper to the frame; case -20 does the same with
                    // the long beep.
                    frame.input = Beeper.getShortBeep()
                    frame.executeOp(1)
                }
                -27 -> { pc = 49; continue }
                -26 -> { pc = 44; continue }
                -25 -> {
                    frame.executeOp(11)
                    if (frame.flag == 0) {
                        pc = 43
                        continue
                    }
                }
                -24 -> {
                    decode(315, table[415].toInt(), 674, out)
                    val ownerClass = Class.forName(out[0] as String)
                    decode(323, (-table[477]).toByte().toInt(), 775, out)
                    frame.input = ownerClass.getField(out[0] as String).get(null)
                    frame.executeOp(1)
                }
                -23 -> { pc = 61; continue }
                -22 -> {
                    // Calls a public no-argument method, named from the table, on the drawn value
                    // and discards the return; unwrapping e.cause lets callers see the invoked
                    // method's own exception instead of the reflective wrapper, while causeless
                    // throwables are rethrown as they are.
                    frame.operand = 1
                    frame.executeOp(3)
                    frame.executeOp(4)
                    val target = frame.result
                    try {
                        val seed = tableSeed
                        decode(335, (seed and 0xb7).toByte().toInt(), 746, out)
                        val ownerClass = Class.forName(out[0] as String)
                        decode(355, (seed and 0x1c6).toByte().toInt(), 772, out)
                        ownerClass.getMethod(out[0] as String).invoke(target)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                -21 -> {
                    frame.operand = 1
                    frame.executeOp(3)
                    frame.executeOp(4)
                    val target = frame.result
                    try {
                        decode(335, (tableSeed and 0xb7).toByte().toInt(), 746, out)
                        val ownerClass = Class.forName(out[0] as String)
                        // Differs from case -22 only in the arguments that rebuild the method
                        // name.
                        decode(355, (stringTable!![619] - 1).toByte().toInt(), 769, out)
                        ownerClass.getMethod(out[0] as String).invoke(target)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                -20 -> {
                    frame.input = Beeper.getLongBeep()
                    frame.executeOp(1)
                }
                -19 -> { pc = 102; continue }
                -18 -> { pc = 104; continue }
                -17 -> {
                    frame.executeOp(11)
                    if (frame.flag == 0) {
                        pc = 30
                        continue
                    }
                }
                -16 -> {
                    decode(315, table[415].toInt(), 674, out)
                    val ownerClass = Class.forName(out[0] as String)
                    decode(329, (-table[477]).toByte().toInt(), 717, out)
                    frame.input = ownerClass.getField(out[0] as String).get(null)
                    frame.executeOp(1)
                }
                -15 -> {
                    frame.operand = 1
                    frame.executeOp(3)
                    frame.executeOp(4)
                    val target = frame.result
                    // Same reflective no-argument call as -22, but the return value goes back to
                    // the frame as input.
                    val value = try {
                        decode(319, table[415].toInt(), 605, out)
                        val ownerClass = Class.forName(out[0] as String)
                        decode(339, table[573].toInt(), 655, out)
                        ownerClass.getMethod(out[0] as String).invoke(target)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    frame.input = value
                    frame.executeOp(1)
                }
                -14 -> {
                    frame.operand = 1
                    frame.executeOp(3)
                    frame.executeOp(4)
                    val target = frame.result
                    val value = try {
                        decode(319, table[415].toInt(), 605, out)
                        val ownerClass = Class.forName(out[0] as String)
                        // Shares the class with case -15 and differs only in the rebuilt method
                        // name.
                        decode(347, table[573].toInt(), 644, out)
                        ownerClass.getMethod(out[0] as String).invoke(target)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    frame.input = value
                    frame.executeOp(1)
                }
                -13 -> {
                    frame.operand = 2
                    frame.executeOp(3)
                    frame.executeOp(4)
                    // The callback is drawn before the message, so the frame must hold them in
                    // that order; nothing is handed back to the frame.
                    val callback = frame.result as KernelCallBack
                    frame.executeOp(4)
                    callback.updateUiMessage(frame.result as KernelUiMessage)
                }
                -12 -> {
                    frame.operand = 1
                    frame.executeOp(3)
                    frame.executeOp(4)
                    // Reads a value from the drawn reader through InternalReader's static accessor
                    // and hands it back as input.
                    frame.input = InternalReader.accessPrimaryField(frame.result as InternalReader)
                    frame.executeOp(1)
                }
                -11 -> {
                    frame.operand = 2
                    frame.executeOp(3)
                    frame.executeOp(4)
                    val message = frame.result as SpinEMVMessageSignal
                    frame.executeOp(4)
                    // Draws the signal, then an Android Context, and hands back the
                    // KernelUiMessage that the signal builds with it.
                    frame.input = message.toKernelUiMessage(frame.result as Context)
                    frame.executeOp(1)
                }
                -10 -> {
                    frame.operand = 2
                    frame.executeOp(3)
                    frame.executeOp(4)
                    val first = frame.result
                    frame.executeOp(4)
                    val second = frame.result
                    try {
                        decode(329, (-table[561]).toByte().toInt(), 550, out)
                        val ownerClass = Class.forName(out[0] as String)
                        decode(332, (-table[765]).toByte().toInt(), 579, out)
                        val methodName = out[0] as String
                        decode(343, table[611].toInt(), 493, out)
                        val firstType = Class.forName(out[0] as String)
                        decode(343, table[611].toInt(), 357, out)
                        val secondType = Class.forName(out[0] as String)
                        // Calls a static two-argument method; invoke(null, …) only works for a
                        // static method, and the second parameter type is rebuilt with the same
                        // arguments decodeProgram uses for its owner class.
                        ownerClass.getMethod(methodName, firstType, secondType).invoke(null, first, second)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                -9 -> {
                    frame.input = ""
                    frame.executeOp(1)
                }
                -8 -> {
                    frame.operand = 1
                    frame.executeOp(3)
                    frame.executeOp(4)
                    val target = frame.result
                    val value = try {
                        // Same reflective pattern as -15, but class and method names come from
                        // different table offsets.
                        decode(336, (tableSeed and 0xb7).toByte().toInt(), 508, out)
                        val ownerClass = Class.forName(out[0] as String)
                        decode(338, stringTable!![573].toInt(), 530, out)
                        ownerClass.getMethod(out[0] as String).invoke(target)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    frame.input = value
                    frame.executeOp(1)
                }
                -7 -> {
                    frame.operand = 1
                    frame.executeOp(3)
                    frame.executeOp(4)
                    // Counterpart of case -12 using InternalReader's other static accessor.
                    frame.input = InternalReader.accessSecondaryField(frame.result as InternalReader)
                    frame.executeOp(1)
                }
                -6 -> {
                    frame.operand = 1
                    frame.executeOp(3)
                    frame.executeOp(4)
                    frame.input = (frame.result as InternalReaderOnUpdateUIRequested1).reader
                    frame.executeOp(1)
                }
                -5 -> {
                    frame.operand = 1
                    frame.executeOp(3)
                    frame.executeOp(4)
                    frame.input = (frame.result as InternalReaderOnUpdateUIRequested1).signal
                    frame.executeOp(1)
                }
                -4 -> {
                    frame.operand = 1
                    frame.executeOp(3)
                    frame.executeOp(4)
                    val argument = frame.result
                    try {
                        decode(344, (-table[561]).toByte().toInt(), 466, out)
                        val ownerClass = Class.forName(out[0] as String)
                        decode(345, table[619].toInt(), 480, out)
                        val methodName = out[0] as String
                        decode(343, table[611].toInt(), 493, out)
                        val parameterType = Class.forName(out[0] as String)
                        // Calls a static one-argument method whose parameter type comes from the
                        // same decode arguments as the first parameter type in case -10.
                        ownerClass.getMethod(methodName, parameterType).invoke(null, argument)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                -3 -> {
                    frame.operand = 1
                    frame.executeOp(3)
                    frame.executeOp(4)
                    // Passes a drawn instance's label, not necessarily this one's, as the operand
                    // of opcode 5.
                    frame.operand = (frame.result as InternalReaderOnUpdateUIRequested1).label
                    frame.executeOp(5)
                }
                -2 -> {
                    val value = try {
                        decode(318, (-table[561]).toByte().toInt(), 405, out)
                        val ownerClass = Class.forName(out[0] as String)
                        decode(337, table[573].toInt(), 445, out)
                        // Calls a static no-argument method and hands its return value back as
                        // input.
                        ownerClass.getMethod(out[0] as String).invoke(null)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    frame.input = value
                    frame.executeOp(1)
                }
                -1 -> { pc = 51; continue }
                else -> {}
            }
            pc = next
        }
    }

    /**
     * Holds state shared by every instance: the byte table all strings are rebuilt from, a mask
     * seed, and two integers that members write from frame.flag and pass back as operands.
     */
    companion object {
        /**
         * These are declared above the init block so their initialisers run first; moved below it,
         * the 0 and null here would overwrite what loadStringTable just assigned.
         */
        private var tableSeed = 0
        private var stringTable: ByteArray? = null

        /**
         * Runs once when the companion is first touched, before any member can reach
         * stringTable!!.
         */
        init {
            loadStringTable()
        }

        /**
         * Declared after init, so loadStringTable cannot disturb them; opaqueLow starts at 0 and
         * opaqueHigh at 1.
         */
        private var opaqueLow = 0
        private var opaqueHigh = 1

        // Rebuilds one string from the running differences stored in the string table.
        private fun decode(lengthKey: Short, seed: Int, start: Int, out: Array<Any?>) {
            // The first byte does not read the table; index is bumped before each later read, so
            // the first table byte used is start + 5.
            var index = start + 4
            val table = stringTable
            // The first character is seed + 44 kept to 8 bits; a seed of 10 gives 54.
            var value = seed + 44
            // lengthKey sets the length: 242 gives 117 and 358 gives 1; it must stay below 359,
            // since 359 makes an empty array whose first write throws and larger keys make the
            // size negative.
            val size = 359 - lengthKey
            val bytes = ByteArray(size)
            var pos = 0
            // Without a table the first byte becomes index - value - 3, which can only finish a
            // one-character string, because any further byte reaches table!!.
            if (table == null) {
                value = index - value - 3
            }
            while (true) {
                bytes[pos] = value.toByte()
                index++
                if (++pos == size) {
                    // ISO-8859-1 maps each byte to exactly one character, so the string length
                    // always equals size.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                // Each later byte is the previous Int value minus a table byte minus 3; toByte
                // keeps the low 8 bits, so a previous 54 and a table byte of 5 give 46, and
                // results below zero wrap.
                value = value - table!![index] - 3
            }
        }

        // Splits the encoded instruction string and converts every part to an opcode.
        private fun decodeProgram(encoded: String): IntArray {
            val table = stringTable!!
            val out = arrayOfNulls<Any>(1)
            val separatorSeed = table[168].toInt()
            // lengthKey 358 makes the separator a single character.
            decode(358, separatorSeed, (separatorSeed or 0x165).toShort().toInt(), out)
            val separator = out[0] as String
            val parts: Array<*>
            try {
                decode(343, table[611].toInt(), 357, out)
                val ownerClass = Class.forName(out[0] as String)
                decode(354, (table[619] - 1).toByte().toInt(), 372, out)
                val methodName = out[0] as String
                decode(343, table[611].toInt(), 357, out)
                val parameterType = Class.forName(out[0] as String)
                // The split method is looked up on the class it also takes as parameter type, then
                // invoked on encoded itself with the separator; the cast assumes it returns an
                // array.
                parts = ownerClass.getMethod(methodName, parameterType).invoke(encoded, separator) as Array<*>
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The program has exactly one opcode per part, so the interpreters' pc values index
            // straight into this array.
            val program = IntArray(parts.size)
            for (index in parts.indices) {
                val code: Int
                try {
                    decode(342, table[611].toInt(), 376, out)
                    val elementClass = Class.forName(out[0] as String)
                    decode(352, 74, 392, out)
                    val factoryName = out[0] as String
                    decode(343, table[611].toInt(), 357, out)
                    val parameterType = Class.forName(out[0] as String)
                    // Each part passes through a static factory and then a no-argument accessor
                    // whose boxed result is cast to Int; a part the factory rejects throws,
                    // unwrapped from the reflective wrapper.
                    val element = elementClass.getMethod(factoryName, parameterType).invoke(null, parts[index])
                    decode(342, table[611].toInt(), 376, out)
                    val valueClass = Class.forName(out[0] as String)
                    decode(351, table[415].toInt(), 398, out)
                    code = valueClass.getMethod(out[0] as String).invoke(element) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                program[index] = code
            }
            return program
        }

        @JvmStatic
        internal fun loadStringTable() {
            // Allocates the 1174 bytes that every decode index must stay under, then publishes
            // them as stringTable; tableSeed 125 masked with 0xb7 gives 53 and with 0x1c6 gives 68
            // in invokeSuspend.
            val bytes = ByteArray(1174)
            System.arraycopy("".toByteArray(charset("ISO-8859-1")), 0, bytes, 0, 1174)
            stringTable = bytes
            tableSeed = 125
        }
    }
}
