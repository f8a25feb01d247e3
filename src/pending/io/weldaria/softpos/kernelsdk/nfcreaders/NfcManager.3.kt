/*
 * Runs short opcode programs against a fresh CardOption and keeps the companion state that those
 * runs share. Each runner gets a program text and an argument from decodeBytes. It calls a
 * reflectively found instance method on the text to get an array, turns each element into an Int
 * through a reflected static method and a no-argument call on the result, then steps through the
 * Ints. Each opcode goes to CardOption.execute, and the negative results it returns pick a jump, a
 * reflective comparison, a static field read, a deliberate throw or the final return. The first
 * runner writes mode and reads lastStatus, and the second does the reverse; byteTable must be set
 * before either runs.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders

// Part 3 of 6 of the NfcManager class. It holds static state setup and two script runners
// that drive CardOption through reflective calls. It uses this member of the companion
// object declared in other parts:
//   private fun decodeBytes(i: Int, b: Byte, i1: Int, os: Array<Any?>)
class NfcManager {

    // Decodes the script into opcodes and runs them on a CardOption. Errors raised while
    // running steps 26 to 30 are handed to the script itself instead of being thrown.
    private fun runNfcScript(scriptName: String): Boolean {
        // A new CardOption is made on every call, tied to this manager and the script name, so
        // registers such as stackOffset, intResult, objectRegister and inputObject belong to this
        // one run and are never seen by another call.
        val option = CardOption(this, scriptName)
        // The !! makes the whole run fail with a NullPointerException if byteTable has not been
        // assigned yet, before any opcode is decoded.
        val table = byteTable!!
        val textSeed = table[3004]
        val textLengthSeed = table[3]
        val textOut = arrayOfNulls<Any>(1)
        // decodeBytes gives its result back through the single slot of textOut rather than as a
        // return value, and the cast below throws ClassCastException if that slot holds anything
        // but a String.
        decodeBytes(2712, textSeed, textLengthSeed + 1, textOut)
        val programText = textOut[0] as String
        // Byte plus Int gives an Int, so toByte wraps the sum back into byte range: a seed of 127
        // gives 128, which becomes -128.
        val argumentSeed = (table[3004] + 1).toByte()
        val sharedKey = 1594
        val argumentOut = arrayOfNulls<Any>(1)
        decodeBytes(2827, argumentSeed, sharedKey, argumentOut)
        val programArgument = argumentOut[0] as String
        val classNameId = 2812
        // Method.invoke wraps any exception from the target method in an
        // InvocationTargetException; rethrowing its cause makes the caller see the target's own
        // exception, and the Throwable itself is rethrown when it has no cause.
        val programParts = try {
            val splitArgs = arrayOf<Any?>(programArgument)
            val ownerSeed = table[31]
            val ownerOut = arrayOfNulls<Any>(1)
            decodeBytes(classNameId, ownerSeed, sharedKey, ownerOut)
            val ownerClass = Class.forName(ownerOut[0] as String)
            val methodSeed = table[144]
            val methodOut = arrayOfNulls<Any>(1)
            decodeBytes(2823, methodSeed, methodSeed.toInt() or 0x628, methodOut)
            val methodName = methodOut[0] as String
            val parameterSeed = table[31]
            val parameterOut = arrayOfNulls<Any>(1)
            decodeBytes(classNameId, parameterSeed, sharedKey, parameterOut)
            val parameterTypes = arrayOf<Class<*>>(Class.forName(parameterOut[0] as String))
            // The decoded text is the receiver and programArgument the one argument; the result
            // must be an array, or the cast throws, and its length fixes how many opcodes the
            // program has.
            ownerClass.getMethod(methodName, *parameterTypes).invoke(programText, *splitArgs) as Array<*>
        } catch (thrown: Throwable) {
            throw thrown.cause ?: thrown
        }
        // Elements are converted in order, so opcodes[i] always comes from programParts[i], and a
        // jump target in the loop below is an index into this array.
        val opcodes = IntArray(programParts.size)
        var index = 0
        while (index < programParts.size) {
            val part = programParts[index]
            // Every element goes through two reflective calls: a static method on numberClass
            // takes the element, and a no-argument method found on valueClass is applied to that
            // result to give the Int; an element that cannot be converted stops the run with the
            // unwrapped cause.
            val value = try {
                val parseArgs = arrayOf<Any?>(part)
                val key = decodeKey
                val currentTable = byteTable!!
                val numberSeed = currentTable[31]
                val numberKey = 1575
                val numberOut = arrayOfNulls<Any>(1)
                // The OR sets the bits of 0xa62 on top of decodeKey, and toShort keeps only the
                // low 16 bits, sign-extended: for decodeKey 0x10000 the OR gives 0x10a62, which
                // becomes 0x0a62, so the first argument is 2658.
                decodeBytes((key or 0xa62).toShort().toInt(), numberSeed, numberKey, numberOut)
                val numberClass = Class.forName(numberOut[0] as String)
                val parseSeed = currentTable[43]
                val parseOut = arrayOfNulls<Any>(1)
                decodeBytes(2821, parseSeed, parseSeed.toInt() or 0x617, parseOut)
                val parseName = parseOut[0] as String
                val argumentTypeSeed = currentTable[31]
                val argumentTypeOut = arrayOfNulls<Any>(1)
                decodeBytes(classNameId, argumentTypeSeed, sharedKey, argumentTypeOut)
                val argumentTypes = arrayOf<Class<*>>(Class.forName(argumentTypeOut[0] as String))
                val parsed = numberClass.getMethod(parseName, *argumentTypes).invoke(null, *parseArgs)
                val valueClassSeed = currentTable[31]
                val valueClassOut = arrayOfNulls<Any>(1)
                decodeBytes((key or 0xa62).toShort().toInt(), valueClassSeed, numberKey, valueClassOut)
                val valueClass = Class.forName(valueClassOut[0] as String)
                val unboxSeed = currentTable[36]
                val unboxOut = arrayOfNulls<Any>(1)
                decodeBytes(2820, unboxSeed, 1553, unboxOut)
                valueClass.getMethod(unboxOut[0] as String).invoke(parsed) as Int
            } catch (thrown: Throwable) {
                throw thrown.cause ?: thrown
            }
            opcodes[index] = value
            index++
        }
        // position indexes opcodes; next is computed before the opcode runs, so every branch that
        // does not jump or return falls through to the following opcode, and a jump past the end
        // throws ArrayIndexOutOfBoundsException.
        var position = 0
        while (true) {
            val next = position + 1
            try {
                // Only the negative codes listed here get extra handling; any other value from
                // execute, including every non-negative one, simply moves on to next.
                when (option.execute(opcodes[position])) {
                    -15 -> {
                        position = 30
                        continue
                    }
                    -14 -> {
                        // The branch is chosen by the intResult that opcode 104 leaves behind:
                        // nonzero jumps to 23, zero jumps back to 1.
                        option.execute(104)
                        if (option.intResult != 0) {
                            position = 23
                            continue
                        }
                        position = 1
                        continue
                    }
                    -13 -> {
                        option.stackOffset = 1
                        option.execute(3)
                        option.execute(4)
                        // hashCode is taken from whatever objectRegister holds after opcodes 3 and
                        // 4, and the !! throws if it is null; that hash becomes the stackOffset
                        // handed to opcode 14.
                        option.stackOffset = option.objectRegister!!.hashCode()
                        option.execute(14)
                    }
                    -12 -> {
                        option.execute(6)
                        // The cast fails with an exception if objectRegister is null or not a
                        // Throwable, and either way the exception lands in the catch below, which
                        // routes it like any other failure.
                        throw option.objectRegister as Throwable
                    }
                    -11 -> {
                        position = 31
                        continue
                    }
                    -10 -> {
                        position = 33
                        continue
                    }
                    -9 -> {
                        option.execute(11)
                        // A zero intResult from opcode 11 jumps to 21; a nonzero one falls through
                        // to next.
                        if (option.intResult == 0) {
                            position = 21
                            continue
                        }
                    }
                    -8 -> {
                        option.stackOffset = 1
                        option.execute(3)
                        option.execute(13)
                        // mode lives in the companion object, so the value stored here outlives
                        // this run and is what runNfcScriptChecked later passes to opcode 14.
                        mode = option.intResult
                    }
                    -7 -> {
                        // lastStatus is read from the companion object, where runNfcScriptChecked
                        // stores it.
                        option.stackOffset = lastStatus
                        option.execute(14)
                    }
                    -6 -> {
                        option.execute(122)
                        // This is the only normal exit: the result of opcode 122 becomes the
                        // return value, with any nonzero intResult read as true.
                        return option.intResult != 0
                    }
                    -5 -> {
                        position = 12
                        continue
                    }
                    -4 -> {
                        position = 10
                        continue
                    }
                    -3 -> {
                        option.stackOffset = 2
                        option.execute(3)
                        option.execute(4)
                        // Opcode 4 runs twice and objectRegister is copied after each run, so left
                        // and right are the first and second values it produces.
                        val left = option.objectRegister
                        option.execute(4)
                        val right = option.objectRegister
                        val matches = try {
                            val compareArgs = arrayOf<Any?>(left, right)
                            val currentTable = byteTable!!
                            val compareClassSeed = currentTable[25]
                            val compareClassOut = arrayOfNulls<Any>(1)
                            decodeBytes(2798, compareClassSeed, 1546, compareClassOut)
                            val compareClass = Class.forName(compareClassOut[0] as String)
                            val compareNameSeed = currentTable[2833]
                            val compareNameOut = arrayOfNulls<Any>(1)
                            decodeBytes(2820, compareNameSeed, 1235, compareNameOut)
                            val compareName = compareNameOut[0] as String
                            val firstTypeSeed = currentTable[31]
                            val key = decodeKey
                            val firstTypeOut = arrayOfNulls<Any>(1)
                            decodeBytes(classNameId, firstTypeSeed, (key or 0x540).toShort().toInt(), firstTypeOut)
                            val firstType = Class.forName(firstTypeOut[0] as String)
                            val secondTypeSeed = currentTable[31]
                            val secondTypeOut = arrayOfNulls<Any>(1)
                            decodeBytes(classNameId, secondTypeSeed, (key or 0x540).toShort().toInt(), secondTypeOut)
                            val secondType = Class.forName(secondTypeOut[0] as String)
                            // A reflected static two-argument method compares left and right; its
                            // Boolean result is turned into 1 or 0 and passed to opcode 14 through
                            // stackOffset.
                            if (compareClass.getMethod(compareName, firstType, secondType)
                                    .invoke(null, *compareArgs) as Boolean) 1 else 0
                        } catch (thrown: Throwable) {
                            throw thrown.cause ?: thrown
                        }
                        option.stackOffset = matches
                        option.execute(14)
                    }
                    -2 -> {
                        val currentTable = byteTable!!
                        val fieldOwnerSeed = currentTable[2833]
                        val fieldOwnerOut = arrayOfNulls<Any>(1)
                        decodeBytes(classNameId, fieldOwnerSeed, 1253, fieldOwnerOut)
                        val fieldOwner = Class.forName(fieldOwnerOut[0] as String)
                        val fieldNameSeed = currentTable[3053]
                        // toInt sign-extends the table byte, so a stored byte 0xF0 gives a key of
                        // -16, not 240.
                        val fieldNameKey = currentTable[43].toInt()
                        val fieldNameOut = arrayOfNulls<Any>(1)
                        decodeBytes(2816, fieldNameSeed, fieldNameKey, fieldNameOut)
                        // get(null) reads a static field, and the value read becomes inputObject
                        // for opcode 2.
                        option.inputObject = fieldOwner.getField(fieldNameOut[0] as String).get(null)
                        option.execute(2)
                    }
                    -1 -> {
                        position = 5
                        continue
                    }
                    else -> {
                    }
                }
                position = next
            } catch (thrown: Throwable) {
                // Only failures whose next position is 26 to 30 are handled, which means the
                // failing opcode sat at position 25 to 29: a failure at 27 gives next 28, stores
                // the Throwable in inputObject, runs opcode 110 and resumes at 22, while a failure
                // at 30 gives next 31 and is rethrown.
                if (next < 26 || next > 30) {
                    throw thrown
                }
                option.inputObject = thrown
                option.execute(110)
                position = 22
            }
        }
    }

    // Decodes the script into opcodes and runs them on a CardOption; any error is thrown.
    private fun runNfcScriptChecked(scriptName: String): Boolean {
        // It follows the same decode, split and convert steps as runNfcScript, except that the
        // program text comes from id 2716 with a fixed key of 226, and there is no catch around
        // the loop, so every failure reaches the caller.
        val option = CardOption(this, scriptName)
        val table = byteTable!!
        val textSeed = table[3004]
        val textOut = arrayOfNulls<Any>(1)
        decodeBytes(2716, textSeed, 226, textOut)
        val programText = textOut[0] as String
        val argumentSeed = (table[3004] + 1).toByte()
        val sharedKey = 1594
        val argumentOut = arrayOfNulls<Any>(1)
        decodeBytes(2827, argumentSeed, sharedKey, argumentOut)
        val programArgument = argumentOut[0] as String
        val classNameId = 2812
        // memberNameId is used both for the split method's name and, in the -2 branch, for the
        // static field's name.
        val memberNameId = 2823
        val programParts = try {
            val splitArgs = arrayOf<Any?>(programArgument)
            val ownerSeed = table[31]
            val ownerOut = arrayOfNulls<Any>(1)
            decodeBytes(classNameId, ownerSeed, sharedKey, ownerOut)
            val ownerClass = Class.forName(ownerOut[0] as String)
            val methodSeed = table[144]
            val methodOut = arrayOfNulls<Any>(1)
            decodeBytes(memberNameId, methodSeed, methodSeed.toInt() or 0x628, methodOut)
            val methodName = methodOut[0] as String
            val parameterSeed = table[31]
            val parameterOut = arrayOfNulls<Any>(1)
            decodeBytes(classNameId, parameterSeed, sharedKey, parameterOut)
            val parameterTypes = arrayOf<Class<*>>(Class.forName(parameterOut[0] as String))
            ownerClass.getMethod(methodName, *parameterTypes).invoke(programText, *splitArgs) as Array<*>
        } catch (thrown: Throwable) {
            throw thrown.cause ?: thrown
        }
        val opcodes = IntArray(programParts.size)
        var index = 0
        while (index < programParts.size) {
            val part = programParts[index]
            val value = try {
                val parseArgs = arrayOf<Any?>(part)
                val key = decodeKey
                val currentTable = byteTable!!
                val numberSeed = currentTable[31]
                val numberKey = 1575
                val numberOut = arrayOfNulls<Any>(1)
                decodeBytes((key or 0xa62).toShort().toInt(), numberSeed, numberKey, numberOut)
                val numberClass = Class.forName(numberOut[0] as String)
                val parseSeed = currentTable[43]
                val parseOut = arrayOfNulls<Any>(1)
                decodeBytes(2821, parseSeed, parseSeed.toInt() or 0x617, parseOut)
                val parseName = parseOut[0] as String
                val argumentTypeSeed = currentTable[31]
                val argumentTypeOut = arrayOfNulls<Any>(1)
                decodeBytes(classNameId, argumentTypeSeed, sharedKey, argumentTypeOut)
                val argumentTypes = arrayOf<Class<*>>(Class.forName(argumentTypeOut[0] as String))
                val parsed = numberClass.getMethod(parseName, *argumentTypes).invoke(null, *parseArgs)
                val valueClassSeed = currentTable[31]
                val valueClassOut = arrayOfNulls<Any>(1)
                decodeBytes((key or 0xa62).toShort().toInt(), valueClassSeed, numberKey, valueClassOut)
                val valueClass = Class.forName(valueClassOut[0] as String)
                val unboxSeed = currentTable[36]
                val unboxOut = arrayOfNulls<Any>(1)
                decodeBytes(2820, unboxSeed, 1553, unboxOut)
                valueClass.getMethod(unboxOut[0] as String).invoke(parsed) as Int
            } catch (thrown: Throwable) {
                throw thrown.cause ?: thrown
            }
            opcodes[index] = value
            index++
        }
        var position = 0
        while (true) {
            val next = position + 1
            // The code table differs from runNfcScript's: -12 and -9 both run opcode 17 and jump
            // only when intResult is zero, -13 is a plain jump, and no code throws objectRegister.
            when (option.execute(opcodes[position])) {
                -14 -> {
                    position = 1
                    continue
                }
                -13 -> {
                    position = 32
                    continue
                }
                -12 -> {
                    option.execute(17)
                    // A zero intResult jumps to 31, and a nonzero one falls through to next; -9
                    // below does the same with target 19.
                    if (option.intResult == 0) {
                        position = 31
                        continue
                    }
                }
                -11 -> {
                    position = 8
                    continue
                }
                -10 -> {
                    position = 20
                    continue
                }
                -9 -> {
                    option.execute(17)
                    if (option.intResult == 0) {
                        position = 19
                        continue
                    }
                }
                -8 -> {
                    option.stackOffset = 1
                    option.execute(3)
                    option.execute(13)
                    // This stores the opcode 13 result in lastStatus, the companion field that
                    // runNfcScript reads in its -7 branch.
                    lastStatus = option.intResult
                }
                -7 -> {
                    // mode is the value runNfcScript stored from its -8 branch, or the field's
                    // starting value of 0 if that branch has not run.
                    option.stackOffset = mode
                    option.execute(14)
                }
                -6 -> {
                    option.execute(122)
                    // As in runNfcScript, a nonzero intResult from opcode 122 gives true, and this
                    // return is the only way out other than an exception.
                    return option.intResult != 0
                }
                -5 -> {
                    position = 21
                    continue
                }
                -4 -> {
                    position = 10
                    continue
                }
                -3 -> {
                    option.stackOffset = 2
                    option.execute(3)
                    option.execute(4)
                    val left = option.objectRegister
                    option.execute(4)
                    val right = option.objectRegister
                    val matches = try {
                        val compareArgs = arrayOf<Any?>(left, right)
                        val currentTable = byteTable!!
                        val compareClassSeed = currentTable[25]
                        val compareClassOut = arrayOfNulls<Any>(1)
                        decodeBytes(2798, compareClassSeed, 1546, compareClassOut)
                        val compareClass = Class.forName(compareClassOut[0] as String)
                        val compareNameSeed = currentTable[2833]
                        val compareNameOut = arrayOfNulls<Any>(1)
                        decodeBytes(2820, compareNameSeed, 1235, compareNameOut)
                        val compareName = compareNameOut[0] as String
                        val firstTypeSeed = currentTable[31]
                        val key = decodeKey
                        val firstTypeOut = arrayOfNulls<Any>(1)
                        decodeBytes(classNameId, firstTypeSeed, (key or 0x540).toShort().toInt(), firstTypeOut)
                        val firstType = Class.forName(firstTypeOut[0] as String)
                        val secondTypeSeed = currentTable[31]
                        val secondTypeOut = arrayOfNulls<Any>(1)
                        decodeBytes(classNameId, secondTypeSeed, (key or 0x540).toShort().toInt(), secondTypeOut)
                        val secondType = Class.forName(secondTypeOut[0] as String)
                        // The comparison is resolved the same way as in runNfcScript, and any
                        // failure is rethrown as its unwrapped cause, since this runner has no
                        // handler range.
                        if (compareClass.getMethod(compareName, firstType, secondType)
                                .invoke(null, *compareArgs) as Boolean) 1 else 0
                    } catch (thrown: Throwable) {
                        throw thrown.cause ?: thrown
                    }
                    option.stackOffset = matches
                    option.execute(14)
                }
                -2 -> {
                    val currentTable = byteTable!!
                    val fieldOwnerSeed = currentTable[2833]
                    val fieldOwnerOut = arrayOfNulls<Any>(1)
                    decodeBytes(classNameId, fieldOwnerSeed, 1253, fieldOwnerOut)
                    val fieldOwner = Class.forName(fieldOwnerOut[0] as String)
                    val fieldNameSeed = currentTable[3053]
                    val fieldNameOut = arrayOfNulls<Any>(1)
                    // The field name here uses memberNameId and a fixed key of 1228, not the
                    // table-derived key that runNfcScript uses.
                    decodeBytes(memberNameId, fieldNameSeed, 1228, fieldNameOut)
                    option.inputObject = fieldOwner.getField(fieldNameOut[0] as String).get(null)
                    option.execute(2)
                }
                -1 -> {
                    position = 5
                    continue
                }
                else -> {
                }
            }
            position = next
        }
    }

    companion object {
        /**
         * decodeKey is ORed with a constant and cut to 16 bits to make some of the int arguments
         * passed to decodeBytes, so any change to it changes those arguments too.
         */
        private var decodeKey = 0
        private var charTable: CharArray? = null
        /**
         * Both runners index this array at positions up to 3053, so once it is assigned it must be
         * long enough for those reads or they throw ArrayIndexOutOfBoundsException.
         */
        private var byteTable: ByteArray? = null
        private var charSeed = 0L
        private var charMask = 0L
        private var stateFlag = 0
        /**
         * mode and lastStatus pass results between the two runners, and because they sit in the
         * companion object they are shared by every NfcManager instance.
         */
        private var mode = 0
        private var lastStatus = 0

        @JvmStatic
        internal fun initCharKeys() {
            charMask = -2248492834741851673L
            charTable = charArrayOf()
            charSeed = 1691170718313031889L
        }
    }
}
