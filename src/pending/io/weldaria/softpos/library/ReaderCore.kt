package io.weldaria.softpos.library

import io.weldaria.softpos.kernelsdk.VasState
import kotlin.jvm.internal.Lambda

object ReaderCore {

    internal class CardEnvelope internal constructor() : Lambda<Any?>(1), Function1<Any?, Any?> {

        override fun invoke(p1: Any?): Any? {
            val frame = DispatchFrame(this, p1)
            val data = encodedData!!
            val programSeed = data[122]
            val programOut = arrayOfNulls<Any>(1)
            decode(482, programSeed.toInt(), (programSeed.toInt() or 0xa6).toShort(), programOut)
            var step = 0
            val program = programOut[0] as String
            val argumentOffset: Short = 304
            val argumentSeed = data[225]
            val argumentOut = arrayOfNulls<Any>(1)
            decode(argumentOffset, argumentSeed.toInt(), (argumentSeed.toInt() or 0x130).toShort(), argumentOut)
            val argument = argumentOut[0] as String
            val typeLength: Short = 289
            val parts: Array<*>
            try {
                val receiverTypeOut = arrayOfNulls<Any>(1)
                decode(argumentOffset, data[366].toInt(), typeLength, receiverTypeOut)
                val receiverType = Class.forName(receiverTypeOut[0] as String)
                val methodNameOut = arrayOfNulls<Any>(1)
                decode((dataKey or 0x125).toShort(), (data[430] - 1).toByte().toInt(), 300, methodNameOut)
                val methodName = methodNameOut[0] as String
                val paramTypeOut = arrayOfNulls<Any>(1)
                decode(argumentOffset, data[366].toInt(), typeLength, paramTypeOut)
                val paramType = Class.forName(paramTypeOut[0] as String)
                parts = receiverType.getMethod(methodName, paramType).invoke(program, argument) as Array<*>
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val codes = IntArray(parts.size)
            for (index in parts.indices) {
                val part = parts[index]
                val value: Int
                try {
                    val holderTypeOut = arrayOfNulls<Any>(1)
                    decode(323, data[366].toInt(), 288, holderTypeOut)
                    val holderType = Class.forName(holderTypeOut[0] as String)
                    val parseNameOut = arrayOfNulls<Any>(1)
                    decode(339, 74, 298, parseNameOut)
                    val parseName = parseNameOut[0] as String
                    val paramTypeOut = arrayOfNulls<Any>(1)
                    decode(argumentOffset, data[366].toInt(), typeLength, paramTypeOut)
                    val paramType = Class.forName(paramTypeOut[0] as String)
                    val boxed = holderType.getMethod(parseName, paramType).invoke(null, part)
                    val valueTypeOut = arrayOfNulls<Any>(1)
                    decode(323, data[366].toInt(), 288, valueTypeOut)
                    val valueType = Class.forName(valueTypeOut[0] as String)
                    val getterNameOut = arrayOfNulls<Any>(1)
                    decode(345, (-data[361]).toByte().toInt(), 297, getterNameOut)
                    value = valueType.getMethod(getterNameOut[0] as String).invoke(boxed) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                codes[index] = value
                step = 0
            }
            // Runs the decoded step codes until one of them returns or throws
            dispatch@ while (true) {
                val next = step + 1
                try {
                    when (frame.execute(codes[step])) {
                        -18 -> {
                            step = 38
                            continue@dispatch
                        }
                        -17 -> {
                            frame.execute(23)
                            if (frame.intResult != 66) {
                                step = 10
                                continue@dispatch
                            }
                            step = 33
                            continue@dispatch
                        }
                        -16 -> {
                            frame.intArg = 1
                            frame.execute(3)
                            frame.execute(4)
                            frame.intArg = frame.objectResult!!.hashCode()
                            frame.execute(5)
                        }
                        -15 -> {
                            frame.execute(11)
                            throw frame.objectResult as Throwable
                        }
                        -14 -> {
                            step = 39
                            continue@dispatch
                        }
                        -13 -> {
                            step = 41
                            continue@dispatch
                        }
                        -12 -> {
                            frame.execute(6)
                            if (frame.intResult == 0) {
                                step = 31
                                continue@dispatch
                            }
                        }
                        -11 -> {
                            step = 1
                            continue@dispatch
                        }
                        -10 -> {
                            step = 21
                            continue@dispatch
                        }
                        -9 -> {
                            frame.execute(6)
                            if (frame.intResult == 0) {
                                step = 20
                                continue@dispatch
                            }
                        }
                        -8 -> {
                            frame.intArg = 1
                            frame.execute(3)
                            frame.execute(10)
                            stateFlag = frame.intResult
                        }
                        -7 -> {
                            frame.intArg = flagDefault
                            frame.execute(5)
                        }
                        -6 -> {
                            frame.execute(11)
                            return frame.objectResult
                        }
                        -5 -> {
                            step = 12
                            continue@dispatch
                        }
                        -4 -> {
                            step = 22
                            continue@dispatch
                        }
                        -3 -> {
                            frame.intArg = 2
                            frame.execute(3)
                            frame.execute(4)
                            val target = frame.objectResult as CardEnvelope
                            frame.execute(4)
                            frame.objectArg = target.evaluateState(frame.objectResult as VasState?)
                            frame.execute(1)
                        }
                        -2 -> {
                            frame.intArg = 1
                            frame.execute(3)
                            frame.execute(4)
                            frame.objectArg = frame.objectResult
                            frame.execute(1)
                        }
                        -1 -> {
                            step = 6
                            continue@dispatch
                        }
                        else -> {
                        }
                    }
                    step = next
                } catch (e: Throwable) {
                    if (next < 34 || next > 38) {
                        throw e
                    }
                    frame.objectArg = e
                    frame.execute(30)
                    step = 32
                }
            }
        }

        fun evaluateState(state: VasState?): Boolean? {
            val frame = DispatchFrame(this, state)
            val data = encodedData!!
            val programOffset = data[225]
            val programSeed = data[122]
            val programOut = arrayOfNulls<Any>(1)
            decode(programOffset.toShort(), programSeed.toInt(), programOffset.toShort(), programOut)
            val program = programOut[0] as String
            val argumentOffset: Short = 304
            val argumentSeed = data[225]
            val argumentOut = arrayOfNulls<Any>(1)
            decode(argumentOffset, argumentSeed.toInt(), (argumentSeed.toInt() or 0x130).toShort(), argumentOut)
            val argument = argumentOut[0] as String
            val typeLength: Short = 289
            val parts: Array<*>
            try {
                val receiverTypeOut = arrayOfNulls<Any>(1)
                decode(argumentOffset, data[366].toInt(), typeLength, receiverTypeOut)
                val receiverType = Class.forName(receiverTypeOut[0] as String)
                val methodNameOut = arrayOfNulls<Any>(1)
                decode((dataKey or 0x125).toShort(), (data[430] - 1).toByte().toInt(), 300, methodNameOut)
                val methodName = methodNameOut[0] as String
                val paramTypeOut = arrayOfNulls<Any>(1)
                decode(argumentOffset, data[366].toInt(), typeLength, paramTypeOut)
                val paramType = Class.forName(paramTypeOut[0] as String)
                parts = receiverType.getMethod(methodName, paramType).invoke(program, argument) as Array<*>
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val codes = IntArray(parts.size)
            for (index in parts.indices) {
                val part = parts[index]
                val value: Int
                try {
                    val holderTypeOut = arrayOfNulls<Any>(1)
                    decode(323, data[366].toInt(), 288, holderTypeOut)
                    val holderType = Class.forName(holderTypeOut[0] as String)
                    val parseNameOut = arrayOfNulls<Any>(1)
                    decode(339, 74, 298, parseNameOut)
                    val parseName = parseNameOut[0] as String
                    val paramTypeOut = arrayOfNulls<Any>(1)
                    decode(argumentOffset, data[366].toInt(), typeLength, paramTypeOut)
                    val paramType = Class.forName(paramTypeOut[0] as String)
                    val boxed = holderType.getMethod(parseName, paramType).invoke(null, part)
                    val valueTypeOut = arrayOfNulls<Any>(1)
                    decode(323, data[366].toInt(), 288, valueTypeOut)
                    val valueType = Class.forName(valueTypeOut[0] as String)
                    val getterNameOut = arrayOfNulls<Any>(1)
                    decode(345, (-data[361]).toByte().toInt(), 297, getterNameOut)
                    value = valueType.getMethod(getterNameOut[0] as String).invoke(boxed) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                codes[index] = value
            }
            var step = 0
            // Runs the decoded step codes until one of them returns or throws
            dispatch@ while (true) {
                val next = step + 1
                try {
                    when (frame.execute(codes[step])) {
                        -40 -> {
                            step = 86
                            continue@dispatch
                        }
                        -39 -> {
                            frame.execute(23)
                            val result = frame.intResult
                            if (result == 7) {
                                step = 60
                                continue@dispatch
                            }
                            step = 17
                            continue@dispatch
                        }
                        -38 -> {
                            step = 81
                            continue@dispatch
                        }
                        -37 -> {
                            frame.execute(23)
                            val result = frame.intResult
                            if (result != 26 && result == 43) {
                                step = 1
                                continue@dispatch
                            }
                            step = 51
                            continue@dispatch
                        }
                        -36 -> {
                            step = 76
                            continue@dispatch
                        }
                        -35 -> {
                            frame.execute(23)
                            val result = frame.intResult
                            if (result != 0 && result == 1) {
                                step = 17
                                continue@dispatch
                            }
                            step = 30
                            continue@dispatch
                        }
                        -34 -> {
                            step = 71
                            continue@dispatch
                        }
                        -33 -> {
                            frame.execute(23)
                            val result = frame.intResult
                            if (result != 6 && result == 53) {
                                step = 17
                                continue@dispatch
                            }
                            step = 30
                            continue@dispatch
                        }
                        -32 -> {
                            step = 15
                            continue@dispatch
                        }
                        -31 -> {
                            step = 70
                            continue@dispatch
                        }
                        -30 -> {
                            frame.execute(6)
                            if (frame.intResult == 0) {
                                step = 69
                                continue@dispatch
                            }
                        }
                        -29 -> {
                            step = 72
                            continue@dispatch
                        }
                        -28 -> {
                            step = 74
                            continue@dispatch
                        }
                        -27 -> {
                            frame.execute(6)
                            if (frame.intResult == 0) {
                                step = 59
                                continue@dispatch
                            }
                        }
                        -26 -> {
                            frame.execute(11)
                            throw frame.objectResult as Throwable
                        }
                        -25 -> {
                            step = 82
                            continue@dispatch
                        }
                        -24 -> {
                            step = 84
                            continue@dispatch
                        }
                        -23 -> {
                            frame.execute(6)
                            if (frame.intResult == 0) {
                                step = 49
                                continue@dispatch
                            }
                        }
                        -22 -> {
                            step = 9
                            continue@dispatch
                        }
                        -21 -> {
                            step = 40
                            continue@dispatch
                        }
                        -20 -> {
                            frame.execute(6)
                            if (frame.intResult == 0) {
                                step = 39
                                continue@dispatch
                            }
                        }
                        -19 -> {
                            frame.intArg = 1
                            frame.execute(3)
                            frame.execute(10)
                            stateFlag = frame.intResult
                        }
                        -18 -> {
                            frame.intArg = flagDefault
                            frame.execute(5)
                        }
                        -17 -> {
                            step = 41
                            continue@dispatch
                        }
                        -16 -> {
                            frame.execute(11)
                            return frame.objectResult as Boolean?
                        }
                        -15 -> {
                            frame.intArg = 1
                            frame.execute(3)
                            frame.execute(10)
                            val flag = frame.intResult != 0
                            val boxed: Any?
                            try {
                                val boxTypeOut = arrayOfNulls<Any>(1)
                                decode(466, data[366].toInt(), 288, boxTypeOut)
                                val boxType = Class.forName(boxTypeOut[0] as String)
                                val boxNameOut = arrayOfNulls<Any>(1)
                                decode(339, 74, 298, boxNameOut)
                                boxed = boxType.getMethod(boxNameOut[0] as String, Boolean::class.javaPrimitiveType)
                                    .invoke(null, flag)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            frame.objectArg = boxed
                            frame.execute(1)
                        }
                        -14 -> {
                            step = 26
                            continue@dispatch
                        }
                        -13 -> {
                            step = 19
                            continue@dispatch
                        }
                        -12 -> {
                            step = 87
                            continue@dispatch
                        }
                        -11 -> {
                            step = 89
                            continue@dispatch
                        }
                        -10 -> {
                            frame.execute(7)
                            if (frame.intResult == 0) {
                                step = 14
                                continue@dispatch
                            }
                        }
                        -9 -> {
                            frame.intArg = 1
                            frame.execute(3)
                            frame.execute(4)
                            val target = frame.objectResult
                            val result: Any?
                            try {
                                val targetTypeOut = arrayOfNulls<Any>(1)
                                decode(416, (-data[361]).toByte().toInt(), 261, targetTypeOut)
                                val targetType = Class.forName(targetTypeOut[0] as String)
                                val getterNameOut = arrayOfNulls<Any>(1)
                                decode(459, (-data[374]).toByte().toInt(), 297, getterNameOut)
                                result = targetType.getMethod(getterNameOut[0] as String).invoke(target)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            frame.objectArg = result
                            frame.execute(1)
                        }
                        -8 -> {
                            frame.intArg = 1
                            frame.execute(3)
                            frame.execute(4)
                            frame.objectArg = frame.objectResult
                            frame.execute(1)
                        }
                        -7 -> {
                            step = 77
                            continue@dispatch
                        }
                        -6 -> {
                            step = 79
                            continue@dispatch
                        }
                        -5 -> {
                            frame.execute(6)
                            if (frame.intResult == 0) {
                                step = 8
                                continue@dispatch
                            }
                        }
                        -4 -> {
                            frame.intArg = 1
                            frame.execute(3)
                            frame.execute(4)
                            val target = frame.objectResult
                            val targetTypeOut = arrayOfNulls<Any>(1)
                            decode(416, (-data[361]).toByte().toInt(), 261, targetTypeOut)
                            frame.intArg = if (Class.forName(targetTypeOut[0] as String).isInstance(target)) 1 else 0
                            frame.execute(5)
                        }
                        -3 -> {
                            frame.intArg = 2
                            frame.execute(3)
                            frame.execute(4)
                            val first = frame.objectResult
                            frame.execute(4)
                            val second = frame.objectResult
                            try {
                                val ownerTypeOut = arrayOfNulls<Any>(1)
                                decode(352, data[362].toInt(), 275, ownerTypeOut)
                                val ownerType = Class.forName(ownerTypeOut[0] as String)
                                val methodNameOut = arrayOfNulls<Any>(1)
                                decode(381, 55, 284, methodNameOut)
                                val methodName = methodNameOut[0] as String
                                val firstTypeOut = arrayOfNulls<Any>(1)
                                decode(401, data[366].toInt(), typeLength, firstTypeOut)
                                val firstType = Class.forName(firstTypeOut[0] as String)
                                val secondTypeOut = arrayOfNulls<Any>(1)
                                decode(argumentOffset, data[366].toInt(), typeLength, secondTypeOut)
                                val secondType = Class.forName(secondTypeOut[0] as String)
                                ownerType.getMethod(methodName, firstType, secondType).invoke(null, first, second)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                        }
                        -2 -> {
                            frame.objectArg = ""
                            frame.execute(1)
                        }
                        -1 -> {
                            step = 21
                            continue@dispatch
                        }
                        else -> {
                        }
                    }
                    step = next
                } catch (e: Throwable) {
                    if (next < 56 || next > 60) {
                        throw e
                    }
                    frame.objectArg = e
                    frame.execute(30)
                    step = 50
                }
            }
        }

        companion object {
            private var encodedData: ByteArray? = null
            private var dataKey = 0
            private var stateFlag = 0
            private var flagDefault = 0

            @JvmField
            val INSTANCE: CardEnvelope

            init {
                dataKey = 0
                loadData()
                stateFlag = 0
                flagDefault = 1
                INSTANCE = CardEnvelope()
            }

            // Decodes one string from the encoded table into out[0]
            private fun decode(offset: Short, seed: Int, length: Short, out: Array<Any?>) {
                val data = encodedData
                var current = seed + 44
                var index = offset + 4
                val bytes = ByteArray(305 - length)
                val last = 304 - length
                var delta: Int
                var position: Int
                if (data == null) {
                    delta = last
                    position = 0
                } else {
                    bytes[0] = current.toByte()
                    position = 1
                    if (0 == last) {
                        out[0] = String(bytes, Charsets.ISO_8859_1)
                        return
                    }
                    delta = data[index].toInt()
                }
                while (true) {
                    index++
                    current = current + delta - 3
                    val written = position
                    bytes[written] = current.toByte()
                    position = written + 1
                    if (written == last) {
                        break
                    }
                    delta = data!![index].toInt()
                }
                out[0] = String(bytes, Charsets.ISO_8859_1)
            }

            @JvmStatic
            internal fun loadData() {
                val bytes = ByteArray(623)
                System.arraycopy("".toByteArray(charset("ISO-8859-1")), 0, bytes, 0, 623)
                encodedData = bytes
                dataKey = 26
            }
        }
    }
}
