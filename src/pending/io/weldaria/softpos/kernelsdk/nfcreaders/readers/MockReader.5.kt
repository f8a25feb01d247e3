/*
 * Produces replies for NFC commands by running an instruction program against mock cards. On each
 * call, transceive rebuilds that program from the shared companion byte table: it decodes a text,
 * breaks it into parts through a reflectively resolved method, and turns each part into an int. A
 * loop then hands each instruction to a fresh frame and dispatches on the value the frame returns.
 * That value either jumps, branches on a popped int, or runs a handler that pops operands, calls a
 * card, platform helper or reflected method, and pushes the result. The companion table and key
 * must be set before the first call, and the two companion slots carry ints across calls and
 * across every instance.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers

import android.text.TextUtils
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import androidx.appcompat.app.AlertDialog
import io.weldaria.softpos.kernelsdk.nfcreaders.CardListener
import io.weldaria.softpos.kernelsdk.nfcreaders.NfcReader
import io.weldaria.softpos.kernelsdk.nfcreaders.readers.mockcards.IMockCard
import io.weldaria.softpos.kernelsdk.utils.toHexString
import kotlinx.coroutines.CoroutineScope

/**
 * Implements NfcReader by routing each command through the interpreter in transceive; the
 * per-instance fields are reachable from that interpreter only through the frame, which is built
 * with this reader.
 */
class MockReader : NfcReader {
    private var dialog: AlertDialog? = null
    /**
     * Pushed onto the frame by the -13 handler when the popped object is a MockReader. The card
     * handlers (-57, -49, -39, -30) dereference the card they pop with !!, so a null card reaching
     * them ends the call with a NullPointerException.
     */
    private var mockCard: IMockCard? = null
    private var cardListener: CardListener? = null
    @JvmField
    var gl_229aed31: String? = null
    private var scope: CoroutineScope? = null

    // Decodes the embedded instruction list and runs it on a fresh frame until it returns the reply.
    override fun transceive(data: ByteArray): ByteArray {
        // A new frame is built per call from this reader and the command bytes, so operand state
        // does not survive between calls; only the companion fields do.
        val frame = InternalReaderonMessageSet1(this, data)
        // The !! makes an unset table fail here with a NullPointerException, before any
        // instruction runs.
        val table = stringTable!!
        val seed = table[45].toInt()
        val textOut = arrayOfNulls<Any>(1)
        // The second argument is the table byte OR 0xb83, cut to 16 bits and sign-extended; for a
        // byte of 5 that is 5 | 0xb83 = 0xb87 = 2951, while a byte of -1 stays -1 because every
        // bit is already set.
        decodeString(table[102], seed, (seed or 0xb83).toShort().toInt(), textOut)
        val codeText = textOut[0] as String?
        val argKey = table[45]
        val sharedSpan = 1936
        val argOut = arrayOfNulls<Any>(1)
        // Reuses the byte at index 45 as the key but ORs it with 0x3f3 instead; the span 1936 is
        // kept in sharedSpan because the same value is passed again below.
        decodeString(argKey, (argKey.toInt() or 0x3f3).toShort().toInt(), sharedSpan, argOut)
        val codeArgument = argOut[0] as String?
        val sharedSeed = 996

        // Split the encoded text into its parts through reflection.
        val codeParts = try {
            val callArgs = arrayOf<Any?>(codeArgument)
            val classOut = arrayOfNulls<Any>(1)
            decodeString(table[1072], sharedSeed, sharedSpan, classOut)
            val targetClass = Class.forName(classOut[0] as String)
            // Negating a Byte in Kotlin yields an Int, so toByte wraps it back; a table byte of
            // -128 gives 128, which wraps to -128 again.
            val nameKey = (-table[1183]).toByte()
            val nameOut = arrayOfNulls<Any>(1)
            decodeString(nameKey, (nameKey.toInt() or 0x3a8).toShort().toInt(), 1921, nameOut)
            val methodName = nameOut[0] as String
            val paramTypes = arrayOfNulls<Class<*>>(1)
            val paramOut = arrayOfNulls<Any>(1)
            decodeString(table[1072], sharedSeed, sharedSpan, paramOut)
            paramTypes[0] = Class.forName(paramOut[0] as String)
            // codeText is the receiver, so the decoded method is an instance method on it; a
            // result that is not an array fails the cast with a ClassCastException.
            targetClass.getMethod(methodName, *paramTypes).invoke(codeText, *callArgs) as Array<*>
        } catch (e: Throwable) {
            // Reflective invocation wraps the callee's exception, so rethrowing the cause surfaces
            // the original error to the caller of transceive; an exception without a cause is
            // rethrown as is.
            throw e.cause ?: e
        }

        // Convert every part into an instruction value.
        val code = IntArray(codeParts.size)
        var index = 0
        while (index < codeParts.size) {
            val part = codeParts[index]
            val value = try {
                val callArgs = arrayOf<Any?>(part)
                val bytes = stringTable!!
                // Read from the companion object, so every reader and every call uses the same
                // key.
                val key = stringKey
                val converterSpan = 1917
                val converterOut = arrayOfNulls<Any>(1)
                decodeString(bytes[1072], (key or 0x302).toShort().toInt(), converterSpan, converterOut)
                val converterClass = Class.forName(converterOut[0] as String)
                // The addition happens in Int before toByte, so a table byte of 127 becomes 128
                // and wraps to -128.
                val convertKey = (bytes[1379] + 1).toByte()
                val convertOut = arrayOfNulls<Any>(1)
                decodeString(convertKey, (key or 0x30c).toShort().toInt(), 1901, convertOut)
                val convertName = convertOut[0] as String
                val convertTypes = arrayOfNulls<Class<*>>(1)
                val convertTypeOut = arrayOfNulls<Any>(1)
                decodeString(bytes[1072], sharedSeed, sharedSpan, convertTypeOut)
                convertTypes[0] = Class.forName(convertTypeOut[0] as String)
                val converted = converterClass.getMethod(convertName, *convertTypes).invoke(null, *callArgs)
                val boxOut = arrayOfNulls<Any>(1)
                decodeString(bytes[1072], (key or 0x302).toShort().toInt(), converterSpan, boxOut)
                val boxClass = Class.forName(boxOut[0] as String)
                val unboxOut = arrayOfNulls<Any>(1)
                decodeString(bytes[1081], 1004, 1895, unboxOut)
                // The cast to Int fails with a ClassCastException if the unboxing method returns
                // anything else.
                boxClass.getMethod(unboxOut[0] as String).invoke(converted) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            code[index] = value
            index++
        }

        // Execution always starts at instruction 0 and stops only at a return, at an uncaught
        // throw, or at an out-of-range index.
        var pc = 0
        while (true) {
            val next = pc + 1
            try {
                // Any result not listed below, including non-negative ones, is treated as an
                // ordinary step and just advances pc. Reading code[pc] happens inside the try, so
                // an out-of-range pc is also subject to the handler range check.
                when (frame.execute(code[pc])) {
                    -93 -> {
                        pc = 296
                        continue
                    }
                    -92 -> {
                        // Runs frame operation 71 and branches on the int it leaves. A value of 71
                        // jumps to 61, and any other value, 46 included, jumps to 53.
                        frame.execute(71)
                        val value = frame.poppedInt
                        if (value != 46 && value == 71) {
                            pc = 61
                            continue
                        }
                        pc = 53
                        continue
                    }
                    -91 -> {
                        pc = 291
                        continue
                    }
                    -90 -> {
                        // Same pattern as -92: a popped 81 goes to 167, and anything else goes to
                        // 156.
                        frame.execute(71)
                        val value = frame.poppedInt
                        if (value != 24 && value == 81) {
                            pc = 167
                            continue
                        }
                        pc = 156
                        continue
                    }
                    -89 -> {
                        pc = 286
                        continue
                    }
                    -88 -> {
                        frame.execute(71)
                        // Inverted test: 9 continues at 135, and any other value such as 8 goes to
                        // 270.
                        if (frame.poppedInt != 9) {
                            pc = 270
                            continue
                        }
                        pc = 135
                        continue
                    }
                    -87 -> {
                        pc = 281
                        continue
                    }
                    -86 -> {
                        frame.execute(71)
                        // A popped 37 goes to 132, and every other value goes to 227.
                        if (frame.poppedInt != 37) {
                            pc = 227
                            continue
                        }
                        pc = 132
                        continue
                    }
                    -85 -> {
                        pc = 115
                        continue
                    }
                    -84 -> {
                        pc = 280
                        continue
                    }
                    -83 -> {
                        // A zero from operation 10 jumps to 279; a nonzero value leaves pc
                        // unchanged here, so execution falls through to next.
                        frame.execute(10)
                        if (frame.poppedInt == 0) {
                            pc = 279
                            continue
                        }
                    }
                    -82 -> {
                        pc = 47
                        continue
                    }
                    -81 -> {
                        pc = 269
                        continue
                    }
                    -80 -> {
                        frame.execute(10)
                        if (frame.poppedInt == 0) {
                            pc = 268
                            continue
                        }
                    }
                    -79 -> {
                        // The count written before execute(3) matches the number of values the
                        // handler pops next, here one int that is stored in the companion
                        // firstSlot.
                        frame.intRegister = 1
                        frame.execute(3)
                        frame.execute(6)
                        firstSlot = frame.poppedInt
                    }
                    -78 -> {
                        // Pushes secondSlot back as an int; because the slot lives in the
                        // companion, the value may have been stored by an earlier call or another
                        // reader.
                        frame.intRegister = secondSlot
                        frame.execute(7)
                    }
                    -77 -> {
                        pc = 177
                        continue
                    }
                    -76 -> {
                        pc = 257
                        continue
                    }
                    -75 -> {
                        // Branches on operation 55: zero jumps to 256, and nonzero falls through.
                        frame.execute(55)
                        if (frame.poppedInt == 0) {
                            pc = 256
                            continue
                        }
                    }
                    -74 -> {
                        pc = 121
                        continue
                    }
                    -73 -> {
                        pc = 238
                        continue
                    }
                    -72 -> {
                        // Same test as -75 with target 237.
                        frame.execute(55)
                        if (frame.poppedInt == 0) {
                            pc = 237
                            continue
                        }
                    }
                    -71 -> {
                        pc = 292
                        continue
                    }
                    -70 -> {
                        pc = 294
                        continue
                    }
                    -69 -> {
                        // Operation 13 is another zero test: zero jumps to 226, and otherwise
                        // execution falls through.
                        frame.execute(13)
                        if (frame.poppedInt == 0) {
                            pc = 226
                            continue
                        }
                    }
                    -68 -> {
                        // Pops an object and throws it. If next lies between 221 and 227, the
                        // catch below resumes at 217 with that object; otherwise it leaves
                        // transceive.
                        frame.execute(15)
                        throw frame.poppedObject as Throwable
                    }
                    -67 -> {
                        pc = 150
                        continue
                    }
                    -66 -> {
                        pc = 218
                        continue
                    }
                    -65 -> {
                        // Zero from operation 55 jumps to 216.
                        frame.execute(55)
                        if (frame.poppedInt == 0) {
                            pc = 216
                            continue
                        }
                    }
                    -64 -> {
                        // Zero from operation 10 jumps to 206.
                        frame.execute(10)
                        if (frame.poppedInt == 0) {
                            pc = 206
                            continue
                        }
                    }
                    -63 -> {
                        // Jumps back to instruction 1, so the program can loop; termination
                        // depends on the branch handlers.
                        pc = 1
                        continue
                    }
                    -62 -> {
                        pc = 189
                        continue
                    }
                    -61 -> {
                        // Zero from operation 55 jumps to 188.
                        frame.execute(55)
                        if (frame.poppedInt == 0) {
                            pc = 188
                            continue
                        }
                    }
                    -60 -> {
                        // Mirror of -79, storing one popped int into the companion secondSlot
                        // instead of firstSlot.
                        frame.intRegister = 1
                        frame.execute(3)
                        frame.execute(6)
                        secondSlot = frame.poppedInt
                    }
                    -59 -> {
                        // Pushes the companion firstSlot, the value -79 stores.
                        frame.intRegister = firstSlot
                        frame.execute(7)
                    }
                    -58 -> {
                        pc = 179
                        continue
                    }
                    -57 -> {
                        // Pops four operands in order: a card, two ints and a byte array. The ints
                        // are truncated to bytes, so 0x1A4 becomes 0xA4, that is -92. The card's
                        // reply is pushed as an object.
                        frame.intRegister = 4
                        frame.execute(3)
                        frame.execute(4)
                        val card = frame.poppedObject as IMockCard?
                        frame.execute(6)
                        val p1 = frame.poppedInt.toByte()
                        frame.execute(6)
                        val p2 = frame.poppedInt.toByte()
                        frame.execute(4)
                        // The !! turns a null card into a NullPointerException, which the catch
                        // below redirects only inside the guarded range.
                        frame.objectRegister = card!!.processCommand(p1, p2, frame.poppedObject as ByteArray)
                        frame.execute(2)
                    }
                    -56 -> {
                        pc = 167
                        continue
                    }
                    -55 -> {
                        pc = 156
                        continue
                    }
                    -54 -> {
                        frame.execute(13)
                        // Zero from operation 13 jumps to 155.
                        if (frame.poppedInt == 0) {
                            pc = 155
                            continue
                        }
                    }
                    -53 -> {
                        pc = 169
                        continue
                    }
                    -52 -> {
                        pc = 207
                        continue
                    }
                    -51 -> {
                        frame.execute(10)
                        // Zero from operation 10 jumps to 149.
                        if (frame.poppedInt == 0) {
                            pc = 149
                            continue
                        }
                    }
                    -50 -> {
                        // Pushes a fixed two-int array as a single object; handler -7 is the one
                        // shown that pops an int array.
                        frame.objectRegister = intArrayOf(181369391, 1568162230)
                        frame.execute(2)
                    }
                    -49 -> {
                        // Same operand layout as -57, but the card's alternate command handler
                        // produces the reply.
                        frame.intRegister = 4
                        frame.execute(3)
                        frame.execute(4)
                        val card = frame.poppedObject as IMockCard?
                        frame.execute(6)
                        val p1 = frame.poppedInt.toByte()
                        frame.execute(6)
                        val p2 = frame.poppedInt.toByte()
                        frame.execute(4)
                        frame.objectRegister = card!!.processAlternateCommand(p1, p2, frame.poppedObject as ByteArray)
                        frame.execute(2)
                    }
                    -48 -> {
                        pc = 282
                        continue
                    }
                    -47 -> {
                        pc = 284
                        continue
                    }
                    -46 -> {
                        frame.execute(13)
                        // Zero from operation 13 jumps to 120.
                        if (frame.poppedInt == 0) {
                            pc = 120
                            continue
                        }
                    }
                    -45 -> {
                        pc = 287
                        continue
                    }
                    -44 -> {
                        pc = 289
                        continue
                    }
                    -43 -> {
                        frame.execute(10)
                        // Zero from operation 10 jumps to 114.
                        if (frame.poppedInt == 0) {
                            pc = 114
                            continue
                        }
                    }
                    -42 -> {
                        // Pushes the platform's default scroll delay as an int, so this operand
                        // comes from the device rather than from the program.
                        frame.intRegister = ViewConfiguration.getScrollDefaultDelay()
                        frame.execute(7)
                    }
                    -41 -> {
                        // Pushes another fixed two-int array object.
                        frame.objectRegister = intArrayOf(1875716210, 1496354443)
                        frame.execute(2)
                    }
                    -40 -> {
                        pc = 175
                        continue
                    }
                    -39 -> {
                        // Same four-operand layout as -57, routed to the card's data command
                        // handler.
                        frame.intRegister = 4
                        frame.execute(3)
                        frame.execute(4)
                        val card = frame.poppedObject as IMockCard?
                        frame.execute(6)
                        val p1 = frame.poppedInt.toByte()
                        frame.execute(6)
                        val p2 = frame.poppedInt.toByte()
                        frame.execute(4)
                        frame.objectRegister = card!!.processDataCommand(p1, p2, frame.poppedObject as ByteArray)
                        frame.execute(2)
                    }
                    -38 -> {
                        pc = 98
                        continue
                    }
                    -37 -> {
                        pc = 88
                        continue
                    }
                    -36 -> {
                        frame.execute(13)
                        // Zero from operation 13 jumps to 87.
                        if (frame.poppedInt == 0) {
                            pc = 87
                            continue
                        }
                    }
                    -35 -> {
                        pc = 101
                        continue
                    }
                    -34 -> {
                        pc = 82
                        continue
                    }
                    -33 -> {
                        frame.execute(10)
                        // Zero from operation 10 jumps to 81.
                        if (frame.poppedInt == 0) {
                            pc = 81
                            continue
                        }
                    }
                    -32 -> {
                        frame.intRegister = 1
                        frame.execute(3)
                        frame.execute(6)
                        // Packs the popped int as a group position in the high 32 bits with the
                        // group type bit clear. Group 1 gives 4294967296, and the result is pushed
                        // through the long register with operation 29.
                        frame.longRegister = ExpandableListView.getPackedPositionForGroup(frame.poppedInt)
                        frame.execute(29)
                    }
                    -31 -> {
                        // Pushes a fixed two-int array object.
                        frame.objectRegister = intArrayOf(-655068653, -1499900815)
                        frame.execute(2)
                    }
                    -30 -> {
                        // Pops a card and a byte array and pushes what processData returns for
                        // that array.
                        frame.intRegister = 2
                        frame.execute(3)
                        frame.execute(4)
                        val card = frame.poppedObject as IMockCard?
                        frame.execute(4)
                        frame.objectRegister = card!!.processData(frame.poppedObject as ByteArray)
                        frame.execute(2)
                    }
                    -29 -> {
                        // Pops a byte array and two ints, passed in that order to a decoded static
                        // method that takes (ByteArray, Int, Int); its result is pushed unchanged.
                        frame.intRegister = 3
                        frame.execute(3)
                        frame.execute(4)
                        val source = frame.poppedObject as ByteArray?
                        frame.execute(6)
                        val start = frame.poppedInt
                        frame.execute(6)
                        val count = frame.poppedInt
                        val result = try {
                            val callArgs = arrayOfNulls<Any>(3)
                            callArgs[2] = count
                            callArgs[1] = start
                            callArgs[0] = source
                            val bytes = stringTable!!
                            val classOut = arrayOfNulls<Any>(1)
                            decodeString(bytes[1068], 985, 1737, classOut)
                            val target = Class.forName(classOut[0] as String)
                            // Byte arithmetic happens in Int before toByte, so a table byte of
                            // -128 minus one becomes -129, which wraps to 127.
                            val nameKey = (bytes[3] - 1).toByte()
                            val nameSeed = (stringKey or 0x308).toShort().toInt()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeString(nameKey, nameSeed, 1711, nameOut)
                            target.getMethod(
                                nameOut[0] as String,
                                ByteArray::class.java,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            ).invoke(null, *callArgs)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        frame.objectRegister = result
                        frame.execute(2)
                    }
                    -28 -> {
                        pc = 297
                        continue
                    }
                    -27 -> {
                        pc = 299
                        continue
                    }
                    -26 -> {
                        frame.execute(13)
                        // Zero from operation 13 jumps to 52.
                        if (frame.poppedInt == 0) {
                            pc = 52
                            continue
                        }
                    }
                    -25 -> {
                        pc = 64
                        continue
                    }
                    -24 -> {
                        pc = 258
                        continue
                    }
                    -23 -> {
                        frame.execute(10)
                        // Zero from operation 10 jumps to 46.
                        if (frame.poppedInt == 0) {
                            pc = 46
                            continue
                        }
                    }
                    -22 -> {
                        // Pops five operands: two objects, an int read as a flag (any nonzero
                        // value is true), an int and an object. These are passed in that order to
                        // a static method that returns Boolean, and the result is pushed as 1 or
                        // 0.
                        frame.intRegister = 5
                        frame.execute(3)
                        frame.execute(4)
                        val first = frame.poppedObject
                        frame.execute(4)
                        val second = frame.poppedObject
                        frame.execute(6)
                        val flag = frame.poppedInt != 0
                        frame.execute(6)
                        val number = frame.poppedInt
                        frame.execute(4)
                        val last = frame.poppedObject
                        val result = try {
                            val callArgs = arrayOfNulls<Any>(5)
                            callArgs[4] = last
                            callArgs[3] = number
                            callArgs[2] = flag
                            callArgs[1] = second
                            callArgs[0] = first
                            val bytes = stringTable!!
                            val classOut = arrayOfNulls<Any>(1)
                            decodeString(bytes[1068], 991, 1774, classOut)
                            val target = Class.forName(classOut[0] as String)
                            val nameKey = (-bytes[1183]).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeString(nameKey, 994, 1754, nameOut)
                            val methodName = nameOut[0] as String
                            val types = arrayOfNulls<Class<*>>(5)
                            val firstTypeOut = arrayOfNulls<Any>(1)
                            decodeString(bytes[1072], sharedSeed, sharedSpan, firstTypeOut)
                            types[0] = Class.forName(firstTypeOut[0] as String)
                            val secondTypeOut = arrayOfNulls<Any>(1)
                            decodeString(bytes[1072], sharedSeed, sharedSpan, secondTypeOut)
                            types[1] = Class.forName(secondTypeOut[0] as String)
                            // Positions 2 and 3 use primitive classes, because getMethod matches
                            // exact parameter types, so the boxed classes would not find the
                            // method.
                            types[2] = Boolean::class.javaPrimitiveType
                            types[3] = Int::class.javaPrimitiveType
                            val lastTypeOut = arrayOfNulls<Any>(1)
                            decodeString(bytes[1072], sharedSeed, 1839, lastTypeOut)
                            types[4] = Class.forName(lastTypeOut[0] as String)
                            if (target.getMethod(methodName, *types).invoke(null, *callArgs) as Boolean) 1 else 0
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        frame.intRegister = result
                        frame.execute(7)
                    }
                    -21 -> {
                        // Pops an int and two floats and calls a decoded static method of (Int,
                        // Float, Float). The Float result goes back through the float register
                        // with operation 20.
                        frame.intRegister = 3
                        frame.execute(3)
                        frame.execute(6)
                        val number = frame.poppedInt
                        frame.execute(19)
                        val firstFloat = frame.poppedFloat
                        frame.execute(19)
                        val secondFloat = frame.poppedFloat
                        val result = try {
                            val callArgs = arrayOfNulls<Any>(3)
                            callArgs[2] = secondFloat
                            callArgs[1] = firstFloat
                            callArgs[0] = number
                            val bytes = stringTable!!
                            val classOut = arrayOfNulls<Any>(1)
                            decodeString(bytes[1145], 989, 1812, classOut)
                            val target = Class.forName(classOut[0] as String)
                            val nameKey = (bytes[3] - 1).toByte()
                            val nameSeed = (stringKey or 0x302).toShort().toInt()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeString(nameKey, nameSeed, 1790, nameOut)
                            target.getMethod(
                                nameOut[0] as String,
                                Int::class.javaPrimitiveType,
                                Float::class.javaPrimitiveType,
                                Float::class.javaPrimitiveType
                            ).invoke(null, *callArgs) as Float
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        frame.floatRegister = result
                        frame.execute(20)
                    }
                    -20 -> {
                        // Pushes a fixed two-int array whose values match the first two entries of
                        // the -5 array.
                        frame.objectRegister = intArrayOf(-1603445365, 97031744)
                        frame.execute(2)
                    }
                    -19 -> {
                        frame.execute(15)
                        // The only normal exit: the popped object must be a ByteArray, and that
                        // array is the reply returned to the caller.
                        return frame.poppedObject as ByteArray
                    }
                    -18 -> {
                        pc = 248
                        continue
                    }
                    -17 -> {
                        frame.intRegister = 1
                        frame.execute(3)
                        frame.execute(4)
                        // The cast is non-null, so a null popped object fails here; the card's
                        // current response is pushed.
                        frame.objectRegister = (frame.poppedObject as IMockCard).currentResponse()
                        frame.execute(2)
                    }
                    -16 -> {
                        pc = 26
                        continue
                    }
                    -15 -> {
                        pc = 24
                        continue
                    }
                    -14 -> {
                        frame.execute(13)
                        // Zero from operation 13 jumps to 23.
                        if (frame.poppedInt == 0) {
                            pc = 23
                            continue
                        }
                    }
                    -13 -> {
                        frame.intRegister = 1
                        frame.execute(3)
                        frame.execute(4)
                        // Reads mockCard from whichever MockReader was popped, not necessarily the
                        // one running this call.
                        frame.objectRegister = (frame.poppedObject as MockReader).mockCard
                        frame.execute(2)
                    }
                    -12 -> {
                        pc = 29
                        continue
                    }
                    -11 -> {
                        pc = 18
                        continue
                    }
                    -10 -> {
                        frame.execute(10)
                        // Zero from operation 10 jumps to 17.
                        if (frame.poppedInt == 0) {
                            pc = 17
                            continue
                        }
                    }
                    -9 -> {
                        // Pops two objects for a static two-argument method that returns Boolean,
                        // and pushes 1 for true or 0 for false.
                        frame.intRegister = 2
                        frame.execute(3)
                        frame.execute(4)
                        val first = frame.poppedObject
                        frame.execute(4)
                        val second = frame.poppedObject
                        val result = try {
                            val callArgs = arrayOfNulls<Any>(2)
                            callArgs[1] = second
                            callArgs[0] = first
                            val bytes = stringTable!!
                            val classOut = arrayOfNulls<Any>(1)
                            decodeString(bytes[1068], 982, 1888, classOut)
                            val target = Class.forName(classOut[0] as String)
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeString(bytes[1145], 1004, 1819, nameOut)
                            val methodName = nameOut[0] as String
                            val types = arrayOfNulls<Class<*>>(2)
                            val typeSpan = 1839
                            val firstTypeOut = arrayOfNulls<Any>(1)
                            decodeString(bytes[1072], sharedSeed, typeSpan, firstTypeOut)
                            types[0] = Class.forName(firstTypeOut[0] as String)
                            val secondTypeOut = arrayOfNulls<Any>(1)
                            decodeString(bytes[1072], sharedSeed, typeSpan, secondTypeOut)
                            types[1] = Class.forName(secondTypeOut[0] as String)
                            if (target.getMethod(methodName, *types).invoke(null, *callArgs) as Boolean) 1 else 0
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        frame.intRegister = result
                        frame.execute(7)
                    }
                    -8 -> {
                        // Pops one receiver and calls a decoded no-argument instance method on it;
                        // the resulting object, possibly null, is pushed.
                        frame.intRegister = 1
                        frame.execute(3)
                        frame.execute(4)
                        val receiver = frame.poppedObject
                        val result = try {
                            val bytes = stringTable!!
                            val classOut = arrayOfNulls<Any>(1)
                            decodeString(bytes[1072], sharedSeed, sharedSpan, classOut)
                            val target = Class.forName(classOut[0] as String)
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeString(bytes[1081], 1006, 1824, nameOut)
                            target.getMethod(nameOut[0] as String).invoke(receiver)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        frame.objectRegister = result
                        frame.execute(2)
                    }
                    -7 -> {
                        // Pops an int array and an int and pushes the string decodeFromInts builds
                        // from them. A null array stops here at the !!.
                        frame.intRegister = 2
                        frame.execute(3)
                        frame.execute(4)
                        val values = frame.poppedObject as IntArray?
                        frame.execute(6)
                        val number = frame.poppedInt
                        val textResult = arrayOfNulls<Any>(1)
                        decodeFromInts(values!!, number, textResult)
                        frame.objectRegister = textResult[0] as String?
                        frame.execute(2)
                    }
                    -6 -> {
                        frame.intRegister = 3
                        frame.execute(3)
                        frame.execute(4)
                        val text = frame.poppedObject as CharSequence?
                        frame.execute(6)
                        // The popped int becomes a char by code unit, so 44 is ','.
                        // TextUtils.indexOf returns the first match at or after the third operand,
                        // or -1; for "a,b" searching from 0 that is 1.
                        val ch = frame.poppedInt.toChar()
                        frame.execute(6)
                        frame.intRegister = TextUtils.indexOf(text, ch, frame.poppedInt)
                        frame.execute(7)
                    }
                    -5 -> {
                        // Pushes a fixed twenty-int array as a single object.
                        frame.objectRegister = intArrayOf(
                            -1603445365, 97031744, 497252378,
                            176380820, -971156757, 1350642621, 576465384, -2126457898,
                            669586340, 1614543616, 85758745, 1625130585, 918103684,
                            -1761988333, -679505988, 802278268, -931839931, -73479589,
                            796770958, -1509502042
                        )
                        frame.execute(2)
                    }
                    -4 -> {
                        // Pops a byte array and pushes its hex-string form.
                        frame.intRegister = 1
                        frame.execute(3)
                        frame.execute(4)
                        frame.objectRegister = (frame.poppedObject as ByteArray).toHexString()
                        frame.execute(2)
                    }
                    -3 -> {
                        // Pops two objects and calls a static two-argument method. The result is
                        // discarded, so unlike the other call handlers nothing is pushed.
                        frame.intRegister = 2
                        frame.execute(3)
                        frame.execute(4)
                        val first = frame.poppedObject
                        frame.execute(4)
                        val second = frame.poppedObject
                        try {
                            val callArgs = arrayOfNulls<Any>(2)
                            callArgs[1] = second
                            callArgs[0] = first
                            val bytes = stringTable!!
                            val classOut = arrayOfNulls<Any>(1)
                            decodeString(bytes[1068], 982, 1888, classOut)
                            val target = Class.forName(classOut[0] as String)
                            val nameKey = (bytes[3] - 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeString(nameKey, 991, 1859, nameOut)
                            val methodName = nameOut[0] as String
                            val types = arrayOfNulls<Class<*>>(2)
                            val firstTypeOut = arrayOfNulls<Any>(1)
                            decodeString(bytes[1072], sharedSeed, 1839, firstTypeOut)
                            types[0] = Class.forName(firstTypeOut[0] as String)
                            val secondTypeOut = arrayOfNulls<Any>(1)
                            decodeString(bytes[1072], sharedSeed, sharedSpan, secondTypeOut)
                            types[1] = Class.forName(secondTypeOut[0] as String)
                            target.getMethod(methodName, *types).invoke(null, *callArgs)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    -2 -> {
                        // Pushes an empty string object.
                        frame.objectRegister = ""
                        frame.execute(2)
                    }
                    -1 -> {
                        pc = 171
                        continue
                    }
                }
                // Reached by every handler without a continue, including the branch handlers whose
                // test did not jump.
                pc = next
            } catch (error: Throwable) {
                // Faults raised inside the guarded range are passed to the handler at 217; others propagate.
                if (next < 221 || next > 227) throw error
                // The caught throwable becomes the operand that operation 79 consumes before
                // control moves to 217. A throw from instruction 220 has next 221 and is handled,
                // while one from 227 has next 228 and escapes.
                frame.objectRegister = error
                frame.execute(79)
                pc = 217
            }
        }
    }

    companion object {
        /**
         * Indexed by every decodeString call in transceive and dereferenced with !!, so it must be
         * set before the first command.
         */
        private var stringTable: ByteArray? = null
        private var stringKey: Int = 0
        private var state: Int = 0
        /**
         * Written by -79 and read by -59; as a companion field, it is shared by every reader and
         * every call.
         */
        private var firstSlot: Int = 0
        /**
         * Written by -60 and read by -78, with the same sharing as firstSlot.
         */
        private var secondSlot: Int = 0
        private var mockCards: List<IMockCard>? = null
    }
}
