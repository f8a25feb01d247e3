/*
 * Runs invoke and the companion-assisted interpret as small opcode programs. Each entry point
 * rebuilds strings from the companion byte table and reflectively turns one of them into an array
 * of parts, then each part into an Int code. It then steps a program counter through those codes
 * on a fresh KernelCrashReportingcreateSdkSentry4 frame. invoke reaches interpret through its -3
 * case. interpret can load a class by name, starting from the literal "io.sentry.SentryLevel", and
 * read a public field from it. lookupFlag and invokeFlag carry values between the two programs,
 * and every string depends on initTable having run first.
 */
package io.weldaria.softpos.kernelsdk

import kotlin.jvm.internal.Lambda

/**
 * Single-argument lambda whose steps run as an encoded opcode program
 * on a [KernelCrashReportingcreateSdkSentry4] frame.
 */
internal class KernelCrashReportingCreateSentry8LvlFromName1 :
    Lambda<Any?>(1), Function1<Any?, Any?> {

    /**
     * Builds the codes, then loops: each pass runs codes[pc] on the frame and branches on the Int
     * it returns. Results not listed, and cases that neither jump nor return, move on to the next
     * code. The loop ends only through the -6 return or through an exception that the handler
     * ranges do not cover.
     */
    override fun invoke(input: Any?): Any? {
        // A new frame is made per call, so nothing on it survives between invocations; only the
        // companion fields do.
        val frame = KernelCrashReportingcreateSdkSentry4(this, input)
        // table!! throws NullPointerException if initTable has not run; the companion init block
        // runs it before INSTANCE is created.
        val bytes = table!!
        val first = bytes[44]
        val sourceStart = first.toShort()
        val sourceOut = arrayOfNulls<Any>(1)
        // The seed is sourceStart or 0x49, narrowed to a byte, and the same table entry also
        // serves as the length, so the source string is 177 minus that entry long.
        decodeString(sourceStart.toInt(), (sourceStart.toInt() or 0x49).toByte(), first.toShort(), sourceOut)
        val source = sourceOut[0] as String
        val argumentStart: Short = 136
        val argumentOut = arrayOfNulls<Any>(1)
        // A length of 176 gives a size of 177 - 176 = 1, so this argument is always a
        // one-character string.
        decodeString(argumentStart.toInt(), (decodeSeed or 0x40).toByte(), 176, argumentOut)
        val sourceArgument = argumentOut[0] as String
        // A length of 161 yields 177 - 161 = 16 characters; the class-name string built from it is
        // rebuilt at each use rather than kept.
        val typeLength: Short = 161

        // Split the decoded source into its parts
        val parts = try {
            val classOut = arrayOfNulls<Any>(1)
            decodeString(argumentStart.toInt(), bytes[39], typeLength, classOut)
            val ownerClass = Class.forName(classOut[0] as String)
            val nameOut = arrayOfNulls<Any>(1)
            decodeString(121, bytes[45], 172, nameOut)
            val methodName = nameOut[0] as String
            val typeOut = arrayOfNulls<Any>(1)
            decodeString(argumentStart.toInt(), bytes[39], typeLength, typeOut)
            val parameterType = Class.forName(typeOut[0] as String)
            // Calls an instance method on the decoded source string, passing the one-character
            // argument, and requires an Array result; any other result fails with
            // ClassCastException.
            ownerClass.getMethod(methodName, parameterType).invoke(source, sourceArgument) as Array<*>
        } catch (e: Throwable) {
            // Reflection wraps failures of the called method in InvocationTargetException, so
            // rethrowing its cause surfaces the original error; lookup errors that have no cause
            // are thrown as they are.
            throw e.cause ?: e
        }

        // Turn every part into an opcode
        val codes = IntArray(parts.size)
        // codes keeps one Int per part, in order; an empty parts array leaves codes empty, so the
        // first codes[0] read throws ArrayIndexOutOfBoundsException, which the handler rethrows
        // because next is 1.
        var index = 0
        while (index < parts.size) {
            val part = parts[index]
            codes[index] = try {
                val codeBytes = table!!
                val ownerStart: Short = 117
                val ownerLength: Short = 160
                val ownerOut = arrayOfNulls<Any>(1)
                decodeString(ownerStart.toInt(), codeBytes[39], ownerLength, ownerOut)
                val ownerClass = Class.forName(ownerOut[0] as String)
                val nameSeed = codeBytes[44]
                val nameOut = arrayOfNulls<Any>(1)
                decodeString(101, nameSeed, (nameSeed.toInt() or 0xaa).toShort(), nameOut)
                val methodName = nameOut[0] as String
                val typeOut = arrayOfNulls<Any>(1)
                decodeString(argumentStart.toInt(), codeBytes[39], typeLength, typeOut)
                val parameterType = Class.forName(typeOut[0] as String)
                // The null receiver makes this a static call on the loaded class, converting the
                // part; the no-argument method called next on its result must return a boxed Int,
                // or the cast fails.
                val converted = ownerClass.getMethod(methodName, parameterType).invoke(null, part)
                val valueOwnerOut = arrayOfNulls<Any>(1)
                decodeString(ownerStart.toInt(), codeBytes[39], ownerLength, valueOwnerOut)
                val valueOwner = Class.forName(valueOwnerOut[0] as String)
                val valueNameStart = (decodeSeed or 0x55).toShort()
                val valueNameOut = arrayOfNulls<Any>(1)
                decodeString(valueNameStart.toInt(), (-codeBytes[38]).toByte(), 169, valueNameOut)
                valueOwner.getMethod(valueNameOut[0] as String).invoke(converted) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            index++
        }

        // pc indexes codes; a jump past the end makes codes[pc] throw inside the try, so that
        // error goes through the same handler ranges as any other.
        var pc = 0
        loop@ while (true) {
            // next defaults to the following code. Cases that do not jump leave through pc = next
            // at the bottom, and the catch block decides using next, not pc.
            var next = pc + 1
            try {
                val op = frame.execute(codes[pc])
                // pc is set to 37 before dispatch, so the one case that uses continue@loop without
                // setting its own target (-14 when the flag is 0) restarts at code 37.
                pc = 37
                when (op) {
                    -20 -> {
                        pc = 51
                        continue@loop
                    }
                    -19 -> {
                        frame.execute(31)
                        val flag = frame.flagValue
                        next = 22
                        // The first test always holds when the second does, so next becomes 8 only
                        // when the flag is 98, and 22 otherwise.
                        if (flag != 45 && flag == 98) {
                            next = 8
                        }
                    }
                    -18 -> {
                        pc = 46
                        continue@loop
                    }
                    -17 -> {
                        frame.execute(31)
                        val flag = frame.flagValue
                        if (flag != 10 && flag == 37) {
                            pc = 39
                            continue@loop
                        }
                        pc = 1
                        continue@loop
                    }
                    -16 -> {
                        pc = 47
                        continue@loop
                    }
                    -15 -> {
                        pc = 49
                        continue@loop
                    }
                    -14 -> {
                        frame.execute(24)
                        if (frame.flagValue == 0) {
                            continue@loop
                        }
                    }
                    -13 -> {
                        // This case sets argCount, runs codes 3 and 4, and reads the value back
                        // from poppedObject before using it.
                        frame.argCount = 1
                        frame.execute(3)
                        frame.execute(4)
                        // The hashCode of the value read back becomes the argument count for code
                        // 10; a null value throws NullPointerException at the !!.
                        frame.argCount = frame.poppedObject!!.hashCode()
                        frame.execute(10)
                    }
                    -12 -> {
                        frame.execute(8)
                        // The throw happens inside the try, so it reaches the handler with next =
                        // pc + 1 and is caught only when that value falls in a handled range.
                        throw frame.poppedObject as Throwable
                    }
                    -11 -> {
                        pc = 52
                        continue@loop
                    }
                    -10 -> {
                        pc = 54
                        continue@loop
                    }
                    -9 -> {
                        frame.execute(24)
                        if (frame.flagValue == 0) {
                            pc = 20
                            continue@loop
                        }
                    }
                    -8 -> {
                        frame.argCount = 1
                        frame.execute(3)
                        frame.execute(14)
                        // The flag goes into the companion, where interpret's -11 case reads it as
                        // argCount; it persists for later calls on any instance.
                        invokeFlag = frame.flagValue
                    }
                    -7 -> {
                        // Reads the value written by interpret's -12 case; until that first write
                        // it is 0.
                        frame.argCount = lookupFlag
                        frame.execute(10)
                    }
                    -6 -> {
                        frame.execute(8)
                        // This is the only normal exit from invoke.
                        return frame.poppedObject
                    }
                    -5 -> {
                        pc = 27
                        continue@loop
                    }
                    -4 -> {
                        pc = 10
                        continue@loop
                    }
                    -3 -> {
                        frame.argCount = 2
                        frame.execute(3)
                        frame.execute(4)
                        // The first value read back must be an instance of this class (or null,
                        // which fails at the !!); the second is the name passed to interpret.
                        val target = frame.poppedObject as KernelCrashReportingCreateSentry8LvlFromName1?
                        frame.execute(4)
                        // interpret runs as a nested program with its own frame, and its result is
                        // handed back to this frame through inputObject and code 2.
                        frame.inputObject = target!!.interpret(frame.poppedObject as String?)
                        frame.execute(2)
                    }
                    -2 -> {
                        frame.argCount = 1
                        frame.execute(3)
                        frame.execute(4)
                        frame.inputObject = frame.poppedObject
                        frame.execute(2)
                    }
                    -1 -> {
                        pc = 5
                        continue@loop
                    }
                }
            } catch (e: Throwable) {
                // Only some program ranges have a handler; others rethrow
                if (next in 23..27) {
                    next = 21
                } else {
                    if (next < 43 || next > 46) {
                        throw e
                    }
                    next = 38
                }
                // The caught exception is handed to the frame, and code 36 runs before execution
                // resumes at next, so the program can work with it.
                frame.inputObject = e
                frame.execute(36)
            }
            pc = next
        }
    }

    /**
     * Same prologue as invoke except for the start, seed and length of the source string. Its loop
     * has no exception handling, so any failure propagates to the caller, including invoke's -3
     * case.
     */
    fun interpret(name: String?): Any? {
        val frame = KernelCrashReportingcreateSdkSentry4(this, name)
        val seed = decodeSeed
        // With decodeSeed at 10, 10 or 0xf5 is 255, so the index starts at 258 - 255 = 3. The seed
        // byte is 255 and 0x149 = 73.
        val sourceStart = (seed or 0xf5).toShort()
        val bytes = table!!
        // The length is the table entry plus one, so the string is 176 minus that entry long.
        val sourceLength = (bytes[131] + 1).toShort()
        val sourceOut = arrayOfNulls<Any>(1)
        decodeString(sourceStart.toInt(), (sourceStart.toInt() and 0x149).toByte(), sourceLength, sourceOut)
        val source = sourceOut[0] as String
        val argumentStart: Short = 136
        val argumentOut = arrayOfNulls<Any>(1)
        decodeString(argumentStart.toInt(), (seed or 0x40).toByte(), 176, argumentOut)
        val sourceArgument = argumentOut[0] as String
        val typeLength: Short = 161

        // Split the decoded source into its parts
        val parts = try {
            val classOut = arrayOfNulls<Any>(1)
            decodeString(argumentStart.toInt(), bytes[39], typeLength, classOut)
            val ownerClass = Class.forName(classOut[0] as String)
            val nameOut = arrayOfNulls<Any>(1)
            decodeString(121, bytes[45], 172, nameOut)
            val methodName = nameOut[0] as String
            val typeOut = arrayOfNulls<Any>(1)
            decodeString(argumentStart.toInt(), bytes[39], typeLength, typeOut)
            val parameterType = Class.forName(typeOut[0] as String)
            ownerClass.getMethod(methodName, parameterType).invoke(source, sourceArgument) as Array<*>
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        // Turn every part into an opcode
        val codes = IntArray(parts.size)
        var index = 0
        while (index < parts.size) {
            val part = parts[index]
            codes[index] = try {
                val codeBytes = table!!
                val ownerStart: Short = 117
                val ownerLength: Short = 160
                val ownerOut = arrayOfNulls<Any>(1)
                decodeString(ownerStart.toInt(), codeBytes[39], ownerLength, ownerOut)
                val ownerClass = Class.forName(ownerOut[0] as String)
                val nameSeed = codeBytes[44]
                val nameOut = arrayOfNulls<Any>(1)
                decodeString(101, nameSeed, (nameSeed.toInt() or 0xaa).toShort(), nameOut)
                val methodName = nameOut[0] as String
                val typeOut = arrayOfNulls<Any>(1)
                decodeString(argumentStart.toInt(), codeBytes[39], typeLength, typeOut)
                val parameterType = Class.forName(typeOut[0] as String)
                val converted = ownerClass.getMethod(methodName, parameterType).invoke(null, part)
                val valueOwnerOut = arrayOfNulls<Any>(1)
                decodeString(ownerStart.toInt(), codeBytes[39], ownerLength, valueOwnerOut)
                val valueOwner = Class.forName(valueOwnerOut[0] as String)
                val valueNameStart = (decodeSeed or 0x55).toShort()
                val valueNameOut = arrayOfNulls<Any>(1)
                decodeString(valueNameStart.toInt(), (-codeBytes[38]).toByte(), 169, valueNameOut)
                valueOwner.getMethod(valueNameOut[0] as String).invoke(converted) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            index++
        }

        var pc = 0
        loop@ while (true) {
            // next is fixed here because interpret never redirects it; cases that do not jump, and
            // unmatched results, move to pc + 1.
            val next = pc + 1
            when (frame.execute(codes[pc])) {
                -18 -> {
                    pc = 1
                    continue@loop
                }
                -17 -> {
                    pc = 37
                    continue@loop
                }
                -16 -> {
                    // Both -16 and -13 run code 15 and jump only when the flag is 0; otherwise
                    // they fall through to the next code.
                    frame.execute(15)
                    if (frame.flagValue == 0) {
                        pc = 36
                        continue@loop
                    }
                }
                -15 -> {
                    pc = 14
                    continue@loop
                }
                -14 -> {
                    pc = 25
                    continue@loop
                }
                -13 -> {
                    frame.execute(15)
                    if (frame.flagValue == 0) {
                        pc = 24
                        continue@loop
                    }
                }
                -12 -> {
                    frame.argCount = 1
                    frame.execute(3)
                    frame.execute(14)
                    // This write is what invoke's -7 case later reads.
                    lookupFlag = frame.flagValue
                }
                -11 -> {
                    // The count stays at its initial 1 until invoke's -8 case overwrites it.
                    frame.argCount = invokeFlag
                    frame.execute(10)
                }
                -10 -> {
                    frame.execute(8)
                    return frame.poppedObject
                }
                -9 -> {
                    pc = 26
                    continue@loop
                }
                -8 -> {
                    pc = 16
                    continue@loop
                }
                -7 -> {
                    frame.argCount = 2
                    frame.execute(3)
                    frame.execute(4)
                    val receiver = frame.poppedObject
                    frame.execute(4)
                    val operand = frame.poppedObject
                    val invoked = try {
                        val codeBytes = table!!
                        val classStart = (-codeBytes[163]).toShort()
                        val classSeed = codeBytes[39]
                        val currentSeed = decodeSeed
                        val classOut = arrayOfNulls<Any>(1)
                        decodeString(classStart.toInt(), classSeed, (currentSeed or 0x90).toShort(), classOut)
                        val ownerClass = Class.forName(classOut[0] as String)
                        val nameStart = codeBytes[138].toShort()
                        val nameSeed = codeBytes[0]
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeString(nameStart.toInt(), nameSeed, (currentSeed or 0xa4).toShort(), nameOut)
                        val methodName = nameOut[0] as String
                        val typeOut = arrayOfNulls<Any>(1)
                        decodeString(39, codeBytes[39], typeLength, typeOut)
                        val parameterType = Class.forName(typeOut[0] as String)
                        // The first value read back is the receiver and the second is the single
                        // argument of this instance call; the result goes back to the frame
                        // through code 2.
                        ownerClass.getMethod(methodName, parameterType).invoke(receiver, operand)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    frame.inputObject = invoked
                    frame.execute(2)
                }
                -6 -> {
                    frame.argCount = 2
                    frame.execute(3)
                    frame.execute(4)
                    val owner = frame.poppedObject as Class<*>?
                    frame.execute(4)
                    // getField finds only public fields, inherited ones included; a null class
                    // fails at the !!, and a null name makes getField throw NullPointerException.
                    frame.inputObject = owner!!.getField(frame.poppedObject as String?)
                    frame.execute(2)
                }
                -5 -> {
                    frame.argCount = 1
                    frame.execute(3)
                    frame.execute(4)
                    // Class.forName throws NullPointerException for a null name and
                    // ClassNotFoundException for an unknown one; neither is caught here.
                    frame.inputObject = Class.forName(frame.poppedObject as String?)
                    frame.execute(2)
                }
                -4 -> {
                    // Supplies the class name as a plain value; -5 is the case that turns a name
                    // read back from the frame into a Class.
                    frame.inputObject = "io.sentry.SentryLevel"
                    frame.execute(2)
                }
                -3 -> {
                    frame.argCount = 2
                    frame.execute(3)
                    frame.execute(4)
                    val firstValue = frame.poppedObject
                    frame.execute(4)
                    val secondValue = frame.poppedObject
                    try {
                        val codeBytes = table!!
                        val classOut = arrayOfNulls<Any>(1)
                        decodeString(88, codeBytes[32], 147, classOut)
                        val ownerClass = Class.forName(classOut[0] as String)
                        val nameStart = (decodeSeed or 0x31).toShort()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeString(nameStart.toInt(), (nameStart.toInt() and 0x57).toByte(), 156, nameOut)
                        val methodName = nameOut[0] as String
                        val firstTypeOut = arrayOfNulls<Any>(1)
                        decodeString(39, codeBytes[39], typeLength, firstTypeOut)
                        val firstType = Class.forName(firstTypeOut[0] as String)
                        val secondTypeOut = arrayOfNulls<Any>(1)
                        decodeString(argumentStart.toInt(), codeBytes[39], typeLength, secondTypeOut)
                        val secondType = Class.forName(secondTypeOut[0] as String)
                        // Static two-argument call; its result is discarded, and nothing is handed
                        // back to the frame.
                        ownerClass.getMethod(methodName, firstType, secondType).invoke(null, firstValue, secondValue)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                -2 -> {
                    frame.inputObject = ""
                    frame.execute(2)
                }
                -1 -> {
                    pc = 11
                    continue@loop
                }
            }
            pc = next
        }
    }

    companion object {
        /**
         * Declared before the init block, so its 0 initializer runs first and initTable's 10
         * survives; declared after the block, the 0 would overwrite it.
         */
        private var decodeSeed = 0
        private var table: ByteArray? = null

        /**
         * Companion initializers run in declaration order, so the table is ready before
         * lookupFlag, invokeFlag and INSTANCE are set.
         */
        init {
            initTable()
        }

        /**
         * Shared by all instances and by both methods, with no locking; concurrent calls see each
         * other's writes.
         */
        private var lookupFlag = 0
        private var invokeFlag = 1

        @JvmField
        val INSTANCE = KernelCrashReportingCreateSentry8LvlFromName1()

        private fun initTable() {
            table = byteArrayOf(
                15, 7, -128, -1, -5, 4, -6, 4, -2, -6, 5, -2, -7, 6, -2, -8, 7, -2, -9, 8, -6, 4, -2,
                -10, 9, -10, 8, -2, -11, 10, -2, -12, 11, -11, 9, -12, 10, -2, -13, 12, -14, 12, -2, -5, 0, 3, -2, -5,
                -1, 4, -6, -1, 4, -6, -2, 5, -6, -3, 6, -2, -5, -2, 5, -6, -6, 9, -2, -5, -3, 6, -2, -5, -4, 7, -2, -5,
                -5, 8, -2, -5, -5, 8, -2, -5, -1, 4, -6, -7, 10, -6, -8, 11, -6, -2, 5, -6, -3, 6, -2, -5, -2, 5, -6,
                -9, 12, -6, -3, 6, -2, -5, -6, 9, -2, -5, -7, 10, -2, -5, -8, 11, -2, -5, -8, 8, -22, 20, 50, -63, 10,
                -14, 6, 56, -38, -34, 1, 8, -6, 6, 2, 3, 2, -12, 8, -22, 20, 50, -63, 10, -14, 6, 56, -28, -38, -7, 14,
                -3, 1, -14, 20, -12, -10, 15, 21, -24, -6, -7, 29, -12, -12, -10, 15, -5, -6, 7, 2, -6, 63, -61, -13, 8,
                62, -60, -6, -7, 14, -14, 3, 12, -12, 61, -28, -38, -7, 1, 8, -6, -6, 9, 5, -17, -6, 2, 1, -9, 28, -34,
                -6, 37, -40, 8, -1, 27, -18, -18, 16, -13, 7, -16, 14, -14, 8, -22, 20, 50, -63, 10, -14, 6, 56, -34,
                -20, -9, 4, 1, -18, 8, -22, 20, 50, -63, 10, -14, 6, 56, -69, 12, -2, -7, 6, 1, -18, 69, -25, -36, 3,
                -8, 7, 1, -16, -5, 4, -7, 1, 3, -2, -6, 5, -2, -7, 6, -2, -8, 7, -6, -9, 12, -7, 0, 4, -2, -9, 8, -14,
                12, -2, -10, 9, -2, -11, 10, -7, -1, 5, -7, -2, 6, -6, -8, 11, -6, -2, 5, -6, -3, 6, -2, -12, 11, -6,
                -6, 9, -2, -13, 12, -2, -5, 0, 3, -2, -5, -1, 4, -2, -5, -2, 5, -14, 12, -10, 8, -2, -5, -3, 6, -7, -4,
                8, -2, -10, 9, -2, -11, 10, -7, -5, 9, -7, -2, 6, -7, -6, 10, -6, -3, 6, -2, -12, 11, -6, -9, 12, -6,
                -3, 6, -2, -5, -4, 7, -2, -5, -5, 8, -2, -5, -6, 9, -2, -5, -2, 5, -7, -7, 11, -6, 4, -2, -6, 5, -2, -7,
                6, -7, -8, 12, -8, 2, 3, -2, -8, 7, -2, -5, -7, 10, -8, 0, 5, -2, -5, -8, 11, -8, -1, 6, -2, -5, -8, 11,
                -2, -5, -9, 12, -8, -2, 7, -2, -6, 1, 3, -8, -3, 8, -2, -6, 1
            )
            // Callers OR this with constants to get start positions and seeds; for example, 10 or
            // 0x40 = 74.
            decodeSeed = 10
        }

        // Rebuilds a string from the difference-coded table; each byte maps to one char
        private fun decodeString(start: Int, seed: Byte, length: Short, out: Array<Any?>) {
            // index starts at 258 - start and is incremented before each read, so the first byte
            // used is table[259 - start]; for example, a start of 136 reads from index 123 onward.
            var index = 258 - start
            // Yields 177 - length characters, for example 16 for a length of 161. A length of 177
            // gives an empty buffer whose first write throws, and larger lengths throw
            // NegativeArraySizeException.
            val size = 177 - length
            val bytes = table
            // The first character is 118 - seed truncated to a byte; because seed is a signed
            // Byte, negative seeds push the value past 127 before truncation.
            var current = 118 - seed
            val decoded = ByteArray(size)
            var position = 0
            // With no table, the first character is shifted by -size - 1 and a one-character
            // string still comes back; any longer string throws NullPointerException at bytes!!.
            if (bytes == null) {
                current = current + -size - 1
            }
            while (true) {
                val next = position + 1
                decoded[position] = current.toByte()
                if (next == size) {
                    out[0] = String(decoded, Charsets.ISO_8859_1)
                    return
                }
                index++
                current = current + -bytes!![index] - 1
                position = next
            }
        }
    }
}
