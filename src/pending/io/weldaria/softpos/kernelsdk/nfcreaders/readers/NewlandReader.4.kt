/*
 * Implements the NfcReader availability check and stop operation by turning decoded strings into
 * an integer opcode list at run time and stepping through it with a program counter. Each
 * KernelCountry.execute result selects a jump, a reflective call, or an exchange of values through
 * the machine's operand, initialValue, intResult and objectResult slots. Both operations have the
 * same two phases: decode a source string and an argument, convert them reflectively into Int
 * codes, then loop until an opcode result returns or something throws. Reflective failures are
 * stored in a local error and rethrown with their cause unwrapped. The companion table and seed
 * must be set before either method runs, and the two branch fields are shared by every instance.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers

import android.app.Activity
import com.newland.sdk.me.DeviceManager

import io.weldaria.softpos.kernelsdk.nfcreaders.CardListener
import io.weldaria.softpos.kernelsdk.nfcreaders.NfcReader

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

/**
 * Each operation decodes its opcode list reflectively and then runs the opcodes
 * through a [KernelCountry] state machine.
 */
class NewlandReader : NfcReader {

    /**
     * Parent of every coroutine launched in scope, because scope is built with it. stop hands this
     * job to the state machine when an opcode yields -2.
     */
    private val job: CompletableJob = Job()
    /**
     * Runs on the IO dispatcher; cancelling job also cancels anything launched here.
     */
    private val scope = CoroutineScope(Dispatchers.IO + job)
    private var deviceManager: DeviceManager? = null
    private var cardListener: CardListener? = null

    /**
     * The result comes only from the -4 branch: opcode 43 runs, an intResult of 0 yields false,
     * and any other value yields true. Decoding failures are rethrown. A failure inside the
     * execution loop is also rethrown unless the 30..34 window below recovers it.
     */
    override fun isAvailable(): Boolean {
        // A new machine is created for each call and bound to this reader.
        val country = KernelCountry(this)
        // Throws NullPointerException if the companion table is unset. This method reads indexes
        // up to 209, so the table needs at least 210 entries.
        val table = decoderTable!!
        val sourceKey = table[93]
        // Starts true, so only a zero intResult from opcode 43 can make it false.
        var available = true
        val sourceOut = arrayOfNulls<Any>(1)
        // decodeString leaves its String in the single slot of the out array, which is read back
        // below. Example: a table byte of 0x05 gives a third key of 0x05 or 0x78 = 0x7D, and a
        // negative byte stays negative because its sign bits are kept.
        decodeString(1062.toShort(), sourceKey.toInt(), (sourceKey.toInt() or 0x78).toShort(), sourceOut)
        val source = sourceOut[0] as String
        // The receiver class and the parameter type below are both decoded with this key and table
        // indexes 175 and 156, so their inputs are identical.
        val stringKey: Short = 113
        val argumentKey = table[32]
        val argumentOut = arrayOfNulls<Any>(1)
        decodeString(stringKey, argumentKey.toInt(), argumentKey.toShort(), argumentOut)
        val argument = argumentOut[0] as String
        // Assigned only on the break@decode paths. The code after the do-while is reached only
        // through those breaks, since the inner loops otherwise leave only by return or throw.
        lateinit var error: Throwable
        // do-while(false) serves as a breakable block: break@decode jumps straight to the error
        // handling after it.
        decode@ do {
            val parts = try {
                val invokeArgs = arrayOf<Any?>(argument)
                val classNameOut = arrayOfNulls<Any>(1)
                decodeString(stringKey, table[175].toInt(), table[156].toShort(), classNameOut)
                val receiverClass = Class.forName(classNameOut[0] as String)
                // Only the bits in 0x3a0 survive, so the key lies between 0 and 928 whatever the
                // seed.
                val methodKey = (decoderSeed and 0x3a0).toShort()
                val methodNameOut = arrayOfNulls<Any>(1)
                decodeString(methodKey, 71, table[5].toShort(), methodNameOut)
                val methodName = methodNameOut[0] as String
                val parameterTypes = arrayOfNulls<Class<*>>(1)
                val parameterTypeOut = arrayOfNulls<Any>(1)
                decodeString(stringKey, table[175].toInt(), table[156].toShort(), parameterTypeOut)
                parameterTypes[0] = Class.forName(parameterTypeOut[0] as String)
                // The decoded method is called on the source string with the argument. Its result
                // must be an array, or the cast fails and goes to the error path. Each element
                // becomes one opcode.
                receiverClass.getMethod(methodName, *parameterTypes).invoke(source, *invokeArgs) as Array<*>
            } catch (e1: Throwable) {
                error = e1
                break@decode
            }
            // codes has the same length as parts. With an empty array the first codes[pc] read
            // throws; nextPc is then 1, outside the window, so the failure is rethrown.
            val codes = IntArray(parts.size)
            var index = 0
            // Conversion and execution share this loop. While index < parts.size one element is
            // converted; after that the branch below runs the opcodes and never comes back here.
            while (true) {
                if (index < parts.size) {
                    val part = parts[index]
                    val code = try {
                        val invokeArgs = arrayOf<Any?>(part)
                        val typeKey: Short = 132
                        val loopTable = decoderTable!!
                        val classNameOut = arrayOfNulls<Any>(1)
                        // The class here and the class at the valueClass lookup come from
                        // identical arguments, so the getter is looked up on the same class whose
                        // static method produced converted.
                        decodeString(typeKey, loopTable[175].toInt(), loopTable[209].toShort(), classNameOut)
                        val factoryClass = Class.forName(classNameOut[0] as String)
                        val factoryKey: Short = 148
                        val factoryNameOut = arrayOfNulls<Any>(1)
                        // The second key is 148 ushr 1 = 74, which fits in a byte, so toByte
                        // leaves it at 74.
                        decodeString(
                            factoryKey,
                            (factoryKey.toInt() ushr 1).toByte().toInt(),
                            loopTable[13].toShort(),
                            factoryNameOut
                        )
                        val factoryName = factoryNameOut[0] as String
                        val parameterTypes = arrayOfNulls<Class<*>>(1)
                        val parameterTypeOut = arrayOfNulls<Any>(1)
                        decodeString(stringKey, loopTable[175].toInt(), loopTable[156].toShort(), parameterTypeOut)
                        parameterTypes[0] = Class.forName(parameterTypeOut[0] as String)
                        // A static call: the receiver is null and the element is the only
                        // argument.
                        val converted = factoryClass.getMethod(factoryName, *parameterTypes).invoke(null, *invokeArgs)
                        val valueClassOut = arrayOfNulls<Any>(1)
                        decodeString(typeKey, loopTable[175].toInt(), loopTable[209].toShort(), valueClassOut)
                        val valueClass = Class.forName(valueClassOut[0] as String)
                        val getterNameOut = arrayOfNulls<Any>(1)
                        decodeString(154.toShort(), loopTable[184].toInt(), loopTable[18].toShort(), getterNameOut)
                        // Calls a no-argument method on the converted value. A non-Int result
                        // fails the cast and ends decoding through error.
                        valueClass.getMethod(getterNameOut[0] as String).invoke(converted) as Int
                    } catch (e1: Throwable) {
                        error = e1
                        break@decode
                    }
                    codes[index] = code
                    index++
                    continue
                }
                var pc = 0
                while (true) {
                    // The default successor is the next opcode. Branches either set pc and
                    // continue, bypassing the assignment at the end, or change nextPc.
                    var nextPc = pc + 1
                    try {
                        // Negative results are control codes handled here. Any other result just
                        // advances to nextPc.
                        when (country.execute(codes[pc])) {
                            -16 -> {
                                pc = 34
                                continue
                            }
                            -15 -> {
                                // Only an intResult of exactly 1 jumps to 6. Any other value, such
                                // as 0 or 2, resumes execution at 29.
                                country.execute(21)
                                val result = country.intResult
                                nextPc = 29
                                if (result != 0 && result == 1) {
                                    pc = 6
                                    continue
                                }
                            }
                            -14 -> {
                                // Operand 1 followed by opcodes 3 and 4 leaves an object in
                                // objectResult. Its hash code is then fed back as the operand of
                                // opcode 13.
                                country.operand = 1
                                country.execute(3)
                                country.execute(4)
                                country.operand = country.objectResult!!.hashCode()
                                country.execute(13)
                            }
                            -13 -> {
                                // The object left by opcode 11 is thrown. It reaches the catch
                                // below like any other failure, so it is recovered only when
                                // nextPc is between 30 and 34.
                                country.execute(11)
                                throw country.objectResult as Throwable
                            }
                            -12 -> {
                                pc = 35
                                continue
                            }
                            -11 -> {
                                pc = 37
                                continue
                            }
                            -10 -> {
                                // An intResult of 0 jumps to 27; any other value falls through to
                                // the next opcode.
                                country.execute(19)
                                if (country.intResult == 0) {
                                    pc = 27
                                    continue
                                }
                            }
                            -9 -> {
                                pc = 1
                                continue
                            }
                            -8 -> {
                                pc = 18
                                continue
                            }
                            -7 -> {
                                // An intResult of 0 jumps to 17; any other value falls through to
                                // the next opcode.
                                country.execute(19)
                                if (country.intResult == 0) {
                                    pc = 17
                                    continue
                                }
                            }
                            -6 -> {
                                country.operand = 1
                                country.execute(3)
                                country.execute(18)
                                // Written to the companion, so the value is visible to every
                                // instance and to later stop calls, which read it under result
                                // -10.
                                branchState = country.intResult
                            }
                            -5 -> {
                                // Hands the shared seed, last written by stop's -11 branch, to
                                // opcode 13.
                                country.operand = branchSeed
                                country.execute(13)
                            }
                            -4 -> {
                                // The only normal exit of isAvailable.
                                country.execute(43)
                                if (country.intResult == 0) {
                                    available = false
                                }
                                return available
                            }
                            -3 -> {
                                pc = 8
                                continue
                            }
                            -2 -> {
                                pc = 19
                                continue
                            }
                            -1 -> {
                                pc = 3
                                continue
                            }
                        }
                        pc = nextPc
                    } catch (e1: Throwable) {
                        // The test uses nextPc, not pc. A failure at pc 28 gives nextPc 29 and is
                        // rethrown. A failure at pc 30 gives nextPc 31 and is kept.
                        if (nextPc < 30 || nextPc > 34) {
                            throw e1
                        }
                        // The caught throwable is handed to the machine through initialValue and
                        // opcode 36, and execution resumes at 28.
                        country.initialValue = e1
                        country.execute(36)
                        pc = 28
                    }
                }
            }
        } while (false)
        // Reflection wraps failures of the called method, so the cause is the exception that
        // method threw. Failures with no cause are thrown unchanged.
        val cause = error.cause
        if (cause != null) {
            throw cause
        }
        throw error
    }

    /**
     * Ends normally only at result -9. Exceptions from execute propagate unchanged because the
     * execution loop has no catch. Reflective failures in the -6 and -4 branches go through error
     * and are unwrapped like decoding failures.
     */
    override fun stop(activity: Activity) {
        // Unlike in isAvailable, the machine also receives the activity.
        val country = KernelCountry(this, activity)
        val table = decoderTable!!
        val sourceKey = table[93]
        val sourceOut = arrayOfNulls<Any>(1)
        // The decoding matches isAvailable except for the first key and the constant ORed into the
        // third key: 0x80 here instead of 0x78.
        decodeString(820.toShort(), sourceKey.toInt(), (sourceKey.toInt() or 0x80).toShort(), sourceOut)
        // Declared outside the loop and reset to 0 after each converted element, so execution
        // always begins at the first opcode.
        var pc = 0
        val source = sourceOut[0] as String
        val stringKey: Short = 113
        val argumentKey = table[32]
        val argumentOut = arrayOfNulls<Any>(1)
        decodeString(stringKey, argumentKey.toInt(), argumentKey.toShort(), argumentOut)
        val argument = argumentOut[0] as String
        lateinit var error: Throwable
        decode@ do {
            val parts = try {
                val invokeArgs = arrayOf<Any?>(argument)
                val classNameOut = arrayOfNulls<Any>(1)
                decodeString(stringKey, table[175].toInt(), table[156].toShort(), classNameOut)
                val receiverClass = Class.forName(classNameOut[0] as String)
                val methodKey = (decoderSeed and 0x3a0).toShort()
                val methodNameOut = arrayOfNulls<Any>(1)
                decodeString(methodKey, 71, table[5].toShort(), methodNameOut)
                val methodName = methodNameOut[0] as String
                val parameterTypes = arrayOfNulls<Class<*>>(1)
                val parameterTypeOut = arrayOfNulls<Any>(1)
                decodeString(stringKey, table[175].toInt(), table[156].toShort(), parameterTypeOut)
                parameterTypes[0] = Class.forName(parameterTypeOut[0] as String)
                // As in isAvailable, a non-array result ends in the error path.
                receiverClass.getMethod(methodName, *parameterTypes).invoke(source, *invokeArgs) as Array<*>
            } catch (e1: Throwable) {
                error = e1
                break@decode
            }
            val codes = IntArray(parts.size)
            var index = 0
            while (true) {
                if (index < parts.size) {
                    val part = parts[index]
                    val code = try {
                        val invokeArgs = arrayOf<Any?>(part)
                        val typeKey: Short = 132
                        val loopTable = decoderTable!!
                        val classNameOut = arrayOfNulls<Any>(1)
                        decodeString(typeKey, loopTable[175].toInt(), loopTable[209].toShort(), classNameOut)
                        val factoryClass = Class.forName(classNameOut[0] as String)
                        val factoryKey: Short = 148
                        val factoryNameOut = arrayOfNulls<Any>(1)
                        decodeString(
                            factoryKey,
                            (factoryKey.toInt() ushr 1).toByte().toInt(),
                            loopTable[13].toShort(),
                            factoryNameOut
                        )
                        val factoryName = factoryNameOut[0] as String
                        val parameterTypes = arrayOfNulls<Class<*>>(1)
                        val parameterTypeOut = arrayOfNulls<Any>(1)
                        decodeString(stringKey, loopTable[175].toInt(), loopTable[156].toShort(), parameterTypeOut)
                        parameterTypes[0] = Class.forName(parameterTypeOut[0] as String)
                        val converted = factoryClass.getMethod(factoryName, *parameterTypes).invoke(null, *invokeArgs)
                        val valueClassOut = arrayOfNulls<Any>(1)
                        decodeString(typeKey, loopTable[175].toInt(), loopTable[209].toShort(), valueClassOut)
                        val valueClass = Class.forName(valueClassOut[0] as String)
                        val getterNameOut = arrayOfNulls<Any>(1)
                        decodeString(154.toShort(), loopTable[184].toInt(), loopTable[18].toShort(), getterNameOut)
                        // A non-Int getter result fails the cast and ends decoding through error.
                        valueClass.getMethod(getterNameOut[0] as String).invoke(converted) as Int
                    } catch (e1: Throwable) {
                        error = e1
                        break@decode
                    }
                    codes[index] = code
                    index++
                    pc = 0
                    continue
                }
                // There is no catch here, unlike isAvailable, so this loop has no recovery window.
                while (true) {
                    var nextPc = pc + 1
                    // A non-null value is handed to the state machine as operand of opcode 13.
                    val operandValue: Int? = when (country.execute(codes[pc])) {
                        -19 -> {
                            pc = 1
                            continue
                        }
                        -18 -> {
                            pc = 40
                            continue
                        }
                        -17 -> {
                            // An intResult of 0 makes 39 the successor; any other value keeps pc +
                            // 1.
                            country.execute(19)
                            if (country.intResult == 0) {
                                nextPc = 39
                            }
                            null
                        }
                        -16 -> {
                            country.operand = 1
                            country.execute(3)
                            country.execute(18)
                            // The same shared-state update as isAvailable's -6 branch.
                            branchState = country.intResult
                            null
                        }
                        -15 -> branchSeed
                        -14 -> {
                            pc = 15
                            continue
                        }
                        -13 -> {
                            pc = 28
                            continue
                        }
                        -12 -> {
                            // An intResult of 0 jumps to 27. Otherwise execution continues at
                            // nextPc directly, skipping the operand check below.
                            country.execute(29)
                            if (country.intResult == 0) {
                                pc = 27
                                continue
                            }
                            pc = nextPc
                            continue
                        }
                        -11 -> {
                            country.operand = 1
                            country.execute(3)
                            country.execute(18)
                            // Sets the shared seed that isAvailable's -5 branch and this method's
                            // -15 branch later pass to opcode 13.
                            branchSeed = country.intResult
                            null
                        }
                        -10 -> branchState
                        -9 -> return
                        -8 -> {
                            pc = 29
                            continue
                        }
                        -7 -> {
                            pc = 17
                            continue
                        }
                        -6 -> {
                            // Operand 1 followed by opcodes 3 and 4 leaves the target object in
                            // objectResult.
                            country.operand = 1
                            country.execute(3)
                            country.execute(4)
                            val target = country.objectResult
                            val checkKey: Short = 225
                            try {
                                val reflectTable = decoderTable!!
                                val classNameOut = arrayOfNulls<Any>(1)
                                // A byte of -128 minus 1 is -129, which toByte wraps to 127. The
                                // short key (table[982] + 1) does not wrap: a byte of 127 gives
                                // 128. Index 982 requires a table of at least 983 entries.
                                decodeString(
                                    checkKey,
                                    (reflectTable[126] - 1).toByte().toInt(),
                                    (reflectTable[982] + 1).toShort(),
                                    classNameOut
                                )
                                val targetClass = Class.forName(classNameOut[0] as String)
                                val methodNameOut = arrayOfNulls<Any>(1)
                                decodeString(
                                    1055.toShort(),
                                    reflectTable[675].toInt(),
                                    reflectTable[18].toShort(),
                                    methodNameOut
                                )
                                // The decoded no-argument method must return Boolean. True becomes
                                // operand 1 and false becomes 0 for opcode 13.
                                if (targetClass.getMethod(methodNameOut[0] as String).invoke(target) as Boolean) 1 else 0
                            } catch (e1: Throwable) {
                                error = e1
                                break@decode
                            }
                        }
                        -5 -> {
                            country.operand = 1
                            country.execute(3)
                            country.execute(4)
                            // openRfCardModule is called on the reader left in objectResult. Its
                            // result goes back through initialValue and opcode 2.
                            country.initialValue = (country.objectResult as NewlandReader).openRfCardModule()
                            country.execute(2)
                            null
                        }
                        -4 -> {
                            // Operand 4 precedes four reads: opcode 4 supplies three objects and
                            // opcode 18 supplies one Int, in the order first, second, number,
                            // fourth.
                            country.operand = 4
                            country.execute(3)
                            country.execute(4)
                            val first = country.objectResult
                            country.execute(4)
                            val second = country.objectResult
                            country.execute(18)
                            val number = country.intResult
                            country.execute(4)
                            val fourth = country.objectResult
                            try {
                                // The slots are filled last to first but end up in the order
                                // first, second, number, fourth, matching parameterTypes.
                                val invokeArgs = arrayOfNulls<Any>(4)
                                invokeArgs[3] = fourth
                                invokeArgs[2] = number
                                invokeArgs[1] = second
                                invokeArgs[0] = first
                                val reflectTable = decoderTable!!
                                val classNameOut = arrayOfNulls<Any>(1)
                                decodeString(
                                    949.toShort(),
                                    reflectTable[171].toInt(),
                                    reflectTable[459].toShort(),
                                    classNameOut
                                )
                                val targetClass = Class.forName(classNameOut[0] as String)
                                val methodNameOut = arrayOfNulls<Any>(1)
                                decodeString(
                                    972.toShort(),
                                    (reflectTable[126] - 1).toByte().toInt(),
                                    reflectTable[157].toShort(),
                                    methodNameOut
                                )
                                val methodName = methodNameOut[0] as String
                                val parameterTypes = arrayOfNulls<Class<*>>(4)
                                val firstTypeOut = arrayOfNulls<Any>(1)
                                decodeString(
                                    993.toShort(),
                                    reflectTable[171].toInt(),
                                    reflectTable[157].toShort(),
                                    firstTypeOut
                                )
                                parameterTypes[0] = Class.forName(firstTypeOut[0] as String)
                                val secondTypeOut = arrayOfNulls<Any>(1)
                                decodeString(
                                    1014.toShort(),
                                    reflectTable[175].toInt(),
                                    (reflectTable[982] + 1).toShort(),
                                    secondTypeOut
                                )
                                parameterTypes[1] = Class.forName(secondTypeOut[0] as String)
                                // The third parameter is the primitive int, so reflection unboxes
                                // number when it invokes the method.
                                parameterTypes[2] = Int::class.javaPrimitiveType
                                val fourthTypeOut = arrayOfNulls<Any>(1)
                                decodeString(
                                    210.toShort(),
                                    reflectTable[175].toInt(),
                                    reflectTable[156].toShort(),
                                    fourthTypeOut
                                )
                                parameterTypes[3] = Class.forName(fourthTypeOut[0] as String)
                                // A static call. Its return value is discarded, and the branch
                                // yields no operand.
                                targetClass.getMethod(methodName, *parameterTypes).invoke(null, *invokeArgs)
                            } catch (e1: Throwable) {
                                error = e1
                                break@decode
                            }
                            null
                        }
                        -3 -> {
                            country.operand = 1
                            country.execute(3)
                            country.execute(4)
                            val value = country.objectResult
                            // The object is passed back unchanged through initialValue and opcode
                            // 2.
                            country.initialValue = value
                            country.execute(2)
                            null
                        }
                        -2 -> {
                            country.operand = 1
                            country.execute(3)
                            country.execute(4)
                            // Hands the job of the reader left in objectResult to the machine. If
                            // the object is not a NewlandReader, the cast throws, and with no
                            // catch here the exception propagates out of stop.
                            val value = (country.objectResult as NewlandReader).job
                            country.initialValue = value
                            country.execute(2)
                            null
                        }
                        -1 -> {
                            pc = 12
                            continue
                        }
                        else -> null
                    }
                    // Only results -15, -10 and -6 produce a non-null value. Every other result,
                    // including the else case, advances straight to nextPc.
                    if (operandValue != null) {
                        country.operand = operandValue
                        country.execute(13)
                    }
                    pc = nextPc
                }
            }
        } while (false)
        // Reached only through break@decode, so error is always set here.
        val cause = error.cause
        if (cause != null) {
            throw cause
        }
        throw error
    }

    /**
     * State shared by every NewlandReader. Both methods read the table and seed, and the branch
     * fields carry values between calls and between instances.
     */
    companion object {
        /**
         * Must be set before isAvailable or stop is called, since both dereference it with !!.
         * stop reads index 982, so it needs at least 983 bytes, while isAvailable reads up to
         * index 209.
         */
        private var decoderTable: ByteArray? = null
        /**
         * Only its 0x3a0 bits are used, as a decoding key.
         */
        private var decoderSeed = 0
        /**
         * Written under result -6 in isAvailable and -16 in stop; read by stop under -10.
         */
        private var branchState = 0
        /**
         * Written by stop under -11; read by isAvailable under -5 and by stop under -15.
         */
        private var branchSeed = 0
    }
}
