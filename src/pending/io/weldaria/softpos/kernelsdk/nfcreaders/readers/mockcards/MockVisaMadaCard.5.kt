package io.weldaria.softpos.kernelsdk.nfcreaders.readers.mockcards

import android.os.Process
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.weldaria.softpos.kernelsdk.utils.KernelLogger
import io.weldaria.softpos.kernelsdk.utils.hexStringToByteArray
import io.weldaria.softpos.kernelsdk.utils.toHexString

// Emulates a Visa/Mada card. A request is answered by running an opcode script on an
// InternalReader; the script and the names it calls through reflection are decoded at runtime.
class MockVisaMadaCard(
    private val cardDataJsonString: String,
    private val version: String
) : IMockCard {

    /**
     * These values live on the companion, so they are shared by every instance and persist across
     * requests. The stored values set by one request are still seen by the next.
     */
    companion object {
        private var decodeTable: ByteArray? = null
        private var decodeSeed: Int = 0
        private var firstStoredValue: Int = 0
        private var secondStoredValue: Int = 0
        private var charTable: CharArray? = null
        private var longSeed: Long = 0
    }

    override fun sendRequest(cla: Byte, command: Byte, params: ByteArray): ByteArray {
        // A fresh reader per request means no reader state carries over between calls. Only the
        // companion values do.
        val reader = InternalReader(this, cla, command, params)

        // The table byte is sign-extended, so 0xF0 comes back as -16. This throws
        // NullPointerException while decodeTable is null.
        fun tableByte(index: Int): Int = decodeTable!![index].toInt()

        fun decoded(first: Int, second: Int, key: Int): String {
            val out = arrayOfNulls<Any>(1)
            // The arguments are narrowed before decoding. The key keeps only its low 8 bits, so a
            // table byte of 127 plus one gives 128, which becomes -128. decodeSeed and 0x1f6 also
            // loses bit 8, leaving 0xF6, which is -10.
            decodeBytesToString(first.toShort(), second.toShort(), key.toByte(), out)
            // The decoder must fill out[0] with a String, or this cast throws.
            return out[0] as String
        }

        // Failures of reflective calls are reported with their cause when there is one.
        fun fail(e: Throwable): Nothing = throw e.cause ?: e

        // Values reach the reader through a typed field followed by a fixed opcode: 10 for ints,
        // 62 for longs and 3 for objects.
        fun pushInt(value: Int) {
            reader.intResult = value
            reader.execute(10)
        }

        fun pushLong(value: Long) {
            reader.longResult = value
            reader.execute(62)
        }

        fun pushObject(value: Any?) {
            reader.objectResult = value
            reader.execute(3)
        }

        val script = decoded(1221, 1177, tableByte(8))
        val delimiterKey = tableByte(34)
        val delimiter = decoded(delimiterKey, delimiterKey or 0x7d, delimiterKey)

        // Split the script into its parts.
        val parts: Array<Any?> = try {
            // The lookup uses the same decoded class as its parameter type. The method is invoked
            // on the script with the delimiter, and its result must be an array.
            val scriptClass = Class.forName(decoded(tableByte(792), 125, tableByte(133)))
            scriptClass.getMethod(
                decoded(tableByte(4), tableByte(4) or 0x88, tableByte(857)),
                Class.forName(decoded(tableByte(792), 125, tableByte(133)))
            ).invoke(script, delimiter) as Array<Any?>
        } catch (e: Throwable) {
            // Reflective calls wrap the real exception in an InvocationTargetException, so
            // rethrowing the cause surfaces the exception the target itself raised.
            fail(e)
        }

        // Turn every part into an opcode.
        val opcodes = IntArray(parts.size)
        // There is one opcode per part. A part that fails to parse aborts the whole request
        // through fail.
        for (position in parts.indices) {
            val part = parts[position]
            opcodes[position] = try {
                val parserClass = Class.forName(decoded(tableByte(774), tableByte(774) or 0x80, tableByte(133)))
                // This is invoked with a null receiver, so the looked-up method must be static.
                val parsed = parserClass.getMethod(
                    decoded(tableByte(12), 160, decodeSeed - 5),
                    Class.forName(decoded(tableByte(792), 125, tableByte(133)))
                ).invoke(null, part)
                val numberClass = Class.forName(decoded(tableByte(774), tableByte(774) or 0x80, tableByte(133)))
                // The cast to Int unboxes the returned value, and a null result throws.
                numberClass.getMethod(decoded(tableByte(23), 166, tableByte(133) - 1)).invoke(parsed) as Int
            } catch (e: Throwable) {
                fail(e)
            }
        }

        // Jump targets are absolute positions in opcodes. A target or fall-through past the last
        // opcode throws ArrayIndexOutOfBoundsException, because the loop has no bound of its own.
        var index = 0
        while (true) {
            // Every step advances by one unless its case below overwrites next.
            var next = index + 1
            // The value returned by execute picks the host action. Codes -87 through -1 are
            // handled below, and any other value just advances to the next opcode.
            when (reader.execute(opcodes[index])) {
                -87 -> next = 331
                -86 -> {
                    reader.execute(21)
                    val value = reader.poppedInt
                    // This jumps to 96 only when the popped value is 90. Every other value,
                    // including 83, goes to 261.
                    next = if (value != 83 && value == 90) 96 else 261
                }
                -85 -> next = 326
                -84 -> {
                    reader.execute(21)
                    val value = reader.poppedInt
                    // Only 32 jumps to 113, and any other value goes to 250.
                    next = if (value != 15 && value == 32) 113 else 250
                }
                -83 -> next = 321
                -82 -> {
                    reader.execute(21)
                    // A nonzero value goes to 188 and zero goes to 169.
                    next = if (reader.poppedInt != 0) 188 else 169
                }
                -81 -> next = 208
                -80 -> next = 320
                -79 -> {
                    reader.execute(18)
                    // On zero this jumps to 319. Otherwise it falls through to the next opcode.
                    if (reader.poppedInt == 0) next = 319
                }
                -78 -> next = 58
                -77 -> next = 290
                -76 -> {
                    reader.execute(18)
                    if (reader.poppedInt == 0) next = 289
                }
                -75 -> {
                    // The count written before execute(1) matches the number of values popped
                    // afterwards. Every argument-taking case below keeps that pairing.
                    reader.intResult = 1
                    reader.execute(1)
                    reader.execute(14)
                    // Opcode 14 yields an int in poppedInt. The value is kept on the companion and
                    // pushed back by -69, even in a later request.
                    secondStoredValue = reader.poppedInt
                }
                -74 -> pushInt(firstStoredValue)
                -73 -> next = 332
                -72 -> next = 334
                -71 -> {
                    reader.execute(15)
                    if (reader.poppedInt == 0) next = 260
                }
                -70 -> {
                    reader.intResult = 1
                    reader.execute(1)
                    reader.execute(14)
                    // This is stored the same way, for later use by -74.
                    firstStoredValue = reader.poppedInt
                }
                -69 -> pushInt(secondStoredValue)
                -68 -> next = 1
                -67 -> next = 246
                -66 -> {
                    reader.intResult = 4
                    reader.execute(1)
                    reader.execute(2)
                    // Arguments are popped in a fixed order: text, pattern, start, end. Changing
                    // the pop order swaps the arguments. The pushed result is -1 when the pattern
                    // is not found.
                    val text = reader.poppedObject as CharSequence
                    reader.execute(2)
                    val pattern = reader.poppedObject as CharSequence
                    reader.execute(14)
                    val start = reader.poppedInt
                    reader.execute(14)
                    pushInt(TextUtils.indexOf(text, pattern, start, reader.poppedInt))
                }
                -65 -> {
                    reader.intResult = 1
                    reader.execute(1)
                    reader.execute(14)
                    val value = reader.poppedInt
                    val result = try {
                        Class.forName(decoded(tableByte(130), 2532, tableByte(2516) + 1))
                            .getMethod(decoded(tableByte(40), 2592, decodeSeed and 0x1f6), Int::class.javaPrimitiveType)
                            .invoke(null, value) as Int
                    } catch (e: Throwable) {
                        fail(e)
                    }
                    pushInt(result)
                }
                -64 -> {
                    reader.intResult = 1
                    reader.execute(1)
                    reader.execute(14)
                    val value = reader.poppedInt
                    val result = try {
                        Class.forName(decoded(tableByte(2421), 2555, tableByte(2516) + 1))
                            .getMethod(decoded(tableByte(787), 2575, decodeSeed and 0x1f2), Int::class.javaPrimitiveType)
                            .invoke(null, value) as Int
                    } catch (e: Throwable) {
                        fail(e)
                    }
                    pushInt(result)
                }
                -63 -> next = 222
                -62 -> next = 310
                -61 -> {
                    reader.execute(15)
                    if (reader.poppedInt == 0) next = 207
                }
                -60 -> {
                    reader.intResult = 1
                    reader.execute(1)
                    reader.execute(2)
                    val value = reader.poppedObject
                    // A thrown exception is unwrapped and rethrown by fail, so nothing is pushed
                    // and the request ends.
                    val result = try {
                        Class.forName(decoded(tableByte(169), 1141, 1141 and 0xbf))
                            .getMethod(decoded(tableByte(25), 1164, tableByte(2516) + 1), String::class.java)
                            .invoke(null, value) as Int
                    } catch (e: Throwable) {
                        fail(e)
                    }
                    pushInt(result)
                }
                -59 -> pushInt(41388)
                -58 -> pushInt(ViewConfiguration.getScrollBarSize())
                -57 -> {
                    reader.intResult = 2
                    reader.execute(1)
                    reader.execute(2)
                    val text = reader.poppedObject as CharSequence
                    reader.execute(2)
                    pushInt(TextUtils.indexOf(text, reader.poppedObject as CharSequence))
                }
                -56 -> {
                    reader.intResult = 3
                    reader.execute(1)
                    reader.execute(14)
                    val first = reader.poppedInt
                    reader.execute(14)
                    val second = reader.poppedInt
                    reader.execute(14)
                    val third = reader.poppedInt
                    val result = try {
                        Class.forName(decoded(tableByte(130), 2532, tableByte(2516) + 1))
                            .getMethod(
                                decoded(tableByte(40), 2553, decodeSeed and 0x1f6),
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            .invoke(null, first, second, third) as Int
                    } catch (e: Throwable) {
                        fail(e)
                    }
                    pushInt(result)
                }
                -55 -> pushInt(-16776886)
                -54 -> next = 322
                -53 -> next = 324
                -52 -> {
                    reader.execute(15)
                    if (reader.poppedInt == 0) next = 168
                }
                -51 -> pushLong(ViewConfiguration.getZoomControlsTimeout())
                -50 -> pushLong(Process.getElapsedCpuTime())
                -49 -> {
                    reader.intResult = 1
                    reader.execute(1)
                    reader.execute(14)
                    // getMirror returns the character itself when it has no mirrored form, and the
                    // pushed value is its char code.
                    pushInt(AndroidCharacter.getMirror(reader.poppedInt.toChar()).code)
                }
                -48 -> pushInt(ViewConfiguration.getJumpTapTimeout())
                -47 -> {
                    val result = try {
                        Class.forName(decoded(tableByte(169), 2498, tableByte(2516) + 1))
                            .getMethod(decoded(tableByte(20), 2521, tableByte(756)))
                            .invoke(null) as Float
                    } catch (e: Throwable) {
                        fail(e)
                    }
                    // Floats are handed over through floatResult and opcode 39.
                    reader.floatResult = result
                    reader.execute(39)
                }
                -46 -> next = 148
                -45 -> next = 133
                -44 -> {
                    reader.execute(15)
                    if (reader.poppedInt == 0) next = 132
                }
                -43 -> {
                    reader.intResult = 1
                    reader.execute(1)
                    reader.execute(14)
                    pushInt(Process.getThreadPriority(reader.poppedInt))
                }
                -42 -> {
                    reader.intResult = 2
                    reader.execute(1)
                    reader.execute(14)
                    val group = reader.poppedInt
                    reader.execute(14)
                    // The group is popped before the child, and the pushed long packs both values.
                    pushLong(ExpandableListView.getPackedPositionForChild(group, reader.poppedInt))
                }
                -41 -> {
                    reader.execute(8)
                    // This is the only normal way out of the loop. Opcode 8 must leave a byte
                    // array in poppedObject, since null or any other type makes the cast throw.
                    return reader.poppedObject as ByteArray
                }
                -40 -> {
                    reader.floatResult = ViewConfiguration.getScrollFriction()
                    reader.execute(39)
                }
                -39 -> pushInt(ViewConfiguration.getScrollDefaultDelay())
                -38 -> {
                    reader.intResult = 3
                    reader.execute(1)
                    reader.execute(2)
                    val text = reader.poppedObject as CharSequence
                    reader.execute(2)
                    val pattern = reader.poppedObject as CharSequence
                    reader.execute(14)
                    pushInt(TextUtils.indexOf(text, pattern, reader.poppedInt))
                }
                -37 -> next = 327
                -36 -> next = 329
                -35 -> {
                    reader.execute(15)
                    if (reader.poppedInt == 0) next = 95
                }
                -34 -> {
                    reader.intResult = 2
                    reader.execute(1)
                    reader.execute(14)
                    val gravity = reader.poppedInt
                    reader.execute(14)
                    // The gravity is popped first, then the layout direction.
                    pushInt(Gravity.getAbsoluteGravity(gravity, reader.poppedInt))
                }
                -33 -> {
                    reader.intResult = 1
                    reader.execute(1)
                    reader.execute(14)
                    pushLong(ExpandableListView.getPackedPositionForGroup(reader.poppedInt))
                }
                -32 -> {
                    reader.intResult = 2
                    reader.execute(1)
                    reader.execute(14)
                    val size = reader.poppedInt
                    reader.execute(14)
                    // The size is popped first, then the mode bits.
                    pushInt(View.MeasureSpec.makeMeasureSpec(size, reader.poppedInt))
                }
                -31 -> next = 248
                -30 -> {
                    reader.intResult = 1
                    reader.execute(1)
                    reader.execute(2)
                    // The popped object must be a String, or the cast throws ClassCastException.
                    pushObject((reader.poppedObject as String).hexStringToByteArray())
                }
                -29 -> {
                    reader.intResult = 4
                    reader.execute(1)
                    reader.execute(2)
                    val text = reader.poppedObject as CharSequence
                    reader.execute(14)
                    // toChar keeps only the low 16 bits, so 0x10041 becomes 'A' (0x0041).
                    val ch = reader.poppedInt.toChar()
                    reader.execute(14)
                    val start = reader.poppedInt
                    reader.execute(14)
                    pushInt(TextUtils.indexOf(text, ch, start, reader.poppedInt))
                }
                -28 -> pushInt(63028)
                -27 -> pushInt(ViewConfiguration.getLongPressTimeout())
                -26 -> {
                    reader.intResult = 2
                    reader.execute(1)
                    reader.execute(2)
                    val text = reader.poppedObject as CharSequence
                    reader.execute(14)
                    pushInt(TextUtils.lastIndexOf(text, reader.poppedInt.toChar()))
                }
                -25 -> next = 76
                -24 -> next = 281
                -23 -> {
                    reader.execute(15)
                    if (reader.poppedInt == 0) next = 57
                }
                -22 -> {
                    reader.intResult = 2
                    reader.execute(1)
                    reader.execute(2)
                    val first = reader.poppedObject
                    reader.execute(2)
                    val second = reader.poppedObject
                    val result = try {
                        val targetClass = Class.forName(decoded(tableByte(2426), 742, tableByte(2509)))
                        val matches = targetClass.getMethod(
                            decoded(tableByte(23), 2491, tableByte(2516) + 1),
                            Class.forName(decoded(tableByte(792), 791, tableByte(133))),
                            Class.forName(decoded(tableByte(792), 791, tableByte(133)))
                        ).invoke(null, first, second) as Boolean
                        // The Boolean result is turned into 1 or 0 so it can travel as an int.
                        if (matches) 1 else 0
                    } catch (e: Throwable) {
                        fail(e)
                    }
                    pushInt(result)
                }
                -21 -> {
                    reader.intResult = 1
                    reader.execute(1)
                    // Opcode 59 pops a long, which matches getPackedPositionType's parameter.
                    reader.execute(59)
                    pushInt(ExpandableListView.getPackedPositionType(reader.poppedLong))
                }
                -20 -> pushLong(ViewConfiguration.getGlobalActionKeyTimeout())
                -19 -> pushInt(ViewConfiguration.getFadingEdgeLength())
                -18 -> {
                    reader.intResult = 1
                    reader.execute(1)
                    reader.execute(2)
                    pushObject(KernelLogger.formatMessage(reader.poppedObject as String))
                }
                -17 -> {
                    reader.intResult = 1
                    reader.execute(1)
                    reader.execute(2)
                    // A null object makes !! throw NullPointerException.
                    pushObject(reader.poppedObject!!.toString())
                }
                -16 -> {
                    reader.intResult = 1
                    reader.execute(1)
                    reader.execute(2)
                    pushObject((reader.poppedObject as ByteArray).toHexString())
                }
                -15 -> {
                    reader.intResult = 2
                    reader.execute(1)
                    reader.execute(2)
                    val receiver = reader.poppedObject
                    reader.execute(2)
                    val argument = reader.poppedObject
                    val result = try {
                        val targetClass = Class.forName(decoded(-tableByte(168), 2450, tableByte(133)))
                        targetClass.getMethod(
                            decoded(tableByte(9), 2486, tableByte(2516) + 1),
                            Class.forName(decoded(tableByte(792), 125, tableByte(133)))
                        ).invoke(receiver, argument)
                    } catch (e: Throwable) {
                        fail(e)
                    }
                    pushObject(result)
                }
                -14 -> {
                    reader.intResult = 1
                    reader.execute(1)
                    reader.execute(2)
                    val receiver = reader.poppedObject
                    // The method lookup and the call are guarded separately, but both go through
                    // fail, so either failure ends the request.
                    val method = try {
                        Class.forName(decoded(tableByte(792), 125, tableByte(133)))
                            .getMethod(decoded(tableByte(9), 540, tableByte(133) - 1))
                    } catch (e: Throwable) {
                        fail(e)
                    }
                    val result = try {
                        method.invoke(receiver)
                    } catch (e: Throwable) {
                        fail(e)
                    }
                    pushObject(result)
                }
                -13 -> {
                    reader.intResult = 3
                    reader.execute(1)
                    reader.execute(14)
                    val first = reader.poppedInt
                    reader.execute(14)
                    val second = reader.poppedInt
                    reader.execute(14)
                    // The key is truncated to 16 bits before decoding.
                    val key = reader.poppedInt.toChar()
                    val out = arrayOfNulls<Any>(1)
                    decodeCharsToString(first, second, key, out)
                    pushObject(out[0] as String)
                }
                -12 -> {
                    reader.intResult = 1
                    reader.execute(1)
                    reader.execute(2)
                    pushInt(Process.getGidForName(reader.poppedObject as String))
                }
                -11 -> pushInt(33117)
                -10 -> pushInt(ViewConfiguration.getPressedStateDuration())
                -9 -> {
                    val result = try {
                        Class.forName(decoded(tableByte(130), 806, tableByte(2516) + 1))
                            .getMethod(decoded(tableByte(812), 2472, tableByte(2543)))
                            .invoke(null) as Long
                    } catch (e: Throwable) {
                        fail(e)
                    }
                    pushLong(result)
                }
                -8 -> {
                    val result = try {
                        Class.forName(decoded(-tableByte(168), 2450, tableByte(133)))
                            .getDeclaredConstructor()
                            .newInstance()
                    } catch (e: Throwable) {
                        fail(e)
                    }
                    pushObject(result)
                }
                -7 -> {
                    reader.intResult = 1
                    reader.execute(1)
                    reader.execute(2)
                    val receiver = reader.poppedObject
                    val method = try {
                        Class.forName(decoded(-tableByte(3), 2398, tableByte(2509)))
                            .getMethod(decoded(tableByte(12), 2444, tableByte(1152)))
                    } catch (e: Throwable) {
                        fail(e)
                    }
                    val result = try {
                        method.invoke(receiver)
                    } catch (e: Throwable) {
                        fail(e)
                    }
                    pushObject(result)
                }
                -6 -> {
                    reader.intResult = 2
                    reader.execute(1)
                    reader.execute(2)
                    val receiver = reader.poppedObject
                    reader.execute(2)
                    val argument = reader.poppedObject
                    // The call's result is discarded, and nothing is pushed for this opcode.
                    try {
                        val targetClass = Class.forName(decoded(-tableByte(3), 2398, tableByte(2509)))
                        targetClass.getMethod(
                            decoded(tableByte(6), 2436, tableByte(2516) + 1),
                            Class.forName(decoded(tableByte(792), 791, tableByte(133)))
                        ).invoke(receiver, argument)
                    } catch (e: Throwable) {
                        fail(e)
                    }
                }
                -5 -> {
                    reader.intResult = 2
                    reader.execute(1)
                    reader.execute(2)
                    val receiver = reader.poppedObject
                    reader.execute(14)
                    val value = reader.poppedInt
                    try {
                        val targetClass = Class.forName(decoded(-tableByte(3), 2398, tableByte(2509)))
                        val nameKey = tableByte(40)
                        targetClass.getMethod(
                            decoded(nameKey, nameKey or 0x980, tableByte(2516) + 1),
                            Byte::class.javaPrimitiveType
                        ).invoke(receiver, value.toByte())
                    } catch (e: Throwable) {
                        fail(e)
                    }
                }
                -4 -> {
                    reader.intResult = 1
                    reader.execute(1)
                    reader.execute(14)
                    val value = reader.poppedInt
                    val result = try {
                        Class.forName(decoded(-tableByte(3), 2398, tableByte(2509)))
                            .getDeclaredConstructor(Int::class.javaPrimitiveType)
                            .newInstance(value)
                    } catch (e: Throwable) {
                        fail(e)
                    }
                    pushObject(result)
                }
                -3 -> {
                    reader.intResult = 2
                    reader.execute(1)
                    reader.execute(2)
                    val first = reader.poppedObject
                    reader.execute(2)
                    val second = reader.poppedObject
                    try {
                        val targetClass = Class.forName(decoded(tableByte(2426), 742, tableByte(2509)))
                        targetClass.getMethod(
                            decoded(tableByte(2421), 771, tableByte(2422)),
                            Class.forName(decoded(tableByte(792), 791, tableByte(133))),
                            Class.forName(decoded(tableByte(792), 125, tableByte(133)))
                        ).invoke(null, first, second)
                    } catch (e: Throwable) {
                        fail(e)
                    }
                }
                -2 -> pushObject("")
                -1 -> next = 242
                else -> {
                }
            }
            // A negative result code never changes index except through next.
            index = next
        }
    }
}
