package io.weldaria.softpos.kernelsdk.utils

import android.view.ViewConfiguration
import nfc.reader.runner.InternalReadernfcCommunicationRunner1

class CellInfoList(private val cells: List<CellInfo>) {

    companion object {
        // Character step of the string decoders that call it; the decoder is not in the tree.
        @JvmStatic
        fun mixChar(value: Int, index: Int, key: Long, salt: Char): Long =
            throw UnsupportedOperationException("hidden decoder not in the tree")

        @JvmStatic
        fun decodeChar(value: Int, index: Int, key: Long, salt: Char): Long =
            throw UnsupportedOperationException("hidden decoder not in the tree")

        @JvmStatic
        fun unmaskLong(value: Int, index: Int, key: Long, salt: Char): Long =
            throw UnsupportedOperationException("hidden decoder not in the tree")

        @JvmStatic
        fun advance(from: Any?, to: Any?): Unit = throw UnsupportedOperationException("hidden decoder not in the tree")

        private var rotorBase: Int = 0
        private var rotorIndex: Int = 1
        private var seedValue: Int = 0
        private var dataTable: ByteArray? = null
        private var rotationKey: Int = 0

        private var scratch: Int = 0
        private var stackIndex: Int = 1
        private var registerA: Int = 0
        private var registerB: Int = 1

        // Rebuilds a string from offset, rotated and optionally reversed characters.
        private fun transformChars(
            text: String?,
            length: Int,
            shift: Int,
            reverse: Boolean,
            offset: Int,
            textOut: Array<Any?>
        ) {
            val modulus = 2 % 2
            val step = rotorBase + 119
            rotorIndex = step % 128
            val stepParity = step % 2
            var chars: CharArray? = null
            if (text != null) {
                chars = text.toCharArray()
                val textStep = rotorBase + 85
                rotorIndex = textStep % 128
                val textParity = textStep % 2
            }
            val runner = InternalReadernfcCommunicationRunner1()
            var result = CharArray(length)
            runner.index = 0
            while (runner.index < length) {
                val loopStep = rotorBase + 33
                rotorIndex = loopStep % 128
                val loopParity = loopStep % 2
                runner.value = chars!![runner.index]
                result[runner.index] = runner.value + offset
                val index = runner.index
                result[index] = KernelBuildConfig.Companion.transformChar(result[index], rotationKey)
                KernelError.UnSupportedTransactionTypeError.advance(runner, runner)
            }
            if (shift > 0) {
                runner.shift = shift
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                System.arraycopy(copy, 0, result, length - runner.shift, runner.shift)
                System.arraycopy(copy, runner.shift, result, 0, length - runner.shift)
            }
            if (reverse) {
                val reversed = CharArray(length)
                runner.index = 0
                while (runner.index < length) {
                    val loopStep = rotorBase + 87
                    rotorIndex = loopStep % 128
                    if (loopStep % 2 == 0) {
                        reversed[runner.index] = result[length % runner.index]
                    } else {
                        reversed[runner.index] = result[length - runner.index - 1]
                    }
                    KernelError.UnSupportedTransactionTypeError.advance(runner, runner)
                }
                result = reversed
            }
            textOut[0] = String(result)
        }

        // Decodes a string from the data table, one byte per character.
        private fun buildString(position: Int, length: Int, seed: Int, textOut: Array<Any?>) {
            var tableIndex = 824 - position
            var value = seed + 44
            val table: ByteArray? = dataTable
            val bytes = ByteArray(length + 1)
            var index = 0
            if (table == null) {
                value = value + -tableIndex - 1
            }
            while (true) {
                tableIndex++
                bytes[index] = value.toByte()
                if (index == length) {
                    textOut[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                index++
                value = value + -table!![tableIndex] - 1
            }
        }

        private fun initDataTable() {
            val buffer = ByteArray(832)
            System.arraycopy("".toByteArray(charset("")), 0, buffer, 0, 832)
            dataTable = buffer
            seedValue = 38
        }

        private fun initRotationKey() {
            rotationKey = 812701220
        }

        init {
            initDataTable()
            scratch = 0
            stackIndex = 1
            registerA = 0
            registerB = 1
            initRotationKey()
            val step = scratch + 109
            stackIndex = step % 128
            val stepParity = step % 2
        }
    }

    override fun equals(other: Any?): Boolean {
        val machine3 = EmvKt(this, other)
        val table = dataTable!!
        val text3: Array<Any?> = arrayOfNulls<Any?>(1)
        buildString(339, (seedValue or 0x110).toShort().toInt(), table[139].toInt(), text3)
        val s3 = text3[0] as String
        val text2: Array<Any?> = arrayOfNulls<Any?>(1)
        buildString(697, table[30].toInt(), table[30].toInt(), text2)
        val s2 = text2[0] as String

        // Loads the program that drives the interpreter.
        val program = try {
            val classOut = arrayOfNulls<Any?>(1)
            buildString(697, table[166].toInt(), table[805].toInt(), classOut)
            val sourceClass = Class.forName(classOut[0] as String)
            val methodSeed = table[5].toInt()
            val methodOut = arrayOfNulls<Any?>(1)
            buildString(682, methodSeed, (methodSeed or 0x43).toByte().toInt(), methodOut)
            val paramOut = arrayOfNulls<Any?>(1)
            buildString(697, table[166].toInt(), table[805].toInt(), paramOut)
            val paramClass = Class.forName(paramOut[0] as String)
            sourceClass.getMethod(methodOut[0] as String, paramClass).invoke(s3, s2) as Array<*>
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        val master = IntArray(program.size)
        for (i in program.indices) {
            val element = program[i]
            master[i] = try {
                val base = seedValue
                val convertOut = arrayOfNulls<Any?>(1)
                buildString((base or 0x280).toShort().toInt(), -table[341], table[805].toInt(), convertOut)
                val convertClass = Class.forName(convertOut[0] as String)
                val convertNameOut = arrayOfNulls<Any?>(1)
                buildString(662, table[13].toInt(), 74, convertNameOut)
                val paramOut = arrayOfNulls<Any?>(1)
                buildString(697, table[166].toInt(), table[805].toInt(), paramOut)
                val paramClass = Class.forName(paramOut[0] as String)
                val converted = convertClass.getMethod(convertNameOut[0] as String, paramClass).invoke(null, element)
                val valueOut = arrayOfNulls<Any?>(1)
                buildString((base or 0x280).toShort().toInt(), -table[341], table[805].toInt(), valueOut)
                val valueClass = Class.forName(valueOut[0] as String)
                val valueNameOut = arrayOfNulls<Any?>(1)
                buildString(656, table[7].toInt(), table[814].toInt(), valueNameOut)
                valueClass.getMethod(valueNameOut[0] as String).invoke(converted) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        var pc = 0
        while (true) {
            val next = pc + 1
            try {
                pc = when (machine3.executeOpcode(master[pc])) {
                    -41 -> 88
                    -40 -> {
                        machine3.executeOpcode(20)
                        val condition = machine3.condition
                        if (condition != 49 && condition == 55) 32 else 58
                    }
                    -39 -> 83
                    -38 -> {
                        machine3.executeOpcode(20)
                        if (machine3.condition != 19) 12 else 46
                    }
                    -37 -> 78
                    -36 -> {
                        machine3.executeOpcode(20)
                        val condition = machine3.condition
                        if (condition != 58 && condition == 86) 27 else 25
                    }
                    -35 -> 73
                    -34 -> {
                        machine3.executeOpcode(20)
                        if (machine3.condition != 15) 5 else 7
                    }
                    -33 -> 1
                    -32 -> 72
                    -31 -> {
                        machine3.executeOpcode(40)
                        if (machine3.condition == 0) 71 else next
                    }
                    -30 -> {
                        machine3.operand = 1
                        machine3.executeOpcode(1)
                        machine3.executeOpcode(13)
                        registerB = machine3.condition
                        next
                    }
                    -29 -> {
                        machine3.operand = registerA
                        machine3.executeOpcode(9)
                        next
                    }
                    -28 -> {
                        machine3.operand = 1
                        machine3.executeOpcode(1)
                        machine3.executeOpcode(2)
                        machine3.operand = machine3.output!!.hashCode()
                        machine3.executeOpcode(9)
                        next
                    }
                    -27 -> {
                        machine3.executeOpcode(7)
                        throw machine3.output as Throwable
                    }
                    -26 -> 89
                    -25 -> 91
                    -24 -> {
                        machine3.executeOpcode(15)
                        if (machine3.condition == 0) 56 else next
                    }
                    -23 -> 84
                    -22 -> 86
                    -21 -> {
                        machine3.executeOpcode(15)
                        if (machine3.condition == 0) 45 else next
                    }
                    -20 -> {
                        machine3.operand = 1
                        machine3.executeOpcode(1)
                        machine3.executeOpcode(13)
                        registerA = machine3.condition
                        next
                    }
                    -19 -> {
                        machine3.operand = registerB
                        machine3.executeOpcode(9)
                        next
                    }
                    -18 -> 63
                    -17 -> 48
                    -16 -> 34
                    -15 -> 79
                    -14 -> 81
                    -13 -> {
                        machine3.executeOpcode(40)
                        if (machine3.condition == 0) 24 else next
                    }
                    -12 -> {
                        machine3.operand = 2
                        machine3.executeOpcode(1)
                        machine3.executeOpcode(2)
                        val first = machine3.output
                        machine3.executeOpcode(2)
                        val second = machine3.output
                        val matches = try {
                            val classSeed = table[171].toInt()
                            val classOut = arrayOfNulls<Any?>(1)
                            buildString(classSeed, classSeed, table[801].toInt(), classOut)
                            val compareClass = Class.forName(classOut[0] as String)
                            val methodOut = arrayOfNulls<Any?>(1)
                            buildString(table[30].toInt(), table[7].toInt(), 53, methodOut)
                            val firstParamOut = arrayOfNulls<Any?>(1)
                            buildString(479, table[166].toInt(), table[805].toInt(), firstParamOut)
                            val firstParam = Class.forName(firstParamOut[0] as String)
                            val secondParamOut = arrayOfNulls<Any?>(1)
                            buildString(479, table[166].toInt(), table[805].toInt(), secondParamOut)
                            val secondParam = Class.forName(secondParamOut[0] as String)
                            if (compareClass.getMethod(methodOut[0] as String, firstParam, secondParam)
                                    .invoke(null, first, second) as Boolean) 1 else 0
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        machine3.operand = matches
                        machine3.executeOpcode(9)
                        next
                    }
                    -11 -> {
                        machine3.operand = 1
                        machine3.executeOpcode(1)
                        machine3.executeOpcode(2)
                        machine3.input = (machine3.output as CellInfoList).cells
                        machine3.executeOpcode(3)
                        next
                    }
                    -10 -> {
                        machine3.operand = 1
                        machine3.executeOpcode(1)
                        machine3.executeOpcode(2)
                        machine3.input = machine3.output as CellInfoList
                        machine3.executeOpcode(3)
                        next
                    }
                    -9 -> 14
                    -8 -> 36
                    -7 -> {
                        machine3.executeOpcode(40)
                        if (machine3.condition == 0) 11 else next
                    }
                    -6 -> {
                        machine3.operand = 1
                        machine3.executeOpcode(1)
                        machine3.executeOpcode(2)
                        machine3.operand = if (machine3.output is CellInfoList) 1 else 0
                        machine3.executeOpcode(9)
                        next
                    }
                    -5 -> {
                        machine3.executeOpcode(36)
                        return machine3.condition != 0
                    }
                    -4 -> 74
                    -3 -> 76
                    -2 -> {
                        machine3.executeOpcode(45)
                        if (machine3.condition == 0) 4 else next
                    }
                    -1 -> 29
                    else -> next
                }
            } catch (e: Throwable) {
                if (next < 59 || next > 63) {
                    throw e
                }
                machine3.input = e
                machine3.executeOpcode(23)
                pc = 57
            }
        }
    }

    override fun hashCode(): Int {
        val machine3 = EmvKt(this)
        val table = dataTable!!
        val text3: Array<Any?> = arrayOfNulls<Any?>(1)
        buildString(464, (table[2] + 1).toShort().toInt(), table[139].toInt(), text3)
        val s3 = text3[0] as String
        val text2: Array<Any?> = arrayOfNulls<Any?>(1)
        buildString(697, table[30].toInt(), table[30].toInt(), text2)
        val s2 = text2[0] as String

        // Loads the program that drives the interpreter.
        val program = try {
            val classOut = arrayOfNulls<Any?>(1)
            buildString(697, table[166].toInt(), table[805].toInt(), classOut)
            val sourceClass = Class.forName(classOut[0] as String)
            val methodSeed = table[5].toInt()
            val methodOut = arrayOfNulls<Any?>(1)
            buildString(682, methodSeed, (methodSeed or 0x43).toByte().toInt(), methodOut)
            val paramOut = arrayOfNulls<Any?>(1)
            buildString(697, table[166].toInt(), table[805].toInt(), paramOut)
            val paramClass = Class.forName(paramOut[0] as String)
            sourceClass.getMethod(methodOut[0] as String, paramClass).invoke(s3, s2) as Array<*>
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        val master = IntArray(program.size)
        for (i in program.indices) {
            val element = program[i]
            master[i] = try {
                val base = seedValue
                val convertOut = arrayOfNulls<Any?>(1)
                buildString((base or 0x280).toShort().toInt(), -table[341], table[805].toInt(), convertOut)
                val convertClass = Class.forName(convertOut[0] as String)
                val convertNameOut = arrayOfNulls<Any?>(1)
                buildString(662, table[13].toInt(), 74, convertNameOut)
                val paramOut = arrayOfNulls<Any?>(1)
                buildString(697, table[166].toInt(), table[805].toInt(), paramOut)
                val paramClass = Class.forName(paramOut[0] as String)
                val converted = convertClass.getMethod(convertNameOut[0] as String, paramClass).invoke(null, element)
                val valueOut = arrayOfNulls<Any?>(1)
                buildString((base or 0x280).toShort().toInt(), -table[341], table[805].toInt(), valueOut)
                val valueClass = Class.forName(valueOut[0] as String)
                val valueNameOut = arrayOfNulls<Any?>(1)
                buildString(656, table[7].toInt(), table[814].toInt(), valueNameOut)
                valueClass.getMethod(valueNameOut[0] as String).invoke(converted) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        var pc = 0
        while (true) {
            val next = pc + 1
            try {
                pc = when (machine3.executeOpcode(master[pc])) {
                    -17 -> 35
                    -16 -> {
                        machine3.executeOpcode(20)
                        if (machine3.condition != 0) 32 else 9
                    }
                    -15 -> {
                        machine3.executeOpcode(7)
                        throw machine3.output as Throwable
                    }
                    -14 -> 36
                    -13 -> 38
                    -12 -> {
                        machine3.executeOpcode(40)
                        if (machine3.condition == 0) 30 else next
                    }
                    -11 -> 1
                    -10 -> 20
                    -9 -> {
                        machine3.executeOpcode(40)
                        if (machine3.condition == 0) 19 else next
                    }
                    -8 -> {
                        machine3.operand = 1
                        machine3.executeOpcode(1)
                        machine3.executeOpcode(13)
                        registerB = machine3.condition
                        next
                    }
                    -7 -> {
                        machine3.operand = registerA
                        machine3.executeOpcode(9)
                        next
                    }
                    -6 -> {
                        machine3.executeOpcode(36)
                        return machine3.condition
                    }
                    -5 -> 11
                    -4 -> 21
                    -3 -> {
                        machine3.operand = 1
                        machine3.executeOpcode(1)
                        machine3.executeOpcode(2)
                        machine3.operand = machine3.output!!.hashCode()
                        machine3.executeOpcode(9)
                        next
                    }
                    -2 -> {
                        machine3.operand = 1
                        machine3.executeOpcode(1)
                        machine3.executeOpcode(2)
                        machine3.input = (machine3.output as CellInfoList).cells
                        machine3.executeOpcode(3)
                        next
                    }
                    -1 -> 5
                    else -> next
                }
            } catch (e: Throwable) {
                if (next < 33 || next > 35) {
                    throw e
                }
                machine3.input = e
                machine3.executeOpcode(23)
                pc = 31
            }
        }
    }

    override fun toString(): String {
        val machine3 = EmvKt(this)
        val table = dataTable!!
        val text3: Array<Any?> = arrayOfNulls<Any?>(1)
        buildString(649, 138, table[139].toInt(), text3)
        val s3 = text3[0] as String
        val text2: Array<Any?> = arrayOfNulls<Any?>(1)
        buildString(697, table[30].toInt(), table[30].toInt(), text2)
        val s2 = text2[0] as String

        // Loads the program that drives the interpreter.
        val program = try {
            val classOut = arrayOfNulls<Any?>(1)
            buildString(697, table[166].toInt(), table[805].toInt(), classOut)
            val sourceClass = Class.forName(classOut[0] as String)
            val methodSeed = table[5].toInt()
            val methodOut = arrayOfNulls<Any?>(1)
            buildString(682, methodSeed, (methodSeed or 0x43).toByte().toInt(), methodOut)
            val paramOut = arrayOfNulls<Any?>(1)
            buildString(697, table[166].toInt(), table[805].toInt(), paramOut)
            val paramClass = Class.forName(paramOut[0] as String)
            sourceClass.getMethod(methodOut[0] as String, paramClass).invoke(s3, s2) as Array<*>
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        val master = IntArray(program.size)
        for (i in program.indices) {
            val element = program[i]
            master[i] = try {
                val base = seedValue
                val convertOut = arrayOfNulls<Any?>(1)
                buildString((base or 0x280).toShort().toInt(), -table[341], table[805].toInt(), convertOut)
                val convertClass = Class.forName(convertOut[0] as String)
                val convertNameOut = arrayOfNulls<Any?>(1)
                buildString(662, table[13].toInt(), 74, convertNameOut)
                val paramOut = arrayOfNulls<Any?>(1)
                buildString(697, table[166].toInt(), table[805].toInt(), paramOut)
                val paramClass = Class.forName(paramOut[0] as String)
                val converted = convertClass.getMethod(convertNameOut[0] as String, paramClass).invoke(null, element)
                val valueOut = arrayOfNulls<Any?>(1)
                buildString((base or 0x280).toShort().toInt(), -table[341], table[805].toInt(), valueOut)
                val valueClass = Class.forName(valueOut[0] as String)
                val valueNameOut = arrayOfNulls<Any?>(1)
                buildString(656, table[7].toInt(), table[814].toInt(), valueNameOut)
                valueClass.getMethod(valueNameOut[0] as String).invoke(converted) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        var pc = 0
        while (true) {
            var next = pc + 1
            when (machine3.executeOpcode(master[pc])) {
                -21 -> {
                    pc = 30
                    continue
                }
                -20 -> next = 42
                -19 -> {
                    machine3.executeOpcode(15)
                    if (machine3.condition == 0) {
                        next = 41
                    }
                }
                -18 -> {
                    machine3.operand = 1
                    machine3.executeOpcode(1)
                    machine3.executeOpcode(13)
                    registerA = machine3.condition
                }
                -17 -> {
                    machine3.operand = registerB
                    machine3.executeOpcode(9)
                }
                -16 -> {
                    machine3.executeOpcode(7)
                    return machine3.output as String
                }
                -15 -> {
                    pc = 1
                    continue
                }
                -14 -> {
                    pc = 32
                    continue
                }
                -13 -> {
                    machine3.operand = 1
                    machine3.executeOpcode(1)
                    machine3.executeOpcode(2)
                    machine3.input = machine3.output!!.toString()
                    machine3.executeOpcode(3)
                }
                -12 -> {
                    machine3.operand = 2
                    machine3.executeOpcode(1)
                    machine3.executeOpcode(2)
                    val target = machine3.output
                    machine3.executeOpcode(13)
                    val character = machine3.condition.toChar()
                    val value = try {
                        val classOut = arrayOfNulls<Any?>(1)
                        buildString((seedValue or 0x1d9).toShort().toInt(), -table[129], table[805].toInt(), classOut)
                        val targetClass = Class.forName(classOut[0] as String)
                        val nameSeed = table[10].toInt()
                        val methodOut = arrayOfNulls<Any?>(1)
                        buildString(484, nameSeed, (nameSeed or 0x30).toByte().toInt(), methodOut)
                        targetClass.getMethod(methodOut[0] as String, Char::class.javaPrimitiveType)
                            .invoke(target, character)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    machine3.input = value
                    machine3.executeOpcode(3)
                }
                -11 -> {
                    machine3.operand = 2
                    machine3.executeOpcode(1)
                    machine3.executeOpcode(2)
                    val target = machine3.output
                    machine3.executeOpcode(2)
                    val argument = machine3.output
                    val value = try {
                        val classOut = arrayOfNulls<Any?>(1)
                        buildString((seedValue or 0x1d9).toShort().toInt(), -table[129], table[805].toInt(), classOut)
                        val targetClass = Class.forName(classOut[0] as String)
                        val nameSeed = table[10].toInt()
                        val methodOut = arrayOfNulls<Any?>(1)
                        buildString(484, nameSeed, (nameSeed or 0x30).toByte().toInt(), methodOut)
                        val paramOut = arrayOfNulls<Any?>(1)
                        buildString(479, table[166].toInt(), table[805].toInt(), paramOut)
                        val paramClass = Class.forName(paramOut[0] as String)
                        targetClass.getMethod(methodOut[0] as String, paramClass).invoke(target, argument)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    machine3.input = value
                    machine3.executeOpcode(3)
                }
                -10 -> {
                    machine3.operand = 1
                    machine3.executeOpcode(1)
                    machine3.executeOpcode(2)
                    machine3.input = (machine3.output as CellInfoList).cells
                    machine3.executeOpcode(3)
                }
                -9 -> {
                    machine3.operand = 2
                    machine3.executeOpcode(1)
                    machine3.executeOpcode(2)
                    val target = machine3.output
                    machine3.executeOpcode(2)
                    val argument = machine3.output
                    val value = try {
                        val classOut = arrayOfNulls<Any?>(1)
                        buildString((seedValue or 0x1d9).toShort().toInt(), -table[129], table[805].toInt(), classOut)
                        val targetClass = Class.forName(classOut[0] as String)
                        val nameSeed = table[10].toInt()
                        val methodOut = arrayOfNulls<Any?>(1)
                        buildString(484, nameSeed, (nameSeed or 0x30).toByte().toInt(), methodOut)
                        val paramOut = arrayOfNulls<Any?>(1)
                        buildString(697, table[166].toInt(), table[805].toInt(), paramOut)
                        val paramClass = Class.forName(paramOut[0] as String)
                        targetClass.getMethod(methodOut[0] as String, paramClass).invoke(target, argument)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    machine3.input = value
                    machine3.executeOpcode(3)
                }
                -8 -> {
                    machine3.operand = 1
                    machine3.executeOpcode(1)
                    machine3.executeOpcode(2)
                    val target = machine3.output
                    val value = try {
                        val classOut = arrayOfNulls<Any?>(1)
                        buildString(697, table[166].toInt(), table[805].toInt(), classOut)
                        val targetClass = Class.forName(classOut[0] as String)
                        val methodOut = arrayOfNulls<Any?>(1)
                        buildString(489, table[10].toInt(), table[814].toInt(), methodOut)
                        targetClass.getMethod(methodOut[0] as String).invoke(target)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    machine3.input = value
                    machine3.executeOpcode(3)
                }
                -7 -> {
                    machine3.operand = 5
                    machine3.executeOpcode(1)
                    machine3.executeOpcode(2)
                    val source = machine3.output as String?
                    machine3.executeOpcode(13)
                    val length = machine3.condition
                    machine3.executeOpcode(13)
                    val shift = machine3.condition
                    machine3.executeOpcode(13)
                    val reverse = machine3.condition != 0
                    machine3.executeOpcode(13)
                    val offset = machine3.condition
                    val textOut: Array<Any?> = arrayOfNulls<Any?>(1)
                    transformChars(source, length, shift, reverse, offset, textOut)
                    machine3.input = textOut[0] as String
                    machine3.executeOpcode(3)
                }
                -6 -> {
                    machine3.operand = ViewConfiguration.getJumpTapTimeout()
                    machine3.executeOpcode(9)
                }
                -5 -> {
                    machine3.operand = ViewConfiguration.getPressedStateDuration()
                    machine3.executeOpcode(9)
                }
                -4 -> {
                    machine3.operand = ViewConfiguration.getFadingEdgeLength()
                    machine3.executeOpcode(9)
                }
                -3 -> {
                    machine3.input = ""
                    machine3.executeOpcode(3)
                }
                -2 -> {
                    val value = try {
                        val classOut = arrayOfNulls<Any?>(1)
                        buildString((seedValue or 0x1d9).toShort().toInt(), -table[129], table[805].toInt(), classOut)
                        Class.forName(classOut[0] as String).getDeclaredConstructor().newInstance()
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    machine3.input = value
                    machine3.executeOpcode(3)
                }
                -1 -> {
                    pc = 27
                    continue
                }
                else -> {}
            }
            pc = next
        }
    }

    // Returns the stored cells through the interpreter.
    @Suppress("UNCHECKED_CAST")
    fun getCells(): List<CellInfo> {
        val machine3 = EmvKt(this)
        val table = dataTable!!
        val text3: Array<Any?> = arrayOfNulls<Any?>(1)
        buildString(821, table[2].toInt(), table[139].toInt(), text3)
        val s3 = text3[0] as String
        val text2: Array<Any?> = arrayOfNulls<Any?>(1)
        buildString(697, table[30].toInt(), table[30].toInt(), text2)
        val s2 = text2[0] as String

        // Loads the program that drives the interpreter.
        val program = try {
            val classOut = arrayOfNulls<Any?>(1)
            buildString(697, table[166].toInt(), table[805].toInt(), classOut)
            val sourceClass = Class.forName(classOut[0] as String)
            val methodSeed = table[5].toInt()
            val methodOut = arrayOfNulls<Any?>(1)
            buildString(682, methodSeed, (methodSeed or 0x43).toByte().toInt(), methodOut)
            val paramOut = arrayOfNulls<Any?>(1)
            buildString(697, table[166].toInt(), table[805].toInt(), paramOut)
            val paramClass = Class.forName(paramOut[0] as String)
            sourceClass.getMethod(methodOut[0] as String, paramClass).invoke(s3, s2) as Array<*>
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        val master = IntArray(program.size)
        for (i in program.indices) {
            val element = program[i]
            master[i] = try {
                val base = seedValue
                val convertOut = arrayOfNulls<Any?>(1)
                buildString((base or 0x280).toShort().toInt(), -table[341], table[805].toInt(), convertOut)
                val convertClass = Class.forName(convertOut[0] as String)
                val convertNameOut = arrayOfNulls<Any?>(1)
                buildString(662, table[13].toInt(), 74, convertNameOut)
                val paramOut = arrayOfNulls<Any?>(1)
                buildString(697, table[166].toInt(), table[805].toInt(), paramOut)
                val paramClass = Class.forName(paramOut[0] as String)
                val converted = convertClass.getMethod(convertNameOut[0] as String, paramClass).invoke(null, element)
                val valueOut = arrayOfNulls<Any?>(1)
                buildString((base or 0x280).toShort().toInt(), -table[341], table[805].toInt(), valueOut)
                val valueClass = Class.forName(valueOut[0] as String)
                val valueNameOut = arrayOfNulls<Any?>(1)
                buildString(656, table[7].toInt(), table[814].toInt(), valueNameOut)
                valueClass.getMethod(valueNameOut[0] as String).invoke(converted) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        var pc = 0
        while (true) {
            val next = pc + 1
            try {
                pc = when (machine3.executeOpcode(master[pc])) {
                    -16 -> 36
                    -15 -> {
                        machine3.executeOpcode(20)
                        val condition = machine3.condition
                        if (condition != 82 && condition == 84) 20 else 7
                    }
                    -14 -> 1
                    -13 -> 35
                    -12 -> {
                        machine3.executeOpcode(15)
                        if (machine3.condition == 0) 34 else next
                    }
                    -11 -> {
                        machine3.executeOpcode(7)
                        throw machine3.output as Throwable
                    }
                    -10 -> 37
                    -9 -> 39
                    -8 -> {
                        machine3.executeOpcode(15)
                        if (machine3.condition == 0) 18 else next
                    }
                    -7 -> {
                        machine3.operand = 1
                        machine3.executeOpcode(1)
                        machine3.executeOpcode(13)
                        registerA = machine3.condition
                        next
                    }
                    -6 -> {
                        machine3.operand = registerB
                        machine3.executeOpcode(9)
                        next
                    }
                    -5 -> {
                        machine3.executeOpcode(7)
                        return machine3.output as List<CellInfo>
                    }
                    -4 -> 25
                    -3 -> 9
                    -2 -> {
                        machine3.operand = 1
                        machine3.executeOpcode(1)
                        machine3.executeOpcode(2)
                        machine3.input = (machine3.output as CellInfoList).cells
                        machine3.executeOpcode(3)
                        next
                    }
                    -1 -> 4
                    else -> next
                }
            } catch (e: Throwable) {
                if (next < 21 || next > 25) {
                    throw e
                }
                machine3.input = e
                machine3.executeOpcode(23)
                pc = 19
            }
        }
    }
}
