/*
 * Runs two-argument function calls by turning text decoded from a byte table into an array of
 * integer opcodes and stepping through them on an InternalReader that holds this object and the
 * call's arguments. invoke and decodeShorts build their programs the same way: decode the program
 * text, split it through a reflected method, and convert each part to an Int through two more
 * reflected calls. Each loop then passes opcodes to reader.execute and handles the negative
 * callback codes itself, either by moving the program counter or by moving values between the
 * reader and this object. invoke reaches decodeShorts through callback -4, and both methods read
 * and write the same table and the two counters held on this object.
 */
package io.weldaria.softpos.kernelsdk.utils

import kotlin.jvm.internal.Lambda

/**
 * Extending Lambda with arity 2 and implementing Function2 lets this single instance be passed
 * wherever a two-argument function is expected, with invoke as the entry point.
 */
internal object BeeperSingleTone : Lambda<Any?>(2), Function2<Any?, Any?, Any?> {
    /**
     * Read by _decode and indexed directly by both programs; the !! reads in invoke and
     * decodeShorts assume init has already stored it.
     */
    private var _table: ByteArray? = null
    private var last: Int = 0
    /**
     * Written by callback -9 in invoke and -19 in decodeShorts, and read by -15 and -13; because
     * it lives on the object, a value stored during one run stays for later runs and for the other
     * method.
     */
    private var arg_count2: Int = 0
    /**
     * Written by callback -16 in invoke and -14 in decodeShorts, and read by -8 and -18; it stays
     * 1 until one of those writers runs.
     */
    private var compare_result2: Int = 1

    /**
     * Decodes a string of [count] + 1 characters from the table and stores it in result[0].
     */
    private fun _decode(
        count: Int,
        start_index: Short,
        start_value: Int,
        result: Array<Any?>
    ) {
        // The table cursor starts four past start_index and the running value 44 above
        // start_value; Short and Byte arguments widen with their sign, so a table byte of -3 later
        // adds 5 to the seed.
        var index: Int = start_index.toInt() + 4
        val seedTable: ByteArray? = _table
        var seed: Int = start_value + 44
        val bytes = ByteArray(count + 1)
        var i = -1
        if (seedTable == null) {
            i = -1
            seed = index + -seed + 2
        }
        while (true) {
            // i starts at -1, so the first pass writes bytes[0] from the starting seed before any
            // table byte is read.
            i++
            bytes[i] = seed.toByte()
            index++
            if (i == count) {
                break
            }
            // Each later byte is the previous seed minus the signed table byte at the advanced
            // cursor, plus 2; toByte keeps only the low 8 bits, so a seed of 300 stores 44. With
            // count 0 and start_value 0 the single byte 44 is written and the loop exits without
            // touching the table.
            seed += -seedTable!![index] + 2
        }
        // ISO-8859-1 maps each byte to exactly one char, so the string has count + 1 characters.
        result[0] = String(bytes, Charsets.ISO_8859_1)
    }

    init {
        val charSeq: ByteArray =
            ""
                .toByteArray(Charsets.ISO_8859_1)
        val copy =
            ByteArray(546)
        charSeq.copyInto(copy, 0, 0, 546)
        _table = copy
        last = 233
    }

    /**
     * Runs the opcode program decoded from the table on an [InternalReader]
     * holding this lambda and its two arguments.
     */
    override operator fun invoke(p0: Any?, p1: Any?): Any? {
        // Every reader.execute call below acts on this reader, which holds this object and both
        // call arguments.
        val reader = InternalReader(this, p0, p1)
        val table = _table!!
        val key = table[18]
        val decodedStr = arrayOfNulls<Any?>(1)
        // The program text has 205 characters, read from table offset 322 with the signed byte
        // table[18] as its key.
        _decode(204, 322, key.toInt(), decodedStr)
        val encodedStr = decodedStr[0] as String
        val number = table[47]
        val modifier = number.toShort()
        val decodedStr2 = arrayOfNulls<Any?>(1)
        // The start index is the table byte with bits 0x103 set; for a byte of 0 that gives 259,
        // the same start as classNameShort.
        _decode(
            modifier.toInt(),
            (modifier.toInt() or 0x103).toShort(),
            number.toInt(),
            decodedStr2
        )
        val classFullName = decodedStr2[0] as String
        val classNameShort: Short = 259
        val classNameKey: Byte = 62

        // Splits the decoded program text into its parts.
        val parts: Array<*> = try {
            val classHolder = arrayOfNulls<Any?>(1)
            _decode(table[33].toInt(), classNameShort, classNameKey.toInt(), classHolder)
            val ownerClass = Class.forName(classHolder[0] as String)
            val methodHolder = arrayOfNulls<Any?>(1)
            _decode(table[68].toInt(), 274, 71, methodHolder)
            val methodName = methodHolder[0] as String
            val typeHolder = arrayOfNulls<Any?>(1)
            _decode(table[33].toInt(), classNameShort, classNameKey.toInt(), typeHolder)
            val paramType = Class.forName(typeHolder[0] as String)
            // The reflected method is called on the program text with classFullName as its single
            // argument and must return an array whose elements each become one opcode.
            ownerClass.getMethod(methodName, paramType).invoke(encodedStr, classFullName) as Array<*>
        } catch (e: Throwable) {
            // Reflection wraps an error raised by the called method in an exception whose cause is
            // that error, so rethrowing the cause passes the real error on; any other throwable
            // that has a cause is unwrapped the same way.
            throw e.cause ?: e
        }

        // Converts each part to an opcode.
        val opcodes = IntArray(parts.size)
        for (i in parts.indices) {
            val part = parts[i]
            // Each part goes through a static method of one decoded class, then through a
            // no-argument method on the returned object that must give an Int; the class and
            // method names are decoded again for every part.
            val intValue: Int = try {
                val table1 = _table!!
                val start = (table1[295] - 1).toShort()
                val classHolder = arrayOfNulls<Any?>(1)
                _decode(start.toInt(), (start.toInt() or 0x106).toShort(), classNameKey.toInt(), classHolder)
                val parserClass = Class.forName(classHolder[0] as String)
                val nameStart = table1[36].toShort()
                val methodHolder = arrayOfNulls<Any?>(1)
                _decode(nameStart.toInt(), (nameStart.toInt() or 0x120).toShort(), 74, methodHolder)
                val methodName = methodHolder[0] as String
                val typeHolder = arrayOfNulls<Any?>(1)
                _decode(table1[33].toInt(), classNameShort, classNameKey.toInt(), typeHolder)
                val paramType = Class.forName(typeHolder[0] as String)
                val parsed = parserClass.getMethod(methodName, paramType).invoke(null, part)
                val valueStart = (table1[295] - 1).toShort()
                val valueClassHolder = arrayOfNulls<Any?>(1)
                _decode(valueStart.toInt(), (valueStart.toInt() or 0x106).toShort(), classNameKey.toInt(), valueClassHolder)
                val valueClass = Class.forName(valueClassHolder[0] as String)
                val valueMethodHolder = arrayOfNulls<Any?>(1)
                _decode(table1[5].toInt(), 300, 61, valueMethodHolder)
                valueClass.getMethod(valueMethodHolder[0] as String).invoke(parsed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            opcodes[i] = intValue
        }

        // pc indexes opcodes, and next is where control goes when a case falls through, so opcode
        // 7 leads to 8 unless a case changes pc or next.
        var pc = 0
        loop@ while (true) {
            var next = pc + 1
            val errorToReturn: Throwable = try {
                // Callback codes that the when does not list, non-negative ones included, simply
                // advance to next.
                val callback = reader.execute(opcodes[pc])
                // pc is set to 58 at once, so a case that continues without assigning pc, such as
                // -23, resumes at opcode 58.
                pc = 58
                when (callback) {
                    -23 -> continue@loop
                    -22 -> {
                        reader.execute(44)
                        val flag = reader.compareResult
                        next = 26
                        // The test reduces to flag == 58, which runs opcode 12; any other flag
                        // reaches opcode 26 through next.
                        if (flag != 50 && flag == 58) {
                            pc = 12
                            continue@loop
                        }
                    }
                    -21 -> {
                        pc = 53
                        continue@loop
                    }
                    -20 -> {
                        reader.execute(44)
                        // A non-zero result jumps to opcode 1 and zero jumps to 42.
                        if (reader.compareResult != 0) {
                            pc = 1
                            continue@loop
                        }
                        pc = 42
                        continue@loop
                    }
                    -19 -> {
                        pc = 54
                        continue@loop
                    }
                    -18 -> {
                        pc = 56
                        continue@loop
                    }
                    -17 -> {
                        reader.execute(36)
                        if (reader.compareResult == 0) {
                            pc = 40
                            continue@loop
                        }
                    }
                    -16 -> {
                        // With argCount 1, operations 15 and 33 produce an int in compareResult,
                        // which is kept for a later -8.
                        reader.argCount = 1
                        reader.execute(15)
                        reader.execute(33)
                        compare_result2 = reader.compareResult
                    }
                    -15 -> {
                        reader.argCount = arg_count2
                        reader.execute(30)
                    }
                    -14 -> {
                        reader.argCount = 1
                        reader.execute(15)
                        reader.execute(49)
                        // The object's hashCode becomes argCount for operation 30; a null
                        // resultObject fails the !! and reaches the handler after the try.
                        reader.argCount = reader.resultObject!!.hashCode()
                        reader.execute(30)
                    }
                    -13 -> {
                        reader.execute(24)
                        // This throw is caught by the handler after the try, so the program
                        // receives its own thrown object again when next lies in one of the ranges
                        // checked there.
                        throw reader.resultObject as Throwable
                    }
                    -12 -> {
                        pc = 59
                        continue@loop
                    }
                    -11 -> {
                        pc = 61
                        continue@loop
                    }
                    -10 -> {
                        reader.execute(38)
                        // Zero jumps to opcode 24, and anything else goes to the opcode after the
                        // current one, which gives a two-way branch.
                        if (reader.compareResult == 0) {
                            pc = 24
                            continue@loop
                        }
                        pc = next
                        continue@loop
                    }
                    -9 -> {
                        reader.argCount = 1
                        reader.execute(15)
                        reader.execute(33)
                        arg_count2 = reader.compareResult
                    }
                    -8 -> {
                        reader.argCount = compare_result2
                        reader.execute(30)
                    }
                    -7 -> {
                        reader.execute(24)
                        // Operation 24 leaves the return value in resultObject; this case is the
                        // only normal way out of invoke.
                        return reader.resultObject
                    }
                    -6 -> {
                        pc = 31
                        continue@loop
                    }
                    -5 -> {
                        pc = 14
                        continue@loop
                    }
                    -4 -> {
                        reader.argCount = 3
                        reader.execute(15)
                        reader.execute(49)
                        // Three values are read: an object that must be a BeeperSingleTone and two
                        // ints from successive runs of operation 33. A null object fails the !!
                        // before decodeShorts runs.
                        val tone = reader.resultObject as BeeperSingleTone?
                        reader.execute(33)
                        val first = reader.compareResult
                        reader.execute(33)
                        // decodeShorts runs its own program on a fresh reader, and its array comes
                        // back here through inputObject and operation 50.
                        reader.inputObject = tone!!.decodeShorts(first, reader.compareResult)
                        reader.execute(50)
                    }
                    -3 -> {
                        reader.argCount = 1
                        reader.execute(15)
                        reader.execute(49)
                        val boxed = reader.resultObject
                        // The boxed value is turned into an Int through a no-argument method named
                        // by decoded strings, then passed on as argCount.
                        val intValue: Int = try {
                            val table1 = _table!!
                            val classHolder = arrayOfNulls<Any?>(1)
                            _decode(table1[33].toInt(), 526, classNameKey.toInt(), classHolder)
                            val valueClass = Class.forName(classHolder[0] as String)
                            val methodHolder = arrayOfNulls<Any?>(1)
                            _decode(table1[5].toInt(), 300, 61, methodHolder)
                            valueClass.getMethod(methodHolder[0] as String).invoke(boxed) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        reader.argCount = intValue
                        reader.execute(30)
                    }
                    -2 -> {
                        reader.argCount = 1
                        reader.execute(15)
                        reader.execute(49)
                        // The object that was read goes back unchanged through inputObject and
                        // operation 50.
                        reader.inputObject = reader.resultObject
                        reader.execute(50)
                    }
                    -1 -> {
                        pc = 9
                        continue@loop
                    }
                }
                pc = next
                continue@loop
            } catch (e: Throwable) {
                e
            }
            // Only errors raised inside the program's guarded ranges are handed back to it.
            if (next in 27..31) {
                pc = 25
            } else {
                if (next < 49 || next > 53) {
                    throw errorToReturn
                }
                pc = 41
            }
            reader.inputObject = errorToReturn
            reader.execute(65)
        }
    }

    /**
     * Runs the second opcode program decoded from the table and returns the
     * short array it leaves on the reader.
     */
    fun decodeShorts(p0: Int, p1: Int): ShortArray? {
        // The reader is built from the two int arguments, which callback -4 in invoke supplies.
        val reader = InternalReader(this, p0, p1)
        val table = _table!!
        val start = table[53].toShort()
        val key = table[18]
        val decodedStr = arrayOfNulls<Any?>(1)
        // This program text has 261 characters, read from the offset given by table[53].
        _decode(260, start, key.toInt(), decodedStr)
        var pc = 0
        val encodedStr = decodedStr[0] as String
        val number = table[47]
        val modifier = number.toShort()
        val decodedStr2 = arrayOfNulls<Any?>(1)
        _decode(
            modifier.toInt(),
            (modifier.toInt() or 0x103).toShort(),
            number.toInt(),
            decodedStr2
        )
        val classFullName = decodedStr2[0] as String
        val classNameShort: Short = 259
        val classNameKey: Byte = 62
        val methodNameKey: Byte = 71

        // Splits the decoded program text into its parts.
        val parts: Array<*> = try {
            val classHolder = arrayOfNulls<Any?>(1)
            _decode(table[33].toInt(), classNameShort, classNameKey.toInt(), classHolder)
            val ownerClass = Class.forName(classHolder[0] as String)
            val methodHolder = arrayOfNulls<Any?>(1)
            _decode(table[68].toInt(), 274, methodNameKey.toInt(), methodHolder)
            val methodName = methodHolder[0] as String
            val typeHolder = arrayOfNulls<Any?>(1)
            _decode(table[33].toInt(), classNameShort, classNameKey.toInt(), typeHolder)
            val paramType = Class.forName(typeHolder[0] as String)
            ownerClass.getMethod(methodName, paramType).invoke(encodedStr, classFullName) as Array<*>
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        // Converts each part to an opcode.
        val opcodes = IntArray(parts.size)
        for (i in parts.indices) {
            val part = parts[i]
            val intValue: Int = try {
                val table1 = _table!!
                val classStart = (table1[295] - 1).toShort()
                val classHolder = arrayOfNulls<Any?>(1)
                _decode(classStart.toInt(), (classStart.toInt() or 0x106).toShort(), classNameKey.toInt(), classHolder)
                val parserClass = Class.forName(classHolder[0] as String)
                val nameStart = table1[36].toShort()
                val methodHolder = arrayOfNulls<Any?>(1)
                _decode(nameStart.toInt(), (nameStart.toInt() or 0x120).toShort(), 74, methodHolder)
                val methodName = methodHolder[0] as String
                val typeHolder = arrayOfNulls<Any?>(1)
                _decode(table1[33].toInt(), classNameShort, classNameKey.toInt(), typeHolder)
                val paramType = Class.forName(typeHolder[0] as String)
                val parsed = parserClass.getMethod(methodName, paramType).invoke(null, part)
                val valueStart = (table1[295] - 1).toShort()
                val valueClassHolder = arrayOfNulls<Any?>(1)
                _decode(valueStart.toInt(), (valueStart.toInt() or 0x106).toShort(), classNameKey.toInt(), valueClassHolder)
                val valueClass = Class.forName(valueClassHolder[0] as String)
                val valueMethodHolder = arrayOfNulls<Any?>(1)
                _decode(table1[5].toInt(), 300, 61, valueMethodHolder)
                valueClass.getMethod(valueMethodHolder[0] as String).invoke(parsed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            opcodes[i] = intValue
            pc = 0
        }

        // This loop has no handler, so an error from execute or from a reflected call leaves
        // decodeShorts; callback -11 is the only normal exit.
        loop@ while (true) {
            var next = pc + 1
            val callback = reader.execute(opcodes[pc])
            // pc becomes 38 after each step, so -12, which continues without assigning pc,
            // restarts at opcode 38.
            pc = 38
            var sample: Double? = null
            when (callback) {
                -26 -> next = 78
                -25 -> {
                    reader.execute(44)
                    // compareResult 16 leads to opcode 30, and any other value leads to 49.
                    if (reader.compareResult != 16) {
                        next = 49
                    } else {
                        next = 30
                    }
                }
                -24 -> next = 73
                -23 -> {
                    reader.execute(44)
                    val flag = reader.compareResult
                    pc = 59
                    // The test reduces to flag == 1, which runs opcode 12; other values go to 59.
                    if (flag != 0 && flag == 1) {
                        pc = 12
                    }
                    continue@loop
                }
                -22 -> {
                    pc = 74
                    continue@loop
                }
                -21 -> next = 76
                -20 -> {
                    reader.execute(38)
                    // Zero goes to opcode 58; otherwise execution moves on to the next opcode.
                    if (reader.compareResult == 0) {
                        next = 58
                    }
                }
                -19 -> {
                    reader.argCount = 1
                    reader.execute(15)
                    reader.execute(33)
                    arg_count2 = reader.compareResult
                }
                -18 -> {
                    reader.argCount = compare_result2
                    reader.execute(30)
                }
                -17 -> {
                    pc = 1
                    continue@loop
                }
                -16 -> next = 48
                -15 -> {
                    reader.execute(36)
                    // Zero goes to opcode 47; otherwise execution moves on to the next opcode.
                    if (reader.compareResult == 0) {
                        next = 47
                    }
                }
                -14 -> {
                    reader.argCount = 1
                    reader.execute(15)
                    reader.execute(33)
                    compare_result2 = reader.compareResult
                }
                -13 -> {
                    reader.argCount = arg_count2
                    reader.execute(30)
                }
                -12 -> continue@loop
                -11 -> {
                    reader.execute(24)
                    // Operation 24 leaves the result in resultObject, which must be a ShortArray
                    // or null.
                    return reader.resultObject as ShortArray?
                }
                -10 -> {
                    pc = 35
                    continue@loop
                }
                -9 -> sample = 32767.0
                -8 -> {
                    reader.argCount = 1
                    reader.execute(15)
                    reader.execute(16)
                    // A double is read through operations 15 and 16, then passed to a static
                    // method that takes a primitive double and is looked up by decoded names; its
                    // Double result becomes the sample.
                    val argument = reader.resultDouble
                    sample = try {
                        val table1 = _table!!
                        val classHolder = arrayOfNulls<Any?>(1)
                        _decode(table1[22].toInt(), 307, classNameKey.toInt(), classHolder)
                        val ownerClass = Class.forName(classHolder[0] as String)
                        val methodHolder = arrayOfNulls<Any?>(1)
                        _decode(table1[77].toInt(), 320, methodNameKey.toInt(), methodHolder)
                        ownerClass.getMethod(methodHolder[0] as String, Double::class.javaPrimitiveType)
                            .invoke(null, argument) as Double
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                -7 -> sample = 8000.0
                -6 -> sample = 6.283185307179586
                -5 -> {
                    pc = 79
                    continue@loop
                }
                -4 -> {
                    pc = 81
                    continue@loop
                }
                -3 -> {
                    reader.execute(8)
                    // Zero from operation 8 jumps to opcode 11; otherwise control moves on to
                    // next.
                    if (reader.compareResult == 0) {
                        pc = 11
                        continue@loop
                    }
                }
                -2 -> {
                    pc = 8
                    continue@loop
                }
                -1 -> {
                    pc = 32
                    continue@loop
                }
            }
            // A double chosen by a case goes to the reader through constantDouble and operation
            // 11; cases that only change pc or next leave sample null.
            if (sample != null) {
                reader.constantDouble = sample
                reader.execute(11)
            }
            // Cases that set next, such as -26 with 78, take effect here.
            pc = next
        }
    }
}
