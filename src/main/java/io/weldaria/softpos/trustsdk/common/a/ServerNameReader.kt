/*
 * Runs a small instruction program whose opcodes are built at run time, and offers one operation
 * the program can call back into. invoke decodes strings from the byte table in data, uses
 * reflection to turn one decoded string into an array of entries and to convert each entry to an
 * int, then steps through the resulting program with ByteCodeExecutor. Negative results from the
 * executor become jumps, branches, saves, restores, a return or a throw. Result -2 calls
 * readServerName, which makes a reflective call with the argument "server_name" while holding a
 * lock object obtained through MethodCache. All members share the table and decodeParam set by
 * initData, and savedState and savedFlag persist in this singleton between calls.
 */
package io.weldaria.softpos.trustsdk.common.a

import guard.runtime.reflect.cache.MethodCache

import android.graphics.Color
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewConfiguration

import java.lang.reflect.Method

import kotlin.jvm.internal.Lambda

/**
 * Extending Lambda with arity 0 and implementing () -> Any? lets the singleton be passed wherever
 * a no-argument function is expected; calling it runs invoke.
 */
object ServerNameReader : Lambda<Any?>(0), () -> Any? {

    /**
     * Set to 202 by initData; invoke masks it to get the start character of one decoded method
     * name.
     */
    private var decodeParam: Int = 0
    /**
     * Read by decode for step values and by callers for key bytes; every reader except decode uses
     * !!, so initData must have run first.
     */
    private var data: ByteArray? = null
    /**
     * Written by result -12 and fed back to the executor by result -6; it keeps its value between
     * runs of invoke.
     */
    private var savedState: Int = 0
    /**
     * Written by result -7 and fed back by result -11; it starts at 1, so a -11 before any -7
     * supplies 1.
     */
    private var savedFlag: Int = 1

    /**
     * Fills the table when the object is first accessed, before any member can read data.
     */
    init {
        initData()
    }

    /**
     * Returns the result of the reflective call as String?, null if that call returns null; a
     * non-String result fails the cast. A lock object and an instance both come from the method
     * with the same id, and the call runs inside synchronized on the lock.
     */
    fun readServerName(): String? {
        val lock = try {
            // cached returns the Method for this id if it was resolved before, otherwise resolve
            // is asked. Color.rgb(0, 0, 0) is opaque black, -16777216, so the first argument comes
            // to 8609, and the other platform terms are shifted right far enough that small values
            // add nothing, matching the second call site.
            val cached = MethodCache.cached(-1817214487)
            ((if (cached == null) MethodCache.resolve(
                -16768607 - Color.rgb(0, 0, 0),
                (KeyEvent.keyCodeFromString("") + 56689).toChar(),
                53 - ((android.os.Process.getThreadPriority(0) + 20) shr 6), -1255799071, false, "ts_802e9889",
                arrayOf<Class<*>>()
            ) else cached) as Method).invoke(null)
        } catch (e: Throwable) {
            // Reflective invoke wraps thrown errors in InvocationTargetException, so the cause is
            // rethrown to surface the original error; one without a cause is rethrown as is.
            val cause = e.cause
            if (cause != null) {
                throw cause
            }
            throw e
        }
        // lock!! throws NullPointerException if the resolved method returns null.
        val serverName = synchronized(lock!!) {
            val instance = try {
                val cached = MethodCache.cached(-1817214487)
                ((if (cached == null) MethodCache.resolve(
                    Gravity.getAbsoluteGravity(0, 0) + 8609,
                    (56689 - (ViewConfiguration.getPressedStateDuration() shr 16)).toChar(),
                    (ViewConfiguration.getJumpTapTimeout() shr 16) + 53, -1255799071, false, "ts_802e9889",
                    arrayOf<Class<*>>()
                ) else cached) as Method).invoke(null)
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
            val result = try {
                val args = arrayOf<Any?>("server_name")
                // Owner class, method name and parameter type are all decoded from the table; each
                // key byte is also the last index, so it sets the decoded length to key + 1
                // characters.
                val table = data!!
                val classOffset = table[41].toShort()
                val classKey = table[197]
                val ownerClass = Class.forName(decode(classOffset, classKey, (classKey.toInt() or 0x2a).toByte()))
                val methodOffset = table[197].toShort()
                val methodKey = table[19]
                val methodName = decode(methodOffset, methodKey, (methodKey.toInt() or 0x39).toByte())
                val paramTypes = arrayOf<Class<*>>(
                    Class.forName(decode((table[18] + 1).toShort(), table[10], (table[34] + 1).toByte()))
                )
                // getMethod finds public methods only, inherited ones included; the call runs on
                // instance with the single argument.
                ownerClass.getMethod(methodName, *paramTypes).invoke(instance, *args)
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
            result as String?
        }
        return serverName
    }

    // Decodes a string from the packed table: each further character is derived from the previous one.
    private fun decode(offset: Short, lastIndex: Byte, start: Byte): String {
        // Reading starts four bytes past offset and the first character is start + 44; for example
        // start 10 gives 54, and a step byte of 3 then gives 54 - 3 + 4 = 55.
        var index = offset + 4
        var value = start + 44
        val table = data
        val out = ByteArray(lastIndex + 1)
        var pos = -1
        if (table == null) {
            val shifted = lastIndex + -index
            index++
            value = shifted + 4
            pos = -1
        }
        while (true) {
            pos++
            out[pos] = value.toByte()
            if (pos == lastIndex.toInt()) {
                // This String constructor takes a high byte; with 0 each byte b becomes the
                // character b and 0xff, so negative bytes map to 128..255.
                return java.lang.String(out, 0).toString()
            }
            // A step is read only after a character is written, so a string of n characters
            // consumes n - 1 table bytes.
            val step = table!![index]
            index++
            value = value + -step + 4
        }
    }

    internal fun initData() {
        // decode reads from offset + 4 onward, so every offset passed by callers sits four bytes
        // before the first step it consumes.
        data = byteArrayOf(40, 109, 44, -70, 13, -17, 25, 55, -67, 5, 15, 1, 66, -15, -29, -13, 3, 6, 21, 2, -13, 43, -16, -11, 6, -11, 13, -17, 25, 55, -58, 15, -9, 11, 61, -29, -15, -4, 9, 6, -13, 0, 9, -1, 9, 3, -1, 10, 3, -2, 11, -5, 13, -6, 14, 3, -3, 12, -8, 16, 3, -4, 13, 3, -5, 14, -1, 5, 8, -1, 4, 9, -1, 3, 10, 3, -6, 15, -1, 0, 13, 3, -7, 16, 3, -8, 17, 3, 0, 5, 8, 3, 0, 5, 8, 3, 0, 4, 9, -1, -1, 14, -1, -2, 15, -1, -3, 16, 3, 0, 3, 10, -1, 0, 13, 3, 0, 2, 11, 3, 0, 1, 12, 3, 0, 0, 13, 3, 0, -1, 14, -8, 16, -2, 6, 8, -2, 5, 9, 3, -4, 13, 3, 0, -2, 15, -2, 3, 11, 3, 0, -3, 16, -2, 2, 12, 3, 0, -3, 13, -17, 25, 55, -58, 15, -9, 11, 61, -33, -29, 6, 13, -1, 11, 7, 8, 7, -7, 13, -17, 25, 55, -58, 15, -9, 11, 61, -23, -33, -2, 19, 2, 6, -9, 25, -7, -5, 20, 26, -19, -1, -2, 34, -7, -7, -5, 20)
        decodeParam = 202
    }

    /**
     * Returns the executor's lastPopped at result -5; throws what it leaves at -16, or any error
     * the handler below does not take.
     */
    override fun invoke(): Any? {
        // The executor gets a reference to this singleton.
        val executor = ByteCodeExecutor(this)
        val table = data!!
        val target = decode(37, 118, table[11])
        var pc = 0
        // Offset 155 feeds the argument, the owner class and every parameter type; owner class and
        // parameter type use the same key and start, so they decode to the same class name.
        val sharedOffset: Short = 155
        val argumentKey = table[41]
        val argument = decode(sharedOffset, argumentKey, argumentKey)
        val entries = try {
            val args = arrayOf<Any?>(argument)
            val ownerClass = Class.forName(decode(sharedOffset, table[10], (table[34] + 1).toByte()))
            val methodKey = table[70]
            val methodName = decode(170, methodKey, (methodKey.toInt() or 0x43).toByte())
            val paramTypes = arrayOf<Class<*>>(
                Class.forName(decode(sharedOffset, table[10], (table[34] + 1).toByte()))
            )
            // The method runs on the decoded target, not on an instance made from ownerClass, and
            // its result must be an array or the cast fails.
            ownerClass.getMethod(methodName, *paramTypes).invoke(target, *args) as Array<*>
        } catch (e: Throwable) {
            val cause = e.cause
            if (cause != null) {
                throw cause
            }
            throw e
        }
        // Convert every entry to an opcode of the program.
        val program = IntArray(entries.size)
        var index = 0
        while (true) {
            if (index < entries.size) {
                val entry = entries[index]
                val intValue = try {
                    val args = arrayOf<Any?>(entry)
                    val converterOffset: Short = 174
                    val bytes = data!!
                    val classKey = bytes[59]
                    val converterClass = Class.forName(
                        decode(converterOffset, classKey, (classKey.toInt() or 0x2e).toByte())
                    )
                    val methodKey = bytes[17]
                    // With decodeParam at 202, 202 and 0x17f gives 74.
                    val methodStart = (decodeParam and 0x17f).toByte()
                    val methodName = decode(190, methodKey, methodStart)
                    val paramTypes = arrayOf<Class<*>>(
                        Class.forName(decode(sharedOffset, bytes[10], (bytes[34] + 1).toByte()))
                    )
                    // The converter is called statically with the entry, then a no-argument method
                    // on the class decoded from the same inputs turns its result into an Int;
                    // anything else fails the cast.
                    val converted = converterClass.getMethod(methodName, *paramTypes).invoke(null, *args)
                    val valueClassKey = bytes[59]
                    val valueClass = Class.forName(
                        decode(converterOffset, valueClassKey, (valueClassKey.toInt() or 0x2e).toByte())
                    )
                    val valueMethodName = decode(196, bytes[174], bytes[34])
                    valueClass.getMethod(valueMethodName).invoke(converted) as Int
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
                program[index] = intValue
                index++
                pc = 0
                continue
            }
            // Run the program; failures at positions 30..33 are handed to the executor.
            vm@ while (true) {
                // next defaults to the following position; results that jump set pc and continue,
                // skipping the assignment below.
                var next = pc + 1
                try {
                    when (executor.execute(program[pc])) {
                        -18 -> {
                            pc = 33
                            continue@vm
                        }
                        -17 -> {
                            executor.execute(22)
                            val flag = executor.flag
                            next = 29
                            // The test reduces to flag == 1, which jumps to 7; any other flag goes
                            // on to 29 rather than the following position.
                            if (flag != 0 && flag == 1) {
                                pc = 7
                                continue@vm
                            }
                        }
                        -16 -> {
                            executor.execute(7)
                            // The thrown value still passes through the catch below, so it is
                            // handed to the executor when next is 30 to 33.
                            throw executor.lastPopped as Throwable
                        }
                        -15 -> {
                            pc = 34
                            continue@vm
                        }
                        -14 -> {
                            pc = 36
                            continue@vm
                        }
                        -13 -> {
                            executor.execute(19)
                            if (executor.flag == 0) {
                                pc = 27
                                continue@vm
                            }
                        }
                        -12 -> {
                            // -12 and -7 run the same two steps with operand 1 but store the flag
                            // in different fields; -6 and -11 feed those fields back as the
                            // operand, so each pair saves and restores one value.
                            executor.operand = 1
                            executor.execute(2)
                            executor.execute(13)
                            savedState = executor.flag
                        }
                        -11 -> {
                            executor.operand = savedFlag
                            executor.execute(9)
                        }
                        -10 -> {
                            pc = 1
                            continue@vm
                        }
                        -9 -> {
                            pc = 18
                            continue@vm
                        }
                        -8 -> {
                            executor.execute(14)
                            if (executor.flag == 0) {
                                pc = 17
                                continue@vm
                            }
                        }
                        -7 -> {
                            executor.operand = 1
                            executor.execute(2)
                            executor.execute(13)
                            savedFlag = executor.flag
                        }
                        -6 -> {
                            executor.operand = savedState
                            executor.execute(9)
                        }
                        -5 -> {
                            executor.execute(7)
                            // The only normal exit; the outer loop never resumes because this
                            // inner loop ends only by return or throw.
                            return executor.lastPopped
                        }
                        -4 -> {
                            pc = 9
                            continue@vm
                        }
                        -3 -> {
                            pc = 19
                            continue@vm
                        }
                        -2 -> {
                            executor.operand = 1
                            executor.execute(2)
                            executor.execute(3)
                            // lastPopped must be a ServerNameReader, and its readServerName
                            // result, possibly null, becomes the executor input before step 4.
                            executor.input = (executor.lastPopped as ServerNameReader).readServerName()
                            executor.execute(4)
                        }
                        -1 -> {
                            pc = 4
                            continue@vm
                        }
                        else -> {
                        }
                    }
                    pc = next
                } catch (e: Throwable) {
                    // next is pc + 1 here, so errors from positions 29 to 32 are handed to the
                    // executor and all others are rethrown.
                    if (next < 30 || next > 33) {
                        throw e
                    }
                    // The error becomes executor input, step 25 processes it, and execution
                    // resumes at position 28.
                    executor.input = e
                    executor.execute(25)
                    pc = 28
                }
            }
        }
    }
}
