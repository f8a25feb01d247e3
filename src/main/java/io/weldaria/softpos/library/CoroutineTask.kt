@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package io.weldaria.softpos.library

import android.graphics.Color
import android.view.KeyEvent
import android.view.ViewConfiguration
import io.weldaria.softpos.b.MethodLookup
import java.lang.reflect.Method
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

internal class CoroutineTask(
    value: Any?,
    continuation: Continuation<in CoroutineTask>?
) : SuspendLambda(2, continuation as Continuation<Any?>?), Function2<Any?, Any?, Any?> {

    companion object {
        private var stringKey: Int
        private var stringTable: ByteArray?
        private var stateCounter: Int
        private var stateFlag: Int

        init {
            stringKey = 0
            stringTable = null
            loadStringTable()
            stateCounter = 0
            stateFlag = 1
        }

        /* Rebuilds a string from the encoded byte table; the result is stored in out[0]. */
        private fun decode(offset: Int, seed: Int, lengthKey: Int, out: Array<Any?>) {
            var index = 811 - offset
            var value = seed + 44
            val table = stringTable
            val bytes = ByteArray(264 - lengthKey)
            val last = 263 - lengthKey
            var position = 0
            if (table == null) {
                value = last + value - 6
            }
            while (true) {
                index++
                bytes[position] = value.toByte()
                if (position == last) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                position++
                value = value + table!![index] - 6
            }
        }

        internal fun loadStringTable() {
            val bytes = ByteArray(935)
            System.arraycopy(""
                .toByteArray(Charsets.ISO_8859_1), 0, bytes, 0, 935)
            stringTable = bytes
            stringKey = 222
        }
    }

    private var resumeIndex: Int = 0
    private var capturedValue: Any? = value

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val frame = VmFrame(this, p1, p2)
        val table = stringTable!!
        val programOut = arrayOfNulls<Any>(1)
        decode(table[8].toInt(), table[5].toInt(), stringKey and 0x3ad, programOut)
        val program = programOut[0] as String
        val separatorOut = arrayOfNulls<Any>(1)
        decode(545, table[8].toInt(), table[8].toInt() or 0x107, separatorOut)
        val separator = separatorOut[0] as String
        // Decodes the opcode list that drives the dispatch loop below.
        val parts = try {
            val args = arrayOf<Any?>(separator)
            val classOut = arrayOfNulls<Any>(1)
            decode(545, table[436].toInt(), table[436].toInt() shl 2, classOut)
            val ownerClass = Class.forName(classOut[0] as String)
            val methodOut = arrayOfNulls<Any>(1)
            decode(530, table[1].toInt(), 259, methodOut)
            val methodName = methodOut[0] as String
            val types = arrayOfNulls<Class<*>>(1)
            val typeOut = arrayOfNulls<Any>(1)
            decode(545, table[436].toInt(), table[436].toInt() shl 2, typeOut)
            types[0] = Class.forName(typeOut[0] as String)
            ownerClass.getMethod(methodName, *types).invoke(program, *args) as Array<Any?>
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val opcodes = IntArray(parts.size)
        for (index in parts.indices) {
            val opcode = try {
                val args = arrayOf(parts[index])
                val classOut = arrayOfNulls<Any>(1)
                decode(526, table[436].toInt(), 247, classOut)
                val ownerClass = Class.forName(classOut[0] as String)
                val key = stringKey or 0x120
                val methodOut = arrayOfNulls<Any>(1)
                decode(key, (key and 0x4b).toByte().toInt(), 257, methodOut)
                val methodName = methodOut[0] as String
                val types = arrayOfNulls<Class<*>>(1)
                val typeOut = arrayOfNulls<Any>(1)
                decode(545, table[436].toInt(), table[436].toInt() shl 2, typeOut)
                types[0] = Class.forName(typeOut[0] as String)
                val parsed = ownerClass.getMethod(methodName, *types).invoke(null, *args)
                val valueClassOut = arrayOfNulls<Any>(1)
                decode(526, table[436].toInt(), 247, valueClassOut)
                val valueClass = Class.forName(valueClassOut[0] as String)
                val valueOut = arrayOfNulls<Any>(1)
                decode(504, (table[436] - 1).toByte().toInt(), 256, valueOut)
                valueClass.getMethod(valueOut[0] as String).invoke(parsed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            opcodes[index] = opcode
        }
        // Dispatch loop: the frame executes each opcode and the result selects the next step.
        var pc = 0
        while (true) {
            val next = pc + 1
            try {
                when (frame.execute(opcodes[pc])) {
                    -16 -> pc = 35
                    -15 -> {
                        frame.execute(6)
                        val flag = frame.intRegister
                        if (flag != 0 && flag == 1) {
                            pc = 25
                        } else {
                            pc = 1
                        }
                    }
                    -14 -> {
                        frame.intOperand = 1
                        frame.execute(2)
                        frame.execute(3)
                        frame.intOperand = frame.objectRegister!!.hashCode()
                        frame.execute(4)
                        pc = next
                    }
                    -13 -> {
                        frame.execute(13)
                        throw frame.objectRegister as Throwable
                    }
                    -12 -> pc = 36
                    -11 -> pc = 38
                    -10 -> {
                        pc = 23
                        frame.execute(23)
                        if (frame.intRegister != 0) {
                            pc = next
                        }
                    }
                    -9 -> {
                        frame.intOperand = 1
                        frame.execute(2)
                        frame.execute(10)
                        stateFlag = frame.intRegister
                        pc = next
                    }
                    -8 -> {
                        frame.intOperand = stateCounter
                        frame.execute(4)
                        pc = next
                    }
                    -7 -> {
                        frame.execute(13)
                        return frame.objectRegister
                    }
                    -6 -> pc = 14
                    -5 -> pc = 12
                    -4 -> {
                        frame.intOperand = 3
                        frame.execute(2)
                        frame.execute(3)
                        val task = frame.objectRegister as CoroutineTask?
                        frame.execute(3)
                        val scope = frame.objectRegister as CoroutineScope?
                        frame.execute(3)
                        frame.objectOperand = task!!.invoke(scope,
                            frame.objectRegister as Continuation<Unit>?)
                        frame.execute(1)
                        pc = next
                    }
                    -3 -> {
                        frame.intOperand = 1
                        frame.execute(2)
                        frame.execute(3)
                        frame.objectOperand = frame.objectRegister
                        frame.execute(1)
                        pc = next
                    }
                    -2 -> {
                        frame.intOperand = 1
                        frame.execute(2)
                        frame.execute(3)
                        frame.objectOperand = frame.objectRegister
                        frame.execute(1)
                        pc = next
                    }
                    -1 -> pc = 7
                    else -> pc = next
                }
            } catch (e: Throwable) {
                if (next < 31 || next > 35) {
                    throw e
                }
                frame.objectOperand = e
                frame.execute(31)
                pc = 24
            }
        }
    }

    fun invoke(scope: CoroutineScope?, continuation: Continuation<in Unit>?): Any? {
        val frame = VmFrame(this, scope, continuation)
        val key = stringKey
        val table = stringTable!!
        val programOut = arrayOfNulls<Any>(1)
        decode(key and 0x3a0, table[5].toInt(), key and 0x3b8, programOut)
        val program = programOut[0] as String
        val separatorOut = arrayOfNulls<Any>(1)
        decode(545, table[8].toInt(), table[8].toInt() or 0x107, separatorOut)
        val separator = separatorOut[0] as String
        // Decodes the opcode list that drives the dispatch loop below.
        val parts = try {
            val args = arrayOf<Any?>(separator)
            val classOut = arrayOfNulls<Any>(1)
            decode(545, table[436].toInt(), table[436].toInt() shl 2, classOut)
            val ownerClass = Class.forName(classOut[0] as String)
            val methodOut = arrayOfNulls<Any>(1)
            decode(530, table[1].toInt(), 259, methodOut)
            val methodName = methodOut[0] as String
            val types = arrayOfNulls<Class<*>>(1)
            val typeOut = arrayOfNulls<Any>(1)
            decode(545, table[436].toInt(), table[436].toInt() shl 2, typeOut)
            types[0] = Class.forName(typeOut[0] as String)
            ownerClass.getMethod(methodName, *types).invoke(program, *args) as Array<Any?>
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val opcodes = IntArray(parts.size)
        for (index in parts.indices) {
            val opcode = try {
                val args = arrayOf(parts[index])
                val classOut = arrayOfNulls<Any>(1)
                decode(526, table[436].toInt(), 247, classOut)
                val ownerClass = Class.forName(classOut[0] as String)
                val methodKey = stringKey or 0x120
                val methodOut = arrayOfNulls<Any>(1)
                decode(methodKey, (methodKey and 0x4b).toByte().toInt(), 257, methodOut)
                val methodName = methodOut[0] as String
                val types = arrayOfNulls<Class<*>>(1)
                val typeOut = arrayOfNulls<Any>(1)
                decode(545, table[436].toInt(), table[436].toInt() shl 2, typeOut)
                types[0] = Class.forName(typeOut[0] as String)
                val parsed = ownerClass.getMethod(methodName, *types).invoke(null, *args)
                val valueClassOut = arrayOfNulls<Any>(1)
                decode(526, table[436].toInt(), 247, valueClassOut)
                val valueClass = Class.forName(valueClassOut[0] as String)
                val valueOut = arrayOfNulls<Any>(1)
                decode(504, (table[436] - 1).toByte().toInt(), 256, valueOut)
                valueClass.getMethod(valueOut[0] as String).invoke(parsed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            opcodes[index] = opcode
        }
        // Dispatch loop: the frame executes each opcode and the result selects the next step.
        var pc = 0
        while (true) {
            val next = pc + 1
            when (frame.execute(opcodes[pc])) {
                -16 -> {
                    pc = 12
                    continue
                }
                -15 -> {
                    pc = 34
                    continue
                }
                -14 -> {
                    frame.execute(23)
                    if (frame.intRegister == 0) {
                        pc = 33
                        continue
                    }
                }
                -13 -> {
                    pc = 1
                    continue
                }
                -12 -> {
                    pc = 24
                    continue
                }
                -11 -> {
                    frame.execute(23)
                    if (frame.intRegister == 0) {
                        pc = 23
                        continue
                    }
                }
                -10 -> {
                    frame.intOperand = 1
                    frame.execute(2)
                    frame.execute(10)
                    stateFlag = frame.intRegister
                }
                -9 -> {
                    frame.intOperand = stateCounter
                    frame.execute(4)
                }
                -8 -> {
                    frame.execute(13)
                    return frame.objectRegister
                }
                -7 -> {
                    pc = 14
                    continue
                }
                -6 -> {
                    pc = 25
                    continue
                }
                -5 -> {
                    frame.intOperand = 2
                    frame.execute(2)
                    frame.execute(3)
                    val task = frame.objectRegister as CoroutineTask?
                    frame.execute(3)
                    val result = task!!.invokeSuspend(Result.success(frame.objectRegister))
                    frame.objectOperand = result
                    frame.execute(1)
                }
                -4 -> {
                    val classOut = arrayOfNulls<Any>(1)
                    decode(table[17].toInt(), (-table[331]).toByte().toInt(), 253, classOut)
                    val ownerClass = Class.forName(classOut[0] as String)
                    val fieldOut = arrayOfNulls<Any>(1)
                    decode(table[6].toInt(), table[307].toInt(), 256, fieldOut)
                    val result = ownerClass.getField(fieldOut[0] as String).get(null)
                    frame.objectOperand = result
                    frame.execute(1)
                }
                -3 -> {
                    frame.intOperand = 1
                    frame.execute(2)
                    frame.execute(3)
                    val task = frame.objectRegister as CoroutineTask?
                    frame.objectOperand = task
                    frame.execute(1)
                }
                -2 -> {
                    frame.intOperand = 3
                    frame.execute(2)
                    frame.execute(3)
                    val task = frame.objectRegister as CoroutineTask?
                    frame.execute(3)
                    val value = frame.objectRegister
                    frame.execute(3)
                    val created = task!!.create(value, frame.objectRegister as Continuation<*>)
                    frame.objectOperand = created
                    frame.execute(1)
                }
                -1 -> {
                    pc = 9
                    continue
                }
                else -> {
                }
            }
            pc = next
        }
    }

    public override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val frame = VmFrame(this, value, completion)
        val programOffset = stringKey + 5
        val table = stringTable!!
        val programOut = arrayOfNulls<Any>(1)
        decode(programOffset, table[5].toInt(), 164, programOut)
        val program = programOut[0] as String
        val separatorOut = arrayOfNulls<Any>(1)
        decode(545, table[8].toInt(), table[8].toInt() or 0x107, separatorOut)
        val separator = separatorOut[0] as String
        // Decodes the opcode list that drives the dispatch loop below.
        val parts = try {
            val args = arrayOf<Any?>(separator)
            val classOut = arrayOfNulls<Any>(1)
            decode(545, table[436].toInt(), table[436].toInt() shl 2, classOut)
            val ownerClass = Class.forName(classOut[0] as String)
            val methodOut = arrayOfNulls<Any>(1)
            decode(530, table[1].toInt(), 259, methodOut)
            val methodName = methodOut[0] as String
            val types = arrayOfNulls<Class<*>>(1)
            val typeOut = arrayOfNulls<Any>(1)
            decode(545, table[436].toInt(), table[436].toInt() shl 2, typeOut)
            types[0] = Class.forName(typeOut[0] as String)
            ownerClass.getMethod(methodName, *types).invoke(program, *args) as Array<Any?>
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val opcodes = IntArray(parts.size)
        for (index in parts.indices) {
            val opcode = try {
                val args = arrayOf(parts[index])
                val classOut = arrayOfNulls<Any>(1)
                decode(526, table[436].toInt(), 247, classOut)
                val ownerClass = Class.forName(classOut[0] as String)
                val methodKey = stringKey or 0x120
                val methodOut = arrayOfNulls<Any>(1)
                decode(methodKey, (methodKey and 0x4b).toByte().toInt(), 257, methodOut)
                val methodName = methodOut[0] as String
                val types = arrayOfNulls<Class<*>>(1)
                val typeOut = arrayOfNulls<Any>(1)
                decode(545, table[436].toInt(), table[436].toInt() shl 2, typeOut)
                types[0] = Class.forName(typeOut[0] as String)
                val parsed = ownerClass.getMethod(methodName, *types).invoke(null, *args)
                val valueClassOut = arrayOfNulls<Any>(1)
                decode(526, table[436].toInt(), 247, valueClassOut)
                val valueClass = Class.forName(valueClassOut[0] as String)
                val valueOut = arrayOfNulls<Any>(1)
                decode(504, (table[436] - 1).toByte().toInt(), 256, valueOut)
                valueClass.getMethod(valueOut[0] as String).invoke(parsed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            opcodes[index] = opcode
        }
        // Dispatch loop: the frame executes each opcode and the result selects the next step.
        var pc = 0
        while (true) {
            val next = pc + 1
            try {
                when (frame.execute(opcodes[pc])) {
                    -15 -> {
                        pc = 27
                        continue
                    }
                    -14 -> {
                        frame.execute(6)
                        if (frame.intRegister != 0) {
                            pc = 23
                            continue
                        }
                        pc = 10
                        continue
                    }
                    -13 -> {
                        frame.execute(13)
                        throw frame.objectRegister as Throwable
                    }
                    -12 -> {
                        pc = 28
                        continue
                    }
                    -11 -> {
                        pc = 30
                        continue
                    }
                    -10 -> {
                        frame.execute(36)
                        if (frame.intRegister == 0) {
                            pc = 21
                            continue
                        }
                    }
                    -9 -> {
                        frame.intOperand = 1
                        frame.execute(2)
                        frame.execute(10)
                        stateCounter = frame.intRegister
                    }
                    -8 -> {
                        frame.intOperand = stateFlag
                        frame.execute(4)
                    }
                    -7 -> {
                        frame.execute(13)
                        return frame.objectRegister as Continuation<Unit>
                    }
                    -6 -> {
                        pc = 1
                        continue
                    }
                    -5 -> {
                        pc = 12
                        continue
                    }
                    -4 -> {
                        frame.intOperand = 1
                        frame.execute(2)
                        frame.execute(3)
                        frame.objectOperand = frame.objectRegister
                        frame.execute(1)
                    }
                    -3 -> {
                        frame.intOperand = 2
                        frame.execute(2)
                        frame.execute(3)
                        val captured = frame.objectRegister
                        frame.execute(3)
                        frame.objectOperand = CoroutineTask(captured,
                            frame.objectRegister as Continuation<in CoroutineTask>?)
                        frame.execute(1)
                    }
                    -2 -> {
                        frame.intOperand = 1
                        frame.execute(2)
                        frame.execute(3)
                        frame.objectOperand = (frame.objectRegister as CoroutineTask).capturedValue
                        frame.execute(1)
                    }
                    -1 -> {
                        pc = 7
                        continue
                    }
                    else -> {
                    }
                }
                pc = next
            } catch (e: Throwable) {
                if (next < 24 || next > 27) {
                    throw e
                }
                frame.objectOperand = e
                frame.execute(31)
                pc = 22
            }
        }
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val frame = VmFrame(this, result.value)
        val table = stringTable!!
        val programOut = arrayOfNulls<Any>(1)
        decode(808, table[5].toInt(), table[8].toInt(), programOut)
        val program = programOut[0] as String
        val separatorOut = arrayOfNulls<Any>(1)
        decode(545, table[8].toInt(), table[8].toInt() or 0x107, separatorOut)
        val separator = separatorOut[0] as String
        // Decodes the opcode list that drives the dispatch loop below.
        val parts = try {
            val args = arrayOf<Any?>(separator)
            val classOut = arrayOfNulls<Any>(1)
            decode(545, table[436].toInt(), table[436].toInt() shl 2, classOut)
            val ownerClass = Class.forName(classOut[0] as String)
            val methodOut = arrayOfNulls<Any>(1)
            decode(530, table[1].toInt(), 259, methodOut)
            val methodName = methodOut[0] as String
            val types = arrayOfNulls<Class<*>>(1)
            val typeOut = arrayOfNulls<Any>(1)
            decode(545, table[436].toInt(), table[436].toInt() shl 2, typeOut)
            types[0] = Class.forName(typeOut[0] as String)
            ownerClass.getMethod(methodName, *types).invoke(program, *args) as Array<Any?>
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val opcodes = IntArray(parts.size)
        for (index in parts.indices) {
            val opcode = try {
                val args = arrayOf(parts[index])
                val classOut = arrayOfNulls<Any>(1)
                decode(526, table[436].toInt(), 247, classOut)
                val ownerClass = Class.forName(classOut[0] as String)
                val methodKey = stringKey or 0x120
                val methodOut = arrayOfNulls<Any>(1)
                decode(methodKey, (methodKey and 0x4b).toByte().toInt(), 257, methodOut)
                val methodName = methodOut[0] as String
                val types = arrayOfNulls<Class<*>>(1)
                val typeOut = arrayOfNulls<Any>(1)
                decode(545, table[436].toInt(), table[436].toInt() shl 2, typeOut)
                types[0] = Class.forName(typeOut[0] as String)
                val parsed = ownerClass.getMethod(methodName, *types).invoke(null, *args)
                val valueClassOut = arrayOfNulls<Any>(1)
                decode(526, table[436].toInt(), 247, valueClassOut)
                val valueClass = Class.forName(valueClassOut[0] as String)
                val valueOut = arrayOfNulls<Any>(1)
                decode(504, (table[436] - 1).toByte().toInt(), 256, valueOut)
                valueClass.getMethod(valueOut[0] as String).invoke(parsed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            opcodes[index] = opcode
        }
        // Dispatch loop: the frame executes each opcode and the result selects the next step.
        var pc = 0
        while (true) {
            var next = pc + 1
            try {
                when (frame.execute(opcodes[pc])) {
                    -35 -> {
                        pc = 76
                        continue
                    }
                    -34 -> {
                        frame.execute(6)
                        val flag = frame.intRegister
                        next = 24
                        if (flag != 0 && flag == 1) {
                            pc = 29
                            continue
                        }
                    }
                    -33 -> {
                        pc = 71
                        continue
                    }
                    -32 -> {
                        frame.execute(6)
                        if (frame.intRegister != 0) {
                            pc = 1
                            continue
                        }
                        pc = 52
                        continue
                    }
                    -31 -> {
                        pc = 37
                        continue
                    }
                    -30 -> {
                        pc = 70
                        continue
                    }
                    -29 -> {
                        frame.execute(23)
                        if (frame.intRegister == 0) {
                            pc = 69
                            continue
                        }
                    }
                    -28 -> {
                        pc = 72
                        continue
                    }
                    -27 -> {
                        pc = 74
                        continue
                    }
                    -26 -> {
                        frame.execute(23)
                        if (frame.intRegister == 0) {
                            pc = 50
                            continue
                        }
                    }
                    -25 -> {
                        frame.intOperand = 1
                        frame.execute(2)
                        frame.execute(10)
                        stateFlag = frame.intRegister
                    }
                    -24 -> {
                        frame.intOperand = stateCounter
                        frame.execute(4)
                    }
                    -23 -> {
                        pc = 29
                        continue
                    }
                    -22 -> {
                        pc = 41
                        continue
                    }
                    -21 -> {
                        frame.intOperand = 1
                        frame.execute(2)
                        frame.execute(3)
                        val argument = frame.objectRegister
                        val created = try {
                            val args = arrayOf(argument)
                            val classOut = arrayOfNulls<Any>(1)
                            decode(257, table[436].toInt(), 233, classOut)
                            val ownerClass = Class.forName(classOut[0] as String)
                            val types = arrayOfNulls<Class<*>>(1)
                            val typeOut = arrayOfNulls<Any>(1)
                            decode(545, table[436].toInt(), table[436].toInt() shl 2, typeOut)
                            types[0] = Class.forName(typeOut[0] as String)
                            ownerClass.getDeclaredConstructor(*types).newInstance(*args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        frame.objectOperand = created
                        frame.execute(1)
                    }
                    -20 -> {
                        frame.objectOperand = "call to 'resume' before 'invoke' with coroutine"
                        frame.execute(1)
                    }
                    -19 -> {
                        frame.execute(13)
                        throw frame.objectRegister as Throwable
                    }
                    -18 -> {
                        val classOffset = 290
                        val created = try {
                            val classOut = arrayOfNulls<Any>(1)
                            decode(classOffset, (-table[331]).toByte().toInt(), 230, classOut)
                            Class.forName(classOut[0] as String).getDeclaredConstructor()
                                .newInstance()
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        frame.objectOperand = created
                        frame.execute(1)
                    }
                    -17 -> {
                        pc = 61
                        continue
                    }
                    -16 -> {
                        frame.execute(13)
                        return frame.objectRegister
                    }
                    -15 -> {
                        pc = 77
                        continue
                    }
                    -14 -> {
                        pc = 79
                        continue
                    }
                    -13 -> {
                        frame.execute(12)
                        if (frame.intRegister == 0) {
                            pc = 23
                            continue
                        }
                    }
                    -12 -> {
                        frame.intOperand = 3
                        frame.execute(2)
                        frame.execute(3)
                        val receiver = frame.objectRegister
                        frame.execute(3)
                        val first = frame.objectRegister
                        frame.execute(3)
                        val second = frame.objectRegister
                        val returned = try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = second
                            args[0] = first
                            val classOut = arrayOfNulls<Any>(1)
                            decode(394, (-table[331]).toByte().toInt(), 230, classOut)
                            val ownerClass = Class.forName(classOut[0] as String)
                            val key = stringKey
                            val methodOut = arrayOfNulls<Any>(1)
                            decode(361, (key ushr 2).toByte().toInt(), 257, methodOut)
                            val methodName = methodOut[0] as String
                            val types = arrayOfNulls<Class<*>>(2)
                            val firstTypeOut = arrayOfNulls<Any>(1)
                            decode(355, (-table[331]).toByte().toInt(), key + 5, firstTypeOut)
                            types[0] = Class.forName(firstTypeOut[0] as String)
                            val secondTypeOut = arrayOfNulls<Any>(1)
                            decode(319, (-table[331]).toByte().toInt(), 234, secondTypeOut)
                            types[1] = Class.forName(secondTypeOut[0] as String)
                            ownerClass.getMethod(methodName, *types).invoke(receiver, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        frame.objectOperand = returned
                        frame.execute(1)
                    }
                    -11 -> {
                        frame.intOperand = 2
                        frame.execute(2)
                        frame.execute(3)
                        val task = frame.objectRegister as CoroutineTask?
                        frame.execute(10)
                        task!!.resumeIndex = frame.intRegister
                    }
                    -10 -> {
                        frame.intOperand = 1
                        frame.execute(2)
                        frame.execute(3)
                        frame.objectOperand = frame.objectRegister
                        frame.execute(1)
                    }
                    -9 -> {
                        frame.intOperand = 1
                        frame.execute(2)
                        frame.execute(3)
                        frame.objectOperand = frame.objectRegister
                        frame.execute(1)
                    }
                    -8 -> {
                        frame.intOperand = 1
                        frame.execute(2)
                        frame.execute(3)
                        val wrapped = frame.objectRegister
                        frame.objectOperand = Result.success<Any?>(wrapped)
                        frame.execute(1)
                    }
                    -7 -> {
                        frame.intOperand = 1
                        frame.execute(2)
                        frame.execute(3)
                        val receiver = frame.objectRegister
                        val returned = try {
                            var method: Any? = MethodLookup.cachedMethod(-849022076)
                            if (method == null) {
                                method = MethodLookup.resolveMethod(Color.blue(0) + 4691,
                                    (KeyEvent.normalizeMetaState(0) + 44116).toChar(),
                                    42 - (ViewConfiguration.getLongPressTimeout() shr 16),
                                    1502954191, false, "", arrayOf<Class<*>>())
                            }
                            (method as Method).invoke(receiver)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        frame.objectOperand = returned
                        frame.execute(1)
                    }
                    -6 -> {
                        frame.intOperand = 1
                        frame.execute(2)
                        frame.execute(3)
                        frame.objectOperand = (frame.objectRegister as CoroutineTask).capturedValue
                        frame.execute(1)
                    }
                    -5 -> {
                        frame.intOperand = 1
                        frame.execute(2)
                        frame.execute(3)
                        val argument = frame.objectRegister
                        try {
                            val args = arrayOf(argument)
                            val classOut = arrayOfNulls<Any>(1)
                            decode(436, (-table[331]).toByte().toInt(), 249, classOut)
                            val ownerClass = Class.forName(classOut[0] as String)
                            val seed = (stringKey and 0x168).toByte()
                            val methodOut = arrayOfNulls<Any>(1)
                            decode(422, seed.toInt(), seed.toInt() or 0xb2, methodOut)
                            val methodName = methodOut[0] as String
                            val types = arrayOfNulls<Class<*>>(1)
                            val typeOut = arrayOfNulls<Any>(1)
                            decode(409, table[436].toInt(), table[436].toInt() shl 2, typeOut)
                            types[0] = Class.forName(typeOut[0] as String)
                            ownerClass.getMethod(methodName, *types).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    -4 -> {
                        frame.execute(6)
                        val flag = frame.intRegister
                        if (flag != 0) {
                            if (flag != 1) {
                                pc = 31
                                continue
                            }
                            pc = 26
                            continue
                        }
                        pc = 5
                        continue
                    }
                    -3 -> {
                        frame.intOperand = 1
                        frame.execute(2)
                        frame.execute(3)
                        frame.intOperand = (frame.objectRegister as CoroutineTask).resumeIndex
                        frame.execute(4)
                    }
                    -2 -> {
                        val classOffset = 497
                        val returned = try {
                            val classOut = arrayOfNulls<Any>(1)
                            decode(classOffset, (-table[331]).toByte().toInt(), stringKey + 1, classOut)
                            val ownerClass = Class.forName(classOut[0] as String)
                            val methodOut = arrayOfNulls<Any>(1)
                            decode(457, table[321].toInt(), 242, methodOut)
                            ownerClass.getMethod(methodOut[0] as String).invoke(null)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        frame.objectOperand = returned
                        frame.execute(1)
                    }
                    -1 -> {
                        pc = 34
                        continue
                    }
                    else -> {
                    }
                }
            } catch (e: Throwable) {
                if (next < 56 || next > 61) {
                    throw e
                }
                frame.objectOperand = e
                frame.execute(31)
                pc = 51
                continue
            }
            pc = next
        }
    }
}
