/*
 * NewlandReader is an NfcReader whose start method, and each of the four entry points of its
 * nested suspend lambda, drive a small interpreter rather than running inline logic. Every method
 * decodes a program string, turns it into an array of parts through a reflectively called instance
 * method, and converts each part to an Int code with two more reflective calls. A program counter
 * then walks those codes, passing each to the interpreter's execute; negative results select host
 * actions, jumps, returns or throws. The actions read operands from the interpreter, make a Kotlin
 * or reflective call, and hand the value back. The file-level suppression gives the code access to
 * the internal SuspendLambda base class and to Result.value.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package io.weldaria.softpos.kernelsdk.nfcreaders.readers

import android.app.Activity
import com.newland.sdk.me.DeviceManager
import io.weldaria.softpos.kernelsdk.nfcreaders.CardListener
import io.weldaria.softpos.kernelsdk.nfcreaders.NfcReader
import java.lang.reflect.Array as ReflectArray
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope

/**
 * Reader whose only entry point here is start. The per-instance state it exposes to the
 * interpreter is its scope, returned by start's -2 case, and the reader object itself, which
 * start's -3 case stores in a new EnableReaderLambda.
 */
class NewlandReader : NfcReader {

    /**
     * Nullable listener slot, null until assigned. The card path in invokeSuspend obtains its
     * listener through NewlandReader.getCardListener and then calls onCardDetected on it.
     */
    private var cardListener: CardListener? = null

    @JvmField
    var name: String? = null

    /**
     * Nullable DeviceManager handle that starts null.
     */
    private var deviceManager: DeviceManager? = null
    private val job: CompletableJob
    /**
     * job and scope are vals, so they stay fixed for the reader's lifetime. start's -2 case reads
     * scope from a NewlandReader operand, which is legal only because that code sits inside this
     * class.
     */
    private val scope: CoroutineScope

    // Decodes the instruction list and runs it step by step on the interpreter state.
    override fun start(activity: Activity) {
        // KernelCountry holds the interpreter state for this run and receives this reader and the
        // activity. Its execute, intInput, intOutput, objectOutput and result members are the only
        // channel between the loop below and the program.
        val country = KernelCountry(this, activity)
        // The table!! assertion makes start fail with NullPointerException before any reflective
        // work if no table is present. Table entries supply the arguments of every buildString
        // call below.
        val table = NewlandReader.table!!
        // buildString writes its string into element 0 of the one-slot array passed last, so each
        // call wraps a fresh arrayOfNulls<Any>(1) and casts slot 0 back to String. This string is
        // the receiver of the reflective call that produces parts.
        val program = arrayOfNulls<Any>(1).also {
            buildString(565, table[93].toInt(), (table[0] + 1).toShort(), it)
        }[0] as String
        // programArgument is the single argument passed with program to that same reflective call.
        val programArgument = arrayOfNulls<Any>(1).also {
            buildString(113, table[32].toInt(), table[32].toShort(), it)
        }[0] as String
        // The owner class and the parameter type are resolved with identical buildString arguments
        // (113, table[175], table[156]). The looked-up instance method therefore takes an argument
        // of its own receiver's class, and its result must be an array or the cast throws
        // ClassCastException.
        val parts = try {
            val ownerClass = Class.forName(arrayOfNulls<Any>(1).also {
                buildString(113, table[175].toInt(), table[156].toShort(), it)
            }[0] as String)
            val methodName = arrayOfNulls<Any>(1).also {
                buildString((key and 0x3a0).toShort(), 71, table[5].toShort(), it)
            }[0] as String
            val parameterType = Class.forName(arrayOfNulls<Any>(1).also {
                buildString(113, table[175].toInt(), table[156].toShort(), it)
            }[0] as String)
            ownerClass.getMethod(methodName, parameterType).invoke(program, programArgument) as Array<*>
        } catch (t: Throwable) {
            throw t.cause ?: t
        }
        // codes holds one Int per part, in the same order. pc indexes it directly, so every jump
        // target in the when below is a position in this array.
        val codes = IntArray(parts.size)
        for (index in parts.indices) {
            val part = parts[index]
            // Each part becomes an Int in two reflective steps: a static one-argument method
            // (receiver null) turns the part into an object, then a no-argument method on that
            // object returns the Int. The owner class and the value class use the same buildString
            // arguments, so the second method belongs to the class that declared the first.
            codes[index] = try {
                val ownerClass = Class.forName(arrayOfNulls<Any>(1).also {
                    buildString(132, table[175].toInt(), table[209].toShort(), it)
                }[0] as String)
                val methodName = arrayOfNulls<Any>(1).also {
                    buildString(148, (148 ushr 1).toByte().toInt(), table[13].toShort(), it)
                }[0] as String
                val parameterType = Class.forName(arrayOfNulls<Any>(1).also {
                    buildString(113, table[175].toInt(), table[156].toShort(), it)
                }[0] as String)
                // The class lookups and name decoding run again for every part rather than once
                // before the loop, so setup cost grows with the number of parts.
                val parsed = ownerClass.getMethod(methodName, parameterType).invoke(null, part)
                val valueClass = Class.forName(arrayOfNulls<Any>(1).also {
                    buildString(132, table[175].toInt(), table[209].toShort(), it)
                }[0] as String)
                val valueMethodName = arrayOfNulls<Any>(1).also {
                    buildString(154, table[184].toInt(), table[18].toShort(), it)
                }[0] as String
                // The boxed return value is cast to Int, so a method returning any other type
                // fails here with ClassCastException.
                valueClass.getMethod(valueMethodName).invoke(parsed) as Int
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
        }
        // The loop has no exit condition. It ends only through the -8 case or an exception,
        // including ArrayIndexOutOfBoundsException if pc ever reaches codes.size.
        var pc = 0
        while (true) {
            // next is fixed before execute runs, so any case that does not continue resumes at the
            // code after the one just executed.
            val next = pc + 1
            // Non-negative results, and negative ones not listed, take the else branch and simply
            // advance. Cases that set pc and continue are unconditional jumps: a -13 result moves
            // to codes[16] whatever pc was.
            when (country.execute(codes[pc])) {
                -13 -> {
                    pc = 16
                    continue
                }
                -12 -> {
                    pc = 28
                    continue
                }
                -11 -> {
                    // -11 is a conditional branch on the intOutput seen after execute(29): zero
                    // jumps to 27, and any other value falls through to pc + 1.
                    country.execute(29)
                    if (country.intOutput == 0) {
                        pc = 27
                        continue
                    }
                }
                -10 -> {
                    // Each operand-reading action in start follows one protocol. intInput is set
                    // to the number of operands the action reads and execute(3) is issued; then
                    // each execute(4) is followed by a read of objectOutput and each execute(18)
                    // by a read of intOutput. Here one Int is read into this companion's
                    // controlState.
                    country.intInput = 1
                    country.execute(3)
                    country.execute(18)
                    controlState = country.intOutput
                }
                -9 -> {
                    // -9 sends this companion's controlSeed to the interpreter through intInput
                    // before execute(13). Together with -10, the program can store an Int in
                    // controlState and fetch controlSeed.
                    country.intInput = controlSeed
                    country.execute(13)
                }
                -8 -> return
                -7 -> {
                    pc = 1
                    continue
                }
                -6 -> {
                    pc = 18
                    continue
                }
                -5 -> {
                    // -5 reads six operands in a fixed order: four objects, one Int, one object.
                    // This matches the six parameter types below, where the fifth is the primitive
                    // int. If the program supplies them in another order, invoke rejects the
                    // arguments with IllegalArgumentException.
                    country.intInput = 6
                    country.execute(3)
                    country.execute(4)
                    val arg0 = country.objectOutput
                    country.execute(4)
                    val arg1 = country.objectOutput
                    country.execute(4)
                    val arg2 = country.objectOutput
                    country.execute(4)
                    val arg3 = country.objectOutput
                    country.execute(18)
                    val arg4 = country.intOutput
                    country.execute(4)
                    val arg5 = country.objectOutput
                    val invoked = try {
                        // args and types are positional. Index 4 carries the Int read through
                        // execute(18), which invoke unboxes for the int parameter.
                        val args = arrayOf<Any?>(arg0, arg1, arg2, arg3, arg4, arg5)
                        val ownerClass = Class.forName(arrayOfNulls<Any>(1).also {
                            buildString(653, table[171].toInt(), table[199].toShort(), it)
                        }[0] as String)
                        val methodName = arrayOfNulls<Any>(1).also {
                            buildString(681, (-table[245]).toByte().toInt(), table[257].toShort(), it)
                        }[0] as String
                        val types = arrayOf<Class<*>?>(
                            Class.forName(arrayOfNulls<Any>(1).also {
                                buildString(694, table[171].toInt(), table[545].toShort(), it)
                            }[0] as String),
                            Class.forName(arrayOfNulls<Any>(1).also {
                                buildString(726, table[171].toInt(), table[757].toShort(), it)
                            }[0] as String),
                            Class.forName(arrayOfNulls<Any>(1).also {
                                buildString((key or 0x234).toShort(), table[171].toInt(), table[545].toShort(), it)
                            }[0] as String),
                            Class.forName(arrayOfNulls<Any>(1).also {
                                buildString(791, table[171].toInt(), table[161].toShort(), it)
                            }[0] as String),
                            Int::class.javaPrimitiveType,
                            Class.forName(arrayOfNulls<Any>(1).also {
                                buildString(210, table[175].toInt(), table[156].toShort(), it)
                            }[0] as String)
                        )
                        // invoke(null, ...) calls a static method. Its return value, null
                        // included, becomes country.result, and execute(2) is issued after result
                        // is set, which is how every value-producing action in start returns its
                        // value.
                        ownerClass.getMethod(methodName, *types).invoke(null, *args)
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                    country.result = invoked
                    country.execute(2)
                }
                -4 -> {
                    // -4 is a one-operand pass-through: the object read is handed back unchanged
                    // as result.
                    country.intInput = 1
                    country.execute(3)
                    country.execute(4)
                    country.result = country.objectOutput
                    country.execute(2)
                }
                -3 -> {
                    // -3 builds a new EnableReaderLambda from a reader and a continuation. Both
                    // casts are to nullable types, so null operands are accepted here.
                    country.intInput = 2
                    country.execute(3)
                    country.execute(4)
                    val reader = country.objectOutput as NewlandReader?
                    country.execute(4)
                    val continuation = country.objectOutput as Continuation<in EnableReaderLambda>?
                    country.result = EnableReaderLambda(reader, continuation)
                    country.execute(2)
                }
                -2 -> {
                    // -2 reads a NewlandReader and returns its scope. The non-null cast throws if
                    // the operand is null or of another type.
                    country.intInput = 1
                    country.execute(3)
                    country.execute(4)
                    country.result = (country.objectOutput as NewlandReader).scope
                    country.execute(2)
                }
                -1 -> {
                    pc = 13
                    continue
                }
                else -> {}
            }
            pc = next
        }
    }

    /**
     * Suspend lambda of arity 2, the first SuspendLambda argument, which matches Function2's
     * two-parameter invoke. Each of create, invoke, invokeInScope and invokeSuspend runs its own
     * program on a fresh interpreter from updatePaymentNetwork. The reader field and label are the
     * only per-instance state these methods keep between calls.
     */
    private class EnableReaderLambda(
        private val reader: NewlandReader?,
        continuation: Continuation<in EnableReaderLambda>?
    ) : SuspendLambda(2, continuation as Continuation<Any?>?), Function2<Any?, Any?, Any?> {

        /**
         * label is written by invokeSuspend's -8 case and pushed back to the interpreter by its -3
         * case. Because each call builds a new interpreter, this field is how that Int survives
         * between separate invokeSuspend calls on the same instance.
         */
        private var label = 0

        /**
         * Runs when the lambda is called with two arguments; updatePaymentNetwork builds the
         * interpreter state from this lambda and both arguments. The decode-then-interpret shape
         * repeats start's, with decode instead of buildString and different operand calls.
         * execute(2) prepares intInput operands, execute(3) yields an object, execute(10) an Int,
         * execute(1) returns result, and execute(15) supplies the value to return or throw.
         */
        override fun invoke(p1: Any?, p2: Any?): Any? {
            val network = updatePaymentNetwork(this, p1, p2)
            val table = EnableReaderLambda.table!!
            // Each of the four lambda methods decodes a different program, since the start and
            // length arguments differ. All four decode the same programArgument and split through
            // the same reflective call.
            val program = arrayOfNulls<Any>(1).also {
                decode((table[509] + 1).toByte(), 1038, 234, it)
            }[0] as String
            val programArgument = arrayOfNulls<Any>(1).also {
                decode(74, (74 or 0x111).toShort(), ((74 or 0x111) + 1).toShort(), it)
            }[0] as String
            // As in start, the owner class and the parameter type come from one set of decode
            // arguments, and the method name comes from decode(table[5], 362, 344) in all four
            // methods.
            val parts = try {
                val ownerClass = Class.forName(arrayOfNulls<Any>(1).also {
                    decode(table[588], (key or 0x148).toShort(), 333, it)
                }[0] as String)
                val methodName = arrayOfNulls<Any>(1).also { decode(table[5], 362, 344, it) }[0] as String
                val parameterType = Class.forName(arrayOfNulls<Any>(1).also {
                    decode(table[588], (key or 0x148).toShort(), 333, it)
                }[0] as String)
                ownerClass.getMethod(methodName, parameterType).invoke(program, programArgument) as Array<*>
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
            val codes = IntArray(parts.size)
            for (index in parts.indices) {
                val part = parts[index]
                codes[index] = try {
                    // classByte and classKey are computed once per part and reused for both class
                    // lookups, so the owner class and the value class are the same.
                    // classByte.toInt() sign-extends: a table byte of -3 gives -3 or 0x162 = -1,
                    // and -1 and 0x7dd is 2013.
                    val classByte = table[588]
                    val classKey = (classByte.toInt() or 0x162).toShort()
                    val ownerClass = Class.forName(arrayOfNulls<Any>(1).also {
                        decode(classByte, classKey, (classKey.toInt() and 0x7dd).toShort(), it)
                    }[0] as String)
                    val nameByte = table[101]
                    val nameKey = (nameByte.toInt() or 0x17e).toShort()
                    val methodName = arrayOfNulls<Any>(1).also {
                        decode(nameByte, nameKey, (nameKey.toInt() and 0x7d7).toShort(), it)
                    }[0] as String
                    val parameterType = Class.forName(arrayOfNulls<Any>(1).also {
                        decode(table[588], (key or 0x148).toShort(), 333, it)
                    }[0] as String)
                    val parsed = ownerClass.getMethod(methodName, parameterType).invoke(null, part)
                    val valueClass = Class.forName(arrayOfNulls<Any>(1).also {
                        decode(classByte, classKey, (classKey.toInt() and 0x7dd).toShort(), it)
                    }[0] as String)
                    val valueMethodName = arrayOfNulls<Any>(1).also { decode(table[383], 388, 341, it) }[0] as String
                    valueClass.getMethod(valueMethodName).invoke(parsed) as Int
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            }
            // The loop again leaves only through a return case or an exception that the catch
            // below does not absorb.
            var pc = 0
            while (true) {
                var next = pc + 1
                // The whole step sits inside try, so the catch can redirect failures from selected
                // positions to a handler instead of leaving the method.
                try {
                    when (network.execute(codes[pc])) {
                        -15 -> {
                            pc = 32
                            continue
                        }
                        -14 -> {
                            // -14 replaces next with the Int from execute(6). Only 26 continues at
                            // 22; any other value, 1 included, jumps to 1. After this assignment
                            // the catch below checks that Int rather than pc + 1.
                            network.execute(6)
                            next = network.intOutput
                            if (next != 1 && next == 26) {
                                next = 22
                            } else {
                                pc = 1
                                continue
                            }
                        }
                        -13 -> {
                            // -13 throws the object from execute(15), and the cast throws
                            // ClassCastException if it is not a Throwable. Either exception still
                            // passes through the catch, so a -13 at codes[29], where next is 30,
                            // is handled rather than propagated.
                            network.execute(15)
                            throw network.objectOutput as Throwable
                        }
                        -12 -> {
                            pc = 33
                            continue
                        }
                        -11 -> {
                            pc = 35
                            continue
                        }
                        -10 -> {
                            // -10 is a zero test: intOutput 0 after execute(33) sends control to
                            // 20, and anything else to pc + 1.
                            network.execute(33)
                            if (network.intOutput == 0) {
                                next = 20
                            }
                        }
                        -9 -> {
                            // -9 reads one Int and stores it in controlSeed. Inside
                            // EnableReaderLambda the nested companion's fields shadow
                            // NewlandReader's, so this is not the field start uses.
                            network.intInput = 1
                            network.execute(2)
                            network.execute(10)
                            controlSeed = network.intOutput
                        }
                        -8 -> {
                            // -8 hands controlState to the interpreter through intInput and
                            // execute(4).
                            network.intInput = controlState
                            network.execute(4)
                        }
                        -7 -> {
                            // -7 is the normal exit and returns whatever execute(15) left in
                            // objectOutput.
                            network.execute(15)
                            return network.objectOutput
                        }
                        -6 -> {
                            pc = 12
                            continue
                        }
                        -5 -> {
                            pc = 10
                            continue
                        }
                        -4 -> {
                            // -4 reads three objects in order, a lambda, a scope and a
                            // continuation, and returns the result of invokeInScope. This case is
                            // how a call to invoke reaches invokeInScope.
                            network.intInput = 3
                            network.execute(2)
                            network.execute(3)
                            val lambda = network.objectOutput as EnableReaderLambda
                            network.execute(3)
                            val coroutineScope = network.objectOutput as CoroutineScope
                            network.execute(3)
                            network.result = lambda.invokeInScope(
                                coroutineScope,
                                network.objectOutput as Continuation<in Unit>
                            )
                            network.execute(1)
                        }
                        -3 -> {
                            // -3 and -2 are identical one-operand pass-throughs that hand the
                            // object back unchanged.
                            network.intInput = 1
                            network.execute(2)
                            network.execute(3)
                            network.result = network.objectOutput
                            network.execute(1)
                        }
                        -2 -> {
                            network.intInput = 1
                            network.execute(2)
                            network.execute(3)
                            network.result = network.objectOutput
                            network.execute(1)
                        }
                        -1 -> {
                            pc = 7
                            continue
                        }
                        else -> {}
                    }
                    pc = next
                } catch (t: Throwable) {
                    // Only failures with next in 28..32 inclusive are handled: the throwable
                    // becomes result, execute(41) receives it, and execution resumes at 21. A
                    // failure while executing codes[27] (next 28) resumes at 21, while one at
                    // codes[10] (next 11) propagates unchanged.
                    if (next < 28 || next > 32) {
                        throw t
                    }
                    network.result = t
                    network.execute(41)
                    pc = 21
                }
            }
        }

        /**
         * Called from invoke's -4 case with a scope and a continuation. Setup matches invoke's,
         * but this loop has no try, so any exception, including one from invokeSuspend or create,
         * leaves the method directly.
         */
        fun invokeInScope(scope: CoroutineScope, continuation: Continuation<in Unit>): Any? {
            val network = updatePaymentNetwork(this, scope, continuation)
            val table = EnableReaderLambda.table!!
            val program = arrayOfNulls<Any>(1).also {
                decode((table[509] + 1).toByte(), 931, 241, it)
            }[0] as String
            val programArgument = arrayOfNulls<Any>(1).also {
                decode(74, (74 or 0x111).toShort(), ((74 or 0x111) + 1).toShort(), it)
            }[0] as String
            val parts = try {
                val ownerClass = Class.forName(arrayOfNulls<Any>(1).also {
                    decode(table[588], (key or 0x148).toShort(), 333, it)
                }[0] as String)
                val methodName = arrayOfNulls<Any>(1).also { decode(table[5], 362, 344, it) }[0] as String
                val parameterType = Class.forName(arrayOfNulls<Any>(1).also {
                    decode(table[588], (key or 0x148).toShort(), 333, it)
                }[0] as String)
                ownerClass.getMethod(methodName, parameterType).invoke(program, programArgument) as Array<*>
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
            val codes = IntArray(parts.size)
            for (index in parts.indices) {
                val part = parts[index]
                codes[index] = try {
                    val classByte = table[588]
                    val classKey = (classByte.toInt() or 0x162).toShort()
                    val ownerClass = Class.forName(arrayOfNulls<Any>(1).also {
                        decode(classByte, classKey, (classKey.toInt() and 0x7dd).toShort(), it)
                    }[0] as String)
                    val nameByte = table[101]
                    val nameKey = (nameByte.toInt() or 0x17e).toShort()
                    val methodName = arrayOfNulls<Any>(1).also {
                        decode(nameByte, nameKey, (nameKey.toInt() and 0x7d7).toShort(), it)
                    }[0] as String
                    val parameterType = Class.forName(arrayOfNulls<Any>(1).also {
                        decode(table[588], (key or 0x148).toShort(), 333, it)
                    }[0] as String)
                    val parsed = ownerClass.getMethod(methodName, parameterType).invoke(null, part)
                    val valueClass = Class.forName(arrayOfNulls<Any>(1).also {
                        decode(classByte, classKey, (classKey.toInt() and 0x7dd).toShort(), it)
                    }[0] as String)
                    val valueMethodName = arrayOfNulls<Any>(1).also { decode(table[383], 388, 341, it) }[0] as String
                    valueClass.getMethod(valueMethodName).invoke(parsed) as Int
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            }
            var pc = 0
            while (true) {
                val next = pc + 1
                when (network.execute(codes[pc])) {
                    -16 -> {
                        pc = 1
                        continue
                    }
                    -15 -> {
                        pc = 32
                        continue
                    }
                    -14 -> {
                        // -14 and -11 are the same zero test on execute(44) and differ only in
                        // target: 31 for -14 and 21 for -11. A non-zero value falls through to pc
                        // + 1.
                        network.execute(44)
                        if (network.intOutput == 0) {
                            pc = 31
                            continue
                        }
                    }
                    -13 -> {
                        pc = 10
                        continue
                    }
                    -12 -> {
                        pc = 22
                        continue
                    }
                    -11 -> {
                        network.execute(44)
                        if (network.intOutput == 0) {
                            pc = 21
                            continue
                        }
                    }
                    -10 -> {
                        // -10 stores an Int in the nested companion's controlState, and -9 passes
                        // controlSeed back through intInput and execute(4).
                        network.intInput = 1
                        network.execute(2)
                        network.execute(10)
                        controlState = network.intOutput
                    }
                    -9 -> {
                        network.intInput = controlSeed
                        network.execute(4)
                    }
                    -8 -> {
                        // -8 is the only normal return and yields the object from execute(15).
                        network.execute(15)
                        return network.objectOutput
                    }
                    -7 -> {
                        pc = 23
                        continue
                    }
                    -6 -> {
                        pc = 12
                        continue
                    }
                    -5 -> {
                        // -5 reads a lambda and one object and calls invokeSuspend with
                        // Result.success of that object, so this path never delivers a failure
                        // Result.
                        network.intInput = 2
                        network.execute(2)
                        network.execute(3)
                        val lambda = network.objectOutput as EnableReaderLambda
                        network.execute(3)
                        network.result = lambda.invokeSuspend(Result.success(network.objectOutput))
                        network.execute(1)
                    }
                    -4 -> {
                        // -4 reads a static field through get(null). getField finds only public
                        // fields, inherited ones included, and throws NoSuchFieldException
                        // otherwise. invokeSuspend's -29 case uses the same class and field
                        // arguments.
                        val ownerClass = Class.forName(arrayOfNulls<Any>(1).also {
                            decode(table[26], 771, 338, it)
                        }[0] as String)
                        val fieldName = arrayOfNulls<Any>(1).also {
                            decode((table[526] + 1).toByte(), 781, 341, it)
                        }[0] as String
                        network.result = ownerClass.getField(fieldName).get(null)
                        network.execute(1)
                    }
                    -3 -> {
                        // -3 casts the operand to EnableReaderLambda before handing it back, so a
                        // wrong type fails here with ClassCastException rather than at a later
                        // use.
                        network.intInput = 1
                        network.execute(2)
                        network.execute(3)
                        network.result = network.objectOutput as EnableReaderLambda
                        network.execute(1)
                    }
                    -2 -> {
                        // -2 reads a lambda, a value and a continuation and calls create with the
                        // last two; the result is returned to the interpreter. create's own
                        // program can build a fresh EnableReaderLambda in its -3 case.
                        network.intInput = 3
                        network.execute(2)
                        network.execute(3)
                        val lambda = network.objectOutput as EnableReaderLambda
                        network.execute(3)
                        val value = network.objectOutput
                        network.execute(3)
                        network.result = lambda.create(value, network.objectOutput as Continuation<*>)
                        network.execute(1)
                    }
                    -1 -> {
                        pc = 7
                        continue
                    }
                    else -> {}
                }
                pc = next
            }
        }

        /**
         * Builds a continuation from value and completion by running its own program. Its -3 case
         * constructs a new EnableReaderLambda, and -7 returns the interpreter's object as the
         * result.
         */
        override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
            val network = updatePaymentNetwork(this, value, completion)
            val table = EnableReaderLambda.table!!
            val program = arrayOfNulls<Any>(1).also {
                decode((table[509] + 1).toByte(), 818, 235, it)
            }[0] as String
            val programArgument = arrayOfNulls<Any>(1).also {
                decode(74, (74 or 0x111).toShort(), ((74 or 0x111) + 1).toShort(), it)
            }[0] as String
            val parts = try {
                val ownerClass = Class.forName(arrayOfNulls<Any>(1).also {
                    decode(table[588], (key or 0x148).toShort(), 333, it)
                }[0] as String)
                val methodName = arrayOfNulls<Any>(1).also { decode(table[5], 362, 344, it) }[0] as String
                val parameterType = Class.forName(arrayOfNulls<Any>(1).also {
                    decode(table[588], (key or 0x148).toShort(), 333, it)
                }[0] as String)
                ownerClass.getMethod(methodName, parameterType).invoke(program, programArgument) as Array<*>
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
            val codes = IntArray(parts.size)
            for (index in parts.indices) {
                val part = parts[index]
                codes[index] = try {
                    val classByte = table[588]
                    val classKey = (classByte.toInt() or 0x162).toShort()
                    val ownerClass = Class.forName(arrayOfNulls<Any>(1).also {
                        decode(classByte, classKey, (classKey.toInt() and 0x7dd).toShort(), it)
                    }[0] as String)
                    val nameByte = table[101]
                    val nameKey = (nameByte.toInt() or 0x17e).toShort()
                    val methodName = arrayOfNulls<Any>(1).also {
                        decode(nameByte, nameKey, (nameKey.toInt() and 0x7d7).toShort(), it)
                    }[0] as String
                    val parameterType = Class.forName(arrayOfNulls<Any>(1).also {
                        decode(table[588], (key or 0x148).toShort(), 333, it)
                    }[0] as String)
                    val parsed = ownerClass.getMethod(methodName, parameterType).invoke(null, part)
                    val valueClass = Class.forName(arrayOfNulls<Any>(1).also {
                        decode(classByte, classKey, (classKey.toInt() and 0x7dd).toShort(), it)
                    }[0] as String)
                    val valueMethodName = arrayOfNulls<Any>(1).also { decode(table[383], 388, 341, it) }[0] as String
                    valueClass.getMethod(valueMethodName).invoke(parsed) as Int
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            }
            var pc = 0
            while (true) {
                var next = pc + 1
                // target is where a case lands when it leaves the when without setting pc. The
                // default is 31, so the empty -16 case jumps to 31; -15 changes target to 26.
                var target = 31
                try {
                    when (network.execute(codes[pc])) {
                        -16 -> {}
                        -15 -> {
                            // -15 reads an Int into next: 76 continues at 12, and any other value
                            // goes to 26. An intOutput of 71, for instance, fails the == 76 test
                            // and lands on 26.
                            network.execute(6)
                            next = network.intOutput
                            target = 26
                            if (next != 71 && next == 76) {
                                next = 12
                                pc = next
                                continue
                            }
                        }
                        -14 -> {
                            // -14 reads one object and passes its hashCode to the interpreter. The
                            // !! throws NullPointerException on a null operand, and the catch
                            // absorbs that only when next is in 27..31.
                            network.intInput = 1
                            network.execute(2)
                            network.execute(3)
                            network.intInput = network.objectOutput!!.hashCode()
                            network.execute(4)
                            pc = next
                            continue
                        }
                        -13 -> {
                            // -13 throws the object from execute(15) and is subject to the same
                            // catch range check as any other failure.
                            network.execute(15)
                            throw network.objectOutput as Throwable
                        }
                        -12 -> {
                            pc = 32
                            continue
                        }
                        -11 -> {
                            pc = 34
                            continue
                        }
                        -10 -> {
                            // -10 is a zero test on execute(44): zero goes to 24, and anything
                            // else to pc + 1.
                            network.execute(44)
                            if (network.intOutput == 0) {
                                next = 24
                            }
                            pc = next
                            continue
                        }
                        -9 -> {
                            // -9 saves an Int in controlState, and -8 passes controlSeed back, the
                            // same roles as in invokeInScope.
                            network.intInput = 1
                            network.execute(2)
                            network.execute(10)
                            controlState = network.intOutput
                            pc = next
                            continue
                        }
                        -8 -> {
                            network.intInput = controlSeed
                            network.execute(4)
                            pc = next
                            continue
                        }
                        -7 -> {
                            // -7 returns. The unchecked cast verifies at runtime only that the
                            // object is a Continuation; the Unit type argument is not checked.
                            network.execute(15)
                            return network.objectOutput as Continuation<Unit>
                        }
                        -6 -> {
                            pc = 1
                            continue
                        }
                        -5 -> {
                            pc = 14
                            continue
                        }
                        -4 -> {
                            network.intInput = 1
                            network.execute(2)
                            network.execute(3)
                            network.result = network.objectOutput
                            network.execute(1)
                            pc = next
                            continue
                        }
                        -3 -> {
                            // -3 builds a new lambda from a nullable reader and a nullable
                            // continuation read in that order.
                            network.intInput = 2
                            network.execute(2)
                            network.execute(3)
                            val reader = network.objectOutput as NewlandReader?
                            network.execute(3)
                            network.result = EnableReaderLambda(
                                reader,
                                network.objectOutput as Continuation<in EnableReaderLambda>?
                            )
                            network.execute(1)
                            pc = next
                            continue
                        }
                        -2 -> {
                            // -2 returns the reader of a lambda operand; reader is private but
                            // visible here because this code is inside EnableReaderLambda.
                            network.intInput = 1
                            network.execute(2)
                            network.execute(3)
                            network.result = (network.objectOutput as EnableReaderLambda).reader
                            network.execute(1)
                            pc = next
                            continue
                        }
                        -1 -> {
                            pc = 7
                            continue
                        }
                        else -> {
                            pc = next
                            continue
                        }
                    }
                    pc = target
                } catch (t: Throwable) {
                    // The handled window is 27..31 with resume at 25, one below invoke's 28..32
                    // and 21. A failure with next 31 is handled; one with next 32 is rethrown.
                    if (next < 27 || next > 31) {
                        throw t
                    }
                    network.result = t
                    network.execute(41)
                    pc = 25
                }
            }
        }

        /**
         * Resumes the lambda body; invokeInScope's -5 case calls it with a success Result. The
         * loop handles the listener notification, reflective calls and label bookkeeping, and it
         * returns only through -13.
         */
        public override fun invokeSuspend(result: Result<Any?>): Any? {
            // The interpreter receives the raw result value, as compiled continuations do.
            val network = updatePaymentNetwork(this, result.value)
            val table = EnableReaderLambda.table!!
            val program = arrayOfNulls<Any>(1).also {
                // Unlike the other three methods, which pass literal start and length values, this
                // program's start and length come from table[44] and table[101].
                decode((table[509] + 1).toByte(), table[44].toShort(), table[101].toShort(), it)
            }[0] as String
            val programArgument = arrayOfNulls<Any>(1).also {
                decode(74, (74 or 0x111).toShort(), ((74 or 0x111) + 1).toShort(), it)
            }[0] as String
            val parts = try {
                val ownerClass = Class.forName(arrayOfNulls<Any>(1).also {
                    decode(table[588], (key or 0x148).toShort(), 333, it)
                }[0] as String)
                val methodName = arrayOfNulls<Any>(1).also { decode(table[5], 362, 344, it) }[0] as String
                val parameterType = Class.forName(arrayOfNulls<Any>(1).also {
                    decode(table[588], (key or 0x148).toShort(), 333, it)
                }[0] as String)
                ownerClass.getMethod(methodName, parameterType).invoke(program, programArgument) as Array<*>
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
            val codes = IntArray(parts.size)
            for (index in parts.indices) {
                val part = parts[index]
                codes[index] = try {
                    val classByte = table[588]
                    val classKey = (classByte.toInt() or 0x162).toShort()
                    val ownerClass = Class.forName(arrayOfNulls<Any>(1).also {
                        decode(classByte, classKey, (classKey.toInt() and 0x7dd).toShort(), it)
                    }[0] as String)
                    val nameByte = table[101]
                    val nameKey = (nameByte.toInt() or 0x17e).toShort()
                    val methodName = arrayOfNulls<Any>(1).also {
                        decode(nameByte, nameKey, (nameKey.toInt() and 0x7d7).toShort(), it)
                    }[0] as String
                    val parameterType = Class.forName(arrayOfNulls<Any>(1).also {
                        decode(table[588], (key or 0x148).toShort(), 333, it)
                    }[0] as String)
                    val parsed = ownerClass.getMethod(methodName, parameterType).invoke(null, part)
                    val valueClass = Class.forName(arrayOfNulls<Any>(1).also {
                        decode(classByte, classKey, (classKey.toInt() and 0x7dd).toShort(), it)
                    }[0] as String)
                    val valueMethodName = arrayOfNulls<Any>(1).also { decode(table[383], 388, 341, it) }[0] as String
                    valueClass.getMethod(valueMethodName).invoke(parsed) as Int
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            }
            // Jump targets here reach 101, so codes must have at least 102 entries for the -11
            // jump to be valid.
            var pc = 0
            while (true) {
                val next = pc + 1
                try {
                    when (network.execute(codes[pc])) {
                        -46 -> {
                            pc = 98
                            continue
                        }
                        -45 -> {
                            // -45 branches on the Int from execute(6): 19 goes to 22, and any
                            // other value to 78.
                            network.execute(6)
                            if (network.intOutput != 19) {
                                pc = 78
                                continue
                            }
                            pc = 22
                            continue
                        }
                        -44 -> {
                            pc = 93
                            continue
                        }
                        -43 -> {
                            // -43 branches on the Int from execute(6): 0 goes to 46, and any
                            // non-zero value to 65.
                            network.execute(6)
                            if (network.intOutput != 0) {
                                pc = 65
                                continue
                            }
                            pc = 46
                            continue
                        }
                        -42 -> {
                            pc = 17
                            continue
                        }
                        -41 -> {
                            pc = 88
                            continue
                        }
                        -40 -> {
                            // -40 and -37 are zero tests on execute(33) that jump to 86 and 76
                            // respectively; a non-zero value falls through.
                            network.execute(33)
                            if (network.intOutput == 0) {
                                pc = 86
                                continue
                            }
                        }
                        -39 -> {
                            pc = 44
                            continue
                        }
                        -38 -> {
                            pc = 77
                            continue
                        }
                        -37 -> {
                            network.execute(33)
                            if (network.intOutput == 0) {
                                pc = 76
                                continue
                            }
                        }
                        -36 -> {
                            // -36 saves an Int in controlSeed and -35 passes controlState, the
                            // same roles as in invoke; invokeInScope and create use the opposite
                            // pairing. Before any method writes them, readers see controlState 0
                            // and controlSeed 1 from the companion init.
                            network.intInput = 1
                            network.execute(2)
                            network.execute(10)
                            controlSeed = network.intOutput
                        }
                        -35 -> {
                            network.intInput = controlState
                            network.execute(4)
                        }
                        -34 -> {
                            pc = 22
                            continue
                        }
                        -33 -> {
                            pc = 1
                            continue
                        }
                        -32 -> {
                            // -32 throws the object from execute(15), and the catch below decides
                            // whether that exception is handled.
                            network.execute(15)
                            throw network.objectOutput as Throwable
                        }
                        -31 -> {
                            // -31 constructs an object through a one-argument constructor, passing
                            // the operand read. getDeclaredConstructor also finds non-public
                            // constructors, but newInstance still enforces access. The parameter
                            // class uses the same decode arguments as the class that owns the
                            // splitting method.
                            network.intInput = 1
                            network.execute(2)
                            network.execute(3)
                            val argument = network.objectOutput
                            val created = try {
                                val ownerClass = Class.forName(arrayOfNulls<Any>(1).also {
                                    decode(table[588], 788, 318, it)
                                }[0] as String)
                                val parameterType = Class.forName(arrayOfNulls<Any>(1).also {
                                    decode(table[588], (key or 0x148).toShort(), 333, it)
                                }[0] as String)
                                ownerClass.getDeclaredConstructor(parameterType).newInstance(argument)
                            } catch (t: Throwable) {
                                throw t.cause ?: t
                            }
                            network.result = created
                            network.execute(1)
                        }
                        -30 -> {
                            // -30 supplies the fixed message that Kotlin coroutines use when a
                            // coroutine is resumed before it was started; here the text is only
                            // handed back as result.
                            network.result = "call to 'resume' before 'invoke' with coroutine"
                            network.execute(1)
                        }
                        -29 -> {
                            // -29 reads the same public static field as invokeInScope's -4 case
                            // and returns it.
                            val ownerClass = Class.forName(arrayOfNulls<Any>(1).also {
                                decode(table[26], 771, 338, it)
                            }[0] as String)
                            val field = ownerClass.getField(arrayOfNulls<Any>(1).also {
                                decode((table[526] + 1).toByte(), 781, 341, it)
                            }[0] as String)
                            network.result = field.get(null)
                            network.execute(1)
                        }
                        -28 -> {
                            // -28 calls a no-argument method on the operand and discards the
                            // return value. Its class is resolved with the same decode arguments
                            // as the class the catch below tests exceptions against.
                            network.intInput = 1
                            network.execute(2)
                            network.execute(3)
                            val target = network.objectOutput
                            try {
                                val ownerClass = Class.forName(arrayOfNulls<Any>(1).also {
                                    decode(table[588], 739, 330, it)
                                }[0] as String)
                                val methodName = arrayOfNulls<Any>(1).also {
                                    decode(table[16], 757, 334, it)
                                }[0] as String
                                ownerClass.getMethod(methodName).invoke(target)
                            } catch (t: Throwable) {
                                throw t.cause ?: t
                            }
                        }
                        -27 -> {
                            pc = 61
                            continue
                        }
                        -26 -> {
                            pc = 50
                            continue
                        }
                        -25 -> {
                            // -25 notifies the listener. The operand must be a non-null
                            // CardListener or the cast throws, and that exception then goes
                            // through the catch's range checks.
                            network.intInput = 1
                            network.execute(2)
                            network.execute(3)
                            (network.objectOutput as CardListener).onCardDetected()
                        }
                        -24 -> {
                            pc = 94
                            continue
                        }
                        -23 -> {
                            pc = 96
                            continue
                        }
                        -22 -> {
                            // -22 is a zero test on execute(23) that jumps to 43; a non-zero value
                            // falls through.
                            network.execute(23)
                            if (network.intOutput == 0) {
                                pc = 43
                                continue
                            }
                        }
                        -21 -> {
                            // -21 fetches the card listener of a reader operand through
                            // NewlandReader.getCardListener, the value that -25 later calls.
                            network.intInput = 1
                            network.execute(2)
                            network.execute(3)
                            network.result = NewlandReader.getCardListener(network.objectOutput as NewlandReader)
                            network.execute(1)
                        }
                        -20 -> {
                            // -20 reads four operands: a receiver object, then an object, an Int
                            // and an object. It calls an instance method on the receiver with the
                            // last three, whose parameter types are a class, primitive int and a
                            // class. The third class uses the same decode arguments as the class
                            // -19 instantiates.
                            network.intInput = 4
                            network.execute(2)
                            network.execute(3)
                            val receiver = network.objectOutput
                            network.execute(3)
                            val arg0 = network.objectOutput
                            network.execute(10)
                            val arg1 = network.intOutput
                            network.execute(3)
                            val arg2 = network.objectOutput
                            val invoked = try {
                                val args = arrayOf<Any?>(arg0, arg1, arg2)
                                val seed = key
                                val ownerClass = Class.forName(arrayOfNulls<Any>(1).also {
                                    decode(seed.toByte(), 650, (seed or 0x120).toShort(), it)
                                }[0] as String)
                                val methodName = arrayOfNulls<Any>(1).also {
                                    decode(table[16], (seed or 0x2a0).toShort(), 342, it)
                                }[0] as String
                                val types = arrayOf<Class<*>?>(
                                    Class.forName(arrayOfNulls<Any>(1).also {
                                        decode((-table[783]).toByte(), 697, 306, it)
                                    }[0] as String),
                                    Int::class.javaPrimitiveType,
                                    Class.forName(arrayOfNulls<Any>(1).also {
                                        decode(seed.toByte(), (seed.toByte().toInt() or 0x244).toShort(), 297, it)
                                    }[0] as String)
                                )
                                ownerClass.getMethod(methodName, *types).invoke(receiver, *args)
                            } catch (t: Throwable) {
                                throw t.cause ?: t
                            }
                            network.result = invoked
                            network.execute(1)
                        }
                        -19 -> {
                            // -19 creates an object through the no-argument constructor of a
                            // decoded class and returns it.
                            val created = try {
                                val seed = key.toByte()
                                Class.forName(arrayOfNulls<Any>(1).also {
                                    decode(seed, (seed.toInt() or 0x244).toShort(), 297, it)
                                }[0] as String).getDeclaredConstructor().newInstance()
                            } catch (t: Throwable) {
                                throw t.cause ?: t
                            }
                            network.result = created
                            network.execute(1)
                        }
                        -18 -> {
                            // -18 reads a public static field. The owner class uses the same
                            // decode arguments (the key byte, 556, 309) as -17's array component
                            // type.
                            val seed = key
                            val ownerClass = Class.forName(arrayOfNulls<Any>(1).also {
                                decode(seed.toByte(), 556, 309, it)
                            }[0] as String)
                            val fieldName = arrayOfNulls<Any>(1).also {
                                decode(table[582], (seed or 0x240).toShort(), 344, it)
                            }[0] as String
                            network.result = ownerClass.getField(fieldName).get(null)
                            network.execute(1)
                        }
                        -17 -> {
                            // -17 allocates an array of that class with a length read as an Int. A
                            // negative length makes Array.newInstance throw
                            // NegativeArraySizeException, and zero gives an empty array.
                            network.intInput = 1
                            network.execute(2)
                            network.execute(10)
                            val length = network.intOutput
                            val componentType = Class.forName(arrayOfNulls<Any>(1).also {
                                decode(key.toByte(), 556, 309, it)
                            }[0] as String)
                            network.result = ReflectArray.newInstance(componentType, length)
                            network.execute(1)
                        }
                        -16 -> {
                            // -16 returns the value of NewlandReader.getRfCardModule for a reader
                            // operand.
                            network.intInput = 1
                            network.execute(2)
                            network.execute(3)
                            network.result = NewlandReader.getRfCardModule(network.objectOutput as NewlandReader)
                            network.execute(1)
                        }
                        -15 -> {
                            // -15 reads a lambda and returns its reader, which may be null.
                            network.intInput = 1
                            network.execute(2)
                            network.execute(3)
                            network.result = (network.objectOutput as EnableReaderLambda).reader
                            network.execute(1)
                        }
                        -14 -> {
                            pc = 58
                            continue
                        }
                        -13 -> {
                            // -13 is the only normal return from invokeSuspend.
                            network.execute(15)
                            return network.objectOutput
                        }
                        -12 -> {
                            pc = 99
                            continue
                        }
                        -11 -> {
                            pc = 101
                            continue
                        }
                        -10 -> {
                            // -10 is a zero test on execute(13) that jumps to 16; a non-zero value
                            // falls through.
                            network.execute(13)
                            if (network.intOutput == 0) {
                                pc = 16
                                continue
                            }
                        }
                        -9 -> {
                            // -9 reads a long (execute(12), then longOutput) and an object, and
                            // calls a static method whose parameters are primitive long and a
                            // decoded class. invoke unboxes the Long for the first parameter.
                            network.intInput = 2
                            network.execute(2)
                            network.execute(12)
                            val longArgument = network.longOutput
                            network.execute(3)
                            val argument = network.objectOutput
                            val invoked = try {
                                val args = arrayOf<Any?>(longArgument, argument)
                                val ownerClass = Class.forName(arrayOfNulls<Any>(1).also {
                                    decode(table[26], 498, 323, it)
                                }[0] as String)
                                val methodName = arrayOfNulls<Any>(1).also {
                                    decode(table[556], 523, 344, it)
                                }[0] as String
                                val typeByte = table[26]
                                val types = arrayOf<Class<*>?>(
                                    Long::class.javaPrimitiveType,
                                    Class.forName(arrayOfNulls<Any>(1).also {
                                        decode(
                                            typeByte,
                                            (typeByte.toInt() or 0x204).toShort(),
                                            (key or 0x12c).toShort(),
                                            it
                                        )
                                    }[0] as String)
                                )
                                ownerClass.getMethod(methodName, *types).invoke(null, *args)
                            } catch (t: Throwable) {
                                throw t.cause ?: t
                            }
                            network.result = invoked
                            network.execute(1)
                        }
                        -8 -> {
                            // -8 writes an Int from the interpreter into the operand lambda's
                            // label, which stays on that instance after this call returns. -3
                            // reads it back in a later step or call.
                            network.intInput = 2
                            network.execute(2)
                            network.execute(3)
                            val lambda = network.objectOutput as EnableReaderLambda
                            network.execute(10)
                            lambda.label = network.intOutput
                        }
                        -7 -> {
                            network.intInput = 1
                            network.execute(2)
                            network.execute(3)
                            network.result = network.objectOutput
                            network.execute(1)
                        }
                        -6 -> {
                            // -6 reads no operands and supplies the constant 1400 as a long
                            // through longInput and execute(8).
                            network.longInput = 1400L
                            network.execute(8)
                        }
                        -5 -> {
                            // -5 calls a static one-argument method with the operand and discards
                            // its return value.
                            network.intInput = 1
                            network.execute(2)
                            network.execute(3)
                            val argument = network.objectOutput
                            try {
                                val ownerClass = Class.forName(arrayOfNulls<Any>(1).also {
                                    decode(table[26], 456, 334, it)
                                }[0] as String)
                                val nameByte = table[45]
                                val methodName = arrayOfNulls<Any>(1).also {
                                    decode(nameByte, (nameByte.toInt() or 0x1d4).toShort(), 335, it)
                                }[0] as String
                                val parameterType = Class.forName(arrayOfNulls<Any>(1).also {
                                    decode(table[588], 483, 333, it)
                                }[0] as String)
                                ownerClass.getMethod(methodName, parameterType).invoke(null, argument)
                            } catch (t: Throwable) {
                                throw t.cause ?: t
                            }
                        }
                        -4 -> {
                            // -4 is a three-way switch on the Int from execute(6): 0 goes to 5, 1
                            // to 19, and any other value, such as 2 or -1, to 52.
                            network.execute(6)
                            val value = network.intOutput
                            if (value != 0) {
                                if (value != 1) {
                                    pc = 52
                                    continue
                                }
                                pc = 19
                                continue
                            }
                            pc = 5
                            continue
                        }
                        -3 -> {
                            // -3 pushes the label of a lambda operand to the interpreter through
                            // intInput and execute(4).
                            network.intInput = 1
                            network.execute(2)
                            network.execute(3)
                            network.intInput = (network.objectOutput as EnableReaderLambda).label
                            network.execute(4)
                        }
                        -2 -> {
                            // -2 calls a static no-argument method and returns its result.
                            val invoked = try {
                                val classByte = table[26]
                                val ownerClass = Class.forName(arrayOfNulls<Any>(1).also {
                                    decode(classByte, (classByte.toInt() or 0x180).toShort(), 308, it)
                                }[0] as String)
                                val methodName = arrayOfNulls<Any>(1).also {
                                    decode(table[652], (key or 0x1a0).toShort(), 327, it)
                                }[0] as String
                                ownerClass.getMethod(methodName).invoke(null)
                            } catch (t: Throwable) {
                                throw t.cause ?: t
                            }
                            network.result = invoked
                            network.execute(1)
                        }
                        -1 -> {
                            pc = 55
                            continue
                        }
                        else -> {}
                    }
                    pc = next
                } catch (t: Throwable) {
                    // The handler tests the throwable against one decoded class, the same class
                    // named in -28. A matching throwable with next in 22..48 resumes at 48;
                    // matching or not, one with next in 89..93 resumes at 87. All others are
                    // rethrown unchanged.
                    val matches = Class.forName(arrayOfNulls<Any>(1).also {
                        decode(table[588], 739, 330, it)
                    }[0] as String).isInstance(t)
                    // pc is set to 48 before the checks, so the three matching ranges all resume
                    // at 48 and only the last range overrides it with 87.
                    pc = 48
                    if (!matches || next < 22 || next > 44) {
                        if (!Class.forName(arrayOfNulls<Any>(1).also {
                                decode(table[588], 739, 330, it)
                            }[0] as String).isInstance(t) || next < 44 || next > 46
                        ) {
                            if (!Class.forName(arrayOfNulls<Any>(1).also {
                                    decode(table[588], 739, 330, it)
                                }[0] as String).isInstance(t) || next < 46 || next > 48
                            ) {
                                // Worked cases: next 44 with a matching exception resumes at 48,
                                // next 90 with any exception resumes at 87, and next 50 is
                                // rethrown whether or not the exception matches.
                                if (next < 89 || next > 93) {
                                    throw t
                                }
                                pc = 87
                            }
                        }
                    }
                    // Both handled paths pass the throwable to the interpreter as result and run
                    // execute(41) before the loop continues at the chosen pc.
                    network.result = t
                    network.execute(41)
                }
            }
        }

        /**
         * Shared by all EnableReaderLambda instances and separate from NewlandReader's companion,
         * despite the same field names.
         */
        companion object {
            /**
             * Byte table that loadTable fills and decode reads; every lambda method asserts it is
             * present with table!!.
             */
            private var table: ByteArray? = null
            /**
             * key is OR-ed or masked into several decode arguments; loadTable leaves it at 19.
             */
            private var key = 0
            /**
             * controlState and controlSeed are shared by all lambda instances and all four
             * methods, so a value written in one call is seen by the next.
             */
            private var controlState = 0
            private var controlSeed = 0

            /**
             * Property initializers run before this block, so its assignments win. key is reset to
             * 0 first and loadTable then sets it to 19; controlState ends at 0 and controlSeed at
             * 1.
             */
            init {
                key = 0
                loadTable()
                controlState = 0
                controlSeed = 1
            }

            // Rebuilds a string from the encoded table into out[0].
            private fun decode(offset: Byte, start: Short, lengthKey: Short, out: Array<Any?>) {
                // length is 349 - lengthKey, so 345 gives four bytes and 348 gives one. The first
                // byte is written before the length test, so lengthKey must stay below 349: a
                // length of 0 fails with ArrayIndexOutOfBoundsException and a negative one with
                // NegativeArraySizeException.
                val length = 349 - lengthKey
                val table = EnableReaderLambda.table
                // The first byte is 118 - offset, and each later byte subtracts the next table
                // byte and 2 from the running value. For example, offset 18 gives a first byte of
                // 100, and a following table byte of 3 makes the next byte 95. Each stored value
                // is truncated to a byte, so -200 is stored as 56.
                var value = 118 - offset
                // position starts at start + 4 and is incremented before each read, so the first
                // table entry used is table[start + 5].
                var position = start + 4
                val bytes = ByteArray(length)
                var index: Int
                // Without a table, the first byte comes from position - length - 2 instead, and
                // only a one-byte result can be produced, since every later byte dereferences
                // table.
                if (table == null) {
                    value = position + -length - 2
                    index = 0
                } else {
                    index = 0
                }
                while (true) {
                    val nextIndex = index + 1
                    bytes[index] = value.toByte()
                    if (nextIndex == length) {
                        // java.lang.String(bytes, 0) is the hibyte constructor. Each char is the
                        // byte's unsigned value with a zero high byte, so bytes map one-to-one
                        // onto chars U+0000..U+00FF without charset decoding.
                        out[0] = java.lang.String(bytes, 0)
                        return
                    }
                    position++
                    value = value + -table!![position] - 2
                    index = nextIndex
                }
            }

            /**
             * Allocates 1157 bytes, copies that many from the ISO-8859-1 encoding of a literal,
             * publishes the array as table, then sets key to 19. decode and each method's table!!
             * depend on this having run, and the companion init block runs it first.
             */
            fun loadTable() {
                val bytes = ByteArray(1157)
                System.arraycopy("".toByteArray(charset("ISO-8859-1")), 0, bytes, 0, 1157)
                table = bytes
                key = 19
            }
        }
    }

    /**
     * NewlandReader's own table, key, controlSeed and controlState, read and written only by
     * start. It has no init block, so all four keep their declared defaults unless start's -10
     * case changes controlState. key is masked into buildString arguments, for example key and
     * 0x3a0 for the splitting method's name.
     */
    companion object {
        private var table: ByteArray? = null
        private var key = 0
        private var controlSeed = 0
        private var controlState = 0
    }
}
