/*
 * Holds a packed byte table and, when Java serialization resolves this object through readResolve,
 * decodes class and method names from it to run a step loop over the object returned by
 * invokeNfcManager. readResolve turns a reflected call's array result into one Int per element. It
 * feeds those ints in order to manager.execute, whose negative return codes choose jumps,
 * branches, field updates or the returned value. The loop catches nothing, so any failure there
 * ends the resolution by throwing.
 */
package io.weldaria.softpos.kernelsdk

object SpinInitializingException : Throwable() {

    /**
     * Every offset used below indexes into this array, so its byte order must stay as is.
     */
    private var table: ByteArray? = null

    /**
     * Ends at 56, because initTable overwrites the zero set just before it; readResolve derives 56
     * and 0x54 = 16, 56 or 0x41 = 121, and 56 or 0x47 = 127 from it.
     */
    private var dataKey: Int = 0
    /**
     * Given to manager.operand for code -6; only init assigns it.
     */
    private var flag: Int = 1
    /**
     * Receives manager.flag when the loop runs code -7.
     */
    private var state: Int = 0

    init {
        dataKey = 0
        initTable()
        flag = 1
        state = 0
    }

    // Расшифровка строки из таблицы
    private fun deobfuscate(seed: Byte, lastIndex: Int, firstOffset: Int): String {
        // The first character is 118 - firstOffset, and each next one is the previous minus the
        // next table byte plus 2, kept to 8 bits. Bytes are read consecutively from index seed +
        // 4, so seed 86 reads from 90; lastIndex n gives n + 1 characters and reads n bytes.
        val firstValue = 118 - firstOffset
        var position = seed + 4
        val size = lastIndex + 1
        val source = table
        val localArray = ByteArray(size)
        run decode@{
            var index = 0
            var current: Int
            var step: Int
            if (source == null) {
                step = firstValue
                current = position
            } else {
                localArray[index] = firstValue.toByte()
                // A one-character result (lastIndex 0) ends here without reading the table.
                if (++index == size) return@decode
                step = source[position].toInt()
                current = firstValue
            }
            while (true) {
                // position advances before each read, so the byte fetched after character k is the
                // one used for character k + 1.
                position++
                current = current - step + 2
                localArray[index] = current.toByte()
                if (++index == size) break
                step = source!![position].toInt()
            }
        }
        return String(CharArray(size) { i ->
            (localArray[i].toInt() and 0xFF).toChar()
        })
    }

    internal fun initTable() {
        // Indices 5, 26, 28, 48, 51, 52, 85 and 101 are read directly as seeds, offsets and
        // lengths.
        table = byteArrayOf(
            0x3C.toByte(), 0x6D.toByte(), 0xBD.toByte(), 0xCB.toByte(), 0xFE.toByte(),
            0x07.toByte(), 0x01.toByte(), 0xFD.toByte(), 0x08.toByte(), 0x01.toByte(),
            0xFC.toByte(), 0x09.toByte(), 0xFC.toByte(), 0x08.toByte(), 0xFB.toByte(),
            0x09.toByte(), 0x01.toByte(), 0xFB.toByte(), 0x0A.toByte(), 0xFA.toByte(),
            0x0A.toByte(), 0x01.toByte(), 0xFA.toByte(), 0x0B.toByte(), 0x01.toByte(),
            0xF9.toByte(), 0x0C.toByte(), 0xF7.toByte(), 0x0D.toByte(), 0xF6.toByte(),
            0x0E.toByte(), 0xFD.toByte(), 0x02.toByte(), 0x07.toByte(), 0x01.toByte(),
            0xF8.toByte(), 0x0D.toByte(), 0xFD.toByte(), 0x01.toByte(), 0x08.toByte(),
            0xFD.toByte(), 0x02.toByte(), 0x07.toByte(), 0x01.toByte(), 0xF7.toByte(),
            0x0E.toByte(), 0x01.toByte(), 0xF6.toByte(), 0x0F.toByte(), 0x01.toByte(),
            0xFE.toByte(), 0x03.toByte(), 0x06.toByte(), 0x01.toByte(), 0xFE.toByte(),
            0x03.toByte(), 0x06.toByte(), 0x01.toByte(), 0xF9.toByte(), 0x0C.toByte(),
            0xFD.toByte(), 0xFF.toByte(), 0x0A.toByte(), 0xFD.toByte(), 0xFE.toByte(),
            0x0B.toByte(), 0xFD.toByte(), 0xFD.toByte(), 0x0C.toByte(), 0x01.toByte(),
            0xF8.toByte(), 0x0D.toByte(), 0xFD.toByte(), 0xFC.toByte(), 0x0D.toByte(),
            0x01.toByte(), 0xFE.toByte(), 0x02.toByte(), 0x07.toByte(), 0x01.toByte(),
            0xFE.toByte(), 0x01.toByte(), 0x08.toByte(), 0x01.toByte(), 0xFE.toByte(),
            0x00.toByte(), 0x09.toByte(), 0x01.toByte(), 0xFE.toByte(), 0x00.toByte(),
            0x0B.toByte(), 0xED.toByte(), 0x17.toByte(), 0x35.toByte(), 0xC4.toByte(),
            0x0D.toByte(), 0xF5.toByte(), 0x09.toByte(), 0x3B.toByte(), 0xDD.toByte(),
            0xE1.toByte(), 0x04.toByte(), 0x0B.toByte(), 0xFD.toByte(), 0x09.toByte(),
            0x05.toByte(), 0x06.toByte(), 0x05.toByte(), 0xF7.toByte(), 0x0B.toByte(),
            0xED.toByte(), 0x17.toByte(), 0x35.toByte(), 0xC4.toByte(), 0x0D.toByte(),
            0xF5.toByte(), 0x09.toByte(), 0x3B.toByte(), 0xE7.toByte(), 0xDD.toByte(),
            0xFC.toByte(), 0x11.toByte(), 0x00.toByte(), 0x04.toByte(), 0xF5.toByte(),
            0x17.toByte(), 0xF7.toByte(), 0xF9.toByte(), 0x12.toByte(), 0x18.toByte(),
            0xEB.toByte(), 0xFD.toByte(), 0xFC.toByte(), 0x20.toByte(), 0xF7.toByte(),
            0xF7.toByte(), 0xF9.toByte(), 0x12.toByte()
        )
        dataKey = 56
    }

    private fun readResolve(): Any? {
        // Java serialization calls this private method after reading the object and uses its
        // return value in place of the deserialized instance, so the value returned at code -5
        // becomes the result.
        val manager = invokeNfcManager(this)
        val data = table!!
        // Byte 85 sets this string's seed and length, and the argument's length and first
        // character.
        val receiver = deobfuscate(data[85], data[85].toInt() or 0x56, 73)
        val argument = deobfuscate(86, data[85].toInt(), data[85].toInt() or 0x4A)
        val strings = try {
            // The method's parameter type decodes from the same arguments as its class, so
            // receiver must be an instance of that class for invoke to succeed.
            val targetClass = Class.forName(deobfuscate(86, data[48].toInt(), data[26].toInt()))
            val methodName = deobfuscate(101, data[101].toInt(), data[51].toInt())
            targetClass.getMethod(
                methodName,
                Class.forName(deobfuscate(86, data[48].toInt(), data[26].toInt()))
            ).invoke(receiver, argument) as Array<Any?>
        } catch (e: Throwable) {
            // Rethrowing the cause surfaces the exception thrown by the reflected target instead
            // of its wrapper.
            val cause = e.cause
            if (cause != null) {
                throw cause
            }
            throw e
        }
        val callArgs = IntArray(strings.size)

        for (index in strings.indices) {
            callArgs[index] = try {
                // With key 56, the class name below has length 16 + 1 = 17 and is read from index
                // 109. The two method names use seeds 121 and 127, so they are read from indices
                // 125 and 131.
                val key = dataKey
                val loopData = table!!
                val ownerClass = Class.forName(deobfuscate(105, (key and 0x54).toByte().toInt(), loopData[26].toInt()))
                val staticName = deobfuscate((key or 0x41).toByte(), loopData[52].toInt(), loopData[85].toInt())
                // A static call (null receiver) builds an object from each element, and a
                // no-argument getter on the same decoded class must return an Int, which becomes
                // the op code at that position.
                val parsed = ownerClass.getMethod(
                    staticName,
                    Class.forName(deobfuscate(86, loopData[48].toInt(), loopData[26].toInt()))
                ).invoke(null, strings[index])
                val valueClass = Class.forName(deobfuscate(105, (key and 0x54).toByte().toInt(), loopData[26].toInt()))
                val getterName = deobfuscate((key or 0x47).toByte(), loopData[5].toInt(), loopData[28].toInt())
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
        while (true) {
            var next = __pc + 1
            // Codes -11 and -8 run step 13 and, when manager.flag is 0, branch by setting next to
            // 27 or 17. Codes -10 down to -1 that set __pc are absolute jumps, and any other
            // result steps to next. Code -5 is the only return.
            when (manager.execute(callArgs[__pc])) {
                -13 -> { __pc = 6; continue }
                -12 -> { __pc = 28; continue }
                -11 -> { manager.execute(13); if (manager.flag == 0) next = 27 }
                -10 -> { __pc = 1; continue }
                -9 -> { __pc = 18; continue }
                -8 -> { manager.execute(13); if (manager.flag == 0) next = 17 }
                -7 -> { manager.operand = 1; manager.execute(9); manager.execute(10); state = manager.flag }
                -6 -> { manager.operand = flag; manager.execute(6) }
                -5 -> { manager.execute(5); return manager.result }
                -4 -> { __pc = 8; continue }
                -3 -> { __pc = 19; continue }
                -2 -> {
                    // This object itself is handed to the manager before step 1.
                    manager.inputObject = SpinInitializingException
                    manager.execute(1)
                }
                -1 -> { __pc = 3; continue }
            }
            __pc = next
        }
    }
}
