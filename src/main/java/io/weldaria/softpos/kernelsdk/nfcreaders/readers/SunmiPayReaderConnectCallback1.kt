/*
 * Answers the two pay-kernel connection events by running the same two-phase routine. First, tongc
 * rebuilds strings from the companion's byte table, and those strings are used to look up classes
 * and methods by reflection. One call returns an array, and each element becomes an Int through a
 * static conversion and then a no-argument getter. Those Ints then drive a loop over a
 * KernelCrashReportingFallbackSdkSentryCrumb: each code goes to execute, and the returned code
 * jumps, acts through operand, flag, result and inputValue, or returns. The companion's init fills
 * the table and mask before any read, and both flags live in the companion, so every instance
 * shares them.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers

import com.sunmi.pay.hardware.aidlv2.readcard.ReadCardOptV2
import sunmi.paylib.SunmiPayKernel

/**
 * Holds the reader so that result code -2 in onConnectPaySDK can hand it to the machine.
 */
class SunmiPayReaderConnectCallback1(private val reader: SunmiPayReader) : SunmiPayKernel.ConnectCallback {

    private companion object {

        /**
         * Stays null until init runs decrypt; every reader dereferences it with !!.
         */
        private var encodedData: ByteArray? = null
        /**
         * ANDed with constant masks to form tongc counts: with 0x3e3 it gives 131 (5 characters),
         * with 0x3e1 it gives 129 (7), and with 0x3e0 it gives 128 (8).
         */
        private var decodeMask: Int = 0

        /**
         * Written from the machine's flag by codes -6 and -15, and passed back as operand by code
         * -9.
         */
        private var primaryFlag: Int = 0
        /**
         * Starts at 1, is replaced only by code -10, and is used as operand by codes -5 and -14.
         */
        private var secondaryFlag: Int = 1


        init {
            // Runs once at class initialisation, before either callback reads encodedData or
            // decodeMask.
            decrypt()
        }

        // Rebuilds a string of 136 - count characters from encodedData, reading from offset 226 - seed.
        private fun tongc(_idx: Byte, count: Int, seed: Int, _result: Array<Any?>) {
            // Seed 87 starts reading at index 139, and seed 68 starts it at 158.
            var position = 226 - seed
            val data = encodedData
            // The first output byte is _idx + 44; each later byte is a running sum, so every table
            // entry is a delta from the previous character.
            var value = _idx + 44
            val buf = ByteArray(136 - count)
            val last = 135 - count
            var j = -1
            if (data == null) {
                value = value + position + 3
                position++
                j = -1
            }
            while (true) {
                j++
                buf[j] = value.toByte()
                // Count 120 gives 16 characters, 119 gives 17, 109 gives 27 and 122 gives 14;
                // ISO-8859-1 maps each byte to exactly one character.
                if (j == last) {
                    // The string is returned through slot 0 of the caller's array, which callers
                    // read back with a cast.
                    _result[0] = String(buf, Charsets.ISO_8859_1)
                    return
                }
                // The sum stays an Int and is narrowed only when stored, so values past 127 wrap.
                value = value + data!![position] + 3
                position++
            }
        }

        // Fills the encoded table and the mask used to derive decoding offsets.
        private fun decrypt() {
            val buffer = byteArrayOf(41, 93, 5, -111, 1, -8, 2, -8, -2, 2, -9, 2, -8, -2, 2, -9, -2, 3, -10, -2, 4, -11, -2, 5, -12, -2, 6, -13, 6, -12, 7, -13, -2, 7, -14, 8, -14, -2, 8, -15, -2, 9, -16, 10, -16, 2, -4, -7, 2, -3, -8, -2, 1, -4, -7, 2, 0, -11, -2, 1, -3, -8, -2, 1, -2, -9, -2, 1, -1, -10, -2, 1, -1, -10, -2, 1, 0, -11, 2, 1, -12, 2, 2, -13, -2, 1, 1, -12, 2, 0, -11, -2, 1, 2, -13, -2, 1, 3, -14, -2, 1, 4, -15, -2, 1, 5, -16, 8, -14, 2, 5, -16, -2, 2, -5, -7, 3, -5, -7, -2, 8, -15, -2, 2, -4, -8, 3, -3, -9, -2, 2, -3, -9, 3, -2, -10, -2, 2, -3, -12, 18, -24, -54, 59, -14, 10, -10, -60, 34, 30, -5, -12, 2, -10, -6, -7, -6, 8, -12, 18, -24, -54, 59, -14, 10, -10, -60, 24, 34, 3, -18, -1, -5, 10, -24, 8, 6, -19, -25, 20, 2, 3, -33, 8, 8, 6, -19, -1, -10, -4, -7, -62, 63, -18, 21, -16, -6, -10, -55, 34, 31, -10, -4, -7, -28, 14, 21, -49, 23, 10, -7, -12, 4, -30, 16, -7, 0, -36, 27, 14, -17, -24, 30, 1, -33, -39, 1, -8, -2, 2, -9, 6, -12, 6, -12, 3, 0, -12, -2, 3, -10, 8, -14, -2, 4, -11, -2, 5, -12, 3, 1, -13, 3, 2, -14, 3, 3, -15, 2, 2, -13, -2, 6, -13, 2, 0, -11, -2, 7, -14, -2, 8, -15, -2, 9, -16, -2, 9)
            encodedData = buffer
            decodeMask = 0x9f
        }
    }

    /**
     * Its run loop ends only when execute returns -4 or an exception escapes.
     */
    override fun onDisconnectPaySDK() {
        // A fresh machine is built per event, so its state does not carry over the way the
        // companion flags do.
        val machine = KernelCrashReportingFallbackSdkSentryCrumb(this)
        val data = encodedData!!
        val receiverIdx = data[4]
        val receiverSeed = data[56].toInt()
        val receiverOut = arrayOfNulls<Any>(1)
        // The count is the byte at index 4 with bits 0x52 set, so the string's length depends on
        // that entry.
        tongc(receiverIdx, receiverIdx.toInt() or 0x52, receiverSeed, receiverOut)
        val receiverText = receiverOut[0] as String
        val argumentIdx = data[56]
        val argumentSeed = 87
        val argumentOut = arrayOfNulls<Any>(1)
        tongc(argumentIdx, argumentIdx.toInt() or 0x87, argumentSeed, argumentOut)
        val argumentText = argumentOut[0] as String
        val typeCount = 120

        // The decoded call yields the list of step codes for the machine.
        val parts: Array<*>
        try {
            val typeOut = arrayOfNulls<Any>(1)
            // The same arguments are used at 80, so the method's parameter type is its own
            // declaring class.
            tongc((-data[191]).toByte(), typeCount, argumentSeed, typeOut)
            val type = Class.forName(typeOut[0] as String)
            val nameOut = arrayOfNulls<Any>(1)
            tongc(71, decodeMask and 0x3e3, 72, nameOut)
            val methodName = nameOut[0] as String
            val paramOut = arrayOfNulls<Any>(1)
            tongc((-data[191]).toByte(), typeCount, argumentSeed, paramOut)
            val paramType = Class.forName(paramOut[0] as String)
            // receiverText is the invocation target, so this is an instance method called on that
            // string; a non-array result fails the cast.
            parts = type.getMethod(methodName, paramType).invoke(receiverText, argumentText) as Array<*>
        } catch (e: Throwable) {
            // Reflection wraps the target's exception in InvocationTargetException, and rethrowing
            // the cause surfaces it; lookup errors have no cause and are rethrown as they are.
            throw e.cause ?: e
        }

        // Elements convert in order; an empty array makes the first values[step] read throw.
        val values = IntArray(parts.size)
        for (index in parts.indices) {
            val part = parts[index]
            val intValue: Int
            try {
                val loopData = encodedData!!
                val convertIdx = (-loopData[191]).toByte()
                val convertCount = 119
                // 119 AND 0x1cc is 68, so a 17-character class name is read from index 158.
                val convertSeed = convertCount and 0x1cc
                val convertTypeOut = arrayOfNulls<Any>(1)
                tongc(convertIdx, convertCount, convertSeed, convertTypeOut)
                val convertType = Class.forName(convertTypeOut[0] as String)
                val mask = decodeMask
                val convertNameOut = arrayOfNulls<Any>(1)
                tongc(74, mask and 0x3e1, 52, convertNameOut)
                val convertName = convertNameOut[0] as String
                val paramOut = arrayOfNulls<Any>(1)
                tongc((-loopData[191]).toByte(), typeCount, argumentSeed, paramOut)
                val paramType = Class.forName(paramOut[0] as String)
                // invoke(null, ...) requires a static method that takes the element as its only
                // argument.
                val converted = convertType.getMethod(convertName, paramType).invoke(null, part)
                val valueTypeOut = arrayOfNulls<Any>(1)
                // These are the same arguments as at 97, so a no-argument method of that same
                // class yields the Int.
                tongc((-loopData[191]).toByte(), convertCount, convertSeed, valueTypeOut)
                val valueType = Class.forName(valueTypeOut[0] as String)
                val valueNameOut = arrayOfNulls<Any>(1)
                tongc(61, mask and 0x3e0, 46, valueNameOut)
                intValue = valueType.getMethod(valueNameOut[0] as String).invoke(converted) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            values[index] = intValue
        }

        // Each step code runs through the machine; its result selects the action or the next step.
        var step = 0
        while (true) {
            // next is fixed before execute, so a case that does not jump resumes after the step
            // just run.
            val next = step + 1
            when (machine.execute(values[step])) {
                -9 -> { step = 6; continue }
                -8 -> { step = 18; continue }
                -7 -> {
                    step = 17
                    // When the flag is nonzero, control falls to next, which is the original step
                    // plus one, not 18.
                    machine.execute(17)
                    if (machine.flag == 0) {
                        continue
                    }
                }
                -6 -> {
                    machine.operand = 1
                    machine.execute(2)
                    machine.execute(12)
                    // The shared primaryFlag is overwritten here, so later events see this value.
                    primaryFlag = machine.flag
                }
                -5 -> {
                    machine.operand = secondaryFlag
                    machine.execute(8)
                }
                -4 -> return
                -3 -> { step = 1; continue }
                -2 -> { step = 8; continue }
                -1 -> { step = 2; continue }
                else -> {}
            }
            step = next
        }
    }

    /**
     * The codes are decoded as in onDisconnectPaySDK, but the receiver string uses another count
     * and seed, and more result codes reach the reader and kernel.
     */
    override fun onConnectPaySDK() {
        val machine = KernelCrashReportingFallbackSdkSentryCrumb(this)
        val data = encodedData!!
        val receiverIdx = data[4]
        val receiverCount = data[56].toInt()
        val receiverOut = arrayOfNulls<Any>(1)
        // Here data[56] is the count, and the seed is that value with bits 0xde set.
        tongc(receiverIdx, receiverCount, receiverCount or 0xde, receiverOut)
        val receiverText = receiverOut[0] as String
        val argumentIdx = data[56]
        val argumentSeed = 87
        val argumentOut = arrayOfNulls<Any>(1)
        tongc(argumentIdx, argumentIdx.toInt() or 0x87, argumentSeed, argumentOut)
        val argumentText = argumentOut[0] as String
        val typeCount = 120
        val nameIdx: Byte = 71

        // The decoded call yields the list of step codes for the machine.
        val parts: Array<*>
        try {
            val typeOut = arrayOfNulls<Any>(1)
            tongc((-data[191]).toByte(), typeCount, argumentSeed, typeOut)
            val type = Class.forName(typeOut[0] as String)
            val nameOut = arrayOfNulls<Any>(1)
            tongc(nameIdx, decodeMask and 0x3e3, 72, nameOut)
            val methodName = nameOut[0] as String
            val paramOut = arrayOfNulls<Any>(1)
            tongc((-data[191]).toByte(), typeCount, argumentSeed, paramOut)
            val paramType = Class.forName(paramOut[0] as String)
            parts = type.getMethod(methodName, paramType).invoke(receiverText, argumentText) as Array<*>
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        val values = IntArray(parts.size)
        for (index in parts.indices) {
            val part = parts[index]
            val intValue: Int
            try {
                val loopData = encodedData!!
                val convertIdx = (-loopData[191]).toByte()
                val convertCount = 119
                val convertSeed = convertCount and 0x1cc
                val convertTypeOut = arrayOfNulls<Any>(1)
                tongc(convertIdx, convertCount, convertSeed, convertTypeOut)
                val convertType = Class.forName(convertTypeOut[0] as String)
                val mask = decodeMask
                val convertNameOut = arrayOfNulls<Any>(1)
                tongc(74, mask and 0x3e1, 52, convertNameOut)
                val convertName = convertNameOut[0] as String
                val paramOut = arrayOfNulls<Any>(1)
                tongc((-loopData[191]).toByte(), typeCount, argumentSeed, paramOut)
                val paramType = Class.forName(paramOut[0] as String)
                val converted = convertType.getMethod(convertName, paramType).invoke(null, part)
                val valueTypeOut = arrayOfNulls<Any>(1)
                tongc((-loopData[191]).toByte(), convertCount, convertSeed, valueTypeOut)
                val valueType = Class.forName(valueTypeOut[0] as String)
                val valueNameOut = arrayOfNulls<Any>(1)
                tongc(61, mask and 0x3e0, 46, valueNameOut)
                intValue = valueType.getMethod(valueNameOut[0] as String).invoke(converted) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            values[index] = intValue
        }

        // Each step code runs through the machine; failures in steps 34..38 are handed back to it.
        var step = 0
        while (true) {
            val next = step + 1
            try {
                when (machine.execute(values[step])) {
                    -22 -> { step = 38; continue }
                    -21 -> {
                        machine.execute(21)
                        val currentFlag = machine.flag
                        // The two tests reduce to flag == 70, which jumps to index 33; every other
                        // flag jumps to 12.
                        if (currentFlag != 52 && currentFlag == 70) {
                            step = 33
                            continue
                        }
                        step = 12
                        continue
                    }
                    -20 -> {
                        machine.operand = 1
                        machine.execute(2)
                        machine.execute(3)
                        // The result after execute(3) must not be null, because its hashCode
                        // becomes the operand.
                        machine.operand = machine.result!!.hashCode()
                        machine.execute(8)
                    }
                    -19 -> {
                        machine.execute(18)
                        // A result that is not a Throwable fails the cast instead; either way, the
                        // catch below decides whether the exception escapes.
                        throw machine.result as Throwable
                    }
                    -18 -> { step = 39; continue }
                    -17 -> { step = 41; continue }
                    -16 -> {
                        machine.execute(17)
                        // A zero flag jumps to 31, and any other flag continues at next.
                        if (machine.flag == 0) {
                            step = 31
                            continue
                        }
                    }
                    -15 -> {
                        machine.operand = 1
                        machine.execute(2)
                        machine.execute(12)
                        primaryFlag = machine.flag
                    }
                    -14 -> {
                        machine.operand = secondaryFlag
                        machine.execute(8)
                    }
                    -13 -> { step = 1; continue }
                    -12 -> { step = 23; continue }
                    -11 -> {
                        machine.execute(13)
                        if (machine.flag == 0) {
                            step = 22
                            continue
                        }
                    }
                    -10 -> {
                        machine.operand = 1
                        machine.execute(2)
                        machine.execute(12)
                        // This is the only write to secondaryFlag.
                        secondaryFlag = machine.flag
                    }
                    -9 -> {
                        machine.operand = primaryFlag
                        machine.execute(8)
                    }
                    -8 -> return
                    -7 -> { step = 14; continue }
                    -6 -> { step = 24; continue }
                    -5 -> {
                        machine.operand = 2
                        machine.execute(2)
                        machine.execute(3)
                        // With operand 2, two successive execute(3) calls leave first the reader
                        // and then the ReadCardOptV2 in result, so the cast order must match.
                        val targetReader = machine.result as SunmiPayReader
                        machine.execute(3)
                        SunmiPayReader.assignReadCardOpt(targetReader, machine.result as ReadCardOptV2)
                    }
                    -4 -> {
                        machine.operand = 1
                        machine.execute(2)
                        machine.execute(3)
                        val target = machine.result
                        val fieldData = encodedData!!
                        val typeSeed = -fieldData[225]
                        val fieldTypeOut = arrayOfNulls<Any>(1)
                        // nameIdx 71 with count 109 gives a 27-character class name read from
                        // index 226 + data[225]; the field name at 307 is 14 characters.
                        tongc(nameIdx, 109, typeSeed, fieldTypeOut)
                        val fieldType = Class.forName(fieldTypeOut[0] as String)
                        val fieldSeed = -fieldData[27]
                        val fieldNameOut = arrayOfNulls<Any>(1)
                        tongc(65, 122, fieldSeed, fieldNameOut)
                        // getField finds only public fields; the value read from target becomes
                        // inputValue before execute(4).
                        machine.inputValue = fieldType.getField(fieldNameOut[0] as String).get(target)
                        machine.execute(4)
                    }
                    -3 -> {
                        machine.operand = 1
                        machine.execute(2)
                        machine.execute(3)
                        val args = arrayOf<Any?>(machine.result as SunmiPayReader?)
                        val priority = Thread.currentThread().priority
                        val myPid = android.os.Process.myPid()
                        val freeMemory = Runtime.getRuntime().freeMemory().toInt()
                        // The reader from result goes in a one-element array alongside the thread
                        // priority, the process id, free memory and CPU time; the return must cast
                        // to SunmiPayKernel.
                        machine.inputValue = SunmiPayReader.obtainSunmiPayKernel(
                            android.os.Process.getElapsedCpuTime().toInt(),
                            -1005000788, priority, args, freeMemory, myPid, 1005000789
                        ) as SunmiPayKernel
                        machine.execute(4)
                    }
                    -2 -> {
                        machine.operand = 1
                        machine.execute(2)
                        machine.execute(3)
                        // This reads the reader of whichever callback is in result, which need not
                        // be this one.
                        machine.inputValue = (machine.result as SunmiPayReaderConnectCallback1).reader
                        machine.execute(4)
                    }
                    -1 -> { step = 9; continue }
                    else -> {}
                }
                step = next
            } catch (ex: Throwable) {
                // Only failures while running indexes 33 to 37 are recovered; all others leave the
                // method.
                if (next < 34 || next > 38) {
                    throw ex
                }
                // The exception goes to the machine, execute(24) handles it, and the loop resumes
                // at index 32.
                machine.inputValue = ex
                machine.execute(24)
                step = 32
            }
        }
    }
}
