/*
 * Runs the body of an InternalReader cancel-reading request as a suspend lambda. Each of its four
 * entry points decodes a program of integer codes from the shared encodedStrings table and steps
 * through it with an adapter, dispatching on the negative codes the adapter returns. invoke can
 * hand off to invokeWithScope (code -4), which can call create (code -2) and then invokeSuspend
 * (code -5). invokeSuspend holds the handlers that touch the reader: its cancelled flag, finished
 * state, logging, clear, reset and release hooks, and KernelState reports to its KernelCallBack.
 * The suppressions allow internal members such as the Result constructor and Result.value and
 * silence the unchecked casts.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package io.weldaria.softpos.kernelsdk

import android.os.SystemClock
import io.weldaria.softpos.kernelsdk.utils.KernelError
import io.weldaria.softpos.kernelsdk.utils.KernelLogger
import kotlinx.coroutines.CoroutineScope
import java.util.Random
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * The arity 2 passed to SuspendLambda matches the Function2 it implements. The completion is cast
 * to Continuation<Any?> because that is what the superclass constructor takes. reader is read back
 * out of an instance by create's code -2 and invokeSuspend's code -7.
 */
internal class CancelReadingLambda(
    private var reader: InternalReader,
    completion: Continuation<in CancelReadingLambda>?,
) : SuspendLambda(2, completion as Continuation<Any?>?), Function2<Any?, Any?, Any?> {
    /**
     * Read only by invokeSuspend's code -3, which takes it from a fetched instance and hands it to
     * the adapter as an operand through execute(6). It starts at 0.
     */
    private var savedState: Int = 0

    // Every body below decodes an opcode program and runs it through the adapter.
    override fun invoke(scope: Any?, completion: Any?): Any? {
        // A fresh adapter per call holds this instance, the scope and the completion. Nothing from
        // an earlier call carries over except the companion fields.
        val adapter = PickingMockCardAlertKtPickingMockCardAlertadapter1(this, scope, completion)
        // The !! makes a missing table fail here with NullPointerException before any code runs.
        val table = encodedStrings!!
        val first = table[44].toShort()
        // The start comes from table byte 44 and the length from that byte OR 0xc6, so the program
        // text depends on the loaded table. Table byte 3 is the seed in all four entry points.
        val program = decoded(first, (first.toInt() or 0xc6).toShort().toInt(), table[3].toShort())
        // The program is decoded and parsed again on every call, so each invocation repeats the
        // string building and the reflective parsing.
        val codes = parseProgram(program)
        var index = 0
        // index acts as a program counter and next as the fall-through position. Handlers either
        // jump by assigning index and continuing, or fall through to next. Only -7 (return) and
        // -16 (throw) leave the loop normally. An unlisted code, such as 5 returned at index 10,
        // continues at 11.
        while (true) {
            val next = index + 1
            try {
                val code = adapter.execute(codes[index])
                // This is set before dispatch so that -1, which only continues, resumes at
                // position 8. Every other jump overwrites index. The catch below decides by next,
                // so this value never affects which failures it handles.
                index = 8
                when (code) {
                    -18 -> {
                        index = 44
                        continue
                    }
                    -17 -> {
                        adapter.execute(26)
                        val flag = adapter.condition
                        // Only a condition of exactly 42 jumps to 37. Any other value, 29
                        // included, jumps to 1.
                        if (flag != 29 && flag == 42) {
                            index = 37
                            continue
                        }
                        index = 1
                        continue
                    }
                    -16 -> {
                        adapter.execute(13)
                        // execute(13) leaves the object to throw in result. The catch below may
                        // still route this exception to position 36 when next is in its range.
                        throw adapter.result as Throwable
                    }
                    -15 -> {
                        index = 45
                        continue
                    }
                    -14 -> {
                        index = 47
                        continue
                    }
                    -13 -> {
                        adapter.execute(19)
                        // execute(19) sets condition. Zero jumps to 35, and any other value falls
                        // through to index + 1.
                        if (adapter.condition == 0) {
                            index = 35
                            continue
                        }
                    }
                    -12 -> {
                        index = 12
                        continue
                    }
                    -11 -> {
                        index = 24
                        continue
                    }
                    -10 -> {
                        adapter.execute(19)
                        // Same test as -13, but zero jumps to 23.
                        if (adapter.condition == 0) {
                            index = 23
                            continue
                        }
                    }
                    -9 -> {
                        // operand 1 with execute(4) requests one value, and execute(8) turns it
                        // into condition. The result is stored in the companion's lastState, which
                        // every instance and entry point shares.
                        adapter.operand = 1
                        adapter.execute(4)
                        adapter.execute(8)
                        lastState = adapter.condition
                    }
                    -8 -> {
                        // pendingState starts at 1 and is written by handlers in invokeWithScope
                        // and invokeSuspend. Here it goes back to the adapter as an operand for
                        // execute(6).
                        adapter.operand = pendingState
                        adapter.execute(6)
                    }
                    -7 -> {
                        adapter.execute(13)
                        // Whatever execute(13) left in result is returned unchanged to the caller
                        // of invoke.
                        return adapter.result
                    }
                    -6 -> {
                        index = 25
                        continue
                    }
                    -5 -> {
                        index = 14
                        continue
                    }
                    -4 -> {
                        // Three values are requested and read in order: the lambda, the scope and
                        // the continuation. The call's return value is handed back through
                        // inputValue and execute(1), the pattern every value-producing handler
                        // uses.
                        adapter.operand = 3
                        adapter.execute(4)
                        adapter.execute(5)
                        val lambda = adapter.result as CancelReadingLambda
                        adapter.execute(5)
                        val coroutineScope = adapter.result as CoroutineScope
                        adapter.execute(5)
                        // This is the step that runs the body, because invokeWithScope can create
                        // a new instance and resume it.
                        adapter.inputValue = lambda.invokeWithScope(
                            coroutineScope,
                            adapter.result as Continuation<in Unit>
                        )
                        adapter.execute(1)
                    }
                    -3 -> {
                        // Passes one fetched value straight back to the adapter without a cast.
                        // Code -2 below does exactly the same.
                        adapter.operand = 1
                        adapter.execute(4)
                        adapter.execute(5)
                        adapter.inputValue = adapter.result
                        adapter.execute(1)
                    }
                    -2 -> {
                        adapter.operand = 1
                        adapter.execute(4)
                        adapter.execute(5)
                        adapter.inputValue = adapter.result
                        adapter.execute(1)
                    }
                    -1 -> continue
                    else -> {}
                }
                index = next
            } catch (e: Throwable) {
                // Only failures whose next is 42 to 44 are handled, which means those raised while
                // running indices 41 to 43. A throw at index 42 has next 43 and is kept. One at
                // index 44 has next 45 and propagates.
                if (next < 42 || next > 44) {
                    throw e
                }
                // The throwable is handed to the adapter and execute(28) runs before resuming at
                // 36, so the code from 36 on can work with it.
                adapter.inputValue = e
                adapter.execute(28)
                index = 36
            }
        }
    }

    /**
     * There is no catch here, so any exception, including one from create or invokeSuspend,
     * reaches the caller directly. The program starts at 112 with length 112 OR 0x81 = 241, giving
     * 113 characters built from table bytes 672 to 783.
     */
    fun invokeWithScope(scope: CoroutineScope, continuation: Continuation<in Unit>): Any? {
        val adapter = PickingMockCardAlertKtPickingMockCardAlertadapter1(this, scope, continuation)
        val start: Short = 112
        val table = encodedStrings!!
        val program = decoded(start, (start.toInt() or 0x81).toShort().toInt(), table[3].toShort())
        val codes = parseProgram(program)
        var index = 0
        while (true) {
            var next = index + 1
            // Most jumps here assign next and reach the shared index = next, while -13, -7 and -1
            // assign index and continue. Both forms land on the same target. For example, -12 at
            // any position continues at 23.
            when (adapter.execute(codes[index])) {
                -18 -> next = 11
                -17 -> next = 34
                -16 -> {
                    // Zero from execute(19) jumps to 33. Any other value falls through.
                    adapter.execute(19)
                    if (adapter.condition == 0) {
                        next = 33
                    }
                }
                -15 -> {
                    adapter.operand = 1
                    adapter.execute(4)
                    adapter.execute(8)
                    // Writes the shared lastState, as invoke's -9 does.
                    lastState = adapter.condition
                }
                -14 -> {
                    adapter.operand = pendingState
                    adapter.execute(6)
                }
                -13 -> {
                    index = 1
                    continue
                }
                -12 -> next = 23
                -11 -> {
                    // Tests with execute(10) rather than execute(19). Zero jumps to 22.
                    adapter.execute(10)
                    if (adapter.condition == 0) {
                        next = 22
                    }
                }
                -10 -> {
                    adapter.operand = 1
                    adapter.execute(4)
                    adapter.execute(8)
                    // The only writer of pendingState in this entry point. A later -14 here, or -8
                    // in the others, reads it back.
                    pendingState = adapter.condition
                }
                -9 -> {
                    adapter.operand = lastState
                    adapter.execute(6)
                }
                -8 -> {
                    adapter.execute(13)
                    // Returns what execute(13) left in result, which may be the value passed up
                    // from invokeSuspend.
                    return adapter.result
                }
                -7 -> {
                    index = 13
                    continue
                }
                -6 -> next = 24
                -5 -> {
                    adapter.operand = 2
                    adapter.execute(4)
                    adapter.execute(5)
                    // Two values are fetched: the instance to resume and its argument. The
                    // argument is wrapped with the Result constructor directly, so invokeSuspend
                    // receives it as a success value.
                    val lambda = adapter.result as CancelReadingLambda
                    adapter.execute(5)
                    adapter.inputValue = lambda.invokeSuspend(Result<Any?>(adapter.result))
                    adapter.execute(1)
                }
                -4 -> {
                    // Reads a static field whose class and name are built from the table.
                    // get(null) has no receiver, so the field must be static. The name's start is
                    // stateCounter OR 0x30, which is 189 with stateCounter at 141.
                    val owner = Class.forName(decoded(199, 343, (table[410] - 1).toByte().toShort()))
                    val fieldName = decoded((stateCounter or 0x30).toShort(), 346, (table[400] - 1).toByte().toShort())
                    adapter.inputValue = owner.getField(fieldName).get(null)
                    adapter.execute(1)
                }
                -3 -> {
                    adapter.operand = 1
                    adapter.execute(4)
                    adapter.execute(5)
                    // Unlike the plain pass-throughs, this one fails with ClassCastException
                    // unless the value is a CancelReadingLambda.
                    adapter.inputValue = adapter.result as CancelReadingLambda
                    adapter.execute(1)
                }
                -2 -> {
                    adapter.operand = 3
                    adapter.execute(4)
                    adapter.execute(5)
                    // The three values arrive in create's own parameter order: the instance, the
                    // value and the completion. The continuation it returns goes back through
                    // inputValue.
                    val lambda = adapter.result as CancelReadingLambda
                    adapter.execute(5)
                    val value = adapter.result
                    adapter.execute(5)
                    adapter.inputValue = lambda.create(value, adapter.result as Continuation<*>)
                    adapter.execute(1)
                }
                -1 -> {
                    // Jumps to position 8.
                    index = 8
                    continue
                }
                else -> {}
            }
            index = next
        }
    }

    /**
     * -3 builds a new CancelReadingLambda from a fetched InternalReader and completion, and -2
     * reads reader out of an existing instance. Together they let a program copy the reader into
     * the new instance. Start 182 and length 283 give a 71-character program built from table
     * bytes 602 to 671.
     */
    public override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        // The adapter here holds the incoming value and completion instead of a scope.
        val adapter = PickingMockCardAlertKtPickingMockCardAlertadapter1(this, value, completion)
        val table = encodedStrings!!
        val program = decoded(182, 283, table[3].toShort())
        val codes = parseProgram(program)
        var index = 0
        while (true) {
            val next = index + 1
            when (adapter.execute(codes[index])) {
                -12 -> {
                    index = 10
                    continue
                }
                -11 -> {
                    index = 22
                    continue
                }
                -10 -> {
                    // Zero from execute(19) jumps to 21. Any other value falls through.
                    adapter.execute(19)
                    if (adapter.condition == 0) {
                        index = 21
                        continue
                    }
                }
                -9 -> {
                    adapter.operand = 1
                    adapter.execute(4)
                    adapter.execute(8)
                    lastState = adapter.condition
                }
                -8 -> {
                    adapter.operand = pendingState
                    adapter.execute(6)
                }
                -7 -> {
                    adapter.execute(13)
                    // At run time only the Continuation type is checked. Its Unit type argument is
                    // erased.
                    return adapter.result as Continuation<Unit>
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
                    adapter.operand = 1
                    adapter.execute(4)
                    adapter.execute(5)
                    adapter.inputValue = adapter.result
                    adapter.execute(1)
                }
                -3 -> {
                    adapter.operand = 2
                    adapter.execute(4)
                    adapter.execute(5)
                    val owner = adapter.result as InternalReader
                    adapter.execute(5)
                    // The fetched reader and completion are passed in that order, matching the
                    // primary constructor.
                    adapter.inputValue = CancelReadingLambda(
                        owner,
                        adapter.result as Continuation<in CancelReadingLambda>?
                    )
                    adapter.execute(1)
                }
                -2 -> {
                    adapter.operand = 1
                    adapter.execute(4)
                    adapter.execute(5)
                    adapter.inputValue = (adapter.result as CancelReadingLambda).reader
                    adapter.execute(1)
                }
                -1 -> {
                    // Jumps to position 7.
                    index = 7
                    continue
                }
                else -> {}
            }
            index = next
        }
    }

    /**
     * The resume value is taken from result.value through the suppressed internal access. The
     * adapter gets only this instance and that value. Start 780 puts the read position at 3, so
     * the program text is built from table byte 4 onward, with a length set by table byte 44.
     */
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val adapter = PickingMockCardAlertKtPickingMockCardAlertadapter1(this, result.value)
        val table = encodedStrings!!
        val program = decoded(780, table[44].toShort().toInt(), table[3].toShort())
        val codes = parseProgram(program)
        var index = 0
        while (true) {
            // next is a var because -51 redirects the fall-through target.
            var next = index + 1
            try {
                when (adapter.execute(codes[index])) {
                    -52 -> {
                        index = 102
                        continue
                    }
                    -51 -> {
                        adapter.execute(26)
                        val flag = adapter.condition
                        next = 32
                        // A condition of 1 jumps to 61. Any other value continues at 32 rather
                        // than at index + 1.
                        if (flag != 0 && flag == 1) {
                            index = 61
                            continue
                        }
                    }
                    -50 -> {
                        index = 97
                        continue
                    }
                    -49 -> {
                        adapter.execute(26)
                        // Nonzero goes to 69 and zero to 92. This code never falls through.
                        if (adapter.condition != 0) {
                            index = 69
                            continue
                        }
                        index = 92
                        continue
                    }
                    -48 -> {
                        adapter.execute(13)
                        // Inside the handler range below, this throw is caught and redirected to
                        // 91 like any other failure.
                        throw adapter.result as Throwable
                    }
                    -47 -> {
                        index = 98
                        continue
                    }
                    -46 -> {
                        index = 100
                        continue
                    }
                    -45 -> {
                        // Zero from execute(10) jumps to 90.
                        adapter.execute(10)
                        if (adapter.condition == 0) {
                            index = 90
                            continue
                        }
                    }
                    -44 -> {
                        adapter.operand = 1
                        adapter.execute(4)
                        adapter.execute(8)
                        // Writes the shared pendingState. -38 later feeds it back as an operand.
                        pendingState = adapter.condition
                    }
                    -43 -> {
                        adapter.operand = lastState
                        adapter.execute(6)
                    }
                    -42 -> {
                        index = 66
                        continue
                    }
                    -41 -> {
                        index = 81
                        continue
                    }
                    -40 -> {
                        // Zero from execute(19) jumps to 80.
                        adapter.execute(19)
                        if (adapter.condition == 0) {
                            index = 80
                            continue
                        }
                    }
                    -39 -> {
                        adapter.operand = 1
                        adapter.execute(4)
                        adapter.execute(8)
                        lastState = adapter.condition
                    }
                    -38 -> {
                        adapter.operand = pendingState
                        adapter.execute(6)
                    }
                    -37 -> {
                        adapter.execute(13)
                        // The only normal return from invokeSuspend.
                        return adapter.result
                    }
                    -36 -> {
                        index = 1
                        continue
                    }
                    -35 -> {
                        index = 82
                        continue
                    }
                    -34 -> {
                        // The same static field read as invokeWithScope's -4, with the same
                        // decoded class, name and seeds.
                        val owner = Class.forName(decoded(199, 343, (table[410] - 1).toByte().toShort()))
                        val fieldName = decoded((stateCounter or 0x30).toShort(), 346, (table[400] - 1).toByte().toShort())
                        adapter.inputValue = owner.getField(fieldName).get(null)
                        adapter.execute(1)
                    }
                    -33 -> {
                        index = 71
                        continue
                    }
                    -32 -> {
                        adapter.operand = 2
                        adapter.execute(4)
                        adapter.execute(5)
                        // Two values are fetched in order: the callback, then the state to report.
                        // Nothing is handed back to the adapter afterwards.
                        val callBack = adapter.result as KernelCallBack
                        adapter.execute(5)
                        callBack.updateReaderState(adapter.result as KernelState)
                    }
                    -31 -> {
                        adapter.operand = 1
                        adapter.execute(4)
                        adapter.execute(5)
                        adapter.inputValue = adapter.result as KernelState
                        adapter.execute(1)
                    }
                    -30 -> {
                        adapter.operand = 1
                        adapter.execute(4)
                        adapter.execute(5)
                        val error = adapter.result as KernelError
                        // Wraps a fetched KernelError in KernelState.Error so that -32 can pass it
                        // to updateReaderState.
                        adapter.inputValue = KernelState.Error(error)
                        adapter.execute(1)
                    }
                    -29 -> {
                        adapter.operand = 1
                        adapter.execute(4)
                        adapter.execute(5)
                        adapter.inputValue = adapter.result as KernelError
                        adapter.execute(1)
                    }
                    -28 -> {
                        // Pushes the cancellation error as a value. With -30 and -32, a program
                        // can report it as an error state to the callback.
                        adapter.inputValue = KernelError.TransactionCancelledError
                        adapter.execute(1)
                    }
                    -27 -> {
                        adapter.operand = 1
                        adapter.execute(4)
                        adapter.execute(5)
                        // Fetches the reader's callback through InternalReader's static accessor
                        // and pushes it for use by -32.
                        adapter.inputValue = InternalReader.accessCallBack(adapter.result as InternalReader)
                        adapter.execute(1)
                    }
                    -26 -> {
                        // Only pushes the message. Logging happens when -15 receives a String.
                        adapter.inputValue = "InternalReader cancelReading called while reader is still working, returning TransactionCancelledError"
                        adapter.execute(1)
                    }
                    -25 -> {
                        index = 61
                        continue
                    }
                    -24 -> {
                        index = 49
                        continue
                    }
                    -23 -> {
                        // Zero from execute(10) jumps to 48.
                        adapter.execute(10)
                        if (adapter.condition == 0) {
                            index = 48
                            continue
                        }
                    }
                    -22 -> {
                        adapter.operand = 1
                        adapter.execute(4)
                        adapter.execute(5)
                        // -22, -21 and -20 each take one reader and call release, reset or clear
                        // on it through InternalReader's static accessors. None pushes a value
                        // back.
                        InternalReader.accessRelease(adapter.result as InternalReader)
                    }
                    -21 -> {
                        adapter.operand = 1
                        adapter.execute(4)
                        adapter.execute(5)
                        InternalReader.accessReset(adapter.result as InternalReader)
                    }
                    -20 -> {
                        adapter.operand = 1
                        adapter.execute(4)
                        adapter.execute(5)
                        InternalReader.accessClear(adapter.result as InternalReader)
                    }
                    -19 -> {
                        index = 103
                        continue
                    }
                    -18 -> {
                        index = 105
                        continue
                    }
                    -17 -> {
                        // Zero from execute(10) jumps to 31.
                        adapter.execute(10)
                        if (adapter.condition == 0) {
                            index = 31
                            continue
                        }
                    }
                    -16 -> {
                        // Fetches a target and turns a second adapter value into a boolean via
                        // execute(8). It then calls a one-boolean-parameter method found by
                        // decoded class and name, and the Boolean result returns as 1 or 0 through
                        // execute(6). The name's start is stateCounter OR 0x42, which is 207 with
                        // stateCounter at 141.
                        adapter.operand = 2
                        adapter.execute(4)
                        adapter.execute(5)
                        val target = adapter.result
                        adapter.execute(8)
                        val flag = adapter.condition != 0
                        val answer: Int
                        try {
                            val owner = Class.forName(decoded(254, 313, table[538].toShort()))
                            val methodName = decoded((stateCounter or 0x42).toShort(), 345, (-table[2]).toByte().toShort())
                            answer = if (owner.getMethod(methodName, Boolean::class.javaPrimitiveType)
                                    .invoke(target, flag) as Boolean
                            ) 1 else 0
                        } catch (e: Throwable) {
                            // Reflection wraps whatever the called method throws in
                            // InvocationTargetException. Rethrowing the cause lets the original
                            // exception reach the handler-range check. Every reflective call in
                            // this file unwraps the same way.
                            throw e.cause ?: e
                        }
                        adapter.operand = answer
                        adapter.execute(6)
                    }
                    -15 -> {
                        adapter.operand = 1
                        adapter.execute(4)
                        adapter.execute(5)
                        // The String cast fails unless the fetched value is a String, so a program
                        // must push text, such as -26's message, before this code.
                        adapter.inputValue = KernelLogger.log(adapter.result as String)
                        adapter.execute(1)
                    }
                    -14 -> {
                        adapter.operand = 1
                        adapter.execute(4)
                        adapter.execute(5)
                        // The !! throws NullPointerException on a null value before toString runs.
                        adapter.inputValue = adapter.result!!.toString()
                        adapter.execute(1)
                    }
                    -13 -> {
                        adapter.operand = 1
                        adapter.execute(4)
                        adapter.execute(5)
                        val arguments = arrayOf<Any?>(adapter.result as InternalReader)
                        val firstTime = SystemClock.uptimeMillis().toInt()
                        val secondTime = SystemClock.uptimeMillis().toInt()
                        val noise = Random().nextInt(2127855164)
                        // The reader is passed in a one-element array, followed by these int
                        // arguments: two back-to-back uptime reads truncated to Int, the process
                        // CPU time, a random value in 0 until 2127855164, and two constants. The
                        // result must be an AtomicBoolean.
                        adapter.inputValue = InternalReader.accessAlreadyCancelled(
                            arguments,
                            secondTime, android.os.Process.getElapsedCpuTime().toInt(),
                            noise, firstTime, 1346792568, -1346792567
                        ) as AtomicBoolean
                        adapter.execute(1)
                    }
                    -12 -> {
                        adapter.operand = 2
                        adapter.execute(4)
                        adapter.execute(5)
                        // The target and argument are fetched in that order. The class decoded at
                        // (276, 331) is also used by -10 and -6. -10 looks up the same method name
                        // but with a boolean parameter, while here the parameter type is a decoded
                        // class.
                        val target = adapter.result
                        adapter.execute(5)
                        val argument = adapter.result
                        val returned: Any?
                        try {
                            val owner = Class.forName(decoded(276, 331, table[538].toShort()))
                            val methodName = decoded(212, 348, table[556].toShort())
                            val paramType = Class.forName(decoded(427, 338, table[538].toShort()))
                            returned = owner.getMethod(methodName, paramType).invoke(target, argument)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        adapter.inputValue = returned
                        adapter.execute(1)
                    }
                    -11 -> {
                        // Only pushes this label, presumably for building a log line with -12 or
                        // -10.
                        adapter.inputValue = " isTrxFinished?: "
                        adapter.execute(1)
                    }
                    -10 -> {
                        adapter.operand = 2
                        adapter.execute(4)
                        adapter.execute(5)
                        val target = adapter.result
                        adapter.execute(8)
                        // The second value is taken as a condition, and any nonzero value becomes
                        // true.
                        val flag = adapter.condition != 0
                        val returned: Any?
                        try {
                            val owner = Class.forName(decoded(276, 331, table[538].toShort()))
                            val methodName = decoded(212, 348, table[556].toShort())
                            returned = owner.getMethod(methodName, Boolean::class.javaPrimitiveType)
                                .invoke(target, flag)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        adapter.inputValue = returned
                        adapter.execute(1)
                    }
                    -9 -> {
                        adapter.operand = 1
                        adapter.execute(4)
                        adapter.execute(5)
                        val target = adapter.result
                        val answer: Int
                        try {
                            val owner = Class.forName(decoded(254, 313, table[538].toShort()))
                            val methodName = decoded(214, 351, (-table[2]).toByte().toShort())
                            // A no-argument method on the class decoded at (254, 313), the same
                            // class -16 uses. Its Boolean result returns as 1 or 0 through
                            // execute(6).
                            answer = if (owner.getMethod(methodName).invoke(target) as Boolean) 1 else 0
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        adapter.operand = answer
                        adapter.execute(6)
                    }
                    -8 -> {
                        adapter.operand = 1
                        adapter.execute(4)
                        adapter.execute(5)
                        // Pushes the reader's finished state from InternalReader's static
                        // accessor.
                        adapter.inputValue = InternalReader.accessTrxFinished(adapter.result as InternalReader)
                        adapter.execute(1)
                    }
                    -7 -> {
                        adapter.operand = 1
                        adapter.execute(4)
                        adapter.execute(5)
                        // Reads reader from a fetched instance, so later handlers can act on the
                        // reader that create copied in.
                        adapter.inputValue = (adapter.result as CancelReadingLambda).reader
                        adapter.execute(1)
                    }
                    -6 -> {
                        adapter.operand = 1
                        adapter.execute(4)
                        adapter.execute(5)
                        val argument = adapter.result
                        val created: Any?
                        try {
                            val owner = Class.forName(decoded(276, 331, table[538].toShort()))
                            val paramType = Class.forName(decoded(427, 338, table[538].toShort()))
                            // getDeclaredConstructor also finds a non-public constructor, but
                            // newInstance still fails if it is not accessible.
                            created = owner.getDeclaredConstructor(paramType).newInstance(argument)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        adapter.inputValue = created
                        adapter.execute(1)
                    }
                    -5 -> {
                        // Only pushes this label.
                        adapter.inputValue = "InternalReader cancelReading isAlreadyCancelled?: "
                        adapter.execute(1)
                    }
                    -4 -> {
                        adapter.operand = 1
                        adapter.execute(4)
                        adapter.execute(5)
                        val argument = adapter.result
                        try {
                            val owner = Class.forName(decoded(318, 339, (table[410] - 1).toByte().toShort()))
                            val methodName = decoded(304, 340, 72)
                            val paramType = Class.forName(decoded(291, 338, table[538].toShort()))
                            // The null receiver means a static method is called. Its return value
                            // is discarded.
                            owner.getMethod(methodName, paramType).invoke(null, argument)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    -3 -> {
                        adapter.operand = 1
                        adapter.execute(4)
                        adapter.execute(5)
                        adapter.operand = (adapter.result as CancelReadingLambda).savedState
                        adapter.execute(6)
                    }
                    -2 -> {
                        val start: Short = 379
                        // 379 AND 0x7bd is 313, so the class name is 41 characters built from
                        // table bytes 405 to 444.
                        val length = (start.toInt() and 0x7bd).toShort()
                        val returned: Any?
                        try {
                            val owner = Class.forName(decoded(start, length.toInt(), (table[410] - 1).toByte().toShort()))
                            // A static no-argument method. Its return value is pushed.
                            returned = owner.getMethod(decoded(339, 332, (-table[2]).toByte().toShort())).invoke(null)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        adapter.inputValue = returned
                        adapter.execute(1)
                    }
                    -1 -> {
                        // Jumps to position 63.
                        index = 63
                        continue
                    }
                    else -> {}
                }
                index = next
            } catch (e: Throwable) {
                // Only next values 93 to 97, meaning failures at indices 92 to 96, are handled. A
                // throw at index 95 resumes at 91 with the exception given to execute(28). One at
                // index 97 propagates to the caller.
                if (next < 93 || next > 97) {
                    throw e
                }
                adapter.inputValue = e
                adapter.execute(28)
                index = 91
            }
        }
    }

    /**
     * Companion state is created once per class load and shared by every instance and every
     * coroutine running this lambda.
     */
    companion object {
        /**
         * These are declared above the init block so their initialisers run first. Otherwise their
         * 0 and null would overwrite what loadStringTable stores.
         */
        private var stateCounter: Int = 0
        private var encodedStrings: ByteArray? = null

        init {
            loadStringTable()
        }

        /**
         * Both fields are written from adapter conditions and read back as operands across entry
         * points. A value left by one run is therefore seen by the next run of any instance.
         */
        private var lastState: Int = 0
        private var pendingState: Int = 1

        @JvmStatic
        internal fun loadStringTable() {
            val data = ByteArray(939)
            System.arraycopy("".toByteArray(Charsets.ISO_8859_1), 0, data, 0, 939)
            encodedStrings = data
            stateCounter = 141
        }

        /**
         * Builds a string of 354 - length bytes. The first byte is seed + 44, and each following
         * byte is the previous one minus the next table byte, read forward from index 784 - start.
         * Start 182 with length 283 gives 71 bytes from table bytes 602 to 671. Length 353 gives
         * one byte without reading the table.
         */
        private fun decodeString(start: Short, length: Int, seed: Short, output: Array<Any?>) {
            val table = encodedStrings
            var value = seed + 44
            var position = 783 - start
            // length must stay below 354. At 354 the buffer is empty and the first write overruns
            // it. Larger values give a negative size.
            val buffer = ByteArray(354 - length)
            val last = 353 - length
            var index = 0
            // With no table, the first byte is last - position instead. Only a one-byte result
            // avoids the table!! read below.
            if (table == null) {
                value = -position + last
            }
            while (true) {
                buffer[index] = value.toByte()
                position++
                if (index == last) {
                    // ISO-8859-1 maps each byte to exactly one char, so the string has as many
                    // characters as the buffer has bytes.
                    output[0] = String(buffer, Charsets.ISO_8859_1)
                    return
                }
                // position must stay below 939. The largest read here, for start 112, reaches byte
                // 783.
                val delta = table!![position]
                index++
                value = -delta + value
            }
        }

        private fun decoded(start: Short, length: Int, seed: Short): String {
            // decodeString returns its result through this one-slot array.
            val output = arrayOfNulls<Any?>(1)
            decodeString(start, length, seed, output)
            return output[0] as String
        }

        // Splits the decoded program text and parses each part into an opcode.
        private fun parseProgram(source: String): IntArray {
            val table = encodedStrings!!
            // Length 353 makes this a one-character separator computed from table byte 44 plus 44,
            // with no further table reads.
            val separator = decoded(427, 353, table[44].toShort())
            val parts: Array<*>
            try {
                val owner = Class.forName(decoded(427, 338, table[538].toShort()))
                val methodName = decoded(412, 349, (-table[534]).toByte().toShort())
                val paramType = Class.forName(decoded(427, 338, table[538].toShort()))
                // The program text is the receiver and the separator the one argument. The result
                // is treated as an array of parts.
                parts = owner.getMethod(methodName, paramType).invoke(source, separator) as Array<*>
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // There is one code per part, in order, so positions in the program are indices into
            // this array.
            val codes = IntArray(parts.size)
            for (index in parts.indices) {
                val part = parts[index]
                val value: Int
                try {
                    // Each part goes to a static one-argument method of the class decoded at (408,
                    // 337). A no-argument method on that same class then turns the boxed result
                    // into an Int. The class and method lookups are repeated for every part.
                    val parser = Class.forName(decoded(408, 337, table[538].toShort()))
                    // 347 AND 0xee is 74, so the seed here is a constant rather than a table byte.
                    val parseName = decoded(392, 347, (347 and 0xee).toByte().toShort())
                    val paramType = Class.forName(decoded(427, 338, table[538].toShort()))
                    val boxed = parser.getMethod(parseName, paramType).invoke(null, part)
                    val valueClass = Class.forName(decoded(408, 337, table[538].toShort()))
                    value = valueClass.getMethod(decoded(386, 346, (table[538] - 1).toByte().toShort()))
                        .invoke(boxed) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                codes[index] = value
            }
            return codes
        }
    }
}
