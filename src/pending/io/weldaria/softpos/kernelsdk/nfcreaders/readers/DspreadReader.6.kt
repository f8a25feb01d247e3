/*
 * Implements NfcReader's stop for a reader that holds a QPOSService, a coroutine job and scope, a
 * byte channel and a USB device, by running a small instruction program. stop first recovers text
 * through decodeString and the shared stringTable, splits it into tokens, and turns each token
 * into an int through methods looked up by reflection. A loop then passes each int to an
 * InternalReadercardListener1 built for this call. Negative results act as jumps, branches,
 * argument transfers or reflective calls, and any other result moves to the next instruction. The
 * companion's pendingStatus and savedStatus carry values from one instruction to another.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers

import android.app.Activity
import android.hardware.usb.UsbDevice
import com.dspread.xpos.QPOSService
import io.weldaria.softpos.kernelsdk.nfcreaders.NfcReader
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel

/**
 * Instructions -5 and -2 read posService and job back out of a DspreadReader instance and hand
 * them to the listener.
 */
class DspreadReader : NfcReader {
    private var posService: QPOSService? = null

    @JvmField
    var readerName: String? = null
    private val dataChannel: Channel<ByteArray>
    private val job: CompletableJob
    private val scope: CoroutineScope
    private val usbDevice: UsbDevice

    /**
     * Returns normally only when the listener yields -10; every other exit is a thrown exception.
     * That includes an ArrayIndexOutOfBoundsException if a jump or a step leaves the program's
     * range.
     */
    override fun stop(activity: Activity) {
        val listener = InternalReadercardListener1(this, activity)
        val s: Short = 589
        val os = arrayOfNulls<Any>(1)
        // The byte argument is 589 and 0x1fb, which is 585, narrowed to its low 8 bits, which
        // gives 73.
        decodeString(197, s, (s.toInt() and 0x1fb).toByte(), os)
        val s1 = os[0] as String
        // stringTable must be set before stop runs; the !! turns an unset table into a
        // NullPointerException before any instruction executes.
        val table = stringTable!!
        val s2 = table[52].toShort()
        val b = table[243]
        val os1 = arrayOfNulls<Any>(1)
        decodeString(s2.toInt(), (s2.toInt() or 0x79).toShort(), b, os1)
        val s3 = os1[0] as String

        // Splits the encoded instruction list into its tokens.
        val tokens: Array<*>
        // Looks up a method by decoded name on a class loaded by decoded name, then calls it on s1
        // with s3 as its single argument; the result must be an array or the cast fails.
        try {
            val os3 = arrayOf<Any?>(s3)
            val s4 = table[156].toInt()
            val seed = stringSeed
            val b1 = table[34]
            val os4 = arrayOfNulls<Any>(1)
            decodeString(s4, (seed or 8).toShort(), b1, os4)
            val c = Class.forName(os4[0] as String)
            val s5 = table[39].toInt()
            val b2 = table[140]
            val os5 = arrayOfNulls<Any>(1)
            decodeString(s5, 136, b2, os5)
            val s6 = os5[0] as String
            val cs = arrayOfNulls<Class<*>>(1)
            val s7 = table[156].toInt()
            val b3 = table[34]
            val os6 = arrayOfNulls<Any>(1)
            decodeString(s7, (seed or 8).toShort(), b3, os6)
            cs[0] = Class.forName(os6[0] as String)
            tokens = c.getMethod(s6, *cs).invoke(s1, *os3) as Array<*>
        } catch (t: Throwable) {
            // Method.invoke wraps exceptions from the called code in InvocationTargetException, so
            // rethrowing the cause surfaces the real failure; failures with no cause, such as a
            // class that cannot be found, are rethrown as they are.
            throw t.cause ?: t
        }

        // Converts each token into an instruction word.
        val program = IntArray(tokens.size)
        var i = 0
        while (i < tokens.size) {
            val o = tokens[i]
            val intValue: Int
            try {
                val os3 = arrayOf<Any?>(o)
                val table1 = stringTable!!
                // The class used here and the class used for the final call below are both decoded
                // from entry 163, the short 140 and entry 34.
                val s4 = table1[163].toInt()
                val s5: Short = 140
                val b1 = table1[34]
                val os4 = arrayOfNulls<Any>(1)
                decodeString(s4, s5, b1, os4)
                val c = Class.forName(os4[0] as String)
                val s6 = table1[10].toInt()
                val b2 = table1[52]
                val os5 = arrayOfNulls<Any>(1)
                decodeString(s6, 156, b2, os5)
                val s7 = os5[0] as String
                val cs = arrayOfNulls<Class<*>>(1)
                val s8 = table1[156].toInt()
                val s9 = (stringSeed or 8).toShort()
                val b3 = table1[34]
                val os6 = arrayOfNulls<Any>(1)
                decodeString(s8, s9, b3, os6)
                cs[0] = Class.forName(os6[0] as String)
                // The receiver is null, so this is a static call with the token as its argument.
                // Its result is the receiver of the no-argument call below, which must return an
                // Int.
                val o1 = c.getMethod(s7, *cs).invoke(null, *os3)
                val s10 = table1[163].toInt()
                val b4 = table1[34]
                val os7 = arrayOfNulls<Any>(1)
                decodeString(s10, s5, b4, os7)
                val c1 = Class.forName(os7[0] as String)
                val s11 = table1[13].toInt()
                val b5 = table1[36]
                val os8 = arrayOfNulls<Any>(1)
                decodeString(s11, 162, b5, os8)
                intValue = c1.getMethod(os8[0] as String).invoke(o1) as Int
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
            // program keeps the order of the tokens, so a jump target is the index of a token in
            // the decoded list.
            program[i] = intValue
            i++
        }

        // Runs the instructions; the listener's result selects what happens next.
        var pc = 0
        while (true) {
            val next = pc + 1
            try {
                // A negative return selects a case below; anything else, including negatives below
                // -27, just advances to next.
                when (listener.execute(program[pc])) {
                    -27 -> {
                        pc = 54
                        continue
                    }
                    -26 -> {
                        listener.execute(23)
                        // After operation 23, any int result but 46 jumps to 22, and 46 jumps to
                        // 45.
                        if (listener.intResult != 46) {
                            pc = 22
                            continue
                        }
                        pc = 45
                        continue
                    }
                    -25 -> {
                        pc = 49
                        continue
                    }
                    -24 -> {
                        listener.execute(23)
                        val result = listener.intResult
                        // Only a result of 78 jumps to 16; every other result, 15 included, jumps
                        // to 13.
                        if (result != 15 && result == 78) {
                            pc = 16
                            continue
                        }
                        pc = 13
                        continue
                    }
                    -23 -> {
                        listener.execute(11)
                        // objectResult must be a non-null Throwable or the cast itself fails;
                        // either exception then reaches the catch below like any other failure.
                        throw listener.objectResult as Throwable
                    }
                    -22 -> {
                        pc = 55
                        continue
                    }
                    -21 -> {
                        pc = 57
                        continue
                    }
                    -20 -> {
                        listener.execute(35)
                        // A zero result jumps to 43; otherwise this case falls out of the when and
                        // steps to next.
                        if (listener.intResult == 0) {
                            pc = 43
                            continue
                        }
                    }
                    -19 -> {
                        // Each argument-passing case sets intOperand to a count, calls operation
                        // 3, then pulls values with operation 4 into objectResult or operation 8
                        // into intResult. The count matches how many values are pulled; here it is
                        // one int, kept in pendingStatus.
                        listener.intOperand = 1
                        listener.execute(3)
                        listener.execute(8)
                        pendingStatus = listener.intResult
                    }
                    -18 -> {
                        // Feeds the value stored by -14 into operation 13, just as -13 does with
                        // the value stored by -19.
                        listener.intOperand = savedStatus
                        listener.execute(13)
                    }
                    -17 -> {
                        pc = 1
                        continue
                    }
                    -16 -> {
                        pc = 33
                        continue
                    }
                    -15 -> {
                        listener.execute(18)
                        // Zero from operation 18 jumps to 32, otherwise execution goes on at next;
                        // -6 does the same with operation 28 and target 12.
                        if (listener.intResult == 0) {
                            pc = 32
                            continue
                        }
                        pc = next
                        continue
                    }
                    -14 -> {
                        listener.intOperand = 1
                        listener.execute(3)
                        listener.execute(8)
                        savedStatus = listener.intResult
                    }
                    -13 -> {
                        listener.intOperand = pendingStatus
                        listener.execute(13)
                    }
                    -12 -> {
                        pc = 24
                        continue
                    }
                    -11 -> {
                        pc = 34
                        continue
                    }
                    -10 -> return
                    -9 -> {
                        // Two values are pulled: the receiver object, then an int that becomes the
                        // sole argument of a method whose single parameter is a primitive int.
                        listener.intOperand = 2
                        listener.execute(3)
                        listener.execute(4)
                        val target = listener.objectResult
                        listener.execute(8)
                        val value = listener.intResult
                        try {
                            val os3 = arrayOf<Any?>(value)
                            val table1 = stringTable!!
                            // The table byte is negated before widening, so a stored -5 gives 5.
                            val s4 = (-table1[153]).toShort().toInt()
                            val b1 = table1[1525]
                            val os4 = arrayOfNulls<Any>(1)
                            decodeString(s4, 553, b1, os4)
                            val c = Class.forName(os4[0] as String)
                            val s5 = table1[17].toInt()
                            val b2 = table1[10]
                            val os5 = arrayOfNulls<Any>(1)
                            decodeString(s5, 892, b2, os5)
                            c.getMethod(os5[0] as String, Int::class.javaPrimitiveType)
                                .invoke(target, *os3)
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                    }
                    -8 -> {
                        pc = 50
                        continue
                    }
                    -7 -> {
                        pc = 52
                        continue
                    }
                    -6 -> {
                        listener.execute(28)
                        if (listener.intResult == 0) {
                            pc = 12
                            continue
                        }
                        pc = next
                        continue
                    }
                    -5 -> {
                        listener.intOperand = 1
                        listener.execute(3)
                        listener.execute(4)
                        // The pulled object must be a DspreadReader; its posService, which may be
                        // null, becomes objectOperand for operation 2.
                        listener.objectOperand = (listener.objectResult as DspreadReader).posService
                        listener.execute(2)
                    }
                    -4 -> {
                        // Four values are pulled in the order object, object, int, object. This
                        // matches the parameter types built below: two decoded classes, primitive
                        // int, then a third decoded class.
                        listener.intOperand = 4
                        listener.execute(3)
                        listener.execute(4)
                        val arg0 = listener.objectResult
                        listener.execute(4)
                        val arg1 = listener.objectResult
                        listener.execute(8)
                        val arg2 = listener.intResult
                        listener.execute(4)
                        val arg3 = listener.objectResult
                        try {
                            val os3 = arrayOfNulls<Any>(4)
                            os3[3] = arg3
                            os3[2] = arg2
                            os3[1] = arg1
                            os3[0] = arg0
                            val table1 = stringTable!!
                            val s4 = table1[811].toInt()
                            val b1 = table1[25]
                            val os4 = arrayOfNulls<Any>(1)
                            decodeString(s4, 786, b1, os4)
                            val c = Class.forName(os4[0] as String)
                            val s5 = table1[127].toInt()
                            val b2 = table1[1525]
                            val os5 = arrayOfNulls<Any>(1)
                            decodeString(s5, 809, b2, os5)
                            val s6 = os5[0] as String
                            val cs = arrayOfNulls<Class<*>>(4)
                            val s7 = table1[127].toInt()
                            val b3 = table1[25]
                            val os6 = arrayOfNulls<Any>(1)
                            decodeString(s7, 830, b3, os6)
                            cs[0] = Class.forName(os6[0] as String)
                            val s8 = table1[818].toInt()
                            val b4 = table1[34]
                            val os7 = arrayOfNulls<Any>(1)
                            decodeString(s8, 851, b4, os7)
                            cs[1] = Class.forName(os7[0] as String)
                            cs[2] = Int::class.javaPrimitiveType
                            val s9 = table1[156].toInt()
                            val b5 = table1[34]
                            val os8 = arrayOfNulls<Any>(1)
                            decodeString(s9, 218, b5, os8)
                            cs[3] = Class.forName(os8[0] as String)
                            // A null receiver makes this a static call; the four pulled values are
                            // passed in the order they were read.
                            c.getMethod(s6, *cs).invoke(null, *os3)
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                    }
                    -3 -> {
                        listener.intOperand = 1
                        listener.execute(3)
                        listener.execute(4)
                        // Passes the pulled object to operation 2 unchanged, whereas -5 and -2
                        // pass one of its fields.
                        listener.objectOperand = listener.objectResult
                        listener.execute(2)
                    }
                    -2 -> {
                        listener.intOperand = 1
                        listener.execute(3)
                        listener.execute(4)
                        listener.objectOperand = (listener.objectResult as DspreadReader).job
                        listener.execute(2)
                    }
                    -1 -> {
                        pc = 18
                        continue
                    }
                    else -> {}
                }
            } catch (t: Throwable) {
                // Failures of steps 45 to 48 go to the handler at step 44.
                if (next < 46 || next > 49) {
                    // A failure outside that range ends stop with the exception, and operation 26
                    // is not run.
                    throw t
                }
                // The handler receives the exception as objectOperand through operation 26. For
                // example, a failure at step 47 gives next 48, which is in range, so execution
                // resumes at 44.
                listener.objectOperand = t
                listener.execute(26)
                pc = 44
                continue
            }
            pc = next
        }
    }

    companion object {
        /**
         * Every decode step reads this with !!, so it must be filled before any stop call.
         * stringSeed is combined with 8 by bitwise or to form a decodeString argument.
         */
        private var stringTable: ByteArray? = null
        private var stringSeed = 0
        /**
         * These live in the companion, so the values written by -19 and -14 persist between stop
         * calls and are shared by all readers.
         */
        private var pendingStatus = 0
        private var savedStatus = 0
    }
}
