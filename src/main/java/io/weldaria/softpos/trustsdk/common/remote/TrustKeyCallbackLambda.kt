/*
 * Runs encoded opcode programs on a VmFrame and acts on the negative codes the frame returns: it
 * jumps, calls members found by reflection, or returns a value. The program text is rebuilt from a
 * shared byte table, split into parts and turned into integers before each run. One invoke handler
 * calls createLoggingInterceptor, and the HttpLoggingInterceptor built there gets a Logger that
 * sends each message to log, which runs a third program. All three loops share the companion's
 * table and two state integers: one program writes them and another reads them.
 */
package io.weldaria.softpos.trustsdk.common.remote

import android.content.Context
import android.graphics.Color
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Constructor
import java.lang.reflect.Method

import kotlin.jvm.internal.Lambda

import okhttp3.logging.HttpLoggingInterceptor

import protection.runtime.reflection.members.MemberResolver

// Function object whose body runs an encoded opcode program on a VmFrame.
class TrustKeyCallbackLambda(private val target: Any?) : Lambda<Any?>(0), Function0<Any?> {

    companion object {

        /**
         * Set by initEncodedBytes; nothing else in this class reads or writes it.
         */
        private var lastKeyIndex = 0
        /**
         * Every decode and reflective handler reads this table, and each one dereferences it with
         * !!, so it must be filled before any program runs.
         */
        private var encodedBytes: ByteArray? = null
        /**
         * Written by the invoke program's -7 handler and read by the -8 and -19 handlers of the
         * other two programs, so its value carries over from one run to the next.
         */
        private var savedStateA = 0
        /**
         * Written by the log, invoke and createLoggingInterceptor programs and read only by
         * invoke's -6 handler; it starts at 1.
         */
        private var savedStateB = 1

        /**
         * Runs when the companion first loads, so the table is in place before any instance or
         * logger callback calls decoded.
         */
        init {
            initEncodedBytes()
        }

        private fun initEncodedBytes() {
            // Handlers read indexes up to 554 and decodeInto starts at 608 minus its offset, so
            // every position they reach must fit inside these 703 bytes.
            val bytes = ByteArray(703)
            System.arraycopy("".toByteArray(charset("")), 0, bytes, 0, 703)
            encodedBytes = bytes
            lastKeyIndex = 115
        }

        // Rebuilds a string from a running sum over the encoded byte table.
        private fun decodeInto(seed: Byte, offset: Int, length: Short, out: Array<Any?>) {
            val table = encodedBytes
            // The start index is 608 minus offset and moves forward by one for each extra
            // character, so offset 395 starts reading at index 213.
            var index = 608 - offset
            // The first output character is the seed plus 44, and no table byte is read for it.
            var value = seed + 44
            // Length + 1 slots are needed because the loop writes positions 0 through length
            // inclusive.
            val chars = ByteArray(length + 1)
            var position = -1
            if (table == null) {
                value = value + index - 8
                index++
                position = -1
            }
            while (true) {
                position++
                chars[position] = value.toByte()
                // The loop stops only once the slot at position == length has been written, so a
                // length of 14 gives a 15-character string.
                if (position == length.toInt()) {
                    // Each byte becomes the char with the same low eight bits
                    out[0] = String(CharArray(chars.size) { (chars[it].toInt() and 0xff).toChar() })
                    return
                }
                // Running sum: each character is the one before it plus the table byte minus 8.
                // With a first value of 50 and a byte of 12, the next value is 54.
                value = value + table!![index] - 8
                index++
            }
        }

        /**
         * Wraps decodeInto's one-slot out array. decodeInto fills slot 0 before it returns
         * normally, so the cast only sees a String.
         */
        private fun decoded(seed: Byte, offset: Int, length: Short): String {
            val out = arrayOfNulls<Any>(1)
            decodeInto(seed, offset, length, out)
            return out[0] as String
        }

        // Splits the program text and converts every part to an opcode, all through reflection.
        private fun readOpcodes(program: String): IntArray {
            val bytes = encodedBytes!!
            val separatorSeed = bytes[7]
            // The same table byte serves as seed, as length, and, after OR with 0x18b, as offset.
            val separator = decoded(separatorSeed, separatorSeed.toInt() or 0x18b, separatorSeed.toShort())
            val parts = try {
                val textClass = Class.forName(decoded(bytes[3], 395, bytes[15].toShort()))
                val splitName = decoded((bytes[217] + 1).toByte(), 380, bytes[35].toShort())
                val separatorType = Class.forName(decoded(bytes[3], 395, bytes[15].toShort()))
                // The split is invoked with the program text as receiver. A null result makes
                // parts!! below throw.
                textClass.getMethod(splitName, separatorType).invoke(program, separator) as Array<*>?
            } catch (e: Throwable) {
                // A reflective call wraps the callee's exception, so the cause is rethrown to give
                // callers the original failure.
                throw e.cause ?: e
            }
            // There is one opcode per part, kept in the same order as the parts, so a program
            // counter indexes parts directly.
            val opcodes = IntArray(parts!!.size)
            for (i in parts.indices) {
                val part = parts[i]
                val value = try {
                    val bs1 = encodedBytes!!
                    val numberClass = Class.forName(decoded(bs1[3], 376, bs1[6].toShort()))
                    val parseName = decoded(74, 360, bs1[109].toShort())
                    val partType = Class.forName(decoded(bs1[3], 395, bs1[15].toShort()))
                    // Invoked with a null receiver, so this first member must be static. Its
                    // result then becomes the receiver of the no-argument call that yields the
                    // Int.
                    val number = numberClass.getMethod(parseName, partType).invoke(null, part)
                    val valueClass = Class.forName(decoded(bs1[3], 376, bs1[6].toShort()))
                    val valueName = decoded((bs1[3] - 1).toByte(), 354, bs1[34].toShort())
                    valueClass.getMethod(valueName).invoke(number) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                opcodes[i] = value
            }
            return opcodes
        }

        /**
         * Called once for every message the interceptor's Logger gets. Each call builds a new
         * frame around that message and rebuilds and reruns the whole program.
         */
        private fun log(message: String) {
            val code = VmFrame(message)
            val bytes = encodedBytes!!
            val seed = bytes[13]
            // The offset is the seed ORed with 0xd0 and the length is that offset ANDed with
            // 0x3bf. A seed of 5 would give offset 213 and length 149.
            val offset = (seed.toInt() or 0xd0).toShort()
            val program = decoded(seed, offset.toInt(), (offset.toInt() and 0x3bf).toShort())
            val opcodes = readOpcodes(program)
            var pc = 0
            while (true) {
                // Execution advances one step unless a handler sets next. Codes with no handler,
                // including all non-negative results, simply fall through.
                var next = pc + 1
                try {
                    when (code.execute(opcodes[pc])) {
                        -18 -> next = 41
                        -17 -> {
                            code.execute(26)
                            val state = code.result
                            next = 37
                            // The first test is redundant, so a result of 1 jumps to 13 and any
                            // other result jumps to 37.
                            if (state != 0 && state == 1) {
                                next = 13
                            }
                        }
                        -16 -> {
                            code.execute(9)
                            // The frame's popped value is rethrown as is. If it is not a
                            // Throwable, the cast fails with ClassCastException.
                            throw code.lastPopped as Throwable
                        }
                        -15 -> next = 42
                        -14 -> next = 44
                        -13 -> {
                            code.execute(18)
                            if (code.result == 0) {
                                next = 35
                            }
                        }
                        -12 -> next = 1
                        -11 -> next = 24
                        -10 -> {
                            code.execute(18)
                            if (code.result == 0) {
                                next = 23
                            }
                        }
                        -9 -> {
                            code.operand = 1
                            code.execute(1)
                            code.execute(17)
                            // Later runs of invoke read this through its -6 handler.
                            savedStateB = code.result
                        }
                        -8 -> {
                            // The shared savedStateA is handed in as the operand before opcode 5.
                            code.operand = savedStateA
                            code.execute(5)
                        }
                        -7 -> return
                        -6 -> next = 15
                        -5 -> next = 25
                        -4 -> {
                            code.operand = 1
                            code.execute(1)
                            code.execute(2)
                            val text = code.lastPopped as String?
                            val result = try {
                                // The resolved member is looked up in the cache by key first, and
                                // resolve is called only on a miss.
                                var member = MemberResolver.cached(974139553)
                                if (member == null) {
                                    val size = View.MeasureSpec.getSize(0) + 8875
                                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                                    member = MemberResolver.resolve(size,
                                            ((if (zoomControlsTimeout < 0L) -1
                                            else if (zoomControlsTimeout == 0L) 0 else 1) + 15976).toChar(),
                                            46 - (Process.myTid() shr 22), 479836073, false,
                                            "", arrayOf<Class<*>>(String::class.java))
                                }
                                (member as Method).invoke(null, text)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            // The static call's result goes back to the frame through pendingValue
                            // and opcode 3.
                            code.pendingValue = result
                            code.execute(3)
                        }
                        -3 -> {
                            code.operand = 2
                            code.execute(1)
                            code.execute(2)
                            // Values are popped in order, and the first one popped becomes the
                            // first argument of the static call below. That call's return value is
                            // discarded.
                            val first = code.lastPopped
                            code.execute(2)
                            val second = code.lastPopped
                            try {
                                val bs1 = encodedBytes!!
                                val classSeed = (bs1[3] + 1).toByte()
                                val owner = Class.forName(decoded(classSeed, classSeed + 1, bs1[214].toShort()))
                                val methodName = decoded((-bs1[553]).toByte(), bs1[241].toInt(), bs1[30].toShort())
                                val firstType = Class.forName(decoded(bs1[3], bs1[15].toInt(), bs1[15].toShort()))
                                val secondType = Class.forName(decoded(bs1[3], 395, bs1[15].toShort()))
                                owner.getMethod(methodName, firstType, secondType).invoke(null, first, second)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                        }
                        -2 -> {
                            code.pendingValue = ""
                            code.execute(3)
                        }
                        -1 -> next = 8
                    }
                } catch (e: Throwable) {
                    // Failures in steps 38 to 41 are handed back to the program
                    if (next < 38 || next > 41) {
                        // A failure is caught only when next lies between 38 and 41. For a handler
                        // that leaves next at pc + 1, that covers steps 37 to 40. Any other
                        // failure leaves log.
                        throw e
                    }
                    // The throwable itself is given to the frame, opcode 40 runs, and execution
                    // resumes at step 36.
                    code.pendingValue = e
                    code.execute(40)
                    next = 36
                }
                pc = next
            }
        }
    }

    override fun invoke(): Any? {
        // Unlike log, this loop has no catch, so any failure from execute or a reflective call
        // goes straight to the caller of invoke.
        val code = VmFrame(this)
        val bytes = encodedBytes!!
        val seed = bytes[13]
        val offset = bytes[7].toShort()
        // The length is the offset ORed with 0x5f, so it is never below 95 unless the table byte
        // is negative.
        val program = decoded(seed, offset.toInt(), (offset.toInt() or 0x5f).toShort())
        val opcodes = readOpcodes(program)
        var pc = 0
        while (true) {
            var next = pc + 1
            when (code.execute(opcodes[pc])) {
                -15 -> next = 1
                -14 -> next = 29
                -13 -> {
                    code.execute(18)
                    if (code.result == 0) {
                        next = 28
                    }
                }
                -12 -> {
                    code.operand = 1
                    code.execute(1)
                    code.execute(17)
                    savedStateB = code.result
                }
                -11 -> {
                    code.operand = savedStateA
                    code.execute(5)
                }
                -10 -> next = 9
                -9 -> next = 20
                -8 -> {
                    code.execute(6)
                    if (code.result == 0) {
                        next = 19
                    }
                }
                -7 -> {
                    code.operand = 1
                    code.execute(1)
                    code.execute(17)
                    // This is the only place the shared savedStateA is written. The other two
                    // programs read it later.
                    savedStateA = code.result
                }
                -6 -> {
                    code.operand = savedStateB
                    // Hands the shared savedStateB to the frame as the operand before opcode 5.
                    code.execute(5)
                }
                -5 -> {
                    code.execute(9)
                    // This is the only exit from invoke: the frame's last popped value becomes the
                    // function's result.
                    return code.lastPopped
                }
                -4 -> next = 21
                -3 -> next = 11
                -2 -> {
                    code.operand = 1
                    code.execute(1)
                    code.execute(2)
                    // The popped value must be a TrustKeyCallbackLambda, and its
                    // createLoggingInterceptor result is returned to the frame as a pending value.
                    code.pendingValue = (code.lastPopped as TrustKeyCallbackLambda).createLoggingInterceptor()
                    code.execute(3)
                }
                -1 -> next = 4
            }
            pc = next
        }
    }

    /**
     * Runs a fixed program: offset 604 makes decodeInto start at table index 4, and length 209
     * gives 210 characters. Like invoke, it has no catch.
     */
    fun createLoggingInterceptor(): HttpLoggingInterceptor? {
        val code = VmFrame(this)
        val bytes = encodedBytes!!
        val program = decoded(bytes[13], 604, 209)
        val opcodes = readOpcodes(program)
        var pc = 0
        while (true) {
            var next = pc + 1
            when (code.execute(opcodes[pc])) {
                -30 -> next = 57
                -29 -> {
                    code.execute(26)
                    val state = code.result
                    // This reduces to a single test: a result of 83 jumps to 40, and every other
                    // result jumps to 11.
                    next = if (state != 14 && state == 83) 40 else 11
                }
                -28 -> next = 52
                -27 -> {
                    code.execute(26)
                    val state = code.result
                    // A result of 49 jumps to 37, and every other result jumps to 25.
                    next = if (state != 47 && state == 49) 37 else 25
                }
                -26 -> next = 9
                -25 -> next = 51
                -24 -> {
                    code.execute(18)
                    if (code.result == 0) {
                        next = 50
                    }
                }
                -23 -> next = 53
                -22 -> next = 55
                -21 -> {
                    code.execute(18)
                    if (code.result == 0) {
                        next = 36
                    }
                }
                -20 -> {
                    code.operand = 1
                    code.execute(1)
                    code.execute(17)
                    savedStateB = code.result
                }
                -19 -> {
                    code.operand = savedStateA
                    code.execute(5)
                }
                -18 -> next = 13
                -17 -> next = 1
                -16 -> {
                    code.execute(9)
                    // The only return path. A popped value that is not an HttpLoggingInterceptor
                    // or null fails the cast.
                    return code.lastPopped as HttpLoggingInterceptor?
                }
                -15 -> {
                    code.operand = 2
                    code.execute(1)
                    code.execute(2)
                    // The first value popped is the receiver and the second is the single argument
                    // of the instance method called below.
                    val receiver = code.lastPopped
                    code.execute(2)
                    val argument = code.lastPopped
                    val result = try {
                        val bs1 = encodedBytes!!
                        val owner = Class.forName(decoded(bs1[554], 297, 37))
                        val methodName = decoded((bs1[217] + 1).toByte(), 216, bs1[34].toShort())
                        val typeSeed = bs1[554]
                        val parameterType = Class.forName(decoded(typeSeed, typeSeed.toInt() or 0x118, bs1[281].toShort()))
                        owner.getMethod(methodName, parameterType).invoke(receiver, argument)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    code.pendingValue = result
                    code.execute(3)
                }
                -14 -> {
                    code.operand = 1
                    code.execute(1)
                    code.execute(2)
                    val argument = code.lastPopped
                    val instance = try {
                        val bs1 = encodedBytes!!
                        val owner = Class.forName(decoded(bs1[554], 297, 37))
                        val parameterType = Class.forName(decoded(bs1[554], 260, (bs1[222] - 1).toShort()))
                        // getDeclaredConstructor also finds non-public constructors, and the
                        // popped value is passed as the only argument.
                        owner.getDeclaredConstructor(parameterType).newInstance(argument)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    code.pendingValue = instance
                    code.execute(3)
                }
                -13 -> {
                    // Every message this Logger gets runs log's program on a new frame. Logging
                    // therefore does more work than just writing the text.
                    code.pendingValue = HttpLoggingInterceptor.Logger { message -> log(message) }
                    code.execute(3)
                }
                -12 -> next = 22
                -11 -> {
                    val bs1 = encodedBytes!!
                    val classSeed = bs1[554]
                    val owner = Class.forName(decoded(classSeed, classSeed.toInt() or 0x118, bs1[281].toShort()))
                    val fieldName = decoded((-bs1[256]).toByte(), 301, bs1[35].toShort())
                    // A static field read: get(null) needs no instance. The -9 handler reads
                    // another field of the same class, whose name starts at offset 304 instead of
                    // 301.
                    code.pendingValue = owner.getField(fieldName).get(null)
                    code.execute(3)
                }
                -10 -> next = 28
                -9 -> {
                    val bs1 = encodedBytes!!
                    val classSeed = bs1[554]
                    val owner = Class.forName(decoded(classSeed, classSeed.toInt() or 0x118, bs1[281].toShort()))
                    val fieldName = decoded((-bs1[256]).toByte(), 304, bs1[5].toShort())
                    code.pendingValue = owner.getField(fieldName).get(null)
                    code.execute(3)
                }
                -8 -> next = 58
                -7 -> next = 60
                -6 -> {
                    code.execute(6)
                    // A zero result from opcode 6 jumps to step 8; any other result continues in
                    // order.
                    if (code.result == 0) {
                        next = 8
                    }
                }
                -5 -> {
                    code.operand = 1
                    code.execute(1)
                    code.execute(2)
                    val receiver = code.lastPopped
                    val flag = try {
                        var member = MemberResolver.cached(-82213331)
                        if (member == null) {
                            member = MemberResolver.resolve(ExpandableListView.getPackedPositionType(0L)
                                    + 8495,
                                    (55839
                                    - View.MeasureSpec.makeMeasureSpec(0, 0)).toChar(),
                                    Color.green(0) + 53, -577765083, false,
                                    "", arrayOf<Class<*>>())
                        }
                        // The Boolean result becomes 1 or 0 and is handed to opcode 5 as its
                        // operand.
                        if ((member as Method).invoke(receiver) as Boolean) 1 else 0
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    code.operand = flag
                    code.execute(5)
                }
                -4 -> {
                    code.operand = 1
                    code.execute(1)
                    code.execute(2)
                    // The popped value is cast to Context, and a null value passes the cast. The
                    // resolved constructor takes that single Context argument.
                    val context = code.lastPopped as Context?
                    val instance = try {
                        var member = MemberResolver.cached(-2057820589)
                        if (member == null) {
                            val base = 8495 - Color.argb(0, 0, 0, 0)
                            val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            member = MemberResolver.resolve(base,
                                    (55839 - (if (complexToFraction > 0.0f) 1
                                    else if (complexToFraction == 0.0f) 0 else -1)).toChar(),
                                    53 - TextUtils.indexOf("", "", 0), -1546542757,
                                    false, null, arrayOf<Class<*>>(Context::class.java))
                        }
                        (member as Constructor<*>).newInstance(context)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    code.pendingValue = instance
                    code.execute(3)
                }
                -3 -> {
                    code.operand = 1
                    code.execute(1)
                    code.execute(2)
                    val argument = code.lastPopped
                    val result = try {
                        var member = MemberResolver.cached(1072113568)
                        if (member == null) {
                            // The parameter type of this static method is itself found by
                            // MemberResolver.resolveClass and is not named directly.
                            member = MemberResolver.resolve((ViewConfiguration.getDoubleTapTimeout()
                                    shr 16) + 6772,
                                    (MotionEvent.axisFromString("") + 1).toChar(),
                                    65 - Color.green(0), 426680488, false,
                                    "",
                                    arrayOf<Class<*>?>(MemberResolver.resolveClass(6772
                                    - TextUtils.getOffsetAfter("", 0),
                                    KeyEvent.keyCodeFromString("").toChar(),
                                    65 - View.MeasureSpec.getSize(0)) as Class<*>?))
                        }
                        (member as Method).invoke(null, argument)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    code.pendingValue = result
                    code.execute(3)
                }
                -2 -> {
                    code.operand = 1
                    code.execute(1)
                    code.execute(2)
                    // The popped value must be a TrustKeyCallbackLambda, and its constructor
                    // argument target is returned to the frame.
                    code.pendingValue = (code.lastPopped as TrustKeyCallbackLambda).target
                    code.execute(3)
                }
                -1 -> next = 19
            }
            pc = next
        }
    }
}
