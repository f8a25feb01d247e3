@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package io.weldaria.softpos.kernelsdk.nfcreaders.readers

import io.weldaria.softpos.kernelsdk.utils.Beeper
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

internal class DorvovanReaderSuspendLambda2(continuation: Continuation<Any?>?) : SuspendLambda(
    2,
    continuation
), Function2<Any?, Any?, Any?> {
    private var label = 0

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val frame = InterpreterFrame(this, p1, p2)
        val data = stringData!!
        val length = data[140].toInt()
        val program = decode(data[1].toInt(), length, (length or 0x84).toShort().toInt())
        val opcodes = loadOpcodes(program)
        var index = 0
        // Each opcode is run by the frame; its result selects the next step.
        loop@ while (true) {
            val next = index + 1
            var target = 34
            try {
                when (frame.step(opcodes[index])) {
                    -20 -> {
                        index = 38
                        continue@loop
                    }
                    -19 -> {
                        frame.step(31)
                        if (frame.poppedInt != 37) {
                            target = 10
                        }
                        index = target
                        continue@loop
                    }
                    -18 -> {
                        frame.step(10)
                        throw frame.poppedObject as Throwable
                    }
                    -17 -> {
                        index = 39
                        continue@loop
                    }
                    -16 -> {
                        index = 41
                        continue@loop
                    }
                    -15 -> {
                        frame.step(16)
                        if (frame.poppedInt == 0) {
                            index = 32
                            continue@loop
                        }
                    }
                    -14 -> {
                        frame.pushedInt = 1
                        frame.step(4)
                        frame.step(15)
                        storedFlag = frame.poppedInt
                    }
                    -13 -> {
                        frame.pushedInt = storedInt
                        frame.step(6)
                    }
                    -12 -> {
                        index = 1
                        continue@loop
                    }
                    -11 -> {
                        index = 22
                        continue@loop
                    }
                    -10 -> {
                        frame.step(19)
                        if (frame.poppedInt == 0) {
                            index = 21
                            continue@loop
                        }
                    }
                    -9 -> {
                        frame.pushedInt = 1
                        frame.step(4)
                        frame.step(15)
                        storedInt = frame.poppedInt
                    }
                    -8 -> {
                        frame.pushedInt = storedFlag
                        frame.step(6)
                    }
                    -7 -> {
                        frame.step(10)
                        return frame.poppedObject
                    }
                    -6 -> {
                        index = 12
                        continue@loop
                    }
                    -5 -> {
                        index = 23
                        continue@loop
                    }
                    -4 -> {
                        frame.pushedInt = 3
                        frame.step(4)
                        frame.step(5)
                        val lambda = frame.poppedObject as DorvovanReaderSuspendLambda2
                        frame.step(5)
                        val scope = frame.poppedObject as CoroutineScope?
                        frame.step(5)
                        frame.pushedObject = lambda.invoke(scope, frame.poppedObject as Continuation<Unit>?)
                        frame.step(1)
                    }
                    -3 -> {
                        frame.pushedInt = 1
                        frame.step(4)
                        frame.step(5)
                        frame.pushedObject = frame.poppedObject
                        frame.step(1)
                    }
                    -2 -> {
                        frame.pushedInt = 1
                        frame.step(4)
                        frame.step(5)
                        frame.pushedObject = frame.poppedObject
                        frame.step(1)
                    }
                    -1 -> {
                        index = 7
                        continue@loop
                    }
                }
                index = next
            } catch (e: Throwable) {
                // Only steps 35..38 hand the error back to the frame; others propagate it.
                if (next < 35 || next > 38) {
                    throw e
                }
                frame.pushedObject = e
                frame.step(34)
                index = 33
            }
        }
    }

    fun invoke(scope: CoroutineScope?, continuation: Continuation<in Unit>?): Any? {
        val frame = InterpreterFrame(this, scope, continuation)
        val data = stringData!!
        val seed = data[1].toInt()
        val length = (seed or 0x8a).toShort().toInt()
        val program = decode(seed, length, length)
        val opcodes = loadOpcodes(program)
        var index = 0
        loop@ while (true) {
            var next = index + 1
            try {
                when (frame.step(opcodes[index])) {
                    -21 -> {
                        index = 39
                        continue@loop
                    }
                    -20 -> {
                        frame.step(31)
                        val value = frame.poppedInt
                        next = 25
                        if (value != 0 && value == 1) {
                            index = 13
                            continue@loop
                        }
                    }
                    -19 -> {
                        index = 1
                        continue@loop
                    }
                    -18 -> {
                        index = 38
                        continue@loop
                    }
                    -17 -> {
                        frame.step(16)
                        if (frame.poppedInt == 0) {
                            index = 37
                            continue@loop
                        }
                    }
                    -16 -> {
                        frame.pushedInt = 1
                        frame.step(4)
                        frame.step(15)
                        storedFlag = frame.poppedInt
                    }
                    -15 -> {
                        frame.pushedInt = storedInt
                        frame.step(6)
                    }
                    -14 -> {
                        frame.step(10)
                        throw frame.poppedObject as Throwable
                    }
                    -13 -> {
                        index = 40
                        continue@loop
                    }
                    -12 -> {
                        index = 42
                        continue@loop
                    }
                    -11 -> {
                        frame.step(19)
                        if (frame.poppedInt == 0) {
                            index = 23
                            continue@loop
                        }
                    }
                    -10 -> {
                        frame.pushedInt = 1
                        frame.step(4)
                        frame.step(15)
                        storedInt = frame.poppedInt
                    }
                    -9 -> {
                        frame.pushedInt = storedFlag
                        frame.step(6)
                    }
                    -8 -> {
                        frame.step(10)
                        return frame.poppedObject
                    }
                    -7 -> {
                        index = 29
                        continue@loop
                    }
                    -6 -> {
                        index = 15
                        continue@loop
                    }
                    -5 -> {
                        frame.pushedInt = 2
                        frame.step(4)
                        frame.step(5)
                        val lambda = frame.poppedObject as DorvovanReaderSuspendLambda2
                        frame.step(5)
                        frame.pushedObject = lambda.invokeSuspend(Result<Any?>(frame.poppedObject))
                        frame.step(1)
                    }
                    -4 -> {
                        val lookupData = stringData!!
                        val ownerClass = Class.forName(
                            decode((lookupData[190] + 1).toByte().toInt(), 222, lookupData[11].toInt())
                        )
                        frame.pushedObject = ownerClass.getField(
                            decode(lookupData[224].toInt(), 212, lookupData[4].toInt())
                        ).get(null)
                        frame.step(1)
                    }
                    -3 -> {
                        frame.pushedInt = 1
                        frame.step(4)
                        frame.step(5)
                        frame.pushedObject = frame.poppedObject as DorvovanReaderSuspendLambda2?
                        frame.step(1)
                    }
                    -2 -> {
                        frame.pushedInt = 3
                        frame.step(4)
                        frame.step(5)
                        val lambda = frame.poppedObject as DorvovanReaderSuspendLambda2
                        frame.step(5)
                        val value = frame.poppedObject
                        frame.step(5)
                        frame.pushedObject = lambda.create(value, frame.poppedObject as Continuation<*>)
                        frame.step(1)
                    }
                    -1 -> {
                        index = 9
                        continue@loop
                    }
                }
                index = next
            } catch (e: Throwable) {
                // Only steps 26..29 hand the error back to the frame; others propagate it.
                if (next < 26 || next > 29) {
                    throw e
                }
                frame.pushedObject = e
                frame.step(34)
                index = 24
            }
        }
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val frame = InterpreterFrame(this, value, completion)
        val data = stringData!!
        val seed = data[1].toInt()
        val program = decode(seed, (seed or 0xcc).toShort().toInt(), data[283].toInt())
        val opcodes = loadOpcodes(program)
        var index = 0
        loop@ while (true) {
            var next = index + 1
            when (frame.step(opcodes[index])) {
                -11 -> next = 8
                -10 -> next = 22
                -9 -> {
                    frame.step(16)
                    if (frame.poppedInt == 0) {
                        next = 21
                    }
                }
                -8 -> {
                    frame.pushedInt = 1
                    frame.step(4)
                    frame.step(15)
                    storedFlag = frame.poppedInt
                }
                -7 -> {
                    frame.pushedInt = storedInt
                    frame.step(6)
                }
                -6 -> {
                    frame.step(10)
                    return frame.poppedObject as Continuation<Unit>
                }
                -5 -> {
                    index = 1
                    continue@loop
                }
                -4 -> {
                    index = 10
                    continue@loop
                }
                -3 -> {
                    frame.pushedInt = 1
                    frame.step(4)
                    frame.step(5)
                    frame.pushedObject = frame.poppedObject
                    frame.step(1)
                }
                -2 -> {
                    frame.pushedInt = 1
                    frame.step(4)
                    frame.step(5)
                    frame.pushedObject = DorvovanReaderSuspendLambda2(frame.poppedObject as Continuation<Any?>?)
                    frame.step(1)
                }
                -1 -> {
                    index = 5
                    continue@loop
                }
            }
            index = next
        }
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val frame = InterpreterFrame(this, result.value)
        val data = stringData!!
        val program = decode(data[1].toInt(), 520, (decodeSeed or 0x11).toShort().toInt())
        val opcodes = loadOpcodes(program)
        var index = 0
        loop@ while (true) {
            var next = index + 1
            when (frame.step(opcodes[index])) {
                -20 -> {
                    index = 16
                    continue@loop
                }
                -19 -> next = 40
                -18 -> {
                    frame.step(19)
                    if (frame.poppedInt == 0) {
                        next = 39
                    }
                }
                -17 -> {
                    frame.pushedInt = 1
                    frame.step(4)
                    frame.step(15)
                    storedInt = frame.poppedInt
                }
                -16 -> {
                    frame.pushedInt = storedFlag
                    frame.step(6)
                }
                -15 -> {
                    index = 1
                    continue@loop
                }
                -14 -> {
                    index = 29
                    continue@loop
                }
                -13 -> {
                    frame.step(16)
                    if (frame.poppedInt == 0) {
                        index = 28
                        continue@loop
                    }
                }
                -12 -> {
                    frame.pushedInt = 1
                    frame.step(4)
                    frame.step(15)
                    storedFlag = frame.poppedInt
                }
                -11 -> {
                    frame.pushedInt = storedInt
                    frame.step(6)
                }
                -10 -> {
                    frame.step(10)
                    return frame.poppedObject
                }
                -9 -> {
                    index = 18
                    continue@loop
                }
                -8 -> {
                    index = 30
                    continue@loop
                }
                -7 -> {
                    val lookupData = stringData!!
                    val ownerClass = Class.forName(
                        decode((lookupData[190] + 1).toByte().toInt(), 222, lookupData[11].toInt())
                    )
                    frame.pushedObject = ownerClass.getField(
                        decode(lookupData[224].toInt(), 212, lookupData[4].toInt())
                    ).get(null)
                    frame.step(1)
                }
                -6 -> {
                    frame.pushedInt = 1
                    frame.step(4)
                    frame.step(5)
                    val target = frame.poppedObject
                    try {
                        val lookupData = stringData!!
                        val ownerClass = Class.forName(
                            decode(
                                53,
                                (decodeSeed or 0x90).toShort().toInt(),
                                (lookupData[126] - 1).toShort().toInt()
                            )
                        )
                        ownerClass.getMethod(decode(71, 225, lookupData[45].toInt())).invoke(target)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                -5 -> {
                    frame.pushedObject = Beeper.getInstance()
                    frame.step(1)
                }
                -4 -> {
                    frame.pushedInt = 1
                    frame.step(4)
                    frame.step(5)
                    val argument = frame.poppedObject
                    try {
                        val lookupData = stringData!!
                        val ownerClass = Class.forName(
                            decode((lookupData[190] + 1).toByte().toInt(), 290, lookupData[16].toInt())
                        )
                        val methodName = decode(
                            (decodeSeed and 0x1de).toByte().toInt(),
                            276,
                            lookupData[28].toInt()
                        )
                        val parameterClass = Class.forName(
                            decode(lookupData[190].toInt(), 263, lookupData[33].toInt())
                        )
                        ownerClass.getMethod(methodName, parameterClass).invoke(null, argument)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                -3 -> {
                    frame.pushedInt = 1
                    frame.step(4)
                    frame.step(5)
                    frame.pushedInt = (frame.poppedObject as DorvovanReaderSuspendLambda2).label
                    frame.step(6)
                }
                -2 -> {
                    val value: Any?
                    try {
                        val lookupData = stringData!!
                        val ownerClass = Class.forName(
                            decode((lookupData[190] + 1).toByte().toInt(), 351, lookupData[134].toInt())
                        )
                        value = ownerClass.getMethod(decode(59, 311, 311 and 0x5d)).invoke(null)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    frame.pushedObject = value
                    frame.step(1)
                }
                -1 -> {
                    index = 11
                    continue@loop
                }
            }
            index = next
        }
    }

    companion object {
        private var decodeSeed = 0
        private var stringData: ByteArray? = null

        init {
            loadData()
        }

        private var storedInt = 0
        private var storedFlag = 1

        /**
         * Decodes a string from the packed data table, starting at [offset] and
         * producing [length] + 1 characters.
         */
        private fun decode(seed: Int, offset: Int, length: Int): String {
            val data = stringData
            var value = seed + 44
            var position = 523 - offset
            val bytes = ByteArray(length + 1)
            var index = 0
            if (data == null) {
                value = length + position - 3
            }
            while (true) {
                position++
                bytes[index] = value.toByte()
                if (index == length) {
                    return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                }
                val delta = data!![position]
                index++
                value = value + delta - 3
            }
        }

        private fun loadData() {
            val bytes = ByteArray(656)
            System.arraycopy("".toByteArray(charset("ISO-8859-1")), 0, bytes, 0, 656)
            stringData = bytes
            decodeSeed = 104
        }

        /**
         * Turns the encoded [program] into the opcode list run by the frame.
         * Reflection failures are rethrown as their cause when there is one.
         */
        private fun loadOpcodes(program: String): IntArray {
            val data = stringData!!
            val length = data[140].toInt()
            val argument = decode(length, (length or 0x18f).toShort().toInt(), length)
            try {
                val ownerClass = Class.forName(decode(data[190].toInt(), 399, data[33].toInt()))
                val methodName = decode(71, 384, data[6].toInt())
                val parameterClass = Class.forName(decode(data[190].toInt(), 399, data[33].toInt()))
                val parts = ownerClass.getMethod(methodName, parameterClass).invoke(program, argument) as Array<Any?>
                val opcodes = IntArray(parts.size)
                for (index in parts.indices) {
                    val seed = decodeSeed
                    val convertClass = Class.forName(
                        decode(data[190].toInt(), (seed or 0x114).toShort().toInt(), data[37].toInt())
                    )
                    val convertName = decode(74, (seed or 0x104).toShort().toInt(), data[62].toInt())
                    val convertParameter = Class.forName(decode(data[190].toInt(), 399, data[33].toInt()))
                    val converted = convertClass.getMethod(convertName, convertParameter).invoke(null, parts[index])
                    val resultClass = Class.forName(
                        decode(data[190].toInt(), (seed or 0x114).toShort().toInt(), data[37].toInt())
                    )
                    val resultName = decode((-data[178]).toByte().toInt(), 358, data[4].toInt())
                    opcodes[index] = resultClass.getMethod(resultName).invoke(converted) as Int
                }
                return opcodes
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }
}
