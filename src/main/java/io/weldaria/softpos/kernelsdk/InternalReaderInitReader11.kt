package io.weldaria.softpos.kernelsdk

import io.weldaria.spin.ISpinEMV
import kotlin.jvm.internal.Lambda

/**
 * A one-argument function object whose invoke runs an int code list on a fresh
 * InternalReaderinitReader1 frame. owner is the InternalReader handed back by code -4 in
 * executeBytecode.
 */
internal class InternalReaderInitReader11(private val owner: InternalReader) : Lambda<Any?>(1), Function1<Any?, Any?> {
    companion object {
        /**
         * These fields live in the companion, so every instance and both methods share them. A
         * value stored by one call is what a later call restores.
         */
        private var keyState: Int = 0
        private var savedFlagA: Int = 0
        private var savedFlagB: Int = 0
        private var encodedStrings: ByteArray? = null

        // Rebuilds a string from the running sum of encodedStrings starting at the given offset; result goes to out[0].
        private fun decodeString(seed: Short, length: Short, base: Short, out: Array<Any?>) {
            // The result has exactly length + 1 characters. Character 0 is (118 - seed), and each
            // later one adds (table byte - 3) to the running sum.
            val bs = encodedStrings
            var acc = 118 - seed
            // pos is incremented before every write, so the first table byte read is at 466 -
            // base. For base 297 that is index 169.
            var pos = 465 - base
            // One extra slot, because the loop writes index 0 through index length inclusive and
            // stops only after the write at index == length.
            val chars = ByteArray(length + 1)
            var index: Int
            if (bs == null) {
                acc = acc + pos - 3
                index = 0
            } else {
                index = 0
            }
            while (true) {
                pos++
                chars[index] = acc.toByte()
                val next = index + 1
                if (index == length.toInt()) {
                    // ISO-8859-1 maps each byte to exactly one char, so the string length equals
                    // the byte count.
                    out[0] = String(chars, Charsets.ISO_8859_1)
                    return
                }
                acc = acc + bs!![pos] - 3
                index = next
            }
        }

        internal fun initEncodedStrings() {
            encodedStrings = byteArrayOf(11, -103, 88, 68, 7, -2, 8, -2, 4, 8, -3, 4, 9, -4, 12, -6, 4, 10, -5, 4, 11, -6, 12,
                -6, 4, 10, -5, 4, 12, -7, 4, 13, -8, 14, -8, 4, 14, -9, 15, -9, 15, -9, 16, -10, 4, 15, -10, 8, 2, -1,
                4, 7, 2, -1, 4, 7, 3, -2, 8, 3, -2, 8, 4, -3, 8, 5, -4, 8, 6, -5, 8, 7, -6, 4, 7, 4, -3, 15, -9, 8, 7,
                -6, 4, 7, 5, -4, 4, 7, 6, -5, 4, 7, 7, -6, 4, 7, 8, -7, 8, 2, -1, 8, 11, -10, 4, 7, 9, -8, 14, -8, 4, 7,
                2, -1, 4, 7, 10, -9, 9, 1, -1, 8, 6, -5, 8, 7, -6, 4, 7, 11, -10, 15, -9, 8, 7, -6, 4, 8, 1, -1, 4, 8,
                2, -2, 4, 8, 3, -3, 4, 8, 3, -3, 4, 8, 4, -4, 9, 4, -4, 4, 8, 5, -5, 9, 5, -5, 4, 8, 5, -6, 24, -18,
                -48, 65, -8, 16, -4, -54, 40, 36, 1, -6, 8, -4, 0, -1, 0, 14, -6, 24, -18, -48, 65, -8, 16, -4, -54, 30,
                40, 9, -12, 5, 1, 16, -18, 14, 12, -13, -19, 26, 8, 9, -27, 14, 14, 12, -13, 7, 8, -5, 0, 8, -61, 63,
                15, -6, -60, 62, 8, 9, -12, 16, -1, -10, 14, -59, 30, 40, 9, 1, -6, 8, 8, -7, -3, 19, 8, 0, 1, 11, -26,
                36, 8, -35, 42, -6, 3, -25, 20, 20, -14, 15, -5, 18, -12, 16, -6, 24, -18, -48, 65, -8, 16, -4, -54, 36,
                22, 11, -2, 1, 20, 9, -62, 67, -6, -1, 20, 1, -12, 27, -72, 72, 0, -4, 8, -61, 30, 13, 32, -4, 8, -38,
                11, 12, 4, -16, 20, 5, -29, 33, -14, 16, 8, -15, 5, 20, -8, 9, 2, 9, -62, 67, -6, -1, 20, 1, -12, 27,
                -72, 72, 0, -4, 8, -61, 40, 32, -4, 8, -38, 11, 12, 1, 33, -14, 16, 8, -15, 5, 20, -8, 9, 2, -39, 32,
                22, -16, 7, -2, 9, 7, -7, 4, 8, -3, 4, 9, -4, 4, 10, -5, 4, 11, -6, 9, 8, -8, 8, 7, -6, 14, -8, 4, 12,
                -7, 8, 2, -1, 4, 13, -8, 4, 14, -9, 9, 9, -9, 8, 4, -3, 9, 10, -10, 4, 15, -10, 10, 0, -1, 4, 7, 2, -1,
                4, 7, 3, -2, 4, 7, 4, -3, 4, 7, 4, -3, 4, 7, 5, -4, 10, 1, -2, 10, 2, -3, 4, 7, 6, -5, 10, 0, -1, 4, 7,
                7, -6, 4, 7, 8, -7, 4, 7, 9, -8, 4, 7, 9, 7, 8, -5, 0, 8, -61, 42, 28, -2, 14, 8, 8, 4, -16, 16, -8, 5)
            // Later masked with 0x3f6 to form a decode offset: 171 and 0x3f6 = 162, which puts the
            // first table read at index 304.
            keyState = 171
        }

        init {
            // initEncodedStrings runs after this line and sets keyState to 171. Swapping the two
            // lines would leave keyState at 0 and change every offset derived from it.
            keyState = 0
            initEncodedStrings()
            // savedFlagB starts at 1 and savedFlagA at 0. The restore codes (-13 and -8 in invoke)
            // put these into frameSize before anything has stored them.
            savedFlagA = 0
            savedFlagB = 1
        }
    }

    override fun invoke(input: Any?): Any? {
        val reader = InternalReaderinitReader1(this, input)
        // Non-null once the companion init has run, and that happens before any instance method
        // can execute.
        val bs = encodedStrings!!
        // The sum is narrowed back to a byte, so a table value of 127 becomes -128 here.
        val b = (bs[291] + 1).toByte().toShort()
        val s: Short = 100
        val os = arrayOfNulls<Any>(1)
        // 100 or 0xa = 110, so this string starts reading the table at index 356 and is 101
        // characters long.
        decodeString(b, s, (s.toInt() or 0xa).toShort(), os)
        val s1 = os[0] as String
        val s2 = bs[184].toShort()
        val os1 = arrayOfNulls<Any>(1)
        decodeString(74, s2, (s2.toInt() or 0x129).toShort(), os1)
        val s3 = os1[0] as String
        var e: Throwable? = null
        val s4: Short = 297
        // This runs at most once. Any reflective failure breaks out with e set and reaches the
        // rethrow at the end. The only normal exit is the return under code -7.
        l1@ do {
            val os2: Array<Any?> = try {
                val os3 = arrayOf<Any?>(s3)
                val b1 = bs[14].toShort()
                val s5 = bs[38].toShort()
                val os4 = arrayOfNulls<Any>(1)
                decodeString(b1, s5, s4, os4)
                val c = Class.forName(os4[0] as String)
                val b2 = bs[56].toShort()
                val s6 = bs[8].toShort()
                val os5 = arrayOfNulls<Any>(1)
                decodeString(b2, s6, 282, os5)
                val s7 = os5[0] as String
                val cs = arrayOfNulls<Class<*>>(1)
                val b3 = bs[14].toShort()
                val s8 = bs[38].toShort()
                val os6 = arrayOfNulls<Any>(1)
                decodeString(b3, s8, s4, os6)
                cs[0] = Class.forName(os6[0] as String)
                // An instance method is called on the decoded string s1, with s3 as its one
                // argument. Its result is taken as the raw element array that becomes the code
                // list.
                c.getMethod(s7, *cs).invoke(s1, *os3) as Array<Any?>
            } catch (e1: Throwable) {
                e = e1
                break@l1
            }
            // Each element is passed to a static method, and an int is then read from the result
            // through a no-argument method. codes keeps the same order and size as os2.
            val codes = IntArray(os2.size)
            var i = 0
            while (true) {
                if (i < os2.size) {
                    val o1 = os2[i]
                    val intValue: Int
                    try {
                        val os3 = arrayOf<Any?>(o1)
                        val bs1 = encodedStrings!!
                        val b1 = bs1[14].toShort()
                        val s5 = bs1[42].toShort()
                        val os4 = arrayOfNulls<Any>(1)
                        decodeString(b1, s5, (s5.toInt() or 0x106).toShort(), os4)
                        val c = Class.forName(os4[0] as String)
                        val b2 = bs1[184].toShort()
                        val s6 = bs1[68].toShort()
                        val os5 = arrayOfNulls<Any>(1)
                        decodeString(b2, s6, (s6.toInt() or 0x100).toShort(), os5)
                        val s7 = os5[0] as String
                        val cs = arrayOfNulls<Class<*>>(1)
                        val b3 = bs1[14].toShort()
                        val s8 = bs1[38].toShort()
                        val os6 = arrayOfNulls<Any>(1)
                        decodeString(b3, s8, s4, os6)
                        cs[0] = Class.forName(os6[0] as String)
                        val o2 = c.getMethod(s7, *cs).invoke(null, *os3)
                        val b4 = bs1[14].toShort()
                        val s9 = bs1[42].toShort()
                        val os7 = arrayOfNulls<Any>(1)
                        decodeString(b4, s9, (s9.toInt() or 0x106).toShort(), os7)
                        val c1 = Class.forName(os7[0] as String)
                        val b5 = bs1[31].toShort()
                        val s10 = bs1[4].toShort()
                        val os8 = arrayOfNulls<Any>(1)
                        decodeString(b5, s10, 256, os8)
                        intValue = c1.getMethod(os8[0] as String).invoke(o2) as Int
                    } catch (e1: Throwable) {
                        e = e1
                        // This leaves only the filling loop. Control goes straight to the rethrow
                        // below, and no codes run.
                        break
                    }
                    codes[i] = intValue
                    i++
                    continue
                }
                // Runs the decoded opcode list on the reader frame; negative results select the local action or jump.
                var i1 = 0
                while (true) {
                    val i2 = i1 + 1
                    // execute returns a control value. Negative values are handled by the cases
                    // below, and any other value moves on to the next index. A jump assigns the
                    // index and skips the i1 = i2 step.
                    when (reader.execute(codes[i1])) {
                        -17 -> {
                            i1 = 10
                            continue
                        }
                        -16 -> {
                            i1 = 30
                            continue
                        }
                        -15 -> {
                            // Code 17 sets intRegister. When it is 0 execution resumes at index
                            // 29; otherwise it continues in order.
                            reader.execute(17)
                            if (reader.intRegister == 0) {
                                i1 = 29
                                continue
                            }
                        }
                        -14 -> {
                            // This stores one frame value in savedFlagA, which -8 restores later
                            // through code 6.
                            reader.frameSize = 1
                            reader.execute(3)
                            reader.execute(16)
                            savedFlagA = reader.intRegister
                        }
                        -13 -> {
                            val i3 = savedFlagB
                            reader.frameSize = i3
                            reader.execute(6)
                        }
                        -12 -> {
                            i1 = 1
                            continue
                        }
                        -11 -> {
                            i1 = 21
                            continue
                        }
                        -10 -> {
                            reader.execute(21)
                            if (reader.intRegister == 0) {
                                i1 = 20
                                continue
                            }
                        }
                        -9 -> {
                            reader.frameSize = 1
                            reader.execute(3)
                            reader.execute(16)
                            savedFlagB = reader.intRegister
                        }
                        -8 -> {
                            val i3 = savedFlagA
                            reader.frameSize = i3
                            reader.execute(6)
                        }
                        -7 -> {
                            reader.execute(18)
                            // Code 18 leaves the return value in resultObject. This is the only
                            // normal way out of invoke.
                            return reader.resultObject
                        }
                        -6 -> {
                            i1 = 12
                            continue
                        }
                        -5 -> {
                            i1 = 22
                            continue
                        }
                        -4 -> {
                            val bs1 = encodedStrings!!
                            val b1 = bs1[0].toShort()
                            val s5 = bs1[17].toShort()
                            val os3 = arrayOfNulls<Any>(1)
                            decodeString(b1, s5, s5, os3)
                            val c = Class.forName(os3[0] as String)
                            val s6 = bs1[4].toShort()
                            val s7 = bs1[184].toShort()
                            val os4 = arrayOfNulls<Any>(1)
                            decodeString(45, s6, s7, os4)
                            // This reads a static field by name from the decoded class and pushes
                            // it through code 2.
                            val o1 = c.getField(os4[0] as String).get(null)
                            reader.inputObject = o1
                            reader.execute(2)
                        }
                        -3 -> {
                            reader.frameSize = 2
                            reader.execute(3)
                            reader.execute(4)
                            // The two values are taken in this order: first this class, then an
                            // ISpinEMV. A wrong type throws ClassCastException, and because this
                            // loop has no catch it leaves invoke unchanged.
                            val self = reader.resultObject as InternalReaderInitReader11
                            reader.execute(4)
                            self.executeBytecode(reader.resultObject as ISpinEMV)
                        }
                        -2 -> {
                            reader.frameSize = 1
                            reader.execute(3)
                            reader.execute(4)
                            val o1 = reader.resultObject
                            reader.inputObject = o1
                            reader.execute(2)
                        }
                        -1 -> {
                            i1 = 6
                            continue
                        }
                        else -> {}
                    }
                    i1 = i2
                }
            }
        } while (false)
        // Reflective calls wrap a thrown exception in InvocationTargetException. Throwing its
        // cause passes the original exception to the caller, and a failure with no cause is
        // rethrown as is.
        val cause = e!!.cause
        if (cause != null) {
            throw cause
        }
        throw e!!
    }

    fun executeBytecode(emv: ISpinEMV) {
        val reader = InternalReaderinitReader1(this, emv)
        val bs = encodedStrings!!
        val b = (bs[291] + 1).toByte().toShort()
        val os = arrayOfNulls<Any>(1)
        // Base 462 starts the table read at index 4, and this string is 166 characters long.
        decodeString(b, 165, 462, os)
        val s = os[0] as String
        val s1 = bs[184].toShort()
        val os1 = arrayOfNulls<Any>(1)
        decodeString(74, s1, (s1.toInt() or 0x129).toShort(), os1)
        val s2 = os1[0] as String
        var e: Throwable? = null
        var s3: Short
        l1@ do {
            val os2: Array<Any?> = try {
                val os3 = arrayOf<Any?>(s2)
                val b1 = bs[14].toShort()
                val s4 = bs[38].toShort()
                // The value is kept in s3 because the same offset is reused for parameter-type
                // names further down.
                s3 = 297
                val os4 = arrayOfNulls<Any>(1)
                decodeString(b1, s4, s3, os4)
                val c = Class.forName(os4[0] as String)
                val b2 = bs[56].toShort()
                val s5 = bs[8].toShort()
                val os5 = arrayOfNulls<Any>(1)
                decodeString(b2, s5, 282, os5)
                val s6 = os5[0] as String
                val cs = arrayOfNulls<Class<*>>(1)
                val b3 = bs[14].toShort()
                val s7 = bs[38].toShort()
                val os6 = arrayOfNulls<Any>(1)
                decodeString(b3, s7, s3, os6)
                cs[0] = Class.forName(os6[0] as String)
                c.getMethod(s6, *cs).invoke(s, *os3) as Array<Any?>
            } catch (e1: Throwable) {
                e = e1
                break@l1
            }
            val codes = IntArray(os2.size)
            var i = 0
            while (true) {
                if (i < os2.size) {
                    val o = os2[i]
                    val intValue: Int
                    try {
                        val os3 = arrayOf<Any?>(o)
                        val bs1 = encodedStrings!!
                        val b1 = bs1[14].toShort()
                        val s4 = bs1[42].toShort()
                        val os4 = arrayOfNulls<Any>(1)
                        decodeString(b1, s4, (s4.toInt() or 0x106).toShort(), os4)
                        val c = Class.forName(os4[0] as String)
                        val b2 = bs1[184].toShort()
                        val s5 = bs1[68].toShort()
                        val os5 = arrayOfNulls<Any>(1)
                        decodeString(b2, s5, (s5.toInt() or 0x100).toShort(), os5)
                        val s6 = os5[0] as String
                        val cs = arrayOfNulls<Class<*>>(1)
                        val b3 = bs1[14].toShort()
                        val s7 = bs1[38].toShort()
                        val os6 = arrayOfNulls<Any>(1)
                        decodeString(b3, s7, s3, os6)
                        cs[0] = Class.forName(os6[0] as String)
                        val o1 = c.getMethod(s6, *cs).invoke(null, *os3)
                        val b4 = bs1[14].toShort()
                        val s8 = bs1[42].toShort()
                        val os7 = arrayOfNulls<Any>(1)
                        decodeString(b4, s8, (s8.toInt() or 0x106).toShort(), os7)
                        val c1 = Class.forName(os7[0] as String)
                        val b5 = bs1[31].toShort()
                        val s9 = bs1[4].toShort()
                        val os8 = arrayOfNulls<Any>(1)
                        decodeString(b5, s9, 256, os8)
                        intValue = c1.getMethod(os8[0] as String).invoke(o1) as Int
                    } catch (e1: Throwable) {
                        e = e1
                        break
                    }
                    codes[i] = intValue
                    i++
                    continue
                }
                // Runs the decoded opcode list; failures at steps 33..37 are handed to the frame's handler at step 31.
                var i1 = 0
                // i2 is always one past the index being run. The catch below tests i2, not i1.
                while (true) {
                    val i2 = i1 + 1
                    try {
                        when (reader.execute(codes[i1])) {
                            -24 -> {
                                i1 = 48
                                continue
                            }
                            -23 -> {
                                reader.execute(22)
                                // Values other than 39 jump to index 17, and 39 jumps to index 32.
                                if (reader.intRegister != 39) {
                                    i1 = 17
                                    continue
                                }
                                i1 = 32
                                continue
                            }
                            -22 -> {
                                i1 = 1
                                continue
                            }
                            -21 -> {
                                i1 = 47
                                continue
                            }
                            -20 -> {
                                reader.execute(21)
                                if (reader.intRegister == 0) {
                                    i1 = 46
                                    continue
                                }
                            }
                            -19 -> {
                                reader.frameSize = 1
                                reader.execute(3)
                                reader.execute(16)
                                savedFlagB = reader.intRegister
                            }
                            -18 -> {
                                reader.frameSize = savedFlagA
                                reader.execute(6)
                            }
                            -17 -> {
                                reader.frameSize = 1
                                reader.execute(3)
                                reader.execute(4)
                                // Kotlin's hashCode on a nullable value gives 0 for null, so a
                                // null result stores 0 here.
                                reader.frameSize = reader.resultObject.hashCode()
                                reader.execute(6)
                            }
                            -16 -> {
                                reader.execute(18)
                                // This throw is inside the try. If the current index is 32 through
                                // 36, it goes to the handler at index 31 rather than out of the
                                // method.
                                throw reader.resultObject as Throwable
                            }
                            -15 -> {
                                i1 = 49
                                continue
                            }
                            -14 -> {
                                i1 = 51
                                continue
                            }
                            -13 -> {
                                reader.execute(17)
                                if (reader.intRegister == 0) {
                                    i1 = 30
                                    continue
                                }
                            }
                            -12 -> {
                                reader.frameSize = 1
                                reader.execute(3)
                                reader.execute(16)
                                savedFlagA = reader.intRegister
                            }
                            -11 -> {
                                reader.frameSize = savedFlagB
                                reader.execute(6)
                            }
                            -10 -> return
                            -9 -> {
                                i1 = 37
                                continue
                            }
                            -8 -> {
                                i1 = 19
                                continue
                            }
                            -7 -> {
                                reader.frameSize = 2
                                reader.execute(3)
                                reader.execute(4)
                                val resultObj = reader.resultObject
                                reader.execute(4)
                                val secondObj = reader.resultObject
                                val booleanValue = try {
                                    val os3 = arrayOf<Any?>(secondObj)
                                    val bs1 = encodedStrings!!
                                    val b1 = bs1[31].toShort()
                                    val s4 = (bs1[170] - 1).toShort()
                                    val os4 = arrayOfNulls<Any>(1)
                                    decodeString(b1, s4, 185, os4)
                                    val c = Class.forName(os4[0] as String)
                                    val b2 = bs1[56].toShort()
                                    val s5 = bs1[38].toShort()
                                    // With keyState at 171 the offset here is 162. This depends on
                                    // the companion init having set keyState.
                                    val s6 = (keyState and 0x3f6).toShort()
                                    val os5 = arrayOfNulls<Any>(1)
                                    decodeString(b2, s5, s6, os5)
                                    val s7 = os5[0] as String
                                    val cs = arrayOfNulls<Class<*>>(1)
                                    val b3 = bs1[31].toShort()
                                    val s8 = (bs1[179] + 1).toShort()
                                    val os6 = arrayOfNulls<Any>(1)
                                    decodeString(b3, s8, 147, os6)
                                    cs[0] = Class.forName(os6[0] as String)
                                    // The Boolean result becomes 1 or 0 in frameSize, which code 6
                                    // then consumes.
                                    if (c.getMethod(s7, *cs).invoke(resultObj, *os3) as Boolean) 1 else 0
                                } catch (e1: Throwable) {
                                    // The exception is unwrapped right here, so the handler at
                                    // index 31 or the caller receives the original exception and
                                    // not the reflective wrapper.
                                    val cause = e1.cause
                                    if (cause != null) {
                                        throw cause
                                    }
                                    throw e1
                                }
                                reader.frameSize = booleanValue
                                reader.execute(6)
                            }
                            -6 -> {
                                reader.frameSize = 1
                                reader.execute(3)
                                reader.execute(4)
                                reader.inputObject = (reader.resultObject as InternalReader).transactionParams
                                reader.execute(2)
                            }
                            -5 -> {
                                reader.frameSize = 1
                                reader.execute(3)
                                reader.execute(4)
                                reader.inputObject = InternalReader.getSpin(reader.resultObject as InternalReader)
                                reader.execute(2)
                            }
                            -4 -> {
                                reader.frameSize = 1
                                reader.execute(3)
                                reader.execute(4)
                                // This pushes the owner of the popped instance, which is not
                                // necessarily this one.
                                reader.inputObject = (reader.resultObject as InternalReaderInitReader11).owner
                                reader.execute(2)
                            }
                            -3 -> {
                                reader.frameSize = 2
                                reader.execute(3)
                                reader.execute(4)
                                val resultObj = reader.resultObject
                                reader.execute(4)
                                val secondObj = reader.resultObject
                                try {
                                    // Argument order follows pop order: the first popped value is
                                    // parameter 0 and the second is parameter 1. The static method
                                    // is found by both parameter types.
                                    val os3 = arrayOfNulls<Any>(2)
                                    os3[1] = secondObj
                                    os3[0] = resultObj
                                    val bs1 = encodedStrings!!
                                    val b1 = bs1[0].toShort()
                                    // This table byte is negated to give the length.
                                    val s4 = (-bs1[308]).toShort()
                                    val os4 = arrayOfNulls<Any>(1)
                                    decodeString(b1, s4, 249, os4)
                                    val c = Class.forName(os4[0] as String)
                                    val b2 = bs1[245].toShort()
                                    val s5 = bs1[258].toShort()
                                    val os5 = arrayOfNulls<Any>(1)
                                    decodeString(b2, s5, (s5.toInt() or 0xc8).toShort(), os5)
                                    val s6 = os5[0] as String
                                    val cs = arrayOfNulls<Class<*>>(2)
                                    val b3 = bs1[14].toShort()
                                    val s7 = bs1[38].toShort()
                                    val os6 = arrayOfNulls<Any>(1)
                                    decodeString(b3, s7, 200, os6)
                                    cs[0] = Class.forName(os6[0] as String)
                                    val b4 = bs1[14].toShort()
                                    val s8 = bs1[38].toShort()
                                    val os7 = arrayOfNulls<Any>(1)
                                    decodeString(b4, s8, s3, os7)
                                    cs[1] = Class.forName(os7[0] as String)
                                    c.getMethod(s6, *cs).invoke(null, *os3)
                                } catch (e1: Throwable) {
                                    val cause = e1.cause
                                    if (cause != null) {
                                        throw cause
                                    }
                                    throw e1
                                }
                            }
                            -2 -> {
                                // Code 2 pushes an empty string as a value.
                                reader.inputObject = ""
                                reader.execute(2)
                            }
                            -1 -> {
                                i1 = 13
                                continue
                            }
                            else -> {}
                        }
                        i1 = i2
                    } catch (e1: Throwable) {
                        // Only failures at code indices 32 through 36 (i2 33 to 37) are caught.
                        // Any other index rethrows the exception unchanged.
                        if (i2 < 33 || i2 > 37) {
                            throw e1
                        }
                        // The exception becomes the input for code 25, and execution resumes at
                        // index 31. Index 31 is outside the caught range, so a failure there
                        // propagates.
                        reader.inputObject = e1
                        reader.execute(25)
                        i1 = 31
                    }
                }
            }
        } while (false)
        // e is set on every path that gets here, because the only normal exit is the return under
        // code -10.
        val cause = e!!.cause
        if (cause != null) {
            throw cause
        }
        throw e!!
    }
}
