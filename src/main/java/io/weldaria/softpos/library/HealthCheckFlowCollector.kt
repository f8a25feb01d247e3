/*
 * A FlowCollector whose emit suspends on its raw continuation and runs a table-driven dispatch
 * loop. The loop's codes are built at call time: decode derives text from a shared byte table, and
 * parseCodes turns that text into ints through reflection. Each code is fed to a fresh
 * CollectorFrame, and the selector it returns picks a branch. One branch of emitWithContinuation
 * pops a collector, pin state and continuation and calls handlePinJobState. That second loop tests
 * for PinJobState.Pin.Entering, pushes ReaderJobState.Pin.Entering and invokes a method found
 * through MethodLookup. The companion's initTable must have set stringTable and seed before any
 * decode, and storedResult and storedEmitResult carry values between the two loops.
 */
package io.weldaria.softpos.library

import android.graphics.Color
import android.view.ViewConfiguration
import io.weldaria.softpos.b.MethodLookup
import java.lang.reflect.Method
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.flow.FlowCollector

/**
 * Holds source only so the handlePinJobState branch that pops a collector can push its source back
 * onto the frame; each call builds its own CollectorFrame, while the shared counters live in the
 * companion.
 */
internal class HealthCheckFlowCollector<T> internal constructor(private val source: Any?) : FlowCollector<T> {

    /**
     * suspendCoroutineUninterceptedOrReturn hands the raw continuation to the loop; if the loop
     * returns COROUTINE_SUSPENDED the caller suspends and is resumed later through that
     * continuation, otherwise the returned value completes emit at once.
     */
    override suspend fun emit(value: T) {
        return suspendCoroutineUninterceptedOrReturn<Unit> { continuation ->
            emitWithContinuation(value, continuation)
        }
    }

    private fun emitWithContinuation(value: Any?, continuation: Continuation<*>): Any? {
        // The frame starts with this collector, the emitted value and the continuation, which
        // later branches pop back out, such as the three-value pop before handlePinJobState.
        val frame = CollectorFrame(this, value, continuation)
        val key = seed
        // With seed at 106 after initTable, 106 and 0x1d0 keeps only bit 64, so decode builds a
        // code text of 240 - 64 = 176 bytes.
        val codeLength = (key and 0x1d0).toShort()
        val table = stringTable!!
        val codeOffset = table[213].toShort()
        val codeText = decode(codeLength, (codeLength.toInt() or 9).toByte(), codeOffset)
        var index = 0
        // 106 or 0x85 gives 239, so partsArgument is a single character (240 - 239 = 1), which
        // decode returns before reading the table; handlePinJobState derives it the same way.
        val argLength = (key or 0x85).toShort()
        val argStart = (argLength.toInt() and 0x15a).toByte()
        val partsArgument = decode(argLength, argStart, (argStart.toInt() or 0x34).toShort())
        // Codes are parsed again on every call; if parsing yields no parts, the first codes[index]
        // read throws with next at 1, outside both catch ranges, so it reaches the caller.
        val codes = parseCodes(codeText, partsArgument, key, table)

        // Each code drives one step of the frame; the step's result picks the next code.
        while (true) {
            // next is the fall-through target; branches that jump set index and continue, which
            // skips the index = next assignment at the bottom of the try.
            val next = index + 1
            try {
                // step consumes one code and returns a selector; any selector without a branch
                // here, and branches that do not jump, advance to the following code.
                when (frame.step(codes[index])) {
                    -20 -> {
                        index = 50
                        continue
                    }
                    -19 -> {
                        frame.step(29)
                        val result = frame.result
                        // result != 0 && result == 1 reduces to result == 1: a 1 restarts at code
                        // 1, anything else goes to code 37.
                        if (result != 0 && result == 1) {
                            index = 1
                            continue
                        }
                        index = 37
                        continue
                    }
                    -18 -> {
                        index = 45
                        continue
                    }
                    -17 -> {
                        frame.step(29)
                        val result = frame.result
                        index = 22
                        // Only a result of 74 jumps to code 9; every other result, including 37,
                        // goes to code 22.
                        if (result != 37 && result == 74) {
                            index = 9
                        }
                        continue
                    }
                    -16 -> {
                        index = 51
                        continue
                    }
                    -15 -> {
                        index = 53
                        continue
                    }
                    -14 -> {
                        frame.step(37)
                        // step(37) acts as a test: zero jumps to code 35, non-zero falls through
                        // to index = next.
                        if (frame.result == 0) {
                            index = 35
                            continue
                        }
                    }
                    -13 -> {
                        frame.operand = 1
                        frame.step(1)
                        frame.step(2)
                        // Hands the popped value's hashCode to step(3) through operand; a null on
                        // top makes !! throw, and the catch below then routes that by next.
                        frame.operand = frame.popped!!.hashCode()
                        frame.step(3)
                    }
                    -12 -> {
                        frame.step(12)
                        // The throw happens inside the try, so the catch may still send it to code
                        // 21 or 36 instead of out of the method.
                        throw frame.popped as Throwable
                    }
                    -11 -> {
                        index = 46
                        continue
                    }
                    -10 -> {
                        index = 48
                        continue
                    }
                    -9 -> {
                        frame.step(37)
                        // Same test as the -14 branch, but a zero result goes to code 20.
                        if (frame.result == 0) {
                            index = 20
                            continue
                        }
                    }
                    -8 -> {
                        frame.operand = 1
                        frame.step(1)
                        frame.step(19)
                        // storedEmitResult is companion state shared by all instances;
                        // handlePinJobState reads it in its -19 branch, so the value seen there
                        // comes from whichever emit stored last.
                        storedEmitResult = frame.result
                    }
                    -7 -> {
                        // Feeds back storedResult, written by the -20 branch of handlePinJobState
                        // and 0 until then.
                        frame.operand = storedResult
                        frame.step(3)
                    }
                    -6 -> {
                        frame.step(12)
                        // The normal exit: the popped value becomes emit's outcome, so it may be
                        // COROUTINE_SUSPENDED as well as a plain result.
                        return frame.popped
                    }
                    -5 -> {
                        index = 27
                        continue
                    }
                    -4 -> {
                        index = 11
                        continue
                    }
                    -3 -> {
                        frame.operand = 3
                        frame.step(1)
                        frame.step(2)
                        // Pops are taken as collector, pin state and continuation; the casts throw
                        // ClassCastException if the frame holds other types, and the call's result
                        // is pushed for step(6).
                        val collector = frame.popped as HealthCheckFlowCollector<*>
                        frame.step(2)
                        val pinState = frame.popped as PinJobState?
                        frame.step(2)
                        @Suppress("UNCHECKED_CAST")
                        frame.pushed = collector.handlePinJobState(
                            pinState,
                            frame.popped as Continuation<in Unit>?
                        )
                        frame.step(6)
                    }
                    -2 -> {
                        frame.operand = 1
                        frame.step(1)
                        frame.step(2)
                        // The cast to PinJobState? makes a value of another type fail here; null
                        // passes the nullable cast.
                        frame.pushed = frame.popped as PinJobState?
                        frame.step(6)
                    }
                    -1 -> {
                        index = 6
                        continue
                    }
                }
                index = next
            } catch (e: Throwable) {
                // A failure at index 24 gives next 25 and resumes at code 21; one at index 42
                // gives next 43 and resumes at 36; any other failure leaves the method.
                if (next in 23..27) {
                    index = 21
                } else {
                    if (next < 41 || next > 45) {
                        throw e
                    }
                    index = 36
                }
                // The exception is pushed before step(32), so the frame holds it when the loop
                // resumes at the chosen code.
                frame.pushed = e
                frame.step(32)
            }
        }
    }

    /**
     * Runs a second code sequence on a fresh frame seeded with the pin state and continuation;
     * emit's -3 branch calls it on a collector popped from the frame, which need not be this one.
     */
    fun handlePinJobState(state: PinJobState?, continuation: Continuation<in Unit>?): Any? {
        val frame = CollectorFrame(this, state, continuation)
        val table = stringTable!!
        // The length here comes from table[213], the byte that emit uses as its offset, so the two
        // loops parse different code texts from the same table.
        val codeLength = table[213].toShort()
        val codeStart = (codeLength.toInt() or 0x49).toByte()
        val codeText = decode(codeLength, codeStart, (codeStart.toInt() or 0x124).toShort())
        val key = seed
        val argLength = (key or 0x85).toShort()
        val argStart = (argLength.toInt() and 0x15a).toByte()
        val partsArgument = decode(argLength, argStart, (argStart.toInt() or 0x34).toShort())
        val codes = parseCodes(codeText, partsArgument, key, table)

        var index = 0
        while (true) {
            // Here index = next sits after the try, so the catch and the -30 branch steer the
            // following code by rewriting next instead of index.
            var next = index + 1
            try {
                when (frame.step(codes[index])) {
                    -31 -> {
                        index = 66
                        continue
                    }
                    -30 -> {
                        frame.step(29)
                        val result = frame.result
                        next = 28
                        // A result of 1 jumps to code 40; any other result continues at code 28
                        // rather than index + 1.
                        if (result != 0 && result == 1) {
                            index = 40
                            continue
                        }
                    }
                    -29 -> {
                        index = 61
                        continue
                    }
                    -28 -> {
                        frame.step(29)
                        // A non-zero result goes to code 21 and zero goes to code 6; this branch
                        // never falls through.
                        if (frame.result != 0) {
                            index = 21
                            continue
                        }
                        index = 6
                        continue
                    }
                    -27 -> {
                        index = 26
                        continue
                    }
                    -26 -> {
                        index = 55
                        continue
                    }
                    -25 -> {
                        frame.step(5)
                        // A zero from step(5) jumps to code 53; the -21 and -3 branches run the
                        // same test with targets 38 and 5.
                        if (frame.result == 0) {
                            index = 53
                            continue
                        }
                    }
                    -24 -> {
                        frame.step(12)
                        throw frame.popped as Throwable
                    }
                    -23 -> {
                        index = 67
                        continue
                    }
                    -22 -> {
                        index = 69
                        continue
                    }
                    -21 -> {
                        frame.step(5)
                        if (frame.result == 0) {
                            index = 38
                            continue
                        }
                    }
                    -20 -> {
                        frame.operand = 1
                        frame.step(1)
                        frame.step(19)
                        // Saved for emit's -7 branch; like storedEmitResult, it is shared by all
                        // collectors.
                        storedResult = frame.result
                    }
                    -19 -> {
                        // Reads the value that emit's -8 branch saved, 1 from the companion init
                        // until then.
                        frame.operand = storedEmitResult
                        frame.step(3)
                    }
                    -18 -> {
                        index = 1
                        continue
                    }
                    -17 -> {
                        frame.step(12)
                        return frame.popped
                    }
                    -16 -> {
                        index = 45
                        continue
                    }
                    -15 -> {
                        // Reads a static field resolved through the string table.
                        val nameLength: Short = 229
                        val latest = stringTable!!
                        val ownerStart = (-latest[6]).toByte()
                        val ownerOffset = (-latest[306]).toShort()
                        val fieldOwner = Class.forName(decode(nameLength, ownerStart, ownerOffset))
                        val fieldStart = (latest[333] - 1).toByte()
                        val fieldOffset = latest[24].toShort()
                        val fieldName = decode(232, fieldStart, fieldOffset)
                        // get(null) reads a static field; an unknown class or field throws here,
                        // and the catch routes that like any other failure.
                        frame.pushed = fieldOwner.getField(fieldName).get(null)
                        frame.step(6)
                    }
                    -14 -> {
                        index = 30
                        continue
                    }
                    -13 -> {
                        index = 18
                        continue
                    }
                    -12 -> {
                        index = 17
                        continue
                    }
                    -11 -> {
                        frame.step(10)
                        // A zero from step(10) jumps to code 16; otherwise next, still index + 1
                        // here, is taken.
                        if (frame.result == 0) {
                            index = 16
                            continue
                        }
                        index = next
                        continue
                    }
                    -10 -> {
                        // Calls a static no-argument method resolved through the string table.
                        val nameLength: Short = 199
                        val staticResult = try {
                            val latest = stringTable!!
                            val ownerStart = (-latest[6]).toByte()
                            val owner = Class.forName(decode(nameLength, ownerStart, 78))
                            val methodStart = (-latest[31]).toByte()
                            val methodOffset = (latest[329] + 1).toShort()
                            owner.getMethod(decode(218, methodStart, methodOffset)).invoke(null)
                        } catch (e: Throwable) {
                            // Reflection wraps a thrown exception in InvocationTargetException, so
                            // rethrowing its cause passes on the original; a throwable with no
                            // cause is rethrown unchanged.
                            throw e.cause ?: e
                        }
                        frame.pushed = staticResult
                        frame.step(6)
                    }
                    -9 -> {
                        frame.operand = 3
                        frame.step(1)
                        frame.step(2)
                        // The receiver stays untyped; it is used only as the target of the
                        // resolved method.
                        val receiver = frame.popped
                        frame.step(2)
                        val readerState = frame.popped as ReaderJobState?
                        frame.step(2)
                        val readerContinuation = frame.popped as Continuation<*>?
                        val result: Any?
                        try {
                            // The cache is tried first, and resolveMethod runs only when it
                            // returns null; the Method is requested with ReaderJobState and
                            // Continuation parameters.
                            var method = MethodLookup.getCached(-1774367116)
                            if (method == null) {
                                // Color.rgb(0, 0, 0) is -16777216, so the char argument is 0; a
                                // touch slop under 256 makes the first argument 67, and a
                                // long-press timeout under 65536 makes the third 37.
                                method = MethodLookup.resolveMethod(
                                    (ViewConfiguration.getWindowTouchSlop() shr 8) + 67,
                                    (-16777216 - Color.rgb(0, 0, 0)).toChar(),
                                    37 - (ViewConfiguration.getLongPressTimeout() shr 16),
                                    46989119,
                                    false,
                                    "",
                                    arrayOf<Class<*>>(ReaderJobState::class.java, Continuation::class.java)
                                )
                            }
                            // Called on the popped receiver with the popped state and
                            // continuation; its return value is pushed for step(6).
                            result = (method as Method).invoke(receiver, readerState, readerContinuation)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        frame.pushed = result
                        frame.step(6)
                    }
                    -8 -> {
                        frame.operand = 1
                        frame.step(1)
                        frame.step(2)
                        frame.pushed = frame.popped as ReaderJobState?
                        frame.step(6)
                    }
                    -7 -> {
                        // A constant push; unlike the -9 branch, nothing is popped first.
                        frame.pushed = ReaderJobState.Pin.Entering
                        frame.step(6)
                    }
                    -6 -> {
                        frame.operand = 1
                        frame.step(1)
                        frame.step(2)
                        // The cast requires the popped value to be a HealthCheckFlowCollector,
                        // whose source is then pushed.
                        frame.pushed = (frame.popped as HealthCheckFlowCollector<*>).source
                        frame.step(6)
                    }
                    -5 -> {
                        index = 62
                        continue
                    }
                    -4 -> {
                        index = 64
                        continue
                    }
                    -3 -> {
                        frame.step(5)
                        if (frame.result == 0) {
                            index = 5
                            continue
                        }
                    }
                    -2 -> {
                        frame.operand = 1
                        frame.step(1)
                        frame.step(2)
                        // Turns the type test into 0 or 1 for step(3); null and every other
                        // PinJobState give 0.
                        frame.operand = if (frame.popped is PinJobState.Pin.Entering) 1 else 0
                        frame.step(3)
                    }
                    -1 -> {
                        index = 23
                        continue
                    }
                }
            } catch (e: Throwable) {
                // A failure at index 42 gives next 43 and resumes at code 39; one at index 57
                // gives next 58 and resumes at 54; other failures leave the method.
                if (next in 41..45) {
                    next = 39
                } else {
                    if (next < 56 || next > 61) {
                        throw e
                    }
                    next = 54
                }
                frame.pushed = e
                frame.step(32)
            }
            index = next
        }
    }

    // Splits the decoded code text through reflection and turns every part into an int.
    private fun parseCodes(codeText: String, partsArgument: String, key: Int, table: ByteArray): IntArray {
        // 240 - 224 gives 16-character names; the same decode call serves the owner class and the
        // argument type, so the method is looked up with its own class as parameter type.
        val nameLength: Short = 224
        val parts: Array<Any?>
        try {
            val ownerStart = table[274]
            val partsOwner = Class.forName(decode(nameLength, ownerStart, (ownerStart.toInt() or 0x72).toShort()))
            val methodStart = table[10]
            val partsMethodName = decode((key or 0x81).toShort(), methodStart, (methodStart.toInt() or 0x6c).toShort())
            val argStart = table[274]
            val argType = Class.forName(decode(nameLength, argStart, (argStart.toInt() or 0x72).toShort()))
            @Suppress("UNCHECKED_CAST")
            parts = partsOwner.getMethod(partsMethodName, argType).invoke(codeText, partsArgument) as Array<Any?>
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        // Each part passes through a static method on one class, then a no-argument method on that
        // result must yield an Int; a failing part throws its cause out, so either all codes are
        // returned or none.
        val codes = IntArray(parts.size)
        for (position in parts.indices) {
            val code: Int
            try {
                // Table and seed are read again for each part instead of coming from the
                // parameters.
                val latest = stringTable!!
                val latestKey = seed
                val parserStart = latest[274]
                val parserClass = Class.forName(decode(223, parserStart, (latestKey + 1).toShort()))
                val parseStart = latest[213]
                val parseName = decode(233, parseStart, (parseStart.toInt() or 0x5b).toShort())
                val parseArgStart = latest[274]
                val parseArgType = Class.forName(
                    decode(nameLength, parseArgStart, (parseArgStart.toInt() or 0x72).toShort())
                )
                val parsed = parserClass.getMethod(parseName, parseArgType).invoke(null, parts[position])
                val valueStart = latest[274]
                val valueClass = Class.forName(decode(223, valueStart, (latestKey + 1).toShort()))
                val valueNameStart = latest[281]
                code = valueClass.getMethod(decode(232, valueNameStart, 85)).invoke(parsed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            codes[position] = code
        }
        return codes
    }

    companion object {
        /**
         * Only initTable sets stringTable and seed; decode reads the table, and every derived
         * length in this class assumes the seed that initTable set.
         */
        private var stringTable: ByteArray? = null
        private var seed: Int
        private var storedResult: Int
        private var storedEmitResult: Int

        init {
            // The 0 is overwritten by initTable at once; the stored results then start at 0 and 1
            // until a loop branch replaces them.
            seed = 0
            initTable()
            storedResult = 0
            storedEmitResult = 1
        }

        @JvmStatic
        internal fun initTable() {
            // Direct reads reach index 333, and decode reads further along the table starting from
            // 369 - offset.
            val bytes = ByteArray(544)
            System.arraycopy("".toByteArray(charset("")), 0, bytes, 0, 544)
            stringTable = bytes
            // seed is set after stringTable, so the table is in place before any length is derived
            // from the seed.
            seed = 106
        }

        // Rebuilds a string by walking the string table backwards from the given offset.
        private fun decode(length: Short, start: Byte, offset: Short): String {
            // The first output byte is 118 - start, and table reads start at 369 - offset and move
            // upward one index per further output byte.
            var value = 118 - start
            var index = 368 - offset
            val table = stringTable
            // Output length is 240 - length, so length must stay below 240; a length of 239 yields
            // a single byte.
            val bytes = ByteArray(240 - length)
            val last = 239 - length
            var position = -1
            // With no table, only a one-byte result avoids table!!, because the loop returns
            // before its first table read.
            if (table == null) {
                value = last + -index - 3
                position = -1
            }
            while (true) {
                index++
                position++
                bytes[position] = value.toByte()
                if (position == last) {
                    // ISO_8859_1 maps each byte to exactly one char, so the string has 240 -
                    // length characters.
                    return String(bytes, Charsets.ISO_8859_1)
                }
                // Each next value is the previous one minus the table byte minus 3; the Int may
                // leave the byte range, and toByte keeps only its low eight bits.
                value = value + -table!![index] - 3
            }
        }
    }
}
