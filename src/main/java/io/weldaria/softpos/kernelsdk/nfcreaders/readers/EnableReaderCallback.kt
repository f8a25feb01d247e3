/*
 * Handles the reader's error and ATR callbacks by rebuilding a short program of int codes from the
 * shared byte table and stepping through it with an InternalReaderrestartTrx1 created for each
 * call. Each callback decodes a source string and a delimiter from encodedData. It has
 * parseProgram split the source and turn each piece into an int, then loops, passing each code to
 * execute. The negative results select a jump or an action, such as reading or writing the shared
 * counters, notifying the CardListener or throwing. The companion holds encodedData, firstCounter
 * and secondCounter for every instance, and its init must run initData before any decode call.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers

import com.ftpos.library.smartpos.nfcreader.OnNfcReaderCallback
import io.weldaria.softpos.kernelsdk.nfcreaders.CardListener

/**
 * Keeps the reader it was created with; the ATR path hands it to the step object through
 * inputObject.
 */
class EnableReaderCallback internal constructor(private val reader: FeitianReader) : OnNfcReaderCallback {

    /**
     * Runs its program until the step object returns -4. Results that match no branch, including
     * zero and positive ones, just move to the next index. The -7 branch can change that next
     * index without jumping at once.
     */
    override fun onError(code: Int) {
        val trx = InternalReaderrestartTrx1(this, code)
        val data = encodedData!!
        val sourceSeed = data[61]
        val sourcePosition = data[58].toShort()
        val sourceOut = arrayOfNulls<Any>(1)
        // The length is the position OR 0x34, so for a non-negative position it is at least 52,
        // and decode returns one more character than that.
        decode(sourceSeed.toInt(), sourcePosition, (sourcePosition.toInt() or 0x34).toShort(), sourceOut)
        var i = 0
        val source = sourceOut[0] as String
        val delimiterSeed = data[58]
        val delimiterOut = arrayOfNulls<Any>(1)
        // Same seed and arguments as in onCardATR, so both callbacks split their sources with the
        // same delimiter.
        decode(
            delimiterSeed.toInt(),
            (delimiterSeed.toInt() or 0x30).toShort(),
            delimiterSeed.toShort(),
            delimiterOut
        )
        val delimiter = delimiterOut[0] as String
        val program = parseProgram(source, delimiter)

        // Steps through the encoded instruction sequence; negative results are jumps or actions.
        while (true) {
            var next = i + 1
            // Jumps set i and continue, which skips the increment at the bottom. A program that
            // never yields -4 keeps looping, and an index past the program's end throws
            // ArrayIndexOutOfBoundsException.
            when (trx.execute(program[i])) {
                -9 -> {
                    i = 6
                    continue
                }
                -8 -> {
                    i = 18
                    continue
                }
                -7 -> {
                    trx.execute(18)
                    // A zero flag after step 18 makes the loop resume at 17 instead of the
                    // following index.
                    if (trx.resultFlag == 0) {
                        next = 17
                    }
                }
                -6 -> {
                    trx.operand = 1
                    trx.execute(1)
                    trx.execute(16)
                    // Stores the flag into the companion counter, so later callbacks on any
                    // instance see it; onCardATR reads secondCounter in its -20 branch.
                    secondCounter = trx.resultFlag
                }
                -5 -> {
                    // Passes the shared firstCounter, which onCardATR's -21 branch writes, into
                    // step 11.
                    trx.operand = firstCounter
                    trx.execute(11)
                }
                -4 -> return
                -3 -> {
                    i = 1
                    continue
                }
                -2 -> {
                    i = 8
                    continue
                }
                -1 -> {
                    i = 2
                    continue
                }
            }
            i = next
        }
    }

    /**
     * Runs a longer program and stops when the step object returns -9. Unlike onError, it catches
     * any Throwable raised while a step runs, so that failures at certain indices are handed back
     * to the program itself.
     */
    override fun onCardATR(atr: ByteArray) {
        val trx = InternalReaderrestartTrx1(this, atr)
        val data = encodedData!!
        val sourceSeed = data[61]
        val sourceOut = arrayOfNulls<Any>(1)
        // Length 183 makes decode produce a 184-character source.
        decode(sourceSeed.toInt(), (sourceSeed.toInt() or 0xe6).toShort(), 183, sourceOut)
        var i = 0
        val source = sourceOut[0] as String
        val delimiterSeed = data[58]
        val delimiterOut = arrayOfNulls<Any>(1)
        decode(
            delimiterSeed.toInt(),
            (delimiterSeed.toInt() or 0x30).toShort(),
            delimiterSeed.toShort(),
            delimiterOut
        )
        val delimiter = delimiterOut[0] as String
        val program = parseProgram(source, delimiter)

        // Steps through the encoded instruction sequence; failures at steps 32..37 are handed back to it.
        while (true) {
            val next = i + 1
            try {
                when (trx.execute(program[i])) {
                    -28 -> {
                        i = 52
                        continue
                    }
                    -27 -> {
                        trx.execute(24)
                        val result = trx.resultFlag
                        // Only a flag equal to 1 leads to index 8; zero and every other value go
                        // to 10.
                        if (result != 0 && result == 1) {
                            i = 8
                            continue
                        }
                        i = 10
                        continue
                    }
                    -26 -> {
                        i = 47
                        continue
                    }
                    -25 -> {
                        trx.execute(24)
                        val result = trx.resultFlag
                        // Only a flag of 95 leads to index 10; 90 and every other value go to 8.
                        if (result != 90 && result == 95) {
                            i = 10
                            continue
                        }
                        i = 8
                        continue
                    }
                    -24 -> {
                        i = 15
                        continue
                    }
                    -23 -> {
                        i = 46
                        continue
                    }
                    -22 -> {
                        trx.execute(23)
                        if (trx.resultFlag == 0) {
                            i = 45
                            continue
                        }
                    }
                    -21 -> {
                        trx.operand = 1
                        trx.execute(1)
                        trx.execute(16)
                        firstCounter = trx.resultFlag
                    }
                    -20 -> {
                        trx.operand = secondCounter
                        trx.execute(11)
                    }
                    -19 -> {
                        i = 48
                        continue
                    }
                    -18 -> {
                        i = 50
                        continue
                    }
                    -17 -> {
                        trx.execute(6)
                        if (trx.resultFlag == 0) {
                            i = 36
                            continue
                        }
                    }
                    -16 -> {
                        trx.execute(19)
                        // Throws whatever step 19 left in resultObject. A non-Throwable there
                        // gives a ClassCastException instead, and either one reaches the catch
                        // below.
                        throw trx.resultObject as Throwable
                    }
                    -15 -> {
                        i = 1
                        continue
                    }
                    -14 -> {
                        i = 28
                        continue
                    }
                    -13 -> {
                        trx.execute(18)
                        if (trx.resultFlag == 0) {
                            i = 26
                            continue
                        }
                    }
                    -12 -> {
                        trx.operand = 1
                        trx.execute(1)
                        trx.execute(16)
                        secondCounter = trx.resultFlag
                    }
                    -11 -> {
                        trx.operand = firstCounter
                        trx.execute(11)
                    }
                    -10 -> {
                        i = 17
                        continue
                    }
                    -9 -> return
                    -8 -> {
                        i = 37
                        continue
                    }
                    -7 -> {
                        // Fetches an object through steps 1 and 2 and calls onCardDetected on it,
                        // which requires step 2 to leave a CardListener in resultObject.
                        trx.operand = 1
                        trx.execute(1)
                        trx.execute(2)
                        (trx.resultObject as CardListener).onCardDetected()
                    }
                    -6 -> {
                        i = 53
                        continue
                    }
                    -5 -> {
                        i = 55
                        continue
                    }
                    -4 -> {
                        trx.execute(6)
                        if (trx.resultFlag == 0) {
                            i = 7
                            continue
                        }
                    }
                    -3 -> {
                        trx.operand = 1
                        trx.execute(1)
                        trx.execute(2)
                        // Looks up the listener of the reader that step 2 returned and hands it to
                        // step 3.
                        trx.inputObject = FeitianReader.getCardListener(trx.resultObject as FeitianReader)
                        trx.execute(3)
                    }
                    -2 -> {
                        trx.operand = 1
                        trx.execute(1)
                        trx.execute(2)
                        // Here resultObject must be an EnableReaderCallback, whose private reader
                        // becomes the input for step 3.
                        trx.inputObject = (trx.resultObject as EnableReaderCallback).reader
                        trx.execute(3)
                    }
                    -1 -> {
                        i = 12
                        continue
                    }
                }
            } catch (e: Throwable) {
                // next is i + 1, so only failures at program indices 31 to 36 are handled here;
                // others propagate out of the callback. For example, an exception while i is 33
                // gives next 34, the Throwable is stored in inputObject, step 29 runs and
                // execution resumes at index 27.
                if (next < 32 || next > 37) {
                    throw e
                }
                trx.inputObject = e
                trx.execute(29)
                i = 27
                continue
            }
            i = next
        }
    }

    companion object {
        private var dataMarker = 0
        private var encodedData: ByteArray? = null
        /**
         * onError writes secondCounter and reads firstCounter, while onCardATR reads and writes
         * both, so the callbacks exchange values through these.
         */
        private var firstCounter: Int
        private var secondCounter: Int

        init {
            // initData runs first because decode and parseProgram read encodedData; the counters
            // then start at 0 and 1.
            initData()
            firstCounter = 0
            secondCounter = 1
        }

        // Rebuilds a string from a run of encodedData starting at the given position.
        private fun decode(offset: Int, position: Short, length: Short, out: Array<Any?>) {
            // The first output byte is offset + 44 cut to its low 8 bits. Each later byte adds the
            // next table byte plus 2 to the running Int and again keeps only the low 8 bits. size
            // is length + 1, so length 16 yields 17 bytes.
            var value = offset + 44
            val size = length + 1
            val data = encodedData
            // index is incremented before each read, so the first table byte used is data[235 -
            // position]. For example, position 33 starts at data[202], and each further output
            // byte reads the next entry.
            var index = 234 - position
            val result = ByteArray(size)
            var i: Int
            if (data == null) {
                value = size + value + 2
                i = 0
            } else {
                i = 0
            }
            while (true) {
                val nextIndex = i + 1
                result[i] = value.toByte()
                index++
                if (nextIndex == size) {
                    // ISO-8859-1 maps every byte to one char, so the string's length equals size.
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                value = value + data!![index] + 2
                i = nextIndex
            }
        }

        // Splits the decoded source and turns each part into an instruction code.
        private fun parseProgram(source: String, delimiter: String): IntArray {
            val data = encodedData!!
            // Reflection resolves a class, a method name and a parameter type from decoded
            // strings, then calls that method on source with delimiter as its argument. The result
            // must be an array, one entry per instruction.
            val parts = try {
                val classSeed = (-data[3]).toByte()
                val classNameOut = arrayOfNulls<Any>(1)
                decode(classSeed.toInt(), (classSeed.toInt() and 0xf0).toShort(), (-data[35]).toShort(), classNameOut)
                val sourceClass = Class.forName(classNameOut[0] as String)
                val methodNameOut = arrayOfNulls<Any>(1)
                decode(71, 33, data[12].toShort(), methodNameOut)
                val methodName = methodNameOut[0] as String
                val paramSeed = (-data[3]).toByte()
                val paramOut = arrayOfNulls<Any>(1)
                // Same arguments as the class-name decode above, so sourceClass and paramType are
                // the same class.
                decode(paramSeed.toInt(), (paramSeed.toInt() and 0xf0).toShort(), (-data[35]).toShort(), paramOut)
                val paramType = Class.forName(paramOut[0] as String)
                sourceClass.getMethod(methodName, paramType).invoke(source, delimiter) as Array<*>
            } catch (e: Throwable) {
                // Method.invoke wraps exceptions thrown by the target in
                // InvocationTargetException, so rethrowing the cause surfaces the original
                // exception. Failures with no cause, such as a missing class, are rethrown as they
                // are.
                throw e.cause ?: e
            }
            // One int per part, in order, so the indices that the callbacks jump to are part
            // positions.
            val program = IntArray(parts.size)
            for (index in parts.indices) {
                val part = parts[index]
                program[index] = try {
                    val classSeed = (-data[3]).toByte()
                    val classPosition: Short = 29
                    // 29 AND 0x70 is 16, so this class name is decoded with length 16 into 17
                    // characters.
                    val classLength = (classPosition.toInt() and 0x70).toShort()
                    val classNameOut = arrayOfNulls<Any>(1)
                    decode(classSeed.toInt(), classPosition, classLength, classNameOut)
                    val numberClass = Class.forName(classNameOut[0] as String)
                    val parseNameOut = arrayOfNulls<Any>(1)
                    decode(74, data[1].toShort(), data[6].toShort(), parseNameOut)
                    val parseName = parseNameOut[0] as String
                    val paramSeed = (-data[3]).toByte()
                    val paramOut = arrayOfNulls<Any>(1)
                    decode(paramSeed.toInt(), (paramSeed.toInt() and 0xf0).toShort(), (-data[35]).toShort(), paramOut)
                    val paramType = Class.forName(paramOut[0] as String)
                    // The null receiver means the decoded method is called as a static method,
                    // with the part as its argument.
                    val boxed = numberClass.getMethod(parseName, paramType).invoke(null, part)
                    val valueClassSeed = (-data[3]).toByte()
                    val valueClassOut = arrayOfNulls<Any>(1)
                    // Uses the same seed, position and length as the earlier class-name decode, so
                    // valueClass is the same class as numberClass.
                    decode(valueClassSeed.toInt(), classPosition, classLength, valueClassOut)
                    val valueClass = Class.forName(valueClassOut[0] as String)
                    val valueSeed = (data[191] + 1).toByte()
                    val valuePosition = data[14].toShort()
                    val valueNameOut = arrayOfNulls<Any>(1)
                    decode(valueSeed.toInt(), valuePosition, valuePosition, valueNameOut)
                    // Calls a no-argument method on the boxed result and casts it to Int. A
                    // non-Int return throws ClassCastException, which has no cause and so is
                    // rethrown unchanged.
                    valueClass.getMethod(valueNameOut[0] as String).invoke(boxed) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            return program
        }

        /**
         * Fills the shared table that decode and parseProgram read. The companion init calls it,
         * and each later call replaces the table with an identical one.
         */
        internal fun initData() {
            encodedData = byteArrayOf(
                8, 13, 108, -62, 2, -7, 6, -10, -1, 3, -8, -1, 4, -9, 7, -11, -1, 5, -10, -1, 6, -11,
                -1, 7, -12, -1, 8, -13, -1, 9, -14, 9, -13, -1, 10, -15, 10, -14, 11, -15, -1, 2, -3, -6, 3, -3, -6, -1,
                10, -15, -1, 2, -2, -7, 3, -1, -8, 3, 0, -9, 3, 1, -10, 3, 2, -11, -1, 2, -1, -8, 3, 4, -13, -1, 2, 0,
                -9, -1, 2, 1, -10, -1, 2, 2, -11, -1, 2, 3, -12, 6, -10, -1, 3, -8, -1, 4, -9, 7, -11, 4, -4, -6, 9,
                -13, -1, 2, 4, -13, -1, 2, 5, -14, -1, 2, 6, -15, -1, 3, -4, -6, 4, -3, -7, 3, 0, -9, 4, -2, -8, -1, 3,
                -3, -7, 3, 4, -13, -1, 3, -2, -8, -1, 3, -1, -9, -1, 3, 0, -10, -1, 3, 0, -10, -1, 3, 1, -11, 4, 1, -11,
                -1, 3, 2, -12, 4, 2, -12, -1, 3, 2, -12, -1, 3, 3, -13, 4, 3, -13, -1, 3, 4, -14, 4, 4, -14, -1, 3, 4,
                -11, 19, -23, -53, 60, -13, 11, -9, -59, 35, 31, -4, -11, 3, -9, -5, -6, -5, 9, -11, 19, -23, -53, 60,
                -13, 11, -9, -59, 25, 35, 4, -17, 0, -4, 11, -23, 9, 7, -18, -24, 21, 3, 4, -32, 9, 9, 7, -18, 2, -7,
                -1, 3, -8, 10, -14, 10, -14, 5, -5, -6, -1, 4, -9, 3, -3, -6, -1, 5, -10, -1, 6, -11, 5, -4, -7, 5, -3,
                -8, 4, -2, -8, -1, 7, -12, 10, -14, 3, 2, -11, -1, 8, -13, -1, 9, -14, -1, 10, -15, -1, 10
            )
            dataMarker = 200
        }
    }
}
