/*
 * Turns an array obtained by reflection into integer codes and runs them through an
 * InstructionInterpreter as a small program that jumps by index. start() first builds strings with
 * decode and calls a method found by name to get the array, then converts each element to an Int
 * through two more reflective calls. The loop then hands each code to the interpreter. Each result
 * either moves to the next code, jumps to a fixed index, moves values between the interpreter and
 * the companion fields, or makes a reflective call with values the interpreter supplies. The byte
 * table encodedBytes in the companion must be set before start() runs.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers

import android.app.Activity

import com.melvelia.basesdk.POSDeviceManager
import com.melvelia.basesdk.device.picc.PICCCardDevice
import io.weldaria.softpos.kernelsdk.nfcreaders.NfcReader
import kotlinx.coroutines.CoroutineScope

/**
 * The constructor is internal, so instances can only be created inside the same module.
 */
class MelveliaReader internal constructor(private var coroutineScope: CoroutineScope?) : NfcReader {

    /**
     * Companion state is shared by every MelveliaReader, so savedState and pendingState carry over
     * between instances and between calls to start().
     */
    companion object {
        private var encodedBytes: ByteArray? = null
        private var keyMask = 0
        private var savedState = 0
        private var pendingState = 0
    }

    /**
     * lateinit, so any read before it is assigned throws UninitializedPropertyAccessException.
     */
    private lateinit var deviceManager: POSDeviceManager

    /**
     * Read only through the interpreter, in the -2 and -9 branches, after the interpreter's object
     * is cast back to MelveliaReader.
     */
    private var piccDevice: PICCCardDevice? = null

    @JvmField
    var deviceName: String? = null

    override fun start(activity: Activity) {
        // The -2 and -9 branches cast an object from this interpreter to MelveliaReader, so that
        // object must be a reader, such as this one; anything else throws ClassCastException.
        val interpreter = InstructionInterpreter(this, activity)
        // Throws NullPointerException if the companion table has not been set; every later table
        // read in start() has the same precondition.
        val table = encodedBytes!!
        val receiverOut = arrayOfNulls<Any>(1)
        // decode leaves its result in slot 0 of the out array, which the next line casts to
        // String.
        decode(table[8].toShort(), 1340, (table[378] - 1).toShort(), receiverOut)
        val receiverText = receiverOut[0] as String
        val argumentKey = table[51]
        val argumentOut = arrayOfNulls<Any>(1)
        decode(argumentKey.toShort(), argumentKey.toInt() or 0x630, 231, argumentOut)
        val argumentText = argumentOut[0] as String
        val paramTypeCode: Short = 1584
        val paramTypeMark: Short = 216

        // Reflective calls rethrow the underlying cause when one is present
        val values = try {
            val args = arrayOf<Any?>(argumentText)
            val classOut = arrayOfNulls<Any>(1)
            decode(table[204].toShort(), paramTypeCode.toInt(), paramTypeMark, classOut)
            val targetClass = Class.forName(classOut[0] as String)
            val nameOut = arrayOfNulls<Any>(1)
            decode((table[355] + 1).toByte().toShort(), 1569, 227, nameOut)
            val methodName = nameOut[0] as String
            val typeOut = arrayOfNulls<Any>(1)
            decode(table[204].toShort(), paramTypeCode.toInt(), paramTypeMark, typeOut)
            val paramType = Class.forName(typeOut[0] as String)
            // Calls the method on receiverText with argumentText as its only argument; a result
            // that is not an array throws ClassCastException.
            targetClass.getMethod(methodName, paramType).invoke(receiverText, *args) as Array<*>
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        // codes has one entry per element. An empty array leaves codes empty, and the first
        // codes[pc] read in the loop then throws ArrayIndexOutOfBoundsException.
        val codes = IntArray(values.size)
        for (i in values.indices) {
            val value = values[i]
            val code: Int
            try {
                val args = arrayOf<Any?>(value)
                val loopTable = encodedBytes!!
                val wrapperCode: Short = 1565
                val wrapperMark: Short = 215
                val classOut = arrayOfNulls<Any>(1)
                decode(loopTable[204].toShort(), wrapperCode.toInt(), wrapperMark, classOut)
                val wrapperClass = Class.forName(classOut[0] as String)
                val nameOut = arrayOfNulls<Any>(1)
                decode(74, 1549, 225, nameOut)
                val methodName = nameOut[0] as String
                val typeOut = arrayOfNulls<Any>(1)
                decode(loopTable[204].toShort(), paramTypeCode.toInt(), paramTypeMark, typeOut)
                val paramType = Class.forName(typeOut[0] as String)
                // The null receiver makes this a static call that wraps the element.
                val wrapped = wrapperClass.getMethod(methodName, paramType).invoke(null, *args)
                val valueClassOut = arrayOfNulls<Any>(1)
                decode(loopTable[204].toShort(), wrapperCode.toInt(), wrapperMark, valueClassOut)
                val valueClass = Class.forName(valueClassOut[0] as String)
                val valueNameOut = arrayOfNulls<Any>(1)
                decode((-loopTable[370]).toByte().toShort(), 1543, 224, valueNameOut)
                // A no-argument method on the wrapped value yields the Int stored as this
                // element's code.
                code = valueClass.getMethod(valueNameOut[0] as String).invoke(wrapped) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            codes[i] = code
        }

        // Each code is executed by the interpreter; the result selects the next step
        var pc = 0
        while (true) {
            // next defaults to the following code. Branches that use continue skip the assignment
            // at the bottom, and all other branches land on next.
            var next = pc + 1
            when (interpreter.execute(codes[pc])) {
                -27 -> {
                    pc = 46
                    continue
                }
                -26 -> {
                    interpreter.execute(25)
                    val flag = interpreter.intValue
                    next = 35
                    // Jumps to 12 only when the flag is exactly 1. Any other value keeps next =
                    // 35; for example, a flag of 0 or 2 goes on to 35.
                    if (flag != 0 && flag == 1) {
                        pc = 12
                        continue
                    }
                }
                -25 -> {
                    pc = 7
                    continue
                }
                -24 -> {
                    pc = 45
                    continue
                }
                -23 -> {
                    interpreter.execute(23)
                    // A zero result jumps to 44, and any other result falls through to pc + 1.
                    if (interpreter.intValue == 0) {
                        pc = 44
                        continue
                    }
                }
                -22 -> {
                    interpreter.intOperand = 1
                    interpreter.execute(3)
                    interpreter.execute(17)
                    // -22 stores into savedState and -16 reads it, while -17 stores into
                    // pendingState and -21 reads it. Because these are companion fields, the
                    // values cross between instances and between runs.
                    savedState = interpreter.intValue
                }
                -21 -> {
                    interpreter.intOperand = pendingState
                    interpreter.execute(14)
                }
                -20 -> {
                    pc = 22
                    continue
                }
                -19 -> {
                    pc = 34
                    continue
                }
                -18 -> {
                    interpreter.execute(20)
                    if (interpreter.intValue == 0) {
                        pc = 33
                        continue
                    }
                }
                -17 -> {
                    interpreter.intOperand = 1
                    interpreter.execute(3)
                    interpreter.execute(17)
                    pendingState = interpreter.intValue
                }
                -16 -> {
                    interpreter.intOperand = savedState
                    interpreter.execute(14)
                }
                -15 -> {
                    pc = 12
                    continue
                }
                -14 -> {
                    pc = 1
                    continue
                }
                -13 -> return
                -12 -> {
                    // The one-object branches set 1 here, while this branch sets 3 and then reads
                    // three values in order: the target object, one argument object and an Int.
                    interpreter.intOperand = 3
                    interpreter.execute(3)
                    interpreter.execute(4)
                    val target = interpreter.objectValue
                    interpreter.execute(4)
                    val argument = interpreter.objectValue
                    interpreter.execute(17)
                    val intArgument = interpreter.intValue
                    try {
                        val args = arrayOf<Any?>(argument, intArgument)
                        val callTable = encodedBytes!!
                        val classOut = arrayOfNulls<Any>(1)
                        decode((-callTable[377]).toByte().toShort(), 1432, 186, classOut)
                        val targetClass = Class.forName(classOut[0] as String)
                        val nameOut = arrayOfNulls<Any>(1)
                        decode((-callTable[253]).toByte().toShort(), 1174, (keyMask or 0xd0).toShort(), nameOut)
                        val methodName = nameOut[0] as String
                        val typeOut = arrayOfNulls<Any>(1)
                        decode((-callTable[377]).toByte().toShort(), 1162, 176, typeOut)
                        val argumentType = Class.forName(typeOut[0] as String)
                        // The method is looked up with an object parameter and a primitive int
                        // parameter, and is invoked on target with both arguments.
                        targetClass.getMethod(methodName, argumentType, Int::class.javaPrimitiveType)
                            .invoke(target, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                -11 -> {
                    interpreter.intOperand = 60000
                    interpreter.execute(14)
                }
                -10 -> {
                    interpreter.intOperand = 1
                    interpreter.execute(3)
                    interpreter.execute(4)
                    // Hands the object just read from the interpreter straight back to it through
                    // objectOperand and execute(2).
                    interpreter.objectOperand = interpreter.objectValue
                    interpreter.execute(2)
                }
                -9 -> {
                    interpreter.intOperand = 1
                    interpreter.execute(3)
                    interpreter.execute(4)
                    val reader = interpreter.objectValue as MelveliaReader
                    // Passes a lambda instead of the field's value, so piccDevice is read when the
                    // lambda runs, not at this point. The -2 branch passes the value as it stands
                    // now.
                    interpreter.objectOperand = { reader.piccDevice }
                    interpreter.execute(2)
                }
                -8 -> {
                    pc = 25
                    continue
                }
                -7 -> {
                    interpreter.intOperand = 1
                    interpreter.execute(3)
                    interpreter.execute(4)
                    val argument = interpreter.objectValue
                    try {
                        val args = arrayOf<Any?>(argument)
                        val callTable = encodedBytes!!
                        val classOut = arrayOfNulls<Any>(1)
                        decode((-callTable[257]).toByte().toShort(), 1536, 202, classOut)
                        val targetClass = Class.forName(classOut[0] as String)
                        val nameOut = arrayOfNulls<Any>(1)
                        decode(72, 1472, (keyMask or 0xb4).toShort(), nameOut)
                        val methodName = nameOut[0] as String
                        val typeOut = arrayOfNulls<Any>(1)
                        decode(callTable[204].toShort(), paramTypeCode.toInt(), paramTypeMark, typeOut)
                        val paramType = Class.forName(typeOut[0] as String)
                        // A static call with the single object taken from the interpreter as its
                        // argument. Its parameter type is the same class that the earlier decode
                        // calls resolved.
                        targetClass.getMethod(methodName, paramType).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                -6 -> {
                    interpreter.objectOperand = ""
                    interpreter.execute(2)
                }
                -5 -> {
                    pc = 47
                    continue
                }
                -4 -> {
                    pc = 49
                    continue
                }
                -3 -> {
                    pc = 6
                    interpreter.execute(6)
                    if (interpreter.intValue == 0) {
                        continue
                    }
                }
                -2 -> {
                    interpreter.intOperand = 1
                    interpreter.execute(3)
                    interpreter.execute(4)
                    // The field is read now. A null piccDevice is passed to the interpreter as
                    // null.
                    interpreter.objectOperand = (interpreter.objectValue as MelveliaReader).piccDevice
                    interpreter.execute(2)
                }
                -1 -> {
                    pc = 18
                    continue
                }
                else -> {
                }
            }
            // Reached by every branch that does not continue or return, including any result not
            // listed above.
            pc = next
        }
    }

}
