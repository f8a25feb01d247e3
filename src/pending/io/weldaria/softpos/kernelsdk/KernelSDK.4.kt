/*
 * Configures a KernelSDK.Builder by running, for each setter, a small opcode program against a
 * frame built by KernelCrashReportingcreateSentry81 from the builder and the setter's argument.
 * Each setter decodes a program string and a second string through decodeBytes. It turns them into
 * an IntArray of opcodes through reflective calls whose class and method names are decoded the
 * same way, then steps through that array. frame.execute returns a code: negative codes make the
 * host do work such as jumping, writing a Builder field or returning a Builder, and other codes
 * move on to the next opcode. Values pass between frame and host through intRegister,
 * objectRegister, intResult and objectResult, and the static checkValueA and checkValueB are
 * shared by every setter and every Builder instance.
 */
package io.weldaria.softpos.kernelsdk

/**
 * Outer holder type; all logic in this code sits in its nested Builder.
 */
class KernelSDK {

    companion object {
        private lateinit var encodedTable: ByteArray

        private var cachedFlag: Int = 0
    }

    /**
     * Collects environment, reader version and NFC-mock settings; each setter returns the Builder
     * found in the frame's objectResult at its return action, not this directly, so chaining
     * should use the returned value.
     */
    class Builder {
        /**
         * Written only by environment()'s -5 action, with the object the frame yields after the
         * Builder; stays null until then.
         */
        private var _environment: KernelEnvironment? = null
        /**
         * Written only by readerVersion()'s -3 action, from a frame value cast to String?.
         */
        private var _readerVersion: String? = null
        /**
         * Written only by shouldMockNfc()'s -4 action, from a frame value cast to Boolean?; null
         * means never set.
         */
        private var _shouldMockNfc: Boolean? = null

        /**
         * Loads and runs its opcode program; returns at the -7 action, or throws when loading, a
         * reflective call or a cast fails.
         */
        fun shouldMockNfc(shouldMockNfc: Boolean): Builder {
            // The flag enters the frame as the Int 1 or 0, not as a Boolean; the -3 action later
            // rebuilds a Boolean from it.
            val frame = KernelCrashReportingcreateSentry81(this, if (shouldMockNfc) 1 else 0)
            // decodeTable is read outside the load try, so an unassigned lateinit table or a bad
            // index throws straight out of the method, without the cause unwrapping at the end.
            val table = decodeTable
            val sourceOut = arrayOfNulls<Any>(1)
            decodeBytes(757, 637.toShort(), table[41], sourceOut)
            // Index into program; each step either sets it in a jump case or sets it to next.
            var pc = 0
            val programSource = sourceOut[0] as String
            val seed = decodeSeed
            val argumentOut = arrayOfNulls<Any>(1)
            decodeBytes(869, (seed - 5).toShort(), table[78], argumentOut)
            val programArgument = argumentOut[0] as String
            // Assigned only just before break@load, so it is always set when read after the loop.
            lateinit var failure: Throwable
            // The body runs once: the interpreter loop never ends normally, so the only exits are
            // return, a thrown exception, or break@load after a failure.
            load@ while (true) {
                // Key reused for every decode in this method that yields a type name taken by
                // Class.forName.
                val stringTypeKey = 854
                // Split the encoded program into its opcode tokens.
                val tokens = try {
                    val ownerOut = arrayOfNulls<Any>(1)
                    decodeBytes(stringTypeKey, (seed - 5).toShort(), table[216], ownerOut)
                    val owner = Class.forName(ownerOut[0] as String)
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeBytes(865, 161.toShort(), 71.toByte(), nameOut)
                    val methodName = nameOut[0] as String
                    val paramOut = arrayOfNulls<Any>(1)
                    decodeBytes(stringTypeKey, (seed - 5).toShort(), table[216], paramOut)
                    val paramType = Class.forName(paramOut[0] as String)
                    // The decoded method is called on programSource with programArgument; a result
                    // that is not an array fails the cast and is caught as a load failure.
                    owner.getMethod(methodName, paramType).invoke(programSource, programArgument) as Array<*>
                } catch (e: Throwable) {
                    failure = e
                    break@load
                }
                // Turn each token into an opcode.
                val program = IntArray(tokens.size)
                for (index in tokens.indices) {
                    val token = tokens[index]
                    val opcode = try {
                        val intTypeKey = 853
                        val intTypeSeed: Short = 165
                        val table1 = decodeTable
                        val ownerOut = arrayOfNulls<Any>(1)
                        decodeBytes(intTypeKey, intTypeSeed, table1[216], ownerOut)
                        val owner = Class.forName(ownerOut[0] as String)
                        val parseOut = arrayOfNulls<Any>(1)
                        decodeBytes(863, 181.toShort(), (table1[1762] + 1).toByte(), parseOut)
                        val parseName = parseOut[0] as String
                        val stringSeed = (decodeSeed - 5).toShort()
                        val parseTypeOut = arrayOfNulls<Any>(1)
                        decodeBytes(stringTypeKey, stringSeed, table1[216], parseTypeOut)
                        // Two reflective steps per token: a static method on the decoded owner
                        // turns the token into an object, then a no-argument method on that object
                        // yields the Int opcode.
                        val parsed = owner.getMethod(parseName, Class.forName(parseTypeOut[0] as String)).invoke(null, token)
                        val valueOwnerOut = arrayOfNulls<Any>(1)
                        decodeBytes(intTypeKey, intTypeSeed, table1[216], valueOwnerOut)
                        val valueOwner = Class.forName(valueOwnerOut[0] as String)
                        val valueOut = arrayOfNulls<Any>(1)
                        decodeBytes(862, 187.toShort(), (table1[216] - 1).toByte(), valueOut)
                        valueOwner.getMethod(valueOut[0] as String).invoke(parsed) as Int
                    } catch (e: Throwable) {
                        failure = e
                        break@load
                    }
                    program[index] = opcode
                }
                // Run the opcodes on the frame.
                interpret@ while (true) {
                    // next is fixed before execute, so jump cases override it with continue while
                    // the others fall through to pc = next.
                    val next = pc + 1
                    // Only the code execute returns picks a case; codes without a case, including
                    // every non-negative one, just advance.
                    when (frame.execute(program[pc])) {
                        -17 -> {
                            // Cases that only set pc are fixed jumps to an index in program; here
                            // -17 sends control back to index 1.
                            pc = 1
                            continue@interpret
                        }
                        -16 -> {
                            pc = 35
                            continue@interpret
                        }
                        -15 -> {
                            // Conditional jump: the frame runs opcode 32, and a zero intResult
                            // sends control to index 34; any other value falls through to next.
                            frame.execute(32)
                            if (frame.intResult == 0) {
                                pc = 34
                                continue@interpret
                            }
                        }
                        -14 -> {
                            // Sets intRegister to 1, runs opcodes 3 and 18, and keeps the frame's
                            // int in checkValueB, where it stays visible to later calls and to the
                            // other setters.
                            frame.intRegister = 1
                            frame.execute(3)
                            frame.execute(18)
                            checkValueB = frame.intResult
                        }
                        -13 -> {
                            // Hands the shared checkValueA to the frame through intRegister before
                            // opcode 13.
                            frame.intRegister = checkValueA
                            frame.execute(13)
                        }
                        -12 -> {
                            pc = 14
                            continue@interpret
                        }
                        -11 -> {
                            pc = 25
                            continue@interpret
                        }
                        -10 -> {
                            frame.execute(20)
                            // Same shape as the -15 case but with opcode 20 and target index 24.
                            if (frame.intResult == 0) {
                                pc = 24
                                continue@interpret
                            }
                        }
                        -9 -> {
                            frame.intRegister = 1
                            frame.execute(3)
                            frame.execute(18)
                            // Keeps an int from the frame in the shared checkValueA, which the -13
                            // case hands back.
                            checkValueA = frame.intResult
                        }
                        -8 -> {
                            frame.intRegister = checkValueB
                            frame.execute(13)
                        }
                        -7 -> {
                            // Return point: after opcode 11 the frame's objectResult must be a
                            // Builder, otherwise the cast throws out of the method.
                            frame.execute(11)
                            return frame.objectResult as Builder
                        }
                        -6 -> {
                            pc = 26
                            continue@interpret
                        }
                        -5 -> {
                            pc = 16
                            continue@interpret
                        }
                        -4 -> {
                            // Takes two objects from the frame, first the Builder to change and
                            // then the value, and writes the value into that Builder's
                            // _shouldMockNfc.
                            frame.intRegister = 2
                            frame.execute(3)
                            frame.execute(4)
                            val builder = frame.objectResult as Builder
                            frame.execute(4)
                            builder._shouldMockNfc = frame.objectResult as Boolean?
                        }
                        -3 -> {
                            frame.intRegister = 1
                            frame.execute(3)
                            frame.execute(18)
                            // Any nonzero int counts as true; shouldMockNfc(true) enters the frame
                            // as 1 and comes back here as true.
                            val flag = frame.intResult != 0
                            val boxed = try {
                                val table1 = decodeTable
                                val ownerOut = arrayOfNulls<Any>(1)
                                decodeBytes(853, 749.toShort(), table1[216], ownerOut)
                                val owner = Class.forName(ownerOut[0] as String)
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeBytes(863, 181.toShort(), (table1[1762] + 1).toByte(), nameOut)
                                // A static method found by decoded names and taking a primitive
                                // boolean turns flag into an object for the frame; its failure
                                // ends loading like the others.
                                owner.getMethod(nameOut[0] as String, Boolean::class.javaPrimitiveType).invoke(null, flag)
                            } catch (e: Throwable) {
                                failure = e
                                break@load
                            }
                            // The boxed flag goes back to the frame through objectRegister and
                            // opcode 1.
                            frame.objectRegister = boxed
                            frame.execute(1)
                        }
                        -2 -> {
                            frame.intRegister = 1
                            frame.execute(3)
                            frame.execute(4)
                            // Gives the frame the Builder it yielded, cast to Builder?, through
                            // objectRegister and opcode 1.
                            frame.objectRegister = frame.objectResult as Builder?
                            frame.execute(1)
                        }
                        -1 -> {
                            pc = 11
                            continue@interpret
                        }
                        else -> {
                        }
                    }
                    pc = next
                }
            }
            // Reached only through break@load. Method.invoke wraps what its target throws in
            // InvocationTargetException, so a present cause is rethrown to surface that error; a
            // failure without a cause is rethrown as it is.
            val cause = failure.cause
            if (cause != null) {
                throw cause
            }
            throw failure
        }

        /**
         * Same load-then-interpret scheme as shouldMockNfc, storing a String? in _readerVersion,
         * but each interpreter step runs in a try so that errors raised while next is 28 to 32 go
         * back to the program instead of escaping.
         */
        private fun readerVersion(version: String?): Builder {
            // version may be null; it reaches _readerVersion only by way of the frame in the -3
            // action.
            val frame = KernelCrashReportingcreateSentry81(this, version)
            val table = decodeTable
            val sourceOut = arrayOfNulls<Any>(1)
            decodeBytes(725, 493.toShort(), table[41], sourceOut)
            var pc = 0
            val programSource = sourceOut[0] as String
            val seed = decodeSeed
            val argumentOut = arrayOfNulls<Any>(1)
            decodeBytes(869, (seed - 5).toShort(), table[78], argumentOut)
            val programArgument = argumentOut[0] as String
            // As in shouldMockNfc, assigned only right before break@load, so the rethrow below
            // never reads it unset.
            lateinit var failure: Throwable
            load@ while (true) {
                val stringTypeKey = 854
                // Split the encoded program into its opcode tokens.
                val tokens = try {
                    val ownerOut = arrayOfNulls<Any>(1)
                    decodeBytes(stringTypeKey, (seed - 5).toShort(), table[216], ownerOut)
                    val owner = Class.forName(ownerOut[0] as String)
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeBytes(865, 161.toShort(), 71.toByte(), nameOut)
                    val methodName = nameOut[0] as String
                    val paramOut = arrayOfNulls<Any>(1)
                    decodeBytes(stringTypeKey, (seed - 5).toShort(), table[216], paramOut)
                    val paramType = Class.forName(paramOut[0] as String)
                    // Same tokenizing call as in the other setters; its failure becomes failure
                    // and is unwrapped at the end.
                    owner.getMethod(methodName, paramType).invoke(programSource, programArgument) as Array<*>
                } catch (e: Throwable) {
                    failure = e
                    break@load
                }
                // Turn each token into an opcode.
                val program = IntArray(tokens.size)
                for (index in tokens.indices) {
                    val token = tokens[index]
                    val opcode = try {
                        val intTypeKey = 853
                        val intTypeSeed: Short = 165
                        val table1 = decodeTable
                        val ownerOut = arrayOfNulls<Any>(1)
                        decodeBytes(intTypeKey, intTypeSeed, table1[216], ownerOut)
                        val owner = Class.forName(ownerOut[0] as String)
                        val parseOut = arrayOfNulls<Any>(1)
                        decodeBytes(863, 181.toShort(), (table1[1762] + 1).toByte(), parseOut)
                        val parseName = parseOut[0] as String
                        val stringSeed = (decodeSeed - 5).toShort()
                        val parseTypeOut = arrayOfNulls<Any>(1)
                        decodeBytes(stringTypeKey, stringSeed, table1[216], parseTypeOut)
                        // Parsing and the later int read each need a reflective call, so one bad
                        // token stops loading of the whole program.
                        val parsed = owner.getMethod(parseName, Class.forName(parseTypeOut[0] as String)).invoke(null, token)
                        val valueOwnerOut = arrayOfNulls<Any>(1)
                        decodeBytes(intTypeKey, intTypeSeed, table1[216], valueOwnerOut)
                        val valueOwner = Class.forName(valueOwnerOut[0] as String)
                        val valueOut = arrayOfNulls<Any>(1)
                        decodeBytes(862, 187.toShort(), (table1[216] - 1).toByte(), valueOut)
                        valueOwner.getMethod(valueOut[0] as String).invoke(parsed) as Int
                    } catch (e: Throwable) {
                        failure = e
                        break@load
                    }
                    program[index] = opcode
                }
                // Run the opcodes on the frame; errors raised inside the guarded range go to its handler.
                interpret@ while (true) {
                    val next = pc + 1
                    // program[pc] is read inside this try, so a pc past the end of the program is
                    // also put to the range check in the catch.
                    try {
                        when (frame.execute(program[pc])) {
                            -18 -> {
                                pc = 43
                                continue@interpret
                            }
                            -17 -> {
                                frame.execute(24)
                                // This case always jumps and never falls through: an intResult
                                // other than 47 goes to index 27, and exactly 47 goes to index 13.
                                if (frame.intResult != 47) {
                                    pc = 27
                                    continue@interpret
                                }
                                pc = 13
                                continue@interpret
                            }
                            -16 -> {
                                pc = 1
                                continue@interpret
                            }
                            -15 -> {
                                pc = 42
                                continue@interpret
                            }
                            -14 -> {
                                // Opcode 20 with a zero intResult jumps to index 41; another value
                                // continues at next.
                                frame.execute(20)
                                if (frame.intResult == 0) {
                                    pc = 41
                                    continue@interpret
                                }
                            }
                            -13 -> {
                                frame.intRegister = 1
                                frame.execute(3)
                                frame.execute(4)
                                // Passes the hash code of the frame's object, not the object; a
                                // null objectResult makes !! throw, and the catch below treats
                                // that by the same range rule.
                                frame.intRegister = frame.objectResult!!.hashCode()
                                frame.execute(13)
                            }
                            -12 -> {
                                frame.execute(11)
                                // Throws an object the frame supplies; a non-Throwable fails the
                                // cast instead, and either error is handed back to the program
                                // only when next is in 28..32.
                                throw frame.objectResult as Throwable
                            }
                            -11 -> {
                                pc = 44
                                continue@interpret
                            }
                            -10 -> {
                                pc = 46
                                continue@interpret
                            }
                            -9 -> {
                                frame.execute(20)
                                if (frame.intResult == 0) {
                                    pc = 25
                                    continue@interpret
                                }
                            }
                            -8 -> {
                                frame.intRegister = 1
                                frame.execute(3)
                                frame.execute(18)
                                // Keeps an int from the frame in the shared checkValueA; the other
                                // setters read and write the same field.
                                checkValueA = frame.intResult
                            }
                            -7 -> {
                                frame.intRegister = checkValueB
                                // Hands the shared checkValueB to the frame before opcode 13; it
                                // holds whatever any setter last stored.
                                frame.execute(13)
                            }
                            -6 -> {
                                frame.execute(11)
                                // Normal exit: the frame's objectResult after opcode 11 is
                                // returned as the Builder.
                                return frame.objectResult as Builder
                            }
                            -5 -> {
                                pc = 32
                                continue@interpret
                            }
                            -4 -> {
                                pc = 15
                                continue@interpret
                            }
                            -3 -> {
                                // Takes the Builder and then the value from the frame and stores
                                // the value in that Builder's _readerVersion.
                                frame.intRegister = 2
                                frame.execute(3)
                                frame.execute(4)
                                val builder = frame.objectResult as Builder
                                frame.execute(4)
                                builder._readerVersion = frame.objectResult as String?
                            }
                            -2 -> {
                                frame.intRegister = 1
                                frame.execute(3)
                                frame.execute(4)
                                // Gives the frame the Builder it yielded through objectRegister
                                // and opcode 1.
                                frame.objectRegister = frame.objectResult as Builder?
                                frame.execute(1)
                            }
                            -1 -> {
                                pc = 9
                                continue@interpret
                            }
                            else -> {
                            }
                        }
                        pc = next
                    } catch (e: Throwable) {
                        // The handler covers only steps with next from 28 to 32, that is pc 27 to
                        // 31; a failure at pc 29 (next 30) goes to the frame, while one at pc 32
                        // (next 33) leaves the method unwrapped.
                        if (next < 28 || next > 32) {
                            throw e
                        }
                        // The caught Throwable goes to the frame through objectRegister and opcode
                        // 27, then execution resumes at index 26 rather than next.
                        frame.objectRegister = e
                        frame.execute(27)
                        pc = 26
                    }
                }
            }
            // Only load failures reach here; errors thrown by the interpreter's catch leave the
            // method directly, with no unwrapping.
            val cause = failure.cause
            if (cause != null) {
                throw cause
            }
            throw failure
        }

        /**
         * Same load-then-interpret scheme, storing a KernelEnvironment? in _environment; its
         * program can also make one reflective two-argument static call (-3) and hand a fixed
         * string to the frame (-2).
         */
        fun environment(environment: KernelEnvironment?): Builder {
            val frame = KernelCrashReportingcreateSentry81(this, environment)
            val sourceKey: Short = 751
            val table = decodeTable
            val sourceOut = arrayOfNulls<Any>(1)
            // The seed is derived from the key by an unsigned shift: 751 ushr 1 = 375.
            decodeBytes(sourceKey.toInt(), (sourceKey.toInt() ushr 1).toShort(), table[41], sourceOut)
            var pc = 0
            val programSource = sourceOut[0] as String
            val seed = decodeSeed
            val argumentOut = arrayOfNulls<Any>(1)
            decodeBytes(869, (seed - 5).toShort(), table[78], argumentOut)
            val programArgument = argumentOut[0] as String
            lateinit var failure: Throwable
            load@ while (true) {
                val stringTypeKey = 854
                // Split the encoded program into its opcode tokens.
                val tokens = try {
                    val ownerOut = arrayOfNulls<Any>(1)
                    decodeBytes(stringTypeKey, (seed - 5).toShort(), table[216], ownerOut)
                    val owner = Class.forName(ownerOut[0] as String)
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeBytes(865, 161.toShort(), 71.toByte(), nameOut)
                    val methodName = nameOut[0] as String
                    val paramOut = arrayOfNulls<Any>(1)
                    decodeBytes(stringTypeKey, (seed - 5).toShort(), table[216], paramOut)
                    val paramType = Class.forName(paramOut[0] as String)
                    owner.getMethod(methodName, paramType).invoke(programSource, programArgument) as Array<*>
                } catch (e: Throwable) {
                    failure = e
                    break@load
                }
                // Turn each token into an opcode.
                val program = IntArray(tokens.size)
                for (index in tokens.indices) {
                    val token = tokens[index]
                    val opcode = try {
                        val intTypeKey = 853
                        val intTypeSeed: Short = 165
                        val table1 = decodeTable
                        val ownerOut = arrayOfNulls<Any>(1)
                        decodeBytes(intTypeKey, intTypeSeed, table1[216], ownerOut)
                        val owner = Class.forName(ownerOut[0] as String)
                        val parseOut = arrayOfNulls<Any>(1)
                        decodeBytes(863, 181.toShort(), (table1[1762] + 1).toByte(), parseOut)
                        val parseName = parseOut[0] as String
                        val stringSeed = (decodeSeed - 5).toShort()
                        val parseTypeOut = arrayOfNulls<Any>(1)
                        decodeBytes(stringTypeKey, stringSeed, table1[216], parseTypeOut)
                        val parsed = owner.getMethod(parseName, Class.forName(parseTypeOut[0] as String)).invoke(null, token)
                        val valueOwnerOut = arrayOfNulls<Any>(1)
                        decodeBytes(intTypeKey, intTypeSeed, table1[216], valueOwnerOut)
                        val valueOwner = Class.forName(valueOwnerOut[0] as String)
                        val valueOut = arrayOfNulls<Any>(1)
                        decodeBytes(862, 187.toShort(), (table1[216] - 1).toByte(), valueOut)
                        valueOwner.getMethod(valueOut[0] as String).invoke(parsed) as Int
                    } catch (e: Throwable) {
                        failure = e
                        break@load
                    }
                    program[index] = opcode
                }
                // Run the opcodes on the frame.
                interpret@ while (true) {
                    val next = pc + 1
                    // Codes -18 to -1 have cases here; with the set of actions reshuffled, the
                    // numbers do not match the other setters' cases.
                    when (frame.execute(program[pc])) {
                        -18 -> {
                            pc = 16
                            continue@interpret
                        }
                        -17 -> {
                            pc = 38
                            continue@interpret
                        }
                        -16 -> {
                            // Opcode 32 with a zero intResult jumps to index 37, otherwise
                            // continues at next.
                            frame.execute(32)
                            if (frame.intResult == 0) {
                                pc = 37
                                continue@interpret
                            }
                        }
                        -15 -> {
                            frame.intRegister = 1
                            frame.execute(3)
                            frame.execute(18)
                            // Keeps an int from the frame in the shared checkValueB.
                            checkValueB = frame.intResult
                        }
                        -14 -> {
                            frame.intRegister = checkValueA
                            frame.execute(13)
                        }
                        -13 -> {
                            pc = 1
                            continue@interpret
                        }
                        -12 -> {
                            pc = 28
                            continue@interpret
                        }
                        -11 -> {
                            // Opcode 20 with a zero intResult jumps to index 27, otherwise
                            // continues at next.
                            frame.execute(20)
                            if (frame.intResult == 0) {
                                pc = 27
                                continue@interpret
                            }
                        }
                        -10 -> {
                            frame.intRegister = 1
                            frame.execute(3)
                            frame.execute(18)
                            checkValueA = frame.intResult
                        }
                        -9 -> {
                            frame.intRegister = checkValueB
                            frame.execute(13)
                        }
                        -8 -> {
                            // Return point: after opcode 11 the frame's objectResult is cast to
                            // Builder and returned; a non-Builder throws.
                            frame.execute(11)
                            return frame.objectResult as Builder
                        }
                        -7 -> {
                            pc = 18
                            continue@interpret
                        }
                        -6 -> {
                            pc = 29
                            continue@interpret
                        }
                        -5 -> {
                            // Takes the Builder and then the value from the frame and stores the
                            // value in that Builder's _environment.
                            frame.intRegister = 2
                            frame.execute(3)
                            frame.execute(4)
                            val builder = frame.objectResult as Builder
                            frame.execute(4)
                            builder._environment = frame.objectResult as KernelEnvironment?
                        }
                        -4 -> {
                            frame.intRegister = 1
                            frame.execute(3)
                            frame.execute(4)
                            frame.objectRegister = frame.objectResult as Builder?
                            frame.execute(1)
                        }
                        -3 -> {
                            frame.intRegister = 2
                            frame.execute(3)
                            frame.execute(4)
                            // Takes two objects from the frame and passes them to a static method
                            // found by decoded class name, method name and two decoded parameter
                            // types; the return value is dropped.
                            val first = frame.objectResult
                            frame.execute(4)
                            val second = frame.objectResult
                            try {
                                val table1 = decodeTable
                                val ownerOut = arrayOfNulls<Any>(1)
                                decodeBytes(840, 194.toShort(), table1[207], ownerOut)
                                val owner = Class.forName(ownerOut[0] as String)
                                val seed1 = decodeSeed
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeBytes(849, (seed1 or 0x48).toShort(), table1[1862], nameOut)
                                val methodName = nameOut[0] as String
                                val firstTypeOut = arrayOfNulls<Any>(1)
                                decodeBytes(stringTypeKey, 243.toShort(), table1[216], firstTypeOut)
                                val firstType = Class.forName(firstTypeOut[0] as String)
                                val secondTypeOut = arrayOfNulls<Any>(1)
                                decodeBytes(stringTypeKey, (seed1 - 5).toShort(), table1[216], secondTypeOut)
                                val secondType = Class.forName(secondTypeOut[0] as String)
                                owner.getMethod(methodName, firstType, secondType).invoke(null, first, second)
                            } catch (e: Throwable) {
                                failure = e
                                break@load
                            }
                        }
                        -2 -> {
                            // Gives the frame a fixed string through objectRegister and opcode 1.
                            frame.objectRegister = ""
                            frame.execute(1)
                        }
                        -1 -> {
                            pc = 12
                            continue@interpret
                        }
                        else -> {
                        }
                    }
                    pc = next
                }
            }
            // Only failures recorded before break@load reach here; a present cause is rethrown in
            // place of its wrapper.
            val cause = failure.cause
            if (cause != null) {
                throw cause
            }
            throw failure
        }

        companion object {
            /**
             * Read by every setter to derive decode seeds; results such as seed - 5 or seed or
             * 0x48 are narrowed with toShort().
             */
            private var decodeSeed: Int = 0
            /**
             * lateinit: reading it before it is assigned throws
             * UninitializedPropertyAccessException, and each setter reads it before its load try,
             * so that error propagates unchanged.
             */
            private lateinit var decodeTable: ByteArray
            /**
             * Static, so the values stored by the setters' check cases are shared by every Builder
             * instance and every setter call.
             */
            private var checkValueA: Int = 0
            private var checkValueB: Int = 0
            private lateinit var charTable: CharArray
            private lateinit var keyChars: CharArray
        }
    }
}
