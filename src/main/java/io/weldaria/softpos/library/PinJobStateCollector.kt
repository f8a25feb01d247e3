/*
 * Collects PIN job states from a flow and hands them on through an opcode interpreter driven by
 * reflection. emit and handlePinState each rebuild an integer program from strings produced by the
 * companion's decode. Each then steps through that program with a PinJobStatePinEntering, whose
 * execute result picks a jump, a call, a throw or a return. emit's program can call
 * handlePinStateWith on a collector with its own continuation, and handlePinState's program can
 * call onPinStateChanged on a PinJobCallBack or read a collector's source. Both loops share the
 * companion's savedState and pendingState, and both need initData to have set encodedData and
 * keyBase first.
 */
package io.weldaria.softpos.library

import android.text.TextUtils
import android.view.ViewConfiguration
import io.weldaria.softpos.b.MethodLookup
import java.lang.reflect.Method
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.flow.FlowCollector

/**
 * Wraps a source value that handlePinState's program can push back through its -2 branch; there is
 * no other per-instance state, because savedState and pendingState live in the companion.
 */
internal class PinJobStateCollector(private val source: Any?) : FlowCollector<Any?> {

    /**
     * If emitWith returns COROUTINE_SUSPENDED, the caller stays suspended until the continuation
     * is resumed; any other return value becomes emit's result at once.
     */
    override suspend fun emit(value: Any?) {
        return suspendCoroutineUninterceptedOrReturn { continuation -> emitWith(value, continuation) }
    }

    /**
     * Returns such.result when the program reaches branch -6, which may be the suspension marker;
     * branch -15 and any error the catch does not handle end the call by throwing instead.
     */
    private fun emitWith(value: Any?, continuation: Continuation<Unit>): Any? {
        // such holds this collector, the emitted value and the continuation, and is the only
        // interpreter state for this call; a new one is built per emit, so only the companion's
        // fields carry over between calls.
        val such = PinJobStatePinEntering(this, value, continuation)
        val key = keyBase
        // Throws NullPointerException if initData has not run; the companion init block runs it
        // before the companion's members are first used.
        val data = encodedData!!
        // first serves as a decode key and, ORed with 0x49, as the seed key; because keyBase and
        // encodedData are fixed after initData, every decoded name here comes out the same on
        // every call.
        val first = data[40].toShort()
        val opsTextOut = arrayOfNulls<Any>(1)
        // decode always writes its string into the one-slot array before returning normally, which
        // the cast on the next line relies on.
        decode((key and 0x178).toShort(), first, (first.toInt() or 0x49).toByte(), opsTextOut)
        val opsText = opsTextOut[0] as String
        val opsArgumentOut = arrayOfNulls<Any>(1)
        decode((key + 4).toShort(), (key and 0x141).toShort(), (key and 0x14a).toByte(), opsArgumentOut)
        val opsArgument = opsArgumentOut[0] as String
        // parts stays unassigned if the reflective call fails, so the catch has to rethrow for the
        // code below to compile.
        val parts: Array<*>
        try {
            val targetClassOut = arrayOfNulls<Any>(1)
            decode((key and 0x3f4).toShort(), (key and 0x141).toShort(), data[37], targetClassOut)
            val targetClass = Class.forName(targetClassOut[0] as String)
            val methodNameOut = arrayOfNulls<Any>(1)
            decode(key.toShort(), data[266].toShort(), data[41], methodNameOut)
            val methodName = methodNameOut[0] as String
            val parameterTypeOut = arrayOfNulls<Any>(1)
            decode((key and 0x3f4).toShort(), (key and 0x141).toShort(), data[37], parameterTypeOut)
            val parameterType = Class.forName(parameterTypeOut[0] as String)
            // The resolved method is invoked with opsText as receiver and opsArgument as its one
            // argument; its result must be an array, or the cast throws.
            parts = targetClass.getMethod(methodName, parameterType).invoke(opsText, opsArgument) as Array<*>
        } catch (e: Throwable) {
            // Reflection wraps an exception thrown inside the invoked method in
            // InvocationTargetException; rethrowing its cause gives callers the original
            // exception, while errors without a cause pass through as they are.
            throw e.cause ?: e
        }
        // There is one opcode per element of parts; an empty parts array makes the first
        // opcodes[count] read throw, and the loop's catch rethrows that because next is 1.
        val opcodes = IntArray(parts.size)
        // The decoded class and method names are looked up again for every element and on every
        // call; nothing caches the opcode array.
        for (index in parts.indices) {
            val element = parts[index]
            val number: Int
            try {
                val innerKey = keyBase
                val innerData = encodedData!!
                val parserClassOut = arrayOfNulls<Any>(1)
                decode((innerKey and 0x3f3).toShort(), (innerKey and 0x2e).toShort(), innerData[37], parserClassOut)
                val parserClass = Class.forName(parserClassOut[0] as String)
                val parseNameOut = arrayOfNulls<Any>(1)
                decode((innerKey - 2).toShort(), (innerKey and 0x1e).toShort(), innerData[40], parseNameOut)
                val parseName = parseNameOut[0] as String
                val parseTypeOut = arrayOfNulls<Any>(1)
                decode((innerKey and 0x3f4).toShort(), (innerKey and 0x141).toShort(), innerData[37], parseTypeOut)
                val parseType = Class.forName(parseTypeOut[0] as String)
                val parsed = parserClass.getMethod(parseName, parseType).invoke(null, element)
                val valueClassOut = arrayOfNulls<Any>(1)
                decode((innerKey and 0x3f3).toShort(), (innerKey and 0x2e).toShort(), innerData[37], valueClassOut)
                val valueClass = Class.forName(valueClassOut[0] as String)
                val valueNameOut = arrayOfNulls<Any>(1)
                decode(
                    (innerKey - 3).toShort(),
                    (-innerData[303]).toShort(),
                    (-innerData[33]).toByte(),
                    valueNameOut
                )
                // The cast unboxes the returned object, so a null or non-Integer result throws
                // before opcodes[index] is set.
                number = valueClass.getMethod(valueNameOut[0] as String).invoke(parsed) as Int
            } catch (e: Throwable) {
                // The same unwrapping applies, so a bad element surfaces as the exception the
                // parsing method threw.
                throw e.cause ?: e
            }
            opcodes[index] = number
        }

        // Runs the decoded opcodes; jumps set the next position, everything else moves on by one.
        var count = 0
        // The loop ends only through the return in branch -6 or a throw; count indexes opcodes,
        // and a branch that sets count and continues skips the count = next step.
        while (true) {
            // next is fixed before execute runs, so the catch judges a failure by the position
            // whose opcode was executing.
            val next = count + 1
            try {
                // execute's return value selects the branch; any value not listed here falls
                // through to count = next and moves on by one.
                when (such.execute(opcodes[count])) {
                    -17 -> {
                        // Jump targets are indexes into opcodes; a target at or past opcodes.size
                        // throws on the next read.
                        count = 40
                        continue
                    }

                    -16 -> {
                        such.execute(28)
                        val flag = such.intResult
                        // Only 34 jumps to 32; every other value, 24 included, restarts the
                        // program at 1.
                        if (flag != 24 && flag == 34) {
                            count = 32
                            continue
                        }
                        count = 1
                        continue
                    }

                    -15 -> {
                        // such.result must hold a Throwable; it is thrown inside the try, so the
                        // catch below takes it back when next lies between 36 and 40.
                        such.execute(9)
                        throw such.result as Throwable
                    }

                    -14 -> {
                        count = 41
                        continue
                    }

                    -13 -> {
                        count = 43
                        continue
                    }

                    -12 -> {
                        such.execute(17)
                        // A zero intResult jumps to 30; any other value leaves the when and
                        // advances by one.
                        if (such.intResult == 0) {
                            count = 30
                            continue
                        }
                    }

                    -11 -> {
                        count = 10
                        continue
                    }

                    -10 -> {
                        count = 20
                        continue
                    }

                    -9 -> {
                        such.execute(17)
                        // This is the same test as -12, but the zero case jumps to 19.
                        if (such.intResult == 0) {
                            count = 19
                            continue
                        }
                    }

                    -8 -> {
                        // Reads one value, because such.count is 1, and stores execute(14)'s
                        // intResult in the shared savedState, which the -22 branch in
                        // handlePinStateWith loads back into such.count.
                        such.count = 1
                        such.execute(1)
                        such.execute(14)
                        savedState = such.intResult
                    }

                    -7 -> {
                        // Loads pendingState, written by the -23 branch in handlePinStateWith,
                        // before execute(11); because the field is shared, the value used is
                        // whatever any collector stored there last.
                        such.count = pendingState
                        such.execute(11)
                    }

                    -6 -> {
                        // This is the only normal exit; such.result becomes emitWith's return
                        // value and reaches emit's caller, even when it is the suspension marker.
                        such.execute(9)
                        return such.result
                    }

                    -5 -> {
                        count = 21
                        continue
                    }

                    -4 -> {
                        count = 12
                        continue
                    }

                    -3 -> {
                        // A such.count of 3 matches the three execute(2) reads that follow, which
                        // yield in turn a PinJobStateCollector, a nullable PinJobState and the
                        // continuation to pass on.
                        such.count = 3
                        such.execute(1)
                        such.execute(2)
                        val collector = such.result as PinJobStateCollector
                        such.execute(2)
                        val state = such.result as PinJobState?
                        such.execute(2)
                        // The nested call's return value, suspension marker included, goes into
                        // such.input and back to the program through execute(3), not straight out
                        // of emit.
                        @Suppress("UNCHECKED_CAST")
                        such.input = collector.handlePinStateWith(state, such.result as Continuation<Unit>)
                        such.execute(3)
                    }

                    -2 -> {
                        // Makes one read; such.result must be a PinJobState or null, and it is
                        // handed back unchanged through such.input and execute(3).
                        such.count = 1
                        such.execute(1)
                        such.execute(2)
                        such.input = such.result as PinJobState?
                        such.execute(3)
                    }

                    -1 -> {
                        count = 7
                        continue
                    }
                }
                // Reached by every branch that neither continues nor leaves, and by every unlisted
                // value.
                count = next
            } catch (e: Throwable) {
                // Only failures at positions 35 to 39, where next runs from 36 to 40, are handled;
                // any other error propagates out of emit.
                if (next < 36 || next > 40) {
                    throw e
                }
                // The caught Throwable reaches the program through such.input and execute(33), and
                // execution resumes at 31, so the handled range acts like a try block inside the
                // program.
                such.input = e
                such.execute(33)
                // such is not reset, so whatever the failed step left in it is still present for
                // the code at 31.
                count = 31
            }
        }
    }


    /**
     * This is the public entry for a single state; like emit, it suspends only when
     * handlePinStateWith returns the suspension marker.
     */
    suspend fun handlePinState(state: PinJobState) {
        return suspendCoroutineUninterceptedOrReturn { continuation -> handlePinStateWith(state, continuation) }
    }

    /**
     * Accepts a null state because emit's -3 branch may pass one; it builds its own program, runs
     * a when over branches -34 to -1, and leaves only through -11 or a throw.
     */
    private fun handlePinStateWith(state: PinJobState?, continuation: Continuation<Unit>): Any? {
        val such = PinJobStatePinEntering(this, state, continuation)
        val data = encodedData!!
        val first = data[40].toShort()
        val key = keyBase
        val opsTextOut = arrayOfNulls<Any>(1)
        // This decode differs from emitWith's only in its arguments for opsText, so each method
        // gets its own opcode text; the remaining steps up to the loop match emitWith's.
        decode(first, (first.toInt() or 0x144).toShort(), (key and 0x149).toByte(), opsTextOut)
        val opsText = opsTextOut[0] as String
        val opsArgumentOut = arrayOfNulls<Any>(1)
        decode((key + 4).toShort(), (key and 0x141).toShort(), (key and 0x14a).toByte(), opsArgumentOut)
        val opsArgument = opsArgumentOut[0] as String
        val parts: Array<*>
        try {
            val targetClassOut = arrayOfNulls<Any>(1)
            decode((key and 0x3f4).toShort(), (key and 0x141).toShort(), data[37], targetClassOut)
            val targetClass = Class.forName(targetClassOut[0] as String)
            val methodNameOut = arrayOfNulls<Any>(1)
            decode(key.toShort(), data[266].toShort(), data[41], methodNameOut)
            val methodName = methodNameOut[0] as String
            val parameterTypeOut = arrayOfNulls<Any>(1)
            decode((key and 0x3f4).toShort(), (key and 0x141).toShort(), data[37], parameterTypeOut)
            val parameterType = Class.forName(parameterTypeOut[0] as String)
            parts = targetClass.getMethod(methodName, parameterType).invoke(opsText, opsArgument) as Array<*>
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val opcodes = IntArray(parts.size)
        for (index in parts.indices) {
            val element = parts[index]
            val number: Int
            try {
                val innerKey = keyBase
                val innerData = encodedData!!
                val parserClassOut = arrayOfNulls<Any>(1)
                decode((innerKey and 0x3f3).toShort(), (innerKey and 0x2e).toShort(), innerData[37], parserClassOut)
                val parserClass = Class.forName(parserClassOut[0] as String)
                val parseNameOut = arrayOfNulls<Any>(1)
                decode((innerKey - 2).toShort(), (innerKey and 0x1e).toShort(), innerData[40], parseNameOut)
                val parseName = parseNameOut[0] as String
                val parseTypeOut = arrayOfNulls<Any>(1)
                decode((innerKey and 0x3f4).toShort(), (innerKey and 0x141).toShort(), innerData[37], parseTypeOut)
                val parseType = Class.forName(parseTypeOut[0] as String)
                val parsed = parserClass.getMethod(parseName, parseType).invoke(null, element)
                val valueClassOut = arrayOfNulls<Any>(1)
                decode((innerKey and 0x3f3).toShort(), (innerKey and 0x2e).toShort(), innerData[37], valueClassOut)
                val valueClass = Class.forName(valueClassOut[0] as String)
                val valueNameOut = arrayOfNulls<Any>(1)
                decode(
                    (innerKey - 3).toShort(),
                    (-innerData[303]).toShort(),
                    (-innerData[33]).toByte(),
                    valueNameOut
                )
                number = valueClass.getMethod(valueNameOut[0] as String).invoke(parsed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            opcodes[index] = number
        }

        // Runs the decoded opcodes; jumps set the next position, everything else moves on by one.
        var count = 0
        while (true) {
            val next = count + 1
            try {
                // As in emitWith, unlisted values advance by one, and every branch that continues
                // has already set count.
                when (such.execute(opcodes[count])) {
                    -34 -> {
                        count = 73
                        continue
                    }

                    -33 -> {
                        such.execute(28)
                        // Any nonzero intResult jumps to 43; zero jumps to 18.
                        if (such.intResult != 0) {
                            count = 43
                            continue
                        }
                        count = 18
                        continue
                    }

                    -32 -> {
                        count = 68
                        continue
                    }

                    -31 -> {
                        such.execute(28)
                        // Only 57 goes to 8; every other value goes to 64.
                        if (such.intResult != 57) {
                            count = 64
                            continue
                        }
                        count = 8
                        continue
                    }

                    -30 -> {
                        // This is thrown inside the try, so at positions 65 to 67 the catch below
                        // feeds it back to the program instead of leaving.
                        such.execute(9)
                        throw such.result as Throwable
                    }

                    -29 -> {
                        count = 69
                        continue
                    }

                    -28 -> {
                        count = 71
                        continue
                    }

                    -27 -> {
                        such.execute(17)
                        if (such.intResult == 0) {
                            count = 62
                            continue
                        }
                    }

                    -26 -> {
                        count = 1
                        continue
                    }

                    -25 -> {
                        count = 54
                        continue
                    }

                    -24 -> {
                        such.execute(24)
                        // Tests with execute(24) instead of execute(17); zero jumps to 53, and
                        // anything else advances.
                        if (such.intResult == 0) {
                            count = 53
                            continue
                        }
                    }

                    -23 -> {
                        // Writes the shared pendingState that emitWith's -7 branch later loads;
                        // the -15 branch below writes savedState the same way emitWith's -8 branch
                        // does.
                        such.count = 1
                        such.execute(1)
                        such.execute(14)
                        pendingState = such.intResult
                    }

                    -22 -> {
                        // Loads savedState into such.count before execute(11); the value is the
                        // one last written by either method's -8 or -15 branch.
                        such.count = savedState
                        such.execute(11)
                    }

                    -21 -> {
                        count = 74
                        continue
                    }

                    -20 -> {
                        count = 76
                        continue
                    }

                    -19 -> {
                        such.execute(17)
                        if (such.intResult == 0) {
                            count = 42
                            continue
                        }
                    }

                    -18 -> {
                        count = 21
                        continue
                    }

                    -17 -> {
                        count = 33
                        continue
                    }

                    -16 -> {
                        such.execute(17)
                        if (such.intResult == 0) {
                            count = 32
                            continue
                        }
                    }

                    -15 -> {
                        such.count = 1
                        such.execute(1)
                        such.execute(14)
                        savedState = such.intResult
                    }

                    -14 -> {
                        such.count = pendingState
                        such.execute(11)
                    }

                    -13 -> {
                        count = 13
                        continue
                    }

                    -12 -> {
                        count = 46
                        continue
                    }

                    -11 -> {
                        // Normal exit; such.result goes back through handlePinState, or into
                        // such.input in emit's -3 branch when called from there.
                        such.execute(9)
                        return such.result
                    }

                    -10 -> {
                        // Reads a public static field by reflection; both the owner class and the
                        // field name come from decode, and get(null) throws if the field turns out
                        // to be an instance field.
                        val innerKey = keyBase
                        val start = (innerKey and 0x3f9).toShort()
                        val innerData = encodedData!!
                        val ownerOut = arrayOfNulls<Any>(1)
                        decode(start, (start.toInt() and 0x17).toShort(), innerData[32], ownerOut)
                        val owner = Class.forName(ownerOut[0] as String)
                        val fieldNameOut = arrayOfNulls<Any>(1)
                        decode(
                            (innerKey - 3).toShort(),
                            innerData[7].toShort(),
                            (innerKey and 0x2d).toByte(),
                            fieldNameOut
                        )
                        // The field value reaches the program through such.input and execute(3);
                        // lookup errors here are not unwrapped and reach the loop's catch as they
                        // were thrown.
                        such.input = owner.getField(fieldNameOut[0] as String).get(null)
                        such.execute(3)
                    }

                    -9 -> {
                        count = 24
                        continue
                    }

                    -8 -> {
                        count = 34
                        continue
                    }

                    -7 -> {
                        // A such.count of 2 matches the two reads; the first result must be a
                        // PinJobCallBack and the second a non-null PinJobState, or the casts
                        // throw.
                        such.count = 2
                        such.execute(1)
                        such.execute(2)
                        val callback = such.result as PinJobCallBack
                        such.execute(2)
                        // The callback runs synchronously on the current thread inside the
                        // interpreter loop, and nothing from it is stored back into such.
                        callback.onPinStateChanged(such.result as PinJobState)
                    }

                    -6 -> {
                        count = 11
                        continue
                    }

                    -5 -> {
                        count = 55
                        continue
                    }

                    -4 -> {
                        // Tests with execute(5); zero jumps to 7, and anything else falls through.
                        such.execute(5)
                        if (such.intResult == 0) {
                            count = 7
                            continue
                        }
                    }

                    -3 -> {
                        // Passes one value read from such to a static method resolved through
                        // MethodLookup, then hands that method's result back through such.input
                        // and execute(3).
                        such.count = 1
                        such.execute(1)
                        such.execute(2)
                        val argument = such.result
                        val resolved: Any?
                        try {
                            // A cached Method is used when getCached returns one; the
                            // ViewConfiguration, Process and TextUtils calls below run only when
                            // it returns null.
                            var method = MethodLookup.getCached(-1769675949)
                            if (method == null) {
                                // These arguments are computed at run time; the sign of
                                // getElapsedCpuTime turns the third one into 39, 40 or 41.
                                val first = 3844 - (ViewConfiguration.getTouchSlop() shr 8)
                                val marker = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar()
                                val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                                // The parameter list holds one class from MethodLookup.findClass;
                                // invoke(null, argument) below needs the found method to be static
                                // and to take that one argument.
                                method = MethodLookup.findMethod(
                                    first,
                                    marker,
                                    (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 40,
                                    41243160,
                                    false,
                                    "rs_9c18c120",
                                    arrayOf<Class<*>>(
                                        MethodLookup.findClass(
                                            3843 - TextUtils.lastIndexOf("", '0', 0, 0),
                                            (ViewConfiguration.getTouchSlop() shr 8).toChar(),
                                            (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 41
                                        ) as Class<*>
                                    )
                                )
                            }
                            resolved = (method as Method).invoke(null, argument)
                        } catch (e: Throwable) {
                            // Unwraps InvocationTargetException in the same way as the opcode
                            // setup does, so callers see the static method's own exception.
                            throw e.cause ?: e
                        }
                        such.input = resolved
                        such.execute(3)
                    }

                    -2 -> {
                        // Reads one value, which must be a PinJobStateCollector, and hands back
                        // that collector's source; this is the only place where source is read.
                        such.count = 1
                        such.execute(1)
                        such.execute(2)
                        such.input = (such.result as PinJobStateCollector).source
                        such.execute(3)
                    }

                    -1 -> {
                        count = 15
                        continue
                    }
                }
                count = next
            } catch (e: Throwable) {
                // Here positions 65 to 67, where next runs from 66 to 68, form the handled range;
                // a failure there goes through execute(33) and resumes at 63, and any other
                // failure leaves handlePinState.
                if (next < 66 || next > 68) {
                    throw e
                }
                such.input = e
                such.execute(33)
                // Resumes at 63 without resetting such, like emitWith's handler does at 31.
                count = 63
            }
        }
    }


    /**
     * Holds what every instance shares: the encoded bytes, the key that all decode arguments
     * derive from, and the two state slots that the interpreter loops pass between emit and
     * handlePinState.
     */
    companion object {
        /**
         * Declared with its initializer above the init block, so the 0 is assigned first and
         * initData's 255 is not overwritten; moving this or encodedData below init would reset
         * both after initData ran.
         */
        private var keyBase = 0
        private var encodedData: ByteArray? = null

        init {
            initData()
        }

        /**
         * These initializers run after init, which does no harm because initData does not touch
         * them; every collector reads and writes them without synchronization.
         */
        private var savedState = 0
        private var pendingState = 1

        /**
         * Sets encodedData and then keyBase; decode reads encodedData and the callers derive
         * decode arguments from keyBase, so both must be set before any decode call, and calling
         * this again only reassigns the same literal values.
         */
        internal fun initData() {
            encodedData =
                byteArrayOf(
                    53,
                    95,
                    -118,
                    -67,
                    -5,
                    4,
                    -9,
                    7,
                    -2,
                    -6,
                    5,
                    -2,
                    -7,
                    6,
                    -11,
                    9,
                    -2,
                    -8,
                    7,
                    -2,
                    -9,
                    8,
                    -2,
                    -10,
                    9,
                    -12,
                    10,
                    -2,
                    -11,
                    10,
                    -2,
                    -12,
                    11,
                    -13,
                    11,
                    -2,
                    -13,
                    12,
                    -2,
                    -5,
                    0,
                    3,
                    -2,
                    -5,
                    -1,
                    4,
                    -6,
                    0,
                    3,
                    -13,
                    11,
                    -2,
                    -5,
                    -2,
                    5,
                    -6,
                    0,
                    3,
                    -13,
                    11,
                    -2,
                    -5,
                    -3,
                    6,
                    -6,
                    0,
                    3,
                    -13,
                    11,
                    -2,
                    -5,
                    -3,
                    6,
                    -2,
                    -5,
                    -4,
                    7,
                    -6,
                    -2,
                    5,
                    -6,
                    -3,
                    6,
                    -6,
                    -5,
                    8,
                    -2,
                    -5,
                    -5,
                    8,
                    -6,
                    -6,
                    9,
                    -2,
                    -5,
                    -6,
                    9,
                    -2,
                    -5,
                    -7,
                    10,
                    -2,
                    -5,
                    -8,
                    11,
                    -2,
                    -5,
                    -8,
                    11,
                    -2,
                    -5,
                    -4,
                    7,
                    -6,
                    -8,
                    11,
                    -6,
                    -9,
                    12,
                    -6,
                    -5,
                    8,
                    -2,
                    -5,
                    -5,
                    8,
                    -6,
                    -6,
                    9,
                    -2,
                    -5,
                    -9,
                    12,
                    -2,
                    -6,
                    1,
                    3,
                    -2,
                    -6,
                    0,
                    4,
                    -7,
                    1,
                    3,
                    -7,
                    0,
                    4,
                    -2,
                    -5,
                    -3,
                    6,
                    -2,
                    -6,
                    -1,
                    5,
                    -7,
                    -1,
                    5,
                    -7,
                    -2,
                    6,
                    -2,
                    -6,
                    -2,
                    6,
                    -6,
                    -6,
                    9,
                    -2,
                    -6,
                    -3,
                    7,
                    -2,
                    -6,
                    -4,
                    8,
                    -2,
                    -6,
                    -5,
                    9,
                    -2,
                    -6,
                    -5,
                    9,
                    -2,
                    -5,
                    -4,
                    7,
                    -7,
                    -4,
                    8,
                    -7,
                    -5,
                    9,
                    -2,
                    -5,
                    -5,
                    8,
                    -6,
                    -6,
                    9,
                    -2,
                    -6,
                    -6,
                    10,
                    -2,
                    -6,
                    -7,
                    11,
                    -2,
                    -6,
                    -8,
                    12,
                    -2,
                    -7,
                    2,
                    3,
                    -12,
                    10,
                    -2,
                    -11,
                    10,
                    -7,
                    -6,
                    10,
                    -2,
                    -12,
                    11,
                    -2,
                    -7,
                    1,
                    4,
                    -7,
                    -8,
                    12,
                    -2,
                    -7,
                    0,
                    5,
                    -8,
                    2,
                    3,
                    -2,
                    -7,
                    0,
                    5,
                    -2,
                    -7,
                    -1,
                    6,
                    -8,
                    1,
                    4,
                    -2,
                    -7,
                    -2,
                    7,
                    -8,
                    0,
                    5,
                    -2,
                    -7,
                    -2,
                    8,
                    -22,
                    20,
                    50,
                    -63,
                    10,
                    -14,
                    6,
                    56,
                    -38,
                    -34,
                    1,
                    8,
                    -6,
                    6,
                    2,
                    3,
                    2,
                    -12,
                    8,
                    -22,
                    20,
                    50,
                    -63,
                    10,
                    -14,
                    6,
                    56,
                    -28,
                    -38,
                    -7,
                    14,
                    -3,
                    1,
                    -14,
                    20,
                    -12,
                    -10,
                    15,
                    21,
                    -24,
                    -6,
                    -7,
                    29,
                    -12,
                    -12,
                    -10,
                    15,
                    -5,
                    -6,
                    7,
                    2,
                    -6,
                    63,
                    -40,
                    -26,
                    4,
                    -12,
                    -6,
                    -6,
                    -2,
                    18,
                    -14,
                    10,
                    -3,
                    -5,
                    4,
                    -9,
                    7,
                    -12,
                    10,
                    -2,
                    -6,
                    5,
                    -8,
                    -2,
                    7,
                    -2,
                    -7,
                    6,
                    -2,
                    -8,
                    7,
                    -6,
                    0,
                    3,
                    -13,
                    11,
                    -2,
                    -9,
                    8,
                    -8,
                    -3,
                    8,
                    -2,
                    -10,
                    9,
                    -2,
                    -11,
                    10,
                    -8,
                    -4,
                    9,
                    -7,
                    -5,
                    9,
                    -2,
                    -12,
                    11,
                    -6,
                    -6,
                    9,
                    -2,
                    -13,
                    12,
                    -2,
                    -5,
                    0,
                    3,
                    -2,
                    -5,
                    -1,
                    4,
                    -2,
                    -5,
                    -1,
                    4,
                    -2,
                    -11,
                    10,
                    -8,
                    -5,
                    10,
                    -8,
                    -6,
                    11,
                    -8,
                    -7,
                    12,
                    -6,
                    -5,
                    8,
                    -2,
                    -12,
                    11,
                    -6,
                    -6,
                    9,
                    -2,
                    -5,
                    -2,
                    5,
                    -2,
                    -5,
                    -3,
                    6,
                    -2,
                    -5,
                    -4,
                    7,
                    -2,
                    -5,
                    -5,
                    8,
                    -9,
                    3,
                    3,
                    -2,
                    -6,
                    5,
                    -8,
                    -2,
                    7,
                    -2,
                    -7,
                    6,
                    -9,
                    2,
                    4,
                    -9,
                    1,
                    5,
                    -13,
                    11,
                    -2,
                    -8,
                    7,
                    -2,
                    -5,
                    -6,
                    9,
                    -9,
                    0,
                    6,
                    -2,
                    -5,
                    -7,
                    10,
                    -9,
                    -1,
                    7,
                    -2,
                    -5,
                    -7
                )
            // Every decode key in the class is derived from this value through masks and small
            // offsets, so changing it changes every decoded name.
            keyBase = 255
        }

        // Rebuilds a string from encodedData: every byte is the previous one minus the stored step minus one.
        private fun decode(lengthKey: Short, offsetKey: Short, seedKey: Byte, out: Array<Any?>) {
            // index is where the step bytes start, 328 minus offsetKey, so an offsetKey of 300
            // starts at byte 28; value is replaced by the seed below when data is present.
            var index = 328 - offsetKey
            var value = index
            // seed is the first output byte, 118 minus seedKey, so a seedKey of 18 gives 100.
            val seed = 118 - seedKey
            val data = encodedData
            // length has to be at least 1; a lengthKey of 260 makes the first store below throw,
            // and a larger one makes ByteArray throw.
            val length = 260 - lengthKey
            val bytes = ByteArray(length)
            var position = 0
            var step = length
            var done = false
            // When encodedData is null, no seed is stored; the loop starts from value = index and
            // step = length, and data!! throws on the second byte unless length is 1.
            if (data != null) {
                value = seed
                bytes[position] = value.toByte()
                // A one-byte result stops here without reading a step; otherwise length minus 1
                // step bytes are read, from index up to index plus length minus 2.
                done = ++position == length
                if (!done) {
                    step = data[index].toInt()
                }
            }
            while (!done) {
                // For example, seed 100 with steps 3 and -2 gives 100, then 100 - 3 - 1 = 96, then
                // 96 + 2 - 1 = 97; each value is cut to a byte, so results outside -128..127 wrap.
                value = value - step - 1
                index++
                bytes[position] = value.toByte()
                // The length check comes before the next step is read, so the loop never reads
                // past the last step byte it needs.
                if (++position == length) {
                    break
                }
                step = data!![index].toInt()
            }
            // Each byte becomes one char with a zero high byte.
            out[0] = String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
        }
    }
}
