/*
 * Runs a small program when a DeviceStatus continuation is resumed: invokeSuspend rebuilds a text
 * program and several class and method names from an embedded byte table, splits the text into
 * parts, turns each part into an int code, and runs the codes in a loop. Each code goes through
 * the frame returned by getDetails, and the value frame.step gives back selects what happens next.
 * That can be a jump, a reflective static call, a read or write of the continuation's label and
 * result, a read or write of the companion's shared state, a call to TrustSDK.createKeys, a return
 * or a throw. The companion's init must fill the table before decodeString runs, and the property
 * declarations ahead of it keep that order.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package io.weldaria.softpos.trustsdk

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Singleton whose instance DeviceStatus holds in sdk; opcode -6 hands that reference to the frame,
 * and opcode -8 calls createKeys on a TrustSDK read from the frame.
 */
object TrustSDK{

    /**
     * Creates the requested keys in the key store and returns their ids. Its body, the state
     * machine that DeviceStatus below resumes, is not in the tree: every call ends in a failure.
     */
    suspend fun createKeys(keys: List<KeyRequest>): Result<List<KeyResult>> =
        Result.failure(UnsupportedOperationException("TrustSDK.createKeys: hidden body not in the tree"))

    /**
     * A ContinuationImpl whose invokeSuspend is the interpreter below; the constructor casts the
     * caller's continuation to Continuation<Any?> because the superclass takes that type.
     */
    internal class DeviceStatus(
        private val sdk: TrustSDK,
        continuation: Continuation<in DeviceStatus>
    ) : ContinuationImpl(continuation as Continuation<Any?>){

        // @JvmField makes these plain fields with no accessors, so any code in the module can read
        // and write them directly.
        @JvmField
        internal var firstSpill: Any? = null

        // Written by opcode -2 with the second value it reads from the frame.
        @JvmField
        internal var result: Any? = null

        // Read by opcode -3 and overwritten by opcode -5; both look it up on a DeviceStatus read
        // from the frame, not necessarily this one.
        @JvmField
        internal var label: Int = 0

        @JvmField
        internal var secondSpill: Any? = null

        companion object{
            /**
             * Stays null until the init block below runs; decodeString reads it, and each
             * reflective step in invokeSuspend dereferences it with !!.
             */
            private var encodedBytes: ByteArray? = null
            private var encodeKey: Int = 0

            /**
             * Runs after the two declarations above, so the values it assigns are kept; a
             * declaration with an initializer placed after this block would reset its property.
             */
            init {
                initEncodedTable()
            }

            /**
             * Shared by every DeviceStatus instance: opcode -19 stores the frame's intValue here
             * and opcode -25 hands it back to the frame.
             */
            private var stateValue: Int = 0

            /**
             * Also shared by every instance and starts at 1; opcode -26 writes it and opcode -18
             * reads it.
             */
            private var stateIndex: Int = 1

            // Rebuilds a string from the table: the first character is derived from the seed,
            // every following one adds (table byte - 6) to the previous character.
            private fun decodeString(lastIndex: Short, start: Int, seed: Short, result: Array<Any?>) {
                // The first character is 118 minus the seed; for example, a seed of 10 gives
                // character code 108.
                var current = 118 - seed
                val table = encodedBytes
                // index is incremented before each read, so the first table byte used is
                // table[start + 5] and the last is table[start + 4 + lastIndex]; the array must be
                // at least that long.
                var index = start + 4
                // The string has lastIndex + 1 characters, and a negative lastIndex throws
                // NegativeArraySizeException; with lastIndex 0, the loop returns after one
                // character and never reads the table.
                val decoded = ByteArray(lastIndex + 1)
                var position: Int
                if (table == null) {
                    position = 0
                    current = index + current - 6
                } else {
                    position = 0
                }
                while (true) {
                    // toByte keeps only the low 8 bits, so the running value can wrap; 300, for
                    // example, is stored as 44.
                    decoded[position] = current.toByte()
                    index++
                    if (position == lastIndex.toInt()) {
                        // ISO_8859_1 maps each byte to the char 0-255 with the same unsigned
                        // value; the string goes back through result[0] because the function
                        // returns nothing.
                        result[0] = String(decoded, Charsets.ISO_8859_1)
                        return
                    }
                    position++
                    current = current + table!![index] - 6
                }
            }

            internal fun initEncodedTable() {
                // decodeString, and the lengths, seeds and starts that invokeSuspend reads from
                // here, all index into this one array, so changing any byte changes each string
                // decoded over that position.
                encodedBytes = byteArrayOf(60, -2, 33, -93, 10, 1, 11, 1, 14, -2, 7, 11, 0, 11, 1, 15, -3, 7, 12, -1, 7, 13, -2,
                        17, -5, 7, 14, -3, 11, 1, 7, 15, -4, 11, 5, 2, 11, 1, 7, 16, -5, 7, 17, -6, 15, -3, 7, 18, -7, 7, 10, 5,
                        2, 7, 10, 6, 1, 7, 10, 7, 0, 7, 10, 8, -1, 7, 10, 9, -2, 7, 10, 10, -3, 11, 7, 0, 11, 8, -1, 7, 10, 11,
                        -4, 11, 9, -2, 7, 10, 12, -5, 11, 9, -2, 7, 10, 12, -5, 7, 10, 13, -6, 11, 11, -4, 11, 12, -5, 11, 13,
                        -6, 7, 10, 14, -7, 11, 14, -7, 7, 11, 4, 2, 7, 11, 5, 1, 7, 11, 6, 0, 7, 11, 7, -1, 12, 5, 1, 7, 11, 0,
                        11, 1, 15, -3, 7, 12, -1, 7, 13, -2, 17, -5, 7, 14, -3, 11, 1, 7, 15, -4, 12, 6, 0, 7, 16, -5, 7, 17,
                        -6, 15, -3, 7, 18, -7, 11, 5, 2, 12, 7, -1, 12, 8, -2, 7, 11, 8, -2, 7, 10, 6, 1, 7, 10, 7, 0, 7, 11, 9,
                        -3, 12, 9, -3, 11, 12, -5, 11, 13, -6, 7, 11, 10, -4, 11, 14, -7, 7, 11, 11, -5, 7, 11, 12, -6, 7, 11,
                        13, -7, 7, 11, 7, -1, 11, 9, -2, 11, 5, 2, 7, 12, 3, 2, 12, 8, -2, 7, 10, 12, -5, 7, 12, 4, 1, 12, 12,
                        -6, 7, 12, 5, 0, 12, 13, -7, 7, 12, 5, 0, 7, 12, 6, -1, 13, 3, 2, 7, 12, 7, -2, 13, 4, 1, 7, 12, 7, -3,
                        27, -15, -45, 68, -5, 19, -1, -51, 43, 39, 4, -3, 11, -1, 3, 2, 3, 17, -3, 27, -15, -45, 68, -5, 19, -1,
                        -51, 33, 43, 12, -9, 8, 4, 19, -15, 17, 15, -10, -16, 29, 11, 12, -24, 17, 17, 15, -10, 10, 11, -2, 3,
                        11, -58, 59, 18, 9, 3, 12, 5, -5, 11, -3, 20, -63, 65, 11, 12, 4, -3, 11, 11, -4, 0, 22, -63, 33, 43,
                        12, 4, -3, 11, 11, -4, 0, 22, -34, 47, 4, 21, -43, 18, 9, 3, 12, 5, -5, 11, -3, 32, -6, 8, 4, 3, -5, 15,
                        -4, 7, 5, 10, 11, -2, 3, 11, -58, 42, 25, 20, 8, -3, 14, 19, 15, -69, 66, 10, 9, 2, -3, 27, -15, -45,
                        68, -5, 19, -1, -51, 39, 25, 14, 1, 4, 23)
                encodeKey = 166
            }
        }

        // Every path either returns the value of opcode -17, throws, or keeps looping; the frame
        // from getDetails is the only place the opcodes read or leave values.
        public override fun invokeSuspend(result: Result<Any?>): Any? {
            val frame = getDetails(this, result)
            val bytes = encodedBytes!!
            // One table byte serves as the program's start offset and, masked with 0x49, as its
            // seed.
            val programStart = bytes[19].toShort()
            val programOut = arrayOfNulls<Any?>(1)
            // A lastIndex of 278 makes the program text 279 characters long.
            decodeString(278.toShort(), programStart.toInt(), (programStart.toInt() and 0x49).toByte().toShort(), programOut)
            val programText = programOut[0] as String
            val delimiterLength = bytes[12].toShort()
            val delimiterOut = arrayOfNulls<Any?>(1)
            // The delimiter's length byte also supplies its start, OR-ed with 0x115.
            decodeString(delimiterLength, (delimiterLength.toInt() or 0x115).toShort().toInt(), 74.toShort(), delimiterOut)
            val delimiter = delimiterOut[0] as String

            // The same start, length and seed are decoded in three places below, so all three
            // yield the same class name.
            val parameterTypeStart: Short = 277

            // Split the decoded program into its parts by reflection.
            val parts = try {
                val args = arrayOf<Any?>(delimiter)
                val classOut = arrayOfNulls<Any?>(1)
                // This call and the one at the types[0] line use the same arguments, so the method
                // is looked up on the class that is also its parameter type.
                decodeString(bytes[15].toShort(), parameterTypeStart.toInt(), bytes[18].toShort(), classOut)
                val type = Class.forName(classOut[0] as String)
                val nameLength = bytes[119].toShort()
                val nameOut = arrayOfNulls<Any?>(1)
                decodeString(nameLength, (nameLength.toInt() or 0x120).toShort().toInt(), bytes[238].toShort(), nameOut)
                val name = nameOut[0] as String
                val types = arrayOfNulls<Class<*>>(1)
                val typeOut = arrayOfNulls<Any?>(1)
                decodeString(bytes[15].toShort(), parameterTypeStart.toInt(), bytes[18].toShort(), typeOut)
                types[0] = Class.forName(typeOut[0] as String)
                // The method runs on programText with the delimiter as its argument; a result that
                // is not an array throws ClassCastException.
                type.getMethod(name, *types).invoke(programText, *args) as Array<*>
            } catch (e: Throwable) {
                // A failure inside Method.invoke arrives wrapped in InvocationTargetException, and
                // rethrowing its cause surfaces the callee's own exception; any other throwable
                // that has a cause is also replaced by that cause.
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }

            // Turn every part into an opcode by reflection.
            val opcodes = IntArray(parts.size)
            var i = 0
            while (i < parts.size) {
                val part = parts[i]
                val opcode = try {
                    val args = arrayOf<Any?>(part)
                    val table = encodedBytes!!
                    val parserStart: Short = 296
                    val parserOut = arrayOfNulls<Any?>(1)
                    // The names are decoded again for every part; the table never changes, so each
                    // pass yields the same strings.
                    decodeString(table[39].toShort(), parserStart.toInt(), table[18].toShort(), parserOut)
                    val parserType = Class.forName(parserOut[0] as String)
                    val parseNameOut = arrayOfNulls<Any?>(1)
                    decodeString(table[55].toShort(), 312, table[12].toShort(), parseNameOut)
                    val parseName = parseNameOut[0] as String
                    val types = arrayOfNulls<Class<*>>(1)
                    val typeOut = arrayOfNulls<Any?>(1)
                    decodeString(table[15].toShort(), parameterTypeStart.toInt(), table[18].toShort(), typeOut)
                    types[0] = Class.forName(typeOut[0] as String)
                    // The static method gets one part as its argument, with null as the receiver.
                    val parsed = parserType.getMethod(parseName, *types).invoke(null, *args)
                    val valueTypeOut = arrayOfNulls<Any?>(1)
                    // This decodes with the same arguments as the parser class above, so the
                    // no-arg method is looked up on that same class.
                    decodeString(table[39].toShort(), parserStart.toInt(), table[18].toShort(), valueTypeOut)
                    val valueType = Class.forName(valueTypeOut[0] as String)
                    val valueNameOut = arrayOfNulls<Any?>(1)
                    decodeString(table[10].toShort(), 318, table[21].toShort(), valueNameOut)
                    // A result that is not an Int throws ClassCastException, which goes through
                    // the same catch.
                    valueType.getMethod(valueNameOut[0] as String).invoke(parsed) as Int
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
                opcodes[i] = opcode
                i++
            }

            // Run the opcodes; some of them jump, the rest continue with the next one.
            var pc = 0
            dispatch@ while (true) {
                // next defaults to the following code; the catch may redirect it, and
                // continue@dispatch skips the final pc = next.
                var next = pc + 1
                try {
                    // Return values not matched below fall to else, and the loop moves on to next.
                    when (frame.step(opcodes[pc])) {
                        -34 -> {
                            pc = 82
                            continue@dispatch
                        }
                        -33 -> {
                            // Example: if intValue after step(27) is 36, running goes to code 29,
                            // otherwise to code 72.
                            frame.step(27)
                            if (frame.intValue != 36) {
                                pc = 72
                                continue@dispatch
                            }
                            pc = 29
                            continue@dispatch
                        }
                        -32 -> {
                            pc = 77
                            continue@dispatch
                        }
                        -31 -> {
                            frame.step(27)
                            if (frame.intValue != 59) {
                                pc = 1
                                continue@dispatch
                            }
                            pc = 41
                            continue@dispatch
                        }
                        -30 -> {
                            // The operand of 1 is followed by one step(3), and the value read
                            // there is replaced by its hashCode; a null value throws
                            // NullPointerException.
                            frame.operand = 1
                            frame.step(2)
                            frame.step(3)
                            frame.operand = frame.value!!.hashCode()
                            frame.step(6)
                        }
                        -29 -> {
                            pc = 83
                            continue@dispatch
                        }
                        -28 -> {
                            pc = 85
                            continue@dispatch
                        }
                        -27 -> {
                            frame.step(26)
                            if (frame.intValue == 0) {
                                pc = 70
                                continue@dispatch
                            }
                        }
                        -26 -> {
                            frame.operand = 1
                            frame.step(2)
                            frame.step(8)
                            // Saved to the companion, so a later resume on any instance can read
                            // it back with -18.
                            stateIndex = frame.intValue
                        }
                        -25 -> {
                            frame.operand = stateValue
                            frame.step(6)
                        }
                        -24 -> {
                            // A zero intValue jumps to 61; otherwise the loop goes on to next.
                            frame.step(11)
                            if (frame.intValue == 0) {
                                pc = 61
                                continue@dispatch
                            }
                        }
                        -23 -> {
                            frame.step(15)
                            // The throw happens inside the try, so if next lies in a guarded range
                            // the catch turns it into a jump to a handler rather than leaving
                            // invokeSuspend.
                            throw frame.value as Throwable
                        }
                        -22 -> {
                            pc = 78
                            continue@dispatch
                        }
                        -21 -> {
                            pc = 80
                            continue@dispatch
                        }
                        -20 -> {
                            // Same rule as -10: a zero intValue jumps to 39, otherwise the loop
                            // goes on to next.
                            frame.step(20)
                            if (frame.intValue == 0) {
                                pc = 39
                                continue@dispatch
                            }
                            pc = next
                            continue@dispatch
                        }
                        -19 -> {
                            frame.operand = 1
                            frame.step(2)
                            frame.step(8)
                            stateValue = frame.intValue
                        }
                        -18 -> {
                            frame.operand = stateIndex
                            frame.step(6)
                        }
                        -17 -> {
                            frame.step(15)
                            // The only normal exit of invokeSuspend; whatever the frame holds
                            // after step(15) becomes its result.
                            return frame.value
                        }
                        -16 -> {
                            pc = 31
                            continue@dispatch
                        }
                        -15 -> {
                            pc = 27
                            continue@dispatch
                        }
                        -14 -> {
                            frame.operand = 1
                            frame.step(2)
                            frame.step(3)
                            // Reads one value and passes it to a static one-argument method named
                            // by the table; the result goes back through frame.output and step(9).
                            val argument = frame.value
                            val converted = try {
                                val args = arrayOf<Any?>(argument)
                                val table = encodedBytes!!
                                val classOut = arrayOfNulls<Any?>(1)
                                decodeString(table[18].toShort(), 386, table[6].toShort(), classOut)
                                val type = Class.forName(classOut[0] as String)
                                val nameOut = arrayOfNulls<Any?>(1)
                                decodeString(table[10].toShort(), 398, table[345].toShort(), nameOut)
                                val name = nameOut[0] as String
                                val types = arrayOfNulls<Class<*>>(1)
                                val typeOut = arrayOfNulls<Any?>(1)
                                decodeString(table[15].toShort(), 405, table[18].toShort(), typeOut)
                                types[0] = Class.forName(typeOut[0] as String)
                                type.getMethod(name, *types).invoke(null, *args)
                            } catch (e: Throwable) {
                                val cause = e.cause
                                if (cause != null) {
                                    throw cause
                                }
                                throw e
                            }
                            frame.output = converted
                            frame.step(9)
                        }
                        -13 -> {
                            pc = 62
                            continue@dispatch
                        }
                        -12 -> {
                            pc = 22
                            continue@dispatch
                        }
                        -11 -> {
                            pc = 21
                            continue@dispatch
                        }
                        -10 -> {
                            frame.step(11)
                            if (frame.intValue == 0) {
                                pc = 20
                                continue@dispatch
                            }
                            pc = next
                            continue@dispatch
                        }
                        -9 -> {
                            val created = try {
                                val table = encodedBytes!!
                                val classOut = arrayOfNulls<Any?>(1)
                                // One more than the byte at table[292] gives the string's
                                // lastIndex.
                                decodeString((table[292] + 1).toShort(), 325, table[6].toShort(), classOut)
                                val type = Class.forName(classOut[0] as String)
                                val nameOut = arrayOfNulls<Any?>(1)
                                decodeString(table[371].toShort(), 365, table[15].toShort(), nameOut)
                                // A static no-arg method is called with null as the receiver, and
                                // its result reaches the frame like the other calls do.
                                type.getMethod(nameOut[0] as String).invoke(null)
                            } catch (e: Throwable) {
                                val cause = e.cause
                                if (cause != null) {
                                    throw cause
                                }
                                throw e
                            }
                            frame.output = created
                            frame.step(9)
                        }
                        -8 -> {
                            // The operand of 3 matches the three step(3) reads that follow: the
                            // receiver, the key list and the continuation.
                            frame.operand = 3
                            frame.step(2)
                            frame.step(3)
                            val target = frame.value as TrustSDK
                            frame.step(3)
                            val keys = frame.value as List<*>
                            frame.step(3)
                            // At runtime a suspend function takes its continuation as an extra
                            // last parameter, so the reference is cast to a two-argument function
                            // and called with the continuation read from the frame.
                            val createKeys = target::createKeys as (List<*>, Continuation<*>) -> Any?
                            frame.output = createKeys(keys, frame.value as Continuation<*>)
                            frame.step(9)
                        }
                        -7 -> {
                            frame.operand = 1
                            frame.step(2)
                            frame.step(3)
                            frame.output = frame.value
                            frame.step(9)
                        }
                        -6 -> {
                            frame.operand = 1
                            frame.step(2)
                            frame.step(3)
                            // Reads a DeviceStatus from the frame and hands back its sdk.
                            frame.output = (frame.value as DeviceStatus).sdk
                            frame.step(9)
                        }
                        -5 -> {
                            frame.operand = 2
                            frame.step(2)
                            frame.step(3)
                            val status = frame.value as DeviceStatus
                            frame.step(8)
                            // The new label is the frame's intValue after step(8), stored on the
                            // DeviceStatus read just before it.
                            status.label = frame.intValue
                        }
                        -4 -> {
                            // Int.MIN_VALUE is the value with only the sign bit set.
                            frame.operand = Int.MIN_VALUE
                            frame.step(6)
                        }
                        -3 -> {
                            frame.operand = 1
                            frame.step(2)
                            frame.step(3)
                            // Hands the label of a DeviceStatus read from the frame to step(6).
                            frame.operand = (frame.value as DeviceStatus).label
                            frame.step(6)
                        }
                        -2 -> {
                            frame.operand = 2
                            frame.step(2)
                            frame.step(3)
                            val status = frame.value as DeviceStatus
                            frame.step(3)
                            // Reads two values: the DeviceStatus first and then the value stored
                            // in its result.
                            status.result = frame.value
                        }
                        -1 -> {
                            pc = 24
                            continue@dispatch
                        }
                        else -> {}
                    }
                } catch (e: Throwable) {
                    // Only failures inside the guarded opcode ranges are handed to their handler.
                    if (next >= 56 && next <= 62) {
                        // Example: if the code at pc 58 fails, next is 59, which is in range, so
                        // running resumes at code 40.
                        next = 40
                    } else {
                        if (next < 73 || next > 77) {
                            throw e
                        }
                        // Example: if the code at pc 74 fails, next is 75, so running resumes at
                        // code 71.
                        next = 71
                    }
                    // The caught throwable goes to the frame through output and step(32) before
                    // the handler code runs.
                    frame.output = e
                    frame.step(32)
                }
                // Reached after a non-jumping code or after a handled failure.
                pc = next
            }
        }
    }
}
