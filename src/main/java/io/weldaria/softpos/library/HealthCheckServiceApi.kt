/*
 * Runs a two-argument suspend lambda whose four entry points (invoke, create, invokeSuspend and
 * runOnScope) each do their work by stepping an Interpreter through an int program. Each entry
 * point rebuilds its program in the same way: decode a text from the shared companion table, split
 * it by a decoded one-char separator through reflection, and turn each piece into an int with
 * invokeHelper. Each interpreter step returns a code, and negative codes trigger host actions in a
 * when block, such as jumps, reflective calls, reads of text, argument or label, or returning a
 * value. The companion init block must run initTable before any decode, because every decode reads
 * table. The suppressions let this file use internal stdlib members such as SuspendLambda and
 * Result.value.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package io.weldaria.softpos.library

import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.weldaria.softpos.reflect.ReflectionCache
import kotlinx.coroutines.CoroutineScope
import java.lang.reflect.Field
import java.lang.reflect.Method
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * The class subclasses SuspendLambda with arity 2, so the continuation machinery calls create and
 * then invokeSuspend. text and argument are var so that copies made by create's case -4 can carry
 * them, and cases -2, -3, -7 and -9 read them back from a fetched instance.
 */
internal class HealthCheckServiceApi(
    private var text: String?,
    private var argument: Any?,
    continuation: Continuation<in HealthCheckServiceApi>?
) : SuspendLambda(2, continuation as Continuation<Any?>?),
    Function2<Any?, Any?, Any?> {
    /**
     * The label field holds the interpreter's int state between resumptions. invokeSuspend's case
     * -12 writes it from intResult, and case -3 feeds it back as intArgument to op 6.
     */
    private var label: Int = 0

    companion object {

        /**
         * This key is set to 135 by initTable. Some call sites OR it with a mask to get a decode
         * length. For example, 135 or 0x78 is 255, and 135 or 0x48 is 207, which gives a 31-char
         * string.
         */
        private var key: Int = 0
        /**
         * This table is shared by every instance and read by every decode call. Call sites that
         * use table!! throw NullPointerException if initTable has not set it.
         */
        private var table: ByteArray? = null
        /**
         * The storedInt field is written by the cases that run op 4 with a count of 1 and then op
         * 10. Each such write replaces the previous value, which every instance shares.
         */
        private var storedInt: Int = 0
        /**
         * The defaultFlag value is handed to op 6 as intArgument by one case in each dispatch
         * loop.
         */
        private var defaultFlag: Int = 1

        /**
         * The fields are reset before initTable and not after it, so the key and table that
         * initTable sets survive the block. storedInt and defaultFlag do not depend on the table.
         */
        init {
            key = 0
            table = null
            initTable()
            storedInt = 0
            defaultFlag = 1
        }

        @JvmStatic
        internal fun initTable() {
            // The table is assigned only after the whole copy completes, and key is set only after
            // that.
            val bytes = ByteArray(828)
            System.arraycopy("".toByteArray(charset("")), 0, bytes, 0, 828)
            table = bytes
            // Call sites derive several decode lengths from this key with or masks, so changing it
            // shifts every string built that way.
            key = 135
        }

        // Rebuilds a string from the running differences stored in the table;
        // every byte becomes one char with a zero high byte.
        private fun decode(
            index: Int,
            length: Short,
            seed: Int,
            out: Array<Any?>
        ) {
            // The result holds 238 - length chars. For example, length 222 gives 16 chars and
            // length 95 gives 143 chars. Reads begin at table[index + 5], and the first char comes
            // from the seed alone.
            val data = table
            // The position is pre-incremented inside the loop, so the first table byte read is at
            // index + 5, not index + 4.
            var position = index + 4
            // The start value is 118 - seed. A negative seed from a signed table byte raises this
            // value above 118.
            var value = 118 - seed
            // The length must be 237 or less. At 237 the result is a single char built from the
            // seed only, with no table read. At 238 the array is empty, and the first store throws
            // ArrayIndexOutOfBoundsException.
            val bytes = ByteArray(238 - length)
            val last = 237 - length
            var count: Int
            // When table is null, only a length of 237 finishes, because any later step hits
            // data!! and throws.
            if (data == null) {
                value = position + -value - 3
                count = 0
            } else {
                count = 0
            }
            while (true) {
                position++
                bytes[count] = value.toByte()
                val nextCount = count + 1
                // The loop stops after storing the char at index last, so it makes 237 - length
                // table reads. For example, length 95 reads table[686] through table[823] when
                // index is 681.
                if (count == last) {
                    out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                // The arithmetic runs in Int and is cut to a byte when stored, so overflow wraps
                // modulo 256 instead of failing.
                value = value + -data!![position] - 3
                count = nextCount
            }
        }
    }

    // Converts one element of the split program into its integer opcode.
    private fun invokeHelper(
        element: Any?
    ): Int {
        // The method turns a single program piece into an Int in two reflective steps. First a
        // one-argument static method of a decoded class converts the piece, then a no-argument
        // method on that result returns the Int.
        val mask = key
        val classIndex = (mask or 0x78).toShort()
        val data = table!!
        val os4 = arrayOfNulls<Any?>(1)
        decode(classIndex.toInt(), (classIndex.toInt() and 0x3dd).toShort(), data[272].toInt(), os4)
        val ownerClass = Class.forName(os4[0] as String)
        val os5 = arrayOfNulls<Any?>(1)
        // The method name comes from 135 or 0x60, which is 231, so it has 7 chars.
        decode(271, (mask or 0x60).toShort(), data[176].toInt(), os5)
        val methodName = os5[0] as String
        val os6 = arrayOfNulls<Any?>(1)
        decode(236, 222, data[272].toInt(), os6)
        // Passing null as the receiver means the decoded method must be static. Any failure
        // surfaces as InvocationTargetException, which the caller unwraps.
        val converted = ownerClass.getMethod(methodName, Class.forName(os6[0] as String)).invoke(null, element)
        val os7 = arrayOfNulls<Any?>(1)
        decode(classIndex.toInt(), (classIndex.toInt() and 0x3dd).toShort(), data[272].toInt(), os7)
        val valueClass = Class.forName(os7[0] as String)
        val os8 = arrayOfNulls<Any?>(1)
        decode(277, 230, data[279].toInt(), os8)
        // The cast to Int throws ClassCastException if the decoded method returns any other type.
        return valueClass.getMethod(os8[0] as String).invoke(converted) as Int
    }

    override fun invoke(
        p1: Any?,
        p2: Any?
    ): Any? {
        // The interpreter is given this instance and both lambda arguments, which later cases can
        // fetch back through ops 4 and 5.
        val vm = Interpreter(this, p1, p2)
        // Here 95 and 0x1e9 is 73, so the program decode uses seed 73 and yields 143 chars
        // starting from table index 681.
        val programLength = 95.toShort()
        val os = arrayOfNulls<Any?>(1)
        decode(681, programLength, (programLength.toInt() and 0x1e9).toByte().toInt(), os)
        val program = os[0] as String
        val keyIndex = 236.toShort()
        val os1 = arrayOfNulls<Any?>(1)
        // A length of 237 makes the separator a single char taken from seed 74 alone.
        decode(keyIndex.toInt(), (keyIndex + 1).toShort(), 74, os1)
        val programKey = os1[0] as String
        // The program is split by calling, on the program string, a decoded method that takes one
        // argument of the class decoded at (236, 222, table[272]). Each piece then goes through
        // invokeHelper.
        val codes = try {
            val data = table!!
            val os4 = arrayOfNulls<Any?>(1)
            decode(236, 222, data[272].toInt(), os4)
            val ownerClass = Class.forName(os4[0] as String)
            val os5 = arrayOfNulls<Any?>(1)
            decode(251, (251 and 0x3ed).toShort(), data[8].toInt(), os5)
            val methodName = os5[0] as String
            val os6 = arrayOfNulls<Any?>(1)
            decode(236, 222, data[272].toInt(), os6)
            // The program is the receiver and the separator is the argument, so the decoded method
            // must be an instance method that returns an array.
            val elements = ownerClass.getMethod(methodName, Class.forName(os6[0] as String))
                .invoke(program, programKey) as Array<*>
            // The parsed array has one opcode for each piece, in the same order. An empty split
            // yields an empty array, and the first codes[0] then throws.
            val parsed = IntArray(elements.size)
            for (i in elements.indices) {
                parsed[i] = invokeHelper(elements[i])
            }
            parsed
        } catch (e: Throwable) {
            // Reflection wraps failures in InvocationTargetException, so the cause is rethrown. A
            // throwable without a cause is rethrown as it is.
            throw e.cause ?: e
        }
        // Runs the opcode program through the interpreter.
        var pc = 0
        // Each pass runs codes[pc]. Cases that end in continue set their own pc, and every other
        // case, plus any non-negative code, falls through to pc = pc + 1.
        while (true) {
            val next = pc + 1
            try {
                // Codes -18, -15, -14, -12, -11, -6, -5 and -1 are plain jumps. The conditional
                // jumps test intResult after op 7 or op 22.
                when (vm.execute(codes[pc])) {
                    -18 -> {
                        pc = 40
                        continue
                    }
                    -17 -> {
                        // After op 7, any nonzero intResult jumps to 1, and zero jumps to 32.
                        vm.execute(7)
                        if (vm.intResult != 0) {
                            pc = 1
                            continue
                        }
                        pc = 32
                        continue
                    }
                    -16 -> {
                        // Op 14 leaves a value in objectResult that is thrown. The cast throws
                        // ClassCastException if that value is not a Throwable.
                        vm.execute(14)
                        throw vm.objectResult as Throwable
                    }
                    -15 -> {
                        pc = 41
                        continue
                    }
                    -14 -> {
                        pc = 43
                        continue
                    }
                    -13 -> {
                        // After op 22, zero jumps to 30. Any other result falls through to the
                        // next opcode.
                        vm.execute(22)
                        if (vm.intResult == 0) {
                            pc = 30
                            continue
                        }
                    }
                    -12 -> {
                        pc = 11
                        continue
                    }
                    -11 -> {
                        pc = 22
                        continue
                    }
                    -10 -> {
                        vm.execute(22)
                        if (vm.intResult == 0) {
                            pc = 21
                            continue
                        }
                    }
                    -9 -> {
                        // A count of 1 comes before op 4, and then op 10 supplies the int stored
                        // into the shared storedInt.
                        vm.intArgument = 1
                        vm.execute(4)
                        vm.execute(10)
                        storedInt = vm.intResult
                    }
                    -8 -> {
                        // The value defaultFlag set in the companion init, 1, becomes the input of
                        // op 6.
                        vm.intArgument = defaultFlag
                        vm.execute(6)
                    }
                    -7 -> {
                        vm.execute(14)
                        return vm.objectResult
                    }
                    -6 -> {
                        pc = 23
                        continue
                    }
                    -5 -> {
                        pc = 13
                        continue
                    }
                    -4 -> {
                        // A count of 3 comes before op 4, and three op 5 calls follow. Each leaves
                        // a value in objectResult, taken in order as target, scope and
                        // continuation.
                        vm.intArgument = 3
                        vm.execute(4)
                        vm.execute(5)
                        val target = vm.objectResult as HealthCheckServiceApi
                        vm.execute(5)
                        val scope = vm.objectResult as CoroutineScope?
                        vm.execute(5)
                        // runOnScope is called on the fetched instance, not on this one, and
                        // whatever it returns, including a suspension marker, is handed to op 1.
                        vm.objectArgument = target.runOnScope(scope, vm.objectResult as Continuation<Unit>?)
                        vm.execute(1)
                    }
                    -3 -> {
                        // Cases -3 and -2 are identical. Each fetches one value and hands it
                        // straight back through op 1.
                        vm.intArgument = 1
                        vm.execute(4)
                        vm.execute(5)
                        vm.objectArgument = vm.objectResult
                        vm.execute(1)
                    }
                    -2 -> {
                        vm.intArgument = 1
                        vm.execute(4)
                        vm.execute(5)
                        vm.objectArgument = vm.objectResult
                        vm.execute(1)
                    }
                    -1 -> {
                        pc = 8
                        continue
                    }
                }
                pc = next
            } catch (e: Throwable) {
                // Only failures raised while pc is 36 to 39 are handed to the interpreter through
                // op 34, and execution then resumes at 31. All other failures leave invoke.
                if (next < 37 || next > 40) {
                    throw e
                }
                vm.objectArgument = e
                vm.execute(34)
                pc = 31
            }
        }
    }

    override fun create(
        value: Any?,
        completion: Continuation<*>
    ): Continuation<Unit> {
        // The interpreter receives this instance, the value to copy and the completion
        // continuation.
        val vm = Interpreter(this, value, completion)
        // Here key - 1 is 134, so the program has 104 chars decoded from index 434 with seed 73,
        // the same seed that invoke computes.
        val programLength = (key - 1).toShort()
        val os = arrayOfNulls<Any?>(1)
        // Reads run from table[439] through table[541].
        decode(434, programLength, 73, os)
        val program = os[0] as String
        val keyIndex = 236.toShort()
        val os1 = arrayOfNulls<Any?>(1)
        decode(keyIndex.toInt(), (keyIndex + 1).toShort(), 74, os1)
        val programKey = os1[0] as String
        val codes = try {
            val data = table!!
            val os4 = arrayOfNulls<Any?>(1)
            decode(236, 222, data[272].toInt(), os4)
            val ownerClass = Class.forName(os4[0] as String)
            val os5 = arrayOfNulls<Any?>(1)
            decode(251, (251 and 0x3ed).toShort(), data[8].toInt(), os5)
            val methodName = os5[0] as String
            val os6 = arrayOfNulls<Any?>(1)
            decode(236, 222, data[272].toInt(), os6)
            val elements = ownerClass.getMethod(methodName, Class.forName(os6[0] as String))
                .invoke(program, programKey) as Array<*>
            val parsed = IntArray(elements.size)
            for (i in elements.indices) {
                parsed[i] = invokeHelper(elements[i])
            }
            parsed
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // Runs the opcode program through the interpreter.
        var pc = 0
        while (true) {
            val next = pc + 1
            try {
                // Each pass uses the same fall-through rule as invoke: pc advances by one unless
                // the case jumps.
                when (vm.execute(codes[pc])) {
                    -16 -> {
                        pc = 28
                        continue
                    }
                    -15 -> {
                        // Unlike the other op 7 tests, this one compares with 31. A result of
                        // exactly 31 jumps to 13, and any other result jumps to 25.
                        vm.execute(7)
                        if (vm.intResult != 31) {
                            pc = 25
                            continue
                        }
                        pc = 13
                        continue
                    }
                    -14 -> {
                        vm.execute(14)
                        throw vm.objectResult as Throwable
                    }
                    -13 -> {
                        pc = 29
                        continue
                    }
                    -12 -> {
                        pc = 31
                        continue
                    }
                    -11 -> {
                        // After op 22, zero jumps to 23, and any other result continues at the
                        // next opcode.
                        vm.execute(22)
                        if (vm.intResult == 0) {
                            pc = 23
                            continue
                        }
                    }
                    -10 -> {
                        vm.intArgument = 1
                        vm.execute(4)
                        vm.execute(10)
                        storedInt = vm.intResult
                    }
                    -9 -> {
                        vm.intArgument = defaultFlag
                        vm.execute(6)
                    }
                    -8 -> {
                        vm.execute(14)
                        return vm.objectResult as Continuation<Unit>
                    }
                    -7 -> {
                        pc = 1
                        continue
                    }
                    -6 -> {
                        pc = 15
                        continue
                    }
                    -5 -> {
                        vm.intArgument = 1
                        vm.execute(4)
                        vm.execute(5)
                        vm.objectArgument = vm.objectResult
                        vm.execute(1)
                    }
                    -4 -> {
                        // Three fetched values become the new instance's text, argument and
                        // continuation, in that order. The casts throw if the first value is not a
                        // String or null.
                        vm.intArgument = 3
                        vm.execute(4)
                        vm.execute(5)
                        val newText = vm.objectResult as String?
                        vm.execute(5)
                        val newArgument = vm.objectResult
                        vm.execute(5)
                        // The new instance copies text and argument from the fetched values, so
                        // each create call yields a fresh lambda whose label starts at 0.
                        vm.objectArgument = HealthCheckServiceApi(
                            newText,
                            newArgument,
                            vm.objectResult as Continuation<in HealthCheckServiceApi>?
                        )
                        vm.execute(1)
                    }
                    -3 -> {
                        vm.intArgument = 1
                        vm.execute(4)
                        vm.execute(5)
                        // Cases -3 and -2 read argument and text from a fetched instance. The cast
                        // throws ClassCastException if the fetched value is of another type.
                        vm.objectArgument = (vm.objectResult as HealthCheckServiceApi).argument
                        vm.execute(1)
                    }
                    -2 -> {
                        vm.intArgument = 1
                        vm.execute(4)
                        vm.execute(5)
                        vm.objectArgument = (vm.objectResult as HealthCheckServiceApi).text
                        vm.execute(1)
                    }
                    -1 -> {
                        pc = 9
                        continue
                    }
                }
                pc = next
            } catch (e: Throwable) {
                // Only failures raised while pc is 25 to 27 go to op 34, and execution then
                // resumes at 24. All others propagate out of create.
                if (next < 26 || next > 28) {
                    throw e
                }
                vm.objectArgument = e
                vm.execute(34)
                pc = 24
            }
        }
    }

    public override fun invokeSuspend(
        result: Result<Any?>
    ): Any? {
        // the raw value is handed on, as the continuation machinery passes it
        val vm = Interpreter(this, result.value)
        val data = table!!
        // The start index and the length both come from signed table bytes, so the program's
        // location depends entirely on table content.
        val programIndex = data[102].toShort()
        val programLength = data[176].toShort()
        val os = arrayOfNulls<Any?>(1)
        // The seed is programLength or 0x49, cut to a byte, so bits 0, 3 and 6 of the seed are
        // always set.
        decode(programIndex.toInt(), programLength, (programLength.toInt() or 0x49).toByte().toInt(), os)
        val program = os[0] as String
        val keyIndex = 236.toShort()
        val os1 = arrayOfNulls<Any?>(1)
        decode(keyIndex.toInt(), (keyIndex + 1).toShort(), 74, os1)
        val programKey = os1[0] as String
        // The program is split and parsed exactly as in invoke, through the same decode arguments
        // for the separator, the owner class and the method name.
        val codes = try {
            val os4 = arrayOfNulls<Any?>(1)
            decode(236, 222, data[272].toInt(), os4)
            val ownerClass = Class.forName(os4[0] as String)
            val os5 = arrayOfNulls<Any?>(1)
            decode(251, (251 and 0x3ed).toShort(), data[8].toInt(), os5)
            val methodName = os5[0] as String
            val os6 = arrayOfNulls<Any?>(1)
            decode(236, 222, data[272].toInt(), os6)
            val elements = ownerClass.getMethod(methodName, Class.forName(os6[0] as String))
                .invoke(program, programKey) as Array<*>
            val parsed = IntArray(elements.size)
            for (i in elements.indices) {
                parsed[i] = invokeHelper(elements[i])
            }
            parsed
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // Runs the opcode program through the interpreter.
        var pc = 0
        while (true) {
            val next = pc + 1
            // This loop has no try block, so any failure inside a case leaves invokeSuspend
            // directly and is not passed to the interpreter.
            when (vm.execute(codes[pc])) {
                -35 -> {
                    pc = 67
                    continue
                }
                -34 -> {
                    // After op 7, a nonzero intResult jumps to 45 and zero jumps to 31.
                    vm.execute(7)
                    if (vm.intResult != 0) {
                        pc = 45
                        continue
                    }
                    pc = 31
                    continue
                }
                -33 -> {
                    pc = 40
                    continue
                }
                -32 -> {
                    pc = 66
                    continue
                }
                -31 -> {
                    // Cases -31 and -28 both test op 22. Zero jumps to 65 or 53, and any other
                    // result falls through.
                    vm.execute(22)
                    if (vm.intResult == 0) {
                        pc = 65
                        continue
                    }
                }
                -30 -> {
                    pc = 26
                    continue
                }
                -29 -> {
                    pc = 54
                    continue
                }
                -28 -> {
                    vm.execute(22)
                    if (vm.intResult == 0) {
                        pc = 53
                        continue
                    }
                }
                -27 -> {
                    // This case is the same storedInt update as in the other loops: a count of 1,
                    // then op 4, then op 10.
                    vm.intArgument = 1
                    vm.execute(4)
                    vm.execute(10)
                    storedInt = vm.intResult
                }
                -26 -> {
                    vm.intArgument = defaultFlag
                    vm.execute(6)
                }
                -25 -> {
                    pc = 31
                    continue
                }
                -24 -> {
                    pc = 1
                    continue
                }
                -23 -> {
                    vm.execute(14)
                    throw vm.objectResult as Throwable
                }
                -22 -> {
                    vm.intArgument = 1
                    vm.execute(4)
                    vm.execute(5)
                    // One fetched value is passed to a constructor of the class decoded from index
                    // 404. That constructor has a single parameter of the class also used as the
                    // split's owner, decoded at (236, 222, table[272]).
                    val constructorArgument = vm.objectResult
                    val created = try {
                        // Here 135 or 0x48 is 207, so the decoded class name has 31 chars.
                        val classIndex = (key or 0x48).toShort()
                        val bytes = table!!
                        val os3 = arrayOfNulls<Any?>(1)
                        decode(404, classIndex, bytes[272].toInt(), os3)
                        val ownerClass = Class.forName(os3[0] as String)
                        val os4 = arrayOfNulls<Any?>(1)
                        decode(236, 222, bytes[272].toInt(), os4)
                        ownerClass.getDeclaredConstructor(Class.forName(os4[0] as String))
                            .newInstance(constructorArgument)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    vm.objectArgument = created
                    vm.execute(1)
                }
                -21 -> {
                    // An empty string is handed to op 1 as the result.
                    vm.objectArgument = ""
                    vm.execute(1)
                }
                -20 -> {
                    vm.execute(14)
                    return vm.objectResult
                }
                -19 -> {
                    // The case reads a public static field. The class name comes from decoding
                    // (387, 227), which gives 11 chars, and the field name from (397, 230), which
                    // gives 8 chars. runOnScope's case -4 uses the same decode arguments.
                    val bytes = table!!
                    val os3 = arrayOfNulls<Any?>(1)
                    decode(387, 227, (-bytes[22]).toByte().toInt(), os3)
                    val ownerClass = Class.forName(os3[0] as String)
                    val os4 = arrayOfNulls<Any?>(1)
                    decode(397, 230, (bytes[331] - 1).toByte().toInt(), os4)
                    vm.objectArgument = ownerClass.getField(os4[0] as String).get(null)
                    vm.execute(1)
                }
                -18 -> {
                    pc = 42
                    continue
                }
                -17 -> {
                    pc = 55
                    continue
                }
                -16 -> {
                    pc = 68
                    continue
                }
                -15 -> {
                    pc = 70
                    continue
                }
                -14 -> {
                    vm.execute(13)
                    if (vm.intResult == 0) {
                        pc = 25
                        continue
                    }
                }
                -13 -> {
                    // Three values are fetched: a receiver, a PaymentCardScheme or null, and a
                    // continuation. These are passed to a method that ReflectionCache resolves.
                    vm.intArgument = 3
                    vm.execute(4)
                    vm.execute(5)
                    val receiver = vm.objectResult
                    vm.execute(5)
                    val scheme = vm.objectResult as PaymentCardScheme?
                    vm.execute(5)
                    val continuation = vm.objectResult as Continuation<*>?
                    val returned = try {
                        // The method is looked up in the cache by its int id first. resolve is
                        // only reached when getCached returns null.
                        var member = ReflectionCache.getCached(1570686664)
                        if (member == null) {
                            // The shifts by 16 and 8 leave 0 for any scroll delay below 65536 and
                            // any touch slop below 256, so in that case the first and third
                            // arguments are 67 and 37.
                            member = ReflectionCache.resolve(
                                (ViewConfiguration.getScrollDefaultDelay() shr 16) + 67,
                                KeyEvent.getDeadChar(0, 0).toChar(),
                                37 - (ViewConfiguration.getTouchSlop() shr 8),
                                -915441789, false, "",
                                arrayOf<Class<*>?>(PaymentCardScheme::class.java, Continuation::class.java)
                            )
                        }
                        (member as Method).invoke(receiver, scheme, continuation)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    vm.objectArgument = returned
                    vm.execute(1)
                }
                -12 -> {
                    // One value is fetched as target, and the int from op 10 becomes its label,
                    // which case -3 later reads back.
                    vm.intArgument = 2
                    vm.execute(4)
                    vm.execute(5)
                    val target = vm.objectResult as HealthCheckServiceApi
                    vm.execute(10)
                    // The cast before this line throws ClassCastException if the fetched value is
                    // not a HealthCheckServiceApi.
                    target.label = vm.intResult
                }
                -11 -> {
                    vm.intArgument = 1
                    vm.execute(4)
                    vm.execute(5)
                    vm.objectArgument = vm.objectResult
                    vm.execute(1)
                }
                -10 -> {
                    vm.intArgument = 1
                    vm.execute(4)
                    vm.execute(5)
                    val methodArgument = vm.objectResult
                    val returned = try {
                        // The method is invoked with a null receiver, so the resolved method must
                        // be static. Its one parameter type comes from
                        // ReflectionCache.resolveClass.
                        var member = ReflectionCache.getCached(-1287292655)
                        if (member == null) {
                            // The third resolve argument adds the sign of
                            // SystemClock.uptimeMillis, which is -1, 0 or 1, to 41.
                            val memberIndex = 4691 - TextUtils.indexOf("", "", 0)
                            val memberChar = (TextUtils.indexOf("", "", 0, 0) + 44116).toChar()
                            val uptimeMillis = SystemClock.uptimeMillis()
                            member = ReflectionCache.resolve(
                                memberIndex, memberChar,
                                (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 41,
                                666159194, false, "",
                                arrayOf<Class<*>?>(
                                    ReflectionCache.resolveClass(
                                        (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 4691,
                                        (TextUtils.lastIndexOf("", '0', 0) + 44117).toChar(),
                                        42 - View.resolveSizeAndState(0, 0, 0)
                                    ) as Class<*>?
                                )
                            )
                        }
                        (member as Method).invoke(null, methodArgument)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    vm.objectArgument = returned
                    vm.execute(1)
                }
                -9 -> {
                    vm.intArgument = 1
                    vm.execute(4)
                    vm.execute(5)
                    vm.objectArgument = (vm.objectResult as HealthCheckServiceApi).argument
                    vm.execute(1)
                }
                -8 -> {
                    vm.intArgument = 2
                    vm.execute(4)
                    vm.execute(5)
                    val receiver = vm.objectResult
                    vm.execute(5)
                    val stringArgument = vm.objectResult as String?
                    val returned = try {
                        // The resolved method takes a String and is invoked on the fetched
                        // receiver with the fetched String.
                        var member = ReflectionCache.getCached(-273802979)
                        if (member == null) {
                            val memberIndex = 455 - Drawable.resolveOpacity(0, 0)
                            val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                            member = ReflectionCache.resolve(
                                memberIndex,
                                (61511 - (if (packedPositionForGroup < 0L) -1
                                else if (packedPositionForGroup == 0L) 0 else 1)).toChar(),
                                (android.os.Process.myPid() shr 22) + 54,
                                2069866582, false, "",
                                arrayOf<Class<*>?>(String::class.java)
                            )
                        }
                        (member as Method).invoke(receiver, stringArgument)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    vm.objectArgument = returned
                    vm.execute(1)
                }
                -7 -> {
                    vm.intArgument = 1
                    vm.execute(4)
                    vm.execute(5)
                    vm.objectArgument = (vm.objectResult as HealthCheckServiceApi).text
                    vm.execute(1)
                }
                -6 -> {
                    // Case -6 resolves a Field rather than a Method, passing null parameter types,
                    // and reads it statically with get(null).
                    var member = ReflectionCache.getCached(-1167012342)
                    if (member == null) {
                        member = ReflectionCache.resolve(
                            418 - ExpandableListView.getPackedPositionType(0L),
                            (View.MeasureSpec.getMode(0) + 37420).toChar(),
                            37 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                            780238657, false, "", null
                        )
                    }
                    // The cast throws ClassCastException if the cached or resolved member is not a
                    // Field.
                    vm.objectArgument = (member as Field).get(null)
                    vm.execute(1)
                }
                -5 -> {
                    vm.intArgument = 1
                    vm.execute(4)
                    vm.execute(5)
                    val methodArgument = vm.objectResult
                    try {
                        // Here 135 or 0x58 is 223, so the class name has 15 chars. The method name
                        // from (359, 224) has 14 chars, and the parameter class from (372, 222)
                        // has 16. The call's return value is discarded.
                        val classIndex = (key or 0x58).toShort()
                        val bytes = table!!
                        val os3 = arrayOfNulls<Any?>(1)
                        decode(345, classIndex, (-bytes[22]).toByte().toInt(), os3)
                        val ownerClass = Class.forName(os3[0] as String)
                        val os4 = arrayOfNulls<Any?>(1)
                        decode(359, 224, bytes[5].toInt(), os4)
                        val methodName = os4[0] as String
                        val os5 = arrayOfNulls<Any?>(1)
                        decode(372, 222, bytes[272].toInt(), os5)
                        // The decoded method is static and takes the single fetched value. Nothing
                        // is handed to op 1, so this case has no result.
                        ownerClass.getMethod(methodName, Class.forName(os5[0] as String))
                            .invoke(null, methodArgument)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                -4 -> {
                    // This is a three-way branch on op 7. A result of 0 jumps to 6, 1 jumps to 28,
                    // and any other value jumps to 33.
                    vm.execute(7)
                    val branch = vm.intResult
                    if (branch != 0) {
                        if (branch != 1) {
                            pc = 33
                            continue
                        }
                        pc = 28
                        continue
                    }
                    pc = 6
                    continue
                }
                -3 -> {
                    vm.intArgument = 1
                    vm.execute(4)
                    vm.execute(5)
                    // The fetched instance's label becomes the input of op 6, so the program
                    // resumes from the state saved by case -12.
                    vm.intArgument = (vm.objectResult as HealthCheckServiceApi).label
                    vm.execute(6)
                }
                -2 -> {
                    // A public no-argument static method is decoded as a class from (284, 197),
                    // which gives 41 chars, and a name from (324, 216), which gives 22 chars. It
                    // is called, and its result is handed to op 1.
                    val returned = try {
                        val bytes = table!!
                        val os3 = arrayOfNulls<Any?>(1)
                        decode(284, 197, (-bytes[22]).toByte().toInt(), os3)
                        val ownerClass = Class.forName(os3[0] as String)
                        val os4 = arrayOfNulls<Any?>(1)
                        decode(324, 216, (-bytes[19]).toByte().toInt(), os4)
                        ownerClass.getMethod(os4[0] as String).invoke(null)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    vm.objectArgument = returned
                    vm.execute(1)
                }
                -1 -> {
                    pc = 36
                    continue
                }
            }
            pc = next
        }
    }

    fun runOnScope(
        scope: CoroutineScope?,
        continuation: Continuation<in Unit>?
    ): Any? {
        val vm = Interpreter(this, scope, continuation)
        // Here 93 and 0x1eb is 73, so the program has 145 chars decoded from index 537 with the
        // same seed as invoke.
        val programLength = 93.toShort()
        val os = arrayOfNulls<Any?>(1)
        // Reads run from table[542] through table[684].
        decode(537, programLength, (programLength.toInt() and 0x1eb).toByte().toInt(), os)
        val program = os[0] as String
        val keyIndex = 236.toShort()
        val os1 = arrayOfNulls<Any?>(1)
        decode(keyIndex.toInt(), (keyIndex + 1).toShort(), 74, os1)
        val programKey = os1[0] as String
        val codes = try {
            val data = table!!
            val os4 = arrayOfNulls<Any?>(1)
            decode(236, 222, data[272].toInt(), os4)
            val ownerClass = Class.forName(os4[0] as String)
            val os5 = arrayOfNulls<Any?>(1)
            decode(251, (251 and 0x3ed).toShort(), data[8].toInt(), os5)
            val methodName = os5[0] as String
            val os6 = arrayOfNulls<Any?>(1)
            decode(236, 222, data[272].toInt(), os6)
            val elements = ownerClass.getMethod(methodName, Class.forName(os6[0] as String))
                .invoke(program, programKey) as Array<*>
            val parsed = IntArray(elements.size)
            for (i in elements.indices) {
                parsed[i] = invokeHelper(elements[i])
            }
            parsed
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // Runs the opcode program through the interpreter.
        var pc = 0
        while (true) {
            // The next value is a var here because case -19 overrides it. That override also
            // changes where the fall-through continues and which range the catch block checks.
            var next = pc + 1
            try {
                when (vm.execute(codes[pc])) {
                    -20 -> {
                        pc = 39
                        continue
                    }
                    -19 -> {
                        // Only an op 7 result of exactly 1 jumps to 34. Zero and any other value
                        // continue at 11 instead of pc + 1.
                        vm.execute(7)
                        val branch = vm.intResult
                        // Because next is set after op 7 runs, a failure inside op 7 is still
                        // judged against the original pc + 1 in the catch block.
                        next = 11
                        if (branch != 0 && branch == 1) {
                            pc = 34
                            continue
                        }
                    }
                    -18 -> {
                        vm.intArgument = 1
                        vm.execute(4)
                        vm.execute(5)
                        // The fetched value's hashCode becomes the input of op 6. A null value
                        // throws NullPointerException at the !! operator.
                        vm.intArgument = vm.objectResult!!.hashCode()
                        vm.execute(6)
                    }
                    -17 -> {
                        vm.execute(14)
                        throw vm.objectResult as Throwable
                    }
                    -16 -> {
                        pc = 40
                        continue
                    }
                    -15 -> {
                        pc = 42
                        continue
                    }
                    -14 -> {
                        vm.execute(22)
                        if (vm.intResult == 0) {
                            pc = 32
                            continue
                        }
                    }
                    -13 -> {
                        pc = 1
                        continue
                    }
                    -12 -> {
                        pc = 21
                        continue
                    }
                    -11 -> {
                        vm.execute(22)
                        if (vm.intResult == 0) {
                            pc = 20
                            continue
                        }
                    }
                    -10 -> {
                        vm.intArgument = 1
                        vm.execute(4)
                        vm.execute(10)
                        storedInt = vm.intResult
                    }
                    -9 -> {
                        vm.intArgument = defaultFlag
                        vm.execute(6)
                    }
                    -8 -> {
                        vm.execute(14)
                        return vm.objectResult
                    }
                    -7 -> {
                        pc = 13
                        continue
                    }
                    -6 -> {
                        pc = 22
                        continue
                    }
                    -5 -> {
                        vm.intArgument = 2
                        vm.execute(4)
                        vm.execute(5)
                        val target = vm.objectResult as HealthCheckServiceApi
                        vm.execute(5)
                        // invokeSuspend is run on the fetched target with the fetched value
                        // wrapped as a successful Result, and whatever it returns is handed to op
                        // 1.
                        vm.objectArgument = target.invokeSuspend(Result.success(vm.objectResult))
                        vm.execute(1)
                    }
                    -4 -> {
                        val bytes = table!!
                        val os3 = arrayOfNulls<Any?>(1)
                        decode(387, 227, (-bytes[22]).toByte().toInt(), os3)
                        val ownerClass = Class.forName(os3[0] as String)
                        val os4 = arrayOfNulls<Any?>(1)
                        decode(397, 230, (bytes[331] - 1).toByte().toInt(), os4)
                        vm.objectArgument = ownerClass.getField(os4[0] as String).get(null)
                        vm.execute(1)
                    }
                    -3 -> {
                        vm.intArgument = 1
                        vm.execute(4)
                        vm.execute(5)
                        // The cast accepts null but throws ClassCastException for any object of
                        // another type.
                        vm.objectArgument = vm.objectResult as HealthCheckServiceApi?
                        vm.execute(1)
                    }
                    -2 -> {
                        vm.intArgument = 3
                        vm.execute(4)
                        vm.execute(5)
                        val target = vm.objectResult as HealthCheckServiceApi
                        vm.execute(5)
                        val createValue = vm.objectResult
                        vm.execute(5)
                        // create is called on the fetched target with the fetched value and
                        // continuation. The continuation cast throws if the third value is null.
                        vm.objectArgument = target.create(createValue, vm.objectResult as Continuation<*>)
                        vm.execute(1)
                    }
                    -1 -> {
                        pc = 7
                        continue
                    }
                }
                pc = next
            } catch (e: Throwable) {
                // Only failures raised while pc is 34 to 38 go to op 34, and execution then
                // resumes at 33. All others propagate out of runOnScope.
                if (next < 35 || next > 39) {
                    throw e
                }
                vm.objectArgument = e
                vm.execute(34)
                pc = 33
            }
        }
    }

}
