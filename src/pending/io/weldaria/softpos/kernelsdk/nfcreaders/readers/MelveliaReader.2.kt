/*
 * Holds an NfcReader whose start-up and readiness logic runs through two companion dispatchers,
 * startReading and checkReady. Each one drives a KernelCrashReportingcreateSdkSentry2 object by
 * numeric step codes. Both build those codes the same way: decodeBytes rebuilds strings from
 * running sums over stringTable, reflection resolves classes and methods by those strings, and the
 * resulting parts become an IntArray. A loop then feeds codes[pos] to sentry.step and uses the
 * returned value to pick the next position, extra steps or an exit. stringTable must be set before
 * either dispatcher runs, and stateCode is shared by all instances.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers

import android.app.Activity
import com.melvelia.basesdk.POSDeviceManager
import com.melvelia.basesdk.device.picc.PICCCardDevice
import io.weldaria.softpos.kernelsdk.KernelState
import io.weldaria.softpos.kernelsdk.nfcreaders.CardListener
import io.weldaria.softpos.kernelsdk.nfcreaders.NfcReader
import kotlinx.coroutines.CoroutineScope
import support.reader.transaction.InternalReaderclearTransaction1

class MelveliaReader : NfcReader {

    companion object {
        /**
         * Written only as a value reduced modulo 128, so it stays within 0..127; with flowBase at
         * its initial 1, decodeChars stores 42 or 82 here.
         */
        private var flowCounter = 0
        private var flowBase = 1
        /**
         * Source of every byte decodeBytes adds up. The dispatchers dereference it with !!, so a
         * null table throws NullPointerException before any step runs.
         */
        private var stringTable: ByteArray? = null
        private var stateCode = 0
        /**
         * Copied into sentry.mode by the branch that runs step 14, unlike the fixed modes 1 and 2
         * that the other branches set.
         */
        private var defaultMode = 0
        /**
         * XORed with a fixed constant in decodeChars, and that combined value is then XORed into
         * every mixed char.
         */
        private var decodeKey = 0L

        // Decodes a char-encoded string with the given key and stores it in out[0].
        @JvmStatic
        private fun decodeChars(text: String?, key: Int, out: Array<Any?>) {
            var chars: CharArray? = null
            if (text != null) {
                val next = flowBase + 41
                flowCounter = next % 128
                chars = text.toCharArray()
            }
            // One transaction object carries both the key and the running index, and it is passed
            // as both arguments to mixChar and to advance.
            val transaction = InternalReaderclearTransaction1()
            transaction.key = key
            val length = chars!!.size
            val values = LongArray(length)
            transaction.index = 0
            // The loop body never increments transaction.index itself, so the loop ends only if
            // WiseasyV2Reader.advance moves the index forward.
            while (transaction.index < chars.size) {
                val next = flowBase + 81
                flowCounter = next % 128
                // Each char becomes a Long: mixChar's result XORed with decodeKey xor the
                // constant. values keeps one entry per input char.
                values[transaction.index] =
                    KernelState.mixChar(chars[transaction.index], transaction, transaction) xor
                            (decodeKey xor 0x4f1b28cd8acb22d0L)
                WiseasyV2Reader.advance(transaction, transaction)
            }
            val decoded = CharArray(length)
            // The index is reset to 0 so that the second pass walks the same positions as the
            // first.
            transaction.index = 0
            while (transaction.index < chars.size) {
                // toInt().toChar() keeps only the low 16 bits of each Long, so any higher bits
                // left by the mixing are dropped.
                decoded[transaction.index] = values[transaction.index].toInt().toChar()
                WiseasyV2Reader.advance(transaction, transaction)
            }
            out[0] = String(decoded)
        }

        // Splits the encoded step list, then runs the steps that start the reader with the activity.
        @JvmStatic
        private fun startReading(args: Array<Any?>): Any? {
            var pos = 0
            // args must carry the reader at index 0 and the Activity at index 1. A missing entry
            // or a wrong type throws before any step runs.
            val reader = args[0] as MelveliaReader
            val activity = args[1] as Activity
            // The sentry is built from both the reader and the activity, and every later step acts
            // on this object.
            val sentry = KernelCrashReportingcreateSdkSentry2(reader, activity)
            val table = stringTable
            val textSeed = table!![8]
            val textOut = arrayOfNulls<Any>(1)
            // Offset 640 makes decodeBytes start reading at position 1784 - 640 = 1144, and tail
            // 142 gives a string of 232 - 142 = 90 bytes.
            decodeBytes(textSeed.toShort(), 640, 142.toShort(), textOut)
            val text = textOut[0] as String
            val separatorSeed = table[51]
            val separatorOut = arrayOfNulls<Any>(1)
            // The offset is separatorSeed ORed into 0x630, so where the reading starts depends on
            // the byte at table[51].
            decodeBytes(
                separatorSeed.toShort(),
                (separatorSeed.toInt() or 0x630).toShort().toInt(),
                231.toShort(),
                separatorOut
            )
            val separator = separatorOut[0] as String
            val typeOffset = 1584
            val typeTail: Short = 216
            // Resolves a class and a one-parameter method from decoded names, then invokes the
            // method on text with the separator. The result must be an Array, or the cast throws.
            val parts = try {
                val splitArgs = arrayOf<Any?>(separator)
                val typeOut = arrayOfNulls<Any>(1)
                decodeBytes(table[204].toShort(), typeOffset, typeTail, typeOut)
                val type = Class.forName(typeOut[0] as String)
                val nameOut = arrayOfNulls<Any>(1)
                decodeBytes((table[355] + 1).toByte().toShort(), 1569, 227.toShort(), nameOut)
                val name = nameOut[0] as String
                val paramOut = arrayOfNulls<Any>(1)
                decodeBytes(table[204].toShort(), typeOffset, typeTail, paramOut)
                val paramTypes = arrayOf<Class<*>>(Class.forName(paramOut[0] as String))
                type.getMethod(name, *paramTypes).invoke(text, *splitArgs) as Array<*>
            } catch (t: Throwable) {
                // Reflection wraps failures in InvocationTargetException. Rethrowing the cause
                // surfaces the underlying exception, or t itself when it has no cause.
                throw t.cause ?: t
            }
            // One code is kept per part. parts must not be empty, because the step loop reads
            // codes[0] first.
            val codes = IntArray(parts.size)
            var index = 0
            while (index < parts.size) {
                val part = parts[index]
                // Each part goes through two reflective calls: first a static one-argument method
                // on a decoded class, then a no-argument method on that result, whose value must
                // be an Int.
                val value = try {
                    val parseArgs = arrayOf<Any?>(part)
                    val currentTable = stringTable!!
                    val numberOffset = 1565
                    val numberTail: Short = 215
                    val classOut = arrayOfNulls<Any>(1)
                    decodeBytes(currentTable[204].toShort(), numberOffset, numberTail, classOut)
                    val numberType = Class.forName(classOut[0] as String)
                    val parseOut = arrayOfNulls<Any>(1)
                    decodeBytes(74.toShort(), 1549, 225.toShort(), parseOut)
                    val parseName = parseOut[0] as String
                    val argOut = arrayOfNulls<Any>(1)
                    decodeBytes(currentTable[204].toShort(), typeOffset, typeTail, argOut)
                    val argTypes = arrayOf<Class<*>>(Class.forName(argOut[0] as String))
                    val number = numberType.getMethod(parseName, *argTypes).invoke(null, *parseArgs)
                    val valueClassOut = arrayOfNulls<Any>(1)
                    decodeBytes(currentTable[204].toShort(), numberOffset, numberTail, valueClassOut)
                    val valueType = Class.forName(valueClassOut[0] as String)
                    val valueNameOut = arrayOfNulls<Any>(1)
                    decodeBytes((-currentTable[370]).toByte().toShort(), 1543, 224.toShort(), valueNameOut)
                    valueType.getMethod(valueNameOut[0] as String).invoke(number) as Int
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
                codes[index] = value
                index++
                pos = 0
            }
            // The value sentry.step returns for codes[pos] selects the branch. A branch that ends
            // in continue jumps to its fixed pos; any other branch falls through to pos = next.
            // For example, a result of -1 sets pos to 5 so codes[5] runs next, while a result of 7
            // simply moves to pos + 1. A result of -5 returns null, the only exit. Jump targets
            // reach 28, so codes needs at least 29 entries.
            while (true) {
                val next = pos + 1
                when (sentry.step(codes[pos])) {
                    -13 -> {
                        pos = 8
                        continue
                    }
                    -12 -> {
                        pos = 28
                        continue
                    }
                    -11 -> {
                        // Runs step 23 and jumps to 27 only when the result is 0; any other result
                        // leaves the when and advances to next.
                        sentry.step(23)
                        if (sentry.result == 0) {
                            pos = 27
                            continue
                        }
                    }
                    -10 -> {
                        pos = 1
                        continue
                    }
                    -9 -> {
                        pos = 19
                        continue
                    }
                    -8 -> {
                        sentry.step(23)
                        if (sentry.result == 0) {
                            pos = 18
                            continue
                        }
                    }
                    -7 -> {
                        // Mode 1 is set before steps 3 and 17, and the result read after step 17
                        // is what gets stored.
                        sentry.mode = 1
                        sentry.step(3)
                        sentry.step(17)
                        // stateCode lives in the companion, so this value is shared by every
                        // MelveliaReader instance.
                        stateCode = sentry.result
                    }
                    -6 -> {
                        sentry.mode = defaultMode
                        sentry.step(14)
                    }
                    -5 -> return null
                    -4 -> {
                        pos = 10
                        continue
                    }
                    -3 -> {
                        pos = 20
                        continue
                    }
                    -2 -> {
                        // target is read twice: it is cast to NfcReader after the first step(4),
                        // then to Activity after the second, and that activity is passed to the
                        // reader's attachActivity.
                        sentry.mode = 2
                        sentry.step(3)
                        sentry.step(4)
                        val nfcReader = sentry.target as NfcReader
                        sentry.step(4)
                        nfcReader.attachActivity(sentry.target as Activity)
                    }
                    -1 -> {
                        pos = 5
                        continue
                    }
                    else -> {
                    }
                }
                // Reached only by branches without continue, which includes every result not
                // listed in the when.
                pos = next
            }
        }

        // Splits the encoded step list, then runs the steps that tell whether the reader is ready.
        @JvmStatic
        private fun checkReady(args: Array<Any?>): Any? {
            var pos = 0
            // Only the reader is handed to the sentry here, whereas startReading also passes an
            // Activity.
            val reader = args[0] as MelveliaReader
            val sentry = KernelCrashReportingcreateSdkSentry2(reader)
            val table = stringTable
            val textSeed = table!![8]
            val textOut = arrayOfNulls<Any>(1)
            // This differs from startReading only in offset 862, which starts decodeBytes at
            // position 1784 - 862 = 922 while keeping the 90-byte length.
            decodeBytes(textSeed.toShort(), 862, 142.toShort(), textOut)
            val text = textOut[0] as String
            val separatorSeed = table[51]
            val separatorOut = arrayOfNulls<Any>(1)
            decodeBytes(
                separatorSeed.toShort(),
                (separatorSeed.toInt() or 0x630).toShort().toInt(),
                231.toShort(),
                separatorOut
            )
            val separator = separatorOut[0] as String
            val typeOffset = 1584
            val typeTail: Short = 216
            // The parts and codes are built with exactly the same decodeBytes arguments as in
            // startReading, so the two dispatchers parse their step lists identically.
            val parts = try {
                val splitArgs = arrayOf<Any?>(separator)
                val typeOut = arrayOfNulls<Any>(1)
                decodeBytes(table[204].toShort(), typeOffset, typeTail, typeOut)
                val type = Class.forName(typeOut[0] as String)
                val nameOut = arrayOfNulls<Any>(1)
                decodeBytes((table[355] + 1).toByte().toShort(), 1569, 227.toShort(), nameOut)
                val name = nameOut[0] as String
                val paramOut = arrayOfNulls<Any>(1)
                decodeBytes(table[204].toShort(), typeOffset, typeTail, paramOut)
                val paramTypes = arrayOf<Class<*>>(Class.forName(paramOut[0] as String))
                type.getMethod(name, *paramTypes).invoke(text, *splitArgs) as Array<*>
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
            val codes = IntArray(parts.size)
            var index = 0
            while (index < parts.size) {
                val part = parts[index]
                val value = try {
                    val parseArgs = arrayOf<Any?>(part)
                    val currentTable = stringTable!!
                    val numberOffset = 1565
                    val numberTail: Short = 215
                    val classOut = arrayOfNulls<Any>(1)
                    decodeBytes(currentTable[204].toShort(), numberOffset, numberTail, classOut)
                    val numberType = Class.forName(classOut[0] as String)
                    val parseOut = arrayOfNulls<Any>(1)
                    decodeBytes(74.toShort(), 1549, 225.toShort(), parseOut)
                    val parseName = parseOut[0] as String
                    val argOut = arrayOfNulls<Any>(1)
                    decodeBytes(currentTable[204].toShort(), typeOffset, typeTail, argOut)
                    val argTypes = arrayOf<Class<*>>(Class.forName(argOut[0] as String))
                    val number = numberType.getMethod(parseName, *argTypes).invoke(null, *parseArgs)
                    val valueClassOut = arrayOfNulls<Any>(1)
                    decodeBytes(currentTable[204].toShort(), numberOffset, numberTail, valueClassOut)
                    val valueType = Class.forName(valueClassOut[0] as String)
                    val valueNameOut = arrayOfNulls<Any>(1)
                    decodeBytes((-currentTable[370]).toByte().toShort(), 1543, 224.toShort(), valueNameOut)
                    valueType.getMethod(valueNameOut[0] as String).invoke(number) as Int
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
                codes[index] = value
                index++
                pos = 0
            }
            // Same step machine as in startReading, but with a different mapping from results to
            // jumps: -1 jumps to 3 and -12 jumps to 6. A result of -4 is the only exit.
            while (true) {
                val next = pos + 1
                when (sentry.step(codes[pos])) {
                    -12 -> {
                        pos = 6
                        continue
                    }
                    -11 -> {
                        pos = 28
                        continue
                    }
                    -10 -> {
                        sentry.step(23)
                        if (sentry.result == 0) {
                            pos = 27
                            continue
                        }
                    }
                    -9 -> {
                        pos = 1
                        continue
                    }
                    -8 -> {
                        pos = 18
                        continue
                    }
                    -7 -> {
                        sentry.step(23)
                        if (sentry.result == 0) {
                            pos = 17
                            continue
                        }
                    }
                    -6 -> {
                        sentry.mode = 1
                        sentry.step(3)
                        sentry.step(17)
                        // Writes the shared companion stateCode, the same field that the -7 branch
                        // of startReading sets.
                        stateCode = sentry.result
                    }
                    -5 -> {
                        sentry.mode = defaultMode
                        sentry.step(14)
                    }
                    -4 -> {
                        sentry.step(38)
                        // Returns a Boolean rather than null: true when the result after step 38
                        // is nonzero, false when it is 0.
                        return sentry.result != 0
                    }
                    -3 -> {
                        pos = 8
                        continue
                    }
                    -2 -> {
                        pos = 19
                        continue
                    }
                    -1 -> {
                        pos = 3
                        continue
                    }
                    else -> {
                    }
                }
                pos = next
            }
        }

        // Rebuilds a string from running byte sums over the string table; each byte becomes one char.
        @JvmStatic
        private fun decodeBytes(seed: Short, offset: Int, tail: Short, out: Array<Any?>) {
            // value starts at seed + 44, and each following byte adds the next table entry. So
            // byte k equals seed + 44 plus the sum of k table bytes, starting at position 1784 -
            // offset.
            var value = seed + 44
            var position = 1784 - offset
            val table = stringTable
            // The output length is 232 - tail, and last = 231 - tail is its final index. For
            // example, tail 216 gives 16 bytes with last at 15.
            val bytes = ByteArray(232 - tail)
            val last = 231 - tail
            var index: Int
            if (table == null) {
                index = 0
                position++
                value += last
            } else {
                index = 0
            }
            while (true) {
                // toByte keeps the low 8 bits, so the running sum wraps modulo 256 as value grows.
                bytes[index] = value.toByte()
                if (index == last) {
                    // Masking with 0xff maps each signed byte to 0..255, so a byte of -1 becomes
                    // char 255 rather than a negative code.
                    out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                index++
                val delta = table!![position]
                position++
                value += delta
            }
        }
    }

    private var deviceManager: POSDeviceManager? = null
    private var cardListener: CardListener? = null
    private var piccDevice: PICCCardDevice? = null

    @JvmField
    var deviceName: String? = null
    private var coroutineScope: CoroutineScope? = null
}
