package io.weldaria.softpos.kernelsdk.nfcreaders.readers

import android.content.Context
import android.graphics.Color
import androidx.appcompat.app.AlertDialog
import io.weldaria.softpos.kernelsdk.`KernelCrashReporting$createSentry7$1`
import io.weldaria.softpos.kernelsdk.nfcreaders.CardListener
import io.weldaria.softpos.kernelsdk.nfcreaders.NfcReader
import io.weldaria.softpos.kernelsdk.nfcreaders.readers.mockcards.IMockCard
import io.weldaria.softpos.kernelsdk.nfcreaders.readers.mockcards.MockMasterCard
import io.weldaria.softpos.kernelsdk.nfcreaders.readers.mockcards.MockVisaCard
import io.weldaria.softpos.kernelsdk.nfcreaders.readers.mockcards.MockVisaMadaCard
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import reader.InternalReaderonCardDataRetrieved1

/**
 * NfcReader whose readerName is decoded when it is built. Key schedule, byte table and counters
 * are shared by every instance through the companion.
 */
class MockReader(context: Context) : NfcReader {

    private var dialog: AlertDialog? = null
    private var mockCard: IMockCard? = null
    private var listener: CardListener? = null

    @JvmField
    var readerName: String

    private var scope: CoroutineScope

    init {
        val encodedName = intArrayOf(-244470689, 1160114875, 204410280, 1289349665, -601235112, -1470400777)
        // Color.argb with all-zero components packs to 0, so nameLength is 10. The six encoded
        // ints hold twelve chars, and decryptString keeps the first ten.
        val nameLength = 10 - Color.argb(0, 0, 0, 0)
        val out = arrayOfNulls<Any>(1)
        decryptString(encodedName, nameLength, out)
        // intern() returns the pooled instance, so equal reader names share one String object.
        readerName = (out[0] as String).intern()
        // Coroutines launched in this scope run on the shared Dispatchers.Default pool, not the
        // main thread.
        scope = CoroutineScope(Dispatchers.Default)
    }

    companion object {
        private var decodeCounter = 0
        private var decodeCounterSeed = 1
        private var keySchedule: IntArray? = null
        private var stringTable: ByteArray? = null
        private var stringOffset = 0
        private var initCounter = 0
        private var initCounterSeed = 0
        private var vmCounter = 0
        private var vmCounterSeed = 0
        private var mockCards: List<IMockCard>

        /**
         * The companion initializer runs before any constructor. This guarantees keySchedule and
         * stringTable are set before decryptString or decodeString reads them.
         */
        init {
            stringOffset = 0
            initKeySchedule()
            initCounter = 0
            initCounterSeed = 1
            vmCounter = 0
            vmCounterSeed = 1
            initStringTable()
            // List order is fixed here: Visa, then Visa Mada, then MasterCard.
            mockCards = listOf(MockVisaCard(), MockVisaMadaCard(), MockMasterCard())
            val step = initCounterSeed + 73
            // With initCounterSeed just set to 1, step is 74, so initCounter becomes 74.
            initCounter = step % 128
            val parity = step % 2
        }

        // Picks one of the two accessors through an opaque predicate over the arguments.
        @JvmStatic
        fun dispatch(first: Int, second: Int, third: Int, fourth: Int, args: Array<Any?>, fifth: Int, sixth: Int): Any? {
            // All products and sums are Int and wrap modulo 2^32. Widening any term to Long would
            // change the comparison below and so the branch taken.
            val notEither = (fifth or third).inv()
            val nand = first.inv() or third.inv()
            val mask = nand.inv() or fifth
            val mixed = (third or first).inv() or (fifth.inv() or first).inv() or (nand or fifth).inv()
            val sum = first + fifth + fourth + -101282902 * sixth + -829309908 * second
            val sumSquared = sum * sum
            val weighted = first * 1745018779 + 1790267665 + fifth * 1745018779 + notEither * -58 + mask * -116 +
                    mixed * 58 + fourth * 1745018721 + sixth * -1587019414 + second * -1871011668 +
                    sumSquared * 1017511936
            // Only a value of exactly 1 reaches applyListener. Every other result goes to
            // readDialog.
            if (first * 42798203 - 224002048 + 42798203 * fifth + -1233194106 * notEither + 1828579084 * mask +
                1233194106 * mixed + -1190395904 * fourth + 1710751744 * sixth + -1643118592 * second +
                -1134166016 * sumSquared + weighted * weighted * -1139146752 != 1
            ) {
                return readDialog(args)
            }
            return applyListener(args)
        }

        // Decrypts a string packed two chars per int with a 16-round Feistel cipher over the key schedule.
        private fun decryptString(data: IntArray, length: Int, out: Array<Any?>) {
            val zero = 2 % 2
            // Holds index, left and right for the whole call, and is passed to combine and advance
            // so they work on the same block state.
            val state = InternalReaderonCardDataRetrieved1()
            val block = CharArray(4)
            // Each Int carries two 16-bit chars, so the output buffer is twice the input length.
            val chars = CharArray(data.size * 2)
            // Builds an unmasked copy of the key schedule. The shared keySchedule array is left in
            // its masked form.
            var keys = keySchedule
            if (keys != null) {
                val count = keys.size
                val decoded = IntArray(count)
                for (k in 0 until count) {
                    val step = decodeCounterSeed + 7
                    decodeCounter = step % 128
                    val parity = step % 2
                    decoded[k] = MockVisaCard.unmaskKey(keys[k])
                }
                keys = decoded
            }
            // Throws NullPointerException if keySchedule was never initialized.
            val size = keys!!.size
            val roundKeys = IntArray(size)
            var sourceKeys = keySchedule
            if (sourceKeys != null) {
                val count = sourceKeys.size
                val decoded = IntArray(count)
                for (k in 0 until count) {
                    val step = decodeCounter + 69
                    decodeCounterSeed = step % 128
                    val parity = step % 2
                    decoded[k] = MockVisaCard.unmaskKey(sourceKeys[k])
                }
                sourceKeys = decoded
            }
            // roundKeys is a per-call copy, so the key reordering below never reaches keySchedule.
            // The rounds read indices 0..15 and the final whitening reads 16 and 17, so the
            // schedule needs at least 18 entries.
            System.arraycopy(sourceKeys, 0, roundKeys, 0, size)
            state.index = 0
            // Each block reads data[index] and data[index + 1] and writes four chars starting at
            // chars[index * 2].
            while (state.index < data.size) {
                val step = decodeCounter + 87
                decodeCounterSeed = step % 128
                val parity = step % 2
                // toChar keeps only the low 16 bits, so the sign fill from shr is discarded. For
                // example, 0x12345678 splits into 0x1234 and 0x5678.
                block[0] = (data[state.index] shr 16).toChar()
                block[1] = data[state.index].toChar()
                block[2] = (data[state.index + 1] shr 16).toChar()
                block[3] = data[state.index + 1].toChar()
                // Rejoining the two halves rebuilds the original Int, so left equals data[index]
                // and right equals data[index + 1].
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                // This call is paired with the one after the rounds. Removing either one changes
                // the key order the next block starts from.
                InternalReaderonCardDataRetrieved1.reverseKeys(roundKeys)
                var round = 0
                while (round < 16) {
                    val roundStep = decodeCounterSeed + 19
                    decodeCounter = roundStep % 128
                    if (roundStep % 2 != 0) {
                        state.left = state.left xor roundKeys[round]
                        val mixed = `KernelCrashReporting$createSentry7$1`.combine(
                            state,
                            InternalReaderonCardDataRetrieved1.roundFunction(state.left), state,
                            state
                        )
                        state.left = state.right
                        state.right = mixed
                        round += 70
                        continue
                    }
                    state.left = state.left xor roundKeys[round]
                    val mixed = `KernelCrashReporting$createSentry7$1`.combine(
                        state,
                        InternalReaderonCardDataRetrieved1.roundFunction(state.left), state,
                        state
                    )
                    state.left = state.right
                    state.right = mixed
                    round++
                }
                // Swaps the halves back after the last round, then whitens right with key 16 and
                // left with key 17.
                val swap = state.left
                state.left = state.right
                state.right = swap
                state.right = state.right xor roundKeys[16]
                state.left = state.left xor roundKeys[17]
                val leftOut = state.left
                val rightOut = state.right
                // Uses ushr where the packing step used shr. The result is the same, because
                // toChar drops the upper bits either way.
                block[0] = (state.left ushr 16).toChar()
                block[1] = state.left.toChar()
                block[2] = (state.right ushr 16).toChar()
                block[3] = state.right.toChar()
                InternalReaderonCardDataRetrieved1.reverseKeys(roundKeys)
                chars[state.index * 2] = block[0]
                chars[state.index * 2 + 1] = block[1]
                chars[state.index * 2 + 2] = block[2]
                chars[state.index * 2 + 3] = block[3]
                InternalReaderonCardDataRetrieved1.advance(state, state)
            }
            // Chars past length are dropped, so length must not exceed data.size * 2.
            out[0] = String(chars, 0, length)
        }

        // Opcode interpreter: the program is parsed from a decoded string; case -2 stores the listener on the reader.
        private fun applyListener(args: Array<Any?>): Any? {
            var pc = 0
            // args[0] must be a MockReader or null, and args[1] a CardListener or null. Anything
            // else throws ClassCastException before the program runs.
            val reader = args[0] as MockReader?
            val listener = args[1] as CardListener?
            val machine = InternalReaderonMessageSet1(reader, listener)
            val table = stringTable!!
            val receiverSeed = table[102]
            val receiverOut = arrayOfNulls<Any>(1)
            decodeString(receiverSeed, (receiverSeed.toInt() or 0x38c).toShort().toInt(), 1106, receiverOut)
            val opcodeText = receiverOut[0] as String
            val argumentSeed = table[45]
            val sharedOffsetKey: Short = 1936
            val argumentOut = arrayOfNulls<Any>(1)
            decodeString(argumentSeed, (argumentSeed.toInt() or 0x3f3).toShort().toInt(), sharedOffsetKey.toInt(), argumentOut)
            val splitArgument = argumentOut[0] as String
            lateinit var failure: Throwable
            // This single-pass loop exists only so a labeled break can jump from a parse failure
            // to the rethrow at the end.
            block@ do {
                var classLengthKey: Short = 0
                // A method found by decoded class and method names is invoked reflectively on
                // opcodeText with one argument. Its result must be an Array, or the cast fails
                // into the catch.
                val parts: Array<Any?> = try {
                    val splitArgs = arrayOf<Any?>(splitArgument)
                    val classSeed = table[1072]
                    classLengthKey = 996
                    val classOut = arrayOfNulls<Any>(1)
                    decodeString(classSeed, classLengthKey.toInt(), sharedOffsetKey.toInt(), classOut)
                    val textClass = Class.forName(classOut[0] as String)
                    val methodSeed = (-table[1183]).toByte()
                    val methodOut = arrayOfNulls<Any>(1)
                    decodeString(methodSeed, (methodSeed.toInt() or 0x3a8).toShort().toInt(), 1921, methodOut)
                    val splitName = methodOut[0] as String
                    val paramTypes = arrayOfNulls<Class<*>>(1)
                    val paramSeed = table[1072]
                    val paramOut = arrayOfNulls<Any>(1)
                    decodeString(paramSeed, classLengthKey.toInt(), sharedOffsetKey.toInt(), paramOut)
                    paramTypes[0] = Class.forName(paramOut[0] as String)
                    textClass.getMethod(splitName, *paramTypes).invoke(opcodeText, *splitArgs) as Array<Any?>
                } catch (thrown: Throwable) {
                    failure = thrown
                    break@block
                }
                // Each part becomes an Int through two reflective calls: a static parse on the
                // part, then an unboxing method on the result.
                val opcodes = IntArray(parts.size)
                var index = 0
                while (true) {
                    if (index < parts.size) {
                        val part = parts[index]
                        val intValue: Int = try {
                            val valueArgs = arrayOf(part)
                            val valueTable = stringTable!!
                            val parserClassSeed = valueTable[1072]
                            val offset = stringOffset
                            val valueOffsetKey: Short = 1917
                            val parserClassOut = arrayOfNulls<Any>(1)
                            decodeString(parserClassSeed, (offset or 0x302).toShort().toInt(), valueOffsetKey.toInt(), parserClassOut)
                            val parserClass = Class.forName(parserClassOut[0] as String)
                            val parseSeed = (valueTable[1379] + 1).toByte()
                            val parseOut = arrayOfNulls<Any>(1)
                            decodeString(parseSeed, (offset or 0x30c).toShort().toInt(), 1901, parseOut)
                            val parseName = parseOut[0] as String
                            val paramTypes = arrayOfNulls<Class<*>>(1)
                            val paramSeed = valueTable[1072]
                            val paramOut = arrayOfNulls<Any>(1)
                            decodeString(paramSeed, classLengthKey.toInt(), sharedOffsetKey.toInt(), paramOut)
                            paramTypes[0] = Class.forName(paramOut[0] as String)
                            val boxed = parserClass.getMethod(parseName, *paramTypes).invoke(null, *valueArgs)
                            val boxedClassSeed = valueTable[1072]
                            val boxedClassOut = arrayOfNulls<Any>(1)
                            decodeString(boxedClassSeed, (offset or 0x302).toShort().toInt(), valueOffsetKey.toInt(), boxedClassOut)
                            val boxedClass = Class.forName(boxedClassOut[0] as String)
                            val unboxSeed = valueTable[1081]
                            val unboxOut = arrayOfNulls<Any>(1)
                            decodeString(unboxSeed, 1004, 1895, unboxOut)
                            boxedClass.getMethod(unboxOut[0] as String).invoke(boxed) as Int
                        } catch (thrown: Throwable) {
                            failure = thrown
                            // Leaves the parsing loop with failure set. Control falls out of the
                            // single-pass block and reaches the throw at the end.
                            break
                        }
                        opcodes[index] = intValue
                        index++
                        pc = 0
                        continue
                    }
                    // This loop exits only through the -5 return or an exception. Any unlisted
                    // result code just advances pc by one.
                    while (true) {
                        val next = pc + 1
                        try {
                            // A jump to a pc outside opcodes throws
                            // ArrayIndexOutOfBoundsException. That exception escapes unless next
                            // is 24..28.
                            when (machine.execute(opcodes[pc])) {
                                -14 -> {
                                    pc = 28
                                    continue
                                }
                                -13 -> {
                                    machine.execute(71)
                                    if (machine.intResult != 65) {
                                        pc = 21
                                        continue
                                    }
                                    pc = 1
                                    continue
                                }
                                -12 -> {
                                    machine.intRegister = 1
                                    machine.execute(3)
                                    machine.execute(4)
                                    // Only the hash of objectResult is handed back to the machine,
                                    // never the object itself.
                                    machine.intRegister = machine.objectResult.hashCode()
                                    machine.execute(7)
                                }
                                -11 -> {
                                    machine.execute(15)
                                    throw machine.objectResult as Throwable
                                }
                                -10 -> {
                                    pc = 29
                                    continue
                                }
                                -9 -> {
                                    pc = 31
                                    continue
                                }
                                -8 -> {
                                    machine.execute(55)
                                    if (machine.intResult == 0) {
                                        pc = 19
                                        continue
                                    }
                                }
                                -7 -> {
                                    machine.intRegister = 1
                                    machine.execute(3)
                                    machine.execute(6)
                                    vmCounterSeed = machine.intResult
                                }
                                -6 -> {
                                    machine.intRegister = vmCounter
                                    machine.execute(7)
                                }
                                -5 -> return null
                                -4 -> {
                                    pc = 10
                                    continue
                                }
                                -3 -> {
                                    pc = 8
                                    continue
                                }
                                -2 -> {
                                    machine.intRegister = 2
                                    machine.execute(3)
                                    machine.execute(4)
                                    val target = machine.objectResult as MockReader
                                    machine.execute(4)
                                    // objectResult is read through execute(4) twice. The first
                                    // value must be a MockReader and the second a CardListener or
                                    // null. A wrong type raises ClassCastException, which the
                                    // handler range below may catch.
                                    target.listener = machine.objectResult as CardListener?
                                }
                                -1 -> {
                                    pc = 5
                                    continue
                                }
                                else -> {
                                }
                            }
                            pc = next
                        } catch (thrown: Throwable) {
                            // Acts as a handler range: only instructions whose successor is 24..28
                            // are caught. The throwable goes to the machine through opcode 79, and
                            // execution resumes at pc 20. All other failures propagate.
                            if (next < 24 || next > 28) {
                                throw thrown
                            }
                            machine.objectRegister = thrown
                            machine.execute(79)
                            pc = 20
                        }
                    }
                }
            } while (false)
            // Reflective invoke wraps the target's exception, so the underlying cause is rethrown
            // when present. Otherwise the caught throwable itself is thrown.
            val cause = failure.cause
            if (cause != null) {
                throw cause
            }
            throw failure
        }

        // Opcode interpreter: the program is parsed from a decoded string; case -5 returns the reader's dialog.
        private fun readDialog(args: Array<Any?>): Any? {
            var pc = 0
            // args[0] must be a MockReader or null, or the cast throws before the program runs.
            val reader = args[0] as MockReader?
            val machine = InternalReaderonMessageSet1(reader)
            val table = stringTable!!
            val receiverSeed = table[102]
            val receiverOffsetKey = table[45].toShort()
            val receiverOut = arrayOfNulls<Any>(1)
            decodeString(receiverSeed, 878, receiverOffsetKey.toInt(), receiverOut)
            val opcodeText = receiverOut[0] as String
            val argumentSeed = table[45]
            val sharedOffsetKey: Short = 1936
            val argumentOut = arrayOfNulls<Any>(1)
            decodeString(argumentSeed, (argumentSeed.toInt() or 0x3f3).toShort().toInt(), sharedOffsetKey.toInt(), argumentOut)
            val splitArgument = argumentOut[0] as String
            lateinit var failure: Throwable
            block@ do {
                var classLengthKey: Short = 0
                // Same reflective call as in applyListener. Only the receiver string differs,
                // because it is decoded here with fixed keys 878 and table[45].
                val parts: Array<Any?> = try {
                    val splitArgs = arrayOf<Any?>(splitArgument)
                    val classSeed = table[1072]
                    classLengthKey = 996
                    val classOut = arrayOfNulls<Any>(1)
                    decodeString(classSeed, classLengthKey.toInt(), sharedOffsetKey.toInt(), classOut)
                    val textClass = Class.forName(classOut[0] as String)
                    val methodSeed = (-table[1183]).toByte()
                    val methodOut = arrayOfNulls<Any>(1)
                    decodeString(methodSeed, (methodSeed.toInt() or 0x3a8).toShort().toInt(), 1921, methodOut)
                    val splitName = methodOut[0] as String
                    val paramTypes = arrayOfNulls<Class<*>>(1)
                    val paramSeed = table[1072]
                    val paramOut = arrayOfNulls<Any>(1)
                    decodeString(paramSeed, classLengthKey.toInt(), sharedOffsetKey.toInt(), paramOut)
                    paramTypes[0] = Class.forName(paramOut[0] as String)
                    textClass.getMethod(splitName, *paramTypes).invoke(opcodeText, *splitArgs) as Array<Any?>
                } catch (thrown: Throwable) {
                    failure = thrown
                    break@block
                }
                val opcodes = IntArray(parts.size)
                var index = 0
                while (true) {
                    if (index < parts.size) {
                        val part = parts[index]
                        val intValue: Int = try {
                            val valueArgs = arrayOf(part)
                            val valueTable = stringTable!!
                            val parserClassSeed = valueTable[1072]
                            val offset = stringOffset
                            val valueOffsetKey: Short = 1917
                            val parserClassOut = arrayOfNulls<Any>(1)
                            decodeString(parserClassSeed, (offset or 0x302).toShort().toInt(), valueOffsetKey.toInt(), parserClassOut)
                            val parserClass = Class.forName(parserClassOut[0] as String)
                            val parseSeed = (valueTable[1379] + 1).toByte()
                            val parseOut = arrayOfNulls<Any>(1)
                            decodeString(parseSeed, (offset or 0x30c).toShort().toInt(), 1901, parseOut)
                            val parseName = parseOut[0] as String
                            val paramTypes = arrayOfNulls<Class<*>>(1)
                            val paramSeed = valueTable[1072]
                            val paramOut = arrayOfNulls<Any>(1)
                            decodeString(paramSeed, classLengthKey.toInt(), sharedOffsetKey.toInt(), paramOut)
                            paramTypes[0] = Class.forName(paramOut[0] as String)
                            val boxed = parserClass.getMethod(parseName, *paramTypes).invoke(null, *valueArgs)
                            val boxedClassSeed = valueTable[1072]
                            val boxedClassOut = arrayOfNulls<Any>(1)
                            decodeString(boxedClassSeed, (offset or 0x302).toShort().toInt(), valueOffsetKey.toInt(), boxedClassOut)
                            val boxedClass = Class.forName(boxedClassOut[0] as String)
                            val unboxSeed = valueTable[1081]
                            val unboxOut = arrayOfNulls<Any>(1)
                            decodeString(unboxSeed, 1004, 1895, unboxOut)
                            boxedClass.getMethod(unboxOut[0] as String).invoke(boxed) as Int
                        } catch (thrown: Throwable) {
                            failure = thrown
                            break
                        }
                        opcodes[index] = intValue
                        index++
                        pc = 0
                        continue
                    }
                    // This loop exits only through the -5 return or an exception. Unlisted result
                    // codes advance pc by one.
                    while (true) {
                        val next = pc + 1
                        try {
                            when (machine.execute(opcodes[pc])) {
                                -18 -> {
                                    pc = 35
                                    continue
                                }
                                -17 -> {
                                    machine.execute(71)
                                    if (machine.intResult != 51) {
                                        pc = 7
                                        continue
                                    }
                                    pc = 20
                                    continue
                                }
                                -16 -> {
                                    pc = 1
                                    continue
                                }
                                -15 -> {
                                    pc = 34
                                    continue
                                }
                                -14 -> {
                                    machine.execute(55)
                                    if (machine.intResult == 0) {
                                        pc = 33
                                        continue
                                    }
                                }
                                -13 -> {
                                    machine.intRegister = 1
                                    machine.execute(3)
                                    machine.execute(6)
                                    vmCounterSeed = machine.intResult
                                }
                                -12 -> {
                                    machine.intRegister = vmCounter
                                    machine.execute(7)
                                }
                                -11 -> {
                                    machine.execute(15)
                                    throw machine.objectResult as Throwable
                                }
                                -10 -> {
                                    pc = 36
                                    continue
                                }
                                -9 -> {
                                    pc = 38
                                    continue
                                }
                                -8 -> {
                                    machine.execute(10)
                                    if (machine.intResult == 0) {
                                        pc = 18
                                        continue
                                    }
                                }
                                -7 -> {
                                    machine.intRegister = 1
                                    machine.execute(3)
                                    machine.execute(6)
                                    vmCounter = machine.intResult
                                }
                                -6 -> {
                                    machine.intRegister = vmCounterSeed
                                    machine.execute(7)
                                }
                                -5 -> {
                                    machine.execute(15)
                                    // objectResult must be an AlertDialog or null here. Anything
                                    // else throws ClassCastException, which the handler range may
                                    // catch.
                                    return machine.objectResult as AlertDialog?
                                }
                                -4 -> {
                                    pc = 25
                                    continue
                                }
                                -3 -> {
                                    pc = 9
                                    continue
                                }
                                -2 -> {
                                    machine.intRegister = 1
                                    machine.execute(3)
                                    machine.execute(4)
                                    // Reads the dialog field of the MockReader that execute(4)
                                    // returned. A null dialog is passed through unchanged.
                                    machine.objectRegister = (machine.objectResult as MockReader).dialog
                                    machine.execute(2)
                                }
                                -1 -> {
                                    pc = 4
                                    continue
                                }
                                else -> {
                                }
                            }
                            pc = next
                        } catch (thrown: Throwable) {
                            // Instructions whose successor is 21..25 are caught and resume at pc
                            // 19 after opcode 79. All other failures propagate.
                            if (next < 21 || next > 25) {
                                throw thrown
                            }
                            machine.objectRegister = thrown
                            machine.execute(79)
                            pc = 19
                        }
                    }
                }
            } while (false)
            // Unwraps the reflective wrapper so callers see the underlying exception when one
            // exists.
            val cause = failure.cause
            if (cause != null) {
                throw cause
            }
            throw failure
        }

        // Decodes a string from the byte table: each byte is the previous one minus the next table byte, minus one.
        @Suppress("DEPRECATION", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
        private fun decodeString(seed: Byte, lengthKey: Int, offsetKey: Int, out: Array<Any?>) {
            // current is an Int, so the subtraction below can run past the byte range. Each stored
            // value is truncated to 8 bits.
            var current = seed + 44
            // The first table byte read is position + 1. With offsetKey 1936, position starts at
            // 1014 and the first read is index 1015.
            var position = 2950 - offsetKey
            val table = stringTable
            // Output length is 1012 - lengthKey. For example, lengthKey 996 gives 16 bytes and
            // lengthKey 1004 gives 8 bytes.
            val bytes = ByteArray(1012 - lengthKey)
            val last = 1011 - lengthKey
            var index: Int
            // With a null table only a one-byte result, lengthKey 1011, completes. Any longer
            // result reaches table!! and throws NullPointerException.
            if (table == null) {
                current = last + -current - 1
                index = 0
            } else {
                index = 0
            }
            while (true) {
                // toByte keeps the low 8 bits of current, so the running difference wraps modulo
                // 256.
                bytes[index] = current.toByte()
                if (index == last) {
                    // The high-byte String constructor with hibyte 0 maps each byte b to char (b
                    // and 0xff). Every char therefore lies in 0..255.
                    out[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                position++
                index++
                current = current + -table!![position] - 1
            }
        }
    }
}
