/*
 * Interprets an int program on each resumption of a coroutine. invokeSuspend wraps this
 * continuation and the incoming value in a TrustErrorSecurityErrorVpnDetectedError frame, rebuilds
 * names from the companion byte table with decodeString, and reflectively fetches a token array
 * that is parsed into opcodes. The frame's step runs each opcode, and the code it returns picks a
 * jump, a branch on intResult, a reflective static call feeding objectOperand, a field read or
 * write, or the return of objectResult. Companion fields are shared by all instances and must be
 * filled before any decode.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package io.weldaria.softpos.trustsdk

import android.telephony.cdma.CdmaCellLocation
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import shield.runtime.reflect.loader.ReflectionLoader

/**
 * Coroutine continuation whose resumption runs the interpreter below. stateValue is read back by
 * opcode -6 from a continuation the frame yields, and the completion cast lets this typed
 * continuation reach ContinuationImpl.
 */
class VpnDetectedContinuation(
    private var stateValue: Any?,
    completion: Continuation<in VpnDetectedContinuation>?
) : ContinuationImpl(completion as Continuation<Any?>?) {

    /**
     * Set by opcode -2 to the second object the frame yields, on the continuation named by the
     * first.
     */
    @JvmField
    var tempValue: Any? = null
    /**
     * Written by opcode -5 from intResult and read back by opcode -3.
     */
    @JvmField
    var resultCode: Int = 0

    companion object {
        /**
         * Set to 210 by initEncodedData. Then key and 0x3bf is 146 and 146 and 0x3e0 is 128, the
         * length and key behind the 16-byte class and parameter-type names.
         */
        private var lastResultCache: Int = 0
        private var encodedBytes: ByteArray? = null
        /**
         * Handed to the frame by opcode -17; initialFlag below is overwritten by opcode -18 and
         * shared by every instance.
         */
        private var baseOffset: Int = 0
        private var initialFlag: Int = 1

        /**
         * Runs once on first use of the class, so the table and lastResultCache exist before
         * invokeSuspend decodes anything.
         */
        init {
            encodedBytes = null
            this@Companion.initEncodedData()
            this@Companion.baseOffset = 0
            this@Companion.initialFlag = 1
        }

        // Rebuilds one obfuscated string from encodedBytes and stores it in output[0].
        private fun decodeString(offset: Int, length: Short, key: Int, output: Array<Any?>) {
            // The output holds 162 - length bytes, and the first byte is 118 - offset. pos starts
            // at 292 - key and rises before each read, so the first entry used is data[293 - key].
            // Each later byte is the previous one minus that entry minus 6. Length 146 gives 16
            // bytes from 15 entries, and length 161 gives one byte and reads none.
            var pos = 292 - key
            val data = this@Companion.encodedBytes
            var result = 118 - offset
            // length must be at most 161: 162 leaves an empty array that the first store overruns,
            // and larger values give a negative size.
            val dest = ByteArray(162 - length)
            val last = 161 - length
            var written = -1
            if (data == null) {
                result = pos + -result - 6
                written = -1
            }
            while (true) {
                written++
                dest[written] = result.toByte()
                pos++
                if (written == last) {
                    // Each byte becomes the char with the same low 8 bits.
                    output[0] = String(CharArray(dest.size) { (dest[it].toInt() and 0xFF).toChar() })
                    return
                }
                // result is an Int and may leave the byte range; only its low 8 bits are kept when
                // the next byte is stored.
                result = result + -data!![pos] - 6
            }
        }

        /**
         * Entries act as running differences, so changing one entry shifts every later byte of
         * each string that passes over it.
         */
        private fun initEncodedData() {
            encodedBytes = byteArrayOf(
                52, 17, -59, 1, -10, -1, -13, 1, -7, -11, 0, -14, 2, -7, -12, 1, -7, -13, 2, -17, 5,
                -7, -14, 3, -19, 7, -7, -15, 4, -11, -5, -2, -7, -16, 5, -7, -17, 6, -11, -6, -1, -7, -18, 7, -7, -10,
                -5, -2, -7, -10, -6, -1, -7, -10, -7, 0, -7, -10, -8, 1, -7, -10, -9, 2, -7, -10, -10, 3, -11, -9, 2,
                -11, -10, 3, -7, -10, -11, 4, -11, -11, 4, -7, -10, -10, 3, -7, -10, -12, 5, -11, -12, 5, -11, -13, 6,
                -11, -14, 7, -7, -10, -13, 6, -12, -4, -2, -7, -10, -14, 7, -7, -11, -4, -2, -7, -11, -5, -1, -7, -11,
                -5, -1, -7, -10, -12, 5, -12, -6, 0, -11, -13, 6, -12, -7, 1, -12, -8, 2, -12, -9, 3, -7, -10, -13, 6,
                -11, -9, 2, -12, -9, 3, -7, -11, -6, 0, -7, -11, -7, 1, -7, -11, -8, 2, -7, -11, -8, 3, -27, 15, 45,
                -68, 5, -19, 1, 51, -43, -39, -4, 3, -11, 1, -3, -2, -3, -17, 3, -27, 15, 45, -68, 5, -19, 1, 51, -33,
                -43, -12, 9, -8, -4, -19, 15, -17, -15, 10, 16, -29, -11, -12, 24, -17, -17, -15, 10, -10, -11, 2, -3,
                -11, 58, -59, -18, -9, -3, -12, -5, 5, -11, 3, -20, 63, -65, -11, -12, -4, 3, -11, -11, 4, 0, -22, 63,
                -33, -43, -12, -4, 3, -11, -11, 4, 0, -22, 34, -47, -4, -21, 43, -18, -9, -3, -12, -5, 5, -11, 3, -32,
                6, -8, -4, -3, 5, -15, 4, -7, -5, -10, -11, 2, -3, -11, 58, -42, -25, -20, -8, 3, -14, -19, -15, 69,
                -66, -10, -9, -2, 3, -27, 15, 45, -68, 5, -19, 1, 51, -39, -25, -14, -1, -4, -23
            )
            // Set in the same step as the table because invokeSuspend derives its lengths and keys
            // from this value.
            lastResultCache = 210
        }
    }

    /**
     * Builds a fresh frame and rebuilds the whole program on every call before interpreting it.
     */
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val suspendCoroutineUninterceptedOrReturn =
            TrustErrorSecurityErrorVpnDetectedError(this, result.value)
        val bytes = encodedBytes
        val methodNameLength = bytes!![10].toShort()
        val output = arrayOfNulls<Any?>(1)
        decodeString(73, methodNameLength, methodNameLength.toInt() or 0x121, output)
        var pc = 0
        val methodName = output[0] as String
        val classNameLength: Short = 161
        val output2 = arrayOfNulls<Any?>(1)
        // With length 161 this name is a single byte and is computed without reading the table. It
        // becomes the argument of the reflective call below, and methodName becomes the receiver.
        decodeString(74, classNameLength, classNameLength.toInt() and 0x3c0, output2)
        val className = output2[0] as String

        val tokens: Array<*>?
        try {
            val invokeArgs = arrayOf<Any?>(className)
            val typeOffset = (-bytes[14]).toByte()
            val key = lastResultCache
            val typeLength = (key and 0x3bf).toShort()
            val output3 = arrayOfNulls<Any?>(1)
            // The class and its one parameter type are decoded with identical offset, length 146
            // and key 128, so the method takes an argument of its own class's type.
            decodeString(typeOffset.toInt(), typeLength, typeLength.toInt() and 0x3e0, output3)
            val targetClass = Class.forName(output3[0] as String)
            val targetMethodOffset = bytes[23]
            val output4 = arrayOfNulls<Any?>(1)
            decodeString(targetMethodOffset.toInt(), 157, 113, output4)
            val targetMethodName = output4[0] as String
            val parameterTypes = arrayOfNulls<Class<*>>(1)
            val parameterOffset = (-bytes[14]).toByte()
            val parameterLength = (key and 0x3bf).toShort()
            val output5 = arrayOfNulls<Any?>(1)
            decodeString(parameterOffset.toInt(), parameterLength, parameterLength.toInt() and 0x3e0, output5)
            parameterTypes[0] = Class.forName(output5[0] as String)
            // methodName is the receiver, so this must be an instance method. A null return fails
            // at tokens!! below.
            tokens = targetClass.getMethod(targetMethodName, *parameterTypes)
                .invoke(methodName, *invokeArgs) as Array<*>?
        } catch (e: Throwable) {
            // Rethrows the target's own exception rather than the reflection wrapper; a failure
            // with no cause is rethrown as is.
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
                val parseBytes = encodedBytes
                val parserOffset = (-parseBytes!![14]).toByte()
                val parserLength: Short = 145
                val parserKey: Short = 109
                val output3 = arrayOfNulls<Any?>(1)
                // The parser class name has length 145, so 17 bytes. The value class at the second
                // lookup is decoded with the same arguments and so names the same class.
                decodeString(parserOffset.toInt(), parserLength, parserKey.toInt(), output3)
                val parserClass = Class.forName(output3[0] as String)
                val parseMethodOffset = parseBytes[10]
                val output4 = arrayOfNulls<Any?>(1)
                decodeString(parseMethodOffset.toInt(), (parseMethodOffset.toInt() or 0x9b).toShort(), 93, output4)
                val parseMethodName = output4[0] as String
                val parameterTypes = arrayOfNulls<Class<*>>(1)
                val parameterOffset = (-parseBytes[14]).toByte()
                val parameterLength = (lastResultCache and 0x3bf).toShort()
                val output5 = arrayOfNulls<Any?>(1)
                decodeString(parameterOffset.toInt(), parameterLength, parameterLength.toInt() and 0x3e0, output5)
                parameterTypes[0] = Class.forName(output5[0] as String)
                // Static call, since the receiver is null; its result is the input to the
                // no-argument method below.
                val parsed = parserClass.getMethod(parseMethodName, *parameterTypes).invoke(null, *parseArgs)
                val valueOffset = (-parseBytes[14]).toByte()
                val output6 = arrayOfNulls<Any?>(1)
                decodeString(valueOffset.toInt(), parserLength, parserKey.toInt(), output6)
                val valueClass = Class.forName(output6[0] as String)
                val valueMethodOffset = (-parseBytes[6]).toByte()
                val output7 = arrayOfNulls<Any?>(1)
                // Length 154 gives an 8-byte method name whose Int result becomes the opcode; a
                // null or non-Int result fails the cast.
                decodeString(valueMethodOffset.toInt(), 154, 87, output7)
                opcode = valueClass.getMethod(output7[0] as String).invoke(parsed) as Int
            } catch (e: Throwable) {
                throw (e.cause ?: e)
            }
            opcodes[index] = opcode
            index++
            pc = 0
        }

        // Each opcode is run by the frame; its result picks a jump or an action below.
        interpreter@ while (true) {
            val next = pc + 1
            // Only the negative codes listed do extra work; any other value falls through to next.
            when (suspendCoroutineUninterceptedOrReturn.step(opcodes[pc])) {
                -24 -> {
                    pc = 24
                    continue@interpreter
                }
                -23 -> {
                    pc = 48
                    continue@interpreter
                }
                -22 -> {
                    suspendCoroutineUninterceptedOrReturn.step(21)
                    // step(21) leaves a value in intResult: zero jumps to 47, and anything else
                    // falls through.
                    if (suspendCoroutineUninterceptedOrReturn.intResult == 0) {
                        pc = 47
                        continue@interpreter
                    }
                }
                -21 -> {
                    pc = 1
                    continue@interpreter
                }
                -20 -> {
                    pc = 35
                    continue@interpreter
                }
                -19 -> {
                    suspendCoroutineUninterceptedOrReturn.step(21)
                    // A zero intResult jumps to 34; any other value falls through to next.
                    if (suspendCoroutineUninterceptedOrReturn.intResult == 0) {
                        pc = 34
                        continue@interpreter
                    }
                }
                -18 -> {
                    suspendCoroutineUninterceptedOrReturn.intOperand = 1
                    suspendCoroutineUninterceptedOrReturn.step(1)
                    suspendCoroutineUninterceptedOrReturn.step(6)
                    // Written to the companion, so the value outlives this call and is seen by
                    // every instance.
                    initialFlag = suspendCoroutineUninterceptedOrReturn.intResult
                }
                -17 -> {
                    suspendCoroutineUninterceptedOrReturn.intOperand = baseOffset
                    suspendCoroutineUninterceptedOrReturn.step(5)
                }
                -16 -> {
                    pc = 26
                    continue@interpreter
                }
                -15 -> {
                    suspendCoroutineUninterceptedOrReturn.step(13)
                    // The only normal exit: the frame's objectResult becomes the return value.
                    return suspendCoroutineUninterceptedOrReturn.objectResult
                }
                -14 -> {
                    // With a count of 1, a single object is read and passed to a static method.
                    suspendCoroutineUninterceptedOrReturn.intOperand = 1
                    suspendCoroutineUninterceptedOrReturn.step(1)
                    suspendCoroutineUninterceptedOrReturn.step(2)
                    val argument = suspendCoroutineUninterceptedOrReturn.objectResult
                    val invoked: Any?
                    try {
                        val invokeArgs = arrayOf<Any?>(argument)
                        val callBytes = encodedBytes
                        val classOffset = (-callBytes!![9]).toByte()
                        val classKey = (-callBytes[24]).toShort()
                        val output3 = arrayOfNulls<Any?>(1)
                        // Class name length 149 gives 13 bytes, and the method name with length
                        // 154 gives 8. The parameter type uses length 146 with a key taken from
                        // the table instead of 128.
                        decodeString(classOffset.toInt(), 149, classKey.toInt(), output3)
                        val targetClass = Class.forName(output3[0] as String)
                        val methodOffset = (-callBytes[228]).toByte()
                        val methodKey = callBytes[25].toShort()
                        val output4 = arrayOfNulls<Any?>(1)
                        decodeString(methodOffset.toInt(), 154, methodKey.toInt(), output4)
                        val targetMethodName = output4[0] as String
                        val parameterTypes = arrayOfNulls<Class<*>>(1)
                        val parameterOffset = (-callBytes[14]).toByte()
                        val parameterLength = (lastResultCache and 0x3bf).toShort()
                        val parameterKey = callBytes[10].toShort()
                        val output5 = arrayOfNulls<Any?>(1)
                        decodeString(parameterOffset.toInt(), parameterLength, parameterKey.toInt(), output5)
                        parameterTypes[0] = Class.forName(output5[0] as String)
                        // Null receiver, so the resolved method must be static. Its result returns
                        // to the frame through objectOperand and step(8).
                        invoked = targetClass.getMethod(targetMethodName, *parameterTypes).invoke(null, *invokeArgs)
                    } catch (e: Throwable) {
                        throw (e.cause ?: e)
                    }
                    suspendCoroutineUninterceptedOrReturn.objectOperand = invoked
                    suspendCoroutineUninterceptedOrReturn.step(8)
                }
                -13 -> {
                    pc = 36
                    continue@interpreter
                }
                -12 -> {
                    pc = 19
                    continue@interpreter
                }
                -11 -> {
                    pc = 18
                    continue@interpreter
                }
                -10 -> {
                    suspendCoroutineUninterceptedOrReturn.step(12)
                    if (suspendCoroutineUninterceptedOrReturn.intResult == 0) {
                        pc = 17
                        continue@interpreter
                    }
                    pc = next
                    continue@interpreter
                }
                -9 -> {
                    val invoked: Any?
                    try {
                        val callBytes = encodedBytes
                        val classOffset = (-callBytes!![9]).toByte()
                        val classLength: Short = 121
                        val output3 = arrayOfNulls<Any?>(1)
                        // Length 121 gives a 41-byte class name, and 121 and 0x1d4 is 80 for the
                        // key. The method name with length 140 gives 22 bytes.
                        decodeString(classOffset.toInt(), classLength, classLength.toInt() and 0x1d4, output3)
                        val targetClass = Class.forName(output3[0] as String)
                        val methodOffset = callBytes[167]
                        val output4 = arrayOfNulls<Any?>(1)
                        decodeString(methodOffset.toInt(), 140, 40, output4)
                        // A no-argument static call whose result is handed to the frame like the
                        // one above.
                        invoked = targetClass.getMethod(output4[0] as String).invoke(null)
                    } catch (e: Throwable) {
                        throw (e.cause ?: e)
                    }
                    suspendCoroutineUninterceptedOrReturn.objectOperand = invoked
                    suspendCoroutineUninterceptedOrReturn.step(8)
                }
                -8 -> {
                    // With a count of 3, the values read in turn are a first argument, a List and
                    // a Continuation.
                    suspendCoroutineUninterceptedOrReturn.intOperand = 3
                    suspendCoroutineUninterceptedOrReturn.step(1)
                    suspendCoroutineUninterceptedOrReturn.step(2)
                    val firstArg = suspendCoroutineUninterceptedOrReturn.objectResult
                    suspendCoroutineUninterceptedOrReturn.step(2)
                    val listArg = suspendCoroutineUninterceptedOrReturn.objectResult as List<*>?
                    suspendCoroutineUninterceptedOrReturn.step(2)
                    val completionArg = suspendCoroutineUninterceptedOrReturn.objectResult as Continuation<*>?
                    val invoked: Any?
                    try {
                        val args = arrayOfNulls<Any?>(3)
                        args[2] = completionArg
                        args[1] = listArg
                        args[0] = firstArg
                        // The method is looked up in ReflectionLoader's cache by id and resolved
                        // only on a miss. Its first parameter type is itself resolved through
                        // ReflectionLoader.resolveClass.
                        var method = ReflectionLoader.cachedMethod(-347769418)
                        if (method == null) {
                            // For a pid below 2^22 the shift yields 0, so classId is 2952.
                            // resolveSizeAndState(0, 0, 0) returns 0 and
                            // convertQuartSecToDecDegrees(0) is 0.0, so the char is 0 and the
                            // third argument 43.
                            val classId = 2952 - (android.os.Process.myPid() shr 22)
                            val classChar = View.resolveSizeAndState(0, 0, 0).toChar()
                            val convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            method = ReflectionLoader.resolveMethod(
                                classId, classChar,
                                43 - (if (convertQuartSecToDecDegrees > 0.0) 1
                                else if (convertQuartSecToDecDegrees == 0.0) 0 else -1), -842206530, false,
                                "ts_d8be693f",
                                arrayOf<Class<*>?>(
                                    ReflectionLoader.resolveClass(
                                        (ViewConfiguration.getTapTimeout() shr 16) + 2952,
                                        Gravity.getAbsoluteGravity(0, 0).toChar(),
                                        43 - (android.os.Process.myPid() shr 22)
                                    ) as Class<*>?,
                                    List::class.java,
                                    Continuation::class.java
                                )
                            )
                        }
                        // Invoked with a null receiver, so the resolved method must be static.
                        invoked = (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw (e.cause ?: e)
                    }
                    suspendCoroutineUninterceptedOrReturn.objectOperand = invoked
                    suspendCoroutineUninterceptedOrReturn.step(8)
                }
                -7 -> {
                    suspendCoroutineUninterceptedOrReturn.intOperand = 1
                    suspendCoroutineUninterceptedOrReturn.step(1)
                    suspendCoroutineUninterceptedOrReturn.step(2)
                    val value = suspendCoroutineUninterceptedOrReturn.objectResult
                    // Passes the single object read from the frame straight back as the operand.
                    suspendCoroutineUninterceptedOrReturn.objectOperand = value
                    suspendCoroutineUninterceptedOrReturn.step(8)
                }
                -6 -> {
                    suspendCoroutineUninterceptedOrReturn.intOperand = 1
                    suspendCoroutineUninterceptedOrReturn.step(1)
                    suspendCoroutineUninterceptedOrReturn.step(2)
                    // The object read must be a VpnDetectedContinuation, or the cast throws; its
                    // stateValue becomes the operand.
                    val value = (suspendCoroutineUninterceptedOrReturn.objectResult as VpnDetectedContinuation).stateValue
                    suspendCoroutineUninterceptedOrReturn.objectOperand = value
                    suspendCoroutineUninterceptedOrReturn.step(8)
                }
                -5 -> {
                    suspendCoroutineUninterceptedOrReturn.intOperand = 2
                    suspendCoroutineUninterceptedOrReturn.step(1)
                    suspendCoroutineUninterceptedOrReturn.step(2)
                    val continuation = suspendCoroutineUninterceptedOrReturn.objectResult as VpnDetectedContinuation?
                    suspendCoroutineUninterceptedOrReturn.step(6)
                    // With a count of 2, step(2) yields the target continuation and step(6) the
                    // int stored in resultCode. A null continuation fails at the !!.
                    continuation!!.resultCode = suspendCoroutineUninterceptedOrReturn.intResult
                }
                -4 -> {
                    val intValue = Int.MIN_VALUE
                    suspendCoroutineUninterceptedOrReturn.intOperand = intValue
                    // Hands Int.MIN_VALUE to the frame as the int operand.
                    suspendCoroutineUninterceptedOrReturn.step(5)
                }
                -3 -> {
                    suspendCoroutineUninterceptedOrReturn.intOperand = 1
                    suspendCoroutineUninterceptedOrReturn.step(1)
                    suspendCoroutineUninterceptedOrReturn.step(2)
                    // Reads back the resultCode that opcode -5 stored on the chosen continuation.
                    val intValue = (suspendCoroutineUninterceptedOrReturn.objectResult as VpnDetectedContinuation).resultCode
                    suspendCoroutineUninterceptedOrReturn.intOperand = intValue
                    suspendCoroutineUninterceptedOrReturn.step(5)
                }
                -2 -> {
                    suspendCoroutineUninterceptedOrReturn.intOperand = 2
                    suspendCoroutineUninterceptedOrReturn.step(1)
                    suspendCoroutineUninterceptedOrReturn.step(2)
                    val continuation = suspendCoroutineUninterceptedOrReturn.objectResult as VpnDetectedContinuation?
                    suspendCoroutineUninterceptedOrReturn.step(2)
                    // The second object yielded is kept on the chosen continuation's tempValue.
                    continuation!!.tempValue = suspendCoroutineUninterceptedOrReturn.objectResult
                }
                -1 -> {
                    pc = 21
                    continue@interpreter
                }
                else -> {}
            }
            // Reached by every code that neither jumped nor returned.
            pc = next
        }
    }
}
