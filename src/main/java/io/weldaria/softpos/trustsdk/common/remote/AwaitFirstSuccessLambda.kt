/*
 * Runs each entry point of a two-argument coroutine lambda as a list of integer opcodes rather
 * than as direct Kotlin statements, with the lambda holding a Deferred, a CompletableDeferred and
 * a List. invoke, runWithScope, create and invokeSuspend each follow the same steps. They decode a
 * program string from the companion's byte table and split it on a decoded separator. They parse
 * every piece into an Int and pass the opcodes one at a time to a frame obtained from getVpnOk,
 * whose return code picks a host action such as a jump, a reflective call, a field read, a throw
 * or a return. The branches show invoke calling runWithScope, runWithScope calling create and
 * invokeSuspend, and create building a fresh instance from the three captured fields plus a
 * completion. The suppressions let the class extend the stdlib-internal SuspendLambda, read
 * Result.value and cast the frame's untyped results to generic types.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package io.weldaria.softpos.trustsdk.common.remote

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

/**
 * Holds the three values a run works on, each nullable and each reassignable so that opcode
 * branches in create and invokeSuspend can read them back from any instance the frame hands over.
 * SuspendLambda is given arity 2, matching the Function2 interface, and the completion
 * continuation is passed straight to it.
 */
internal class AwaitFirstSuccessLambda(
    private var deferred: Deferred<*>?,
    private var completableDeferred: CompletableDeferred<*>?,
    private var list: List<*>?,
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
    /**
     * Records which stage invokeSuspend has reached; branch -8 of invokeSuspend writes it from an
     * integer taken off the frame, and branch -3 pushes it back so branch -4 can route on it. It
     * starts at 0 for every new instance, including those built by create.
     */
    private var label: Int = 0

    /**
     * Entry point for calling the lambda with two arguments; p1 and p2 go to the frame together
     * with the receiver, and the result comes only from a return branch (-7), so the method either
     * returns the frame's object result or throws.
     */
    public override fun invoke(
        p1: Any?,
        p2: Any?,
    ): Any? {
        // Creates the working frame for this call from the receiver and both arguments; every
        // later step(...) call and every intOperand, objectOperand, intResult and objectResult
        // access in this method goes through this one frame.
        val frame = getVpnOk(this, p1, p2)
        // The byte table must already be filled by the companion's init block; the !! turns a
        // missing table into a NullPointerException before any opcode runs.
        val table = encodedStrings!!
        val programOut = arrayOfNulls<Any>(1)
        // Asks for length 191, so decodeString yields a 192-character program string, since it
        // always builds length + 1 characters; the other three entry points differ only in this
        // length and the start offset.
        decodeString(191, table[1267], 1825, programOut)
        val program = programOut[0] as String
        // The separator's length is read from table entry 112 and widened to Short, so a negative
        // byte there gives a negative length and decodeString would then fail when allocating its
        // buffer.
        val separatorLength = table[112].toShort()
        // Start offset 936 is reused below for the separator and for the receiver and parameter
        // class names of the split call, so all three decodes begin reading the table at the same
        // position.
        val lookupOffset: Short = 936
        val separatorOut = arrayOfNulls<Any>(1)
        // The seed is the length ORed with 0x4a and cut back to a byte, so the separator's first
        // character depends on its own length; the result is held in a one-slot array because
        // decodeString reports through an out parameter.
        decodeString(separatorLength.toInt(), (separatorLength.toInt() or 0x4a).toByte(), lookupOffset, separatorOut)
        val separator = separatorOut[0] as String
        // Set only when splitting or parsing the program fails; the code after the do-while runs
        // only through such a break, because the dispatch loop below leaves only by return or
        // throw.
        var failure: Throwable? = null
        // Splits the decoded program into opcodes and runs them on the frame
        parse@ do {
            // Splits the program by a reflective call, with the decoded receiver class and the
            // single parameter class coming from identical decodeString arguments (34, 32, 936),
            // so the method is looked up on the same class it takes as its parameter.
            val parts = try {
                val splitArguments = arrayOf<Any?>(separator)
                val receiverOut = arrayOfNulls<Any>(1)
                decodeString(table[34].toInt(), table[32], lookupOffset, receiverOut)
                val receiverClass = Class.forName(receiverOut[0] as String)
                val splitSeed = table[6]
                val splitOut = arrayOfNulls<Any>(1)
                decodeString(table[65].toInt(), splitSeed, (splitSeed.toInt() or 0x3b4).toShort(), splitOut)
                val splitName = splitOut[0] as String
                val splitTypes = arrayOfNulls<Class<*>>(1)
                val splitTypeOut = arrayOfNulls<Any>(1)
                decodeString(table[34].toInt(), table[32], lookupOffset, splitTypeOut)
                splitTypes[0] = Class.forName(splitTypeOut[0] as String)
                // Calls the split method on the program string with the separator as the only
                // argument and casts the result to an array; a failure at any step (class lookup,
                // method lookup, invoke or cast) is caught below and ends the parse.
                receiverClass.getMethod(splitName, *splitTypes).invoke(program, *splitArguments) as Array<Any?>
            } catch (e: Throwable) {
                // Keeps the throwable and leaves the do-while via the parse label, skipping opcode
                // parsing and dispatch entirely.
                failure = e
                break@parse
            }
            // One opcode slot per split piece, in the same order, so the position of a piece in
            // the program string is its dispatch index.
            val opcodes = IntArray(parts.size)
            var partIndex = 0
            while (partIndex < parts.size) {
                val part = parts[partIndex]
                // Each piece becomes an Int through two reflective calls: a static one-argument
                // method on a decoded class, then a no-argument instance method on the returned
                // object. The class at 64 and the class at 76 use identical decode arguments, so
                // both calls are resolved on the same class.
                val opcode = try {
                    val parseArguments = arrayOf<Any?>(part)
                    val strings = encodedStrings!!
                    val numberOffset: Short = 955
                    val numberOut = arrayOfNulls<Any>(1)
                    // Offset 955 feeds both decodes of this class name; strings[1004] gives its
                    // length and strings[32] its seed.
                    decodeString(strings[1004].toInt(), strings[32], numberOffset, numberOut)
                    val numberClass = Class.forName(numberOut[0] as String)
                    val parseSeed = strings[112]
                    val parseOut = arrayOfNulls<Any>(1)
                    decodeString(strings[4].toInt(), parseSeed, (parseSeed.toInt() or 0x3cb).toShort(), parseOut)
                    val parseName = parseOut[0] as String
                    val parseTypes = arrayOfNulls<Class<*>>(1)
                    val parseTypeOut = arrayOfNulls<Any>(1)
                    decodeString(strings[34].toInt(), strings[32], lookupOffset, parseTypeOut)
                    // The parameter type is decoded with the same arguments (34, 32, 936) as the
                    // split receiver above, so the parse method is looked up by that same class.
                    parseTypes[0] = Class.forName(parseTypeOut[0] as String)
                    // The null receiver means the parse method must be static; a piece it cannot
                    // parse makes invoke throw, which is caught below and stops the whole run
                    // before any opcode executes.
                    val parsed = numberClass.getMethod(parseName, *parseTypes).invoke(null, *parseArguments)
                    val valueOut = arrayOfNulls<Any>(1)
                    decodeString(strings[1004].toInt(), strings[32], numberOffset, valueOut)
                    val valueClass = Class.forName(valueOut[0] as String)
                    val accessorOut = arrayOfNulls<Any>(1)
                    // The start offset is keyOffset OR 0x381; with keyOffset set to 80 by the
                    // companion this evaluates to 977.
                    decodeString(strings[7].toInt(), strings[37], (keyOffset or 0x381).toShort(), accessorOut)
                    // The accessor must return a boxed Int, since the result is cast with as Int;
                    // any other type throws ClassCastException and lands in the catch that
                    // follows.
                    valueClass.getMethod(accessorOut[0] as String).invoke(parsed) as Int
                } catch (e: Throwable) {
                    // A single bad piece aborts parsing of the whole program; opcodes already
                    // filled are discarded along with the array.
                    failure = e
                    break@parse
                }
                opcodes[partIndex] = opcode
                partIndex++
            }
            // Execution always starts at the first opcode; index is then moved either by a jump
            // branch or by falling through to next.
            var index = 0
            dispatch@ while (true) {
                // Declared var because the exception handler below can redirect it to a recovery
                // index before it is copied into index.
                var next = index + 1
                try {
                    // Runs the opcode at index and branches on the code the frame returns;
                    // negative codes listed here trigger host actions, and any other code leaves
                    // the when through else and simply advances to the next opcode.
                    when (frame.step(opcodes[index])) {
                        -23 -> {
                            // Pure jump codes such as this one move index to a fixed opcode
                            // position without touching the frame; continue skips the index = next
                            // at the bottom of the loop.
                            index = 55
                            continue@dispatch
                        }
                        -22 -> {
                            // step(7) leaves a value in intResult; the test then jumps to 40 only
                            // when that value is 1, and every other value, 0 included, goes to 1.
                            frame.step(7)
                            val value = frame.intResult
                            if (value != 0 && value == 1) {
                                index = 40
                                continue@dispatch
                            }
                            index = 1
                            continue@dispatch
                        }
                        -21 -> {
                            index = 50
                            continue@dispatch
                        }
                        -20 -> {
                            frame.step(7)
                            // Conditional jump after step(7): any result other than 54 goes to 25,
                            // and exactly 54 goes to 13.
                            if (frame.intResult != 54) {
                                index = 25
                                continue@dispatch
                            }
                            index = 13
                            continue@dispatch
                        }
                        -19 -> {
                            index = 56
                            continue@dispatch
                        }
                        -18 -> {
                            index = 58
                            continue@dispatch
                        }
                        -17 -> {
                            // step(16) produces a flag in intResult; 0 jumps to 38, and any
                            // nonzero value continues with the opcode right after the current one,
                            // as if no branch had been taken.
                            frame.step(16)
                            if (frame.intResult == 0) {
                                index = 38
                                continue@dispatch
                            }
                            index = next
                            continue@dispatch
                        }
                        -16 -> {
                            // Reads one integer off the frame: intOperand announces how many
                            // values follow, step(4) prepares them, and step(10) yields the
                            // integer. The value goes to a companion field, so it stays visible to
                            // every instance and later call.
                            frame.intOperand = 1
                            frame.step(4)
                            frame.step(10)
                            firstStaticRegister = frame.intResult
                        }
                        -15 -> {
                            // Hands the companion's second register back to the frame: the value
                            // goes in intOperand and step(6) passes it in, the same pair used
                            // elsewhere for every integer result.
                            frame.intOperand = secondStaticRegister
                            frame.step(6)
                        }
                        -14 -> {
                            // Takes one object from the frame and passes back its hashCode as an
                            // integer; calling hashCode on a null object result would throw, which
                            // the handler below may catch depending on position.
                            frame.intOperand = 1
                            frame.step(4)
                            frame.step(5)
                            frame.intOperand = frame.objectResult.hashCode()
                            frame.step(6)
                        }
                        -13 -> {
                            // step(14) leaves a throwable in objectResult, which is thrown as is;
                            // the cast itself fails with ClassCastException if the object is not a
                            // Throwable.
                            frame.step(14)
                            throw frame.objectResult as Throwable
                        }
                        -12 -> {
                            index = 51
                            continue@dispatch
                        }
                        -11 -> {
                            index = 53
                            continue@dispatch
                        }
                        -10 -> {
                            // Same pattern as -17 but with step(17) producing the flag: 0 jumps to
                            // 23, nonzero falls through to the next opcode.
                            frame.step(17)
                            if (frame.intResult == 0) {
                                index = 23
                                continue@dispatch
                            }
                            index = next
                            continue@dispatch
                        }
                        -9 -> {
                            // Mirrors -16 but stores into the second companion register; together
                            // with -8 and -15, which push the registers back, this lets values
                            // pass between separate runs and separate instances.
                            frame.intOperand = 1
                            frame.step(4)
                            frame.step(10)
                            secondStaticRegister = frame.intResult
                        }
                        -8 -> {
                            // Pushes the first companion register, which starts at 0 and changes
                            // only through branches like -16.
                            frame.intOperand = firstStaticRegister
                            frame.step(6)
                        }
                        -7 -> {
                            // The only normal exit of invoke: step(14) puts the final value in
                            // objectResult and it is returned unchanged, possibly a coroutine
                            // suspension marker coming from runWithScope.
                            frame.step(14)
                            return frame.objectResult
                        }
                        -6 -> {
                            index = 30
                            continue@dispatch
                        }
                        -5 -> {
                            index = 15
                            continue@dispatch
                        }
                        -4 -> {
                            // Reads three objects in order: the lambda, a CoroutineScope that may
                            // be null, and a continuation that may be null. intOperand = 3 matches
                            // the three step(5) reads, and the pattern holds across the class,
                            // where the count always equals the number of reads that follow.
                            frame.intOperand = 3
                            frame.step(4)
                            frame.step(5)
                            val lambda = frame.objectResult as AwaitFirstSuccessLambda
                            frame.step(5)
                            val scope = frame.objectResult as CoroutineScope?
                            frame.step(5)
                            // Delegates to runWithScope on the lambda the frame supplied, which
                            // need not be this instance, and passes its result back through
                            // objectOperand and step(1).
                            frame.objectOperand = lambda.runWithScope(scope, frame.objectResult as Continuation<*>?)
                            frame.step(1)
                        }
                        -3 -> {
                            // Copies one object through unchanged: read with step(5), passed back
                            // with step(1). -2 below does exactly the same.
                            frame.intOperand = 1
                            frame.step(4)
                            frame.step(5)
                            frame.objectOperand = frame.objectResult
                            frame.step(1)
                        }
                        -2 -> {
                            frame.intOperand = 1
                            frame.step(4)
                            frame.step(5)
                            frame.objectOperand = frame.objectResult
                            frame.step(1)
                        }
                        -1 -> {
                            index = 8
                            continue@dispatch
                        }
                        else -> {}
                    }
                } catch (e: Throwable) {
                    // Maps a failure to a recovery point by the position after the failing opcode.
                    // For example, a throw while running index 27 gives next = 28, which lies in
                    // 26..30, so execution resumes at 24; a throw at index 47 gives next = 48,
                    // which lies in 46..50, so it resumes at 39; a throw at index 10 is rethrown
                    // to the caller.
                    if (next >= 26 && next <= 30) {
                        next = 24
                    } else {
                        if (next < 46 || next > 50) {
                            throw e
                        }
                        next = 39
                    }
                    // Before resuming, the caught throwable goes to the frame through
                    // objectOperand and step(56), so code at the recovery index can inspect or
                    // rethrow it.
                    frame.objectOperand = e
                    frame.step(56)
                }
                // Reached after any branch that does not jump, and after a recovered exception,
                // where next already holds the recovery index.
                index = next
            }
        } while (false)
        // Safe to unwrap only because this point is reached solely through break@parse, which
        // always sets failure first.
        val error = failure!!
        val cause = error.cause
        // Method.invoke wraps exceptions thrown by the target method in InvocationTargetException,
        // so throwing the cause surfaces the target's own exception; a throwable without a cause
        // is thrown as it is.
        if (cause != null) {
            throw cause
        }
        throw error
    }

    /**
     * Runs the lambda within a scope and a continuation that may both be null, using a
     * 152-character program (length 151 plus one). Its branches call create on a lambda from the
     * frame and invokeSuspend on another with a Result built from a frame value, so its result is
     * whatever the frame returns through branch -8.
     */
    fun runWithScope(scope: CoroutineScope?, continuation: Continuation<*>?): Any? {
        // A separate frame for this call, seeded with the receiver, the scope and the
        // continuation; nothing in this frame is shared with the frame of the invoke that called
        // here.
        val frame = getVpnOk(this, scope, continuation)
        val table = encodedStrings!!
        val programOut = arrayOfNulls<Any>(1)
        // Start offset 1674 differs from invoke's 1825, so the two programs are read from
        // different parts of the table.
        decodeString(151, table[1267], 1674, programOut)
        val program = programOut[0] as String
        val separatorLength = table[112].toShort()
        val lookupOffset: Short = 936
        val separatorOut = arrayOfNulls<Any>(1)
        decodeString(separatorLength.toInt(), (separatorLength.toInt() or 0x4a).toByte(), lookupOffset, separatorOut)
        val separator = separatorOut[0] as String
        // As in invoke, failure is set only by a split or parse error, and only that path reaches
        // the throw at the end.
        var failure: Throwable? = null
        parse@ do {
            // Same reflective split as in invoke, with the same decode arguments for class, method
            // name and parameter type; only the program string differs.
            val parts = try {
                val splitArguments = arrayOf<Any?>(separator)
                val receiverOut = arrayOfNulls<Any>(1)
                decodeString(table[34].toInt(), table[32], lookupOffset, receiverOut)
                val receiverClass = Class.forName(receiverOut[0] as String)
                val splitSeed = table[6]
                val splitOut = arrayOfNulls<Any>(1)
                decodeString(table[65].toInt(), splitSeed, (splitSeed.toInt() or 0x3b4).toShort(), splitOut)
                val splitName = splitOut[0] as String
                val splitTypes = arrayOfNulls<Class<*>>(1)
                val splitTypeOut = arrayOfNulls<Any>(1)
                decodeString(table[34].toInt(), table[32], lookupOffset, splitTypeOut)
                splitTypes[0] = Class.forName(splitTypeOut[0] as String)
                receiverClass.getMethod(splitName, *splitTypes).invoke(program, *splitArguments) as Array<Any?>
            } catch (e: Throwable) {
                failure = e
                break@parse
            }
            // Each piece goes through the same two-step reflective parse as in invoke; a single
            // failure ends the run through the throw at the bottom.
            val opcodes = IntArray(parts.size)
            var partIndex = 0
            while (partIndex < parts.size) {
                val part = parts[partIndex]
                val opcode = try {
                    val parseArguments = arrayOf<Any?>(part)
                    val strings = encodedStrings!!
                    val numberOffset: Short = 955
                    val numberOut = arrayOfNulls<Any>(1)
                    decodeString(strings[1004].toInt(), strings[32], numberOffset, numberOut)
                    val numberClass = Class.forName(numberOut[0] as String)
                    val parseSeed = strings[112]
                    val parseOut = arrayOfNulls<Any>(1)
                    decodeString(strings[4].toInt(), parseSeed, (parseSeed.toInt() or 0x3cb).toShort(), parseOut)
                    val parseName = parseOut[0] as String
                    val parseTypes = arrayOfNulls<Class<*>>(1)
                    val parseTypeOut = arrayOfNulls<Any>(1)
                    decodeString(strings[34].toInt(), strings[32], lookupOffset, parseTypeOut)
                    parseTypes[0] = Class.forName(parseTypeOut[0] as String)
                    val parsed = numberClass.getMethod(parseName, *parseTypes).invoke(null, *parseArguments)
                    val valueOut = arrayOfNulls<Any>(1)
                    decodeString(strings[1004].toInt(), strings[32], numberOffset, valueOut)
                    val valueClass = Class.forName(valueOut[0] as String)
                    val accessorOut = arrayOfNulls<Any>(1)
                    decodeString(strings[7].toInt(), strings[37], (keyOffset or 0x381).toShort(), accessorOut)
                    valueClass.getMethod(accessorOut[0] as String).invoke(parsed) as Int
                } catch (e: Throwable) {
                    failure = e
                    break@parse
                }
                opcodes[partIndex] = opcode
                partIndex++
            }
            // Execution begins at the first opcode; unlike invoke, next is a val here because the
            // handler below jumps to a fixed index rather than rewriting next.
            var index = 0
            dispatch@ while (true) {
                val next = index + 1
                try {
                    // Only the negative codes listed here have host actions; any other code falls
                    // through else and advances by one.
                    when (frame.step(opcodes[index])) {
                        -21 -> {
                            index = 42
                            continue@dispatch
                        }
                        -20 -> {
                            frame.step(7)
                            // After step(7), a result of exactly 3 goes to 1 and any other value
                            // goes to 33.
                            if (frame.intResult != 3) {
                                index = 33
                                continue@dispatch
                            }
                            index = 1
                            continue@dispatch
                        }
                        -19 -> {
                            frame.step(14)
                            throw frame.objectResult as Throwable
                        }
                        -18 -> {
                            index = 43
                            continue@dispatch
                        }
                        -17 -> {
                            index = 45
                            continue@dispatch
                        }
                        -16 -> {
                            // step(16) gives the flag: 0 jumps to 31, nonzero continues at the
                            // next opcode.
                            frame.step(16)
                            if (frame.intResult == 0) {
                                index = 31
                                continue@dispatch
                            }
                            index = next
                            continue@dispatch
                        }
                        -15 -> {
                            // Stores one frame integer into the first companion register; the
                            // register is shared with invoke and invokeSuspend, which write the
                            // same field through their own branches.
                            frame.intOperand = 1
                            frame.step(4)
                            frame.step(10)
                            firstStaticRegister = frame.intResult
                        }
                        -14 -> {
                            frame.intOperand = secondStaticRegister
                            frame.step(6)
                        }
                        -13 -> {
                            index = 12
                            continue@dispatch
                        }
                        -12 -> {
                            index = 22
                            continue@dispatch
                        }
                        -11 -> {
                            // step(17) flag test: 0 jumps to 21, otherwise falls through to the
                            // following opcode.
                            frame.step(17)
                            if (frame.intResult == 0) {
                                index = 21
                                continue@dispatch
                            }
                            index = next
                            continue@dispatch
                        }
                        -10 -> {
                            frame.intOperand = 1
                            frame.step(4)
                            frame.step(10)
                            secondStaticRegister = frame.intResult
                        }
                        -9 -> {
                            // Pushes the first companion register back to the frame; because the
                            // register is static, the value may have been written by an earlier
                            // run of any method here.
                            frame.intOperand = firstStaticRegister
                            frame.step(6)
                        }
                        -8 -> {
                            // The normal exit: step(14) readies the object result and it is
                            // returned without a cast.
                            frame.step(14)
                            return frame.objectResult
                        }
                        -7 -> {
                            index = 23
                            continue@dispatch
                        }
                        -6 -> {
                            index = 14
                            continue@dispatch
                        }
                        -5 -> {
                            // Reads a lambda and one value, wraps the value in Result.success, and
                            // resumes that lambda's invokeSuspend with it; the outcome, which may
                            // be a suspension marker, goes back to the frame.
                            frame.intOperand = 2
                            frame.step(4)
                            frame.step(5)
                            val lambda = frame.objectResult as AwaitFirstSuccessLambda
                            frame.step(5)
                            frame.objectOperand = lambda.invokeSuspend(Result.success<Any?>(frame.objectResult))
                            frame.step(1)
                        }
                        -4 -> {
                            // Loads the value of a public static field of a reflectively found
                            // class and gives it to the frame; field lookup uses getField, so only
                            // public fields can be found.
                            val strings = encodedStrings!!
                            val classOut = arrayOfNulls<Any>(1)
                            decodeString(strings[22].toInt(), strings[0], 1548, classOut)
                            val holderClass = Class.forName(classOut[0] as String)
                            val fieldOut = arrayOfNulls<Any>(1)
                            decodeString(strings[7].toInt(), strings[1249], 1558, fieldOut)
                            frame.objectOperand = holderClass.getField(fieldOut[0] as String).get(null)
                            frame.step(1)
                        }
                        -3 -> {
                            // Reads one object, casts it to a lambda of this class or null, and
                            // passes it back; a non-null object of another type fails the cast
                            // with ClassCastException.
                            frame.intOperand = 1
                            frame.step(4)
                            frame.step(5)
                            frame.objectOperand = frame.objectResult as AwaitFirstSuccessLambda?
                            frame.step(1)
                        }
                        -2 -> {
                            // Reads three values in order, the lambda, a value and a continuation,
                            // then calls create on that lambda. The continuation cast is not
                            // nullable, so a null there throws before create runs.
                            frame.intOperand = 3
                            frame.step(4)
                            frame.step(5)
                            val lambda = frame.objectResult as AwaitFirstSuccessLambda
                            frame.step(5)
                            val value = frame.objectResult
                            frame.step(5)
                            frame.objectOperand = lambda.create(value, frame.objectResult as Continuation<*>)
                            frame.step(1)
                        }
                        -1 -> {
                            index = 8
                            continue@dispatch
                        }
                        else -> {}
                    }
                } catch (e: Throwable) {
                    // Only failures whose next position falls in 39..42 are recovered. For
                    // example, a throw at index 40 gives next = 41 and resumes at 32, while a
                    // throw at index 5 propagates to the caller.
                    if (next < 39 || next > 42) {
                        throw e
                    }
                    frame.objectOperand = e
                    frame.step(56)
                    // Unlike invoke, recovery always goes to the single fixed index 32, after the
                    // throwable has been passed to the frame through step(56).
                    index = 32
                    continue@dispatch
                }
                index = next
            }
        } while (false)
        // Reached only after a split or parse failure; the cause of a reflective failure is
        // preferred over the wrapper.
        val error = failure!!
        val cause = error.cause
        if (cause != null) {
            throw cause
        }
        throw error
    }

    /**
     * Builds the continuation that a run uses: its branches read the deferred, completableDeferred
     * and list fields of a lambda from the frame and construct a new instance with a completion.
     * The new instance is returned through -9.
     */
    public override fun create(
        value: Any?,
        completion: Continuation<*>,
    ): Continuation<Unit> {
        // Frame for this call, given the receiver, the value and the completion.
        val frame = getVpnOk(this, value, completion)
        // keyOffset - 1 is 79 once the companion has set keyOffset to 80, so the program string is
        // 80 characters long.
        val programLength = (keyOffset - 1).toShort()
        val table = encodedStrings!!
        val programOut = arrayOfNulls<Any>(1)
        // Start offset 1595 places this program at its own part of the table.
        decodeString(programLength.toInt(), table[1267], 1595, programOut)
        val program = programOut[0] as String
        val separatorLength = table[112].toShort()
        val lookupOffset: Short = 936
        val separatorOut = arrayOfNulls<Any>(1)
        decodeString(separatorLength.toInt(), (separatorLength.toInt() or 0x4a).toByte(), lookupOffset, separatorOut)
        val separator = separatorOut[0] as String
        var failure: Throwable? = null
        parse@ do {
            val parts = try {
                val splitArguments = arrayOf<Any?>(separator)
                val receiverOut = arrayOfNulls<Any>(1)
                decodeString(table[34].toInt(), table[32], lookupOffset, receiverOut)
                val receiverClass = Class.forName(receiverOut[0] as String)
                val splitSeed = table[6]
                val splitOut = arrayOfNulls<Any>(1)
                decodeString(table[65].toInt(), splitSeed, (splitSeed.toInt() or 0x3b4).toShort(), splitOut)
                val splitName = splitOut[0] as String
                val splitTypes = arrayOfNulls<Class<*>>(1)
                val splitTypeOut = arrayOfNulls<Any>(1)
                decodeString(table[34].toInt(), table[32], lookupOffset, splitTypeOut)
                splitTypes[0] = Class.forName(splitTypeOut[0] as String)
                receiverClass.getMethod(splitName, *splitTypes).invoke(program, *splitArguments) as Array<Any?>
            } catch (e: Throwable) {
                failure = e
                break@parse
            }
            val opcodes = IntArray(parts.size)
            var partIndex = 0
            while (partIndex < parts.size) {
                val part = parts[partIndex]
                val opcode = try {
                    val parseArguments = arrayOf<Any?>(part)
                    val strings = encodedStrings!!
                    val numberOffset: Short = 955
                    val numberOut = arrayOfNulls<Any>(1)
                    decodeString(strings[1004].toInt(), strings[32], numberOffset, numberOut)
                    val numberClass = Class.forName(numberOut[0] as String)
                    val parseSeed = strings[112]
                    val parseOut = arrayOfNulls<Any>(1)
                    decodeString(strings[4].toInt(), parseSeed, (parseSeed.toInt() or 0x3cb).toShort(), parseOut)
                    val parseName = parseOut[0] as String
                    val parseTypes = arrayOfNulls<Class<*>>(1)
                    val parseTypeOut = arrayOfNulls<Any>(1)
                    decodeString(strings[34].toInt(), strings[32], lookupOffset, parseTypeOut)
                    parseTypes[0] = Class.forName(parseTypeOut[0] as String)
                    val parsed = numberClass.getMethod(parseName, *parseTypes).invoke(null, *parseArguments)
                    val valueOut = arrayOfNulls<Any>(1)
                    decodeString(strings[1004].toInt(), strings[32], numberOffset, valueOut)
                    val valueClass = Class.forName(valueOut[0] as String)
                    val accessorOut = arrayOfNulls<Any>(1)
                    decodeString(strings[7].toInt(), strings[37], (keyOffset or 0x381).toShort(), accessorOut)
                    valueClass.getMethod(accessorOut[0] as String).invoke(parsed) as Int
                } catch (e: Throwable) {
                    failure = e
                    break@parse
                }
                opcodes[partIndex] = opcode
                partIndex++
            }
            // Dispatch starts at opcode 0; this loop has no try, so any exception from a step or a
            // branch leaves create at once with no recovery index.
            var index = 0
            dispatch@ while (true) {
                val next = index + 1
                // Codes without a listed branch fall through else and advance index by one.
                when (frame.step(opcodes[index])) {
                    -14 -> {
                        index = 14
                        continue@dispatch
                    }
                    -13 -> {
                        index = 25
                        continue@dispatch
                    }
                    -12 -> {
                        // step(17) flag: 0 jumps to 24; a nonzero flag leaves the branch without a
                        // continue, so index = next at the bottom moves to the following opcode.
                        frame.step(17)
                        if (frame.intResult == 0) {
                            index = 24
                            continue@dispatch
                        }
                    }
                    -11 -> {
                        // Writes one frame integer into the second companion register, which
                        // invoke, runWithScope and invokeSuspend also use.
                        frame.intOperand = 1
                        frame.step(4)
                        frame.step(10)
                        secondStaticRegister = frame.intResult
                    }
                    -10 -> {
                        // Pushes the first companion register back as an integer.
                        frame.intOperand = firstStaticRegister
                        frame.step(6)
                    }
                    -9 -> {
                        // The only exit of create. The unchecked cast is not verified at runtime
                        // because of erasure, so a non-continuation object is detected only later,
                        // where it is used.
                        frame.step(14)
                        return frame.objectResult as Continuation<Unit>
                    }
                    -8 -> {
                        index = 1
                        continue@dispatch
                    }
                    -7 -> {
                        index = 16
                        continue@dispatch
                    }
                    -6 -> {
                        frame.intOperand = 1
                        frame.step(4)
                        frame.step(5)
                        frame.objectOperand = frame.objectResult
                        frame.step(1)
                    }
                    -5 -> {
                        // Reads four values: deferred, completable deferred, list and completion,
                        // matching intOperand = 4. They are passed to the constructor in the same
                        // order as its parameters, and each may be null.
                        frame.intOperand = 4
                        frame.step(4)
                        frame.step(5)
                        val deferredArgument = frame.objectResult as Deferred<*>?
                        frame.step(5)
                        val completableArgument = frame.objectResult as CompletableDeferred<*>?
                        frame.step(5)
                        val listArgument = frame.objectResult as List<*>?
                        frame.step(5)
                        frame.objectOperand = AwaitFirstSuccessLambda(
                            deferredArgument, completableArgument,
                            listArgument, frame.objectResult as Continuation<Any?>?
                        )
                        // The fresh instance is handed back to the frame; because its label starts
                        // at 0, its invokeSuspend begins from the first stage.
                        frame.step(1)
                    }
                    -4 -> {
                        // Reads the list field of a lambda from the frame; -3 and -2 below do the
                        // same for completableDeferred and deferred, so the frame can copy all
                        // three into the new instance built by -5.
                        frame.intOperand = 1
                        frame.step(4)
                        frame.step(5)
                        frame.objectOperand = (frame.objectResult as AwaitFirstSuccessLambda).list
                        frame.step(1)
                    }
                    -3 -> {
                        frame.intOperand = 1
                        frame.step(4)
                        frame.step(5)
                        frame.objectOperand = (frame.objectResult as AwaitFirstSuccessLambda).completableDeferred
                        frame.step(1)
                    }
                    -2 -> {
                        frame.intOperand = 1
                        frame.step(4)
                        frame.step(5)
                        frame.objectOperand = (frame.objectResult as AwaitFirstSuccessLambda).deferred
                        frame.step(1)
                    }
                    -1 -> {
                        index = 11
                        continue@dispatch
                    }
                    else -> {}
                }
                // Branches that do not jump, including -12 with a nonzero flag, continue with the
                // next opcode.
                index = next
            }
        } while (false)
        // Reached only when the program string could not be split or parsed; the cause is thrown
        // if there is one, otherwise the error itself.
        val error = failure!!
        val cause = error.cause
        if (cause != null) {
            throw cause
        }
        throw error
    }

    /**
     * Coroutine body run on every resumption, driven by a 938-character program. The label field
     * steers where execution continues (branch -4), and the branches cover fetching the three
     * captured fields, reflective checks and calls, building exceptions with fixed messages, and
     * returning through -13 or throwing through -79.
     */
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // Only the raw value inside the Result reaches the frame, reachable through the suppressed
        // visibility check; whether the Result held a success or a failure is decided by opcodes
        // working on that value, not by this line.
        val frame = getVpnOk(this, result.value)
        val table = encodedStrings!!
        val programOut = arrayOfNulls<Any>(1)
        // Length 937 gives 938 characters, and unlike the other entry points the start offset
        // comes from the table itself, at entry 177, widened to Short.
        decodeString(937, table[1267], table[177].toShort(), programOut)
        val program = programOut[0] as String
        val separatorLength = table[112].toShort()
        val lookupOffset: Short = 936
        val separatorOut = arrayOfNulls<Any>(1)
        decodeString(separatorLength.toInt(), (separatorLength.toInt() or 0x4a).toByte(), lookupOffset, separatorOut)
        val separator = separatorOut[0] as String
        var failure: Throwable? = null
        parse@ do {
            val parts = try {
                val splitArguments = arrayOf<Any?>(separator)
                val receiverOut = arrayOfNulls<Any>(1)
                decodeString(table[34].toInt(), table[32], lookupOffset, receiverOut)
                val receiverClass = Class.forName(receiverOut[0] as String)
                val splitSeed = table[6]
                val splitOut = arrayOfNulls<Any>(1)
                decodeString(table[65].toInt(), splitSeed, (splitSeed.toInt() or 0x3b4).toShort(), splitOut)
                val splitName = splitOut[0] as String
                val splitTypes = arrayOfNulls<Class<*>>(1)
                val splitTypeOut = arrayOfNulls<Any>(1)
                decodeString(table[34].toInt(), table[32], lookupOffset, splitTypeOut)
                splitTypes[0] = Class.forName(splitTypeOut[0] as String)
                receiverClass.getMethod(splitName, *splitTypes).invoke(program, *splitArguments) as Array<Any?>
            } catch (e: Throwable) {
                failure = e
                break@parse
            }
            val opcodes = IntArray(parts.size)
            var partIndex = 0
            while (partIndex < parts.size) {
                val part = parts[partIndex]
                val opcode = try {
                    val parseArguments = arrayOf<Any?>(part)
                    val strings = encodedStrings!!
                    val numberOffset: Short = 955
                    val numberOut = arrayOfNulls<Any>(1)
                    decodeString(strings[1004].toInt(), strings[32], numberOffset, numberOut)
                    val numberClass = Class.forName(numberOut[0] as String)
                    val parseSeed = strings[112]
                    val parseOut = arrayOfNulls<Any>(1)
                    decodeString(strings[4].toInt(), parseSeed, (parseSeed.toInt() or 0x3cb).toShort(), parseOut)
                    val parseName = parseOut[0] as String
                    val parseTypes = arrayOfNulls<Class<*>>(1)
                    val parseTypeOut = arrayOfNulls<Any>(1)
                    decodeString(strings[34].toInt(), strings[32], lookupOffset, parseTypeOut)
                    parseTypes[0] = Class.forName(parseTypeOut[0] as String)
                    val parsed = numberClass.getMethod(parseName, *parseTypes).invoke(null, *parseArguments)
                    val valueOut = arrayOfNulls<Any>(1)
                    decodeString(strings[1004].toInt(), strings[32], numberOffset, valueOut)
                    val valueClass = Class.forName(valueOut[0] as String)
                    val accessorOut = arrayOfNulls<Any>(1)
                    decodeString(strings[7].toInt(), strings[37], (keyOffset or 0x381).toShort(), accessorOut)
                    valueClass.getMethod(accessorOut[0] as String).invoke(parsed) as Int
                } catch (e: Throwable) {
                    failure = e
                    break@parse
                }
                opcodes[partIndex] = opcode
                partIndex++
            }
            // Execution starts at opcode 0 on every resumption; branch -4 then routes on label so
            // that a resumed run continues at the right stage.
            var index = 0
            dispatch@ while (true) {
                val next = index + 1
                try {
                    when (frame.step(opcodes[index])) {
                        -113 -> {
                            index = 259
                            continue@dispatch
                        }
                        -112 -> {
                            frame.step(7)
                            val value = frame.intResult
                            // After step(7), only a result of exactly 69 jumps to 67; any other
                            // result, 23 included, goes to 194.
                            if (value != 23 && value == 69) {
                                index = 67
                                continue@dispatch
                            }
                            index = 194
                            continue@dispatch
                        }
                        -111 -> {
                            index = 254
                            continue@dispatch
                        }
                        -110 -> {
                            frame.step(7)
                            // Any step(7) result other than 29 goes to 217; exactly 29 goes to
                            // 143.
                            if (frame.intResult != 29) {
                                index = 217
                                continue@dispatch
                            }
                            index = 143
                            continue@dispatch
                        }
                        -109 -> {
                            index = 249
                            continue@dispatch
                        }
                        -108 -> {
                            frame.step(7)
                            val value = frame.intResult
                            // Jumps to 192 only when the step(7) result is 1; every other value
                            // goes to 100.
                            if (value != 0 && value == 1) {
                                index = 192
                                continue@dispatch
                            }
                            index = 100
                            continue@dispatch
                        }
                        -107 -> {
                            index = 244
                            continue@dispatch
                        }
                        -106 -> {
                            frame.step(7)
                            val value = frame.intResult
                            // Jumps to 112 only when the step(7) result is 58; anything else goes
                            // to 88.
                            if (value != 7 && value == 58) {
                                index = 112
                                continue@dispatch
                            }
                            index = 88
                            continue@dispatch
                        }
                        -105 -> {
                            index = 239
                            continue@dispatch
                        }
                        -104 -> {
                            frame.step(7)
                            // A result other than 31 goes to 167; exactly 31 goes to 40.
                            if (frame.intResult != 31) {
                                index = 167
                                continue@dispatch
                            }
                            index = 40
                            continue@dispatch
                        }
                        -103 -> {
                            index = 234
                            continue@dispatch
                        }
                        -102 -> {
                            frame.step(7)
                            // A nonzero step(7) result goes to 135; zero goes to 156.
                            if (frame.intResult != 0) {
                                index = 135
                                continue@dispatch
                            }
                            index = 156
                            continue@dispatch
                        }
                        -101 -> {
                            index = 82
                            continue@dispatch
                        }
                        -100 -> {
                            index = 233
                            continue@dispatch
                        }
                        -99 -> {
                            // step(16) flag test: 0 jumps to 232, nonzero continues at the next
                            // opcode. The same shape recurs below with different step numbers and
                            // targets.
                            frame.step(16)
                            if (frame.intResult == 0) {
                                index = 232
                                continue@dispatch
                            }
                            index = next
                            continue@dispatch
                        }
                        -98 -> {
                            index = 255
                            continue@dispatch
                        }
                        -97 -> {
                            index = 257
                            continue@dispatch
                        }
                        -96 -> {
                            // step(17) flag: 0 jumps to 216, otherwise falls through to the
                            // following opcode.
                            frame.step(17)
                            if (frame.intResult == 0) {
                                index = 216
                                continue@dispatch
                            }
                            index = next
                            continue@dispatch
                        }
                        -95 -> {
                            index = 34
                            continue@dispatch
                        }
                        -94 -> {
                            index = 205
                            continue@dispatch
                        }
                        -93 -> {
                            frame.step(17)
                            if (frame.intResult == 0) {
                                index = 204
                                continue@dispatch
                            }
                            index = next
                            continue@dispatch
                        }
                        -92 -> {
                            index = 250
                            continue@dispatch
                        }
                        -91 -> {
                            index = 252
                            continue@dispatch
                        }
                        -90 -> {
                            frame.step(17)
                            if (frame.intResult == 0) {
                                index = 191
                                continue@dispatch
                            }
                            index = next
                            continue@dispatch
                        }
                        -89 -> {
                            // Saves one frame integer into the second companion register, shared
                            // with the other three entry points and every instance.
                            frame.intOperand = 1
                            frame.step(4)
                            frame.step(10)
                            secondStaticRegister = frame.intResult
                        }
                        -88 -> {
                            // Passes the first companion register back to the frame as an integer.
                            frame.intOperand = firstStaticRegister
                            frame.step(6)
                        }
                        -87 -> {
                            // Replaces one object with its hashCode; a null object result throws
                            // here, and the exception is recovered only if the position falls in
                            // the handler's range.
                            frame.intOperand = 1
                            frame.step(4)
                            frame.step(5)
                            frame.intOperand = frame.objectResult.hashCode()
                            frame.step(6)
                        }
                        -86 -> {
                            index = 240
                            continue@dispatch
                        }
                        -85 -> {
                            index = 242
                            continue@dispatch
                        }
                        -84 -> {
                            frame.step(16)
                            if (frame.intResult == 0) {
                                index = 165
                                continue@dispatch
                            }
                            index = next
                            continue@dispatch
                        }
                        -83 -> {
                            frame.intOperand = 1
                            frame.step(4)
                            frame.step(10)
                            firstStaticRegister = frame.intResult
                        }
                        -82 -> {
                            frame.intOperand = secondStaticRegister
                            frame.step(6)
                        }
                        -81 -> {
                            index = 104
                            continue@dispatch
                        }
                        -80 -> {
                            index = 1
                            continue@dispatch
                        }
                        -79 -> {
                            // Throws the throwable that step(14) leaves in objectResult; a
                            // non-Throwable object fails the cast instead.
                            frame.step(14)
                            throw frame.objectResult as Throwable
                        }
                        -78 -> {
                            // Constructs an instance of a reflectively found class from one frame
                            // value, using getDeclaredConstructor with a single parameter. That
                            // parameter type is decoded with the same arguments (34, 32, 936) as
                            // the split receiver class.
                            frame.intOperand = 1
                            frame.step(4)
                            frame.step(5)
                            val argument = frame.objectResult
                            val created = try {
                                val arguments = arrayOf<Any?>(argument)
                                val strings = encodedStrings!!
                                val classSeed = strings[32]
                                val classOut = arrayOfNulls<Any>(1)
                                // Offset is the seed ORed with 0x611, so the start position
                                // depends on table entry 32 as well as the constant.
                                decodeString(strings[1307].toInt(), classSeed, (classSeed.toInt() or 0x611).toShort(), classOut)
                                val targetClass = Class.forName(classOut[0] as String)
                                val parameterTypes = arrayOfNulls<Class<*>>(1)
                                val typeOut = arrayOfNulls<Any>(1)
                                decodeString(strings[34].toInt(), strings[32], lookupOffset, typeOut)
                                parameterTypes[0] = Class.forName(typeOut[0] as String)
                                targetClass.getDeclaredConstructor(*parameterTypes).newInstance(*arguments)
                            } catch (e: Throwable) {
                                // Reflective construction wraps constructor exceptions in
                                // InvocationTargetException; the cause is rethrown so the outer
                                // handler sees the real exception, and a throwable without a cause
                                // is rethrown unchanged.
                                val cause = e.cause
                                if (cause != null) {
                                    throw cause
                                }
                                throw e
                            }
                            frame.objectOperand = created
                            frame.step(1)
                        }
                        -77 -> {
                            // Supplies a fixed message string to the frame, matching the state
                            // error a coroutine gives when resumed before it was invoked.
                            frame.objectOperand = "call to 'resume' before 'invoke' with coroutine"
                            frame.step(1)
                        }
                        -76 -> {
                            // Reads the same public static field as runWithScope's -4, since class
                            // and field names are decoded with identical arguments.
                            val strings = encodedStrings!!
                            val classOut = arrayOfNulls<Any>(1)
                            decodeString(strings[22].toInt(), strings[0], 1548, classOut)
                            val holderClass = Class.forName(classOut[0] as String)
                            val fieldOut = arrayOfNulls<Any>(1)
                            decodeString(strings[7].toInt(), strings[1249], 1558, fieldOut)
                            frame.objectOperand = holderClass.getField(fieldOut[0] as String).get(null)
                            frame.step(1)
                        }
                        -75 -> {
                            index = 146
                            continue@dispatch
                        }
                        -74 -> {
                            // Calls a one-argument instance method returning Boolean on a frame
                            // object, then turns the result into 1 or 0 so the frame, which takes
                            // integers through step(6), can branch on it.
                            frame.intOperand = 2
                            frame.step(4)
                            frame.step(5)
                            val receiver = frame.objectResult
                            frame.step(5)
                            val argument = frame.objectResult
                            val flag = try {
                                val arguments = arrayOf<Any?>(argument)
                                val strings = encodedStrings!!
                                val classOut = arrayOfNulls<Any>(1)
                                decodeString(strings[1480].toInt(), strings[0], 1180, classOut)
                                val targetClass = Class.forName(classOut[0] as String)
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeString(strings[1281].toInt(), strings[1091], 1510, nameOut)
                                val methodName = nameOut[0] as String
                                val parameterTypes = arrayOfNulls<Class<*>>(1)
                                val typeOut = arrayOfNulls<Any>(1)
                                decodeString(strings[1015].toInt(), strings[32], (keyOffset or 0x5aa).toShort(), typeOut)
                                parameterTypes[0] = Class.forName(typeOut[0] as String)
                                if (targetClass.getMethod(methodName, *parameterTypes)
                                        .invoke(receiver, *arguments) as Boolean) 1 else 0
                            } catch (e: Throwable) {
                                val cause = e.cause
                                if (cause != null) {
                                    throw cause
                                }
                                throw e
                            }
                            frame.intOperand = flag
                            frame.step(6)
                        }
                        -73 -> {
                            frame.intOperand = 1
                            frame.step(4)
                            frame.step(5)
                            frame.objectOperand = frame.objectResult
                            frame.step(1)
                        }
                        -72 -> {
                            // Builds another one-argument instance like -78, but the class name
                            // uses entry 981 for length and the seed ORed with 0x5c1 for offset;
                            // the parameter type is again the split receiver class.
                            frame.intOperand = 1
                            frame.step(4)
                            frame.step(5)
                            val argument = frame.objectResult
                            val created = try {
                                val arguments = arrayOf<Any?>(argument)
                                val strings = encodedStrings!!
                                val classSeed = strings[32]
                                val classOut = arrayOfNulls<Any>(1)
                                decodeString(strings[981].toInt(), classSeed, (classSeed.toInt() or 0x5c1).toShort(), classOut)
                                val targetClass = Class.forName(classOut[0] as String)
                                val parameterTypes = arrayOfNulls<Class<*>>(1)
                                val typeOut = arrayOfNulls<Any>(1)
                                decodeString(strings[34].toInt(), strings[32], lookupOffset, typeOut)
                                parameterTypes[0] = Class.forName(typeOut[0] as String)
                                targetClass.getDeclaredConstructor(*parameterTypes).newInstance(*arguments)
                            } catch (e: Throwable) {
                                val cause = e.cause
                                if (cause != null) {
                                    throw cause
                                }
                                throw e
                            }
                            frame.objectOperand = created
                            frame.step(1)
                        }
                        -71 -> {
                            // Supplies the fixed message "All coroutines failed" to the frame,
                            // where nearby opcodes can use it, for example as a constructor
                            // argument for -78 or -72.
                            frame.objectOperand = "All coroutines failed"
                            frame.step(1)
                        }
                        -70 -> {
                            index = 132
                            continue@dispatch
                        }
                        -69 -> {
                            index = 127
                            continue@dispatch
                        }
                        -68 -> {
                            // step(28) produces the flag: 0 jumps to 126, any other value
                            // continues at the next opcode.
                            frame.step(28)
                            if (frame.intResult == 0) {
                                index = 126
                                continue@dispatch
                            }
                            index = next
                            continue@dispatch
                        }
                        -67 -> {
                            // Calls a static one-argument method and hands its return value to the
                            // frame. The class is decoded with the same arguments as the classes
                            // used by -16 and -15.
                            frame.intOperand = 1
                            frame.step(4)
                            frame.step(5)
                            val argument = frame.objectResult
                            val returned = try {
                                val arguments = arrayOf<Any?>(argument)
                                val strings = encodedStrings!!
                                val classOut = arrayOfNulls<Any>(1)
                                decodeString(strings[32].toInt(), strings[0], (keyOffset or 0x42a).toShort(), classOut)
                                val targetClass = Class.forName(classOut[0] as String)
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeString(strings[1091].toInt(), strings[1030], 1466, nameOut)
                                val methodName = nameOut[0] as String
                                val parameterTypes = arrayOfNulls<Class<*>>(1)
                                val typeOut = arrayOfNulls<Any>(1)
                                decodeString(strings[34].toInt(), strings[32], 1072, typeOut)
                                parameterTypes[0] = Class.forName(typeOut[0] as String)
                                targetClass.getMethod(methodName, *parameterTypes).invoke(null, *arguments)
                            } catch (e: Throwable) {
                                val cause = e.cause
                                if (cause != null) {
                                    throw cause
                                }
                                throw e
                            }
                            frame.objectOperand = returned
                            frame.step(1)
                        }
                        -66 -> {
                            index = 119
                            continue@dispatch
                        }
                        -65 -> {
                            frame.step(17)
                            if (frame.intResult == 0) {
                                index = 118
                                continue@dispatch
                            }
                            index = next
                            continue@dispatch
                        }
                        -64 -> {
                            index = 152
                            continue@dispatch
                        }
                        -63 -> {
                            // Calls a static no-argument method purely for its effect; the return
                            // value is dropped and nothing goes back to the frame.
                            try {
                                val strings = encodedStrings!!
                                val classOut = arrayOfNulls<Any>(1)
                                decodeString((-strings[1214]).toShort().toInt(), strings[0], 1418, classOut)
                                val targetClass = Class.forName(classOut[0] as String)
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeString(strings[1030].toInt(), strings[43], 1449, nameOut)
                                targetClass.getMethod(nameOut[0] as String).invoke(null)
                            } catch (e: Throwable) {
                                val cause = e.cause
                                if (cause != null) {
                                    throw cause
                                }
                                throw e
                            }
                        }
                        -62 -> {
                            index = 245
                            continue@dispatch
                        }
                        -61 -> {
                            index = 247
                            continue@dispatch
                        }
                        -60 -> {
                            // step(27) flag: 0 jumps to 111, nonzero continues with the following
                            // opcode.
                            frame.step(27)
                            if (frame.intResult == 0) {
                                index = 111
                                continue@dispatch
                            }
                            index = next
                            continue@dispatch
                        }
                        -59 -> {
                            index = 107
                            continue@dispatch
                        }
                        -58 -> {
                            frame.step(16)
                            if (frame.intResult == 0) {
                                index = 106
                                continue@dispatch
                            }
                            index = next
                            continue@dispatch
                        }
                        -57 -> {
                            index = 206
                            continue@dispatch
                        }
                        -56 -> {
                            index = 149
                            continue@dispatch
                        }
                        -55 -> {
                            index = 102
                            continue@dispatch
                        }
                        -54 -> {
                            index = 183
                            continue@dispatch
                        }
                        -53 -> {
                            frame.step(17)
                            if (frame.intResult == 0) {
                                index = 99
                                continue@dispatch
                            }
                            index = next
                            continue@dispatch
                        }
                        -52 -> {
                            // Calls a no-argument Boolean method on one frame object and passes 1
                            // or 0; the class uses the same decode arguments as -9's target, and
                            // the method name the same as -21's.
                            frame.intOperand = 1
                            frame.step(4)
                            frame.step(5)
                            val receiver = frame.objectResult
                            val flag = try {
                                val strings = encodedStrings!!
                                val classSeed = strings[0]
                                val classOut = arrayOfNulls<Any>(1)
                                // The length is table entry 1560 minus one, computed in Int and
                                // narrowed to Short, so the decoded name has exactly as many
                                // characters as the value in entry 1560.
                                decodeString((strings[1560] - 1).toShort().toInt(), classSeed, (classSeed.toInt() or 0x434).toShort(), classOut)
                                val targetClass = Class.forName(classOut[0] as String)
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeString(strings[22].toInt(), strings[37], 1217, nameOut)
                                if (targetClass.getMethod(nameOut[0] as String).invoke(receiver) as Boolean) 1 else 0
                            } catch (e: Throwable) {
                                val cause = e.cause
                                if (cause != null) {
                                    throw cause
                                }
                                throw e
                            }
                            frame.intOperand = flag
                            frame.step(6)
                        }
                        -51 -> {
                            index = 114
                            continue@dispatch
                        }
                        -50 -> {
                            index = 93
                            continue@dispatch
                        }
                        -49 -> {
                            frame.step(16)
                            if (frame.intResult == 0) {
                                index = 92
                                continue@dispatch
                            }
                            index = next
                            continue@dispatch
                        }
                        -48 -> {
                            index = 88
                            continue@dispatch
                        }
                        -47 -> {
                            index = 116
                            continue@dispatch
                        }
                        -46 -> {
                            index = 222
                            continue@dispatch
                        }
                        -45 -> {
                            frame.step(16)
                            if (frame.intResult == 0) {
                                index = 81
                                continue@dispatch
                            }
                            index = next
                            continue@dispatch
                        }
                        -44 -> {
                            // Calls a no-argument Boolean method on a frame object and passes 1 or
                            // 0 back. The target class is decoded exactly as in -39, so this call
                            // and that instance check concern the same type.
                            frame.intOperand = 1
                            frame.step(4)
                            frame.step(5)
                            val receiver = frame.objectResult
                            val flag = try {
                                val strings = encodedStrings!!
                                val classOut = arrayOfNulls<Any>(1)
                                decodeString(strings[1091].toInt(), strings[32], (keyOffset or 0x521).toShort(), classOut)
                                val targetClass = Class.forName(classOut[0] as String)
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeString(strings[4].toInt(), strings[37], 1412, nameOut)
                                if (targetClass.getMethod(nameOut[0] as String).invoke(receiver) as Boolean) 1 else 0
                            } catch (e: Throwable) {
                                val cause = e.cause
                                if (cause != null) {
                                    throw cause
                                }
                                throw e
                            }
                            frame.intOperand = flag
                            frame.step(6)
                        }
                        -43 -> {
                            frame.intOperand = 1
                            frame.step(4)
                            frame.step(5)
                            frame.objectOperand = frame.objectResult
                            frame.step(1)
                        }
                        -42 -> {
                            index = 84
                            continue@dispatch
                        }
                        -41 -> {
                            index = 76
                            continue@dispatch
                        }
                        -40 -> {
                            frame.step(16)
                            if (frame.intResult == 0) {
                                index = 75
                                continue@dispatch
                            }
                            index = next
                            continue@dispatch
                        }
                        -39 -> {
                            // Tests whether one frame object is an instance of a reflectively
                            // found class and passes 1 or 0 back; isInstance returns false for
                            // null, so a null object yields 0 without throwing.
                            frame.intOperand = 1
                            frame.step(4)
                            frame.step(5)
                            val candidate = frame.objectResult
                            val strings = encodedStrings!!
                            val classOut = arrayOfNulls<Any>(1)
                            decodeString(strings[1091].toInt(), strings[32], (keyOffset or 0x521).toShort(), classOut)
                            frame.intOperand = if (Class.forName(classOut[0] as String).isInstance(candidate)) 1 else 0
                            frame.step(6)
                        }
                        -38 -> {
                            index = 135
                            continue@dispatch
                        }
                        -37 -> {
                            // Reads four values in order: an object, another object, an integer
                            // and a final object. They go into the arguments array in that same
                            // order for a static four-parameter method whose third parameter is
                            // the primitive int.
                            frame.intOperand = 4
                            frame.step(4)
                            frame.step(5)
                            val firstArgument = frame.objectResult
                            frame.step(5)
                            val secondArgument = frame.objectResult
                            frame.step(10)
                            val intArgument = frame.intResult
                            frame.step(5)
                            val lastArgument = frame.objectResult
                            try {
                                val arguments = arrayOfNulls<Any>(4)
                                arguments[3] = lastArgument
                                arguments[2] = intArgument
                                arguments[1] = secondArgument
                                arguments[0] = firstArgument
                                val strings = encodedStrings!!
                                val classOut = arrayOfNulls<Any>(1)
                                decodeString(strings[1311].toInt(), strings[0], 1284, classOut)
                                val targetClass = Class.forName(classOut[0] as String)
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeString(strings[37].toInt(), strings[1091], 1318, nameOut)
                                val methodName = nameOut[0] as String
                                val parameterTypes = arrayOfNulls<Class<*>>(4)
                                val firstTypeOut = arrayOfNulls<Any>(1)
                                decodeString(strings[1057].toInt(), strings[0], 1331, firstTypeOut)
                                parameterTypes[0] = Class.forName(firstTypeOut[0] as String)
                                val secondTypeOut = arrayOfNulls<Any>(1)
                                decodeString(strings[1464].toInt(), strings[32], 1352, secondTypeOut)
                                parameterTypes[1] = Class.forName(secondTypeOut[0] as String)
                                // The primitive int type must match the declared parameter
                                // exactly; getMethod would not match a boxed Integer parameter
                                // with it.
                                parameterTypes[2] = Int::class.javaPrimitiveType
                                val lastTypeOut = arrayOfNulls<Any>(1)
                                decodeString(strings[34].toInt(), strings[32], 1072, lastTypeOut)
                                parameterTypes[3] = Class.forName(lastTypeOut[0] as String)
                                // The call is made for its effect only; the returned value is not
                                // given to the frame.
                                targetClass.getMethod(methodName, *parameterTypes).invoke(null, *arguments)
                            } catch (e: Throwable) {
                                val cause = e.cause
                                if (cause != null) {
                                    throw cause
                                }
                                throw e
                            }
                        }
                        -36 -> {
                            frame.intOperand = 1
                            frame.step(4)
                            frame.step(5)
                            frame.objectOperand = frame.objectResult
                            frame.step(1)
                        }
                        -35 -> {
                            frame.intOperand = 1
                            frame.step(4)
                            frame.step(5)
                            frame.objectOperand = frame.objectResult
                            frame.step(1)
                        }
                        -34 -> {
                            // Calls a no-argument instance method on one frame object and gives
                            // its return value to the frame; -30 resolves its method on the same
                            // class, with the same decode arguments.
                            frame.intOperand = 1
                            frame.step(4)
                            frame.step(5)
                            val receiver = frame.objectResult
                            val returned = try {
                                val strings = encodedStrings!!
                                val classOut = arrayOfNulls<Any>(1)
                                decodeString(strings[1030].toInt(), strings[32], 1258, classOut)
                                val targetClass = Class.forName(classOut[0] as String)
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeString(strings[6].toInt(), strings[9], 1281, nameOut)
                                targetClass.getMethod(nameOut[0] as String).invoke(receiver)
                            } catch (e: Throwable) {
                                val cause = e.cause
                                if (cause != null) {
                                    throw cause
                                }
                                throw e
                            }
                            frame.objectOperand = returned
                            frame.step(1)
                        }
                        -33 -> {
                            index = 66
                            continue@dispatch
                        }
                        -32 -> {
                            index = 58
                            continue@dispatch
                        }
                        -31 -> {
                            frame.step(16)
                            if (frame.intResult == 0) {
                                index = 57
                                continue@dispatch
                            }
                            index = next
                            continue@dispatch
                        }
                        -30 -> {
                            // Calls a Boolean no-argument method of the same class as -34 on a
                            // frame object and maps true to 1 and false to 0.
                            frame.intOperand = 1
                            frame.step(4)
                            frame.step(5)
                            val receiver = frame.objectResult
                            val flag = try {
                                val strings = encodedStrings!!
                                val classOut = arrayOfNulls<Any>(1)
                                decodeString(strings[1030].toInt(), strings[32], 1258, classOut)
                                val targetClass = Class.forName(classOut[0] as String)
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeString(strings[4].toInt(), strings[19], (keyOffset or 0x4ab).toShort(), nameOut)
                                if (targetClass.getMethod(nameOut[0] as String).invoke(receiver) as Boolean) 1 else 0
                            } catch (e: Throwable) {
                                val cause = e.cause
                                if (cause != null) {
                                    throw cause
                                }
                                throw e
                            }
                            frame.intOperand = flag
                            frame.step(6)
                        }
                        -29 -> {
                            index = 53
                            continue@dispatch
                        }
                        -28 -> {
                            // Calls a no-argument instance method and returns its result to the
                            // frame; the class name uses keyOffset OR 0x482, which is 1234 when
                            // keyOffset is 80.
                            frame.intOperand = 1
                            frame.step(4)
                            frame.step(5)
                            val receiver = frame.objectResult
                            val returned = try {
                                val strings = encodedStrings!!
                                val classOut = arrayOfNulls<Any>(1)
                                decodeString(strings[1030].toInt(), strings[32], (keyOffset or 0x482).toShort(), classOut)
                                val targetClass = Class.forName(classOut[0] as String)
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeString(strings[7].toInt(), strings[37], 1251, nameOut)
                                targetClass.getMethod(nameOut[0] as String).invoke(receiver)
                            } catch (e: Throwable) {
                                val cause = e.cause
                                if (cause != null) {
                                    throw cause
                                }
                                throw e
                            }
                            frame.objectOperand = returned
                            frame.step(1)
                        }
                        -27 -> {
                            frame.intOperand = 1
                            frame.step(4)
                            frame.step(5)
                            frame.objectOperand = frame.objectResult
                            frame.step(1)
                        }
                        -26 -> {
                            // Reads the list field from a lambda given by the frame; the lambda
                            // need not be this instance, since it comes from the frame rather than
                            // from this.
                            frame.intOperand = 1
                            frame.step(4)
                            frame.step(5)
                            frame.objectOperand = (frame.objectResult as AwaitFirstSuccessLambda).list
                            frame.step(1)
                        }
                        -25 -> {
                            // Two-value Boolean call: the first value is the receiver, the second
                            // is the single argument. The class matches -74 and -21, but the
                            // method name is decoded differently, so a different method is called.
                            frame.intOperand = 2
                            frame.step(4)
                            frame.step(5)
                            val receiver = frame.objectResult
                            frame.step(5)
                            val argument = frame.objectResult
                            val flag = try {
                                val arguments = arrayOf<Any?>(argument)
                                val strings = encodedStrings!!
                                val classOut = arrayOfNulls<Any>(1)
                                decodeString(strings[1480].toInt(), strings[0], 1180, classOut)
                                val targetClass = Class.forName(classOut[0] as String)
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeString(strings[7].toInt(), strings[1091], 1227, nameOut)
                                val methodName = nameOut[0] as String
                                val parameterTypes = arrayOfNulls<Class<*>>(1)
                                val typeOut = arrayOfNulls<Any>(1)
                                decodeString(strings[34].toInt(), strings[32], 1072, typeOut)
                                parameterTypes[0] = Class.forName(typeOut[0] as String)
                                if (targetClass.getMethod(methodName, *parameterTypes)
                                        .invoke(receiver, *arguments) as Boolean) 1 else 0
                            } catch (e: Throwable) {
                                val cause = e.cause
                                if (cause != null) {
                                    throw cause
                                }
                                throw e
                            }
                            frame.intOperand = flag
                            frame.step(6)
                        }
                        -24 -> {
                            index = 235
                            continue@dispatch
                        }
                        -23 -> {
                            index = 237
                            continue@dispatch
                        }
                        -22 -> {
                            frame.step(17)
                            if (frame.intResult == 0) {
                                index = 39
                                continue@dispatch
                            }
                            index = next
                            continue@dispatch
                        }
                        -21 -> {
                            frame.intOperand = 1
                            frame.step(4)
                            frame.step(5)
                            val receiver = frame.objectResult
                            // Same class as -74 with a no-argument Boolean method; the result
                            // becomes 1 or 0 for the frame's next conditional step.
                            val flag = try {
                                val strings = encodedStrings!!
                                val classOut = arrayOfNulls<Any>(1)
                                decodeString(strings[1480].toInt(), strings[0], 1180, classOut)
                                val targetClass = Class.forName(classOut[0] as String)
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeString(strings[22].toInt(), strings[37], 1217, nameOut)
                                if (targetClass.getMethod(nameOut[0] as String).invoke(receiver) as Boolean) 1 else 0
                            } catch (e: Throwable) {
                                val cause = e.cause
                                if (cause != null) {
                                    throw cause
                                }
                                throw e
                            }
                            frame.intOperand = flag
                            frame.step(6)
                        }
                        -20 -> {
                            // Gives the frame the completableDeferred of a lambda read from it; a
                            // frame object of any other type fails the cast.
                            frame.intOperand = 1
                            frame.step(4)
                            frame.step(5)
                            frame.objectOperand = (frame.objectResult as AwaitFirstSuccessLambda).completableDeferred
                            frame.step(1)
                        }
                        -19 -> {
                            index = 260
                            continue@dispatch
                        }
                        -18 -> {
                            index = 262
                            continue@dispatch
                        }
                        -17 -> {
                            frame.step(16)
                            if (frame.intResult == 0) {
                                index = 33
                                continue@dispatch
                            }
                            index = next
                            continue@dispatch
                        }
                        -16 -> {
                            // Static one-argument call returning Boolean, turned into 1 or 0. The
                            // method name is decoded with length and seed both taken from entry
                            // 37, and the offset is that seed ORed with 0x482.
                            frame.intOperand = 1
                            frame.step(4)
                            frame.step(5)
                            val argument = frame.objectResult
                            val flag = try {
                                val arguments = arrayOf<Any?>(argument)
                                val strings = encodedStrings!!
                                val classOut = arrayOfNulls<Any>(1)
                                decodeString(strings[32].toInt(), strings[0], (keyOffset or 0x42a).toShort(), classOut)
                                val targetClass = Class.forName(classOut[0] as String)
                                val nameLength = strings[37].toShort()
                                val nameSeed = nameLength.toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeString(nameLength.toInt(), nameSeed, (nameSeed.toInt() or 0x482).toShort(), nameOut)
                                val methodName = nameOut[0] as String
                                val parameterTypes = arrayOfNulls<Class<*>>(1)
                                val typeOut = arrayOfNulls<Any>(1)
                                decodeString(strings[34].toInt(), strings[32], 1072, typeOut)
                                parameterTypes[0] = Class.forName(typeOut[0] as String)
                                if (targetClass.getMethod(methodName, *parameterTypes)
                                        .invoke(null, *arguments) as Boolean) 1 else 0
                            } catch (e: Throwable) {
                                val cause = e.cause
                                if (cause != null) {
                                    throw cause
                                }
                                throw e
                            }
                            frame.intOperand = flag
                            frame.step(6)
                        }
                        -15 -> {
                            // Calls a no-argument instance method on the class also used by -16
                            // and -67, and gives its result to the frame.
                            frame.intOperand = 1
                            frame.step(4)
                            frame.step(5)
                            val receiver = frame.objectResult
                            val returned = try {
                                val strings = encodedStrings!!
                                val classOut = arrayOfNulls<Any>(1)
                                decodeString(strings[32].toInt(), strings[0], (keyOffset or 0x42a).toShort(), classOut)
                                val targetClass = Class.forName(classOut[0] as String)
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeString(strings[11].toInt(), strings[50], 1158, nameOut)
                                targetClass.getMethod(nameOut[0] as String).invoke(receiver)
                            } catch (e: Throwable) {
                                val cause = e.cause
                                if (cause != null) {
                                    throw cause
                                }
                                throw e
                            }
                            frame.objectOperand = returned
                            frame.step(1)
                        }
                        -14 -> {
                            frame.intOperand = 1
                            frame.step(4)
                            frame.step(5)
                            frame.objectOperand = frame.objectResult
                            frame.step(1)
                        }
                        -13 -> {
                            // Normal exit of invokeSuspend: returns the frame's object result
                            // without a cast.
                            frame.step(14)
                            return frame.objectResult
                        }
                        -12 -> {
                            index = 26
                            continue@dispatch
                        }
                        -11 -> {
                            index = 20
                            continue@dispatch
                        }
                        -10 -> {
                            // step(13) flag: 0 jumps to 19, nonzero continues with the next
                            // opcode.
                            frame.step(13)
                            if (frame.intResult == 0) {
                                index = 19
                                continue@dispatch
                            }
                            index = next
                            continue@dispatch
                        }
                        -9 -> {
                            // Two-value call: a receiver, then one argument, on the class used by
                            // -52. The name and parameter offsets use keyOffset OR 0x409 and
                            // keyOffset OR 0x40d, which are 1113 and 1117 with keyOffset at 80.
                            frame.intOperand = 2
                            frame.step(4)
                            frame.step(5)
                            val receiver = frame.objectResult
                            frame.step(5)
                            val argument = frame.objectResult
                            val returned = try {
                                val arguments = arrayOf<Any?>(argument)
                                val strings = encodedStrings!!
                                val classSeed = strings[0]
                                val classOut = arrayOfNulls<Any>(1)
                                decodeString((strings[1560] - 1).toShort().toInt(), classSeed, (classSeed.toInt() or 0x434).toShort(), classOut)
                                val targetClass = Class.forName(classOut[0] as String)
                                val offsetBase = keyOffset
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeString(strings[65].toInt(), strings[1057], (offsetBase or 0x409).toShort(), nameOut)
                                val methodName = nameOut[0] as String
                                val parameterTypes = arrayOfNulls<Class<*>>(1)
                                val typeOut = arrayOfNulls<Any>(1)
                                decodeString(strings[969].toInt(), strings[0], (offsetBase or 0x40d).toShort(), typeOut)
                                parameterTypes[0] = Class.forName(typeOut[0] as String)
                                targetClass.getMethod(methodName, *parameterTypes).invoke(receiver, *arguments)
                            } catch (e: Throwable) {
                                val cause = e.cause
                                if (cause != null) {
                                    throw cause
                                }
                                throw e
                            }
                            frame.objectOperand = returned
                            frame.step(1)
                        }
                        -8 -> {
                            // Sets the label of a lambda supplied by the frame from the integer
                            // read after it; this is how a run records the stage it will continue
                            // from when resumed.
                            frame.intOperand = 2
                            frame.step(4)
                            frame.step(5)
                            val lambda = frame.objectResult as AwaitFirstSuccessLambda
                            frame.step(10)
                            lambda.label = frame.intResult
                        }
                        -7 -> {
                            frame.intOperand = 1
                            frame.step(4)
                            frame.step(5)
                            frame.objectOperand = frame.objectResult
                            frame.step(1)
                        }
                        -6 -> {
                            frame.intOperand = 1
                            frame.step(4)
                            frame.step(5)
                            // Gives the frame the deferred field of a lambda supplied by it,
                            // possibly null.
                            frame.objectOperand = (frame.objectResult as AwaitFirstSuccessLambda).deferred
                            frame.step(1)
                        }
                        -5 -> {
                            // Calls a static one-argument method for its effect only; its return
                            // value, if any, is discarded.
                            frame.intOperand = 1
                            frame.step(4)
                            frame.step(5)
                            val argument = frame.objectResult
                            try {
                                val arguments = arrayOf<Any?>(argument)
                                val strings = encodedStrings!!
                                val classOut = arrayOfNulls<Any>(1)
                                decodeString(strings[19].toInt(), strings[0], 1045, classOut)
                                val targetClass = Class.forName(classOut[0] as String)
                                val nameSeed = strings[43]
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeString(strings[37].toInt(), nameSeed, (nameSeed.toInt() or 0x421).toShort(), nameOut)
                                val methodName = nameOut[0] as String
                                val parameterTypes = arrayOfNulls<Class<*>>(1)
                                val typeOut = arrayOfNulls<Any>(1)
                                decodeString(strings[34].toInt(), strings[32], 1072, typeOut)
                                parameterTypes[0] = Class.forName(typeOut[0] as String)
                                targetClass.getMethod(methodName, *parameterTypes).invoke(null, *arguments)
                            } catch (e: Throwable) {
                                val cause = e.cause
                                if (cause != null) {
                                    throw cause
                                }
                                throw e
                            }
                        }
                        -4 -> {
                            // Routes on the value step(7) produces, normally the label pushed by
                            // -3. For example, 0 jumps to 6, 1 jumps to 22, and any other value
                            // such as 2 jumps to 137.
                            frame.step(7)
                            val value = frame.intResult
                            if (value != 0) {
                                if (value != 1) {
                                    index = 137
                                    continue@dispatch
                                }
                                index = 22
                                continue@dispatch
                            }
                            index = 6
                            continue@dispatch
                        }
                        -3 -> {
                            // Pushes the label of a lambda supplied by the frame as an integer, so
                            // a later step can compare stages.
                            frame.intOperand = 1
                            frame.step(4)
                            frame.step(5)
                            frame.intOperand = (frame.objectResult as AwaitFirstSuccessLambda).label
                            frame.step(6)
                        }
                        -2 -> {
                            // Calls a static no-argument method and gives its return value to the
                            // frame; as with every reflective call here, an exception from the
                            // target is rethrown unwrapped.
                            val returned = try {
                                val strings = encodedStrings!!
                                val classOut = arrayOfNulls<Any>(1)
                                decodeString(strings[1544].toInt(), strings[0], (keyOffset or 0x388).toShort(), classOut)
                                val targetClass = Class.forName(classOut[0] as String)
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeString(strings[1057].toInt(), strings[34], 1024, nameOut)
                                targetClass.getMethod(nameOut[0] as String).invoke(null)
                            } catch (e: Throwable) {
                                val cause = e.cause
                                if (cause != null) {
                                    throw cause
                                }
                                throw e
                            }
                            frame.objectOperand = returned
                            frame.step(1)
                        }
                        -1 -> {
                            index = 140
                            continue@dispatch
                        }
                        else -> {}
                    }
                } catch (e: Throwable) {
                    // Recovers only failures whose next position lies in 179..183. For example, a
                    // throw at index 180 gives next = 181 and execution resumes at 166 after the
                    // throwable is handed to the frame; a throw anywhere else propagates out of
                    // invokeSuspend.
                    if (next < 179 || next > 183) {
                        throw e
                    }
                    frame.objectOperand = e
                    frame.step(56)
                    index = 166
                    continue@dispatch
                }
                index = next
            }
        } while (false)
        // Only a split or parse failure leads here; as in the other entry points, the cause is
        // thrown when present.
        val error = failure!!
        val cause = error.cause
        if (cause != null) {
            throw cause
        }
        throw error
    }

    /**
     * Holds state shared by every instance and every call: the byte table that all decodeString
     * calls read, keyOffset used in many offset calculations, and two integer registers that
     * opcode branches write and read.
     */
    private companion object {
        /**
         * Becomes 80 in initEncodedStrings; several decode lengths and offsets are derived from
         * it, such as keyOffset - 1 = 79 in create and keyOffset OR 0x381 = 977 in the opcode
         * parser.
         */
        private var keyOffset: Int = 0

        /**
         * Stays null until the init block runs; every entry point unwraps it with !!, and
         * decodeString reads bytes from it by offset.
         */
        private var encodedStrings: ByteArray? = null

        /**
         * Placed after the declarations of keyOffset and encodedStrings because Kotlin runs
         * property initializers and init blocks in source order; if it came before them, their
         * initializers would reset the values it sets.
         */
        init {
            initEncodedStrings()
        }

        /**
         * Starts at 0; written by branches that store a frame integer and read by branches that
         * push it back, in all four entry points.
         */
        private var firstStaticRegister: Int = 0

        /**
         * Starts at 1 and, like the first register, is shared across instances and calls with no
         * synchronization in the shown code.
         */
        private var secondStaticRegister: Int = 1

        /**
         * Fills the table and sets keyOffset; it must finish before any entry point runs, which
         * the companion's init block ensures when the companion is first used.
         */
        private fun initEncodedStrings() {
            // The table has 2021 entries; table indexes used elsewhere, up to 1560, and each
            // decode's start offset plus its length must stay below this size.
            val bytes = ByteArray(2021)
            System.arraycopy("".toByteArray(Charsets.ISO_8859_1), 0, bytes, 0, 2021)
            encodedStrings = bytes
            // Set after the table is stored; nothing reads keyOffset during initialization, so the
            // order of these two assignments does not affect decoding.
            keyOffset = 80
        }

        // Builds a string of length + 1 characters from the running sum of table bytes
        private fun decodeString(
            length: Int,
            seed: Byte,
            startOffset: Short,
            result: Array<Any?>,
        ) {
            // Reads the table once into a local, so the null check and the loop below see the same
            // reference.
            val table = encodedStrings
            // One more character than requested; for example, length 191 from invoke produces 192
            // characters.
            val size = length + 1
            // The first character code is 118 minus the seed in Int arithmetic. For example, seed
            // 100 gives 18 and seed -10 gives 128, which toByte later narrows to -128.
            var currentByte = 118 - seed
            // Reading starts at startOffset + 5, because this value is incremented before the
            // first table read; for example, offset 936 first reads entry 941.
            var currentOffset = startOffset + 4
            val decodedCharCodes = ByteArray(size)
            var currentByteIndex = 0
            // Applies a length-dependent adjustment to the first character only when the table is
            // absent.
            if (table == null) {
                currentByte = size + currentByte - 2
            }
            while (true) {
                // Each running value is cut to its low eight bits when stored, so sums beyond the
                // byte range wrap around.
                decodedCharCodes[currentByteIndex] = currentByte.toByte()
                // Stops once size bytes are written; ISO-8859-1 maps each byte to exactly one
                // character, so the string has size characters.
                if (++currentByteIndex == size) {
                    result[0] = String(decodedCharCodes, Charsets.ISO_8859_1)
                    return
                }
                // Advances before reading, so each next code is the previous one plus the table
                // byte minus 2. For example, with seed 100 and offset 936, the second code is 18 +
                // table[941] - 2 and the third adds table[942] - 2.
                currentOffset++
                currentByte = currentByte + table!![currentOffset] - 2
            }
        }
    }
}
