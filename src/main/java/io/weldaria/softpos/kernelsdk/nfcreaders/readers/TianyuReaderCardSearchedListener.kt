/*
 * Takes the card-search callbacks from TYCardSearchedListener and hands each event to a new
 * InternalReaderonMessageSet1WhenMappings interpreter, built around this listener and the event's
 * data. Each callback first rebuilds several strings from the companion's byte table with
 * decodeString. It uses them to look up and call methods by reflection, and turns the parts those
 * calls return into an int array. It then walks that array, passing each entry to the
 * interpreter's execute; a negative result selects a jump, an extra interpreter step, a read or
 * write of shared state, or the return. The table, seed and the two state ints live in the
 * companion, so every instance and all three callbacks share them.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers

import com.whty.smartpos.tysmartposapi.ccid.listener.TYCardSearchedListener
import io.weldaria.softpos.kernelsdk.nfcreaders.CardListener

/**
 * Handles the TYCardSearchedListener callbacks. Each callback builds an int program from the
 * companion table and runs it through a fresh InternalReaderonMessageSet1WhenMappings. The program is rebuilt on every
 * call.
 */
class TianyuReaderCardSearchedListener internal constructor(private val reader: TianyuReader) :
    TYCardSearchedListener {

    /**
     * Passes cardData to the interpreter unchanged and returns only when the program yields -4.
     * Any exception from decoding, reflection or the interpreter reaches the SDK caller.
     */
    override fun onMAGCardSearched(cardData: ByteArray) {
        // Each call gets its own interpreter instance; values that outlast the call are kept only
        // in the companion's stateValue and stateFlag.
        val interpreter = InternalReaderonMessageSet1WhenMappings(this, cardData)
        // The companion init fills encodedData before any instance can exist, and initEncodedData
        // only ever stores a non-null array, so this !! does not meet null in the shown code.
        val data = encodedData!!
        val receiverStart = data[6]
        // decodeString returns lastIndex + 1 characters, so the table byte at 53 fixes the
        // receiver string's length.
        val receiverLastIndex = data[53].toShort()
        val receiverOut = arrayOfNulls<Any>(1)
        // The result comes back through the one-slot array; decodeString always puts a String in
        // slot 0 before it returns normally, which is why the cast below holds.
        decodeString(receiverStart, receiverLastIndex, 321, receiverOut)
        var position = 0
        val receiver = receiverOut[0] as String
        val argumentStart = data[82]
        val argumentLastIndex = argumentStart.toShort()
        val argumentOut = arrayOfNulls<Any>(1)
        // Both the offset and the length come from the byte at 82. The offset is that value with
        // the 0x2e bits set, so changing that one byte moves and resizes the string together.
        decodeString(argumentStart, argumentLastIndex, (argumentLastIndex.toInt() or 0x2e).toShort().toInt(), argumentOut)
        val argument = argumentOut[0] as String
        // classStart and classOffset are reused with the byte at 47 for both the owner class and
        // the parameter type below. Those two decodes get identical arguments, so they return the
        // same name.
        val classStart: Byte = 62
        val classOffset: Short = 46
        // Splits the encoded program into its parts by reflection
        val parts: Array<Any?> = try {
            val args = arrayOf<Any?>(argument)
            val ownerLastIndex = data[47].toShort()
            val ownerOut = arrayOfNulls<Any>(1)
            decodeString(classStart, ownerLastIndex, classOffset.toInt(), ownerOut)
            val ownerClass = Class.forName(ownerOut[0] as String)
            // With seed fixed at 231, seed and 0x15f is 71, so the method name is decoded from
            // start byte 71.
            val methodStart = (seed and 0x15f).toByte()
            val methodLastIndex = data[61].toShort()
            val methodOut = arrayOfNulls<Any>(1)
            decodeString(methodStart, methodLastIndex, (methodLastIndex.toInt() or 0x39).toShort().toInt(), methodOut)
            val methodName = methodOut[0] as String
            val parameterTypes = arrayOfNulls<Class<*>>(1)
            val parameterLastIndex = data[47].toShort()
            val parameterOut = arrayOfNulls<Any>(1)
            decodeString(classStart, parameterLastIndex, classOffset.toInt(), parameterOut)
            parameterTypes[0] = Class.forName(parameterOut[0] as String)
            // getMethod finds only public methods. invoke uses the decoded receiver string as the
            // target and the decoded argument as the single argument, and its result must be an
            // Object array or the cast throws ClassCastException.
            ownerClass.getMethod(methodName, *parameterTypes).invoke(receiver, *args) as Array<Any?>
        } catch (e: Throwable) {
            // When invoke fails, the InvocationTargetException it throws wraps what the called
            // method threw. Rethrowing the cause lets callers see that original exception, and any
            // other caught throwable that has a cause is unwrapped the same way.
            val cause = e.cause
            if (cause != null) throw cause
            throw e
        }
        // The program holds one int per part. An empty result gives an empty array, and the first
        // program[position] read in the loop then throws ArrayIndexOutOfBoundsException.
        val program = IntArray(parts.size)
        var index = 0
        while (index < parts.size) {
            val element = parts[index]
            // Converts each part to an int by reflection
            val intValue: Int = try {
                val args = arrayOf<Any?>(element)
                // classStart and 0x50 is 62 and 0x50 = 16, so the converter class name is 17
                // characters long.
                val converterLastIndex = (classStart.toInt() and 0x50).toShort()
                val seedValue = seed
                val converterOut = arrayOfNulls<Any>(1)
                // seedValue and 0x151 is 231 and 0x151 = 65, so decodeString begins reading the
                // table at index 69.
                decodeString(classStart, converterLastIndex, (seedValue and 0x151).toShort().toInt(), converterOut)
                val converterClass = Class.forName(converterOut[0] as String)
                val table = encodedData!!
                val factoryLastIndex = table[32].toShort()
                val factoryOut = arrayOfNulls<Any>(1)
                // Start 74 and offset 81 are fixed here, while the length comes from the byte at
                // 32.
                decodeString(74, factoryLastIndex, 81, factoryOut)
                val factoryName = factoryOut[0] as String
                val parameterTypes = arrayOfNulls<Class<*>>(1)
                val parameterLastIndex = table[47].toShort()
                val parameterOut = arrayOfNulls<Any>(1)
                decodeString(classStart, parameterLastIndex, classOffset.toInt(), parameterOut)
                parameterTypes[0] = Class.forName(parameterOut[0] as String)
                // invoke is given a null target, so the factory method must be static; the current
                // part is its single argument.
                val converted = converterClass.getMethod(factoryName, *parameterTypes).invoke(null, *args)
                val valueClassOut = arrayOfNulls<Any>(1)
                decodeString(classStart, converterLastIndex, (seedValue and 0x151).toShort().toInt(), valueClassOut)
                // This name is decoded with exactly the same arguments as the converter class, so
                // valueClass is that same class. The no-argument method named from the byte at 5
                // is then called on the converted object.
                val valueClass = Class.forName(valueClassOut[0] as String)
                val valueLastIndex = table[5].toShort()
                val valueOut = arrayOfNulls<Any>(1)
                decodeString(61, valueLastIndex, (valueLastIndex.toInt() or 0x50).toShort().toInt(), valueOut)
                // A null or non-Integer return makes this cast throw, and the catch rethrows that
                // exception.
                valueClass.getMethod(valueOut[0] as String).invoke(converted) as Int
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) throw cause
                throw e
            }
            program[index] = intValue
            index++
            position = 0
        }
        // Runs the program; negative results pick the next entry, -4 ends it
        dispatch@ while (true) {
            // next defaults to the following entry. Cases that only run extra interpreter steps,
            // or that just change next, fall through to position = next at the bottom.
            var next = position + 1
            val opcode = interpreter.execute(program[position])
            // position is set to 8 after execute but before the when. Any case that neither
            // assigns position nor reaches the bottom therefore resumes at entry 8, and -2 does
            // exactly that.
            position = 8
            // Non-negative results, and negative ones without a case, take else and advance by
            // one. Example: if execute returns 5 at entry 3, next is 4 and the loop moves to entry
            // 4.
            when (opcode) {
                -9 -> {
                    position = 6
                    continue@dispatch
                }
                -8 -> {
                    position = 18
                    continue@dispatch
                }
                -7 -> {
                    // execute(12) runs only for its effect on condition. A zero sets next to 17;
                    // otherwise next stays at the entry after the one just run.
                    interpreter.execute(12)
                    if (interpreter.condition == 0) {
                        next = 17
                    }
                }
                -6 -> {
                    // Runs steps 8 and 9 with intArgument 1 and copies the resulting condition
                    // into the companion's stateValue, where later events and the other callbacks
                    // can read it.
                    interpreter.intArgument = 1
                    interpreter.execute(8)
                    interpreter.execute(9)
                    stateValue = interpreter.condition
                }
                -5 -> {
                    // stateFlag starts at 1 and is written only by case -16 of onRFCardSearched,
                    // so until an RF event has run that case, execute(4) here receives 1.
                    interpreter.intArgument = stateFlag
                    interpreter.execute(4)
                }
                -4 -> return
                -3 -> {
                    position = 1
                    continue@dispatch
                }
                -2 -> continue@dispatch
                -1 -> {
                    position = 2
                    continue@dispatch
                }
                else -> {}
            }
            position = next
        }
    }

    override fun onRFCardSearched(cardType: Int) {
        val interpreter = InternalReaderonMessageSet1WhenMappings(this, cardType)
        val data = encodedData!!
        val receiverStart = data[6]
        val receiverOut = arrayOfNulls<Any>(1)
        // Unlike the other callbacks, this receiver's length comes from the byte at 6 with the
        // 0xe2 bits set, and its offset is fixed at 94. The rest of the building steps match
        // onMAGCardSearched.
        decodeString(receiverStart, (receiverStart.toInt() or 0xe2).toShort(), 94, receiverOut)
        val receiver = receiverOut[0] as String
        val argumentStart = data[82]
        val argumentLastIndex = argumentStart.toShort()
        val argumentOut = arrayOfNulls<Any>(1)
        decodeString(argumentStart, argumentLastIndex, (argumentLastIndex.toInt() or 0x2e).toShort().toInt(), argumentOut)
        val argument = argumentOut[0] as String
        val classStart: Byte = 62
        val classOffset: Short = 46
        // Splits the encoded program into its parts by reflection
        val parts: Array<Any?> = try {
            val args = arrayOf<Any?>(argument)
            val ownerLastIndex = data[47].toShort()
            val ownerOut = arrayOfNulls<Any>(1)
            decodeString(classStart, ownerLastIndex, classOffset.toInt(), ownerOut)
            val ownerClass = Class.forName(ownerOut[0] as String)
            val methodStart = (seed and 0x15f).toByte()
            val methodLastIndex = data[61].toShort()
            val methodOut = arrayOfNulls<Any>(1)
            decodeString(methodStart, methodLastIndex, (methodLastIndex.toInt() or 0x39).toShort().toInt(), methodOut)
            val methodName = methodOut[0] as String
            val parameterTypes = arrayOfNulls<Class<*>>(1)
            val parameterLastIndex = data[47].toShort()
            val parameterOut = arrayOfNulls<Any>(1)
            decodeString(classStart, parameterLastIndex, classOffset.toInt(), parameterOut)
            parameterTypes[0] = Class.forName(parameterOut[0] as String)
            ownerClass.getMethod(methodName, *parameterTypes).invoke(receiver, *args) as Array<Any?>
        } catch (e: Throwable) {
            val cause = e.cause
            if (cause != null) throw cause
            throw e
        }
        val program = IntArray(parts.size)
        var index = 0
        while (index < parts.size) {
            val element = parts[index]
            // Converts each part to an int by reflection
            val intValue: Int = try {
                val args = arrayOf<Any?>(element)
                val converterLastIndex = (classStart.toInt() and 0x50).toShort()
                val seedValue = seed
                val converterOut = arrayOfNulls<Any>(1)
                decodeString(classStart, converterLastIndex, (seedValue and 0x151).toShort().toInt(), converterOut)
                val converterClass = Class.forName(converterOut[0] as String)
                val table = encodedData!!
                val factoryLastIndex = table[32].toShort()
                val factoryOut = arrayOfNulls<Any>(1)
                decodeString(74, factoryLastIndex, 81, factoryOut)
                val factoryName = factoryOut[0] as String
                val parameterTypes = arrayOfNulls<Class<*>>(1)
                val parameterLastIndex = table[47].toShort()
                val parameterOut = arrayOfNulls<Any>(1)
                decodeString(classStart, parameterLastIndex, classOffset.toInt(), parameterOut)
                parameterTypes[0] = Class.forName(parameterOut[0] as String)
                val converted = converterClass.getMethod(factoryName, *parameterTypes).invoke(null, *args)
                val valueClassOut = arrayOfNulls<Any>(1)
                decodeString(classStart, converterLastIndex, (seedValue and 0x151).toShort().toInt(), valueClassOut)
                val valueClass = Class.forName(valueClassOut[0] as String)
                val valueLastIndex = table[5].toShort()
                val valueOut = arrayOfNulls<Any>(1)
                decodeString(61, valueLastIndex, (valueLastIndex.toInt() or 0x50).toShort().toInt(), valueOut)
                valueClass.getMethod(valueOut[0] as String).invoke(converted) as Int
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) throw cause
                throw e
            }
            program[index] = intValue
            index++
        }
        // Runs the program; negative results pick the next entry, -13 ends it
        var position = 0
        // position is not overwritten after execute here, so every continue in this loop names its
        // target entry explicitly. The program ends when execute yields -13.
        dispatch@ while (true) {
            var next = position + 1
            // loaded and flag are declared inside the loop, so each iteration may assign them
            // once, in whichever branch runs.
            val loaded: Any?
            val flag: Int
            when (interpreter.execute(program[position])) {
                -31 -> {
                    position = 62
                    continue@dispatch
                }
                -30 -> {
                    interpreter.execute(31)
                    val result = interpreter.condition
                    // The test reduces to result == 32, which continues at entry 35; any other
                    // condition, 26 included, jumps to entry 15.
                    if (result != 26 && result == 32) {
                        next = 35
                    } else {
                        position = 15
                        continue@dispatch
                    }
                }
                -29 -> {
                    position = 57
                    continue@dispatch
                }
                -28 -> {
                    interpreter.execute(31)
                    // A non-zero condition after step 31 jumps to entry 6, and zero jumps to entry
                    // 17; neither path falls through.
                    if (interpreter.condition != 0) {
                        position = 6
                        continue@dispatch
                    }
                    position = 17
                    continue@dispatch
                }
                -27 -> {
                    position = 22
                    continue@dispatch
                }
                -26 -> {
                    position = 56
                    continue@dispatch
                }
                -25 -> {
                    interpreter.execute(12)
                    // A zero condition after step 12 sets next to 55; otherwise the program
                    // advances by one.
                    if (interpreter.condition == 0) {
                        next = 55
                    }
                }
                -24 -> {
                    position = 13
                    continue@dispatch
                }
                -23 -> {
                    position = 45
                    continue@dispatch
                }
                -22 -> {
                    interpreter.execute(12)
                    // Same test as case -25, but a zero condition sends the program to entry 44
                    // instead.
                    if (interpreter.condition == 0) {
                        next = 44
                    }
                }
                -21 -> {
                    // Does the same steps as case -16, but stores the resulting condition in
                    // stateValue rather than stateFlag.
                    interpreter.intArgument = 1
                    interpreter.execute(8)
                    interpreter.execute(9)
                    stateValue = interpreter.condition
                }
                -20 -> {
                    // Passes stateFlag into execute(4); case -15 does the same with stateValue.
                    flag = stateFlag
                    interpreter.intArgument = flag
                    interpreter.execute(4)
                }
                -19 -> {
                    position = 1
                    continue@dispatch
                }
                -18 -> {
                    position = 34
                    continue@dispatch
                }
                -17 -> {
                    interpreter.execute(25)
                    // Only this case tests step 25; a zero condition sets next to 33.
                    if (interpreter.condition == 0) {
                        next = 33
                    }
                }
                -16 -> {
                    // This is the only write to stateFlag anywhere in the class, so it changes
                    // what case -5 of the other two callbacks passes on.
                    interpreter.intArgument = 1
                    interpreter.execute(8)
                    interpreter.execute(9)
                    stateFlag = interpreter.condition
                }
                -15 -> {
                    flag = stateValue
                    interpreter.intArgument = flag
                    interpreter.execute(4)
                }
                -14 -> {
                    position = 24
                    continue@dispatch
                }
                -13 -> return
                -12 -> {
                    position = 17
                    continue@dispatch
                }
                -11 -> {
                    position = 46
                    continue@dispatch
                }
                -10 -> {
                    // The cast below throws ClassCastException unless interpreter.register is a
                    // CardListener once these steps have run.
                    interpreter.intArgument = 1
                    interpreter.execute(8)
                    interpreter.execute(17)
                    (interpreter.register as CardListener).onCardDetected()
                }
                -9 -> {
                    position = 63
                    continue@dispatch
                }
                -8 -> {
                    position = 65
                    continue@dispatch
                }
                -7 -> {
                    // A zero condition after step 20 jumps to entry 12; a non-zero one falls
                    // through to the next entry.
                    interpreter.execute(20)
                    if (interpreter.condition == 0) {
                        position = 12
                        continue@dispatch
                    }
                }
                -6 -> {
                    interpreter.intArgument = 1
                    interpreter.execute(8)
                    interpreter.execute(17)
                    // fetchCardListener is called on the TianyuReader class with register cast to
                    // TianyuReader, so register must hold a TianyuReader once steps 8 and 17 have
                    // run. The returned value is given to the interpreter as input for step 18.
                    loaded = TianyuReader.fetchCardListener(interpreter.register as TianyuReader)
                    interpreter.input = loaded
                    interpreter.execute(18)
                }
                -5 -> {
                    interpreter.intArgument = 1
                    interpreter.execute(8)
                    interpreter.execute(17)
                    // Reads the private reader field from the object in register, which must then
                    // be a TianyuReaderCardSearchedListener. That reader becomes the input for
                    // step 18.
                    loaded = (interpreter.register as TianyuReaderCardSearchedListener).reader
                    interpreter.input = loaded
                    interpreter.execute(18)
                }
                -4 -> {
                    position = 58
                    continue@dispatch
                }
                -3 -> {
                    position = 60
                    continue@dispatch
                }
                -2 -> {
                    interpreter.execute(14)
                    // A zero condition after step 14 jumps to entry 5; otherwise the program
                    // advances by one.
                    if (interpreter.condition == 0) {
                        position = 5
                        continue@dispatch
                    }
                }
                -1 -> {
                    position = 18
                    continue@dispatch
                }
                else -> {}
            }
            position = next
        }
    }

    /**
     * Runs the same building and dispatch scheme as onMAGCardSearched, with the card type as the
     * interpreter's data and different jump targets.
     */
    override fun onICCardSearched(cardType: Int) {
        val interpreter = InternalReaderonMessageSet1WhenMappings(this, cardType)
        val data = encodedData!!
        val receiverStart = data[6]
        // sharedValue 46 is the receiver's last index, giving 47 characters, and it is also the
        // offset for the class names, the role classOffset plays in the other callbacks.
        val sharedValue: Short = 46
        val receiverOffset = data[82].toShort()
        val receiverOut = arrayOfNulls<Any>(1)
        // The receiver's offset is the byte at 82, the same byte that supplies the argument
        // string's start and length below.
        decodeString(receiverStart, sharedValue, receiverOffset.toInt(), receiverOut)
        var position = 0
        val receiver = receiverOut[0] as String
        val argumentStart = data[82]
        val argumentLastIndex = argumentStart.toShort()
        val argumentOut = arrayOfNulls<Any>(1)
        decodeString(argumentStart, argumentLastIndex, (argumentLastIndex.toInt() or 0x2e).toShort().toInt(), argumentOut)
        val argument = argumentOut[0] as String
        val classStart: Byte = 62
        // Splits the encoded program into its parts by reflection
        val parts: Array<Any?> = try {
            val args = arrayOf<Any?>(argument)
            val ownerLastIndex = data[47].toShort()
            val ownerOut = arrayOfNulls<Any>(1)
            decodeString(classStart, ownerLastIndex, sharedValue.toInt(), ownerOut)
            val ownerClass = Class.forName(ownerOut[0] as String)
            val methodStart = (seed and 0x15f).toByte()
            val methodLastIndex = data[61].toShort()
            val methodOut = arrayOfNulls<Any>(1)
            decodeString(methodStart, methodLastIndex, (methodLastIndex.toInt() or 0x39).toShort().toInt(), methodOut)
            val methodName = methodOut[0] as String
            val parameterTypes = arrayOfNulls<Class<*>>(1)
            val parameterLastIndex = data[47].toShort()
            val parameterOut = arrayOfNulls<Any>(1)
            decodeString(classStart, parameterLastIndex, sharedValue.toInt(), parameterOut)
            parameterTypes[0] = Class.forName(parameterOut[0] as String)
            ownerClass.getMethod(methodName, *parameterTypes).invoke(receiver, *args) as Array<Any?>
        } catch (e: Throwable) {
            val cause = e.cause
            if (cause != null) throw cause
            throw e
        }
        val program = IntArray(parts.size)
        var index = 0
        while (index < parts.size) {
            val element = parts[index]
            // Converts each part to an int by reflection
            val intValue: Int = try {
                val args = arrayOf<Any?>(element)
                val converterLastIndex = (classStart.toInt() and 0x50).toShort()
                val seedValue = seed
                val converterOut = arrayOfNulls<Any>(1)
                decodeString(classStart, converterLastIndex, (seedValue and 0x151).toShort().toInt(), converterOut)
                val converterClass = Class.forName(converterOut[0] as String)
                val table = encodedData!!
                val factoryLastIndex = table[32].toShort()
                val factoryOut = arrayOfNulls<Any>(1)
                decodeString(74, factoryLastIndex, 81, factoryOut)
                val factoryName = factoryOut[0] as String
                val parameterTypes = arrayOfNulls<Class<*>>(1)
                val parameterLastIndex = table[47].toShort()
                val parameterOut = arrayOfNulls<Any>(1)
                decodeString(classStart, parameterLastIndex, sharedValue.toInt(), parameterOut)
                parameterTypes[0] = Class.forName(parameterOut[0] as String)
                val converted = converterClass.getMethod(factoryName, *parameterTypes).invoke(null, *args)
                val valueClassOut = arrayOfNulls<Any>(1)
                decodeString(classStart, converterLastIndex, (seedValue and 0x151).toShort().toInt(), valueClassOut)
                val valueClass = Class.forName(valueClassOut[0] as String)
                val valueLastIndex = table[5].toShort()
                val valueOut = arrayOfNulls<Any>(1)
                decodeString(61, valueLastIndex, (valueLastIndex.toInt() or 0x50).toShort().toInt(), valueOut)
                valueClass.getMethod(valueOut[0] as String).invoke(converted) as Int
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) throw cause
                throw e
            }
            program[index] = intValue
            index++
            position = 0
        }
        // Runs the program; negative results pick the next entry, -4 ends it
        dispatch@ while (true) {
            var next = position + 1
            // No position override follows execute here, so case -2 names entry 7 explicitly
            // instead of resuming at 8 as in onMAGCardSearched.
            when (interpreter.execute(program[position])) {
                -9 -> {
                    position = 5
                    continue@dispatch
                }
                -8 -> {
                    position = 17
                    continue@dispatch
                }
                -7 -> {
                    interpreter.execute(12)
                    // A zero condition after step 12 sets next to 16, one entry earlier than the
                    // matching case in onMAGCardSearched.
                    if (interpreter.condition == 0) {
                        next = 16
                    }
                }
                -6 -> {
                    interpreter.intArgument = 1
                    interpreter.execute(8)
                    interpreter.execute(9)
                    stateValue = interpreter.condition
                }
                -5 -> {
                    interpreter.intArgument = stateFlag
                    interpreter.execute(4)
                }
                -4 -> return
                -3 -> {
                    position = 1
                    continue@dispatch
                }
                -2 -> {
                    position = 7
                    continue@dispatch
                }
                -1 -> {
                    position = 2
                    continue@dispatch
                }
                else -> {}
            }
            position = next
        }
    }

    /**
     * Static storage shared by all instances: the byte table and seed that every decodeString call
     * and mask depend on, and two ints the programs read and write across calls.
     */
    companion object {
        /**
         * Declared before the init block, so its null initializer runs first. Kotlin runs property
         * initializers and init blocks in textual order, so a declaration placed after init would
         * erase the table that init stores.
         */
        private var encodedData: ByteArray? = null
        /**
         * Starts at 0 and is set to 231 by initEncodedData during the init block that follows;
         * each mask on seed in the callbacks reads that value.
         */
        private var seed: Int = 0

        init {
            initEncodedData()
        }

        /**
         * These initializers run after the init block; initEncodedData does not touch them, so
         * stateValue stays 0 and stateFlag stays 1 until a program writes them.
         */
        private var stateValue: Int = 0
        private var stateFlag: Int = 1

        // Rebuilds a string from the encoded table; each byte becomes one character with a zero high byte
        private fun decodeString(start: Byte, lastIndex: Short, offset: Int, result: Array<Any?>) {
            // Table reads start at offset + 4, and the first character reads no table byte at all.
            var index = offset + 4
            // The first character is start + 44, and each later one is the previous value minus
            // the next delta plus 2. Example: start 0 with deltas 1 then 3 gives the codes 44, 45
            // and 44.
            var current = start + 44
            val table = encodedData
            // lastIndex must be at least 0. A value of -1 gives an empty buffer whose bytes[0]
            // write throws, and lower values make ByteArray throw NegativeArraySizeException.
            val length = lastIndex + 1
            val bytes = ByteArray(length)
            var position: Int
            // With no table, index and current are shifted once and the loop can still produce one
            // character; a second character reaches table!! and throws NullPointerException.
            if (table == null) {
                var following = index
                following++
                current = current + -index + 2
                index = following
                position = 0
            } else {
                position = 0
            }
            while (true) {
                val next = position + 1
                // toByte keeps only the low 8 bits, so the running value may move past a byte's
                // range without error.
                bytes[position] = current.toByte()
                if (next == length) {
                    // Masking with 0xff maps each signed byte to 0..255, so negative bytes become
                    // chars 128 to 255 rather than invalid codes.
                    result[0] = String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                // Reads indices offset + 4 through offset + 4 + length - 2. The caller's offset
                // and length must keep that range inside encodedData, or this throws
                // ArrayIndexOutOfBoundsException.
                val delta = table!![index]
                index++
                current = current + -delta + 2
                position = next
            }
        }

        /**
         * Internal, so code in this module can call it again. It replaces the table with a new
         * array holding the same bytes, resets seed, and leaves the two state ints alone.
         */
        internal fun initEncodedData() {
            // Every name, length and program decoded in this class comes from this array. Editing
            // any byte changes the strings looked up by reflection, and therefore the methods
            // called and the programs they return.
            encodedData = byteArrayOf(121, -91, -123, -2, -2, 7, 1, -3, 8, -3, 7, -4, 8, 1, -4, 9, -5, 9, 1, -5, 10, 1, -6,
                11, -7, 11, -8, 12, -9, 13, -3, 3, 6, 1, -7, 12, -3, 2, 7, 1, -8, 13, 1, -9, 14, 1, -10, 15, 1, -10, 11,
                -19, 23, 53, -60, 13, -11, 9, 59, -35, -31, 4, 11, -3, 9, 5, 6, 5, -9, 11, -19, 23, 53, -60, 13, -11, 9,
                59, -25, -35, -4, 17, 0, 4, -11, 23, -9, -7, 18, 24, -21, -3, -4, 32, -9, -9, -7, 18, -2, 7, -3, 0, 9,
                -3, -2, 11, 1, -3, 8, 1, -4, 9, 1, -5, 10, -3, -3, 12, 1, -6, 11, 1, -7, 12, -3, -6, 15, 1, -8, 13, 1,
                -9, 14, 1, -10, 15, 1, -2, 3, 6, 1, -2, 2, 7, -4, 3, 7, 1, -2, 1, 8, 1, -2, 0, 9, -3, 7, -3, 3, 6, -4,
                3, 7, 1, -2, -1, 10, -5, 9, 1, -2, 0, 9, 1, -2, -2, 11, -4, 2, 8, -4, 1, 9, -3, 3, 6, 1, -2, -3, 12, -4,
                0, 10, -3, 3, 6, 1, -2, -4, 13, 1, -2, -5, 14, 1, -2, -6, 15, 1, -2, -6, 15, 1, -3, 4, 6, -4, -2, 12,
                -4, -3, 13, -4, -4, 14, 1, -3, 3, 7, -4, 0, 10, -3, 3, 6, 1, -3, 2, 8, 1, -3, 1, 9, 1, -3, 0, 10, 1, -3,
                0, 10, 1, -3, 4, 6, -4, -5, 15, -5, 5, 6, -4, -4, 14, 1, -3, 3, 7, -4, 0, 10, -3, 3, 6, 1, -3, -1, 11,
                1, -3, -2, 12, 1, -3, -3, 13, 1, -3, -3, 13, 1, -3, -4, 14, -5, 3, 8, 1, -3, -5, 15, -5, 2, 9, 1, -3,
                -5, 15, 1, -4, 5, 6, -5, 1, 10, 1, -4, 4, 7, -5, 0, 11, 1, -4, 4, -2, 7, 1, -3, 8, -4, 0, 10, -4, 0, 10,
                -4, 8, 1, -4, 9, -5, 9, 1, -5, 10, 1, -6, 11, -5, -1, 12, -4, 1, 9, -3, 3, 6, 1, -7, 12, -4, 0, 10, -3,
                3, 6, 1, -8, 13, 1, -9, 14, 1, -10, 15, 1, -10)
            // seed is read only through the masks seed and 0x15f and seed and 0x151 in the
            // callbacks. Changing it moves where the method name and the converter class name are
            // read from.
            seed = 231
        }
    }
}
