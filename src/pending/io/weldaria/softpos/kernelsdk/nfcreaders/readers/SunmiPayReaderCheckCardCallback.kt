package io.weldaria.softpos.kernelsdk.nfcreaders.readers

import android.os.Bundle
import android.os.Process
import android.text.TextUtils
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.sunmi.pay.hardware.aidlv2.readcard.CheckCardCallbackV2
import decoder.text.state.InternalReadernfcCommunicationRunner1
import io.weldaria.softpos.kernelsdk.nfcreaders.CardListener
import io.weldaria.softpos.kernelsdk.utils.KernelBuildConfig
import io.weldaria.softpos.kernelsdk.utils.KernelError
import io.weldaria.softpos.kernelsdk.utils.KernelLogger

class SunmiPayReaderCheckCardCallback internal constructor(private val reader: SunmiPayReader) :
    CheckCardCallbackV2.Stub() {

    override fun onErrorEx(bundle: Bundle?) {
        val breadcrumb = KernelCrashReportingBreadcrumb(this, bundle)
        val table = data!!
        val programKey = (table[1468] + 1).toByte()
        val programLength = table[97].toShort()
        val programOut = arrayOfNulls<Any>(1)
        decodeBytes(programKey.toShort(), 550, programLength, programOut)
        val opcodes = parseOpcodes(programOut[0] as String)
        val stringClassLength: Short = 709
        val methodNameLength: Short = 720
        // Runs the decoded opcodes through the breadcrumb interpreter.
        var index = 0
        while (true) {
            var next = index + 1
            val opcode = breadcrumb.step(opcodes[index])
            var fallback = 35
            when (opcode) {
                -82 -> next = 208
                -81 -> {
                    breadcrumb.step(16)
                    if (breadcrumb.intOperand != 0) {
                        fallback = 50
                    }
                    index = fallback
                    continue
                }
                -80 -> next = 203
                -79 -> {
                    breadcrumb.step(16)
                    next = if (breadcrumb.intOperand != 0) 27 else 6
                }
                -78 -> next = 157
                -77 -> next = 202
                -76 -> {
                    breadcrumb.step(11)
                    if (breadcrumb.intOperand == 0) {
                        next = 201
                    }
                }
                -75 -> next = 152
                -74 -> next = 191
                -73 -> {
                    breadcrumb.step(11)
                    if (breadcrumb.intOperand == 0) {
                        next = 190
                    }
                }
                -72 -> next = 149
                -71 -> next = 179
                -70 -> {
                    breadcrumb.step(11)
                    if (breadcrumb.intOperand == 0) {
                        next = 178
                    }
                }
                -69 -> {
                    breadcrumb.intRegister = 1
                    breadcrumb.step(8)
                    breadcrumb.step(9)
                    savedState = breadcrumb.intOperand
                }
                -68 -> {
                    breadcrumb.intRegister = savedFlag
                    breadcrumb.step(5)
                }
                -67 -> {
                    index = 108
                    continue
                }
                -66 -> {
                    index = 169
                    continue
                }
                -65 -> {
                    breadcrumb.step(30)
                    if (breadcrumb.intOperand == 0) {
                        index = 168
                        continue
                    }
                }
                -64 -> {
                    breadcrumb.intRegister = 1
                    breadcrumb.step(8)
                    breadcrumb.step(9)
                    savedFlag = breadcrumb.intOperand
                }
                -63 -> {
                    breadcrumb.intRegister = savedState
                    breadcrumb.step(5)
                }
                -62 -> {
                    index = 52
                    continue
                }
                -61 -> {
                    index = 1
                    continue
                }
                -60 -> return
                -59 -> {
                    breadcrumb.intRegister = 4
                    breadcrumb.step(8)
                    breadcrumb.step(34)
                    val receiver = breadcrumb.objectOperand
                    breadcrumb.step(9)
                    val first = breadcrumb.intOperand
                    breadcrumb.step(34)
                    val second = breadcrumb.objectOperand
                    breadcrumb.step(9)
                    val third = breadcrumb.intOperand
                    try {
                        val args = arrayOfNulls<Any>(3)
                        args[2] = third
                        args[1] = second
                        args[0] = first
                        val classKey = table[121]
                        val classOut = arrayOfNulls<Any>(1)
                        decodeBytes(classKey.toShort(), 1509, 673, classOut)
                        val targetClass = Class.forName(classOut[0] as String)
                        val nameKey = table[121]
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(nameKey.toShort(), 1580, 716, nameOut)
                        val methodName = nameOut[0] as String
                        val types = arrayOfNulls<Class<*>>(3)
                        types[0] = Int::class.javaPrimitiveType
                        val typeKey = table[121]
                        val typeOut = arrayOfNulls<Any>(1)
                        decodeBytes(typeKey.toShort(), 1588, 667, typeOut)
                        types[1] = Class.forName(typeOut[0] as String)
                        types[2] = Int::class.javaPrimitiveType
                        targetClass.getMethod(methodName, *types).invoke(receiver, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                -58 -> {
                    breadcrumb.intRegister = 1
                    breadcrumb.step(8)
                    breadcrumb.step(34)
                    breadcrumb.objectResult = breadcrumb.objectOperand
                    breadcrumb.step(35)
                }
                -57 -> {
                    index = 140
                    continue
                }
                -56 -> {
                    index = 133
                    continue
                }
                -55 -> {
                    breadcrumb.step(37)
                    if (breadcrumb.intOperand == 0) {
                        index = 132
                        continue
                    }
                }
                -54 -> {
                    index = 126
                    continue
                }
                -53 -> {
                    breadcrumb.intRegister = 1
                    breadcrumb.step(8)
                    breadcrumb.step(34)
                    val receiver = breadcrumb.objectOperand
                    try {
                        val classKey = table[121]
                        val classOut = arrayOfNulls<Any>(1)
                        decodeBytes(classKey.toShort(), 1509, 673, classOut)
                        val targetClass = Class.forName(classOut[0] as String)
                        val nameKey = table[121]
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(nameKey.toShort(), 1566, 710, nameOut)
                        targetClass.getMethod(nameOut[0] as String).invoke(receiver)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                -52 -> {
                    index = 124
                    continue
                }
                -51 -> {
                    index = 122
                    continue
                }
                -50 -> {
                    breadcrumb.step(37)
                    if (breadcrumb.intOperand == 0) {
                        index = 121
                        continue
                    }
                }
                -49 -> {
                    index = 115
                    continue
                }
                -48 -> {
                    index = 192
                    continue
                }
                -47 -> {
                    breadcrumb.intRegister = 2
                    breadcrumb.step(8)
                    breadcrumb.step(34)
                    val receiver = breadcrumb.objectOperand
                    breadcrumb.step(9)
                    val argument = breadcrumb.intOperand
                    val value = try {
                        val args = arrayOf<Any?>(argument)
                        val classKey = table[121]
                        val classOut = arrayOfNulls<Any>(1)
                        decodeBytes(classKey.toShort(), 1509, 673, classOut)
                        val targetClass = Class.forName(classOut[0] as String)
                        val nameKey = table[121]
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(nameKey.toShort(), 1560, 718, nameOut)
                        targetClass.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            .invoke(receiver, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    breadcrumb.intRegister = value
                    breadcrumb.step(5)
                }
                -46 -> {
                    breadcrumb.intRegister = 1
                    breadcrumb.step(8)
                    breadcrumb.step(34)
                    val receiver = breadcrumb.objectOperand
                    val value = try {
                        val classKey = table[121]
                        val classOut = arrayOfNulls<Any>(1)
                        decodeBytes(classKey.toShort(), 1451, 675, classOut)
                        val targetClass = Class.forName(classOut[0] as String)
                        val nameKey = table[1328]
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(nameKey.toShort(), 1502, 717, nameOut)
                        targetClass.getMethod(nameOut[0] as String).invoke(receiver) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    breadcrumb.intRegister = value
                    breadcrumb.step(5)
                }
                -45 -> {
                    val classKey = table[121]
                    val classOut = arrayOfNulls<Any>(1)
                    decodeBytes(classKey.toShort(), 1451, 675, classOut)
                    val targetClass = Class.forName(classOut[0] as String)
                    val fieldKey = table[1355]
                    val fieldOut = arrayOfNulls<Any>(1)
                    decodeBytes(fieldKey.toShort(), 1500, 722, fieldOut)
                    breadcrumb.objectResult = targetClass.getField(fieldOut[0] as String).get(null)
                    breadcrumb.step(35)
                }
                -44 -> {
                    index = 113
                    continue
                }
                -43 -> {
                    index = 160
                    continue
                }
                -42 -> {
                    breadcrumb.step(37)
                    if (breadcrumb.intOperand == 0) {
                        index = 107
                        continue
                    }
                }
                -41 -> {
                    breadcrumb.intRegister = 1
                    breadcrumb.step(8)
                    breadcrumb.step(34)
                    breadcrumb.objectResult = SunmiPayReader.propertyOf(breadcrumb.objectOperand as SunmiPayReader)
                    breadcrumb.step(35)
                }
                -40 -> {
                    breadcrumb.intRegister = 1
                    breadcrumb.step(8)
                    breadcrumb.step(34)
                    breadcrumb.objectResult = (breadcrumb.objectOperand as SunmiPayReaderCheckCardCallback).reader
                    breadcrumb.step(35)
                }
                -39 -> {
                    breadcrumb.intRegister = 1
                    breadcrumb.step(8)
                    breadcrumb.step(34)
                    breadcrumb.objectResult = KernelLogger.fromString(breadcrumb.objectOperand as String)
                    breadcrumb.step(35)
                }
                -38 -> {
                    breadcrumb.intRegister = 1
                    breadcrumb.step(8)
                    breadcrumb.step(34)
                    breadcrumb.objectResult = breadcrumb.objectOperand!!.toString()
                    breadcrumb.step(35)
                }
                -37 -> {
                    breadcrumb.intRegister = 2
                    breadcrumb.step(8)
                    breadcrumb.step(34)
                    val sequence = breadcrumb.objectOperand as CharSequence
                    breadcrumb.step(9)
                    breadcrumb.intRegister = TextUtils.getOffsetAfter(sequence, breadcrumb.intOperand)
                    breadcrumb.step(5)
                }
                -36 -> {
                    breadcrumb.intRegister = 1
                    breadcrumb.step(8)
                    breadcrumb.step(74)
                    breadcrumb.intRegister = ExpandableListView.getPackedPositionType(breadcrumb.longOperand)
                    breadcrumb.step(5)
                }
                -35 -> {
                    breadcrumb.intRegister = ViewConfiguration.getLongPressTimeout()
                    breadcrumb.step(5)
                }
                -34 -> {
                    breadcrumb.objectResult = ""
                    breadcrumb.step(35)
                }
                -33 -> {
                    breadcrumb.intRegister = 2
                    breadcrumb.step(8)
                    breadcrumb.step(34)
                    val receiver = breadcrumb.objectOperand
                    breadcrumb.step(9)
                    val argument = breadcrumb.intOperand
                    val result = try {
                        val args = arrayOf<Any?>(argument)
                        val classKey = table[113]
                        val classOut = arrayOfNulls<Any>(1)
                        decodeBytes(classKey.toShort(), (classKey.toInt() or 0x580).toShort(), 702, classOut)
                        val targetClass = Class.forName(classOut[0] as String)
                        val nameKey = (-table[1316]).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(nameKey.toShort(), 1446, 719, nameOut)
                        targetClass.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            .invoke(receiver, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    breadcrumb.objectResult = result
                    breadcrumb.step(35)
                }
                -32 -> {
                    breadcrumb.intRegister = 2
                    breadcrumb.step(8)
                    breadcrumb.step(34)
                    val receiver = breadcrumb.objectOperand
                    breadcrumb.step(34)
                    val argument = breadcrumb.objectOperand
                    val result = try {
                        val args = arrayOf<Any?>(argument)
                        val classKey = table[113]
                        val classOut = arrayOfNulls<Any>(1)
                        decodeBytes(classKey.toShort(), (classKey.toInt() or 0x580).toShort(), 702, classOut)
                        val targetClass = Class.forName(classOut[0] as String)
                        val nameKey = (-table[1316]).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(nameKey.toShort(), 1446, 719, nameOut)
                        val methodName = nameOut[0] as String
                        val types = arrayOfNulls<Class<*>>(1)
                        val typeKey = table[113]
                        val typeOut = arrayOfNulls<Any>(1)
                        decodeBytes(typeKey.toShort(), (typeKey.toInt() or 0x41).toShort(), stringClassLength, typeOut)
                        types[0] = Class.forName(typeOut[0] as String)
                        targetClass.getMethod(methodName, *types).invoke(receiver, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    breadcrumb.objectResult = result
                    breadcrumb.step(35)
                }
                -31 -> {
                    breadcrumb.intRegister = 1
                    breadcrumb.step(8)
                    breadcrumb.step(9)
                    val argument = breadcrumb.intOperand
                    val value = try {
                        val args = arrayOf<Any?>(argument)
                        val classKey = (-table[1316]).toByte()
                        val classOut = arrayOfNulls<Any>(1)
                        decodeBytes(classKey.toShort(), 1387, 703, classOut)
                        val targetClass = Class.forName(classOut[0] as String)
                        val nameKey = table[1328]
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(nameKey.toShort(), 1442, methodNameLength, nameOut)
                        targetClass.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            .invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    breadcrumb.intRegister = value
                    breadcrumb.step(5)
                }
                -30 -> {
                    breadcrumb.intRegister = 4
                    breadcrumb.step(8)
                    breadcrumb.step(34)
                    val sequence = breadcrumb.objectOperand as CharSequence
                    breadcrumb.step(9)
                    val character = breadcrumb.intOperand.toChar()
                    breadcrumb.step(9)
                    val start = breadcrumb.intOperand
                    breadcrumb.step(9)
                    breadcrumb.intRegister = TextUtils.indexOf(sequence, character, start, breadcrumb.intOperand)
                    breadcrumb.step(5)
                }
                -29 -> {
                    breadcrumb.longResult = ViewConfiguration.getZoomControlsTimeout()
                    breadcrumb.step(63)
                }
                -28 -> {
                    breadcrumb.objectResult = ""
                    breadcrumb.step(35)
                }
                -27 -> {
                    val result = try {
                        val classKey = table[113]
                        val classOut = arrayOfNulls<Any>(1)
                        decodeBytes(classKey.toShort(), (classKey.toInt() or 0x580).toShort(), 702, classOut)
                        Class.forName(classOut[0] as String)
                            .getDeclaredConstructor()
                            .newInstance()
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    breadcrumb.objectResult = result
                    breadcrumb.step(35)
                }
                -26 -> {
                    index = 146
                    continue
                }
                -25 -> {
                    breadcrumb.objectResult = ""
                    breadcrumb.step(35)
                }
                -24 -> {
                    index = 59
                    continue
                }
                -23 -> {
                    index = 56
                    continue
                }
                -22 -> {
                    breadcrumb.step(61)
                    if (breadcrumb.intOperand == 0) {
                        index = 55
                        continue
                    }
                }
                -21 -> {
                    index = 180
                    continue
                }
                -20 -> {
                    index = 170
                    continue
                }
                -19 -> {
                    breadcrumb.intRegister = 2
                    breadcrumb.step(8)
                    breadcrumb.step(34)
                    val receiver = breadcrumb.objectOperand
                    breadcrumb.step(34)
                    val argument = breadcrumb.objectOperand
                    val result = try {
                        val args = arrayOf<Any?>(argument)
                        val classKey = (-table[1316]).toByte()
                        val classOut = arrayOfNulls<Any>(1)
                        decodeBytes(classKey.toShort(), 1332, 708, classOut)
                        val targetClass = Class.forName(classOut[0] as String)
                        val nameKey = table[1328]
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(nameKey.toShort(), 1412, 716, nameOut)
                        val methodName = nameOut[0] as String
                        val types = arrayOfNulls<Class<*>>(1)
                        val typeKey = table[113]
                        val typeOut = arrayOfNulls<Any>(1)
                        decodeBytes(typeKey.toShort(), (typeKey.toInt() or 0x41).toShort(), stringClassLength, typeOut)
                        types[0] = Class.forName(typeOut[0] as String)
                        targetClass.getMethod(methodName, *types).invoke(receiver, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    breadcrumb.objectResult = result
                    breadcrumb.step(35)
                }
                -18 -> {
                    breadcrumb.intRegister = 1
                    breadcrumb.step(8)
                    breadcrumb.step(9)
                    val argument = breadcrumb.intOperand
                    val value = try {
                        val args = arrayOf<Any?>(argument)
                        val classKey = (-table[1316]).toByte()
                        val classOut = arrayOfNulls<Any>(1)
                        decodeBytes(classKey.toShort(), 1387, 703, classOut)
                        val targetClass = Class.forName(classOut[0] as String)
                        val nameKey = (-table[1316]).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(nameKey.toShort(), 1408, methodNameLength, nameOut)
                        targetClass.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            .invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    breadcrumb.intRegister = value
                    breadcrumb.step(5)
                }
                -17 -> {
                    val value = try {
                        val classKey = (-table[1316]).toByte()
                        val classOut = arrayOfNulls<Any>(1)
                        decodeBytes(classKey.toShort(), 1353, 701, classOut)
                        val targetClass = Class.forName(classOut[0] as String)
                        val nameKey = table[1328]
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(nameKey.toShort(), 1376, 713, nameOut)
                        targetClass.getMethod(nameOut[0] as String).invoke(null) as Float
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    breadcrumb.floatResult = value
                    breadcrumb.step(51)
                }
                -16 -> {
                    breadcrumb.objectResult = ""
                    breadcrumb.step(35)
                }
                -15 -> {
                    index = 209
                    continue
                }
                -14 -> {
                    index = 211
                    continue
                }
                -13 -> {
                    breadcrumb.step(37)
                    if (breadcrumb.intOperand == 0) {
                        index = 34
                        continue
                    }
                }
                -12 -> {
                    index = 30
                    continue
                }
                -11 -> {
                    breadcrumb.intRegister = 2
                    breadcrumb.step(8)
                    breadcrumb.step(34)
                    val receiver = breadcrumb.objectOperand
                    breadcrumb.step(34)
                    val argument = breadcrumb.objectOperand
                    val value = try {
                        val args = arrayOf<Any?>(argument)
                        val classKey = (-table[1316]).toByte()
                        val classOut = arrayOfNulls<Any>(1)
                        decodeBytes(classKey.toShort(), 1332, 708, classOut)
                        val targetClass = Class.forName(classOut[0] as String)
                        val nameKey = table[1328]
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(nameKey.toShort(), 1348, 719, nameOut)
                        val methodName = nameOut[0] as String
                        val types = arrayOfNulls<Class<*>>(1)
                        val typeKey = table[113]
                        val typeOut = arrayOfNulls<Any>(1)
                        decodeBytes(typeKey.toShort(), (typeKey.toInt() or 0x41).toShort(), stringClassLength, typeOut)
                        types[0] = Class.forName(typeOut[0] as String)
                        targetClass.getMethod(methodName, *types).invoke(receiver, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    breadcrumb.intRegister = value
                    breadcrumb.step(5)
                }
                -10 -> {
                    breadcrumb.intRegister = 1
                    breadcrumb.step(8)
                    breadcrumb.step(34)
                    val receiver = breadcrumb.objectOperand
                    val result = try {
                        val classKey = table[113]
                        val classOut = arrayOfNulls<Any>(1)
                        decodeBytes(classKey.toShort(), (classKey.toInt() or 0x41).toShort(), stringClassLength, classOut)
                        val targetClass = Class.forName(classOut[0] as String)
                        val nameKey = table[120]
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(nameKey.toShort(), (nameKey.toInt() or 0x522).toShort(), 719, nameOut)
                        targetClass.getMethod(nameOut[0] as String).invoke(receiver)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    breadcrumb.objectResult = result
                    breadcrumb.step(35)
                }
                -9 -> {
                    breadcrumb.intRegister = 5
                    breadcrumb.step(8)
                    breadcrumb.step(34)
                    val text = breadcrumb.objectOperand as String?
                    breadcrumb.step(9)
                    val length = breadcrumb.intOperand
                    breadcrumb.step(9)
                    val rotation = breadcrumb.intOperand
                    breadcrumb.step(9)
                    val reverse = breadcrumb.intOperand != 0
                    breadcrumb.step(9)
                    val offset = breadcrumb.intOperand
                    val out = arrayOfNulls<Any>(1)
                    decodeChars(text, length, rotation, reverse, offset, out)
                    breadcrumb.objectResult = out[0] as String
                    breadcrumb.step(35)
                }
                -8 -> {
                    breadcrumb.intRegister = 2
                    breadcrumb.step(8)
                    breadcrumb.step(9)
                    val first = breadcrumb.intOperand
                    breadcrumb.step(9)
                    val second = breadcrumb.intOperand
                    val value = try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = second
                        args[0] = first
                        val classKey = (-table[1316]).toByte()
                        val classOut = arrayOfNulls<Any>(1)
                        decodeBytes(classKey.toShort(), (classKey.toInt() or 0x500).toShort(), 708, classOut)
                        val targetClass = Class.forName(classOut[0] as String)
                        val nameKey = table[14]
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(nameKey.toShort(), (nameKey.toInt() or 0x521).toShort(), 714, nameOut)
                        targetClass.getMethod(
                            nameOut[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        ).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    breadcrumb.intRegister = value
                    breadcrumb.step(5)
                }
                -7 -> {
                    breadcrumb.intRegister = 2
                    breadcrumb.step(8)
                    breadcrumb.step(50)
                    val first = breadcrumb.floatOperand
                    breadcrumb.step(50)
                    val second = breadcrumb.floatOperand
                    val value = try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = second
                        args[0] = first
                        val classKey = (-table[1316]).toByte()
                        val classOut = arrayOfNulls<Any>(1)
                        decodeBytes(classKey.toShort(), 1274, 702, classOut)
                        val targetClass = Class.forName(classOut[0] as String)
                        val nameKey = table[44]
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(nameKey.toShort(), 1296, 719, nameOut)
                        targetClass.getMethod(
                            nameOut[0] as String,
                            Float::class.javaPrimitiveType,
                            Float::class.javaPrimitiveType
                        ).invoke(null, *args) as Float
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    breadcrumb.floatResult = value
                    breadcrumb.step(51)
                }
                -6 -> {
                    breadcrumb.intRegister = 1
                    breadcrumb.step(8)
                    breadcrumb.step(9)
                    breadcrumb.intRegister = Process.getThreadPriority(breadcrumb.intOperand)
                    breadcrumb.step(5)
                }
                -5 -> {
                    breadcrumb.objectResult = ""
                    breadcrumb.step(35)
                }
                -4 -> {
                    index = 204
                    continue
                }
                -3 -> {
                    index = 206
                    continue
                }
                -2 -> {
                    breadcrumb.step(37)
                    if (breadcrumb.intOperand == 0) {
                        index = 5
                        continue
                    }
                }
                -1 -> {
                    index = 142
                    continue
                }
                else -> {}
            }
            index = next
        }
    }

    override fun findRFCardEx(bundle: Bundle?) {
        val breadcrumb = KernelCrashReportingBreadcrumb(this, bundle)
        val table = data!!
        val programKey = (table[1468] + 1).toByte()
        val programLength = (dataMarker or 0x122).toShort()
        val programOut = arrayOfNulls<Any>(1)
        decodeBytes(programKey.toShort(), (programKey.toInt() or 0x100).toShort(), programLength, programOut)
        val opcodes = parseOpcodes(programOut[0] as String)
        var index = 0
        while (true) {
            var next = index + 1
            try {
                val opcode = breadcrumb.step(opcodes[index])
                var target = 10
                index = 16
                when (opcode) {
                    -31 -> {
                        index = 63
                        continue
                    }
                    -30 -> {
                        breadcrumb.step(16)
                        if (breadcrumb.intOperand != 0) {
                            index = target
                            continue
                        }
                        target = 8
                        index = target
                        continue
                    }
                    -29 -> {
                        index = 58
                        continue
                    }
                    -28 -> {
                        breadcrumb.step(16)
                        val value = breadcrumb.intOperand
                        if (value != 0 && value == 1) {
                            index = 48
                        }
                        continue
                    }
                    -27 -> {
                        index = 53
                        continue
                    }
                    -26 -> {
                        breadcrumb.step(16)
                        val value = breadcrumb.intOperand
                        if (value != 11 && value == 23) {
                            index = target
                            continue
                        }
                        target = 8
                        index = target
                        continue
                    }
                    -25 -> {
                        index = 59
                        continue
                    }
                    -24 -> {
                        index = 61
                        continue
                    }
                    -23 -> {
                        breadcrumb.step(30)
                        index = if (breadcrumb.intOperand == 0) 46 else next
                        continue
                    }
                    -22 -> {
                        breadcrumb.intRegister = 1
                        breadcrumb.step(8)
                        breadcrumb.step(9)
                        savedFlag = breadcrumb.intOperand
                    }
                    -21 -> {
                        breadcrumb.intRegister = savedState
                        breadcrumb.step(5)
                    }
                    -20 -> {
                        index = 64
                        continue
                    }
                    -19 -> {
                        index = 66
                        continue
                    }
                    -18 -> {
                        breadcrumb.step(37)
                        if (breadcrumb.intOperand == 0) {
                            index = 38
                            continue
                        }
                    }
                    -17 -> {
                        breadcrumb.intRegister = 1
                        breadcrumb.step(8)
                        breadcrumb.step(34)
                        breadcrumb.intRegister = breadcrumb.objectOperand!!.hashCode()
                        breadcrumb.step(5)
                    }
                    -16 -> {
                        breadcrumb.step(12)
                        throw breadcrumb.objectOperand as Throwable
                    }
                    -15 -> {
                        index = 1
                        continue
                    }
                    -14 -> {
                        index = 29
                        continue
                    }
                    -13 -> {
                        breadcrumb.step(11)
                        if (breadcrumb.intOperand == 0) {
                            index = 27
                            continue
                        }
                    }
                    -12 -> {
                        breadcrumb.intRegister = 1
                        breadcrumb.step(8)
                        breadcrumb.step(9)
                        savedState = breadcrumb.intOperand
                    }
                    -11 -> {
                        breadcrumb.intRegister = savedFlag
                        breadcrumb.step(5)
                    }
                    -10 -> {
                        index = 18
                        continue
                    }
                    -9 -> return
                    -8 -> {
                        index = 39
                        continue
                    }
                    -7 -> {
                        breadcrumb.intRegister = 1
                        breadcrumb.step(8)
                        breadcrumb.step(34)
                        (breadcrumb.objectOperand as CardListener).onCardFound()
                    }
                    -6 -> {
                        index = 54
                        continue
                    }
                    -5 -> {
                        index = 56
                        continue
                    }
                    -4 -> {
                        breadcrumb.step(37)
                        if (breadcrumb.intOperand == 0) {
                            index = 7
                            continue
                        }
                    }
                    -3 -> {
                        breadcrumb.intRegister = 1
                        breadcrumb.step(8)
                        breadcrumb.step(34)
                        breadcrumb.objectResult = SunmiPayReader.cardListenerOf(breadcrumb.objectOperand as SunmiPayReader)
                        breadcrumb.step(35)
                    }
                    -2 -> {
                        breadcrumb.intRegister = 1
                        breadcrumb.step(8)
                        breadcrumb.step(34)
                        breadcrumb.objectResult = (breadcrumb.objectOperand as SunmiPayReaderCheckCardCallback).reader
                        breadcrumb.step(35)
                    }
                    -1 -> {
                        index = 12
                        continue
                    }
                    else -> {}
                }
            } catch (e: Throwable) {
                // Only errors raised inside the protected opcode ranges are handed back to the interpreter.
                if (next in 33..39) {
                    next = 28
                } else {
                    if (next < 49 || next > 53) {
                        throw e
                    }
                    next = 47
                }
                breadcrumb.objectResult = e
                breadcrumb.step(19)
            }
            index = next
        }
    }

    override fun findICCardEx(bundle: Bundle?) {
        val breadcrumb = KernelCrashReportingBreadcrumb(this, bundle)
        val table = data!!
        val programKey = (table[1468] + 1).toByte()
        val programOut = arrayOfNulls<Any>(1)
        decodeBytes(programKey.toShort(), 277, 672, programOut)
        val opcodes = parseOpcodes(programOut[0] as String)
        var index = 0
        while (true) {
            var next = index + 1
            when (breadcrumb.step(opcodes[index])) {
                -9 -> next = 6
                -8 -> next = 19
                -7 -> {
                    breadcrumb.step(11)
                    if (breadcrumb.intOperand == 0) {
                        next = 18
                    }
                }
                -6 -> {
                    breadcrumb.intRegister = 1
                    breadcrumb.step(8)
                    breadcrumb.step(9)
                    savedState = breadcrumb.intOperand
                }
                -5 -> {
                    breadcrumb.intRegister = savedFlag
                    breadcrumb.step(5)
                }
                -4 -> return
                -3 -> {
                    index = 1
                    continue
                }
                -2 -> {
                    index = 8
                    continue
                }
                -1 -> {
                    index = 2
                    continue
                }
                else -> {}
            }
            index = next
        }
    }

    override fun onError(code: Int, message: String?) {
        val breadcrumb = KernelCrashReportingBreadcrumb(this, code, message)
        val table = data!!
        val programKey = (table[1468] + 1).toByte()
        val programOut = arrayOfNulls<Any>(1)
        decodeBytes(programKey.toShort(), 229, 676, programOut)
        val opcodes = parseOpcodes(programOut[0] as String)
        var index = 0
        while (true) {
            var next = index + 1
            when (breadcrumb.step(opcodes[index])) {
                -9 -> {
                    index = 5
                    continue
                }
                -8 -> next = 17
                -7 -> {
                    breadcrumb.step(30)
                    if (breadcrumb.intOperand == 0) {
                        next = 16
                    }
                }
                -6 -> {
                    breadcrumb.intRegister = 1
                    breadcrumb.step(8)
                    breadcrumb.step(9)
                    savedFlag = breadcrumb.intOperand
                }
                -5 -> {
                    breadcrumb.intRegister = savedState
                    breadcrumb.step(5)
                }
                -4 -> return
                -3 -> {
                    index = 1
                    continue
                }
                -2 -> {
                    index = 7
                    continue
                }
                -1 -> {
                    index = 2
                    continue
                }
                else -> {}
            }
            index = next
        }
    }

    override fun findRFCard(cardInfo: String?) {
        val breadcrumb = KernelCrashReportingBreadcrumb(this, cardInfo)
        val table = data!!
        val programKey = (table[1468] + 1).toByte()
        val programOut = arrayOfNulls<Any>(1)
        decodeBytes(programKey.toShort(), 177, 672, programOut)
        val opcodes = parseOpcodes(programOut[0] as String)
        var index = 0
        while (true) {
            var next = index + 1
            when (breadcrumb.step(opcodes[index])) {
                -9 -> next = 7
                -8 -> next = 18
                -7 -> {
                    breadcrumb.step(11)
                    if (breadcrumb.intOperand == 0) {
                        next = 17
                    }
                }
                -6 -> {
                    breadcrumb.intRegister = 1
                    breadcrumb.step(8)
                    breadcrumb.step(9)
                    savedState = breadcrumb.intOperand
                }
                -5 -> {
                    breadcrumb.intRegister = savedFlag
                    breadcrumb.step(5)
                }
                -4 -> return
                -3 -> {
                    index = 1
                    continue
                }
                -2 -> {
                    index = 9
                    continue
                }
                -1 -> {
                    index = 2
                    continue
                }
                else -> {}
            }
            index = next
        }
    }

    override fun findMagCard(bundle: Bundle?) {
        val breadcrumb = KernelCrashReportingBreadcrumb(this, bundle)
        val table = data!!
        val programKey = (table[1468] + 1).toByte()
        val programStart = table[93].toShort()
        val programOut = arrayOfNulls<Any>(1)
        decodeBytes(programKey.toShort(), programStart, (programStart.toInt() and 0x286).toShort(), programOut)
        val opcodes = parseOpcodes(programOut[0] as String)
        var index = 0
        while (true) {
            val next = index + 1
            try {
                when (breadcrumb.step(opcodes[index])) {
                    -12 -> {
                        index = 23
                        continue
                    }
                    -11 -> {
                        breadcrumb.step(16)
                        if (breadcrumb.intOperand != 0) {
                            index = 17
                            continue
                        }
                        index = 6
                        continue
                    }
                    -10 -> {
                        breadcrumb.step(12)
                        throw breadcrumb.objectOperand as Throwable
                    }
                    -9 -> {
                        index = 24
                        continue
                    }
                    -8 -> {
                        index = 26
                        continue
                    }
                    -7 -> {
                        breadcrumb.step(11)
                        index = if (breadcrumb.intOperand == 0) 15 else next
                        continue
                    }
                    -6 -> {
                        breadcrumb.intRegister = 1
                        breadcrumb.step(8)
                        breadcrumb.step(9)
                        savedState = breadcrumb.intOperand
                    }
                    -5 -> {
                        breadcrumb.intRegister = savedFlag
                        breadcrumb.step(5)
                    }
                    -4 -> return
                    -3 -> {
                        index = 1
                        continue
                    }
                    -2 -> {
                        index = 8
                        continue
                    }
                    -1 -> {
                        index = 2
                        continue
                    }
                    else -> {}
                }
                index = next
            } catch (e: Throwable) {
                // Only errors raised inside the protected opcode range are handed back to the interpreter.
                if (next < 18 || next > 23) {
                    throw e
                }
                breadcrumb.objectResult = e
                breadcrumb.step(19)
                index = 16
            }
        }
    }

    override fun findICCard(cardInfo: String?) {
        val breadcrumb = KernelCrashReportingBreadcrumb(this, cardInfo)
        val table = data!!
        val programKey = (table[1468] + 1).toByte()
        val programOut = arrayOfNulls<Any>(1)
        decodeBytes(programKey.toShort(), (programKey.toInt() or 0x34).toShort(), 672, programOut)
        val opcodes = parseOpcodes(programOut[0] as String)
        var index = 0
        while (true) {
            var next = index + 1
            when (breadcrumb.step(opcodes[index])) {
                -9 -> next = 6
                -8 -> next = 18
                -7 -> {
                    breadcrumb.step(11)
                    if (breadcrumb.intOperand == 0) {
                        next = 17
                    }
                }
                -6 -> {
                    breadcrumb.intRegister = 1
                    breadcrumb.step(8)
                    breadcrumb.step(9)
                    savedState = breadcrumb.intOperand
                }
                -5 -> {
                    breadcrumb.intRegister = savedFlag
                    breadcrumb.step(5)
                }
                -4 -> return
                -3 -> {
                    index = 1
                    continue
                }
                -2 -> {
                    index = 8
                    continue
                }
                -1 -> {
                    index = 2
                    continue
                }
                else -> {}
            }
            index = next
        }
    }

    companion object {
        private var opaqueLeft = 0
        private var opaqueRight = 1
        private var dataMarker = 0
        private var data: ByteArray? = null

        init {
            loadData()
        }

        private var savedState = 0
        private var savedFlag = 1
        private var charKey = 812701271

        // Shifts, rotates and optionally reverses the characters of an encoded string.
        private fun decodeChars(
            text: String?,
            length: Int,
            rotation: Int,
            reverse: Boolean,
            offset: Int,
            out: Array<Any?>
        ) {
            var source: Any? = text
            if (text != null) {
                val counter = opaqueRight + 99
                opaqueLeft = counter % 128
                source = text.toCharArray()
            }
            val chars = source as CharArray?
            val state = InternalReadernfcCommunicationRunner1()
            var result = CharArray(length)
            state.position = 0
            while (state.position < length) {
                val counter = opaqueRight + 65
                opaqueLeft = counter % 128
                state.currentChar = chars!![state.position].code
                result[state.position] = (state.currentChar + offset).toChar()
                val position = state.position
                result[position] = KernelBuildConfig.Companion.mixChar(result[position], charKey)
                KernelError.UnSupportedTransactionTypeError.advance(state, state)
            }
            if (rotation > 0) {
                state.rotation = rotation
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                System.arraycopy(copy, 0, result, length - state.rotation, state.rotation)
                System.arraycopy(copy, state.rotation, result, 0, length - state.rotation)
                val counter = opaqueRight + 123
                opaqueLeft = counter % 128
            }
            if (reverse) {
                val counter = opaqueRight + 85
                opaqueLeft = counter % 128
                val reversed = CharArray(length)
                state.position = 0
                while (state.position < length) {
                    reversed[state.position] = result[length - state.position - 1]
                    KernelError.UnSupportedTransactionTypeError.advance(state, state)
                    val nextCounter = opaqueLeft + 9
                    opaqueRight = nextCounter % 128
                }
                result = reversed
            }
            out[0] = String(result)
        }

        // Builds a string from the embedded table, one running byte at a time.
        private fun decodeBytes(seed: Short, start: Short, length: Short, out: Array<Any?>) {
            var value = 118 - seed
            val table = data
            var index = start + 4
            val bytes = ByteArray(725 - length)
            val last = 724 - length
            var position: Int
            if (table == null) {
                position = 0
                value = index + -last - 3
            } else {
                position = 0
            }
            while (true) {
                bytes[position] = value.toByte()
                if (position == last) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                index++
                position++
                value = value + -table!![index] - 3
            }
        }

        // Splits the decoded program on its separator and parses every part as an opcode.
        private fun parseOpcodes(program: String): IntArray {
            val table = data!!
            val separatorKey: Byte = 74
            val separatorOut = arrayOfNulls<Any>(1)
            decodeBytes(separatorKey.toShort(), (separatorKey + 3).toShort(), 724, separatorOut)
            val separator = separatorOut[0] as String
            val stringClassLength: Short = 709
            val parts = try {
                val splitArgs = arrayOf<Any?>(separator)
                val classKey = table[113]
                val classOut = arrayOfNulls<Any>(1)
                decodeBytes(classKey.toShort(), (classKey.toInt() or 0x41).toShort(), stringClassLength, classOut)
                val stringClass = Class.forName(classOut[0] as String)
                val splitKey = table[8]
                val splitOut = arrayOfNulls<Any>(1)
                decodeBytes(splitKey.toShort(), 92, 720, splitOut)
                val splitName = splitOut[0] as String
                val splitTypes = arrayOfNulls<Class<*>>(1)
                val typeKey = table[113]
                val typeOut = arrayOfNulls<Any>(1)
                decodeBytes(typeKey.toShort(), (typeKey.toInt() or 0x41).toShort(), stringClassLength, typeOut)
                splitTypes[0] = Class.forName(typeOut[0] as String)
                stringClass.getMethod(splitName, *splitTypes).invoke(program, *splitArgs) as Array<*>
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val opcodes = IntArray(parts.size)
            var position = 0
            while (position < parts.size) {
                val part = parts[position]
                val value = try {
                    val parseArgs = arrayOf<Any?>(part)
                    val integerKey = table[113]
                    val integerStart: Short = 96
                    val integerLength: Short = 708
                    val integerOut = arrayOfNulls<Any>(1)
                    decodeBytes(integerKey.toShort(), integerStart, integerLength, integerOut)
                    val integerClass = Class.forName(integerOut[0] as String)
                    val parseKey = table[97]
                    val parseOut = arrayOfNulls<Any>(1)
                    decodeBytes(parseKey.toShort(), (parseKey.toInt() or 0x70).toShort(), 718, parseOut)
                    val parseName = parseOut[0] as String
                    val parseTypes = arrayOfNulls<Class<*>>(1)
                    val argumentKey = table[113]
                    val argumentOut = arrayOfNulls<Any>(1)
                    decodeBytes(argumentKey.toShort(), (argumentKey.toInt() or 0x41).toShort(), stringClassLength, argumentOut)
                    parseTypes[0] = Class.forName(argumentOut[0] as String)
                    val parsed = integerClass.getMethod(parseName, *parseTypes).invoke(null, *parseArgs)
                    val boxKey = table[113]
                    val boxOut = arrayOfNulls<Any>(1)
                    decodeBytes(boxKey.toShort(), integerStart, integerLength, boxOut)
                    val boxClass = Class.forName(boxOut[0] as String)
                    val unboxKey = table[120]
                    val unboxOut = arrayOfNulls<Any>(1)
                    decodeBytes(unboxKey.toShort(), 118, 717, unboxOut)
                    boxClass.getMethod(unboxOut[0] as String).invoke(parsed) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                opcodes[position] = value
                position++
            }
            return opcodes
        }

        @JvmStatic
        internal fun loadData() {
            val bytes = ByteArray(1650)
            System.arraycopy("".toByteArray(charset("")), 0, bytes, 0, 1650)
            data = bytes
            dataMarker = 213
        }
    }
}
