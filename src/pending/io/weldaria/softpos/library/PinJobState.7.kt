package io.weldaria.softpos.library

import io.weldaria.softpos.utils.WeldaRiaError

// Both accessors of PinJobState.Pin.Error decode their instruction list through
// reflection and then run it on an ActivityReader interpreter.
internal sealed class PinJobState {
    internal sealed class Pin : PinJobState() {
        internal class Error(
            private val errValue: WeldaRiaError
        ) : PinJobState() {

            fun component1(): WeldaRiaError {
                val reader = ActivityReader(this)
                val table = constantTable!!
                val firstKey = table[887]
                val targetOut = arrayOfNulls<Any>(1)
                decodeString(168, 126, firstKey.toShort(), targetOut)
                var index = 0
                val target = targetOut[0] as String
                val classKey: Short = 120
                val argumentKey = table[33].toShort()
                val argumentOut = arrayOfNulls<Any>(1)
                decodeString(classKey.toInt(), argumentKey, (argumentKey.toInt() or 0x4a).toByte().toShort(), argumentOut)
                val argument = argumentOut[0] as String

                val items: Array<*> = try {
                    val args = arrayOf<Any?>(argument)
                    val classOut = arrayOfNulls<Any>(1)
                    decodeString(classKey.toInt(), table[156].toShort(), table[46].toShort(), classOut)
                    val cls = Class.forName(classOut[0] as String)
                    val methodOut = arrayOfNulls<Any>(1)
                    decodeString(135, table[31].toShort(), table[140].toShort(), methodOut)
                    val methodName = methodOut[0] as String
                    val typeOut = arrayOfNulls<Any>(1)
                    decodeString(classKey.toInt(), table[156].toShort(), table[46].toShort(), typeOut)
                    val types = arrayOf<Class<*>>(Class.forName(typeOut[0] as String))
                    cls.getMethod(methodName, *types).invoke(target, *args) as Array<*>
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                val codes = IntArray(items.size)
                var position = 0
                while (position < items.size) {
                    val item = items[position]
                    val intValue: Int = try {
                        val args = arrayOf<Any?>(item)
                        val ownerKey: Short = 139
                        val loopTable = constantTable!!
                        val ownerOut = arrayOfNulls<Any>(1)
                        decodeString(ownerKey.toInt(), loopTable[163].toShort(), loopTable[46].toShort(), ownerOut)
                        val owner = Class.forName(ownerOut[0] as String)
                        val factoryOut = arrayOfNulls<Any>(1)
                        decodeString(155, loopTable[10].toShort(), loopTable[33].toShort(), factoryOut)
                        val factoryName = factoryOut[0] as String
                        val typeOut = arrayOfNulls<Any>(1)
                        decodeString(classKey.toInt(), loopTable[156].toShort(), loopTable[46].toShort(), typeOut)
                        val types = arrayOf<Class<*>>(Class.forName(typeOut[0] as String))
                        val boxed = owner.getMethod(factoryName, *types).invoke(null, *args)
                        val boxedClassOut = arrayOfNulls<Any>(1)
                        decodeString(ownerKey.toInt(), loopTable[163].toShort(), loopTable[46].toShort(), boxedClassOut)
                        val boxedClass = Class.forName(boxedClassOut[0] as String)
                        val getterKey = (keyMask and 0x3bd).toShort()
                        val getterOut = arrayOfNulls<Any>(1)
                        decodeString(getterKey.toInt(), loopTable[13].toShort(), loopTable[49].toShort(), getterOut)
                        boxedClass.getMethod(getterOut[0] as String).invoke(boxed) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    codes[position] = intValue
                    position++
                    index = 0
                }

                // Each code is run by the interpreter; negative results are jumps or exits.
                while (true) {
                    val next = index + 1
                    try {
                        when (reader.execute(codes[index])) {
                            -16 -> {
                                index = 36
                                continue
                            }
                            -15 -> {
                                reader.execute(22)
                                if (reader.intRegister != 34) {
                                    index = 31
                                    continue
                                }
                                index = 1
                                continue
                            }
                            -14 -> {
                                reader.execute(8)
                                throw reader.objectRegister as Throwable
                            }
                            -13 -> {
                                index = 37
                                continue
                            }
                            -12 -> {
                                index = 39
                                continue
                            }
                            -11 -> {
                                reader.execute(15)
                                if (reader.intRegister == 0) {
                                    index = 29
                                    continue
                                }
                            }
                            -10 -> {
                                index = 7
                                continue
                            }
                            -9 -> {
                                index = 19
                                continue
                            }
                            -8 -> {
                                reader.execute(15)
                                if (reader.intRegister == 0) {
                                    index = 18
                                    continue
                                }
                            }
                            -7 -> {
                                reader.arity = 1
                                reader.execute(1)
                                reader.execute(12)
                                lastResult = reader.intRegister
                            }
                            -6 -> {
                                reader.arity = callArity
                                reader.execute(9)
                            }
                            -5 -> {
                                reader.execute(8)
                                return reader.objectRegister as WeldaRiaError
                            }
                            -4 -> {
                                index = 20
                                continue
                            }
                            -3 -> {
                                index = 9
                                continue
                            }
                            -2 -> {
                                reader.arity = 1
                                reader.execute(1)
                                reader.execute(2)
                                reader.operand = (reader.objectRegister as Error).errValue
                                reader.execute(3)
                            }
                            -1 -> {
                                index = 4
                                continue
                            }
                            else -> {
                            }
                        }
                        index = next
                    } catch (e: Throwable) {
                        if (next < 33 || next > 36) {
                            throw e
                        }
                        reader.operand = e
                        reader.execute(25)
                        index = 30
                    }
                }
            }

            val value: WeldaRiaError
                get() {
                    val reader = ActivityReader(this)
                    val table = constantTable!!
                    val targetKey = table[8].toShort()
                    val firstKey = table[887]
                    val targetOut = arrayOfNulls<Any>(1)
                    decodeString(targetKey.toInt(), (targetKey.toInt() and 0x79).toShort(), firstKey.toShort(), targetOut)
                    val target = targetOut[0] as String
                    val classKey: Short = 120
                    val argumentKey = table[33].toShort()
                    val argumentOut = arrayOfNulls<Any>(1)
                    decodeString(classKey.toInt(), argumentKey, (argumentKey.toInt() or 0x4a).toByte().toShort(), argumentOut)
                    val argument = argumentOut[0] as String

                    val items: Array<*> = try {
                        val args = arrayOf<Any?>(argument)
                        val classOut = arrayOfNulls<Any>(1)
                        decodeString(classKey.toInt(), table[156].toShort(), table[46].toShort(), classOut)
                        val cls = Class.forName(classOut[0] as String)
                        val methodOut = arrayOfNulls<Any>(1)
                        decodeString(135, table[31].toShort(), table[140].toShort(), methodOut)
                        val methodName = methodOut[0] as String
                        val typeOut = arrayOfNulls<Any>(1)
                        decodeString(classKey.toInt(), table[156].toShort(), table[46].toShort(), typeOut)
                        val types = arrayOf<Class<*>>(Class.forName(typeOut[0] as String))
                        cls.getMethod(methodName, *types).invoke(target, *args) as Array<*>
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }

                    val codes = IntArray(items.size)
                    var position = 0
                    while (position < items.size) {
                        val item = items[position]
                        val intValue: Int = try {
                            val args = arrayOf<Any?>(item)
                            val ownerKey: Short = 139
                            val loopTable = constantTable!!
                            val ownerOut = arrayOfNulls<Any>(1)
                            decodeString(ownerKey.toInt(), loopTable[163].toShort(), loopTable[46].toShort(), ownerOut)
                            val owner = Class.forName(ownerOut[0] as String)
                            val factoryOut = arrayOfNulls<Any>(1)
                            decodeString(155, loopTable[10].toShort(), loopTable[33].toShort(), factoryOut)
                            val factoryName = factoryOut[0] as String
                            val typeOut = arrayOfNulls<Any>(1)
                            decodeString(classKey.toInt(), loopTable[156].toShort(), loopTable[46].toShort(), typeOut)
                            val types = arrayOf<Class<*>>(Class.forName(typeOut[0] as String))
                            val boxed = owner.getMethod(factoryName, *types).invoke(null, *args)
                            val boxedClassOut = arrayOfNulls<Any>(1)
                            decodeString(ownerKey.toInt(), loopTable[163].toShort(), loopTable[46].toShort(), boxedClassOut)
                            val boxedClass = Class.forName(boxedClassOut[0] as String)
                            val getterKey = (keyMask and 0x3bd).toShort()
                            val getterOut = arrayOfNulls<Any>(1)
                            decodeString(getterKey.toInt(), loopTable[13].toShort(), loopTable[49].toShort(), getterOut)
                            boxedClass.getMethod(getterOut[0] as String).invoke(boxed) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        codes[position] = intValue
                        position++
                    }

                    // Each code is run by the interpreter; negative results are jumps or exits.
                    var index = 0
                    while (true) {
                        val next = index + 1
                        try {
                            when (reader.execute(codes[index])) {
                                -16 -> {
                                    index = 35
                                    continue
                                }
                                -15 -> {
                                    reader.execute(22)
                                    if (reader.intRegister != 0) {
                                        index = 30
                                        continue
                                    }
                                    index = 7
                                    continue
                                }
                                -14 -> {
                                    reader.execute(8)
                                    throw reader.objectRegister as Throwable
                                }
                                -13 -> {
                                    index = 36
                                    continue
                                }
                                -12 -> {
                                    index = 38
                                    continue
                                }
                                -11 -> {
                                    reader.execute(15)
                                    if (reader.intRegister == 0) {
                                        index = 28
                                        continue
                                    }
                                }
                                -10 -> {
                                    index = 1
                                    continue
                                }
                                -9 -> {
                                    index = 18
                                    continue
                                }
                                -8 -> {
                                    reader.execute(15)
                                    if (reader.intRegister == 0) {
                                        index = 17
                                        continue
                                    }
                                }
                                -7 -> {
                                    reader.arity = 1
                                    reader.execute(1)
                                    reader.execute(12)
                                    lastResult = reader.intRegister
                                }
                                -6 -> {
                                    reader.arity = callArity
                                    reader.execute(9)
                                }
                                -5 -> {
                                    reader.execute(8)
                                    return reader.objectRegister as WeldaRiaError
                                }
                                -4 -> {
                                    index = 9
                                    continue
                                }
                                -3 -> {
                                    index = 19
                                    continue
                                }
                                -2 -> {
                                    reader.arity = 1
                                    reader.execute(1)
                                    reader.execute(2)
                                    reader.operand = (reader.objectRegister as Error).errValue
                                    reader.execute(3)
                                }
                                -1 -> {
                                    index = 4
                                    continue
                                }
                                else -> {
                                }
                            }
                            index = next
                        } catch (e: Throwable) {
                            if (next < 31 || next > 35) {
                                throw e
                            }
                            reader.operand = e
                            reader.execute(25)
                            index = 29
                        }
                    }
                }

            private companion object {
                private var nameBytes: ByteArray? = null
                private var nameSeed = 0
                private var constantTable: ByteArray? = null
                private var keyMask = 0
                private var lastResult = 0
                private var callArity = 0
                private var stateIndex = 0
                private var stateCode = 0
                private var programBytes: ByteArray? = null

                // Builds a string whose characters are running sums over nameBytes.
                private fun decodeName(count: Int, offset: Int, start: Short): String {
                    var index = 4 - start * 4
                    val source = nameBytes
                    var value = 104 - offset
                    val length = 1 - count * 2
                    val result = ByteArray(length)
                    var position: Int
                    if (source == null) {
                        val previous = index
                        index++
                        value = previous + length
                        position = 0
                    } else {
                        position = 0
                    }
                    while (true) {
                        val next = position + 1
                        result[position] = value.toByte()
                        if (next == length) {
                            // Each byte becomes the char with the same low eight bits.
                            return String(result, Charsets.ISO_8859_1)
                        }
                        val delta = source!![index]
                        index++
                        value += delta
                        position = next
                    }
                }

                private fun initNames() {
                    nameBytes = byteArrayOf()
                    nameSeed = 172
                }
            }
        }
    }
}
