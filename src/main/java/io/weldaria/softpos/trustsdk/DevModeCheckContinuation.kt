/*
 * Runs one resumption of a coroutine by interpreting an int program. invokeSuspend wraps this
 * continuation and the incoming value in a TrustErrorSecurityErrorDevModeEnabledError frame. It
 * rebuilds class and method names from the companion byte table with decodeString, then uses
 * reflection to fetch a token array and turn each token into an opcode. The loop hands each opcode
 * to the frame's step, and the code returned picks a jump, a reflective call, a field read or
 * write, a return or a throw. The companion init must fill the table and lastStateCache before any
 * decode.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package io.weldaria.softpos.trustsdk

import android.view.Gravity
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import shield.runtime.reflect.loader.ReflectionLoader

/**
 * Coroutine continuation whose resumption runs the interpreter in invokeSuspend. wrappedCompletion
 * is held beside the completion given to ContinuationImpl, and opcode -6 reads it back from a
 * continuation the frame yields. The unchecked cast lets a continuation typed on this class reach
 * a superclass that expects Continuation<Any?>.
 */
class DevModeCheckContinuation(
    private var wrappedCompletion: Any?,
    completion: Continuation<in DevModeCheckContinuation>?
) : ContinuationImpl(completion as Continuation<Any?>?) {

    @JvmField
    var stateValue: Any? = null
    /**
     * Set by opcode -2 to the second object the frame yields, on the continuation named by the
     * first.
     */
    @JvmField
    var tempValue: Any? = null
    @JvmField
    var continuationArg: Any? = null
    /**
     * Written by opcode -5 from the frame's intResult and read back by opcode -3, so an int
     * survives between steps on the continuation object itself.
     */
    @JvmField
    var resultCode: Int = 0
    @JvmField
    var nextState: Any? = null
    @JvmField
    var pendingValue: Any? = null

    /**
     * Companion fields are static and shared by every instance, so a write made by one resumption
     * is seen by all later ones.
     */
    companion object {
        /**
         * Key for most decodeString calls in invokeSuspend. It stays 0 until initEncodedData sets
         * it to 64, after which key - 2 is 62, key or 7 is 71, key or 10 is 74 and key - 3 is 61.
         */
        private var lastStateCache: Int = 0
        private var encodedBytes: ByteArray? = null
        /**
         * Overwritten by opcode -13 with the frame's intResult.
         */
        private var keyOffset: Int = 0
        /**
         * Starts at 1 and is handed to the frame as intOperand by opcode -12.
         */
        private var initialFlag: Int = 1

        /**
         * Runs once when the class is first used, so the table and lastStateCache are in place
         * before invokeSuspend can call decodeString.
         */
        init {
            encodedBytes = null
            initEncodedData()
            keyOffset = 0
            initialFlag = 1
        }

        // Rebuilds one obfuscated string from encodedBytes and stores it in output[0].
        private fun decodeString(offset: Int, length: Byte, key: Short, output: Array<Any?>) {
            // The output holds 177 - offset bytes, and the first byte is length + 44. Each later
            // byte is the previous one minus data[pos] plus 2, with pos starting at 221 - key and
            // rising by one per byte. Offset 161 yields 16 bytes from 15 table entries, while
            // offset 176 yields one byte and reads no entry.
            var pos = 221 - key
            var result = length + 44
            val data = encodedBytes
            // offset must be at most 176: 177 gives an empty array that the first store overruns,
            // and anything larger gives a negative size.
            val dest = ByteArray(177 - offset)
            val last = 176 - offset
            var written = -1
            if (data == null) {
                result = pos + -result + 2
                pos++
                written = -1
            }
            while (true) {
                written++
                dest[written] = result.toByte()
                // The test follows the store, so the byte at index last is written before
                // returning, and the table is read only between bytes.
                if (written == last) {
                    // Each byte becomes the char with the same low 8 bits.
                    output[0] = String(CharArray(dest.size) { (dest[it].toInt() and 0xFF).toChar() })
                    return
                }
                // result is an Int and may leave the byte range; only its low 8 bits are kept when
                // the next byte is stored.
                result = result + -data!![pos] + 2
                pos++
            }
        }

        /**
         * Each entry acts as a running difference in decodeString, so changing one entry shifts
         * every later byte of each string that passes over it.
         */
        private fun initEncodedData() {
            encodedBytes = byteArrayOf(
                29, -127, -46, 6, -2, 7, -3, 7, -6, 10, 1, -3, 8, -8, 12, 1, -4, 9, 1, -5, 10, -9, 13,
                1, -6, 11, -3, 7, 1, -7, 12, -3, 3, 6, -3, 3, 6, -3, 7, 1, -8, 13, 1, -9, 14, 1, -10, 15, -3, 2, 7, -3,
                1, 8, -3, 0, 9, 1, -2, 3, 6, -3, -1, 10, 1, -2, 2, 7, 1, -2, 1, 8, -3, -3, 12, -3, -4, 13, -3, -5, 14,
                1, -2, 0, 9, -3, 2, 7, -3, -6, 15, 1, -2, -1, 10, 1, -2, -2, 11, 1, -2, -3, 12, 1, -2, -4, 13, -3, -1,
                10, -3, 3, 6, 1, -2, -5, 14, -3, 0, 9, 1, -2, 2, 7, 1, -2, 1, 8, -4, 3, 7, -3, -4, 13, -4, 2, 8, -3, -6,
                15, 1, -2, 0, 9, -3, 1, 8, 1, -2, -6, 15, 1, -3, 4, 6, 1, -3, 3, 7, 1, -3, 3, 7, 1, -3, 2, 8, -4, 0, 10,
                1, -3, 1, 9, -4, -1, 11, 1, -3, 1, 11, -19, 23, 53, -60, 13, -11, 9, 59, -35, -31, 4, 11, -3, 9, 5, 6,
                5, -9, 11, -19, 23, 53, -60, 13, -11, 9, 59, -25, -35, -4, 17, 0, 4, -11, 23, -9, -7, 18, 24, -21, -3,
                -4, 32, -9, -9, -7, 18
            )
            // Set together with the table because invokeSuspend derives all its decode keys from
            // this value.
            lastStateCache = 64
        }
    }

    /**
     * Builds a fresh frame and rebuilds the whole program on every call, then interprets from
     * position 0.
     */
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val suspendCoroutineUninterceptedOrReturn =
            TrustErrorSecurityErrorDevModeEnabledError(this, result.value)
        val bytes = encodedBytes
        val methodNameOffset = bytes!![55].toShort()
        val methodNameSeed = bytes[10]
        val output = arrayOfNulls<Any?>(1)
        // The first decoded string becomes the receiver of the reflective call below, and the
        // one-byte string from offset 176 becomes its only argument.
        decodeString(methodNameOffset.toInt(), methodNameSeed, (methodNameSeed.toInt() or 0xd8).toShort(), output)
        val methodName = output[0] as String
        val classNameSeed = bytes[55]
        val output2 = arrayOfNulls<Any?>(1)
        decodeString(176, classNameSeed, (classNameSeed.toInt() or 0x29).toShort(), output2)
        val className = output2[0] as String

        val tokens: Array<*>?
        val typeOffset: Short = 161
        val typeKey: Short = 41
        // The declaring class and the single parameter type are decoded with identical offset,
        // seed and key, so the looked-up method takes one argument of its own class's type.
        try {
            val invokeArgs = arrayOf<Any?>(className)
            val key = lastStateCache
            val output3 = arrayOfNulls<Any?>(1)
            decodeString(typeOffset.toInt(), (key - 2).toByte(), typeKey, output3)
            val targetClass = Class.forName(output3[0] as String)
            val output4 = arrayOfNulls<Any?>(1)
            decodeString(172, (key or 7).toByte(), 26, output4)
            val targetMethodName = output4[0] as String
            val parameterTypes = arrayOfNulls<Class<*>>(1)
            val output5 = arrayOfNulls<Any?>(1)
            decodeString(typeOffset.toInt(), (key - 2).toByte(), typeKey, output5)
            parameterTypes[0] = Class.forName(output5[0] as String)
            // methodName is the receiver, so the method must be an instance method of the class
            // decoded at offset 161. A null return fails at tokens!! below.
            tokens = targetClass.getMethod(targetMethodName, *parameterTypes)
                .invoke(methodName, *invokeArgs) as Array<*>?
        } catch (e: Throwable) {
            // Reflection wraps the target's exception, so its cause is rethrown to surface it.
            // Failures with no cause, such as a missing class, are rethrown unchanged.
            throw (e.cause ?: e)
        }

        // Turns every token of the program into an opcode.
        val opcodes = IntArray(tokens!!.size)
        var index = 0
        while (index < tokens.size) {
            val token = tokens[index]
            val opcode: Int
            try {
                val parseArgs = arrayOf<Any?>(token)
                val parserOffset: Short = 160
                val key = lastStateCache
                val parserSeed = (key - 2).toByte()
                val output3 = arrayOfNulls<Any?>(1)
                // Each token is passed to a static method of the class decoded at offset 160. A
                // no-argument method on a class decoded with the same arguments then turns the
                // parsed value into the opcode. Every token repeats all of these decodes and
                // lookups.
                decodeString(parserOffset.toInt(), parserSeed, (parserSeed.toInt() and 0x57).toShort(), output3)
                val parserClass = Class.forName(output3[0] as String)
                val parseBytes = encodedBytes
                val parseMethodKey = parseBytes!![3].toShort()
                val output4 = arrayOfNulls<Any?>(1)
                decodeString(170, (key or 0xa).toByte(), parseMethodKey, output4)
                val parseMethodName = output4[0] as String
                val parameterTypes = arrayOfNulls<Class<*>>(1)
                val output5 = arrayOfNulls<Any?>(1)
                decodeString(typeOffset.toInt(), (key - 2).toByte(), typeKey, output5)
                parameterTypes[0] = Class.forName(output5[0] as String)
                val parsed = parserClass.getMethod(parseMethodName, *parameterTypes).invoke(null, *parseArgs)
                val valueSeed = (key - 2).toByte()
                val output6 = arrayOfNulls<Any?>(1)
                decodeString(parserOffset.toInt(), valueSeed, (valueSeed.toInt() and 0x57).toShort(), output6)
                val valueClass = Class.forName(output6[0] as String)
                val valueMethodKey = parseBytes[55].toShort()
                val output7 = arrayOfNulls<Any?>(1)
                decodeString(169, (key - 3).toByte(), valueMethodKey, output7)
                // A null or non-Int result fails this cast, and the conversion of the program
                // stops there.
                opcode = valueClass.getMethod(output7[0] as String).invoke(parsed) as Int
            } catch (e: Throwable) {
                throw (e.cause ?: e)
            }
            opcodes[index] = opcode
            index++
        }

        // Each opcode is run by the frame; its result picks a jump or an action below.
        var pc = 0
        interpreter@ while (true) {
            val next = pc + 1
            val failure = try {
                // Only the negative codes listed do extra work; any other value just moves to
                // next. A pc past the last opcode throws ArrayIndexOutOfBoundsException, which the
                // failure rule below handles like any other exception.
                when (suspendCoroutineUninterceptedOrReturn.step(opcodes[pc])) {
                    -23 -> {
                        pc = 50
                        continue@interpreter
                    }
                    -22 -> {
                        // step(23) leaves a value in intResult: 88 continues at 21, and anything
                        // else continues at 34.
                        suspendCoroutineUninterceptedOrReturn.step(23)
                        if (suspendCoroutineUninterceptedOrReturn.intResult != 88) {
                            pc = 34
                            continue@interpreter
                        }
                        pc = 21
                        continue@interpreter
                    }
                    -21 -> {
                        pc = 1
                        continue@interpreter
                    }
                    -20 -> {
                        pc = 49
                        continue@interpreter
                    }
                    -19 -> {
                        suspendCoroutineUninterceptedOrReturn.step(20)
                        // A zero intResult jumps to 48; any other value falls through to next.
                        if (suspendCoroutineUninterceptedOrReturn.intResult == 0) {
                            pc = 48
                            continue@interpreter
                        }
                    }
                    -18 -> {
                        suspendCoroutineUninterceptedOrReturn.intOperand = 1
                        suspendCoroutineUninterceptedOrReturn.step(2)
                        suspendCoroutineUninterceptedOrReturn.step(3)
                        // objectResult must be non-null here. Otherwise the !! throws inside the
                        // try, and the failure rule below decides where control goes.
                        suspendCoroutineUninterceptedOrReturn.intOperand =
                            suspendCoroutineUninterceptedOrReturn.objectResult!!.hashCode()
                        suspendCoroutineUninterceptedOrReturn.step(5)
                    }
                    -17 -> {
                        suspendCoroutineUninterceptedOrReturn.step(15)
                        // The throw is caught by the handler below. A throwable raised from
                        // positions 34 to 38 therefore re-enters the program at 33 instead of
                        // leaving invokeSuspend.
                        throw suspendCoroutineUninterceptedOrReturn.objectResult as Throwable
                    }
                    -16 -> {
                        pc = 51
                        continue@interpreter
                    }
                    -15 -> {
                        pc = 53
                        continue@interpreter
                    }
                    -14 -> {
                        suspendCoroutineUninterceptedOrReturn.step(20)
                        if (suspendCoroutineUninterceptedOrReturn.intResult == 0) {
                            pc = 32
                            continue@interpreter
                        }
                    }
                    -13 -> {
                        suspendCoroutineUninterceptedOrReturn.intOperand = 1
                        suspendCoroutineUninterceptedOrReturn.step(2)
                        suspendCoroutineUninterceptedOrReturn.step(8)
                        // Stored in the companion, so the value outlives this call and is shared
                        // by every instance.
                        keyOffset = suspendCoroutineUninterceptedOrReturn.intResult
                    }
                    -12 -> {
                        // Hands the companion's initialFlag, 1 unless changed, to the frame as an
                        // int.
                        suspendCoroutineUninterceptedOrReturn.intOperand = initialFlag
                        suspendCoroutineUninterceptedOrReturn.step(5)
                    }
                    -11 -> {
                        suspendCoroutineUninterceptedOrReturn.step(15)
                        // The only normal exit: the frame's objectResult becomes the return value
                        // of invokeSuspend.
                        return suspendCoroutineUninterceptedOrReturn.objectResult
                    }
                    -10 -> {
                        pc = 39
                        continue@interpreter
                    }
                    -9 -> {
                        pc = 23
                        continue@interpreter
                    }
                    -8 -> {
                        // With a count of 4, each step(3) yields the next argument in turn: the
                        // receiver, a List, a CreateKeyCallBack and a Continuation. A value of
                        // another non-null type fails its cast.
                        suspendCoroutineUninterceptedOrReturn.intOperand = 4
                        suspendCoroutineUninterceptedOrReturn.step(2)
                        suspendCoroutineUninterceptedOrReturn.step(3)
                        val target = suspendCoroutineUninterceptedOrReturn.objectResult
                        suspendCoroutineUninterceptedOrReturn.step(3)
                        val listArg = suspendCoroutineUninterceptedOrReturn.objectResult as List<*>?
                        suspendCoroutineUninterceptedOrReturn.step(3)
                        val callbackArg = suspendCoroutineUninterceptedOrReturn.objectResult as CreateKeyCallBack?
                        suspendCoroutineUninterceptedOrReturn.step(3)
                        val completionArg = suspendCoroutineUninterceptedOrReturn.objectResult as Continuation<*>?
                        val invoked: Any?
                        try {
                            val args = arrayOfNulls<Any?>(3)
                            args[2] = completionArg
                            args[1] = callbackArg
                            args[0] = listArg
                            // The method is looked up in ReflectionLoader's cache by id and
                            // resolved only on a miss. The pinned parameter types List,
                            // CreateKeyCallBack and Continuation match the order of args.
                            var method = ReflectionLoader.cachedMethod(-1272998975)
                            if (method == null) {
                                // For any minimum fling velocity below 65536 the shift yields 0,
                                // so classId is 2952.
                                val classId = 2952 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
                                val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                // The char argument is the sign of the key timeout minus one: 0
                                // for a positive timeout, 0xFFFF for zero, 0xFFFE for negative.
                                // Gravity.getAbsoluteGravity(0, 0) is 0, so the third argument is
                                // 43.
                                method = ReflectionLoader.resolveMethod(
                                    classId,
                                    ((if (globalActionKeyTimeout < 0L) -1
                                    else if (globalActionKeyTimeout == 0L) 0 else 1) - 1).toChar(),
                                    43 - Gravity.getAbsoluteGravity(0, 0), -1835658039, false,
                                    "ts_802e9889",
                                    arrayOf<Class<*>>(List::class.java, CreateKeyCallBack::class.java, Continuation::class.java)
                                )
                            }
                            // Invoked on target, so a null target works only if the resolved
                            // method is static.
                            invoked = (method as Method).invoke(target, *args)
                        } catch (e: Throwable) {
                            throw (e.cause ?: e)
                        }
                        // The call's result goes back to the frame through objectOperand before
                        // step(9).
                        suspendCoroutineUninterceptedOrReturn.objectOperand = invoked
                        suspendCoroutineUninterceptedOrReturn.step(9)
                    }
                    -7 -> {
                        suspendCoroutineUninterceptedOrReturn.intOperand = 1
                        suspendCoroutineUninterceptedOrReturn.step(2)
                        suspendCoroutineUninterceptedOrReturn.step(3)
                        // Copies the single object read from the frame straight back as the
                        // operand.
                        suspendCoroutineUninterceptedOrReturn.objectOperand =
                            suspendCoroutineUninterceptedOrReturn.objectResult
                        suspendCoroutineUninterceptedOrReturn.step(9)
                    }
                    -6 -> {
                        suspendCoroutineUninterceptedOrReturn.intOperand = 1
                        suspendCoroutineUninterceptedOrReturn.step(2)
                        suspendCoroutineUninterceptedOrReturn.step(3)
                        suspendCoroutineUninterceptedOrReturn.objectOperand =
                            (suspendCoroutineUninterceptedOrReturn.objectResult as DevModeCheckContinuation).wrappedCompletion
                        suspendCoroutineUninterceptedOrReturn.step(9)
                    }
                    -5 -> {
                        suspendCoroutineUninterceptedOrReturn.intOperand = 2
                        suspendCoroutineUninterceptedOrReturn.step(2)
                        suspendCoroutineUninterceptedOrReturn.step(3)
                        val continuation = suspendCoroutineUninterceptedOrReturn.objectResult as DevModeCheckContinuation?
                        suspendCoroutineUninterceptedOrReturn.step(8)
                        // With a count of 2, step(3) yields the target continuation and step(8)
                        // supplies the int stored in its resultCode. A null continuation fails at
                        // the !!.
                        continuation!!.resultCode = suspendCoroutineUninterceptedOrReturn.intResult
                    }
                    -4 -> {
                        // Hands Int.MIN_VALUE to the frame as the int operand.
                        suspendCoroutineUninterceptedOrReturn.intOperand = Int.MIN_VALUE
                        suspendCoroutineUninterceptedOrReturn.step(5)
                    }
                    -3 -> {
                        suspendCoroutineUninterceptedOrReturn.intOperand = 1
                        suspendCoroutineUninterceptedOrReturn.step(2)
                        suspendCoroutineUninterceptedOrReturn.step(3)
                        suspendCoroutineUninterceptedOrReturn.intOperand =
                            (suspendCoroutineUninterceptedOrReturn.objectResult as DevModeCheckContinuation).resultCode
                        suspendCoroutineUninterceptedOrReturn.step(5)
                    }
                    -2 -> {
                        suspendCoroutineUninterceptedOrReturn.intOperand = 2
                        suspendCoroutineUninterceptedOrReturn.step(2)
                        suspendCoroutineUninterceptedOrReturn.step(3)
                        val continuation = suspendCoroutineUninterceptedOrReturn.objectResult as DevModeCheckContinuation?
                        suspendCoroutineUninterceptedOrReturn.step(3)
                        // The second object yielded is kept on the chosen continuation's
                        // tempValue.
                        continuation!!.tempValue = suspendCoroutineUninterceptedOrReturn.objectResult
                    }
                    -1 -> {
                        pc = 17
                        continue@interpreter
                    }
                    else -> {}
                }
                pc = next
                continue@interpreter
            } catch (e: Throwable) {
                e
            }
            // Failures at positions 34..38 are handed back to the program at 33; others propagate.
            if (next < 35 || next > 39) {
                throw failure
            }
            // The caught throwable becomes objectOperand for step(26), so the code at position 33
            // receives it.
            suspendCoroutineUninterceptedOrReturn.objectOperand = failure
            suspendCoroutineUninterceptedOrReturn.step(26)
            pc = 33
        }
    }
}
