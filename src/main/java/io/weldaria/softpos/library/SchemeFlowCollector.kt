/*
 * Provides a flow collector whose emit and processScheme each build an int program at call time
 * and then run it, passing every entry to the vas object from readVas and branching on the
 * negative codes that execute returns. Each class, method and field name either method resolves
 * comes from decodeString, which reads the companion's byte table, so the companion initializer
 * must have filled that table before either method runs. When vas reports -3, emit calls
 * processScheme on a collector and a scheme that vas supplies, and feeds the result back to vas.
 * processScheme then either reads wrappedValue, reports a network name to a ReaderJobCallBack, or
 * calls methods found by reflection or MethodLookup. The table, tableSeed, savedRegister and
 * resultFlag live in the companion and are shared by every instance and every call.
 */
package io.weldaria.softpos.library

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.text.TextUtils
import android.view.KeyEvent
import io.weldaria.softpos.b.MethodLookup
import java.lang.reflect.Method
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.flow.FlowCollector

internal class SchemeFlowCollector<T>(private var wrappedValue: Any?) :
    FlowCollector<Any?> {
    /**
     * Runs inside suspendCoroutineUninterceptedOrReturn, so the value returned by the -6 branch
     * decides the outcome: COROUTINE_SUSPENDED suspends the caller until the continuation is
     * resumed, and any other value completes emit at once. The continuation is handed to readVas
     * together with this collector and value.
     */
    override suspend fun emit(value: Any?): Unit =
        suspendCoroutineUninterceptedOrReturn { continuation ->
            val vas = readVas(this, value, continuation)
            // Table bytes 119 and 38 seed the two strings used as receiver and argument of the
            // reflective entries call below, so cipherTable must already be non-null here.
            val table = cipherTable
            val seedByte = table!![119]
            val keyShort = table[38].toShort()
            val receiverText =
                decodeString(seedByte.toShort(), keyShort, (keyShort.toInt() or 0x56).toShort())
            val argumentByte = table[38]
            // A lengthKey of 226 makes decodeString return one character (227 - 226 = 1), taken
            // from argumentByte + 44 without reading any further into the table.
            val argumentText =
                decodeString(argumentByte.toShort(), (argumentByte.toInt() or 0x51).toShort(), 226)
            val typeOffset: Short = 81
            // With typeOffset 81, typeLength is 81 or 0x82 = 211, so decodeString starts at
            // position 310 - 81 = 229 and yields 227 - 211 = 16 characters; the same pair names
            // both entriesClass and argumentType, which therefore load the same class.
            val typeLength = (typeOffset.toInt() or 0x82).toShort()
            // The instruction list is built from the table through reflective calls
            val program = try {
                val seed = tableSeed
                // tableSeed is 126 after initialization, so seed and 0xbf is 62;
                // converterParameter below uses the same arguments and so resolves the same class.
                val entriesClass =
                    Class.forName(decodeString((seed and 0xbf).toByte().toShort(), typeOffset, typeLength))
                val nameByte: Byte = 71
                // nameOffset is 71 - 5 = 66, and 66 or 0x9c is 222, which gives a five-character
                // method name read from position 244 onward.
                val nameOffset = (nameByte - 5).toShort()
                val entriesMethod =
                    decodeString(nameByte.toShort(), nameOffset, (nameOffset.toInt() or 0x9c).toShort())
                val argumentType =
                    Class.forName(decodeString((seed and 0xbf).toByte().toShort(), typeOffset, typeLength))
                // The method is invoked with receiverText as target and argumentText as its only
                // argument, and its result must be an array; a failed cast throws
                // ClassCastException, which the catch below rethrows unchanged.
                val entries = entriesClass.getMethod(entriesMethod, argumentType)
                    .invoke(receiverText, argumentText) as Array<*>
                // One instruction per returned entry; an empty array gives an empty program, and
                // the first program[index] read then throws ArrayIndexOutOfBoundsException.
                val instructions = IntArray(entries.size)
                for (entryIndex in entries.indices) {
                    val entry = entries[entryIndex]
                    val converterSeed = tableSeed
                    val converterByte = (converterSeed and 0xbf).toByte()
                    val converterLength: Short = 210
                    val converterClass = Class.forName(
                        decodeString(converterByte.toShort(), converterByte.toShort(), converterLength)
                    )
                    // For tableSeed 126 the masks give 126 and 0x1cb = 74 as the seed and 126 and
                    // 0xaf = 46 as the offset; invoke receives null as its target, so the named
                    // method must be static.
                    val converterName = decodeString(
                        (converterSeed and 0x1cb).toByte().toShort(),
                        (converterSeed and 0xaf).toShort(),
                        220
                    )
                    val converterParameter = Class.forName(
                        decodeString((converterSeed and 0xbf).toByte().toShort(), typeOffset, typeLength)
                    )
                    val converted =
                        converterClass.getMethod(converterName, converterParameter).invoke(null, entry)
                    val valueByte = (converterSeed and 0xbf).toByte()
                    val valueClass =
                        Class.forName(decodeString(valueByte.toShort(), valueByte.toShort(), converterLength))
                    // Negating table byte 300 gives the offset, so reading starts at 310 minus
                    // that value; lengthKey 219 gives an eight-character name.
                    val valueOffset = (-cipherTable!![300]).toShort()
                    val valueName = decodeString(61, valueOffset, 219)
                    // The named no-argument method runs on converted, and its result must be an
                    // Int; entries are converted in array order, so program indices match entry
                    // indices.
                    instructions[entryIndex] = valueClass.getMethod(valueName).invoke(converted) as Int
                }
                instructions
            } catch (e: Throwable) {
                // Unwraps the cause that Method.invoke puts in InvocationTargetException, so the
                // caller sees the underlying error; errors with no cause, such as
                // ClassNotFoundException from Class.forName, are rethrown as they are.
                throw e.cause ?: e
            }
            // Runs the instruction list through readVas
            var index = 0
            // Loops until a branch returns or throws; there is no other exit, and index must stay
            // inside program or the array read fails.
            while (true) {
                // next is captured before any branch runs, so the handler below sees index + 1 of
                // the failing instruction even if the branch already changed index.
                val next = index + 1
                try {
                    // Codes with no branch, including every non-negative one, reach the else and
                    // advance to next; jump branches set index and continue, which skips that
                    // advance.
                    when (vas.execute(program[index])) {
                        -20 -> {
                            index = 39
                            continue
                        }
                        -19 -> {
                            vas.execute(25)
                            val result = vas.testResult
                            index = 23
                            // The test reduces to result == 1: testResult 1 goes to index 10, and
                            // any other value goes to index 23.
                            if (result != 0 && result == 1) {
                                index = 10
                            }
                            continue
                        }
                        -18 -> {
                            index = 1
                            continue
                        }
                        -17 -> {
                            index = 38
                            continue
                        }
                        -16 -> {
                            // Op 20 runs, and a zero testResult jumps to 37; any other value falls
                            // through and advances. -9 below does the same with op 34 and target
                            // 21.
                            vas.execute(20)
                            if (vas.testResult == 0) {
                                index = 37
                                continue
                            }
                        }
                        -15 -> {
                            vas.intOperand = 1
                            vas.execute(2)
                            vas.execute(18)
                            // savedRegister is a companion field, so this value is seen by later
                            // -7 branches of any instance, including those in other emit calls.
                            savedRegister = vas.testResult
                        }
                        -14 -> {
                            // resultFlag starts at 1 and changes only in the -8 branch of emit.
                            vas.intOperand = resultFlag
                            vas.execute(16)
                        }
                        -13 -> {
                            vas.intOperand = 1
                            vas.execute(2)
                            vas.execute(3)
                            // The hash code of the object from vas becomes the integer operand;
                            // objectResult must be non-null or the assertion throws.
                            vas.intOperand = vas.objectResult!!.hashCode()
                            vas.execute(16)
                        }
                        -12 -> {
                            vas.execute(10)
                            // A throw from an instruction at index 23 through 27 reaches the catch
                            // below; from any other index it leaves emit. A result that is not a
                            // Throwable ends in ClassCastException instead.
                            throw vas.objectResult as Throwable
                        }
                        -11 -> {
                            index = 40
                            continue
                        }
                        -10 -> {
                            index = 42
                            continue
                        }
                        -9 -> {
                            vas.execute(34)
                            if (vas.testResult == 0) {
                                index = 21
                                continue
                            }
                        }
                        -8 -> {
                            vas.intOperand = 1
                            vas.execute(2)
                            vas.execute(18)
                            resultFlag = vas.testResult
                        }
                        -7 -> {
                            vas.intOperand = savedRegister
                            vas.execute(16)
                        }
                        -6 -> {
                            vas.execute(10)
                            // Returning from the lambda ends emit, or suspends it when the value
                            // is COROUTINE_SUSPENDED.
                            return@suspendCoroutineUninterceptedOrReturn vas.objectResult
                        }
                        -5 -> {
                            index = 28
                            continue
                        }
                        -4 -> {
                            index = 12
                            continue
                        }
                        -3 -> {
                            vas.intOperand = 3
                            vas.execute(2)
                            vas.execute(3)
                            // After operand 3 and op 2, three op 3 calls supply the receiver, the
                            // scheme and the continuation in that order; each cast fails if vas
                            // yields another type.
                            val receiver = vas.objectResult as SchemeFlowCollector<*>
                            vas.execute(3)
                            val scheme = vas.objectResult as PaymentCardScheme?
                            vas.execute(3)
                            // The value processScheme returns is handed back to vas through
                            // inputObject and op 4.
                            vas.inputObject =
                                receiver.processScheme(scheme, vas.objectResult as Continuation<in Unit>)
                            vas.execute(4)
                        }
                        -2 -> {
                            vas.intOperand = 1
                            vas.execute(2)
                            vas.execute(3)
                            vas.inputObject = vas.objectResult as PaymentCardScheme?
                            vas.execute(4)
                        }
                        -1 -> {
                            index = 6
                            continue
                        }
                        else -> {
                        }
                    }
                    index = next
                } catch (err: Throwable) {
                    // Only failures whose next is 24 through 28, meaning instructions at indices
                    // 23 to 27, are handled here; a failure at any other index leaves emit.
                    if (next < 24 || next > 28) {
                        throw err
                    }
                    // The error is handed to vas and op 39 runs before execution resumes at index
                    // 22, so indices 23 to 27 act as a guarded range whose handler starts at 22.
                    vas.inputObject = err
                    vas.execute(39)
                    index = 22
                }
            }
        }

    /**
     * Builds and runs its own program the same way emit does, but the loop has no catch, so any
     * error from execute, a cast or a reflective call ends the method. Its only normal result is
     * vas.objectResult from the -17 branch, and emit's -3 branch passes that value back to its own
     * vas.
     */
    fun processScheme(scheme: PaymentCardScheme?, continuation: Continuation<in Unit>): Any? {
        val vas = readVas(this, scheme, continuation)
        val table = cipherTable
        val seedByte = table!![119]
        val keyShort = table[38].toShort()
        // Here byte 38 is the length key and byte 119 or 0x132 is the offset, so receiverText
        // comes from another stretch of the table; argumentText is built as in emit.
        val receiverText =
            decodeString(seedByte.toShort(), (seedByte.toInt() or 0x132).toShort(), keyShort)
        val argumentByte = table[38]
        val argumentText =
            decodeString(argumentByte.toShort(), (argumentByte.toInt() or 0x51).toShort(), 226)
        val typeOffset: Short = 81
        val typeLength = (typeOffset.toInt() or 0x82).toShort()
        // The instruction list is built from the table through reflective calls
        val program = try {
            val seed = tableSeed
            val entriesClass =
                Class.forName(decodeString((seed and 0xbf).toByte().toShort(), typeOffset, typeLength))
            val nameByte: Byte = 71
            val nameOffset = (nameByte - 5).toShort()
            val entriesMethod =
                decodeString(nameByte.toShort(), nameOffset, (nameOffset.toInt() or 0x9c).toShort())
            val argumentType =
                Class.forName(decodeString((seed and 0xbf).toByte().toShort(), typeOffset, typeLength))
            val entries = entriesClass.getMethod(entriesMethod, argumentType)
                .invoke(receiverText, argumentText) as Array<*>
            val instructions = IntArray(entries.size)
            for (entryIndex in entries.indices) {
                val entry = entries[entryIndex]
                val converterSeed = tableSeed
                val converterByte = (converterSeed and 0xbf).toByte()
                val converterLength: Short = 210
                val converterClass = Class.forName(
                    decodeString(converterByte.toShort(), converterByte.toShort(), converterLength)
                )
                val converterName = decodeString(
                    (converterSeed and 0x1cb).toByte().toShort(),
                    (converterSeed and 0xaf).toShort(),
                    220
                )
                val converterParameter = Class.forName(
                    decodeString((converterSeed and 0xbf).toByte().toShort(), typeOffset, typeLength)
                )
                val converted =
                    converterClass.getMethod(converterName, converterParameter).invoke(null, entry)
                val valueByte = (converterSeed and 0xbf).toByte()
                val valueClass =
                    Class.forName(decodeString(valueByte.toShort(), valueByte.toShort(), converterLength))
                val valueOffset = (-cipherTable!![300]).toShort()
                val valueName = decodeString(61, valueOffset, 219)
                instructions[entryIndex] = valueClass.getMethod(valueName).invoke(converted) as Int
            }
            instructions
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // Runs the instruction list through readVas
        var index = 0
        while (true) {
            val next = index + 1
            // As in emit, codes with no branch advance to next; this program and its codes are
            // separate from emit's, so a code number here has no link to the same number in emit.
            when (vas.execute(program[index])) {
                -31 -> {
                    index = 64
                    continue
                }
                -30 -> {
                    vas.execute(25)
                    // Op 25 is followed by a comparison with fixed values: testResult 28 goes to
                    // index 47, and any other value goes to index 14.
                    if (vas.testResult != 28) {
                        index = 14
                        continue
                    }
                    index = 47
                    continue
                }
                -29 -> {
                    index = 59
                    continue
                }
                -28 -> {
                    vas.execute(25)
                    // A testResult of 49 goes to index 8, and every other value goes to index 19.
                    if (vas.testResult != 49) {
                        index = 19
                        continue
                    }
                    index = 8
                    continue
                }
                -27 -> {
                    index = 12
                    continue
                }
                -26 -> {
                    index = 58
                    continue
                }
                -25 -> {
                    // A zero testResult jumps to 57; any other value falls through to the next
                    // instruction. -22 below does the same with target 45.
                    vas.execute(20)
                    if (vas.testResult == 0) {
                        index = 57
                        continue
                    }
                }
                -24 -> {
                    index = 33
                    continue
                }
                -23 -> {
                    index = 46
                    continue
                }
                -22 -> {
                    vas.execute(20)
                    if (vas.testResult == 0) {
                        index = 45
                        continue
                    }
                }
                -21 -> {
                    vas.intOperand = 1
                    vas.execute(2)
                    vas.execute(18)
                    // Writes the shared savedRegister, which emit's -15 branch also writes and
                    // emit's -7 branch reads.
                    savedRegister = vas.testResult
                }
                -20 -> {
                    // Reads resultFlag, which only emit's -8 branch changes after initialization.
                    vas.intOperand = resultFlag
                    vas.execute(16)
                }
                -19 -> {
                    index = 21
                    continue
                }
                -18 -> {
                    index = 1
                    continue
                }
                -17 -> {
                    vas.execute(10)
                    // The only normal exit from processScheme; the caller receives whatever object
                    // vas holds.
                    return vas.objectResult
                }
                -16 -> {
                    val fieldTable = cipherTable
                    val classByte = fieldTable!![299]
                    // The class and field names come from table bytes 299, 273 and 18. getField
                    // finds only public fields, and get(null) reads the field statically, so an
                    // instance field makes it throw.
                    val ownerClass = Class.forName(
                        decodeString(classByte.toShort(), (classByte.toInt() and 0x51).toShort(), 216)
                    )
                    val nameByte = fieldTable[273]
                    val nameOffset = fieldTable[18].toShort()
                    vas.inputObject =
                        ownerClass.getField(decodeString(nameByte.toShort(), nameOffset, 219)).get(null)
                    vas.execute(4)
                }
                -15 -> {
                    index = 26
                    continue
                }
                -14 -> {
                    index = 29
                    continue
                }
                -13 -> {
                    vas.intOperand = 2
                    vas.execute(2)
                    vas.execute(3)
                    // vas supplies a ReaderJobCallBack and then the network name as a String;
                    // onPaymentNetwork receives that name, and nothing is handed back to vas.
                    val port = vas.objectResult as ReaderJobCallBack
                    vas.execute(3)
                    port.onPaymentNetwork(vas.objectResult as String)
                }
                -12 -> {
                    index = 17
                    continue
                }
                -11 -> {
                    index = 37
                    continue
                }
                -10 -> {
                    vas.intOperand = 1
                    vas.execute(2)
                    vas.execute(3)
                    val target = vas.objectResult
                    val result = try {
                        val seed = tableSeed
                        // For tableSeed 126 the masks give 62 as the class seed and 66 as the
                        // method seed; the method found takes no arguments and runs on target.
                        val ownerClass =
                            Class.forName(decodeString((seed and 0xbf).toByte().toShort(), 33, 213))
                        val nameOffset = cipherTable!![232].toShort()
                        ownerClass.getMethod(
                            decodeString(
                                (seed and 0x1c3).toByte().toShort(),
                                nameOffset,
                                (nameOffset.toInt() or 0xcb).toShort()
                            )
                        ).invoke(target)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    vas.inputObject = result
                    vas.execute(4)
                }
                -9 -> {
                    index = 65
                    continue
                }
                -8 -> {
                    index = 67
                    continue
                }
                -7 -> {
                    // -7 and -4 both run op 5 and jump when testResult is zero; the explicit index
                    // = next has the same effect as the shared advance at the end of the loop.
                    vas.execute(5)
                    if (vas.testResult == 0) {
                        index = 11
                        continue
                    }
                    index = next
                    continue
                }
                -6 -> {
                    index = 60
                    continue
                }
                -5 -> {
                    index = 62
                    continue
                }
                -4 -> {
                    vas.execute(5)
                    if (vas.testResult == 0) {
                        index = 7
                        continue
                    }
                    index = next
                    continue
                }
                -3 -> {
                    vas.intOperand = 1
                    vas.execute(2)
                    vas.execute(3)
                    val target = vas.objectResult
                    val result = try {
                        // lookupMethod is tried first with a fixed key; only when it yields null
                        // does the code compute resolveMethod's arguments from platform calls and
                        // cast the returned object to Method.
                        var method: Any? = MethodLookup.lookupMethod(19490931)
                        if (method == null) {
                            val maxVolume = AudioTrack.getMaxVolume()
                            method = MethodLookup.resolveMethod(
                                4692 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                                (44116 - (KeyEvent.getMaxKeyCode() shr 16)).toChar(),
                                41 - TextUtils.lastIndexOf("", '0', 0, 0),
                                -1780950728,
                                false,
                                "rs_a905a8c4",
                                arrayOf(
                                    MethodLookup.lookupClass(
                                        ImageFormat.getBitsPerPixel(0) + 4692,
                                        (44116 - Color.alpha(0)).toChar(),
                                        TextUtils.indexOf("", '0') + 43
                                    ) as Class<*>
                                )
                            )
                        }
                        (method as Method).invoke(null, target)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    vas.inputObject = result
                    vas.execute(4)
                }
                -2 -> {
                    vas.intOperand = 1
                    vas.execute(2)
                    vas.execute(3)
                    // Reads wrappedValue from the collector that vas supplies, which need not be
                    // this instance.
                    vas.inputObject = (vas.objectResult as SchemeFlowCollector<*>).wrappedValue
                    vas.execute(4)
                }
                -1 -> {
                    index = 23
                    continue
                }
                else -> {
                }
            }
            // Reached only by branches that neither jumped nor returned, so control moves on to
            // the next instruction.
            index = next
        }
    }

    /**
     * Initialized once when the class loads and shared by all instances, with no synchronization
     * around the reads and writes in emit and processScheme.
     */
    companion object {
        /**
         * Every name the class resolves is read from this table, and the indices read directly
         * (18, 38, 119, 232, 273, 299, 300) must lie within it.
         */
        private var cipherTable: ByteArray? = null
        /**
         * Base for the masks 0xbf, 0xaf, 0x1cb and 0x1c3 that produce decode seeds and offsets, so
         * changing it changes every name built from them.
         */
        private var tableSeed = 0
        /**
         * Written by emit's -15 and processScheme's -21 branches, and read by emit's -7 branch.
         */
        private var savedRegister = 0
        /**
         * Written only by emit's -8 branch, and read by -14 in emit and -20 in processScheme.
         */
        private var resultFlag = 0

        init {
            tableSeed = 0
            // Order matters: initCipherTable overwrites the 0 set just before with 126, so after
            // init tableSeed is 126, savedRegister 0 and resultFlag 1.
            initCipherTable()
            savedRegister = 0
            resultFlag = 1
        }

        // Rebuilds a string from the running differences stored in the table
        private fun decodeString(seed: Short, offset: Short, lengthKey: Short): String {
            // position is incremented before each table read, so the first byte consumed is at 311
            // - offset; for offset 81 that is index 230.
            var position = 310 - offset
            // lengthKey 226 gives one character and 211 gives sixteen; a lengthKey of 227 or more
            // leaves length zero or negative, which fails at bytes[0] or when the array is
            // created.
            val length = 227 - lengthKey
            val table = cipherTable
            // The first output byte is seed + 44, cut to a byte when stored.
            var current = seed + 44
            val bytes = ByteArray(length)
            // With no table, the first byte comes from position instead, and any longer string
            // then stops at table!! with NullPointerException.
            if (table == null) {
                current = position + -current - 1
            }
            var written = 0
            while (true) {
                position++
                val nextWritten = written + 1
                // Only the low eight bits are kept, and ISO-8859-1 maps each byte to the character
                // with the same code, 0 to 255.
                bytes[written] = current.toByte()
                if (nextWritten == length) {
                    return String(bytes, Charsets.ISO_8859_1)
                }
                // Each later byte is the previous value minus the table byte minus one; for
                // example, a previous value of 100 and a table byte of 5 give 94.
                current = current + -table!![position] - 1
                written = nextWritten
            }
        }

        /**
         * Fills the shared table that every decodeString call reads, then sets tableSeed to 126,
         * the base for every masked seed in the class.
         */
        private fun initCipherTable() {
            cipherTable = byteArrayOf(68, -28, -128, 79, -5, 4, -6, 4, -2, -6, 5, -2, -7, 6, -11, 9, -2, -8, 7, -2, -9, 8,
                -2, -10, 9, -12, 10, -2, -11, 10, -2, -12, 11, -2, -13, 12, -2, -5, 0, 3, -2, -5, -1, 4, -13, 11, -14,
                12, -2, -5, -2, 5, -2, -5, -3, 6, -2, -5, -4, 7, -13, 11, -2, -5, -5, 8, -2, -5, -6, 9, -2, -5, -7, 10,
                -6, -1, 4, -6, -2, 5, -2, -5, -8, 11, -6, -3, 6, -13, 11, -2, -5, -9, 12, -6, -4, 7, -6, -5, 8, -13, 11,
                -2, -5, -9, 12, -6, -4, 7, -6, -5, 8, -13, 11, -2, -5, -2, 5, -2, -6, 1, 3, -6, -7, 10, -6, -9, 12, -2,
                -6, 0, 4, -6, -4, 7, -7, 0, 4, -2, -6, -1, 5, -2, -6, -2, 6, -2, -6, -3, 7, -2, -6, -3, 7, -2, -6, 1, 3,
                -7, -1, 5, -7, -2, 6, -7, -3, 7, -6, -9, 12, -2, -6, 0, 4, -6, -4, 7, -7, 0, 4, -2, -6, -4, 8, -2, -6,
                -5, 9, -2, -6, -6, 10, -2, -6, -6, 10, -2, -6, -7, 11, -7, -5, 9, -2, -6, -8, 12, -7, -6, 10, -2, -6,
                -8, 12, -2, -7, 2, 3, -7, -7, 11, -2, -7, 1, 4, -7, -8, 12, -2, -7, 1, 8, -22, 20, 50, -63, 10, -14, 6,
                56, -38, -34, 1, 8, -6, 6, 2, 3, 2, -12, 8, -22, 20, 50, -63, 10, -14, 6, 56, -28, -38, -7, 14, -3, 1,
                -14, 20, -12, -10, 15, 21, -24, -6, -7, 29, -12, -12, -10, 15, 8, -22, 20, 50, -63, 10, -14, 6, 56, -24,
                -42, -8, 7, 12, -13, 7, -5, -6, 7, 2, -6, 63, -40, -26, 4, -12, -6, -6, -2, 18, -14, 10, -3, -5, 4, -8,
                2, 3, -2, -6, 5, -8, 1, 4, -2, -7, 6, -2, -8, 7, -6, -4, 7, -6, -5, 8, -13, 11, -2, -9, 8, -8, 0, 5, -2,
                -10, 9, -2, -11, 10, -8, -1, 6, -7, -2, 6, -7, -3, 7, -6, -9, 12, -2, -12, 11, -6, -5, 8, -2, -13, 12,
                -2, -5, 0, 3, -2, -5, -1, 4, -2, -5, -2, 5, -8, 0, 5, -14, 12, -2, -5, -3, 6, -13, 11, -2, -10, 9, -2,
                -5, -4, 7, -8, -3, 8, -7, -2, 6, -8, -4, 9, -7, 0, 4, -2, -5, -5, 8, -6, -5, 8, -2, -5, -6, 9, -2, -5,
                -7, 10, -2, -5, -8, 11, -2, -5, -8, 11, -2, -5, -9, 12, -8, -5, 10, -2, -6, 1, 3, -8, -6, 11, -2, -6, 1)
            tableSeed = 126
        }
    }
}
