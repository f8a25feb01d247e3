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

internal class CancelReadingLambda(
    private var reader: InternalReader,
    completion: Continuation<in CancelReadingLambda>?,
) : SuspendLambda(2, completion as Continuation<Any?>?), Function2<Any?, Any?, Any?> {
    private var savedState: Int = 0

    // Every body below decodes an opcode program and runs it through the adapter.
    override fun invoke(scope: Any?, completion: Any?): Any? {
        val adapter = PickingMockCardAlertKtPickingMockCardAlertadapter1(this, scope, completion)
        val table = encodedStrings!!
        val first = table[44].toShort()
        val program = decoded(first, (first.toInt() or 0xc6).toShort().toInt(), table[3].toShort())
        val codes = parseProgram(program)
        var index = 0
        while (true) {
            val next = index + 1
            try {
                val code = adapter.step(codes[index])
                index = 8
                when (code) {
                    -18 -> {
                        index = 44
                        continue
                    }
                    -17 -> {
                        adapter.step(26)
                        val flag = adapter.intResult
                        if (flag != 29 && flag == 42) {
                            index = 37
                            continue
                        }
                        index = 1
                        continue
                    }
                    -16 -> {
                        adapter.step(13)
                        throw adapter.objectResult as Throwable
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
                        adapter.step(19)
                        if (adapter.intResult == 0) {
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
                        adapter.step(19)
                        if (adapter.intResult == 0) {
                            index = 23
                            continue
                        }
                    }
                    -9 -> {
                        adapter.intOperand = 1
                        adapter.step(4)
                        adapter.step(8)
                        lastState = adapter.intResult
                    }
                    -8 -> {
                        adapter.intOperand = pendingState
                        adapter.step(6)
                    }
                    -7 -> {
                        adapter.step(13)
                        return adapter.objectResult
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
                        adapter.intOperand = 3
                        adapter.step(4)
                        adapter.step(5)
                        val lambda = adapter.objectResult as CancelReadingLambda
                        adapter.step(5)
                        val coroutineScope = adapter.objectResult as CoroutineScope
                        adapter.step(5)
                        adapter.objectOperand = lambda.invokeWithScope(
                            coroutineScope,
                            adapter.objectResult as Continuation<in Unit>
                        )
                        adapter.step(1)
                    }
                    -3 -> {
                        adapter.intOperand = 1
                        adapter.step(4)
                        adapter.step(5)
                        adapter.objectOperand = adapter.objectResult
                        adapter.step(1)
                    }
                    -2 -> {
                        adapter.intOperand = 1
                        adapter.step(4)
                        adapter.step(5)
                        adapter.objectOperand = adapter.objectResult
                        adapter.step(1)
                    }
                    -1 -> continue
                    else -> {}
                }
                index = next
            } catch (e: Throwable) {
                if (next < 42 || next > 44) {
                    throw e
                }
                adapter.objectOperand = e
                adapter.step(28)
                index = 36
            }
        }
    }

    fun invokeWithScope(scope: CoroutineScope, continuation: Continuation<in Unit>): Any? {
        val adapter = PickingMockCardAlertKtPickingMockCardAlertadapter1(this, scope, continuation)
        val start: Short = 112
        val table = encodedStrings!!
        val program = decoded(start, (start.toInt() or 0x81).toShort().toInt(), table[3].toShort())
        val codes = parseProgram(program)
        var index = 0
        while (true) {
            var next = index + 1
            when (adapter.step(codes[index])) {
                -18 -> next = 11
                -17 -> next = 34
                -16 -> {
                    adapter.step(19)
                    if (adapter.intResult == 0) {
                        next = 33
                    }
                }
                -15 -> {
                    adapter.intOperand = 1
                    adapter.step(4)
                    adapter.step(8)
                    lastState = adapter.intResult
                }
                -14 -> {
                    adapter.intOperand = pendingState
                    adapter.step(6)
                }
                -13 -> {
                    index = 1
                    continue
                }
                -12 -> next = 23
                -11 -> {
                    adapter.step(10)
                    if (adapter.intResult == 0) {
                        next = 22
                    }
                }
                -10 -> {
                    adapter.intOperand = 1
                    adapter.step(4)
                    adapter.step(8)
                    pendingState = adapter.intResult
                }
                -9 -> {
                    adapter.intOperand = lastState
                    adapter.step(6)
                }
                -8 -> {
                    adapter.step(13)
                    return adapter.objectResult
                }
                -7 -> {
                    index = 13
                    continue
                }
                -6 -> next = 24
                -5 -> {
                    adapter.intOperand = 2
                    adapter.step(4)
                    adapter.step(5)
                    val lambda = adapter.objectResult as CancelReadingLambda
                    adapter.step(5)
                    adapter.objectOperand = lambda.invokeSuspend(Result<Any?>(adapter.objectResult))
                    adapter.step(1)
                }
                -4 -> {
                    val owner = Class.forName(decoded(199, 343, (table[410] - 1).toByte().toShort()))
                    val fieldName = decoded((stateCounter or 0x30).toShort(), 346, (table[400] - 1).toByte().toShort())
                    adapter.objectOperand = owner.getField(fieldName).get(null)
                    adapter.step(1)
                }
                -3 -> {
                    adapter.intOperand = 1
                    adapter.step(4)
                    adapter.step(5)
                    adapter.objectOperand = adapter.objectResult as CancelReadingLambda
                    adapter.step(1)
                }
                -2 -> {
                    adapter.intOperand = 3
                    adapter.step(4)
                    adapter.step(5)
                    val lambda = adapter.objectResult as CancelReadingLambda
                    adapter.step(5)
                    val value = adapter.objectResult
                    adapter.step(5)
                    adapter.objectOperand = lambda.create(value, adapter.objectResult as Continuation<*>)
                    adapter.step(1)
                }
                -1 -> {
                    index = 8
                    continue
                }
                else -> {}
            }
            index = next
        }
    }

    public override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val adapter = PickingMockCardAlertKtPickingMockCardAlertadapter1(this, value, completion)
        val table = encodedStrings!!
        val program = decoded(182, 283, table[3].toShort())
        val codes = parseProgram(program)
        var index = 0
        while (true) {
            val next = index + 1
            when (adapter.step(codes[index])) {
                -12 -> {
                    index = 10
                    continue
                }
                -11 -> {
                    index = 22
                    continue
                }
                -10 -> {
                    adapter.step(19)
                    if (adapter.intResult == 0) {
                        index = 21
                        continue
                    }
                }
                -9 -> {
                    adapter.intOperand = 1
                    adapter.step(4)
                    adapter.step(8)
                    lastState = adapter.intResult
                }
                -8 -> {
                    adapter.intOperand = pendingState
                    adapter.step(6)
                }
                -7 -> {
                    adapter.step(13)
                    return adapter.objectResult as Continuation<Unit>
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
                    adapter.intOperand = 1
                    adapter.step(4)
                    adapter.step(5)
                    adapter.objectOperand = adapter.objectResult
                    adapter.step(1)
                }
                -3 -> {
                    adapter.intOperand = 2
                    adapter.step(4)
                    adapter.step(5)
                    val owner = adapter.objectResult as InternalReader
                    adapter.step(5)
                    adapter.objectOperand = CancelReadingLambda(
                        owner,
                        adapter.objectResult as Continuation<in CancelReadingLambda>?
                    )
                    adapter.step(1)
                }
                -2 -> {
                    adapter.intOperand = 1
                    adapter.step(4)
                    adapter.step(5)
                    adapter.objectOperand = (adapter.objectResult as CancelReadingLambda).reader
                    adapter.step(1)
                }
                -1 -> {
                    index = 7
                    continue
                }
                else -> {}
            }
            index = next
        }
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val adapter = PickingMockCardAlertKtPickingMockCardAlertadapter1(this, result.value)
        val table = encodedStrings!!
        val program = decoded(780, table[44].toShort().toInt(), table[3].toShort())
        val codes = parseProgram(program)
        var index = 0
        while (true) {
            var next = index + 1
            try {
                when (adapter.step(codes[index])) {
                    -52 -> {
                        index = 102
                        continue
                    }
                    -51 -> {
                        adapter.step(26)
                        val flag = adapter.intResult
                        next = 32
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
                        adapter.step(26)
                        if (adapter.intResult != 0) {
                            index = 69
                            continue
                        }
                        index = 92
                        continue
                    }
                    -48 -> {
                        adapter.step(13)
                        throw adapter.objectResult as Throwable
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
                        adapter.step(10)
                        if (adapter.intResult == 0) {
                            index = 90
                            continue
                        }
                    }
                    -44 -> {
                        adapter.intOperand = 1
                        adapter.step(4)
                        adapter.step(8)
                        pendingState = adapter.intResult
                    }
                    -43 -> {
                        adapter.intOperand = lastState
                        adapter.step(6)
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
                        adapter.step(19)
                        if (adapter.intResult == 0) {
                            index = 80
                            continue
                        }
                    }
                    -39 -> {
                        adapter.intOperand = 1
                        adapter.step(4)
                        adapter.step(8)
                        lastState = adapter.intResult
                    }
                    -38 -> {
                        adapter.intOperand = pendingState
                        adapter.step(6)
                    }
                    -37 -> {
                        adapter.step(13)
                        return adapter.objectResult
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
                        val owner = Class.forName(decoded(199, 343, (table[410] - 1).toByte().toShort()))
                        val fieldName = decoded((stateCounter or 0x30).toShort(), 346, (table[400] - 1).toByte().toShort())
                        adapter.objectOperand = owner.getField(fieldName).get(null)
                        adapter.step(1)
                    }
                    -33 -> {
                        index = 71
                        continue
                    }
                    -32 -> {
                        adapter.intOperand = 2
                        adapter.step(4)
                        adapter.step(5)
                        val callBack = adapter.objectResult as KernelCallBack
                        adapter.step(5)
                        callBack.updateReaderState(adapter.objectResult as KernelState)
                    }
                    -31 -> {
                        adapter.intOperand = 1
                        adapter.step(4)
                        adapter.step(5)
                        adapter.objectOperand = adapter.objectResult as KernelState
                        adapter.step(1)
                    }
                    -30 -> {
                        adapter.intOperand = 1
                        adapter.step(4)
                        adapter.step(5)
                        val error = adapter.objectResult as KernelError
                        adapter.objectOperand = KernelState.Error(error)
                        adapter.step(1)
                    }
                    -29 -> {
                        adapter.intOperand = 1
                        adapter.step(4)
                        adapter.step(5)
                        adapter.objectOperand = adapter.objectResult as KernelError
                        adapter.step(1)
                    }
                    -28 -> {
                        adapter.objectOperand = KernelError.TransactionCancelledError
                        adapter.step(1)
                    }
                    -27 -> {
                        adapter.intOperand = 1
                        adapter.step(4)
                        adapter.step(5)
                        adapter.objectOperand = InternalReader.accessCallBack(adapter.objectResult as InternalReader)
                        adapter.step(1)
                    }
                    -26 -> {
                        adapter.objectOperand = "InternalReader cancelReading called while reader is still working, returning TransactionCancelledError"
                        adapter.step(1)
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
                        adapter.step(10)
                        if (adapter.intResult == 0) {
                            index = 48
                            continue
                        }
                    }
                    -22 -> {
                        adapter.intOperand = 1
                        adapter.step(4)
                        adapter.step(5)
                        InternalReader.accessRelease(adapter.objectResult as InternalReader)
                    }
                    -21 -> {
                        adapter.intOperand = 1
                        adapter.step(4)
                        adapter.step(5)
                        InternalReader.accessReset(adapter.objectResult as InternalReader)
                    }
                    -20 -> {
                        adapter.intOperand = 1
                        adapter.step(4)
                        adapter.step(5)
                        InternalReader.accessClear(adapter.objectResult as InternalReader)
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
                        adapter.step(10)
                        if (adapter.intResult == 0) {
                            index = 31
                            continue
                        }
                    }
                    -16 -> {
                        adapter.intOperand = 2
                        adapter.step(4)
                        adapter.step(5)
                        val target = adapter.objectResult
                        adapter.step(8)
                        val flag = adapter.intResult != 0
                        val answer: Int
                        try {
                            val owner = Class.forName(decoded(254, 313, table[538].toShort()))
                            val methodName = decoded((stateCounter or 0x42).toShort(), 345, (-table[2]).toByte().toShort())
                            answer = if (owner.getMethod(methodName, Boolean::class.javaPrimitiveType)
                                    .invoke(target, flag) as Boolean
                            ) 1 else 0
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        adapter.intOperand = answer
                        adapter.step(6)
                    }
                    -15 -> {
                        adapter.intOperand = 1
                        adapter.step(4)
                        adapter.step(5)
                        adapter.objectOperand = KernelLogger.log(adapter.objectResult as String)
                        adapter.step(1)
                    }
                    -14 -> {
                        adapter.intOperand = 1
                        adapter.step(4)
                        adapter.step(5)
                        adapter.objectOperand = adapter.objectResult!!.toString()
                        adapter.step(1)
                    }
                    -13 -> {
                        adapter.intOperand = 1
                        adapter.step(4)
                        adapter.step(5)
                        val arguments = arrayOf<Any?>(adapter.objectResult as InternalReader)
                        val firstTime = SystemClock.uptimeMillis().toInt()
                        val secondTime = SystemClock.uptimeMillis().toInt()
                        val noise = Random().nextInt(2127855164)
                        adapter.objectOperand = InternalReader.accessAlreadyCancelled(
                            arguments,
                            secondTime, android.os.Process.getElapsedCpuTime().toInt(),
                            noise, firstTime, 1346792568, -1346792567
                        ) as AtomicBoolean
                        adapter.step(1)
                    }
                    -12 -> {
                        adapter.intOperand = 2
                        adapter.step(4)
                        adapter.step(5)
                        val target = adapter.objectResult
                        adapter.step(5)
                        val argument = adapter.objectResult
                        val returned: Any?
                        try {
                            val owner = Class.forName(decoded(276, 331, table[538].toShort()))
                            val methodName = decoded(212, 348, table[556].toShort())
                            val paramType = Class.forName(decoded(427, 338, table[538].toShort()))
                            returned = owner.getMethod(methodName, paramType).invoke(target, argument)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        adapter.objectOperand = returned
                        adapter.step(1)
                    }
                    -11 -> {
                        adapter.objectOperand = " isTrxFinished?: "
                        adapter.step(1)
                    }
                    -10 -> {
                        adapter.intOperand = 2
                        adapter.step(4)
                        adapter.step(5)
                        val target = adapter.objectResult
                        adapter.step(8)
                        val flag = adapter.intResult != 0
                        val returned: Any?
                        try {
                            val owner = Class.forName(decoded(276, 331, table[538].toShort()))
                            val methodName = decoded(212, 348, table[556].toShort())
                            returned = owner.getMethod(methodName, Boolean::class.javaPrimitiveType)
                                .invoke(target, flag)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        adapter.objectOperand = returned
                        adapter.step(1)
                    }
                    -9 -> {
                        adapter.intOperand = 1
                        adapter.step(4)
                        adapter.step(5)
                        val target = adapter.objectResult
                        val answer: Int
                        try {
                            val owner = Class.forName(decoded(254, 313, table[538].toShort()))
                            val methodName = decoded(214, 351, (-table[2]).toByte().toShort())
                            answer = if (owner.getMethod(methodName).invoke(target) as Boolean) 1 else 0
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        adapter.intOperand = answer
                        adapter.step(6)
                    }
                    -8 -> {
                        adapter.intOperand = 1
                        adapter.step(4)
                        adapter.step(5)
                        adapter.objectOperand = InternalReader.accessTrxFinished(adapter.objectResult as InternalReader)
                        adapter.step(1)
                    }
                    -7 -> {
                        adapter.intOperand = 1
                        adapter.step(4)
                        adapter.step(5)
                        adapter.objectOperand = (adapter.objectResult as CancelReadingLambda).reader
                        adapter.step(1)
                    }
                    -6 -> {
                        adapter.intOperand = 1
                        adapter.step(4)
                        adapter.step(5)
                        val argument = adapter.objectResult
                        val created: Any?
                        try {
                            val owner = Class.forName(decoded(276, 331, table[538].toShort()))
                            val paramType = Class.forName(decoded(427, 338, table[538].toShort()))
                            created = owner.getDeclaredConstructor(paramType).newInstance(argument)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        adapter.objectOperand = created
                        adapter.step(1)
                    }
                    -5 -> {
                        adapter.objectOperand = "InternalReader cancelReading isAlreadyCancelled?: "
                        adapter.step(1)
                    }
                    -4 -> {
                        adapter.intOperand = 1
                        adapter.step(4)
                        adapter.step(5)
                        val argument = adapter.objectResult
                        try {
                            val owner = Class.forName(decoded(318, 339, (table[410] - 1).toByte().toShort()))
                            val methodName = decoded(304, 340, 72)
                            val paramType = Class.forName(decoded(291, 338, table[538].toShort()))
                            owner.getMethod(methodName, paramType).invoke(null, argument)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    -3 -> {
                        adapter.intOperand = 1
                        adapter.step(4)
                        adapter.step(5)
                        adapter.intOperand = (adapter.objectResult as CancelReadingLambda).savedState
                        adapter.step(6)
                    }
                    -2 -> {
                        val start: Short = 379
                        val length = (start.toInt() and 0x7bd).toShort()
                        val returned: Any?
                        try {
                            val owner = Class.forName(decoded(start, length.toInt(), (table[410] - 1).toByte().toShort()))
                            returned = owner.getMethod(decoded(339, 332, (-table[2]).toByte().toShort())).invoke(null)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        adapter.objectOperand = returned
                        adapter.step(1)
                    }
                    -1 -> {
                        index = 63
                        continue
                    }
                    else -> {}
                }
                index = next
            } catch (e: Throwable) {
                if (next < 93 || next > 97) {
                    throw e
                }
                adapter.objectOperand = e
                adapter.step(28)
                index = 91
            }
        }
    }

    companion object {
        private var stateCounter: Int = 0
        private var encodedStrings: ByteArray? = null

        init {
            loadStringTable()
        }

        private var lastState: Int = 0
        private var pendingState: Int = 1

        @JvmStatic
        internal fun loadStringTable() {
            val data = ByteArray(939)
            System.arraycopy("".toByteArray(Charsets.ISO_8859_1), 0, data, 0, 939)
            encodedStrings = data
            stateCounter = 141
        }

        private fun decodeString(start: Short, length: Int, seed: Short, output: Array<Any?>) {
            val table = encodedStrings
            var value = seed + 44
            var position = 783 - start
            val buffer = ByteArray(354 - length)
            val last = 353 - length
            var index = 0
            if (table == null) {
                value = -position + last
            }
            while (true) {
                buffer[index] = value.toByte()
                position++
                if (index == last) {
                    output[0] = String(buffer, Charsets.ISO_8859_1)
                    return
                }
                val delta = table!![position]
                index++
                value = -delta + value
            }
        }

        private fun decoded(start: Short, length: Int, seed: Short): String {
            val output = arrayOfNulls<Any?>(1)
            decodeString(start, length, seed, output)
            return output[0] as String
        }

        // Splits the decoded program text and parses each part into an opcode.
        private fun parseProgram(source: String): IntArray {
            val table = encodedStrings!!
            val separator = decoded(427, 353, table[44].toShort())
            val parts: Array<*>
            try {
                val owner = Class.forName(decoded(427, 338, table[538].toShort()))
                val methodName = decoded(412, 349, (-table[534]).toByte().toShort())
                val paramType = Class.forName(decoded(427, 338, table[538].toShort()))
                parts = owner.getMethod(methodName, paramType).invoke(source, separator) as Array<*>
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val codes = IntArray(parts.size)
            for (index in parts.indices) {
                val part = parts[index]
                val value: Int
                try {
                    val parser = Class.forName(decoded(408, 337, table[538].toShort()))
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
