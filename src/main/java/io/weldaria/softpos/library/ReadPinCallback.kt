/*
 * Turns a string built from a static byte table into an integer program and steps through it. Each
 * code goes to an InterpreterFrame, and the negative results are carried out here as jumps,
 * branches, field reads, throws, returns or calls. invoke drives the first program; its case -3
 * calls handle on a callback taken from the frame. handle runs a second program the same way and
 * reads this class's target and params and the params' readerEnvelope. Methods not named directly
 * are resolved through MethodLookup and called by reflection. The companion fills encodedTable
 * during class initialization, before either method can read it, and keeps lastResult and
 * initFlag, which every instance and both methods share.
 */
package io.weldaria.softpos.library

import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.weldaria.softpos.b.MethodLookup
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

/**
 * Callback that decodes an encoded instruction list and runs it on an [InterpreterFrame].
 */
class ReadPinCallback(
    private val target: Any?,
    private val params: ReadPinParams?
) : Lambda<Any?>(1), (Any?) -> Any? {

    /**
     * A value is returned only from case -7, as frame.result. Case -13 throws instead, and any
     * exception leaves the method unless the handler at the bottom redirects it. The text, tokens
     * and program are rebuilt on every call, so nothing decoded is kept between calls.
     */
    override fun invoke(value: Any?): Any? {
        // The frame holds this callback and the incoming value. The cases below take values out of
        // it through result and condition and put values in through argument and stackOffset.
        val frame = InterpreterFrame(this, value)
        // encodedTable is assigned in the companion init block, which runs during class
        // initialization before any instance exists, so it cannot be null here.
        val table = encodedTable!!
        // Table entry 46 supplies the seed. toShort keeps the byte's sign, and the same value ORed
        // with 0x49 becomes the seed byte of the call below.
        val programSeed = table[46].toShort()
        val programOut = arrayOfNulls<Any>(1)
        // decodeString hands its string back in slot 0 of a one-element array, so each decode
        // needs its own out array and a cast.
        decodeString(programSeed.toInt(), (programSeed.toInt() or 0x49).toByte(), 168, programOut)
        val programText = programOut[0] as String
        val argumentOut = arrayOfNulls<Any>(1)
        // Base 176 produces a one-character string, which becomes the argument of the reflective
        // call that breaks programText into tokens.
        decodeString(176, 74, 120, argumentOut)
        val textArgument = argumentOut[0] as String

        // The owner class and the parameter class are decoded from identical arguments (161,
        // table[40], 120), so they name the same class; base 161 makes those names 16 characters
        // long. The method is called with programText as receiver and textArgument as argument,
        // and it must return an array or the cast throws.
        val tokens = try {
            val ownerOut = arrayOfNulls<Any>(1)
            decodeString(161, table[40], 120, ownerOut)
            val ownerClass = Class.forName(ownerOut[0] as String)
            val nameOut = arrayOfNulls<Any>(1)
            decodeString(172, table[47], (table[47].toInt() or 0x84).toShort(), nameOut)
            val methodName = nameOut[0] as String
            val parameterOut = arrayOfNulls<Any>(1)
            decodeString(161, table[40], 120, parameterOut)
            val parameterClass = Class.forName(parameterOut[0] as String)
            ownerClass.getMethod(methodName, parameterClass).invoke(programText, textArgument) as Array<*>
        } catch (e: Throwable) {
            // Reflection wraps exceptions from the called method in InvocationTargetException, so
            // rethrowing the cause surfaces the original one. Any throwable that has a cause is
            // replaced by it, and one without a cause is rethrown as is.
            throw e.cause ?: e
        }

        // Each token is turned into an instruction code via reflection
        val program = IntArray(tokens.size)
        // Tokens map one to one onto program slots, so the jump targets below are token positions.
        var index = 0
        while (index < tokens.size) {
            val token = tokens[index]
            // Each token passes through two reflective steps. First comes a static method that
            // takes the token, then a no-argument method on its result whose value must box to
            // Int, or the cast throws. Every name is decoded and looked up again for each token.
            program[index] = try {
                val parserOut = arrayOfNulls<Any>(1)
                decodeString(160, table[40], 139, parserOut)
                val parserClass = Class.forName(parserOut[0] as String)
                val parseNameOut = arrayOfNulls<Any>(1)
                decodeString(170, table[46], (table[46].toInt() or 0x9b).toShort(), parseNameOut)
                val parseName = parseNameOut[0] as String
                val parameterOut = arrayOfNulls<Any>(1)
                decodeString(161, table[40], 120, parameterOut)
                val parsed = parserClass.getMethod(parseName, Class.forName(parameterOut[0] as String))
                    .invoke(null, token)
                val valueClassOut = arrayOfNulls<Any>(1)
                decodeString(160, table[40], 139, valueClassOut)
                val valueClass = Class.forName(valueClassOut[0] as String)
                val valueNameOut = arrayOfNulls<Any>(1)
                decodeString(169, (-table[32]).toByte(), 161, valueNameOut)
                valueClass.getMethod(valueNameOut[0] as String).invoke(parsed) as Int
            } catch (e: Throwable) {
                // A single token that fails stops the whole call before any code runs.
                throw e.cause ?: e
            }
            index++
        }

        // spPc indexes program and next is its default successor. A case that ends with continue
        // picks its own target instead.
        var spPc = 0
        while (true) {
            var next = spPc + 1
            try {
                // Non-negative results, and negative ones not listed, fall through to spPc = next.
                when (frame.execute(program[spPc])) {
                    -22 -> {
                        // continue skips the spPc = next assignment at the bottom. So -22 returned
                        // at slot 10 moves to 51, not 11.
                        spPc = 51
                        continue
                    }

                    -21 -> {
                        // Code 18 sets frame.condition. next is overwritten with 9 before the
                        // test, so condition 1 goes to 24 and any other value resumes at slot 9
                        // instead of the following slot.
                        frame.execute(18)
                        next = 9
                        if (frame.condition == 1) {
                            spPc = 24
                            continue
                        }
                    }

                    -20 -> {
                        spPc = 46
                        continue
                    }

                    -19 -> {
                        frame.execute(18)
                        // Condition 15 goes to 39; any other value restarts at slot 1.
                        spPc = if (frame.condition == 15) { 39 } else { 1 }
                        continue
                    }

                    -18 -> {
                        spPc = 47
                        continue
                    }

                    -17 -> {
                        spPc = 49
                        continue
                    }

                    -16 -> {
                        // Code 33 supplies the condition: zero jumps to 37, anything else
                        // continues at next.
                        frame.execute(33)
                        if (frame.condition == 0) {
                            spPc = 37
                            continue
                        }
                    }

                    -15 -> {
                        // The value produced by code 13 is stored in the shared lastResult, which
                        // case -8 here and case -10 in handle read back. Because it lives in the
                        // companion, it outlasts this call and this instance.
                        frame.stackOffset = 1
                        frame.execute(2)
                        frame.execute(13)
                        lastResult = frame.condition
                    }

                    -14 -> {
                        // initFlag is 1 from class initialization until case -9 here or case -11
                        // in handle rewrites it. It reaches code 10 through stackOffset.
                        frame.stackOffset = initFlag
                        frame.execute(10)
                    }

                    -13 -> {
                        frame.execute(15)
                        // The throw happens inside the try, so it reaches the handler below and
                        // becomes a jump when next lies in a guarded range. A null or
                        // non-Throwable result fails the cast and throws that exception instead.
                        throw frame.result as Throwable
                    }

                    -12 -> {
                        spPc = 52
                        continue
                    }

                    -11 -> {
                        spPc = 54
                        continue
                    }

                    -10 -> {
                        // Same shape as -16 with code 14; zero jumps to 22.
                        frame.execute(14)
                        if (frame.condition == 0) {
                            spPc = 22
                            continue
                        }
                    }

                    -9 -> {
                        // Saves the code-13 value in initFlag for later -14 cases in any instance.
                        frame.stackOffset = 1
                        frame.execute(2)
                        frame.execute(13)
                        initFlag = frame.condition
                    }

                    -8 -> {
                        // Counterpart of -14: passes the lastResult left by the most recent -15,
                        // which is 0 until one runs.
                        frame.stackOffset = lastResult
                        frame.execute(10)
                    }

                    -7 -> {
                        frame.execute(15)
                        // The only normal exit from the loop. The return is not intercepted by the
                        // catch below.
                        return frame.result
                    }

                    -6 -> {
                        spPc = 28
                        continue
                    }

                    -5 -> {
                        spPc = 11
                        continue
                    }

                    -4 -> {
                        // Reads a public static field, whose class and field names are decoded,
                        // with getField and get(null), then hands it to the frame through argument
                        // and code 4. With keys 344 and 354, these decodes read table entries 349
                        // to 358 and 359 to 365; the last one ends exactly at the end of the
                        // 366-byte table.
                        val classOut = arrayOfNulls<Any>(1)
                        decodeString(166, table[33], 344, classOut)
                        val holderClass = Class.forName(classOut[0] as String)
                        val fieldOut = arrayOfNulls<Any>(1)
                        decodeString(169, 45, 354, fieldOut)
                        frame.argument = holderClass.getField(fieldOut[0] as String).get(null)
                        frame.execute(4)
                    }

                    -3 -> {
                        // stackOffset 2 is followed by two code-3 reads. The first value must be a
                        // ReadPinCallback, and the second is passed to its handle. A null receiver
                        // fails at !!, and exceptions from handle go through the handler below
                        // like any other.
                        frame.stackOffset = 2
                        frame.execute(2)
                        frame.execute(3)
                        val receiver = frame.result as ReadPinCallback?
                        frame.execute(3)
                        receiver!!.handle(frame.result)
                    }

                    -2 -> {
                        // Common read pattern: set stackOffset, run code 2, read frame.result
                        // after code 3, and return a value through argument and code 4. In each
                        // case that uses code 3, stackOffset equals the number of code-3 reads
                        // that follow.
                        frame.stackOffset = 1
                        frame.execute(2)
                        frame.execute(3)
                        frame.argument = frame.result
                        frame.execute(4)
                    }

                    -1 -> {
                        spPc = 6
                        continue
                    }
                }
                spPc = next
            } catch (e: Throwable) {
                // Maps the failure point to a recovery slot. A next of 25 to 28, a throw while
                // running slots 24 to 27, resumes at 23; a next of 43 to 46 resumes at 38.
                // Anything else is rethrown from inside this expression before argument is
                // touched. After -21 has set next to 9, no range matches.
                spPc = if (next in 25..28) { 23 } else if (next in 43..46) { 38 } else { throw e }
                // The caught exception is handed to the frame and processed by code 21 before the
                // loop continues at the chosen slot.
                frame.argument = e
                frame.execute(21)
            }
        }
    }

    /**
     * Runs a second program with the same decode, tokenize and dispatch steps as invoke, but
     * returns nothing. It ends only at case -9 or through an exception, and invoke reaches it
     * through its case -3.
     */
    fun handle(value: Any?) {
        val frame = InterpreterFrame(this, value)
        val table = encodedTable!!
        val programOut = arrayOfNulls<Any>(1)
        // The seed comes from table entries 133 and 49, so the program text is decoded with
        // different arguments than invoke's. The argument text and lookup names use the same
        // arguments as there.
        decodeString(table[133] - 1, 73, table[49].toShort(), programOut)
        val programText = programOut[0] as String
        val argumentOut = arrayOfNulls<Any>(1)
        decodeString(176, 74, 120, argumentOut)
        val textArgument = argumentOut[0] as String

        val tokens = try {
            val ownerOut = arrayOfNulls<Any>(1)
            decodeString(161, table[40], 120, ownerOut)
            val ownerClass = Class.forName(ownerOut[0] as String)
            val nameOut = arrayOfNulls<Any>(1)
            decodeString(172, table[47], (table[47].toInt() or 0x84).toShort(), nameOut)
            val methodName = nameOut[0] as String
            val parameterOut = arrayOfNulls<Any>(1)
            decodeString(161, table[40], 120, parameterOut)
            val parameterClass = Class.forName(parameterOut[0] as String)
            ownerClass.getMethod(methodName, parameterClass).invoke(programText, textArgument) as Array<*>
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        val program = IntArray(tokens.size)
        var index = 0
        while (index < tokens.size) {
            val token = tokens[index]
            program[index] = try {
                val parserOut = arrayOfNulls<Any>(1)
                decodeString(160, table[40], 139, parserOut)
                val parserClass = Class.forName(parserOut[0] as String)
                val parseNameOut = arrayOfNulls<Any>(1)
                decodeString(170, table[46], (table[46].toInt() or 0x9b).toShort(), parseNameOut)
                val parseName = parseNameOut[0] as String
                val parameterOut = arrayOfNulls<Any>(1)
                decodeString(161, table[40], 120, parameterOut)
                val parsed = parserClass.getMethod(parseName, Class.forName(parameterOut[0] as String))
                    .invoke(null, token)
                val valueClassOut = arrayOfNulls<Any>(1)
                decodeString(160, table[40], 139, valueClassOut)
                val valueClass = Class.forName(valueClassOut[0] as String)
                val valueNameOut = arrayOfNulls<Any>(1)
                decodeString(169, (-table[32]).toByte(), 161, valueNameOut)
                valueClass.getMethod(valueNameOut[0] as String).invoke(parsed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            index++
        }

        // pc and sp28 play the roles of spPc and next in invoke.
        var pc = 0
        while (true) {
            var sp28 = pc + 1
            try {
                when (frame.execute(program[pc])) {
                    -17 -> {
                        pc = 37
                        continue
                    }

                    -16 -> {
                        // sp28 is set to 25 before the test: condition 53 jumps to slot 1, and any
                        // other value goes to 25.
                        frame.execute(18)
                        sp28 = 25
                        if (frame.condition == 53) {
                            pc = 1
                            continue
                        }
                    }

                    -15 -> {
                        frame.execute(15)
                        throw frame.result as Throwable
                    }

                    -14 -> {
                        pc = 38
                        continue
                    }

                    -13 -> {
                        pc = 40
                        continue
                    }

                    -12 -> {
                        // Code 14 gives the condition; zero jumps to 23.
                        frame.execute(14)
                        if (frame.condition == 0) {
                            pc = 23
                            continue
                        }
                    }

                    -11 -> {
                        frame.stackOffset = 1
                        frame.execute(2)
                        frame.execute(13)
                        // Writes the same shared initFlag that invoke's -9 writes and its -14
                        // reads.
                        initFlag = frame.condition
                    }

                    -10 -> {
                        // lastResult is written only by invoke's -15 in this class, so until one
                        // runs it still holds 0 from class initialization.
                        frame.stackOffset = lastResult
                        frame.execute(10)
                    }

                    -9 -> {
                        // Normal exit; whatever the frame holds as result is discarded.
                        return
                    }

                    -8 -> {
                        pc = 16
                        continue
                    }

                    -7 -> {
                        pc = 14
                        continue
                    }

                    -6 -> {
                        // Three values are read in order and passed in that order as the arguments
                        // of a method. It is invoked with a null receiver, so the call succeeds
                        // only for a static method.
                        frame.stackOffset = 3
                        frame.execute(2)
                        frame.execute(3)
                        val first = frame.result
                        frame.execute(3)
                        val second = frame.result
                        frame.execute(3)
                        val third = frame.result
                        val combined = try {
                            val args = arrayOf(first, second, third)
                            // cachedMethod is tried first with a fixed id. Only when it returns
                            // null are the three parameter classes and the method resolved through
                            // MethodLookup, from values computed by platform calls and a fixed
                            // name tag.
                            var method = MethodLookup.cachedMethod(-1507288053)
                            if (method == null) {
                                val nameSeed = 3843 - KeyEvent.getModifierMetaStateMask().toByte()
                                val nameKey = (android.os.Process.myPid() shr 22).toChar()
                                val nameLength = KeyEvent.getModifierMetaStateMask().toByte() + 42
                                val parameterTypes = arrayOfNulls<Class<*>>(3)
                                val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                val firstSeed = (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 3844
                                val firstKey = (KeyEvent.getMaxKeyCode() shr 16).toChar()
                                val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                                parameterTypes[0] = MethodLookup.resolveClass(
                                    firstSeed, firstKey,
                                    (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 42
                                ) as Class<*>?
                                val secondSeed = 543 - View.getDefaultSize(0, 0)
                                val secondKey = ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 26816).toChar()
                                parameterTypes[1] = MethodLookup.resolveClass(
                                    secondSeed, secondKey, TextUtils.indexOf("", '0', 0) + 54
                                ) as Class<*>?
                                parameterTypes[2] = MethodLookup.resolveClass(
                                    View.MeasureSpec.getMode(0) + 596,
                                    (-1 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
                                    43 - Color.green(0)
                                ) as Class<*>?
                                method = MethodLookup.resolveMethod(
                                    nameSeed, nameKey, nameLength, 853093696, false, "rs_12a8e5cf", parameterTypes
                                )
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // The method's return value goes back into the frame through argument and
                        // code 4.
                        frame.argument = combined
                        frame.execute(4)
                    }

                    -5 -> {
                        frame.stackOffset = 1
                        frame.execute(2)
                        frame.execute(3)
                        // The value must be a ReaderEnvelope or null. It is passed to a
                        // one-parameter static method resolved the same way as in -6, and the
                        // return value is pushed back into the frame.
                        val envelope = frame.result as ReaderEnvelope?
                        val converted = try {
                            var method = MethodLookup.cachedMethod(-1931997623)
                            if (method == null) {
                                method = MethodLookup.resolveMethod(
                                    Gravity.getAbsoluteGravity(0, 0) + 380,
                                    (Color.blue(0) + 4568).toChar(),
                                    38 - ExpandableListView.getPackedPositionType(0L),
                                    405389058,
                                    false,
                                    "rs_85023cc7",
                                    arrayOf<Class<*>>(ReaderEnvelope::class.java)
                                )
                            }
                            (method as Method).invoke(null, envelope)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        frame.argument = converted
                        frame.execute(4)
                    }

                    -4 -> {
                        frame.stackOffset = 1
                        frame.execute(2)
                        frame.execute(3)
                        // -4 reads readerEnvelope from a ReadPinParams, while -3 and -2 read
                        // params and target from a ReadPinCallback. A null frame result fails the
                        // non-null cast, and that exception reaches the handler below.
                        frame.argument = ((frame.result as ReadPinParams).readerEnvelope)
                        frame.execute(4)
                    }

                    -3 -> {
                        frame.stackOffset = 1
                        frame.execute(2)
                        frame.execute(3)
                        frame.argument = ((frame.result as ReadPinCallback).params)
                        frame.execute(4)
                    }

                    -2 -> {
                        frame.stackOffset = 1
                        frame.execute(2)
                        frame.execute(3)
                        frame.argument = ((frame.result as ReadPinCallback).target)
                        frame.execute(4)
                    }

                    -1 -> {
                        pc = 10
                        continue
                    }
                }
                pc = sp28
            } catch (var4: Throwable) {
                // Only failures with sp28 from 34 to 37 are caught, that is, while slots 33 to 36
                // run. Everything else propagates to the caller of handle, which for invoke's -3
                // is invoke's own handler.
                if (sp28 < 34 || sp28 > 37) {
                    throw var4
                }
                // The exception goes to code 21 and execution resumes at slot 24, whatever slot
                // failed within the range.
                frame.argument = var4
                frame.execute(21)
                pc = 24
            }
        }
    }

    companion object {
        /**
         * Filled once by init and only read afterwards in this class.
         */
        private var encodedTable: ByteArray? = null
        private var tableLength = 0
        /**
         * Shared by every instance: written by invoke's -15 and read by invoke's -8 and handle's
         * -10.
         */
        private var lastResult = 0
        /**
         * Shared and set to 1 at class initialization. Written by invoke's -9 and handle's -11,
         * read by invoke's -14.
         */
        private var initFlag = 0

        // Each character is the low byte of a running value adjusted by successive table entries
        private fun decodeString(base: Int, seed: Byte, keyOffset: Short, out: Array<Any?>) {
            val t = encodedTable
            // The length is 177 minus base, so base 176 gives one character and base 161 gives 16.
            // Base 177 gives an empty array, and the first write below then throws.
            val chars = CharArray(177 - base)
            var result = 0
            // The first character comes from the seed alone. Each later one subtracts the next
            // table byte plus one from the running state.
            var state = 118 - seed
            // Reading starts at keyOffset + 5, so an n-character string reads entries keyOffset +
            // 5 through keyOffset + n + 3, which must lie inside the table. With keyOffset 120 and
            // base 161, that is entries 125 to 139.
            var pos = keyOffset + 4
            // Without a table only a one-character string can be produced, because the loop reads
            // the table from the second character on.
            if (t == null) {
                state = state - pos - 1
            }
            while (true) {
                // state is an Int and may go negative. Masking with 0xff keeps its low byte, so
                // each character is in 0..255.
                chars[result] = (state and 0xff).toChar()
                result += 1
                pos += 1
                if (result == chars.size) break
                state = state - t!![pos] - 1
            }
            // The string is returned through out[0] rather than as a return value.
            out[0] = String(chars)
        }

        private fun init() {
            // The table is exactly 366 bytes, and each assignment below fills the next index in
            // order.
            val tmp = ByteArray(366)
            var i = 0
            tmp[i++] = 70
            tmp[i++] = -21
            tmp[i++] = -62
            tmp[i++] = -77
            tmp[i++] = -5
            tmp[i++] = 4
            tmp[i++] = -6
            tmp[i++] = 4
            tmp[i++] = -2
            tmp[i++] = -6
            tmp[i++] = 5
            tmp[i++] = -10
            tmp[i++] = 8
            tmp[i++] = -2
            tmp[i++] = -7
            tmp[i++] = 6
            tmp[i++] = -2
            tmp[i++] = -8
            tmp[i++] = 7
            tmp[i++] = -2
            tmp[i++] = -9
            tmp[i++] = 8
            tmp[i++] = -2
            tmp[i++] = -10
            tmp[i++] = 9
            tmp[i++] = -11
            tmp[i++] = 9
            tmp[i++] = -2
            tmp[i++] = -11
            tmp[i++] = 10
            tmp[i++] = -12
            tmp[i++] = 10
            tmp[i++] = -13
            tmp[i++] = 11
            tmp[i++] = -11
            tmp[i++] = 9
            tmp[i++] = -2
            tmp[i++] = -12
            tmp[i++] = 11
            tmp[i++] = -14
            tmp[i++] = 12
            tmp[i++] = -2
            tmp[i++] = -13
            tmp[i++] = 12
            tmp[i++] = -2
            tmp[i++] = -5
            tmp[i++] = 0
            tmp[i++] = 3
            tmp[i++] = -6
            tmp[i++] = -1
            tmp[i++] = 4
            tmp[i++] = -6
            tmp[i++] = -2
            tmp[i++] = 5
            tmp[i++] = -2
            tmp[i++] = -5
            tmp[i++] = -1
            tmp[i++] = 4
            tmp[i++] = -13
            tmp[i++] = 11
            tmp[i++] = -2
            tmp[i++] = -5
            tmp[i++] = -2
            tmp[i++] = 5
            tmp[i++] = -2
            tmp[i++] = -5
            tmp[i++] = -3
            tmp[i++] = 6
            tmp[i++] = -2
            tmp[i++] = -5
            tmp[i++] = -4
            tmp[i++] = 7
            tmp[i++] = -2
            tmp[i++] = -5
            tmp[i++] = -5
            tmp[i++] = 8
            tmp[i++] = -6
            tmp[i++] = 4
            tmp[i++] = -2
            tmp[i++] = -6
            tmp[i++] = 5
            tmp[i++] = -6
            tmp[i++] = -6
            tmp[i++] = 9
            tmp[i++] = -6
            tmp[i++] = 4
            tmp[i++] = -2
            tmp[i++] = -7
            tmp[i++] = 6
            tmp[i++] = -2
            tmp[i++] = -8
            tmp[i++] = 7
            tmp[i++] = -2
            tmp[i++] = -9
            tmp[i++] = 8
            tmp[i++] = -2
            tmp[i++] = -10
            tmp[i++] = 9
            tmp[i++] = -11
            tmp[i++] = 9
            tmp[i++] = -6
            tmp[i++] = -7
            tmp[i++] = 10
            tmp[i++] = -11
            tmp[i++] = 9
            tmp[i++] = -2
            tmp[i++] = -11
            tmp[i++] = 10
            tmp[i++] = -2
            tmp[i++] = -5
            tmp[i++] = -6
            tmp[i++] = 9
            tmp[i++] = -6
            tmp[i++] = -9
            tmp[i++] = 12
            tmp[i++] = -2
            tmp[i++] = -5
            tmp[i++] = -7
            tmp[i++] = 10
            tmp[i++] = -7
            tmp[i++] = 1
            tmp[i++] = 3
            tmp[i++] = -2
            tmp[i++] = -5
            tmp[i++] = -7
            tmp[i++] = 8
            tmp[i++] = -22
            tmp[i++] = 20
            tmp[i++] = 50
            tmp[i++] = -63
            tmp[i++] = 10
            tmp[i++] = -14
            tmp[i++] = 6
            tmp[i++] = 56
            tmp[i++] = -38
            tmp[i++] = -34
            tmp[i++] = 1
            tmp[i++] = 8
            tmp[i++] = -6
            tmp[i++] = 6
            tmp[i++] = 2
            tmp[i++] = 3
            tmp[i++] = 2
            tmp[i++] = -12
            tmp[i++] = 8
            tmp[i++] = -22
            tmp[i++] = 20
            tmp[i++] = 50
            tmp[i++] = -63
            tmp[i++] = 10
            tmp[i++] = -14
            tmp[i++] = 6
            tmp[i++] = 56
            tmp[i++] = -28
            tmp[i++] = -38
            tmp[i++] = -7
            tmp[i++] = 14
            tmp[i++] = -3
            tmp[i++] = 1
            tmp[i++] = -14
            tmp[i++] = 20
            tmp[i++] = -12
            tmp[i++] = -10
            tmp[i++] = 15
            tmp[i++] = 21
            tmp[i++] = -24
            tmp[i++] = -6
            tmp[i++] = -7
            tmp[i++] = 29
            tmp[i++] = -12
            tmp[i++] = -12
            tmp[i++] = -10
            tmp[i++] = 15
            tmp[i++] = -5
            tmp[i++] = 4
            tmp[i++] = -7
            tmp[i++] = -1
            tmp[i++] = 5
            tmp[i++] = -2
            tmp[i++] = -6
            tmp[i++] = 5
            tmp[i++] = -2
            tmp[i++] = -7
            tmp[i++] = 6
            tmp[i++] = -2
            tmp[i++] = -8
            tmp[i++] = 7
            tmp[i++] = -2
            tmp[i++] = -9
            tmp[i++] = 8
            tmp[i++] = -7
            tmp[i++] = -2
            tmp[i++] = 6
            tmp[i++] = -11
            tmp[i++] = 9
            tmp[i++] = -2
            tmp[i++] = -10
            tmp[i++] = 9
            tmp[i++] = -14
            tmp[i++] = 12
            tmp[i++] = -2
            tmp[i++] = -11
            tmp[i++] = 10
            tmp[i++] = -2
            tmp[i++] = -12
            tmp[i++] = 11
            tmp[i++] = -7
            tmp[i++] = -3
            tmp[i++] = 7
            tmp[i++] = -7
            tmp[i++] = -4
            tmp[i++] = 8
            tmp[i++] = -7
            tmp[i++] = -5
            tmp[i++] = 9
            tmp[i++] = -7
            tmp[i++] = -6
            tmp[i++] = 10
            tmp[i++] = -7
            tmp[i++] = -7
            tmp[i++] = 11
            tmp[i++] = -2
            tmp[i++] = -13
            tmp[i++] = 12
            tmp[i++] = -12
            tmp[i++] = 10
            tmp[i++] = -7
            tmp[i++] = -7
            tmp[i++] = 11
            tmp[i++] = -2
            tmp[i++] = -5
            tmp[i++] = 0
            tmp[i++] = 3
            tmp[i++] = -2
            tmp[i++] = -5
            tmp[i++] = -1
            tmp[i++] = 4
            tmp[i++] = -2
            tmp[i++] = -5
            tmp[i++] = -2
            tmp[i++] = 5
            tmp[i++] = -2
            tmp[i++] = -5
            tmp[i++] = -3
            tmp[i++] = 6
            tmp[i++] = -14
            tmp[i++] = 12
            tmp[i++] = -7
            tmp[i++] = -8
            tmp[i++] = 12
            tmp[i++] = -8
            tmp[i++] = 2
            tmp[i++] = 3
            tmp[i++] = -2
            tmp[i++] = -11
            tmp[i++] = 10
            tmp[i++] = -2
            tmp[i++] = -5
            tmp[i++] = -4
            tmp[i++] = 7
            tmp[i++] = -8
            tmp[i++] = 1
            tmp[i++] = 4
            tmp[i++] = -8
            tmp[i++] = 0
            tmp[i++] = 5
            tmp[i++] = -7
            tmp[i++] = -6
            tmp[i++] = 10
            tmp[i++] = -7
            tmp[i++] = -7
            tmp[i++] = 11
            tmp[i++] = -2
            tmp[i++] = -5
            tmp[i++] = -5
            tmp[i++] = 8
            tmp[i++] = -13
            tmp[i++] = 11
            tmp[i++] = -2
            tmp[i++] = -5
            tmp[i++] = -6
            tmp[i++] = 9
            tmp[i++] = -2
            tmp[i++] = -5
            tmp[i++] = -7
            tmp[i++] = 10
            tmp[i++] = -2
            tmp[i++] = -5
            tmp[i++] = -8
            tmp[i++] = 11
            tmp[i++] = -2
            tmp[i++] = -5
            tmp[i++] = -3
            tmp[i++] = 6
            tmp[i++] = -7
            tmp[i++] = -1
            tmp[i++] = 5
            tmp[i++] = -2
            tmp[i++] = -6
            tmp[i++] = 5
            tmp[i++] = -2
            tmp[i++] = -7
            tmp[i++] = 6
            tmp[i++] = -2
            tmp[i++] = -8
            tmp[i++] = 7
            tmp[i++] = -8
            tmp[i++] = -2
            tmp[i++] = 7
            tmp[i++] = -11
            tmp[i++] = 9
            tmp[i++] = -2
            tmp[i++] = -9
            tmp[i++] = 8
            tmp[i++] = -2
            tmp[i++] = -5
            tmp[i++] = -9
            tmp[i++] = 12
            tmp[i++] = -8
            tmp[i++] = -3
            tmp[i++] = 8
            tmp[i++] = -2
            tmp[i++] = -6
            tmp[i++] = 1
            tmp[i++] = 3
            tmp[i++] = -8
            tmp[i++] = -4
            tmp[i++] = 9
            tmp[i++] = -2
            tmp[i++] = -6
            tmp[i++] = 1
            tmp[i++] = 3
            tmp[i++] = -2
            tmp[i++] = -6
            tmp[i++] = 0
            tmp[i++] = 4
            tmp[i++] = -8
            tmp[i++] = -5
            tmp[i++] = 10
            tmp[i++] = -2
            tmp[i++] = -6
            tmp[i++] = -1
            tmp[i++] = 5
            tmp[i++] = -8
            tmp[i++] = -6
            tmp[i++] = 11
            tmp[i++] = -2
            tmp[i++] = -6
            tmp[i++] = -1
            tmp[i++] = -5
            tmp[i++] = -6
            tmp[i++] = 7
            tmp[i++] = 2
            tmp[i++] = -6
            tmp[i++] = 63
            tmp[i++] = -40
            tmp[i++] = -26
            tmp[i++] = 4
            tmp[i++] = -12
            tmp[i++] = -6
            tmp[i++] = -6
            tmp[i++] = -2
            tmp[i++] = 18
            tmp[i++] = -14
            tmp[i++] = 10
            tmp[i++] = -3

            // The static field is assigned only after every byte has been written.
            encodedTable = tmp
            tableLength = 14
        }

        /**
         * Runs during class initialization, before any instance's invoke or handle can call
         * decodeString. Calling init first guarantees the table exists, and the two shared values
         * then start at 0 and 1.
         */
        init {
            init()
            lastResult = 0
            initFlag = 1
        }
    }
}
