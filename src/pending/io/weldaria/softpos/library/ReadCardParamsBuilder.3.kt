/*
 * Builds a ReadCardParams from this builder's fields by running a small interpreted program. build
 * first decodes two strings using the shared lookupTable and decodeKey, then splits the program
 * text into parts through reflection. It turns each part into an integer opcode and loops over the
 * opcodes, passing each one to a StackMachine that was created with this builder. The value that
 * execute returns picks one of several actions: a jump, a conditional jump, a read of one private
 * field, a reflective call, a string decode, or the final construction and return of
 * ReadCardParams. lookupTable must be set before build runs, and resultCode and savedValue are
 * shared by every builder instance.
 */
package io.weldaria.softpos.library

import android.app.Activity

/**
 * Holds the inputs for one card read. Only build reads the private fields, and it does so by
 * casting the machine's popped objects back to ReadCardParamsBuilder; there is no direct access.
 */
class ReadCardParamsBuilder {

    /**
     * Every field except _pinPosition starts as null and is handed to the machine as a boxed
     * object, so a field that was never set reaches the machine as null.
     */
    private var _activity: Activity? = null
    private var _amount: Long? = null
    private var _currencyDefaultFractionDigits: Int? = null
    private var _currencyNumericCode: Int? = null
    private var _otherAmount: Long? = null
    private var _profileId: String? = null
    private var _readerJobCallBack: ReaderJobCallBack? = null
    private var _scheme: PaymentCardScheme? = null
    private var _type: TransactionType? = null
    /**
     * Defaults to 80 instead of null. Branch -55 reads it as a plain Int through intRegister,
     * while the other fields go through objectRegister.
     */
    private var _pinPosition: Int = 80

    /**
     * Decodes the opcode program and runs it on a [StackMachine]. A failure in the
     * opcodes 164..170 is pushed onto the machine and handled from opcode 161.
     */
    fun build(): ReadCardParams {
        // The machine gets this builder. Field-reading branches cast a popped object to
        // ReadCardParamsBuilder, so any other value at that point throws ClassCastException.
        val machine = StackMachine(this)
        // Precondition: lookupTable is non-null, or the !! throws NullPointerException. Indices up
        // to 2335 are read, so the table needs at least 2336 bytes to avoid
        // ArrayIndexOutOfBoundsException.
        val table = lookupTable!!
        val programKey = table[8]
        val programOut = arrayOfNulls<Any>(1)
        // buildDecodedString writes its result into the single slot of the out array. The non-null
        // String cast throws if the slot is left null.
        buildDecodedString(programKey.toShort(), 660, 880, programOut)
        val programText = programOut[0] as String
        val argumentKey = table[72]
        val argumentOut = arrayOfNulls<Any>(1)
        // The third argument is derived from the key: a key byte of 5 gives 5 or 0x88e = 2191. A
        // byte of -1 stays -1, because every bit is already set.
        buildDecodedString(
            argumentKey.toShort(),
            argumentKey.toInt(),
            (argumentKey.toInt() or 0x88e).toShort(),
            argumentOut
        )
        val programArgument = argumentOut[0] as String
        // The same third argument is used each time the one shared type name is decoded from
        // table[180] and table[270], at the class and parameter-type lookups below.
        val argTypeKey: Short = 2190

        // Splits the program text into its parts through reflection.
        val parts = try {
            val args = arrayOf<Any?>(programArgument)
            val classOut = arrayOfNulls<Any>(1)
            buildDecodedString(table[180].toShort(), table[270].toInt(), argTypeKey, classOut)
            // The owner class is loaded by its decoded name. A ClassNotFoundException has no cause
            // and is rethrown unchanged by the catch.
            val ownerClass = Class.forName(classOut[0] as String)
            val nameSeed = table[4].toShort()
            val nameOut = arrayOfNulls<Any>(1)
            buildDecodedString(table[2335].toShort(), nameSeed.toInt(), (nameSeed.toInt() or 0x87b).toShort(), nameOut)
            val methodName = nameOut[0] as String
            val paramTypes = arrayOfNulls<Class<*>>(1)
            val paramOut = arrayOfNulls<Any>(1)
            // Decoded from the same three arguments as the owner class, so the single parameter
            // type is named the same as the owner. The method is then invoked with programText as
            // its receiver.
            buildDecodedString(table[180].toShort(), table[270].toInt(), argTypeKey, paramOut)
            paramTypes[0] = Class.forName(paramOut[0] as String)
            // The returned array's length fixes the number of opcodes, and the position of each
            // part is the pc value that reaches it.
            ownerClass.getMethod(methodName, *paramTypes).invoke(programText, *args) as Array<Any?>
        } catch (e: Throwable) {
            // Method.invoke wraps a thrown exception in InvocationTargetException. Taking the
            // cause lets the invoked method's own exception surface, and errors without a cause
            // are rethrown as they are.
            throw e.cause ?: e
        }

        // Converts every part into an integer opcode.
        val opcodes = IntArray(parts.size)
        for (i in parts.indices) {
            val part = parts[i]
            // Each part goes through two reflective steps: a static call on one decoded class,
            // then a no-argument instance method on that result, whose return value is cast to
            // Int. The lookups are repeated for every part.
            opcodes[i] = try {
                val args = arrayOf(part)
                val partTable = lookupTable!!
                val numberSeed = partTable[252].toShort()
                val numberClassOut = arrayOfNulls<Any>(1)
                buildDecodedString(
                    partTable[180].toShort(),
                    numberSeed.toInt(),
                    (numberSeed.toInt() or 0x86b).toShort(),
                    numberClassOut
                )
                val numberClass = Class.forName(numberClassOut[0] as String)
                val parseOut = arrayOfNulls<Any>(1)
                // The first argument keeps only the low 8 bits, signed: decodeKey 0 gives -2, and
                // 130 gives 128, which becomes byte -128.
                buildDecodedString((decodeKey - 2).toByte().toShort(), partTable[6].toInt(), 2155, parseOut)
                val parseMethodName = parseOut[0] as String
                val parseTypes = arrayOfNulls<Class<*>>(1)
                val parseTypeOut = arrayOfNulls<Any>(1)
                buildDecodedString(partTable[180].toShort(), partTable[270].toInt(), argTypeKey, parseTypeOut)
                parseTypes[0] = Class.forName(parseTypeOut[0] as String)
                // The receiver is null, so the looked-up method must be static.
                val parsed = numberClass.getMethod(parseMethodName, *parseTypes).invoke(null, *args)
                val valueSeed = partTable[252].toShort()
                val valueClassOut = arrayOfNulls<Any>(1)
                buildDecodedString(
                    partTable[180].toShort(),
                    valueSeed.toInt(),
                    (valueSeed.toInt() or 0x86b).toShort(),
                    valueClassOut
                )
                val valueClass = Class.forName(valueClassOut[0] as String)
                val valueOut = arrayOfNulls<Any>(1)
                // The byte is promoted to Int before the subtraction, so a table value of -128
                // gives -129, which wraps to 127 in toByte.
                buildDecodedString((partTable[180] - 1).toByte().toShort(), partTable[19].toInt(), 2149, valueOut)
                valueClass.getMethod(valueOut[0] as String).invoke(parsed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Program counter into opcodes. It starts at the first part and moves only by the values
        // the when expression produces.
        var pc = 0
        while (true) {
            // Computed before the try, so the catch can test the position of the instruction that
            // failed, not a jump target.
            val next = pc + 1
            try {
                // Values with no case, including zero and every positive result, fall to else and
                // advance by one. A pc outside opcodes throws ArrayIndexOutOfBoundsException,
                // which the catch handles under the same range rule.
                pc = when (machine.execute(opcodes[pc])) {
                    -73 -> 187
                    -72 -> {
                        // Calls execute with 26 and branches on the popped int: any non-zero value
                        // jumps to 72, zero jumps to 171.
                        machine.execute(26)
                        if (machine.poppedInt != 0) 72 else 171
                    }
                    -71 -> 182
                    -70 -> {
                        machine.execute(26)
                        val flag = machine.poppedInt
                        // Only a flag of exactly 1 jumps to 162. A flag of 0, 2 or -1 sends
                        // control back to index 1.
                        if (flag != 0 && flag == 1) 162 else 1
                    }
                    -69 -> 70
                    -68 -> 181
                    -67 -> {
                        machine.execute(22)
                        // Zero jumps to 180, and any other value falls through to the next opcode.
                        if (machine.poppedInt == 0) 180 else next
                    }
                    -66 -> {
                        // Calls execute with 69 and tests the popped int, as several later cases
                        // do; each sends zero to its own target and otherwise falls through.
                        machine.execute(69)
                        if (machine.poppedInt == 0) 170 else next
                    }
                    -65 -> {
                        // In every branch, the count set before execute(3) equals the number of
                        // operands popped after it: 1 here, 2 at -47, -40 and -8, 3 at -39 and
                        // -19, and 10 at -57.
                        machine.intRegister = 1
                        machine.execute(3)
                        machine.execute(4)
                        // The popped object's hashCode is returned through intRegister and
                        // execute(13). A null operand makes the !! throw NullPointerException.
                        machine.intRegister = machine.poppedObject!!.hashCode()
                        machine.execute(13)
                        next
                    }
                    -64 -> 183
                    -63 -> 185
                    -62 -> {
                        machine.execute(22)
                        if (machine.poppedInt == 0) 160 else next
                    }
                    -61 -> {
                        machine.intRegister = 1
                        machine.execute(3)
                        machine.execute(16)
                        // Writes to the companion field, so the value is shared by all builders
                        // and is overwritten by each later run of this case.
                        savedValue = machine.poppedInt
                        next
                    }
                    -60 -> {
                        // Returns the companion resultCode through the int path, execute(13).
                        machine.intRegister = resultCode
                        machine.execute(13)
                        next
                    }
                    -59 -> 153
                    -58 -> {
                        machine.execute(11)
                        // The only normal exit from the loop. A null or non-ReadCardParams value
                        // throws instead of returning.
                        return machine.poppedObject as ReadCardParams
                    }
                    -57 -> {
                        // Pops ten operands. They are passed to the ReadCardParams constructor in
                        // the order they were popped, so changing the pop order moves values into
                        // different parameters.
                        machine.intRegister = 10
                        machine.execute(3)
                        machine.execute(4)
                        val text = machine.poppedObject as String?
                        machine.execute(4)
                        val transactionType = machine.poppedObject as TransactionType?
                        machine.execute(44)
                        // The two longs and the int popped with execute(16) are read as
                        // primitives; the other seven operands are nullable objects.
                        val firstLong = machine.poppedLong
                        machine.execute(44)
                        val secondLong = machine.poppedLong
                        machine.execute(4)
                        val boxedInt = machine.poppedObject as Int?
                        machine.execute(16)
                        val firstInt = machine.poppedInt
                        machine.execute(4)
                        val scheme = machine.poppedObject as PaymentCardScheme?
                        machine.execute(4)
                        val activity = machine.poppedObject as Activity?
                        machine.execute(16)
                        val secondInt = machine.poppedInt
                        machine.execute(4)
                        val callBack = machine.poppedObject as ReaderJobCallBack?
                        machine.objectRegister = ReadCardParams(
                            text,
                            transactionType, firstLong, secondLong,
                            boxedInt, firstInt, scheme,
                            activity, secondInt,
                            callBack
                        )
                        // Setting objectRegister and then calling execute(1) is the pairing that
                        // every object-producing branch uses to hand its result back to the
                        // machine.
                        machine.execute(1)
                        next
                    }
                    -56 -> {
                        machine.intRegister = 1
                        machine.execute(3)
                        machine.execute(4)
                        // Reads _scheme from the popped builder; a value that is not a builder
                        // throws ClassCastException.
                        machine.objectRegister = (machine.poppedObject as ReadCardParamsBuilder)._scheme
                        machine.execute(1)
                        next
                    }
                    -55 -> {
                        machine.intRegister = 1
                        machine.execute(3)
                        machine.execute(4)
                        // The int field is returned through intRegister and execute(13), not
                        // through the object path.
                        machine.intRegister = (machine.poppedObject as ReadCardParamsBuilder)._pinPosition
                        machine.execute(13)
                        next
                    }
                    -54 -> {
                        machine.intRegister = 1
                        machine.execute(3)
                        machine.execute(4)
                        // The currency code goes back as a boxed Int?, so an unset field reaches
                        // the machine as null.
                        machine.objectRegister = (machine.poppedObject as ReadCardParamsBuilder)._currencyNumericCode
                        machine.execute(1)
                        next
                    }
                    -53 -> {
                        // Calls a static no-argument method on a decoded class and returns its Int
                        // result through the int path.
                        machine.intRegister = try {
                            val callTable = lookupTable!!
                            val classOut = arrayOfNulls<Any>(1)
                            // The class name's second argument negates the byte as an Int, so -128
                            // becomes 128. The third argument for decodeKey 1 is 1 or 0x90 = 145.
                            buildDecodedString(53, -callTable[257], (decodeKey or 0x90).toShort(), classOut)
                            val owner = Class.forName(classOut[0] as String)
                            val nameOut = arrayOfNulls<Any>(1)
                            buildDecodedString(
                                callTable[234].toShort(),
                                callTable[2156].toInt(),
                                callTable[72].toShort(),
                                nameOut
                            )
                            owner.getMethod(nameOut[0] as String).invoke(null) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        machine.execute(13)
                        next
                    }
                    -52 -> {
                        // Returns an empty string through the object path.
                        machine.objectRegister = ""
                        machine.execute(1)
                        next
                    }
                    -51 -> 134
                    -50 -> 123
                    -49 -> {
                        // Zero jumps to 122, and any other value falls through.
                        machine.execute(69)
                        if (machine.poppedInt == 0) 122 else next
                    }
                    -48 -> {
                        machine.intRegister = 1
                        machine.execute(3)
                        machine.execute(4)
                        // Reads the callback field as an object, which may be null.
                        machine.objectRegister = (machine.poppedObject as ReadCardParamsBuilder)._readerJobCallBack
                        machine.execute(1)
                        next
                    }
                    -47 -> {
                        machine.intRegister = 2
                        machine.execute(3)
                        machine.execute(4)
                        // The first operand is the target, and the second is an int converted to
                        // Char, so 65 becomes 'A'.
                        val target = machine.poppedObject
                        machine.execute(16)
                        val ch = machine.poppedInt.toChar()
                        machine.intRegister = try {
                            val args = arrayOfNulls<Any>(2)
                            // args[0] holds the first popped operand, matching the parameter order
                            // that getMethod uses.
                            args[1] = ch
                            args[0] = target
                            val callTable = lookupTable!!
                            val classOut = arrayOfNulls<Any>(1)
                            buildDecodedString(53, callTable[177].toInt(), 136, classOut)
                            val owner = Class.forName(classOut[0] as String)
                            val nameOut = arrayOfNulls<Any>(1)
                            buildDecodedString((callTable[180] - 1).toByte().toShort(), callTable[6].toInt(), 115, nameOut)
                            val methodName = nameOut[0] as String
                            val paramTypes = arrayOfNulls<Class<*>>(2)
                            val typeOut = arrayOfNulls<Any>(1)
                            buildDecodedString(
                                callTable[180].toShort(),
                                callTable[177].toInt(),
                                (decodeKey or 0x21).toShort(),
                                typeOut
                            )
                            paramTypes[0] = Class.forName(typeOut[0] as String)
                            // The second parameter is the primitive char type, so only a method
                            // whose signature ends in char will match.
                            paramTypes[1] = Char::class.javaPrimitiveType
                            // Invoked statically; an Int result is required, or the cast throws.
                            owner.getMethod(methodName, *paramTypes).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        machine.execute(13)
                        next
                    }
                    -46 -> {
                        machine.objectRegister = ""
                        machine.execute(1)
                        next
                    }
                    -45 -> 116
                    -44 -> 103
                    -43 -> {
                        machine.execute(69)
                        if (machine.poppedInt == 0) 102 else next
                    }
                    -42 -> {
                        machine.intRegister = 1
                        machine.execute(3)
                        machine.execute(4)
                        // Reads the activity field as an object, which may be null.
                        machine.objectRegister = (machine.poppedObject as ReadCardParamsBuilder)._activity
                        machine.execute(1)
                        next
                    }
                    -41 -> {
                        machine.intRegister = 1
                        machine.execute(3)
                        machine.execute(4)
                        // Calls a no-argument instance method on the popped target and returns the
                        // Int result. A null target makes invoke throw NullPointerException
                        // directly, and that exception has no cause to unwrap.
                        val target = machine.poppedObject
                        machine.intRegister = try {
                            val callTable = lookupTable!!
                            val typeSeed = callTable[180]
                            val classOut = arrayOfNulls<Any>(1)
                            // The third argument is the same table byte minus one, computed as an
                            // Int before toShort.
                            buildDecodedString(typeSeed.toShort(), callTable[270].toInt(), (typeSeed - 1).toShort(), classOut)
                            val owner = Class.forName(classOut[0] as String)
                            val nameOut = arrayOfNulls<Any>(1)
                            buildDecodedString((callTable[180] - 1).toByte().toShort(), callTable[19].toInt(), 2149, nameOut)
                            owner.getMethod(nameOut[0] as String).invoke(target) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        machine.execute(13)
                        next
                    }
                    -40 -> {
                        machine.intRegister = 2
                        machine.execute(3)
                        machine.execute(4)
                        // Pops an IntArray and then an int key. decryptBlocks fills the out slot,
                        // and the result is cast as String?, so a null result is handed back as
                        // null.
                        val blocks = machine.poppedObject as IntArray
                        machine.execute(16)
                        val key = machine.poppedInt
                        val out = arrayOfNulls<Any>(1)
                        decryptBlocks(blocks, key, out)
                        machine.objectRegister = out[0] as String?
                        machine.execute(1)
                        next
                    }
                    -39 -> {
                        machine.intRegister = 3
                        machine.execute(3)
                        machine.execute(16)
                        // Pops an int and two floats. They become args 0, 1 and 2 in that order
                        // for a static (int, float, float) method whose Float result goes back
                        // through floatRegister and execute(75).
                        val count = machine.poppedInt
                        machine.execute(74)
                        val firstFloat = machine.poppedFloat
                        machine.execute(74)
                        val secondFloat = machine.poppedFloat
                        machine.floatRegister = try {
                            val args = arrayOfNulls<Any>(3)
                            args[2] = secondFloat
                            args[1] = firstFloat
                            args[0] = count
                            val callTable = lookupTable!!
                            val classOut = arrayOfNulls<Any>(1)
                            buildDecodedString(53, -callTable[215], callTable[2242].toShort(), classOut)
                            val owner = Class.forName(classOut[0] as String)
                            val nameSeed = callTable[252].toShort()
                            val nameOut = arrayOfNulls<Any>(1)
                            // The same seed is used for both the second and the third argument of
                            // the decode.
                            buildDecodedString(55, nameSeed.toInt(), nameSeed, nameOut)
                            owner.getMethod(
                                nameOut[0] as String,
                                Int::class.javaPrimitiveType,
                                Float::class.javaPrimitiveType,
                                Float::class.javaPrimitiveType
                            ).invoke(null, *args) as Float
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        machine.execute(75)
                        next
                    }
                    -38 -> {
                        // Returns an empty IntArray through the object path.
                        machine.objectRegister = IntArray(0)
                        machine.execute(1)
                        next
                    }
                    -37 -> 94
                    -36 -> 81
                    -35 -> {
                        machine.execute(69)
                        // Zero jumps to 80, and any other value falls through.
                        if (machine.poppedInt == 0) 80 else next
                    }
                    -34 -> {
                        machine.intRegister = 1
                        machine.execute(3)
                        machine.execute(4)
                        machine.objectRegister =
                            (machine.poppedObject as ReadCardParamsBuilder)._currencyDefaultFractionDigits
                        machine.execute(1)
                        next
                    }
                    -33 -> 74
                    -32 -> 150
                    -31 -> 188
                    -30 -> 190
                    -29 -> {
                        // Uses execute(81) as the test, not 69; zero jumps to 69.
                        machine.execute(81)
                        if (machine.poppedInt == 0) 69 else next
                    }
                    -28 -> {
                        machine.intRegister = 1
                        machine.execute(3)
                        machine.execute(4)
                        // Reads the other-amount field as a boxed Long?.
                        machine.objectRegister = (machine.poppedObject as ReadCardParamsBuilder)._otherAmount
                        machine.execute(1)
                        next
                    }
                    -27 -> {
                        machine.intRegister = 1
                        machine.execute(3)
                        machine.execute(4)
                        val target = machine.poppedObject
                        // Calls a no-argument instance method on the target, and its Long result
                        // goes back through longRegister and execute(79).
                        machine.longRegister = try {
                            val callTable = lookupTable!!
                            val typeSeed = callTable[180]
                            val classOut = arrayOfNulls<Any>(1)
                            buildDecodedString(typeSeed.toShort(), callTable[270].toInt(), (typeSeed - 1).toShort(), classOut)
                            val owner = Class.forName(classOut[0] as String)
                            val nameOut = arrayOfNulls<Any>(1)
                            buildDecodedString(
                                (-callTable[229]).toByte().toShort(),
                                callTable[24].toInt(),
                                (-callTable[2299]).toShort(),
                                nameOut
                            )
                            owner.getMethod(nameOut[0] as String).invoke(target) as Long
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        machine.execute(79)
                        next
                    }
                    -26 -> {
                        machine.intRegister = 1
                        machine.execute(3)
                        machine.execute(4)
                        // Hands the popped object straight back through the object path, without
                        // any cast or change.
                        machine.objectRegister = machine.poppedObject
                        machine.execute(1)
                        next
                    }
                    -25 -> {
                        machine.intRegister = 2
                        machine.execute(3)
                        machine.execute(74)
                        // Pops two floats for a static (float, float) method. The first pop
                        // becomes the first argument.
                        val firstFloat = machine.poppedFloat
                        machine.execute(74)
                        val secondFloat = machine.poppedFloat
                        machine.floatRegister = try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = secondFloat
                            args[0] = firstFloat
                            val callTable = lookupTable!!
                            val classSeed = (-callTable[215]).toShort()
                            val classOut = arrayOfNulls<Any>(1)
                            // The third argument shifts the negated seed: a table byte of 25 gives
                            // -25, and -25 shl 2 = -100.
                            buildDecodedString(53, classSeed.toInt(), (classSeed.toInt() shl 2).toShort(), classOut)
                            val owner = Class.forName(classOut[0] as String)
                            val nameOut = arrayOfNulls<Any>(1)
                            buildDecodedString((-callTable[229]).toByte().toShort(), callTable[9].toInt(), 66, nameOut)
                            owner.getMethod(
                                nameOut[0] as String,
                                Float::class.javaPrimitiveType,
                                Float::class.javaPrimitiveType
                            ).invoke(null, *args) as Float
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        machine.execute(75)
                        next
                    }
                    -24 -> {
                        machine.objectRegister = ""
                        machine.execute(1)
                        next
                    }
                    -23 -> 62
                    -22 -> 47
                    -21 -> {
                        machine.execute(69)
                        if (machine.poppedInt == 0) 46 else next
                    }
                    -20 -> {
                        machine.intRegister = 1
                        machine.execute(3)
                        machine.execute(4)
                        // Reads the amount field as a boxed Long?.
                        machine.objectRegister = (machine.poppedObject as ReadCardParamsBuilder)._amount
                        machine.execute(1)
                        next
                    }
                    -19 -> {
                        machine.intRegister = 3
                        machine.execute(3)
                        machine.execute(4)
                        // Pops two objects and an int. Both object parameter types are decoded
                        // from identical arguments, so they name the same class.
                        val first = machine.poppedObject
                        machine.execute(4)
                        val second = machine.poppedObject
                        machine.execute(16)
                        val count = machine.poppedInt
                        machine.intRegister = try {
                            val args = arrayOfNulls<Any>(3)
                            args[2] = count
                            args[1] = second
                            args[0] = first
                            val callTable = lookupTable!!
                            val classOut = arrayOfNulls<Any>(1)
                            buildDecodedString(53, callTable[177].toInt(), 136, classOut)
                            val owner = Class.forName(classOut[0] as String)
                            val nameOut = arrayOfNulls<Any>(1)
                            buildDecodedString((callTable[180] - 1).toByte().toShort(), callTable[6].toInt(), 115, nameOut)
                            val methodName = nameOut[0] as String
                            val paramTypes = arrayOfNulls<Class<*>>(3)
                            val key = decodeKey
                            val firstTypeOut = arrayOfNulls<Any>(1)
                            buildDecodedString(
                                callTable[180].toShort(),
                                callTable[177].toInt(),
                                (key or 0x21).toShort(),
                                firstTypeOut
                            )
                            paramTypes[0] = Class.forName(firstTypeOut[0] as String)
                            val secondTypeOut = arrayOfNulls<Any>(1)
                            buildDecodedString(
                                callTable[180].toShort(),
                                callTable[177].toInt(),
                                (key or 0x21).toShort(),
                                secondTypeOut
                            )
                            paramTypes[1] = Class.forName(secondTypeOut[0] as String)
                            // The third parameter is the primitive int type, matching the unboxed
                            // count argument.
                            paramTypes[2] = Int::class.javaPrimitiveType
                            owner.getMethod(methodName, *paramTypes).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        machine.execute(13)
                        next
                    }
                    -18 -> {
                        machine.objectRegister = ""
                        machine.execute(1)
                        next
                    }
                    -17 -> {
                        machine.objectRegister = ""
                        machine.execute(1)
                        next
                    }
                    -16 -> 40
                    -15 -> 26
                    -14 -> {
                        machine.execute(69)
                        if (machine.poppedInt == 0) 25 else next
                    }
                    -13 -> {
                        machine.intRegister = 1
                        machine.execute(3)
                        machine.execute(4)
                        // Reads the transaction-type field as an object, which may be null.
                        machine.objectRegister = (machine.poppedObject as ReadCardParamsBuilder)._type
                        machine.execute(1)
                        next
                    }
                    -12 -> {
                        machine.execute(11)
                        // Throws the popped value from inside the try, so the catch's range rule
                        // applies. A value that is not a Throwable throws ClassCastException
                        // instead.
                        throw machine.poppedObject as Throwable
                    }
                    -11 -> {
                        machine.intRegister = 1
                        machine.execute(3)
                        machine.execute(4)
                        val target = machine.poppedObject
                        machine.objectRegister = try {
                            // Creates an instance through a one-parameter declared constructor of
                            // a decoded class. getDeclaredConstructor also finds non-public
                            // constructors.
                            val args = arrayOf(target)
                            val callTable = lookupTable!!
                            val classOut = arrayOfNulls<Any>(1)
                            buildDecodedString(callTable[180].toShort(), callTable[603].toInt(), 166, classOut)
                            val owner = Class.forName(classOut[0] as String)
                            val paramTypes = arrayOfNulls<Class<*>>(1)
                            val typeOut = arrayOfNulls<Any>(1)
                            buildDecodedString(callTable[180].toShort(), callTable[270].toInt(), argTypeKey, typeOut)
                            paramTypes[0] = Class.forName(typeOut[0] as String)
                            owner.getDeclaredConstructor(*paramTypes).newInstance(*args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        machine.execute(1)
                        next
                    }
                    -10 -> {
                        machine.intRegister = 1
                        machine.execute(3)
                        machine.execute(4)
                        // A null operand makes the !! throw before toString runs.
                        machine.objectRegister = machine.poppedObject!!.toString()
                        machine.execute(1)
                        next
                    }
                    -9 -> {
                        machine.intRegister = 1
                        machine.execute(3)
                        machine.execute(4)
                        val target = machine.poppedObject
                        // Calls a no-argument instance method of the shared type on the target and
                        // hands any result, including null, back as an object.
                        machine.objectRegister = try {
                            val callTable = lookupTable!!
                            val classOut = arrayOfNulls<Any>(1)
                            buildDecodedString(callTable[180].toShort(), callTable[270].toInt(), argTypeKey, classOut)
                            val owner = Class.forName(classOut[0] as String)
                            val nameOut = arrayOfNulls<Any>(1)
                            buildDecodedString((callTable[180] - 1).toByte().toShort(), callTable[9].toInt(), 171, nameOut)
                            owner.getMethod(nameOut[0] as String).invoke(target)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        machine.execute(1)
                        next
                    }
                    -8 -> {
                        machine.intRegister = 2
                        machine.execute(3)
                        machine.execute(4)
                        // Pops a String and an int key. decryptChars fills the out slot, and a
                        // null result is handed back as null.
                        val encoded = machine.poppedObject as String
                        machine.execute(16)
                        val key = machine.poppedInt
                        val out = arrayOfNulls<Any>(1)
                        decryptChars(encoded, key, out)
                        machine.objectRegister = out[0] as String?
                        machine.execute(1)
                        next
                    }
                    -7 -> {
                        machine.intRegister = try {
                            val callTable = lookupTable!!
                            val classOut = arrayOfNulls<Any>(1)
                            // Resolves the owner from the same arguments as case -53 but decodes a
                            // different method name. The third name argument is the seed or 0xab.
                            buildDecodedString(53, -callTable[257], (decodeKey or 0x90).toShort(), classOut)
                            val owner = Class.forName(classOut[0] as String)
                            val nameSeed = callTable[2187].toShort()
                            val nameOut = arrayOfNulls<Any>(1)
                            buildDecodedString(
                                callTable[234].toShort(),
                                nameSeed.toInt(),
                                (nameSeed.toInt() or 0xab).toShort(),
                                nameOut
                            )
                            owner.getMethod(nameOut[0] as String).invoke(null) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        machine.execute(13)
                        next
                    }
                    -6 -> {
                        // Returns an empty string through the object path.
                        machine.objectRegister = ""
                        machine.execute(1)
                        next
                    }
                    -5 -> 19
                    -4 -> 7
                    -3 -> {
                        machine.execute(69)
                        // Zero jumps to 6, and any other value falls through.
                        if (machine.poppedInt == 0) 6 else next
                    }
                    -2 -> {
                        machine.intRegister = 1
                        machine.execute(3)
                        machine.execute(4)
                        // Reads the profile id field as a nullable String.
                        machine.objectRegister = (machine.poppedObject as ReadCardParamsBuilder)._profileId
                        machine.execute(1)
                        next
                    }
                    -1 -> 147
                    else -> next
                }
            } catch (e: Throwable) {
                // A next value of 165 to 171 means the failing pc was 164 to 170. A failure
                // anywhere else leaves build with the original exception.
                if (next < 165 || next > 171) {
                    throw e
                }
                // The caught Throwable goes into objectRegister before execute(29), and then the
                // loop resumes at index 161 instead of next.
                machine.objectRegister = e
                machine.execute(29)
                pc = 161
            }
        }
    }

    companion object {
        /**
         * Shared by all builders and read at every string decode in build.
         */
        private var lookupTable: ByteArray? = null
        /**
         * Mixed into several decode arguments, for example (decodeKey - 2) and (decodeKey or
         * 0x21).
         */
        private var decodeKey: Int = 0
        /**
         * Only read by case -60, which returns it through the int path.
         */
        private var resultCode: Int = 0
        /**
         * Written only by case -61, and overwritten each time that case runs on any builder.
         */
        private var savedValue: Int = 0
        private var storedLong: Long = 0
        private var storedInts: IntArray? = null
    }
}
