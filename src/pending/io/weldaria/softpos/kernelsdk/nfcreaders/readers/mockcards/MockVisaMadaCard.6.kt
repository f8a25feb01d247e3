package io.weldaria.softpos.kernelsdk.nfcreaders.readers.mockcards

import android.text.TextUtils
import android.view.ViewConfiguration
import io.weldaria.softpos.kernelsdk.utils.hexStringToByteArray

/**
 * Each command is answered by running a list of opcodes through InternalReader. The list is built
 * from the shared program bytes. The response is the byte array returned when a step yields -13.
 */
class MockVisaMadaCard : IMockCard {
    companion object {
        /**
         * All companion fields are shared by every instance and kept across calls, so savedValue
         * and pendingValue can carry values from one command into the next.
         */
        private var cardDataState: Int = 0
        private var baseTime: Long = 0

        private var program: ByteArray? = null
        private var savedValue: Int = 0
        private var pendingValue: Int = 0
        private var charTable: CharArray? = null
    }

    private val cardLabel: String
    private val cardType: String

    override fun sendCommand(cla: Byte, ins: Byte, param: ByteArray): ByteArray {
        // A new InternalReader is made per command, so only the companion fields outlive a single
        // call.
        val internalReader = InternalReader(this, cla, ins, param)
        // Throws NullPointerException if program has not been set. Index 2516 is the highest one
        // read below, so program must hold at least 2517 bytes.
        val bytes = program!!
        val textKey = bytes[8]
        val textOut = arrayOfNulls<Any>(1)
        // decodeBytesToString delivers its result in slot 0 of the out array. The cast below fails
        // if that slot is not a String.
        decodeBytesToString(257, 884, textKey.toShort(), textOut)
        val opcodeText = textOut[0] as String
        val argumentKey = bytes[34]
        val argumentStart = argumentKey.toShort()
        val argumentOut = arrayOfNulls<Any>(1)
        decodeBytesToString(
            argumentStart.toInt(),
            (argumentStart.toInt() or 0x7d).toShort().toInt(),
            argumentKey.toShort(),
            argumentOut
        )
        val listArgument = argumentOut[0] as String

        // Split the encoded opcode text through reflection
        val argumentTypeCode: Short
        val opcodeParts: Array<Any?>
        try {
            val invokeArgs = arrayOf<Any?>(listArgument)
            val classStart = bytes[792].toShort()
            // This is assigned before any reflective call, and every catch rethrows, so it is
            // always set when read by the later steps.
            argumentTypeCode = 125
            val classKey = bytes[133]
            val classOut = arrayOfNulls<Any>(1)
            decodeBytesToString(classStart.toInt(), argumentTypeCode.toInt(), classKey.toShort(), classOut)
            val targetClass = Class.forName(classOut[0] as String)
            val methodStart = bytes[4].toShort()
            val methodKey = bytes[857]
            val methodOut = arrayOfNulls<Any>(1)
            decodeBytesToString(
                methodStart.toInt(),
                (methodStart.toInt() or 0x88).toShort().toInt(),
                methodKey.toShort(),
                methodOut
            )
            val methodName = methodOut[0] as String
            val parameterTypes = arrayOfNulls<Class<*>>(1)
            val parameterStart = bytes[792].toShort()
            val parameterKey = bytes[133]
            val parameterOut = arrayOfNulls<Any>(1)
            decodeBytesToString(parameterStart.toInt(), argumentTypeCode.toInt(), parameterKey.toShort(), parameterOut)
            parameterTypes[0] = Class.forName(parameterOut[0] as String)
            // Invoked with opcodeText as receiver, so the target is an instance method. Its result
            // must be an array, or the cast throws.
            opcodeParts = targetClass.getMethod(methodName, *parameterTypes)
                .invoke(opcodeText, *invokeArgs) as Array<Any?>
        } catch (throwable: Throwable) {
            val cause = throwable.cause
            if (cause != null) {
                throw cause
            }
            throw throwable
        }

        // Convert each opcode entry to an int through reflection
        val opcodes = IntArray(opcodeParts.size)
        var index = 0
        while (index < opcodeParts.size) {
            val part = opcodeParts[index]
            val opcode: Int
            try {
                val invokeArgs = arrayOf<Any?>(part)
                val table = program!!
                val classStart = table[774].toShort()
                val classKey = table[133]
                val classOut = arrayOfNulls<Any>(1)
                decodeBytesToString(
                    classStart.toInt(),
                    (classStart.toInt() or 0x80).toShort().toInt(),
                    classKey.toShort(),
                    classOut
                )
                val targetClass = Class.forName(classOut[0] as String)
                val methodStart = table[12].toShort()
                // The key depends on cardDataState. With cardDataState at its initial 0 this is
                // -5, and any other state decodes a different name.
                val methodKey = (cardDataState - 5).toByte()
                val methodOut = arrayOfNulls<Any>(1)
                decodeBytesToString(methodStart.toInt(), 160, methodKey.toShort(), methodOut)
                val methodName = methodOut[0] as String
                val parameterTypes = arrayOfNulls<Class<*>>(1)
                val parameterStart = table[792].toShort()
                val parameterKey = table[133]
                val parameterOut = arrayOfNulls<Any>(1)
                decodeBytesToString(parameterStart.toInt(), argumentTypeCode.toInt(), parameterKey.toShort(), parameterOut)
                parameterTypes[0] = Class.forName(parameterOut[0] as String)
                // Invoked with a null receiver, so the target must be a static method.
                val boxed = targetClass.getMethod(methodName, *parameterTypes).invoke(null, *invokeArgs)
                val boxedClassStart = table[774].toShort()
                val boxedClassKey = table[133]
                val boxedClassOut = arrayOfNulls<Any>(1)
                decodeBytesToString(
                    boxedClassStart.toInt(),
                    (boxedClassStart.toInt() or 0x80).toShort().toInt(),
                    boxedClassKey.toShort(),
                    boxedClassOut
                )
                val boxedClass = Class.forName(boxedClassOut[0] as String)
                val valueMethodStart = table[23].toShort()
                // Byte minus Int yields Int, and toByte wraps it. For example, -128 - 1 = -129
                // becomes 127.
                val valueMethodKey = (table[133] - 1).toByte()
                val valueMethodOut = arrayOfNulls<Any>(1)
                decodeBytesToString(valueMethodStart.toInt(), 166, valueMethodKey.toShort(), valueMethodOut)
                // A no-argument method on the boxed value gives the opcode. A result that is not
                // an Int throws ClassCastException.
                opcode = boxedClass.getMethod(valueMethodOut[0] as String).invoke(boxed) as Int
            } catch (throwable: Throwable) {
                val cause = throwable.cause
                if (cause != null) {
                    throw cause
                }
                throw throwable
            }
            opcodes[index] = opcode
            index++
        }

        // Run the opcodes; the value returned by execute selects the action for each step
        var pc = 0
        // The loop leaves only by returning at -13 or by a throw. A pc past the end of opcodes
        // throws ArrayIndexOutOfBoundsException, which the catch below handles like any other
        // error.
        while (true) {
            // nextPc is fixed before dispatch so the catch can tell which step failed.
            val nextPc = pc + 1
            try {
                // The when has no else. Return values not listed, and handlers that do not
                // continue, advance to the next step.
                when (internalReader.execute(opcodes[pc])) {
                    -28 -> {
                        pc = 76
                        continue
                    }

                    -27 -> {
                        // A conditional branch: step 24 when the result is 31, step 37 otherwise.
                        internalReader.execute(21)
                        if (internalReader.result != 31) {
                            pc = 37
                            continue
                        }
                        pc = 24
                        continue
                    }

                    -26 -> {
                        pc = 71
                        continue
                    }

                    -25 -> {
                        // Step 1 when the result is 0, step 51 otherwise.
                        internalReader.execute(21)
                        if (internalReader.result != 0) {
                            pc = 51
                            continue
                        }
                        pc = 1
                        continue
                    }

                    -24 -> {
                        pc = 72
                        continue
                    }

                    -23 -> {
                        pc = 74
                        continue
                    }

                    -22 -> {
                        // Jumps to step 50 only when the result is 0. Otherwise it falls through
                        // to the next step.
                        internalReader.execute(15)
                        if (internalReader.result == 0) {
                            pc = 50
                            continue
                        }
                    }

                    -21 -> {
                        // Stores the value in the shared savedValue. Step -14 pushes it back
                        // later, possibly in another call.
                        internalReader.frameSize = 1
                        internalReader.execute(1)
                        internalReader.execute(14)
                        savedValue = internalReader.result
                    }

                    -20 -> {
                        // Pushes the value that -15 last stored, which may come from an earlier
                        // command.
                        internalReader.frameSize = pendingValue
                        internalReader.execute(10)
                    }

                    -19 -> {
                        internalReader.execute(8)
                        // refValue must be a Throwable, or this throws ClassCastException instead.
                        // A throw from a step in the recovered range is caught below like any
                        // other error.
                        throw internalReader.refValue as Throwable
                    }

                    -18 -> {
                        pc = 77
                        continue
                    }

                    -17 -> {
                        pc = 79
                        continue
                    }

                    -16 -> {
                        internalReader.execute(18)
                        if (internalReader.result == 0) {
                            pc = 35
                            continue
                        }
                    }

                    -15 -> {
                        internalReader.frameSize = 1
                        internalReader.execute(1)
                        internalReader.execute(14)
                        pendingValue = internalReader.result
                    }

                    -14 -> {
                        internalReader.frameSize = savedValue
                        internalReader.execute(10)
                    }

                    -13 -> {
                        internalReader.execute(8)
                        // This is the only normal exit. refValue must be a ByteArray.
                        return internalReader.refValue as ByteArray
                    }

                    -12 -> {
                        pc = 42
                        continue
                    }

                    -11 -> {
                        pc = 26
                        continue
                    }

                    -10 -> {
                        internalReader.frameSize = 1
                        internalReader.execute(1)
                        internalReader.execute(2)
                        // The String taken from refValue is converted to bytes before being handed
                        // back with execute(3).
                        internalReader.inputObject =
                            hexStringToByteArray(internalReader.refValue as String)
                        internalReader.execute(3)
                    }

                    -9 -> {
                        internalReader.frameSize = 1
                        internalReader.execute(1)
                        internalReader.execute(2)
                        val refValue = internalReader.refValue
                        val converted: Any?
                        try {
                            val table = program!!
                            val classStart = table[792].toShort()
                            val classKey = table[133]
                            val classOut = arrayOfNulls<Any>(1)
                            decodeBytesToString(classStart.toInt(), argumentTypeCode.toInt(), classKey.toShort(), classOut)
                            val targetClass = Class.forName(classOut[0] as String)
                            val methodStart = table[9].toShort()
                            val methodKey = (table[133] - 1).toByte()
                            val methodOut = arrayOfNulls<Any>(1)
                            decodeBytesToString(methodStart.toInt(), 540, methodKey.toShort(), methodOut)
                            converted = targetClass.getMethod(methodOut[0] as String).invoke(refValue)
                        } catch (throwable: Throwable) {
                            val cause = throwable.cause
                            if (cause != null) {
                                throw cause
                            }
                            throw throwable
                        }
                        internalReader.inputObject = converted
                        internalReader.execute(3)
                    }

                    -8 -> {
                        internalReader.frameSize = 3
                        internalReader.execute(1)
                        internalReader.execute(14)
                        val firstValue = internalReader.result
                        internalReader.execute(14)
                        val secondValue = internalReader.result
                        internalReader.execute(14)
                        val charValue = internalReader.result.toChar()
                        val decodedOut = arrayOfNulls<Any>(1)
                        decodeCharsToString(firstValue, secondValue, charValue, decodedOut)
                        internalReader.inputObject = decodedOut[0] as String?
                        internalReader.execute(3)
                    }

                    -7 -> {
                        internalReader.frameSize = 1
                        internalReader.execute(1)
                        internalReader.execute(2)
                        val refValue = internalReader.refValue
                        val parsed: Int
                        try {
                            val invokeArgs = arrayOf<Any?>(refValue)
                            val table = program!!
                            val classStart = table[169].toShort()
                            // The key is derived from this length. 1141 is 0x475, and 0x475 and
                            // 0xbf = 0x35 = 53.
                            val classLength: Short = 1141
                            val classOut = arrayOfNulls<Any>(1)
                            decodeBytesToString(
                                classStart.toInt(),
                                classLength.toInt(),
                                (classLength.toInt() and 0xbf).toByte().toShort(),
                                classOut
                            )
                            val targetClass = Class.forName(classOut[0] as String)
                            val methodStart = table[25].toShort()
                            // This reads index 2516, the largest index used on program.
                            val methodKey = (table[2516] + 1).toByte()
                            val methodOut = arrayOfNulls<Any>(1)
                            decodeBytesToString(methodStart.toInt(), 1164, methodKey.toShort(), methodOut)
                            // A static method taking one String and returning Int. Its result
                            // becomes the next frameSize.
                            parsed = targetClass.getMethod(methodOut[0] as String, String::class.java)
                                .invoke(null, *invokeArgs) as Int
                        } catch (throwable: Throwable) {
                            val cause = throwable.cause
                            if (cause != null) {
                                throw cause
                            }
                            throw throwable
                        }
                        internalReader.frameSize = parsed
                        internalReader.execute(10)
                    }

                    -6 -> {
                        internalReader.frameSize = 43778
                        internalReader.execute(10)
                    }

                    -5 -> {
                        internalReader.frameSize = 2
                        internalReader.execute(1)
                        internalReader.execute(2)
                        val refValue = internalReader.refValue as CharSequence
                        internalReader.execute(14)
                        // Steps back one character from the offset, treating a surrogate pair as
                        // one unit. For example, "abc" at offset 2 gives 1, and offset 0 stays 0.
                        internalReader.frameSize = TextUtils.getOffsetBefore(
                            refValue,
                            internalReader.result
                        )
                        internalReader.execute(10)
                    }

                    -4 -> {
                        // The platform default scroll delay, in milliseconds, is pushed as a
                        // value.
                        internalReader.frameSize = ViewConfiguration.getScrollDefaultDelay()
                        internalReader.execute(10)
                    }

                    -3 -> {
                        internalReader.frameSize = 2
                        internalReader.execute(1)
                        internalReader.execute(2)
                        val firstRef = internalReader.refValue
                        internalReader.execute(2)
                        val secondRef = internalReader.refValue
                        try {
                            // The value read first goes to argument slot 0 and the second to slot
                            // 1. The decoded parameter types must match this order.
                            val invokeArgs = arrayOfNulls<Any>(2)
                            invokeArgs[1] = secondRef
                            invokeArgs[0] = firstRef
                            val table = program!!
                            val classStart = table[2426].toShort()
                            val classKey = table[2509]
                            val classOut = arrayOfNulls<Any>(1)
                            decodeBytesToString(classStart.toInt(), 742, classKey.toShort(), classOut)
                            val targetClass = Class.forName(classOut[0] as String)
                            val methodStart = table[2421].toShort()
                            val methodKey = table[2422]
                            val methodOut = arrayOfNulls<Any>(1)
                            decodeBytesToString(methodStart.toInt(), 771, methodKey.toShort(), methodOut)
                            val methodName = methodOut[0] as String
                            val parameterTypes = arrayOfNulls<Class<*>>(2)
                            val firstTypeStart = table[792].toShort()
                            val firstTypeKey = table[133]
                            val firstTypeOut = arrayOfNulls<Any>(1)
                            decodeBytesToString(firstTypeStart.toInt(), 791, firstTypeKey.toShort(), firstTypeOut)
                            parameterTypes[0] = Class.forName(firstTypeOut[0] as String)
                            val secondTypeStart = table[792].toShort()
                            val secondTypeKey = table[133]
                            val secondTypeOut = arrayOfNulls<Any>(1)
                            decodeBytesToString(
                                secondTypeStart.toInt(),
                                argumentTypeCode.toInt(),
                                secondTypeKey.toShort(),
                                secondTypeOut
                            )
                            parameterTypes[1] = Class.forName(secondTypeOut[0] as String)
                            // A static method is invoked, and its return value is discarded.
                            targetClass.getMethod(methodName, *parameterTypes).invoke(null, *invokeArgs)
                        } catch (throwable: Throwable) {
                            val cause = throwable.cause
                            if (cause != null) {
                                throw cause
                            }
                            throw throwable
                        }
                    }

                    -2 -> {
                        internalReader.inputObject = ""
                        internalReader.execute(3)
                    }

                    -1 -> {
                        pc = 21
                        continue
                    }
                }
                pc = nextPc
            } catch (throwable: Throwable) {
                // Only failures at steps 37 to 41 (nextPc 38 to 42) are recovered. The throwable
                // is handed over with execute(24), and execution resumes at step 36. Every other
                // failure propagates to the caller.
                if (nextPc < 38 || nextPc > 42) {
                    throw throwable
                }
                internalReader.inputObject = throwable
                internalReader.execute(24)
                pc = 36
            }
        }
    }

}
