/*
 * Two static checks each decode a program text, split it into pieces, turn every piece into an int
 * by reflection, and then step through that int array on a fresh CardOption, using a cursor as the
 * index. Each string comes from decodeString, which is given a number, a key byte taken from a
 * fixed offset of the shared encodedBytes, a second number, and a one-element output array. The
 * step loop branches on the code that CardOption.execute returns. A branch can move the cursor,
 * run further opcodes through intArg, objectArg, objectValue and result, or end the run. Both
 * checks read and write the companion fields cachedCode and cachedStatus and pass reader to the
 * interpreter, so any run can see values left by an earlier run of either check.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders

import kotlin.jvm.JvmStatic

class NfcManager {

    companion object {

        /**
         * Combined with 0xa62 to form the first decodeString argument in the element loops. While
         * it stays 0, that argument is 0xa62, which is 2658.
         */
        private var decodeMask: Int = 0
        private lateinit var decodeChars: CharArray
        /**
         * Handed to the interpreter as objectArg just before opcode 2. It may still be null at
         * that point and is passed on unchanged.
         */
        private var reader: NfcReader? = null
        /**
         * Key bytes are read at offsets 31, 36, 43, 144 and 3004. The array must be set before
         * either check runs, or reading it throws UninitializedPropertyAccessException. It must
         * also hold at least 3005 bytes, or indexing throws.
         */
        private lateinit var encodedBytes: ByteArray
        private var primaryLong: Long = 0L
        private var secondaryLong: Long = 0L
        private var spareInt: Int = 0
        /**
         * Written only by the policy check, from result after opcodes 3 and 13. Both checks pass
         * it as intArg to opcode 14.
         */
        private var cachedCode: Int = 0
        /**
         * Written by the status check (code -11) and by the policy check (code -18). Only the
         * policy check reads it back, in code -10.
         */
        private var cachedStatus: Int = 0

        // Decodes an opcode list from an encoded string and runs it on a CardOption interpreter.
        @JvmStatic
        fun runCardStatusCheck(): Boolean {
            // A new interpreter for each call, so no interpreter state carries over between runs.
            // Only the companion fields persist.
            val loader = CardOption()
            val bytes = encodedBytes
            val programKey = bytes[3004]
            // Stays true unless the terminal branch finds a zero result.
            var outcome = true
            val programOut = arrayOfNulls<Any>(1)
            // decodeString writes its output into slot 0 of the array, and that slot is read back
            // and cast to String.
            decodeString(2634, programKey, 419, programOut)
            val programText = programOut[0] as String
            // The separator key is the program key plus one, wrapped back into byte range. For
            // example, 127 + 1 gives the Int 128, which toByte turns into -128.
            val separatorKey = (bytes[3004] + 1).toByte()
            val sharedArg = 1594
            val separatorOut = arrayOfNulls<Any>(1)
            decodeString(2827, separatorKey, sharedArg, separatorOut)
            val separator = separatorOut[0] as String
            // The same key and number decode both the class that owns the split method and that
            // method's parameter type.
            val stringClassKey = 2812
            val javascriptClass: Array<*>
            try {
                val splitArgs = arrayOf<Any?>(separator)
                val ownerKey = bytes[31]
                val ownerOut = arrayOfNulls<Any>(1)
                decodeString(stringClassKey, ownerKey, sharedArg, ownerOut)
                val owner = Class.forName(ownerOut[0] as String)
                val nameKey = bytes[144]
                val nameOut = arrayOfNulls<Any>(1)
                // The third argument comes from the key: nameKey OR 0x628, truncated to a Short. A
                // key of 5 gives 0x62D = 1581, and a key of -1 gives -1 because its sign bits
                // survive the OR.
                decodeString(2823, nameKey, (nameKey.toInt() or 0x628).toShort().toInt(), nameOut)
                val methodName = nameOut[0] as String
                val paramTypes = arrayOfNulls<Class<*>>(1)
                val paramKey = bytes[31]
                val paramOut = arrayOfNulls<Any>(1)
                decodeString(stringClassKey, paramKey, sharedArg, paramOut)
                paramTypes[0] = Class.forName(paramOut[0] as String)
                // The method is invoked on programText with the separator, and the result is cast
                // to an array. Each element of that array becomes one opcode.
                javascriptClass = owner.getMethod(methodName, *paramTypes).invoke(programText, *splitArgs) as Array<*>
            } catch (e1: Throwable) {
                // Reflective calls wrap exceptions from the called method, so the cause is
                // rethrown when present. Otherwise the caught throwable itself is rethrown.
                throw e1.cause ?: e1
            }
            // Holds the opcode sequence, one int per split piece, in the same order as the pieces.
            val whitelistedHosts = IntArray(javascriptClass.size)
            var index = 0
            while (index < javascriptClass.size) {
                val element = javascriptClass[index]
                val intValue: Int
                try {
                    // Each piece goes through two reflective steps. The first is a call with a
                    // null receiver on a decoded class, and the second is a no-argument call on
                    // that result, which must yield an Int.
                    val parseArgs = arrayOf<Any?>(element)
                    val mask = decodeMask
                    val elementBytes = encodedBytes
                    val parserKey = elementBytes[31]
                    val valueKey = 1575
                    val parserOut = arrayOfNulls<Any>(1)
                    // With decodeMask at 0, (0 or 0xa62).toShort().toInt() is 2658. The same
                    // expression and key decode the class name again further down.
                    decodeString((mask or 0xa62).toShort().toInt(), parserKey, valueKey, parserOut)
                    val parser = Class.forName(parserOut[0] as String)
                    val parseNameKey = elementBytes[43]
                    val parseNameOut = arrayOfNulls<Any>(1)
                    // Follows the same key-derived pattern as the split-method name, but ORs with
                    // 0x617. A key of 8 gives 0x61F = 1567.
                    decodeString(2821, parseNameKey, (parseNameKey.toInt() or 0x617).toShort().toInt(), parseNameOut)
                    val parseName = parseNameOut[0] as String
                    val paramTypes = arrayOfNulls<Class<*>>(1)
                    val paramKey = elementBytes[31]
                    val paramOut = arrayOfNulls<Any>(1)
                    decodeString(stringClassKey, paramKey, sharedArg, paramOut)
                    paramTypes[0] = Class.forName(paramOut[0] as String)
                    val parsed = parser.getMethod(parseName, *paramTypes).invoke(null, *parseArgs)
                    val valueClassKey = elementBytes[31]
                    val valueClassOut = arrayOfNulls<Any>(1)
                    decodeString((mask or 0xa62).toShort().toInt(), valueClassKey, valueKey, valueClassOut)
                    val valueClass = Class.forName(valueClassOut[0] as String)
                    val valueNameKey = elementBytes[36]
                    val valueNameOut = arrayOfNulls<Any>(1)
                    decodeString(2820, valueNameKey, 1553, valueNameOut)
                    // The no-argument method's boxed return value is cast to Int. Any other type
                    // throws ClassCastException, which the catch below rethrows.
                    intValue = valueClass.getMethod(valueNameOut[0] as String).invoke(parsed) as Int
                } catch (e1: Throwable) {
                    throw e1.cause ?: e1
                }
                whitelistedHosts[index] = intValue
                index++
            }
            // The cursor indexes the opcode array. An index past its end throws inside the try
            // below, so it is treated like any other failure from that step.
            var cursor = 0
            while (true) {
                // By default the loop moves one step forward. Branches that assign cursor and
                // continue skip the final assignment, so they land exactly on their target.
                var nextCursor = cursor + 1
                try {
                    // Codes from execute that are not listed fall into else and simply advance.
                    // Each negative code maps to a fixed jump or action.
                    when (loader.execute(whitelistedHosts[cursor])) {
                        -23 -> {
                            cursor = 51
                            continue
                        }
                        -22 -> {
                            // nextCursor is set to 8 before the test, so a flag other than 1
                            // resumes at 8 instead of cursor + 1. The test flag != 0 && flag == 1
                            // passes only for 1. A flag of 1 jumps to 30, while 0 or 2 go to 8.
                            loader.execute(104)
                            val flag = loader.result
                            nextCursor = 8
                            if (flag != 0 && flag == 1) {
                                cursor = 30
                                continue
                            }
                        }
                        -21 -> {
                            cursor = 46
                            continue
                        }
                        -20 -> {
                            // Same pattern as -22, but a flag of 1 jumps to 13 and any other flag
                            // resumes at 26.
                            loader.execute(104)
                            val flag = loader.result
                            nextCursor = 26
                            if (flag != 0 && flag == 1) {
                                cursor = 13
                                continue
                            }
                        }
                        -19 -> {
                            // Runs opcodes 3 and 4 with intArg 1, then passes the hash of
                            // objectValue to opcode 14. A null objectValue throws
                            // NullPointerException at the !!, which the catch below receives.
                            loader.intArg = 1
                            loader.execute(3)
                            loader.execute(4)
                            loader.intArg = loader.objectValue!!.hashCode()
                            loader.execute(14)
                        }
                        -18 -> {
                            cursor = 6
                            continue
                        }
                        -17 -> {
                            cursor = 41
                            continue
                        }
                        -16 -> {
                            // A zero result from opcode 17 jumps to 39, and any other result
                            // advances by one.
                            loader.execute(17)
                            if (loader.result == 0) {
                                cursor = 39
                                continue
                            }
                        }
                        -15 -> {
                            // After opcode 6, objectValue is thrown. That throwable goes to the
                            // catch below, which can route it back into the program.
                            loader.execute(6)
                            throw loader.objectValue as Throwable
                        }
                        -14 -> {
                            cursor = 47
                            continue
                        }
                        -13 -> {
                            cursor = 49
                            continue
                        }
                        -12 -> {
                            loader.execute(17)
                            if (loader.result == 0) {
                                cursor = 24
                                continue
                            }
                        }
                        -11 -> {
                            loader.intArg = 1
                            loader.execute(3)
                            loader.execute(13)
                            // Stored in the companion, so a later run of either check can read it.
                            cachedStatus = loader.result
                        }
                        -10 -> {
                            // Reads a value that only the policy check writes. If the policy check
                            // has not yet stored one, it is still 0.
                            loader.intArg = cachedCode
                            loader.execute(14)
                        }
                        -9 -> {
                            cursor = 1
                            continue
                        }
                        -8 -> {
                            cursor = 15
                            continue
                        }
                        -7 -> {
                            // The only normal exit from the loop. A zero result from opcode 122
                            // makes the check return false, and any other result returns true.
                            loader.execute(122)
                            if (loader.result == 0) {
                                outcome = false
                            }
                            return outcome
                        }
                        -6 -> {
                            loader.intArg = 1
                            loader.execute(3)
                            loader.execute(4)
                            // objectValue must be an NfcReader, or the cast throws. Its isActive
                            // state goes to opcode 14 as 1 or 0.
                            loader.intArg = if ((loader.objectValue as NfcReader).isActive()) 1 else 0
                            loader.execute(14)
                        }
                        -5 -> {
                            cursor = 52
                            continue
                        }
                        -4 -> {
                            cursor = 54
                            continue
                        }
                        -3 -> {
                            // cursor is set to 5 before opcode 5 runs. A zero result continues
                            // there. A non-zero result falls through, and the bottom assignment
                            // replaces cursor with nextCursor, so code -3 at cursor 3 moves on to
                            // 4.
                            cursor = 5
                            loader.execute(5)
                            if (loader.result == 0) {
                                continue
                            }
                        }
                        -2 -> {
                            loader.objectArg = reader
                            loader.execute(2)
                        }
                        -1 -> {
                            cursor = 10
                            continue
                        }
                        else -> {
                        }
                    }
                } catch (e1: Throwable) {
                    // Failures are mapped by nextCursor. Values 27 to 30 resume at 25 and values
                    // 42 to 46 resume at 40, while anything else is rethrown. For example, a
                    // failure at cursor 28 has nextCursor 29, so it resumes at 25. A throw from
                    // opcode 110 itself leaves the method.
                    if (nextCursor >= 27 && nextCursor <= 30) {
                        nextCursor = 25
                    } else {
                        if (nextCursor < 42 || nextCursor > 46) {
                            throw e1
                        }
                        nextCursor = 40
                    }
                    // The caught throwable reaches the program through objectArg and opcode 110
                    // before execution resumes.
                    loader.objectArg = e1
                    loader.execute(110)
                }
                // Reached after a normal fall-through and after a handled failure. Branches that
                // continue bypass it.
                cursor = nextCursor
            }
        }

        // Decodes an opcode list from an encoded string and runs it on a CardOption interpreter.
        @JvmStatic
        fun runCardPolicyCheck(): Boolean {
            // Built like the status check, but it decodes its program with different numbers and
            // gives its codes a different layout.
            val loader = CardOption()
            val bytes = encodedBytes
            val programKey = bytes[3004]
            var outcome = true
            val programOut = arrayOfNulls<Any>(1)
            // The first and third arguments here differ from the status check, so a different
            // opcode sequence is decoded. The separator and the reflective lookups use the same
            // inputs as before.
            decodeString(2638, programKey, 608, programOut)
            val programText = programOut[0] as String
            val separatorKey = (bytes[3004] + 1).toByte()
            val sharedArg = 1594
            val separatorOut = arrayOfNulls<Any>(1)
            decodeString(2827, separatorKey, sharedArg, separatorOut)
            val separator = separatorOut[0] as String
            val stringClassKey = 2812
            val javascriptClass: Array<*>
            try {
                val splitArgs = arrayOf<Any?>(separator)
                val ownerKey = bytes[31]
                val ownerOut = arrayOfNulls<Any>(1)
                decodeString(stringClassKey, ownerKey, sharedArg, ownerOut)
                val owner = Class.forName(ownerOut[0] as String)
                val nameKey = bytes[144]
                val nameOut = arrayOfNulls<Any>(1)
                decodeString(2823, nameKey, (nameKey.toInt() or 0x628).toShort().toInt(), nameOut)
                val methodName = nameOut[0] as String
                val paramTypes = arrayOfNulls<Class<*>>(1)
                val paramKey = bytes[31]
                val paramOut = arrayOfNulls<Any>(1)
                decodeString(stringClassKey, paramKey, sharedArg, paramOut)
                paramTypes[0] = Class.forName(paramOut[0] as String)
                javascriptClass = owner.getMethod(methodName, *paramTypes).invoke(programText, *splitArgs) as Array<*>
            } catch (e1: Throwable) {
                throw e1.cause ?: e1
            }
            val whitelistedHosts = IntArray(javascriptClass.size)
            var index = 0
            while (index < javascriptClass.size) {
                val element = javascriptClass[index]
                val intValue: Int
                try {
                    val parseArgs = arrayOf<Any?>(element)
                    val mask = decodeMask
                    val elementBytes = encodedBytes
                    val parserKey = elementBytes[31]
                    val valueKey = 1575
                    val parserOut = arrayOfNulls<Any>(1)
                    decodeString((mask or 0xa62).toShort().toInt(), parserKey, valueKey, parserOut)
                    val parser = Class.forName(parserOut[0] as String)
                    val parseNameKey = elementBytes[43]
                    val parseNameOut = arrayOfNulls<Any>(1)
                    decodeString(2821, parseNameKey, (parseNameKey.toInt() or 0x617).toShort().toInt(), parseNameOut)
                    val parseName = parseNameOut[0] as String
                    val paramTypes = arrayOfNulls<Class<*>>(1)
                    val paramKey = elementBytes[31]
                    val paramOut = arrayOfNulls<Any>(1)
                    decodeString(stringClassKey, paramKey, sharedArg, paramOut)
                    paramTypes[0] = Class.forName(paramOut[0] as String)
                    val parsed = parser.getMethod(parseName, *paramTypes).invoke(null, *parseArgs)
                    val valueClassKey = elementBytes[31]
                    val valueClassOut = arrayOfNulls<Any>(1)
                    decodeString((mask or 0xa62).toShort().toInt(), valueClassKey, valueKey, valueClassOut)
                    val valueClass = Class.forName(valueClassOut[0] as String)
                    val valueNameKey = elementBytes[36]
                    val valueNameOut = arrayOfNulls<Any>(1)
                    decodeString(2820, valueNameKey, 1553, valueNameOut)
                    intValue = valueClass.getMethod(valueNameOut[0] as String).invoke(parsed) as Int
                } catch (e1: Throwable) {
                    throw e1.cause ?: e1
                }
                whitelistedHosts[index] = intValue
                index++
            }
            var cursor = 0
            while (true) {
                var nextCursor = cursor + 1
                try {
                    // The same kinds of actions appear as in the status check, but under different
                    // codes and jump targets.
                    when (loader.execute(whitelistedHosts[cursor])) {
                        -25 -> {
                            cursor = 49
                            continue
                        }
                        -24 -> {
                            // A flag of 1 jumps to 14. Any other flag resumes at 27, which is set
                            // before the test.
                            loader.execute(104)
                            val flag = loader.result
                            nextCursor = 27
                            if (flag != 0 && flag == 1) {
                                cursor = 14
                                continue
                            }
                        }
                        -23 -> {
                            cursor = 44
                            continue
                        }
                        -22 -> {
                            // Both outcomes jump and this code never falls through. A non-zero
                            // result goes to 32 and zero goes to 7.
                            loader.execute(104)
                            if (loader.result != 0) {
                                cursor = 32
                                continue
                            }
                            cursor = 7
                            continue
                        }
                        -21 -> {
                            cursor = 5
                            continue
                        }
                        -20 -> {
                            cursor = 43
                            continue
                        }
                        -19 -> {
                            loader.execute(17)
                            if (loader.result == 0) {
                                cursor = 42
                                continue
                            }
                        }
                        -18 -> {
                            loader.intArg = 1
                            loader.execute(3)
                            loader.execute(13)
                            // Overwrites the status value that the status check's code -11 also
                            // writes.
                            cachedStatus = loader.result
                        }
                        -17 -> {
                            // Reads the value written by code -11 of this check. Before the first
                            // such write it is 0.
                            loader.intArg = cachedCode
                            loader.execute(14)
                        }
                        -16 -> {
                            loader.intArg = 1
                            loader.execute(3)
                            loader.execute(4)
                            loader.intArg = loader.objectValue!!.hashCode()
                            loader.execute(14)
                        }
                        -15 -> {
                            loader.execute(6)
                            throw loader.objectValue as Throwable
                        }
                        -14 -> {
                            cursor = 50
                            continue
                        }
                        -13 -> {
                            cursor = 52
                            continue
                        }
                        -12 -> {
                            // Tests opcode 11 rather than opcode 17. A zero result jumps to 25.
                            loader.execute(11)
                            if (loader.result == 0) {
                                cursor = 25
                                continue
                            }
                        }
                        -11 -> {
                            loader.intArg = 1
                            loader.execute(3)
                            loader.execute(13)
                            // The only write to cachedCode. The status check reads it through its
                            // code -10.
                            cachedCode = loader.result
                        }
                        -10 -> {
                            loader.intArg = cachedStatus
                            loader.execute(14)
                        }
                        -9 -> {
                            // The terminal step, as in the status check. Opcode 122 returning zero
                            // makes the result false, and anything else returns true.
                            loader.execute(122)
                            if (loader.result == 0) {
                                outcome = false
                            }
                            return outcome
                        }
                        -8 -> {
                            cursor = 1
                            continue
                        }
                        -7 -> {
                            cursor = 12
                            continue
                        }
                        -6 -> {
                            cursor = 16
                            continue
                        }
                        -5 -> {
                            cursor = 45
                            continue
                        }
                        -4 -> {
                            cursor = 47
                            continue
                        }
                        -3 -> {
                            // Unlike the status check's -3, the cursor changes only when the
                            // result is zero, jumping to 4. A non-zero result advances normally.
                            loader.execute(5)
                            if (loader.result == 0) {
                                cursor = 4
                                continue
                            }
                        }
                        -2 -> {
                            loader.objectArg = reader
                            loader.execute(2)
                        }
                        -1 -> {
                            cursor = 9
                            continue
                        }
                        else -> {
                        }
                    }
                    // The cursor advances inside the try here, so a handled failure replaces the
                    // step with the catch's fixed target.
                    cursor = nextCursor
                } catch (e1: Throwable) {
                    // Only nextCursor values 28 to 32 are handled, and they always resume at 26
                    // after opcode 110. A failure at cursor 30 has nextCursor 31 and resumes at
                    // 26, while one at cursor 40 is rethrown.
                    if (nextCursor < 28 || nextCursor > 32) {
                        throw e1
                    }
                    loader.objectArg = e1
                    loader.execute(110)
                    cursor = 26
                }
            }
        }
    }
}
