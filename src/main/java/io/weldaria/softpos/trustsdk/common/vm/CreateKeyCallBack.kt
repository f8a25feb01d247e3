/*
 * Implements value equality, hashing, a text form and three field accessors for a holder of three
 * optional strings. Each of its six instance methods runs a small program on a fresh
 * StackInterpreter frame. Each method decodes its program text from the companion's byte table,
 * turns it into an int array through loadProgram, and loops: it executes the opcode at pc, and
 * each negative result it handles in Kotlin means a jump, a conditional branch, a field read, a
 * reflective call, a throw or a return. The companion's init block must fill the table before any
 * decode runs. The counters stateCounter and stateFlag are written by several of these programs,
 * so they carry over between calls and between instances.
 */
package io.weldaria.softpos.trustsdk.common.vm

/**
 * The three private nullable strings default to null and are reached only from inside this class,
 * where opcode handlers cast the frame's object result to CreateKeyCallBack and hand back first,
 * second or third.
 */
public class CreateKeyCallBack(private val first: String? = null, private val second: String? = null, private val third: String? = null) {

    public override fun equals(other: Any?): Boolean {
        // Unlike the other methods, the frame here is built with other as a second argument as
        // well as this.
        val frame = io.weldaria.softpos.trustsdk.common.dispatch.StackInterpreter(this, other)
        // One table byte sets the decode size directly and, OR-ed with 0x202, the offset, so both
        // the length of the program text and where it starts in the table follow from data[30].
        val key = data!![30].toShort()
        val program = loadProgram(decode(73, key, (key.toInt() or 0x202).toShort().toInt()))
        // pc indexes the decoded program. The loop ends only through the return at result -5 or an
        // exception, and with no catch in this method any exception from the frame, a cast or a
        // reflective call leaves equals directly.
        var pc = 0
        while (true) {
            // next defaults to the following instruction. A handler that neither continues nor
            // changes next ends at pc = next below, and so does any result the when does not list.
            var next = pc + 1
            when (frame.execute(program[pc])) {
                -55 -> { pc = 136; continue }
                -54 -> {
                    frame.execute(26)
                    // Opcode 26 leaves a selector in intResult: 21 goes to 62, and any other
                    // value, 0 included, goes to 47.
                    pc = if (frame.intResult != 21) 47 else 62
                    continue
                }
                -53 -> { pc = 131; continue }
                -52 -> {
                    frame.execute(26)
                    val result = frame.intResult
                    next = 37
                    // The test reduces to result == 1, because 1 already differs from 0. A 1 jumps
                    // to 35, while every other value falls to the bottom with next set to 37, so 0
                    // and 5 both land on 37.
                    if (result != 0 && result == 1) {
                        pc = 35
                        continue
                    }
                }
                -51 -> { pc = 126; continue }
                -50 -> {
                    frame.execute(26)
                    // A nonzero selector goes to 8 and zero goes to 85.
                    pc = if (frame.intResult != 0) 8 else 85
                    continue
                }
                -49 -> { pc = 121; continue }
                -48 -> {
                    frame.execute(26)
                    pc = if (frame.intResult != 17) 15 else 13
                    continue
                }
                -47 -> { pc = 25; continue }
                -46 -> { pc = 119; continue }
                -45 -> {
                    frame.execute(20)
                    // A zero intResult after opcode 20 jumps to 118; any other value falls through
                    // to the next instruction.
                    if (frame.intResult == 0) { pc = 118; continue }
                }
                -44 -> { pc = 54; continue }
                -43 -> { pc = 108; continue }
                -42 -> {
                    frame.execute(20)
                    if (frame.intResult == 0) { pc = 107; continue }
                }
                -41 -> {
                    frame.intOperand = 1
                    frame.execute(1)
                    frame.execute(14)
                    // intOperand 1 with opcode 1, followed by opcode 14, produces the value stored
                    // in the companion's stateCounter, which hashCode and firstValue also write.
                    stateCounter = frame.intResult
                }
                -40 -> {
                    // The current stateFlag is given to the frame through intOperand and opcode 9,
                    // so this program sees whatever value the most recent writer stored.
                    frame.intOperand = stateFlag
                    frame.execute(9)
                }
                -39 -> { pc = 6; continue }
                -38 -> { pc = 96; continue }
                -37 -> {
                    frame.execute(16)
                    if (frame.intResult == 0) { pc = 95; continue }
                }
                -36 -> { pc = 56; continue }
                -35 -> { pc = 84; continue }
                -34 -> {
                    frame.execute(16)
                    if (frame.intResult == 0) { pc = 83; continue }
                }
                -33 -> { pc = 45; continue }
                -32 -> { pc = 72; continue }
                -31 -> {
                    frame.execute(16)
                    if (frame.intResult == 0) { pc = 71; continue }
                }
                -30 -> {
                    frame.intOperand = 1
                    frame.execute(1)
                    frame.execute(14)
                    // stateFlag is written by the same operand-1, opcode-1, opcode-14 sequence
                    // used for stateCounter.
                    stateFlag = frame.intResult
                }
                -29 -> {
                    frame.intOperand = stateCounter
                    frame.execute(9)
                }
                -28 -> { pc = 1; continue }
                -27 -> { pc = 74; continue }
                -26 -> { pc = 60; continue }
                -25 -> { pc = 137; continue }
                -24 -> { pc = 139; continue }
                -23 -> {
                    frame.execute(16)
                    if (frame.intResult == 0) { pc = 44; continue }
                }
                -22 -> {
                    frame.intOperand = 1
                    frame.execute(1)
                    frame.execute(2)
                    // The object from opcode 2 must be a CreateKeyCallBack or the cast throws
                    // ClassCastException. Its third field, null or not, goes back through
                    // objectOperand and opcode 3.
                    frame.objectOperand = (frame.objectResult as CreateKeyCallBack).third
                    frame.execute(3)
                }
                -21 -> { pc = 97; continue }
                -20 -> { pc = 132; continue }
                -19 -> { pc = 134; continue }
                -18 -> {
                    frame.execute(16)
                    if (frame.intResult == 0) { pc = 34; continue }
                }
                -17 -> {
                    frame.intOperand = 1
                    frame.execute(1)
                    frame.execute(2)
                    frame.objectOperand = (frame.objectResult as CreateKeyCallBack).second
                    frame.execute(3)
                }
                -16 -> { pc = 27; continue }
                -15 -> { pc = 109; continue }
                -14 -> {
                    frame.execute(16)
                    if (frame.intResult == 0) { pc = 24; continue }
                }
                -13 -> {
                    frame.intOperand = 2
                    frame.execute(1)
                    frame.execute(2)
                    // With intOperand 2 and opcode 1 first, two successive opcode-2 results become
                    // left and right. Both stay untyped and may be null.
                    val left = frame.objectResult
                    frame.execute(2)
                    val right = frame.objectResult
                    val same: Int
                    try {
                        val table = data!!
                        val owner = Class.forName(decode(table[16].toShort(), 449, (-table[526]).toShort().toInt()))
                        val negated = (-table[144]).toByte()
                        val methodName = decode(negated.toShort(), (negated.toInt() or 0x1c2).toShort(), table[12].toShort().toInt())
                        val firstType = Class.forName(decode(table[21].toShort(), (table[21].toInt() or 0x1c3).toShort(), table[30].toShort().toInt()))
                        val secondType = Class.forName(decode(table[21].toShort(), (table[21].toInt() or 0x1c3).toShort(), table[30].toShort().toInt()))
                        // The comparison is a static method, invoked with a null receiver, on a
                        // class looked up by a name from the table. Both parameter types come from
                        // identical decode calls, so they are the same class, and the Boolean
                        // result becomes 1 or 0.
                        same = if (owner.getMethod(methodName, firstType, secondType).invoke(null, left, right) as Boolean) 1 else 0
                    } catch (e: Throwable) {
                        // Reflection wraps whatever the called method throws, so the cause is
                        // rethrown when there is one. Anything without a cause, such as a failed
                        // lookup, is rethrown unchanged.
                        throw e.cause ?: e
                    }
                    frame.intOperand = same
                    frame.execute(9)
                }
                -12 -> {
                    frame.intOperand = 1
                    frame.execute(1)
                    frame.execute(2)
                    frame.objectOperand = (frame.objectResult as CreateKeyCallBack).first
                    frame.execute(3)
                }
                -11 -> {
                    frame.intOperand = 1
                    frame.execute(1)
                    frame.execute(2)
                    // The nullable cast lets null through but throws ClassCastException for an
                    // object of any other type. The type test at result -6, by contrast, only
                    // yields 1 or 0.
                    frame.objectOperand = frame.objectResult as CreateKeyCallBack?
                    frame.execute(3)
                }
                -10 -> { pc = 58; continue }
                -9 -> { pc = 122; continue }
                -8 -> { pc = 124; continue }
                -7 -> {
                    frame.execute(16)
                    if (frame.intResult == 0) { pc = 12; continue }
                }
                -6 -> {
                    frame.intOperand = 1
                    frame.execute(1)
                    frame.execute(2)
                    // The type test gives 0 for a null result instead of throwing.
                    frame.intOperand = if (frame.objectResult is CreateKeyCallBack) 1 else 0
                    frame.execute(9)
                }
                -5 -> {
                    frame.execute(44)
                    // Opcode 44 leaves the outcome in intResult, and any nonzero value counts as
                    // equal.
                    return frame.intResult != 0
                }
                -4 -> { pc = 127; continue }
                -3 -> { pc = 129; continue }
                -2 -> {
                    frame.execute(52)
                    // Zero after opcode 52 jumps to 5; anything else continues.
                    if (frame.intResult == 0) { pc = 5; continue }
                }
                -1 -> { pc = 49; continue }
            }
            // Every handler that did not continue arrives here with next, which the -52 handler
            // may have replaced with 37.
            pc = next
        }
    }

    public override fun hashCode(): Int {
        // Only this is given to the frame. The fixed decode arguments start reading after table
        // index 537 (1421 − 884) and give 371 bytes (479 − 108) of program text.
        val frame = io.weldaria.softpos.trustsdk.common.dispatch.StackInterpreter(this)
        val program = loadProgram(decode(73, 108, 884))
        var pc = 0
        while (true) {
            val next = pc + 1
            // target is used only by handlers that leave the when without continue. It stays 98
            // for the empty -39 handler, and the -42 handler sets it to 76.
            var target = 98
            try {
                when (frame.execute(program[pc])) {
                    -43 -> { pc = 108; continue }
                    -42 -> {
                        frame.execute(26)
                        val result = frame.intResult
                        target = 76
                        // The condition reduces to result == 78: 78 jumps to 19, while 52 and
                        // every other value fall to target 76.
                        if (result != 52 && result == 78) {
                            pc = 19
                            continue
                        }
                    }
                    -41 -> { pc = 103; continue }
                    -40 -> {
                        frame.execute(26)
                        pc = if (frame.intResult != 0) 66 else 21
                        continue
                    }
                    -39 -> {}
                    -38 -> {
                        frame.execute(26)
                        // A selector of 24 goes to 6; any other goes to 8.
                        pc = if (frame.intResult != 24) 8 else 6
                        continue
                    }
                    -37 -> { pc = 8; continue }
                    -36 -> { pc = 6; continue }
                    -35 -> {
                        frame.execute(40)
                        // Zero after opcode 40 jumps to 97; any other value moves on to next.
                        pc = if (frame.intResult == 0) 97 else next
                        continue
                    }
                    -34 -> {
                        frame.execute(8)
                        // Opcode 8 yields the object to throw. Because this sits inside the try, a
                        // throw at pc 91 through 97 is caught below and fed back into the program.
                        throw frame.objectResult as Throwable
                    }
                    -33 -> { pc = 1; continue }
                    -32 -> { pc = 90; continue }
                    -31 -> {
                        frame.execute(20)
                        pc = if (frame.intResult == 0) 88 else next
                        continue
                    }
                    -30 -> { pc = 109; continue }
                    -29 -> { pc = 111; continue }
                    -28 -> {
                        frame.execute(20)
                        pc = if (frame.intResult == 0) 75 else next
                        continue
                    }
                    -27 -> { pc = 43; continue }
                    -26 -> { pc = 65; continue }
                    -25 -> {
                        frame.execute(20)
                        pc = if (frame.intResult == 0) 64 else next
                        continue
                    }
                    -24 -> {
                        frame.intOperand = 1
                        frame.execute(1)
                        frame.execute(14)
                        // Writes the shared counter with the same sequence used in equals.
                        stateCounter = frame.intResult
                        pc = next
                        continue
                    }
                    -23 -> {
                        frame.intOperand = stateFlag
                        frame.execute(9)
                        pc = next
                        continue
                    }
                    -22 -> { pc = 78; continue }
                    -21 -> {
                        frame.execute(44)
                        // The hash is whatever int opcode 44 leaves; no field hash is combined in
                        // Kotlin here.
                        return frame.intResult
                    }
                    -20 -> { pc = 37; continue }
                    -19 -> { pc = 53; continue }
                    -18 -> { pc = 33; continue }
                    -17 -> { pc = 31; continue }
                    -16 -> {
                        frame.execute(40)
                        pc = if (frame.intResult == 0) 30 else next
                        continue
                    }
                    -15 -> {
                        frame.intOperand = 1
                        frame.execute(1)
                        frame.execute(2)
                        frame.objectOperand = (frame.objectResult as CreateKeyCallBack).third
                        frame.execute(3)
                        pc = next
                        continue
                    }
                    -14 -> { pc = 50; continue }
                    -13 -> { pc = 25; continue }
                    -12 -> { pc = 104; continue }
                    -11 -> { pc = 106; continue }
                    -10 -> {
                        frame.execute(40)
                        pc = if (frame.intResult == 0) 18 else next
                        continue
                    }
                    -9 -> {
                        frame.intOperand = 1
                        frame.execute(1)
                        frame.execute(2)
                        frame.objectOperand = (frame.objectResult as CreateKeyCallBack).second
                        frame.execute(3)
                        pc = next
                        continue
                    }
                    -8 -> { pc = 12; continue }
                    -7 -> {
                        frame.intOperand = 1
                        frame.execute(1)
                        frame.execute(2)
                        // The !! makes a null object throw NullPointerException before anything is
                        // pushed.
                        frame.intOperand = frame.objectResult!!.hashCode()
                        frame.execute(9)
                        pc = next
                        continue
                    }
                    -6 -> { pc = 46; continue }
                    -5 -> { pc = 99; continue }
                    -4 -> { pc = 101; continue }
                    -3 -> {
                        frame.execute(40)
                        pc = if (frame.intResult == 0) 5 else next
                        continue
                    }
                    -2 -> {
                        frame.intOperand = 1
                        frame.execute(1)
                        frame.execute(2)
                        frame.objectOperand = (frame.objectResult as CreateKeyCallBack).first
                        frame.execute(3)
                        pc = next
                        continue
                    }
                    -1 -> { pc = 39; continue }
                    else -> { pc = next; continue }
                }
                // Reached only by handlers that leave the when without continue; else always
                // continues, so unlisted results never use target.
                pc = target
            } catch (e: Throwable) {
                // Only next values of 92 through 98, meaning pc 91 through 97, are handled by the
                // program. For example, a failure at pc 95 passes the throwable to opcode 29 and
                // resumes at 89, while one at pc 98 (next 99) propagates out of hashCode.
                if (next < 92 || next > 98) {
                    throw e
                }
                frame.objectOperand = e
                frame.execute(29)
                pc = 89
            }
        }
    }

    public override fun toString(): String {
        val frame = io.weldaria.softpos.trustsdk.common.dispatch.StackInterpreter(this)
        // The text starts after table index 364 and is 147 bytes long.
        val program = loadProgram(decode(73, 332, 1057))
        var pc = 0
        while (true) {
            val next = pc + 1
            try {
                when (frame.execute(program[pc])) {
                    -23 -> { pc = 41; continue }
                    -22 -> {
                        frame.execute(26)
                        val result = frame.intResult
                        // Only 46 jumps to 24; 19 and every other value go to 36.
                        pc = if (result != 19 && result == 46) 24 else 36
                        continue
                    }
                    -21 -> {
                        frame.intOperand = 1
                        frame.execute(1)
                        frame.execute(2)
                        // The !! throws NullPointerException on a null object, before the hash is
                        // pushed.
                        frame.intOperand = frame.objectResult!!.hashCode()
                        frame.execute(9)
                    }
                    -20 -> {
                        frame.execute(8)
                        throw frame.objectResult as Throwable
                    }
                    -19 -> { pc = 42; continue }
                    -18 -> { pc = 44; continue }
                    -17 -> {
                        frame.execute(16)
                        if (frame.intResult == 0) { pc = 34; continue }
                    }
                    -16 -> {
                        frame.intOperand = 1
                        frame.execute(1)
                        frame.execute(14)
                        stateFlag = frame.intResult
                    }
                    -15 -> {
                        frame.intOperand = stateCounter
                        frame.execute(9)
                    }
                    -14 -> {
                        frame.execute(8)
                        // The opcode-8 result must be a non-null String, or the cast throws.
                        return frame.objectResult as String
                    }
                    -13 -> { pc = 1; continue }
                    -12 -> { pc = 26; continue }
                    -11 -> {
                        frame.intOperand = 1
                        frame.execute(1)
                        frame.execute(2)
                        // Pushes the text form of the frame's object result; a null throws at the
                        // !!.
                        frame.objectOperand = frame.objectResult!!.toString()
                        frame.execute(3)
                    }
                    -10 -> {
                        frame.intOperand = 2
                        frame.execute(1)
                        frame.execute(2)
                        val target = frame.objectResult
                        frame.execute(14)
                        // The char comes from the low 16 bits of the int left by opcode 14, and
                        // target is the opcode-2 result taken just before it.
                        val character = frame.intResult.toChar()
                        val appended: Any?
                        try {
                            val table = data!!
                            val owner = Class.forName(decode(table[21].toShort(), 456, 911))
                            // The class and method name come from the same decode calls as in the
                            // -5 handler, so the two handlers reach same-named methods that differ
                            // only in parameter type, here a primitive char.
                            appended = owner.getMethod(decode((-table[144]).toByte().toShort(), 473, 889), Char::class.javaPrimitiveType)
                                .invoke(target, character)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        frame.objectOperand = appended
                        // The call's return value goes back to the frame through opcode 3.
                        frame.execute(3)
                    }
                    -9 -> {
                        frame.intOperand = 1
                        frame.execute(1)
                        frame.execute(2)
                        frame.objectOperand = (frame.objectResult as CreateKeyCallBack).third
                        frame.execute(3)
                    }
                    -8 -> {
                        frame.objectOperand = ""
                        frame.execute(3)
                    }
                    -7 -> {
                        frame.intOperand = 1
                        frame.execute(1)
                        frame.execute(2)
                        frame.objectOperand = (frame.objectResult as CreateKeyCallBack).second
                        frame.execute(3)
                    }
                    -6 -> {
                        frame.objectOperand = ""
                        frame.execute(3)
                    }
                    -5 -> {
                        frame.intOperand = 2
                        frame.execute(1)
                        frame.execute(2)
                        val target = frame.objectResult
                        frame.execute(2)
                        val argument = frame.objectResult
                        val appended: Any?
                        try {
                            val table = data!!
                            val owner = Class.forName(decode(table[21].toShort(), 456, 911))
                            val methodName = decode((-table[144]).toByte().toShort(), 473, 889)
                            val argumentType = Class.forName(decode(table[21].toShort(), (table[21].toInt() or 0x1c3).toShort(), 1317))
                            // Receiver and argument are the two opcode-2 results in the order
                            // taken. The method is chosen by the decoded name and a single
                            // parameter of the decoded type.
                            appended = owner.getMethod(methodName, argumentType).invoke(target, argument)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        frame.objectOperand = appended
                        frame.execute(3)
                    }
                    -4 -> {
                        frame.intOperand = 1
                        frame.execute(1)
                        frame.execute(2)
                        frame.objectOperand = (frame.objectResult as CreateKeyCallBack).first
                        frame.execute(3)
                    }
                    -3 -> {
                        frame.intOperand = 1
                        frame.execute(1)
                        frame.execute(2)
                        val argument = frame.objectResult
                        val created: Any?
                        try {
                            val table = data!!
                            val owner = Class.forName(decode(table[21].toShort(), 456, 911))
                            val argumentType = Class.forName(decode(table[21].toShort(), (table[21].toInt() or 0x1c3).toShort(), 1317))
                            // Creates a new instance through the one-argument constructor of the
                            // same decoded class, with the same parameter type as the -5 handler,
                            // and gives it to the frame.
                            created = owner.getDeclaredConstructor(argumentType).newInstance(argument)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        frame.objectOperand = created
                        frame.execute(3)
                    }
                    -2 -> {
                        // The literal prefix is pushed as is; field values are supplied by other
                        // handlers.
                        frame.objectOperand = "CreateKeyCallBack(ts_802e9889="
                        frame.execute(3)
                    }
                    -1 -> { pc = 20; continue }
                }
                pc = next
            } catch (e: Throwable) {
                // Here the guarded range is next 37 through 41 (pc 36 through 40). Inside it the
                // exception goes to opcode 29 and execution resumes at 35; outside it the
                // exception propagates.
                if (next < 37 || next > 41) {
                    throw e
                }
                frame.objectOperand = e
                frame.execute(29)
                pc = 35
            }
        }
    }

    fun thirdValue(): String? {
        val frame = io.weldaria.softpos.trustsdk.common.dispatch.StackInterpreter(this)
        // The text starts after table index 272 and is 93 bytes long.
        val program = loadProgram(decode(73, 386, 1149))
        var pc = 0
        while (true) {
            val next = pc + 1
            try {
                when (frame.execute(program[pc])) {
                    -13 -> { pc = 26; continue }
                    -12 -> {
                        frame.execute(26)
                        // A nonzero selector goes to 20; zero goes to 1.
                        pc = if (frame.intResult != 0) 20 else 1
                        continue
                    }
                    -11 -> {
                        frame.execute(8)
                        throw frame.objectResult as Throwable
                    }
                    -10 -> { pc = 27; continue }
                    -9 -> { pc = 29; continue }
                    -8 -> {
                        frame.execute(16)
                        if (frame.intResult == 0) { pc = 18; continue }
                    }
                    -7 -> {
                        frame.intOperand = 1
                        frame.execute(1)
                        frame.execute(14)
                        // Writes the shared stateFlag, which other methods and instances then
                        // read.
                        stateFlag = frame.intResult
                    }
                    -6 -> {
                        frame.intOperand = stateCounter
                        frame.execute(9)
                    }
                    -5 -> {
                        frame.execute(8)
                        // The cast to String? accepts null, so a null third field can be returned
                        // without failing.
                        return frame.objectResult as String?
                    }
                    -4 -> { pc = 10; continue }
                    -3 -> { pc = 8; continue }
                    -2 -> {
                        frame.intOperand = 1
                        frame.execute(1)
                        frame.execute(2)
                        frame.objectOperand = (frame.objectResult as CreateKeyCallBack).third
                        frame.execute(3)
                    }
                    -1 -> { pc = 4; continue }
                }
                pc = next
            } catch (e: Throwable) {
                // pc 21 through 25 are guarded. There the exception goes to opcode 29 and
                // execution resumes at 19.
                if (next < 22 || next > 26) {
                    throw e
                }
                frame.objectOperand = e
                frame.execute(29)
                pc = 19
            }
        }
    }

    fun secondValue(): String? {
        val frame = io.weldaria.softpos.trustsdk.common.dispatch.StackInterpreter(this)
        // The text starts after table index 152 and is 121 bytes long.
        val program = loadProgram(decode(73, 358, 1269))
        var pc = 0
        while (true) {
            val next = pc + 1
            try {
                when (frame.execute(program[pc])) {
                    -17 -> { pc = 34; continue }
                    -16 -> {
                        frame.execute(26)
                        // A selector of 5 goes to 29; every other value goes to 8.
                        pc = if (frame.intResult != 5) 8 else 29
                        continue
                    }
                    -15 -> {
                        frame.intOperand = 1
                        frame.execute(1)
                        frame.execute(2)
                        // A null object throws at the !! before its hash is pushed.
                        frame.intOperand = frame.objectResult!!.hashCode()
                        frame.execute(9)
                    }
                    -14 -> {
                        frame.execute(8)
                        throw frame.objectResult as Throwable
                    }
                    -13 -> { pc = 35; continue }
                    -12 -> { pc = 37; continue }
                    -11 -> {
                        frame.execute(16)
                        if (frame.intResult == 0) { pc = 27; continue }
                    }
                    -10 -> { pc = 1; continue }
                    -9 -> { pc = 19; continue }
                    -8 -> {
                        frame.execute(16)
                        if (frame.intResult == 0) { pc = 18; continue }
                    }
                    -7 -> {
                        frame.intOperand = 1
                        frame.execute(1)
                        frame.execute(14)
                        stateFlag = frame.intResult
                    }
                    -6 -> {
                        frame.intOperand = stateCounter
                        frame.execute(9)
                    }
                    -5 -> {
                        frame.execute(8)
                        // A null second field passes the String? cast.
                        return frame.objectResult as String?
                    }
                    -4 -> { pc = 10; continue }
                    -3 -> { pc = 20; continue }
                    -2 -> {
                        frame.intOperand = 1
                        frame.execute(1)
                        frame.execute(2)
                        frame.objectOperand = (frame.objectResult as CreateKeyCallBack).second
                        frame.execute(3)
                    }
                    -1 -> { pc = 4; continue }
                }
                pc = next
            } catch (e: Throwable) {
                // pc 29 through 33 are guarded, and a caught exception resumes at 28.
                if (next < 30 || next > 34) {
                    throw e
                }
                frame.objectOperand = e
                frame.execute(29)
                pc = 28
            }
        }
    }

    fun firstValue(): String? {
        val frame = io.weldaria.softpos.trustsdk.common.dispatch.StackInterpreter(this)
        // 73 or 0x130 is 377 (0x049 | 0x130 = 0x179), so the text is 102 bytes long and starts
        // after table index 3.
        val program = loadProgram(decode(73, (73 or 0x130).toShort(), 1418))
        var pc = 0
        while (true) {
            val next = pc + 1
            // This accessor has no catch, so unlike thirdValue and secondValue any exception
            // leaves it directly.
            when (frame.execute(program[pc])) {
                -15 -> { pc = 1; continue }
                -14 -> { pc = 32; continue }
                -13 -> {
                    frame.execute(20)
                    if (frame.intResult == 0) { pc = 31; continue }
                }
                -12 -> {
                    frame.intOperand = 1
                    frame.execute(1)
                    frame.execute(14)
                    // firstValue writes both shared counters, this one and stateFlag below.
                    stateCounter = frame.intResult
                }
                -11 -> {
                    frame.intOperand = stateFlag
                    frame.execute(9)
                }
                -10 -> { pc = 7; continue }
                -9 -> { pc = 20; continue }
                -8 -> {
                    frame.execute(16)
                    if (frame.intResult == 0) { pc = 19; continue }
                }
                -7 -> {
                    frame.intOperand = 1
                    frame.execute(1)
                    frame.execute(14)
                    stateFlag = frame.intResult
                }
                -6 -> {
                    frame.intOperand = stateCounter
                    frame.execute(9)
                }
                -5 -> {
                    frame.execute(8)
                    // A null first field passes the String? cast.
                    return frame.objectResult as String?
                }
                -4 -> { pc = 21; continue }
                -3 -> { pc = 9; continue }
                -2 -> {
                    frame.intOperand = 1
                    frame.execute(1)
                    frame.execute(2)
                    frame.objectOperand = (frame.objectResult as CreateKeyCallBack).first
                    frame.execute(3)
                }
                -1 -> { pc = 4; continue }
            }
            pc = next
        }
    }

    /**
     * Companion initializers run in declaration order when the class is first initialized, and the
     * state here is shared by every instance.
     */
    companion object {
        /**
         * seed feeds one decode size in loadProgram. Since 86 | 0x181 = 471, the name decoded
         * there is 8 bytes long.
         */
        private var seed = 0
        private var data: ByteArray? = null

        init {
            // The init block follows seed and data, so their initializers run first and do not
            // overwrite what loadData stores. stateCounter and stateFlag are set to 0 and 1 after
            // it.
            loadData()
        }

        private var stateCounter = 0
        private var stateFlag = 1

        @JvmStatic
        internal fun loadData() {
            // Copies 1437 bytes from the ISO-8859-1 encoding of the string literal into a new
            // array and sets seed to 86. Because the function is internal, it can run again and
            // replace the table with a fresh array.
            val bytes = ByteArray(1437)
            System.arraycopy("".toByteArray(Charsets.ISO_8859_1), 0, bytes, 0, 1437)
            data = bytes
            seed = 86
        }

        // Rebuilds an obfuscated string from running deltas stored in the data table.
        private fun decode(base: Short, size: Short, offset: Int): String {
            // Reads run upward from index 1422 − offset, one per output byte after the first. For
            // offset 884 and 371 bytes, they cover indices 538 through 907 of the 1437-byte table.
            var index = 1421 - offset
            val table = data
            // The first byte is 118 − base, and each later byte adds the next table byte minus 1.
            // For example, a value of 100 followed by a table byte of 3 gives 102.
            var value = 118 - base
            // The length is 479 − size, so size must stay at or below 478. A size of 478 yields
            // one byte made from base alone without reading the table.
            val out = ByteArray(479 - size)
            val last = 478 - size
            var position: Int
            // With no table, the first value is shifted by last − 1. Any result longer than one
            // byte then reaches table!! and throws NullPointerException.
            if (table == null) {
                position = 0
                value = last + value - 1
            } else {
                position = 0
            }
            while (true) {
                // toByte keeps only the low 8 bits, so value may leave the byte range without
                // error; negative table bytes lower it.
                out[position] = value.toByte()
                if (position == last) {
                    // ISO-8859-1 maps each byte to one character, so the string has exactly as
                    // many characters as out has bytes.
                    return String(out, Charsets.ISO_8859_1)
                }
                index++
                position++
                value = value + table!![index] - 1
            }
        }

        // Splits the encoded program text and parses each part reflectively into an opcode.
        private fun loadProgram(code: String): IntArray {
            // The separator is a single byte, because 74 | 0x194 is 478.
            val separator = decode(74, (74 or 0x194).toShort(), 1317)
            val parts: Array<*>
            try {
                val table = data!!
                val splitOwner = Class.forName(decode(table[21].toShort(), (table[21].toInt() or 0x1c3).toShort(), 1317))
                val splitName = decode(table[39].toShort(), 474, 1302)
                val splitArgumentType = Class.forName(decode(table[21].toShort(), (table[21].toInt() or 0x1c3).toShort(), 1317))
                // The decoded method is called on code itself with the separator, and its result
                // must be an array. The receiver's class and the parameter type come from the same
                // decode call.
                parts = splitOwner.getMethod(splitName, splitArgumentType).invoke(code, separator) as Array<*>
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // There is one int per part, in order, so pc in the calling methods indexes these
            // parts directly.
            val program = IntArray(parts.size)
            for (index in parts.indices) {
                try {
                    val table = data!!
                    val parser = Class.forName(decode(table[21].toShort(), (table[21].toInt() or 0x1c2).toShort(), 1298))
                    val parseName = decode(table[30].toShort(), (table[30].toInt() or 0x1d8).toShort(), 1282)
                    val parseArgumentType = Class.forName(decode(table[21].toShort(), (table[21].toInt() or 0x1c3).toShort(), 1317))
                    val boxed = parser.getMethod(parseName, parseArgumentType).invoke(null, parts[index])
                    val unboxer = Class.forName(decode(table[21].toShort(), (table[21].toInt() or 0x1c2).toShort(), 1298))
                    val unboxName = decode(table[54].toShort(), (seed or 0x181).toShort(), 1276)
                    // Each part goes to a static method of a decoded class. A no-argument method
                    // on the same class, named by the seed-dependent decode, turns the result into
                    // the stored Int. Classes and names are looked up again for every part.
                    program[index] = unboxer.getMethod(unboxName).invoke(boxed) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Nothing is cached, so every call to any of the instance methods decodes and parses
            // its program again.
            return program
        }
    }
}
