/*
 * Holds seven private, read-only values for a kernel transaction and gives them a hand-written
 * hashCode and a table-driven equals. hashCode folds all seven fields together with the usual
 * multiply-by-31 scheme. equals builds a frame from this and other, then builds an int table
 * through reflective calls. The class and method names for those calls come from
 * decodeBytesToString, with keys read from the shared encodedStrings array. It then walks the
 * table, letting each negative result from frame.execute pick a jump, a field read, a throw or the
 * final return. encodedStrings must be non-null before equals runs, because each of its three
 * reads uses !!.
 */
package io.weldaria.softpos.kernelsdk

/**
 * The constructor is private, so instances can only be built from code inside this class or its
 * companion object.
 */
class KernelTransactionData private constructor(
    private val amount: Long,
    private val otherAmount: Long,
    private val currencyNumericCode: Int?,
    private val currencyDefaultFractionDigits: Int,
    private val transactionType: KernelTransactionType,
    private val transactionTimeStamp: Long,
    private val transactionTimestampOffsetSeconds: Int,
) {
    // Equality is decided by running a decoded instruction table on a frame holding this and other.
    final override fun equals(other: Any?): Boolean {
        // Any Throwable escaping this block, including ones raised by the table itself, is passed
        // to rethrow, and whatever that returns is what the caller sees thrown.
        try {
            // The frame is the only state the instruction loop works on: operands go into its
            // intOperand, longOperand and objectOperand before execute, and answers come back in
            // intResult and objectResult.
            val frame = cancelReading(this, other)
            val classNameSeed: Short = 537
            val table = encodedStrings!!
            val classNameKey = table[8]
            val classNameHolder = arrayOfNulls<Any>(1)
            // Each decode writes its String into slot 0 of a one-element holder, which is why
            // every call is followed by a cast of holder[0]; here the fixed seed 537 serves as
            // both the short and the int key.
            decodeBytesToString(classNameSeed, classNameSeed.toInt(), classNameKey, classNameHolder)
            val className = classNameHolder[0] as String
            val selfFieldNameKey = table[33]
            val selfFieldNameSeed = selfFieldNameKey.toShort()
            val selfFieldNameHolder = arrayOfNulls<Any>(1)
            // The int key is the seed with bits 0xfb4 set, narrowed back through Short, so this
            // name depends only on table[33].
            decodeBytesToString(
                selfFieldNameSeed,
                (selfFieldNameSeed.toInt() or 0xfb4).toShort().toInt(),
                selfFieldNameKey,
                selfFieldNameHolder
            )
            val selfFieldName = selfFieldNameHolder[0] as String
            val paramTypeKey: Short = 4020
            // The receiver class and the method's single parameter class are decoded from
            // identical arguments (table[1898], 4020, table[133]).
            val fieldPathDtoKt = try {
                val reflectiveGetArgs = arrayOf<Any?>(selfFieldName)
                val targetClassHolder = arrayOfNulls<Any>(1)
                decodeBytesToString(table[1898].toShort(), paramTypeKey.toInt(), table[133], targetClassHolder)
                val targetClassPrimary = Class.forName(targetClassHolder[0] as String)
                val targetMethodSeed = table[4].toShort()
                val targetMethodNameHolder = arrayOfNulls<Any>(1)
                decodeBytesToString(
                    targetMethodSeed,
                    (targetMethodSeed.toInt() or 0xfa1).toShort().toInt(),
                    (table[3094] - 1).toByte(),
                    targetMethodNameHolder
                )
                val pascalCaseTargetMethodName = targetMethodNameHolder[0] as String
                val paramClassHolder = arrayOfNulls<Any>(1)
                decodeBytesToString(table[1898].toShort(), paramTypeKey.toInt(), table[133], paramClassHolder)
                val reflectiveParamTypes = arrayOf<Class<*>?>(Class.forName(paramClassHolder[0] as String))
                // The decoded className string is the receiver and selfFieldName the only
                // argument; a result that is not an Array makes the cast throw inside this try.
                targetClassPrimary.getMethod(pascalCaseTargetMethodName, *reflectiveParamTypes)
                    .invoke(className, *reflectiveGetArgs) as Array<*>
            } catch (e: Throwable) {
                // Method.invoke wraps exceptions thrown by the target in
                // InvocationTargetException, so rethrowing the cause surfaces the target's own
                // error; when there is no cause, the caught exception itself is thrown.
                throw e.cause ?: e
            }
            // Entry i of the table comes from element i of the array, so their lengths match; an
            // empty array gives an empty table, and the first read at index 0 then throws
            // ArrayIndexOutOfBoundsException.
            val methodIndices = IntArray(fieldPathDtoKt.size)
            var classReplacedMethodName = 0
            while (classReplacedMethodName < fieldPathDtoKt.size) {
                val paramObj = fieldPathDtoKt[classReplacedMethodName]
                // Each element is converted in two reflective steps. First, a static method
                // (invoked with a null receiver) on the decoded parser class takes the element.
                // Then a no-argument method, found on the class decoded from the same inputs as
                // the parser class, turns that result into an Int.
                val intValue = try {
                    val parseArgs = arrayOf<Any?>(paramObj)
                    val rowTable = encodedStrings!!
                    val parserClassKey: Short = 4001
                    val parserClassHolder = arrayOfNulls<Any>(1)
                    decodeBytesToString(rowTable[1880].toShort(), parserClassKey.toInt(), rowTable[133], parserClassHolder)
                    val parserClass = Class.forName(parserClassHolder[0] as String)
                    val methodNameHolder = arrayOfNulls<Any>(1)
                    // Only the seed of this method name comes from the table; its int key 3985 and
                    // byte key 74 are fixed.
                    decodeBytesToString(rowTable[12].toShort(), 3985, 74, methodNameHolder)
                    val methodName = methodNameHolder[0] as String
                    val classHolderString = arrayOfNulls<Any>(1)
                    decodeBytesToString(rowTable[1898].toShort(), paramTypeKey.toInt(), rowTable[133], classHolderString)
                    val paramTypes = arrayOf<Class<*>?>(Class.forName(classHolderString[0] as String))
                    val parsedValue = parserClass.getMethod(methodName, *paramTypes).invoke(null, *parseArgs)
                    val valueClassHolder = arrayOfNulls<Any>(1)
                    decodeBytesToString(rowTable[1880].toShort(), parserClassKey.toInt(), rowTable[133], valueClassHolder)
                    val javaClass = Class.forName(valueClassHolder[0] as String)
                    val intValueMethodHolder = arrayOfNulls<Any>(1)
                    // The byte key is one less than table[133], the key used for the class names
                    // above.
                    decodeBytesToString(rowTable[19].toShort(), 3979, (rowTable[133] - 1).toByte(), intValueMethodHolder)
                    javaClass.getMethod(intValueMethodHolder[0] as String).invoke(parsedValue) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                methodIndices[classReplacedMethodName] = intValue
                classReplacedMethodName++
            }
            // These hold values captured by the -52 and -46 handlers until the -45 and -51
            // handlers push them back; if a push runs before its capture, the value pushed is 0.
            var primarySavedResult = 0
            var secondarySavedResult = 0
            // Execution starts at table index 0; the loop ends only through the -5 return or a
            // thrown exception.
            var processedIndex = 0
            while (true) {
                // This is the fall-through index, one past the current entry: it is used after the
                // when for ordinary steps, and by the catch to decide whether the failing entry
                // lies in the guarded range.
                val caughtException = processedIndex + 1
                try {
                    // A result with no matching branch falls through to the next entry; handlers
                    // that end in continue jump instead, and the others do extra frame work before
                    // falling through.
                    when (frame.execute(methodIndices[processedIndex])) {
                        -65 -> { processedIndex = 149; continue }
                        -64 -> {
                            frame.execute(21)
                            // A two-way branch on op 21: a non-zero intResult jumps to 44, and
                            // zero jumps to 131.
                            processedIndex = if (frame.intResult != 0) 44 else 131
                            continue
                        }
                        -63 -> { processedIndex = 144; continue }
                        -62 -> {
                            frame.execute(21)
                            // Here op 21's result is tested against 8: any other value goes to
                            // 142, and exactly 8 goes to 72.
                            processedIndex = if (frame.intResult != 8) 142 else 72
                            continue
                        }
                        -61 -> { processedIndex = 145; continue }
                        -60 -> { processedIndex = 147; continue }
                        -59 -> {
                            frame.execute(29)
                            // This is a conditional jump: when op 29 leaves 0 the loop goes to
                            // 141, and any other value falls through to the next entry; the
                            // branches on ops 15, 29, 159, 163 and 164 below follow the same rule.
                            if (frame.intResult == 0) { processedIndex = 141; continue }
                        }
                        -58 -> { processedIndex = 150; continue }
                        -57 -> { processedIndex = 152; continue }
                        -56 -> {
                            frame.execute(29)
                            if (frame.intResult == 0) { processedIndex = 130; continue }
                        }
                        -55 -> { processedIndex = 93; continue }
                        -54 -> { processedIndex = 121; continue }
                        -53 -> {
                            frame.execute(15)
                            if (frame.intResult == 0) { processedIndex = 120; continue }
                        }
                        -52 -> {
                            // -52 and -46 differ only in which local receives the intResult left
                            // after ops 1 and 12; -52 pairs with the -45 push and -46 with the -51
                            // push.
                            frame.intOperand = 1
                            frame.execute(1)
                            frame.execute(12)
                            // These saved results are local to this call to equals, so they are not
                            // shared between calls.
                            primarySavedResult = frame.intResult
                        }
                        -51 -> {
                            // Op 9 is the step used for int operands throughout this loop, here
                            // with the value saved by -46.
                            frame.intOperand = secondarySavedResult
                            frame.execute(9)
                        }
                        -50 -> {
                            frame.execute(19)
                            // The object left by op 19 is thrown as-is; if it is not a Throwable,
                            // the cast raises ClassCastException instead. Either exception still
                            // reaches the catch below.
                            throw frame.objectResult as Throwable
                        }
                        -49 -> { processedIndex = 91; continue }
                        -48 -> { processedIndex = 107; continue }
                        -47 -> {
                            frame.execute(29)
                            if (frame.intResult == 0) { processedIndex = 105; continue }
                        }
                        -46 -> {
                            frame.intOperand = 1
                            frame.execute(1)
                            frame.execute(12)
                            secondarySavedResult = frame.intResult
                        }
                        -45 -> {
                            frame.intOperand = primarySavedResult
                            frame.execute(9)
                        }
                        -44 -> { processedIndex = 1; continue }
                        -43 -> { processedIndex = 89; continue }
                        -42 -> { processedIndex = 97; continue }
                        -41 -> { processedIndex = 83; continue }
                        -40 -> { processedIndex = 81; continue }
                        -39 -> {
                            frame.execute(163)
                            if (frame.intResult == 0) { processedIndex = 80; continue }
                        }
                        -38 -> {
                            // Field-read handlers share one shape: after ops 1 and 2 with
                            // intOperand 1, objectResult is cast to KernelTransactionData and one
                            // field is stored in the operand matching its type, followed by op 9
                            // for Int, op 3 for Long or op 33 for objects; a non-matching
                            // objectResult makes the cast throw ClassCastException.
                            frame.intOperand = 1
                            frame.execute(1)
                            frame.execute(2)
                            frame.intOperand = (frame.objectResult as KernelTransactionData).transactionTimestampOffsetSeconds
                            frame.execute(9)
                        }
                        -37 -> { processedIndex = 74; continue }
                        -36 -> { processedIndex = 133; continue }
                        -35 -> {
                            frame.execute(15)
                            if (frame.intResult == 0) { processedIndex = 71; continue }
                        }
                        -34 -> {
                            frame.intOperand = 1
                            frame.execute(1)
                            frame.execute(2)
                            // Long fields use longOperand and op 3, as otherAmount and amount do
                            // below.
                            frame.longOperand = (frame.objectResult as KernelTransactionData).transactionTimeStamp
                            frame.execute(3)
                        }
                        -33 -> { processedIndex = 64; continue }
                        -32 -> { processedIndex = 62; continue }
                        -31 -> {
                            frame.execute(164)
                            if (frame.intResult == 0) { processedIndex = 61; continue }
                        }
                        -30 -> {
                            frame.intOperand = 1
                            frame.execute(1)
                            frame.execute(2)
                            // transactionType is an object, so it travels through objectOperand
                            // and op 33.
                            frame.objectOperand = (frame.objectResult as KernelTransactionData).transactionType
                            frame.execute(33)
                        }
                        -29 -> { processedIndex = 95; continue }
                        -28 -> { processedIndex = 55; continue }
                        -27 -> { processedIndex = 53; continue }
                        -26 -> {
                            frame.execute(163)
                            if (frame.intResult == 0) { processedIndex = 52; continue }
                        }
                        -25 -> {
                            frame.intOperand = 1
                            frame.execute(1)
                            frame.execute(2)
                            frame.intOperand = (frame.objectResult as KernelTransactionData).currencyDefaultFractionDigits
                            frame.execute(9)
                        }
                        -24 -> { processedIndex = 46; continue }
                        -23 -> { processedIndex = 122; continue }
                        -22 -> {
                            frame.execute(29)
                            if (frame.intResult == 0) { processedIndex = 43; continue }
                        }
                        -21 -> {
                            // With intOperand 2, two successive op 2 calls yield two objects,
                            // which are passed in that order to a static two-argument method; its
                            // Boolean answer is stored as 1 or 0 through op 9.
                            frame.intOperand = 2
                            frame.execute(1)
                            frame.execute(2)
                            val firstValue = frame.objectResult
                            frame.execute(2)
                            val secondValue = frame.objectResult
                            val booleanValue = try {
                                val comparedValues = arrayOfNulls<Any>(2)
                                comparedValues[1] = secondValue
                                comparedValues[0] = firstValue
                                val compareTable = encodedStrings!!
                                val comparerClassHolder = arrayOfNulls<Any>(1)
                                decodeBytesToString(
                                    compareTable[3162].toShort(),
                                    (stringKeyMask or 0x828).toShort().toInt(),
                                    (-compareTable[1861]).toByte(),
                                    comparerClassHolder
                                )
                                val comparerClass = Class.forName(comparerClassHolder[0] as String)
                                val compareNameSeed = compareTable[19].toShort()
                                val compareNameKey = compareTable[33].toShort()
                                val compareNameHolder = arrayOfNulls<Any>(1)
                                decodeBytesToString(
                                    compareNameSeed,
                                    compareNameKey.toInt(),
                                    (compareNameKey.toInt() or 0x35).toByte(),
                                    compareNameHolder
                                )
                                val compareMethodName = compareNameHolder[0] as String
                                val compareTypeKey: Short = 2248
                                val firstTypeHolder = arrayOfNulls<Any>(1)
                                // Both parameter types are decoded from identical arguments
                                // (table[1898], 2248, table[133]), with the fixed key 2248 rather
                                // than the 4020 used above.
                                decodeBytesToString(compareTable[1898].toShort(), compareTypeKey.toInt(), compareTable[133], firstTypeHolder)
                                val firstType = Class.forName(firstTypeHolder[0] as String)
                                val secondTypeHolder = arrayOfNulls<Any>(1)
                                decodeBytesToString(compareTable[1898].toShort(), compareTypeKey.toInt(), compareTable[133], secondTypeHolder)
                                val compareTypes = arrayOf<Class<*>?>(firstType, Class.forName(secondTypeHolder[0] as String))
                                if (comparerClass.getMethod(compareMethodName, *compareTypes)
                                        .invoke(null, *comparedValues) as Boolean
                                ) 1 else 0
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            frame.intOperand = booleanValue
                            frame.execute(9)
                        }
                        -20 -> {
                            frame.intOperand = 1
                            frame.execute(1)
                            frame.execute(2)
                            // currencyNumericCode is nullable, so it goes through objectOperand
                            // boxed or as null rather than being turned into an int.
                            frame.objectOperand = (frame.objectResult as KernelTransactionData).currencyNumericCode
                            frame.execute(33)
                        }
                        -19 -> { processedIndex = 112; continue }
                        -18 -> { processedIndex = 36; continue }
                        -17 -> { processedIndex = 34; continue }
                        -16 -> {
                            frame.execute(15)
                            if (frame.intResult == 0) { processedIndex = 33; continue }
                        }
                        -15 -> {
                            frame.intOperand = 1
                            frame.execute(1)
                            frame.execute(2)
                            frame.longOperand = (frame.objectResult as KernelTransactionData).otherAmount
                            frame.execute(3)
                        }
                        -14 -> { processedIndex = 26; continue }
                        -13 -> { processedIndex = 24; continue }
                        -12 -> {
                            frame.execute(15)
                            if (frame.intResult == 0) { processedIndex = 23; continue }
                        }
                        -11 -> {
                            frame.intOperand = 1
                            frame.execute(1)
                            frame.execute(2)
                            frame.longOperand = (frame.objectResult as KernelTransactionData).amount
                            frame.execute(3)
                        }
                        -10 -> {
                            frame.intOperand = 1
                            frame.execute(1)
                            frame.execute(2)
                            // The nullable cast lets a null objectResult reach op 33, unlike the
                            // non-null casts in the field handlers.
                            frame.objectOperand = frame.objectResult as KernelTransactionData?
                            frame.execute(33)
                        }
                        -9 -> { processedIndex = 14; continue }
                        -8 -> { processedIndex = 12; continue }
                        -7 -> {
                            frame.execute(29)
                            if (frame.intResult == 0) { processedIndex = 11; continue }
                        }
                        -6 -> {
                            frame.intOperand = 1
                            frame.execute(1)
                            frame.execute(2)
                            // This is a type test: 1 when objectResult is a KernelTransactionData,
                            // and 0 otherwise, including when it is null.
                            frame.intOperand = if (frame.objectResult is KernelTransactionData) 1 else 0
                            frame.execute(9)
                        }
                        -5 -> {
                            frame.execute(45)
                            // Op 45's intResult becomes the answer: equals returns true for any
                            // non-zero value, for example 2, and false only for 0.
                            return frame.intResult != 0
                        }
                        -4 -> { processedIndex = 7; continue }
                        -3 -> { processedIndex = 5; continue }
                        -2 -> {
                            frame.execute(159)
                            if (frame.intResult == 0) { processedIndex = 4; continue }
                        }
                        -1 -> { processedIndex = 85; continue }
                        else -> {}
                    }
                } catch (exception: Throwable) {
                    // Instructions 107 to 111 are guarded by the handler that starts at 106.
                    if (caughtException < 108 || caughtException > 112) {
                        throw exception
                    }
                    // For example, an exception while processedIndex is 109 gives caughtException
                    // 110, which lies within 108 to 112. The exception is then stored in
                    // objectOperand for op 24, and the loop resumes at 106; any other index is
                    // rethrown to the outer catch.
                    frame.objectOperand = exception
                    frame.execute(24)
                    processedIndex = 106
                    continue
                }
                // Ordinary step, reached after unmatched results and after conditional handlers
                // that did not jump.
                processedIndex = caughtException
            }
        } catch (undeclared: Throwable) {
            throw rethrow(undeclared)
        }
    }

    /**
     * Combines all seven fields in declaration order with multiplier 31, letting Int overflow
     * wrap. Long fields use Long.hashCode, Int fields are added as they are, and a null
     * currencyNumericCode adds 0. For example, amount 100 and otherAmount 0 give 31*100+0 = 3100,
     * and a null currency code then makes it 96100.
     */
    final override fun hashCode(): Int {
        var result = amount.hashCode()
        result = 31 * result + otherAmount.hashCode()
        result = 31 * result + (currencyNumericCode?.hashCode() ?: 0)
        result = 31 * result + currencyDefaultFractionDigits
        result = 31 * result + transactionType.hashCode()
        result = 31 * result + transactionTimeStamp.hashCode()
        result = 31 * result + transactionTimestampOffsetSeconds
        return result
    }

    companion object {
        /**
         * Shared by all instances and read with !! at each use, so equals throws
         * NullPointerException while this is null. The highest index read is 3162, so the array
         * needs at least 3163 bytes.
         */
        private var encodedStrings: ByteArray? = null
        /**
         * Used only in the int key for the comparer class name in the -21 handler, so changing it
         * changes which class that decode names.
         */
        private var stringKeyMask = 0
        private var primarySavedResult = 0
        private var secondarySavedResult = 0
        private var interpreterRegister = 0
    }
}
