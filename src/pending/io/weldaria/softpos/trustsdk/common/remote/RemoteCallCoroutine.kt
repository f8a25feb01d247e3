/*
 * Runs a two-argument suspend lambda whose invokeSuspend, create, invoke and invokeInScope bodies
 * are each a step program rather than direct code. Each method rebuilds a step string with
 * decodeString, splits it reflectively into parts and turns every part into an Int. A loop then
 * hands those Ints to a StepRunner and branches on the code it returns, either jumping to another
 * step or doing work here: reflective calls, building coroutine instances, moving input, scratch
 * and index, and returning or throwing runner.result. invoke has a branch that calls
 * invokeInScope, which has branches that call create and invokeSuspend. The file-level suppression
 * lets the code read Result.value, which the standard library keeps internal.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package io.weldaria.softpos.trustsdk.common.remote

import android.graphics.ImageFormat
import android.text.TextUtils
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import core.runtime.reflect.loader.ReflectionLoader
import java.lang.reflect.Method
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope
import java.lang.reflect.Array as ReflectArray

// Suspend lambda whose bodies run as encoded step programs through a StepRunner.
internal class RemoteCallCoroutine(

    private var input: Any?,
    continuation: Continuation<Any?>?
) : SuspendLambda(2, continuation), Function2<Any?, Any?, Any?> {

    /**
     * Written only by create's -4 branch on a target instance and read only by invokeSuspend's -6
     * branch, so it carries a value from create into the body; it stays null until create writes
     * it.
     */
    private var scratch: Any? = null
    /**
     * Written by invokeSuspend's -16 branch and read back by its -3 branch, which passes it to the
     * runner; it stays 0 until -16 runs.
     */
    private var index: Int = 0

    /**
     * Resumes the body. The step list is decoded and parsed exactly as in the other three methods,
     * then the dispatch loop runs until branch -21 returns runner.result or branch -27 throws it;
     * an exception the handler does not accept also leaves the method.
     */
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // The runner gets the raw resumption value, not a boxed Result.
        val runner = StepRunner(this, result.value)
        // Throws NullPointerException if the companion never installed the table, and every
        // decodeString call below needs that same table.
        val bytes = encodedBytes!!
        // One table byte serves both as this decode's start offset and as the base of its length.
        val start = bytes[5].toInt()
        val stepTextOut = arrayOfNulls<Any?>(1)
        // decodeString returns nothing and writes its string into slot 0 of this one-element
        // array, and every decode in the file follows that pattern.
        decodeString(start, start or 0x172, 73, stepTextOut)
        val stepText = stepTextOut[0] as String
        val stepArgumentOut = arrayOfNulls<Any?>(1)
        // The second decoded string is the single argument passed when the step text is split into
        // parts.
        decodeString(370, bytes[5].toInt(), (bytes[5].toInt() or 0x4a).toByte(), stepArgumentOut)
        val stepArgument = stepArgumentOut[0] as String
        // The class and the parameter type are decoded with identical arguments, so the split
        // method takes an argument of its own declaring type; it is invoked on stepText, and its
        // result must be an Array or the cast fails.
        val parts = try {
            val args = arrayOf<Any?>(stepArgument)
            val typeNameOut = arrayOfNulls<Any?>(1)
            decodeString(370, bytes[28].toInt(), bytes[15], typeNameOut)
            val type = Class.forName(typeNameOut[0] as String)
            val methodNameOut = arrayOfNulls<Any?>(1)
            decodeString(385, bytes[33].toInt(), bytes[126], methodNameOut)
            val methodName = methodNameOut[0] as String
            val paramTypes = arrayOfNulls<Class<*>>(1)
            val paramTypeOut = arrayOfNulls<Any?>(1)
            decodeString(370, bytes[28].toInt(), bytes[15], paramTypeOut)
            paramTypes[0] = Class.forName(paramTypeOut[0] as String)
            // getMethod finds only public methods, so a missing or non-public method ends in
            // NoSuchMethodException, which has no cause and is rethrown unchanged.
            type.getMethod(methodName, *paramTypes).invoke(stepText, *args) as Array<Any?>
        } catch (e: Throwable) {
            // Reflective invoke wraps a failure inside the called method in a wrapper exception;
            // rethrowing the cause surfaces the original exception, while errors with no cause,
            // such as a missing class, propagate as they are.
            val cause = e.cause
            if (cause != null) {
                throw cause
            }
            throw e
        }
        // steps keeps one Int per part, in the same order, and the dispatch loop indexes it by
        // position.
        val steps = IntArray(parts.size)
        var slot = 0
        // The converter class and the value class are decoded with the same arguments, so a static
        // method of one class turns each part into an instance of that class, and a no-argument
        // reader on that instance yields the Int.
        while (slot < parts.size) {
            val part = parts[slot]
            val intValue = try {
                val args = arrayOf<Any?>(part)
                val table = encodedBytes!!
                val converterNameOut = arrayOfNulls<Any?>(1)
                decodeString(389, table[17].toInt(), table[15], converterNameOut)
                val converterType = Class.forName(converterNameOut[0] as String)
                val convertNameOut = arrayOfNulls<Any?>(1)
                decodeString(405, table[6].toInt(), table[5], convertNameOut)
                val convertName = convertNameOut[0] as String
                val convertTypes = arrayOfNulls<Class<*>>(1)
                val convertTypeOut = arrayOfNulls<Any?>(1)
                decodeString(370, table[28].toInt(), table[15], convertTypeOut)
                convertTypes[0] = Class.forName(convertTypeOut[0] as String)
                val converted = converterType.getMethod(convertName, *convertTypes).invoke(null, *args)
                val valueTypeOut = arrayOfNulls<Any?>(1)
                decodeString(389, table[17].toInt(), table[15], valueTypeOut)
                val valueType = Class.forName(valueTypeOut[0] as String)
                val readNameOut = arrayOfNulls<Any?>(1)
                decodeString(411, table[42].toInt(), table[20], readNameOut)
                // The cast to Int needs the reader's boxed result; a part that converts to 7
                // stores 7 in steps[slot].
                valueType.getMethod(readNameOut[0] as String).invoke(converted) as Int
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
            steps[slot] = intValue
            slot++
        }
        // position is an index into steps. steps[position] sits inside the try, so running past
        // the end throws an index exception that the handler below sees like any other failure.
        var position = 0
        while (true) {
            // next is the default successor. Every branch that does not jump ends at position =
            // next after the when.
            val next = position + 1
            try {
                // Unmatched selectors fall through to next. For example, at position 3 a selector
                // of -37 moves to 51, while a selector of 5 moves to 4.
                when (runner.execute(steps[position])) {
                    -41 -> { position = 109; continue }
                    -40 -> {
                        // value != 49 && value == 85 holds only for 85, so 85 jumps to step 1 and
                        // every other value, 49 included, jumps to 86.
                        runner.execute(6)
                        val value = runner.intResult
                        if (value != 49 && value == 85) {
                            position = 1
                            continue
                        }
                        position = 86
                        continue
                    }
                    -39 -> { position = 104; continue }
                    -38 -> {
                        // An intResult of 75 jumps to 57 and any other value jumps to 94.
                        runner.execute(6)
                        if (runner.intResult != 75) {
                            position = 94
                            continue
                        }
                        position = 57
                        continue
                    }
                    -37 -> { position = 51; continue }
                    -36 -> { position = 103; continue }
                    -35 -> {
                        // A zero intResult from execute(36) jumps to 102, and any other value
                        // continues at the next step.
                        runner.execute(36)
                        if (runner.intResult == 0) {
                            position = 102
                            continue
                        }
                        position = next
                        continue
                    }
                    -34 -> { position = 110; continue }
                    -33 -> { position = 112; continue }
                    -32 -> {
                        // Same test as -35, but a zero intResult jumps to 84.
                        runner.execute(36)
                        if (runner.intResult == 0) {
                            position = 84
                            continue
                        }
                        position = next
                        continue
                    }
                    -31 -> {
                        // In each branch of this shape, intArg is set to the number of values the
                        // branch then reads with execute(3) or execute(11). Here one Int is read
                        // and stored in the shared flag, where invoke and invokeInScope of every
                        // instance see it.
                        runner.intArg = 1
                        runner.execute(2)
                        runner.execute(11)
                        flag = runner.intResult
                    }
                    -30 -> {
                        // Hands the shared state value to the runner. invoke and invokeInScope are
                        // the methods that write state.
                        runner.intArg = state
                        runner.execute(4)
                    }
                    -29 -> { position = 57; continue }
                    -28 -> { position = 76; continue }
                    -27 -> {
                        // A null or non-Throwable result fails the cast and throws that cast error
                        // instead. Either exception then goes to the handler below.
                        runner.execute(24)
                        throw runner.result as Throwable
                    }
                    -26 -> {
                        // Reads one value and passes it to a one-parameter constructor of a
                        // decoded class. The parameter type decodes with the same arguments as the
                        // split method's class.
                        runner.intArg = 1
                        runner.execute(2)
                        runner.execute(3)
                        val argument = runner.result
                        val created = try {
                            val args = arrayOf<Any?>(argument)
                            // With keyBase 164, 0x25b or 164 gives 767, and the toShort round trip
                            // leaves that value unchanged.
                            val typeStart = (keyBase or 0x25b).toShort().toInt()
                            val table = encodedBytes!!
                            val typeNameOut = arrayOfNulls<Any?>(1)
                            decodeString(typeStart, table[1065].toInt(), table[15], typeNameOut)
                            val type = Class.forName(typeNameOut[0] as String)
                            val paramTypes = arrayOfNulls<Class<*>>(1)
                            val paramTypeOut = arrayOfNulls<Any?>(1)
                            decodeString(370, table[28].toInt(), table[15], paramTypeOut)
                            paramTypes[0] = Class.forName(paramTypeOut[0] as String)
                            // getDeclaredConstructor also finds non-public constructors, but
                            // newInstance still obeys Java access checks.
                            type.getDeclaredConstructor(*paramTypes).newInstance(*args)
                        } catch (e3: Throwable) {
                            val cause = e3.cause
                            if (cause != null) {
                                throw cause
                            }
                            throw e3
                        }
                        // Each branch that produces an object hands it back the same way, by
                        // setting objectArg and then calling execute(1).
                        runner.objectArg = created
                        runner.execute(1)
                    }
                    -25 -> {
                        // Passes the runner this fixed text, which is the wording Kotlin's
                        // generated coroutine code uses when a coroutine is resumed in a state it
                        // does not expect.
                        runner.objectArg = "call to 'resume' before 'invoke' with coroutine"
                        runner.execute(1)
                    }
                    -24 -> { position = 63; continue }
                    -23 -> {
                        // Reads one value and hands it straight back through objectArg. Branches
                        // -15, -11 and -7 repeat this pass-through.
                        runner.intArg = 1
                        runner.execute(2)
                        runner.execute(3)
                        runner.objectArg = runner.result
                        runner.execute(1)
                    }
                    -22 -> { position = 72; continue }
                    -21 -> {
                        // The value invokeSuspend returns is whatever object the runner holds
                        // after execute(24).
                        runner.execute(24)
                        return runner.result
                    }
                    -20 -> { position = 105; continue }
                    -19 -> { position = 107; continue }
                    -18 -> {
                        // A zero intResult from execute(21) jumps to 50, and any other value
                        // continues at the next step.
                        runner.execute(21)
                        if (runner.intResult == 0) {
                            position = 50
                            continue
                        }
                        position = next
                        continue
                    }
                    -17 -> {
                        // Reads three values in order: an arbitrary first argument, a List and a
                        // Continuation. A wrong type fails its cast before any call is made.
                        runner.intArg = 3
                        runner.execute(2)
                        runner.execute(3)
                        val first = runner.result
                        runner.execute(3)
                        val list = runner.result as List<*>?
                        runner.execute(3)
                        val completion = runner.result as Continuation<*>?
                        val invoked = try {
                            // The slots are filled from last to first, but each index still
                            // matches its parameter position.
                            val args = arrayOfNulls<Any?>(3)
                            args[2] = completion
                            args[1] = list
                            args[0] = first
                            // The method is looked up by a fixed id first, and the loader is
                            // consulted only when that lookup returns null.
                            var member: Any? = ReflectionLoader.cachedMember(-1292512267)
                            if (member == null) {
                                // These platform values reach the loader only after each is
                                // reduced to -1, 0 or 1 by its sign, or shifted, and then added to
                                // a fixed base.
                                val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                                val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                                // The parameter list is the class returned by loadClass, then
                                // List, then Continuation, matching the three arguments. The
                                // resulting Method is invoked statically with a null receiver.
                                member = ReflectionLoader.loadMethod(
                                    (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 6548,
                                    ((if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1) + 1).toChar(),
                                    TextUtils.indexOf("", "", 0, 0) + 57, -1803791107, false,
                                    "",
                                    arrayOf<Class<*>?>(
                                        ReflectionLoader.loadClass(
                                            ImageFormat.getBitsPerPixel(0) + 6550,
                                            (TextUtils.indexOf("", '0') + 1).toChar(),
                                            (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 57
                                        ) as Class<*>?,
                                        List::class.java, Continuation::class.java
                                    )
                                )
                            }
                            (member as Method).invoke(null, *args)
                        } catch (e3: Throwable) {
                            val cause = e3.cause
                            if (cause != null) {
                                throw cause
                            }
                            throw e3
                        }
                        // The reflective result, which may itself be a suspension marker or any
                        // other object, goes back to the runner unchanged.
                        runner.objectArg = invoked
                        runner.execute(1)
                    }
                    -16 -> {
                        // Reads a target coroutine and then an Int, and stores the Int in that
                        // target's index. A null target throws NullPointerException through the !!
                        // operator.
                        runner.intArg = 2
                        runner.execute(2)
                        runner.execute(3)
                        val target = runner.result as RemoteCallCoroutine?
                        runner.execute(11)
                        target!!.index = runner.intResult
                    }
                    -15 -> {
                        // One-value pass-through, identical in effect to -23.
                        runner.intArg = 1
                        runner.execute(2)
                        runner.execute(3)
                        runner.objectArg = runner.result
                        runner.execute(1)
                    }
                    -14 -> {
                        // Calls a one-argument static method on a decoded class and passes the
                        // runner its result.
                        runner.intArg = 1
                        runner.execute(2)
                        runner.execute(3)
                        val argument = runner.result
                        val invoked = try {
                            val args = arrayOf<Any?>(argument)
                            val table = encodedBytes!!
                            val typeNameOut = arrayOfNulls<Any?>(1)
                            decodeString(713, table[473].toInt(), table[12], typeNameOut)
                            val type = Class.forName(typeNameOut[0] as String)
                            val methodNameOut = arrayOfNulls<Any?>(1)
                            decodeString(744, table[62].toInt(), table[7], methodNameOut)
                            val methodName = methodNameOut[0] as String
                            val paramTypes = arrayOfNulls<Class<*>>(1)
                            // With keyBase 164, 0x249 or 164 gives 749.
                            val paramStart = (keyBase or 0x249).toShort().toInt()
                            val paramTypeOut = arrayOfNulls<Any?>(1)
                            decodeString(paramStart, table[30].toInt(), table[543], paramTypeOut)
                            paramTypes[0] = Class.forName(paramTypeOut[0] as String)
                            type.getMethod(methodName, *paramTypes).invoke(null, *args)
                        } catch (e3: Throwable) {
                            val cause = e3.cause
                            if (cause != null) {
                                throw cause
                            }
                            throw e3
                        }
                        runner.objectArg = invoked
                        runner.execute(1)
                    }
                    -13 -> {
                        // Reads an argument and a completion, then wraps them in a new
                        // RemoteCallNestedCoroutine that goes back to the runner.
                        runner.intArg = 2
                        runner.execute(2)
                        runner.execute(3)
                        val argument = runner.result
                        runner.execute(3)
                        val completion = runner.result as Continuation<Any?>?
                        runner.objectArg = RemoteCallNestedCoroutine(argument, completion)
                        runner.execute(1)
                    }
                    -12 -> {
                        // Reads six values. The fifth comes from execute(11) as an Int because the
                        // target method's fifth parameter is a primitive int.
                        runner.intArg = 6
                        runner.execute(2)
                        runner.execute(3)
                        val first = runner.result
                        runner.execute(3)
                        val second = runner.result
                        runner.execute(3)
                        val third = runner.result
                        runner.execute(3)
                        val fourth = runner.result
                        runner.execute(11)
                        val count = runner.intResult
                        runner.execute(3)
                        val last = runner.result
                        val invoked = try {
                            val args = arrayOfNulls<Any?>(6)
                            args[5] = last
                            args[4] = count
                            args[3] = fourth
                            args[2] = third
                            args[1] = second
                            args[0] = first
                            val table = encodedBytes!!
                            val typeNameOut = arrayOfNulls<Any?>(1)
                            // The type decoded here owns the six-parameter static method, and each
                            // parameter type is decoded separately below.
                            decodeString(547, table[414].toInt(), table[12], typeNameOut)
                            val type = Class.forName(typeNameOut[0] as String)
                            val methodNameOut = arrayOfNulls<Any?>(1)
                            decodeString(575, table[15].toInt(), table[448], methodNameOut)
                            val methodName = methodNameOut[0] as String
                            val paramTypes = arrayOfNulls<Class<*>>(6)
                            val firstTypeOut = arrayOfNulls<Any?>(1)
                            decodeString(587, table[402].toInt(), table[12], firstTypeOut)
                            paramTypes[0] = Class.forName(firstTypeOut[0] as String)
                            val secondTypeOut = arrayOfNulls<Any?>(1)
                            decodeString(619, 619 and 0xb5, table[12], secondTypeOut)
                            paramTypes[1] = Class.forName(secondTypeOut[0] as String)
                            val thirdTypeOut = arrayOfNulls<Any?>(1)
                            decodeString(652, table[402].toInt(), table[12], thirdTypeOut)
                            paramTypes[2] = Class.forName(thirdTypeOut[0] as String)
                            // With keyBase 164, 0x208 or 164 gives 684.
                            val fourthStart = (keyBase or 0x208).toShort().toInt()
                            val fourthTypeOut = arrayOfNulls<Any?>(1)
                            decodeString(fourthStart, table[708].toInt(), table[12], fourthTypeOut)
                            paramTypes[3] = Class.forName(fourthTypeOut[0] as String)
                            // Int::class.javaPrimitiveType is the primitive int class, so the
                            // boxed count is unboxed when the method is invoked.
                            paramTypes[4] = Int::class.javaPrimitiveType
                            val lastTypeOut = arrayOfNulls<Any?>(1)
                            decodeString(506, table[28].toInt(), table[15], lastTypeOut)
                            paramTypes[5] = Class.forName(lastTypeOut[0] as String)
                            type.getMethod(methodName, *paramTypes).invoke(null, *args)
                        } catch (e3: Throwable) {
                            val cause = e3.cause
                            if (cause != null) {
                                throw cause
                            }
                            throw e3
                        }
                        runner.objectArg = invoked
                        runner.execute(1)
                    }
                    -11 -> {
                        // One-value pass-through, the same as -23.
                        runner.intArg = 1
                        runner.execute(2)
                        runner.execute(3)
                        runner.objectArg = runner.result
                        runner.execute(1)
                    }
                    -10 -> {
                        // Same shape as -13, but builds a RemoteCallInnerCoroutine from the
                        // argument and completion.
                        runner.intArg = 2
                        runner.execute(2)
                        runner.execute(3)
                        val argument = runner.result
                        runner.execute(3)
                        val completion = runner.result as Continuation<Any?>?
                        runner.objectArg = RemoteCallInnerCoroutine(argument, completion)
                        runner.execute(1)
                    }
                    -9 -> {
                        // Reads a RemoteCallCoroutine and returns its input. Any other type fails
                        // the cast.
                        runner.intArg = 1
                        runner.execute(2)
                        runner.execute(3)
                        runner.objectArg = (runner.result as RemoteCallCoroutine).input
                        runner.execute(1)
                    }
                    -8 -> {
                        // Builds an array of a decoded component type whose length comes from the
                        // runner. A negative length throws NegativeArraySizeException, which the
                        // loop's handler then sees.
                        runner.intArg = 1
                        runner.execute(2)
                        runner.execute(11)
                        val length = runner.intResult
                        val table = encodedBytes!!
                        val typeNameOut = arrayOfNulls<Any?>(1)
                        decodeString(521, table[375].toInt(), table[12], typeNameOut)
                        runner.objectArg = ReflectArray.newInstance(Class.forName(typeNameOut[0] as String), length)
                        runner.execute(1)
                    }
                    -7 -> {
                        // One-value pass-through, the same as -23.
                        runner.intArg = 1
                        runner.execute(2)
                        runner.execute(3)
                        runner.objectArg = runner.result
                        runner.execute(1)
                    }
                    -6 -> {
                        // Returns the scratch value that create's -4 branch stored on the given
                        // instance, or null if create never stored one.
                        runner.intArg = 1
                        runner.execute(2)
                        runner.execute(3)
                        runner.objectArg = (runner.result as RemoteCallCoroutine).scratch
                        runner.execute(1)
                    }
                    -5 -> {
                        // Calls a one-argument static method only for its effect. Unlike the other
                        // reflective branches, this one hands nothing back to the runner.
                        runner.intArg = 1
                        runner.execute(2)
                        runner.execute(3)
                        val argument = runner.result
                        try {
                            val args = arrayOf<Any?>(argument)
                            val table = encodedBytes!!
                            val typeNameOut = arrayOfNulls<Any?>(1)
                            decodeString(479, table[9].toInt(), table[12], typeNameOut)
                            val type = Class.forName(typeNameOut[0] as String)
                            // With keyBase 164, 0x149 or 164 gives 493.
                            val methodStart = (keyBase or 0x149).toShort().toInt()
                            val methodNameOut = arrayOfNulls<Any?>(1)
                            decodeString(methodStart, table[20].toInt(), table[232], methodNameOut)
                            val methodName = methodNameOut[0] as String
                            val paramTypes = arrayOfNulls<Class<*>>(1)
                            val paramTypeOut = arrayOfNulls<Any?>(1)
                            decodeString(506, table[28].toInt(), table[15], paramTypeOut)
                            paramTypes[0] = Class.forName(paramTypeOut[0] as String)
                            type.getMethod(methodName, *paramTypes).invoke(null, *args)
                        } catch (e3: Throwable) {
                            val cause = e3.cause
                            if (cause != null) {
                                throw cause
                            }
                            throw e3
                        }
                    }
                    -4 -> {
                        // Three-way branch on intResult: 0 jumps to 5, 1 jumps to 53, and any
                        // other value jumps to 65.
                        runner.execute(6)
                        val value = runner.intResult
                        if (value != 0) {
                            if (value != 1) {
                                position = 65
                                continue
                            }
                            position = 53
                            continue
                        }
                        position = 5
                        continue
                    }
                    -3 -> {
                        // Reads a RemoteCallCoroutine and passes its index to the runner as an
                        // Int, the reverse of what -16 does.
                        runner.intArg = 1
                        runner.execute(2)
                        runner.execute(3)
                        runner.intArg = (runner.result as RemoteCallCoroutine).index
                        runner.execute(4)
                    }
                    -2 -> {
                        // Calls a no-argument static method of a decoded class and passes the
                        // runner its result.
                        val invoked = try {
                            val table = encodedBytes!!
                            val typeNameOut = arrayOfNulls<Any?>(1)
                            decodeString(418, table[781].toInt(), table[12], typeNameOut)
                            val type = Class.forName(typeNameOut[0] as String)
                            val methodNameOut = arrayOfNulls<Any?>(1)
                            decodeString(458, table[448].toInt(), table[28], methodNameOut)
                            type.getMethod(methodNameOut[0] as String).invoke(null)
                        } catch (e3: Throwable) {
                            val cause = e3.cause
                            if (cause != null) {
                                throw cause
                            }
                            throw e3
                        }
                        runner.objectArg = invoked
                        runner.execute(1)
                    }
                    -1 -> { position = 68; continue }
                    else -> {}
                }
            } catch (e2: Throwable) {
                // Chooses whether a failure in a step resumes the loop. All three type checks use
                // identical decode arguments, so they test the same type. A throwable of that type
                // resumes at 60 when next is 39–47 or 53–60, and any throwable resumes at 85 when
                // next is 90–94. For example, a match thrown at position 45 (next 46) resumes at
                // 60, a failure at position 91 resumes at 85, and a failure at position 10 is
                // rethrown.
                val table = encodedBytes!!
                val handledTypeOut = arrayOfNulls<Any?>(1)
                decodeString(797, table[30].toInt(), table[15], handledTypeOut)
                val instance = Class.forName(handledTypeOut[0] as String).isInstance(e2)
                position = 60
                if (!instance || next < 39 || next > 47) {
                    val secondCheckOut = arrayOfNulls<Any?>(1)
                    decodeString(797, table[30].toInt(), table[15], secondCheckOut)
                    if (!Class.forName(secondCheckOut[0] as String).isInstance(e2) || next < 53 || next > 57) {
                        val thirdCheckOut = arrayOfNulls<Any?>(1)
                        decodeString(797, table[30].toInt(), table[15], thirdCheckOut)
                        if (!Class.forName(thirdCheckOut[0] as String).isInstance(e2) || next < 57 || next > 60) {
                            if (next < 90 || next > 94) {
                                throw e2
                            }
                            position = 85
                        }
                    }
                }
                // The runner receives the caught throwable through execute(46) before the loop
                // continues at the chosen position.
                runner.objectArg = e2
                runner.execute(46)
                continue
            }
            position = next
        }
    }

    /**
     * Builds the continuation for one call. The runner is seeded with the value and the
     * completion, and the step list comes from a step text of its own, split with the same shared
     * reflection. The loop leaves only through -8, which returns runner.result cast to
     * Continuation<Unit>, through -14, which throws it, or through an exception the handler
     * rethrows.
     */
    override fun create(value: Any?, continuation: Continuation<*>): Continuation<Unit> {
        val runner = StepRunner(this, value, continuation)
        val stepTextOut = arrayOfNulls<Any?>(1)
        // The fixed decode arguments differ from one method to the next, so each method gets its
        // own step text while the split argument and the reflection names stay shared.
        decodeString(815, 116, 73, stepTextOut)
        var position = 0
        val stepText = stepTextOut[0] as String
        val bytes = encodedBytes!!
        val stepArgumentOut = arrayOfNulls<Any?>(1)
        decodeString(370, bytes[5].toInt(), (bytes[5].toInt() or 0x4a).toByte(), stepArgumentOut)
        val stepArgument = stepArgumentOut[0] as String
        val parts = try {
            val args = arrayOf<Any?>(stepArgument)
            val typeNameOut = arrayOfNulls<Any?>(1)
            decodeString(370, bytes[28].toInt(), bytes[15], typeNameOut)
            val type = Class.forName(typeNameOut[0] as String)
            val methodNameOut = arrayOfNulls<Any?>(1)
            decodeString(385, bytes[33].toInt(), bytes[126], methodNameOut)
            val methodName = methodNameOut[0] as String
            val paramTypes = arrayOfNulls<Class<*>>(1)
            val paramTypeOut = arrayOfNulls<Any?>(1)
            decodeString(370, bytes[28].toInt(), bytes[15], paramTypeOut)
            paramTypes[0] = Class.forName(paramTypeOut[0] as String)
            type.getMethod(methodName, *paramTypes).invoke(stepText, *args) as Array<Any?>
        } catch (e: Throwable) {
            val cause = e.cause
            if (cause != null) {
                throw cause
            }
            throw e
        }
        val steps = IntArray(parts.size)
        var slot = 0
        while (slot < parts.size) {
            val part = parts[slot]
            val intValue = try {
                val args = arrayOf<Any?>(part)
                val table = encodedBytes!!
                val converterNameOut = arrayOfNulls<Any?>(1)
                decodeString(389, table[17].toInt(), table[15], converterNameOut)
                val converterType = Class.forName(converterNameOut[0] as String)
                val convertNameOut = arrayOfNulls<Any?>(1)
                decodeString(405, table[6].toInt(), table[5], convertNameOut)
                val convertName = convertNameOut[0] as String
                val convertTypes = arrayOfNulls<Class<*>>(1)
                val convertTypeOut = arrayOfNulls<Any?>(1)
                decodeString(370, table[28].toInt(), table[15], convertTypeOut)
                convertTypes[0] = Class.forName(convertTypeOut[0] as String)
                val converted = converterType.getMethod(convertName, *convertTypes).invoke(null, *args)
                val valueTypeOut = arrayOfNulls<Any?>(1)
                decodeString(389, table[17].toInt(), table[15], valueTypeOut)
                val valueType = Class.forName(valueTypeOut[0] as String)
                val readNameOut = arrayOfNulls<Any?>(1)
                decodeString(411, table[42].toInt(), table[20], readNameOut)
                valueType.getMethod(readNameOut[0] as String).invoke(converted) as Int
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
            steps[slot] = intValue
            slot++
            position = 0
        }
        // Same dispatch scheme as invokeSuspend. Branches without their own jump, -11 with a
        // non-zero result included, end at position = next.
        while (true) {
            val next = position + 1
            try {
                when (runner.execute(steps[position])) {
                    -17 -> { position = 32; continue }
                    -16 -> {
                        // code != 14 && code == 33 holds only for 33, which jumps to 27. Every
                        // other code, 14 included, jumps to 15.
                        runner.execute(6)
                        val code = runner.intResult
                        if (code != 14 && code == 33) {
                            position = 27
                            continue
                        }
                        position = 15
                        continue
                    }
                    -15 -> {
                        // Passes the hash code of one read value as an Int. A null value throws
                        // NullPointerException through the !! operator.
                        runner.intArg = 1
                        runner.execute(2)
                        runner.execute(3)
                        runner.intArg = runner.result!!.hashCode()
                        runner.execute(4)
                    }
                    -14 -> {
                        // Throws the runner's result. A null or non-Throwable result fails the
                        // cast instead.
                        runner.execute(24)
                        throw runner.result as Throwable
                    }
                    -13 -> { position = 33; continue }
                    -12 -> { position = 35; continue }
                    -11 -> {
                        // A zero intResult from execute(36) jumps to 25. Any other value falls
                        // through to the next step.
                        runner.execute(36)
                        if (runner.intResult == 0) {
                            position = 25
                            continue
                        }
                    }
                    -10 -> {
                        // Writes one Int into the shared flag, the same field that invokeSuspend's
                        // -31 branch writes.
                        runner.intArg = 1
                        runner.execute(2)
                        runner.execute(11)
                        flag = runner.intResult
                    }
                    -9 -> {
                        // Passes the shared state to the runner.
                        runner.intArg = state
                        runner.execute(4)
                    }
                    -8 -> {
                        // This branch is create's only return path, and the cast is unchecked, so
                        // a wrong type surfaces only when the caller uses the continuation.
                        runner.execute(24)
                        return runner.result as Continuation<Unit>
                    }
                    -7 -> { position = 1; continue }
                    -6 -> { position = 17; continue }
                    -5 -> {
                        // One-value pass-through.
                        runner.intArg = 1
                        runner.execute(2)
                        runner.execute(3)
                        runner.objectArg = runner.result
                        runner.execute(1)
                    }
                    -4 -> {
                        // Stores the second value read in the first value's scratch, which
                        // invokeSuspend's -6 branch later reads. A null target throws
                        // NullPointerException through the !! operator.
                        runner.intArg = 2
                        runner.execute(2)
                        runner.execute(3)
                        val target = runner.result as RemoteCallCoroutine?
                        runner.execute(3)
                        target!!.scratch = runner.result
                    }
                    -3 -> {
                        // Makes a fresh RemoteCallCoroutine bound to the read argument and
                        // completion, so each create call can yield its own instance.
                        runner.intArg = 2
                        runner.execute(2)
                        runner.execute(3)
                        val argument = runner.result
                        runner.execute(3)
                        runner.objectArg = RemoteCallCoroutine(argument, runner.result as Continuation<Any?>?)
                        runner.execute(1)
                    }
                    -2 -> {
                        // Returns the input of a RemoteCallCoroutine read from the runner.
                        runner.intArg = 1
                        runner.execute(2)
                        runner.execute(3)
                        runner.objectArg = (runner.result as RemoteCallCoroutine).input
                        runner.execute(1)
                    }
                    -1 -> { position = 11; continue }
                    else -> {}
                }
                // Branches that do not jump advance to the following step.
                position = next
            } catch (e2: Throwable) {
                // Only failures whose next is 28–32 are handed to the runner and resumed at 26.
                // For example, a failure at step 29 (next 30) resumes at 26, while a failure at
                // step 5 is rethrown.
                if (next < 28 || next > 32) {
                    throw e2
                }
                runner.objectArg = e2
                runner.execute(46)
                position = 26
            }
        }
    }

    /**
     * Handles the two-argument Function2 call. Both arguments seed the runner, and the step list
     * is decoded as in create before the same kind of dispatch loop runs.
     */
    override fun invoke(first: Any?, second: Any?): Any? {
        val runner = StepRunner(this, first, second)
        val stepTextOut = arrayOfNulls<Any?>(1)
        // These decode arguments select invoke's own step text.
        decodeString(1071, 121, (121 and 0x1cf).toByte(), stepTextOut)
        var position = 0
        val stepText = stepTextOut[0] as String
        val bytes = encodedBytes!!
        val stepArgumentOut = arrayOfNulls<Any?>(1)
        decodeString(370, bytes[5].toInt(), (bytes[5].toInt() or 0x4a).toByte(), stepArgumentOut)
        val stepArgument = stepArgumentOut[0] as String
        val parts = try {
            val args = arrayOf<Any?>(stepArgument)
            val typeNameOut = arrayOfNulls<Any?>(1)
            decodeString(370, bytes[28].toInt(), bytes[15], typeNameOut)
            val type = Class.forName(typeNameOut[0] as String)
            val methodNameOut = arrayOfNulls<Any?>(1)
            decodeString(385, bytes[33].toInt(), bytes[126], methodNameOut)
            val methodName = methodNameOut[0] as String
            val paramTypes = arrayOfNulls<Class<*>>(1)
            val paramTypeOut = arrayOfNulls<Any?>(1)
            decodeString(370, bytes[28].toInt(), bytes[15], paramTypeOut)
            paramTypes[0] = Class.forName(paramTypeOut[0] as String)
            type.getMethod(methodName, *paramTypes).invoke(stepText, *args) as Array<Any?>
        } catch (e: Throwable) {
            val cause = e.cause
            if (cause != null) {
                throw cause
            }
            throw e
        }
        val steps = IntArray(parts.size)
        var slot = 0
        while (slot < parts.size) {
            val part = parts[slot]
            val intValue = try {
                val args = arrayOf<Any?>(part)
                val table = encodedBytes!!
                val converterNameOut = arrayOfNulls<Any?>(1)
                decodeString(389, table[17].toInt(), table[15], converterNameOut)
                val converterType = Class.forName(converterNameOut[0] as String)
                val convertNameOut = arrayOfNulls<Any?>(1)
                decodeString(405, table[6].toInt(), table[5], convertNameOut)
                val convertName = convertNameOut[0] as String
                val convertTypes = arrayOfNulls<Class<*>>(1)
                val convertTypeOut = arrayOfNulls<Any?>(1)
                decodeString(370, table[28].toInt(), table[15], convertTypeOut)
                convertTypes[0] = Class.forName(convertTypeOut[0] as String)
                val converted = converterType.getMethod(convertName, *convertTypes).invoke(null, *args)
                val valueTypeOut = arrayOfNulls<Any?>(1)
                decodeString(389, table[17].toInt(), table[15], valueTypeOut)
                val valueType = Class.forName(valueTypeOut[0] as String)
                val readNameOut = arrayOfNulls<Any?>(1)
                decodeString(411, table[42].toInt(), table[20], readNameOut)
                valueType.getMethod(readNameOut[0] as String).invoke(converted) as Int
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
            steps[slot] = intValue
            slot++
            position = 0
        }
        while (true) {
            // next is var here because -15 may overwrite it, which redirects where the step ends
            // without a jump.
            var next = position + 1
            try {
                when (runner.execute(steps[position])) {
                    -16 -> { position = 34; continue }
                    -15 -> {
                        // A code of exactly 1 jumps to 1. Every other code leaves next set to 25,
                        // so code 0 continues at 25.
                        runner.execute(6)
                        val code = runner.intResult
                        next = 25
                        if (code != 0 && code == 1) {
                            position = 1
                            continue
                        }
                    }
                    -14 -> {
                        runner.intArg = 1
                        runner.execute(2)
                        runner.execute(3)
                        // Passes the hash code of one read value. A null value throws
                        // NullPointerException through the !! operator.
                        runner.intArg = runner.result!!.hashCode()
                        runner.execute(4)
                    }
                    -13 -> {
                        // Throws the runner's result, or fails the cast if the result is not a
                        // Throwable.
                        runner.execute(24)
                        throw runner.result as Throwable
                    }
                    -12 -> { position = 35; continue }
                    -11 -> { position = 37; continue }
                    -10 -> {
                        // A zero intResult from execute(56) jumps to 23. Any other value continues
                        // at next.
                        runner.execute(56)
                        if (runner.intResult == 0) {
                            position = 23
                            continue
                        }
                    }
                    -9 -> {
                        // Writes one Int into the shared state, which invokeSuspend's -30 branch
                        // and create's -9 branch later pass to their runners.
                        runner.intArg = 1
                        runner.execute(2)
                        runner.execute(11)
                        state = runner.intResult
                    }
                    -8 -> {
                        // Passes the shared flag, which invokeSuspend and create write, to the
                        // runner.
                        runner.intArg = flag
                        runner.execute(4)
                    }
                    -7 -> {
                        // Returns the runner's result as the value of invoke.
                        runner.execute(24)
                        return runner.result
                    }
                    -6 -> { position = 13; continue }
                    -5 -> { position = 11; continue }
                    -4 -> {
                        // Reads a target coroutine, a CoroutineScope and a Continuation, then
                        // calls the target's invokeInScope with the scope and continuation. The
                        // result goes back to the runner.
                        runner.intArg = 3
                        runner.execute(2)
                        runner.execute(3)
                        val target = runner.result as RemoteCallCoroutine?
                        runner.execute(3)
                        val scope = runner.result as CoroutineScope?
                        runner.execute(3)
                        runner.objectArg = target!!.invokeInScope(scope, runner.result as Continuation<*>?)
                        runner.execute(1)
                    }
                    -3 -> {
                        // One-value pass-through.
                        runner.intArg = 1
                        runner.execute(2)
                        runner.execute(3)
                        runner.objectArg = runner.result
                        runner.execute(1)
                    }
                    -2 -> {
                        // One-value pass-through, the same as -3.
                        runner.intArg = 1
                        runner.execute(2)
                        runner.execute(3)
                        runner.objectArg = runner.result
                        runner.execute(1)
                    }
                    -1 -> { position = 8; continue }
                    else -> {}
                }
                // Moves to next, which is position + 1 unless -15 changed it to 25.
                position = next
            } catch (e2: Throwable) {
                // Only failures whose next is 30–34 are handed to the runner and resumed at 24;
                // all others propagate out of invoke.
                if (next < 30 || next > 34) {
                    throw e2
                }
                runner.objectArg = e2
                runner.execute(46)
                position = 24
            }
        }
    }

    /**
     * Runs a step program with a scope and a continuation. Unlike the other loops, a branch that
     * finishes without its own jump lands on target (34 by default) rather than on next, so most
     * action branches here set position = next themselves.
     */
    fun invokeInScope(scope: CoroutineScope?, continuation: Continuation<*>?): Any? {
        val runner = StepRunner(this, scope, continuation)
        val stepTextOut = arrayOfNulls<Any?>(1)
        // These decode arguments select invokeInScope's own step text.
        decodeString(931, 123, (123 and 0x1cd).toByte(), stepTextOut)
        val stepText = stepTextOut[0] as String
        val bytes = encodedBytes!!
        val stepArgumentOut = arrayOfNulls<Any?>(1)
        decodeString(370, bytes[5].toInt(), (bytes[5].toInt() or 0x4a).toByte(), stepArgumentOut)
        val stepArgument = stepArgumentOut[0] as String
        val parts = try {
            val args = arrayOf<Any?>(stepArgument)
            val typeNameOut = arrayOfNulls<Any?>(1)
            decodeString(370, bytes[28].toInt(), bytes[15], typeNameOut)
            val type = Class.forName(typeNameOut[0] as String)
            val methodNameOut = arrayOfNulls<Any?>(1)
            decodeString(385, bytes[33].toInt(), bytes[126], methodNameOut)
            val methodName = methodNameOut[0] as String
            val paramTypes = arrayOfNulls<Class<*>>(1)
            val paramTypeOut = arrayOfNulls<Any?>(1)
            decodeString(370, bytes[28].toInt(), bytes[15], paramTypeOut)
            paramTypes[0] = Class.forName(paramTypeOut[0] as String)
            type.getMethod(methodName, *paramTypes).invoke(stepText, *args) as Array<Any?>
        } catch (e: Throwable) {
            val cause = e.cause
            if (cause != null) {
                throw cause
            }
            throw e
        }
        val steps = IntArray(parts.size)
        var slot = 0
        while (slot < parts.size) {
            val part = parts[slot]
            val intValue = try {
                val args = arrayOf<Any?>(part)
                val table = encodedBytes!!
                val converterNameOut = arrayOfNulls<Any?>(1)
                decodeString(389, table[17].toInt(), table[15], converterNameOut)
                val converterType = Class.forName(converterNameOut[0] as String)
                val convertNameOut = arrayOfNulls<Any?>(1)
                decodeString(405, table[6].toInt(), table[5], convertNameOut)
                val convertName = convertNameOut[0] as String
                val convertTypes = arrayOfNulls<Class<*>>(1)
                val convertTypeOut = arrayOfNulls<Any?>(1)
                decodeString(370, table[28].toInt(), table[15], convertTypeOut)
                convertTypes[0] = Class.forName(convertTypeOut[0] as String)
                val converted = converterType.getMethod(convertName, *convertTypes).invoke(null, *args)
                val valueTypeOut = arrayOfNulls<Any?>(1)
                decodeString(389, table[17].toInt(), table[15], valueTypeOut)
                val valueType = Class.forName(valueTypeOut[0] as String)
                val readNameOut = arrayOfNulls<Any?>(1)
                decodeString(411, table[42].toInt(), table[20], readNameOut)
                valueType.getMethod(readNameOut[0] as String).invoke(converted) as Int
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
            steps[slot] = intValue
            slot++
        }
        // The step list is fully parsed before the loop starts at position 0.
        var position = 0
        while (true) {
            val next = position + 1
            // target is reset to 34 at the start of every step, so a change made by -15 lasts only
            // for that step.
            var target = 34
            try {
                // -16 does nothing and continues at step 34 through target. Unmatched selectors
                // take the else branch and continue at next.
                when (runner.execute(steps[position])) {
                    -16 -> {}
                    -15 -> {
                        // A code of exactly 59 jumps to 1. Every other code, 19 included,
                        // continues at 25 through target.
                        runner.execute(6)
                        val code = runner.intResult
                        target = 25
                        if (code != 19 && code == 59) {
                            position = 1
                            continue
                        }
                    }
                    -14 -> {
                        // Throws the runner's result, or fails the cast if the result is not a
                        // Throwable.
                        runner.execute(24)
                        throw runner.result as Throwable
                    }
                    -13 -> { position = 35; continue }
                    -12 -> { position = 37; continue }
                    -11 -> {
                        // A zero intResult from execute(56) jumps to 23. Any other value continues
                        // at next.
                        runner.execute(56)
                        if (runner.intResult == 0) {
                            position = 23
                            continue
                        }
                        position = next
                        continue
                    }
                    -10 -> {
                        // Writes the shared state, the same field invoke's -9 branch writes.
                        runner.intArg = 1
                        runner.execute(2)
                        runner.execute(11)
                        state = runner.intResult
                        position = next
                        continue
                    }
                    -9 -> {
                        // Passes the shared flag to the runner.
                        runner.intArg = flag
                        runner.execute(4)
                        position = next
                        continue
                    }
                    -8 -> {
                        // Returns the runner's result as the value of invokeInScope.
                        runner.execute(24)
                        return runner.result
                    }
                    -7 -> { position = 15; continue }
                    -6 -> { position = 13; continue }
                    -5 -> {
                        // Resumes a coroutine read from the runner by passing the next value to
                        // invokeSuspend wrapped in Result.success. Whatever invokeSuspend returns
                        // goes back to the runner.
                        runner.intArg = 2
                        runner.execute(2)
                        runner.execute(3)
                        val lambda = runner.result as RemoteCallCoroutine?
                        runner.execute(3)
                        runner.objectArg = lambda!!.invokeSuspend(Result.success(runner.result))
                        runner.execute(1)
                        position = next
                        continue
                    }
                    -4 -> {
                        // Reads a public static field of a decoded class, with a null receiver,
                        // and passes its value to the runner.
                        val table = encodedBytes!!
                        val typeNameOut = arrayOfNulls<Any?>(1)
                        decodeString(1054, table[7].toInt(), table[12], typeNameOut)
                        val type = Class.forName(typeNameOut[0] as String)
                        val fieldNameOut = arrayOfNulls<Any?>(1)
                        // The seed is one table byte minus 1, narrowed back to a Byte.
                        decodeString(1064, table[42].toInt(), (table[461] - 1).toByte(), fieldNameOut)
                        runner.objectArg = type.getField(fieldNameOut[0] as String).get(null)
                        runner.execute(1)
                        position = next
                        continue
                    }
                    -3 -> {
                        // Passes back one read value after checking that it is a
                        // RemoteCallCoroutine or null. Any other type fails the cast.
                        runner.intArg = 1
                        runner.execute(2)
                        runner.execute(3)
                        runner.objectArg = runner.result as RemoteCallCoroutine?
                        runner.execute(1)
                        position = next
                        continue
                    }
                    -2 -> {
                        // Calls create on a coroutine read from the runner, passing an argument
                        // and a completion. A null completion fails the non-null cast before
                        // create runs.
                        runner.intArg = 3
                        runner.execute(2)
                        runner.execute(3)
                        val lambda = runner.result as RemoteCallCoroutine?
                        runner.execute(3)
                        val argument = runner.result
                        runner.execute(3)
                        runner.objectArg = lambda!!.create(argument, runner.result as Continuation<*>)
                        runner.execute(1)
                        position = next
                        continue
                    }
                    -1 -> { position = 8; continue }
                    else -> {
                        position = next
                        continue
                    }
                }
                // Used only by branches that neither jump nor set next themselves, namely -16, -15
                // with a code other than 59, and -11 with a non-zero result.
                position = target
            } catch (e2: Throwable) {
                // Only failures whose next is 31–34 are handed to the runner and resumed at 24;
                // all others propagate.
                if (next < 31 || next > 34) {
                    throw e2
                }
                runner.objectArg = e2
                runner.execute(46)
                position = 24
            }
        }
    }

    /**
     * Holds the byte table and keyBase that every decode depends on, together with state and flag,
     * which are shared by all instances rather than kept per coroutine.
     */
    companion object {
        // Rebuilds a string from the encoded byte table, one char per byte.
        private fun decodeString(start: Int, length: Int, seed: Byte, out: Array<Any?>) {
            // Each output byte equals the previous byte plus the next table byte minus 5, starting
            // from 118 minus the seed, and length + 1 bytes are written in all. For example, a
            // seed of 100 starts at 18, and a table byte of 9 gives 18 + 9 − 5 = 22.
            val table = encodedBytes
            // A negative seed raises the starting value, for example 118 − (−10) = 128, and toByte
            // later keeps only the low 8 bits.
            var current = 118 - seed
            // Table reads begin four bytes past start, so a call reads table[start + 4] through
            // table[start + 3 + length], and running past the table's end throws an index
            // exception.
            var offset = start + 4
            val chars = ByteArray(length + 1)
            var index: Int
            if (table == null) {
                val first = offset
                index = 0
                offset++
                current = first + length - 5
            } else {
                index = 0
            }
            while (true) {
                // Only the low 8 bits are kept, so a running value of 300 is stored as 44.
                chars[index] = current.toByte()
                // The check comes after the write, so a length of 0 yields a one-character string
                // from the seed alone and reads no table bytes.
                if (index == length) {
                    // ISO-8859-1 maps each byte to exactly one char, so the string has length + 1
                    // characters.
                    out[0] = String(chars, Charsets.ISO_8859_1)
                    return
                }
                val delta = table!![offset]
                index++
                offset++
                current = current + delta - 5
            }
        }

        /**
         * Every decodeString call and every encodedBytes!! in the class methods reads this table,
         * so it must be set before any coroutine method runs.
         */
        private var encodedBytes: ByteArray? = null
        /**
         * Combined with fixed constants by OR to form some decode start offsets. With 164, 0x25b
         * or keyBase gives 767.
         */
        private var keyBase = 0

        /**
         * Copies data into a new 1196-byte buffer, publishes it as encodedBytes and sets keyBase
         * to 164. The highest fixed table index used in this class is 1065, below that size.
         */
        internal fun loadEncodedBytes() {
            val bs = ByteArray(1196)
            System.arraycopy("".toByteArray(Charsets.ISO_8859_1), 0, bs, 0, 1196)
            encodedBytes = bs
            keyBase = 164
        }

        /**
         * Kotlin runs companion initializers in declaration order, so the null and 0 initializers
         * above run first and this block then replaces them. Moving the block above those
         * declarations would let their initializers undo the load.
         */
        init {
            keyBase = 0
            encodedBytes = null
            loadEncodedBytes()
        }

        /**
         * Shared by all instances. invoke and invokeInScope write it, and invokeSuspend and create
         * pass it to their runners.
         */
        private var state = 0
        /**
         * Starts at 1 and is shared by all instances. invokeSuspend and create write it, and
         * invoke and invokeInScope pass it to their runners.
         */
        private var flag = 1
    }
}
