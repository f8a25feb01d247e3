/*
 * Runs a small instruction program against an ExecutionState built from a JSONObject. A decoded
 * string is split reflectively, each piece is converted to an int op, and the ops are stepped
 * through in a loop. Each op's return code selects a case that jumps, branches on an int the state
 * leaves, hands the state a fixed string, or makes a reflective method, constructor or
 * static-field call on operands fetched from the state. Class and member names come from decode
 * calls whose arguments mix constants with codeTable bytes and baseKey bits, so the companion
 * table must be assigned before a run. An exception in any step is matched against one decoded
 * class and the step's position, then either resumes the loop at another op or leaves the method.
 */
package io.weldaria.softpos.trustsdk.common.a

import org.json.JSONObject

/**
 * Implements OpcodeExecutor. The constructor keeps a label and a map supplier, while handleFailure
 * works from the companion's table, key and cached ints. A run reaches a ReflectiveInvoker's own
 * data only by casting a state operand to this type, as the -42, -5, -4 and -3 cases do. Those
 * cases call collectMap, lookup and storedValue, or merely check the type.
 */
internal class ReflectiveInvoker(
    private val label: String,
    private val mapSupplier: () -> Map<String, String>,
) : OpcodeExecutor {

    // Decodes the op list, then runs it as a state machine. A failing op stores the
    // thrown value as the result and resumes at a handler chosen by the op's position.
    private fun handleFailure(obj: JSONObject) {
        // The state receives both this invoker and the JSON object before any decoding. Every case
        // below reads and writes through this one instance, which lives only for the length of
        // this call; nothing of it is kept once the method returns or throws.
        val state = ExecutionState(this, obj)
        // codeTable is a lateinit companion field. Reading it here, outside any try, makes an
        // unassigned table fail the call at once with UninitializedPropertyAccessException rather
        // than somewhere inside the op loop.
        val table = codeTable
        // toShort sign-extends the byte, so a negative table entry stays negative; for example, a
        // stored -5 becomes the Short -5, not 251.
        val b = table[5]
        val os = arrayOfNulls<Any>(1)
        decode(2320.toShort(), 1098.toShort(), b.toShort(), os)
        // decode hands back nothing directly: the code reads its output from slot 0 of the
        // one-element array. The cast assumes that slot now holds a String; a null or non-String
        // slot makes this line throw before the loop has started.
        val source = os[0] as String
        // s1 is reused throughout the method as the first decode argument together with table[982]
        // and table[3834]. That same triple resolves the receiver class here and the parameter
        // class in many one- and two-parameter signatures below, so changing s1 changes all of
        // them at once.
        val s1: Short = 4897
        val s2 = table[36].toShort()
        val os1 = arrayOfNulls<Any>(1)
        // The third argument is s2 narrowed to a byte and widened back, so only its low eight bits
        // survive as a signed value; for example, 300 becomes 44, and 200 becomes -56.
        decode(s1, s2, s2.toByte().toShort(), os1)
        val argument = os1[0] as String
        // The split step looks up the decoded class, fetches the method named by os5 with one
        // parameter of the class from os6, and invokes it with source as the receiver and argument
        // as the only parameter. The result must be an array; any other result fails the cast
        // inside this try.
        val parts = try {
            val args = arrayOf<Any?>(argument)
            val os4 = arrayOfNulls<Any>(1)
            decode(s1, table[982].toShort(), table[3834].toShort(), os4)
            val c = Class.forName(os4[0] as String)
            val s5 = baseKey.toShort()
            val os5 = arrayOfNulls<Any>(1)
            // Or-ing 0x43 sets bits 0, 1 and 6 before the value is narrowed to a byte, so the low
            // byte passed to decode has those three bits on whatever baseKey holds.
            decode(4882.toShort(), s5, (s5.toInt() or 0x43).toByte().toShort(), os5)
            val name = os5[0] as String
            val cs = arrayOfNulls<Class<*>>(1)
            val os6 = arrayOfNulls<Any>(1)
            decode(s1, table[982].toShort(), table[3834].toShort(), os6)
            // The parameter class is decoded from exactly the inputs used for the receiver class
            // above. getMethod therefore looks for a one-parameter method whose parameter type is
            // resolved from the same decoded name as the class it is looked up on.
            cs[0] = Class.forName(os6[0] as String)
            // source, the first decoded string, is the receiver. If the method found does not
            // accept that object as its receiver, invoke throws IllegalArgumentException, which
            // has no cause and leaves this try unchanged.
            c.getMethod(name, *cs).invoke(source, *args) as Array<*>
        } catch (e: Throwable) {
            // Reflection wraps an exception thrown by the called method in
            // InvocationTargetException; rethrowing the cause surfaces the real error. An error
            // with no cause, such as a failed cast, is rethrown as it is. This try sits outside
            // the op loop, so a failure here aborts the whole call without any resume lookup.
            throw e.cause ?: e
        }
        // ops holds one int per part, in the same order. An empty parts array leaves it empty; the
        // loop's first read of ops[0] then throws ArrayIndexOutOfBoundsException inside the step's
        // try, with i1 = 1, a position the resume lookup never claims, so it is rethrown.
        val ops = IntArray(parts.size)
        // Each part goes through two reflective steps, a static conversion and then a no-argument
        // call on its result, and any failure in either step is rethrown out of handleFailure,
        // because this loop runs before the step-level try exists.
        for (index in parts.indices) {
            val part = parts[index]
            val key = baseKey
            val partTable = codeTable
            // key and the table are re-read on each pass. s4 forces the bits of 0x130a on, and the
            // same s4, -partTable[47] and partTable[3834] name the class for both conversion
            // steps, so both look members up on one decoded class name.
            val s4 = (key or 0x130a).toShort()
            // First conversion: a static one-argument method, invoked with a null receiver, takes
            // the part and returns a boxed value. Its parameter class comes from the s1,
            // table[982], table[3834] inputs that also named the split result's class.
            val boxed = try {
                val args = arrayOf<Any?>(part)
                val os4 = arrayOfNulls<Any>(1)
                // -partTable[47] negates the byte as an Int before narrowing to Short. A byte of
                // -20 becomes 20, and a byte of -128 becomes 128, which still fits in a Short,
                // unlike in a byte.
                decode(s4, (-partTable[47]).toShort(), partTable[3834].toShort(), os4)
                val c = Class.forName(os4[0] as String)
                val os5 = arrayOfNulls<Any>(1)
                decode((key or 0x12fa).toShort(), partTable[20].toShort(), partTable[4718].toShort(), os5)
                val name = os5[0] as String
                val cs = arrayOfNulls<Class<*>>(1)
                val os6 = arrayOfNulls<Any>(1)
                decode(s1, partTable[982].toShort(), partTable[3834].toShort(), os6)
                cs[0] = Class.forName(os6[0] as String)
                // A null receiver is only accepted by invoke for a static method; if the method
                // found were an instance method, invoke would throw NullPointerException and the
                // part loop would abort.
                c.getMethod(name, *cs).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Second conversion: a no-argument method is called on the boxed value and its result
            // is cast to Int. A null boxed value makes invoke throw, and a non-Int result fails
            // the cast; both leave handleFailure.
            val value = try {
                val os3 = arrayOfNulls<Any>(1)
                decode(s4, (-partTable[47]).toShort(), partTable[3834].toShort(), os3)
                val c = Class.forName(os3[0] as String)
                val os4 = arrayOfNulls<Any>(1)
                decode(4856.toShort(), partTable[25].toShort(), partTable[2].toShort(), os4)
                // The decoded name is used with no parameter types, so getMethod needs a public
                // no-argument method on the class resolved just above.
                c.getMethod(os4[0] as String).invoke(boxed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Each parsed value is stored at the index of its part, so every jump target and
            // resume index in the loop below refers to a position in the split list.
            ops[index] = value
        }
        // i is the program counter into ops and starts at the first op. Each pass computes i1 = i
        // + 1 before running the op, because both the fall-through target and the resume lookup in
        // the catch use that value rather than i.
        var i = 0
        // The loop has no exit condition of its own: it ends only when the -83 case returns, or
        // when an exception is rethrown from the catch below.
        while (true) {
            val i1 = i + 1
            // The when yields the next index: i1 to fall through, a constant to jump, or an index
            // chosen after a state test. Some targets point backwards; -96, for example, jumps to
            // index 1, so ops can repeat. Everything inside this try, including a throw raised
            // deliberately by an op, is caught below and may resume the loop.
            i = try {
                // state.execute returns a code. Each code from -105 to -1 has its own case, and
                // any other code simply advances to i1, so a zero or positive code causes no
                // further work in this method.
                when (state.execute(ops[i])) {
                    -105 -> 304
                    -104 -> {
                        // Asks the state for an int through op 21, then branches on it: any value
                        // other than 9 jumps to 14, and exactly 9 jumps to 16; for example, 9 goes
                        // to 16 and 0 goes to 14.
                        state.execute(21)
                        if (state.intResult != 9) 14 else 16
                    }
                    -103 -> 299
                    -102 -> {
                        state.execute(21)
                        val value = state.intResult
                        // value != 0 && value == 1 holds only for 1, so this is a single equality
                        // test: 1 jumps to 210, and 0, 2 or -1 all jump to 213.
                        if (value != 0 && value == 1) 210 else 213
                    }
                    -101 -> 294
                    -100 -> {
                        state.execute(21)
                        val value = state.intResult
                        // The same equality test as the -102 case, reading a fresh int from op 21:
                        // exactly 1 jumps to 203, and every other value, zero included, jumps to
                        // 225.
                        if (value != 0 && value == 1) 203 else 225
                    }
                    -99 -> 188
                    -98 -> 293
                    -97 -> {
                        // -97, -94, -91 and -88 share one shape: op 13 leaves an int, zero jumps
                        // to the listed target, and any non-zero value falls through. For example,
                        // at i = 40 a zero result here moves to 292, while 5 moves to 41.
                        state.execute(13)
                        if (state.intResult == 0) 292 else i1
                    }
                    -96 -> 1
                    -95 -> 282
                    -94 -> {
                        state.execute(13)
                        // The same op 13 test as in -97; a zero result jumps to 281, and any other
                        // value continues at the next op.
                        if (state.intResult == 0) 281 else i1
                    }
                    -93 -> 247
                    -92 -> 273
                    -91 -> {
                        state.execute(13)
                        // The zero target here is 272; a non-zero result continues at i1.
                        if (state.intResult == 0) 272 else i1
                    }
                    -90 -> 243
                    -89 -> 262
                    -88 -> {
                        state.execute(13)
                        // The zero target here is 261; as in the other op 13 tests, any non-zero
                        // result simply continues at i1.
                        if (state.intResult == 0) 261 else i1
                    }
                    -87 -> {
                        // Sets argCount to 1 before ops 3 and 12, the same setup the one-operand
                        // cases use, but reads the value as an int rather than through op 4.
                        state.argCount = 1
                        state.execute(3)
                        state.execute(12)
                        // The int is copied into the companion cachedResult. That field is shared
                        // by every ReflectiveInvoker and every call, so the last write from any
                        // run is what later code sees.
                        cachedResult = state.intResult
                        i1
                    }
                    -86 -> {
                        // Uses the companion cachedStatus, not a fixed count, as argCount for op
                        // 8, so whatever that field holds when this op runs decides the count op 8
                        // is given.
                        state.argCount = cachedStatus
                        state.execute(8)
                        i1
                    }
                    -85 -> 283
                    -84 -> 274
                    -83 -> return
                    -82 -> 228
                    -81 -> {
                        // Follows the common one-operand prologue: argCount = 1, op 3, then op 4
                        // to place the value in state.operand. The no-argument method found below
                        // is invoked on that value and its return value is dropped, so nothing
                        // goes back through state.result.
                        state.argCount = 1
                        state.execute(3)
                        state.execute(4)
                        val target = state.operand
                        // The class inputs here (1121, table1[211], table1[3834]) match those of
                        // the -73 and -25 cases, so all three look members up on one decoded class
                        // name; only the method-name inputs differ.
                        val s5: Short = 1121
                        try {
                            val table1 = codeTable
                            val os3 = arrayOfNulls<Any>(1)
                            decode(s5, table1[211].toShort(), table1[3834].toShort(), os3)
                            val c = Class.forName(os3[0] as String)
                            // The method-name inputs differ from -73's in the key bits (0x280
                            // against 0x291), in the table index and in the third argument, which
                            // here is a fixed 56.
                            val s7 = (baseKey or 0x280).toShort()
                            val os4 = arrayOfNulls<Any>(1)
                            decode(s7, table1[33].toShort(), 56.toShort(), os4)
                            // Invoked with no arguments on the fetched operand; a null operand
                            // makes invoke throw NullPointerException, which the catch below then
                            // handles like any other step failure.
                            c.getMethod(os4[0] as String).invoke(target)
                        } catch (e2: Throwable) {
                            throw e2.cause ?: e2
                        }
                        i1
                    }
                    -80 -> 225
                    -79 -> 215
                    -78 -> {
                        // Takes no operand: it reads a public static field, through get(null),
                        // from a decoded class and field name.
                        val table1 = codeTable
                        val os3 = arrayOfNulls<Any>(1)
                        decode(4058.toShort(), table1[921].toShort(), table1[3825].toShort(), os3)
                        val c = Class.forName(os3[0] as String)
                        val os4 = arrayOfNulls<Any>(1)
                        decode(4048.toShort(), table1[25].toShort(), table1[4025].toShort(), os4)
                        // The field's value becomes state.result and op 1 follows, the same two
                        // steps that end every value-producing case in this when.
                        state.result = c.getField(os4[0] as String).get(null)
                        state.execute(1)
                        i1
                    }
                    -77 -> {
                        // Same one-operand, result-dropping shape as -81, on a class decoded from
                        // 761 with table1[169] instead.
                        state.argCount = 1
                        state.execute(3)
                        state.execute(4)
                        val target = state.operand
                        val s5: Short = 761
                        try {
                            val table1 = codeTable
                            val os3 = arrayOfNulls<Any>(1)
                            decode(s5, table1[169].toShort(), table1[3834].toShort(), os3)
                            val c = Class.forName(os3[0] as String)
                            val os4 = arrayOfNulls<Any>(1)
                            // (-table1[934]).toByte() negates and then keeps only the low eight
                            // bits; for example, a byte of -128 negates to 128, which narrows back
                            // to -128.
                            decode(648.toShort(), baseKey.toShort(), (-table1[934]).toByte().toShort(), os4)
                            c.getMethod(os4[0] as String).invoke(target)
                        } catch (e2: Throwable) {
                            throw e2.cause ?: e2
                        }
                        i1
                    }
                    -76 -> 300
                    -75 -> 302
                    -74 -> {
                        // Tests the int left by op 32: zero jumps to 209, and any other value
                        // falls through to the next op.
                        state.execute(32)
                        if (state.intResult == 0) 209 else i1
                    }
                    -73 -> {
                        // The value-returning twin of -81: the same decoded class and another
                        // no-argument method, with the return value placed in state.result and
                        // handed on through op 1.
                        state.argCount = 1
                        state.execute(3)
                        state.execute(4)
                        val target = state.operand
                        val s5: Short = 1121
                        val o = try {
                            val table1 = codeTable
                            val os3 = arrayOfNulls<Any>(1)
                            decode(s5, table1[211].toShort(), table1[3834].toShort(), os3)
                            val c = Class.forName(os3[0] as String)
                            val s7 = (baseKey or 0x291).toShort()
                            val os4 = arrayOfNulls<Any>(1)
                            decode(s7, table1[221].toShort(), table1[187].toShort(), os4)
                            c.getMethod(os4[0] as String).invoke(target)
                        } catch (e2: Throwable) {
                            throw e2.cause ?: e2
                        }
                        // A null return is passed on too; state.result is set to whatever invoke
                        // gave back, and a method with no return value gives null.
                        state.result = o
                        state.execute(1)
                        i1
                    }
                    -72 -> 295
                    -71 -> 297
                    -70 -> {
                        // The same op 32 test as -74, with 202 as the zero target.
                        state.execute(32)
                        if (state.intResult == 0) 202 else i1
                    }
                    -69 -> {
                        // Passes the operand as the only argument of a static method, invoked with
                        // a null receiver. If the method found were not static, invoke would throw
                        // and the error would go to the resume lookup.
                        state.argCount = 1
                        state.execute(3)
                        state.execute(4)
                        val target = state.operand
                        val o = try {
                            val args = arrayOf<Any?>(target)
                            // -69, -66 and -2 all decode a class from baseKey or 0x1049 with
                            // table1[168] and table1[3825]; only the member-name inputs differ,
                            // giving two static methods and one static field on one decoded class
                            // name.
                            val s5 = (baseKey or 0x1049).toShort()
                            val table1 = codeTable
                            val os4 = arrayOfNulls<Any>(1)
                            decode(s5, table1[168].toShort(), table1[3825].toShort(), os4)
                            val c = Class.forName(os4[0] as String)
                            val os5 = arrayOfNulls<Any>(1)
                            // (-table1[4120]).toByte() keeps only the low byte of the negated
                            // value, so this third decode argument always lies within -128..127.
                            decode(680.toShort(), (-table1[224]).toShort(), (-table1[4120]).toByte().toShort(), os5)
                            val name = os5[0] as String
                            val cs = arrayOfNulls<Class<*>>(1)
                            val os6 = arrayOfNulls<Any>(1)
                            decode(4800.toShort(), table1[982].toShort(), table1[3834].toShort(), os6)
                            cs[0] = Class.forName(os6[0] as String)
                            c.getMethod(name, *cs).invoke(null, *args)
                        } catch (e2: Throwable) {
                            throw e2.cause ?: e2
                        }
                        state.result = o
                        state.execute(1)
                        i1
                    }
                    -68 -> {
                        // Another static one-argument call whose result is published; its class is
                        // decoded from 4026 with table1[916] and table1[3825].
                        state.argCount = 1
                        state.execute(3)
                        state.execute(4)
                        val target = state.operand
                        val o = try {
                            val args = arrayOf<Any?>(target)
                            val table1 = codeTable
                            val os4 = arrayOfNulls<Any>(1)
                            decode(4026.toShort(), table1[916].toShort(), table1[3825].toShort(), os4)
                            val c = Class.forName(os4[0] as String)
                            val s6 = (baseKey or 0xfa8).toShort()
                            val os5 = arrayOfNulls<Any>(1)
                            decode(s6, table1[168].toShort(), (-table1[934]).toByte().toShort(), os5)
                            val name = os5[0] as String
                            val cs = arrayOfNulls<Class<*>>(1)
                            val os6 = arrayOfNulls<Any>(1)
                            // The parameter class here comes from 4000, table1[169] and
                            // table1[3834], the same inputs the catch block uses for its
                            // isInstance test; -56 uses them for its second parameter as well.
                            decode(4000.toShort(), table1[169].toShort(), table1[3834].toShort(), os6)
                            cs[0] = Class.forName(os6[0] as String)
                            c.getMethod(name, *cs).invoke(null, *args)
                        } catch (e2: Throwable) {
                            throw e2.cause ?: e2
                        }
                        state.result = o
                        state.execute(1)
                        i1
                    }
                    -67 -> 198
                    -66 -> {
                        // Uses the same class inputs as -69 but a different method name, from 4041
                        // and table1[982] instead of 680 and -table1[224]; the parameter type
                        // comes from the same 4800 inputs.
                        state.argCount = 1
                        state.execute(3)
                        state.execute(4)
                        val target = state.operand
                        val o = try {
                            val args = arrayOf<Any?>(target)
                            val s5 = (baseKey or 0x1049).toShort()
                            val table1 = codeTable
                            val os4 = arrayOfNulls<Any>(1)
                            decode(s5, table1[168].toShort(), table1[3825].toShort(), os4)
                            val c = Class.forName(os4[0] as String)
                            val os5 = arrayOfNulls<Any>(1)
                            decode(4041.toShort(), table1[982].toShort(), (-table1[934]).toByte().toShort(), os5)
                            val name = os5[0] as String
                            val cs = arrayOfNulls<Class<*>>(1)
                            val os6 = arrayOfNulls<Any>(1)
                            decode(4800.toShort(), table1[982].toShort(), table1[3834].toShort(), os6)
                            cs[0] = Class.forName(os6[0] as String)
                            c.getMethod(name, *cs).invoke(null, *args)
                        } catch (e2: Throwable) {
                            throw e2.cause ?: e2
                        }
                        state.result = o
                        state.execute(1)
                        i1
                    }
                    -65 -> 263
                    -64 -> {
                        // key is read once, so the class, method-name and byte arguments here all
                        // derive from one baseKey value; or-ing 0x2c1, 0x2ab and 0x42 forces
                        // different bits into each of them.
                        state.argCount = 1
                        state.execute(3)
                        state.execute(4)
                        val target = state.operand
                        val o = try {
                            val args = arrayOf<Any?>(target)
                            val key = baseKey
                            val table1 = codeTable
                            val os4 = arrayOfNulls<Any>(1)
                            decode((key or 0x2c1).toShort(), table1[4200].toShort(), table1[3825].toShort(), os4)
                            val c = Class.forName(os4[0] as String)
                            val os5 = arrayOfNulls<Any>(1)
                            decode(
                                (key or 0x2ab).toShort(), table1[25].toShort(),
                                (key or 0x42).toByte().toShort(), os5
                            )
                            val name = os5[0] as String
                            val cs = arrayOfNulls<Class<*>>(1)
                            val os6 = arrayOfNulls<Any>(1)
                            decode(722.toShort(), table1[221].toShort(), table1[3834].toShort(), os6)
                            cs[0] = Class.forName(os6[0] as String)
                            c.getMethod(name, *cs).invoke(null, *args)
                        } catch (e2: Throwable) {
                            throw e2.cause ?: e2
                        }
                        state.result = o
                        state.execute(1)
                        i1
                    }
                    -63 -> {
                        // Moves the single operand into state.result without conversion. -61, -52,
                        // -50, -49, -48, -23 and -11 have the same body, so each of them
                        // re-publishes one fetched value through op 1.
                        state.argCount = 1
                        state.execute(3)
                        state.execute(4)
                        state.result = state.operand
                        state.execute(1)
                        i1
                    }
                    -62 -> {
                        // Two operands come back in different forms: op 4 yields an object in
                        // operand, and op 12 yields an int in intResult. The order here, object
                        // first and then int, has to match the constructor's parameter order.
                        state.argCount = 2
                        state.execute(3)
                        state.execute(4)
                        val first = state.operand
                        state.execute(12)
                        val number = state.intResult
                        val o = try {
                            // args is filled from the back, but both slots are set before use;
                            // args[0] always carries the object fetched first and args[1] the int.
                            val args = arrayOfNulls<Any>(2)
                            args[1] = number
                            args[0] = first
                            val s5 = (baseKey or 0x2e3).toShort()
                            val table1 = codeTable
                            val os5 = arrayOfNulls<Any>(1)
                            decode(s5, (-table1[219]).toShort(), table1[3834].toShort(), os5)
                            val c = Class.forName(os5[0] as String)
                            val cs = arrayOfNulls<Class<*>>(2)
                            val os6 = arrayOfNulls<Any>(1)
                            decode(722.toShort(), table1[221].toShort(), table1[3834].toShort(), os6)
                            cs[0] = Class.forName(os6[0] as String)
                            // Int::class.javaPrimitiveType is the primitive int class, so
                            // getDeclaredConstructor looks for an int parameter, not a boxed
                            // Integer; reflection unboxes the number in args when calling it.
                            cs[1] = Int::class.javaPrimitiveType
                            // getDeclaredConstructor also finds non-public constructors, but
                            // newInstance still checks access, so an inaccessible constructor
                            // raises an exception that is rethrown here like any other.
                            c.getDeclaredConstructor(*cs).newInstance(*args)
                        } catch (e2: Throwable) {
                            throw e2.cause ?: e2
                        }
                        state.result = o
                        state.execute(1)
                        i1
                    }
                    -61 -> {
                        state.argCount = 1
                        state.execute(3)
                        state.execute(4)
                        state.result = state.operand
                        state.execute(1)
                        i1
                    }
                    -60 -> {
                        // Operands are read in order: the first op 4 gives constructor argument 0
                        // and the second gives argument 1. The second parameter type uses the same
                        // 915 and table1[3918] inputs as -47's second parameter.
                        state.argCount = 2
                        state.execute(3)
                        state.execute(4)
                        val first = state.operand
                        state.execute(4)
                        val second = state.operand
                        val o = try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = second
                            args[0] = first
                            val table1 = codeTable
                            val os5 = arrayOfNulls<Any>(1)
                            decode(785.toShort(), table1[218].toShort(), table1[3834].toShort(), os5)
                            val c = Class.forName(os5[0] as String)
                            val cs = arrayOfNulls<Class<*>>(2)
                            val os6 = arrayOfNulls<Any>(1)
                            decode(761.toShort(), table1[169].toShort(), table1[3834].toShort(), os6)
                            cs[0] = Class.forName(os6[0] as String)
                            val os7 = arrayOfNulls<Any>(1)
                            decode(915.toShort(), table1[3918].toShort(), table1[3834].toShort(), os7)
                            cs[1] = Class.forName(os7[0] as String)
                            c.getDeclaredConstructor(*cs).newInstance(*args)
                        } catch (e2: Throwable) {
                            throw e2.cause ?: e2
                        }
                        state.result = o
                        state.execute(1)
                        i1
                    }
                    -59 -> {
                        // -59, -45, -35, -34, -31 and -26 resolve their class from 1081,
                        // -table1[219] and table1[3834]. This case calls a no-argument method on
                        // the operand and publishes what it returns.
                        state.argCount = 1
                        state.execute(3)
                        state.execute(4)
                        val target = state.operand
                        val s5: Short = 1081
                        val o = try {
                            val table1 = codeTable
                            val os3 = arrayOfNulls<Any>(1)
                            decode(s5, (-table1[219]).toShort(), table1[3834].toShort(), os3)
                            val c = Class.forName(os3[0] as String)
                            val s7 = (baseKey or 0x31a).toShort()
                            val os4 = arrayOfNulls<Any>(1)
                            decode(s7, table1[221].toShort(), table1[187].toShort(), os4)
                            c.getMethod(os4[0] as String).invoke(target)
                        } catch (e2: Throwable) {
                            throw e2.cause ?: e2
                        }
                        state.result = o
                        state.execute(1)
                        i1
                    }
                    -58 -> {
                        // Asks op 19 for a value and throws it. A null or non-Throwable operand
                        // makes the cast throw instead. Either way the throw happens inside the
                        // step's try, so the resume lookup below sees it and may continue the loop
                        // rather than leave.
                        state.execute(19)
                        throw state.operand as Throwable
                    }
                    -57 -> 152
                    -56 -> {
                        // A static two-argument call whose result is dropped. Its first parameter
                        // type comes from key or 0x32a with -table1[47], unlike -54 and -22, which
                        // share both of their parameter types.
                        state.argCount = 2
                        state.execute(3)
                        state.execute(4)
                        val first = state.operand
                        state.execute(4)
                        val second = state.operand
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = second
                            args[0] = first
                            val key = baseKey
                            val table1 = codeTable
                            val os5 = arrayOfNulls<Any>(1)
                            decode((key or 0x349).toShort(), table1[943].toShort(), table1[3825].toShort(), os5)
                            val c = Class.forName(os5[0] as String)
                            val os6 = arrayOfNulls<Any>(1)
                            decode(825.toShort(), table1[161].toShort(), (-table1[934]).toByte().toShort(), os6)
                            val name = os6[0] as String
                            val cs = arrayOfNulls<Class<*>>(2)
                            val os7 = arrayOfNulls<Any>(1)
                            decode((key or 0x32a).toShort(), (-table1[47]).toShort(), table1[3834].toShort(), os7)
                            cs[0] = Class.forName(os7[0] as String)
                            val os8 = arrayOfNulls<Any>(1)
                            decode(4000.toShort(), table1[169].toShort(), table1[3834].toShort(), os8)
                            cs[1] = Class.forName(os8[0] as String)
                            c.getMethod(name, *cs).invoke(null, *args)
                        } catch (e2: Throwable) {
                            throw e2.cause ?: e2
                        }
                        i1
                    }
                    -55 -> {
                        // The receiver comes from op 4 and a code point from op 12.
                        state.argCount = 2
                        state.execute(3)
                        state.execute(4)
                        val target = state.operand
                        state.execute(12)
                        // Int.toChar keeps the low 16 bits, so 65 becomes 'A', and so does 65601,
                        // since 65601 - 65536 = 65.
                        val ch = state.intResult.toChar()
                        val o = try {
                            val args = arrayOf<Any?>(ch)
                            val s5 = (baseKey or 0x371).toShort()
                            val table1 = codeTable
                            val os4 = arrayOfNulls<Any>(1)
                            decode(s5, (-table1[224]).toShort(), table1[3834].toShort(), os4)
                            val c1 = Class.forName(os4[0] as String)
                            val os5 = arrayOfNulls<Any>(1)
                            decode(1161.toShort(), table1[18].toShort(), table1[138].toShort(), os5)
                            // The method is looked up with the primitive char parameter and called
                            // on the first operand. -53 uses the same class and method-name inputs
                            // with an object parameter instead, so the two reach same-named
                            // methods that differ by parameter type.
                            c1.getMethod(os5[0] as String, Char::class.javaPrimitiveType).invoke(target, *args)
                        } catch (e2: Throwable) {
                            throw e2.cause ?: e2
                        }
                        state.result = o
                        state.execute(1)
                        i1
                    }
                    -54 -> {
                        state.argCount = 2
                        state.execute(3)
                        state.execute(4)
                        val first = state.operand
                        state.execute(4)
                        val second = state.operand
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = second
                            args[0] = first
                            val table1 = codeTable
                            val os5 = arrayOfNulls<Any>(1)
                            decode(4849.toShort(), table1[4025].toShort(), table1[3825].toShort(), os5)
                            val c = Class.forName(os5[0] as String)
                            val os6 = arrayOfNulls<Any>(1)
                            decode(4105.toShort(), table1[173].toShort(), (-table1[934]).toByte().toShort(), os6)
                            val name = os6[0] as String
                            val cs = arrayOfNulls<Class<*>>(2)
                            val os7 = arrayOfNulls<Any>(1)
                            decode(4800.toShort(), table1[982].toShort(), table1[3834].toShort(), os7)
                            cs[0] = Class.forName(os7[0] as String)
                            val os8 = arrayOfNulls<Any>(1)
                            decode(s1, table1[982].toShort(), table1[3834].toShort(), os8)
                            cs[1] = Class.forName(os8[0] as String)
                            c.getMethod(name, *cs).invoke(null, *args)
                        } catch (e2: Throwable) {
                            throw e2.cause ?: e2
                        }
                        i1
                    }
                    -53 -> {
                        // Same class and method-name inputs as -55, but here the second operand is
                        // the argument and its parameter type comes from 866 with -table1[219].
                        state.argCount = 2
                        state.execute(3)
                        state.execute(4)
                        val first = state.operand
                        state.execute(4)
                        val second = state.operand
                        val o = try {
                            val args = arrayOf<Any?>(second)
                            val s5 = (baseKey or 0x371).toShort()
                            val table1 = codeTable
                            val os4 = arrayOfNulls<Any>(1)
                            decode(s5, (-table1[224]).toShort(), table1[3834].toShort(), os4)
                            val c = Class.forName(os4[0] as String)
                            val os5 = arrayOfNulls<Any>(1)
                            decode(1161.toShort(), table1[18].toShort(), table1[138].toShort(), os5)
                            val name = os5[0] as String
                            val cs = arrayOfNulls<Class<*>>(1)
                            val os6 = arrayOfNulls<Any>(1)
                            decode(866.toShort(), (-table1[219]).toShort(), table1[3834].toShort(), os6)
                            cs[0] = Class.forName(os6[0] as String)
                            // The first operand is the receiver, not an argument; a null first
                            // operand makes invoke throw NullPointerException for this instance
                            // method.
                            c.getMethod(name, *cs).invoke(first, *args)
                        } catch (e2: Throwable) {
                            throw e2.cause ?: e2
                        }
                        state.result = o
                        state.execute(1)
                        i1
                    }
                    -52 -> {
                        state.argCount = 1
                        state.execute(3)
                        state.execute(4)
                        state.result = state.operand
                        state.execute(1)
                        i1
                    }
                    -51 -> {
                        // -51, -39, -38 and -36 all name their class from 4153, table1[169] and
                        // table1[2527] + 1. This case calls a no-argument method on the operand
                        // and publishes its result.
                        state.argCount = 1
                        state.execute(3)
                        state.execute(4)
                        val target = state.operand
                        val s5: Short = 4153
                        val o = try {
                            val table1 = codeTable
                            val os3 = arrayOfNulls<Any>(1)
                            // The + 1 is done on an Int before narrowing, so a stored byte of 127
                            // gives 128, which wraps to -128 as a byte.
                            decode(s5, table1[169].toShort(), (table1[2527] + 1).toByte().toShort(), os3)
                            val c = Class.forName(os3[0] as String)
                            val s7 = (baseKey or 0x378).toShort()
                            val os4 = arrayOfNulls<Any>(1)
                            decode(s7, table1[25].toShort(), table1[2661].toShort(), os4)
                            c.getMethod(os4[0] as String).invoke(target)
                        } catch (e2: Throwable) {
                            throw e2.cause ?: e2
                        }
                        state.result = o
                        state.execute(1)
                        i1
                    }
                    -50 -> {
                        state.argCount = 1
                        state.execute(3)
                        state.execute(4)
                        state.result = state.operand
                        state.execute(1)
                        i1
                    }
                    -49 -> {
                        state.argCount = 1
                        state.execute(3)
                        state.execute(4)
                        state.result = state.operand
                        state.execute(1)
                        i1
                    }
                    -48 -> {
                        state.argCount = 1
                        state.execute(3)
                        state.execute(4)
                        state.result = state.operand
                        state.execute(1)
                        i1
                    }
                    -47 -> {
                        // A two-argument constructor. Reading baseKey once into key keeps the
                        // class input (key or 0x3bb) and the first parameter input (key or 0x3a2)
                        // derived from the same value.
                        state.argCount = 2
                        state.execute(3)
                        state.execute(4)
                        val first = state.operand
                        state.execute(4)
                        val second = state.operand
                        val o = try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = second
                            args[0] = first
                            val key = baseKey
                            val table1 = codeTable
                            val os5 = arrayOfNulls<Any>(1)
                            decode((key or 0x3bb).toShort(), table1[211].toShort(), table1[3834].toShort(), os5)
                            val c = Class.forName(os5[0] as String)
                            val cs = arrayOfNulls<Class<*>>(2)
                            val os6 = arrayOfNulls<Any>(1)
                            decode((key or 0x3a2).toShort(), (-table1[224]).toShort(), table1[3834].toShort(), os6)
                            cs[0] = Class.forName(os6[0] as String)
                            val os7 = arrayOfNulls<Any>(1)
                            decode(915.toShort(), table1[3918].toShort(), table1[3834].toShort(), os7)
                            cs[1] = Class.forName(os7[0] as String)
                            c.getDeclaredConstructor(*cs).newInstance(*args)
                        } catch (e2: Throwable) {
                            throw e2.cause ?: e2
                        }
                        state.result = o
                        state.execute(1)
                        i1
                    }
                    -46 -> {
                        // Reads a static field like -78 and -2, on a class decoded from key or
                        // 0x3d2.
                        val key = baseKey
                        val table1 = codeTable
                        val os3 = arrayOfNulls<Any>(1)
                        decode((key or 0x3d2).toShort(), (-table1[224]).toShort(), table1[3825].toShort(), os3)
                        val c = Class.forName(os3[0] as String)
                        val os4 = arrayOfNulls<Any>(1)
                        // The field-name decode takes key itself, unmodified, as its second
                        // argument, where the other cases pass a table byte.
                        decode(963.toShort(), key.toShort(), table1[4779].toShort(), os4)
                        state.result = c.getField(os4[0] as String).get(null)
                        state.execute(1)
                        i1
                    }
                    -45 -> {
                        // Same class inputs as -59, with different method-name inputs: key bits
                        // 0x3e0 and table1[916] in place of 0x31a and table1[221].
                        state.argCount = 1
                        state.execute(3)
                        state.execute(4)
                        val target = state.operand
                        val s5: Short = 1081
                        val o = try {
                            val table1 = codeTable
                            val os3 = arrayOfNulls<Any>(1)
                            decode(s5, (-table1[219]).toShort(), table1[3834].toShort(), os3)
                            val c = Class.forName(os3[0] as String)
                            val s7 = (baseKey or 0x3e0).toShort()
                            val os4 = arrayOfNulls<Any>(1)
                            decode(s7, table1[916].toShort(), table1[187].toShort(), os4)
                            c.getMethod(os4[0] as String).invoke(target)
                        } catch (e2: Throwable) {
                            throw e2.cause ?: e2
                        }
                        state.result = o
                        state.execute(1)
                        i1
                    }
                    -44 -> {
                        // -44, -43, -41, -40 and -37 each hand a fixed string to the state through
                        // state.result and op 1, without reading any operand.
                        state.result = "event"
                        state.execute(1)
                        i1
                    }
                    -43 -> {
                        state.result = "type"
                        state.execute(1)
                        i1
                    }
                    -42 -> {
                        state.argCount = 1
                        state.execute(3)
                        state.execute(4)
                        // The operand has to be a ReflectiveInvoker; any other object, or null,
                        // fails the cast and goes to the resume lookup. collectMap's return value
                        // is published as it is.
                        state.result = (state.operand as ReflectiveInvoker).collectMap()
                        state.execute(1)
                        i1
                    }
                    -41 -> {
                        state.result = "sent_at"
                        state.execute(1)
                        i1
                    }
                    -40 -> {
                        state.result = "dsn"
                        state.execute(1)
                        i1
                    }
                    -39 -> {
                        // Three values are fetched in order: the receiver, then argument 0, then
                        // argument 1, matching argCount = 3. The parameter types come from the s1
                        // inputs and then the 4800 inputs, in that order.
                        state.argCount = 3
                        state.execute(3)
                        state.execute(4)
                        val target = state.operand
                        state.execute(4)
                        val first = state.operand
                        state.execute(4)
                        val second = state.operand
                        val o = try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = second
                            args[0] = first
                            val table1 = codeTable
                            val os5 = arrayOfNulls<Any>(1)
                            decode(4153.toShort(), table1[169].toShort(), (table1[2527] + 1).toByte().toShort(), os5)
                            val c = Class.forName(os5[0] as String)
                            val s6 = (baseKey or 0x1023).toShort()
                            val os6 = arrayOfNulls<Any>(1)
                            decode(s6, table1[7].toShort(), (-table1[2544]).toByte().toShort(), os6)
                            val name = os6[0] as String
                            val cs = arrayOfNulls<Class<*>>(2)
                            val os7 = arrayOfNulls<Any>(1)
                            decode(s1, table1[982].toShort(), table1[3834].toShort(), os7)
                            cs[0] = Class.forName(os7[0] as String)
                            val os8 = arrayOfNulls<Any>(1)
                            decode(4800.toShort(), table1[982].toShort(), table1[3834].toShort(), os8)
                            cs[1] = Class.forName(os8[0] as String)
                            c.getMethod(name, *cs).invoke(target, *args)
                        } catch (e2: Throwable) {
                            throw e2.cause ?: e2
                        }
                        state.result = o
                        state.execute(1)
                        i1
                    }
                    -38 -> {
                        // The first operand is the receiver and only the second is passed, so the
                        // method is looked up with a single parameter typed from the s1 inputs.
                        state.argCount = 2
                        state.execute(3)
                        state.execute(4)
                        val first = state.operand
                        state.execute(4)
                        val second = state.operand
                        val o = try {
                            val args = arrayOf<Any?>(second)
                            val table1 = codeTable
                            val os4 = arrayOfNulls<Any>(1)
                            decode(4153.toShort(), table1[169].toShort(), (table1[2527] + 1).toByte().toShort(), os4)
                            val c = Class.forName(os4[0] as String)
                            val s6 = (baseKey or 0x3e8).toShort()
                            val os5 = arrayOfNulls<Any>(1)
                            decode(s6, table1[42].toShort(), table1[187].toShort(), os5)
                            val name = os5[0] as String
                            val cs = arrayOfNulls<Class<*>>(1)
                            val os6 = arrayOfNulls<Any>(1)
                            decode(s1, table1[982].toShort(), table1[3834].toShort(), os6)
                            cs[0] = Class.forName(os6[0] as String)
                            c.getMethod(name, *cs).invoke(first, *args)
                        } catch (e2: Throwable) {
                            throw e2.cause ?: e2
                        }
                        state.result = o
                        state.execute(1)
                        i1
                    }
                    -37 -> {
                        state.result = "event_id"
                        state.execute(1)
                        i1
                    }
                    -36 -> {
                        // Constructs the -51 class through its no-argument declared constructor. A
                        // missing or inaccessible constructor surfaces as its own exception, which
                        // the resume lookup then classifies.
                        val s4: Short = 4153
                        val o = try {
                            val table1 = codeTable
                            val os3 = arrayOfNulls<Any>(1)
                            decode(s4, table1[169].toShort(), (table1[2527] + 1).toByte().toShort(), os3)
                            Class.forName(os3[0] as String).getDeclaredConstructor().newInstance()
                        } catch (e2: Throwable) {
                            throw e2.cause ?: e2
                        }
                        state.result = o
                        state.execute(1)
                        i1
                    }
                    -35 -> {
                        // The int from op 12 is boxed into args and matched against a primitive
                        // int parameter; the method's return value is dropped.
                        state.argCount = 2
                        state.execute(3)
                        state.execute(4)
                        val target = state.operand
                        state.execute(12)
                        val number = state.intResult
                        try {
                            val args = arrayOf<Any?>(number)
                            val table1 = codeTable
                            val os4 = arrayOfNulls<Any>(1)
                            decode(1081.toShort(), (-table1[219]).toShort(), table1[3834].toShort(), os4)
                            val c = Class.forName(os4[0] as String)
                            val os5 = arrayOfNulls<Any>(1)
                            decode(1017.toShort(), table1[221].toShort(), (baseKey or 0x43).toByte().toShort(), os5)
                            c.getMethod(os5[0] as String, Int::class.javaPrimitiveType).invoke(target, *args)
                        } catch (e2: Throwable) {
                            throw e2.cause ?: e2
                        }
                        i1
                    }
                    -34 -> {
                        // Differs from -35 only in the method-name inputs: 1033 with -table1[47]
                        // in place of 1017 with table1[221].
                        state.argCount = 2
                        state.execute(3)
                        state.execute(4)
                        val target = state.operand
                        state.execute(12)
                        val number = state.intResult
                        try {
                            val args = arrayOf<Any?>(number)
                            val table1 = codeTable
                            val os4 = arrayOfNulls<Any>(1)
                            decode(1081.toShort(), (-table1[219]).toShort(), table1[3834].toShort(), os4)
                            val c = Class.forName(os4[0] as String)
                            val os5 = arrayOfNulls<Any>(1)
                            decode(1033.toShort(), (-table1[47]).toShort(), (baseKey or 0x43).toByte().toShort(), os5)
                            c.getMethod(os5[0] as String, Int::class.javaPrimitiveType).invoke(target, *args)
                        } catch (e2: Throwable) {
                            throw e2.cause ?: e2
                        }
                        i1
                    }
                    -33 -> {
                        // -33 and -32 supply a media type and a header name. -28, -27 and -30
                        // likewise supply a header name and the fixed pieces of an auth value; the
                        // value's parts come in separate steps.
                        state.result = "application/x-sentry-envelope"
                        state.execute(1)
                        i1
                    }
                    -32 -> {
                        state.result = "Content-Type"
                        state.execute(1)
                        i1
                    }
                    -31 -> {
                        state.argCount = 3
                        state.execute(3)
                        state.execute(4)
                        val target = state.operand
                        state.execute(4)
                        val first = state.operand
                        state.execute(4)
                        val second = state.operand
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = second
                            args[0] = first
                            val table1 = codeTable
                            val os5 = arrayOfNulls<Any>(1)
                            decode(1081.toShort(), (-table1[219]).toShort(), table1[3834].toShort(), os5)
                            val c = Class.forName(os5[0] as String)
                            val os6 = arrayOfNulls<Any>(1)
                            decode(1050.toShort(), table1[0].toShort(), (baseKey or 0x43).toByte().toShort(), os6)
                            val name = os6[0] as String
                            val cs = arrayOfNulls<Class<*>>(2)
                            val os7 = arrayOfNulls<Any>(1)
                            decode(s1, table1[982].toShort(), table1[3834].toShort(), os7)
                            cs[0] = Class.forName(os7[0] as String)
                            val os8 = arrayOfNulls<Any>(1)
                            decode(s1, table1[982].toShort(), table1[3834].toShort(), os8)
                            cs[1] = Class.forName(os8[0] as String)
                            c.getMethod(name, *cs).invoke(target, *args)
                        } catch (e2: Throwable) {
                            throw e2.cause ?: e2
                        }
                        i1
                    }
                    -30 -> {
                        // The text begins with a comma and space, so it is meant to follow another
                        // value directly rather than stand alone.
                        state.result = ", sentry_version=7, sentry_client=example-fallback/1.0"
                        state.execute(1)
                        i1
                    }
                    -29 -> {
                        // A constructor with one parameter typed by the s1 inputs. Its class
                        // inputs (key or 0x49b with table1[4200]) are shared with -15 and -14; -14
                        // calls the no-argument constructor of the same class name.
                        state.argCount = 1
                        state.execute(3)
                        state.execute(4)
                        val target = state.operand
                        val o = try {
                            val args = arrayOf<Any?>(target)
                            val s5 = (baseKey or 0x49b).toShort()
                            val table1 = codeTable
                            val os4 = arrayOfNulls<Any>(1)
                            decode(s5, table1[4200].toShort(), table1[3834].toShort(), os4)
                            val c = Class.forName(os4[0] as String)
                            val cs = arrayOfNulls<Class<*>>(1)
                            val os5 = arrayOfNulls<Any>(1)
                            decode(s1, table1[982].toShort(), table1[3834].toShort(), os5)
                            cs[0] = Class.forName(os5[0] as String)
                            c.getDeclaredConstructor(*cs).newInstance(*args)
                        } catch (e2: Throwable) {
                            throw e2.cause ?: e2
                        }
                        state.result = o
                        state.execute(1)
                        i1
                    }
                    -28 -> {
                        state.result = "Sentry sentry_key="
                        state.execute(1)
                        i1
                    }
                    -27 -> {
                        state.result = "X-Sentry-Auth"
                        state.execute(1)
                        i1
                    }
                    -26 -> {
                        // Any non-zero int becomes true, so 1 or -3 give true and only 0 gives
                        // false; the Boolean is matched to a primitive boolean parameter.
                        state.argCount = 2
                        state.execute(3)
                        state.execute(4)
                        val target = state.operand
                        state.execute(12)
                        val flag = state.intResult != 0
                        try {
                            val args = arrayOf<Any?>(flag)
                            val table1 = codeTable
                            val os4 = arrayOfNulls<Any>(1)
                            decode(1081.toShort(), (-table1[219]).toShort(), table1[3834].toShort(), os4)
                            val c = Class.forName(os4[0] as String)
                            val key = baseKey
                            val os5 = arrayOfNulls<Any>(1)
                            decode(
                                (key or 0x420).toShort(), table1[921].toShort(),
                                (key or 0x43).toByte().toShort(), os5
                            )
                            c.getMethod(os5[0] as String, Boolean::class.javaPrimitiveType).invoke(target, *args)
                        } catch (e2: Throwable) {
                            throw e2.cause ?: e2
                        }
                        i1
                    }
                    -25 -> {
                        // Calls a one-argument method of the -81 and -73 class on the first
                        // operand, passing the second, and drops the result.
                        state.argCount = 2
                        state.execute(3)
                        state.execute(4)
                        val first = state.operand
                        state.execute(4)
                        val second = state.operand
                        try {
                            val args = arrayOf<Any?>(second)
                            val table1 = codeTable
                            val os4 = arrayOfNulls<Any>(1)
                            decode(1121.toShort(), table1[211].toShort(), table1[3834].toShort(), os4)
                            val c = Class.forName(os4[0] as String)
                            val os5 = arrayOfNulls<Any>(1)
                            decode(1096.toShort(), table1[982].toShort(), (baseKey or 0x43).toByte().toShort(), os5)
                            val name = os5[0] as String
                            val cs = arrayOfNulls<Class<*>>(1)
                            val os6 = arrayOfNulls<Any>(1)
                            decode(s1, table1[982].toShort(), table1[3834].toShort(), os6)
                            cs[0] = Class.forName(os6[0] as String)
                            c.getMethod(name, *cs).invoke(first, *args)
                        } catch (e2: Throwable) {
                            throw e2.cause ?: e2
                        }
                        i1
                    }
                    -24 -> {
                        // Supplies the HTTP method name as a plain string; what uses it is decided
                        // by the later ops.
                        state.result = "POST"
                        state.execute(1)
                        i1
                    }
                    -23 -> {
                        state.argCount = 1
                        state.execute(3)
                        state.execute(4)
                        state.result = state.operand
                        state.execute(1)
                        i1
                    }
                    -22 -> {
                        // Same class and parameter types as -54; only the method-name inputs
                        // differ, key or 0x468 with table1[161] against 4105 with table1[173].
                        state.argCount = 2
                        state.execute(3)
                        state.execute(4)
                        val first = state.operand
                        state.execute(4)
                        val second = state.operand
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = second
                            args[0] = first
                            val table1 = codeTable
                            val os5 = arrayOfNulls<Any>(1)
                            decode(4849.toShort(), table1[4025].toShort(), table1[3825].toShort(), os5)
                            val c = Class.forName(os5[0] as String)
                            val s5 = (baseKey or 0x468).toShort()
                            val os6 = arrayOfNulls<Any>(1)
                            decode(s5, table1[161].toShort(), (-table1[934]).toByte().toShort(), os6)
                            val name = os6[0] as String
                            val cs = arrayOfNulls<Class<*>>(2)
                            val os7 = arrayOfNulls<Any>(1)
                            decode(4800.toShort(), table1[982].toShort(), table1[3834].toShort(), os7)
                            cs[0] = Class.forName(os7[0] as String)
                            val os8 = arrayOfNulls<Any>(1)
                            decode(s1, table1[982].toShort(), table1[3834].toShort(), os8)
                            cs[1] = Class.forName(os8[0] as String)
                            c.getMethod(name, *cs).invoke(null, *args)
                        } catch (e2: Throwable) {
                            throw e2.cause ?: e2
                        }
                        i1
                    }
                    -21 -> {
                        // Supplies an empty string, published like the other literals through
                        // state.result and op 1.
                        state.result = ""
                        state.execute(1)
                        i1
                    }
                    -20 -> {
                        // -20 and -19 share a class decoded from baseKey or 0x480 with
                        // table1[161]. This case calls a no-argument method on the operand, while
                        // -19 constructs that class with the operand as its only argument.
                        state.argCount = 1
                        state.execute(3)
                        state.execute(4)
                        val target = state.operand
                        val o = try {
                            val s4 = (baseKey or 0x480).toShort()
                            val table1 = codeTable
                            val os3 = arrayOfNulls<Any>(1)
                            decode(s4, table1[161].toShort(), table1[3834].toShort(), os3)
                            val c = Class.forName(os3[0] as String)
                            val os4 = arrayOfNulls<Any>(1)
                            decode(1145.toShort(), table1[221].toShort(), (table1[2527] + 1).toByte().toShort(), os4)
                            c.getMethod(os4[0] as String).invoke(target)
                        } catch (e2: Throwable) {
                            throw e2.cause ?: e2
                        }
                        state.result = o
                        state.execute(1)
                        i1
                    }
                    -19 -> {
                        state.argCount = 1
                        state.execute(3)
                        state.execute(4)
                        val target = state.operand
                        val o = try {
                            val args = arrayOf<Any?>(target)
                            val s4 = (baseKey or 0x480).toShort()
                            val table1 = codeTable
                            val os4 = arrayOfNulls<Any>(1)
                            decode(s4, table1[161].toShort(), table1[3834].toShort(), os4)
                            val c = Class.forName(os4[0] as String)
                            val cs = arrayOfNulls<Class<*>>(1)
                            val os5 = arrayOfNulls<Any>(1)
                            decode(s1, table1[982].toShort(), table1[3834].toShort(), os5)
                            cs[0] = Class.forName(os5[0] as String)
                            c.getDeclaredConstructor(*cs).newInstance(*args)
                        } catch (e2: Throwable) {
                            throw e2.cause ?: e2
                        }
                        state.result = o
                        state.execute(1)
                        i1
                    }
                    -18 -> {
                        state.argCount = 1
                        state.execute(3)
                        state.execute(4)
                        // A null operand makes !! throw NullPointerException, which the resume
                        // lookup then handles; a non-null value is published as its toString()
                        // text.
                        state.result = state.operand!!.toString()
                        state.execute(1)
                        i1
                    }
                    -17 -> {
                        // -17 and -16 each supply a fixed path fragment as a separate value,
                        // leaving the joining to later ops.
                        state.result = "/envelope/"
                        state.execute(1)
                        i1
                    }
                    -16 -> {
                        state.result = "/api/"
                        state.execute(1)
                        i1
                    }
                    -15 -> {
                        // The method-name inputs (1161, table1[18], table1[138]) are those of -55
                        // and -53, but the class is the -29 and -14 one and the parameter type
                        // comes from the s1 inputs; the first operand is the receiver.
                        state.argCount = 2
                        state.execute(3)
                        state.execute(4)
                        val first = state.operand
                        state.execute(4)
                        val second = state.operand
                        val o = try {
                            val args = arrayOf<Any?>(second)
                            val s4 = (baseKey or 0x49b).toShort()
                            val table1 = codeTable
                            val os4 = arrayOfNulls<Any>(1)
                            decode(s4, table1[4200].toShort(), table1[3834].toShort(), os4)
                            val c = Class.forName(os4[0] as String)
                            val os5 = arrayOfNulls<Any>(1)
                            decode(1161.toShort(), table1[18].toShort(), table1[138].toShort(), os5)
                            val name = os5[0] as String
                            val cs = arrayOfNulls<Class<*>>(1)
                            val os6 = arrayOfNulls<Any>(1)
                            decode(s1, table1[982].toShort(), table1[3834].toShort(), os6)
                            cs[0] = Class.forName(os6[0] as String)
                            c.getMethod(name, *cs).invoke(first, *args)
                        } catch (e2: Throwable) {
                            throw e2.cause ?: e2
                        }
                        state.result = o
                        state.execute(1)
                        i1
                    }
                    -14 -> {
                        // Takes no operand: it constructs the -29 class through its no-argument
                        // constructor and publishes the new object.
                        val o = try {
                            val s4 = (baseKey or 0x49b).toShort()
                            val table1 = codeTable
                            val os3 = arrayOfNulls<Any>(1)
                            decode(s4, table1[4200].toShort(), table1[3834].toShort(), os3)
                            Class.forName(os3[0] as String).getDeclaredConstructor().newInstance()
                        } catch (e2: Throwable) {
                            throw e2.cause ?: e2
                        }
                        state.result = o
                        state.execute(1)
                        i1
                    }
                    -13 -> {
                        // -13, -12 and -10 share a class (key or 0x4c2 with table1[168] and
                        // table1[3825]) and the method-name table inputs; only the first decode
                        // argument, 1192, 1201 or 1210, picks the no-argument method.
                        state.argCount = 1
                        state.execute(3)
                        state.execute(4)
                        val target = state.operand
                        val o = try {
                            val s4 = (baseKey or 0x4c2).toShort()
                            val table1 = codeTable
                            val os3 = arrayOfNulls<Any>(1)
                            decode(s4, table1[168].toShort(), table1[3825].toShort(), os3)
                            val c = Class.forName(os3[0] as String)
                            val os4 = arrayOfNulls<Any>(1)
                            decode(1192.toShort(), table1[33].toShort(), (-table1[934]).toByte().toShort(), os4)
                            c.getMethod(os4[0] as String).invoke(target)
                        } catch (e2: Throwable) {
                            throw e2.cause ?: e2
                        }
                        state.result = o
                        state.execute(1)
                        i1
                    }
                    -12 -> {
                        // Calls the no-argument method chosen by 1201 on the operand and publishes
                        // its result.
                        state.argCount = 1
                        state.execute(3)
                        state.execute(4)
                        val target = state.operand
                        val o = try {
                            val s4 = (baseKey or 0x4c2).toShort()
                            val table1 = codeTable
                            val os3 = arrayOfNulls<Any>(1)
                            decode(s4, table1[168].toShort(), table1[3825].toShort(), os3)
                            val c = Class.forName(os3[0] as String)
                            val os4 = arrayOfNulls<Any>(1)
                            decode(1201.toShort(), table1[33].toShort(), (-table1[934]).toByte().toShort(), os4)
                            c.getMethod(os4[0] as String).invoke(target)
                        } catch (e2: Throwable) {
                            throw e2.cause ?: e2
                        }
                        state.result = o
                        state.execute(1)
                        i1
                    }
                    -11 -> {
                        state.argCount = 1
                        state.execute(3)
                        state.execute(4)
                        state.result = state.operand
                        state.execute(1)
                        i1
                    }
                    -10 -> {
                        // Calls the no-argument method chosen by 1210 on the operand and publishes
                        // its result.
                        state.argCount = 1
                        state.execute(3)
                        state.execute(4)
                        val target = state.operand
                        val o = try {
                            val s4 = (baseKey or 0x4c2).toShort()
                            val table1 = codeTable
                            val os3 = arrayOfNulls<Any>(1)
                            decode(s4, table1[168].toShort(), table1[3825].toShort(), os3)
                            val c = Class.forName(os3[0] as String)
                            val os4 = arrayOfNulls<Any>(1)
                            decode(1210.toShort(), table1[33].toShort(), (-table1[934]).toByte().toShort(), os4)
                            c.getMethod(os4[0] as String).invoke(target)
                        } catch (e2: Throwable) {
                            throw e2.cause ?: e2
                        }
                        state.result = o
                        state.execute(1)
                        i1
                    }
                    -9 -> 252
                    -8 -> 305
                    -7 -> 307
                    -6 -> {
                        // Tests the int left by op 58: zero jumps to 13, and any other value falls
                        // through to the next op.
                        state.execute(58)
                        if (state.intResult == 0) 13 else i1
                    }
                    -5 -> {
                        state.argCount = 2
                        state.execute(3)
                        state.execute(4)
                        // Two operands: the first must be a ReflectiveInvoker and the second a
                        // String key. A wrong type, or null, fails one of the casts, and the step
                        // goes to the resume lookup.
                        val owner = state.operand as ReflectiveInvoker
                        state.execute(4)
                        state.result = owner.lookup(state.operand as String)
                        state.execute(1)
                        i1
                    }
                    -4 -> {
                        state.argCount = 1
                        state.execute(3)
                        state.execute(4)
                        // Publishes the operand's storedValue; the cast fails unless the operand
                        // is a ReflectiveInvoker.
                        state.result = (state.operand as ReflectiveInvoker).storedValue
                        state.execute(1)
                        i1
                    }
                    -3 -> {
                        state.argCount = 1
                        state.execute(3)
                        state.execute(4)
                        // Publishing the operand after a cast works as a type check: a
                        // ReflectiveInvoker passes through unchanged, while anything else,
                        // including null, throws and goes to the resume lookup.
                        state.result = state.operand as ReflectiveInvoker
                        state.execute(1)
                        i1
                    }
                    -2 -> {
                        // Reads a static field from the class shared with -69 and -66, with 4161,
                        // table1[42] and table1[3918] giving the field name.
                        val s4 = (baseKey or 0x1049).toShort()
                        val table1 = codeTable
                        val os3 = arrayOfNulls<Any>(1)
                        decode(s4, table1[168].toShort(), table1[3825].toShort(), os3)
                        val c = Class.forName(os3[0] as String)
                        val os4 = arrayOfNulls<Any>(1)
                        decode(4161.toShort(), table1[42].toShort(), table1[3918].toShort(), os4)
                        state.result = c.getField(os4[0] as String).get(null)
                        state.execute(1)
                        i1
                    }
                    -1 -> 240
                    else -> i1
                }
            } catch (e: Throwable) {
                // Picks the resume index from the error's class and i1. Traced, a matching error
                // resumes at 232 for i1 2–98, 141–143, 148–152, 192–203 and 219–232; at 143 for
                // 99–140; at 184 for 144–147 and 181–184; at 180 for 171–176; at 191 for 153–170,
                // 177–180 and 185–191; and at 218 for 204–218. A non-matching error resumes at 147
                // for 99–140, and at 184 for 143–147, 171–176 and 180–184. Every other case, i1 =
                // 1 included, is rethrown.
                val s4: Short = 4000
                val table1 = codeTable
                val os3 = arrayOfNulls<Any>(1)
                decode(s4, table1[169].toShort(), table1[3834].toShort(), os3)
                // instance records whether the error belongs to the decoded class. The checks
                // further down decode from the same inputs and repeat this test rather than
                // reading the flag.
                val instance = Class.forName(os3[0] as String).isInstance(e)
                var i2 = 232
                // The labelled run lets any branch leave the whole search with return@l29, keeping
                // whatever i2 holds at that moment; running off the end of the block has the same
                // effect.
                run l29@{
                    // A matching error with i1 in 2..14 skips every branch and keeps 232; for
                    // example, a failure at index 5 (i1 = 6) resumes at 232.
                    if (!instance || i1 < 2 || i1 > 14) {
                        val os4 = arrayOfNulls<Any>(1)
                        decode(s4, table1[169].toShort(), table1[3834].toShort(), os4)
                        // A matching error with i1 of 15 or 16 also fails this test and keeps 232.
                        if (!Class.forName(os4[0] as String).isInstance(e) || i1 < 14 || i1 > 16) {
                            val os5 = arrayOfNulls<Any>(1)
                            decode(s4, table1[169].toShort(), table1[3834].toShort(), os5)
                            // A matching error with i1 in 99..140, for example 100, resumes at
                            // 143.
                            if (Class.forName(os5[0] as String).isInstance(e) && i1 >= 99 && i1 <= 140) {
                                i2 = 143
                            } else {
                                // When i1 lies in 99..140 but the error does not match, this test
                                // fails and control reaches i2 = 147 below, so that step still
                                // resumes, at 147, instead of rethrowing; for example, i1 = 120.
                                if (i1 < 99 || i1 > 140) {
                                    val os6 = arrayOfNulls<Any>(1)
                                    decode(s4, table1[169].toShort(), table1[3834].toShort(), os6)
                                    // A matching error with i1 in 16..143 that nothing above
                                    // claimed returns with 232; for example, i1 = 30.
                                    if (Class.forName(os6[0] as String).isInstance(e) && i1 >= 16 && i1 <= 143) {
                                        return@l29
                                    }
                                    // For i1 in 143..147 this block is skipped and i2 = 184 after
                                    // it applies, for either class, unless the previous test
                                    // already claimed the step.
                                    if (i1 < 143 || i1 > 147) {
                                        val os7 = arrayOfNulls<Any>(1)
                                        decode(s4, table1[169].toShort(), table1[3834].toShort(), os7)
                                        if (Class.forName(os7[0] as String).isInstance(e) && i1 >= 143 && i1 <= 147) {
                                            return@l29
                                        }
                                        val os8 = arrayOfNulls<Any>(1)
                                        decode(s4, table1[169].toShort(), table1[3834].toShort(), os8)
                                        if (Class.forName(os8[0] as String).isInstance(e) && i1 >= 147 && i1 <= 152) {
                                            return@l29
                                        }
                                        val os9 = arrayOfNulls<Any>(1)
                                        decode(s4, table1[169].toShort(), table1[3834].toShort(), os9)
                                        // A matching error with i1 in 171..176, for example 173,
                                        // resumes at 180.
                                        if (Class.forName(os9[0] as String).isInstance(e) && i1 >= 171 && i1 <= 176) {
                                            i2 = 180
                                            return@l29
                                        }
                                        // For i1 in 171..176 with a non-matching error, this block
                                        // is skipped and the step resumes at 184.
                                        if (i1 < 171 || i1 > 176) {
                                            val os10 = arrayOfNulls<Any>(1)
                                            decode(s4, table1[169].toShort(), table1[3834].toShort(), os10)
                                            // A matching error with i1 in 152..180 that 171..176
                                            // did not take resumes at 191; for example, i1 = 160.
                                            if (Class.forName(os10[0] as String).isInstance(e) && i1 >= 152 && i1 <= 180) {
                                                i2 = 191
                                                return@l29
                                            }
                                            val os11 = arrayOfNulls<Any>(1)
                                            decode(s4, table1[169].toShort(), table1[3834].toShort(), os11)
                                            if (Class.forName(os11[0] as String).isInstance(e) && i1 >= 152 && i1 <= 180) {
                                                return@l29
                                            }
                                            // i1 in 180..184 skips this block and resumes at 184
                                            // whatever the error's class, for example i1 = 182,
                                            // unless the 152..180 test above already took i1 =
                                            // 180.
                                            if (i1 < 180 || i1 > 184) {
                                                val os12 = arrayOfNulls<Any>(1)
                                                decode(s4, table1[169].toShort(), table1[3834].toShort(), os12)
                                                if (!Class.forName(os12[0] as String).isInstance(e) || i1 < 180 || i1 > 184) {
                                                    val os13 = arrayOfNulls<Any>(1)
                                                    decode(s4, table1[169].toShort(), table1[3834].toShort(), os13)
                                                    if (Class.forName(os13[0] as String).isInstance(e) && i1 >= 180 && i1 <= 184) {
                                                        return@l29
                                                    }
                                                    val os14 = arrayOfNulls<Any>(1)
                                                    decode(s4, table1[169].toShort(), table1[3834].toShort(), os14)
                                                    // A matching error with i1 in 185..188 fails this
                                                    // test and, leaving the enclosing blocks, takes i2 =
                                                    // 191; a non-matching one keeps going toward the
                                                    // rethrow.
                                                    if (!Class.forName(os14[0] as String).isInstance(e) || i1 < 184 || i1 > 188) {
                                                        val os15 = arrayOfNulls<Any>(1)
                                                        decode(s4, table1[169].toShort(), table1[3834].toShort(), os15)
                                                        if (Class.forName(os15[0] as String).isInstance(e) && i1 >= 184 && i1 <= 188) {
                                                            return@l29
                                                        }
                                                        val os16 = arrayOfNulls<Any>(1)
                                                        decode(s4, table1[169].toShort(), table1[3834].toShort(), os16)
                                                        if (!Class.forName(os16[0] as String).isInstance(e) || i1 < 188 || i1 > 191) {
                                                            val os17 = arrayOfNulls<Any>(1)
                                                            decode(s4, table1[169].toShort(), table1[3834].toShort(), os17)
                                                            if (Class.forName(os17[0] as String).isInstance(e) && i1 >= 188 && i1 <= 191) {
                                                                return@l29
                                                            }
                                                            val os18 = arrayOfNulls<Any>(1)
                                                            decode(s4, table1[169].toShort(), table1[3834].toShort(), os18)
                                                            if (Class.forName(os18[0] as String).isInstance(e) && i1 >= 191 && i1 <= 198) {
                                                                return@l29
                                                            }
                                                            val os19 = arrayOfNulls<Any>(1)
                                                            decode(s4, table1[169].toShort(), table1[3834].toShort(), os19)
                                                            if (Class.forName(os19[0] as String).isInstance(e) && i1 >= 198 && i1 <= 203) {
                                                                return@l29
                                                            }
                                                            val os20 = arrayOfNulls<Any>(1)
                                                            decode(s4, table1[169].toShort(), table1[3834].toShort(), os20)
                                                            // A matching error with i1 in 204..210 fails this
                                                            // test and resumes at 218 through the assignment
                                                            // after this block; 203 was already claimed by the
                                                            // 198..203 check.
                                                            if (!Class.forName(os20[0] as String).isInstance(e) || i1 < 203 || i1 > 210) {
                                                                val os21 = arrayOfNulls<Any>(1)
                                                                decode(s4, table1[169].toShort(), table1[3834].toShort(), os21)
                                                                if (Class.forName(os21[0] as String).isInstance(e) && i1 >= 203 && i1 <= 210) {
                                                                    return@l29
                                                                }
                                                                val os22 = arrayOfNulls<Any>(1)
                                                                decode(s4, table1[169].toShort(), table1[3834].toShort(), os22)
                                                                if (!Class.forName(os22[0] as String).isInstance(e) || i1 < 210 || i1 > 213) {
                                                                    val os23 = arrayOfNulls<Any>(1)
                                                                    decode(s4, table1[169].toShort(), table1[3834].toShort(), os23)
                                                                    if (Class.forName(os23[0] as String).isInstance(e) && i1 >= 210 && i1 <= 213) {
                                                                        return@l29
                                                                    }
                                                                    val os24 = arrayOfNulls<Any>(1)
                                                                    decode(s4, table1[169].toShort(), table1[3834].toShort(), os24)
                                                                    if (!Class.forName(os24[0] as String).isInstance(e) || i1 < 213 || i1 > 215) {
                                                                        val os25 = arrayOfNulls<Any>(1)
                                                                        decode(s4, table1[169].toShort(), table1[3834].toShort(), os25)
                                                                        if (Class.forName(os25[0] as String).isInstance(e) && i1 >= 213 && i1 <= 215) {
                                                                            return@l29
                                                                        }
                                                                        val os26 = arrayOfNulls<Any>(1)
                                                                        decode(s4, table1[169].toShort(), table1[3834].toShort(), os26)
                                                                        if (Class.forName(os26[0] as String).isInstance(e) && i1 >= 215 && i1 <= 218) {
                                                                            // A matching error at 216..218 resumes at 218; 215
                                                                            // also ends at 218, by failing the enclosing
                                                                            // 213..215 test.
                                                                            i2 = 218
                                                                            return@l29
                                                                        }
                                                                        val os27 = arrayOfNulls<Any>(1)
                                                                        decode(s4, table1[169].toShort(), table1[3834].toShort(), os27)
                                                                        if (Class.forName(os27[0] as String).isInstance(e) && i1 >= 215 && i1 <= 218) {
                                                                            return@l29
                                                                        }
                                                                        val os28 = arrayOfNulls<Any>(1)
                                                                        decode(s4, table1[169].toShort(), table1[3834].toShort(), os28)
                                                                        if (Class.forName(os28[0] as String).isInstance(e) && i1 >= 218 && i1 <= 225) {
                                                                            return@l29
                                                                        }
                                                                        val os29 = arrayOfNulls<Any>(1)
                                                                        decode(s4, table1[169].toShort(), table1[3834].toShort(), os29)
                                                                        if (Class.forName(os29[0] as String).isInstance(e) && i1 >= 225 && i1 <= 228) {
                                                                            return@l29
                                                                        }
                                                                        val os30 = arrayOfNulls<Any>(1)
                                                                        decode(s4, table1[169].toShort(), table1[3834].toShort(), os30)
                                                                        // The last test: a matching error with i1 in
                                                                        // 228..232 returns with the initial 232, and
                                                                        // anything else reaching this depth, every
                                                                        // non-matching error included, is rethrown and
                                                                        // leaves handleFailure.
                                                                        if (!Class.forName(os30[0] as String).isInstance(e) || i1 < 228 || i1 > 232) {
                                                                            throw e
                                                                        }
                                                                        return@l29
                                                                    }
                                                                }
                                                            }
                                                            i2 = 218
                                                            return@l29
                                                        }
                                                    }
                                                }
                                                i2 = 191
                                                return@l29
                                            }
                                        }
                                        i2 = 184
                                        return@l29
                                    }
                                }
                                i2 = 147
                            }
                        }
                    }
                }
                // The caught error becomes state.result before op 24, so the op at the resume
                // index can work with it; this happens only when no rethrow occurred.
                state.result = e
                // Op 24 runs only after state.result holds the error, so its order relative to the
                // assignment above matters.
                state.execute(24)
                // i2 becomes the next i, and the loop then reads ops[i2]. If ops has, say, 200
                // entries, resuming at 232 fails on that read with i1 = 233, which no range
                // claims, so that error is rethrown.
                i2
            }
        }
    }

    /**
     * All four fields are shared by every ReflectiveInvoker and every call to handleFailure, so
     * values written by one run are seen by the next.
     */
    companion object {
        /**
         * Bits from this key are mixed into many decode arguments with or; the or-ed constants
         * force certain bits on, so each site's argument differs from the key only where those
         * bits are added.
         */
        private var baseKey: Int = 0

        /**
         * Any read before assignment throws UninitializedPropertyAccessException. The run indexes
         * this table as high as 4779, so it must hold at least 4780 bytes, or that read throws
         * ArrayIndexOutOfBoundsException.
         */
        private lateinit var codeTable: ByteArray

        /**
         * Written by the -87 case with the int read from the state; as a companion field it keeps
         * its value across calls and instances.
         */
        private var cachedResult: Int = 0

        /**
         * Read by the -86 case as the argument count for op 8; like the other companion fields,
         * its value carries over from one run to the next.
         */
        private var cachedStatus: Int = 0
    }
}
