/*
 * Defines a sealed state hierarchy with a Pin branch whose Error case wraps a WeldaRiaError and
 * computes its own equality and hash code by running a small interpreted program. Each of equals
 * and hashCode calls decodeText with fixed numbers and bytes from the companion table to obtain an
 * opcode text. Reflection turns that text into parts and then into an int array. A StateRunner is
 * stepped through the array, and the negative codes it returns select jumps, comparisons, returns
 * and throws that the method itself carries out. Both methods lock on the Error class object
 * because they read and write the companion slot fields, which are shared by every instance.
 */
package io.weldaria.softpos.library

import io.weldaria.softpos.utils.WeldaRiaError

/**
 * Sealed, so its direct subclasses must be declared in this package and module, and a when over
 * PinJobState can be exhaustive.
 */
sealed class PinJobState {

    /**
     * Error is nested here but extends PinJobState directly, so an Error instance is not a Pin and
     * does not count toward a when over Pin subtypes.
     */
    sealed class Pin : PinJobState() {

        /**
         * Because equals and hashCode are overridden explicitly, the data-class versions are not
         * generated, so comparing two Errors runs the interpreted programs below instead of
         * comparing value directly.
         */
        data class Error(val value: WeldaRiaError) : PinJobState() {

            // equals and hashCode decode their opcodes at runtime and run them on a StateRunner.
            override fun equals(other: Any?): Boolean {
                // The lock is on the class, not the instance, so every equals and hashCode call on
                // any Error is serialized; this keeps firstSlot and secondSlot from being
                // overwritten by another thread between the branch that writes a slot and the
                // branch that reads it.
                synchronized(Error::class.java) {
                try {
                    // The runner receives both this and other, and later steps fetch objects back
                    // out of it with intArg and execute(1) and execute(2), then cast them to
                    // Error.
                    val runner = StateRunner(this, other)
                    // The table is read at index 887, so it must hold at least 888 bytes whenever
                    // this runs.
                    val data = table!!
                    val opsKey = data[887]
                    // result starts true, and only the -5 branch can clear it, immediately before
                    // returning.
                    var result = true
                    val opsText = arrayOfNulls<Any?>(1)
                    // decodeText writes its output into slot 0 of the array it is given; the
                    // inputs 1217 and 274 differ from those in hashCode, so each method decodes
                    // its own opcode text.
                    decodeText(1217, 274.toShort(), opsKey.toShort(), opsText)
                    val encodedOps = opsText[0] as String
                    val classKey = 120
                    val argumentKey = data[33].toShort()
                    val argumentText = arrayOfNulls<Any?>(1)
                    // The third input is the table byte ORed with 0x4a, truncated to a byte and
                    // widened back to a short; for example, a byte of 0x01 gives 0x4b, which is
                    // 75.
                    decodeText(classKey, argumentKey, (argumentKey.toInt() or 0x4a).toByte().toShort(), argumentText)
                    val opArgument = argumentText[0] as String
                    // failure is assigned only just before break@failed, and the loop below leaves
                    // only by return or throw, so the code after the do-while always finds it set.
                    lateinit var failure: Throwable
                    // The do-while(false) runs once and serves as a labelled block, so that
                    // break@failed skips straight to the failure rethrow at the end.
                    failed@ do {
                        val parts = try {
                            val splitArgs = arrayOf<Any?>(opArgument)
                            val ownerName = arrayOfNulls<Any?>(1)
                            decodeText(classKey, data[156].toShort(), data[46].toShort(), ownerName)
                            val owner = Class.forName(ownerName[0] as String)
                            val splitName = arrayOfNulls<Any?>(1)
                            decodeText(135, data[31].toShort(), data[140].toShort(), splitName)
                            val splitMethod = splitName[0] as String
                            val splitTypes = arrayOfNulls<Class<*>>(1)
                            val splitTypeName = arrayOfNulls<Any?>(1)
                            decodeText(classKey, data[156].toShort(), data[46].toShort(), splitTypeName)
                            splitTypes[0] = Class.forName(splitTypeName[0] as String)
                            // The method is invoked with encodedOps as its receiver and opArgument
                            // as its only argument; a result that is not an array fails the cast,
                            // and that failure is caught below as well.
                            owner.getMethod(splitMethod, *splitTypes).invoke(encodedOps, *splitArgs) as Array<*>
                        } catch (e: Throwable) {
                            failure = e
                            break@failed
                        }
                        // ops has one entry per part; if there are no parts, ops[0] on the first
                        // step throws ArrayIndexOutOfBoundsException with next = 1, which lies
                        // outside the handled range, so the exception propagates.
                        val ops = IntArray(parts.size)
                        var index = 0
                        while (index < parts.size) {
                            val part = parts[index]
                            // Each part goes through a static one-argument method on the converter
                            // class, and then through a no-argument method on the returned object,
                            // whose result is cast to Int.
                            val opValue = try {
                                val convertArgs = arrayOf<Any?>(part)
                                val converterKey = 139
                                val converterName = arrayOfNulls<Any?>(1)
                                decodeText(converterKey, data[163].toShort(), data[46].toShort(), converterName)
                                val converter = Class.forName(converterName[0] as String)
                                val convertName = arrayOfNulls<Any?>(1)
                                decodeText(155, data[10].toShort(), data[33].toShort(), convertName)
                                val convertMethod = convertName[0] as String
                                val convertTypes = arrayOfNulls<Class<*>>(1)
                                val convertTypeName = arrayOfNulls<Any?>(1)
                                decodeText(classKey, data[156].toShort(), data[46].toShort(), convertTypeName)
                                convertTypes[0] = Class.forName(convertTypeName[0] as String)
                                val converted = converter.getMethod(convertMethod, *convertTypes).invoke(null, *convertArgs)
                                val resultTypeName = arrayOfNulls<Any?>(1)
                                decodeText(converterKey, data[163].toShort(), data[46].toShort(), resultTypeName)
                                val resultType = Class.forName(resultTypeName[0] as String)
                                val valueName = arrayOfNulls<Any?>(1)
                                // keyBase is masked with 0x3bd, so only those bits reach
                                // decodeText; for example, 0x3ff becomes 0x3bd.
                                decodeText(keyBase and 0x3bd, data[13].toShort(), data[49].toShort(), valueName)
                                resultType.getMethod(valueName[0] as String).invoke(converted) as Int
                            } catch (e: Throwable) {
                                failure = e
                                break@failed
                            }
                            ops[index] = opValue
                            index++
                        }
                        // pc is an absolute index into ops; the jump targets below are not checked
                        // against ops.size, so a target past the end throws inside the try and
                        // goes to the handler check.
                        var pc = 0
                        while (true) {
                            var next = pc + 1
                            try {
                                // Only the negative codes listed here have meaning to this loop;
                                // any other result takes the else branch and simply advances.
                                when (runner.execute(ops[pc])) {
                                    -35 -> {
                                        pc = 77
                                        continue
                                    }
                                    -34 -> {
                                        // The -34 branch sets next to 60, so execution falls
                                        // through to 60 unless the code is 1, which jumps to 7;
                                        // for example, code 5 leads to pc 60. Moving next to 60
                                        // also puts it outside the 44..47 handler range.
                                        runner.execute(22)
                                        val code = runner.intResult
                                        next = 60
                                        if (code != 0 && code == 1) {
                                            pc = 7
                                            continue
                                        }
                                    }
                                    -33 -> {
                                        pc = 72
                                        continue
                                    }
                                    -32 -> {
                                        // A code of 11 goes to 31, and anything else goes to 43.
                                        runner.execute(22)
                                        if (runner.intResult != 11) {
                                            pc = 43
                                            continue
                                        }
                                        pc = 31
                                        continue
                                    }
                                    -31 -> {
                                        pc = 5
                                        continue
                                    }
                                    -30 -> {
                                        pc = 70
                                        continue
                                    }
                                    -29 -> {
                                        // A zero result jumps to 69; a non-zero result falls
                                        // through to next.
                                        runner.execute(15)
                                        if (runner.intResult == 0) {
                                            pc = 69
                                            continue
                                        }
                                    }
                                    -28 -> {
                                        pc = 12
                                        continue
                                    }
                                    -27 -> {
                                        pc = 59
                                        continue
                                    }
                                    -26 -> {
                                        runner.execute(15)
                                        if (runner.intResult == 0) {
                                            pc = 58
                                            continue
                                        }
                                    }
                                    -25 -> {
                                        // Stores into the shared companion field firstSlot, which
                                        // a later -18 step pushes back into the runner.
                                        runner.intArg = 1
                                        runner.execute(1)
                                        runner.execute(12)
                                        firstSlot = runner.intResult
                                    }
                                    -24 -> {
                                        // Pushes the value that an earlier -19 step saved in
                                        // secondSlot.
                                        runner.intArg = secondSlot
                                        runner.execute(9)
                                    }
                                    -23 -> {
                                        // The object fetched by execute(8) is thrown; if it is not
                                        // a Throwable, a ClassCastException is thrown instead.
                                        // Either one goes through the handler check below.
                                        runner.execute(8)
                                        throw runner.objResult as Throwable
                                    }
                                    -22 -> {
                                        pc = 73
                                        continue
                                    }
                                    -21 -> {
                                        pc = 75
                                        continue
                                    }
                                    -20 -> {
                                        // The -20, -14 and -7 branches are conditional jumps that
                                        // share this test: a zero from execute(37) jumps, and
                                        // anything else falls through.
                                        runner.execute(37)
                                        if (runner.intResult == 0) {
                                            pc = 41
                                            continue
                                        }
                                    }
                                    -19 -> {
                                        runner.intArg = 1
                                        runner.execute(1)
                                        runner.execute(12)
                                        secondSlot = runner.intResult
                                    }
                                    -18 -> {
                                        runner.intArg = firstSlot
                                        runner.execute(9)
                                    }
                                    -17 -> {
                                        pc = 1
                                        continue
                                    }
                                    -16 -> {
                                        pc = 26
                                        continue
                                    }
                                    -15 -> {
                                        pc = 24
                                        continue
                                    }
                                    -14 -> {
                                        runner.execute(37)
                                        if (runner.intResult == 0) {
                                            pc = 23
                                            continue
                                        }
                                    }
                                    -13 -> {
                                        // Fetches two objects from the runner, compares them
                                        // through a static two-argument method, and pushes 1 or 0.
                                        runner.intArg = 2
                                        runner.execute(1)
                                        runner.execute(2)
                                        val first = runner.objResult
                                        runner.execute(2)
                                        val second = runner.objResult
                                        val same = try {
                                            val compareArgs = arrayOfNulls<Any?>(2)
                                            compareArgs[1] = second
                                            compareArgs[0] = first
                                            val helperName = arrayOfNulls<Any?>(1)
                                            // The first array element is set last but holds first,
                                            // so the arguments reach the helper in the order
                                            // first, second.
                                            decodeText(401, data[1].toShort(), data[22].toShort(), helperName)
                                            val helper = Class.forName(helperName[0] as String)
                                            val compareName = arrayOfNulls<Any?>(1)
                                            decodeText(1491, data[13].toShort(), data[127].toShort(), compareName)
                                            val compareMethod = compareName[0] as String
                                            val compareTypes = arrayOfNulls<Class<*>>(2)
                                            val objectKey = 450
                                            val firstTypeName = arrayOfNulls<Any?>(1)
                                            // Both parameter type names come from identical
                                            // inputs, so the two parameters share one type.
                                            decodeText(objectKey, data[156].toShort(), data[46].toShort(), firstTypeName)
                                            compareTypes[0] = Class.forName(firstTypeName[0] as String)
                                            val secondTypeName = arrayOfNulls<Any?>(1)
                                            decodeText(objectKey, data[156].toShort(), data[46].toShort(), secondTypeName)
                                            compareTypes[1] = Class.forName(secondTypeName[0] as String)
                                            if (helper.getMethod(compareMethod, *compareTypes).invoke(null, *compareArgs) as Boolean) 1 else 0
                                        } catch (e: Throwable) {
                                            // Reflective calls wrap any thrown exception in
                                            // InvocationTargetException, so the cause is rethrown
                                            // to let the original exception reach the handler
                                            // check.
                                            val cause = e.cause
                                            if (cause != null) {
                                                throw cause
                                            }
                                            throw e
                                        }
                                        runner.intArg = same
                                        runner.execute(9)
                                    }
                                    -12 -> {
                                        runner.intArg = 1
                                        runner.execute(1)
                                        runner.execute(2)
                                        // Pushes the fetched Error's value field; a fetched object
                                        // that is not an Error raises ClassCastException.
                                        runner.objArg = (runner.objResult as Error).value
                                        runner.execute(3)
                                    }
                                    -11 -> {
                                        runner.intArg = 1
                                        runner.execute(1)
                                        runner.execute(2)
                                        // Pushes the fetched object itself, cast to Error, rather
                                        // than its value.
                                        runner.objArg = runner.objResult as Error
                                        runner.execute(3)
                                    }
                                    -10 -> {
                                        pc = 33
                                        continue
                                    }
                                    -9 -> {
                                        pc = 14
                                        continue
                                    }
                                    -8 -> {
                                        pc = 47
                                        continue
                                    }
                                    -7 -> {
                                        runner.execute(37)
                                        if (runner.intResult == 0) {
                                            pc = 11
                                            continue
                                        }
                                    }
                                    -6 -> {
                                        runner.intArg = 1
                                        runner.execute(1)
                                        runner.execute(2)
                                        // A type test: it pushes 1 when the fetched object is an
                                        // Error and 0 otherwise, including when it is null.
                                        runner.intArg = if (runner.objResult is Error) 1 else 0
                                        runner.execute(9)
                                    }
                                    -5 -> {
                                        // This is the only branch that returns normally: a zero
                                        // from execute(67) gives false, and anything else leaves
                                        // result true.
                                        runner.execute(67)
                                        if (runner.intResult == 0) {
                                            result = false
                                        }
                                        return result
                                    }
                                    -4 -> {
                                        pc = 78
                                        continue
                                    }
                                    -3 -> {
                                        pc = 80
                                        continue
                                    }
                                    -2 -> {
                                        // A zero from execute(72) jumps to 4; otherwise execution
                                        // falls through to next.
                                        runner.execute(72)
                                        if (runner.intResult == 0) {
                                            pc = 4
                                            continue
                                        }
                                    }
                                    -1 -> {
                                        pc = 28
                                        continue
                                    }
                                    else -> {}
                                }
                                // Reached only by branches that did not continue, including
                                // unlisted codes.
                                pc = next
                            } catch (e: Throwable) {
                                // Only opcodes in this range have a handler; others propagate.
                                if (next < 44 || next > 47) {
                                    throw e
                                }
                                // Inside the range, the caught exception is handed to the runner
                                // through objArg and opcode 25, and execution resumes at 42.
                                runner.objArg = e
                                runner.execute(25)
                                pc = 42
                            }
                        }
                    } while (false)
                    // Reached only through break@failed after the split or a conversion failed; a
                    // wrapped cause is preferred over the wrapper.
                    val cause = failure.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw failure
                } catch (undeclared: Throwable) {
                    // This also catches throws from the interpreter loop and from the failure
                    // path, and every one passes through rethrow<RuntimeException>, whose result
                    // is thrown.
                    throw rethrow<RuntimeException>(undeclared)
                }
                }
            }

            /**
             * Follows the same decode, split, convert and run sequence as equals, but with its own
             * opcode text, branch codes, handler range 37..41 and resume point 33.
             */
            override fun hashCode(): Int {
                synchronized(Error::class.java) {
                try {
                    // The runner is given only this, since hashing has no second operand.
                    val runner = StateRunner(this)
                    val data = table!!
                    val opsKey = data[887]
                    val opsText = arrayOfNulls<Any?>(1)
                    // The inputs 1077 and 140 differ from those in equals, which selects a
                    // separate program.
                    decodeText(1077, 140.toShort(), opsKey.toShort(), opsText)
                    val encodedOps = opsText[0] as String
                    val classKey = 120
                    val argumentKey = data[33].toShort()
                    val argumentText = arrayOfNulls<Any?>(1)
                    decodeText(classKey, argumentKey, (argumentKey.toInt() or 0x4a).toByte().toShort(), argumentText)
                    val opArgument = argumentText[0] as String
                    lateinit var failure: Throwable
                    failed@ do {
                        val parts = try {
                            val splitArgs = arrayOf<Any?>(opArgument)
                            val ownerName = arrayOfNulls<Any?>(1)
                            decodeText(classKey, data[156].toShort(), data[46].toShort(), ownerName)
                            val owner = Class.forName(ownerName[0] as String)
                            val splitName = arrayOfNulls<Any?>(1)
                            decodeText(135, data[31].toShort(), data[140].toShort(), splitName)
                            val splitMethod = splitName[0] as String
                            val splitTypes = arrayOfNulls<Class<*>>(1)
                            val splitTypeName = arrayOfNulls<Any?>(1)
                            decodeText(classKey, data[156].toShort(), data[46].toShort(), splitTypeName)
                            splitTypes[0] = Class.forName(splitTypeName[0] as String)
                            owner.getMethod(splitMethod, *splitTypes).invoke(encodedOps, *splitArgs) as Array<*>
                        } catch (e: Throwable) {
                            failure = e
                            break@failed
                        }
                        val ops = IntArray(parts.size)
                        var index = 0
                        while (index < parts.size) {
                            val part = parts[index]
                            val opValue = try {
                                val convertArgs = arrayOf<Any?>(part)
                                val converterKey = 139
                                val converterName = arrayOfNulls<Any?>(1)
                                decodeText(converterKey, data[163].toShort(), data[46].toShort(), converterName)
                                val converter = Class.forName(converterName[0] as String)
                                val convertName = arrayOfNulls<Any?>(1)
                                decodeText(155, data[10].toShort(), data[33].toShort(), convertName)
                                val convertMethod = convertName[0] as String
                                val convertTypes = arrayOfNulls<Class<*>>(1)
                                val convertTypeName = arrayOfNulls<Any?>(1)
                                decodeText(classKey, data[156].toShort(), data[46].toShort(), convertTypeName)
                                convertTypes[0] = Class.forName(convertTypeName[0] as String)
                                val converted = converter.getMethod(convertMethod, *convertTypes).invoke(null, *convertArgs)
                                val resultTypeName = arrayOfNulls<Any?>(1)
                                decodeText(converterKey, data[163].toShort(), data[46].toShort(), resultTypeName)
                                val resultType = Class.forName(resultTypeName[0] as String)
                                val valueName = arrayOfNulls<Any?>(1)
                                decodeText(keyBase and 0x3bd, data[13].toShort(), data[49].toShort(), valueName)
                                resultType.getMethod(valueName[0] as String).invoke(converted) as Int
                            } catch (e: Throwable) {
                                failure = e
                                break@failed
                            }
                            ops[index] = opValue
                            index++
                        }
                        var pc = 0
                        while (true) {
                            // Unlike in equals, next is fixed at pc + 1 here, so the handler range
                            // check always uses the index that follows the failing step.
                            val next = pc + 1
                            try {
                                when (runner.execute(ops[pc])) {
                                    -17 -> {
                                        pc = 41
                                        continue
                                    }
                                    -16 -> {
                                        // A code of 82 jumps to 34; every other code jumps to 1,
                                        // so this branch never falls through.
                                        runner.execute(22)
                                        val code = runner.intResult
                                        if (code != 67 && code == 82) {
                                            pc = 34
                                            continue
                                        }
                                        pc = 1
                                        continue
                                    }
                                    -15 -> {
                                        // Throws the fetched object, which passes through the
                                        // handler range check like any other failure.
                                        runner.execute(8)
                                        throw runner.objResult as Throwable
                                    }
                                    -14 -> {
                                        pc = 42
                                        continue
                                    }
                                    -13 -> {
                                        pc = 44
                                        continue
                                    }
                                    -12 -> {
                                        // Both -12 and -9 jump when execute(37) returns zero, and
                                        // otherwise continue to next.
                                        runner.execute(37)
                                        if (runner.intResult == 0) {
                                            pc = 32
                                            continue
                                        }
                                    }
                                    -11 -> {
                                        pc = 8
                                        continue
                                    }
                                    -10 -> {
                                        pc = 22
                                        continue
                                    }
                                    -9 -> {
                                        runner.execute(37)
                                        if (runner.intResult == 0) {
                                            pc = 21
                                            continue
                                        }
                                    }
                                    -8 -> {
                                        // Writes secondSlot, which is shared with equals.
                                        runner.intArg = 1
                                        runner.execute(1)
                                        runner.execute(12)
                                        secondSlot = runner.intResult
                                    }
                                    -7 -> {
                                        // No branch in hashCode writes firstSlot, so this pushes
                                        // the value left by the last -25 step in equals, or the
                                        // initial 0.
                                        runner.intArg = firstSlot
                                        runner.execute(9)
                                    }
                                    -6 -> {
                                        // The only normal exit: the hash is whatever execute(67)
                                        // leaves in intResult.
                                        runner.execute(67)
                                        return runner.intResult
                                    }
                                    -5 -> {
                                        pc = 23
                                        continue
                                    }
                                    -4 -> {
                                        pc = 10
                                        continue
                                    }
                                    -3 -> {
                                        runner.intArg = 1
                                        runner.execute(1)
                                        runner.execute(2)
                                        // A null fetched object throws NullPointerException at the
                                        // !! operator, which then goes through the handler check.
                                        runner.intArg = runner.objResult!!.hashCode()
                                        runner.execute(9)
                                    }
                                    -2 -> {
                                        runner.intArg = 1
                                        runner.execute(1)
                                        runner.execute(2)
                                        // Pushes the Error's value field, the same way the -12
                                        // branch does in equals.
                                        runner.objArg = (runner.objResult as Error).value
                                        runner.execute(3)
                                    }
                                    -1 -> {
                                        pc = 5
                                        continue
                                    }
                                    else -> {}
                                }
                                pc = next
                            } catch (e: Throwable) {
                                // Only opcodes in this range have a handler; others propagate.
                                if (next < 37 || next > 41) {
                                    throw e
                                }
                                // Exceptions from the steps before indices 37 to 41 are handed to
                                // the runner, and execution resumes at 33.
                                runner.objArg = e
                                runner.execute(25)
                                pc = 33
                            }
                        }
                    } while (false)
                    // Same failure path as in equals: the cause of a reflective wrapper is thrown
                    // in preference to the wrapper itself.
                    val cause = failure.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw failure
                } catch (undeclared: Throwable) {
                    throw rethrow<RuntimeException>(undeclared)
                }
                }
            }

            /**
             * Holds state shared by every Error instance; access happens inside the class-level
             * lock in equals and hashCode.
             */
            private companion object {
                /**
                 * The byte source for every decodeText input taken from data[...]; it is read at
                 * indices up to 887.
                 */
                private val table: ByteArray? = null
                /**
                 * Used only through the 0x3bd mask when decoding the name of the integer getter.
                 */
                private var keyBase: Int = 0
                /**
                 * Written by the -25 step in equals and read by the -18 step in equals and the -7
                 * step in hashCode; it persists between calls.
                 */
                private var firstSlot: Int = 0
                /**
                 * Written by the -19 step in equals and the -8 step in hashCode, and read back by
                 * the -24 step in equals.
                 */
                private var secondSlot: Int = 0
                private var pendingValue: Int = 0
                private var pendingResult: Int = 0
                private var loadedData: ByteArray? = null
            }
        }
    }
}
