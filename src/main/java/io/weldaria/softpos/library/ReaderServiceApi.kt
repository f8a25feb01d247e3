package io.weldaria.softpos.library

import kotlin.jvm.internal.Lambda

object ReaderServiceApi : Lambda<Any?>(1), Function1<Any?, Any?> {
    private var state = 0
    private var stringTable: ByteArray? = null

    init {
        initStringTable()
    }

    private var savedValue = 0

    private var defaultState = 1

    internal fun initStringTable() {
        val resDecrypt = "".toByteArray(Charsets.ISO_8859_1)
        val ints = ByteArray(543)
        System.arraycopy(resDecrypt, 0, ints, 0, 543)
        stringTable = ints
        state = 194
    }

    // Rebuilds a string from the table: each byte is derived from the previous one and the next table entry
    private fun decodeString(
        pc: Short,
        enc: Int,
        xorKey: Byte,
        result: Array<Any?>
    ) {
        val length = enc + 1

        var value = 118 - xorKey
        val table = stringTable

        var strIdx = 535 - pc
        val output = ByteArray(length)

        if (table == null) {
            val nextIdx = strIdx + 1
            value = length - strIdx + 3
            strIdx = nextIdx
        }
        var processed = 0
        while (true) {
            output[processed] = value.toByte()
            if (++processed == length) {
                result[0] = java.lang.String(output, 0)
                return
            }
            val delta = table!![strIdx]
            strIdx++
            value = value - delta + 3
        }
    }

    override fun invoke(receiver: Any?): Any? {
        val runtime = InterpreterFrame(this, receiver)
        val sourceResult = arrayOfNulls<Any>(1)
        decodeString(124, 109, (109 and 0x1db).toByte(), sourceResult)
        val source = sourceResult[0] as String
        val table = stringTable!!
        val separatorResult = arrayOfNulls<Any>(1)
        decodeString(298, table[58].toInt(), (table[58].toInt() or 0x4a).toByte(), separatorResult)
        val separator = separatorResult[0] as String
        val literals = try {
            val ownerResult = arrayOfNulls<Any>(1)
            decodeString(298, table[21].toInt(), table[35], ownerResult)
            val owner = Class.forName(ownerResult[0] as String)
            val methodResult = arrayOfNulls<Any>(1)
            decodeString(283, table[28].toInt(), table[31], methodResult)
            val methodName = methodResult[0] as String
            val paramResult = arrayOfNulls<Any>(1)
            decodeString(298, table[21].toInt(), table[35], paramResult)
            owner.getMethod(methodName, Class.forName(paramResult[0] as String))
                .invoke(source, separator) as Array<Any?>
        } catch (th: Throwable) {
            throw th.cause ?: th
        }
        val intParams = IntArray(literals.size)
        var limit = 0
        while (limit < literals.size) {
            val element = literals[limit]
            intParams[limit] = try {
                val parserResult = arrayOfNulls<Any>(1)
                decodeString(279, table[26].toInt(), table[35], parserResult)
                val parser = Class.forName(parserResult[0] as String)
                val parseResult = arrayOfNulls<Any>(1)
                decodeString(263, table[252].toInt(), table[58], parseResult)
                val parseName = parseResult[0] as String
                val argResult = arrayOfNulls<Any>(1)
                decodeString(298, table[21].toInt(), table[35], argResult)
                val parsed = parser.getMethod(parseName, Class.forName(argResult[0] as String))
                    .invoke(null, element)
                val boxResult = arrayOfNulls<Any>(1)
                decodeString(279, table[26].toInt(), table[35], boxResult)
                val box = Class.forName(boxResult[0] as String)
                val valueResult = arrayOfNulls<Any>(1)
                decodeString(257, table[29].toInt(), table[17], valueResult)
                box.getMethod(valueResult[0] as String).invoke(parsed) as Int
            } catch (th: Throwable) {
                throw th.cause ?: th
            }
            limit++
        }
        // Runs the instruction stream; failures at steps 27..30 are handed to the handler at 21
        var pc = 0
        while (true) {
            val next = pc + 1
            try {
                when (runtime.execute(intParams[pc])) {
                    -15 -> {
                        pc = 30
                        continue
                    }

                    -14 -> {
                        runtime.execute(30)
                        pc = if (runtime.flag != 0) 1 else 22
                        continue
                    }

                    -13 -> {
                        runtime.execute(16)
                        throw runtime.result as Throwable
                    }

                    -12 -> {
                        pc = 31
                        continue
                    }

                    -11 -> {
                        pc = 33
                        continue
                    }

                    -10 -> {
                        runtime.execute(42)
                        if (runtime.flag == 0) {
                            pc = 20
                            continue
                        }
                    }

                    -9 -> {
                        runtime.auxInt = 1
                        runtime.execute(4)
                        runtime.execute(5)
                        savedValue = runtime.flag
                    }

                    -8 -> {
                        runtime.auxInt = defaultState
                        runtime.execute(17)
                    }

                    -7 -> {
                        runtime.execute(16)
                        return runtime.result
                    }

                    -6 -> {
                        pc = 12
                        continue
                    }

                    -5 -> {
                        pc = 10
                        continue
                    }

                    -4 -> {
                        runtime.auxInt = 2
                        runtime.execute(4)
                        runtime.execute(12)
                        val cls = runtime.result as ReaderServiceApi
                        runtime.execute(5)
                        runtime.input = cls.invoke(runtime.flag.toByte())
                        runtime.execute(1)
                    }

                    -3 -> {
                        runtime.auxInt = 1
                        runtime.execute(4)
                        runtime.execute(12)
                        val holder = runtime.result
                        val byteValue = try {
                            val ownerResult = arrayOfNulls<Any>(1)
                            decodeString(table[21].toShort(), table[21].toInt(), table[35], ownerResult)
                            val owner = Class.forName(ownerResult[0] as String)
                            val methodResult = arrayOfNulls<Any>(1)
                            decodeString(table[58].toShort(), table[5].toInt(), table[325], methodResult)
                            owner.getMethod(methodResult[0] as String).invoke(holder) as Byte
                        } catch (th: Throwable) {
                            throw th.cause ?: th
                        }
                        runtime.auxInt = byteValue.toInt()
                        runtime.execute(17)
                    }

                    -2 -> {
                        runtime.auxInt = 1
                        runtime.execute(4)
                        runtime.execute(12)
                        runtime.input = runtime.result
                        runtime.execute(1)
                    }

                    -1 -> {
                        pc = 7
                        continue
                    }
                }
                pc = next
            } catch (ex: Throwable) {
                if (next < 27 || next > 30) {
                    throw ex
                }
                runtime.input = ex
                runtime.execute(34)
                pc = 21
            }
        }
    }

    fun invoke(args: Byte): CharSequence? {
        val runtime = InterpreterFrame(this, args)
        val sourceResult = arrayOfNulls<Any>(1)
        decodeString(531, 233, (233 and 0x15f).toByte(), sourceResult)
        val source = sourceResult[0] as String
        val table = stringTable!!
        val separatorResult = arrayOfNulls<Any>(1)
        decodeString(298, table[58].toInt(), (table[58].toInt() or 0x4a).toByte(), separatorResult)
        val separator = separatorResult[0] as String
        val literals = try {
            val ownerResult = arrayOfNulls<Any>(1)
            decodeString(298, table[21].toInt(), table[35], ownerResult)
            val owner = Class.forName(ownerResult[0] as String)
            val methodResult = arrayOfNulls<Any>(1)
            decodeString(283, table[28].toInt(), table[31], methodResult)
            val methodName = methodResult[0] as String
            val paramResult = arrayOfNulls<Any>(1)
            decodeString(298, table[21].toInt(), table[35], paramResult)
            owner.getMethod(methodName, Class.forName(paramResult[0] as String))
                .invoke(source, separator) as Array<Any?>
        } catch (th: Throwable) {
            throw th.cause ?: th
        }
        val intParams = IntArray(literals.size)
        var limit = 0
        while (limit < literals.size) {
            val element = literals[limit]
            intParams[limit] = try {
                val parserResult = arrayOfNulls<Any>(1)
                decodeString(279, table[26].toInt(), table[35], parserResult)
                val parser = Class.forName(parserResult[0] as String)
                val parseResult = arrayOfNulls<Any>(1)
                decodeString(263, table[252].toInt(), table[58], parseResult)
                val parseName = parseResult[0] as String
                val argResult = arrayOfNulls<Any>(1)
                decodeString(298, table[21].toInt(), table[35], argResult)
                val parsed = parser.getMethod(parseName, Class.forName(argResult[0] as String))
                    .invoke(null, element)
                val boxResult = arrayOfNulls<Any>(1)
                decodeString(279, table[26].toInt(), table[35], boxResult)
                val box = Class.forName(boxResult[0] as String)
                val valueResult = arrayOfNulls<Any>(1)
                decodeString(257, table[29].toInt(), table[17], valueResult)
                box.getMethod(valueResult[0] as String).invoke(parsed) as Int
            } catch (th: Throwable) {
                throw th.cause ?: th
            }
            limit++
        }
        // Runs the instruction stream; failures at steps 35..39 are handed to the handler at 33
        var pc = 0
        while (true) {
            val next = pc + 1
            try {
                when (runtime.execute(intParams[pc])) {
                    -26 -> {
                        pc = 69
                        continue
                    }
                    -25 -> {
                        runtime.execute(30)
                        pc = if (runtime.flag != 7) 1 else 48
                        continue
                    }
                    -24 -> {
                        pc = 64
                        continue
                    }
                    -23 -> {
                        runtime.execute(30)
                        pc = if (runtime.flag != 30) 34 else 22
                        continue
                    }
                    -22 -> {
                        pc = 70
                        continue
                    }
                    -21 -> {
                        pc = 72
                        continue
                    }
                    -20 -> {
                        runtime.execute(22)
                        if (runtime.flag == 0) {
                            pc = 47
                            continue
                        }
                    }
                    -19 -> {
                        runtime.auxInt = 1
                        runtime.execute(4)
                        runtime.execute(12)
                        runtime.auxInt = runtime.result!!.hashCode()
                        runtime.execute(17)
                    }
                    -18 -> {
                        runtime.execute(16)
                        throw runtime.result as Throwable
                    }
                    -17 -> {
                        pc = 65
                        continue
                    }
                    -16 -> {
                        pc = 67
                        continue
                    }
                    -15 -> {
                        runtime.execute(22)
                        if (runtime.flag == 0) {
                            pc = 32
                            continue
                        }
                    }
                    -14 -> {
                        runtime.auxInt = 1
                        runtime.execute(4)
                        runtime.execute(5)
                        defaultState = runtime.flag
                    }
                    -13 -> {
                        runtime.auxInt = savedValue
                        runtime.execute(17)
                    }
                    -12 -> {
                        runtime.execute(16)
                        return runtime.result as CharSequence?
                    }
                    -11 -> {
                        pc = 39
                        continue
                    }
                    -10 -> {
                        pc = 24
                        continue
                    }
                    -9 -> {
                        runtime.auxInt = 1
                        runtime.execute(4)
                        runtime.execute(12)
                        runtime.input = runtime.result
                        runtime.execute(1)
                    }
                    -8 -> {
                        runtime.auxInt = 2
                        runtime.execute(4)
                        runtime.execute(12)
                        val firstOperand = runtime.result
                        runtime.execute(12)
                        val secondOperand = runtime.result
                        try {
                            val ownerResult = arrayOfNulls<Any>(1)
                            decodeString(179, -table[529], table[24], ownerResult)
                            val owner = Class.forName(ownerResult[0] as String)
                            val methodResult = arrayOfNulls<Any>(1)
                            decodeString(150, table[406] - 1, table[275], methodResult)
                            val methodName = methodResult[0] as String
                            val firstTypeResult = arrayOfNulls<Any>(1)
                            decodeString((state or 0x38).toShort(), table[21].toInt(), table[35], firstTypeResult)
                            val firstType = Class.forName(firstTypeResult[0] as String)
                            val secondTypeResult = arrayOfNulls<Any>(1)
                            decodeString(298, table[21].toInt(), table[35], secondTypeResult)
                            val secondType = Class.forName(secondTypeResult[0] as String)
                            owner.getMethod(methodName, firstType, secondType)
                                .invoke(null, firstOperand, secondOperand)
                        } catch (th: Throwable) {
                            throw th.cause ?: th
                        }
                    }
                    -7 -> {
                        runtime.input = ""
                        runtime.execute(1)
                    }
                    -6 -> {
                        runtime.auxInt = 2
                        runtime.execute(4)
                        runtime.execute(12)
                        val firstOperand = runtime.result
                        runtime.execute(12)
                        val secondOperand = runtime.result
                        val combined = try {
                            val ownerResult = arrayOfNulls<Any>(1)
                            decodeString(298, table[21].toInt(), table[35], ownerResult)
                            val owner = Class.forName(ownerResult[0] as String)
                            val methodResult = arrayOfNulls<Any>(1)
                            decodeString(184, table[82].toInt(), table[26], methodResult)
                            val methodName = methodResult[0] as String
                            val firstTypeResult = arrayOfNulls<Any>(1)
                            decodeString(298, table[21].toInt(), table[35], firstTypeResult)
                            val firstType = Class.forName(firstTypeResult[0] as String)
                            val secondTypeResult = arrayOfNulls<Any>(1)
                            decodeString((state or 8).toShort(), table[268].toInt(), table[406], secondTypeResult)
                            val secondType = Class.forName(secondTypeResult[0] as String)
                            owner.getMethod(methodName, firstType, secondType)
                                .invoke(null, firstOperand, secondOperand)
                        } catch (th: Throwable) {
                            throw th.cause ?: th
                        }
                        runtime.input = combined
                        runtime.execute(1)
                    }
                    -5 -> {
                        runtime.auxInt = 2
                        runtime.execute(4)
                        runtime.execute(12)
                        val target = runtime.result
                        runtime.execute(5)
                        val count = runtime.flag
                        val created = try {
                            val key = state
                            val ownerResult = arrayOfNulls<Any>(1)
                            decodeString((key or 0x1c).toShort(), table[21].toInt(), table[35], ownerResult)
                            val owner = Class.forName(ownerResult[0] as String)
                            val methodResult = arrayOfNulls<Any>(1)
                            decodeString((key or 0xd).toShort(), table[82].toInt(), table[275], methodResult)
                            val methodName = methodResult[0] as String
                            val typeResult = arrayOfNulls<Any>(1)
                            decodeString((key or 8).toShort(), table[268].toInt(), table[406], typeResult)
                            val targetType = Class.forName(typeResult[0] as String)
                            owner.getMethod(methodName, targetType, Int::class.javaPrimitiveType)
                                .invoke(null, target, count)
                        } catch (th: Throwable) {
                            throw th.cause ?: th
                        }
                        runtime.input = created
                        runtime.execute(1)
                    }
                    -4 -> {
                        runtime.auxInt = 1
                        runtime.execute(4)
                        runtime.execute(5)
                        val byteArg = runtime.flag.toByte()
                        val converted = try {
                            val ownerResult = arrayOfNulls<Any>(1)
                            decodeString((state or 0x29).toShort(), table[17].toInt(), table[35], ownerResult)
                            val owner = Class.forName(ownerResult[0] as String)
                            val methodResult = arrayOfNulls<Any>(1)
                            decodeString(263, table[252].toInt(), table[58], methodResult)
                            owner.getMethod(methodResult[0] as String, Byte::class.javaPrimitiveType)
                                .invoke(null, byteArg)
                        } catch (th: Throwable) {
                            throw th.cause ?: th
                        }
                        runtime.input = converted
                        runtime.execute(1)
                    }
                    -3 -> {
                        runtime.auxInt = 1
                        runtime.execute(4)
                        runtime.execute(5)
                        val size = runtime.flag
                        val typeResult = arrayOfNulls<Any>(1)
                        decodeString((state or 0x38).toShort(), table[21].toInt(), table[35], typeResult)
                        runtime.input = java.lang.reflect.Array.newInstance(
                            Class.forName(typeResult[0] as String),
                            size
                        )
                        runtime.execute(1)
                    }
                    -2 -> {
                        runtime.input = ""
                        runtime.execute(1)
                    }
                    -1 -> {
                        pc = 19
                        continue
                    }
                }
                pc = next
            } catch (ex: Throwable) {
                if (next < 35 || next > 39) {
                    throw ex
                }
                runtime.input = ex
                runtime.execute(34)
                pc = 33
            }
        }
    }

}
