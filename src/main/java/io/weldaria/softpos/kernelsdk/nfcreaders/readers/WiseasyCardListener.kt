/*
 * Handles card-reader callbacks (contactless, chip, magnetic stripe and error) by running a small
 * opcode program for each event. Each callback wraps itself and the event argument in a
 * StackInterpreter, decodes its program text from the shared byte table rights with decodeString,
 * and turns it into an IntArray with parseOpcodes. It then steps a program counter over that
 * array, and the value each vm.execute returns picks a jump, a call into the SDK CardListener, an
 * invokeHandler call, a throw or a return. The companion fields rights, admin, mgr and x are
 * shared by every instance and every callback; rights must be set by the companion init before any
 * callback runs, because each callback dereferences it with !!.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers

import com.jaltedex.smartpos.cardreader.CardListener
import com.jaltedex.smartpos.cardreader.MagCardResponse
import com.jaltedex.smartpos.cardreader.RfCardResponse

/**
 * tag is the reader this listener serves; the -4 and -2 branches read it back from a
 * WiseasyCardListener held by the interpreter and store it in vm.input.
 */
class WiseasyCardListener internal constructor(private val tag: WiseasyV1Reader) : CardListener {

    /**
     * The contactless program is decoded from start 474 to end data[42], so its length is 226
     * minus data[42] characters.
     */
    override fun onRfCardDetected(rfCardResponse: RfCardResponse?) {
        val vm = StackInterpreter(this, rfCardResponse)
        val data = rights!!
        val program = decodeString(data[95].toInt(), 474, data[42].toShort())
        val opcodes = parseOpcodes(program)
        var pc = 0
        // The loop ends only on the return branch, on an explicit throw, or on an error rethrown
        // by the catch below.
        while (true) {
            // next defaults to the following opcode; branches that end in continue set pc
            // themselves, and all others fall through to pc = next.
            var next = pc + 1
            try {
                // An index past the opcode array also throws here and goes through the same catch
                // as any other error.
                when (vm.execute(opcodes[pc])) {
                    -33 -> { pc = 64; continue }
                    -32 -> {
                        vm.execute(24)
                        // The -32 and -28 branches both run execute(24) and choose between 13 and
                        // 11, but -32 tests the status against 31 and -28 tests it against 0.
                        pc = if (vm.status != 31) 13 else 11
                        continue
                    }
                    -31 -> { pc = 59; continue }
                    -30 -> {
                        vm.execute(24)
                        val result = vm.status
                        // Overriding next makes this branch fall through to opcode 30 rather than
                        // pc + 1.
                        next = 30
                        // Only status 85 jumps to opcode 1; for example, status 57 or 0 falls
                        // through and resumes at opcode 30.
                        if (result != 57 && result == 85) {
                            pc = 1
                            continue
                        }
                    }
                    -29 -> { pc = 54; continue }
                    -28 -> {
                        vm.execute(24)
                        pc = if (vm.status != 0) 13 else 11
                        continue
                    }
                    -27 -> { pc = 18; continue }
                    -26 -> { pc = 53; continue }
                    -25 -> {
                        vm.execute(23)
                        if (vm.status == 0) {
                            pc = 52
                            continue
                        }
                    }
                    -24 -> {
                        vm.operand = 1
                        vm.execute(2)
                        vm.execute(15)
                        // x keeps this status after the callback returns, and the -13 branch of
                        // any later callback pushes it back as an operand.
                        x = vm.status
                    }
                    -23 -> {
                        vm.operand = mgr
                        vm.execute(10)
                    }
                    -22 -> { pc = 55; continue }
                    -21 -> { pc = 57; continue }
                    -20 -> {
                        vm.execute(5)
                        if (vm.status == 0) {
                            pc = 42
                            continue
                        }
                    }
                    -19 -> {
                        vm.operand = 1
                        vm.execute(2)
                        vm.execute(3)
                        // The operand becomes the hashCode of whatever object the interpreter
                        // produced.
                        vm.operand = vm.result!!.hashCode()
                        vm.execute(10)
                    }
                    -18 -> {
                        vm.execute(18)
                        // If the result is not a Throwable the cast itself throws
                        // ClassCastException, which the catch below treats like any other error.
                        throw vm.result as Throwable
                    }
                    -17 -> { pc = 60; continue }
                    -16 -> { pc = 62; continue }
                    -15 -> {
                        vm.execute(16)
                        if (vm.status == 0) {
                            pc = 28
                            continue
                        }
                    }
                    -14 -> {
                        vm.operand = 1
                        vm.execute(2)
                        vm.execute(15)
                        mgr = vm.status
                    }
                    -13 -> {
                        vm.operand = x
                        vm.execute(10)
                    }
                    -12 -> { pc = 20; continue }
                    -11 -> return
                    -10 -> { pc = 43; continue }
                    -9 -> {
                        vm.operand = 1
                        vm.execute(2)
                        vm.execute(3)
                        (vm.result as io.weldaria.softpos.kernelsdk.nfcreaders.CardListener).onCardDetected()
                    }
                    -8 -> { pc = 65; continue }
                    -7 -> { pc = 67; continue }
                    -6 -> {
                        vm.execute(5)
                        if (vm.status == 0) {
                            pc = 10
                            continue
                        }
                    }
                    -5 -> {
                        vm.operand = 1
                        vm.execute(2)
                        vm.execute(3)
                        vm.input = WiseasyV1Reader.getCardListener(vm.result as WiseasyV1Reader)
                        vm.execute(4)
                    }
                    -4 -> {
                        vm.operand = 1
                        vm.execute(2)
                        vm.execute(3)
                        vm.input = (vm.result as WiseasyCardListener).tag
                        vm.execute(4)
                    }
                    -3 -> {
                        vm.operand = 2
                        vm.execute(2)
                        vm.execute(3)
                        val first = vm.result
                        vm.execute(3)
                        val second = vm.result
                        try {
                            // Method.invoke wraps any exception from the handler in
                            // InvocationTargetException, so the cause is rethrown to keep the
                            // handler's own exception type.
                            invokeHandler(first, second)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    -2 -> {
                        vm.input = ""
                        vm.execute(4)
                    }
                    -1 -> { pc = 15; continue }
                }
            } catch (e: Throwable) {
                // Errors raised inside the program's guarded range are passed to its handler
                if (next < 37 || next > 43) {
                    // Only errors whose next value lies in 37..43 are handled; for example, an
                    // error at pc 38 gives next 39 and is handled, while an error at pc 43 gives
                    // next 44 and is rethrown to the reader library.
                    throw e
                }
                // The caught exception is handed to the interpreter as input before execute(27),
                // and the program resumes at opcode 29.
                vm.input = e
                vm.execute(27)
                pc = 29
                continue
            }
            pc = next
        }
    }

    /**
     * Unlike the contactless and error callbacks, this loop has no catch, so any exception from
     * the interpreter or a handler reaches the caller.
     */
    override fun onIcDetected(str: String?) {
        val vm = StackInterpreter(this, str)
        val data = rights!!
        // With admin at 127 the end is 129, so the decoded program is 226 - 129 = 97 characters
        // long.
        val program = decodeString(data[95].toInt(), 378, (admin + 2).toShort())
        val opcodes = parseOpcodes(program)
        var pc = 0
        while (true) {
            val next = pc + 1
            when (vm.execute(opcodes[pc])) {
                -14 -> { pc = 10; continue }
                -13 -> { pc = 30; continue }
                -12 -> {
                    vm.execute(16)
                    if (vm.status == 0) {
                        pc = 29
                        continue
                    }
                }
                -11 -> { pc = 1; continue }
                -10 -> { pc = 21; continue }
                -9 -> {
                    vm.execute(16)
                    if (vm.status == 0) {
                        pc = 20
                        continue
                    }
                }
                -8 -> {
                    vm.operand = 1
                    vm.execute(2)
                    vm.execute(15)
                    // mgr is shared with the other callbacks, whose -23, -17 and -7 branches push
                    // it as an operand.
                    mgr = vm.status
                }
                -7 -> {
                    vm.operand = x
                    vm.execute(10)
                }
                -6 -> return
                -5 -> { pc = 12; continue }
                -4 -> { pc = 22; continue }
                -3 -> {
                    vm.operand = 2
                    vm.execute(2)
                    vm.execute(3)
                    val first = vm.result
                    vm.execute(3)
                    val second = vm.result
                    try {
                        invokeHandler(first, second)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                -2 -> {
                    vm.input = ""
                    vm.execute(4)
                }
                -1 -> { pc = 5; continue }
            }
            // Branches without continue, including the handler calls, advance to the next opcode.
            pc = next
        }
    }

    override fun onMagCardDetected(magCardResponse: MagCardResponse?) {
        val vm = StackInterpreter(this, magCardResponse)
        val data = rights!!
        val programKey = data[95]
        // The start is data[95] ORed with 0xd6, and the end admin - 1 = 126 gives a program of 100
        // characters.
        val program = decodeString(programKey.toInt(), (programKey.toInt() or 0xd6).toShort(), (admin - 1).toShort())
        val opcodes = parseOpcodes(program)
        var pc = 0
        while (true) {
            val next = pc + 1
            when (vm.execute(opcodes[pc])) {
                -16 -> { pc = 9; continue }
                -15 -> { pc = 30; continue }
                -14 -> {
                    vm.execute(16)
                    if (vm.status == 0) {
                        pc = 29
                        continue
                    }
                }
                -13 -> {
                    vm.operand = 1
                    vm.execute(2)
                    vm.execute(15)
                    mgr = vm.status
                }
                -12 -> {
                    vm.operand = x
                    vm.execute(10)
                }
                -11 -> { pc = 1; continue }
                -10 -> { pc = 20; continue }
                -9 -> {
                    // Only status 0 after execute(23) jumps to opcode 19; any other status
                    // continues with the next opcode.
                    vm.execute(23)
                    if (vm.status == 0) {
                        pc = 19
                        continue
                    }
                }
                -8 -> {
                    vm.operand = 1
                    vm.execute(2)
                    vm.execute(15)
                    // Written here and read again by the -12 branch of this or another callback
                    // through the shared companion field.
                    x = vm.status
                }
                -7 -> {
                    vm.operand = mgr
                    vm.execute(10)
                }
                -6 -> return
                -5 -> { pc = 11; continue }
                -4 -> { pc = 21; continue }
                -3 -> {
                    vm.operand = 2
                    vm.execute(2)
                    vm.execute(3)
                    val first = vm.result
                    vm.execute(3)
                    val second = vm.result
                    try {
                        invokeHandler(first, second)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                -2 -> {
                    vm.input = ""
                    vm.execute(4)
                }
                -1 -> { pc = 5; continue }
            }
            pc = next
        }
    }

    override fun onError(i: Int) {
        val vm = StackInterpreter(this, i)
        val data = rights!!
        val programKey = data[95]
        val programStart = data[42].toShort()
        // Start and end both come from data[42], and the end also has the bits of 0x3a set, so the
        // program is never longer than 226 - 58 = 168 characters.
        val program = decodeString(programKey.toInt(), programStart, (programStart.toInt() or 0x3a).toShort())
        val opcodes = parseOpcodes(program)
        var pc = 0
        while (true) {
            val next = pc + 1
            try {
                when (vm.execute(opcodes[pc])) {
                    -25 -> { pc = 47; continue }
                    -24 -> {
                        vm.execute(24)
                        val result = vm.status
                        pc = 28
                        // Only status 1 moves to opcode 8; every other status, 0 included, goes to
                        // opcode 28.
                        if (result != 0 && result == 1) {
                            pc = 8
                        }
                        continue
                    }
                    -23 -> { pc = 42; continue }
                    -22 -> {
                        vm.execute(24)
                        pc = if (vm.status != 0) 17 else 10
                        continue
                    }
                    -21 -> { pc = 1; continue }
                    -20 -> { pc = 41; continue }
                    -19 -> {
                        vm.execute(23)
                        if (vm.status == 0) {
                            pc = 40
                            continue
                        }
                    }
                    -18 -> {
                        vm.operand = 1
                        vm.execute(2)
                        vm.execute(15)
                        x = vm.status
                    }
                    -17 -> {
                        vm.operand = mgr
                        vm.execute(10)
                    }
                    -16 -> {
                        vm.execute(18)
                        throw vm.result as Throwable
                    }
                    -15 -> { pc = 48; continue }
                    -14 -> { pc = 50; continue }
                    -13 -> {
                        vm.execute(16)
                        if (vm.status == 0) {
                            pc = 26
                            continue
                        }
                    }
                    -12 -> {
                        vm.operand = 1
                        vm.execute(2)
                        vm.execute(15)
                        mgr = vm.status
                    }
                    -11 -> {
                        vm.operand = x
                        vm.execute(10)
                    }
                    -10 -> { pc = 32; continue }
                    -9 -> return
                    -8 -> { pc = 15; continue }
                    -7 -> {
                        vm.operand = 1
                        vm.execute(2)
                        vm.execute(3)
                        (vm.result as io.weldaria.softpos.kernelsdk.nfcreaders.CardListener).onCardError()
                    }
                    -6 -> { pc = 43; continue }
                    -5 -> { pc = 45; continue }
                    -4 -> {
                        vm.execute(5)
                        if (vm.status == 0) {
                            pc = 7
                            continue
                        }
                    }
                    -3 -> {
                        vm.operand = 1
                        vm.execute(2)
                        vm.execute(3)
                        vm.input = WiseasyV1Reader.getCardListener(vm.result as WiseasyV1Reader)
                        vm.execute(4)
                    }
                    -2 -> {
                        vm.operand = 1
                        vm.execute(2)
                        vm.execute(3)
                        vm.input = (vm.result as WiseasyCardListener).tag
                        vm.execute(4)
                    }
                    -1 -> { pc = 12; continue }
                }
                // Here the advance sits inside the try, so a handled error does not advance; the
                // catch sets pc to 27 itself.
                pc = next
            } catch (e: Throwable) {
                // Errors raised inside the program's guarded range are passed to its handler
                if (next < 29 || next > 32) {
                    // The guarded range here is next 29..32; for example, an error at pc 30 (next
                    // 31) is handled, and one at pc 33 is rethrown.
                    throw e
                }
                vm.input = e
                // pc is set before execute(27); if that call throws, the exception leaves the
                // catch block and reaches the caller.
                pc = 27
                vm.execute(27)
            }
        }
    }

    companion object {
        /**
         * admin feeds the end bounds of the chip and stripe programs and, masked, the keys for
         * several reflective names in parseOpcodes and invokeHandler.
         */
        private var admin = 0
        /**
         * rights is the byte table every decodeString call reads; all callbacks and helpers fetch
         * it with !!, so it must be set before they run.
         */
        private var rights: ByteArray? = null

        init {
            // Loads the packed string table
            val bytes = ByteArray(703)
            System.arraycopy("".toByteArray(charset("ISO-8859-1")), 0, bytes, 0, 703)
            // rights is assigned before admin, and both are set once when the companion is first
            // used.
            rights = bytes
            admin = 127
        }

        /**
         * mgr and x are shared by all instances and callbacks with no locking; the -14/-8/-13/-12
         * branches write them from vm.status and others push them as operands.
         */
        private var mgr = 0
        private var x = 1

        /** Decodes a string from the packed string table. */
        private fun decodeString(key: Int, start: Short, end: Short): String {
            // The output holds 226 - end bytes; the first byte is key + 44, and each later byte is
            // the previous one minus the next table byte minus 1, wrapped to a byte. For example,
            // key 10 and end 221 give 5 bytes starting at 54, read from table indexes start + 4 to
            // start + 7.
            var value = key + 44
            var index = start + 4
            val data = rights
            // An end above 226 makes this size negative and throws NegativeArraySizeException; an
            // end of 226 gives an empty array that bytes[0] then overruns.
            val bytes = ByteArray(226 - end)
            val last = 225 - end
            var pos = 0
            if (data == null) {
                index++
                value = last - value - 1
            }
            while (true) {
                bytes[pos] = value.toByte()
                // When end is 225, last is 0, so exactly one byte (key + 44) is returned without
                // reading the table.
                if (pos == last) {
                    return String(bytes, Charsets.ISO_8859_1)
                }
                pos++
                val step = data!![index]
                index++
                value = value - step - 1
            }
        }

        /** Splits the encoded program and parses each part into an opcode. */
        private fun parseOpcodes(program: String): IntArray {
            val data = rights!!
            val separatorKey = data[42]
            // An end of 225 makes the separator a single character.
            val separator = decodeString(separatorKey.toInt(), (separatorKey.toInt() or 0xa7).toShort(), 225)
            try {
                val stringClass = Class.forName(decodeString(data[327].toInt(), 167, 210))
                val splitName = decodeString((admin and 0x1c7).toByte().toInt(), 182, 221)
                val splitParam = Class.forName(decodeString(data[327].toInt(), 167, 210))
                // The program text is split by a method looked up by name on a class resolved from
                // the table, called on program with the separator; the result must be an array.
                val parts = stringClass.getMethod(splitName, splitParam).invoke(program, separator) as Array<*>
                val opcodes = IntArray(parts.size)
                for (index in parts.indices) {
                    val part = parts[index]
                    // The classes and method names are resolved again on every iteration, so the
                    // cost of reflection grows with the number of parts.
                    val numberClass = Class.forName(decodeString(data[327].toInt(), 186, 209))
                    val parseKey = (admin and 0x1ca).toByte()
                    val parseStart = (parseKey.toInt() or 0x80).toShort()
                    val parseName = decodeString(parseKey.toInt(), parseStart, (parseStart.toInt() or 0x11).toShort())
                    val parseParam = Class.forName(decodeString(data[327].toInt(), 167, 210))
                    // Each part goes through a static method, resolved by name on another decoded
                    // class, and the boxed result is then unboxed through a no-argument method
                    // cast to Int.
                    val boxed = numberClass.getMethod(parseName, parseParam).invoke(null, part)
                    val boxedClass = Class.forName(decodeString(data[327].toInt(), 186, 209))
                    val valueKey = data[336]
                    val valueStart: Short = 208
                    val valueName = decodeString(valueKey.toInt(), valueStart, (valueStart.toInt() or 0xa).toShort())
                    opcodes[index] = boxedClass.getMethod(valueName).invoke(boxed) as Int
                }
                return opcodes
            } catch (e: Throwable) {
                // Reflective failures arrive wrapped in InvocationTargetException; the cause is
                // rethrown where one exists, and lookup errors such as ClassNotFoundException,
                // which have no cause, are rethrown as they are.
                throw e.cause ?: e
            }
        }

        /** Invokes the decoded static handler with two operands taken from the interpreter. */
        private fun invokeHandler(first: Any?, second: Any?) {
            val data = rights!!
            // The owner class, method name and two parameter types are all decoded on every call;
            // a failed lookup throws straight to the caller, while errors from the invoked method
            // arrive wrapped and are unwrapped by the callers.
            val owner = Class.forName(decodeString(data[323].toInt(), 314, 196))
            val name = decodeString((admin and 0xb7).toByte().toInt(), 343, 205)
            val firstType = Class.forName(decodeString(data[327].toInt(), 363, 210))
            val secondType = Class.forName(decodeString(data[327].toInt(), 167, 210))
            // The null receiver means the handler must be a static method; first and second are
            // passed in that order.
            owner.getMethod(name, firstType, secondType).invoke(null, first, second)
        }
    }
}
