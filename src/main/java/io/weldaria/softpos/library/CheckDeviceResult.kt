/*
 * Models the outcome of a device check as a sealed result: a singleton Passed, or a Failed that
 * carries a set of enum reasons. Failed's companion holds the static verify routine, which returns
 * a four-slot array. The strings the checks need are rebuilt at run time by decryptChars and
 * decryptTable. Both hand single steps to methods fetched through MethodResolver by integer id,
 * and call resolve only when lookup returns null. The companion's init block sets the keys, seeds
 * and tables those decoders read, so it runs before any of them. verify runs its checks in a fixed
 * order (reflective boolean probes, a long-valued sample, then three first-line file comparisons)
 * and returns as soon as one check sets a status that differs from its input. The flowEven/flowOdd
 * and decodeEven/decodeOdd counters live in the companion, so every instance and caller advances
 * the same values, each kept in 0..127 by the % 128 steps.
 */
package io.weldaria.softpos.library

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.weldaria.softpos.reader.obf.cipher.CharCipher
import io.weldaria.softpos.reader.obf.cipher.CheckDeviceCallback
import io.weldaria.softpos.reader.obf.reflect.MethodResolver
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.Reader
import java.lang.reflect.Method

/**
 * Sealed, so a when over a CheckDeviceResult can cover Passed and Failed without an else branch.
 */
sealed class CheckDeviceResult {
    /**
     * A Kotlin object, so there is one instance and equality is identity.
     */
    object Passed : CheckDeviceResult()

    /**
     * Its members follow the shape Kotlin gives a data class with one property: equals, hashCode,
     * toString, copy and component1 all work from reasons.
     */
    class Failed(reasons: Set<Enum<*>>) : CheckDeviceResult() {
        /**
         * The getter returns the stored set as given, with no copy made here; the counter steps
         * around it only update shared companion state.
         */
        val reasons: Set<Enum<*>> = reasons
            get() {
                val even = flowEven
                val first = even + 21
                flowOdd = first % 128
                val value = field
                val second = even + 33
                flowOdd = second % 128
                if (second % 2 == 0) {
                    throw NullPointerException()
                }
                return value
            }

        /**
         * Two Failed values are equal when their reasons sets are equal. The check is by Set
         * equality, so the order of the enum entries does not matter.
         */
        override fun equals(other: Any?): Boolean {
            val step = flowEven + 121
            var counter = step % 128
            flowOdd = counter
            if (this === other) {
                counter += 107
                flowEven = counter % 128
                return true
            }
            // Also covers Passed and null: neither is a Failed, so both give false.
            if (other !is Failed) {
                return false
            }
            // Reads reasons through the getter on both sides, so both getter calls also advance
            // flowOdd.
            if (reasons != other.reasons) {
                val next = flowOdd + 111
                flowEven = next % 128
                return false
            }
            return true
        }

        /**
         * Hashes only the reasons set, so Failed values that equal each other give the same hash,
         * as equals requires.
         */
        override fun hashCode(): Int {
            val step = flowOdd + 11
            flowEven = step % 128
            val value = reasons
            if (step % 2 != 0) {
                value.hashCode()
                throw NullPointerException()
            }
            return value.hashCode()
        }

        /**
         * Builds a prefix text, then the reasons set's own toString, then a closing ')'. The
         * prefix comes from decryptTable, and the arguments passed to it are computed from
         * platform values at call time.
         */
        override fun toString(): String {
            val builder = StringBuilder()
            // getDoubleTapTimeout() is in milliseconds, and any value below 65536 shifted right by
            // 16 gives 0, so on such a device lengthSeed is -43 and shift below is 0.
            val lengthSeed = (ViewConfiguration.getDoubleTapTimeout() shr 16) - 43
            val realtime = SystemClock.elapsedRealtime()
            // The sign of elapsedRealtime is 1 once the clock has run, so mask becomes (1 -
            // 108).toByte() = -107; the same sign pattern feeds charSeed and offsetSeed.
            val mask = ((if (realtime < 0L) -1 else if (realtime == 0L) 0 else 1) - 108).toByte()
            val realtimeAgain = SystemClock.elapsedRealtime()
            val charSeed = -415172411 - (if (realtimeAgain < 0L) -1 else if (realtimeAgain == 0L) 0 else 1)
            val uptime = SystemClock.uptimeMillis()
            val offsetSeed = -1955561801 - (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1)
            val shift = (ViewConfiguration.getDoubleTapTimeout() shr 16).toShort()
            val text = arrayOfNulls<Any>(1)
            // decryptTable writes its result into text[0] rather than returning it, so text must
            // have at least one slot.
            decryptTable(lengthSeed, mask, charSeed, offsetSeed, shift, text)
            // intern() gives back the pooled String instance with the same contents; the appended
            // parts form the full text.
            val result = builder.append((text[0] as String).intern()).append(reasons).append(')').toString()
            val step = flowOdd + 29
            flowEven = step % 128
            return result
        }

        /**
         * The default argument keeps the current reasons, so copy() with no argument makes a new
         * Failed that equals this one.
         */
        fun copy(reasons: Set<Enum<*>> = this.reasons): Failed {
            val failed = Failed(reasons)
            val step = flowEven + 53
            flowOdd = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
            return failed
        }

        /**
         * Supports destructuring, as in val (reasons) = failed; it reads the backing field via the
         * getter.
         */
        operator fun component1(): Set<Enum<*>> {
            val even = flowEven
            val first = even + 13
            flowOdd = first % 128
            val value = reasons
            val second = even + 93
            flowOdd = second % 128
            if (second % 2 == 0) {
                throw NullPointerException()
            }
            return value
        }

        /**
         * Shared by every Failed: the decoding tables and keys below are set once in init and read
         * by the private decoders that verify and toString call.
         */
        companion object {
            /**
             * Read by longMethodName; when null, that method takes its other branch for the first
             * byte instead of reading the table.
             */
            private var longNameTable: ByteArray? = null
            private var longNameSeed: Int = 0
            private var byteNameTable: ByteArray? = null
            private var byteNameSeed: Int = 0
            private var shortData: ShortArray? = null
            private var decodeEven: Int = 0
            private var decodeOdd: Int = 0
            /**
             * flowEven and flowOdd are advanced by most members of Failed; every update stores a
             * value % 128, which stays in 0..127 while the counters remain non-negative.
             */
            private var flowEven: Int = 0
            private var flowOdd: Int = 0
            /**
             * offsetKey, lengthKey and charKey are each XORed with a Long constant and truncated
             * by toInt(), so only the low 32 bits of that constant affect the result.
             */
            private var offsetKey: Int = 0
            private var lengthKey: Int = 0
            private var charKey: Int = 0
            /**
             * In decryptTable, a non-null stringData selects the byte-table path; shortData is
             * used only when this is null.
             */
            private var stringData: ByteArray? = null
            /**
             * Passed to CharCipher.decode only after an XOR with a fixed constant, and forwarded
             * unchanged as the third argument of each per-character step.
             */
            private var cipherSeed: Long = 0L

            /**
             * Fills byteNameTable before the counters and longNameTable after them. Everything
             * here runs when the companion is first used, before verify or any decoder can read
             * it.
             */
            init {
                initByteNameTable()
                decodeEven = 0
                decodeOdd = 1
                initLongNameTable()
                flowEven = 0
                flowOdd = 1
                offsetKey = 609865434
                lengthKey = 1356222394
                charKey = 1214859282
                stringData = byteArrayOf()
                cipherSeed = 6986181599653551569L
            }

            // Decodes an obfuscated char string; the plain text is stored in out[0].
            private fun decryptChars(text: String?, key: Int, out: Array<Any?>) {
                // Besides updating the shared decode counters, these steps convert text to a char
                // array only when it is non-null; chars stays null otherwise.
                val entry = decodeEven + 71
                var counter = entry % 128
                decodeOdd = counter
                val chars: CharArray?
                if (text != null) {
                    counter += 87
                    decodeEven = counter % 128
                    chars = text.toCharArray()
                    val next = decodeEven + 17
                    decodeOdd = next % 128
                } else {
                    chars = null
                }
                // cursor carries the loop position (index) and the per-step offset between this
                // method and the resolved helper methods.
                val cursor = CharCipher()
                // decode returns the working char array. Its first four chars serve as a key block
                // that each later char is XORed with, and they are cut off from the output.
                val decoded = CharCipher.decode(cipherSeed xor 0x1142163394006fbeL, chars, key)
                // Starts after the four-char key block; the XOR below pairs index 4 with key 0,
                // index 5 with key 1, and so on, because of index % 4.
                cursor.index = 4
                while (cursor.index < decoded.size) {
                    val step = decodeEven + 19
                    decodeOdd = step % 128
                    // offset is the position counted from the first output char, e.g. index 6
                    // gives offset 2.
                    cursor.offset = cursor.index - 4
                    val position = cursor.index
                    // Combines the current char with its key char. For example, chars with codes
                    // 0x41 and 0x03 give 0x42 before the resolved step is applied.
                    val mixed = (decoded[cursor.index].code xor decoded[cursor.index % 4].code).toLong()
                    val offset = cursor.offset.toLong()
                    val seed = cipherSeed
                    val decodedChar = try {
                        val args = arrayOfNulls<Any>(3)
                        args[2] = seed
                        args[1] = offset
                        args[0] = mixed
                        // The first resolved method takes the mixed value, the offset and
                        // cipherSeed as three primitive longs and returns the plain char.
                        var method = MethodResolver.lookup(704710395)
                        // Only when lookup finds nothing is resolve called with the id, name
                        // length and parameter types built here.
                        if (method == null) {
                            val id = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar()
                            val index = (ViewConfiguration.getLongPressTimeout() shr 16) + 9126
                            val actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            method = MethodResolver.resolve(
                                id, index,
                                (if (actionKeyTimeout < 0L) -1 else if (actionKeyTimeout == 0L) 0 else 1) + 39,
                                326616890, false, "",
                                arrayOf<Class<*>>(
                                    Long::class.javaPrimitiveType!!,
                                    Long::class.javaPrimitiveType!!,
                                    Long::class.javaPrimitiveType!!
                                )
                            )
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps exceptions from the invoked method; rethrowing the
                        // cause makes the caller see the original exception rather than the
                        // wrapper.
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    // The decoded char overwrites its ciphertext in place, so later positions read
                    // already-decoded chars only from the key block, never from each other.
                    decoded[position] = decodedChar
                    // Nothing else in the loop body changes cursor.index, so the loop ends only if
                    // this call, which gets cursor as both arguments, moves it forward.
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = cursor
                        args[0] = cursor
                        var method = MethodResolver.lookup(-514164990)
                        if (method == null) {
                            val cpuTime = Process.getElapsedCpuTime()
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            method = MethodResolver.resolve(
                                (1 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1)).toChar(),
                                (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 7764,
                                45 - TextUtils.indexOf("", "", 0), -668158269, false, "",
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                }
                // Skips the four key chars. An array of exactly four chars gives an empty string;
                // fewer than four would make the length negative.
                out[0] = String(decoded, 4, decoded.size - 4)
            }

            // Decodes an obfuscated string from the byte or short tables; the plain text is stored in out[0].
            private fun decryptTable(
                lengthSeed: Int,
                mask: Byte,
                charSeed: Int,
                offsetSeed: Int,
                shift: Short,
                out: Array<Any?>
            ) {
                // callback carries position, count, previous and current between this method and
                // the resolved per-character helper.
                val callback = CheckDeviceCallback()
                val builder = StringBuilder()
                val lengthKeyValue = lengthKey
                // The string length comes from a resolved (Int, Int) method called with lengthSeed
                // and lengthKey. A result of -1 means the length is stored in the tables instead.
                var length: Int = try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = lengthKeyValue
                    args[0] = lengthSeed
                    val method = MethodResolver.lookup(-1025615608)
                    ((method ?: MethodResolver.resolve(
                        View.getDefaultSize(0, 0).toChar(), View.getDefaultSize(0, 0) + 7052,
                        48 - MotionEvent.axisFromString(""), -72836919, false, "",
                        arrayOf<Class<*>>(Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!)
                    )) as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
                // fromTable is kept as 0 or 1 rather than a Boolean because it later takes part in
                // the (fromTable xor 1) test.
                val fromTable = if (length == -1) 1 else 0
                if (fromTable != 0) {
                    // This local copy is read only to compute the table index below; the length
                    // itself is read from stringData directly.
                    var data = stringData
                    if (data != null) {
                        val step = decodeOdd + 5
                        decodeEven = step % 128
                        val size: Int
                        val bytes: ByteArray
                        if (step % 2 != 0) {
                            size = data.size
                            bytes = ByteArray(size)
                        } else {
                            size = data.size
                            bytes = ByteArray(size)
                        }
                        // Each byte is passed as an Int to a resolved method that returns a Byte,
                        // which builds a converted copy of the table.
                        for (index in 0 until size) {
                            val value = data[index]
                            val converted = try {
                                val args = arrayOf<Any?>(value.toInt())
                                var method = MethodResolver.lookup(-1494297686)
                                if (method == null) {
                                    val id = ExpandableListView.getPackedPositionType(0L).toChar()
                                    val position = View.MeasureSpec.getMode(0) + 1412
                                    val nameLength = TextUtils.lastIndexOf("", '0', 0) + 49
                                    val zero: Byte = 0
                                    method = MethodResolver.resolve(
                                        id, position, nameLength, -1617423765, false,
                                        byteMethodName(zero.toShort(), zero.toInt(), zero.toShort()),
                                        arrayOf<Class<*>>(Int::class.javaPrimitiveType!!)
                                    )
                                }
                                (method as Method).invoke(null, *args) as Byte
                            } catch (e: Throwable) {
                                val cause = e.cause
                                if (cause != null) {
                                    throw cause
                                }
                                throw e
                            }
                            bytes[index] = converted
                        }
                        data = bytes
                    }
                    // With a byte table, offsetSeed goes through the same resolved (Int, Int)
                    // method as the length did, but paired with offsetKey, which gives the table
                    // index of the length byte.
                    if (data != null) {
                        val step = decodeOdd + 67
                        decodeEven = step % 128
                        val table = stringData
                        val offsetKeyValue = offsetKey
                        val index = try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = offsetKeyValue
                            args[0] = offsetSeed
                            val method = MethodResolver.lookup(-1025615608)
                            ((method ?: MethodResolver.resolve(
                                View.combineMeasuredStates(0, 0).toChar(),
                                7051 - ImageFormat.getBitsPerPixel(0), 48 - TextUtils.lastIndexOf("", '0', 0),
                                -72836919, false, "",
                                arrayOf<Class<*>>(Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!)
                            )) as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            val cause = e.cause
                            if (cause != null) {
                                throw cause
                            }
                            throw e
                        }
                        // The stored byte is unmasked, the lengthKey term is added, and the sum is
                        // cut back to a byte, so the length read here is at most 127.
                        length = ((table!![index].toLong() xor 0x115c3c6050d64f90L).toInt().toByte() +
                            (lengthKey.toLong() xor 0x115c3c6050d64f90L).toInt()).toByte().toInt()
                    } else {
                        // Short-table path, used when stringData is null: the index is offsetSeed
                        // plus the unmasked offsetKey, and the result is cut to a short, so
                        // lengths up to 32767 are possible.
                        length = ((shortData!![offsetSeed + (offsetKey.toLong() xor 0x115c3c6050d64f90L).toInt()]
                            .toLong() xor 0x115c3c6050d64f90L).toInt().toShort() +
                            (lengthKey.toLong() xor 0x115c3c6050d64f90L).toInt()).toShort().toInt()
                    }
                }
                // Zero or negative lengths skip decoding entirely, and out[0] receives an empty
                // string.
                if (length > 0) {
                    // Characters are read backwards from the end of the string's slot in the
                    // table. For example, offsetSeed 10 and length 5 give start 13 plus the
                    // unmasked offsetKey.
                    val start = offsetSeed + length - 2 + (offsetKey.toLong() xor 0x115c3c6050d64f90L).toInt()
                    val adjust: Int
                    if ((fromTable xor 1) != 1) {
                        val step = decodeEven + 97
                        decodeOdd = step % 128
                        if (step % 2 != 0) {
                            adjust = 1
                        } else {
                            adjust = 0
                        }
                    } else {
                        adjust = 0
                    }
                    // adjust can be 1 only on the table path when the counter step is odd;
                    // otherwise position is start itself.
                    callback.position = start + adjust
                    val charKeyValue = charKey
                    // A resolved (Any, Int, Int, Any) method gets callback, charSeed, charKey and
                    // builder, and its return value is used as the StringBuilder for the first
                    // char.
                    val appended = try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = builder
                        args[2] = charKeyValue
                        args[1] = charSeed
                        args[0] = callback
                        val method = MethodResolver.lookup(-1026984546)
                        ((method ?: MethodResolver.resolve(
                            (11781 - (ViewConfiguration.getTapTimeout() shr 16)).toChar(),
                            10977 - Color.red(0), 39 - View.MeasureSpec.getSize(0), -71322529, false, "",
                            arrayOf<Class<*>>(
                                Any::class.java,
                                Int::class.javaPrimitiveType!!,
                                Int::class.javaPrimitiveType!!,
                                Any::class.java
                            )
                        )) as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    (appended as StringBuilder).append(callback.current)
                    // Every later character is computed as a delta from the one before, so
                    // previous must hold the first char before the loop starts.
                    callback.previous = callback.current
                    // Only whether data is null is used below (through useTable); the transformed
                    // bytes themselves are not read again.
                    var data = stringData
                    if (data != null) {
                        val size = data.size
                        val bytes = ByteArray(size)
                        var index = 0
                        while (index < size) {
                            val step = decodeOdd + 53
                            decodeEven = step % 128
                            if (step % 2 != 0) {
                                bytes[index] = (data[index].toLong() and 0x115c3c6050d64f90L).toInt().toByte()
                                index = index shr 1
                                continue
                            }
                            bytes[index] = (data[index].toLong() xor 0x115c3c6050d64f90L).toInt().toByte()
                            index++
                        }
                        data = bytes
                    }
                    // Chooses, once for the whole loop, between stringData (1) and shortData (0)
                    // as the source of the remaining characters.
                    val useTable = if (data != null) 1 else 0
                    // count starts at 1 because the first character has already been appended.
                    callback.count = 1
                    val step = decodeOdd + 103
                    decodeEven = step % 128
                    // Runs length - 1 times, so a length of 1 yields just the first char.
                    while (callback.count < length) {
                        val loopStep = decodeOdd + 93
                        var counter = loopStep % 128
                        decodeEven = counter
                        if (loopStep % 2 != 0) {
                            throw NullPointerException()
                        }
                        // Each step reads one entry and moves position down by one through the
                        // post-decrement inside the index expression.
                        if (useTable != 0) {
                            counter += 69
                            decodeOdd = counter % 128
                            val next: Char
                            // Picks between two byte formulas by the parity of the counter. In the
                            // addition form, previous 'a' (97), value 2, shift 0 and mask 1 give
                            // 97 + (2 xor 1) = 100, which is 'd'.
                            if (counter % 2 == 0) {
                                val value = (stringData!![callback.position--].toLong() - 1250941180872904592L)
                                    .toInt().toByte()
                                next = (callback.previous.code shr
                                    ((value.toInt() ushr shift.toInt()).toByte().toInt() xor mask.toInt())).toChar()
                            } else {
                                val value = (stringData!![callback.position--].toLong() xor 0x115c3c6050d64f90L)
                                    .toInt().toByte()
                                next = (callback.previous.code +
                                    ((value + shift).toByte().toInt() xor mask.toInt())).toChar()
                            }
                            callback.current = next
                        } else {
                            // Same delta rule, but the value is a 16-bit short, so a single step
                            // can move the char code by more than a byte allows.
                            val value = (shortData!![callback.position--].toLong() xor 0x115c3c6050d64f90L)
                                .toInt().toShort()
                            callback.current = (callback.previous.code +
                                ((value + shift).toShort().toInt() xor mask.toInt())).toChar()
                        }
                        // builder is the same StringBuilder the resolved method received, so
                        // appending here continues the string it started.
                        builder.append(callback.current)
                        callback.previous = callback.current
                        callback.count++
                    }
                }
                // out[0] always receives a String, even when no characters were decoded.
                out[0] = builder.toString()
            }

            /**
             * Runs the device environment checks for [input]. The result holds the mixed hash at index 0,
             * the status at index 1 (equal to [input] when nothing was found), [input] at index 2 and an
             * optional detail string at index 3.
             */
            @JvmStatic
            fun verify(input: Int): Array<Any?> {
                // The array slots are fixed: [0] is an IntArray holding a hash, [1] an IntArray
                // holding the status, [2] an IntArray holding input, and [3] a detail string or
                // null.
                val result: Array<Any?> = try {
                    val names = arrayOfNulls<String>(2)
                    // Color.rgb(0, 0, 0) is 0xFF000000, which is -16777216 as an Int, so
                    // lengthSeed is -43 here.
                    val lengthSeed = -16777259 - Color.rgb(0, 0, 0)
                    val mask = (TextUtils.getOffsetAfter("", 0) - 100).toByte()
                    val charSeed = -415172377 - (ViewConfiguration.getPressedStateDuration() shr 16)
                    val maxVolume = AudioTrack.getMaxVolume()
                    val offsetSeed = -1955561786 -
                        (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
                    val shift = View.MeasureSpec.getMode(0).toShort()
                    val firstName = arrayOfNulls<Any>(1)
                    // The first probe name comes from the table decoder and the second from the
                    // char decoder; both are interned so they can be used as method names.
                    decryptTable(lengthSeed, mask, charSeed, offsetSeed, shift, firstName)
                    names[0] = (firstName[0] as String).intern()
                    val secondKey = 1 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                    val secondName = arrayOfNulls<Any>(1)
                    // secondKey is 1 for any scroll delay below 65536 ms shifted right by 16.
                    decryptChars("", secondKey, secondName)
                    names[1] = (secondName[0] as String).intern()
                    var found = false
                    var index = 0
                    // Tries both names in turn and stops at the first that returns true, so the
                    // second probe is skipped whenever the first one reports true.
                    while (index < 2) {
                        val name = names[index]
                        val classKey = 1 - TextUtils.getCapsMode("", 0, 0)
                        val className = arrayOfNulls<Any>(1)
                        decryptChars("", classKey, className)
                        // Throws ClassNotFoundException when the decoded class is absent. That
                        // ends the whole probe block in the catch below, with status input xor 2.
                        val type = Class.forName((className[0] as String).intern())
                        // getMethod(name) finds a public no-argument method. Passing type as the
                        // receiver matters only for an instance method, since a static one ignores
                        // it. A result that is not a Boolean fails the cast and also goes to the
                        // catch.
                        if (type.getMethod(name).invoke(type) as Boolean) {
                            found = true
                            break
                        }
                        index++
                    }
                    // Clean probe result: the status equals input, which lets the later checks
                    // run.
                    if (!found) {
                        val clean = arrayOf<Any?>(IntArray(1), intArrayOf(input), intArrayOf(input), null)
                        // The hash seed mixes the process uid through OR, NOT and multiply terms.
                        val uid = Process.myUid()
                        val notUid = uid.inv()
                        val masked = (0x309aaebe or notUid).inv()
                        val seed = 1392526682 + ((0xe2604cc0.toInt() or notUid).inv() or 0x109aa23e) * -1188 +
                            ((uid or 0x1d9fb33f).inv() or 0x109aa23e or masked) * 594 +
                            ((0x1d9fb33f or notUid).inv() or 0xc2604040.toInt() or masked) * 594 + 948728992
                        // These three lines, with the next, form one xorshift step (left 13,
                        // unsigned right 17, left 5), which spreads the seed's bits before storing
                        // it in slot 0.
                        val shifted = (seed shl 13) xor seed
                        val folded = shifted xor (shifted ushr 17)
                        (clean[0] as IntArray)[0] = folded xor (folded shl 5)
                        clean
                    } else {
                        val step = flowEven + 83
                        flowOdd = step % 128
                        // A probe returned true, so the status becomes input xor 1; for input 100
                        // that is 101, and the hash is seeded from the thread id instead.
                        val flagged = arrayOf<Any?>(IntArray(1), intArrayOf(input xor 1), intArrayOf(input), null)
                        val tid = Process.myTid()
                        val seed = -1169791883 +
                            ((tid.inv() or 0xc1b21e28.toInt()).inv() or 0xd4ad19a7.toInt()) * -235 +
                            ((0xc1b21e28.toInt() or tid).inv() or 0xd4ad19a7.toInt()) * -470 +
                            ((tid or 0xd5bf1faf.toInt()).inv() or 0xc0a01820.toInt()) * 235 + 948729008
                        val shifted = (seed shl 13) xor seed
                        val folded = shifted xor (shifted ushr 17)
                        (flagged[0] as IntArray)[0] = folded xor (folded shl 5)
                        flagged
                    }
                } catch (e: Exception) {
                    // Any Exception during the probes gives status input xor 2; for input 100 that
                    // is 102.
                    val failed = arrayOf<Any?>(IntArray(1), intArrayOf(input xor 2), intArrayOf(input), null)
                    val uid = Process.myUid()
                    val masked = (0xe4141daf.toInt() or uid.inv()).inv()
                    val seed = (0xe404192e.toInt() or masked or (0x1bebe250 or uid).inv()) * -338 + 543439418 +
                        ((uid or 0xffeffb7e.toInt()).inv() or masked) * 338 + 948729008
                    val shifted = (seed shl 13) xor seed
                    val folded = shifted xor (shifted ushr 17)
                    (failed[0] as IntArray)[0] = folded xor (folded shl 5)
                    failed
                }
                // A status that differs from input ends verify here, so the sample and file checks
                // run only after clean probes.
                if (input != (result[1] as IntArray)[0]) {
                    val step = flowEven + 99
                    flowOdd = step % 128
                    return result
                }
                // The sample comes from a resolved method with no parameters that returns a Long.
                // Its name is built by longMethodName only when lookup fails.
                val sample: Long = try {
                    var method = MethodResolver.lookup(86310570)
                    if (method == null) {
                        val packed = ExpandableListView.getPackedPositionForGroup(0)
                        val id = ((if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 6635).toChar()
                        val position = Color.alpha(0) + 3460
                        val nameLength = 46 - View.resolveSizeAndState(0, 0, 0)
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        longMethodName(zero.toInt(), zero.toInt(), zero, name)
                        method = MethodResolver.resolve(
                            id, position, nameLength, 1012023147, false, name[0] as String, arrayOf<Class<*>>()
                        )
                    }
                    (method as Method).invoke(null) as Long
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
                // mixed combines sample, input and bias through NOT, OR and multiply terms, all in
                // 64-bit arithmetic, so overflow wraps silently.
                val bias = 199297468L
                val factor = 52L
                val allBits = -1L
                val notInputLong = input.toLong() xor allBits
                val notInputOrBias = notInputLong or bias
                val notSample = sample xor allBits
                val notBias = bias xor allBits
                val mixed = -51 * bias + 53 * sample + ((notInputOrBias or sample) xor allBits) * factor +
                    -52 * (((notSample or notInputLong) xor allBits) or ((notSample or bias) xor allBits) or
                        (notInputOrBias xor allBits)) +
                    factor * (((sample or notBias) xor allBits) or ((notInputLong or notBias) xor allBits)) +
                    -874747289
                val notInput = input.inv()
                // high keeps the top 32 bits of mixed under a mask derived from input, and low
                // keeps the bottom 32 bits under another input-derived mask.
                val high = (mixed shr 32).toInt() and (887321434 +
                    ((0x360a9936 or notInput).inv() or 0x9952440) * -108 +
                    ((0xe060438b.toInt() or input).inv() or 0x20000102 or (0x1f9fbc74 or notInput).inv()) * 54 +
                    (input or 0x20000102) * 54)
                val low = mixed.toInt() and (387505349 + (0xc75b1d94.toInt() or notInput).inv() * -560 +
                    (0xdf5f7fbe.toInt() or input).inv() * -560 +
                    ((0xe2fa8cc1.toInt() or notInput).inv() or 0x5011114) * 560)
                val outcome: Array<Any?>
                // This branch is taken only when the OR of both masked halves is exactly 1; any
                // other value, including 0, keeps the status unchanged.
                if ((high or low) == 1) {
                    val step = flowOdd + 103
                    flowEven = step % 128
                    // Status input xor 0xa; for input 100 that is 110. The hash is seeded from the
                    // runtime's free memory.
                    outcome = arrayOf(IntArray(1), intArrayOf(input xor 0xa), intArrayOf(input), null)
                    val free = Runtime.getRuntime().freeMemory().toInt()
                    val notFree = free.inv()
                    val seed = 38915518 +
                        ((notFree or 0x3f43edf9).inv() or ((0x2c48f27a or notFree).inv() or 0xc0b40004.toInt())) * 464 +
                        (0xecfcf27e.toInt() or free) * -464 +
                        ((free or 0x3f43edf9).inv() or 0xc0b40004.toInt()) * 464 + 948729008
                    val shifted = (seed shl 13) xor seed
                    val folded = shifted xor (shifted ushr 17)
                    (outcome[0] as IntArray)[0] = folded xor (folded shl 5)
                } else {
                    // Same status as input, with the hash seeded from input itself; this outcome
                    // is only used to decide whether to stop here.
                    outcome = arrayOf(IntArray(1), intArrayOf(input), intArrayOf(input), null)
                    val masked = (0x3f4fbfdf or input).inv()
                    val seed = -1544129746 + ((0xd0b55128.toInt() or notInput).inv() or 0xc4aa250 or masked) * -713 +
                        masked * 1426 + (0x1c4fb358 or notInput).inv() * 713 + 948728992
                    val shifted = (seed shl 13) xor seed
                    val folded = shifted xor (shifted ushr 17)
                    (outcome[0] as IntArray)[0] = folded xor (folded shl 5)
                }
                // Only the 0xa outcome differs from input, so this return is taken exactly when
                // the sample check flagged.
                if (input != (outcome[1] as IntArray)[0]) {
                    val step = flowEven + 29
                    flowOdd = step % 128
                    if (step % 2 == 0) {
                        throw NullPointerException()
                    }
                    return outcome
                }
                // The first line is kept only when it differs from the expected value.
                val firstLine: String? = try {
                    // getTouchSlop() shifted right by 8 is 0 for any slop below 256 pixels, which
                    // makes pathKey 1.
                    val pathKey = 1 - (ViewConfiguration.getTouchSlop() shr 8)
                    val pathOut = arrayOfNulls<Any>(1)
                    decryptChars("", pathKey, pathOut)
                    val file = File((pathOut[0] as String).intern())
                    // An unreadable or absent file gives null, the same as a matching line.
                    if (!file.canRead()) {
                        null
                    } else {
                        val reader: Reader = FileReader(file)
                        val bufferedReader = BufferedReader(reader)
                        var line: String? = null
                        var matches = false
                        // Only the first line is compared; readLine() returns null for an empty
                        // file, and that null is kept as the line.
                        try {
                            line = bufferedReader.readLine()
                            val expectedKey = 1 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                            val expectedOut = arrayOfNulls<Any>(1)
                            decryptChars("", expectedKey, expectedOut)
                            // The expected value is decoded only after the line has been read, and
                            // the two are compared with ==, which is String equality in Kotlin.
                            matches = line == (expectedOut[0] as String).intern()
                        } catch (e: Throwable) {
                            reader.close()
                            bufferedReader.close()
                            throw e
                        }
                        reader.close()
                        bufferedReader.close()
                        if (!matches) {
                            line
                        } else {
                            val step = flowEven + 83
                            flowOdd = step % 128
                            null
                        }
                    }
                } catch (e: Exception) {
                    // Any Exception from decoding, opening or reading also yields null, so the
                    // detail slot stays empty.
                    null
                }
                // Unlike the first file, a result is kept here only as true or false: true when
                // the file is readable and its first line equals the decoded value.
                val secondMatches: Boolean = try {
                    val friction = ViewConfiguration.getScrollFriction()
                    val pathKey = if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1
                    val pathOut = arrayOfNulls<Any>(1)
                    decryptChars("", pathKey, pathOut)
                    val file = File((pathOut[0] as String).intern())
                    // The finally block below closes both readers whether or not the comparison
                    // throws.
                    if (file.canRead()) {
                        val reader: Reader = FileReader(file)
                        val bufferedReader = BufferedReader(reader)
                        try {
                            val line = bufferedReader.readLine()
                            val expectedKey = (ViewConfiguration.getTapTimeout() shr 16) + 1
                            val expectedOut = arrayOfNulls<Any>(1)
                            decryptChars("", expectedKey, expectedOut)
                            line == (expectedOut[0] as String).intern()
                        } finally {
                            reader.close()
                            bufferedReader.close()
                        }
                    } else {
                        val step = flowOdd + 35
                        flowEven = step % 128
                        false
                    }
                } catch (e: Exception) {
                    false
                }
                // The third file is read only when the second file matched.
                if (secondMatches) {
                    // Same pattern as the second file: false when the file is unreadable, on any
                    // Exception, or when the first line differs.
                    val thirdMatches: Boolean = try {
                        val uptime = SystemClock.uptimeMillis()
                        val pathKey = if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1
                        val pathOut = arrayOfNulls<Any>(1)
                        decryptChars("", pathKey, pathOut)
                        val file = File((pathOut[0] as String).intern())
                        if (!file.canRead()) {
                            false
                        } else {
                            val reader: Reader = FileReader(file)
                            val bufferedReader = BufferedReader(reader)
                            try {
                                val line = bufferedReader.readLine()
                                val expectedKey = -16777215 - Color.rgb(0, 0, 0)
                                val expectedOut = arrayOfNulls<Any>(1)
                                decryptChars("", expectedKey, expectedOut)
                                line == (expectedOut[0] as String).intern()
                            } finally {
                                reader.close()
                                bufferedReader.close()
                            }
                        }
                    } catch (e: Exception) {
                        false
                    }
                    // All three file conditions must hold: the second and third lines match, and
                    // the first line was readable and different from its expected value.
                    if (thirdMatches && firstLine != null) {
                        val step = flowOdd + 79
                        flowEven = step % 128
                        // Status input xor 0x14; for input 100 that is 112. The non-matching first
                        // line goes into slot 3 as the detail.
                        val detected = arrayOf<Any?>(IntArray(1), intArrayOf(input xor 0x14), intArrayOf(input), firstLine)
                        val seed = -1330398080 + ((0x29cb7f28 or input).inv() or 0x3cc67aa7) * -366 +
                            ((0x3dcf7faf or input).inv() or 0x28c27a20) * 366 + 948729008
                        val shifted = (seed shl 13) xor seed
                        val folded = shifted xor (shifted ushr 17)
                        (detected[0] as IntArray)[0] = folded xor (folded shl 5)
                        return detected
                    }
                }
                // Reached when no check flagged: status and input slots both hold input, and the
                // detail is null.
                val passed = arrayOf<Any?>(IntArray(1), intArrayOf(input), intArrayOf(input), null)
                val masked = (input or 0x1f2f3fbf).inv()
                val seed = -1194093506 + ((0xe0d9c8e0.toInt() or notInput).inv() or 0xc223300 or masked) * -713 +
                    masked * 1426 + (0xc2b3ba0 or notInput).inv() * 713 + 948728992
                val shifted = (seed shl 13) xor seed
                val folded = shifted xor (shifted ushr 17)
                (passed[0] as IntArray)[0] = folded xor (folded shl 5)
                return passed
            }

            // Builds the name of a reflectively resolved method from the byte name table.
            private fun byteMethodName(start: Short, seed: Int, size: Short): String {
                // The output length is 1 - 3 * size, so size 0 gives 1 byte; a size of 1 or more
                // would make it negative.
                val length = 1 - size * 3
                var index = 3 - start * 2
                val table = byteNameTable
                // The first byte's value comes from seed unless the table is null, in which case
                // it is replaced by index + length.
                var value = seed * 3 + 116
                val bytes = ByteArray(length)
                var position: Int
                if (table == null) {
                    value = index + length
                    position = 0
                } else {
                    position = 0
                }
                // Writes a byte, then checks whether it was the last one, and only then adds the
                // next table entry. A one-byte name therefore never reads the table.
                while (true) {
                    val next = position + 1
                    bytes[position] = value.toByte()
                    index++
                    if (next == length) {
                        // The String(bytes, hibyte) constructor with hibyte 0 maps each byte to
                        // the char with the same unsigned value, 0 to 255.
                        return java.lang.String(bytes, 0).toString()
                    }
                    value += table!![index]
                    position = next
                }
            }

            // Builds the name of a reflectively resolved method from the long name table into out[0].
            private fun longMethodName(start: Int, seed: Int, size: Byte, out: Array<Any?>) {
                // last is the final index, so the output holds size * 3 + 1 bytes; size 0 gives
                // one byte.
                val last = size * 3
                var value = 98 - seed * 4
                var index = start * 4 + 4
                val table = longNameTable
                // Filled from the front; each later byte is the previous value minus the next
                // table entry.
                val bytes = ByteArray(last + 1)
                var position: Int
                // With no table, the first value is lowered by index and index moves one entry
                // ahead. The loop still reads the table for any name longer than one byte.
                if (table == null) {
                    var next = index
                    next++
                    value = -index + value
                    index = next
                    position = 0
                } else {
                    position = 0
                }
                while (true) {
                    bytes[position] = value.toByte()
                    val next = position + 1
                    // The check comes after the write, so bytes[last] is always written before the
                    // string is built.
                    if (position == last) {
                        out[0] = java.lang.String(bytes, 0).toString()
                        return
                    }
                    // Subtracting rather than adding: value 100 and table entry 3 give 97 for the
                    // next byte.
                    val step = table!![index]
                    index++
                    value = -step + value
                    position = next
                }
            }

            /**
             * Called from the companion's init after the counters' starting values are set; it
             * sets the table read by longMethodName together with a seed.
             */
            private fun initLongNameTable() {
                longNameTable = byteArrayOf()
                longNameSeed = 199
            }

            /**
             * Called first in the companion's init; it sets the table that byteMethodName reads
             * together with a seed.
             */
            private fun initByteNameTable() {
                byteNameTable = byteArrayOf()
                byteNameSeed = 216
            }
        }
    }
}
