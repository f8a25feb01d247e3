/*
 * Runs a suspendable health-check routine by decoding integer programs from a shared byte table
 * and stepping them through a StackInterpreter frame, with each entry point reacting to the
 * negative codes the frame returns. invoke, runSuspend, create and invokeSuspend each start the
 * same way: decodeString yields a program string and an argument string, a reflectively resolved
 * method turns the program into an array of parts, and two more reflective calls turn each part
 * into an opcode. The programs call one another through handlers: invoke's -4 calls runSuspend,
 * whose -2 calls create and whose -5 calls invokeSuspend, while invokeSuspend calls the
 * health-check API and keeps its resume point in label. The companion init loads the table before
 * any instance exists, and its three int fields carry values between calls on every instance. The
 * file-level suppression allows use of the internal Result constructor and value field and the
 * unchecked casts to continuation types.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package io.weldaria.softpos.trustsdk.common.remote

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import protection.runtime.reflection.lookup.MemberLookup
import java.lang.reflect.Field
import java.lang.reflect.Method

/**
 * Holds one coroutine's input, its stored value and its label; as a SuspendLambda of arity 2 it
 * serves both as the Function2 entry (invoke) and as the continuation body (invokeSuspend), and
 * create's program can build a new instance from a value and a continuation.
 */
internal class OnFailureLambda(
    private var input: Any?,
    continuation: Continuation<Any?>?
) : SuspendLambda(2, continuation), Function2<Any?, Any?, Any?> {
    /**
     * State shared by every instance: the byte table that all decodeString calls read and three
     * ints that opcode handlers publish or load, so a value written during one call is visible to
     * later calls on any instance.
     */
    companion object {
        /**
         * Set by loadEncodedData to a 1112-byte table; every decodeString call and every data[...]
         * read below indexes it, so each index they reach must stay below 1112.
         */
        private var encodedData: ByteArray? = null
        /**
         * Ends up as 112 after companion init, because loadEncodedData overwrites the 0 assigned
         * just before it; create and invokeSuspend mix it into their program lengths, for example
         * 112 or 0x102 gives 370.
         */
        private var lastValue2022: Int = 0
        /**
         * Starts at 0; handlers such as runSuspend -15, create -10 and invokeSuspend -37 store the
         * frame's int register into it, and handlers such as invoke -8 and runSuspend -9 load it
         * back through frame opcode 5.
         */
        private var firstValue2022: Int = 0
        /**
         * Starts at 1; written by invoke -9, runSuspend -10 and invokeSuspend -45, and read by
         * runSuspend -14, create -9 and invokeSuspend -36, the same store-then-load pattern as
         * firstValue2022.
         */
        private var lastValue2025: Int = 0

        /** Decodes a string from [encodedData] and stores it in out[0]. */
        private fun decodeString(seed: Int, lastIndex: Short, offset: Short, out: Array<Any?>) {
            // Reads start one past this value because index is bumped before use: offset 172
            // (runSuspend's program) reads data[760] first, and offset 928 (invokeSuspend's
            // program) reads data[4] first.
            var index = 931 - offset
            val data = encodedData
            // The first output byte is 118 minus the seed; every later byte is the previous
            // running value plus one table byte minus 6.
            var value = 118 - seed
            // The output holds lastIndex + 1 bytes, so lastIndex 180 produces 181; callers often
            // pass a table byte here, so the length depends on the table contents.
            val bytes = ByteArray(lastIndex + 1)
            var position: Int
            if (data == null) {
                value = value + lastIndex - 6
                position = 0
            } else {
                position = 0
            }
            // Stores the current byte before testing for the end, so the byte at lastIndex is
            // written and the table is read exactly lastIndex times, from data[932 - offset]
            // through data[931 - offset + lastIndex].
            while (true) {
                index++
                bytes[position] = value.toByte()
                val nextPosition = position + 1
                if (position == lastIndex.toInt()) {
                    // ISO-8859-1 maps every byte 0..255 to the char with the same code, so the
                    // string has exactly lastIndex + 1 chars; it travels back through out[0]
                    // because the method itself returns nothing.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                // The table byte is added as a signed value, so bytes 0x80 and above lower the
                // running sum; the Int is never masked, but each store into bytes keeps only its
                // low 8 bits.
                value = value + data!![index] - 6
                position = nextPosition
            }
        }

        /**
         * Compiled as a static JVM method; the companion init calls it, so the table is in place
         * before any instance method dereferences encodedData with !!.
         */
        @JvmStatic
        internal fun loadEncodedData() {
            // System.arraycopy copies exactly 1112 bytes here, so the source literal's ISO-8859-1
            // encoding must be at least that long for the copy to succeed.
            val bytes = ByteArray(1112)
            System.arraycopy("".toByteArray(charset("ISO-8859-1")), 0, bytes, 0, 1112)
            encodedData = bytes
            // Overwrites the 0 that init assigns just before calling this method, which is why
            // lastValue2022 is 112 once the companion is ready.
            lastValue2022 = 112
        }

        /**
         * Order matters here: lastValue2022 is reset before loadEncodedData sets it to 112, so
         * swapping those two statements would leave it at 0 and change the program lengths that
         * create and invokeSuspend compute from it.
         */
        init {
            lastValue2022 = 0
            loadEncodedData()
            firstValue2022 = 0
            lastValue2025 = 1
        }
    }

    /**
     * Written only by create's -4 handler from the frame's object register and read by
     * invokeSuspend's -6 handler, so it carries a value from setup into the resumed body.
     */
    private var stored: Any? = null
    /**
     * Resume point of the coroutine: invokeSuspend's -11 handler saves the frame's int into it,
     * and its -3 handler hands it back to the frame with opcode 5.
     */
    private var label: Int = 0

    /**
     * Function2 entry point: decodes a 181-char program at a table-chosen offset and runs it over
     * a frame holding this lambda and both arguments; the -7 handler is its only return, and the
     * -4 handler is where it calls runSuspend with a lambda, a scope and a continuation taken from
     * the frame.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // The frame is the only working state of this call besides the companion fields; every
        // handler below reads and writes through it.
        val frame = StackInterpreter(this, p1, p2)
        // The table must be loaded already; data[8] here is both the program's decode offset and,
        // below, the argument string's length index.
        val data = encodedData!!
        val codeOffset = data[8].toShort()
        val codeOut = arrayOfNulls<Any>(1)
        // Seed 73 and lastIndex 180 fix a 181-char program; its offset comes from data[8], so
        // where the program is read from depends on the table itself.
        decodeString(73, 180.toShort(), codeOffset, codeOut)
        val code = codeOut[0] as String
        val argumentIndex = data[8].toShort()
        val argumentOut = arrayOfNulls<Any>(1)
        // The offset is data[8] ORed with 0x22e (558), so for data[8] in 0..127 it lies in
        // 558..639 and reads begin between data[293] and data[374].
        decodeString(74, argumentIndex, (argumentIndex.toInt() or 0x22e).toShort(), argumentOut)
        val codeArgument = argumentOut[0] as String
        // Every decodeString call with seed data[9], length index data[27] and this offset gets
        // identical arguments and so returns the same string, which means type, paramType and
        // boxParamType below all name one class.
        val nameOffset: Short = 558
        val parts: Array<*>
        // All lookups sit in one try, so a failure in Class.forName, getMethod or invoke leaves
        // parts unassigned and ends the method.
        try {
            val typeOut = arrayOfNulls<Any>(1)
            decodeString(data[9].toInt(), data[27].toShort(), nameOffset, typeOut)
            val type = Class.forName(typeOut[0] as String)
            val methodIndex = data[109].toShort()
            val methodOut = arrayOfNulls<Any>(1)
            decodeString(data[161].toInt(), methodIndex, (methodIndex.toInt() or 0x21b).toShort(), methodOut)
            val methodName = methodOut[0] as String
            val paramOut = arrayOfNulls<Any>(1)
            decodeString(data[9].toInt(), data[27].toShort(), nameOffset, paramOut)
            val paramType = Class.forName(paramOut[0] as String)
            // Calls the resolved one-argument method on the program string with the argument
            // string as its argument; a result that is not an Array makes the cast throw
            // ClassCastException, which the catch rethrows unchanged because it has no cause.
            parts = type.getMethod(methodName, paramType).invoke(code, codeArgument) as Array<*>
        } catch (e: Throwable) {
            // Method.invoke wraps an exception from the called method in
            // InvocationTargetException; rethrowing its cause surfaces the original, while errors
            // without a cause, such as a missing class or method, propagate as they are.
            throw e.cause ?: e
        }
        // One opcode per part; an empty parts array leaves ops empty, and the first ops[pc] read
        // in the run loop then throws ArrayIndexOutOfBoundsException.
        val ops = IntArray(parts.size)
        var index = 0
        // Each part goes through two reflective steps: a static one-argument method turns it into
        // an object, then a no-argument method on that object must return an Int. All class and
        // method names are decoded again on every pass, so the cost grows with the number of
        // parts.
        while (index < parts.size) {
            val part = parts[index]
            val op: Int
            try {
                val boxTypeIndex = data[11].toShort()
                val boxTypeOut = arrayOfNulls<Any>(1)
                decodeString(data[9].toInt(), boxTypeIndex, (boxTypeIndex.toInt() or 0x20b).toShort(), boxTypeOut)
                val boxType = Class.forName(boxTypeOut[0] as String)
                val boxMethodOut = arrayOfNulls<Any>(1)
                decodeString(data[8].toInt(), data[44].toShort(), 523.toShort(), boxMethodOut)
                val boxMethodName = boxMethodOut[0] as String
                val boxParamOut = arrayOfNulls<Any>(1)
                decodeString(data[9].toInt(), data[27].toShort(), nameOffset, boxParamOut)
                val boxParamType = Class.forName(boxParamOut[0] as String)
                // A null receiver means the resolved method must be static; the part is its only
                // argument.
                val boxed = boxType.getMethod(boxMethodName, boxParamType).invoke(null, part)
                val valueTypeIndex = data[11].toShort()
                val valueTypeOut = arrayOfNulls<Any>(1)
                decodeString(data[9].toInt(), valueTypeIndex, (valueTypeIndex.toInt() or 0x20b).toShort(), valueTypeOut)
                val valueType = Class.forName(valueTypeOut[0] as String)
                val unboxMethodOut = arrayOfNulls<Any>(1)
                decodeString(data[17].toInt(), data[6].toShort(), 517.toShort(), unboxMethodOut)
                // boxType and valueType come from identical decodeString arguments, so this
                // no-argument method belongs to the same class as the static one above; the result
                // is cast to Int and any other type throws ClassCastException.
                op = valueType.getMethod(unboxMethodOut[0] as String).invoke(boxed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            ops[index] = op
            index++
        }
        // Runs the decoded opcodes; each step tells the frame what to do and where to go next.
        var pc = 0
        while (true) {
            // Computed before execution so the catch block knows which instruction failed: next is
            // one past it, and the guarded ranges below are written in terms of next.
            var next = pc + 1
            try {
                // Codes such as -20 are plain jumps to fixed pcs (-20 to 51, -18 to 46); handlers
                // that finish without continue fall out of the when and reach pc = next.
                when (frame.execute(ops[pc])) {
                    -20 -> { pc = 51; continue }
                    -19 -> {
                        // Frame opcode 7 leaves a value in intRegister: non-zero continues at pc
                        // 1, zero at pc 38.
                        frame.execute(7)
                        if (frame.intRegister != 0) {
                            pc = 1
                            continue
                        }
                        pc = 38
                        continue
                    }
                    -18 -> { pc = 46; continue }
                    -17 -> {
                        // Same test as -19 with other targets: non-zero goes to pc 10, zero to pc
                        // 22.
                        frame.execute(7)
                        if (frame.intRegister != 0) {
                            pc = 10
                            continue
                        }
                        pc = 22
                        continue
                    }
                    -16 -> { pc = 52; continue }
                    -15 -> { pc = 54; continue }
                    -14 -> {
                        // Opcode 29 sets a test value; zero jumps to pc 36, anything else falls
                        // out of the when and continues at next.
                        frame.execute(29)
                        if (frame.intRegister == 0) {
                            pc = 36
                            continue
                        }
                    }
                    -13 -> {
                        // Opcode 17 loads the object to throw; a non-Throwable makes the cast
                        // throw ClassCastException instead. Either exception is still inside the
                        // try, so with next in a guarded range it is redirected rather than
                        // leaving invoke.
                        frame.execute(17)
                        throw frame.objectRegister as Throwable
                    }
                    -12 -> { pc = 47; continue }
                    -11 -> { pc = 49; continue }
                    -10 -> {
                        // Same as -14 with another target: zero jumps to pc 20, otherwise
                        // execution continues at next.
                        frame.execute(29)
                        if (frame.intRegister == 0) {
                            pc = 20
                            continue
                        }
                    }
                    -9 -> {
                        // Sets intArgument to 1 before opcodes 3 and 12, then publishes the
                        // resulting int into the companion so later calls on any instance can load
                        // it.
                        frame.intArgument = 1
                        frame.execute(3)
                        frame.execute(12)
                        lastValue2025 = frame.intRegister
                    }
                    -8 -> {
                        // Loads the shared firstValue2022 back into the frame through opcode 5,
                        // the counterpart of the stores done by runSuspend -15 and create -10.
                        frame.intArgument = firstValue2022
                        frame.execute(5)
                    }
                    -7 -> {
                        // The only return in invoke: opcode 17 fills objectRegister, which is
                        // returned without any check of its type.
                        frame.execute(17)
                        return frame.objectRegister
                    }
                    -6 -> { pc = 27; continue }
                    -5 -> { pc = 12; continue }
                    -4 -> {
                        // intArgument 3 comes before opcode 3; the three opcode-4 reads then
                        // yield, in this order, the lambda, the scope and the continuation, and
                        // the casts throw ClassCastException if the frame delivers them in another
                        // order. runSuspend's result goes back to the frame through objectArgument
                        // and opcode 1.
                        frame.intArgument = 3
                        frame.execute(3)
                        frame.execute(4)
                        val lambda = frame.objectRegister as OnFailureLambda
                        frame.execute(4)
                        val scope = frame.objectRegister as CoroutineScope
                        frame.execute(4)
                        frame.objectArgument = lambda.runSuspend(scope, frame.objectRegister as Continuation<Any?>)
                        frame.execute(1)
                    }
                    -3 -> {
                        // Hands the object produced by opcodes 3 and 4 back to the frame unchanged
                        // through objectArgument and opcode 1; -2 below runs the identical steps,
                        // so both codes behave alike.
                        frame.intArgument = 1
                        frame.execute(3)
                        frame.execute(4)
                        frame.objectArgument = frame.objectRegister
                        frame.execute(1)
                    }
                    -2 -> {
                        frame.intArgument = 1
                        frame.execute(3)
                        frame.execute(4)
                        frame.objectArgument = frame.objectRegister
                        frame.execute(1)
                    }
                    -1 -> { pc = 7; continue }
                    else -> {}
                }
            } catch (e: Throwable) {
                // Only two windows are protected: a failure with next in 23..27 resumes at pc 21,
                // one with next in 43..46 resumes at pc 37. A throw at pc 44 gives next 45 and
                // continues at 37; one at pc 10 gives next 11 and leaves invoke.
                if (next in 23..27) {
                    next = 21
                } else {
                    if (next < 43 || next > 46) {
                        throw e
                    }
                    next = 37
                }
                // The caught exception goes to the frame with opcode 36 before resuming, so the
                // frame holds it when execution continues at the chosen pc.
                frame.objectArgument = e
                frame.execute(36)
            }
            // Also reached after a handled exception, because the catch block rewrote next to the
            // recovery pc.
            pc = next
        }
    }

    /**
     * Runs a 156-char program (lastIndex 155 at offset 172, reading data[760] through data[914])
     * over a frame holding this lambda, the scope and the continuation; its -2 handler calls
     * create, its -5 handler calls invokeSuspend, and -8 is its only return.
     */
    fun runSuspend(scope: CoroutineScope, continuation: Continuation<Any?>): Any? {
        val frame = StackInterpreter(this, scope, continuation)
        val codeOut = arrayOfNulls<Any>(1)
        decodeString(73, 155.toShort(), 172.toShort(), codeOut)
        val code = codeOut[0] as String
        // The program's position is fixed here rather than read from the table, but the table is
        // still needed for the argument string and the part conversion, which repeat invoke's
        // steps exactly.
        val data = encodedData!!
        val argumentIndex = data[8].toShort()
        val argumentOut = arrayOfNulls<Any>(1)
        // Identical arguments to invoke's call, so both entry points use the same argument string.
        decodeString(74, argumentIndex, (argumentIndex.toInt() or 0x22e).toShort(), argumentOut)
        val codeArgument = argumentOut[0] as String
        val nameOffset: Short = 558
        val parts: Array<*>
        try {
            val typeOut = arrayOfNulls<Any>(1)
            decodeString(data[9].toInt(), data[27].toShort(), nameOffset, typeOut)
            val type = Class.forName(typeOut[0] as String)
            val methodIndex = data[109].toShort()
            val methodOut = arrayOfNulls<Any>(1)
            decodeString(data[161].toInt(), methodIndex, (methodIndex.toInt() or 0x21b).toShort(), methodOut)
            val methodName = methodOut[0] as String
            val paramOut = arrayOfNulls<Any>(1)
            decodeString(data[9].toInt(), data[27].toShort(), nameOffset, paramOut)
            val paramType = Class.forName(paramOut[0] as String)
            parts = type.getMethod(methodName, paramType).invoke(code, codeArgument) as Array<*>
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // Same part-to-opcode conversion as invoke; a part that the static method or the Int cast
        // rejects ends the call with the underlying exception.
        val ops = IntArray(parts.size)
        var index = 0
        while (index < parts.size) {
            val part = parts[index]
            val op: Int
            try {
                val boxTypeIndex = data[11].toShort()
                val boxTypeOut = arrayOfNulls<Any>(1)
                decodeString(data[9].toInt(), boxTypeIndex, (boxTypeIndex.toInt() or 0x20b).toShort(), boxTypeOut)
                val boxType = Class.forName(boxTypeOut[0] as String)
                val boxMethodOut = arrayOfNulls<Any>(1)
                decodeString(data[8].toInt(), data[44].toShort(), 523.toShort(), boxMethodOut)
                val boxMethodName = boxMethodOut[0] as String
                val boxParamOut = arrayOfNulls<Any>(1)
                decodeString(data[9].toInt(), data[27].toShort(), nameOffset, boxParamOut)
                val boxParamType = Class.forName(boxParamOut[0] as String)
                val boxed = boxType.getMethod(boxMethodName, boxParamType).invoke(null, part)
                val valueTypeIndex = data[11].toShort()
                val valueTypeOut = arrayOfNulls<Any>(1)
                decodeString(data[9].toInt(), valueTypeIndex, (valueTypeIndex.toInt() or 0x20b).toShort(), valueTypeOut)
                val valueType = Class.forName(valueTypeOut[0] as String)
                val unboxMethodOut = arrayOfNulls<Any>(1)
                decodeString(data[17].toInt(), data[6].toShort(), 517.toShort(), unboxMethodOut)
                op = valueType.getMethod(unboxMethodOut[0] as String).invoke(boxed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            ops[index] = op
            index++
        }
        var pc = 0
        while (true) {
            // next is one past the current instruction; the catch block tests it against the
            // guarded window 40..43.
            val next = pc + 1
            // jump is reset to 43 on every step and is read only when a handler leaves the when
            // without continue: -21 always does so and goes to pc 43, while -20 does after setting
            // jump to 34.
            var jump = 43
            try {
                when (frame.execute(ops[pc])) {
                    -21 -> {}
                    -20 -> {
                        // Opcode 7's int decides the branch: 85 goes to pc 1, and every other
                        // value, 72 included, leaves the when and lands on pc 34, since the
                        // condition holds only for 85.
                        frame.execute(7)
                        val value = frame.intRegister
                        jump = 34
                        if (value != 72 && value == 85) {
                            pc = 1
                            continue
                        }
                    }
                    -19 -> {
                        // Throws the frame's object from inside the try, so with next in 40..43
                        // the catch block redirects it to pc 33 instead of letting it escape.
                        frame.execute(17)
                        throw frame.objectRegister as Throwable
                    }
                    -18 -> { pc = 44; continue }
                    -17 -> { pc = 46; continue }
                    -16 -> {
                        // Opcode 18 sets a test value; zero jumps to pc 32, anything else moves on
                        // to next.
                        frame.execute(18)
                        if (frame.intRegister == 0) {
                            pc = 32
                            continue
                        }
                        pc = next
                        continue
                    }
                    -15 -> {
                        // Stores the int produced by opcodes 3 and 12 into the shared
                        // firstValue2022, which invoke -8 and invokeSuspend -44 later load back.
                        frame.intArgument = 1
                        frame.execute(3)
                        frame.execute(12)
                        firstValue2022 = frame.intRegister
                        pc = next
                        continue
                    }
                    -14 -> {
                        // Loads the shared lastValue2025 into the frame through opcode 5.
                        frame.intArgument = lastValue2025
                        frame.execute(5)
                        pc = next
                        continue
                    }
                    -13 -> { pc = 11; continue }
                    -12 -> { pc = 23; continue }
                    -11 -> {
                        // Opcode 29's test: zero jumps to pc 22, otherwise execution continues at
                        // next.
                        frame.execute(29)
                        if (frame.intRegister == 0) {
                            pc = 22
                            continue
                        }
                        pc = next
                        continue
                    }
                    -10 -> {
                        // Publishes the int from opcodes 3 and 12 into the shared lastValue2025.
                        frame.intArgument = 1
                        frame.execute(3)
                        frame.execute(12)
                        lastValue2025 = frame.intRegister
                        pc = next
                        continue
                    }
                    -9 -> {
                        // Loads the shared firstValue2022 into the frame through opcode 5.
                        frame.intArgument = firstValue2022
                        frame.execute(5)
                        pc = next
                        continue
                    }
                    -8 -> {
                        // The only return in runSuspend: the object loaded by opcode 17.
                        frame.execute(17)
                        return frame.objectRegister
                    }
                    -7 -> { pc = 24; continue }
                    -6 -> { pc = 13; continue }
                    -5 -> {
                        // Reads the lambda and then a raw value, wraps the value in Result through
                        // its internal constructor, and runs invokeSuspend with it; whatever that
                        // returns is handed back to the frame with opcode 1.
                        frame.intArgument = 2
                        frame.execute(3)
                        frame.execute(4)
                        val lambda = frame.objectRegister as OnFailureLambda
                        frame.execute(4)
                        frame.objectArgument = lambda.invokeSuspend(Result<Any?>(frame.objectRegister))
                        frame.execute(1)
                        pc = next
                        continue
                    }
                    -4 -> {
                        // Reads a public static field, by name, from a class whose name is decoded
                        // from the table, and hands the value to the frame with opcode 1.
                        val typeOut = arrayOfNulls<Any>(1)
                        decodeString(data[7].toInt(), data[4].toShort(), data[35].toShort(), typeOut)
                        val type = Class.forName(typeOut[0] as String)
                        val fieldIndex = data[6].toShort()
                        val fieldOut = arrayOfNulls<Any>(1)
                        // The field name uses data[921] as seed and the same table byte as both
                        // length index and offset.
                        decodeString(data[921].toInt(), fieldIndex, fieldIndex, fieldOut)
                        frame.objectArgument = type.getField(fieldOut[0] as String).get(null)
                        frame.execute(1)
                        pc = next
                        continue
                    }
                    -3 -> {
                        // Passes the frame object on after the cast confirms it is an
                        // OnFailureLambda; any other type throws ClassCastException, which the
                        // catch only handles with next in 40..43.
                        frame.intArgument = 1
                        frame.execute(3)
                        frame.execute(4)
                        frame.objectArgument = frame.objectRegister as OnFailureLambda
                        frame.execute(1)
                        pc = next
                        continue
                    }
                    -2 -> {
                        // Three opcode-4 reads yield, in order, the lambda, the value and the
                        // completion; create builds a new continuation from them, which goes back
                        // to the frame.
                        frame.intArgument = 3
                        frame.execute(3)
                        frame.execute(4)
                        val lambda = frame.objectRegister as OnFailureLambda
                        frame.execute(4)
                        val value = frame.objectRegister
                        frame.execute(4)
                        frame.objectArgument = lambda.create(value, frame.objectRegister as Continuation<*>)
                        frame.execute(1)
                        pc = next
                        continue
                    }
                    -1 -> { pc = 8; continue }
                    else -> {
                        // Unlisted codes, non-negative ones included, simply advance.
                        pc = next
                        continue
                    }
                }
                // Reached only by -21 and by -20 when its value is not 85.
                pc = jump
            } catch (e: Throwable) {
                // Only failures with next in 40..43 (instructions 39 to 42) are handled, resuming
                // at pc 33 after handing the exception to the frame with opcode 36; all others
                // leave runSuspend.
                if (next < 40 || next > 43) {
                    throw e
                }
                frame.objectArgument = e
                frame.execute(36)
                pc = 33
            }
        }
    }

    /**
     * Builds the continuation for a new run. The loop has no catch, so any exception from the
     * frame or a handler leaves create, and the result is the frame's object from -8, cast to
     * Continuation<Unit> without a check.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val frame = StackInterpreter(this, value, completion)
        // Depends on lastValue2022: with its post-init value 112, 112 and 0x1dc gives 80, so the
        // program has 81 chars and the offset is 80 or 0xac = 252.
        val codeIndex = (lastValue2022 and 0x1dc).toShort()
        val codeOut = arrayOfNulls<Any>(1)
        decodeString(73, codeIndex, (codeIndex.toInt() or 0xac).toShort(), codeOut)
        val code = codeOut[0] as String
        val data = encodedData!!
        val argumentIndex = data[8].toShort()
        val argumentOut = arrayOfNulls<Any>(1)
        decodeString(74, argumentIndex, (argumentIndex.toInt() or 0x22e).toShort(), argumentOut)
        val codeArgument = argumentOut[0] as String
        val nameOffset: Short = 558
        val parts: Array<*>
        try {
            val typeOut = arrayOfNulls<Any>(1)
            decodeString(data[9].toInt(), data[27].toShort(), nameOffset, typeOut)
            val type = Class.forName(typeOut[0] as String)
            val methodIndex = data[109].toShort()
            val methodOut = arrayOfNulls<Any>(1)
            decodeString(data[161].toInt(), methodIndex, (methodIndex.toInt() or 0x21b).toShort(), methodOut)
            val methodName = methodOut[0] as String
            val paramOut = arrayOfNulls<Any>(1)
            decodeString(data[9].toInt(), data[27].toShort(), nameOffset, paramOut)
            val paramType = Class.forName(paramOut[0] as String)
            parts = type.getMethod(methodName, paramType).invoke(code, codeArgument) as Array<*>
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val ops = IntArray(parts.size)
        var index = 0
        while (index < parts.size) {
            val part = parts[index]
            val op: Int
            try {
                val boxTypeIndex = data[11].toShort()
                val boxTypeOut = arrayOfNulls<Any>(1)
                decodeString(data[9].toInt(), boxTypeIndex, (boxTypeIndex.toInt() or 0x20b).toShort(), boxTypeOut)
                val boxType = Class.forName(boxTypeOut[0] as String)
                val boxMethodOut = arrayOfNulls<Any>(1)
                decodeString(data[8].toInt(), data[44].toShort(), 523.toShort(), boxMethodOut)
                val boxMethodName = boxMethodOut[0] as String
                val boxParamOut = arrayOfNulls<Any>(1)
                decodeString(data[9].toInt(), data[27].toShort(), nameOffset, boxParamOut)
                val boxParamType = Class.forName(boxParamOut[0] as String)
                val boxed = boxType.getMethod(boxMethodName, boxParamType).invoke(null, part)
                val valueTypeIndex = data[11].toShort()
                val valueTypeOut = arrayOfNulls<Any>(1)
                decodeString(data[9].toInt(), valueTypeIndex, (valueTypeIndex.toInt() or 0x20b).toShort(), valueTypeOut)
                val valueType = Class.forName(valueTypeOut[0] as String)
                val unboxMethodOut = arrayOfNulls<Any>(1)
                decodeString(data[17].toInt(), data[6].toShort(), 517.toShort(), unboxMethodOut)
                op = valueType.getMethod(unboxMethodOut[0] as String).invoke(boxed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            ops[index] = op
            index++
        }
        var pc = 0
        while (true) {
            val next = pc + 1
            // No try around this step, so a failure in any handler propagates straight to create's
            // caller.
            when (frame.execute(ops[pc])) {
                -13 -> { pc = 14; continue }
                -12 -> { pc = 25; continue }
                -11 -> {
                    // Opcode 18's test: zero jumps to pc 24, otherwise execution falls through to
                    // next.
                    frame.execute(18)
                    if (frame.intRegister == 0) {
                        pc = 24
                        continue
                    }
                }
                -10 -> {
                    // Stores the int from opcodes 3 and 12 into the shared firstValue2022.
                    frame.intArgument = 1
                    frame.execute(3)
                    frame.execute(12)
                    firstValue2022 = frame.intRegister
                }
                -9 -> {
                    // Loads the shared lastValue2025 into the frame through opcode 5.
                    frame.intArgument = lastValue2025
                    frame.execute(5)
                }
                -8 -> {
                    // The only return in create.
                    frame.execute(17)
                    return frame.objectRegister as Continuation<Unit>
                }
                -7 -> { pc = 1; continue }
                -6 -> { pc = 16; continue }
                -5 -> {
                    // Hands the object from opcodes 3 and 4 back to the frame unchanged.
                    frame.intArgument = 1
                    frame.execute(3)
                    frame.execute(4)
                    frame.objectArgument = frame.objectRegister
                    frame.execute(1)
                }
                -4 -> {
                    // Reads the target lambda and then a value, and saves the value in that
                    // lambda's stored field, which invokeSuspend's -6 handler reads later.
                    frame.intArgument = 2
                    frame.execute(3)
                    frame.execute(4)
                    val lambda = frame.objectRegister as OnFailureLambda
                    frame.execute(4)
                    lambda.stored = frame.objectRegister
                }
                -3 -> {
                    // Builds a fresh instance from an input value and a continuation, read in that
                    // order; this is how a new coroutine gets its own input, stored value and
                    // label.
                    frame.intArgument = 2
                    frame.execute(3)
                    frame.execute(4)
                    val lambdaInput = frame.objectRegister
                    frame.execute(4)
                    frame.objectArgument = OnFailureLambda(lambdaInput, frame.objectRegister as Continuation<Any?>)
                    frame.execute(1)
                }
                -2 -> {
                    // Reads the input of the lambda the frame yields and passes it on to the
                    // frame.
                    frame.intArgument = 1
                    frame.execute(3)
                    frame.execute(4)
                    frame.objectArgument = (frame.objectRegister as OnFailureLambda).input
                    frame.execute(1)
                }
                -1 -> { pc = 10; continue }
                else -> {}
            }
            pc = next
        }
    }

    /**
     * Runs the coroutine body on each resume over a frame holding this lambda and the raw result
     * value; its -12 handler calls healthCheck, -11 saves label, -4 branches three ways on a frame
     * int, and -16 is its only return.
     */
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // result.value is internal to Result; reading it directly passes on the stored value, or
        // the failure wrapper that holds an exception, without unwrapping or throwing.
        val frame = StackInterpreter(this, result.value)
        // lastValue2022 = 112 gives 112 or 0x102 = 370, so the program has 371 chars; offset 928
        // makes it read data[4] through data[373].
        val codeIndex = (lastValue2022 or 0x102).toShort()
        val codeOut = arrayOfNulls<Any>(1)
        decodeString(73, codeIndex, 928.toShort(), codeOut)
        val code = codeOut[0] as String
        val data = encodedData!!
        val argumentIndex = data[8].toShort()
        val argumentOut = arrayOfNulls<Any>(1)
        decodeString(74, argumentIndex, (argumentIndex.toInt() or 0x22e).toShort(), argumentOut)
        val codeArgument = argumentOut[0] as String
        val nameOffset: Short = 558
        val parts: Array<*>
        try {
            val typeOut = arrayOfNulls<Any>(1)
            decodeString(data[9].toInt(), data[27].toShort(), nameOffset, typeOut)
            val type = Class.forName(typeOut[0] as String)
            val methodIndex = data[109].toShort()
            val methodOut = arrayOfNulls<Any>(1)
            decodeString(data[161].toInt(), methodIndex, (methodIndex.toInt() or 0x21b).toShort(), methodOut)
            val methodName = methodOut[0] as String
            val paramOut = arrayOfNulls<Any>(1)
            decodeString(data[9].toInt(), data[27].toShort(), nameOffset, paramOut)
            val paramType = Class.forName(paramOut[0] as String)
            parts = type.getMethod(methodName, paramType).invoke(code, codeArgument) as Array<*>
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val ops = IntArray(parts.size)
        var index = 0
        while (index < parts.size) {
            val part = parts[index]
            val op: Int
            try {
                val boxTypeIndex = data[11].toShort()
                val boxTypeOut = arrayOfNulls<Any>(1)
                decodeString(data[9].toInt(), boxTypeIndex, (boxTypeIndex.toInt() or 0x20b).toShort(), boxTypeOut)
                val boxType = Class.forName(boxTypeOut[0] as String)
                val boxMethodOut = arrayOfNulls<Any>(1)
                decodeString(data[8].toInt(), data[44].toShort(), 523.toShort(), boxMethodOut)
                val boxMethodName = boxMethodOut[0] as String
                val boxParamOut = arrayOfNulls<Any>(1)
                decodeString(data[9].toInt(), data[27].toShort(), nameOffset, boxParamOut)
                val boxParamType = Class.forName(boxParamOut[0] as String)
                val boxed = boxType.getMethod(boxMethodName, boxParamType).invoke(null, part)
                val valueTypeIndex = data[11].toShort()
                val valueTypeOut = arrayOfNulls<Any>(1)
                decodeString(data[9].toInt(), valueTypeIndex, (valueTypeIndex.toInt() or 0x20b).toShort(), valueTypeOut)
                val valueType = Class.forName(valueTypeOut[0] as String)
                val unboxMethodOut = arrayOfNulls<Any>(1)
                decodeString(data[17].toInt(), data[6].toShort(), 517.toShort(), unboxMethodOut)
                op = valueType.getMethod(unboxMethodOut[0] as String).invoke(boxed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            ops[index] = op
            index++
        }
        var pc = 0
        loop@ while (true) {
            // next is one past the failing instruction for the checks after the try, and it is the
            // target of every break@advance.
            val next = pc + 1
            // advance: go to the next opcode; finish: run step 1 first; staticCall: also store a static call's result.
            val error: Throwable = try {
                advance@ do {
                    finish@ do {
                        staticCall@ do {
                            // A handler that ends without any break, such as -32 or -34, reaches
                            // the opcode 1 call after the when and then advances, which has the
                            // same effect as break@finish.
                            when (frame.execute(ops[pc])) {
                                -52 -> { pc = 104; continue@loop }
                                -51 -> {
                                    // Opcode 7's int decides: any value but 56 goes to pc 26, 56
                                    // goes to pc 32.
                                    frame.execute(7)
                                    if (frame.intRegister != 56) {
                                        pc = 26
                                        continue@loop
                                    }
                                    pc = 32
                                    continue@loop
                                }
                                -50 -> { pc = 99; continue@loop }
                                -49 -> {
                                    // Opcode 7's int decides: any value but 2 goes to pc 67, 2
                                    // goes to pc 39.
                                    frame.execute(7)
                                    if (frame.intRegister != 2) {
                                        pc = 67
                                        continue@loop
                                    }
                                    pc = 39
                                    continue@loop
                                }
                                -48 -> { pc = 63; continue@loop }
                                -47 -> { pc = 95; continue@loop }
                                -46 -> {
                                    // Opcode 29's test: zero jumps to pc 94, anything else
                                    // advances.
                                    frame.execute(29)
                                    if (frame.intRegister == 0) {
                                        pc = 94
                                        continue@loop
                                    }
                                    break@advance
                                }
                                -45 -> {
                                    // Publishes the int from opcodes 3 and 12 into the shared
                                    // lastValue2025.
                                    frame.intArgument = 1
                                    frame.execute(3)
                                    frame.execute(12)
                                    lastValue2025 = frame.intRegister
                                    break@advance
                                }
                                -44 -> {
                                    // Loads the shared firstValue2022 into the frame through
                                    // opcode 5.
                                    frame.intArgument = firstValue2022
                                    frame.execute(5)
                                    break@advance
                                }
                                -43 -> { pc = 42; continue@loop }
                                -42 -> { pc = 86; continue@loop }
                                -41 -> {
                                    // Opcode 18's test: zero jumps to pc 85, otherwise the step
                                    // advances.
                                    frame.execute(18)
                                    if (frame.intRegister == 0) {
                                        pc = 85
                                        continue@loop
                                    }
                                    break@advance
                                }
                                -40 -> { pc = 37; continue@loop }
                                -39 -> { pc = 75; continue@loop }
                                -38 -> {
                                    // Opcode 18's test: zero jumps to pc 74, otherwise the step
                                    // advances.
                                    frame.execute(18)
                                    if (frame.intRegister == 0) {
                                        pc = 74
                                        continue@loop
                                    }
                                    break@advance
                                }
                                -37 -> {
                                    // Publishes the int from opcodes 3 and 12 into the shared
                                    // firstValue2022.
                                    frame.intArgument = 1
                                    frame.execute(3)
                                    frame.execute(12)
                                    firstValue2022 = frame.intRegister
                                    break@advance
                                }
                                -36 -> {
                                    // Loads the shared lastValue2025 into the frame through opcode
                                    // 5.
                                    frame.intArgument = lastValue2025
                                    frame.execute(5)
                                    break@advance
                                }
                                -35 -> { pc = 1; continue@loop }
                                -34 -> {
                                    // Creates an instance of a decoded class through its
                                    // one-parameter declared constructor, with the frame object as
                                    // the argument; the new object leaves the when and reaches the
                                    // frame through opcode 1.
                                    frame.intArgument = 1
                                    frame.execute(3)
                                    frame.execute(4)
                                    val target = frame.objectRegister
                                    val created: Any?
                                    try {
                                        val typeSeed = data[9]
                                        val typeOut = arrayOfNulls<Any>(1)
                                        // Seed, length index (seed or 0x12) and class all derive
                                        // from data[9], with offset 282.
                                        decodeString(typeSeed.toInt(), (typeSeed.toInt() or 0x12).toShort(), 282.toShort(), typeOut)
                                        val type = Class.forName(typeOut[0] as String)
                                        val paramOut = arrayOfNulls<Any>(1)
                                        decodeString(data[9].toInt(), data[27].toShort(), nameOffset, paramOut)
                                        val paramType = Class.forName(paramOut[0] as String)
                                        // getDeclaredConstructor also finds non-public
                                        // constructors, but newInstance still enforces Java access
                                        // checks; the parameter class is the one the shared
                                        // nameOffset decode names.
                                        created = type.getDeclaredConstructor(paramType).newInstance(target)
                                    } catch (e: Throwable) {
                                        throw e.cause ?: e
                                    }
                                    frame.objectArgument = created
                                }
                                -33 -> frame.objectArgument = "call to 'resume' before 'invoke' with coroutine"
                                -32 -> {
                                    // Calls a static one-argument method on the class decoded at
                                    // offset 407; -28 calls another method on the same class,
                                    // because their class and parameter decodes use identical
                                    // arguments.
                                    frame.intArgument = 1
                                    frame.execute(3)
                                    frame.execute(4)
                                    val target = frame.objectRegister
                                    val returned: Any?
                                    try {
                                        val typeOut = arrayOfNulls<Any>(1)
                                        decodeString(data[7].toInt(), data[9].toShort(), 407.toShort(), typeOut)
                                        val type = Class.forName(typeOut[0] as String)
                                        val methodOut = arrayOfNulls<Any>(1)
                                        decodeString(data[437].toInt(), data[6].toShort(), 289.toShort(), methodOut)
                                        val methodName = methodOut[0] as String
                                        val paramOut = arrayOfNulls<Any>(1)
                                        decodeString(data[9].toInt(), data[27].toShort(), 422.toShort(), paramOut)
                                        val paramType = Class.forName(paramOut[0] as String)
                                        returned = type.getMethod(methodName, paramType).invoke(null, target)
                                    } catch (e: Throwable) {
                                        throw e.cause ?: e
                                    }
                                    frame.objectArgument = returned
                                }
                                -31 -> { pc = 52; continue@loop }
                                -30 -> {
                                    // Calls a static one-argument method on the class decoded at
                                    // offset 449, the same class -5 uses; the result reaches the
                                    // frame through the opcode 1 call after the when.
                                    frame.intArgument = 1
                                    frame.execute(3)
                                    frame.execute(4)
                                    val target = frame.objectRegister
                                    val returned: Any?
                                    try {
                                        val typeOut = arrayOfNulls<Any>(1)
                                        decodeString(data[7].toInt(), data[22].toShort(), 449.toShort(), typeOut)
                                        val type = Class.forName(typeOut[0] as String)
                                        val methodIndex = data[9].toShort()
                                        val methodOut = arrayOfNulls<Any>(1)
                                        decodeString(data[32].toInt(), methodIndex, (methodIndex.toInt() or 0x133).toShort(), methodOut)
                                        val methodName = methodOut[0] as String
                                        val paramIndex = data[19].toShort()
                                        val paramOut = arrayOfNulls<Any>(1)
                                        // These arguments match the decode in the catch checks
                                        // below, so this parameter type is the same throwable
                                        // class those checks test against.
                                        decodeString(data[9].toInt(), paramIndex, (paramIndex.toInt() or 0x121).toShort(), paramOut)
                                        val paramType = Class.forName(paramOut[0] as String)
                                        returned = type.getMethod(methodName, paramType).invoke(null, target)
                                    } catch (e: Throwable) {
                                        throw e.cause ?: e
                                    }
                                    frame.objectArgument = returned
                                }
                                -29 -> { pc = 87; continue@loop }
                                -28 -> {
                                    // Same class and parameter type as -32 but a different method
                                    // name; the result reaches the frame through the opcode 1 call
                                    // after the when.
                                    frame.intArgument = 1
                                    frame.execute(3)
                                    frame.execute(4)
                                    val target = frame.objectRegister
                                    val returned: Any?
                                    try {
                                        val typeOut = arrayOfNulls<Any>(1)
                                        decodeString(data[7].toInt(), data[9].toShort(), 407.toShort(), typeOut)
                                        val type = Class.forName(typeOut[0] as String)
                                        val methodOut = arrayOfNulls<Any>(1)
                                        decodeString(data[32].toInt(), data[27].toShort(), 334.toShort(), methodOut)
                                        val methodName = methodOut[0] as String
                                        val paramOut = arrayOfNulls<Any>(1)
                                        decodeString(data[9].toInt(), data[27].toShort(), 422.toShort(), paramOut)
                                        val paramType = Class.forName(paramOut[0] as String)
                                        returned = type.getMethod(methodName, paramType).invoke(null, target)
                                    } catch (e: Throwable) {
                                        throw e.cause ?: e
                                    }
                                    frame.objectArgument = returned
                                }
                                -27 -> {
                                    // Throws the frame's object from inside the try, so it takes
                                    // the same catch path as any other failure and may resume at
                                    // pc 45.
                                    frame.execute(17)
                                    throw frame.objectRegister as Throwable
                                }
                                -26 -> {
                                    // Another one-parameter constructor call, here on the class
                                    // decoded with length index data[490] and offset 359; its
                                    // explicit opcode 1 call and advance end the step the same way
                                    // as -34's fall-through.
                                    frame.intArgument = 1
                                    frame.execute(3)
                                    frame.execute(4)
                                    val target = frame.objectRegister
                                    val created: Any?
                                    try {
                                        val typeOut = arrayOfNulls<Any>(1)
                                        decodeString(data[9].toInt(), data[490].toShort(), 359.toShort(), typeOut)
                                        val type = Class.forName(typeOut[0] as String)
                                        val paramOut = arrayOfNulls<Any>(1)
                                        decodeString(data[9].toInt(), data[27].toShort(), nameOffset, paramOut)
                                        val paramType = Class.forName(paramOut[0] as String)
                                        created = type.getDeclaredConstructor(paramType).newInstance(target)
                                    } catch (e: Throwable) {
                                        throw e.cause ?: e
                                    }
                                    frame.objectArgument = created
                                    frame.execute(1)
                                    break@advance
                                }
                                -25 -> {
                                    // Hands a fixed message to the frame through opcode 1.
                                    frame.objectArgument = "Unsuccessful health check"
                                    frame.execute(1)
                                    break@advance
                                }
                                -24 -> { pc = 76; continue@loop }
                                -23 -> {
                                    // Looks up a member by numeric key in MemberLookup's cache and
                                    // resolves it with resolveMember only on a miss.
                                    var member = MemberLookup.cached(1601547663)
                                    if (member == null) {
                                        member = MemberLookup.resolveMember(
                                            6499 - ExpandableListView.getPackedPositionGroup(0L),
                                            (49869 - Drawable.resolveOpacity(0, 0)).toChar(),
                                            50 - View.getDefaultSize(0, 0), 2046569095, false,
                                            "", null
                                        )
                                    }
                                    // The resolved member is read as a static Field; a different
                                    // member type makes the cast throw ClassCastException.
                                    frame.objectArgument = (member as Field).get(null)
                                    frame.execute(1)
                                    break@advance
                                }
                                -22 -> { pc = 100; continue@loop }
                                -21 -> { pc = 102; continue@loop }
                                -20 -> {
                                    // Opcode 18's test: zero jumps to pc 36, anything else moves
                                    // on to next.
                                    frame.execute(18)
                                    if (frame.intRegister == 0) {
                                        pc = 36
                                        continue@loop
                                    }
                                    pc = next
                                    continue@loop
                                }
                                -19 -> {
                                    // Calls a no-argument method that must return Boolean on the
                                    // frame object, and pushes 1 for true or 0 for false through
                                    // opcode 5.
                                    frame.intArgument = 1
                                    frame.execute(3)
                                    frame.execute(4)
                                    val target = frame.objectRegister
                                    val flag: Int
                                    try {
                                        val typeOut = arrayOfNulls<Any>(1)
                                        decodeString(data[109].toInt(), data[35].toShort(), 387.toShort(), typeOut)
                                        val type = Class.forName(typeOut[0] as String)
                                        // Reuses 370, from lastValue2022 = 112 or 0x102, as the
                                        // method name's offset, the same value invokeSuspend uses
                                        // for its program length.
                                        val methodOffset = (lastValue2022 or 0x102).toShort()
                                        val methodOut = arrayOfNulls<Any>(1)
                                        decodeString(data[17].toInt(), data[7].toShort(), methodOffset, methodOut)
                                        flag = if (type.getMethod(methodOut[0] as String).invoke(target) as Boolean) 1 else 0
                                    } catch (e: Throwable) {
                                        throw e.cause ?: e
                                    }
                                    frame.intArgument = flag
                                    frame.execute(5)
                                    break@advance
                                }
                                -18 -> {
                                    // Hands the object from opcodes 3 and 4 back to the frame
                                    // unchanged.
                                    frame.intArgument = 1
                                    frame.execute(3)
                                    frame.execute(4)
                                    frame.objectArgument = frame.objectRegister
                                    frame.execute(1)
                                    break@advance
                                }
                                -17 -> { pc = 32; continue@loop }
                                -16 -> {
                                    // The only return in invokeSuspend: the object loaded by
                                    // opcode 17.
                                    frame.execute(17)
                                    return frame.objectRegister
                                }
                                -15 -> { pc = 105; continue@loop }
                                -14 -> { pc = 107; continue@loop }
                                -13 -> {
                                    // Opcode 16's test: zero jumps to pc 25, otherwise execution
                                    // moves on to next.
                                    frame.execute(16)
                                    if (frame.intRegister == 0) {
                                        pc = 25
                                        continue@loop
                                    }
                                    pc = next
                                    continue@loop
                                }
                                -12 -> {
                                    // Reads the API object and then a continuation, in that order,
                                    // and calls healthCheck with that continuation.
                                    frame.intArgument = 2
                                    frame.execute(3)
                                    frame.execute(4)
                                    val api = frame.objectRegister as HealthCheckServiceApi
                                    frame.execute(4)
                                    // At run time a reference to a no-argument suspend function is
                                    // called with just its continuation, so the value stored here
                                    // is either the result or the suspension marker the coroutine
                                    // library returns when the call suspends.
                                    frame.objectArgument = (api::healthCheck as (Continuation<Any?>) -> Any?)(frame.objectRegister as Continuation<Any?>)
                                    break@finish
                                }
                                -11 -> {
                                    // Saves the int from opcode 12 as the label of the lambda read
                                    // from the frame, which -3 later hands back to the frame.
                                    frame.intArgument = 2
                                    frame.execute(3)
                                    frame.execute(4)
                                    val lambda = frame.objectRegister as OnFailureLambda
                                    frame.execute(12)
                                    lambda.label = frame.intRegister
                                    break@advance
                                }
                                -10 -> {
                                    // Resolves a static Method through MemberLookup on a cache
                                    // miss, with its parameter class from
                                    // MemberLookup.resolveClass, and calls it with the frame
                                    // object; the result reaches the frame through break@finish.
                                    frame.intArgument = 1
                                    frame.execute(3)
                                    frame.execute(4)
                                    val target = frame.objectRegister
                                    val returned: Any?
                                    try {
                                        var member = MemberLookup.cached(-800716895)
                                        if (member == null) {
                                            val minVolume = AudioTrack.getMinVolume()
                                            member = MemberLookup.resolveMember(
                                                (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 6549,
                                                (ViewConfiguration.getTapTimeout() shr 16).toChar(),
                                                TextUtils.indexOf("", "", 0, 0) + 57,
                                                -154173271, false, "",
                                                arrayOf(
                                                    MemberLookup.resolveClass(
                                                        6549 - TextUtils.indexOf("", ""),
                                                        Color.blue(0).toChar(),
                                                        (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 57
                                                    ) as Class<*>
                                                )
                                            )
                                        }
                                        // A null receiver means the resolved method must be
                                        // static; its exception is unwrapped by the catch below.
                                        returned = (member as Method).invoke(null, target)
                                    } catch (e: Throwable) {
                                        throw e.cause ?: e
                                    }
                                    frame.objectArgument = returned
                                    break@finish
                                }
                                -9 -> {
                                    // Reads a public static field of the class decoded at offset
                                    // 407, the same class -32 and -28 call into.
                                    val typeOut = arrayOfNulls<Any>(1)
                                    decodeString(data[7].toInt(), data[9].toShort(), 407.toShort(), typeOut)
                                    val type = Class.forName(typeOut[0] as String)
                                    val fieldIndex = data[53].toShort()
                                    val fieldOut = arrayOfNulls<Any>(1)
                                    // The seed is data[382] negated and cut back to a byte, so a
                                    // table value of -128 stays -128.
                                    decodeString((-data[382]).toByte().toInt(), fieldIndex, (fieldIndex.toInt() or 0x183).toShort(), fieldOut)
                                    frame.objectArgument = type.getField(fieldOut[0] as String).get(null)
                                    break@finish
                                }
                                -8 -> {
                                    // Passes the input of the lambda the frame yields to the
                                    // frame.
                                    frame.intArgument = 1
                                    frame.execute(3)
                                    frame.execute(4)
                                    frame.objectArgument = (frame.objectRegister as OnFailureLambda).input
                                    break@finish
                                }
                                -7 -> {
                                    frame.intArgument = 1
                                    frame.execute(3)
                                    frame.execute(4)
                                    frame.objectArgument = frame.objectRegister
                                    break@finish
                                }
                                -6 -> {
                                    // Passes the stored value set by create's -4 handler to the
                                    // frame.
                                    frame.intArgument = 1
                                    frame.execute(3)
                                    frame.execute(4)
                                    frame.objectArgument = (frame.objectRegister as OnFailureLambda).stored
                                    break@finish
                                }
                                -5 -> {
                                    // Calls a static method of the class decoded at offset 449
                                    // only for its effect; the return value is dropped and nothing
                                    // goes to the frame.
                                    frame.intArgument = 1
                                    frame.execute(3)
                                    frame.execute(4)
                                    val target = frame.objectRegister
                                    try {
                                        val typeOut = arrayOfNulls<Any>(1)
                                        decodeString(data[7].toInt(), data[22].toShort(), 449.toShort(), typeOut)
                                        val type = Class.forName(typeOut[0] as String)
                                        val methodOut = arrayOfNulls<Any>(1)
                                        decodeString(data[39].toInt(), data[17].toShort(), 435.toShort(), methodOut)
                                        val methodName = methodOut[0] as String
                                        val paramOut = arrayOfNulls<Any>(1)
                                        decodeString(data[9].toInt(), data[27].toShort(), 422.toShort(), paramOut)
                                        val paramType = Class.forName(paramOut[0] as String)
                                        type.getMethod(methodName, paramType).invoke(null, target)
                                    } catch (e: Throwable) {
                                        throw e.cause ?: e
                                    }
                                    break@advance
                                }
                                -4 -> {
                                    // Three-way branch on opcode 7's int: 0 goes to pc 6, 1 to pc
                                    // 28, and any other value to pc 55.
                                    frame.execute(7)
                                    val value = frame.intRegister
                                    if (value != 0) {
                                        if (value != 1) {
                                            pc = 55
                                            continue@loop
                                        }
                                        pc = 28
                                        continue@loop
                                    }
                                    pc = 6
                                    continue@loop
                                }
                                -3 -> {
                                    // Pushes the label of the frame's lambda through opcode 5, so
                                    // branch handlers can test the resume point.
                                    frame.intArgument = 1
                                    frame.execute(3)
                                    frame.execute(4)
                                    frame.intArgument = (frame.objectRegister as OnFailureLambda).label
                                    frame.execute(5)
                                    break@advance
                                }
                                -2 -> break@staticCall
                                -1 -> { pc = 58; continue@loop }
                                else -> break@advance
                            }
                            // Reached only by handlers that leave the when without a break; each
                            // of them, -34, -33, -32, -30 and -28, sets objectArgument first.
                            frame.execute(1)
                            break@advance
                        } while (false)
                        // Reached only through break@staticCall (code -2): calls a static
                        // no-argument method of a decoded class and stores its result, which the
                        // opcode 1 call after the finish block then hands to the frame.
                        val returned: Any?
                        try {
                            val typeIndex = data[564].toShort()
                            val typeOut = arrayOfNulls<Any>(1)
                            decodeString(data[7].toInt(), typeIndex, (typeIndex.toInt() or 0x1d6).toShort(), typeOut)
                            val type = Class.forName(typeOut[0] as String)
                            val methodOut = arrayOfNulls<Any>(1)
                            decodeString(data[27].toInt(), data[463].toShort(), 470.toShort(), methodOut)
                            returned = type.getMethod(methodOut[0] as String).invoke(null)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        frame.objectArgument = returned
                    } while (false)
                    frame.execute(1)
                } while (false)
                // Every normal step that does not jump ends here.
                pc = next
                continue@loop
            } catch (e: Throwable) {
                // A caught error becomes the value of the try so the checks below can decide
                // whether to handle it or rethrow it.
                e
            }
            // Only the decoded throwable type is handled, and only inside the guarded opcode ranges.
            val firstIndex = data[19].toShort()
            // All six checks decode with identical arguments and so test one class; together they
            // accept next in 14..21 or 28..45 and rethrow for 22..27 and anything outside. A
            // failure at pc 30 gives next 31 and is handled, while one at pc 23 gives next 24 and
            // leaves invokeSuspend.
            val firstOut = arrayOfNulls<Any>(1)
            decodeString(data[9].toInt(), firstIndex, (firstIndex.toInt() or 0x121).toShort(), firstOut)
            if (!Class.forName(firstOut[0] as String).isInstance(error) || next < 14 || next > 21) {
                val secondIndex = data[19].toShort()
                val secondOut = arrayOfNulls<Any>(1)
                decodeString(data[9].toInt(), secondIndex, (secondIndex.toInt() or 0x121).toShort(), secondOut)
                if (!Class.forName(secondOut[0] as String).isInstance(error) || next < 28 || next > 32) {
                    val thirdIndex = data[19].toShort()
                    val thirdOut = arrayOfNulls<Any>(1)
                    decodeString(data[9].toInt(), thirdIndex, (thirdIndex.toInt() or 0x121).toShort(), thirdOut)
                    if (!Class.forName(thirdOut[0] as String).isInstance(error) || next < 32 || next > 37) {
                        val fourthIndex = data[19].toShort()
                        val fourthOut = arrayOfNulls<Any>(1)
                        decodeString(data[9].toInt(), fourthIndex, (fourthIndex.toInt() or 0x121).toShort(), fourthOut)
                        if (!Class.forName(fourthOut[0] as String).isInstance(error) || next < 37 || next > 39) {
                            val fifthIndex = data[19].toShort()
                            val fifthOut = arrayOfNulls<Any>(1)
                            decodeString(data[9].toInt(), fifthIndex, (fifthIndex.toInt() or 0x121).toShort(), fifthOut)
                            if (!Class.forName(fifthOut[0] as String).isInstance(error) || next < 39 || next > 42) {
                                val sixthIndex = data[19].toShort()
                                val sixthOut = arrayOfNulls<Any>(1)
                                decodeString(data[9].toInt(), sixthIndex, (sixthIndex.toInt() or 0x121).toShort(), sixthOut)
                                if (!Class.forName(sixthOut[0] as String).isInstance(error) || next < 42 || next > 45) {
                                    throw error
                                }
                            }
                        }
                    }
                }
            }
            // A handled error goes to the frame with opcode 36, and every handled range resumes at
            // the same pc, 45.
            frame.objectArgument = error
            frame.execute(36)
            pc = 45
        }
    }
}
