/*
 * Runs a two-argument suspend lambda over an activity and a mock reader, with each body driven by
 * an integer program instead of direct Kotlin statements. Each entry point (the untyped invoke,
 * the typed invoke, create and invokeSuspend) builds a KernelCallBack from its own arguments. It
 * then decodes a packed program and a shared argument string from the companion key table, turns
 * them into an opcode array by reflection, and steps through that array. The callback answers each
 * opcode with a code; the when blocks map codes to jumps, flag-tested branches, calls into this
 * class, MockReader or reflected members, and the final return or throw. The suppressions allow
 * access to the internal SuspendLambda base and to Result.value, and the companion key table and
 * two flag values are static, so every instance shares them.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package io.weldaria.softpos.kernelsdk.nfcreaders.readers

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import java.lang.reflect.Field
import java.util.Random
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * Holds the activity and reader the lambda captures. Arity 2 goes to SuspendLambda to match
 * Function2, and the completion is cast to the untyped Continuation the base constructor takes.
 * create builds new instances from popped values, so these two fields are the only per-instance
 * inputs the programs can read.
 */
internal class DisableReaderCoroutine(
    private var activity: Activity?,
    private var reader: MockReader?,
    continuation: Continuation<in DisableReaderCoroutine>?
) : SuspendLambda(2, continuation as Continuation<Any?>?), Function2<Any?, Any?, Any?> {

    /**
     * Exposed to invokeSuspend's program only through code -3, which pushes it through popCount
     * and exec(4).
     */
    private var label = 0

    /**
     * Untyped Function2 entry point. Its program decides when to call the typed invoke overload
     * (code -4) and what to return (code -7) or throw (code -16).
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // The callback receives this instance and both raw arguments, so the program can pop them
        // later.
        val back = KernelCallBack(this, p1, p2)
        val data = keyBytes!!
        // Each entry point passes different start and length values here, so each one decodes its
        // own program; the argument string below is decoded the same way in all four methods.
        val packedProgram = decryptString(data[5].toShort(), 988, 410)
        var pc = 0
        // OR with 0x238 forces those bits on whatever byte sits at index 8, so the start offset
        // always has them set.
        val argumentStart = (data[8].toInt() or 0x238).toShort()
        val packedArgument = decryptString(data[8].toShort(), argumentStart, argumentStart)
        // Reflection step: a method on the decoded owner class is invoked with the packed program
        // as receiver and the packed argument as its one parameter, and the result must be an
        // array. Each element is then passed through a static one-argument method, and a
        // no-argument method on the result must yield an Int.
        val program = try {
            val ownerClass = Class.forName(decryptString(62, 568, 553))
            val partsMethodName = decryptString(71, (71 or 0x200).toShort(), 564)
            // Owner class and parameter class are decoded from identical arguments, so they name
            // the same class.
            val parts = ownerClass.getMethod(partsMethodName, Class.forName(decryptString(62, 568, 553)))
                .invoke(packedProgram, packedArgument) as Array<*>
            // One opcode per array part, so the program length equals the part count and a pc
            // outside it throws ArrayIndexOutOfBoundsException.
            val opcodes = IntArray(parts.size)
            for (index in parts.indices) {
                val elementClass = Class.forName(decryptString(62, 587, 552))
                val elementMethodName = decryptString(74, (74 or 0x211).toShort(), 562)
                val element = elementClass.getMethod(elementMethodName, Class.forName(decryptString(62, 568, 553)))
                    .invoke(null, parts[index])
                val valueClass = Class.forName(decryptString(62, 587, 552))
                opcodes[index] = valueClass.getMethod(decryptString(61, 609, 561)).invoke(element) as Int
            }
            opcodes
        } catch (e: Throwable) {
            // Reflection wraps exceptions from the invoked method, so the cause is rethrown when
            // present, keeping the real failure visible to callers.
            throw e.cause ?: e
        }
        // Runs the decoded opcodes through the callback until it returns or throws
        while (true) {
            // Default successor, used by every code that neither jumps nor continues.
            val next = pc + 1
            try {
                // Runs inside the try, so failures in exec itself also reach the handler below.
                val opcode = back.exec(program[pc])
                // Set before the when so that a code which continues without choosing a target
                // resumes at 24. Code -10 with a zero flag does this; codes that fall through
                // overwrite it with next.
                pc = 24
                when (opcode) {
                    -18 -> { pc = 45; continue }
                    -17 -> {
                        back.exec(38)
                        val register = back.flag
                        pc = 37
                        // Same as register == 1: flag 1 resumes at pc 1, any other value at 37.
                        if (register != 0 && register == 1) {
                            pc = 1
                        }
                        continue
                    }
                    -16 -> {
                        back.exec(18)
                        // exec(18) leaves the value in popped, and it must be a Throwable or the
                        // cast itself throws ClassCastException.
                        throw back.popped as Throwable
                    }
                    -15 -> { pc = 46; continue }
                    -14 -> { pc = 48; continue }
                    -13 -> {
                        back.exec(14)
                        // A zero flag jumps to 35; a non-zero flag falls through to next.
                        if (back.flag == 0) {
                            pc = 35
                            continue
                        }
                    }
                    -12 -> { pc = 12; continue }
                    -11 -> { pc = 25; continue }
                    -10 -> {
                        back.exec(14)
                        if (back.flag == 0) {
                            continue
                        }
                    }
                    -9 -> {
                        // Pop pattern used throughout: popCount is set, exec(2) is run, and each
                        // popped value is then taken through exec(3) and read from popped.
                        back.popCount = 1
                        back.exec(2)
                        back.exec(24)
                        // Writes the shared companion value, so it changes what other instances
                        // and other methods later push through code -8 or its counterparts.
                        opaqueFalse = back.flag
                    }
                    -8 -> {
                        // Push pattern: the value goes into popCount and exec(4) consumes it.
                        back.popCount = opaqueTrue
                        back.exec(4)
                    }
                    -7 -> {
                        back.exec(18)
                        // Normal exit; whatever exec(18) leaves in popped becomes the lambda's
                        // result.
                        return back.popped
                    }
                    -6 -> { pc = 26; continue }
                    -5 -> { pc = 14; continue }
                    -4 -> {
                        // Three values are taken in order: the lambda, the scope, then the
                        // continuation, and each cast must match or it throws.
                        back.popCount = 3
                        back.exec(2)
                        back.exec(3)
                        val lambda = back.popped as DisableReaderCoroutine
                        back.exec(3)
                        val scope = back.popped as CoroutineScope
                        back.exec(3)
                        // A CoroutineScope argument makes Kotlin pick the typed invoke overload
                        // below rather than this untyped one; its result is stored through input
                        // and exec(1).
                        back.input = lambda.invoke(scope, back.popped as Continuation<in Unit>)
                        back.exec(1)
                    }
                    -3 -> {
                        // Moves a single popped value back through input and exec(1) unchanged.
                        back.popCount = 1
                        back.exec(2)
                        back.exec(3)
                        back.input = back.popped
                        back.exec(1)
                    }
                    -2 -> {
                        back.popCount = 1
                        back.exec(2)
                        back.exec(3)
                        back.input = back.popped
                        back.exec(1)
                    }
                    -1 -> { pc = 8; continue }
                }
                pc = next
            } catch (e: Throwable) {
                // Handler window: only failures where next is 42 to 45 (pc 41 to 44) are caught.
                // Others propagate, including those from the reflection and cast steps.
                if (next < 42 || next > 45) {
                    throw e
                }
                // The exception object is handed to the program through input and exec(45), and
                // execution resumes at pc 36.
                back.input = e
                back.exec(45)
                pc = 36
            }
        }
    }

    /**
     * Typed entry point, reached from code -4 of the untyped invoke. It has no try around the
     * loop, so every failure propagates to the caller.
     */
    fun invoke(scope: CoroutineScope, continuation: Continuation<in Unit>): Any? {
        val back = KernelCallBack(this, scope, continuation)
        val data = keyBytes!!
        // OR with 0x368 forces bits into the start offset derived from the byte at index 5, giving
        // this method its own program.
        val packedProgram = decryptString(data[5].toShort(), (data[5].toInt() or 0x368).toShort(), 453)
        val argumentStart = (data[8].toInt() or 0x238).toShort()
        val packedArgument = decryptString(data[8].toShort(), argumentStart, argumentStart)
        val program = try {
            val ownerClass = Class.forName(decryptString(62, 568, 553))
            val partsMethodName = decryptString(71, (71 or 0x200).toShort(), 564)
            val parts = ownerClass.getMethod(partsMethodName, Class.forName(decryptString(62, 568, 553)))
                .invoke(packedProgram, packedArgument) as Array<*>
            val opcodes = IntArray(parts.size)
            for (index in parts.indices) {
                val elementClass = Class.forName(decryptString(62, 587, 552))
                val elementMethodName = decryptString(74, (74 or 0x211).toShort(), 562)
                val element = elementClass.getMethod(elementMethodName, Class.forName(decryptString(62, 568, 553)))
                    .invoke(null, parts[index])
                val valueClass = Class.forName(decryptString(62, 587, 552))
                opcodes[index] = valueClass.getMethod(decryptString(61, 609, 561)).invoke(element) as Int
            }
            opcodes
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        var pc = 0
        while (true) {
            val next = pc + 1
            // The code is matched directly, so pc keeps its old value only for codes that continue
            // after setting it.
            when (back.exec(program[pc])) {
                -16 -> { pc = 13; continue }
                -15 -> { pc = 35; continue }
                -14 -> {
                    back.exec(52)
                    // exec(52) sets the flag here; zero jumps to 34, non-zero falls through.
                    if (back.flag == 0) {
                        pc = 34
                        continue
                    }
                }
                -13 -> { pc = 1; continue }
                -12 -> { pc = 24; continue }
                -11 -> {
                    back.exec(52)
                    // Same test as code -14, but zero jumps to 23.
                    if (back.flag == 0) {
                        pc = 23
                        continue
                    }
                }
                -10 -> {
                    back.popCount = 1
                    back.exec(2)
                    back.exec(24)
                    // Stores into the companion value that code -9 in the other methods pushes, so
                    // calls through different entry points affect one another.
                    opaqueTrue = back.flag
                }
                -9 -> {
                    // Pushes the companion value last written by code -9 or -10 of another method
                    // or by class initialisation.
                    back.popCount = opaqueFalse
                    back.exec(4)
                }
                -8 -> {
                    back.exec(18)
                    return back.popped
                }
                -7 -> { pc = 15; continue }
                -6 -> { pc = 25; continue }
                -5 -> {
                    // Pops the lambda and then the value that invokeSuspend receives wrapped in a
                    // successful Result.
                    back.popCount = 2
                    back.exec(2)
                    back.exec(3)
                    val lambda = back.popped as DisableReaderCoroutine
                    back.exec(3)
                    back.input = lambda.invokeSuspend(Result.success(back.popped))
                    back.exec(1)
                }
                -4 -> {
                    // The class name is decoded using the negated byte at index 636 as seed.
                    // Negating and truncating back to a byte keeps the seed in the byte range.
                    val ownerClass = Class.forName(decryptString((-data[636]).toByte().toShort(), 783, 558))
                    val fieldName = decryptString(data[612].toShort(), 793, 561)
                    // getField with a null receiver reads a public static field; an instance field
                    // would throw NullPointerException.
                    back.input = ownerClass.getField(fieldName).get(null)
                    back.exec(1)
                }
                -3 -> {
                    back.popCount = 1
                    back.exec(2)
                    back.exec(3)
                    // Only an instance of this class passes the cast; anything else throws
                    // ClassCastException.
                    back.input = back.popped as DisableReaderCoroutine
                    back.exec(1)
                }
                -2 -> {
                    // Pops three values: the lambda, the value, and a completion that must be a
                    // Continuation.
                    back.popCount = 3
                    back.exec(2)
                    back.exec(3)
                    val lambda = back.popped as DisableReaderCoroutine
                    back.exec(3)
                    val value = back.popped
                    back.exec(3)
                    // Calls create, whose program builds the fresh instance.
                    back.input = lambda.create(value, back.popped as Continuation<*>)
                    back.exec(1)
                }
                -1 -> { pc = 9; continue }
            }
            pc = next
        }
    }

    /**
     * Builds the coroutine instance for a new call. Its program reads activity and reader from a
     * popped instance (codes -2 and -3) and constructs a new one (code -4), returning it through
     * code -8.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val back = KernelCallBack(this, value, completion)
        val data = keyBytes!!
        val packedProgram = decryptString(data[5].toShort(), 800, 495)
        var pc = 0
        val argumentStart = (data[8].toInt() or 0x238).toShort()
        val packedArgument = decryptString(data[8].toShort(), argumentStart, argumentStart)
        val program = try {
            val ownerClass = Class.forName(decryptString(62, 568, 553))
            val partsMethodName = decryptString(71, (71 or 0x200).toShort(), 564)
            val parts = ownerClass.getMethod(partsMethodName, Class.forName(decryptString(62, 568, 553)))
                .invoke(packedProgram, packedArgument) as Array<*>
            val opcodes = IntArray(parts.size)
            for (index in parts.indices) {
                val elementClass = Class.forName(decryptString(62, 587, 552))
                val elementMethodName = decryptString(74, (74 or 0x211).toShort(), 562)
                val element = elementClass.getMethod(elementMethodName, Class.forName(decryptString(62, 568, 553)))
                    .invoke(null, parts[index])
                val valueClass = Class.forName(decryptString(62, 587, 552))
                opcodes[index] = valueClass.getMethod(decryptString(61, 609, 561)).invoke(element) as Int
            }
            opcodes
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        while (true) {
            // A var here, because code -11 changes the default successor without jumping.
            var next = pc + 1
            when (back.exec(program[pc])) {
                -13 -> { pc = 13; continue }
                -12 -> { pc = 23; continue }
                -11 -> {
                    back.exec(14)
                    if (back.flag == 0) {
                        // A zero flag sets next to 22, so the pc = next line moves to 22; a
                        // non-zero flag keeps pc + 1.
                        next = 22
                    }
                }
                -10 -> {
                    back.popCount = 1
                    back.exec(2)
                    back.exec(24)
                    opaqueFalse = back.flag
                }
                -9 -> {
                    // Pushes the shared companion value that other methods write.
                    back.popCount = opaqueTrue
                    back.exec(4)
                }
                -8 -> {
                    back.exec(18)
                    // Unchecked cast: a popped value of another type only fails later, where it is
                    // used as a Continuation.
                    return back.popped as Continuation<Unit>
                }
                -7 -> { pc = 1; continue }
                -6 -> { pc = 15; continue }
                -5 -> {
                    back.popCount = 1
                    back.exec(2)
                    back.exec(3)
                    back.input = back.popped
                    back.exec(1)
                }
                -4 -> {
                    // Pops activity, reader and continuation in that order, each nullable, and
                    // passes them to the constructor in the same order.
                    back.popCount = 3
                    back.exec(2)
                    back.exec(3)
                    val newActivity = back.popped as Activity?
                    back.exec(3)
                    val newReader = back.popped as MockReader?
                    back.exec(3)
                    back.input = DisableReaderCoroutine(
                        newActivity, newReader,
                        back.popped as Continuation<in DisableReaderCoroutine>?
                    )
                    back.exec(1)
                }
                -3 -> {
                    back.popCount = 1
                    back.exec(2)
                    back.exec(3)
                    // Reads the reader captured by a popped instance, so a new instance can copy
                    // it.
                    back.input = (back.popped as DisableReaderCoroutine).reader
                    back.exec(1)
                }
                -2 -> {
                    back.popCount = 1
                    back.exec(2)
                    back.exec(3)
                    // Same as code -3, but for the captured activity.
                    back.input = (back.popped as DisableReaderCoroutine).activity
                    back.exec(1)
                }
                -1 -> { pc = 9; continue }
            }
            pc = next
        }
    }

    /**
     * Coroutine body. Result.value is read directly, so a failure Result passes its internal
     * failure holder to the callback rather than throwing. The loop's try covers every opcode, but
     * only a narrow window of failures is handled.
     */
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val back = KernelCallBack(this, result.value)
        val data = keyBytes!!
        val programStart = data[8].toShort()
        // Start and length are the same byte at index 8, so the decoded length is 569 minus that
        // byte.
        val packedProgram = decryptString(data[5].toShort(), programStart, programStart)
        val argumentStart = (data[8].toInt() or 0x238).toShort()
        val packedArgument = decryptString(data[8].toShort(), argumentStart, argumentStart)
        val program = try {
            val ownerClass = Class.forName(decryptString(62, 568, 553))
            val partsMethodName = decryptString(71, (71 or 0x200).toShort(), 564)
            val parts = ownerClass.getMethod(partsMethodName, Class.forName(decryptString(62, 568, 553)))
                .invoke(packedProgram, packedArgument) as Array<*>
            val opcodes = IntArray(parts.size)
            for (index in parts.indices) {
                val elementClass = Class.forName(decryptString(62, 587, 552))
                val elementMethodName = decryptString(74, (74 or 0x211).toShort(), 562)
                val element = elementClass.getMethod(elementMethodName, Class.forName(decryptString(62, 568, 553)))
                    .invoke(null, parts[index])
                val valueClass = Class.forName(decryptString(62, 587, 552))
                opcodes[index] = valueClass.getMethod(decryptString(61, 609, 561)).invoke(element) as Int
            }
            opcodes
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        var pc = 0
        while (true) {
            // A var, because code -63 replaces the default successor without jumping.
            var next = pc + 1
            try {
                val opcode = back.exec(program[pc])
                // As in the untyped invoke, this is the resume point for codes that continue
                // without a target; code -8 relies on it and resumes at 24.
                pc = 24
                when (opcode) {
                    -66 -> { pc = 162; continue }
                    -65 -> {
                        back.exec(38)
                        val register = back.flag
                        // Equivalent to register == 42: 42 resumes at 43, any other value at 115.
                        pc = if (register != 15 && register == 42) 43 else 115
                        continue
                    }
                    -64 -> { pc = 157; continue }
                    -63 -> {
                        back.exec(38)
                        val register = back.flag
                        // Set before the test so that a non-matching flag falls through to pc 36
                        // rather than pc + 1.
                        next = 36
                        // Only flag 25 jumps to 137; the != 4 part adds no condition.
                        if (register != 4 && register == 25) {
                            pc = 137
                            continue
                        }
                    }
                    -62 -> { pc = 152; continue }
                    -61 -> {
                        back.exec(38)
                        val register = back.flag
                        // Flag 1 goes to 111, anything else to 66; both paths continue.
                        if (register != 0 && register == 1) {
                            pc = 111
                            continue
                        }
                        pc = 66
                        continue
                    }
                    -60 -> { pc = 147; continue }
                    -59 -> {
                        back.exec(38)
                        val register = back.flag
                        if (register != 0 && register == 1) {
                            pc = 57
                            continue
                        }
                        pc = 59
                        continue
                    }
                    -58 -> { pc = 142; continue }
                    -57 -> {
                        back.exec(38)
                        // Flag 23 goes to 84 and every other flag goes to 1, so this code always
                        // continues.
                        if (back.flag != 23) {
                            pc = 1
                            continue
                        }
                        pc = 84
                        continue
                    }
                    -56 -> { pc = 163; continue }
                    -55 -> { pc = 165; continue }
                    -54 -> {
                        // exec(12) selects a different flag test than exec(14) or exec(8); zero
                        // jumps to 141.
                        back.exec(12)
                        if (back.flag == 0) {
                            pc = 141
                            continue
                        }
                    }
                    -53 -> { pc = 158; continue }
                    -52 -> { pc = 160; continue }
                    -51 -> {
                        back.exec(14)
                        if (back.flag == 0) {
                            pc = 136
                            continue
                        }
                    }
                    -50 -> { pc = 41; continue }
                    -49 -> { pc = 125; continue }
                    -48 -> {
                        back.exec(14)
                        if (back.flag == 0) {
                            pc = 124
                            continue
                        }
                    }
                    -47 -> { pc = 153; continue }
                    -46 -> { pc = 155; continue }
                    -45 -> {
                        back.exec(14)
                        if (back.flag == 0) {
                            pc = 110
                            continue
                        }
                    }
                    -44 -> {
                        back.exec(8)
                        // exec(8) is the third flag test in use; zero jumps to 99.
                        if (back.flag == 0) {
                            pc = 99
                            continue
                        }
                    }
                    -43 -> {
                        back.exec(18)
                        // Same throw path as the untyped invoke: popped must be a Throwable.
                        throw back.popped as Throwable
                    }
                    -42 -> { pc = 143; continue }
                    -41 -> { pc = 145; continue }
                    -40 -> {
                        back.exec(14)
                        if (back.flag == 0) {
                            pc = 82
                            continue
                        }
                    }
                    -39 -> {
                        back.popCount = 1
                        back.exec(2)
                        back.exec(24)
                        // Writes the shared companion value that the other methods push through
                        // popCount.
                        opaqueFalse = back.flag
                    }
                    -38 -> {
                        // Pushes whatever another method last stored in the shared companion
                        // value.
                        back.popCount = opaqueTrue
                        back.exec(4)
                    }
                    -37 -> { pc = 74; continue }
                    -36 -> {
                        back.exec(18)
                        return back.popped
                    }
                    -35 -> {
                        // Reads the same decoded static field as code -4 of the typed invoke.
                        val ownerClass = Class.forName(decryptString((-data[636]).toByte().toShort(), 783, 558))
                        val fieldName = decryptString(data[612].toShort(), 793, 561)
                        val field: Field = ownerClass.getField(fieldName)
                        back.input = field.get(null)
                        back.exec(1)
                    }
                    -34 -> {
                        back.popCount = 1
                        back.exec(2)
                        back.exec(3)
                        // Pops the receiver for a no-argument reflective call; the call's return
                        // value is discarded.
                        val target = back.popped
                        try {
                            val ownerClass = Class.forName(decryptString(53, 744, 535))
                            val methodName = decryptString((data[730] - 1).toByte().toShort(), 777, 562)
                            ownerClass.getMethod(methodName).invoke(target)
                        } catch (e: Throwable) {
                            // Rethrows the cause so the method's own exception reaches the handler
                            // or caller, not the reflection wrapper.
                            throw e.cause ?: e
                        }
                    }
                    -33 -> { pc = 148; continue }
                    -32 -> { pc = 150; continue }
                    -31 -> {
                        back.exec(8)
                        if (back.flag == 0) {
                            pc = 56
                            continue
                        }
                    }
                    -30 -> { pc = 50; continue }
                    -29 -> {
                        back.exec(14)
                        if (back.flag == 0) {
                            pc = 49
                            continue
                        }
                    }
                    -28 -> { pc = 47; continue }
                    -27 -> { pc = 43; continue }
                    -26 -> { pc = 115; continue }
                    -25 -> {
                        back.exec(12)
                        if (back.flag == 0) {
                            pc = 40
                            continue
                        }
                    }
                    -24 -> {
                        back.popCount = 1
                        back.exec(2)
                        back.exec(3)
                        // Pops the receiver for a no-argument method that must return Boolean;
                        // true is pushed as 1 and false as 0.
                        val target = back.popped
                        val flag = try {
                            val ownerClass = Class.forName(decryptString(53, 719, 551))
                            val methodName = decryptString(61, 736, 560)
                            if (ownerClass.getMethod(methodName).invoke(target) as Boolean) 1 else 0
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        back.popCount = flag
                        back.exec(4)
                    }
                    -23 -> { pc = 45; continue }
                    -22 -> { pc = 127; continue }
                    -21 -> {
                        back.exec(8)
                        if (back.flag == 0) {
                            pc = 35
                            continue
                        }
                    }
                    -20 -> {
                        back.popCount = 1
                        back.exec(2)
                        back.exec(3)
                        // The popped reader is wrapped in a one-element array and may be null.
                        val arguments = arrayOf<Any?>(back.popped as MockReader?)
                        val activeCount = Thread.activeCount()
                        val uid = android.os.Process.myUid()
                        val priority = Thread.currentThread().priority
                        // Passes the thread count, process uid, current thread priority and a
                        // fresh random int alongside the array. The result must be an AlertDialog
                        // or null, or the cast throws ClassCastException.
                        back.input = MockReader.dispatch(
                            -16184776,
                            Random().nextInt(), activeCount, uid,
                            arguments, 16184776, priority
                        ) as AlertDialog?
                        back.exec(1)
                    }
                    -19 -> { pc = 61; continue }
                    -18 -> { pc = 29; continue }
                    -17 -> {
                        back.exec(14)
                        if (back.flag == 0) {
                            pc = 28
                            continue
                        }
                    }
                    -16 -> { pc = 71; continue }
                    -15 -> { pc = 26; continue }
                    -14 -> { pc = 100; continue }
                    -13 -> { pc = 22; continue }
                    -12 -> { pc = 20; continue }
                    -11 -> {
                        back.exec(12)
                        if (back.flag == 0) {
                            pc = 19
                            continue
                        }
                    }
                    -10 -> {
                        back.popCount = 2
                        back.exec(2)
                        back.exec(3)
                        // Pops the reader first and then the activity; both casts are non-null, so
                        // a null value fails before checkActivity runs.
                        val targetReader = back.popped as MockReader
                        back.exec(3)
                        // The Boolean result is pushed as 1 or 0 so the flag-based branches can
                        // test it.
                        back.popCount = if (MockReader.checkActivity(targetReader, back.popped as Activity)) 1 else 0
                        back.exec(4)
                    }
                    -9 -> {
                        back.popCount = 1
                        back.exec(2)
                        back.exec(3)
                        // Pushes the captured reader of a popped instance, which code -20 and code
                        // -10 can pop again.
                        back.input = (back.popped as DisableReaderCoroutine).reader
                        back.exec(1)
                    }
                    -8 -> continue
                    -7 -> { pc = 12; continue }
                    -6 -> {
                        back.exec(8)
                        if (back.flag == 0) {
                            pc = 11
                            continue
                        }
                    }
                    -5 -> {
                        back.popCount = 1
                        back.exec(2)
                        back.exec(3)
                        // Pushes the captured activity, which code -10 can pop and check.
                        back.input = (back.popped as DisableReaderCoroutine).activity
                        back.exec(1)
                    }
                    -4 -> {
                        back.popCount = 1
                        back.exec(2)
                        back.exec(3)
                        val target = back.popped
                        try {
                            val arguments = arrayOf<Any?>(target)
                            // A static one-argument method is invoked with a null receiver; its
                            // parameter class comes from a separately decoded name, and the return
                            // value is discarded.
                            val ownerClass = Class.forName(decryptString((-data[636]).toByte().toShort(), 677, 554))
                            val methodName = decryptString(72, 691, 555)
                            val parameterClass = Class.forName(decryptString(62, 704, 553))
                            ownerClass.getMethod(methodName, parameterClass).invoke(null, *arguments)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    -3 -> {
                        back.popCount = 1
                        back.exec(2)
                        back.exec(3)
                        // Pushes the label field of the popped instance.
                        back.popCount = (back.popped as DisableReaderCoroutine).label
                        back.exec(4)
                    }
                    -2 -> {
                        val value = try {
                            val ownerClass = Class.forName(decryptString((-data[636]).toByte().toShort(), 616, 528))
                            val methodName = decryptString(data[626].toShort(), 656, 547)
                            // A static no-argument method whose result is stored through input and
                            // exec(1).
                            ownerClass.getMethod(methodName).invoke(null)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        back.input = value
                        back.exec(1)
                    }
                    -1 -> { pc = 63; continue }
                }
                pc = next
            } catch (e: Throwable) {
                // Only failures with next from 94 to 100 (pc 93 to 99) are handed to the program;
                // all others propagate.
                if (next < 94 || next > 100) {
                    throw e
                }
                // The caught exception is passed in through input and exec(45), and execution
                // resumes at pc 83.
                back.input = e
                back.exec(45)
                pc = 83
            }
        }
    }

    /**
     * Static state shared by all instances: the key table every method decodes from, and the two
     * values some codes write and others push.
     */
    companion object {
        private var initState = 0
        /**
         * Every entry point asserts it is non-null with !!, so it must be loaded before any method
         * runs; class initialisation does this.
         */
        private var keyBytes: ByteArray? = null
        private var opaqueFalse = 0
        private var opaqueTrue = 0

        /**
         * The table is loaded before the two values are set, and both steps finish before any
         * instance method can run.
         */
        init {
            initKeyBytes()
            opaqueFalse = 0
            opaqueTrue = 1
        }

        // Rebuilds a string from the key table by summing byte deltas
        private fun decryptString(seed: Short, start: Short, length: Short): String {
            // Byte k of the result is seed + 44 for k = 0. Each later byte adds the table byte at
            // start + 3 + k minus 6 to the previous running total. Example: seed 62, start 568 and
            // length 553 give 16 bytes; byte 0 is 106 and byte 1 is 106 + data[572] - 6.
            var value = seed + 44
            var index = start + 4
            val data = keyBytes
            // Output length is 569 - length, so length 553 yields 16 bytes and length 568 yields
            // one.
            val bytes = ByteArray(569 - length)
            // Index of the final byte; the loop stops after writing it.
            val last = 568 - length
            var delta: Int
            var position: Int
            // With a null table only a one-byte result avoids the data!! assertion inside the
            // loop.
            if (data == null) {
                delta = value
                value = last
                position = 0
            } else {
                bytes[0] = value.toByte()
                position = 1
                // A one-byte result returns before any table read.
                if (0 == last) {
                    return String(bytes, Charsets.ISO_8859_1)
                }
                delta = data[index].toInt()
            }
            while (true) {
                index++
                value = value + delta - 6
                val current = position
                bytes[current] = value.toByte()
                position = current + 1
                if (current == last) {
                    break
                }
                delta = data!![index].toInt()
            }
            // ISO-8859-1 maps each byte to one char, so the string length equals the byte count.
            return String(bytes, Charsets.ISO_8859_1)
        }

        private fun initKeyBytes() {
            // Fixed at 1150 bytes. Every start + 3 + (569 - length) must stay below that; for
            // example, start 793 with length 561 reads indices 797 to 803.
            val bytes = ByteArray(1150)
            System.arraycopy("".toByteArray(charset("ISO-8859-1")), 0, bytes, 0, 1150)
            keyBytes = bytes
            initState = 180
        }
    }
}
