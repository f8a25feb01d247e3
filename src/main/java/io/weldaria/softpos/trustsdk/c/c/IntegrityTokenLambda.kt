/*
 * Runs two integer opcode programs. invoke builds one from a string decoded out of dataTable and
 * steps it through the executor that doWork returns, and one of its signals passes the receiver
 * and an IntegrityTokenResponse to handleResponse, which runs a second, longer program the same
 * way. Each negative result from execute is a control signal that the loops turn into a jump, a
 * return, a rethrow or a reflective call, while any other result simply advances the counter. Both
 * loops read and write the companion's savedState and lastState, so a value written by one call is
 * seen by later calls on any instance.
 */
package io.weldaria.softpos.trustsdk.c.c

import android.os.Handler
import com.google.android.play.core.integrity.IntegrityTokenResponse
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

/**
 * One-argument function whose logic runs as a list of opcodes decoded from [dataTable]
 * and executed through [doWork]; it hands the integrity token response to [handleResponse].
 */
class IntegrityTokenLambda(
    private val flag: Ref.BooleanRef,
    private val handler: Handler,
    private val task: Runnable,
    private val callback: (String) -> Unit
) : Lambda<Any?>(1), Function1<Any?, Any?> {

    /**
     * Returns whatever the program leaves in work.current at the -7 signal; that is the only
     * normal exit, so the loop runs until it returns or throws. The executor is new for each call,
     * while the table, savedState and lastState belong to the companion.
     */
    override fun invoke(value: Any?): Any? {
        val work = doWork(this, value)
        val table = dataTable!!
        // Only the seed comes from the table: the program text starts at fixed offset 555 and is
        // 358 - 224 = 134 characters long.
        val program = decode(555, table[180].toShort(), 224)
        val separatorSeed = table[46]
        // The length key is the seed OR 0x165 (357). A non-negative seed whose bits all lie inside
        // 0x165 keeps 357 and gives a one-character separator, while a negative byte sign-extends
        // to a negative key and gives a longer string.
        val separator = decode(356, separatorSeed.toShort(), (separatorSeed.toInt() or 0x165).toShort().toInt())
        val tokens = try {
            val ownerClass = Class.forName(decode(356, (-table[431]).toByte().toShort(), 342))
            val methodName = decode(371, (-table[518]).toByte().toShort(), 353)
            val parameterClass = Class.forName(decode(356, (-table[431]).toByte().toShort(), 342))
            // The reflected method is called with program as its receiver and separator as its
            // single argument; its result must be an array, or the cast throws ClassCastException.
            ownerClass.getMethod(methodName, parameterClass).invoke(program, separator) as Array<*>
        } catch (t: Throwable) {
            // Method.invoke wraps a failure of the called method in InvocationTargetException, so
            // rethrowing the cause surfaces the underlying exception; a throwable without a cause
            // is rethrown as it is.
            throw t.cause ?: t
        }
        // There is one opcode per token, kept in token order; with an empty array, the first
        // opcodes[pc] read throws and, since next is 1, that exception leaves invoke.
        val opcodes = IntArray(tokens.size)
        for (i in tokens.indices) {
            val token = tokens[i]
            opcodes[i] = try {
                val numberClass = Class.forName(decode(375, (-table[431]).toByte().toShort(), 341))
                val converterName = decode(391, 74, (74 or 0x115).toShort().toInt())
                val parameterClass = Class.forName(decode(356, (-table[431]).toByte().toShort(), 342))
                // The converter is static, so it is called with a null receiver and the token; its
                // name is 7 characters long, because 74 OR 0x115 is 351 and 358 - 351 = 7.
                val converted = numberClass.getMethod(converterName, parameterClass).invoke(null, token)
                val valueClass = Class.forName(decode(375, (-table[431]).toByte().toShort(), 341))
                // With tableOffset at 136 the offset is 136 OR 0x105 = 397, so the characters
                // after the first are read from table[402] onward.
                val getterName = decode((tableOffset or 0x105).toShort(), table[499].toShort(), 350)
                // The getter takes no arguments and must return an Int, which becomes the opcode.
                valueClass.getMethod(getterName).invoke(converted) as Int
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
        }

        // Runs the opcodes; failures at positions 23..26 are passed to the handler at 21.
        var pc = 0
        while (true) {
            // next is taken before execute so that a fall-through advances by one and the catch
            // can tell where the failing opcode sits: an opcode at pc 22 to 25 has next 23 to 26.
            val next = pc + 1
            try {
                // A non-negative or unlisted result falls through to pc = next; each listed
                // negative value is a control signal.
                when (work.execute(opcodes[pc])) {
                    -18 -> {
                        pc = 37
                        continue
                    }
                    -17 -> {
                        work.execute(30)
                        // After execute(30), an intResult of 2 selects index 10 and any other
                        // value selects index 22.
                        pc = if (work.intResult != 2) 22 else 10
                        continue
                    }
                    -16 -> {
                        pc = 1
                        continue
                    }
                    -15 -> {
                        pc = 36
                        continue
                    }
                    -14 -> {
                        work.execute(6)
                        // A zero intResult from execute(6) jumps to 35; any other value falls
                        // through to the next opcode.
                        if (work.intResult == 0) {
                            pc = 35
                            continue
                        }
                    }
                    -13 -> {
                        work.execute(20)
                        // The throw happens inside the try, so it passes the same range check as
                        // any other failure and reaches the handler at 21 when next is 23 to 26.
                        throw work.current as Throwable
                    }
                    -12 -> {
                        pc = 38
                        continue
                    }
                    -11 -> {
                        pc = 40
                        continue
                    }
                    -10 -> {
                        work.execute(6)
                        if (work.intResult == 0) {
                            pc = 20
                            continue
                        }
                    }
                    -9 -> {
                        // Argument 1 is set before execute(2), and the value from execute(7) is
                        // stored in the companion's lastState, which handleResponse's -22 signal
                        // later reads back.
                        work.argument = 1
                        work.execute(2)
                        work.execute(7)
                        lastState = work.intResult
                    }
                    -8 -> {
                        // Feeds savedState back through execute(5); savedState is written only by
                        // handleResponse's -23 signal and is 0 until then.
                        work.argument = savedState
                        work.execute(5)
                    }
                    -7 -> {
                        work.execute(20)
                        // The value in current after execute(20) becomes the result of invoke.
                        return work.current
                    }
                    -6 -> {
                        pc = 26
                        continue
                    }
                    -5 -> {
                        pc = 12
                        continue
                    }
                    -4 -> {
                        // The class and field names are decoded from the table; the field is
                        // static, so it is read with a null receiver and its value reaches
                        // execute(4) through result.
                        val holderClass = Class.forName(decode(688, table[419].toShort(), 347))
                        val field = holderClass.getField(
                            decode((tableOffset or 0x232).toShort(), table[459].toShort(), 350)
                        )
                        work.result = field.get(null)
                        work.execute(4)
                    }
                    -3 -> {
                        // With argument 2, the two execute(3) calls after execute(2) yield the
                        // target instance and then the response through current, in that order.
                        work.argument = 2
                        work.execute(2)
                        work.execute(3)
                        val target = work.current as IntegrityTokenLambda?
                        work.execute(3)
                        // This is the step into the second program. A null target throws
                        // NullPointerException here, and a current value of another type fails the
                        // cast first.
                        target!!.handleResponse(work.current as IntegrityTokenResponse?)
                    }
                    -2 -> {
                        work.argument = 1
                        work.execute(2)
                        work.execute(3)
                        // Copies current into result so that execute(4) receives it.
                        work.result = work.current
                        work.execute(4)
                    }
                    -1 -> {
                        pc = 7
                        continue
                    }
                }
                pc = next
            } catch (t: Throwable) {
                // Only a failure whose next lies in 23..26 is handled; any other throwable leaves
                // invoke unchanged.
                if (next < 23 || next > 26) {
                    throw t
                }
                // The throwable reaches the executor through result before execute(38), and the
                // loop then restarts at opcode 21 rather than at next.
                work.result = t
                work.execute(38)
                pc = 21
            }
        }
    }

    /**
     * Creates an executor from this and the response and runs the second program; it returns
     * nothing and exits only through the -21 signal or a throw. Signals copy the constructor's
     * flag, handler, task and callback into result, and the loop shares savedState and lastState
     * with invoke.
     */
    fun handleResponse(response: IntegrityTokenResponse?) {
        val work = doWork(this, response)
        val table = dataTable!!
        // Unlike invoke, the offset, seed and length key of the program text come from table
        // entries 5, 180 and 46, so the text is 358 minus table[46] characters long.
        val program = decode(table[5].toShort(), table[180].toShort(), table[46].toShort().toInt())
        val separatorSeed = table[46]
        // The separator is decoded exactly as in invoke, so both programs use the same one.
        val separator = decode(356, separatorSeed.toShort(), (separatorSeed.toInt() or 0x165).toShort().toInt())
        val tokens = try {
            val ownerClass = Class.forName(decode(356, (-table[431]).toByte().toShort(), 342))
            val methodName = decode(371, (-table[518]).toByte().toShort(), 353)
            val parameterClass = Class.forName(decode(356, (-table[431]).toByte().toShort(), 342))
            ownerClass.getMethod(methodName, parameterClass).invoke(program, separator) as Array<*>
        } catch (t: Throwable) {
            throw t.cause ?: t
        }
        val opcodes = IntArray(tokens.size)
        for (i in tokens.indices) {
            val token = tokens[i]
            opcodes[i] = try {
                val numberClass = Class.forName(decode(375, (-table[431]).toByte().toShort(), 341))
                val converterName = decode(391, 74, (74 or 0x115).toShort().toInt())
                val parameterClass = Class.forName(decode(356, (-table[431]).toByte().toShort(), 342))
                val converted = numberClass.getMethod(converterName, parameterClass).invoke(null, token)
                val valueClass = Class.forName(decode(375, (-table[431]).toByte().toShort(), 341))
                val getterName = decode((tableOffset or 0x105).toShort(), table[499].toShort(), 350)
                valueClass.getMethod(getterName).invoke(converted) as Int
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
        }

        // Runs the opcodes; failures in the guarded ranges resume at their handlers.
        var pc = 0
        while (true) {
            // next is a var here because the catch rewrites it to a handler index, and the pc =
            // next after the try applies both the normal and the handled outcome.
            var next = pc + 1
            try {
                when (work.execute(opcodes[pc])) {
                    -47 -> {
                        pc = 101
                        continue
                    }
                    -46 -> {
                        work.execute(30)
                        // An intResult of 50 selects 24; every other value selects 80.
                        pc = if (work.intResult != 50) 80 else 24
                        continue
                    }
                    -45 -> {
                        pc = 96
                        continue
                    }
                    -44 -> {
                        work.execute(30)
                        val state = work.intResult
                        // state == 1 already implies state != 0, so only 1 leads to 7 and every
                        // other value leads to 30.
                        pc = if (state != 0 && state == 1) 7 else 30
                        continue
                    }
                    -43 -> {
                        pc = 91
                        continue
                    }
                    -42 -> {
                        work.execute(30)
                        // An intResult of 29 selects 7; any other value selects 30.
                        pc = if (work.intResult != 29) 30 else 7
                        continue
                    }
                    -41 -> {
                        pc = 86
                        continue
                    }
                    -40 -> {
                        work.execute(30)
                        val state = work.intResult
                        // state == 38 implies state != 11, so only 38 leads to 65 and everything
                        // else, including 11, leads to 34.
                        pc = if (state != 11 && state == 38) 65 else 34
                        continue
                    }
                    -39 -> {
                        work.argument = 1
                        work.execute(2)
                        work.execute(3)
                        // execute(5) receives the single value's hashCode; a null current throws
                        // NullPointerException before that.
                        work.argument = work.current!!.hashCode()
                        work.execute(5)
                    }
                    -38 -> {
                        pc = 102
                        continue
                    }
                    -37 -> {
                        pc = 104
                        continue
                    }
                    -36 -> {
                        work.execute(19)
                        if (work.intResult == 0) {
                            // A zero intResult from execute(19) jumps to 78; the -24 signal does
                            // the same with target 45.
                            pc = 78
                            continue
                        }
                    }
                    -35 -> {
                        pc = 87
                        continue
                    }
                    -34 -> {
                        pc = 89
                        continue
                    }
                    -33 -> {
                        work.execute(6)
                        if (work.intResult == 0) {
                            pc = 63
                            continue
                        }
                    }
                    -32 -> {
                        work.argument = 1
                        work.execute(2)
                        work.execute(7)
                        // Writes lastState just as invoke's -9 signal does, so the most recent
                        // writer from either program decides what -22 reads.
                        lastState = work.intResult
                    }
                    -31 -> {
                        work.argument = savedState
                        work.execute(5)
                    }
                    -30 -> {
                        pc = 92
                        continue
                    }
                    -29 -> {
                        pc = 94
                        continue
                    }
                    -28 -> {
                        work.execute(6)
                        if (work.intResult == 0) {
                            pc = 54
                            continue
                        }
                    }
                    -27 -> {
                        work.execute(20)
                        throw work.current as Throwable
                    }
                    -26 -> {
                        pc = 1
                        continue
                    }
                    -25 -> {
                        pc = 47
                        continue
                    }
                    -24 -> {
                        work.execute(19)
                        if (work.intResult == 0) {
                            pc = 45
                            continue
                        }
                    }
                    -23 -> {
                        work.argument = 1
                        work.execute(2)
                        work.execute(7)
                        // This is the only write to savedState. invoke's -8 and this method's -31
                        // read it, so the value carries from one run to the next, across
                        // instances.
                        savedState = work.intResult
                    }
                    -22 -> {
                        // Reads lastState, which -32 here or -9 in invoke may have written on an
                        // earlier call.
                        work.argument = lastState
                        work.execute(5)
                    }
                    -21 -> return
                    -20 -> {
                        pc = 36
                        continue
                    }
                    -19 -> {
                        pc = 55
                        continue
                    }
                    -18 -> {
                        pc = 30
                        continue
                    }
                    -17 -> {
                        work.argument = 2
                        work.execute(2)
                        work.execute(3)
                        @Suppress("UNCHECKED_CAST")
                        val function = work.current as Function1<Any?, Any?>?
                        work.execute(3)
                        // The first value from execute(3) is the function and the second is its
                        // argument, and the return value goes to execute(4); a null function
                        // throws NullPointerException.
                        work.result = function!!.invoke(work.current)
                        work.execute(4)
                    }
                    -16 -> {
                        work.result = ""
                        work.execute(4)
                    }
                    -15 -> {
                        pc = 27
                        continue
                    }
                    -14 -> {
                        pc = 69
                        continue
                    }
                    -13 -> {
                        work.execute(11)
                        if (work.intResult == 0) {
                            pc = 23
                            continue
                        }
                    }
                    -12 -> {
                        work.argument = 1
                        work.execute(2)
                        work.execute(3)
                        // receiver is the single value; the reflected method takes no arguments,
                        // is called on receiver, and its result goes to execute(4).
                        val receiver = work.current
                        val outcome = try {
                            val ownerClass = Class.forName(
                                decode((tableOffset or 0x163).toShort(), dataTable!![506].toShort(), 297)
                            )
                            ownerClass.getMethod(decode(551, 72, 353)).invoke(receiver)
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                        work.result = outcome
                        work.execute(4)
                    }
                    -11 -> {
                        work.argument = 1
                        work.execute(2)
                        work.execute(3)
                        // Casting current to this class exposes the private callback; the -9, -8
                        // and -2 signals do the same for task, handler and flag.
                        work.result = (work.current as IntegrityTokenLambda).callback
                        work.execute(4)
                    }
                    -10 -> {
                        work.argument = 2
                        work.execute(2)
                        work.execute(3)
                        // target and argument come from the two execute(3) calls in order; the
                        // reflected method is invoked on target with that one argument, and its
                        // return value is dropped.
                        val target = work.current
                        work.execute(3)
                        val argument = work.current
                        try {
                            val offset = tableOffset
                            val currentTable = dataTable!!
                            // With tableOffset 136, the class name starts at offset 136 OR 0x133 =
                            // 443 and the parameter class name at 136 OR 0x152 = 474.
                            val ownerClass = Class.forName(
                                decode((offset or 0x133).toShort(), (-currentTable[369]).toByte().toShort(), 340)
                            )
                            // table[0] is both the seed and, ORed with 0x111, the length key of
                            // the method name, which starts at offset 136 OR 0x144 = 460.
                            val nameSeed = currentTable[0]
                            val methodName = decode(
                                (offset or 0x144).toShort(),
                                nameSeed.toShort(),
                                (nameSeed.toInt() or 0x111).toShort().toInt()
                            )
                            val parameterClass = Class.forName(
                                decode((offset or 0x152).toShort(), (-currentTable[431]).toByte().toShort(), 340)
                            )
                            ownerClass.getMethod(methodName, parameterClass).invoke(target, argument)
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                    }
                    -9 -> {
                        work.argument = 1
                        work.execute(2)
                        work.execute(3)
                        work.result = (work.current as IntegrityTokenLambda).task
                        work.execute(4)
                    }
                    -8 -> {
                        work.argument = 1
                        work.execute(2)
                        work.execute(3)
                        work.result = (work.current as IntegrityTokenLambda).handler
                        work.execute(4)
                    }
                    -7 -> {
                        work.argument = 2
                        work.execute(2)
                        work.execute(3)
                        val target = work.current
                        // execute(7) gives the value as an int, and any non-zero value is written
                        // as true into the named boolean field of target.
                        work.execute(7)
                        val enabled = work.intResult != 0
                        val holderClass = Class.forName(decode(404, table[419].toShort(), 324))
                        holderClass.getField(decode(437, table[519].toShort(), 351))
                            .setBoolean(target, enabled)
                    }
                    -6 -> {
                        pc = 97
                        continue
                    }
                    -5 -> {
                        pc = 99
                        continue
                    }
                    -4 -> {
                        work.execute(6)
                        if (work.intResult == 0) {
                            pc = 6
                            continue
                        }
                    }
                    -3 -> {
                        work.argument = 1
                        work.execute(2)
                        work.execute(3)
                        val target = work.current
                        val holderClass = Class.forName(decode(404, table[419].toShort(), 324))
                        // Reads the same field that -7 writes and passes it to execute(5) as 1 or
                        // 0.
                        work.argument = if (holderClass.getField(decode(437, table[519].toShort(), 351))
                                .getBoolean(target)
                        ) 1 else 0
                        work.execute(5)
                    }
                    -2 -> {
                        work.argument = 1
                        work.execute(2)
                        work.execute(3)
                        work.result = (work.current as IntegrityTokenLambda).flag
                        work.execute(4)
                    }
                    -1 -> {
                        pc = 31
                        continue
                    }
                }
            } catch (t: Throwable) {
                // A handled range sends control to its handler: next 50..55 goes to 46, 66..69 to
                // 64 and 82..86 to 79; any other next rethrows.
                next = when (next) {
                    in 50..55 -> 46
                    in 66..69 -> 64
                    in 82..86 -> 79
                    else -> throw t
                }
                // As in invoke, the throwable reaches the executor through result before
                // execute(38), and pc = next then resumes at the handler.
                work.result = t
                work.execute(38)
            }
            pc = next
        }
    }

    /**
     * Holds state shared by every instance and every call: the string table with its offset, and
     * the two ints that the programs pass between runs.
     */
    companion object {
        /**
         * loadTable sets this to 136; some decode offsets are this value ORed with a constant, so
         * changing it moves those strings.
         */
        private var tableOffset: Int = 0
        /**
         * Null only until the init block runs; decode and both programs read it.
         */
        private var dataTable: ByteArray? = null

        /**
         * Kotlin runs companion initializers in textual order, so the table is loaded before
         * savedState and lastState get their starting values.
         */
        init {
            loadTable()
        }

        /**
         * Starts at 0; handleResponse's -23 signal writes it, and invoke's -8 and handleResponse's
         * -31 read it.
         */
        private var savedState: Int = 0
        /**
         * Starts at 1; invoke's -9 and handleResponse's -32 write it, and handleResponse's -22
         * reads it.
         */
        private var lastState: Int = 1

        /** Decodes a string from [dataTable]; each decoded byte becomes one Latin-1 character. */
        private fun decode(offset: Short, seed: Short, lengthKey: Int): String {
            val table = dataTable
            // index is incremented before each table read after the first character, so reading
            // starts at offset + 5.
            var index = offset + 4
            // lengthKey must be below 358: a key of 358 makes the write to bytes[0] fail, and a
            // larger key gives a negative array size. For example, a key of 342 gives 16
            // characters.
            val length = 358 - lengthKey
            // The first character is seed + 44 truncated to a byte and uses no table entry.
            var current = seed + 44
            val bytes = ByteArray(length)
            var position: Int
            if (table == null) {
                current = index + current - 4
                position = 0
            } else {
                position = 0
            }
            while (true) {
                // toByte keeps only the low 8 bits, so the running value wraps modulo 256.
                bytes[position] = current.toByte()
                index++
                if (++position == length) {
                    // Masking with 0xff maps each byte to 0..255, so the string holds only Latin-1
                    // characters.
                    return String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
                }
                // Each next character is the previous running value plus the signed table byte
                // minus 4. For example, offset 356 with length key 342 reads table[361] through
                // table[375] for the 15 characters after the first.
                current = current + table!![index] - 4
            }
        }

        /**
         * Copies 710 bytes of the literal's ISO-8859-1 encoding into a new array, then stores the
         * array and offset 136. The last entry decode reads is offset + 3 + length, which must
         * stay below 710.
         */
        private fun loadTable() {
            val bytes = ByteArray(710)
            System.arraycopy(""
                .toByteArray(charset("ISO-8859-1")), 0, bytes, 0, 710)
            dataTable = bytes
            tableOffset = 136
        }
    }
}
