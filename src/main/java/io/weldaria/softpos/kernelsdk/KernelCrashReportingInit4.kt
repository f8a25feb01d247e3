/*
 * Decodes class and method names from a packed byte table at run time and drives a step loop over
 * the object returned by KernelCrashReportingcreateSentry73. invoke decodes two strings and passes
 * them through a reflected call to get an array. It turns each element into an Int through two
 * more reflected calls, then feeds those ints in order to manager.execute, whose negative return
 * codes pick jumps, branches, a return or a throw. buildMap is reached from that loop through code
 * -2 and wraps KernelCrashReporting.dataMap in a reflectively built map. Every name lookup reads
 * encodedData, which init fills before any other member can run.
 */
package io.weldaria.softpos.kernelsdk

internal object KernelCrashReportingInit4 : () -> Any? {

    private var encodedData: ByteArray? = null

    private var dataKey: Int = 0
    /**
     * Passed as manager.argCount for code -6; as a private field only this object can change it,
     * and only init assigns it.
     */
    private var flag: Int = 1
    /**
     * Receives manager.resultValue when the step loop hits code -7.
     */
    private var result: Int = 0

    init {
        dataKey = 0
        // Must run before anything reads encodedData; it also sets dataKey, so the zero assignment
        // above has no lasting effect.
        initData()
        flag = 1
        result = 0
    }

    fun buildMap(): Map<String, String> {
        // Locks on the value from one KernelCrashReporting.dataMap call and passes the value
        // from a second call to the constructor.
        val instance = synchronized(KernelCrashReporting.dataMap) {
            val map = KernelCrashReporting.dataMap
            try {
                val data = encodedData!!
                // The name's length comes from the table itself: the byte at 186 minus one is the
                // last index, and offset 195 makes decoding read from index 198 - 195 + 1 = 4
                // onward.
                val targetClass = Class.forName(deobfuscate(62, 195, (data[186] - 1).toByte().toInt()))
                // getDeclaredConstructor matches parameter types exactly, so the target must
                // declare a one-argument constructor of precisely the second decoded type.
                targetClass.getDeclaredConstructor(
                    Class.forName(deobfuscate(62, 173, (-data[41]).toByte().toInt()))
                ).newInstance(map)
            } catch (e: Throwable) {
                // Reflection wraps exceptions thrown by the constructor; rethrowing the cause
                // surfaces the original one, while failures that carry no cause pass through
                // unchanged.
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
        }
        // The cast checks only that the object is a Map, throwing ClassCastException otherwise;
        // key and value types are not checked here.
        return instance as Map<String, String>
    }

    // Расшифровка строки из закодированной таблицы
    private fun deobfuscate(seed: Byte, offset: Int, lastIndex: Int): String {
        // Reads start at index 198 - offset + 1, and the first character is seed + 44. Each next
        // character adds the next table byte plus 4 to the running value, keeping the low 8 bits.
        // For lastIndex n the result has n + 1 characters and reads n bytes.
        val defaultValue = 198 - offset
        var byteRead = seed + 44
        val arraySize = lastIndex + 1
        val localArray = ByteArray(arraySize)

        if (encodedData == null) {
            byteRead = byteRead + arraySize + 4
        }

        // Character i is written before byte i + 1 is read, so the last character triggers no read
        // and lastIndex 0 reads nothing.
        for (index in 0 until arraySize) {
            localArray[index] = byteRead.toByte()
            if (index + 1 < arraySize) {
                byteRead = byteRead + encodedData!![defaultValue + index + 1] + 4
            }
        }

        val chars = CharArray(arraySize)
        for (i in 0 until arraySize) {
            // Masking with 0xFF maps each signed byte to a char in 0..255, so byte -1 becomes 255
            // rather than a negative code.
            chars[i] = (localArray[i].toInt() and 0xFF).toChar()
        }
        return String(chars)
    }

    fun initData() {
        // Indices 10, 13, 15, 24, 38, 40, 41, 50, 55, 166 and 186 are read directly as seeds,
        // offsets and lengths, besides the runs decoded from computed offsets.
        encodedData = byteArrayOf(
            0x35.toByte(), 0x5F.toByte(), 0x8A.toByte(), 0xBD.toByte(), 0xF3.toByte(),
            0x11.toByte(), 0xE7.toByte(), 0xC9.toByte(), 0x43.toByte(), 0xFB.toByte(),
            0xF1.toByte(), 0xFF.toByte(), 0xBE.toByte(), 0x1A.toByte(), 0x19.toByte(),
            0x01.toByte(), 0xF9.toByte(), 0xF6.toByte(), 0xFB.toByte(), 0xE0.toByte(),
            0x15.toByte(), 0x0E.toByte(), 0xF1.toByte(), 0xE1.toByte(), 0x10.toByte(),
            0x0B.toByte(), 0xF3.toByte(), 0x11.toByte(), 0xE7.toByte(), 0xC9.toByte(),
            0x43.toByte(), 0xFB.toByte(), 0xF1.toByte(), 0xFF.toByte(), 0xBE.toByte(),
            0x1B.toByte(), 0x10.toByte(), 0x0B.toByte(), 0x00.toByte(), 0xF7.toByte(),
            0x04.toByte(), 0xF4.toByte(), 0xFD.toByte(), 0x01.toByte(), 0xF6.toByte(),
            0xFD.toByte(), 0x02.toByte(), 0xF5.toByte(), 0x05.toByte(), 0xF3.toByte(),
            0x06.toByte(), 0xF2.toByte(), 0xFD.toByte(), 0x03.toByte(), 0xF4.toByte(),
            0x07.toByte(), 0xF1.toByte(), 0xFD.toByte(), 0x04.toByte(), 0xF3.toByte(),
            0xFD.toByte(), 0x05.toByte(), 0xF2.toByte(), 0x01.toByte(), 0xFB.toByte(),
            0xF8.toByte(), 0x01.toByte(), 0xFC.toByte(), 0xF7.toByte(), 0xFD.toByte(),
            0x06.toByte(), 0xF1.toByte(), 0x01.toByte(), 0xFE.toByte(), 0xF5.toByte(),
            0xFD.toByte(), 0x07.toByte(), 0xF0.toByte(), 0xFD.toByte(), 0x08.toByte(),
            0xEF.toByte(), 0xFD.toByte(), 0x00.toByte(), 0xFB.toByte(), 0xF8.toByte(),
            0xFD.toByte(), 0x00.toByte(), 0xFC.toByte(), 0xF7.toByte(), 0x07.toByte(),
            0xF1.toByte(), 0x01.toByte(), 0x00.toByte(), 0xF3.toByte(), 0xFD.toByte(),
            0x00.toByte(), 0xFD.toByte(), 0xF6.toByte(), 0x01.toByte(), 0x01.toByte(),
            0xF2.toByte(), 0xFD.toByte(), 0x04.toByte(), 0xF3.toByte(), 0xFD.toByte(),
            0x05.toByte(), 0xF2.toByte(), 0x01.toByte(), 0x02.toByte(), 0xF1.toByte(),
            0x01.toByte(), 0x03.toByte(), 0xF0.toByte(), 0x01.toByte(), 0x04.toByte(),
            0xEF.toByte(), 0xFD.toByte(), 0x06.toByte(), 0xF1.toByte(), 0x02.toByte(),
            0xFA.toByte(), 0xF8.toByte(), 0x02.toByte(), 0xFB.toByte(), 0xF7.toByte(),
            0xFD.toByte(), 0x00.toByte(), 0xFE.toByte(), 0xF5.toByte(), 0xFD.toByte(),
            0x00.toByte(), 0xFF.toByte(), 0xF4.toByte(), 0xFD.toByte(), 0x00.toByte(),
            0x00.toByte(), 0xF3.toByte(), 0xFD.toByte(), 0x00.toByte(), 0x00.toByte(),
            0xF3.toByte(), 0xFD.toByte(), 0x00.toByte(), 0x01.toByte(), 0xF2.toByte(),
            0x02.toByte(), 0xFD.toByte(), 0xF5.toByte(), 0xFD.toByte(), 0x00.toByte(),
            0x02.toByte(), 0xF1.toByte(), 0x02.toByte(), 0xFE.toByte(), 0xF4.toByte(),
            0xFD.toByte(), 0x00.toByte(), 0x02.toByte(), 0xF3.toByte(), 0x11.toByte(),
            0xE7.toByte(), 0xC9.toByte(), 0x3A.toByte(), 0xF1.toByte(), 0x09.toByte(),
            0xF5.toByte(), 0xC3.toByte(), 0x21.toByte(), 0x1D.toByte(), 0xFA.toByte(),
            0xF3.toByte(), 0x01.toByte(), 0xF5.toByte(), 0xF9.toByte(), 0xF8.toByte(),
            0xF9.toByte(), 0x07.toByte(), 0xF3.toByte(), 0x11.toByte(), 0xE7.toByte(),
            0xC9.toByte(), 0x3A.toByte(), 0xF1.toByte(), 0x09.toByte(), 0xF5.toByte(),
            0xC3.toByte(), 0x17.toByte(), 0x21.toByte(), 0x02.toByte(), 0xED.toByte(),
            0xFE.toByte(), 0xFA.toByte(), 0x09.toByte(), 0xE7.toByte(), 0x07.toByte(),
            0x05.toByte(), 0xEC.toByte(), 0xE6.toByte(), 0x13.toByte(), 0x01.toByte(),
            0x02.toByte(), 0xDE.toByte(), 0x07.toByte(), 0x07.toByte(), 0x05.toByte(),
            0xEC.toByte()
        )
        dataKey = 83
    }

    override fun invoke(): Any? {
        // Code -2 later casts a popped object to KernelCrashReportingInit4, which throws
        // ClassCastException if the manager returns anything other than this type.
        val manager = KernelCrashReportingcreateSentry73(this)
        val data = encodedData!!
        // Both strings take their seeds, offsets and lengths from table bytes 15 and 38, so
        // changing those bytes changes both strings.
        val receiver = deobfuscate(data[15], data[15].toInt() or 0xA0, 120)
        val argument = deobfuscate(data[38], data[38].toInt() or 0x29, data[38].toInt())
        val strings = try {
            val keyShift = (dataKey ushr 1).toShort().toInt()
            val targetClass = Class.forName(deobfuscate(62, keyShift, (-data[10]).toByte().toInt()))
            val methodName = deobfuscate(71, data[13].toInt(), data[40].toInt())
            // The method's single parameter type decodes from the same arguments as its class. It
            // is then invoked on receiver, so receiver must be an instance of that class, and the
            // result must be an array or the cast throws.
            val method = targetClass.getMethod(
                methodName,
                Class.forName(deobfuscate(62, keyShift, (-data[10]).toByte().toInt()))
            )
            method.invoke(receiver, argument) as Array<Any?>
        } catch (e: Throwable) {
            val cause = e.cause
            if (cause != null) {
                throw cause
            }
            throw e
        }
        // Element i of the array becomes the op code the loop runs at position i, so order and
        // length carry over.
        val callArgs = IntArray(strings.size)
        for (index in strings.indices) {
            callArgs[index] = try {
                // 62 and 0x57 is 22, so both class names below are read from index 198 - 22 + 1 =
                // 177 onward.
                val classOffset = 62 and 0x57
                val loopData = encodedData!!
                val ownerClass = Class.forName(deobfuscate(62, classOffset, loopData[24].toInt()))
                val staticName = deobfuscate(74, loopData[50].toInt(), loopData[50].toInt())
                val keyShift = (dataKey ushr 1).toShort().toInt()
                // A static method (null receiver) builds an object from each element, and a
                // no-argument getter on the same decoded class must yield an Int, or the cast
                // throws.
                val parsed = ownerClass.getMethod(
                    staticName,
                    Class.forName(deobfuscate(62, keyShift, (-loopData[10]).toByte().toInt()))
                ).invoke(null, strings[index])
                val valueClass = Class.forName(deobfuscate(62, classOffset, loopData[24].toInt()))
                val getterName = deobfuscate((-loopData[166]).toByte(), loopData[38].toInt(), loopData[55].toInt())
                valueClass.getMethod(getterName).invoke(parsed) as Int
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
        }

        // Цикл исполнения команд: manager.execute возвращает код перехода
        var __pc = 0
        // Codes that set __pc and continue are absolute jumps; any other result, including
        // non-negative ones, falls through to next. Only code -5 returns; code -11 and unhandled
        // exceptions leave by throwing.
        while (true) {
            // next is taken before the step runs, so the catch below still knows which position
            // failed.
            val next = __pc + 1
            try {
                when (manager.execute(callArgs[__pc])) {
                    -17 -> { __pc = 34; continue }
                    -16 -> {
                        manager.execute(22)
                        val value = manager.resultValue
                        __pc = 7
                        // value != 0 && value == 1 holds only for 1, so 1 jumps to 18 and every
                        // other value goes to 7.
                        if (value != 0 && value == 1) __pc = 18
                        continue
                    }
                    -15 -> { __pc = 1; continue }
                    -14 -> { __pc = 33; continue }
                    -13 -> {
                        manager.execute(14)
                        // A zero result branches to 32; otherwise the loop falls through to next,
                        // as code -8 does when it does not branch to 16.
                        if (manager.resultValue == 0) { __pc = 32; continue }
                    }
                    -12 -> {
                        manager.argCount = 1; manager.execute(1); manager.execute(2)
                        // The hash code of the popped object becomes the argument count for step
                        // 9.
                        manager.argCount = manager.poppedObject!!.hashCode()
                        manager.execute(9)
                    }
                    -11 -> { manager.execute(8); throw manager.poppedObject as Throwable }
                    -10 -> { __pc = 35; continue }
                    -9 -> { __pc = 37; continue }
                    -8 -> {
                        manager.execute(14)
                        if (manager.resultValue == 0) { __pc = 16; continue }
                    }
                    -7 -> {
                        manager.argCount = 1; manager.execute(1); manager.execute(12)
                        // The manager's result is copied into this object's result field, and the
                        // loop proceeds to next.
                        result = manager.resultValue
                    }
                    -6 -> { manager.argCount = flag; manager.execute(9) }
                    -5 -> { manager.execute(8); return manager.poppedObject }
                    -4 -> { __pc = 23; continue }
                    -3 -> { __pc = 9; continue }
                    -2 -> {
                        manager.argCount = 1; manager.execute(1); manager.execute(2)
                        // The popped object must be this type; its map goes back to the manager as
                        // inputObject before step 3.
                        manager.inputObject = (manager.poppedObject as KernelCrashReportingInit4).buildMap()
                        manager.execute(3)
                    }
                    -1 -> { __pc = 4; continue }
                }
                __pc = next
            } catch (e: Throwable) {
                // Only failures at positions 18 through 22 (next 19 to 23) go to the manager as
                // inputObject for step 25, after which the loop resumes at 17; elsewhere the
                // exception propagates.
                if (next < 19 || next > 23) throw e
                manager.inputObject = e
                manager.execute(25)
                __pc = 17
            }
        }
    }
}
