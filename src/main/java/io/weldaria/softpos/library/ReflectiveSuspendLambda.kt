/*
 * Runs a coroutine lambda whose four entry points (invoke, the scope-and-continuation invoke,
 * create and invokeSuspend) all follow the same pattern. Each one gets a status object from
 * checkDeviceStatus and rebuilds a program string and an argument string from the companion's byte
 * table. It turns the program into an Int opcode array through reflectively resolved methods, then
 * loops, feeding opcodes to status.execute and branching on the code each call returns. The
 * companion's table, keyMask, staticRegister and staticFlag are shared by every instance and every
 * entry point, so a branch in one method can change what another later reads. Lambdas reach each
 * other through branches that call create, invoke or invokeSuspend on a lambda taken from status.
 * The suppressions let the class extend the library-internal SuspendLambda and read the internal
 * Result.value.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "UNCHECKED_CAST")

package io.weldaria.softpos.library

import android.graphics.Color
import android.media.AudioTrack
import android.view.ViewConfiguration
import io.weldaria.softpos.b.MethodLookup
import java.lang.reflect.Method
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

/**
 * Arity 2 is handed to SuspendLambda to match Function2, and the continuation is cast to
 * Continuation<Any?> because that is the type the superclass constructor takes. receiver is
 * whatever value the constructor got. create's -3 branch builds new instances with a value read
 * from status, and the -2 branch of create and the -6 branch of invokeSuspend read receiver back
 * from a lambda taken from status.
 */
class ReflectiveSuspendLambda(
    private var receiver: Any?,
    continuation: Continuation<in ReflectiveSuspendLambda>?
) :
    SuspendLambda(2, continuation as Continuation<Any?>?), Function2<Any?, Any?, Any?> {

    /**
     * Read only by the -3 branch of invokeSuspend and written only by its -11 branch. In both
     * cases the lambda is one obtained from status, not necessarily this instance.
     */
    private var label: Int = 0

    companion object {

        /**
         * Every decode call walks this table, and every entry point dereferences it with !!. It
         * therefore has to be filled before any instance method runs, which the companion's init
         * block does first.
         */
        private var encodedBytes: ByteArray? = null
        /**
         * Combined with fixed constants to derive decode starts and lengths. After loadData it
         * holds 251, so for example 251 and 0x14e gives 74, the start used for every argument
         * string.
         */
        private var keyMask: Int = 0
        /**
         * Written from intResult by the -9 branch of invoke, the -10 branch of the operator
         * invoke, the -9 branch of create and the -25 branch of invokeSuspend. It is read only by
         * invokeSuspend's -30 branch.
         */
        private var staticRegister: Int = 0
        /**
         * Starts at 1 and is written only by invokeSuspend's -31 branch. It is read by invoke's
         * -8, the operator invoke's -9, create's -8 and invokeSuspend's -24 branches.
         */
        private var staticFlag: Int = 0

        /**
         * Order matters: keyMask is zeroed before loadData replaces it with 251, and the two
         * shared registers get their starting values of 0 and 1 only after the table is in place.
         */
        init {
            keyMask = 0
            // loadData assigns keyMask itself, so the zero set just above holds only until this
            // call returns.
            loadData()
            staticRegister = 0
            staticFlag = 1
        }

        /**
         * Rebuilds a string from [encodedBytes]: each byte is the previous one
         * plus a table delta minus 6.
         */
        @JvmStatic
        private fun decode(
            start: Int,
            length: Int,
            offset: Int,
            out: Array<Any?>
        ) {
            // The caller picks where the walk starts with offset and the first output byte with
            // start. Offset 853 begins at table[0] and offset 849 at table[4]. A start of 18 makes
            // the first byte 100.
            var index = 853 - offset
            var value = 118 - start
            val table = encodedBytes
            // One slot more than length, because the walk writes positions 0 through length
            // inclusive. For example, a length of 5 yields six characters.
            val bytes = ByteArray(length + 1)
            var delta = 0
            var position: Int
            var finished = false
            if (table == null) {
                delta = value
                value = length
                position = 0
            } else {
                val current = 0
                // The first byte is value itself. A length of 0 stops right here with a
                // one-character result and reads nothing from the table.
                bytes[current] = value.toByte()
                position = current + 1
                if (current == length) {
                    finished = true
                } else {
                    // The first delta comes from table[853 - offset]. Each later pass reads the
                    // next index.
                    delta = table[index].toInt()
                }
            }
            // Each pass advances index and adds the previous delta minus 6, truncating to a byte,
            // so the arithmetic wraps. A value of 120 with a delta of 20 gives 120 + 20 - 6 = 134,
            // which is stored as -122.
            while (!finished) {
                index++
                value = value + delta - 6
                val current = position
                bytes[current] = value.toByte()
                position = current + 1
                // The test runs after the write, so the byte at position length is kept and no
                // table entry past it is read.
                if (current == length) {
                    break
                }
                delta = table!![index].toInt()
            }
            // ISO-8859-1 maps every byte to exactly one char, so negative bytes become chars 128
            // to 255 and the returned string always has length + 1 characters.
            out[0] = String(bytes, Charsets.ISO_8859_1)
        }

        /**
         * Fills a 989-byte array from the literal's ISO-8859-1 bytes and publishes it as
         * encodedBytes. Only then does it set keyMask to 251, so decode callers see the table and
         * the mask together.
         */
        @JvmStatic
        internal fun loadData() {
            val bytes = ByteArray(989)
            System.arraycopy(""
                .toByteArray(Charsets.ISO_8859_1), 0, bytes, 0, 989)
            encodedBytes = bytes
            keyMask = 251
        }
    }

    /**
     * Entry point for Function2 calls. The two arguments go only to checkDeviceStatus, and the
     * opcode program reaches them, if at all, through the returned status. The method returns only
     * from the -7 branch, with status.objectResult; otherwise it leaves through an exception.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val status = checkDeviceStatus(this, p1, p2)
        val data = encodedBytes!!
        // The program start is the byte at data[1] negated and truncated back to a byte, so
        // -(-128) wraps to -128.
        val key = (-data[1]).toByte()
        val currentMask = keyMask
        val programOffset = data[8].toShort()
        val programOut = arrayOfNulls<Any>(1)
        // With keyMask at 251, 251 and 0x38c is 136, so this program string has 137 characters.
        // Its offset is the signed byte data[8], widened to Int.
        decode(key.toInt(), (currentMask and 0x38c).toShort().toInt(), programOffset.toInt(), programOut)
        val program = programOut[0] as String
        val argumentLength = data[8].toShort()
        val argumentOut = arrayOfNulls<Any>(1)
        // All four entry points decode the argument with the same start, length and offset, so
        // every program string is handed the same argument.
        decode((currentMask and 0x14e).toByte().toInt(), argumentLength.toInt(),
            (argumentLength.toInt() or 0x257).toShort().toInt(), argumentOut)
        val argument = argumentOut[0] as String

        // The program text is split into tokens, each converted to an opcode.
        val tokens: Array<*>
        // The owner class and the single parameter type are decoded from identical arguments
        // (data[9], data[27], 599), so the resolved method takes a parameter of its own class. It
        // is invoked on program with argument, and the cast below fails unless it returns an
        // array.
        try {
            val args = arrayOf<Any?>(argument)
            val ownerOut = arrayOfNulls<Any>(1)
            decode(data[9].toInt(), data[27].toInt(), 599, ownerOut)
            val ownerClass = Class.forName(ownerOut[0] as String)
            val methodNameOut = arrayOfNulls<Any>(1)
            decode(data[182].toInt(), data[100].toInt(), 584, methodNameOut)
            val methodName = methodNameOut[0] as String
            val parameterTypes = arrayOfNulls<Class<*>>(1)
            val parameterTypeOut = arrayOfNulls<Any>(1)
            decode(data[9].toInt(), data[27].toInt(), 599, parameterTypeOut)
            parameterTypes[0] = Class.forName(parameterTypeOut[0] as String)
            tokens = ownerClass.getMethod(methodName, *parameterTypes).invoke(program, *args) as Array<*>
        } catch (e: Throwable) {
            // Reflective calls wrap failures in InvocationTargetException. Rethrowing the cause
            // shows callers the original exception, and an exception with no cause is rethrown as
            // it is.
            throw e.cause ?: e
        }
        // Opcodes keep token order, and the dispatch loop addresses them by index starting at 0.
        val opcodes = IntArray(tokens.size)
        for (index in tokens.indices) {
            val token = tokens[index]
            val opcode: Int
            try {
                val args = arrayOf(token)
                val table = encodedBytes!!
                // Two reflective steps convert each token. A static one-parameter method on the
                // class decoded from (9, 30, 580) turns it into an object, and a no-argument
                // method on the class decoded from those same arguments returns it as an Int.
                // Every name is decoded again for each token, so the work grows with the number of
                // tokens.
                val converterOut = arrayOfNulls<Any>(1)
                decode(table[9].toInt(), table[30].toInt(), 580, converterOut)
                val converterClass = Class.forName(converterOut[0] as String)
                val convertNameOut = arrayOfNulls<Any>(1)
                decode(table[8].toInt(), table[53].toInt(), 564, convertNameOut)
                val convertName = convertNameOut[0] as String
                val convertTypes = arrayOfNulls<Class<*>>(1)
                val convertTypeOut = arrayOfNulls<Any>(1)
                decode(table[9].toInt(), table[27].toInt(), 599, convertTypeOut)
                convertTypes[0] = Class.forName(convertTypeOut[0] as String)
                val boxed = converterClass.getMethod(convertName, *convertTypes).invoke(null, *args)
                val boxedClassOut = arrayOfNulls<Any>(1)
                decode(table[9].toInt(), table[30].toInt(), 580, boxedClassOut)
                val boxedClass = Class.forName(boxedClassOut[0] as String)
                val unboxNameOut = arrayOfNulls<Any>(1)
                decode(table[11].toInt(), table[6].toInt(), 558, unboxNameOut)
                // A return value that is not an Int makes this cast throw ClassCastException,
                // which has no cause and so is rethrown unchanged.
                opcode = boxedClass.getMethod(unboxNameOut[0] as String).invoke(boxed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            opcodes[index] = opcode
        }

        var position = 0
        while (true) {
            // next is fixed before the call, so a branch that only runs side effects moves on to
            // the following opcode. A jump branch overwrites position and continues instead.
            val next = position + 1
            try {
                // The code execute returns selects a branch. A code with no matching branch acts
                // as a plain step to next.
                val action = status.execute(opcodes[position])
                // position is set to 21 before dispatch. A branch that continues without naming a
                // target, as -11 does, therefore jumps to opcode 21, while a branch that finishes
                // normally has this value replaced by next.
                position = 21
                when (action) {
                    -18 -> {
                        position = 38
                        continue
                    }
                    -17 -> {
                        status.execute(7)
                        val flag = status.intResult
                        // The two tests reduce to flag == 1, which jumps to 34. Every other value,
                        // including 0, jumps to 11.
                        if (flag != 0 && flag == 1) {
                            position = 34
                            continue
                        }
                        position = 11
                        continue
                    }
                    -16 -> {
                        status.execute(13)
                        // Whatever opcode 13 leaves in objectResult is thrown directly. If it is
                        // not a Throwable, the cast raises ClassCastException instead.
                        throw status.objectResult as Throwable
                    }
                    -15 -> {
                        position = 39
                        continue
                    }
                    -14 -> {
                        position = 41
                        continue
                    }
                    -13 -> {
                        status.execute(21)
                        // A zero intResult from opcode 21 jumps to 32. Any other value falls
                        // through to next.
                        if (status.intResult == 0) {
                            position = 32
                            continue
                        }
                    }
                    -12 -> {
                        position = 1
                        continue
                    }
                    -11 -> continue
                    -10 -> {
                        status.execute(21)
                        // Same test as the -13 branch, but zero jumps to 20.
                        if (status.intResult == 0) {
                            position = 20
                            continue
                        }
                    }
                    -9 -> {
                        // Sets intOperand to 1 and runs opcodes 4 and 10. The int result is kept
                        // in the companion, where every instance's later runs can read it.
                        status.intOperand = 1
                        status.execute(4)
                        status.execute(10)
                        staticRegister = status.intResult
                    }
                    -8 -> {
                        // Hands the shared staticFlag to status through intOperand before opcode 6
                        // runs.
                        status.intOperand = staticFlag
                        status.execute(6)
                    }
                    -7 -> {
                        status.execute(13)
                        // The only normal exit of this method: whatever opcode 13 leaves in
                        // objectResult is returned unchanged.
                        return status.objectResult
                    }
                    -6 -> {
                        position = 13
                        continue
                    }
                    -5 -> {
                        position = 22
                        continue
                    }
                    -4 -> {
                        // Setting intOperand to 3 before opcode 4 is followed by three opcode-5
                        // reads, taken in order as lambda, scope and continuation. The lambda's
                        // operator invoke result goes back through objectOperand and opcode 1, and
                        // a null lambda throws NullPointerException at !!.
                        status.intOperand = 3
                        status.execute(4)
                        status.execute(5)
                        val lambda = status.objectResult as ReflectiveSuspendLambda?
                        status.execute(5)
                        val scope = status.objectResult as CoroutineScope?
                        status.execute(5)
                        status.objectOperand = lambda!!.invoke(scope,
                            status.objectResult as Continuation<in Unit>?)
                        status.execute(1)
                    }
                    -3 -> {
                        // This branch and the -2 branch run identical steps: one opcode-5 read
                        // whose objectResult is passed straight back through objectOperand and
                        // opcode 1.
                        status.intOperand = 1
                        status.execute(4)
                        status.execute(5)
                        status.objectOperand = status.objectResult
                        status.execute(1)
                    }
                    -2 -> {
                        status.intOperand = 1
                        status.execute(4)
                        status.execute(5)
                        status.objectOperand = status.objectResult
                        status.execute(1)
                    }
                    -1 -> {
                        position = 8
                        continue
                    }
                }
                // Reached only by branches that did not continue. That covers -13 and -10 when
                // their test fails, and any code without a branch.
                position = next
            } catch (e: Throwable) {
                // Only exceptions raised while running opcodes at positions 34 through 37 (next
                // from 35 to 38) are handled. There, the exception goes to status as
                // objectOperand, opcode 32 runs, and execution resumes at 33. Any other exception
                // propagates to the caller.
                if (next < 35 || next > 38) {
                    throw e
                }
                status.objectOperand = e
                status.execute(32)
                position = 33
            }
        }
    }

    /**
     * Reached from the -4 branch of invoke. The scope and continuation go only to
     * checkDeviceStatus, and the method returns only from its -8 branch.
     */
    operator fun invoke(scope: CoroutineScope?, continuation: Continuation<in Unit>?): Any? {
        val status = checkDeviceStatus(this, scope, continuation)
        val data = encodedBytes!!
        val key = (-data[1]).toByte()
        val programOut = arrayOfNulls<Any>(1)
        // Length and offset are fixed here, 149 and 166. This program therefore always has 150
        // characters, starting its walk at table index 687, whatever keyMask holds.
        decode(key.toInt(), 149, 166, programOut)
        val program = programOut[0] as String
        // With keyMask at 251 this start is 74, the same value the other entry points compute
        // inline.
        val argumentStart = (keyMask and 0x14e).toByte()
        val argumentLength = data[8].toShort()
        val argumentOut = arrayOfNulls<Any>(1)
        decode(argumentStart.toInt(), argumentLength.toInt(),
            (argumentLength.toInt() or 0x257).toShort().toInt(), argumentOut)
        val argument = argumentOut[0] as String

        // The program text is split into tokens, each converted to an opcode.
        val tokens: Array<*>
        // Same resolution as in invoke(p1, p2): the decoded method runs on program with argument
        // and must return an array.
        try {
            val args = arrayOf<Any?>(argument)
            val ownerOut = arrayOfNulls<Any>(1)
            decode(data[9].toInt(), data[27].toInt(), 599, ownerOut)
            val ownerClass = Class.forName(ownerOut[0] as String)
            val methodNameOut = arrayOfNulls<Any>(1)
            decode(data[182].toInt(), data[100].toInt(), 584, methodNameOut)
            val methodName = methodNameOut[0] as String
            val parameterTypes = arrayOfNulls<Class<*>>(1)
            val parameterTypeOut = arrayOfNulls<Any>(1)
            decode(data[9].toInt(), data[27].toInt(), 599, parameterTypeOut)
            parameterTypes[0] = Class.forName(parameterTypeOut[0] as String)
            tokens = ownerClass.getMethod(methodName, *parameterTypes).invoke(program, *args) as Array<*>
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // One opcode per token, converted below with the same two-step reflective lookup as the
        // other entry points.
        val opcodes = IntArray(tokens.size)
        for (index in tokens.indices) {
            val token = tokens[index]
            val opcode: Int
            // A failure in either reflective step reaches the caller as its underlying cause, when
            // it has one.
            try {
                val args = arrayOf(token)
                val table = encodedBytes!!
                val converterOut = arrayOfNulls<Any>(1)
                decode(table[9].toInt(), table[30].toInt(), 580, converterOut)
                val converterClass = Class.forName(converterOut[0] as String)
                val convertNameOut = arrayOfNulls<Any>(1)
                decode(table[8].toInt(), table[53].toInt(), 564, convertNameOut)
                val convertName = convertNameOut[0] as String
                val convertTypes = arrayOfNulls<Class<*>>(1)
                val convertTypeOut = arrayOfNulls<Any>(1)
                decode(table[9].toInt(), table[27].toInt(), 599, convertTypeOut)
                convertTypes[0] = Class.forName(convertTypeOut[0] as String)
                val boxed = converterClass.getMethod(convertName, *convertTypes).invoke(null, *args)
                val boxedClassOut = arrayOfNulls<Any>(1)
                decode(table[9].toInt(), table[30].toInt(), 580, boxedClassOut)
                val boxedClass = Class.forName(boxedClassOut[0] as String)
                val unboxNameOut = arrayOfNulls<Any>(1)
                decode(table[11].toInt(), table[6].toInt(), 558, unboxNameOut)
                opcode = boxedClass.getMethod(unboxNameOut[0] as String).invoke(boxed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            opcodes[index] = opcode
        }

        // Unlike invoke(p1, p2), nothing presets position before dispatch here. A branch that
        // neither assigns position nor continues simply steps to next.
        var position = 0
        while (true) {
            val next = position + 1
            try {
                when (status.execute(opcodes[position])) {
                    -19 -> {
                        position = 41
                        continue
                    }
                    -18 -> {
                        // Any nonzero intResult from opcode 7 jumps to 33, and zero jumps to 1.
                        status.execute(7)
                        if (status.intResult != 0) {
                            position = 33
                            continue
                        }
                        position = 1
                        continue
                    }
                    -17 -> {
                        status.execute(13)
                        throw status.objectResult as Throwable
                    }
                    -16 -> {
                        position = 42
                        continue
                    }
                    -15 -> {
                        position = 44
                        continue
                    }
                    -14 -> {
                        status.execute(21)
                        // A zero intResult from opcode 21 jumps to 31. Otherwise execution steps
                        // to next.
                        if (status.intResult == 0) {
                            position = 31
                            continue
                        }
                    }
                    -13 -> {
                        position = 10
                        continue
                    }
                    -12 -> {
                        position = 22
                        continue
                    }
                    -11 -> {
                        status.execute(21)
                        // Same test as the -14 branch, but zero jumps to 21.
                        if (status.intResult == 0) {
                            position = 21
                            continue
                        }
                    }
                    -10 -> {
                        // Runs opcodes 4 and 10 with intOperand 1 and stores the result in the
                        // shared staticRegister.
                        status.intOperand = 1
                        status.execute(4)
                        status.execute(10)
                        staticRegister = status.intResult
                    }
                    -9 -> {
                        // Gives status the shared staticFlag as intOperand for opcode 6.
                        status.intOperand = staticFlag
                        status.execute(6)
                    }
                    -8 -> {
                        // The only normal exit: opcode 13's objectResult is returned unchanged.
                        status.execute(13)
                        return status.objectResult
                    }
                    -7 -> {
                        position = 23
                        continue
                    }
                    -6 -> {
                        position = 12
                        continue
                    }
                    -5 -> {
                        // Setting intOperand to 2 precedes two opcode-5 reads. The first must be a
                        // ReflectiveSuspendLambda. The second is wrapped in Result.success and
                        // passed to that lambda's invokeSuspend, whose return goes back through
                        // objectOperand.
                        status.intOperand = 2
                        status.execute(4)
                        status.execute(5)
                        val lambda = status.objectResult as ReflectiveSuspendLambda?
                        status.execute(5)
                        status.objectOperand = lambda!!.invokeSuspend(Result.success(status.objectResult))
                        status.execute(1)
                    }
                    -4 -> {
                        // Reads a public field through reflection. The class name is decoded from
                        // table bytes 7, 4 and 38, and the field name from table[842]. get(null)
                        // only works for a static field.
                        val table = encodedBytes!!
                        val ownerStart = table[7]
                        val ownerLength = table[4].toShort()
                        val ownerOffset = table[38].toShort()
                        val ownerOut = arrayOfNulls<Any>(1)
                        decode(ownerStart.toInt(), ownerLength.toInt(), ownerOffset.toInt(), ownerOut)
                        val ownerClass = Class.forName(ownerOut[0] as String)
                        val fieldStart = table[842]
                        val fieldLength = table[6].toShort()
                        val fieldNameOut = arrayOfNulls<Any>(1)
                        // Length and offset are both table[6], so the walk for the field name
                        // starts at index 853 - table[6].
                        decode(fieldStart.toInt(), fieldLength.toInt(), fieldLength.toInt(), fieldNameOut)
                        status.objectOperand = ownerClass.getField(fieldNameOut[0] as String).get(null)
                        status.execute(1)
                    }
                    -3 -> {
                        // The read object is cast to ReflectiveSuspendLambda before being passed
                        // back. Another type throws ClassCastException here, while null passes the
                        // cast.
                        status.intOperand = 1
                        status.execute(4)
                        status.execute(5)
                        status.objectOperand = status.objectResult as ReflectiveSuspendLambda?
                        status.execute(1)
                    }
                    -2 -> {
                        // Three reads give the lambda, the value and the completion. The lambda's
                        // create builds the Continuation handed back to status, and a null lambda
                        // fails at !!.
                        status.intOperand = 3
                        status.execute(4)
                        status.execute(5)
                        val lambda = status.objectResult as ReflectiveSuspendLambda?
                        status.execute(5)
                        val value = status.objectResult
                        status.execute(5)
                        status.objectOperand = lambda!!.create(value,
                            status.objectResult as Continuation<*>)
                        status.execute(1)
                    }
                    -1 -> {
                        position = 7
                        continue
                    }
                }
                position = next
            } catch (e: Throwable) {
                // Only positions 37 through 40 are handled. position is set to 32 before opcode 32
                // runs, and an exception thrown by that call leaves the method, because the catch
                // block is not itself guarded.
                if (next < 38 || next > 41) {
                    throw e
                }
                status.objectOperand = e
                position = 32
                status.execute(32)
            }
        }
    }

    /**
     * Overrides SuspendLambda.create. value and completion only reach checkDeviceStatus. The sole
     * normal exit is -7, which casts objectResult to Continuation<Unit>, and -3 is the branch that
     * builds a new ReflectiveSuspendLambda.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val status = checkDeviceStatus(this, value, completion)
        val data = encodedBytes!!
        val key = (-data[1]).toByte()
        val currentMask = keyMask
        val programOut = arrayOfNulls<Any>(1)
        // 251 and 0x177 is 115, so this program has 116 characters. Its walk starts at table index
        // 853 - 281 = 572.
        decode(key.toInt(), (currentMask and 0x177).toShort().toInt(), 281, programOut)
        val program = programOut[0] as String
        val argumentLength = data[8].toShort()
        val argumentOut = arrayOfNulls<Any>(1)
        decode((currentMask and 0x14e).toByte().toInt(), argumentLength.toInt(),
            (argumentLength.toInt() or 0x257).toShort().toInt(), argumentOut)
        val argument = argumentOut[0] as String

        // The program text is split into tokens, each converted to an opcode.
        val tokens: Array<*>
        // The owner and parameter classes again come from the same (9, 27, 599) decode, as in the
        // other entry points.
        try {
            val args = arrayOf<Any?>(argument)
            val ownerOut = arrayOfNulls<Any>(1)
            decode(data[9].toInt(), data[27].toInt(), 599, ownerOut)
            val ownerClass = Class.forName(ownerOut[0] as String)
            val methodNameOut = arrayOfNulls<Any>(1)
            decode(data[182].toInt(), data[100].toInt(), 584, methodNameOut)
            val methodName = methodNameOut[0] as String
            val parameterTypes = arrayOfNulls<Class<*>>(1)
            val parameterTypeOut = arrayOfNulls<Any>(1)
            decode(data[9].toInt(), data[27].toInt(), 599, parameterTypeOut)
            parameterTypes[0] = Class.forName(parameterTypeOut[0] as String)
            tokens = ownerClass.getMethod(methodName, *parameterTypes).invoke(program, *args) as Array<*>
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // Conversion mirrors the other entry points, and a failure here stops create before any
        // opcode runs.
        val opcodes = IntArray(tokens.size)
        for (index in tokens.indices) {
            val token = tokens[index]
            val opcode: Int
            try {
                val args = arrayOf(token)
                val table = encodedBytes!!
                val converterOut = arrayOfNulls<Any>(1)
                decode(table[9].toInt(), table[30].toInt(), 580, converterOut)
                val converterClass = Class.forName(converterOut[0] as String)
                val convertNameOut = arrayOfNulls<Any>(1)
                decode(table[8].toInt(), table[53].toInt(), 564, convertNameOut)
                val convertName = convertNameOut[0] as String
                val convertTypes = arrayOfNulls<Class<*>>(1)
                val convertTypeOut = arrayOfNulls<Any>(1)
                decode(table[9].toInt(), table[27].toInt(), 599, convertTypeOut)
                convertTypes[0] = Class.forName(convertTypeOut[0] as String)
                val boxed = converterClass.getMethod(convertName, *convertTypes).invoke(null, *args)
                val boxedClassOut = arrayOfNulls<Any>(1)
                decode(table[9].toInt(), table[30].toInt(), 580, boxedClassOut)
                val boxedClass = Class.forName(boxedClassOut[0] as String)
                val unboxNameOut = arrayOfNulls<Any>(1)
                decode(table[11].toInt(), table[6].toInt(), 558, unboxNameOut)
                opcode = boxedClass.getMethod(unboxNameOut[0] as String).invoke(boxed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            opcodes[index] = opcode
        }

        // Dispatch starts at opcode 0. Jump branches set position and continue, and the rest step
        // to next.
        var position = 0
        while (true) {
            val next = position + 1
            try {
                when (status.execute(opcodes[position])) {
                    -15 -> {
                        position = 32
                        continue
                    }
                    -14 -> {
                        // position becomes 26 first and is replaced by 12 only when flag is
                        // exactly 1.
                        status.execute(7)
                        val flag = status.intResult
                        position = 26
                        if (flag != 0 && flag == 1) {
                            position = 12
                        }
                        continue
                    }
                    -13 -> {
                        status.execute(13)
                        throw status.objectResult as Throwable
                    }
                    -12 -> {
                        position = 33
                        continue
                    }
                    -11 -> {
                        position = 35
                        continue
                    }
                    -10 -> {
                        status.execute(21)
                        // A zero intResult from opcode 21 jumps to 24. Otherwise execution steps
                        // to next.
                        if (status.intResult == 0) {
                            position = 24
                            continue
                        }
                    }
                    -9 -> {
                        // Stores the result of opcodes 4 and 10 into the shared staticRegister,
                        // visible to every instance.
                        status.intOperand = 1
                        status.execute(4)
                        status.execute(10)
                        staticRegister = status.intResult
                    }
                    -8 -> {
                        // Hands the shared staticFlag to opcode 6 through intOperand.
                        status.intOperand = staticFlag
                        status.execute(6)
                    }
                    -7 -> {
                        status.execute(13)
                        // The cast checks only that objectResult is a Continuation. Any other
                        // object throws ClassCastException here.
                        return status.objectResult as Continuation<Unit>
                    }
                    -6 -> {
                        position = 1
                        continue
                    }
                    -5 -> {
                        position = 14
                        continue
                    }
                    -4 -> {
                        // Pass-through: one opcode-5 read is handed straight back through
                        // objectOperand and opcode 1.
                        status.intOperand = 1
                        status.execute(4)
                        status.execute(5)
                        status.objectOperand = status.objectResult
                        status.execute(1)
                    }
                    -3 -> {
                        // Two reads give the captured value and the completion. The new lambda
                        // keeps the value as its receiver and is handed back to status.
                        status.intOperand = 2
                        status.execute(4)
                        status.execute(5)
                        val captured = status.objectResult
                        status.execute(5)
                        status.objectOperand = ReflectiveSuspendLambda(captured,
                            status.objectResult as Continuation<in ReflectiveSuspendLambda>?)
                        status.execute(1)
                    }
                    -2 -> {
                        // Reads receiver from a lambda taken from status. A null read fails at !!,
                        // and a non-lambda fails the cast.
                        status.intOperand = 1
                        status.execute(4)
                        status.execute(5)
                        status.objectOperand = (status.objectResult as ReflectiveSuspendLambda?)!!.receiver
                        status.execute(1)
                    }
                    -1 -> {
                        position = 7
                        continue
                    }
                }
                position = next
            } catch (e: Throwable) {
                // Only positions 26 through 31 are handled. The exception goes to status, opcode
                // 32 runs, and execution resumes at 25.
                if (next < 27 || next > 32) {
                    throw e
                }
                status.objectOperand = e
                status.execute(32)
                position = 25
            }
        }
    }

    /**
     * Overrides the coroutine body. checkDeviceStatus gets this and result.value, which is the
     * internal field holding either the success value or the failure wrapper. The method returns
     * only from its -23 branch.
     */
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val status = checkDeviceStatus(this, result.value)
        val data = encodedBytes!!
        val key = (-data[1]).toByte()
        val currentMask = keyMask
        val programOut = arrayOfNulls<Any>(1)
        // keyMask - 1 is 250 with the loaded mask, so this program has 251 characters, walked from
        // table index 853 - 849 = 4.
        decode(key.toInt(), (currentMask - 1).toShort().toInt(), 849, programOut)
        val program = programOut[0] as String
        val argumentLength = data[8].toShort()
        val argumentOut = arrayOfNulls<Any>(1)
        decode((currentMask and 0x14e).toByte().toInt(), argumentLength.toInt(),
            (argumentLength.toInt() or 0x257).toShort().toInt(), argumentOut)
        val argument = argumentOut[0] as String

        // The program text is split into tokens, each converted to an opcode.
        val tokens: Array<*>
        // Resolved exactly as in the other entry points, and the result must be an array.
        try {
            val args = arrayOf<Any?>(argument)
            val ownerOut = arrayOfNulls<Any>(1)
            decode(data[9].toInt(), data[27].toInt(), 599, ownerOut)
            val ownerClass = Class.forName(ownerOut[0] as String)
            val methodNameOut = arrayOfNulls<Any>(1)
            decode(data[182].toInt(), data[100].toInt(), 584, methodNameOut)
            val methodName = methodNameOut[0] as String
            val parameterTypes = arrayOfNulls<Class<*>>(1)
            val parameterTypeOut = arrayOfNulls<Any>(1)
            decode(data[9].toInt(), data[27].toInt(), 599, parameterTypeOut)
            parameterTypes[0] = Class.forName(parameterTypeOut[0] as String)
            tokens = ownerClass.getMethod(methodName, *parameterTypes).invoke(program, *args) as Array<*>
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // Tokens become opcodes in order, through the same two reflective steps.
        val opcodes = IntArray(tokens.size)
        for (index in tokens.indices) {
            val token = tokens[index]
            val opcode: Int
            try {
                val args = arrayOf(token)
                val table = encodedBytes!!
                val converterOut = arrayOfNulls<Any>(1)
                decode(table[9].toInt(), table[30].toInt(), 580, converterOut)
                val converterClass = Class.forName(converterOut[0] as String)
                val convertNameOut = arrayOfNulls<Any>(1)
                decode(table[8].toInt(), table[53].toInt(), 564, convertNameOut)
                val convertName = convertNameOut[0] as String
                val convertTypes = arrayOfNulls<Class<*>>(1)
                val convertTypeOut = arrayOfNulls<Any>(1)
                decode(table[9].toInt(), table[27].toInt(), 599, convertTypeOut)
                convertTypes[0] = Class.forName(convertTypeOut[0] as String)
                val boxed = converterClass.getMethod(convertName, *convertTypes).invoke(null, *args)
                val boxedClassOut = arrayOfNulls<Any>(1)
                decode(table[9].toInt(), table[30].toInt(), 580, boxedClassOut)
                val boxedClass = Class.forName(boxedClassOut[0] as String)
                val unboxNameOut = arrayOfNulls<Any>(1)
                decode(table[11].toInt(), table[6].toInt(), 558, unboxNameOut)
                opcode = boxedClass.getMethod(unboxNameOut[0] as String).invoke(boxed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            opcodes[index] = opcode
        }

        // Here position = next sits after the try. It runs only when dispatch finished without an
        // exception and without continue, and the handler continues on its own.
        var position = 0
        while (true) {
            val next = position + 1
            try {
                when (status.execute(opcodes[position])) {
                    -38 -> {
                        position = 70
                        continue
                    }
                    -37 -> {
                        status.execute(7)
                        // Any intResult other than 64 jumps to 24, and 64 jumps to 29.
                        if (status.intResult != 64) {
                            position = 24
                            continue
                        }
                        position = 29
                        continue
                    }
                    -36 -> {
                        position = 65
                        continue
                    }
                    -35 -> {
                        status.execute(7)
                        val flag = status.intResult
                        // The two tests reduce to flag == 75, which jumps to 37. Every other value
                        // jumps to 49.
                        if (flag != 28 && flag == 75) {
                            position = 37
                            continue
                        }
                        position = 49
                        continue
                    }
                    -34 -> {
                        position = 1
                        continue
                    }
                    -33 -> {
                        position = 64
                        continue
                    }
                    -32 -> {
                        status.execute(26)
                        // This branch alone tests opcode 26 rather than 21. A zero result jumps to
                        // 63.
                        if (status.intResult == 0) {
                            position = 63
                            continue
                        }
                    }
                    -31 -> {
                        // Unlike the branches in the other entry points, this one writes
                        // staticFlag, the value their -8, -9 and -24 branches hand to status.
                        // Running it changes what later runs of any instance see.
                        status.intOperand = 1
                        status.execute(4)
                        status.execute(10)
                        staticFlag = status.intResult
                    }
                    -30 -> {
                        // Reads staticRegister, the value the -9, -10 and -25 branches store.
                        status.intOperand = staticRegister
                        status.execute(6)
                    }
                    -29 -> {
                        // The read object's hashCode becomes intOperand for opcode 6. A null read
                        // throws at !!.
                        status.intOperand = 1
                        status.execute(4)
                        status.execute(5)
                        status.intOperand = status.objectResult!!.hashCode()
                        status.execute(6)
                    }
                    -28 -> {
                        position = 66
                        continue
                    }
                    -27 -> {
                        position = 68
                        continue
                    }
                    -26 -> {
                        status.execute(21)
                        // A zero intResult from opcode 21 jumps to 47. Otherwise execution steps
                        // to next.
                        if (status.intResult == 0) {
                            position = 47
                            continue
                        }
                    }
                    -25 -> {
                        status.intOperand = 1
                        status.execute(4)
                        status.execute(10)
                        // Same store into the shared staticRegister as the -9 branches of invoke
                        // and create.
                        staticRegister = status.intResult
                    }
                    -24 -> {
                        status.intOperand = staticFlag
                        status.execute(6)
                    }
                    -23 -> {
                        // The only normal exit: opcode 13's objectResult is returned as the body's
                        // result.
                        status.execute(13)
                        return status.objectResult
                    }
                    -22 -> {
                        position = 54
                        continue
                    }
                    -21 -> {
                        // Builds an object through a one-parameter declared constructor. The
                        // parameter type comes from the (9, 27, 599) decode, and the single read
                        // value is the argument.
                        status.intOperand = 1
                        status.execute(4)
                        status.execute(5)
                        val value = status.objectResult
                        val created: Any?
                        try {
                            val args = arrayOf(value)
                            val table = encodedBytes!!
                            val classNameOut = arrayOfNulls<Any>(1)
                            decode(table[9].toInt(), table[467].toInt(), 311, classNameOut)
                            val targetClass = Class.forName(classNameOut[0] as String)
                            val parameterTypes = arrayOfNulls<Class<*>>(1)
                            val parameterTypeOut = arrayOfNulls<Any>(1)
                            decode(table[9].toInt(), table[27].toInt(), 599, parameterTypeOut)
                            parameterTypes[0] = Class.forName(parameterTypeOut[0] as String)
                            created = targetClass.getDeclaredConstructor(*parameterTypes)
                                .newInstance(*args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        status.objectOperand = created
                        status.execute(1)
                    }
                    -20 -> {
                        // Hands this literal message text to status through objectOperand and
                        // opcode 1.
                        status.objectOperand = "call to 'resume' before 'invoke' with coroutine"
                        status.execute(1)
                    }
                    -19 -> {
                        status.execute(13)
                        // Throws opcode 13's objectResult directly, which must be a Throwable.
                        throw status.objectResult as Throwable
                    }
                    -18 -> {
                        // Builds an object through the no-argument declared constructor of the
                        // class decoded from table[7], table[282] and 344.
                        val created: Any?
                        try {
                            val table = encodedBytes!!
                            val classNameOut = arrayOfNulls<Any>(1)
                            decode(table[7].toInt(), table[282].toInt(), 344, classNameOut)
                            created = Class.forName(classNameOut[0] as String)
                                .getDeclaredConstructor()
                                .newInstance()
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        status.objectOperand = created
                        status.execute(1)
                    }
                    -17 -> {
                        position = 29
                        continue
                    }
                    -16 -> {
                        position = 39
                        continue
                    }
                    -15 -> {
                        position = 71
                        continue
                    }
                    -14 -> {
                        position = 73
                        continue
                    }
                    -13 -> {
                        status.execute(11)
                        // Uses opcode 11 for its test. A zero intResult jumps to 23.
                        if (status.intResult == 0) {
                            position = 23
                            continue
                        }
                    }
                    -12 -> {
                        // Three reads give the target and two arguments, placed in args in read
                        // order. The method name uses table[53] as length and table[53] or 0x199
                        // as offset.
                        status.intOperand = 3
                        status.execute(4)
                        status.execute(5)
                        val target = status.objectResult
                        status.execute(5)
                        val first = status.objectResult
                        status.execute(5)
                        val second = status.objectResult
                        val returned: Any?
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = second
                            args[0] = first
                            val table = encodedBytes!!
                            val classNameOut = arrayOfNulls<Any>(1)
                            decode(table[7].toInt(), table[282].toInt(), 448, classNameOut)
                            val targetClass = Class.forName(classNameOut[0] as String)
                            val methodLength = table[53].toShort()
                            val methodNameOut = arrayOfNulls<Any>(1)
                            decode(table[49].toInt(), methodLength.toInt(),
                                (methodLength.toInt() or 0x199).toShort().toInt(), methodNameOut)
                            val methodName = methodNameOut[0] as String
                            val parameterTypes = arrayOfNulls<Class<*>>(2)
                            val firstTypeOut = arrayOfNulls<Any>(1)
                            // The length is table[382] minus 1, computed in Int after the byte
                            // widens, so a byte of 0 gives -1.
                            decode(table[7].toInt(), (table[382] - 1).toShort().toInt(), 409, firstTypeOut)
                            parameterTypes[0] = Class.forName(firstTypeOut[0] as String)
                            val secondTypeOut = arrayOfNulls<Any>(1)
                            decode(table[7].toInt(), table[294].toInt(), 373, secondTypeOut)
                            parameterTypes[1] = Class.forName(secondTypeOut[0] as String)
                            returned = targetClass.getMethod(methodName, *parameterTypes)
                                .invoke(target, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        status.objectOperand = returned
                        status.execute(1)
                    }
                    -11 -> {
                        // Writes label on the first-read lambda from opcode 10's intResult. This
                        // is the only assignment to label after construction.
                        status.intOperand = 2
                        status.execute(4)
                        status.execute(5)
                        val lambda = status.objectResult as ReflectiveSuspendLambda?
                        status.execute(10)
                        lambda!!.label = status.intResult
                    }
                    -10 -> {
                        // This branch and the -9 branch are pass-throughs: one read is handed back
                        // unchanged through objectOperand and opcode 1.
                        status.intOperand = 1
                        status.execute(4)
                        status.execute(5)
                        status.objectOperand = status.objectResult
                        status.execute(1)
                    }
                    -9 -> {
                        status.intOperand = 1
                        status.execute(4)
                        status.execute(5)
                        status.objectOperand = status.objectResult
                        status.execute(1)
                    }
                    -8 -> {
                        // Wraps the read value in Result.success. Even a Throwable value becomes a
                        // success here.
                        status.intOperand = 1
                        status.execute(4)
                        status.execute(5)
                        val value = status.objectResult
                        status.objectOperand = Result.success<Any?>(value)
                        status.execute(1)
                    }
                    -7 -> {
                        status.intOperand = 1
                        status.execute(4)
                        status.execute(5)
                        val target = status.objectResult
                        val returned: Any?
                        try {
                            // getCached is tried first with a fixed key, and resolve is called
                            // only when it returns null. resolve's first argument is 4690 plus the
                            // sign of the global action key timeout (4689, 4690 or 4691). The
                            // second is the char for 44116 plus the sign of
                            // AudioTrack.getMinVolume. The third is 42, because Color.alpha(0) is
                            // 0.
                            var method = MethodLookup.getCached(-1960538473)
                            if (method == null) {
                                val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                val minVolume = AudioTrack.getMinVolume()
                                method = MethodLookup.resolve((if (globalActionKeyTimeout < 0L)
                                    -1
                                else if (globalActionKeyTimeout == 0L) 0 else 1)
                                        + 4690,
                                    ((if (minVolume > 0.0f) 1
                                    else if (minVolume == 0.0f) 0 else -1) + 44116).toChar(),
                                    42 - Color.alpha(0), 534069212, false,
                                    "", arrayOfNulls<Class<*>>(0))
                            }
                            // The looked-up Method is invoked on target with no arguments, and its
                            // return is handed back to status.
                            returned = (method as Method).invoke(target)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        status.objectOperand = returned
                        status.execute(1)
                    }
                    -6 -> {
                        status.intOperand = 1
                        status.execute(4)
                        status.execute(5)
                        status.objectOperand = (status.objectResult as ReflectiveSuspendLambda?)!!.receiver
                        status.execute(1)
                    }
                    -5 -> {
                        // Calls a static one-parameter method and discards its return. Unlike its
                        // neighbours, this branch sets no objectOperand and runs no opcode 1.
                        status.intOperand = 1
                        status.execute(4)
                        status.execute(5)
                        val value = status.objectResult
                        try {
                            val args = arrayOf(value)
                            val table = encodedBytes!!
                            val classNameOut = arrayOfNulls<Any>(1)
                            decode(table[7].toInt(), table[22].toInt(), 490, classNameOut)
                            val targetClass = Class.forName(classNameOut[0] as String)
                            val methodNameOut = arrayOfNulls<Any>(1)
                            decode(table[48].toInt(), table[11].toInt(), 476, methodNameOut)
                            val methodName = methodNameOut[0] as String
                            val parameterTypes = arrayOfNulls<Class<*>>(1)
                            val typeLength = table[27].toShort()
                            val parameterTypeOut = arrayOfNulls<Any>(1)
                            // The parameter type's length is table[27] and its offset is table[27]
                            // or 0x1c0.
                            decode(table[9].toInt(), typeLength.toInt(),
                                (typeLength.toInt() or 0x1c0).toShort().toInt(), parameterTypeOut)
                            parameterTypes[0] = Class.forName(parameterTypeOut[0] as String)
                            targetClass.getMethod(methodName, *parameterTypes).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    -4 -> {
                        // Three-way branch on opcode 7's result: 0 jumps to 6, 1 jumps to 26, and
                        // any other value jumps to 31.
                        status.execute(7)
                        val flag = status.intResult
                        if (flag != 0) {
                            if (flag != 1) {
                                position = 31
                                continue
                            }
                            position = 26
                            continue
                        }
                        position = 6
                        continue
                    }
                    -3 -> {
                        // Passes a status-supplied lambda's label to opcode 6 through intOperand.
                        // A null lambda fails at !!.
                        status.intOperand = 1
                        status.execute(4)
                        status.execute(5)
                        status.intOperand = (status.objectResult as ReflectiveSuspendLambda?)!!.label
                        status.execute(6)
                    }
                    -2 -> {
                        val returned: Any?
                        try {
                            val table = encodedBytes!!
                            val classNameOut = arrayOfNulls<Any>(1)
                            // keyMask and 0x2c is 40 with the loaded mask, so the class name has
                            // 41 characters. The static no-argument method it names is invoked
                            // with a null receiver.
                            decode(table[7].toInt(), (keyMask and 0x2c).toShort().toInt(), 551, classNameOut)
                            val targetClass = Class.forName(classNameOut[0] as String)
                            val methodLength = table[343].toShort()
                            val methodNameOut = arrayOfNulls<Any>(1)
                            decode(table[27].toInt(), methodLength.toInt(),
                                (methodLength.toInt() or 0x1ea).toShort().toInt(), methodNameOut)
                            returned = targetClass.getMethod(methodNameOut[0] as String)
                                .invoke(null)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        status.objectOperand = returned
                        status.execute(1)
                    }
                    -1 -> {
                        // Unconditional jump to opcode 34.
                        position = 34
                        continue
                    }
                }
            } catch (e: Throwable) {
                // Only positions 49 through 53 are handled. The exception goes to status through
                // objectOperand, opcode 32 runs, and execution resumes at 48.
                if (next < 50 || next > 54) {
                    throw e
                }
                status.objectOperand = e
                status.execute(32)
                position = 48
                continue
            }
            position = next
        }
    }
}
