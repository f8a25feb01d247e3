/*
 * A two-argument suspend lambda that captures an Activity and a MockReader runs each of its four
 * entry points as a small interpreter. Each one decodes a program string from the shared byte
 * table, turns it into an IntArray with parseOpcodes, and walks that array with a program counter.
 * Every opcode goes to a fresh InternalReaderspinEmvListener1, and the entry point acts on
 * negative returned codes with jumps, value transfers or calls. invoke reaches runWithScope, which
 * reaches create and invokeSuspend, and invokeSuspend builds a DisableReaderCoroutine. The table
 * must be loaded before any decode, and lastResult and stateCode are shared by all instances.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package io.weldaria.softpos.kernelsdk.nfcreaders.readers

import android.app.Activity
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

/**
 * Each member runs as a flattened state machine: an encoded program is decoded into
 * opcodes, and every opcode is dispatched through [InternalReaderspinEmvListener1].
 */
internal class MockReaderDisableReader(
    private var activity: Activity?,
    private var reader: MockReader?,
    continuation: Continuation<in MockReaderDisableReader>?
) : SuspendLambda(2, continuation as Continuation<Any?>?), Function2<Any?, Any?, Any?> {

    /**
     * Per-instance integer written in invokeSuspend's -13 case from the listener's resultFlag and
     * read back in its -3 case as the listener operand, so it carries a value between two steps of
     * a program.
     */
    private var resultCode = 0

    /**
     * Holds what every instance shares: the byte table and its state value, filled once when the
     * class is first loaded, and two integers that the programs read and write across calls.
     */
    companion object {

        /**
         * Set to 223 by loadByteTable; several decode calls mask it with a constant to derive an
         * offset, length or seed, so changing it shifts all of those arguments.
         */
        private var tableState = 0
        /**
         * Read by decodeString and by direct lookups such as table[8] in every entry point; all of
         * them dereference it with !!, so a null here fails with a NullPointerException.
         */
        private var byteTable: ByteArray? = null

        /**
         * Kotlin runs companion property initializers and init blocks in textual order, so this
         * block must stay after tableState and byteTable; moving either declaration below it would
         * reset the value loadByteTable just stored.
         */
        init {
            loadByteTable()
        }

        /**
         * Shared by all instances with no synchronization; assigned from resultFlag in the -9, -10
         * and -27 cases and handed to the listener as its operand in invoke's -13 case.
         */
        private var lastResult = 0
        /**
         * Starts at 1 and is replaced only in invoke's -14 case; each entry point passes it to the
         * listener as the operand before opcode 5 in one of its cases.
         */
        private var stateCode = 1

        /** Decodes an encoded string out of [byteTable]. */
        private fun decodeString(offset: Int, length: Int, seed: Int): String {
            // The first output byte is seed + 44; each later byte adds the next table byte minus 6
            // to the previous one, so output byte k (k at least 1) depends on table entries 827 -
            // offset through 826 - offset + k.
            var currentByte = seed + 44
            // The pre-increment at the top of the loop makes the first table read land at 827 -
            // offset; for offset 565 the reads start at index 262 and cover length entries.
            var byteTableIdx = 826 - offset
            val table = byteTable
            // The result holds length + 1 bytes because the byte written before the length check
            // is kept; a negative length ends in an exception here or at the first write.
            val resultArray = ByteArray(length + 1)
            var resultIdx = 0

            // With no table only length 0 can finish: this adjustment applies, one byte is written
            // and returned before table!! is reached, and any longer length throws a
            // NullPointerException.
            if (table == null) {
                currentByte = currentByte + length - 6
            }

            while (true) {
                ++byteTableIdx
                resultArray[resultIdx] = currentByte.toByte()

                // This is the loop's only exit, so the result size is fixed by length and not by
                // any terminator in the table.
                if (resultIdx == length) {
                    // ISO-8859-1 maps each byte to exactly one char, so the string has length + 1
                    // characters, one per written byte.
                    return String(resultArray, Charsets.ISO_8859_1)
                }

                val delta = table!![byteTableIdx]
                ++resultIdx
                // toByte at the write keeps only the low 8 bits, so the running Int sum may leave
                // the byte range without changing the stored bytes.
                currentByte = currentByte + delta - 6
            }
        }

        /**
         * Table indices used across the class, up to 604 in direct lookups and 826 - offset +
         * length in decodeString, must fall within these 949 bytes.
         */
        private fun loadByteTable() {
            val targetByteArray = ByteArray(949)
            System.arraycopy("".toByteArray(Charsets.ISO_8859_1), 0, targetByteArray, 0, 949)

            byteTable = targetByteArray
            tableState = 223
        }

        /** Splits the decoded program through reflection and turns every part into an opcode. */
        private fun parseOpcodes(program: String): IntArray {
            val table = byteTable!!
            // The separator and every class and method name below come from decodeString with
            // fixed offsets and table-derived lengths and seeds, so editing the table changes
            // which members are looked up.
            val separator = decodeString(565, table[8].toInt(), table[8].toInt())
            val parts: Array<*>
            try {
                // The same class is resolved for the owner and the parameter type, and the method
                // is invoked with program as receiver and separator as argument; a result that is
                // not an array fails the cast with ClassCastException.
                val ownerClass = Class.forName(decodeString(565, table[23].toInt(), table[529].toInt()))
                val methodName = decodeString(550, table[98].toInt(), (table[98].toInt() or 0x43).toByte().toInt())
                val parameterType = Class.forName(decodeString(565, table[23].toInt(), table[529].toInt()))
                parts = ownerClass.getMethod(methodName, parameterType).invoke(program, separator) as Array<*>
            } catch (e: Throwable) {
                // Reflection wraps exceptions thrown by the invoked method in
                // InvocationTargetException; rethrowing its cause surfaces the original exception,
                // while lookup failures without a cause are rethrown unchanged.
                throw e.cause ?: e
            }

            // One opcode per part, in order, so a part's index is the program-counter value that
            // reaches it.
            val opcodes = IntArray(parts.size)
            for (index in parts.indices) {
                val part = parts[index]
                try {
                    // Each part passes through two reflective calls: a static one that yields a
                    // boxed value, then a no-argument method on that value whose result is cast to
                    // Int; any part that fails aborts the whole parse.
                    val parserClass = Class.forName(decodeString(546, table[26].toInt(), table[529].toInt()))
                    val parserName = decodeString(530, table[2].toInt(), (tableState and 0x16a).toByte().toInt())
                    val parameterType = Class.forName(decodeString(565, table[23].toInt(), table[529].toInt()))
                    val boxed = parserClass.getMethod(parserName, parameterType).invoke(null, part)
                    val unboxClass = Class.forName(decodeString(546, table[26].toInt(), table[529].toInt()))
                    val unboxName = decodeString(524, table[6].toInt(), (table[529] - 1).toByte().toInt())
                    opcodes[index] = unboxClass.getMethod(unboxName).invoke(boxed) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            return opcodes
        }
    }

    /**
     * Entry point for Function2: the two arguments go into a new listener with this instance, and
     * the program runs until case -7 returns the listener's resultObject. Case -4 reads three
     * values and calls runWithScope on the first with the other two, then hands the result back
     * through opcode 1.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val listener = InternalReaderspinEmvListener1(this, p1, p2)
        val table = byteTable!!
        // The program length is table[8] or 0x7a, so for a non-negative table[8] it lies between
        // 122 and 127; for example table[8] = 0 yields a 123-character program.
        val opcodes = parseOpcodes(decodeString(table[8].toInt(), table[8].toInt() or 0x7a, table[5].toInt()))
        // pc indexes opcodes directly; a jump target or step past the last index throws
        // ArrayIndexOutOfBoundsException.
        var pc = 0
        while (true) {
            // next is a var here so conditional cases can redirect the fall-through target, while
            // unconditional jumps set pc and continue.
            var next = pc + 1
            // Only the negative codes listed are handled here; any other returned value just
            // advances to the next opcode.
            when (listener.execute(opcodes[pc])) {
                -17 -> { pc = 12; continue }
                -16 -> { pc = 37; continue }
                -15 -> {
                    // Opcode 43 leaves a flag; zero sends execution to 36, any other value to pc +
                    // 1.
                    listener.execute(43)
                    if (listener.resultFlag == 0) {
                        next = 36
                    }
                }
                -14 -> {
                    // In every such case the operand matches the count of opcode 4 or 11 reads
                    // that follow, here one read via opcode 11, whose flag becomes the new
                    // stateCode.
                    listener.operand = 1
                    listener.execute(3)
                    listener.execute(11)
                    stateCode = listener.resultFlag
                }
                -13 -> {
                    // Hands the shared lastResult to the listener before opcode 5.
                    listener.operand = lastResult
                    listener.execute(5)
                }
                -12 -> { pc = 1; continue }
                -11 -> { pc = 26; continue }
                -10 -> {
                    // A zero flag from opcode 22 continues at 25, otherwise at pc + 1.
                    listener.execute(22)
                    if (listener.resultFlag == 0) {
                        next = 25
                    }
                }
                -9 -> {
                    listener.operand = 1
                    listener.execute(3)
                    listener.execute(11)
                    lastResult = listener.resultFlag
                }
                -8 -> {
                    listener.operand = stateCode
                    listener.execute(5)
                }
                -7 -> {
                    // The only normal exit of invoke; opcode 14 prepares the returned
                    // resultObject.
                    listener.execute(14)
                    return listener.resultObject
                }
                -6 -> { pc = 14; continue }
                -5 -> { pc = 27; continue }
                -4 -> {
                    // The three opcode 4 reads yield, in order, the lambda to run, the scope and
                    // the continuation; a value of another type fails its cast with
                    // ClassCastException.
                    listener.operand = 3
                    listener.execute(3)
                    listener.execute(4)
                    val lambda = listener.resultObject as MockReaderDisableReader
                    listener.execute(4)
                    val scope = listener.resultObject as CoroutineScope?
                    listener.execute(4)
                    // runWithScope's return value is handed back unchanged as listener input by
                    // opcode 1.
                    listener.inputObject = lambda.runWithScope(scope, listener.resultObject as Continuation<in Unit>?)
                    listener.execute(1)
                }
                -3, -2 -> {
                    // Cases -3 and -2 share one body: read one value and hand it straight back as
                    // input.
                    listener.operand = 1
                    listener.execute(3)
                    listener.execute(4)
                    listener.inputObject = listener.resultObject
                    listener.execute(1)
                }
                -1 -> { pc = 7; continue }
                else -> {}
            }
            pc = next
        }
    }

    /**
     * @suppress
     */
    fun runWithScope(scope: CoroutineScope?, continuation: Continuation<in Unit>?): Any? {
        // Runs its own program with the scope and continuation as listener arguments: case -2
        // calls create, -5 calls invokeSuspend on a lambda with a success Result, -4 reads a
        // static field, -8 returns and -14 throws.
        val listener = InternalReaderspinEmvListener1(this, scope, continuation)
        val table = byteTable!!
        val opcodes = parseOpcodes(decodeString(127, 127, table[5].toInt()))
        var pc = 0
        while (true) {
            // next is a val here, so conditional cases jump with continue instead of changing the
            // fall-through target.
            val next = pc + 1
            try {
                when (listener.execute(opcodes[pc])) {
                    -17 -> { pc = 36; continue }
                    -16 -> {
                        // The condition reduces to code == 79: flag 79 goes to 1 and every other
                        // value, 9 included, goes to 25.
                        listener.execute(6)
                        val code = listener.resultFlag
                        pc = if (code != 9 && code == 79) 1 else 25
                        continue
                    }
                    -15 -> {
                        listener.operand = 1
                        listener.execute(3)
                        listener.execute(4)
                        // Only the hash code of the value read reaches opcode 5 as operand; a null
                        // value throws NullPointerException at the !!.
                        listener.operand = listener.resultObject!!.hashCode()
                        listener.execute(5)
                    }
                    -14 -> {
                        listener.execute(14)
                        // Throws whatever opcode 14 left, or ClassCastException if it is not a
                        // Throwable; either may be caught by the handler below.
                        throw listener.resultObject as Throwable
                    }
                    -13 -> { pc = 37; continue }
                    -12 -> { pc = 39; continue }
                    -11 -> {
                        listener.execute(22)
                        if (listener.resultFlag == 0) {
                            pc = 23
                            continue
                        }
                    }
                    -10 -> {
                        listener.operand = 1
                        listener.execute(3)
                        listener.execute(11)
                        lastResult = listener.resultFlag
                    }
                    -9 -> {
                        listener.operand = stateCode
                        listener.execute(5)
                    }
                    -8 -> {
                        listener.execute(14)
                        return listener.resultObject
                    }
                    -7 -> { pc = 14; continue }
                    -6 -> { pc = 12; continue }
                    -5 -> {
                        listener.operand = 2
                        listener.execute(3)
                        listener.execute(4)
                        // Reads the lambda, then the value that is wrapped with Result.success,
                        // and runs invokeSuspend on that lambda.
                        val lambda = listener.resultObject as MockReaderDisableReader
                        listener.execute(4)
                        listener.inputObject = lambda.invokeSuspend(Result.success(listener.resultObject))
                        listener.execute(1)
                    }
                    -4 -> {
                        // Reads a static field through reflection with get(null); a missing class
                        // or field throws and reaches the handler below.
                        val holderClass = Class.forName(decodeString(250, table[4].toInt(), (-table[326]).toByte().toInt()))
                        listener.inputObject = holderClass.getField(decodeString(240, table[6].toInt(), table[302].toInt())).get(null)
                        listener.execute(1)
                    }
                    -3 -> {
                        listener.operand = 1
                        listener.execute(3)
                        listener.execute(4)
                        // The nullable cast lets null pass, while a value of another type throws
                        // ClassCastException.
                        listener.inputObject = listener.resultObject as MockReaderDisableReader?
                        listener.execute(1)
                    }
                    -2 -> {
                        listener.operand = 3
                        listener.execute(3)
                        listener.execute(4)
                        val lambda = listener.resultObject as MockReaderDisableReader
                        listener.execute(4)
                        val value = listener.resultObject
                        listener.execute(4)
                        // Reads the lambda, the value and the completion in that order and calls
                        // create; the continuation it returns is the next input.
                        listener.inputObject = lambda.create(value, listener.resultObject as Continuation<*>)
                        listener.execute(1)
                    }
                    -1 -> { pc = 8; continue }
                    else -> {}
                }
                pc = next
            } catch (e: Throwable) {
                // Only failures while next is 32 to 36, that is at pc 31 to 35, are handled: the
                // throwable becomes input, opcode 30 runs and execution resumes at 24. For example
                // a failure at pc 33 gives next 34 and continues at 24, while one at pc 20
                // propagates.
                if (next < 32 || next > 36) {
                    throw e
                }
                listener.inputObject = e
                listener.execute(30)
                pc = 24
            }
        }
    }

    /**
     * @suppress
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        // Builds a new lambda for a value and completion: cases -2 and -3 read an instance's
        // activity and reader, -4 constructs a MockReaderDisableReader from three values, and -8
        // returns the listener's result as a Continuation.
        val listener = InternalReaderspinEmvListener1(this, value, completion)
        val table = byteTable!!
        // With tableState at 223, the offset is 223 and 0x3eb = 203 and the length 223 and 0x16c =
        // 76, so the decoded program has 77 characters.
        val opcodes = parseOpcodes(decodeString(tableState and 0x3eb, tableState and 0x16c, table[5].toInt()))
        var pc = 0
        while (true) {
            val next = pc + 1
            when (listener.execute(opcodes[pc])) {
                -13 -> { pc = 14; continue }
                -12 -> { pc = 24; continue }
                -11 -> {
                    // A zero flag from opcode 22 jumps to 23; otherwise execution falls through to
                    // pc + 1.
                    listener.execute(22)
                    if (listener.resultFlag == 0) {
                        pc = 23
                        continue
                    }
                }
                -10 -> {
                    listener.operand = 1
                    listener.execute(3)
                    listener.execute(11)
                    lastResult = listener.resultFlag
                }
                -9 -> {
                    listener.operand = stateCode
                    listener.execute(5)
                }
                -8 -> {
                    listener.execute(14)
                    // The generic argument is erased, so only the Continuation type is checked;
                    // any other result throws ClassCastException.
                    return listener.resultObject as Continuation<Unit>
                }
                -7 -> { pc = 1; continue }
                -6 -> { pc = 16; continue }
                -5 -> {
                    listener.operand = 1
                    listener.execute(3)
                    listener.execute(4)
                    listener.inputObject = listener.resultObject
                    listener.execute(1)
                }
                -4 -> {
                    listener.operand = 3
                    listener.execute(3)
                    listener.execute(4)
                    // Three reads in order give the activity, the reader and the completion, and
                    // the new instance captures them as received.
                    val newActivity = listener.resultObject as Activity?
                    listener.execute(4)
                    val newReader = listener.resultObject as MockReader?
                    listener.execute(4)
                    listener.inputObject = MockReaderDisableReader(
                        newActivity,
                        newReader,
                        listener.resultObject as Continuation<in MockReaderDisableReader>?
                    )
                    listener.execute(1)
                }
                -3 -> {
                    listener.operand = 1
                    listener.execute(3)
                    listener.execute(4)
                    // Reads the private reader of the instance supplied by the listener, which
                    // need not be this one; null or another type throws.
                    listener.inputObject = (listener.resultObject as MockReaderDisableReader).reader
                    listener.execute(1)
                }
                -2 -> {
                    listener.operand = 1
                    listener.execute(3)
                    listener.execute(4)
                    listener.inputObject = (listener.resultObject as MockReaderDisableReader).activity
                    listener.execute(1)
                }
                -1 -> { pc = 9; continue }
                else -> {}
            }
            pc = next
        }
    }

    /**
     * @suppress
     */
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // Result.value is internal to the standard library and is reachable because of the
        // file-level suppressions; the raw value goes to the listener along with this instance.
        val listener = InternalReaderspinEmvListener1(this, result.value)
        val table = byteTable!!
        // 823 and 0x5ca is 258, so this program has 259 characters, longer than any other program
        // in the class.
        val opcodes = parseOpcodes(decodeString(823, 823 and 0x5ca, table[5].toInt()))
        var pc = 0
        while (true) {
            val next = pc + 1
            try {
                when (listener.execute(opcodes[pc])) {
                    -38 -> { pc = 72; continue }
                    -37 -> {
                        listener.execute(6)
                        // Flag 84 jumps to 30; every other value jumps to 42.
                        pc = if (listener.resultFlag != 84) 42 else 30
                        continue
                    }
                    -36 -> { pc = 67; continue }
                    -35 -> {
                        listener.execute(6)
                        val code = listener.resultFlag
                        // The condition reduces to code == 39: flag 39 goes to 25 and every other
                        // value, 16 included, goes to 52.
                        pc = if (code != 16 && code == 39) 25 else 52
                        continue
                    }
                    -34 -> { pc = 38; continue }
                    -33 -> { pc = 66; continue }
                    -32 -> {
                        listener.execute(22)
                        if (listener.resultFlag == 0) {
                            pc = 65
                            continue
                        }
                    }
                    -31 -> {
                        listener.operand = 1
                        listener.execute(3)
                        listener.execute(4)
                        // As in runWithScope's -15 case, only the hash code is passed on, and a
                        // null value throws at the !!.
                        listener.operand = listener.resultObject!!.hashCode()
                        listener.execute(5)
                    }
                    -30 -> { pc = 68; continue }
                    -29 -> { pc = 70; continue }
                    -28 -> {
                        listener.execute(22)
                        // A zero flag from opcode 22 jumps to 50; otherwise execution falls
                        // through.
                        if (listener.resultFlag == 0) {
                            pc = 50
                            continue
                        }
                    }
                    -27 -> {
                        listener.operand = 1
                        listener.execute(3)
                        listener.execute(11)
                        lastResult = listener.resultFlag
                    }
                    -26 -> {
                        listener.operand = stateCode
                        listener.execute(5)
                    }
                    -25 -> { pc = 30; continue }
                    -24 -> { pc = 1; continue }
                    -23 -> {
                        listener.execute(14)
                        // Throws whatever opcode 14 left; the handler below may intercept it when
                        // pc is in its range.
                        throw listener.resultObject as Throwable
                    }
                    -22 -> {
                        listener.operand = 1
                        listener.execute(3)
                        listener.execute(4)
                        val argument = listener.resultObject
                        listener.inputObject = try {
                            // Creates an instance of a reflectively resolved class through its
                            // one-argument constructor, passing the value read; constructor
                            // exceptions are unwrapped as elsewhere.
                            val targetClass = Class.forName(decodeString(233, table[539].toInt(), table[529].toInt()))
                            val parameterType = Class.forName(decodeString(565, table[23].toInt(), table[529].toInt()))
                            targetClass.getDeclaredConstructor(parameterType).newInstance(argument)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        listener.execute(1)
                    }
                    -21 -> {
                        // Fixed message handed to the listener as input; its use depends on the
                        // opcodes that follow.
                        listener.inputObject = "call to 'resume' before 'invoke' with coroutine"
                        listener.execute(1)
                    }
                    -20 -> {
                        val holderClass = Class.forName(decodeString(250, table[4].toInt(), (-table[326]).toByte().toInt()))
                        listener.inputObject = holderClass.getField(decodeString(240, table[6].toInt(), table[302].toInt())).get(null)
                        listener.execute(1)
                    }
                    -19 -> { pc = 57; continue }
                    -18 -> {
                        listener.execute(14)
                        return listener.resultObject
                    }
                    -17 -> { pc = 73; continue }
                    -16 -> { pc = 75; continue }
                    -15 -> {
                        listener.execute(12)
                        // A zero flag from opcode 12 jumps to 24; otherwise execution falls
                        // through.
                        if (listener.resultFlag == 0) {
                            pc = 24
                            continue
                        }
                    }
                    -14 -> {
                        listener.operand = 3
                        listener.execute(3)
                        listener.execute(4)
                        val first = listener.resultObject
                        listener.execute(4)
                        val second = listener.resultObject
                        listener.execute(4)
                        val third = listener.resultObject
                        // Calls a static three-parameter method found by reflection with the three
                        // values read in order; its return value becomes the input.
                        listener.inputObject = try {
                            val ownerClass = Class.forName(decodeString(379, table[431].toInt(), (-table[326]).toByte().toInt()))
                            val methodName = decodeString(351, table[4].toInt(), (table[4].toInt() or 0x41).toByte().toInt())
                            val firstType = Class.forName(decodeString(341, table[290].toInt(), (-table[326]).toByte().toInt()))
                            val secondType = Class.forName(decodeString(308, table[302].toInt(), (-table[326]).toByte().toInt()))
                            val thirdType = Class.forName(decodeString(279, table[302].toInt(), (-table[326]).toByte().toInt()))
                            ownerClass.getMethod(methodName, firstType, secondType, thirdType).invoke(null, first, second, third)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        listener.execute(1)
                    }
                    -13 -> {
                        listener.operand = 2
                        listener.execute(3)
                        listener.execute(4)
                        val lambda = listener.resultObject as MockReaderDisableReader
                        listener.execute(11)
                        // Stores the flag in the lambda read first, which may be another instance;
                        // case -3 reads it back.
                        lambda.resultCode = listener.resultFlag
                    }
                    -12, -11, -7 -> {
                        listener.operand = 1
                        listener.execute(3)
                        listener.execute(4)
                        listener.inputObject = listener.resultObject
                        listener.execute(1)
                    }
                    -10 -> {
                        listener.operand = 3
                        listener.execute(3)
                        listener.execute(4)
                        val newActivity = listener.resultObject as Activity?
                        listener.execute(4)
                        val newReader = listener.resultObject as MockReader?
                        listener.execute(4)
                        // The activity, reader and continuation read in order become the arguments
                        // of a new DisableReaderCoroutine.
                        val newContinuation = listener.resultObject as Continuation<in DisableReaderCoroutine>?
                        listener.inputObject = DisableReaderCoroutine(newActivity, newReader, newContinuation)
                        listener.execute(1)
                    }
                    -9 -> {
                        listener.operand = 1
                        listener.execute(3)
                        listener.execute(4)
                        listener.inputObject = (listener.resultObject as MockReaderDisableReader).reader
                        listener.execute(1)
                    }
                    -8 -> {
                        listener.operand = 1
                        listener.execute(3)
                        listener.execute(4)
                        listener.inputObject = (listener.resultObject as MockReaderDisableReader).activity
                        listener.execute(1)
                    }
                    -6 -> {
                        listener.inputObject = try {
                            val ownerClass = Class.forName(decodeString(414, table[302].toInt(), (-table[326]).toByte().toInt()))
                            // A static no-argument call whose return value becomes the input.
                            ownerClass.getMethod(decodeString(385, table[2].toInt(), table[316].toInt())).invoke(null)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        listener.execute(1)
                    }
                    -5 -> {
                        listener.operand = 1
                        listener.execute(3)
                        listener.execute(4)
                        val argument = listener.resultObject
                        try {
                            val ownerClass = Class.forName(decodeString(456, table[20].toInt(), (-table[326]).toByte().toInt()))
                            val methodName = decodeString(442, table[15].toInt(), (tableState and 0x168).toByte().toInt())
                            val parameterType = Class.forName(decodeString(429, table[23].toInt(), table[529].toInt()))
                            // A static one-argument call whose result is discarded; unlike the
                            // other reflective cases, nothing is handed back with opcode 1.
                            ownerClass.getMethod(methodName, parameterType).invoke(null, argument)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    -4 -> {
                        listener.execute(6)
                        val code = listener.resultFlag
                        // Three-way branch on opcode 6's flag: 0 goes to 5, 1 goes to 27 and any
                        // other value to 32.
                        pc = if (code != 0) {
                            if (code != 1) 32 else 27
                        } else {
                            5
                        }
                        continue
                    }
                    -3 -> {
                        listener.operand = 1
                        listener.execute(3)
                        listener.execute(4)
                        // Passes the resultCode stored by case -13 to the listener as operand for
                        // opcode 5.
                        listener.operand = (listener.resultObject as MockReaderDisableReader).resultCode
                        listener.execute(5)
                    }
                    -2 -> {
                        listener.inputObject = try {
                            val ownerClass = Class.forName(decodeString(517, table[604] - 1, (-table[326]).toByte().toInt()))
                            ownerClass.getMethod(decodeString(477, table[351].toInt(), table[316].toInt())).invoke(null)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        listener.execute(1)
                    }
                    -1 -> { pc = 35; continue }
                    else -> {}
                }
                pc = next
            } catch (e: Throwable) {
                // Only failures at pc 52 to 56 are handled, resuming at 51 after opcode 30; for
                // example a failure at pc 54 gives next 55 and continues at 51.
                if (next < 53 || next > 57) {
                    throw e
                }
                listener.inputObject = e
                listener.execute(30)
                pc = 51
            }
        }
    }

}
