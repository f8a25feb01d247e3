/*
 * Runs a short program of integer codes against a slot object built for the given input. Two
 * strings are decoded from the shared companion byte table, and reflective calls turn one of them
 * into an array whose elements are each converted to an Int. A dispatch loop then hands each value
 * to slots.execute, and the returned code jumps to a fixed position, makes extra slot calls, ends
 * the run or moves on to the next entry. A reflective failure leaves the loop and is rethrown, its
 * cause first when one exists, through rethrow.
 */
package io.weldaria.softpos.trustsdk.common.a

/**
 * Apart from slots, all state that process reads or writes lives in the companion object, so every
 * instance shares it.
 */
internal class ReflectiveInvoker : FailureCallbacks.onFailure {

    private lateinit var name: String

    override fun process(input: Long) {
        try {
            // Every execute call and condition read below goes to this one slots object.
            val slots = checkGCMLocationSettinglambda0(this, input)
            val table = stringTable
            // Each decodeString call fills element 0 of its one-element out array with a String.
            // Its key and mask come from fixed indices of stringTable, so the table must be set
            // before process runs.
            val sourceKey = (table[5019] - 1).toShort()
            val sourceMask = table[5]
            val sourceOut = arrayOfNulls<Any>(1)
            decodeString(3425, sourceKey, sourceMask.toShort(), sourceOut)
            var position = 0
            val source = sourceOut[0] as String
            val argumentOffset: Short = 4897
            val argumentKey = table[36].toShort()
            val argumentOut = arrayOfNulls<Any>(1)
            decodeString(argumentOffset, argumentKey, argumentKey.toByte().toShort(), argumentOut)
            val argument = argumentOut[0] as String
            // Only the two catch blocks assign this. The code after the do-while reads it, and
            // that code is reached only through break@parse, because the dispatch loop leaves only
            // by return or by a throw.
            lateinit var failure: Throwable
            // The body runs once. break@parse gives the catch blocks a direct jump to the failure
            // handling.
            parse@ do {
                // Turns the decoded text into a list of ints through reflective calls.
                val parts: Array<Any?>
                try {
                    val invokeArgs = arrayOf<Any?>(argument)
                    val classKey = table[982].toShort()
                    val classMask = table[3834]
                    val classOut = arrayOfNulls<Any>(1)
                    decodeString(argumentOffset, classKey, classMask.toShort(), classOut)
                    // The class name and the parameter type name below are decoded with identical
                    // offset, key and mask arguments.
                    val targetClass = Class.forName(classOut[0] as String)
                    val seed = stringSeed.toShort()
                    val methodOut = arrayOfNulls<Any>(1)
                    decodeString(4882, seed, (seed.toInt() or 0x43).toByte().toShort(), methodOut)
                    val methodName = methodOut[0] as String
                    val parameterTypes = arrayOfNulls<Class<*>>(1)
                    val parameterKey = table[982].toShort()
                    val parameterMask = table[3834]
                    val parameterOut = arrayOfNulls<Any>(1)
                    decodeString(argumentOffset, parameterKey, parameterMask.toShort(), parameterOut)
                    parameterTypes[0] = Class.forName(parameterOut[0] as String)
                    @Suppress("UNCHECKED_CAST")
                    parts = targetClass.getMethod(methodName, *parameterTypes).invoke(source, *invokeArgs) as Array<Any?>
                } catch (thrown: Throwable) {
                    failure = thrown
                    break@parse
                }
                // values keeps the order of parts. An empty array gives an empty IntArray, and the
                // first execute call then indexes past its end.
                val values = IntArray(parts.size)
                var index = 0
                while (index < parts.size) {
                    val element = parts[index]
                    val intValue: Int
                    try {
                        val convertArgs = arrayOf<Any?>(element)
                        val seed = stringSeed
                        val loopTable = stringTable
                        val convertClassKey = (-loopTable[47]).toShort()
                        val convertClassMask = loopTable[3834]
                        val convertClassOut = arrayOfNulls<Any>(1)
                        decodeString((seed or 0x130a).toShort(), convertClassKey, convertClassMask.toShort(), convertClassOut)
                        val convertClass = Class.forName(convertClassOut[0] as String)
                        val convertMethodKey = loopTable[20].toShort()
                        val convertMethodMask = loopTable[4718]
                        val convertMethodOut = arrayOfNulls<Any>(1)
                        decodeString((seed or 0x12fa).toShort(), convertMethodKey, convertMethodMask.toShort(), convertMethodOut)
                        val convertMethodName = convertMethodOut[0] as String
                        val convertTypes = arrayOfNulls<Class<*>>(1)
                        val convertTypeKey = loopTable[982].toShort()
                        val convertTypeMask = loopTable[3834]
                        val convertTypeOut = arrayOfNulls<Any>(1)
                        decodeString(argumentOffset, convertTypeKey, convertTypeMask.toShort(), convertTypeOut)
                        convertTypes[0] = Class.forName(convertTypeOut[0] as String)
                        // The conversion method is static, so it is invoked with a null receiver.
                        // A no-argument method on its result then yields the Int.
                        val converted = convertClass.getMethod(convertMethodName, *convertTypes).invoke(null, *convertArgs)
                        val valueClassKey = (-loopTable[47]).toShort()
                        val valueClassMask = loopTable[3834]
                        val valueClassOut = arrayOfNulls<Any>(1)
                        decodeString((seed or 0x130a).toShort(), valueClassKey, valueClassMask.toShort(), valueClassOut)
                        val valueClass = Class.forName(valueClassOut[0] as String)
                        val valueMethodKey = loopTable[25].toShort()
                        val valueMethodMask = loopTable[2]
                        val valueMethodOut = arrayOfNulls<Any>(1)
                        decodeString(4856, valueMethodKey, valueMethodMask.toShort(), valueMethodOut)
                        intValue = valueClass.getMethod(valueMethodOut[0] as String).invoke(converted) as Int
                    } catch (thrown: Throwable) {
                        failure = thrown
                        break@parse
                    }
                    values[index] = intValue
                    index++
                    position = 0
                }
                // Steps through the list; the slot result picks the next position, -4 ends the run.
                while (true) {
                    val next = position + 1
                    // Codes not listed fall through to position + 1. Example: at position 3, a
                    // code of 5 moves to 4 and -9 jumps to 6. With -7, execute(13) runs, and the
                    // loop jumps to 16 only if condition is then 0, otherwise it moves on to 4.
                    when (slots.execute(values[position])) {
                        -9 -> {
                            position = 6
                            continue
                        }
                        -8 -> {
                            position = 17
                            continue
                        }
                        -7 -> {
                            slots.execute(13)
                            if (slots.condition == 0) {
                                position = 16
                                continue
                            }
                        }
                        -6 -> {
                            // frameSize is set before the two execute calls. The condition that
                            // follows execute(12) is stored in shared companion state.
                            slots.frameSize = 1
                            slots.execute(3)
                            slots.execute(12)
                            lastCondition = slots.condition
                        }
                        -5 -> {
                            // Restores frameSize from the shared default before execute(8).
                            slots.frameSize = defaultFrameSize
                            slots.execute(8)
                        }
                        -4 -> return
                        -3 -> {
                            position = 1
                            continue
                        }
                        -2 -> {
                            position = 8
                            continue
                        }
                        -1 -> {
                            position = 2
                            continue
                        }
                    }
                    position = next
                }
            } while (false)
            // A wrapped exception, such as one from a reflective invoke, is unwrapped so its cause
            // is thrown rather than the wrapper.
            val cause = failure.cause
            if (cause != null) {
                throw cause
            }
            throw failure
        } catch (thrown: Throwable) {
            // Every throwable passes through rethrow, including an unwrapped cause and any index
            // error from the dispatch loop, and the throwable it returns is what callers see.
            throw rethrow(thrown)
        }
    }

    companion object {
        /**
         * These fields are shared by all instances and are read and written without
         * synchronization.
         */
        private var stringSeed: Int = 0
        private lateinit var stringTable: ByteArray
        private var lastCondition: Int = 0
        private var defaultFrameSize: Int = 0
    }
}
