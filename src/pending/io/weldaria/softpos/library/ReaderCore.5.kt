/*
 * Runs two integer code lists through a CoreFrame and uses negative step results to control the
 * flow. invoke builds its list through reflective calls whose class and method names are decoded
 * from stringTable. It then converts each element to an int and steps a program counter through
 * the list. One of its steps calls checkState, which runs a second list the same way on a
 * PinJobState and returns a Boolean?. The two runs share sharedFlag and resultFlag: invoke writes
 * resultFlag and reads sharedFlag, and checkState does the reverse. initTable must fill
 * stringTable before any decodeString call, and the values init block does this first.
 */
package io.weldaria.softpos.library

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

/**
 * Has no state of its own; all behaviour sits in the nested values singleton.
 */
class ReaderCore {
    /**
     * A one-argument function singleton, so its fields persist across every invoke and checkState
     * call and are shared between them.
     */
    object values : Lambda<Any?>(1), Function1<Any?, Any?> {
        /**
         * Stays null until initTable runs; decodeString reads every character delta from this
         * array.
         */
        private var stringTable: ByteArray? = null
        private var entryCount = 0
        /**
         * Starts at 0, is written by checkState's -10 step and is read by invoke's -7 step.
         */
        private var sharedFlag = 0
        /**
         * Starts at 1, is written by invoke's -8 step and is read by checkState's -9 step.
         */
        private var resultFlag = 0

        init {
            // Runs before the flags are set, so the table exists before any method of this object
            // can decode a string.
            initTable()
            sharedFlag = 0
            resultFlag = 1
        }

        // Decodes one entry of the string table into out[0]; each byte is a delta from the previous character.
        private fun decodeString(shift: Int, length: Short, start: Short, out: Array<Any?>) {
            // pos is incremented before each read, so the first delta used is table[start + 5],
            // and character i (i ≥ 1) uses table[start + 4 + i].
            var pos = start + 4
            // The first character code is 118 minus shift; for example, a shift of 100 gives 18.
            var acc = 118 - shift
            // length is one less than the character count, so length 0 still yields a
            // one-character string.
            val count = length + 1
            val table = stringTable
            val bytes = ByteArray(count)
            var index: Int
            // With a null table, a length of 0 still returns one character. Any longer length
            // reaches table!! and throws NullPointerException.
            if (table == null) {
                acc = pos + acc - 1
                index = 0
            } else {
                index = 0
            }
            while (true) {
                pos++
                val nextIndex = index + 1
                // toByte keeps only the low 8 bits, so acc may run past 0..255 and the stored
                // value wraps.
                bytes[index] = acc.toByte()
                if (nextIndex == count) {
                    // ISO-8859-1 maps each byte to exactly one char, so the result has exactly
                    // count characters.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                // Each stored byte is one more than the step. For example, acc 100 with a table
                // byte of 5 gives a next code of 104.
                acc = acc + table!![pos] - 1
                index = nextIndex
            }
        }

        private fun initTable() {
            stringTable = byteArrayOf(29, -127, -46, 6, 5, -4, 6, -4, 2, 6, -5, 2, 7, -6, 6, -4, 2, 8, -7, 2, 9, -8, 2, 10, -9, 12, -10, 13, -11, 2, 11, -10, 6, 0, -3, 2, 12, -11, 2, 13, -12, 6, 1, -4, 6, 2, -5, 2, 5, 0, -3, 6, 3, -6, 2, 5, 1, -4, 2, 5, 2, -5, 2, 5, 3, -6, 2, 5, 3, -6, 2, 13, -12, 6, 5, -8, 6, 6, -9, 6, 7, -10, 6, 8, -11, 2, 5, 0, -3, 6, 3, -6, 2, 5, 4, -7, 2, 5, 5, -8, 2, 5, 6, -9, 2, 5, 7, -10, 6, 0, -3, 6, 9, -12, 7, -1, -3, 2, 12, -11, 2, 5, 8, -11, 7, 1, -5, 2, 5, 9, -12, 7, 2, -6, 2, 5, 9, -8, 22, -20, -50, 63, -10, 14, -6, -56, 38, 34, -1, -8, 6, -6, -2, -3, -2, 12, -8, 22, -20, -50, 63, -10, 14, -6, -56, 28, 38, 7, -14, 3, -1, 14, -20, 12, 10, -15, -21, 24, 6, 7, -29, 12, 12, 10, -15, 5, 6, -7, -2, 6, -63, 61, 13, -8, -62, 60, 6, 7, -14, 14, -3, -12, 12, -61, 28, 38, 7, -1, -8, 6, 6, -9, -5, 17, 6, -2, -1, 9, -28, 34, 6, -37, 40, -8, 1, -27, 18, 18, -16, 13, -7, 16, -14, 14, -8, 22, -20, -50, 63, -10, 14, -6, -56, 34, 20, 9, -4, -1, 18, -8, 22, -20, -50, 63, -10, 14, -6, -56, 21, 46, 1, -2, -6, -3, 14, 5, -4, 7, 4, -8, 2, 6, -5, 2, 7, -6, 2, 8, -7, 12, -10, 6, 8, -11, 7, -1, -3, 2, 9, -8, 6, 0, -3, 2, 10, -9, 2, 11, -10, 7, 5, -9, 7, 6, -10, 6, 6, -9, 6, 7, -10, 6, 8, -11, 2, 12, -11, 6, 3, -6, 2, 13, -12, 2, 5, 0, -3, 2, 5, 1, -4, 2, 5, 2, -5, 7, 8, -12, 6, -4, 2, 6, -5, 2, 7, -6, 8, -2, -3, 2, 8, -7, 2, 5, 3, -6, 7, 1, -5, 2, 5, 4, -7, 7, 2, -6, 2, 5, 4)
            entryCount = 154
        }

        // Builds the opcode list reflectively, then runs it on the frame until an opcode returns or throws.
        override fun invoke(inputObject: Any?): Any? {
            // Every step below reads and writes this frame through operand, intResult,
            // objectResult and inputObject. The object itself and the input are handed to it.
            val frame = CoreFrame(this, inputObject)
            val out = arrayOfNulls<Any>(1)
            // s becomes the receiver of the reflective call that yields the element array.
            decodeString(73, 104, 260, out)
            var pc = 0
            val s = out[0] as String
            val table = stringTable!!
            val s1 = table[33].toShort()
            val out1 = arrayOfNulls<Any>(1)
            // The length comes from table[33], and the start is that length OR 0x84. checkState
            // decodes the same entry for its own argument.
            decodeString(74, s1, (s1.toInt() or 0x84).toShort(), out1)
            val s2 = out1[0] as String
            var e: Throwable? = null
            // return@l1 leaves this block on the first reflective failure with e set, so control
            // reaches the rethrow at the end of the method.
            run l1@{
                var s3: Short = 0
                val results: Array<*> = try {
                    val args = arrayOf<Any?>(s2)
                    val b = table[25].toInt()
                    val s4 = (-table[175]).toShort()
                    // s3 keeps 132 after this try and is reused as the start offset for every
                    // later parameter-type decode in this method.
                    s3 = 132
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeString(b, s4, s3, nameOut)
                    // The class is resolved by a decoded name. Class.forName throws if the name
                    // matches no class, and the catch below stores that failure.
                    val cls = Class.forName(nameOut[0] as String)
                    val b1 = table[52].toInt()
                    val s5 = table[94].toShort()
                    val methodOut = arrayOfNulls<Any>(1)
                    decodeString(b1, s5, 147, methodOut)
                    val methodName = methodOut[0] as String
                    val paramTypes = arrayOfNulls<Class<*>>(1)
                    val b2 = table[25].toInt()
                    val s7 = (-table[175]).toShort()
                    val paramOut = arrayOfNulls<Any>(1)
                    // This decode uses the same shift, length and start as the class name above,
                    // so the method's single parameter type is that same class.
                    decodeString(b2, s7, s3, paramOut)
                    paramTypes[0] = Class.forName(paramOut[0] as String)
                    // Calls the resolved instance method on s with s2. A result that is not an
                    // array fails the cast, and the catch stores that failure in e.
                    cls.getMethod(methodName, *paramTypes).invoke(s, *args) as Array<*>
                } catch (e1: Throwable) {
                    e = e1
                    return@l1
                }
                // Holds one int per element; it is filled completely before any step runs.
                val codes = IntArray(results.size)
                var index = 0
                while (true) {
                    // The first phase converts elements until index reaches the array size, and
                    // only then does control fall into the step loop.
                    if (index < results.size) {
                        val item = results[index]
                        val value = try {
                            val args = arrayOf<Any?>(item)
                            val b = table[25].toInt()
                            val s4 = table[231].toShort()
                            val nameOut = arrayOfNulls<Any>(1)
                            // The class name here and the result class name below decode the same
                            // entry, so both reflective calls use one class.
                            decodeString(b, s4, (s4.toInt() or 0x87).toShort(), nameOut)
                            val cls = Class.forName(nameOut[0] as String)
                            val b1 = table[33].toInt()
                            val s5 = table[3].toShort()
                            val methodOut = arrayOfNulls<Any>(1)
                            decodeString(b1, s5, (s5.toInt() or 0xa1).toShort(), methodOut)
                            val methodName = methodOut[0] as String
                            val paramTypes = arrayOfNulls<Class<*>>(1)
                            val b2 = table[25].toInt()
                            val s7 = (-table[175]).toShort()
                            val paramOut = arrayOfNulls<Any>(1)
                            decodeString(b2, s7, s3, paramOut)
                            paramTypes[0] = Class.forName(paramOut[0] as String)
                            // A null receiver means the resolved method must be static. It turns
                            // the element into an object, and a no-arg method on that object then
                            // yields the Int.
                            val intBox = cls.getMethod(methodName, *paramTypes).invoke(null, *args)
                            val b3 = table[25].toInt()
                            val s8 = table[231].toShort()
                            val resultOut = arrayOfNulls<Any>(1)
                            decodeString(b3, s8, (s8.toInt() or 0x87).toShort(), resultOut)
                            val resultCls = Class.forName(resultOut[0] as String)
                            val b4 = table[27].toInt()
                            val s9 = table[12].toShort()
                            val intMethodOut = arrayOfNulls<Any>(1)
                            decodeString(b4, s9, 173, intMethodOut)
                            // The final cast to Int throws ClassCastException for any other result
                            // type, which is stored like any other failure.
                            resultCls.getMethod(intMethodOut[0] as String).invoke(intBox) as Int
                        } catch (e1: Throwable) {
                            e = e1
                            // break leaves the outer while loop rather than the try, so the run
                            // block ends and the stored failure is rethrown.
                            break
                        }
                        codes[index] = value
                        index++
                        pc = 0
                        continue
                    }
                    // This loop has no normal exit: it ends only through the -6 return or an
                    // exception escaping the catch.
                    while (true) {
                        // nextPc is computed before execute runs, so the catch can tell which step
                        // failed.
                        val nextPc = pc + 1
                        try {
                            // Only negative results are handled here; any other result falls
                            // through to pc = nextPc. An empty code list fails on codes[0] with
                            // nextPc 1 and is rethrown.
                            when (frame.execute(codes[pc])) {
                                -14 -> {
                                    // Cases that only set pc are unconditional jumps. A target
                                    // past the end of codes throws ArrayIndexOutOfBoundsException,
                                    // which is handled by the same range check as other failures.
                                    pc = 29
                                    continue
                                }
                                -13 -> {
                                    // Step 21's intResult picks the branch: only 1 jumps to 23,
                                    // and any other value, including 0 and 2, goes back to 1.
                                    frame.execute(21)
                                    val flag = frame.intResult
                                    if (flag != 0 && flag == 1) {
                                        pc = 23
                                        continue
                                    }
                                    pc = 1
                                    continue
                                }
                                -12 -> {
                                    // Step 9 supplies the object to throw. A non-Throwable result
                                    // fails the cast instead, and that failure goes through the
                                    // catch below.
                                    frame.execute(9)
                                    throw frame.objectResult as Throwable
                                }
                                -11 -> {
                                    pc = 30
                                    continue
                                }
                                -10 -> {
                                    pc = 32
                                    continue
                                }
                                -9 -> {
                                    frame.execute(28)
                                    // An intResult of 0 jumps to 21; any other value continues
                                    // with the next code.
                                    if (frame.intResult == 0) {
                                        pc = 21
                                        continue
                                    }
                                }
                                -8 -> {
                                    // With operand 1, steps 3 and 6 produce a value that is kept
                                    // in resultFlag for checkState's -9 step to read.
                                    frame.operand = 1
                                    frame.execute(3)
                                    frame.execute(6)
                                    resultFlag = frame.intResult
                                }
                                -7 -> {
                                    // Passes the value last written by checkState as step 5's
                                    // operand.
                                    frame.operand = sharedFlag
                                    frame.execute(5)
                                }
                                -6 -> {
                                    // Returns the value step 9 leaves in objectResult; this is the
                                    // only normal way out of invoke.
                                    frame.execute(9)
                                    return frame.objectResult
                                }
                                -5 -> {
                                    pc = 11
                                    continue
                                }
                                -4 -> {
                                    pc = 9
                                    continue
                                }
                                -3 -> {
                                    // The two execute(4) calls depend on order. The first result
                                    // is cast to values and used as the receiver, and the second
                                    // is cast to PinJobState; a swapped order throws
                                    // ClassCastException.
                                    frame.operand = 2
                                    frame.execute(3)
                                    frame.execute(4)
                                    val self = frame.objectResult as values
                                    frame.execute(4)
                                    // The nested checkState call reads and writes the same shared
                                    // flags. Its Boolean? result goes into inputObject for step 2.
                                    frame.inputObject = self.checkState(frame.objectResult as PinJobState)
                                    frame.execute(2)
                                }
                                -2 -> {
                                    // Same pattern with one value: the PinJobState itself, not a
                                    // checkState result, is handed to step 2.
                                    frame.operand = 1
                                    frame.execute(3)
                                    frame.execute(4)
                                    frame.inputObject = frame.objectResult as PinJobState
                                    frame.execute(2)
                                }
                                -1 -> {
                                    pc = 5
                                    continue
                                }
                                else -> {}
                            }
                            pc = nextPc
                        } catch (e1: Throwable) {
                            // Only failures with nextPc 27..29, that is steps at pc 26..28, are
                            // handled here. For example, a failure at pc 27 gives nextPc 28, so
                            // the exception goes into inputObject, step 24 runs and execution
                            // resumes at 22; any other failure leaves invoke unchanged.
                            if (nextPc < 27 || nextPc > 29) {
                                throw e1
                            }
                            frame.inputObject = e1
                            frame.execute(24)
                            pc = 22
                        }
                    }
                }
            }
            // Method.invoke wraps exceptions thrown by the target in InvocationTargetException.
            // Throwing the cause surfaces the underlying exception, and a failure with no cause is
            // thrown as is.
            val cause = e!!.cause
            if (cause != null) {
                throw cause
            }
            throw e!!
        }

        /**
         * Runs a second code list with state as the frame input and returns the Boolean? that its
         * -8 step leaves in objectResult. Any failure is thrown to the caller.
         */
        fun checkState(state: PinJobState): Boolean? {
            val frame = CoreFrame(this, state)
            val table = stringTable!!
            val s1Len = table[115].toShort()
            val out = arrayOfNulls<Any>(1)
            // Unlike invoke, the literal 133 is the length here and table[115] is the start
            // offset.
            decodeString(73, 133, s1Len, out)
            val s1 = out[0] as String
            val s2 = table[33].toShort()
            val out1 = arrayOfNulls<Any>(1)
            // Decodes the same entry as invoke's s2, so both code lists come from the same
            // reflective method with different receivers.
            decodeString(74, s2, (s2.toInt() or 0x84).toShort(), out1)
            val s3 = out1[0] as String
            var e: Throwable? = null
            run l1@{
                var s4: Short = 0
                val results: Array<*> = try {
                    val args = arrayOf<Any?>(s3)
                    val b = table[25].toInt()
                    val s5 = (-table[175]).toShort()
                    // s4 keeps 132 for every later parameter-type decode in this method, including
                    // the two-argument call in the -3 step.
                    s4 = 132
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeString(b, s5, s4, nameOut)
                    val cls = Class.forName(nameOut[0] as String)
                    val b1 = table[52].toInt()
                    val s6 = table[94].toShort()
                    val methodOut = arrayOfNulls<Any>(1)
                    decodeString(b1, s6, 147, methodOut)
                    val methodName = methodOut[0] as String
                    val paramTypes = arrayOfNulls<Class<*>>(1)
                    val b2 = table[25].toInt()
                    val s8 = (-table[175]).toShort()
                    val paramOut = arrayOfNulls<Any>(1)
                    decodeString(b2, s8, s4, paramOut)
                    paramTypes[0] = Class.forName(paramOut[0] as String)
                    // The receiver is s1, so the elements come from a different string than
                    // invoke's.
                    cls.getMethod(methodName, *paramTypes).invoke(s1, *args) as Array<*>
                } catch (e1: Throwable) {
                    e = e1
                    return@l1
                }
                val codes = IntArray(results.size)
                var index = 0
                while (true) {
                    if (index < results.size) {
                        val item = results[index]
                        val value = try {
                            val args = arrayOf<Any?>(item)
                            val b = table[25].toInt()
                            val s5 = table[231].toShort()
                            val nameOut = arrayOfNulls<Any>(1)
                            // The element conversion matches invoke's: a static call yields an
                            // object, and a no-arg method on the same decoded class returns the
                            // Int.
                            decodeString(b, s5, (s5.toInt() or 0x87).toShort(), nameOut)
                            val cls = Class.forName(nameOut[0] as String)
                            val b1 = table[33].toInt()
                            val s6 = table[3].toShort()
                            val methodOut = arrayOfNulls<Any>(1)
                            decodeString(b1, s6, (s6.toInt() or 0xa1).toShort(), methodOut)
                            val methodName = methodOut[0] as String
                            val paramTypes = arrayOfNulls<Class<*>>(1)
                            val b2 = table[25].toInt()
                            val s8 = (-table[175]).toShort()
                            val paramOut = arrayOfNulls<Any>(1)
                            decodeString(b2, s8, s4, paramOut)
                            paramTypes[0] = Class.forName(paramOut[0] as String)
                            val o1 = cls.getMethod(methodName, *paramTypes).invoke(null, *args)
                            val b3 = table[25].toInt()
                            val s9 = table[231].toShort()
                            val resultOut = arrayOfNulls<Any>(1)
                            decodeString(b3, s9, (s9.toInt() or 0x87).toShort(), resultOut)
                            val resultCls = Class.forName(resultOut[0] as String)
                            val b4 = table[27].toInt()
                            val s10 = table[12].toShort()
                            val intMethodOut = arrayOfNulls<Any>(1)
                            decodeString(b4, s10, 173, intMethodOut)
                            resultCls.getMethod(intMethodOut[0] as String).invoke(o1) as Int
                        } catch (e1: Throwable) {
                            e = e1
                            // break ends the outer loop, so the run block finishes and the stored
                            // failure is rethrown below.
                            break
                        }
                        codes[index] = value
                        index++
                        continue
                    }
                    // pc is declared only after every element has been converted, so the step loop
                    // always starts at 0.
                    var pc = 0
                    while (true) {
                        // nextPc is a var because the -18 step overrides where execution
                        // continues.
                        var nextPc = pc + 1
                        try {
                            val opcode = frame.execute(codes[pc])
                            when (opcode) {
                                -19 -> {
                                    pc = 37
                                    continue
                                }
                                -18 -> {
                                    // Only a step-21 result of 1 jumps to 33. Any other value sets
                                    // nextPc to 11, so the shared pc = nextPc line moves to 11
                                    // instead of the next step.
                                    frame.execute(21)
                                    val flag = frame.intResult
                                    nextPc = 11
                                    if (flag != 0 && flag == 1) {
                                        pc = 33
                                        continue
                                    }
                                }
                                -17 -> {
                                    frame.execute(9)
                                    throw frame.objectResult as Throwable
                                }
                                -16 -> {
                                    pc = 38
                                    continue
                                }
                                -15 -> {
                                    pc = 40
                                    continue
                                }
                                -14 -> {
                                    frame.execute(14)
                                    // An intResult of 0 from step 14 jumps to 31; otherwise the
                                    // next code runs.
                                    if (frame.intResult == 0) {
                                        pc = 31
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
                                    frame.execute(14)
                                    // Uses the same test as the -14 case, but a result of 0 jumps
                                    // to 20.
                                    if (frame.intResult == 0) {
                                        pc = 20
                                        continue
                                    }
                                }
                                -10 -> {
                                    // The value stored here is what invoke's -7 step later passes
                                    // as an operand.
                                    frame.operand = 1
                                    frame.execute(3)
                                    frame.execute(6)
                                    sharedFlag = frame.intResult
                                }
                                -9 -> {
                                    // Hands the last value written by invoke's -8 step, initially
                                    // 1, to step 5.
                                    frame.operand = resultFlag
                                    frame.execute(5)
                                }
                                -8 -> {
                                    frame.execute(9)
                                    // The cast accepts null, and any non-Boolean object throws
                                    // ClassCastException.
                                    return frame.objectResult as Boolean?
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
                                    frame.operand = 1
                                    frame.execute(3)
                                    frame.execute(6)
                                    // An intResult of 0 becomes false, and any other value becomes
                                    // true.
                                    val z = frame.intResult != 0
                                    val o = try {
                                        val args = arrayOf<Any?>(z)
                                        val b = table[25].toInt()
                                        val s5 = table[231].toShort()
                                        val nameOut = arrayOfNulls<Any>(1)
                                        // The start uses OR 0xe4 rather than 0x87, so this class
                                        // name comes from a different entry than the
                                        // int-conversion class.
                                        decodeString(b, s5, (s5.toInt() or 0xe4).toShort(), nameOut)
                                        val cls = Class.forName(nameOut[0] as String)
                                        val b1 = table[33].toInt()
                                        val s6 = table[3].toShort()
                                        val methodOut = arrayOfNulls<Any>(1)
                                        decodeString(b1, s6, (s6.toInt() or 0xa1).toShort(), methodOut)
                                        // The method is looked up with the primitive boolean type,
                                        // so the boxed z is unboxed by Method.invoke; a null
                                        // receiver requires it to be static.
                                        cls.getMethod(methodOut[0] as String, java.lang.Boolean.TYPE).invoke(null, *args)
                                    } catch (e1: Throwable) {
                                        // Rethrowing the cause passes the target's own exception
                                        // to the outer catch, which applies the same handler range
                                        // as any other failure.
                                        val cause = e1.cause
                                        if (cause != null) {
                                            throw cause
                                        }
                                        throw e1
                                    }
                                    // The converted value becomes the input for step 2.
                                    frame.inputObject = o
                                    frame.execute(2)
                                }
                                -4 -> {
                                    frame.operand = 1
                                    frame.execute(3)
                                    frame.execute(4)
                                    // The operand is 1 only when the object is a
                                    // PinJobState.Pin.Error; null and every other object give 0.
                                    frame.operand = if (frame.objectResult is PinJobState.Pin.Error) 1 else 0
                                    frame.execute(5)
                                }
                                -3 -> {
                                    frame.operand = 2
                                    frame.execute(3)
                                    frame.execute(4)
                                    // first and second come from successive execute(4) calls and
                                    // are passed to the method in that order.
                                    val first = frame.objectResult
                                    frame.execute(4)
                                    val second = frame.objectResult
                                    try {
                                        val args = arrayOfNulls<Any>(2)
                                        args[1] = second
                                        args[0] = first
                                        val b = table[30].toInt()
                                        val s5 = table[0].toShort()
                                        val nameOut = arrayOfNulls<Any>(1)
                                        decodeString(b, s5, 180, nameOut)
                                        val cls = Class.forName(nameOut[0] as String)
                                        val b1 = table[244]
                                        val methodOut = arrayOfNulls<Any>(1)
                                        // Both the shift (b1 - 1) and the length (b1) come from
                                        // the single byte table[244].
                                        decodeString(b1 - 1, b1.toShort(), 209, methodOut)
                                        val methodName = methodOut[0] as String
                                        val paramTypes = arrayOfNulls<Class<*>>(2)
                                        val b2 = table[25].toInt()
                                        val s7 = (-table[175]).toShort()
                                        val paramOut = arrayOfNulls<Any>(1)
                                        // The first parameter type decodes at start 229. The
                                        // second reuses s4, the same entry as every other
                                        // parameter type here.
                                        decodeString(b2, s7, 229, paramOut)
                                        paramTypes[0] = Class.forName(paramOut[0] as String)
                                        val b3 = table[25].toInt()
                                        val s8 = (-table[175]).toShort()
                                        val paramOut1 = arrayOfNulls<Any>(1)
                                        decodeString(b3, s8, s4, paramOut1)
                                        paramTypes[1] = Class.forName(paramOut1[0] as String)
                                        // The return value is discarded, so this step acts only
                                        // through the call's side effects and any exception it
                                        // throws.
                                        cls.getMethod(methodName, *paramTypes).invoke(null, *args)
                                    } catch (e1: Throwable) {
                                        val cause = e1.cause
                                        if (cause != null) {
                                            throw cause
                                        }
                                        throw e1
                                    }
                                }
                                -2 -> {
                                    // Gives step 2 an empty string as its input instead of a
                                    // computed value.
                                    frame.inputObject = ""
                                    frame.execute(2)
                                }
                                -1 -> {
                                    pc = 8
                                    continue
                                }
                                else -> {}
                            }
                            pc = nextPc
                        } catch (e1: Throwable) {
                            // Only failures with nextPc 34..37, that is steps at pc 33..36, are
                            // handled. For example, a failure at pc 35 sends the exception through
                            // step 24 and resumes at pc 32; anything else propagates out of
                            // checkState.
                            if (nextPc < 34 || nextPc > 37) {
                                throw e1
                            }
                            frame.inputObject = e1
                            frame.execute(24)
                            pc = 32
                        }
                    }
                }
            }
            // The unwrapping matches invoke's, so callers see the target's exception rather than
            // the reflection wrapper.
            val cause = e!!.cause
            if (cause != null) {
                throw cause
            }
            throw e!!
        }
    }
}
