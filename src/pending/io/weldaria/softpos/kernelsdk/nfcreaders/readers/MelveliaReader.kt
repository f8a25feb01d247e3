package io.weldaria.softpos.kernelsdk.nfcreaders.readers

import android.app.Activity
import android.content.Context
import android.graphics.Color
import com.melvelia.basesdk.POSDeviceManager
import com.melvelia.basesdk.device.picc.PICCCardDevice
import io.weldaria.softpos.kernelsdk.nfcreaders.CardListener
import io.weldaria.softpos.kernelsdk.nfcreaders.NfcReader
import java.nio.charset.Charset
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MelveliaReader(var context: Context) : NfcReader {

    private var deviceManager: POSDeviceManager? = null
    private var cardListener: CardListener? = null

    fun setCardListener(cardListener: CardListener) {
        this.cardListener = cardListener
    }

    private var piccDevice: PICCCardDevice? = null

    var deviceName: String = (arrayOfNulls<Any>(1).also { decode("", Color.rgb(0, 0, 0) + 16791735, it) }[0] as String).intern()

    private val coroutineScope = CoroutineScope(Dispatchers.IO)

    init {
        coroutineScope.launch(block = StateMachineLambda(this, null) as suspend CoroutineScope.() -> Unit)
    }

    // Ops are decoded from a string table and run one by one through the sentry;
    // the sentry's result picks what the lambda does next.
    @Suppress("UNCHECKED_CAST")
    private class StateMachineLambda(private var reader: MelveliaReader, completion: Continuation<Any?>?) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
        private var stepIndex: Int = 0

        fun executeFlow(scope: CoroutineScope, completion: Continuation<Unit>): Any? {
            val sentry = KernelCrashReportingSdkSentry(this, scope, completion)
            val programSeed = 73
            val program = arrayOfNulls<Any>(1).also { decodeString(programSeed, (programSeed or 0x24).toShort().toInt(), 184, it) }[0] as String
            val key = tableIndex
            val separatorSeed = (key or 0x133).toShort().toInt()
            val separator = arrayOfNulls<Any>(1).also { decodeString(74, separatorSeed, (separatorSeed and 0x72d).toShort().toInt(), it) }[0] as String
            val parts = try {
                val table = transformTable!!
                val classSeed = (key or 0x133).toShort().toInt()
                val ownerClass = Class.forName(arrayOfNulls<Any>(1).also { decodeString(table[30].toInt(), classSeed, (classSeed and 0x71e).toShort().toInt(), it) }[0] as String)
                val methodName = arrayOfNulls<Any>(1).also { decodeString(table[201].toInt(), 488, 289, it) }[0] as String
                val paramSeed = (key or 0x133).toShort().toInt()
                val paramType = Class.forName(arrayOfNulls<Any>(1).also { decodeString(table[30].toInt(), paramSeed, (paramSeed and 0x71e).toShort().toInt(), it) }[0] as String)
                ownerClass.getMethod(methodName, paramType).invoke(program, separator) as Array<*>
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val ops = IntArray(parts.size)
            for (i in parts.indices) {
                val part = parts[i]
                ops[i] = try {
                    val table = transformTable!!
                    val partKey = tableIndex
                    val ownerClass = Class.forName(arrayOfNulls<Any>(1).also { decodeString(table[30].toInt(), (partKey or 0x120).toShort().toInt(), 277, it) }[0] as String)
                    val parseSeed = table[58].toInt()
                    val parseName = arrayOfNulls<Any>(1).also { decodeString(parseSeed, (parseSeed or 0x1d4).toShort().toInt(), 287, it) }[0] as String
                    val paramSeed = (partKey or 0x133).toShort().toInt()
                    val paramType = Class.forName(arrayOfNulls<Any>(1).also { decodeString(table[30].toInt(), paramSeed, (paramSeed and 0x71e).toShort().toInt(), it) }[0] as String)
                    val parsed = ownerClass.getMethod(parseName, paramType).invoke(null, part)
                    val valueClass = Class.forName(arrayOfNulls<Any>(1).also { decodeString(table[30].toInt(), (partKey or 0x120).toShort().toInt(), 277, it) }[0] as String)
                    val valueName = arrayOfNulls<Any>(1).also { decodeString(table[39].toInt(), (partKey or 0x10a).toShort().toInt(), 286, it) }[0] as String
                    valueClass.getMethod(valueName).invoke(parsed) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            var index = 0
            while (true) {
                val next = index + 1
                try {
                    when (sentry.step(ops[index])) {
                        -16 -> {
                            index = 30
                            continue
                        }
                        -15 -> {
                            sentry.step(28)
                            if (sentry.intResult != 0) {
                                index = 1
                                continue
                            }
                            index = 22
                            continue
                        }
                        -14 -> {
                            sentry.step(14)
                            throw sentry.objectResult as Throwable
                        }
                        -13 -> {
                            index = 31
                            continue
                        }
                        -12 -> {
                            index = 33
                            continue
                        }
                        -11 -> {
                            sentry.step(19)
                            if (sentry.intResult == 0) {
                                index = 20
                                continue
                            }
                        }
                        -10 -> {
                            sentry.intArg = 1
                            sentry.step(4)
                            sentry.step(17)
                            scheduleMode = sentry.intResult
                        }
                        -9 -> {
                            sentry.intArg = stepIntervalValue
                            sentry.step(6)
                        }
                        -8 -> {
                            sentry.step(14)
                            return sentry.objectResult
                        }
                        -7 -> {
                            index = 12
                            continue
                        }
                        -6 -> {
                            index = 10
                            continue
                        }
                        -5 -> {
                            sentry.intArg = 2
                            sentry.step(4)
                            sentry.step(5)
                            val lambda = sentry.objectResult as StateMachineLambda
                            sentry.step(5)
                            sentry.objectArg = lambda.invokeSuspend(sentry.objectResult as Result<Any?>)
                            sentry.step(1)
                        }
                        -4 -> {
                            val table = transformTable!!
                            val ownerClass = Class.forName(arrayOfNulls<Any>(1).also { decodeString(table[17].toInt(), tableIndex.toShort().toInt(), 283, it) }[0] as String)
                            val fieldSeed = (table[579] - 1).toByte().toInt()
                            val field = ownerClass.getField(arrayOfNulls<Any>(1).also { decodeString(fieldSeed, 186, 286, it) }[0] as String)
                            sentry.objectArg = field.get(null)
                            sentry.step(1)
                        }
                        -3 -> {
                            sentry.intArg = 1
                            sentry.step(4)
                            sentry.step(5)
                            sentry.objectArg = sentry.objectResult as StateMachineLambda
                            sentry.step(1)
                        }
                        -2 -> {
                            sentry.intArg = 3
                            sentry.step(4)
                            sentry.step(5)
                            val lambda = sentry.objectResult as StateMachineLambda
                            sentry.step(5)
                            val value = sentry.objectResult
                            sentry.step(5)
                            sentry.objectArg = lambda.create(value, sentry.objectResult as Continuation<*>)
                            sentry.step(1)
                        }
                        -1 -> {
                            index = 7
                            continue
                        }
                    }
                } catch (e: Throwable) {
                    if (next < 27 || next > 30) {
                        throw e
                    }
                    sentry.objectArg = e
                    sentry.step(33)
                    index = 21
                    continue
                }
                index = next
            }
        }

        companion object {
            private var tableIndex: Int = 0
            private var stepIntervalValue: Int = 1
            private var transformTable: ByteArray? = null
            private var scheduleMode: Int = 0

            init {
                tableIndex = 0
                transformTable = null
                prepareTransformTable()
                scheduleMode = 0
                stepIntervalValue = 1
            }

            private fun prepareTransformTable() {
                val gen = "".toByteArray(Charset.forName(""))
                val ar = ByteArray(0x388)
                System.arraycopy(gen, 0, ar, 0, 0x388)
                transformTable = ar
                tableIndex = 0xC4
            }

            @JvmStatic
            private fun decodeString(p: Int, seed: Int, length: Int, output: Array<Any?>) {
                var pos = 799 - seed
                val table = transformTable
                var value = 118 - p
                val region = ByteArray(294 - length)
                val last = 293 - length
                var writeIndex = 0
                if (table == null) {
                    value += -last
                }
                while (true) {
                    region[writeIndex] = value.toByte()
                    pos++
                    val nextIndex = writeIndex + 1
                    if (writeIndex == last) {
                        // every byte becomes one char with a zero high byte
                        output[0] = String(region, Charsets.ISO_8859_1)
                        return
                    }
                    value += -table!![pos]
                    writeIndex = nextIndex
                }
            }
        }

        override fun invoke(p: Any?, completion: Any?): Any? {
            val sentry = KernelCrashReportingSdkSentry(this, p, completion)
            val table = transformTable!!
            val programSeed = table[58].toShort().toInt()
            val program = arrayOfNulls<Any>(1).also { decodeString(73, programSeed, (programSeed or 0xbd).toShort().toInt(), it) }[0] as String
            val key = tableIndex
            val separatorSeed = (key or 0x133).toShort().toInt()
            val separator = arrayOfNulls<Any>(1).also { decodeString(74, separatorSeed, (separatorSeed and 0x72d).toShort().toInt(), it) }[0] as String
            val parts = try {
                val classSeed = (key or 0x133).toShort().toInt()
                val ownerClass = Class.forName(arrayOfNulls<Any>(1).also { decodeString(table[30].toInt(), classSeed, (classSeed and 0x71e).toShort().toInt(), it) }[0] as String)
                val methodName = arrayOfNulls<Any>(1).also { decodeString(table[201].toInt(), 488, 289, it) }[0] as String
                val paramSeed = (key or 0x133).toShort().toInt()
                val paramType = Class.forName(arrayOfNulls<Any>(1).also { decodeString(table[30].toInt(), paramSeed, (paramSeed and 0x71e).toShort().toInt(), it) }[0] as String)
                ownerClass.getMethod(methodName, paramType).invoke(program, separator) as Array<*>
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val ops = IntArray(parts.size)
            for (i in parts.indices) {
                val part = parts[i]
                ops[i] = try {
                    val partKey = tableIndex
                    val ownerClass = Class.forName(arrayOfNulls<Any>(1).also { decodeString(table[30].toInt(), (partKey or 0x120).toShort().toInt(), 277, it) }[0] as String)
                    val parseSeed = table[58].toInt()
                    val parseName = arrayOfNulls<Any>(1).also { decodeString(parseSeed, (parseSeed or 0x1d4).toShort().toInt(), 287, it) }[0] as String
                    val paramSeed = (partKey or 0x133).toShort().toInt()
                    val paramType = Class.forName(arrayOfNulls<Any>(1).also { decodeString(table[30].toInt(), paramSeed, (paramSeed and 0x71e).toShort().toInt(), it) }[0] as String)
                    val parsed = ownerClass.getMethod(parseName, paramType).invoke(null, part)
                    val valueClass = Class.forName(arrayOfNulls<Any>(1).also { decodeString(table[30].toInt(), (partKey or 0x120).toShort().toInt(), 277, it) }[0] as String)
                    val valueName = arrayOfNulls<Any>(1).also { decodeString(table[39].toInt(), (partKey or 0x10a).toShort().toInt(), 286, it) }[0] as String
                    valueClass.getMethod(valueName).invoke(parsed) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            var index = 0
            while (true) {
                val next = index + 1
                when (sentry.step(ops[index])) {
                    -15 -> {
                        index = 1
                        continue
                    }
                    -14 -> {
                        index = 32
                        continue
                    }
                    -13 -> {
                        sentry.step(19)
                        if (sentry.intResult == 0) {
                            index = 31
                            continue
                        }
                    }
                    -12 -> {
                        index = 11
                        continue
                    }
                    -11 -> {
                        index = 21
                        continue
                    }
                    -10 -> {
                        sentry.step(19)
                        if (sentry.intResult == 0) {
                            index = 20
                            continue
                        }
                    }
                    -9 -> {
                        sentry.intArg = 1
                        sentry.step(4)
                        sentry.step(17)
                        scheduleMode = sentry.intResult
                    }
                    -8 -> {
                        sentry.intArg = stepIntervalValue
                        sentry.step(6)
                    }
                    -7 -> {
                        sentry.step(14)
                        return sentry.objectResult
                    }
                    -6 -> {
                        index = 22
                        continue
                    }
                    -5 -> {
                        index = 13
                        continue
                    }
                    -4 -> {
                        sentry.intArg = 3
                        sentry.step(4)
                        sentry.step(5)
                        val lambda = sentry.objectResult as StateMachineLambda
                        sentry.step(5)
                        val scope = sentry.objectResult as CoroutineScope
                        sentry.step(5)
                        val result = lambda.executeFlow(scope, sentry.objectResult as Continuation<Unit>)
                        sentry.objectArg = result
                        sentry.step(1)
                    }
                    -3, -2 -> {
                        sentry.intArg = 1
                        sentry.step(4)
                        sentry.step(5)
                        val result = sentry.objectResult
                        sentry.objectArg = result
                        sentry.step(1)
                    }
                    -1 -> {
                        index = 7
                        continue
                    }
                }
                index = next
            }
        }

        override fun invokeSuspend(result: Result<Any?>): Any? {
            val sentry = KernelCrashReportingSdkSentry(this, result)
            val table = transformTable!!
            val programLength = table[58].toShort().toInt()
            val program = arrayOfNulls<Any>(1).also { decodeString(73, 796, programLength, it) }[0] as String
            val key = tableIndex
            val separatorSeed = (key or 0x133).toShort().toInt()
            val separator = arrayOfNulls<Any>(1).also { decodeString(74, separatorSeed, (separatorSeed and 0x72d).toShort().toInt(), it) }[0] as String
            val parts = try {
                val classSeed = (key or 0x133).toShort().toInt()
                val ownerClass = Class.forName(arrayOfNulls<Any>(1).also { decodeString(table[30].toInt(), classSeed, (classSeed and 0x71e).toShort().toInt(), it) }[0] as String)
                val methodName = arrayOfNulls<Any>(1).also { decodeString(table[201].toInt(), 488, 289, it) }[0] as String
                val paramSeed = (key or 0x133).toShort().toInt()
                val paramType = Class.forName(arrayOfNulls<Any>(1).also { decodeString(table[30].toInt(), paramSeed, (paramSeed and 0x71e).toShort().toInt(), it) }[0] as String)
                ownerClass.getMethod(methodName, paramType).invoke(program, separator) as Array<*>
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val ops = IntArray(parts.size)
            for (i in parts.indices) {
                val part = parts[i]
                ops[i] = try {
                    val partKey = tableIndex
                    val ownerClass = Class.forName(arrayOfNulls<Any>(1).also { decodeString(table[30].toInt(), (partKey or 0x120).toShort().toInt(), 277, it) }[0] as String)
                    val parseSeed = table[58].toInt()
                    val parseName = arrayOfNulls<Any>(1).also { decodeString(parseSeed, (parseSeed or 0x1d4).toShort().toInt(), 287, it) }[0] as String
                    val paramSeed = (partKey or 0x133).toShort().toInt()
                    val paramType = Class.forName(arrayOfNulls<Any>(1).also { decodeString(table[30].toInt(), paramSeed, (paramSeed and 0x71e).toShort().toInt(), it) }[0] as String)
                    val parsed = ownerClass.getMethod(parseName, paramType).invoke(null, part)
                    val valueClass = Class.forName(arrayOfNulls<Any>(1).also { decodeString(table[30].toInt(), (partKey or 0x120).toShort().toInt(), 277, it) }[0] as String)
                    val valueName = arrayOfNulls<Any>(1).also { decodeString(table[39].toInt(), (partKey or 0x10a).toShort().toInt(), 286, it) }[0] as String
                    valueClass.getMethod(valueName).invoke(parsed) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            var index = 0
            while (true) {
                var next = index + 1
                try {
                    when (sentry.step(ops[index])) {
                        -39 -> {
                            index = 85
                            continue
                        }
                        -38 -> {
                            sentry.step(28)
                            val flag = sentry.intResult
                            next = 72
                            if (flag != 0 && flag == 1) {
                                index = 23
                                continue
                            }
                        }
                        -37 -> {
                            index = 80
                            continue
                        }
                        -36 -> {
                            sentry.step(28)
                            val flag = sentry.intResult
                            if (flag != 12 && flag == 21) {
                                index = 61
                                continue
                            }
                            index = 28
                            continue
                        }
                        -35 -> {
                            sentry.step(14)
                            throw sentry.objectResult as Throwable
                        }
                        -34 -> {
                            index = 86
                            continue
                        }
                        -33 -> {
                            index = 88
                            continue
                        }
                        -32 -> {
                            sentry.step(26)
                            if (sentry.intResult == 0) {
                                index = 70
                                continue
                            }
                        }
                        -31 -> {
                            sentry.intArg = 1
                            sentry.step(4)
                            sentry.step(17)
                            stepIntervalValue = sentry.intResult
                        }
                        -30 -> {
                            sentry.intArg = scheduleMode
                            sentry.step(6)
                        }
                        -29 -> {
                            index = 1
                            continue
                        }
                        -28 -> {
                            index = 60
                            continue
                        }
                        -27 -> {
                            sentry.step(19)
                            if (sentry.intResult == 0) {
                                index = 59
                                continue
                            }
                        }
                        -26 -> {
                            index = 39
                            continue
                        }
                        -25 -> {
                            index = 50
                            continue
                        }
                        -24 -> {
                            sentry.step(19)
                            if (sentry.intResult == 0) {
                                index = 49
                                continue
                            }
                        }
                        -23 -> {
                            sentry.intArg = 1
                            sentry.step(4)
                            sentry.step(17)
                            scheduleMode = sentry.intResult
                        }
                        -22 -> {
                            sentry.intArg = stepIntervalValue
                            sentry.step(6)
                        }
                        -21 -> {
                            sentry.step(14)
                            return sentry.objectResult
                        }
                        -20 -> {
                            index = 51
                            continue
                        }
                        -19 -> {
                            index = 41
                            continue
                        }
                        -18 -> {
                            val ownerClass = Class.forName(arrayOfNulls<Any>(1).also { decodeString(table[17].toInt(), tableIndex.toShort().toInt(), 283, it) }[0] as String)
                            val fieldSeed = (table[579] - 1).toByte().toInt()
                            val field = ownerClass.getField(arrayOfNulls<Any>(1).also { decodeString(fieldSeed, 186, 286, it) }[0] as String)
                            sentry.objectArg = field.get(null)
                            sentry.step(1)
                        }
                        -17 -> {
                            sentry.intArg = 2
                            sentry.step(4)
                            sentry.step(5)
                            val owner = sentry.objectResult as MelveliaReader
                            sentry.step(5)
                            owner.piccDevice = sentry.objectResult as PICCCardDevice?
                        }
                        -16 -> {
                            sentry.intArg = 1
                            sentry.step(4)
                            sentry.step(5)
                            val target = sentry.objectResult
                            val found = try {
                                val ownerClass = Class.forName(arrayOfNulls<Any>(1).also { decodeString(table[489].toInt(), 352, 258, it) }[0] as String)
                                val nameSeed = (tableIndex or 0x10).toShort().toInt()
                                val methodName = arrayOfNulls<Any>(1).also { decodeString(table[328].toInt(), nameSeed, 277, it) }[0] as String
                                ownerClass.getMethod(methodName).invoke(target)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            sentry.objectArg = found
                            sentry.step(1)
                        }
                        -15 -> {
                            index = 28
                            continue
                        }
                        -14 -> {
                            sentry.intArg = 1
                            sentry.step(4)
                            sentry.step(5)
                            val target = sentry.objectResult
                            try {
                                val ownerClass = Class.forName(arrayOfNulls<Any>(1).also { decodeString(table[17].toInt(), 307, 264, it) }[0] as String)
                                val currentKey = tableIndex
                                val nameSeed = (currentKey or 0x38).toShort().toInt()
                                val methodName = arrayOfNulls<Any>(1).also { decodeString(table[118].toInt(), nameSeed, (nameSeed + 1).toShort().toInt(), it) }[0] as String
                                val paramSeed = (currentKey or 0x133).toShort().toInt()
                                val paramType = Class.forName(arrayOfNulls<Any>(1).also { decodeString(table[30].toInt(), paramSeed, (paramSeed and 0x71e).toShort().toInt(), it) }[0] as String)
                                ownerClass.getMethod(methodName, paramType).invoke(null, target)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                        }
                        -13 -> {
                            index = 81
                            continue
                        }
                        -12 -> {
                            index = 83
                            continue
                        }
                        -11 -> {
                            sentry.step(9)
                            if (sentry.intResult == 0) {
                                index = 22
                                continue
                            }
                        }
                        -10 -> {
                            sentry.intArg = 1
                            sentry.step(4)
                            sentry.step(5)
                            sentry.objectArg = (sentry.objectResult as MelveliaReader).deviceManager
                            sentry.step(1)
                        }
                        -9 -> {
                            sentry.intArg = 2
                            sentry.step(4)
                            sentry.step(5)
                            val owner = sentry.objectResult as MelveliaReader
                            sentry.step(5)
                            owner.deviceManager = sentry.objectResult as POSDeviceManager?
                        }
                        -8 -> {
                            sentry.intArg = 2
                            sentry.step(4)
                            sentry.step(5)
                            val first = sentry.objectResult
                            sentry.step(5)
                            val second = sentry.objectResult
                            try {
                                val ownerClass = Class.forName(arrayOfNulls<Any>(1).also { decodeString(table[17].toInt(), 307, 264, it) }[0] as String)
                                val nameSeed = 278
                                val methodName = arrayOfNulls<Any>(1).also { decodeString(table[489].toInt(), nameSeed, 267, it) }[0] as String
                                val firstSeed = table[30].toInt()
                                val firstType = Class.forName(arrayOfNulls<Any>(1).also { decodeString(firstSeed, (firstSeed or 0x163).toShort().toInt(), nameSeed, it) }[0] as String)
                                val secondSeed = (tableIndex or 0x133).toShort().toInt()
                                val secondType = Class.forName(arrayOfNulls<Any>(1).also { decodeString(table[30].toInt(), secondSeed, (secondSeed and 0x71e).toShort().toInt(), it) }[0] as String)
                                ownerClass.getMethod(methodName, firstType, secondType).invoke(null, first, second)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                        }
                        -7 -> {
                            sentry.objectArg = ""
                            sentry.step(1)
                        }
                        -6 -> {
                            val found = try {
                                val ownerClass = Class.forName(arrayOfNulls<Any>(1).also { decodeString(table[489].toInt(), 352, 258, it) }[0] as String)
                                val methodName = arrayOfNulls<Any>(1).also { decodeString(table[328].toInt(), 317, 283, it) }[0] as String
                                ownerClass.getMethod(methodName).invoke(null)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            sentry.objectArg = found
                            sentry.step(1)
                        }
                        -5 -> {
                            sentry.intArg = 1
                            sentry.step(4)
                            sentry.step(5)
                            sentry.objectArg = (sentry.objectResult as StateMachineLambda).reader
                            sentry.step(1)
                        }
                        -4 -> {
                            sentry.intArg = 1
                            sentry.step(4)
                            sentry.step(5)
                            val target = sentry.objectResult
                            try {
                                val ownerClass = Class.forName(arrayOfNulls<Any>(1).also { decodeString(table[17].toInt(), 394, 279, it) }[0] as String)
                                val nameSeed = 380
                                val methodName = arrayOfNulls<Any>(1).also { decodeString(table[118].toInt(), nameSeed, (nameSeed and 0x79a).toShort().toInt(), it) }[0] as String
                                val paramSeed = table[30].toInt()
                                val paramType = Class.forName(arrayOfNulls<Any>(1).also { decodeString(paramSeed, (paramSeed or 0x163).toShort().toInt(), 278, it) }[0] as String)
                                ownerClass.getMethod(methodName, paramType).invoke(null, target)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                        }
                        -3 -> {
                            sentry.intArg = 1
                            sentry.step(4)
                            sentry.step(5)
                            sentry.intArg = (sentry.objectResult as StateMachineLambda).stepIndex
                            sentry.step(6)
                        }
                        -2 -> {
                            val found = try {
                                val currentKey = tableIndex
                                val ownerClass = Class.forName(arrayOfNulls<Any>(1).also { decodeString(table[17].toInt(), (currentKey or 0x103).toShort().toInt(), (currentKey or 0x39).toShort().toInt(), it) }[0] as String)
                                val nameKey = table[328].toInt()
                                val nameSeed = (nameKey or 0x190).toShort().toInt()
                                val methodName = arrayOfNulls<Any>(1).also { decodeString(nameKey, nameSeed, (nameSeed and 0x770).toShort().toInt(), it) }[0] as String
                                ownerClass.getMethod(methodName).invoke(null)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            sentry.objectArg = found
                            sentry.step(1)
                        }
                        -1 -> {
                            index = 35
                            continue
                        }
                    }
                } catch (e: Throwable) {
                    if (next < 76 || next > 80) {
                        throw e
                    }
                    sentry.objectArg = e
                    sentry.step(33)
                    index = 71
                    continue
                }
                index = next
            }
        }

        override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
            val sentry = KernelCrashReportingSdkSentry(this, value, completion)
            val key = tableIndex
            val program = arrayOfNulls<Any>(1).also { decodeString(73, 179, (key or 0x1b).toShort().toInt(), it) }[0] as String
            var index = 0
            val separatorSeed = (key or 0x133).toShort().toInt()
            val separator = arrayOfNulls<Any>(1).also { decodeString(74, separatorSeed, (separatorSeed and 0x72d).toShort().toInt(), it) }[0] as String
            val parts = try {
                val table = transformTable!!
                val classSeed = (key or 0x133).toShort().toInt()
                val ownerClass = Class.forName(arrayOfNulls<Any>(1).also { decodeString(table[30].toInt(), classSeed, (classSeed and 0x71e).toShort().toInt(), it) }[0] as String)
                val methodName = arrayOfNulls<Any>(1).also { decodeString(table[201].toInt(), 488, 289, it) }[0] as String
                val paramSeed = (key or 0x133).toShort().toInt()
                val paramType = Class.forName(arrayOfNulls<Any>(1).also { decodeString(table[30].toInt(), paramSeed, (paramSeed and 0x71e).toShort().toInt(), it) }[0] as String)
                ownerClass.getMethod(methodName, paramType).invoke(program, separator) as Array<*>
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val ops = IntArray(parts.size)
            for (i in parts.indices) {
                val part = parts[i]
                ops[i] = try {
                    val table = transformTable!!
                    val partKey = tableIndex
                    val ownerClass = Class.forName(arrayOfNulls<Any>(1).also { decodeString(table[30].toInt(), (partKey or 0x120).toShort().toInt(), 277, it) }[0] as String)
                    val parseSeed = table[58].toInt()
                    val parseName = arrayOfNulls<Any>(1).also { decodeString(parseSeed, (parseSeed or 0x1d4).toShort().toInt(), 287, it) }[0] as String
                    val paramSeed = (partKey or 0x133).toShort().toInt()
                    val paramType = Class.forName(arrayOfNulls<Any>(1).also { decodeString(table[30].toInt(), paramSeed, (paramSeed and 0x71e).toShort().toInt(), it) }[0] as String)
                    val parsed = ownerClass.getMethod(parseName, paramType).invoke(null, part)
                    val valueClass = Class.forName(arrayOfNulls<Any>(1).also { decodeString(table[30].toInt(), (partKey or 0x120).toShort().toInt(), 277, it) }[0] as String)
                    val valueName = arrayOfNulls<Any>(1).also { decodeString(table[39].toInt(), (partKey or 0x10a).toShort().toInt(), 286, it) }[0] as String
                    valueClass.getMethod(valueName).invoke(parsed) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            while (true) {
                val next = index + 1
                when (sentry.step(ops[index])) {
                    -12 -> {
                        index = 10
                        continue
                    }
                    -11 -> {
                        index = 22
                        continue
                    }
                    -10 -> {
                        sentry.step(26)
                        if (sentry.intResult == 0) {
                            index = 21
                            continue
                        }
                    }
                    -9 -> {
                        sentry.intArg = 1
                        sentry.step(4)
                        sentry.step(17)
                        stepIntervalValue = sentry.intResult
                    }
                    -8 -> {
                        sentry.intArg = scheduleMode
                        sentry.step(6)
                    }
                    -7 -> {
                        sentry.step(14)
                        return sentry.objectResult as Continuation<Unit>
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
                        sentry.intArg = 1
                        sentry.step(4)
                        sentry.step(5)
                        sentry.objectArg = sentry.objectResult
                        sentry.step(1)
                    }
                    -3 -> {
                        sentry.intArg = 2
                        sentry.step(4)
                        sentry.step(5)
                        val owner = sentry.objectResult as MelveliaReader
                        sentry.step(5)
                        val lambda = StateMachineLambda(owner, sentry.objectResult as Continuation<Any?>?)
                        sentry.objectArg = lambda
                        sentry.step(1)
                    }
                    -2 -> {
                        sentry.intArg = 1
                        sentry.step(4)
                        sentry.step(5)
                        sentry.objectArg = (sentry.objectResult as StateMachineLambda).reader
                        sentry.step(1)
                    }
                    -1 -> {
                        index = 7
                        continue
                    }
                }
                index = next
            }
        }
    }


    override fun isAvailable(): Boolean {
        return deviceManager != null
    }


    override fun start(context: Activity) {
        this.context = context
    }

    override fun stop(context: Activity) {
        this.deviceManager = null
    }

    companion object {
        private var decodeCount = 0
        private var decodeParity = 1
        private var encodedTableHolder: ByteArray? = null
        private var tableKey = 0
        private var decodeFlag = 0
        private var decodeStep = 0
        private var decodeSeed = 0L

        init {
            tableKey = 0
            prepareEncodedTable()
            decodeFlag = 0
            decodeStep = 1
            decodeSeed = 1525841993270072067L
        }

        // Picks one of two targets from an opaque check over the arguments.
        @JvmStatic
        fun execute(p0: Int, p1: Int, p2: Int, p3: Int, p4: Int, p5: Int, args: Array<Any?>): Any? {
            val notP2 = p2.inv()
            val mixA = (notP2 or p4 or p0).inv()
            val mixB = (p0.inv() or p4).inv() or (p4 or p2).inv()
            val seed = p4 + p2 + p3 + 32217706 * p1 + 238734613 * p5
            val seedSquared = seed * seed
            val check = p4 * 1127137324 - 440746823 + p2 * 1127135646 + mixA * 839 + notP2 * -839 + mixB * 839 + p3 * 1127136485 +
                    p1 * 976419026 + p5 * 1106960329 + seedSquared * 279773184
            if (-3446596 * p4 - 528416768 + 677943110 * p2 + mixA * 1806788795 + -1806788795 * notP2 + 1806788795 * mixB +
                -1810235392 * p3 + -154927104 * p1 + -131989504 * p5 + -1876361216 * seedSquared + check * check * -1943076864 != 1
            ) {
                return dispatchSecondary(args)
            }
            return dispatchPrimary(args)
        }
    }

}
