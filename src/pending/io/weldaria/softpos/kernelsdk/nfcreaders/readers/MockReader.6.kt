/*
 * Builds the list of mock cards through a table-driven step machine. A byte table in the
 * companion, filled once by the companion's init, feeds decode. decode rebuilds strings that name
 * a class and methods, which are looked up by reflection and turn a decoded text into an array of
 * integer codes. loadMockCards then feeds those codes one at a time to an
 * InternalReaderonUpdateUIRequested1 instance and jumps between positions based on what advance
 * returns, until a step hands back the card list or an error escapes. Companion fields such as
 * lastStatus are shared by every call.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers

import androidx.appcompat.app.AlertDialog
import io.weldaria.softpos.kernelsdk.nfcreaders.NfcReader
import io.weldaria.softpos.kernelsdk.nfcreaders.readers.mockcards.IMockCard
import kotlinx.coroutines.CoroutineScope

/**
 * Mock NfcReader whose card list comes from the companion's loadMockCards, not from instance
 * state.
 */
class MockReader : NfcReader {
    private var dialog: AlertDialog? = null
    private var mockCard: IMockCard? = null
    /**
     * lateinit, so reading it before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var readerName: String
    private var coroutineScope: CoroutineScope? = null

    companion object {
        private var readerState = 0
        private var readerStep = 0

        /**
         * Stays null until initTable runs. decode and loadMockCards both read it.
         */
        private var table: ByteArray? = null
        private var tableMarker = 0
        /**
         * Given to requested.flag whenever a step returns -6.
         */
        private var flagSeed: Int
        /**
         * Starts at 1 and is overwritten with requested.status after each -7 step, so its value
         * carries over between calls.
         */
        private var lastStatus: Int

        /**
         * initTable must run before flagSeed and lastStatus are set, so that table is filled
         * before any companion call can reach decode.
         */
        init {
            initTable()
            flagSeed = 0
            lastStatus = 1
        }

        // Rebuilds a string from the lookup table and stores it in out[0]
        private fun decode(b: Byte, s: Short, s1: Short, out: Array<Any?>) {
            // Each output byte is the previous byte minus table[position] plus 2, with position
            // starting at 124 - s and moving forward by one per byte.
            var position = 124 - s
            val source = table
            var current = b + 44
            // The length is 80 - s1. For example, s1 = 64 gives 16 bytes, and the last index is 79
            // - 64 = 15.
            val result = ByteArray(80 - s1)
            val last = 79 - s1
            var index: Int
            if (source == null) {
                current = current - position + 2
                position++
                index = 0
            } else {
                index = 0
            }
            // The first byte is b + 44 unchanged, and the table is read only when there is a
            // following byte.
            while (true) {
                result[index] = current.toByte()
                if (index == last) {
                    // ISO_8859_1 maps each byte to exactly one char, so the string length equals
                    // the array size.
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                index++
                current = current - source!![position] + 2
                position++
            }
        }

        internal fun initTable() {
            table = byteArrayOf(88, 110, 96, -36, -2, 7, 1, -3, 8, 1, -4, 9, -4, 8, -5, 9, 1, -5, 10, -6, 10, 1,
                -6, 11, 1, -7, 12, -9, 13, -10, 14, 1, -8, 13, -3, 2, 7, -3, 1, 8, 1, -9, 14, 1, -10, 15, 1, -2, 3,
                6, 1, -2, 2, 7, 1, -3, 8, -3, -1, 10, -3, -2, 11, 1, -4, 9, 1, -2, 1, 8, -3, -4, 13, 1, -2, 0, 9,
                -3, -5, 14, 1, -2, 0, 11, -19, 23, 53, -60, 13, -11, 9, 59, -35, -31, 4, 11, -3, 9, 5, 6, 5, -9, 11,
                -19, 23, 53, -60, 13, -11, 9, 59, -25, -35, -4, 17, 0, 4, -11, 23, -9, -7, 18, 24, -21, -3, -4, 32,
                -9, -9, -7, 18)
            tableMarker = 35
        }

        fun loadMockCards(): List<IMockCard> {
            // Holds the step machine's status, input, flag and result for the whole run below.
            val requested = InternalReaderonUpdateUIRequested1(this)
            val bytes = table!!
            val b = bytes[6]
            val b1 = bytes[75]
            val out = arrayOfNulls<Any>(1)
            decode(b, 120, b1.toShort(), out)
            var index = 0
            val text = out[0] as String
            val b2 = bytes[75]
            val out1 = arrayOfNulls<Any>(1)
            decode(b2, (b2.toInt() or 0x29).toByte().toShort(), 79, out1)
            val argument = out1[0] as String
            val b3: Byte = 62
            val b4: Byte = 41
            val b5: Byte = 64
            // run evaluates to a Throwable only when reflection fails. A successful run leaves the
            // function through the -5 return or a throw, since the loop below never ends on its
            // own.
            val failure: Throwable = run {
                val parts = try {
                    val args = arrayOf<Any?>(argument)
                    val typeName = arrayOfNulls<Any>(1)
                    decode(b3, b4.toShort(), b5.toShort(), typeName)
                    // Both lookups here use decode with the same arguments (62, 41, 64), so the
                    // method's declaring class and its parameter type are one class.
                    val type = Class.forName(typeName[0] as String)
                    val methodName = arrayOfNulls<Any>(1)
                    decode(71, 26, 75, methodName)
                    val name = methodName[0] as String
                    val paramTypeName = arrayOfNulls<Any>(1)
                    decode(b3, b4.toShort(), b5.toShort(), paramTypeName)
                    val paramTypes = arrayOf<Class<*>>(Class.forName(paramTypeName[0] as String))
                    // The method is called on text with argument, and its result must be an array,
                    // or the cast fails and the error becomes failure.
                    type.getMethod(name, *paramTypes).invoke(text, *args) as Array<*>
                } catch (e: Throwable) {
                    return@run e
                }
                // One integer code for each array element, filled in the same order as the
                // elements.
                val codes = IntArray(parts.size)
                var i1 = 0
                while (i1 < parts.size) {
                    val element = parts[i1]
                    val value = try {
                        val args = arrayOf<Any?>(element)
                        // 62 and 0x57 gives 22, and 22 or 0x29 gives 63, so the type name decodes
                        // to 80 - 63 = 17 bytes starting at position 124 - 22 = 102.
                        val b6 = (b3.toInt() and 0x57).toByte()
                        val b7 = (b6.toInt() or 0x29).toByte()
                        val typeName = arrayOfNulls<Any>(1)
                        decode(b3, b6.toShort(), b7.toShort(), typeName)
                        val type = Class.forName(typeName[0] as String)
                        val currentTable = table!!
                        val b8 = currentTable[49]
                        val methodName = arrayOfNulls<Any>(1)
                        decode(74, b8.toShort(), 73, methodName)
                        val name = methodName[0] as String
                        val paramTypeName = arrayOfNulls<Any>(1)
                        decode(b3, b4.toShort(), b5.toShort(), paramTypeName)
                        val paramTypes = arrayOf<Class<*>>(Class.forName(paramTypeName[0] as String))
                        // invoke with a null receiver calls the method statically, with the
                        // element as its only argument.
                        val parsed = type.getMethod(name, *paramTypes).invoke(null, *args)
                        val valueTypeName = arrayOfNulls<Any>(1)
                        decode(b3, b6.toShort(), b7.toShort(), valueTypeName)
                        val valueType = Class.forName(valueTypeName[0] as String)
                        val b9 = currentTable[75]
                        val valueMethodName = arrayOfNulls<Any>(1)
                        decode(61, b9.toShort(), (b9.toInt() or 0x48).toByte().toShort(), valueMethodName)
                        // A no-argument method on the parsed object must return a boxed Int.
                        valueType.getMethod(valueMethodName[0] as String).invoke(parsed) as Int
                    } catch (e: Throwable) {
                        return@run e
                    }
                    codes[i1] = value
                    i1++
                    index = 0
                }
                // Runs the step sequence read from the decoded codes
                while (true) {
                    val next = index + 1
                    try {
                        // A return value with no matching branch falls through to index = next,
                        // the next code in order.
                        when (requested.advance(codes[index])) {
                            -13 -> {
                                index = 22
                                continue
                            }
                            -12 -> {
                                requested.advance(16)
                                if (requested.status != 20) {
                                    index = 18
                                    continue
                                }
                                index = 1
                                continue
                            }
                            -11 -> {
                                requested.advance(5)
                                // The throw is caught by the handler below, which passes it on
                                // unless next lies in 19..22.
                                throw requested.result as Throwable
                            }
                            -10 -> {
                                index = 23
                                continue
                            }
                            -9 -> {
                                index = 25
                                continue
                            }
                            -8 -> {
                                requested.advance(13)
                                // A nonzero status falls through to the next code in order.
                                if (requested.status == 0) {
                                    index = 16
                                    continue
                                }
                            }
                            -7 -> {
                                requested.flag = 1
                                requested.advance(9)
                                requested.advance(10)
                                lastStatus = requested.status
                            }
                            -6 -> {
                                requested.flag = flagSeed
                                requested.advance(6)
                            }
                            -5 -> {
                                requested.advance(5)
                                // This is the only normal exit: the result of step 5 is taken as
                                // the card list.
                                @Suppress("UNCHECKED_CAST")
                                return requested.result as List<IMockCard>
                            }
                            -4 -> {
                                index = 8
                                continue
                            }
                            -3 -> {
                                index = 6
                                continue
                            }
                            -2 -> {
                                // MockReader.readCards() is handed to requested as input before
                                // step 1 runs.
                                requested.input = MockReader.readCards()
                                requested.advance(1)
                            }
                            -1 -> {
                                index = 3
                                continue
                            }
                        }
                        index = next
                    } catch (e: Throwable) {
                        // Errors are only handled when the failing code sat at index 18..21. Those
                        // errors go to step 19 as input, and the loop then resumes at index 17.
                        if (next < 19 || next > 22) {
                            throw e
                        }
                        requested.input = e
                        requested.advance(19)
                        index = 17
                    }
                }
            }
            // Method.invoke wraps a method's own exception in InvocationTargetException, so the
            // cause is thrown when present. Lookup failures such as ClassNotFoundException usually
            // have no cause and are thrown as they are.
            val cause = failure.cause
            if (cause != null) {
                throw cause
            }
            throw failure
        }
    }
}
