/*
 * ReaderCore keeps the settings its Builder validated as internal read-only properties, and each
 * of its seven public operations ends by sending one UnexpectedError, whose message names the
 * operation, to the callback it is given. Five nested one-argument function objects follow one
 * scheme: strings are rebuilt from a private byte table by running deltas, then used as class and
 * method names for reflective calls that turn a program string into an IntArray of codes. Those
 * codes are stepped through on a frame created per call, where each execute result either advances
 * or selects the next step. In every object invoke can reach a paired state-checking method
 * through its -3 branch, and Int flags kept on the object or its companion are read and written by
 * the stepping loops, so they carry values from one call to the next. Setup failures surface as
 * the reflective call's underlying cause, while failures during stepping are recovered only inside
 * a loop's fixed range, and some loops have none.
 */
package io.weldaria.softpos.library

import android.app.Activity
import io.weldaria.softpos.kernelsdk.VasState
import io.weldaria.softpos.utils.Environment
import io.weldaria.softpos.utils.WeldaRiaError
import kotlin.jvm.internal.Lambda

/**
 * The reader SDK core: provisioning, terminal linking, card, PIN and VAS reads. Made by [Builder].
 *
 * The bodies of its operations are hidden programs (run on the frames named after them, such as
 * provision, linkTerminal, readCard, readVas, getReaderConfig, cancelReading) that are not in the
 * tree. Each operation stops at once: callback operations report a [WeldaRiaError] to their
 * callback, the suspend ones throw.
 */
class ReaderCore private constructor(
    internal val activity: Activity,
    internal val environment: Environment,
    internal val clientKeystore: Int,
    internal val clientKeystorePassword: String,
    internal val trustKeystore: Int,
    internal val trustKeystorePassword: String,
    internal val googleCloudProjectNumber: Long,
    internal val huaweiSafetyDetectApiKey: String?,
    internal val country: Country,
    internal val readerUrl: String?,
    internal val trustUrl: String?
) {

    /**
     * Reports the UnexpectedError built by hiddenBody to onFailure synchronously, before provision
     * returns, so the caller's failure handler runs on the calling thread; none of the stored
     * settings are read on this path.
     */
    fun provision(provisionCallBack: ProvisionCallBack) {
        provisionCallBack.onFailure(hiddenBody("provision"))
    }

    /**
     * terminalJWT is not read, so an empty or malformed token reaches the same outcome: onFailure
     * receives the UnexpectedError tagged with linkTerminal, on the calling thread.
     */
    fun linkTerminal(terminalJWT: String, linkDeviceCallBack: LinkDeviceCallBack) {
        linkDeviceCallBack.onFailure(hiddenBody("linkTerminal"))
    }

    /**
     * profileId is not inspected, so empty or unknown ids all lead to onFailure with an
     * UnexpectedError tagged disconnectTerminal.
     */
    fun disconnectTerminal(profileId: String, callback: DisconnectCallBack) {
        callback.onFailure(hiddenBody("disconnectTerminal"))
    }

    /**
     * Unlike the other profile calls, the failure goes to onError rather than onFailure; the
     * message names getReaderConfig, so a caller sharing one handler across operations can tell
     * them apart.
     */
    fun getReaderConfig(profileId: String, callback: GetConfigCallBack) {
        callback.onError(hiddenBody("getReaderConfig"))
    }

    /**
     * The callback travels inside the params object, so only readerJobCallBack.onReaderError is
     * reached; the other fields of ReadCardParams are not read here.
     */
    fun readCard(readerParams: ReadCardParams) {
        readerParams.readerJobCallBack.onReaderError(hiddenBody("readCard"))
    }

    /**
     * Same pattern as readCard: the error is delivered through the pinJobCallBack carried in the
     * params, and the PIN parameters themselves are untouched.
     */
    fun readPin(params: ReadPinParams) {
        params.pinJobCallBack.onReaderError(hiddenBody("readPin"))
    }

    /**
     * Delivers the readVas UnexpectedError to readVasCallBack.onError and does not touch any of
     * the nested function objects below.
     */
    fun readVas(params: ReadVasParams) {
        params.readVasCallBack.onError(hiddenBody("readVas"))
    }

    /**
     * Never suspends: any coroutine awaiting it gets UnsupportedOperationException at once, and
     * being private it can only be reached from inside ReaderCore.
     */
    private suspend fun requestJWT(): String =
        throw UnsupportedOperationException("ReaderCore.requestJWT: hidden body not in the tree")

    /**
     * Accepts a nullable envelope but throws UnsupportedOperationException whatever it is given,
     * null included.
     */
    private suspend fun translate(readerEnvelope: ReaderEnvelope?): String =
        throw UnsupportedOperationException("ReaderCore.translate: hidden body not in the tree")

    /**
     * Builds the error shared by every callback operation; the message is "ReaderCore.", the
     * operation name, then a fixed suffix, so provision yields a message starting with
     * ReaderCore.provision.
     */
    private fun hiddenBody(operation: String): WeldaRiaError =
        WeldaRiaError.UnexpectedError("ReaderCore.$operation: hidden body not in the tree")

    /**
     * Collects the settings of a [ReaderCore]. [build] requires the activity, environment,
     * keystores, their passwords and the Google Cloud project number; the country defaults to
     * [Country.SA]. The reader and trust URLs are internal settings (null: the built-in ones).
     */
    class Builder {
        // Every required setting starts as null and stays null until its setter runs; build treats
        // null as missing and throws.
        private var activity: Activity? = null
        private var environment: Environment? = null
        private var clientKeystore: Int? = null
        private var clientKeystorePassword: String? = null
        private var trustKeystore: Int? = null
        private var trustKeystorePassword: String? = null
        // Kept as a nullable Long so an unset value can be told apart from zero; a project number
        // of 0 passes build unchanged.
        private var googleCloudProjectNumber: Long? = null
        // Optional: build copies it as is, so leaving it unset yields a ReaderCore whose
        // huaweiSafetyDetectApiKey is null.
        private var huaweiSafetyDetectApiKey: String? = null
        // The only setting with a non-null default, so build never fails on it and country(...)
        // can only replace SA with another value.
        private var country: Country = Country.SA
        // readerUrl and trustUrl change only through the private setters inside Builder, so for
        // outside callers both are still null when build copies them.
        private var readerUrl: String? = null
        private var trustUrl: String? = null

        // Each setter assigns its field and returns this same Builder through apply, which allows
        // chained calls; calling a setter twice keeps the last value.
        fun activity(activity: Activity) = apply { this.activity = activity }

        fun environment(environment: Environment) = apply { this.environment = environment }

        // Keystores are plain Int values here; build checks only that one was supplied, not what
        // it refers to.
        fun clientKeystore(clientKeystore: Int) = apply { this.clientKeystore = clientKeystore }

        // Passwords are stored as given; an empty password is accepted because build tests only
        // for null.
        fun clientKeystorePassword(clientKeystorePassword: String) =
            apply { this.clientKeystorePassword = clientKeystorePassword }

        fun trustKeystore(trustKeystore: Int) = apply { this.trustKeystore = trustKeystore }

        fun trustKeystorePassword(trustKeystorePassword: String) =
            apply { this.trustKeystorePassword = trustKeystorePassword }

        fun googleCloudProjectNumber(googleCloudProjectNumber: Long) =
            apply { this.googleCloudProjectNumber = googleCloudProjectNumber }

        fun huaweiSafetyDetectApiKey(huaweiSafetyDetectApiKey: String) =
            apply { this.huaweiSafetyDetectApiKey = huaweiSafetyDetectApiKey }

        fun country(country: Country) = apply { this.country = country }

        // Private, so reachable only from Builder members; passing null restores the default of
        // null.
        private fun readerUrl(readerUrl: String?) = apply { this.readerUrl = readerUrl }

        private fun trustUrl(trustUrl: String?) = apply { this.trustUrl = trustUrl }

        // Copies the collected values into a new ReaderCore, checking required fields in parameter
        // order: with neither activity nor environment set, the IllegalStateException names
        // activity. The Builder is not cleared, so calling build again yields another instance
        // holding the same Activity and settings.
        fun build(): ReaderCore = ReaderCore(
            activity = activity ?: throw IllegalStateException("Required 'activity' was null."),
            environment = environment ?: throw IllegalStateException("Required 'environment' was null."),
            clientKeystore = clientKeystore ?: throw IllegalStateException("Required 'clientKeystore' was null."),
            clientKeystorePassword = clientKeystorePassword
                ?: throw IllegalStateException("Required 'clientKeystorePassword' was null."),
            trustKeystore = trustKeystore ?: throw IllegalStateException("Required 'trustKeystore' was null."),
            trustKeystorePassword = trustKeystorePassword
                ?: throw IllegalStateException("Required 'trustKeystorePassword' was null."),
            googleCloudProjectNumber = googleCloudProjectNumber
                ?: throw IllegalStateException("Required 'googleCloudProjectNumber' was null."),
            huaweiSafetyDetectApiKey = huaweiSafetyDetectApiKey,
            country = country,
            readerUrl = readerUrl,
            trustUrl = trustUrl
        )
    }


    /**
     * A one-argument function object whose invoke rebuilds a list of step codes from the
     * companion's encoded bytes and runs them on a DispatchFrame made for that call; step code -3
     * lets the running program call evaluateState on a CardEnvelope with a VasState, and its
     * Boolean? flows back into the calling frame. The constructor is internal and the companion
     * keeps a ready INSTANCE.
     */
    internal class CardEnvelope internal constructor() : Lambda<Any?>(1), Function1<Any?, Any?> {

        /**
         * Three phases run in order: decode the program text and its argument, turn the parts
         * returned by a reflective call into Ints, then dispatch. A failure in the first two
         * phases surfaces as its underlying cause; only the dispatch loop has a recovery range.
         */
        override fun invoke(p1: Any?): Any? {
            // A new frame per call, built from this object and the argument, so frame contents do
            // not leak between calls; only the companion's Int fields are shared.
            val frame = DispatchFrame(this, p1)
            // Fails with NullPointerException if the companion never assigned encodedData.
            val data = encodedData!!
            // The program text's seed and its length both come from the byte at index 122, the
            // length after OR-ing it with 0xa6, so changing that one table byte changes both.
            val programSeed = data[122]
            val programOut = arrayOfNulls<Any>(1)
            decode(482, programSeed.toInt(), (programSeed.toInt() or 0xa6).toShort(), programOut)
            var step = 0
            val program = programOut[0] as String
            // The argument decoded here is handed to the reflective call below together with the
            // program text; evaluateState decodes it with identical arguments.
            val argumentOffset: Short = 304
            val argumentSeed = data[225]
            val argumentOut = arrayOfNulls<Any>(1)
            decode(argumentOffset, argumentSeed.toInt(), (argumentSeed.toInt() or 0x130).toShort(), argumentOut)
            val argument = argumentOut[0] as String
            // A length of 289 makes decode produce 305 - 289 = 16 characters; the receiver type
            // and both parameter type names below use it.
            val typeLength: Short = 289
            val parts: Array<*>
            try {
                val receiverTypeOut = arrayOfNulls<Any>(1)
                // The receiver type and the parameter type are decoded with the same offset, seed
                // and length, and decode is deterministic for equal arguments, so both name the
                // same class.
                decode(argumentOffset, data[366].toInt(), typeLength, receiverTypeOut)
                val receiverType = Class.forName(receiverTypeOut[0] as String)
                val methodNameOut = arrayOfNulls<Any>(1)
                // With dataKey 26 from loadData the offset is 26 or 0x125 = 319, so reading starts
                // at data[323]; length 300 gives a five-character method name.
                decode((dataKey or 0x125).toShort(), (data[430] - 1).toByte().toInt(), 300, methodNameOut)
                val methodName = methodNameOut[0] as String
                val paramTypeOut = arrayOfNulls<Any>(1)
                decode(argumentOffset, data[366].toInt(), typeLength, paramTypeOut)
                val paramType = Class.forName(paramTypeOut[0] as String)
                // The program text is the receiver and the argument the single parameter; a
                // non-array result fails the cast with a ClassCastException that, having no cause,
                // is rethrown as is.
                parts = receiverType.getMethod(methodName, paramType).invoke(program, argument) as Array<*>
            } catch (e: Throwable) {
                // Reflection wraps failures of the called method in an exception whose cause is
                // the real error, so the cause is rethrown when present, otherwise the caught
                // exception itself.
                throw e.cause ?: e
            }
            // One code per part; an empty parts array yields an empty code array, and the first
            // dispatch then fails indexing codes[0], outside the recovery range, so the failure
            // propagates.
            val codes = IntArray(parts.size)
            for (index in parts.indices) {
                val part = parts[index]
                val value: Int
                try {
                    val holderTypeOut = arrayOfNulls<Any>(1)
                    // The holder type and, below, the value type use identical decode arguments,
                    // so one 17-character class supplies both the static converter taking a part
                    // and the no-argument getter yielding the Int.
                    decode(323, data[366].toInt(), 288, holderTypeOut)
                    val holderType = Class.forName(holderTypeOut[0] as String)
                    val parseNameOut = arrayOfNulls<Any>(1)
                    // Offset 339, seed 74 and length 298 produce a seven-character name;
                    // evaluateState decodes with these same arguments for its boolean boxing call.
                    decode(339, 74, 298, parseNameOut)
                    val parseName = parseNameOut[0] as String
                    val paramTypeOut = arrayOfNulls<Any>(1)
                    decode(argumentOffset, data[366].toInt(), typeLength, paramTypeOut)
                    val paramType = Class.forName(paramTypeOut[0] as String)
                    // A static call, hence the null receiver; the part is passed as the single
                    // argument of type paramType.
                    val boxed = holderType.getMethod(parseName, paramType).invoke(null, part)
                    val valueTypeOut = arrayOfNulls<Any>(1)
                    decode(323, data[366].toInt(), 288, valueTypeOut)
                    val valueType = Class.forName(valueTypeOut[0] as String)
                    val getterNameOut = arrayOfNulls<Any>(1)
                    decode(345, (-data[361]).toByte().toInt(), 297, getterNameOut)
                    // The getter's result is cast to Int, so a getter returning another type fails
                    // with ClassCastException, rethrown directly because it has no cause.
                    value = valueType.getMethod(getterNameOut[0] as String).invoke(boxed) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // codes keeps the order of parts, so part i becomes step i of the program.
                codes[index] = value
                // Resetting step on every pass leaves it at 0 when dispatch starts, the same value
                // it had from its declaration.
                step = 0
            }
            // Runs the decoded step codes until one of them returns or throws
            dispatch@ while (true) {
                // next is computed before executing so both the fall-through advance and the
                // recovery check below refer to the position after the current code.
                val next = step + 1
                try {
                    // The frame executes the current code and returns an Int; negative returns are
                    // handled by the branches below, and any other value, via the empty else, just
                    // advances to next.
                    when (frame.execute(codes[step])) {
                        -18 -> {
                            // Jump branches set step and continue, which skips the advance at the
                            // bottom of the try; -18 therefore resumes at code 38 whichever step
                            // it came from.
                            step = 38
                            continue@dispatch
                        }
                        -17 -> {
                            // Code 23 is executed for its intResult: 66 resumes at 33, any other
                            // value at 10.
                            frame.execute(23)
                            if (frame.intResult != 66) {
                                step = 10
                                continue@dispatch
                            }
                            step = 33
                            continue@dispatch
                        }
                        -16 -> {
                            // Sets intArg to 1 before executing 3 and 4, then replaces intArg with
                            // the hash code of objectResult and executes 5; a null objectResult
                            // throws NullPointerException here, which the catch below then
                            // handles.
                            frame.intArg = 1
                            frame.execute(3)
                            frame.execute(4)
                            frame.intArg = frame.objectResult!!.hashCode()
                            frame.execute(5)
                        }
                        -15 -> {
                            // After executing 11, objectResult must be a Throwable; it is thrown
                            // inside the try, so it is caught below and either recovered or
                            // rethrown depending on next.
                            frame.execute(11)
                            throw frame.objectResult as Throwable
                        }
                        -14 -> {
                            step = 39
                            continue@dispatch
                        }
                        -13 -> {
                            step = 41
                            continue@dispatch
                        }
                        -12 -> {
                            // Code 6 acts as a test: intResult 0 jumps to 31, while a non-zero
                            // value falls out of the when and advances to next.
                            frame.execute(6)
                            if (frame.intResult == 0) {
                                step = 31
                                continue@dispatch
                            }
                        }
                        -11 -> {
                            step = 1
                            continue@dispatch
                        }
                        -10 -> {
                            step = 21
                            continue@dispatch
                        }
                        -9 -> {
                            // Same test as the -12 branch, with 20 as the target when intResult is
                            // 0.
                            frame.execute(6)
                            if (frame.intResult == 0) {
                                step = 20
                                continue@dispatch
                            }
                        }
                        -8 -> {
                            // Writes the frame's intResult into the companion stateFlag, which
                            // evaluateState also writes, so the latest writer's value outlives
                            // this call.
                            frame.intArg = 1
                            frame.execute(3)
                            frame.execute(10)
                            stateFlag = frame.intResult
                        }
                        -7 -> {
                            // flagDefault is assigned only in the companion init, where it becomes
                            // 1, so this hands 1 to the frame before code 5 runs.
                            frame.intArg = flagDefault
                            frame.execute(5)
                        }
                        -6 -> {
                            // The normal exit of invoke: after code 11, objectResult is returned
                            // unchanged, whatever its type.
                            frame.execute(11)
                            return frame.objectResult
                        }
                        -5 -> {
                            step = 12
                            continue@dispatch
                        }
                        -4 -> {
                            step = 22
                            continue@dispatch
                        }
                        -3 -> {
                            // intArg 2 precedes two executions of 4, which supply the receiver,
                            // cast to CardEnvelope, and then the VasState; evaluateState's
                            // Boolean? result goes back through objectArg and code 1. A receiver
                            // of another type throws ClassCastException.
                            frame.intArg = 2
                            frame.execute(3)
                            frame.execute(4)
                            val target = frame.objectResult as CardEnvelope
                            frame.execute(4)
                            frame.objectArg = target.evaluateState(frame.objectResult as VasState?)
                            frame.execute(1)
                        }
                        -2 -> {
                            // Passes objectResult straight back as objectArg, without evaluating
                            // anything.
                            frame.intArg = 1
                            frame.execute(3)
                            frame.execute(4)
                            frame.objectArg = frame.objectResult
                            frame.execute(1)
                        }
                        -1 -> {
                            step = 6
                            continue@dispatch
                        }
                        else -> {
                        }
                    }
                    // Reached only by branches that did not jump, including the else for codes
                    // without a branch.
                    step = next
                } catch (e: Throwable) {
                    // Recovery covers failures whose next lies in 34 to 38, that is while running
                    // codes 33 to 37: a failure at code 35 gives next 36 and is recovered, one at
                    // code 40 gives 41 and propagates.
                    if (next < 34 || next > 38) {
                        throw e
                    }
                    // The caught exception is handed to the frame before code 30 runs, and
                    // stepping resumes at 32; no retry count is kept, so each failure in the range
                    // returns here again.
                    frame.objectArg = e
                    frame.execute(30)
                    step = 32
                }
            }
        }

        /**
         * Runs a second step program against a VasState, with the same decoding, reflective call
         * and conversion as invoke but its own program text, branch table and recovery range; it
         * returns objectResult cast to Boolean?.
         */
        fun evaluateState(state: VasState?): Boolean? {
            // A separate frame, so a call made from invoke's -3 branch does not disturb the
            // caller's frame; stateFlag is the only companion field both loops change.
            val frame = DispatchFrame(this, state)
            val data = encodedData!!
            // The program text uses the byte at index 225 as both offset and length, unlike
            // invoke's fixed offset 482, so the two methods decode different program text.
            val programOffset = data[225]
            val programSeed = data[122]
            val programOut = arrayOfNulls<Any>(1)
            decode(programOffset.toShort(), programSeed.toInt(), programOffset.toShort(), programOut)
            val program = programOut[0] as String
            val argumentOffset: Short = 304
            val argumentSeed = data[225]
            val argumentOut = arrayOfNulls<Any>(1)
            // Identical arguments to invoke's argument decode, so both methods pass the same
            // argument to the reflective call.
            decode(argumentOffset, argumentSeed.toInt(), (argumentSeed.toInt() or 0x130).toShort(), argumentOut)
            val argument = argumentOut[0] as String
            val typeLength: Short = 289
            val parts: Array<*>
            try {
                val receiverTypeOut = arrayOfNulls<Any>(1)
                decode(argumentOffset, data[366].toInt(), typeLength, receiverTypeOut)
                val receiverType = Class.forName(receiverTypeOut[0] as String)
                val methodNameOut = arrayOfNulls<Any>(1)
                decode((dataKey or 0x125).toShort(), (data[430] - 1).toByte().toInt(), 300, methodNameOut)
                val methodName = methodNameOut[0] as String
                val paramTypeOut = arrayOfNulls<Any>(1)
                decode(argumentOffset, data[366].toInt(), typeLength, paramTypeOut)
                val paramType = Class.forName(paramTypeOut[0] as String)
                // As in invoke, the program text is the receiver; a non-array result fails the
                // cast.
                parts = receiverType.getMethod(methodName, paramType).invoke(program, argument) as Array<*>
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Unlike invoke, step is declared only after the conversion loop, so it is 0 when
            // dispatch begins regardless of the number of parts.
            val codes = IntArray(parts.size)
            for (index in parts.indices) {
                val part = parts[index]
                val value: Int
                try {
                    val holderTypeOut = arrayOfNulls<Any>(1)
                    decode(323, data[366].toInt(), 288, holderTypeOut)
                    val holderType = Class.forName(holderTypeOut[0] as String)
                    val parseNameOut = arrayOfNulls<Any>(1)
                    decode(339, 74, 298, parseNameOut)
                    val parseName = parseNameOut[0] as String
                    val paramTypeOut = arrayOfNulls<Any>(1)
                    decode(argumentOffset, data[366].toInt(), typeLength, paramTypeOut)
                    val paramType = Class.forName(paramTypeOut[0] as String)
                    val boxed = holderType.getMethod(parseName, paramType).invoke(null, part)
                    val valueTypeOut = arrayOfNulls<Any>(1)
                    decode(323, data[366].toInt(), 288, valueTypeOut)
                    val valueType = Class.forName(valueTypeOut[0] as String)
                    val getterNameOut = arrayOfNulls<Any>(1)
                    decode(345, (-data[361]).toByte().toInt(), 297, getterNameOut)
                    value = valueType.getMethod(getterNameOut[0] as String).invoke(boxed) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                codes[index] = value
            }
            var step = 0
            // Runs the decoded step codes until one of them returns or throws
            dispatch@ while (true) {
                // Computed before executing, so the advance and the recovery check both use the
                // position after the current code.
                val next = step + 1
                try {
                    when (frame.execute(codes[step])) {
                        -40 -> {
                            // -40 jumps straight to code 86, one of many fixed targets in this
                            // table; continue skips the advance below.
                            step = 86
                            continue@dispatch
                        }
                        -39 -> {
                            // Code 23 yields a number: 7 continues at 60, anything else at 17.
                            frame.execute(23)
                            val result = frame.intResult
                            if (result == 7) {
                                step = 60
                                continue@dispatch
                            }
                            step = 17
                            continue@dispatch
                        }
                        -38 -> {
                            step = 81
                            continue@dispatch
                        }
                        -37 -> {
                            // The test reduces to result == 43, since 43 already differs from 26;
                            // 43 goes to 1 and every other value, 26 included, goes to 51.
                            frame.execute(23)
                            val result = frame.intResult
                            if (result != 26 && result == 43) {
                                step = 1
                                continue@dispatch
                            }
                            step = 51
                            continue@dispatch
                        }
                        -36 -> {
                            step = 76
                            continue@dispatch
                        }
                        -35 -> {
                            // Reduces to result == 1: 1 goes to 17, anything else, 0 included,
                            // goes to 30.
                            frame.execute(23)
                            val result = frame.intResult
                            if (result != 0 && result == 1) {
                                step = 17
                                continue@dispatch
                            }
                            step = 30
                            continue@dispatch
                        }
                        -34 -> {
                            step = 71
                            continue@dispatch
                        }
                        -33 -> {
                            // Reduces to result == 53, which goes to 17; all other values go to
                            // 30, the same two targets as the -35 branch.
                            frame.execute(23)
                            val result = frame.intResult
                            if (result != 6 && result == 53) {
                                step = 17
                                continue@dispatch
                            }
                            step = 30
                            continue@dispatch
                        }
                        -32 -> {
                            step = 15
                            continue@dispatch
                        }
                        -31 -> {
                            step = 70
                            continue@dispatch
                        }
                        -30 -> {
                            // Code 6 as a zero test: 0 jumps to 69, non-zero continues at next.
                            // The -27, -23 and -20 branches repeat this with targets 59, 49 and
                            // 39.
                            frame.execute(6)
                            if (frame.intResult == 0) {
                                step = 69
                                continue@dispatch
                            }
                        }
                        -29 -> {
                            step = 72
                            continue@dispatch
                        }
                        -28 -> {
                            step = 74
                            continue@dispatch
                        }
                        -27 -> {
                            frame.execute(6)
                            if (frame.intResult == 0) {
                                step = 59
                                continue@dispatch
                            }
                        }
                        -26 -> {
                            // Throws the Throwable left in objectResult by code 11; it is caught
                            // below, so whether it leaves evaluateState depends on next lying
                            // between 56 and 60.
                            frame.execute(11)
                            throw frame.objectResult as Throwable
                        }
                        -25 -> {
                            step = 82
                            continue@dispatch
                        }
                        -24 -> {
                            step = 84
                            continue@dispatch
                        }
                        -23 -> {
                            frame.execute(6)
                            if (frame.intResult == 0) {
                                step = 49
                                continue@dispatch
                            }
                        }
                        -22 -> {
                            step = 9
                            continue@dispatch
                        }
                        -21 -> {
                            step = 40
                            continue@dispatch
                        }
                        -20 -> {
                            frame.execute(6)
                            if (frame.intResult == 0) {
                                step = 39
                                continue@dispatch
                            }
                        }
                        -19 -> {
                            // Stores intResult into the companion stateFlag that invoke's -8
                            // branch also writes; the latest writer wins.
                            frame.intArg = 1
                            frame.execute(3)
                            frame.execute(10)
                            stateFlag = frame.intResult
                        }
                        -18 -> {
                            // Pushes flagDefault, 1 after companion initialisation, through intArg
                            // and code 5.
                            frame.intArg = flagDefault
                            frame.execute(5)
                        }
                        -17 -> {
                            step = 41
                            continue@dispatch
                        }
                        -16 -> {
                            // The normal exit: objectResult is cast to Boolean?, so null returns
                            // null and a non-Boolean value throws ClassCastException, which the
                            // catch below treats like any other failure.
                            frame.execute(11)
                            return frame.objectResult as Boolean?
                        }
                        -15 -> {
                            // Turns the frame's integer result into a boolean, non-zero meaning
                            // true, then boxes it reflectively before handing it back through
                            // objectArg and code 1.
                            frame.intArg = 1
                            frame.execute(3)
                            frame.execute(10)
                            val flag = frame.intResult != 0
                            val boxed: Any?
                            try {
                                val boxTypeOut = arrayOfNulls<Any>(1)
                                // Offset 466 with length 288 gives a 17-character class name; the
                                // method name uses the same arguments as the converter name in the
                                // conversion loop, but is looked up with a primitive boolean
                                // parameter.
                                decode(466, data[366].toInt(), 288, boxTypeOut)
                                val boxType = Class.forName(boxTypeOut[0] as String)
                                val boxNameOut = arrayOfNulls<Any>(1)
                                decode(339, 74, 298, boxNameOut)
                                boxed = boxType.getMethod(boxNameOut[0] as String, Boolean::class.javaPrimitiveType)
                                    .invoke(null, flag)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            frame.objectArg = boxed
                            frame.execute(1)
                        }
                        -14 -> {
                            step = 26
                            continue@dispatch
                        }
                        -13 -> {
                            step = 19
                            continue@dispatch
                        }
                        -12 -> {
                            step = 87
                            continue@dispatch
                        }
                        -11 -> {
                            step = 89
                            continue@dispatch
                        }
                        -10 -> {
                            // Unlike the code 6 tests, this one executes 7; intResult 0 jumps to
                            // 14, anything else advances.
                            frame.execute(7)
                            if (frame.intResult == 0) {
                                step = 14
                                continue@dispatch
                            }
                        }
                        -9 -> {
                            // Takes objectResult after codes 3 and 4 and calls a no-argument
                            // method on it, looked up on a decoded 44-character class; the result
                            // goes back through objectArg. A target not of that class makes
                            // Method.invoke throw IllegalArgumentException, rethrown as is since
                            // it has no cause.
                            frame.intArg = 1
                            frame.execute(3)
                            frame.execute(4)
                            val target = frame.objectResult
                            val result: Any?
                            try {
                                val targetTypeOut = arrayOfNulls<Any>(1)
                                decode(416, (-data[361]).toByte().toInt(), 261, targetTypeOut)
                                val targetType = Class.forName(targetTypeOut[0] as String)
                                val getterNameOut = arrayOfNulls<Any>(1)
                                // Length 297 gives an eight-character getter name, seeded by the
                                // negated byte at 374.
                                decode(459, (-data[374]).toByte().toInt(), 297, getterNameOut)
                                result = targetType.getMethod(getterNameOut[0] as String).invoke(target)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            frame.objectArg = result
                            frame.execute(1)
                        }
                        -8 -> {
                            frame.intArg = 1
                            frame.execute(3)
                            frame.execute(4)
                            frame.objectArg = frame.objectResult
                            frame.execute(1)
                        }
                        -7 -> {
                            step = 77
                            continue@dispatch
                        }
                        -6 -> {
                            step = 79
                            continue@dispatch
                        }
                        -5 -> {
                            frame.execute(6)
                            if (frame.intResult == 0) {
                                step = 8
                                continue@dispatch
                            }
                        }
                        -4 -> {
                            // Decodes the same class name as the -9 branch and reports through
                            // intArg whether objectResult is an instance of it: 1 if so, 0
                            // otherwise, with null giving 0.
                            frame.intArg = 1
                            frame.execute(3)
                            frame.execute(4)
                            val target = frame.objectResult
                            val targetTypeOut = arrayOfNulls<Any>(1)
                            decode(416, (-data[361]).toByte().toInt(), 261, targetTypeOut)
                            frame.intArg = if (Class.forName(targetTypeOut[0] as String).isInstance(target)) 1 else 0
                            frame.execute(5)
                        }
                        -3 -> {
                            // Two executions of 4 supply first and second; a static two-parameter
                            // method is invoked with them and its return value is discarded.
                            frame.intArg = 2
                            frame.execute(3)
                            frame.execute(4)
                            val first = frame.objectResult
                            frame.execute(4)
                            val second = frame.objectResult
                            try {
                                val ownerTypeOut = arrayOfNulls<Any>(1)
                                // Length 275 yields a 30-character owner class name and length 284
                                // a 21-character method name.
                                decode(352, data[362].toInt(), 275, ownerTypeOut)
                                val ownerType = Class.forName(ownerTypeOut[0] as String)
                                val methodNameOut = arrayOfNulls<Any>(1)
                                decode(381, 55, 284, methodNameOut)
                                val methodName = methodNameOut[0] as String
                                val firstTypeOut = arrayOfNulls<Any>(1)
                                decode(401, data[366].toInt(), typeLength, firstTypeOut)
                                val firstType = Class.forName(firstTypeOut[0] as String)
                                val secondTypeOut = arrayOfNulls<Any>(1)
                                // Same decode arguments as the receiver type of the reflective
                                // call at the top, so the second parameter is of that class.
                                decode(argumentOffset, data[366].toInt(), typeLength, secondTypeOut)
                                val secondType = Class.forName(secondTypeOut[0] as String)
                                ownerType.getMethod(methodName, firstType, secondType).invoke(null, first, second)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                        }
                        -2 -> {
                            frame.objectArg = ""
                            frame.execute(1)
                        }
                        -1 -> {
                            step = 21
                            continue@dispatch
                        }
                        else -> {
                        }
                    }
                    // Advances only when no branch jumped.
                    step = next
                } catch (e: Throwable) {
                    // Recovery range for evaluateState: next between 56 and 60, i.e. failures at
                    // codes 55 to 59; the exception goes to the frame, code 30 runs, and stepping
                    // resumes at 50.
                    if (next < 56 || next > 60) {
                        throw e
                    }
                    frame.objectArg = e
                    frame.execute(30)
                    step = 50
                }
            }
        }

        /**
         * Holds the byte table and the flags shared by every CardEnvelope call; decode reads
         * encodedData directly, so everything here must be set before INSTANCE or any decode is
         * used.
         */
        companion object {
            /**
             * null until loadData assigns it; until then invoke and evaluateState fail at their !!
             * and decode can return only a one-character string.
             */
            private var encodedData: ByteArray? = null
            /**
             * Ends as 26 after loadData; invoke and evaluateState OR it with 0x125 to find the
             * offset of the reflective method name.
             */
            private var dataKey = 0
            /**
             * Written by the stateFlag branches of both dispatch loops, so its value persists
             * between calls.
             */
            private var stateFlag = 0
            /**
             * Read by the push branches of both loops; only this companion's init assigns it.
             */
            private var flagDefault = 0

            /**
             * JvmField exposes INSTANCE as a plain static field to Java callers, so the shared
             * instance is reachable without the Companion accessor.
             */
            @JvmField
            val INSTANCE: CardEnvelope

            /**
             * Order matters: dataKey is set to 0, loadData then installs the table and sets
             * dataKey to 26, and only afterwards are the flags set and INSTANCE constructed.
             */
            init {
                dataKey = 0
                loadData()
                stateFlag = 0
                flagDefault = 1
                INSTANCE = CardEnvelope()
            }

            // Decodes one string from the encoded table into out[0]
            private fun decode(offset: Short, seed: Int, length: Short, out: Array<Any?>) {
                val data = encodedData
                var current = seed + 44
                var index = offset + 4
                val bytes = ByteArray(305 - length)
                val last = 304 - length
                var delta: Int
                var position: Int
                // With no table the first step uses last as its delta, and the loop dereferences
                // data for the second byte, so only a one-character request finishes without
                // NullPointerException.
                if (data == null) {
                    delta = last
                    position = 0
                } else {
                    bytes[0] = current.toByte()
                    position = 1
                    // A one-character request returns here before any table byte is read.
                    if (0 == last) {
                        out[0] = String(bytes, Charsets.ISO_8859_1)
                        return
                    }
                    delta = data[index].toInt()
                }
                // Sums wrap through toByte, so values above 127 or below -128 keep only their low
                // eight bits.
                while (true) {
                    index++
                    current = current + delta - 3
                    val written = position
                    bytes[written] = current.toByte()
                    position = written + 1
                    if (written == last) {
                        break
                    }
                    delta = data!![index].toInt()
                }
                // ISO-8859-1 maps each byte to exactly one char from 0 to 255, so the string has
                // as many chars as bytes.
                out[0] = String(bytes, Charsets.ISO_8859_1)
            }

            /**
             * JvmStatic also generates a static loadData on CardEnvelope for Java callers.
             */
            @JvmStatic
            internal fun loadData() {
                // Copies 623 bytes from the ISO-8859-1 encoding of the literal into a fresh array;
                // encodedData is assigned only after the copy completes, then dataKey becomes 26.
                val bytes = ByteArray(623)
                System.arraycopy("".toByteArray(charset("ISO-8859-1")), 0, bytes, 0, 623)
                encodedData = bytes
                dataKey = 26
            }
        }
    }

    /**
     * A private singleton function object over ReaderJobState: invoke runs one step program and
     * can call checkReaderHealth through its -3 branch, which runs a second program ending in a
     * Boolean?. Strings come from cipherTable through decodeString, and the two Int flags live on
     * the object, so they keep their values between calls.
     */
    private object HealthCheckServiceApi : Lambda<Any?>(1), (Any?) -> Any? {

        /**
         * Declared before the init block, so its 0 initializer runs first and initCipherTable's 76
         * is kept; Kotlin runs initializers and init blocks in textual order, so moving this below
         * the block would reset the key after the table loads.
         */
        private var cipherKey = 0
        private var cipherTable: ByteArray? = null

        init {
            initCipherTable()
        }

        /**
         * These initializers run after the init block, in declaration order, so the flags start at
         * 0 and 1 when the object is first used.
         */
        private var lastResultFlag = 0
        private var pendingResultFlag = 1

        // Decodes one string from the cipher table into output[0].
        private fun decodeString(size: Short, start: Short, seed: Short, output: Array<Any?>) {
            var current = 118 - seed
            val table = cipherTable
            var position = start + 4
            val bytes = ByteArray(147 - size)
            val last = 146 - size
            // return@decode leaves only the run block, so a one-character result still reaches the
            // assignment to output[0] below.
            run decode@{
                var delta: Int
                var count: Int
                // Without a table only a one-character request completes; longer ones hit table!!
                // on the second byte.
                if (table == null) {
                    delta = last
                    count = 0
                } else {
                    val written = 0
                    bytes[written] = current.toByte()
                    count = written + 1
                    if (written == last) {
                        return@decode
                    }
                    delta = table[position].toInt()
                }
                while (true) {
                    position++
                    current = current - delta - 1
                    val written = count
                    bytes[written] = current.toByte()
                    count = written + 1
                    if (written == last) {
                        break
                    }
                    delta = table!![position].toInt()
                }
            }
            output[0] = String(bytes, Charsets.ISO_8859_1)
        }

        /**
         * Installs the fixed table read by decodeString and then sets cipherKey to 76; invoke and
         * checkReaderHealth OR cipherKey with small masks to derive start positions.
         */
        private fun initCipherTable() {
            cipherTable = byteArrayOf(
                42,
                38,
                105,
                -54,
                -5,
                4,
                -7,
                5,
                -2,
                -6,
                5,
                -2,
                -7,
                6,
                -7,
                5,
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
                -13,
                11,
                -2,
                -11,
                10,
                -6,
                0,
                3,
                -2,
                -12,
                11,
                -2,
                -13,
                12,
                -6,
                -1,
                4,
                -6,
                -2,
                5,
                -6,
                -3,
                6,
                -6,
                -4,
                7,
                -2,
                -5,
                0,
                3,
                -6,
                -6,
                9,
                -2,
                -5,
                -1,
                4,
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
                -3,
                6,
                -2,
                -13,
                12,
                -6,
                -7,
                10,
                -6,
                -3,
                6,
                -6,
                -4,
                7,
                -2,
                -5,
                0,
                3,
                -6,
                -8,
                11,
                -6,
                -4,
                7,
                -2,
                -5,
                -4,
                7,
                -2,
                -5,
                -5,
                8,
                -2,
                -5,
                -6,
                9,
                -2,
                -5,
                -6,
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
                -61,
                -13,
                8,
                62,
                -60,
                -6,
                -7,
                14,
                -14,
                3,
                12,
                -12,
                61,
                -28,
                -38,
                -7,
                1,
                8,
                -6,
                -6,
                9,
                5,
                -17,
                -6,
                2,
                1,
                -9,
                28,
                -34,
                -6,
                37,
                -40,
                8,
                -1,
                27,
                -18,
                -18,
                16,
                -13,
                7,
                -16,
                14,
                -14,
                8,
                -22,
                20,
                50,
                -63,
                10,
                -14,
                6,
                56,
                -34,
                -20,
                -9,
                4,
                1,
                -18,
                8,
                -22,
                20,
                50,
                -63,
                10,
                -14,
                6,
                56,
                -21,
                -46,
                -1,
                2,
                6,
                3,
                -14,
                -5,
                4,
                -6,
                -9,
                12,
                -2,
                -6,
                5,
                -2,
                -7,
                6,
                -2,
                -8,
                7,
                -12,
                10,
                -13,
                11,
                -2,
                -9,
                8,
                -6,
                0,
                3,
                -2,
                -10,
                9,
                -2,
                -11,
                10,
                -7,
                1,
                3,
                -7,
                0,
                4,
                -7,
                -1,
                5,
                -6,
                -3,
                6,
                -6,
                -4,
                7,
                -2,
                -12,
                11,
                -6,
                -8,
                11,
                -6,
                -4,
                7,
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
                -5,
                -2,
                5,
                -7,
                -2,
                6,
                -6,
                -2,
                5,
                -6,
                -3,
                6,
                -6,
                -4,
                7,
                -2,
                -5,
                -3,
                6,
                -6,
                -6,
                9,
                -2,
                -5,
                -4,
                7,
                -2,
                -5,
                -5,
                8,
                -2,
                -5,
                -6,
                9,
                -2,
                -5,
                -7,
                10,
                -6,
                -9,
                12,
                -2,
                -6,
                5,
                -2,
                -7,
                6,
                -7,
                -4,
                8,
                -2,
                -5,
                -8,
                11,
                -13,
                11,
                -2,
                -8,
                7,
                -2,
                -5,
                -9,
                12,
                -7,
                -6,
                10,
                -2,
                -6,
                1,
                3,
                -7,
                -7,
                11,
                -2,
                -6,
                1
            )
            cipherKey = 76
        }

        /**
         * Follows CardEnvelope's three-phase shape: decode the program text and a one-character
         * argument, convert the reflective call's parts into Int codes, then step through them on
         * the object returned by getPinJobCallBackreader_release. Setup failures surface as their
         * cause; the dispatch loop recovers only failures whose next lies in 37 to 41.
         */
        override fun invoke(value: Any?): Any? {
            val backreader_release = getPinJobCallBackreader_release(this, value)
            val table = cipherTable!!
            // The program length comes from cipherTable[33]; the start is that value OR 0xed, and
            // the seed is the start masked with 0x15b and truncated to a byte.
            val size = table[33].toShort()
            val start = (size.toInt() or 0xed).toShort()
            val decodedProgram = arrayOfNulls<Any>(1)
            decodeString(size, start, (start.toInt() and 0x15b).toByte().toShort(), decodedProgram)
            val encodedProgram = decodedProgram[0] as String
            val key = cipherKey
            val decodedSeparator = arrayOfNulls<Any>(1)
            // size 146 makes decodeString emit 147 - 146 = 1 character whether or not the table is
            // present, so separator is always a single char; with cipherKey 76 the start is 76 or
            // 0x21 = 109.
            decodeString(146, (key or 0x21).toShort(), (key - 2).toByte().toShort(), decodedSeparator)
            val separator = decodedSeparator[0] as String

            // 131 gives 147 - 131 = 16 characters; the class, its method's parameter type and the
            // converter's parameter type are all decoded with it and identical start and seed, so
            // they name one class.
            val classNameSize: Short = 131
            val parts = try {
                val splitArgs = arrayOf<Any?>(separator)
                val decodedClass = arrayOfNulls<Any>(1)
                decodeString(classNameSize, (key or 0x21).toShort(), table[40].toShort(), decodedClass)
                val targetClass = Class.forName(decodedClass[0] as String)
                val decodedMethod = arrayOfNulls<Any>(1)
                // 142 gives a five-character method name, read from start 76 or 0x30 = 124.
                decodeString(142, (key or 0x30).toShort(), table[34].toShort(), decodedMethod)
                val methodName = decodedMethod[0] as String
                val parameterTypes = arrayOfNulls<Class<*>>(1)
                val decodedParameter = arrayOfNulls<Any>(1)
                decodeString(classNameSize, (key or 0x21).toShort(), table[40].toShort(), decodedParameter)
                parameterTypes[0] = Class.forName(decodedParameter[0] as String)
                // encodedProgram is the receiver and separator the single argument; the result is
                // cast to an array.
                targetClass.getMethod(methodName, *parameterTypes).invoke(encodedProgram, *splitArgs) as Array<*>
            } catch (e: Throwable) {
                // Reflective failures carry the real error as cause; it is thrown when present,
                // otherwise the caught exception itself.
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }

            // Empty parts produce an empty code array, and the first dispatch then fails indexing
            // codes[0], outside the recovery range.
            val codes = IntArray(parts.size)
            for (index in parts.indices) {
                val part = parts[index]
                val code = try {
                    val parseArgs = arrayOf<Any?>(part)
                    val currentTable = cipherTable!!
                    val decodedClass = arrayOfNulls<Any>(1)
                    // Size 130 gives a 17-character class name, decoded twice with the same start
                    // 128 and seed, so the static converter and the Int getter come from one
                    // class.
                    decodeString(130, 128, currentTable[40].toShort(), decodedClass)
                    val parserClass = Class.forName(decodedClass[0] as String)
                    val decodedMethod = arrayOfNulls<Any>(1)
                    // 140 gives a seven-character converter name; checkReaderHealth's boxing
                    // branch decodes this same name and looks it up with a boolean parameter.
                    decodeString(140, 144, currentTable[33].toShort(), decodedMethod)
                    val methodName = decodedMethod[0] as String
                    val parameterTypes = arrayOfNulls<Class<*>>(1)
                    val decodedParameter = arrayOfNulls<Any>(1)
                    decodeString(classNameSize, (cipherKey or 0x21).toShort(), currentTable[40].toShort(), decodedParameter)
                    parameterTypes[0] = Class.forName(decodedParameter[0] as String)
                    val parsed = parserClass.getMethod(methodName, *parameterTypes).invoke(null, *parseArgs)
                    val decodedValueClass = arrayOfNulls<Any>(1)
                    decodeString(130, 128, currentTable[40].toShort(), decodedValueClass)
                    val valueClass = Class.forName(decodedValueClass[0] as String)
                    val decodedValueMethod = arrayOfNulls<Any>(1)
                    // 139 gives an eight-character getter name; its seed is the negated
                    // cipherTable[27] truncated to a byte.
                    decodeString(139, 150, (-currentTable[27]).toByte().toShort(), decodedValueMethod)
                    // A getter returning anything other than an Int fails the cast with
                    // ClassCastException.
                    valueClass.getMethod(decodedValueMethod[0] as String).invoke(parsed) as Int
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
                codes[index] = code
            }

            // Runs the virtualized instructions; each dispatch code selects the next step.
            var dir = 0
            // dir starts at 0 and moves to next unless a branch jumps or recovery redirects it.
            while (true) {
                val next = dir + 1
                try {
                    // Branches are keyed on the Int returned by execute; values without a branch,
                    // including every non-negative one, just advance to next.
                    when (backreader_release.execute(codes[dir])) {
                        -20 -> {
                            dir = 41
                            continue
                        }
                        -19 -> {
                            // Code 26's result: the test reduces to result == 1, which resumes at
                            // 34; any other value resumes at 1.
                            backreader_release.execute(26)
                            val result = backreader_release.result
                            if (result != 0 && result == 1) {
                                dir = 34
                                continue
                            }
                            dir = 1
                            continue
                        }
                        -18 -> {
                            // Replaces operand with the hash code of objectRegister after codes 3
                            // and 4; a null objectRegister throws NullPointerException, which the
                            // catch below then handles.
                            backreader_release.operand = 1
                            backreader_release.execute(3)
                            backreader_release.execute(4)
                            backreader_release.operand = backreader_release.objectRegister!!.hashCode()
                            backreader_release.execute(5)
                        }
                        -17 -> {
                            // Throws the Throwable left by code 9 inside the try, so it may still
                            // be recovered when next lies in 37 to 41.
                            backreader_release.execute(9)
                            throw backreader_release.objectRegister as Throwable
                        }
                        -16 -> {
                            dir = 42
                            continue
                        }
                        -15 -> {
                            dir = 44
                            continue
                        }
                        -14 -> {
                            // Code 24 is a zero test: 0 jumps to 32, otherwise execution advances.
                            backreader_release.execute(24)
                            if (backreader_release.result == 0) {
                                dir = 32
                                continue
                            }
                        }
                        -13 -> {
                            // Stores the result of code 6 in pendingResultFlag, which the -7
                            // branch later pushes back.
                            backreader_release.operand = 1
                            backreader_release.execute(3)
                            backreader_release.execute(6)
                            pendingResultFlag = backreader_release.result
                        }
                        -12 -> {
                            // Pushes lastResultFlag, which this loop's -8 branch and
                            // checkReaderHealth's -10 branch both overwrite.
                            backreader_release.operand = lastResultFlag
                            backreader_release.execute(5)
                        }
                        -11 -> {
                            dir = 8
                            continue
                        }
                        -10 -> {
                            dir = 22
                            continue
                        }
                        -9 -> {
                            // Code 15 as a zero test: 0 jumps to 21.
                            backreader_release.execute(15)
                            if (backreader_release.result == 0) {
                                dir = 21
                                continue
                            }
                        }
                        -8 -> {
                            // Stores the result of code 6 in lastResultFlag, a field
                            // checkReaderHealth writes too.
                            backreader_release.operand = 1
                            backreader_release.execute(3)
                            backreader_release.execute(6)
                            lastResultFlag = backreader_release.result
                        }
                        -7 -> {
                            // Pushes pendingResultFlag, 1 until a -13 branch overwrites it.
                            backreader_release.operand = pendingResultFlag
                            backreader_release.execute(5)
                        }
                        -6 -> {
                            // The normal exit: returns objectRegister after code 9, without a
                            // cast.
                            backreader_release.execute(9)
                            return backreader_release.objectRegister
                        }
                        -5 -> {
                            dir = 23
                            continue
                        }
                        -4 -> {
                            dir = 10
                            continue
                        }
                        -3 -> {
                            // operand 2 announces two values; the first, cast to
                            // HealthCheckServiceApi, is the receiver and the second, cast to
                            // ReaderJobState?, the state; the Boolean? from checkReaderHealth goes
                            // back through input and code 1.
                            backreader_release.operand = 2
                            backreader_release.execute(3)
                            backreader_release.execute(4)
                            val target = backreader_release.objectRegister as HealthCheckServiceApi
                            backreader_release.execute(4)
                            backreader_release.input =
                                target.checkReaderHealth(backreader_release.objectRegister as ReaderJobState?)
                            backreader_release.execute(1)
                        }
                        -2 -> {
                            // Passes the single value through input after casting it to
                            // ReaderJobState?, so a value of any other non-null type throws
                            // ClassCastException.
                            backreader_release.operand = 1
                            backreader_release.execute(3)
                            backreader_release.execute(4)
                            backreader_release.input = backreader_release.objectRegister as ReaderJobState?
                            backreader_release.execute(1)
                        }
                        -1 -> {
                            dir = 5
                            continue
                        }
                    }
                    // Only non-jumping branches reach this.
                    dir = next
                } catch (e: Throwable) {
                    // Failures at codes 36 to 40 (next 37 to 41) are recovered: the exception goes
                    // into input, code 29 runs, and dispatch resumes at 33; all others propagate
                    // unchanged.
                    if (next < 37 || next > 41) {
                        throw e
                    }
                    backreader_release.input = e
                    backreader_release.execute(29)
                    dir = 33
                }
            }
        }

        /**
         * Runs this object's second program on a ReaderJobState and returns the Boolean? left by
         * code 9; there is no catch around its dispatch, so every failure while stepping
         * propagates to the caller, where invoke's range may still recover it.
         */
        fun checkReaderHealth(state: ReaderJobState?): Boolean? {
            val backreader_release = getPinJobCallBackreader_release(this, state)
            val table = cipherTable!!
            // The program length comes from cipherTable[197] and the start from cipherTable[33],
            // the byte invoke uses as its length; the seed is that start OR 0x49, truncated to a
            // byte.
            val size = table[197].toShort()
            val start = table[33].toShort()
            val decodedProgram = arrayOfNulls<Any>(1)
            decodeString(size, start, (start.toInt() or 0x49).toByte().toShort(), decodedProgram)
            val encodedProgram = decodedProgram[0] as String
            val key = cipherKey
            val decodedSeparator = arrayOfNulls<Any>(1)
            // Same arguments as invoke's, so both methods pass the same one-character argument to
            // the reflective call.
            decodeString(146, (key or 0x21).toShort(), (key - 2).toByte().toShort(), decodedSeparator)
            val separator = decodedSeparator[0] as String

            val classNameSize: Short = 131
            val parts = try {
                val splitArgs = arrayOf<Any?>(separator)
                val decodedClass = arrayOfNulls<Any>(1)
                decodeString(classNameSize, (key or 0x21).toShort(), table[40].toShort(), decodedClass)
                val targetClass = Class.forName(decodedClass[0] as String)
                val decodedMethod = arrayOfNulls<Any>(1)
                decodeString(142, (key or 0x30).toShort(), table[34].toShort(), decodedMethod)
                val methodName = decodedMethod[0] as String
                val parameterTypes = arrayOfNulls<Class<*>>(1)
                val decodedParameter = arrayOfNulls<Any>(1)
                decodeString(classNameSize, (key or 0x21).toShort(), table[40].toShort(), decodedParameter)
                parameterTypes[0] = Class.forName(decodedParameter[0] as String)
                // The decoded program is the receiver and the one-character string the argument,
                // exactly as in invoke.
                targetClass.getMethod(methodName, *parameterTypes).invoke(encodedProgram, *splitArgs) as Array<*>
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }

            val codes = IntArray(parts.size)
            for (index in parts.indices) {
                val part = parts[index]
                val code = try {
                    val parseArgs = arrayOf<Any?>(part)
                    val currentTable = cipherTable!!
                    val decodedClass = arrayOfNulls<Any>(1)
                    decodeString(130, 128, currentTable[40].toShort(), decodedClass)
                    val parserClass = Class.forName(decodedClass[0] as String)
                    val decodedMethod = arrayOfNulls<Any>(1)
                    decodeString(140, 144, currentTable[33].toShort(), decodedMethod)
                    val methodName = decodedMethod[0] as String
                    val parameterTypes = arrayOfNulls<Class<*>>(1)
                    val decodedParameter = arrayOfNulls<Any>(1)
                    decodeString(classNameSize, (cipherKey or 0x21).toShort(), currentTable[40].toShort(), decodedParameter)
                    parameterTypes[0] = Class.forName(decodedParameter[0] as String)
                    val parsed = parserClass.getMethod(methodName, *parameterTypes).invoke(null, *parseArgs)
                    val decodedValueClass = arrayOfNulls<Any>(1)
                    decodeString(130, 128, currentTable[40].toShort(), decodedValueClass)
                    val valueClass = Class.forName(decodedValueClass[0] as String)
                    val decodedValueMethod = arrayOfNulls<Any>(1)
                    decodeString(139, 150, (-currentTable[27]).toByte().toShort(), decodedValueMethod)
                    valueClass.getMethod(decodedValueMethod[0] as String).invoke(parsed) as Int
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
                codes[index] = code
            }

            // Runs the virtualized instructions; each dispatch code selects the next step.
            var pc = 0
            while (true) {
                val next = pc + 1
                // No try here: any exception from execute or from a branch leaves
                // checkReaderHealth directly.
                when (backreader_release.execute(codes[pc])) {
                    -16 -> {
                        pc = 11
                        continue
                    }
                    -15 -> {
                        pc = 34
                        continue
                    }
                    -14 -> {
                        // Code 15 zero test: 0 jumps to 33; the -11 branch repeats it with target
                        // 22.
                        backreader_release.execute(15)
                        if (backreader_release.result == 0) {
                            pc = 33
                            continue
                        }
                    }
                    -13 -> {
                        pc = 1
                        continue
                    }
                    -12 -> {
                        pc = 23
                        continue
                    }
                    -11 -> {
                        backreader_release.execute(15)
                        if (backreader_release.result == 0) {
                            pc = 22
                            continue
                        }
                    }
                    -10 -> {
                        // Writes lastResultFlag, the field invoke's -12 branch pushes, so a health
                        // check changes what invoke pushes later.
                        backreader_release.operand = 1
                        backreader_release.execute(3)
                        backreader_release.execute(6)
                        lastResultFlag = backreader_release.result
                    }
                    -9 -> {
                        // Pushes pendingResultFlag, which only invoke writes.
                        backreader_release.operand = pendingResultFlag
                        backreader_release.execute(5)
                    }
                    -8 -> {
                        // The normal exit: objectRegister cast to Boolean?; null passes through,
                        // other types throw ClassCastException.
                        backreader_release.execute(9)
                        return backreader_release.objectRegister as Boolean?
                    }
                    -7 -> {
                        pc = 13
                        continue
                    }
                    -6 -> {
                        pc = 24
                        continue
                    }
                    -5 -> {
                        // Code 6's result becomes a boolean, non-zero meaning true, then is boxed
                        // by a static call on a 17-character class decoded at start 76 or 0x91 =
                        // 221; the method name is the converter name from the conversion loop,
                        // looked up with a primitive boolean parameter.
                        backreader_release.operand = 1
                        backreader_release.execute(3)
                        backreader_release.execute(6)
                        val flag = backreader_release.result != 0
                        val boxed = try {
                            val boxArgs = arrayOf<Any?>(flag)
                            val currentTable = cipherTable!!
                            val decodedClass = arrayOfNulls<Any>(1)
                            decodeString(130, (cipherKey or 0x91).toShort(), currentTable[40].toShort(), decodedClass)
                            val boxClass = Class.forName(decodedClass[0] as String)
                            val decodedMethod = arrayOfNulls<Any>(1)
                            decodeString(140, 144, currentTable[33].toShort(), decodedMethod)
                            boxClass.getMethod(decodedMethod[0] as String, Boolean::class.javaPrimitiveType)
                                .invoke(null, *boxArgs)
                        } catch (e: Throwable) {
                            val cause = e.cause
                            if (cause != null) {
                                throw cause
                            }
                            throw e
                        }
                        backreader_release.input = boxed
                        backreader_release.execute(1)
                    }
                    -4 -> {
                        // Reports through operand whether the value is a
                        // ReaderJobState.Reader.Error: 1 if so, 0 otherwise, including null.
                        backreader_release.operand = 1
                        backreader_release.execute(3)
                        backreader_release.execute(4)
                        backreader_release.operand =
                            if (backreader_release.objectRegister is ReaderJobState.Reader.Error) {
                                1
                            } else {
                                0
                            }
                        backreader_release.execute(5)
                    }
                    -3 -> {
                        // Takes two values and passes them, in order, to a static two-parameter
                        // method whose return value is discarded; the owner class name has 30
                        // characters (size 117) and the method name 21 (size 76 or 0x32 = 126,
                        // seed 76 ushr 2 = 19).
                        backreader_release.operand = 2
                        backreader_release.execute(3)
                        backreader_release.execute(4)
                        val firstArgument = backreader_release.objectRegister
                        backreader_release.execute(4)
                        val secondArgument = backreader_release.objectRegister
                        try {
                            val callArgs = arrayOfNulls<Any>(2)
                            callArgs[1] = secondArgument
                            callArgs[0] = firstArgument
                            val currentTable = cipherTable!!
                            val decodedClass = arrayOfNulls<Any>(1)
                            decodeString(117, 157, currentTable[28].toShort(), decodedClass)
                            val targetClass = Class.forName(decodedClass[0] as String)
                            val currentKey = cipherKey
                            val decodedMethod = arrayOfNulls<Any>(1)
                            decodeString((currentKey or 0x32).toShort(), 186, (currentKey ushr 2).toByte().toShort(), decodedMethod)
                            val methodName = decodedMethod[0] as String
                            val parameterTypes = arrayOfNulls<Class<*>>(2)
                            val decodedFirstType = arrayOfNulls<Any>(1)
                            // The first parameter type uses start 76 or 0x82 = 206; the second
                            // uses start 109 like the types above, so it is the class of the
                            // reflective call's parameter.
                            decodeString(classNameSize, (currentKey or 0x82).toShort(), currentTable[40].toShort(), decodedFirstType)
                            parameterTypes[0] = Class.forName(decodedFirstType[0] as String)
                            val decodedSecondType = arrayOfNulls<Any>(1)
                            decodeString(classNameSize, (currentKey or 0x21).toShort(), currentTable[40].toShort(), decodedSecondType)
                            parameterTypes[1] = Class.forName(decodedSecondType[0] as String)
                            targetClass.getMethod(methodName, *parameterTypes).invoke(null, *callArgs)
                        } catch (e: Throwable) {
                            val cause = e.cause
                            if (cause != null) {
                                throw cause
                            }
                            throw e
                        }
                    }
                    -2 -> {
                        backreader_release.input = ""
                        backreader_release.execute(1)
                    }
                    -1 -> {
                        pc = 8
                        continue
                    }
                }
                // Advances when no branch jumped.
                pc = next
            }
        }
    }

    /**
     * An internal singleton function object over PinJobState that pairs invoke with checkState;
     * strings come from encodedData through decodeString, opcodes are built by loadOpcodes, and
     * both methods step through them on an Interpreter made for the call. resultFlag and
     * registerSeed live on the object, so they persist across calls.
     */
    internal object linkProfile : Lambda<Any?>(1), Function1<Any?, Any?> {

        /**
         * Declared before the init block so the 123 set by initEncodedData survives; a declaration
         * after the block would reset it to 0.
         */
        private var decodeKey: Int = 0

        private var encodedData: ByteArray? = null

        init {
            initEncodedData()
        }

        /**
         * Initialized after the init block, to 0; the -7 branch of invoke and the -12 branch of
         * checkState push it.
         */
        private var registerSeed: Int = 0

        /**
         * Starts at 1; invoke's -8 branch and checkState's -13 branch overwrite it.
         */
        private var resultFlag: Int = 1

        /**
         * Installs the table and sets decodeKey to 123; invoke masks the key with 0x1df and
         * loadOpcodes with 0x1ce.
         */
        private fun initEncodedData() {
            encodedData = byteArrayOf(42, 38, 105, -54, 5, -4, 7, -5, 2, 6, -5, 2, 7, -6, 7, -5, 2, 8, -7, 2, 9, -8, 2, 10,
                                    -9, 2, 11, -10, 2, 12, -11, 2, 13, -12, 12, -10, 13, -11, 2, 5, 0, -3, 6, 0, -3, 2,
                                    5, 1, -4, 2, 5, 2, -5, 6, 1, -4, 6, 2, -5, 6, 3, -6, 2, 5, 3, -6, 12, -10, 6, 3, -6,
                                    2, 5, 4, -7, 2, 5, 5, -8, 2, 5, 6, -9, 2, 5, 7, -10, 6, 0, -3, 6, 5, -8, 2, 5, 8, -11,
                                    6, 6, -9, 2, 5, 1, -4, 2, 5, 9, -12, 6, 8, -11, 2, 6, -1, -3, 6, 9, -12, 2, 6, -1, -8,
                                    22, -20, -50, 63, -10, 14, -6, -56, 38, 34, -1, -8, 6, -6, -2, -3, -2, 12, -8, 22, -20,
                                    -50, 63, -10, 14, -6, -56, 28, 38, 7, -14, 3, -1, 14, -20, 12, 10, -15, -21, 24, 6, 7,
                                    -29, 12, 12, 10, -15, 5, 6, -7, -2, 6, -63, 61, 13, -8, -62, 60, 6, 7, -14, 14, -3,
                                    -12, 12, -61, 28, 38, 7, -1, -8, 6, 6, -9, -5, 17, 6, -2, -1, 9, -28, 34, 6, -37, 40,
                                    -8, 1, -27, 18, 18, -16, 13, -7, 16, -14, 14, -8, 22, -20, -50, 63, -10, 14, -6, -56,
                                    34, 20, 9, -4, -1, 18, 18, -12, -31, 45, 5, -19, 12, -8, 22, -20, -50, 63, -10, 14,
                                    -6, -56, 21, 46, 1, -2, -6, -3, 14, 5, -4, 7, 0, -4, 7, -5, 2, 6, -5, 2, 7, -6, 2, 8,
                                    -7, 7, 1, -5, 7, 2, -6, 2, 9, -8, 6, 0, -3, 2, 10, -9, 2, 11, -10, 7, 3, -7, 7, 4, -8,
                                    2, 12, -11, 7, 5, -9, 2, 13, -12, 2, 5, 0, -3, 2, 5, 1, -4, 2, 5, 1, -4, 2, 11, -10,
                                    7, 6, -10, 7, 4, -8, 2, 12, -11, 7, 5, -9, 2, 5, 2, -5, 2, 5, 3, -6, 2, 5, 4, -7, 2, 5,
                                    4)
            decodeKey = 123
        }

        // Rebuilds a string from running deltas stored in encodedData, starting at the given position.
        private fun decodeString(count: Short, base: Short, position: Int, out: Array<Any?>): Unit {
            var index = position + 4
            var value = base + 44
            val data = encodedData
            val length = count + 1
            val decoded = ByteArray(length)
            var i: Int
            // With no table the first value is length + position + 3, and any request longer than
            // one character fails on data!! for the second byte.
            if (data == null) {
                val first = index
                i = 0
                index++
                value = length + first - 1
            } else {
                i = 0
            }
            while (true) {
                decoded[i] = value.toByte()
                if (++i == length) {
                    // Each byte becomes one char with a zero high byte.
                    out[0] = String(CharArray(length) { (decoded[it].toInt() and 0xff).toChar() })
                    return
                }
                val step = data!![index]
                index++
                value = value + step - 1
            }
        }

        /**
         * Widens the byte count and base to Short before decoding; negative bytes stay negative,
         * so a count byte of -1 fails as described for decodeString.
         */
        private fun decode(count: Byte, base: Byte, position: Int): String {
            val decodedChars = arrayOfNulls<Any?>(1)
            decodeString(count.toShort(), base.toShort(), position, decodedChars)
            return decodedChars[0] as String
        }

        // Splits the decoded program text reflectively and turns every part into an opcode.
        private fun loadOpcodes(programText: String, programArgument: String): IntArray {
            val data = encodedData!!
            val parts = try {
                // Class name: the count is the negated byte at 159, the base the negated byte at
                // 178, position 117; the parameter type below repeats these arguments.
                val targetClass = Class.forName(decode((-data[159]).toByte(), (-data[178]).toByte(), 117))
                // The method name's base is the byte at 73 OR 0x43, its count the byte at 73
                // itself.
                val methodName = decode(data[73], (data[73].toInt() or 0x43).toByte(), 132)
                val paramType = Class.forName(decode((-data[159]).toByte(), (-data[178]).toByte(), 117))
                targetClass.getMethod(methodName, paramType).invoke(programText, programArgument) as Array<*>
            } catch (e: Throwable) {
                // Rethrows the reflective call's underlying cause when it has one.
                throw e.cause ?: e
            }
            val opcodes = IntArray(parts.size)
            for (index in parts.indices) {
                val part = parts[index]
                opcodes[index] = try {
                    val table = encodedData!!
                    val targetClass = Class.forName(decode(table[215], (-table[178]).toByte(), 136))
                    // decodeKey 123 and 0x1ce = 74 is the base of the converter name; checkState's
                    // boxing branch decodes this same name.
                    val methodName = decode(table[9], (decodeKey and 0x1ce).toByte(), 152)
                    val paramType = Class.forName(decode((-table[159]).toByte(), (-table[178]).toByte(), 117))
                    val converted = targetClass.getMethod(methodName, paramType).invoke(null, part)
                    // Same arguments as the converter's class, so the Int getter is looked up on
                    // that class.
                    val resultClass = Class.forName(decode(table[215], (-table[178]).toByte(), 136))
                    resultClass.getMethod(decode(table[6], table[175], 158)).invoke(converted) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            return opcodes
        }

        /**
         * Builds the opcodes and steps through them with no catch, so any failure, including one
         * from checkState, leaves invoke unchanged; the program text has 92 characters because
         * decodeKey and 0x1df = 91 is the count.
         */
        override operator fun invoke(p1: Any?): Any? {
            val interpreter = Interpreter(this, p1)
            val key = (decodeKey and 0x1df).toByte()
            val data = encodedData!!
            val programText = decode(key, data[47], 252)
            val argumentKey = data[40]
            // The argument uses the byte at 40 as both count and base, and that byte OR 0x75 as
            // the position; checkState decodes the same argument.
            val programArgument = decode(argumentKey, argumentKey, (argumentKey.toInt() or 0x75).toShort().toInt())
            val opcodes = loadOpcodes(programText, programArgument)

            var pc = 0
            while (true) {
                val next = pc + 1
                // Results without a branch, including every non-negative one, advance to next.
                when (interpreter.execute(opcodes[pc])) {
                    -14 -> { pc = 9; continue }
                    -13 -> { pc = 28; continue }
                    -12 -> {
                        // Code 14 zero test: 0 jumps to 27; the -9 branch repeats it with target
                        // 18.
                        interpreter.execute(14)
                        if (interpreter.intResult == 0) {
                            pc = 27
                            continue
                        }
                    }
                    -11 -> { pc = 1; continue }
                    -10 -> { pc = 19; continue }
                    -9 -> {
                        interpreter.execute(14)
                        if (interpreter.intResult == 0) {
                            pc = 18
                            continue
                        }
                    }
                    -8 -> {
                        // Stores code 6's result in resultFlag after setting intRegister to 1 and
                        // running 3.
                        interpreter.intRegister = 1
                        interpreter.execute(3)
                        interpreter.execute(6)
                        resultFlag = interpreter.intResult
                    }
                    -7 -> {
                        // Pushes registerSeed, 0 from object initialization unless reassigned.
                        interpreter.intRegister = registerSeed
                        interpreter.execute(5)
                    }
                    -6 -> {
                        // The normal exit, returning objectResult after code 9 without a cast.
                        interpreter.execute(9)
                        return interpreter.objectResult
                    }
                    -5 -> { pc = 11; continue }
                    -4 -> { pc = 20; continue }
                    -3 -> {
                        // Two values: a linkProfile receiver and a PinJobState?; checkState's
                        // Boolean? goes back through objectRegister and code 1, and a receiver of
                        // another type throws ClassCastException.
                        interpreter.intRegister = 2
                        interpreter.execute(3)
                        interpreter.execute(4)
                        val target = interpreter.objectResult as linkProfile
                        interpreter.execute(4)
                        interpreter.objectRegister = target.checkState(interpreter.objectResult as PinJobState?)
                        interpreter.execute(1)
                    }
                    -2 -> {
                        // Passes the value back cast to PinJobState?, so a non-null value of
                        // another type throws ClassCastException.
                        interpreter.intRegister = 1
                        interpreter.execute(3)
                        interpreter.execute(4)
                        interpreter.objectRegister = interpreter.objectResult as PinJobState?
                        interpreter.execute(1)
                    }
                    -1 -> { pc = 6; continue }
                }
                pc = next
            }
        }

        /**
         * Decodes a 118-character program (count 117) at the position given by the byte at 40,
         * with the same argument as invoke, and steps through it; unlike invoke it has a recovery
         * range.
         */
        fun checkState(state: PinJobState?): Boolean? {
            val interpreter = Interpreter(this, state)
            val data = encodedData!!
            val programText = decode(117.toByte(), data[47], data[40].toInt())
            val argumentKey = data[40]
            val programArgument = decode(argumentKey, argumentKey, (argumentKey.toInt() or 0x75).toShort().toInt())
            val opcodes = loadOpcodes(programText, programArgument)

            var pc = 0
            while (true) {
                val next = pc + 1
                try {
                    when (interpreter.execute(opcodes[pc])) {
                        -20 -> { pc = 32; continue }
                        -19 -> {
                            // Code 17: a non-zero result jumps to 27, zero to 14.
                            interpreter.execute(17)
                            if (interpreter.intResult != 0) {
                                pc = 27
                                continue
                            }
                            pc = 14
                            continue
                        }
                        -18 -> {
                            // Hash code of objectResult after codes 3 and 4; null throws
                            // NullPointerException.
                            interpreter.intRegister = 1
                            interpreter.execute(3)
                            interpreter.execute(4)
                            interpreter.intRegister = interpreter.objectResult!!.hashCode()
                            interpreter.execute(5)
                        }
                        -17 -> {
                            // Throws the Throwable from code 9 inside the try, so a throw from a
                            // guarded step is recovered.
                            interpreter.execute(9)
                            throw interpreter.objectResult as Throwable
                        }
                        -16 -> { pc = 33; continue }
                        -15 -> { pc = 35; continue }
                        -14 -> {
                            // Code 14 zero test: 0 goes to 25, otherwise to next.
                            interpreter.execute(14)
                            if (interpreter.intResult == 0) {
                                pc = 25
                                continue
                            }
                            pc = next
                            continue
                        }
                        -13 -> {
                            // resultFlag is shared with invoke's -8 branch.
                            interpreter.intRegister = 1
                            interpreter.execute(3)
                            interpreter.execute(6)
                            resultFlag = interpreter.intResult
                        }
                        -12 -> {
                            // Pushes registerSeed, the same value invoke's -7 branch pushes.
                            interpreter.intRegister = registerSeed
                            interpreter.execute(5)
                        }
                        -11 -> {
                            // Returns objectResult cast to Boolean?; a ClassCastException from
                            // that cast is itself subject to the recovery range.
                            interpreter.execute(9)
                            return interpreter.objectResult as Boolean?
                        }
                        -10 -> { pc = 1; continue }
                        -9 -> { pc = 16; continue }
                        -8 -> {
                            // Boxes code 6's result as a boolean, non-zero meaning true, through a
                            // static method whose name equals loadOpcodes' converter name, on a
                            // class decoded at position 236 rather than 136.
                            interpreter.intRegister = 1
                            interpreter.execute(3)
                            interpreter.execute(6)
                            val flag = interpreter.intResult != 0
                            val boxed = try {
                                val table = encodedData!!
                                val targetClass = Class.forName(decode(table[215], (-table[178]).toByte(), 236))
                                val methodName = decode(table[9], (decodeKey and 0x1ce).toByte(), 152)
                                targetClass.getMethod(methodName, Boolean::class.javaPrimitiveType).invoke(null, flag)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            interpreter.objectRegister = boxed
                            interpreter.execute(1)
                        }
                        -7 -> {
                            // Calls a static two-parameter method with two values taken from the
                            // interpreter and turns its Boolean result into 1 or 0 in intRegister;
                            // a null or non-Boolean return fails the cast and is rethrown as is.
                            interpreter.intRegister = 2
                            interpreter.execute(3)
                            interpreter.execute(4)
                            val first = interpreter.objectResult
                            interpreter.execute(4)
                            val second = interpreter.objectResult
                            val result = try {
                                val table = encodedData!!
                                val targetClass = Class.forName(decode((-table[164]).toByte(), table[125], 165))
                                val methodName = decode(table[6], 53.toByte(), 229)
                                // Both parameter types are decoded with identical arguments, so
                                // the method takes two values of one class; the -3 branch uses the
                                // same owner class and first type.
                                val firstType = Class.forName(decode((-table[159]).toByte(), (-table[178]).toByte(), 214))
                                val secondType = Class.forName(decode((-table[159]).toByte(), (-table[178]).toByte(), 214))
                                if (targetClass.getMethod(methodName, firstType, secondType)
                                        .invoke(null, first, second) as Boolean) 1 else 0
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            interpreter.intRegister = result
                            interpreter.execute(5)
                        }
                        -6 -> {
                            interpreter.intRegister = 1
                            interpreter.execute(3)
                            interpreter.execute(4)
                            // This cast is non-null, so a null or non-WeldaRiaError value throws
                            // instead of producing an Error state.
                            val error = interpreter.objectResult as WeldaRiaError
                            interpreter.objectRegister = PinJobState.Pin.Error(error)
                            interpreter.execute(1)
                        }
                        -5 -> {
                            // Passes the value cast to WeldaRiaError?; null is allowed here,
                            // unlike in the -6 branch.
                            interpreter.intRegister = 1
                            interpreter.execute(3)
                            interpreter.execute(4)
                            interpreter.objectRegister = interpreter.objectResult as WeldaRiaError?
                            interpreter.execute(1)
                        }
                        -4 -> {
                            // Pushes the TransactionCancelledError object through objectRegister
                            // and code 1.
                            interpreter.objectRegister = WeldaRiaError.TransactionCancelledError
                            interpreter.execute(1)
                        }
                        -3 -> {
                            // Same owner class as -7 but a different method name, whose count is
                            // the byte at 228 and base that byte OR 0x23; the return value is
                            // dropped, and the second type matches loadOpcodes' parameter type at
                            // position 117.
                            interpreter.intRegister = 2
                            interpreter.execute(3)
                            interpreter.execute(4)
                            val first = interpreter.objectResult
                            interpreter.execute(4)
                            val second = interpreter.objectResult
                            try {
                                val table = encodedData!!
                                val targetClass = Class.forName(decode((-table[164]).toByte(), table[125], 165))
                                val methodName = decode(table[228], (table[228].toInt() or 0x23).toByte(), 194)
                                val firstType = Class.forName(decode((-table[159]).toByte(), (-table[178]).toByte(), 214))
                                val secondType = Class.forName(decode((-table[159]).toByte(), (-table[178]).toByte(), 117))
                                targetClass.getMethod(methodName, firstType, secondType).invoke(null, first, second)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                        }
                        -2 -> {
                            interpreter.objectRegister = ""
                            interpreter.execute(1)
                        }
                        -1 -> { pc = 11; continue }
                    }
                } catch (e: Throwable) {
                    // Only instructions 27 to 31 are guarded; their failures are handed to the handler at 26.
                    if (next < 28 || next > 32) {
                        throw e
                    }
                    // The exception is handed to the interpreter before code 20 runs, and continue
                    // skips the advance so stepping resumes exactly at 26.
                    interpreter.objectRegister = e
                    interpreter.execute(20)
                    pc = 26
                    continue
                }
                // Advances when no branch jumped.
                pc = next
            }
        }
    }

    /**
     * An internal singleton function object over PinJobState with invoke and evaluateState;
     * strings come from encodedTable via decodeString, each method converts reflectively produced
     * parts into codes and steps through them on an Interpreter. stateCode, savedValue and
     * defaultMode live on the object and are used by both methods.
     */
    internal object valueOf : Lambda<Any?>(1), (Any?) -> Any? {
        private var encodedTable: ByteArray? = null
        /**
         * Set to 76 by initTable and used by both methods to derive seeds and starts.
         */
        private var stateCode = 0
        private var savedValue = 0
        private var defaultMode = 0

        /**
         * The init block sets stateCode to 0 and then initTable replaces it with 76, so the order
         * of these two lines decides the final value.
         */
        init {
            stateCode = 0
            initTable()
            savedValue = 0
            defaultMode = 1
        }

        // Rebuilds a string from the table; each byte becomes one char.
        private fun decodeString(s: Short, s1: Short, s2: Short, os: Array<Any?>) {
            var i = 118 - s2
            val table = encodedTable
            var i1 = s1 + 4
            val bs = ByteArray(172 - s)
            val i2 = 171 - s
            run l1@ {
                var i3: Int
                var i4: Int
                if (table == null) {
                    i3 = i2
                    i4 = 0
                } else {
                    val i5 = 0
                    bs[i5] = i.toByte()
                    i4 = i5 + 1
                    // return@l1 leaves only the run block, so a one-character result is still
                    // stored below.
                    if (i5 == i2) return@l1
                    i3 = table[i1].toInt()
                }

                while (true) {
                    i1++
                    i = i + -i3 - 1
                    val i5 = i4
                    bs[i5] = i.toByte()
                    i4 = i5 + 1
                    if (i5 == i2) break
                    i3 = table!![i1].toInt()
                }
            }
            os[0] = String(bs, Charsets.ISO_8859_1)
        }

        /**
         * Installs the table and sets stateCode to 76.
         */
        private fun initTable() {
            encodedTable = byteArrayOf(
                42, 38, 105, -54, -5, 4, -7, 5, -2, -6, 5, -2, -7, 6, -7, 5, -2, -8, 7, -2, -9, 8, -2,
                -10, 9, -12, 10, -13, 11, -2, -11, 10, -14, 12, -2, -12, 11, -2, -13, 12, -6, -1, 4, -6, -2, 5, -6, -3,
                6, -2, -5, 0, 3, -6, -5, 8, -2, -5, -1, 4, -2, -5, -2, 5, -2, -5, -3, 6, -2, -5, -4, 7, -14, 12, -6, -6,
                9, -2, -5, -5, 8, -6, -7, 10, -2, -12, 11, -2, -13, 12, -6, -8, 11, -6, -2, 5, -6, -9, 12, -7, 1, 3, -2,
                -5, 0, 3, -12, 10, -7, 1, 3, -2, -5, -6, 9, -2, -5, -7, 10, -2, -5, -8, 11, -2, -5, -8, 11, -2, -5, -9,
                12, -7, -1, 5, -2, -6, 1, 3, -7, -2, 6, -2, -6, 1, 8, -22, 20, 50, -63, 10, -14, 6, 56, -38, -34, 1, 8,
                -6, 6, 2, 3, 2, -12, 8, -22, 20, 50, -63, 10, -14, 6, 56, -28, -38, -7, 14, -3, 1, -14, 20, -12, -10,
                15, 21, -24, -6, -7, 29, -12, -12, -10, 15, -5, -6, 7, 2, -6, 63, -61, -13, 8, 62, -60, -6, -7, 14, -14,
                3, 12, -12, 61, -28, -38, -7, 1, 8, -6, -6, 9, 5, -17, -6, 2, 1, -9, 28, -34, -6, 37, -40, 8, -1, 27,
                -18, -18, 16, -13, 7, -16, 14, -14, 8, -22, 20, 50, -63, 10, -14, 6, 56, -34, -20, -9, 4, 1, -18, 8,
                -22, 20, 50, -63, 10, -14, 6, 56, -21, -46, -1, 2, 6, 3, -14, -5, 4, -7, -4, 8, -7, 5, -2, -6, 5, -2,
                -7, 6, -2, -8, 7, -12, 10, -12, 10, -7, -5, 9, -2, -9, 8, -14, 12, -2, -10, 9, -2, -11, 10, -7, -6, 10,
                -7, -7, 11, -7, -8, 12, -7, 1, 3, -2, -12, 11, -6, -5, 8, -2, -13, 12, -2, -5, 0, 3, -2, -5, -1, 4, -2,
                -5, -2, 5, -14, 12, -8, 2, 3, -6, -7, 10, -2, -10, 9, -2, -5, -3, 6, -8, 1, 4, -8, 0, 5, -2, -5, -4, 7,
                -12, 10, -7, 1, 3, -2, -5, -5, 8, -2, -5, -6, 9, -2, -5, -7, 10, -2, -5, -2, 5, -7, -4, 8, -7, 5, -2,
                -6, 5, -2, -7, 6, -8, -2, 7, -8, -3, 8, -6, -7, 10, -2, -8, 7, -2, -5, -8, 11, -8, -4, 9, -2, -5, -9,
                12, -8, -5, 10, -2, -5, -9, 12, -2, -6, 1, 3, -8, -6, 11, -2, -6, 0, 4, -8, -7, 12, -2, -6, 0
            )
            stateCode = 76
        }

        /**
         * Same three phases as the sibling objects; the dispatch has two recovery ranges and an
         * indirect jump through target.
         */
        override fun invoke(input: Any?): Any? {
            val engine = Interpreter(this, input)
            val enc = encodedTable!!
            val s = enc[51].toShort()
            val currentState = stateCode
            val os = arrayOfNulls<Any>(1)
            // The program length is the byte at 51, its start that byte OR 0x10c, its seed
            // stateCode - 3, which is 73 after initialization.
            decodeString(s, (s.toInt() or 0x10c).toShort(), (currentState - 3).toByte().toShort(), os)
            val methodA = os[0] as String
            val os1 = arrayOfNulls<Any>(1)
            // Length 171 gives exactly one character, decoded with seed stateCode - 2.
            decodeString(171, 140, (currentState - 2).toByte().toShort(), os1)
            val methodB = os1[0] as String

            val s3: Short = 156
            // 156 and 0x3ef = 140, since 0x3ef lacks the bit worth 16, so the class and parameter
            // names start at table index 144.
            val s4 = (s3.toInt() and 0x3ef).toShort()
            val s5: Short = 155
            // Class and parameter type share length 156, start 140 and seed, so the method takes
            // an argument of its own receiver's class; the method name has 172 - 167 = 5
            // characters.
            val evaluateMethod = try {
                val os4 = arrayOfNulls<Any>(1)
                decodeString(s3, s4, enc[33].toShort(), os4)
                val c = Class.forName(os4[0] as String)
                val os5 = arrayOfNulls<Any>(1)
                decodeString(167, s5, enc[52].toShort(), os5)
                val s6 = os5[0] as String
                val os6 = arrayOfNulls<Any>(1)
                decodeString(s3, s4, enc[33].toShort(), os6)
                val cs = arrayOf<Class<*>>(Class.forName(os6[0] as String))
                c.getMethod(s6, *cs).invoke(methodA, methodB) as Array<*>
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            val code = IntArray(evaluateMethod.size)
            for (index in evaluateMethod.indices) {
                val part = evaluateMethod[index]
                val intValue = try {
                    // s6 = 159, so the converter's class (length 155, 17 characters) starts at
                    // index 163; the getter's class below is decoded identically.
                    val s6 = (s5 + 4).toShort()
                    val enc1 = encodedTable!!
                    val os4 = arrayOfNulls<Any>(1)
                    decodeString(s5, s6, enc1[33].toShort(), os4)
                    val c = Class.forName(os4[0] as String)
                    val s7: Short = 165
                    val os5 = arrayOfNulls<Any>(1)
                    // The converter name: length 165 gives seven characters, start 165 or 0xa =
                    // 175.
                    decodeString(s7, (s7.toInt() or 0xa).toShort(), enc1[51].toShort(), os5)
                    val s8 = os5[0] as String
                    val os6 = arrayOfNulls<Any>(1)
                    decodeString(s3, s4, enc1[33].toShort(), os6)
                    val cs = arrayOf<Class<*>>(Class.forName(os6[0] as String))
                    val boxed = c.getMethod(s8, *cs).invoke(null, part)
                    val os7 = arrayOfNulls<Any>(1)
                    decodeString(s5, s6, enc1[33].toShort(), os7)
                    val c1 = Class.forName(os7[0] as String)
                    val s9: Short = 164
                    val os8 = arrayOfNulls<Any>(1)
                    // The getter name: length 164 gives eight characters, start 164 or 0x11 = 181,
                    // seed the negated byte at 27.
                    decodeString(s9, (s9.toInt() or 0x11).toShort(), (-enc1[27]).toByte().toShort(), os8)
                    c1.getMethod(os8[0] as String).invoke(boxed) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                code[index] = intValue
            }

            // Runs the decoded instruction table; the result of each step picks the next one.
            var ip = 0
            while (true) {
                var next = ip + 1
                try {
                    // Reset to 45 at every step, so the -19 branch always jumps to 45; only -20
                    // changes it, and then jumps at once.
                    var target = 45
                    when (engine.execute(code[ip])) {
                        -21 -> {
                            ip = 50
                            continue
                        }
                        -20 -> {
                            // Code 21's value: the test reduces to value == 93, which goes to 1;
                            // everything else goes to 37.
                            engine.execute(21)
                            val value = engine.intResult
                            target = 37
                            if (value != 66 && value == 93) {
                                target = 1
                            }
                            ip = target
                            continue
                        }
                        -19 -> {
                            ip = target
                            continue
                        }
                        -18 -> {
                            engine.execute(21)
                            // 88 resumes at 23, any other value at 10.
                            ip = if (engine.intResult != 88) 10 else 23
                            continue
                        }
                        -17 -> {
                            ip = 51
                            continue
                        }
                        -16 -> {
                            ip = 53
                            continue
                        }
                        -15 -> {
                            // Code 33: zero goes to 35, non-zero to next.
                            engine.execute(33)
                            ip = if (engine.intResult == 0) 35 else next
                            continue
                        }
                        -14 -> {
                            // Stores code 6's result in savedValue, later pushed by -7 here and by
                            // -9 in evaluateState.
                            engine.operand = 1
                            engine.execute(3)
                            engine.execute(6)
                            savedValue = engine.intResult
                        }
                        -13 -> {
                            // Pushes defaultMode, 1 until the -8 branch here or the -10 branch in
                            // evaluateState stores another value.
                            engine.operand = defaultMode
                            engine.execute(5)
                        }
                        -12 -> {
                            // Throws the Throwable from code 10; it is caught below like any other
                            // failure.
                            engine.execute(10)
                            throw engine.objectResult as Throwable
                        }
                        -11 -> {
                            ip = 46
                            continue
                        }
                        -10 -> {
                            ip = 48
                            continue
                        }
                        -9 -> {
                            // Code 14 zero test: 0 jumps to 21.
                            engine.execute(14)
                            if (engine.intResult == 0) {
                                ip = 21
                                continue
                            }
                        }
                        -8 -> {
                            engine.operand = 1
                            engine.execute(3)
                            engine.execute(6)
                            defaultMode = engine.intResult
                        }
                        -7 -> {
                            engine.operand = savedValue
                            engine.execute(5)
                        }
                        -6 -> {
                            // The normal exit, returning objectResult after code 10 without a
                            // cast.
                            engine.execute(10)
                            return engine.objectResult
                        }
                        -5 -> {
                            ip = 27
                            continue
                        }
                        -4 -> {
                            ip = 12
                            continue
                        }
                        -3 -> {
                            // The receiver is cast to valueOf? and then asserted non-null, so null
                            // throws NullPointerException; the PinJobState? goes to evaluateState
                            // and its Boolean? back through input and code 1.
                            engine.operand = 2
                            engine.execute(3)
                            engine.execute(4)
                            val receiver = engine.objectResult as valueOf?
                            engine.execute(4)
                            engine.input = receiver!!.evaluateState(engine.objectResult as PinJobState?)
                            engine.execute(1)
                        }
                        -2 -> {
                            engine.operand = 1
                            engine.execute(3)
                            engine.execute(4)
                            engine.input = engine.objectResult as PinJobState?
                            engine.execute(1)
                        }
                        -1 -> {
                            ip = 6
                            continue
                        }
                    }
                } catch (e: Throwable) {
                    // Steps inside a protected range continue at their handler with the exception pushed.
                    if (next >= 24 && next <= 27) {
                        // Failures at codes 23 to 26 (next 24 to 27) resume at 22, those at codes
                        // 40 to 44 (next 41 to 45) at 36; the exception goes into input and code
                        // 24 runs either way.
                        next = 22
                    } else {
                        if (next < 41 || next > 45) throw e
                        next = 36
                    }
                    engine.input = e
                    engine.execute(24)
                }
                // Runs after both normal steps and recovery, since the catch rewrites next to the
                // handler position.
                ip = next
            }
        }

        /**
         * Decodes a 141-character program (length 31) starting where invoke's length byte points,
         * with the same one-character argument as invoke, and returns the Boolean? left by code
         * 10.
         */
        fun evaluateState(state: PinJobState?): Boolean? {
            val engine = Interpreter(this, state)
            val enc = encodedTable!!
            val s = enc[51].toShort()
            val os = arrayOfNulls<Any>(1)
            decodeString(31, s, (s.toInt() or 0x49).toByte().toShort(), os)
            val k = os[0] as String
            val b = (stateCode - 2).toByte()
            val os1 = arrayOfNulls<Any>(1)
            decodeString(171, 140, b.toShort(), os1)
            val iclass = os1[0] as String

            val s3: Short = 156
            val s4 = (s3.toInt() and 0x3ef).toShort()
            val s5: Short = 155
            val evaluateMethod = try {
                val os4 = arrayOfNulls<Any>(1)
                decodeString(s3, s4, enc[33].toShort(), os4)
                val c = Class.forName(os4[0] as String)
                val os5 = arrayOfNulls<Any>(1)
                decodeString(167, s5, enc[52].toShort(), os5)
                val s6 = os5[0] as String
                val os6 = arrayOfNulls<Any>(1)
                decodeString(s3, s4, enc[33].toShort(), os6)
                val cs = arrayOf<Class<*>>(Class.forName(os6[0] as String))
                c.getMethod(s6, *cs).invoke(k, iclass) as Array<*>
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            val code = IntArray(evaluateMethod.size)
            for (index in evaluateMethod.indices) {
                val part = evaluateMethod[index]
                val intValue = try {
                    val s6 = (s5 + 4).toShort()
                    val enc1 = encodedTable!!
                    val os4 = arrayOfNulls<Any>(1)
                    decodeString(s5, s6, enc1[33].toShort(), os4)
                    val c = Class.forName(os4[0] as String)
                    val s7: Short = 165
                    val os5 = arrayOfNulls<Any>(1)
                    decodeString(s7, (s7.toInt() or 0xa).toShort(), enc1[51].toShort(), os5)
                    val s8 = os5[0] as String
                    val os6 = arrayOfNulls<Any>(1)
                    decodeString(s3, s4, enc1[33].toShort(), os6)
                    val cs = arrayOf<Class<*>>(Class.forName(os6[0] as String))
                    val boxed = c.getMethod(s8, *cs).invoke(null, part)
                    val os7 = arrayOfNulls<Any>(1)
                    decodeString(s5, s6, enc1[33].toShort(), os7)
                    val c1 = Class.forName(os7[0] as String)
                    val s9: Short = 164
                    val os8 = arrayOfNulls<Any>(1)
                    decodeString(s9, (s9.toInt() or 0x11).toShort(), (-enc1[27]).toByte().toShort(), os8)
                    c1.getMethod(os8[0] as String).invoke(boxed) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                code[index] = intValue
            }

            // Runs the decoded instruction table; the result of each step picks the next one.
            var ip = 0
            while (true) {
                var next = ip + 1
                try {
                    when (engine.execute(code[ip])) {
                        -20 -> {
                            ip = 40
                            continue
                        }
                        -19 -> {
                            // next is set to 11 before testing: value 1 jumps to 23, anything else
                            // falls out of the when and resumes at 11 through next.
                            engine.execute(21)
                            val value = engine.intResult
                            next = 11
                            if (value != 0 && value == 1) {
                                ip = 23
                                continue
                            }
                        }
                        -18 -> {
                            ip = 1
                            continue
                        }
                        -17 -> {
                            ip = 39
                            continue
                        }
                        -16 -> {
                            // Code 14 zero test: 0 jumps to 38; the -11 branch repeats it with
                            // target 21.
                            engine.execute(14)
                            if (engine.intResult == 0) {
                                ip = 38
                                continue
                            }
                        }
                        -15 -> {
                            // Hash code of objectResult into operand; null throws
                            // NullPointerException.
                            engine.operand = 1
                            engine.execute(3)
                            engine.execute(4)
                            engine.operand = engine.objectResult!!.hashCode()
                            engine.execute(5)
                        }
                        -14 -> {
                            engine.execute(10)
                            throw engine.objectResult as Throwable
                        }
                        -13 -> {
                            ip = 41
                            continue
                        }
                        -12 -> {
                            ip = 43
                            continue
                        }
                        -11 -> {
                            engine.execute(14)
                            if (engine.intResult == 0) {
                                ip = 21
                                continue
                            }
                        }
                        -10 -> {
                            // Stores code 6's result in defaultMode, which invoke's -13 branch
                            // pushes.
                            engine.operand = 1
                            engine.execute(3)
                            engine.execute(6)
                            defaultMode = engine.intResult
                        }
                        -9 -> {
                            // Pushes savedValue, which apart from initialization only invoke's -14
                            // branch writes.
                            engine.operand = savedValue
                            engine.execute(5)
                        }
                        -8 -> {
                            // The normal exit: objectResult cast to Boolean?, null passing
                            // through.
                            engine.execute(10)
                            return engine.objectResult as Boolean?
                        }
                        -7 -> {
                            ip = 28
                            continue
                        }
                        -6 -> {
                            ip = 13
                            continue
                        }
                        -5 -> {
                            // Boxes code 6's result as a boolean through the converter name from
                            // the conversion loop (same arguments), looked up on a class starting
                            // at index 256, since 76 or 0xb0 = 252.
                            engine.operand = 1
                            engine.execute(3)
                            engine.execute(6)
                            val z = engine.intResult != 0
                            val o = try {
                                val s6 = (stateCode or 0xb0).toShort()
                                val enc1 = encodedTable!!
                                val os4 = arrayOfNulls<Any>(1)
                                decodeString(s5, s6, enc1[33].toShort(), os4)
                                val c = Class.forName(os4[0] as String)
                                val s7: Short = 165
                                val os5 = arrayOfNulls<Any>(1)
                                decodeString(s7, (s7.toInt() or 0xa).toShort(), enc1[51].toShort(), os5)
                                c.getMethod(os5[0] as String, Boolean::class.javaPrimitiveType).invoke(null, z)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            engine.input = o
                            engine.execute(1)
                        }
                        -4 -> {
                            // 1 in operand when the value is a PinJobState.Pin.Result, 0 for
                            // anything else, null included.
                            engine.operand = 1
                            engine.execute(3)
                            engine.execute(4)
                            engine.operand = if (engine.objectResult is PinJobState.Pin.Result) 1 else 0
                            engine.execute(5)
                        }
                        -3 -> {
                            // Two values go, in order, to a static two-parameter method whose
                            // return is dropped; the owner name has 30 characters, the method name
                            // 21 with seed 76 ushr 2 = 19, the first parameter type starts at 76
                            // or 0xa1 = 237, and the second matches the reflective call's type.
                            engine.operand = 2
                            engine.execute(3)
                            engine.execute(4)
                            val first = engine.objectResult
                            engine.execute(4)
                            val second = engine.objectResult
                            try {
                                val enc1 = encodedTable!!
                                val os4 = arrayOfNulls<Any>(1)
                                decodeString(142, 188, enc1[28].toShort(), os4)
                                val c = Class.forName(os4[0] as String)
                                val currentState = stateCode
                                val os5 = arrayOfNulls<Any>(1)
                                decodeString(151, 217, (currentState ushr 2).toByte().toShort(), os5)
                                val s6 = os5[0] as String
                                val os6 = arrayOfNulls<Any>(1)
                                decodeString(s3, (currentState or 0xa1).toShort(), enc1[33].toShort(), os6)
                                val firstType = Class.forName(os6[0] as String)
                                val os7 = arrayOfNulls<Any>(1)
                                decodeString(s3, s4, enc1[33].toShort(), os7)
                                val cs = arrayOf<Class<*>>(firstType, Class.forName(os7[0] as String))
                                c.getMethod(s6, *cs).invoke(null, first, second)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                        }
                        -2 -> {
                            engine.input = ""
                            engine.execute(1)
                        }
                        -1 -> {
                            ip = 8
                            continue
                        }
                    }
                } catch (e: Throwable) {
                    // Steps inside the protected range continue at the handler with the exception pushed.
                    if (next < 24 || next > 28) throw e
                    engine.input = e
                    engine.execute(24)
                    ip = 22
                    continue
                }
                // Advances when no branch jumped.
                ip = next
            }
        }
    }

    /**
     * A public singleton function object whose invoke and checkState both decode strings from
     * stringTable, convert parts into codes through reflection and step through them on a
     * CoreFrame made for the call. Failures while decoding or converting are captured in a local
     * and rethrown, unwrapped, after the run block; failures during stepping propagate directly
     * unless they fall in the method's recovery range.
     */
    object values : Lambda<Any?>(1), Function1<Any?, Any?> {
        private var stringTable: ByteArray? = null
        /**
         * Set to 154 by initTable.
         */
        private var entryCount = 0
        /**
         * sharedFlag and resultFlag live on the object: invoke stores into resultFlag and pushes
         * sharedFlag, checkState does the reverse, so each method pushes what the other last
         * stored.
         */
        private var sharedFlag = 0
        private var resultFlag = 0

        /**
         * The table is installed first, then the flags get 0 and 1; their declared initializers
         * already ran before this block, in declaration order.
         */
        init {
            initTable()
            sharedFlag = 0
            resultFlag = 1
        }

        // Decodes one entry of the string table into out[0]; each byte is a delta from the previous character.
        private fun decodeString(shift: Int, length: Short, start: Short, out: Array<Any?>) {
            var pos = start + 4
            var acc = 118 - shift
            val count = length + 1
            val table = stringTable
            val bytes = ByteArray(count)
            var index: Int
            // Without a table the first value is start + 4 + 118 - shift - 1, and only a
            // one-character request completes before table!! throws.
            if (table == null) {
                acc = pos + acc - 1
                index = 0
            } else {
                index = 0
            }
            while (true) {
                pos++
                val nextIndex = index + 1
                bytes[index] = acc.toByte()
                if (nextIndex == count) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                acc = acc + table!![pos] - 1
                index = nextIndex
            }
        }

        /**
         * Installs the table and sets entryCount to 154.
         */
        private fun initTable() {
            stringTable = byteArrayOf(29, -127, -46, 6, 5, -4, 6, -4, 2, 6, -5, 2, 7, -6, 6, -4, 2, 8, -7, 2, 9, -8, 2, 10, -9, 12, -10, 13, -11, 2, 11, -10, 6, 0, -3, 2, 12, -11, 2, 13, -12, 6, 1, -4, 6, 2, -5, 2, 5, 0, -3, 6, 3, -6, 2, 5, 1, -4, 2, 5, 2, -5, 2, 5, 3, -6, 2, 5, 3, -6, 2, 13, -12, 6, 5, -8, 6, 6, -9, 6, 7, -10, 6, 8, -11, 2, 5, 0, -3, 6, 3, -6, 2, 5, 4, -7, 2, 5, 5, -8, 2, 5, 6, -9, 2, 5, 7, -10, 6, 0, -3, 6, 9, -12, 7, -1, -3, 2, 12, -11, 2, 5, 8, -11, 7, 1, -5, 2, 5, 9, -12, 7, 2, -6, 2, 5, 9, -8, 22, -20, -50, 63, -10, 14, -6, -56, 38, 34, -1, -8, 6, -6, -2, -3, -2, 12, -8, 22, -20, -50, 63, -10, 14, -6, -56, 28, 38, 7, -14, 3, -1, 14, -20, 12, 10, -15, -21, 24, 6, 7, -29, 12, 12, 10, -15, 5, 6, -7, -2, 6, -63, 61, 13, -8, -62, 60, 6, 7, -14, 14, -3, -12, 12, -61, 28, 38, 7, -1, -8, 6, 6, -9, -5, 17, 6, -2, -1, 9, -28, 34, 6, -37, 40, -8, 1, -27, 18, 18, -16, 13, -7, 16, -14, 14, -8, 22, -20, -50, 63, -10, 14, -6, -56, 34, 20, 9, -4, -1, 18, -8, 22, -20, -50, 63, -10, 14, -6, -56, 21, 46, 1, -2, -6, -3, 14, 5, -4, 7, 4, -8, 2, 6, -5, 2, 7, -6, 2, 8, -7, 12, -10, 6, 8, -11, 7, -1, -3, 2, 9, -8, 6, 0, -3, 2, 10, -9, 2, 11, -10, 7, 5, -9, 7, 6, -10, 6, 6, -9, 6, 7, -10, 6, 8, -11, 2, 12, -11, 6, 3, -6, 2, 13, -12, 2, 5, 0, -3, 2, 5, 1, -4, 2, 5, 2, -5, 7, 8, -12, 6, -4, 2, 6, -5, 2, 7, -6, 8, -2, -3, 2, 8, -7, 2, 5, 3, -6, 7, 1, -5, 2, 5, 4, -7, 7, 2, -6, 2, 5, 4)
            entryCount = 154
        }

        // Builds the opcode list reflectively, then runs it on the frame until an opcode returns or throws.
        override fun invoke(inputObject: Any?): Any? {
            // One CoreFrame per call; only the object-level flags carry over between calls.
            val frame = CoreFrame(this, inputObject)
            val out = arrayOfNulls<Any>(1)
            // shift 73, length 104 and start 260 give a 105-character program text.
            decodeString(73, 104, 260, out)
            var pc = 0
            val s = out[0] as String
            val table = stringTable!!
            val s1 = table[33].toShort()
            val out1 = arrayOfNulls<Any>(1)
            // Length is the byte at 33 and start that byte OR 0x84; checkState decodes the same
            // argument.
            decodeString(74, s1, (s1.toInt() or 0x84).toShort(), out1)
            val s2 = out1[0] as String
            // Holds a setup failure until the run block ends; only the two reflective phases
            // assign it.
            var e: Throwable? = null
            run l1@{
                // Declared outside the try so the conversion loop can reuse 132 as the
                // parameter-type start; it is always 132 once the first reflective call succeeds.
                var s3: Short = 0
                val results: Array<*> = try {
                    val args = arrayOf<Any?>(s2)
                    val b = table[25].toInt()
                    val s4 = (-table[175]).toShort()
                    s3 = 132
                    val nameOut = arrayOfNulls<Any>(1)
                    // Shift is the byte at 25, length the negated byte at 175, start 132; the
                    // parameter type below uses the same three values and so names the same class.
                    decodeString(b, s4, s3, nameOut)
                    val cls = Class.forName(nameOut[0] as String)
                    val b1 = table[52].toInt()
                    val s5 = table[94].toShort()
                    val methodOut = arrayOfNulls<Any>(1)
                    decodeString(b1, s5, 147, methodOut)
                    val methodName = methodOut[0] as String
                    val paramTypes = arrayOfNulls<Class<*>>(1)
                    val b2 = table[25].toInt()
                    val s7 = (-table[175]).toShort()
                    val paramOut = arrayOfNulls<Any>(1)
                    decodeString(b2, s7, s3, paramOut)
                    paramTypes[0] = Class.forName(paramOut[0] as String)
                    // s is the receiver and s2 the single argument; a non-array result fails the
                    // cast and is recorded like any reflective failure.
                    cls.getMethod(methodName, *paramTypes).invoke(s, *args) as Array<*>
                } catch (e1: Throwable) {
                    // return@l1 skips conversion and dispatch and goes straight to the rethrow
                    // after the block.
                    e = e1
                    return@l1
                }
                val codes = IntArray(results.size)
                var index = 0
                // This loop first fills codes one part at a time and, once index reaches the size,
                // falls into dispatch; it is left only by break on a conversion failure.
                while (true) {
                    if (index < results.size) {
                        val item = results[index]
                        val value = try {
                            val args = arrayOf<Any?>(item)
                            val b = table[25].toInt()
                            val s4 = table[231].toShort()
                            val nameOut = arrayOfNulls<Any>(1)
                            // Converter class: shift from the byte at 25, length from the byte at
                            // 231, start that byte OR 0x87; the getter's class below is decoded
                            // identically.
                            decodeString(b, s4, (s4.toInt() or 0x87).toShort(), nameOut)
                            val cls = Class.forName(nameOut[0] as String)
                            val b1 = table[33].toInt()
                            val s5 = table[3].toShort()
                            val methodOut = arrayOfNulls<Any>(1)
                            decodeString(b1, s5, (s5.toInt() or 0xa1).toShort(), methodOut)
                            val methodName = methodOut[0] as String
                            val paramTypes = arrayOfNulls<Class<*>>(1)
                            val b2 = table[25].toInt()
                            val s7 = (-table[175]).toShort()
                            val paramOut = arrayOfNulls<Any>(1)
                            decodeString(b2, s7, s3, paramOut)
                            paramTypes[0] = Class.forName(paramOut[0] as String)
                            val intBox = cls.getMethod(methodName, *paramTypes).invoke(null, *args)
                            val b3 = table[25].toInt()
                            val s8 = table[231].toShort()
                            val resultOut = arrayOfNulls<Any>(1)
                            decodeString(b3, s8, (s8.toInt() or 0x87).toShort(), resultOut)
                            val resultCls = Class.forName(resultOut[0] as String)
                            val b4 = table[27].toInt()
                            val s9 = table[12].toShort()
                            val intMethodOut = arrayOfNulls<Any>(1)
                            // The getter name: shift from the byte at 27, length from the byte at
                            // 12, start 173.
                            decodeString(b4, s9, 173, intMethodOut)
                            resultCls.getMethod(intMethodOut[0] as String).invoke(intBox) as Int
                        } catch (e1: Throwable) {
                            e = e1
                            // break leaves the filling loop, ends the run block and reaches the
                            // rethrow with e set.
                            break
                        }
                        codes[index] = value
                        index++
                        pc = 0
                        continue
                    }
                    while (true) {
                        // Computed before executing so the advance and the recovery check both use
                        // the position after the current code.
                        val nextPc = pc + 1
                        try {
                            when (frame.execute(codes[pc])) {
                                -14 -> {
                                    pc = 29
                                    continue
                                }
                                -13 -> {
                                    // Code 21: the test reduces to flag == 1, which goes to 23;
                                    // other values go to 1.
                                    frame.execute(21)
                                    val flag = frame.intResult
                                    if (flag != 0 && flag == 1) {
                                        pc = 23
                                        continue
                                    }
                                    pc = 1
                                    continue
                                }
                                -12 -> {
                                    // Throws the Throwable from code 9 inside the try, so recovery
                                    // may still catch it.
                                    frame.execute(9)
                                    throw frame.objectResult as Throwable
                                }
                                -11 -> {
                                    pc = 30
                                    continue
                                }
                                -10 -> {
                                    pc = 32
                                    continue
                                }
                                -9 -> {
                                    // Code 28 zero test: 0 jumps to 21.
                                    frame.execute(28)
                                    if (frame.intResult == 0) {
                                        pc = 21
                                        continue
                                    }
                                }
                                -8 -> {
                                    // Stores code 6's result in resultFlag, the value checkState
                                    // pushes.
                                    frame.operand = 1
                                    frame.execute(3)
                                    frame.execute(6)
                                    resultFlag = frame.intResult
                                }
                                -7 -> {
                                    // Pushes sharedFlag, which checkState writes.
                                    frame.operand = sharedFlag
                                    frame.execute(5)
                                }
                                -6 -> {
                                    // The normal exit, returning objectResult without a cast.
                                    frame.execute(9)
                                    return frame.objectResult
                                }
                                -5 -> {
                                    pc = 11
                                    continue
                                }
                                -4 -> {
                                    pc = 9
                                    continue
                                }
                                -3 -> {
                                    // The receiver is cast to values and the state to the non-null
                                    // PinJobState, so a null state throws before checkState is
                                    // reached; the result comes back through inputObject and code
                                    // 2.
                                    frame.operand = 2
                                    frame.execute(3)
                                    frame.execute(4)
                                    val self = frame.objectResult as values
                                    frame.execute(4)
                                    frame.inputObject = self.checkState(frame.objectResult as PinJobState)
                                    frame.execute(2)
                                }
                                -2 -> {
                                    // Passes the value on as a non-null PinJobState through
                                    // inputObject and code 2; null or another type throws.
                                    frame.operand = 1
                                    frame.execute(3)
                                    frame.execute(4)
                                    frame.inputObject = frame.objectResult as PinJobState
                                    frame.execute(2)
                                }
                                -1 -> {
                                    pc = 5
                                    continue
                                }
                                else -> {}
                            }
                            pc = nextPc
                        } catch (e1: Throwable) {
                            // Failures at codes 26 to 28 (nextPc 27 to 29) are handed to the frame
                            // with code 24 and resume at 22; others escape invoke directly,
                            // without the cause unwrapping below.
                            if (nextPc < 27 || nextPc > 29) {
                                throw e1
                            }
                            frame.inputObject = e1
                            frame.execute(24)
                            pc = 22
                        }
                    }
                }
            }
            // Reached only after a setup phase stored its failure; the underlying cause is thrown
            // when present, otherwise e itself.
            val cause = e!!.cause
            if (cause != null) {
                throw cause
            }
            throw e!!
        }

        /**
         * Takes a non-null state and runs a 134-character program (length 133) whose start is the
         * byte at 115, with invoke's argument and the same reflective setup; it returns the
         * Boolean? left by code 9.
         */
        fun checkState(state: PinJobState): Boolean? {
            val frame = CoreFrame(this, state)
            val table = stringTable!!
            val s1Len = table[115].toShort()
            val out = arrayOfNulls<Any>(1)
            decodeString(73, 133, s1Len, out)
            val s1 = out[0] as String
            val s2 = table[33].toShort()
            val out1 = arrayOfNulls<Any>(1)
            decodeString(74, s2, (s2.toInt() or 0x84).toShort(), out1)
            val s3 = out1[0] as String
            var e: Throwable? = null
            run l1@{
                // Plays the same part as invoke's s3: it is 132 whenever the conversion loop and
                // the -3 branch read it.
                var s4: Short = 0
                val results: Array<*> = try {
                    val args = arrayOf<Any?>(s3)
                    val b = table[25].toInt()
                    val s5 = (-table[175]).toShort()
                    s4 = 132
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeString(b, s5, s4, nameOut)
                    val cls = Class.forName(nameOut[0] as String)
                    val b1 = table[52].toInt()
                    val s6 = table[94].toShort()
                    val methodOut = arrayOfNulls<Any>(1)
                    decodeString(b1, s6, 147, methodOut)
                    val methodName = methodOut[0] as String
                    val paramTypes = arrayOfNulls<Class<*>>(1)
                    val b2 = table[25].toInt()
                    val s8 = (-table[175]).toShort()
                    val paramOut = arrayOfNulls<Any>(1)
                    decodeString(b2, s8, s4, paramOut)
                    paramTypes[0] = Class.forName(paramOut[0] as String)
                    cls.getMethod(methodName, *paramTypes).invoke(s1, *args) as Array<*>
                } catch (e1: Throwable) {
                    e = e1
                    return@l1
                }
                val codes = IntArray(results.size)
                var index = 0
                while (true) {
                    if (index < results.size) {
                        val item = results[index]
                        val value = try {
                            val args = arrayOf<Any?>(item)
                            val b = table[25].toInt()
                            val s5 = table[231].toShort()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeString(b, s5, (s5.toInt() or 0x87).toShort(), nameOut)
                            val cls = Class.forName(nameOut[0] as String)
                            val b1 = table[33].toInt()
                            val s6 = table[3].toShort()
                            val methodOut = arrayOfNulls<Any>(1)
                            decodeString(b1, s6, (s6.toInt() or 0xa1).toShort(), methodOut)
                            val methodName = methodOut[0] as String
                            val paramTypes = arrayOfNulls<Class<*>>(1)
                            val b2 = table[25].toInt()
                            val s8 = (-table[175]).toShort()
                            val paramOut = arrayOfNulls<Any>(1)
                            decodeString(b2, s8, s4, paramOut)
                            paramTypes[0] = Class.forName(paramOut[0] as String)
                            val o1 = cls.getMethod(methodName, *paramTypes).invoke(null, *args)
                            val b3 = table[25].toInt()
                            val s9 = table[231].toShort()
                            val resultOut = arrayOfNulls<Any>(1)
                            decodeString(b3, s9, (s9.toInt() or 0x87).toShort(), resultOut)
                            val resultCls = Class.forName(resultOut[0] as String)
                            val b4 = table[27].toInt()
                            val s10 = table[12].toShort()
                            val intMethodOut = arrayOfNulls<Any>(1)
                            decodeString(b4, s10, 173, intMethodOut)
                            resultCls.getMethod(intMethodOut[0] as String).invoke(o1) as Int
                        } catch (e1: Throwable) {
                            e = e1
                            break
                        }
                        codes[index] = value
                        index++
                        continue
                    }
                    // Declared after the filling loop, so dispatch always starts at 0.
                    var pc = 0
                    while (true) {
                        var nextPc = pc + 1
                        try {
                            val opcode = frame.execute(codes[pc])
                            when (opcode) {
                                -19 -> {
                                    pc = 37
                                    continue
                                }
                                -18 -> {
                                    // nextPc becomes 11 first: flag 1 jumps to 33, any other value
                                    // resumes at 11.
                                    frame.execute(21)
                                    val flag = frame.intResult
                                    nextPc = 11
                                    if (flag != 0 && flag == 1) {
                                        pc = 33
                                        continue
                                    }
                                }
                                -17 -> {
                                    frame.execute(9)
                                    throw frame.objectResult as Throwable
                                }
                                -16 -> {
                                    pc = 38
                                    continue
                                }
                                -15 -> {
                                    pc = 40
                                    continue
                                }
                                -14 -> {
                                    // Code 14 zero test: 0 jumps to 31; the -11 branch repeats it
                                    // with target 20.
                                    frame.execute(14)
                                    if (frame.intResult == 0) {
                                        pc = 31
                                        continue
                                    }
                                }
                                -13 -> {
                                    pc = 1
                                    continue
                                }
                                -12 -> {
                                    pc = 21
                                    continue
                                }
                                -11 -> {
                                    frame.execute(14)
                                    if (frame.intResult == 0) {
                                        pc = 20
                                        continue
                                    }
                                }
                                -10 -> {
                                    // Stores code 6's result in sharedFlag, which invoke pushes.
                                    frame.operand = 1
                                    frame.execute(3)
                                    frame.execute(6)
                                    sharedFlag = frame.intResult
                                }
                                -9 -> {
                                    // Pushes resultFlag, which invoke writes.
                                    frame.operand = resultFlag
                                    frame.execute(5)
                                }
                                -8 -> {
                                    // The normal exit: objectResult cast to Boolean?, null passing
                                    // through.
                                    frame.execute(9)
                                    return frame.objectResult as Boolean?
                                }
                                -7 -> {
                                    pc = 13
                                    continue
                                }
                                -6 -> {
                                    pc = 22
                                    continue
                                }
                                -5 -> {
                                    // Boxes code 6's result as a boolean; the class differs from
                                    // the converter class only in its start (OR 0xe4 instead of
                                    // 0x87), and the method name matches the converter's, looked
                                    // up with a primitive boolean parameter. Its own catch unwraps
                                    // the cause, which then meets the recovery check below.
                                    frame.operand = 1
                                    frame.execute(3)
                                    frame.execute(6)
                                    val z = frame.intResult != 0
                                    val o = try {
                                        val args = arrayOf<Any?>(z)
                                        val b = table[25].toInt()
                                        val s5 = table[231].toShort()
                                        val nameOut = arrayOfNulls<Any>(1)
                                        decodeString(b, s5, (s5.toInt() or 0xe4).toShort(), nameOut)
                                        val cls = Class.forName(nameOut[0] as String)
                                        val b1 = table[33].toInt()
                                        val s6 = table[3].toShort()
                                        val methodOut = arrayOfNulls<Any>(1)
                                        decodeString(b1, s6, (s6.toInt() or 0xa1).toShort(), methodOut)
                                        cls.getMethod(methodOut[0] as String, java.lang.Boolean.TYPE).invoke(null, *args)
                                    } catch (e1: Throwable) {
                                        val cause = e1.cause
                                        if (cause != null) {
                                            throw cause
                                        }
                                        throw e1
                                    }
                                    frame.inputObject = o
                                    frame.execute(2)
                                }
                                -4 -> {
                                    // 1 in operand when the value is a PinJobState.Pin.Error, 0
                                    // otherwise, null included.
                                    frame.operand = 1
                                    frame.execute(3)
                                    frame.execute(4)
                                    frame.operand = if (frame.objectResult is PinJobState.Pin.Error) 1 else 0
                                    frame.execute(5)
                                }
                                -3 -> {
                                    // Two values, in order, go to a static two-parameter method
                                    // whose return is dropped. The owner class comes from the
                                    // bytes at 30 and 0 with start 180; the method name uses the
                                    // byte at 244 as length and that value minus one as shift,
                                    // start 209; the first parameter type starts at 229 and the
                                    // second at 132.
                                    frame.operand = 2
                                    frame.execute(3)
                                    frame.execute(4)
                                    val first = frame.objectResult
                                    frame.execute(4)
                                    val second = frame.objectResult
                                    try {
                                        val args = arrayOfNulls<Any>(2)
                                        args[1] = second
                                        args[0] = first
                                        val b = table[30].toInt()
                                        val s5 = table[0].toShort()
                                        val nameOut = arrayOfNulls<Any>(1)
                                        decodeString(b, s5, 180, nameOut)
                                        val cls = Class.forName(nameOut[0] as String)
                                        val b1 = table[244]
                                        val methodOut = arrayOfNulls<Any>(1)
                                        decodeString(b1 - 1, b1.toShort(), 209, methodOut)
                                        val methodName = methodOut[0] as String
                                        val paramTypes = arrayOfNulls<Class<*>>(2)
                                        val b2 = table[25].toInt()
                                        val s7 = (-table[175]).toShort()
                                        val paramOut = arrayOfNulls<Any>(1)
                                        decodeString(b2, s7, 229, paramOut)
                                        paramTypes[0] = Class.forName(paramOut[0] as String)
                                        val b3 = table[25].toInt()
                                        val s8 = (-table[175]).toShort()
                                        val paramOut1 = arrayOfNulls<Any>(1)
                                        decodeString(b3, s8, s4, paramOut1)
                                        paramTypes[1] = Class.forName(paramOut1[0] as String)
                                        cls.getMethod(methodName, *paramTypes).invoke(null, *args)
                                    } catch (e1: Throwable) {
                                        val cause = e1.cause
                                        if (cause != null) {
                                            throw cause
                                        }
                                        throw e1
                                    }
                                }
                                -2 -> {
                                    frame.inputObject = ""
                                    frame.execute(2)
                                }
                                -1 -> {
                                    pc = 8
                                    continue
                                }
                                else -> {}
                            }
                            pc = nextPc
                        } catch (e1: Throwable) {
                            // Failures at codes 33 to 36 (nextPc 34 to 37) are handed to the frame
                            // with code 24 and resume at 32; others leave checkState unchanged.
                            if (nextPc < 34 || nextPc > 37) {
                                throw e1
                            }
                            frame.inputObject = e1
                            frame.execute(24)
                            pc = 32
                        }
                    }
                }
            }
            // As in invoke, only setup failures reach here, and the underlying cause is preferred
            // over the caught exception.
            val cause = e!!.cause
            if (cause != null) {
                throw cause
            }
            throw e!!
        }
    }
}
