/*
 * Implements an NfcReader whose transceive call drives a step machine. A program string is decoded
 * from the shared companion table and turned into an int step list through reflective calls. That
 * list is then walked one index at a time. Each step code goes to the sentry object built from
 * this reader and the command bytes, and the code it returns picks extra work: argCount settings,
 * reflective calls, register updates or a jump to another index. Values pass back and forth
 * through the sentry's pendingValue, objectResult and intResult fields. encodedTable must be set
 * before transceive runs.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers

import com.melvelia.basesdk.POSDeviceManager
import com.melvelia.basesdk.device.picc.PICCCardDevice
import io.weldaria.softpos.kernelsdk.nfcreaders.CardListener
import io.weldaria.softpos.kernelsdk.nfcreaders.NfcReader
import kotlinx.coroutines.CoroutineScope

/**
 * NfcReader backed by a Melvelia PICC card device. The reader state is per instance, but the decode
 * table, seed and step registers live in the companion and are shared by every instance.
 */
class MelveliaReader : NfcReader {

    private var deviceManager: POSDeviceManager? = null
    private var cardListener: CardListener? = null
    private var piccDevice: PICCCardDevice? = null

    @JvmField
    var deviceName: String? = null
    private var coroutineScope: CoroutineScope? = null

    // The transceive path runs a decoded step program through a step machine and returns
    // the resulting bytes.
    override fun transceive(arg0: ByteArray): ByteArray {
        // Every later step, and every value read or handed over during the walk, goes through this
        // one sentry.
        val sentry = KernelCrashReportingcreateSdkSentry2(this, arg0)
        // A null table fails here with a NullPointerException, before any step runs.
        val table = encodedTable!!

        // decodeString writes its result into slot 0 of the one-element array; a null or
        // non-String result makes the cast throw.
        fun decoded(key: Byte, offset: Int, seed: Short): String {
            val out = arrayOfNulls<Any>(1)
            decodeString(key.toShort(), offset, seed, out)
            return out[0] as String
        }

        val programText = decoded(table[8], 1780, table[1].toShort())
        val separatorKey = table[51]
        // The offset is the key ORed with 0x630, narrowed to Short and widened back; for example,
        // a key of 5 gives 0x635, which is 1589.
        val partSeparator = decoded(separatorKey, (separatorKey.toInt() or 0x630).toShort().toInt(), 231)

        // This offset and seed pair decodes the same type name each time it is reused below.
        val paramTypeOffset = 1584
        val paramTypeSeed: Short = 216

        // Splits the decoded program text into its parts.
        val parts = try {
            val ownerClass = Class.forName(decoded(table[204], paramTypeOffset, paramTypeSeed))
            val methodName = decoded((table[355] + 1).toByte(), 1569, 227)
            val paramType = Class.forName(decoded(table[204], paramTypeOffset, paramTypeSeed))
            // The method is invoked on programText with partSeparator as its only argument, and
            // the result must be an array.
            ownerClass.getMethod(methodName, paramType).invoke(programText, partSeparator) as Array<*>
        } catch (t: Throwable) {
            // Reflection wraps exceptions thrown by the callee, so the cause is rethrown to
            // surface the original error; every reflective block below does the same.
            throw t.cause ?: t
        }

        // Converts each part into an int step code.
        val steps = IntArray(parts.size)
        for (i in parts.indices) {
            val value = try {
                val valueClass = Class.forName(decoded(table[204], 1565, 215))
                val parseName = decoded(74, 1549, 225)
                val paramType = Class.forName(decoded(table[204], paramTypeOffset, paramTypeSeed))
                // invoke with a null receiver means a static method; its boxed result is then
                // unboxed through a no-argument method into the Int step code.
                val boxed = valueClass.getMethod(parseName, paramType).invoke(null, parts[i])
                val unboxClass = Class.forName(decoded(table[204], 1565, 215))
                val unboxName = decoded((-table[370]).toByte(), 1543, 224)
                unboxClass.getMethod(unboxName).invoke(boxed) as Int
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
            steps[i] = value
        }

        // next defaults to index + 1, and cases overwrite it to jump. The loop ends only by the
        // return in case -14 or by a thrown exception. An index past the end throws
        // ArrayIndexOutOfBoundsException, and unlisted codes simply fall through to the next
        // index.
        var index = 0
        while (true) {
            var next = index + 1
            try {
                when (sentry.step(steps[index])) {
                    -29 -> next = 56
                    -28 -> {
                        sentry.step(25)
                        // Step 25 fills intResult: 1 jumps to index 15, and any other value jumps
                        // to 35.
                        next = if (sentry.intResult == 1) 15 else 35
                    }
                    -27 -> next = 51
                    -26 -> {
                        sentry.step(25)
                        next = if (sentry.intResult != 0) 45 else 10
                    }
                    -25 -> {
                        sentry.step(13)
                        // If the object from step 13 is not a Throwable, a ClassCastException is
                        // thrown instead.
                        throw sentry.objectResult as Throwable
                    }
                    -24 -> next = 52
                    -23 -> next = 54
                    -22 -> {
                        sentry.step(23)
                        if (sentry.intResult == 0) {
                            next = 43
                        }
                    }
                    -21 -> {
                        sentry.argCount = 1
                        sentry.step(3)
                        sentry.step(17)
                        // primaryRegister lives in the companion, so the value stays visible to
                        // later calls and to other instances.
                        primaryRegister = sentry.intResult
                    }
                    -20 -> {
                        // The registers cross over: -20 uses secondaryRegister, set by -16, while
                        // -15 uses primaryRegister, set by -21.
                        sentry.argCount = secondaryRegister
                        sentry.step(14)
                    }
                    -19 -> next = 23
                    -18 -> next = 34
                    -17 -> {
                        sentry.step(20)
                        if (sentry.intResult == 0) {
                            next = 33
                        }
                    }
                    -16 -> {
                        sentry.argCount = 1
                        sentry.step(3)
                        sentry.step(17)
                        secondaryRegister = sentry.intResult
                    }
                    -15 -> {
                        sentry.argCount = primaryRegister
                        sentry.step(14)
                    }
                    -14 -> {
                        sentry.step(13)
                        // This is the only normal exit, and the object from step 13 must be a
                        // ByteArray or the cast throws.
                        return sentry.objectResult as ByteArray
                    }
                    -13 -> next = 1
                    -12 -> next = 25
                    -11 -> {
                        sentry.argCount = 2
                        // With argCount 2, the two step 4 reads below yield the target, then the
                        // data, in that order.
                        sentry.step(3)
                        sentry.step(4)
                        val target = sentry.objectResult
                        sentry.step(4)
                        val data = sentry.objectResult as ByteArray?
                        val result = try {
                            val ownerClass = Class.forName(decoded((-table[377]).toByte(), 1378, 200))
                            ownerClass.getMethod(decoded(72, 1347, 224), ByteArray::class.java)
                                .invoke(target, data)
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                        // The reflective result goes to pendingValue, and step 2 hands it back to
                        // the machine.
                        sentry.pendingValue = result
                        sentry.step(2)
                    }
                    -10 -> {
                        sentry.argCount = 1
                        sentry.step(3)
                        sentry.step(4)
                        val target = sentry.objectResult
                        val result = try {
                            val ownerClass = Class.forName(decoded((-table[377]).toByte(), 1432, 186))
                            // The offset is decodeSeed ORed with 0x560; for example, a decodeSeed
                            // of 3 gives 0x563, which is 1379.
                            val methodName = decoded(table[258], (decodeSeed or 0x560).toShort().toInt(), 222)
                            ownerClass.getMethod(methodName).invoke(target)
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                        sentry.pendingValue = result
                        sentry.step(2)
                    }
                    -9 -> next = 15
                    -8 -> {
                        sentry.argCount = 1
                        sentry.step(3)
                        sentry.step(4)
                        val argument = sentry.objectResult
                        try {
                            val ownerClass = Class.forName(decoded((-table[257]).toByte(), 1536, 202))
                            val methodName = decoded(72, 1472, (decodeSeed or 0xb4).toShort())
                            val paramType = Class.forName(decoded(table[204], paramTypeOffset, paramTypeSeed))
                            // This static call's result is discarded; no step 2 follows, so
                            // nothing returns to the machine.
                            ownerClass.getMethod(methodName, paramType).invoke(null, argument)
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                    }
                    -7 -> next = 57
                    -6 -> next = 59
                    -5 -> {
                        sentry.step(6)
                        if (sentry.intResult == 0) {
                            next = 9
                        }
                    }
                    -4 -> {
                        sentry.argCount = 1
                        sentry.step(3)
                        sentry.step(4)
                        // The popped object must be a MelveliaReader, or a ClassCastException
                        // follows. piccDevice may still be null here.
                        sentry.pendingValue = (sentry.objectResult as MelveliaReader).piccDevice
                        sentry.step(2)
                    }
                    -3 -> {
                        sentry.argCount = 2
                        sentry.step(3)
                        sentry.step(4)
                        val first = sentry.objectResult
                        sentry.step(4)
                        val second = sentry.objectResult
                        try {
                            val ownerClass = Class.forName(decoded((-table[257]).toByte(), 1536, 202))
                            val methodName = decoded((-table[377]).toByte(), 1507, 211)
                            val firstType = Class.forName(
                                decoded(table[204], (decodeSeed or 0x5c4).toShort().toInt(), paramTypeSeed)
                            )
                            val secondType = Class.forName(decoded(table[204], paramTypeOffset, paramTypeSeed))
                            // Both popped values are passed to a static two-parameter method, and
                            // its result is not kept.
                            ownerClass.getMethod(methodName, firstType, secondType).invoke(null, first, second)
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                    }
                    -2 -> {
                        // Case -2 hands the machine an empty string through the same pendingValue
                        // and step 2 path.
                        sentry.pendingValue = ""
                        sentry.step(2)
                    }
                    -1 -> next = 19
                }
            } catch (t: Throwable) {
                // Only failures of steps 48 to 50 are handed back to the step machine.
                if (next < 49 || next > 51) {
                    throw t
                }
                // The caught throwable becomes pendingValue, step 28 runs, and the walk resumes at
                // index 44.
                sentry.pendingValue = t
                sentry.step(28)
                next = 44
            }
            index = next
        }
    }

    companion object {
        /**
         * This table is shared by every instance and read without a lock; transceive requires it
         * to be non-null.
         */
        private var encodedTable: ByteArray? = null
        /**
         * decodeSeed is ORed into several decode offsets and one seed, so changing it shifts which
         * strings those calls decode.
         */
        private var decodeSeed: Int = 0
        /**
         * primaryRegister is written by case -21 and read as argCount by case -15.
         */
        private var primaryRegister: Int = 0
        /**
         * secondaryRegister is written by case -16 and read as argCount by case -20.
         */
        private var secondaryRegister: Int = 0
    }
}
