/*
 * Builder records a context and a country through two setters, and both work the same way. Each
 * setter splits a decoded string into parts by reflection and turns every part into an int code.
 * It then feeds the codes one at a time to a per-call sentry object built from the builder and the
 * argument, and the sentry's negative return values choose the branch taken. Those branches move
 * the code index, store results in the companion's shared status fields, write a builder field,
 * make a reflective static call, or return a Builder. decodeBytes supplies every class and method
 * name used by reflection, reading keyOffset and constantTable, so constantTable must be set
 * before either setter runs. context() also passes exceptions raised at code positions 40 to 42
 * back to the sentry and resumes at 39.
 */
package io.weldaria.softpos.kernelsdk

import android.content.Context

class KernelSDK {
    companion object {
        private lateinit var sharedTable: ByteArray
        private var sharedIndex: Int = 0
    }

    class Builder {
        /**
         * Stays null until the -5 branch of context() assigns the sentry's second popped value to
         * the Builder it popped first.
         */
        private var _context: Context? = null
        /**
         * Stays null until the -5 branch of country() assigns it, in the same way as _context.
         */
        private var _country: KernelCountry? = null

        /**
         * Returns a Builder only through the -8 branch, which casts the sentry's result. The
         * returned object is whatever the sentry yields, so a caller chaining calls should use the
         * return value.
         */
        fun country(country: KernelCountry): Builder {
            // A new sentry is made for each call, so any state inside it lasts only for this call.
            // firstStatus and secondStatus are companion fields and keep their values across calls
            // and across all Builder instances.
            val sentry = KernelCrashReportingcreateSentry81(this, country)
            val table = constantTable
            val os = arrayOfNulls<Any>(1)
            // decodeBytes writes its output into slot 0 of the passed array, and the code reads it
            // back from there. This string s becomes the receiver of the split call below.
            decodeBytes(752, 258.toShort(), table[41], os)
            val s = os[0] as String
            val offset = keyOffset
            val os1 = arrayOfNulls<Any>(1)
            // The key is keyOffset minus 5, narrowed to Short. For example, keyOffset 0 gives a
            // key of -5.
            decodeBytes(869, (offset - 5).toShort(), table[78], os1)
            val s1 = os1[0] as String
            val classIndex: Short = 854

            // Break the encoded program text into its parts via reflection
            val parts = try {
                val args = arrayOf<Any?>(s1)
                val os4 = arrayOfNulls<Any>(1)
                decodeBytes(classIndex.toInt(), (offset - 5).toShort(), table[216], os4)
                // This call and the one for cs[0] use the same three decodeBytes arguments, so the
                // receiver class and the parameter type are the same class.
                val c = Class.forName(os4[0] as String)
                val os5 = arrayOfNulls<Any>(1)
                decodeBytes(865, 161.toShort(), 71.toByte(), os5)
                val methodName = os5[0] as String
                val cs = arrayOfNulls<Class<*>>(1)
                val os6 = arrayOfNulls<Any>(1)
                decodeBytes(classIndex.toInt(), (offset - 5).toShort(), table[216], os6)
                cs[0] = Class.forName(os6[0] as String)
                // Calls the named one-argument method on s with s1 as its only argument. Anything
                // other than an array result fails the cast with ClassCastException.
                c.getMethod(methodName, *cs).invoke(s, *args) as Array<*>
            } catch (t: Throwable) {
                // Reflection wraps errors from the called method in InvocationTargetException, so
                // the cause is rethrown to give callers the underlying exception. When there is no
                // cause, the exception itself is rethrown.
                throw t.cause ?: t
            }

            // Turn each part into an int code
            val codes = IntArray(parts.size)
            for (index in parts.indices) {
                val o = parts[index]
                codes[index] = try {
                    val args = arrayOf<Any?>(o)
                    val nameIndex: Short = 853
                    val nameKey: Short = 165
                    val table1 = constantTable
                    val os4 = arrayOfNulls<Any>(1)
                    decodeBytes(nameIndex.toInt(), nameKey, table1[216], os4)
                    // c and c1 are loaded from identical decodeBytes arguments, so both refer to
                    // the same class.
                    val c = Class.forName(os4[0] as String)
                    val os5 = arrayOfNulls<Any>(1)
                    // Adding 1 to a Byte gives an Int, and toByte wraps it. A table byte of 127
                    // therefore becomes -128.
                    decodeBytes(863, 181.toShort(), (table1[1762] + 1).toByte(), os5)
                    val methodName = os5[0] as String
                    val cs = arrayOfNulls<Class<*>>(1)
                    val key = (keyOffset - 5).toShort()
                    val os6 = arrayOfNulls<Any>(1)
                    decodeBytes(classIndex.toInt(), key, table1[216], os6)
                    cs[0] = Class.forName(os6[0] as String)
                    // The receiver is null, so the named method must be static. It converts the
                    // part into an intermediate value.
                    val value = c.getMethod(methodName, *cs).invoke(null, *args)
                    val os7 = arrayOfNulls<Any>(1)
                    decodeBytes(nameIndex.toInt(), nameKey, table1[216], os7)
                    val c1 = Class.forName(os7[0] as String)
                    val os8 = arrayOfNulls<Any>(1)
                    decodeBytes(862, 187.toShort(), (table1[216] - 1).toByte(), os8)
                    // Calls a no-argument method on that value and casts the result to Int. A null
                    // result or a non-Int result throws here.
                    c1.getMethod(os8[0] as String).invoke(value) as Int
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            }

            // Run the codes through the interpreter
            var i = 0
            // The loop ends only by the -8 return or by an exception, including one from reading
            // codes[i].
            while (true) {
                // next is taken before dispatch. Jump branches use continue to skip the final i =
                // next, so their target index replaces it.
                val next = i + 1
                when (sentry.execute(codes[i])) {
                    -18 -> {
                        i = 15
                        continue
                    }
                    -17 -> {
                        i = 38
                        continue
                    }
                    -16 -> {
                        // If the follow-up step 32 leaves intResult at 0, the loop jumps to index
                        // 37. Otherwise it falls through to next, so from i = 10 it goes on to 11.
                        sentry.execute(32)
                        if (sentry.intResult == 0) {
                            i = 37
                            continue
                        }
                    }
                    -15 -> {
                        // Sets operand 1, runs steps 3 and 18, and keeps the resulting intResult
                        // in the shared secondStatus for a later -9 branch.
                        sentry.operand = 1
                        sentry.execute(3)
                        sentry.execute(18)
                        secondStatus = sentry.intResult
                    }
                    -14 -> {
                        // Returns the stored firstStatus to the sentry as an operand before step
                        // 13.
                        sentry.operand = firstStatus
                        sentry.execute(13)
                    }
                    -13 -> {
                        i = 1
                        continue
                    }
                    -12 -> {
                        i = 28
                        continue
                    }
                    -11 -> {
                        sentry.execute(20)
                        if (sentry.intResult == 0) {
                            i = 27
                            continue
                        }
                    }
                    -10 -> {
                        sentry.operand = 1
                        sentry.execute(3)
                        sentry.execute(18)
                        firstStatus = sentry.intResult
                    }
                    -9 -> {
                        sentry.operand = secondStatus
                        sentry.execute(13)
                    }
                    -8 -> {
                        sentry.execute(11)
                        // Step 11 must leave a Builder in result, or the cast throws
                        // ClassCastException.
                        return sentry.result as Builder
                    }
                    -7 -> {
                        i = 17
                        continue
                    }
                    -6 -> {
                        i = 29
                        continue
                    }
                    -5 -> {
                        // The order matters: after operand 2 and step 3, the first step 4 yields
                        // the Builder and the second yields the KernelCountry to store in it.
                        sentry.operand = 2
                        sentry.execute(3)
                        sentry.execute(4)
                        val builder = sentry.result as Builder
                        sentry.execute(4)
                        builder._country = sentry.result as KernelCountry
                    }
                    -4 -> {
                        sentry.operand = 1
                        sentry.execute(3)
                        sentry.execute(4)
                        // Passes the popped Builder back in as input to step 1.
                        sentry.input = sentry.result as Builder
                        sentry.execute(1)
                    }
                    -3 -> {
                        sentry.operand = 2
                        sentry.execute(3)
                        sentry.execute(4)
                        // Two step-4 results become the two arguments of a static reflective call,
                        // and their order is kept as args[0] and args[1].
                        val first = sentry.result
                        sentry.execute(4)
                        val second = sentry.result
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = second
                            args[0] = first
                            val table1 = constantTable
                            val os4 = arrayOfNulls<Any>(1)
                            decodeBytes(840, 194.toShort(), table1[207], os4)
                            val c = Class.forName(os4[0] as String)
                            val offset1 = keyOffset
                            val os5 = arrayOfNulls<Any>(1)
                            // The OR sets bits 0x48. For example, keyOffset 5 gives 0x4D, which is
                            // 77.
                            decodeBytes(849, (offset1 or 0x48).toShort(), table1[1862], os5)
                            val methodName = os5[0] as String
                            val cs = arrayOfNulls<Class<*>>(2)
                            val os6 = arrayOfNulls<Any>(1)
                            // The two parameter types come from the same index with different
                            // keys, 243 and keyOffset minus 5, so they can name different classes.
                            decodeBytes(classIndex.toInt(), 243.toShort(), table1[216], os6)
                            cs[0] = Class.forName(os6[0] as String)
                            val os7 = arrayOfNulls<Any>(1)
                            decodeBytes(classIndex.toInt(), (offset1 - 5).toShort(), table1[216], os7)
                            cs[1] = Class.forName(os7[0] as String)
                            // The null receiver means a static method. Its return value is
                            // discarded, and only the side effect counts.
                            c.getMethod(methodName, *cs).invoke(null, *args)
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                    }
                    -2 -> {
                        sentry.input = ""
                        sentry.execute(1)
                    }
                    -1 -> {
                        i = 12
                        continue
                    }
                    else -> {
                    }
                }
                // Reached only by branches that did not continue, so execution moves on to the
                // next code in order.
                i = next
            }
        }

        /**
         * Works like country(), but every step runs inside an error handler, and some failures are
         * handed back to the sentry instead of escaping.
         */
        fun context(context: Context): Builder {
            val sentry = KernelCrashReportingcreateSentry81(this, context)
            val table = constantTable
            // Unlike country(), the key here comes from constantTable[78] widened to Short rather
            // than from a literal.
            val key0 = table[78].toShort()
            val os = arrayOfNulls<Any>(1)
            decodeBytes(723, key0, table[41], os)
            // Here s1 is the receiver of the split call and s2 is its argument.
            val s1 = os[0] as String
            val offset = keyOffset
            val os1 = arrayOfNulls<Any>(1)
            decodeBytes(869, (offset - 5).toShort(), table[78], os1)
            val s2 = os1[0] as String
            val classIndex: Short = 854

            // Break the encoded program text into its parts via reflection
            val parts = try {
                val args = arrayOf<Any?>(s2)
                val os4 = arrayOfNulls<Any>(1)
                decodeBytes(classIndex.toInt(), (offset - 5).toShort(), table[216], os4)
                val c = Class.forName(os4[0] as String)
                val os5 = arrayOfNulls<Any>(1)
                decodeBytes(865, 161.toShort(), 71.toByte(), os5)
                val methodName = os5[0] as String
                val cs = arrayOfNulls<Class<*>>(1)
                val os6 = arrayOfNulls<Any>(1)
                decodeBytes(classIndex.toInt(), (offset - 5).toShort(), table[216], os6)
                cs[0] = Class.forName(os6[0] as String)
                c.getMethod(methodName, *cs).invoke(s1, *args) as Array<*>
            } catch (t: Throwable) {
                throw t.cause ?: t
            }

            // Turn each part into an int code
            val codes = IntArray(parts.size)
            for (index in parts.indices) {
                val o = parts[index]
                codes[index] = try {
                    val args = arrayOf<Any?>(o)
                    val nameIndex: Short = 853
                    val nameKey: Short = 165
                    val table1 = constantTable
                    val os4 = arrayOfNulls<Any>(1)
                    decodeBytes(nameIndex.toInt(), nameKey, table1[216], os4)
                    val c = Class.forName(os4[0] as String)
                    val os5 = arrayOfNulls<Any>(1)
                    decodeBytes(863, 181.toShort(), (table1[1762] + 1).toByte(), os5)
                    val methodName = os5[0] as String
                    val cs = arrayOfNulls<Class<*>>(1)
                    val key = (keyOffset - 5).toShort()
                    val os6 = arrayOfNulls<Any>(1)
                    decodeBytes(classIndex.toInt(), key, table1[216], os6)
                    cs[0] = Class.forName(os6[0] as String)
                    val value = c.getMethod(methodName, *cs).invoke(null, *args)
                    val os7 = arrayOfNulls<Any>(1)
                    decodeBytes(nameIndex.toInt(), nameKey, table1[216], os7)
                    val c1 = Class.forName(os7[0] as String)
                    val os8 = arrayOfNulls<Any>(1)
                    decodeBytes(862, 187.toShort(), (table1[216] - 1).toByte(), os8)
                    c1.getMethod(os8[0] as String).invoke(value) as Int
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            }

            // Run the codes through the interpreter; codes 41 to 43 hand errors back to it
            var i = 0
            while (true) {
                val next = i + 1
                // Each step either leaves the loop body by continue or return, or produces the
                // Throwable it raised, which is then handled below.
                val error: Throwable = try {
                    when (sentry.execute(codes[i])) {
                        -19 -> {
                            i = 43
                            continue
                        }
                        -18 -> {
                            // If step 24 leaves intResult at 35, the loop jumps to index 17. Any
                            // other value sends it to index 40, which is inside the range where
                            // errors are handed back.
                            sentry.execute(24)
                            if (sentry.intResult != 35) {
                                i = 40
                                continue
                            }
                            i = 17
                            continue
                        }
                        -17 -> {
                            sentry.execute(11)
                            // This throw is caught by the handler around the step, so it is
                            // treated like any other failure at this index.
                            throw sentry.result as Throwable
                        }
                        -16 -> {
                            i = 44
                            continue
                        }
                        -15 -> {
                            i = 46
                            continue
                        }
                        -14 -> {
                            sentry.execute(20)
                            if (sentry.intResult == 0) {
                                i = 38
                                continue
                            }
                        }
                        -13 -> {
                            i = 1
                            continue
                        }
                        -12 -> {
                            i = 30
                            continue
                        }
                        -11 -> {
                            sentry.execute(20)
                            if (sentry.intResult == 0) {
                                i = 29
                                continue
                            }
                        }
                        -10 -> {
                            sentry.operand = 1
                            sentry.execute(3)
                            sentry.execute(18)
                            firstStatus = sentry.intResult
                        }
                        -9 -> {
                            sentry.operand = secondStatus
                            sentry.execute(13)
                        }
                        -8 -> {
                            sentry.execute(11)
                            return sentry.result as Builder
                        }
                        -7 -> {
                            i = 19
                            continue
                        }
                        -6 -> {
                            i = 31
                            continue
                        }
                        -5 -> {
                            sentry.operand = 2
                            sentry.execute(3)
                            sentry.execute(4)
                            val builder = sentry.result as Builder
                            sentry.execute(4)
                            // Mirrors the -5 branch of country(), but the second popped value must
                            // be a Context.
                            builder._context = sentry.result as Context
                        }
                        -4 -> {
                            sentry.operand = 1
                            sentry.execute(3)
                            sentry.execute(4)
                            sentry.input = sentry.result as Builder
                            sentry.execute(1)
                        }
                        -3 -> {
                            sentry.operand = 2
                            sentry.execute(3)
                            sentry.execute(4)
                            val first = sentry.result
                            sentry.execute(4)
                            val second = sentry.result
                            try {
                                val args = arrayOfNulls<Any>(2)
                                args[1] = second
                                args[0] = first
                                val table1 = constantTable
                                val os4 = arrayOfNulls<Any>(1)
                                decodeBytes(840, 194.toShort(), table1[207], os4)
                                val c = Class.forName(os4[0] as String)
                                val offset1 = keyOffset
                                val os5 = arrayOfNulls<Any>(1)
                                decodeBytes(849, (offset1 or 0x48).toShort(), table1[1862], os5)
                                val methodName = os5[0] as String
                                val cs = arrayOfNulls<Class<*>>(2)
                                val os6 = arrayOfNulls<Any>(1)
                                decodeBytes(classIndex.toInt(), 243.toShort(), table1[216], os6)
                                cs[0] = Class.forName(os6[0] as String)
                                val os7 = arrayOfNulls<Any>(1)
                                decodeBytes(classIndex.toInt(), (offset1 - 5).toShort(), table1[216], os7)
                                cs[1] = Class.forName(os7[0] as String)
                                c.getMethod(methodName, *cs).invoke(null, *args)
                            } catch (t: Throwable) {
                                throw t.cause ?: t
                            }
                        }
                        -2 -> {
                            sentry.input = ""
                            sentry.execute(1)
                        }
                        -1 -> {
                            i = 12
                            continue
                        }
                        else -> {
                        }
                    }
                    i = next
                    // On success the loop continues here, so the error handling below runs only
                    // after an exception.
                    continue
                } catch (t: Throwable) {
                    t
                }
                // next is the failing index plus one. A failure at index 41 gives next 42 and is
                // handled, while a failure at index 10 gives next 11 and is rethrown.
                if (next < 41 || next > 43) {
                    throw error
                }
                // The caught error becomes the sentry's input for step 27, and the loop then
                // resumes at index 39 whichever of 40 to 42 failed.
                sentry.input = error
                sentry.execute(27)
                i = 39
            }
        }

        companion object {
            /**
             * Every setter reads keyOffset as the basis of several decodeBytes keys, so changing
             * it changes every decoded name.
             */
            private var keyOffset: Int = 0
            /**
             * Indexed up to 1862, so it must hold at least 1863 bytes or
             * ArrayIndexOutOfBoundsException is thrown. Reading it before it is assigned throws
             * UninitializedPropertyAccessException.
             */
            private lateinit var constantTable: ByteArray
            /**
             * Written by the -10 branches and read by the -14 branch. Being a companion field, it
             * is shared by every Builder and by both setters.
             */
            private var firstStatus: Int = 0
            /**
             * Written by the -15 branch and read by the -9 branches. It is shared in the same way
             * as firstStatus.
             */
            private var secondStatus: Int = 0
            private lateinit var charTable: CharArray
            private lateinit var charKey: CharArray

            @JvmStatic
            external fun D(target: Any?, first: Int, second: Int)
        }
    }
}
