/*
 * Implements the NfcReader contract on top of a DeviceManager by running each operation as a small
 * program that is rebuilt on every call and stepped on an interpreter state object. Each operation
 * first decodes a program text and an argument string from a shared byte table, calls a reflective
 * method on the text to get an array of parts, and turns every part into an int code through two
 * more reflective calls, with all class and method names decoded from the same table. A loop then
 * hands each code to the state's execute and switches on the negative value it returns: it jumps,
 * branches on a flag, moves values in and out of the state, makes reflective calls or returns.
 * Some index ranges send exceptions back into the program instead of out of the method. The outer
 * companion holds the table and counters shared by every reader, and the nested EnableReaderLambda
 * repeats the scheme with its own table for a two-argument suspend lambda.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package io.weldaria.softpos.kernelsdk.nfcreaders.readers

import android.app.Activity
import android.content.Context
import com.newland.sdk.module.rfcard.RFCardModule
import java.lang.reflect.Array as ReflectArray
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import com.newland.sdk.me.ConnUtils
import com.newland.sdk.me.DeviceManager
import io.weldaria.softpos.kernelsdk.nfcreaders.CardListener
import io.weldaria.softpos.kernelsdk.nfcreaders.NfcReader
import io.weldaria.softpos.kernelsdk.utils.DeviceInfo
import io.weldaria.softpos.kernelsdk.KernelUiActionOption
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import reader.outcome.state.InternalReaderonApprovedOutcome1

/**
 * Each public operation builds its own KernelCountry bound to this reader, so operand and result
 * fields belong to one call, while the companion's table and counters are shared by every instance
 * and every call.
 */
class NewlandReader(context: Context) : NfcReader {

    /**
     * Obtained from ConnUtils in init and read back only by the -2 step of openRfCardModule, which
     * hands it to the interpreter state.
     */
    private var deviceManager: DeviceManager
    /**
     * Null until setCardListener runs; the enable-reader coroutine reads it through the
     * companion's getCardListener, so whichever listener was stored last is the one it sees.
     */
    private var cardListener: CardListener? = null

    /**
     * Assigned in init from the companion decode, so it is set as soon as construction ends;
     * intern() returns the pooled String instance equal to the decoded text.
     */
    lateinit var deviceName: String
    /**
     * Parent job of scope; the -2 step in stop hands this job to the interpreter state.
     */
    private val job: CompletableJob
    /**
     * Built from Dispatchers.IO plus job, so coroutines launched in it run on the IO dispatcher as
     * children of job; the -2 step in start hands this scope to the state.
     */
    private val scope: CoroutineScope

    /**
     * The companion is initialized before any instance exists, so encodedTable, initCounter and
     * charData are already set when this block runs.
     */
    init {
        deviceName = decode(intArrayOf(), false, "").intern()
        deviceManager = ConnUtils.getDeviceManager()
        // job is created before scope because scope is built from it.
        job = Job()
        scope = CoroutineScope(Dispatchers.IO + job)
        // init receives the constructor's Context and connect follows it; both run during
        // construction, so an exception from either aborts creating the reader.
        deviceManager.init(context)
        deviceManager.connect()
    }


    /**
     * Builds the contactless module through openRfCardModule, then opens and closes it at once;
     * the activity is not used, and any exception from building, opening or closing reaches the
     * caller.
     */
    override fun initialize(activity: Activity) {
        val device = openRfCardModule()
        device.open()
        device.close()
    }

    /**
     * Runs a decoded program on a fresh state bound to this reader and returns the module only
     * from its -11 step; the enable-reader coroutine reaches it through getRfCardModule, and stop
     * reaches it through its -5 step, so its whole program runs each time.
     */
    private fun openRfCardModule(): RFCardModule {
        // Each call gets its own KernelCountry, whose operand, initialValue and result fields the
        // steps below read and write.
        val country = KernelCountry(this)
        // Throws NullPointerException while encodedTable still holds its initial null.
        val data = encodedTable!!
        // decodeString takes lastIndex as its third argument, so a table byte used there also sets
        // the length: for the program text, a byte of 1 gives 1 or 0x9c = 157 as lastIndex and 158
        // characters.
        val programByte = data[93]
        // Single-slot arrays act as out-parameters: decodeString stores its String in slot 0.
        val programOut = arrayOfNulls<Any>(1)
        decodeString(273, programByte.toInt(), (programByte.toInt() or 0x9c).toShort(), programOut)
        val programText = programOut[0] as String?
        val textType: Short = 113
        val keyByte = data[32]
        val keyOut = arrayOfNulls<Any>(1)
        decodeString(textType, keyByte.toInt(), keyByte.toShort(), keyOut)
        val programKey = keyOut[0] as String?

        // Splits the decoded program into its parts by reflection
        val parts = try {
            // The receiver class and the single parameter type are decoded with identical
            // arguments (offset 113, seed byte 175, length byte 156), so both resolve to the same
            // class.
            val classOut = arrayOfNulls<Any>(1)
            decodeString(textType, data[175].toInt(), data[156].toShort(), classOut)
            val textClass = Class.forName(classOut[0] as String)
            val nameOut = arrayOfNulls<Any>(1)
            // Masking with 0x3a0 keeps only those bits of initCounter, so the first argument is at
            // most 928.
            decodeString((initCounter and 0x3a0).toShort(), 71, data[5].toShort(), nameOut)
            // initBuffer sets initCounter to 195, and 195 and 0x3a0 is 128, so the method name is
            // decoded from table offset 128 with seed 71.
            val methodName = nameOut[0] as String
            val paramOut = arrayOfNulls<Any>(1)
            decodeString(textType, data[175].toInt(), data[156].toShort(), paramOut)
            // Invoked on programText with programKey as its one argument; a non-array result fails
            // the cast with ClassCastException, which the catch rethrows unchanged because it has
            // no cause.
            textClass.getMethod(methodName, Class.forName(paramOut[0] as String))
                .invoke(programText, programKey) as Array<*>
        } catch (e: Throwable) {
            // Method.invoke wraps exceptions from the called method in InvocationTargetException,
            // so rethrowing the cause surfaces the original error; lookup failures without a cause
            // are rethrown as they are.
            throw e.cause ?: e
        }

        // Turns every part into an opcode by reflection
        val opcodes = IntArray(parts.size)
        // opcodes[i] comes from parts[i], so part order is program order for the loop below.
        for (i in parts.indices) {
            val part = parts[i]
            // Two reflective calls per part: a static method on a decoded class turns the part
            // into an object, then a no-argument method on that object's decoded class returns the
            // Int code.
            opcodes[i] = try {
                val classOut = arrayOfNulls<Any>(1)
                decodeString(132, data[175].toInt(), data[209].toShort(), classOut)
                val numberClass = Class.forName(classOut[0] as String)
                val nameCode: Short = 148
                val nameOut = arrayOfNulls<Any>(1)
                // 148 ushr 1 is 74, so the seed here is 74 and the name length comes from table
                // byte 13.
                decodeString(nameCode, (nameCode.toInt() ushr 1).toByte().toInt(), data[13].toShort(), nameOut)
                val parseName = nameOut[0] as String
                val paramOut = arrayOfNulls<Any>(1)
                decodeString(textType, data[175].toInt(), data[156].toShort(), paramOut)
                val parsed = numberClass.getMethod(parseName, Class.forName(paramOut[0] as String))
                    .invoke(null, part)
                // Decoded with the same arguments as the owner class above (132, byte 175, byte
                // 209), so the value method is looked up on that same class.
                val valueClassOut = arrayOfNulls<Any>(1)
                decodeString(132, data[175].toInt(), data[209].toShort(), valueClassOut)
                val valueClass = Class.forName(valueClassOut[0] as String)
                val valueNameOut = arrayOfNulls<Any>(1)
                decodeString(154, data[184].toInt(), data[18].toShort(), valueNameOut)
                // The method takes no arguments; its result must be an Integer for the cast to Int
                // to succeed.
                valueClass.getMethod(valueNameOut[0] as String).invoke(parsed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Runs the opcodes on the interpreter; an exception thrown at steps 29 to 32
        // is handed back to the program, any other one propagates
        var index = 0
        // The loop leaves only through the -11 return or an exception; plain steps advance to next
        // at the bottom, while jump steps assign index and continue, skipping that advance.
        while (true) {
            // The catch tests next, not index, so a failure at index 28 (next 29) is handled while
            // one at index 32 (next 33) is rethrown.
            val next = index + 1
            try {
                // Any code without an arm here, such as 0 or a positive value, hits the empty else
                // arm and the loop moves to next.
                when (country.execute(opcodes[index])) {
                    -24 -> {
                        // Jump targets are absolute positions in opcodes, not offsets from the
                        // current index.
                        index = 43
                        continue
                    }
                    -23 -> {
                        // execute(21) leaves a flag in intResult: 1 jumps to 14 and every other
                        // value jumps to 28, so this step never falls through to next.
                        country.execute(21)
                        if (country.intResult == 1) {
                            index = 14
                            continue
                        }
                        index = 28
                        continue
                    }
                    -22 -> {
                        index = 1
                        continue
                    }
                    -21 -> {
                        index = 42
                        continue
                    }
                    -20 -> {
                        // execute(19) leaving 0 jumps to 41; any other value falls through to
                        // next.
                        country.execute(19)
                        if (country.intResult == 0) {
                            index = 41
                            continue
                        }
                    }
                    -19 -> {
                        // The sequence operand 1, execute(3), execute(18) precedes every write of
                        // outerBranchState or outerBranchSeed in this class; intResult afterwards
                        // holds the value written.
                        country.operand = 1
                        country.execute(3)
                        country.execute(18)
                        // outerBranchState lives in the companion, so every instance and every call
                        // shares it.
                        outerBranchState = country.intResult
                    }
                    -18 -> {
                        // The shared seed is the operand for execute(13); because other readers
                        // and calls write it too, its value depends on what ran before.
                        country.operand = outerBranchSeed
                        country.execute(13)
                    }
                    -17 -> {
                        // execute(11) puts an object in objectResult, which is thrown; a
                        // non-Throwable there throws ClassCastException instead, and either one
                        // lands in the catch below.
                        country.execute(11)
                        throw country.objectResult as Throwable
                    }
                    -16 -> {
                        index = 44
                        continue
                    }
                    -15 -> {
                        index = 46
                        continue
                    }
                    -14 -> {
                        // execute(29) leaving 0 jumps to 26; any other value falls through.
                        country.execute(29)
                        if (country.intResult == 0) {
                            index = 26
                            continue
                        }
                    }
                    -13 -> {
                        country.operand = 1
                        country.execute(3)
                        country.execute(18)
                        // outerBranchSeed is companion state too; -18 feeds it back, while -12 feeds
                        // back outerBranchState.
                        outerBranchSeed = country.intResult
                    }
                    -12 -> {
                        country.operand = outerBranchState
                        country.execute(13)
                    }
                    -11 -> {
                        // The only normal exit: execute(11) yields the result object, cast to
                        // RFCardModule; a wrong type throws ClassCastException, which the catch
                        // handles only when next lies in 29 to 32.
                        country.execute(11)
                        return country.objectResult as RFCardModule
                    }
                    -10 -> {
                        index = 32
                        continue
                    }
                    -9 -> {
                        index = 16
                        continue
                    }
                    -8 -> {
                        // After operand 1 and execute(3), execute(4) yields an object in
                        // objectResult; setting it as initialValue and calling execute(2) hands it
                        // back, the pair every step here uses to store a kept value.
                        country.operand = 1
                        country.execute(3)
                        country.execute(4)
                        country.initialValue = country.objectResult
                        country.execute(2)
                    }
                    -7 -> {
                        // Operand 2 and two execute(4) calls fetch first and second in that order;
                        // they are passed to a static method with two decoded parameter types, and
                        // its return value is dropped.
                        country.operand = 2
                        country.execute(3)
                        country.execute(4)
                        val first = country.objectResult
                        country.execute(4)
                        val second = country.objectResult
                        try {
                            val classOut = arrayOfNulls<Any>(1)
                            decodeString(161, data[171].toInt(), data[161].toShort(), classOut)
                            val targetClass = Class.forName(classOut[0] as String)
                            val nameOut = arrayOfNulls<Any>(1)
                            // data[126] - 1 is computed as Int and narrowed back to a byte, so a
                            // byte of -128 becomes -129 and wraps to 127.
                            decodeString(554, (data[126] - 1).toByte().toInt(), data[28].toShort(), nameOut)
                            val methodName = nameOut[0] as String
                            val firstParamOut = arrayOfNulls<Any>(1)
                            decodeString(210, data[175].toInt(), data[156].toShort(), firstParamOut)
                            val firstParam = Class.forName(firstParamOut[0] as String)
                            val secondParamOut = arrayOfNulls<Any>(1)
                            decodeString(textType, data[175].toInt(), data[156].toShort(), secondParamOut)
                            val secondParam = Class.forName(secondParamOut[0] as String)
                            targetClass.getMethod(methodName, firstParam, secondParam)
                                .invoke(null, first, second)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    -6 -> {
                        // Hands an empty string to the state as its stored value.
                        country.initialValue = ""
                        country.execute(2)
                    }
                    -5 -> {
                        country.operand = 2
                        country.execute(3)
                        country.execute(4)
                        val target = country.objectResult
                        country.execute(4)
                        val argument = country.objectResult
                        val result = try {
                            // With initCounter at 195, 195 or 0x13c is 511, and 511 and 0x37 is
                            // 55, so this decode uses offset 511 and seed 55.
                            val classCode = (initCounter or 0x13c).toShort()
                            val classOut = arrayOfNulls<Any>(1)
                            decodeString(classCode, (classCode.toInt() and 0x37).toByte().toInt(), data[206].toShort(), classOut)
                            val targetClass = Class.forName(classOut[0] as String)
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeString(538, data[824].toInt(), data[209].toShort(), nameOut)
                            val methodName = nameOut[0] as String
                            val paramOut = arrayOfNulls<Any>(1)
                            // -data[262] negates in Int before narrowing to Short, so a byte of
                            // -128 gives 128 rather than wrapping.
                            decodeString(469, (data[126] - 1).toByte().toInt(), (-data[262]).toShort(), paramOut)
                            // Instance call: target is the receiver and argument the single
                            // parameter; the result is stored back with execute(2).
                            targetClass.getMethod(methodName, Class.forName(paramOut[0] as String))
                                .invoke(target, argument)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        country.initialValue = result
                        country.execute(2)
                    }
                    -4 -> {
                        // The field owner is decoded with the same arguments as the -5 parameter
                        // type (469, byte 126 minus 1, negated byte 262), so both name the same
                        // class; get(null) reads the field as static.
                        val classOut = arrayOfNulls<Any>(1)
                        decodeString(469, (data[126] - 1).toByte().toInt(), (-data[262]).toShort(), classOut)
                        val ownerClass = Class.forName(classOut[0] as String)
                        val fieldOut = arrayOfNulls<Any>(1)
                        decodeString(500, (-data[127]).toByte().toInt(), data[28].toShort(), fieldOut)
                        country.initialValue = ownerClass.getField(fieldOut[0] as String).get(null)
                        country.execute(2)
                    }
                    -3 -> {
                        country.operand = 1
                        country.execute(3)
                        country.execute(4)
                        // One object from the state becomes the receiver of a decoded no-argument
                        // method, and the result is stored back.
                        val target = country.objectResult
                        val result = try {
                            val classOut = arrayOfNulls<Any>(1)
                            decodeString(430, (data[126] - 1).toByte().toInt(), (-data[262]).toShort(), classOut)
                            val targetClass = Class.forName(classOut[0] as String)
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeString(461, data[824].toInt(), data[15].toShort(), nameOut)
                            targetClass.getMethod(nameOut[0] as String).invoke(target)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        country.initialValue = result
                        country.execute(2)
                    }
                    -2 -> {
                        country.operand = 1
                        country.execute(3)
                        country.execute(4)
                        // The fetched object must be a NewlandReader or the cast throws; its
                        // deviceManager is handed to the state, the only place that field is read.
                        country.initialValue = (country.objectResult as NewlandReader).deviceManager
                        country.execute(2)
                    }
                    -1 -> {
                        index = 11
                        continue
                    }
                    else -> {
                    }
                }
            } catch (e: Throwable) {
                // Handled only when next is 29 to 32, i.e. the failing step sat at index 28 to 31:
                // the throwable becomes initialValue, execute(36) runs and the loop resumes at 27.
                // A failure at index 30 gives next 31, so control goes back to 27.
                if (next < 29 || next > 32) {
                    throw e
                }
                country.initialValue = e
                country.execute(36)
                index = 27
                continue
            }
            index = next
        }
    }

    override fun transceive(command: ByteArray): ByteArray {
        TODO("Not yet implemented")
    }

    override fun setCardListener(listener: CardListener) {
        cardListener = listener
    }

    /**
     * Same decode-then-interpret scheme as openRfCardModule, wrapped in a labeled do-while(false):
     * a reflective failure while building the codes stores the throwable in error and breaks to
     * the tail, which rethrows its cause when present. The answer comes only from the -4 step.
     */
    override fun isAvailable(): Boolean {
        val country = KernelCountry(this)
        val table = encodedTable!!
        val sourceKey = table[93]
        // Starts true; only the -4 step clears it, right before returning.
        var available = true
        val sourceOut = arrayOfNulls<Any>(1)
        // Offset 1062 differs from the other operations; lastIndex is the table byte or 0x78, so a
        // byte of 1 gives 121 and a 122-character program.
        decodeString(1062.toShort(), sourceKey.toInt(), (sourceKey.toInt() or 0x78).toShort(), sourceOut)
        val source = sourceOut[0] as String
        val stringKey: Short = 113
        val argumentKey = table[32]
        val argumentOut = arrayOfNulls<Any>(1)
        decodeString(stringKey, argumentKey.toInt(), argumentKey.toShort(), argumentOut)
        val argument = argumentOut[0] as String
        // Every path to the tail passes through a catch that assigns error, because the
        // interpreter loop leaves only by return or throw, so the lateinit read there finds a
        // value.
        lateinit var error: Throwable
        // do-while(false) runs once and exists so that break@decode can jump straight to the
        // rethrowing tail.
        decode@ do {
            val parts = try {
                val invokeArgs = arrayOf<Any?>(argument)
                val classNameOut = arrayOfNulls<Any>(1)
                decodeString(stringKey, table[175].toInt(), table[156].toShort(), classNameOut)
                val receiverClass = Class.forName(classNameOut[0] as String)
                // 195 and 0x3a0 is 128, the same method-name offset as in openRfCardModule.
                val methodKey = (initCounter and 0x3a0).toShort()
                val methodNameOut = arrayOfNulls<Any>(1)
                decodeString(methodKey, 71, table[5].toShort(), methodNameOut)
                val methodName = methodNameOut[0] as String
                val parameterTypes = arrayOfNulls<Class<*>>(1)
                val parameterTypeOut = arrayOfNulls<Any>(1)
                decodeString(stringKey, table[175].toInt(), table[156].toShort(), parameterTypeOut)
                parameterTypes[0] = Class.forName(parameterTypeOut[0] as String)
                // The spread operators pass parameterTypes and invokeArgs as varargs, so this is
                // the same one-argument call openRfCardModule makes on the program text.
                receiverClass.getMethod(methodName, *parameterTypes).invoke(source, *invokeArgs) as Array<*>
            } catch (e1: Throwable) {
                error = e1
                break@decode
            }
            val codes = IntArray(parts.size)
            var index = 0
            // The loop first fills codes one part per pass while index < parts.size; once all are
            // filled it falls into the interpreter loop below and never returns to filling.
            while (true) {
                if (index < parts.size) {
                    val part = parts[index]
                    val code = try {
                        val invokeArgs = arrayOf<Any?>(part)
                        val typeKey: Short = 132
                        // encodedTable is read again for every part; it is the same companion
                        // field that table was read from.
                        val loopTable = encodedTable!!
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
                        valueClass.getMethod(getterNameOut[0] as String).invoke(converted) as Int
                    } catch (e1: Throwable) {
                        error = e1
                        break@decode
                    }
                    codes[index] = code
                    index++
                    continue
                }
                // pc starts at 0 once every part has become a code.
                var pc = 0
                while (true) {
                    // nextPc is a var because the -15 step overrides it with 29, and the catch
                    // range check uses it.
                    var nextPc = pc + 1
                    try {
                        when (country.execute(codes[pc])) {
                            -16 -> {
                                pc = 34
                                continue
                            }
                            -15 -> {
                                // The condition is true only when the result is 1, which jumps to
                                // 6; every other value continues at 29, set in nextPc just before
                                // the test.
                                country.execute(21)
                                val result = country.intResult
                                nextPc = 29
                                if (result != 0 && result == 1) {
                                    pc = 6
                                    continue
                                }
                            }
                            -14 -> {
                                country.operand = 1
                                country.execute(3)
                                country.execute(4)
                                // The fetched object's hashCode is the operand for execute(13); a
                                // null objectResult throws NullPointerException from !!, handled
                                // only inside the catch range.
                                country.operand = country.objectResult!!.hashCode()
                                country.execute(13)
                            }
                            -13 -> {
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
                                // execute(19) leaving 0 jumps to 27; any other value falls through
                                // to nextPc.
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
                                // Same test as -10 with target 17.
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
                                // Writes the companion's outerBranchState, which every instance and
                                // both operations share.
                                outerBranchState = country.intResult
                            }
                            -5 -> {
                                country.operand = outerBranchSeed
                                country.execute(13)
                            }
                            -4 -> {
                                // The only return: execute(43) leaving 0 in intResult gives false,
                                // any other value true.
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
                        // Handled when nextPc is 30 to 34, so failures at pc 29 to 33 pass the
                        // throwable in via initialValue and execute(36) and resume at 28; others
                        // are thrown from here directly and skip the tail, so their cause is not
                        // unwrapped.
                        if (nextPc < 30 || nextPc > 34) {
                            throw e1
                        }
                        country.initialValue = e1
                        country.execute(36)
                        pc = 28
                    }
                }
            }
        } while (false)
        // Reached only through break@decode; the cause is thrown when present, otherwise the
        // throwable itself.
        val cause = error.cause
        if (cause != null) {
            throw cause
        }
        throw error
    }

    /**
     * Same scheme as isAvailable, with the activity also given to the state. Arms that produce an
     * int for execute(13) yield it from the when expression instead of calling execute inline.
     * stop ends normally only through -9, and a reflective failure in its -6 or -4 steps breaks to
     * the unwrapping tail instead of escaping directly.
     */
    override fun stop(activity: Activity) {
        val country = KernelCountry(this, activity)
        val table = encodedTable!!
        val sourceKey = table[93]
        val sourceOut = arrayOfNulls<Any>(1)
        // or 0x80 sets bit 7 in the Int, so any non-negative table byte yields lastIndex of at
        // least 128 and a program of at least 129 characters.
        decodeString(820.toShort(), sourceKey.toInt(), (sourceKey.toInt() or 0x80).toShort(), sourceOut)
        // pc lives outside the block and is reset to 0 after each filled part, so it is 0 when the
        // interpreter loop starts.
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
                val methodKey = (initCounter and 0x3a0).toShort()
                val methodNameOut = arrayOfNulls<Any>(1)
                decodeString(methodKey, 71, table[5].toShort(), methodNameOut)
                val methodName = methodNameOut[0] as String
                val parameterTypes = arrayOfNulls<Class<*>>(1)
                val parameterTypeOut = arrayOfNulls<Any>(1)
                decodeString(stringKey, table[175].toInt(), table[156].toShort(), parameterTypeOut)
                parameterTypes[0] = Class.forName(parameterTypeOut[0] as String)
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
                        val loopTable = encodedTable!!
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
                // Unlike isAvailable, no catch surrounds the steps, so an exception not caught
                // inside -6 or -4 leaves stop directly.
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
                            // execute(19) leaving 0 changes nextPc to 39 rather than jumping at
                            // once; the arm yields null and the bottom of the loop moves to 39.
                            country.execute(19)
                            if (country.intResult == 0) {
                                nextPc = 39
                            }
                            null
                        }
                        -16 -> {
                            // The fetched int is written to the shared outerBranchState.
                            country.operand = 1
                            country.execute(3)
                            country.execute(18)
                            outerBranchState = country.intResult
                            null
                        }
                        -15 -> outerBranchSeed
                        -14 -> {
                            pc = 15
                            continue
                        }
                        -13 -> {
                            pc = 28
                            continue
                        }
                        -12 -> {
                            // This arm decides inside itself: 0 jumps to 27, anything else moves
                            // to nextPc, and neither path reaches the operand check.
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
                            // Writes the shared outerBranchSeed that -15 yields later.
                            outerBranchSeed = country.intResult
                            null
                        }
                        -10 -> outerBranchState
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
                            // A decoded no-argument method is called on the fetched object and
                            // must return Boolean; true maps to operand 1 and false to 0, which
                            // then go to execute(13).
                            country.operand = 1
                            country.execute(3)
                            country.execute(4)
                            val target = country.objectResult
                            val checkKey: Short = 225
                            try {
                                val reflectTable = encodedTable!!
                                val classNameOut = arrayOfNulls<Any>(1)
                                // reflectTable[982] + 1 is Int arithmetic, so a byte of 127
                                // becomes 128 without wrapping.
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
                                if (targetClass.getMethod(methodNameOut[0] as String).invoke(target) as Boolean) 1 else 0
                            } catch (e1: Throwable) {
                                // A failure here leaves the interpreter by breaking to the tail,
                                // which unwraps the cause.
                                error = e1
                                break@decode
                            }
                        }
                        -5 -> {
                            country.operand = 1
                            country.execute(3)
                            country.execute(4)
                            // Calls openRfCardModule on the fetched reader, so that method's whole
                            // program runs inside this step before the module is stored back.
                            country.initialValue = (country.objectResult as NewlandReader).openRfCardModule()
                            country.execute(2)
                            null
                        }
                        -4 -> {
                            // Operand 4 fetches four values: two objects, then an int via
                            // execute(18), then one more object; the int matches the primitive int
                            // third parameter type below.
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
                                // Slots are filled from last to first, but each index matches the
                                // fetch order.
                                val invokeArgs = arrayOfNulls<Any>(4)
                                invokeArgs[3] = fourth
                                invokeArgs[2] = number
                                invokeArgs[1] = second
                                invokeArgs[0] = first
                                val reflectTable = encodedTable!!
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
                                // The third parameter is the primitive int, so invoke unboxes
                                // number for it.
                                parameterTypes[2] = Int::class.javaPrimitiveType
                                val fourthTypeOut = arrayOfNulls<Any>(1)
                                decodeString(
                                    210.toShort(),
                                    reflectTable[175].toInt(),
                                    reflectTable[156].toShort(),
                                    fourthTypeOut
                                )
                                parameterTypes[3] = Class.forName(fourthTypeOut[0] as String)
                                // Static call; its return value is dropped and the arm yields
                                // null.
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
                            // Stores the fetched object back with execute(2).
                            country.initialValue = value
                            country.execute(2)
                            null
                        }
                        -2 -> {
                            country.operand = 1
                            country.execute(3)
                            country.execute(4)
                            // Hands the fetched reader's job to the state.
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
                    // Only -15, -10 and -6 yield an Int; every other arm yields null or leaves
                    // through continue or return, so execute(13) runs only after those three.
                    if (operandValue != null) {
                        country.operand = operandValue
                        country.execute(13)
                    }
                    pc = nextPc
                }
            }
        } while (false)
        val cause = error.cause
        if (cause != null) {
            throw cause
        }
        throw error
    }

    // Decodes the instruction list and runs it step by step on the interpreter state.
    override fun start(activity: Activity) {
        // Like stop, the state also gets the activity; the interpreter loop below has no catch, so
        // any exception from a step propagates, unwrapped only by the reflective catches.
        val country = KernelCountry(this, activity)
        val table = encodedTable!!
        val program = arrayOfNulls<Any>(1).also {
            // table[0] + 1 is Int arithmetic, so a byte of 127 gives lastIndex 128 and a
            // 129-character program.
            decodeString(565, table[93].toInt(), (table[0] + 1).toShort(), it)
        }[0] as String
        val programArgument = arrayOfNulls<Any>(1).also {
            // Offset 113 with seed and length both from table byte 32 matches the argument decode
            // in the other outer operations, so all of them pass the same argument string.
            decodeString(113, table[32].toInt(), table[32].toShort(), it)
        }[0] as String
        val parts = try {
            val ownerClass = Class.forName(arrayOfNulls<Any>(1).also {
                decodeString(113, table[175].toInt(), table[156].toShort(), it)
            }[0] as String)
            val methodName = arrayOfNulls<Any>(1).also {
                // 195 and 0x3a0 is 128, the same method-name decode as in the other outer
                // operations.
                decodeString((initCounter and 0x3a0).toShort(), 71, table[5].toShort(), it)
            }[0] as String
            val parameterType = Class.forName(arrayOfNulls<Any>(1).also {
                decodeString(113, table[175].toInt(), table[156].toShort(), it)
            }[0] as String)
            ownerClass.getMethod(methodName, parameterType).invoke(program, programArgument) as Array<*>
        } catch (t: Throwable) {
            throw t.cause ?: t
        }
        val codes = IntArray(parts.size)
        for (index in parts.indices) {
            val part = parts[index]
            codes[index] = try {
                val ownerClass = Class.forName(arrayOfNulls<Any>(1).also {
                    decodeString(132, table[175].toInt(), table[209].toShort(), it)
                }[0] as String)
                val methodName = arrayOfNulls<Any>(1).also {
                    // 148 ushr 1 is 74, matching the factory-name decode elsewhere.
                    decodeString(148, (148 ushr 1).toByte().toInt(), table[13].toShort(), it)
                }[0] as String
                val parameterType = Class.forName(arrayOfNulls<Any>(1).also {
                    decodeString(113, table[175].toInt(), table[156].toShort(), it)
                }[0] as String)
                val parsed = ownerClass.getMethod(methodName, parameterType).invoke(null, part)
                val valueClass = Class.forName(arrayOfNulls<Any>(1).also {
                    decodeString(132, table[175].toInt(), table[209].toShort(), it)
                }[0] as String)
                val valueMethodName = arrayOfNulls<Any>(1).also {
                    decodeString(154, table[184].toInt(), table[18].toShort(), it)
                }[0] as String
                valueClass.getMethod(valueMethodName).invoke(parsed) as Int
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
        }
        // Leaves only through -8 or an exception.
        var pc = 0
        while (true) {
            val next = pc + 1
            // Codes without an arm fall to else and advance to next.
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
                    country.execute(29)
                    if (country.intResult == 0) {
                        pc = 27
                        continue
                    }
                }
                -10 -> {
                    country.operand = 1
                    country.execute(3)
                    country.execute(18)
                    outerBranchState = country.intResult
                }
                -9 -> {
                    country.operand = outerBranchSeed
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
                    // Operand 6 fetches six values: four objects, an int via execute(18), then one
                    // more object; the int matches the primitive int fifth parameter type.
                    country.operand = 6
                    country.execute(3)
                    country.execute(4)
                    val arg0 = country.objectResult
                    country.execute(4)
                    val arg1 = country.objectResult
                    country.execute(4)
                    val arg2 = country.objectResult
                    country.execute(4)
                    val arg3 = country.objectResult
                    country.execute(18)
                    val arg4 = country.intResult
                    country.execute(4)
                    val arg5 = country.objectResult
                    val invoked = try {
                        val args = arrayOf<Any?>(arg0, arg1, arg2, arg3, arg4, arg5)
                        val ownerClass = Class.forName(arrayOfNulls<Any>(1).also {
                            decodeString(653, table[171].toInt(), table[199].toShort(), it)
                        }[0] as String)
                        val methodName = arrayOfNulls<Any>(1).also {
                            decodeString(681, (-table[245]).toByte().toInt(), table[257].toShort(), it)
                        }[0] as String
                        val types = arrayOf<Class<*>?>(
                            Class.forName(arrayOfNulls<Any>(1).also {
                                decodeString(694, table[171].toInt(), table[545].toShort(), it)
                            }[0] as String),
                            Class.forName(arrayOfNulls<Any>(1).also {
                                decodeString(726, table[171].toInt(), table[757].toShort(), it)
                            }[0] as String),
                            Class.forName(arrayOfNulls<Any>(1).also {
                                // With initCounter at 195, 195 or 0x234 is 759.
                                decodeString((initCounter or 0x234).toShort(), table[171].toInt(), table[545].toShort(), it)
                            }[0] as String),
                            Class.forName(arrayOfNulls<Any>(1).also {
                                decodeString(791, table[171].toInt(), table[161].toShort(), it)
                            }[0] as String),
                            Int::class.javaPrimitiveType,
                            Class.forName(arrayOfNulls<Any>(1).also {
                                decodeString(210, table[175].toInt(), table[156].toShort(), it)
                            }[0] as String)
                        )
                        // Static invoke with all six values; its result is stored back through
                        // initialValue and execute(2).
                        ownerClass.getMethod(methodName, *types).invoke(null, *args)
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                    country.initialValue = invoked
                    country.execute(2)
                }
                -4 -> {
                    country.operand = 1
                    country.execute(3)
                    country.execute(4)
                    country.initialValue = country.objectResult
                    country.execute(2)
                }
                -3 -> {
                    // Fetches a reader and then a continuation; both casts allow null, and the
                    // continuation cast checks only that the object is a Continuation, not its
                    // type argument.
                    country.operand = 2
                    country.execute(3)
                    country.execute(4)
                    val reader = country.objectResult as NewlandReader?
                    country.execute(4)
                    val continuation = country.objectResult as Continuation<in EnableReaderLambda>?
                    country.initialValue = EnableReaderLambda(reader, continuation)
                    country.execute(2)
                }
                -2 -> {
                    country.operand = 1
                    country.execute(3)
                    country.execute(4)
                    // Hands the fetched reader's scope to the state.
                    country.initialValue = (country.objectResult as NewlandReader).scope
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
     * Two-argument suspend lambda holding a reader; invoke, invokeInScope, create and
     * invokeSuspend each decode and run their own program on a fresh state from
     * updatePaymentNetwork, using the nested companion's table and decode rather than the outer
     * ones. SuspendLambda with arity 2 receives the continuation as its completion.
     */
    private class EnableReaderLambda(
        private val reader: NewlandReader?,
        continuation: Continuation<in EnableReaderLambda>?
    ) : SuspendLambda(2, continuation as Continuation<Any?>?), Function2<Any?, Any?, Any?> {

        /**
         * Per-instance value written by the -8 step of invokeSuspend and read by its -3 step.
         */
        private var label = 0

        /**
         * State is built from this lambda and both arguments; the -4 step runs invokeInScope on a
         * lambda, scope and continuation taken from the state, and -7 returns the object from
         * execute(15).
         */
        override fun invoke(p1: Any?, p2: Any?): Any? {
            val network = updatePaymentNetwork(this, p1, p2)
            // The nested companion's table, separate from the outer encodedTable.
            val table = EnableReaderLambda.table!!
            val program = arrayOfNulls<Any>(1).also {
                // table[509] + 1 is narrowed to a byte, so 127 wraps to -128, and decode then
                // starts from 118 - (-128) = 246.
                decode((table[509] + 1).toByte(), 1038, 234, it)
            }[0] as String
            val programArgument = arrayOfNulls<Any>(1).also {
                // 74 or 0x111 is 347 and one more is 348, so decode gets lengthKey 348 and a
                // length of 349 - 348 = 1; every method of this class decodes its argument the
                // same way.
                decode(74, (74 or 0x111).toShort(), ((74 or 0x111) + 1).toShort(), it)
            }[0] as String
            val parts = try {
                val ownerClass = Class.forName(arrayOfNulls<Any>(1).also {
                    // key is 19 after loadTable, so key or 0x148 is 347; lengthKey 333 gives 349 -
                    // 333 = 16 characters.
                    decode(table[588], (key or 0x148).toShort(), 333, it)
                }[0] as String)
                // lengthKey 344 gives a 5-character method name decoded from start 362.
                val methodName = arrayOfNulls<Any>(1).also { decode(table[5], 362, 344, it) }[0] as String
                val parameterType = Class.forName(arrayOfNulls<Any>(1).also {
                    decode(table[588], (key or 0x148).toShort(), 333, it)
                }[0] as String)
                // Invoked on the program text with the argument string; the result must be an
                // array.
                ownerClass.getMethod(methodName, parameterType).invoke(program, programArgument) as Array<*>
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
            val codes = IntArray(parts.size)
            for (index in parts.indices) {
                val part = parts[index]
                codes[index] = try {
                    val classByte = table[588]
                    // classKey sets bits 0x162 on table[588], and classKey and 0x7dd becomes the
                    // length key; the owner and value classes use identical arguments, so they
                    // name the same class.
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
                    // lengthKey 341 gives an 8-character name.
                    val valueMethodName = arrayOfNulls<Any>(1).also { decode(table[383], 388, 341, it) }[0] as String
                    valueClass.getMethod(valueMethodName).invoke(parsed) as Int
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            }
            var pc = 0
            while (true) {
                var next = pc + 1
                try {
                    // Codes without an arm fall to else and advance to next.
                    when (network.execute(codes[pc])) {
                        -15 -> {
                            pc = 32
                            continue
                        }
                        -14 -> {
                            // execute(6) overwrites next with the int register; the test is true
                            // only for 26, which moves next to 22, and any other value jumps to 1.
                            network.execute(6)
                            next = network.intRegister
                            if (next != 1 && next == 26) {
                                next = 22
                            } else {
                                pc = 1
                                continue
                            }
                        }
                        -13 -> {
                            network.execute(15)
                            throw network.objectRegister as Throwable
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
                            // execute(33) leaving 0 moves next to 20; otherwise next stays pc + 1.
                            network.execute(33)
                            if (network.intRegister == 0) {
                                next = 20
                            }
                        }
                        -9 -> {
                            network.intArgument = 1
                            network.execute(2)
                            network.execute(10)
                            // controlSeed is shared by every lambda instance; invokeInScope and
                            // create hand it back as intArgument.
                            controlSeed = network.intRegister
                        }
                        -8 -> {
                            network.intArgument = controlState
                            network.execute(4)
                        }
                        -7 -> {
                            network.execute(15)
                            // The only normal return of invoke.
                            return network.objectRegister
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
                            network.intArgument = 3
                            network.execute(2)
                            network.execute(3)
                            val lambda = network.objectRegister as EnableReaderLambda
                            network.execute(3)
                            val coroutineScope = network.objectRegister as CoroutineScope
                            network.execute(3)
                            // Fetches the lambda, the scope and the continuation in that order and
                            // runs invokeInScope on that lambda, which need not be this one; its
                            // result goes back as argument with execute(1).
                            network.argument = lambda.invokeInScope(
                                coroutineScope,
                                network.objectRegister as Continuation<in Unit>
                            )
                            network.execute(1)
                        }
                        -3 -> {
                            network.intArgument = 1
                            network.execute(2)
                            network.execute(3)
                            network.argument = network.objectRegister
                            network.execute(1)
                        }
                        -2 -> {
                            network.intArgument = 1
                            network.execute(2)
                            network.execute(3)
                            network.argument = network.objectRegister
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
                    // Handled when next is 28 to 32: the throwable becomes argument, execute(41)
                    // runs, and control resumes at 21; anything else leaves invoke.
                    if (next < 28 || next > 32) {
                        throw t
                    }
                    network.argument = t
                    network.execute(41)
                    pc = 21
                }
            }
        }

        /**
         * Starts from the scope and continuation; its -2 step calls create on a fetched lambda and
         * its -5 step calls invokeSuspend with the fetched object wrapped in Result.success. No
         * catch surrounds its steps, and it returns only through -8.
         */
        fun invokeInScope(scope: CoroutineScope, continuation: Continuation<in Unit>): Any? {
            val network = updatePaymentNetwork(this, scope, continuation)
            val table = EnableReaderLambda.table!!
            val program = arrayOfNulls<Any>(1).also {
                // Offset 931 and lengthKey 241 give this program 349 - 241 = 108 bytes.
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
                        // execute(44) leaving 0 jumps to 31 here and to 21 in the -11 arm;
                        // otherwise the step falls through.
                        network.execute(44)
                        if (network.intRegister == 0) {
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
                        if (network.intRegister == 0) {
                            pc = 21
                            continue
                        }
                    }
                    -10 -> {
                        network.intArgument = 1
                        network.execute(2)
                        network.execute(10)
                        // Writes the shared controlState, which invoke and invokeSuspend read
                        // back.
                        controlState = network.intRegister
                    }
                    -9 -> {
                        network.intArgument = controlSeed
                        network.execute(4)
                    }
                    -8 -> {
                        network.execute(15)
                        return network.objectRegister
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
                        network.intArgument = 2
                        network.execute(2)
                        network.execute(3)
                        val lambda = network.objectRegister as EnableReaderLambda
                        network.execute(3)
                        // Result.success wraps the fetched object, so invokeSuspend receives it as
                        // a successful resumption value.
                        network.argument = lambda.invokeSuspend(Result.success(network.objectRegister))
                        network.execute(1)
                    }
                    -4 -> {
                        val ownerClass = Class.forName(arrayOfNulls<Any>(1).also {
                            decode(table[26], 771, 338, it)
                        }[0] as String)
                        val fieldName = arrayOfNulls<Any>(1).also {
                            decode((table[526] + 1).toByte(), 781, 341, it)
                        }[0] as String
                        // Reads a static field of a decoded class (offset 771, lengthKey 338, 11
                        // characters) and hands it over; invokeSuspend's -29 step decodes the same
                        // class and field.
                        network.argument = ownerClass.getField(fieldName).get(null)
                        network.execute(1)
                    }
                    -3 -> {
                        network.intArgument = 1
                        network.execute(2)
                        network.execute(3)
                        network.argument = network.objectRegister as EnableReaderLambda
                        network.execute(1)
                    }
                    -2 -> {
                        network.intArgument = 3
                        network.execute(2)
                        network.execute(3)
                        val lambda = network.objectRegister as EnableReaderLambda
                        network.execute(3)
                        val value = network.objectRegister
                        network.execute(3)
                        // Fetches the lambda, the value and the completion in that order and hands
                        // back what create returns.
                        network.argument = lambda.create(value, network.objectRegister as Continuation<*>)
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
         * Builds a new EnableReaderLambda from a reader and continuation taken from the state in
         * -3 and returns the object from execute(15) in -7, cast to Continuation<Unit>. Most arms
         * leave with continue; only -16 and the fall-through of -15 reach the bottom, which moves
         * pc to target rather than next.
         */
        override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
            val network = updatePaymentNetwork(this, value, completion)
            val table = EnableReaderLambda.table!!
            val program = arrayOfNulls<Any>(1).also {
                // Offset 818 and lengthKey 235 give this program 349 - 235 = 114 bytes.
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
                // target is 31 unless -15 sets it to 26, so -16 jumps to 31 and -15 without the 76
                // case jumps to 26.
                var target = 31
                try {
                    when (network.execute(codes[pc])) {
                        -16 -> {}
                        -15 -> {
                            network.execute(6)
                            next = network.intRegister
                            target = 26
                            // True only when the int is 76, which jumps to 12.
                            if (next != 71 && next == 76) {
                                next = 12
                                pc = next
                                continue
                            }
                        }
                        -14 -> {
                            network.intArgument = 1
                            network.execute(2)
                            network.execute(3)
                            // The fetched object's hashCode becomes intArgument for execute(4); a
                            // null object throws NullPointerException from !!.
                            network.intArgument = network.objectRegister!!.hashCode()
                            network.execute(4)
                            pc = next
                            continue
                        }
                        -13 -> {
                            network.execute(15)
                            throw network.objectRegister as Throwable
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
                            // execute(44) leaving 0 moves to 24; anything else moves to next.
                            network.execute(44)
                            if (network.intRegister == 0) {
                                next = 24
                            }
                            pc = next
                            continue
                        }
                        -9 -> {
                            network.intArgument = 1
                            network.execute(2)
                            network.execute(10)
                            // Writes the shared controlState.
                            controlState = network.intRegister
                            pc = next
                            continue
                        }
                        -8 -> {
                            network.intArgument = controlSeed
                            network.execute(4)
                            pc = next
                            continue
                        }
                        -7 -> {
                            network.execute(15)
                            return network.objectRegister as Continuation<Unit>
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
                            network.intArgument = 1
                            network.execute(2)
                            network.execute(3)
                            network.argument = network.objectRegister
                            network.execute(1)
                            pc = next
                            continue
                        }
                        -3 -> {
                            network.intArgument = 2
                            network.execute(2)
                            network.execute(3)
                            val reader = network.objectRegister as NewlandReader?
                            network.execute(3)
                            // Fetches a reader and then a continuation, both possibly null, and
                            // hands back the new lambda.
                            network.argument = EnableReaderLambda(
                                reader,
                                network.objectRegister as Continuation<in EnableReaderLambda>?
                            )
                            network.execute(1)
                            pc = next
                            continue
                        }
                        -2 -> {
                            network.intArgument = 1
                            network.execute(2)
                            network.execute(3)
                            // Hands the fetched lambda's reader, possibly null, to the state.
                            network.argument = (network.objectRegister as EnableReaderLambda).reader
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
                    // Handled when next is 27 to 31: the throwable becomes argument, execute(41)
                    // runs and control resumes at 25; anything else leaves create.
                    if (next < 27 || next > 31) {
                        throw t
                    }
                    network.argument = t
                    network.execute(41)
                    pc = 25
                }
            }
        }

        /**
         * Body of the lambda: it dispatches on codes -1 to -46, reads and writes label, reaches
         * the reader's listener and module through the outer companion getters, and returns the
         * object from execute(15) in -13. Its catch tests the throwable against a decoded class
         * before choosing where to resume.
         */
        public override fun invokeSuspend(result: Result<Any?>): Any? {
            // The interpreter receives the raw result value, as compiled continuations do.
            val network = updatePaymentNetwork(this, result.value)
            val table = EnableReaderLambda.table!!
            val program = arrayOfNulls<Any>(1).also {
                // Offset and length key both come from table bytes 44 and 101, so the program
                // length is 349 minus table[101].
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
                            network.execute(6)
                            // Any int other than 19 jumps to 78; 19 jumps to 22.
                            if (network.intRegister != 19) {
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
                            network.execute(6)
                            // A nonzero int jumps to 65, zero to 46.
                            if (network.intRegister != 0) {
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
                            // execute(33) leaving 0 jumps to 86; otherwise the step falls through.
                            network.execute(33)
                            if (network.intRegister == 0) {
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
                            if (network.intRegister == 0) {
                                pc = 76
                                continue
                            }
                        }
                        -36 -> {
                            network.intArgument = 1
                            network.execute(2)
                            network.execute(10)
                            // Writes the shared controlSeed.
                            controlSeed = network.intRegister
                        }
                        -35 -> {
                            network.intArgument = controlState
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
                            network.execute(15)
                            throw network.objectRegister as Throwable
                        }
                        -31 -> {
                            network.intArgument = 1
                            network.execute(2)
                            network.execute(3)
                            val argument = network.objectRegister
                            val created = try {
                                val ownerClass = Class.forName(arrayOfNulls<Any>(1).also {
                                    decode(table[588], 788, 318, it)
                                }[0] as String)
                                val parameterType = Class.forName(arrayOfNulls<Any>(1).also {
                                    decode(table[588], (key or 0x148).toShort(), 333, it)
                                }[0] as String)
                                // Constructor with the single decoded parameter type, called with
                                // the fetched object; Constructor.newInstance wraps constructor
                                // failures in InvocationTargetException, so the catch surfaces the
                                // original.
                                ownerClass.getDeclaredConstructor(parameterType).newInstance(argument)
                            } catch (t: Throwable) {
                                throw t.cause ?: t
                            }
                            network.argument = created
                            network.execute(1)
                        }
                        -30 -> {
                            // The fixed message text becomes the argument for execute(1).
                            network.argument = "call to 'resume' before 'invoke' with coroutine"
                            network.execute(1)
                        }
                        -29 -> {
                            val ownerClass = Class.forName(arrayOfNulls<Any>(1).also {
                                decode(table[26], 771, 338, it)
                            }[0] as String)
                            val field = ownerClass.getField(arrayOfNulls<Any>(1).also {
                                decode((table[526] + 1).toByte(), 781, 341, it)
                            }[0] as String)
                            network.argument = field.get(null)
                            network.execute(1)
                        }
                        -28 -> {
                            network.intArgument = 1
                            network.execute(2)
                            network.execute(3)
                            val target = network.objectRegister
                            try {
                                val ownerClass = Class.forName(arrayOfNulls<Any>(1).also {
                                    decode(table[588], 739, 330, it)
                                }[0] as String)
                                val methodName = arrayOfNulls<Any>(1).also {
                                    decode(table[16], 757, 334, it)
                                }[0] as String
                                // Result discarded; the class is the one the catch below tests
                                // throwables against (offset 739, lengthKey 330, 19 characters).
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
                            network.intArgument = 1
                            network.execute(2)
                            network.execute(3)
                            (network.objectRegister as CardListener).onCardDetected()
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
                            network.execute(23)
                            if (network.intRegister == 0) {
                                pc = 43
                                continue
                            }
                        }
                        -21 -> {
                            network.intArgument = 1
                            network.execute(2)
                            network.execute(3)
                            // Reads the fetched reader's listener through getCardListener, so it
                            // sees whatever setCardListener stored last, or null.
                            network.argument = NewlandReader.getCardListener(network.objectRegister as NewlandReader)
                            network.execute(1)
                        }
                        -20 -> {
                            // Operand 4 fetches the receiver, an object, an int via execute(10)
                            // and another object; the int matches the primitive int second
                            // parameter type.
                            network.intArgument = 4
                            network.execute(2)
                            network.execute(3)
                            val receiver = network.objectRegister
                            network.execute(3)
                            val arg0 = network.objectRegister
                            network.execute(10)
                            val arg1 = network.intRegister
                            network.execute(3)
                            val arg2 = network.objectRegister
                            val invoked = try {
                                val args = arrayOf<Any?>(arg0, arg1, arg2)
                                val seed = key
                                val ownerClass = Class.forName(arrayOfNulls<Any>(1).also {
                                    // key or 0x120 is 307 and key or 0x2a0 is 691 with key at 19.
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
                                        // key or 0x244 is 599; -19 decodes the same class with the
                                        // same arguments and builds it through its no-argument
                                        // constructor.
                                        decode(seed.toByte(), (seed.toByte().toInt() or 0x244).toShort(), 297, it)
                                    }[0] as String)
                                )
                                ownerClass.getMethod(methodName, *types).invoke(receiver, *args)
                            } catch (t: Throwable) {
                                throw t.cause ?: t
                            }
                            network.argument = invoked
                            network.execute(1)
                        }
                        -19 -> {
                            val created = try {
                                val seed = key.toByte()
                                Class.forName(arrayOfNulls<Any>(1).also {
                                    decode(seed, (seed.toInt() or 0x244).toShort(), 297, it)
                                }[0] as String).getDeclaredConstructor().newInstance()
                            } catch (t: Throwable) {
                                throw t.cause ?: t
                            }
                            network.argument = created
                            network.execute(1)
                        }
                        -18 -> {
                            val seed = key
                            val ownerClass = Class.forName(arrayOfNulls<Any>(1).also {
                                // -18 and -17 decode the same class (offset 556, lengthKey 309, 40
                                // characters); -18 reads a static field from it, -17 uses it as an
                                // array component type.
                                decode(seed.toByte(), 556, 309, it)
                            }[0] as String)
                            val fieldName = arrayOfNulls<Any>(1).also {
                                // key or 0x240 is 595.
                                decode(table[582], (seed or 0x240).toShort(), 344, it)
                            }[0] as String
                            network.argument = ownerClass.getField(fieldName).get(null)
                            network.execute(1)
                        }
                        -17 -> {
                            network.intArgument = 1
                            network.execute(2)
                            network.execute(10)
                            val length = network.intRegister
                            val componentType = Class.forName(arrayOfNulls<Any>(1).also {
                                decode(key.toByte(), 556, 309, it)
                            }[0] as String)
                            // The int from execute(10) is the array length; a negative value makes
                            // Array.newInstance throw NegativeArraySizeException.
                            network.argument = ReflectArray.newInstance(componentType, length)
                            network.execute(1)
                        }
                        -16 -> {
                            network.intArgument = 1
                            network.execute(2)
                            network.execute(3)
                            // getRfCardModule runs openRfCardModule on the fetched reader, so that
                            // whole program runs inside this step.
                            network.argument = NewlandReader.getRfCardModule(network.objectRegister as NewlandReader)
                            network.execute(1)
                        }
                        -15 -> {
                            network.intArgument = 1
                            network.execute(2)
                            network.execute(3)
                            network.argument = (network.objectRegister as EnableReaderLambda).reader
                            network.execute(1)
                        }
                        -14 -> {
                            pc = 58
                            continue
                        }
                        -13 -> {
                            network.execute(15)
                            return network.objectRegister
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
                            network.execute(13)
                            if (network.intRegister == 0) {
                                pc = 16
                                continue
                            }
                        }
                        -9 -> {
                            network.intArgument = 2
                            network.execute(2)
                            network.execute(12)
                            // Fetches a long via execute(12) and an object, then calls a static
                            // method whose first parameter is the primitive long.
                            val longArgument = network.longRegister
                            network.execute(3)
                            val argument = network.objectRegister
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
                            network.argument = invoked
                            network.execute(1)
                        }
                        -8 -> {
                            network.intArgument = 2
                            network.execute(2)
                            network.execute(3)
                            val lambda = network.objectRegister as EnableReaderLambda
                            network.execute(10)
                            // Stores the int from execute(10) in the fetched lambda's label, which
                            // -3 later hands back as intArgument.
                            lambda.label = network.intRegister
                        }
                        -7 -> {
                            network.intArgument = 1
                            network.execute(2)
                            network.execute(3)
                            network.argument = network.objectRegister
                            network.execute(1)
                        }
                        -6 -> {
                            network.longArgument = 1400L
                            network.execute(8)
                        }
                        -5 -> {
                            network.intArgument = 1
                            network.execute(2)
                            network.execute(3)
                            val argument = network.objectRegister
                            try {
                                val ownerClass = Class.forName(arrayOfNulls<Any>(1).also {
                                    decode(table[26], 456, 334, it)
                                }[0] as String)
                                val nameByte = table[45]
                                val methodName = arrayOfNulls<Any>(1).also {
                                    // nameByte or 0x1d4 sets those bits on table[45] to form the
                                    // start argument.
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
                            // Three-way branch on the int from execute(6): 0 goes to 5, 1 to 19,
                            // any other value to 52.
                            network.execute(6)
                            val value = network.intRegister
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
                            network.intArgument = 1
                            network.execute(2)
                            network.execute(3)
                            network.intArgument = (network.objectRegister as EnableReaderLambda).label
                            network.execute(4)
                        }
                        -2 -> {
                            val invoked = try {
                                val classByte = table[26]
                                val ownerClass = Class.forName(arrayOfNulls<Any>(1).also {
                                    decode(classByte, (classByte.toInt() or 0x180).toShort(), 308, it)
                                }[0] as String)
                                val methodName = arrayOfNulls<Any>(1).also {
                                    // key or 0x1a0 is 435.
                                    decode(table[652], (key or 0x1a0).toShort(), 327, it)
                                }[0] as String
                                ownerClass.getMethod(methodName).invoke(null)
                            } catch (t: Throwable) {
                                throw t.cause ?: t
                            }
                            network.argument = invoked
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
                    // A throwable is handled when it is an instance of the decoded class and next
                    // lies in 22 to 48, the three overlapping ranges together, resuming at 48; any
                    // throwable with next in 89 to 93 resumes at 87. Everything else is rethrown.
                    // Example: next 45 with a matching throwable fails the first range, passes the
                    // second, and resumes at 48.
                    val matches = Class.forName(arrayOfNulls<Any>(1).also {
                        decode(table[588], 739, 330, it)
                    }[0] as String).isInstance(t)
                    // pc is set to 48 before the tests and changed only on the 89 to 93 path.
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
                                if (next < 89 || next > 93) {
                                    throw t
                                }
                                pc = 87
                            }
                        }
                    }
                    // The handled throwable is passed as argument to execute(41) before the loop
                    // resumes.
                    network.argument = t
                    network.execute(41)
                }
            }
        }

        /**
         * State shared by every EnableReaderLambda: the byte table, the key that feeds several
         * decode arguments, and the controlState and controlSeed counters that the programs read
         * and write.
         */
        companion object {
            /**
             * Set by loadTable to a 1157-byte array; decode reads it from start + 5 onward.
             */
            private var table: ByteArray? = null
            /**
             * 19 after loadTable; every key-based decode argument above assumes that value.
             */
            private var key = 0
            private var controlState = 0
            private var controlSeed = 0

            /**
             * key is zeroed, then loadTable sets the table and key to 19; controlState and
             * controlSeed are set afterwards, starting at 0 and 1.
             */
            init {
                key = 0
                loadTable()
                controlState = 0
                controlSeed = 1
            }

            // Rebuilds a string from the encoded table into out[0].
            private fun decode(offset: Byte, start: Short, lengthKey: Short, out: Array<Any?>) {
                // Length is 349 - lengthKey, e.g. 16 for lengthKey 333; the first byte is 118 -
                // offset, and each later byte is the previous value minus the next table byte
                // minus 2, read from start + 5 upward. Example: offset 10 starts at 108, and a
                // table byte of 6 makes the next 108 - 6 - 2 = 100.
                val length = 349 - lengthKey
                val table = EnableReaderLambda.table
                var value = 118 - offset
                var position = start + 4
                val bytes = ByteArray(length)
                var index: Int
                if (table == null) {
                    // With no table, the first byte becomes start + 4 - length - 2.
                    value = position + -length - 2
                    index = 0
                } else {
                    index = 0
                }
                while (true) {
                    val nextIndex = index + 1
                    // toByte keeps the low 8 bits, so value may run outside 0 to 255 without
                    // error.
                    bytes[index] = value.toByte()
                    if (nextIndex == length) {
                        // java.lang.String(bytes, 0) uses 0 as the high byte of every char, so
                        // each byte b becomes the char with code b and 0xff.
                        out[0] = java.lang.String(bytes, 0)
                        return
                    }
                    position++
                    value = value + -table!![position] - 2
                    index = nextIndex
                }
            }

            /**
             * Encodes its string constant as ISO-8859-1, copies 1157 bytes of it into a fresh
             * array, publishes that as table and then sets key to 19.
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
     * Shared by every NewlandReader: the encoded table and initCounter used by decodeString, the
     * outerBranch counters the programs write and read, and the char data and branch counters used
     * by decode.
     */
    companion object {
        // Opaque branch counters that steer the decoding paths
        private var branchState = 0
        /**
         * decode derives branchState from it: (1 + 123) % 128 = 124 on a first call.
         */
        private var branchSeed = 1
        /**
         * Property initializers run in order before the init block, so this null is replaced by
         * initBuffer there and not the other way round.
         */
        private var encodedTable: ByteArray? = null
        /**
         * Set to 195 by initBuffer; the masked and or-ed decode offsets in the operations assume
         * 195.
         */
        private var initCounter: Int
        /**
         * Written by the programs right after an execute(18) and handed back as an operand to
         * execute(13); every reader and operation shares it.
         */
        private var outerBranchState: Int
        private var outerBranchSeed: Int
        /**
         * Starts as an empty array; decode maps each char through
         * DeviceInfo.Companion.decodeTableChar before slicing.
         */
        private var charData: CharArray?

        init {
            // initCounter is zeroed first; initBuffer then sets the table and 195, and the
            // outerBranch counters and charData are set after it.
            initCounter = 0
            initBuffer()
            outerBranchState = 0
            outerBranchSeed = 1
            charData = charArrayOf()
        }

        // Decodes a string from the shared char table
        private fun decode(buffer: IntArray, shouldReverse: Boolean, key: String?): String {
            // A null key skips the per-char transform; the key's bytes are read by index up to
            // length - 1, so it needs at least length bytes.
            val keyBytes = key?.toByteArray(Charsets.ISO_8859_1)
            val outcome = InternalReaderonApprovedOutcome1()

            // buffer must hold at least four entries: offset, length, delta and shift at indices 0
            // to 3.
            val offset = buffer[0]
            val length = buffer[1]
            val delta = buffer[2]
            val shift = buffer[3]

            var bufferChars = charData
            if (bufferChars != null) {
                // branchState becomes (branchSeed + 123) % 128, 124 when branchSeed is 1.
                val flow = branchSeed + 123
                branchState = flow % 128
                val decodedBuffer = CharArray(bufferChars.size)
                for (i in bufferChars.indices) {
                    decodedBuffer[i] = DeviceInfo.Companion.decodeTableChar(bufferChars[i])
                }
                bufferChars = decodedBuffer
            }

            // Extract buffer subset based on offset and length
            var result = CharArray(length)
            // Copies length chars starting at offset from the mapped data; offset + length must
            // stay within it.
            System.arraycopy(bufferChars, offset, result, 0, length)

            // Apply decoding if keyBytes is provided
            if (keyBytes != null) {
                val decodedResult = CharArray(length)
                outcome.index = 0
                var previous = '\u0000'
                while (outcome.index < length) {
                    // Key byte 1 selects the flagged transform, any other value the unflagged one
                    if (keyBytes[outcome.index].toInt() == 1) {
                        decodedResult[outcome.index] = AmpReaderEnableReader1.decodeFlagged(result[outcome.index], previous)
                        val flow = branchState + 7
                        // The flagged path sets branchSeed to (branchState + 7) % 128, which the
                        // shift step reads; branchState 124 gives 3.
                        branchSeed = flow % 128
                    } else {
                        decodedResult[outcome.index] = KernelUiActionOption.decodePlainChar(result[outcome.index], previous)
                    }
                    previous = decodedResult[outcome.index]
                    AmpReaderEnableReader1.advanceIndex(outcome, outcome)
                }
                result = decodedResult
            }

            // Handle shifting if required
            if (shift > 0) {
                // flow parity picks the path: branchSeed 1 gives 34 and branchSeed 3 gives 36,
                // both even.
                val flow = branchSeed + 33
                branchState = flow % 128
                val temp = CharArray(length)
                if (flow % 2 != 0) {
                    System.arraycopy(result, 1, temp, 0, length)
                    System.arraycopy(temp, 0, result, length + shift, shift)
                    System.arraycopy(temp, shift, result, 1, length shl shift)
                } else {
                    // The even path rotates left by shift, moving the first shift chars to the
                    // end: length 5 and shift 2 turn abcde into cdeab.
                    System.arraycopy(result, 0, temp, 0, length)
                    System.arraycopy(temp, 0, result, length - shift, shift)
                    System.arraycopy(temp, shift, result, 0, length - shift)
                }
            }

            // Handle reversal of the string if shouldReverse is true
            if (shouldReverse) {
                val flow = branchSeed + 19
                branchState = flow % 128
                val reversed = CharArray(length)
                outcome.index = 0
                while (outcome.index < length) {
                    // Position i takes the char from length - 1 - i, so abc becomes cba.
                    reversed[outcome.index] = result[length - outcome.index - 1]
                    outcome.index++
                }
                result = reversed
            }

            // Subtract buffer[2] from every char if delta > 0
            if (delta > 0) {
                outcome.index = 0
                while (outcome.index < length) {
                    // Every char code drops by buffer[2], the same value as delta: with delta 3, d
                    // becomes a.
                    result[outcome.index] = (result[outcome.index].code - buffer[2]).toChar()
                    outcome.index++
                }
            }

            return String(result)
        }

        // Builds a string from the shared byte table, each byte derived from the previous one
        private fun decodeString(tableOffset: Short, seed: Int, lastIndex: Short, out: Array<Any?>) {
            // The first byte is seed + 44 and each later byte is the previous value minus the next
            // table byte minus 1, read from tableOffset + 5 upward; size is lastIndex + 1.
            // Example: tableOffset 113, seed 0 and lastIndex 2 give three bytes: 44, then 44 -
            // table[118] - 1, then that value minus table[119] minus 1.
            var value = seed + 44
            var position = tableOffset + 4
            val size = lastIndex + 1
            val table = encodedTable
            val bytes = ByteArray(size)
            var index = 0
            // With no table, the first byte becomes size - (seed + 44) - 1.
            if (table == null) {
                value = size + -value - 1
            }
            while (true) {
                position++
                val next = index + 1
                // toByte keeps the low 8 bits, so value may leave the byte range without error.
                bytes[index] = value.toByte()
                if (next == size) {
                    // java.lang.String(bytes, 0) gives each char a high byte of 0, so byte b
                    // becomes the char with code b and 0xff; toString turns it into a Kotlin
                    // String.
                    out[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                value = value + -table!![position] - 1
                index = next
            }
        }

        /** The reader's listener (read by the enable-reader coroutine). */
        @JvmStatic
        fun getCardListener(reader: NewlandReader): CardListener? = reader.cardListener

        /** Builds the reader's contactless module (called by the enable-reader coroutine). */
        @JvmStatic
        fun getRfCardModule(reader: NewlandReader): RFCardModule = reader.openRfCardModule()

        // Loads the encoded table from its ISO-8859-1 string form.
        @JvmStatic
        fun initBuffer() {
            // Encodes its string constant as ISO-8859-1, copies 1698 bytes of it into a fresh
            // array, publishes that as encodedTable and then sets initCounter to 195, the value
            // the offset arithmetic in the operations relies on.
            val buf = ByteArray(1698)
            System.arraycopy(""
                    .toByteArray(Charsets.ISO_8859_1), 0, buf, 0, 1698)
            encodedTable = buf
            initCounter = 195
        }
    }
}
